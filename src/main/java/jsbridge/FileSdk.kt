/*
 * Exposes file-system operations to page JavaScript through @JavascriptInterface methods, each
 * taking a funKey that is logged and, in the callback-style methods, echoed back so the page can
 * match the reply. Simple queries and writes return their answer directly, usually false when an
 * exception is caught. copyFile, getFileSize, unZipFile and zipFile instead report through the
 * inherited jsListener together with getJsClassInstanceName(). Those callback methods share one
 * code scheme: 0 for success, -1 for a refused or false outcome, and -2 for an exception in the
 * zip work. When jsListener is null, each callback method returns before doing any work.
 */
package jsbridge

import android.util.Base64
import android.webkit.JavascriptInterface
import com.rennolia.xwebview.base.JsBaseSdk
import listener.JsResponseListener
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.charset.Charset
import org.json.JSONObject
import io.reactivex.schedulers.Schedulers
import app.storage.ZipUtil

class FileSdk(mJsListener: JsResponseListener) : JsBaseSdk(mJsListener) {

    /**
     * 判断路径是否存在，存在则返回true
     *
     * @param path String
     * @return Boolean
     */
    @JavascriptInterface
    fun isExists(funKey: String, path: String): Boolean {
        printLog(
            message = "call isExists funKey:$funKey ,path:$path"
        )
        try {
            val file = File(path)
            return file.exists()
        } catch (e: Exception) {
        }
        // Reached only when the try block throws; the page then sees the same false as for a path
        // that does not exist.
        return false
    }

