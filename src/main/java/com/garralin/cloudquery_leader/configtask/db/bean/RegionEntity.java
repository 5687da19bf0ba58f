/*
 * Serializable node of a region tree. Code, parent code pcode and level place the node, lat and
 * lon give a point, and xmin to ymax give a bounding box. regionEntityList holds the children, so
 * nested regions form a hierarchy. chosen marks selection, and two int flags, straightcity and
 * hasPermission, are set through their setters.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RegionEntity implements Serializable {

    private String code;
    private double lat;
    private int level;
    private double lon;
    private String name;
    private String pcode;
    /**
     * Starts as an empty ArrayList, so the getter is non-null unless null is passed to the setter.
     * The getter returns this same list, so adding to it changes this entity's children.
     */
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    /**
     * All four box limits default to 0.0, so a box that was never set is a single point at the
     * origin.
     */
    private double xmax;
    private double xmin;
    private double ymax;
    private double ymin;
    private boolean chosen;
    private int straightcity;
    private int hasPermission;

    /**
     * 1有权限 0无权限
     */
    public int hasPermission() {
        // Defaults to 0, meaning no permission, until setHasPermission is called.
        return hasPermission;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public List<RegionEntity> getRegionEntityList() {
        return regionEntityList;
    }

    public void setRegionEntityList(List<RegionEntity> regionEntityList) {
        this.regionEntityList = regionEntityList;
    }

    public double getXmax() {
        return xmax;
    }

    public void setXmax(double xmax) {
        this.xmax = xmax;
    }

    public double getXmin() {
        return xmin;
    }

    public void setXmin(double xmin) {
        this.xmin = xmin;
    }

    public double getYmax() {
        return ymax;
    }

    public void setYmax(double ymax) {
        this.ymax = ymax;
    }

    public double getYmin() {
        return ymin;
    }

    public void setYmin(double ymin) {
        this.ymin = ymin;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    public void setStraightcity(int straightcity) {
        this.straightcity = straightcity;
    }

    public void setHasPermission(int hasPermission) {
        this.hasPermission = hasPermission;
    }
}
