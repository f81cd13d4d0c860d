package com.talrotia.iap

import android.os.Parcelable
import app.iap2.KeyProvider

/**
 * Identifier of the purchasing user, maintained in encrypted form by [UserID]
 */
interface UserID: Parcelable {

    /**
     * Get the original (decrypted) value of the [UserID]
     *
     * @return the decrypted user id,
     *         null if encrypted value is in incorrect format
     */
    fun getUserId(): String?

    /**
     * Get the key provider
     *
     * @return the [KeyProvider] instance,
     *         null if the user id or its encoded form is blank
     */
    fun getUserInfo(): KeyProvider?

    /**
     * Get the instance of [UserID] as the form of encrypted value
     */
    fun getEncryptedValue(): String

    /**
     * Get the base64-decoded encrypted value in URL-encoded form
     *
     * @return the URL-encoded value, null if the encrypted value is not valid base64
     */
    fun getEncodedUserId(): String?

    /**
     * Static factory
     */
    companion object Factory {
        /**
         * Creating instance of [UserID] with given encrypted value; any exception raised
         * during the creation results in null
         */
        fun create(encryptedUserID: String): UserID? = runCatching {
            // Construction itself does not decrypt, so a non-null result does not mean getUserId
            // will succeed; invalid base64 only shows up later as null.
            EncryptedUserID(encryptedUserID)
        }.getOrNull()
    }
}
