/*
 * Reads task counts and task states from the gallery SQLite database and copies them onto TaskBiz,
 * TaskPrj and TaskDczfPrj beans. getTbNumFromDb picks the task and project tables by business id
 * and runs one aggregate query whose set of columns depends on that id. For id "1" it then calls
 * getTbStateFromDb on each project to count the fully submitted ones. getUploadDczfPrjsFromDb
 * loads pending rows of tb_task_dczf and turns their distinct project ids into projects through
 * getDczfPrjByPrjid. Every method clears the caller's StringBuffer first, reports failures there
 * and in the error log, and closes its cursors in finally.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 文件图纸的数据库管理器类
 *
 * @ClassName GalleryDbManager
 */
public class GalleryDbManager {

    /**
     * Static, so every instance queries through the same handle; no method here opens or closes
     * it.
     */
    private static SQLiteDatabase m_DbGallery;
    /**
     * Used here only as the context passed to LogManager.saveErrLog when a query fails.
     */
    private Context m_context;

    /**
     * Fills the count fields of biz and returns true, or returns false with a message in strErr
     * when biz is null or any step throws.
     */
    public boolean getTbNumFromDb(TaskBiz biz, StringBuffer strErr) {
        String tabTask;
        String tabPrj;
        String strSql;
        Cursor cursorTask = null;
        Cursor cursorPrj = null;

        // Clearing first means strErr holds only this call's message, or stays empty on success.
        strErr.setLength(0);
        if (null == biz) {
            strErr.append("getTbNumFromDb biz cannot be null");
            return false;
        }

        //只需统计图斑和房屋的数量
        if ("7".equals(biz.getId())){
            // Id "7" takes its two counts from getJflzTbNumFromDb, called with two different
            // labels, and returns true without running the aggregate query below.
            int nWdjTb = getJflzTbNumFromDb(biz,"图斑",strErr);
            int nWdjfw = getJflzTbNumFromDb(biz,"房屋",strErr);

            biz.setNumJflzTb(nWdjTb);
            biz.setNumJflzFw(nWdjfw);

            return true;
        }

        try {
            // Ids without a project table leave tabPrj empty. Any id not listed leaves both names
            // empty, so the query built below has no table name, throws, and the method returns
            // false.
            if ("2".equals(biz.getId())) {
                tabTask = "tb_task_wjbs";
                tabPrj = "";
            } else if ("3".equals(biz.getId())) {
                tabTask = "tb_task_rcxc";
                tabPrj = "";
            } else if ("4".equals(biz.getId())) {
                tabTask = "tb_task_xmjg";
                tabPrj = "";
            } else if ("1".equals(biz.getId())) {
                tabTask = "tb_app_task";
                tabPrj = "tb_app_task_prj";
            } else if ("5".equals(biz.getId())) {
                tabTask = "tb_task_complaint";
                tabPrj = "";
            } else if ("6".equals(biz.getId())) {
                tabTask = "tb_task_dczf";
                tabPrj = "tb_task_dczf_prj";
            } else if ("-7".equals(biz.getId())) {
                tabTask = "tb_app_task_lzgd_zd";
                tabPrj = "tb_app_task_lzgd_prj";
            } else {
                tabTask = "";
                tabPrj = "";
            }

            // For id "1" the query yields only num_all, the number of project rows referenced by
            // at least one task row. Because num_submit is absent, it is computed per project in
            // the loop below.
            if ("1".equals(biz.getId())) {
                strSql = String.format("select (select count(*) as result from %s where f_id in " +
                                "(select distinct f_prjid from %s )) as num_all", tabPrj, tabTask);
            } else if ("6".equals(biz.getId())){
                // For id "6" one row carries six counts. The outer count(*), filtered on
                // f_task_state = 2, becomes num_submit. The subqueries count all rows, rows whose
                // f_result is '3', rows in state 0, rows with f_ismycreate = 1, and rows of the
                // project table with f_ismytask = 1.
                strSql = String.format("select " +
                                "(select count(*) as result from %s) as num_all, " +
                                "(select count(*) as result from %s where f_result = '%s') as num_wttz, " +
                                "(select count(*) as result from %s where f_task_state = %s) as num_wdc, " +
                                "(select count(*) as result from %s where f_ismycreate = 1) as num_new, " +
                                "(select count(*) as result from %s where f_ismytask = 1) as num_mytask, " +
                                "count(*) as num_submit " +
                                "from %s where f_task_state = %s"
                        , tabTask, tabTask, "3", tabTask, 0, tabTask, tabPrj, tabTask, 2);
            }
            else if ("-7".equals(biz.getId())){
               // For "-7" every count comes from the project table and uses f_status and
               // f_task_state_tj instead of f_task_state; num_mytask counts rows whose f_status is
               // not 0 or that have f_ismycreate = 1.
               strSql = String.format("select (select count(*) as result from %s) as num_all, " +
                               "(select count(*) as result from %s where f_status = %s) as num_wdc, " +
                               "(select count(*) as result from %s where f_status <> %s or f_ismycreate = 1) as num_mytask " +
                               ", count(*) as num_submit " +
                               "from %s where f_task_state_tj = %s"
                        , tabPrj, tabPrj, 0, tabPrj,0, tabPrj, 2);
            }
            else {
                // Used for ids "2" to "5": the total, the rows in state 0 as num_wdc, and the rows
                // in state 2 as num_submit, all from the task table.
                strSql = String.format("select (select count(*) as result from %s) as num_all, " +
                                "(select count(*) as result from %s where f_task_state = %s) as num_wdc, " +
                                "count(*) as num_submit " +
                                "from %s where f_task_state = %s"
                        , tabTask, tabTask, 0, tabTask, 2);
            }

            // An aggregate without GROUP BY returns exactly one row, so the loop below runs once.
            cursorTask = m_DbGallery.rawQuery(strSql, null);

            while (cursorTask.moveToNext()) {
                biz.setNumAll(StringUtil.getInt(cursorTask.getString(cursorTask.getColumnIndex("num_all")), 0));
                // getColumnIndex returns -1 for a column the query did not produce, and that is
                // how the loop tells which counters this id supplies.
                if (cursorTask.getColumnIndex("num_submit") != -1){
                    biz.setNumsubmit(StringUtil.getInt(cursorTask.getString(cursorTask.getColumnIndex("num_submit")), 0));
                }
                else if ("1".equals(biz.getId())){
                    // Only id "1" reaches this branch. A project counts only when getTbStateFromDb
                    // gives it state 2; for example, projects whose task states are {2}, {0,2} and
                    // {0} give numSubmit 1.
                    strSql = String.format(Locale.getDefault(),
                            "select * from %s where f_id in (select distinct f_prjid from %s)",
                            tabPrj, tabTask);
                    cursorPrj = m_DbGallery.rawQuery(strSql, null);
                    int numSubmit = 0;
                    while (cursorPrj.moveToNext()){
                        TaskPrj prj = new TaskPrj();
                        prj.setId(StringUtil.getString(cursorPrj.getString(cursorPrj.getColumnIndex("f_id")), "null", ""));
                        prj.setBizId(StringUtil.getString(cursorPrj.getString(cursorPrj.getColumnIndex("f_bizid")), "null", ""));
                        // Each project costs one more query, against the task table chosen from
                        // that project's own f_bizid.
                        getTbStateFromDb(prj, strErr);

                        if (prj.getState() == 2)
                            numSubmit ++;

                    }
                    biz.setNumsubmit(numSubmit);
                }

                // Counters whose column is absent are left untouched, so those fields of biz keep
                // their earlier values.
                if (cursorTask.getColumnIndex("num_wttz") != -1){
                    biz.setNumWttz(StringUtil.getInt(cursorTask.getString(cursorTask.getColumnIndex("num_wttz")), 0));
                }

                if (cursorTask.getColumnIndex("num_wdc") != -1){
                    biz.setNumWdc(StringUtil.getInt(cursorTask.getString(cursorTask.getColumnIndex("num_wdc")), 0));
                }

                if (cursorTask.getColumnIndex("num_new") != -1){
                    biz.setNumMyCreate(StringUtil.getInt(cursorTask.getString(cursorTask.getColumnIndex("num_new")), 0));
                }

                if (cursorTask.getColumnIndex("num_mytask") != -1){
                    biz.setNumMyTask(StringUtil.getInt(cursorTask.getString(cursorTask.getColumnIndex("num_mytask")), 0));
                }

            }

            //取下发资源的数量
            if ("6".equals(biz.getId())) {
                //下发总数量
                int numWdc = getXfDczfPrjSize(strErr);
                // For id "6" the issued count comes from getXfDczfPrjSize after the cursor loop,
                // so it is also skipped when the aggregate query throws.
                biz.setNumXf(numWdc);
            }
        } catch (Exception e) {
            // Counters already set on biz before the exception stay set even though false is
            // returned.
            strErr.append("getTbNumFromDb: ");
            strErr.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getTbNumFromDb error: " + e.getMessage());
            return false;
        } finally {
            // cursorPrj is non-null only when the id "1" branch ran; both cursors are closed on
            // every exit path.
            if (null != cursorTask)
                cursorTask.close();
            if (null != cursorPrj)
                cursorPrj.close();
        }

        return true;
    }

