/*
 * OkHttp interceptor that times each call, buffers the whole response body and reports request and
 * response details in three ways. It sends them line by line through logListener, appends them
 * through writeH5Log under rootPath, and passes them as one structured callback to
 * onInterceptListener. logRequest turns the request into text, and for POST it chooses
 * readFormBody or readRequestBody. Reading the body consumes it, so intercept returns a copy of
 * the response with a body rebuilt from the buffered bytes. The listeners and rootPath are read on
 * every call, so setting them affects only later calls.
 */
package app.download

import android.os.Environment
import android.util.Log
import com.rennolia.xwebview.writeH5Log
import java.io.File
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import okio.Buffer

class LogInterceptor2 : Interceptor {
    private var logTag = "H5HttpRequest"
    private var logEnabled = true
    /**
     * Directory passed to writeH5Log. It is the external storage root until setRootPath replaces
     * it.
     */
    private var rootPath = File(Environment.getExternalStorageDirectory(), "")

    private var logListener: ((String, String) -> Unit)? = null
    fun setOnHttpInterceptorLogListener(onHttpInterceptorLogListener: (String, String) -> Unit) {
        this.logListener = onHttpInterceptorLogListener
    }

    fun setRootPath(rootPath: String) {
        this.rootPath = File(rootPath)
    }

    /**
     * Receives, in order: URL, method, begin and end time in ms, duration, request and response
     * header JSON, the flattened request and response text, the status code and the success flag.
     */
    private var onInterceptListener: ((String, String, Long, Long, Long, JSONObject, JSONObject, String, String, Int, Boolean) -> Unit)? =
        null

    fun setOnInterceptListener(onInterceptListener: (String, String, Long, Long, Long, JSONObject, JSONObject, String, String, Int, Boolean) -> Unit) {
        this.onInterceptListener = onInterceptListener
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Only chain.proceed is timed. The body is read after endTime is taken, so reading it is
        // not counted in duration.
        val beginTime = System.currentTimeMillis()
        val response = chain.proceed(chain.request())
        val endTime = System.currentTimeMillis()
        val duration = endTime - beginTime
        // Requires a response body. Its media type is kept so that the rebuilt body carries the
        // same content type.
        val mediaType = response.body()!!.contentType()
        // bytes() reads the whole body into memory and consumes it. That is why a new body is
        // built from bodyBytes before returning.
        val bodyBytes = response.body()!!.bytes()
        // Decodes the text with the charset from Content-Type, or with UTF-8 when that header
        // names none.
        val content = String(bodyBytes, mediaType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8)
        response.body()!!.contentLength()

        if (logEnabled) {
            val requestMsg = logRequest(request)
            // Newlines are removed and double quotes become single quotes, so the texts given to
            // onInterceptListener stay on one line. For example, {"a":1} becomes {'a':1}.
            val logRequest = requestMsg.replace("\n", "").replace("\"", "'")
            val logResponse = content.replace("\n", "").replace("\"", "'")
            val requestHeaderJson = JSONObject()
            // toMultimap groups repeated header names, so each JSON key maps to the list of all
            // its values.
            for (next in request.headers().toMultimap().entries) {
                requestHeaderJson.put(next.key, next.value)
            }
            val responseHeaderJson = JSONObject()
            for (next in response.headers().toMultimap().entries) {
                responseHeaderJson.put(next.key, next.value)
            }
            // Runs only when a listener is set. Each line is a separate call with the same tag.
            logListener?.run {
                invoke(logTag, "\n")
                invoke(logTag, "----------Start----------------")
                invoke(logTag, "url " + request.url())
                invoke(logTag, "requestHead: $requestHeaderJson")
                invoke(logTag, "| $request")
                invoke(logTag, "| $requestMsg")
                invoke(logTag, "respHead: $responseHeaderJson")
                invoke(
                    logTag,
                    "|RespCode:" + response.code() + "| Response:" + content
                )
                invoke(logTag, "----------End:" + duration + "毫秒----------")
                invoke(logTag, "\n")
            }

            // The same lines are written to the log under rootPath whether or not logListener is
            // set.
            writeH5Log(logTag,"\n",rootPath.absolutePath)
            writeH5Log(logTag,"----------Start----------------",rootPath.absolutePath)
            writeH5Log(logTag,"url " + request.url(),rootPath.absolutePath)
            writeH5Log(logTag,"requestHead: $requestHeaderJson",rootPath.absolutePath)
            writeH5Log(logTag,"| $request",rootPath.absolutePath)
            writeH5Log(logTag,"| $requestMsg",rootPath.absolutePath)

            writeH5Log(logTag,"respHead: $responseHeaderJson",rootPath.absolutePath)

            writeH5Log(
                logTag,
                "|RespCode:" + response.code() + "| Response:" + content,
                rootPath.absolutePath
            )
            writeH5Log(logTag,"----------End:" + duration + "毫秒----------",rootPath.absolutePath)

            onInterceptListener?.invoke(
                request.url().toString(),
                request.method(),
                beginTime,
                endTime,
                duration,
                requestHeaderJson,
                responseHeaderJson,
                logRequest,
                logResponse,
                response.code(),
                response.isSuccessful
            )
        }

        // Downstream gets a fresh body built from the buffered bytes, because the original body can
        // no longer be read.
        return response.newBuilder()
            .body(
                ResponseBody.create(mediaType, bodyBytes)
            )
            .build()
    }

    /**
     * Returns the request's payload as text. A GET with a query gives the encoded query, and a
     * POST gives its form fields or raw body. Any other case, including a GET without a query,
     * returns an empty string and writes nothing to the log file.
     */
    private fun logRequest(request: Request): String {
        var msg = ""
        var heads = ""
        val method = request.method()
        if ("GET" == method && request.url().encodedQuery() != null) {
            msg = request.url().encodedQuery()!!
            heads = "interceptLog:getRequest:"
        } else if ("POST" == method) {
            msg = if (request.body() is FormBody) {
                readFormBody(request)
            } else {
                readRequestBody(request)
            }
            heads = "interceptLog:postRequest:"
            Log.d(logTag, "interceptLog:postRequest:$msg ")
        } else {
            return ""
        }

        writeH5Log(logTag,"$heads$msg ",rootPath.absolutePath)
        return msg
    }

    /**
     * Joins entries as key:value, each followed by a comma, so {a=1} gives "a:1,". The order
     * follows HashMap iteration, not the request.
     */
    private fun formatHeaders(params: Map<String, String>): String {
        val sb = StringBuilder()
        for ((key, value) in params) {
            sb.append("$key:$value,")
        }
        return sb.toString()
    }

    private fun readRequestBody(request: Request): String {
        // Writes the body into an Okio buffer and decodes it as UTF-8, whatever charset the body
        // declares. The request must carry a body.
        val body = request.newBuilder().build().body()!!
        val buffer = Buffer()
        body.writeTo(buffer)
        return buffer.readUtf8()
    }

    private fun readFormBody(request: Request): String {
        val map: MutableMap<String, String> = HashMap()

        val formBody = request.body()
        if (formBody is FormBody) {
            for (i in 0..<formBody.size()) {
                // Names and values stay URL-encoded. A repeated field name keeps only its last
                // value, because the map overwrites earlier entries.
                map[formBody.encodedName(i)] = formBody.encodedValue(i)
            }
        }
        return formatHeaders(map)
    }
}
