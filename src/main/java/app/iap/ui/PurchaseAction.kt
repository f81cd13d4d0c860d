package app.iap.ui

import app.iap.view.IAPViewModel

/**
 * Hands the view model's current selectedPlan to onRun when the action fires.
 */
internal class PurchaseAction(private val viewModel: IAPViewModel, private val onRun: PlanSelectHandler) :
    () -> Unit {
    override fun invoke() {
        with(viewModel) {
            onRun.invoke(selectedPlan)
        }
    }
}
