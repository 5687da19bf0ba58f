/*
 * Carries one record of string attributes, several of which describe a parcel and a building
 * according to their field comments, plus a list of JZDMeasuerBean entries. Every value, including
 * area fields, is kept as text, so no parsing or unit handling happens here. Each getter returns
 * the stored reference, or null if it was never set.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.List;

public class KZInfoBean {

    /**
     * gs, cs, jzxg, czmj, kzsm and szcs carry no comment; each is a String that is null until set,
     * like the rest.
     */
    private String gs;
    private String cs;
    private String zdszb;                //宗地四至北
    private String zsbh;                 //证书编号
    private String zdszd;                //宗地四至东
    private String zdszx;                //宗地四至西
    private String jzxg;
    private String czmj;
    private String fwjg;                   //房屋结构
    private String fwyt;                   //房屋用途
    private String mj;                    //面积
    private String zdqsxz;                  //宗地权属性质
    private String kzsm;
    private String zdszn;                   //宗地四至南
    private String fwxz;                  //房屋性质
    private String szcs;

    /**
     * Package-private rather than private, so classes in this package can read or replace the list
     * directly as well as through getBeen and setBeen; the list is stored and returned by
     * reference.
     */
    List<JZDMeasuerBean> been;

    public List<JZDMeasuerBean> getBeen() {
        return been;
    }

    public String getCs() {
        return cs;
    }

    public String getCzmj() {
        return czmj;
    }

    public String getFwjg() {
        return fwjg;
    }

    public String getFwxz() {
        return fwxz;
    }

    public String getFwyt() {
        return fwyt;
    }

    public String getGs() {
        return gs;
    }

    public String getJzxg() {
        return jzxg;
    }

    public String getKzsm() {
        return kzsm;
    }

    public String getMj() {
        return mj;
    }

    public String getSzcs() {
        return szcs;
    }

    public String getZdqsxz() {
        return zdqsxz;
    }

    public String getZdszb() {
        return zdszb;
    }

    public String getZdszd() {
        return zdszd;
    }

    public String getZdszn() {
        return zdszn;
    }

    public String getZdszx() {
        return zdszx;
    }

    public String getZsbh() {
        return zsbh;
    }

    /**
     * Setters assign the argument as is, with no trimming or validation and no copy of the list.
     */
    public void setBeen(List<JZDMeasuerBean> been) {
        this.been = been;
    }

    public void setCs(String cs) {
        this.cs = cs;
    }

    public void setCzmj(String czmj) {
        this.czmj = czmj;
    }

    public void setFwjg(String fwjg) {
        this.fwjg = fwjg;
    }

    public void setFwxz(String fwxz) {
        this.fwxz = fwxz;
    }

    public void setFwyt(String fwyt) {
        this.fwyt = fwyt;
    }

    public void setGs(String gs) {
        this.gs = gs;
    }

    public void setJzxg(String jzxg) {
        this.jzxg = jzxg;
    }

    public void setKzsm(String kzsm) {
        this.kzsm = kzsm;
    }

    public void setMj(String mj) {
        this.mj = mj;
    }

    public void setSzcs(String szcs) {
        this.szcs = szcs;
    }

    public void setZdqsxz(String zdqsxz) {
        this.zdqsxz = zdqsxz;
    }

    public void setZdszb(String zdszb) {
        this.zdszb = zdszb;
    }

    public void setZdszd(String zdszd) {
        this.zdszd = zdszd;
    }

    public void setZdszn(String zdszn) {
        this.zdszn = zdszn;
    }

    public void setZdszx(String zdszx) {
        this.zdszx = zdszx;
    }

    public void setZsbh(String zsbh) {
        this.zsbh = zsbh;
    }
}
