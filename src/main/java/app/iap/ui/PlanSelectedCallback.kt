/*
 * Ignores the plan it is called with and always forwards the plan captured at construction.
 */
package app.iap.ui

import app.iap.view.BasePlan

internal class PlanSelectedCallback(private val onSelect: PlanPurchaseHandler, private val plan: BasePlan) :
    (BasePlan) -> Unit {
    override fun invoke(it: BasePlan) {
        onSelect.invoke(plan)
    }
}
