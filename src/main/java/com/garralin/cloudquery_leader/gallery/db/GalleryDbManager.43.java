/*
 * Keeps a shared gallery SQLite database in step with task data. It removes or converts local dczf
 * projects and removes lzgd records that the web side reports deleted, moves galleries from an old
 * project layout into ybrw task tables, checks whether a gallery row exists, and imports task
 * records from a separate SQLite file. Each public method clears a caller-supplied StringBuffer on
 * entry and passes the same buffer to the helpers that do the per-record work. The deletion
 * handlers log a helper failure and go on, so their result only says whether an exception escaped.
 * The external task file is opened and closed within each import call.
 */
package com.garralin.cloudquery_leader.gallery.db;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {
    /**
     * Used only as the context for LogManager.saveErrLog when an error is recorded.
     */
    private Context m_context;
    /**
     * Static, so every instance reads and writes the same gallery database; it must be assigned
     * and open before any method that queries it runs.
     */
    private static SQLiteDatabase m_DbGallery;
    /**
     * Parse pattern handed to TimeUtil.dateToStamp for the f_createtime columns of an imported
     * file; SimpleDateFormat is not thread-safe, so one instance should not run imports on two
     * threads at once.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Applies web-side deletions in two passes. Projects with f_ismytask = 0 whose id is listed
     * are deleted together with their tbs under biz id "6". Listed projects with f_ismytask = 1
     * are converted by changeDczfTaskToMyCreate, and then updateGalleryMediaApply(tbId, false)
     * runs on each of their tb rows. Listed ids with no local row are ignored. Single-id failures
     * are only logged, so true means no exception, not that every id was handled.
     */
    public boolean handleDczfWebDelInfo(List<String> dczfWebDelIds,StringBuffer errorSb)
    {
        errorSb.setLength(0);

        // An empty list means nothing was deleted on the web, so the database is not touched.
        if (CollectionUtil.isEmpty(dczfWebDelIds))
            return true;

        Cursor cur = null;
        Cursor myCur = null;
        try
        {
            String sql = String.format(Locale.getDefault(),"select f_id from %s where f_ismytask = 0",
                    "tb_task_dczf_prj");
            cur = m_DbGallery.rawQuery(sql, null);
            while (cur.moveToNext())
            {
                String id = StringUtil.getString(cur.getString(0),"null","");
                // The && short-circuits, so a delete is attempted only for ids in the web list;
                // contains is a linear scan, so the cost grows with rows times list size.
                if (dczfWebDelIds.contains(id) && !delPrjAndTbById(id, "6",errorSb))
                {
                    Log.e("haha", "handleDczfWebDelInfo: "+errorSb);
                }
            }

            // tasks marked as mine are kept and turned into self-created ones
            sql = String.format(Locale.getDefault(),"select f_id from %s where f_ismytask = 1",
                    "tb_task_dczf_prj");
            myCur = m_DbGallery.rawQuery(sql, null);
            while (myCur.moveToNext())
            {
                String id = StringUtil.getString(myCur.getString(0),"null","");
                if (dczfWebDelIds.contains(id))
                {
                    // When the conversion fails, continue skips the media update below and the
                    // project's tbs are left as they were.
                    if (!changeDczfTaskToMyCreate(id,false,errorSb))
                    {
                        Log.e("haha", "handleDczfWebDelInfo: "+errorSb);
                        continue;
                    }
                    // Tbs are found by f_prjid through a bound argument, so the project id needs
                    // no quoting.
                    String tbSql = String.format(Locale.getDefault(),"select f_id from %s where f_prjid = ?",
                            "tb_task_dczf");
                    Cursor tbCur = m_DbGallery.rawQuery(tbSql, new String[]{id});
                    while (tbCur.moveToNext())
                    {
                        String tbId = StringUtil.getString(tbCur.getString(0),"null","");
                        // Tb rows with an empty id are skipped rather than passed to the update.
                        if (!TextUtils.isEmpty(tbId) && !updateGalleryMediaApply(tbId,false,errorSb))
                        {
                            Log.e("haha", "handleDczfWebDelInfo: "+errorSb);
                        }
                    }
                    tbCur.close();
                }
            }
            return true;
        }catch (Exception ex)
        {
            ex.printStackTrace();
            errorSb.append("handleDczfWebDelInfo error: " + ex.getMessage());
            return false;
        }finally {
            if (cur != null)
                cur.close();
            if (myCur != null)
                myCur.close();
        }
    }

    /**
     * Selects projects by f_sourcetype instead of f_ismytask. Each project whose source type is
     * not 1 and whose id is listed is either deleted with its tbs under biz id "6" when
     * deleteLocalTask is true, or converted by changeDczfTaskToMyCreate(id, true) otherwise.
     * Unlike the other overload, it does not update tb media state itself. Per-id failures are
     * logged and skipped, and false means an exception.
     */
    public boolean handleDczfWebDelInfo(List<String> dczfWebDelIds,boolean deleteLocalTask,StringBuffer errorSb)
    {
        errorSb.setLength(0);

        if (CollectionUtil.isEmpty(dczfWebDelIds))
            return true;

        Cursor cur = null;
        try
        {
            // Projects written by importDczfTask get source type 2, so they fall within this
            // selection; rows of source type 1 are never altered here.
            String sql = String.format(Locale.getDefault(),"select f_id from %s where f_sourcetype != %d",
                    "tb_task_dczf_prj",
                    1);
            cur = m_DbGallery.rawQuery(sql, null);
            while (cur.moveToNext())
            {
                String id = StringUtil.getString(cur.getString(0),"null","");
                if (dczfWebDelIds.contains(id))
                {
                    if (deleteLocalTask)
                    {
                        if (!delPrjAndTbById(id, "6",errorSb))
                        {
                            Log.e("haha", "handleDczfWebDelInfo: "+errorSb);
                        }
                    }else
                    {
                        if (!changeDczfTaskToMyCreate(id,true,errorSb))
                        {
                            Log.e("haha", "handleDczfWebDelInfo: "+errorSb);
                        }
                    }
                }
            }
            return true;
        }catch (Exception ex)
        {
            ex.printStackTrace();
            errorSb.append("handleDczfWebDelInfo error: " + ex.getMessage());
            return false;
        }finally {
            if (cur != null)
                cur.close();
        }
    }

    /**
     * Each listed id goes straight to delPrjAndTbById with biz id "-7", with no lookup against
     * local rows first. Failures are only logged, and the method returns true in every case.
     */
    public boolean handleLzgdWebDelInfo(List<String> lzgdWebDelIds,StringBuffer errorSb)
    {
        errorSb.setLength(0);

        if (CollectionUtil.isEmpty(lzgdWebDelIds))
            return true;

        for (String deliverWebId : lzgdWebDelIds) {
            if (!delPrjAndTbById(deliverWebId, "-7",errorSb))
            {
                Log.e("haha", "handleLzgdWebDelInfo: "+errorSb);
            }
        }
        return true;
    }

    /**
     * Migrates galleries kept under the old project layout. When old task galleries exist, it
     * reads the old project names and resolves each one to a TaskPrj. For each project that
     * resolves to an id, every gallery is moved by inserting it as a ybrw tb and deleting its
     * basic row. A lookup helper that returns false stops the whole migration with false, while a
     * failed move only rolls back that one gallery and the loop goes on.
     */
    public boolean handleOldTaskGallery(StringBuffer errorSb)
    {
        errorSb.setLength(0);
        try{
            if (isExistOldTaskGallery(errorSb))
            {
                List<String> nameList = new ArrayList<>();
                if (!getOldGalleryPrjNamesFromDb(nameList,errorSb))
                    return false;

                for (String prjname : nameList) {
                    TaskPrj prj = new TaskPrj();
                    if (!getPrjByOldPrjNameFromDb(prjname, prj,errorSb))
                        return false;

                    // A name that matches no project leaves prj without an id, and that project's
                    // galleries stay where they are.
                    if (!TextUtils.isEmpty(prj.getId()))
                    {
                        List<Gallery> galleries = new ArrayList<>();
                        if ( !getOldPrjGallerys(prj,galleries,errorSb))
                            return false;

                        for (Gallery gallery : galleries) {
                            // One transaction per gallery ties the insert and the delete together.
                            // If the insert fails, && skips the delete. If either step fails,
                            // endTransaction runs without setTransactionSuccessful and rolls the
                            // move back, so a half-done move is not committed.
                            m_DbGallery.beginTransaction();
                            boolean ok = insertYbrwTbToDb(gallery,errorSb) && deleteGalleryBasicByID(gallery.getId(),errorSb);
                            if (ok) {
                                m_DbGallery.setTransactionSuccessful();
                            }
                            m_DbGallery.endTransaction();
                        }
                    }
                }
            }
            return true;
        }catch (Exception ex)
        {
            ex.printStackTrace();
            errorSb.append("handleOldTaskGallery error: " + ex.getMessage());
            LogManager.saveErrLog(m_context,"handleOldTaskGallery error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Returns true when the basic table has at least one row whose f_id equals galleryId. A query
     * error also gives false, so a caller that must tell an absent row from a failed query has to
     * check whether errorSb is non-empty. String.valueOf turns a null id into the text "null",
     * which is then matched literally.
     */
    public boolean hasGalleryInDb(String galleryId, StringBuffer errorSb)
    {
        errorSb.setLength(0);

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),"select * from %s where %s = ?",
                    "basic",
                    "f_id");
            cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(galleryId)});
            // Only the first row matters; finally still closes the cursor on this early return.
            if (cursor.moveToNext())
                return true;
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorSb.append("hasGalleryInDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context,"hasGalleryInDb error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Imports every daily task kind from an external SQLite file in a fixed order: ybrw, then
     * xfjb, then dczf, all on the same open handle and sharing the output lists. The first
     * importer that returns false stops the rest, and whatever earlier importers added stays in
     * the lists and in the database. galleries is not cleared here, so it accumulates across
     * calls.
     */
    public boolean importDailyTask(String dbFilePath, String taskUserId, String taskBizType,
                                   List<String> unNeedPrjIds, List<String> dczfPrjIds,
                                   List<String> dczfTbIds, List<String> ybrwTbIds,
                                   List<Gallery> galleries, StringBuffer errorSb)
    {
        errorSb.setLength(0);

        // The id lists are reset before the path check, so even an empty path leaves them cleared;
        // null lists are skipped.
        if (dczfPrjIds != null)
            dczfPrjIds.clear();
        if (dczfTbIds != null)
            dczfTbIds.clear();
        if (ybrwTbIds != null)
            ybrwTbIds.clear();

        if (dbFilePath == null || dbFilePath.equals(""))
        {
            errorSb.append("任务db路径为空！");
            return false;
        }

        SQLiteDatabase taskDb= null;
        try
        {
            // Opened read-write; finally closes the handle whether the importers succeed, fail or
            // throw.
            taskDb = SQLiteDatabase.openDatabase(dbFilePath,null,SQLiteDatabase.OPEN_READWRITE);

            if (!importYbrwTask(taskDb,taskUserId,taskBizType,unNeedPrjIds,dczfPrjIds,dczfTbIds,ybrwTbIds,galleries,errorSb))
                return false;

            if (!importXfjbTask(taskDb,taskUserId,taskBizType,unNeedPrjIds,dczfPrjIds,dczfTbIds,ybrwTbIds,galleries,errorSb))
                return false;

            if (!importDczfTask(taskDb,taskUserId,taskBizType,unNeedPrjIds,dczfPrjIds,dczfTbIds,ybrwTbIds,galleries,errorSb))
                return false;

            return true;
        }catch (Exception ex)
        {
            // This path prints no stack trace; the message is returned through errorSb and also
            // saved through LogManager.
            errorSb.append("importDailyTask error: " + ex.getMessage());
            LogManager.saveErrLog(m_context,errorSb.toString());
            return false;
        }finally {
            if (taskDb != null && taskDb.isOpen())
                taskDb.close();
        }
    }

    /**
     * Copies dczf projects from tb_task_dczf_prj and their tbs from tb_task_dczf in an external
     * task file into the gallery database, reading each table only when it exists. Projects whose
     * ids are in unNeedPrjIds are skipped, and so are tbs whose f_prjid is in that list. Imported
     * ids come back through dczfPrjIds and dczfTbIds, and the inserted tbs are appended to
     * galleries.
     */
    public boolean importDczfTask(String dbFilePath,List<String> unNeedPrjIds, List<String> dczfPrjIds,
                                  List<String> dczfTbIds,List<Gallery> galleries, StringBuffer errorSb)
    {
        errorSb.setLength(0);

        // The path is checked before the lists are cleared, so a bad path leaves their earlier
        // contents in place.
        if (TextUtils.isEmpty(dbFilePath))
        {
            errorSb.append("任务db路径为空！");
            return false;
        }

        if (dczfPrjIds != null)
            dczfPrjIds.clear();
        if (dczfTbIds != null)
            dczfTbIds.clear();

        SQLiteDatabase taskDb = null;
        Cursor cursor = null;
        Cursor tbCursor = null;
        try{

            // NO_LOCALIZED_COLLATORS carries no OPEN_READONLY bit, so the file is opened
            // read-write, only without localized collators.
            taskDb = SQLiteDatabase.openDatabase(dbFilePath,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            if (DbUtil.sqlTableIsExist(taskDb,"tb_task_dczf_prj", errorSb))
            {
                List<TaskDczfPrj> prjs = new ArrayList<>();
                cursor = taskDb.rawQuery(String.format(Locale.getDefault(),"select * from %s", "tb_task_dczf_prj"),null);
                while(cursor.moveToNext())
                {
                    TaskDczfPrj prj = new TaskDczfPrj();
                    // Required columns are looked up by name; if one is missing, getColumnIndex
                    // returns -1, getString throws, and the import ends in the catch with false.
                    prj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")),"null",""));
                    if (CollectionUtil.isNotEmpty(unNeedPrjIds))
                    {
                        if (unNeedPrjIds.contains(prj.getId()))
                            continue;
                    }
                    prj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")),"null",""));
                    prj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")),"null",""));
                    prj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")),"null",""));
                    prj.setPrjName(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_name")),"null",""));
                    prj.setCode(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_code")),"null",""));
                    prj.setAddress(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_address")),"null",""));
                    prj.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_desc")),"null",""));
                    prj.setKgjs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgsj")),"null",""));
                    prj.setKgdl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgdl")),"null",""));
                    prj.setInnerresult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_innerresult")),"null",""));
                    prj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_mj")),"null",""));
                    // The f_createtime text is converted by TimeUtil.dateToStamp with the
                    // yyyy-MM-dd HH:mm:ss pattern in sdf before it is stored.
                    prj.setCreateTime(StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(cursor.getString(cursor.getColumnIndex("f_createtime")),sdf),"null",""));
                    prj.setUserid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_userid")),"null",""));
                    // Source type 2 puts these projects in the f_sourcetype != 1 set that the
                    // second handleDczfWebDelInfo works on.
                    prj.setSourceType(2);
                    // f_level and f_batch are optional; when getColumnIndex returns -1, the
                    // setters are not called and those fields stay unset.
                    if (cursor.getColumnIndex("f_level") != -1)
                        prj.setLevel(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_level")),0));
                    if (cursor.getColumnIndex("f_batch") != -1)
                        prj.setBatch(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_batch")),"null",""));
                    prjs.add(prj);

                    // The id is recorded before the batch insert, so if the insert fails the list
                    // still names projects that were not written. dczfPrjIds must be non-null
                    // here, or the NullPointerException is caught and the import returns false.
                    dczfPrjIds.add(prj.getId());
                }
                if (CollectionUtil.isNotEmpty(prjs))
                {
                    // All kept projects are inserted in one call; if that call fails, the tb table
                    // is never read.
                    if (!insertDczfPrjsToDb(prjs,false,errorSb))
                        return false;
                }
            }

            if (DbUtil.sqlTableIsExist(taskDb,"tb_task_dczf", errorSb))
            {
                List<TaskDczfTb> tbs = new ArrayList<>();
                tbCursor = taskDb.rawQuery(String.format(Locale.getDefault(),"select * from %s", "tb_task_dczf"),null);
                while(tbCursor.moveToNext())
                {
                    String galleryId = StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_id")),"null","");
                    if (TextUtils.isEmpty(galleryId))
                    {
                        continue;
                    }

                    // This matches the tb's f_prjid against the list, so a tb is
                    // dropped when its project was skipped above.
                    if (CollectionUtil.isNotEmpty(unNeedPrjIds))
                    {
                        if (unNeedPrjIds.contains(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_prjid")),"null","")))
                            continue;
                    }


                    TaskDczfTb tb = new TaskDczfTb();
                    tb.setId(galleryId);
                    // Every imported tb gets biz id "6", the same value the dczf deletion handlers
                    // pass to delPrjAndTbById.
                    tb.setBizid("6");
                    tb.setPrjid(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_prjid")),"null",""));
                    tb.setMj(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_mj")),"null",""));
                    tb.setShape(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_shape")),"null",""));
                    tb.setCreatTime(StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(tbCursor.getString(tbCursor.getColumnIndex("f_createtime")),sdf),"null",""));
                    tb.setUserid(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_userid")),"null",""));
                    // The optional tb columns use the same -1 check; only f_requestid goes through
                    // StringUtil.getString rather than the IgnoreCase variant.
                    if (tbCursor.getColumnIndex("f_requestid") != -1)
                        tb.setRequestId(StringUtil.getString(tbCursor.getString(tbCursor.getColumnIndex("f_requestid")),"null",""));
                    if (tbCursor.getColumnIndex("f_ms_zzq") != -1)
                        tb.setOutDescBefore(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_ms_zzq")),"null",""));
                    if (tbCursor.getColumnIndex("f_time_zzq") != -1 )
                        tb.setOutDateBefore(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_time_zzq")),"null",""));
                    if (tbCursor.getColumnIndex("f_ms_zzh") != -1)
                        tb.setOutDescAfter(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_ms_zzh")),"null",""));
                    if (tbCursor.getColumnIndex("f_time_zzh") != -1)
                        tb.setOutDateAfter(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_time_zzh")),"null",""));
                    if (tbCursor.getColumnIndex("f_shape_g") != -1)
                        tb.setShapeG(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_shape_g")),"null",""));
                    if (tbCursor.getColumnIndex("f_shape_b") != -1)
                        tb.setShapeB(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor.getColumnIndex("f_shape_b")),"null",""));
                    // Imported tbs start in state 0, not self-created and not uploaded, whatever
                    // the source file holds.
                    tb.setTaskState(0);
                    tb.setMyCreate(false);
                    tb.setUploaded(false);
                    tbs.add(tb);

                    dczfTbIds.add(tb.getId());
                }

                if (CollectionUtil.isNotEmpty(tbs))
                {
                    if (!insertDczfTbsToDb(tbs,false,errorSb))
                        return false;
                    // galleries gets the tbs only after the insert succeeds; addAll accepts them
                    // because TaskDczfTb is a Gallery subtype.
                    galleries.addAll(tbs);
                }
            }
            return true;
        }catch (Exception ex)
        {
            ex.printStackTrace();
            errorSb.append("importDczfTask error: " + ex.getMessage());
            LogManager.saveErrLog(m_context,errorSb.toString());
            return false;
        }finally {
            if (cursor != null)
                cursor.close();

            if (tbCursor != null)
                tbCursor.close();

            // The external file is closed after both cursors on every exit, including the early
            // false returns.
            if (taskDb != null)
                taskDb.close();
        }
    }


}
