/*
 * Builds a temporary SQLite upload database, Gallery_UPTMP.db, from gallery tiles, task projects
 * and their media. It then pushes each pending media file either through ossAndOBS or through the
 * JFunBox utilities, writes the returned server path, download link and file id back into that
 * database, and hands the closed database file to the survey logic for submission.
 * importGalleryListToUptmpDb must run first: it recreates and fills the file and leaves m_DbUptmp
 * open, and the later media updates write through that handle. The upload entry points reset the
 * shared counters and walk one media list item by item, each step started from the previous step's
 * success. Results are reported either by appending to a StringBuffer or by posting Upload_*
 * messages to a Handler.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.OSSAndOBS;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.bean.OrgNetBackEntity;
import com.garralin.cloudquery_leader.jfunboxUtils.JFunBoxCommonUtil;
import com.garralin.cloudquery_leader.jfunboxUtils.JFunBoxEntity;
import com.garralin.cloudquery_leader.jfunboxUtils.JFunBoxFileUtil;
import com.garralin.cloudquery_leader.jfunboxUtils.JFunBoxLinkUtil;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One instance, reached through getInstance, holds the open database handle, the current file
 * index, the size counters and a scratch Media. Two upload chains started together would therefore
 * share one index and one set of counters. Every public upload method first resets ossFileNumber,
 * ossTotalSize and ossCurrentSize before it walks its media list.
 */
public class UptmpDbManager {
    // PRIVATE VALUES
    private static UptmpDbManager uptmpDbManager = null;
    // 推送数据库表名
    private static final String Table_basic = "basic";
    /**
     * Project table for each task type code dispatched in importPrjListToUptmpDb: "1" Ybrw, "2"
     * Wjbs, "3" Rcxc, "4" Xmjg, "5" Xfjb, "6" Dczf, "7" Jflz. Codes "3" and "4" both carry
     * TaskXcJgPrj objects but are written to different tables.
     */
    private static final String Table_Task_Prj_Ybrw = "tb_app_task_prj";
    private static final String Table_Task_Prj_Wjbs = "tb_task_wjbs_prj";
    private static final String Table_Task_Prj_Rcxc = "tb_task_rcxc_prj";
    private static final String Table_Task_Prj_Xmjg = "tb_task_xmjg_prj";
    private static final String Table_Task_Prj_Xfjb = "tb_task_complaint_prj";
    private static final String Table_Task_Prj_Dczf = "tb_task_dczf_prj";
    private static final String Table_Task_Prj_Jflz = "tb_app_task_lzgd_prj";
    /**
     * Tile tables in the same code order as the project tables above, filled by
     * importTaskTbListToUptmpDb. Every tile table except the Jflz one gets an f_requestid column
     * added by checkDb when it is missing. The Jflz table is created with that column already
     * present.
     */
    private static final String Table_Task_Tb_Ybrw = "tb_app_task";
    private static final String Table_Task_Tb_Wjbs = "tb_task_wjbs";
    private static final String Table_Task_Tb_Rcxc = "tb_task_rcxc";
    private static final String Table_Task_Tb_Xmjg = "tb_task_xmjg";
    private static final String Table_Task_Tb_Xfjb = "tb_task_complaint";
    private static final String Table_Task_Tb_Dczf = "tb_task_dczf";
    private static final String Table_Task_Tb_Jflz = "tb_app_task_lzgd_zd";

    /**
     * One row per media item, keyed by f_id. importGalleryMediaToUptmpDb upserts these rows, and
     * the upload chains later fill f_downloadurl, f_fileid and f_serverpath after a file is sent.
     */
    private static final String Table_media = "media";
    /**
     * Upload kinds passed as the int type argument. Only SNAP (1) and YBRW (2) are branched on in
     * UploadFileService and uploadGalleryJF. Any other value makes UploadFileService return true
     * without submitting, and makes uploadGalleryJF fail because no storage box info is fetched.
     */
    public static final int UPLOAD_DATA_TYPE_SNAP = 1;
    public static final int UPLOAD_DATA_TYPE_YBRW = 2;
    public static final int UPLOAD_DATA_TYPE_WJBS = 3;
    public static final int UPLOAD_DATA_TYPE_RCXC = 4;
    public static final int UPLOAD_DATA_TYPE_XMJG = 5;
    /**
     * Context of the first getInstance caller. It is used for error logs, for GalleryDbManager
     * lookups and for the user name read from shared preferences.
     */
    private Context m_context;// 上下文
    /**
     * Opened only by initDb, which runs only inside importGalleryListToUptmpDb. The import, update
     * and delete helpers all write through this handle, so they assume that import has already
     * opened it. UploadFileService closes it before sending the file.
     */
    private SQLiteDatabase m_DbUptmp; // 数据库句柄

    /**
     * Values for Message.what on the caller's Handler. Upload_Speed carries progress in arg1 and
     * the total in arg2. Upload_Fail carries error text in obj. Upload_Success carries the int
     * type in obj on the gallery chains, but the media list on the media-only chain.
     */
    public static final int Upload_Success = 11;
    public static final int Upload_Fail = 12;
    public static final int Upload_Speed = 13; //上传进度
    public static final int UPLOAD_MEDIA_SUCCESS = 14; //上传多媒体文件成功
    public static final int UPLOAD_MEDIA_FAIL = 15; //上传多媒体文件失败

    /**
     * Index into the media list currently being uploaded. Each callback or recursive step advances
     * it by one, and a chain finishes when it equals the list size. The entry points set it back
     * to 0.
     */
    private int ossFileNumber = 0; // 当前上传的OSS文件序号
    /**
     * Storage client created by createOSSAndObs. Each call replaces it with a new one bound to
     * freshly applied credentials, and setOnOSSAndOBSListener replaces its listener at every step.
     */
    private OSSAndOBS ossAndOBS; // 云端
    /**
     * The full, unfiltered media list passed to uploadMediaFilesToOss. It is returned in the
     * Upload_Success message of that chain, so the receiver also gets items that were skipped
     * because their server path already starts with "http".
     */
    private List<Media> ossMediaList;
    /**
     * Progress total. It starts at 10 * 1024 = 10240 and each media item adds (int) getMediaSize()
     * * 1024. Because of that base, per-file progress never reaches the total by itself; only
     * UploadFileService posts arg1 equal to the total. For example, two files of sizes 3.5 and 1.2
     * give 10240 + 3072 + 1024 = 14336.
     */
    private int ossTotalSize = 10 * 1024; //oss文件总大小
    /**
     * Running progress value posted as arg1. Note that the ossAndOBS callbacks and the JF chain
     * round differently when they add to it.
     */
    private int ossCurrentSize = 0; //当前oss已上传文件容量
    /**
     * Scratch copy of the media item being sent in the current step. It is overwritten at the
     * start of every step, so the callbacks read the size of the latest item copied in.
     */
    private Media m_media = new Media();

    /**
     * Passed to uploadOrgGallery and uploadTaskGallery inside UploadFileService. Whatever those
     * calls put in it is exposed through getEntities. The list is never cleared here, so it lives
     * as long as this instance.
     */
    private List<OrgNetBackEntity> entities = new ArrayList<>(); // 多媒体推送后服务器返回的数据

    /**
     * Passed only to uploadTaskGallery for task uploads and exposed through getXfjbBackEntitiys.
     * Like entities, it is not cleared between uploads.
     */
    private List<XfjbBackEntitiy> xfjbBackEntitiys = new ArrayList<>();
    /**
     * One formatter shared by the tile imports that convert creation and assignment times with
     * TimeUtil.dateToStamp. SimpleDateFormat keeps internal parsing state, so imports running on
     * two threads would share it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * @return 获取图片上传后的服务器返回的id数组
     */
    public List<OrgNetBackEntity> getEntities() {
        return entities;
    }

    public List<XfjbBackEntitiy> getXfjbBackEntitiys() {
        return xfjbBackEntitiys;
    }

    // PUBLIC CLASS METHODS
    public static UptmpDbManager getInstance(Context context) {
        // Lazy creation without locking. The context given to the first call is kept, and later
        // contexts are ignored until closeUptmpDb sets the field back to null.
        if (uptmpDbManager == null) {
            uptmpDbManager = new UptmpDbManager(context);
        }
        return uptmpDbManager;
    }

    private UptmpDbManager(Context context) {
        this.m_context = context;
    }

