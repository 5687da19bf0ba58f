/*
 * Saves task projects, task parcels, media and operation records into a local SQLite database
 * through the static m_DbGallery connection. Each single-record method looks the row up by f_id
 * and then inserts it or updates it. The hasCode flag decides whether an existing row is
 * overwritten; for lzgd projects it decides only whether the stored status is replaced. The list
 * methods feed their items one at a time to the single-record methods and stop at the first
 * failure. Every public method clears the caller's errMsg, reports success as a boolean and leaves
 * the failure text in errMsg.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {

    /**
     * Used in the shown code only as the context passed to LogManager.saveErrLog when a write
     * throws.
     */
    private Context m_context;
	/**
	 * Static, so every GalleryDbManager instance shares one connection; it must be open before any
	 * insert method runs, or rawQuery throws and the method returns false.
	 */
	private static SQLiteDatabase m_DbGallery; // 数据库连接

    /**
     * Batch entry for jflz projects: a null or empty list returns true, and items that are null or
     * have an empty id are skipped silently rather than counted as errors.
     */
    public boolean insertJflzPrjsToDb(List<TaskJflzPrj> taskPrjs, boolean hasCode, StringBuffer errMsg){
        errMsg.setLength(0);
        if (taskPrjs == null) {
            return true;
        }
        boolean ret = true;
        for(TaskJflzPrj prj : taskPrjs){
            if(prj != null && !TextUtils.isEmpty(prj.getId())) {
                ret = insertJflzPrjToDb(prj, hasCode, errMsg);
                // insertJflzPrjToDb clears errMsg on each call, so after a break errMsg holds only
                // the failing item's message, and the items already written stay in the table.
                if(!ret){
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Same loop as the jflz project batch, delegating each parcel to insertJflzTbToDb with the
     * same stop-on-first-failure rule.
     */
    public boolean insertJflzTbsToDb(List<TaskJflzFw> tbs, boolean hasCode, StringBuffer errMsg){
        errMsg.setLength(0);
        if (tbs == null) {
            return true;
        }
        boolean ret = true;
        for(TaskJflzFw tb : tbs){
            if(tb != null && !TextUtils.isEmpty(tb.getId())) {
                ret = insertJflzTbToDb(tb, hasCode, errMsg);
                if(!ret){
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 插入图斑到数据库
     */
    public boolean insertJflzTbToDb(TaskJflzFw fw, boolean hasCode, StringBuffer errMsg ){
        // A null parcel counts as nothing to do and returns true, while a parcel with an empty id
        // is rejected with false.
        errMsg.setLength(0);
        if (fw == null) {
            return true;
        }
        if(TextUtils.isEmpty(fw.getId())){
            errMsg.append("insertLzgdTbToDb id cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            // The lookup and both writes use the tb_app_task_lzgd_zd table, the same table that
            // insertLzgdTbToDb writes.
            String select_sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_app_task_lzgd_zd");
            cursor = m_DbGallery.rawQuery(select_sql, new String[]{fw.getId()});
            boolean isExist = false;
            // Only row presence matters here; no column of the found row is read.
            if(cursor.moveToNext()){
                isExist = true;
            }
            // The column values come from getJflzfwContentValues, so the same ContentValues feeds
            // both the update and the insert branch.
            ContentValues values = getJflzfwContentValues(fw);
            if(isExist){    //数据存在且 hasCode 时更新
                if(hasCode){
                    // When the row exists but hasCode is false, nothing is written and the method
                    // still returns true, so local edits survive a refresh.
                    long l = m_DbGallery.update("tb_app_task_lzgd_zd", values, " f_id " + " =? ", new String[]{fw.getId()});
                    if(l==-1){
                        errMsg.append("更新数据失败!");
                        return false;
                    }
                }
            }else{  //本地数据库不存在，就插入
                // SQLiteDatabase.insert returns -1 when the row cannot be inserted, which is
                // turned into a false result with a message.
                long insert = m_DbGallery.insert("tb_app_task_lzgd_zd", null, values);
                if(insert==-1){
                    errMsg.append("插入数据失败!");
                    return false;
                }
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("insertJflzTbToDb error:").append(e.getMessage());
            LogManager.saveErrLog(m_context, "insertJflzTbToDb error: " + e.getMessage());
            return false;
        }finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Upserts one lzgd project into tb_app_task_lzgd_prj with raw SQL; unlike the parcel methods,
     * an existing row is always rewritten, and hasCode only controls the f_status column.
     */
    public boolean insertLzgdPrjToDb(TaskLzgdPrj taskPrj, boolean hasCode, StringBuffer errMsg) {
        errMsg.setLength(0);
        if (taskPrj == null) {
            return true;
        }
        // Only a null id is rejected here; the batch caller has already filtered out empty ids.
        if(taskPrj.getId() == null){
            errMsg.append("insertLzgdPrjToDb id cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            // f_status is selected explicitly so that getColumnIndex below finds it in this
            // cursor.
            String sql = String.format(Locale.getDefault(), "select f_id, f_status from %s where f_id = ?",
                    "tb_app_task_lzgd_prj");
            cursor = m_DbGallery.rawQuery(sql, new String[]{taskPrj.getId()});
            boolean isExist = false;
            // Stays 0 when no row exists; it is only used in the update branch, where a row was
            // found.
            int tempState = 0;
            if(cursor.moveToNext()){
                isExist = true;
                // Keeps the locally stored status, e.g. local f_status 3 with hasCode false is
                // written back as 3 instead of the server's state.
                tempState = cursor.getInt(cursor.getColumnIndex("f_status"));
            }
            Object[] args;
            if(!isExist){
                sql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_tbbh, f_xzqdm, f_xzqmc, "
                                + "f_fwzl, f_xzqdmsys, f_tbmj, f_sffz, f_status, f_task_state_tj, "
                                + "f_ismycreate, f_sjpc, f_createtime, f_fromid, f_yhlevel, f_yhxzqdm, "
                                + "f_type, f_mpjg, f_result"
                                + ") values ("
                                + "?, ?, ?, ?, ?, "
                                + "?, ?, ?, ?, ?, ?, "
                                + "?, ?, ?, ?, ?, ?, "
                                + "?, ?, ?"
                                + ")",
                        "tb_app_task_lzgd_prj");
                // Twenty values in the same order as the twenty columns and placeholders above;
                // getArea fills f_tbmj and ismycreate is stored as 1 or 0, so any new column must
                // be added at the same position in both lists.
                args = new Object[]{
                        StringUtil.getString(taskPrj.getId(), ""),
                        StringUtil.getString(taskPrj.getBizId(), ""),
                        StringUtil.getString(taskPrj.getTbbh(), ""),
                        StringUtil.getString(taskPrj.getXzqdm(), ""),
                        StringUtil.getString(taskPrj.getXzqmc(), ""),

                        StringUtil.getString(taskPrj.getFwzl(), ""),
                        StringUtil.getString(taskPrj.getXzqdmsys(), ""),
                        StringUtil.getString(taskPrj.getArea(), ""),
                        taskPrj.getSffz(),
                        taskPrj.getState(),
                        taskPrj.getTjState(),

                        taskPrj.ismycreate()?1:0,
                        StringUtil.getString(taskPrj.getSjpc(), ""),
                        StringUtil.getString(taskPrj.getCreateTime(), ""),
                        StringUtil.getString(taskPrj.getFromId(), ""),
                        taskPrj.getYhlevel(),
                        StringUtil.getString(taskPrj.getYhxzqdm(), ""),

                        StringUtil.getString(taskPrj.getType(), "null", ""),
                        taskPrj.getMpjg(),
                        StringUtil.getString(taskPrj.getResult(), "null", "")
                };
            }else{
                //未要求覆盖时保留本地状态
                sql = String.format(Locale.getDefault(),
                        "update %s set f_bizid = ?, f_tbbh = ?, f_xzqdm = ?, f_xzqmc = ?,  "
                                + "f_fwzl = ?, f_xzqdmsys = ?, f_tbmj = ?, f_sffz = ?, f_status = ?, "
                                + "f_task_state_tj = ?, f_ismycreate = ?,"
                                + "f_sjpc = ?, f_createtime = ?, f_fromid = ?, f_yhlevel = ?, f_yhxzqdm = ?, "
                                + "f_type = ?,"
                                + "f_mpjg = ?, f_result = ? "
                                + "where f_id = ?",
                        "tb_app_task_lzgd_prj");
                // Nineteen SET values followed by the id for the WHERE clause, twenty in total;
                // the f_status slot takes the server state only when hasCode is true, otherwise
                // tempState.
                args = new Object[]{
                        StringUtil.getString(taskPrj.getBizId(), ""),
                        StringUtil.getString(taskPrj.getTbbh(), ""),
                        StringUtil.getString(taskPrj.getXzqdm(), ""),
                        StringUtil.getString(taskPrj.getXzqmc(), ""),

                        StringUtil.getString(taskPrj.getFwzl(), ""),
                        StringUtil.getString(taskPrj.getXzqdmsys(), ""),
                        StringUtil.getString(taskPrj.getArea(), ""),
                        taskPrj.getSffz(),
                        hasCode ? taskPrj.getState() : tempState,
                        taskPrj.getTjState(),

                        taskPrj.ismycreate()?1:0,
                        StringUtil.getString(taskPrj.getSjpc(), ""),
                        StringUtil.getString(taskPrj.getCreateTime(), ""),
                        StringUtil.getString(taskPrj.getFromId(), ""),
                        taskPrj.getYhlevel(),
                        StringUtil.getString(taskPrj.getYhxzqdm(), ""),

                        StringUtil.getString(taskPrj.getType(), "null", ""),
                        taskPrj.getMpjg(),
                        StringUtil.getString(taskPrj.getResult(), "null", ""),
                        StringUtil.getString(taskPrj.getId(), "")
                };
            }
            // execSQL binds args positionally, so a count or order mismatch with the placeholders
            // throws and lands in the catch below.
            m_DbGallery.execSQL(sql, args);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            String strError = "insertLzgdPrjToDb error: " + e.getMessage();
            errMsg.append(strError);
            LogManager.saveErrLog(m_context, strError);
            return false;
        }finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Batch entry for lzgd projects with the same rules as the other list methods: null list is
     * success, null or empty-id items are skipped, the first failure stops the loop.
     */
    public boolean insertLzgdPrjsToDb(List<TaskLzgdPrj> taskPrjs, boolean hasCode, StringBuffer errMsg){
        errMsg.setLength(0);
        if (taskPrjs == null) {
            return true;
        }
        boolean ret = true;
        for(TaskLzgdPrj prj : taskPrjs){
            if(prj != null && !TextUtils.isEmpty(prj.getId())) {
                ret = insertLzgdPrjToDb(prj, hasCode, errMsg);
                if(!ret){
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Writes one lzgd parcel into tb_app_task_lzgd_zd, inserting when absent and overwriting an
     * existing row only when hasCode is true.
     */
    public boolean insertLzgdTbToDb(TaskLzgdTb tb, boolean hasCode, StringBuffer errMsg ){
        errMsg.setLength(0);
        if (tb == null) {
            return true;
        }
        // An empty or null id fails here instead of reaching the query, because f_id is the key
        // for both the lookup and the update.
        if(TextUtils.isEmpty(tb.getId())){
            errMsg.append("insertLzgdTbToDb id cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            //先判断是否已存在：存在时按 hasCode 决定是否更新，否则插入
            String select_sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_app_task_lzgd_zd");
            // The row only needs to be found; moveToNext returning true on the first row marks it
            // as existing.
            cursor = m_DbGallery.rawQuery(select_sql, new String[]{tb.getId()});
            boolean isExist = false;
            if(cursor.moveToNext()){
                isExist = true;
            }

            // Every column is put into a single ContentValues, which serves both as the full
            // replacement row for update and as the new row for insert.
            ContentValues values = new ContentValues();
            values.put("f_id", tb.getId());
            values.put("f_prjid", tb.getPrjid());
            values.put("f_tbbh", tb.getTbbh());
            values.put("f_tbmj", tb.getTbmj());
            values.put("f_tbmj1", tb.getTbmj1());
            values.put("f_sign", tb.getSign());
            values.put("f_wyjl", tb.getDesc());
            values.put("f_jslx", tb.getJslx());
            // Yes/no fields on this table are stored as 2 for true and 1 for false, e.g.
            // isSfjyfw() true gives f_sfjyfw = 2.
            values.put("f_sfjyfw", tb.isSfjyfw() ? 2 : 1);
            values.put("f_fwlb", tb.getFwlb());
            values.put("f_tdly", tb.getTdly());
            values.put("f_jfyy", tb.getJfyy());
            values.put("f_fwjzmj", tb.getFwjzmj());
            values.put("f_cs", tb.getCs());
            values.put("f_jszk", tb.getJszk());
            values.put("f_kgsj", tb.getKgsj());
            values.put("f_jgsj", tb.getJgsj());
            values.put("f_fwsyqk", tb.getFwsyqk());
            values.put("f_fwjtyt", tb.getFwjtyt());
            values.put("f_wysm", tb.getFwjtyt());
            values.put("f_jszt", tb.getJszt());
            // The two jszt flags and f_syzt_bccm below follow the same 2-for-true, 1-for-false
            // encoding.
            values.put("f_jszt_syzt_sfyz", tb.isJszt_syzt_sfyz() ? 2 : 1);
            values.put("f_jszt_sfbccm", tb.isJszt_sfbccm() ? 2 : 1);
            values.put("f_jszt_sfzh", tb.getJszt_sfzh());
            values.put("f_jszt_mz", tb.getJszt_mz());
            values.put("f_jszt_zy", tb.getJszt_zy());
            values.put("f_jszt_sjh", tb.getJszt_sjh());
            values.put("f_jszt_zzmm", tb.getJszt_zzmm());
            values.put("f_syzt", tb.getSyzt());
            values.put("f_syzt_bccm", tb.isSyzt_bccm() ? 2 : 1);
            values.put("f_syzt_sfzh", tb.getSyzt_sfzh());
            values.put("f_syzt_mz", tb.getSyzt_mz());
            values.put("f_syzt_zy", tb.getSyzt_zy());
            values.put("f_syzt_sjh", tb.getSyzt_sjh());
            values.put("f_syzt_zzmm", tb.getSyzt_zzmm());
            values.put("f_syzt_qdfwfs", tb.getSyzt_qdfwfs());
            values.put("f_syzt_jszt_gx", tb.getSyzt_jszt_gx());
            values.put("f_fwjsyj", tb.getFwjsyj());

            values.put("f_xmjszgbm", tb.getXmjszgbm());
            values.put("f_jszt_xz", tb.getJszt_xz());
            values.put("f_jszt_tyshxydm", tb.getJszt_tyshxydm());
            values.put("f_jszt_jszjly", tb.getJszt_jszjly());
            values.put("f_jszt_frdb", tb.getJszt_frdb());
            values.put("f_jszt_frdbsfzh", tb.getJszt_frdbsfzh());


            values.put("f_requestid", tb.getRequestId());
            values.put("f_createtime", tb.getCreatTime());
            // These two flags use 1 for true and 0 for false instead, so readers of f_ismain and
            // f_needhc must not apply the 2/1 encoding.
            values.put("f_ismain", tb.ismain() ? 1 : 0);
            values.put("f_needhc", tb.isNeedhc() ? 1 : 0);

            values.put("f_shape", tb.getShape());
            values.put("f_shape1", tb.getShape1());
            values.put("f_lon", tb.getLon());
            values.put("f_lat", tb.getLat());

            values.put("f_shape_b", tb.getShapeB());
            values.put("f_shape_g", tb.getShapeG());

            if(isExist){    //数据存在时，就判读是否更新
                if(hasCode){
                    // The update rewrites every column put above for the matching f_id; a null
                    // getter value is put as null and overwrites the stored value.
                    long l = m_DbGallery.update("tb_app_task_lzgd_zd", values, " f_id " + " =? ", new String[]{tb.getId()});
                    if(l==-1){
                        errMsg.append("更新数据失败!");
                        return false;
                    }
                }
            }else{  //本地数据库不存在，就插入
                // A -1 result from insert becomes false with a message; an existing row with
                // hasCode false falls through to true without any write.
                long insert = m_DbGallery.insert("tb_app_task_lzgd_zd", null, values);
                if(insert==-1){
                    errMsg.append("插入数据失败!");
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("insertLzgdTbToDb error:").append(e.getMessage());
            LogManager.saveErrLog(m_context, "insertDczfTbToDb error: " + e.getMessage());
            return false;
        }finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Batch entry for lzgd parcels; it skips null or empty-id items and returns the result of the
     * first failing insertLzgdTbToDb, or true.
     */
    public boolean insertLzgdTbsToDb(List<TaskLzgdTb> tbs, boolean hasCode, StringBuffer errMsg){
        errMsg.setLength(0);
        if (tbs == null) {
            return true;
        }
        boolean ret = true;
        for(TaskLzgdTb tb : tbs){
            if(tb != null && !TextUtils.isEmpty(tb.getId())) {
                ret = insertLzgdTbToDb(tb, hasCode, errMsg);
                if(!ret){
                    break;
                }
            }
        }
        return ret;
    }

	/**
	 * Stores only the media attached to an operation record; a null record or a record without
	 * media counts as success, with nothing written.
	 */
	public boolean insertMediaToDbByOperRecord(OperRecordListNetBean.OperRecordNetBean operRecord, StringBuffer errMsg) {
		errMsg.setLength(0);
		if (operRecord == null) {
			return true;
		}
		Media media = operRecord.getMedia();
		if (media == null) {
			return true;
		} else {
				// saveMediaToDb receives the cleared errMsg, so on failure its message is the one
				// the caller sees.
				if (!saveMediaToDb(media, null, false, errMsg))
					return false;

		}
		return true;
	}

    /**
     * Upserts one row of the operrecord table, always overwriting an existing row because there is
     * no hasCode flag.
     */
    public boolean insertOperRecordToDb(OperRecord operRecord, StringBuffer errMsg) {
        errMsg.setLength(0);
        // Unlike the task methods, a null record is an error here, and so is an empty id.
        if (operRecord == null || TextUtils.isEmpty(operRecord.getId())) {
            errMsg.append("insertOperRecordToDb: operRecord cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "operrecord");
            cursor = m_DbGallery.rawQuery(sql, new String[]{operRecord.getId()});
            Object[] args;
            // A single found row selects the update branch; the SELECT * columns are not read.
            if(cursor.moveToNext()) { //已存在 就更新
                sql = String.format(Locale.getDefault(),
                        "update %s set f_objtype = ?, f_objid = ?, f_parentobjid = ?, "
                                + "f_opttime = ?, f_optuserid = ?, f_optori = ?, f_opttype = ?, "
                                +"f_data = ? where f_id = ?",
                        "operrecord");
                // Eight SET values followed by the id for WHERE f_id; string fields fall back to
                // an empty string via StringUtil.getString when null.
                args = new Object[]{
                        operRecord.getObjType(),
                        StringUtil.getString(operRecord.getObjId(), ""),
                        StringUtil.getString(operRecord.getParentObjId(), ""),

                        StringUtil.getString(operRecord.getOperTime(), ""),
                        StringUtil.getString(operRecord.getOperUserid(), ""),
                        operRecord.getOperOri(),

                        operRecord.getOperType(),
                        StringUtil.getString(operRecord.getData(), ""),
                        operRecord.getId()
                };
            } else {
                // The insert names nine columns and binds nine placeholders.
                sql = String.format(Locale.getDefault(),
                        "insert into %s(f_id, f_objtype, f_objid, f_parentobjid, f_opttime, "
                                +"f_optuserid, f_optori, f_opttype, f_data) values ("
                                +"?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        "operrecord");
                // The id comes first here, matching the column list, whereas the update binds it
                // last.
                args = new Object[]{
                        operRecord.getId(),
                        operRecord.getObjType(),
                        StringUtil.getString(operRecord.getObjId(), ""),
                        StringUtil.getString(operRecord.getParentObjId(), ""),

                        StringUtil.getString(operRecord.getOperTime(), ""),
                        StringUtil.getString(operRecord.getOperUserid(), ""),
                        operRecord.getOperOri(),

                        operRecord.getOperType(),
                        StringUtil.getString(operRecord.getData(), "")
                };
            }
            Log.i("haha", "insertOperRecordToDb: " + sql);
            // Both branches run through execSQL with positional args, so a binding error throws
            // and is reported through errMsg and LogManager.
            m_DbGallery.execSQL(sql, args);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("insertOperRecordToDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "insertOperRecordToDb error: " + e.getMessage());
            return false;
        }finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
