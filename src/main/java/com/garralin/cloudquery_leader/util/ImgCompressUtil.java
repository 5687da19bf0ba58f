/*
 * Shrinks an image file and re-encodes it as JPEG. The size is reduced in two steps: a
 * power-of-two sample size chosen from the header bounds, then an exact scale so the long side
 * equals maxSide. qualityCompress then writes the result, creating the parent folder when it is
 * missing.
 */
package com.garralin.cloudquery_leader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片压缩
 */
public class ImgCompressUtil {
    /**
     * 按 quality 压成 jpg 写到 destPath，返回 destPath，失败返回 null
     */
    public static String compressImage(String srcPath, String destPath, int quality) {
        return compressImage(srcPath, destPath, quality, 0);
    }

    /**
     * 先缩小到长边不超过 maxSide 像素（maxSide 不大于 0 时不缩小），再按 quality 压成 jpg
     */
    public static String compressImage(String srcPath, String destPath, int quality, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        if (maxSide > 0) {
            int longSide = Math.max(options.outWidth, options.outHeight);
            // Keeps sampling only while the halved long side still reaches maxSide, so the decode
            // never drops below it. For example, 4000x3000 with maxSide 1280 stops at 2 and
            // decodes 2000x1500.
            while (longSide / (sample * 2) >= maxSide) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }
        if (maxSide > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSide) {
            // Continuing the example, the scale 1280/2000 = 0.64 gives 1280x960.
            float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the same bitmap when the size is unchanged; recycling
            // only a different object keeps the bitmap in use alive.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        boolean ok = qualityCompress(bitmap, new File(destPath), quality);
        // The bitmap is freed after writing whether or not the write succeeded.
        bitmap.recycle();
        return ok ? destPath : null;
    }

    /**
     * 按 quality 把图片写成 jpg 文件
     */
    public static boolean qualityCompress(Bitmap bitmap, File file, int quality) {
        if (bitmap == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
