/*
 * Holds one checked item as public fields. The children list lets items nest into a tree whose
 * expansion is tracked by isShowChildren, which starts true.
 */
package com.garralin.cloudquery_leader.check.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @desc 核实
 */

public class CheckedItemBean implements Serializable {

    public long f_committime;
    public long f_createtime;
    public String f_id;
    public String f_shape;
    public String f_shape_parent;
    public int f_status;
    public String f_taskid;
    public String f_tbbh;
    public String f_tbmc;
    public String f_xmbh;
    public String f_xmid;
    public String f_xmmc;
    public String f_xzqmc1;
    public boolean isShowChildren = true;
    public List<CheckedItemBean> children;
    public Integer f_review_stage;

    public String formatCommitTime() {
        // Uses f_createtime when f_committime is 0 or negative. Both are epoch milliseconds and
        // are formatted in the device's default time zone.
        Date date = new Date(f_committime > 0 ? f_committime : f_createtime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }
}
