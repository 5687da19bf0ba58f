/*
 * Builds Android input filters that let an edit through only when the inserted text fully matches
 * a regular expression; otherwise the edit is dropped and a toast shows the tip.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入过滤
 */
public class FilterUtil {
    /**
     * 只允许输入整段匹配 regex 的内容，否则丢弃本次输入并提示 tip
     */
    public static InputFilter getInputFilter(final Context context, final String tip, final String regex) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An empty source means characters are being deleted, so deletions always pass.
                if (start == end) {
                    return null;
                }
                // Only the newly inserted chunk is matched, not the resulting text: typing 5 after
                // 12 tests just "5".
                if (source.subSequence(start, end).toString().matches(regex)) {
                    return null;
                }
                ToastUtil.showMsg(context, tip);
                return "";
            }
        };
    }
}
