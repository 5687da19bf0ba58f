/*
 * Serializable data holder for an archive template: id, name, type, group, number, tag, an area as
 * WKT text with its center coordinates, and the region name. The selected flag is plain pick state
 * for lists and is not tied to any other field.
 */
package com.garralin.cloudquery_leader.workmate.bean;

import java.io.Serializable;

/**
 * 档案百科模板
 */
public class ArchiveTemplateBean implements Serializable {

    private String id;           //模板id
    private String name;         //模板名称
    private int type;            //模板类型
    private String groupName;    //分组名称
    private String bh;           //编号
    private String tag;          //标签
    /**
     * The area is kept as unparsed WKT text; the center is stored separately and is not derived
     * from it here.
     */
    private String wkt;          //范围
    /**
     * Both coordinates default to 0 until set, which looks the same as a real point at 0, 0.
     */
    private double centerLat;    //中心纬度
    private double centerLon;    //中心经度
    private String regionName;   //行政区名称
    /**
     * Defaults to false; only the setter changes it.
     */
    private boolean selected;    //选择状态

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getBh() {
        return bh;
    }

    public void setBh(String bh) {
        this.bh = bh;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getWkt() {
        return wkt;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }

    public double getCenterLat() {
        return centerLat;
    }

    public void setCenterLat(double centerLat) {
        this.centerLat = centerLat;
    }

    public double getCenterLon() {
        return centerLon;
    }

    public void setCenterLon(double centerLon) {
        this.centerLon = centerLon;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
