// Stand-in for Google Play Billing's Purchase, AccountIdentifiers, PurchaseHistoryRecord and the
// billing-ktx PurchaseHistoryResult (not served by the registry). A Purchase is read from its JSON
// as the real one is; the stand-in store holds none unless a test puts one there.
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    val orderId: String? get() = json.optString("orderId").takeIf { it.isNotEmpty() }
    val purchaseToken: String get() = json.optString("purchaseToken")
    val purchaseState: Int get() = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE)
    val isAcknowledged: Boolean get() = json.optBoolean("acknowledged")
    val products: List<String>
        get() = json.optJSONArray("productIds")?.let { a -> List(a.length()) { a.getString(it) } }
            ?: listOfNotNull(json.optString("productId").takeIf { it.isNotEmpty() })
    val accountIdentifiers: AccountIdentifiers?
        get() = json.optString("obfuscatedAccountId").takeIf { it.isNotEmpty() }?.let { AccountIdentifiers(it) }
}

class AccountIdentifiers(val obfuscatedAccountId: String?)

class PurchaseHistoryRecord

class PurchaseHistoryResult(val billingResult: BillingResult, val purchaseHistoryRecordList: List<PurchaseHistoryRecord>?)
