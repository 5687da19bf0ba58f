/*
 * Holds the detail of one approval record as three lists of ApproveBaseFieldBean plus a shape
 * string. Each member is read and written through a plain getter and setter with no checks, so any
 * list or the shape stays null until set.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;
import java.util.List;

public class ApproveBaseInfoBean implements Serializable {
    private List<ApproveBaseFieldBean> jbxx;
    /**
     * Kept as a raw string, and nothing in this class parses or checks its format.
     */
    private String shape;
    private List<ApproveBaseFieldBean> tbInfo;
    private List<ApproveBaseFieldBean> wyxx;

    public List<ApproveBaseFieldBean> getJbxx() {
        return this.jbxx;
    }

    public String getShape() {
        return this.shape;
    }

    public List<ApproveBaseFieldBean> getTbInfo() {
        return this.tbInfo;
    }

    public List<ApproveBaseFieldBean> getWyxx() {
        return this.wyxx;
    }

    public void setJbxx(List<ApproveBaseFieldBean> jbxx) {
        this.jbxx = jbxx;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public void setTbInfo(List<ApproveBaseFieldBean> tbInfo) {
        this.tbInfo = tbInfo;
    }

    public void setWyxx(List<ApproveBaseFieldBean> wyxx) {
        this.wyxx = wyxx;
    }
}
