/*
 * Saves task projects and task records into a local SQLite database as upserts. Each single-record
 * method first selects the row whose f_id matches the bean's id. If no row comes back it binds an
 * insert; otherwise it binds an update of every other column keyed by that id. All methods share
 * the static database handle, clear the caller's StringBuffer on entry and write into it on
 * failure, and return false when something goes wrong. Errors also go to the error log through the
 * instance context, and the list method loops over the single complaint-project upsert, stopping
 * at its first failure.
 */
package com.garralin.cloudquery_leader.gallery.db;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

// Methods that save survey and task records into the gallery database, inserting new rows or updating existing ones.
public class GalleryDbManager {
    /**
     * Used only as the context argument to LogManager.saveErrLog when a write fails.
     */
    private Context m_context;
    /**
     * Static, so every instance of this class reads and writes through the same handle. If it is
     * null, the rawQuery call inside the try throws, and that is caught and reported as a false
     * return.
     */
    private static SQLiteDatabase m_DbGallery;

    /**
     * Upserts one project row into tb_task_rcxc_prj. A null project counts as success with an
     * empty buffer, and a null id fails with a message. An empty-string id is not rejected here
     * and is used as the key as it is. Returns true once execSQL finishes without throwing.
     */
    public boolean insertRcxcPrjToDb(TaskXcJgPrj prj, StringBuffer result){
        // Cleared first so the buffer holds only this call's message; a caller reusing one buffer
        // across calls sees only the latest failure.
        result.setLength(0);
        // Nothing to store is treated as success, so callers can pass an optional bean without
        // checking it first.
        if(null == prj){
            return true;
        }
        if(null == prj.getId()){
            result.append("insertRcxcPrjToDb id cannot be null");
            return false;
        }
        // Declared outside the try so finally can close it whether the query throws, the write
        // throws, or neither does.
        Cursor cursor = null;
        try{
            String sql;
            Object[] args;
            sql = String.format(Locale.getDefault(),
                    "select * from %s where f_id = ?", "tb_task_rcxc_prj");
            // The id is bound as an argument, not formatted into the text; only the table name is
            // spliced in with %s.
            cursor = m_DbGallery.rawQuery(sql, new String[]{prj.getId()});
            // moveToNext is false on an empty result, which picks the insert. Any matching row,
            // even more than one, picks the update, and that update then hits every row with this
            // f_id.
            if(!cursor.moveToNext()){
                sql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_name, f_num, f_zone, f_xclx, f_mj, f_bz, f_createtime, f_userid) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", "tb_task_rcxc_prj");
                // Values must follow the column order above exactly, ten values for ten
                // placeholders. Each text value passes through StringUtil.getString with an
                // empty-string default.
                args = new Object[]{
                        StringUtil.getString(prj.getId(),""),
                        StringUtil.getString(prj.getBizId(),""),
                        StringUtil.getString(prj.getPrjName(),""),
                        StringUtil.getString(prj.getPrjNum(),""),
                        StringUtil.getString(prj.getZone(),""),
                        StringUtil.getString(prj.getXclx(),""),
                        StringUtil.getString(prj.getArea(),""),
                        StringUtil.getString(prj.getBz(),""),
                        StringUtil.getString(prj.getCreateTime(),""),
                        StringUtil.getString(prj.getUserid(),"")};
            }
            else{
                // The update rewrites every column except f_id, including f_createtime and
                // f_userid, so the stored values are replaced by whatever the bean holds now.
                sql = String.format(Locale.getDefault(),
                        "update %s set f_bizid = ?, f_name = ?, f_num = ?, f_zone = ?, " +
                                "f_xclx = ?, f_mj = ?, f_bz = ?, f_createtime = ?, f_userid = ? " +
                                "where f_id = ?", "tb_task_rcxc_prj");
                // Same values as the insert minus the leading id, which moves to the end to bind
                // the where f_id = ? placeholder.
                args = new Object[]{
                        StringUtil.getString(prj.getBizId(),""),
                        StringUtil.getString(prj.getPrjName(),""),
                        StringUtil.getString(prj.getPrjNum(),""),
                        StringUtil.getString(prj.getZone(),""),
                        StringUtil.getString(prj.getXclx(),""),
                        StringUtil.getString(prj.getArea(),""),
                        StringUtil.getString(prj.getBz(),""),
                        StringUtil.getString(prj.getCreateTime(),""),
                        StringUtil.getString(prj.getUserid(),""),
                        StringUtil.getString(prj.getId(),"")};
            }
            // One call serves both branches, since each branch above set both sql and args.
            m_DbGallery.execSQL(sql, args);
            return true;
        }
        catch (Exception e){
            // Any exception from the lookup or the write ends here, and the method reports it
            // through its return value instead of throwing.
            e.printStackTrace();
            result.append("insertRcxcPrjToDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "insertRcxcPrjToDb error: " + e.getMessage());
            return false;
        }
        finally {
            // Null when rawQuery itself threw. Closing here releases the cursor on both the
            // success and the failure paths.
            if(null != cursor){
                cursor.close();
            }
        }
    }
    /**
     * Upserts one task record into tb_task_rcxc keyed by f_id. It handles a null bean, a null id
     * and errors the same way as the project method above. The record carries twenty columns,
     * among them shapes, cloud ids, task state and the task-to-task origin fields.
     */
    public boolean insertRcxcTbToDb(TaskXcJgTb tb, StringBuffer result){
        result.setLength(0);
        if(null == tb){
            return true;
        }
        if(null == tb.getId()){
            result.append("insertRcxcTbToDb id cannot be null");
            return false;
        }
        Cursor cursor = null;
        try{
            String sql;
            Object[] args;
            sql = String.format(Locale.getDefault(),
                    "select * from %s where f_id = ?", "tb_task_rcxc");
            cursor = m_DbGallery.rawQuery(sql, new String[]{tb.getId()});
            if(!cursor.moveToNext()){
                // Twenty columns and twenty placeholders. Adding a column means extending the
                // column list, the placeholder list and both argument arrays at the same position.
                sql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_prjid, f_wyjg, f_wylx, f_wyjl, f_sign, f_createtime, f_assigntime, " +
                                "f_shape, f_shape1, f_mj, f_cloudid, f_vipcloudid, f_webcloudid, f_task_state,f_ismycreate, f_requestid," +
                                "f_task_to_task_from_type,f_task_to_task_orgid) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ? , ?, ?,?,?)", "tb_task_rcxc");
                // Task state and from-type are bound as returned, without the empty-string
                // default. The my-create flag becomes 1 or 0 because SQLite has no boolean type.
                args = new Object[]{
                        StringUtil.getString(tb.getId(),""),
                        StringUtil.getString(tb.getBizid(),""),
                        StringUtil.getString(tb.getPrjid(),""),
                        StringUtil.getString(tb.getWyjg(),""),
                        StringUtil.getString(tb.getWylx(),""),
                        StringUtil.getString(tb.getWyjl(),""),
                        StringUtil.getString(tb.getSign(),""),
                        StringUtil.getString(tb.getCreatTime(),""),
                        StringUtil.getString(tb.getAssigntime(),""),
                        StringUtil.getString(tb.getShape(),""),
                        StringUtil.getString(tb.getShape1(),""),
                        StringUtil.getString(tb.getMj(),""),
                        StringUtil.getString(tb.getCloudId(),""),
                        StringUtil.getString(tb.getVipCloudId(),""),
                        StringUtil.getString(tb.getWebCloudId(),""),
                        tb.getTaskState(),
                        tb.isMyCreate()?1:0,
                        StringUtil.getString(tb.getRequestId(),""),
                        tb.getTask2TaskfromType(),
                        StringUtil.getString(tb.getTask2Taskorgid(),"")};
            }
            else{
                // Sets nineteen columns; f_id is left untouched and serves only as the key.
                sql = String.format(Locale.getDefault(),
                        "update %s set f_bizid = ?, f_prjid = ?, f_wyjg = ?, f_wylx = ?, " +
                                "f_wyjl = ?, f_sign = ?, f_createtime = ?, f_assigntime = ?, f_shape = ?, " +
                                "f_shape1 = ?, f_mj = ?, f_cloudid = ?, f_vipcloudid = ?, f_webcloudid = ?, " +
                                "f_task_state = ? , f_ismycreate = ?, f_requestid = ? " +
                                ",f_task_to_task_from_type = ? " +
                                ",f_task_to_task_orgid = ? " +
                                "where f_id = ?",
                        "tb_task_rcxc");
                // The argument order mirrors the set clause, with the id appended last for the
                // where clause. Example: for id "A1", the twentieth bound value is "A1", and it
                // targets the row the earlier select found.
                args = new Object[]{
                        StringUtil.getString(tb.getBizid(),""),
                        StringUtil.getString(tb.getPrjid(),""),
                        StringUtil.getString(tb.getWyjg(),""),
                        StringUtil.getString(tb.getWylx(),""),
                        StringUtil.getString(tb.getWyjl(),""),
                        StringUtil.getString(tb.getSign(),""),
                        StringUtil.getString(tb.getCreatTime(),""),
                        StringUtil.getString(tb.getAssigntime(),""),
                        StringUtil.getString(tb.getShape(),""),
                        StringUtil.getString(tb.getShape1(),""),
                        StringUtil.getString(tb.getMj(),""),
                        StringUtil.getString(tb.getCloudId(),""),
                        StringUtil.getString(tb.getVipCloudId(),""),
                        StringUtil.getString(tb.getWebCloudId(),""),
                        tb.getTaskState(),
                        tb.isMyCreate()?1:0,
                        StringUtil.getString(tb.getRequestId(),""),
                        tb.getTask2TaskfromType(),
                        StringUtil.getString(tb.getTask2Taskorgid(),""),
                        StringUtil.getString(tb.getId(),"")};
            }
            m_DbGallery.execSQL(sql, args);
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            result.append("insertRcxcTbToDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "insertRcxcTbToDb error: " + e.getMessage());
            return false;
        }
        finally {
            if(null != cursor){
                cursor.close();
            }
        }
    }

