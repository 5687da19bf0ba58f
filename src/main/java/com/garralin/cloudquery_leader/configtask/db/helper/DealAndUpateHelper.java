/*
 * Prepares a SQLite database file at a given path for task use. It creates the tbgst table when it
 * is absent, and either creates the media table or adds the columns an older media table lacks. It
 * also checks that the table named by the task info exists. Each method opens its own connection
 * and closes it before returning, so nothing is held between calls and the methods can run in any
 * order. Failures come back as a false result with text appended to the caller's errorInfo, except
 * that addMediaTables lets exceptions propagate.
 */
package com.garralin.cloudquery_leader.configtask.db.helper;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.dao.DealAndUpateDao;
import com.garralin.cloudquery_leader.util.DbUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DealAndUpateHelper implements DealAndUpateDao {

    /**
     * Path of an existing database file, which each method opens anew.
     */
    private String dbPath;
    /**
     * Supplies the table name that dealOtherTables checks; when null, that method reports an error
     * instead.
     */
    private ConfigTaskInfo taskInfo;

    private static final String TABLE_GST = "tbgst";
    private static final String TABLE_MEDIA = "media";

    public DealAndUpateHelper(String dbPath, ConfigTaskInfo taskInfo) {
        this.dbPath = dbPath;
        this.taskInfo = taskInfo;
    }

    /**
     * DDL for tbgst. SQLite derives column affinity from the type name, so NVARCHAR2 behaves as
     * TEXT and lengths such as INTEGER (4) are ignored. When no value is given, f_order starts at
     * -1 and f_isDel at 0.
     */
    private String createGstTable() {
        return "CREATE TABLE " + TABLE_GST + " ("
                + "    f_id  NVARCHAR   PRIMARY KEY    NOT NULL    UNIQUE,"
                + "    f_name            NVARCHAR2,"
                + "    f_tbId            NVARCHAR2,"
                + "    f_bizId           NVARCHAR2,"
                + "    f_url             NVARCHAR2,"
                + "    f_order           INTEGER (4) DEFAULT -1,"
                + "    f_fileSize        NVARCHAR2,"
                + "    f_md5             NVARCHAR2,"
                + "    f_createTime      NVARCHAR2,"
                + "    f_updateTime      NVARCHAR2,"
                + "    f_userId          NVARCHAR2,"
                + "    f_localPath       NVARCHAR2,"
                + "    f_isDel           INTEGER (4) DEFAULT 0)";
    }

    /**
     * DDL for a fresh media table. Any column added here that older databases lack also needs an
     * entry in the upgrade map in addMediaTables, or existing tables will never gain it and
     * queries naming it will fail on them.
     */
    private String createMediaTable() {
        return "CREATE TABLE " + TABLE_MEDIA + " ("
                + "    f_id  NVARCHAR   PRIMARY KEY    NOT NULL    UNIQUE,"
                + "    f_galleryid       NVARCHAR2,"
                + "    f_type            INT (4),"
                + "    f_time            NVARCHAR2,"
                + "    f_localpath       NVARCHAR2,"
                + "    f_lon             DOUBLE,"
                + "    f_lat             DOUBLE,"
                + "    f_azimuth         NVARCHAR2,"
                + "    f_altitude        NVARCHAR2,"
                + "    f_yuntai          NVARCHAR2,"
                + "    f_pitch           NVARCHAR2,"
                + "    f_shape           TEXT,"
                + "    f_videorecord     TEXT,"
                + "    f_serverpath      NVARCHAR2,"
                + "    f_mediatimelength INT (32),"
                + "    f_mediasize       DOUBLE,"
                + "    f_mark            INTEGER (4) DEFAULT 0,"
                + "    f_typetype       INTEGER (4) DEFAULT 0,"
                + "    f_isApply         INTEGER (4) DEFAULT 0,"
                + "    f_adjustment         INTEGER (4) DEFAULT 0,"
                + "    f_isAttachments         INTEGER (4) DEFAULT 0,"
                + "    f_fileid          NVARCHAR2,"
                + "    f_downloadurl     NVARCHAR2,"
                + "    f_jym      TEXT,"
                + "    _3DdataLoadState  INTEGER (4) DEFAULT 99,"
                + "    _3DzipState       INTEGER (4) DEFAULT 96,"
                + "    _3DdownLoadUrl    VARCHAR,"
                + "    _3dUnzipPath      VARCHAR,"
                + "    _3DtotalSize      REAL        DEFAULT 0,"
                + "    _3DdownSize       REAL        DEFAULT 0,"
                + "    _2dflyViewUrl     VARCHAR,"
                +"    _2dflyFormat      VARCHAR,"
                +"    f_fjlx      VARCHAR (1),"
                +"    f_pstz      VARCHAR (1),"
                +"    f_pssj      VARCHAR (30),"
                +"    f_sm3      TEXT,"
                +"    f_modify_info      TEXT,"
                +"    f_xdgd      DECIMAL (1,2),"
                +"    f_jdgd      DECIMAL (6,2),"
                +"    f_psfyj      INT (3),"
                +"    f_psjd      INT (3),"
                +"    f_pshgj      INT (3),"
                +"    f_psjj      DECIMAL (6,2),"
                +"    f_width      INT (5),"
                +"    f_height      INT (5),"
                +"    f_psry      VARCHAR (20),"
                +"    f_spkzxx      TEXT,"
                +"    f_zsdm      VARCHAR (32))";
    }

    @Override
    public boolean updateTable(StringBuffer errorInfo) {
        return false;
    }

    @Override
    public boolean addGstTable(StringBuffer errorInfo) {
        SQLiteDatabase database = null;
        try {
            // The flags hold no CREATE_IF_NECESSARY, so the file must already exist; a failed open
            // throws into the catch below, which turns it into a false result.
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database == null) {
                errorInfo.append("打开" + dbPath + "失败!");
                return false;
            }
            //设置WAL模式，用于解决存储锁定问题
            database.enableWriteAheadLogging();

            // Only a missing table is created; an existing tbgst is kept as it is and gets no
            // column upgrade, unlike media.
            if (!DbUtil.sqlTableIsExist(database, TABLE_GST, errorInfo)) {
                //如果不存在该表，则新建
                String createSql = createGstTable();
                database.execSQL(createSql);
            }
            return true;
        } catch (Exception e) {
            errorInfo.append(e.getMessage());
            return false;
        } finally {
            // Closing in finally covers both the success path and the exception path.
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }



    /**
     * Creates media when it is missing. Otherwise it upgrades an older media table by adding each
     * listed column it lacks. Exceptions from opening or from execSQL reach the caller, and the
     * connection is closed in either case once it is open.
     */
    @Override
    public boolean addMediaTables(StringBuffer errorInfo) {
        // Opened before the try, so a failed open skips the finally and needs no close.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database == null) {
            errorInfo.append("打开" + dbPath + "失败!");
            return false;
        }
        try {
        if (!DbUtil.sqlTableIsExist(database, TABLE_MEDIA, errorInfo)) {
            //如果不存在该表，则新建
            String createSql = createMediaTable();
            database.execSQL(createSql);
        }else{
            // Maps each column name to the type clause used in ADD COLUMN, matching the
            // definitions in createMediaTable.
            Map<String,String> columns = new HashMap<>();
            //旧版本问题处理
            columns.put("f_altitude", "NVARCHAR2");
            columns.put("f_yuntai", "NVARCHAR2");
            columns.put("f_jym", "TEXT");
            columns.put("f_fjlx","VARCHAR (1)");
            columns.put("f_pstz","VARCHAR (1)");
            columns.put("f_sm3","TEXT");
            columns.put("f_xdgd","DECIMAL (1,2)");
            columns.put("f_jdgd","DECIMAL (6,2)");
            columns.put("f_psfyj","INT (3)");
            columns.put("f_psjd","INT (3)");
            columns.put("f_pshgj","INT (3)");
            columns.put("f_psjj","DECIMAL (6,2)");
            columns.put("f_pssj","VARCHAR (30)");
            columns.put("f_width","INT (5)");
            columns.put("f_height","INT (5)");
            columns.put("f_psry","VARCHAR (20)");
            columns.put("f_spkzxx","TEXT");
            columns.put("f_zsdm","VARCHAR (32)");
            columns.put("f_adjustment", "INTEGER (4) DEFAULT 0");
            columns.put("f_isAttachments", "INTEGER (4) DEFAULT 0");
            columns.put("f_modify_info", "TEXT");

            // HashMap order is unspecified, so columns are added in no fixed order, each at the
            // end of the table; an upgraded table may list them in different positions than a
            // fresh one, which matters only to code that reads by column index. No transaction
            // wraps the loop: if one ALTER throws, the earlier ones stay applied, and a rerun
            // skips them because each column is checked first.
            for (String column : columns.keySet()) {
                if (!DbUtil.checkColumnExists2(database, TABLE_MEDIA, column, errorInfo)){
                    // Only %s is a format slot, and it is filled with the table name; for example
                    // f_jym yields ALTER TABLE media ADD COLUMN f_jym TEXT.
                    database.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN " + column + " " + columns.get(column), TABLE_MEDIA));
                }
            }
        }
        return true;
        } finally {
            database.close();
        }
    }

    /**
     * Only checks and creates nothing. It succeeds when the database opens, taskInfo is set and
     * the table named by its f_tablename exists, and it closes the connection before each return.
     */
    @Override
    public boolean dealOtherTables(StringBuffer errorInfo) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database == null) {
            errorInfo.append("打开" + dbPath + "失败!");
            return false;
        }
        // taskInfo is checked after opening, so this branch must close the connection it already
        // holds.
        if (taskInfo == null) {
            database.close();
            errorInfo.append(dbPath + "配置的任务基础表错误!");
            return false;
        }
        if (!DbUtil.sqlTableIsExist(database, taskInfo.f_tablename, errorInfo)) {
            database.close();
            errorInfo.append(dbPath + "配置的任务表不存在!");
            return false;
        }
        database.close();
        return true;
    }
}
