/*
 * Loads task rows from the tb_task_wjbs table of the gallery SQLite database into TaskWjbsTb
 * objects, keeping only rows whose f_bizid is '2' and optionally filtering by project id and task
 * state. The two getWjbsTbsFromDb overloads differ only in how the state filter is given: a single
 * code, or a list of codes joined with OR. Both follow the same path: clear the caller's info
 * buffer, check and empty the output list, build and run the query on the shared static database
 * handle, map each row, look up one picture path for it through getLastPicPath, then append it. A
 * false return means info holds the reason.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

/**
 * Methods here report failure through a boolean result plus a caller-supplied StringBuffer, not
 * through exceptions, so callers must check the return value before using the list.
 */
@SuppressWarnings("ALL")
public class GalleryDbManager {
    /**
     * Static, so every instance queries through the same connection; it must be open before either
     * query method runs, otherwise rawQuery throws and the call returns false.
     */
    private static SQLiteDatabase m_DbGallery;
    /**
     * Passed only to LogManager.saveErrLog when a query fails.
     */
    private Context m_context;

    //#region TASK_WJBS

    /**
     * 根据 项目id 和 任务状态 获取对应的任务列表
     *
     * @param state 任务状态，9:全部
     */
    @SuppressLint("Range")
    public boolean getWjbsTbsFromDb(String queryPrjId, int state, List<TaskWjbsTb> wjbsTbList, StringBuffer info) {
        // Cleared first, so on success info is empty and on failure it holds only this call's
        // message or whatever getLastPicPath appended.
        info.setLength(0);

        if (wjbsTbList == null) {
            info.append("getWjbsTbsFromDb wjbsTbList cannot be null");
            return false;
        }
        // Results replace the list's previous contents instead of being appended to them.
        wjbsTbList.clear();

        String TABLE_TASK_WJBS = "tb_task_wjbs";

        Cursor cursor = null;
        try {
            String sql = "";
            String[] args = null;
            // Written into the SQL as the quoted text '2', because f_bizid is compared as a string
            // in every branch.
            int type = 2;
            if (TextUtils.isEmpty(queryPrjId)) {
                // Here 9 is the "all states" code, so only f_bizid filters, e.g. "select * from
                // tb_task_wjbs where f_bizid = '2'".
                if (state == 9) {
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s'", TABLE_TASK_WJBS, type + "");
                } else {
                    // With state 3 this gives "... where f_bizid = '2' and f_task_state = 3"; the
                    // int is formatted with %d, so no quoting is involved.
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_task_state = %d", TABLE_TASK_WJBS, type + "", state);
                }
            } else {
                // 项目id 作为参数绑定，避免拼接进 SQL
                if (state == 9) {
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ?", TABLE_TASK_WJBS, type + "");
                } else {
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ? and f_task_state = %d", TABLE_TASK_WJBS, type + "", state);
                }
                // Set only in this branch; in the empty-project branch args stays null, which
                // rawQuery accepts because those queries contain no placeholder.
                args = new String[]{queryPrjId};
            }
            cursor = m_DbGallery.rawQuery(sql, args);

            // Columns are found by name, and @SuppressLint("Range") silences lint about
            // getColumnIndex possibly returning -1 if a column is missing.
            while (cursor.moveToNext()) {
                TaskWjbsTb wjbsTb = new TaskWjbsTb();
                // Every text column passes through StringUtil.getString with the literals "null"
                // and "" before it is stored.
                wjbsTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                wjbsTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                wjbsTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                wjbsTb.setBslx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bslx")), "null", ""));
                wjbsTb.setXmyt(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xmyt")), "null", ""));
                wjbsTb.setWyhcjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyhcjl")), "null", ""));
                wjbsTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                wjbsTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                wjbsTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                wjbsTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                wjbsTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                wjbsTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                wjbsTb.setJsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_mj")), "null", ""));
                wjbsTb.setJssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_sl")), "null", ""));
                wjbsTb.setYsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_jzmj")), "null", ""));
                wjbsTb.setYssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_sl")), "null", ""));
                wjbsTb.setRzmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_jzmj")), "null", ""));
                wjbsTb.setRzsl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_sl")), "null", ""));
                wjbsTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                wjbsTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                wjbsTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                wjbsTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                wjbsTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                // Only the stored value 1 counts as true; 0, any other number, or a SQL NULL (read
                // by getInt as 0) gives false.
                wjbsTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                wjbsTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                //取一张图片的照片路径
                if (!getLastPicPath(wjbsTb, info)) {
                    return false;
                }

                wjbsTbList.add(wjbsTb);
            }
            // Reaching this line with no matching rows still returns true with an empty list.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The exception message goes both to the caller through info and to the persistent
            // error log.
            info.append("getWjbsTbsFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getWjbsTbsFromDb error: " + e.getMessage());
        } finally {
            // Closing happens here so the cursor is released on success, on the early return from
            // getLastPicPath, and after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after the catch block, so every exception ends as a false result.
        return false;
    }

    /**
     * 根据 项目id 和 任务状态 获取对应的任务列表
     *
     * @param state 任务状态List，为空或含 9 时不按状态筛选
     */
    @SuppressLint("Range")
    public boolean getWjbsTbsFromDb(String queryPrjId, List<Integer> state, List<TaskWjbsTb> wjbsTbList, StringBuffer info) {
        info.setLength(0);

        if (wjbsTbList == null) {
            info.append("getWjbsTbsFromDb wjbsTbList cannot be null");
            return false;
        }
        wjbsTbList.clear();

        String TABLE_TASK_WJBS = "tb_task_wjbs";

        Cursor cursor = null;
        try {
            String sql = "";
            String[] args = null;
            int type = 2;
            if (TextUtils.isEmpty(queryPrjId)) {
                // An empty list or one containing 9 disables state filtering; e.g. [1, 9] returns
                // every state, because 9 overrides the other codes.
                if (CollectionUtil.isEmpty(state) || state.contains(9)) {
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s'", TABLE_TASK_WJBS, type + "");
                } else {
                    StringBuilder sb = new StringBuilder();
                    // For [1, 3] this builds " f_task_state = 1 or  f_task_state = 3"; a repeated
                    // code only repeats a term, and a null element would be appended as the text
                    // null.
                    for (Integer i : state) {
                        if (sb.length() > 0) {
                            sb.append(" or ");
                        }
                        sb.append(" f_task_state = ").append(i);
                    }

                    // The parentheses keep the OR chain grouped, so f_bizid = '2' applies to every
                    // alternative rather than only to the first.
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and (%s)", TABLE_TASK_WJBS, type + "", sb.toString());
                }
            } else {
                // 项目id 作为参数绑定，避免拼接进 SQL
                if (CollectionUtil.isEmpty(state) || state.contains(9)) {
                    // Same as the project-less branch, but the project id is bound through the ?
                    // placeholder and never formatted into the SQL text.
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ?", TABLE_TASK_WJBS, type + "");
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (Integer i : state) {
                        if (sb.length() > 0) {
                            sb.append(" or ");
                        }
                        sb.append(" f_task_state = ").append(i);
                    }

                    // The placeholder comes before the formatted state group, so the
                    // single-element args array still lines up with the only ?.
                    sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_prjid = ? and (%s)", TABLE_TASK_WJBS, type + "", sb.toString());
                }
                args = new String[]{queryPrjId};
            }
            cursor = m_DbGallery.rawQuery(sql, args);

            // The row mapping here is the same as in the single-state overload, so a column added
            // to one should be added to both.
            while (cursor.moveToNext()) {
                TaskWjbsTb wjbsTb = new TaskWjbsTb();
                wjbsTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                wjbsTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                wjbsTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                wjbsTb.setBslx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bslx")), "null", ""));
                wjbsTb.setXmyt(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xmyt")), "null", ""));
                wjbsTb.setWyhcjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyhcjl")), "null", ""));
                wjbsTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                wjbsTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                wjbsTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                wjbsTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                wjbsTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                wjbsTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                wjbsTb.setJsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_mj")), "null", ""));
                wjbsTb.setJssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_sl")), "null", ""));
                wjbsTb.setYsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_jzmj")), "null", ""));
                wjbsTb.setYssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_sl")), "null", ""));
                wjbsTb.setRzmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_jzmj")), "null", ""));
                wjbsTb.setRzsl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_sl")), "null", ""));
                wjbsTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                wjbsTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                wjbsTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                wjbsTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                wjbsTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                wjbsTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                wjbsTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                //取一张图片的照片路径
                if (!getLastPicPath(wjbsTb, info)) {
                    return false;
                }

                wjbsTbList.add(wjbsTb);
            }
            // An empty result set is still a success, leaving the list empty.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("getWjbsTbsFromDb error: " + e.getMessage());
            // The log entry carries the same text appended to info, so the two can be matched when
            // tracing a failure.
            LogManager.saveErrLog(m_context, "getWjbsTbsFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                // This runs on every exit path, including the early return after getLastPicPath
                // fails.
                cursor.close();
            }
        }
        // Only the exception path reaches this line.
        return false;
    }

    //#endregion
}
