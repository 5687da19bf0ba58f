/*
 * Provides a WebView that exposes native features to page JavaScript through two layers: bridge
 * objects registered with addXWebViewSdk, and one legacy JsBridge registered under the global name
 * "jsDevice". Bridge callbacks for camera, permissions, sharing, location, uploads, HTTP
 * interception and console visibility lead to the matching base* methods of BaseXWebView.
 * Responses from the new bridges come back through the JsResponseListener overrides, which pass
 * along the calling bridge's jsClassInstanceName. The public setters write to lateinit bridge
 * fields, so they throw UninitializedPropertyAccessException if they run before initSdk.
 */
package com.rennolia.xwebview

import android.content.Context
import android.util.AttributeSet
import com.rennolia.xwebview.base.BaseXWebView
import listener.JsResponseListener
import jsbridge.CloudUploadSdk
import jsbridge.CryptoJsSdk
import jsbridge.DebugConsoleJsSdk
import jsbridge.DownloadSdk
import jsbridge.FileSdk
import jsbridge.JsHttpSdk
import jsbridge.LocationSdk
import jsbridge.StorageSdk
import jsbridge.SystemJsBridge
import jsbridge.WeChatShareSdk
import jsbridge.WebDatabaseBridge
import jsbridge.WorkPathSdk
import jsbridge2.JsBridge
import jsbridge2.JsDeviceListener
import org.json.JSONArray
import org.json.JSONObject

/***
 *  XWebView内置System,WorkPath,File,Http,Download,Storage,Location,Crypto,DebugConsole,Database,WeChatShare,CloudUpload等js sdk
 * */
