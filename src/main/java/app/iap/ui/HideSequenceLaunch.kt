package app.iap.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs HideSequenceSuspend in the given scope; the returned Job is dropped, so it ends with the
 * scope.
 */
class HideSequenceLaunch(
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val shownState: MutableState<Boolean>,
    private val doneState: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        scope.launch { HideSequenceSuspend(loadingState, shownState, doneState) }
    }
}
