/*
 * Turns loading and done off and shown on. Its body has no suspension point.
 */
package app.iap.ui

import androidx.compose.runtime.MutableState

suspend fun FadeSequenceSuspend(
    loadingState: MutableState<Boolean>,
    shownState: MutableState<Boolean>,
    doneState: MutableState<Boolean>
) {
    loadingState.value = false
    shownState.value = true
    doneState.value = false
}
