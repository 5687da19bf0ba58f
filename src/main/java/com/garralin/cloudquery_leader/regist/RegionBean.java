/*
 * Serializable holder for one administrative region with its code, parent code, name, level and
 * selection state; pid refers to the id of the region one level up.
 */
package com.garralin.cloudquery_leader.regist;

import java.io.Serializable;

/**
 * 行政区
 */
public class RegionBean implements Serializable {

    private String id;          //行政区编码
    private String pid;         //上级编码
    private String name;        //名称
    private int level;          //级别 1省 2市 3县 4乡镇 5村
    /**
     * Defaults to false and is an ordinary field, so it is serialized along with the rest of the
     * object.
     */
    private boolean selected;   //选择状态

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
