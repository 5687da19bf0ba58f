/*
 * Extends TaskPrj with three String fields, bz, xclx and zone, which plain getters and setters
 * store and return unchanged.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

public class TaskXcJgPrj extends TaskPrj {

    private String bz;
    private String xclx;
    private String zone;

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getXclx() {
        return xclx;
    }

    public void setXclx(String xclx) {
        this.xclx = xclx;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }
}
