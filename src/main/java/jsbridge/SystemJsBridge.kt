/*
 * Exposes device info, app info, link and file opening, image saving, permission handling, APK
 * install and media scanning to WebView JavaScript through @JavascriptInterface methods. Simple
 * queries return their value directly. Actions instead answer by calling jsOnLongResponse on
 * jsListener with the caller's funKey, a numeric code, a message and the name from
 * getJsClassInstanceName; 0 means success, 1 means a permission is not granted, and negatives are
 * failures. Camera and permission-request work goes to lambdas the host registers with
 * setCameraCallback and setPermissionCallback. Until they are registered, scan and picture calls
 * do nothing and permission requests answer -4.
 */
package jsbridge

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap.CompressFormat
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.net.toFile

import com.rennolia.xwebview.DeviceInfo
import com.rennolia.xwebview.base.JsBaseSdk

import app.storage.ImageUtils

import listener.JsResponseListener

import java.io.File
import java.io.IOException
import java.util.Locale

import org.json.JSONArray

/**
 * 提供给网页 JS 调用的系统能力
 */
class SystemJsBridge(mContext: Context, mJsListener: JsResponseListener):JsBaseSdk(mJsListener) {

    /**
     * Single context used for package lookups, system services, toasts and starting activities,
     * kept for the bridge's whole lifetime.
     */
    private val context: Context = mContext

    /**
     * Registered by setCameraCallback. It receives funKey, a flag that is true for taking a
     * picture and false for scanning, the raw params JSON and the instance name.
     */
    private var cameraCallback:((String, Boolean, String, String) -> Unit)? = null
    /**
     * Registered by setPermissionCallback. It receives funKey, the filtered permission names and
     * the instance name; requirePermissions sends no reply of its own when this is set.
     */
    private var permissionCallback:((String, ArrayList<String>, String) -> Unit)? = null
    
    /**
     * Navigation is delegated to the listener; nothing happens when jsListener is null.
     */
    @JavascriptInterface
    fun goBack() {
        jsListener?.jsGoBack()
    }

    @JavascriptInterface
    fun getSn(funKey:String): String = DeviceInfo.getSn()

    /**
     * Returns the version code synchronously, or 0 when the package lookup fails.
     */
    @JavascriptInterface
    fun getAppVersionCode(funKey:String): Long {
        try {
            val pm = context.applicationContext
                .packageManager
            val packageInfo = pm.getPackageInfo(context.packageName, 0);
          // From API 28 the long version code also carries the major version; older systems only
          // have the int versionCode, which is widened here.
          return   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            }else{
                packageInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("",e.message!!)
            return  0
        }
    }

    @JavascriptInterface
    fun getAppVersionName(funKey:String): String {
        try {
            val pm = context.applicationContext
                .packageManager
            val packageInfo = pm.getPackageInfo(context.packageName, 0);
            return packageInfo.versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("",e.message!!)
            return  ""
        }
    }

    @JavascriptInterface
    fun getAppPackageName(funKey:String): String {
        try {
            val pm = context.applicationContext
                .packageManager
            val packageInfo = pm.getPackageInfo(context.packageName, 0);
            return packageInfo.packageName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("",e.message!!)
            return  ""
        }
    }

    @JavascriptInterface
    fun connectNet(funKey:String): Boolean {
        printLog(message = "call connectNet,funKey:$funKey")
        var result = false
        this.context?.let {
            val connectivityManager =
                it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.activeNetworkInfo
                ?.let {info ->
                    result = info.isAvailable
                }
        }
        return result
    }

    @JavascriptInterface
    fun goScanQr(funKey: String, paramsJsonStr: String) {
        printLog(message = "call startScanQr funKey:$funKey  ,paramsJson:$paramsJsonStr")
        //开始进行扫码判断
        cameraCallback?.invoke(funKey,false,paramsJsonStr,getJsClassInstanceName())
    }

    @JavascriptInterface
    fun goTakePicture(funKey: String, paramsJsonStr: String) {
        printLog(message = "call goTakePicture funKey:$funKey ,paramsJson:$paramsJsonStr")
        // The true flag tells the shared camera callback to take a picture rather than scan.
        cameraCallback?.invoke(funKey,true,paramsJsonStr,getJsClassInstanceName())
    }

    @JavascriptInterface
    fun string2QrBase64(funKey: String, qrValue: String, width: Int, height: Int): String {
        return "not support "
    }

