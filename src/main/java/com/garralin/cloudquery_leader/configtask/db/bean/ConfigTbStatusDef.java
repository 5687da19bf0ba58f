/*
 * Integer status codes for a spot's survey and review state, with a mapping from each status to a
 * display colour.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class ConfigTbStatusDef {


    /**
     * 图斑状态(2：未调查，3：已调查，4：已退件，5：编辑待提交 6：未完成 7:待核实  待办 8 已提交待审核 9 已审核)
     */
    public static final int STATUS_WDC = 2;
    public static final int STATUS_YDC = 3;
    public static final int STATUS_YTJ = 4;
    public static final int STATUS_BCDC = 5;
    public static final int STATUS_WWC = 6;
    public static final int STATUS_DH = 7;
    public static final int STATUS_YTB = 8;
    public static final int STATUS_YSH = 9;

    /**
     * Statuses 5 and 3 share one colour and 4 has its own. Every other value, including 2, 6 to 9
     * and unknown codes, falls through to the final colour.
     */
    public static int getColorInt(int status){
        if(status == ConfigTbStatusDef.STATUS_BCDC){
            return 0xfff7b51c;
        } else if(status == ConfigTbStatusDef.STATUS_YDC){
            return 0xfff7b51c;
        } else if(status == ConfigTbStatusDef.STATUS_YTJ){
            return 0xffb3ee3a;
        } else {
            return 0xffff0000;
        }
    }

}
