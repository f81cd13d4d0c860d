/*
 * Opens the purchase activity the way the app does, from the intent that IAPResultContract builds.
 * It checks what the view model holds for the products and purchases on StandInStore, the result
 * the screen returns when left, and the FAQ page it loads. Tests that need products or purchases
 * set them on StandInStore before opening the screen, because the view model is read right after
 * setup and a looper idle. The store is reset after every test.
 */
package com.talrotia.iap

import android.app.Application
import app.iap.ui.LanguageWebViewFactory
import app.iap.view.BasePlan
import app.iap.view.IAPResultContract
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StandInStore
import com.talrotia.android.iq.AppRun
import com.talrotia.android.iq.MyApplication
import com.talrotia.android.iq.R
import com.talrotia.iap.ui.IAPActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import android.os.Looper

/** Job 53: the purchase screen opens from the intent the app builds and lists the store's plans. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IapScreenTest {
    /**
     * One subscription product for the target id, with one offer whose single pricing phase bills
     * every month at HK$38.00.
     */
    private val monthly = ProductDetails(
        IAPManager.targetProductId(),
        listOf(ProductDetails.SubscriptionOfferDetails(ProductDetails.PricingPhases(listOf(ProductDetails.PricingPhase("P1M", "HK$38.00")))))
    )

    /**
     * Resets StandInStore after every test, so products or purchases set by one test cannot reach
     * the next.
     */
    @After fun tearDown() = StandInStore.reset()

    /**
     * IAPManager is initialized with the application before the intent is built, and the intent
     * carries the chosen language. After setup, the main looper is idled so that work posted
     * during creation has run before the test reads the view model.
     */
    private fun openScreen(language: Language): IAPActivity {
        IAPManager.getInstance().initialize(RuntimeEnvironment.getApplication())
        val intent = IAPResultContract().apply { this.language = language }
            .createIntent(RuntimeEnvironment.getApplication(), "com.talrotia.android.iq")
        val activity = Robolectric.buildActivity(IAPActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun screenListsThePlansTheStoreOffers() {
        StandInStore.productDetails = listOf(monthly)
        val activity = openScreen(Language.TC)

        val plans = activity.viewModel.plans.value
        assertEquals(listOf(IAPManager.targetProductId()), plans.map { it.subscriptionDetail.productId })
        // Builds a plan from the first offer to read the text shown for it. In TC, a monthly phase
        // reads 月費.
        val plan = BasePlan(plans[0].subscriptionDetail, plans[0].subscriptionDetail.subscriptionOfferDetails!![0], plans[0].purchaseInfo)
        assertEquals("月費", plan.pricingInfo(activity.viewModel.languageState.value))
        assertEquals("HK$38.00", plan.firstPricingPhase?.formattedPrice)
        assertFalse(activity.viewModel.purchased.value)
    }

    @Test
    fun leavingTheScreenReportsCancelledWithTheLanguage() {
        val activity = openScreen(Language.SC)
        // Pressing back finishes the activity with a result that the contract must turn back into
        // a state and the language the screen was opened with.
        activity.onBackPressedDispatcher.onBackPressed()

        assertTrue(activity.isFinishing)
        val result = shadowOf(activity)
        var reported: Pair<State, Language>? = null
        // A fresh contract decodes the result code and intent. Only the state and language are
        // kept; the third callback argument is ignored.
        IAPResultContract().apply { resultCallback = IAPManager.IAPCallbacks.StatusCallback { state, language, _ -> reported = state to language } }
            .parseResult(result.resultCode, result.resultIntent)
        assertEquals(State.CANCELLED to Language.SC, reported)
    }

    @Test
    @Config(application = MyApplication::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun faqSheetLoadsTheListFromTheServerHost() {
        AppRun.start()
        val activity = openScreen(Language.TC)
        val sheet = LanguageWebViewFactory(Language.TC)(activity)   // the FAQ sheet's web view
        // The page is the FAQ list under the zh path, loaded from the server host in the string
        // resources.
        assertEquals("http://" + activity.getString(R.string.com_talrotia_server_host) + "/zh/faq/list", shadowOf(sheet).lastLoadedUrl)
    }

    @Test
    fun unpaidUserIsOfferedNothingAndOwnsNothing() {
        // Nothing was set on StandInStore, so the screen has no products to offer and no
        // purchases.
        val activity = openScreen(Language.EN)
        assertTrue(activity.viewModel.plans.value.isEmpty())
        assertFalse(activity.viewModel.purchased.value)
    }

    @Test
    fun purchaseOfTheTargetProductMarksTheScreenPurchased() {
        StandInStore.productDetails = listOf(monthly)
        // The purchase names the target product, so it is matched to the only plan, which then
        // carries it as purchaseInfo.
        StandInStore.purchases = listOf(
            Purchase("""{"productId":"${IAPManager.targetProductId()}","purchaseState":1,"purchaseToken":"t"}""", "")
        )
        val activity = openScreen(Language.EN)
        assertTrue(activity.viewModel.purchased.value)
        assertTrue(activity.viewModel.plans.value.single().purchaseInfo != null)
    }
}
