/*
 * Binds one content entry of a patrol plan to JSON via fastjson, mapping all six fields to
 * f-prefixed keys in both directions. The planid field is stored as given, and nothing in this
 * class checks it against a plan.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PatrolPlanContentNetBean implements Serializable {
    @JSONField(name = "fContent")
    private String content;
    /**
     * Held as a long, so an absent fCreatetime parses to 0. PatrolPlanScopeNetBean keeps the same
     * key as a String, so the two cannot share time-handling code unchanged.
     */
    @JSONField(name = "fCreatetime")
    private long createtime;
    @JSONField(name = "fDesc")
    private String desc;
    @JSONField(name = "fId")
    private String id;
    @JSONField(name = "fPlanid")
    private String planid;
    @JSONField(name = "fUserid")
    private String userid;

    public String getContent() {
        return this.content;
    }

    public long getCreatetime() {
        return this.createtime;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getId() {
        return this.id;
    }

    public String getPlanid() {
        return this.planid;
    }

    public String getUserid() {
        return this.userid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlanid(String planid) {
        this.planid = planid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
