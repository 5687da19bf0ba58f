/*
 * Orders CloudService items by their numeric mj value, ascending or descending as chosen once in
 * the constructor.
 */
package com.garralin.cloudquery_leader.comparator;

import com.garralin.cloudquery_leader.cloud.bean.CloudService;

import java.util.Comparator;

public class CloudMjComparator implements Comparator<CloudService> {
    boolean is_Ascend;//升序是否

    public CloudMjComparator(boolean is_Ascend) {
        this.is_Ascend = is_Ascend;
    }

    @Override
    public int compare(CloudService a, CloudService b) {

        double real_a, real_b;//实际比较

        // Descending swaps the operands, so one three-way test serves both directions; e.g. mj 2
        // vs 5 descending compares 5 with 2 and returns 1.
        if (is_Ascend) {
            real_a = a.mj;
            real_b = b.mj;
        } else {
            real_a = b.mj;
            real_b = a.mj;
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
