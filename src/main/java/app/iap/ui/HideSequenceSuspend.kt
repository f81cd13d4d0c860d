/*
 * Turns loading and shown off and done on, which is the opposite shown and done values of
 * FadeSequenceSuspend.
 */
package app.iap.ui

import androidx.compose.runtime.MutableState

suspend fun HideSequenceSuspend(
    loadingState: MutableState<Boolean>,
    shownState: MutableState<Boolean>,
    doneState: MutableState<Boolean>
) {
    loadingState.value = false
    shownState.value = false
    doneState.value = true
}
