/*
 * Orders Mission items by their double tbmj value, ascending or descending per the constructor
 * flag.
 */
package com.garralin.cloudquery_leader.comparator;

import com.garralin.cloudquery_leader.wyjz.bean.Mission;

import java.util.Comparator;

/**
 * 按图斑面积排序
 */
public class MissionMjComparator implements Comparator<Mission> {
    boolean is_Ascend;//升序是否

    public MissionMjComparator(boolean is_Ascend) {
        this.is_Ascend = is_Ascend;
    }

    @Override
    public int compare(Mission a, Mission b) {
        double real_a, real_b;//实际比较

        // Descending swaps the operands so the same three-way test serves both; e.g. 1.5 vs 3.0
        // descending compares 3.0 with 1.5 and returns 1, placing 3.0 first.
        if (is_Ascend) {
            real_a = a.tbmj;
            real_b = b.tbmj;
        } else {
            real_a = b.tbmj;
            real_b = a.tbmj;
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
