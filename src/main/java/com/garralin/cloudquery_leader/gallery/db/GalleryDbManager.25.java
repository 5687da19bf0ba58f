/*
 * Reads one record from the tb_app_task_lzgd_zd table of a static SQLite database and copies its
 * columns into a TaskLzgdTb that the caller supplies. Both public methods follow the same steps:
 * they clear the caller's StringBuffer, reject null arguments, run a parameterised rawQuery, map
 * the first row onto the bean column by column, and close the cursor in finally. One method finds
 * the record by f_id, and the other picks the newest main record of a project. Results come back
 * through the boolean return and the changed bean, while errors go into errMsg, the stack trace
 * and LogManager.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.Locale;

/**
 * The class holds no query state between calls: each call opens its own cursor and closes it, so
 * the two lookups can be called in any order.
 */
public class GalleryDbManager {

    /**
     * Static, so every instance queries the same database handle. The shown code never assigns it,
     * so it must be set and open before any lookup. If it is null, rawQuery throws a
     * NullPointerException inside the try, and the method returns false with that message in
     * errMsg.
     */
    private static SQLiteDatabase m_DbGallery;

    /**
     * Used only as the first argument to LogManager.saveErrLog in the error paths. It is not used
     * for the query itself.
     */
    private Context m_context;

    /**
     * Returns true when the query ran, whether or not a row matched, and false on a null argument
     * or any exception. The data arrives by changing taskLzgdTb in place. The caller must not pass
     * a null errMsg, because it is used before any check.
     */
    public boolean getLzgdTbById(String id, TaskLzgdTb taskLzgdTb, StringBuffer errMsg) {
        // Clearing first means that on return, errMsg holds only this call's message, and it stays
        // empty on success.
        errMsg.setLength(0);
        // These checks run before the try, so a null argument returns at once with no query, no
        // log entry and no cursor to close.
        if (id == null) {
            errMsg.append("getLzgdTbById id cannot be null");
            return false;
        }
        if (taskLzgdTb == null) {
            errMsg.append("getLzgdTbById taskDczfTb cannot be null");
            return false;
        }
        boolean result = false;
        Cursor cursor = null;
        try {
            // Only the table name is formatted into the SQL. The id is bound through the selection
            // argument array, so quotes or other characters in the id cannot change the statement.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_app_task_lzgd_zd");
            cursor = m_DbGallery.rawQuery(sql, new String[]{id});
            // On a fresh cursor, moveToNext moves to the first row. Only that row is read, so if
            // several rows shared an f_id, the rest would be ignored. With no row, the bean is
            // left exactly as the caller passed it.
            if (cursor.moveToNext()) {
                // f_id goes through StringUtil.getString, while every other text column uses
                // getStringIgnoreCase. Keep that split when editing either method, because the two
                // mappings are meant to stay identical.
                taskLzgdTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // Bizid is not read from the row. It is always set to the constant "-7" for
                // records loaded here.
                taskLzgdTb.setBizid("-7");
                // Each required column is looked up by name with getColumnIndex. If a column were
                // missing from the table, the index would be -1 and the read would fail and end in
                // the catch. By then, earlier setters have already changed the bean, even though
                // the method returns false.
                taskLzgdTb.setPrjid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                taskLzgdTb.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                taskLzgdTb.setTbmj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                // f_tbmj1 is optional: when the column does not exist, getColumnIndex gives -1 and
                // the setter is skipped. Tbmj1 then keeps whatever value the bean already had,
                // rather than being cleared.
                if (cursor.getColumnIndex("f_tbmj1") != -1) {
                    taskLzgdTb.setTbmj1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj1")), "null", ""));
                }
                taskLzgdTb.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                taskLzgdTb.setSign(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                taskLzgdTb.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                taskLzgdTb.setJslx(cursor.getInt(cursor.getColumnIndex("f_jslx")));
                // This flag and three more (jszt_syzt_sfyz, jszt_sfbccm, syzt_bccm) count as true
                // only when the stored integer equals 2. For example, a stored 2 gives true, but a
                // stored 1 gives false. Do not switch them to the == 1 test used for ismain and
                // needhc.
                taskLzgdTb.setSfjyfw(cursor.getInt(cursor.getColumnIndex("f_sfjyfw")) == 2);
                taskLzgdTb.setFwlb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwlb")), "null", ""));
                taskLzgdTb.setTdly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tdly")), "null", ""));
                taskLzgdTb.setJfyy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jfyy")), "null", ""));
                taskLzgdTb.setFwjzmj(cursor.getDouble(cursor.getColumnIndex("f_fwjzmj")));
                taskLzgdTb.setCs(cursor.getInt(cursor.getColumnIndex("f_cs")));
                taskLzgdTb.setJszk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszk")), "null", ""));
                taskLzgdTb.setKgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));
                taskLzgdTb.setJgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jgsj")), "null", ""));
                taskLzgdTb.setFwsyqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwsyqk")), "null", ""));
                taskLzgdTb.setFwjtyt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjtyt")), "null", ""));
                taskLzgdTb.setWysm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wysm")), "null", ""));
                taskLzgdTb.setJszt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt")), "null", ""));
                taskLzgdTb.setJszt_syzt_sfyz(cursor.getInt(cursor.getColumnIndex("f_jszt_syzt_sfyz")) == 2);
                taskLzgdTb.setJszt_sfbccm(cursor.getInt(cursor.getColumnIndex("f_jszt_sfbccm")) == 2);
                taskLzgdTb.setJszt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sfzh")), "null", ""));
                taskLzgdTb.setJszt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_mz")), "null", ""));
                taskLzgdTb.setJszt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zy")), "null", ""));
                taskLzgdTb.setJszt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sjh")), "null", ""));
                taskLzgdTb.setJszt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zzmm")), "null", ""));
                taskLzgdTb.setSyzt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt")), "null", ""));
                taskLzgdTb.setSyzt_bccm(cursor.getInt(cursor.getColumnIndex("f_syzt_bccm")) == 2);
                taskLzgdTb.setSyzt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sfzh")), "null", ""));
                taskLzgdTb.setSyzt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_mz")), "null", ""));
                taskLzgdTb.setSyzt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zy")), "null", ""));
                taskLzgdTb.setSyzt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sjh")), "null", ""));
                taskLzgdTb.setSyzt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zzmm")), "null", ""));
                taskLzgdTb.setSyzt_qdfwfs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_qdfwfs")), "null", ""));
                taskLzgdTb.setSyzt_jszt_gx(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_jszt_gx")), "null", ""));
                taskLzgdTb.setFwjsyj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjsyj")), "null", ""));
                taskLzgdTb.setXmjszgbm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xmjszgbm")), "null", ""));
                taskLzgdTb.setJszt_xz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_xz")), "null", ""));
                taskLzgdTb.setJszt_tyshxydm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_tyshxydm")), "null", ""));
                taskLzgdTb.setJszt_jszjly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_jszjly")), "null", ""));
                taskLzgdTb.setJszt_frdb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdb")), "null", ""));
                taskLzgdTb.setJszt_frdbsfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdbsfzh")), "null", ""));
                taskLzgdTb.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskLzgdTb.setRequestId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                // Unlike the flags above, ismain is true only for a stored value of 1, so a stored
                // 2 here gives false.
                taskLzgdTb.setIsmain(cursor.getInt(cursor.getColumnIndex("f_ismain")) == 1);
                taskLzgdTb.setShape1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                taskLzgdTb.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                taskLzgdTb.setShapeB(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                // Lon and lat are read with getDouble, so they come back as numbers and skip the
                // StringUtil cleanup applied to text columns.
                taskLzgdTb.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                taskLzgdTb.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                // f_needhc is optional in the same way as f_tbmj1: if the column is missing,
                // Needhc is left untouched. If it is present, only a stored 1 gives true.
                if (cursor.getColumnIndex("f_needhc") != -1) {
                    taskLzgdTb.setNeedhc(cursor.getInt(cursor.getColumnIndex("f_needhc")) == 1);
                }
            }
            // Success even when no row matches
            result = true;
        } catch (Exception e) {
            // Any exception from the query or the mapping ends up here. The message is recorded
            // three ways: the stack trace, errMsg for the caller, and the error log through
            // m_context.
            e.printStackTrace();
            errMsg.append("getLzgdTbById error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getLzgdTbById error: " + e.getMessage());
            result = false;
        } finally {
            // cursor is still null when rawQuery itself threw, for example on a null database
            // handle, so the check avoids a second exception inside finally.
            if (cursor != null) {
                cursor.close();
            }
        }
        // A true result alone does not tell the caller whether a row was found. For example, with
        // an id that has no match, the method returns true, errMsg is empty and every bean field
        // keeps its old value.
        return result;
    }


    /**
     * Same contract as getLzgdTbById: true when the query ran, false on a null argument or
     * exception, and the bean is filled in place only when a row is found. It differs only in
     * which row it selects.
     */
    public boolean getLzgdTbMainByPrjIdFromDb(String prjId, TaskLzgdTb taskLzgdTb, StringBuffer errMsg) {
        errMsg.setLength(0);
        if (prjId == null) {
            errMsg.append("getLzgdTbMainByPrjIdFromDb prjId cannot be null");
            return false;
        }
        if (taskLzgdTb == null) {
            errMsg.append("getLzgdTbMainByPrjIdFromDb taskDczfTb cannot be null");
            return false;
        }
        boolean result = false;
        Cursor cursor = null;
        try {
            // The filter keeps rows of the given project whose f_ismain equals '1'. Sorting by
            // f_createtime descending with Limit 1 returns the row with the highest f_createtime
            // value. For example, if two main rows exist for the project, only the later-sorted
            // one is mapped and the other is ignored.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ? and f_ismain = '1' order by f_createtime desc Limit 1", "tb_app_task_lzgd_zd");
            cursor = m_DbGallery.rawQuery(sql, new String[]{prjId});
            // Because of Limit 1, at most one row can be read here, so moveToNext either positions
            // on it or finds nothing and leaves the bean as the caller passed it.
            if (cursor.moveToNext()) {
                // The column mapping from here on repeats the one in getLzgdTbById line for line,
                // including the "-7" bizid and the two optional columns. A change to one copy
                // needs the same change in the other.
                taskLzgdTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskLzgdTb.setBizid("-7");
                taskLzgdTb.setPrjid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                taskLzgdTb.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                taskLzgdTb.setTbmj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                if (cursor.getColumnIndex("f_tbmj1") != -1) {
                    taskLzgdTb.setTbmj1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj1")), "null", ""));
                }
                taskLzgdTb.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                taskLzgdTb.setSign(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                taskLzgdTb.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                taskLzgdTb.setJslx(cursor.getInt(cursor.getColumnIndex("f_jslx")));
                // The same rule as the first method applies: sfjyfw, jszt_syzt_sfyz, jszt_sfbccm
                // and syzt_bccm are true only for a stored 2.
                taskLzgdTb.setSfjyfw(cursor.getInt(cursor.getColumnIndex("f_sfjyfw")) == 2);
                taskLzgdTb.setFwlb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwlb")), "null", ""));
                taskLzgdTb.setTdly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tdly")), "null", ""));
                taskLzgdTb.setJfyy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jfyy")), "null", ""));
                taskLzgdTb.setFwjzmj(cursor.getDouble(cursor.getColumnIndex("f_fwjzmj")));
                taskLzgdTb.setCs(cursor.getInt(cursor.getColumnIndex("f_cs")));
                taskLzgdTb.setJszk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszk")), "null", ""));
                taskLzgdTb.setKgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));
                taskLzgdTb.setJgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jgsj")), "null", ""));
                taskLzgdTb.setFwsyqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwsyqk")), "null", ""));
                taskLzgdTb.setFwjtyt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjtyt")), "null", ""));
                taskLzgdTb.setWysm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wysm")), "null", ""));
                taskLzgdTb.setJszt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt")), "null", ""));
                taskLzgdTb.setJszt_syzt_sfyz(cursor.getInt(cursor.getColumnIndex("f_jszt_syzt_sfyz")) == 2);
                taskLzgdTb.setJszt_sfbccm(cursor.getInt(cursor.getColumnIndex("f_jszt_sfbccm")) == 2);
                taskLzgdTb.setJszt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sfzh")), "null", ""));
                taskLzgdTb.setJszt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_mz")), "null", ""));
                taskLzgdTb.setJszt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zy")), "null", ""));
                taskLzgdTb.setJszt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sjh")), "null", ""));
                taskLzgdTb.setJszt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zzmm")), "null", ""));
                taskLzgdTb.setSyzt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt")), "null", ""));
                taskLzgdTb.setSyzt_bccm(cursor.getInt(cursor.getColumnIndex("f_syzt_bccm")) == 2);
                taskLzgdTb.setSyzt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sfzh")), "null", ""));
                taskLzgdTb.setSyzt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_mz")), "null", ""));
                taskLzgdTb.setSyzt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zy")), "null", ""));
                taskLzgdTb.setSyzt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sjh")), "null", ""));
                taskLzgdTb.setSyzt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zzmm")), "null", ""));
                taskLzgdTb.setSyzt_qdfwfs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_qdfwfs")), "null", ""));
                taskLzgdTb.setSyzt_jszt_gx(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_jszt_gx")), "null", ""));
                taskLzgdTb.setFwjsyj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjsyj")), "null", ""));
                taskLzgdTb.setXmjszgbm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xmjszgbm")), "null", ""));
                taskLzgdTb.setJszt_xz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_xz")), "null", ""));
                taskLzgdTb.setJszt_tyshxydm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_tyshxydm")), "null", ""));
                taskLzgdTb.setJszt_jszjly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_jszjly")), "null", ""));
                taskLzgdTb.setJszt_frdb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdb")), "null", ""));
                taskLzgdTb.setJszt_frdbsfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdbsfzh")), "null", ""));
                taskLzgdTb.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskLzgdTb.setRequestId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                // The query already requires f_ismain = '1', yet the value is still read from the
                // row and tested against 1, the same as in the other method.
                taskLzgdTb.setIsmain(cursor.getInt(cursor.getColumnIndex("f_ismain")) == 1);
                taskLzgdTb.setShape1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                taskLzgdTb.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                taskLzgdTb.setShapeB(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                taskLzgdTb.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                taskLzgdTb.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                // If f_needhc is missing, the bean keeps its previous Needhc value. A caller that
                // reuses one bean across calls may therefore see a value left over from an earlier
                // record.
                if (cursor.getColumnIndex("f_needhc") != -1) {
                    taskLzgdTb.setNeedhc(cursor.getInt(cursor.getColumnIndex("f_needhc")) == 1);
                }
            }
            // Success even when no row matches
            result = true;
        } catch (Exception e) {
            // Here too, the bean may already hold some fields from the row when a later column
            // read fails, so after a false result its contents are not reliable.
            e.printStackTrace();
            errMsg.append("getLzgdTbMainByPrjIdFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getLzgdTbMainByPrjIdFromDb error: " + e.getMessage());
            result = false;
        } finally {
            // Closing in finally releases the cursor on every path after rawQuery returns, whether
            // a row matched, none matched or the mapping threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        // This is false only when the catch ran. Both the no-match case and the found case return
        // true.
        return result;
    }

}
