/*
 * Integer codes for an analysis outcome, from -1 for never analysed to 3 for analysing;
 * CloudServiceRoot.getState reads them.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class CloudAnalyzeState {
    public static final int None = -1;//未分析过
    public static final int Fail = 0;
    public static final int Success = 1;
    public static final int Partial_Success = 2; //部分成功
    public static final int Analysing = 3;
}
