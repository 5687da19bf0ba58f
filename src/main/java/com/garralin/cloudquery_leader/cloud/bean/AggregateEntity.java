/*
 * Holds one aggregate analysis result for a cloud id and analysis name, with the raw content text
 * and a list of first-level entries.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.util.ArrayList;
import java.util.List;

public class AggregateEntity {
    public String id = "";
    public String cloudId = "";
    public String analyzeName = "";
    public String content = "";//汇聚结果内容

    public List<AggregateFirstEntity> contentDetails = new ArrayList<>();
}
