/*
 * Single shared access point to the local video database: getInstance builds one manager, which
 * opens the database file (exporting a bundled asset first if the file is absent) and then serves
 * insert, lookup, state-update and delete calls on the video table. Every public method except
 * isRequestVideo reports failure by returning false and writing a message into the caller's
 * StringBuffer, which it clears first. Rows carry a state of unasked, requested or accepted;
 * getVideoInfoFromDb picks the oldest requested one, and updateVideoInfoState moves a row between
 * states.
 */
package com.garralin.cloudquery_leader.video.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.video.bean.VideoInfo;

import java.io.File;
import java.util.Locale;

public class VideoDbManager {

    private static final String Table_video = "video";

    private static Context m_context;
    private SQLiteDatabase m_DbVideo; //视频数据库

    public static VideoDbManager videoDbManager; //实例

    //******************** 系统函数 **************************
    private VideoDbManager(Context context) {
        //保存Context
        m_context = context;

        //打开数据库
        StringBuffer sbErr = new StringBuffer();
        boolean bInit = initDb(context, SurveyApp.VIDEO_DB_DIR_PATH, sbErr);
        if (!bInit)
            videoDbManager = null;
    }

    //获取实例
    public static VideoDbManager getInstance(Context context) {
        // Double-checked: the outer test skips locking once an instance exists, and the inner one
        // stops two threads that both saw null from each building a manager.
        if (videoDbManager == null) {
            synchronized (VideoDbManager.class) {
                if (videoDbManager == null)
                    videoDbManager  = new VideoDbManager(context);
            }
        }
        return videoDbManager;
    }

    //********** 私有方法 ***************
    //打开数据库
    private boolean initDb(Context context, String dbPath, StringBuffer sbErr) {
        sbErr.setLength(0);
        // A null path fails at once without touching the file system.
        if (dbPath == null) return false;

        File dbFile = new File(dbPath);
        // When the database file is missing, the bundled video.db asset is exported, and the
        // existence test that follows decides whether that produced the file.
        if (!dbFile.exists()) {
            PubDef.exportAssetFile(context, SurveyApp.DAILYTASK_DB_DIR_PATH, "video.db");
        }
        if (!dbFile.exists()) return false;
        try {
            // Opened read-write because the manager inserts, updates and deletes; an open failure
            // is logged and returned through sbErr rather than thrown.
            m_DbVideo = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            return true;
        } catch (Exception e) {
            sbErr.append("initDb: " + e.getMessage());
            LogManager.saveErrLog(context, "initDb: " + e.getMessage());
            return false;
        }
    }

    //删除
    public boolean deleteVideoByID(String id, StringBuffer sbErr) {
        sbErr.setLength(0);
        try {
            // The id is bound as a parameter; a delete that matches no row still returns true.
            String updateSql = String.format("delete from %s where f_id = ?", Table_video);
            m_DbVideo.execSQL(updateSql, new Object[]{id});
        } catch (Exception e) {
            sbErr.append("deleteVideoByID error: ").append(e.toString());
            return false;
        }
        return true;
    }

    //查询
    public boolean getVideoInfoFromDb(VideoInfo video, StringBuffer sbErr) {
        sbErr.setLength(0);
        // Only rows in the requested state, oldest f_requestTime first; the loop copies the first
        // row and breaks, so with requested rows at two times the earlier one fills video.
        String strSql = String.format(Locale.getDefault(), "select f_id, f_tbId, f_tbbh, f_bizId, f_proId, f_name, f_userId, f_requestTime " +
                "   from %s where f_state = %d order by f_requestTime asc", Table_video, VideoInfo.requested);
        Cursor cursor = null;
        // bExists is never cleared, so an empty result still returns true and leaves the fields of
        // video as they were.
        boolean bExists = true;
        try {
            cursor = m_DbVideo.rawQuery(strSql, null);

            while (cursor.moveToNext()) {
                video.id = cursor.getString(0);
                video.tbId = cursor.getString(1);
                video.tbbh = cursor.getString(2);
                video.bizId = cursor.getString(3);
                video.proId = cursor.getString(4);
                video.name = cursor.getString(5);
                video.userId = cursor.getString(6);
                video.requestTime = cursor.getString(7);
                break;
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            sbErr.append("getVideoInfoFromDb error: ").append(e.toString());
            return  false;
        } finally {
            // The cursor may already be closed by the try or catch path; the isClosed check keeps
            // finally from closing it twice.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return bExists;
    }

    /**
     * Reads the key from video.id and fills only tbbh and name from the first match; other fields
     * are left alone, and no match still yields true.
     */
    public boolean getVideoInfoFromDbByID(VideoInfo video, StringBuffer sbErr) {
        sbErr.setLength(0);
        String strSql = String.format(Locale.getDefault(), "select  f_tbbh, f_name  from %s where f_id = ?",
                Table_video);
        Cursor cursor = null;
        boolean bExists = true;
        try {
            cursor = m_DbVideo.rawQuery(strSql, new String[]{video.id});

            while (cursor.moveToNext()) {
                video.tbbh = cursor.getString(0);
                video.name = cursor.getString(1);
                break;
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }

            sbErr.append("getVideoInfoFromDbByID error: ").append(e.toString());
            return  false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bExists;
    }

    /**
     * True when any row, in any state, has this bizId and tbId pair; a query failure also yields
     * false, so it cannot be told apart from no record.
     */
    public boolean isRequestVideo(String bizId, String tbId) {
        boolean bHaseRecord = false;
        Cursor cursor = null;
        try {
            String strSql = String.format("select * from %s where f_bizId = ? and  f_tbId = ?",
                    Table_video);
            cursor = m_DbVideo.rawQuery(strSql, new String[]{bizId, tbId});
            if (cursor.moveToNext()) {
                bHaseRecord = true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bHaseRecord;
    }

    public boolean saveVideoInfoToDb(VideoInfo video, StringBuffer sbErr) {
        sbErr.setLength(0);
        try {
            // f_state is written into the SQL text from video.state while the ten other values are
            // bound in order; null time fields are bound as SQL NULL.
            String strSql = String.format(Locale.getDefault(), "insert into %s(f_id, f_tbId, f_tbbh, f_bizId, f_proId," +
                            "f_name, f_userId, f_startTime, f_endTime,f_requestTime ,f_state )" +
                            "values (?,?, ?, ?, ?,   ?, ?, ?,?,?,%d) "
                    , Table_video, video.state);
            m_DbVideo.execSQL(strSql, new Object[]{video.id, video.tbId, video.tbbh, video.bizId, video.proId,
                    video.name, video.userId, video.startTime, video.endTime, video.requestTime});

        } catch (Exception e) {
            sbErr.append("saveVideoInfoFromDb error: ").append(e.toString());
            return false;
        }

        return true;
    }

    public boolean updateVideoInfoState(String videoId, int state, StringBuffer sbErr) {
        try {
            sbErr.setLength(0);
            // The new state is formatted into the statement and only the id is bound; an id
            // matching no row still returns true.
            String strSql = String.format(Locale.getDefault(), "update %s set f_state= %d  where f_id = ?",
                    Table_video,  state);
            m_DbVideo.execSQL(strSql, new Object[]{videoId});

        } catch (Exception e) {
            e.printStackTrace();
            sbErr.append("updateVideoInfoState error: " + e.toString());
            return  false;
        }
        return true;
    }

}
