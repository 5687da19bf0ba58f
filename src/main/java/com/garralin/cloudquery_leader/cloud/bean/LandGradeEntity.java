/*
 * Grade result row; value and persent default to 0, and every string field starts empty.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 耕地质量等别分析结果（LandGrade_Analyze 表），lable 为等别标签
 */
public class LandGradeEntity {
    public String id = "";
    public String cloudId = "";
    public String date = "";
    public String landGrade = "";
    public String lable = "";
    public double value;
    public double persent;
}
