/*
 * Reads and updates rows of a local SQLite database file and turns query results into
 * ConfigTaskTuban objects. The methods that open the database open their own connection to the
 * file at dbPath for that one call. The query methods walk a list of TaskField descriptors for
 * every row and read each column by name, with a getter chosen from the field's type code, so the
 * descriptor list must match the columns the query returns. Failures come back as null or false,
 * and an error message is appended to the caller's StringBuffer where one is passed. Other methods
 * test the media table's schema, check a gallery's media against a built-in list of types, and
 * reset upload status codes.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suppresses the lint Range check on passing getColumnIndex results straight to cursor getters;
 * those results are -1 when a column is absent from the query.
 */
@SuppressLint("Range")
public class ConfigTaskDataManager  implements ConfigTaskDataDao<ConfigTaskTuban>{


    /**
     * Table whose f_status values restUploadState rewrites.
     */
    private String tableName;
    /**
     * Path of the SQLite file that each opening method in this class passes to openDatabase.
     */
    private String dbPath;
    private SQLiteDatabase database;

    /**
     * Returns true when fieldName occurs anywhere in the stored CREATE statement of the media
     * table. Because this is a substring test, a name that is part of a longer column name or of a
     * type keyword also counts as present; for example, "id" matches inside "f_galleryid".
     */
    public  boolean isFieldExist(String fieldName, StringBuffer errStr){
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db == null) {
            // errStr is written only on this path; a missing table or column returns false with no
            // message.
            errStr.append("打开"+dbPath+"失败!");
            return false;
        }
        // The table name is fixed to media here and does not depend on tableName.
        String sql = String.format("select sql from sqlite_master where type = 'table' and name = '%s'", "media");
        Cursor c = db.rawQuery(sql, null);
        String createSql = null;
        if (c != null) {
            try {
                // No row means the table is not defined, so createSql stays null and the method
                // returns false.
                if (c.moveToFirst())
                    createSql = c.getString(c.getColumnIndex("sql"));
            } finally {
                c.close();
            }
        }

