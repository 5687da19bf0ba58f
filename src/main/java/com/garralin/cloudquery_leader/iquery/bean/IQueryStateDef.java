/*
 * Maps state codes 0, 1 and 2 to Chinese labels for analysing, finished and failed; getStateDesc
 * returns an empty string for any other value.
 */
package com.garralin.cloudquery_leader.iquery.bean;

public class IQueryStateDef {
    /**
     * 分析中
     */
    public static int Analysing = 0;

    /**
     * 已完成
     */
    public static int Finish = 1;

    /**
     * 失败
     */
    public static int Error = 2;

    public static String getStateDesc(int state){
        if(state == Analysing){
            return "分析中";
        }else if(state == Finish){
            return "已完成";
        }else if(state == Error){
            return "失败";
        }

        return "";
    }
}
