/*
 * Turns page location requests into integer commands for one host-supplied lambda: startLocation
 * sends 0, stopLocation 1, requestLocation 2, addLocationListener 3 and removeLocationListener 4,
 * each together with the caller's funKey. The host must call setLocationListener before the page
 * uses these methods, because until then each call is only logged.
 */
package jsbridge

import android.webkit.JavascriptInterface
import com.rennolia.xwebview.base.JsBaseSdk
import listener.JsResponseListener

class LocationSdk(mJsListener: JsResponseListener) : JsBaseSdk(mJsListener) {

    /**
     * Holds at most one handler; a later setLocationListener call replaces the earlier one, and
     * the handler decides what each command code means.
     */
    private var locationListener: ((String, Int) -> Unit)? = null


    fun setLocationListener(locationState: (String, Int) -> Unit) {
        this@LocationSdk.locationListener = locationState
    }

    /**
     * 初始化启动定位
     *
     * @param funKey String
     */
    @JavascriptInterface
    fun startLocation(funKey: String) {
        printLog(
            message = "call startLocation funKey:$funKey "
        )
        locationListener?.invoke(funKey, 0)
    }

    /**
     * 停止定位
     *
     * @param funKey String
     */
    @JavascriptInterface
    fun stopLocation(funKey: String) {
        printLog(
            message = "call stopLocation funKey:$funKey "
        )
        locationListener?.invoke(funKey, 1)
    }

    /**
     * 请求即时定位
     *
     * @param funKey String
     */
    @JavascriptInterface
    fun requestLocation(funKey: String) {
        printLog(
            message = "call requestLocation funKey:$funKey "
        )
        locationListener?.invoke(funKey, 2)
    }

    /**
     * 添加注册定位回调
     *
     * @param funKey String
     */
    @JavascriptInterface
    fun addLocationListener(funKey: String) {
        printLog(
            message = "call addLocationListener funKey:$funKey "
        )
        locationListener?.invoke(funKey, 3)
    }

    /**
     * 移除注销定位回调
     *
     * @param funKey String
     */
    @JavascriptInterface
    fun removeLocationListener(funKey: String) {
        printLog(
            message = "call removeLocationListener funKey:$funKey "
        )
        locationListener?.invoke(funKey, 4)
    }
}
