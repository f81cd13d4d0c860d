/*
 * A callback that starts FadeSequenceSuspend on the three states in the given scope each time it
 * is invoked.
 */
package app.iap.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FadeSequenceLaunch(
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val shownState: MutableState<Boolean>,
    private val doneState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // launch returns at once, and the state writes run later when the scope dispatches the
        // coroutine.
        scope.launch { FadeSequenceSuspend(loadingState, shownState, doneState) }
    }
}
