/*
 * One analysis outcome per row: success flag, finish time as text, image table name and optional
 * picture bytes.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 云查询结果汇总（Summary 表），每项分析一条
 */
public class SummaryEntity {
    public String id = "";
    public String cloudId = "";
    public String analyzeType = "";
    public String finishTime = "";
    public String imageTableName = "";
    public int isSuccess;
    public int long_polygon;
    public byte[] layerPic;
}
