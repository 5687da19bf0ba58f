package com.garralin.cloudquery_leader.configtask.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.configtask.db.helper.DealAndUpateHelper;
import com.garralin.cloudquery_leader.gallery.db._3DMediaDbHelper;
import com.garralin.cloudquery_leader.util.DbUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressLint("Range")
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {
    public static final String UPLOAD_CONFIGTASK_DB = "uploadConfigTask.db";

    private static final String TASK_FEILDS_TABLE = "task_fields";
    private static final String TABLE_INFO_TABLE = "table_info";
    private static final String TABLE_TASK_GROUP = "tbtsk_group";
    private static final String GST_TABLE = "tbgst";
    public static final String MEDIA_TABLE = "media";
    private static final String TABLE_SAVE_TUBAN_TEMP = "saveTuBanTemp";//保存图斑的临时表

    private Context mContext;
    private String dbPath;
    private String tableName;
    private List<TaskField> taskFields;

    private SQLiteDatabase database;


    public ConfigTaskDataManager(Context c, String dbPath, String tableName) {
        this.mContext = c;
        this.dbPath = dbPath;
        this.tableName = tableName;
        // Any path that contains the upload database name skips createTempDb(). Every other path
        // runs it during construction.
        if (!dbPath.contains(UPLOAD_CONFIGTASK_DB))
            createTempDb();
    }

    /**
     * This constructor never calls createTempDb(). It is the only one that sets taskFields, which
     * the no-argument copyTaskFiled() iterates, so that method needs an instance built here.
     */
    public ConfigTaskDataManager(Context c, String dbPath, String tableName, List<TaskField> list) {
        this.mContext = c;
        this.dbPath = dbPath;
        this.tableName = tableName;
        this.taskFields = list;
    }

    /**
     * Builds new TaskField objects field by field. Changing a copy's fields leaves the source
     * list's entries unchanged.
     */
    private synchronized List<TaskField> copyTaskFiled(List<TaskField> data) {
        List<TaskField> results = new ArrayList<>();
        for (TaskField tf : data) {
            TaskField newField = new TaskField();
            newField.f_fieldname = tf.f_fieldname;
            newField.f_tablename = tf.f_tablename;
            newField.f_alias = tf.f_alias;
            newField.f_fieldtype = tf.f_fieldtype;
            newField.f_length = tf.f_length;
            newField.f_precision = tf.f_precision;
            newField.f_nullable = tf.f_nullable;
            newField.f_order = tf.f_order;
            newField.f_isbase = tf.f_isbase;
            newField.f_isoutwork = tf.f_isoutwork;
            newField.f_metadata = tf.f_metadata;
            newField.f_isedit = tf.f_isedit;
            newField.f_dicno = tf.f_dicno;
            newField.f_displaytype = tf.f_displaytype;
            newField.f_fieldinneroutersys = tf.f_fieldinneroutersys;
            newField.f_defaultvalue = tf.f_defaultvalue;
            newField.f_autoval = tf.f_autoval;
            newField.f_rulereg = tf.f_rulereg;
            newField.f_unit = tf.f_unit;
            newField.f_diclevel = tf.f_diclevel;
            newField.f_ischopredic = tf.f_ischopredic;

            results.add(newField);
        }
        return results;
    }

    /**
     * Opens lazily and reuses the connection. It reopens if a previous handle was closed.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen())
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return database;
    }

    private Map<Field, TableField> getFieldsMap(Class<?> cls) {
        Map<Field, TableField> result = null;

        Field[] fields = cls.getDeclaredFields();
        if (fields != null) {
            result = new HashMap<>();
            for (Field field : fields) {
                TableField mappingInfo = field.getAnnotation(TableField.class);
                if (mappingInfo != null)
                    result.put(field, mappingInfo);
            }
        }
        return result;
    }

    /**
     * 给media表添加字段
     */
    public boolean addFieldtoTable(String tableName, String field, StringBuffer buffer) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database == null) {
            buffer.append("打开" + dbPath + "失败!");
            return false;
        }

        boolean bEx = DbUtil.sqlTableIsExist(database, MEDIA_TABLE, buffer);
        if (bEx) {
            database.execSQL("ALTER TABLE media ADD COLUMN " + tableName + " " + field);
            database.close();
            return true;
        } else {
            database.close();
            return false;
        }
    }
    /**
     * Clears the buffer first, then adds f_xzqdmsys and backfills it. substr(f_tbbh,1,12) keeps
     * characters 1 to 12, so a 16-character f_tbbh loses its last 4. Rows whose f_ismycreate is
     * NULL are skipped too, because NULL <> 1 is not true in SQL. If the column already exists,
     * the ALTER throws and the method returns false with the message in the buffer.
     */
    public synchronized boolean alterFieldXzqdmsys(StringBuffer buffer) {
        buffer.setLength(0);

        SQLiteDatabase dbUpdate = null;
        try {
            dbUpdate = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (dbUpdate != null) {
                dbUpdate.enableWriteAheadLogging();

                dbUpdate.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_xzqdmsys NVARCHAR ", tableName));
                dbUpdate.execSQL(String.format(Locale.getDefault(), "UPDATE %s SET f_xzqdmsys = substr(f_tbbh,1,12) WHERE ( f_xzqdmsys = '' or f_xzqdmsys is null ) and f_ismycreate <> 1 ", tableName));

                ContentValues newCV = new ContentValues();
                newCV.put("f_tablename", tableName);
                newCV.put("f_fieldname", "f_xzqdmsys");
                newCV.put("f_alias", "行政区代码-系统用");
                newCV.put("f_fieldtype", "NVARCHAR");
                newCV.put("f_length", "20");
                newCV.put("f_precision", "");
                newCV.put("f_nullable", "0");
                newCV.put("f_order", "18");
                newCV.put("f_isbase", "0");
                newCV.put("f_isoutwork", "0");
                newCV.put("f_isedit", "0");
                newCV.put("f_metainfo", "");

                // insert returns -1 on failure. The ALTER and UPDATE above run outside a
                // transaction and stay applied in that case.
                long successRow = dbUpdate.insert(TASK_FEILDS_TABLE, null, newCV);
                if (successRow == -1) {
                    buffer.append("插入" + TASK_FEILDS_TABLE + "失败!");
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            buffer.append(e.getMessage());
            return false;
        } finally {
            if (dbUpdate != null) dbUpdate.close();
        }
        return true;
    }
    /**
     * Opens a read-only connection for this call only and closes it before returning.
     */
    public synchronized boolean checkFlyMediaExists(String f_id) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            _3DMediaDbHelper helper = new _3DMediaDbHelper(mContext, db);
            boolean result = helper.checkFlyMediaExists(f_id);
            db.close();
            return result;
        }
        return false;
    }
    @Override
    public boolean checkIsMyCreate(String f_id) {
        int isMyCreate = 0;
        boolean checkResult = false;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            try {
                StringBuilder sb = new StringBuilder("SELECT f_ismycreate FROM " + tableName + " WHERE f_id = ?");
                Cursor cursor = db.rawQuery(sb.toString(), new String[]{f_id});
                while (cursor.moveToNext()) {
                    isMyCreate = cursor.getInt(cursor.getColumnIndex("f_ismycreate"));
                }
                cursor.close();
                checkResult = (isMyCreate == 1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        return checkResult;
    }

    public synchronized List<TaskField> copyTaskFiled(){
        List<TaskField> results = new ArrayList<>();
        for (TaskField tf : taskFields) {
            TaskField newField = new TaskField();
            newField.f_fieldname = tf.f_fieldname;
            newField.f_tablename = tf.f_tablename;
            newField.f_alias = tf.f_alias;
            newField.f_fieldtype = tf.f_fieldtype;
            newField.f_length = tf.f_length;
            newField.f_precision = tf.f_precision;
            newField.f_nullable = tf.f_nullable;
            newField.f_order = tf.f_order;
            newField.f_isbase = tf.f_isbase;
            newField.f_isoutwork = tf.f_isoutwork;
            newField.f_metadata = tf.f_metadata;
            newField.f_isedit = tf.f_isedit;
            newField.f_dicno = tf.f_dicno;
            newField.f_displaytype = tf.f_displaytype;
            newField.f_fieldinneroutersys = tf.f_fieldinneroutersys;
            newField.f_defaultvalue = tf.f_defaultvalue;
            newField.f_autoval = tf.f_autoval;
            newField.f_rulereg = tf.f_rulereg;
            newField.f_unit = tf.f_unit;
            newField.f_diclevel = tf.f_diclevel;
            newField.f_ischopredic = tf.f_ischopredic;

            results.add(newField);
        }
        return results;
    }

    /**
     * The tableName parameter hides the field of the same name. A filter that does not already
     * start with "and" gets " and " prepended. For example, "f_state = 1" yields "select count(*)
     * from t where 1=1  and f_state = 1". Any error ends in a count of 0.
     */
    public synchronized int countQuery(String filter,String tableName) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int count = 0;

        try {
            if (!TextUtils.isEmpty(filter) && !filter.trim().startsWith("and"))
                filter = " and " + filter;

            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();

                String sql = String.format("select count(*) from %s where 1=1 %s", tableName, filter);
                cursor = db.rawQuery(sql, null);
                // count(*) always returns exactly one row, so moveToFirst() has a row to read.
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null) db.close();
        }
        return count;
    }

    /**
     * Every step runs even after an earlier one fails. The result is true only when all of them
     * succeed. Each map key is passed to createTbTable() as a table name.
     */
    public synchronized boolean createTables(Map<String, List<TaskField>> map, String assetsDb) {
        StringBuffer sb = new StringBuffer();

        //创建media表
        DealAndUpateHelper helper = new DealAndUpateHelper(dbPath, null);
        boolean result1 = helper.addMediaTables(sb);

        boolean result2 = true;
        for (String key : map.keySet()) {
            boolean result2t = createTbTable(key, map.get(key));
            result2 = result2 && result2t;
        }

        boolean result_t = true;

        //创建表信息描述表
        boolean result3 = createTaskDesTable(TABLE_INFO_TABLE, ConfigTaskInfo.class, assetsDb);
        //创建图斑信息描述表
        boolean result4 = createTaskDesTable(TASK_FEILDS_TABLE, TaskField.class, assetsDb);
        //创建批次编辑信息描述
        boolean result5 = createTaskDesTable(TABLE_TASK_GROUP, TaskGroupInfo.class, assetsDb);

        boolean result = result1 && result2 && result3 && result4 && result5 && result_t;
        return result;
    }

    /**
     * 创建配置表, 数据从assetsDb中的同名表复制
     */
    public synchronized boolean createTaskDesTable(String tablename, Class<?> cls, String assetsDb) {
        SQLiteDatabase db = null;
        SQLiteDatabase assetDb = null;
        Cursor cs = null;
        boolean success = false;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db == null)
                return false;
            boolean bExist = DbUtil.sqlTableIsExist(db, tablename, new StringBuffer());
            if (!bExist) {
                StringBuilder sb = new StringBuilder();
                Map<Field, TableField> fieldsMap = getFieldsMap(cls);
                if (fieldsMap != null) {
                    // The asset database is opened read-write even though it is only read here.
                    assetDb = SQLiteDatabase.openDatabase(assetsDb, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    if (assetDb == null)
                        return false;

                    bExist = DbUtil.sqlTableIsExist(assetDb, tablename, new StringBuffer());
                    if (bExist) {
                        Set<Field> s = fieldsMap.keySet();
                        for (Field item : s) {
                            TableField info = fieldsMap.get(item);
                            FieldType cType = info.fieldType();
                            sb.append(info.fieldName());
                            sb.append(" ");
                            sb.append(cType.toString());
                            sb.append(",");
                        }
                        // Drops the trailing comma. If the class has no @TableField members, the
                        // statement becomes "CREATE TABLE x (   )". That fails in execSQL and is
                        // reported as false.
                        if (sb.length() > 0)
                            sb.deleteCharAt(sb.length() - 1);

                        String creatSql = String.format("CREATE TABLE %s (  " + sb.toString() + " )", tablename);
                        Log.d("create table ", creatSql);
                        db.execSQL(creatSql);

                        String query = String.format(Locale.getDefault(), "select * from %s", tablename);
                        cs = assetDb.rawQuery(query, null);
                        while (cs.moveToNext()) {
                            ContentValues values = new ContentValues();

                            for (Field item : s) {
                                TableField info = fieldsMap.get(item);
                                FieldType cType = info.fieldType();
                                String colName = info.fieldName();
                                // Only columns the asset table actually has are copied. Mapped
                                // columns it lacks are left out of the row.
                                int index = cs.getColumnIndex(colName);
                                if (index != -1) {
                                    if (cType == FieldType.INT) {
                                        values.put(colName, cs.getInt(cs.getColumnIndex(colName)));
                                    } else if (cType == FieldType.DOUBLE) {
                                        values.put(colName, cs.getDouble(cs.getColumnIndex(colName)));
                                    } else if (cType == FieldType.BOLB) {
                                        values.put(colName, cs.getBlob(cs.getColumnIndex(colName)));
                                    } else {
                                        values.put(colName, cs.getString(cs.getColumnIndex(colName)));
                                    }
                                }
                            }
                            // The result of each insert is not checked, so success stays true even
                            // if rows fail.
                            db.insert(tablename, null, values);
                        }
                        success = true;
                    } else {
                        success = true;
                    }
                } else {
                    success = true;
                }
            } else {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            if (cs != null) {
                cs.close();
            }
            if (db != null) db.close();
            if (assetDb != null) assetDb.close();
        }
        return success;
    }

}
