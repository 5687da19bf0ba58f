/*
 * Renders views into ARGB_8888 bitmaps and writes bitmaps to PNG files. getViewBitmap captures
 * only the area the view currently has on screen. getScrollViewBitmapWithMarge sizes its bitmap by
 * summing the children's heights, so content scrolled out of view is drawn too, then hands it with
 * top to BitmapUtils.mergeBitmap_TB. saveBitmap can store either result.
 */
package com.garralin.cloudquery_leader.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 把控件画成图片并保存
 */
public class ScreenShotUtil {
    //控件当前显示的内容
    public static Bitmap getViewBitmap(View view) {
        // Math.max(1, ...) stops a view that is not laid out yet (width or height 0) from making
        // createBitmap throw; such a view gives a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 把 ScrollView 的全部内容（含滚出屏幕的部分）以 bgColor 为底画出，接在 top 下面
     */
    public static Bitmap getScrollViewBitmapWithMarge(Bitmap top, ScrollView scrollView, int bgColor) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            // The ScrollView's own height is only the viewport, so the children's full heights are
            // summed; one child with 3000 px of content in a 1200 px viewport gives a 3000 px tall
            // bitmap.
            height += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, scrollView.getWidth()), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The fill comes first because draw leaves unpainted areas transparent, and they would
        // otherwise stay transparent in the result.
        canvas.drawColor(bgColor);
        scrollView.draw(canvas);
        return BitmapUtils.mergeBitmap_TB(top, bitmap, true);
    }

    //保存成 png，成功返回 true
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent directories are created; the result of mkdirs is not checked, so a
        // failure shows up as an IOException from the stream and a false result.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect; compress returns false if
            // writing fails, and try-with-resources closes the stream either way.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
