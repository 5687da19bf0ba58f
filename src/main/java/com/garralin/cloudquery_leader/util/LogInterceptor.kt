/*
 * OkHttp interceptor that times each call. When logOpen is true, it reads the whole response body
 * and logs the URL, request, parameters, body and elapsed milliseconds. Reading bytes() consumes
 * the body, so it returns a rebuilt response whose body is created from those bytes. Parameters
 * come from the GET query or from the POST body.
 */
package com.garralin.cloudquery_leader.util

import android.util.Log

import java.io.IOException

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import okio.Buffer

class LogInterceptor : Interceptor {
    var logOpen = true
    var TAG :String = "devlog_H5HttpRequest"

    // GET和POST拦截参数打印
    private fun interceptLog(request: Request) {
        val requestType = request.method()
        if (requestType == "GET") {
            // Example: "a=1&b" logs "a:1,b:,". A repeated key keeps its last value, and the
            // HashMap does not keep request order.
            if (request.url().encodedQuery()!=null) {
                val requestQ = request.url().encodedQuery()
                val ss =
                    requestQ!!.split("&".toRegex()).toTypedArray()
                val map = HashMap<String, String>()
                for (s in ss) {
                    // For "k=a=b" the split gives [k, a, b], so only "a" is stored.
                    val parm = s.split("=".toRegex()).toTypedArray()
                    map[parm[0]] = if (parm.size > 1) parm[1] else ""
                }
                val getStr = map2Stirng(map)
                Log.d(TAG, "interceptLog:getRequest:$getStr ")
            }
        } else if (requestType == "POST") {
            var resultStr = ""
            resultStr = if (request.body() is FormBody) {
                postFormBodyToString(request)
            } else {
                postBodyToString(request)
            }
            Log.d(TAG, "interceptLog:postRequest:$resultStr ")
        }
    }

    private fun map2Stirng(map: Map<String, String>): String {
        val stringBuilder = StringBuilder()
        for (s in map.keys) {
            // Each pair ends with a comma, including the last.
            val str = "$s:${map[s]},"
            stringBuilder.append(str)
        }
        return stringBuilder.toString()
    }

    private fun postBodyToString(request: Request): String {
        val copy = request.newBuilder().build()
        val buffer = Buffer()
        // writeTo serializes the body into the buffer. The !! throws for a POST without a body.
        copy.body()!!.writeTo(buffer)
        return buffer.readUtf8()
    }

    private fun postFormBodyToString(request: Request): String {
        val map: MutableMap<String, String> = HashMap()
        if (request.body() is FormBody) {
            val body = request.body() as FormBody
            for (i in 0 until body.size()) {
                map[body.name(i)] = body.value(i)
            }
        }
        return map2Stirng(map)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The elapsed time covers only chain.proceed, not reading the body.
        val timeStart = System.currentTimeMillis()
        val response = chain.proceed(chain.request())
        val timeEnd = System.currentTimeMillis()
        // With logging off, the response passes through untouched and its body is not read.
        if (!logOpen) {
            return response
        }
        // These non-null assertions throw when response.body() is null while logging is on.
        val mediaType = response.body()!!.contentType()
        /// 为了打印log而拦截服务器响应数据
        val bytes = response.body()!!.bytes()
        // Decodes with the charset from the content type, or UTF-8 if there is none.
        val string = String(bytes, mediaType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8)
        Log.e( TAG, "\n")
        Log.e( TAG, "----------Start----------------")
        Log.e(TAG, "url " + request.url())
        Log.e(TAG, "| $request")
        interceptLog(request)
        Log.e(TAG, "| Response:$string")
        Log.e(TAG, "----------End:" + (timeEnd - timeStart) + "毫秒----------")
        Log.e(TAG, "\n")
        // 重新返回响应
        return response.newBuilder()
            .body(ResponseBody.create(mediaType, bytes))
            .build()
    }
}
