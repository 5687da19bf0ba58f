/*
 * Simple option holder with public id, name and isSelect fields; each constructor sets only what
 * it receives, leaving id and name null and isSelect false otherwise.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class RadioBean {
    public String id;
    public String name;
    public boolean isSelect;

    public RadioBean() {
    }

    public RadioBean(String id, String name, boolean isSelect) {
        this.id = id;
        this.name = name;
        this.isSelect = isSelect;
    }

    public RadioBean(String name) {
        this.name = name;
    }

    public RadioBean(String name, boolean isSelect) {
        this.name = name;
        this.isSelect = isSelect;
    }
}
