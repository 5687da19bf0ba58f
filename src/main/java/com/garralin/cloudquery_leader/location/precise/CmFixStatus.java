/*
 * Maps the fix-quality codes 1, 2, 4 and 5 to Chinese labels; every other code, including 0,
 * yields null.
 */
package com.garralin.cloudquery_leader.location.precise;

public class CmFixStatus {
    public static final int Fixed_Solution = 4;
    public static final int Float_Solution = 5;
    public static final int RTD_Solution = 2;
    public static final int Single_Point_Solution = 1;

    /**
     * Callers such as CmLocation.getFixStr must cope with a null label.
     */
    public static String getFixStatusDesc(int fix) {
        switch (fix) {
            case Single_Point_Solution /*1*/:
                return "单点定位";
            case RTD_Solution /*2*/:
                return "差分定位";
            case Float_Solution /*5*/:
                return "浮点定位";
            case Fixed_Solution /*4*/:
                return "固定定位";
            default:
                return null;
        }
    }
}
