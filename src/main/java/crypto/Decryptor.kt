package crypto

/**
 * Decrypts the user id sent by the IAP server. The key is not part of these sources, so nothing
 * decrypts: every value gives null, and no user id passes the app's purchase checks.
 */
object Decryptor {
    fun decrypt(text: String): String? = null
}
