/*
 * Decodes a Base64 string into a Bitmap, and writes a Bitmap to a file path in a given format and
 * quality.
 */
package app.storage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.FileOutputStream

object ImageUtils {
    /**
     * Base64 图片（可带 data:image/...;base64, 前缀）转 Bitmap
     */
    fun base64ToBitmap(base64Img: String): Bitmap {
        // substringAfter returns the whole string when "base64," is absent, so both data URLs and
        // bare Base64 decode.
        val bytes = Base64.decode(base64Img.substringAfter("base64,"), Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    fun saveBitmap(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int, path: String): Boolean {
        return try {
            // use closes the stream even if compress throws. The result is compress's own flag,
            // and any exception, such as a path that cannot be opened, yields false.
            FileOutputStream(path).use { bitmap.compress(format, quality, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
