/*
 * Serializable pair of one TaskJflzPrj and one TaskJflzFw plus an int type; prj and tb stay null
 * and type stays 0 until set. Java serialization also writes prj and tb, so both types must be
 * serializable for it to succeed.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import java.io.Serializable;

public class TaskJflzBean implements Serializable {

    private TaskJflzPrj prj;
    private TaskJflzFw tb;
    private int type;

    public TaskJflzPrj getPrj() {
        return prj;
    }

    public void setPrj(TaskJflzPrj prj) {
        this.prj = prj;
    }

    public TaskJflzFw getTb() {
        return tb;
    }

    public void setTb(TaskJflzFw tb) {
        this.tb = tb;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
