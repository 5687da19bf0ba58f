/*
 * Per-task display settings held as plain ints, plus identity strings and a selection flag, each
 * with a getter and setter. With the implicit constructor every int starts at 0, the flag at false
 * and the strings at null.
 */
package com.garralin.cloudquery_leader.entity;

/**
 * 任务图层的显示设置：标注、显示效果、颜色（取值见 Common.getBzStr / getXSXG），以及图层选择页的任务类型和选中状态
 */
public class TaskLayerConfig {
    private String taskId;
    private String taskName;
    /**
     * isBz, xsxg and color are raw int codes that this class stores without any range check.
     */
    private int isBz;
    private int xsxg;
    private int color;
    private int taskType;
    private boolean select;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getIsBz() {
        return isBz;
    }

    public void setIsBz(int isBz) {
        this.isBz = isBz;
    }

    public int getXsxg() {
        return xsxg;
    }

    public void setXsxg(int xsxg) {
        this.xsxg = xsxg;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
