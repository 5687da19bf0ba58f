/*
 * Base class that gives each subclass its page-side object name and a log helper that sends
 * timestamped messages through the shared JsResponseListener.
 */
package com.rennolia.xwebview.base

import com.rennolia.xwebview.formatDateTime
import listener.JsResponseListener

/**
 * 各 js sdk 的基类：结果经 jsListener 回传网页，网页端对象名为 "x" + 类名（见 ySdk.min.js）
 */
open class JsBaseSdk(protected val jsListener: JsResponseListener) {

    private var authSdkStr = ""

    /**
     * Uses the runtime class, so a CloudUploadSdk instance yields xCloudUploadSdk.
     */
    fun getJsClassInstanceName(): String = "x" + javaClass.simpleName

    fun setAuthSdkStr(authSdkStr: String) {
        this.authSdkStr = authSdkStr
    }

    protected fun printLog(tag: String = getJsClassInstanceName(), message: String) {
        // The timestamp is the current time in milliseconds, formatted by formatDateTime.
        jsListener.log2Console(false, System.currentTimeMillis().formatDateTime(), tag, message)
    }
}
