/*
 * Serializable pair of a name string and a value string. The only constructor needs both, so there
 * is no empty instance, and either part can be replaced later through its setter.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.io.Serializable;

public class MediaMeta implements Serializable {

    private String name;
    private String value;

    public MediaMeta(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
