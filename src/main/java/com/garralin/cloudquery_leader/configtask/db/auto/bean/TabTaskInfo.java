/*
 * Gathers one tab's name, f_id and subCode with its TaskField list and TaskGroupInfo list, all as
 * public fields.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.bean;

import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;

import java.util.List;

public class TabTaskInfo {
    public String tabName;
    public String f_id;
    public String subCode;
    public List<TaskField> fields;
    public List<TaskGroupInfo> infos;
}
