/*
 * Reads and edits one task database file at dbPath. Each call opens its own connection and closes
 * it in a finally block, so nothing stays open between calls. Reads go through the private query,
 * which opens the file read-only and hands off to the static query. There, each cursor row becomes
 * a new cls object filled by reflection from its TableField-annotated fields.
 */
package com.garralin.cloudquery_leader.configtask.db.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.FileUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取一个自定义任务库（dbPath）中的任务信息和字段信息
 */
public class ConfigTaskHelper implements ConfigTaskDao {
    private static final String TABLE_INFO_TABLE = "table_info";
    private static final String TASK_FEILDS_TABLE = "task_fields";

    private String dbPath;

    public ConfigTaskHelper(String dbPath) {
        this.dbPath = dbPath;
    }

    @Override
    public <T> List<T> getConfigTaskInfos(Class<T> cls) {
        // A main task is a row whose f_parentobjid is SQL NULL, empty, or the literal text 'null',
        // so a parent id stored as that text still counts as no parent.
        return query(cls, String.format("select * from %s where f_parentobjid is null or f_parentobjid = '' or f_parentobjid = 'null'",
                TABLE_INFO_TABLE), null);
    }

    @Override
    public <T> List<T> getAllConfigTaskInfos(Class<T> cls) {
        return query(cls, String.format("select * from %s", TABLE_INFO_TABLE), null);
    }

    @Override
    public <T> List<T> getTaskFieldsByTableName(Class<T> cls, String tableName) {
        // The cast sorts the text orders numerically, putting '10' after '9', where plain text
        // order would put '10' before '2'.
        return query(cls, String.format("select * from %s where f_tablename = ? order by cast(f_order as integer)", TASK_FEILDS_TABLE),
                new String[]{tableName});
    }

    @Override
    public boolean updateTableInfo(String bizId, String bizName, String tableName) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            ContentValues values = new ContentValues();
            values.put("f_bizid", bizId);
            values.put("f_bizname", bizName);
            // Returns true even when no row matches tableName, because the row count from update
            // is not checked.
            db.update(TABLE_INFO_TABLE, values, "f_tablename = ?", new String[]{tableName});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) db.close();
        }
    }

    @Override
    public boolean copyDbFileAndRename(String targetPath, StringBuffer errorInfo) {
        if (FileUtil.copyFile(dbPath, targetPath)) {
            return true;
        }
        // errorInfo may be null, in which case the false return is the only sign of failure.
        if (errorInfo != null) {
            errorInfo.append("拷贝任务库失败：").append(dbPath);
        }
        return false;
    }

    private <T> List<T> query(Class<T> cls, String sql, String[] args) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            return query(db, cls, sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to open returns an empty list, which looks the same as a query with no
            // matching rows.
            return new ArrayList<>();
        } finally {
            if (db != null) db.close();
        }
    }

    /**
     * 按TableField注解把查询结果读成cls对象，列按java字段的类型读取；表不存在时返回空列表
     */
    public static <T> List<T> query(SQLiteDatabase db, Class<T> cls, String sql, String[] args) {
        List<T> objs = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                // cls needs an accessible no-argument constructor. If newInstance throws, reading
                // stops and the rows built so far are returned.
                T obj = cls.newInstance();
                for (Field field : cls.getDeclaredFields()) {
                    TableField anno = field.getAnnotation(TableField.class);
                    if (anno == null) {
                        continue;
                    }
                    int index = cursor.getColumnIndex(anno.fieldName());
                    // Absent columns and NULL cells are skipped, so the field keeps its initial
                    // value; for example, EnumDomain.f_pid would stay -1.
                    if (index == -1 || cursor.isNull(index)) {
                        continue;
                    }
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    // Boxed and primitive types share a branch. Any type not listed, String
                    // included, receives the text from getString.
                    if (type == int.class || type == Integer.class) {
                        field.set(obj, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(obj, cursor.getLong(index));
                    } else if (type == double.class || type == Double.class) {
                        field.set(obj, cursor.getDouble(index));
                    } else if (type == byte[].class) {
                        field.set(obj, cursor.getBlob(index));
                    } else {
                        field.set(obj, cursor.getString(index));
                    }
                }
                objs.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return objs;
    }

    /**
     * 表是否存在
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        // A null or empty name returns false without querying. The new StringBuffer passed to the
        // check is discarded, so any error text it collects is dropped.
        return !TextUtils.isEmpty(tableName) && DbUtil.sqlTableIsExist(db, tableName, new StringBuffer());
    }
}