        boolean fieldExist = createSql != null && createSql.contains(fieldName);
        if (fieldExist == true) {
            db.close();
            return true;
        }else {
            db.close();
            return false;
        }
    }



    /**
     * Returns true only when getMediaNum finds at least one row for this gallery id for each type
     * in the embedded list. The amount values in the list are parsed but not compared against any
     * count here.
     */
    public boolean isMediaMeetLimitCondition(String gid){
        // The typetype values in this list, 1 through 6, fix which f_typetype numbers the gallery
        // must have media for.
        String config = "[{\"id\":\"a9f938af-759d-480f-94ff-0182b3ac073c\",\"type\":\"\u666f\u89c2\u7167\u7247\",\"color\":\"#0062FF\",\"amount\":\"1\",\"typetype\":1},{\"id\":\"97f846ee-2e67-4568-b114-18b49acec8a3\",\"type\":\"\u571f\u5c42\u539a\u5ea6\",\"color\":\"#00FF2F\",\"amount\":\"2\",\"typetype\":2},{\"id\":\"09d60fd4-33de-4db5-8919-ee5a4351fdde\",\"type\":\"\u571f\u58e4\u8d28\u5730\u5224\u65ad\u7167\u7247\",\"color\":\"#FFA600\",\"amount\":\"2\",\"typetype\":3},{\"id\":\"0ce8c792-8dd0-4911-aa5a-fc44085f0aca\",\"type\":\"\u571f\u58e4\u6837\u54c1\u7167\u7247\",\"color\":\"#D500FF\",\"amount\":\"2\",\"typetype\":4},{\"id\":\"80bcf257-81d3-4972-8dec-4589cd355232\",\"type\":\"\u751f\u7269\u591a\u6837\u6027\u53d6\u571f\u8fc7\u7a0b\",\"color\":\"#0D229A\",\"amount\":\"3\",\"typetype\":5},{\"id\":\"051fd89c-36cd-44eb-a6b0-2fe77e337826\",\"type\":\"\u751f\u7269\u591a\u6837\u6027\u6837\u54c1\u7167\u7247\",\"color\":\"#05871D\",\"amount\":\"3\",\"typetype\":6}]";
        List<AutoMediaConfig> autoMediaConfigList = JSON.parseArray(config, AutoMediaConfig.class);
        // An empty or unparsable list gives false rather than passing vacuously.
        if(CollectionUtil.isEmpty(autoMediaConfigList))
        {
            return false;
        }
        else {
            // every configured media type needs at least one media record
            for (AutoMediaConfig autoMediaConfig : autoMediaConfigList) {
                // The typetype is inlined as a literal, while the gallery id is bound through the
                // placeholder; for example, typetype 3 gives "f_galleryid = ? and f_typetype = 3".
                String where = "f_galleryid = ? and f_typetype = " + autoMediaConfig.getTypetype();
                // A new StringBuffer is passed, so any error text from getMediaNum is dropped. The
                // first type with no rows ends the loop with false.
                if (getMediaNum(where, new String[]{gid}, new StringBuffer()) < 1) {
                    return false;
                }
            }
            return true;
        }
    }



    //重置待上传状态开始
    public synchronized boolean restUploadState(){
        // Sets f_status to 3 on every row whose status is 4 or 8 in one UPDATE. It returns true
        // once the update has run, even when no row matched, and false when opening or updating
        // throws.
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READWRITE
                            | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();

                ContentValues values = new ContentValues();
                values.put("f_status", 3);
                String condition = "f_status = ? or f_status = ?";
                // The two status codes are bound as the strings "4" and "8" through the
                // placeholders in condition.
                db.update(tableName, values, condition, new String[]{String.valueOf(4),String.valueOf(8)});

                db.close();
                return true;

            } else
                return false;
        } catch (Exception e) {
            if (db != null && db.isOpen())
                db.close();

            return false;
        } finally {
            // The isOpen check keeps the finally block from closing a connection that the try or
            // catch already closed.
            if (db != null && db.isOpen())
                db.close();
        }
    }


    /**
     * Maps each row of sql, run on the caller's database, to a ConfigTaskTuban. mDb is not closed
     * here, so the caller keeps ownership of it. A null mDb returns null without writing to ss. A
     * failure while reading returns null and appends the exception message to ss.
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(SQLiteDatabase mDb, String sql, StringBuffer ss) {
        List<ConfigTaskTuban> result = new ArrayList<>();
        Cursor cursor = null;

        if(mDb != null) {
            try {
                cursor = mDb.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    ConfigTaskTuban tuban = new ConfigTaskTuban();
                    // The descriptor list comes from the no-argument copyTaskFiled(), unlike the
                    // overloads that take a caller's taskFields.
                    tuban.setTaskFields(copyTaskFiled());
                    for (TaskField dbField : tuban.getTaskFields()) {
                        // These type codes, both names and digit strings, are read as text.
                        if (dbField.f_fieldtype.equals("varchar")
                                || dbField.f_fieldtype.equals("geometry")
                                || dbField.f_fieldtype.equals("text")
                                ||dbField.f_fieldtype.equals("1")
                                ||dbField.f_fieldtype.equals("2")
                                ||dbField.f_fieldtype.equals("4")
                                ||dbField.f_fieldtype.equals("5")
                                ||dbField.f_fieldtype.equals("6")
                                ||dbField.f_fieldtype.equals("9")
                                ||dbField.f_fieldtype.equals("10")
                                ||dbField.f_fieldtype.equals("timestamp")) {
                            // If the query lacks this column, getColumnIndex gives -1 and
                            // getString throws. The catch then discards every row read so far and
                            // returns null.
                            Object o = cursor.getString(cursor.getColumnIndex(dbField.f_fieldname));
                            dbField.setValue(o);
                        }
                        else if(dbField.f_fieldtype.equals("int")
                                ||dbField.f_fieldtype.equals("int4")||dbField.f_fieldtype.equals("8")){
                            // Integer codes are read with getInt, so a NULL column becomes 0
                            // rather than null.
                            Object o =   cursor.getInt(cursor.getColumnIndex(dbField.f_fieldname)) ;
                            dbField.setValue(o);
                        }
                        else if(dbField.f_fieldtype.equals("double")
                                ||dbField.f_fieldtype.equals("decimal")||dbField.f_fieldtype.equals("3")||dbField.f_fieldtype.equals("7")){
                            // getDouble likewise turns a NULL column into 0.0.
                            double fieldvalue = cursor.getDouble(cursor.getColumnIndex(dbField.f_fieldname));
                            // avoid scientific notation in the stored value
                            if(TextUtils.isEmpty(String.valueOf(fieldvalue))==false && String.valueOf(fieldvalue).contains("E")){
                                // The format uses a fixed locale, so the decimal separator is
                                // always "." and all significant decimals are kept.
                                NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
                                // 340 is the most fraction digits DecimalFormat keeps for a
                                // double. So 1.0E-5 becomes "0.00001" and 1.0E10 becomes
                                // "10000000000" instead of the exponent form that String.valueOf
                                // produces.
                                nf.setMaximumFractionDigits(340);
                                // Grouping is off so large values carry no thousands separators,
                                // e.g. "10000000000" not "10,000,000,000".
                                nf.setGroupingUsed(false);
                                String  fieldvaluestring = nf.format(fieldvalue);
                                // In this branch value holds a String, while the else branch
                                // stores a Double, so readers of value must handle both types.
                                dbField.setValue(fieldvaluestring);
                                Log.d("fieldvalue",String.valueOf(fieldvalue));
                                Log.d("fieldvalue",dbField.f_fieldname+dbField.value);
                            }else {
                                dbField.setValue(fieldvalue);
                            }
                        }
                        else if(dbField.f_fieldtype.equals("blob")){
                            byte[] o =   cursor.getBlob(cursor.getColumnIndex(dbField.f_fieldname)) ;
                            dbField.setValue(o);
                        }
                    }
                    // Rows are added in cursor order, so the list keeps the ordering given by sql.
                    result.add(tuban);
                }
                cursor.close();
                return result;
            } catch (Exception e) {
                ss.append(e.getMessage());
                return null;
            } finally {
                // This guard covers exits through the catch, where the close above was skipped.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

            }
        }
        else {
            return null;
        }
    }

    /**
     * Opens the file read-only, runs sql without bound arguments, and maps rows as the overload
     * above does, using copyTaskFiled(). The cursor and connection are both closed in finally. On
     * failure it returns null and appends a prefixed message to ss.
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String sql, StringBuffer ss) {
        Cursor cursor = null;
        SQLiteDatabase mDb = null;

        List<ConfigTaskTuban> result = new ArrayList<>();

        try {
            mDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            mDb.enableWriteAheadLogging();
            cursor = mDb.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                tuban.setTaskFields(copyTaskFiled());
                for (TaskField dbField : tuban.getTaskFields()) {
                    if (dbField.f_fieldtype.equals("varchar")
                            || dbField.f_fieldtype.equals("geometry")
                            || dbField.f_fieldtype.equals("text")
                            ||dbField.f_fieldtype.equals("1")
                            ||dbField.f_fieldtype.equals("2")
                            ||dbField.f_fieldtype.equals("4")
                            ||dbField.f_fieldtype.equals("5")
                            ||dbField.f_fieldtype.equals("6")
                            ||dbField.f_fieldtype.equals("9")
                            ||dbField.f_fieldtype.equals("10")
                            ||dbField.f_fieldtype.equals("timestamp")) {
                        Object o = cursor.getString(cursor.getColumnIndex(dbField.f_fieldname));
                        dbField.setValue(o);
                    }
                    else if(dbField.f_fieldtype.equals("int")
                            ||dbField.f_fieldtype.equals("int4")||dbField.f_fieldtype.equals("8")){
                        Object o =   cursor.getInt(cursor.getColumnIndex(dbField.f_fieldname)) ;
                        dbField.setValue(o);
                    }
                    else if(dbField.f_fieldtype.equals("double")
                            ||dbField.f_fieldtype.equals("decimal")||dbField.f_fieldtype.equals("3")||dbField.f_fieldtype.equals("7")){
                        double fieldvalue = cursor.getDouble(cursor.getColumnIndex(dbField.f_fieldname));
                        if(TextUtils.isEmpty(String.valueOf(fieldvalue))==false && String.valueOf(fieldvalue).contains("E")){
                            NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
                            nf.setMaximumFractionDigits(340);
                            nf.setGroupingUsed(false);
                            String  fieldvaluestring = nf.format(fieldvalue);
                            dbField.setValue(fieldvaluestring);

                        }else {
                            dbField.setValue(fieldvalue);
                        }
                    }
                    else if(dbField.f_fieldtype.equals("blob")){
                        byte[] o =   cursor.getBlob(cursor.getColumnIndex(dbField.f_fieldname)) ;
                        dbField.setValue(o);
                    }
                }
                result.add(tuban);
            }
            cursor.close();
            return result;
        } catch (Exception e) {
            LogUtils.e("ssss", "111111111111111111111");
            // The prefix comes before the exception text, so the caller receives both in one
            // buffer.
            ss.append("查询失败：");
            ss.append(e.getMessage());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // The connection is closed on both the success and the failure path, so the returned
            // list holds no open resources.
            if(mDb!=null){
                mDb.close();
            }
        }


    }

    /**
     * Builds "select * from tableN" with an optional where clause, order by and limit, then binds
     * selectionArgs and maps rows using the caller's taskFields. Types not listed fall back to
     * text. Returns null and appends the message to errStr on any failure.
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String tableN,List<TaskField> taskFields ,String condition, String[] selectionArgs,
                                                          String orderBy,String limit, StringBuffer errStr) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<ConfigTaskTuban> result;
        String sql = "";
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            db.enableWriteAheadLogging();
            result = new ArrayList<>();

            // tableN is concatenated into the statement unquoted, so it must be a valid table
            // name.
            sql = "select * from " + tableN + " ";

            // condition is a bare predicate, or a clause that starts with its own "where".
            if (TextUtils.isEmpty(condition) == false && !condition.matches("(?is)\\s*where\\s.*")) {
                // For example, condition "f_status = ?" becomes " where f_status = ? ", while
                // "WHERE f_id = 1" matches the case-insensitive pattern and is appended unchanged
                // by the next branch.
                sql += " where " + condition + " ";
            } else if (TextUtils.isEmpty(condition) == false) {
                sql += " " + condition + " ";
            }


            if (TextUtils.isEmpty(orderBy) == false) {
                // The test is case-sensitive: "f_id desc" becomes " order by f_id desc ", and
                // "ORDER BY f_id" also gets the prefix because it lacks lowercase "order by".
                if (orderBy.contains("order by") == false) {
                    sql += " order by " + orderBy + " ";
                } else {
                    // The previous part already ends with a space, so a full clause appended here
                    // stays separated.
                    sql += orderBy;
                }
            }

            if(TextUtils.isEmpty(limit) == false)
            {
                // limit is appended verbatim, so it must carry its own keyword, e.g. "limit 20" or
                // "limit 20 offset 40".
                sql =sql+" "+ limit;
            }

            Log.i("yk-->",sql);
            // selectionArgs fills the ? placeholders in condition in order, and its count must
            // equal theirs.
            cursor = db.rawQuery(sql,selectionArgs);

            while (cursor.moveToNext()) {
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                tuban.setTaskFields(copyTaskFiled(taskFields));
                for (TaskField dbField : tuban.getTaskFields()) {
                    if (dbField.f_fieldtype.equals("varchar")
                            || dbField.f_fieldtype.equals("geometry")
                            || dbField.f_fieldtype.equals("text")
                            ||dbField.f_fieldtype.equals("1")
                            ||dbField.f_fieldtype.equals("2")
                            ||dbField.f_fieldtype.equals("4")
                            ||dbField.f_fieldtype.equals("5")
                            ||dbField.f_fieldtype.equals("6")
                            ||dbField.f_fieldtype.equals("9")
                            ||dbField.f_fieldtype.equals("10")
                            ||dbField.f_fieldtype.equals("timestamp")) {
                        Object o = cursor.getString(cursor.getColumnIndex(dbField.f_fieldname));
                        dbField.setValue(o);
                    }
                    else if(dbField.f_fieldtype.equals("int")
                            ||dbField.f_fieldtype.equals("int4")||dbField.f_fieldtype.equals("8")){
                        Object o =   cursor.getInt(cursor.getColumnIndex(dbField.f_fieldname)) ;
                        dbField.setValue(o);
                    }
                    else if(dbField.f_fieldtype.equals("double")
                            ||dbField.f_fieldtype.equals("decimal")||dbField.f_fieldtype.equals("3")||dbField.f_fieldtype.equals("7")){
                        double fieldvalue = cursor.getDouble(cursor.getColumnIndex(dbField.f_fieldname));
                        if(TextUtils.isEmpty(String.valueOf(fieldvalue))==false && String.valueOf(fieldvalue).contains("E")){
                            NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
                            nf.setMaximumFractionDigits(340);
                            nf.setGroupingUsed(false);
                            String  fieldvaluestring = nf.format(fieldvalue);
                            dbField.setValue(fieldvaluestring);

                        }else {
                            dbField.setValue(fieldvalue);
                        }
                    }
                    else if(dbField.f_fieldtype.equals("blob")){
                        byte[] o =   cursor.getBlob(cursor.getColumnIndex(dbField.f_fieldname)) ;
                        dbField.setValue(o);
                    }
                    else {
                        Object o = cursor.getString(cursor.getColumnIndex(dbField.f_fieldname));
                        dbField.setValue(o);
                    }
                }
                result.add(tuban);
            }

            // The cursor is closed in finally, not before this return.
            return result;
        } catch (Exception e) {
            errStr.append(e.getMessage());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // The connection is released after the cursor, on both success and failure.
            if (db != null)
                db.close();
        }
    }

    /**
     * Runs raw sql with no bound arguments and maps rows using the caller's taskFields. Fields
     * with unlisted type codes are left unset, as in the copyTaskFiled() overloads.
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String sql, List<TaskField> taskFields ,StringBuffer errStr) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<ConfigTaskTuban> result;


        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            db.enableWriteAheadLogging();
            result = new ArrayList<>();

            // Because no arguments are bound, any ? in sql fails to match and throws. The catch
            // then turns that into a null result.
            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                tuban.setTaskFields(copyTaskFiled(taskFields));
                for (TaskField dbField : tuban.getTaskFields()) {
                    if (dbField.f_fieldtype.equals("varchar")
                            || dbField.f_fieldtype.equals("geometry")
                            || dbField.f_fieldtype.equals("text")
                            ||dbField.f_fieldtype.equals("1")
                            ||dbField.f_fieldtype.equals("2")
                            ||dbField.f_fieldtype.equals("4")
                            ||dbField.f_fieldtype.equals("5")
                            ||dbField.f_fieldtype.equals("6")
                            ||dbField.f_fieldtype.equals("9")
                            ||dbField.f_fieldtype.equals("10")
                            ||dbField.f_fieldtype.equals("timestamp")) {
                        Object o = cursor.getString(cursor.getColumnIndex(dbField.f_fieldname));
                        dbField.setValue(o);
                    }
                    else if(dbField.f_fieldtype.equals("int")
                            ||dbField.f_fieldtype.equals("int4")||dbField.f_fieldtype.equals("8")){
                        Object o =   cursor.getInt(cursor.getColumnIndex(dbField.f_fieldname)) ;
                        dbField.setValue(o);
                    }
                    else if(dbField.f_fieldtype.equals("double")
                            ||dbField.f_fieldtype.equals("decimal")||dbField.f_fieldtype.equals("3")||dbField.f_fieldtype.equals("7")){
                        double fieldvalue = cursor.getDouble(cursor.getColumnIndex(dbField.f_fieldname));
                        if(TextUtils.isEmpty(String.valueOf(fieldvalue))==false && String.valueOf(fieldvalue).contains("E")){
                            NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
                            nf.setMaximumFractionDigits(340);
                            nf.setGroupingUsed(false);
                            String  fieldvaluestring = nf.format(fieldvalue);
                            dbField.setValue(fieldvaluestring);

                        }else {
                            dbField.setValue(fieldvalue);
                        }
                    }
                    else if(dbField.f_fieldtype.equals("blob")){
                        byte[] o =   cursor.getBlob(cursor.getColumnIndex(dbField.f_fieldname)) ;
                        dbField.setValue(o);
                    }
                }
                result.add(tuban);
            }

            // An empty result set gives an empty list, not null, so null always signals a failure
            // here.
            return result;
        } catch (Exception e) {
            errStr.append(e.getMessage());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null)
                db.close();
        }
    }

}
