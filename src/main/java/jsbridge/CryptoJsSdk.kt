/*
 * Exposes AES, SM4, Base64 and MD5 helpers to page JavaScript. Each call logs itself, computes
 * synchronously and answers through the inherited jsListener with the caller's funKey, a result,
 * an error message and getJsClassInstanceName(). Results reach the page as JavaScript string
 * literals, either escaped by JSONObject.quote or wrapped in single quotes. Failures send an empty
 * result with the exception message. Both MD5 calls share one lazily created MessageDigest.
 */
package jsbridge

import android.text.TextUtils
import android.util.Base64
import android.webkit.JavascriptInterface
import com.rennolia.xwebview.HexUtil
import com.rennolia.xwebview.algorithm.AESUtil
import com.rennolia.xwebview.base.JsBaseSdk
import listener.JsResponseListener
import sm4.Sm4Cipher
import java.io.BufferedInputStream
import java.io.FileInputStream
import java.io.InputStream
import java.security.DigestInputStream
import java.security.MessageDigest
import org.json.JSONObject

class CryptoJsSdk(mJsListener: JsResponseListener) : JsBaseSdk(mJsListener) {

    // MD5 digest shared by the string and file hashing calls
    private val messageDigestLazy = lazy { MessageDigest.getInstance("MD5") }
    /**
     * digest() resets the shared instance, so each hash starts empty once the previous one has
     * finished.
     */
    private fun getMessageDigest() = messageDigestLazy.value

