/*
 * Manages one SQLite file at dbPath that holds a table of plot rows named by tableName, along with
 * companion tables for field definitions, table info, task groups, media, tbgst records and a temp
 * table. Nearly every method opens its own connection to the file, does one job and closes it. The
 * methods that take a SQLiteDatabase argument use the caller's connection and leave it open. Rows
 * are returned as ConfigTaskTuban objects. Each row gets a fresh copy of a TaskField template, and
 * f_fieldtype codes pick the cursor getter. Writers map the same codes back into ContentValues.
 * Failures come back as false, -1 or null, and most methods also write a message into a
 * StringBuffer.
 */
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
import com.garralin.cloudquery_leader.app.DbErrorHandler;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.gallery.db._2DMediaFlyDbHelper;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.MapUtil;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.Iterator;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.app.Common;
import java.math.BigDecimal;
import java.util.HashSet;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.app.PubDef;
import java.text.SimpleDateFormat;

/**
 * Lint's Range check is turned off because getColumnIndex results go straight into cursor getters.
 * When a column is absent the index is -1 and the getter throws. Where a method has a catch block,
 * that ends as a null, -1 or false result.
 */
@SuppressLint("Range")
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {
    /**
     * The constructor compares dbPath against this file name by substring. Any path that contains
     * it skips creating the temporary plot table.
     */
    public static final String UPLOAD_CONFIGTASK_DB = "uploadConfigTask.db";

    /**
     * Holds one definition row per column, keyed by f_tablename and f_fieldname.
     * insertWithUpadateDatas and updateDatas read it to limit which fields they write, and
     * alterFieldXzqdmsys adds a row to it.
     */
    private static final String TASK_FEILDS_TABLE = "task_fields";
    /**
     * Lists table names in f_tablename. deleteDataCascadeById treats every name here other than
     * tableName as an attached table that shares f_xmid values.
     */
    private static final String TABLE_INFO_TABLE = "table_info";
    /**
     * Created by createTables from the annotated TaskGroupInfo class and filled from the assets
     * database.
     */
    private static final String TABLE_TASK_GROUP = "tbtsk_group";
    /**
     * The tbgst methods below name the table with the literal string "tbgst" rather than this
     * constant. Its rows map to TbGstBean.
     */
    private static final String GST_TABLE = "tbgst";
    /**
     * Media rows point back to a plot or task through f_galleryid, and most media queries below
     * filter on it.
     */
    public static final String MEDIA_TABLE = "media";
    /**
     * Has two columns, tubanId TEXT and tempSave int. createTempDb creates it and hasTuBanByTempDb
     * reads it.
     */
    private static final String TABLE_SAVE_TUBAN_TEMP = "saveTuBanTemp";//保存图斑的临时表

    /**
     * Passed to the media helpers and to LogManager.saveErrLog. No other use appears in this
     * class.
     */
    private Context mContext;
    /**
     * Every connection this class opens points at this path. The open flags never include
     * CREATE_IF_NECESSARY, so the file must already exist.
     */
    private String dbPath;
    /**
     * The default target table. Some methods take their own tableName parameter, which shadows
     * this field inside those methods.
     */
    private String tableName;
    /**
     * Template of field definitions that readers copy for each row. The three-argument constructor
     * leaves it null, so copyTaskFiled() and the readers built on it need an instance made with
     * the four-argument constructor.
     */
    private List<TaskField> taskFields;

    /**
     * Cached connection used only by getDatabase. Every other method opens and closes its own
     * connection instead.
     */
    private SQLiteDatabase database;


    /**
     * Leaves taskFields null. Unless the path names the upload database, it creates the
     * saveTuBanTemp table at once. That means the file must exist and be writable when the manager
     * is constructed, and a failure is only logged.
     */
    public ConfigTaskDataManager(Context c, String dbPath, String tableName) {
        this.mContext = c;
        this.dbPath = dbPath;
        this.tableName = tableName;
        // The test is a plain contains, so a directory or file name that merely includes the
        // upload name also skips temp-table creation.
        if (!dbPath.contains(UPLOAD_CONFIGTASK_DB))
            createTempDb();
    }

    /**
     * Keeps a reference to the caller's list rather than copying it, so later changes to that list
     * show up in every row the readers build. This constructor does not create the temp table.
     */
    public ConfigTaskDataManager(Context c, String dbPath, String tableName, List<TaskField> list) {
        this.mContext = c;
        this.dbPath = dbPath;
        this.tableName = tableName;
        this.taskFields = list;
    }

    /**
     * Builds new TaskField objects that carry only definition attributes such as name, type,
     * length and flags. The value is not among the copied members, so each row starts with
     * whatever a fresh TaskField holds and can be filled without touching the template. A null
     * list throws NullPointerException from the loop.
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
     * Opens the file read-write on first use and again whenever the cached connection has been
     * closed, then returns the same object until then.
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
        // The parameters are used differently from their names. tableName becomes the new column's
        // name and field becomes its type definition, so ("f_note", "TEXT") runs ALTER TABLE media
        // ADD COLUMN f_note TEXT. The connection opened here is separate from the cached one.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database == null) {
            buffer.append("打开" + dbPath + "失败!");
            return false;
        }

        // Checks for the media table before altering it. If the table is absent the method closes
        // and returns false, and any message comes from DbUtil through buffer.
        boolean bEx = DbUtil.sqlTableIsExist(database, MEDIA_TABLE, buffer);
        if (bEx) {
            try {
                // If the column already exists SQLite rejects the ALTER. The exception leaves this
                // method after the finally block closes the connection, so the caller sees an
                // exception rather than false.
                database.execSQL("ALTER TABLE media ADD COLUMN " + tableName + " " + field);
            } finally {
                database.close();
            }
            return true;
        } else {
            database.close();
            return false;
        }
    }
    /**
     * Adds the f_xzqdmsys column to the plot table, fills it for existing rows, then registers it
     * in task_fields so definition-driven readers and writers pick it up. These steps have to run
     * in this order because the UPDATE needs the column. If the column already exists, the ALTER
     * throws, the catch returns false with the message, and the later steps do not run.
     */
    public synchronized boolean alterFieldXzqdmsys(StringBuffer buffer) {
        // Clears any earlier message, so after a call the buffer describes only this call.
        buffer.setLength(0);

        SQLiteDatabase dbUpdate = null;
        try {
            dbUpdate = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (dbUpdate != null) {
                dbUpdate.enableWriteAheadLogging();

                dbUpdate.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_xzqdmsys NVARCHAR ", tableName));
                // Copies the first 12 characters of f_tbbh, so "ABCDEFGHIJKLMNOP" gives
                // "ABCDEFGHIJKL". It only touches rows whose new column is empty or NULL. The
                // f_ismycreate <> 1 test is NULL for rows whose f_ismycreate is NULL, so those
                // rows are left unchanged too.
                dbUpdate.execSQL(String.format(Locale.getDefault(), "UPDATE %s SET f_xzqdmsys = substr(f_tbbh,1,12) WHERE ( f_xzqdmsys = '' or f_xzqdmsys is null ) and f_ismycreate <> 1 ", tableName));

                // Definition row for the new column: type NVARCHAR, length 20, order 18, with zero
                // for the nullable, base, outwork and edit flags. All values are stored as text.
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

                // insert reports failure with -1 instead of throwing. In that case the column
                // exists in the plot table but has no definition row.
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
            // Runs on every path, including the early false return above, so the connection is
            // closed whether or not the definition insert succeeds.
            if (dbUpdate != null) dbUpdate.close();
        }
        return true;
    }
    /**
     * Opens the file read-only and passes the connection to _3DMediaDbHelper, returning its answer
     * unchanged. The connection is closed only after the helper returns normally.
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
    /**
     * Reads f_ismycreate for the row with the given f_id. If several rows match, the last one read
     * decides. No row, a NULL value read as 0, or a query error all give false. Only the value 1
     * gives true.
     */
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

    /**
     * Same copy as the private overload, but the source is the instance's taskFields template. It
     * is used by readers that are not given an explicit field list.
     */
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
     * Counts rows of the named table, which shadows the field. Errors are printed and give 0, so a
     * failed count looks like an empty table.
     */
    public synchronized int countQuery(String filter,String tableName) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int count = 0;

        try {
            // The check is case-sensitive and looks only for a leading lowercase "and". A filter
            // such as "f_status = 2" becomes " and f_status = 2" so it can follow the fixed where
            // 1=1.
            if (!TextUtils.isEmpty(filter) && !filter.trim().startsWith("and"))
                filter = " and " + filter;

            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();

                // Example: table t and filter "f_status = 2" give "select count(*) from t where
                // 1=1  and f_status = 2". An empty filter counts every row.
                String sql = String.format("select count(*) from %s where 1=1 %s", tableName, TextUtils.isEmpty(filter) ? "" : filter);
                cursor = db.rawQuery(sql, null);
                // count(*) always returns exactly one row, so moveToFirst succeeds and column 0
                // holds the total.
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
     * Builds the schema of a fresh file. The media tables come first, then one plot table per map
     * entry with the key as table name and the value as column list, then three description tables
     * copied from assetsDb. Every step runs even when an earlier one failed. The result is true
     * only if all steps report true, and an empty map counts as success for the plot tables.
     */
    public synchronized boolean createTables(Map<String, List<TaskField>> map, String assetsDb) {
        StringBuffer sb = new StringBuffer();

        //创建media表
        DealAndUpateHelper helper = new DealAndUpateHelper(dbPath, null);
        // Messages from the helper collect in sb, which is not passed back to the caller.
        boolean result1 = helper.addMediaTables(sb);

        boolean result2 = true;
        for (String key : map.keySet()) {
            // createTbTable returns true for a table that already exists, so rerunning
            // createTables on a built file does not fail here.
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

        // result_t is set once to true and never changed.
        return result1 && result2 && result3 && result4 && result5 && result_t;
    }

    /**
     * 创建配置表, 数据从assetsDb中的同名表复制
     */
    public synchronized boolean createTaskDesTable(String tablename, Class<?> cls, String assetsDb) {
        // Creates tablename in dbPath only if it is missing there. The column list comes from
        // cls's @TableField annotations, and the rows are copied from the same-named table in
        // assetsDb. The method returns true without doing anything when the table already exists
        // or the assets file lacks it. It returns false only when an open fails or an exception
        // occurs.
        SQLiteDatabase db = null;
        SQLiteDatabase assetDb = null;
        Cursor cs = null;
        boolean success = false;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db == null)
                return false;
            // An existing table is kept as it is, even if its columns differ from the annotations,
            // and no rows are copied.
            boolean bExist = DbUtil.sqlTableIsExist(db, tablename, new StringBuffer());
            if (!bExist) {
                StringBuilder sb = new StringBuilder();
                Map<Field, TableField> fieldsMap = getFieldsMap(cls);
                if (fieldsMap != null) {
                    // The assets file is opened read-write although it is only read. Both
                    // connections are closed in the finally block.
                    assetDb = SQLiteDatabase.openDatabase(assetsDb, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    if (assetDb == null)
                        return false;

                    // If the assets file lacks the table, nothing is created here and success is
                    // still true, so createTables cannot tell this case apart.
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
                        // Drops the trailing comma, so "a INT,b TEXT," becomes "a INT,b TEXT".
                        if (sb.length() > 0)
                            sb.deleteCharAt(sb.length() - 1);

                        // The column list is joined into the format string itself, and the table
                        // name fills the single %s.
                        String creatSql = String.format("CREATE TABLE %s (  " + sb.toString() + " )", tablename);
                        Log.d("create table ", creatSql);
                        db.execSQL(creatSql);

                        String query = String.format(Locale.getDefault(), "select * from %s", tablename);
                        cs = assetDb.rawQuery(query, null);
                        // Rows are copied one by one with no transaction, so a failure partway
                        // leaves the rows copied so far in the new table.
                        while (cs.moveToNext()) {
                            ContentValues values = new ContentValues();

                            for (Field item : s) {
                                TableField info = fieldsMap.get(item);
                                FieldType cType = info.fieldType();
                                String colName = info.fieldName();
                                int index = cs.getColumnIndex(colName);
                                // Annotated columns that the assets table lacks are left out of
                                // the row, so they end up NULL or at their default. Reading goes
                                // by the annotation's FieldType rather than by the stored type.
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
                            // The return value of insert is not examined. success depends only on
                            // no exception being thrown, not on every row being accepted.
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

    /**
     * 创建图斑表
     *
     * @param tbName        表名
     * @param taskFieldList 字段列表
     * @return 表已存在或创建成功时返回 true
     */
    public synchronized boolean createTbTable(String tbName, List<TaskField> taskFieldList) {
        // Returns before touching the file when the name or column list is empty.
        if (CollectionUtil.isEmpty(taskFieldList)|| TextUtils.isEmpty(tbName)) {
            return false;
        }
        boolean result = false;
        SQLiteDatabase database = null;
        try {
            //以可读写方式打开指定的数据库文件
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // The flags passed are only NO_LOCALIZED_COLLATORS. Since OPEN_READWRITE is zero, this
            // opens the file read-write without creating it.
            if (null != database) {
                StringBuffer buffer = new StringBuffer();
                // An existing table counts as success whatever its columns are, so this never
                // changes the schema of a table that is already there.
                if(DbUtil.sqlTableIsExist(database,tbName,buffer)){
                    result = true;
                    return result;
                }
                StringBuilder strBuilder = new StringBuilder();
                for (TaskField field : taskFieldList) {
                    //根据字段名称和字段类型拼接成sql语句
                    if (strBuilder.length() > 0) {
                        strBuilder.append(", ");
                    }
                    String fieldName = field.f_fieldname;
                    String fieldType = field.f_fieldtype;
                    String newFieldType = "varchar";
                    // Folds the field codes into four SQLite types. "int4" and "8" become int, "7"
                    // and "decimal" become double, "geometry" and "timestamp" become varchar, and
                    // any unlisted code keeps varchar. A null f_fieldtype makes the String switch
                    // throw NullPointerException, which the catch turns into false.
                    switch (fieldType) {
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
                            newFieldType = "varchar";
                            break;
                        case "int":
                        case "int4":
                        case "8":
                            newFieldType = "int";
                            break;
                        case "double":
                        case "decimal":
                        case "3":
                        case "7":
                            newFieldType = "double";
                            break;
                        case "blob":
                            newFieldType = "blob";
                            break;
                        default:
                            break;
                    }

                    strBuilder.append(fieldName);
                    strBuilder.append(" ");

                    strBuilder.append(newFieldType);
                    // Only the column named f_id becomes the primary key, so a second row with the
                    // same f_id is refused on insert.
                    if ("f_id".equals(fieldName)) {
                        strBuilder.append(" primary key ");
                    }
                }
                if (strBuilder.length() != 0) {
                    // Example: fields f_id of type varchar and f_mj of type 3 give "create table t
                    // (f_id varchar primary key , f_mj double)".
                    String createTableSql = "create table " + tbName + " (" + strBuilder + ")";
                    database.execSQL(createTableSql);
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != database) {
                database.close();
            }
        }

        return result;
    }

    /**
     * 创建临时表，存放正在编辑而未保存的图斑信息
     */
    public void createTempDb() {
        // Errors are written to the task log rather than thrown, so a constructor call that
        // reaches here never fails. A file that cannot be opened simply has no temp table.
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS , new DbErrorHandler());
            if (null != sqLiteDatabase) {
                // "if not exists" makes repeat calls harmless when the table already exists.
                sqLiteDatabase.execSQL("CREATE TABLE if not exists saveTuBanTemp (tubanId TEXT ,tempSave int)");
            }
        } catch (Exception e) {
            LogManager.saveTaskLog("error createTempDb : " + dbPath + ", " + LogManager.getErrorDetail(e));
        } finally {
            if (null != sqLiteDatabase) {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * 删除三维媒体信息
     **/
    public synchronized void delete3DMediaInfos(String mediaId, StringBuffer errInfo) {
        // Empties errInfo before delegating, so afterwards it holds only what the helper appended.
        // Opening failures are not caught and reach the caller.
        errInfo.setLength(0);
        //以可读写方式打开指定的数据库文件
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null != database) {
            database.enableWriteAheadLogging();
            _3DMediaDbHelper _3DMediaDbHelper = new _3DMediaDbHelper(mContext, database);
            _3DMediaDbHelper.delete3DMediaInfos(mediaId, errInfo);
            database.close();
        }
    }

    @Override
    public synchronized void deleteAllDatas() {
        //以可读写方式打开指定的数据库文件
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null != database) {
            database.enableWriteAheadLogging();
            database.delete(tableName, null, null);
            database.close();
        }
    }

    @Override
    public synchronized void deleteData(String sql) {
        //以可读写方式打开指定的数据库文件
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null != database) {
            try {
                database.enableWriteAheadLogging();
                database.execSQL(sql);
            } finally {
                database.close();
            }
        }

    }

    @Override
    public synchronized void deleteData(String whereClause, String[] values) {
        //以可读写方式打开指定的数据库文件
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null != database) {
            database.enableWriteAheadLogging();
            database.delete(tableName, whereClause, values);
            database.close();
        }
    }

    //通过图斑的字段f_id删除图斑，如若包含其媒体信息，一同删除媒体
    @Override
    public synchronized void deleteDataCascadeById(String tubanId, boolean deleteMedia) {
        //以可读写方式打开指定的数据库文件
        SQLiteDatabase database = null;
        // Deletes one plot and, when it has a non-empty f_xmid, every row in the other tables
        // listed in table_info that shares that f_xmid. With deleteMedia set, the media rows of
        // each removed row go too. There is no transaction, so an error partway leaves the deletes
        // already done in place. Errors are printed, not reported.
        Cursor cursor = null;
        Cursor cursor2 = null;
        Cursor cursor3 = null;

        try {

                database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                if (null != database) {
                    database.enableWriteAheadLogging();
                    //查询到图斑记录对应的f_xmid 值
                    String sqlString = "select * from " + tableName + " where f_id = ? ";
                    // Only the first matching row is used. If there is no match, or the table has
                    // no f_xmid column, the branch below is skipped and only the final deletes
                    // run.
                    cursor = database.rawQuery(sqlString, new String[]{tubanId});
                    //得到一个f_xmid 的值
                    String f_xmid = null;
                    //存储附属表表名
                    List<String> fsbNameList = new ArrayList<>();
                    if (cursor.moveToNext()) {
                        int index = cursor.getColumnIndex(BaseField.fxmid);
                        if (index != -1) {
                            String s = cursor.getString(index);
                            // StringUtil.getString receives the raw value together with the "null"
                            // text, and the result is tested for emptiness on the next line.
                            f_xmid = StringUtil.getString(s, "null", "");

                            // A plot with no f_xmid has no attached rows to look up, so it is
                            // removed at once with its own media, keyed by its f_id as
                            // f_galleryid.
                            if (TextUtils.isEmpty(f_xmid)) {
                                database.delete(tableName, " f_id  =? ", new String[]{tubanId});
                                if (deleteMedia) {
                                    database.delete("media", " f_galleryid = ? ", new String[]{tubanId});
                                }
                                // Returning here still runs the finally block, which closes the
                                // cursor and the connection.
                                return;
                            }

                            //得到附属表表名
                            String sqlString2 = "select f_tablename from table_info";
                            // Reads every table name in table_info. Names that come back empty or
                            // equal to tableName are skipped, so the plot table is not treated as
                            // attached.
                            cursor2 = database.rawQuery(sqlString2, null);
                            while (cursor2.moveToNext()) {
                                String s1 = cursor2.getString(0);
                                String s2 = StringUtil.getString(s1, "null", "");
                                if (!TextUtils.isEmpty(s2) && !s2.equals(tableName)) {
                                    fsbNameList.add(s2);
                                }
                            }

                            //删除附属表中对应的记录
                            if (CollectionUtil.isNotEmpty(fsbNameList)) {
                                for (String string : fsbNameList) {
                                    // The attached table name from table_info is pasted into the
                                    // SQL, while f_xmid is bound as a parameter.
                                    String sqlString3 = "select f_id from " + string + " where " + BaseField.fxmid + " =? ";
                                    if (deleteMedia) {

                                        cursor3 = database.rawQuery(sqlString3, new String[]{f_xmid});
                                        while (cursor3.moveToNext()) {
                                            String s3 = cursor3.getString(0);
                                            String s2 = StringUtil.getString(s3, "null", "");
                                            if (!TextUtils.isEmpty(s2)) {
                                                database.delete("media", " f_galleryid = ? ", new String[]{s2});
                                            }
                                        }
                                        cursor3.close();
                                    }
                                    // Runs for every attached table whether or not deleteMedia is
                                    // set. Only the media cleanup above depends on that flag.
                                    database.delete(string, " " + BaseField.fxmid + " =? ", new String[]{f_xmid});
                                }
                            }

                        }
                    }
                    //删除图斑表中的对应的记录
                    database.delete(tableName, " f_id  =? ", new String[]{tubanId});
                    // For a plot with attached rows, its own media goes after the attached rows
                    // and their media have been removed.
                    if (deleteMedia) {
                        //删除媒体信息库中对应的记录
                        database.delete("media", " f_galleryid = ? ", new String[]{tubanId});
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != cursor2) {
                cursor2.close();
            }
            if (null != cursor3) {
                cursor3.close();
            }

            if (null != database) {
                database.close();
            }

        }
    }

    /**
     * Empties errInfo, opens the file read-write and delegates to _2DMediaFlyDbHelper, so any
     * message comes from that helper.
     */
    public synchronized void deleteFly2DMediaInfos(String id, StringBuffer errInfo) {
        errInfo.setLength(0);
        //以可读写方式打开指定的数据库文件
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null != database) {
            database.enableWriteAheadLogging();
            _2DMediaFlyDbHelper _2DMediaDbHelper = new _2DMediaFlyDbHelper(mContext, database);
            _2DMediaDbHelper.deleteFly2DMediaInfos(id, errInfo);
            database.close();
        }
    }

    /**
     * 删除几何表实体
     */
    public synchronized void deleteGst(String whereClause, String[] values) {

        // Deletes tbgst rows matching the caller's clause. A null clause removes all of them.
        // Errors are printed and not reported.
        SQLiteDatabase database =null;
        try {

             database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS );
            if (null != database) {
                database.enableWriteAheadLogging();
                database.delete("tbgst", whereClause, values);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != database && database.isOpen()) {
                database.close();
            }

        }

    }

    /**
     * Deletes media rows matching the clause and bound values. Only the rows go; the files they
     * point to stay on disk. Use deleteMediaFile or deleteMediasByGalleryId to remove files.
     */
    @Override
    public synchronized void deleteMedia(String whereClause, String[] values) {
        //以可读写方式打开指定的数据库文件
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null != database) {
            database.enableWriteAheadLogging();
            database.delete("media", whereClause, values);
            database.close();
        }
    }

    /**
     * 删除具体的媒体文件
     *
     * @param whereClause where语句,不带where 关键字，默认会加上
     * @param whereArgs   参数
     * @param info        错误信息
     * @return 是否成功
     */
    public boolean deleteMediaFile(SQLiteDatabase database, String whereClause, String[] whereArgs, StringBuffer info) {
        info.setLength(0);
        Cursor cursor = null;
        String tableName = "media";

        try {
            StringBuffer sbr = new StringBuffer();
            if (!TextUtils.isEmpty(whereClause)) {
                sbr.append("select f_localpath from ");
                sbr.append(tableName);
                sbr.append(" ");
                // The test is a lowercase substring match. "f_galleryid = ?" becomes "select
                // f_localpath from media  where  f_galleryid = ?", while a clause that already
                // contains "where" is appended as given.
                if (!whereClause.contains("where")) {
                    sbr.append(" where ");
                    sbr.append(" ");
                }
                sbr.append(whereClause);
            } else {
                sbr.append("select f_localpath from ");
                sbr.append(tableName);
                sbr.append(" ");
            }
            // With an empty whereClause the query covers every media row, so every referenced file
            // is deleted.
            cursor = database.rawQuery(sbr.toString(), whereArgs);
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("f_localpath");
                String s = cursor.getString(index);
                String fileName = StringUtil.getString(s, "null", "");
                if (!TextUtils.isEmpty(fileName)) {
                    // Blank paths are skipped, and the outcome of each file deletion is not
                    // checked.
                    FileUtil.deleteFile(fileName);
                }
            }
        } catch (Exception e) {
            info.append("deleteMediaFile error: ");
            info.append(e.toString());
            LogManager.saveErrLog(mContext, "deleteMediaFile error: " + e.getMessage());
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * 根据GalleryId 删除媒体内容
     */
    public boolean deleteMediasByGalleryId(String GalleryId, SQLiteDatabase database, StringBuffer info) {
        info.setLength(0);
        Cursor cursor = null;
        String tableName = "media";

        try {
            // 以参数绑定方式传入 GalleryId，与原先 '%s' 拼接一致地把 null 视为字符串 "null"
            String[] galleryArgs = new String[]{String.valueOf(GalleryId)};
            // Only the first matching row's path is used to find the folder to remove.
            cursor = database.rawQuery(String.format("select f_localpath from %s where  f_galleryid = ?", tableName), galleryArgs);
            String fileName = null;
            // With no matching row, fileName stays null, no folder is removed, and the delete
            // below matches nothing.
            if (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("f_localpath");
                String string = cursor.getString(index);
                fileName = StringUtil.getString(string, "null", "");
            }
            if (!TextUtils.isEmpty(fileName)) {
                // Takes the parent folder, so "/sd/x/y/1.jpg" gives "/sd/x/y", and the whole
                // folder is removed, including files of other rows stored there. A path without
                // "/" makes substring throw, and the method returns false before any row is
                // deleted.
                fileName = fileName.substring(0, fileName.lastIndexOf("/"));
                FileUtil.deleteAllFilesOfDir(fileName, true);
            }
            // Rows are deleted after the folder. If the folder removal throws, the rows stay and
            // false is returned.
            database.execSQL(String.format("delete from %s where f_galleryid = ?", tableName), galleryArgs);
        } catch (Exception e) {
            info.append("deleteMediaByGalleryId error: ");
            info.append(e.toString());
            LogManager.saveErrLog(mContext, "deleteMediaByGalleryId error: " + e.getMessage());
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * 交由 _3DMediaDbHelper 处理飞行媒体
     */
    public synchronized void doFlyMedias() {
        //以可读写方式打开指定的数据库文件
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // Opens the file read-write and hands the connection to _3DMediaDbHelper.doFlyMedias,
        // closing it after the helper returns. An exception from the helper skips that close.
        if (null != database) {
            database.enableWriteAheadLogging();
            _3DMediaDbHelper _3DMediaDbHelper = new _3DMediaDbHelper(mContext, database);
            _3DMediaDbHelper.doFlyMedias();
            database.close();
        }
    }

    @Override
    public synchronized void execSQL(String sql) {
        SQLiteDatabase database = null;
        try {
            //以可读写方式打开指定的数据库文件
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null != database) {
                database.enableWriteAheadLogging();
                // Runs any statement the caller supplies. Exceptions are printed and swallowed, so
                // the caller cannot tell whether it ran.
                database.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != database) {
                database.close();
            }
        }
    }

    /**
     * Returns the plots whose f_pid equals fId, or null when the table has no f_pid column or an
     * error occurs, and an empty list when there are no matches. A passed connection that is open
     * is used and left open. Otherwise a read-only one is opened and closed here through ownDb.
     * Each row copies the instance template.
     */
    public synchronized List<ConfigTaskTuban> getChildTubans(SQLiteDatabase db, String fId, StringBuffer exception) {
        exception.setLength(0);
        Cursor cursor = null;
        SQLiteDatabase ownDb = null;
        try {
            // A closed or null argument is replaced. Only the connection opened here is stored in
            // ownDb, which keeps the caller's connection open.
            if (db == null || !db.isOpen()) {
                db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS,
                        new DbErrorHandler());
                ownDb = db;
                db.enableWriteAheadLogging();
            }

            // Without f_pid there can be no children. Null is returned, and exception holds
            // whatever DbUtil reported.
            if (!DbUtil.checkColumnExists2(db, tableName, "f_pid", exception)) {
                return null;
            }

            List<ConfigTaskTuban> tubans = new ArrayList<>();
            String sql = String.format(Locale.getDefault(), "select * from %s where f_pid = ?", tableName);
            // String.valueOf turns a null fId into the text "null", which binds as a string and
            // matches only rows with that text.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(fId)});
            while (cursor.moveToNext()) {
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                tuban.setTaskFields(copyTaskFiled());
                TaskField lonField = null;
                TaskField latField = null;
                double mX = 0;
                double mY = 0;
                String shapeStr = null;
                // setValueFromDbCursor fills each field from the current row. Along the way, the
                // longitude, latitude and shape fields are remembered for the fallback below.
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
                // If either coordinate is 0 and a shape exists, both are replaced by the shape's
                // center, even when one of them was set.
                if ((mX == 0 || mY == 0) && !TextUtils.isEmpty(shapeStr)) {
                    GeoPoint pt = MapUtil.getCenterPoint(shapeStr);
                    if (pt != null) {
                        // The point carries microdegrees, so 116500000 becomes 116.5. Multiplying
                        // by 1.0 forces floating-point division.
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
            // Only a connection opened by this method is closed. A caller's connection stays open
            // for further use.
            if (ownDb != null) {
                ownDb.close();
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
            // Every column is selected, and each template field is then looked up by name. A
            // template field missing from the table gives index -1, the getter throws, and the
            // loop stops there.
            cursor = dbHelper.rawQuery("select * from " + tableName + "  where f_splitedid = ? ", new String[]{fsplitedId});
            Object value;
            while (cursor.moveToNext()) {
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                tuban.setTaskFields(copyTaskFiled(taskFields));
                Iterator<TaskField> fItr = tuban.getTaskFields().iterator();
                while (fItr.hasNext()) {
                    TaskField field1 = fItr.next();
                    // Type codes, the same in every reader below: varchar, geometry, text, 1, 2,
                    // 4, 5, 6, 9, 10 and timestamp are read as String; int, int4 and 8 as Integer;
                    // double, decimal, 3 and 7 as Double; blob as byte[]; anything else as String.
                    if (field1.f_fieldtype.equals("varchar") || field1.f_fieldtype.equals("geometry") ||
                            field1.f_fieldtype.equals("text") || field1.f_fieldtype.equals("1") ||
                            field1.f_fieldtype.equals("2") || field1.f_fieldtype.equals("4") ||
                            field1.f_fieldtype.equals("5") || field1.f_fieldtype.equals("6") ||
                            field1.f_fieldtype.equals("9") || field1.f_fieldtype.equals("10") ||
                            field1.f_fieldtype.equals("timestamp")) {
                        value = cursor.getString(cursor.getColumnIndex(field1.f_fieldname));

                    } else if (field1.f_fieldtype.equals("int") || field1.f_fieldtype.equals("int4") || field1.f_fieldtype.equals("8")) {
                        // getInt returns 0 for a NULL column, so a NULL integer comes back as 0
                        // rather than null. The same holds for getDouble below.
                        value = cursor.getInt(cursor.getColumnIndex(field1.f_fieldname));

                    } else if (field1.f_fieldtype.equals("double") || field1.f_fieldtype.equals("decimal") ||
                            field1.f_fieldtype.equals("3") || field1.f_fieldtype.equals("7")) {
                        value = cursor.getDouble(cursor.getColumnIndex(field1.f_fieldname));
                        String value1 = String.valueOf(value);
                        // String.valueOf switches to exponent form for magnitudes of at least 1e7
                        // or below 1e-3, so such doubles are stored as plain decimal text instead.
                        // For example, 12345678.9 becomes "12345678.9" rather than "1.23456789E7".
                        // The field then holds a String, not a Double. All significant fraction
                        // digits are kept and the decimal separator is always a dot.
                        if (!TextUtils.isEmpty(value1) && value1.contains("E")) {
                            String format = BigDecimal.valueOf((double) value).stripTrailingZeros().toPlainString();
                            value = format;
                        }
                    } else if (field1.f_fieldtype.equals("blob")) {
                        value = cursor.getBlob(cursor.getColumnIndex(field1.f_fieldname));
                    } else {
                        value = cursor.getString(cursor.getColumnIndex(field1.f_fieldname));
                    }
                    // The stored object's type follows the code, not the declared column type.
                    // Writers cast it back using the same codes.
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
        // Opened read-only, so the helper can only read. Its result is passed back after the
        // connection is closed.
        boolean flyMediaInfos = mediaDao.getFlyMediaInfos(fId, media);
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
        // Counts media rows for an optional filter and bound arguments. Errors give 0 and a
        // message, so 0 does not always mean no rows. It is called by isMediaMeetLimitCondition.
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
                // A filter without the lowercase word "where" gets one. "f_galleryid = ? and
                // f_typetype = 3" becomes "select count(*) from media  where  f_galleryid = ? and
                // f_typetype = 3".
                if (!exStr.contains("where")) {
                    exStr = " where  " + exStr;
                }
                sql += exStr;
            } else {
                sql = "select count(*) from media ";
            }
            // arg must supply one value per "?" in the filter. A null arg is fine for filters with
            // no placeholders.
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
            // Opening a read-write connection with DbErrorHandler is inside the try, so open
            // failures are caught and reported below.
            cursor = database.rawQuery("select * from " + tableName + " limit 1", null);
            while (cursor.moveToNext()) {
                // The names are taken only when a row exists. An empty table therefore returns an
                // empty array even though its columns exist.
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
            // A null id is bound as the text "null", so a missing id finds no row and yields null.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            if (cursor.moveToNext()) {
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                tuban.setTaskFields(copyTaskFiled());
                TaskField lonField = null;
                TaskField latField = null;
                double mX = 0;
                double mY = 0;
                String shapeStr = null;
                // Each field fills itself from the current row, and the longitude, latitude and
                // shape fields are kept for the coordinate fallback.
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

                // Example: a stored f_lon of 0 with a shape whose center is 116500000 and 39900000
                // microdegrees leaves f_lon 116.5 and f_lat 39.9.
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
                // Only the first matching row is used. Returning inside try still closes the
                // cursor and the connection in finally.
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
            // The id is bound, so quotes in it need no escaping. A null id makes the binding
            // throw, which the catch turns into null.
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
                        value = cursor.getDouble(cursor.getColumnIndex(field1.f_fieldname));

                        // Example: 0.0001 prints as "1.0E-4" and is stored as the string "0.0001".
                        // 12345678.0 prints as "1.2345678E7" and becomes "12345678".
                        String value1 = String.valueOf(value);
                        if (!TextUtils.isEmpty(value1) && value1.contains("E")) {
                            value = BigDecimal.valueOf((double) value).stripTrailingZeros().toPlainString();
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
            // Returning from the catch still runs the finally block, so the cursor and the
            // connection are closed.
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
            // type is an int formatted with %d, so it enters the SQL as a number. mediaId is
            // bound. With type 2 the query ends "where f_galleryid=? and f_type = 2".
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

    /**
     * Returns true when saveTuBanTemp has any row whose tubanId matches. It returns false when
     * there is none, when the file cannot be opened, or when the query fails, for instance if the
     * table was never created. Log lines reuse the createTempDb label.
     */
    @SuppressLint("Recycle")
    public boolean hasTuBanByTempDb(String tubanId) {
        boolean createDb = false;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS,
                    new DbErrorHandler());
        } catch (Exception e) {
            LogManager.saveTaskLog("error createTempDb : " + dbPath + ", " + LogManager.getErrorDetail(e));
            return createDb;
        }
        if (null == database) {
            return createDb;
        }
        try {
            String sql = "select * from saveTuBanTemp where tubanId = ?";
            // The third argument is a cancellation signal, passed as null. getCount runs the query
            // to its end, but any count above 0 is enough.
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(tubanId)}, null);
            if (cursor.getCount() > 0) {
                createDb = true;
            }
            cursor.close();
        } catch (Exception e) {
            LogManager.saveTaskLog("error createTempDb : " + dbPath + ", " + LogManager.getErrorDetail(e));
        } finally {
            database.close();
        }
        return createDb;
    }

    @Override
    public synchronized boolean insertData(ConfigTaskTuban map, StringBuffer errInfo) {
        errInfo.setLength(0);
        if (map == null) {
            errInfo.append("需要保存的数据为空");
            return false;
        }
        String f_id = null;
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
            // The existence check and this update use separate connections. Since both run inside
            // this synchronized method, other calls through this instance cannot come between
            // them.
            return updateData(map," f_id  =? ",new String[] {f_id});
        }

        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
            try {
                ContentValues values = new ContentValues();
                for (TaskField field : map.getTaskFields()) {
                    Log.i("haha", "insertData: 字段名： "+field.f_fieldname+
                            ", 字段值："+field.getValue()+", 字段类型："+field.f_fieldtype);
                    if (field.getValue()== null){
                        values.putNull(field.f_fieldname);
                        continue;
                    }
                    // Uses the same type codes as the readers. A varchar-type field must hold a
                    // String, because the cast throws for an Integer or other object, and the
                    // catch below turns that into false with the message.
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
                            // StringUtil.getInt is passed 0 as the fallback. Since null values
                            // were handled above, the null check inside the argument never fires
                            // here.
                            int byteCap = StringUtil.getInt(field.getValue() == null ? "" : String.valueOf(field.getValue()), 0);
                            values.put(field.f_fieldname, byteCap);
                            break;
                        case "double":
                        case "decimal":
                        case "3":
                        case "7":
                            // Parses through the value's text, so a Double, an Integer or a
                            // numeric String all work. Text such as "abc" throws
                            // NumberFormatException and ends the call with false.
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
                Log.i("haha", "insertData: "+values.toString());
                // insert returns the new row id, or -1 when SQLite refuses the row, for example a
                // duplicate f_id primary key. The connection is closed before the result is
                // examined.
                long number = db.insert(tableName, null, values);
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
                // The transaction covers every row in the list, so either all rows are stored or
                // none are.
                db.beginTransaction();
                for (ConfigTaskTuban map : list) {
                    ContentValues values = new ContentValues();
                    List<TaskField> fields = map.getTaskFields();
                    String f_id = null;
                    for (TaskField field : map.getTaskFields()) {
                        if (field.f_fieldname.equals("f_id")) {
                            // String.valueOf turns a null value into "null", so the null check
                            // below fires only when no field is named f_id at all.
                            f_id = String.valueOf(field.getValue());
                        }
                    }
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
                    // A refused row returns false at once. The finally block then ends the
                    // transaction without success, which undoes the rows already inserted.
                    long number = db.insert(tableName, null, values);
                    if (number == -1) {
                        errInfo.append("插入数据失败!");
                        return false;
                    }
                }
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
                    // Only a full run marks the transaction successful, so an early return or an
                    // exception rolls back the rows inserted before it.
                    db.endTransaction();
                }
                db.close();
            }
        }
        return true;
    }

    private boolean existsById(String f_id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // "select 1 ... limit 1" stops at the first match. moveToFirst is true only when such
            // a row exists.
            cursor = db.rawQuery("select 1 from " + tableName + " where f_id = ? limit 1", new String[] {f_id});
            return cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
            // An error reads as "not found", so insertData then tries an insert, which the primary
            // key can refuse.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Writes one TbGstBean as a tbgst row, mapping each getter to its column and storing isDel as
     * 1 or 0. It returns false with a message when the insert is refused or an exception occurs.
     */
    public synchronized boolean insertGst(TbGstBean map, StringBuffer errInfo) {
        errInfo.setLength(0);
        SQLiteDatabase db = null;
        try {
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
                // SQLite has no boolean type, so the flag is stored as the integer 1 or 0.
                // selectGstById reads back 1 as true.
                values.put("f_isDel", map.isDel() == true ? 1 : 0);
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
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return true;
    }

	@Override
	public synchronized boolean insertMedia(Media media, StringBuffer errMsg) {
		errMsg.setLength(0);
		SQLiteDatabase database = null;
		try {
			database = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.OPEN_READWRITE);

			if (database != null) {
				database.enableWriteAheadLogging();
				// Changes the caller's object: a zero size is replaced by the file's length in
				// whole kilobytes, so 1536 bytes give 1 because of integer division.
				if (media.getMediaSize() == 0) {
					if (!TextUtils.isEmpty(media.getLocalPath())) {
						long fileSizeKb = FileUtil
								.getFileSize(media.getLocalPath()) / 1024;
						media.setMediaSize(fileSizeKb);
					}
				}

				// 插入
				ContentValues values = new ContentValues();
				values.put("f_id", media.getId());
				values.put("f_galleryid", media.getGalleryOrDailyTaskId());
				values.put("f_type", media.getType());
				values.put("f_time", media.getTime());
				values.put("f_localpath", media.getLocalPath());
				values.put("f_lon", media.getLon());
				values.put("f_lat", media.getLat());
				values.put("f_azimuth", media.getAzimuth());
				// Each column check queries the schema. Older media tables may lack f_altitude,
				// f_yuntai, f_jym or f_adjustment, and putting an absent column would make the
				// insert fail.
				if (DbUtil.checkColumnExists2(database, "media", "f_altitude",
						new StringBuffer())) {
					values.put("f_altitude", media.getAltitude());
				}
				if (DbUtil.checkColumnExists2(database, "media", "f_yuntai",
						new StringBuffer())) {
					values.put("f_yuntai", media.getYuntai());
				}
				if (DbUtil.checkColumnExists2(database, "media", "f_jym",
						new StringBuffer())) {
					values.put(
							"f_jym",
							StringUtil
									.getString(media.getCheckCode(), "null", ""));
				}
				if (DbUtil.checkColumnExists2(database, "media", "f_adjustment",
						new StringBuffer())) {
					values.put("f_adjustment", media.getAdjustment());
				}
				values.put("f_pitch", media.getPitch());
				values.put("f_shape", media.getShape());
				values.put("f_videorecord", media.getVideorecord());
				values.put("f_serverpath", media.getServerpath());
				values.put("f_mediatimelength", media.getTimeLength());
				values.put("f_mediasize", media.getMediaSize());
				values.put("f_mark", media.isMark() ? 1 : 0);
				values.put("f_typetype", media.getTypeType());
				values.put("f_isApply", media.isApplied() ? 1 : 0);
				values.put("f_fileid", media.getFileId());
				values.put("f_downloadurl", media.getDownloadUrl());
				// Rounds half-up to two decimals and stores the result as text, so 12.345 becomes
				// "12.35". A null value is stored as an empty string rather than NULL.
				values.put(
						"f_xdgd",
						media.getF_xdgd() != null ? media.getF_xdgd()
								.setScale(2, BigDecimal.ROUND_HALF_UP)
								.toString() : "");
				values.put("f_sm3", media.getF_sm3());
				values.put(
						"f_jdgd",
						media.getF_jdgd() != null ? media.getF_jdgd()
								.setScale(2, BigDecimal.ROUND_HALF_UP)
								.toString() : "");
				values.put("f_psfyj", media.getF_psfyj());
				values.put("f_psjd", media.getF_psjd());
				values.put("f_pshgj", media.getF_pshgj());
				values.put(
						"f_psjj",
						media.getF_psjj() != null ? media.getF_psjj().toString()
								: "");
				values.put("f_pssj", media.getF_pssj());
				values.put("f_width", media.getF_width());
				values.put("f_height", media.getF_height());
				values.put("f_psry", media.getF_psry());
				values.put("f_spkzxx", media.getF_spkzxx());
				// The f_zsdm value comes from Common.ZSDM, not from the media object, so every row
				// inserted here gets the same code.
				values.put("f_zsdm", Common.ZSDM);
				values.put("f_isAttachments", media.isAttachments() ? 1 : 0);
				values.put("f_modify_info", media.getF_modify_info());
				// The result is logged and the connection closed. The finally block checks isOpen,
				// so it does not close the connection a second time.
				long result = database.insert("media", null, values);
				Log.i("haha", "insertMedia: " + result);
				database.close();

			}
		} catch (Exception e) {
			return false;
		} finally {
			if ((database != null) && (database.isOpen())) {
				database.close();
			}
		}
		return true;
	}

	@Override
	public synchronized boolean insertWithUpadateDatas(List<ConfigTaskTuban> tasks, int updateOrIgnore, StringBuffer errMsg) {
		errMsg.setLength(0);
		if (tasks == null) {
			errMsg.append("需要保存的数据为空");
			return false;
		}

		Cursor cursor = null;
		SQLiteDatabase database = null;
		List<ConfigTaskTuban> list = new ArrayList<>();
		try {
			database = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.OPEN_READWRITE);

			if (database != null) {
				// The set of defined column names keeps unknown fields out of the ContentValues,
				// which would otherwise make SQLite reject the write.
				String sql = "select f_fieldname from task_fields where f_tablename = ?";
				cursor = database.rawQuery(sql, new String[] { String.valueOf(tableName) });
				Set<String> set = new HashSet<>();
				String f_fieldname;
				while (cursor.moveToNext()) {
					f_fieldname = cursor.getString(0);
					set.add(f_fieldname);
				}
				cursor.close();

				database.enableWriteAheadLogging();
				// The transaction wraps every row. The finally block marks it successful before
				// ending it, so writes made before an early return or an exception are committed
				// rather than rolled back.
				database.beginTransaction(); // 手动设置开始事务
				for (ConfigTaskTuban entity : tasks) {
					ContentValues contentValues = new ContentValues();
					List<TaskField> taskFields = entity.getTaskFields();
					String id = null;
					for (TaskField field : entity.getTaskFields()) {
						if (field.f_fieldname.equals("f_id")) {
							// The first field named f_id supplies the id. A null value still gives
							// the text "null", so the missing-id return fires only when no f_id
							// field exists.
							id = String.valueOf(field.getValue());
							break;
						}
					}
					if (id == null) {
						errMsg.append("需要保存的数据id为空");
						return false;
					}
					// Doubling each single quote keeps the id a valid SQL literal, so a'b becomes
					// 'a''b'. The lookup reuses this transaction's connection through the
					// selectDatas overload.
					String select_id_sql = "select * from " + tableName
							+ " where f_id  =  '" + id.replace("'", "''") + "'";
					Boolean rowExist = false;
					// With 1000 or more tasks no lookup is made. Every row then counts as new and
					// is inserted, so an id already present in a table keyed on f_id is refused
					// and only adds a message.
					if (tasks.size() < 1000)
						rowExist = CollectionUtil.isNotEmpty(selectDatas(
								database, select_id_sql, errMsg));

					// selectDatas returns null on error, and isNotEmpty treats that like an empty
					// result, so a failed lookup also leads to an insert.
					if (rowExist) {
						// 已存在
						if (updateOrIgnore == 2) {
							// 跳过
							list.add(entity);
						} else if (updateOrIgnore == 1) {
							// Only fields the server side may write are updated. The rest keep
							// their stored values because they are left out of the ContentValues.
							for (TaskField field : taskFields) {
								boolean isCanOperate = false;

								// 判断是否可操作
								if (field.f_fieldinneroutersys != 0) {
									// 最后一位有值
									// 判断最后一位是否为1
									isCanOperate = (field.f_fieldinneroutersys & 1) == 1 ? true
											: false;
								} else {
									// Example: f_fieldinneroutersys 3 gives 3 & 1 = 1, so the
									// field is written. A value of 2 gives 0, so it is skipped.
									// When the value is 0 the field is written unless f_isoutwork
									// is 1.
									isCanOperate = field.f_isoutwork == 1 ? false
											: true;
								}
								// Fields not defined in task_fields, or not writable, are skipped
								// before conversion, so their values are never cast.
								if (!set.contains(field.f_fieldname)
										|| !isCanOperate) {
									continue;
								}
								// 更新
								if (field.getValue() == null) {
									contentValues.putNull(field.f_fieldname);
								} else {
									switch (field.f_fieldtype) {
									case "int":
									case "int4":
									case "8":
										contentValues
												.put(field.f_fieldname,
														StringUtil
																.getInt(field.getValue() == null ? ""
																		: String.valueOf(field
																								.getValue()),
																		0));
										break;
									case "double":
									case "decimal":
									case "3":
									case "7":
										contentValues
												.put(field.f_fieldname,
														Double.parseDouble(String
																.valueOf(field
																		.getValue())));
										break;
									case "blob":
										contentValues.put(field.f_fieldname,
												(byte[]) field.getValue());
										break;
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
										contentValues.put(field.f_fieldname,
												(String) field.getValue());
										break;
									default:
										contentValues
												.put(field.f_fieldname, field
														.getValue().toString());
										break;
									}
								}
							}

							// Matches on the same id text that was looked up. If no field was
							// writable the ContentValues is empty and SQLite refuses the update,
							// which throws into the catch below.
							long updateResult = database.update(tableName,
									contentValues, " f_id  =? ",
									new String[] { id });
							if (updateResult == -1) {
								errMsg.append("更新数据失败!");
							}
						}
					} else {
						// New rows get every defined field that has a value. Null values are left
						// out entirely, so those columns take their defaults.
						for (TaskField field : taskFields) {
							if (field.getValue() == null
									|| !set.contains(field.f_fieldname)) {
								continue;
							}
							// 插入
							switch (field.f_fieldtype) {
							case "int":
							case "int4":
							case "8":
								contentValues
										.put(field.f_fieldname,
												StringUtil
														.getInt(field
																		.getValue() == null ? ""
																		: String.valueOf(field
																				.getValue()),
																0));
								break;
							case "double":
							case "decimal":
							case "3":
							case "7":
								contentValues
										.put(field.f_fieldname,
												Double.parseDouble(String
														.valueOf(field
																.getValue())));
								break;
							case "blob":
								contentValues.put(field.f_fieldname,
										(byte[]) field.getValue());
								break;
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
								contentValues.put(field.f_fieldname,
										(String) field.getValue());
								break;
							default:
								contentValues.put(field.f_fieldname, field
										.getValue().toString());
								break;
							}
						}
						// A refused insert, for example a duplicate primary key, adds a message
						// and the loop goes on with the next task.
						long result = database.insert(tableName, null,
								contentValues);
						if (result == -1) {
							errMsg.append("插入数据失败!");
						}
					}
				}
				// Skipped rows still get their f_ismy flag written; a failed write ends with false
				if (CollectionUtil.isNotEmpty(list)) {
					// Skipped rows keep their stored data except f_ismy, which is copied from the
					// incoming plot when it is non-zero. This runs inside the same transaction on
					// the same connection.
					for (ConfigTaskTuban entity : list) {
						String id = null;
						int ismy = 0;
						for (TaskField field : entity.getTaskFields()) {
							if (field.f_fieldname.equals("f_id")) {
								id = String.valueOf(field.getValue());
							}
							if (field.f_fieldname.equals("f_ismy")) {
								// The cast needs an Integer. A String value throws
								// ClassCastException and a null throws on unboxing. Both land in
								// the catch, and the finally still commits the earlier writes.
								ismy = (Integer) field.getValue();
							}
						}
						if (!TextUtils.isEmpty(id) && ismy != 0) {
							if (!updateIsmy(database, ismy, " f_id  =? ",
									new String[] { id }))
								return false;
						}
					}
				}
			} else {
				errMsg.append("打开数据库失败!");
				return false;
			}
		} catch (Exception msg) {
			msg.printStackTrace();
			errMsg.append(msg.getMessage());
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null) {
				if (database.inTransaction()) {
					// This block also runs after an exception or early return, so the rows written
					// up to that point are kept.
					database.setTransactionSuccessful(); // 手动关闭事务
					database.endTransaction();
				}
				database.close();
			}
		}
		return true;
	}

    public  boolean isFieldExist(String fieldName, StringBuffer errStr){
        // Tells whether fieldName appears in the stored CREATE statement of the media table. The
        // test is a substring search on that text, so a name that is part of a longer column name,
        // or that appears elsewhere in the statement, also counts as present. This method is not
        // synchronized.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db == null) {
            errStr.append("打开"+dbPath+"失败!");
            return false;
        }
        // sqlite_master keeps the CREATE text of each table. The media table name is fixed, so
        // only the media schema is inspected.
        String sql = String.format("select sql from sqlite_master where type = 'table' and name = '%s'", "media");
        Cursor c = db.rawQuery(sql, null);
        String createSql = null;
        if (c != null) {
            try {
                if (c.moveToFirst())
                    createSql = c.getString(c.getColumnIndex("sql"));
            } finally {
                c.close();
            }
        }

        // A missing media table leaves createSql null, which gives false.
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
     * Checks that the media rows of gid cover every entry in the fixed JSON configuration below.
     * One missing type gives false, and so does a configuration that parses to nothing. Each count
     * opens its own read-only connection through getMediaNum.
     */
    public boolean isMediaMeetLimitCondition(String gid){
        String config = "[{\"id\":\"a9f938af-759d-480f-94ff-0182b3ac073c\",\"type\":\"\u666f\u89c2\u7167\u7247\",\"color\":\"#0062FF\",\"amount\":\"1\",\"typetype\":1},{\"id\":\"97f846ee-2e67-4568-b114-18b49acec8a3\",\"type\":\"\u571f\u5c42\u539a\u5ea6\",\"color\":\"#00FF2F\",\"amount\":\"2\",\"typetype\":2},{\"id\":\"09d60fd4-33de-4db5-8919-ee5a4351fdde\",\"type\":\"\u571f\u58e4\u8d28\u5730\u5224\u65ad\u7167\u7247\",\"color\":\"#FFA600\",\"amount\":\"2\",\"typetype\":3},{\"id\":\"0ce8c792-8dd0-4911-aa5a-fc44085f0aca\",\"type\":\"\u571f\u58e4\u6837\u54c1\u7167\u7247\",\"color\":\"#D500FF\",\"amount\":\"2\",\"typetype\":4},{\"id\":\"80bcf257-81d3-4972-8dec-4589cd355232\",\"type\":\"\u751f\u7269\u591a\u6837\u6027\u53d6\u571f\u8fc7\u7a0b\",\"color\":\"#0D229A\",\"amount\":\"3\",\"typetype\":5},{\"id\":\"051fd89c-36cd-44eb-a6b0-2fe77e337826\",\"type\":\"\u751f\u7269\u591a\u6837\u6027\u6837\u54c1\u7167\u7247\",\"color\":\"#05871D\",\"amount\":\"3\",\"typetype\":6}]";
        // fastjson maps the array into AutoMediaConfig objects, one per entry.
        List<AutoMediaConfig> autoMediaConfigList = JSON.parseArray(config, AutoMediaConfig.class);
        if(CollectionUtil.isEmpty(autoMediaConfigList))
        {
            return false;
        }
        else {
            // every configured media type needs at least one media record
            for (AutoMediaConfig autoMediaConfig : autoMediaConfigList) {
                // Only each entry's typetype reaches the query. An entry with typetype 3 gives
                // "f_galleryid = ? and f_typetype = 3", and getMediaNum adds the missing "where".
                String where = "f_galleryid = ? and f_typetype = " + autoMediaConfig.getTypetype();
                // A count of 0, whether from no rows or from a failed query, rejects the gallery
                // at once without checking the remaining types.
                if (getMediaNum(where, new String[]{gid}, new StringBuffer()) < 1) {
                    return false;
                }
            }
            return true;
        }
    }

    //重置待上传状态开始
    public synchronized boolean restUploadState(){
        // Moves every row with f_status 4 or 8 back to 3. It returns true after the update
        // whatever the number of rows changed, and false when the open or the update throws.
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
                // The statuses are bound as the strings "4" and "8". SQLite's type affinity lets
                // them match integer values stored in the column.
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
            if (db != null && db.isOpen())
                db.close();
        }
    }

    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(SQLiteDatabase mDb, String sql, StringBuffer ss) {
        List<ConfigTaskTuban> result = new ArrayList<>();
        Cursor cursor = null;

        if(mDb != null) {
            try {
                // The SQL must return a column for every template field, since each field is
                // looked up by name.
                cursor = mDb.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    ConfigTaskTuban tuban = new ConfigTaskTuban();
                    // Unlike the other overloads, this one has no final else branch. Fields with
                    // unlisted type codes keep whatever value the fresh copy holds.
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
                            // avoid scientific notation in the stored value
                            if(TextUtils.isEmpty(String.valueOf(fieldvalue))==false && String.valueOf(fieldvalue).contains("E")){
                                // Plain decimal text: the separator is always "." and all
                                // significant decimals are kept.
                                String  fieldvaluestring = BigDecimal.valueOf(fieldvalue).stripTrailingZeros().toPlainString();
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
                    result.add(tuban);
                }
                cursor.close();
                return result;
            } catch (Exception e) {
                ss.append(e.getMessage());
                return null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

            }
        }
        else {
            return null;
        }
    }

    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String sql, StringBuffer ss) {
        Cursor cursor = null;
        SQLiteDatabase mDb = null;

        List<ConfigTaskTuban> result = new ArrayList<>();

        try {
            mDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            mDb.enableWriteAheadLogging();
            // Runs the caller's full SQL on a new read-only connection, closed in finally, and
            // maps rows with the instance template. Unlisted type codes are left unfilled, as in
            // the connection-taking overload. Errors give null and a "查询失败" message.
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
                            String  fieldvaluestring = BigDecimal.valueOf(fieldvalue).stripTrailingZeros().toPlainString();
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
            ss.append("查询失败：");
            ss.append(e.getMessage());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if(mDb!=null){
                mDb.close();
            }
        }


    }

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

            // The table name and the clause parts are pasted into the SQL text. Only selectionArgs
            // are bound.
            sql = "select * from " + tableN + " ";

            // condition is a bare predicate, or a clause that starts with its own "where".
            if (TextUtils.isEmpty(condition) == false && !condition.matches("(?is)\\s*where\\s.*")) {
                // Example: "f_status = ?" becomes "select * from t  where f_status = ? ". "WHERE
                // f_status = ?" passes the pattern, which ignores case, and is appended as given.
                sql += " where " + condition + " ";
            } else if (TextUtils.isEmpty(condition) == false) {
                sql += " " + condition + " ";
            }


            if (TextUtils.isEmpty(orderBy) == false) {
                // This test is case-sensitive. "f_order desc" becomes " order by f_order desc ",
                // while a string containing lowercase "order by" is appended with no leading
                // space.
                if (orderBy.contains("order by") == false) {
                    sql += " order by " + orderBy + " ";
                } else {
                    sql += orderBy;
                }
            }

            if(TextUtils.isEmpty(limit) == false)
            {
                // The limit is appended as given, so it needs its own keyword, for example "limit
                // 20" or "limit 20 offset 40".
                sql =sql+" "+ limit;
            }

            Log.i("yk-->",sql);
            // The number of "?" in the condition must match selectionArgs. A mismatch throws and
            // gives null.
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
                            String  fieldvaluestring = BigDecimal.valueOf(fieldvalue).stripTrailingZeros().toPlainString();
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
                        // Codes outside the known groups are read as text, so a value is still
                        // filled for them.
                        Object o = cursor.getString(cursor.getColumnIndex(dbField.f_fieldname));
                        dbField.setValue(o);
                    }
                }
                result.add(tuban);
            }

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

    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String sql, List<TaskField> taskFields ,StringBuffer errStr) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<ConfigTaskTuban> result;


        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            db.enableWriteAheadLogging();
            result = new ArrayList<>();

            // Runs the SQL on a new read-only connection, binds nothing and fills each row from
            // the caller's template. Unlisted type codes stay unfilled. It returns null on error.
            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                // Each row copies the given list, so the caller's TaskField objects are never
                // changed.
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
                            String  fieldvaluestring = BigDecimal.valueOf(fieldvalue).stripTrailingZeros().toPlainString();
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
                // The SQL is built with the same rules as the table-taking overload, but against
                // tableName and the instance template. Unknown type codes are read as text.
                if (!conditions.matches("(?is)\\s*where\\s.*")) {
                    sql += " where " + conditions + " ";
                } else {
                    sql += " " + conditions + " ";
                }
            }
            if (!TextUtils.isEmpty(orderBy)) {
                if (!orderBy.contains("order by")) {
                    sql += " order by " + orderBy + " ";
                } else {
                    sql += orderBy;
                }
            }
            if (!TextUtils.isEmpty(limit)) {
                // Appended raw, so the limit must include its keyword, for example "limit 10".
                sql += " " + limit;
            }
            Log.i("yk-->", sql);
            cursor = database.rawQuery(sql, params);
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
                            // String.valueOf switches to E notation from 1e7 up and below 1e-3.
                            // For example 12345678.0 prints as "1.2345678E7" and becomes
                            // "12345678" here. Every fraction digit is kept and '.' is the
                            // decimal separator whatever the device locale.
                            o = BigDecimal.valueOf((double) o).stripTrailingZeros().toPlainString();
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
            // The having argument sits in SQLiteDatabase.query's having position while groupBy is
            // always null. A non-empty having makes query throw, and the method returns null, so
            // callers should pass null.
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
                            o = BigDecimal.valueOf((double) o).stripTrailingZeros().toPlainString();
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

    @Override
    public synchronized int selectDatasSize() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                // count(1) always returns one row. The method returns -1 when the open or the
                // query throws.
                cursor = database.rawQuery("select count(1) from " + tableName, null);
                int count = 0;
                if (cursor.moveToNext()) {
                    cursor.moveToFirst();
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
                // Conditions follow the same "where" rule as selectDatas, and params bind its
                // placeholders. Example: "f_status = ?" with {"2"} counts rows whose status is 2.
                cursor = database.rawQuery(sql, params);
                int count = 0;
                if (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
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
        // Runs the caller's SQL and collects column 0 of each row as text, whatever the selected
        // column is. Errors give null and a message.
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
        // Maps the first tbgst row with this f_id into a bean, or returns null when none matches
        // or on error. A null fid throws at binding and also ends in null.
        error.setLength(0);
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database == null) return null;
            database.enableWriteAheadLogging();
            cursor = database.rawQuery("select * from tbgst where f_id = ?", new String[]{fid});
            TbGstBean bean = null;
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
                // The times are read as text and converted with 0L as the fallback, so an
                // unreadable value becomes 0.
                bean.setCreateTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("f_createTime")), 0L));
                bean.setUpdateTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("f_updateTime")), 0L));
                bean.setUserId(cursor.getString(cursor.getColumnIndex("f_userId")));
                bean.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localPath")));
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
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }

    //执行传入的sql查询tbgst记录
    public synchronized List<TbGstBean> selectGsts(String sql, StringBuffer error) {
        // Runs the caller's SQL and maps every row into a TbGstBean. The SQL must return every
        // tbgst column read below, because a missing one makes the whole call return null.
        error.setLength(0);
        List<TbGstBean> lst = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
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

    @Override
    public synchronized List<Media> selectMedias(String selectSql, StringBuffer errorMsg) {
        errorMsg.setLength(0);
        SQLiteDatabase database;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY
                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            errorMsg.append(e.getMessage());
            return null;
        }


        if (database == null) {
            return null;
        }

        database.enableWriteAheadLogging();
        Cursor cursor = null;

        try {
            List<Media> mediaList = new ArrayList<Media>();
            // The query text is used as given, with no bound arguments. The columns selected
            // decide which reads succeed.
            cursor = database.rawQuery(selectSql, null);
            Media mediaTemp;
            while (cursor.moveToNext()) {
                mediaTemp = new Media();
                String id = cursor.getString(cursor.getColumnIndex("f_id"));
                mediaTemp.setId(id);
                mediaTemp.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                mediaTemp.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                mediaTemp.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                String localPath = cursor.getString(cursor.getColumnIndex("f_localpath"));
                mediaTemp.setLocalPath(localPath);
                mediaTemp.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                mediaTemp.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                mediaTemp.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                // Optional columns are checked by name, so queries on older media tables without
                // them still map.
                if (cursor.getColumnIndex("f_jym")!= -1)
                {
                    mediaTemp.setCheckCode(cursor.getString(cursor.getColumnIndex("f_jym")));
                }
                if (cursor.getColumnIndex("f_adjustment")!= -1)
                {
                    mediaTemp.setAdjustment(cursor.getInt(cursor.getColumnIndex("f_adjustment")));
                }
                mediaTemp.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                mediaTemp.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                mediaTemp.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                mediaTemp.setServerpath(
                        cursor.getString(cursor.getColumnIndex("f_serverpath")));
                mediaTemp.setTimeLength(
                        cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                mediaTemp.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                mediaTemp.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                mediaTemp.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                mediaTemp.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
                mediaTemp.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                mediaTemp.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                mediaTemp.setF_fjlx(cursor.getInt(cursor.getColumnIndex("f_fjlx")));
                mediaTemp.setF_pstz(cursor.getString(cursor.getColumnIndex("f_pstz")));
                mediaTemp.setF_sm3(cursor.getString(cursor.getColumnIndex("f_sm3")));
                mediaTemp.setF_psry(cursor.getString(cursor.getColumnIndex("f_psry")));
                mediaTemp.setF_spkzxx(cursor.getString(cursor.getColumnIndex("f_spkzxx")));
                mediaTemp.setF_zsdm(cursor.getString(cursor.getColumnIndex("f_zsdm")));
                // new BigDecimal(double) keeps the double's exact binary value, so 0.1 becomes
                // 0.1000000000000000055511151231257827021181583404541015625. A NULL column reads
                // as 0.
                mediaTemp.setF_xdgd(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("f_xdgd"))));
                mediaTemp.setF_jdgd(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("f_jdgd"))));
                mediaTemp.setF_psjj(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("f_psjj"))));
                mediaTemp.setF_psfyj(cursor.getInt(cursor.getColumnIndex("f_psfyj")));
                mediaTemp.setF_psjd(cursor.getInt(cursor.getColumnIndex("f_psjd")));
                mediaTemp.setF_pshgj(cursor.getInt(cursor.getColumnIndex("f_pshgj")));
                mediaTemp.setF_width(cursor.getInt(cursor.getColumnIndex("f_width")));
                mediaTemp.setF_height(cursor.getInt(cursor.getColumnIndex("f_height")));
                mediaTemp.setAttachments(cursor.getInt(cursor.getColumnIndex("f_isAttachments"))==1);
                mediaTemp.setF_modify_info(cursor.getString(cursor.getColumnIndex("f_modify_info")));

                // New helpers wrap the same open connection for each row, and each reads extra
                // fields from the current cursor position into mediaTemp. Their messages go to
                // errorMsg.
                _2DMediaFlyDbHelper dbHelper = new _2DMediaFlyDbHelper(mContext, database);
                dbHelper.get2DFlyMediaInfo(cursor, mediaTemp, errorMsg);
                _3DMediaDbHelper _3dMediaDbHelper = new _3DMediaDbHelper(mContext, database);
                _3dMediaDbHelper.get3DMediaInfo(cursor, mediaTemp, errorMsg);

                mediaList.add(mediaTemp);
            }
            cursor.close();
            database.close();

            return mediaList;
        } catch (Exception e) {
            errorMsg.append(e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
            database.close();
            return null;
        }
    }

    /**
     * 根据条件拼接Sql语句查询数据
     */
    @Override
    public synchronized List<Media> selectMedias(String selection, String[] selectionArgs, String sortOrder,
                                                 String limit,
                                                 StringBuffer errorMsg) {

        // Builds "select * from media" with an optional selection, order and limit, binds
        // selectionArgs and maps rows like the full-SQL overload. It reads f_altitude and f_yuntai
        // when present but not the f_ps* or f_fjlx columns. errorMsg is not cleared first. Opening
        // is outside the try.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY
                | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database == null) {
            return null;
        }

        database.enableWriteAheadLogging();
        Cursor cursor = null;

        try {
            List<Media> mediaList = new ArrayList<Media>();


            // 先拼接条件
            String sql = "select * from media ";
            // A selection without lowercase "where" gets one. "f_galleryid =? " becomes "select *
            // from media  where  f_galleryid =? ".
            if (!TextUtils.isEmpty(selection)) {
                if (!selection.contains("where")) {
                    sql += (" where  " + selection);
                } else {
                    sql += selection;
                }
            }
            if (!TextUtils.isEmpty(sortOrder)) {
                if (!sortOrder.contains("order")) {
                    sql += (" order by " + sortOrder);
                } else {
                    sql += sortOrder;
                }
            }
            if (!TextUtils.isEmpty(limit)) {
                // The limit is appended with no space before it, so it must begin with one, for
                // example " limit 1".
                sql += limit;
            }

            cursor = database.rawQuery(sql, selectionArgs);
            Media mediaTemp;

            while (cursor.moveToNext()) {
                mediaTemp = new Media();
                String id = cursor.getString(cursor.getColumnIndex("f_id"));
                mediaTemp.setId(id);
                mediaTemp.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                mediaTemp.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                mediaTemp.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                String localPath = cursor.getString(cursor.getColumnIndex("f_localpath"));
                mediaTemp.setLocalPath(localPath);
                mediaTemp.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                mediaTemp.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                mediaTemp.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                // Only the columns listed as optional are checked. The other reads assume the
                // column exists and throw when it does not.
                if (cursor.getColumnIndex("f_altitude")!= -1)
                {
                    mediaTemp.setAltitude(cursor.getDouble(cursor.getColumnIndex("f_altitude")));
                }
                if (cursor.getColumnIndex("f_yuntai")!= -1)
                {
                    mediaTemp.setYuntai(cursor.getDouble(cursor.getColumnIndex("f_yuntai")));
                }
                if (cursor.getColumnIndex("f_jym")!= -1)
                {
                    mediaTemp.setCheckCode(cursor.getString(cursor.getColumnIndex("f_jym")));
                }
                if (cursor.getColumnIndex("f_adjustment")!= -1)
                {
                    mediaTemp.setAdjustment(cursor.getInt(cursor.getColumnIndex("f_adjustment")));
                }
                mediaTemp.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                mediaTemp.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                mediaTemp.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                mediaTemp.setServerpath(
                        cursor.getString(cursor.getColumnIndex("f_serverpath")));
                mediaTemp.setTimeLength(
                        cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                mediaTemp.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                mediaTemp.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                mediaTemp.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                mediaTemp.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
                mediaTemp.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                mediaTemp.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                mediaTemp.setAttachments(cursor.getInt(cursor.getColumnIndex("f_isAttachments"))==1);
                mediaTemp.setF_modify_info(cursor.getString(cursor.getColumnIndex("f_modify_info")));

                _2DMediaFlyDbHelper dbHelper = new _2DMediaFlyDbHelper(mContext, database);
                dbHelper.get2DFlyMediaInfo(cursor, mediaTemp, errorMsg);
                _3DMediaDbHelper _3dMediaDbHelper = new _3DMediaDbHelper(mContext, database);
                _3dMediaDbHelper.get3DMediaInfo(cursor, mediaTemp, errorMsg);

                mediaList.add(mediaTemp);
            }
            cursor.close();
            database.close();

            return mediaList;
        } catch (Exception e) {
            errorMsg.append(e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
            database.close();
            return null;
        }
    }

    /**
     * 根据条件查询media表数据
     * @param columns
     * 需要返回的列名。传入null的话返回所有列。
     * @param selection
     * 表示要构造sql 语句的where 子句
     * @param selectionArgs
     * 为问号占位符提供实际的值
     * @param sortOrder
     * 排序子句
     * @param limit
     * 限制返回的行数
     * @param errorMsg
     * 出错时写入的错误信息
     * @return 查询结果，出错时为null
     */
    @Override
    public synchronized List<Media> selectMedias(String[] columns, String selection, String[] selectionArgs,
                                                 String sortOrder, String limit, StringBuffer errorMsg) {

        // Queries media through SQLiteDatabase.query, so the limit here is just the number, such
        // as "5", and the method adds LIMIT itself. columns must be null or include every column
        // read below, or the call returns null.
        errorMsg.setLength(0);
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY
                | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database == null) {
            return null;
        }

        database.enableWriteAheadLogging();
        Cursor cursor = null;

        try {
            List<Media> mediaList = new ArrayList<Media>();
            // groupBy and having are null. selection takes no "where" of its own, because query
            // adds it.
            cursor = database.query("media", columns, selection, selectionArgs, null, null, sortOrder, limit);

            Media mediaTemp;
            while (cursor.moveToNext()) {
                mediaTemp = new Media();
                String id = cursor.getString(cursor.getColumnIndex("f_id"));
                mediaTemp.setId(id);
                mediaTemp.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                mediaTemp.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                mediaTemp.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                String localPath = cursor.getString(cursor.getColumnIndex("f_localpath"));
                mediaTemp.setLocalPath(localPath);
                mediaTemp.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                mediaTemp.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                mediaTemp.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                if (cursor.getColumnIndex("f_jym")!= -1)
                {
                    mediaTemp.setCheckCode(cursor.getString(cursor.getColumnIndex("f_jym")));
                }
                if (cursor.getColumnIndex("f_adjustment")!= -1)
                {
                    mediaTemp.setAdjustment(cursor.getInt(cursor.getColumnIndex("f_adjustment")));
                }
                mediaTemp.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                mediaTemp.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                mediaTemp.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                mediaTemp.setServerpath(
                        cursor.getString(cursor.getColumnIndex("f_serverpath")));
                mediaTemp.setTimeLength(
                        cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                mediaTemp.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                mediaTemp.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                mediaTemp.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                mediaTemp.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
                mediaTemp.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                mediaTemp.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                mediaTemp.setAttachments(cursor.getInt(cursor.getColumnIndex("f_isAttachments"))==1);
                mediaTemp.setF_modify_info(cursor.getString(cursor.getColumnIndex("f_modify_info")));

                _2DMediaFlyDbHelper dbHelper = new _2DMediaFlyDbHelper(mContext, database);
                dbHelper.get2DFlyMediaInfo(cursor, mediaTemp, errorMsg);
                _3DMediaDbHelper _3dMediaDbHelper = new _3DMediaDbHelper(mContext, database);
                _3dMediaDbHelper.get3DMediaInfo(cursor, mediaTemp, errorMsg);

                mediaList.add(mediaTemp);
            }
            cursor.close();
            database.close();

            return mediaList;
        } catch (Exception e) {
            errorMsg.append(e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
            database.close();
            return null;
        }
    }

    @Override
    public synchronized List<Media> selectMediasByGalleryId(String galleryId, StringBuffer errorMsg){
        // Passes no sort and no limit, so every media row of the gallery is returned in the order
        // SQLite produces. The called overload does not clear errorMsg.
        return selectMedias("f_galleryid =? ", new String[]{galleryId}, null,null,  errorMsg);
    }

    /**
     * 获取所有的任务数量包括我创建的 我的
     * @return 数量，出错时为-1
     */
    @Override
    public synchronized int selectMyDatasSize() {
        // Counts rows that belong to the user. The condition depends on whether the table has an
        // f_ismy column. It returns -1 on any error.
        Cursor cursor=null;
        SQLiteDatabase sqliteDB = null;
        Cursor curCount =null;
        try
        {
            sqliteDB = SQLiteDatabase.openDatabase(dbPath, null,  SQLiteDatabase.OPEN_READONLY
                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if(sqliteDB == null) {
                return -1;
            }

            sqliteDB.enableWriteAheadLogging();
            // LIMIT 0 returns no rows but still carries the table's column names, which is enough
            // to check for f_ismy.
            curCount =  sqliteDB.rawQuery("SELECT * FROM "+tableName+" LIMIT 0", null);
            StringBuilder sql1 = new StringBuilder();
            // Example: with f_ismy present, a row with f_ismy 0 and f_ismycreate 1 counts. Without
            // f_ismy, any row whose status is not 2 counts too.
            if(curCount.getColumnIndex("f_ismy") != -1) //表中有无f_ismy字段时查询条件不同
            {
                sql1.append("select count(1) from ").append(tableName).append(" where f_ismy = 1 or f_ismycreate = 1");
            }
            else
            {
                sql1.append("select count(1) from ").append(tableName).append(" where f_ismycreate = 1 or f_status <> 2");
            }


            String sql = sql1.toString();
            curCount.close();
            curCount = null;

            cursor = sqliteDB.rawQuery(sql, null);
            int totalCount = 0;
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                totalCount = cursor.getInt(0);
                cursor.close();
                cursor=null;
            }
            else { //无数据
                return 0;
            }

            if(null!=curCount){
                if(!curCount.isClosed()){
                    curCount.close();
                    curCount=null;
                }
            }
            if(null!=cursor){
                if(!cursor.isClosed()){
                    cursor.close();
                    cursor=null;
                }
            }
            if(null!=sqliteDB){
                sqliteDB.close();
                sqliteDB=null;
            }
            return  totalCount;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }finally {
            if(null!=curCount){
                if(!curCount.isClosed()){
                    curCount.close();
                    curCount=null;
                }
            }
            if(null!=cursor){
                if(!cursor.isClosed()){
                    cursor.close();
                    cursor=null;
                }
            }
            if(null!=sqliteDB){
                sqliteDB.close();
                sqliteDB=null;
            }
        }
    }

    /**
     * 未开始的数量
     *
     * @return 数量，出错时为-1
     */
    @Override
    public synchronized int selectNotStartDatasSize() {
        // Counts rows whose f_status is exactly 2. Rows with a NULL status are not counted, and -1
        // means an error.
        Cursor cursor=null;
        SQLiteDatabase sqliteDB = null;
        try {
            sqliteDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY
                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if(sqliteDB == null) {
                return -1;
            }

            sqliteDB.enableWriteAheadLogging();

            // tableName is pasted in, so it must be a valid table name in this file.
            String sql = "select count(1) from " + tableName + " where f_status = 2";

            int totalCount = 0;
            cursor = sqliteDB.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                totalCount = cursor.getInt(0);
                cursor.close();
            }else{ //无数据
                return 0;
            }

            if(null!=cursor){
                if(!cursor.isClosed()){
                    cursor.close();
                    cursor=null;
                }
            }
            if(null!=sqliteDB){
                sqliteDB.close();
                sqliteDB=null;
            }
            return totalCount;

        }catch(Exception e) {
            e.printStackTrace();
            return -1;
        }finally {
            if(null!=cursor){
                if(!cursor.isClosed()){
                    cursor.close();
                    cursor=null;
                }
            }
            if(null!=sqliteDB){
                sqliteDB.close();
                sqliteDB=null;
            }
        }
    }

    // 获取每个图斑的shape
    public synchronized Map<String, String> selectRequestIdShape(StringBuffer errorMsg) {

        // Maps each non-empty f_requestid to an f_shape. It returns null with a message on error.
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY
                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            database.enableWriteAheadLogging();

            Map<String, String> requestIdShape = new HashMap<>();

            // DISTINCT applies to the pair of columns, not just the id. One request id with two
            // different shapes returns two rows, and the map keeps the one read last.
            String sql = "select distinct(f_requestid), f_shape from " + tableName + " where f_requestid is not null and f_requestid <> ''";

            cursor = database.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                requestIdShape.put(cursor.getString(0),cursor.getString(1));
            }
            cursor.close();

            return requestIdShape;
        } catch (Exception e) {
            errorMsg.append(e.getMessage());
            return null;
        }finally {
            if(null!=cursor){
                if(!cursor.isClosed()){
                    cursor.close();
                    cursor=null;
                }
            }
            if(null!=database){
                database.close();
                database=null;
            }
        }
    }

    /**
     * 方法描述：获取状态为4或5的图斑数量
     */
    @Override
    public synchronized int selectUpdatedDatasSize() {
        // Counts rows with f_status 4 or 5, returning -1 on error.
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();

                String selectSql = "select count(1) from " + tableName + " where f_status = 4 or f_status = 5";
                cursor = database.rawQuery(selectSql, null);
                int count = 0;
                if (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);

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
        return -1;
    }

    /**
     * 方法描述：获取非本人创建的图斑数量
     */
    @Override
    public synchronized int selectXfDatasSize() {
        // Counts rows whose f_ismycreate is exactly 0. NULL values match neither 0 nor 1 and are
        // left out, and -1 means an error.
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();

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
        // Fills the caller's list in place with the distinct first six characters of the named
        // column, so "ABCDEFGHI" gives "ABCDEF". It clears the list first. A null list produces no
        // output, because the list made here is not returned.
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
                // The column name is pasted into the SQL, so it must name a real column of
                // tableName. DISTINCT applies to the six-character prefixes.
                String selectionSql = "select distinct(substr(" + xzqdmField + ",1,6)) as k from " + tableName;
                cursor = database.rawQuery(selectionSql, null);
                while (cursor.moveToNext()) {
                    String xzqdmSysCode = StringUtil.getString(cursor.getString(0), "null", "");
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
        return true;
    }

    /**
     * 方法描述：获取以指定代码开头的去重f_xzqdmsys列表
     */
    public synchronized boolean selectXzqdmSysList(List<String> xzqdmSysList, String xzqdmSysCode, StringBuffer stringBuffer) {
        // Fills the caller's list with distinct f_xzqdmsys values that start with xzqdmSysCode.
        // With a null list the results are discarded, as in selectXzqdmList. It returns false with
        // a message on error.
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
                // The code is bound as a LIKE pattern, so "1234" becomes "1234%". A "%" or "_"
                // inside the code acts as a wildcard, and SQLite's LIKE ignores ASCII case.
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
        // Sets the status column named by BaseField.fstatus to 7 for each comma-separated id in
        // the given table, which shadows the field. Each id is updated on its own with no
        // transaction. It returns false if something throws, for example when fID is null.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
        } else {
            return false;
        }
        try {
            if (fID.contains(",")) {
                // "a,b" runs two updates. An empty piece, as in "a,,b", binds "" and matches no
                // row.
                String[] contents = fID.split(",");
                if (contents != null && contents.length > 0) {
                    for (String content : contents) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(BaseField.fstatus, 7);
                        database.update(tableName, contentValues, BaseField.fid + " =?", new String[]{content});
                    }
                }
                database.close();
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put(BaseField.fstatus, 7);
                database.update(tableName, contentValues, BaseField.fid + " =?", new String[]{fID});
                database.close();
            }
        } catch (Exception e) {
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
        _2DMediaFlyDbHelper _2DMediaFlyDbHelper = new _2DMediaFlyDbHelper(mContext, database);
        // The helper receives the open connection. It is closed after the helper returns, and an
        // exception from the helper skips that close and reaches the caller.
        _2DMediaFlyDbHelper.update2DFlyMediaInfo(twoDMedia);
        database.close();
    }

    public synchronized void update3DMediaInfos(Media threeDMedia) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            _3DMediaDbHelper _3DMediaDbHelper = new _3DMediaDbHelper(mContext, database);
            // Opens the file read-write and lets _3DMediaDbHelper update the media it is given.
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
            for (TaskField taskField : data.getTaskFields()) {
                Log.i("haha", "updateData2: 字段名： " + taskField.f_fieldname + ", 字段值：" + taskField.getValue() + ", 字段类型：" + taskField.f_fieldtype);
                // Null values are written as NULL, so the update also clears columns whose field
                // holds no value.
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
            Log.i("haha", "updateData2: " + cv.toString());
            // Columns not in the table make SQLite refuse the update with an exception, and the
            // catch turns that into false.
            db.update(tableName, cv, fieldName, fieldValues);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    synchronized public boolean updateData(ConfigTaskTuban data, String fieldName, String[] fieldValues) {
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
            // The matched row count is not checked, so a clause that matches nothing still gives
            // true.
            db.update(tableName, cv, fieldName, fieldValues);
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return false;
    }

    @Override
    public synchronized boolean updateDatas(List<ConfigTaskTuban> configTaskTubanList, int taskId, int action,
                                            boolean bNameKind, StringBuffer lastError) {
        lastError.setLength(0);
        if (configTaskTubanList == null) {
            lastError.append("需要更新的数据为空");
            return false;
        }

        SQLiteDatabase taskfieldsDb = null;
        Cursor fieldCur = null;//任务定义字段
        Cursor dataCur = null;
        try {
            taskfieldsDb = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            taskfieldsDb.enableWriteAheadLogging();
            // tableName is placed inside quotes in the SQL text rather than bound.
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
                    if (fieldInfo.f_fieldname.equals("f_id")) {
                        id = String.valueOf(fieldInfo.getValue());
                    }

                    // For taskId 2 with the assign action, f_ismy is set to 1 on the caller's
                    // object before saving, so the change is visible to the caller afterwards.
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
                // Records only whether a row with this id exists. The cursor is closed at once and
                // the answer decides between update and insert below.
                boolean test = dataCur.moveToNext();
                dataCur.close();

                //保存
                boolean bSave = false;
                ContentValues contentValue = new ContentValues();
                for (TaskField fieldInfo : configTaskTuban.getTaskFields()) {
                    if (test) {
                        // Example: f_fieldinneroutersys 5 gives 5 & 1 = 1, so the field is saved.
                        // 4 gives 0, so it is not.
                        if (fieldInfo.f_fieldinneroutersys != 0) {
                            if ((fieldInfo.f_fieldinneroutersys & 1) == 1) {
                                bSave = true;
                            } else {
                                bSave = false;
                            }
                        } else {
                            bSave = fieldInfo.f_isoutwork != 1;
                        }

                        // The assign case writes f_ismy even when its flags would block it.
                        if (taskId == 2 && action == PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue() && fieldInfo.f_fieldname.equals("f_ismy")) {
                            fieldInfo.setValue(1);
                            bSave = true;
                        }
                    } else {
                        // A new row takes every defined field, since nothing is there yet to
                        // protect.
                        bSave = true;
                    }

                    // Both rules apply to new rows too: only columns defined in task_fields are
                    // written.
                    if (!setFieldName.contains(fieldInfo.f_fieldname) || !bSave) {
                        continue;
                    }

                    if (fieldInfo.getValue() == null) {
                        contentValue.putNull(fieldInfo.f_fieldname);
                    } else {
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

                if (test) {
                    long ires1 = taskfieldsDb.update(tableName, contentValue, " f_id  =? ", new String[]{id});
                    if (ires1 == -1) {
                        lastError.append("更新数据失败!");
                    }

                } else if (bNameKind) {
                    // When bNameKind is false, plots not already stored are dropped without any
                    // message.
                    long ires = taskfieldsDb.insert(tableName, null, contentValue);
                    if (ires == -1) {
                        lastError.append("插入数据失败!");
                    }
                }
            }

            // Reaching here means every plot had an id. Update and insert failures show only in
            // lastError.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            lastError.append(e.getMessage());
            return false;
        } finally {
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

    public boolean updateGdzldjCjsj(StringBuffer lastError) {
        // Converts f_cjsj values held as date-time text into epoch milliseconds in place, treating
        // the text as UTC+8 clock time. It returns true also when the file cannot be opened. The
        // formatter created here is not used.
        lastError.setLength(0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SQLiteDatabase taskfieldsDb = null;
        try {
            taskfieldsDb = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (taskfieldsDb == null) {
                return true;
            }

            taskfieldsDb.enableWriteAheadLogging();
            // Picks characters 1-4, 6-7, 9-10 and 12-19 by position, whatever the separators are,
            // and rebuilds "YYYY-MM-DD HH:MM:SS" for strftime, which reads it as UTC. Subtracting
            // 28800 seconds gives UTC+8. Example: 100000 from strftime becomes (100000 - 28800) ×
            // 1000 = 71200000. Converted values hold no space, so later runs skip them. Text
            // strftime cannot read becomes NULL.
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

    public boolean updateGdzldjState(StringBuffer lastError) {
        lastError.setLength(0);
        // Loads every row with f_status 3 through the full-SQL reader. A failed query returns
        // null, which the check below treats as empty. The method then returns true with the error
        // text left in lastError.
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
                // Rows whose media cover every configured type keep status 3. Each check opens
                // further connections through getMediaNum.
                if (isMediaMeetLimitCondition(id)) {
                    continue;
                }
                for (TaskField fieldInfo : configTaskTuban.getTaskFields()) {
                    if ("f_status".equals(fieldInfo.f_fieldname)) {
                        // The status is set as the String "6". If the field's code is an integer
                        // type, updateData parses it back to 6 when writing.
                        fieldInfo.setValue("6");
                    }
                }
                // Writes the whole row, not only its status, through a new connection. The
                // connection opened above is not used for this, and the result of updateData is
                // not checked.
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
     * Writes every column of the bean, including f_id, into the tbgst rows matched by the clause.
     * It returns true unless something throws, even if no row matched.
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
            // A null where clause would apply the bean to every tbgst row.
            taskfieldsDb.update("tbgst", contentValue, where, whereArgs);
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
     * Sets f_ismy on matching plot rows through a new connection. It returns true unless something
     * throws, whatever the number of rows changed.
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
     * Moves every row whose status is 1 to status 2 and returns true unless something throws.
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
            // The status is bound as the text "1". SQLite's affinity lets it match integer values
            // stored in the column.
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

    @Override
    public synchronized boolean updateMedia(Media media, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                //enableWriteAheadLogging() 方法来启用 WAL 模式。
                db.enableWriteAheadLogging();
                ContentValues cv = new ContentValues();
                cv.put("f_id", media.getId());
                cv.put("f_galleryid", media.getGalleryOrDailyTaskId());
                cv.put("f_type", media.getType());
                cv.put("f_time", media.getTime());
                cv.put("f_localpath", media.getLocalPath());
                cv.put("f_lon", media.getLon());
                cv.put("f_lat", media.getLat());
                cv.put("f_azimuth", media.getAzimuth());
                // The same presence checks as insertMedia, so older media tables without these
                // columns can still be updated.
                if (DbUtil.checkColumnExists2(db, "media", "f_altitude", new StringBuffer())) {
                    cv.put("f_altitude", media.getAltitude());
                }
                if (DbUtil.checkColumnExists2(db, "media", "f_yuntai", new StringBuffer())) {
                    cv.put("f_yuntai", media.getYuntai());
                }

                //验证码
                if (DbUtil.checkColumnExists2(db, "media", "f_jym", new StringBuffer())) {
                    cv.put("f_jym", StringUtil.getString(media.getCheckCode(), "null", ""));
                }

                //校正标识
                if (DbUtil.checkColumnExists2(db, "media", "f_adjustment", new StringBuffer())) {
                    cv.put("f_adjustment", media.getAdjustment());
                }

                cv.put("f_pitch", media.getPitch());
                cv.put("f_shape", media.getShape());
                cv.put("f_videorecord", media.getVideorecord());
                cv.put("f_serverpath", media.getServerpath());
                cv.put("f_mediatimelength", media.getTimeLength());
                cv.put("f_mediasize", media.getMediaSize());
                cv.put("f_mark", media.isMark() ? 1 : 0);
                cv.put("f_typetype", media.getTypeType());
                cv.put("f_isApply", media.isApplied() ? 1 : 0);
                cv.put("f_fileid", media.getFileId());
                cv.put("f_downloadurl", media.getDownloadUrl());
                cv.put("f_sm3", media.getF_sm3());//sm签名值

                cv.put("f_modify_info", media.getF_modify_info());//修改信息

                // Returns true unless something throws, even when no row matched.
                db.update("media", cv, whereClause, whereArgs);
                db.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            return false;
        }
    }

    /**
     * 更新媒体的任务Id
     */
    public synchronized boolean updateMediaGalleryId(String galleryId, String whereClause, String[] whereArgs) {
        // Moves media rows to another task by rewriting only f_galleryid. It returns true unless
        // the update throws.
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                ContentValues cv = new ContentValues();
                cv.put("f_galleryid", galleryId);
                db.update("media", cv, whereClause, whereArgs);
                db.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            return false;
        }
    }

    /**
     * 修改媒体标记提交状态
     */
    @Override
    public synchronized boolean updateMediaStatus(boolean upload, String whereClause, String[] whereArgs) {
        // Writes f_isApply as 1 or 0 on the matched media rows and returns true unless something
        // throws.
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                ContentValues cv = new ContentValues();
                cv.put("f_isApply", upload ? 1 : 0);
                db.update("media", cv, whereClause, whereArgs);
                db.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            return false;
        }
    }

    /**
     * Rewrites only f_type on the matched media rows. The rules are the same as in
     * updateMediaStatus.
     */
    public synchronized boolean updateMediaType(int type, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                ContentValues cv = new ContentValues();
                cv.put("f_type", type);
                db.update("media", cv, whereClause, whereArgs);
                db.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            return false;
        }
    }

    /**
     * Rewrites only f_typetype on the matched media rows. isMediaMeetLimitCondition counts media
     * by this column.
     */
    public synchronized boolean updateMediaTypetype(int typeType, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                ContentValues cv = new ContentValues();
                cv.put("f_typetype", typeType);
                db.update("media", cv, whereClause, whereArgs);
                db.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            return false;
        }
    }

    /**
     * 更新或插入图斑
     * 服务器下发的
     */
    public synchronized long updateTuBanFromServer(HashMap<String, String> mapColumn, StringBuffer errorMsg, boolean update) {
        // Applies a server row given as column-to-text pairs. An existing row is rewritten when
        // update is set or a value differs. A missing row is inserted only when update is set. It
        // returns the updated row count or the new row id. -1 stands both for no change and for
        // failure, and only failures fill errorMsg.
        errorMsg.setLength(0);
        if (mapColumn == null || mapColumn.size() == 0) {
            errorMsg.append("需要更新的数据为空");
            return -1;
        }

        long res = -1;
        SQLiteDatabase db = null;
        boolean isExist = false;
        boolean isUpdate = false;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS, new DbErrorHandler());
            String f_id = mapColumn.get("f_id");
            // Without f_id, no row can be matched. The finally block still closes the connection.
            if (f_id == null) {
                errorMsg.append("需要保存的数据id为空");
                return -1;
            }

            String sql = "select * from " + tableName + " where f_id  =  ? limit 1";
            cursor = db.rawQuery(sql, new String[]{f_id});
            Iterator<Map.Entry<String, String>> entrySet = mapColumn.entrySet().iterator();
            // Change detection runs only for an existing row and only for keys that are columns of
            // the table. Other keys are ignored here but written below, where an unknown column
            // makes the write throw.
            if (cursor.moveToNext()) {
                isExist = true;
                while (entrySet.hasNext()) {
                    Map.Entry<String, String> entry = entrySet.next();
                    int columnIndex = cursor.getColumnIndex(entry.getKey());
                    String value = entry.getValue();
                    if (columnIndex != -1) {
                        int type = cursor.getType(columnIndex);
                        switch (type) {
                            // The number is the cursor's column storage type: 0 NULL, 1 INTEGER, 2
                            // FLOAT, 3 STRING, 4 BLOB. A NULL column counts as changed when the
                            // incoming text is neither blank nor "null".
                            case 0:
                                //FIELD_TYPE_NULL = 0,
                                if (value != null && !TextUtils.isEmpty(value.trim()) && !"null".equals(value)) {
                                    isUpdate = true;
                                }
                                break;
                            // Compared as numbers, so a stored 5 with incoming "5.0" is unchanged
                            // and "6" is a change. Text that is not a number throws
                            // NumberFormatException, and the catch returns -1.
                            case 1:
                                //FIELD_TYPE_INTEGER = 1,
                                if (value != null && !TextUtils.isEmpty(value) && !"null".equals(value)
                                        && Double.valueOf(cursor.getDouble(columnIndex)) != Double.parseDouble(value)) {//不相等则为true
                                    isUpdate = true;
                                }
                                break;
                            case 2:
                                //FIELD_TYPE_FLOAT = 2,
                                if (value != null && !TextUtils.isEmpty(value) && !"null".equals(value)
                                        && Double.valueOf(cursor.getDouble(columnIndex)) != Double.parseDouble(value)) {//不相等则为true
                                    isUpdate = true;
                                }
                                break;
                            // Text is compared exactly, including case and surrounding spaces.
                            case 3:
                                //FIELD_TYPE_STRING = 3,
                                if (value != null && !value.isEmpty() && !"null".equals(value) && !cursor.getString(columnIndex).equals(value)) {
                                    isUpdate = true;
                                }
                                break;
                            // BLOB columns are never compared, so a blob-only difference does not
                            // trigger an update.
                            case 4:
                                //FIELD_TYPE_BLOB = 4,
                                break;
                        }
                    }
                }
            }
            cursor.close();
            cursor = null;


            // An existing row with nothing changed and update false leaves the file untouched, and
            // the method returns -1 with no message.
            if (update || !isExist || isUpdate) {//需要更新或者需要插入或者数据有改变
                ContentValues cv = new ContentValues();
                for (Map.Entry<String, String> entry : mapColumn.entrySet()) {
                    // Every entry is written as text, including blank or "null" values that the
                    // comparison ignored. Type affinity then stores numeric text as a number in
                    // numeric columns.
                    cv.put(entry.getKey(), entry.getValue());
                }
                if (isExist) {
                    //需要更新
                    long updateRes = db.update(tableName, cv, " f_id = ? ", new String[]{f_id});
                    // A successful update is also recorded through LogManager.saveDbLog together
                    // with the SQL that DbUtil rebuilds from the values.
                    if (updateRes == -1) {
                        errorMsg.append("更新数据失败!");
                        LogManager.saveTaskLog("error updateTuBanFromServer updateDatas0 : " + dbPath + ", 更新数据失败!");
                        return res;
                    } else {
                        //保存日志
                        LogManager.saveDbLog(db, DbUtil.getUpdateSql(tableName, cv, " f_id = ? ", new String[]{f_id}));
                        // Returns the number of rows changed, normally 1 because of the f_id
                        // match.
                        return updateRes;
                    }
                } else if (update) {
                    // The null-column hack argument is "", so an empty ContentValues would not
                    // apply. mapColumn always holds at least f_id at this point.
                    long insertRes = db.insert(tableName, "", cv);
                    if (insertRes == -1) {
                        errorMsg.append("插入数据失败!");
                        LogManager.saveTaskLog("error updateTuBanFromServer insertDatas0 : " + dbPath + ", 插入数据失败数据失败!");
                        return res;
                    }
                    return insertRes;
                } else {
                    //不存在且不允许插入
                    errorMsg.append("更新数据失败,f_id:" + f_id + "不存在");
                    // A row absent with update false is reported and logged, and the method falls
                    // through to return -1.
                    LogManager.saveTaskLog("error updateDatas0 : " + dbPath + ", 更新数据失败!f_id:" + f_id + "不存在");
                }

            } else
                return -1;

            // Only the logged not-found case reaches here, so -1 goes back with the message
            // filled.
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg.append(e.getMessage());
            LogManager.saveTaskLog("error updateDatas0 : " + dbPath + ", " + LogManager.getErrorDetail(e));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            if (db != null) {
                db.close();
                db = null;
            }
        }
        return res;
    }

    public synchronized boolean updateXzqdmsys(String ftbid, String xzqdmsys, StringBuffer errorMsg) {
        errorMsg.setLength(0);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String sql = "";
            if (db != null) {
                db.enableWriteAheadLogging();
                // Sets f_xzqdmsys on the row with this f_id. Both values are bound, and it returns
                // true unless something throws, even if no row matched.
                sql = String.format(Locale.getDefault(), "UPDATE %s SET f_xzqdmsys = ? WHERE f_id = ? ", tableName);
                db.execSQL(sql, new Object[]{xzqdmsys, ftbid});
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg.append(e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    public synchronized boolean updateXzqdmsysByTbbh(StringBuffer errorMsg) {
        errorMsg.setLength(0);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String sql = "";
            if (db != null) {
                db.enableWriteAheadLogging();
                // Same fill rule as alterFieldXzqdmsys: the first 12 characters of f_tbbh, only
                // where f_xzqdmsys is empty or NULL and f_ismycreate is not NULL and not 1. The
                // column must already exist, or the statement throws and false comes back.
                sql = String.format(Locale.getDefault(), "UPDATE %s SET f_xzqdmsys = substr(f_tbbh,1,12) WHERE ( f_xzqdmsys = '' or f_xzqdmsys is null ) and f_ismycreate <> 1  ", tableName);
                db.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg.append(e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * 更新草稿状态为已提交的
     * ids:草稿的ids,多个以,号隔开
     */
    public synchronized boolean updateYtbStatus(String ids, String tableName) {

        // Sets the status column named by BaseField.fstatus to 8 for one id or a comma-separated
        // list, within the given table. It returns false if something throws, for example when ids
        // is null.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
        } else {
            return false;
        }

        try {
            if (ids.contains(",")) {

                //中间SQL空一个位置
                StringBuilder builder = new StringBuilder();
                // Trailing empty pieces are dropped by split, so "a,b," gives two ids. A lone ","
                // gives none and reaches the early true below.
                String[] ytbArray = ids.split(",");
                if (ytbArray.length > 0) {
                    for (int i = 0; i < ytbArray.length; i++) {
                        // Builds one placeholder test per id, joined with or. For "a,b,c" it reads
                        // "<fid> =?  or <fid> =?  or <fid> =? ", where <fid> is BaseField.fid, and
                        // binds the three ids.
                        builder.append(BaseField.fid).append(" =? ");
                        if (i < ytbArray.length - 1) {
                            builder.append(" or ");
                        }
                    }
                } else {
                    // With no ids there is nothing to update, so the connection is closed and true
                    // returned.
                    db.close();
                    return true;
                }
                ContentValues cv = new ContentValues();
                // 8: 已提交
                cv.put(BaseField.fstatus, 8);
                // All listed ids change in one statement, so they are updated together.
                db.update(tableName, cv, builder.toString(), ytbArray);

            } else {
                ContentValues cv = new ContentValues();
                cv.put(BaseField.fstatus, 8);
                db.update(tableName, cv, BaseField.fid + " =?", new String[]{ids});
            }

        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return false;
        }
        db.close();
        return true;
    }

    //业务编号为空的图斑用f_id填充业务编号
    public boolean updateZjdYwbhByFid(StringBuffer errmsg) {
        // Copies f_id into f_ywbh wherever f_ywbh is empty or NULL. Rows with a value keep it, so
        // running it again changes nothing new. It returns false with a message on error. This
        // method is not synchronized.
        errmsg.setLength(0);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String sql = "";
            if (db != null) {
                db.enableWriteAheadLogging();
                sql = String.format(Locale.getDefault(), "UPDATE %s SET f_ywbh = f_id WHERE f_ywbh = '' or f_ywbh is null ", tableName);
                db.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errmsg.append("updateZjdYwbhByFid error:");
            errmsg.append(e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * 执行Vacuum语句
     */
    @Override
    public synchronized boolean vacuum(StringBuffer errorMsg) {
        // Runs VACUUM, which rebuilds the database file and drops its unused pages. SQLite refuses
        // it inside an open transaction, and this method always starts from a new connection with
        // none open. It returns false with the message on error.
        errorMsg.setLength(0);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                db.execSQL("VACUUM");
            }
        } catch (Exception e) {
            errorMsg.append(e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }
}
