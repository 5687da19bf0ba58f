/*
 * Public-field holder for one aggregate row, with two text fields, an mj value and a percent.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class AggregateContentEntity {
    public String field1 = "";
    public String field2 = "";
    public double mj;
    public float percent;
}
