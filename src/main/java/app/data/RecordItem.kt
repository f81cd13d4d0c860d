package app.data

/**
 * One entry of the "message" list returned by the IAP check server.
 */
class RecordItem(val userId: String?, val status: Int)
