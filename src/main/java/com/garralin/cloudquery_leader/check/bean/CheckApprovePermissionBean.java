/*
 * Holds the result of an approval-permission check for one step: whether permission is held,
 * whether rejection is allowed and its int type, the step's index and name, the previous step's
 * name, and an error text. Each of the seven fields is set and read through plain accessors with
 * no checks, and toString prints all seven.
 */
package com.garralin.cloudquery_leader.check.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * @desc 项目审批内容
 */
public class CheckApprovePermissionBean implements Serializable {

    /**
     * The bare annotation gives no name or format, so fastjson applies its defaults to this field.
     */
    @JSONField
    private boolean canReject;
    /**
     * Primitive fields start at false or 0, so a bean that was never filled reads as no permission
     * and no reject.
     */
    private boolean hasPermission;
    private String preStepName;
    private int rejectType;
    private int stepIndex;
    private String stepName;
    private String error;

    public String getError() {
        return error;
    }

    public String getPreStepName() {
        return preStepName;
    }

    public int getRejectType() {
        return rejectType;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    public String getStepName() {
        return stepName;
    }

    public boolean isCanReject() {
        return canReject;
    }

    public boolean isHasPermission() {
        return hasPermission;
    }

    public void setCanReject(boolean canReject) {
        this.canReject = canReject;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setHasPermission(boolean hasPermission) {
        this.hasPermission = hasPermission;
    }

    public void setPreStepName(String preStepName) {
        this.preStepName = preStepName;
    }

    public void setRejectType(int rejectType) {
        this.rejectType = rejectType;
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    @Override
    public String toString() {
        // String concatenation renders unset text fields as the word null, so an empty bean prints
        // error='null'.
        return "CheckApprovePermissionBean{" +
                "canReject=" + canReject +
                ", hasPermission=" + hasPermission +
                ", preStepName='" + preStepName + '\'' +
                ", rejectType=" + rejectType +
                ", stepIndex=" + stepIndex +
                ", stepName='" + stepName + '\'' +
                ", error='" + error + '\'' +
                '}';
    }
}
