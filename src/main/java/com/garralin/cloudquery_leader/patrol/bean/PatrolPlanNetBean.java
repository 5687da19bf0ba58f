/*
 * Maps one patrol plan summary to and from JSON through fastjson. Most fields use f-prefixed keys,
 * but completeCount, state and taskCount use keys equal to their Java names. Times are longs,
 * counts and state are ints, and rate is a String, so every numeric field reads 0 when absent.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PatrolPlanNetBean implements Serializable {
    /**
     * completeCount and taskCount are stored separately, and nothing here derives rate from them.
     * For a plan with 3 of 10 tasks done, rate holds whatever the source sent, not a computed 30%.
     */
    @JSONField(name = "completeCount")
    private int completeCount;
    @JSONField(name = "fCreatetime")
    private long createtime;
    /**
     * Start and end times are independent longs; nothing enforces starttime <= endtime.
     */
    @JSONField(name = "fEndtime")
    private long endtime;
    @JSONField(name = "fId")
    private String id;
    @JSONField(name = "fName")
    private String name;
    @JSONField(name = "fRate")
    private String rate;
    @JSONField(name = "fRegionname")
    private String regionname;
    @JSONField(name = "fRelProgram")
    private String relProgram;
    @JSONField(name = "fStarttime")
    private long starttime;
    /**
     * The annotation repeats the Java name, which pins the key to state even if the field is
     * renamed.
     */
    @JSONField(name = "state")
    private int state;
    @JSONField(name = "taskCount")
    private int taskCount;
    @JSONField(name = "fUserid")
    private String userid;

    public int getCompleteCount() {
        return this.completeCount;
    }

    public long getCreatetime() {
        return this.createtime;
    }

    public long getEndtime() {
        return this.endtime;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getRate() {
        return this.rate;
    }

    public String getRegionname() {
        return this.regionname;
    }

    public String getRelProgram() {
        return this.relProgram;
    }

    public long getStarttime() {
        return this.starttime;
    }

    public int getState() {
        return this.state;
    }

    public int getTaskCount() {
        return this.taskCount;
    }

    public String getUserid() {
        return this.userid;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setRegionname(String regionname) {
        this.regionname = regionname;
    }

    public void setRelProgram(String relProgram) {
        this.relProgram = relProgram;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
