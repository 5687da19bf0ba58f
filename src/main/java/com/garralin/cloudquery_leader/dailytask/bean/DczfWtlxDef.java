/*
 * Maps problem-type codes and names through two parallel arrays matched by index.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * 调查走访问题类型：编码与名称
 */
public class DczfWtlxDef {
    private static final String[] CODES = {"1", "2", "3", "4"};
    private static final String[] VALUES = {"一类", "二类", "三类", "四类"};

    /**
     * Example: "二类" gives "2"; an unknown or null name gives an empty string.
     */
    public static String getWtlxCode(String value) {
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i].equals(value)) {
                return CODES[i];
            }
        }
        return "";
    }

    /**
     * Reverse lookup; an unknown code gives an empty string.
     */
    public static String getWtlxValue(String code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(code)) {
                return VALUES[i];
            }
        }
        return "";
    }
}
