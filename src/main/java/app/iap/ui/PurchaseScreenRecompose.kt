package app.iap.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.talrotia.iap.Language
import app.iap.view.BasePlan
import app.iap.view.IapView
import app.iap.view.Subscription

/**
 * Recompose entry for subscriptionPlanInfoSheet, holding every argument of the earlier call.
 */
internal class PurchaseScreenRecompose(
    private val screen: IapView,
    private val purchaseState: Subscription,
    private val plan: BasePlan,
    private val language: Language,
    private val onPurchase: PlanPurchaseHandler,
    private val changedBits: Int
) :
    (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // changedBits or 1 forces this call to run again on recomposition instead of being
        // skipped.
        screen.subscriptionPlanInfoSheet(
            purchaseState,
            plan,
            language,
            onPurchase,
            composer,
            updateChangedFlags(changedBits or 1)
        )
    }
}
