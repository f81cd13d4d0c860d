/*
 * A callback that clears a boolean Compose state. Writing false recomposes readers, and repeated
 * calls leave it false.
 */
package app.iap.ui

import androidx.compose.runtime.MutableState

internal class ResetFlagAction(private val state: MutableState<Boolean>): Function0<Unit> {
    override fun invoke() { state.value = false }
}
