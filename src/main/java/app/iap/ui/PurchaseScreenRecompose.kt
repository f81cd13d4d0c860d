/*
 * Stores the subscription, plan, language and purchase handler at construction. When invoked
 * inside composition, it renders the screen's subscription plan info sheet with those values.
 */
package app.iap.ui

import androidx.compose.runtime.Composable
import com.talrotia.iap.Language
import app.iap.view.BasePlan
import app.iap.view.IapView
import app.iap.view.Subscription

internal class PurchaseScreenRecompose(
    private val screen: IapView,
    private val purchaseState: Subscription,
    private val plan: BasePlan,
    private val language: Language,
    private val onPurchase: PlanPurchaseHandler,
    private val changedBits: Int
) {
    @Composable operator fun invoke() {
        screen.subscriptionPlanInfoSheet(
            purchaseState,
            plan,
            language,
            onPurchase)
    }
}
