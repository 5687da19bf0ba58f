/*
 * String codes for the data type of a configured field, from "1" for long text to "10" for a
 * signature. Because they are strings, compare them with equals; in text order "10" sorts before
 * "2", so any range or ordering test needs parsing first.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class FieldTypeDef {

    /**
     * 长文本
     */
    public static final String TYPE_LONG_TEXT = "1" ;

    /**
     * 短文本
     */
    public static final String TYPE_SHORT_TEXT = "2" ;

    /**
     * 数字
     */
    public static final String TYPE_NUMBER = "3" ;

    /**
     * 日期
     */
    public static final String TYPE_DATE = "4" ;

    /**
     * 时间戳
     */
    public static final String TYPE_TIME = "5" ;

    /**
     * 编号
     */
    public static final String TYPE_BH = "6" ;

    /**
     * 计算面积
     */
    public static final String TYPE_AREA = "7" ;

    /**
     * 整形
     */
    public static final String TYPE_INT = "8" ;

    /**
     * 拓扑字段
     */
    public static final String TYPE_GEOMETRY = "9" ;

    /**
     * 签字字段
     */
    public static final String TYPE_SIGN = "10" ;
}
