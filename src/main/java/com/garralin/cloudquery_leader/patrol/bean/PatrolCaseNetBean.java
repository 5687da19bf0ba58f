/*
 * Maps one patrol case record to and from JSON through fastjson, binding each Java field to an
 * f-prefixed key via @JSONField. Three fields, createtime, id and userid, are marked serialize =
 * false, so fastjson fills them when parsing but omits them when this bean is written back to
 * JSON. The other eight fields are bound in both directions.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PatrolCaseNetBean implements Serializable {
    /**
     * Kept as a long, unlike the String xcsj field, so a missing value reads as 0 rather than
     * null.
     */
    @JSONField(name = "fCreatetime", serialize = false)
    private long createtime;
    /**
     * Because this field is left out of output, a case that is built or edited locally and then
     * serialized carries no id, even if one was set.
     */
    @JSONField(name = "fId", serialize = false)
    private String id;
    @JSONField(name = "fPlanid")
    private String planid;
    @JSONField(name = "fQxywlx")
    private String qxywlx;
    @JSONField(name = "fUserid", serialize = false)
    private String userid;
    @JSONField(name = "fXcjbqk")
    private String xcjbqk;
    @JSONField(name = "fXclx")
    private String xclx;
    @JSONField(name = "fXcqylx")
    private String xcqylx;
    @JSONField(name = "fXcry")
    private String xcry;
    @JSONField(name = "fXcsj")
    private String xcsj;
    @JSONField(name = "fXsrwid")
    private String xsrwid;

    public long getCreatetime() {
        return this.createtime;
    }

    public String getId() {
        return this.id;
    }

    public String getPlanid() {
        return this.planid;
    }

    public String getQxywlx() {
        return this.qxywlx;
    }

    public String getUserid() {
        return this.userid;
    }

    public String getXcjbqk() {
        return this.xcjbqk;
    }

    public String getXclx() {
        return this.xclx;
    }

    public String getXcqylx() {
        return this.xcqylx;
    }

    public String getXcry() {
        return this.xcry;
    }

    public String getXcsj() {
        return this.xcsj;
    }

    public String getXsrwid() {
        return this.xsrwid;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlanid(String planid) {
        this.planid = planid;
    }

    public void setQxywlx(String qxywlx) {
        this.qxywlx = qxywlx;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setXcjbqk(String xcjbqk) {
        this.xcjbqk = xcjbqk;
    }

    public void setXclx(String xclx) {
        this.xclx = xclx;
    }

    public void setXcqylx(String xcqylx) {
        this.xcqylx = xcqylx;
    }

    public void setXcry(String xcry) {
        this.xcry = xcry;
    }

    public void setXcsj(String xcsj) {
        this.xcsj = xcsj;
    }

    public void setXsrwid(String xsrwid) {
        this.xsrwid = xsrwid;
    }
}
