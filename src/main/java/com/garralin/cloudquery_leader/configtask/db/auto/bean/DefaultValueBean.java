/*
 * Serializable pair of a field name string and a value string, read and written only through
 * getters and setters.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.bean;

import java.io.Serializable;

public class DefaultValueBean implements Serializable {

    private String fields;
    private String value;

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
