/*
 * Hosts web pages in a WebView tied to native code and to two bundled scripts, and carries calls
 * between page scripts and the host app. Construction loads the native library, applies settings,
 * installs its own page client, reads yConsole.min.js and ySdk.min.js from assets and gets an auth
 * string from the native auth call, then subclasses run initSdk. Each page start injects both
 * scripts again, and each page end shows or removes the web console. Page requests for local .js
 * files are redirected to sibling files ending in _xwebview when those exist. The protected base*
 * methods forward page requests to listeners set by the host app, and results return to the page
 * through callJsResponse.
 */
package com.rennolia.xwebview.base

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.rennolia.xwebview.algorithm.Gm4
import com.rennolia.xwebview.formatDateTime
import com.rennolia.xwebview.formatTimestamp
import com.rennolia.xwebview.getSharedPrefsString
import com.rennolia.xwebview.putSharedPrefsString
import com.rennolia.xwebview.writeH5Log

import app.download.HttpDownloader

import okhttp3.OkHttpClient

import java.io.File
import java.io.InputStream

import org.json.JSONArray
import org.json.JSONObject

/**
 * Subclasses supply initSdk. The constructor runs it as the last init step, so authSdkStr and the
 * asset scripts are ready by then, while subclass property initializers have not run yet.
 */
