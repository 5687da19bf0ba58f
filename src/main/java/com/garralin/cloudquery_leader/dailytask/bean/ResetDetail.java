/*
 * Holds three strings describing one reset: description, rejectTime and remark. Each is null until
 * set; rejectTime is kept as text and never parsed here. It is Serializable, so it can be written
 * along with its fields.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import java.io.Serializable;

public class ResetDetail implements Serializable {

    private String description;
    private String rejectTime;
    private String remark;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRejectTime() {
        return rejectTime;
    }

    public void setRejectTime(String rejectTime) {
        this.rejectTime = rejectTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
