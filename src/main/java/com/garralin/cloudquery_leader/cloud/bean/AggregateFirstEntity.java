/*
 * First level of the aggregate tree: a named mj total that owns a list of second-level entries.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.util.ArrayList;
import java.util.List;

public class AggregateFirstEntity {
    public String name = "";
    public double mj = 0;

    public List<AggregateSecondEntity> secondEntities = new ArrayList<>();
}
