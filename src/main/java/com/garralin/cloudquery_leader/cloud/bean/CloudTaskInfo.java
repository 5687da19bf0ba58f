/*
 * Plain result holder; acceptTaskList starts out as an empty list.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业区检测的结果：可承接（acceptTaskList）的云端任务
 */
public class CloudTaskInfo {
    //配置任务的作业区检测
    public static final int TYPE_CONFIG_AREA = 1;

    public int type;
    public List<ManageCloudTaskInfo> acceptTaskList = new ArrayList<>();
}
