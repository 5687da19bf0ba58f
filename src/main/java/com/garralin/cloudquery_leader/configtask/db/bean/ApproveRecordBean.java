/*
 * Mutable holder for one approval step on a task's spot record: which task and spot it belongs to,
 * who acted and when, the current and next step, the decision code, remarks, and two attached
 * lists of ids and media. It has no logic of its own, since each accessor reads or writes its
 * field directly, so any checking of the codes noted on the fields has to happen in the callers.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.util.ArrayList;
import java.util.List;

public class ApproveRecordBean {
    private String id ;
    private String taskid ;
    private String tbid ;
    private int sjlx;//1 外业； 2 内业
    private String approveUser ; //提交时使用
    private int approveUserId ;
    private int nextstep ;
    private String approveTime ;
    private int stepindex ;
    private String stepname ;
    private int status ;
    private int option ; //审批提交还是退回 1 提交 0 退回 -1 暂存
    private int type ; //审批类型 1 情况属实选择 2情况属实无需选择
    private String remark ;
    /**
     * Starts as an empty list so callers can add ids without a null check. getZzcl hands out this
     * same list, so adding to the returned list changes the record.
     */
    private List<String> zzcl = new ArrayList<>();//存id

    /**
     * Follows the same live-list rule as zzcl: callers may append Media to the list returned by
     * getMediaList.
     */
    private List<Media> mediaList = new ArrayList<>();//现场取证

    private String description ;

    public String getApproveTime() {
        return approveTime;
    }

    public String getApproveUser() {
        return approveUser;
    }

    public int getApproveUserId() {
        return approveUserId;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public List<Media> getMediaList() {
        return mediaList;
    }

    public int getNextstep() {
        return nextstep;
    }

    public int getOption() {
        return option;
    }

    public String getRemark() {
        return remark;
    }

    public int getSjlx() {
        return sjlx;
    }

    public int getStatus() {
        return status;
    }

    public int getStepindex() {
        return stepindex;
    }

    public String getStepname() {
        return stepname;
    }

    public String getTaskid() {
        return taskid;
    }

    public String getTbid() {
        return tbid;
    }

    public int getType() {
        return type;
    }

    public List<String> getZzcl() {
        return zzcl;
    }

    public void setApproveTime(String approveTime) {
        this.approveTime = approveTime;
    }

    public void setApproveUser(String approveUser) {
        this.approveUser = approveUser;
    }

    public void setApproveUserId(int approveUserId) {
        this.approveUserId = approveUserId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Replaces the list object rather than copying into it. After this call, a list obtained
     * earlier from getMediaList is no longer the record's list, and passing null removes the
     * empty-list default.
     */
    public void setMediaList(List<Media> mediaList) {
        this.mediaList = mediaList;
    }

    public void setNextstep(int nextstep) {
        this.nextstep = nextstep;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSjlx(int sjlx) {
        this.sjlx = sjlx;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStepindex(int stepindex) {
        this.stepindex = stepindex;
    }

    public void setStepname(String stepname) {
        this.stepname = stepname;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public void setTbid(String tbid) {
        this.tbid = tbid;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Replaces the list the same way setMediaList does: references taken earlier from getZzcl are
     * detached, and null is stored as given.
     */
    public void setZzcl(List<String> zzcl) {
        this.zzcl = zzcl;
    }
}
