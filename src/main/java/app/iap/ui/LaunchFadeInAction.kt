/*
 * A callback that launches setupStatesEffect in the given scope with the loading, shown and done
 * states, and returns without waiting for it.
 */
package app.iap.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LaunchFadeInAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val shown: MutableState<Boolean>,
    private val done: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        scope.launch { setupStatesEffect(loading, shown,done) }
    }
}
