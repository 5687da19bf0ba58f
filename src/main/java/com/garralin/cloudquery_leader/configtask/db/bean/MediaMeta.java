package com.garralin.cloudquery_leader.configtask.db.bean;

import java.io.Serializable;

public class MediaMeta implements Serializable {

    private String name;
    private Object value;

    public MediaMeta(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