    @JavascriptInterface
    fun openHyperlinkByAndroidSystem(funKey: String, url: String) {
        jsListener?.let {
            try {
                val openLink = openLink(url)
                it.jsOnLongResponse(funKey, openLink.toLong(), "",getJsClassInstanceName())
            } catch (e: Exception) {
                it.jsOnLongResponse(funKey, -2L, "" + e.localizedMessage,getJsClassInstanceName())
            }
        }
    }


    @JavascriptInterface
    fun openActivity(funKey: String, activityName: String, paramsJsonStr: String) {
        jsListener?.let {
            try {
                val intent = Intent(context, Class.forName(activityName))
                intent.putExtra("params:", paramsJsonStr)
                context.startActivity(intent)
                it.jsOnLongResponse(funKey, 0L, "",getJsClassInstanceName())
            } catch (e: Exception) {
                it.jsOnLongResponse(funKey, -2L, "" + e.localizedMessage,getJsClassInstanceName())
            }
        }
    }

    private fun openLink(url:String):Int{
        var code = 0
         if (TextUtils.isEmpty(url)|| !url.startsWith("http")) {
            Toast.makeText(context.applicationContext, url + "不支持的链接地址", Toast.LENGTH_SHORT).show()
            code = -3
            return code
        }
        val action = Intent(Intent.ACTION_VIEW)
        // BROWSABLE limits the VIEW intent to activities that declare they can be opened from a
        // link.
        action.addCategory(Intent.CATEGORY_BROWSABLE)
        val content_url = Uri.parse(url)
        action.data = content_url
        context!!.startActivity(action)
       return  code
    }

    /**
     * Returns 0 after launching a viewer, -2 if the file does not exist, and -3 if no MIME type is
     * known for its extension.
     */
    private fun openFile(file: File):Int {
        var code = 0
        if (file.exists()) {
            val uri = Uri.fromFile(file)
            /* 调用系统应用打开指定文件 */
            val intent = Intent()
            // NEW_TASK is needed because the stored context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Intent.ACTION_VIEW
            val fileType = getMimeType(file)
            if (TextUtils.isEmpty(fileType)) {
                Toast.makeText(
                    context.applicationContext,
                    file.absolutePath + "不支持的文件类型", Toast.LENGTH_SHORT
                )
                    .show()
                code = -3
            } else {
                intent.setDataAndType(uri, fileType)
                context!!.startActivity(intent)
            }

        }else{
            code = -2
        }
        return code
    }

    /**
     * The extension is taken from the path, lowercased, then mapped. For example,
     * "/data/report.PDF" gives "PDF", then "pdf", then "application/pdf". A missing or unknown
     * extension yields "", which openFile treats as unsupported.
     */
    private fun getMimeType(file: File):String{
        var type = ""
        val fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(file!!.absolutePath)
        if (!TextUtils.isEmpty(fileExtensionFromUrl)) {
            val singleton = MimeTypeMap.getSingleton()
            type=singleton.getMimeTypeFromExtension(fileExtensionFromUrl.lowercase(Locale.getDefault())) ?: ""
        }
        return type
    }


    @JavascriptInterface
    fun openFileByAndroidSystem(funKey: String, filePath: String, fileName: String) {
        jsListener?.let {
            try {
                val file = File(filePath, fileName)
              var code =   openFile(file)
                it.jsOnLongResponse(funKey, code.toLong(), "",getJsClassInstanceName())
            } catch (e: Exception) {
                it.jsOnLongResponse(funKey, -2L, "" + e.localizedMessage,getJsClassInstanceName())
            }
        }
    }

