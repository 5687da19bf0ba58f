/*
 * Declares how SDK results go back to the page, besides going back and console logging. The
 * string, JSON-array and long responses each carry a funKey, an error string and
 * jsClassInstanceName.
 */
package listener

import org.json.JSONArray

/**
 * js sdk 的结果回传给网页（XWebView 实现）
 */
interface JsResponseListener {
    fun jsGoBack()

    fun jsOnStringResponse(funKey: String, response: String, error: String, jsClassInstanceName: String)

    fun jsOnJsonArrayResponse(funKey: String, results: JSONArray, error: String, jsClassInstanceName: String)

    fun jsOnLongResponse(funKey: String, num: Long, error: String, jsClassInstanceName: String)

    fun log2Console(needDelete: Boolean, time: String, tag: String, content: String)
}
