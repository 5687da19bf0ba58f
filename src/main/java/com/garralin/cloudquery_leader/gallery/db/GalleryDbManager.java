package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DbUtil;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton that owns the gallery SQLite database. The constructor opens it and brings its tables
 * and columns up to the schema this class expects.
 */
public class GalleryDbManager {
    private static final String TASK_LAYER_TABLE = "task_layer";
    private static final String Table_media = "media";
    private static final String Table_basic = "basic";
    private static final String Table_Oper_Record = "operrecord";
    private static final String Table_uploadrecord = "uploadrecord";
    private static final String Table_Task_Biz = "task_biz";
    private static final String Table_Task_Load_Record = "task_load_record";
    private static final String Table_Task_Prj_Dczf = "tb_task_dczf_prj";
    /**
     * The Jflz and Lzgd constants name the same project table, and the same holds for their Tb_
     * counterparts, so both task kinds read and write the same rows.
     */
    private static final String Table_Task_Prj_Jflz = "tb_app_task_lzgd_prj";
    private static final String Table_Task_Prj_Lzgd = "tb_app_task_lzgd_prj";
    private static final String Table_Task_Prj_Rcxc = "tb_task_rcxc_prj";
    private static final String Table_Task_Prj_Wjbs = "tb_task_wjbs_prj";
    private static final String Table_Task_Prj_Xfjb = "tb_task_complaint_prj";
    private static final String Table_Task_Prj_Xmjg = "tb_task_xmjg_prj";
    private static final String Table_Task_Prj_Ybrw = "tb_app_task_prj";
    private static final String Table_Task_Tb_Dczf = "tb_task_dczf";
    private static final String Table_Task_Tb_Jflz = "tb_app_task_lzgd_zd";
    private static final String Table_Task_Tb_Lzgd = "tb_app_task_lzgd_zd";
    private static final String Table_Task_Tb_Rcxc = "tb_task_rcxc";
    private static final String Table_Task_Tb_Wjbs = "tb_task_wjbs";
    private static final String Table_Task_Tb_Xfjb = "tb_task_complaint";
    private static final String Table_Task_Tb_Xmjg = "tb_task_xmjg";
    private static final String Table_Task_Tb_Ybrw = "tb_app_task";
    private static GalleryDbManager galleryDbManager; // use for singleton pattern
    public static int ERROR_TYPE = -999;
    public static int NO_TYPE = -998;
    public static final int PageSize = 20;

    private static final String COLUMN_DOUBLE = "DOUBLE";
    private static final String COLUMN_INT = "INT";
    private static final String COLUMN_NVARCHAR2 = "NVARCHAR2";

    private static SQLiteDatabase m_DbGallery = null; // 数据库
    Map<String, String> columnMap = new HashMap<>();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private String f_bz = "f_bz";
    private String f_xsxg = "f_xsxg";
    private String f_color = "f_color";
    private String f_taskid = "f_taskid";
    private String f_taskname = "f_taskname";
    private Context m_context = null; // 上下文对象

    private _3DMediaDbHelper dMediaDbHelper;
    private _2DMediaFlyDbHelper _2dflyDbHelper;

