/*
 * Connects the IAP base to Google Play billing and to per-activity result launchers.
 * Initialization registers lifecycle callbacks, builds the billing context from the valid
 * subscription items and starts a billing connection when none is up. Each created
 * ComponentActivity gets an IAPResultContract launcher in a map, which is removed and unregistered
 * when the activity is destroyed. onConnect launches the purchase screen through a resumed
 * activity's launcher, or reports ERROR when there is none.
 */
package com.talrotia.iap

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Lifecycle
import app.billing.BillingConnectionListener
import app.billing.BillingContext
import app.billing.BillingManager
import app.billing.SubscriptionItem
import com.android.billingclient.api.BillingClient
import app.iap.view.IAPResultContract

internal object GooglePlayIAPManager: IAPManagerBase() {

    /**
     * Keyed by activity; guarded by synchronizing on the map itself.
     */
    private val activityLaunchers = mutableMapOf<ComponentActivity, ActivityResultLauncher<String>>()
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    private fun onPlanResult(subscriptionPlan: SubscriptionPlan?) {

    }

    /**
     * GooglePlayIAP implementation
     *
     * 1. register activity callback
     * 2. collect the valid subscription items
     * 3. init the BillingManager and connect to google play
     */
    override fun onInitialize(application: Application, currentMode: IAPMode) {
        // Only activities created after this call reach onActivityCreated, so only they get a
        // launcher.
        application.registerActivityLifecycleCallbacks(this)

        // add billing
        val subscriptions = IAPManager.getProductIds().asIterable().mapNotNull {
            // takeIf turns invalid items into null, and mapNotNull then drops them.
            SubscriptionItem(application.packageName, it).takeIf { item -> item.valid }
        }

        // The locks are taken as BillingManager first, then contextRef.
        BillingManager.apply {
            synchronized(this) {
                synchronized(contextRef) {
                    val billingContext = BillingContext(
                        appInfo = application.applicationInfo,
                        client = BillingClient.newBuilder(application)
                            .setListener(this)
                            .enablePendingPurchases()
                            .build(),
                        subscriptionItemList = ArrayList(subscriptions),
                    )

                    // a repeated initialization keeps the first context
                    contextRef.compareAndSet(null, billingContext)
                }

                // Skips starting a second connection when the connected flag is already set.
                if (!connected.get()) {
                    getBillingClient().startConnection(BillingConnectionListener())
                }
            }
        }
    }

    /**
     * Callback when initialize ready and should perform billing process
     */
    override fun onConnect(
        context: Context,
        lang: Language,
        callback: IAPManager.IAPCallbacks.StatusCallback
    ) {
        // toList snapshots the entries; in insertion order, findLast picks the most recently
        // registered activity that is at least RESUMED.
        activityLaunchers.toList().findLast { it.first.lifecycle.currentState.isAtLeast(
            Lifecycle.State.RESUMED) }
            ?.let {
                // The contract is set up before launch so that this call's language and callback
                // are used; a contract of any other type is launched unchanged.
                val contract = it.second.contract
                (contract as? IAPResultContract)?.apply {
                    language = lang
                    resultCallback = callback
                }
                it.second.launch(context.applicationInfo.packageName)
            }
            ?: run {
                // Reached when no registered activity is resumed; no launch happens.
                callback.onStateChanged(State.ERROR, lang, null)
            }
    }

    /**
     * On destroyed activity, its result launcher is removed and unregistered
     */
    override fun onActivityDestroyed(activity: Activity) {
        synchronized(activityLaunchers) {
            // remove returns null for activities that never got a launcher, so unregister is
            // skipped for them.
            activityLaunchers.remove(activity)?.unregister()
        }
    }

    /**
     * On created activity, register a launcher of [IAPResultContract] for it
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Only ComponentActivity can register for activity results; other activities are ignored.
        when (activity) {
            is ComponentActivity -> {
                synchronized(activityLaunchers) {
                    activityLaunchers.put(
                        activity,
                        activity.registerForActivityResult(
                            IAPResultContract(),
                            this@GooglePlayIAPManager::onPlanResult
                        )
                    )
                }
            }
        }
    }
}
