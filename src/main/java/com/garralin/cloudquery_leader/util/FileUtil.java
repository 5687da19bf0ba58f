/*
 * Static file helpers: existence and size checks, recursive delete and size, whole-file reads and
 * writes, file and directory copying with optional progress messages to a Handler, storage-space
 * queries, an HTTP HEAD existence check, unzipping and Exif logging. getFileSize and getDirSize
 * throw IOException for missing paths. The read, write, copy, unzip and space helpers instead
 * return false, null or 0, and where a StringBuffer is passed they append the reason to it.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件读写、复制、删除与存储空间
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    /**
     * 复制进度消息，obj 为本次复制的字节数（Integer）
     */
    public static final int MSG_COPY_PROGRESS = 99;
    /**
     * The copy buffer size, so each progress message reports at most 65536 bytes.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    public static boolean isFileExist(String path) {
        // A null or empty path counts as missing.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    //创建目录（含上级目录）
    public static boolean mkDirs(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // Returns true for a path that already exists, even if it is a regular file.
        return dir.exists() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Also returns true when the file was already absent, so true means the file is gone, not
        // that it was just deleted.
        return !file.exists() || file.delete();
    }

    /**
     * 删除目录下所有文件和子目录，deleteSelf 为 true 时连目录本身一起删除
     */
    public static void deleteAllFilesOfDir(File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // Children are deleted depth-first before their directory, because File.delete removes
        // only empty directories.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteAllFilesOfDir(file, true);
                }
            }
        }
        // A plain file passed in is deleted even when deleteSelf is false. For a directory with
        // deleteSelf false, only its contents are removed.
        if (deleteSelf || dir.isFile()) {
            dir.delete();
        }
    }

    public static void deleteAllFilesOfDir(String path, boolean deleteSelf) {
        if (!TextUtils.isEmpty(path)) {
            deleteAllFilesOfDir(new File(path), deleteSelf);
        }
    }

    //文件名，含后缀
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // Splits on the platform separator, so a/b/c.txt yields c.txt; a path with no separator is
        // returned whole.
        int index = path.lastIndexOf(File.separator);
        return index == -1 ? path : path.substring(index + 1);
    }

    //地址中最后一个 / 之后的文件名
    public static String getFileNameByFileSep(String url) {
        if (url == null) {
            return null;
        }
        // With no slash, lastIndexOf gives -1 and the +1 starts the substring at 0, so the whole
        // string is returned.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    //文件名，不含后缀
    public static String getFileNameWithoutSuffix(File file) {
        String name = file.getName();
        int index = name.lastIndexOf('.');
        // Cuts at the last dot, so archive.tar.gz gives archive.tar; a name with no dot is
        // returned whole.
        return index == -1 ? name : name.substring(0, index);
    }

    public static long getFileSize(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new IOException("文件不存在：" + path);
        }
        return file.length();
    }

    //目录下所有文件的大小之和
    public static long getDirSize(File dir) throws IOException {
        if (dir == null || !dir.exists()) {
            // A null or missing directory throws instead of returning 0.
            throw new IOException("目录不存在：" + dir);
        }
        if (dir.isFile()) {
            // Recursion ends at files. Directory entries themselves add nothing to the total.
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getDirSize(file);
            }
        }
        return size;
    }

    //读取整个文件，失败返回 null
    public static byte[] getFileBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            int len;
            // Loops because a single read may return fewer bytes than requested. It stops when the
            // array is full or the stream ends.
            while (offset < data.length && (len = in.read(data, offset, data.length - offset)) != -1) {
                offset += len;
            }
            // If the file shrank after its length was taken, the unfilled end of the array stays
            // zero.
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    //把 data 写成 dstPath/dstName
    public static boolean getFile(byte[] data, String dstPath, String dstName, StringBuffer info) {
        File dir = new File(dstPath);
        // Creates any missing directories. A failure is reported through info, so info must not be
        // null.
        if (!dir.exists() && !dir.mkdirs()) {
            info.append("创建目录失败：").append(dstPath);
            return false;
        }
        // An existing target file is overwritten.
        try (OutputStream out = new FileOutputStream(new File(dir, dstName))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            info.append(e.getMessage());
            return false;
        }
    }

    //把字符串写成 dir/fileName
    public static boolean writeStrToFile(String str, String dir, String fileName) {
        StringBuffer info = new StringBuffer();
        // Null is written as an empty file. getBytes uses the platform default charset, which is
        // UTF-8 on Android.
        boolean ok = getFile(str == null ? new byte[0] : str.getBytes(), dir, fileName, info);
        if (!ok) {
            Log.e(TAG, "writeStrToFile: " + info);
        }
        return ok;
    }

    public static boolean copyFile(String fromPath, String toPath) {
        File from = new File(fromPath);
        File to = new File(toPath);
        // Errors go into a buffer that is thrown away, so this overload reports only success or
        // failure.
        return copyFile(from, to, null, new StringBuffer());
    }

    /**
     * 复制 srcDir/srcName 到 dstDir/dstName，handler 不为 null 时每写一段发一次 MSG_COPY_PROGRESS
     */
    public static boolean copyFile(String srcDir, String srcName, String dstDir, String dstName, Handler handler, StringBuffer strErr) {
        return copyFile(new File(srcDir, srcName), new File(dstDir, dstName), handler, strErr);
    }

    /**
     * 复制整个目录，进度消息同 copyFile
     */
    public static boolean copyDir(String srcDir, String dstDir, Handler handler, StringBuffer strErr) {
        File src = new File(srcDir);
        if (!src.isDirectory()) {
            strErr.append("目录不存在：").append(srcDir);
            return false;
        }
        File dst = new File(dstDir);
        if (!dst.exists() && !dst.mkdirs()) {
            strErr.append("创建目录失败：").append(dstDir);
            return false;
        }
        File[] files = src.listFiles();
        // listFiles returns null when the directory cannot be listed. That case is treated as
        // nothing to copy and counts as success.
        if (files == null) {
            return true;
        }
        for (File file : files) {
            boolean ok;
            if (file.isDirectory()) {
                // Recurses into subdirectories, which are created under dst by the recursive call.
                ok = copyDir(file.getPath(), new File(dst, file.getName()).getPath(), handler, strErr);
            } else {
                ok = copyFile(file, new File(dst, file.getName()), handler, strErr);
            }
            // Stops at the first failure; anything already copied is left in place.
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static boolean copyFile(File from, File to, Handler handler, StringBuffer strErr) {
        if (!from.isFile()) {
            strErr.append("文件不存在：").append(from.getPath());
            return false;
        }
        File parent = to.getParentFile();
        // Creates the target's parent directories when they are missing.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            strErr.append("创建目录失败：").append(parent.getPath());
            return false;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                if (handler != null) {
                    // obj is this chunk's byte count, boxed as an Integer.
                    Message msg = handler.obtainMessage(MSG_COPY_PROGRESS, len);
                    handler.sendMessage(msg);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            strErr.append(e.getMessage());
            return false;
        }
    }

    //在应用的图片目录下建一个文件，拍照时用来接收照片
    public static File createFile(Context context, String fileName) {
        // getExternalFilesDir returns null when external storage is unavailable, in which case the
        // internal files directory is used.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    //外部存储根目录
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    //path 所在分区的可用字节数
    public static long getDirAvailableSpace(String path) {
        try {
            StatFs statFs = new StatFs(path);
            // StatFs throws IllegalArgumentException for a path it cannot stat, which is reported
            // as 0 bytes available.
            return statFs.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        }
    }

    //外部存储可用字节数
    public static long getExtStorageFreeSize() {
        return getDirAvailableSpace(Environment.getExternalStorageDirectory().getPath());
    }

    public static long getSDAvailableSize() {
        // Returns the same value as getExtStorageFreeSize.
        return getExtStorageFreeSize();
    }

    //机身存储可用字节数
    public static long getRomAvailableSize() {
        return getDirAvailableSpace(Environment.getDataDirectory().getPath());
    }

    //文件 md5
    public static String getMD5Three(String path) {
        return Md5Util.getFileMD5(path);
    }

    //网络地址是否存在
    public static boolean existHttpPath(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // HEAD fetches only the status and headers, not the body.
            conn.setRequestMethod("HEAD");
            // Ten-second connect and read timeouts. A timeout or a malformed URL raises an
            // IOException, which gives false.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Only status 200 counts as existing; 204, 404 or any other code gives false.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                // The connection is released whether the check succeeded or failed.
                conn.disconnect();
            }
        }
    }

    //解压 zipFile 到 dir
    public static boolean unZip(File zipFile, File dir, StringBuffer strErr) {
        try {
            // Any IOException from extraction becomes false, with its message appended to strErr.
            ZipUtils.unZip(zipFile, dir, null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            strErr.append(e.getMessage());
            return false;
        }
    }

    //打印照片的 Exif 信息
    public static void printExif(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A fixed list of tags, two of them given by plain name. getAttribute returns null for
            // a tag missing from the image, which is logged as =null.
            String[] tags = {ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
                    ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_IMAGE_WIDTH, ExifInterface.TAG_IMAGE_LENGTH,
                    ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_ALTITUDE,
                    "MakerNote", "UserComment"};
            for (String tag : tags) {
                Log.i(TAG, "printExif: " + tag + "=" + exif.getAttribute(tag));
            }
        } catch (IOException e) {
            // A file that cannot be read is logged and otherwise ignored.
            e.printStackTrace();
        }
    }
}
