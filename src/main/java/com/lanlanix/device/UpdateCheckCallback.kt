/*
 * Handles the reply to an update check and, on success, downloads a package, writes it to the
 * given file and hands it to native code. The reply is parsed as JSON. A code of 10000 starts a
 * download of data.url, and any other code sends the reply's message to the listener. Download
 * progress is scaled into 0 to 30. JniImp.update then turns the file and ext_code into packs,
 * which go to RtkDevice.updatePacks.
 */
package com.lanlanix.device

import com.lanlanix.device.listener.ProgressListener
import com.lanlanix.device.uitl.FileUtil
import com.lanlanix.device.uitl.LogUtil
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class UpdateCheckCallback(
    private val listener: ProgressListener,
    private val file: File,
    private val decodeDevice: RtkDevice
) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        listener.onError("网络错误")
    }

    override fun onResponse(call: Call, response: Response) {
        // The body string is read once here, and the response is not used again.
        val responseString = response.body()?.string()
        responseString?.let {
            try {
                val jso = JSONObject(it)
                if (jso.optInt("code") == 10000) {
                    val data = jso.optJSONObject("data")
                    val url = data.optString("url")
                    // ext_code is kept for the native update call after the download.
                    val extCode = data.optString("ext_code")

                    FileUtil.download(url, object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            LogUtil.i("onFailure:" + e.message)
                            listener.onError("下载失败")
                        }

                        override fun onResponse(call: Call, response: Response) {
                            // Only a successful status streams the body. Any other status closes
                            // the response and reports an error.
                            if (response.isSuccessful) {
                                val body = response.body() ?: return
                                val contentLength = body.contentLength()
                                val f = file
                                DataOutputStream(
                                    FileOutputStream(file)
                                ).use { dataOutputStream ->
                                    body.byteStream().use { inputStream ->
                                        var read: Int
                                        val buffer = ByteArray(1024)
                                        var tmp = 0
                                        var progress: Int
                                        var length: Long = 0
                                        while ((inputStream.read(buffer)
                                                .also { read = it }) != -1
                                        ) {
                                            dataOutputStream.write(buffer, 0, read)
                                            length += read.toLong()
                                            // Progress is a percentage of contentLength. With an
                                            // unknown length it keeps the previous value, so
                                            // nothing is reported. For 2048 bytes, after the first
                                            // 1024 the percentage is 50 and the listener gets 15.
                                            progress = if (contentLength > 0) (length * 100 / contentLength).toInt() else tmp
                                            if (tmp != progress) {
                                                // Scaled to 0..30 and sent only when the percentage
                                                // changes.
                                                listener.onProgress(progress * 3 / 10)
                                                tmp = progress
                                            }
                                            dataOutputStream.flush()
                                        }
                                    }
                                }

                                // Runs after use has closed both streams, so the native call sees
                                // the complete file.
                                val packs = JniImp.INSTANCE.update(f.absolutePath, extCode)

                                decodeDevice.updatePacks(packs)
                            } else {
                                response.close()
                                listener.onError("下载失败")
                            }

                        }
                    })
                } else {
                    val message = jso.optString("message")
                    listener.onError(message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                listener.onError("数据错误")
            }
        }
    }


}
