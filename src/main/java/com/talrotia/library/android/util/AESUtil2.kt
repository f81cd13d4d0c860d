/*
 * Encrypts strings with AES and returns Base64 text. encrypt asks the private cipherFactory for an
 * initialised Cipher, then runs the plaintext bytes through it. Both steps sit inside runCatching,
 * so any exception reaches the caller as null.
 */
package com.talrotia.library.android.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESUtil2 {

    enum class OperationMode { Encode, Decode }
    enum class KeySize { B128, B192, B256 }
    enum class Mode { CBC, ECB }

    /**
     * The factory returns null when the key length does not match keySize or when building the
     * cipher throws. For example, B256 with a 32-character key passes the size check but still
     * yields null.
     */
    private val cipherFactory: (OperationMode, KeySize, Mode, String, String?) -> Cipher? = { operationMode, keySize, mode, key, iv ->
        runCatching {
            var returnVal: Cipher? = null

            val isValidKey = when (keySize) {
                KeySize.B128 -> key.length == 16
                KeySize.B192 -> key.length == 24
                KeySize.B256 -> key.length == 32
            }

            if (isValidKey) {
                // only 16-character keys get a cipher
                if (key.length == 16) {
                    val paddingMode = "PKCS5Padding"
                    returnVal = Cipher.getInstance("AES/${mode.name}/$paddingMode")
                    val secretKey = SecretKeySpec(key.toByteArray(), "AES") // 密鑰
                    // An iv is used only in CBC mode and is ignored in ECB. A CBC iv must come to
                    // 16 bytes, otherwise init throws and the factory returns null.
                    if (iv != null && mode == Mode.CBC) {
                        val ivBytes = iv.toByteArray()
                        val secretIv = IvParameterSpec(ivBytes)
                        val opMode = if (operationMode == OperationMode.Encode)
                            Cipher.ENCRYPT_MODE
                        else Cipher.DECRYPT_MODE
                        returnVal.init(opMode, secretKey, secretIv)
                    } else {
                        returnVal.init(Cipher.ENCRYPT_MODE, secretKey)
                    }
                }
            }
            return@runCatching returnVal
        }.getOrNull()
    }

    fun encrypt(strToEncrypt: String,
                keySize: KeySize,
                mode: Mode,
                secretKey: String,
                iv: String? = null) = runCatching {
            // Base64.DEFAULT ends the text with a newline, which trim removes. Example: 5
            // plaintext bytes pad to one 16-byte block, and with a generated CBC iv the output is
            // 32 bytes, or 44 Base64 characters.
            cipherFactory(OperationMode.Encode, keySize, mode, secretKey, iv)?.let { cipher ->
                val data = cipher.doFinal(strToEncrypt.toByteArray())
                // With no iv given, CBC picks a random one: it leads the ciphertext, so the
                // decrypting side can read it back.
                val raw = Base64.encodeToString(if (iv == null && mode == Mode.CBC) cipher.iv + data else data, Base64.DEFAULT).trim()
                return@let raw
            }
        }.getOrNull()

}
