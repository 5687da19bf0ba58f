/*
 * Holds one task id; ManageCloudRespParser fills a list of these from the acceptTaskList array.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 云端任务管理中的一个任务（JSON 解析用）
 */
public class ManageCloudTaskInfo {
    private String taskId;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
