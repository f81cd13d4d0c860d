package app.iap.view

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/**
 * subscription and purchase info
 */
data class Subscription(
    val subscriptionDetail: ProductDetails,
    val purchaseInfo: Purchase?
)
