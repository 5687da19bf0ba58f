/*
 * Stores task records in the local SQLite gallery database and replays a server operation record
 * into the gallery tables. The two task writers follow the same steps. They look up the row by
 * f_id, choose between an insert and an update depending on whether a row came back, and build one
 * SQL string with positional bind arguments. They then run it with execSQL inside a try block
 * whose finally closes the lookup cursor. Each entry point clears the caller's StringBuffer errMsg
 * and reports its outcome as a boolean, with the reason for a false result left in that buffer.
 * The task writers share the static handle m_DbGallery, which has to be open before they are
 * called.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {
    /**
     * Static, so every GalleryDbManager instance reads and writes through the same SQLite
     * connection; if it is still null, the rawQuery inside each try throws, and the catch turns
     * that into a false result with a message.
     */
    private static SQLiteDatabase m_DbGallery;
    /**
     * Passed to LogManager.saveErrLog so that write failures are also recorded in the persistent
     * error log.
     */
    private Context m_context;

    /**
     * Upserts one TaskDczfTb into tb_task_dczf by f_id. When a row already exists,
     * isNewDataOverride true writes the incoming value into every updated column. When it is
     * false, some stored values are kept and others are chosen by comparing shapes. A null tb
     * counts as success with nothing written, and a null id fails. As side effects, it may update
     * the project area and it rewrites tb's requestId to the value actually stored.
     */
    public boolean insertDczfTbToDb(TaskDczfTb tb, boolean isNewDataOverride, StringBuffer errMsg){
        // Cleared first so that the buffer only ever holds this call's error.
        errMsg.setLength(0);
        boolean bResult;
        if(tb == null){
            return true;
        }
        // Only null is rejected here; an empty id passes and is then looked up and written like
        // any other, while the list variant filters empty ids out beforehand.
        if(tb.getId() == null){
            errMsg.append("insertDczfTbToDb id cannot be null");
            return false;
        }
        
        
        Cursor pCursor = null;
        String strSql;
        Object[] bindArgs;
        try 
        {
            TaskDczfTb tbExists = new TaskDczfTb();
            boolean hasData = false;
            
            // Only the table name goes in through %s; the id itself is bound to the ? placeholder
            // rather than spliced into the SQL text.
            strSql = String.format(Locale.getDefault(),
                    "select * from %s where f_id = ?",
                    "tb_task_dczf"
            );
            //先查询数据库是否存在
            pCursor = m_DbGallery.rawQuery(strSql, new String[]{tb.getId()});
            // Only the first matching row is read; this snapshot of the stored record, tbExists,
            // is what the update branch merges against.
            if(pCursor.moveToNext()){
                hasData = true;

                tbExists.setId(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_id")),"null",""));
                tbExists.setBizid("6");
                tbExists.setPrjid(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_prjid")),"null",""));
                tbExists.setMj(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_mj")),"null",""));
                tbExists.setShape(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_shape")),"null",""));
                tbExists.setShape1(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_shape1")),"null",""));
                tbExists.setSign(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_sign")),"null",""));
                tbExists.setCloudId(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_cloudid")),"null",""));
                tbExists.setVipCloudId(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_vipcloudid")),"null",""));
                tbExists.setWebCloudId(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_webcloudid")),"null",""));
                tbExists.setRequestId(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_requestid")),"null",""));
                tbExists.setYjcds(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_yjc_ds")),"null",""));
                tbExists.setYjcts(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_yjc_ts")),"null",""));
                tbExists.setYjcmj(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_yjc_mj")),"null",""));
                tbExists.setZjds(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_zj_ds")),"null",""));
                tbExists.setZjts(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_zj_ts")),"null",""));
                tbExists.setZjmj(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_zj_mj")),"null",""));
                tbExists.setOutresult(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_outresult")),"null",""));
                tbExists.setResult(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_result")),"null",""));
                tbExists.setWtlx(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_wtlx")),"null",""));
                tbExists.setTaskState(pCursor.getInt(pCursor.getColumnIndex("f_task_state")));
                tbExists.setUserid(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_userid")),"null",""));
                tbExists.setAssigntime(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_assigntime")),"null",""));
                tbExists.setCreatTime(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_createtime")),"null",""));
                tbExists.setLastModifyTime(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_lastmodifytime")),"null",""));
                // Flags are stored as integers, and only the value 1 reads back as true; 0, or any
                // other number, gives false.
                tbExists.setUploaded(pCursor.getInt(pCursor.getColumnIndex("f_isuploaded")) == 1);
                tbExists.setMyCreate(pCursor.getInt(pCursor.getColumnIndex("f_ismycreate")) == 1);
                tbExists.setOutDescBefore(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_descbefore")),"null",""));
                tbExists.setOutDateBefore(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_datebefore")),"null",""));
                tbExists.setOutDescAfter(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_descafter")),"null",""));
                tbExists.setOutDateAfter(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_dateafter")),"null",""));
                tbExists.setTjState(pCursor.getInt(pCursor.getColumnIndex("f_task_state_tj")));
                // getColumnIndex returns -1 for a column the table lacks, so these optional
                // columns are read only when present; otherwise the snapshot keeps the bean's
                // defaults for them.
                if (pCursor.getColumnIndex("f_task_to_task_from_type")!= -1){
                    tbExists.setTask2TaskfromType(pCursor.getInt(pCursor.getColumnIndex("f_task_to_task_from_type")));
                    tbExists.setTask2Taskorgid(pCursor.getString(pCursor.getColumnIndex("f_task_to_task_orgid")));
                }
                if(pCursor.getColumnIndex("f_shape_g")!=-1){
                    tbExists.setShapeG(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_shape_g")),"null",""));
                }
                if(pCursor.getColumnIndex("f_shape_b")!=-1){
                    tbExists.setShapeB(StringUtil.getString(pCursor.getString(pCursor.getColumnIndex("f_shape_b")),"null",""));
                }

            }
            
            //不存在就插入
            if(!hasData){
                // These six values are normalised once with an empty default and then passed again
                // through the same call in the bind list below.
                String shape = StringUtil.getString(tb.getShape(), "");
                String shape1 = StringUtil.getString(tb.getShape1(), "");
                String cloudId = StringUtil.getString(tb.getCloudId(), "");
                String vipCloudId = StringUtil.getString(tb.getVipCloudId(), "");
                String webCloudId = StringUtil.getString(tb.getWebCloudId(), "");
                String sign = StringUtil.getString(tb.getSign(), "");

                // The column list and the placeholder groups both number 33 (10 + 10 + 10 + 3);
                // adding a column means adding a name, a ? and a bind value at the same position.
                strSql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_prjid, f_mj, f_shape, f_shape1, f_sign," +
                                " f_cloudid, f_vipcloudid, f_webcloudid, f_yjc_ds," +
                                " f_yjc_ts, f_yjc_mj, f_zj_ds, f_zj_ts, f_zj_mj," +
                                " f_outresult, f_result, f_wtlx, f_task_state, f_userid," +
                                " f_createtime, f_assigntime, f_ismycreate, f_descbefore, f_datebefore," +
                                " f_descafter, f_dateafter, f_task_state_tj, f_requestid,f_task_to_task_from_type,f_task_to_task_orgid, " +
                                "f_shape_g, f_shape_b) values " +
                                "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?)",
                        "tb_task_dczf"
                );
                // Positional: each value binds to the column at the same index in the insert list,
                // so reordering either list silently shifts data into the wrong columns. Booleans
                // are written as 1 or 0.
                bindArgs = new Object[]{
                        //f_id
                        StringUtil.getString(tb.getId(), ""),
                        //f_prjid
                        StringUtil.getString(tb.getPrjid(), ""),
                        //f_mj
                        StringUtil.getString(tb.getMj(), ""),
                        //f_shape
                        StringUtil.getString(shape, ""),
                        //shape1
                        StringUtil.getString(shape1, ""),
                        //sign
                        StringUtil.getString(sign, ""),
                        //cloudId
                        StringUtil.getString(cloudId, ""),
                        //f_vipcloudid
                        StringUtil.getString(vipCloudId, ""),
                        //f_webcloudid
                        StringUtil.getString(webCloudId, ""),
                        //f_yjc_ds, f_yjc_ts, f_yjc_mj
                        StringUtil.getString(tb.getYjcds(), ""),
                        StringUtil.getString(tb.getYjcts(), ""),
                        StringUtil.getString(tb.getYjcmj(), ""),
                        //f_zj_ds, f_zj_ts, f_zj_mj
                        StringUtil.getString(tb.getZjds(), ""),
                        StringUtil.getString(tb.getZjts(), ""),
                        StringUtil.getString(tb.getZjmj(), ""),
                        //f_outresult
                        StringUtil.getString(tb.getOutresult(), ""),
                        //f_result
                        StringUtil.getString(tb.getResult(), ""),
                        //f_wtlx
                        StringUtil.getString(tb.getWtlx(), ""),
                        //f_task_state
                        tb.getTaskState(),
                        //f_userid
                        StringUtil.getString(tb.getUserid(),""),
                        //f_createtime, f_assigntime, f_ismycreate
                        StringUtil.getString(tb.getCreatTime(), ""),
                        StringUtil.getString(tb.getAssigntime(), ""),
                        tb.isMyCreate()?1:0,
                        //f_descbefore, f_datebefore, f_descafter, f_dateafter
                        StringUtil.getString(tb.getOutDescBefore(), ""),
                        StringUtil.getString(tb.getOutDateBefore(), ""),
                        StringUtil.getString(tb.getOutDescAfter(), ""),
                        StringUtil.getString(tb.getOutDateAfter(), ""),

                        //f_task_state_tj
                        tb.getTjState(),
                        //requestId
                        StringUtil.getString(tb.getRequestId(), ""),
                        //f_task_to_task_from_type
                        tb.getTask2TaskfromType(),
                        //f_task_to_task_orgid
                        StringUtil.getString(tb.getTask2Taskorgid(), ""),
                        //f_shape_g
                        StringUtil.getString(tb.getShapeG(), ""),
                        //f_shape_b
                        StringUtil.getString(tb.getShapeB(), "")
                };
            }
            else{
                //是否不同批次
                boolean bNewBatch = !StringUtil.getString(tb.getShape(), "").equals(StringUtil.getString(tbExists.getShape(), ""));

                //shape1 是否不同
                boolean bNewSignBatch = !StringUtil.getString(tb.getShape1(), "").equals(StringUtil.getString(tbExists.getShape1(), ""));
                //面积是否不同
                boolean bNewMj = !StringUtil.getString(tb.getMj(), "").equals(StringUtil.getString(tbExists.getMj(), ""));

                //f_shape_g 是否不同
                boolean bShapeCJGChanged = !StringUtil.getString(tb.getShapeG(), "").equals(StringUtil.getString(tbExists.getShapeG(), ""));
                //f_shape_b 是否不同
                boolean bShapeCBChanged = !StringUtil.getString(tb.getShapeB(), "").equals(StringUtil.getString(tbExists.getShapeB(), ""));

                // 30 SET placeholders plus the WHERE id make 31 binds. f_task_to_task_from_type
                // and f_task_to_task_orgid are not in the SET list, so an update keeps their
                // stored values and only an insert writes them.
                strSql = String.format(Locale.getDefault(),
                        "update %s set f_prjid = ?, f_mj = ?, f_shape = ?, f_shape1 = ?, f_sign = ?, " +
                                "f_cloudid = ?, f_vipcloudid = ?, f_webcloudid = ?, f_yjc_ds = ?, f_yjc_ts = ?, " +
                                "f_yjc_mj = ?, f_zj_ds = ?, f_zj_ts = ?, f_zj_mj = ?, f_outresult = ?, " +
                                "f_result = ?, f_wtlx = ?, f_task_state = ?, f_userid = ?, f_createtime = ?, " +
                                "f_assigntime = ?, f_ismycreate = ?," +
                                "f_descbefore = ?, f_datebefore = ?, f_descafter = ?, f_dateafter = ?, f_task_state_tj = ?, f_requestid = ?,"+
                                "f_shape_g = ?, f_shape_b = ? where f_id = ?",
                                "tb_task_dczf"
                );
                // When isNewDataOverride is false, the merge works column by column. f_mj follows
                // a cascade of checks. Example: stored shape A, shape1 S1, mj 10 and incoming
                // shape A, shape1 S2, mj 12 gives bNewBatch false and bNewSignBatch true, so 10 is
                // kept. Incoming shape A, shape1 S1, mj 12 gives bNewMj true, so 12 is written. A
                // different shape always takes 12. f_shape1, the cloud ids and the request id
                // switch to the incoming values only when the shape differs. Sign, task state, tj
                // state and the before and after descriptions stay local. Everything else is taken
                // from the incoming record.
                bindArgs = new Object[]{
                        //f_prjid
                        StringUtil.getString(tb.getPrjid(), ""),
                        //f_mj
                        StringUtil.getString(isNewDataOverride ? tb.getMj()
                                    : bNewBatch ? tb.getMj()
                                    : bNewSignBatch ? tbExists.getMj()
                                    : bNewMj ? tb.getMj()
                                    : tbExists.getMj(), ""),
                        //f_shape
                        StringUtil.getString(tb.getShape(), ""),
                        //f_shape1
                        StringUtil.getString(isNewDataOverride ? tb.getShape1()
                                    : bNewBatch ? tb.getShape1() //新的
                                    : tbExists.getShape1(), //本地
                        ""),
                        //sign
                        StringUtil.getString(isNewDataOverride ? tb.getSign()
                                : tbExists.getSign(),
                        ""),
                        //cloudId
                        StringUtil.getString(isNewDataOverride ? tb.getCloudId()
                                : bNewBatch ? tb.getCloudId() : tbExists.getCloudId()//新批次
                        , ""),
                        //f_vipcloudid
                        StringUtil.getString(isNewDataOverride ? tb.getVipCloudId()
                                : bNewBatch ? tb.getVipCloudId() : tbExists.getVipCloudId()
                        , ""),
                        //f_webcloudid
                        StringUtil.getString(tb.getWebCloudId(), ""),
                        //f_yjc_ds, f_yjc_ts, f_yjc_mj
                        StringUtil.getString(tb.getYjcds(), ""),
                        StringUtil.getString(tb.getYjcts(), ""),
                        StringUtil.getString(tb.getYjcmj(), ""),
                        //f_zj_ds, f_zj_ts, f_zj_mj
                        StringUtil.getString(tb.getZjds(), ""),
                        StringUtil.getString(tb.getZjts(), ""),
                        StringUtil.getString(tb.getZjmj(), ""),
                        //f_outresult
                        StringUtil.getString(tb.getOutresult(), ""),
                        //f_result
                        StringUtil.getString(tb.getResult(), ""),
                        //f_wtlx
                        StringUtil.getString(tb.getWtlx(), ""),
                        //f_task_state
                        isNewDataOverride ? tb.getTaskState() : tbExists.getTaskState(),
                        //f_userid
                        StringUtil.getString(tb.getUserid(), ""),
                        //f_createtime, f_assigntime
                        StringUtil.getString(tb.getCreatTime(), ""),
                        StringUtil.getString(tb.getAssigntime(), ""),
                        //f_ismycreate
                        tb.isMyCreate()?1:0,
                        //f_descbefore, f_datebefore, f_descafter, f_dateafter
                        StringUtil.getString(isNewDataOverride ? tb.getOutDescBefore() :
                                tbExists.getOutDescBefore(), ""),
                        StringUtil.getString(tb.getOutDateBefore(), ""),
                        StringUtil.getString(isNewDataOverride ? tb.getOutDescAfter() :
                                tbExists.getOutDescAfter(), ""),
                        StringUtil.getString(tb.getOutDateAfter(), ""),
                        
                        //f_task_state_tj
                        isNewDataOverride ? tb.getTjState() : tbExists.getTjState(),
                        StringUtil.getString(isNewDataOverride ? tb.getRequestId() :
                                bNewBatch ? tb.getRequestId() :
                                        tbExists.getRequestId(), 
                        ""),
                        //f_shape_g
                        StringUtil.getString(isNewDataOverride ? tb.getShapeG() :
                                        bShapeCJGChanged ? tb.getShapeG() :
                                        tbExists.getShapeG(),
                                ""),
                        //f_shape_b
                        StringUtil.getString(isNewDataOverride ? tb.getShapeB() :
                                        bShapeCBChanged ? tb.getShapeB() :
                                        tbExists.getShapeB(),
                                ""),
                        //id
                        StringUtil.getString(tb.getId(), "")
                };

                //同一批次且 shape1 不同时，修改项目面积
                if(!isNewDataOverride && !bNewBatch && bNewSignBatch){
                    // This runs only without override, within the same shape and when shape1
                    // changed, and it passes the stored area that f_mj keeps (10 in the example
                    // above), not the incoming one. Its return value is not checked, so the row
                    // update below still runs whatever it reports, and it shares errMsg with this
                    // call.
                    updateDczfPrjMj(tb.getPrjid(), StringUtil.getString(tbExists.getMj(), ""), errMsg);
                }

                // Mirrors the f_requestid bind so that the caller's bean ends up holding the
                // request id that was stored. The insert branch leaves tb's request id as it came
                // in.
                tb.setRequestId(StringUtil.getString(isNewDataOverride ? tb.getRequestId() :
                        bNewBatch ? tb.getRequestId() :
                                tbExists.getRequestId(),
                        ""));
            }

            // Only the SQL text with its ? placeholders is logged, not the bound values.
            Log.i("haha", "insertDczfTbToDb: " + strSql);
            // A single statement with no transaction here, so the optional project area update
            // above may already have been applied if this fails.
            m_DbGallery.execSQL(strSql, bindArgs);
            bResult = true;
            
        } catch (Exception e) {
            // Every exception in the block lands here, including a null handle, a missing
            // non-optional column (getColumnIndex returning -1) or a SQL error, and the message
            // goes both to errMsg and to the saved error log.
            e.printStackTrace();
            errMsg.append("insertDczfTbToDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"insertDczfTbToDb error: " + e.getMessage()) ;
            bResult = false;
        }  finally{
            // pCursor is still null if the failure came before or inside rawQuery, hence the
            // check.
            if(pCursor!= null){
                pCursor.close();
            }
        }
        return bResult;
    }

    /**
     * Applies insertDczfTbToDb to each element in order. It skips null elements and elements with
     * a null or empty id instead of failing them, and returns true for a null or empty list. It
     * stops at the first failure, leaving the earlier rows already written, and errMsg then holds
     * that failure's message.
     */
    public boolean insertDczfTbsToDb(List<TaskDczfTb> tbs, boolean isNewDataOverride, StringBuffer errMsg) {
        errMsg.setLength(0);
        if (tbs == null){
            return true;
        }
        for(TaskDczfTb tb : tbs){
            if(tb != null && !TextUtils.isEmpty(tb.getId())) {
                if (!insertDczfTbToDb(tb, isNewDataOverride, errMsg)) {
                    return false;
                }
            }
        }
        return true;

    }


    /**
     * 将从服务器获取的操作记录回溯到数据库
     * @param operRecord 操作记录
     * @param errMsg 错误信息
     * @return 是否回溯到数据库成功
     */
    public boolean insertGalleryToDbByOperRecord(OperRecordListNetBean.OperRecordNetBean operRecord, StringBuffer errMsg){
        // Clears the buffer, so the message left after a false result comes from the save call
        // below.
        errMsg.setLength(0);
        boolean bResult;
        // A null record, or a record without a gallery, counts as success and writes nothing.
        if(operRecord == null){
            return true;
        }
        Gallery gallery = operRecord.getGallery();
        if (gallery == null){
            return true;
        }
        // These flags are set on the server's gallery object before it is saved, so the stored
        // copy is marked as applied and synced, with shape drawing switched off. The sync time is
        // the current epoch milliseconds, written as a decimal string.
        gallery.setApply(true);
        gallery.setDrawShape(false);
        gallery.setEnableDrawShape(false);
        gallery.setSyn(true);
        gallery.setSynTime( "" + System.currentTimeMillis());
        // A failed save ends the method with false, and errMsg holds the save's own message.
        bResult = saveAndUpdateGalleryFromDb(gallery, false, errMsg);
        if(!bResult) return false;

        //最后将最后修改时间修改为服务端的时间
        StringBuffer errMsg2 = new StringBuffer();
        // The row is found by bizid and id and given the gallery's own last modify time. A failure
        // is only logged, and the method still returns true.
        boolean bRet = updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), errMsg2);
        if(!bRet){
            Log.e("haha","insertGalleryToDbByOperRecord: " + errMsg2);
        }
        return true;
    }

    /**
     * Upserts one TaskJflzPrj into tb_app_task_lzgd_prj by f_id. Unlike the other task writer,
     * only f_status is protected: without isNewDataOverride the stored status is kept, and every
     * other column, including f_task_state_tj, takes the incoming value. A null prj counts as
     * success, and a null id fails with a message.
     */
    public boolean insertJflzPrjToDb(TaskJflzPrj prj, boolean isNewDataOverride, StringBuffer errMsg) {
        errMsg.setLength(0);
        boolean bResult;
        if(prj == null){
            return true;
        }
        if(prj.getId() == null){
            errMsg.append("insertJflzPrjToDb id cannot be null");
            return false;
        }

        Cursor pCursor = null;
        String strSql;
        Object[] bindArgs;
        try
        {
            // The -1 starting value is never written: a found row replaces it, and when no row is
            // found the insert branch writes prj.getState() instead.
            int orgStatus = -1;
            boolean hasData = false;

            // Reads just f_id and f_status, because the status is the only stored value that the
            // merge below needs.
            strSql = String.format(Locale.getDefault(),
                    "select f_id, f_status from %s where f_id = ?",
                    "tb_app_task_lzgd_prj"
            );
            // The id is bound as a parameter, and only the first matching row is consulted.
            pCursor = m_DbGallery.rawQuery(strSql, new String[]{prj.getId()});
            if(pCursor.moveToNext()){
                hasData = true;
                orgStatus = pCursor.getInt(pCursor.getColumnIndex("f_status"));
            }

            //不存在就插入
            if(!hasData){
                // 26 columns and 26 placeholders (10 + 10 + 6); the names and the bind values must
                // keep the same order.
                strSql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_tbbh, f_xzqdm, f_xzqmc," +
                                " f_fwzl, f_xzqdmsys, f_tbmj, f_sffz, f_status," +
                                " f_task_state_tj, f_ismycreate, f_sjpc, f_createtime, f_fromid, " +
                                " f_type, f_mpjg, f_bzqczzfwyy,f_updatetime, f_shape, " +
                                " f_requestid, f_sjbh, f_zu, f_mph, f_shape_g, f_changeshape) values " +
                                "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?)",
                        "tb_app_task_lzgd_prj"
                );
                // The column names differ from the getters in two places: f_tbmj binds getArea()
                // and f_bzqczzfwyy binds getResult(). f_sffz, f_status, f_mpjg and f_changeshape
                // take the getter values directly, without string normalising.
                bindArgs = new Object[]{
                        //f_id
                        StringUtil.getString(prj.getId(), ""),
                        //f_bizid
                        StringUtil.getString(prj.getBizId(), ""),
                        //f_tbbh
                        StringUtil.getString(prj.getTbbh(), ""),
                        //f_xzqdm
                        StringUtil.getString(prj.getXzqdm(), ""),
                        //f_xzqmc
                        StringUtil.getString(prj.getXzqmc(), ""),
                        //f_fwzl
                        StringUtil.getString(prj.getFwzl(), ""),
                        //f_xzqdmsys
                        StringUtil.getString(prj.getXzqdmsys(), ""),
                        //f_tbmj
                        StringUtil.getString(prj.getArea(), ""),
                        //f_sffz
                        prj.getSffz(),
                        //f_status
                        prj.getState(),
                        //f_task_state_tj
                        prj.getTjState(),
                        //f_ismycreate
                        prj.ismycreate()?1:0,
                        //f_sjpc
                        StringUtil.getString(prj.getSjpc(), ""),
                        //f_createtime, f_fromid
                        StringUtil.getString(prj.getCreateTime(), ""),
                        StringUtil.getString(prj.getFromId(), ""),
                        //f_type
                        StringUtil.getString(prj.getType(),"null",""),
                        //f_mpjg
                        prj.getMpjg(),
                        //f_bzqczzfwyy
                        StringUtil.getString(prj.getResult(), "null", ""),
                        //f_updatetime
                        StringUtil.getString(prj.getUpdatetime(), "null", ""),
                        //f_shape
                        StringUtil.getString(prj.getShape(),"null",""),
                        //f_requestid
                        StringUtil.getString(prj.getRequestid(),"null",""),
                        StringUtil.getString(prj.getSjbh(),"null",""),
                        StringUtil.getString(prj.getZu(),"null",""),
                        StringUtil.getString(prj.getMph(),"null",""),
                        StringUtil.getString(prj.getShapeG(),"null",""),
                        prj.getChangeshape()
                };
            }
            else{
                    // 25 SET placeholders plus the WHERE id make 26 binds; f_id itself is never
                    // changed by the update.
                    strSql = String.format(Locale.getDefault(),
                    "update %s set f_bizid = ?, f_tbbh = ?, f_xzqdm = ?, f_xzqmc = ?, " +
                            " f_fwzl = ?, f_xzqdmsys = ?, f_tbmj = ?, f_sffz = ?, f_status = ?," +
                            " f_task_state_tj = ?, f_ismycreate = ?," +
                            "f_sjpc = ?, f_createtime = ?, f_fromid = ?, f_type = ?,f_mpjg = ?," +
                            " f_bzqczzfwyy = ?, f_updatetime = ?, f_shape = ?, f_requestid = ?, f_sjbh = ?," +
                            "f_zu = ?, f_mph = ?, f_shape_g = ?, f_changeshape = ? " +
                            "where f_id = ?",
                    "tb_app_task_lzgd_prj"
                );
                    // Only f_status depends on the flag. Example: with a stored status of 2 and an
                    // incoming status of 0, override false keeps 2 and override true writes 0.
                    bindArgs = new Object[]{
                    //f_bizid
                    StringUtil.getString(prj.getBizId(), ""),
                    //f_tbbh
                    StringUtil.getString(prj.getTbbh(), ""),
                    //f_xzqdm
                    StringUtil.getString(prj.getXzqdm(), ""),
                    //f_xzqmc
                    StringUtil.getString(prj.getXzqmc(), ""),
                    //f_fwzl
                    StringUtil.getString(prj.getFwzl(), ""),
                    //f_xzqdmsys
                    StringUtil.getString(prj.getXzqdmsys() , ""),
                    //f_tbmj
                    StringUtil.getString(prj.getArea(), ""),
                    //f_sffz
                    prj.getSffz(),
                    //f_status
                    isNewDataOverride ? prj.getState() : orgStatus,
                    //f_task_state_tj, f_ismycreate
                    prj.getTjState(),
                    prj.ismycreate()?1:0,
                    //f_sjpc
                    StringUtil.getString(prj.getSjpc(), ""),
                    //f_createtime, f_fromid, f_type, f_mpjg
                    StringUtil.getString(prj.getCreateTime(),""),
                    StringUtil.getString(prj.getFromId(),""),
                    StringUtil.getString(prj.getType(),"null",""),
                    prj.getMpjg(),
                    //f_bzqczzfwyy
                    StringUtil.getString(prj.getResult(),"null",""),
                    StringUtil.getString(prj.getUpdatetime(),"null",""),
                    StringUtil.getString(prj.getShape(), "null",""),
                    StringUtil.getString(prj.getRequestid(),"null",""),
                    StringUtil.getString(prj.getSjbh(), "null",""),
                    StringUtil.getString(prj.getZu(),"null",""),
                    StringUtil.getString(prj.getMph(),"null",""),
                    StringUtil.getString(prj.getShapeG(),"null",""),
                    prj.getChangeshape(),
                        //id
                        StringUtil.getString(prj.getId(), "")
                };
            }

            // One statement with no transaction, run with either the insert or the update
            // arguments prepared above.
            m_DbGallery.execSQL(strSql, bindArgs);
            bResult = true;

        } catch (Exception e) {
            // Covers a null handle, a missing f_status column and SQL errors alike; the message
            // goes both to errMsg and to the saved error log.
            e.printStackTrace();
            errMsg.append("insertJflzPrjToDb error: ");
            errMsg.append(e.getMessage());
            LogManager.saveErrLog(m_context,"insertJflzPrjToDb error: " + e.getMessage()) ;
            bResult = false;
        }  finally{
            // The cursor is released here on both the success and the error path; it stays null if
            // rawQuery itself threw.
            if(pCursor!= null){
                pCursor.close();
            }
        }
        return bResult;
    }
}
