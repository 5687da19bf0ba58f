/*
 * Keeps one shared manager over a static SQLite handle for gallery data and brings that database's
 * schema up to date. Private steps add missing columns to the basic and media tables, create the
 * operrecord, task_load_record and task_layer tables when absent, and back-fill coordinates in
 * tb_app_task_lzgd_zd from stored shape text. Each schema step takes a StringBuffer for error text
 * and returns a boolean, and most of them log failures through LogManager with the stored context.
 * Two helpers serve reads and writes: one turns a TaskJflzFw bean into ContentValues keyed by
 * column name, the other fills a Gallery's last picture path from its newest media row.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DbUtil;
import java.util.Locale;

/**
 * 零星点数据库管理
 */
public class GalleryDbManager {
    /**
     * Shared instance handed out by getInstance; it is replaced whenever it or the static database
     * handle is null.
     */
    private static GalleryDbManager galleryDbManager;//单例
    private Context m_context;
    /**
     * Static, so every instance works on the same open database; getInstance also treats a null
     * handle as a reason to build a fresh manager.
     */
    private static SQLiteDatabase m_DbGallery;

    private GalleryDbManager(Context context) {
        this.m_context = context;
    }

    public static GalleryDbManager getInstance(Context context) {
        // A new manager is built with the caller's context when either the instance or the
        // database handle is null, so a later call may hold a different context than the first
        // one.
        if(galleryDbManager == null || m_DbGallery == null){
            galleryDbManager = new GalleryDbManager(context);
        }
        return galleryDbManager;
    }

    /**
     * Runs only when basic lacks f_enableDrawShape, so repeated calls change nothing once the
     * column exists. There is no try block here, so an execSQL exception reaches the caller
     * instead of turning into false.
     */
    private boolean handleDrawShape(StringBuffer errMsg){
        errMsg.setLength(0);
        if(!DbUtil.checkColumnExists2(m_DbGallery, "basic", "f_enableDrawShape", errMsg)){
            // Adding the column with default 1 gives every existing row the value 1 first.
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_enableDrawShape INT(4) default 1", "basic");
            m_DbGallery.execSQL(sql);
            // Must run after the ALTER: it then turns rows whose f_isDrawShape is 0 back to 0, so
            // the new flag starts out matching the old one.
            String updateSql = String.format(Locale.getDefault(),"update %s set f_enableDrawShape = 0 where f_isDrawShape = 0", "basic");
            m_DbGallery.execSQL(updateSql);
        }
        return true;
    }

    private boolean handleJflzFwCenterPoint(StringBuffer errMsg){
        errMsg.setLength(0);
        try{
            // Fills f_lon and f_lat from the first coordinate pair after '((' in f_shape. Only
            // rows where that pair starts with the digit 1 and lon or lat is 0, empty or null are
            // touched. Example: f_shape "((113.5 22.3,113.6 22.4))" gives instr('((1') = 1, so the
            // pair starts at position 3 with length 13 - 1 - 2 = 10, which is "113.5 22.3". The
            // space sits at offset 6, so f_lon is its first 5 characters, "113.5", and f_lat is
            // everything from offset 7, "22.3".
            String updateSql = String.format(Locale.getDefault(),"" +
                    "update %s set " +
                    "f_lon = SUBSTR(SUBSTR(f_shape, instr(f_shape,'((1') + 2, instr(f_shape,',') - instr(f_shape,'((1') - 2), 1, instr(SUBSTR(f_shape, instr(f_shape,'((1') + 2, instr(f_shape,',') - instr(f_shape,'((1') - 2),' ') -1 ), " +
                    "f_lat = SUBSTR(SUBSTR(f_shape, instr(f_shape,'((1') + 2, instr(f_shape,',') - instr(f_shape,'((1') - 2), instr(SUBSTR(f_shape, instr(f_shape,'((1') + 2, instr(f_shape,',') - instr(f_shape,'((1') - 2),' ') + 1) " +
                    "where instr(f_shape,'((1') > 0 and (f_lon = 0 or f_lat = 0 or f_lon ='' or f_lat = '' or f_lon is null or f_lat is null)", "tb_app_task_lzgd_zd");
            m_DbGallery.execSQL(updateSql);
        }catch (Exception e){
            e.printStackTrace();
            // errMsg was cleared on entry, so after a failure it holds only this message.
            errMsg.append("updateJflzFwCenterPoint error: ");
            errMsg.append(e.getMessage());
            LogManager.saveErrLog(this.m_context,"updateJflzFwCenterPoint error: " + e.getMessage());
            return false;
        }
        return true;

    }

