package app.iap.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.updateChangedFlags

import app.iap.view.IapView
import app.iap.view.termsWebSheet

/**
 * Restart lambda that composes termsWebSheet again with the same view model and visibility state.
 */
class ContentRecomposeAction(
    private val viewModel: IapView,
    private val visibleState: MutableState<Boolean>,
    private val changedFlags: Int
) : Function2<Composer, Int, Unit> {
    /**
     * Bit 1 is set on the saved flags so the recomposition is forced, not skipped.
     */
    override fun invoke(
        p1: Composer,
        p2: Int
    ) { viewModel.termsWebSheet(visibleState, p1, updateChangedFlags(changedFlags or 1)) }
}
