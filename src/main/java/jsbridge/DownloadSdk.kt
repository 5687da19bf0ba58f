/*
 * Exposes file downloads to JavaScript in a web view: each bridge method fixes an HTTP method and
 * whether a body is sent, then hands off to startDownload. startDownload wraps performDownload in
 * an RxJava Observable on the IO scheduler and reports the emitted entity or the error text back
 * through the listener, keyed by funKey. performDownload skips the network if the target file
 * already exists; otherwise it builds an OkHttp request from fixed headers plus the shared headers
 * map and enqueues it with a DownloadCallback bound to the file. httpSetHeads replaces that shared
 * map, so headers set before a download call apply to it.
 */
package jsbridge

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.webkit.JavascriptInterface
import app.download.DownloadEntity
import app.download.toJson
import app.download.HttpDownloader
import app.download.SslUtils
import com.rennolia.xwebview.base.JsBaseSdk
import listener.JsResponseListener
import java.io.File
import java.util.concurrent.TimeUnit
import javax.net.ssl.X509TrustManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import io.reactivex.schedulers.Schedulers

/**
 * mContext is used only to look up the app version name; mJsListener goes to the base class and is
 * read back here as jsListener.
 */
class DownloadSdk( private var mContext: Context, mJsListener: JsResponseListener) : JsBaseSdk(mJsListener) {


    /**
     * Sent as the User-Agent header on every request that performDownload builds.
     */
    private var userAgent: String = "gtdcy_app_android_h5"
    /**
     * Uses 60-second connect, read and write timeouts and the socket factory, trust manager and
     * hostname verifier from SslUtils; OkHttp's sslSocketFactory overload needs one
     * X509TrustManager, hence the check below.
     */
    private fun buildHttpClient(): OkHttpClient {
        val sslClient = SslUtils.getSocketFactory()
        val x509TrustManager = SslUtils.getTrustManagers()
        // For example, an array of two managers, or one manager that is not an X509TrustManager,
        // throws IllegalStateException here before any request is built.
        if (x509TrustManager.size != 1 || x509TrustManager[0] !is X509TrustManager) {
            throw IllegalStateException("Unexpected default trust managers:" + x509TrustManager.contentToString())
        }
        return OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .sslSocketFactory(sslClient, x509TrustManager[0] as X509TrustManager)
            .hostnameVerifier(SslUtils.getHostnameVerifier())
            .build()
    }

    /**
     * Extra headers set from JavaScript; httpSetHeads and performDownload both lock on this map,
     * since a bridge call and an IO thread may use it at the same time.
     */
    private var headers: HashMap<String, String> = HashMap()

    /**
     * Created on first access only.
     */
    private val httpClient: OkHttpClient by lazy { buildHttpClient() }

    /**
     * Wraps the lazily created httpClient, so reading this also creates that client.
     */
    private val downloadService: HttpDownloader by lazy { HttpDownloader(httpClient) }

    /**
     * When body is true, requestJson is encoded according to bodyType; onSuccess receives each
     * emitted DownloadEntity serialized with toJson, and onError receives the throwable's message,
     * or its toString when the message is null.
     */
    private fun startDownload(
        body: Boolean,
        url: String,
        methodName: String,
        requestJson: String,
        bodyType: String,
        path: String,
        fileName: String,
        showProgress: Boolean,
        onSuccess: (sJsonStr: String) -> Unit,
        onError: (errStr: String) -> Unit): Unit {
        // The create block runs on subscription, and subscribeOn(Schedulers.io()) moves it,
        // including the file check and mkdirs, off the thread that called the bridge method.
        Observable.create<DownloadEntity> {
            performDownload(
                path,
                fileName,
                body,
                bodyType,
                requestJson,
                methodName,
                url,
                showProgress,
                it
            )
        }.observeOn(
            Schedulers.io(),
        ).subscribeOn(
            Schedulers.io(),
        )
            .subscribe(
                { t -> onSuccess(t.toJson()) },
                { e -> onError(e.message ?: e.toString()) },
            )
    }

