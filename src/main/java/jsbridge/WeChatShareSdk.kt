/*
 * Holds the six-argument share callback that the host supplies through setShareListener. It starts
 * as null, and each call to the setter replaces the stored callback.
 */
package jsbridge

import android.content.Context
import com.rennolia.xwebview.base.JsBaseSdk
import listener.JsResponseListener

/**
 * 微信分享，分享由宿主的 ShareWeChatListener 完成
 */
class WeChatShareSdk(context: Context, mJsListener: JsResponseListener) :
    JsBaseSdk(mJsListener) {

    private var shareListener: ((String, Boolean, String, String, String, String) -> Unit)? = null

    fun setShareListener(shareListener: (String, Boolean, String, String, String, String) -> Unit) {
        this.shareListener = shareListener
    }
}
