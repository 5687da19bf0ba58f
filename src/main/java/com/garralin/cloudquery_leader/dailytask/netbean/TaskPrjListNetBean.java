/*
 * Wraps a list of TaskPrj in a field named data, read and replaced through a getter and setter.
 */
package com.garralin.cloudquery_leader.dailytask.netbean;

import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;

import java.util.List;

public class TaskPrjListNetBean {
    private List<TaskPrj> data;

    public List<TaskPrj> getData() {
        return data;
    }

    public void setData(List<TaskPrj> data) {
        this.data = data;
    }
}
