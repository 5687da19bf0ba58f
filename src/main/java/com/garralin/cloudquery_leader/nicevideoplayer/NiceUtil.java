/*
 * Helpers for the player views: dp-to-pixel conversion and the time text shown by the controller.
 */
package com.garralin.cloudquery_leader.nicevideoplayer;

import android.content.Context;
import android.util.TypedValue;

import java.util.Locale;

/**
 * 播放器工具方法
 */
public class NiceUtil {

    public static int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 毫秒转为 mm:ss，满一小时为 HH:mm:ss
     */
    public static String formatTime(long milliseconds) {
        // Zero and negative times show as 00:00, as does anything under one second.
        if (milliseconds <= 0) {
            return "00:00";
        }
        long totalSeconds = milliseconds / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // Hours appear only when nonzero: 3725000 ms gives 3725 s, so 01:02:05, while 65000 ms
        // gives 01:05.
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
}
