package com.talrotia.iap

/**
 * Environment of the IAP servers; the ordinal picks the server URL (0 production, 1 staging).
 */
enum class IAPMode { PRODUCTION, HK_STAGING }
