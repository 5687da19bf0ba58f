/*
 * Red line result row with name, type, area and percent; text fields start empty.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 生态红线分析结果（STHX_Analyze 表）
 */
public class SthxEntity {
    public String id = "";
    public String cloudId = "";
    public String date = "";
    public String name = "";
    public String lx = "";
    public double mj;
    public double percent;
}
