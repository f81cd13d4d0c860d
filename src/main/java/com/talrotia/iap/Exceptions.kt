package com.talrotia.iap

/**
 * Holds the exception types of the IAP module; only IAPException is public, so callers can catch
 * the base type while the specific subtypes stay internal.
 */
sealed class Exceptions {
    /**
     * [IAPException] is the base exception raised during accessing the feature of [IAPManager].
     */
    open class IAPException : Exception {
        /**
         * Constructor with exception message
         */
        constructor(msg: String): super(msg)
        /**
         * Constructor with the throwable cause
         */
        constructor(cause: Throwable): super(cause)
    }

    /**
     * [GoogleServiceNotAvailableException] thrown during accessing the feature of [IAPManager]
     * when Google Service is not available on the Android device.
     */
    internal class GoogleServiceNotAvailableException:
        IAPException("Google Service Is Not Available")

    /**
     * [GoogleServiceUpdateRequireException] thrown during accessing the feature of [IAPManager]
     * when the installed version of Google Play services is out of date.
     */
    internal class GoogleServiceUpdateRequireException:
        IAPException("The installed version of Google Play services is out of date.")

    /**
     * [GoogleServiceUpdatingException] thrown during accessing the feature of [IAPManager]
     * while Google Play services is being updated.
     */
    internal class GoogleServiceUpdatingException:
        IAPException("Google Play service is currently being updated.")

    /**
     * [InitializationError] thrown during accessing the feature of [IAPManager]
     * when there is any invocation of method before invocation of [IAPManager.initialize] method
     */
    internal class InitializationError: IAPException("IAPManager NOT YET BEEN INITIALIZED")

    /**
     * [UserIDFormatException] thrown when a user ID is in an incorrect format
     */
    internal class UserIDFormatException: IAPException("Incorrect User ID Format!")
}