    /**
     * Adds each listed media column only if it is missing, so a rerun is harmless. The first
     * failing ALTER returns false at once and the later columns wait for the next call. errMsg is
     * not cleared here, so text appends after whatever the caller or the column checks already put
     * in it.
     */
    private boolean checkMediaTable(StringBuffer errMsg) {
        //添加字段f_mark
        if (!DbUtil.checkColumnExists2(m_DbGallery, "media", "f_mark", errMsg)) {
            try {
                // Integer flag columns get DEFAULT 0, so rows that already exist read 0 rather
                // than null.
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_mark INTEGER(4) DEFAULT 0 ", "media");
                m_DbGallery.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append("checkMediaTable error: " + e.getMessage());
                LogManager.saveErrLog(this.m_context,"checkMediaTable error: " + e.getMessage());
                return false;
            }
        }

        //添加字段f_type_type
        if (!DbUtil.checkColumnExists2(m_DbGallery, "media", "f_type_type", errMsg)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_type_type INTEGER(4) DEFAULT 0 ", "media");
                m_DbGallery.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append("checkMediaTable error: " + e.getMessage());
                LogManager.saveErrLog(this.m_context,"checkMediaTable error: " + e.getMessage());
                return false;
            }
        }

        //添加字段f_isApply
        if (!DbUtil.checkColumnExists2(m_DbGallery, "media", "f_isApply", errMsg)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_isApply INTEGER(4) DEFAULT 0 ", "media");
                m_DbGallery.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append("checkMediaTable error: " + e.getMessage());
                LogManager.saveErrLog(this.m_context,"checkMediaTable error: " + e.getMessage());
                return false;
            }
        }

        //添加字段f_rname
        if (!DbUtil.checkColumnExists2(m_DbGallery, "media", "f_rname", errMsg)) {
            try {
                // No default is given, so existing rows hold null in f_rname, and the same holds
                // for f_altitude, f_yuntai, f_jym and f_sm3 below.
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_rname VARCHAR ", "media");
                m_DbGallery.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append("checkMediaTable error: " + e.getMessage());
                LogManager.saveErrLog(this.m_context,"checkMediaTable error: " + e.getMessage());
                return false;
            }
        }

        //添加字段f_altitude
        if (!DbUtil.checkColumnExists2(m_DbGallery, "media", "f_altitude", errMsg)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_altitude DOUBLE ", "media");
                m_DbGallery.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append("checkMediaTable error: " + e.getMessage());
                LogManager.saveErrLog(this.m_context,"checkMediaTable error: " + e.getMessage());
                return false;
            }
        }

        //添加字段f_yuntai
        if (!DbUtil.checkColumnExists2(m_DbGallery, "media", "f_yuntai", errMsg)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_yuntai DOUBLE ", "media");
                m_DbGallery.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append("checkMediaTable error: " + e.getMessage());
                LogManager.saveErrLog(this.m_context,"checkMediaTable error: " + e.getMessage());
                return false;
            }
        }

        //添加字段f_jym
        if (!DbUtil.checkColumnExists2(m_DbGallery, "media", "f_jym", errMsg)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_jym TEXT ", "media");
                m_DbGallery.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append("checkMediaTable error: " + e.getMessage());
                LogManager.saveErrLog(this.m_context,"checkMediaTable error: " + e.getMessage());
                return false;
            }
        }

        //添加字段f_sm3
        if (!DbUtil.checkColumnExists2(m_DbGallery, "media", "f_sm3", errMsg)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_sm3 TEXT ", "media");
                m_DbGallery.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
                errMsg.append("checkMediaTable error: " + e.getMessage());
                LogManager.saveErrLog(this.m_context,"checkMediaTable error: " + e.getMessage());
                return false;
            }
        }

        // Reached only when every column existed already or was added without an exception.
        return true;
    }

    //添加操作记录表
    private boolean checkOperRecordTable(StringBuffer errMsg) {
        // Cleared first, so on failure the buffer holds only the message from this call.
        errMsg.setLength(0);
        if (!DbUtil.sqlTableIsExist(m_DbGallery, "operrecord", errMsg)) {
            try {
                // All columns are untyped text or integer with no key or constraint, so duplicate
                // rows are accepted.
                String sql = String.format(Locale.getDefault(), "create table %s (f_id varchar, f_objtype integer, f_objid varchar, f_parentobjid varchar, f_opttime varchar, f_optuserid varchar, f_optori integer, f_opttype integer, f_data varchar)", "operrecord");
                m_DbGallery.execSQL(sql);
            } catch (Exception e) {
                errMsg.append(e.getMessage());
                LogManager.saveErrLog(this.m_context,"checkOperRecordTable error: " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * 创建任务加载记录表
     *
     * @param errMsg 错误信息
     * @return 处理结果
     */
    private boolean checkTaskLoadRecordTable(StringBuffer errMsg) {
        errMsg.setLength(0);

        try {
            // The existence check sits inside the try, so an exception from it is also reported as
            // a false result with logged text.
            if (!DbUtil.sqlTableIsExist(m_DbGallery, "task_load_record", errMsg)) {
                // 创建 task_load_record表
                String sql = String.format(Locale.getDefault(), "CREATE TABLE %s (" +
                        "time NVARCHAR2, " +
                        "bizId NVARCHAR2, " +
                        "startTime NVARCHAR2, " +
                        "endTime NVARCHAR2)", "task_load_record");
                m_DbGallery.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("checkTaskLoadRecordTable error: " + e.getMessage());
            LogManager.saveErrLog(this.m_context,errMsg.toString());
            return false;
        }
        return true;
    }

    //创建 task_layer 表
    private boolean createTaskLayerTable(StringBuffer errMsg){
        // Unlike the other table checks, this neither clears errMsg nor catches exceptions: an
        // execSQL failure propagates, and otherwise the result is always true.
        if (!DbUtil.sqlTableIsExist(m_DbGallery, "task_layer", errMsg)) {
            String sql = "create table task_layer(f_taskid varchar ,f_taskname varchar, f_bz integer, f_xsxg integer,f_color integer)";
            m_DbGallery.execSQL(sql);
        }
        return true;
    }

    /**
     * Maps bean getters to column names, which do not always match the getter names (for example
     * f_fwyt comes from getFwlb and f_idcard from getGrsfzh), so check both sides when adding a
     * field.
     */
    private ContentValues getJflzfwContentValues(TaskJflzFw taskJflzFw){
        if(taskJflzFw != null){
            ContentValues values = new ContentValues();
            values.put("f_id", taskJflzFw.getId());
            values.put("f_tbid", taskJflzFw.getPrjid());
            values.put("f_fwbh", taskJflzFw.getTbbh());
            values.put("f_jslx", taskJflzFw.getJslx());
            values.put("f_fwyt", taskJflzFw.getFwlb());
            values.put("f_fwlx", taskJflzFw.getFwxs());
            values.put("f_tdly", taskJflzFw.getTdqdfs());
            values.put("f_jfyy", taskJflzFw.getJfyy());
            values.put("f_fwmj", taskJflzFw.getFwmj());
            values.put("f_kgsj", taskJflzFw.getKgsj());
            values.put("f_sfbccm", taskJflzFw.getJszt_sfbccm());
            values.put("f_grsf", taskJflzFw.getJszt_zzmm());
            values.put("f_jszt_xz", taskJflzFw.getJszt_xz());
            values.put("f_sffhyhyz", taskJflzFw.getSffhyhyzzc());
            values.put("f_fwsfcs", taskJflzFw.getSfcz());
            values.put("f_fwzdmj", taskJflzFw.getQztdmj());
            values.put("f_zygdmj", taskJflzFw.getZygdmj());
            values.put("f_ccbdqzjdmzmj", taskJflzFw.getCgbdqfddzjdmj());
            values.put("f_sffhcxgh", taskJflzFw.getFhcxghqk());
            values.put("f_sffhtdlyztghqk", taskJflzFw.getFhtdlyztghqk());
            values.put("f_sfzcxzcf", taskJflzFw.getSfbxzcf());
            values.put("f_sfsqfyqzzx", taskJflzFw.getSfss());
            values.put("f_bcsm", taskJflzFw.getBcsm());
            values.put("f_sffpxm", taskJflzFw.getSffpxm());
            values.put("f_requestid", taskJflzFw.getRequestId());
            values.put("f_createtime", taskJflzFw.getCreatTime());
            values.put("f_updatetime", taskJflzFw.getUpdatetime());
            values.put("f_submittime", taskJflzFw.getSubmittime());
            values.put("f_ismain", taskJflzFw.ismain());
            values.put("f_shape1", taskJflzFw.getShape1());
            values.put("f_lon", taskJflzFw.getLon());
            values.put("f_lat", taskJflzFw.getLat());
            values.put("f_shape_b", taskJflzFw.getShapeB());
            values.put("f_shape_g", taskJflzFw.getShapeG());
            values.put("f_sign", taskJflzFw.getSign());
            values.put("f_shape", taskJflzFw.getShape());
            values.put("f_dcrymc", taskJflzFw.getDcrymc());
            values.put("f_dcsj", taskJflzFw.getDcsj());
            values.put("f_drone_state", taskJflzFw.getDroneState());
            values.put("f_drone_time", taskJflzFw.getDroneTime());
            values.put("f_task_to_task_from_type", taskJflzFw.getTask2TaskfromType());
            values.put("f_task_to_task_orgid", taskJflzFw.getTask2Taskorgid());
            values.put("f_needhc", taskJflzFw.isNeedhc());
            values.put("f_xmmc", taskJflzFw.getXmmc());
            values.put("f_bmmc", taskJflzFw.getBmmc());
            values.put("f_zyyjjbntmj", taskJflzFw.getZyyjjbntmj());
            values.put("f_yhdzyy", taskJflzFw.getYhdzyy());
            values.put("f_zygdlx", taskJflzFw.getZygdlx());
            values.put("f_ydsxqk", taskJflzFw.getYdsxqk());
            values.put("f_myhfhgydsxyy", taskJflzFw.getMyhfhgydsxyy());
            values.put("f_fysfsl", taskJflzFw.getFysfsl());
            values.put("f_sfsjbmymqyq", taskJflzFw.getSfsjbmymqyq());
            values.put("f_lyqk", taskJflzFw.getLyqk());
            values.put("f_ybcncpdscxg", taskJflzFw.getYbcncpdscxg());
            values.put("f_hsjg", taskJflzFw.getHsjg());
            values.put("f_sjbh", taskJflzFw.getSjbh());
            values.put("f_sjpc", taskJflzFw.getSjpc());
            values.put("f_status", taskJflzFw.getStatus());
            values.put("f_fwzl", taskJflzFw.getFwzl());
            values.put("f_grxm", taskJflzFw.getGrxm());
            values.put("f_dwmc", taskJflzFw.getDwmc());
            values.put("f_jsztmc", taskJflzFw.getJsztmc());
            values.put("f_idcard", taskJflzFw.getGrsfzh());
            values.put("f_taskState", taskJflzFw.getTaskState());
            values.put("f_tjState", taskJflzFw.getTjState());
            values.put("f_changeshape", taskJflzFw.getChangeshape());

            return values;
        }
        // A null bean yields null rather than an empty ContentValues, so callers must check before
        // inserting or updating.
        return null;
    }

    /**
     * 获取零星点的缩略图地址
     *
     * @param gallery 零星点数据
     * @param errMsg  获取失败原因
     * @return 是否获取成功
     */
    private boolean getLastPicPath(Gallery gallery, StringBuffer errMsg) {
        errMsg.setLength(0);

        // Picks media rows of this gallery with f_type 1 or 2, newest f_time first, so the first
        // row is the most recent picture.
        String sql = String.format("select f_localpath ,f_serverpath from %s where f_galleryid=? and (f_type =1 or f_type =2 )order by f_time desc ", "media");
        Cursor cursor = null;
        try {
            cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(gallery.getId())});
            // Only the first row is read. If the gallery has no matching media, lastPicPath is
            // left as it was and the method still returns true.
            if (cursor.moveToNext()) {
                String f_path = cursor.getString(cursor.getColumnIndex("f_localpath"));
                String f_url = cursor.getString(cursor.getColumnIndex("f_serverpath"));
                //有本地路径直接用，没有用服务器路径
                if ((f_path == null || f_path.equals("")) && (f_url != null && !f_url.equals(""))) {
                    gallery.setLastPicPath(f_url);
                } else {
                    gallery.setLastPicPath(f_path);
                }

            }
            // Closed on the success path here and in the catch block below, so the cursor is
            // released on both paths.
            cursor.close();
            return true;
        } catch (Exception ex) {
            // The cursor can still be null when rawQuery itself threw, hence the check before
            // closing.
            if (cursor != null) {
                cursor.close();
            }
            errMsg.append("getLastPicPath error: ");
            errMsg.append(ex.toString());
            LogManager.saveErrLog(this.m_context,"getLastPicPath error: " + ex.getMessage());
            return false;
        }
    }



}
