package com.talrotia.iap

import android.app.Application
import android.content.Context

/**
 * Entry of the IAP module: the manager instance and the subscription products it offers.
 */
object IAPManager {
    /** The Play subscription the purchase screen sells (package name, product name, period). */
    private const val PRODUCT_ID = "com.talrotia.android.iq.level1.subscription"

    @JvmStatic
    fun getInstance(): IAPCallbacks = GooglePlayIAPManager

    fun getProductIds(): Array<String> = arrayOf(PRODUCT_ID)

    fun targetProductId(): String = PRODUCT_ID

    interface IAPCallbacks {
        fun initialize(application: Application)
        fun getUserID(callback: IAPCallback)
        fun connect(context: Context, lang: Language, callbacks: StatusCallback)
        fun getMode(): IAPMode

        interface IAPCallback {
            fun onResult(result: Any?)
            fun onError(e: Exceptions.IAPException)
        }

        fun interface StatusCallback {
            fun onStateChanged(state: State, language: Language, subscriptionPlan: SubscriptionPlan?)
        }
    }
}
