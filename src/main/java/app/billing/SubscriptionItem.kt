/*
 * Identifies a subscription by app name and product ID, and compares and hashes on both fields. An
 * item is valid when the text after the app prefix yields a non-empty name part and a non-empty
 * period part.
 */
package app.billing

class SubscriptionItem(val applicationName: String, val googleProductID: String) {
    val valid: Boolean

    init {
        // With app "demo", the ID "demo.pro.monthly" gives the parts "pro" and "monthly".
        // "demo.pro" yields the single piece "pro", which serves as both parts, so it is still
        // valid. "demo.pro." ends with an empty part, so it is invalid.
        val subscriptionName = googleProductID.substringAfter("$applicationName.").split(".", limit = 2).firstOrNull() ?: ""
        val subscriptionTime = googleProductID.substringAfter("$applicationName.").split(".", limit = 2).lastOrNull() ?: ""
        valid = !(subscriptionName.isEmpty() || subscriptionTime.isEmpty())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubscriptionItem) return false

        if (applicationName != other.applicationName) return false
        if (googleProductID != other.googleProductID) return false

        return true
    }

    override fun hashCode(): Int {
        var result = applicationName.hashCode()
        result = 31 * result + googleProductID.hashCode()
        return result
    }

    override fun toString(): String =
        "TalrotiaSubscriptionItem(applicationName=$applicationName, googleProductID=$googleProductID)"
}
