/*
 * Bundles a task field with an int UI code and the task group it belongs to, so the three can
 * travel together. The no-argument constructor leaves both references null and the code 0.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;

public class ControlTaskField {
    public TaskField taskField;
    public int uiCommon;
    public TaskGroupInfo taskGroup;

    public ControlTaskField() {
    }

    public ControlTaskField(TaskField f, int type, TaskGroupInfo taskGroup) {
        this.taskField = f;
        this.uiCommon = type;
        this.taskGroup = taskGroup;
    }
}
