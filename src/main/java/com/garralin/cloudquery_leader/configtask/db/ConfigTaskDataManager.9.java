/*
 * Reads and updates rows of one SQLite table at dbPath, named by tableName, that holds survey
 * records. Each record has f_status, f_ismycreate and f_xzqdmsys columns. Every method except the
 * first updateData overload opens its own connection, runs one query or update, and closes it, so
 * callers do not manage connections. The first updateData overload writes through a database the
 * caller passes in and leaves it open. Methods are synchronized on the manager, so calls on one
 * instance run one at a time. The two updateData overloads turn a record's typed task fields into
 * ContentValues before writing.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db._2DMediaFlyDbHelper;
import com.garralin.cloudquery_leader.gallery.db._3DMediaDbHelper;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns off Android lint's Range check for every method of the class.
 */
@SuppressLint("Range")
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {

    /**
     * Passed to the 2D and 3D media helpers together with the opened database.
     */
    private Context mContext;
    /**
     * File path that every self-opening method passes to SQLiteDatabase.openDatabase.
     */
    private String dbPath;
    /**
     * Table read and written by every method except updataDhStatus, whose own tableName parameter
     * hides this field.
     */
    private String tableName;
    private SQLiteDatabase database;


    /**
     * 方法描述：获取状态为4或5的图斑数量
     */
    @Override
    public synchronized int selectUpdatedDatasSize() {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            // Opens the file read-only, and NO_LOCALIZED_COLLATORS skips setting up locale
            // collation, which these queries never use.
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();

                // count(1) always returns exactly one row, so count holds the number of records
                // whose f_status is 4 or 5.
                String selectSql = "select count(1) from " + tableName + " where f_status = 4 or f_status = 5";
                cursor = database.rawQuery(selectSql, null);
                int count = 0;
                if (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);

                    // The cursor is closed early here, so the finally block checks isClosed before
                    // closing it again.
                    cursor.close();
                }
                return count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (database != null)
                database.close();
        }
        // This line is reached only when an exception was caught or openDatabase returned null, so
        // -1 marks a failure and cannot be confused with a real count of zero.
        return -1;
    }

    /**
     * 方法描述：获取非本人创建的图斑数量
     */
    @Override
    public synchronized int selectXfDatasSize() {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();

                // Counts records whose f_ismycreate is 0; the result is 0 for an empty table and
                // -1 on failure.
                String selectSql = "select count(1) from " + tableName + " where f_ismycreate = 0";
                cursor = database.rawQuery(selectSql, null);
                int count = 0;
                if (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                }
                return count;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null)
                cursor.close();

            if (database != null)
                database.close();
        }
        return -1;
    }

    /**
     * 方法描述：获取指定字段前6位去重后的行政区代码
     */
    public synchronized boolean selectXzqdmList(List<String> xzqdmSysList, String xzqdmField, StringBuffer stringBuffer) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        // The error buffer is emptied first, so after a false return it holds only this call's
        // exception message.
        stringBuffer.setLength(0);
        if (xzqdmSysList == null) {
            xzqdmSysList = new ArrayList<>();
        } else {
            // The caller's list is cleared and filled in place, so after a successful call it
            // holds only this query's codes.
            xzqdmSysList.clear();
        }
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                // xzqdmField is placed directly into the SQL as a column name, and substr keeps
                // its first 6 characters, so a value such as "110101001" groups as "110101".
                String selectionSql = "select distinct(substr(" + xzqdmField + ",1,6)) as k from " + tableName;
                cursor = database.rawQuery(selectionSql, null);
                while (cursor.moveToNext()) {
                    String xzqdmSysCode = StringUtil.getString(cursor.getString(0), "null", "");
                    // Codes that come back empty after StringUtil.getString are dropped, so blank
                    // prefixes never reach the list.
                    if (!TextUtils.isEmpty(xzqdmSysCode)) {
                        xzqdmSysList.add(xzqdmSysCode);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            stringBuffer.append(e.getMessage());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();

            if (database != null)
                database.close();
        }
        // true means no exception was thrown, even when the list ends up empty.
        return true;
    }

    /**
     * 方法描述：获取以指定代码开头的去重f_xzqdmsys列表
     */
    public synchronized boolean selectXzqdmSysList(List<String> xzqdmSysList, String xzqdmSysCode, StringBuffer stringBuffer) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        stringBuffer.setLength(0);
        if (xzqdmSysList == null) {
            xzqdmSysList = new ArrayList<>();
        } else {
            xzqdmSysList.clear();
        }
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                String selectionSql = "select distinct(f_xzqdmsys) as k from " + tableName + " where f_xzqdmsys like ?";
                // The prefix is bound as a LIKE parameter with a trailing %, so a code of "1101"
                // matches stored values such as "110101" and "1101".
                cursor = database.rawQuery(selectionSql, new String[]{xzqdmSysCode + "%"});
                while (cursor.moveToNext()) {
                    String xzqdmSysCodes = StringUtil.getString(cursor.getString(0), "");
                    if (!TextUtils.isEmpty(xzqdmSysCodes)) {
                        xzqdmSysList.add(xzqdmSysCodes);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            stringBuffer.append(e.getMessage());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();

            if (database != null)
                database.close();
        }
        return true;
    }

    /**
     * 方法描述：将指定ID记录的状态更新为7，支持多条ID
     *
     * @param fID 记录唯一编号，多个ID以","分割
     */
    public synchronized boolean updataDhStatus(String fID, String tableName) {
        // Opens read-write because records are changed; on failure the method returns false before
        // trying any update.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
        } else {
            return false;
        }
        try {
            // Several IDs are updated one statement at a time with no transaction. For "a,b" two
            // updates run, and an exception on "b" leaves "a" already set to status 7.
            if (fID.contains(",")) {
                String[] contents = fID.split(",");
                if (contents != null && contents.length > 0) {
                    for (String content : contents) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(BaseField.fstatus, 7);
                        // IDs are bound as parameters to the fid column; an ID with no matching
                        // row changes nothing and raises no error.
                        database.update(tableName, contentValues, BaseField.fid + " =?", new String[]{content});
                    }
                }
                database.close();
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put(BaseField.fstatus, 7);
                // A single ID with no comma goes through one update with the same status value 7.
                database.update(tableName, contentValues, BaseField.fid + " =?", new String[]{fID});
                database.close();
            }
        } catch (Exception e) {
            // On any exception the connection is closed and false is returned. Rows already
            // updated before the failure stay changed.
            e.printStackTrace();
            database.close();
            return false;
        }
        return true;
    }

    public synchronized void update2DFlyMediaInfos(Media twoDMedia) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
        } else {
            return;
        }
        // The helper is built on this already opened connection, which is closed right after the
        // single update.
        _2DMediaFlyDbHelper _2DMediaFlyDbHelper = new _2DMediaFlyDbHelper(mContext, database);
        _2DMediaFlyDbHelper.update2DFlyMediaInfo(twoDMedia);
        database.close();
    }

    public synchronized void update3DMediaInfos(Media threeDMedia) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            // The 3D helper reuses the opened connection in the same way as the 2D path above.
            _3DMediaDbHelper _3DMediaDbHelper = new _3DMediaDbHelper(mContext, database);
            _3DMediaDbHelper.update3DMediaInfo(threeDMedia);
        }
        database.close();
    }


    @Override
    synchronized public boolean updateData(SQLiteDatabase db, ConfigTaskTuban data, String fieldName, String[] fieldValues) {
        if (db == null)
            return false;
        try {
            ContentValues cv = new ContentValues();
            // Every task field of the record becomes a column in one ContentValues. A field whose
            // value is null is written as SQL NULL.
            for (TaskField taskField : data.getTaskFields()) {
                Log.i("haha", "updateData2: 字段名： " + taskField.f_fieldname + ", 字段值：" + taskField.getValue() + ", 字段类型：" + taskField.f_fieldtype);
                if (taskField.getValue() != null) {
                    // The field type picks the storage class. Text-like types and numeric codes
                    // such as "1" or "9" are cast to String, so a value of another class throws
                    // ClassCastException.
                    switch (taskField.f_fieldtype) {
                        case "varchar":
                        case "text":
                        case "geometry":
                        case "1":
                        case "2":
                        case "4":
                        case "5":
                        case "6":
                        case "9":
                        case "10":
                        case "timestamp":
                            cv.put(taskField.f_fieldname, (String) taskField.getValue());
                            break;
                        case "int":
                        case "int4":
                        case "8":
                            // Integer types go through StringUtil.getInt with 0 as the fallback
                            // passed in, for example "12" to 12.
                            cv.put(taskField.f_fieldname, StringUtil.getInt(taskField.getValue() == null ? "" : String.valueOf(taskField.getValue()), 0));
                            break;
                        case "double":
                        case "decimal":
                        case "3":
                        case "7":
                            // Decimal types use Double.parseDouble. A value such as "abc" throws
                            // NumberFormatException, which skips the update and makes the method
                            // return false.
                            cv.put(taskField.f_fieldname, Double.parseDouble(String.valueOf(taskField.getValue())));
                            break;
                        case "blob":
                            cv.put(taskField.f_fieldname, (byte[]) taskField.getValue());
                            break;
                        default:
                            // Unknown types are stored as the value's toString text.
                            cv.put(taskField.f_fieldname, taskField.getValue().toString());
                            break;
                    }
                } else {
                    cv.putNull(taskField.f_fieldname);
                }
            }
            Log.i("haha", "updateData2: " + cv.toString());
            // fieldName is the WHERE clause, with ? placeholders filled from fieldValues, for
            // example "f_id = ?" with {"42"}. true is returned whatever number of rows changed.
            db.update(tableName, cv, fieldName, fieldValues);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    synchronized public boolean updateData(ConfigTaskTuban data, String fieldName, String[] fieldValues) {
        // Same conversion as the overload above, but on a connection opened here, which this
        // method also closes.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
        } else {
            return false;
        }
        try {
            ContentValues cv = new ContentValues();
            for (TaskField taskField : data.getTaskFields()) {
                Log.i("haha", "updateData: 字段名： " + taskField.f_fieldname + ", 字段值：" + taskField.getValue() + ", 字段类型：" + taskField.f_fieldtype);
                if (taskField.getValue() != null) {
                    switch (taskField.f_fieldtype) {
                        case "varchar":
                        case "text":
                        case "geometry":
                        case "1":
                        case "2":
                        case "4":
                        case "5":
                        case "6":
                        case "9":
                        case "10":
                        case "timestamp":
                            cv.put(taskField.f_fieldname, (String) taskField.getValue());
                            break;
                        case "int":
                        case "int4":
                        case "8":
                            cv.put(taskField.f_fieldname, StringUtil.getInt(taskField.getValue() == null ? "" : String.valueOf(taskField.getValue()), 0));
                            break;
                        case "double":
                        case "decimal":
                        case "3":
                        case "7":
                            cv.put(taskField.f_fieldname, Double.parseDouble(String.valueOf(taskField.getValue())));
                            break;
                        case "blob":
                            cv.put(taskField.f_fieldname, (byte[]) taskField.getValue());
                            break;
                        default:
                            cv.put(taskField.f_fieldname, taskField.getValue().toString());
                            break;
                    }
                } else {
                    cv.putNull(taskField.f_fieldname);
                }
            }
            Log.i("haha", "updateData: " + cv.toString());
            db.update(tableName, cv, fieldName, fieldValues);
            // The connection is closed before returning true. On the exception path it is closed
            // after the catch block instead.
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        // Reached only after an exception in building the values or running the update, so no row
        // was written.
        return false;
    }

}
