/*
 * Limits how many digits may follow the decimal point by checking the text the edit would produce.
 */
package com.garralin.cloudquery_leader.app;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制小数位数, 如 2 位时可输入 12.34, 不能再输入第三位小数
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final int decimalDigits;

    public DecimalDigitsInputFilter(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Rebuilds the field's text as it would be after the edit. Returning null keeps the edit
        // and "" drops the inserted text. With 2 digits, typing 5 after 12.34 gives 12.345, three
        // digits after the dot, so it is refused. With 0 or fewer digits allowed, any dot is
        // refused.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int dot = result.indexOf('.');
        if (dot < 0) {
            return null;
        }
        if (decimalDigits <= 0 || result.length() - dot - 1 > decimalDigits) {
            return "";
        }
        return null;
    }
}
