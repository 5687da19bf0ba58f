/*
 * Chooses a path for a new camera image. It uses the app's external pictures directory, or the
 * internal cache directory when external storage is unavailable, and names the file with a
 * millisecond timestamp.
 */
package com.garralin.cloudquery_leader.photopicker.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 选图、拍照用到的文件工具
 */
public class OtherUtils {

    /**
     * 新建拍照用的临时图片文件，放在应用的图片目录（不可用时放缓存目录）
     */
    public static File createFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Only a File object is returned; no file is written to disk here.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date()) + ".jpg";
        return new File(dir, name);
    }
}
