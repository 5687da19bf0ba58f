/*
 * Turns an image judgement code into its label by index in two parallel arrays.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * 信访举报影像判读结果
 */
public class JudgeResultImageDef {
    private static final String[] CODES = {"0", "1"};
    private static final String[] VALUES = {"非违建别墅", "疑似违建别墅"};

    /**
     * Unknown codes come back unchanged; null gives an empty string.
     */
    public static String getImageStr(String code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(code)) {
                return VALUES[i];
            }
        }
        return code == null ? "" : code;
    }
}
