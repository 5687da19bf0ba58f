/*
 * Uses the same constant names and codes as ReviewStageEnum, but the labels of COUNTY_VERIFY,
 * CITY_VERIFY, PROVINCE_VERIFY and OVER_VERIFY differ. One code therefore maps to different text
 * depending on which enum is used.
 */
package com.garralin.cloudquery_leader.check.bean;

/**
 * @desc 核实审核字段
 */
public enum ReviewStageEnumDk {
    UNKNOW(0, "未知状态"),
    OPERATOR_VERIFY(0x5A, "作业员核实"),
    VILLAGE_VERIFY(0x5B, "村级核实"),
    TOWN_VERIFY(0x5C, "乡镇核实"),
    COUNTY_VERIFY(0x5D, "县级确认"),
    CITY_VERIFY(0x5F, "市级审核"),
    PROVINCE_VERIFY(0x61, "省级复核"),
    COUNTRY_VERIFY(0x63, "国家核实"),
    OVER_VERIFY(0x65, "审核完成");

    ReviewStageEnumDk(int nCode, String szDesc) {
        this.nCode = nCode;
        this.szDesc = szDesc;
    }

    private int nCode;
    private String szDesc;

    public int getCode() {
        return nCode;
    }

    public String getDesc() {
        return szDesc;
    }


}
