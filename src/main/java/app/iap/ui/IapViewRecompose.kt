package app.iap.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.updateChangedFlags
import app.iap.view.IapView

/**
 * Recompose entry for privacyWebSheet; it replays the call with the arguments captured when the
 * lambda was built.
 */
internal class IapViewRecompose(private val screen: IapView, private val visibleState: MutableState<Boolean>, private val changedBits: Int) :
    (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // Setting bit 1 forces the recomposed call to run rather than be skipped as unchanged.
        screen.privacyWebSheet(visibleState, composer, updateChangedFlags(changedBits or 1))
    }
}
