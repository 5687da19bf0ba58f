/*
 * Data holder that extends Gallery with fifteen String fields and nothing else. Each setter stores
 * its argument unchanged and each getter returns it, with no parsing, validation or derived
 * values. The outDate fields, results, shapeB and the yjc and zj values are all kept as text, so
 * any conversion to numbers or dates happens in the caller.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;

public class TaskDczfTb extends Gallery {

    /**
     * The Before and After pairs are independent fields; nothing here orders them, compares them
     * or checks that both halves are set.
     */
    private String outDateAfter;
    private String outDateBefore;
    private String outDescAfter;
    private String outDescBefore;
    /**
     * outresult and result are separate Strings; setting one leaves the other untouched.
     */
    private String outresult;
    private String result;
    /**
     * shapeB is stored as an opaque String and is never parsed or checked here.
     */
    private String shapeB;
    /**
     * userid is set only through setUserid; nothing in this class fills it from other fields.
     */
    private String userid;
    private String wtlx;
    /**
     * The fields from yjcds through zjts are all Strings that default to null; callers turning
     * them into numbers must handle null and empty text themselves.
     */
    private String yjcds;
    private String yjcmj;
    private String yjcts;
    private String zjds;
    private String zjmj;
    private String zjts;

    public String getOutDateAfter() {
        return outDateAfter;
    }

    public void setOutDateAfter(String outDateAfter) {
        this.outDateAfter = outDateAfter;
    }

    public String getOutDateBefore() {
        return outDateBefore;
    }

    public void setOutDateBefore(String outDateBefore) {
        this.outDateBefore = outDateBefore;
    }

    public String getOutDescAfter() {
        return outDescAfter;
    }

    public void setOutDescAfter(String outDescAfter) {
        this.outDescAfter = outDescAfter;
    }

    public String getOutDescBefore() {
        return outDescBefore;
    }

    public void setOutDescBefore(String outDescBefore) {
        this.outDescBefore = outDescBefore;
    }

    public String getOutresult() {
        return outresult;
    }

    public void setOutresult(String outresult) {
        this.outresult = outresult;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getShapeB() {
        return shapeB;
    }

    public void setShapeB(String shapeB) {
        this.shapeB = shapeB;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getWtlx() {
        return wtlx;
    }

    public void setWtlx(String wtlx) {
        this.wtlx = wtlx;
    }

    public String getYjcds() {
        return yjcds;
    }

    public void setYjcds(String yjcds) {
        this.yjcds = yjcds;
    }

    public String getYjcmj() {
        return yjcmj;
    }

    public void setYjcmj(String yjcmj) {
        this.yjcmj = yjcmj;
    }

    public String getYjcts() {
        return yjcts;
    }

    public void setYjcts(String yjcts) {
        this.yjcts = yjcts;
    }

    public String getZjds() {
        return zjds;
    }

    public void setZjds(String zjds) {
        this.zjds = zjds;
    }

    public String getZjmj() {
        return zjmj;
    }

    public void setZjmj(String zjmj) {
        this.zjmj = zjmj;
    }

    public String getZjts() {
        return zjts;
    }

    public void setZjts(String zjts) {
        this.zjts = zjts;
    }
}
