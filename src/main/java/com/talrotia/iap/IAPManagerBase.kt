package com.talrotia.iap

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.billing.BillingManager
import com.talrotia.iap.Exceptions.IAPException
import com.google.android.gms.common.ConnectionResult.SERVICE_DISABLED
import com.google.android.gms.common.ConnectionResult.SERVICE_INVALID
import com.google.android.gms.common.ConnectionResult.SERVICE_MISSING
import com.google.android.gms.common.ConnectionResult.SERVICE_UPDATING
import com.google.android.gms.common.ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
import com.google.android.gms.common.ConnectionResult.SUCCESS
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Alias lets blocks be passed as plain Runnable through runSafely.
 */
private typealias RunnableBlock = Runnable

/**
 * Base class of IAP which is an [IAPManager.IAPCallbacks] and [Application.ActivityLifecycleCallbacks]
 */
internal sealed class IAPManagerBase: IAPManager.IAPCallbacks, Application.ActivityLifecycleCallbacks {

    /**
     * Null until initWithMode runs; runSafely treats null as "not initialized".
     */
    @Transient
    private var application: Application? = null

    abstract fun onInitialize(application: Application, currentMode: IAPMode)
    abstract fun onConnect(context: Context, lang: Language, callback: IAPManager.IAPCallbacks.StatusCallback)
    /**
     * Public method to init
     *
     * @param: application for the project which handles iap operation
     */
    final override fun initialize(application: Application) {
        // The public entry always starts in PRODUCTION; other modes go through initWithMode.
        initWithMode(application, IAPMode.PRODUCTION)
    }

    /**
     * Get the userID from the environment where user purchased
     */
    final override fun getUserID(callback: IAPManager.IAPCallbacks.IAPCallback) {
        runSafely {
            BillingManager.queryPurchases {
                // Takes the first purchase with a non-empty nested id; null when none has one, and
                // the callback then receives null.
                val userId = it.firstNotNullOfOrNull { i ->
                    i.accountIdentifiers?.obfuscatedAccountId?.takeIf { it.isNotEmpty() }
                }

                // queryPurchases may answer on another thread, so the result is moved to the main
                // thread before reaching the caller.
                GooglePlayIAPManager.mainHandler.post {
                    callback.onResult(userId?.let { id -> UserID.create(id) })
                }
            }
        }?.let {
            // Reached only when runSafely returns an exception: not initialized, Play services
            // unavailable, or queryPurchases threw synchronously.
            callback.onError(it)
        }
    }

    /**
     * Start the purchase flow through [onConnect]; any raised exception
     * is reported as [State.ERROR]
     */
    final override fun connect(context: Context, lang: Language, callbacks: IAPManager.IAPCallbacks.StatusCallback) {
        runSafely {
            onConnect(context, lang, callbacks)
        }?.let {
            // Any failure, including an uninitialized manager, is reported as ERROR with no plan.
            callbacks.onStateChanged(State.ERROR, lang, null)
        }
    }

    /**
     * Retrieve the instance of current [IAPMode]
     */
    final override fun getMode(): IAPMode {
        return currentMode
    }

    /**
     * Defaults to PRODUCTION so getMode has a value even before initialization.
     */
    private var currentMode: IAPMode = IAPMode.PRODUCTION

    final override fun onActivityPaused(activity: Activity) {}
    final override fun onActivityResumed(activity: Activity) {}
    final override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    final override fun onActivityStarted(activity: Activity) {}
    final override fun onActivityStopped(activity: Activity) {}

    /**
     * Wrapping the safe invocation of any IAPCallbacks' method
     *
     * @param runnable the block of code implemented in any IAPCallbacks' method
     * @return null if successful run; otherwise the raised [IAPException]
     */
    protected fun runSafely(runnable: RunnableBlock): IAPException? {
        return application?.let {
            // Play services availability is checked on every call, so a service that goes missing
            // after init is still reported.
            return when (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(it)) {
                SUCCESS -> {
                    // Any throwable from the block is wrapped, so callers only ever see
                    // IAPException or null.
                    runCatching {
                        runnable.run()
                    }.exceptionOrNull()?.let {
                        IAPException(it)
                    }
                }
                // Missing, invalid and disabled are all reported as the same not-available
                // exception.
                SERVICE_MISSING,
                SERVICE_INVALID -> Exceptions.GoogleServiceNotAvailableException()
                SERVICE_DISABLED -> Exceptions.GoogleServiceNotAvailableException()
                SERVICE_VERSION_UPDATE_REQUIRED -> Exceptions.GoogleServiceUpdateRequireException()
                SERVICE_UPDATING -> Exceptions.GoogleServiceUpdatingException()
                else -> IAPException("Unknown state of google service captured")
            }
        } ?: Exceptions.InitializationError()
    }

    /**
     * Init with the environment mode
     *
     * @param application the application instance
     * @param mode the application mode
     */
    protected fun initWithMode(application: Application, mode: IAPMode) {
        // Must be set before onInitialize so runSafely works for calls made during or after
        // initialization.
        this.application = application
        currentMode = mode

        onInitialize(application, mode)
    }
}
