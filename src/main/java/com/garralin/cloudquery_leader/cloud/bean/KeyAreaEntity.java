/*
 * Result row with type, reserve name and area, but no percent; strings default to empty.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 重点区域分析结果（KeyArea_Analyze 表）
 */
public class KeyAreaEntity {
    public String id = "";
    public String cloudId = "";
    public String date = "";
    public String lx = "";
    public String bhqmc = "";
    public double mj;
}
