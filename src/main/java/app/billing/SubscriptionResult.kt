/*
 * Pairs an outcome state with the purchase it concerns, which may be null. Equality and hashing
 * use both fields, so two results match when state and purchase agree.
 */
package app.billing

import com.android.billingclient.api.Purchase
import com.talrotia.iap.State

class SubscriptionResult(
    val state: State,
    val purchase: Purchase?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubscriptionResult) return false

        if (state != other.state) return false
        if (purchase != other.purchase) return false

        return true
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + (purchase?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "SubscriptResult(state=$state, purchase=$purchase)"
}
