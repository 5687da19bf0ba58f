/*
 * Reads task and project rows from the gallery SQLite database into bean objects, and counts
 * projects by business id. Each method first clears the caller's StringBuffer, then runs one raw
 * query on the shared static handle m_DbGallery and closes the cursor in a finally block. On an
 * exception, the method writes a message into the buffer and to the error log through m_context.
 * It then signals failure through its return value: false for the bean readers and -1 for the
 * counters. A null database handle throws inside the try block, so it ends up on this same failure
 * path.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

/*
 * Query methods that read task and project rows from the gallery database into beans
 * and report errors through the given buffer and the error log.
 */
public class GalleryDbManager {
    /**
     * Shared by every instance because it is static; all queries in this class run against it, so
     * it must be open before any method is called.
     */
    private static SQLiteDatabase m_DbGallery;

    /**
     * Used only as the context argument when errors are written to the log.
     */
    private Context m_context;

    /**
     * Fills dczfTbList with tb_task_dczf rows whose f_task_state_tj is 0 and whose f_task_state is
     * not 0, optionally limited to one project; returns true on success, including when no rows
     * match.
     */
    public boolean getWtjDczfTbsFromDb(String prjid,
                                       List<TaskDczfTb> dczfTbList,
                                       StringBuffer strError) {
        // Clearing first means that after a successful call the buffer is empty rather than
        // holding an older message.
        strError.setLength(0);
        // This check comes before clear(), so a null list is rejected without an exception and the
        // method returns false.
        if (dczfTbList == null) {
            strError.append("getDczfTbsFromDb dczfTbList cannot be null");
            return false;
        }
        // Earlier contents are dropped, so the list holds only this query's rows; on a later
        // exception it keeps whatever rows were added before the failure.
        dczfTbList.clear();
        Cursor cursor = null;
        try {
            String sql;
            String[] selectionArgs = null;
            // A null or empty prjid skips the project filter and selects matching rows from every
            // project; otherwise prjid is bound as a parameter rather than formatted into the SQL.
            if (!TextUtils.isEmpty(prjid)) {
                sql = String.format(Locale.getDefault(),
                        "select * from %s where f_prjid = ? and f_task_state_tj = %d and f_task_state != %d",
                        "tb_task_dczf",
                        0,
                        0);
                selectionArgs = new String[]{prjid};
            } else {
                // With no selection arguments, rawQuery receives null for selectionArgs, which
                // suits SQL that has no placeholders.
                sql = String.format(Locale.getDefault(),
                        "select * from %s where f_task_state_tj = %d and f_task_state != %d",
                        "tb_task_dczf",
                        0,
                        0);
            }

            // The cursor is assigned before iteration so that the finally block can close it even
            // if reading a column throws.
            cursor = m_DbGallery.rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                TaskDczfTb dczfTb = new TaskDczfTb();
                dczfTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // The business id is set to the constant "6" rather than read from the row, so
                // every bean from this query carries the same value.
                dczfTb.setBizid("6");
                dczfTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                dczfTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                dczfTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                dczfTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                dczfTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                dczfTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                dczfTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                dczfTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                dczfTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));

