/*
 * Result row held in public fields, with empty-string text defaults and zero numeric defaults.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * Cqtdcb_Analyze 表的分析结果
 */
public class CqtdcbEntity {
    public String id = "";
    public String cloudId = "";
    public String date = "";
    public String cbjgmc = "";
    public String cbpwh = "";
    public String cblx = "";
    public double mj;
    public double zmj;
    public double percent;
}
