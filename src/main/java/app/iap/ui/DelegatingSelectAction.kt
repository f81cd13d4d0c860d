/*
 * Turns a per-plan callback into a no-argument action by fixing which plan it receives each time
 * it runs.
 */
package app.iap.ui

import app.iap.view.BasePlan

internal class DelegatingSelectAction(private val block: (BasePlan) -> Unit,private val item: BasePlan): Function0<Unit> {
    override fun invoke() { block(item) }
}
