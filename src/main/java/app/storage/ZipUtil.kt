/*
 * Compresses and extracts archives. zip4j's ZipFile does the work for files and folders, with
 * AES-256 encryption whenever a non-empty password is given. zip and unzip report results as a
 * Boolean: a ZipException is printed and turned into false, and other exceptions propagate. The
 * Async variants wrap these calls in an RxJava Single, which runs the work on subscription and
 * turns thrown exceptions into onError. The InputStream overload of unzip uses java.util.zip
 * instead, and it rejects any entry whose resolved path falls outside the target folder.
 */
package app.storage

import net.lingala.zip4j.exception.ZipException
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.AesKeyStrength
import net.lingala.zip4j.model.enums.EncryptionMethod
import io.reactivex.Single
import net.lingala.zip4j.ZipFile
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * 用于文件压缩与解压（可加密）
 * */
object ZipUtil {
    /*
zipFilePath	String	是	ZIP文件所在目录
zipFileName	String	是	ZIP文件名
password	String	是	加密密码（无密码时请设置为空字符）
pathOrFileName	String	是	要添加的文件路径(可以是文件或文件夹)
   * */
    fun zipAsync(zipFilePath:String,
             zipFileName:String,
             password:String,
             pathOrFileName:String,
             isFolder:Boolean):Single<Boolean>{
        // The work runs each time the Single is subscribed. A ZipException inside zip arrives as
        // onSuccess(false); only other exceptions reach onError.
        return  Single.create<Boolean> { emitter ->
            try {
                emitter.onSuccess(zip(zipFilePath,zipFileName,password,pathOrFileName,isFolder))
            }catch (e:Exception){
                emitter.onError(e)
            }
        }
    }
    fun zip(zipFilePath:String,
                         zipFileName:String,
                         password:String,
                          pathOrFileName:String,
                         isFolder:Boolean
    ):Boolean{
        var result = false
        try {
            val outputFile = File(zipFilePath,zipFileName)
            val zipFile = ZipFile(outputFile)
            var usePassword = false
            // An empty password means no encryption. A non-empty one is set on the archive and
            // also switches buildZipParameters to AES.
            if(password.isNotEmpty()){
                usePassword = true
                zipFile.setPassword(password.toCharArray())
            }
            // addFolder is used for a directory and addFile for a single file; isFolder decides
            // which, and it is not checked against the file system.
            if(isFolder){
                zipFile.addFolder(File(pathOrFileName),buildZipParameters(usePassword))
            }else{
                zipFile.addFile(File(pathOrFileName),buildZipParameters(usePassword))
            }

            zipFile.setComment("create by h5 app")
            // true is set only after adding the content and writing the comment have both finished
            // without throwing.
            result = true
        }catch (e: ZipException){
            e.printStackTrace()
        }
        return result // 压缩解压请求结果

    }

    /**
     * Without a password the default ZipParameters are returned unchanged. With one, entries are
     * encrypted using AES with a 256-bit key.
     */
    fun buildZipParameters(usePassword:Boolean):ZipParameters{
       val zipParameters = ZipParameters()
        if(usePassword){
            zipParameters.setEncryptFiles(true)
            zipParameters.setEncryptionMethod(EncryptionMethod.AES)
            zipParameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256)
        }
        return zipParameters
    }

    fun unzipAsync(zipFile: File, password: String?, unzipPath: String): Single<Boolean>{
        // Behaves like zipAsync: a failed extraction that unzip catches is emitted as
        // onSuccess(false), not as an error.
        return Single.create<Boolean> {emitter ->
            try {
                emitter.onSuccess(
                    unzip(
                        zipFile,
                        password,
                        unzipPath
                    )
                )
            }catch (e:Exception){
                emitter.onError(e)
            }
        }
    }
    /**
     * Extracts into unzipPath. A null or empty password is never set, and a password is applied
     * only when fileZip.isEncrypted() returns true.
     */
    fun unzip(zipFile: File,
                           password: String?,
                           unzipPath: String
    ):Boolean{
        var result = false
        try {
            val fileZip = ZipFile(zipFile)
            if(fileZip.isEncrypted()){
                if(password != null && password.isNotEmpty()) {
                    fileZip.setPassword(password.toCharArray());
                }
            }
            // A ZipException from extraction, such as one caused by a wrong or missing password,
            // is caught below and yields false.
            fileZip.extractAll(unzipPath)
            result =  true
        }catch (e: ZipException){
            e.printStackTrace()
        }
        return  result  // 压缩解压请求结果

    }

    /**
     * 解压输入流（如 assets 中的 zip 包）到 unzipPath，结束时关闭输入流
     */
    fun unzip(input: InputStream, unzipPath: String): Single<Boolean> {
        return Single.create<Boolean> { emitter ->
            try {
                // use closes the ZipInputStream on both success and failure, which also closes the
                // wrapped input stream.
                ZipInputStream(input).use { zis ->
                    val base = File(unzipPath).canonicalPath
                    var entry = zis.nextEntry
                    while (entry != null) {
                        val out = File(unzipPath, entry.name)
                        val path = out.canonicalPath
                        // For example, with unzipPath /data/x, the entry ../y resolves to /data/y
                        // and is rejected, which ends the Single with onError. Appending the
                        // separator also keeps /data/xy from passing as inside /data/x.
                        if (path != base && !path.startsWith(base + File.separator)) {
                            throw IOException("Entry is outside of the target dir: " + entry.name)
                        }
                        if (entry.isDirectory) {
                            out.mkdirs()
                        } else {
                            // Parent folders are created for each file, so archives that have no
                            // separate entries for their directories still extract.
                            out.parentFile?.mkdirs()
                            // copyTo reads only the current entry's bytes and stops at its end. An
                            // existing file at that path is overwritten.
                            out.outputStream().use { zis.copyTo(it) }
                        }
                        entry = zis.nextEntry
                    }
                }
                // Success is emitted only after every entry has been written.
                emitter.onSuccess(true)
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }
}
