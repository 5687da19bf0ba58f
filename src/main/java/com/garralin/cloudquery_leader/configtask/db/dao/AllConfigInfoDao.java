/*
 * Generic store for subordinate task records of type T. It can add and update records and delete
 * one by lowerId. It can look one up by id or by table id, or return lists by group object, group
 * id, parent id, or missing group id.
 */
package com.garralin.cloudquery_leader.configtask.db.dao;

import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;

import java.util.List;

/**
 * 所有下级自定义任务信息的操作，T为任务信息
 */
public interface AllConfigInfoDao<T> {

    void addLowerConfigTask(T info);

    void deleteLowerConfigTask(String lowerId);

    List<T> getAllLowerConfigTask();

    T getLowerConfigTask(String lowerId);

    List<T> getLowerConfigTaskByClass(TaskGroup taskGroup);

    List<T> getLowerConfigTaskByClassId(String taskGroupId);

    List<T> getLowerConfigTaskByParentId(String parentId);

    T getLowerConfigTaskByTableId(String tableId);

    List<T> getLowerConfigTasksEmptyClassId();

    void updateLowerConfigTask(T info);
}
