/*
 * Keeps the shared store connection alive. Each connection attempt reports back to a new listener.
 * A successful setup marks the manager connected and fetches subscription history on a background
 * scope. A failed setup or a dropped connection schedules a fresh attempt on the main thread, and
 * the delay before it doubles each time.
 */
package app.billing

import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.pow

/**
 * State listener for the global BillingClient connection.
 */
class BillingConnectionListener : BillingClientStateListener {
    companion object {
        fun startConnection() {
            BillingManager.getBillingClient().startConnection(BillingConnectionListener())
        }
    }

    /**
     * The counter is raised before it is used. The first retry therefore waits 2^1 × 500 = 1000
     * ms, the second 2000 ms and the third 4000 ms.
     */
    override fun onBillingServiceDisconnected() {
        // exponential backoff retry
        Handler(Looper.getMainLooper()).postDelayed({ startConnection() }, (2.0.pow(BillingManager.retryCount.incrementAndGet()) * 500).toLong())
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            BillingManager.connected.set(true)

            // Connection success -> pull data from store
            CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> })
                .launch {
                    BillingManager.queryPurchaseHistory()
                }
        } else {
            // retry
            onBillingServiceDisconnected()
        }
    }
}
