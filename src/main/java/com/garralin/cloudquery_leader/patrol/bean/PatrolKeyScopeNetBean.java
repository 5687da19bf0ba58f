/*
 * Holds one key patrol scope, with fastjson mapping each annotated field to its f-prefixed key and
 * the shape kept as an unparsed string. The isOpen flag is the only member without @JSONField.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PatrolKeyScopeNetBean implements Serializable {
    @JSONField(name = "fArea")
    private String area;
    @JSONField(name = "fDkbh")
    private String dkbh;
    @JSONField(name = "fId")
    private String id;
    /**
     * Unannotated, unlike every other field in this class. Under JavaBean naming, the isOpen() and
     * setOpen pair exposes it as property open. It stays false unless it is set.
     */
    private boolean isOpen;
    @JSONField(name = "fPlanId")
    private String planId;
    @JSONField(name = "fScopeId")
    private String scopeId;
    /**
     * Stored as text exactly as received; nothing in this class parses or validates it.
     */
    @JSONField(name = "fShape")
    private String shape;
    @JSONField(name = "fXzqdm")
    private String xzqdm;
    @JSONField(name = "fXzqmc")
    private String xzqmc;

    public String getArea() {
        return this.area;
    }

    public String getDkbh() {
        return this.dkbh;
    }

    public String getId() {
        return this.id;
    }

    public String getPlanId() {
        return this.planId;
    }

    public String getScopeId() {
        return this.scopeId;
    }

    public String getShape() {
        return this.shape;
    }

    public String getXzqdm() {
        return this.xzqdm;
    }

    public String getXzqmc() {
        return this.xzqmc;
    }

    public boolean isOpen() {
        return this.isOpen;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setDkbh(String dkbh) {
        this.dkbh = dkbh;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public void setXzqmc(String xzqmc) {
        this.xzqmc = xzqmc;
    }
}
