/*
 * Saves task records into an SQLite table, either one record at a time (inserted, or handed to
 * updateData when its f_id already exists) or as a list inside one transaction, and saves
 * attachment rows into the fixed table tbgst. Each record is a ConfigTaskTuban whose TaskField
 * list supplies column names, values and a type string; a switch on that type string decides how
 * each value is written into ContentValues. Every method opens its own handle on dbPath and closes
 * it before returning, so no connection is held between calls. Results come back as a boolean,
 * with the reason written into the caller's StringBuffer.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;

@SuppressLint("Range")
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {
    private SQLiteDatabase database;              //数据库操作类
    /**
     * File path that every method opens with NO_LOCALIZED_COLLATORS; nothing here opens the
     * database any other way.
     */
    private String dbPath;                        //数据库路径
    /**
     * Target table for insertData, insertDatas and existsById; insertGst ignores it and writes to
     * tbgst.
     */
    private String tableName;                     //表名
    private List<TaskField> taskFields;           //字段信息
    /**
     * Upsert of one record keyed by its f_id field: check for the id first, then either update or
     * insert; errInfo holds the reason whenever false is returned.
     */
    @Override
    public synchronized boolean insertData(ConfigTaskTuban map, StringBuffer errInfo) {
        // Cleared first so errInfo reports only this call's failure.
        errInfo.setLength(0);
        if (map == null) {
            errInfo.append("需要保存的数据为空");
            return false;
        }
        String f_id = null;
        // If several fields are named f_id, the last one wins.
        for (TaskField field : map.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                // A null value leaves f_id null, so the id check below rejects it.
                f_id = field.getValue() == null ? null : String.valueOf(field.getValue());
            }
        }
        if (f_id == null) {
            errInfo.append("需要保存的数据id为空");
            return false;
        }
        /**先查询标识相同的数据,如果存在则更新,如果不存在则插入*/
        /**存在则更新*/
        if (existsById(f_id)) {
            return updateData(map," f_id  =? ",new String[] {f_id});
        }

        // A fresh handle is opened for each insert and closed on every path below.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            try {
                ContentValues values = new ContentValues();
                for (TaskField field : map.getTaskFields()) {
                    Log.i("haha", "insertData: 字段名： "+field.f_fieldname+
                            ", 字段值："+field.getValue()+", 字段类型："+field.f_fieldtype);
                    // Null values become SQL NULL before the switch, so no case below ever sees a
                    // null value.
                    if (field.getValue()== null){
                        values.putNull(field.f_fieldname);
                        continue;
                    }
                    // The type string picks the stored form; the text-like cases cast the value to
                    // String, so a value of any other class throws ClassCastException, which the
                    // catch turns into errInfo.
                    switch (field.f_fieldtype){
                        case "text":
                        case "varchar":
                        case "geometry":
                        case "1":
                        case "2":
                        case "4":
                        case "5":
                        case "6":
                        case "9":
                        case "10":
                            values.put(field.f_fieldname, (String) field.getValue());
                            break;
                        case "int":
                        case "int4":
                        case "8":
                            // The value is passed as text with 0 as the second argument, e.g. an
                            // Integer 7 goes in as "7".
                            int byteCap = StringUtil.getInt(field.getValue() == null ? "" : String.valueOf(field.getValue()), 0);
                            values.put(field.f_fieldname, byteCap);
                            break;
                        case "double":
                        case "decimal":
                        case "3":
                        case "7":
                            // Parsed from the value's text, e.g. "12.5" stores 12.5; text such as
                            // "abc" throws NumberFormatException, which is caught below.
                            double area = Double.parseDouble(String.valueOf(field.getValue()));
                            values.put(field.f_fieldname, area);
                            break;
                        case "timestamp":
                            values.put(field.f_fieldname, (String) field.getValue());
                            break;
                        case "blob":
                            byte[] blobValue = (byte[]) field.getValue();
                            values.put(field.f_fieldname, blobValue);
                            break;
                        // Any unlisted type string is stored as the value's toString() text.
                        default:
                            values.put(field.f_fieldname, field.getValue().toString());
                    }
                }
                Log.i("haha", "insertData: "+values.toString());
                // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be
                // inserted.
                long number = db.insert(tableName, null, values);
                // Closed before the result is checked, because the handle is not used again on
                // either branch.
                db.close();
                if (number == -1) {
                    errInfo.append("插入数据失败!");
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errInfo.append(e.getMessage());
                db.close();
                return false;
            }
        } else {
            errInfo.append("打开数据库失败!");
            return false;
        }
    }

    /**
     * Bulk insert in one transaction: either the whole list is written or, on the first failure,
     * nothing is; unlike insertData it never checks for existing ids.
     */
    @Override
    public synchronized boolean insertDatas(List<ConfigTaskTuban> list, StringBuffer errInfo) {
        errInfo.setLength(0);
        if (list == null) {
            errInfo.append("需要保存的数据为空");
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                // All inserts share this transaction, so the rows are committed together in the
                // finally block.
                db.beginTransaction();
                for (ConfigTaskTuban map : list) {
                    ContentValues values = new ContentValues();
                    List<TaskField> fields = map.getTaskFields();
                    String f_id = null;
                    for (TaskField field : map.getTaskFields()) {
                        if (field.f_fieldname.equals("f_id")) {
                            // String.valueOf turns a null value into the text "null", so the check
                            // below fails only when the record has no f_id field at all.
                            f_id = String.valueOf(field.getValue());
                        }
                    }
                    // Returning here skips setTransactionSuccessful, so the finally block discards
                    // rows already inserted for earlier records.
                    if (f_id == null) {
                        errInfo.append("需要保存的数据id为空");
                        return false;
                    }
                    for (TaskField field : fields) {
                        Log.i("haha", "insertDatas: 字段名： "+field.f_fieldname+
                                ", 字段值："+field.getValue()+", 字段类型："+field.f_fieldtype);
                        if (field.getValue()== null){
                            values.putNull(field.f_fieldname);
                            continue;
                        }
                        switch (field.f_fieldtype){
                            case "text":
                            case "varchar":
                            case "geometry":
                            case "1":
                            case "2":
                            case "4":
                            case "5":
                            case "6":
                            case "9":
                            case "10":
                                values.put(field.f_fieldname, (String) field.getValue());
                                break;
                            case "int":
                            case "int4":
                            case "8":
                                int byteCap = StringUtil.getInt(field.getValue() == null ? "" : String.valueOf(field.getValue()), 0);
                                values.put(field.f_fieldname, byteCap);
                                break;
                            case "double":
                            case "decimal":
                            case "3":
                            case "7":
                                double area = Double.parseDouble(String.valueOf(field.getValue()));
                                values.put(field.f_fieldname, area);
                                break;
                            case "timestamp":
                                values.put(field.f_fieldname, (String) field.getValue());
                                break;
                            case "blob":
                                byte[] blobValue = (byte[]) field.getValue();
                                values.put(field.f_fieldname, blobValue);
                                break;
                            default:
                                values.put(field.f_fieldname, field.getValue().toString());
                        }
                    }
                    Log.i("haha", "insertDatas: "+values.toString());
                    // A -1 result stops the loop on the first failing record and returns false,
                    // leaving the transaction unmarked.
                    long number = db.insert(tableName, null, values);
                    if (number == -1) {
                        errInfo.append("插入数据失败!");
                        return false;
                    }
                }
                // Reached only after every record inserted, so endTransaction in the finally block
                // commits.
                db.setTransactionSuccessful();
            } else {
                errInfo.append("打开数据库失败!");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errInfo.append(e.getMessage());
            return false;
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    // The transaction is marked successful only after a full run, so an early
                    // return or an exception rolls back the rows inserted before it.
                    db.endTransaction();
                }
                db.close();
            }
        }
        return true;
    }

    /**
     * Reports whether tableName already holds a row with this f_id, using its own short-lived
     * handle; any exception counts as "not found".
     */
    private boolean existsById(String f_id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // Selecting a constant with limit 1 stops at the first match instead of reading whole
            // rows.
            cursor = db.rawQuery("select 1 from " + tableName + " where f_id = ? limit 1", new String[] {f_id});
            // moveToFirst is true exactly when the query returned at least one row.
            return cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                // The cursor is closed before its database so its resources are released first.
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Inserts one attachment row into tbgst, copying each bean getter into its fixed column; it
     * does not look for an existing f_id first.
     */
    public synchronized boolean insertGst(TbGstBean map, StringBuffer errInfo) {
        errInfo.setLength(0);
        SQLiteDatabase db = null;
        try {
            // A null map or a getter that throws lands in the catch, so errInfo gets the exception
            // message and false is returned.
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                ContentValues values = new ContentValues();
                values.put("f_id", map.getId());
                values.put("f_name", map.getName());
                values.put("f_tbId", map.getTbId());
                values.put("f_bizId", map.getBizId());
                values.put("f_url", map.getUrl());
                values.put("f_order", map.getOrder());
                values.put("f_fileSize", map.getFileSize());
                values.put("f_md5", map.getMd5());
                values.put("f_createTime", map.getCreateTime());
                values.put("f_updateTime", map.getUpdateTime());
                values.put("f_userId", map.getUserId());
                values.put("f_localPath", map.getLocalPath());
                // The boolean flag is stored as 1 for true and 0 for false.
                values.put("f_isDel", map.isDel() == true ? 1 : 0);
                // A -1 insert result means the row was not written.
                if (db.insert("tbgst", null, values) == -1) {
                    errInfo.append("插入数据失败!");
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errInfo.append(e.getMessage());
            return false;
        } finally {
            // isOpen is checked so the handle is closed only once, whether the method returns
            // normally, returns false early, or catches an exception.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return true;
    }

}
