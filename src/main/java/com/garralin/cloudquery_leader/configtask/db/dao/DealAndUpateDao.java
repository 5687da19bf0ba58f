/*
 * Four table upgrade steps. Each returns a success flag and takes a StringBuffer for error text.
 */
package com.garralin.cloudquery_leader.configtask.db.dao;

/**
 * 数据库表的处理与升级
 */
public interface DealAndUpateDao {

    boolean updateTable(StringBuffer errorInfo);

    boolean addGstTable(StringBuffer errorInfo);

    boolean addMediaTables(StringBuffer errorInfo);

    boolean dealOtherTables(StringBuffer errorInfo);
}
