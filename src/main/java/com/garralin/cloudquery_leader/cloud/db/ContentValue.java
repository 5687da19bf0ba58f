/*
 * One field of an imported row; its value is held untyped as Object.
 */
package com.garralin.cloudquery_leader.cloud.db;

/**
 * 导入一行数据时的单个字段值：名称、类型与读出的值
 */
public class ContentValue {
    public String name;
    public String type;
    public Object value;
}
