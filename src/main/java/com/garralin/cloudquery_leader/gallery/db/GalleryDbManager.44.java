/*
 * Copies task records out of a separate SQLite file and hands them to insert helpers.
 * importJflzTask reads every row of tb_app_task_lzgd_prj and tb_app_task_lzgd_zd into TaskJflzPrj
 * and TaskJflzFw objects, skipping ids found in existPrjIds. It writes the project batch before it
 * reads the second table, then reports the new ids through prjIds and fwIds and the imported
 * TaskJflzFw rows through list. importJflzTask2 imports the same two tables through paged helper
 * calls of 500 rows. Both methods clear the caller's StringBuffer for error text, return false on
 * failure and close the source database on every exit path.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds no state beyond a context, so one instance can run several imports one after another; each
 * call opens and closes its own source database.
 */
public class GalleryDbManager {
    /**
     * Context passed to RegionDbManager for region-name lookups and to LogManager when an import
     * fails.
     */
    private Context m_context;

    /**
     * Returns true when both tables are read and every non-empty batch is inserted, and also when
     * either table is missing. prjIds and fwIds are cleared first, so after the call they hold
     * only ids added by this call. list is appended to, not cleared, and receives only the zd rows
     * that were inserted. existPrjIds may be null or empty, in which case no row is skipped for
     * already existing.
     */
    public boolean importJflzTask(String tempTaskDbFilePath, List<String> existPrjIds, List<String> prjIds, List<String> fwIds, List<Gallery> list, StringBuffer out) {
        // out is reset so the caller never reads text from an earlier call; DbUtil.sqlTableIsExist
        // is given the same buffer.
        out.setLength(0);
        // An empty or null path fails at once, before any list is touched or any database is
        // opened.
        if (TextUtils.isEmpty(tempTaskDbFilePath)) {
            out.append("任务db路径为空！");
            return false;
        }
        // A null list is replaced by a fresh local list so the add calls in the loops never hit
        // null; the caller sees the ids only when it passes in a non-null list.
        if (prjIds != null) {
            prjIds.clear();
        } else {
            prjIds = new ArrayList<>();
        }
        if (fwIds != null) {
            fwIds.clear();
        } else {
            fwIds = new ArrayList<>();
        }
        // Declared outside the try so the finally block can close whatever was opened, including
        // on the early returns inside the loops.
        SQLiteDatabase database = null;
        Cursor cursor = null;
        Cursor prjCursor = null;
        try {
            // flag 16: open without localized collators
            database = SQLiteDatabase.openDatabase(tempTaskDbFilePath, null, 16);
            // A missing project table is not an error: the method goes straight on to the zd
            // table.
            if (DbUtil.sqlTableIsExist(database, "tb_app_task_lzgd_prj", out)) {
                List<TaskJflzPrj> prjs = new ArrayList<>();
                // Reads the whole table at once; importJflzTask2 reads the same data in pages
                // instead.
                prjCursor = database.rawQuery(String.format(Locale.getDefault(), "select * from %s", "tb_app_task_lzgd_prj"), null);
                while (prjCursor.moveToNext()) {
                    TaskJflzPrj taskJflzPrj = new TaskJflzPrj();
                    // Every text column goes through StringUtil.getStringIgnoreCase with the
                    // literal "null" and an empty string as the other two arguments. A required
                    // column that the cursor lacks gives index -1, the read then fails, and the
                    // catch block reports it.
                    taskJflzPrj.setId(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_id")), "null", ""));
                    // Rows whose id is in existPrjIds are skipped entirely. A row with an empty id
                    // is not skipped here, unlike in the zd loop.
                    if (!(CollectionUtil.isNotEmpty(existPrjIds) && existPrjIds.contains(taskJflzPrj.getId()))) {
                        // Every imported project gets the fixed business id "7", whatever the
                        // source row holds.
                        taskJflzPrj.setBizId("7");
                        taskJflzPrj.setTbbh(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_tbbh")), "null", ""));
                        taskJflzPrj.setXzqdm(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_xzqdm")), "null", ""));
                        // getColumnIndex returns -1 for a column the source table does not have,
                        // so this check and the ones like it let files with fewer columns import.
                        // The setter is then not called and the field keeps whatever the new
                        // object holds.
                        if (prjCursor.getColumnIndex("f_xzqmc") != -1) {
                            taskJflzPrj.setXzqmc(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_xzqmc")), "null", ""));
                            if (TextUtils.isEmpty(taskJflzPrj.getXzqmc()) && !TextUtils.isEmpty(taskJflzPrj.getXzqdm())) {
                                // The name is looked up from the code only when the stored name is
                                // empty and a code exists; a non-empty stored name is kept as it
                                // is.
                                taskJflzPrj.setXzqmc(RegionDbManager.getInstance(this.m_context).getXzqmcByCode(taskJflzPrj.getXzqdm(), new StringBuffer()));
                            }
                        } else {
                            // With no name column at all, the lookup always runs, even when the
                            // code is empty.
                            taskJflzPrj.setXzqmc(RegionDbManager.getInstance(this.m_context).getXzqmcByCode(taskJflzPrj.getXzqdm(), new StringBuffer()));
                        }
                        taskJflzPrj.setFwzl(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_fwzl")), "null", ""));
                        taskJflzPrj.setXzqdmsys(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                        if (prjCursor.getColumnIndex("f_zu") != -1) {
                            taskJflzPrj.setZu(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_zu")), "null", ""));
                        }
                        if (prjCursor.getColumnIndex("f_mph") != -1) {
                            taskJflzPrj.setMph(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_mph")), "null", ""));
                        }
                        // The double is turned into text, so 12.5 becomes "12.5"; a SQL NULL reads
                        // as 0.0 and becomes "0.0".
                        taskJflzPrj.setArea(StringUtil.getStringIgnoreCase(String.valueOf(prjCursor.getDouble(prjCursor.getColumnIndex("f_tbmj"))), "null", ""));
                        taskJflzPrj.setSffz(prjCursor.getInt(prjCursor.getColumnIndex("f_sffz")));
                        if (prjCursor.getColumnIndex("f_sjpc") != -1) {
                            taskJflzPrj.setSjpc(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_sjpc")), "null", ""));
                        }
                        if (prjCursor.getColumnIndex("f_sjbh") != -1) {
                            taskJflzPrj.setSjbh(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_sjbh")), "null", ""));
                        }
                        // Status values from the source are not copied: each imported project
                        // starts with state 0, tjState 0 and ismycreate false.
                        taskJflzPrj.setState(0);
                        taskJflzPrj.setTjState(0);
                        taskJflzPrj.setIsmycreate(false);
                        taskJflzPrj.setCreateTime(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_createtime")), "null", ""));
                        taskJflzPrj.setUpdatetime(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_updatetime")), "null", ""));
                        taskJflzPrj.setShape(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_shape")), "null", ""));
                        taskJflzPrj.setRequestid(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_requestid")), "null", ""));
                        if (prjCursor.getColumnIndex("f_type") != -1) {
                            taskJflzPrj.setType(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_type")), "null", ""));
                        }
                        if (prjCursor.getColumnIndex("f_mpjg") != -1) {
                            taskJflzPrj.setMpjg(prjCursor.getInt(prjCursor.getColumnIndex("f_mpjg")));
                        }
                        if (prjCursor.getColumnIndex("f_bzqczzfwyy") != -1) {
                            taskJflzPrj.setResult(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_bzqczzfwyy")), "null", ""));
                        }
                        if (prjCursor.getColumnIndex("f_shape_g") != -1) {
                            taskJflzPrj.setShapeG(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_shape_g")), "null", ""));
                        }
                        // Every imported project and zd row is given changeshape 1.
                        taskJflzPrj.setChangeshape(1);
                        prjs.add(taskJflzPrj);
                        // The id is recorded only for rows that were kept, so prjIds lists exactly
                        // the projects placed in prjs.
                        prjIds.add(taskJflzPrj.getId());
                    }
                }
                // When nothing was kept, the insert is skipped. A failed insert returns false
                // before the zd table is read, and the finally block still closes the cursors and
                // the database.
                if (CollectionUtil.isNotEmpty(prjs) && !insertJflzPrjsToDb(prjs, false, out)) {
                    return false;
                }
            }
            // When this table is missing, list is left unchanged and the method still returns
            // true.
            if (DbUtil.sqlTableIsExist(database, "tb_app_task_lzgd_zd", out)) {
                List<TaskJflzFw> fws = new ArrayList<>();
                cursor = database.rawQuery(String.format(Locale.getDefault(), "select * from %s", "tb_app_task_lzgd_zd"), null);
                while (cursor.moveToNext()) {
                    // The id is read first so that the row can be rejected before any other column
                    // is read.
                    String stringIgnoreCase = StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", "");
                    // Skips a row whose id is empty or already appears in existPrjIds; the zd ids
                    // are checked against the same list as the project ids.
                    if (!(TextUtils.isEmpty(stringIgnoreCase) || (CollectionUtil.isNotEmpty(existPrjIds) && existPrjIds.contains(stringIgnoreCase)))) {
                        TaskJflzFw taskJflzFw = new TaskJflzFw();
                        taskJflzFw.setId(stringIgnoreCase);
                        taskJflzFw.setBizid("7");
                        // f_tbid is stored as the row's prjid, which links each zd row to a
                        // project id.
                        taskJflzFw.setPrjid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbid")), "null", ""));
                        taskJflzFw.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwbh")), "null", ""));
                        // Numeric columns use getDouble or getInt directly, so a SQL NULL becomes
                        // 0 rather than an empty string.
                        taskJflzFw.setFwmj(cursor.getDouble(cursor.getColumnIndex("f_fwmj")));
                        taskJflzFw.setSign(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                        taskJflzFw.setJslx(cursor.getInt(cursor.getColumnIndex("f_jslx")));
                        // The integer is turned into text, so a stored 3 becomes "3" and a NULL
                        // becomes "0".
                        taskJflzFw.setFwxs(StringUtil.getStringIgnoreCase(String.valueOf(cursor.getInt(cursor.getColumnIndex("f_fwlx"))), "null", ""));
                        taskJflzFw.setTdqdfs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tdly")), "null", ""));
                        taskJflzFw.setJfyy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jfyy")), "null", ""));
                        taskJflzFw.setKgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));
                        // Only some zd columns are optional. All columns read without a -1 check
                        // must exist, or the read fails and the whole import returns false.
                        if (cursor.getColumnIndex("f_fwyt") != -1) {
                            taskJflzFw.setFwlb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwyt")), "null", ""));
                        }
                        taskJflzFw.setJszt_sfbccm(cursor.getInt(cursor.getColumnIndex("f_sfbccm")));
                        taskJflzFw.setJszt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_grsf")), "null", ""));
                        taskJflzFw.setJszt_xz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_xz")), "null", ""));
                        taskJflzFw.setSffhyhyzzc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sffhyhyz")), "null", ""));
                        taskJflzFw.setSfcz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwsfcs")), "null", ""));
                        taskJflzFw.setQztdmj(cursor.getDouble(cursor.getColumnIndex("f_fwzdmj")));
                        taskJflzFw.setZygdmj(cursor.getDouble(cursor.getColumnIndex("f_zygdmj")));
                        taskJflzFw.setCgbdqfddzjdmj(cursor.getDouble(cursor.getColumnIndex("f_ccbdqzjdmzmj")));
                        taskJflzFw.setFhcxghqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sffhcxgh")), "null", ""));
                        taskJflzFw.setFhtdlyztghqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sffhtdlyztghqk")), "null", ""));
                        taskJflzFw.setSfbxzcf(cursor.getInt(cursor.getColumnIndex("f_sfzcxzcf")));
                        taskJflzFw.setSfss(cursor.getInt(cursor.getColumnIndex("f_sfsqfyqzzx")));
                        taskJflzFw.setBcsm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bcsm")), "null", ""));
                        taskJflzFw.setSffpxm(cursor.getInt(cursor.getColumnIndex("f_sffpxm")));
                        taskJflzFw.setDcrymc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_dcrymc")), "null", ""));
                        taskJflzFw.setDcsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_dcsj")), "null", ""));
                        taskJflzFw.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                        taskJflzFw.setUpdatetime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_updatetime")), "null", ""));
                        taskJflzFw.setSubmittime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_submittime")), "null", ""));
                        taskJflzFw.setRequestId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                        // Only the value 1 counts as true; 0, 2 or NULL all give false.
                        taskJflzFw.setIsmain(cursor.getInt(cursor.getColumnIndex("f_ismain")) == 1);
                        if (cursor.getColumnIndex("f_shape1") != -1) {
                            taskJflzFw.setShape1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                        }
                        taskJflzFw.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                        taskJflzFw.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                        taskJflzFw.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                        taskJflzFw.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                        // Uses the same rule: exactly 1 means true. When the column is absent, the
                        // setter is not called.
                        if (cursor.getColumnIndex("f_needhc") != -1) {
                            taskJflzFw.setNeedhc(cursor.getInt(cursor.getColumnIndex("f_needhc")) == 1);
                        }
                        taskJflzFw.setXmmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xmmc")), "null", ""));
                        taskJflzFw.setBmmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bmmc")), "null", ""));
                        taskJflzFw.setZyyjjbntmj(cursor.getDouble(cursor.getColumnIndex("f_zyyjjbntmj")));
                        taskJflzFw.setYhdzyy(cursor.getInt(cursor.getColumnIndex("f_yhdzyy")));
                        taskJflzFw.setZygdlx(cursor.getInt(cursor.getColumnIndex("f_zygdlx")));
                        taskJflzFw.setYdsxqk(cursor.getInt(cursor.getColumnIndex("f_ydsxqk")));
                        taskJflzFw.setMyhfhgydsxyy(cursor.getInt(cursor.getColumnIndex("f_myhfhgydsxyy")));
                        taskJflzFw.setFysfsl(cursor.getInt(cursor.getColumnIndex("f_fysfsl")));
                        taskJflzFw.setSfsjbmymqyq(cursor.getInt(cursor.getColumnIndex("f_sfsjbmymqyq")));
                        taskJflzFw.setLyqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_lyqk")), "null", ""));
                        taskJflzFw.setYbcncpdscxg(cursor.getInt(cursor.getColumnIndex("f_ybcncpdscxg")));
                        taskJflzFw.setHsjg(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_hsjg")), "null", ""));
                        taskJflzFw.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjbh")), "null", ""));
                        taskJflzFw.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
                        taskJflzFw.setStatus(cursor.getInt(cursor.getColumnIndex("f_status")));
                        taskJflzFw.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
                        taskJflzFw.setGrxm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_grxm")), "null", ""));
                        taskJflzFw.setDwmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_dwmc")), "null", ""));
                        taskJflzFw.setJsztmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jsztmc")), "null", ""));
                        if (cursor.getColumnIndex("f_idcard") != -1) {
                            taskJflzFw.setGrsfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_idcard")), "null", ""));
                        }
                        // Uses the same changeshape value as the projects above.
                        taskJflzFw.setChangeshape(1);
                        fws.add(taskJflzFw);
                        // Like prjIds, this holds only the ids of rows that were kept.
                        fwIds.add(taskJflzFw.getId());
                    }
                }
                // A failed insert returns false without touching list. The projects were already
                // passed to insertJflzPrjsToDb earlier, and nothing here undoes that.
                if (CollectionUtil.isNotEmpty(fws) && !insertJflzTbsToDb(fws, true, out)) {
                    return false;
                }
                // list is filled only after a successful insert, so a caller never receives rows
                // that failed to insert.
                list.addAll(fws);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            out.append("importJflzTask error: ");
            out.append(e.getMessage());
            LogManager.saveErrLog(this.m_context, out.toString());
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (prjCursor != null && !prjCursor.isClosed()) {
                prjCursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Takes no id or result lists; the counting and skipping of rows are left to importJlfzPrj and
     * importJflzFw. Returns false when the path is empty, a page call reports -1, or an exception
     * is thrown.
     */
    public boolean importJflzTask2(String tempTaskDbFilePath, StringBuffer out) {
        out.setLength(0);
        if (TextUtils.isEmpty(tempTaskDbFilePath)) {
            out.append("任务db路径为空！");
            return false;
        }
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(tempTaskDbFilePath, null, 16);
            if (DbUtil.sqlTableIsExist(database, "tb_app_task_lzgd_prj", out)) {
                // One TaskJflzPrj instance is passed to every page call rather than a new one per
                // page.
                TaskJflzPrj taskJflzPrj = new TaskJflzPrj();
                // page starts at 0 and rises by one after each call. Each call returns the number
                // of rows handled on that page, or -1 on failure.
                int page = 0;
                int prjCount;
                // import in pages of 500 until a short page is returned
                do {
                    prjCount = importJlfzPrj(database, page, 500, taskJflzPrj, out);
                    page++;
                } while (prjCount == 500);
                // The loop ends on any count other than 500, so a -1 ends it and is seen here.
                // With 1200 rows the calls return 500, 500 and 200; with exactly 1000 rows a third
                // call returns 0 and the loop stops.
                if (prjCount == -1) {
                    return false;
                }
            }
            // When the zd table is missing, the project import alone counts as success.
            if (!DbUtil.sqlTableIsExist(database, "tb_app_task_lzgd_zd", out)) {
                return true;
            }
            // The same paging rule applies as for projects, with one TaskJflzFw instance shared by
            // every page call.
            TaskJflzFw taskJflzFw = new TaskJflzFw();
            int page = 0;
            int fwCount;
            do {
                fwCount = importJflzFw(database, page, 500, taskJflzFw, out);
                page++;
            } while (fwCount == 500);
            // A failure here comes after the project pages were already handled; nothing in this
            // method undoes them.
            if (fwCount == -1) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            out.append("importJflzTask error: ");
            out.append(e.getMessage());
            LogManager.saveErrLog(this.m_context, out.toString());
            return false;
        } finally {
            // This method holds no cursor of its own, so only the database is closed here; the
            // page helpers are given the open database and must finish with it before this runs.
            if (database != null) {
                database.close();
            }
        }
    }

}
