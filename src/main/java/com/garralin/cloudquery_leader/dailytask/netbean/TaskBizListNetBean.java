/*
 * Wraps a list of TaskBiz in a field named data, read and replaced through a getter and setter.
 */
package com.garralin.cloudquery_leader.dailytask.netbean;

import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;

import java.util.List;

public class TaskBizListNetBean {
    private List<TaskBiz> data;

    public List<TaskBiz> getData() {
        return data;
    }

    public void setData(List<TaskBiz> data) {
        this.data = data;
    }
}
