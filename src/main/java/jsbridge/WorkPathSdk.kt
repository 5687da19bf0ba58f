/*
 * Hands the page the current work path and a fixed API version, and lets it ask the host to
 * reload. The host can swap the path with setWorkPath at any time, and getWorkPath returns
 * whatever was set last. reloadPage does nothing until setReloadPageListener has supplied a
 * lambda.
 */
package jsbridge

import android.webkit.JavascriptInterface
import com.rennolia.xwebview.base.JsBaseSdk
import listener.JsResponseListener

/**
 * 工作路径
 */
class WorkPathSdk(
    workPath: String,
    private var xApiVersion: Int,
    mJsListener: JsResponseListener
) : JsBaseSdk(mJsListener) {
    private var reloadListener: (() -> Unit)? = null
    private var workPath = ""

    init {
        this.workPath = workPath
    }

    fun setReloadPageListener(reloadPageListener: () -> Unit) {
        this.reloadListener = reloadPageListener
    }

    fun setWorkPath(workPath: String) {
        this.workPath = workPath
    }

    @JavascriptInterface
    fun getWorkPath(funKey: String): String {
        printLog(
            message = "call getWorkPath,funKey:$funKey"
        )
        return workPath
    }

    @JavascriptInterface
    fun getXApiVersion(funKey: String): Int {
        printLog(
            message = "call getXApiVersion,funKey:$funKey,xWebViewVersion:$xApiVersion"
        )
        return xApiVersion
    }

    /**
     * 通知页面刷新
     *
     */
    @JavascriptInterface
    fun reloadPage() {
        reloadListener?.invoke()
    }

}
