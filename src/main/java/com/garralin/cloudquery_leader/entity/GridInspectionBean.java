/*
 * Mutable record with one getter and setter per field and only the implicit no-argument
 * constructor, so an instance starts with null strings and a zero time and is filled field by
 * field.
 */
package com.garralin.cloudquery_leader.entity;

/**
 * 网格巡查记录：巡查人、角色、所在区域和时间（毫秒）
 */
public class GridInspectionBean {
    private String rname;
    private String rolename;
    private String regionName;
    /**
     * Zero until set, which reads as the epoch rather than as missing.
     */
    private long createtime;

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }
}
