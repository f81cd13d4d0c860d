// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which the
// registry does not serve. It answers as the store would for a user who has paid nothing: the
// connection succeeds, there are no purchases and no product details, and a purchase flow never
// completes by itself. Only a test's own call (StandInStore) may set other answers.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

abstract class BillingClient {
    object BillingResponseCode {
        const val SERVICE_TIMEOUT = -3
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }
        fun enablePendingPurchases(): Builder = this
        fun build(): BillingClient = StandInClient(listener)
    }

    abstract fun startConnection(listener: BillingClientStateListener)
    abstract fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener)
    abstract fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener)
    abstract fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener)
    abstract fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult

    companion object {
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()
    }
}

/** The store's answers; empty unless a test sets them. */
object StandInStore {
    @Volatile var productDetails: List<ProductDetails> = emptyList()
    @Volatile var purchases: List<Purchase> = emptyList()
    @Volatile var responseCode: Int = BillingClient.BillingResponseCode.OK
    /** The listener of the last client built, so a test can answer a purchase flow itself. */
    @Volatile var purchasesUpdatedListener: PurchasesUpdatedListener? = null

    fun reset() {
        productDetails = emptyList(); purchases = emptyList()
        responseCode = BillingClient.BillingResponseCode.OK; purchasesUpdatedListener = null
    }
}

private class StandInClient(listener: PurchasesUpdatedListener?) : BillingClient() {
    init { StandInStore.purchasesUpdatedListener = listener }

    private fun result() = BillingResult(StandInStore.responseCode)

    override fun startConnection(listener: BillingClientStateListener) =
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
        listener.onAcknowledgePurchaseResponse(result())

    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val ids = params.productList.map { it.productId }
        listener.onProductDetailsResponse(result(), StandInStore.productDetails.filter { it.productId in ids })
    }

    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(result(), StandInStore.purchases)

    // The flow is shown to no one: it answers OK and never calls the PurchasesUpdatedListener.
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult = result()
}

class BillingResult(val responseCode: Int)

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}
