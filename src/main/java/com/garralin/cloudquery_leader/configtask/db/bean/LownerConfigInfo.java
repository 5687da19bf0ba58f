/*
 * Describes one task configuration as public fields on top of BizRoot. It adds integer code
 * constants for origin and non-editable states, and a helper that reads a flag out of the remark
 * JSON. simpleInfo gives a short log string, and isGdjcph parses remark again on every call
 * instead of caching the result.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;

import org.json.JSONObject;

public class LownerConfigInfo extends BizRoot {

    public static final int ORIGIN_JINAO_ZX = 1;
    public static final int ORIGIN_JINAO_ZJ = 4;
    public static final int ORIGIN_GW_ZX = 3;
    public static final int ORIGIN_GW_ZJ = 2;
    public static final int ORIGIN_GW_ZJ_OLD = -2;

    public static final int NOT_EDIT_GW_ZX = 1;
    public static final int NOT_EDIT_GW_ZJ = 2;
    public static final int NOT_EDIT_CHILD = 3;
    public static final int NOT_EDIT_GDJCPH_ZGHF = 4;
    public static final int NOT_EDIT_SH_FINISH = 5;
    public static final int NOT_EDIT_SH_ING = 6; //审核中待办

    public String id;               // uuid ...
    public String tableId;
    public String locaDbpath;        // 本地数据库路径
    public long loadtime;
    public String configTaskName; // 任务名称
    public int tableVersion;         // 表版本
    public String source;
    public String areaCode;          // 区域编码
    public String remark;
    public String classId;
    public int type;
    public String args;
    public String workArea;
    public String endTime;

    public String lowerId;
    public String parentId;
    public String pacName;
    public String enable;

    public int totolTuben;
    public int isShow;
    public int updatedTuben;
    public int myTuban;

    public int taskStage = 1;

    public String createTime;
    /**
     * createTime and createtime are two separate fields that differ only in case; setting one
     * leaves the other unchanged.
     */
    public String createtime;             // 创建时间

    /**
     * 新增任务模式 : 0是违章，1是普通
     */
    public int mode = 1;

    //0 县级任务 1 乡级任务
    public int level = -1;

    public int isNewMsg;//任务增量信息：0无更新，1任务发布，2修改任务范围，3新增必报图斑，4任务图斑有更新，5任务图斑打流水有更新
    public static final int NO_NEW_MSG = 0;
    //服务器上任务数据的版本和更新时间
    public String serverVersion;
    public String lastupdateTime;

    //是否已选中
    public boolean isSelected = false;

    /**
     * state and mgcd are private and only written here; this class exposes no getter for either.
     */
    private int state;
    private int mgcd;

    public void setState(int state) {
        this.state = state;
    }

    public void setMgcd(int mgcd) {
        this.mgcd = mgcd;
    }

    /**
     * Null fields print as the text null, for example id='null'.
     */
    public String simpleInfo() {
        return "LownerConfigInfo{" +
                "id='" + id + '\'' +
                ", lowerId='" + lowerId + '\'' +
                ", configTaskName='" + configTaskName + '\'' +
                ", tableVersion=" + tableVersion +
                ", locaDbpath='" + locaDbpath + '\'' +
                '}';
    }

    /**
     * Returns false when remark is null or empty. Otherwise remark is parsed as a JSON object and
     * its gdjcph value is read, so {"gdjcph":true} gives true. Malformed JSON or a missing or
     * non-boolean key throws instead; the stack trace is printed and false is returned.
     */
    public boolean isGdjcph() {
        if (TextUtils.isEmpty(remark)) {
            return false;
        } else {
            try {
                JSONObject jo = new JSONObject(remark);
                return jo.getBoolean("gdjcph");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