    @JavascriptInterface
    fun aesDecStr(funKey: String, key: String, contentStr: String, iv: String) {
        printLog(message = "call aesDecStr,funKey:$funKey,contentStr:$contentStr")
        jsListener.let {
            try {
                // Lengths 16, 32, 48 and 64 pass; 20 fails because 20 % 16 is 4, and an empty key
                // fails the range test.
                if (key.length in 1..64 && key.length % 16 == 0) {
                    // An empty iv or the text "undefined" is replaced by a fixed 16-character
                    // default, and the plaintext is escaped by JSONObject.quote.
                    it.jsOnStringResponse(
                        funKey, JSONObject.quote(AESUtil.nativeAESDec(key, contentStr, if (TextUtils.isEmpty(iv) || iv == "undefined") "0000000000000000" else iv)),
                        "",
                        getJsClassInstanceName()
                    )
                } else {
                    // A bad key length is reported as the long code -5, where the SM4 methods send
                    // an error string instead.
                    it.jsOnLongResponse(funKey, -5L, "the key length only 16,32,64", getJsClassInstanceName())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception from the cipher call reaches the page as an empty result plus its
                // localized message.
                it.jsOnStringResponse(funKey, "", e.localizedMessage, getJsClassInstanceName())
            }
        }
    }

    /**
     * Same key rule and IV default as aesDecStr; the ciphertext is returned in single quotes
     * without escaping.
     */
    @JavascriptInterface
    fun aesEncStr(funKey: String, key: String, contentStr: String, iv: String) {
        printLog(message = "call aesEncStr,funKey:$funKey,contentStr:$contentStr")
        jsListener.let {
            try {
                if (key.length in 1..64 && key.length % 16 == 0) {
                    it.jsOnStringResponse(
                        funKey, "'${AESUtil.nativeAESEnc(key, contentStr, if (TextUtils.isEmpty(iv) || iv == "undefined") "0000000000000000" else iv)}'",
                        "",
                        getJsClassInstanceName()
                    )
                } else {
                    it.jsOnLongResponse(funKey, -5L, "the key length only 16,32,64", getJsClassInstanceName())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                it.jsOnStringResponse(funKey, "", e.localizedMessage, getJsClassInstanceName())
            }
        }
    }

    @JavascriptInterface
    fun getFileMd5(funKey: String, filePath: String) {
        printLog(message = "call getFileMd5,funKey:$funKey,pamams:filePath:$filePath")
        jsListener.let {
            var `in`: InputStream? = null
            try {
                // DigestInputStream feeds every byte read into the shared MD5 digest.
                `in` = DigestInputStream(BufferedInputStream(FileInputStream(filePath)), getMessageDigest())
                val buffer = ByteArray(1024)
                // The loop needs no body: reading 1024 bytes at a time until -1 is what updates
                // the digest.
                while (`in`.read(buffer) != -1) {
                }
                // digest() completes the hash and resets the shared instance for the next call.
                val digestResult = getMessageDigest().digest()
                val res = JSONObject()
                res.put("MD5", HexUtil.bytesToHexString(digestResult))
                it.jsOnStringResponse(funKey, "'${HexUtil.bytesToHexString(digestResult)}'", "", getJsClassInstanceName())
            } catch (e: Exception) {
                e.printStackTrace()
                it.jsOnStringResponse(funKey, "", e.localizedMessage, getJsClassInstanceName())
            } finally {
                // Closing also closes the wrapped streams; a failure here is only printed because
                // the reply was already sent.
                try {
                    `in`?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    @JavascriptInterface
    fun getStrBase64Decoder(funKey: String, contentStr: String) {
        printLog(message = "call getStrBase64Decoder,funKey:$funKey,pamams:contentStr:$contentStr")
        jsListener.let {
            try {
                // Decoded bytes become a String in the platform default charset, and trim and
                // newline removal apply to that decoded text itself.
                val decodedValue = Base64.decode(contentStr.toByteArray(), Base64.DEFAULT)
                it.jsOnStringResponse(
                    funKey,
                    JSONObject.quote(String(decodedValue).trim().replace("\n", "")),
                    "",
                    getJsClassInstanceName()
                )
            } catch (e: Exception) {
                it.jsOnStringResponse(funKey, "", e.localizedMessage, getJsClassInstanceName())
            }
        }
    }

    @JavascriptInterface
    fun getStrBase64Encoder(funKey: String, contentStr: String) {
        printLog(message = "call getStrBase64Encoder,funKey:$funKey,pamams:contentStr:$contentStr")
        jsListener.let {
            try {
                // Base64.DEFAULT breaks lines every 76 characters and ends with a newline, which
                // trim and replace remove, so "abc" yields YWJj; the Base64 alphabet holds no
                // quotes to escape.
                val decodedValue = Base64.encode(contentStr.toByteArray(), Base64.DEFAULT)
                it.jsOnStringResponse(funKey, "'${String(decodedValue).trim().replace("\n", "")}'", "", getJsClassInstanceName())
            } catch (e: Exception) {
                it.jsOnStringResponse(funKey, "", e.localizedMessage, getJsClassInstanceName())
            }
        }
    }

    @JavascriptInterface
    fun getStrMd5(funKey: String, contentStr: String) {
        printLog(message = "call getStrMd5,funKey:$funKey,pamams:contentStr:$contentStr")
        jsListener.let {
            try {
                val messageDigest: MessageDigest = getMessageDigest()
                val digestResult: ByteArray = messageDigest.digest(contentStr.toByteArray())
                val md5StringBuilder = StringBuffer()
                digestResult.forEach { i ->
                    val tempStr: String = Integer.toHexString(0xFF and (i.toInt()))
                    if (tempStr.length < 2) {
                        md5StringBuilder.append("0").append(tempStr)
                    } else {
                        md5StringBuilder.append(tempStr)
                    }
                }
                val res = JSONObject()
                res.put("MD5", md5StringBuilder.toString())
                it.jsOnStringResponse(funKey, "'$md5StringBuilder'", "", getJsClassInstanceName())
            } catch (e: Exception) {
                e.printStackTrace()
                it.jsOnStringResponse(funKey, "", e.localizedMessage, getJsClassInstanceName())
            }
        }
    }

    /**
     * Uses Sm4Cipher.Sm4Codec with the AES key-length rule but no IV, and the plaintext is escaped
     * by JSONObject.quote.
     */
    @JavascriptInterface
    fun sm4DecStr(funKey: String, key: String, contentStr: String) {
        printLog(message = "call sm4DecStr,funKey:$funKey,contentStr:$contentStr")
        jsListener.let {
            try {
                if (key.length in 1..64 && key.length % 16 == 0) {
                    it.jsOnStringResponse(funKey, JSONObject.quote(Sm4Cipher.Sm4Codec.decrypt(key, contentStr)), "", getJsClassInstanceName())
                } else {
                    // Here a bad key length comes back as an error string with an empty result.
                    it.jsOnStringResponse(funKey, "", "the key length only 16,32,64", getJsClassInstanceName())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                it.jsOnStringResponse(funKey, "", e.localizedMessage, getJsClassInstanceName())
            }
        }
    }

    @JavascriptInterface
    fun sm4EncStr(funKey: String, key: String, contentStr: String) {
        printLog(message = "call sm4EncStr,funKey:$funKey,contentStr:$contentStr")
        jsListener.let {
            try {
                if (key.length in 1..64 && key.length % 16 == 0) {
                    // Ciphertext is returned single-quoted without escaping.
                    it.jsOnStringResponse(funKey, "'${Sm4Cipher.Sm4Codec.encrypt(key, contentStr)}'", "", getJsClassInstanceName())
                } else {
                    it.jsOnStringResponse(funKey, "", "the key length only 16,32,64", getJsClassInstanceName())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                it.jsOnStringResponse(funKey, "", e.localizedMessage, getJsClassInstanceName())
            }
        }
    }
}
