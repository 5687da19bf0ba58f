/*
 * Leaf of the aggregate tree, holding a name with its percent and mj values.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class AggregateSecondEntity {
    public String name = "";
    public double percent = 0;
    public double mj = 0;
}
