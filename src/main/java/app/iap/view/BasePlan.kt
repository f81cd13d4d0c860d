package app.iap.view

import app.iap.ui.PlanPeriodLabel
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/**
 * base plan and plan detail and purchase info
 */
data class BasePlan(
    val subscriptionDetail: ProductDetails,
    val subscriptionOfferDetail: ProductDetails.SubscriptionOfferDetails,
    val purchaseInfo: Purchase?
) {
    /**
     * Null when the offer has no pricing phases.
     */
    val firstPricingPhase: ProductDetails.PricingPhase? =
        subscriptionOfferDetail.pricingPhases.pricingPhaseList.firstOrNull()
    val pricingInfo: PlanPeriodLabel = PlanPeriodLabel(this)

    fun isPurchased(): Boolean {
        // Counts as purchased only when the purchase info exists and its state is PURCHASED.
        return purchaseInfo?.purchaseState == Purchase.PurchaseState.PURCHASED
    }
}
