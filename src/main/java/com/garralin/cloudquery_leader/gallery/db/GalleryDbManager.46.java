/*
 * Imports task records from a separate SQLite task database into the shared gallery database, and
 * upserts business and survey-project records into that gallery database. importYbrwTask opens the
 * external file and reads tb_app_task rows into Gallery objects, working out a business id and a
 * project id for each one, and writes each row through insertYbrwTbToDb. It then reads
 * tb_app_task_prj into TaskPrj objects and writes them together through insertYbrwPrjsToDb. The
 * upsert methods first select by f_id and then update or insert, and they run on the static
 * m_DbGallery connection, which they neither open nor close. Every public method here clears the
 * caller's detail buffer first and writes its error text into it on failure.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import garralin.tdtlibrary.util.GeoPoint;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {
    //通用gallery库 db
    private static SQLiteDatabase m_DbGallery;

    /**
     * Only used here as the context passed to LogManager.saveErrLog when an error is recorded.
     */
    private Context m_context;

    /**
     * Each manager holds one instance, and both import loops pass it to TimeUtil.dateToStamp to
     * parse f_createtime and f_assigntime.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Ids receives the project ids read and galleryIds receives the task ids that were inserted.
     * galleries only gets new entries appended and is never cleared. The existIds list is checked
     * against both the task table and the project table. Returns false on an empty path, on a
     * failed write or on any exception. Returns true when both steps finish, or when the project
     * table is absent.
     */
    public boolean importYbrwTask(String dbPath, List<String> existIds, List<String> Ids, List<String> galleryIds,List<Gallery> galleries, StringBuffer detail)
    {
        detail.setLength(0);

        if(TextUtils.isEmpty(dbPath))
        {
            detail.append("任务db路径为空！");
            return  false;
        }

        // Both id lists are outputs, so any previous content is dropped. A null list simply
        // receives nothing.
        if(Ids != null)
        {
            Ids.clear();
        }

        if(galleryIds != null)
        {
            galleryIds.clear();
        }

        Cursor cursor=null;
        Cursor exCursor=null;
        SQLiteDatabase db = null;
        try {
            boolean hasGalleryObjTb=false;
            // The same handle serves both steps, and the finally block closes it on every exit,
            // including the early returns.
            db = SQLiteDatabase.openDatabase(dbPath,null, SQLiteDatabase.OPEN_READWRITE);

            //getTaskObj
            {
                // If tb_app_task is missing, the task step is skipped and the method goes straight
                // on to the project step.
                hasGalleryObjTb = DbUtil.sqlTableIsExist(db, "tb_app_task", detail);
                if(hasGalleryObjTb)
                {
                    String sql = String.format(Locale.getDefault(), "select * from %s", "tb_app_task");
                    cursor = db.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        String recordId = cursor.getString(cursor.getColumnIndex("f_id"));
                        // A row already listed in existIds is skipped and added to no output list.
                        // A null or empty existIds list imports every row.
                        if (CollectionUtil.isNotEmpty(existIds) && existIds.contains(recordId))
                            continue;

                        String tbbh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", "");
                        double tbmj = cursor.getDouble(cursor.getColumnIndex("f_tbmj"));
                        String xzqdm = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", "");
                        String xzqmc = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", "");
                        String taskType = "";
                        // Optional columns are probed with getColumnIndex, which returns -1 when a
                        // column is absent. Task databases without them still import, and the
                        // value defaults to an empty string.
                        if(cursor.getColumnIndex("f_tasktype")!=-1){
                            taskType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_tasktype")), "null", "");
                        }
                        String createTime = StringUtil.getString(TimeUtil.dateToStamp(cursor.getString(cursor.getColumnIndex("f_createtime")), sdf), "null", "");
                        String assignTime = StringUtil.getString(TimeUtil.dateToStamp(cursor.getString(cursor.getColumnIndex("f_assigntime")),sdf), "null", "");
                        String statu = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_state")), "null", "");
                        String shape = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", "");
                        String taskName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", "");
                        String projecttype = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_tblx")), "null", "");

                        String oriType = "";
                        if(cursor.getColumnIndex("oriType")!=-1){
                            oriType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("oriType")), "null", "");
                        }
                        String oriId = "";
                        if(cursor.getColumnIndex("oriId")!=-1){
                            oriId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("oriId")), "null", "");
                        }
                        String bizid = "";
                        if(cursor.getColumnIndex("f_bizid")!=-1){
                            bizid = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", "");
                        }

                        String prjid = "";
                        if(cursor.getColumnIndex("f_prjid")!=-1){
                            // A project id with no business id gets the business id "1". For
                            // example, with f_bizid absent and f_prjid "p9", the result is bizid
                            // "1" and prjid "p9".
                            prjid = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", "");
                            if(TextUtils.isEmpty(bizid)){
                                if(!TextUtils.isEmpty(prjid)){
                                    bizid = "1";
                                }
                            }
                        }

                        // 无业务和工程id时，按旧工程名称查找工程
                        if(TextUtils.isEmpty(bizid) && TextUtils.isEmpty(prjid)){
                            if(!TextUtils.isEmpty(taskType)) {
                                TaskPrj prj = new TaskPrj();
                                if (getPrjByOldPrjNameFromDb(taskType, prj, detail)) {
                                    if (!TextUtils.isEmpty(prj.getId())) {
                                        prjid = prj.getId();
                                        bizid = "1";
                                    }
                                }
                            }
                        }

                        //0.新增gallery和task obj关系
                        Gallery gallery = new Gallery();
                        gallery.setGalleryType(908);
                        gallery.setId(recordId);
                        gallery.setGalleryName(taskName);
                        gallery.setName(xzqmc);
                        gallery.setTbbh(tbbh);
                        // The area is stored as the text of the double. For example, 12.5 becomes
                        // "12.5", and a NULL column read through getDouble becomes "0.0".
                        gallery.setMj(""+tbmj);
                        gallery.setXzqdm(xzqdm);
                        gallery.setXzqmc(xzqmc);
                        gallery.setTaskType(taskType);
                        gallery.setCreatTime(createTime);
                        gallery.setAssigntime(assignTime);
                        // The state must parse as an integer. An empty state becomes 0, and a
                        // non-numeric value throws, which the catch block turns into a false
                        // return.
                        if(statu!=null&&!statu.equals(""))
                            gallery.setStatu(Integer.valueOf(statu));
                        else
                            gallery.setStatu(0);

                        gallery.setShape(shape);
                        // The centre comes from the shape just set, so setShape has to run first.
                        // Coordinates in E6 are divided by 1,000,000, so 116397000 becomes 116.397
                        // degrees. A null centre leaves lon and lat unset.
                        GeoPoint centerPoint = MapUtil.getCenterPoint(gallery);
                        if(centerPoint!=null)
                        {
                            gallery.setLon(centerPoint.getLongitudeE6()*1.0/1000000);
                            gallery.setLat(centerPoint.getLatitudeE6()*1.0/1000000);
                        }
                        gallery.setTaskName(taskName);
                        gallery.setTblx(projecttype);

                        gallery.setOriType(oriType);
                        gallery.setOriId(oriId);

                        gallery.setBizid(bizid);
                        gallery.setPrjid(prjid);

                        if(cursor.getColumnIndex("f_requestid")!=-1)
                            gallery.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));

                        // A failed write stops the import at once. Rows already inserted remain in
                        // the gallery database and in galleries, and no project is imported.
                        if(insertYbrwTbToDb(gallery, detail)){
                            galleries.add(gallery);
                            if(galleryIds != null){
                                galleryIds.add(recordId);
                            }
                        }
                        else{
                            cursor.close();
                            db.close();
                            return false;
                        }
                    }
                    cursor.close();
                }
            }

            //getTaskPrj
            {
                //导入工程
                boolean hasTaskPrj = DbUtil.sqlTableIsExist(db, "tb_app_task_prj", detail);
                // Without a project table the method returns after the task step, and the finally
                // block still closes the handles.
                if(!hasTaskPrj)
                {
                    return true;
                }

                List<TaskPrj> prjList = new ArrayList<>();

                String sqlPrj = String.format(Locale.getDefault(), "select * from %s", "tb_app_task_prj");

                exCursor = db.rawQuery(sqlPrj, null);
                while (exCursor.moveToNext()) {
                    TaskPrj prj = new TaskPrj();
                    prj.setId(StringUtil.getString(exCursor.getString(exCursor.getColumnIndex("f_id")),"null", ""));
                    // Project ids use the same skip list as task ids.
                    if (CollectionUtil.isNotEmpty(existIds) && existIds.contains(prj.getId()))
                        continue;

                    prj.setPrjName(StringUtil.getString(exCursor.getString(exCursor.getColumnIndex("f_prjname")), "null", ""));
                    prj.setCreateTime(StringUtil.getString(TimeUtil.dateToStamp(exCursor.getString(exCursor.getColumnIndex("f_createtime")), sdf), "null", ""));
                    prj.setAssignTime(StringUtil.getString(TimeUtil.dateToStamp(exCursor.getString(exCursor.getColumnIndex("f_assigntime")), sdf), "null", ""));
                    prj.setBizId(StringUtil.getString(exCursor.getString(exCursor.getColumnIndex("f_bizid")), "null", ""));

                    prj.setPrjNum(StringUtil.getStringIgnoreCase(exCursor.getString(exCursor.getColumnIndex("f_prjnum")),"null",""));

                    if(exCursor.getColumnIndex("f_ori")!=-1)
                        prj.setOri(StringUtil.getInt(exCursor.getString(exCursor.getColumnIndex("f_ori")),0));

                    prjList.add(prj);

                    // Ids is filled while the table is read, before anything is written. If the
                    // batch write below fails, Ids still lists every project that was read.
                    if(Ids != null){
                        Ids.add(prj.getId());
                    }
                }
                // All projects are written in a single call after the whole table has been read.
                // An empty list skips the write.
                if (CollectionUtil.isNotEmpty(prjList)) {
                    if(!insertYbrwPrjsToDb(prjList, detail)){
                        exCursor.close();
                        if(cursor!=null){
                            cursor.close();
                        }
                        return false;
                    }
                }
                exCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            detail.append("importYbrwTask error: " + e.getMessage());
            LogManager.saveErrLog(m_context, detail.toString());
            return false;
        }finally {
            if(exCursor!=null){
                exCursor.close();
            }

            if(cursor!=null){
                cursor.close();
            }

            if(db!=null && db.isOpen()){
                db.close();
            }
        }

        return true;
    }

    /**
     * Upserts one row of task_biz keyed by f_id. A null biz or an empty id fails before any query
     * runs. Any SQL exception is reported through detail and the return value rather than being
     * thrown.
     */
    public boolean insertBizToDb(TaskBiz biz, StringBuffer detail)
    {
        detail.setLength(0);

        if(biz==null || TextUtils.isEmpty(biz.getId())){
            detail.append("insertBizToDb biz or id cannot be null");
            return false;
        }

        String sql = "";
        Cursor cursor=null;
        try {
            sql=String.format(Locale.getDefault(),"select * from %s where f_id = ?", "task_biz");
            cursor = m_DbGallery.rawQuery(sql, new String[]{biz.getId()});
            // When a matching row exists, every column except f_id is overwritten with the values
            // from biz. Otherwise a new row is inserted with the same eight values.
            if (cursor.moveToNext())
            {
                sql = String.format(Locale.getDefault(),
                        "update %s set f_name = ?, f_ori=?, f_remark=?, f_starttime=?, f_endtime=?, f_img=?, f_type=? where f_id = ?",
                        "task_biz");
                m_DbGallery.execSQL(sql, new Object[]{
                        StringUtil.getString(biz.getName(), ""),
                        StringUtil.getString(biz.getOri(),""),
                        StringUtil.getString(biz.getRemark(), ""),
                        StringUtil.getString(biz.getStarttime(), ""),
                        StringUtil.getString(biz.getEndtime(), ""),
                        StringUtil.getString(biz.getImg(), ""),
                        biz.getType(),
                        StringUtil.getString(biz.getId(), "")});
            } else {
                sql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_name, f_ori, f_remark, f_starttime, f_endtime, f_img, f_type) values (?, ?, ?, ?, ?, ?, ?, ?)",
                        "task_biz");
                m_DbGallery.execSQL(sql, new Object[]{
                        StringUtil.getString(biz.getId(), ""),
                        StringUtil.getString(biz.getName(), ""),
                        StringUtil.getString(biz.getOri(),""),
                        StringUtil.getString(biz.getRemark(), ""),
                        StringUtil.getString(biz.getStarttime(), ""),
                        StringUtil.getString(biz.getEndtime(), ""),
                        StringUtil.getString(biz.getImg(), ""),
                        biz.getType()});
            }

        } catch (Exception e) {
            e.printStackTrace();
            detail.append("insertBizToDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "insertBizToDb error: " + e.getMessage());
            return false;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Writes each entry through insertBizToDb and skips null or id-less entries. A null list
     * counts as success. The loop stops at the first failure, leaving earlier rows written.
     * Because each inner call clears detail, detail then holds only the failing entry's message.
     */
    public boolean insertBizsToDb(List<TaskBiz> bizList, StringBuffer detail)
    {
        detail.setLength(0);

        if(bizList == null){
            return true;
        }

        for (TaskBiz biz : bizList) {
            if(biz==null || TextUtils.isEmpty(biz.getId()))
                continue;
            if(!insertBizToDb(biz, detail))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Upserts one row of tb_task_dczf_prj keyed by f_id. A null prj is treated as nothing to do
     * and returns true. A null id fails, but an empty id passes this check.
     */
    public boolean insertDczfPrjToDb(TaskDczfPrj prj, boolean isMyTask, StringBuffer detail)
    {
        detail.setLength(0);

        if(prj==null){
            return true;
        }
        if (prj.getId() == null) {
            detail.append("insertDczfPrjToDb id cannot be null");
            return false;
        }

        String sql ="";
        Cursor cursor=null;
        try {
            sql=String.format(Locale.getDefault(), "select f_id, f_ismytask from %s where f_id = ?", "tb_task_dczf_prj");
            cursor = m_DbGallery.rawQuery(sql, new String[]{prj.getId()});
            boolean isEdit = false;
            int ln_isMy = 0;
            // The stored f_ismytask is read so the update below can keep it when the caller does
            // not want to change ownership.
            if(cursor.moveToNext())//已存在该工程时更新，并记录原有的f_ismytask
            {
                isEdit = true;
                ln_isMy = cursor.getInt(cursor.getColumnIndex("f_ismytask"));
            }
            if(isEdit)
            {
                sql=String.format(Locale.getDefault(),
                        "update %s set f_bizid = ?, f_xzqdm = ?, f_xzqmc = ?, f_code = ?, f_address = ?, f_desc = ?, "
                                + "f_kgsj = ?, f_kgdl = ?, f_innerresult = ?, f_mj = ?, f_createtime = ?, f_userid = ?, "
                                + "f_sourcetype = ?, f_addredit = ?, f_tbaddress = ?, f_name = ?, f_ismytask = ?, f_level = ?, f_fromid = ?, f_batch = ? "
                                + "where f_id = ?",
                        "tb_task_dczf_prj");
                // Values bind in placeholder order, with f_id last for the where clause. The
                // address-edit flag is stored as 1 or 0.
                m_DbGallery.execSQL(sql, new Object[]{
                        StringUtil.getString(prj.getBizId(), ""),
                        StringUtil.getString(prj.getXzqdm(), ""),
                        StringUtil.getString(prj.getXzqmc(), ""),
                        StringUtil.getString(prj.getCode(), ""),
                        StringUtil.getString(prj.getAddress(), ""),
                        StringUtil.getString(prj.getDesc(), ""),
                        StringUtil.getString(prj.getKgjs(), ""),
                        StringUtil.getString(prj.getKgdl(), ""),
                        StringUtil.getString(prj.getInnerresult(), ""),
                        StringUtil.getString(prj.getArea(), ""),
                        StringUtil.getString(prj.getCreateTime(), ""),
                        StringUtil.getString(prj.getUserid(), ""),
                        prj.getSourceType(),
                        ((prj.isAddrEdit()) ? 1 : 0),
                        StringUtil.getString(prj.getTbAddress(), ""),
                        StringUtil.getString(prj.getPrjName(), ""),
                        ((isMyTask) ? (prj.isMyTask() ? 1 : 0) : ln_isMy),
                        prj.getLevel(),
                        StringUtil.getString(prj.getFromId(), ""),
                        StringUtil.getString(prj.getBatch(), ""),
                        StringUtil.getString(prj.getId(), "")});
            }
            else{
                // On insert the flag argument is ignored and f_ismytask comes from prj.isMyTask()
                // directly. The 21 columns, 21 placeholders and 21 bound values must stay in the
                // same order.
                sql=String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_xzqdm, f_xzqmc, f_code, f_address, f_desc, f_kgsj, f_kgdl, f_innerresult, f_mj"
                                + ", f_createtime, f_userid, f_sourcetype, f_addredit, f_tbaddress, f_name, f_ismytask, f_level, f_fromid, f_batch) values "
                                + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
                                + ", ?, ?, ?, ?, ?)",
                        "tb_task_dczf_prj");
                m_DbGallery.execSQL(sql, new Object[]{
                        StringUtil.getString(prj.getId(), ""),
                        StringUtil.getString(prj.getBizId(), ""),
                        StringUtil.getString(prj.getXzqdm(), ""),
                        StringUtil.getString(prj.getXzqmc(), ""),
                        StringUtil.getString(prj.getCode(), ""),
                        StringUtil.getString(prj.getAddress(), ""),
                        StringUtil.getString(prj.getDesc(), ""),
                        StringUtil.getString(prj.getKgjs(), ""),
                        StringUtil.getString(prj.getKgdl(), ""),
                        StringUtil.getString(prj.getInnerresult(), ""),
                        StringUtil.getString(prj.getArea(), ""),
                        StringUtil.getString(prj.getCreateTime(), ""),
                        StringUtil.getString(prj.getUserid(), ""),
                        prj.getSourceType(),
                        ((prj.isAddrEdit()) ? 1 : 0),
                        StringUtil.getString(prj.getTbAddress(), ""),
                        StringUtil.getString(prj.getPrjName(), ""),
                        ((prj.isMyTask()) ? 1 : 0),
                        prj.getLevel(),
                        StringUtil.getString(prj.getFromId(), ""),
                        StringUtil.getString(prj.getBatch(), "")});
            }
        } catch (Exception e) {
            e.printStackTrace();
            detail.append("insertDczfPrjToDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "insertDczfPrjToDb error: " + e.getMessage());
            return false;
        }finally {
            if(cursor!=null)
                cursor.close();
        }

        return true;
    }

    /**
     * Writes each entry through insertDczfPrjToDb, passing isMyTask through, and skips null
     * entries and entries whose id is null or empty. The loop stops at the first failure, leaving
     * earlier rows written.
     */
    public boolean insertDczfPrjsToDb(List<TaskDczfPrj> prjList, boolean isMyTask, StringBuffer detail)
    {
        detail.setLength(0);

        if(prjList == null){
            return true;
        }

        for (TaskDczfPrj prj : prjList) {
            if(prj==null || TextUtils.isEmpty(prj.getId()))
                continue;

            if(!insertDczfPrjToDb(prj, isMyTask, detail))
            {
                return false;
            }
        }

        return true;
    }

}
