package com.talrotia.iap

import crypto.Decryptor
import kotlinx.parcelize.Parcelize
import okio.ByteString.Companion.decodeBase64
import app.iap2.KeyProvider
import app.iap2.KeyProviderImpl

/**
 * Class to implement open interface of [UserID]
 * The implementation of this [EncryptedUserID] decrypts the userid
 * by [Decryptor]
 *
 * @param _encrypted the encrypted string value
 */
@Parcelize
internal data class EncryptedUserID(
    private val _encrypted: String
): UserID {
    /**
     * Yields null when the stored value is not valid base64; whatever Decryptor returns for the
     * decoded text is passed through unchanged.
     */
    override fun getUserId(): String? = _encrypted.decodeBase64()?.utf8()?.let {
        Decryptor.decrypt(it)
    }

    /**
     * Both the decrypted id and the URL-encoded form must be non-blank before a KeyProvider is
     * handed out; otherwise the result is null.
     */
    override fun getUserInfo(): KeyProvider? = getUserId()
        .takeIf {
            // getEncodedUserId decodes the base64 a second time, so both checks fail together on
            // malformed input.
            !(it.isNullOrBlank() || getEncodedUserId().isNullOrBlank())
        }?.let {
            KeyProviderImpl()
        }

    override fun getEncryptedValue(): String = _encrypted

    /**
     * URL-encodes the base64-decoded encrypted value
     */
    override fun getEncodedUserId(): String? =
        _encrypted.decodeBase64()?.utf8()?.let { java.net.URLEncoder.encode(it) }

    /**
     * Printing the object gives the encrypted value, never the decrypted id.
     */
    override fun toString(): String = _encrypted
}
