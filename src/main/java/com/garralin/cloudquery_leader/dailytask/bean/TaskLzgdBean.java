/*
 * Serializable pair of one TaskLzgdPrj and one TaskLzgdTb with an int type; prj and tb are null
 * and type is 0 until set. Java serialization writes prj and tb as well, so both types must be
 * serializable.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import java.io.Serializable;

public class TaskLzgdBean implements Serializable {

    private TaskLzgdPrj prj;
    private TaskLzgdTb tb;
    private int type;

    public TaskLzgdPrj getPrj() {
        return prj;
    }

    public void setPrj(TaskLzgdPrj prj) {
        this.prj = prj;
    }

    public TaskLzgdTb getTb() {
        return tb;
    }

    public void setTb(TaskLzgdTb tb) {
        this.tb = tb;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
