/*
 * Declares the callbacks the device interface hands to its implementer. They cover console logging
 * and visibility, WeChat sharing, records of intercepted requests, location state, uploads, camera
 * and QR scanning, and going back. Most calls that expect an answer carry a funKey.
 */
package jsbridge2

import org.json.JSONArray
import org.json.JSONObject

/**
 * 旧版 jsDevice 接口的回调（XWebView 实现）
 */
interface JsDeviceListener {
    fun log2Console(needDelete: Boolean, time: String, tag: String, content: String)

    fun setConsoleVisible(funKey: String, visible: Boolean)

    fun shareWeChat(funKey: String, isImage: Boolean, title: String, summary: String, targetUrl: String, imgPath: String)

    /**
     * Each record carries its start time, end time and cost, headers as JSON objects, request and
     * response bodies as strings, the status code and a success flag.
     */
    fun intercept(requestUrl: String, requestMethod: String, startTime: Long, endTime: Long, costTime: Long, requestHeaders: JSONObject, responseHeaders: JSONObject, strRequest: String, strResponse: String, statusCode: Int, success: Boolean)

    fun onLocationState(funKey: String, statusCode: Int)

    fun upload(funKey: String, localPath: String, serverPath: String)

    fun uploadByUrl(funKey: String, localPath: String, header: String, writeUrl: String, readUrl: String)

    fun takePicture(funKey: String, paramsJsonStr: String)

    fun scanQr(funKey: String, paramsJsonStr: String)

    fun goBack()

    /**
     * These three response methods differ only in the result's type, which is String, JSONArray or
     * Long. Each pairs that result with an error string under the same funKey.
     */
    fun stringResponse(funKey: String, response: String, error: String)

    fun jsonArrayResponse(funKey: String, results: JSONArray, error: String)

    fun longResponse(funKey: String, num: Long, error: String)
}
