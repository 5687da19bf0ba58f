/*
 * Integer codes naming the kinds of input control a form field can be shown with, plus a
 * plain-text code of 0.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class AutoUICommom {
    //1: 输入框 2 时间 3 横向单选 4 底部弹出单选 5单级别单选 6 多级别复选 7底部弹出多选 8 单级别多选
    // 9 签字
    public static int TEXT_TYPE = 0;
    public static int EDITE_TYPE = 1 ;
    public static int TIME_TYPE = 2 ;
    public static int RADIO_TYPE = 3 ;
    public static int BOTTOM_DIGLOG_TYPE = 4 ;
    public static int SING_ONE_LEVEL = 5 ;
    /**
     * The two-level variants use 30 and 50, outside the 0 to 10 range of the other codes, so a
     * check on that range will not include them.
     */
    public static int SING_TWO_LEVEL = 30 ;
    public static int MULTI_CHECK_BOX_LEVEL = 6 ;
    public static int MULTI_BOTTOM_DIGLOG_TYPE = 7 ;
    public static int MULTI_ONE_LEVEL = 8 ;
    public static int MULTI_TWO_LEVEL = 50 ;
    public static int SIGN_TYPE = 9 ;
    public static int DATE_TYPE = 10 ;
}
