/*
 * Pairs a TaskField with a TaskGroupInfo in two public fields, with no copy method.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.bean;

import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;

public class TabTaskFiled {
    public TaskField taskField;
    public TaskGroupInfo groupInfo;
}
