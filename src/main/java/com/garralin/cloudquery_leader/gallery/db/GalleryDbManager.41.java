/*
 * Reads task rows from the tb_task_xmjg table and project rows from the tb_app_task_prj table, and
 * copies each column into TaskXcJgTb or TaskPrj beans. Every public method follows one contract:
 * it empties the caller's StringBuffer, fills an object or list that the caller supplies, and
 * returns true on success. On failure it returns false after writing the error text both to the
 * buffer and to LogManager. All queries run against the one static database handle, so that handle
 * must be open before any method is called. The project lookup also calls two helper methods in
 * the same class, which add per-state and total task figures to the project bean.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {

    //表名：app_task_prj
    private static final String TB_APP_TASK_PRJ = "tb_app_task_prj";
    //表名：task_xmjg
    private static final String TB_TASK_XMJG = "tb_task_xmjg";

    /**
     * Static, so every instance of the class shares this one handle. Each query uses it without a
     * null check, so it must be set and open before any method runs.
     */
    private static SQLiteDatabase m_DbGallery;

    /**
     * Used here only as the context argument when errors are saved through LogManager.saveErrLog.
     */
    private Context m_context;

    /**
     * Loads the tb_task_xmjg row whose f_id equals xmjgTbId into xcJgTb. If no row matches, the
     * method still returns true and leaves xcJgTb unchanged, so check a field such as the id to
     * see whether anything was found. logBuffer must not be null, because it is cleared before the
     * try block starts.
     */
    public boolean getXmjgTbByIdFromDb(String xmjgTbId, TaskXcJgTb xcJgTb,
                                       StringBuffer logBuffer){
        logBuffer.setLength(0);
        if (xcJgTb == null){
            logBuffer.append("getXmjgTbByIdFromDb xcJgTb cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            // The table name is formatted into the text because an SQL placeholder can only bind a
            // value. The id is not spliced into the text; it is passed as a bound argument.
            String sql = String.format(Locale.getDefault(), "select * from %s " +
                    "where f_id = ?", TB_TASK_XMJG);
            // String.valueOf turns a null id into the text "null". A null id therefore matches
            // only a row whose f_id holds exactly that text.
            cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(xmjgTbId)});
            // Each matching row is copied into the same object. With one row per f_id the bean
            // holds that row; if rows share an f_id, the last row read wins.
            while (cursor.moveToNext()){
                // If a column name is missing from the table, getColumnIndex returns -1. Reading
                // index -1 throws, which leads to the catch block and a false result.
                xcJgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                xcJgTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                xcJgTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                xcJgTb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                xcJgTb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                xcJgTb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                xcJgTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                xcJgTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                xcJgTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                xcJgTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                xcJgTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                xcJgTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                xcJgTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                xcJgTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                xcJgTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                xcJgTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                // Integer columns are read directly; SQLite reads a NULL value as 0. The two flags
                // below become true only for the value 1, so 0, 2 or NULL all give false.
                xcJgTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                xcJgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                xcJgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logBuffer.append("getXmjgTbByIdFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getXmjgTbByIdFromDb error: " + e.getMessage());
            // Returning from the catch block still runs the finally block, so the cursor is closed
            // on this path as well.
            return false;

        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Matches xmjgId against the f_prjid column and writes every matching row into the one
     * taskXcJgTb, so after several matches it holds the last row's values. An empty id is not
     * rejected; it matches rows whose f_prjid is empty. If nothing matches, the method returns
     * true and the bean is left untouched.
     */
    public boolean getXmjgTbsByPrjIdFromDb(String xmjgId, TaskXcJgTb taskXcJgTb, StringBuffer logBuffer){
        logBuffer.setLength(0);
        // Android's bind arguments do not accept null, and xmjgId is bound below without
        // conversion. This check therefore stops the call before rawQuery would throw.
        if (xmjgId == null){
            logBuffer.append("getXmjgTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }
        if (taskXcJgTb == null){
            logBuffer.append("getXmjgTbsByPrjIdFromDb taskXcJgTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s " +
                    "where f_prjid = ?", TB_TASK_XMJG);
            cursor = m_DbGallery.rawQuery(sql, new String[]{xmjgId});
            while (cursor.moveToNext()){
                taskXcJgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskXcJgTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskXcJgTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                taskXcJgTb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                taskXcJgTb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                taskXcJgTb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                taskXcJgTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                taskXcJgTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskXcJgTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskXcJgTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                taskXcJgTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                taskXcJgTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskXcJgTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                taskXcJgTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                taskXcJgTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                taskXcJgTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                taskXcJgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                // Unlike the other loaders, this one reads the task state as a string and hands it
                // to StringUtil.getInt with 0 as the second argument, instead of using
                // cursor.getInt.
                taskXcJgTb.setTaskState(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_task_state")), 0));
                taskXcJgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logBuffer.append("getXmjgTbsByPrjIdFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getXmjgTbsByPrjIdFromDb error: " + e.getMessage());
            return false;

        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    //通过项目id和任务状态获取项目图斑list，状态为9时不按状态筛选
    public boolean getXmjgTbsFromDb(String ybrwPrjId, int taskState, List<TaskXcJgTb> xcjgTbList,
                                    StringBuffer logBuffer){
        logBuffer.setLength(0);
        if (xcjgTbList == null){
            logBuffer.append("getXmjgTbsFromDb xcjgTbList cannot be null");
            return false;
        }
        // The list is cleared before the query runs. If the query fails, the caller gets false
        // together with an empty or partly filled list. Rows are appended in cursor order.
        xcjgTbList.clear();
        Cursor cursor = null;
        try {
            String sql;
            String[] args = null;
            // A null or empty project id leaves args null, which rawQuery accepts because those
            // SQL strings have no placeholder. Otherwise the id goes into args and binds to the
            // single ? in the project branches.
            if (TextUtils.isEmpty(ybrwPrjId)){
                //全部图斑
                if (taskState == 9){
                    // The bizid "4" is written into the text as a quoted literal, and the state
                    // goes in as a number through %d; only the project id is bound. Example:
                    // taskState 2 with no project id gives "select * from tb_task_xmjg where
                    // f_bizid = '4' and f_task_state = 2".
                    sql = String.format(Locale.getDefault(), "select * from %s " +
                            "where f_bizid = '%s'", TB_TASK_XMJG, "4");
                }else {
                    sql = String.format(Locale.getDefault(), "select * from %s " +
                            "where f_bizid = '%s' and f_task_state = %d", TB_TASK_XMJG, "4", taskState);
                }
            }else {//指定项目
                args = new String[]{ybrwPrjId};
                if (taskState == 9){
                    sql = String.format(Locale.getDefault(), "select * from %s " +
                            "where f_bizid = '%s' and f_prjid = ?", TB_TASK_XMJG, "4");
                }else {
                    sql = String.format(Locale.getDefault(), "select * from %s " +
                            "where f_bizid = '%s' and f_prjid = ? and f_task_state = %d", TB_TASK_XMJG,
                            "4", taskState);
                }
            }
            cursor = m_DbGallery.rawQuery(sql, args);
            while (cursor.moveToNext()){
                // A new bean is made for each row, so the list elements share no state with one
                // another.
                TaskXcJgTb task = new TaskXcJgTb();
                task.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                task.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                task.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                task.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                task.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                task.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                task.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                task.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                task.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                task.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                task.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                task.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                task.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                task.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                task.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                task.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                task.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                task.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                task.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                xcjgTbList.add(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logBuffer.append("getXmjgTbsFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getXmjgTbsFromDb error: " + e.getMessage());
            return false;

        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return true;
    }

    //通过项目id和任务状态列表获取项目图斑list，列表为空或含9时不按状态筛选
    public boolean getXmjgTbsFromDb(String ybrwPrjId, List<Integer> taskStates, List<TaskXcJgTb> xcjgTbList,
                                    StringBuffer logBuffer){
        logBuffer.setLength(0);
        if (xcjgTbList == null){
            logBuffer.append("getXmjgTbsFromDb xcjgTbList cannot be null");
            return false;
        }
        // Same contract as the single-state version: the list is cleared first, and on failure
        // false comes back with whatever rows were already added.
        xcjgTbList.clear();
        Cursor cursor = null;
        try {
            String sql;
            String[] args = null;
            if (TextUtils.isEmpty(ybrwPrjId)){
                //全部包下的图斑
                if (!CollectionUtil.isEmpty(taskStates) && !taskStates.contains(9)){
                    StringBuilder stringBuilder = new StringBuilder();
                    for (Integer state : taskStates) {
                        // The separator is added only when the builder already has text, so the
                        // chain never starts or ends with "or".
                        if (stringBuilder.length() > 0){
                            stringBuilder.append(" or ");
                        }
                        stringBuilder.append(" f_task_state = ").append(state);
                    }
                    // The OR chain is wrapped in parentheses because AND binds tighter than OR.
                    // Without them, the bizid condition would apply only to the first state in the
                    // chain.
                    sql = String.format(Locale.getDefault(), "select * from %s " +
                            "where f_bizid = '%s' and (%s)", TB_TASK_XMJG, "4",
                            stringBuilder.toString());
                }else {
                    sql = String.format(Locale.getDefault(), "select * from %s " +
                            "where f_bizid = '%s'", TB_TASK_XMJG, "4");
                }
            }else {//指定项目下的图斑
                // The project id is bound as the only argument. In both branches below, the single
                // ? for f_prjid comes before any state text.
                args = new String[]{ybrwPrjId};
                if (!CollectionUtil.isEmpty(taskStates) && !taskStates.contains(9)){
                    StringBuilder stringBuilder = new StringBuilder();
                    for (Integer state : taskStates) {
                        if (stringBuilder.length() > 0){
                            stringBuilder.append(" or ");
                        }
                        stringBuilder.append(" f_task_state = ").append(state);
                    }
                    // With taskStates [1, 3] this gives "... where f_bizid = '4' and f_prjid = ?
                    // and ( f_task_state = 1 or  f_task_state = 3)", with the project id bound to
                    // the placeholder. The parentheses keep the project filter applied to every
                    // state.
                    sql = String.format(Locale.getDefault(), "select * from %s " +
                            "where f_bizid = '%s' and f_prjid = ? and (%s)", TB_TASK_XMJG,
                            "4", stringBuilder.toString());
                }else {
                    sql = String.format(Locale.getDefault(), "select * from %s " +
                            "where f_bizid = '%s' and f_prjid = ?", TB_TASK_XMJG,
                            "4");
                }
            }
            cursor = m_DbGallery.rawQuery(sql, args);
            while (cursor.moveToNext()){
                TaskXcJgTb task = new TaskXcJgTb();
                task.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                task.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                task.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                task.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                task.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                task.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                task.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                task.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                task.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                task.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                task.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                task.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                task.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                task.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                task.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                task.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                task.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                task.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                task.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                xcjgTbList.add(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logBuffer.append("getXmjgTbsFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getXmjgTbsFromDb error: " + e.getMessage());
            return false;

        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return true;
    }

    //通过项目id获取项目
    public boolean getYbrwPrjByPrjid(String ybrwPrjId, TaskPrj ybrwPrj, StringBuffer logBuffer){
        // ybrwPrj is not null-checked. A row is found only when f_id matches and f_bizid is "1" in
        // the same row. If nothing matches, the method returns true and ybrwPrj is left unchanged.
        logBuffer.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where " +
                    "f_bizid = '%s' and f_id = ?",
                    TB_APP_TASK_PRJ, "1");
            // As in the single-row task lookup, String.valueOf turns a null id into the text
            // "null", which then becomes the bound value.
            cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(ybrwPrjId)});
            // The two helper calls run inside the loop, once for each matching row, while this
            // cursor is still open on the shared database.
            while (cursor.moveToNext()) {
                ybrwPrj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                ybrwPrj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                ybrwPrj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                ybrwPrj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                // The project's area comes from the f_mj column, the same column name the task
                // loaders read into setMj.
                ybrwPrj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                ybrwPrj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                ybrwPrj.setAssignTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                ybrwPrj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));

                //获取项目下各种状态的图斑数量，结果不影响返回值
                getTbStateFromDb(ybrwPrj, logBuffer);

                //获取项目下图斑数量
                if (!setTbNumToPrj(ybrwPrj, logBuffer)){
                    // Returning here leaves the loop early, and the finally block still closes the
                    // cursor. logBuffer keeps whatever the helper left in it, since nothing is
                    // appended to it here.
                    return false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            logBuffer.append("getYbrwPrjByPrjid error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getYbrwPrjByPrjid error: " + e.getMessage());
            return false;

        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        // true here covers both a filled bean and a lookup that matched no row.
        return true;
    }

}
