/*
 * Ownership row whose name, value and persent come from ValueEntity. State and collective areas
 * are kept both split into owned and used parts and as totals.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 权属分析结果（Ownership_Analyze 表），国有/集体分为所有与使用两部分
 */
public class OwnershipEntity extends ValueEntity {
    public String cloudId = "";
    public String ownerDeptCode = "";
    public String locateDeptName = "";
    public String locateDeptCode = "";
    public double mj;
    public double percent;
    public double gyOwnValue;
    public double gyUseValue;
    public double gyValue;
    public double jtOwnValue;
    public double jtUseValue;
    public double jtValue;
    public double otherValue;
}