    /**
     * Sets the state fields of prj from the rows of its task table whose f_prjid equals prj's id.
     * Returns false with strErr filled when prj is null or the query throws.
     */
    public boolean getTbStateFromDb(TaskPrj prj, StringBuffer strErr) {
        String tabTb = "";
        strErr.setLength(0);
        if (null == prj) {
            strErr.append("getTbStateFromDb biz cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            // The table comes from the project's business id, so one query form serves several
            // businesses.
            tabTb = getTaskTbTableNameByBizid(prj.getBizId());

            String strSql;
            // Id "1" needs only the distinct states, while id "6" also reads f_task_state_tj.
            if ("1".equals(prj.getBizId())){
                strSql = String.format("select distinct f_task_state from %s where f_prjid = ?", tabTb);
            }
            else if ("6".equals(prj.getBizId())){
                strSql = String.format("select distinct f_task_state, f_task_state_tj, f_ismycreate, f_isuploaded, f_id, " +
                        "f_drone_state, f_drone_time from %s where f_prjid = ?", tabTb);
            }
            else {
                strSql = String.format("select distinct f_task_state, f_ismycreate, f_isuploaded, f_id, " +
                        "f_drone_state, f_drone_time from %s where f_prjid = ?", tabTb);
            }
            // Only the project id is bound as a parameter; the table name is formatted into the
            // SQL.
            cursor = m_DbGallery.rawQuery(strSql, new String[]{String.valueOf(prj.getId())});

            int state = 0;
            // For id "1" the project is 0 only when every row is in state 0, and 2 only when every
            // row is in state 2. A mix, any other single value or no rows gives 1; for example,
            // states {0,2} give 1 and an empty result gives 1.
            if ("1".equals(prj.getBizId())){
                ArrayList<Integer> taskState = new ArrayList<>();
                while (cursor.moveToNext()) {
                    state = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_task_state")), 0);
                    if (!taskState.contains(state)){
                        taskState.add(state);
                    }
                }
                if (taskState.size() == 1 && taskState.get(0) == 0)
                    prj.setState(0);
                else if (taskState.size() == 1 && taskState.get(0) == 2)
                    prj.setState(2);
                else
                    prj.setState(1);
            }
            else {
                // For other ids each row overwrites the same fields, so the last row read wins,
                // and with no rows prj is left as it was.
                while (cursor.moveToNext()) {
                    prj.setGalleryId(cursor.getString(cursor.getColumnIndex("f_id")));
                    prj.setDroneState(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_drone_state")), 0));
                    prj.setDroneTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("f_drone_time")), 0L));
                    prj.setState(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_task_state")), 0));
                    // A row is deletable only when the user created it and it is not yet uploaded.
                    prj.setCanDelete(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1
                            && cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 0);
                    // For id "6" the submit state is copied as well, and deletion is allowed
                    // whatever the test above decided.
                    if ("6".equals(prj.getBizId())){
                        prj.setTjState(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_task_state_tj")), 0));

                        prj.setCanDelete(true);
                    }
                }
            }
        } catch (Exception e) {
            strErr.append("getTbStateFromDb: ");
            strErr.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getTbStateFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (null != cursor)
                cursor.close();
        }

        return true;
    }

    /**
     * 根据图库id和类型查询媒体数量
     */
    public int getTypeMediaSizeByGalleryIdFromDb(String strGalleryId, int isdrone, StringBuffer strErr) {
        // Counts rows in the media table with the given gallery id and f_type equal to isdrone,
        // returning 0 on error.
        int nHave = 0;

        strErr.setLength(0);

        // isdrone is formatted in as an integer, while the gallery id is bound as a parameter.
        String strSql = String.format(Locale.getDefault(),
                "select count(*) as num from %s where " +
                        "f_galleryid=? and f_type = %d",
                "media", isdrone);

        Cursor cursor = null;
        try {
            cursor = m_DbGallery.rawQuery(strSql, new String[]{String.valueOf(strGalleryId)});
            // count(*) yields a single row, so the loop reads its first column once and stops.
            while (cursor.moveToNext()) {
                nHave = cursor.getInt(0);
                break;
            }
        } catch (Exception e) {
            strErr.append("getMediaListSizeByGalleryIdFromDb error: ");
            strErr.append(e.toString());

            LogManager.saveErrLog(m_context, "getMediaListSizeByGalleryIdFromDb error: " + e.getMessage());
            // A failure also returns 0, so only a non-empty strErr tells an error apart from a
            // real zero count.
            nHave = 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return nHave;
    }

    /**
     * 取得待上传的图纸项目
     */
    public boolean getUploadDczfPrjsFromDb(int uploadType,
                                           List<TaskDczfPrj> dczfPrjList,
                                           StringBuffer strErr) {
        // Fills dczfPrjList with one project for each distinct f_prjid among the pending rows.
        // Returns false on a null list, a query error, or a failed project lookup.
        strErr.setLength(0);
        if (null == dczfPrjList) {
            strErr.append("getUploadDczfPrjsFromDb dczfPrjList cannot be null");
            return false;
        }
        // Cleared before querying; after a false return from the lookup loop the list may hold the
        // projects added before that failure.
        dczfPrjList.clear();

        List<TaskDczfTb> tbList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String strSql;
            //取得待上传的图斑
            if (TaskUploadActivity.WEI_UPLOAD == uploadType){
                strSql = String.format(Locale.getDefault(),
                        "select * from %s where f_task_state_tj = %d and f_task_state != %d",
                        "tb_task_dczf", 0, 0);
            }
            else {
                //取得所有待上传的图斑
                strSql = String.format(Locale.getDefault(),
                        "select * from %s where f_task_state_tj = %d",
                        "tb_task_dczf", 2);
            }
            cursor = m_DbGallery.rawQuery(strSql, null);
            TaskDczfTb tb;
            while (cursor.moveToNext()){
                tb = new TaskDczfTb();
                tb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // All rows come from tb_task_dczf, so the business id is fixed to "6" here rather
                // than read from a column.
                tb.setBizid("6");
                tb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));

                tb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                tb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                tb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));

