/*
 * Encrypts a UTF-8 string with Triple DES in ECB mode with PKCS5 padding and returns the result as
 * lowercase hex. The key text is right-padded with '0' to 24 characters by padKey, and its bytes
 * in the default charset become the DESede key.
 */
package com.talrotia.library.android.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Helper class for 3DES encryption
 */
public abstract class TripleDesHelper {
    protected static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Converts bytes to a lowercase hex string
     */
    public static String toHex(byte[] bytes) {
        char[] data = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            byte byteNum = bytes[i];
            // Masking with 0xff turns a negative byte into 0-255 so the table index is valid: -1
            // gives 255, which is "ff", and 0x0A gives "0a".
            int n = byteNum & 0xff;

            // Get first four bits
            data[2 * i] = HEX_DIGITS[n >>> 4];
            // Get second four bits
            data[2 * i + 1] = HEX_DIGITS[n & 0x0f];
        }
        return new String(data);
    }

    /**
     * Encrypt data with 3DES ECB with PKCS5 padding
     */
    public static String encrypt3Des(String data, String secretKey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // getBytes() uses the platform default charset, and DESedeKeySpec reads the first 24
        // bytes.
        DESedeKeySpec myKeySpec = new DESedeKeySpec(padKey(secretKey).getBytes());
        SecretKeyFactory mySecretKeyFactory = SecretKeyFactory.getInstance("DESede");
        SecretKey key = mySecretKeyFactory.generateSecret(myKeySpec);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Padding makes the ciphertext a multiple of 8 bytes: a 5-byte input gives 8 bytes, which
        // is 16 hex characters.
        return toHex(cipher.doFinal(data.getBytes("utf-8")));
    }

    /**
     * Make key 24 chars/192 bits with '0' if it's less than 24
     */
    public static String padKey(String key) {
        // "abc" gains 21 zeros; keys of 24 characters or more come back unchanged, and a null key
        // throws NullPointerException.
        while (key.length() < 24) {
            key = key + "0";
        }
        return key;
    }

    public static String getSecretKey() {
        return "YOUR_SECRET_KEY_HERE";
    }
}
