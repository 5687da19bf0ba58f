package com.garralin.cloudquery_leader.configtask.db.auto.dao;

/**
 * 字段分组表（tbtsk_group）f_groupcode 的取值
 */
public class GroupCode {
    /**
     * 列表显示字段
     */
    public static final String LIST = "list";
    /**
     * 搜索字段
     */
    public static final String SEARCH = "search";
    /**
     * 筛选字段
     */
    public static final String FILTER = "filter";
    /**
     * 详情页的标签页字段
     */
    public static final String TAB = "tab";
}
