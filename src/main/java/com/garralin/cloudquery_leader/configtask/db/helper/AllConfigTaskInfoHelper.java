/*
 * Stores configuration tasks and task groups in one SQLite file through a process-wide singleton:
 * init records the directory and schema version, getHelper lazily builds the single instance from
 * them, and clear drops it so the next getHelper rebuilds it. Tasks live in the "base" table and
 * groups in "taskGroup". Every method opens a database from the shared open helper, runs one
 * statement, maps columns to or from bean fields by name, and closes the database before
 * returning. Task-list queries keep only top-level rows (empty or null parentId), except the
 * by-parent lookup, and drop rows whose isShow is not 0 in Java after reading them. Class-based
 * lookups build an SQL OR clause that covers a group and, through viewTree, all of its nested
 * subgroups.
 */
package com.garralin.cloudquery_leader.configtask.db.helper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.configtask.db.bean.UndoTask;
import com.garralin.cloudquery_leader.configtask.db.dao.AllConfigInfoDao;
import com.garralin.cloudquery_leader.configtask.db.dao.TaskGroupDao;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lint's Range check is suppressed because getColumnIndex results are passed straight to cursor
 * getters; a column missing from the table yields -1, and the try block around the "source" read
 * exists to absorb that kind of failure.
 */
@SuppressLint("Range")
public class AllConfigTaskInfoHelper implements AllConfigInfoDao<LownerConfigInfo>, TaskGroupDao<TaskGroup> {

    /**
     * File name appended to the directory given to init; both tables below live in this single
     * file.
     */
    private static final String LOWNER_CONFIG_TASK_DB = "ALLCONFIG_TASK.db";
    /**
     * Table holding one row per configuration task, keyed in queries, updates and deletes by
     * lowerId.
     */
    private static String BASE_TABLE_NAME = "base";
    /**
     * Table holding task groups, keyed in updates and deletes by its id column.
     */
    private static String GROUP_TABLE_NAME = "taskGroup";
    private static Context mContext;
    /**
     * Volatile so the double-checked locking in getHelper never hands another thread a reference
     * to a partly constructed instance.
     */
    private static volatile AllConfigTaskInfoHelper helper;

    /**
     * Source of every SQLiteDatabase this class opens; it is built once per instance from the
     * static path and version captured at construction time.
     */
    private LownerConfigTaskOpenHelper openHelper;
    /**
     * Full file path, set by init; getHelper reads it only when it creates a new instance, so a
     * later init has no effect until clear is called.
     */
    private static String dbPath;
    /**
     * Schema version passed to the open helper, set by init alongside dbPath.
     */
    private static int dbVersion;

    /**
     * Private so instances come only from getHelper, which passes in the values last recorded by
     * init.
     */
    private AllConfigTaskInfoHelper(String dbPath,int dbVersion) {
        openHelper = new LownerConfigTaskOpenHelper(dbPath,dbVersion);
    }

    /**
     * Only drops the singleton reference; the old instance's open helper is not closed here. The
     * next getHelper call builds a fresh instance from the current dbPath and dbVersion, which is
     * how a new init takes effect.
     */
    public static void clear(){
      helper = null;
    }


    /**
     * Double-checked locking: the unsynchronized null test keeps the common path lock-free, and
     * the second test inside the lock stops two racing threads from both constructing. If init has
     * not run yet, the instance is built with a null path and version 0.
     */
    public static AllConfigTaskInfoHelper getHelper(){
        if (helper == null) {
            synchronized (AllConfigTaskInfoHelper.class) {
                if (helper == null) {
                   helper = new AllConfigTaskInfoHelper(dbPath,dbVersion);
                }
            }
        }
        return helper;
    }

    /**
     * Must run before the first getHelper call. It creates the directory tree when missing, and
     * the mkdirs result is not checked. It then stores the file path under that directory. For
     * example, dbPath "/data/cfg" gives "/data/cfg/ALLCONFIG_TASK.db" on a platform whose
     * separator is "/".
     */
    public static void init(Context context,String dbPath, int dbVersion){
        mContext = context;
        File dir = new File(dbPath);
        if (!dir.exists()){
            dir.mkdirs();
        }
        // The directory argument is reused here, so the stored path is the directory plus the
        // fixed file name, not the argument itself.
        AllConfigTaskInfoHelper.dbPath = dbPath + File.separator + LOWNER_CONFIG_TASK_DB;
        AllConfigTaskInfoHelper.dbVersion = dbVersion;
    }