                tb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                tb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                tb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                tb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                tb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));

                tb.setYjcds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ds")), "null", ""));
                tb.setYjcts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ts")), "null", ""));
                tb.setYjcmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_mj")), "null", ""));
                tb.setZjds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ds")), "null", ""));
                tb.setZjts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ts")), "null", ""));
                tb.setZjmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_mj")), "null", ""));
                //处理结果
                tb.setOutresult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_outresult")), "null", ""));

                //图斑结果
                tb.setResult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                tb.setWtlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wtlx")), "null", ""));
                tb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                tb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                tb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                tb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                tb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));

                // Each flag is true only when the stored value is exactly 1.
                tb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                tb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                tb.setOutDescBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descbefore")), "null", ""));
                tb.setOutDateBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_datebefore")), "null", ""));
                tb.setOutDescAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descafter")), "null", ""));
                tb.setOutDateAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_dateafter")), "null", ""));

                // These two columns are read only when the table has them, so a table without them
                // still loads.
                if (cursor.getColumnIndex("f_shape_g") != -1)
                    tb.setShapeG(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                if (cursor.getColumnIndex("f_shape_b") != -1)
                    tb.setShapeB(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));

                // tbList is used only to find project ids below; the rows themselves are not
                // returned to the caller.
                tbList.add(tb);
            }
        } catch (Exception e) {
            // The list is filled only after the cursor loop, so a query failure leaves dczfPrjList
            // empty.
            e.printStackTrace();
            strErr.append("getUploadDczfPrjsFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getUploadDczfPrjsFromDb error: " + e.getMessage());
            return false;
        } finally{
            if (null != cursor)
                cursor.close();
        }

        // A linear scan of the list found so far ensures each project id is looked up once; rows
        // with prjids A, A, B give two lookups and the list [A, B].
        for(TaskDczfTb tb: tbList){
            boolean isExist = false;
            for (TaskDczfPrj prj: dczfPrjList){
                if (prj.getId().equals(tb.getPrjid()))
                    isExist = true;
            }
            if (!isExist){
                TaskDczfPrj prj = new TaskDczfPrj();
                // A failed lookup stops the whole method with false, keeping strErr as set by
                // getDczfPrjByPrjid.
                if (!getDczfPrjByPrjid(tb.getPrjid(), prj, strErr)){
                    return false;
                }
                // A project whose id is still empty after the lookup is not added, so a later row
                // with the same prjid triggers another lookup.
                if (!TextUtils.isEmpty(prj.getId()))
                    dczfPrjList.add(prj);
            }
        }
        return true;
    }

}