    // Wjbs 项目 入库到数据库表中
    public boolean insertWjbsPrjToDb(TaskWjbsPrj prj, StringBuffer result){
        // Upserts one project into tb_task_wjbs_prj by f_id. It uses the same null-bean, null-id,
        // cursor and error handling as the other single-record methods. The value of getXfjbPrjId
        // is stored in f_comprjid, tying this project to an id of the kind insertXfjbPrjToDb
        // stores.
        result.setLength(0);
        if(null == prj){
            return true;
        }
        if(null == prj.getId()){
            result.append("insertWjbsPrjToDb id cannot be null");
            return false;
        }
        Cursor cursor = null;
        try{
            String sql;
            Object[] args;
            sql = String.format(Locale.getDefault(),
                    "select * from %s where f_id = ?", "tb_task_wjbs_prj");
            cursor = m_DbGallery.rawQuery(sql, new String[]{prj.getId()});
            if(!cursor.moveToNext()){
                // Ten columns. getZl and getStqlx fill f_zl and f_stqlx, and the area fills f_mj
                // as in the project method above.
                sql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_name, f_num, f_zl, f_mj, f_stqlx, f_createtime, f_userid, f_comprjid) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", "tb_task_wjbs_prj");
                args = new Object[]{
                        StringUtil.getString(prj.getId(),""),
                        StringUtil.getString(prj.getBizId(),""),
                        StringUtil.getString(prj.getPrjName(),""),
                        StringUtil.getString(prj.getPrjNum(),""),
                        StringUtil.getString(prj.getZl(),""),
                        StringUtil.getString(prj.getArea(),""),
                        StringUtil.getString(prj.getStqlx(),""),
                        StringUtil.getString(prj.getCreateTime(),""),
                        StringUtil.getString(prj.getUserid(),""),
                        StringUtil.getString(prj.getXfjbPrjId(),"")};
            }
            else{
                sql = String.format(Locale.getDefault(),
                        "update %s set f_bizid = ?, f_name = ?, f_num = ?, f_zl = ?, " +
                                "f_mj = ?, f_stqlx = ?, f_createtime = ?, f_userid = ?, f_comprjid = ? " +
                                "where f_id = ?", "tb_task_wjbs_prj");
                // Nine columns are rewritten, with the id last for the where clause.
                args = new Object[]{
                        StringUtil.getString(prj.getBizId(),""),
                        StringUtil.getString(prj.getPrjName(),""),
                        StringUtil.getString(prj.getPrjNum(),""),
                        StringUtil.getString(prj.getZl(),""),
                        StringUtil.getString(prj.getArea(),""),
                        StringUtil.getString(prj.getStqlx(),""),
                        StringUtil.getString(prj.getCreateTime(),""),
                        StringUtil.getString(prj.getUserid(),""),
                        StringUtil.getString(prj.getXfjbPrjId(),""),
                        StringUtil.getString(prj.getId(),"")};
            }
            m_DbGallery.execSQL(sql, args);
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            result.append("insertWjbsPrjToDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "insertWjbsPrjToDb error: " + e.getMessage());
            return false;
        }
        finally {
            if(null != cursor){
                cursor.close();
            }
        }
    }
    /**
     * Upserts one task record into tb_task_wjbs keyed by f_id. It uses the same validation, cursor
     * cleanup and error reporting as the other single-record methods, with twenty-six columns in
     * all.
     */
    public boolean insertWjbsTbToDb(TaskWjbsTb tb, StringBuffer result){
        result.setLength(0);
        if(null == tb){
            return true;
        }
        if(null == tb.getId()){
            result.append("insertWjbsTbToDb id cannot be null");
            return false;
        }
        Cursor cursor = null;
        try{
            String sql;
            Object[] args;
            sql = String.format(Locale.getDefault(),
                    "select * from %s where f_id = ?", "tb_task_wjbs");
            cursor = m_DbGallery.rawQuery(sql, new String[]{tb.getId()});
            if(!cursor.moveToNext()){
                // Twenty-six columns against three placeholder groups of nine, nine and eight. The
                // column list, the placeholders and the argument array must stay the same length
                // and in the same order.
                sql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_prjid, f_bslx, f_xmyt, f_wyhcjl, f_sign, f_createtime, f_assigntime, " +
                                "f_shape, f_shape1, f_mj, f_js_mj, f_js_sl, f_ys_jzmj, f_ys_sl, f_rz_jzmj, f_rz_sl, " +
                                "f_cloudid, f_vipcloudid, f_webcloudid, f_task_state, f_ismycreate, f_requestid,f_task_to_task_from_type,f_task_to_task_orgid) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ?, ?)", "tb_task_wjbs");
                // getJsmj, getYsmj and getRzmj feed f_js_mj, f_ys_jzmj and f_rz_jzmj. The org id
                // goes through String.valueOf rather than StringUtil.getString, in both this array
                // and the update array.
                args = new Object[]{
                        StringUtil.getString(tb.getId(),""),
                        StringUtil.getString(tb.getBizid(),""),
                        StringUtil.getString(tb.getPrjid(),""),
                        StringUtil.getString(tb.getBslx(),""),
                        StringUtil.getString(tb.getXmyt(),""),
                        StringUtil.getString(tb.getWyhcjl(),""),
                        StringUtil.getString(tb.getSign(),""),
                        StringUtil.getString(tb.getCreatTime(),""),
                        StringUtil.getString(tb.getAssigntime(),""),
                        StringUtil.getString(tb.getShape(),""),
                        StringUtil.getString(tb.getShape1(),""),
                        StringUtil.getString(tb.getMj(),""),
                        StringUtil.getString(tb.getJsmj(),""),
                        StringUtil.getString(tb.getJssl(),""),
                        StringUtil.getString(tb.getYsmj(),""),
                        StringUtil.getString(tb.getYssl(),""),
                        StringUtil.getString(tb.getRzmj(),""),
                        StringUtil.getString(tb.getRzsl(),""),
                        StringUtil.getString(tb.getCloudId(),""),
                        StringUtil.getString(tb.getVipCloudId(),""),
                        StringUtil.getString(tb.getWebCloudId(),""),
                        tb.getTaskState(),
                        tb.isMyCreate()?1:0,
                        StringUtil.getString(tb.getRequestId(),""),
                        tb.getTask2TaskfromType(),
                        String.valueOf(tb.getTask2Taskorgid())
                        };
            }
            else{
                // Rewrites twenty-five columns; f_id serves only as the key.
                sql = String.format(Locale.getDefault(),
                        "update %s set f_bizid = ?, f_prjid = ?, f_bslx = ?, f_xmyt = ?, f_wyhcjl = ?, " +
                                "f_sign = ?, f_createtime = ?, f_assigntime = ?, f_shape = ?, f_shape1 = ?, " +
                                "f_mj = ?, f_js_mj = ?, f_js_sl = ?, f_ys_jzmj = ?, f_ys_sl = ?, " +
                                "f_rz_jzmj = ?, f_rz_sl = ?, f_cloudid = ?, f_vipcloudid = ?, f_webcloudid = ?, " +
                                "f_task_state = ? , f_ismycreate = ?, f_requestid = ? " +
                                ",f_task_to_task_from_type = ? " +
                                ",f_task_to_task_orgid = ? " +
                                "where f_id = ?",
                        "tb_task_wjbs");
                // Same order as the set clause, with the id appended as the twenty-sixth value for
                // the where clause.
                args = new Object[]{
                        StringUtil.getString(tb.getBizid(),""),
                        StringUtil.getString(tb.getPrjid(),""),
                        StringUtil.getString(tb.getBslx(),""),
                        StringUtil.getString(tb.getXmyt(),""),
                        StringUtil.getString(tb.getWyhcjl(),""),
                        StringUtil.getString(tb.getSign(),""),
                        StringUtil.getString(tb.getCreatTime(),""),
                        StringUtil.getString(tb.getAssigntime(),""),
                        StringUtil.getString(tb.getShape(),""),
                        StringUtil.getString(tb.getShape1(),""),
                        StringUtil.getString(tb.getMj(),""),
                        StringUtil.getString(tb.getJsmj(),""),
                        StringUtil.getString(tb.getJssl(),""),
                        StringUtil.getString(tb.getYsmj(),""),
                        StringUtil.getString(tb.getYssl(),""),
                        StringUtil.getString(tb.getRzmj(),""),
                        StringUtil.getString(tb.getRzsl(),""),
                        StringUtil.getString(tb.getCloudId(),""),
                        StringUtil.getString(tb.getVipCloudId(),""),
                        StringUtil.getString(tb.getWebCloudId(),""),
                        tb.getTaskState(),
                        tb.isMyCreate()?1:0,
                        StringUtil.getString(tb.getRequestId(),""),
                        tb.getTask2TaskfromType(),
                        String.valueOf(tb.getTask2Taskorgid()),
                        StringUtil.getString(tb.getId(),"")};
            }
            m_DbGallery.execSQL(sql, args);
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            result.append("insertWjbsTbToDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "insertWjbsTbToDb error: " + e.getMessage());
            return false;
        }
        finally {
            if(null != cursor){
                cursor.close();
            }
        }
    }

