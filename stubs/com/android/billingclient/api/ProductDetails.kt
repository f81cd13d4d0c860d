// Stand-in for Google Play Billing's ProductDetails (not served by the registry): only the members
// that the app reads. The stand-in store offers none unless a test builds and sets them.
package com.android.billingclient.api

class ProductDetails(val productId: String, val subscriptionOfferDetails: List<SubscriptionOfferDetails>?) {
    class SubscriptionOfferDetails(val pricingPhases: PricingPhases, val offerToken: String = "")
    class PricingPhases(val pricingPhaseList: List<PricingPhase>)
    class PricingPhase(val billingPeriod: String, val formattedPrice: String)
}
