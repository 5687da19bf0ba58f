/*
 * Copies rows page by page from two tables of a source SQLite database into task beans and hands
 * each filled bean to an insert routine. Each import method builds a LIMIT/OFFSET query from
 * pageIndex and pageSize, walks the cursor, copies columns into setters, stamps fixed values, then
 * inserts. Text columns pass through StringUtil.getStringIgnoreCase with "null" and an empty
 * string as its extra arguments. Both methods return how many rows were inserted, or -1 with the
 * reason in the caller's errorMsg buffer. The caller's bean is overwritten in place for every row;
 * a field whose optional column is absent keeps whatever the bean held on entry.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.Locale;

/**
 * 图廊数据库管理类
 */
public class GalleryDbManager {
    /**
     * Used for the ActivityManager service and for RegionDbManager lookups; it is dereferenced
     * without a null check, so it must be set before either import runs.
     */
    private Context m_context;

    /**
     * Reads one page of tb_app_task_lzgd_zd and inserts each row with the flag true. For example,
     * pageIndex 2 and pageSize 500 give offset 1000, so the query asks for rows 1000 to 1499.
     * There is no ORDER BY, so the pages rely on SQLite returning rows in a stable order between
     * calls.
     */
    private int importJflzFw(SQLiteDatabase db, int pageIndex, int pageSize, TaskJflzFw fw, StringBuffer errorMsg) {
        // Clears the buffer so text from an earlier call does not mix with this call's error.
        errorMsg.setLength(0);
        int cnt = 0;

        ActivityManager activityManager = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        // The memory snapshot is filled once here; the lowMemory flag tested after each insert
        // comes from this single call.
        activityManager.getMemoryInfo(memInfo);
        // This is int arithmetic, so a product above Integer.MAX_VALUE wraps to a negative offset.
        int offset = pageIndex * pageSize;
        Cursor cursor = null;
        try {
            String strSQL = String.format(Locale.getDefault(), "select * from %s Limit %d Offset %d",
                    "tb_app_task_lzgd_zd",
                    pageSize, offset);

            // The table name and the two numbers are formatted straight into the SQL, so no bind
            // arguments are passed.
            cursor = db.rawQuery(strSQL, null);
            while (cursor.moveToNext()) {
                String id = StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", "");
                // A row with an empty id is skipped without being counted and without failing the
                // page.
                if (TextUtils.isEmpty(id))
                    continue;
                fw.setId(id);
                // Every imported row gets the same biz id "7".
                fw.setBizid("7");
                fw.setPrjid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbid")), "null", ""));
                fw.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwbh")), "null", ""));
                fw.setFwmj(cursor.getDouble(cursor.getColumnIndex("f_fwmj")));
                fw.setSign(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                fw.setJslx(cursor.getInt(cursor.getColumnIndex("f_jslx")));
                // The column is read as an int before it becomes text, so a NULL value arrives as
                // "0" rather than an empty string.
                fw.setFwxs(StringUtil.getStringIgnoreCase(String.valueOf(cursor.getInt(cursor.getColumnIndex("f_fwlx"))), "null", ""));
                fw.setTdqdfs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tdly")), "null", ""));
                fw.setJfyy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jfyy")), "null", ""));
                fw.setKgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));
                // getColumnIndex returns -1 when the column is absent, so this guarded field is
                // simply left untouched. Unguarded reads like the others assume their column
                // exists; a missing one makes the read fail, and the catch turns that into -1.
                if (cursor.getColumnIndex("f_fwyt") != -1) {
                    fw.setFwlb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwyt")), "null", ""));
                }
                fw.setJszt_sfbccm(cursor.getInt(cursor.getColumnIndex("f_sfbccm")));
                fw.setJszt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_grsf")), "null", ""));
                fw.setJszt_xz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_xz")), "null", ""));
                fw.setSffhyhyzzc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sffhyhyz")), "null", ""));
                fw.setSfcz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwsfcs")), "null", ""));
                fw.setQztdmj(cursor.getDouble(cursor.getColumnIndex("f_fwzdmj")));
                fw.setZygdmj(cursor.getDouble(cursor.getColumnIndex("f_zygdmj")));
                fw.setCgbdqfddzjdmj(cursor.getDouble(cursor.getColumnIndex("f_ccbdqzjdmzmj")));

                fw.setFhcxghqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sffhcxgh")), "null", ""));
                //是否符合土地利用总体规划
                fw.setFhtdlyztghqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sffhtdlyztghqk")), "null", ""));
                fw.setSfbxzcf(cursor.getInt(cursor.getColumnIndex("f_sfzcxzcf")));
                fw.setSfss(cursor.getInt(cursor.getColumnIndex("f_sfsqfyqzzx")));
                fw.setBcsm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bcsm")), "null", ""));

                fw.setSffpxm(cursor.getInt(cursor.getColumnIndex("f_sffpxm")));
                fw.setDcrymc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_dcrymc")), "null", ""));
                fw.setDcsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_dcsj")), "null", ""));

                fw.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                fw.setUpdatetime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_updatetime")), "null", ""));
                fw.setSubmittime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_submittime")), "null", ""));
                fw.setRequestId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                // Only a stored value of exactly 1 counts as main; 0, NULL and any other number
                // give false.
                fw.setIsmain(cursor.getInt(cursor.getColumnIndex("f_ismain")) == 1);
                if (cursor.getColumnIndex("f_shape1") != -1) {
                    fw.setShape1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                }
                fw.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                fw.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                fw.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                fw.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                if (cursor.getColumnIndex("f_needhc") != -1) {
                    fw.setNeedhc(cursor.getInt(cursor.getColumnIndex("f_needhc")) == 1);
                }
                fw.setXmmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xmmc")), "null", ""));

                fw.setBmmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bmmc")), "null", ""));
                fw.setZyyjjbntmj(cursor.getDouble(cursor.getColumnIndex("f_zyyjjbntmj")));
                fw.setYhdzyy(cursor.getInt(cursor.getColumnIndex("f_yhdzyy")));
                fw.setZygdlx(cursor.getInt(cursor.getColumnIndex("f_zygdlx")));
                fw.setYdsxqk(cursor.getInt(cursor.getColumnIndex("f_ydsxqk")));
                fw.setMyhfhgydsxyy(cursor.getInt(cursor.getColumnIndex("f_myhfhgydsxyy")));
                fw.setFysfsl(cursor.getInt(cursor.getColumnIndex("f_fysfsl")));

                fw.setSfsjbmymqyq(cursor.getInt(cursor.getColumnIndex("f_sfsjbmymqyq")));
                fw.setLyqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_lyqk")), "null", ""));
                fw.setYbcncpdscxg(cursor.getInt(cursor.getColumnIndex("f_ybcncpdscxg")));
                fw.setHsjg(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_hsjg")), "null", ""));
                fw.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjbh")), "null", ""));

                fw.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
                fw.setStatus(cursor.getInt(cursor.getColumnIndex("f_status")));
                fw.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
                fw.setGrxm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_grxm")), "null", ""));
                fw.setDwmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_dwmc")), "null", ""));
                fw.setJsztmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jsztmc")), "null", ""));
                if (cursor.getColumnIndex("f_idcard") != -1) {
                    fw.setGrsfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_idcard")),"null", ""));
                }
                // Every imported record is marked with changeshape 1 before it is inserted.
                fw.setChangeshape(1);
                // A failed insert ends the page at once with -1. Rows already inserted from this
                // page are not undone here, and their count is not returned.
                if (insertJflzTbToDb(fw, true, errorMsg)) {
                    cnt++;
                } else {
                    return -1;
                }
                // The check runs after the insert, so the row that was current when memory was low
                // is already stored before the method returns -1.
                if (memInfo.lowMemory) {
                    errorMsg.append("内存过低，停止加载数据");
                    return -1;
                }
            }
            // A count below pageSize, including 0 when the offset lies past the last row, means
            // the page was short. Skipped empty-id rows also lower the count.
            return cnt;
        } catch (Exception e) {
            // If getMessage() is null, StringBuffer.append writes the text "null".
            errorMsg.append(e.getMessage());
            return -1;
        } finally {
            // The finally block closes the cursor on every path, including the early -1 returns
            // inside the loop.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Reads one page of tb_app_task_lzgd_prj the same way and inserts each row with the flag
     * false. Unlike the fw import, rows with an empty id are not skipped and there is no
     * low-memory check.
     */
    private int importJlfzPrj(SQLiteDatabase db, int pageIndex, int pageSize, TaskJflzPrj prj, StringBuffer errorMsg) {
        errorMsg.setLength(0);
        int cnt = 0;

        int offset = pageIndex * pageSize;
        Cursor cursor = null;
        try {
            String strSQL = String.format(Locale.getDefault(), "select * from %s Limit %d Offset %d",
                    "tb_app_task_lzgd_prj",
                    pageSize, offset);

            cursor = db.rawQuery(strSQL, null);
            while (cursor.moveToNext()) {
                // No empty-id filter here, so a row without an id is still passed to the insert.
                prj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                prj.setBizId("7");
                prj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                prj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                // The region name comes from the row when the column exists and is filled in. If
                // that column is present but empty and a code exists, the name is looked up by
                // code instead. For example, an empty f_xzqmc with f_xzqdm "X" asks
                // RegionDbManager for the name of "X".
                if (cursor.getColumnIndex("f_xzqmc") != -1) {
                    prj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                    if (TextUtils.isEmpty(prj.getXzqmc()) && !TextUtils.isEmpty(prj.getXzqdm())) {
                        // The lookup gets a fresh buffer, so any lookup error is dropped and does
                        // not reach errorMsg.
                        String xzqmc = RegionDbManager.getInstance(m_context).getXzqmcByCode(prj.getXzqdm(), new StringBuffer());
                        prj.setXzqmc(xzqmc);
                    }
                } else {
                    // When the column is missing the lookup runs for every row, even if the code
                    // is empty.
                    String xzqmc = RegionDbManager.getInstance(m_context).getXzqmcByCode(prj.getXzqdm(), new StringBuffer());
                    prj.setXzqmc(xzqmc);
                }
                prj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
                prj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                if (cursor.getColumnIndex("f_zu") != -1) {
                    prj.setZu(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_zu")), "null", ""));
                }
                if (cursor.getColumnIndex("f_mph") != -1) {
                    prj.setMph(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_mph")), "null", ""));
                }
                // The area is read as a double and stored as text, so a NULL area becomes "0.0".
                prj.setArea(StringUtil.getStringIgnoreCase(String.valueOf(cursor.getDouble(cursor.getColumnIndex("f_tbmj"))), "null", ""));
                prj.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                if (cursor.getColumnIndex("f_sjpc") != -1) {
                    prj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
                }
                if (cursor.getColumnIndex("f_sjbh") != -1) {
                    prj.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjbh")), "null", ""));
                }
                // Imported projects start with state 0, submit state 0 and are flagged as not
                // created by this user, whatever the source row held.
                prj.setState(0);
                prj.setTjState(0);
                prj.setIsmycreate(false);
                prj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                prj.setUpdatetime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_updatetime")), "null", ""));
                prj.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                prj.setRequestid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                if (cursor.getColumnIndex("f_type") != -1) {
                    prj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                }
                if (cursor.getColumnIndex("f_mpjg") != -1) {
                    prj.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                }
                if (cursor.getColumnIndex("f_bzqczzfwyy") != -1) {
                    // The f_bzqczzfwyy column is stored through setResult.
                    prj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bzqczzfwyy")), "null", ""));
                }
                if (cursor.getColumnIndex("f_shape_g") != -1) {
                    prj.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                }
                // As with the fw import, every project is marked with changeshape 1 before
                // insertion.
                prj.setChangeshape(1);
                // Any insert failure aborts the rest of the page with -1, and projects inserted
                // earlier in the page remain in place.
                if (insertJflzPrjToDb(prj, false, errorMsg)) {
                    cnt++;
                } else {
                    return -1;
                }
            }
            return cnt;
        } catch (Exception e) {
            errorMsg.append(e.getMessage());
            return -1;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
