package com.garralin.cloudquery_leader.log;

/**
 * 操作日志类型定义
 */
public class OperateLogType {
    //登录
    public static final String LOGIN = "login";
    //添加新区域
    public static final String ADD_NEW_AREA = "add_new_area";
    //数据加载
    public static final String DATA_LOAD = "data_load";
    //修改密码
    public static final String MODIFY_PWD = "modify_password";
    //数据修改
    public static final String DATA_UPDATE = "data_update";
    //数据备份
    public static final String DATA_BACKUP = "data_backup";
    //数据备份删除
    public static final String DATA_BACKUP_DEL = "data_backup_del";
    //数据备份恢复
    public static final String DATA_BACKUP_RECOVERY = "data_backup_recovery";
    //数据重新加载
    public static final String DATA_RELOAD = "data_reload";

}
