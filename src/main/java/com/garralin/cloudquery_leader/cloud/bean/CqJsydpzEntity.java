/*
 * Result row with public fields; text fields default to empty strings, so readers need no null
 * checks, and numbers default to 0.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * CqJsydpz_Analyze 表的分析结果
 */
public class CqJsydpzEntity {
    public String id = "";
    public String cloudId = "";
    public String date = "";
    public String xmmc = "";
    public String pzwh = "";
    public String pzsj = "";
    public double mj;
    public double zmj;
    public double percent;
}
