/*
 * Extends Gallery with nine String fields, each exposed through a plain getter and setter that
 * stores the value as given, with no parsing, range check or link between fields.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;

public class TaskWjbsTb extends Gallery {

    /**
     * Every field is a String, even where a number may be stored, so nothing in this class parses
     * or validates numeric text; a value never set stays null.
     */
    private String bslx;
    private String jsmj;
    private String jssl;
    private String rzmj;
    private String rzsl;
    private String wyhcjl;
    private String xmyt;
    private String ysmj;
    private String yssl;

    public String getBslx() {
        return bslx;
    }

    public void setBslx(String bslx) {
        this.bslx = bslx;
    }

    public String getJsmj() {
        return jsmj;
    }

    public void setJsmj(String jsmj) {
        this.jsmj = jsmj;
    }

    public String getJssl() {
        return jssl;
    }

    public void setJssl(String jssl) {
        this.jssl = jssl;
    }

    public String getRzmj() {
        return rzmj;
    }

    public void setRzmj(String rzmj) {
        this.rzmj = rzmj;
    }

    public String getRzsl() {
        return rzsl;
    }

    public void setRzsl(String rzsl) {
        this.rzsl = rzsl;
    }

    public String getWyhcjl() {
        return wyhcjl;
    }

    public void setWyhcjl(String wyhcjl) {
        this.wyhcjl = wyhcjl;
    }

    public String getXmyt() {
        return xmyt;
    }

    public void setXmyt(String xmyt) {
        this.xmyt = xmyt;
    }

    public String getYsmj() {
        return ysmj;
    }

    public void setYsmj(String ysmj) {
        this.ysmj = ysmj;
    }

    public String getYssl() {
        return yssl;
    }

    public void setYssl(String yssl) {
        this.yssl = yssl;
    }
}
