/*
 * A serializable holder for one patrol task as exchanged in JSON, with getters and setters and no
 * other logic. Fastjson reads and writes the annotated fields under the wire key given in
 * @JSONField rather than the Java name. For example, taskNum travels as "xsCount" and signNum as
 * "signCount". Fields without the annotation (progress, reject, week, workReportCount, year) use
 * their own names as keys.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PatrolTaskNetBean implements Serializable {
    /**
     * The JSON key "fCreatetime" fills this field, and the other "f"-prefixed keys map the same
     * way to endtime, id, planId, starttime, state and taskname.
     */
    @JSONField(name = "fCreatetime")
    private long createtime; //任务的创建时间
    @JSONField(name = "fEndtime")
    private long endtime; //任务的结束时间
    @JSONField(name = "fId")
    private String id; //任务的id
    @JSONField(name = "fPlanid")
    private String planId; //任务的xsjhid
    /**
     * No annotation, so this maps to the key "progress"; it is a double, so fractional values are
     * kept.
     */
    private double progress; //任务的进展情况
    private int reject; //任务的拒绝数
    /**
     * The wire key is "signCount", so JSON carrying "signNum" would leave this at 0.
     */
    @JSONField(name = "signCount")
    private int signNum; //任务的签到数
    @JSONField(name = "fStarttime")
    private long starttime; //任务的开始时间
    @JSONField(name = "fState")
    private String state; //任务的状态
    /**
     * Filled from the key "xsCount", which differs from the field name.
     */
    @JSONField(name = "xsCount")
    private int taskNum;
    @JSONField(name = "fName")
    private String taskname;
    /**
     * week and year have no annotation and map to the keys "week" and "year".
     */
    private int week;
    private int workReportCount;//任务的工作日报数量
    private int year;
    /**
     * Filled from "zeroReportCount"; workReportCount above keeps its own name as key.
     */
    @JSONField(name = "zeroReportCount")
    private int zeroReport;//任务的零工作日报数量

    public long getCreatetime() {
        return createtime;
    }

    public long getEndtime() {
        return endtime;
    }

    public String getId() {
        return id;
    }

    public String getPlanId() {
        return planId;
    }

    public double getProgress() {
        return progress;
    }

    public int getReject() {
        return reject;
    }

    public int getSignNum() {
        return signNum;
    }

    public long getStarttime() {
        return starttime;
    }

    public String getState() {
        return state;
    }

    public int getTaskNum() {
        return taskNum;
    }

    public String getTaskname() {
        return taskname;
    }

    public int getWeek() {
        return week;
    }

    public int getWorkReportCount() {
        return workReportCount;
    }

    public int getYear() {
        return year;
    }

    public int getZeroReport() {
        return zeroReport;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setReject(int reject) {
        this.reject = reject;
    }

    public void setSignNum(int signNum) {
        this.signNum = signNum;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTaskNum(int taskNum) {
        this.taskNum = taskNum;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setWorkReportCount(int workReportCount) {
        this.workReportCount = workReportCount;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setZeroReport(int zeroReport) {
        this.zeroReport = zeroReport;
    }
}
