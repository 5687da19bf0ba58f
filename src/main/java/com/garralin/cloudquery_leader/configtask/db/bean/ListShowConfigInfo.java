/*
 * Mirrors that JSON's shape: the outer object holds a ListBean under list, and ListBean holds the
 * column name. Both stay null until set, so callers check getList() before reading the field name.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

/**
 * 任务信息 f_configinfo 中的列表显示配置，如 {"list":{"fieldname":"f_tbbh"}}
 */
public class ListShowConfigInfo {

    private ListBean list;

    public ListBean getList() {
        return list;
    }

    public void setList(ListBean list) {
        this.list = list;
    }

    /**
     * 列表中作为名称显示的字段
     */
    public static class ListBean {
        private String fieldname;

        public String getFieldname() {
            return fieldname;
        }

        public void setFieldname(String fieldname) {
            this.fieldname = fieldname;
        }
    }
}
