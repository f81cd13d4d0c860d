/*
 * Turns product details into subscription plans by querying purchases and pairing each product
 * with the first purchase that lists its productId. Products without a matching purchase are
 * dropped, and plans keep the product order. The callback runs inside the purchase query's
 * callback.
 */
package com.talrotia.iap

import app.billing.BillingManager
import com.android.billingclient.api.ProductDetails

/**
 * Convert the list of [ProductDetails] into [SubscriptionPlan] list, keeping only
 * the products that have a matching purchase
 */
internal class ProductionListLambda(
    private val callback: (List<SubscriptionPlan>) -> Unit
) : (List<ProductDetails>) -> Unit {
    override fun invoke(productionList: List<ProductDetails>) {
        BillingManager.queryPurchases { purchaseList ->
            productionList.mapNotNull { production ->
                purchaseList.find { purchase -> purchase.products.contains(production.productId) }?.let { purchase ->
                    SubscriptionPlan(
                        productID = production.productId,
                        orderID = purchase.orderId,
                        purchaseToken = purchase.purchaseToken
                    )
                }
            }
                .run(callback)
        }
    }
}
