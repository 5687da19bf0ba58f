/*
 * Reads records from a local SQLite gallery database: fw rows in tb_app_task_lzgd_zd, linked to a
 * project through f_tbid, and project rows in tb_app_task_lzgd_prj whose f_bizid is '7'. Each
 * public method first empties the caller's errCode buffer, runs one query on the shared static
 * m_DbGallery handle, and closes its cursor in finally. Exceptions are caught, written to errCode,
 * logged through LogManager with m_context, and reported as false, -1 or 0 depending on the
 * method. Fw rows become TaskJflzFw beans through parseJflzfw, while project rows are mapped
 * inline.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {
    /**
     * Used only as the context for LogManager error logging.
     */
    private Context m_context;
    /**
     * Static, so every instance shares one handle; it must be open before any query, or the
     * resulting exception is caught and reported like any other query failure.
     */
    private static SQLiteDatabase m_DbGallery = null;

    /**
     * Counts every fw row with no project filter; returns -1 both when the query fails and when
     * the cursor yields no row.
     */
    public int getJflzFwSize(StringBuffer errCode){//得到fw的数量
        errCode.setLength(0);
        int iCount=-1;
        Cursor cursor=null;
        try {
            // Only %s placeholders are formatted, so the default locale cannot change the SQL
            // text.
            String sql = String.format(Locale.getDefault(), "select count(*) as result  from %s"
                    , "tb_app_task_lzgd_zd"
            );
            cursor = m_DbGallery.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int j=0;
                iCount = cursor.getInt(j++);
            }
            return iCount;
        }
        catch (Exception ex){
            // Unlike the other methods, the message gets no method-name prefix here.
            errCode.append(ex.getMessage());
            LogManager.saveErrLog(m_context,"getJflzFwSize error: " + ex.getMessage());
            return -1;
        }
        finally {
            if(null!=cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Fills the caller's list with the project's fw rows, newest f_createtime first; a project
     * with no rows leaves the list empty and still returns true.
     */
    public boolean getJflzFwsByPrjIdFromDb(String prjId, List<TaskJflzFw> taskJflzFws, StringBuffer errCode) { //根据项目id得到fw列表
        errCode.setLength(0);
        if (prjId == null) {
            errCode.append("getJflzFwsByPrjIdFromDb prjId cannot be null");
            return false;
        }
        // A non-null list is cleared first, so earlier contents never mix with this result.
        if (taskJflzFws == null) {
            taskJflzFws = new ArrayList<TaskJflzFw>();
        } else {
            taskJflzFws.clear();
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_tbid = ? order by f_createtime desc"
                    , "tb_app_task_lzgd_zd"
            );
            cursor = m_DbGallery.rawQuery(sql, new String[]{prjId});
            // Each row gets a fresh bean, so list entries share no state; parseJflzfw's outcome is
            // not checked, and the row is added either way.
            while (cursor.moveToNext()) {
                TaskJflzFw taskJflzFw = new TaskJflzFw();
                parseJflzfw(taskJflzFw, cursor, errCode);

                taskJflzFws.add(taskJflzFw);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errCode.append("getJflzFwsByPrjIdFromDb error: ");
            errCode.append(e.getMessage());
            LogManager.saveErrLog(m_context,"getJflzFwsByPrjIdFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Loads the single newest main fw (f_ismain = '1') into the caller's bean.
     */
    public boolean getJflzFwMainByPrjIdFromDb(String prjId,TaskJflzFw taskJflzFwtb, StringBuffer errCode) { //根据项目id得到主fw
        errCode.setLength(0);
        if (prjId == null) {
            errCode.append("getJflzFwMainByPrjIdFromDb prjId cannot be null");
            return false;
        }
        if (taskJflzFwtb == null) {
            errCode.append("getJflzFwMainByPrjIdFromDb taskDczfTb cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_tbid = ? and f_ismain = '1' order by f_createtime desc Limit 1"
                    , "tb_app_task_lzgd_zd"
            );
            cursor = m_DbGallery.rawQuery(sql, new String[]{prjId});
            // The loop body returns on the first row, and LIMIT 1 allows only one anyway.
            while (cursor.moveToNext()) {
                parseJflzfw(taskJflzFwtb, cursor, errCode);

                return true;
            }
            // True is also returned when no main row exists, leaving the bean as it was, so the
            // result alone does not show whether a row was found.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errCode.append("getLzgdTbMainByPrjIdFromDb error: ");
            errCode.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getLzgdTbMainByPrjIdFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Same flow as getJflzFwsByPrjIdFromDb, limited to non-main rows.
     */
    public boolean getJflzFwsNotMainByPrjIdFromDb(String prjId, List<TaskJflzFw> taskJflzFws, StringBuffer errCode) { //根据项目id得到非主fw列表
        errCode.setLength(0);
        if (prjId == null) {
            errCode.append("getLzgdTbsNotMainByPrjIdFromDb prjId cannot be null");
            return false;
        }
        if (taskJflzFws == null) {
            taskJflzFws = new ArrayList<TaskJflzFw>();
        } else {
            taskJflzFws.clear();
        }
        Cursor cursor = null;
        try {
            // SQLite evaluates NULL <> 1 as NULL, so rows whose f_ismain is NULL are left out
            // along with the main rows.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_tbid = ? and f_ismain <> 1 order by f_createtime desc"
                    , "tb_app_task_lzgd_zd"
            );
            cursor = m_DbGallery.rawQuery(sql, new String[]{prjId});
            while (cursor.moveToNext()) {
                TaskJflzFw taskJflzFw = new TaskJflzFw();
                parseJflzfw(taskJflzFw, cursor, errCode);

                taskJflzFws.add(taskJflzFw);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errCode.append("getLzgdTbsNotMainByPrjIdFromDb error: ");
            errCode.append(e.getMessage());
            LogManager.saveErrLog(m_context,"getLzgdTbsNotMainByPrjIdFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Counts the rows getJflzFwsNotMainByPrjIdFromDb would return, using the same filter.
     */
    public int getJflzFwsNotMainSizeByPrjId(String prjId, StringBuffer errCode) { //获取非主fw的数量
        errCode.setLength(0);
        if (prjId == null) {
            errCode.append("getJflzFwsNotMainSizeByPrjId prjId cannot be null");
            // A null prjId, an empty result and a query failure all give 0, so only errCode tells
            // them apart.
            return 0;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where f_tbid = ? and f_ismain <> 1"
                    , "tb_app_task_lzgd_zd"
            );
            cursor = m_DbGallery.rawQuery(sql, new String[]{prjId});
            // A count(*) query always yields one row, so this returns on the first pass.
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                return count;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            errCode.append("getJflzFwsNotMainSizeByPrjId error: ");
            errCode.append(e.getMessage());
            LogManager.saveErrLog(m_context,"getJflzFwsNotMainSizeByPrjId error: " + e.getMessage());
            return 0;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Loads the fw whose f_id matches into the caller's bean; as with the main lookup, a missing
     * row still returns true with the bean unchanged.
     */
    public boolean getJflzById(String id, TaskJflzFw taskJflzFwtb, StringBuffer errCode) { //根据id得到fw数据
        errCode.setLength(0);
        if (id == null) {
            errCode.append("getJflzById id cannot be null");
            return false;
        }
        if (taskJflzFwtb == null) {
            errCode.append("getJflzById taskDczfTb cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?"
                    , "tb_app_task_lzgd_zd"
            );
            cursor = m_DbGallery.rawQuery(sql, new String[]{id});
            while (cursor.moveToNext()) {
                parseJflzfw(taskJflzFwtb, cursor, errCode);
                return true;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errCode.append("getJflzById error: ");
            errCode.append(e.getMessage());
            LogManager.saveErrLog(m_context,"getJflzById error: " + e.getMessage());
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Counts project rows with f_bizid '7'; returns -1 on failure or when no row comes back.
     */
    public int getJflzPrjSize(StringBuffer errCode){//得到prj的数量
        errCode.setLength(0);
        int iCount=-1;
        Cursor cursor=null;
        try {
            // The '7' is formatted straight into the SQL text, while the other filters elsewhere
            // go in as bound arguments.
            String sql = String.format(Locale.getDefault(), "select count(*) as result  from %s where f_bizid = '%s'"
                    , "tb_app_task_lzgd_prj"
                    , "7"
            );
            cursor = m_DbGallery.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int j=0;
                iCount = cursor.getInt(j++);
            }
            return iCount;
        }
        catch (Exception ex){
            errCode.append(ex.getMessage());
            LogManager.saveErrLog(m_context,"getJflzPrjSize error: " + ex.getMessage());
            return -1;
        }
        finally {
            if(null!=cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Copies the project row matching prjid and f_bizid '7' into the caller's bean; it returns
     * true whether or not a row matched.
     */
    public boolean getJflzPrjByPrjid(String prjid, TaskJflzPrj taskJflzPrj, StringBuffer errCode){//根据prjid得到prj的数据
        errCode.setLength(0);
        Cursor cursor=null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_id = ?"
                    , "tb_app_task_lzgd_prj"
                    , "7"
            );
            // prjid is a String, so this call resolves to String.valueOf(Object), which turns null
            // into the text "null" and queries f_id = 'null'.
            cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(prjid)});
            // Each matching row overwrites the same bean, so if several rows matched, the last
            // one's values would remain.
            while (cursor.moveToNext()) {
                // The bean is written through directly; a null bean only fails once a row matches,
                // and the NullPointerException is then caught and returns false.
                TaskJflzPrj lzPrj=taskJflzPrj;
                // Text columns all go through StringUtil.getStringIgnoreCase with "null" and "" as
                // its extra arguments; number columns are read with getInt.
                lzPrj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                lzPrj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                lzPrj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                lzPrj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                lzPrj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                lzPrj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
                lzPrj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                lzPrj.setZu(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_zu")), "null", ""));
                lzPrj.setMph(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_mph")), "null", ""));
                lzPrj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                // getInt on a NULL column gives 0 on Android, so a missing f_sffz reads as 0.
                lzPrj.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                lzPrj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
                lzPrj.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjbh")), "null", ""));
                lzPrj.setState(cursor.getInt(cursor.getColumnIndex("f_status")));
                // Only the stored value 1 maps to true; 0, NULL or any other value gives false.
                lzPrj.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                lzPrj.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                lzPrj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                lzPrj.setUpdatetime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_updatetime")), "null", ""));
                lzPrj.setFromId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));
                lzPrj.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                lzPrj.setRequestid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                // getColumnIndex returns -1 for a column the table lacks, so these three optional
                // columns are skipped rather than read, and the bean keeps its prior values for
                // them.
                if(cursor.getColumnIndex("f_type") != -1){
                    lzPrj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                }
                if(cursor.getColumnIndex("f_mpjg") != -1){
                    lzPrj.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                }
                if(cursor.getColumnIndex("f_bzqczzfwyy") != -1){
                    lzPrj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bzqczzfwyy")), "null", ""));
                }
                // Columns without such a check must exist; reading an absent one throws, which the
                // catch turns into a false return.
                lzPrj.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                lzPrj.setChangeshape(cursor.getInt(cursor.getColumnIndex("f_changeshape")));
            }
            return true;
        }
        catch (Exception ex){
            ex.printStackTrace();
            errCode.append("getJflzPrjByPrjid error: ");
            errCode.append(ex.getMessage());
            LogManager.saveErrLog(m_context,"getJflzPrjByPrjid error: " + ex.getMessage());
            return false;
        }
        finally {
            if(null!=cursor){
                cursor.close();
            }
        }

    }
}
