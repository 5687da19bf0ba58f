/*
 * Result row of a name with its area and percent; text defaults to empty strings.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * GJFJQ_Analyze 表的分析结果
 */
public class GjfjqEntity {
    public String id = "";
    public String cloudId = "";
    public String date = "";
    public String name = "";
    public double mj;
    public double percent;
}