    /**
     * Each early error path calls onError and then onComplete; RxJava ignores the onComplete that
     * follows a terminal onError, so the subscriber sees only the error.
     */
    private fun performDownload(
        path: String,
        fileName: String,
        body: Boolean,
        bodyType: String,
        requestJson: String,
        methodName: String,
        url: String,
        showProgress: Boolean,
        emitter: ObservableEmitter<DownloadEntity>,
    ) {
        val apkFile = File(path, fileName)
        // An existing file is reported as done without any request, so two calls with the same
        // path and fileName go to the network only once.
        if (apkFile.exists()) {
            emitter.onNext(DownloadEntity(true, 1.0, fileName))
            emitter.onComplete()
            return
        }
        val fileDir = File(path)
        // mkdirs also creates missing intermediate directories.
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        // appv is empty if the version lookup fails; phonemodel joins brand and model with '#', so
        // brand X and model Y give "X#Y".
        val builder = Request.Builder()
            .header("User-Agent", userAgent)
            .header("appv", getAppVersionName(""))
            .header("phonemodel", Build.BRAND + "#" + Build.MODEL)
        // let is inline, so each return inside this lambda exits performDownload itself and no
        // request is enqueued after an error.
        builder.let { b: Request.Builder ->
            if (body) {
                // The branch value becomes the body; only json, form and text are accepted.
                val requestBody: RequestBody = when (bodyType) {
                    "json" -> {
                        RequestBody.create(
                            MediaType.parse("application/json;charset=utf-8"),
                            requestJson,
                        )
                    }

                    "form" -> {
                        val formBody = FormBody.Builder()
                        try {
                            // Expects an array of objects with key and value, e.g.
                            // [{"key":"a","value":"1"}] adds form field a=1; invalid JSON, a
                            // non-object element or a missing key throws and is reported with the
                            // sample format.
                            val jsonArray = JSONArray(requestJson)
                            for (i in 0 until jsonArray.length()) {
                                val json = jsonArray.getJSONObject(i)
                                val k = json.getString("key")
                                val v = json.getString("value")
                                formBody.add(k, v)
                            }
                        } catch (e: java.lang.Exception) {
                            emitter.onError(
                                Throwable(
                                    "this http method $methodName " +
                                            " body form, example[{key:formkey,value:formvalue},{key:formkey2,value:formvalue2}]",
                                )
                            )
                            emitter.onComplete()
                            return
                        }
                        // Built only after every element was added; the catch above returns before
                        // reaching this.
                        formBody.build()
                    }

                    "text" -> {
                        // Sent as is, as plain UTF-8 text.
                        RequestBody.create(
                            MediaType.parse("text/plain;charset=utf-8"),
                            requestJson,
                        )
                    }

                    else -> {
                        emitter.onError(Throwable("this method the body type only use json or form or text "))
                        emitter.onComplete()
                        return
                    }
                }
                // With a body only DELETE, PUT, POST and PATCH are accepted; any other name, GET
                // included, ends with onError and no request.
                when (methodName) {
                    "DELETE" -> {
                        b.delete(requestBody)
                    }
                    "PUT" -> {
                        b.put(requestBody)
                    }
                    "POST" -> {
                        b.post(requestBody)
                    }
                    "PATCH" -> {
                        b.patch(requestBody)
                    }
                    else -> {
                        emitter.onError(
                            Throwable(
                                "this http method ${methodName}" +
                            
                                        " not support,use default http method get",
                            )
                        )
                        emitter.onComplete()
                        return
                    }
                }
            } else {
                // Without a body only GET or DELETE are accepted.
                when (methodName) {
                    "GET" -> {
                        b.get()
                    }
                    "DELETE" -> {
                        b.delete()
                    }
                    else -> {
                        emitter.onError(
                            Throwable(
                                "this http method ${methodName}" +
                                " not support,use default http method get",
                            ),
                        )
                        emitter.onComplete()
                        return
                    }
                }
            }
        }

        // Added after the fixed headers; addHeader appends, so a key such as User-Agent in this
        // map adds a second value rather than replacing the first.
        synchronized(headers) {
            for ((k, v) in headers) {
                builder.addHeader(k, v)
            }
        }
        Log.d("JsDownloadSdk", "rxJavaDownload: $url")
        // The URL is set last; Request.Builder throws on a malformed URL, and RxJava routes an
        // exception thrown inside the create block to onError.
        val request = builder.url(url).build()
        // enqueue returns at once and OkHttp runs the call on its own dispatcher thread;
        // DownloadCallback holds the emitter, so it is what finishes the stream for a real
        // download.
        buildHttpClient().newCall(request).enqueue(
            HttpDownloader.DownloadCallback(
                emitter = emitter,
                file = apkFile,
                reportProgress = showProgress,
                fileName = fileName,
                url = url,
            ),
        )
    }

