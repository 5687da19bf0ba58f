/*
 * Plain result record with public fields: strings start empty rather than null, and area, total
 * area and percent default to 0.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * CqJsydgy_Analyze 表的分析结果
 */
public class CqJsydgyEntity {
    public String id = "";
    public String cloudId = "";
    public String date = "";
    public String xmmc = "";
    public String pzwh = "";
    public String tdyt = "";
    public String year = "";
    public double mj;
    public double zmj;
    public double percent;
}