abstract class BaseXWebView(mContext: Context, attributeSet: AttributeSet) :
    WebView(mContext, attributeSet) {
    companion object {
        private const val TAG = "BaseXWebView"
    }

    /**
     * Controls whether native log lines are echoed into the page console. Only showNativeAppLog
     * sets it, and only to true.
     */
    private var canPrintNativeAppLog = false

    /**
     * Read at every page end by onPageEnd to decide whether the page console is created or
     * destroyed.
     */
    protected var isShowWebConsole = false
    private var mBackListener: (() -> Unit)? = null
    /**
     * baseLocationState passes it funKey, the numeric state, that state's text and the page's SDK
     * object name, in that order.
     */
    private var mLocateStateListener: ((String, Int, String, String) -> Unit)? = null
    private var mOnRequestPermissionsListener:
            ((String, ArrayList<String>, String) -> Unit)? = null
    private var mPutFile2CloudByUrlListener:
            ((String, String, String, String, String, String) -> Unit)? = null
    private var mPutFile2CloudListener: ((String, String, String, String) -> Unit)? =
        null
    /**
     * baseScanQr does not read the Boolean this listener returns.
     */
    private var mQrScanListener: ((String, String, String) -> Boolean)? = null
    private var mShareWeChatListener:
            ((String, Boolean, String, String, String, String, String) -> Unit)? =
        null
    /**
     * Starts true, so console messages, callback scripts and network records are logged before
     * setDebugMode is ever called. WebView content debugging itself changes only inside
     * setDebugMode.
     */
    protected var mIsDebugMode = true

    private var mTakePictureListener: ((String, String, String) -> Boolean)? = null
    /**
     * A single downloader with its own OkHttpClient serves every download made by this view.
     */
    private val mHttpDownloader = HttpDownloader(OkHttpClient())
    protected var mContext: Context = mContext

    /**
     * Directory passed to writeH5Log on every log write. Init sets it to the external storage
     * root, and setWorkPath can replace it.
     */
    protected var mWorkPath: String
    protected abstract fun initSdk()
    /**
     * All three lateinit strings are assigned in init, before any page can start. onPageStart
     * reads two of them and addXWebViewSdk reads the third.
     */
    private lateinit var jsConsoleStr: String
    private lateinit var jsSdkStr: String
    private lateinit var authSdkStr: String

    /**
     * Builds a console.log or console.error script, writes it to the H5 log, then runs it in the
     * page. Double quotes in content become single quotes so the text stays inside the quoted
     * literal. For example, time T, tag fromApp and content say "hi" give
     * javascript:console.log("T_fromApp:say 'hi'").
     */
    private fun console2Log(
        isError: Boolean = false,
        time: String = System.currentTimeMillis().formatDateTime(),
        tag: String = "fromApp",
        content: String
    ) {

        val log =
            "${time}_$tag:${content.replace("\"", "'")}"
        var script =
            "javascript:console.log(\"$log\")"
        if (isError) {
            script =
                "javascript:console.error(\"$log\")"
        }

        writeH5Log("xWebView_fromApp", script, mWorkPath)
        // post queues the evaluation on the view's thread, so callers on other threads can use
        // this method.
        post {
            evaluateJavascript(script) { }
        }

    }

    /**
     * Order matters here: settings and the default client are installed before the scripts are
     * read, and initSdk runs last.
     */
    init {
        try {


            // This library provides the external functions auth, verification and
            // addXWebViewNativeSdk declared below.
            System.loadLibrary("yhmXWebView")
        } catch (e: Exception) {
            Log.i("rennolia_BaseXWebView", "15:32__42: ${e.localizedMessage}")
        }

        this.mContext = mContext
        // By default the work path is the external storage root.
        val path = Environment.getExternalStorageDirectory().absolutePath

        mWorkPath = path


        initWebViewSettings()

        // Installs the default page client. The setWebViewClient override accepts it because the
        // caller is in this package.
        initStateChangeListener()

        //读取assets中的两个js文件
        val jsConsoleStream: InputStream = mContext.assets.open("yConsole.min.js")
        // use closes each stream after readBytes, and Kotlin's String(ByteArray) decodes the bytes
        // as UTF-8.
        jsConsoleStr = jsConsoleStream.use { String(it.readBytes()) }
        val jsSdkStream: InputStream = mContext.assets.open("ySdk.min.js")
        jsSdkStr = jsSdkStream.use { String(it.readBytes()) }
        // auth returns the string that verification receives at each page start and that
        // addXWebViewSdk gives to each SDK.
        authSdkStr = auth(mContext)
        initSdk()

    }

    /**
     * In the default client, page start and finish call onPageStart and onPageEnd, errors are only
     * logged, and local .js requests may be answered by onInterruptRequest. Old-style URL loads
     * are reloaded with a phonemodel header. addWebViewClient replaces this client.
     */
    private fun initStateChangeListener() {
        setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.d(TAG, "onPageFinished: $url")
                onPageEnd()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.d(TAG, "onPageStarted: $url")

                onPageStart()
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                Log.d(
                    TAG,
                    "onReceivedError failingUrl: $failingUrl, errorCode: $errorCode, desc: $description "
                )
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                Log.d(TAG, "onReceivedError: ${request?.url}, error: $error")
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, error)
                Log.d(TAG, "onReceivedHttpError: ${request?.url}, error: $error")
            }

            override fun shouldInterceptRequest(
                view: WebView?, request: WebResourceRequest?
            ): WebResourceResponse? {
                if (request != null) {
                    val uri = request.url.toString()
                    Log.d(TAG, "shouldInterceptRequest1: $uri")
                    Log.d(TAG, "shouldInterceptRequest header1: ${request.requestHeaders}")

                    val header = request.requestHeaders
                    // Puts the device brand under key test in the map returned by requestHeaders.
                    // The next log line shows the map with that entry.
                    header["test"] = Build.BRAND

                    Log.d(TAG, "shouldInterceptRequest header1 after: ${request.requestHeaders}")

                    if (uri.startsWith("file:///") && uri.endsWith(".js")) {
                        val path = uri.replace(".js", "_xwebview")
                            .replace("file:///", "")
                        // When no such file exists, the request falls through to default handling
                        // and the original .js loads.
                        if (File(path).exists()) {
                            return onInterruptRequest(path)
                        }
                    }
                }
                return super.shouldInterceptRequest(view, request)
            }

            // Same mapping, for the older callback that takes a string URL.
            override fun shouldInterceptRequest(
                view: WebView?, url: String?
            ): WebResourceResponse? {
                if (url != null) {
                    Log.d(TAG, "shouldInterceptRequest2: $url")
                    if (url.startsWith("file:///") && url.endsWith(".js")) {
                        val path = url.replace(".js", "_xwebview")
                            .replace("file:///", "")
                        if (File(path).exists()) {
                            return onInterruptRequest(path)
                        }
                    }
                }
                return super.shouldInterceptRequest(view, url)
            }

            // WebViewClient's base implementation of this overload passes the request URL on to
            // the string overload below, so that overload makes the decision.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                Log.d(TAG, "shouldOverrideUrlLoading new: ${request?.url}")
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                Log.d(TAG, "shouldOverrideUrlLoading old: $url")

                // Reloads the same URL with a phonemodel header of brand#model; brand B and model
                // M give B#M.
                val additionalHttpHeaders = HashMap<String, String>()
                additionalHttpHeaders["phonemodel"] = "${Build.BRAND}#${Build.MODEL}"

                view!!.loadUrl(url!!, additionalHttpHeaders)

                // Returning true stops the WebView from loading the URL by itself, so only the
                // reload with the header takes place.
                return true
            }
        })
        setWebChromeClient(object : WebChromeClient() {
            // Console messages are written to the H5 log only in debug mode. consoleMessage is
            // dereferenced with !!, so it must not be null.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                if (mIsDebugMode) {
                    writeH5Log(
                        "xWebView_console",
                        "line:${consoleMessage!!.lineNumber()}:content:${consoleMessage.message()}",
                        mWorkPath
                    )
                }
                return super.onConsoleMessage(consoleMessage)
            }
        })
    }

    /**
     * Turns on JavaScript, DOM storage and file-URL access for local pages. Disables the cache so
     * every load goes to its source, and lets scripts open windows.
     */
    private fun initWebViewSettings() {
        settings.javaScriptEnabled = true //支持js
        settings.databaseEnabled = true //数据库

        settings.apply {
            useWideViewPort = true //将图片调整到适合WebView的大小
            setSupportZoom(true)
            domStorageEnabled = true
            blockNetworkImage = false
            cacheMode = WebSettings.LOAD_NO_CACHE //关闭webview的缓存模式
            allowUniversalAccessFromFileURLs = true
            allowFileAccess = true
            allowFileAccessFromFileURLs = true
            // The marker is appended to the current value, so the default agent text stays in
            // front of it.
            userAgentString = "$userAgentString gtdcy_app_android"
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            javaScriptCanOpenWindowsAutomatically = true
        }

    }

    /**
     * Makes sure the target directory exists, then downloads fileUrl into it as fileName, with
     * false as the last argument. On each emitted value the page's device callback gets {"state":
     * value}. On failure it gets the error message as the error text.
     */
    private fun jsDownloadFileFromH5(
        jNum: String,
        fileUrl: String,
        dFilePath: String,
        fileName: String
    ) {
        val dowFile = File(dFilePath)
        if (!dowFile.exists()) {
            dowFile.mkdirs()
        }
        val task = mHttpDownloader.download(
            fileUrl,
            dowFile.absolutePath,
            fileName,
            false
        )
        task.subscribe({
            val json1 = JSONObject()
            json1.put("state", it)
            callJsResponseOld(jNum, json1.toString(), "")
        }, {
            callJsResponseOld(jNum, "", it.localizedMessage)
        })
    }

    /**
     * Serves a redirected local script. The path goes through Gm4.decoderStrBySm4, and the result
     * goes to LocalFileResponses.fromPath, whose response is used in place of the normal load.
     */
    private fun onInterruptRequest(path: String): WebResourceResponse? {
        Log.d(TAG, "onInterruptRequest: $path")
        val path1 =Gm4.decoderStrBySm4( path)
        return LocalFileResponses.fromPath(path1)
    }

    /**
     * Runs on every page finish from either client, so the console follows isShowWebConsole after
     * each navigation.
     */
    private fun onPageEnd() {


        baseShowWebConsole(isShowWebConsole)

    }

    /**
     * Both functions are native. auth runs once in init, and verification runs at every page
     * start.
     */
    external fun auth(context: Context) :String
    external fun verification(context: Context, authSdk: String) : Boolean
    private fun onPageStart() {
        try {
            // The verification result is only logged. The scripts below are injected whatever it
            // returns, and an exception from the call is caught and logged.
            Log.i(TAG, "onPageStart_121: ${verification(mContext, authSdkStr)}")

        } catch (e: Exception) {
            Log.i("rennolia_BaseXWebView", "16:53_onPageStart_121: ${e.localizedMessage}")

        }
        // yConsole is evaluated before ySdk. Both run again at every page start, since each
        // navigation gives the page a fresh script context.
        evaluateJavascript(jsConsoleStr) {}
        evaluateJavascript(jsSdkStr) {}
    }

    /**
     * Lets the host use its own client while keeping this view's hooks. The listener sends start,
     * finish and file interception back here, then the client replaces the default one. Because
     * setWebViewClient is called from here, it passes the package check in the override.
     */
    fun addWebViewClient(client: XWebViewClient) {
        client.setPageStateListener(object : PageStateListener {
            override fun onPageEnd2() {
                onPageEnd()
            }

            override fun onPageStart2() {
                onPageStart()
            }

            override fun interceptRequest(filePath: String): WebResourceResponse? {
                return onInterruptRequest(filePath)
            }

        })
        setWebViewClient(client)
    }

    /**
     * Base class for host clients. A subclass that overrides onPageStarted, onPageFinished or
     * shouldInterceptRequest must call super to keep script injection, console toggling and the
     * _xwebview redirect.
     */
    open class XWebViewClient : WebViewClient() {
        var mPageStateListener: PageStateListener? = null
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (mPageStateListener != null) {
                mPageStateListener!!.onPageEnd2()
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if (mPageStateListener != null) {

                mPageStateListener!!.onPageStart2()
            }
        }

        fun setPageStateListener(pageStateListener: PageStateListener) {
            this.mPageStateListener = pageStateListener
        }

        override fun shouldInterceptRequest(
            view: WebView?, request: WebResourceRequest?
        ): WebResourceResponse? {
            val uri = request?.url.toString()
            Log.d(TAG, "shouldInterceptRequest222: $uri")
            if (uri.startsWith("file:///") && uri.endsWith(".js")) {
                val path = uri.replace(".js", "_xwebview")
                    .replace("file:///", "")
                if (File(path).exists()) {

                    // With no listener set this returns null, and the WebView then loads the
                    // request normally.
                    return mPageStateListener?.interceptRequest(path)
                }
            }
            return super.shouldInterceptRequest(view, request)
        }

        override fun shouldInterceptRequest(
            view: WebView?, url: String?
        ): WebResourceResponse? {
            if (url != null) {

                Log.d(TAG, "shouldInterceptRequest111: $url")
                if (url.startsWith("file:///") && url.endsWith(".js")) {
                    val path = url.replace(".js", "_xwebview")
                        .replace("file:///", "")
                    if (File(path).exists()) {

                        return mPageStateListener?.interceptRequest(path)
                    }
                }
            }
            return super.shouldInterceptRequest(view, url)
        }
    }

    external fun addXWebViewNativeSdk(context: Context, jsBaseSdk: JsBaseSdk) : Boolean
    fun addXWebViewSdk(jsBaseSdk: JsBaseSdk) {
        // The auth string is set on the SDK before native registration, and the application
        // context is passed instead of the view's own context.
        jsBaseSdk.setAuthSdkStr(authSdkStr)
        addXWebViewNativeSdk(mContext.applicationContext, jsBaseSdk)
    }

    protected fun baseJsonArrayResponse(
        funKey: String,
        results: JSONArray,
        error: String,
        jsSdkInstanceName: String = "device"
    ) {
        // A non-empty error suppresses the results, so the page gets '' for success along with the
        // escaped error.
        val response = if (!TextUtils.isEmpty(error)) "" else results.toString()
        callJsResponse(jsSdkInstanceName, funKey, response, error)
    }

    /**
     * 定位状态回调，state: 0打开 1关闭 2请求 3添加监听 4移除监听，其它值忽略
     */
    protected fun baseLocationState(
        funKey: String,
        state: Int,
        jsClassInstanceName: String = "device"
    ) {
        // Values outside the list return before the listener is called; for example, state 5 sends
        // nothing to the app.
        val stateDesc = when (state) {
            0 -> "打开定位"
            1 -> "关闭定位"
            2 -> "请求定位"
            3 -> "添加定位监听"
            4 -> "移除定位监听"
            else -> return
        }
        mLocateStateListener?.invoke(funKey, state, stateDesc, jsClassInstanceName)
    }

    protected fun baseLog2Console(
        isError: Boolean,
        time: String,
        tag: String,
        content: String
    ) {
        // Both debug mode and a prior showNativeAppLog call are needed.
        if (mIsDebugMode && canPrintNativeAppLog) {
            console2Log(isError, time, tag, content)
        }
    }

    protected fun baseLongResponse(
        funKey: String,
        response: Long,
        error: String,
        jsSdkInstanceName: String = "device"
    ) {
        // Values of -1 and above count as success; 3 sends {"state":3} with an empty error. Values
        // of -2 and below send no data and pass the error through.
        if (response >= -1) {
            val json = JSONObject()
            json.put("state", response)
            callJsResponse(jsSdkInstanceName, funKey, json.toString(), "")
        } else {
            callJsResponse(jsSdkInstanceName, funKey, "", error)
        }
    }

    /**
     * 程序中请求监听
     * @param requestUrl String
     * @param requestMethod String
     * @param startTime Long
     * @param endTime Long
     * @param costTime Long
     * @param requestHeaders JSONObject
     * @param responseHeaders JSONObject
     * @param strRequest String
     * @param strResponse String
     * @param statusCode Int
     * @param isSuccess Boolean
     */
    protected fun baseOnHttpIntercept(
        requestUrl: String,
        requestMethod: String,
        startTime: Long,
        endTime: Long,
        costTime: Long,
        requestHeaders: JSONObject,
        responseHeaders: JSONObject,
        strRequest: String,
        strResponse: String,
        statusCode: Int,
        isSuccess: Boolean
    ) {
        // Builds a request record of the shape that yConsole.appnet.add receives, only in debug
        // mode. The script does nothing when the page has no yConsole.
        if (mIsDebugMode) {
            val json = JSONObject()
            json.put("id", "${System.currentTimeMillis()}_app")
            json.put("url", requestUrl)
            json.put("name", requestUrl)
            json.put("method", requestMethod)
            json.put("status", statusCode)
            json.put("statusText", "成功")
            json.put("header", responseHeaders)
            json.put("requestType", "app")
            json.put("requestHeader", requestHeaders)
            json.put("response", strResponse)
            json.put("responseSize", 0)
            json.put("responseSizeText", "0")
            json.put("startTime", startTime)
            json.put("startTimeText", startTime.formatTimestamp(true))
            json.put("endTime", endTime)
            json.put("endTimeText", endTime.formatTimestamp(true))
            json.put("costTime", costTime)
            json.put("costTimeText", "$costTime")
            // A GET request puts strRequest in getData; any other method puts it in postData. The
            // other key is set to null.
            if (requestMethod == "GET") {
                json.put("getData", strRequest)
                json.put("postData", null)
            } else {
                json.put("getData", null)
                json.put("postData", strRequest)
            }

            post {
                // $json inlines the record as a JavaScript object literal through
                // JSONObject.toString.
                evaluateJavascript("if(window.yConsole){yConsole.appnet.add($json)}") {}
            }
        }
    }

    protected fun baseOnRequestPermission(
        funKey: String,
        requestPermissions: ArrayList<String>,
        jsClassInstanceName: String
    ) {
        // Each base* forwarder below calls its listener only when one is set. Without a listener,
        // the page request gets no callback from here.
        if (mOnRequestPermissionsListener != null) {
            mOnRequestPermissionsListener!!.invoke(funKey, requestPermissions, jsClassInstanceName)
        }
    }

    protected fun basePutFile2Cloud(
        funKey: String,
        localPath: String,
        serverPath: String,
        jsClassInstanceName: String = "device"
    ) {
        if (mPutFile2CloudListener == null) {
            return
        }
        mPutFile2CloudListener!!.invoke(funKey, localPath, serverPath, jsClassInstanceName)
    }

    protected fun basePutFile2CloudByUrl(
        funKey: String,
        localPath: String,
        header: String,
        writeUrl: String,
        readUrl: String,
        jsClassInstanceName: String = "device"
    ) {
        if (mPutFile2CloudByUrlListener == null) {
            return
        }
        mPutFile2CloudByUrlListener!!.invoke(
            funKey,
            localPath,
            header,
            writeUrl,
            readUrl,
            jsClassInstanceName
        )
    }

    protected fun baseScanQr(funKey: String, paramsJsonStr: String, jsClassInstanceName: String = "device") {
        if (mQrScanListener == null) {
            return
        }
        mQrScanListener!!.invoke(funKey, paramsJsonStr, jsClassInstanceName)
    }


    protected fun baseShareWeChat(
        funKey: String,
        flag: Boolean,
        title: String,
        summary: String,
        targetUrl: String,
        imgPath: String,
        jsClassInstanceName: String = "device"
    ) {
        if (mShareWeChatListener == null) {
            return
        }
        mShareWeChatListener!!.invoke(funKey, flag, title, summary, targetUrl, imgPath, jsClassInstanceName)
    }

    protected fun baseShowWebConsole(isShowWebConsole: Boolean) {
        // true creates the console once, only when absent. false destroys any existing console and
        // clears window.yConsole, so a later true can create it again.
        if (isShowWebConsole) {
            post {
                evaluateJavascript("if(!window.yConsole){window.yConsole = new YConsole({showSwitchButton:true,theme: 'light' });}") {}
            }
        } else {
            post {
                evaluateJavascript("if(window.yConsole){yConsole.destroy();window.yConsole=undefined}") {}
            }
        }
    }

    protected fun baseStringResponse(
        funKey: String,
        response: String,
        error: String,
        jsSdkInstanceName: String = "device"
    ) {
        callJsResponse(jsSdkInstanceName, funKey, response, error)
    }

    protected fun baseTakePicture(
        funKey: String,
        paramsJsonStr: String,
        jsClassInstanceName: String = "device"
    ) {
        if (mTakePictureListener == null) {
            return
        }
        mTakePictureListener!!.invoke(funKey, paramsJsonStr, jsClassInstanceName)
    }


    protected fun baseGoBack() {

        mBackListener?.invoke()
    }

    /**
     * Calls callBackResult(funKey, success, error) on the named page object. The success text is
     * inserted as raw JavaScript, so it must be a valid literal such as a JSON object; empty
     * becomes ''. For example, funKey k1, success {"state":1} and no error give
     * javascript:device.callBackResult("k1",{"state":1},"").
     */
    protected fun callJsResponse(
        jsSdkInstanceName: String = "device",
        funKey: String,
        successJSONStr: String,
        errorJSONStr: String
    ) {
        var errorStr = errorJSONStr
        if (!TextUtils.isEmpty(errorStr)) {
            // Escapes the error for a double-quoted literal. Backslashes are doubled first, so the
            // escapes added afterwards are not doubled again. Double quotes become single quotes,
            // and line breaks become \n and \r.
            errorStr = errorJSONStr.replace("\\", "\\\\").replace("\"", "'")
                .replace("\n", "\\n").replace("\r", "\\r")
        }
        val finalErrorStr = errorStr
        var scriptStr: String
        // postDelayed with 1 ms runs the script on the view's thread, so download or listener
        // threads can call this method.
        postDelayed({
            scriptStr = "javascript:${jsSdkInstanceName}.callBackResult(\"$funKey\"," + (if (TextUtils.isEmpty(successJSONStr)) "''" else successJSONStr) + ",\"$finalErrorStr\")"
            if (mIsDebugMode) {
                writeH5Log("xWebView_callJsResponse", scriptStr, mWorkPath)
            }
            evaluateJavascript(scriptStr) {}
        }, 1)
    }

    protected fun callJsResponseOld(
        funKey: String,
        successJSONStr: String,
        errorJSONStr: String
    ) {
        // Always targets the device SDK object.
        callJsResponse("device", funKey, successJSONStr, errorJSONStr)
    }

    /**
     * 回调Js返回
     * @param funKey 方法id
     * @param successJson Json字符串
     * @param errJson 错误信息
     */
    fun onJsResult(
        funKey: String,
        successJson: String,
        errJson: String,
        jsClassInstanceName: String
    ) {
        // Public entry for the host app to return the result of a forwarded request. It should
        // pass back the funKey and instance name the listener received.
        callJsResponse(jsClassInstanceName, funKey, successJson, errJson)
    }

    /**
     * 获取h5App中保存的值
     * @param key 键
     * @param defValue 默认值
     * @return 返回对应的key的值
     */
    fun getJsValueByKey(key: String, defValue: String): String {
        // Values live in the app's shared preferences store named h5App, which this method shares
        // with putJsKeyValue.
        return mContext.getSharedPrefsString("h5App", key, defValue)
    }

    /**
     * 在h5App中保存值
     * @param key 键
     * @param value 值
     */
    fun putJsKeyValue(key: String, value: String) {
        mContext.putSharedPrefsString("h5App", key, value)
    }

    fun setBackListener(mBackListener: () -> Unit) {
        this.mBackListener = mBackListener
    }

    /**
     * 设置Debug模式，不传默认为true
     * @param mIsDebugMode Boolean
     */
    fun setDebugMode(mIsDebugMode: Boolean = true) {
        this.mIsDebugMode = mIsDebugMode
        // setWebContentsDebuggingEnabled is static, so it affects every WebView in the process,
        // not only this one.
        WebView.setWebContentsDebuggingEnabled(mIsDebugMode)
    }

    fun setLocationStateListener(mLocateStateListener: (String, Int, String, String) -> Unit) {
        this.mLocateStateListener = mLocateStateListener
    }

    fun setOnRequestPermissionsListener(onRequestPermissionsListener: (String, ArrayList<String>, String) -> Unit) {
        mOnRequestPermissionsListener = onRequestPermissionsListener
    }

    fun setPutFile2CloudByUrlListener(mPutFile2CloudByUrlListener: (String, String, String, String, String, String) -> Unit) {
        this.mPutFile2CloudByUrlListener = mPutFile2CloudByUrlListener
    }

    fun setPutFile2CloudListener(mPutFile2CloudListener: (String, String, String, String) -> Unit) {
        this.mPutFile2CloudListener = mPutFile2CloudListener
    }

    fun setQrScanListener(mQrScanListener: (String, String, String) -> Boolean) {
        this.mQrScanListener = mQrScanListener
    }

    fun setShareWeChatListener(mShareWeChatListener: (String, Boolean, String, String, String, String, String) -> Unit) {
        this.mShareWeChatListener = mShareWeChatListener
    }

    fun setTakePictureListener(mTakePictureListener: (String, String, String) -> Boolean) {
        this.mTakePictureListener = mTakePictureListener
    }

    override fun setWebViewClient(client: WebViewClient) {
        super.setWebViewClient(client)
        val currentTimeMillis = System.currentTimeMillis()
        // Stack frame 1 is the caller of this method. Only callers in the com.rennolia.xwebview
        // package pass; others get an exception and are pointed to addWebViewClient. super runs
        // before the check, so the client is already set when the exception is thrown.
        val stackTraceElement = Exception().stackTrace[1]
        val className: String = stackTraceElement.className
        val startWith = ("com.rennolia.xwebview")
        if (!className.startsWith(startWith)) {
            throw Exception("setWebViewClient method only call in xWebview ,please use add " +
                    "addWebViewClient")
        }
    }

    open fun setWorkPath(workPath: String) {
        // Only later log writes go to the new path.
        mWorkPath = workPath
    }

    fun showNativeAppLog() {
        canPrintNativeAppLog = true

    }


    /**
     * XWebViewClient uses this contract to reach the view. addWebViewClient supplies an
     * implementation that forwards each call to this view's page hooks and file interception.
     */
    interface PageStateListener {
        fun onPageEnd2()

        fun onPageStart2()
        fun interceptRequest(filePath: String): WebResourceResponse?
    }
}