    /**
     * A GET download with no body, the same request as send2ServerGetDownload; if jsListener is
     * null nothing runs and JavaScript gets no reply.
     */
    @JavascriptInterface
    fun downloadFile(
        funKey: String,
        url: String,
        path: String,
        fileName: String,
        showProgress: Boolean
    ) {
        printLog(message = "call downloadFile,funKey:$funKey,pamams:url:$url,path:$path,fileName:$fileName")
        jsListener?.let {
            printLog(message = "call downloadFile,funKey:$funKey,url:$url")
            // The result goes to jsOnStringResponse under funKey: success puts the JSON in the
            // second argument with an empty error, failure puts an empty result and the error
            // text.
            jsListener?.let { it2 ->
                startDownload(
                    false,
                    url,
                    "GET",
                    "",
                    "",
                    path,
                    fileName,
                    showProgress,
                    { sJsonStr -> it2.jsOnStringResponse(funKey, sJsonStr, "", getJsClassInstanceName()) },
                    { errStr -> it2.jsOnStringResponse(funKey, "", errStr, getJsClassInstanceName()) },
                )
            }

        }
    }

    /**
     * Reads versionName from the package manager and returns an empty string when
     * NameNotFoundException is caught.
     */
    fun getAppVersionName(funKey: String): String {
        var versionName = ""
        try {
            val packageInfo: PackageInfo = mContext.applicationContext
                .getPackageManager()
                .getPackageInfo(mContext.packageName, 0)
            versionName = packageInfo.versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("", e.message!!)
        }
        return versionName
    }

    /**
     * Replaces every extra header with the parsed array and replies with the count, or with -1 and
     * the message on failure; an empty array removes all extra headers.
     */
    @JavascriptInterface
    fun httpSetHeads(funKey: String, heads: String) {
        printLog(message = "call download httpSetHeads,funKey:$funKey,heads:$heads")
        jsListener?.let {
            try {

                synchronized(headers) {
                    // Cleared before parsing, so if element three fails to parse, the map keeps
                    // only the first two entries even though -1 is returned.
                    headers.clear()
                    val jsonArray = JSONArray(heads)
                    for (i in 0 until jsonArray.length()) {
                        val json = jsonArray.getJSONObject(i)
                        val headKey = json.getString("key")
                        val headValue = json.getString("value")
                        // A repeated key overwrites:
                        // [{"key":"a","value":"1"},{"key":"a","value":"2"}] leaves a=2 and a count
                        // of 1.
                        headers[headKey] = headValue
                    }
                }
                it.jsOnLongResponse(funKey, headers.size.toLong(), "", getJsClassInstanceName())
            } catch (e: Exception) {
                it.jsOnLongResponse(funKey, -1, e.message!!, getJsClassInstanceName())
            }
        }
    }

    /**
     * A DELETE that sends requestBody, encoded per bodyType as json, form or text.
     */
    @JavascriptInterface
    fun send2ServerDeleteDownload(
        funKey: String,
        url: String,
        requestBody: String,
        bodyType: String,
        path: String,
        fileName: String,
        showProgress: Boolean,
    ) {
        printLog(message = "call send2ServerDeleteDownload,funKey:$funKey,url:$url,requestBody:$requestBody,bodyType:$bodyType")
        jsListener?.let { it ->
            startDownload(
                true,
                url,
                "DELETE",
                requestBody,
                bodyType,
                path,
                fileName,
                showProgress,
                { sJsonStr -> it.jsOnStringResponse(funKey, sJsonStr, "", getJsClassInstanceName()) },
                { errStr -> it.jsOnStringResponse(funKey, "", errStr, getJsClassInstanceName()) },
            )

        }
    }

