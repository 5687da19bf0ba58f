/*
 * Mutable holder of a year, a type and a num, plus a selection flag; this class puts no meaning or
 * range on type or num.
 */
package com.garralin.cloudquery_leader.punch.bean;

public class TimeBean {
    private int year;
    private int type;
    /**
     * Not set by the constructor, so every new instance starts unselected until setSelected is
     * called.
     */
    private boolean isSelected;
    private int num;

    public TimeBean(int year, int type, int num) {
        this.year = year;
        this.type = type;
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public int getType() {
        return type;
    }

    public int getYear() {
        return year;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
