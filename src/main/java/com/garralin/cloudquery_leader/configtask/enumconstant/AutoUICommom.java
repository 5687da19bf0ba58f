/*
 * Integer codes for the kinds of form controls, with predicates that classify a code. The codes
 * are public and static but not final, so each predicate compares against whatever values the
 * fields hold when it is called.
 */
package com.garralin.cloudquery_leader.configtask.enumconstant;

public class AutoUICommom {
    /**
     * 文本输入框
     */
    public static int EDIT_TYPE = 1;

    /**
     * 时间日期选择框
     */
    public static int TIME_TYPE = 2;

    /**
     * RADIO单选框类型
     */
    public static int RADIO_TYPE = 3;

    /**
     * 底部多级单选选择框类型
     */
    public static int BOTTOM_DIGLOG_TYPE = 4;

    /**
     * 底部多级多选选择框类型
     */
    public static int MULTI_BOTTOM_DIGLOG_TYPE = 7;

    /**
     * 界面的单选一级下拉框、点选一级
     */
    public static int  SING_ONE_LEVEL = 5;

    /**
     * 多选一级
     */
    public static int  MULTI_ONE_LEVEL = 8;

    /**
     * 界面的单选多级下拉框、点选多级
     */
    public static int  SING_TWO_LEVEL = 30;

    /**
     * 界面的多选多级下拉框
     */
    public static int MULTI_TWO_LEVEL = 50;

    /**
     * 多选一级下拉框
     */
    public static int MULTI_CHECK_BOX_LEVEL = 6;

    /**
     * 文本类型
     */
    public static int TEXT_TYPE = 0;

    /**
     * 用于不好处理的类型构建，用户后续自定义处理
     */
    public static int BHDL_TYPE = 99;

    /**
     * 签名类型
     */
    public static int SIGN_TYPE = 9;

    /**
     * 日期
     */
    public static int DATE_TYPE = 10;

    /**
     * 年份
     */
    public static int YEAR_TYPE = 12;

    public static boolean isEditType(int type){
        return type == EDIT_TYPE;
    }

    public static boolean isTextType(int type){
        return type == TEXT_TYPE;
    }

    public static boolean isRadioType(int type){
        return type == RADIO_TYPE;
    }

    public static boolean isSignType(int type){
        return type == SIGN_TYPE;
    }

    /**
     * True for the ten selection-style codes, including date, time and year; the edit, text,
     * radio, sign and 99 codes all give false. For example, 2 gives true and 3 gives false.
     */
    public static boolean isChooseType(int type){
        return type == MULTI_ONE_LEVEL || type == SING_ONE_LEVEL || type == SING_TWO_LEVEL || type == MULTI_TWO_LEVEL || type == BOTTOM_DIGLOG_TYPE || type == MULTI_CHECK_BOX_LEVEL || type == TIME_TYPE || type == YEAR_TYPE || type == MULTI_BOTTOM_DIGLOG_TYPE || type == DATE_TYPE;
    }
}
