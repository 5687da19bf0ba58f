/*
 * Land type row with id, name, code, date, area and percent; strings start empty.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * SdLandType_Analyze 表的地类分析结果
 */
public class SdLandTypeEntity {
    public String id = "";
    public String cloudId = "";
    public String date = "";
    public String name = "";
    public String code = "";
    public double mj;
    public double percent;
}
