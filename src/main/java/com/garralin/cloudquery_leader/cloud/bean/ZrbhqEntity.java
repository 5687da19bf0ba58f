/*
 * Nature reserve row extending ValueEntity, which supplies its name, value and percent; the added
 * fields are text and default to empty.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 自然保护区分析结果（NatureReserve_Analyze 表）
 */
public class ZrbhqEntity extends ValueEntity {
    public String id = "";
    public String cloudId = "";
    public String lx = "";
    public String gnfq = "";
    public String xjbpz = "";
    public String tzpz = "";
    public String sn = "";
    public String sf = "";
    public String dj = "";
}
