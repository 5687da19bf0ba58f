/*
 * Result row of level, area and percent; text starts empty and numbers start at 0.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * DZFX_Analyze 表的分析结果
 */
public class DzfxEntity {
    public String id = "";
    public String cloudId = "";
    public String date = "";
    public String level = "";
    public double mj;
    public double percent;
}
