/*
 * One sign-in record: an address, the exact sign-in time, a latitude and longitude pair and a
 * region code, held in serializable fields with plain getters and setters and no checks.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;

public class SignInBean implements Serializable {
    private String f_addr; //地址
    private long f_createtime; //签到的准确时间
    /**
     * Latitude and longitude are separate doubles, and nothing here checks their range.
     */
    private double f_lat; //纬度
    private double f_lon; //经度
    private String f_regioncode; //区域代码

    public String getF_addr() {
        return f_addr;
    }

    public long getF_createtime() {
        return f_createtime;
    }

    public double getF_lat() {
        return f_lat;
    }

    public double getF_lon() {
        return f_lon;
    }

    public String getF_regioncode() {
        return f_regioncode;
    }

    public void setF_addr(String f_addr) {
        this.f_addr = f_addr;
    }

    public void setF_createtime(long f_createtime) {
        this.f_createtime = f_createtime;
    }

    public void setF_lat(double f_lat) {
        this.f_lat = f_lat;
    }

    public void setF_lon(double f_lon) {
        this.f_lon = f_lon;
    }

    public void setF_regioncode(String f_regioncode) {
        this.f_regioncode = f_regioncode;
    }
}
