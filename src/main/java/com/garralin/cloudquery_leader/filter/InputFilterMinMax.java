package com.garralin.cloudquery_leader.filter;

import android.text.InputFilter;
import android.text.Spanned;

//限制edittext输入 可以是类似[1,20]
public class InputFilterMinMax implements InputFilter {
    /**
     * Bounds in either order; isInRange accepts them swapped.
     */
    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * @desc 判断是否在范围内
     */
    private boolean isInRange(int min, int max, int input) {
        // Inclusive at both ends, whichever bound is larger.
        return max > min ? input >= min && input <= max : input >= max && input <= min;
    }

    /**
     * @desc 判断非负输入后续再输入数字能否落在范围内
     */
    private boolean canReach(int min, int max, long input) {
        long lo = Math.min(min, max), hi = Math.max(min, max);
        for (long from = input, to = input; input >= 0 && from <= hi; from *= 10, to = to * 10 + 9) {
            if (to >= lo) return true;
        }
        return false;
    }

    /**
     * 可能重复多次输入触发
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The candidate is the existing text with the new input put in place of the replaced
            // range. Non-digits, empty text or values beyond int make this throw.
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if (isInRange(min, max, input) || canReach(min, max, input)){
                // null keeps the typed input as is.
                return null;
            }
        } catch (NumberFormatException ignored) { }
        // An empty string drops the input, so out-of-range or unparsable entries never appear.
        return "";
    }
}