    //region ===============数据库操作===============
    /**
     * 初始化推送数据库
     *
     * @param context 上下文
     * @param dbPath  数据库路径
     * @param buffer  错误信息
     */
    private boolean initDb(Context context, String dbPath, StringBuffer buffer) {
        // Clears the buffer so any error text that follows belongs to this call only.
        buffer.setLength(0);
        // When a handle is already held, the method returns true at once, without looking at
        // dbPath.
        if (m_DbUptmp == null) {
            File file = new File(dbPath);
            // The asset copy is exported under the fixed name into GALLERY_DB_DIR_PATH. It only
            // reaches dbPath because the sole caller passes that same directory and name.
            if (file.exists() == false) { //文件不存在，则从assets中导出
                PubDef.exportAssetFile(context, SurveyApp.GALLERY_DB_DIR_PATH, "Gallery_UPTMP.db");
            }
            // The file is checked again after the export attempt, because the export call reports
            // nothing here. A still-missing file fails with an empty buffer and no log entry.
            if (file.exists() == false) { //仍然不存在，则认为这个是有问题的
                return false;
            }
            try {
                // Opened read-write, because checkDb alters tables and the import methods insert
                // rows. A failed open is logged and the handle stays null.
                m_DbUptmp = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception ex) {
                ex.printStackTrace();
                buffer.append("initDb error: " + ex.getMessage());
                LogManager.saveErrLog(context, buffer.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * 关闭推送数据库
     */
    public void closeUptmpDb() {
        // Besides closing the database, this drops the singleton reference. The next getInstance
        // then builds a new instance, with a fresh index, new counters and empty entities lists.
        if (m_DbUptmp != null) {
            m_DbUptmp.close();
            m_DbUptmp = null;
        }
        if (uptmpDbManager != null) {
            uptmpDbManager = null;
        }
    }

    /**
     * 检查数据库合法性
     *
     * @param buffer 错误信息
     */
    private boolean checkDb(StringBuffer buffer) {
        // Brings an older database file up to the current schema: it adds any missing columns one
        // ALTER at a time and creates the two Jflz tables when absent. The first failure logs,
        // returns false and skips every later check. Columns already added stay in place, because
        // the statements are not wrapped in a transaction.
        buffer.setLength(0);
        // The media column checks run only when the media table exists. When it is missing, the
        // method moves on without creating it.
        if (DbUtil.sqlTableIsExist(m_DbUptmp, Table_media, buffer)) //media表存在
        {
            Cursor cursor = null;
            try {
                // All media rows are queried only to learn the column names. The cursor's column
                // set is fixed when the query runs, so each getColumnIndex below sees the table as
                // it was before any ALTER in this block.
                String strsql = String.format(Locale.getDefault(), "select * from %s", Table_media);
                cursor = m_DbUptmp.rawQuery(strsql, null);

                // 多媒体表 f_fileid 字段不存在
                int columnIndex = cursor.getColumnIndex("f_fileid");
                // getColumnIndex returns -1 for a column the cursor lacks, which here means the
                // column must be added.
                if (columnIndex == -1) {
                    strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_fileid NVARCHAR2", Table_media);
                    m_DbUptmp.execSQL(strsql);
                }

                columnIndex = cursor.getColumnIndex("f_downloadurl");
                if (columnIndex == -1) {
                    strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_downloadurl NVARCHAR2", Table_media);
                    m_DbUptmp.execSQL(strsql);
                }

                columnIndex = cursor.getColumnIndex("f_jym");
                if (columnIndex == -1) {
                    strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_jym TEXT", Table_media);
                    m_DbUptmp.execSQL(strsql);
                }
                columnIndex = cursor.getColumnIndex("f_sm3");
                if (columnIndex == -1) {
                    strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_sm3 TEXT", Table_media);
                    m_DbUptmp.execSQL(strsql);
                }
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkDb error: " + ex.getMessage());
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        //basic表里面添加f_webCloudId字段
        if (!DbUtil.checkColumnExists2(m_DbUptmp, Table_basic, "f_webCloudId", buffer)) {
            try {
                String strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_webCloudId NVARCHAR2", Table_basic);
                m_DbUptmp.execSQL(strsql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkDb error: " + ex.getMessage());
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        }
        if (!DbUtil.checkColumnExists2(m_DbUptmp, Table_basic, "f_requestid", buffer)) {
            try {
                String strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid NVARCHAR2", Table_basic);
                m_DbUptmp.execSQL(strsql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkDb error: " + ex.getMessage());
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        }
        if (!DbUtil.checkColumnExists2(m_DbUptmp, Table_basic, "f_mj", buffer)) {
            try {
                String strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_mj NVARCHAR2", Table_basic);
                m_DbUptmp.execSQL(strsql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkDb error: " + ex.getMessage());
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        }
        if (!DbUtil.checkColumnExists2(m_DbUptmp, Table_basic, "f_tblx", buffer)) {
            try {
                String strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_tblx NVARCHAR2", Table_basic);
                m_DbUptmp.execSQL(strsql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkDb error: " + ex.getMessage());
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        }

        //f_resolve
        if (!DbUtil.checkColumnExists2(m_DbUptmp, Table_basic, "f_resolve", buffer)) {
            try {
                String strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_resolve NVARCHAR2", Table_basic);
                m_DbUptmp.execSQL(strsql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkDb error: " + ex.getMessage());
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        }

        //f_sign
        if (!DbUtil.checkColumnExists2(m_DbUptmp, Table_basic, "f_sign", buffer)) {
            try {
                String strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_sign NVARCHAR2", Table_basic);
                m_DbUptmp.execSQL(strsql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkDb error: " + ex.getMessage());
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        }
        //f_ywlx
        if (!DbUtil.checkColumnExists2(m_DbUptmp, Table_basic, "f_ywlx", buffer)) {
            try {
                String strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_ywlx NVARCHAR2", Table_basic);
                m_DbUptmp.execSQL(strsql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkDb error: " + ex.getMessage());
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        }
        //f_zdfs
        if (!DbUtil.checkColumnExists2(m_DbUptmp, Table_basic, "f_zdfs", buffer)) {
            try {
                String strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_zdfs NVARCHAR2", Table_basic);
                m_DbUptmp.execSQL(strsql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkDb error: " + ex.getMessage());
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        }
        //f_zddx
        if (!DbUtil.checkColumnExists2(m_DbUptmp, Table_basic, "f_zddx", buffer)) {
            try {
                String strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_zddx NVARCHAR2", Table_basic);
                m_DbUptmp.execSQL(strsql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkDb error: " + ex.getMessage());
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        }
        //任务图斑表 添加requestid字段
        if (!DbUtil.checkColumnExists2(m_DbUptmp, Table_Task_Tb_Ybrw, "f_requestid", buffer)) {
            try {
                String strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid NVARCHAR2", Table_Task_Tb_Ybrw);
                m_DbUptmp.execSQL(strsql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkDb error: " + ex.getMessage());
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        }
        if (!DbUtil.checkColumnExists2(m_DbUptmp, Table_Task_Tb_Wjbs, "f_requestid", buffer)) {
            try {
                String strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid NVARCHAR2", Table_Task_Tb_Wjbs);
                m_DbUptmp.execSQL(strsql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkDb error: " + ex.getMessage());
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        }
        if (!DbUtil.checkColumnExists2(m_DbUptmp, Table_Task_Tb_Rcxc, "f_requestid", buffer)) {
            try {
                String strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid NVARCHAR2", Table_Task_Tb_Rcxc);
                m_DbUptmp.execSQL(strsql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkDb error: " + ex.getMessage());
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        }
        if (!DbUtil.checkColumnExists2(m_DbUptmp, Table_Task_Tb_Xmjg, "f_requestid", buffer)) {
            try {
                String strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid NVARCHAR2", Table_Task_Tb_Xmjg);
                m_DbUptmp.execSQL(strsql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkDb error: " + ex.getMessage());
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        }
        if (!DbUtil.checkColumnExists2(m_DbUptmp, Table_Task_Tb_Xfjb, "f_requestid", buffer)) {
            try {
                String strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid NVARCHAR2", Table_Task_Tb_Xfjb);
                m_DbUptmp.execSQL(strsql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkDb error: " + ex.getMessage());
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        }
        if (!DbUtil.checkColumnExists2(m_DbUptmp, Table_Task_Tb_Dczf, "f_requestid", buffer)) {
            try {
                String strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid NVARCHAR2", Table_Task_Tb_Dczf);
                m_DbUptmp.execSQL(strsql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkDb error: " + ex.getMessage());
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        }
        // f_batch is written by importDczfPrjToUptmpDb. Files created before this column existed
        // need it added before that insert can run.
        if (!DbUtil.checkColumnExists2(m_DbUptmp, Table_Task_Prj_Dczf, "f_batch", buffer)) {
            try {
                String strsql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_batch VARCHAR", Table_Task_Prj_Dczf);
                m_DbUptmp.execSQL(strsql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkDb error: " + ex.getMessage());
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        }
        // 表不存在时新建
        if (!DbUtil.sqlTableIsExist(m_DbUptmp, Table_Task_Prj_Jflz, buffer)) {
            try {
                String strSql = String.format(Locale.getDefault(), "create table %s ([f_id] VARCHAR PRIMARY KEY, [f_bizid] VARCHAR, [f_tbbh] VARCHAR, [f_xzqdm] VARCHAR, [f_xzqmc] VARCHAR, [f_fwzl] VARCHAR, [f_xzqdmsys] VARCHAR, [f_tbmj] VARCHAR, [f_sffz] INTEGER(2), [f_sjpc] VARCHAR, [f_sjbh] VARCHAR, [f_status] INTEGER(2), [f_ismycreate] INTEGER(2), [f_createtime] VARCHAR," +
                        "[f_task_state_tj] INTEGER(4) DEFAULT 0, [f_fromid] VARCHAR, [f_type] VARCHAR, [f_mpjg] INTEGER(2), [f_bzqczzfwyy] VARCHAR," +
                        "[f_shape] VARCHAR, [f_requestid] VARCHAR, [f_updatetime] VARCHAR," +
                        "[f_zu] VARCHAR, [f_mph] VARCHAR, [f_shape_g] VARCHAR, [f_changeshape] INTEGER(4) DEFAULT 0)", Table_Task_Prj_Jflz);
                m_DbUptmp.execSQL(strSql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                // The error text uses the checkAndCreateYwTable prefix instead of checkDb, and is
                // logged directly rather than from the buffer.
                buffer.append("checkAndCreateYwTable error: ");
                buffer.append(ex.getMessage());
                LogManager.saveErrLog(m_context,"checkAndCreateYwTable error: " + ex.getMessage());
                return false;
            }
        }
        // 表不存在时新建
        if (!DbUtil.sqlTableIsExist(m_DbUptmp, Table_Task_Tb_Jflz, buffer)) {
            try {
                String strSql = String.format(Locale.getDefault(), "create table %s ([f_id] VARCHAR PRIMARY KEY, [f_tbid] VARCHAR, [f_fwbh] VARCHAR, " +
                        "    [f_jslx] INTEGER(2), [f_fwmj] DOUBLE, [f_fwlx] INTEGER(2), " +
                        "    [f_xmmc] VARCHAR   , [f_grxm] VARCHAR, [f_grsf] VARCHAR, " +
                        "    [f_sfbccm] INTEGER(2), [f_dwmc] VARCHAR, [f_tdly] VARCHAR, " +
                        "    [f_jfyy] VARCHAR,  [f_kgsj] VARCHAR, [f_fwsfcs] VARCHAR, " +
                        "    [f_sffhyhyz] VARCHAR, [f_yhdzyy] INTEGER(2), [f_fwzdmj] DOUBLE, " +
                        "    [f_zygdmj] DOUBLE, [f_zyyjjbntmj] DOUBLE, [f_ccbdqzjdmzmj] DOUBLE," +
                        "    [f_zygdlx] INTEGER(2), [f_sffhcxgh] VARCHAR, [f_sffhtdlyztghqk] VARCHAR," +
                        "    [f_ydsxqk] INTEGER(2), [f_myhfhgydsxyy] INTEGER, [f_sfzcxzcf] INTEGER," +
                        "    [f_sfsqfyqzzx] INTEGER, [f_fysfsl] INTEGER, [f_fwyt] VARCHAR   ," +
                        "    [f_jsztmc] VARCHAR, [f_jszt_xz] VARCHAR, [f_sffpxm] INTEGER," +
                        "    [f_sfsjbmymqyq] INTEGER(2), [f_bmmc] VARCHAR, [f_lyqk] VARCHAR," +
                        "    [f_ybcncpdscxg] INTEGER(2), [f_hsjg] VARCHAR, [f_bcsm] TEXT," +
                        "    [f_sjbh] VARCHAR, [f_sjpc] VARCHAR, [f_fwzl] VARCHAR," +
                        "    [f_createtime] VARCHAR, [f_updatetime] VARCHAR, [f_submittime] VARCHAR," +
                        "    [f_ismain] INTEGER(2), [f_shape1] TEXT, [f_lon] DOUBLE," +
                        "    [f_lat] DOUBLE, [f_shape_b] TEXT, [f_lon_b] DOUBLE," +
                        "    [f_lat_b] DOUBLE, [f_shape_g] TEXT, [f_lon_g] DOUBLE," +
                        "    [f_lat_g] DOUBLE, [f_sign] TEXT, [f_shape] TEXT, " +
                        "    [f_dcrymc] VARCHAR, [f_dcsj] VARCHAR, [f_requestid] VARCHAR," +
                        "    [f_drone_state] INTEGER(4) DEFAULT 0, [f_drone_time] VARCHAR," +
                        "    [f_task_to_task_from_type] INTEGER(4) DEFAULT 0, [f_task_to_task_orgid] VARCHAR," +
                        "    [f_status] INTEGER, [f_needhc] INTEGER(2), " +
                        "    [f_changeshape] INTEGER(4) DEFAULT 0, [f_idcard] VARCHAR)", Table_Task_Tb_Jflz);
                m_DbUptmp.execSQL(strSql);
            } catch (Exception ex) {
                // 在此处打印错误信息
                ex.printStackTrace();
                buffer.append("checkAndCreateYwTable error: ");
                buffer.append(ex.getMessage());
                LogManager.saveErrLog(m_context,"checkAndCreateYwTable error: " + ex.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * 清空所有表
     *
     * @param buffer 错误信息
     */
    private boolean clearAllTable(StringBuffer buffer) {
        // Empties ten tables with one delete each. Tables not named in the list, such as the
        // complaint, Dczf and Jflz tables, keep their rows. A failure part way through leaves the
        // earlier tables already emptied.
        buffer.setLength(0);
        try {
            List<String> list = new ArrayList<>();
            list.add(Table_basic);
            list.add(Table_media);
            list.add(Table_Task_Prj_Ybrw);
            list.add(Table_Task_Prj_Wjbs);
            list.add(Table_Task_Prj_Rcxc);
            list.add(Table_Task_Prj_Xmjg);
            list.add(Table_Task_Tb_Ybrw);
            list.add(Table_Task_Tb_Wjbs);
            list.add(Table_Task_Tb_Rcxc);
            list.add(Table_Task_Tb_Xmjg);

            for (String tablename : list) {
                String strsql = String.format(Locale.getDefault(), "delete from %s", tablename);
                m_DbUptmp.execSQL(strsql);
            }
        } catch (Exception ex) {
            // 在此处打印错误信息
            ex.printStackTrace();
            buffer.append("clearAllTable error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        }
        return true;
    }

    /**
     * 向上传信息中插入一条图斑图片
     *
     * @param buffer 错误信息
     * @param media  多媒体对象
     */
    private boolean importGalleryMediaToUptmpDb(StringBuffer buffer, Media media) {
        // Upsert keyed by media id: the row is updated when it exists and inserted otherwise, so
        // importing the same item twice leaves a single row. Errors are logged without a stack
        // trace.
        buffer.setLength(0);
        String strsql;
        Cursor cursor = null;
        try {
            // Only f_id is selected, because the query just decides which branch to take.
            strsql = String.format(Locale.getDefault(), "select f_id from %s where f_id = ?", Table_media);
            cursor = m_DbUptmp.rawQuery(strsql, new String[]{String.valueOf(media.getId())});
            if (cursor.moveToNext()) //记录已存在，那就更新一下
            {
                // Placeholder order in the SQL must match the order of the argument array. f_mark
                // is stored as 1 or 0, and f_jym and f_sm3 come from getCheckCode and getF_sm3
                // after passing through StringUtil.getString with "null" and "".
                strsql = String.format(Locale.getDefault(), "update %s set f_galleryid = ?, f_type = ?, f_time = ?, f_lon = ?, f_lat = ?, f_azimuth = ?, f_pitch = ?, f_shape = ?, f_videorecord = ?,f_mediatimelength = ?, f_mediasize = ?, f_serverpath = ?, f_mark = ?, f_typetype = ?, f_jym = ?, f_sm3 = ? where f_id = ?",
                        Table_media);
                m_DbUptmp.execSQL(strsql, new Object[]{String.valueOf(media.getGalleryOrDailyTaskId()), media.getType(), String.valueOf(media.getTime()), media.getLon(), media.getLat(),
                        String.valueOf(media.getAzimuth()), String.valueOf(media.getPitch()), String.valueOf(media.getShape()), String.valueOf(media.getVideorecord()), media.getTimeLength(),
                        media.getMediaSize(), String.valueOf(media.getServerpath()), media.isMark() ? 1 : 0, media.getTypeType(),
                        StringUtil.getString(media.getCheckCode(), "null", ""), StringUtil.getString(media.getF_sm3(), "null", ""), String.valueOf(media.getId())});

            } else //不存在，那就新增一条
            {
                // Insert with the same values as the update, but with f_id moved to the first
                // position. Both lists have to be kept in step when a column is added.
                strsql = String.format("insert into %s(f_id, f_galleryid, f_type, f_time,  f_lon, f_lat, f_azimuth, f_pitch, f_shape, f_videorecord, f_mediatimelength, f_mediasize, f_serverpath, f_mark, f_typetype, f_jym, f_sm3)" +
                                "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ?) ", Table_media);
                m_DbUptmp.execSQL(strsql, new Object[]{String.valueOf(media.getId()), String.valueOf(media.getGalleryOrDailyTaskId()), media.getType(), String.valueOf(media.getTime()),
                        media.getLon(), media.getLat(), String.valueOf(media.getAzimuth()), String.valueOf(media.getPitch()), String.valueOf(media.getShape()), String.valueOf(media.getVideorecord()),
                        media.getTimeLength(), media.getMediaSize(), String.valueOf(media.getServerpath()),
                        media.isMark() ? 1 : 0, media.getTypeType(), StringUtil.getString(media.getCheckCode(), "null", ""), StringUtil.getString(media.getF_sm3(), "null", "")});
            }
        } catch (Exception ex) {
            buffer.append("importGalleryMediaToUptmpDb error: ");
            buffer.append(ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return true;
    }
    //endregion ================================

    //region ===============表操作===============
    /**
     * 向上传信息中插入一条图斑基本信息
     *
     * @param buffer  错误信息
     */
    private boolean importGalleryBasicToUptmpDb(StringBuffer buffer, Gallery gallery) {
        // Plain insert with no existence check. It depends on clearAllTable having emptied the
        // basic table earlier in importGalleryListToUptmpDb.
        buffer.setLength(0);
        try {
            String name = "";
            // 图斑类型为908时，以"图斑编号-任务类型"作为名称
            if (gallery.getGalleryType() == 908) {
                name = StringUtil.getString(gallery.getTbbh(), "") + "-" + StringUtil.getString(gallery.getTaskType(), "");
            } else {
                name = StringUtil.getString(gallery.getGalleryName(), "");
            }
            // The computed name goes into f_heading. f_name takes
            // String.valueOf(gallery.getName()), so a null name is stored as the text "null". The
            // statement lists 23 columns and 23 placeholders.
            String strsql = String.format(Locale.getDefault(), "insert into %s(f_id, f_name, f_createtime, f_type, f_desc, f_shape,f_cloudId,f_vipCloudId, f_webCloudId, f_iscollect,f_heading,f_isMyCreate,f_lon ,f_lat,f_gallery_type,f_fromId ,oriType,oriId, f_tbbh, f_tbmj, f_requestid, f_mj, f_tblx)" +
                            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                            "?, ?, ?)  ", Table_basic);
            // f_gallery_type is written as text by appending "" to the int. isCollect and
            // isMyCreate become 1 or 0, and lon and lat are bound as numbers.
            m_DbUptmp.execSQL(strsql, new Object[]{String.valueOf(gallery.getId()),
                    String.valueOf(gallery.getName()), String.valueOf(gallery.getCreatTime()), String.valueOf(gallery.getType()), String.valueOf(gallery.getDesc()), String.valueOf(gallery.getShape()),
                    StringUtil.getString(gallery.getCloudId(), ""), StringUtil.getString(gallery.getVipCloudId(), ""),
                    StringUtil.getString(gallery.getWebCloudId(), ""), gallery.isCollect() ? 1 : 0, name, gallery.isMyCreate() ? 1 : 0, gallery.getLon(), gallery.getLat(),
                    gallery.getGalleryType()+"", StringUtil.getString(gallery.getFromId(), ""), StringUtil.getString(gallery.getOriType(), ""), StringUtil.getString(gallery.getOriId(), ""),
                    StringUtil.getString(gallery.getTbbh(), ""), StringUtil.getString(gallery.getTbmj(), ""), StringUtil.getString(gallery.getRequestId(), ""), StringUtil.getString(gallery.getMj(), ""), StringUtil.getString(gallery.getTblx(), "")});
        } catch (Exception ex) {
            buffer.append("importGalleryBasicToUptmpDb error: ");
            buffer.append(ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        }
        return true;
    }

    /**
     * 向上传信息中插入一组图斑图片
     *
     * @param buffer      错误信息
     * @param taskType    任务类型，为空时为非任务外业
     * @param galleryList 图斑列表
     * @param prjList     项目列表
     */
    public boolean importGalleryListToUptmpDb(StringBuffer buffer, String taskType, List<Gallery> galleryList, List<TaskPrj> prjList) {
        // Rebuilds the upload database from scratch on every call: it deletes the old file, drops
        // the handle, re-exports the asset copy, migrates it, clears it, and then fills it. Any
        // step that fails returns false with its message in buffer, and rows written before the
        // failure remain in the file.
        buffer.setLength(0);

        // The old file is deleted first, and any open handle is closed and nulled. Without nulling
        // it, initDb would keep the stale handle and skip the fresh export.
        File f = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_UPTMP.db");
        if (f.exists()) f.delete();
        if (m_DbUptmp != null) {
            if (m_DbUptmp.isOpen()) m_DbUptmp.close();
            m_DbUptmp = null;
        }

        if (!initDb(m_context, SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_UPTMP.db", buffer)) {
            return false;
        }
        if (!checkDb(buffer)) {
            return false;
        }
        if (!clearAllTable(buffer)) {
            return false;
        }
        //导入任务外业
        if (!TextUtils.isEmpty(taskType)) {
            if (CollectionUtil.isNotEmpty(prjList)) {
                if (!importPrjListToUptmpDb(taskType, prjList, buffer)) return false;
            }
            if (CollectionUtil.isNotEmpty(galleryList)) {
                if (!importTaskTbListToUptmpDb(taskType, galleryList, buffer)) {
                    return false;
                }
            }
        }
        // galleryList must be non-null here: the isNotEmpty check above only guards the task
        // import, while this loop reads the list's size directly.
        for (int n = 0; n < galleryList.size(); n++) {
            Gallery gallery = galleryList.get(n);
            // A tile with lon and lat both 0 but with a shape gets its centre from
            // MapUtil.getCenterPoint. The E6 values are divided by 1e6, so 116397128 becomes
            // 116.397128. This changes the caller's Gallery object.
            if(gallery != null && gallery.getLon() == 0 && gallery.getLat() == 0 && !TextUtils.isEmpty(gallery.getShape())){
                GeoPoint geoPoint = MapUtil.getCenterPoint(gallery);
                if(geoPoint != null) {
                    gallery.setLon(geoPoint.getLongitudeE6() * 1.0 / 1e6);
                    gallery.setLat(geoPoint.getLatitudeE6() * 1.0 / 1e6);
                }
            }
            // A missing mj is derived from the shape area divided by 666.66 and formatted with one
            // decimal place. For example, an area of 1000 gives 1000 / 666.66 ≈ 1.50, stored as
            // "1.5".
            if(gallery != null && TextUtils.isEmpty(gallery.getMj()) && !TextUtils.isEmpty(gallery.getShape())){
                DecimalFormat df = new DecimalFormat("##0.0");//设置保留位数
                double area = MapUtil.getArea(gallery.getShape()) / 666.66;//转换成亩制
                gallery.setMj(String.valueOf(df.format(area)));
            }
            //任务外业无需导入图斑基本信息
            if (TextUtils.isEmpty(taskType)) {
                if (!importGalleryBasicToUptmpDb(buffer, gallery)) {
                    return false;
                }
            }
            // 获取他的所有媒体参数
            List<Media> list = new ArrayList<Media>();
            // Media are read from the main gallery database by the tile id. Items whose
            // isApplied() is true are left out of the upload database.
            if (!GalleryDbManager.getInstance(m_context).getMediaListByGalleryIdFromDb(galleryList.get(n).getId(), list, buffer)) {
                return false;
            }
            for (int i = 0; i < list.size(); ++i) {
                if (!list.get(i).isApplied()) {
                    // The owner id is set on each media item before import, so that f_galleryid
                    // links the row to its tile.
                    list.get(i).setGalleryOrDailyTaskId(galleryList.get(n).getId());
                    if (!importGalleryMediaToUptmpDb(buffer, list.get(i)))  //把media的所有媒体放入uptmp数据库
                    {
                        return false;
                    }
                }
            }
        }
        //把未勾绘户的多媒体照片添加到照片中
        if ("7".equals(taskType)) {
            for (TaskPrj prj : prjList) {
                boolean state = false;
                for (Gallery gallery : galleryList) {
                    if (gallery.getId().equals(prj.getId())) {
                        state = true;
                        break;
                    }
                }
                if (state) continue;
                TaskJflzFw fw = new TaskJflzFw();
                if (!GalleryDbManager.getInstance(m_context).getJflzFwMainByPrjIdFromDb(prj.getId(), fw, buffer)) {
                    return false;
                }
                List<Media> medias = new ArrayList<>();
                if (!GalleryDbManager.getInstance(m_context).getMediaListByGalleryIdFromDb(fw.getId(), medias, buffer)) {
                    return false;
                }
                for (int i = 0; i < medias.size(); ++i) {
                    if (!medias.get(i).isApplied()) {
                        medias.get(i).setGalleryOrDailyTaskId(prj.getId());
                        if (!importGalleryMediaToUptmpDb(buffer, medias.get(i)))  //把media的所有媒体放入uptmp数据库
                        {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    // region 任务表操作
    public boolean importPrjListToUptmpDb(String taskType, List<TaskPrj> list, StringBuffer buffer) {
        // Dispatches on the taskType code: "1" writes every TaskPrj through the Ybrw path, while
        // the other codes write only items of the matching class and skip the rest. An unknown
        // code writes nothing and returns true. taskType must be non-null, because equals is
        // called on it directly.
        buffer.setLength(0);
        if (list == null) return true;
        if (taskType.equals("1")) {
            return importYbrwPrjListToUptmpDb(list, buffer);
        } else if (taskType.equals("2")) {
            for (TaskPrj prj : list) {
                if (prj instanceof TaskWjbsPrj) {
                    if (!importWjbsPrjToUptmpDb((TaskWjbsPrj) prj, buffer)) {
                        return false;
                    } else {
                        continue;
                    }
                }
            }
        } else if (taskType.equals("3")) {
            for (TaskPrj prj : list) {
                if (prj instanceof TaskXcJgPrj) {
                    if (!importRcxcPrjToUptmpDb((TaskXcJgPrj) prj, buffer)) {
                        return false;
                    } else {
                        continue;
                    }
                }
            }
        } else if (taskType.equals("4")) {
            for (TaskPrj prj : list) {
                if (prj instanceof TaskXcJgPrj) {
                    if (!importXmjgPrjToUptmpDb((TaskXcJgPrj) prj, buffer)) {
                        return false;
                    } else {
                        continue;
                    }
                }
            }
        } else if (taskType.equals("5")) {
            for (TaskPrj prj : list) {
                if (prj instanceof TaskXfjbPrj) {
                    if (!importXfjbPrjToUptmpDb((TaskXfjbPrj) prj, buffer)) {
                        return false;
                    } else {
                        continue;
                    }
                }
            }
        } else if (taskType.equals("6")) {
            for (TaskPrj prj : list) {
                if (prj instanceof TaskDczfPrj) {
                    if (!importDczfPrjToUptmpDb((TaskDczfPrj) prj, buffer)) {
                        return false;
                    } else {
                        continue;
                    }
                }
            }
        } else if (taskType.equals("7")) {
            for (TaskPrj prj : list) {
                if (prj instanceof TaskJflzPrj) {
                    if (!importJflzPrjToUptmpDb((TaskJflzPrj) prj, buffer)) {
                        return false;
                    } else {
                        continue;
                    }
                }
            }
        }
        return true;
    }

    public boolean importTaskTbListToUptmpDb(String taskType, List<Gallery> list, StringBuffer buffer) {
        // Mirrors importPrjListToUptmpDb for tile rows. Code "1" writes every Gallery, other codes
        // write only the matching subclass, and code "7" expects TaskJflzFw items. The first
        // failing row stops the loop and returns false.
        buffer.setLength(0);
        if (list == null) return true;
        if (taskType.equals("1")) {
            for (Gallery gallery : list) {
                if (!importYbrwTbToUptmpDb(gallery, buffer)) {
                    return false;
                } else {
                    continue;
                }
            }
        } else if (taskType.equals("2")) {
            for (Gallery gallery : list) {
                if (gallery instanceof TaskWjbsTb) {
                    if (!importWjbsTbToUptmpDb((TaskWjbsTb) gallery, buffer)) {
                        return false;
                    } else {
                        continue;
                    }
                }
            }
        } else if (taskType.equals("3")) {
            for (Gallery gallery : list) {
                if (gallery instanceof TaskXcJgTb) {
                    if (!importRcxcTbToUptmpDb((TaskXcJgTb) gallery, buffer)) {
                        return false;
                    } else {
                        continue;
                    }
                }
            }
        } else if (taskType.equals("4")) {
            for (Gallery gallery : list) {
                if (gallery instanceof TaskXcJgTb) {
                    if (!importXmjgTbToUptmpDb((TaskXcJgTb) gallery, buffer)) {
                        return false;
                    } else {
                        continue;
                    }
                }
            }
        } else if (taskType.equals("5")) {
            for (Gallery gallery : list) {
                if (gallery instanceof TaskXfjbTb) {
                    if (!importXfjbTbToUptmpDb((TaskXfjbTb) gallery, buffer)) {
                        return false;
                    } else {
                        continue;
                    }
                }
            }
        } else if (taskType.equals("6")) {
            for (Gallery gallery : list) {
                if (gallery instanceof TaskDczfTb) {
                    if (!importDczfTbToUptmpDb((TaskDczfTb) gallery, buffer)) {
                        return false;
                    } else {
                        continue;
                    }
                }
            }
        } else if (taskType.equals("7")) {
            for (Gallery gallery : list) {
                if (gallery instanceof TaskJflzFw) {
                    if (!importJflzTbToUptmpDb((TaskJflzFw) gallery, buffer)) {
                        return false;
                    } else {
                        continue;
                    }
                }
            }
        }
        return true;
    }

    //region Ybrw
    public boolean importYbrwPrjListToUptmpDb(List<TaskPrj> list, StringBuffer buffer) {
        // Stops at the first failing project, leaving the earlier ones already inserted. A null
        // list counts as success.
        buffer.setLength(0);
        if (list == null) return true;
        for (TaskPrj prj : list) {
            if (!importYbrwPrjToUptmpDb(prj, buffer)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null project is treated as success, but a project with a null id fails and is logged. Area
     * falls back to "0", while the other fields pass "" to StringUtil.getString.
     */
    public boolean importYbrwPrjToUptmpDb(TaskPrj prj, StringBuffer buffer) {
        buffer.setLength(0);
        if (prj == null) return true;
        try {
            if (prj.getId() != null) {
                String strsql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_name, f_num, f_mj, f_createtime, f_assigntime, f_userid) " +
                                "values (?, ?, ?, ?, ?, ?, ?, ?)", Table_Task_Prj_Ybrw);
                m_DbUptmp.execSQL(strsql, new Object[]{StringUtil.getString(prj.getId(), ""), StringUtil.getString(prj.getBizId(), ""),
                        StringUtil.getString(prj.getPrjName(), ""), StringUtil.getString(prj.getPrjNum(), ""), StringUtil.getString(prj.getArea(), "0"), StringUtil.getString(prj.getCreateTime(), ""),
                        StringUtil.getString(prj.getAssignTime(), ""), StringUtil.getString(prj.getUserid(), "")});
            } else {
                buffer.append("importYbrwPrjToUptmpDb id cannot be null");
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer.append("importYbrwPrjToUptmpDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        }
        return true;
    }

    /**
     * The tile is not null-checked, so a null entry in the list throws and is reported through the
     * catch. Creation and assignment times are converted with dateToStamp and the shared sdf. The
     * three cloud ids map in order to f_cloudid, f_cloudid2 and f_cloudid3.
     */
    public boolean importYbrwTbToUptmpDb(Gallery gallery, StringBuffer buffer) {
        buffer.setLength(0);
        try {
            String strsql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_prjid, f_tbbh, f_xzqdm, f_xzqmc, f_createtime, f_assigntime, f_type, f_desc, f_shape, f_shape1, f_mj, f_sign, f_cloudid, f_cloudid2, f_cloudid3, f_requestid) " +
                            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                            "?, ?, ?, ?, ?, ?, ?, ?)", Table_Task_Tb_Ybrw);
            m_DbUptmp.execSQL(strsql, new Object[]{StringUtil.getString(gallery.getId(), ""), StringUtil.getString(gallery.getBizid(), ""),
                    StringUtil.getString(gallery.getPrjid(), ""), StringUtil.getString(gallery.getTbbh(), ""), StringUtil.getString(gallery.getXzqdm(), ""), StringUtil.getString(gallery.getXzqmc(), ""),
                    StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(gallery.getCreatTime(), sdf), "null", ""), StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(gallery.getAssigntime(), sdf), "null", ""),
                    StringUtil.getString(gallery.getType(), ""), StringUtil.getString(gallery.getDesc(), ""), StringUtil.getString(gallery.getShape(), ""), StringUtil.getString(gallery.getShape1(), ""),
                    StringUtil.getString(gallery.getMj(), "0"),StringUtil.getString(gallery.getSign(), ""), StringUtil.getString(gallery.getCloudId(), ""), StringUtil.getString(gallery.getVipCloudId(), ""),
                            StringUtil.getString(gallery.getWebCloudId(), ""), StringUtil.getString(gallery.getRequestId(), "")});
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer.append("importYbrwTbToUptmpDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        }
        return true;
    }

    //endregion

    //region Wjbs
    public boolean importWjbsPrjListToUptmpDb(List<TaskWjbsPrj> list, StringBuffer buffer) {
        // Same loop as the other list imports. The first failure stops the loop, and rows already
        // written stay.
        buffer.setLength(0);
        if (list == null) return true;
        for (TaskWjbsPrj prj : list) {
            if (!importWjbsPrjToUptmpDb(prj, buffer)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null project means success; null id means failure. Nine columns are written, with area
     * defaulting to "0".
     */
    public boolean importWjbsPrjToUptmpDb(TaskWjbsPrj prj, StringBuffer buffer) {
        buffer.setLength(0);
        if (prj == null) return true;
        try {
            if (prj.getId() != null) {
                String strsql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_name, f_num, f_zl, f_mj, f_stqlx, f_createtime, f_userid) " +
                                "values (?, ?, ?, ?, ?, ?, ?, ?, ?)", Table_Task_Prj_Wjbs);
                m_DbUptmp.execSQL(strsql, new Object[]{StringUtil.getString(prj.getId(), ""), StringUtil.getString(prj.getBizId(), ""),
                        StringUtil.getString(prj.getPrjName(), ""), StringUtil.getString(prj.getPrjNum(), ""), StringUtil.getString(prj.getZl(), ""), StringUtil.getString(prj.getArea(), "0"), StringUtil.getString(prj.getStqlx(), ""),
                        StringUtil.getString(prj.getCreateTime(), ""), StringUtil.getString(prj.getUserid(), "")});
            } else {
                buffer.append("importWjbsPrjToUptmpDb id cannot be null");
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer.append("importWjbsPrjToUptmpDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        }
        return true;
    }

    /**
     * Times are converted with dateToStamp like the Ybrw tiles. Among the area fields, only
     * f_js_mj falls back to "0"; the others pass "" to StringUtil.getString.
     */
    public boolean importWjbsTbToUptmpDb(TaskWjbsTb tb, StringBuffer buffer) {
        buffer.setLength(0);
        try {
            String strsql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_prjid, f_bslx, f_xmyt, f_wyhcjl, f_sign, f_createtime, f_assigntime, f_shape, f_shape1, f_mj, f_js_mj, " +
                            "f_js_sl, f_ys_jzmj, f_ys_sl, f_rz_jzmj, f_rz_sl, f_cloudid, f_cloudid2, f_cloudid3, f_requestid) " +
                            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                            "?, ?)", Table_Task_Tb_Wjbs);
            m_DbUptmp.execSQL(strsql, new Object[]{
                    StringUtil.getString(tb.getId(), ""), StringUtil.getString(tb.getBizid(), ""), StringUtil.getString(tb.getPrjid(), ""), StringUtil.getString(tb.getBslx(), ""), StringUtil.getString(tb.getXmyt(), ""),
                    StringUtil.getString(tb.getWyhcjl(), ""), StringUtil.getString(tb.getSign(), ""), StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(tb.getCreatTime(), sdf), "null", ""),
                    StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(tb.getAssigntime(), sdf), "null", ""), StringUtil.getString(tb.getShape(), ""), StringUtil.getString(tb.getShape1(), ""),
                    StringUtil.getString(tb.getMj(), ""), StringUtil.getString(tb.getJsmj(), "0"), StringUtil.getString(tb.getJssl(), ""), StringUtil.getString(tb.getYsmj(), ""), StringUtil.getString(tb.getYssl(), ""),
                    StringUtil.getString(tb.getRzmj(), ""), StringUtil.getString(tb.getRzsl(), ""), StringUtil.getString(tb.getCloudId(), ""), StringUtil.getString(tb.getVipCloudId(), ""),
                            StringUtil.getString(tb.getWebCloudId(), ""), StringUtil.getString(tb.getRequestId(), "")});
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer.append("importWjbsTbToUptmpDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        }
        return true;
    }

    //endregion

    //region Rcxc
    public boolean importRcxcPrjListToUptmpDb(List<TaskXcJgPrj> list, StringBuffer buffer) {
        // Writes Rcxc projects one by one and stops at the first failure.
        buffer.setLength(0);
        if (list == null) return true;
        for (TaskXcJgPrj prj : list) {
            if (!importRcxcPrjToUptmpDb(prj, buffer)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ten columns, including zone, xclx and bz. The Xmjg project insert writes the same columns to
     * its own table.
     */
    public boolean importRcxcPrjToUptmpDb(TaskXcJgPrj prj, StringBuffer buffer) {
        buffer.setLength(0);
        if (prj == null) return true;
        try {
            if (prj.getId() != null) {
                String strsql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_name, f_num, f_zone, f_xclx, f_mj, f_bz, f_createtime, f_userid) " +
                                "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Table_Task_Prj_Rcxc);
                m_DbUptmp.execSQL(strsql, new Object[]{StringUtil.getString(prj.getId(), ""), StringUtil.getString(prj.getBizId(), ""),
                        StringUtil.getString(prj.getPrjName(), ""), StringUtil.getString(prj.getPrjNum(), ""), StringUtil.getString(prj.getZone(), ""), StringUtil.getString(prj.getXclx(), ""),
                        StringUtil.getString(prj.getArea(), "0"), StringUtil.getString(prj.getBz(), ""), StringUtil.getString(prj.getCreateTime(), ""), StringUtil.getString(prj.getUserid(), "")});
            } else {
                buffer.append("importRcxcPrjToUptmpDb id cannot be null");
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer.append("importRcxcPrjToUptmpDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        }
        return true;
    }

    /**
     * Sixteen columns, with times converted through dateToStamp and mj falling back to "0". The
     * Xmjg tile import has the same shape.
     */
    public boolean importRcxcTbToUptmpDb(TaskXcJgTb tb, StringBuffer buffer) {
        buffer.setLength(0);
        try {
            String strsql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_prjid, f_wyjg, f_wylx, f_wyjl, f_sign, f_createtime, f_assigntime, f_shape, f_shape1, f_mj, f_cloudid, f_cloudid2, f_cloudid3, f_requestid) " +
                            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                            "?, ?, ?, ?, ?, ?)", Table_Task_Tb_Rcxc);
            m_DbUptmp.execSQL(strsql, new Object[]{
                    StringUtil.getString(tb.getId(), ""), StringUtil.getString(tb.getBizid(), ""), StringUtil.getString(tb.getPrjid(), ""), StringUtil.getString(tb.getWyjg(), ""),
                    StringUtil.getString(tb.getWylx(), ""), StringUtil.getString(tb.getWyjl(), ""), StringUtil.getString(tb.getSign(), ""), StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(tb.getCreatTime(), sdf), "null", ""),
                    StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(tb.getAssigntime(), sdf), "null", ""), StringUtil.getString(tb.getShape(), ""), StringUtil.getString(tb.getShape1(), ""),
                    StringUtil.getString(tb.getMj(), "0"), StringUtil.getString(tb.getCloudId(), ""), StringUtil.getString(tb.getVipCloudId(), ""),
                            StringUtil.getString(tb.getWebCloudId(), ""), StringUtil.getString(tb.getRequestId(), "")});
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer.append("importRcxcTbToUptmpDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        }
        return true;
    }

    //endregion

    //region Xmjg
    public boolean importXmjgPrjListToUptmpDb(List<TaskXcJgPrj> list, StringBuffer buffer) {
        // Same loop as the Rcxc list, aimed at the Xmjg project table.
        buffer.setLength(0);
        if (list == null) return true;
        for (TaskXcJgPrj prj : list) {
            if (!importXmjgPrjToUptmpDb(prj, buffer)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Identical column mapping to importRcxcPrjToUptmpDb. Only the table differs, so a change to
     * one usually needs the same change in the other.
     */
    public boolean importXmjgPrjToUptmpDb(TaskXcJgPrj prj, StringBuffer buffer) {
        buffer.setLength(0);
        if (prj == null) return true;
        try {
            if (prj.getId() != null) {
                String strsql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_name, f_num, f_zone, f_xclx, f_mj, f_bz, f_createtime, f_userid) " +
                                "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Table_Task_Prj_Xmjg);
                m_DbUptmp.execSQL(strsql, new Object[]{StringUtil.getString(prj.getId(), ""), StringUtil.getString(prj.getBizId(), ""),
                        StringUtil.getString(prj.getPrjName(), ""), StringUtil.getString(prj.getPrjNum(), ""), StringUtil.getString(prj.getZone(), ""), StringUtil.getString(prj.getXclx(), ""),
                        StringUtil.getString(prj.getArea(), "0"), StringUtil.getString(prj.getBz(), ""), StringUtil.getString(prj.getCreateTime(), ""), StringUtil.getString(prj.getUserid(), "")});
            } else {
                buffer.append("importXmjgPrjToUptmpDb id cannot be null");
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer.append("importXmjgPrjToUptmpDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        }
        return true;
    }

    /**
     * Identical to importRcxcTbToUptmpDb except for the target table.
     */
    public boolean importXmjgTbToUptmpDb(TaskXcJgTb tb, StringBuffer buffer) {
        buffer.setLength(0);
        try {
            String strsql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_prjid, f_wyjg, f_wylx, f_wyjl, f_sign, f_createtime, f_assigntime, f_shape, f_shape1, f_mj, f_cloudid, f_cloudid2, f_cloudid3, f_requestid) " +
                            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                            "?, ?, ?, ?, ?, ?)", Table_Task_Tb_Xmjg);
            m_DbUptmp.execSQL(strsql, new Object[]{
                    StringUtil.getString(tb.getId(), ""), StringUtil.getString(tb.getBizid(), ""), StringUtil.getString(tb.getPrjid(), ""), StringUtil.getString(tb.getWyjg(), ""),
                    StringUtil.getString(tb.getWylx(), ""), StringUtil.getString(tb.getWyjl(), ""), StringUtil.getString(tb.getSign(), ""), StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(tb.getCreatTime(), sdf), "null", ""),
                    StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(tb.getAssigntime(), sdf), "null", ""), StringUtil.getString(tb.getShape(), ""), StringUtil.getString(tb.getShape1(), ""),
                    StringUtil.getString(tb.getMj(), "0"), StringUtil.getString(tb.getCloudId(), ""), StringUtil.getString(tb.getVipCloudId(), ""),
                            StringUtil.getString(tb.getWebCloudId(), ""), StringUtil.getString(tb.getRequestId(), "")});
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer.append("importXmjgTbToUptmpDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        }
        return true;
    }

    //endregion

    //region 信访举报
    public boolean importXfjbPrjListToUptmpDb(List<TaskXfjbPrj> list, StringBuffer buffer) {
        // Writes complaint projects until the first failure.
        buffer.setLength(0);
        if (list == null) return true;
        for (TaskXfjbPrj prj : list) {
            if (!importXfjbPrjToUptmpDb(prj, buffer)) {
                return false;
            }
        }
        return true;
    }

    /**
     * getSource() is bound as returned, without a string fallback. isMyCreate becomes 1 or 0, and
     * the project name goes last into f_name.
     */
    public boolean importXfjbPrjToUptmpDb(TaskXfjbPrj prj, StringBuffer buffer) {
        buffer.setLength(0);
        if (prj == null) return true;
        try {
            if (prj.getId() != null) {
                String strsql = String.format(Locale.getDefault(), "insert into %s (f_id, f_code, f_xzqdm, f_address, f_source, f_desc, f_mj, f_bizid, f_createtime, f_userid, f_ismycreate, f_name) " +
                                "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?)", Table_Task_Prj_Xfjb);
                m_DbUptmp.execSQL(strsql, new Object[]{StringUtil.getString(prj.getId(), ""),
                        StringUtil.getString(prj.getCode(), ""), StringUtil.getString(prj.getXzqdm(), ""), StringUtil.getString(prj.getAddress(), ""), prj.getSource(),
                        StringUtil.getString(prj.getDesc(), ""), StringUtil.getString(prj.getArea(), ""), StringUtil.getString(prj.getBizId(), ""), StringUtil.getString(prj.getCreateTime(), ""),
                        StringUtil.getString(prj.getUserid(), ""), prj.isMyCreate() ? 1 : 0, StringUtil.getString(prj.getPrjName(), "")});
            } else {
                buffer.append("importXfjbPrjToUptmpDb id cannot be null");
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer.append("importXfjbPrjToUptmpDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        }
        return true;
    }

    /**
     * Unlike the Ybrw, Wjbs, Rcxc and Xmjg tiles, the times here are stored as the getters return
     * them, with no dateToStamp conversion. A null tile returns true; a null id is logged and
     * returns false.
     */
    public boolean importXfjbTbToUptmpDb(TaskXfjbTb tb, StringBuffer buffer) {
        buffer.setLength(0);
        if (tb == null) return true;
        try {
            if (tb.getId() != null) {
                String strsql = String.format(Locale.getDefault(), "insert into %s (f_id, f_prjid, f_shape, f_cloudid, f_cloudid2, f_cloudid3, f_mj, f_judgeresult_image, f_judgeresult_inside, f_judgeresult_outside, f_judgedesc_inside, " +
                                "f_judgedesc_outside, f_buildtime, f_assigner_id, f_assigntime, f_createtime, f_userid, f_shape1, f_sign, f_requestid) " +
                                "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Table_Task_Tb_Xfjb);
                m_DbUptmp.execSQL(strsql, new Object[]{
                        StringUtil.getString(tb.getId(), ""), StringUtil.getString(tb.getPrjid(), ""), StringUtil.getString(tb.getShape(), ""), StringUtil.getString(tb.getCloudId(), ""),
                        StringUtil.getString(tb.getVipCloudId(), ""), StringUtil.getString(tb.getWebCloudId(), ""), StringUtil.getString(tb.getMj(), ""), StringUtil.getString(tb.getJudgeResultImage(), ""),
                        StringUtil.getString(tb.getJudgeResultInside(), ""), StringUtil.getString(tb.getJudgeResultOutside(), ""), StringUtil.getString(tb.getJudgeDescInside(), ""),
                        StringUtil.getString(tb.getJudgeDescOutside(), ""), StringUtil.getString(tb.getBuildtime(), ""), StringUtil.getString(tb.getAssignerId(), ""), StringUtil.getString(tb.getAssigntime(), ""),
                        StringUtil.getString(tb.getCreatTime(), ""), StringUtil.getString(tb.getUserid(), ""), StringUtil.getString(tb.getShape1(), ""),
                        StringUtil.getString(tb.getSign(), ""), StringUtil.getString(tb.getRequestId(), "")});
            } else {
                buffer.append("importXfjbTbToUptmpDb id cannot be null");
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer.append("importXfjbTbToUptmpDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        }
        return true;
    }

    //endregion

    //region Dczf
    public boolean importDczfPrjListToUptmpDb(List<TaskDczfPrj> list, StringBuffer buffer) {
        // Writes Dczf projects until the first failure.
        buffer.setLength(0);
        if (list == null) return true;

        for (TaskDczfPrj prj : list) {
            if (!importDczfPrjToUptmpDb(prj, buffer)) {
                return false;
            }
        }
        return true;
    }

    /**
     * f_kgsj takes getKgjs(), f_ori is the source type turned to text, and f_batch depends on the
     * column that checkDb adds when it is missing.
     */
    public boolean importDczfPrjToUptmpDb(TaskDczfPrj prj, StringBuffer buffer) {
        buffer.setLength(0);
        if (prj == null) return true;
        try {
            if (prj.getId() != null) {
                String strsql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_xzqdm, f_xzqmc, f_name, f_code, f_address, f_desc, f_kgsj, f_kgdl, f_innerresult, f_mj, f_createtime, f_userid, f_ori, f_level, f_batch) " +
                                "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ?)", Table_Task_Prj_Dczf);
                m_DbUptmp.execSQL(strsql, new Object[]{
                        StringUtil.getString(prj.getId(), ""), StringUtil.getString(prj.getBizId(), ""), StringUtil.getString(prj.getXzqdm(), ""),
                        StringUtil.getString(prj.getXzqmc(), ""), StringUtil.getString(prj.getPrjName(), ""), StringUtil.getString(prj.getCode(), ""),
                        StringUtil.getString(prj.getAddress(), ""), StringUtil.getString(prj.getDesc(), ""), StringUtil.getString(prj.getKgjs(), ""),
                        StringUtil.getString(prj.getKgdl(), ""), StringUtil.getString(prj.getInnerresult(), ""), StringUtil.getString(prj.getArea(), ""),
                        StringUtil.getString(prj.getCreateTime(), ""), StringUtil.getString(prj.getUserid(), ""), prj.getSourceType() + "", prj.getLevel(), StringUtil.getStringIgnoreCase(prj.getBatch(), "null", "")});
            } else {
                buffer.append("importDczfPrjToUptmpDb id cannot be null");
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer.append("importDczfPrjToUptmpDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        }
        return true;
    }

    /**
     * Twenty-five columns. The before and after outside descriptions and dates go to f_ms_zzq,
     * f_time_zzq, f_ms_zzh and f_time_zzh. The request id passes through getStringIgnoreCase with
     * "null" and "".
     */
    public boolean importDczfTbToUptmpDb(TaskDczfTb tb, StringBuffer buffer) {
        buffer.setLength(0);
        if (tb == null) return true;
        try {
            if (tb.getId() != null) {
                String strsql = String.format(Locale.getDefault(), "insert into %s (f_id, f_prjid, f_mj, f_shape, f_shape1, f_sign, f_cloudid, f_cloudid2, f_cloudid3, f_yjc_ds, f_yjc_ts, " +
                                "f_yjc_mj, f_zj_ds, f_zj_ts, f_zj_mj, f_outresult, f_result, f_wtlx, f_userid, f_createtime, f_ms_zzq, f_time_zzq, f_ms_zzh, f_time_zzh, f_requestid) " +
                                "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?)", Table_Task_Tb_Dczf);
                m_DbUptmp.execSQL(strsql, new Object[]{
                        StringUtil.getString(tb.getId(), ""), StringUtil.getString(tb.getPrjid(), ""), StringUtil.getString(tb.getMj(), ""), StringUtil.getString(tb.getShape(), ""),
                        StringUtil.getString(tb.getShape1(), ""), StringUtil.getString(tb.getSign(), ""), StringUtil.getString(tb.getCloudId(), ""), StringUtil.getString(tb.getVipCloudId(), ""),
                        StringUtil.getString(tb.getWebCloudId(), ""), StringUtil.getString(tb.getYjcds(), ""), StringUtil.getString(tb.getYjcts(), ""),
                        StringUtil.getString(tb.getYjcmj(), ""), StringUtil.getString(tb.getZjds(), ""), StringUtil.getString(tb.getZjts(), ""),
                        StringUtil.getString(tb.getZjmj(), ""), StringUtil.getString(tb.getOutresult(), ""), StringUtil.getString(tb.getResult(), ""),
                        StringUtil.getString(tb.getWtlx(), ""), StringUtil.getString(tb.getUserid(), ""), StringUtil.getString(tb.getCreatTime(), ""),
                        StringUtil.getString(tb.getOutDescBefore(), ""), StringUtil.getString(tb.getOutDateBefore(), ""), StringUtil.getString(tb.getOutDescAfter(), ""),
                        StringUtil.getString(tb.getOutDateAfter(), ""), StringUtil.getStringIgnoreCase(tb.getRequestId(), "null", "")});
            } else {
                buffer.append("importDczfTbToUptmpDb id cannot be null");
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer.append("importDczfTbToUptmpDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        }
        return true;
    }

    //endregion

    //region Jflz
    public boolean importJflzPrjToUptmpDb(TaskJflzPrj prj, StringBuffer buffer) {
        // Twenty-six columns that must exist in the table checkDb creates. Numeric fields such as
        // sffz, state, tjState, mpjg and changeshape are bound as returned, and the bizid, tbbh
        // and region fields pass "" to StringUtil.getString.
        buffer.setLength(0);
        if (prj == null) return true;
        try {
            if (prj.getId() != null) {
                String strsql = String.format(Locale.getDefault(), "insert into %s (f_id, f_bizid, f_tbbh, f_xzqdm, f_xzqmc, f_fwzl, f_xzqdmsys, f_tbmj, f_sffz, f_status, f_task_state_tj, f_ismycreate, f_sjpc, f_createtime, " +
                                "f_fromid,  f_type, f_mpjg, f_bzqczzfwyy,f_updatetime, f_shape, f_requestid, f_sjbh, f_zu, f_mph, f_shape_g, f_changeshape) " +
                                "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?)", Table_Task_Prj_Jflz);
                m_DbUptmp.execSQL(strsql, new Object[]{
                        StringUtil.getString(prj.getId(), ""), StringUtil.getString(prj.getBizId(), ""), StringUtil.getString(prj.getTbbh(), ""), StringUtil.getString(prj.getXzqdm(), ""),
                        StringUtil.getString(prj.getXzqmc(), ""), StringUtil.getString(prj.getFwzl(), ""), StringUtil.getString(prj.getXzqdmsys(), ""), StringUtil.getString(prj.getArea(), ""),
                        prj.getSffz(), prj.getState(), prj.getTjState(), prj.ismycreate() ? 1 : 0, StringUtil.getString(prj.getSjpc(), ""),
                        StringUtil.getString(prj.getCreateTime(), ""), StringUtil.getString(prj.getFromId(), ""), StringUtil.getString(prj.getType(), "null", ""), prj.getMpjg(), StringUtil.getString(prj.getResult(), "null", ""),
                        StringUtil.getString(prj.getUpdatetime(), "null", ""), StringUtil.getString(prj.getShape(), "null", ""), StringUtil.getString(prj.getRequestid(), "null", ""), StringUtil.getString(prj.getSjbh(), "null", ""),
                        StringUtil.getString(prj.getZu(), "null", ""), StringUtil.getString(prj.getMph(), "null", ""), StringUtil.getString(prj.getShapeG(), "null", ""), prj.getChangeshape()});
            } else {
                buffer.append("importJflzPrjToUptmpDb id cannot be null");
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer.append("importJflzPrjToUptmpDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        }
        return true;
    }

    /**
     * The id is checked before any value is collected, so a tile without an id is rejected without
     * touching the database. Values go through ContentValues, so the columns are matched by name
     * rather than by position.
     */
    public boolean importJflzTbToUptmpDb(TaskJflzFw tb, StringBuffer buffer) {
        buffer.setLength(0);
        if (tb == null) return true;
        try {
            if (tb.getId() == null) {
                buffer.append("importJflzTbToUptmpDb id cannot be null");
                LogManager.saveErrLog(m_context, buffer.toString());
                return false;
            }

            // 组装待插入的字段值
            ContentValues contentValues = new ContentValues();
            // Several column names differ from the getter names; for example, getFwlb fills
            // f_fwyt, getFwxs fills f_fwlx, and getGrsfzh fills f_idcard. Keep this mapping when a
            // column or getter changes.
            contentValues.put("f_id", tb.getId());
            contentValues.put("f_tbid", tb.getPrjid());
            contentValues.put("f_fwbh", tb.getTbbh());
            contentValues.put("f_jslx", tb.getJslx());
            contentValues.put("f_fwyt", tb.getFwlb());
            contentValues.put("f_fwlx", tb.getFwxs());
            contentValues.put("f_tdly", tb.getTdqdfs());
            contentValues.put("f_jfyy", tb.getJfyy());
            contentValues.put("f_fwmj", tb.getFwmj());
            contentValues.put("f_kgsj", tb.getKgsj());
            contentValues.put("f_sfbccm", tb.getJszt_sfbccm());
            contentValues.put("f_grsf", tb.getJszt_zzmm());
            contentValues.put("f_jszt_xz", tb.getJszt_xz());
            contentValues.put("f_sffhyhyz", tb.getSffhyhyzzc());
            contentValues.put("f_fwsfcs", tb.getSfcz());
            contentValues.put("f_fwzdmj", tb.getQztdmj());
            contentValues.put("f_zygdmj", tb.getZygdmj());
            contentValues.put("f_ccbdqzjdmzmj", tb.getCgbdqfddzjdmj());
            contentValues.put("f_sffhcxgh", tb.getFhcxghqk());
            contentValues.put("f_sffhtdlyztghqk", tb.getFhtdlyztghqk());
            contentValues.put("f_sfzcxzcf", tb.getSfbxzcf());
            contentValues.put("f_sfsqfyqzzx", tb.getSfss());
            contentValues.put("f_bcsm", tb.getBcsm());
            contentValues.put("f_sffpxm", tb.getSffpxm());
            contentValues.put("f_requestid", tb.getRequestId());
            contentValues.put("f_createtime", tb.getCreatTime());
            contentValues.put("f_updatetime", tb.getUpdatetime());
            contentValues.put("f_submittime", tb.getSubmittime());
            contentValues.put("f_ismain", tb.ismain());
            contentValues.put("f_shape1", tb.getShape1());
            contentValues.put("f_lon", tb.getLon());
            contentValues.put("f_lat", tb.getLat());
            contentValues.put("f_shape_b", tb.getShapeB());
            contentValues.put("f_shape_g", tb.getShapeG());
            contentValues.put("f_sign", tb.getSign());
            contentValues.put("f_shape", tb.getShape());
            contentValues.put("f_drone_state", tb.getDroneState());
            contentValues.put("f_drone_time", tb.getDroneTime());
            contentValues.put("f_task_to_task_from_type", tb.getTask2TaskfromType());
            contentValues.put("f_task_to_task_orgid", tb.getTask2Taskorgid());
            contentValues.put("f_needhc", tb.isNeedhc());
            contentValues.put("f_xmmc", tb.getXmmc());
            contentValues.put("f_bmmc", tb.getBmmc());
            contentValues.put("f_zyyjjbntmj", tb.getZyyjjbntmj());
            contentValues.put("f_yhdzyy", tb.getYhdzyy());
            contentValues.put("f_zygdlx", tb.getZygdlx());
            contentValues.put("f_ydsxqk", tb.getYdsxqk());
            contentValues.put("f_myhfhgydsxyy", tb.getMyhfhgydsxyy());
            contentValues.put("f_fysfsl", tb.getFysfsl());
            contentValues.put("f_sfsjbmymqyq", tb.getSfsjbmymqyq());
            contentValues.put("f_lyqk", tb.getLyqk());
            contentValues.put("f_ybcncpdscxg", tb.getYbcncpdscxg());
            contentValues.put("f_hsjg", tb.getHsjg());
            contentValues.put("f_sjbh", tb.getSjbh());
            contentValues.put("f_sjpc", tb.getSjpc());
            contentValues.put("f_status", tb.getStatus());
            contentValues.put("f_fwzl", tb.getFwzl());
            contentValues.put("f_grxm", tb.getGrxm());
            contentValues.put("f_dwmc", tb.getDwmc());
            contentValues.put("f_jsztmc", tb.getJsztmc());
            contentValues.put("f_idcard", tb.getGrsfzh());
            contentValues.put("f_changeshape", tb.getChangeshape());
            // The surveyor name is read from the "user" preferences under "rname", with "" as the
            // fallback. The survey time is the moment of import.
            contentValues.put("f_dcrymc", (String) SharedPrefrencesUtil.getData(m_context, "user", "rname", ""));
            contentValues.put("f_dcsj", TimeUtil.stampToDate(System.currentTimeMillis()));

            // 执行插入
            long result = m_DbUptmp.insert(Table_Task_Tb_Jflz, null, contentValues);
            if (result == -1) {
                buffer.append("插入数据失败!");
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer.append("importJflzTbToUptmpDb error: ");
            buffer.append(ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        }
        return true;
    }

    //endregion
    // endregion
    //endregion

    //region ===============OSS上传===============
    /**
     * 申请OSS
     *
     */
    public boolean createOSSAndObs(SurveyApp m_App, StringBuffer buffer) {
        // Asks the survey logic to fill an ApplyOss with storage details. On success, it replaces
        // ossAndOBS with a client built from them; on failure, ossAndOBS is left as it was.
        buffer.setLength(0);
        PubDef.ApplyOss applyOss = new PubDef.ApplyOss();
        if (!m_App.getSurveyLogic().getapplyOSS(applyOss, buffer)) //申请OSS容器
        {
            return false;
        }
        ossAndOBS = new OSSAndOBS(m_context, applyOss);
        return true;
    }

    /**
     * OSS上传文件
     *
     * @param type 1-快拍 2-项目
     */
    private void UploadFileOss(final SurveyApp m_App, final int type, final boolean isJudge, final List<Media> listMedia, final StringBuffer buffer) {
        // Uploads the item at ossFileNumber and moves on from inside the success callback, so the
        // chain goes one file at a time. The list must be non-empty and the index in range. The
        // outcome is written to buffer inside the callbacks, not by this method's return.
        m_media.setId(listMedia.get(ossFileNumber).getId());
        m_media.setType(listMedia.get(ossFileNumber).getType());
        m_media.setServerpath(listMedia.get(ossFileNumber).getServerpath());
        m_media.setLocalPath(listMedia.get(ossFileNumber).getLocalPath());
        m_media.setMediaSize(listMedia.get(ossFileNumber).getMediaSize());

        // A new listener is attached at every step. Each callback therefore reads the same list
        // and buffer, and uses the shared index as it stands when the callback runs.
        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onSuccess() {
                if (ossAndOBS != null) {
                    // The server path is completed from the applied storage details, and then the
                    // media row is updated so that f_serverpath holds the full value.
                    listMedia.get(ossFileNumber).setFullServerPath(ossAndOBS.getApplyOss());
                    updateGalleryMediaToUptmpDb(listMedia.get(ossFileNumber), buffer); // 上传成功的时候更新一下这个数据
                }

                ++ossFileNumber;
                if (ossFileNumber < listMedia.size()) {
                    UploadFileOss(m_App, type, isJudge, listMedia, buffer);
                } else if (ossFileNumber == listMedia.size()) {
                    if (UploadFileService(m_App, type, isJudge,buffer)) {
                        buffer.append("上传成功！");
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                // A failure only appends text. The index is not advanced and no next step is
                // started, so the chain ends here.
                buffer.append("云端—" + error);
            }
        });

        // A missing local file counts as done. The index advances, and the next file, or the final
        // submit, runs directly.
        if (new File(m_media.getLocalPath()).exists()) { //文件存在，才上传
            ossAndOBS.putFile(m_media.getLocalPath(), m_media.getServerpath(), m_media.getType());
        } else  //文件不存在，那就换一个文件再上传一下
        {
            ++ossFileNumber; //文件不存在算是成功一个
            if (ossFileNumber < listMedia.size()) {
                UploadFileOss(m_App, type, isJudge, listMedia, buffer);
            } else if (ossFileNumber == listMedia.size()) {
                if (UploadFileService(m_App, type, isJudge,buffer)) {
                    buffer.append("上传成功！");
                }
            }
        }
    }

    /**
     * OSS上传文件
     *
     * @param type 1-快拍 2-项目
     */
    private void UploadFileOss(final SurveyApp m_App, final String taskType, final int type, final boolean isJudge, final List<Media> listMedia,
                               final Handler mHandler, final StringBuffer buffer) {
        // Handler-reporting version of the chain above: each success posts Upload_Speed, the end
        // posts Upload_Success or Upload_Fail, and a storage failure posts Upload_Fail and stops.
        m_media.setId(listMedia.get(ossFileNumber).getId());
        m_media.setType(listMedia.get(ossFileNumber).getType());
        m_media.setServerpath(listMedia.get(ossFileNumber).getServerpath());
        m_media.setLocalPath(listMedia.get(ossFileNumber).getLocalPath());
        m_media.setMediaSize(listMedia.get(ossFileNumber).getMediaSize());

        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onSuccess() {
                if (ossAndOBS != null) {
                    listMedia.get(ossFileNumber).setFullServerPath(ossAndOBS.getApplyOss());
                    updateGalleryMediaToUptmpDb(listMedia.get(ossFileNumber), buffer); // 上传成功的时候更新一下这个数据
                }

                ++ossFileNumber;
                // The size is cast to int before being multiplied, so a 2.7 size adds 2 * 1024 =
                // 2048 to the progress value.
                ossCurrentSize += (int) m_media.getMediaSize() * 1024;
                Message message = new Message();
                message.what = Upload_Speed;
                message.arg1 = ossCurrentSize;
                message.arg2 = ossTotalSize;
                mHandler.sendMessage(message);

                if (ossFileNumber < listMedia.size()) {
                    UploadFileOss(m_App, taskType, type, isJudge, listMedia, mHandler, buffer);
                } else if (ossFileNumber == listMedia.size()) {
                    // Submitting runs from inside the last success callback. The final message
                    // therefore reports the submit result, with the int type in obj on success.
                    if (UploadFileService(m_App, taskType, type, isJudge, mHandler, buffer)) {
                        message = new Message();
                        message.what = Upload_Success;
                        message.obj = type;
                        mHandler.sendMessage(message);
                    } else {
                        message = new Message();
                        message.what = Upload_Fail;
                        message.obj = buffer.toString();
                        mHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                // Posts the accumulated buffer text as the failure. Earlier files stay uploaded,
                // and their rows already hold the full server path.
                buffer.append("云端—" + error);

                Message message = new Message();
                message.what = Upload_Fail;
                message.obj = buffer.toString();
                mHandler.sendMessage(message);
            }
        });

        if (new File(m_media.getLocalPath()).exists()) { //文件存在，才上传
            ossAndOBS.putFile(m_media.getLocalPath(), m_media.getServerpath(), m_media.getType());
        } else  //文件不存在，那就换一个文件再上传一下
        {
            // A missing file is skipped without any progress message. The last skip still triggers
            // the submit and its final message.
            ++ossFileNumber; //文件不存在算是成功一个
            if (ossFileNumber < listMedia.size()) {
                UploadFileOss(m_App, taskType, type, isJudge, listMedia, mHandler, buffer);
            } else if (ossFileNumber == listMedia.size()) {
                Message message;
                if (UploadFileService(m_App, taskType, type, isJudge, mHandler, buffer)) {
                    message = new Message();
                    message.what = Upload_Success;
                    message.obj = type;
                    mHandler.sendMessage(message);
                } else {
                    message = new Message();
                    message.what = Upload_Fail;
                    message.obj = buffer.toString();
                    mHandler.sendMessage(message);
                }
            }
        }
    }

    //上传多媒体附件到OSS
    public void uploadMediaFileToOss(SurveyApp m_App, final Media media, final OperRecord record) throws Exception {
        // Uploads one media file on its own. The method throws only when storage details cannot be
        // obtained or the local file is missing. Errors inside the callbacks are printed, not
        // passed to the caller.
        StringBuffer buffer = new StringBuffer();
        if (!createOSSAndObs(m_App, buffer)) {
            throw new Exception("获取存储信息失败：" + buffer);
        }
        // The listener is set before putFile, so the success callback can fill the full server
        // path and then store the operation record.
        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onSuccess() {
                if (ossAndOBS != null) {
                    media.setFullServerPath(ossAndOBS.getApplyOss());
                }
                if (record != null) {
                    record.setData(StringUtil.getString(media.getOperJsonString(), "null", ""));
                    StringBuffer buffer = new StringBuffer();
                    boolean state = GalleryDbManager.getInstance(m_context).insertOperRecordToDb(record, buffer);
                    // A failed record insert is logged, and the exception built for it is caught
                    // right away. The caller therefore never sees it.
                    if (!state) {
                        Log.e("haha", "uploadMediaFileToJF: " + buffer);
                        try {
                            throw new Exception("多媒体信息写入失败：" + buffer);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                try {
                    throw new Exception("上传多媒体文件失败：" + error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The file check comes after the storage client is created, so a missing file still costs
        // one storage application.
        if (!new File(media.getLocalPath()).exists()) { //文件不存在
            throw new Exception("多媒体文件不存在");
        } else {
            ossAndOBS.putFile(media.getLocalPath(), media.getServerpath(), media.getType());
        }
    }

    //上传多媒体附件到JF数据
    public void uploadMediaFileToJF(Media media, JFunBoxEntity entity, OperRecord record) throws Exception {
        // Synchronous upload of one media file in four steps: preUpload gives an upload URL and
        // file id, upload sends the file, createLink (or getLink as a fallback) gives a link, and
        // the link's url becomes the download URL. Any empty reply or non-"OK" code throws.
        File file = new File(media.getLocalPath());
        if (!file.exists()) { //文件不存在
            throw new Exception("多媒体文件不存在");
        }
        try {
            String filename = FileUtil.getFileName(media.getLocalPath());
            // Owner and parent ids are parsed with getLong, with 0 as the fallback, and the media
            // size is rounded before being sent.
            String jsResult = JFunBoxFileUtil.preUpload(StringUtil.getLong(entity.getOwnerId(), 0L), StringUtil.getLong(entity.getParent(), 0L), filename, Math.round(media.getMediaSize()));
            if (TextUtils.isEmpty(jsResult)) {
                throw new Exception("多媒体预上传失败");
            }
            GwJSONObject jsonObject = new GwJSONObject(new JSONObject(jsResult));
            String uploadUrl = jsonObject.getString("uploadUrl");
            long fileId = jsonObject.getLong("fileId");
            if (!TextUtils.isEmpty(uploadUrl)) {
                jsResult = JFunBoxFileUtil.upload(uploadUrl, file);
                if (TextUtils.isEmpty(jsResult)) {
                    throw new Exception("多媒体上传失败");
                } else {
                    GwJSONObject result = new GwJSONObject(new JSONObject(jsResult));
                    if (result.getString("code").equalsIgnoreCase("OK")) {
                        String jsLink;
                        // When createLink throws, getLink is tried for the same owner and file id
                        // before giving up.
                        try {
                            jsLink = JFunBoxLinkUtil.createLink(StringUtil.getLong(entity.getOwnerId(), 0L), fileId, "direct", "static", "", "viewer");
                        } catch (Exception ex) {
                            jsLink = JFunBoxLinkUtil.getLink(StringUtil.getLong(entity.getOwnerId(), 0L), fileId, "");
                        }
                        if (TextUtils.isEmpty(jsLink)) {
                            throw new Exception("获取多媒体链接失败");
                        } else {
                            GwJSONObject jobject = new GwJSONObject(new JSONObject(jsLink));
                            String link = jobject.getString("url", "null", "");
                            Log.i("haha", "uploadMediaFileToJF: " + media.getId() + ",  " + link);
                            if (!TextUtils.isEmpty(link)) {
                                media.setDownloadUrl(link);
                                // The file id is stored as owner id, a dash and the numeric file
                                // id; for example, owner "12" and file id 345 give "12-345".
                                media.setFileId(entity.getOwnerId() + "-" + String.valueOf(fileId));
                                if (record != null) {
                                    //多媒体添加信息成功之后直接上传多媒体描述信息
                                    record.setData(StringUtil.getString(media.getOperJsonString(), "null", ""));
                                    StringBuffer buffer = new StringBuffer();
                                    boolean state = GalleryDbManager.getInstance(m_context).insertOperRecordToDb(record, buffer);
                                    if (!state) {
                                        Log.e("haha", "uploadMediaFileToJF: " + buffer);
                                        throw new Exception("多媒体信息写入失败：" + buffer);
                                    }
                                }
                            } else {
                                throw new Exception("获取多媒体链接为空");
                            }
                        }
                    } else {
                        throw new Exception("多媒体上传失败！");
                    }
                }
            } else {
                throw new Exception("uploadUrl为空");
            }
        } catch (Exception ex) {
            // Every failure thrown inside the try, including the ones raised above, is caught here
            // and thrown again with a fixed prefix. The caller sees that prefix followed by the
            // inner message. Only the missing-file check before the try escapes unwrapped.
            ex.printStackTrace();
            throw new Exception("多媒体上传失败：" + ex.getMessage());
        }
    }

    //上传多媒体文件到JF数据
    private void uploadMediaFileToJF(final SurveyApp m_App, final String taskType, final int type, final boolean isJudge, final List<Media> listMedia, final JFunBoxEntity entity,
                                     final Handler mHandler, final StringBuffer buffer) {
        // JF version of the chain, driven by direct recursion: each call uploads the item at
        // ossFileNumber and then calls itself for the next one. The media rows are written only
        // once the whole list is done, so a failure part way through leaves no JF links in the
        // upload database.
        buffer.setLength(0);
        boolean isUpload = false;
        // The server path is not copied into m_media here. This chain uses the local path only,
        // and the server path on each list item stays as it was.
        m_media.setId(listMedia.get(ossFileNumber).getId());
        m_media.setType(listMedia.get(ossFileNumber).getType());
        m_media.setLocalPath(listMedia.get(ossFileNumber).getLocalPath());
        m_media.setMediaSize(listMedia.get(ossFileNumber).getMediaSize());
        File file = new File(m_media.getLocalPath());
        if (file.exists()) { //文件存在，才上传
            try {
                String filename = FileUtil.getFileName(m_media.getLocalPath());
                String jsResult = JFunBoxFileUtil.preUpload(StringUtil.getLong(entity.getOwnerId(), 0L), StringUtil.getLong(entity.getParent(), 0L), filename, Math.round(m_media.getMediaSize()));
                // Each nested step goes on only when the previous one returned something usable.
                // Any empty reply or non-"OK" code leaves isUpload false without an exception.
                if (!TextUtils.isEmpty(jsResult)) {
                    GwJSONObject jsonObject = new GwJSONObject(new JSONObject(jsResult));
                    String uploadUrl = jsonObject.getString("uploadUrl");
                    long fileId = jsonObject.getLong("fileId");
                    if (!TextUtils.isEmpty(uploadUrl)) {
                        jsResult = JFunBoxFileUtil.upload(uploadUrl, file);
                        if (!TextUtils.isEmpty(jsResult)) {
                            GwJSONObject result = new GwJSONObject(new JSONObject(jsResult));
                            if (result.getString("code").equalsIgnoreCase("OK")) {
                                String jsLink;
                                try {
                                    jsLink = JFunBoxLinkUtil.createLink(StringUtil.getLong(entity.getOwnerId(), 0L), fileId, "direct", "static", "", "viewer");
                                } catch (Exception ex) {
                                    jsLink = JFunBoxLinkUtil.getLink(StringUtil.getLong(entity.getOwnerId(), 0L), fileId, "");
                                }
                                if (!TextUtils.isEmpty(jsLink)) {
                                    GwJSONObject jobject = new GwJSONObject(new JSONObject(jsLink));
                                    String link = jobject.getString("url", "null", "");
                                    Log.i("haha", "uploadMediaFileToJF: " + listMedia.get(ossFileNumber).getId() + ",  " + link);
                                    listMedia.get(ossFileNumber).setDownloadUrl(link);
                                    listMedia.get(ossFileNumber).setFileId(entity.getOwnerId() + "-" + String.valueOf(fileId));
                                    isUpload = true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                buffer.append("uploadMediaFileToJF error: " + ex.getMessage());
                Message message = new Message();
                message.what = Upload_Fail;
                message.obj = ex.getMessage();
                mHandler.sendMessage(message);
                return;
            }
            if (!isUpload) {
                Message message = new Message();
                message.what = Upload_Fail;
                message.obj = "多媒体上传失败";
                mHandler.sendMessage(message);
            } else {
                ++ossFileNumber;
                // Unlike the ossAndOBS callbacks, the size is multiplied as a double before the
                // sum is cast, so a 2.7 size adds 2764.
                ossCurrentSize = (int) (ossCurrentSize + m_media.getMediaSize() * 1024.0);
                Message message = new Message();
                message.what = Upload_Speed;
                message.arg1 = ossCurrentSize;
                message.arg2 = ossTotalSize;
                mHandler.sendMessage(message);

                if (ossFileNumber < listMedia.size()) {
                    uploadMediaFileToJF(m_App, taskType, type, isJudge, listMedia, entity, mHandler, buffer);
                } else if (ossFileNumber == listMedia.size()) {
                    // Every item's download URL, file id and server path are written in one pass
                    // before the submit. Items whose rows were deleted as missing are simply not
                    // found, and update does nothing for them.
                    for (Media media : listMedia) {
                        updateGalleryMediaToUptmpDb(media, buffer); // 上传成功的时候更新一下这个数据
                    }
                    if (UploadFileService(m_App, taskType, type, isJudge,mHandler, buffer)) {
                        message = new Message();
                        message.what = Upload_Success;
                        message.obj = type;
                        mHandler.sendMessage(message);
                    } else {
                        message = new Message();
                        message.what = Upload_Fail;
                        message.obj = buffer.toString();
                        mHandler.sendMessage(message);
                    }
                }
            }
        } else {
            // A missing local file is removed both from the upload media table and from the
            // gallery database through deleteMediaByID, and then counts as done.
            deleteGalleryMediaToUptmpDb(m_media, buffer);
            ++ossFileNumber; //文件不存在算是成功一个
            if (ossFileNumber < listMedia.size()) {
                uploadMediaFileToJF(m_App, taskType, type, isJudge, listMedia, entity, mHandler, buffer);
            } else if (ossFileNumber == listMedia.size()) {
                for (Media media : listMedia) {
                    updateGalleryMediaToUptmpDb(media, buffer); // 上传成功的时候更新一下这个数据
                }
                Message message;
                if (UploadFileService(m_App, taskType, type, isJudge, mHandler, buffer)) {
                    message = new Message();
                    message.what = Upload_Success;
                    message.obj = type;
                    mHandler.sendMessage(message);
                } else {
                    message = new Message();
                    message.what = Upload_Fail;
                    message.obj = buffer.toString();
                    mHandler.sendMessage(message);
                }
            }
        }
    }


    /**
     * 更新当前media指定对象
     *
     * @param media 多媒体
     */
    private boolean updateGalleryMediaToUptmpDb(Media media, StringBuffer buffer) {
        // Writes only the download URL, file id and server path. When no row has this id, nothing
        // changes and the method still returns true.
        buffer.setLength(0);

        String strsql;
        Cursor cursor = null;
        try {
            strsql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", Table_media);
            cursor = m_DbUptmp.rawQuery(strsql, new String[]{String.valueOf(media.getId())});
            // The select only serves as an existence check before the update.
            if (cursor.moveToNext()) //记录已存在，那就更新一下
            {
                strsql = String.format(Locale.getDefault(), "update %s set f_downloadurl = ?, f_fileid = ?, f_serverpath = ? where f_id = ?",
                        Table_media);
                m_DbUptmp.execSQL(strsql, new Object[]{StringUtil.getString(media.getDownloadUrl(), ""), StringUtil.getString(media.getFileId(), ""), StringUtil.getString(media.getServerpath(), ""), String.valueOf(media.getId())});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer.append("updateGalleryMediaToUptmpDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * 删除当前media指定对象
     *
     * @param media 多媒体
     */
    private boolean deleteGalleryMediaToUptmpDb(Media media, StringBuffer buffer) {
        // Deletes the row from the upload database, then asks GalleryDbManager to delete the same
        // media from the main database. The result of that second call is not checked, and it
        // reuses the caller's buffer.
        buffer.setLength(0);

        String strsql;
        try {
            strsql = String.format(Locale.getDefault(), "delete from %s where f_id = ?", Table_media);
            m_DbUptmp.execSQL(strsql, new Object[]{String.valueOf(media.getId())});
        } catch (Exception ex) {
            ex.printStackTrace();
            buffer.append("updateGalleryMediaToUptmpDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, buffer.toString());
            return false;
        }
        GalleryDbManager.getInstance(m_context).deleteMediaByID(media.getId(), null, media.getGalleryOrDailyTaskId(), false, false, buffer);
        return true;
    }

    /**
     * 向服务器上传项目信息
     *
     * @param buffer 错误信息
     */
    private boolean UploadFileService(SurveyApp m_App, int type, boolean isJudge,StringBuffer buffer) {
        // Ends the storage session, closes the upload database so the whole file can be handed
        // over, and then submits it by type. SNAP goes through uploadGallery, YBRW through
        // uploadOrgGallery with entities, and any other type returns true without submitting.
        if (ossAndOBS != null) {
            ossAndOBS.uploadFinish();
        }
        // The handle is closed but not nulled. Any later write through m_DbUptmp needs
        // importGalleryListToUptmpDb to run again first.
        if (m_DbUptmp != null) m_DbUptmp.close();
        buffer.setLength(0);

        String filepath = SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_UPTMP.db";
        if (type == UptmpDbManager.UPLOAD_DATA_TYPE_SNAP) { //图斑上传
            if (!m_App.getSurveyLogic().uploadGallery(null,isJudge, new File(filepath), null, buffer)) {
                return false;
            }

        } else if (type == UptmpDbManager.UPLOAD_DATA_TYPE_YBRW) {

            if (!m_App.getSurveyLogic().uploadOrgGallery(null,isJudge, new File(filepath), null, entities, buffer))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * 向服务器上传项目信息
     *
     * @param buffer 错误信息
     */
    private boolean UploadFileService(SurveyApp m_App, String taskType, int type,boolean isJudge, Handler mHandler, StringBuffer buffer) {
        // Handler version of the submit. It first posts Upload_Speed with current equal to total,
        // which shows full progress before the server call starts. Task uploads go through
        // uploadTaskGallery; non-task YBRW uploads are first checked for tiles without a shape.
        if (ossAndOBS != null) {
            ossAndOBS.uploadFinish();
        }
        if (m_DbUptmp != null) m_DbUptmp.close();
        Message message = new Message();
        message.what = Upload_Speed;
        message.arg1 = ossTotalSize;
        message.arg2 = ossTotalSize;
        mHandler.sendMessage(message);

        buffer.setLength(0);

        String filepath = SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_UPTMP.db";
        if (type == UptmpDbManager.UPLOAD_DATA_TYPE_SNAP) { //图斑上传
            if (!m_App.getSurveyLogic().uploadGallery(null,isJudge, new File(filepath), null, buffer)) {
                return false;
            }

        } else if (type == UptmpDbManager.UPLOAD_DATA_TYPE_YBRW) {
            // For non-task YBRW uploads, a basic row whose f_shape is NULL or blank blocks the
            // whole submit. For example, one such row makes the count 1, so the method fails with
            // a fixed message and nothing is sent.
            if (TextUtils.isEmpty(taskType)) {//非任务外业
                SQLiteDatabase db = null;
                Cursor cursor = null;
                boolean isTask = false;
                try {
                    // A separate handle is opened, because m_DbUptmp was closed just above. It is
                    // closed again in finally before the file is submitted.
                    db = SQLiteDatabase.openDatabase(filepath, null, SQLiteDatabase.OPEN_READWRITE);
                    // 检查是否存在没有勾绘范围的图斑
                    String sql = "SELECT COUNT(*) FROM basic WHERE f_shape IS NULL OR TRIM(f_shape) = ''";
                    cursor = db.rawQuery(sql, null);
                    if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                        isTask = true;
                    }
                } catch (Exception ex) {
                    Log.e("上传随手拍", ex.getLocalizedMessage(), ex);
                    buffer.setLength(0);
                    buffer.append("提交随手拍失败：");
                    buffer.append(ex.getLocalizedMessage());
                    return false;
                } finally {
                    if (cursor != null) cursor.close();
                    if (db != null) db.close();
                }
                if (isTask) {
                    buffer.setLength(0);
                    buffer.append("存在没有勾绘范围的数据，无法提交");
                    return false;
                }
                if (!m_App.getSurveyLogic().uploadOrgGallery(null,isJudge, new File(filepath), null, entities, buffer)) {
                    return false;
                }
            } else {//任务外业
                // Task uploads pass both entity lists to uploadTaskGallery. The non-task shape
                // check does not run for them.
                if (!m_App.getSurveyLogic().uploadTaskGallery(null, taskType, new File(filepath), null, entities, xfjbBackEntitiys, buffer)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * OSS上传文件
     *
     */
    public void uploadMediaListToOss(SurveyApp m_App, final List<Media> listMedia,final OSSAndOBS.OnOSSAndOBSListener onOSSAndOBSListener) {
        // Applies for storage and, when the app has no storage details yet, stores the applied
        // ones on the app. It then attaches the caller's listener once and calls putFile for each
        // item in order.
        if (createOSSAndObs(m_App, new StringBuffer())) {
            if (m_App.getApplyOss() == null) {
                m_App.setApplyOss(ossAndOBS.getApplyOss());
            }
            ossAndOBS.setOnOSSAndOBSListener(onOSSAndOBSListener);

            // The first item with an empty path or a missing file reports onFailure and stops the
            // loop. Items before it have already been handed to putFile.
            for(Media media: listMedia) {
                if (TextUtils.isEmpty(media.getLocalPath())) {
                    onOSSAndOBSListener.onFailure("文件路径为空");
                    return;
                }
                if (new File(media.getLocalPath()).exists()) { //文件存在，才上传
                    ossAndOBS.putFile(media.getLocalPath(), media.getServerpath(), media.getType());
                } else
                {
                    onOSSAndOBSListener.onFailure("找不到文件");
                    return;
                }
            }
        } else {
            onOSSAndOBSListener.onFailure("获取云盘信息失败");
        }
    }

    //上传多媒体文件到OSS
    private void uploadMediaFileToOss(final List<Media> listMedia, final Gallery gallery, final Handler mHandler,
                                      final Bundle bundle, final StringBuffer buffer) {

        // Media-only ossAndOBS chain. It writes nothing to the upload database and only advances
        // and reports progress through the handler. ossMediaList must already be set by
        // uploadMediaFilesToOss, because the success message returns it.
        m_media.setId(listMedia.get(ossFileNumber).getId());
        m_media.setType(listMedia.get(ossFileNumber).getType());
        m_media.setServerpath(listMedia.get(ossFileNumber).getServerpath());
        m_media.setLocalPath(listMedia.get(ossFileNumber).getLocalPath());
        m_media.setMediaSize(listMedia.get(ossFileNumber).getMediaSize());

        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onSuccess() {
                if (ossAndOBS != null) {
                    listMedia.get(ossFileNumber).setFullServerPath(ossAndOBS.getApplyOss());
                }

                ++ossFileNumber;
                ossCurrentSize += (int) m_media.getMediaSize() * 1024;
                Message message = new Message();
                message.what = Upload_Speed;
                message.arg1 = ossCurrentSize;
                message.arg2 = ossTotalSize;
                mHandler.sendMessage(message);

                if (ossFileNumber < listMedia.size()) {
                    uploadMediaFileToOss(listMedia, gallery, mHandler, bundle, buffer);
                } else if (ossFileNumber == listMedia.size()) {
                    message = new Message();
                    message.what = Upload_Success;
                    // The success message carries the full list saved in ossMediaList, not the
                    // filtered list being walked.
                    message.obj = ossMediaList;
                    // Without a caller bundle, a new one is built holding the gallery under the
                    // key "gallery". Otherwise the caller's bundle is sent unchanged.
                    if (bundle == null) {
                        Bundle data = new Bundle();
                        data.putSerializable("gallery", gallery);
                        message.setData(data);
                    } else {
                        message.setData(bundle);
                    }
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String error) {
                buffer.append("云端—" + error);
                Message message = new Message();
                message.what = Upload_Fail;
                message.obj = buffer.toString();
                mHandler.sendMessage(message);
            }
        });

        if (new File(m_media.getLocalPath()).exists()) { //文件存在，才上传
            ossAndOBS.putFile(m_media.getLocalPath(), m_media.getServerpath(), m_media.getType());
        } else  //文件不存在，那就换一个文件再上传一下
        {
            // A missing file is skipped silently. When it is the last item, the chain still posts
            // Upload_Success.
            ++ossFileNumber; //文件不存在算是成功一个
            if (ossFileNumber < listMedia.size()) {
                uploadMediaFileToOss(listMedia, gallery, mHandler, bundle, buffer);
            } else if (ossFileNumber == listMedia.size()) {
                Message message = new Message();
                message.what = Upload_Success;
                message.obj = ossMediaList;
                if (bundle == null) {
                    Bundle data = new Bundle();
                    data.putSerializable("gallery", gallery);
                    message.setData(data);
                } else {
                    message.setData(bundle);
                }
                mHandler.sendMessage(message);
            }
        }
    }

    //上传多媒体文件到OSS
    private void uploadMediaFileToOss(final List<Media> listMedia, final Gallery gallery, final Handler mHandler,
                                      final StringBuffer buffer) {
        // Same chain without a bundle, so the success message carries the gallery in a new bundle.
        uploadMediaFileToOss(listMedia, gallery, mHandler, null, buffer);
    }

    //上传一组多媒体文件到OSS
    public void uploadMediaFilesToOss(SurveyApp m_App, List<Media> mediaList, Gallery gallery, Handler mHandler, Bundle bundle,
                                      StringBuffer buffer) {
        // Entry point for uploading a media list without a submit step. It resets the shared
        // counters and applies for storage, posting Upload_Fail with the buffer text when that
        // fails.
        buffer.setLength(0);
        ossFileNumber = 0;
        ossTotalSize = 10 * 1024;
        ossCurrentSize = 0;
        if (!createOSSAndObs(m_App, buffer)) {
            Message message = new Message();
            message.what = UptmpDbManager.Upload_Fail;
            message.obj = buffer.toString();
            mHandler.sendMessage(message);
            return;
        }
        //只上传服务器路径不为网络地址的多媒体
        List<Media> listMedia = new ArrayList<>();
        for (Media media : mediaList) {
            // Only items whose server path is non-empty and does not start with "http" are sent.
            // For example, "dir/a.jpg" is uploaded, while a path starting with "http" or an empty
            // path is skipped.
            if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http")) {
                listMedia.add(media);
            }
        }
        for (int i = 0; i < listMedia.size(); i++) {
            // Adds each selected item's size, truncated to int, times 1024 to the 10240 base.
            ossTotalSize += (int) listMedia.get(i).getMediaSize() * 1024;
        }
        if (listMedia.size() > 0) {
            ossMediaList = mediaList;
            uploadMediaFileToOss(listMedia, gallery, mHandler, bundle, buffer);
        } else {
            // When nothing needs uploading, Upload_Success is posted at once with the original
            // list, so the receiver handles both cases the same way.
            Message message = new Message();
            message.what = UptmpDbManager.Upload_Success;
            message.obj = mediaList;
            if (bundle == null) {
                Bundle data = new Bundle();
                data.putSerializable("gallery", gallery);
                message.setData(data);
            } else {
                message.setData(bundle);
            }
            mHandler.sendMessage(message);
        }
    }

    //上传一组多媒体文件到OSS
    public void uploadMediaFilesToOss(SurveyApp m_App, List<Media> mediaList, Gallery gallery, Handler mHandler,
                                      StringBuffer buffer) {
        // Same entry point without a bundle.
        uploadMediaFilesToOss(m_App, mediaList, gallery, mHandler, null, buffer);
    }
    //endregion

    //region ===============上传===============

    /**
     * 上传图斑及其多媒体
     *
     */
    public void uploadGallery(SurveyApp m_App, int type, boolean isJudge, List<Gallery> uploadGallery, StringBuffer buffer) {

        // StringBuffer-reporting upload. Unlike the handler versions, it collects every media item
        // of each tile, including applied ones, before applying for storage. An empty list goes
        // straight to the submit.
        buffer.setLength(0);
        ossFileNumber = 0;
        ossTotalSize = 10 * 1024;
        ossCurrentSize = 0;
        List<Media> listMedia = new ArrayList<>();
        for (int i = 0; i < uploadGallery.size(); i++) {
            List<Media> list = new ArrayList<>();
            // A failed media lookup returns with the error in buffer, before any storage
            // application.
            if (!GalleryDbManager.getInstance(m_context).getMediaListByGalleryIdFromDb(uploadGallery.get(i).getId(), list, buffer)) {
                return;
            }
            listMedia.addAll(list);
        }

        if (!createOSSAndObs(m_App, buffer)) {
            return;
        }
        for (int i = 0; i < listMedia.size(); i++) {
            ossTotalSize += (int) listMedia.get(i).getMediaSize() * 1024;
        }

        if (listMedia.size() > 0) {
            UploadFileOss(m_App, type, isJudge, listMedia, buffer);
        } else if (UploadFileService(m_App, type, isJudge, buffer)) {
            buffer.append("上传成功！");
        }
    }

    /**
     * 创建专用版图片上传信息到服务
     *
     */
    public void uploadGallery(SurveyApp m_App, String taskType, int type, boolean isJudge,List<Gallery> uploadGallery, List<TaskPrj> prjList, Handler mHandler, StringBuffer buffer) {

        // Handler-reporting upload. It collects the unapplied media of each tile and, for code
        // "7", the unapplied media of each project's main Fw record when no uploaded tile has that
        // Fw id. It then applies for storage and either starts the chain or submits directly.
        buffer.setLength(0);
        ossFileNumber = 0;
        ossTotalSize = 10 * 1024;
        ossCurrentSize = 0;
        List<Media> listMedia = new ArrayList<>();
        for (int i = 0; i < uploadGallery.size(); i++) {
            List<Media> list = new ArrayList<>();
            if (!GalleryDbManager.getInstance(m_context).getMediaListByGalleryIdFromDb(uploadGallery.get(i).getId(), list, buffer)) {
                Message message = new Message();
                message.what = UptmpDbManager.Upload_Fail;
                message.obj = buffer.toString();
                mHandler.sendMessage(message);
                return;
            }

            for (int j = 0; j < list.size(); j++) {
                if (!list.get(j).isApplied()) {
                    listMedia.add(list.get(j));
                }
            }
        }

        //添加未勾绘工地的多媒体
        if ("7".equals(taskType) && prjList != null && prjList.size() > 0) {
            for (TaskPrj prj : prjList) {
                List<Media> mediaList = new ArrayList<>();
                TaskJflzFw fw = new TaskJflzFw();
                if (!GalleryDbManager.getInstance(m_context).getJflzFwMainByPrjIdFromDb(prj.getId(), fw, buffer)) {
                    Message message = new Message();
                    message.what = UptmpDbManager.Upload_Fail;
                    message.obj = buffer.toString();
                    mHandler.sendMessage(message);
                    return;
                }
                boolean isExit = false;
                for (Gallery gallery : uploadGallery) {
                    // An Fw record already present among the uploaded tiles is skipped, because
                    // its media were collected in the first loop.
                    if (gallery.getId().equals(fw.getId())) {
                        isExit = true;
                        break;
                    }
                }
                if(isExit) continue;
                if (!GalleryDbManager.getInstance(m_context).getMediaListByGalleryIdFromDb(fw.getId(), mediaList, buffer)) {
                    Message message = new Message();
                    message.what = UptmpDbManager.Upload_Fail;
                    message.obj = buffer.toString();
                    mHandler.sendMessage(message);
                    return;
                }
                for (Media media : mediaList) {
                    if (!media.isApplied()) {
                        listMedia.add(media);
                    }
                }
            }
        }

        // Storage is applied for only after all media were gathered, so a lookup failure earlier
        // never starts a storage session.
        if (!createOSSAndObs(m_App, buffer)) {
            Message message = new Message();
            message.what = UptmpDbManager.Upload_Fail;
            message.obj = buffer.toString();
            mHandler.sendMessage(message);
            return;
        }
        // The total uses the same truncated sizes as the per-file progress in UploadFileOss. With
        // no files, the total stays at 10240.
        for (int i = 0; i < listMedia.size(); i++) {
            ossTotalSize += (int) listMedia.get(i).getMediaSize() * 1024;
        }

        if (listMedia.size() > 0) {
            UploadFileOss(m_App, taskType, type, isJudge, listMedia, mHandler, buffer);
        } else {
            Message message;
            //直接推送关系库
            if (UploadFileService(m_App, taskType, type, isJudge, mHandler, buffer)) {
                message = new Message();
                message.what = UptmpDbManager.Upload_Success;
                message.obj = type;
                mHandler.sendMessage(message);
            } else {
                message = new Message();
                message.what = UptmpDbManager.Upload_Fail;
                message.obj = buffer.toString();
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * 创建专用版图片上传信息到服务
     *
     */
    public void uploadGalleryJF(SurveyApp m_App, String taskType, int type, boolean isJudge,List<Gallery> uploadGallery, Handler mHandler, StringBuffer buffer) {

        // Logs whether this runs on the main thread. The JF steps below make blocking calls one
        // file after another on the calling thread.
        Log.i("test", "uploadGalleryJF: is in main  " + (Looper.getMainLooper() == Looper.myLooper()));
        buffer.setLength(0);
        ossFileNumber = 0;
        ossTotalSize = 10 * 1024;
        ossCurrentSize = 0;
        List<Media> listMedia = new ArrayList<>();
        for (int i = 0; i < uploadGallery.size(); i++) {
            List<Media> list = new ArrayList<>();
            if (!GalleryDbManager.getInstance(m_context).getMediaListByGalleryIdFromDb(uploadGallery.get(i).getId(), list, buffer)) {
                Message message = new Message();
                message.what = UptmpDbManager.Upload_Fail;
                message.obj = buffer.toString();
                mHandler.sendMessage(message);
                return;
            }

            for (int j = 0; j < list.size(); j++) {
                if (!list.get(j).isApplied()) {
                    listMedia.add(list.get(j));
                }
            }
        }
        // Only when there are unapplied media does the method fetch storage box info and log in.
        // Otherwise it submits directly, without touching the JF store.
        if (CollectionUtil.isNotEmpty(listMedia)) {

            JFunBoxEntity entity = new JFunBoxEntity();
            boolean state = false;
            // SNAP uses the personal box and YBRW the organisation box. Any other type leaves
            // state false, which fails with whatever text is in the buffer.
            if (type == UPLOAD_DATA_TYPE_SNAP) {
                state = m_App.getSurveyLogic().getPersonJFunBoxInfo(entity, buffer);
            } else if (type == UPLOAD_DATA_TYPE_YBRW) {
                state = m_App.getSurveyLogic().getOrganJFunBoxInfo(entity, buffer);
            }
            if (!state) {
                Message message = new Message();
                message.what = UptmpDbManager.Upload_Fail;
                message.obj = buffer.toString();
                mHandler.sendMessage(message);
                return;
            }
            // All four fields (login name, password, owner id and parent) must be non-empty. The
            // owner and parent feed preUpload, and the login pair feeds init.
            if (TextUtils.isEmpty(entity.getLoginName()) || TextUtils.isEmpty(entity.getPassword())
                    || TextUtils.isEmpty(entity.getOwnerId()) || TextUtils.isEmpty(entity.getParent())) {
                Message message = new Message();
                message.what = UptmpDbManager.Upload_Fail;
                message.obj = "云盘信息为空";
                mHandler.sendMessage(message);
                return;
            }
            try {
                // Logs in once for the whole list before the first upload. An init error is posted
                // as Upload_Fail with its message.
                JFunBoxCommonUtil.init(entity.getLoginName(), entity.getPassword());
            } catch (Exception ex) {
                Message message = new Message();
                message.what = UptmpDbManager.Upload_Fail;
                message.obj = ex.getMessage();
                mHandler.sendMessage(message);
                return;
            }
            for (int i = 0; i < listMedia.size(); i++) {
                ossTotalSize += (int) listMedia.get(i).getMediaSize() * 1024;
            }

            // Starts the synchronous JF chain at index 0. It posts its own progress, success and
            // failure messages, including the submit result after the last file.
            uploadMediaFileToJF(m_App, taskType, type, isJudge, listMedia, entity, mHandler, buffer);
        } else {
            Message message;
            //直接推送关系库
            if (UploadFileService(m_App, taskType, type, isJudge, mHandler, buffer)) {
                message = new Message();
                message.what = UptmpDbManager.Upload_Success;
                message.obj = type;
                mHandler.sendMessage(message);
            } else {
                message = new Message();
                message.what = UptmpDbManager.Upload_Fail;
                message.obj = buffer.toString();
                mHandler.sendMessage(message);
            }
        }
    }
    //endregion
}
