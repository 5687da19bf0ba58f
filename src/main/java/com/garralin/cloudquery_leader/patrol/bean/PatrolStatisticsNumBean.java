/*
 * Carries six case totals for patrol statistics as ints with plain accessors and no annotations.
 * None is computed from another, and each reads 0 when unset.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;

public class PatrolStatisticsNumBean implements Serializable {
    /**
     * Nothing here ties the totals together. For example, inspectedCaseTotalNum may be 10 while
     * the other five sum to 7 or 12, and no check flags it. Each total is an int, so counts above
     * 2147483647 cannot be held.
     */
    private int dxhCaseTotalNum;
    private int inspectedCaseTotalNum;
    private int yczCaseTotalNum;
    private int ytsCaseTotalNum;
    private int yxhCaseTotalNum;
    private int yzzCaseTotalNum;

    public int getDxhCaseTotalNum() {
        return this.dxhCaseTotalNum;
    }

    public int getInspectedCaseTotalNum() {
        return this.inspectedCaseTotalNum;
    }

    public int getYczCaseTotalNum() {
        return this.yczCaseTotalNum;
    }

    public int getYtsCaseTotalNum() {
        return this.ytsCaseTotalNum;
    }

    public int getYxhCaseTotalNum() {
        return this.yxhCaseTotalNum;
    }

    public int getYzzCaseTotalNum() {
        return this.yzzCaseTotalNum;
    }

    public void setDxhCaseTotalNum(int dxhCaseTotalNum) {
        this.dxhCaseTotalNum = dxhCaseTotalNum;
    }

    public void setInspectedCaseTotalNum(int inspectedCaseTotalNum) {
        this.inspectedCaseTotalNum = inspectedCaseTotalNum;
    }

    public void setYczCaseTotalNum(int yczCaseTotalNum) {
        this.yczCaseTotalNum = yczCaseTotalNum;
    }

    public void setYtsCaseTotalNum(int ytsCaseTotalNum) {
        this.ytsCaseTotalNum = ytsCaseTotalNum;
    }

    public void setYxhCaseTotalNum(int yxhCaseTotalNum) {
        this.yxhCaseTotalNum = yxhCaseTotalNum;
    }

    public void setYzzCaseTotalNum(int yzzCaseTotalNum) {
        this.yzzCaseTotalNum = yzzCaseTotalNum;
    }
}
