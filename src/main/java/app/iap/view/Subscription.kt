package app.iap.view

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.p_2

/**
 * subscription and purchase info
 */
data class Subscription(
    val subscriptionDetail: ProductDetails,
    val purchaseInfo: p_2?
)
