/*
 * Keeps one process-wide object that holds two SQLite handles: the user database (m_DbUser),
 * opened by initDb or initDbRegister, and a legend database, opened by InitDbLegend. Its methods
 * read and write tables for cached areas, cloud repositories, base-image sources, land-grade
 * labels, messages, map layers and video appointments, plus SysCfg values and area-code lookups;
 * an APK version JSON lives in SharedPreferences instead. Most methods share one shape: reset the
 * caller's StringBuffer, run SQL, return true, or on an exception write the message into the
 * buffer, save an error log and return false. initDb must run before any m_DbUser method and
 * checkDb after it; clearInstance closes the handle and drops the singleton.
 */
package com.garralin.cloudquery_leader.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.util.StringUtils;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef.ApkInfo;
import com.garralin.cloudquery_leader.app.PubDef.AreaEntity;
import com.garralin.cloudquery_leader.app.PubDef.CountyInfo;
import com.garralin.cloudquery_leader.app.PubDef.GwMessage;
import com.garralin.cloudquery_leader.app.PubDef.MessageAction;
import com.garralin.cloudquery_leader.app.PubDef.UserAccount;
import com.garralin.cloudquery_leader.app.PubDef.VideoAppointment;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.LegendEntity;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.entity.ConfigLayer;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.repository.RepositoryEntity;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class UserDbManager {
    private Context mContext = null;
    /**
     * Handle to the user database and public, so other classes can use it directly. It is null
     * until initDb or initDbRegister succeeds and is set back to null by clearInstance. UnInit
     * closes it but leaves the reference in place. Every method here except the legend lookup and
     * the SharedPreferences pair goes through this handle.
     */
    public SQLiteDatabase m_DbUser = null;
    /**
     * Handle to the legend database, set only by InitDbLegend and read only by getLegendsFromDb.
     * clearInstance does not touch it; UnitDb can close it when it is passed in.
     */
    public SQLiteDatabase m_DbLegend = null;
    /**
     * The single instance that getInstance hands out; clearInstance resets it to null, so the next
     * getInstance call builds a new object whose handles are both null again.
     */
    private static UserDbManager mInstance = null;

    /**
     * SysCfg holds name/value rows keyed by CfgName. This class reads and writes the names
     * isFinished, galleryNum, new_tbbh, institution and SubmitTime. Every write is an UPDATE, so
     * each row must already exist in the database; an update that matches no row changes nothing
     * and still counts as success.
     */
    private static final String Table_SysCfg = "SysCfg";
    private static final String Table_Repository = "repository";
    private static final String Table_Image_Source = "Image_Source";
    private static final String Table_Landgrade_label = "Landgrade_Label";
    /**
     * The Message table is never created here; checkDb only adds the isHandled, data,
     * taskOriginType, taskOriginId and bizId columns to the existing table.
     */
    private static final String Table_Message = "Message"; // 消息表名
    private static final String Table_Layer = "layer";

    /**
     * Builds the instance on the first call and returns the same object afterwards. It keeps the
     * application context rather than the caller's context, so the stored reference is not tied to
     * one Activity. After clearInstance a new object is created and the database must be opened
     * again.
     */
    public static UserDbManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserDbManager(context.getApplicationContext());
        }

        return mInstance;
    }

    private UserDbManager(Context context) {
        mContext = context;
    }

    /**
     * Opens the legend database at dbPath in read-write mode. The flags do not ask SQLite to
     * create the file, so the file must already exist. On failure the error goes into strError and
     * the error log, m_DbLegend keeps its previous value, and the method returns false.
     */
    public boolean InitDbLegend(String dbPath, StringBuffer strError) {
        strError.setLength(0);
        try {
            m_DbLegend = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            return true;
        } catch (Exception ex) {
            strError.append("InitDbLegend error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * Closes the user database handle but leaves m_DbUser pointing at the closed object;
     * clearInstance is the method that also sets it to null.
     */
    public void UnInit() {
        UnitDb(m_DbUser);
    }

    /**
     * Closes whichever handle is passed in; a null handle is ignored.
     */
    public void UnitDb(SQLiteDatabase dbHandle) {
        if (dbHandle != null) {
            dbHandle.close();
        }
    }

    /**
     * 更新最新的apk
     *
     * @param versionJson
     */
    public void UpdateApkVersion(String versionJson) {
        // Saves the raw version JSON under the key apkinfo in the private preferences file user.
        // getApkVersion parses it back later. commit writes the value synchronously before
        // returning. A null argument throws a NullPointerException out of this method, because
        // nothing here catches it.
        SharedPreferences sp = mContext.getSharedPreferences("user", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("apkinfo", versionJson.toString());
        editor.commit();
    }

    /**
     * 添加地区到数据库
     *
     * @param area
     * @param strError
     * @return
     */
    public boolean addPersonAreaToDb(AreaEntity area, StringBuffer strError) {
        strError.setLength(0);
        try {
            // Numeric fields are formatted straight into the SQL text: isCurrent with %d and the
            // coordinates and offsets with %f. Locale.US keeps a dot as the decimal mark, so the
            // value list still parses under locales that use a comma. %f prints six decimals, so a
            // longitude of 116.1234567 is stored as 116.123457. offsetX and offsetY are strings,
            // and Float.parseFloat throws on non-numeric text; the catch below reports that
            // failure.
            String sql = String.format(Locale.US, "insert into personArea(CountyCode, CountyName, isCurrent," +
                            "longitude,latitude, offsetX, offsetY, version,DataUrl, mbtileVersion, mbtileUrl, tbjtVersion, tbjtUrl) " +
                            "values (?, ?, %d, %f, %f, %f, %f, ?, ?, ?, ?, ?, ?)",
                    area.isCurrent, area.longitude, area.latitude,
                    Float.parseFloat(area.offsetX), Float.parseFloat(area.offsetY));
            // There are eight placeholders, bound in order: CountyCode, CountyName, version,
            // DataUrl, mbtileVersion, mbtileUrl, tbjtVersion, tbjtUrl. All three version columns
            // start at "0", and the updateArea*VersionToDb methods raise them later.
            // String.valueOf turns a null field into the text "null", which is what gets stored.
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(area.countyCode), String.valueOf(area.countyName), 0 + "",
                    String.valueOf(area.dataUrl), 0 + "", String.valueOf(area.mbtileUrl), 0 + "", String.valueOf(area.tbjtUrl)});
            return true;
        } catch (Exception ex) {
            strError.append("addPersonAreaToDb error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 添加多个地区信息到数据库
     *
     * @param areas
     * @param strError
     * @return
     */
    public boolean addPersonAreasToDb(List<AreaEntity> areas, StringBuffer strError) {
        strError.setLength(0);
        // Inserts the areas one at a time and stops at the first failure. Nothing here wraps the
        // inserts in a transaction, so rows inserted before the failure stay in the table, and
        // strError then holds only the failing insert's message. An empty list returns true. A
        // null list throws from the loop.
        for (AreaEntity area : areas) {
            if (!addPersonAreaToDb(area, strError)) {
                return false;
            }
        }


        return true;
    }

    /**
     * 添加一个云端仓库到数据库
     *
     * @return
     */
    public boolean addRepositoryToDb(RepositoryEntity repositoryEntity, StringBuffer strError) {
        // strError may be null here; every use of it is guarded, so a null buffer only means
        // errors go unreported to the caller.
        if (strError != null) strError.setLength(0);

        if (repositoryEntity == null) {
            if (strError != null) {
                strError.append("addRepositoryToDb repositoryEntity cannot be null!");
                LogManager.saveErrLog(mContext, strError.toString());
            }
            return false;
        }

        try {
            //先查询数据库中是否存在该资源id
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?", Table_Repository);
            Cursor cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(repositoryEntity.getId())});
            boolean exist = false;
            if (cursor.moveToNext()) {
                exist = true;
            }
            cursor.close();

            if (exist) {
                //存在 更新
                sql = String.format(Locale.getDefault(), "update %s set name = ?, type = %d,  " +
                                "urlpath = ?, localepath = ?, serveredittime = ?, desc = ?, localeedittime = ? " +
                                "where id = ?"
                        , Table_Repository
                        , repositoryEntity.getFileType());
                m_DbUser.execSQL(sql, new Object[]{
                        StringUtil.getString(repositoryEntity.getFileNameWithoutSuffix(), "")
                        , StringUtil.getString(repositoryEntity.getUrl(), "")
                        , StringUtil.getString(repositoryEntity.getLocalePath(), "")
                        , StringUtil.getString(repositoryEntity.getServerEditTime(), "")
                        , StringUtil.getString(repositoryEntity.getDesc(), "")
                        , StringUtil.getString(repositoryEntity.getLocaleEditTime(), "")
                        , StringUtil.getString(repositoryEntity.getId(), "")});
            } else {
                //不存在 插入
                sql = String.format(Locale.getDefault(),
                        "insert into %s(id, name, type, urlpath, localepath, serveredittime, desc, localeedittime) " +
                                "values (?, ?, %d, ?, ?, ?, ?, ?)",
                        Table_Repository
                        , repositoryEntity.getFileType());
                // A fresh insert leaves filelength NULL. getRepositorysFromDb reads that value
                // back with getLong, which yields 0 for a NULL column.
                m_DbUser.execSQL(sql, new Object[]{
                        StringUtil.getString(repositoryEntity.getId(), "")
                        , StringUtil.getString(repositoryEntity.getFileNameWithoutSuffix(), "")
                        , StringUtil.getString(repositoryEntity.getUrl(), "")
                        , StringUtil.getString(repositoryEntity.getLocalePath(), "")
                        , StringUtil.getString(repositoryEntity.getServerEditTime(), "")
                        , StringUtil.getString(repositoryEntity.getDesc(), "")
                        , StringUtil.getString(repositoryEntity.getLocaleEditTime(), "")});
            }

            return true;
        } catch (Exception ex) {
            if (strError != null) {
                strError.append("addRepositoryToDb error: " + ex.getMessage());
                LogManager.saveErrLog(mContext, strError.toString());
            }

            return false;
        }
    }

    /**
     * 添加多个云端仓库到数据库
     *
     * @return
     */
    public boolean addRepositoryListToDb(List<RepositoryEntity> repositoryList, StringBuffer strError) {
        // Unlike the single-item method, this one carries on past failures. Each entity gets its
        // own buffer, because addRepositoryToDb clears the buffer it is given, and any non-empty
        // message is joined onto strError with a newline. For three entities where the second and
        // third fail, strError ends as "msg2\nmsg3" and the method returns false. A null element
        // fails through the null check in addRepositoryToDb.
        if (strError != null) strError.setLength(0);

        if (repositoryList == null) {
            if (strError != null) {
                strError.append("addRepositoryListToDb repositoryList cannot be null !");
                LogManager.saveErrLog(mContext, strError.toString());
            }
            return false;
        }

        boolean ret = true;
        for (RepositoryEntity entity : repositoryList) {
            StringBuffer sb = new StringBuffer();
            if (!addRepositoryToDb(entity, sb)) {
                ret = false;
                if (strError != null) {
                    if (strError.length() > 0) {
                        strError.append("\n");
                    }
                    strError.append(sb);
                }
            }
        }

        return ret;
    }

    /*添加云端仓库到数据库*/
    public boolean addServerRepositoryToDb(RepositoryEntity repositoryEntity, StringBuffer strError) {
        if (strError != null) strError.setLength(0);

        if (repositoryEntity == null) {
            if (strError != null) {
                strError.append("addRepositoryToDb repositoryEntity cannot be null!");
                LogManager.saveErrLog(mContext, strError.toString());
            }
            return false;
        }

        Cursor cursor = null;
        try {
            //先查询数据库中是否存在该资源id
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?", Table_Repository);
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(repositoryEntity.getId())});

            if (cursor.moveToNext()) {//存在 更新
                // File type and file size are formatted into the SQL text with %d, so the values
                // returned by getFileType and getFileSize must be integral. The remaining fields
                // are bound, with the id last for the WHERE clause.
                sql = String.format(Locale.getDefault(), "update %s set name = ?, type = %d,  urlpath = ?, serveredittime = ?, desc = ?, filelength = %d where id = ?"
                        , Table_Repository
                        , repositoryEntity.getFileType()
                        , repositoryEntity.getFileSize());
                m_DbUser.execSQL(sql, new Object[]{
                        StringUtil.getString(repositoryEntity.getFileNameWithoutSuffix(), "")
                        , StringUtil.getString(repositoryEntity.getUrl(), "")
                        , StringUtil.getString(repositoryEntity.getServerEditTime(), "")
                        , StringUtil.getString(repositoryEntity.getDesc(), "")
                        , StringUtil.getString(repositoryEntity.getId(), "")});
            } else {//不存在 插入
                sql = String.format(Locale.getDefault(),
                        "insert into %s(id, name, type, urlpath, serveredittime, desc, filelength) values (?, ?, %d, ?, ?, ?, %d)",
                        Table_Repository
                        , repositoryEntity.getFileType()
                        , repositoryEntity.getFileSize());
                m_DbUser.execSQL(sql, new Object[]{
                        StringUtil.getString(repositoryEntity.getId(), "")
                        , StringUtil.getString(repositoryEntity.getFileNameWithoutSuffix(), "")
                        , StringUtil.getString(repositoryEntity.getUrl(), "")
                        , StringUtil.getString(repositoryEntity.getServerEditTime(), "")
                        , StringUtil.getString(repositoryEntity.getDesc(), "")});
            }

            return true;
        } catch (Exception ex) {
            if (strError != null) {
                strError.append("addRepositoryToDb error: " + ex.getMessage());
                LogManager.saveErrLog(mContext, strError.toString());
            }
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /*添加多个云端仓库到数据库*/
    public boolean addServerRepositoryListToDb(List<RepositoryEntity> repositoryList, StringBuffer strError) {
        // Works the same way as addRepositoryListToDb but calls addServerRepositoryToDb for each
        // entity. Failures are collected one per line, and processing continues through the whole
        // list.
        if (strError != null) strError.setLength(0);

        if (repositoryList == null) {
            if (strError != null) {
                strError.append("addRepositoryListToDb repositoryList cannot be null !");
                LogManager.saveErrLog(mContext, strError.toString());
            }
            return false;
        }

        boolean ret = true;
        for (RepositoryEntity entity : repositoryList) {
            StringBuffer sb = new StringBuffer();
            if (!addServerRepositoryToDb(entity, sb)) {
                ret = false;
                if (strError != null) {
                    if (strError.length() > 0) {
                        strError.append("\n");
                    }
                    strError.append(sb);
                }
            }
        }

        return ret;
    }

    /**
     * 添加视频信息到数据库
     *
     * @param video
     * @param strError
     * @return
     */
    public boolean addVideoToDb(VideoAppointment video, StringBuffer strError) {
        // Inserts without first checking for an existing video_id, so saving the same appointment
        // twice creates two rows. status is formatted in with %d. The start and end timestamps are
        // stored as text, and queryVideoToDb parses them back with Long.parseLong.
        strError.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "insert into video(video_id,content, xzqdm," +
                            "startTime, endTime, status)values(?, ?, ?, ?, ?,%d)",
                    video.status);
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(video.videoID), String.valueOf(video.content), String.valueOf(video.xzqdm),
                    String.valueOf(video.appointStartTimeStamp), String.valueOf(video.appointEndTimeStamp)});
            return true;
        } catch (Exception ex) {
            strError.append("addVideoToDb error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 设置地区是否为当前地区
     *
     * @param area
     * @param isCurrent
     * @param strError
     * @return
     */
    public boolean changeCurrentPersonAreaToDb(AreaEntity area, int isCurrent, StringBuffer strError) {
        // Sets isCurrent only on the rows matching this county code. The isCurrent values of all
        // other areas are left as they are.
        strError.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update personArea set isCurrent= %d where " +
                    "CountyCode = ?", isCurrent);
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(area.countyCode)});
            return true;
        } catch (Exception ex) {
            strError.append("changeCurrentPersonAreaToDb error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 数据库检测
     *
     * @param strError
     * @return
     */
    public boolean checkDb(StringBuffer strError) {
        // Brings the schema of the opened user database up to date, and should run after initDb.
        // Every step checks before it acts, so running it again creates or adds nothing.
        // Exceptions from execSQL are not caught and propagate to the caller. When no exception is
        // thrown the method always returns true. strError is handed to the DbUtil checks.
        strError.setLength(0);

        if (!DbUtil.sqlTableIsExist(m_DbUser, Table_Image_Source, strError)) {
            String sql = String.format(Locale.getDefault(),
                    "CREATE TABLE %s (code NVARCHAR2, name NVARCHAR2)",
                    Table_Image_Source);
            m_DbUser.execSQL(sql);
        }

        if (!DbUtil.sqlTableIsExist(m_DbUser, Table_Repository, strError)) {
            String sql = String.format(Locale.getDefault(),
                    "CREATE TABLE %s (id NVARCHAR2, name NVARCHAR2, type INTEGER(4), urlpath NVARCHAR2, " +
                            "   localepath NVARCHAR2, serveredittime NVARCHAR2, desc NVARCHAR2, localeedittime NVARCHAR2, filelength LARGEINT)",
                    Table_Repository);
            m_DbUser.execSQL(sql);
        } else {
            // When the repository table already exists, the code checks whether it is an older
            // version without filelength. select * returns the column names even when the table is
            // empty, and getColumnIndex returns -1 when filelength is missing, which triggers the
            // ALTER TABLE.
            String sql = "";
            //更新仓库表
            //1 添加filelength字段
            sql = String.format(Locale.getDefault(), "select * from %s", Table_Repository);
            Cursor newCursor = m_DbUser.rawQuery(sql, null);
            int filelengthIndex = newCursor.getColumnIndex("filelength");
            newCursor.close();
            if (filelengthIndex == -1) {
                sql = String.format(Locale.getDefault(),
                        "ALTER TABLE %s ADD COLUMN filelength LARGEINT",
                        Table_Repository);
                m_DbUser.execSQL(sql);
            }
        }

        // Each Message column is checked and added separately, so a table that already has some of
        // the columns only gains the ones it lacks.
        if (!DbUtil.checkColumnExists2(m_DbUser, Table_Message, "isHandled", strError)) {
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isHandled INTEGER(4)", Table_Message);
            m_DbUser.execSQL(sql);
        }
        if (!DbUtil.checkColumnExists2(m_DbUser, Table_Message, "data", strError)) {
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN data NVARCHAR2", Table_Message);
            m_DbUser.execSQL(sql);
        }
        if (!DbUtil.checkColumnExists2(m_DbUser, Table_Message, "taskOriginType", strError)) {
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN taskOriginType INTEGER(4)", Table_Message);
            m_DbUser.execSQL(sql);
        }
        if (!DbUtil.checkColumnExists2(m_DbUser, Table_Message, "taskOriginId", strError)) {
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN taskOriginId NVARCHAR2", Table_Message);
            m_DbUser.execSQL(sql);
        }
        if (!DbUtil.checkColumnExists2(m_DbUser, Table_Message, "bizId", strError)) {
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN bizId NVARCHAR2", Table_Message);
            m_DbUser.execSQL(sql);
        }

        if (!DbUtil.sqlTableIsExist(m_DbUser, Table_Landgrade_label, strError)) {
            String sql = String.format(Locale.getDefault(),
                    "CREATE TABLE %s (landgrade NVARCHAR2, label NVARCHAR2)",
                    Table_Landgrade_label);
            m_DbUser.execSQL(sql);
        }

        // The layer table's column names must match those read in getConfigLayerList and
        // getAvailableConfigLayerList and written in saveConfigLayer; sx holds the display order
        // and isOpen holds 0 or 1.
        if (!DbUtil.sqlTableIsExist(m_DbUser, Table_Layer, strError)) {//图层
            String sql = String.format(Locale.getDefault(),
                    "CREATE TABLE %s (" +
                            "id NVARCHAR2, name NVARCHAR2, url NVARCHAR2, " +
                            "zmin INTEGER(4), zmax INTEGER(4), lon DOUBLE, lat DOUBLE, xmin DOUBLE, xmax DOUBLE, ymin DOUBLE," +
                            " ymax DOUBLE, servicetype INTEGER(4), bizid NVARCHAR2, " +
                            "xzqdm NVARCHAR2, srid INTEGER(4), f_year NVARCHAR2, f_desc NVARCHAR2, publisher NVARCHAR2, " +
                            "publisher_rname NVARCHAR2, publishtime NVARCHAR2, publisher_orgname NVARCHAR2, " +
                            "publisher_tel NVARCHAR2, status INTEGER(4), serverconfig NVARCHAR2, downloadUrl NVARCHAR2, " +
                            "localPath NVARCHAR2, downloadState INTEGER(4), sx INTEGER(4), isOpen INTEGER(4)" +
                            ")",
                    Table_Layer);
            m_DbUser.execSQL(sql);
        }

        return true;
    }

    /**
     * 清理图层
     *
     * @param strError
     * @return
     */
    public boolean clearConfigLayer(StringBuffer strError) {
        // Removes every row from the layer table.
        strError.setLength(0);
        try {
            String sql = "delete from " + Table_Layer;

            m_DbUser.execSQL(sql);
            return true;
        } catch (Exception ex) {
            strError.append(ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 清除用户数据库连接句柄
     */
    public void clearInstance() {
        // Closes and clears the user database handle and drops the singleton. Any code that still
        // holds the old instance sees m_DbUser as null. The next getInstance call returns a new
        // object on which initDb must be called again.
        if (m_DbUser != null) {
            m_DbUser.close();
            m_DbUser = null;
        }

        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * 清除下载的地区信息
     *
     * @param strError
     * @return
     */
    public boolean clearPersonAreaFromDb(StringBuffer strError) {
        // If the exception carries no message, strError stays empty even though the method returns
        // false.
        strError.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from personArea");
            m_DbUser.execSQL(sql);
            return true;
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                strError.append("clearPersonAreaFromDb error: " + ex.getMessage());
                LogManager.saveErrLog(mContext, strError.toString());
            }
            return false;
        }
    }

    /**
     * 删除底图资源
     *
     * @param code
     * @param strError
     * @return
     */
    public boolean delImageSourceInDb(String code, StringBuffer strError) {
        // A null code is treated as nothing to delete and reported as success.
        strError.setLength(0);
        if (code == null) {
            return true;
        }
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where code = ?", Table_Image_Source);
            m_DbUser.execSQL(sql, new Object[]{code});
            return true;
        } catch (Exception ex) {
            strError.append("delImageSourceInDb error: " + strError);
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 删除国土调查分类
     *
     * @param landGrade
     * @param strError
     * @return
     */
    public boolean delLandGradeLabelInDb(String landGrade, StringBuffer strError) {
        // A null land grade returns true without touching the table, in the same way
        // delImageSourceInDb handles a null code.
        strError.setLength(0);
        if (landGrade == null) {
            return true;
        }
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where landgrade = ?", Table_Landgrade_label);
            m_DbUser.execSQL(sql, new Object[]{landGrade});
            return true;
        } catch (Exception ex) {
            strError.append("delLandGradeLabelInDb error: " + strError);
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 删除本地缓存的地区
     *
     * @param countyCode
     * @param strError
     * @return
     */
    public boolean delPersonAreaFromDb(String countyCode, StringBuffer strError) {
        // String.valueOf turns a null code into the text "null". That matches the value
        // addPersonAreaToDb stores for a null county code, so such a row can still be deleted.
        strError.setLength(0);
        try {
            String sql = "delete from personArea where CountyCode " +
                    "= ?";
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(countyCode)});
            return true;
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                strError.append("delPersonAreaFromDb error: " + ex.getMessage());
                LogManager.saveErrLog(mContext, strError.toString());
            }
            return false;
        }
    }

    /**
     * 批量删除本地缓存的地区
     *
     * @param areas
     * @param strError
     * @return
     */
    public boolean delPersonAreasFromDb(List<AreaEntity> areas, StringBuffer strError) {
        // Deletes each area's rows in list order and stops at the first failure; earlier deletions
        // are kept.
        strError.setLength(0);
        for (AreaEntity area : areas) {
            if (!delPersonAreaFromDb(area.countyCode, strError)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 图层
     *
     * @param id
     * @return
     */
    public boolean deleteConfigLayer(String id, StringBuffer strError) {
        // Deletes every layer row with this id; String.valueOf makes a null id match the text
        // "null".
        strError.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where id = ?",
                    Table_Layer);

            m_DbUser.execSQL(sql, new Object[]{String.valueOf(id)});
            return true;
        } catch (Exception ex) {
            strError.append(ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 删除面对面预约视频
     *
     * @param video
     * @param strError
     * @return
     */
    public boolean deleteVideoState(VideoAppointment video, StringBuffer strError) {
        // Deletes every row with this video_id. Because addVideoToDb does not check for
        // duplicates, this can remove more than one row.
        strError.setLength(0);
        try {
            String sql = "delete from video where video_id = ?";
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(video.videoID)});
            return true;
        } catch (Exception ex) {
            strError.append("deleteVideoState error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 获取当前apk版本信息
     *
     * @param apkInfo
     *
     * @return
     */
    public boolean getApkVersion(ApkInfo apkInfo, StringBuffer strError) {
        // Reads the JSON saved by UpdateApkVersion and copies six fields into apkInfo. For each
        // field, a primary key is used when present and an alternative key otherwise. Both version
        // and vname fall back to fVersion, so a stored {"fVersion":"2.1"} gives "2.1" for both.
        // When nothing has been saved, the default empty string makes the JSONObject constructor
        // throw, and the method returns false.
        strError.setLength(0);
        try {
            SharedPreferences sp = mContext.getSharedPreferences("user", mContext.MODE_PRIVATE);
            String json = sp.getString("apkinfo", "");
            GwJSONObject gwJSONObject = new GwJSONObject();
            gwJSONObject.setJson(new JSONObject(json));

            apkInfo.version = gwJSONObject.has("version") ? gwJSONObject.getString("version") : gwJSONObject.getString("fVersion");
            apkInfo.vname = gwJSONObject.has("vname") ? gwJSONObject.getString("vname") : gwJSONObject.getString("fVersion");
            apkInfo.path = gwJSONObject.has("path") ? gwJSONObject.getString("path") : gwJSONObject.getString("fPath");
            apkInfo.createTime = gwJSONObject.has("createTime") ? gwJSONObject.getString("createTime") : gwJSONObject.getString("fCreatetime");
            apkInfo.isForce = gwJSONObject.has("isForce") ? gwJSONObject.getString("isForce") : gwJSONObject.getString("fForce");
            apkInfo.log = gwJSONObject.has("log") ? gwJSONObject.getString("log") : gwJSONObject.getString("fLog");

            return true;
        } catch (Exception ex) {
            strError.append("getApkVersion error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 获取可用的图层信息（图层可用）
     *
     * @param availableConfigLayerList
     * @param strError
     * @return
     */
    public boolean getAvailableConfigLayerList(List<ConfigLayer> availableConfigLayerList, StringBuffer strError) {
        // Appends matching layers to the caller's list without clearing it first, so earlier
        // contents stay and the rows read before an exception stay as well. A null list returns
        // false without writing a log.
        strError.setLength(0);
        if (availableConfigLayerList == null) {
            strError.append("集合不能为空");
            return false;
        }

        Cursor cursor = null;
        ConfigLayer configLayer = null;
        try {
            // A layer counts as usable when it has downloadState 4 and a non-empty localPath, or
            // when it has any non-empty url. A layer with an empty url and downloadState 3 is left
            // out, whatever its localPath holds.
            String sql = String.format(Locale.getDefault(), "select * from %s where (downloadState = %d and " +
                            "localPath is not null and localPath <> '') or " +
                            "(url is not null and url <> '')",
                    Table_Layer, 4);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                configLayer = new ConfigLayer();
                // Columns are looked up by name. A name missing from the table gives index -1, and
                // reading index -1 throws, which ends the loop through the catch.
                configLayer.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("id")), "null", ""));
                configLayer.setName(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("name")), "null", ""));
                configLayer.setUrl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("url")), "null", ""));
                configLayer.setZmin(cursor.getInt(cursor.getColumnIndex("zmin")));
                configLayer.setZmax(cursor.getInt(cursor.getColumnIndex("zmax")));
                configLayer.setLon(cursor.getDouble(cursor.getColumnIndex("lon")));
                configLayer.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                configLayer.setXmin(cursor.getDouble(cursor.getColumnIndex("xmin")));
                configLayer.setXmax(cursor.getDouble(cursor.getColumnIndex("xmax")));
                configLayer.setYmin(cursor.getDouble(cursor.getColumnIndex("ymin")));
                configLayer.setYmax(cursor.getDouble(cursor.getColumnIndex("ymax")));
                configLayer.setServicetype(cursor.getInt(cursor.getColumnIndex("servicetype")));
                configLayer.setBizid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("bizid")), "null", ""));
                configLayer.setYear(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_year")), "null", ""));
                configLayer.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("xzqdm")), "null", ""));
                configLayer.setSrid(cursor.getInt(cursor.getColumnIndex("srid")));
                configLayer.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                configLayer.setPublisher(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publisher")), "null", ""));
                configLayer.setPublisher_rname(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publisher_rname")), "null", ""));
                configLayer.setPublishtime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publishtime")), "null", ""));
                configLayer.setPublisher_orgname(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publisher_orgname")), "null", ""));
                configLayer.setPublisher_tel(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publisher_tel")), "null", ""));
                configLayer.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                configLayer.setServerconfig(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("serverconfig")), "null", ""));
                configLayer.setDownloadUrl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("downloadUrl")), "null", ""));
                configLayer.setLocalPath(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("localPath")), "null", ""));
                configLayer.setDownloadState(cursor.getInt(cursor.getColumnIndex("downloadState")));
                configLayer.setOrder(cursor.getInt(cursor.getColumnIndex("sx")));
                // Any non-zero isOpen value reads as true, which matches the 1/0 saveConfigLayer
                // writes.
                configLayer.setOpen(cursor.getInt(cursor.getColumnIndex("isOpen")) == 0 ? false : true);

                availableConfigLayerList.add(configLayer);
            }
            return true;
        } catch (Exception ex) {
            strError.append(ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 获取断点状态
     *
     * @return
     */
    public String getBreakpoint() {
        // Returns the CfgVal of the isFinished row. If several rows match, the last one read wins.
        // The result is null when there is no row or when the query fails; updteBreakpoint writes
        // this value.
        Cursor cursor = null;
        String strTime = null;
        try {
            String sql = String.format("SELECT CfgVal FROM %s where CfgName = 'isFinished'", Table_SysCfg);
            cursor = m_DbUser.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                strTime = cursor.getString(0);
            }

            return strTime;
        } catch (Exception ex) {
            ex.printStackTrace();
            LogManager.saveErrLog(mContext, "getBreakpoint error: " + ex.getMessage());
            return strTime;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 根据cityname 获取 CityCode
     *
     * @param cityName
     * @param getCityCode
     * @return
     */
    public boolean getCityCodeBycityName(String cityName, StringBuffer getCityCode, StringBuffer strError) {
        // Appends each distinct CityCode for the name to getCityCode with no separator, so two
        // matching codes A and B come back as "AB". No match leaves the buffer empty and still
        // returns true.
        strError.setLength(0);
        getCityCode.setLength(0);
        Cursor cursor = null;
        try {
            String sql = "SELECT distinct CityCode FROM areacode WHERE CityName = ?";
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(cityName)});

            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("CityCode"));
                getCityCode.append(value);
            }
            return true;
        } catch (Exception ex) {
            strError.append("getCityCodeBycityName error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 根据countycode获取cityname
     *
     * @param countycode
     * @param getCityName
     * @return
     */
    public boolean getCityNameByCountyCode(String countycode, StringBuffer getCityName, StringBuffer strError) {
        strError.setLength(0);
        getCityName.setLength(0);
        Cursor cursor = null;
        try {
            String sql = "SELECT CityName FROM areacode where CountyCode = ?";
            // For county codes that start with 11, 12, 31 or 50, the query returns ProvinceName
            // instead of CityName, and the caller's buffer then holds the province name. A null
            // countycode throws here, and the catch turns that into false.
            if (countycode.startsWith("11") || countycode.startsWith("12") || countycode.startsWith("31") || countycode.startsWith("50")) {
                sql = "SELECT ProvinceName FROM areacode where CountyCode = ?";
            }

            cursor = m_DbUser.rawQuery(sql, new String[]{countycode});

            // Only the first row is used; no match returns true with an empty buffer.
            if (cursor.moveToNext()) {
                String value = cursor.getString(0);
                getCityName.append(value);
            }
            return true;
        } catch (Exception ex) {
            strError.append("getCityNameByCountyCode error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 获取图层
     *
     * @param layerList
     * @param strError
     * @return
     */
    public boolean getConfigLayerList(List<ConfigLayer> layerList, StringBuffer strError) {
        // Returns every layer row, appended to the caller's list without clearing it. The
        // column-to-field mapping is the same as in getAvailableConfigLayerList, so a change to
        // one copy needs the same change in the other.
        strError.setLength(0);
        if (layerList == null) {
            strError.append("集合不能为空");
            return false;
        }

        Cursor cursor = null;
        ConfigLayer configLayer = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", Table_Layer);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                configLayer = new ConfigLayer();
                configLayer.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("id")), "null", ""));
                configLayer.setName(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("name")), "null", ""));
                configLayer.setUrl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("url")), "null", ""));
                configLayer.setZmin(cursor.getInt(cursor.getColumnIndex("zmin")));
                configLayer.setZmax(cursor.getInt(cursor.getColumnIndex("zmax")));
                configLayer.setLon(cursor.getDouble(cursor.getColumnIndex("lon")));
                configLayer.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                configLayer.setXmin(cursor.getDouble(cursor.getColumnIndex("xmin")));
                configLayer.setXmax(cursor.getDouble(cursor.getColumnIndex("xmax")));
                configLayer.setYmin(cursor.getDouble(cursor.getColumnIndex("ymin")));
                configLayer.setYmax(cursor.getDouble(cursor.getColumnIndex("ymax")));
                configLayer.setServicetype(cursor.getInt(cursor.getColumnIndex("servicetype")));
                configLayer.setBizid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("bizid")), "null", ""));
                configLayer.setYear(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_year")), "null", ""));
                configLayer.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("xzqdm")), "null", ""));
                configLayer.setSrid(cursor.getInt(cursor.getColumnIndex("srid")));
                configLayer.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                configLayer.setPublisher(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publisher")), "null", ""));
                configLayer.setPublisher_rname(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publisher_rname")), "null", ""));
                configLayer.setPublishtime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publishtime")), "null", ""));
                configLayer.setPublisher_orgname(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publisher_orgname")), "null", ""));
                configLayer.setPublisher_tel(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("publisher_tel")), "null", ""));
                configLayer.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                configLayer.setServerconfig(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("serverconfig")), "null", ""));
                configLayer.setDownloadUrl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("downloadUrl")), "null", ""));
                configLayer.setLocalPath(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("localPath")), "null", ""));
                configLayer.setDownloadState(cursor.getInt(cursor.getColumnIndex("downloadState")));
                configLayer.setOrder(cursor.getInt(cursor.getColumnIndex("sx")));
                configLayer.setOpen(cursor.getInt(cursor.getColumnIndex("isOpen")) == 0 ? false : true);

                layerList.add(configLayer);
            }
            return true;
        } catch (Exception ex) {
            strError.append(ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 获取countycode
     *
     * @param countyname
     * @param getCountyCode
     * @return
     */
    public boolean getCountyCodeByCountyName(String countyname, StringBuffer getCountyCode, StringBuffer strError) {
        // Appends every distinct matching CountyCode with no separator, in the same way
        // getCityCodeBycityName builds its result.
        strError.setLength(0);
        getCountyCode.setLength(0);
        Cursor cursor = null;
        try {
            String sql = "SELECT distinct CountyCode FROM areacode WHERE CountyName = ?";
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(countyname)});

            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("CountyCode"));
                getCountyCode.append(value);
            }
            return true;
        } catch (Exception ex) {
            strError.append("getCountyCodeByCountyName error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 根据countycode获取countyName
     *
     * @param countycode
     * @param getCountyName
     * @return
     */
    public boolean getCountyNameByCode(String countycode, CountyInfo getCountyName, StringBuffer strError) {
        // If several rows match, the last row read decides the name and code. With no match, the
        // CountyInfo passed in is left untouched and the method still returns true.
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = "SELECT CountyName, CountyCode FROM areacode where CountyCode = ?";

            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(countycode)});

            while (cursor.moveToNext()) {
                String strCountyName = cursor.getString(cursor.getColumnIndex("CountyName"));
                String strCountyCode = cursor.getString(cursor.getColumnIndex("CountyCode"));
                getCountyName.name = strCountyName;
                getCountyName.code = strCountyCode;
            }
            return true;
        } catch (Exception ex) {
            strError.append("getCountyNameByCode error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 获取影像编号
     *
     * @param strError
     * @return
     */
    public String getGalleryNum(StringBuffer strError) {
        // Returns the galleryNum config value, or an empty string when the row is missing or the
        // query fails. strError is not reset first, so an error is added after whatever the
        // caller's buffer already holds.
        String galleryNum = "";
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT CfgVal FROM %s where CfgName = 'galleryNum'", Table_SysCfg);

            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                galleryNum = cursor.getString(0);
            }
            return galleryNum;
        } catch (Exception ex) {
            strError.append("getNewTbbh error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return galleryNum;
    }

    /**
     * 获取底图资源
     *
     * @param imageSourceList
     * @param strError
     * @return
     */
    public boolean getImageSourceListFromDb(List<ImageSourceEntity> imageSourceList, StringBuffer strError) {
        // Clears the caller's list first, so on success it holds exactly the table contents. On
        // failure it holds whatever rows were read before the exception.
        strError.setLength(0);
        imageSourceList.clear();

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", Table_Image_Source);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ImageSourceEntity imageSourceEntity = new ImageSourceEntity();
                imageSourceEntity.setCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")), ""));
                imageSourceEntity.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), ""));
                imageSourceList.add(imageSourceEntity);
            }
            return true;
        } catch (Exception ex) {
            strError.append("getImageSourceListFromDb error: " + strError);
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 获取单个地类等级对应的标识
     *
     * @param landGrade
     * @return
     */
    public String getLandGradeLabel(String landGrade) {
        // Returns the label of the first row for this grade. It returns null for a null grade, for
        // no matching row, or for a failed query, so callers cannot tell those cases apart.
        if (landGrade == null) {
            return null;
        }

        Cursor cursor = null;
        String lable = null;
        try {
            String sql = String.format(Locale.getDefault(), "select label from %s where landgrade = ?", Table_Landgrade_label);
            cursor = m_DbUser.rawQuery(sql, new String[]{landGrade});
            if (cursor.moveToNext()) {
                lable = StringUtil.getString(cursor.getString(0), "");
            }

            return lable;
        } catch (Exception ex) {
            ex.printStackTrace();
            LogManager.saveErrLog(mContext, "getLandGradeLabel error: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * 获取国土调查分类标识
     *
     * @param landGradeLabelList
     * @param strError
     * @return
     */
    public boolean getLandGradeLabelListFromDb(List<LandGradeEntity> landGradeLabelList, StringBuffer strError) {
        // Clears the list and fills it with every grade/label pair; saveLandGradeLabelListToDb
        // uses the result to find local rows that the server list no longer contains.
        strError.setLength(0);
        landGradeLabelList.clear();

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", Table_Landgrade_label);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                LandGradeEntity landGradeEntity = new LandGradeEntity();
                landGradeEntity.landGrade = StringUtil.getString(cursor.getString(cursor.getColumnIndex("landgrade")), "");
                landGradeEntity.lable = StringUtil.getString(cursor.getString(cursor.getColumnIndex("label")), "");
                landGradeLabelList.add(landGradeEntity);
            }
            return true;
        } catch (Exception ex) {
            strError.append("getLandGradeLabelListFromDb error: " + strError);
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 查询最新的调查执法消息(消息、通告、公告)
     *
     * @param strError
     * @return
     */
    public GwMessage getLastDczfMessage(StringBuffer strError) {
        // Builds one summary message for the bizId "6" messages instead of returning a stored row.
        // It returns null when no such message exists or when the count query fails. The id of the
        // result stays null.
        strError.setLength(0);

        if (hasDczfTaskMessage(strError)) {
            GwMessage dczfMessage = new GwMessage();
            //1、查询收消息的时间
            dczfMessage.type = 2;
            dczfMessage.bizId = "6";
            // The time comes from the newest unread bizId "6" message. Only when there is none,
            // which leaves time empty, does the newest read one supply it. Messages with a NULL
            // isNew match neither query.
            getLastDczfTaskMessage(true, dczfMessage, strError);
            if (TextUtils.isEmpty(dczfMessage.time)) {
                getLastDczfTaskMessage(false, dczfMessage, strError);
            }
            //2、查询调查执法的名字
            TaskBiz taskBiz = GalleryDbManager.getInstance(mContext).getBizByBizId("6", strError);
            String title = taskBiz != null ? StringUtil.getString(taskBiz.getName(), "null", "") + "任务有数据更新！" : "问题核实任务有数据更新！";
            String content = "您可去【工作圈——我的——" + mContext.getResources().getString(R.string.str_task_dataload) + "】获取到最新数据。";

            dczfMessage.title = title;
            dczfMessage.content = content;

            return dczfMessage;
        } else {
            return null;
        }
    }

    /**
     * 获取用户收到调查执法最新消息的时间
     *
     * @param isNew
     * @param strError
     * @return
     */
    public boolean getLastDczfTaskMessage(boolean isNew, GwMessage gwMessage, StringBuffer strError) {
        // isNew chooses between rows with isNew 1 and rows with isNew 0. Sorting on time compares
        // the stored values directly, so the first row is the latest only if the stored time
        // format sorts in time order. With no match, gwMessage is left unchanged.
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where bizId = '%s' and isNew = %d order by time desc",
                    Table_Message, "6", isNew ? 1 : 0);

            cursor = m_DbUser.rawQuery(sql, null);

            if (cursor.moveToNext()) {
                gwMessage.time = StringUtil.getString(cursor.getString(cursor.getColumnIndex("time")), "null", "");
                gwMessage.isNew = cursor.getInt(cursor.getColumnIndex("isNew")) == 0 ? false : true;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("getLastDczfTaskMessage error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 根据bizId获取最新处理过的任务消息的时间
     *
     * @param bizID
     * @param gwMessage
     * @param strError
     * @return
     */
    public boolean getLastHandledTaskBizMessage(String bizID, GwMessage gwMessage, StringBuffer strError) {
        // Looks among handled messages (isHandled = 1) of types 2 and 3 for the given bizId and
        // copies only the newest time into gwMessage; every other field is left as it was.
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where (type = %d or type = %d) and isHandled = 1 and bizId = ? order by time desc",
                    Table_Message, 2, 3);

            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(bizID)});

            if (cursor.moveToNext()) {
                gwMessage.time = StringUtil.getString(cursor.getString(cursor.getColumnIndex("time")), "null", "");
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("getLastHandledTaskBizMessage error: ");
            strError.append(ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 根据bizId和地区代码获取最新处理过的任务消息的时间
     *
     * @param bizID
     * @param gwMessage
     * @param strError
     * @return
     */
    public boolean getLastHandledTaskBizMessageByAreaCode(String bizID, String areaCode, GwMessage gwMessage, StringBuffer strError) {
        // Works like getLastHandledTaskBizMessage with an added AreaCode filter; the two bound
        // values are bizId followed by areaCode.
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where (type = %d or type = %d) and isHandled = 1 and bizId = ? and AreaCode = ? order by time desc",
                    Table_Message, 2, 3);

            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(bizID), String.valueOf(areaCode)});

            if (cursor.moveToNext()) {
                gwMessage.time = StringUtil.getString(cursor.getString(cursor.getColumnIndex("time")), "null", "");
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("getLastHandledTaskBizMessage error: ");
            strError.append(ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取最新处理过的任务消息的时间
     *
     * @param gwMessage
     * @param strError
     * @return
     */
    public boolean getLastHandledTaskMessage(GwMessage gwMessage, StringBuffer strError) {
        // Looks at handled messages of types 2 and 3 across every business and copies only the
        // newest time.
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where (type = %d or type = %d) and isHandled = 1 order by time desc",
                    Table_Message, 2, 3);

            cursor = m_DbUser.rawQuery(sql, null);

            if (cursor.moveToNext()) {
                gwMessage.time = StringUtil.getString(cursor.getString(cursor.getColumnIndex("time")), "null", "");
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("getOldestNotHandledTaskMessage error: ");
            strError.append(ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取某一类型最新的消息
     *
     * @param msgType
     * @param strError
     * @return
     */
    public boolean getLastMessage(int msgType, GwMessage gwMessage, StringBuffer strError) {
        // Fills every field of gwMessage from the newest message of msgType. With no match, the
        // object is left unchanged and the method still returns true, so callers can detect that
        // only by checking a field such as id.
        strError.setLength(0);

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select id, title, content, isNew, type, action,AreaCode, time, data, isHandled, taskOriginType, taskOriginId, bizId " +
                            "from %s where type = %d order by time desc limit 1",
                    Table_Message, msgType);

            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                // Columns are read by position, so the counter must follow the order of the select
                // list exactly. A column added to the query has to go in at the same position
                // here, or every later field shifts by one. isNew treats any non-zero value as
                // true, while isHandled is true only for 1, which makes a NULL isHandled read as
                // false.
                int i = 0;
                gwMessage.id = cursor.getString(i++);
                gwMessage.title = cursor.getString(i++);
                gwMessage.content = cursor.getString(i++);
                gwMessage.isNew = cursor.getInt(i++) == 0 ? false : true;
                gwMessage.type = cursor.getInt(i++);
                gwMessage.action = cursor.getInt(i++);
                gwMessage.areaCode = cursor.getString(i++);
                gwMessage.time = cursor.getString(i++);
                gwMessage.data = cursor.getString(i++);
                gwMessage.isHandled = cursor.getInt(i++) == 1 ? true : false;
                gwMessage.taskOrigType = cursor.getInt(i++);
                gwMessage.taskOrigId = cursor.getString(i++);
                gwMessage.bizId = StringUtil.getString(cursor.getString(i++), "");
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("getLastMessage error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查询最新的消息(消息、通告、公告)
     *
     * @param msgType
     * @param strError
     * @return
     */
    public boolean getLastMessageExceptDczf(int msgType, GwMessage gwMessage, StringBuffer strError) {
        strError.setLength(0);

        Cursor cursor = null;
        try {
            // The bizId is null test is needed because in SQL a comparison such as bizId != '6' is
            // not true when bizId is NULL. Without it, messages that carry no bizId would be
            // dropped along with the "6" ones.
            String sql = String.format(Locale.getDefault(),
                    "select id, title, content, isNew, type, action,AreaCode, time, data, isHandled, taskOriginType, taskOriginId, bizId " +
                            "from %s where type = %d and (bizId is null or bizId != '%s') " +
                            "order by time desc limit 1",
                    Table_Message, msgType, "6");

            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int i = 0;
                gwMessage.id = cursor.getString(i++);
                gwMessage.title = cursor.getString(i++);
                gwMessage.content = cursor.getString(i++);
                gwMessage.isNew = cursor.getInt(i++) == 0 ? false : true;
                gwMessage.type = cursor.getInt(i++);
                gwMessage.action = cursor.getInt(i++);
                gwMessage.areaCode = cursor.getString(i++);
                gwMessage.time = cursor.getString(i++);
                gwMessage.data = cursor.getString(i++);
                gwMessage.isHandled = cursor.getInt(i++) == 1 ? true : false;
                gwMessage.taskOrigType = cursor.getInt(i++);
                gwMessage.taskOrigId = cursor.getString(i++);
                gwMessage.bizId = StringUtil.getString(cursor.getString(i++), "");
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("getLastMessageExceptDczf error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取某业务的最新任务消息
     *
     * @param gwMessage
     * @param strError
     * @return
     */
    public boolean getLastTaskMessageByBizId(GwMessage gwMessage, StringBuffer strError) {
        // Reads bizId from the message passed in and writes back the newest time among its handled
        // messages of any type; the rest of the object is left as it was.
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where bizId = ? and isHandled = 1 order by time desc",
                    Table_Message);

            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(gwMessage.bizId)});

            if (cursor.moveToNext()) {
                gwMessage.time = StringUtil.getString(cursor.getString(cursor.getColumnIndex("time")), "null", "");
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("getLastTaskMessageByBizId error: ");
            strError.append(ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取地类图斑的图例
     *
     * @param nameList
     * @param legendEntities
     * @param strError
     * @return
     */
    public boolean getLegendsFromDb(List<String> nameList, List<LegendEntity> legendEntities, StringBuffer strError) {
        // Requires InitDbLegend to have run, because it queries m_DbLegend. The output list is
        // cleared first and then receives one entry per non-empty legend blob for each name, in
        // the order of nameList. A name with several rows produces several entries, and a name
        // with none produces nothing.
        strError.setLength(0);

        if (nameList == null || legendEntities == null) {
            strError.append("nameList or legendEntities cannot be null !");
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }

        legendEntities.clear();

        Cursor cursor = null;
        String name = null;
        try {
            for (String string : nameList) {
                name = string;
                String sql = "select legend from landtype where name = ?";

                // The single cursor variable is reused across names, so the previous cursor is
                // closed before the next query replaces it, and the finally block closes the last
                // one.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = m_DbLegend.rawQuery(sql, new String[]{String.valueOf(name)});
                while (cursor.moveToNext()) {
                    byte[] buffer = cursor.getBlob(cursor.getColumnIndex("legend"));
                    if (buffer != null && buffer.length > 0) {
                        LegendEntity legendEntity = new LegendEntity();
                        legendEntity.name = name;
                        legendEntity.pic = buffer;
                        legendEntities.add(legendEntity);
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            // When the exception has no message, the method skips the log, leaves strError empty
            // and returns false through the last line.
            if (ex.getMessage() != null) {
                strError.append("getLegendsFromDb error: " + ex.getMessage());
                LogManager.saveErrLog(mContext, strError.toString());
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 获取城市
     *
     * @param ProvinceName
     * @param ListCity
     * @param strError
     * @return
     */
    public boolean getListCityByProvince(String ProvinceName, List<String> ListCity, StringBuffer strError) {
        // Clears the list and adds every distinct non-empty city name for the province; a province
        // with no rows gives an empty list and true.
        ListCity.clear();
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = "SELECT distinct CityName FROM areacode where ProvinceName = ?";
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(ProvinceName)});

            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("CityName"));
                if (!TextUtils.isEmpty(value)) {
                    ListCity.add(value);
                }
            }
            return true;
        } catch (Exception ex) {
            strError.append("getListCityByProvince error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 获取乡镇县
     *
     * @param ProvinceName
     * @param CityName
     * @param ListCounty
     * @param strError
     */
    public boolean getListCountyByCity(String ProvinceName, String CityName, List<CountyInfo> ListCounty, StringBuffer strError) {
        // Adds a county only when both its name and its code are non-empty, so incomplete areacode
        // rows never reach the list.
        ListCounty.clear();
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = "SELECT CountyName, CountyCode FROM areacode where ProvinceName = ? and CityName = ?";
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(ProvinceName), String.valueOf(CityName)});

            while (cursor.moveToNext()) {
                CountyInfo countyEntity = new CountyInfo();
                countyEntity.name = cursor.getString(cursor.getColumnIndex("CountyName"));
                countyEntity.code = cursor.getString(cursor.getColumnIndex("CountyCode"));
                if (!TextUtils.isEmpty(countyEntity.name) && !TextUtils.isEmpty(countyEntity.code)) {
                    ListCounty.add(countyEntity);
                }
            }
            return true;
        } catch (Exception ex) {
            strError.append("getListCountyByCity error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 获取所有省份
     *
     * @param ListProvince
     * @param strError
     * @return
     */
    public boolean getListProvince(List<String> ListProvince, StringBuffer strError) {
        // Clears the list and adds every distinct non-empty province name, in the order the query
        // returns them.
        ListProvince.clear();
        strError.setLength(0);
        Cursor cursor = null;
        try {
            cursor = m_DbUser.rawQuery("SELECT distinct ProvinceName FROM areacode", null);

            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("ProvinceName"));
                if (!TextUtils.isEmpty(value)) {
                    ListProvince.add(value);
                }
            }
            return true;
        } catch (Exception ex) {
            strError.append("getListProvince error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;

    }

    /**
     * 获取版本号
     *
     * @return
     */
    public long getMaxVersion(String xzqdm) {
        // An aggregate such as max always returns exactly one row, with NULL when no mission row
        // has this code. That value goes through StringUtil.getLong with a default of 0, so a
        // missing version and a query failure both give 0.
        Cursor cursor = null;
        long maxVersion = 0;
        try {
            String sql = "select max(f_version) from mission  where f_xzqdm = ?";
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(xzqdm)});
            cursor.moveToNext();
            maxVersion = StringUtil.getLong(cursor.getString(0), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogManager.saveErrLog(mContext, "getMaxVersion error: " + ex.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }

        return maxVersion;
    }

    /**
     * 根据消息类型获取消息列表
     *
     * @param messageList
     * @param type
     * @param strError
     * @return
     */
    public boolean getMessageList(int type, List<GwMessage> messageList, StringBuffer strError) {
        // Replaces the list contents with every message of this type, without ordering, and maps
        // columns by position in the same way getLastMessage does.
        strError.setLength(0);

        if (messageList != null) {
            messageList.clear();
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select id, title, content, isNew, type, action,AreaCode, time, data, isHandled, taskOriginType, taskOriginId, bizId " +
                            "from %s where type = %d", Table_Message, type);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                GwMessage message = new GwMessage();
                int i = 0;
                message.id = cursor.getString(i++);
                message.title = cursor.getString(i++);
                message.content = cursor.getString(i++);
                message.isNew = cursor.getInt(i++) == 0 ? false : true;
                message.type = cursor.getInt(i++);
                message.action = cursor.getInt(i++);
                message.areaCode = cursor.getString(i++);
                message.time = cursor.getString(i++);
                message.data = cursor.getString(i++);
                message.isHandled = cursor.getInt(i++) == 1 ? true : false;
                message.taskOrigType = cursor.getInt(i++);
                message.taskOrigId = cursor.getString(i++);
                message.bizId = StringUtil.getString(cursor.getString(i++), "");
                messageList.add(message);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("getMessageList error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 根据消息类型获取对应的消息列表
     *
     * @param type
     * @param messageList
     * @param strError
     * @return
     */
    public boolean getMessageListExceptDczf(int type, List<GwMessage> messageList, StringBuffer strError) {
        strError.setLength(0);

        if (messageList != null) {
            messageList.clear();
        }

        Cursor cursor = null;
        try {
            // Always includes type 3 alongside the requested type and leaves out bizId "6". For
            // type 1 the result holds types 1 and 3; for type 3 it holds only type 3.
            String sql = String.format(Locale.getDefault(),
                    "select id, title, content, isNew, type, action,AreaCode, time, data, isHandled, taskOriginType, taskOriginId, bizId " +
                            "from %s where ( type = %d or type = 3 ) and (bizId is null or bizId != '%s')",
                    Table_Message, type, "6");
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                GwMessage message = new GwMessage();
                int i = 0;
                message.id = cursor.getString(i++);
                message.title = cursor.getString(i++);
                message.content = cursor.getString(i++);
                message.isNew = cursor.getInt(i++) == 0 ? false : true;
                message.type = cursor.getInt(i++);
                message.action = cursor.getInt(i++);
                message.areaCode = cursor.getString(i++);
                message.time = cursor.getString(i++);
                message.data = cursor.getString(i++);
                message.isHandled = cursor.getInt(i++) == 1 ? true : false;
                message.taskOrigType = cursor.getInt(i++);
                message.taskOrigId = cursor.getString(i++);
                message.bizId = StringUtil.getString(cursor.getString(i++), "");
                messageList.add(message);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("getMessageListExceptDczf error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取某种类别的消息未读的数量
     *
     * @param msgType
     * @param strError
     * @return
     */
    public int getNewMessageNum(int msgType, StringBuffer strError) {
        // Counts unread messages of msgType. It returns 0 both when there are none and when the
        // query fails, and only strError shows the difference.
        strError.setLength(0);

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select count(*) from %s where type = %d and isNew = 1", Table_Message, msgType);
            cursor = m_DbUser.rawQuery(sql, null);

            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("getNewMessageNum error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * 获取bizID任务消息未读的数量
     *
     * @param bizId
     * @param strError
     * @return
     */
    public int getNewMessageNumByBizId(String bizId, StringBuffer strError) {
        strError.setLength(0);
        Cursor cursor = null;
        try {
            // The type is fixed at 2, so unread messages of other types with this bizId are not
            // counted.
            String sql = String.format(Locale.getDefault(),
                    "select count(*) from %s where type = %d and isNew = 1 and bizId = ?",
                    Table_Message, 2);
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(bizId)});

            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("getNewMessageNumByBizId error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * 获取某种类别的消息未读的数量,调查执法任务消息除外
     *
     * @param msgType
     * @param strError
     * @return
     */
    public int getNewMessageNumExceptDczf(int msgType, StringBuffer strError) {
        strError.setLength(0);

        Cursor cursor = null;
        try {
            // Same count as getNewMessageNum, except that bizId "6" rows are left out; messages
            // with a NULL bizId are still counted.
            String sql = String.format(Locale.getDefault(),
                    "select count(*) from %s where type = %d and isNew = 1 " +
                            "and (bizId is null or bizId != '%s')",
                    Table_Message, msgType, "6");
            cursor = m_DbUser.rawQuery(sql, null);

            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("getNewMessageNumExceptDczf error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * 读取配置项 new_tbbh
     *
     * @param strError
     * @return
     */
    public String getNewTbbh(StringBuffer strError) {
        // Returns the new_tbbh config value, or an empty string when it is missing or the read
        // fails. Like getGalleryNum, it does not reset strError before appending to it.
        String newTbbh = "";
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT CfgVal FROM %s where CfgName = 'new_tbbh'", Table_SysCfg);

            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                newTbbh = cursor.getString(0);
            }
            return newTbbh;
        } catch (Exception ex) {
            strError.append("getNewTbbh error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return newTbbh;
    }

    /**
     * 获取未处理的调查执法任务消息列表
     *
     * @param type
     * @param messageList
     * @param strError
     * @return
     */
    public boolean getNotHandledDczfMessageList(int type, List<GwMessage> messageList, StringBuffer strError) {
        strError.setLength(0);

        if (messageList != null) {
            messageList.clear();
        }

        Cursor cursor = null;
        try {
            // Selects messages of the given type whose action is ACTION_TASK_DCZF_ASSIGN and whose
            // isHandled is NULL or anything other than 1, newest first. In SQLite, == is the same
            // comparison as =. There is no bizId filter.
            String sql = String.format(Locale.getDefault(),
                    "select id, title, content, isNew, type, action,AreaCode, time, data, isHandled, taskOriginType, taskOriginId, bizId " +
                            "from %s where type = %d and action == %d and (isHandled is null or isHandled != 1) " +
                            "order by time desc",
                    Table_Message, type, MessageAction.ACTION_TASK_DCZF_ASSIGN);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                GwMessage message = new GwMessage();
                int i = 0;
                message.id = cursor.getString(i++);
                message.title = cursor.getString(i++);
                message.content = cursor.getString(i++);
                message.isNew = cursor.getInt(i++) == 0 ? false : true;
                message.type = cursor.getInt(i++);
                message.action = cursor.getInt(i++);
                message.areaCode = cursor.getString(i++);
                message.time = cursor.getString(i++);
                message.data = cursor.getString(i++);
                message.isHandled = cursor.getInt(i++) == 1 ? true : false;
                message.taskOrigType = cursor.getInt(i++);
                message.taskOrigId = cursor.getString(i++);
                message.bizId = StringUtil.getString(cursor.getString(i++), "");
                messageList.add(message);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("getNotHandledDczfMessageList error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取最早的某业务类型未处理消息
     *
     * @param bizID
     * @param strError
     * @return
     */
    public boolean getOldestNotHandledTaskBizMessage(String bizID, GwMessage gwMessage, StringBuffer strError) {
        strError.setLength(0);
        Cursor cursor = null;
        try {
            // Without a descending keyword the sort runs oldest first, so the first row gives the
            // earliest unhandled type 2 or 3 message for this bizId, and only its time is copied.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where (type = %d or type = %d) and (isHandled is null or isHandled <> 1) and bizId = ? order by time",
                    Table_Message, 2, 3);

            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(bizID)});

            if (cursor.moveToNext()) {
                gwMessage.time = StringUtil.getString(cursor.getString(cursor.getColumnIndex("time")), "null", "");
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("getOldestNotHandledTaskBizMessage error: ");
            strError.append(ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取最早的未处理任务消息的时间
     *
     * @param gwMessage
     * @param strError
     * @return
     */
    public boolean getOldestNotHandledTaskMessage(GwMessage gwMessage, StringBuffer strError) {
        strError.setLength(0);
        Cursor cursor = null;
        try {
            // Works like getOldestNotHandledTaskBizMessage but over every business, returning the
            // earliest unhandled time of type 2 or 3.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where (type = %d or type = %d) and (isHandled is null or isHandled <> 1) order by time",
                    Table_Message, 2, 3);

            cursor = m_DbUser.rawQuery(sql, null);

            if (cursor.moveToNext()) {
                gwMessage.time = StringUtil.getString(cursor.getString(cursor.getColumnIndex("time")), "null", "");
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("getOldestNotHandledTaskMessage error: ");
            strError.append(ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取地区信息
     *
     * @param countyCode
     * @param area
     * @param strError
     * @return
     */
    public boolean getPersonAreaFromDb(String countyCode, AreaEntity area, StringBuffer strError) {
        // Fills the passed area from the rows for this county; the loop means the last row wins.
        // With no match, area keeps its old values and the method still returns true.
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM personArea where CountyCode=?";
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(countyCode)});

            while (cursor.moveToNext()) {
                area.countyCode = cursor.getString(cursor.getColumnIndex("CountyCode"));
                area.countyName = cursor.getString(cursor.getColumnIndex("CountyName"));
                area.isCurrent = cursor.getInt(cursor.getColumnIndex("isCurrent"));
                area.acceptTime = cursor.getString(cursor.getColumnIndex("LoadTime"));
                area.submitTime = cursor.getString(cursor.getColumnIndex("SubmitTime"));
                area.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                area.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                // Offsets are read as doubles and turned back into strings, so a stored 2 comes
                // back as "2.0" and addPersonAreaToDb can parse it again with Float.parseFloat.
                area.offsetX = "" + cursor.getDouble(cursor.getColumnIndex("offsetX"));
                area.offsetY = "" + cursor.getDouble(cursor.getColumnIndex("offsetY"));
                // Version columns are read as text and converted with StringUtil.getLong using a
                // default of 0, to match the text values the update methods store.
                area.version = StringUtil.getLong(cursor.getString(cursor.getColumnIndex("version")), 0);
                area.dataUrl = cursor.getString(cursor.getColumnIndex("DataUrl"));
                area.mbtileVersion = StringUtil.getLong(cursor.getString(cursor.getColumnIndex("mbtileVersion")), 0);
                area.mbtileUrl = cursor.getString(cursor.getColumnIndex("mbtileUrl"));
                area.mbtileLoadingVersion = StringUtil.getLong(cursor.getString(cursor.getColumnIndex("mbtileLoadingVersion")), 0);
                area.mbtileLength = cursor.getInt(cursor.getColumnIndex("mbtileLength"));
                area.mbtileFinishedLength = cursor.getInt(cursor.getColumnIndex("mbtileFinishedLength"));
                area.tbjtVersion = StringUtil.getLong(cursor.getString(cursor.getColumnIndex("tbjtVersion")), 0);
                area.tbjtUrl = cursor.getString(cursor.getColumnIndex("tbjtUrl"));
                area.tbjtLoadingVersion = StringUtil.getLong(cursor.getString(cursor.getColumnIndex("tbjtLoadingVersion")), 0);
                area.tbjtLength = cursor.getInt(cursor.getColumnIndex("tbjtLength"));
                area.tbjtFinishedLength = cursor.getInt(cursor.getColumnIndex("tbjtFinishedLength"));
            }
            return true;
        } catch (Exception ex) {
            strError.append("getPersonAreaFromDb error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 获取本地缓存的地区列表
     *
     * @param areaList
     * @param strError
     * @return
     */
    public boolean getPersonAreasFromDb(List<AreaEntity> areaList, StringBuffer strError) {
        // Clears the list and adds one AreaEntity per personArea row, using the same column
        // mapping as getPersonAreaFromDb.
        strError.setLength(0);
        if (areaList != null) {
            areaList.clear();
        }

        Cursor cursor = null;
        try {
            cursor = m_DbUser.rawQuery("SELECT * FROM personArea", null);

            AreaEntity area = null;
            while (cursor.moveToNext()) {
                area = new AreaEntity();
                area.countyCode = cursor.getString(cursor.getColumnIndex("CountyCode"));
                area.countyName = cursor.getString(cursor.getColumnIndex("CountyName"));
                area.isCurrent = cursor.getInt(cursor.getColumnIndex("isCurrent"));
                area.acceptTime = cursor.getString(cursor.getColumnIndex("LoadTime"));
                area.submitTime = cursor.getString(cursor.getColumnIndex("SubmitTime"));
                area.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                area.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                area.offsetX = "" + cursor.getDouble(cursor.getColumnIndex("offsetX"));
                area.offsetY = "" + cursor.getDouble(cursor.getColumnIndex("offsetY"));
                area.version = StringUtil.getLong(cursor.getString(cursor.getColumnIndex("version")), 0);
                area.dataUrl = cursor.getString(cursor.getColumnIndex("DataUrl"));
                area.mbtileVersion = StringUtil.getLong(cursor.getString(cursor.getColumnIndex("mbtileVersion")), 0);
                area.mbtileUrl = cursor.getString(cursor.getColumnIndex("mbtileUrl"));
                area.mbtileLoadingVersion = StringUtil.getLong(cursor.getString(cursor.getColumnIndex("mbtileLoadingVersion")), 0);
                area.mbtileLength = cursor.getInt(cursor.getColumnIndex("mbtileLength"));
                area.mbtileFinishedLength = cursor.getInt(cursor.getColumnIndex("mbtileFinishedLength"));
                area.tbjtVersion = StringUtil.getLong(cursor.getString(cursor.getColumnIndex("tbjtVersion")), 0);
                area.tbjtUrl = cursor.getString(cursor.getColumnIndex("tbjtUrl"));
                area.tbjtLoadingVersion = StringUtil.getLong(cursor.getString(cursor.getColumnIndex("tbjtLoadingVersion")), 0);
                area.tbjtLength = cursor.getInt(cursor.getColumnIndex("tbjtLength"));
                area.tbjtFinishedLength = cursor.getInt(cursor.getColumnIndex("tbjtFinishedLength"));

                areaList.add(area);
            }
            return true;
        } catch (Exception ex) {
            strError.append("getPersonAreasFromDb error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 根据省份名字获取PCode
     *
     * @param pname
     * @param getPcode
     * @return
     */
    public boolean getProCodeByProName(String pname, StringBuffer getPcode, StringBuffer strError) {
        // Appends each distinct ProvinceCode for the name to getPcode with no separator; no match
        // leaves it empty and returns true.
        strError.setLength(0);
        getPcode.setLength(0);
        Cursor cursor = null;
        try {
            String sql = "SELECT distinct ProvinceCode FROM areacode WHERE ProvinceName = ?";
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(pname)});

            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("ProvinceCode"));
                getPcode.append(value);
            }
            return true;
        } catch (Exception ex) {
            strError.append("getProCodeByProName error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 获取仓库实体表
     *
     * @param repositoryList
     * @param strError
     * @return
     */
    public boolean getRepositorysFromDb(List<RepositoryEntity> repositoryList, StringBuffer strError) {
        // Loads every repository row into the cleared list and works out a download state for each
        // row from the local file and the edit times.
        if (strError != null) strError.setLength(0);

        if (repositoryList == null) {
            if (strError != null) {
                strError.append("getRepositorysFromDb repositoryList cannot be null !");
                LogManager.saveErrLog(mContext, strError.toString());
            }
            return false;
        }

        repositoryList.clear();

        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", Table_Repository);
            Cursor cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                RepositoryEntity repositoryEntity = new RepositoryEntity();
                repositoryEntity.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), ""));
                repositoryEntity.setFileNameWithoutSuffix(StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), ""));
                repositoryEntity.setFileType(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("type")), 0));
                repositoryEntity.setUrl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("urlpath")), ""));
                repositoryEntity.setLocalePath(StringUtil.getString(cursor.getString(cursor.getColumnIndex("localepath")), ""));
                repositoryEntity.setServerEditTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("serveredittime")), ""));
                repositoryEntity.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("desc")), ""));
                repositoryEntity.setLocaleEditTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("localeedittime")), ""));
                repositoryEntity.setFileSize(cursor.getLong(cursor.getColumnIndex("filelength")));

                // The state starts at 1. It is raised only when localePath is non-empty and the
                // file exists: to 4 when the server and local edit times are equal, and to 5 when
                // they differ. For example, server time t2 with local time t1 gives 5. A row whose
                // file has been deleted falls back to 1.
                repositoryEntity.setDownloadState(1);
                if (!TextUtils.isEmpty(repositoryEntity.getLocalePath()) && new File(repositoryEntity.getLocalePath()).exists()) {
                    if (repositoryEntity.getServerEditTime().equals(repositoryEntity.getLocaleEditTime())) {
                        repositoryEntity.setDownloadState(4);
                    } else {
                        repositoryEntity.setDownloadState(5);
                    }
                }
                repositoryList.add(repositoryEntity);
            }

            cursor.close();
            return true;
        } catch (Exception ex) {
            if (strError != null) {
                strError.append("getRepositorysFromDb error: " + ex.getMessage());
                LogManager.saveErrLog(mContext, strError.toString());
            }
            return false;
        }
    }

    /**
     * 获取短消息[公告、消息通知]
     *
     * @param messageList
     * @param strError
     * @return
     */
    public boolean getTextMessage(List<GwMessage> messageList, StringBuffer strError) {
        // Replaces the list contents with every message of every type, unordered, mapping columns
        // by position as getMessageList does.
        strError.setLength(0);
        if (messageList != null) {
            messageList.clear();
        }

        Cursor cursor = null;
        try {
            String sql = String.format("select id, title, content, isNew, type,action,AreaCode, time, data, isHandled, taskOriginType, taskOriginId, bizId from %s", Table_Message);
            cursor = m_DbUser.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                GwMessage message = new GwMessage();
                int i = 0;
                message.id = cursor.getString(i++);
                message.title = cursor.getString(i++);
                message.content = cursor.getString(i++);
                message.isNew = cursor.getInt(i++) == 0 ? false : true;
                message.type = cursor.getInt(i++);
                message.action = cursor.getInt(i++);
                message.areaCode = cursor.getString(i++);
                message.time = cursor.getString(i++);
                message.data = cursor.getString(i++);
                message.isHandled = cursor.getInt(i++) == 1 ? true : false;
                message.taskOrigType = cursor.getInt(i++);
                message.taskOrigId = cursor.getString(i++);
                message.bizId = StringUtil.getString(cursor.getString(i++), "");

                messageList.add(message);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("getTextMessage error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 某业务的新消息
     *
     * @param bizId
     * @param strError
     * @return
     */
    public List<GwMessage> getUnreadMessageByBizId(String bizId, StringBuffer strError) {
        // Returns a new list of this bizId's messages that are unhandled (isHandled NULL or not 1)
        // or still new. Only id, type, title, content, action, bizId, isNew, isHandled and data
        // are filled; time and areaCode stay unset. An empty list means no matches, and null means
        // the query failed.
        strError.setLength(0);
        Cursor cursor = null;
        List<GwMessage> messages = new ArrayList<GwMessage>();
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where " +
                    "((isHandled <> 1 or isHandled is null ) or " +
                    "isNew = 1) and bizId = ?", Table_Message);

            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(bizId)});

            while (cursor.moveToNext()) {
                String messageId = cursor.getString(cursor.getColumnIndex("ID"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                int isNew = cursor.getInt(cursor.getColumnIndex("isNew"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int action = cursor.getInt(cursor.getColumnIndex("action"));
                int isHandled = cursor.getInt(cursor.getColumnIndex("isHandled"));
                String data = cursor.getString(cursor.getColumnIndex("data"));

                GwMessage message = new GwMessage();
                message.id = messageId;
                message.type = type;
                message.content = content;
                message.title = title;
                message.action = action;
                message.bizId = bizId;
                message.isNew = isNew == 1 ? true : false;
                message.isHandled = isHandled == 1 ? true : false;
                message.data = data;
                messages.add(message);
            }

            return messages;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("getNewMessageNumByBizId error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * 获取用户信息
     *
     * @param userAccount
     * @param strError
     * @return
     */
    public boolean getUserInfo(UserAccount userAccount, StringBuffer strError) {
        // Reconciles the institution stored in SysCfg with the one on userAccount. A blank stored
        // value with a non-blank value on the account writes the account's value to the database.
        // Any other combination copies the stored value, even a blank one, onto the account. For
        // example, stored "" with account "X" saves "X"; stored "Y" with account "X" changes the
        // account to "Y".
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select CfgVal from %s where CfgName = 'institution'", Table_SysCfg);

            cursor = m_DbUser.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                String value = StringUtil.getString(cursor.getString(0), "null", "");
                String uiInstitution = userAccount.institution;
                // 数据库单位为空，且UI单位不为空
                if (StringUtils.isBlank(value) && !StringUtils.isBlank(uiInstitution)) {
                    // updateUserInfo clears the same strError and its result is not checked, so
                    // this method still returns true when the write fails.
                    updateUserInfo(userAccount, strError);
                } else {
                    userAccount.institution = value;
                }
            }
            return true;
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                strError.append("getUserInfo error: " + ex.getMessage());
                LogManager.saveErrLog(mContext, strError.toString());
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true when at least one message carries bizId "6"; getLastDczfMessage uses it to
     * decide whether to build its summary.
     */
    public boolean hasDczfTaskMessage(StringBuffer strError) {
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where bizId = '%s'",
                    Table_Message, "6");

            cursor = m_DbUser.rawQuery(sql, null);

            if (cursor.moveToNext()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("hasDczfTaskMessage error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 初始化数据库
     *
     * @param dbPath
     * @param strError
     * @return
     */
    public boolean initDb(String dbPath, StringBuffer strError) {
        // When dbPath does not exist, user.db is first copied from the assets into
        // SurveyApp.USER_PATH, and then dbPath is opened. dbPath therefore has to name that copied
        // file for the open to succeed on a first run. Tables and columns added in later versions
        // come from checkDb, not from this method.
        strError.setLength(0);

        try {
            File file = new File(dbPath);
            if (!file.exists()) {
                PubDef.exportAssetFile(mContext, SurveyApp.USER_PATH, "user.db");
            }

            m_DbUser = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READWRITE);

            return true;
        } catch (Exception ex) {
            strError.append("init user.db error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 初始化注册数据库
     *
     * @param dbPath
     * @param strError
     * @return
     */
    public boolean initDbRegister(String dbPath, StringBuffer strError) {
        // Works like initDb, except that the asset copy goes to PubDef.APP_PATH; the same m_DbUser
        // field receives the handle, replacing any earlier one.
        strError.setLength(0);

        try {
            File file = new File(dbPath);
            if (!file.exists()) {
                PubDef.exportAssetFile(mContext, PubDef.APP_PATH, "user.db");
            }

            m_DbUser = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
            return true;
        } catch (Exception ex) {
            strError.append("init area.db error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 判断用户是否有新的调查执法任务消息
     *
     * @param strError
     * @return
     */
    public boolean isDczfTAskMessageNew(StringBuffer strError) {
        // Returns true when any bizId "6" message has isNew equal to 1. isNew is compared with the
        // quoted text '1'.
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where bizId = '%s' and isNew = '1'",
                    Table_Message, "6");

            cursor = m_DbUser.rawQuery(sql, null);

            if (cursor.moveToNext()) {
                return cursor.getInt(0) > 0;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("isDczfTAskMessageNew error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 判断某条消息是否存在并且已处理
     *
     * @param messageId
     * @return
     */
    public boolean isMessageExistAndHandled(String messageId, StringBuffer strError) {
        // Returns true only when a message with this id exists and has isHandled 1. On an error it
        // fills strError but, unlike most methods here, writes no error log.
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ? and isHandled = 1", Table_Message);
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(messageId)});
            if (cursor.moveToNext()) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("isMessageExist error: ");
            strError.append(ex.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 判断某条信息是否被处理
     *
     * @param messageId
     * @return
     */
    public boolean isMessageHandled(String messageId, StringBuffer strError) {
        // A missing message and an unhandled message both return false; only an isHandled value of
        // exactly 1 gives true.
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select isHandled from %s where id = ?", Table_Message);

            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(messageId)});
            if (cursor.moveToNext()) {
                int isHandled = cursor.getInt(0);
                return isHandled == 1 ? true : false;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("isMessageHandled error: ");
            strError.append(ex.toString());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取面对面预约视频
     *
     * @param video
     * @param xzqdm
     * @param strError
     * @return
     */
    public boolean queryVideoToDb(List<VideoAppointment> video, String xzqdm, StringBuffer strError) {
        // Appends this area code's appointments to the caller's list without clearing it. A start
        // or end time that does not parse as a long throws NumberFormatException, which ends the
        // loop with false and leaves the rows read so far in the list.
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = "select * from video where  xzqdm = ?";
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(xzqdm)});

            while (cursor.moveToNext()) {
                VideoAppointment videoAppointment = new VideoAppointment();
                videoAppointment.videoID = cursor.getString(cursor.getColumnIndex("video_id"));
                videoAppointment.content = cursor.getString(cursor.getColumnIndex("content"));

                videoAppointment.xzqdm = cursor.getString(cursor.getColumnIndex("xzqdm"));
                videoAppointment.appointStartTimeStamp = Long.parseLong(cursor.getString(cursor.getColumnIndex("startTime")));
                videoAppointment.appointEndTimeStamp = Long.parseLong(cursor.getString(cursor.getColumnIndex("endTime")));
                videoAppointment.status = cursor.getInt(cursor.getColumnIndex("status"));
                video.add(videoAppointment);
            }
            return true;
        } catch (Exception ex) {
            strError.append("queryVideoToDb: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 保存图层
     *
     * @param configLayer
     * @param strError
     * @return
     */
    public boolean saveConfigLayer(ConfigLayer configLayer, StringBuffer strError) {
        strError.setLength(0);
        Cursor cursor = null;
        try {
            // 查询
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?", Table_Layer);

            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(configLayer.getId())});

            // The lookup only decides between insert and update; the same ContentValues is used
            // for both paths, so every layer column is written each time.
            boolean exist = cursor.moveToNext();
            ContentValues values = new ContentValues();
            values.put("id", configLayer.getId());
            values.put("name", configLayer.getName());
            values.put("url", configLayer.getUrl());
            values.put("zmin", configLayer.getZmin());
            values.put("zmax", configLayer.getZmax());
            values.put("lon", configLayer.getLon());
            values.put("lat", configLayer.getLat());
            values.put("xmin", configLayer.getXmin());
            values.put("xmax", configLayer.getXmax());
            values.put("ymin", configLayer.getYmin());
            values.put("ymax", configLayer.getYmax());
            values.put("servicetype", configLayer.getServicetype());
            values.put("bizid", configLayer.getBizid());
            values.put("f_year", configLayer.getYear());
            values.put("xzqdm", configLayer.getXzqdm());
            values.put("srid", configLayer.getSrid());
            values.put("f_desc", configLayer.getDesc());
            values.put("publisher", configLayer.getPublisher());
            values.put("publisher_rname", configLayer.getPublisher_rname());
            values.put("publishtime", configLayer.getPublishtime());
            values.put("publisher_orgname", configLayer.getPublisher_orgname());
            values.put("publisher_tel", configLayer.getPublisher_tel());
            values.put("status", configLayer.getStatus());
            values.put("serverconfig", configLayer.getServerconfig());
            values.put("downloadUrl", configLayer.getDownloadUrl());
            values.put("localPath", configLayer.getLocalPath());
            values.put("downloadState", configLayer.getDownloadState());
            values.put("sx", configLayer.getOrder());
            values.put("isOpen", configLayer.isOpen() ? 1 : 0);

            if (!exist) {
                //插入
                long insertCount = m_DbUser.insert(Table_Layer, null, values);

                if (insertCount == -1) {
                    strError.append("插入数据失败!");
                    return false;
                }
            } else {
                //更新
                long updateCount = m_DbUser.update(Table_Layer, values, " id  = ? ",
                        new String[]{configLayer.getId()});
                if (updateCount == -1) {
                    strError.append("更新数据失败!");
                    return false;
                }
            }

            return true;
        } catch (Exception ex) {
            strError.append(ex.toString());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 保存底图资源
     *
     * @param sourceList
     * @param strError
     * @return
     */
    public boolean saveImageSourceListToDb(List<ImageSourceEntity> sourceList, StringBuffer strError) {
        // Makes the local base-image table match sourceList inside a single transaction. Each
        // server entry is upserted, then every local row whose code is not in the list is deleted,
        // and the transaction is committed only if every step succeeded. For example, local {A,B}
        // and server {B,C} end as {B,C}. An empty server list deletes every local row.
        strError.setLength(0);
        if (m_DbUser == null) {
            strError.append("m_DbUser为空");
            return false;
        }

        m_DbUser.beginTransaction();
        boolean ret = true;
        //插入服务器底图资源到数据表
        for (ImageSourceEntity entity : sourceList) {
            Log.i("haha", "saveImageSourceListToDb: " + sourceList.size() + ", " + entity.getCode());
            // Each helper call resets strError before writing to it, so after a failure the buffer
            // holds only the last message.
            if (!saveImageSourceToDb(entity, strError)) {
                ret = false;
                break;
            }
        }

        List<ImageSourceEntity> localSourceList = new ArrayList<>();
        // Reading back after the upserts gives the full local set, including rows inserted a
        // moment ago. Those rows always match the server list, so they are never deleted.
        if (!getImageSourceListFromDb(localSourceList, strError)) {
            ret = false;
        }

        for (ImageSourceEntity localEntity : localSourceList) {
            boolean isExist = false;
            for (ImageSourceEntity serverEntity : sourceList) {
                if (serverEntity.getCode().equals(localEntity.getCode())) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                if (!delImageSourceInDb(localEntity.getCode(), strError)) {
                    ret = false;
                    break;
                }
            }
        }

        // endTransaction without setTransactionSuccessful rolls back everything written since
        // beginTransaction, so a failure at any step leaves the table as it was before the call.
        if (ret) {
            m_DbUser.setTransactionSuccessful();
        }
        m_DbUser.endTransaction();

        return ret;
    }

    /**
     * 保存单个底图资源信息
     *
     * @param newSource
     * @param strError
     * @return
     */
    public boolean saveImageSourceToDb(ImageSourceEntity newSource, StringBuffer strError) {
        // Upserts a single base-image source keyed by code. The bind array differs between the two
        // branches because update puts name before code while insert lists code first.
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = "";
            //判断表中是否已经存在该底图资源信息
            sql = String.format(Locale.getDefault(), "select * from %s where code = ?", Table_Image_Source);
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(newSource.getCode())});

            Object[] bindArgs;
            if (cursor.moveToNext()) {
                //更新
                sql = String.format(Locale.getDefault(), "update %s set name = ? where code = ?",
                        Table_Image_Source);
                bindArgs = new Object[]{
                        StringUtil.getString(newSource.getName(), ""),
                        StringUtil.getString(newSource.getCode(), "")};
            } else {
                //插入
                sql = String.format("insert into %s(code, name) values (?, ?)",
                        Table_Image_Source);
                bindArgs = new Object[]{
                        StringUtil.getString(newSource.getCode(), ""),
                        StringUtil.getString(newSource.getName(), "")};
            }
            Log.i("test", "saveImageSourceToDb: " + sql);
            m_DbUser.execSQL(sql, bindArgs);
            return true;
        } catch (Exception ex) {
            strError.append("saveImageSourceToDb error: " + ex.toString());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 保存国土分类标识列表
     *
     * @param landGradeLabel
     * @param strError
     * @return
     */
    public boolean saveLandGradeLabelListToDb(List<LandGradeEntity> landGradeLabel, StringBuffer strError) {
        // Makes the local land-grade table match the server list using the same transaction,
        // upsert, read-back and delete steps as saveImageSourceListToDb, matching rows on
        // landGrade.
        strError.setLength(0);
        if (m_DbUser == null) {
            strError.append("m_DbUser为空");
            return false;
        }

        m_DbUser.beginTransaction();
        boolean ret = true;
        //插入服务器分类标识到数据表
        for (LandGradeEntity entity : landGradeLabel) {
            if (!saveLandGradeLabelToDb(entity, strError)) {
                ret = false;
                break;
            }
        }

        List<LandGradeEntity> localLandGradeList = new ArrayList<>();
        if (!getLandGradeLabelListFromDb(localLandGradeList, strError)) {
            ret = false;
        }

        for (LandGradeEntity localEntity : localLandGradeList) {
            boolean isExist = false;
            for (LandGradeEntity serverEntity : landGradeLabel) {
                if (serverEntity.landGrade.equals(localEntity.landGrade)) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                if (!delLandGradeLabelInDb(localEntity.landGrade, strError)) {
                    ret = false;
                    break;
                }
            }
        }

        if (ret) {
            m_DbUser.setTransactionSuccessful();
        }
        m_DbUser.endTransaction();

        return ret;
    }

    /**
     * 保存单个国土分类标识信息
     *
     * @param newLandGrade
     * @param strError
     * @return
     */
    public boolean saveLandGradeLabelToDb(LandGradeEntity newLandGrade, StringBuffer strError) {
        // Upserts one grade/label row keyed by landgrade; null fields are passed through
        // StringUtil.getString with an empty default before binding.
        strError.setLength(0);
        Cursor cursor = null;
        try {
            String sql = "";
            //判断表中是否已经存在该字段信息
            sql = String.format(Locale.getDefault(), "select * from %s where landgrade = ?", Table_Landgrade_label);
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(newLandGrade.landGrade)});

            Object[] bindArgs;
            if (cursor.moveToNext()) {
                //更新
                sql = String.format(Locale.getDefault(), "update %s set label = ? where landgrade = ?",
                        Table_Landgrade_label);
                bindArgs = new Object[]{
                        StringUtil.getString(newLandGrade.lable, ""),
                        StringUtil.getString(newLandGrade.landGrade, "")};
            } else {
                //插入
                sql = String.format("insert into %s(landgrade, label) values (?, ?)",
                        Table_Landgrade_label);
                bindArgs = new Object[]{
                        StringUtil.getString(newLandGrade.landGrade, ""),
                        StringUtil.getString(newLandGrade.lable, "")};
            }
            m_DbUser.execSQL(sql, bindArgs);
            return true;
        } catch (Exception ex) {
            strError.append("saveLandGradeLabelToDb error: " + ex.toString());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 保存一条消息
     *
     * @param gwMessage
     * @return
     */
    public synchronized boolean saveMessage(GwMessage gwMessage, StringBuffer strError) {
        // synchronized makes two threads saving through this instance run one at a time, so their
        // select-then-insert steps do not interleave. strError is not cleared here;
        // saveTextMessage clears it before its loop.
        Cursor cursor = null;
        try {
            int isNew = gwMessage.isNew ? 1 : 0;
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?", Table_Message);
            cursor = m_DbUser.rawQuery(sql, new String[]{String.valueOf(gwMessage.id)});

            Object[] bindArgs;
            if (!cursor.moveToNext()) {//插入
                // On insert, isNew, type, action and taskOrigType are formatted in with %d and the
                // other fields are bound. title, content, time and areaCode pass through
                // String.valueOf, which turns null into "null". isHandled is not written, so a new
                // message starts with isHandled NULL, which the handled queries treat as
                // unhandled.
                sql = String.format(Locale.getDefault(),
                        "insert into Message(ID, title, content, isNew, type, time,AreaCode,action, data, taskOriginType, taskOriginId, bizId) " +
                                "values(?, ?, ?, %d, %d, ?, ?, %d, ?, %d, ?, ?)"
                        , isNew
                        , gwMessage.type
                        , gwMessage.action
                        , gwMessage.taskOrigType);
                bindArgs = new Object[]{
                        String.valueOf(gwMessage.id)
                        , String.valueOf(gwMessage.title)
                        , String.valueOf(gwMessage.content)
                        , String.valueOf(gwMessage.time)
                        , String.valueOf(gwMessage.areaCode)
                        , StringUtil.getString(gwMessage.data, "null", "")
                        , StringUtil.getString(gwMessage.taskOrigId, "null", "")
                        , StringUtil.getString(gwMessage.bizId, "null", "")};

            } else {//存在
                // 类型为8的消息已存在时不再更新
                if (8 == gwMessage.type) {
                    return true;
                }

                // The update rewrites every field except isHandled, so saving a message again does
                // not lose a handled mark set through updateMessageHandle. The id is bound last
                // for the WHERE clause.
                sql = String.format(Locale.getDefault(),
                        "update %s set title = ?, content = ?, isNew = %d, type = %d," +
                                " time = ?, AreaCode = ?, action = %d, data = ?, taskOriginType = %d, taskOriginId = ?, bizId = ? " +
                                "where ID = ?"
                        , Table_Message
                        , isNew
                        , gwMessage.type
                        , gwMessage.action
                        , gwMessage.taskOrigType);
                bindArgs = new Object[]{
                        String.valueOf(gwMessage.title)
                        , String.valueOf(gwMessage.content)
                        , String.valueOf(gwMessage.time)
                        , String.valueOf(gwMessage.areaCode)
                        , StringUtil.getString(gwMessage.data, "null", "")
                        , StringUtil.getString(gwMessage.taskOrigId, "null", "")
                        , StringUtil.getString(gwMessage.bizId, "null", "")
                        , String.valueOf(gwMessage.id)};
            }

            m_DbUser.execSQL(sql, bindArgs);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("saveMessage error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 保存短信息
     *
     * @param messageList
     * @param strError
     * @return
     */
    public boolean saveTextMessage(List<GwMessage> messageList, StringBuffer strError) {
        // Saves the messages in order and stops at the first failure. There is no transaction, so
        // messages saved before the failure stay saved.
        strError.setLength(0);

        for (int i = 0; i < messageList.size(); ++i) {
            if (!saveMessage(messageList.get(i), strError)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 设置调查执法任务是否是新消息
     *
     * @param isNew
     * @param strError
     * @return
     */
    public boolean setDczfTaskMessageStatus(boolean isNew, StringBuffer strError) {
        strError.setLength(0);
        try {
            // Sets isNew to the quoted text '1' or '0' on every bizId "6" message.
            String sql = String.format("update %s set isNew = '%s' where bizId = '%s'",
                    Table_Message, isNew ? 1 : 0, "6");
            m_DbUser.execSQL(sql);

            return true;
        } catch (Exception ex) {
            strError.append("setDczfTaskMessageStatus error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 设置消息状态 已读还是未读
     *
     * @param messageId
     * @param isNew
     * @return
     */
    public boolean setMessageStatus(String messageId, boolean isNew, StringBuffer strError) {
        strError.setLength(0);
        try {
            // Marks one message as new or read, writing isNew as the quoted text '1' or '0'.
            String sql = String.format("update %s set isNew = '%s' where id = ?",
                    Table_Message, isNew ? 1 : 0);
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(messageId)});
            return true;
        } catch (Exception ex) {
            strError.append("setMessageStatus error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 将数据库所有消息设置为已阅读
     *
     * @param strError
     * @return
     */
    public boolean updateAllMessageNotNew(StringBuffer strError) {
        strError.setLength(0);

        try {
            // Clears the new flag on every message that has isNew 1; rows with other values are
            // not touched.
            String sql = String.format(Locale.getDefault(),
                    "update %s set isNew = 0 where isNew = 1", Table_Message);
            m_DbUser.execSQL(sql);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("updateAllMessageNotNew error: ");
            strError.append(ex.toString());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 更新地区地图数据接受时间
     *
     * @param area
     * @param strError
     * @return
     */
    public boolean updateAreaAcceptTimeOrversionToDb(AreaEntity area, StringBuffer strError) {
        strError.setLength(0);
        try {
            // Writes the accept time and the version as text for this county. The version is a
            // long turned into a string, and getPersonAreaFromDb reads it back with
            // StringUtil.getLong.
            String sql = "update personArea set LoadTime = ? ,version = ? where CountyCode = ?";
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(area.acceptTime), String.valueOf(area.version), String.valueOf(area.countyCode)});
            return true;
        } catch (Exception ex) {
            strError.append("updateAreaAcceptTimeOrversionToDb error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 更地图瓦片数据版本
     *
     * @param area
     * @param strError
     * @return
     */
    public boolean updateAreaMbtileVersionToDb(AreaEntity area, StringBuffer strError) {
        strError.setLength(0);
        try {
            // Stores only mbtileVersion. The loading progress columns are written separately by
            // updateMbtileLoadingData.
            String sql = "update personArea set mbtileVersion = ? where CountyCode = ?";
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(area.mbtileVersion), String.valueOf(area.countyCode)});
            return true;
        } catch (Exception ex) {
            strError.append("updateAreaMbtileVersionToDb error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 更新地区的提交时间
     *
     * @param area
     * @param strError
     * @return
     */
    public boolean updateAreaSubmitTimeToDb(AreaEntity area, StringBuffer strError) {
        strError.setLength(0);
        try {
            // Stores submitTime as text, and getPersonAreaFromDb reads it back into
            // area.submitTime.
            String sql = "update personArea set SubmitTime = ? where CountyCode = ?";
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(area.submitTime), String.valueOf(area.countyCode)});
            return true;
        } catch (Exception ex) {
            strError.append("updateAreaSubmitTimeToDb error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 更新地区tbjt版本号
     *
     * @param area
     * @param strError
     * @return
     */
    public boolean updateAreaTbjtVersionToDb(AreaEntity area, StringBuffer strError) {
        strError.setLength(0);
        try {
            // Stores only tbjtVersion. Loading progress goes through updateTbjtLoadingData.
            String sql = "update personArea set tbjtVersion = ? where CountyCode = ?";
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(area.tbjtVersion), String.valueOf(area.countyCode)});
            return true;
        } catch (Exception ex) {
            strError.append("updateAreaTbjtVersionToDb error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 更新urls
     *
     * @param area
     * @param strError
     * @return
     */
    public boolean updateAreaURL(AreaEntity area, StringBuffer strError) {
        strError.setLength(0);
        try {
            // Writes only DataUrl; the mbtile and tbjt URLs stay as addPersonAreaToDb stored them.
            String sql = "update personArea set DataUrl = ? where CountyCode = ?";
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(area.dataUrl), String.valueOf(area.countyCode)});
            return true;
        } catch (Exception ex) {
            strError.append("updateAreaURL error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 更新影像编号
     *
     * @param galleryNum
     * @param strError
     * @return
     */
    public boolean updateGalleryNum(String galleryNum, StringBuffer strError) {
        strError.setLength(0);
        // This is an update only, so if the galleryNum row is missing nothing is written and the
        // method still returns true. A null value is stored as an empty string.
        String sql = String.format(Locale.getDefault(), "update %s set CfgVal = ? where CfgName = 'galleryNum'",
                Table_SysCfg);

        try {
            m_DbUser.execSQL(sql, new Object[]{StringUtil.getString(galleryNum, "")});
            return true;
        } catch (Exception ex) {
            strError.append("updateGalleryNum error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 更新地图瓦片下载数据
     *
     * @param area
     * @param strError
     * @return
     */
    public boolean updateMbtileLoadingData(AreaEntity area, StringBuffer strError) {
        strError.setLength(0);
        try {
            // The total and finished lengths are formatted in with %d, and the loading version and
            // county code are bound. For a download at 300 of 1000, the row stores mbtileLength
            // 1000 and mbtileFinishedLength 300.
            String sql = String.format(Locale.getDefault(), "update personArea set mbtileLoadingVersion = ?, mbtileLength = %d, mbtileFinishedLength = %d where CountyCode = ?",
                    area.mbtileLength, area.mbtileFinishedLength);
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(area.mbtileLoadingVersion), String.valueOf(area.countyCode)});
            return true;
        } catch (Exception ex) {
            strError.append("updateMbtileLoadingData error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 标记消息是否已处理
     *
     * @param messageId
     * @param isHandled
     * @param strError
     * @return
     */
    public boolean updateMessageHandle(String messageId, boolean isHandled, StringBuffer strError) {
        strError.setLength(0);

        try {
            // Stores 1 or 0 in isHandled. The handled queries in this class test for exactly 1,
            // and the unhandled ones accept anything else, including NULL.
            String sql = String.format(Locale.getDefault(), "update %s set isHandled = %d where id = ?",
                    Table_Message, isHandled ? 1 : 0);
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(messageId)});

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("updateMessageHandle error: ");
            strError.append(ex.toString());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 标记是否更新了离线数据
     *
     * @param messageId
     * @param strError
     * @return
     */
    public boolean updateMessageIsUpdateData(String messageId, StringBuffer strError) {
        strError.setLength(0);

        try {
            // Sets isUpdateData to 1 for this message. checkDb does not add that column, so it
            // must already exist in the Message table; otherwise execSQL throws and the method
            // returns false.
            String sql = String.format(Locale.getDefault(), "update %s set isUpdateData = %d where id = ?",
                    Table_Message, 1);
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(messageId)});

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            strError.append("updateMessageIsUpdateData error: ");
            strError.append(ex.toString());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 更新配置项 new_tbbh
     *
     * @param newTbbh
     * @param strError
     * @return
     */
    public boolean updateNewTbbh(String newTbbh, StringBuffer strError) {
        strError.setLength(0);
        // Update only, like updateGalleryNum: a missing new_tbbh row is not created, and a null
        // value is stored as an empty string.
        String sql = String.format(Locale.getDefault(), "update %s set CfgVal = ? where CfgName = 'new_tbbh'",
                Table_SysCfg);

        try {
            m_DbUser.execSQL(sql, new Object[]{StringUtil.getString(newTbbh, "")});
            return true;
        } catch (Exception ex) {
            strError.append("updateNewTbbh error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 更新最大提交时间
     *
     * @param newSubmitTime
     */
    public void updateSubmitTimeToDb(Long newSubmitTime) {
        // The number is concatenated into the SQL text without quotes, so 123 becomes CfgVal =123,
        // and a null Long gives CfgVal =null, which stores SQL NULL. Exceptions are not caught and
        // reach the caller.
        String sql = "UPDATE " + Table_SysCfg + " SET " + "CfgVal" + " =" + newSubmitTime + " WHERE " + "CfgName" + " = 'SubmitTime'";
        m_DbUser.execSQL(sql);
    }

    /**
     * 更新tbjt下载数据
     *
     * @param area
     * @param strError
     * @return
     */
    public boolean updateTbjtLoadingData(AreaEntity area, StringBuffer strError) {
        strError.setLength(0);
        try {
            // Same pattern as updateMbtileLoadingData, applied to the tbjt loading version, total
            // length and finished length.
            String sql = String.format(Locale.getDefault(), "update personArea set tbjtLoadingVersion = ?, tbjtLength = %d, tbjtFinishedLength = %d where CountyCode = ?",
                    area.tbjtLength, area.tbjtFinishedLength);
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(area.tbjtLoadingVersion), String.valueOf(area.countyCode)});
            return true;
        } catch (Exception ex) {
            strError.append("updateTbjtLoadingData error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 更新用户信息
     *
     * @param userAccount
     * @param strError
     * @return
     */
    public boolean updateUserInfo(UserAccount userAccount, StringBuffer strError) {
        // Writes userAccount.institution into the institution config row, storing an empty string
        // for null. getUserInfo calls it when the stored value is blank.
        strError.setLength(0);
        String sql = String.format(Locale.getDefault(), "update %s set CfgVal = ? where CfgName = 'institution'",
                Table_SysCfg);
        try {
            m_DbUser.execSQL(sql, new Object[]{StringUtil.getString(userAccount.institution, "")});
            return true;
        } catch (Exception ex) {
            strError.append("updateUserInfo error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 更新面对面预约视频
     *
     * @param video
     * @param strError
     * @return
     */
    public boolean updateVideoState(VideoAppointment video, StringBuffer strError) {
        // Sets status on every row with this video_id, including duplicates created by
        // addVideoToDb.
        strError.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update video set status = %d where video_id = ?",
                    video.status);
            m_DbUser.execSQL(sql, new Object[]{String.valueOf(video.videoID)});
            return true;
        } catch (Exception ex) {
            strError.append("updateVideoState error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, strError.toString());
            return false;
        }
    }

    /**
     * 更新断点
     *
     * @param isFinished
     */
    public void updteBreakpoint(String isFinished) {
        // The value is spliced into the SQL unquoted, so it must already be a valid SQL literal,
        // such as 1 or a quoted string. getBreakpoint reads it back from the isFinished row, and
        // any SQL error propagates to the caller.
        String sql = "UPDATE " + Table_SysCfg + " SET " + "CfgVal" + " =" + isFinished + " WHERE " + "CfgName" + " = 'isFinished'";
        m_DbUser.execSQL(sql);
    }
}
