/*
 * Request for a configured-task query: who asks (user, version, license), where (centre x and y,
 * extent coorlist, radius) and how (overlay mode, data limit, plug option, distance flag). Every
 * field is read and written through a plain getter and setter. Nothing is parsed or validated, so
 * string coordinates and the radius reach the caller exactly as set.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 配置任务查询作业区/监测区的请求：中心点 x、y（WGS84），作业区范围 coorlist 及叠加、数据限制等选项
 */
public class ConfigTaskRepuest {
    private String userId;
    private String version;
    private String license;
    private String x;
    private String y;
    private String coorlist;
    /**
     * Both ints are primitives, so a request built without their setters carries 0 rather than an
     * absent value.
     */
    private int overlyMode;
    private int datLimit;
    private String taskPlugOption;
    /**
     * The distance flag and radius are strings like x and y, so no numeric range is checked here.
     */
    private String distanceFlag;
    private String radius;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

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

    public int getOverlyMode() {
        return overlyMode;
    }

    public void setOverlyMode(int overlyMode) {
        this.overlyMode = overlyMode;
    }

    public int getDatLimit() {
        return datLimit;
    }

    public void setDatLimit(int datLimit) {
        this.datLimit = datLimit;
    }

    public String getTaskPlugOption() {
        return taskPlugOption;
    }

    public void setTaskPlugOption(String taskPlugOption) {
        this.taskPlugOption = taskPlugOption;
    }

    public String getDistanceFlag() {
        return distanceFlag;
    }

    public void setDistanceFlag(String distanceFlag) {
        this.distanceFlag = distanceFlag;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }
}
