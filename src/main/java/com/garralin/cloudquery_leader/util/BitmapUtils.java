/*
 * Encodes bitmaps to PNG or to JPEG bytes under a size cap, decodes files or resources in two
 * passes (a bounds-only pass, then a power-of-two subsampled decode scaled to an exact size),
 * draws a tiled picture frame on a transparent canvas, and stacks two bitmaps vertically. The two
 * decode helpers share calculateInSampleSize and createScaleBitmap, and the second pass relies on
 * the outWidth and outHeight the first pass leaves in the options. Several methods recycle bitmaps
 * handed to them or decoded inside them, so callers must not reuse the inputs of mergeBitmap_TB.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * 相片工具类
 *
 */
public class BitmapUtils {
    /**
     * Bitmap 转 byte[]
     *
     * @param bitmap
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so this is always the full-size image
        // encoding.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 压缩bitmap
     * 先逐步降低JPEG质量压缩，仍超过限制时再按采样率缩小尺寸压缩
     *
     * @param bitMap   图片
     * @param maxChars 图片允许的最大字节数
     */
    public static byte[] compressBitmap(Bitmap bitMap, int maxChars) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        //第一次压缩
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Quality runs 90, 80 and so on down to 10, then 9 down to 1, and each pass re-encodes
        // from the original bitmap; the loop ends once the bytes fit or quality 1 has been tried.
        while (baos.toByteArray().length > maxChars) {
            baos.reset();
            //迭代压缩
            bitMap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            if (quality == 1) {
                break;
            }
            if (quality > 10) {
                quality = quality -= 10;//压缩程度
            } else {
                quality--;//压缩程度
            }
        }
        //第二次压缩尺寸
        while (baos.toByteArray().length > maxChars) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            //计算压缩尺寸，需要开平方，所以需要使用Math下的sqrt方法
            Double maxChars_ = Math.ceil(Math.sqrt(baos.toByteArray().length / maxChars));
            if (maxChars_ > 2) {
                options.inSampleSize = maxChars_.intValue();
            } else {
                options.inSampleSize = 2;
            }
            Bitmap _bitMap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length, options);
            baos.reset();
            _bitMap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            if (!_bitMap.isRecycled()) {
                // The intermediate decode is freed as soon as its JPEG is written, while the
                // original bitMap is left to the caller.
                _bitMap.recycle();//回收，最后要回收bitmap的资源
            }
        }
        return baos.toByteArray();
    }

    /**
     * @param path      图片路径
     * @param reqWidth
     * @param reqHeight
     */
    public static Bitmap decodeSampledBitmapFromFd(String path, int reqWidth, int reqHeight) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass returns no pixels; it only fills outWidth and outHeight for
        // calculateInSampleSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Subsampling only gets near the request by a power of two, so the result is then scaled
        // to exactly reqWidth by reqHeight, ignoring the aspect ratio.
        bitmap = createScaleBitmap(bitmap, reqWidth, reqHeight);
        return bitmap;
    }

    /**
     * Same two-pass decode as decodeSampledBitmapFromFd, but reading an app resource.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        bitmap = createScaleBitmap(bitmap, reqWidth, reqHeight);
        return bitmap;
    }

    private static Bitmap createScaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
        // createScaledBitmap can hand back src itself when it already has the requested size, so
        // recycling is skipped then; otherwise src is unusable after this call.
        Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
        if (src != dst) { // 如果没有缩放，那么不回收
            src.recycle(); // 释放Bitmap的native像素数组
        }
        return dst;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Images within both bounds keep sample size 1.
        if (height > reqHeight || width > reqWidth) {
            // 取实际宽高的一半
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // 取2的幂作为inSampleSize，保证一半宽高除以它后仍都大于目标宽高
            while (heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    /**
     * 组合模板
     *
     * @param tempalteWidth
     * @param tempalteHeight
     * @param borderId
     * @param uleId
     */
    public static Bitmap combinateFrame(Context context, int tempalteWidth, int tempalteHeight,
                                        int borderId, int uleId) {
        // The border bitmap's width and height set the inset of the white interior.
        Bitmap border = BitmapFactory.decodeResource(context.getResources(), borderId);
        int boarder_w = border.getWidth();
        int boarder_h = border.getHeight();
        int bitmap_width = tempalteWidth;
        int bitmap_height = tempalteHeight;
        Bitmap ret = Bitmap.createBitmap(bitmap_width, bitmap_height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(ret);

        // 填充背景为透明
        Paint fillRectpaint = new Paint();
        fillRectpaint.setColor(0x00000000);
        canvas.drawRect(new Rect(0, 0, bitmap_width, bitmap_height), fillRectpaint);

        // 内部区域填充为白色
        Rect innerRc = new Rect(boarder_w, boarder_h, bitmap_width - boarder_w, bitmap_height
                - boarder_h);
        fillRectpaint = new Paint();
        fillRectpaint.setColor(0xFFFFFFFF);
        canvas.drawRect(innerRc, fillRectpaint);

        Bitmap ule = BitmapFactory.decodeResource(context.getResources(), uleId);
        // ule is the left edge tile; its 180-degree form from ImageUtil.rotateImageView makes the
        // right edge, placed at dw so it ends at the canvas edge.
        Bitmap ule1 = ImageUtil.rotateImageView(180, ule);
        float ewidth = ule1.getWidth();
        float eheight = ule.getHeight();

        float dw = bitmap_width - ewidth;
        float dh;
        dh = boarder_h;
        double h = bitmap_height * 1.0 - 2 * dh;
        // The tile count covers the height between the corners, rounded up, e.g. height 300,
        // border 20 and tile 26 give ceil(260/26) = 10 rows.
        h = Math.ceil(h / eheight);

        for (int i = 0; i < h; i++) {
            // left
            canvas.drawBitmap(ule, 0, dh + i * eheight, null);
            // right
            canvas.drawBitmap(ule1, dw, dh + i * eheight, null);
        }

        // Freed before the variable is reused for the 270-degree tile along the bottom, while the
        // 90-degree tile runs along the top.
        ule1.recycle();
        ule1 = ImageUtil.rotateImageView(270, ule);
        Bitmap ule2 = ImageUtil.rotateImageView(90, ule);
        // dh now holds the bottom row's y and is reused below to place the bottom corners.
        dh = bitmap_height - ule1.getHeight();
        ewidth = ule1.getWidth();

        float dx = boarder_w;
        double w = bitmap_width * 1.0 - 2 * dx;
        w = Math.ceil(w / ewidth);

        for (int i = 0; i < w; i++) {
            // top
            canvas.drawBitmap(ule2, dx + i * ewidth, 0, null);
            // bottom
            canvas.drawBitmap(ule1, dx + i * ewidth, dh, null);
        }

        // The edge tile and its rotations are freed only after every edge draw; the corners reuse
        // the same variables for the border bitmap.
        ule.recycle();
        ule1.recycle();
        ule2.recycle();
        ule = border;
        ule1 = ImageUtil.rotateImageView(270, ule);
        ule2 = ImageUtil.rotateImageView(180, ule);
        // Corners are placed at x 0 or dw and y 0 or dh, positions taken from the edge tiles
        // rather than from the border size.
        Bitmap ule3 = ImageUtil.rotateImageView(90, ule);
        // left_top
        canvas.drawBitmap(ule, 0, 0, null);
        // left_bottom
        canvas.drawBitmap(ule1, 0, dh, null);
        // bottom_right
        canvas.drawBitmap(ule2, dw, dh, null);
        // right_top
        canvas.drawBitmap(ule3, dw, 0, null);
        // 释放资源
        ule.recycle();
        ule1.recycle();
        ule2.recycle();
        ule3.recycle();

        canvas.save();
        canvas.restore();

        return ret;
    }

    /**
     * 合并两张bitmap为一张 上下堆叠横排
     *
     * @param first   第一张
     * @param second  第二张
     * @param isWidth 是否以最大宽度为标准
     * @return Bitmap 合并后的bitmap
     */
    public static Bitmap mergeBitmap_TB(Bitmap first, Bitmap second, boolean isWidth) {
        // A null or recycled input gives null and leaves the other bitmap untouched.
        if ((first == null) || (first.isRecycled())) {
            return null;
        }
        if ((second == null) || (second.isRecycled())) {
            return null;
        }
        int finalWidth = 0;
        final int fw = first.getWidth();// 第一张
        final int sw = second.getWidth();// 第二张
        if (isWidth) {// 取大宽度
            finalWidth = fw > sw ? fw : sw;
        } else {// 取小宽度
            finalWidth = fw < sw ? fw : sw;
        }
        Bitmap mergeBitmap = null;// 最终合并的图片
        // finalWidth equals one of the two widths, so at most one bitmap is scaled, keeping its
        // aspect ratio; e.g. first 200x100 and second 400x300 with isWidth true scale first to
        // 400x200, giving a 400x500 result.
        if (first.getWidth() != finalWidth) {
            Bitmap tmp = Bitmap.createScaledBitmap(first, finalWidth, (int) (first.getHeight()
                    * 1.0f / first.getWidth() * finalWidth), false);
            // The unscaled original is freed and replaced by the scaled copy.
            first.recycle();
            first = tmp;
        } else if (second.getWidth() != finalWidth) {
            Bitmap tmp = Bitmap.createScaledBitmap(second, finalWidth, (int) (second.getHeight()
                    * 1.0f / second.getWidth() * finalWidth), false);
            second.recycle();
            second = tmp;
        }
        int finalHeight = first.getHeight() + second.getHeight();// 高度是两个相加
        mergeBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mergeBitmap);
        Rect rect1 = new Rect(0, 0, first.getWidth(), first.getHeight());
        Rect rect2 = new Rect(0, 0, second.getWidth(), second.getHeight());
        Rect rect3 = new Rect(0, first.getHeight(), finalWidth, finalHeight);
        // First is drawn unscaled at the top and second into the band below it; each is recycled
        // right after drawing, so callers lose both inputs.
        canvas.drawBitmap(first, rect1, rect1, null);
        first.recycle();
        canvas.drawBitmap(second, rect2, rect3, null);
        second.recycle();
        return mergeBitmap;
    }
}
