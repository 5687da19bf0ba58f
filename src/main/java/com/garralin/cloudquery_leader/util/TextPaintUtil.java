/*
 * Measures text drawn with a given Paint: line height from its font metrics and width from
 * measureText.
 */
package com.garralin.cloudquery_leader.util;

import android.graphics.Paint;

/**
 * 按画笔计算文字尺寸
 */
public class TextPaintUtil {
    //一行文字的高度
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so descent - ascent is the full line height; ascent -28 and descent
        // 7 give 35.
        return fm.descent - fm.ascent;
    }

    public static float getTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }
}
