/*
 * Lets JavaScript in a WebView make HTTP calls through OkHttp. Each bridge method tags its call
 * with a funKey and passes it to request, which runs executeRequest on RxJava's io scheduler.
 * executeRequest builds the request from fixed identification headers, the page headers stored by
 * httpSetHeads and the app-wide headers from setUnitedHttpHeads, then enqueues it on a client that
 * is built on first use. That client's interceptor logs traffic and passes per-call timing to any
 * listener set through setHttpInterceptListener. Replies go back through the inherited jsListener
 * under the same funKey, with an empty string in whichever of result or error does not apply.
 */
package jsbridge

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import app.download.LogInterceptor2
import app.download.SslUtils
import com.rennolia.xwebview.base.JsBaseSdk
import listener.JsResponseListener
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import org.json.JSONArray
import org.json.JSONObject
import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.Consumer
import java.io.IOException
import java.util.Arrays
import java.util.HashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.X509TrustManager

/**
 * Each bridge method does nothing when the inherited jsListener is null, because there is nowhere
 * to send the reply.
 */
class JsHttpSdk(private val mContext: Context,
    mJsListener: JsResponseListener
) : JsBaseSdk(mJsListener) {
    /**
     * Written by httpSetHeads and read by executeRequest on an io thread, so both sides lock on
     * this map.
     */
    private val heads = HashMap<String, String>()
    /**
     * setUnitedHttpHeads stores the caller's map itself, so later changes the caller makes to it
     * show up in later requests; it is read without a lock.
     */
    private var unitedHeads: HashMap<String, String> = HashMap()
    /**
     * Sent with header(), which replaces any User-Agent OkHttp would add by default.
     */
    private val userAgent = "gtdcy_app_android_h5"

    // The request log holds headers, form fields and responses, so it is kept in the app's own files.
    private var httpClient = LogInterceptor2().apply { setRootPath(mContext.filesDir.absolutePath) }

   /**
    * buildClient runs on the first access from executeRequest. Kotlin's default lazy is
    * synchronized, so concurrent first requests share one client. If buildClient throws, the value
    * stays unset and the next request tries again.
    */
   private val clientLazy = lazy { buildClient() }
    private val client: OkHttpClient by clientLazy

    /**
     * Receives the URL, the method, three local times in milliseconds, header JSON, request and
     * response text, the status code and a success flag; while null, these events are dropped.
     */
    private var interceptListener: ((url: String, method: String, reqHeaderLocalMills: Long, reqBodyLocalMills: Long, respMills: Long,
                                      reqHeaders: JSONObject?, respHeaders: JSONObject?, reqBodyData: String, respData: String, code: Int, success: Boolean) -> Unit)? = null

    private fun buildClient(): OkHttpClient {
        httpClient.setOnHttpInterceptorLogListener { logTag, logContent -> printLog(tag = logTag, message = logContent) }
        // The lambda reads interceptListener each time it fires, so a listener set after the
        // client exists still gets events.
        httpClient.setOnInterceptListener { requestUrl, requestMethod, reqHeaderLocalMills, reqBodyLocalMills, respMills, requestHeaders, responseHeaders, strRequest, strResponse, code, success ->
            interceptListener?.let { listener -> listener(requestUrl, requestMethod, reqHeaderLocalMills, reqBodyLocalMills, respMills, requestHeaders, responseHeaders, strRequest, strResponse, code, success)   }
        }
       val sslSocketFactory= SslUtils.getSocketFactory()
        val trustManagers=SslUtils.getTrustManagers()
        // OkHttp's sslSocketFactory overload needs exactly one X509TrustManager. Any other result
        // throws here, inside Observable.create, so RxJava routes it to onError and the page gets
        // the exception text instead of a response.
        val trustManager = if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
            throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(
                trustManagers))
        } else {
            trustManagers[0] as X509TrustManager
        }
         // The connect, read and write phases each get 60 seconds before the call fails into
         // onFailure.
         return OkHttpClient.Builder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .addInterceptor(httpClient)
            .sslSocketFactory(sslSocketFactory, trustManager)
            .hostnameVerifier(SslUtils.getHostnameVerifier())
            .build()
    }



    companion object {
    }

    /**
     * Supplies the appv header on every request; it returns an empty string when the package
     * lookup throws NameNotFoundException.
     */
    fun getAppVersionName(funKey: String): String {
        var versionName = ""
        try {
            val pm: PackageManager = mContext.applicationContext.packageManager
            val packageInfo: PackageInfo = pm.getPackageInfo(mContext.packageName, 0)
            versionName = packageInfo.versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("", e.message!!)
        }
        return versionName
    }

    //全局设置请求头
    @JavascriptInterface
    fun httpSetHeads(funKey: String, heads: String) {
        printLog(message = "call httpSetHeads,funKey:$funKey,heads:$heads")
        jsListener?.let { jsListener ->
                try {
                    // Input looks like [{"key":"token","value":"abc"}]. Clearing first means each
                    // call replaces every stored header, and a bad entry part-way through leaves
                    // only the pairs before it. Duplicate keys keep the last value, so two "token"
                    // entries report a count of 1.
                    synchronized(this.heads) {
                        this.heads.clear()
                        val jsonArray = JSONArray(heads)
                        for (i in  0 until jsonArray.length()) {
                           val  jsonObject = jsonArray.getJSONObject(i)
                            val headKey = jsonObject.getString("key")
                            val headValue = jsonObject.getString("value")
                            this.heads[headKey] = headValue
                        }
                    }
                    jsListener.jsOnLongResponse(funKey, this.heads.size.toLong(), "", getJsClassInstanceName())
                } catch (e: Exception) {
                    // A count of -1 tells the page the headers were not fully set; the exception
                    // message is the error text.
                    jsListener.jsOnLongResponse(funKey, -1, e.message!!, getJsClassInstanceName())
                }
        }

    }

    //设置统一请求头
    fun setUnitedHttpHeads(unitedHttpHeads: HashMap<String, String>) {
        this.unitedHeads = unitedHttpHeads
    }

    /**
     * hasBody decides which method names executeRequest accepts. Both callbacks run on an io
     * thread, not the main thread, so they must not touch views directly. The subscription is not
     * returned, so a call cannot be cancelled from here.
     */
    fun request(
        hasBody: Boolean, url: String,
        methodName: String,
        requestJson:String,
        bodyType: String,
        onSuccess:(String)->Unit,
        onError:(String)->Unit
    ){
        Observable.create<String> { emitter ->
           executeRequest(url, hasBody, bodyType, requestJson, methodName, emitter)
        }.observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .subscribe(
                Consumer<String>{
                    onSuccess(it)
                },
                Consumer<Throwable>{
                    // Throwables without a message fall back to toString, which at least names the
                    // exception class.
                    onError(it.message ?: it.toString())
                }
            )

    }



    /**
     * Emits at most one value. Any bad body type, form array or method name calls onError and
     * returns before anything is sent.
     */
    @SuppressLint("CheckResult")
    private  fun executeRequest(
        url: String,
        hasBody: Boolean,
        bodyType: String,
        requestJson: String,
        methodName: String,
        emitter:ObservableEmitter<String>
    ) {
        var builder:Request.Builder? ;
        // header() replaces earlier values, but the later addHeader calls append. A User-Agent set
        // through httpSetHeads is therefore sent alongside this one, giving two values.
        builder = Request.Builder()
            .url(url)
            .header("User-Agent", userAgent)
            .header("appv", getAppVersionName(""))
            .header(
                "phonemodel", Build.BRAND + "#"
                        + Build.MODEL
            )
        if (hasBody) {
            val body: RequestBody
            // Matching is case-sensitive, so "JSON" falls to the error branch.
            when (bodyType) {
                "text" -> body = RequestBody.create(
                    MediaType.parse("text/plain;charset=utf-8"),
                    requestJson
                )
                "json" -> body = RequestBody.create(
                    MediaType.parse("application/json;charset=utf-8"),
                    requestJson
                )
                "form" -> {
                    // For example, [{"key":"a","value":"1"},{"key":"b","value":"2"}] becomes the
                    // url-encoded body a=1&b=2. One malformed entry rejects the whole request
                    // rather than sending the pairs parsed so far.
                    val formBody: FormBody.Builder = FormBody.Builder()
                    try {
                        val jsonArray =
                            JSONArray(requestJson)
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject =
                                jsonArray.getJSONObject(i)
                            formBody.add(
                                jsonObject.getString("key"),
                                jsonObject.getString("value")
                            )
                        }
                    } catch (e: Exception) {
                        emitter.onError(
                            Throwable(
                                "this http " + methodName
                                        + " post method body form, example[{key:formkey,value:formvalue},{key:formkey2,value:formvalue2}]"
                            )
                        )
                        emitter.onComplete()
                        return
                    }
                    body = formBody.build()
                }
                else -> {
                    emitter.onError(Throwable("this method the body type only use json or form or text "))
                    emitter.onComplete()
                    return
                }
            }
            // With a body, only upper-case POST, PUT, PATCH and DELETE pass; "post" gets the
            // error. Despite the error text, no GET is sent.
            if (methodName == "POST") {
                builder = builder.post(body)
            } else if (methodName == "PUT") {
                builder = builder.put(body)
            } else if (methodName == "PATCH") {
                builder = builder.patch(body)
            } else if (methodName == "DELETE") {
                builder = builder.delete(body)
            } else {
                emitter.onError(
                    Throwable(
                        "this http method " + methodName
                                + " not support,use default http method get"
                    )
                )
                emitter.onComplete()
                return
            }
        } else {
            // Without a body, only GET and DELETE pass, so "POST" with hasBody false is rejected.
            if (methodName == "GET") {
                builder = builder.get()
            } else if (methodName == "DELETE") {
                builder = builder.delete()
            } else {
                emitter.onError(
                    Throwable(
                        "this http method " + methodName
                                + " not support,use default http method get"
                    )
                )
                emitter.onComplete()
                return
            }
        }
        Log.d("JsHttpSdk", "rxJava2Server: $url")
        // The lock is held only while the stored headers are copied into the builder, so
        // httpSetHeads cannot change the map mid-loop.
        synchronized(heads) {
            for ((key, value) in heads) {
                builder!!.addHeader(key, value)
                Log.d("JsHttpSdk", "rxJava2Server header key: $key")
            }
        }
        // Added after the page headers; a key present in both maps is sent twice.
        for ((key, value) in unitedHeads) {
            builder!!.addHeader(key, value)
            Log.d("JsHttpSdk", "rxJava2Server united header key: $key")
        }
        // enqueue returns at once, and the emitter is then finished from OkHttp's callback thread.
        client.newCall(builder!!.build())
            .enqueue(object : Callback {
                override fun onFailure(call: Call?, e: IOException) {
                    // An emitter ignores onComplete once onError has ended it, so the caller sees
                    // only the error.
                    emitter.onError(e)
                    emitter.onComplete()
                    call?.cancel()
                }
                override fun onResponse(call: Call?, response: Response?) {
                    if (response != null) {
                        // isSuccessful covers codes 200 to 299. string() reads the whole body and
                        // closes it, so a 204 with no body emits "".
                        if (response.isSuccessful()) {
                            val result: String = response.body()!!.string()
                            emitter.onNext(result)
                        } else {
                            if (TextUtils.isEmpty(response.message())) {
                                var errStr: String = response.body()!!.string()
                                if (TextUtils.isEmpty(errStr)) {
                                    errStr = "$url,errorcode:" + response.code()
                                }
                                emitter.onError(Throwable(errStr))
                            } else {
                                response.body()?.close()
                                emitter.onError(Throwable(response.message()))
                            }
                        }
                    }
                    // If response were null, the stream would complete with no value or error, and
                    // neither onSuccess nor onError would run.
                    emitter.onComplete()
                    call?.cancel()
                }
            })
    }

    //设置拦截
    fun setHttpInterceptListener(httpInterceptListener: ((url: String, method: String,
                                                          reqHeaderLocalMills: Long, reqBodyLocalMills: Long, respMills: Long,
                                                          reqHeaders: JSONObject?, respHeaders: JSONObject?, reqBodyData: String, respData: String, code: Int, success: Boolean) -> Unit)) {
        // Takes effect on the next exchange the interceptor reports, whether it is set before or
        // after the client is built.
        interceptListener = httpInterceptListener
    }

    //根目录
    fun setRootPath(rootPath: String) {
        // Passes the path to the interceptor instance the client was built with.
        httpClient.setRootPath(rootPath)
    }
    @JavascriptInterface
    fun send2ServerDelete(funKey: String, url: String) {
        // This two-argument form sends DELETE with no body; the four-argument form below attaches
        // one.
        printLog(message = "call send2ServerDelete,funKey:$funKey,url:$url")
        jsListener?.let { jsListener ->
            request(false, url,"DELETE","","",{ sJsonStr ->
                jsListener.jsOnStringResponse(funKey, sJsonStr, "", getJsClassInstanceName())
            },{ errStr ->
                jsListener.jsOnStringResponse(funKey, "", errStr, getJsClassInstanceName())
            })
        }

    }
    @JavascriptInterface
    fun send2ServerDelete(funKey: String, url: String, requestBody: String, bodyType: String) {
        // bodyType must be text, json or form, or the page gets an error before anything is sent.
        printLog(message = "call send2ServerDelete,funKey:$funKey,url:$url,requestBody:$requestBody,bodyType:$bodyType")
        jsListener?.let { jsListener ->
            request(true, url,"DELETE",requestBody,bodyType,{ sJsonStr ->
                jsListener.jsOnStringResponse(funKey, sJsonStr, "", getJsClassInstanceName())
            },{ errStr ->
                jsListener.jsOnStringResponse(funKey, "", errStr, getJsClassInstanceName())
            })
        }
    }
    @JavascriptInterface
    fun send2ServerGet(funKey: String, url: String) {
        // Always sent without a body, so GET never reaches the bodyType check.
        printLog(message = "call send2ServerGet,funKey:$funKey,url:$url")
        jsListener?.let { jsListener ->
            request(false, url,"GET","","",{ sJsonStr ->
                jsListener.jsOnStringResponse(funKey, sJsonStr, "", getJsClassInstanceName())
            },{ errStr ->
                jsListener.jsOnStringResponse(funKey, "", errStr, getJsClassInstanceName())
            })
        }
    }



    @JavascriptInterface
    fun send2ServerPatch(funKey: String, url: String, requestBody: String, bodyType: String) {
        // The bridge passes "PATCH" in upper case, so it passes the method check; only bodyType
        // and form parsing can reject it before sending.
        printLog(message = "call send2ServerPatch,funKey:$funKey,url:$url,requestBody:$requestBody,bodyType:$bodyType")
        jsListener?.let { jsListener ->
            request(true, url,"PATCH",requestBody,bodyType,{ sJsonStr ->
                jsListener.jsOnStringResponse(funKey, sJsonStr, "", getJsClassInstanceName())
            },{ errStr ->
                jsListener.jsOnStringResponse(funKey, "", errStr, getJsClassInstanceName())
            })
        }
    }
    @JavascriptInterface
    fun send2ServerPost(funKey: String, url: String, requestBody: String, bodyType: String) {
        // For bodyType json or text, requestBody is sent as given with no parsing; only form input
        // is parsed here.
        printLog(message = "call send2ServerPost,funKey:$funKey,url:$url,requestBody:$requestBody,bodyType:$bodyType")
        jsListener?.let { jsListener ->
            request(true, url,"POST",requestBody,bodyType,{ sJsonStr ->
                jsListener.jsOnStringResponse(funKey, sJsonStr, "", getJsClassInstanceName())
            },{ errStr ->
                jsListener.jsOnStringResponse(funKey, "", errStr, getJsClassInstanceName())
            })
        }
    }
    @JavascriptInterface
    fun send2ServerPut(funKey: String, url: String, requestBody: String, bodyType: String) {
        // Same path as POST except builder.put; the reply carries the raw response text or the
        // error message under funKey.
        printLog(message = "call send2ServerPut,funKey:$funKey,url:$url,requestBody:$requestBody,bodyType:$bodyType")
        jsListener?.let { jsListener ->
            request(true, url,"PUT",requestBody,bodyType,{ sJsonStr ->
                jsListener.jsOnStringResponse(funKey, sJsonStr, "", getJsClassInstanceName())
            },{ errStr ->
                jsListener.jsOnStringResponse(funKey, "", errStr, getJsClassInstanceName())
            })
        }
    }
}