    /**
     * 添加一个配置任务
     *
     * @param info
     */
    @Override
    public synchronized void addLowerConfigTask(LownerConfigInfo info) {
        // A task is stored only when its locaDbpath contains SurveyApp.CONFIG_TASK_PATH; any other
        // task is silently skipped. locaDbpath must be non-null, because contains is called on it.
        if(info.locaDbpath.contains(SurveyApp.CONFIG_TASK_PATH)) {
            SQLiteDatabase db = openHelper.getWritableDatabase();
            if (db != null) {
                // Column names must match the table schema exactly; createtime, source and
                // ishistory are not written here, so a new row gets whatever the schema supplies
                // for them.
                ContentValues _value = new ContentValues();

                _value.put("lowerId", info.lowerId);
                _value.put("configTaskName", info.configTaskName);
                _value.put("locaDbpath", info.locaDbpath);
                _value.put("tableVersion", info.tableVersion);
                _value.put("isNewMsg", info.isNewMsg);
                _value.put("isShow", info.isShow);
                _value.put("mode", info.mode);
                _value.put("workArea", info.workArea);
                _value.put("areaCode", info.areaCode);
                _value.put("classId", info.classId);
                _value.put("tableId", info.tableId);
                _value.put("parentId", info.parentId);
                _value.put("enable", info.enable);
                _value.put("pacName", info.pacName);
                _value.put("args", info.args);
                _value.put("remark", info.remark);
                _value.put("totolTuben", info.totolTuben);
                _value.put("updatedTuben", info.updatedTuben);
                _value.put("myTuban", info.myTuban);

                // SQLiteDatabase.insert returns -1 on failure instead of throwing; that result is
                // ignored, so a failed insert goes unreported.
                db.insert(BASE_TABLE_NAME
                        , null
                        , _value);
                // Closed after each call; the next method call reopens a database through
                // openHelper.
                db.close();

            }
        }
    }


