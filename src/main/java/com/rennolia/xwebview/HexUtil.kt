/*
 * Turns bytes into lowercase hex, two digits each; masking with 0xFF makes bytes 10 and -1 give
 * 0aff, and an empty array gives an empty string.
 */
package com.rennolia.xwebview

object HexUtil {
    fun bytesToHexString(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (b in bytes) {
            sb.append(String.format("%02x", b.toInt() and 0xFF))
        }
        return sb.toString()
    }
}
