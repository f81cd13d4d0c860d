package com.talrotia.iap

/**
 * Outcome of a purchase or subscription check, reported to [IAPManager.IAPCallbacks.StatusCallback].
 */
enum class State { ACCEPTED, CANCELLED, ERROR, PURCHASE_DUPLICATED, REJECTED, UNKNOWN }
