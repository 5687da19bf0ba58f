/*
 * Logs a corrupt database through LogManager and then throws, so the corruption shows up as an
 * unchecked exception in the database call that detected it.
 */
package com.garralin.cloudquery_leader.app;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.log.LogManager;

/**
 * 数据库损坏时不删除文件(系统默认会删除), 记录日志后抛出 DatabaseIntegrityException 交给调用方处理
 */
public class DbErrorHandler implements DatabaseErrorHandler {
    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        LogManager.saveDbLog(dbObj, "数据库文件损坏");
        throw new DatabaseIntegrityException("数据库文件损坏: " + dbObj.getPath());
    }
}
