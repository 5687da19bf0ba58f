/*
 * Writes gallery, media, task and drone records into one SQLite database held in the static
 * m_DbGallery, mostly one UPDATE, one DELETE and INSERT pair, or a lookup followed by updates per
 * method. Each single-row method catches any exception, puts a message in info, saves an error log
 * through LogManager and returns false instead of throwing. Table names, most integer states and
 * flags, and the media coordinates are formatted into the SQL text, while ids and other strings
 * are bound as ? arguments. The batch methods loop over entries and call the single-row updates,
 * and the two media info methods hand the work to helper objects.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {

    /**
     * Used only as the context for LogManager error logs and for UserDbManager.getInstance.
     */
    private Context m_context;

    /**
     * Static, so all instances share one database handle, and every SQL statement here goes
     * through it.
     */
    private static SQLiteDatabase m_DbGallery;
    private _2DMediaFlyDbHelper _2dflyDbHelper;
    private _3DMediaDbHelper dMediaDbHelper;
    /**
     * Replaces the media row for media.getId() with the current field values, first filling in a
     * missing size when it can. Returns false and fills info if either statement throws.
     */
    public boolean synSaveMediaToDb(Media media, StringBuffer info) {
        info.setLength(0);
        String sql = "";
        try {
            // A size of zero is taken as unknown. It is computed from the local file only when a
            // non-empty path is set, otherwise zero is stored. The value from FileUtil.getFileSize
            // is divided by 1024 with long integer division, so 5000 gives 4 and anything under
            // 1024 gives 0.
            if(media.getMediaSize() == 0){
                if(media.getLocalPath() != null&&!media.getLocalPath().equals("")){
                    long mediaSize = FileUtil.getFileSize(media.getLocalPath());
                    media.setMediaSize(mediaSize / 1024);
                }
            }

            // Removing every row with this f_id before inserting means that saving the same media
            // twice leaves one row, not two.
            sql = "delete from media where f_id = ?";
            m_DbGallery.execSQL(sql, new Object[]{String.valueOf(media.getId())});

            // Locale.US keeps the decimal separator of the %f longitude, latitude and size a
            // point, so the numbers stay valid SQL. The mark boolean is written as 1 or 0.
            sql = String.format(Locale.US, "insert into %s(f_id, f_galleryid, f_type, f_time, f_localpath," +
                            "f_lon, f_lat, f_azimuth, f_pitch, f_shape, f_videorecord,f_serverpath,f_mediatimelength,f_mediasize, f_mark, f_type_type, f_jym)" +
                            "values (?,?, %d, ?, ?, %f, %f, ?, ?, ?, ?, ?,%d ,%f, %d ,%d, ?) ",
                    "media",
                    media.getType(),
                    media.getLon(),
                    media.getLat(),
                    media.getTimeLength(),
                    media.getMediaSize(),
                    media.isMark() ? 1 :0,
                    media.getTypeType());
            // The ten bound values must follow the order of the ? placeholders: f_id, f_galleryid,
            // f_time, f_localpath, f_azimuth, f_pitch, f_shape, f_videorecord, f_serverpath,
            // f_jym. Columns filled by %d or %f take no entry here.
            m_DbGallery.execSQL(sql, new Object[]{
                    StringUtil.getString(media.getId(), ""),
                    StringUtil.getString(media.getGalleryOrDailyTaskId(),""),
                    StringUtil.getString(media.getTime(), ""),
                    StringUtil.getString(media.getLocalPath(), ""),
                    StringUtil.getString(media.getAzimuth(), ""),
                    StringUtil.getString(media.getPitch(), ""),
                    StringUtil.getString(media.getShape(), ""),
                    StringUtil.getString(media.getVideorecord(), ""),
                    StringUtil.getString(media.getServerpath(), ""),
                    StringUtil.getString(media.getCheckCode(), "null", "")});

            return true;
        } catch (Exception e) {
            info.append("synSaveMediaToDb error: ");
            info.append(e.toString());
            LogManager.saveErrLog(m_context, "synSaveMediaToDb error: " + e.getMessage());
        }

        return false;
    }
    public void update2DFlyMediaInfos(Media media){
        _2dflyDbHelper.update2DFlyMediaInfo(media);
    }
    public void update3DMediaInfos(Media media){
        dMediaDbHelper.update3DMediaInfo(media);
    }
    /**
     * 更新图斑加载时间
     */
    public boolean updateBizLoadTime(String id, long loadTime, StringBuffer info) {
        info.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_loadtime = ? where f_id = ?",
                    "task_biz");
            // loadTime is bound as its decimal text, so 12345 is stored as "12345". When no row
            // has this f_id, nothing changes and the call still returns true.
            m_DbGallery.execSQL(sql, new Object[]{String.valueOf(loadTime), id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("updateBizLoadTime error: " +  e.getMessage());
            LogManager.saveErrLog(m_context, info.toString());
        }
        return false;
    }

    /**
     * 更新工程编码
     */
    public boolean updateDczfPrjCode(String id, String prjCode, StringBuffer info) {
        info.setLength(0);
        // A null id is treated as nothing to update and reported as success without touching the
        // database.
        if(id == null)
            return true;

        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_code = ? where f_id = ?",
                    "tb_task_dczf_prj");
            m_DbGallery.execSQL(sql, new Object[]{StringUtil.getString(prjCode,""), id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("updateDczfPrjCode error: " +  e.getMessage());
            LogManager.saveErrLog(m_context, "updateDczfPrjCode error: " +  e.getMessage());
        }
        return false;
    }

    /**
     * Applies updateDczfPrjCode to each entry and returns false if any one failed, and the loop
     * never stops early. Each call clears info, so afterwards info holds only the message from the
     * last entry, which is empty if that entry succeeded.
     */
    public boolean updateDczfPrjCodes(List<XfjbBackEntitiy> codeEntities, StringBuffer info) {
        info.setLength(0);
        // When CollectionUtil.isEmpty reports no entries, nothing runs and true is returned.
        if(CollectionUtil.isEmpty(codeEntities))
            return true;

        boolean upResult = true;
        for(XfjbBackEntitiy codeEntity: codeEntities){
            String id = StringUtil.getString(codeEntity.getId(), "null", "");
            String prjCode = StringUtil.getString(codeEntity.getCode(), "null", "");
            if(!updateDczfPrjCode(id, prjCode, info))
                upResult = false;
        }

        return upResult;
    }

    public boolean updateDczfRequestId(String id, String requestId, StringBuffer info) {
        info.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_requestId = ? where f_id = ?",
                    "tb_task_dczf");
            // String.valueOf turns a null requestId into the text "null" rather than SQL NULL.
            m_DbGallery.execSQL(sql, new Object[]{String.valueOf(requestId), id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The message is labelled updateGalleryRequestId, which is the text to search for in
            // logs for this method.
            info.append("updateGalleryRequestId error: ");
            info.append(e.getMessage());
            LogManager.saveErrLog(m_context, "updateGalleryRequestId error: " +  e.getMessage());
        }
        return false;
    }

    /**
     * 更新上传状态
     */
    public boolean updateDczfTjState(int tjState, String id, StringBuffer info) {
        info.setLength(0);
        try {
            // tjState is formatted into the SQL text as an integer, and only id is bound.
            String sql = String.format(Locale.getDefault(), "update %s set f_task_state_tj = %d where f_id = ?",
                    "tb_task_dczf",
                    tjState);
            m_DbGallery.execSQL(sql, new Object[]{id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("updateDczfTjState error: " +  e.getMessage());
            LogManager.saveErrLog(m_context, "updateDczfTjState error: " +  e.getMessage());
        }
        return false;
    }


    /**
     * 更新无人机分析状态
     * @param taskId 为空时更新 basic 表
     */
    public boolean updateDroneState(String taskId, String id, int state, StringBuffer info) {
        info.setLength(0);
        // The table is looked up from taskId first. An empty or null taskId then replaces that
        // result with basic, so the lookup only matters for a non-empty taskId.
        String tbTableName = getTaskTbTableNameByBizid(taskId);
        if(TextUtils.isEmpty(taskId))
            tbTableName = "basic";

        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_drone_state = %d where f_id = ?",
                    tbTableName,
                    state);
            // Rows in the chosen table whose f_id equals id get the new state. A missing row still
            // returns true.
            m_DbGallery.execSQL(sql, new Object[]{id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("updateDroneState: " + e.getMessage());
            LogManager.saveErrLog(m_context, "updateDroneState error: " + e.getMessage());
        }
        return false;
    }

    /**
     * 更新无人机分析状态和时间
     */
    public boolean updateDroneStateAndTime(String taskId, String id, int state, long time, StringBuffer info) {
        info.setLength(0);
        String tbTableName = getTaskTbTableNameByBizid(taskId);
        if(TextUtils.isEmpty(taskId))
            tbTableName = "basic";

        try {
            // State and time are written in one statement, so both change together or neither
            // does.
            String sql = String.format(Locale.getDefault(), "update %s set f_drone_state = %d, f_drone_time = ? where f_id = ?",
                    tbTableName,
                    state);
            m_DbGallery.execSQL(sql, new Object[]{String.valueOf(time), id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("updateDroneStateAndTime: " + e.getMessage());
            LogManager.saveErrLog(m_context, "updateDroneStateAndTime error: " + e.getMessage());
        }
        return false;
    }

    public boolean updateDroneTime(String taskId, String id, long time, StringBuffer info) {
        info.setLength(0);
        // Same table choice as updateDroneState: basic for an empty taskId, otherwise the
        // looked-up table.
        String tbTableName = getTaskTbTableNameByBizid(taskId);
        if(TextUtils.isEmpty(taskId))
            tbTableName = "basic";

        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_drone_time = ? where f_id = ?",
                    tbTableName);
            // time is bound as its decimal text, like loadTime in updateBizLoadTime.
            m_DbGallery.execSQL(sql, new Object[]{String.valueOf(time), id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("updateDroneTime: " + e.getMessage());
            LogManager.saveErrLog(m_context, "updateDroneTime error: " + e.getMessage());
        }
        return false;
    }

    /**
     * 更新采集apply状态
     */
    public boolean updateGalleryMediaApply(String galleryId, boolean isApply, StringBuffer info) {
        info.setLength(0);
        try {
            // Keyed on f_galleryid rather than f_id, so every media row of the gallery changes at
            // once. A gallery with no media rows is still a success.
            String sql = String.format(Locale.getDefault(), "update %s set f_isApply = %d where f_galleryid = ?",
                    "media",
                    isApply ? 1 : 0);
            m_DbGallery.execSQL(sql, new Object[]{galleryId});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike most methods here, this passes info itself to the error log, so the log
            // includes the gallery id.
            info.append("updateGalleryMediaApply ").append(galleryId).append(" error: ").append(e.getMessage());
            LogManager.saveErrLog(m_context, info.toString());
        }
        return false;
    }

    public boolean updateGalleryName(String galleryName, StringBuffer info) {
        // Only the part after the first underscore is checked. For example, "site_12" passes "12",
        // "site_12_b" also passes "12", and "site" or "site_" (the trailing empty part is dropped
        // by split) returns true with no change.
        String[] split = galleryName.split("_");
        if(split.length > 1){
            // only a numeric suffix updates the gallery number
            try {
                // The parsed number is discarded, and the text split[1] is what gets stored, so
                // "007" is passed on as "007".
                Integer.parseInt(split[1]);
            } catch (Exception e) {
                LogManager.saveErrLog(m_context, "updateGalleryName error: " + e.getMessage());
                // A non-numeric suffix is logged but still reported as success, and info is left
                // untouched.
                return true;
            }
            // info is not cleared in this method, so on failure it holds whatever
            // UserDbManager.updateGalleryNum wrote into it.
            if(!UserDbManager.getInstance(m_context).updateGalleryNum(split[1], info)){
                return false;
            }
        }

        return true;
    }

    public boolean updateGalleryTaskState(String id, int oldTaskState, StringBuffer info) {
        info.setLength(0);
        try {
            // oldTaskState is the value written into f_task_state of the basic row.
            String sql = String.format(Locale.getDefault(), "update %s set f_task_state = %d where f_id = ?",
                    "basic",
                    oldTaskState);
            m_DbGallery.execSQL(sql, new Object[]{id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("updateGalleryTaskState error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "updateGalleryTaskState error: " + e.getMessage());
        }
        return false;
    }

    /**
     * 更新咨询状态
     */
    public boolean updateIsApplyByID(String id, boolean isApply, StringBuffer info) {
        info.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_isapply=%d  where f_id = ?",
                    "basic",
                    isApply?1:0);
            m_DbGallery.execSQL(sql, new Object[]{id});
            // The logged SQL still shows the ? placeholder, not the id.
            Log.i("haha", "updateIsApplyByID: "+sql);
            return true;
        } catch (Exception e) {
            // info gets e.toString(), which includes the exception class, while the error log gets
            // only the message.
            info.append("updateIsApplyByID error: ");
            info.append(e.toString());
            LogManager.saveErrLog(m_context, "updateIsApplyByID error: " + e.getMessage());
        }
        return false;
    }

    /**
     * 更新采集状态
     */
    public boolean updateIsCollectByID(String id, boolean isCollect, StringBuffer info) {
        info.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_iscollect=%d  where f_id = ?",
                    "basic",
                    isCollect?1:0);
            m_DbGallery.execSQL(sql, new Object[]{id});
            return true;
        } catch (Exception e) {
            info.append("updateIsCollectByID error: ");
            info.append(e.toString());
            LogManager.saveErrLog(m_context, "updateIsCollectByID error: " + e.getMessage());
        }
        return false;
    }

    /**
     * 更新绘制图形状态
     */
    public boolean updateIsDrawShapeByID(String id, boolean isDrawShape, StringBuffer info) {
        info.setLength(0);
        try {
            // f_isDrawShape and f_enableDrawShape both receive the same 1 or 0.
            String sql = String.format(Locale.getDefault(), "update %s set f_isDrawShape=%d, f_enableDrawShape = %d where f_id = ?",
                    "basic",
                    isDrawShape ? 1 : 0,
                    isDrawShape ? 1 : 0);
            m_DbGallery.execSQL(sql, new Object[]{id});
            return true;
        } catch (Exception e) {
            info.append("updateIsDrawShapeByID error: ");
            info.append(e.toString());
            LogManager.saveErrLog(m_context, "updateIsDrawShapeByID error: " + e.getMessage());
        }
        return false;
    }
    /**
     * 新增图斑更新是否可以修改形状
     */
    public boolean updateJflzFwChangeShape(int changeShape, String id, StringBuffer info) {
        info.setLength(0);
        try {
            // Targets tb_app_task_lzgd_zd, while updateJflzPrjChangeShape below writes the same
            // column in tb_app_task_lzgd_prj.
            String sql = String.format(Locale.getDefault(), "update %s set f_changeshape = %d where f_id = ?",
                    "tb_app_task_lzgd_zd",
                    changeShape);
            m_DbGallery.execSQL(sql, new Object[]{id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("updateJflzFwChangeShape error: ");
            info.append(e.getMessage());
            LogManager.saveErrLog(m_context, "updateJflzFwChangeShape error: " +  e.getMessage());
        }
        return false;
    }
    /**
     * 新增图斑更新是否可以修改形状
     */
    public boolean updateJflzPrjChangeShape(int changeShape, String id, StringBuffer info) {
        info.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_changeshape = %d where f_id = ?",
                    "tb_app_task_lzgd_prj",
                    changeShape);
            m_DbGallery.execSQL(sql, new Object[]{id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("updateJflzPrjChangeShape error: ");
            info.append(e.getMessage());
            LogManager.saveErrLog(m_context, "updateJflzPrjChangeShape error: " +  e.getMessage());
        }
        return false;
    }
    /**
     * 新增图斑更新编号
     */
    public boolean updateJflzPrjCode(String id, String prjCode, StringBuffer info) {
        // id may name a row of tb_app_task_lzgd_prj or a row of tb_app_task_lzgd_zd. The code is
        // written to f_tbbh of the linked prj row and to f_fwbh of the zd row whose f_id is id.
        info.setLength(0);
        if(id == null)
            return true;

        Cursor resultSet = null;
        Cursor zdResultSet = null;
        try {
            String tbId = null;
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "tb_app_task_lzgd_prj");
            resultSet =  m_DbGallery.rawQuery(sql, new String[]{id});
            // Any row in the prj table with this id makes id itself the prj id to update.
            if(resultSet.moveToNext()){
                tbId = id;
            }
            // Otherwise only a zd row flagged f_ismain = 1 links to a prj id through f_tbid. A zd
            // row that is not main leaves tbId empty, and no prj row changes.
            if(TextUtils.isEmpty(tbId)){
                sql = String.format(Locale.getDefault(), "select f_tbid from %s where f_id = ? and f_ismain = 1",
                        "tb_app_task_lzgd_zd");
                zdResultSet =  m_DbGallery.rawQuery(sql, new String[]{id});
                if(zdResultSet.moveToNext()){
                    tbId = StringUtil.getString(zdResultSet.getString(0), "null", "");
                }
            }
            // Example: if id "Z" is a main zd row with f_tbid "P", prj row P gets f_tbbh set to
            // the code and zd row Z gets f_fwbh set to the code. If id is a prj id, the prj row
            // gets the code, and the zd update below matches only a zd row that shares that id.
            if(!TextUtils.isEmpty(tbId)){
                sql = String.format(Locale.getDefault(), "update %s set f_tbbh = ? where f_id = ?",
                        "tb_app_task_lzgd_prj");
                m_DbGallery.execSQL(sql, new Object[]{StringUtil.getString(prjCode,""), tbId});
            }
            // This update runs in every case, even when no prj id was found.
            sql = String.format(Locale.getDefault(), "update %s set f_fwbh = ? where f_id = ?",
                    "tb_app_task_lzgd_zd");
            m_DbGallery.execSQL(sql, new Object[]{StringUtil.getString(prjCode,""), id});

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("updateJflzPrjCode error: ");
            info.append(e.getMessage());
            LogManager.saveErrLog(m_context, "updateJflzPrjCode error: " +  e.getMessage());
        }finally {
            // Both cursors are closed here whether or not a query or update threw. zdResultSet
            // stays null when the first query found a row.
            if(zdResultSet != null)
                zdResultSet.close();
            if(resultSet != null)
                resultSet.close();
        }
        return false;
    }
    /**
     * Same loop as updateDczfPrjCodes but through updateJflzPrjCode: every entry is tried, any
     * failure makes the result false, and info keeps only the last entry's message.
     */
    public boolean updateJflzPrjCodes(List<XfjbBackEntitiy> codeEntities, StringBuffer info) {
        info.setLength(0);
        if(CollectionUtil.isEmpty(codeEntities))
            return true;

        boolean upResult = true;
        for(XfjbBackEntitiy codeEntity: codeEntities){
            String id = StringUtil.getString(codeEntity.getId(), "null", "");
            String prjCode = StringUtil.getString(codeEntity.getCode(), "null", "");
            if(!updateJflzPrjCode(id, prjCode, info))
                upResult = false;
        }

        return upResult;
    }

    /**
     * 新增图斑更新是否复位
     */
    public boolean updateJflzReset(int reset, String id, StringBuffer info) {
        info.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_reset = %d where f_id = ?",
                    "tb_app_task_lzgd_zd",
                    reset);
            m_DbGallery.execSQL(sql, new Object[]{id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("updateJflzReset error: ");
            info.append(e.getMessage());
            LogManager.saveErrLog(m_context, "updateJflzReset error: " +  e.getMessage());
        }
        return false;
    }

    /**
     * 更新指定单元的工程状态
     */
    public boolean updateJflzTbDcStateByFwId(int status, String fwId, StringBuffer info) {
        info.setLength(0);
        Cursor r1 = null;
        try {
            String prjId = null;
            String sql = String.format(Locale.getDefault(), "select f_tbid from %s where f_id = ?",
                    "tb_app_task_lzgd_zd");
            // fwId is a zd row id, and its f_tbid names the prj row whose f_status changes.
            r1 =  m_DbGallery.rawQuery(sql, new String[]{String.valueOf(fwId)});
            if(r1.moveToNext()){
                prjId = StringUtil.getString(r1.getString(0), "null", "");
            }
            // When the zd row is missing or has no f_tbid, nothing is updated and the method still
            // returns true.
            if(!TextUtils.isEmpty(prjId)){
                sql = String.format(Locale.getDefault(), "update %s set f_status = %d where f_id = ?",
                        "tb_app_task_lzgd_prj",
                        status);
                m_DbGallery.execSQL(sql, new Object[]{prjId});
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("updateJflzTbDcStateByFwId error: ");
            info.append(e.getMessage());
            LogManager.saveErrLog(m_context, "updateJflzTbDcStateByFwId error: " + e.getMessage());
        }finally {
            if(r1 != null)
                r1.close();
        }
        return false;
    }
    /**
     * 新增图斑上传状态设为 5
     */
    public boolean updateJflzTbYtb(String id, StringBuffer info) {
        info.setLength(0);
        try {
            // Runs the same statement as updateJflzTjState(5, id, info) and differs only in the
            // error label.
            String sql = String.format(Locale.getDefault(), "update %s set f_task_state_tj = %d where f_id = ?",
                    "tb_app_task_lzgd_prj",
                    5);
            m_DbGallery.execSQL(sql, new Object[]{id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("updateJflzTbYtb error: ");
            info.append(e.getMessage());
            LogManager.saveErrLog(m_context, "updateJflzTbYtb error: " +  e.getMessage());
        }
        return false;
    }
    /**
     * 更新上传状态
     */
    public boolean updateJflzTjState(int tjState, String id, StringBuffer info) {
        info.setLength(0);
        try {
            // tjState is formatted into the SQL text as an integer, and only id is bound.
            String sql = String.format(Locale.getDefault(), "update %s set f_task_state_tj = %d where f_id = ?",
                    "tb_app_task_lzgd_prj",
                    tjState);
            m_DbGallery.execSQL(sql, new Object[]{id});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            info.append("updateJflzTjState error: ");
            info.append(e.getMessage());
            LogManager.saveErrLog(m_context, "updateJflzTjState error: " +  e.getMessage());
        }
        return false;
    }
}
