/*
 * Converts dp to pixels and reads screen, status bar and view sizes from the display metrics or
 * the window manager.
 */
package com.garralin.cloudquery_leader.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * 尺寸换算与屏幕尺寸
 */
public class DensityUtil {
    //dp 转 px
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. Example: 10 dp
        // at density 2.75 gives 27.5+0.5=28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    //可显示区域宽度
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    //可显示区域高度
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns the same value as getScreenHeight.
     */
    public static int getShowScreenHeight(Context context) {
        return getScreenHeight(context);
    }

    //屏幕真实高度，含状态栏和导航栏
    public static int getRealHeight(Context context) {
        Display display = getDisplay(context);
        if (display == null) {
            // Falls back to the metrics height when no window manager is available.
            return getScreenHeight(context);
        }
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics reports the full display size, including system bars.
        display.getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    //屏幕像素尺寸，x 为宽，y 为高
    public static Point getScreenPixel(Activity activity) {
        Point point = new Point();
        // Display.getSize gives the size available to the app, which excludes system decorations.
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension named status_bar_height; 0 is returned when the platform
        // does not define it.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    //测量 view 的高度
    public static int getViewHeight(View view) {
        // UNSPECIFIED lets the view take its natural size. This overwrites the view's measured
        // size, and a view whose height depends on its parent's constraints can report a different
        // value than it gets after layout.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    private static Display getDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm == null ? null : wm.getDefaultDisplay();
    }
}