    /**
     * A DELETE with no body; an empty body and body type are passed, and startDownload ignores
     * them because body is false.
     */
    @JavascriptInterface
    fun send2ServerDeleteDownload(
        funKey: String,
        url: String,
        path: String,
        fileName: String,
        showProgress: Boolean,
    ) {
        printLog(message = "call send2ServerDeleteDownload,funKey:$funKey,url:$url")
        jsListener?.let { it ->
            startDownload(
                false,
                url,
                "DELETE",
                "",
                "",
                path,
                fileName,
                showProgress,
                { sJsonStr -> it.jsOnStringResponse(funKey, sJsonStr, "", getJsClassInstanceName()) },
                { errStr -> it.jsOnStringResponse(funKey, "", errStr, getJsClassInstanceName()) },
            )
        }
    }

    /**
     * A plain GET download with no body; the result is reported in the same way as downloadFile.
     */
    @JavascriptInterface
    fun send2ServerGetDownload(
        funKey: String,
        url: String,
        path: String,
        fileName: String,
        showProgress: Boolean,
    ) {
        printLog(message = "call send2ServerGetDownload,funKey:$funKey,url:$url")
        jsListener?.let {
            startDownload(
                false,
                url,
                "GET",
                "",
                "",
                path,
                fileName,
                showProgress,
                { sJsonStr -> it.jsOnStringResponse(funKey, sJsonStr, "", getJsClassInstanceName()) },
                { errStr -> it.jsOnStringResponse(funKey, "", errStr, getJsClassInstanceName()) },
            )
        }
    }

    /**
     * A PATCH that sends requestBody, encoded per bodyType.
     */
    @JavascriptInterface
    fun send2ServerPatchDownload(
        funKey: String,
        url: String,
        requestBody: String,
        bodyType: String,
        path: String,
        fileName: String,
        showProgress: Boolean,
    ) {
        printLog(message = "call send2ServerPatchDownload,funKey:$funKey,url:$url,requestBody:$requestBody,bodyType:$bodyType")
        jsListener?.let { it ->
            startDownload(
                true,
                url,
                "PATCH",
                requestBody,
                bodyType,
                path,
                fileName,
                showProgress,
                { sJsonStr -> it.jsOnStringResponse(funKey, sJsonStr, "", getJsClassInstanceName()) },
                { errStr -> it.jsOnStringResponse(funKey, "", errStr, getJsClassInstanceName()) },
            )
        }
    }

    /**
     * A POST that sends requestBody, encoded per bodyType; any other bodyType fails before a
     * request is made.
     */
    @JavascriptInterface
    fun send2ServerPostDownload(
        funKey: String,
        url: String,
        requestBody: String,
        bodyType: String,
        path: String,
        fileName: String,
        showProgress: Boolean,
    ) {
        printLog(message = "call send2ServerPostDownload,funKey:$funKey,url:$url,requestBody:$requestBody,bodyType:$bodyType")
        jsListener?.let {
            startDownload(
                true,
                url,
                "POST",
                requestBody,
                bodyType,
                path,
                fileName,
                showProgress,
                { sJsonStr -> it.jsOnStringResponse(funKey, sJsonStr, "", getJsClassInstanceName()) },
                { errStr -> it.jsOnStringResponse(funKey, "", errStr, getJsClassInstanceName()) },
            )

        }
    }

    /**
     * A PUT that sends requestBody, encoded per bodyType.
     */
    @JavascriptInterface
    fun send2ServerPutDownload(
        funKey: String,
        url: String,
        requestBody: String,
        bodyType: String,
        path: String,
        fileName: String,
        showProgress: Boolean,
    ) {
        printLog(message = "call send2ServerPutDownload,funKey:$funKey,url:$url,requestBody:$requestBody,bodyType:$bodyType")
        jsListener?.let {
            startDownload(
                true,
                url,
                "PUT",
                requestBody,
                bodyType,
                path,
                fileName,
                showProgress,
                { sJsonStr -> it.jsOnStringResponse(funKey, sJsonStr, "", getJsClassInstanceName()) },
                { errStr -> it.jsOnStringResponse(funKey, "", errStr, getJsClassInstanceName()) },
            )
        }
    }

    companion object
}
