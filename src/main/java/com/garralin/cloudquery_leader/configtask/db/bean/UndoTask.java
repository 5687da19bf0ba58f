/*
 * Adds a task group id and a history flag to LownerConfigInfo.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class UndoTask extends LownerConfigInfo {
    public String groupid;//任务组id
    public int ishistory;//是否上期数据
}
