package com.garralin.cloudquery_leader.configtask.db.dao;

import java.util.List;

/**
 * 自定义任务库中任务信息（table_info）和字段信息（task_fields）的操作
 */
public interface ConfigTaskDao {

    /**
     * 主任务的信息（不含子任务）
     */
    <T> List<T> getConfigTaskInfos(Class<T> cls);

    /**
     * 主任务和子任务的信息
     */
    <T> List<T> getAllConfigTaskInfos(Class<T> cls);

    /**
     * 某图斑表的字段
     */
    <T> List<T> getTaskFieldsByTableName(Class<T> cls, String tableName);

    /**
     * 修改图斑表所属的业务
     */
    boolean updateTableInfo(String bizId, String bizName, String tableName);

    /**
     * 把任务库拷贝到targetPath
     */
    boolean copyDbFileAndRename(String targetPath, StringBuffer errorInfo);
}
