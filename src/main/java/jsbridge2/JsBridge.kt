/*
 * Keeps a WebView, context and JsDeviceListener together with a root path and a header map. Each
 * setter replaces the stored value, and the header map kept is the caller's own instance, so later
 * changes the caller makes to it show through here.
 */
package jsbridge2

import android.content.Context
import android.webkit.WebView

/**
 * 旧版 jsDevice 接口（网页端对象 device）
 */
class JsBridge(
    private val webView: WebView,
    private val context: Context,
    private val listener: JsDeviceListener
) {
    private var rootPath = ""
    private var unitedHeaders = HashMap<String, String>()

    fun setRootPath(rootPath: String) {
        this.rootPath = rootPath
    }

    fun setUnitedHeaders(unitedHeaders: HashMap<String, String>) {
        this.unitedHeaders = unitedHeaders
    }
}
