/*
 * Generic task-group store for type T: add, update, delete by id, clear all and list all.
 */
package com.garralin.cloudquery_leader.configtask.db.dao;

import java.util.List;

/**
 * 任务分组的操作，T为分组
 */
public interface TaskGroupDao<T> {

    void addTaskGroup(T info);

    void clearTaskGroup();

    void deleteTaskGroup(String id);

    List<T> getAllTaskGroup();

    void updateTaskGroup(T info);
}
