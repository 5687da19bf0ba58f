/*
 * Carries one entry of an approval list in ten fields: ids, names, a creation time stored as text,
 * three int codes and two string statuses. Each field is exposed through a plain getter and setter
 * with no validation.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;

public class ApproveItemBean implements Serializable {
    /**
     * The creation time is a String rather than a number, so any sorting or date math must parse
     * it first. PatrolPlanNetBean, by contrast, keeps its times as long values.
     */
    private String f_createtime;
    private String f_id;
    /**
     * The three int fields default to 0 when never set, so a caller cannot tell an unset value
     * from an explicit 0. The String fields default to null instead.
     */
    private int f_review_stage;
    private int f_sjlx;
    private int f_status;
    private String f_wfdd;
    private String f_xsbh;
    private String f_xsmc;
    private String pushStatus;
    private String resultStatus;

    public String getF_createtime() {
        return f_createtime;
    }

    public String getF_id() {
        return f_id;
    }

    public int getF_review_stage() {
        return f_review_stage;
    }

    public int getF_sjlx() {
        return f_sjlx;
    }

    public int getF_status() {
        return f_status;
    }

    public String getF_wfdd() {
        return f_wfdd;
    }

    public String getF_xsbh() {
        return f_xsbh;
    }

    public String getF_xsmc() {
        return f_xsmc;
    }

    public String getPushStatus() {
        return pushStatus;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setF_createtime(String f_createtime) {
        this.f_createtime = f_createtime;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public void setF_review_stage(int f_review_stage) {
        this.f_review_stage = f_review_stage;
    }

    public void setF_sjlx(int f_sjlx) {
        this.f_sjlx = f_sjlx;
    }

    public void setF_status(int f_status) {
        this.f_status = f_status;
    }

    public void setF_wfdd(String f_wfdd) {
        this.f_wfdd = f_wfdd;
    }

    public void setF_xsbh(String f_xsbh) {
        this.f_xsbh = f_xsbh;
    }

    public void setF_xsmc(String f_xsmc) {
        this.f_xsmc = f_xsmc;
    }

    public void setPushStatus(String pushStatus) {
        this.pushStatus = pushStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }
}
