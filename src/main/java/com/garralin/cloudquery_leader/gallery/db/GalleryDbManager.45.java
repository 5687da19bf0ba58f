package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {

    /**
     * Used for the region name lookup and for the error log.
     */
    private Context m_context;

    /**
     * 从任务db导入项目和宗地
     *
     * @param zdbPath         任务db的存储路径
     * @param filterPrjIds    已存在、需跳过的Id列表
     * @param prjIds          成功导入的项目Id列表
     * @param tdbhs           成功导入的宗地Id列表
     * @param importTBS       成功导入的宗地
     * @param responseMessage 错误信息
     * @return 是否导入成功
     */
    public boolean importLzgdTask(String zdbPath, List<String> filterPrjIds, List<String> prjIds, List<String> tdbhs, List<Gallery> importTBS, StringBuffer responseMessage) {
        // The buffer is cleared first, so it only holds messages from this call. It must not be
        // null.
        responseMessage.setLength(0);
        if (TextUtils.isEmpty(zdbPath)) {
            responseMessage.append("任务db路径为空！");
            return false;
        }
        // If prjIds or tdbhs is null, a local list is used so the loops can still add ids, but the
        // caller then receives no ids.
        if (prjIds != null) {
            prjIds.clear();
        } else {
            prjIds = new ArrayList<>();
        }
        if (tdbhs != null) {
            tdbhs.clear();
        } else {
            tdbhs = new ArrayList<>();
        }

        SQLiteDatabase sdb = null;
        Cursor prjCursor = null;
        Cursor zdCursor = null;
        try {
            // This opens an existing file without creating it, and skips localized collator setup.
            // A bad path throws and ends in the catch with false.
            sdb = SQLiteDatabase.openDatabase(zdbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // A missing table is skipped without failing the import.
            if (DbUtil.sqlTableIsExist(sdb, "tb_app_task_lzgd_prj", responseMessage)) {
                List<TaskLzgdPrj> list = new ArrayList<>();
                // The format has no numeric fields, so the locale does not change the query text.
                String sql = String.format(Locale.getDefault(), "select * from %s", "tb_app_task_lzgd_prj");
                prjCursor = sdb.rawQuery(sql, null);
                while (prjCursor.moveToNext()) {
                    TaskLzgdPrj prj = new TaskLzgdPrj();
                    // A project with an empty id is not skipped, unlike zd rows further down.
                    prj.setId(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_id")), "null", ""));
                    //任务已经存在
                    if (CollectionUtil.isNotEmpty(filterPrjIds) && filterPrjIds.contains(prj.getId())) {
                        continue;
                    }

                    // Projects and zd rows are both given the same bizId, "-7".
                    prj.setBizId("-7");
                    prj.setTbbh(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_tbbh")), "null", ""));
                    prj.setXzqdm(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_xzqdm")), "null", ""));
                    // Optional columns are probed for -1 before reading. Columns read without a
                    // probe are required: a missing one gives index -1, the read throws, and the
                    // whole import fails in the catch.
                    if (prjCursor.getColumnIndex("f_xzqmc") != -1) {
                        prj.setXzqmc(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_xzqmc")), "null", ""));
                    } else {
                        // Without an f_xzqmc column the name comes from the region database by
                        // code. Any message from that lookup is discarded.
                        String name = RegionDbManager.getInstance(m_context).getXzqmcByCode(prj.getXzqdm(), new StringBuffer());
                        prj.setXzqmc(name);
                    }
                    prj.setFwzl(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_fwzl")), "null", ""));
                    prj.setXzqdmsys(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                    // String.valueOf of a double never yields "null", so the filter has no effect
                    // here. For example, 12.5 becomes "12.5".
                    prj.setArea(StringUtil.getStringIgnoreCase(String.valueOf(prjCursor.getDouble(prjCursor.getColumnIndex("f_tbmj"))), "null", ""));

                    prj.setSffz(prjCursor.getInt(prjCursor.getColumnIndex("f_sffz")));
                    prj.setSjpc(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_sjpc")), "null", ""));
                    // Imported projects always start with state and tjState at 0, whatever the
                    // source db holds.
                    prj.setState(0);
                    prj.setTjState(0);
                    //导入的均不是我参建项目
                    prj.setIsmycreate(false);

                    prj.setCreateTime(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_createtime")), "null", ""));
                    prj.setYhlevel(prjCursor.getInt(prjCursor.getColumnIndex("f_yhlevel")));
                    prj.setYhxzqdm(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_yhxzqdm")), "null", ""));
                    if (prjCursor.getColumnIndex("f_type") != -1) {
                        prj.setType(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_type")), "null", ""));
                    }
                    if (prjCursor.getColumnIndex("f_mpjg") != -1) {
                        prj.setMpjg(prjCursor.getInt(prjCursor.getColumnIndex("f_mpjg")));
                    }
                    if (prjCursor.getColumnIndex("f_result") != -1) {
                        prj.setResult(StringUtil.getStringIgnoreCase(prjCursor.getString(prjCursor.getColumnIndex("f_result")), "null", ""));
                    }

                    // Ids are collected before the insert. If the insert fails, the method returns
                    // false with these ids still in prjIds.
                    list.add(prj);
                    prjIds.add(prj.getId());
                }

                // The insert is only attempted when at least one row passed the filters.
                if (CollectionUtil.isNotEmpty(list)) {
                    //插入任务
                    if (!insertLzgdPrjsToDb(list, false, responseMessage)) {
                        return false;
                    }
                }
            }

            // This runs only after the projects have been inserted. A failure from here on returns
            // false, but the imported projects stay in the database.
            if (DbUtil.sqlTableIsExist(sdb, "tb_app_task_lzgd_zd", responseMessage)) {
                List<TaskLzgdTb> list = new ArrayList<>();
                String sql = String.format(Locale.getDefault(), "select * from %s", "tb_app_task_lzgd_zd");
                zdCursor = sdb.rawQuery(sql, null);
                while (zdCursor.moveToNext()) {
                    String zdid = StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_id")), "null", "");
                    //zdid为空
                    if (TextUtils.isEmpty(zdid)) {
                        continue;
                    }
                    //已经存在
                    if (CollectionUtil.isNotEmpty(filterPrjIds) && filterPrjIds.contains(zdid)) {
                        continue;
                    }
                    TaskLzgdTb tb = new TaskLzgdTb();
                    tb.setId(zdid);
                    tb.setBizid("-7");
                    tb.setPrjid(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_prjid")), "null", ""));
                    tb.setTbbh(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_tbbh")), "null", ""));
                    tb.setTbmj(StringUtil.getStringIgnoreCase(String.valueOf(zdCursor.getDouble(zdCursor.getColumnIndex("f_tbmj"))), "null", ""));
                    if (zdCursor.getColumnIndex("f_tbmj1") != -1) {
                        tb.setTbmj1(StringUtil.getStringIgnoreCase(String.valueOf(zdCursor.getDouble(zdCursor.getColumnIndex("f_tbmj1"))), "null", ""));
                    }
                    tb.setDesc(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_wyjl")), "null", ""));
                    tb.setSign(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_sign")), "null", ""));
                    tb.setShape(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_shape")), "null", ""));
                    tb.setJslx(zdCursor.getInt(zdCursor.getColumnIndex("f_jslx")));
                    // Flag columns use 2 as true here, and in the other jszt and syzt flags. A
                    // stored 1 or 0 reads as false.
                    tb.setSfjyfw(zdCursor.getInt(zdCursor.getColumnIndex("f_sfjyfw")) == 2);
                    tb.setFwlb(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_fwlb")), "null", ""));
                    tb.setTdly(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_tdly")), "null", ""));
                    tb.setJfyy(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_jfyy")), "null", ""));
                    tb.setFwjzmj(zdCursor.getDouble(zdCursor.getColumnIndex("f_fwjzmj")));
                    tb.setCs(zdCursor.getInt(zdCursor.getColumnIndex("f_cs")));
                    tb.setJszk(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_jszk")), "null", ""));
                    tb.setKgsj(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_kgsj")), "null", ""));
                    tb.setJgsj(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_jgsj")), "null", ""));
                    tb.setFwsyqk(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_fwsyqk")), "null", ""));
                    tb.setFwjtyt(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_fwjtyt")), "null", ""));
                    tb.setWysm(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_wysm")), "null", ""));

                    tb.setJszt(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_jszt")), "null", ""));
                    tb.setJszt_syzt_sfyz(zdCursor.getInt(zdCursor.getColumnIndex("f_jszt_syzt_sfyz")) == 2);
                    tb.setJszt_sfbccm(zdCursor.getInt(zdCursor.getColumnIndex("f_jszt_sfbccm")) == 2);
                    tb.setJszt_sfzh(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_jszt_sfzh")), "null", ""));
                    tb.setJszt_mz(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_jszt_mz")), "null", ""));
                    tb.setJszt_zy(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_jszt_zy")), "null", ""));
                    tb.setJszt_sjh(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_jszt_sjh")), "null", ""));
                    tb.setJszt_zzmm(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_jszt_zzmm")), "null", ""));

                    tb.setSyzt(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_syzt")), "null", ""));
                    tb.setSyzt_bccm(zdCursor.getInt(zdCursor.getColumnIndex("f_syzt_bccm")) == 2);
                    tb.setSyzt_sfzh(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_syzt_sfzh")), "null", ""));
                    tb.setSyzt_mz(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_syzt_mz")), "null", ""));
                    tb.setSyzt_zy(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_syzt_zy")), "null", ""));
                    tb.setSyzt_sjh(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_syzt_sjh")), "null", ""));
                    tb.setSyzt_zzmm(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_syzt_zzmm")), "null", ""));
                    tb.setSyzt_qdfwfs(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_syzt_qdfwfs")), "null", ""));
                    tb.setSyzt_jszt_gx(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_syzt_jszt_gx")), "null", ""));
                    tb.setFwjsyj(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_fwjsyj")), "null", ""));

                    tb.setXmjszgbm(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_xmjszgbm")), "null", ""));
                    tb.setJszt_xz(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_jszt_xz")), "null", ""));
                    tb.setJszt_tyshxydm(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_jszt_tyshxydm")), "null", ""));
                    tb.setJszt_jszjly(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_jszt_jszjly")), "null", ""));
                    tb.setJszt_frdb(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_jszt_frdb")), "null", ""));
                    tb.setJszt_frdbsfzh(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_jszt_frdbsfzh")), "null", ""));
                    tb.setCreatTime(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_createtime")), "null", ""));

                    tb.setRequestId(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_requestid")), "null", ""));
                    // Unlike the flags above, f_ismain and f_needhc treat 1 as true.
                    tb.setIsmain(zdCursor.getInt(zdCursor.getColumnIndex("f_ismain")) == 1);

                    tb.setShape1(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_shape1")), "null", ""));
                    tb.setShapeG(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_shape_g")), "null", ""));
                    tb.setShapeB(StringUtil.getStringIgnoreCase(zdCursor.getString(zdCursor.getColumnIndex("f_shape_b")), "null", ""));

                    tb.setLon(zdCursor.getDouble(zdCursor.getColumnIndex("f_lon")));
                    tb.setLat(zdCursor.getDouble(zdCursor.getColumnIndex("f_lat")));
                    //非必须字段，没有这个字段的兼容处理
                    if (zdCursor.getColumnIndex("f_needhc") != -1) {
                        tb.setNeedhc(zdCursor.getInt(zdCursor.getColumnIndex("f_needhc")) == 1);
                    }
                    list.add(tb);
                    tdbhs.add(tb.getId());
                }
                //插入宗地
                if (CollectionUtil.isNotEmpty(list)) {
                    if (!insertLzgdTbsToDb(list, true, responseMessage)) {
                        return false;
                    }
                }
                // importTBS must be non-null when the zd table exists, and it is appended to, not
                // cleared. A null list throws after the insert, and the catch then returns false.
                importTBS.addAll(list);
            }
            // This also returns true when neither table exists and nothing was imported.
            return true;
        } catch (Exception e) {
            // The error is appended after any message already in the buffer, then written to the
            // error log.
            e.printStackTrace();
            responseMessage.append("importLzgdask error: ");
            responseMessage.append(e.getMessage());
            LogManager.saveErrLog(m_context, responseMessage.toString());
        } finally {
            // Runs on every exit, including the early returns, so both cursors and the db are
            // always closed.
            if (prjCursor != null && !prjCursor.isClosed()) {
                prjCursor.close();
            }
            if (zdCursor != null && !zdCursor.isClosed()) {
                zdCursor.close();
            }
            if (sdb != null) {
                sdb.close();
            }
        }
        return false;
    }
}