    /**
     * 创建目录
     *
     * @param path String
     * @return Boolean
     */
    @JavascriptInterface
    fun createPath(funKey: String, path: String): Boolean {
        printLog(
            message = "call createPath funKey:$funKey ,path:$path"
        )
        try {
            val file = File(path)
            file.mkdirs() // 能创建多级目录
            // true means only that mkdirs() did not throw; its own Boolean, which is false when
            // the directory already exists or cannot be made, is not consulted.
            return true
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * 删除目录或者文件
     *
     * @param path String
     * @return Boolean
     */
    @JavascriptInterface
    fun deletePathOrFile(funKey: String, path: String): Boolean {
        printLog(
            message = "call deletePathOrFile funKey:$funKey ,path:$path"
        )
        try {
            val file = File(path)
            // java.io.File.delete() removes a file or an empty directory only; a non-empty
            // directory stays, and true is still returned because nothing threw.
            file.delete()
            return true
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * 判断路径是否为目录
     *
     * @param path String
     * @return Boolean 是目录则为true
     */
    @JavascriptInterface
    fun dirOrFile(funKey: String, path: String): Boolean {
        printLog(
            message = "call dirOrFile funKey:$funKey ,path:$path"
        )
        try {
            val file = File(path)
            // isDirectory is false both for a regular file and for a missing path, so false does
            // not show that a file exists.
            return file.isDirectory
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * 复制单个文件
     *
     * @param srcPath 待复制的文件
     * @param destPath 目标文件
     */
    @JavascriptInterface
    fun copyFile(funKey: String, srcPath: String, destPath: String) {
        printLog(
            message = "call copyFile,funKey:$funKey,srcPath:$srcPath,destPath:$destPath"
        )
        // With no listener nothing is copied, since the result could not be reported.
        val callback = jsListener ?: return
        val srcFile = File(srcPath)
        //如果源文件不存在 
        if (!srcFile.exists()) {
            callback.jsOnLongResponse(funKey, -1L, "srcFile $srcPath is not exist", getJsClassInstanceName())
            return
        }
        //如果目标文件存在,不让复制
        val descFile = File(destPath)
        // Only an existing regular file blocks the copy; if destPath names an existing directory,
        // the else branch runs and opening it with FileOutputStream throws, which is reported as
        // -1.
        if (descFile.exists() && descFile.isFile) {
            callback.jsOnLongResponse(funKey, -1L, "destFile $destPath is  exists", getJsClassInstanceName())
            return
        } else {
            //如果目标文件所在目录不存在，则创建目录 
            val desDir = File(descFile.parentFile.absolutePath)
            if (!desDir.exists()) {
                desDir.mkdirs()
            }
        }
        // 开始复制文件 
        var `in`: FileInputStream? = null
        var out: FileOutputStream? = null
        try {
            `in` = FileInputStream(srcFile)
            out = FileOutputStream(descFile)
            var c: Int = 0
            val buffer = ByteArray(1024)
            // read returns -1 at end of stream, and c holds how many bytes of the last read are
            // valid, e.g. a 2500-byte file is written as 1024, 1024 and then 452 bytes.
            while (`in`.read(buffer).also { c = it } != -1) {
                out.write(buffer, 0, c)
            }
            `in`.close()
            out.close()
            // Success is reported as 0 with an empty message.
            callback.jsOnLongResponse(funKey, 0, "", getJsClassInstanceName())
            return
        } catch (e: java.io.IOException) {
            // An IOException from opening, reading or writing is reported as -1 with its message.
            callback.jsOnLongResponse(funKey, -1, e.message!!, getJsClassInstanceName())
            e.printStackTrace()
        }

    }

    /**
     * 指定路径下的文件列表
     *
     * @param path String
     * @return String for path list
     */
    @JavascriptInterface
    fun listFiles(funKey: String, path: String): String? {
        printLog(
            message = "call listFiles funKey:$funKey ,path:$path"
        )
        var paths = ""
        val files: Array<File> = File(path).listFiles()

        // Joins entry names with '|' and no leading separator, e.g. entries a.txt and img give
        // "a.txt|img"; an empty directory gives an empty string.
        files.forEachIndexed { index, file ->
            paths += if (index == 0) {
                file.name
            } else {
                "|${file.name}" // 用竖线进行分割
            }
        }
        return paths
    }

    /**
     * 获取文件大小(B)
     *
     * @param funKey String
     * @param filePath String
     */
    @JavascriptInterface
    fun getFileSize(funKey: String, filePath: String) {
        printLog(
            message = "call getFileSize,funKey:$funKey,pamams:filePath:$filePath"
        )
        val callback = jsListener ?: return

        try {
            val file = File(filePath)
            // java.io.File.length() returns 0 for a missing path, so that case reaches the success
            // branch as '0'.
            val size = file.length()
            val jsonRet = JSONObject()
            jsonRet.put("size", size)
            // The size goes back as text wrapped in single quotes, e.g. 2048 becomes '2048', with
            // an empty error string.
            callback.jsOnStringResponse(funKey, "'$size'", "", getJsClassInstanceName())
        } catch (e: Exception) {
            val error = e.localizedMessage
            callback.jsOnStringResponse(funKey, "", error, getJsClassInstanceName())
        }
    }

    /**
     * 根据文件地址解压缩文件
     *
     * @param zipPath String
     * @param zipName String
     * @param path String
     * @param pwd String
     */
    @JavascriptInterface
    fun unZipFile(
        funKey: String,
        zipPath: String,
        zipName: String,
        path: String,
        pwd: String
    ) {
        printLog(
            message = "call unZipFile funKey:$funKey ,zipPath:$zipPath,zipName:$zipName,path:$path,pwd:***"
        )
        val callback = jsListener ?: return
        try {
            // The archive is File(zipPath, zipName) and path is the extraction target; both
            // subscribeOn and observeOn use the IO scheduler, so the callbacks below run on an IO
            // thread rather than the caller's.
            ZipUtil.unzipAsync(File(zipPath, zipName), pwd, path)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // A true result maps to 0 and false to -1; an error emitted by the stream maps
                    // to -2 in the second lambda.
                    if (it) {
                        callback.jsOnLongResponse(funKey, 0, "", getJsClassInstanceName())
                    } else {
                        callback.jsOnLongResponse(funKey, -1, "", getJsClassInstanceName())
                    }
                }, {
                    val error = it.localizedMessage
                    callback.jsOnLongResponse(funKey, -2, error, getJsClassInstanceName())
                })
        } catch (e: Exception) {
            val error = e.localizedMessage
            callback.jsOnLongResponse(funKey, -2, error, getJsClassInstanceName())
        }
    }

    /**
     * 将文本写入手机sd卡
     *
     * @param path String
     * @param fileName String
     * @param strString String
     */
    @JavascriptInterface
    fun writeText2Sdcard(
        funKey: String,
        path: String,
        fileName: String,
        strString: String
    ): Boolean {
        printLog(
            message = "call writeText2Sdcard funKey:$funKey "
        )
        try {
            val file = File(path)
            // Missing directories are created first; writeText then replaces any existing content
            // of the file, encoded as UTF-8.
            if (!file.exists()) {
                file.mkdirs()
            }

            val destFile = File(file, fileName)
            val charset = Charset.forName("UTF-8")
            destFile.writeText(strString, charset)
            // Any exception from directory creation or writing turns into false.
            return true
        } catch (e: Exception) {
        }
        return false
    }

    @JavascriptInterface
    @Throws(java.io.IOException::class)
    fun readTextFSdcard(funKey: String, path: String, fileName: String): String {
        printLog(
            message = "call readTextFSdcard funKey:$funKey  ,path:$path,fileName:$fileName"
        )
        val file = File(path)
        // The directory is created if missing, as in writeText2Sdcard; a missing file still makes
        // readText throw, and that exception leaves this method uncaught.
        if (!file.exists()) {
            file.mkdirs()
        }

        val destFile = File(file, fileName)
        val charset = Charset.forName("UTF-8")
        // Reads the whole file into one string, decoded as UTF-8.
        return destFile.readText(charset)
    }

    //读取图片Base64
    @JavascriptInterface
    @Throws(java.io.IOException::class)
    fun readImgBase64FSdcard(funKey: String, path: String, fileName: String): String {
        printLog(
            message = "call readImgFSdcard funKey:$funKey  ,path:$path,fileName:$fileName"
        )
        val file = File(path)
        val destFile = File(file, fileName)
        // The whole file is loaded into memory; Base64.DEFAULT wraps its output into lines, so the
        // returned text contains newlines.
        val ba = destFile.readBytes()
        return Base64.encodeToString(ba, Base64.DEFAULT)
    }

    /**
     * 根据文件地址压缩文件,把文件或者文件夹压缩成为zip
     *
     * @param zipPath String
     * @param zipName String
     * @param fileNameOrPath String
     * @param pwd String
     * @param isFolder Boolean
     */
    @JavascriptInterface
    fun zipFile(
        funKey: String,
        zipPath: String,
        zipName: String,
        fileNameOrPath: String,
        pwd: String,
        isFolder: Boolean
    ) {
        printLog(
            message = "call zipFile funKey:$funKey ,zipPath:$zipPath,zipName:$zipName,fileNameOrPath:$fileNameOrPath,pwd:***,isFolder:$isFolder"
        )
        val callback = jsListener ?: return
        try {
            // fileNameOrPath and isFolder are passed straight to ZipUtil.zipAsync; codes and
            // threading match unZipFile: 0 for true, -1 for false, -2 for errors, with callbacks
            // on an IO thread.
            ZipUtil.zipAsync(zipPath, zipName, pwd, fileNameOrPath, isFolder)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (it) {
                        callback.jsOnLongResponse(funKey, 0, "", getJsClassInstanceName())
                    } else {
                        callback.jsOnLongResponse(funKey, -1, "", getJsClassInstanceName())
                    }
                }, {
                    val error = it.localizedMessage
                    callback.jsOnLongResponse(funKey, -2, error, getJsClassInstanceName())
                })
        } catch (e: Exception) {
            val error = e.localizedMessage
            callback.jsOnLongResponse(funKey, -2, error, getJsClassInstanceName())
        }
    }
}
