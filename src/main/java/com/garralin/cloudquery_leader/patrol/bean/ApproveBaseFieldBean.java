/*
 * Serializable holder for one approval base field: a name, an integer type and a string value,
 * each behind a plain getter and setter with no checks, so any of the three may be null.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;

public class ApproveBaseFieldBean implements Serializable {

    private String name;
    private Integer type;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
