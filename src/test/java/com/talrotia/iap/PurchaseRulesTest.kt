/*
 * Checks the rules beneath the purchase screen one at a time. These are the billing-period text
 * PlanPeriodLabel gives a plan in each language, and when a plan counts as purchased. They also
 * cover what ProductionListLambda restores from the store's purchases, and how
 * BillingManager.launchPurchase turns the store's answers into a State. Plans and purchases are
 * built by small helpers for the one target product. The purchase-flow tests start launchPurchase
 * in an eagerly run coroutine. Where the store accepts the launch, they answer through the store's
 * listener, then read the result without waiting.
 */
package com.talrotia.iap

import android.app.Application
import androidx.activity.ComponentActivity
import app.billing.BillingManager
import app.iap.ui.PlanPeriodLabel
import app.iap.view.BasePlan
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StandInStore
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The rules the purchase screen rests on: plan pricing text, purchased state, restore, store answers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PurchaseRulesTest {
    private val productId = IAPManager.targetProductId()

    /**
     * Builds details for the target product with one offer holding one pricing phase of the given
     * billing period and a fixed price; only the period varies between tests.
     */
    private fun details(period: String) = ProductDetails(
        productId, listOf(ProductDetails.SubscriptionOfferDetails(ProductDetails.PricingPhases(listOf(ProductDetails.PricingPhase(period, "HK$1")))))
    )

    private fun plan(period: String, purchase: Purchase? = null) =
        details(period).let { BasePlan(it, it.subscriptionOfferDetails!![0], purchase) }

    /**
     * The JSON carries the order id and token that a restored plan reports, along with the
     * purchase state under test.
     */
    private fun purchase(state: Int, acknowledged: Boolean = true) = Purchase(
        """{"productId":"$productId","orderId":"GPA.1","purchaseToken":"tok","purchaseState":$state,"acknowledged":$acknowledged}""", ""
    )

    /**
     * Each test starts from an initialized IAPManager. The store's products, purchases and
     * response code are reset after it.
     */
    @Before fun setUp() = IAPManager.getInstance().initialize(RuntimeEnvironment.getApplication())
    @After fun tearDown() = StandInStore.reset()

    @Test
    fun pricingTextNamesTheLargestUnitOfTheBillingPeriod() {
        // Only the largest unit counts, so P1Y6M reads like P1Y. A single year or month gets its
        // own word, while weeks and days, even a single week, take the every-N form. A period that
        // does not parse, or that is zero, gives N/A.
        assertEquals("Annually", PlanPeriodLabel(plan("P1Y"))(Language.EN))
        assertEquals("Annually", PlanPeriodLabel(plan("P1Y6M"))(Language.EN))
        assertEquals("每2年年費", PlanPeriodLabel(plan("P2Y"))(Language.TC))
        assertEquals("Monthly", PlanPeriodLabel(plan("P1M"))(Language.EN))
        assertEquals("For every 3 months", PlanPeriodLabel(plan("P3M"))(Language.EN))
        assertEquals("For every 1 weeks", PlanPeriodLabel(plan("P1W"))(Language.EN))
        assertEquals("每7日费用", PlanPeriodLabel(plan("P7D"))(Language.SC))
        assertEquals("N/A", PlanPeriodLabel(plan("monthly"))(Language.EN))
        assertEquals("N/A", PlanPeriodLabel(plan("P0D"))(Language.EN))
    }

    @Test
    fun onlyACompletedPurchaseCountsAsPurchased() {
        assertTrue(plan("P1M", purchase(Purchase.PurchaseState.PURCHASED)).isPurchased())
        assertFalse(plan("P1M", purchase(Purchase.PurchaseState.PENDING)).isPurchased())
        assertFalse(plan("P1M").isPurchased())
    }

    @Test
    fun restoreFindsNothingForAUserWithNoPurchases() {
        var restored: List<SubscriptionPlan>? = null
        // The callback is invoked even when nothing is found, with an empty list rather than null,
        // and it has already run by the time the invoke returns.
        ProductionListLambda { restored = it }(listOf(details("P1M")))
        assertEquals(emptyList<SubscriptionPlan>(), restored)

        StandInStore.purchases = listOf(purchase(Purchase.PurchaseState.PURCHASED))
        ProductionListLambda { restored = it }(listOf(details("P1M")))
        // With a completed purchase of the product in the store, the restored plan carries the
        // purchase's order id and token.
        assertEquals(listOf(SubscriptionPlan(productId, "GPA.1", "tok")), restored)
    }

    @OptIn(ExperimentalCoroutinesApi::class, kotlinx.coroutines.DelicateCoroutinesApi::class)
    private fun purchaseAnswered(code: Int, purchases: List<Purchase>?): State {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // UNDISPATCHED on Unconfined runs launchPurchase on this thread up to its first
        // suspension. So when async returns, the flow has been started and is waiting on the
        // store.
        val flow = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) {
            BillingManager.launchPurchase(activity, details("P1M"), "")
        }
        // The store's flow never completes by itself.
        assertFalse(flow.isCompleted)
        // Answers through the listener the store holds. On Unconfined the coroutine resumes inside
        // this call, so getCompleted, which throws if the Deferred is not done, can read the
        // result at once.
        StandInStore.purchasesUpdatedListener!!.onPurchasesUpdated(BillingResult(code), purchases)
        return flow.getCompleted().state
    }

    @Test
    fun storeAnswersToAPurchaseFlowMapToStates() {
        // An OK answer counts as ACCEPTED only with a completed purchase. A pending one gives
        // UNKNOWN, as does a code the mapping does not list.
        assertEquals(State.ACCEPTED, purchaseAnswered(BillingResponseCode.OK, listOf(purchase(Purchase.PurchaseState.PURCHASED))))
        assertEquals(State.UNKNOWN, purchaseAnswered(BillingResponseCode.OK, listOf(purchase(Purchase.PurchaseState.PENDING))))
        assertEquals(State.CANCELLED, purchaseAnswered(BillingResponseCode.USER_CANCELED, null))
        assertEquals(State.PURCHASE_DUPLICATED, purchaseAnswered(BillingResponseCode.ITEM_ALREADY_OWNED, null))
        assertEquals(State.REJECTED, purchaseAnswered(BillingResponseCode.ITEM_NOT_OWNED, null))
        assertEquals(State.ERROR, purchaseAnswered(BillingResponseCode.SERVICE_TIMEOUT, null))
        assertEquals(State.ERROR, purchaseAnswered(BillingResponseCode.DEVELOPER_ERROR, null))
        assertEquals(State.UNKNOWN, purchaseAnswered(42, null))
    }

    @OptIn(ExperimentalCoroutinesApi::class, kotlinx.coroutines.DelicateCoroutinesApi::class)
    @Test
    fun aFlowTheStoreCannotStartEndsInError() {
        // The code is set before the flow starts, so the store refuses to launch it. The flow then
        // completes without any listener call, giving ERROR and no purchase.
        StandInStore.responseCode = BillingResponseCode.BILLING_UNAVAILABLE
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val flow = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) {
            BillingManager.launchPurchase(activity, details("P1M"), "")
        }
        assertEquals(State.ERROR, flow.getCompleted().state)
        assertNull(flow.getCompleted().purchase)
    }
}
