/*
 * Bean for one area within a task, identified by area and task code, holding its missions, three
 * per-user counters and a flag for whether all of the area's missions are chosen.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

import java.util.ArrayList;
import java.util.List;

public class TaskAreaEntity {
    private String areaCode;
    private String taskCode;
    private String areaName;

    /**
     * Starts as an empty ArrayList and is public, so callers add missions to it directly instead
     * of using a setter.
     */
    public List<Mission> listMission = new ArrayList<>();

    /**
     * The three counters are stored separately from listMission and are not recomputed from it, so
     * a caller that changes the list must update them as well.
     */
    private int myNum;
    private int myYjzNum;
    private int myWjzNum;

    public boolean isAllChose = true; //用于标识当前区县下的所有任务是否被选中

    public String getAreaCode() {
        return areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public int getMyNum() {
        return myNum;
    }

    public int getMyWjzNum() {
        return myWjzNum;
    }

    public int getMyYjzNum() {
        return myYjzNum;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setMyNum(int myNum) {
        this.myNum = myNum;
    }

    public void setMyWjzNum(int myWjzNum) {
        this.myWjzNum = myWjzNum;
    }

    public void setMyYjzNum(int myYjzNum) {
        this.myYjzNum = myYjzNum;
    }

    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }
}
