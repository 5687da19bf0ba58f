/*
 * Lets page JavaScript ask the host to show or hide a debug console button by passing funKey and
 * true or false to a listener the host registers.
 */
package jsbridge

import android.webkit.JavascriptInterface
import com.rennolia.xwebview.base.JsBaseSdk
import listener.JsResponseListener

class DebugConsoleJsSdk(mJsListener: JsResponseListener) : JsBaseSdk(mJsListener) {

    /**
     * Null until setShowWebDebugConsoleListener runs, so calls made before then do nothing.
     */
    private var showCallback: ((String, Boolean) -> Unit)? = null

    @JavascriptInterface
    fun showDebugConsoleButton(funKey: String) {
        printLog(message = "call showDebugConsoleButton,funKey:$funKey")
        showCallback?.invoke(funKey, true)
    }

    @JavascriptInterface
    fun dismissDebugConsoleButton(funKey: String) {
        printLog(message = "call dismissDebugConsoleButton,funKey:$funKey")
        showCallback?.invoke(funKey, false)
    }

    fun setShowWebDebugConsoleListener(showWebDebugConsoleListener: (String, Boolean) -> Unit) {
        showCallback = showWebDebugConsoleListener
    }
}
