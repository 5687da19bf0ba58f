/*
 * Result row of name, lx, area and percent; strings default to empty and numbers to 0.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * GJZRBHQ_Analyze 表的分析结果
 */
public class GjzrbhqEntity {
    public String id = "";
    public String cloudId = "";
    public String date = "";
    public String name = "";
    public String lx = "";
    public double mj;
    public double percent;
}
