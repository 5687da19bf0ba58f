/*
 * Land type row keyed by cloudId with name, code, date, area and percent; it has no id field.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 地类分析结果（LandType_Analyze 表）
 */
public class LandTypeEntity {
    public String cloudId = "";
    public String name = "";
    public String code = "";
    public String date = "";
    public double mj;
    public double percent;
}
