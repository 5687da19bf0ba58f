/*
 * Reads rows of the SQLite table tb_app_task_lzgd_zd that match a given f_prjid, either mapping
 * each row into a TaskLzgdTb bean or counting the rows. All three methods share the static handle
 * m_DbGallery for the query and m_context for error logging, and none of them checks these fields
 * first; a null handle surfaces as an exception inside the try block and is reported like any
 * other failure. Each method empties the caller's StringBuffer on entry, and on failure writes a
 * message there, logs it through LogManager, and returns false or 0. The two list methods differ
 * only in their where clause, and the count method uses the same filter as the second list method.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {
    /**
     * Static, so every instance of this class queries through the same database handle; the
     * methods here only read from it and never open or close it.
     */
    private static SQLiteDatabase m_DbGallery;
    /**
     * Used only as the first argument to LogManager.saveErrLog when a query fails.
     */
    private Context m_context;


    /*
     * 根据发现ID获取落宗归档表记录
     */
    public boolean getLzgdTbsByPrjIdFromDb(String prjId, List<TaskLzgdTb> lzgdTbs, StringBuffer strErrorMsg) {
        // Clearing first means the buffer is empty after a successful call, so its length gives
        // the same answer as the return value, and text left from an earlier call never shows up
        // here.
        strErrorMsg.setLength(0);

        // Only null is rejected; an empty id still runs the query and matches only rows whose
        // f_prjid is the empty string.
        if (prjId == null) {
            strErrorMsg.append("getLzgdTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }

        // With a null list, rows go into a list local to this call, so the caller receives none of
        // them even though the method returns true. A non-null list is emptied first, so its
        // contents are replaced by the results rather than added to.
        if (lzgdTbs == null) {
            lzgdTbs = new ArrayList<TaskLzgdTb>();
        } else {
            lzgdTbs.clear();
        }

        Cursor cursor = null;
        try {
            // The table name goes in through %s because SQLite placeholders bind only values, not
            // identifiers, while prjId is passed through the ? binding. The locale has no effect
            // here because the only specifier is %s with a String.
            String szSql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ? order by f_createtime",
                    "tb_app_task_lzgd_zd");
            // The cursor starts before the first row, so the while loop visits each row exactly
            // once; a query with no matches leaves the list empty and the method still returns
            // true.
            cursor = m_DbGallery.rawQuery(szSql, new String[]{prjId});

            while (cursor.moveToNext()) {
                TaskLzgdTb lzgdTb = new TaskLzgdTb();

                // The id goes through StringUtil.getString, while every other text column below
                // goes through getStringIgnoreCase with the same "null" and "" arguments.
                lzgdTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));

                // Not read from the table: every bean built here gets the constant "-7".
                lzgdTb.setBizid("-7");
                lzgdTb.setPrjid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                lzgdTb.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                lzgdTb.setTbmj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                // getColumnIndex returns -1 when the result set has no such column, so this column
                // is read only when it exists; otherwise the setter is skipped and the bean keeps
                // whatever value it was constructed with.
                if (cursor.getColumnIndex("f_tbmj1")!=-1) {
                    lzgdTb.setTbmj1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj1")), "null", ""));
                }
                lzgdTb.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                lzgdTb.setSign(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                lzgdTb.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                // Reads without a guard, like this one, assume the column exists. Any exception
                // thrown while mapping a row is caught below, and the caller's list keeps the
                // beans that were added before the failing row.
                lzgdTb.setJslx(cursor.getInt(cursor.getColumnIndex("f_jslx")));
                // The flag is stored as an integer and only the value 2 maps to true; for example,
                // f_sfjyfw = 2 gives true, while 0, 1 or any other value gives false.
                lzgdTb.setSfjyfw(cursor.getInt(cursor.getColumnIndex("f_sfjyfw")) == 2);
                lzgdTb.setFwlb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwlb")), "null", ""));
                lzgdTb.setTdly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tdly")), "null", ""));
                lzgdTb.setJfyy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jfyy")), "null", ""));
                // A numeric column read as a double, unlike the area columns above, which are kept
                // as strings.
                lzgdTb.setFwjzmj(cursor.getDouble(cursor.getColumnIndex("f_fwjzmj")));
                lzgdTb.setCs(cursor.getInt(cursor.getColumnIndex("f_cs")));
                lzgdTb.setJszk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszk")), "null", ""));
                lzgdTb.setKgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));
                lzgdTb.setJgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jgsj")), "null", ""));
                lzgdTb.setFwsyqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwsyqk")), "null", ""));
                lzgdTb.setFwjtyt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjtyt")), "null", ""));
                lzgdTb.setWysm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wysm")), "null", ""));
                lzgdTb.setJszt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt")), "null", ""));
                // Same encoding as f_sfjyfw: 2 means true, and any other value means false.
                lzgdTb.setJszt_syzt_sfyz(cursor.getInt(cursor.getColumnIndex("f_jszt_syzt_sfyz")) == 2);
                lzgdTb.setJszt_sfbccm(cursor.getInt(cursor.getColumnIndex("f_jszt_sfbccm")) == 2);
                lzgdTb.setJszt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sfzh")), "null", ""));
                lzgdTb.setJszt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_mz")), "null", ""));
                lzgdTb.setJszt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zy")), "null", ""));
                lzgdTb.setJszt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sjh")), "null", ""));
                lzgdTb.setJszt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zzmm")), "null", ""));
                lzgdTb.setSyzt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt")), "null", ""));
                // Again, only the value 2 produces true.
                lzgdTb.setSyzt_bccm(cursor.getInt(cursor.getColumnIndex("f_syzt_bccm")) == 2);
                lzgdTb.setSyzt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sfzh")), "null", ""));
                lzgdTb.setSyzt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_mz")), "null", ""));
                lzgdTb.setSyzt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zy")), "null", ""));
                lzgdTb.setSyzt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sjh")), "null", ""));
                lzgdTb.setSyzt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zzmm")), "null", ""));
                lzgdTb.setSyzt_qdfwfs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_qdfwfs")), "null", ""));
                lzgdTb.setSyzt_jszt_gx(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_jszt_gx")), "null", ""));
                lzgdTb.setFwjsyj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjsyj")), "null", ""));
                lzgdTb.setXmjszgbm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xmjszgbm")), "null", ""));
                lzgdTb.setJszt_xz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_xz")), "null", ""));
                lzgdTb.setJszt_tyshxydm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_tyshxydm")), "null", ""));
                lzgdTb.setJszt_jszjly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_jszjly")), "null", ""));
                lzgdTb.setJszt_frdb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdb")), "null", ""));
                lzgdTb.setJszt_frdbsfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdbsfzh")), "null", ""));
                lzgdTb.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));

                lzgdTb.setRequestId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                // Unlike the flags above, f_ismain treats 1 as true, so 0 or 2 gives false. This
                // is the same value that the <> 1 filter in the next two queries excludes.
                lzgdTb.setIsmain(cursor.getInt(cursor.getColumnIndex("f_ismain")) == 1);
                lzgdTb.setShape1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                lzgdTb.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                lzgdTb.setShapeB(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                // Coordinates are read as doubles.
                lzgdTb.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                lzgdTb.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));

                // Guarded like f_tbmj1, so the bean keeps its default value when the table lacks
                // this column; where the column exists, 1 means true.
                if (cursor.getColumnIndex("f_needhc")!=-1) {
                    lzgdTb.setNeedhc(cursor.getInt(cursor.getColumnIndex("f_needhc")) == 1);
                }
                // Beans are appended in cursor order, which is ascending f_createtime. Rows that
                // share a timestamp have no defined order among themselves because the query has
                // no tie-breaker.
                lzgdTbs.add(lzgdTb);
            }
        } catch (Exception e) {
            // On any exception the method prints the stack trace, writes the message to the buffer
            // and the error log, and returns false. Rows that were already added stay in the
            // caller's list.
            e.printStackTrace();
            strErrorMsg.append("getLzgdTbsByPrjIdFromDb error: ");
            strErrorMsg.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getLzgdTbsByPrjIdFromDb error: " + e.getMessage());
            return false;
        } finally {
            // The finally block runs on both the normal path and the early return from catch; the
            // null check covers the case where rawQuery throws before the cursor is assigned.
            if (cursor != null) {
                cursor.close();
            }
        }
        // true means the query and mapping completed, including the case where no row matched.
        return true;
    }

    /*
     * 根据发现ID获取落宗归档表不为主图斑的记录
     */
    public boolean getLzgdTbsNotMainByPrjIdFromDb(String prjId, List<TaskLzgdTb> lzgdTbs, StringBuffer strErrorMsg) {
        // Same entry rules as getLzgdTbsByPrjIdFromDb: the buffer is emptied, a null id fails with
        // false, and a null list receives rows that the caller never sees.
        strErrorMsg.setLength(0);

        if (prjId == null) {
            strErrorMsg.append("getLzgdTbsNotMainByPrjIdFromDb prjId cannot be null");
            return false;
        }

        if (lzgdTbs == null) {
            lzgdTbs = new ArrayList<TaskLzgdTb>();
        } else {
            lzgdTbs.clear();
        }

        Cursor cursor = null;
        try {
            // Besides rows with f_ismain = 1, rows where f_ismain is NULL are also excluded,
            // because NULL <> 1 evaluates to NULL and WHERE keeps only rows where the condition is
            // true. For example, rows with f_ismain values 0, 1, 2 and NULL give back only the 0
            // and 2 rows. Results are ordered by f_createtime as before.
            String szSql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ? and f_ismain <> 1 order by f_createtime",
                    "tb_app_task_lzgd_zd");
            cursor = m_DbGallery.rawQuery(szSql, new String[]{prjId});

            while (cursor.moveToNext()) {
                TaskLzgdTb lzgdTb = new TaskLzgdTb();

                // The row mapping repeats the one in getLzgdTbsByPrjIdFromDb column for column, so
                // a change to the table or to TaskLzgdTb needs the same edit in both places.
                lzgdTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));

                lzgdTb.setBizid("-7");
                lzgdTb.setPrjid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                lzgdTb.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                // The same presence check is applied to f_tbmj1 as above; here it is read before
                // f_tbmj.
                if (cursor.getColumnIndex("f_tbmj1")!=-1) {
                    lzgdTb.setTbmj1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj1")), "null", ""));
                }
                lzgdTb.setTbmj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                lzgdTb.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                lzgdTb.setSign(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                lzgdTb.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                lzgdTb.setJslx(cursor.getInt(cursor.getColumnIndex("f_jslx")));
                // The 2-means-true encoding for f_sfjyfw, and for the flags below, matches the
                // method above.
                lzgdTb.setSfjyfw(cursor.getInt(cursor.getColumnIndex("f_sfjyfw")) == 2);
                lzgdTb.setFwlb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwlb")), "null", ""));
                lzgdTb.setTdly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tdly")), "null", ""));
                lzgdTb.setJfyy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jfyy")), "null", ""));
                lzgdTb.setFwjzmj(cursor.getDouble(cursor.getColumnIndex("f_fwjzmj")));
                lzgdTb.setCs(cursor.getInt(cursor.getColumnIndex("f_cs")));
                lzgdTb.setJszk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszk")), "null", ""));
                lzgdTb.setKgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));
                lzgdTb.setJgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jgsj")), "null", ""));
                lzgdTb.setFwsyqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwsyqk")), "null", ""));
                lzgdTb.setFwjtyt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjtyt")), "null", ""));
                lzgdTb.setWysm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wysm")), "null", ""));
                lzgdTb.setJszt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt")), "null", ""));
                lzgdTb.setJszt_syzt_sfyz(cursor.getInt(cursor.getColumnIndex("f_jszt_syzt_sfyz")) == 2);
                lzgdTb.setJszt_sfbccm(cursor.getInt(cursor.getColumnIndex("f_jszt_sfbccm")) == 2);
                lzgdTb.setJszt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sfzh")), "null", ""));
                lzgdTb.setJszt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_mz")), "null", ""));
                lzgdTb.setJszt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zy")), "null", ""));
                lzgdTb.setJszt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sjh")), "null", ""));
                lzgdTb.setJszt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zzmm")), "null", ""));
                lzgdTb.setSyzt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt")), "null", ""));
                lzgdTb.setSyzt_bccm(cursor.getInt(cursor.getColumnIndex("f_syzt_bccm")) == 2);
                lzgdTb.setSyzt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sfzh")), "null", ""));
                lzgdTb.setSyzt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_mz")), "null", ""));
                lzgdTb.setSyzt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zy")), "null", ""));
                lzgdTb.setSyzt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sjh")), "null", ""));
                lzgdTb.setSyzt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zzmm")), "null", ""));
                lzgdTb.setSyzt_qdfwfs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_qdfwfs")), "null", ""));
                lzgdTb.setSyzt_jszt_gx(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_jszt_gx")), "null", ""));
                lzgdTb.setFwjsyj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjsyj")), "null", ""));
                lzgdTb.setXmjszgbm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xmjszgbm")), "null", ""));
                lzgdTb.setJszt_xz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_xz")), "null", ""));
                lzgdTb.setJszt_tyshxydm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_tyshxydm")), "null", ""));
                lzgdTb.setJszt_jszjly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_jszjly")), "null", ""));
                lzgdTb.setJszt_frdb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdb")), "null", ""));
                lzgdTb.setJszt_frdbsfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdbsfzh")), "null", ""));
                lzgdTb.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));

                lzgdTb.setRequestId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                // The mapping of f_ismain is kept identical to the method above, so beans from
                // both methods are built the same way.
                lzgdTb.setIsmain(cursor.getInt(cursor.getColumnIndex("f_ismain")) == 1);
                lzgdTb.setShape1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                lzgdTb.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                lzgdTb.setShapeB(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                lzgdTb.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                lzgdTb.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));

                // The optional f_needhc column is guarded exactly as above.
                if (cursor.getColumnIndex("f_needhc")!=-1) {
                    lzgdTb.setNeedhc(cursor.getInt(cursor.getColumnIndex("f_needhc")) == 1);
                }
                lzgdTbs.add(lzgdTb);
            }
        } catch (Exception e) {
            // Failure handling matches the method above: false is returned, the message goes to
            // the buffer and the log, and the list may be partly filled.
            e.printStackTrace();
            strErrorMsg.append("getLzgdTbsNotMainByPrjIdFromDb error: ");
            strErrorMsg.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getLzgdTbsNotMainByPrjIdFromDb error: " + e.getMessage());
            return false;
        } finally {
            // The cursor is closed on every path out of the try block.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns true on success even when the list is empty.
        return true;
    }

    /*
     * 根据发现ID获取落宗归档表不为主图斑的记录个数
     */
    public int getLzgdTbsNotMainSizeByPrjId(String prjId, StringBuffer strErrorMsg) {
        // The buffer is emptied here too, so a 0 result can be told apart: the buffer is empty
        // when the count is truly zero and holds text when the call failed.
        strErrorMsg.setLength(0);

        // A null id returns 0, the same value as a real count of zero; only the buffer text
        // distinguishes the two.
        if (prjId == null) {
            strErrorMsg.append("getLzgdTbsNotMainSizeByPrjId prjId cannot be null");
            return 0;
        }

        Cursor cursor = null;
        try {
            // The where clause is identical to the one in getLzgdTbsNotMainByPrjIdFromDb, so on
            // success this count equals the size of the list that method fills for the same id,
            // with rows whose f_ismain is NULL excluded in both. There is no order by because a
            // count does not need one.
            String szSql = String.format(Locale.getDefault(), "select count(*) from %s where f_prjid = ? and f_ismain <> 1",
                    "tb_app_task_lzgd_zd");
            cursor = m_DbGallery.rawQuery(szSql, new String[]{prjId});
            // An aggregate query without group by returns exactly one row, so the loop body runs
            // once and returns. The finally block still closes the cursor after that return.
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            strErrorMsg.append("getLzgdTbsNotMainSizeByPrjId error: ");
            strErrorMsg.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getLzgdTbsNotMainSizeByPrjId error: " + e.getMessage());
            // 0 is returned on error, and the buffer holds the message.
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only if the cursor produced no row.
        return 0;
    }

}
