/*
 * Bean for one survey task, with its code, name, time strings, requirement text, current area
 * code, two per-user counters and the task's areas. It also has an expand state for showing the
 * task in a list. It is read and written only through getters and setters and has no logic of its
 * own. TaskSumbitAdapter reads getCode, getSubmitTime and the display name built from it.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

import java.util.List;

public class Task {
    /**
     * Per the NONE comment, NONE means no spatial filtering, while EXPAND and COLLAPSE are the
     * open and closed list states.
     */
    public enum ExpandState {
        NONE,//代表 没有以空间过滤
        EXPAND,
        COLLAPSE
    };

    private String code;
    private String name;
    private String startTime;
    private String endTime;
    private String taskRequirement;
    private String loadTime;
    /**
     * Kept as a string timestamp; TaskSumbitAdapter treats null or empty as "no upload yet" and
     * otherwise passes it to TimeUtil.stampToDateYear.
     */
    private String submitTime;
    private String curAreaCode;

    private int myTotalNum;
    private int myYjzNum;

    /**
     * Has no initializer, so it stays null until setTaskAreaMissionList is called, unlike
     * TaskAreaEntity.listMission, which starts as an empty list.
     */
    private List<TaskAreaEntity> taskAreaMissionList;


    /**
     * New tasks start collapsed, not NONE.
     */
    private ExpandState expandState = ExpandState.COLLAPSE;

    public String getCode() {
        return code;
    }

    public String getCurAreaCode() {
        return curAreaCode;
    }

    public String getEndTime() {
        return endTime;
    }

    public ExpandState getExpandState() {
        return expandState;
    }

    public String getLoadTime() {
        return loadTime;
    }

    public int getMyTotalNum() {
        return myTotalNum;
    }

    public int getMyYjzNum() {
        return myYjzNum;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public List<TaskAreaEntity> getTaskAreaMissionList() {
        return taskAreaMissionList;
    }

    public String getTaskRequirement() {
        return taskRequirement;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurAreaCode(String curAreaCode) {
        this.curAreaCode = curAreaCode;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setExpandState(ExpandState expandState) {
        this.expandState = expandState;
    }

    public void setLoadTime(String loadTime) {
        this.loadTime = loadTime;
    }

    public void setMyTotalNum(int myTotalNum) {
        this.myTotalNum = myTotalNum;
    }

    public void setMyYjzNum(int myYjzNum) {
        this.myYjzNum = myYjzNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public void setTaskAreaMissionList(List<TaskAreaEntity> taskAreaMissionList) {
        this.taskAreaMissionList = taskAreaMissionList;
    }

    public void setTaskRequirement(String taskRequirement) {
        this.taskRequirement = taskRequirement;
    }
}
