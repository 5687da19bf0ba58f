/*
 * Serializable record of one bizId with three long values, startTime, endTime and time, each
 * reading 0 until set. The setters store values as given, so nothing ensures endTime is not before
 * startTime or that time relates to either.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import java.io.Serializable;

public class TaskLoadRecord implements Serializable {

    private String bizId;
    private long endTime;
    private long startTime;
    private long time;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
