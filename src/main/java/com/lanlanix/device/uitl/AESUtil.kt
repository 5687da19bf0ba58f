/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text without line breaks. Both directions build their key through
 * getSecretKey, which pads short keys to 16 characters. Any exception is printed and returned as
 * null rather than thrown.
 */
package com.lanlanix.device.uitl

import android.util.Base64

import java.nio.charset.StandardCharsets

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AESUtil {
    private val CHARSET = StandardCharsets.UTF_8
    val SECRET_KEY_LENGTH: Int
        get() {
            return KEY_LENGTH
        }

    /**
     * The UTF-8 bytes are encrypted and then Base64-encoded. decrypt undoes these steps only when
     * it is given the same key, padded the same way.
     */
    fun encrypt(data: String, secretKey: String): String? {
        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(secretKey))
            val encrypted = cipher.doFinal(data.toByteArray(CHARSET))
            base64Encode(encrypted)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Malformed Base64, a wrong key or bad padding all end in the catch block and return null, so
     * a null result cannot tell these cases apart.
     */
    fun decrypt(data: String?, secretKey: String): String? {
        return try {
            val decoded = base64Decode(data)
            val cipher: Cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(secretKey))
            String(cipher.doFinal(decoded), CHARSET)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getSecretKey(secretKey: String): SecretKeySpec {
        var secretKey = secretKey
        // Short keys are padded with '0', so "abc" becomes "abc" followed by 13 zeros. Longer keys
        // pass through unchanged, and cipher.init accepts only lengths that AES allows (16, 24 or
        // 32 bytes).
        if (secretKey.length < KEY_LENGTH) {
            val padSb = StringBuilder(secretKey)
            for (i in secretKey.length until KEY_LENGTH) {
                padSb.append(PAD_CHAR)
            }
            secretKey = padSb.toString()
        }
        return SecretKeySpec(secretKey.toByteArray(CHARSET), ALGORITHM)
    }

    fun base64Encode(encrypted: ByteArray?): String {
        return Base64.encodeToString(encrypted, Base64.NO_WRAP)
    }

    fun base64Decode(s: String?): ByteArray {
        return Base64.decode(s, Base64.NO_WRAP)
    }

    private const val ALGORITHM = "AES"
    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"

    /**
     * Key length in bytes; shorter keys are padded with PAD_CHAR.
     */
    private const val KEY_LENGTH = 16
    private const val PAD_CHAR = "0"
}
