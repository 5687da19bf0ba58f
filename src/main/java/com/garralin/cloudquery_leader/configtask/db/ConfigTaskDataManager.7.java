/*
 * Reads rows from the SQLite file at dbPath and turns them into ConfigTaskTuban records, whose
 * values are typed by each TaskField's f_fieldtype. It also counts rows of the configured table
 * and reads tbgst rows into TbGstBean objects. Every method is synchronized on the instance and
 * opens its own read-only connection, runs one query, and closes the cursor and connection in a
 * finally block, so no connection stays open between calls. dbPath is read by every method, and
 * tableName by all but the tbgst readers, yet none of these methods assigns them. Failures are
 * reported, not thrown: readers return null and append the exception message to the caller's
 * StringBuffer, while counters return -1.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Silences the lint check on passing getColumnIndex results, which can be -1 for an absent column,
 * straight into the cursor getters used throughout.
 */
@SuppressLint("Range")
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {

    /**
     * Every method declares a local named database, so the connections opened and closed below are
     * locals, never this field.
     */
    private SQLiteDatabase database;
    /**
     * Path of the SQLite file that each call opens afresh in read-only mode.
     */
    private String dbPath;
    /**
     * Concatenated unquoted into the SQL of both selectDatas overloads and both counters, so it
     * must be a valid table name as written.
     */
    private String tableName;

    /**
     * Builds "select * from <tableName>" and appends the caller's where, order and limit fragments
     * as raw SQL, binding only params. It returns one ConfigTaskTuban per row, an empty list when
     * nothing matches, or null with the message in error when anything throws.
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String conditions, String[] params, String orderBy, String limit, StringBuffer error) {
        List<ConfigTaskTuban> lst = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            database.enableWriteAheadLogging();
            lst = new ArrayList<>();
            String sql = "select * from " + tableName + " ";
            if (!TextUtils.isEmpty(conditions)) {
                // The case-insensitive pattern accepts optional leading whitespace, then "where",
                // then whitespace. So "f_id = ?" becomes " where f_id = ? ", while " WHERE f_id =
                // ?" is appended unchanged.
                if (!conditions.matches("(?is)\\s*where\\s.*")) {
                    sql += " where " + conditions + " ";
                } else {
                    sql += " " + conditions + " ";
                }
            }
            if (!TextUtils.isEmpty(orderBy)) {
                // This test is case-sensitive. "f_order desc" gains the prefix and becomes " order
                // by f_order desc ", but text already holding "order by" is appended with no added
                // space.
                if (!orderBy.contains("order by")) {
                    sql += " order by " + orderBy + " ";
                } else {
                    sql += orderBy;
                }
            }
            if (!TextUtils.isEmpty(limit)) {
                // The text is appended after a single space with no keyword added, so the caller
                // passes the full clause, for example "limit 20 offset 40".
                sql += " " + limit;
            }
            Log.i("yk-->", sql);
            cursor = database.rawQuery(sql, params);
            while (cursor.moveToNext()) {
                ConfigTaskTuban data = new ConfigTaskTuban();
                // Each row gets the list returned by copyTaskFiled. Every field in it then drives
                // one column read by its f_fieldname, so every listed column has to exist in the
                // result.
                data.setTaskFields(this.copyTaskFiled());
                for (TaskField field :
                        data.getTaskFields()) {
                    Object o;
                    if (field.f_fieldtype.equals("varchar")
                            || field.f_fieldtype.equals("geometry")
                            || field.f_fieldtype.equals("text")
                            || field.f_fieldtype.equals("1")
                            || field.f_fieldtype.equals("2")
                            || field.f_fieldtype.equals("4")
                            || field.f_fieldtype.equals("5")
                            || field.f_fieldtype.equals("6")
                            || field.f_fieldtype.equals("9")
                            || field.f_fieldtype.equals("10")
                            || field.f_fieldtype.equals("timestamp")) {
                        // The column index comes from the field name. A name not in the result
                        // gives -1, the read throws, and the whole call returns null.
                        o = cursor.getString(cursor.getColumnIndex(field.f_fieldname));
                    } else if (field.f_fieldtype.equals("int") || field.f_fieldtype.equals("int4") || field.f_fieldtype.equals("8")) {
                        o = cursor.getInt(cursor.getColumnIndex(field.f_fieldname));
                    } else if (field.f_fieldtype.equals("double") || field.f_fieldtype.equals("decimal") || field.f_fieldtype.equals("3") || field.f_fieldtype.equals("7")) {
                        // The value is a boxed Double here. It becomes a String only on the path
                        // below, so callers may see either type for the same field.
                        o = cursor.getDouble(cursor.getColumnIndex(field.f_fieldname));
                        //科学计数法的值转为普通数字字符串
                        if (!TextUtils.isEmpty(String.valueOf(o)) && String.valueOf(o).contains("E")) {
                            // String.valueOf switches to E notation from 1e7 up and below 1e-3.
                            // For example 12345678.0 prints as "1.2345678E7" and becomes
                            // "12345678" here. The instance keeps every fraction digit and uses
                            // '.' as the decimal separator whatever the device locale.
                            NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
                            // 340 lets the formatter print every fraction digit a double can
                            // carry, so tiny values such as 1.5E-5 come out as "0.000015" and are
                            // not rounded off.
                            nf.setMaximumFractionDigits(340);
                            // Grouping is turned off so large values print without thousands
                            // separators, such as "12345678" rather than "12,345,678".
                            nf.setGroupingUsed(false);
                            o = nf.format((double) o);
                        }
                    } else if (field.f_fieldtype.equals("blob")) {
                        o = cursor.getBlob(cursor.getColumnIndex(field.f_fieldname));
                    } else {
                        o = cursor.getString(cursor.getColumnIndex(field.f_fieldname));
                    }
                    // The value is a String, an Integer, a Double (or String after reformatting),
                    // or a byte[] for blob columns, depending on which branch matched.
                    field.setValue(o);
                }
                lst.add(data);
            }

        } catch (Exception e) {
            // The message is appended, not replacing earlier text, so callers reusing one buffer
            // should clear it first.
            error.append(e.getMessage());
            lst = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return lst;
    }

    /**
     * Same row mapping as the other overload, but the SQL comes from SQLiteDatabase.query with no
     * GROUP BY. If columns leaves out any field name that the copied task fields expect, that
     * column read fails and the call returns null.
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String[] columns, String selection, String[] selectionArgs, String having, String orderBy, StringBuffer error) {
        List<ConfigTaskTuban> lst = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            database.enableWriteAheadLogging();
            lst = new ArrayList<>();
            String table = tableName;
            cursor = database.query(table, columns, selection, selectionArgs, null, having, orderBy);
            while (cursor.moveToNext()) {
                ConfigTaskTuban data = new ConfigTaskTuban();
                data.setTaskFields(this.copyTaskFiled());
                for (TaskField field :
                        data.getTaskFields()) {
                    Object o;
                    if (field.f_fieldtype.equals("varchar")
                            || field.f_fieldtype.equals("geometry")
                            || field.f_fieldtype.equals("text")
                            || field.f_fieldtype.equals("1")
                            || field.f_fieldtype.equals("2")
                            || field.f_fieldtype.equals("4")
                            || field.f_fieldtype.equals("5")
                            || field.f_fieldtype.equals("6")
                            || field.f_fieldtype.equals("9")
                            || field.f_fieldtype.equals("10")
                            || field.f_fieldtype.equals("timestamp")) {
                        o = cursor.getString(cursor.getColumnIndex(field.f_fieldname));
                    } else if (field.f_fieldtype.equals("int") || field.f_fieldtype.equals("int4") || field.f_fieldtype.equals("8")) {
                        o = cursor.getInt(cursor.getColumnIndex(field.f_fieldname));
                    } else if (field.f_fieldtype.equals("double") || field.f_fieldtype.equals("decimal") || field.f_fieldtype.equals("3") || field.f_fieldtype.equals("7")) {
                        o = cursor.getDouble(cursor.getColumnIndex(field.f_fieldname));
                        //科学计数法的值转为普通数字字符串
                        if (!TextUtils.isEmpty(String.valueOf(o)) && String.valueOf(o).contains("E")) {
                            NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
                            nf.setMaximumFractionDigits(340);
                            nf.setGroupingUsed(false);
                            o = nf.format((double) o);
                        }
                    } else if (field.f_fieldtype.equals("blob")) {
                        o = cursor.getBlob(cursor.getColumnIndex(field.f_fieldname));
                    } else {
                        o = cursor.getString(cursor.getColumnIndex(field.f_fieldname));
                    }
                    field.setValue(o);
                }
                lst.add(data);
            }
            // Closing here is followed by the isClosed check in finally, which keeps the cursor
            // from being closed twice.
            cursor.close();
        } catch (Exception e) {
            error.append(e.getMessage());
            lst = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return lst;
    }

    /**
     * Counts all rows of tableName. It returns the number, 0 when the cursor yields no row, or -1
     * on any exception. The final return -1 is reached only when openDatabase hands back null.
     */
    @Override
    public synchronized int selectDatasSize() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                cursor = database.rawQuery("select count(1) from " + tableName, null);
                int count = 0;
                if (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    // count(1) always yields a single row, so the first column of that row is the
                    // total.
                    count = cursor.getInt(0);
                }
                return count;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return -1;
    }

    /**
     * Counts rows that match conditions, treated the same way as in selectDatas, so "f_state = ?"
     * and "where f_state = ?" give the same SQL. params binds the placeholders, and -1 signals
     * failure.
     */
    @Override
    public synchronized int selectDatasSize(String conditions, String[] params) {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                String sql = "select count(1) from " + tableName + " ";
                if (!TextUtils.isEmpty(conditions)) {
                    if (!conditions.matches("(?is)\\s*where\\s.*")) {
                        sql += " where " + conditions + " ";
                    } else {
                        sql += " " + conditions + " ";
                    }
                }
                cursor = database.rawQuery(sql, params);
                int count = 0;
                if (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                    // The cursor is closed as soon as the count is read. The isClosed check in
                    // finally covers the path where no row was returned.
                    cursor.close();
                }
                return count;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return -1;
    }

    //执行传入的sql，返回结果第一列的值
    public synchronized List<String> selectFIds(String sql, StringBuffer error) {
        // The SQL runs with no bound arguments, so any values must already be inside the text.
        // Each row contributes column 0 as a string, which may be null for a NULL value. The
        // result is null on failure and an empty list when nothing matches.
        List<String> lst = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            database.enableWriteAheadLogging();
            lst = new ArrayList<>();
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                lst.add(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
            error.append(e.getMessage());
            lst = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return lst;
    }

    //按f_id查询单条tbgst记录
    public synchronized TbGstBean selectGstById(String fid, StringBuffer error) {
        // Clearing the buffer first means that after the call it holds only this call's message.
        // Callers can then tell "no such row" (null with an empty buffer) from a failure (null
        // with a message).
        error.setLength(0);
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database == null) return null;
            database.enableWriteAheadLogging();
            // This reads table tbgst whatever tableName holds, and binds fid as the one argument.
            cursor = database.rawQuery("select * from tbgst where f_id = ?", new String[]{fid});
            TbGstBean bean = null;
            // Only the first matching row is mapped; any further rows with the same f_id are
            // ignored.
            if (cursor.moveToNext()) {
                bean = new TbGstBean();
                bean.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                bean.setName(cursor.getString(cursor.getColumnIndex("f_name")));
                bean.setTbId(cursor.getString(cursor.getColumnIndex("f_tbId")));
                bean.setBizId(cursor.getString(cursor.getColumnIndex("f_bizId")));
                bean.setUrl(cursor.getString(cursor.getColumnIndex("f_url")));
                bean.setOrder(cursor.getInt(cursor.getColumnIndex("f_order")));
                bean.setFileSize(cursor.getString(cursor.getColumnIndex("f_fileSize")));
                bean.setMd5(cursor.getString(cursor.getColumnIndex("f_md5")));
                // Timestamps are stored as text and go through StringUtil.getLong with 0L as the
                // fallback argument.
                bean.setCreateTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("f_createTime")), 0L));
                bean.setUpdateTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("f_updateTime")), 0L));
                bean.setUserId(cursor.getString(cursor.getColumnIndex("f_userId")));
                bean.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localPath")));
                // Only a stored 1 counts as deleted. Zero, other numbers, and NULL (which getInt
                // reads as 0) all give false.
                bean.setDel(cursor.getInt(cursor.getColumnIndex("f_isDel")) == 1);
            }
            return bean;
        } catch (Exception e) {
            error.append(e.getMessage());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // The isOpen guard keeps the connection from being closed twice on the early null
            // return above.
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }

    //执行传入的sql查询tbgst记录
    public synchronized List<TbGstBean> selectGsts(String sql, StringBuffer error) {
        // Maps every row of the caller's SQL into a TbGstBean, clearing error first as
        // selectGstById does. The query must return all thirteen tbgst column names read below, or
        // the first absent one fails and the call returns null.
        error.setLength(0);
        List<TbGstBean> lst = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // openDatabase signals problems by throwing, so this null return is a guard only. It
            // also returns null, the same result as the catch path.
            if (database == null) return null;
            database.enableWriteAheadLogging();
            lst = new ArrayList<>();
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                TbGstBean bean = new TbGstBean();
                bean.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                bean.setName(cursor.getString(cursor.getColumnIndex("f_name")));
                bean.setTbId(cursor.getString(cursor.getColumnIndex("f_tbId")));
                bean.setBizId(cursor.getString(cursor.getColumnIndex("f_bizId")));
                bean.setUrl(cursor.getString(cursor.getColumnIndex("f_url")));
                bean.setOrder(cursor.getInt(cursor.getColumnIndex("f_order")));
                bean.setFileSize(cursor.getString(cursor.getColumnIndex("f_fileSize")));
                bean.setMd5(cursor.getString(cursor.getColumnIndex("f_md5")));
                bean.setCreateTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("f_createTime")), 0L));
                bean.setUpdateTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("f_updateTime")), 0L));
                bean.setUserId(cursor.getString(cursor.getColumnIndex("f_userId")));
                bean.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localPath")));
                bean.setDel(cursor.getInt(cursor.getColumnIndex("f_isDel")) == 1);
                // Beans are added in cursor order, so any ordering comes from the caller's SQL.
                lst.add(bean);
            }
        } catch (Exception e) {
            error.append(e.getMessage());
            lst = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return lst;
    }
}
