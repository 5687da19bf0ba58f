/*
 * Reads rows that are waiting for upload, or already past it, into lists the caller supplies,
 * using one static SQLite handle that all instances share. The three cursor methods clear the
 * message buffer, reject a null list and empty the list. They pick a query by whether type equals
 * TaskUploadActivity.WEI_UPLOAD, map each row to a task bean and close the cursor in a finally
 * block. A failure returns false with the reason appended to message and logged via LogManager
 * with m_context. getUploadRcxcPrjsFromDb works differently: it collects TaskXcJgTb records
 * through getRcxcTbsFromDb, then resolves each referenced project id through getRcxcPrjByPrjid.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {
    /**
     * Static, so every GalleryDbManager reads the same database; in the cursor methods a null
     * handle makes rawQuery throw, which the catch turns into a false return.
     */
    private static SQLiteDatabase m_DbGallery;
    /**
     * Used in the shown methods only as the context passed to LogManager.saveErrLog.
     */
    private Context m_context;

    /**
     * Fills fwList with rows from tb_app_task_lzgd_zd (alias b) joined to their parent in
     * tb_app_task_lzgd_prj (alias a). message is reset first, so it is empty after a true return.
     * If an exception hits mid-loop, fwList keeps the rows added before it and false is returned.
     */
    public boolean getUploadJflzFwsFromDb(int type, List<TaskJflzFw> fwList, StringBuffer message) {
        message.setLength(0);
        if (fwList == null) {
            message.append("getUploadJflzFwsFromDb fwList cannot be null");
            return false;
        }

        // Clearing means the list holds only this call's results; reusing one list across calls
        // does not accumulate rows.
        fwList.clear();

        Cursor cursor = null;
        try {
            /**
             * 属于房屋，或(不属于房屋 并且 f_ismain = 0 并且 f_sffz = 1)，或(不属于房屋 并且 f_ismain = 1 并且 f_sffz <> 1)
             */
            String querysql = "";
            // WEI_UPLOAD keeps b rows with f_tjState 0, drops those with f_taskState 0 and
            // requires a non-empty, non-null parent f_xzqdm; any other type keeps f_tjState 2 with
            // neither extra filter.
            if (type == TaskUploadActivity.WEI_UPLOAD) {
                // Every row whose parent has f_type 'FW' passes; for other parents f_sffz decides:
                // with f_sffz 1 only children with f_ismain 0 pass, otherwise only children with
                // f_ismain 1. Example: a non-FW parent with f_sffz 1 and children of ismain 0 and
                // 1 yields only the ismain 0 child. Since the filter tests a's columns, a b row
                // with no parent compares against NULL and is dropped, so the left join acts as an
                // inner join.
                querysql = String.format(Locale.getDefault(), "select a.f_tbbh as a_tbbh, a.f_createtime as a_createtime, " +
                                "    b.f_id , b.f_tbid, b.f_fwbh , " +
                                "    b.f_jslx, b.f_fwmj, b.f_fwlx, " +
                                "    b.f_xmmc, b.f_grxm, b.f_grsf, " +
                                "    b.f_sfbccm, b.f_dwmc, b.f_tdly, " +
                                "    b.f_jfyy,  b.f_kgsj, b.f_fwsfcs, " +
                                "    b.f_sffhyhyz, b.f_yhdzyy, b.f_fwzdmj, " +
                                "    b.f_zygdmj, b.f_zyyjjbntmj, b.f_ccbdqzjdmzmj," +
                                "    b.f_zygdlx, b.f_sffhcxgh, b.f_sffhtdlyztghqk," +
                                "    b.f_ydsxqk, b.f_myhfhgydsxyy, b.f_sfzcxzcf," +
                                "    b.f_sfsqfyqzzx, b.f_fysfsl, b.f_fwyt," +
                                "    b.f_jsztmc, b.f_jszt_xz, b.f_sffpxm," +
                                "    b.f_sfsjbmymqyq, b.f_bmmc, b.f_lyqk," +
                                "    b.f_ybcncpdscxg, b.f_hsjg, b.f_bcsm," +
                                "    b.f_sjbh, b.f_sjpc, b.f_fwzl," +
                                "    b.f_createtime, b.f_updatetime, b.f_submittime," +
                                "    b.f_ismain, b.f_shape1, b.f_lon," +
                                "    b.f_lat, b.f_shape_b, b.f_lon_b," +
                                "    b.f_lat_b, b.f_shape_g, b.f_lon_g," +
                                "    b.f_lat_g, b.f_sign, b.f_shape, " +
                                "    b.f_dcrymc, b.f_dcsj, b.f_requestid," +
                                "    b.f_drone_state, b.f_drone_time," +
                                "    b.f_task_to_task_from_type, b.f_task_to_task_orgid," +
                                "    b.f_status, b.f_needhc," +
                                "    b.f_tjState, b.f_taskState, b.f_changeshape, b.f_idcard, b.f_reset " +
                                " from %s b left join %s a on b.f_tbid = a.f_id where " +
                                " ( a.f_type = 'FW' or (a.f_type <> 'FW' " +
                                "and b.f_ismain = 0 and a.f_sffz = 1) " +
                                " or (a.f_type <> 'FW' " +
                                "and b.f_ismain = 1 and a.f_sffz <> 1)) and b.f_tjState = %d " +
                                "and b.f_taskState != %d and a.f_xzqdm <> '' and a.f_xzqdm is not null"
                        , "tb_app_task_lzgd_zd"
                        , "tb_app_task_lzgd_prj"
                        , 0
                        , 0);
            } else {
                // Same column list and join filter as the WEI_UPLOAD query, restricted to
                // f_tjState 2 only.
                querysql = String.format(Locale.getDefault(), "select a.f_tbbh as a_tbbh, a.f_createtime as a_createtime, " +
                                "    b.f_id , b.f_tbid, b.f_fwbh , " +
                                "    b.f_jslx, b.f_fwmj, b.f_fwlx, " +
                                "    b.f_xmmc, b.f_grxm, b.f_grsf, " +
                                "    b.f_sfbccm, b.f_dwmc, b.f_tdly, " +
                                "    b.f_jfyy,  b.f_kgsj, b.f_fwsfcs, " +
                                "    b.f_sffhyhyz, b.f_yhdzyy, b.f_fwzdmj, " +
                                "    b.f_zygdmj, b.f_zyyjjbntmj, b.f_ccbdqzjdmzmj," +
                                "    b.f_zygdlx, b.f_sffhcxgh, b.f_sffhtdlyztghqk," +
                                "    b.f_ydsxqk, b.f_myhfhgydsxyy, b.f_sfzcxzcf," +
                                "    b.f_sfsqfyqzzx, b.f_fysfsl, b.f_fwyt," +
                                "    b.f_jsztmc, b.f_jszt_xz, b.f_sffpxm," +
                                "    b.f_sfsjbmymqyq, b.f_bmmc, b.f_lyqk," +
                                "    b.f_ybcncpdscxg, b.f_hsjg, b.f_bcsm," +
                                "    b.f_sjbh, b.f_sjpc, b.f_fwzl," +
                                "    b.f_createtime, b.f_updatetime, b.f_submittime," +
                                "    b.f_ismain, b.f_shape1, b.f_lon," +
                                "    b.f_lat, b.f_shape_b, b.f_lon_b," +
                                "    b.f_lat_b, b.f_shape_g, b.f_lon_g," +
                                "    b.f_lat_g, b.f_sign, b.f_shape, " +
                                "    b.f_dcrymc, b.f_dcsj, b.f_requestid," +
                                "    b.f_drone_state, b.f_drone_time," +
                                "    b.f_task_to_task_from_type, b.f_task_to_task_orgid," +
                                "    b.f_status, b.f_needhc," +
                                "    b.f_tjState, b.f_taskState, b.f_changeshape, b.f_idcard, b.f_reset " +
                                " from %s b left join %s a on b.f_tbid = a.f_id where " +
                                " ( a.f_type = 'FW' or (a.f_type <> 'FW' " +
                                "and b.f_ismain = 0 and a.f_sffz = 1) " +
                                " or (a.f_type <> 'FW' " +
                                "and b.f_ismain = 1 and a.f_sffz <> 1)) and b.f_tjState = %d"
                        , "tb_app_task_lzgd_zd"
                        , "tb_app_task_lzgd_prj"
                        , 2);
            }

            // No bind arguments are passed; every value is formatted into the SQL text beforehand.
            cursor = m_DbGallery.rawQuery(querysql,
                    null);

            while (cursor.moveToNext()){
                TaskJflzFw fw = new TaskJflzFw();
                // parseJflzfw maps the current row's b columns into fw before the fallbacks below
                // are checked.
                parseJflzfw(fw, cursor, message);
                //创建时间、图斑编号没有可以从图斑中获取
                if(TextUtils.isEmpty(fw.getCreatTime())){
                    // The parent's creation time is read through its alias a_createtime, which
                    // keeps it apart from b.f_createtime; it is used only when the row's own value
                    // came back empty.
                    fw.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a_createtime")), "null",""));
                }
                // Same fallback for the number: an empty tbbh is taken from the parent's f_tbbh
                // through the a_tbbh alias.
                if(TextUtils.isEmpty(fw.getTbbh())){
                    fw.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a_tbbh")), "null",""));
                }
                fwList.add(fw);
            }

        }catch (Exception e) {
            // Any failure ends here, including a null database handle or a missing column, and the
            // method returns false.
            e.printStackTrace();
            message.append("getUploadJflzFwsFromDb error: ");
            message.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getUploadJflzFwsFromDb error: "+e.getMessage());
            return false;
        } finally {
            // Runs after the return in the catch too, so the cursor is closed on both the success
            // and the failure path.
            if (null != cursor) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Uses the same table and the same two queries as getUploadLzgdPrjsFromDb but maps into
     * TaskJflzPrj, which also takes f_zu, f_mph, f_sjbh, f_updatetime, f_shape and f_requestid.
     */
    public boolean getUploadJflzPrjsFromDb(int type,  List<TaskJflzPrj> prjList, StringBuffer message) {
        message.setLength(0);
        if (prjList == null) {
            message.append("getUploadJflzPrjsFromDb lzgdPrjList cannot be null");
            return false;
        }
        prjList.clear();

        Cursor cursor = null;
        try {
            String querysql = "";
            // WEI_UPLOAD keeps rows with f_task_state_tj 0 and f_status other than 0; any other
            // type keeps f_task_state_tj 2 whatever the status.
            if (type == TaskUploadActivity.WEI_UPLOAD) {
                querysql = String.format(Locale.getDefault(),"select * from %s where f_task_state_tj = %d and f_status != %d", "tb_app_task_lzgd_prj", 0, 0 );
            } else {
                querysql = String.format(Locale.getDefault(),"select * from %s where f_task_state_tj = %d", "tb_app_task_lzgd_prj", 2);
            }
            cursor = m_DbGallery.rawQuery(querysql,null);

            while (cursor.moveToNext()){
                TaskJflzPrj prj = new TaskJflzPrj();
                prj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null",""));
                prj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null",""));
                prj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null",""));
                prj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null",""));
                prj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null",""));
                prj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null",""));
                prj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null",""));
                prj.setZu(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_zu")), "null",""));
                prj.setMph(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_mph")), "null",""));
                prj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")),"null",""));
                prj.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                prj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null",""));
                prj.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjbh")), "null",""));
                prj.setState(cursor.getInt(cursor.getColumnIndex("f_status")));
                // Only a stored 1 becomes true; 0, 2 or any other value becomes false.
                prj.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                prj.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                prj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null",""));
                prj.setUpdatetime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_updatetime")), "null",""));
                prj.setFromId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fromid")), "null",""));
                prj.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null",""));
                prj.setRequestid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null",""));

                // getColumnIndex returns -1 for a column the table lacks, so these four fields are
                // set only when the column exists and otherwise keep the bean's defaults.
                if (-1 != cursor.getColumnIndex("f_type")) {
                    prj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                }
                if (-1 != cursor.getColumnIndex("f_mpjg")) {
                    prj.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                }
                if (-1 != cursor.getColumnIndex("f_bzqczzfwyy")) {
                    // Here the result field comes from f_bzqczzfwyy, whereas
                    // getUploadLzgdPrjsFromDb fills result from f_result.
                    prj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bzqczzfwyy")), "null", ""));
                }
                if (-1 != cursor.getColumnIndex("f_shape_g")) {
                    prj.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                }

                // Unlike the guarded columns above, f_changeshape is read unchecked, so a table
                // without it makes getInt throw and the call return false.
                prj.setChangeshape(cursor.getInt(cursor.getColumnIndex("f_changeshape")));

                prjList.add(prj);
            }

        }catch (Exception e) {
            e.printStackTrace();
            message.append("getUploadJflzPrjsFromDb error: ");
            message.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getUploadJflzPrjsFromDb error: "+e.getMessage());
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Maps the same tb_app_task_lzgd_prj rows as getUploadJflzPrjsFromDb into TaskLzgdPrj, adding
     * f_yhlevel and f_yhxzqdm and taking result from the optional f_result column.
     */
    public boolean getUploadLzgdPrjsFromDb(int type,  List<TaskLzgdPrj> lzgdPrjList, StringBuffer message) {
        message.setLength(0);
        if (lzgdPrjList == null) {
            message.append("getUploadLzgdPrjsFromDb lzgdPrjList cannot be null");
            return false;
        }
        lzgdPrjList.clear();

        Cursor cursor = null;
        try {
            String querysql = "";
            if (type == TaskUploadActivity.WEI_UPLOAD) {
                querysql = String.format(Locale.getDefault(),"select * from %s where f_task_state_tj = %d and f_status != %d", "tb_app_task_lzgd_prj", 0, 0 );
            } else {
                querysql = String.format(Locale.getDefault(),"select * from %s where f_task_state_tj = %d", "tb_app_task_lzgd_prj", 2);
            }
            cursor = m_DbGallery.rawQuery(querysql,null);

            while (cursor.moveToNext()){
                TaskLzgdPrj prj = new TaskLzgdPrj();
                prj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null",""));
                prj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null",""));
                prj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null",""));
                prj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null",""));
                prj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null",""));
                prj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null",""));
                prj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null",""));
                prj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")),"null",""));
                prj.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                prj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null",""));
                prj.setState(cursor.getInt(cursor.getColumnIndex("f_status")));
                prj.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                prj.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                prj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null",""));
                prj.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));

                // f_yhlevel and f_yhxzqdm are read without a column check, so both must exist for
                // the call to succeed.
                prj.setYhlevel(cursor.getInt(cursor.getColumnIndex("f_yhlevel")));
                prj.setYhxzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_yhxzqdm")), "null", ""));
                if (-1 != cursor.getColumnIndex("f_type")) {
                    prj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                }
                if (-1 != cursor.getColumnIndex("f_mpjg")) {
                    prj.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                }
                if (-1 != cursor.getColumnIndex("f_result")) {
                    prj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                }

                lzgdPrjList.add(prj);
            }

        }catch (Exception e) {
            e.printStackTrace();
            message.append("getUploadLzgdPrjsFromDb error: ");
            message.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getUploadLzgdPrjsFromDb error: "+e.getMessage());
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Builds the project list indirectly: it first collects TaskXcJgTb records, then adds one
     * TaskXcJgPrj per distinct project id they reference, in the order the ids first appear. This
     * method has no try block, so exceptions from here or from the helpers reach the caller
     * instead of becoming a false return.
     */
    public boolean getUploadRcxcPrjsFromDb(int type, List<TaskXcJgPrj> xcjgPrjList, StringBuffer message) {

        message.setLength(0);
        if (xcjgPrjList == null) {
            message.append("getUploadRcxcPrjsFromDb xcjgPrjList cannot be null");
            return false;
        }
        xcjgPrjList.clear();

        List<TaskXcJgTb> xcjgTbs = new ArrayList<>();
        // WEI_UPLOAD asks for records whose state is 1 or 3 through the list overload; any other
        // type asks for state 2 through the single-value overload. The first argument is null in
        // both calls.
        if (type == TaskUploadActivity.WEI_UPLOAD) {
            List<Integer> tjStatList = new ArrayList<>();
            tjStatList.add(1);
            tjStatList.add(3);
            // A false from the record query is passed straight back with xcjgPrjList still empty.
            if (!getRcxcTbsFromDb(null, tjStatList, xcjgTbs, message)) {
                return false;
            }
        } else{
            if (!getRcxcTbsFromDb(null, 2, xcjgTbs, message)) {
                return false;
            }
        }

        //查询图斑都属于哪些项目
        for (TaskXcJgTb tb : xcjgTbs) {

            // Each record triggers a linear search over the projects gathered so far, so the cost
            // grows with records times projects. Example: records with prjids P1, P1, P2 cause
            // lookups for P1 and P2 only.
            boolean prjIsExist = false;
            //查看项目是否存在
            for (TaskXcJgPrj prj : xcjgPrjList) {

                // The inner loop does not stop at a match; it only sets the flag, so it scans the
                // whole list every time.
                if (prj.getId().equals(tb.getPrjid())) {
                    prjIsExist = true;
                }
            }

            if (!prjIsExist) {
                //若项目不存在，则查询项目
                TaskXcJgPrj prjDb = new TaskXcJgPrj();
                // On failure false is returned, and the projects added for earlier records stay in
                // xcjgPrjList.
                if (!getRcxcPrjByPrjid(tb.getPrjid(), prjDb, message)) {
                    return false;
                }

                // An empty id counts as not found and nothing is added; because it is never added,
                // a later record with the same prjid runs the lookup again.
                if (!TextUtils.isEmpty(prjDb.getId())) {
                    xcjgPrjList.add(prjDb);
                }
            }
        }

        // True does not mean any project was found; an empty record list gives an empty project
        // list.
        return true;
    }

}
