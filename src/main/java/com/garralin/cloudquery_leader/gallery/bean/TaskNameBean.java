/*
 * Holds a task name with a selected flag, plus an id and a count; because it is Serializable, all
 * four fields travel together when the object is serialized.
 */
package com.garralin.cloudquery_leader.gallery.bean;

import java.io.Serializable;

public class TaskNameBean implements Serializable {

    private String taskName;
    private boolean select;
    private String taskId;
    private int num;

    /**
     * Leaves taskId null and num 0.
     */
    public TaskNameBean(boolean select, String taskName) {
        this.select = select;
        this.taskName = taskName;
    }

    public TaskNameBean(boolean select, String taskName, String taskId, int num) {
        this.select = select;
        this.taskName = taskName;
        this.taskId = taskId;
        this.num = num;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Only changes this instance; nothing here clears the flag on other beans.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
