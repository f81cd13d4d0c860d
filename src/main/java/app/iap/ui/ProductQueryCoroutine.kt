/*
 * Turns two callback-based billing queries into one suspending call. It awaits the purchases
 * first, then the product details, and pairs each detail with the first purchase that lists its
 * id. Both results reach the view model only at the end.
 */
package app.iap.ui

import app.billing.BillingManager
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.talrotia.iap.IAPManager
import app.iap.view.IapViewModel
import app.iap.view.Subscription
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Loads the purchases and product details, then publishes the subscription plans
 * and whether the target product has been purchased.
 */
internal suspend fun queryProducts(resultHandler: IapViewModel) {
    val purchases = suspendCoroutine<List<Purchase>> { continuation ->
        BillingManager.queryPurchases { continuation.resume(it) }
    }
    // This is true when any purchase lists the target product id; an exception thrown here yields
    // false.
    val flag = try {
        purchases.flatMap { it.products }
            .firstOrNull { it == IAPManager.targetProductId() } != null
    } catch (ignored: Throwable) {
        false
    }

    // Any failure while fetching or mapping the details leaves the plan list empty.
    val subscriptions: List<Subscription> = try {
        val productDetails = suspendCoroutine<List<ProductDetails>> { continuation ->
            BillingManager.queryProductDetails { continuation.resume(it) }
        }
        productDetails.map { details ->
            Subscription(
                details,
                purchases.find {
                    it.products.contains(details.productId)
                }
            )
        }
    } catch (ignored: Throwable) {
        emptyList()
    }

    resultHandler.plans.value = subscriptions
    resultHandler.purchased.value = flag
}
