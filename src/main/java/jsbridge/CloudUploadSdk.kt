/*
 * Holds two optional upload callbacks supplied by the host, one taking three strings and one
 * taking five.
 */
package jsbridge

import com.rennolia.xwebview.base.JsBaseSdk
import listener.JsResponseListener

/**
 * 文件上传云端，上传由宿主的 PutFile2Cloud 监听完成
 */
class CloudUploadSdk(mJsListener: JsResponseListener) : JsBaseSdk(mJsListener) {

    /**
     * Both stay null until their setter runs; calling a setter again replaces the earlier
     * callback.
     */
    private var cloudUploadListener: ((String, String, String) -> Unit)? = null
    private var cloudUploadByUrlListener: ((String, String, String, String, String) -> Unit)? = null

    fun setCloudUploadListener(cloudUploadListener: (String, String, String) -> Unit) {
        this.cloudUploadListener = cloudUploadListener
    }

    fun setCloudUploadByUrlListener(cloudUploadByUrlListener: (String, String, String, String, String) -> Unit) {
        this.cloudUploadByUrlListener = cloudUploadByUrlListener
    }
}
