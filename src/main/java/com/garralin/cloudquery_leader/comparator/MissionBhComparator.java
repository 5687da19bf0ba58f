/*
 * Orders Mission items by a number taken from ylTbbh when present, else from tbbh, ascending or
 * descending as set in the constructor. In both directions an item with ylTbbh sorts after one
 * without it. Only when both have ylTbbh are their trailing numbers compared, and only when
 * neither has it is tbbh compared.
 */
package com.garralin.cloudquery_leader.comparator;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;

import java.util.Comparator;

/**
 * 图斑编号
 */
public class MissionBhComparator implements Comparator<Mission> {
    boolean is_Ascend;//升序是否

    public MissionBhComparator(boolean is_Ascend) {
        this.is_Ascend = is_Ascend;
    }


    /**
     * Returns the text after the last underscore, or the whole string if there is none; e.g.
     * "A_B_12" gives "12". A string of only underscores splits to an empty array, so null is
     * returned.
     */
    private String getBhFromYbh(String ybh) {
        String bh = null;
        String[] bhs = ybh.split("_");
        if (bhs != null && bhs.length > 0) {
            bh = bhs[bhs.length - 1];
        }
        return bh;
    }

    @Override
    public int compare(Mission a, Mission b) {

        int real_a, real_b;//实际比较

        if (is_Ascend) {
            if (TextUtils.isEmpty(a.ylTbbh) && TextUtils.isEmpty(b.ylTbbh)) {
                real_a = StringUtil.getInt(a.tbbh, 0);
                real_b = StringUtil.getInt(b.tbbh, 0);
            } else {
                // Exactly one of the two has ylTbbh here; that item is ordered after the other no
                // matter which direction was chosen.
                if (TextUtils.isEmpty(a.ylTbbh) || TextUtils.isEmpty(b.ylTbbh)) {
                    if (!TextUtils.isEmpty(a.ylTbbh)) {
                        return 1;
                    } else {
                        return -1;
                    }
                }

                real_a = StringUtil.getInt(getBhFromYbh(a.ylTbbh), 0);
                real_b = StringUtil.getInt(getBhFromYbh(b.ylTbbh), 0);
            }

            // The sign of the difference gives the order; e.g. 12 vs 5 ascending returns 7, so 12
            // comes after 5.
            return real_a - real_b;
        } else {
            if (TextUtils.isEmpty(a.ylTbbh) && TextUtils.isEmpty(b.ylTbbh)) {
                // Descending swaps the operands rather than negating the result, while the ylTbbh
                // presence rule below stays the same as in the ascending branch.
                real_a = StringUtil.getInt(b.tbbh, 0);
                real_b = StringUtil.getInt(a.tbbh, 0);
            } else {
                if (TextUtils.isEmpty(a.ylTbbh) || TextUtils.isEmpty(b.ylTbbh)) {
                    if (!TextUtils.isEmpty(a.ylTbbh)) {
                        return 1;
                    } else {
                        return -1;
                    }
                }

                real_a = StringUtil.getInt(getBhFromYbh(b.ylTbbh), 0);
                real_b = StringUtil.getInt(getBhFromYbh(a.ylTbbh), 0);
            }

            return real_a - real_b;
        }
    }
}
