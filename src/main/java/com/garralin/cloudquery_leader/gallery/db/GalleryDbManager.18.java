/*
 * Reads gallery and task data from one static SQLite handle that all instances share. The data
 * covers operation records, the newest cloud id and upload type for an item, the gallery row
 * count, the distinct upload types, and distinct batch names. Each method first empties the
 * caller's errMsg buffer, then runs a raw query and reads the cursor. If an exception is thrown,
 * the message goes into errMsg and the error log, and the cursor is closed in finally on every
 * path. Lookups that return one value read only the first row. Sentinel returns keep "no row"
 * apart from a failed query wherever the return type allows it.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {
    /**
     * Returned by getGalleryUploadType when id is null or the query throws; NO_TYPE is returned
     * when the query ran but matched no row.
     */
    public static int ERROR_TYPE = -999;
    public static int NO_TYPE = -998;

    private Context m_context;
    private static SQLiteDatabase m_DbGallery;

    public OperRecord getGalleryOperRecordFromDb(String objId, StringBuffer errMsg) {
        errMsg.setLength(0);
        Cursor cursor = null;

        try{
            // The object type 1 is written into the SQL text while objId is bound as a parameter.
            // The query has no ORDER BY, so if several rows match, SQLite decides which one comes
            // first and is returned.
            String strSQL = String.format(Locale.getDefault(), "select * from %s where f_objtype = %d and f_objid = ?", "operrecord", 1);
            cursor = m_DbGallery.rawQuery(strSQL, new String[]{String.valueOf(objId)});
            while(cursor.moveToNext()){
                OperRecord record = new OperRecord();
                // If a column is absent, getColumnIndex gives -1 and the read throws, which the
                // catch turns into an errMsg entry and a null return.
                record.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), ""));
                int objType = cursor.getInt(cursor.getColumnIndex("f_objtype"));
                record.setObjType(objType);
                String strObjId = cursor.getString(cursor.getColumnIndex("f_objid"));
                record.setObjId(StringUtil.getString(strObjId, ""));
                String parentObjId = cursor.getString(cursor.getColumnIndex("f_parentobjid"));
                record.setParentObjId(StringUtil.getString(parentObjId, ""));
                String operTime = cursor.getString(cursor.getColumnIndex("f_opttime"));
                record.setOperTime(StringUtil.getString(operTime, ""));
                String operUserId = cursor.getString(cursor.getColumnIndex("f_optuserid"));
                record.setOperUserid(StringUtil.getString(operUserId, ""));
                int operOri = cursor.getInt(cursor.getColumnIndex("f_optori"));
                record.setOperOri(operOri);
                int operType = cursor.getInt(cursor.getColumnIndex("f_opttype"));
                record.setOperType(operType);
                String data = cursor.getString(cursor.getColumnIndex("f_data"));
                record.setData(StringUtil.getString(data, ""));
                // Closed here before the early return, and the finally block then closes it again.
                cursor.close();
                return record;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getGalleryOperRecordFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getGalleryOperRecordFromDb error: " + e.getMessage());
        }
        finally {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // Null comes back both when no row matched and after an exception, so callers can tell the
        // two apart only by whether errMsg is non-empty.
        return null;
    }

    public String getGalleryServerIdById(String id, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (id == null) {
            return null;
        }

        Cursor cursor = null;
        try{
            // Rows are sorted newest upload first, so the first row read is the cloud id of the
            // latest upload of this item.
            String strSQL = String.format(Locale.getDefault(), "select f_cloudid from %s where f_id = ? order by f_uploadtime desc", "uploadrecord");
            cursor = m_DbGallery.rawQuery(strSQL, new String[]{id});
            while(cursor.moveToNext())
            {
                String serverId = StringUtil.getString(cursor.getString(0), "null", "");
                cursor.close();
                return serverId;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errMsg.append("getGalleryServerIdById error: "+e.getMessage());
            LogManager.saveErrLog(m_context, "getGalleryServerIdById error: "+e.getMessage());
        }
        finally {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return null;
    }

    public int getGallerySize(StringBuffer errMsg) {
        errMsg.setLength(0);
        Cursor cursor = null;

        try{
            // count(*) always yields exactly one row, so the -1 below is reached only when the
            // query throws.
            String strSQL = "select count(*) as result " + " from " + "basic";
            cursor = m_DbGallery.rawQuery(strSQL, null);
            while(cursor.moveToNext()){
                int result = cursor.getInt(0);
                cursor.close();
                return result;
            }
        }
        catch (Exception e)
        {
            errMsg.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getGallerySize error: " + e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // -1 means the count failed and errMsg holds the exception message.
        return -1;
    }

    public int getGalleryUploadType(String id, StringBuffer errMsg){
        errMsg.setLength(0);

        if (id == null) {
            return ERROR_TYPE;
        }

        Cursor cursor = null;
        try{
            String strSQL = "select f_type from uploadrecord where f_id = ? order by f_uploadtime desc";
            cursor = m_DbGallery.rawQuery(strSQL, new String[]{id});
            while(cursor.moveToNext()){
                int type = cursor.getInt(cursor.getColumnIndex("f_type"));
                cursor.close();
                return type;
            }
        }
        catch (Exception e)
        {
            errMsg.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getGalleryUploadType error: "+e.getMessage());
            // Returning from the catch still runs finally, so the cursor is closed on this path
            // too.
            return ERROR_TYPE;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return NO_TYPE;
    }

    public boolean getGalleryUploadTypeList(String id, List<Integer> types, StringBuffer errMsg){
        errMsg.setLength(0);
        // The list is cleared before the null check, so a null id returns true with an empty list
        // rather than leaving stale types behind.
        types.clear();

        if (id == null) {
            return true;
        }

        Cursor cursor = null;
        try{
            String strSQL = "select f_type from uploadrecord where f_id = ? order by f_uploadtime desc";
            cursor = m_DbGallery.rawQuery(strSQL, new String[]{id});
            // Every row is read, newest upload first, and each type is kept at the position where
            // it first appears. For example, rows with types 2, 1, 2 give the list [2, 1].
            while(cursor.moveToNext()){
                int type = cursor.getInt(cursor.getColumnIndex("f_type"));
                if (!types.contains(type))
                {
                    types.add(type);
                }
            }
        }
        catch (Exception e)
        {
            errMsg.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getGalleryUploadTypeList error: "+e.getMessage());
            // On failure the list may already hold the types read before the exception, so callers
            // should not use it when false is returned.
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return true;
    }

    public boolean getJflzBatchList(List<BatchFilterBean> batchFilterBeans, StringBuffer errMsg){
        errMsg.setLength(0);

        if (batchFilterBeans == null)
        {
            errMsg.append("getJflzBatchList error: getLzgdBatchList cannot be null");
            return false;
        }

        batchFilterBeans.clear();

        Cursor cursor = null;
        try{
            // The business id 7 is written into the SQL as a quoted literal, and no arguments are
            // bound.
            String strSQL = String.format(Locale.getDefault(), "select f_sjpc from %s where f_bizid = '%s'", "tb_app_task_lzgd_prj", "7");
            cursor = m_DbGallery.rawQuery(strSQL, null);
            while(cursor.moveToNext()){
                // A name that comes back empty is grouped under the label 其他, so every blank batch
                // ends up in one entry.
                String name = StringUtil.getStringIgnoreCase(cursor.getString(0), "null", "");
                BatchFilterBean filter = null;
                if (!TextUtils.isEmpty(name))
                {
                    filter = new BatchFilterBean(name, false);
                }
                else
                {
                    filter = new BatchFilterBean("其他", false);
                }

                boolean hasFilter = false;
                // The loop scans the whole list with no early exit, and a match only stops the new
                // bean from being added. Names A, B, A therefore produce [A, B] in order of first
                // appearance.
                for (BatchFilterBean item : batchFilterBeans)
                {
                    if (filter.getBatch().equals(item.getBatch()))
                    {
                        hasFilter = true;
                    }
                }
                if (!hasFilter)
                {
                    batchFilterBeans.add(filter);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errMsg.append("getJflzBatchList error: ");
            errMsg.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getJflzBatchList error: "+e.getMessage());
            // Beans added before the exception stay in the list, so the caller should treat it as
            // incomplete whenever false is returned.
            return false;
        }
        finally {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return true;
    }

}
