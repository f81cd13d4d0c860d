package app.iap.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.iap.view.IAPViewModel
import app.iap.view.IapView

/**
 * Recompose entry for subscriptionPlanList; it replays the call with the captured view model and
 * callbacks.
 */
internal class TermsScreenRecompose(
    private val screen: IapView,
    private val viewModel: IAPViewModel,
    private val onPurchase: PlanSelectHandler,
    private val onRestore: LaunchFadeInAction,
    private val onDismiss: FadeSequenceLaunch,
    private val onLoad: HideSequenceLaunch,
    private val changedBits: Int) : (Composer, Int) -> Unit {
    override fun invoke(
            composer: Composer,
            changed: Int
    ) {
        // OR-ing 1 into the captured flags forces this call to run again rather than be skipped.
        screen.subscriptionPlanList(
                viewModel,
                onPurchase,
                onRestore,
                onDismiss,
                onLoad,
                composer,
                updateChangedFlags(changedBits or 1)
        )
    }
}
