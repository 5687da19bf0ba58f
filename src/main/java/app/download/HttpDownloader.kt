/*
 * Downloads a URL into a file and reports the result as an RxJava Observable of DownloadEntity
 * updates. download only wraps startDownload in Observable.create, so no work starts until
 * something subscribes. startDownload either returns at once when the file already exists, or
 * enqueues an OkHttp call whose DownloadCallback streams the body to disk on OkHttp's callback
 * thread. Every update goes through the shared emitter: zero or more in-progress entities, then a
 * finished one and completion, or an error.
 */
package app.download

import android.util.Log
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.math.BigDecimal
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class HttpDownloader(private val mOkHttpClient: OkHttpClient) {
    private val sourceTag: String = "gtdcy_app_android_h5"
    /**
     * Extra request headers that startDownload copies onto each request it builds.
     */
    private val headers = HashMap<String, String>()

    companion object

    fun download(
        url: String,
        path: String,
        fileName: String,
        reportProgress: Boolean,
    ): Observable<DownloadEntity> {
        // Each subscription runs startDownload again with its own emitter, so subscribing twice
        // can start two requests.
        return Observable.create{
            startDownload(
                path = path,
                fileName = fileName,
                url = url,
                downloader = this@HttpDownloader,
                reportProgress = reportProgress,
                emitter = it
            )//开始下载
        }
    }

    private fun startDownload(
        path: String,
        fileName: String,
        url: String,
        downloader: HttpDownloader,
        reportProgress: Boolean,
        emitter: ObservableEmitter<DownloadEntity>
    ) {
        val file = File(path, fileName)
        // An existing file counts as already downloaded. One finished entity with progress 1.0 is
        // emitted and no request is made. The file's size and content are not checked.
        if (file.exists()) {
            emitter.onNext(DownloadEntity( true, 1.0, fileName))
            emitter.onComplete()
        } else {
            val requestBuilder = Request.Builder().url(url)

            for ((key, value) in downloader.headers) {
                requestBuilder.addHeader(key, value)
            }
            Log.d("HttpDownloader","rxDownloadFileOkHttp: $url")
            val request = requestBuilder.build()
            // enqueue runs the call asynchronously, so this method returns at once and every later
            // emission comes from DownloadCallback.
            downloader.mOkHttpClient.newCall(request).enqueue(
                DownloadCallback(
                    emitter = emitter,
                    file = file,
                    reportProgress = reportProgress,
                    fileName = fileName,
                    url = url
                )
            )
        }
    }

    class DownloadCallback(
        private val emitter: ObservableEmitter<DownloadEntity>,
        private val file: File,
        private val reportProgress: Boolean,
        private val fileName: String,
        private val url: String,
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // 错误回调
            emitter.onError(e)
            emitter.onComplete()
        }

        override fun onResponse(call: Call, response: Response) {
            if (response.isSuccessful) {
                var randomAccessFile: RandomAccessFile? = null
                try {
                    val body = response.body()!!
                    val contentLength = body.contentLength()
                    val inputStream = body.byteStream()
                    randomAccessFile = RandomAccessFile(file, "rw")
                    randomAccessFile.seek(0)
                    val buffer = ByteArray(1024 * 100)
                    var length: Int
                    var total = 0
                    var preProgress = 0.0
                    var progress: Double

                    // Reads at most 100 KB per pass, but read may return fewer bytes. The loop
                    // ends only when read returns -1.
                    while (inputStream.read(buffer).also { length = it } != -1) {
                        randomAccessFile.write(buffer, 0, length)

                        // 需要上报且 content-length 已知时才上报进度
                        if (reportProgress && contentLength > -1) {
                            total += length
                            // Kotlin parses this as (total % 1024) * 1024 == 0, which is true only
                            // when total is a multiple of 1024, so a read that ends off such a
                            // boundary brings no update.
                            if (total % 1024 * 1024 == 0) { // 累计字节数为1024的整数倍时更新进度
                                // The fraction is rounded half-up to two places, and the +0.5
                                // keeps the divisor above zero. For example, total 102400 of
                                // contentLength 1024000 gives 0.09999995, which rounds to 0.10.
                                progress = BigDecimal(
                                    total / (contentLength + 0.5)
                                ).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()

                                // 仅在进度有所更新时才会回调
                                if (preProgress != progress) {
                                    preProgress = progress
                                    emitter.onNext(DownloadEntity(false, progress,fileName))
                                }
                            }
                        }
                    }
                    response.body()!!.close()
                    randomAccessFile.close()
                    // Emitted after the loop whether or not progress was reported, so a consumer
                    // always sees a final entity with state true and progress 1.0 on success.
                    emitter.onNext(DownloadEntity(true, 1.0,fileName))
                } catch (e: Exception) {
                    randomAccessFile?.close()
                    // A failed read or write deletes the partial file, so the exists check in
                    // startDownload will not treat it as finished next time.
                    file.delete()
                    emitter.onError(e)
                }
            } else {
                // A status outside 200–299 gives an error carrying the HTTP code and the URL, and
                // nothing is written to disk.
                emitter.onError(Exception("错误码:${response.code()},url:$url"))
            }
            response.close()
            emitter.onComplete()
        }
    }
}
