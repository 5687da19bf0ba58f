/*
 * Serializable user profile of six Strings, each with a getter and setter and null until set.
 */
package com.garralin.cloudquery_leader.entity;

import java.io.Serializable;

/**
 * 用户详情：姓名、工作单位、所属省份代码（逗号分隔）、角色、标签、问题类型
 */
public class UserDetail implements Serializable {
    private String name;
    private String gzdw;
    /**
     * Stored as one comma-separated string; nothing here splits it, so parsing into codes is left
     * to callers.
     */
    private String sjsf;
    /**
     * roleNames, tags and problemTypeNames are likewise single Strings, not lists, however many
     * names they carry.
     */
    private String roleNames;
    private String tags;
    private String problemTypeNames;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGzdw() {
        return gzdw;
    }

    public void setGzdw(String gzdw) {
        this.gzdw = gzdw;
    }

    public String getSjsf() {
        return sjsf;
    }

    public void setSjsf(String sjsf) {
        this.sjsf = sjsf;
    }

    public String getRoleNames() {
        return roleNames;
    }

    public void setRoleNames(String roleNames) {
        this.roleNames = roleNames;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getProblemTypeNames() {
        return problemTypeNames;
    }

    public void setProblemTypeNames(String problemTypeNames) {
        this.problemTypeNames = problemTypeNames;
    }
}