                dczfTb.setYjcds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ds")), "null", ""));
                dczfTb.setYjcts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ts")), "null", ""));
                dczfTb.setYjcmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_mj")), "null", ""));
                dczfTb.setZjds(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ds")), "null", ""));
                dczfTb.setZjts(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ts")), "null", ""));
                dczfTb.setZjmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_mj")), "null", ""));
                dczfTb.setOutresult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_outresult")), "null", ""));
                dczfTb.setResult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                dczfTb.setWtlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wtlx")), "null", ""));
                // Integer columns are read directly with getInt, without the string helper that is
                // applied to the text columns.
                dczfTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                dczfTb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                dczfTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                dczfTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                dczfTb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                // Only a stored 1 counts as true; 0, 2 or any other value gives false.
                dczfTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                dczfTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                dczfTb.setOutDescBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descbefore")), "null", ""));
                dczfTb.setOutDateBefore(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_datebefore")), "null", ""));
                dczfTb.setOutDescAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descafter")), "null", ""));
                dczfTb.setOutDateAfter(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_dateafter")), "null", ""));
                dczfTb.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));

                // Older databases may lack these columns
                if (cursor.getColumnIndex("f_shape_g") != -1) {
                    dczfTb.setShapeG(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                }
                if (cursor.getColumnIndex("f_shape_b") != -1) {
                    dczfTb.setShapeB(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                }
                dczfTbList.add(dczfTb);
            }
        } catch (Exception e) {
            e.printStackTrace();
            strError.append("getDczfTbsFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getDczfTbsFromDb error: " + e.getMessage());
            return false;
        } finally {
            // The cursor is null when formatting the SQL or rawQuery itself threw, so this check
            // avoids a second exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Counts projects with business id 6 in tb_task_dczf_prj that have at least one task in
     * tb_task_dczf with f_ismycreate = 0; the condition is on the tasks, not on the project row.
     */
    public int getXfDczfPrjSize(StringBuffer strError) {
        strError.setLength(0);
        Cursor cursor = null;
        try {
            // Table names and the business id are formatted directly into the SQL text; no value
            // comes from the caller.
            String sql = String.format(Locale.getDefault(),
                    "select count(*) as result  from %s where f_bizid = '%s' and f_id in (select f_prjid from %s where f_ismycreate = 0)",
                    "tb_task_dczf_prj",
                    "6",
                    "tb_task_dczf");
            cursor = m_DbGallery.rawQuery(sql, null);
            // count(*) yields exactly one row, so the first iteration returns the count; the
            // finally block still closes the cursor after the return.
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            strError.append("getXfDczfPrjSize error: " + e.getMessage());
            LogManager.saveErrLog(m_context, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached only when the query failed, so -1 separates an error from a real count of 0.
        return -1;
    }

    /**
     * Counts rows in tb_app_task_lzgd_prj with business id 7 and f_ismycreate = 0; it uses the
     * same table as getXfLzgdPrjSize and differs only in the business id.
     */
    public int getXfJflzPrjSize(StringBuffer strError) {
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select count(*) as result  from %s where f_bizid = '%s' and f_ismycreate = 0",
                    "tb_app_task_lzgd_prj",
                    "7");
            // The loop returns on its first row; the fall-through to -1 is therefore the error
            // path.
            cursor = m_DbGallery.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            strError.append("getXfLzgdPrjSize error: ");
            strError.append(e.getMessage());
            LogManager.saveErrLog(m_context, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Same count as getXfJflzPrjSize on the same table, but for business id "-7"; the id is
     * compared as a quoted string.
     */
    public int getXfLzgdPrjSize(StringBuffer strError) {
        strError.setLength(0);
        Cursor cursor = null;
        try {
            // For example, a table holding two rows with f_bizid '-7' and f_ismycreate 0, plus one
            // row with '7', gives 2 here and 1 from getXfJflzPrjSize.
            String sql = String.format(Locale.getDefault(),
                    "select count(*) as result  from %s where f_bizid = '%s' and f_ismycreate = 0",
                    "tb_app_task_lzgd_prj",
                    "-7");

            cursor = m_DbGallery.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            strError.append("getXfLzgdPrjSize error: ");
            strError.append(e.getMessage());
            LogManager.saveErrLog(m_context, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Copies the tb_task_complaint_prj row with business id 5 and the given id into the caller's
     * prj object instead of returning a new one.
     */
    public boolean getXfjbPrjByPrjid(String prjid,
                                     TaskXfjbPrj prj,
                                     StringBuffer strError) {
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_bizid = '%s' and f_id = ?",
                    "tb_task_complaint_prj",
                    "5");

            // prjid is bound as a parameter. If no row matches, the loop never runs, prj is left
            // untouched, and the method still returns true, so callers cannot detect a missing
            // project from the return value.
            cursor = m_DbGallery.rawQuery(sql, new String[]{prjid});
            // With several matching rows, each one overwrites prj in turn, so the last row read
            // wins.
            while (cursor.moveToNext()) {
                prj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                prj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                prj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                prj.setCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_code")), "null", ""));
                prj.setXzqdm(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                prj.setAddress(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_address")), "null", ""));
                prj.setSource(cursor.getInt(cursor.getColumnIndex("f_source")));
                prj.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                prj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                prj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                prj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                prj.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) ==
                        1);
            }
            // Returning inside the try still runs the finally block, which closes the cursor.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            strError.append("getXfjbPrjByPrjid error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getXfjbPrjByPrjid error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception, for example a null prj when a row was found.
        return false;
    }

    /**
     * Counts all tb_task_complaint_prj rows with business id 5, whatever their f_ismycreate value.
     */
    public int getXfjbPrjSize(StringBuffer strError) {
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select count(*) as result  from %s where f_bizid = '%s'",
                    "tb_task_complaint_prj",
                    "5");
            cursor = m_DbGallery.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            strError.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getXfjbPrjSize error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // -1 marks a failed query; in this method the buffer holds only the exception message,
        // without a method-name prefix.
        return -1;
    }
}
