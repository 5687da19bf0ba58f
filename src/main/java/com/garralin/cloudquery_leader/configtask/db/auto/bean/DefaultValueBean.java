package com.garralin.cloudquery_leader.configtask.db.auto.bean;

import java.io.Serializable;

public class DefaultValueBean implements Serializable {

    private String fields;
    private Object value;

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