    // 投诉举报项目 入库到数据库表中
    public boolean insertXfjbPrjToDb(TaskXfjbPrj prj, StringBuffer result){
        // Upserts one project into tb_task_complaint_prj by f_id. It follows the same null-bean,
        // null-id and error handling as the other methods, and is the single-record step that
        // insertXfjbPrjsToDb repeats for each list element.
        result.setLength(0);
        if(null == prj){
            return true;
        }
        if(null == prj.getId()){
            result.append("insertXfjbPrjToDb id cannot be null");
            return false;
        }
        Cursor cursor = null;
        try{
            String sql;
            Object[] args;
            sql = String.format(Locale.getDefault(),
                    "select * from %s where f_id = ?", "tb_task_complaint_prj");
            cursor = m_DbGallery.rawQuery(sql, new String[]{prj.getId()});
            if(!cursor.moveToNext()){
                // Twelve columns, with the name right after the id. This order differs from the
                // other project tables, so the argument array must follow this list, not theirs.
                sql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_name,  f_code, f_xzqdm, f_address, f_source, " +
                                "f_desc, f_mj, f_bizid, f_createtime, f_userid, f_ismycreate) " +
                        "values (?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?)", "tb_task_complaint_prj");
                // Source is bound as returned, with no empty-string default, and the my-create
                // flag is stored as 1 or 0.
                args = new Object[]{
                        StringUtil.getString(prj.getId(),""),
                        StringUtil.getString(prj.getPrjName(),""),
                        StringUtil.getString(prj.getCode(),""),
                        StringUtil.getString(prj.getXzqdm(),""),
                        StringUtil.getString(prj.getAddress(),""),
                        prj.getSource(),
                        StringUtil.getString(prj.getDesc(),""),
                        StringUtil.getString(prj.getArea(),""),
                        StringUtil.getString(prj.getBizId(),""),
                        StringUtil.getString(prj.getCreateTime(),""),
                        StringUtil.getString(prj.getUserid(),""),
                        prj.isMyCreate()?1:0};
            }
            else{
                sql = String.format(Locale.getDefault(),
                        "update %s set " +
                                "f_name = ?, f_code = ?, f_xzqdm = ?, f_address = ?, " +
                                "f_source = ?, f_desc = ?, f_mj = ?, f_bizid = ?, " +
                                "f_createtime = ?, f_userid = ?, f_ismycreate = ? " +
                                "where f_id = ?", "tb_task_complaint_prj");
                // Eleven set values followed by the id for the where clause.
                args = new Object[]{
                        StringUtil.getString(prj.getPrjName(),""),
                        StringUtil.getString(prj.getCode(),""),
                        StringUtil.getString(prj.getXzqdm(),""),
                        StringUtil.getString(prj.getAddress(),""),
                        prj.getSource(),
                        StringUtil.getString(prj.getDesc(),""),
                        StringUtil.getString(prj.getArea(),""),
                        StringUtil.getString(prj.getBizId(),""),
                        StringUtil.getString(prj.getCreateTime(),""),
                        StringUtil.getString(prj.getUserid(),""),
                        prj.isMyCreate()?1:0,
                        StringUtil.getString(prj.getId(),"")};
            }
            m_DbGallery.execSQL(sql, args);
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            result.append("insertXfjbPrjToDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "insertXfjbPrjToDb error: " + e.getMessage());
            return false;
        }
        finally {
            if(null != cursor){
                cursor.close();
            }
        }
    }
    /**
     * Upserts a list of projects one at a time through insertXfjbPrjToDb. A null or empty list
     * returns true with an empty buffer.
     */
    public boolean insertXfjbPrjsToDb(List<TaskXfjbPrj> prjs, StringBuffer result){
        result.setLength(0);
        if(null == prjs){
            return true;
        }
        // Null elements, and elements with a null or empty id, are skipped silently. They neither
        // fail the batch nor leave anything in the buffer.
        for(TaskXfjbPrj prj:prjs){
            if(null != prj){
                String id = prj.getId();
                if(!TextUtils.isEmpty(id)){
                    // The first failing record stops the loop and returns false. The shared buffer
                    // then holds only that record's message, because each call clears it, and this
                    // method does not undo records already written. Example: for ids "a", "" and
                    // "b" where "b" fails, "a" is written, "" is skipped, and the buffer holds the
                    // error for "b".
                    if(!insertXfjbPrjToDb(prj, result)){
                        return false;
                    }
                }
            }
        }
        // Reached when every record that was not skipped succeeded. The buffer is empty, since
        // each successful call cleared it.
        return true;
    }
}
