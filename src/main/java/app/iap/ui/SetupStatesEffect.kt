/*
 * showState becomes true, then hideState and resetState false. No suspending call is made here.
 */
package app.iap.ui

import androidx.compose.runtime.MutableState

suspend fun setupStatesEffect(
    showState: MutableState<Boolean>,
    hideState: MutableState<Boolean>,
    resetState: MutableState<Boolean>
) {
    showState.value = true
    hideState.value = false
    resetState.value = false
}
