/*
 * Binds one plan to a per-plan callback, giving a no-argument action that PlanOptionRow uses as a
 * radio button's onClick.
 */
package app.iap.ui

import app.iap.view.BasePlan

internal class DelegatingClickAction(private val block: (BasePlan) -> Unit,private val item: BasePlan): Function0<Unit> {
    override fun invoke() { block(item) }
}
