/*
 * Defines result codes and maps filter labels to them.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * 调查走访会商结果：3有问题 4无问题 空为未核实
 */
public class DczfHsjgDef {
    public static final String HSJG_YWT = "3";
    public static final String HSJG_WWT = "4";
    public static final String HSJG_WHS = "";

    /**
     * 筛选标签转会商结果编码，不是会商结果的标签返回null
     */
    public static String getHsjgCode(String str) {
        // Unverified maps to the empty string, which differs from the null returned for unrelated
        // labels, so callers must test for null, not emptiness.
        if ("有问题".equals(str)) {
            return HSJG_YWT;
        } else if ("无问题".equals(str)) {
            return HSJG_WWT;
        } else if ("未核实".equals(str)) {
            return HSJG_WHS;
        }
        return null;
    }
}
