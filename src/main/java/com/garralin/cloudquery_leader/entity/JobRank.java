/*
 * Name plus a selection flag, both changed through setters; a new instance is unselected because
 * the flag defaults to false.
 */
package com.garralin.cloudquery_leader.entity;

/**
 * 职级：名称及列表中是否选中
 */
public class JobRank {
    private String name;
    private boolean sel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