class XWebView(mContext:Context, attributeSet: AttributeSet) : BaseXWebView(mContext, attributeSet),
    JsResponseListener {

    companion object {
        /**
         * Exposed through apiVersion and handed to WorkPathSdk at construction.
         */
        private const val mXWebViewApiVersion: Int = 13
    }

    private lateinit var mJsDevice: JsBridge
    /**
     * Replaced, not merged, by httpSetUnitedHeads.
     */
    private var mUnitedHttpHeads = HashMap<String,String>()

    val apiVersion: Int get() = mXWebViewApiVersion
    /**
     * Reads mWorkPath from the base class; after construction, only setWorkPath also updates the
     * WorkPathSdk copy.
     */
    val workPath:String get() = mWorkPath

    /**
     * Registers the new bridges first and then the legacy jsDevice bridge; this call sets all
     * lateinit bridge fields.
     */
    override fun initSdk() {
        initNewJsSdk()
        initOldJsDeviceSdk()
    }

    private lateinit var mJsSdk: WorkPathSdk
    private lateinit var mJsHttpSdk:JsHttpSdk
    private fun initNewJsSdk() {
        // WorkPathSdk receives the work path held at this moment; later changes reach it only
        // through setWorkPath.
        mJsSdk = WorkPathSdk(mWorkPath, apiVersion,this)
        // post queues reload onto the view's UI thread, where WebView calls must run, whatever
        // thread fires the listener.
        mJsSdk.setReloadPageListener {
            this@XWebView.post { reload() }
        }
        addXWebViewSdk(mJsSdk)
        val mJsSystemBridge = SystemJsBridge(context,this)
        mJsSystemBridge.setCameraCallback { funKey, scanQr, paramsJsonStr, jsClassInstanceName ->
            if(scanQr){
                baseTakePicture(funKey,paramsJsonStr,jsClassInstanceName)
            }else{
                baseScanQr(funKey,paramsJsonStr,jsClassInstanceName)
            }
        }
        // Forwards the requested permissions together with this bridge's instance name, so the
        // result can be routed back to the JS object that asked.
        mJsSystemBridge.setPermissionCallback { funKey, permissions,jsClassInstanceName ->
            baseOnRequestPermission(funKey,permissions,jsClassInstanceName)
        }
        addXWebViewSdk(mJsSystemBridge)
        addXWebViewSdk(CryptoJsSdk(this))
        val mJsDebugConsoleSdk = DebugConsoleJsSdk(this)
        // The funKey argument is ignored; only the visibility flag is used.
        mJsDebugConsoleSdk.setShowWebDebugConsoleListener { _, visible ->
            baseShowWebConsole(visible)
        }
        addXWebViewSdk(mJsDebugConsoleSdk)
        addXWebViewSdk(WebDatabaseBridge(this))
        addXWebViewSdk(FileSdk(this))
        mJsHttpSdk = JsHttpSdk(context,this)
        // Both header objects must be non-null here; the !! operators throw NullPointerException
        // otherwise.
        mJsHttpSdk.setHttpInterceptListener{  requestUrl, requestMethod, startTime, endTime, costTime, requestHeaders, responseHeaders, strRequest, strResponse, statusCode, success ->
            baseOnHttpIntercept(requestUrl, requestMethod, startTime, endTime, costTime, requestHeaders!!, responseHeaders!!, strRequest, strResponse, statusCode, success)
        }
        addXWebViewSdk(DownloadSdk(context,this))
        addXWebViewSdk(mJsHttpSdk)
        addXWebViewSdk(StorageSdk(context,this))
        val mJsLocationSdk = LocationSdk(this)
        // The instance name is read from the bridge when the callback fires, so the location state
        // is reported to that bridge's JS object.
        mJsLocationSdk.setLocationListener { funKey, statusCode ->
            baseLocationState(funKey,statusCode,mJsLocationSdk.getJsClassInstanceName())
        }
        addXWebViewSdk(mJsLocationSdk)
        val mJsWeChatShareSdk = WeChatShareSdk(context,this)
        mJsWeChatShareSdk.setShareListener { funKey, isImage, title, summary, targetUrl, imgPath ->
            baseShareWeChat(funKey,isImage,title,summary,targetUrl,imgPath,mJsWeChatShareSdk.getJsClassInstanceName())
        }
        addXWebViewSdk(mJsWeChatShareSdk)
        val mJsCloudUploadSdk = CloudUploadSdk(this)
        mJsCloudUploadSdk.setCloudUploadListener { funKey, localPath, serverPath ->
            basePutFile2Cloud(funKey,localPath,serverPath,mJsCloudUploadSdk.getJsClassInstanceName())
        }
        mJsCloudUploadSdk.setCloudUploadByUrlListener { funKey, localPath, header, writeUrl, readUrl ->
            basePutFile2CloudByUrl(funKey, localPath, header, writeUrl, readUrl,mJsCloudUploadSdk.getJsClassInstanceName())
        }
        addXWebViewSdk(mJsCloudUploadSdk)
    }

    // 旧版jsDevice js接口
    private fun initOldJsDeviceSdk(){
        // Unlike the new bridge callbacks, each legacy handler calls its base method without a
        // jsClassInstanceName.
        mJsDevice = JsBridge(this,context,object : JsDeviceListener {
            override fun log2Console(needDelete: Boolean, time: String, tag: String, content: String) {
                baseLog2Console(needDelete, time, tag, content)
            }

            override fun setConsoleVisible(funKey: String, visible: Boolean) {
                baseShowWebConsole(visible)
            }

            override fun shareWeChat(funKey: String, isImage: Boolean, title: String, summary: String, targetUrl: String, imgPath: String) {
                baseShareWeChat(funKey, isImage, title, summary, targetUrl, imgPath)
            }

            override fun intercept(requestUrl: String, requestMethod: String, startTime: Long, endTime: Long, costTime: Long, requestHeaders: JSONObject, responseHeaders: JSONObject, strRequest: String, strResponse: String, statusCode: Int, success: Boolean) {
                baseOnHttpIntercept(requestUrl, requestMethod, startTime, endTime, costTime, requestHeaders, responseHeaders, strRequest, strResponse, statusCode, success)
            }

            override fun onLocationState(funKey: String, statusCode: Int) {
                baseLocationState(funKey, statusCode)
            }

            override fun upload(funKey: String, localPath: String, serverPath: String) {
                basePutFile2Cloud(funKey, localPath, serverPath)
            }

            override fun uploadByUrl(funKey: String, localPath: String, header: String, writeUrl: String, readUrl: String) {
                basePutFile2CloudByUrl(funKey, localPath, header, writeUrl, readUrl)
            }

            override fun takePicture(funKey: String, paramsJsonStr: String) {
                baseTakePicture(funKey, paramsJsonStr)
            }

            override fun scanQr(funKey: String, paramsJsonStr: String) {
                baseScanQr(funKey, paramsJsonStr)
            }

            override fun goBack() {
                baseGoBack()
            }

            override fun stringResponse(funKey: String, response: String, error: String) {
                baseStringResponse(funKey,response,error)
            }

            override fun jsonArrayResponse(funKey: String, results: JSONArray, error: String) {
                baseJsonArrayResponse(funKey,results,error)
            }

            override fun longResponse(funKey: String, num: Long, error: String) {
                baseLongResponse(funKey,num,error)
            }
        })
        // Pages call the legacy API through the global JavaScript object jsDevice.
        addJavascriptInterface(mJsDevice,"jsDevice")
    }

    override fun jsGoBack() {
        baseGoBack()
    }

    /**
     * Called by the new bridges to return a string result or an error for the call identified by
     * funKey.
     */
    override fun jsOnStringResponse(funKey: String, response: String, error: String,jsClassInstanceName:String) {
        baseStringResponse(funKey,response,error,jsClassInstanceName)
    }

    override fun jsOnJsonArrayResponse(funKey: String, results: JSONArray, error: String,jsClassInstanceName:String) {
        baseJsonArrayResponse(funKey,results,error,jsClassInstanceName)
    }

    override fun jsOnLongResponse(funKey: String, num: Long, error: String,jsClassInstanceName:String) {
        baseLongResponse(funKey,num,error,jsClassInstanceName)
    }

    override fun log2Console(needDelete: Boolean, time: String, tag: String,content:String) {
        baseLog2Console(needDelete,time,tag,content)
    }

    /**
     * The legacy bridge and JsHttpSdk each keep their own root path, so both must receive the log
     * path.
     */
    fun setHttpLogPath(logPath:String){
        mJsDevice.setRootPath(logPath)
        mJsHttpSdk.setRootPath(logPath)
    }

    /**
     * Only sets the base-class flag; baseShowWebConsole is the method the console bridges call.
     */
    fun showWebConsole(needShow:Boolean){
        isShowWebConsole = needShow
    }

    /**
     * Updates both the base-class field read by workPath and the path held by WorkPathSdk.
     */
    override fun setWorkPath(workPath: String) {
        mWorkPath = workPath
        mJsSdk.setWorkPath(workPath)
    }

    /**
     * Stores the map and passes it to JsHttpSdk and the legacy bridge, so both the new and the
     * legacy HTTP bridges receive the same common headers.
     */
    fun httpSetUnitedHeads(unitedHttpHeads:HashMap<String,String>){
        mUnitedHttpHeads = unitedHttpHeads
        mJsHttpSdk.setUnitedHttpHeads(mUnitedHttpHeads)
        mJsDevice.setUnitedHeaders(mUnitedHttpHeads)
    }
}
