// Stand-in for billing-ktx's top-level suspend queryPurchaseHistory (not served by the registry):
// the stand-in store keeps no purchase history, so the answer is OK with an empty list.
package com.android.billingclient.api

suspend fun BillingClient.queryPurchaseHistory(params: QueryPurchaseHistoryParams): PurchaseHistoryResult =
    PurchaseHistoryResult(BillingResult(StandInStore.responseCode), emptyList())
