/*
 * Serializable pair of a name and a length value. The empty constructor leaves name null and
 * length 0.0, and the two-argument constructor takes the name first, then the length.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.io.Serializable;

public class JZDMeasuerBean implements Serializable {

    private double length;
    private String name;

    public JZDMeasuerBean() {
    }

    public JZDMeasuerBean(String name, double length) {
        this.name = name;
        this.length = length;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
