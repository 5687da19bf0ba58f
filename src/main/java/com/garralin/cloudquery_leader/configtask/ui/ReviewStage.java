/*
 * Maps review stage codes 0 to 5 to their display labels. Any other code, such as -1 or 6, yields
 * null, so callers need to handle a null label.
 */
package com.garralin.cloudquery_leader.configtask.ui;

public class ReviewStage {

    /**
     * The values run consecutively from 0, and getReviewStageStr needs a matching case for any new
     * constant.
     */
    public static final int WSH = 0;
    public static final int SH_CITY = 1;
    public static final int SH_PROVINCE = 2;
    public static final int SH_FINISH = 3;
    public static final int IMPORTED = 4;
    public static final int SHBTG = 5;

    public static String getReviewStageStr(int stage) {
        switch (stage) {
            case WSH:
                return "未审核";
            case SH_CITY:
                return "市级审核";
            case SH_PROVINCE:
                return "省级审核";
            case SH_FINISH:
                return "审核结束";
            case IMPORTED:
                return "审核通过且已导出";
            case SHBTG:
                return "审核不通过";
            default:
                return null;
        }
    }
}
