/*
 * Request holding a license, a centre point as x and y strings, an extent string and a list of 3D
 * service entries. Values go in and out only through plain getters and setters, with no checking
 * or conversion.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.util.List;

/**
 * 上传作业区到云端检测能力的请求：中心点、范围与三维服务信息
 */
public class ConfigCloudTaskRepuest {
    private String license;
    private String x;
    private String y;
    private String coorlist;
    /**
     * The element type is a wildcard, so any list can be stored, and readers get its elements only
     * as Object.
     */
    private List<?> plotService3DInfoList;

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getCoorlist() {
        return coorlist;
    }

    public void setCoorlist(String coorlist) {
        this.coorlist = coorlist;
    }

    public List<?> getPlotService3DInfoList() {
        return plotService3DInfoList;
    }

    public void setPlotService3DInfoList(List<?> plotService3DInfoList) {
        this.plotService3DInfoList = plotService3DInfoList;
    }
}
