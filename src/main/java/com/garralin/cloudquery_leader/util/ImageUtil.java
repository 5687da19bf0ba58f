/*
 * Static helpers that decode image bytes, rotate bitmaps, build scaled thumbnails of image and
 * video files, and write bitmaps or raw bytes to files, creating missing parent folders first.
 */
package com.garralin.cloudquery_leader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片解码、旋转、缩略图与保存
 */
public class ImageUtil {
    public static Bitmap decodeByteArray(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    //按角度旋转图片，角度为 0 时返回原图
    public static Bitmap rotateImageView(int degree, Bitmap bitmap) {
        // Any multiple of 360 returns the same object rather than a copy, so recycling the input
        // would also recycle the result.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering smooths the rotated pixels; the input bitmap is left as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    //图片文件的缩略图
    public static Bitmap getThumbBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size while the halved image still covers the target. For example,
        // 4000x3000 toward 200x200 stops at 8 and decodes 500x375, because 16 would give 250x187.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Centre-crops and scales to exactly width by height, and the recycle option frees the
        // decoded bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    //视频的缩略图
    public static Bitmap getVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    //图片保存成 jpg 文件
    public static boolean getFile(Bitmap bitmap, String path) {
        try {
            // Writes JPEG at quality 100; any IOException is printed and turned into false.
            saveBitmap(bitmap, new File(path));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void saveBitmapFile(Bitmap bitmap, String dir, String fileName) throws IOException {
        saveBitmap(bitmap, new File(dir, fileName));
    }

    //图片数据写成 dir/fileName
    public static void saveToSDCard(byte[] data, String dir, String fileName) throws IOException {
        File file = new File(dir, fileName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Try-with-resources closes the stream even if compress fails or throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
