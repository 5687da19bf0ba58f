package com.garralin.cloudquery_leader.cloud.db;

/**
 * 表字段：名称、类型与是否非空（PRAGMA table_info 的 notnull，1 为非空）
 */
public class Column {
    public String name;
    public String type;
    public int notnull;
}
