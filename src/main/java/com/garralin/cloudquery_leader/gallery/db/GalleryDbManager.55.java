/*
 * Updates rows of the gallery SQLite database held in the shared static m_DbGallery: media server
 * paths, project binding, step index and sync time of basic rows, state and upload flags of task
 * tables, and complaint project codes. Every method follows one pattern: it clears the caller's
 * sqlResult buffer, builds an UPDATE statement with String.format, runs it through execSQL with
 * bound arguments, and on any exception writes the error text into sqlResult, logs it with
 * m_context and returns false; otherwise it returns true. updateXfjbPrjCodes is the only method
 * that calls another, running updateXfjbPrjCode once per list entry.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {
    /**
     * Static, so every instance writes through the same database handle; if it is null when an
     * update runs, the resulting exception is caught and the method returns false.
     */
    private static SQLiteDatabase m_DbGallery;

    /**
     * Used only as the context passed to the error log.
     */
    private Context m_context;

    /**
     * Sets f_serverpath of the media row whose f_id equals strID to strUrl; returns true even when
     * no row matches, because execSQL reports no affected-row count.
     */
    public boolean updateMediaServerPathByID(String strID, String strUrl, StringBuffer sqlResult) {
        sqlResult.setLength(0);

        String strSql = "";
        try {
            strSql = String.format("update %s set %s=?  where %s = ?",
                    "media", "f_serverpath", "f_id");

            m_DbGallery.execSQL(strSql, new Object[]{String.valueOf(strUrl), String.valueOf(strID)});

        } catch (Exception e) {
            sqlResult.append("updateMediaServerPathByID error: ");
            sqlResult.append(e.toString());
            LogManager.saveErrLog(m_context, "updateMediaServerPathByID error: " + e.getMessage());

            return false;
        }

        return true;
    }

    public boolean updateOldGalleryBizAndPrjid(String bizId, TaskPrj taskPrj, StringBuffer sqlResult) {
        sqlResult.setLength(0);

        String strSql = "";
        try {
            // Binds a project to legacy basic rows: the gallery type 908 is formatted in as a
            // quoted literal, while bizId, the project id and the project name, which is matched
            // against f_tasktype, are bound parameters. Only rows whose f_bizid and f_prjid are
            // both null or empty are touched, so rows already bound keep their values and a
            // repeated call changes nothing.
            strSql = String.format(Locale.getDefault(), "update %s set %s = ?, %s=? where %s = '%s' and %s = ? and (%s is null or %s = '') and (%s is null or %s = '')",
                    "basic",
                    "f_bizid",
                    "f_prjid",
                    "f_gallery_type",
                    Integer.valueOf(908),
                    "f_tasktype",
                    "f_bizid", "f_bizid",
                    "f_prjid", "f_prjid");

            m_DbGallery.execSQL(strSql, new Object[]{
                    StringUtil.getString(bizId, ""),
                    StringUtil.getString(taskPrj.getId(), ""),
                    String.valueOf(taskPrj.getPrjName())});
        } catch (Exception e) {
            e.printStackTrace();
            sqlResult.append("updateOldGalleryBizAndPrjid error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "updateOldGalleryBizAndPrjid error: " + e.getMessage());
            return false;
        }

        return true;
    }

    public boolean updateStepIndexByID(String strID, int StepIndex, StringBuffer sqlResult) {
        sqlResult.setLength(0);

        String strSql = "";
        try {
            // The step index is formatted straight into the SQL with %d, while the id stays a
            // bound parameter.
            strSql = String.format(Locale.getDefault(), "update %s set %s=%d  where %s = ?",
                    "basic", "f_step_index", StepIndex,
                    "f_id");

            m_DbGallery.execSQL(strSql, new Object[]{String.valueOf(strID)});

        } catch (Exception e) {
            sqlResult.append("updateStepIndexByID error: ");
            sqlResult.append(e.toString());
            LogManager.saveErrLog(m_context, "updateStepIndexByID error: " + e.getMessage());

            return false;
        }

        return true;
    }

    public boolean updateSyntime(String syntime, StringBuffer sqlResult) {
        sqlResult.setLength(0);

        String strSql = "";
        try {
            // No WHERE clause, so every row of basic receives the same f_syntime_new value.
            strSql = String.format(Locale.getDefault(), "update %s set %s = ?",
                    "basic",
                    "f_syntime_new");

            m_DbGallery.execSQL(strSql, new Object[]{String.valueOf(StringUtil.getString(syntime, "null", ""))});
        } catch (Exception e) {
            e.printStackTrace();
            sqlResult.append("updateSyntime error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "updateSyntime error: " + e.getMessage());
            return false;
        }

        return true;
    }

    public boolean updateSyntimeByGalleryId(String syntime, String galleryId, StringBuffer sqlResult) {
        sqlResult.setLength(0);

        String strSql = "";
        try {
            // Same value as updateSyntime but limited to the row whose f_id is galleryId; its
            // error text reuses the updateSyntime prefix.
            strSql = String.format(Locale.getDefault(), "update %s set %s = ? where %s = ?",
                    "basic",
                    "f_syntime_new",
                    "f_id");

            m_DbGallery.execSQL(strSql, new Object[]{
                    String.valueOf(StringUtil.getString(syntime, "null", "")),
                    String.valueOf(galleryId)});
        } catch (Exception e) {
            e.printStackTrace();
            sqlResult.append("updateSyntime error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "updateSyntime error: " + e.getMessage());
            return false;
        }

        return true;
    }

    public boolean updateTaskTbState(int taskState, String id, String bizid, StringBuffer sqlResult) {
        sqlResult.setLength(0);
        try {
            // 根据业务id获取图斑表名
            String tableName = getTaskTbTableNameByBizid(bizid);
            // An empty or null table name skips the update yet still returns true, so a true
            // result does not prove a row changed.
            if (!TextUtils.isEmpty(tableName)) {
                String where = String.format(Locale.getDefault(), "update %s set %s = %d where %s = ?",
                        tableName,
                        "f_task_state", taskState,
                        "f_id");

                m_DbGallery.execSQL(where, new Object[]{String.valueOf(id)});
            }
        } catch (Exception e) {
            e.printStackTrace();
            sqlResult.append("updateTaskTbState error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "updateTaskTbState error: " + e.getMessage());
            return false;
        }

        return true;
    }

    public boolean updateTaskTbUploaded(boolean isUploaded, String id, String bizid, StringBuffer sqlResult) {
        sqlResult.setLength(0);

        try {
            // 根据业务id获取图斑表名
            String tableName = getTaskTbTableNameByBizid(bizid);
            if (!TextUtils.isEmpty(tableName)) {
                // The flag is stored as an integer, for example true gives set f_isuploaded = 1
                // and false gives 0.
                String where = String.format(Locale.getDefault(), "update %s set %s = %d where %s = ?",
                        tableName,
                        "f_isuploaded", isUploaded ? 1 : 0,
                        "f_id");

                m_DbGallery.execSQL(where, new Object[]{String.valueOf(id)});
            }
        } catch (Exception e) {
            e.printStackTrace();
            sqlResult.append("updateTaskTbUploaded error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "updateTaskTbUploaded error: " + e.getMessage());
            return false;
        }

        return true;
    }

    public boolean updateXfjbPrjCode(String id, String code, StringBuffer sqlResult) {
        sqlResult.setLength(0);

        // 如果没传id，直接认为是成功的
        if (id == null) {
            return true;
        }

        try {
            String where = String.format(Locale.getDefault(), "update %s set %s = ? where %s = ?",
                    "tb_task_complaint_prj",
                    "f_code",
                    "f_id");

            // The code passes through StringUtil.getString with an empty default before binding,
            // while the id is bound as given.
            m_DbGallery.execSQL(where, new Object[]{String.valueOf(StringUtil.getString(code, "")), id});
        } catch (Exception e) {
            e.printStackTrace();
            sqlResult.append("updateXfjbPrjCode error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "updateXfjbPrjCode error: " + e.getMessage());
            return false;
        }

        return true;
    }

    public boolean updateXfjbPrjCodes(List<XfjbBackEntitiy> xfjbBackEntityList, StringBuffer sqlResult) {
        sqlResult.setLength(0);

        boolean result = true;
        // An empty list counts as success and runs no SQL.
        if (CollectionUtil.isEmpty(xfjbBackEntityList)) {
            return result;
        }

        for (XfjbBackEntitiy entity : xfjbBackEntityList) {
            // A failure does not stop the loop: later entities are still updated, and result only
            // records that at least one update failed.
            if (!updateXfjbPrjCode(StringUtil.getString(entity.getId(), "null", ""),
                    StringUtil.getString(entity.getCode(), "null", ""),
                    sqlResult)) {
                result = false;
            }
        }

        // Each inner call clears sqlResult first, so on return it holds an error message only if
        // the last entity's update failed.
        return result;
    }

}
