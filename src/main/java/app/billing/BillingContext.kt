/*
 * Bundles the app info, the store client and the subscription items that the manager reads through
 * its one shared reference.
 */
package app.billing

import android.content.pm.ApplicationInfo
import com.android.billingclient.api.BillingClient

class BillingContext(
    val appInfo: ApplicationInfo,
    val client: BillingClient,
    subscriptionItemList: ArrayList<SubscriptionItem>,
) {
    val subscriptionItemList: List<SubscriptionItem> = subscriptionItemList
}
