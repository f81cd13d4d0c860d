/*
 * Callback that stores the chosen plan as the view model's selected plan, replacing any earlier
 * choice.
 */
package app.iap.ui

import app.iap.view.BasePlan
import app.iap.view.IapViewModel

internal class PlanPurchaseHandler(private val viewModel: IapViewModel) : (BasePlan) -> Unit {
    override fun invoke(
            plan: BasePlan
    ) {
        viewModel.selectedPlan.value = plan
    }
}
