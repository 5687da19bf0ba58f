/*
 * Result row of type, code name, date, area and percent, shared by planning and farmland results.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 规划/基本农田分析结果（Plan_Analyze、PrimeFarm_Analyze 表）
 */
public class PlanFarmEntity {
    public String cloudId = "";
    public String type = "";
    public String codeName = "";
    public String date = "";
    public double mj;
    public double percent;
}
