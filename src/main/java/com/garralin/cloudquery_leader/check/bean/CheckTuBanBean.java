/*
 * Holds four values of one record, f_id, shape, f_tbbh and an int f_status, behind plain
 * accessors. It is Serializable so it can be passed whole, and toString prints all four with the
 * text fields in quotes.
 */
package com.garralin.cloudquery_leader.check.bean;

import java.io.Serializable;

public class CheckTuBanBean implements Serializable {

    private String f_id;
    private String shape;
    private String f_tbbh;
    /**
     * Defaults to 0 until setF_status is called.
     */
    private int f_status;

    public String getF_id() {
        return f_id;
    }

    public int getF_status() {
        return f_status;
    }

    public String getF_tbbh() {
        return f_tbbh;
    }

    public String getShape() {
        return shape;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public void setF_status(int f_status) {
        this.f_status = f_status;
    }

    public void setF_tbbh(String f_tbbh) {
        this.f_tbbh = f_tbbh;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    @Override
    public String toString() {
        return "CheckTuBanBean{" +
                "f_id='" + f_id + '\'' +
                ", shape='" + shape + '\'' +
                ", f_tbbh='" + f_tbbh + '\'' +
                ", f_status=" + f_status +
                '}';
    }
}
