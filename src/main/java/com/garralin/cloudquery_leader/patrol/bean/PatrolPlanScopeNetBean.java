/*
 * Binds one scope entry of a patrol plan to JSON via fastjson, mapping five String fields to
 * f-prefixed keys in both directions with plain accessors.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PatrolPlanScopeNetBean implements Serializable {
    /**
     * Unlike the other patrol beans, this class reads fCreatetime as a String. Its text is kept as
     * sent and must be parsed before any time comparison.
     */
    @JSONField(name = "fCreatetime")
    private String createtime;
    @JSONField(name = "fDesc")
    private String desc;
    @JSONField(name = "fId")
    private String id;
    @JSONField(name = "fScope")
    private String scope;
    @JSONField(name = "fUserid")
    private String userid;

    public String getCreatetime() {
        return this.createtime;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getId() {
        return this.id;
    }

    public String getScope() {
        return this.scope;
    }

    public String getUserid() {
        return this.userid;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
