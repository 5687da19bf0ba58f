/*
 * Integer codes for positioning fix quality, set on GwLocation by GwLocTransformer, with a lookup
 * from each code to a Chinese description.
 */
package com.garralin.cloudquery_leader.location;

public class GwFixStatus {
    /** 无法定位  **/
    public static final int STATUS_CANNOT_LOC=0;
    /** 单点定位  **/
    public static final int STATUS_SINGLE=1;
    /** 差分定位  **/
    public static final int STATUS_CHAFEN=2;
    /** 固定定位  **/
    public static final int STATUS_FIX=4;
    /** 浮点定位  **/
    public static final int STATUS_FUDIAN=5;

    /**
     * 返回定位状态描述
     * @param status 定位状态
     * @return
     */
    public static String getFixStatusDesc(int status){
        switch (status) {
            case STATUS_CANNOT_LOC:
                return "无法定位";
            case STATUS_SINGLE:
                return "单点定位";
            case STATUS_CHAFEN:
                return "差分定位";
            case STATUS_FIX:
                return "固定定位";
            case STATUS_FUDIAN:
                return "浮点定位";
        }
        // Codes with no constant, such as 3, fall through to the number followed by a generic
        // label, giving 3其他定位.
        return status + "其他定位";
    }
}
