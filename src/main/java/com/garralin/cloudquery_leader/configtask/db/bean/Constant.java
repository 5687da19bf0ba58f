/*
 * String code constants: a pair with the DJZL prefix and three parcel kinds with the ZDLX prefix,
 * meant to be compared as text.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class Constant {
    public final static String DJZL_F = "2";
    public final static String DJZL_S = "1";

    //基础宗地
    public final static String ZDLX_JB = "JB";
    //实测/集成宗地
    public final static String ZDLX_JC = "JC";
    //国标
    public final static String ZDLX_GB = "GB";
}
