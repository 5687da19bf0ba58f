/*
 * Copies task records from a separate SQLite database (dbBase) into the gallery database. Each
 * import routine checks that a known table exists before it reads it, turns each row into a task
 * bean and passes the beans to insert helpers. Task items that are inserted are appended to the
 * gallery list the caller supplies. Both import routines reset a caller-supplied StringBuffer on
 * entry, fill it when something fails and return false. The gallery database itself is one static
 * handle that initDb opens lazily and every instance then shares.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager
{
    /**
     * Shared by all instances. Once initDb has opened it, later initDb calls return early whatever
     * path they are given, so the first path opened stays in use.
     */
    private static SQLiteDatabase m_DbGallery;
    private Context m_context;
    /**
     * Used by TimeUtil.dateToStamp to parse the text date columns (year-month-day
     * hour:minute:second, default locale) into stamps before they are stored on beans.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Imports complaint projects from tb_task_complaint_prj, then complaint tasks from
     * tb_task_complaint. The two tables are handled independently, so either may be missing. The
     * project insert is not undone if the task stage fails later. Task ids go into xfjbId, the
     * type "5" goes into prjTypes, and the task beans go into galleryItems.
     */
    private boolean importXfjbTask(SQLiteDatabase dbBase, String type_shp, String fileName, List<String> prjId, List<String> xfjbId, List<String> prjIds, List<String> prjTypes, List<Gallery> galleryItems, StringBuffer err)
    {
        // Clears err so a message from an earlier call is not reported as this call's failure.
        err.setLength(0);

        // A null source fails with err left empty, so callers cannot rely on err to explain every
        // false return.
        if (dbBase == null)
        {
            return false;
        }

        // Both cursors are declared outside the try so the finally block can close whichever one
        // was opened, including on the early return paths.
        Cursor cursor_prj = null;
        Cursor cursor_tb = null;
        try
        {
            List<TaskXfjbPrj> project_list;
            TaskXfjbPrj project_item;
            String id, id_base;
            //校验必要的表结构是否存在
            boolean isExist = DbUtil.sqlTableIsExist(dbBase, "tb_task_complaint_prj", err);

            // If the project table is absent, this stage is skipped and the import goes on to the
            // task table instead of failing.
            if (isExist)
            {
                project_list = new ArrayList<>();
                // Uses select * so each column can be looked up by name, which lets optional
                // columns be detected with getColumnIndex.
                cursor_prj = dbBase.rawQuery(String.format(Locale.getDefault(), "select * from %s", "tb_task_complaint_prj"), null);
                while (cursor_prj.moveToNext())
                {
                    project_item = new TaskXfjbPrj();
                    id_base = StringUtil.getStringIgnoreCase(cursor_prj.getString(cursor_prj.getColumnIndex("f_id")), "null", "");
                    project_item.setId(id_base);
                    //项目名称字段不一定存在
                    if (cursor_prj.getColumnIndex("f_name") != -1)
                    {
                        project_item.setPrjName(StringUtil.getStringIgnoreCase(cursor_prj.getString(cursor_prj.getColumnIndex("f_name")), "null", ""));
                    }
                    project_item.setCode(StringUtil.getStringIgnoreCase(cursor_prj.getString(cursor_prj.getColumnIndex("f_code")), "null", ""));
                    project_item.setXzqdm(StringUtil.getStringIgnoreCase(cursor_prj.getString(cursor_prj.getColumnIndex("f_xzqdm")), "null", ""));
                    project_item.setAddress(StringUtil.getStringIgnoreCase(cursor_prj.getString(cursor_prj.getColumnIndex("f_address")), "null", ""));
                    project_item.setSource(cursor_prj.getInt(cursor_prj.getColumnIndex("f_source")));
                    project_item.setDesc(StringUtil.getStringIgnoreCase(cursor_prj.getString(cursor_prj.getColumnIndex("f_desc")), "null", ""));
                    project_item.setArea(StringUtil.getStringIgnoreCase(cursor_prj.getString(cursor_prj.getColumnIndex("f_mj")), "null", ""));
                    project_item.setBizId(StringUtil.getStringIgnoreCase(cursor_prj.getString(cursor_prj.getColumnIndex("f_bizid")), "null", ""));
                    // The creation time is converted from text to a stamp with the shared
                    // formatter before it is cleaned and stored.
                    project_item.setCreateTime(StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(cursor_prj.getString(cursor_prj.getColumnIndex("f_createtime")), sdf), "null", ""));
                    project_item.setUserid(StringUtil.getStringIgnoreCase(cursor_prj.getString(cursor_prj.getColumnIndex("f_userid")), "null", ""));
                    project_list.add(project_item);
                }
                //导入项目到数据库
                if (CollectionUtil.isNotEmpty(project_list))
                {
                    boolean resInsert = insertXfjbPrjsToDb(project_list, err);
                    if (!resInsert)
                    {
                        cursor_prj.close();
                        return false;
                    }
                }
            }
            cursor_tb = null;
            List<TaskXfjbTb> complaint_list;
            TaskXfjbTb complaint_item;
            // The task stage runs even when the project table was missing or held no rows.
            isExist = DbUtil.sqlTableIsExist(dbBase, "tb_task_complaint", err);

            if (isExist)
            {
                complaint_list = new ArrayList<>();
                cursor_tb = dbBase.rawQuery(String.format(Locale.getDefault(), "select * from %s", "tb_task_complaint"), null);
                while (cursor_tb.moveToNext())
                {
                    id = StringUtil.getString(cursor_tb.getString(cursor_tb.getColumnIndex("f_id")), "null", "");
                    // Rows whose id is empty after cleaning are skipped entirely. They are not
                    // inserted, not added to xfjbId and not shown.
                    if (TextUtils.isEmpty(id))
                    {
                        continue;
                    }

                    complaint_item = new TaskXfjbTb();
                    complaint_item.setId(id);
                    // Every imported complaint task is tagged with bizid "5", the same value that
                    // is recorded in prjTypes below.
                    complaint_item.setBizid("5");
                    complaint_item.setPrjid(StringUtil.getString(cursor_tb.getString(cursor_tb.getColumnIndex("f_prjid")), "null", ""));
                    complaint_item.setShape(StringUtil.getString(cursor_tb.getString(cursor_tb.getColumnIndex("f_shape")), "null", ""));
                    complaint_item.setMj(StringUtil.getString(cursor_tb.getString(cursor_tb.getColumnIndex("f_mj")), "null", ""));
                    complaint_item.setJudgeResultImage(StringUtil.getString(cursor_tb.getString(cursor_tb.getColumnIndex("f_jugeresult_image")), "null", ""));
                    complaint_item.setJudgeResultInside(StringUtil.getString(cursor_tb.getString(cursor_tb.getColumnIndex("f_jugeresult_inside")), "null", ""));
                    complaint_item.setJudgeResultOutside(StringUtil.getString(cursor_tb.getString(cursor_tb.getColumnIndex("f_jugeresult_outside")), "null", ""));
                    complaint_item.setJudgeDescInside(StringUtil.getString(cursor_tb.getString(cursor_tb.getColumnIndex("f_jugedesc_inside")), "null", ""));
                    complaint_item.setJudgeDescOutside(StringUtil.getString(cursor_tb.getString(cursor_tb.getColumnIndex("f_jugedesc_outside")), "null", ""));
                    complaint_item.setBuildtime(StringUtil.getString(cursor_tb.getString(cursor_tb.getColumnIndex("f_buildtime")), "null", ""));
                    complaint_item.setAssigntime(StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(cursor_tb.getString(cursor_tb.getColumnIndex("f_assigntime")), sdf), "null", ""));
                    complaint_item.setCreatTime(StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(cursor_tb.getString(cursor_tb.getColumnIndex("f_createtime")), sdf), "null", ""));
                    complaint_item.setUserid(StringUtil.getString(cursor_tb.getString(cursor_tb.getColumnIndex("f_userid")), "null", ""));
                    // f_requestid is optional. When it is absent, the request id is simply never
                    // set.
                    if (cursor_tb.getColumnIndex("f_requestid") != -1)
                    {
                        complaint_item.setRequestId(StringUtil.getString(cursor_tb.getString(cursor_tb.getColumnIndex("f_requestid")), "null", ""));
                    }
                    // Imported tasks start at state 0, marked as not created by this user and not
                    // uploaded.
                    complaint_item.setTaskState(0);
                    complaint_item.setMyCreate(false);
                    complaint_item.setUploaded(false);
                    complaint_list.add(complaint_item);
                    // xfjbId is an optional output. When it is supplied, it collects every id that
                    // was read, whether or not the batch insert later succeeds.
                    if (xfjbId != null)
                    {
                        xfjbId.add(id);
                    }
                    // prjTypes acts as a set. For example, three imported rows still add a single
                    // "5", and nothing is added when every row was skipped.
                    if (prjTypes != null && !prjTypes.contains("5"))
                    {
                        prjTypes.add("5");
                    }

                }
                //导入任务到数据库
                if (CollectionUtil.isNotEmpty(complaint_list))
                {
                    // If the batch insert fails, the method returns before galleryItems is
                    // touched, so no task from this table is shown.
                    boolean resInsert = insertXfjbTbsToDb(complaint_list, err);
                    if (!resInsert)
                    {
                        if (cursor_prj != null)
                            cursor_prj.close();
                        cursor_tb.close();
                        return false;
                    }
                }
                //任务数据添加到总显示队列中
                galleryItems.addAll(complaint_list);
            }
        }
        catch (Exception e)
        {
            // Any exception thrown while reading, converting or inserting ends the import. Its
            // message is appended to err and written to the error log.
            e.printStackTrace();
            err.append(e.getMessage());
            LogManager.saveErrLog(m_context, "importXfjbTask error: " + e.getMessage());
            return false;
        }
        finally
        {
            if (cursor_prj != null)
                cursor_prj.close();
            if (cursor_tb != null)
                cursor_tb.close();
        }

        // Also returns true when neither table exists, in which case nothing is imported.
        return true;
    }

    /**
     * Imports general tasks from tb_app_task, one Gallery item per row, each inserted as it is
     * read. It then imports projects from tb_app_task_prj as one batch. The old-name project
     * lookup for tasks runs before this source's project table has been imported. prjId is used as
     * an exclusion list of task ids; tbId, prjIds and prjTypes are optional outputs.
     */
    private boolean importYbrwTask(SQLiteDatabase dbBase, String type_shp, String fileName, List<String> prjId, List<String> tbId, List<String> prjIds, List<String> prjTypes, List<Gallery> galleryItems, StringBuffer err)
    {
        err.setLength(0);
        if (dbBase == null)
        {
            return false;
        }

        Cursor cursor_task = null;
        Cursor cursor = null;
        try
        {
            //检查表结构是否存在，存在就加载
            boolean isExist = DbUtil.sqlTableIsExist(dbBase, "tb_app_task", err);
            if (isExist)
            {
                String sql = String.format(Locale.getDefault(), "select * from %s", "tb_app_task");
                cursor_task = dbBase.rawQuery(sql, null);

                while (cursor_task.moveToNext())
                {

                    // The raw id is compared against prjId, so a task already present in that list
                    // is skipped and nothing is recorded for it.
                    String id = cursor_task.getString(cursor_task.getColumnIndex("f_id"));
                    if (prjId != null && prjId.contains(id))
                    {
                        continue;
                    }

                    String tbbh = StringUtil.getString(cursor_task.getString(cursor_task.getColumnIndex("f_tbbh")), "null", "");
                    // f_tbmj is read as a double and later stored as text. For example, 12.5
                    // becomes "12.5", and a whole number such as 3 becomes "3.0".
                    double area = cursor_task.getDouble(cursor_task.getColumnIndex("f_tbmj"));
                    String xzqdm = StringUtil.getString(cursor_task.getString(cursor_task.getColumnIndex("f_xzqdm")), "null", "");
                    String xzqmc = StringUtil.getString(cursor_task.getString(cursor_task.getColumnIndex("f_xzqmc")), "null", "");
                    String prjName = "";
                    // f_tasktype is optional. Its value serves both as the task type and as the
                    // old project name used for the lookup below.
                    if (cursor_task.getColumnIndex("f_tasktype") != -1)
                    {
                        prjName = StringUtil.getString(cursor_task.getString(cursor_task.getColumnIndex("f_tasktype")), "null", "");
                    }
                    String creatTime = StringUtil.getString(TimeUtil.dateToStamp(cursor_task.getString(cursor_task.getColumnIndex("f_createtime")), sdf), "null", "");
                    String assignTime = StringUtil.getString(TimeUtil.dateToStamp(cursor_task.getString(cursor_task.getColumnIndex("f_assigntime")), sdf), "null", "");
                    String stateStr = StringUtil.getString(cursor_task.getString(cursor_task.getColumnIndex("f_state")), "null", "");
                    int state = 0;
                    String shape = StringUtil.getString(cursor_task.getString(cursor_task.getColumnIndex("f_shape")), "null", "");
                    String task_name = StringUtil.getString(cursor_task.getString(cursor_task.getColumnIndex("f_name")), "null", "");
                    String tblx = StringUtil.getString(cursor_task.getString(cursor_task.getColumnIndex("f_tblx")), "null", "");
                    // bizid comes from f_bizid when that column exists. If it is empty but a
                    // project id is present, bizid becomes "1". For example, an empty bizid with
                    // prjid "p1" gives bizid "1" and prjid "p1".
                    String bizid = "";
                    if (cursor_task.getColumnIndex("f_bizid") != -1)
                    {
                        bizid = StringUtil.getString(cursor_task.getString(cursor_task.getColumnIndex("f_bizid")), "null", "");
                    }
                    String prj_id = "";
                    if (cursor_task.getColumnIndex("f_prjid") != -1)
                    {
                        prj_id = StringUtil.getString(cursor_task.getString(cursor_task.getColumnIndex("f_prjid")), "null", "");
                        if (TextUtils.isEmpty(bizid) && !TextUtils.isEmpty(prj_id))
                        {
                            bizid = "1";
                        }
                    }
                    //bizid与prjid都为空时，按旧的项目名称查找所属项目
                    if (TextUtils.isEmpty(bizid) && TextUtils.isEmpty(prj_id) && !TextUtils.isEmpty(prjName))
                    {
                        TaskPrj taskPrj = new TaskPrj();
                        boolean res = getPrjByOldPrjNameFromDb(prjName, taskPrj, err);
                        if (res)
                        {
                            if (!TextUtils.isEmpty(taskPrj.getId()))
                            {
                                prj_id = taskPrj.getId();
                                bizid = "1";
                            }
                        }
                    }

                    Gallery item = new Gallery();
                    // The gallery type is fixed at 908 for every item this method creates.
                    item.setGalleryType(908);
                    item.setId(id);
                    item.setGalleryName(task_name);
                    item.setName(xzqmc);
                    item.setTbbh(tbbh);
                    item.setMj(area + "");
                    item.setXzqdm(xzqdm);
                    item.setXzqmc(xzqmc);
                    item.setTaskType(prjName);
                    item.setCreatTime(creatTime);
                    item.setAssigntime(assignTime);
                    // An empty state string keeps state 0, and "3" gives 3. A non-numeric value
                    // throws, which ends the whole import through the catch block.
                    if (stateStr != null && !stateStr.equals(""))
                    {
                        state = Integer.valueOf(stateStr);
                    }
                    item.setStatu(state);

                    // The shape must be set before MapUtil.getCenterPoint is called, because the
                    // center is computed from the item. A null center leaves lon and lat unset.
                    item.setShape(shape);
                    GeoPoint centerPoint = MapUtil.getCenterPoint(item);
                    if (centerPoint != null)
                    {
                        // The center point holds coordinates scaled by one million. For example,
                        // 116500000 becomes 116.5.
                        item.setLon(centerPoint.getLongitudeE6() * 1.0 / 1000000);
                        item.setLat(centerPoint.getLatitudeE6() * 1.0 / 1000000);
                    }
                    item.setTaskName(task_name);
                    item.setTblx(tblx);

                    // Records the source type and file name passed in by the caller on each item.
                    item.setOriType(type_shp);
                    item.setOriId(fileName);

                    item.setBizid(bizid);
                    item.setPrjid(prj_id);

                    if (cursor_task.getColumnIndex("f_requestid") != -1)
                    {
                        item.setRequestId(StringUtil.getString(cursor_task.getString(cursor_task.getColumnIndex("f_requestid")), "null", ""));
                    }

                    // Each row is inserted individually. If an insert fails, the method closes the
                    // task cursor and also the caller's dbBase, then returns false. Rows inserted
                    // earlier stay in the database and in galleryItems.
                    boolean resInsert = insertYbrwTbToDb(item, err);
                    if (!resInsert)
                    {
                        cursor_task.close();
                        dbBase.close();
                        return false;
                    }
                    galleryItems.add(item);
                    if (tbId != null)
                    {
                        tbId.add(id);
                    }
                    // There is no duplicate check here. Two tasks in project "p1" add "p1" to
                    // prjIds twice.
                    if (prjIds != null && !TextUtils.isEmpty(prj_id))
                    {
                        prjIds.add(prj_id);
                    }
                    // "1" is added to prjTypes at most once.
                    if (prjTypes != null && !prjTypes.contains("1"))
                    {
                        prjTypes.add("1");
                    }
                }
            }

            List<TaskPrj> project_list;

            // The project stage runs even when tb_app_task is missing. cursor is reset so the
            // finally block only closes a cursor opened here.
            isExist = DbUtil.sqlTableIsExist(dbBase, "tb_app_task_prj", err);
            cursor = null;
            if (isExist)
            {
                project_list = new ArrayList<>();
                String sql = String.format(Locale.getDefault(), "select * from %s", "tb_app_task_prj");
                cursor = dbBase.rawQuery(sql, null);
                while (cursor.moveToNext())
                {
                    TaskPrj taskPrj = new TaskPrj();
                    taskPrj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                    taskPrj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjname")), "null", ""));
                    taskPrj.setCreateTime(StringUtil.getString(TimeUtil.dateToStamp(cursor.getString(cursor.getColumnIndex("f_createtime")), sdf), "null", ""));
                    taskPrj.setAssignTime(StringUtil.getString(TimeUtil.dateToStamp(cursor.getString(cursor.getColumnIndex("f_assigntime")), sdf), "null", ""));
                    taskPrj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                    // The project number is cleaned with the case-insensitive variant, unlike the
                    // other project columns.
                    taskPrj.setPrjNum(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_prjnum")), "null", ""));
                    // f_ori is optional. When present, it is parsed through StringUtil.getInt with
                    // 0 as its second argument.
                    if (cursor.getColumnIndex("f_ori") != -1)
                    {
                        taskPrj.setOri(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_ori")), 0));
                    }
                    project_list.add(taskPrj);
                }
                //导入项目到数据库
                if (CollectionUtil.isNotEmpty(project_list))
                {
                    // A failed batch insert returns false. Task rows inserted above are not
                    // undone.
                    boolean resInsert = insertYbrwPrjsToDb(project_list, err);
                    if (!resInsert)
                    {
                        cursor.close();
                        if (cursor_task != null)
                            cursor_task.close();
                        return false;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The routine name is prefixed to the message, and the same combined text is written
            // to the error log.
            err.append("importYbrwTask error: " + e.getMessage());
            LogManager.saveErrLog(m_context, err.toString());
            return false;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            if (cursor_task != null)
                cursor_task.close();
        }

        // Also returns true when neither table exists.
        return true;
    }

    /**
     * Opens the shared gallery database read-write. It returns true at once if a handle is already
     * open, and false for a null path. When the file is missing, it copies gallery.db from the
     * app's assets into SurveyApp.GALLERY_DB_DIR_PATH and checks again. That second check only
     * passes if dbPath names the copied file.
     */
    private boolean initDb(Context context, String dbPath, StringBuffer err)
    {
        err.setLength(0);
        if (m_DbGallery != null)
        {
            return true;
        }

        if (dbPath == null)
        {
            return false;
        }

        File file = new File(dbPath);
        // The copy is attempted only when the file is missing, so an existing gallery.db is never
        // overwritten here.
        if (!file.exists())
        {
            //如果数据库文件不存在，去导入一下assets文件
            PubDef.exportAssetFile(context, SurveyApp.GALLERY_DB_DIR_PATH, "gallery.db");
        }
        if (!file.exists())
        {
            return false;
        }
        try
        {
            // If opening fails, m_DbGallery stays null, so a later initDb call tries again instead
            // of reusing a failed handle.
            m_DbGallery = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch (Exception e)
        {
            // The error goes both into err for the caller and into the error log.
            err.append("initDb: " + e.getMessage());
            LogManager.saveErrLog(context, "initDb: " + e.getMessage());
            return false;
        }
        return true;
    }


}
