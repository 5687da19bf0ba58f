/*
 * Reads records from one table of a SQLite file at dbPath and turns each row into a
 * ConfigTaskTuban, whose field list is built from the taskFields template. It also counts rows in
 * a media table and checks a saveTuBanTemp table. Most calls open their own connection to dbPath,
 * run one query and close the cursor and connection before returning. The synchronized methods run
 * one at a time per instance. Rows are mapped in two ways: through TaskField.setValueFromDbCursor
 * with a coordinate fallback from the shape, or by switching on f_fieldtype, where exponent-form
 * doubles become plain decimal strings.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.DbErrorHandler;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db._3DMediaDbHelper;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import garralin.tdtlibrary.util.GeoPoint;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Silences the Android lint warning that getColumnIndex may return -1; a missing column then fails
 * at read time and lands in each method's catch block.
 */
@SuppressLint("Range")
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {
    /**
     * Path of the SQLite file that every method opens.
     */
    private String dbPath;
    /**
     * Table read by the record methods; it is spliced into the SQL text, not bound as a parameter.
     */
    private String tableName;
    /**
     * Template field list handed to copyTaskFiled for each row, so each record gets its own set of
     * fields to fill.
     */
    private List<TaskField> taskFields;
    private SQLiteDatabase database;
    /**
     * Passed to _3DMediaDbHelper together with a connection opened by getFlyMediaInfos.
     */
    private Context mContext;

    /**
     * Returns the records whose f_pid equals fId, or an empty list when none match. It returns
     * null when the table has no f_pid column or when any step throws. A caller may pass an open
     * connection to reuse; otherwise a read-only one is opened here and closed in finally.
     */
    public synchronized List<ConfigTaskTuban> getChildTubans(SQLiteDatabase db, String fId, StringBuffer exception) {
        // Clears the caller's buffer so it holds only this call's error text.
        exception.setLength(0);
        Cursor cursor = null;
        // Tracks whether the connection was opened here, so a connection supplied by the caller is
        // never closed by this method.
        boolean ownDb = false;
        try {
            if (db == null || !db.isOpen()) {
                db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS,
                        new DbErrorHandler());
                ownDb = true;
                db.enableWriteAheadLogging();
            }

            // Tables without an f_pid column cannot have children, so the method gives up with
            // null before running the query.
            if (!DbUtil.checkColumnExists2(db, tableName, "f_pid", exception)) {
                return null;
            }

            List<ConfigTaskTuban> tubans = new ArrayList<>();
            String sql = String.format(Locale.getDefault(), "select * from %s where f_pid = ?", tableName);
            // String.valueOf turns a null fId into the text "null", so a null id matches rows
            // whose f_pid is that literal text.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(fId)});
            while (cursor.moveToNext()) {
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                tuban.setTaskFields(copyTaskFiled());
                TaskField lonField = null;
                TaskField latField = null;
                double mX = 0;
                double mY = 0;
                String shapeStr = null;
                // Fills every field from the current row and keeps the f_lon and f_lat fields and
                // the shape text for the coordinate fallback below.
                for (TaskField field : tuban.getTaskFields()) {
                    field.setValueFromDbCursor(cursor);
                    //f_lon,f_lat特殊处理
                    if ("f_lon".equals(field.f_fieldname)) {
                        lonField = field;
                        mX = field.getDoubleValue(0);
                    } else if ("f_lat".equals(field.f_fieldname)) {
                        latField = field;
                        mY = field.getDoubleValue(0);
                    } else if ("f_shape".equals(field.f_fieldname)) {
                        shapeStr = StringUtil.getString(field.getStrValue(), "null", "");
                    }
                }
                // If either coordinate reads as 0 and the row has a shape, both coordinates are
                // replaced by the centre of that shape. The stored coordinates are kept when both
                // are non-zero.
                if ((mX == 0 || mY == 0) && !TextUtils.isEmpty(shapeStr)) {
                    GeoPoint pt = MapUtil.getCenterPoint(shapeStr);
                    if (pt != null) {
                        // The centre point holds millionths of a degree as integers. For example,
                        // 116500000 / 1E6 gives 116.5 degrees.
                        mX = pt.getLongitudeE6() * 1.0 / 1E6;
                        mY = pt.getLatitudeE6() * 1.0 / 1E6;
                        // A table may lack f_lon or f_lat columns, so only the fields that exist
                        // get the computed values.
                        if (lonField != null) {
                            lonField.setValue(mX);
                        }
                        if (latField != null) {
                            latField.setValue(mY);
                        }
                    }
                }
                tubans.add(tuban);
            }
            return tubans;
        } catch (Exception e) {
            e.printStackTrace();
            exception.append(e.getMessage());
            LogManager.saveTaskLog("error getChildTubans : " + dbPath + ", " + LogManager.getErrorDetail(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The connection is closed only when this call opened it.
            if (ownDb && db != null) {
                db.close();
            }
        }
        return null;
    }

    @Override
    public synchronized List<ConfigTaskTuban> getChilderenTuben(String fsplitedId) {
        SQLiteDatabase dbHelper = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        List<ConfigTaskTuban> tubanList = new ArrayList<>();
        if (dbHelper == null) {
            return tubanList;
        }
        dbHelper.enableWriteAheadLogging();

        Cursor cursor = null;
        try {
            cursor = dbHelper.rawQuery("select * from " + tableName + "  where f_splitedid = ? ", new String[]{fsplitedId});
            Object value;
            while (cursor.moveToNext()) {
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                tuban.setTaskFields(copyTaskFiled(taskFields));
                Iterator<TaskField> fItr = tuban.getTaskFields().iterator();
                while (fItr.hasNext()) {
                    TaskField field1 = fItr.next();
                    // Picks the cursor getter from the field's type, given either as a name or as
                    // a numeric code. Text-like types, geometry and timestamp are read as String.
                    // A column missing from the row gives index -1, and the read throws.
                    if (field1.f_fieldtype.equals("varchar") || field1.f_fieldtype.equals("geometry") ||
                            field1.f_fieldtype.equals("text") || field1.f_fieldtype.equals("1") ||
                            field1.f_fieldtype.equals("2") || field1.f_fieldtype.equals("4") ||
                            field1.f_fieldtype.equals("5") || field1.f_fieldtype.equals("6") ||
                            field1.f_fieldtype.equals("9") || field1.f_fieldtype.equals("10") ||
                            field1.f_fieldtype.equals("timestamp")) {
                        value = cursor.getString(cursor.getColumnIndex(field1.f_fieldname));

                    } else if (field1.f_fieldtype.equals("int") || field1.f_fieldtype.equals("int4") || field1.f_fieldtype.equals("8")) {
                        // Integer types are stored as Integer values.
                        value = cursor.getInt(cursor.getColumnIndex(field1.f_fieldname));

                    } else if (field1.f_fieldtype.equals("double") || field1.f_fieldtype.equals("decimal") ||
                            field1.f_fieldtype.equals("3") || field1.f_fieldtype.equals("7")) {
                        // Real types are read as double and boxed into value, which the exponent
                        // check below unboxes again.
                        value = cursor.getDouble(cursor.getColumnIndex(field1.f_fieldname));
                        String value1 = String.valueOf(value);
                        // String.valueOf switches to exponent form for magnitudes of at least 1e7
                        // or below 1e-3, so such doubles are stored as plain decimal text instead.
                        // For example, 12345678.9 becomes "12345678.9" rather than "1.23456789E7".
                        // The field then holds a String, not a Double. All significant fraction
                        // digits are kept and the decimal separator is always a dot.
                        if (!TextUtils.isEmpty(value1) && value1.contains("E")) {
                            String format = BigDecimal.valueOf((Double) value).stripTrailingZeros().toPlainString();
                            value = format;
                        }
                    } else if (field1.f_fieldtype.equals("blob")) {
                        // Blob columns are stored as the raw byte array.
                        value = cursor.getBlob(cursor.getColumnIndex(field1.f_fieldname));
                    } else {
                        // Any type not listed above falls back to a String read.
                        value = cursor.getString(cursor.getColumnIndex(field1.f_fieldname));
                    }
                    field1.setValue(value);
                }
                tubanList.add(tuban);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return tubanList;
    }

    @Override
    public synchronized boolean getFlyMediaInfos(String fId, Media media) {
        SQLiteDatabase dbHelper = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (dbHelper == null) {
            return false;
        }
        dbHelper.enableWriteAheadLogging();

        _3DMediaDbHelper mediaDao = new _3DMediaDbHelper(mContext, dbHelper);
        boolean flyMediaInfos = mediaDao.getFlyMediaInfos(fId, media);
        // Closed only after the helper returns, because the helper works on this connection. An
        // exception from the helper would skip this close.
        dbHelper.close();
        return flyMediaInfos;
    }

    /**
     * 获取多媒体数量
     *
     * @param exStr 过滤条件
     */
    @Override
    public synchronized int getMediaNum(String exStr, String[] arg, StringBuffer exception) {
        exception.setLength(0);
        SQLiteDatabase dbHelper = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (dbHelper == null) {
            return 0;
        }
        dbHelper.enableWriteAheadLogging();
        int count = 0;
        Cursor cursor = null;
        try {
            String sql = "";
            if (!TextUtils.isEmpty(exStr)) {
                sql = "select count(*) from media ";
                // The check is case-sensitive and matches "where" anywhere in the filter. For
                // example, "f_type = ?" becomes "select count(*) from media  where  f_type = ?",
                // while a filter already containing "where" is appended unchanged.
                if (!exStr.contains("where")) {
                    exStr = " where  " + exStr;
                }
                sql += exStr;
            } else {
                sql = "select count(*) from media ";
            }
            // The arg array must supply exactly one value per ? in the filter; with no filter it
            // should be null or empty.
            cursor = dbHelper.rawQuery(sql, arg);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            exception.append(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return count;
    }

    @Override
    public String[] getTableFileds(String tableName, StringBuffer err) {
        err.setLength(0);
        SQLiteDatabase database = null;
        Cursor cursor = null;
        String[] columnNames = {};
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS, new DbErrorHandler());
            if (null == database) {
                err.append("打开" + dbPath + "失败!");
            }
            // At most one row is fetched, and only that row's cursor is needed to read the column
            // names.
            cursor = database.rawQuery("select * from " + tableName + " limit 1", null);
            while (cursor.moveToNext()) {
                columnNames = cursor.getColumnNames();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            err.append("打开" + dbPath + "e:" + e);
            LogManager.saveTaskLog("error getTableFileds : " + dbPath + ", " + LogManager.getErrorDetail(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != database) {
                database.close();
            }
        }
        return columnNames;
    }

    @Override
    public synchronized ConfigTaskTuban getTubanById(String id, StringBuffer exception) {
        exception.setLength(0);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS,
                    new DbErrorHandler());
            db.enableWriteAheadLogging();

            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", tableName);
            cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            // Only the first matching row is used; any further rows with the same f_id are
            // ignored.
            if (cursor.moveToNext()) {
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                tuban.setTaskFields(copyTaskFiled());
                TaskField lonField = null;
                TaskField latField = null;
                double mX = 0;
                double mY = 0;
                String shapeStr = null;
                for (TaskField field : tuban.getTaskFields()) {
                    field.setValueFromDbCursor(cursor);
                    //f_lon,f_lat特殊处理
                    if ("f_lon".equals(field.f_fieldname)) {
                        lonField = field;
                        mX = field.getDoubleValue(0);
                    } else if ("f_lat".equals(field.f_fieldname)) {
                        latField = field;
                        mY = field.getDoubleValue(0);
                    } else if ("f_shape".equals(field.f_fieldname)) {
                        shapeStr = StringUtil.getString(field.getStrValue(), "null", "");
                    }
                }

                // Same fallback as in getChildTubans: a zero longitude or latitude plus a
                // non-empty shape means both are taken from the shape's centre.
                if ((mX == 0 || mY == 0) && !TextUtils.isEmpty(shapeStr)) {
                    GeoPoint pt = MapUtil.getCenterPoint(shapeStr);
                    if (pt != null) {
                        mX = pt.getLongitudeE6() * 1.0 / 1E6;
                        mY = pt.getLatitudeE6() * 1.0 / 1E6;
                        if (lonField != null) {
                            lonField.setValue(mX);
                        }
                        if (latField != null) {
                            latField.setValue(mY);
                        }
                    }
                }
                return tuban;
            }
        } catch (Exception e) {
            e.printStackTrace();
            exception.append(e.getMessage());
            LogManager.saveTaskLog("error getTubanById : " + dbPath + ", " + LogManager.getErrorDetail(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    @Override
    public synchronized ConfigTaskTuban getTubenByFid(String fId) {
        SQLiteDatabase dbHelper = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        ConfigTaskTuban tuban = null;
        if (dbHelper == null) {
            return tuban;
        }
        dbHelper.enableWriteAheadLogging();

        Cursor cursor = null;
        Object value;
        try {
            cursor = dbHelper.rawQuery("select * from " + tableName + "  where f_id = ? ", new String[]{fId});
            if (cursor.moveToNext()) {
                tuban = new ConfigTaskTuban();
                tuban.setTaskFields(copyTaskFiled(taskFields));
                Iterator<TaskField> fItr = tuban.getTaskFields().iterator();
                while (fItr.hasNext()) {
                    TaskField field1 = fItr.next();
                    if (field1.f_fieldtype.equals("varchar") || field1.f_fieldtype.equals("geometry") ||
                            field1.f_fieldtype.equals("text") || field1.f_fieldtype.equals("1") ||
                            field1.f_fieldtype.equals("2") || field1.f_fieldtype.equals("4") ||
                            field1.f_fieldtype.equals("5") || field1.f_fieldtype.equals("6") ||
                            field1.f_fieldtype.equals("9") || field1.f_fieldtype.equals("10") ||
                            field1.f_fieldtype.equals("timestamp")) {
                        value = cursor.getString(cursor.getColumnIndex(field1.f_fieldname));
                    } else if (field1.f_fieldtype.equals("int") || field1.f_fieldtype.equals("int4") || field1.f_fieldtype.equals("8")) {
                        value = cursor.getInt(cursor.getColumnIndex(field1.f_fieldname));
                    } else if (field1.f_fieldtype.equals("double") || field1.f_fieldtype.equals("decimal") ||
                            field1.f_fieldtype.equals("3") || field1.f_fieldtype.equals("7")) {
                        // The double is boxed into value; if its text form uses exponent notation,
                        // it is rewritten below as a plain decimal String.
                        value = cursor.getDouble(cursor.getColumnIndex(field1.f_fieldname));

                        String value1 = String.valueOf(value);
                        if (!TextUtils.isEmpty(value1) && value1.contains("E")) {
                            // For example, 1.0E-4 becomes "0.0001", so the field then holds a
                            // String rather than a Double.
                            value = BigDecimal.valueOf((Double) value).stripTrailingZeros().toPlainString();
                        }

                    } else if (field1.f_fieldtype.equals("blob")) {
                        value = cursor.getBlob(cursor.getColumnIndex(field1.f_fieldname));
                    } else {
                        value = cursor.getString(cursor.getColumnIndex(field1.f_fieldname));
                    }
                    field1.setValue(value);
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return tuban;
    }

    @Override
    public synchronized int getTypeMediaSizeByGalleryIdFromDb(String mediaId, int type, StringBuffer exception) {
        exception.setLength(0);
        Cursor cursor = null;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db == null) {
            return 0;
        }
        db.enableWriteAheadLogging();

        int num = 0;
        try {
            // type is formatted into the SQL as an integer, while mediaId is bound as a parameter.
            String sql = String.format(Locale.getDefault(), "select count(*) as num from %s where f_galleryid=? and f_type = %d", "media", type);
            cursor = db.rawQuery(sql, new String[]{String.valueOf(mediaId)});
            if (cursor.moveToNext()) {
                num = cursor.getInt(0);
            }
        } catch (Exception e) {
            exception.append(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return num;
    }


    @SuppressLint("Recycle")
    public boolean hasTuBanByTempDb(String tubanId) {
        boolean createDb = false;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS,
                    new DbErrorHandler());
        } catch (Exception e) {
            LogManager.saveTaskLog("error createTempDb : " + dbPath + ", " + LogManager.getErrorDetail(e));
            // An open failure ends the check with false before any query is run.
            return createDb;
        }
        if (null == database) {
            return createDb;
        }
        try {
            String sql = "select * from saveTuBanTemp where tubanId = ?";
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(tubanId)}, null);
            // getCount makes SQLite run the query to the end; any positive count means the record
            // has a saved row.
            if (cursor.getCount() > 0) {
                createDb = true;
            }
            cursor.close();
        } catch (Exception e) {
            LogManager.saveTaskLog("error createTempDb : " + dbPath + ", " + LogManager.getErrorDetail(e));
        } finally {
            // The connection is closed whether or not the query succeeded.
            database.close();
        }
        return createDb;
    }
}
