/*
 * Extends TaskPrj with three String fields, stqlx, xfjbPrjId and zl, each a plain getter and
 * setter pair that stores the value as given, null included.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

public class TaskWjbsPrj extends TaskPrj {

    private String stqlx;
    private String xfjbPrjId;
    private String zl;

    public String getStqlx() {
        return stqlx;
    }

    public void setStqlx(String stqlx) {
        this.stqlx = stqlx;
    }

    public String getXfjbPrjId() {
        return xfjbPrjId;
    }

    public void setXfjbPrjId(String xfjbPrjId) {
        this.xfjbPrjId = xfjbPrjId;
    }

    public String getZl() {
        return zl;
    }

    public void setZl(String zl) {
        this.zl = zl;
    }
}
