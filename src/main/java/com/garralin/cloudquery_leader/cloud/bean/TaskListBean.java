/*
 * List item holding an icon resource id and a title, readable through getters only; it has no
 * setters.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 任务列表的一项：图标与标题
 */
public class TaskListBean {
    private int resourceId;
    private String title;

    public int getResourceId() {
        return resourceId;
    }

    public String getTitle() {
        return title;
    }
}
