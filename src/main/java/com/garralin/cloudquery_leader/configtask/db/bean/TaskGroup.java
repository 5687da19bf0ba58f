/*
 * Node in a tree of task groups: parentId points upward and taskGroups holds the children,
 * starting as an empty list, while bizRoots starts as null.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;

import java.util.ArrayList;
import java.util.List;

public class TaskGroup {

    public String id;
    public String createDate;
    public String enable;
    public String name;
    public String remark;
    public String pacName;
    public String imgUrl;
    public String parentId;
    public String userId;
    public boolean isSelected;
    public String args;
    public List<BizRoot> bizRoots;
    public List<TaskGroup> taskGroups = new ArrayList<>();

}