    /**
     * Unlike addLowerConfigTask, this has no path filter and is not synchronized. The group's own
     * id is written explicitly, so a caller inserting an id that already exists depends on the
     * table's constraints for the outcome.
     */
    @Override
    public void addTaskGroup(TaskGroup info) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (db != null) {
            ContentValues _value = new ContentValues();
            _value.put("id", info.id);
            _value.put("name", info.name);
            _value.put("parentId", info.parentId);
            _value.put("userId", info.userId);
            _value.put("createDate", info.createDate);
            _value.put("enable", info.enable);
            _value.put("pacName", info.pacName);
            _value.put("args", info.args);
            _value.put("remark", info.remark);
            _value.put("imgUrl", info.imgUrl);
            db.insert(GROUP_TABLE_NAME
                    , null
                    , _value);
            db.close();
        }
    }

    /**
     * A null where clause deletes every row, emptying the group table while leaving all task rows
     * untouched.
     */
    @Override
    public void clearTaskGroup() {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (db != null) {
            db.delete(GROUP_TABLE_NAME, null, null);
            db.close();
        }
    }

    /**
     * 删除一个配置任务
     *
     * @param lowerId
     */
    @Override
    public void deleteLowerConfigTask(String lowerId) {
        // Deletes every task row carrying this lowerId, including rows hidden through isShow;
        // child tasks that point to it through parentId are not removed.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (db != null) {
            db.delete(BASE_TABLE_NAME, "lowerId = ?", new String[]{lowerId});
            db.close();
        }
    }

    @Override
    public void deleteTaskGroup(String id) {
        // Removes only the group row with this id; tasks whose classId names it and any subgroups
        // are left as they are.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (db != null) {
            db.delete(GROUP_TABLE_NAME, "id = ?", new String[]{id});
            db.close();
        }
    }

    /**
     * 获取所有无父任务的配置任务
     *
     * @return 配置任务列表 没有则返回空列表
     */
    @Override
    public List<LownerConfigInfo> getAllLowerConfigTask() {
        // Returns null only when no database could be opened; otherwise the result is a list that
        // may be empty.
        SQLiteDatabase db = openHelper.getReadableDatabase();
        if (db != null) {
            // Both an empty string and NULL count as "no parent", so tasks created either way
            // appear as top-level entries.
            Cursor cursor = db.rawQuery("select * from " + BASE_TABLE_NAME + " where parentId = '' or parentId is null ", null);
            List<LownerConfigInfo> listTemp = new ArrayList<>();
            while (cursor.moveToNext()) {
                LownerConfigInfo configInfo = new LownerConfigInfo();
                String lowerId = cursor.getString(cursor.getColumnIndex("lowerId"));
                String name = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String path = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                String workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                int mode = cursor.getInt(cursor.getColumnIndex("mode"));
                String classId = cursor.getString(cursor.getColumnIndex("classId"));
                String tableId = cursor.getString(cursor.getColumnIndex("tableId"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String enable = cursor.getString(cursor.getColumnIndex("enable"));
                String pacName = cursor.getString(cursor.getColumnIndex("pacName"));
                String args = cursor.getString(cursor.getColumnIndex("args"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                int totolTuben = cursor.getInt(cursor.getColumnIndex("totolTuben"));
                int updatedTuben = cursor.getInt(cursor.getColumnIndex("updatedTuben"));
                int myTuban = cursor.getInt(cursor.getColumnIndex("myTuban"));

                // Among the single-task and list readers of LownerConfigInfo, only this one fills
                // createtime and source; the others leave both at the bean's defaults.
                String createtime = cursor.getString(cursor.getColumnIndex("createtime"));

                String source = null;
                // Reading "source" is guarded so a failure here only logs and leaves source null
                // instead of aborting the whole list.
                try{
                    source = cursor.getString(cursor.getColumnIndex("source"));
                }catch (Exception e){
                    source = null;
                    Log.e("Config","Config source read Error："+e.getLocalizedMessage());
                }

                configInfo.lowerId = lowerId;
                configInfo.configTaskName = name;
                configInfo.locaDbpath = path;
                configInfo.tableVersion = tableVersion;
                configInfo.isNewMsg = isNewMsg;
                configInfo.isShow = isShow;
                configInfo.mode = mode;
                configInfo.workArea = workArea;
                configInfo.areaCode = areaCode;
                configInfo.classId = classId;
                configInfo.tableId = tableId;
                configInfo.parentId = parentId;
                configInfo.enable = enable;
                configInfo.pacName = pacName;
                configInfo.args = args;
                configInfo.remark = remark;
                configInfo.totolTuben = totolTuben;
                configInfo.updatedTuben = updatedTuben;
                configInfo.myTuban = myTuban;
                configInfo.createtime = createtime;
                configInfo.source = source;
                // The visibility filter runs in Java after the full row is read, so hidden rows
                // still cost a read. For example, rows with isShow 0, 1 and 0 yield a two-item
                // list.
                if (configInfo.isShow == 0) {
                    listTemp.add(configInfo);
                }
            }
            cursor.close();
            db.close();
            return listTemp;
        }
        return null;
    }

    @Override
    public List<TaskGroup> getAllTaskGroup() {
        // Returns every group row with no filter and no ordering, so the nesting of groups must be
        // rebuilt by the caller from parentId.
        SQLiteDatabase db = openHelper.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from " + GROUP_TABLE_NAME, null);
            List<TaskGroup> listTemp = new ArrayList<>();
            while (cursor.moveToNext()) {
                TaskGroup taskGroup = new TaskGroup();

                String id = cursor.getString(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String userId = cursor.getString(cursor.getColumnIndex("userId"));
                String createDate = cursor.getString(cursor.getColumnIndex("createDate"));
                String enable = cursor.getString(cursor.getColumnIndex("enable"));
                String pacName = cursor.getString(cursor.getColumnIndex("pacName"));
                String args = cursor.getString(cursor.getColumnIndex("args"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                String imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));


                taskGroup.id = id;
                taskGroup.name = name;
                taskGroup.parentId = parentId;
                taskGroup.userId = userId;
                taskGroup.createDate = createDate;
                taskGroup.enable = enable;
                taskGroup.pacName = pacName;
                taskGroup.args = args;
                taskGroup.remark = remark;
                taskGroup.imgUrl = imgUrl;

                listTemp.add(taskGroup);
            }
            cursor.close();
            db.close();
            return listTemp;
        }
        return null;
    }

    /**
     * 根据任务的lownerId 获取配置任务实体
     *
     * @param lowerId 配置任务id
     * @return 配置任务实体 没有则返回空值
     */
    @Override
    public LownerConfigInfo getLowerConfigTask(String lowerId) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        if (db != null) {
            // String.valueOf turns a null argument into the text "null", which is then bound as
            // the lookup value.
            Cursor cursor = db.rawQuery("select * from " + BASE_TABLE_NAME + " where lowerId = ?", new String[]{String.valueOf(lowerId)});
            // A single bean is reused across the loop, so when several rows share the lowerId the
            // last row read wins. createtime and source are not copied from the row.
            LownerConfigInfo configInfo = new LownerConfigInfo();
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("lowerId"));
                String name = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String path = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                String workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                // isShow is read but does not filter here; a hidden task is still returned by this
                // lookup.
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                int mode = cursor.getInt(cursor.getColumnIndex("mode"));
                String classId = cursor.getString(cursor.getColumnIndex("classId"));
                String tableId = cursor.getString(cursor.getColumnIndex("tableId"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String enable = cursor.getString(cursor.getColumnIndex("enable"));
                String pacName = cursor.getString(cursor.getColumnIndex("pacName"));
                String args = cursor.getString(cursor.getColumnIndex("args"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                int totolTuben = cursor.getInt(cursor.getColumnIndex("totolTuben"));
                int updatedTuben = cursor.getInt(cursor.getColumnIndex("updatedTuben"));
                int myTuban = cursor.getInt(cursor.getColumnIndex("myTuban"));


                configInfo.lowerId = id;
                configInfo.configTaskName = name;
                configInfo.locaDbpath = path;
                configInfo.tableVersion = tableVersion;
                configInfo.isNewMsg = isNewMsg;
                configInfo.isShow = isShow;
                configInfo.mode = mode;
                configInfo.workArea = workArea;
                configInfo.areaCode = areaCode;
                configInfo.classId = classId;
                configInfo.tableId = tableId;
                configInfo.parentId = parentId;
                configInfo.enable = enable;
                configInfo.pacName = pacName;
                configInfo.args = args;
                configInfo.remark = remark;
                configInfo.totolTuben = totolTuben;
                configInfo.updatedTuben = updatedTuben;
                configInfo.myTuban = myTuban;
            }
            cursor.close();
            db.close();
            // When no row matched, the bean's lowerId stays unset, and TextUtils.isEmpty treats
            // both null and "" as empty, so the caller gets null instead of a blank object.
            return !TextUtils.isEmpty(configInfo.lowerId) ? configInfo : null;
        } else {
            return null;
        }
    }

    /**
     * 根据类别及其子类别获取其下的所有配置任务实体
     *
     * @param taskGroup 类别
     * @return 配置任务实体列表
     */
    @Override
    public List<LownerConfigInfo> getLowerConfigTaskByClass(TaskGroup taskGroup) {
        // Returns tasks whose classId is the group's id or the id of any group nested under it at
        // any depth, restricted to top-level, visible rows.
        SQLiteDatabase db = openHelper.getReadableDatabase();
        if (db != null) {

            StringBuilder sb = new StringBuilder();
            // The parenthesis opened here wraps the OR-joined class conditions so they bind
            // together before the parentId test is ANDed with them.
            sb.append(" where (parentId = '' or parentId is null) and ( ");

            if (CollectionUtil.isNotEmpty(taskGroup.taskGroups)) {
                // A group id containing "empty" selects tasks with no class (NULL or '') instead
                // of matching the id itself. taskGroup.id must be non-null.
                if(taskGroup.id.contains("empty")){
                    sb.append(" classId is null or classId = '' ");
                }else {
                    sb.append(" classId = ");
                    // sqlEscapeString wraps the id in single quotes and doubles any quote inside
                    // it, so the literal cannot close early.
                    sb.append(DatabaseUtils.sqlEscapeString(taskGroup.id));
                    sb.append(" ");
                }
                // viewTree also ends every item with "or", so the clause always finishes with a
                // dangling "or" that is trimmed next.
                sb.append("or");
                viewTree(sb, taskGroup.taskGroups);
                // The two deleteCharAt calls strip the final "or". For example, group "A" with one
                // child "B" builds "... ( classId = 'A' or classId = 'B' or"; trimming gives "...
                // ( classId = 'A' or classId = 'B' ", and " ) " closes it.
                sb.deleteCharAt(sb.length() - 1);
                sb.deleteCharAt(sb.length() - 1);
            } else {
                if(taskGroup.id.contains("empty")){
                    sb.append(" classId is null or classId = '' ");
                }else {
                    sb.append(" classId = ");
                    sb.append(DatabaseUtils.sqlEscapeString(taskGroup.id));
                    sb.append(" ");
                }
            }
            sb.append(" ) ");

            // The WHERE clause is concatenated into the SQL text instead of bound, so its ids
            // depend on the escaping above.
            Cursor cursor = db.rawQuery("select * from " + BASE_TABLE_NAME + sb.toString(), null);
            List<LownerConfigInfo> listTemp = new ArrayList<>();
            while (cursor.moveToNext()) {
                LownerConfigInfo configInfo = new LownerConfigInfo();
                String lowerId = cursor.getString(cursor.getColumnIndex("lowerId"));
                String name = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String path = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                String workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                int mode = cursor.getInt(cursor.getColumnIndex("mode"));
                String classId = cursor.getString(cursor.getColumnIndex("classId"));
                String tableId = cursor.getString(cursor.getColumnIndex("tableId"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String enable = cursor.getString(cursor.getColumnIndex("enable"));
                String pacName = cursor.getString(cursor.getColumnIndex("pacName"));
                String args = cursor.getString(cursor.getColumnIndex("args"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                int totolTuben = cursor.getInt(cursor.getColumnIndex("totolTuben"));
                int updatedTuben = cursor.getInt(cursor.getColumnIndex("updatedTuben"));
                int myTuban = cursor.getInt(cursor.getColumnIndex("myTuban"));

                configInfo.lowerId = lowerId;
                configInfo.configTaskName = name;
                configInfo.locaDbpath = path;
                configInfo.tableVersion = tableVersion;
                configInfo.isNewMsg = isNewMsg;
                configInfo.isShow = isShow;
                configInfo.mode = mode;
                configInfo.workArea = workArea;
                configInfo.areaCode = areaCode;
                configInfo.classId = classId;
                configInfo.tableId = tableId;
                configInfo.parentId = parentId;
                configInfo.enable = enable;
                configInfo.pacName = pacName;
                configInfo.args = args;
                configInfo.remark = remark;
                configInfo.totolTuben = totolTuben;
                configInfo.updatedTuben = updatedTuben;
                configInfo.myTuban = myTuban;
                if (configInfo.isShow == 0) {
                    listTemp.add(configInfo);
                }
            }
            cursor.close();
            db.close();
            return listTemp;
        }
        return null;
    }

    /**
     * 根据类别id获取其下的所有配置任务实体
     *
     * @param taskGroupId 类别id
     * @return 配置任务实体列表
     */
    @Override
    public List<LownerConfigInfo> getLowerConfigTaskByClassId(String taskGroupId) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        if (db != null) {

            // Matches only the given class directly; unlike getLowerConfigTaskByClass, nested
            // subgroups and the "empty" convention are not considered, so this finds no classless
            // tasks.
            Cursor cursor = db.rawQuery("select * from " + BASE_TABLE_NAME + " where classId = ? and (parentId = '' or parentId is null) ", new String[]{taskGroupId});
            List<LownerConfigInfo> listTemp = new ArrayList<>();
            while (cursor.moveToNext()) {
                LownerConfigInfo configInfo = new LownerConfigInfo();
                String lowerId = cursor.getString(cursor.getColumnIndex("lowerId"));
                String name = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String path = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                String workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                int mode = cursor.getInt(cursor.getColumnIndex("mode"));
                String classId = cursor.getString(cursor.getColumnIndex("classId"));
                String tableId = cursor.getString(cursor.getColumnIndex("tableId"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String enable = cursor.getString(cursor.getColumnIndex("enable"));
                String pacName = cursor.getString(cursor.getColumnIndex("pacName"));
                String args = cursor.getString(cursor.getColumnIndex("args"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                int totolTuben = cursor.getInt(cursor.getColumnIndex("totolTuben"));
                int updatedTuben = cursor.getInt(cursor.getColumnIndex("updatedTuben"));
                int myTuban = cursor.getInt(cursor.getColumnIndex("myTuban"));


                configInfo.lowerId = lowerId;
                configInfo.configTaskName = name;
                configInfo.locaDbpath = path;
                configInfo.tableVersion = tableVersion;
                configInfo.isNewMsg = isNewMsg;
                configInfo.isShow = isShow;
                configInfo.mode = mode;
                configInfo.workArea = workArea;
                configInfo.areaCode = areaCode;
                configInfo.classId = classId;
                configInfo.tableId = tableId;
                configInfo.parentId = parentId;
                configInfo.enable = enable;
                configInfo.pacName = pacName;
                configInfo.args = args;
                configInfo.remark = remark;
                configInfo.totolTuben = totolTuben;
                configInfo.updatedTuben = updatedTuben;
                configInfo.myTuban = myTuban;

                // The same Java-side isShow filter as the other list queries; hidden tasks of this
                // class are left out.
                if (configInfo.isShow == 0) {
                    listTemp.add(configInfo);
                }
            }
            cursor.close();
            db.close();
            return listTemp;
        }
        return null;
    }

    @Override
    public List<LownerConfigInfo> getLowerConfigTaskByParentId(String parentId) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        if (db != null) {

            // The top-level restriction is not applied here, because this returns the children of
            // one parent task.
            Cursor cursor = db.rawQuery("select * from " + BASE_TABLE_NAME + " where parentId = ? " , new String[]{parentId});
            List<LownerConfigInfo> listTemp = new ArrayList<>();
            while (cursor.moveToNext()) {
                LownerConfigInfo configInfo = new LownerConfigInfo();
                String lowerId = cursor.getString(cursor.getColumnIndex("lowerId"));
                String name = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String path = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                String workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                int mode = cursor.getInt(cursor.getColumnIndex("mode"));
                String classId = cursor.getString(cursor.getColumnIndex("classId"));
                String tableId = cursor.getString(cursor.getColumnIndex("tableId"));
                // parentId is not read from the row; the argument is copied into each bean
                // instead, which is equal to the row value for any matched row.
                String enable = cursor.getString(cursor.getColumnIndex("enable"));
                String pacName = cursor.getString(cursor.getColumnIndex("pacName"));
                String args = cursor.getString(cursor.getColumnIndex("args"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                int totolTuben = cursor.getInt(cursor.getColumnIndex("totolTuben"));
                int updatedTuben = cursor.getInt(cursor.getColumnIndex("updatedTuben"));
                int myTuban = cursor.getInt(cursor.getColumnIndex("myTuban"));


                configInfo.lowerId = lowerId;
                configInfo.configTaskName = name;
                configInfo.locaDbpath = path;
                configInfo.tableVersion = tableVersion;
                configInfo.isNewMsg = isNewMsg;
                configInfo.isShow = isShow;
                configInfo.mode = mode;
                configInfo.workArea = workArea;
                configInfo.areaCode = areaCode;
                configInfo.classId = classId;
                configInfo.tableId = tableId;
                configInfo.parentId = parentId;
                configInfo.enable = enable;
                configInfo.pacName = pacName;
                configInfo.args = args;
                configInfo.remark = remark;
                configInfo.totolTuben = totolTuben;
                configInfo.updatedTuben = updatedTuben;
                configInfo.myTuban = myTuban;

                if (configInfo.isShow == 0) {
                    listTemp.add(configInfo);
                }
            }
            cursor.close();
            db.close();
            return listTemp;
        }
        return null;
    }
    /**
     * 根据任务的tableId 获取配置任务实体
     *
     * @param tableId 任务id
     * @return 配置任务实体 没有则返回空值
     */
    @Override
    public LownerConfigInfo getLowerConfigTaskByTableId(String tableId) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        if (db != null) {
            // A null tableId is bound as the text "null", as in getLowerConfigTask.
            Cursor cursor = db.rawQuery("select * from " + BASE_TABLE_NAME + " where tableId = ?", new String[]{String.valueOf(tableId)});
            // If several tasks share a tableId, the last row read overwrites the earlier ones in
            // this single bean.
            LownerConfigInfo configInfo = new LownerConfigInfo();
            while (cursor.moveToNext()) {
                String lowerId = cursor.getString(cursor.getColumnIndex("lowerId"));
                String name = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String path = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                String workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                int mode = cursor.getInt(cursor.getColumnIndex("mode"));
                String classId = cursor.getString(cursor.getColumnIndex("classId"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String enable = cursor.getString(cursor.getColumnIndex("enable"));
                String pacName = cursor.getString(cursor.getColumnIndex("pacName"));
                String args = cursor.getString(cursor.getColumnIndex("args"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                int totolTuben = cursor.getInt(cursor.getColumnIndex("totolTuben"));
                int updatedTuben = cursor.getInt(cursor.getColumnIndex("updatedTuben"));
                int myTuban = cursor.getInt(cursor.getColumnIndex("myTuban"));


                configInfo.lowerId = lowerId;
                configInfo.configTaskName = name;
                configInfo.locaDbpath = path;
                configInfo.tableVersion = tableVersion;
                configInfo.isNewMsg = isNewMsg;
                configInfo.isShow = isShow;
                configInfo.mode = mode;
                configInfo.workArea = workArea;
                configInfo.areaCode = areaCode;
                configInfo.classId = classId;
                // The argument is assigned instead of the row's column; the two agree because the
                // query matched on it.
                configInfo.tableId = tableId;
                configInfo.parentId = parentId;
                configInfo.enable = enable;
                configInfo.pacName = pacName;
                configInfo.args = args;
                configInfo.remark = remark;
                configInfo.totolTuben = totolTuben;
                configInfo.updatedTuben = updatedTuben;
                configInfo.myTuban = myTuban;
            }
            cursor.close();
            db.close();
            // An unset lowerId means no row matched, so the caller gets null rather than an empty
            // bean.
            return !TextUtils.isEmpty(configInfo.lowerId) ? configInfo : null;
        } else {
            return null;
        }
    }

    @Override
    public List<LownerConfigInfo> getLowerConfigTasksEmptyClassId() {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        if (db != null) {
            // Selects top-level tasks with no class at all, treating '' and NULL alike, the same
            // rows that an "empty" group id selects in the class queries.
            Cursor cursor = db.rawQuery("select * from " + BASE_TABLE_NAME + " where (classId = '' or classId is null) and (parentId = '' or parentId is null) ", null);
            List<LownerConfigInfo> listTemp = new ArrayList<>();
            while (cursor.moveToNext()) {
                LownerConfigInfo configInfo = new LownerConfigInfo();
                String lowerId = cursor.getString(cursor.getColumnIndex("lowerId"));
                String name = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String path = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                String workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                int mode = cursor.getInt(cursor.getColumnIndex("mode"));
                String classId = cursor.getString(cursor.getColumnIndex("classId"));
                String tableId = cursor.getString(cursor.getColumnIndex("tableId"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String enable = cursor.getString(cursor.getColumnIndex("enable"));
                String pacName = cursor.getString(cursor.getColumnIndex("pacName"));
                String args = cursor.getString(cursor.getColumnIndex("args"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                int totolTuben = cursor.getInt(cursor.getColumnIndex("totolTuben"));
                int updatedTuben = cursor.getInt(cursor.getColumnIndex("updatedTuben"));
                int myTuban = cursor.getInt(cursor.getColumnIndex("myTuban"));


                configInfo.lowerId = lowerId;
                configInfo.configTaskName = name;
                configInfo.locaDbpath = path;
                configInfo.tableVersion = tableVersion;
                configInfo.isNewMsg = isNewMsg;
                configInfo.isShow = isShow;
                configInfo.mode = mode;
                configInfo.workArea = workArea;
                configInfo.areaCode = areaCode;
                configInfo.classId = classId;
                configInfo.tableId = tableId;
                configInfo.parentId = parentId;
                configInfo.enable = enable;
                configInfo.pacName = pacName;
                configInfo.args = args;
                configInfo.remark = remark;
                configInfo.totolTuben = totolTuben;
                configInfo.updatedTuben = updatedTuben;
                configInfo.myTuban = myTuban;

                if (configInfo.isShow == 0) {
                    listTemp.add(configInfo);
                }
            }
            cursor.close();
            db.close();
            return listTemp;
        }
        return null;
    }


    /**
     * Builds the same group-and-subgroups clause as getLowerConfigTaskByClass but maps rows to
     * UndoTask, and additionally reads createtime, source and ishistory without a guard, so those
     * columns must exist in the table.
     */
    public List<UndoTask> getUndoTaskByClass(TaskGroup taskGroup) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        if (db != null) {

            StringBuilder sb = new StringBuilder();
            sb.append(" where (parentId = '' or parentId is null) and ( ");

            if (CollectionUtil.isNotEmpty(taskGroup.taskGroups)) {
                if(taskGroup.id.contains("empty")){
                    sb.append(" classId is null or classId = '' ");
                }else {
                    sb.append(" classId = ");
                    sb.append(DatabaseUtils.sqlEscapeString(taskGroup.id));
                    sb.append(" ");
                }
                // As in getLowerConfigTaskByClass, the trailing "or" left by this call and
                // viewTree is removed by the two deleteCharAt calls that follow.
                sb.append("or");
                viewTree(sb, taskGroup.taskGroups);
                sb.deleteCharAt(sb.length() - 1);
                sb.deleteCharAt(sb.length() - 1);
            } else {
                if(taskGroup.id.contains("empty")){
                    sb.append(" classId is null or classId = '' ");
                }else {
                    sb.append(" classId = ");
                    sb.append(DatabaseUtils.sqlEscapeString(taskGroup.id));
                    sb.append(" ");
                }
            }
            sb.append(" ) ");

            Cursor cursor = db.rawQuery("select * from " + BASE_TABLE_NAME + sb.toString(), null);
            List<UndoTask> listTemp = new ArrayList<>();
            while (cursor.moveToNext()) {
                UndoTask task = new UndoTask();
                String lowerId = cursor.getString(cursor.getColumnIndex("lowerId"));
                String name = cursor.getString(cursor.getColumnIndex("configTaskName"));
                String path = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                String workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                int tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                int isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                int isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                int mode = cursor.getInt(cursor.getColumnIndex("mode"));
                String classId = cursor.getString(cursor.getColumnIndex("classId"));
                String tableId = cursor.getString(cursor.getColumnIndex("tableId"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String enable = cursor.getString(cursor.getColumnIndex("enable"));
                String pacName = cursor.getString(cursor.getColumnIndex("pacName"));
                String args = cursor.getString(cursor.getColumnIndex("args"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                int totolTuben = cursor.getInt(cursor.getColumnIndex("totolTuben"));
                int updatedTuben = cursor.getInt(cursor.getColumnIndex("updatedTuben"));
                int myTuban = cursor.getInt(cursor.getColumnIndex("myTuban"));

                String createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                String source = cursor.getString(cursor.getColumnIndex("source"));
                // ishistory is read only by this method and written only by updateUndoTask.
                int ishistory = cursor.getInt(cursor.getColumnIndex("ishistory"));


                task.lowerId = lowerId;
                task.configTaskName = name;
                task.locaDbpath = path;
                task.tableVersion = tableVersion;
                task.isNewMsg = isNewMsg;
                task.isShow = isShow;
                task.mode = mode;
                task.workArea = workArea;
                task.areaCode = areaCode;
                task.classId = classId;
                task.tableId = tableId;
                task.parentId = parentId;
                task.enable = enable;
                task.pacName = pacName;
                task.args = args;
                task.remark = remark;
                task.totolTuben = totolTuben;
                task.updatedTuben = updatedTuben;
                task.myTuban = myTuban;
                // groupid records the group that was queried, not the row's own classId, so a task
                // found through a nested subgroup reports the top group passed in.
                task.groupid = taskGroup.id;

                task.createtime = createtime;
                task.source = source;
                task.ishistory = ishistory;
                // Hidden tasks are dropped here as well, so an undo list never contains rows with
                // a non-zero isShow.
                if (task.isShow == 0) {
                    listTemp.add(task);
                }
            }
            cursor.close();
            db.close();
            return listTemp;
        }
        return null;
    }


    @Override
    public void updateLowerConfigTask(LownerConfigInfo info) {
        // Overwrites the row whose lowerId equals info.lowerId; if none exists, nothing is
        // inserted and nothing is reported.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (db == null) {
            Log.i("AllConfigTaskInfoHelper", "-->updateLowerConfigTask打开db错误!");
            return;
        }
        ContentValues _value = new ContentValues();
        _value.put("lowerId", info.lowerId);
        _value.put("configTaskName", info.configTaskName);
        _value.put("locaDbpath", info.locaDbpath);
        _value.put("tableVersion", info.tableVersion);
        _value.put("isNewMsg", info.isNewMsg);
        _value.put("isShow", info.isShow);
        _value.put("mode", info.mode);
        _value.put("workArea", info.workArea);
        _value.put("areaCode", info.areaCode);
        _value.put("classId", info.classId);
        _value.put("tableId", info.tableId);
        _value.put("parentId", info.parentId);
        _value.put("enable", info.enable);
        _value.put("pacName", info.pacName);
        _value.put("args", info.args);
        _value.put("remark", info.remark);
        _value.put("totolTuben", info.totolTuben);
        _value.put("updatedTuben", info.updatedTuben);
        _value.put("myTuban", info.myTuban);
        // createtime and source are written on update although insert leaves them out, so a null
        // in the bean overwrites any stored value with NULL.
        _value.put("createtime",info.createtime);
        _value.put("source",info.source);

        // The returned count of changed rows is ignored; every row sharing this lowerId receives
        // the same values.
        db.update(BASE_TABLE_NAME, _value, "lowerId = ?", new String[]{info.lowerId});
        db.close();

    }

    @Override
    public void updateTaskGroup(TaskGroup info) {
        // Fails silently when no database is available, unlike the task update, which logs.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        ContentValues _value = new ContentValues();
        _value.put("id", info.id);
        _value.put("name", info.name);
        _value.put("parentId", info.parentId);
        _value.put("userId", info.userId);
        _value.put("createDate", info.createDate);
        _value.put("enable", info.enable);
        _value.put("pacName", info.pacName);
        _value.put("args", info.args);
        _value.put("remark", info.remark);
        _value.put("imgUrl", info.imgUrl);
        // The id is both a value and the key, so the row keeps its id; a group whose id is not
        // already stored is not inserted.
        db.update(GROUP_TABLE_NAME, _value, "id = ?", new String[]{info.id});
        db.close();
    }



    /**
     * Same column set as updateLowerConfigTask plus ishistory. It is not part of the DAO
     * interfaces and reuses that method's log text on failure.
     */
    public void updateUndoTask(UndoTask info) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (db == null) {
            Log.i("AllConfigTaskInfoHelper", "-->updateLowerConfigTask打开db错误!");
            return;
        }
        ContentValues _value = new ContentValues();
        _value.put("lowerId", info.lowerId);
        _value.put("configTaskName", info.configTaskName);
        _value.put("locaDbpath", info.locaDbpath);
        _value.put("tableVersion", info.tableVersion);
        _value.put("isNewMsg", info.isNewMsg);
        _value.put("isShow", info.isShow);
        _value.put("mode", info.mode);
        _value.put("workArea", info.workArea);
        _value.put("areaCode", info.areaCode);
        _value.put("classId", info.classId);
        _value.put("tableId", info.tableId);
        _value.put("parentId", info.parentId);
        _value.put("enable", info.enable);
        _value.put("pacName", info.pacName);
        _value.put("args", info.args);
        _value.put("remark", info.remark);
        _value.put("totolTuben", info.totolTuben);
        _value.put("updatedTuben", info.updatedTuben);
        _value.put("myTuban", info.myTuban);
        _value.put("createtime", info.createtime);
        _value.put("source", info.source);
        _value.put("ishistory", info.ishistory);

        // Keyed on lowerId like the other task update, so any row sharing that lowerId is
        // overwritten.
        db.update(BASE_TABLE_NAME, _value, "lowerId = ?", new String[]{info.lowerId});
        db.close();
    }


    /**
     * 递归拼接各子类别的 classId 查询条件，每项后跟 "or"
     */
    private void viewTree(StringBuilder sb, List<TaskGroup> taskGroups) {
        // Depth-first: each group's condition is written before its own subgroups, then the walk
        // moves to the next sibling. taskGroups must be non-null and every id non-null. For A
        // containing B, where B contains C, the order is A, B, C.
        for (int i = 0; i < taskGroups.size(); i++) {
            // The same "empty" convention as the callers: such a group stands for unclassified
            // tasks instead of a literal classId.
            if (taskGroups.get(i).id.contains("empty")) {
                sb.append(" classId is null or classId = '' ");
            } else {
                sb.append(" classId = ");
                sb.append(DatabaseUtils.sqlEscapeString(taskGroups.get(i).id));
                sb.append(" ");
            }
            // Every condition, including the last, gets "or"; the callers trim the final one, so
            // this must stay a bare two-character "or".
            sb.append("or");

            // Recursion follows the nesting to any depth; a group that appears among its own
            // descendants would recurse without end.
            if(CollectionUtil.isNotEmpty(taskGroups.get(i).taskGroups)){
                viewTree(sb,taskGroups.get(i).taskGroups);
            }
        }
    }
}
