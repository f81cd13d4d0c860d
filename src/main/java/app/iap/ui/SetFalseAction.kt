/*
 * No-argument callback that sets the given boolean state to false each time it runs.
 */
package app.iap.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

class SetFalseAction(val state: MutableState<Boolean>) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        state.value = false
    }
}
