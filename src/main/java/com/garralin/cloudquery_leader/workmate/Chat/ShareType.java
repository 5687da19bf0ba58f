/*
 * Maps share type codes to the bracketed label shown in message lists; getShareName is a pure
 * switch with no state.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

/**
 * 分享消息的类型及在消息列表中显示的名称
 */
public class ShareType {

    /**
     * Codes are not contiguous; 3, 4 and any unknown value get the generic label.
     */
    public static final int GALLERY = 1;        //快拍
    public static final int CLOUD = 2;          //云查询
    public static final int TASK = 5;           //工单
    public static final int CLOUD_ANALYSE = 6;  //云分析
    public static final int CONFIG_TASK = 7;    //图斑
    public static final int NOTICE = 8;         //公告

    public static String getShareName(int type) {
        switch (type) {
            case GALLERY:
                return "[快拍分享]";
            case CLOUD:
                return "[云查询分享]";
            case TASK:
                return "[工单分享]";
            case CLOUD_ANALYSE:
                return "[云分析分享]";
            case CONFIG_TASK:
                return "[图斑分享]";
            case NOTICE:
                return "[公告]";
            default:
                return "[分享]";
        }
    }
}
