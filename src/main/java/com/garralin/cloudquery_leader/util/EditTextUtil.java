/*
 * Helpers for an EditText: resizing the hint text with an AbsoluteSizeSpan and moving the cursor
 * to the end of the input.
 */
package com.garralin.cloudquery_leader.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

/**
 * 操作文本输入框显示和获取等相关的工具类
 */
public class EditTextUtil {



    /**
     * 设置输入框Hint文本大小
     *
     * @param editText   输入框
     * @param textSize   大小
     */
    public static void setHintTextSize(EditText editText, int textSize) {
        // The hint must already be set, because getHint() is converted with toString() directly.
        String hintText = editText.getHint().toString();    // Hint文字内容
        setHintTextSize(editText, hintText, textSize);
    }

    /**
     * 设置输入框Hint文本大小
     *
     * @param editText   输入框
     * @param hint       Hint文本
     * @param textSize   大小
     */
    public static void setHintTextSize(EditText editText, String hint, int textSize) {
        SpannableString string = new SpannableString(hint);
        // true makes textSize count in density-independent pixels rather than raw pixels.
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(textSize, true);
        string.setSpan(size, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(string)); // 一定要进行转换,否则属性会消失
    }

    /**
     * 设置输入框光标位置到末尾
     *
     * @param editText
     */
    public static void setSelection(EditText editText) {
        String sourceString = editText.getText().toString().trim();
        // The position is the trimmed length, so when the text ends in spaces the cursor stops
        // before them.
        editText.setSelection(sourceString.length());
    }
}