    /**
     * Decodes the Base64 image and writes it to "/" + path + "/" + fileName at quality 100,
     * returning ImageUtils.saveBitmap's result. For example, path "sdcard/Pictures" and name
     * "a.png" give "/sdcard/Pictures/a.png", so path is taken relative to the root.
     */
    @JavascriptInterface
    fun saveBase64Img(
        funKey: String,
        base64Img: String,
        format: String,
        path: String,
        fileName: String
    ): Boolean {
        val bitmap = ImageUtils.base64ToBitmap(base64Img)
        val destPath = File.separator + path + File.separator + fileName
        val file = File(destPath)
        var result = true
        // An empty file is created first when none exists.
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                result = false;
            }
        }
        var compressFormat: CompressFormat
        // Only the lowercase strings "png", "jpg" and "webp" are accepted. Any other format
        // returns false and removes the file if it is still empty.
        when (format) {
            "png" -> compressFormat = CompressFormat.PNG
            "jpg" -> compressFormat = CompressFormat.JPEG
            "webp" -> compressFormat = CompressFormat.WEBP
            else -> {
                if (file.length() == 0L) file.delete()
                return false
            }
        }
        result = ImageUtils.saveBitmap(bitmap, compressFormat, 100, destPath)
        return result
    }

    @JavascriptInterface
    fun hasPermissions(funKey: String, permissions:String) {
        printLog(message = "call hasPermissions funKey:$funKey  ,permissions:$permissions")
        val permissionList = arrayListOf<String>()
        //开始进行请求权限判断
        val listener = jsListener
        listener?.let {  li ->
            try{
                val array = JSONArray(permissions)
                for (i in 0 until   array.length()){
                    array.getString(i).apply {
                        if (this.startsWith("android.permission.")){
                            permissionList.add(this)
                        }
                    }
                }
                if (permissionList.size == 0){
                    li.jsOnLongResponse(funKey, -2L,"the param permissions type need JsonArray and the permission item need begin with android.permission and define in android system",getJsClassInstanceName())
                    return
                }
                // all stops at the first permission that is not granted.
                val granted = permissionList.all {
                    ContextCompat.checkSelfPermission(context,it) == PackageManager.PERMISSION_GRANTED
                }
                li.jsOnLongResponse(funKey, if (!granted) 1L else 0L, "",getJsClassInstanceName())
            }
            catch (e:Exception){
                li.jsOnLongResponse(funKey, -3L, e.localizedMessage,getJsClassInstanceName())
            }

        }
    }

    @JavascriptInterface
    fun requirePermissions(funKey: String, permissions:String) {
        printLog(message = "call hasPermissions funKey:$funKey  ,permissions:$permissions")
        val permissionList = arrayListOf<String>()

        //开始进行请求权限判断
        val listener = jsListener
        listener?.let {li ->
            try{
                val array = JSONArray(permissions)
                for (i in 0 until   array.length()){
                    array.getString(i).apply {
                        if (this.startsWith("android.permission.")){
                            permissionList.add(this)
                        }else{
                            li.jsOnLongResponse(funKey, -2L,"the param permissions type need JsonArray and the permission item need begin with android.permission and define in android system",getJsClassInstanceName())
                            return
                        }
                    }
                }
                if (permissionList.size == 0){
                    li.jsOnLongResponse(funKey, -2L,"the param permissions type need JsonArray and the permission item need begin with android.permission and define in android system",getJsClassInstanceName())
                    return
                }
                // invoke yields Unit when the callback exists, so the fallback runs only when
                // permissionCallback is null and replies -4.
                permissionCallback?.invoke(funKey,permissionList,getJsClassInstanceName()) ?: kotlin.run {
                    li.jsOnLongResponse(funKey, -4L,"app not Implementation",getJsClassInstanceName())
                }
            }
            catch (e:Exception){
                li.jsOnLongResponse(funKey, -3L, e.localizedMessage,getJsClassInstanceName())
            }
        }
    }

    /**
     * Replaces any earlier callback; only one is kept at a time.
     */
    fun setCameraCallback(onCameraListener:((String, Boolean, String, String) -> Unit)){
        cameraCallback  = onCameraListener
    }

    fun setPermissionCallback(onRequestPermissionListener:((String, ArrayList<String>, String) -> Unit)){
        permissionCallback  = onRequestPermissionListener
    }


    @JavascriptInterface
    fun installApk(funKey: String, apkPath: String, apkName:String){
        val listener = jsListener
        listener?.let {  li ->
            try{
                val apk = File(apkPath,apkName)
                val intent = Intent()
                //执行动作
                intent.action = Intent.ACTION_VIEW;
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(
                    Uri.fromFile(apk),
                    "application/vnd.android.package-archive"
                )
                context.startActivity(intent);
                li.jsOnLongResponse(funKey, 0L, "",getJsClassInstanceName())
            }
            catch (e:Exception){
                li.jsOnLongResponse(funKey, -2L, e.localizedMessage,getJsClassInstanceName())
            }

        }
    }

    @JavascriptInterface
    fun mediaScan(funKey: String, filePath: String, fileName:String){
        val photoUri = Uri.fromFile(File(filePath, fileName))
        val type = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(photoUri.toFile().extension)
        MediaScannerConnection.scanFile(
            context,
            arrayOf(photoUri.toFile().absolutePath),
            arrayOf(type),
        ) { path, uri ->
            onScanCompleted(path,uri)
        }
    }

    private fun onScanCompleted(path: String, uri: Uri) {

    }

}
