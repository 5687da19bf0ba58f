/*
 * Writes rows of a configurable task table in a SQLite file chosen by dbPath, with tableName
 * naming the table. Most public methods open their own read-write connection, enable write-ahead
 * logging, do their work and close the connection in finally. The updateIsmy overload that takes a
 * database is the exception and works on the caller's handle. updateDatas inserts or updates whole
 * records field by field, writing only columns listed for the table in task_fields. The other
 * methods change timestamps, status values or single columns in place, and failures come back as
 * false, sometimes with a message in the caller's StringBuffer.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Turns off the Android lint check on cursor column indexes for the whole class.
 */
@SuppressLint("Range")
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {

    /**
     * Every method that opens its own connection passes this path to openDatabase, and without
     * CREATE_IF_NECESSARY the file must already exist.
     */
    private String dbPath;//数据库路径
    /**
     * Concatenated straight into SQL text rather than bound, and also used as the f_tablename key
     * when reading task_fields.
     */
    private String tableName;//表名
    private SQLiteDatabase database;

    /**
     * Inserts or updates each record by its f_id value, one record at a time and with no enclosing
     * transaction. A failed update or insert only appends a message and the loop goes on, so true
     * can come back with a non-empty lastError. A record without f_id stops the call with false
     * and leaves earlier records already written.
     */
    @Override
    public synchronized boolean updateDatas(List<ConfigTaskTuban> configTaskTubanList, int taskId, int action,
                                            boolean bNameKind, StringBuffer lastError) {
        // Cleared first so lastError holds only this call's messages.
        lastError.setLength(0);
        if (configTaskTubanList == null) {
            lastError.append("需要更新的数据为空");
            return false;
        }

        SQLiteDatabase taskfieldsDb = null;
        Cursor fieldCur = null;//任务定义字段
        Cursor dataCur = null;
        try {
            // The flag value carries no read-only bit, so the file is opened read-write, and
            // NO_LOCALIZED_COLLATORS skips setting up the LOCALIZED collator.
            taskfieldsDb = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            taskfieldsDb.enableWriteAheadLogging();
            // Builds the set of column names registered for this table. Fields not in the set are
            // skipped below, so a field missing from task_fields is never written even if the
            // table has that column.
            String sql = "select f_fieldname from task_fields where f_tablename = '" + tableName + "'";
            fieldCur = taskfieldsDb.rawQuery(sql, null);
            Set<String> setFieldName = new HashSet<>();
            while (fieldCur.moveToNext()) {
                setFieldName.add(fieldCur.getString(0));
            }
            fieldCur.close();

            for (ConfigTaskTuban configTaskTuban : configTaskTubanList) {
                String id = null;
                for (TaskField fieldInfo : configTaskTuban.getTaskFields()) {
                    // If a record holds several f_id fields, the last one wins; its value is
                    // turned into text for binding.
                    if (fieldInfo.f_fieldname.equals("f_id")) {
                        id = fieldInfo.getValue() == null ? null : String.valueOf(fieldInfo.getValue());
                    }

                    // For taskId 2 with the assign action, f_ismy is forced to 1 on the record
                    // before any saving rules run.
                    if (taskId == 2 && action == PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue() && fieldInfo.f_fieldname.equals("f_ismy")) {
                        fieldInfo.setValue(1);
                    }
                }
                if (id == null) {
                    lastError.append("需要保存的数据id为空");
                    return false;
                }
                sql = "select * from " + tableName + " where f_id  =  ?";
                dataCur = taskfieldsDb.rawQuery(sql, new String[]{id});
                // True when a row with this f_id already exists, which picks update over insert
                // below.
                boolean test = dataCur.moveToNext();
                dataCur.close();

                //保存
                boolean bSave = false;
                ContentValues contentValue = new ContentValues();
                for (TaskField fieldInfo : configTaskTuban.getTaskFields()) {
                    // For an existing row, a nonzero f_fieldinneroutersys saves the field only
                    // when bit 0 is set (3 saves, 2 does not). A zero value saves it unless
                    // f_isoutwork is 1. A new row saves every field.
                    if (test) {
                        if (fieldInfo.f_fieldinneroutersys != 0) {
                            if ((fieldInfo.f_fieldinneroutersys & 1) == 1) {
                                bSave = true;
                            } else {
                                bSave = false;
                            }
                        } else {
                            bSave = fieldInfo.f_isoutwork != 1;
                        }

                        // Repeats the f_ismy override in the existing-row path so the bit rules
                        // above cannot drop it from the update.
                        if (taskId == 2 && action == PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue() && fieldInfo.f_fieldname.equals("f_ismy")) {
                            fieldInfo.setValue(1);
                            bSave = true;
                        }
                    } else {
                        bSave = true;
                    }

                    if (!setFieldName.contains(fieldInfo.f_fieldname) || !bSave) {
                        continue;
                    }

                    // A null value is written as SQL NULL and clears the column rather than
                    // leaving it unchanged.
                    if (fieldInfo.getValue() == null) {
                        contentValue.putNull(fieldInfo.f_fieldname);
                    } else {
                        // The declared field type picks the stored form. Text types cast the value
                        // to String, which throws if it is not a String. Integer types go through
                        // StringUtil.getInt with 0 as the fallback. Decimal types use
                        // Double.parseDouble, which throws on non-numeric text. Any exception here
                        // ends the whole call with false.
                        switch (fieldInfo.f_fieldtype) {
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
                                contentValue.put(fieldInfo.f_fieldname, (String) fieldInfo.getValue());
                                break;
                            case "int":
                            case "int4":
                            case "8":
                                contentValue.put(fieldInfo.f_fieldname, StringUtil.getInt(fieldInfo.getValue() == null ? "" : String.valueOf(fieldInfo.getValue()), 0));
                                break;
                            case "double":
                            case "decimal":
                            case "3":
                            case "7":
                                contentValue.put(fieldInfo.f_fieldname, Double.parseDouble(String.valueOf(fieldInfo.getValue())));
                                break;
                            case "blob":
                                contentValue.put(fieldInfo.f_fieldname, (byte[]) fieldInfo.getValue());
                                break;
                            default:
                                contentValue.put(fieldInfo.f_fieldname, fieldInfo.getValue().toString());
                                break;
                        }
                    }
                }

                // Existing rows are updated by f_id. A new row is inserted only when bNameKind is
                // true; otherwise the record is dropped with no message.
                if (test) {
                    long ires1 = taskfieldsDb.update(tableName, contentValue, " f_id  =? ", new String[]{id});
                    if (ires1 == -1) {
                        lastError.append("更新数据失败!");
                    }

                } else if (bNameKind) {
                    long ires = taskfieldsDb.insert(tableName, null, contentValue);
                    if (ires == -1) {
                        lastError.append("插入数据失败!");
                    }
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            lastError.append(e.getMessage());
            return false;
        } finally {
            // Closes cursors left open when an exception hit between a query and its close, then
            // closes the connection.
            if (dataCur != null && !dataCur.isClosed()) {
                dataCur.close();
            }
            if (fieldCur != null && !fieldCur.isClosed()) {
                fieldCur.close();
            }
            if (taskfieldsDb != null) {
                taskfieldsDb.close();
            }
        }
    }

    /**
     * Converts f_cjsj text values into epoch milliseconds in one SQL statement and returns true on
     * success.
     */
    public boolean updateGdzldjCjsj(StringBuffer lastError) {
        lastError.setLength(0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SQLiteDatabase taskfieldsDb = null;
        try {
            taskfieldsDb = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (taskfieldsDb == null) {
                return true;
            }

            taskfieldsDb.enableWriteAheadLogging();
            // The substr calls take characters 1-4, 6-7, 9-10 and 12-19 of a "yyyy/MM/dd HH:mm:ss"
            // value and rebuild it as "yyyy-MM-dd HH:mm:ss". strftime('%s') reads that as UTC
            // seconds, subtracting 8*60*60 = 28800 treats the text as UTC+8 local time, and *1000
            // gives milliseconds. Only values containing a space match, so already converted
            // numbers are left alone and the call can be repeated.
            String sql = "update " + tableName + " set f_cjsj=1000*(strftime('%s',substr(f_cjsj,1,4)||'-'||substr(f_cjsj,6,2)||'-'||substr(f_cjsj,9,2)||' '||substr(f_cjsj,12,8))-8*60*60) where (f_cjsj is not null and f_cjsj like '% %')";
            taskfieldsDb.execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            lastError.append("updateGdzldjCjsj error:");
            lastError.append(e.getMessage());
            return false;
        } finally {
            if (taskfieldsDb != null) {
                taskfieldsDb.close();
            }
        }
    }

    /**
     * Moves records with f_status 3 to status 6, except those for which isMediaMeetLimitCondition
     * returns true. When selectDatas yields nothing the method returns true, and any message
     * selectDatas put in lastError stays there.
     */
    public boolean updateGdzldjState(StringBuffer lastError) {
        lastError.setLength(0);
        List<ConfigTaskTuban> tsData = selectDatas(String.format(Locale.getDefault(), "select * from %s where %s = 3", tableName, "f_status"),
                lastError);
        if (CollectionUtil.isEmpty(tsData)) {
            return true;
        }
        SQLiteDatabase taskfieldsDb = null;
        try {
            taskfieldsDb = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (taskfieldsDb == null) {
                return true;
            }

            taskfieldsDb.enableWriteAheadLogging();
            for (ConfigTaskTuban configTaskTuban : tsData) {
                String id = null;
                for (TaskField fieldInfo : configTaskTuban.getTaskFields()) {
                    // A null f_id field is skipped. Records left with an empty id are passed over
                    // and keep status 3.
                    if ("f_id".equals(fieldInfo.f_fieldname)) {
                        if (fieldInfo.getValue() == null) {
                            continue;
                        }
                        id = String.valueOf(fieldInfo.getValue());
                    }
                }
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                if (isMediaMeetLimitCondition(id)) {
                    continue;
                }
                for (TaskField fieldInfo : configTaskTuban.getTaskFields()) {
                    if ("f_status".equals(fieldInfo.f_fieldname)) {
                        // The status is set as the string "6" on the in-memory record, and
                        // updateData then writes that record back by f_id.
                        fieldInfo.setValue("6");
                    }
                }
                updateData(configTaskTuban, "f_id=?", new String[]{id});
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            lastError.append("updateGdzldjState error:");
            lastError.append(e.getMessage());
            return false;
        } finally {
            if (taskfieldsDb != null) {
                taskfieldsDb.close();
            }
        }
    }

    /**
     * Overwrites all bean properties on the fixed tbgst table, not tableName, for rows matched by
     * where and whereArgs. The affected-row count is ignored, so matching no rows still returns
     * true; only an exception gives false. The delete flag is stored as 1 or 0.
     */
    public synchronized boolean updateGst(TbGstBean tbGstBean, String where, String[] whereArgs) {
        SQLiteDatabase taskfieldsDb = null;
        try {
            taskfieldsDb = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (taskfieldsDb == null) {
                return false;
            }
            taskfieldsDb.enableWriteAheadLogging();

            ContentValues contentValue = new ContentValues();
            contentValue.put("f_id", tbGstBean.getId());
            contentValue.put("f_name", tbGstBean.getName());
            contentValue.put("f_tbId", tbGstBean.getTbId());
            contentValue.put("f_bizId", tbGstBean.getBizId());
            contentValue.put("f_url", tbGstBean.getUrl());
            contentValue.put("f_order", tbGstBean.getOrder());
            contentValue.put("f_fileSize", tbGstBean.getFileSize());
            contentValue.put("f_md5", tbGstBean.getMd5());
            contentValue.put("f_createTime", tbGstBean.getCreateTime());
            contentValue.put("f_updateTime", tbGstBean.getUpdateTime());
            contentValue.put("f_userId", tbGstBean.getUserId());
            contentValue.put("f_localPath", tbGstBean.getLocalPath());
            contentValue.put("f_isDel", tbGstBean.isDel() ? 1 : 0);
            taskfieldsDb.update("tbgst", contentValue, where, whereArgs);
            // Closed here on success, and the isOpen check in finally keeps it from being closed
            // twice.
            taskfieldsDb.close();
        } catch (Exception e) {
            return false;
        } finally {
            if (taskfieldsDb != null && taskfieldsDb.isOpen()) {
                taskfieldsDb.close();
            }
        }
        return true;
    }

    /**
     * Sets f_ismy on rows of tableName matched by where. A null where updates every row, as
     * SQLiteDatabase.update does. The affected-row count is ignored.
     */
    public synchronized boolean updateIsmy(int ismy, String where, String[] whereArgs) {
        SQLiteDatabase taskfieldsDb = null;
        try {
            taskfieldsDb = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (taskfieldsDb == null) {
                return false;
            }
            taskfieldsDb.enableWriteAheadLogging();

            ContentValues contentValue = new ContentValues();
            contentValue.put("f_ismy", ismy);
            taskfieldsDb.update(tableName, contentValue, where, whereArgs);
            taskfieldsDb.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (taskfieldsDb != null && taskfieldsDb.isOpen()) {
                taskfieldsDb.close();
            }
        }
    }

    /**
     * Works on the caller's open database and neither opens nor closes it, so the caller owns its
     * lifetime. A null handle returns false without touching anything.
     */
    @Override
    public synchronized boolean updateIsmy(SQLiteDatabase database, int ismy, String where, String[] whereArgs) {
        if (database == null) {
            return false;
        }

        try {
            ContentValues contentValue = new ContentValues();
            contentValue.put("f_ismy", ismy);
            database.update(tableName, contentValue, where, whereArgs);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Changes every row with f_status 1 to 2 in one update. It returns true even when no row
     * matched and false only on an exception.
     */
    public synchronized boolean updateLqStatus() {
        SQLiteDatabase taskfieldsDb = null;
        try {
            taskfieldsDb = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (taskfieldsDb == null) {
                return false;
            }
            taskfieldsDb.enableWriteAheadLogging();

            ContentValues contentValue = new ContentValues();
            contentValue.put("f_status", 2);
            taskfieldsDb.update(tableName, contentValue, "f_status = ?", new String[]{"1"});
            taskfieldsDb.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (taskfieldsDb != null && taskfieldsDb.isOpen()) {
                taskfieldsDb.close();
            }
        }
    }


}
