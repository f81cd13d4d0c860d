/*
 * Runs the purchase handler with the currently selected plan, and does nothing while no plan is
 * selected.
 */
package app.iap.ui

import app.iap.view.IapViewModel

internal class PurchaseAction(private val viewModel: IapViewModel, private val onRun: PlanSelectHandler) :
    () -> Unit {
    override fun invoke() {
        with(viewModel) {
            selectedPlan.value?.let { onRun.invoke(it) }
        }
    }
}
