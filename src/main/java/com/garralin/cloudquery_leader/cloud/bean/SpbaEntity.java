/*
 * Approval record: block number, license, project details, approval time as text, and approved
 * area, which defaults to 0.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 审批备案分析结果（Spba_Analyze 表）
 */
public class SpbaEntity {
    public String cloudId = "";
    public String blockBh = "";
    public String licenseNumber = "";
    public String projectName = "";
    public String projectNumber = "";
    public String projectType = "";
    public String approvalTime = "";
    public double approvalMj;
}
