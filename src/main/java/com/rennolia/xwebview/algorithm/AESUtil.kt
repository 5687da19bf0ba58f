/*
 * Encrypts and decrypts strings, building a fresh Cipher on every call so no cipher state is
 * shared between calls.
 */
package com.rennolia.xwebview.algorithm

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding，密钥与向量取字符串的 UTF-8 字节，密文为 Base64
 */
object AESUtil {
    fun nativeAESEnc(key: String, content: String, iv: String): String {
        val cipher = getCipher(Cipher.ENCRYPT_MODE, key, iv)
        // The plaintext is encoded as UTF-8 before encryption.
        return Base64.encodeToString(cipher.doFinal(content.toByteArray()), Base64.NO_WRAP)
    }

    fun nativeAESDec(key: String, content: String, iv: String): String {
        val cipher = getCipher(Cipher.DECRYPT_MODE, key, iv)
        // Decoded plaintext is read as UTF-8; a wrong key or IV normally fails the padding check
        // and throws.
        return String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)))
    }

    private fun getCipher(mode: Int, key: String, iv: String): Cipher {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws.
        cipher.init(mode, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        return cipher
    }
}
