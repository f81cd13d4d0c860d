package app.iap

/**
 * One entry of the "message" list returned by the IAP check server, read by IapChecker.
 */
class ItemResult(val userId: String?, val statusCode: Int)
