/*
 * Base row for charts and tables; isSel marks the selected entry and colorResId gives its colour.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 图表/表格中的一项：名称、面积与占比
 */
public class ValueEntity {
    public String name = "";
    public String codeName = "";
    public double value;
    public double persent;
    public int colorResId;
    public boolean isSel;
}
