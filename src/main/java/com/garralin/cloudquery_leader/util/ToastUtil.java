/*
 * Shows toasts from any thread: runOnUi runs the display code at once on the main thread or posts
 * it there through a main-looper Handler. Every public variant except the timed one funnels into
 * show, which picks a plain or enlarged toast, an optional gravity and the duration. All of them
 * use the application context when there is one.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast 提示，任何线程都可调用，总在主线程弹出。
 */
public class ToastUtil {
    /**
     * Shared main-looper handler, used both to move toast display onto the UI thread and to
     * schedule the timed cancel.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    //短提示
    public static void showMsg(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, -1, false);
    }

    public static void showMsg(Context context, int resId) {
        if (context == null) {
            return;
        }
        // The null check comes before getString, which would otherwise throw.
        showMsg(context, context.getString(resId));
    }

    //显示 duration 毫秒后取消
    public static void showMsg(Context context, String msg, long duration) {
        if (context == null) {
            return;
        }
        // Falls back to the passed context when getApplicationContext returns null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // LENGTH_LONG sets the upper limit, and the delayed cancel cuts it to duration ms,
                // so 1500 gives about 1.5 s; a duration longer than the long length adds nothing.
                final Toast toast = Toast.makeText(appContext, msg, Toast.LENGTH_LONG);
                toast.show();
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, duration);
            }
        });
    }

    //长提示
    public static void showMsgLongTime(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, -1, false);
    }

    //屏幕中间长提示
    public static void showMsgInCenterLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, Gravity.CENTER, false);
    }

    //屏幕中间短提示
    public static void showMsgInCenterShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER, false);
    }

    //大字长提示，位置由 gravity 指定
    public static void showMsgInCenterLongLager(Context context, String msg, int gravity) {
        show(context, msg, Toast.LENGTH_LONG, gravity, true);
    }

    public static void showShortMsgInUI(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, -1, false);
    }

    public static void showLongMsgInUI(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, -1, false);
    }

    /**
     * A gravity of -1 keeps the system's default position; large builds a custom view instead of
     * the standard one.
     */
    private static void show(Context context, final String msg, final int length, final int gravity, final boolean large) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Toast toast;
                if (large) {
                    // A toast made with new Toast must get setView before show, or show throws.
                    toast = new Toast(appContext);
                    TextView tv = new TextView(appContext);
                    tv.setText(msg);
                    tv.setTextColor(Color.WHITE);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    int pad = DensityUtil.dip2px(appContext, 16);
                    tv.setPadding(pad, pad, pad, pad);
                    GradientDrawable bg = new GradientDrawable();
                    // Alpha 0xCC makes the background about 80% opaque black behind white 20 sp
                    // text.
                    bg.setColor(0xCC000000);
                    // The corner radius is half the 16 dp padding, measured in pixels.
                    bg.setCornerRadius(pad / 2f);
                    tv.setBackground(bg);
                    toast.setView(tv);
                    toast.setDuration(length);
                } else {
                    toast = Toast.makeText(appContext, msg, length);
                }
                if (gravity != -1) {
                    // Offsets of 0 place the toast exactly at the gravity anchor.
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });
    }

    private static void runOnUi(Runnable r) {
        // On the main thread the toast is shown synchronously; from any other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sHandler.post(r);
        }
    }
}
