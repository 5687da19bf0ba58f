/*
 * Builds a WebResourceResponse that streams a local file, picking its MIME type from the file
 * extension.
 */
package com.rennolia.xwebview.base

import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import java.io.File
import java.io.FileInputStream

/**
 * 用本地文件应答网页的请求，文件不存在时返回 null（由 WebView 自行加载）
 */
object LocalFileResponses {
    fun fromPath(path: String): WebResourceResponse? {
        val file = File(path)
        if (path.isEmpty() || !file.isFile) {
            return null
        }
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
            ?: "application/javascript"
        return WebResourceResponse(mimeType, "UTF-8", FileInputStream(file))
    }
}
