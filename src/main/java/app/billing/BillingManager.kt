/*
 * Wraps the store client for subscriptions. A context must be placed in contextRef before any
 * call. After that, callers can query product details, current purchases and history, acknowledge
 * purchases, and launch a purchase flow. Launching parks the caller's continuation in a shared
 * slot. The store's update callback then maps the response code to a result state, acknowledges a
 * completed but unacknowledged purchase, and resumes that continuation. Store failures in the
 * queries reach callers as empty lists rather than errors.
 */
package app.billing

import android.app.Activity
import android.content.pm.ApplicationInfo
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchaseHistory
import com.talrotia.iap.State
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object BillingManager : PurchasesUpdatedListener {
    /**
     * Null until it is set. While it is null, each getter and query below throws "Please
     * initialize before use".
     */
    val contextRef = AtomicReference<BillingContext?>()

    val connected = AtomicBoolean(false)
    /**
     * Raised by the connection listener before each retry. Its value is the exponent of the
     * backoff delay.
     */
    val retryCount = AtomicInteger(0)
    /**
     * Holds at most one waiting purchase. It is filled by launchPurchase and emptied by
     * onPurchasesUpdated.
     */
    @JvmField
    val pendingPurchaseUpdate = AtomicReference<Continuation<SubscriptionResult>?>(null)

    fun getBillingClient(): BillingClient =
        contextRef.get()?.client ?: throw Exception("Please initialize before use")

    fun getApplicationInfo(): ApplicationInfo =
        contextRef.get()?.appInfo ?: throw Exception("Please initialize before use")

    /**
     * Asks the store for subscription history. A non-OK response gives an empty list, and so does
     * a null record list.
     */
    suspend fun queryPurchaseHistory(): List<PurchaseHistoryRecord> {
        val history = getBillingClient().queryPurchaseHistory(QueryPurchaseHistoryParams.newBuilder().setProductType("subs").build())
        return if (history.billingResult.responseCode != BillingResponseCode.OK) {
            emptyList()
        } else {
            history.purchaseHistoryRecordList ?: emptyList()
        }
    }

    /**
     * Acknowledges by purchase token. The callback, if one is given, receives true only for an OK
     * response.
     */
    fun acknowledgePurchase(
        purchase: Purchase,
        callback: ((Boolean) -> Unit)?,
    ) {
        getBillingClient().acknowledgePurchase(
            AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build(),
        ) { result ->
            callback?.invoke(result.responseCode == BillingResponseCode.OK)
        }
    }

    /**
     * Builds one subscription product entry for each configured item. An empty item list calls
     * back at once with an empty list, without contacting the store. Otherwise, a non-OK response
     * or an empty answer also gives the callback an empty list.
     */
    fun queryProductDetails(callbacks: (List<ProductDetails>) -> Unit) {
        contextRef.get()?.subscriptionItemList?.let { itemList ->
            val productList =
                itemList.map { item ->
                    QueryProductDetailsParams.Product
                        .newBuilder()
                        .setProductId(item.googleProductID)
                        .setProductType("subs")
                        .build()
                }
            val logRunnable: (List<ProductDetails>) -> Unit = {}
            if (productList.isEmpty()) {
                val emptyDetails = listOf<ProductDetails>()
                logRunnable(emptyDetails)
                callbacks(emptyDetails)
            } else {
                getBillingClient().queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder().setProductList(productList).build(),
                ) { billingResult, productDetailsList ->
                    if (billingResult.responseCode != BillingResponseCode.OK || productDetailsList.isEmpty()) {
                        logRunnable(listOf())
                        callbacks(listOf())
                    } else {
                        logRunnable(productDetailsList)
                        callbacks(productDetailsList)
                    }
                }
            }
        } ?: throw Exception("Please initialize before use")
    }

    /**
     * A non-OK response gives the callback an empty list instead of the store's list.
     */
    fun queryPurchases(callbacks: (List<Purchase>) -> Unit) {
        getBillingClient().queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType("subs").build(),
        ) { billingResult, list ->
            callbacks(if (billingResult.responseCode == BillingResponseCode.OK) list else emptyList())
        }
    }

    /**
     * Runs the store's purchase flow for one offer and suspends until onPurchasesUpdated answers.
     */
    suspend fun launchPurchase(activity: Activity, productDetails: ProductDetails, offerToken: String): SubscriptionResult =
        suspendCancellableCoroutine { continuation ->
            pendingPurchaseUpdate.set(continuation)
            // The continuation is stored before the flow starts. This lets the failure branch
            // below, as well as any update from the store, resume it.
            val params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails).setOfferToken(offerToken).build()
            val result = getBillingClient().launchBillingFlow(
                activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params)).build(),
            )
            // A flow that does not start is answered at once, as the store would answer it.
            if (result.responseCode != BillingResponseCode.OK) onPurchasesUpdated(result, null)
        }

    /**
     * Only the first purchase in the list is used. For example, OK with a pending purchase gives
     * UNKNOWN, and OK with no purchase gives ACCEPTED. A launch failure arrives here with a null
     * list, so its result carries no purchase.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchaseList: List<Purchase>?,
    ) {
        val purchase = purchaseList?.firstOrNull()
        val res =
            when (billingResult.responseCode) {
                BillingResponseCode.OK ->
                    if (purchase != null && purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                        SubscriptionResult(State.UNKNOWN, purchase)
                    } else {
                        SubscriptionResult(State.ACCEPTED, purchase)
                    }
                BillingResponseCode.USER_CANCELED -> SubscriptionResult(State.CANCELLED, purchase)
                BillingResponseCode.ITEM_ALREADY_OWNED -> SubscriptionResult(State.PURCHASE_DUPLICATED, purchase)
                BillingResponseCode.ITEM_NOT_OWNED -> SubscriptionResult(State.REJECTED, purchase)
                // Timeout, unsupported-feature, disconnected and unavailable responses all map to
                // ERROR.
                BillingResponseCode.SERVICE_TIMEOUT, BillingResponseCode.FEATURE_NOT_SUPPORTED, BillingResponseCode.SERVICE_DISCONNECTED, BillingResponseCode.SERVICE_UNAVAILABLE -> SubscriptionResult(State.ERROR, purchase)
                BillingResponseCode.BILLING_UNAVAILABLE, BillingResponseCode.ITEM_UNAVAILABLE, BillingResponseCode.DEVELOPER_ERROR, BillingResponseCode.ERROR -> SubscriptionResult(State.ERROR, purchase)
                else -> SubscriptionResult(State.UNKNOWN, purchase)
            }
        // This acknowledgement is sent without a callback, whatever state was mapped above.
        if (purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            acknowledgePurchase(purchase, null)
        }
        // getAndSet clears the slot before resuming. An update with nothing waiting, or a repeated
        // update, is dropped rather than resuming a continuation twice.
        pendingPurchaseUpdate.getAndSet(null)?.resume(res)
    }
}
