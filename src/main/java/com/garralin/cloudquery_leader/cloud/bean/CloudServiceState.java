/*
 * Integer codes for a service request's lifecycle: -1 never sent, 0 analysing, 1 done, 3 failed
 * and 4 no record.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class CloudServiceState {
    public static final int Analyse_NoSend = -1;//未发送过请求
    public static final int Analysing = 0;
    public static final int Analyse_Done = 1;
    public static final int Analyse_Fail = 3;
    public static final int Analyse_None = 4;//无记录
}
