/*
 * Serializable holder for an integer state code, its display text and a selected flag; the
 * no-argument constructor leaves them 0, null and false, and every setter stores its value as
 * given, with no checks.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import java.io.Serializable;

public class TaskState implements Serializable {

    private int state;
    private String strState;
    private boolean sel;

    public TaskState() {
    }

    public TaskState(int state, String strState, boolean sel) {
        this.state = state;
        this.strState = strState;
        this.sel = sel;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStrState() {
        return strState;
    }

    public void setStrState(String strState) {
        this.strState = strState;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
