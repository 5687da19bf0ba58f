/*
 * Maps one patrol program record to and from JSON through fastjson, binding each of its eighteen
 * fields to an f-prefixed key in both directions. Most fields are Strings stored as received.
 * budget and state are ints that read 0 when absent, and createtime is a long. The accessors only
 * store and return values, with no validation or derived fields.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PatrolProgramNetBean implements Serializable {
    /**
     * An int, so an absent fBudget reads as 0 and only whole numbers up to 2147483647 fit.
     * specialFunds, by contrast, is kept as a String.
     */
    @JSONField(name = "fBudget")
    private int budget;
    @JSONField(name = "fContent")
    private String content;
    @JSONField(name = "fCreatetime")
    private long createtime;
    @JSONField(name = "fIsdel")
    private String fIsdel;
    @JSONField(name = "fId")
    private String id;
    @JSONField(name = "fName")
    private String name;
    @JSONField(name = "fNote")
    private String note;
    @JSONField(name = "fOrgid")
    private String orgid;
    @JSONField(name = "fPatrolContent")
    private String patrolContent;
    @JSONField(name = "fPatrolDepartment")
    private String patrolDepartment;
    @JSONField(name = "fPatrolImplementer")
    private String patrolImplementer;
    @JSONField(name = "fPatrolMode")
    private String patrolMode;
    @JSONField(name = "fPatrolParticipant")
    private String patrolParticipant;
    @JSONField(name = "fPatrolVehicle")
    private String patrolVehicle;
    /**
     * Kept as a String, like PatrolRegionScopeNetBean.regioncode, so the two can be compared with
     * equals.
     */
    @JSONField(name = "fRegioncode")
    private String regioncode;
    @JSONField(name = "fSpecialFunds")
    private String specialFunds;
    /**
     * An int that defaults to 0 when absent, whereas fIsdel is a String that defaults to null.
     * Code testing either field must use the matching type.
     */
    @JSONField(name = "fState")
    private int state;
    @JSONField(name = "fUserid")
    private String userid;

    public int getBudget() {
        return this.budget;
    }

    public String getContent() {
        return this.content;
    }

    public long getCreatetime() {
        return this.createtime;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getNote() {
        return this.note;
    }

    public String getOrgid() {
        return this.orgid;
    }

    public String getPatrolContent() {
        return this.patrolContent;
    }

    public String getPatrolDepartment() {
        return this.patrolDepartment;
    }

    public String getPatrolImplementer() {
        return this.patrolImplementer;
    }

    public String getPatrolMode() {
        return this.patrolMode;
    }

    public String getPatrolParticipant() {
        return this.patrolParticipant;
    }

    public String getPatrolVehicle() {
        return this.patrolVehicle;
    }

    public String getRegioncode() {
        return this.regioncode;
    }

    public String getSpecialFunds() {
        return this.specialFunds;
    }

    public int getState() {
        return this.state;
    }

    public String getUserid() {
        return this.userid;
    }

    /**
     * The lower-case f after get mirrors the field name, so a mapper that derives property names
     * from accessors sees fIsdel.
     */
    public String getfIsdel() {
        return this.fIsdel;
    }

    public void setBudget(int budget) {
        this.budget = budget;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public void setPatrolContent(String patrolContent) {
        this.patrolContent = patrolContent;
    }

    public void setPatrolDepartment(String patrolDepartment) {
        this.patrolDepartment = patrolDepartment;
    }

    public void setPatrolImplementer(String patrolImplementer) {
        this.patrolImplementer = patrolImplementer;
    }

    public void setPatrolMode(String patrolMode) {
        this.patrolMode = patrolMode;
    }

    public void setPatrolParticipant(String patrolParticipant) {
        this.patrolParticipant = patrolParticipant;
    }

    public void setPatrolVehicle(String patrolVehicle) {
        this.patrolVehicle = patrolVehicle;
    }

    public void setRegioncode(String regioncode) {
        this.regioncode = regioncode;
    }

    public void setSpecialFunds(String specialFunds) {
        this.specialFunds = specialFunds;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setfIsdel(String fIsdel) {
        this.fIsdel = fIsdel;
    }
}
