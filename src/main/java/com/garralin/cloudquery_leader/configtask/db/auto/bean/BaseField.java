/*
 * Gathers the names of shared columns such as f_id, f_status and f_shape as static strings for
 * other code to reference. The fields are not final, so assigning one changes the name seen by
 * every later reader.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.bean;

public class BaseField {
    public static String fid = "f_id";
    public static String fxmid = "f_xmid";
    public static String fstatus = "f_status";
    public static String ftbmj = "f_tbmj";
    public static String fcreatetime = "f_createtime";
    public static String fupdatetime = "f_updatetime";
    public static String fismycreate = "f_ismycreate";
    public static String fismy = "f_ismy";
    public static String fsplitedid = "f_splitedid";
    public static String frequestid = "f_requestid";
    public static String fsign = "f_sign";
    public static String fshape = "f_shape";
    public static String fshape1 = "f_shape1";
    public static String fmergeid = "f_mergeid";
    public static String fissplitted = "f_issplitted";
}
