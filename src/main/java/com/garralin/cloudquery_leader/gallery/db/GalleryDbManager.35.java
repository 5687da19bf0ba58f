/*
 * Reads upload candidates from a shared SQLite database and maps the rows onto task, project and
 * gallery beans. The state filter depends on whether the caller asks for the WEI_UPLOAD case: that
 * case selects task states 1 and 3 (only 1 for the Xfjb path), and any other value selects state
 * 2. Each method clears the caller's StringBuffer, reports failures by writing a message there and
 * to LogManager, and closes its cursor in a finally block. The three getUpload…PrjsFromDb methods
 * first collect tasks through the matching get…TbsFromDb method, then look up each distinct
 * project id once.
 */
package com.garralin.cloudquery_leader.gallery.db;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {
    /**
     * Context passed to LogManager.saveErrLog; in the methods shown it is used only for error
     * logging.
     */
    private Context m_context = null;
    /**
     * Static, so every GalleryDbManager instance queries the same database handle; it must be open
     * before any method below runs.
     */
    private static SQLiteDatabase m_DbGallery = null;
   
    /**
     * Fills prjList with every row of tb_app_task_prj that at least one tb_app_task row in the
     * requested states points to through f_prjid; returns false with errMsg set when prjList is
     * null or the query throws.
     */
    public boolean getUploadYbrwPrjListFromDb(int nState, List<TaskPrj> prjList, StringBuffer errMsg){
        boolean bOk = false;
        // Cleared first so that on return errMsg holds only this call's message, or nothing on
        // success.
        errMsg.setLength(0);

        if(null == prjList){
            errMsg.append("getUploadYbrwPrjListFromDb prjList cannot be null");
            return bOk;
        }
        // The caller's list is emptied before querying, so if an exception is thrown partway
        // through, it may still hold the rows that were read before the failure.
        prjList.clear();


        Cursor cursor = null;

        try {
            List<Integer> stateList =new ArrayList<>();
            // WEI_UPLOAD maps to states 1 and 3; any other nState value, whatever it is, maps to
            // state 2 alone.
            if(nState == TaskUploadActivity.WEI_UPLOAD){
                stateList.add(1);
                stateList.add(3);
            }
            else {
                stateList.add(2);
            }

            // For states 1 and 3 this builds " f_task_state = 1 or  f_task_state = 3"; for state 2
            // it is just " f_task_state = 2".
            StringBuilder condition = new StringBuilder();
            for(Integer state:stateList){
                if(condition.length() > 0) {
                    condition.append(" or ");
                }
                condition.append(" f_task_state = ").append(state);
            }

            // 查询某状态下的所有的工程
            String strQuery = String.format(
                    Locale.getDefault(),
                    "select * from %s where f_id in (select f_prjid from %s where (%s))",
                    "tb_app_task_prj",
                    "tb_app_task",
                    condition.toString());

            // The "in (subquery)" form returns each project once, however many of its tasks match.
            cursor = m_DbGallery.rawQuery(strQuery, null);
            while (cursor.moveToNext()) {
                TaskPrj taskPrj = new TaskPrj();
                taskPrj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskPrj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskPrj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                taskPrj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                taskPrj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskPrj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskPrj.setAssignTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskPrj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                prjList.add(taskPrj);
            }

            // Set only after every row has been read, so a mid-loop exception leaves the result
            // false.
            bOk = true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getUploadYbrwPrjListFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getUploadYbrwPrjListFromDb error: " + e.getMessage());
        }finally {
            if (cursor != null)
                cursor.close();
        }

        return  bOk;
    }

    /**
     * Fills galleryList with tb_app_task rows in the requested states, newest f_lastmodifytime
     * first, optionally limited to one project; it keeps the same null-list and error rules as the
     * project query above.
     */
    public boolean getUploadYbrwGalleryListFromDb(String strPrjid, int nState, List<Gallery> galleryList, StringBuffer errMsg){
        boolean bOk = false;
        errMsg.setLength(0);

        if(null == galleryList){
            errMsg.append("getUploadYbrwGalleryListFromDb galleryList cannot be null");
            return bOk;
        }
        galleryList.clear();


        Cursor cursor = null;

        try {
            List<Integer> stateList =new ArrayList<>();
            if(nState == TaskUploadActivity.WEI_UPLOAD){
                stateList.add(1);
                stateList.add(3);
            }
            else {
                stateList.add(2);
            }

            // Same state condition as the project query, for example " f_task_state = 2" when
            // nState is not WEI_UPLOAD.
            StringBuilder condition = new StringBuilder();
            for(Integer state:stateList){
                if(condition.length() > 0) {
                    condition.append(" or ");
                }
                condition.append(" f_task_state = ").append(state);
            }

            // 查询某状态、工程下的所有的图斑
            String strQuery = TextUtils.isEmpty(strPrjid)
                    ? String.format(
                    Locale.getDefault(),
                    "select * from %s where %s order by f_lastmodifytime desc",
                    "tb_app_task",
                    condition.toString())
                    : String.format(
                  Locale.getDefault(),
                  "select * from %s where (%s) and f_prjid = ?  order by f_lastmodifytime desc",
                  "tb_app_task",
                  condition.toString());


            // A null or empty strPrjid drops the project filter, so tasks from all projects are
            // returned. Otherwise the id is bound as a parameter, and the condition is wrapped in
            // parentheses so that "and f_prjid = ?" applies to both the state 1 and state 3
            // branches rather than only to the last one.
            cursor = m_DbGallery.rawQuery(strQuery, TextUtils.isEmpty(strPrjid) ? null : new String[]{strPrjid});
            while (cursor.moveToNext()) {
                Gallery gallery= new Gallery();
                gallery.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                gallery.setTbbh(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                gallery.setXzqdm(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                gallery.setXzqmc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                gallery.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                gallery.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                gallery.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                gallery.setType(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                gallery.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                gallery.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                gallery.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                gallery.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                gallery.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                gallery.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                gallery.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                gallery.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                gallery.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                // The task state is read with getInt, unlike the other columns, which are read as
                // strings and passed through StringUtil.getString.
                gallery.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                galleryList.add(gallery);
            }

            bOk = true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getUploadYbrwGalleryListFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getUploadYbrwGalleryListFromDb error: " + e.getMessage());
        }finally {
            if (cursor != null)
                cursor.close();
        }

        return  bOk;
    }
    //获取符合上传状态的工程返回list
    public boolean getUploadWjbsPrjsFromDb(int nState, List<TaskWjbsPrj> wjbsPrjList, StringBuffer errMsg){
        // Builds the Wjbs project list from the tasks in the requested states. If the list is
        // null, a task query fails or a project lookup fails, it returns false and leaves the
        // message from the failing call in errMsg.
        boolean bOk = false;
        errMsg.setLength(0);

        if(null == wjbsPrjList){
            errMsg.append("getUploadWjbsPrjsFromDb wjbsPrjList cannot be null");
            return bOk;
        }
        wjbsPrjList.clear();

        // Tasks are gathered first so the project list can be derived from their prjid values.
        List<TaskWjbsTb> wjbsTbList = new ArrayList<>();
        if(nState == TaskUploadActivity.WEI_UPLOAD){
            List<Integer> stateList=new ArrayList<>();
            stateList.add(1);
            stateList.add(3);
            // The list overload is called with states 1 and 3; its null first argument is passed
            // through as is.
            if(!getWjbsTbsFromDb(null,stateList,wjbsTbList,errMsg)){
                return false;
            }
        }
        else {
            // The int overload is called with the single state 2.
            if(!getWjbsTbsFromDb(null,2,wjbsTbList,errMsg)) {
                return false;
            }
        }
        // Projects are deduplicated by id. For example, tasks with prjid A, A and B trigger two
        // lookups and give the list [A, B].
        for(TaskWjbsTb wjbsTb:wjbsTbList){
            boolean bHasPrj=false;
            for(TaskWjbsPrj prj:wjbsPrjList){
                // Every project already in the list has a non-empty id, because the check below
                // only adds projects whose id is non-empty.
                if(prj.getId().equals(wjbsTb.getPrjid())){
                    bHasPrj=true;
                }
            }
            if(!bHasPrj){
                TaskWjbsPrj prj=new TaskWjbsPrj();
                // getWjbsPrjByPrjid clears errMsg again, so any message left afterwards comes from
                // that lookup.
                if(!getWjbsPrjByPrjid(wjbsTb.getPrjid(),prj,errMsg)){
                    return false;
                }
                // If no project row matches, prj keeps the id it had after construction; when that
                // id is empty the task is skipped and no project is added for it.
                if(!TextUtils.isEmpty(prj.getId())){
                    wjbsPrjList.add(prj);
                }
            }
        }
        // A successful run can still yield an empty list when there are no matching tasks or none
        // of their projects were found.
        return true;
    }
    //获取符合上传状态的工程返回list
    public boolean getUploadXmjgPrjsFromDb(int nState, List<TaskXcJgPrj> xcjgPrjList, StringBuffer errMsg){
        // Same flow as the Wjbs version, using the XcJg task and project beans and
        // getXmjgTbsFromDb and getXmjgPrjByPrjid.
        boolean bOk = false;
        errMsg.setLength(0);

        if(null == xcjgPrjList){
            errMsg.append("getUploadXmjgPrjsFromDb xcjgPrjList cannot be null");
            return bOk;
        }
        xcjgPrjList.clear();

        List<TaskXcJgTb> xcjgTbList = new ArrayList<>();
        if(nState == TaskUploadActivity.WEI_UPLOAD){
            List<Integer> stateList=new ArrayList<>();
            stateList.add(1);
            stateList.add(3);
            if(!getXmjgTbsFromDb(null,stateList,xcjgTbList,errMsg)){
                return false;
            }
        }
        else {
            if(!getXmjgTbsFromDb(null,2,xcjgTbList,errMsg)) {
                return false;
            }
        }
        for(TaskXcJgTb xcjgTb:xcjgTbList){
            boolean bHasPrj=false;
            for(TaskXcJgPrj prj:xcjgPrjList){
                if(prj.getId().equals(xcjgTb.getPrjid())){
                    bHasPrj=true;
                }
            }
            if(!bHasPrj){
                TaskXcJgPrj prj=new TaskXcJgPrj();
                if(!getXmjgPrjByPrjid(xcjgTb.getPrjid(),prj,errMsg)){
                    return false;
                }
                if(!TextUtils.isEmpty(prj.getId())){
                    xcjgPrjList.add(prj);
                }
            }
        }
        return true;
    }
    //获取符合上传状态的工程返回list
    public boolean getUploadXfjbPrjsFromDb(int nState, List<TaskXfjbPrj> xfjbPrjList, StringBuffer errMsg){
        // Same flow as the Wjbs version, using the Xfjb beans and lookup methods.
        boolean bOk = false;
        errMsg.setLength(0);

        if(null == xfjbPrjList){
            errMsg.append("getUploadXfjbPrjsFromDb xfjbPrjList cannot be null");
            return bOk;
        }
        xfjbPrjList.clear();

        List<TaskXfjbTb> xfjbTbList = new ArrayList<>();
        // Here the WEI_UPLOAD case queries only state 1, through the int overload, while the other
        // two project builders use states 1 and 3.
        if(nState == TaskUploadActivity.WEI_UPLOAD){
            if(!getXfjbTbsFromDb(null,1,xfjbTbList,errMsg)){
                return false;
            }
        }
        else {
            if(!getXfjbTbsFromDb(null,2,xfjbTbList,errMsg)) {
                return false;
            }
        }
        for(TaskXfjbTb xfjbTb:xfjbTbList){
            boolean bHasPrj=false;
            for(TaskXfjbPrj prj:xfjbPrjList){
                if(prj.getId().equals(xfjbTb.getPrjid())){
                    bHasPrj=true;
                }
            }
            if(!bHasPrj){
                TaskXfjbPrj prj=new TaskXfjbPrj();
                if(!getXfjbPrjByPrjid(xfjbTb.getPrjid(),prj,errMsg)){
                    return false;
                }
                if(!TextUtils.isEmpty(prj.getId())){
                    xfjbPrjList.add(prj);
                }
            }
        }
        return true;
    }

    /**
     * Copies the tb_task_wjbs_prj row whose f_id equals strPrjid and whose f_bizid is the literal
     * '2' into prj. It returns true even when no row matches, in which case prj is left untouched.
     */
    public boolean getWjbsPrjByPrjid(String strPrjid,TaskWjbsPrj prj,StringBuffer errMsg){
        boolean bOk = false;
        errMsg.setLength(0);

        Cursor cursor = null;

        try {
            // 按工程id查询工程
            String strQuery = String.format(
                    Locale.getDefault(),
                    "select * from %s where f_bizid = '%s' and f_id = ?",
                    "tb_task_wjbs_prj",
                    "2");

            // String.valueOf turns a null strPrjid into the text "null", so the query runs and
            // simply matches no row with that id.
            cursor = m_DbGallery.rawQuery(strQuery, new String[]{String.valueOf(strPrjid)});
            // Each matching row overwrites every field, so if several rows share the id, the last
            // row read wins.
            while (cursor.moveToNext()) {
                prj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                prj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                prj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                prj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                prj.setZl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zl")), "null", ""));
                prj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                prj.setStqlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_stqlx")), "null", ""));
                prj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                prj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                prj.setXfjbPrjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_comprjid")), "null", ""));
            }

            // Reaching here means the query ran; it does not mean a row was found.
            bOk = true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getWjbsPrjByPrjid error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getWjbsPrjByPrjid error: " + e.getMessage());
        }finally {
            if (cursor != null)
                cursor.close();
        }

        return  bOk;
    }

    /**
     * Returns the first row with f_bizid '2' and f_comprjid equal to strXfjbPrjid whose f_id is
     * non-empty. It returns null both when no such row exists and on error, so callers tell the
     * two apart by checking errMsg.
     */
    public TaskWjbsPrj getWjbsPrjByXfjbPrjid(String strXfjbPrjid,StringBuffer errMsg){
        TaskWjbsPrj prj=null;
        errMsg.setLength(0);

        Cursor cursor = null;

        try {
            // 按关联工程id查询工程，取第一条id非空的记录
            String strQuery = String.format(
                    Locale.getDefault(),
                    "select * from %s where f_bizid = '%s' and f_comprjid = ?",
                    "tb_task_wjbs_prj",
                    "2");

            cursor = m_DbGallery.rawQuery(strQuery, new String[]{String.valueOf(strXfjbPrjid)});
            while (cursor.moveToNext()) {
                String strId=StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", "");
                // Rows whose id comes back empty are skipped, so the scan moves on to the next
                // candidate.
                if(!TextUtils.isEmpty(strId)){
                    prj=new TaskWjbsPrj();
                    prj.setId(strId);
                    prj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                    prj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                    prj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                    prj.setZl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zl")), "null", ""));
                    prj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                    prj.setStqlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_stqlx")), "null", ""));
                    prj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                    prj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                    prj.setXfjbPrjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_comprjid")), "null", ""));
                    // Stops at the first usable row; any later matches are ignored.
                    break;
                }
            }

        } catch (Exception e) {
            // Reset so that a partly filled bean is never returned after a failure.
            prj=null;
            e.printStackTrace();
            errMsg.append("getWjbsPrjByXfjbPrjid error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getWjbsPrjByXfjbPrjid error: " + e.getMessage());
        }finally {
            if (cursor != null)
                cursor.close();
        }

        return  prj;
    }

    /**
     * Returns the number of tb_task_wjbs_prj rows with f_bizid '2', or -1 when the query fails or
     * yields no row.
     */
    public int getWjbsPrjSize(StringBuffer errMsg){
        errMsg.setLength(0);

        Cursor cursor = null;

        try {
            // 统计工程数
            String strQuery = String.format(
                    Locale.getDefault(),
                    "select count(*) as result  from %s where f_bizid = '%s'",
                    "tb_task_wjbs_prj",
                    "2");

            cursor = m_DbGallery.rawQuery(strQuery, null);

            // -1 is what the caller gets back if the cursor has no row; the return below also
            // yields -1 in that case.
            int nCount=-1;
            while (cursor.moveToNext()) {
                nCount=cursor.getInt(0);
                // The method returns from inside the loop as soon as it reads the first row, which
                // holds the count; the finally block still runs after this return.
                cursor.close();
                return nCount;
            }         
        }catch (Exception e){
            // Unlike the other methods, errMsg here receives only the exception message, without
            // the method-name prefix.
            errMsg.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getWjbsPrjSize error: " + e.getMessage());
        }finally {
            if (cursor != null)
                cursor.close();
        }
        // Reached after an exception or when the cursor had no row.
        return -1;
    }
}
