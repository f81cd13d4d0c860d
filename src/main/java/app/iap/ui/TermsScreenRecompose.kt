/*
 * Stores the view model and four handlers at construction. When invoked in composition, it renders
 * the screen's subscription plan list with them.
 */
package app.iap.ui

import androidx.compose.runtime.Composable
import app.iap.view.IapViewModel
import app.iap.view.IapView

internal class TermsScreenRecompose(
    private val screen: IapView,
    private val viewModel: IapViewModel,
    private val onPurchase: PlanSelectHandler,
    private val onRestore: LaunchFadeInAction,
    private val onDismiss: FadeSequenceLaunch,
    private val onLoad: HideSequenceLaunch,
    private val changedBits: Int) {
    @Composable operator fun invoke() {
        // Arguments are passed by position, so their order must match the parameter order of
        // subscriptionPlanList.
        screen.subscriptionPlanList(
                viewModel,
                onPurchase,
                onRestore,
                onDismiss,
                onLoad)
    }
}
