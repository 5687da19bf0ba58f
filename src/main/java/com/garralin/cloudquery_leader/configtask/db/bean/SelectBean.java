/*
 * Node for a selectable, nestable list: id, name, selection, level, open and enabled flags, plus
 * child nodes in sonSelectBeans.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.ArrayList;
import java.util.List;

public class SelectBean {
    public String id;
    public String name;
    public boolean isSelect;
    public int level;
    public boolean isOpen;
    public boolean isEnabled = true;
    /**
     * Starts as an empty list, so children can be added without a null check unless a caller
     * replaces it with null.
     */
    public List<SelectBean> sonSelectBeans = new ArrayList<>();

    public SelectBean() {
    }

    /**
     * Converts the int id to text, so 12 becomes "12"; level is set, while isOpen stays false.
     */
    public SelectBean(int id, String name, boolean isSelect, int level) {
        this.id = String.valueOf(id);
        this.name = name;
        this.isSelect = isSelect;
        this.level = level;
    }

    public SelectBean(String id, String name, boolean isSelect) {
        this.id = id;
        this.name = name;
        this.isSelect = isSelect;
    }

    public SelectBean(String name) {
        this.name = name;
    }

    public SelectBean(String id, String name, boolean isSelect, int level) {
        this.id = id;
        this.name = name;
        this.isSelect = isSelect;
        this.level = level;
    }
}
