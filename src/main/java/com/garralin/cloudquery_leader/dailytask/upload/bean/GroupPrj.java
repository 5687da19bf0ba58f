/*
 * Holds one group of project data for selection lists: a display name, a type code that starts at
 * 909, a group-level selected flag, and two lists that are set separately, one of TaskPrj items
 * and one of Gallery items. Setters store references as given, so lists that are never set stay
 * null.
 */
package com.garralin.cloudquery_leader.dailytask.upload.bean;

import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;

import java.util.List;

public class GroupPrj {
    private String groupName;
    private int GALLERY_TYPE = 909;
    private boolean isSelect;
    private List<TaskPrj> taskPrjList;
    private List<Gallery> jflzFwList;

    public int getGALLERY_TYPE() {
        return GALLERY_TYPE;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<Gallery> getJflzFwList() {
        return jflzFwList;
    }

    public List<TaskPrj> getTaskPrjList() {
        return taskPrjList;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setGALLERY_TYPE(int GALLERY_TYPE) {
        this.GALLERY_TYPE = GALLERY_TYPE;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setJflzFwList(List<Gallery> jflzFwList) {
        this.jflzFwList = jflzFwList;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setTaskPrjList(List<TaskPrj> taskPrjList) {
        this.taskPrjList = taskPrjList;
    }
}
