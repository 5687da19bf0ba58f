/*
 * Holds a named list of TaskPrj together with a selection flag and an integer type code. All state
 * is plain fields reached through getters and setters.
 */
package com.garralin.cloudquery_leader.dailytask.upload;

import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;

import java.util.List;

public class GroupPrj {
    private String groupName;
    private boolean isSelect;
    private List<TaskPrj> taskPrjList;
    /**
     * Defaults to 909 until setGALLERY_TYPE replaces it.
     */
    private int GALLERY_TYPE = 909;

    public int getGALLERY_TYPE() {
        return GALLERY_TYPE;
    }

    public void setGALLERY_TYPE(int GALLERY_TYPE) {
        this.GALLERY_TYPE = GALLERY_TYPE;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<TaskPrj> getTaskPrjList() {
        return taskPrjList;
    }

    public void setTaskPrjList(List<TaskPrj> taskPrjList) {
        this.taskPrjList = taskPrjList;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
