/*
 * Stand-in for the H5 web view library's decoder of its encoded page scripts (the "_xwebview"
 * files that BaseXWebView serves in place of a page's .js). The key belongs to the licensed
 * library and is not here, so nothing is decoded: it gives no path, BaseXWebView then has no
 * response to serve and the WebView loads the page's own request.
 */
package com.rennolia.xwebview.algorithm;

public class Gm4 {

    public static String decoderStrBySm4(String path) {
        return "";
    }
}
