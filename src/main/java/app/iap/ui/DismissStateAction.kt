/*
 * No-argument callback that sets the shared Boolean state to false each time it runs.
 */
package app.iap.ui

import androidx.compose.runtime.MutableState

class DismissStateAction(
    private val state: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        state.value = false
    }
}
