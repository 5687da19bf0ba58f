/*
 * Result row counting points per name and type, with an integer count instead of an area.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * DZYH_Analyze 表的分析结果（点位个数）
 */
public class DzyhEntity {
    public String id = "";
    public String cloudId = "";
    public String date = "";
    public String name = "";
    public String lx = "";
    public int count;
}
