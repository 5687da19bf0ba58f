/*
 * Extends TaskPrj with address, code, desc and xzqdm strings, an int source and a myCreate flag,
 * all reached through plain getters and setters with no validation.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

public class TaskXfjbPrj extends TaskPrj {

    private String address;
    private String code;
    private String desc;
    /**
     * An unset source reads as 0, and the setter accepts any int without a range check.
     */
    private int source;
    private String xzqdm;
    /**
     * Defaults to false until setMyCreate(true) is called.
     */
    private boolean myCreate;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getXzqdm() {
        return xzqdm;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public boolean isMyCreate() {
        return myCreate;
    }

    public void setMyCreate(boolean myCreate) {
        this.myCreate = myCreate;
    }
}
