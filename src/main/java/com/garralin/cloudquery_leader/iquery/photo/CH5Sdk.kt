/*
 * Lets page JavaScript call back(), which forwards each call to the listener.
 */
package com.garralin.cloudquery_leader.iquery.photo

import android.webkit.JavascriptInterface

/**
 * description :跳转H5 SDK
 */
class CH5Sdk(  private var h5SdkListener: CH5SdkListener) {
    
    @JavascriptInterface
    fun back() {
        h5SdkListener.back()
    }
}
