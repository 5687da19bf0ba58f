/*
 * Orders Integer values ascending or descending, as chosen once in the constructor.
 */
package com.garralin.cloudquery_leader.comparator;

import java.util.Comparator;

public class IntComparator implements Comparator<Integer> {
    boolean is_Ascend;//升序是否

    public IntComparator(boolean is_Ascend) {
        this.is_Ascend = is_Ascend;
    }

    @Override
    public int compare(Integer a, Integer b) {
        // Both arguments must be non-null, since they are unboxed here.
        int real_a, real_b;//实际比较

        // Descending swaps the operands; e.g. 3 vs 7 descending compares 7 with 3 and returns 1,
        // putting 7 first.
        if (is_Ascend) {
            real_a = a;
            real_b = b;
        } else {
            real_a = b;
            real_b = a;
        }

        if (real_a > real_b) {
            return 1;
        } else if (real_a == real_b) {
            return 0;
        } else {
            return -1;
        }
    }
}
