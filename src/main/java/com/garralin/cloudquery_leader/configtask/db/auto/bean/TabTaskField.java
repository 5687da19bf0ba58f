/*
 * Pairs a TaskField with its TaskGroupInfo. copy returns a new pair in which each non-null part is
 * replaced by that part's own copy and each null part stays null.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.bean;

import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;

public class TabTaskField {
    public TaskField taskField;
    public TaskGroupInfo groupInfo;

    public TabTaskField copy() {
        TabTaskField field = new TabTaskField();
        if (taskField != null) {
            field.taskField = taskField.copy();
        }
        if (groupInfo != null) {
            field.groupInfo = groupInfo.copy();
        }
        return field;
    }
}
