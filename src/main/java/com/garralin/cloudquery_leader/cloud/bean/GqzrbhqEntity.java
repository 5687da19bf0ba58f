/*
 * Result row with a data type, name and area, but no percent field.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * GQZRBHQ_Analyze 表的分析结果
 */
public class GqzrbhqEntity {
    public String id = "";
    public String cloudId = "";
    public String date = "";
    public String datatype = "";
    public String name = "";
    public double mj;
}