    /**
     * 私有构造
     *
     * @param context
     */
    private GalleryDbManager(Context context) {
        m_context = context;
        StringBuffer stringBuffer = new StringBuffer();
        // Every later step uses the handle opened here. If opening fails, the helpers, checks and
        // data conversions are all skipped.
        if (!initDb(context, SurveyApp.GALLERY_DB_PATH, stringBuffer)) {
            galleryDbManager = null;
        } else {
            dMediaDbHelper = new _3DMediaDbHelper(m_context, m_DbGallery);
            _2dflyDbHelper = new _2DMediaFlyDbHelper(m_context, m_DbGallery);

            // A failed check clears the singleton but does not stop the checks after it. The steps
            // shown here empty stringBuffer first, so it only keeps the latest step's message.
            if (!checkOperRecordTable(stringBuffer)) {
                galleryDbManager = null;
            }

            if (!checkAndCreateRecordTable(stringBuffer)) {
                galleryDbManager = null;
            }

            if (!initDbBasicTableColumn(stringBuffer)) {
                galleryDbManager = null;
            }

            if (!checkAndCreateYwTable(stringBuffer)) {
                galleryDbManager = null;
            }

            if (!checkMediaTable(stringBuffer)) {
                galleryDbManager = null;
            }
            dMediaDbHelper.check3DMediaFields(stringBuffer);
            _2dflyDbHelper.check2DMediaFields(stringBuffer);
            // 处理之前存在的数据
            if (m_DbGallery != null) {
                handleCreateTimeInDb(stringBuffer);
                handleDrawShape(stringBuffer);
                handleOldDczfOwnState(stringBuffer);
                handleDczfLevelInDb(stringBuffer);
                handleOldDczfXztb(stringBuffer);
                handleJflzFwCenterPoint(stringBuffer);
                handleJflzSfbccm(stringBuffer);
            }

            if (m_DbGallery != null) {
                createTaskLayerTable(stringBuffer);
                checkTaskLoadRecordTable(stringBuffer);
            }
        }
    }

    /**
     * Returns true when the column already exists, so it can run on every start. It returns false
     * only when ALTER TABLE throws. The name and type go into the SQL text as they are, so pass
     * only fixed identifiers.
     */
    private boolean addBasicTableColumn(String columnName, String dataType, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        if (!DbUtil.checkColumnExists2(m_DbGallery, Table_basic, columnName, stringBuffer)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s %s ", Table_basic, columnName, dataType);
                m_DbGallery.execSQL(sql);
            } catch (Exception ex) {
                stringBuffer.append("addBasicTableColumn error: ");
                stringBuffer.append(ex.toString());
                LogManager.saveErrLog(m_context, "addBasicTableColumn error: " + ex.getMessage());
                return false;
            }
        }

        return true;
    }


    private boolean checkAndCreateRecordTable(StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        // The table is created only when it is missing. An existing table keeps its columns as
        // they are.
        if (!DbUtil.sqlTableIsExist(m_DbGallery, Table_uploadrecord, stringBuffer)) {
            try {
                String createStr = String.format(Locale.CHINA, "create table %s (f_id varchar,f_type integer,f_uploadtime varchar," +
                        "f_cloudid varchar)", Table_uploadrecord);
                m_DbGallery.execSQL(createStr);
            } catch (Exception ex) {
                stringBuffer.append(ex.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateRecordTable error: " + ex.getMessage());
                return false;
            }
        }

        return true;
    }

    /**
     * The task table is matched on f_prjid and the project table on f_id, so every task under the
     * project becomes locally created, not uploaded and not submitted. Any exception is logged and
     * returns false.
     */
    private boolean changeDczfTaskToMyCreate(String taskID, boolean isDelete, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        boolean bResult = false;
        try {
            String updateTask = String.format(Locale.getDefault(), "update %s set f_ismycreate = 1, f_isuploaded = 0, f_task_state_tj = 0 where f_prjid = ?",
                    Table_Task_Tb_Dczf);
            m_DbGallery.execSQL(updateTask, new Object[]{taskID});

            String updatePrj;
            // Both branches set f_sourcetype to 1. The delete branch also blanks f_code.
            if (!isDelete)
                updatePrj = String.format(Locale.getDefault(), "update %s set f_ismytask = 1, f_sourcetype = %d where f_id = ?", Table_Task_Prj_Dczf, 1);
            else
                updatePrj = String.format(Locale.getDefault(), "update %s set f_ismytask = 1, f_code = '', f_sourcetype = %d where f_id = ?", Table_Task_Prj_Dczf, 1);
            m_DbGallery.execSQL(updatePrj, new Object[]{taskID});

            bResult = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            stringBuffer.append("changeDczfTaskToMyCreate error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, stringBuffer.toString());
        }

        return bResult;
    }
}
