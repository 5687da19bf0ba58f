/*
 * Reads survey tasks, project records, operation records and drone capture values from one SQLite
 * database held in a static handle, and returns them to callers either as filled lists or as
 * single values. Each query method first empties a caller-supplied StringBuffer for error text,
 * builds its SQL, walks a Cursor that maps columns onto bean setters, and closes the cursor in a
 * finally block. When a query throws, the method logs through LogManager with m_context, writes
 * the message into strRes, and returns false or a default value. The static handle must be open
 * before any query runs; getFlyMediaInfos instead hands its work to a separate helper.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every instance reads through the same static m_DbGallery, so opening or replacing that handle
 * affects all instances at once.
 */
public class GalleryDbManager {
    /**
     * Stays null until something assigns it; a query run while it is null throws inside the try
     * block and ends as a logged failure.
     */
    private static SQLiteDatabase m_DbGallery=null;
    /**
     * Used here only as the context argument for LogManager.saveErrLog when a query fails.
     */
    private Context m_context=null;
    /**
     * Used only by getFlyMediaInfos, so it must be set before that method is called.
     */
    private _3DMediaDbHelper dMediaDbHelper;

    /**
     * 从数据库中获取调查取证图斑
     * @param prjId 项目id
     * @param states 任务状态，为空或包含9时不按状态过滤
     * @param dczfTbList 调查取证图斑
     * @param strRes 错误信息
     * @return 是否成功
     */
    public boolean getDczfTbsFromDb(String prjId, List<Integer> states, List<TaskDczfTb> dczfTbList, StringBuffer strRes) 
    { 
        // Emptying the buffer first means an empty strRes after the call signals success; a null
        // strRes throws here, before the try block, straight to the caller.
        strRes.setLength(0);
        if (null==dczfTbList)
        {
            strRes.append("getDczfTbsFromDb dczfTbList cannot be null");
            return false;
        }
        // Clearing the list makes the results replace whatever the caller passed in rather than
        // add to it.
        dczfTbList.clear();        
        boolean bRet=true;
        
        Cursor cur = null;
        try {
            String sql=null;
            String[] args=null;
            // Picks one of four SQL shapes from prjId and states; a states list that contains 9,
            // or an empty list, drops the state filter entirely.
            if (TextUtils.isEmpty(prjId)) {
                if (!CollectionUtil.isEmpty(states)) {
                    if(!states.contains(9)) {
                        StringBuilder where = new StringBuilder();
                        for (Integer state : states) {
                            if (where.length() > 0) {
                                where.append(" or ");
                            }
                            where.append(" f_task_state = ").append(state);
                        }
                        // For example, no prjId and states [1,3] produce "select * from
                        // tb_task_dczf where  f_task_state = 1 or  f_task_state = 3", with the
                        // state numbers written straight into the text.
                        sql = String.format(Locale.getDefault(), "select * from %s where %s", "tb_task_dczf", where.toString());
                    }else{
                        sql = String.format(Locale.getDefault(), "select * from %s", "tb_task_dczf");
                    }
                } else {
                    sql = String.format(Locale.getDefault(), "select * from %s", "tb_task_dczf");
                }
            }else
            {
                // With a prjId, an empty states list or one containing 9 filters by project only,
                // and the project id is bound through the ? placeholder.
                if (CollectionUtil.isEmpty(states)||states.contains(9)) {
                    sql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ?", "tb_task_dczf");

                } else {
                    StringBuilder where = new StringBuilder();
                    for (Integer state : states) {
                        if (where.length() > 0) {
                            where.append(" or ");
                        }
                        where.append(" f_task_state = ").append(state);
                    }
                    // States [2,4] give "... where f_prjid = ? and ( f_task_state = 2 or
                    // f_task_state = 4)"; the parentheses keep the or-chain inside the project
                    // condition, so rows from other projects cannot match through a bare state
                    // clause.
                    sql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ? and (%s)", "tb_task_dczf", where.toString());
                }
                // Bind arguments exist only on this branch; the other branches pass null, which
                // fits because their SQL has no placeholder.
                args = new String[]{prjId};
            }
            cur = m_DbGallery.rawQuery(sql, args);
            while (cur.moveToNext()) 
            {
                TaskDczfTb task = new TaskDczfTb();
                task.setId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_id")), "null", ""));
                // The business id is fixed at "6" for every row and is not read from the table.
                task.setBizid("6");
                task.setPrjid(StringUtil.getString(cur.getString(cur.getColumnIndex("f_prjid")), "null", ""));
                task.setMj(StringUtil.getString(cur.getString(cur.getColumnIndex("f_mj")), "null", ""));
                task.setShape(StringUtil.getString(cur.getString(cur.getColumnIndex("f_shape")), "null", ""));
                task.setShape1(StringUtil.getString(cur.getString(cur.getColumnIndex("f_shape1")), "null", ""));
                task.setSign(StringUtil.getString(cur.getString(cur.getColumnIndex("f_sign")), "null", ""));
                task.setCloudId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_cloudid")), "null", ""));
                task.setVipCloudId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_vipcloudid")), "null", ""));
                task.setWebCloudId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_webcloudid")), "null", ""));
                task.setRequestId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_requestid")), "null", ""));
                task.setYjcds(StringUtil.getString(cur.getString(cur.getColumnIndex("f_yjc_ds")), "null", ""));
                task.setYjcts(StringUtil.getString(cur.getString(cur.getColumnIndex("f_yjc_ts")), "null", ""));
                task.setYjcmj(StringUtil.getString(cur.getString(cur.getColumnIndex("f_yjc_mj")), "null", ""));
                task.setZjds(StringUtil.getString(cur.getString(cur.getColumnIndex("f_zj_ds")), "null", ""));
                task.setZjts(StringUtil.getString(cur.getString(cur.getColumnIndex("f_zj_ts")), "null", ""));
                task.setZjmj(StringUtil.getString(cur.getString(cur.getColumnIndex("f_zj_mj")), "null", ""));
                task.setOutresult(StringUtil.getString(cur.getString(cur.getColumnIndex("f_outresult")), "null", ""));
                task.setResult(StringUtil.getString(cur.getString(cur.getColumnIndex("f_result")), "null", ""));
                task.setWtlx(StringUtil.getString(cur.getString(cur.getColumnIndex("f_wtlx")), "null", ""));
                task.setTaskState(cur.getInt(cur.getColumnIndex("f_task_state")));
                task.setUserid(StringUtil.getString(cur.getString(cur.getColumnIndex("f_userid")), "null", ""));
                task.setAssigntime(StringUtil.getString(cur.getString(cur.getColumnIndex("f_assigntime")), "null", ""));
                task.setCreatTime(StringUtil.getString(cur.getString(cur.getColumnIndex("f_createtime")), "null", ""));
                task.setLastModifyTime(StringUtil.getString(cur.getString(cur.getColumnIndex("f_lastmodifytime")), "null", ""));
                // Flags are stored as integers, and only a stored value of exactly 1 maps to true.
                task.setUploaded(cur.getInt(cur.getColumnIndex("f_isuploaded"))==1);
                task.setMyCreate(cur.getInt(cur.getColumnIndex("f_ismycreate"))==1);
                task.setOutDescBefore(StringUtil.getString(cur.getString(cur.getColumnIndex("f_descbefore")), "null", ""));
                task.setOutDateBefore(StringUtil.getString(cur.getString(cur.getColumnIndex("f_datebefore")), "null", ""));
                task.setOutDescAfter(StringUtil.getString(cur.getString(cur.getColumnIndex("f_descafter")), "null", ""));
                task.setOutDateAfter(StringUtil.getString(cur.getString(cur.getColumnIndex("f_dateafter")), "null", ""));

                task.setTjState(cur.getInt(cur.getColumnIndex("f_task_state_tj")));

                // Only these two columns are checked for presence, so a table without them still
                // loads and the two fields keep their TaskDczfTb defaults. Any other missing
                // column gives index -1, and the read that follows throws, which fails the whole
                // call.
                if (cur.getColumnIndex("f_shape_g") != -1) {
                    task.setShapeG(StringUtil.getString(cur.getString(cur.getColumnIndex("f_shape_g")), "null", ""));
                }

                if (cur.getColumnIndex("f_shape_b") != -1) {
                    task.setShapeB(StringUtil.getString(cur.getString(cur.getColumnIndex("f_shape_b")), "null", ""));
                }

                dczfTbList.add(task);
            }
            bRet=true;            
        } catch (Exception ex) 
        {
            ex.printStackTrace();
            // Rows added before the exception stay in dczfTbList, so after a false return the
            // caller may hold a partial list.
            bRet=false;
            strRes.append("getDczfTbsFromDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, "getDczfTbsFromDb error: " + ex.getMessage());
        } finally
        {
            if (cur != null) {
                cur.close();
            }
        }
        return bRet;
    }

    /**
     * 获取未提交的调查取证图斑数量
     * @param strRes 错误信息
     * @return 数量，出错时为0
     */
    public int getDczfWtjCount(StringBuffer strRes){
        // Remains 0 on error, so a zero result is ambiguous; check strRes to tell "no rows" from
        // "query failed".
        int count = 0;

        strRes.setLength(0);
        new ArrayList<>();

        Cursor cur = null;
        try {
            // Formats to "select count(*) from tb_task_dczf where f_task_state_tj = 0 and
            // f_task_state != 0", counting rows whose tj state is 0 and whose task state is
            // anything but 0.
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where f_task_state_tj = %d and f_task_state != %d", "tb_task_dczf",0,0);
            cur = m_DbGallery.rawQuery(sql, null);
            int ncount = 0;
            while (cur.moveToNext()) {
                // A count query yields exactly one row, whose column is named by the expression
                // text "count(*)"; the loop simply keeps that single value.
                ncount = cur.getInt(cur.getColumnIndex("count(*)"));
            }
            count = ncount;
        } catch (Exception ex)
        {
            ex.printStackTrace();
            strRes.append("getDczfWtjCount error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, "getDczfWtjCount error: " + ex.getMessage());
        } finally
        {
            if (cur != null) {
                cur.close();
            }
        }
        return count;
    }

    /**
     * 获取待同步删除影像数据
     * @param lstOpers 记录列表
     * @param strRes 错误信息
     * @return 是否成功
     */
    public boolean getDelGalleryOperRecordsFromDb(List<OperRecord> lstOpers,StringBuffer strRes) 
    {
        strRes.setLength(0);
        // A null argument is swapped for a local list, so the query still runs and its status is
        // returned, but the caller receives no records.
        if (null == lstOpers) {
            lstOpers = new ArrayList<OperRecord>();
        } else {
            lstOpers.clear();
        }
        // Only a caught exception sets this to false; an empty result set still returns true.
        boolean bRet=true;
        
        Cursor cur = null;        
        try {
            // The integers fill the %s slots as text, giving "where f_objtype = 1 and f_optori = 1
            // and f_opttype = 3".
            String sql = String.format(Locale.getDefault(),
                "select * from %s where f_objtype = %s and f_optori = %s and f_opttype = %s",
                    "operrecord", 1, 1, 3);
            cur = m_DbGallery.rawQuery(sql, null);
            
            while (cur.moveToNext()) 
            {
                OperRecord rec = new OperRecord();
                rec.setId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_id")), ""));   
                // Rows whose id reads back empty are skipped, and the remaining rows are still
                // collected.
                if (TextUtils.isEmpty(rec.getId()) )
                {
                    continue;
                }
                rec.setObjType(cur.getInt(cur.getColumnIndex("f_objtype")));   
                rec.setObjId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_objid")), ""));   
                rec.setParentObjId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_parentobjid")), ""));   
                rec.setOperTime(StringUtil.getString(cur.getString(cur.getColumnIndex("f_opttime")), ""));   
                rec.setOperUserid(StringUtil.getString(cur.getString(cur.getColumnIndex("f_optuserid")), ""));   
                rec.setOperOri(cur.getInt(cur.getColumnIndex("f_optori")));                  
                rec.setOperType(cur.getInt(cur.getColumnIndex("f_opttype")));   
                rec.setData(StringUtil.getString(cur.getString(cur.getColumnIndex("f_data")), ""));   
                lstOpers.add(rec);
            }            
        } catch (Exception ex) 
        {
            ex.printStackTrace();
            bRet=false;
            strRes.append("getDelGalleryOperRecordsFromDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, "getDelGalleryOperRecordsFromDb error: " + ex.getMessage());
        } finally
        {
            if (cur != null) {
                cur.close();
            }
        }
        return bRet;
    }

    /**
     * 影像关联的无人机采集状态
     * @param bizId 业务id
     * @param galleryId 影像id
     * @param strRes 错误信息
     * @return 无人机采集状态
     */
    public int getDroneStateByGalleryId(String bizId, String galleryId,StringBuffer strRes) 
    {
        strRes.setLength(0);
        int state= 0;
        // The table name comes from getTaskTbTableNameByBizid, but an empty bizId overrides it
        // with "basic". Because this call sits outside the try block, anything it throws goes to
        // the caller uncaught.
        String tbName = getTaskTbTableNameByBizid(bizId);
        String sql=String.format("select f_drone_state from %s where f_id = ? ",TextUtils.isEmpty(bizId)? "basic":tbName);
        
        Cursor cur = null;        
        try {
            // String.valueOf turns a null galleryId into the text "null", so the bind array never
            // holds a null element.
            cur = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(galleryId)});
            // Only the first matching row is read; when no row matches or the query fails, the
            // result stays 0.
            if (cur.moveToNext()) 
            {
                state = cur.getInt(0);
            }
        } catch (Exception e) 
        {
            // strRes gets e.toString(), which includes the exception class name, while the log
            // gets only the message.
            strRes.append("getDroneStateByGalleryId error: ");
            strRes.append(e.toString());
            LogManager.saveErrLog(m_context, "getDroneStateByGalleryId error: " + e.getMessage());
        } finally
        {
            if (cur != null) {
                cur.close();
            }
        }
        return state;
    }
    
    /**
     * 影像关联的无人机采集时间
     * @param bizId 业务id
     * @param galleryId 影像id
     * @param strRes 错误信息
     * @return 无人机采集时间
     */
    public long getDroneTimeByGalleryId(String bizId,String galleryId,StringBuffer strRes) 
    {
        strRes.setLength(0);
        long droneTime=0;
        String tbName = getTaskTbTableNameByBizid(bizId);
        // Same table choice as getDroneStateByGalleryId: "basic" when bizId is empty, otherwise
        // the mapped task table.
        String sql=String.format("select f_drone_time from %s where f_id = ? ",TextUtils.isEmpty(bizId)? "basic":tbName);
        
        Cursor cur = null;        
        try {
            cur = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(galleryId)});
            if (cur.moveToNext()) 
            {
                // The column is read as a string and converted by StringUtil.getLong with 0L as
                // its second argument; with no matching row or an error, the result stays 0.
                droneTime = StringUtil.getLong(cur.getString(0),0L);
            }
        } catch (Exception e) 
        {
            strRes.append("getDroneTimeByGalleryId error: ");
            strRes.append(e.toString());
            LogManager.saveErrLog(m_context, "getDroneTimeByGalleryId error: " + e.getMessage());
        } finally
        {
            if (cur != null) {
                cur.close();
            }
        }
        return droneTime;
    }


    /**
     * 从数据库中获取行政区代码为空的项目
     * @param rzgdPrjs 项目列表
     * @param strRes 错误信息
     * @return 是否成功
     */
    public boolean getEmptyXzqdmJflzPrjs(List<TaskJflzPrj> rzgdPrjs, StringBuffer strRes)
    {
        strRes.setLength(0);
        if (null==rzgdPrjs)
        {
            strRes.append("getEmptyXzqdmJflzPrjs rzgdPrjList cannot be null");            
            return false;
        }
        rzgdPrjs.clear();
        boolean bRet=true;
        
        Cursor cur = null;        
        try {
            // Selects rows of business id '7' whose f_xzqdm is empty or null but whose f_shape
            // holds a non-empty value, meaning projects that have geometry but no region code.
            String sql=String.format(Locale.getDefault(),"select * from %s where f_bizid = '%s' and (f_xzqdm = '' or f_xzqdm is null) and (f_shape <> '' and f_shape is not null)","tb_app_task_lzgd_prj","7");
            cur = m_DbGallery.rawQuery(sql, null);
            while (cur.moveToNext()) 
            {
                TaskJflzPrj prj=new TaskJflzPrj();                
                prj.setId(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_id")),"null","")); 
                prj.setBizId(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_bizid")),"null",""));
                prj.setTbbh(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_tbbh")),"null","")); 
                prj.setXzqdm(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_xzqdm")),"null",""));
                prj.setXzqmc(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_xzqmc")),"null",""));                
                prj.setFwzl(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_fwzl")),"null",""));
                prj.setXzqdmsys(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_xzqdmsys")),"null",""));
                prj.setZu(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_zu")),"null",""));
                prj.setMph(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_mph")),"null",""));
                prj.setArea(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_tbmj")),"null",""));
                prj.setSffz(cur.getInt(cur.getColumnIndex("f_sffz")));
                prj.setSjpc(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_sjpc")),"null",""));
                prj.setSjbh(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_sjbh")),"null",""));
                prj.setState(cur.getInt(cur.getColumnIndex("f_status")));                
                prj.setIsmycreate(cur.getInt(cur.getColumnIndex("f_ismycreate"))==1);
                prj.setTjState(cur.getInt(cur.getColumnIndex("f_task_state_tj")));
                prj.setCreateTime(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_createtime")),"null",""));
                prj.setUpdatetime(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_updatetime")),"null","")); 
                prj.setFromId(StringUtil.getString(cur.getString(cur.getColumnIndex("f_fromid")),"null",""));  
                prj.setShape(StringUtil.getString(cur.getString(cur.getColumnIndex("f_shape")),"null",""));
                prj.setRequestid(StringUtil.getString(cur.getString(cur.getColumnIndex("f_requestid")),"null",""));
                prj.setType(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_type")),"null",""));
                prj.setMpjg(cur.getInt(cur.getColumnIndex("f_mpjg")));
                prj.setResult(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_bzqczzfwyy")),"null",""));
                // Unlike the guarded read in getDczfTbsFromDb, this read expects f_shape_g to
                // exist; without that column the getString call throws and the whole call returns
                // false.
                prj.setShapeG(StringUtil.getStringIgnoreCase(cur.getString(cur.getColumnIndex("f_shape_g")), "null", ""));

                prj.setChangeshape(cur.getInt(cur.getColumnIndex("f_changeshape")));
                
                // As in the other list readers, an exception partway through leaves the rows
                // already added in rzgdPrjs.
                rzgdPrjs.add(prj);            
            } 
            
        } catch (Exception ex) 
        {
            ex.printStackTrace();
            bRet=false;
            strRes.append("getEmptyXzqdmJflzPrjs error: "+ex.getMessage());
            LogManager.saveErrLog(m_context, "getEmptyXzqdmJflzPrjs error: " + ex.getMessage());
        } finally
        {
            if (cur != null) {
                cur.close();
            }
        }        
        return bRet;
    }

    /**
     * Passes both arguments straight to dMediaDbHelper and returns its result unchanged, without
     * the StringBuffer error reporting the other methods use.
     */
    public boolean getFlyMediaInfos(String gbid, Media rcdget)
    {
        return dMediaDbHelper.getFlyMediaInfos(gbid, rcdget);
    }
}
