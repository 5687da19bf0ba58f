package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.log.LogManager;
import android.database.Cursor;
import com.garralin.cloudquery_leader.util.DbUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import android.text.TextUtils;
import androidx.collection.ArraySet;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.SummaryEntity;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_leader.cloud.bean.AggregateImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydpzEntity;
import com.garralin.cloudquery_leader.cloud.bean.CqtdcbEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzfxEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzyhEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjfjqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.KeyAreaEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.OwnershipEntity;
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_leader.cloud.bean.RemoteImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.SdLandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.cloud.bean.SthxEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import java.io.File;
import android.content.ContentValues;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import org.json.JSONException;
import org.json.JSONObject;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.comparator.IntComparator;
import java.util.Collections;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import java.util.Comparator;
import com.garralin.cloudquery_leader.cloud.bean.AggregateFirstEntity;
import com.garralin.cloudquery_leader.cloud.bean.AggregateSecondEntity;
import com.garralin.cloudquery_leader.util.TimeUtil;
import java.util.UUID;
import org.json.JSONArray;

/**
 * Holds the cloud query database and the table names used in it. The constructor is private, so
 * instances are created only inside this class.
 */
public class CloudDbManager {
    private static final String TAG = "CloudDbManager";

    public static volatile CloudDbManager mInstance = null;
	/**
	 * Shared by every instance of this class. Reads from the online cloud database go through this
	 * field, while reads from a downloaded copy go through m_DbCloudDownload. If either is null,
	 * rawQuery throws inside the try blocks, and the methods report failure through their return
	 * value.
	 */
	public static volatile SQLiteDatabase m_DbCloud;
    /**
     * Per-instance handle, separate from the static m_DbCloud. It stays null until
     * InitDbCloudDownload succeeds.
     */
    public SQLiteDatabase m_DbCloudDownload = null; //用于下载数据查询的临时数据库
    /**
     * Used for error logs and to reach the application. The application context must be a
     * SurveyApp, or the cast fails and the reader returns false.
     */
    private Context mContext;

    ////////// //////////// DB Cloud Table Names ////////////
    private static final String Table_Basic = "Basic";
    private static final String Table_Image = "Image_Analyze";
    //其他专题
    public static final String Table_SatelliteImagery = "satelliteImagery";
    //通用
    private static final String Table_Dzfx = "DZFX_Analyze";
    public static final String Table_Dzfx_Image = "DZFX_Analyze_Image";
    private static final String Table_KeyArea = "KeyArea_Analyze";
    private static final String Table_KeyArea_Image = "KeyArea_Analyze_Image";
    private static final String Table_KeyArea_Water = "KeyArea_Water_Analyze";
    private static final String Table_KeyArea_Water_Image = "KeyArea_Water_Analyze_Image";
    private static final String Table_Spba = "Spba_Analyze";
    public static final String Table_Spba_Image = "Spba_Analyze_Image";
    private static final String Table_Cqtdcb = "Cqtdcb_Analyze";
    private static final String Table_Cqtdcb_Image = "Cqtdcb_Analyze_Image";
    private static final String Table_Summary = "Summary";

    //监测
    private static final String Table_Ownership = "Ownership_Analyze";
    public static final String Table_Ownership_Image = "Ownership_Analyze_Image";
    private static final String Table_LandType = "LandType_Analyze";
    public static final String Table_LandType_Image = "LandType_Analyze_Image";
    private static final String Table_SdLandType = "SdLandType_Analyze";
    private static final String Table_SdLandType_Image = "SdLandType_Analyze_Image";
    private static final String Table_Plan = "Plan_Analyze";
    public static final String Table_Plan_Image = "Plan_Analyze_Image";
    private static final String Table_Zrbhq = "NatureReserve_Analyze";
    public static final String Table_Zrbhq_Image= "NatureReserve_Analyze_Image";
    private static final String Table_Dzyh = "DZYH_Analyze";
    public static final String Table_Dzyh_Image = "DZYH_Analyze_Image";
    private static final String Table_PrimeFarm = "PrimeFarm_Analyze";
    public static final String Table_PrimeFarm_Image = "PrimeFarm_Analyze_Image";
    private static final String Table_LandGrade = "LandGrade_Analyze";
    public static final String Table_LandGrade_Image = "LandGrade_Analyze_Image";

    //耕地流出
    private static final String Table_Aggregate = "Aggregate_Analyze";
    private static final String Table_Aggregate_Image = "Aggregate_Analyze_Image";

    //成渝地区
    private static final String Table_CqJsydgy = "CqJsydgy_Analyze";
    private static final String Table_CqJsydgy_Image = "CqJsydgy_Analyze_Image";
    private static final String Table_CqJsydpz = "CqJsydpz_Analyze";
    private static final String Table_CqJsydpz_Image = "CqJsydpz_Analyze_Image";

    //国家层面生态修复
    private static final String Table_Sthx = "STHX_Analyze";
    public static final String Table_Sthx_Image = "STHX_Analyze_Image";
    private static final String Table_Gqzrbhq = "GQZRBHQ_Analyze";
    public static final String Table_Gqzrbhq_Image = "GQZRBHQ_Analyze_Image";
    private static final String Table_Gjzrbhq = "GJZRBHQ_Analyze";
    public static final String Table_Gjzrbhq_Image = "GJZRBHQ_Analyze_Image";
    private static final String Table_Gjgy = "GJGY_Analyze";
    public static final String Table_Gjgy_Image = "GJGY_Analyze_Image";
    private static final String Table_Gjfjq = "GJFJQ_Analyze";
    public static final String Table_Gjfjq_Image = "GJFJQ_Analyze_Image";

    /**
     * 打开并检查云查询数据库，失败时清空单例
     * @param context 上下文
     */
    private CloudDbManager(Context context){
        mContext = context;
        StringBuffer sout = new StringBuffer();
        boolean bRet = initDbCloud(context, SurveyApp.CLOUD_DB_PATH, sout);
        if(!bRet){
            // On open failure the static instance is cleared and every check below is skipped, so
            // none of them runs against a database that failed to open.
            mInstance = null;
        } else{
            // These steps run only after initDbCloud succeeded and all write into the same sout
            // buffer.
            checkDbCloud(sout);
            checkDbCloudZrbhq(sout);
            checkDbCloudLandGrade(sout);
            checkDbCloudImage(sout);

            handleOldCloudTagAndRequestId(sout);
        }

    }

    /**
     * 获取下载查询对应的数据库
     * @param path 数据库路径
     * @param sout 错误信息输出，非null
     * @return 是否打开成功
     */
    private boolean InitDbCloudDownload(String path, StringBuffer sout){
        Log.i("haha", "InitDbCloudDownload: " + path);
        // Clearing first means sout holds only this call's error, and stays empty on success.
        sout.setLength(0);
        try{
            // Opens an existing file read-write without the create flag, so a missing file throws
            // here and the method returns false.
            this.m_DbCloudDownload = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            return true;
        } catch (Exception ex){
            ex.printStackTrace();
            sout.append("InitDbCloudDownload path: " + path + "  error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "InitDbCloudDownload path: " + path + "  error: " + ex.getMessage());
        }
        return false;
    }
    /**
     * 检测数据库字段
     *
     * @param errMsg 错误信息参数
     * @return - TRUE 正常
     */
    private boolean checkDbCloud(StringBuffer errMsg) {
        // check table is exist
        Cursor cursor = null;
        // Each step checks before it changes anything, so a second run only repeats what is still
        // missing. There is no transaction: if a statement throws, the changes made before it stay
        // in the database.
        try {
            // The buffer is cleared so the caller sees only messages from this run. The DbUtil
            // helpers also receive it, so it may hold their text even when the method returns
            // true.
            errMsg.setLength(0);
            // 检测基础表
            if (DbUtil.sqlTableIsExist(m_DbCloud, "Basic", errMsg)) {
                // Only the column layout of this query is read, never its rows. A cursor's column
                // set is fixed when the query is compiled, so columns added by the ALTERs below do
                // not show up in it. Every check therefore tests the schema as it was before this
                // method started, which works only because each column name is tested once.
                String strSql = String.format(Locale.getDefault(), "select * from %s", "Basic");
                cursor = m_DbCloud.rawQuery(strSql, null);
                int nCol = cursor.getColumnIndex("isCoorTrans");
                if (nCol == -1) {
                    // In SQLite, ADD COLUMN gives existing rows the DEFAULT value, or NULL when
                    // there is none. Here old rows get 0, and parentId gets '-1'.
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isCoorTrans INTEGER(4) default 0", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("missionId");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN missionId NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("parentId");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN parentId NVARCHAR2 default '-1'", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("analyzeType_choose");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN analyzeType_choose NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("analyzeType_display");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN analyzeType_display NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("isPreview");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isPreview INTEGER(4) default 0", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("fromId");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN fromId NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("locationName");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN locationName NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                // updateOldCloudMod runs only in the same pass that adds the mod column, so the
                // existing rows are migrated once. If it fails, the failure is only logged and the
                // schema check still succeeds.
                nCol = cursor.getColumnIndex("mod");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN mod INTEGER(4)", "Basic");
                    m_DbCloud.execSQL(strSql2);

                    if (!updateOldCloudMod(errMsg)) {
                        Log.e("haha", "checkDbCloud: " + errMsg);
                    }
                }
                nCol = cursor.getColumnIndex("nodeId");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN nodeId NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("requestId");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN requestId NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                //add by tag
                nCol = cursor.getColumnIndex("tag");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN tag NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("long_ploygon");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN long_ploygon INTEGER default 0", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                //是否标注了分幅
                nCol = cursor.getColumnIndex("f_mark");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_mark INTEGER default 0", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                //pdf路径
                nCol = cursor.getColumnIndex("pdf_path");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN pdf_path NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }

                // Closed before the cursor variable is reused for the next table. The finally
                // block closes only the last cursor that is still open.
                cursor.close();
            }

            // 检测分类表
            if (DbUtil.sqlTableIsExist(m_DbCloud, "LandType_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "select * from %s", "LandType_Analyze");
                cursor = m_DbCloud.rawQuery(strSql, null);
                int nCol = cursor.getColumnIndex("date");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN date NVARCHAR2(20)", "LandType_Analyze");
                    m_DbCloud.execSQL(strSql2);
                }
                cursor.close();
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "Image_Analyze", errMsg)) {
                // A newly created table already contains meta_info, so only an existing table
                // needs the ALTER below.
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s (id NVARCHAR2(255) NOT NULL, cloudId NVARCHAR2(255) NOT NULL, date DATE(40), meta_info NVARCHAR2, layer_pic BLOB, image_path NVARCHAR2(100))", "Image_Analyze");
                m_DbCloud.execSQL(strSql);
            } else {
                String strSql = String.format(Locale.getDefault(), "select * from %s", "Image_Analyze");
                cursor = m_DbCloud.rawQuery(strSql, null);
                int nCol = cursor.getColumnIndex("meta_info");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN meta_info NVARCHAR2", "Image_Analyze");
                    m_DbCloud.execSQL(strSql2);
                }
                cursor.close();
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "Aggregate_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s (id NVARCHAR2 NOT NULL, cloudId NVARCHAR2 NOT NULL, analyze_name NVARCHAR2, content NVARCHAR2)", "Aggregate_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "Aggregate_Analyze_Image", errMsg)) {
                // Aggregate_Analyze_Image keeps its own schema and is not built by the shared
                // image-table loop below.
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s(id NVARCHAR2 NOT NULL, cloudId NVARCHAR2 NOT NULL, analyze_name NVARCHAR2 NOT NULL, image_type NVARCHAR2, layer_pic BLOB, image_path NVARCHAR2);", "Aggregate_Analyze_Image");
                m_DbCloud.execSQL(strSql);
            }
            //检测规划监测
            if (DbUtil.sqlTableIsExist(m_DbCloud, "Plan_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "select * from %s", "Plan_Analyze");
                cursor = m_DbCloud.rawQuery(strSql, null);
                int nCol = cursor.getColumnIndex("codename");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN codename NVARCHAR2", "Plan_Analyze");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("date");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN date DATE", "Plan_Analyze");
                    m_DbCloud.execSQL(strSql2);
                }
                cursor.close();
            }
            //检测一调监测
            if (DbUtil.sqlTableIsExist(m_DbCloud, "PrimeFarm_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "select * from %s", "PrimeFarm_Analyze");
                cursor = m_DbCloud.rawQuery(strSql, null);
                int nCol = cursor.getColumnIndex("date");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN date DATE", "PrimeFarm_Analyze");
                    m_DbCloud.execSQL(strSql2);
                }
                cursor.close();
            }
            //检测权属分析
            if (DbUtil.sqlTableIsExist(m_DbCloud, "Ownership_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "select * from %s", "Ownership_Analyze");
                cursor = m_DbCloud.rawQuery(strSql, null);
                int nCol = cursor.getColumnIndex("other_mj");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN other_mj DOUBLE", "Ownership_Analyze");
                    m_DbCloud.execSQL(strSql2);
                }
                cursor.close();
            }
            //add twiceAnalyze
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "DZYH_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, [name] NVARCHAR2, [lx] NVARCHAR2, [count] INTEGER);", "DZYH_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "DZFX_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "    [level] NVARCHAR2, [area] DOUBLE, [percent] FLOAT);", "DZFX_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "STHX_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, [name] NVARCHAR2, [lx] NVARCHAR2, [area] DOUBLE, [percent] FLOAT);", "STHX_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "GJFJQ_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "    [name] NVARCHAR2, [area] DOUBLE, [percent] FLOAT);", "GJFJQ_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "GJGY_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "    [name] NVARCHAR2, [area] DOUBLE, [percent] FLOAT);", "GJGY_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "GJZRBHQ_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "    [name] NVARCHAR2, [lx] NVARCHAR2, [area] DOUBLE, [percent] FLOAT);", "GJZRBHQ_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "GQZRBHQ_Analyze", errMsg)) {
                // A new table already contains datatype. Only an older table goes through the
                // column check and ALTER.
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "    [datatype] NVARCHAR2, [name] NVARCHAR2, [area] DOUBLE);", "GQZRBHQ_Analyze");
                m_DbCloud.execSQL(strSql);
            } else if (!DbUtil.checkColumnExists2(m_DbCloud, "GQZRBHQ_Analyze", "datatype", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN datatype NVARCHAR2", "GQZRBHQ_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "CqJsydgy_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "  [xmmc] NVARCHAR2, [pzwh] NVARCHAR2, [tdyt] NVARCHAR2, [year] NVARCHAR2, " +
                        " [mj] DOUBLE, [zmj] DOUBLE, [percent] FLOAT);", "CqJsydgy_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "CqJsydpz_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "  [xmmc] NVARCHAR2, [pzwh] NVARCHAR2, [pzsj] NVARCHAR2, " +
                        "  [mj] DOUBLE, [zmj] DOUBLE, [percent] FLOAT);", "CqJsydpz_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "Cqtdcb_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "  [cbjgmc] NVARCHAR2, [cbpwh] NVARCHAR2, [cblx] NVARCHAR2, " +
                        "  [mj] DOUBLE, [zmj] DOUBLE, [percent] FLOAT);", "Cqtdcb_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "KeyArea_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "    [lx] NVARCHAR2, [bhqmc] NVARCHAR2, [mj] DOUBLE);", "KeyArea_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "KeyArea_Water_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "    [lx] NVARCHAR2, [bhqmc] NVARCHAR2, [mj] DOUBLE);", "KeyArea_Water_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "SdLandType_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "    [name] NVARCHAR2, [code] NVARCHAR2, [mj] DOUBLE, [percent] FLOAT);", "SdLandType_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            //add images table
            List<String> list = new ArrayList<>();
            list.add("DZYH_Analyze_Image");
            list.add("DZFX_Analyze_Image");
            list.add("STHX_Analyze_Image");
            list.add("GJFJQ_Analyze_Image");
            list.add("GJGY_Analyze_Image");
            list.add("GJZRBHQ_Analyze_Image");
            list.add("GQZRBHQ_Analyze_Image");
            list.add("CqJsydgy_Analyze_Image");
            list.add("CqJsydpz_Analyze_Image");
            list.add("Cqtdcb_Analyze_Image");
            list.add("KeyArea_Analyze_Image");
            list.add("KeyArea_Water_Analyze_Image");
            list.add("SdLandType_Analyze_Image");
            for (String tableName : list) {
                if (!DbUtil.sqlTableIsExist(m_DbCloud, tableName, errMsg)) {
                    // The format arguments are table names and the pattern uses only %s, so the
                    // locale does not change the generated SQL.
                    String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [image_type] INT(4) DEFAULT 0, [date] DATE, [image_wkt] NVARCHAR2, [layer_pic] BLOB);", tableName);
                    m_DbCloud.execSQL(strSql);
                }
            }
            if (DbUtil.sqlTableIsExist(m_DbCloud, "Summary", errMsg)) {
                if (!DbUtil.checkColumnExists2(m_DbCloud, "Summary", "long_ploygon", errMsg)) {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN long_ploygon INTEGER default 0", "Summary");
                    m_DbCloud.execSQL(strSql);
                }
            }

            // code is added once and filled from codename in the same pass. Rows written later
            // must set code themselves, because the copy only runs when the column is first
            // created.
            if (DbUtil.sqlTableIsExist(m_DbCloud, "Plan_Analyze", errMsg)) {
                if (!DbUtil.checkColumnExists2(m_DbCloud, "Plan_Analyze", "code", errMsg)) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN code NVARCHAR2", "Plan_Analyze");
                    m_DbCloud.execSQL(strSql2);
                    String strSql3 = String.format(Locale.getDefault(), "update %s set code = codename", "Plan_Analyze");
                    m_DbCloud.execSQL(strSql3);
                }
            }
        } catch (Exception e) {
            // Any failure stops the remaining checks. The message is appended after whatever the
            // helpers left in errMsg, and false is returned.
            e.printStackTrace();
            errMsg.append("checkDbCloud error: ").append(e.getMessage());
            return false;
        } finally {
            // Covers a cursor that was still open when an exception interrupted one of the column
            // checks.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // True means every step either finished or was not needed, including the case where none
        // of the optional tables exist.
        return true;
    }

    /**
     * 获取单例 防止重复连接数据库
     * **/
    public static CloudDbManager getInstance(Context context){
        // A new manager is built on first use and also whenever the shared static connection
        // m_DbCloud is null, even if an instance already exists. The check is repeated inside the
        // lock so that two threads which both saw null do not each build one.
        if (mInstance == null || m_DbCloud == null){
            synchronized (CloudDbManager.class){
                if (mInstance == null || m_DbCloud == null) {
                    mInstance = new CloudDbManager(context);
                }
            }
        }
        return mInstance;
    }

    /**校验云景数据库地类分级相关表*/
    private boolean checkDbCloudLandGrade(StringBuffer reason){
        // Each table is created only if absent, so repeated calls change nothing. If m_DbCloud is
        // null, nothing is checked and true is returned. On an exception, reason holds the message
        // and false is returned.
        reason.setLength(0);

        try {
            //校验地类分级
            if (m_DbCloud != null){
                if (!DbUtil.sqlTableIsExist(m_DbCloud , "LandGrade_Analyze", reason)){
                    String tbSql = String.format(Locale.getDefault(),
                            "CREATE TABLE %s " +
                                    "(id NVARCHAR2, " +
                                    "cloudId NVARCHAR2, " +
                                    "date DATE, " +
                                    "land_grade NVARCHAR2, " +
                                    "mj DOUBLE, " +
                                    "percent DOUBLE)", "LandGrade_Analyze");
                    m_DbCloud.execSQL(tbSql);
                }

                if (!DbUtil.sqlTableIsExist(m_DbCloud, "LandGrade_Analyze_Image", reason)){
                    String tbSql = String.format(Locale.getDefault(),
                            "CREATE TABLE %s(" +
                                    "id NVARCHAR2, " +
                                    "cloudId NVARCHAR2, " +
                                    "date DATE, " +
                                    "image_wkt NVARCHAR2, " +
                                    "layer_pic BLOB, " +
                                    "image_path NVARCHAR2" +
                                    ");", "LandGrade_Analyze_Image");
                    m_DbCloud.execSQL(tbSql);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            reason.append("checkDbCloudLandGrade error: " + e.getMessage());
            LogManager.saveErrLog(this.mContext, "checkDbCloudLandGrade error: "+e.getMessage());
            return false;
        }

        return true;
    }

    private boolean checkDbCloudZrbhq(StringBuffer reason){
        reason.setLength(0);

        try {
            // The table is created only when absent, so this check can run repeatedly.
            if (m_DbCloud != null && !DbUtil.sqlTableIsExist(m_DbCloud, "NatureReserve_Analyze", reason)){
                String tbSql = String.format(Locale.getDefault(),
                        "CREATE TABLE %s (" +
                                "id NVARCHAR2, " +
                                "cloudId NVARCHAR2, " +
                                "bhqmc NVARCHAR2, " +
                                "lx NVARCHAR2, " +
                                "gnfq NVARCHAR2, " +
                                "mj DOUBLE, " +
                                "percent DOUBLE, " +
                                "xjbpz NVARCHAR2, " +
                                "tzpz NVARCHAR2, " +
                                "sn NVARCHAR2, " +
                                "sf NVARCHAR2, " +
                                "dj NVARCHAR2" +
                                ")", "NatureReserve_Analyze");
                m_DbCloud.execSQL(tbSql);
            }
            else if (m_DbCloud != null){
                // The table already exists, so dj is added if missing. This gives tables built
                // before dj the same columns as a newly created one.
                if (!DbUtil.checkColumnExists2(m_DbCloud, "NatureReserve_Analyze", "dj", reason)){
                    String tbSql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN dj NVARCHAR2 ",
                            "NatureReserve_Analyze");
                    m_DbCloud.execSQL(tbSql);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reason.append("checkDbCloudZrbhq error: " + e.getMessage());
            LogManager.saveErrLog(this.mContext, "checkDbCloudZrbhq error: "+e.getMessage());
            return false;
        }

        return true;
    }

    private boolean copyCloudTable(String tableName, StringBuffer reason){
        // A table absent from the download counts as success, with nothing copied.
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, tableName, reason)){
            // A table missing locally is created from the downloaded columns plus cloudId. Returns
            // false if the columns cannot be read, none are found, or no CREATE statement comes
            // back.
            if (!DbUtil.sqlTableIsExist(m_DbCloud, tableName, reason)){
                List<Column> columnList = new ArrayList<>();
                if (DbUtil.getTableAllFields(m_DbCloudDownload, tableName, columnList, reason)){
                    if (CollectionUtil.isNotEmpty(columnList)){

                        //给数据库字段表新增cloudId字段
                        Column cloudId = new Column();
                        cloudId.name = "cloudId";
                        cloudId.type = "NVARCHAR2";
                        columnList.add(cloudId);

                        String createSql = TableUtil.createTableSql(columnList, tableName);
                        if (!TextUtils.isEmpty(createSql)){
                            //建表
                            m_DbCloud.execSQL(createSql);
                        }
                        else{
                            return false;
                        }
                    }
                    else{
                        return false;
                    }
                }
                else{
                    return false;
                }
            }

            // Rows are imported whether the table was just created or already existed.
            return TableUtil.importCloudDatas(m_DbCloudDownload, m_DbCloud, tableName, reason);
        }
        else{
            return true;
        }
    }

    /**
     * Builds one entity per analysis type listed in type, where types are separated by '、'. Empty
     * parts and types with no matching item are skipped, so "A、、B" gives at most two entities.
     * state is 3 when basic_final is 0, and 0 otherwise.
     */
    private List<CloudAnalyseEntity> getCloudModeAnalyze(String cloudId, int basic_final, String type, int mode, String index, List<CloudNode> nodes) {
        List<CloudAnalyseEntity> analyseList = new ArrayList<>();
        if (!TextUtils.isEmpty(type)){
            String[] types = type.split("、");
            if (types != null && types.length > 0){
                for (int i = 0; i < types.length; i++) {
                    if (!TextUtils.isEmpty(types[i])){
                        CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(types[i], index, nodes);
                        if (item != null){
                            CloudAnalyseEntity entity = new CloudAnalyseEntity(item);

                            entity.mode = mode;
                            entity.cloudId = cloudId;
                            if (basic_final == 0){
                                entity.state = 3;
                            }
                            else{
                                entity.state = 0;
                            }
                            analyseList.add(entity);
                        }
                    }
                }
            }
        }

        return analyseList;
    }

    /**
     * Same as the overload above, but each item is looked up without an index.
     */
    private List<CloudAnalyseEntity> getCloudModeAnalyze(String cloudId, int basic_final, String type, int mode,List<CloudNode> nodes) {
        List<CloudAnalyseEntity> analyseList = new ArrayList<>();
        if (!TextUtils.isEmpty(type)){
            String[] types = type.split("、");
            if (types != null && types.length > 0){
                for (int i = 0; i < types.length; i++) {
                    if (!TextUtils.isEmpty(types[i])){
                        CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(types[i], nodes);
                        if (item != null){
                            CloudAnalyseEntity entity = new CloudAnalyseEntity(item);
                            entity.mode = mode;
                            entity.cloudId = cloudId;
                            if (basic_final == 0){
                                entity.state = 3;
                            }
                            else{
                                entity.state = 0;
                            }
                            analyseList.add(entity);
                        }
                    }
                }
            }
        }

        return analyseList;
    }

    private boolean getSummaryListFromDB(String tableName, List<CloudNode> nodes, List<SummaryEntity> summaryEntities, StringBuffer reason){
        // A null list counts as success with nothing read, and reason is left as it was.
        if (summaryEntities == null){
            return true;
        }
        reason.setLength(0);

        summaryEntities.clear();

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", "Summary");
            // This always reads the Summary table. tableName is only passed on to pick each
            // entity's image table name.
            cursor = m_DbCloud.rawQuery(sql, null);

            // If an exception occurs, the rows read before it stay in summaryEntities when false
            // is returned.
            while (cursor.moveToNext()){
                SummaryEntity entity = new SummaryEntity();
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                entity.analyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
                entity.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                entity.imageTableName = CloudUtil.getImageTableName(entity.analyzeType, tableName, nodes);
                summaryEntities.add(entity);
            }
        } catch (Exception e) {
            reason.append("getSummaryListFromDB  "+e.toString());
            return false;
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Same as the overload above, except the image table name is found from nodes alone.
     */
    private boolean getSummaryListFromDB(List<CloudNode> nodes, List<SummaryEntity> summaryEntities, StringBuffer reason){
        if (summaryEntities == null){
            return true;
        }
        reason.setLength(0);

        summaryEntities.clear();

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", "Summary");
            cursor = m_DbCloud.rawQuery(sql, null);

            while (cursor.moveToNext()){
                SummaryEntity entity = new SummaryEntity();
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                entity.analyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
                entity.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                entity.imageTableName = CloudUtil.getImageTableName(entity.analyzeType, nodes);
                summaryEntities.add(entity);
            }
        } catch (Exception e) {
            reason.append("getSummaryListFromDB  "+e.toString());
            return false;
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return true;
    }

    /***
     * 通分组压平
     * ***/
    private List<CommonValue> groupCommonValues(List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fieldList, List<CommonValue> values) {
        // Merges rows that share the value of the first field marked as group, and sums the last
        // field within each merged group. Only fields at positions 0 to 2 can act as the key; a
        // group field further on leaves the map empty and the list comes back unchanged.
        if (CollectionUtil.isNotEmpty(fieldList) && CollectionUtil.isNotEmpty(values)){
            Map<String, List<CommonValue>> map = new HashMap<>();
            for (int i = 0; i < fieldList.size(); i++) {
                if (fieldList.get(i).isGroup()){
                    for (int j = 0; j < values.size(); j++) {
                        CommonValue commonValue = values.get(j);
                        List<CommonValue> list = new ArrayList<>();
                        // Every row is compared with every row. map.put then overwrites the same
                        // key with an equal list, so each distinct key ends up holding all of its
                        // rows.
                        for (int k = 0; k < values.size(); k++) {
                            CommonValue temp = values.get(k);
                            if (i == 0){
                                if (commonValue.getFieldValue1().getValue().equals(temp.getFieldValue1().getValue())){
                                    list.add(temp);
                                }
                            }
                            else  if (i == 1){
                                if (commonValue.getFieldValue2().getValue().equals(temp.getFieldValue2().getValue())){
                                    list.add(temp);
                                }
                            }
                            else  if (i == 2){
                                if (commonValue.getFieldValue3().getValue().equals(temp.getFieldValue3().getValue())){
                                    list.add(temp);
                                }
                            }
                        }

                        if (i == 0){
                            map.put(commonValue.getFieldValue1().getValue(), list);
                        }
                        else if (i == 1){
                            map.put(commonValue.getFieldValue2().getValue(), list);
                        }
                        else if (i == 2){
                            map.put(commonValue.getFieldValue3().getValue(), list);
                        }
                    }

                    // Only the first group field is used; any later group field is ignored.
                    break;
                }
            }

            // If no key was built, or every key has exactly one row, there is nothing to merge and
            // the input is returned as is.
            if (map.size() == 0){
                return values;
            }
            else{
                if (map.size() == values.size()){
                    return values;
                }
                else{
                    List<CommonValue> commonValueList = new ArrayList<>();
                    Set<String> keys = map.keySet();

                    // Keys come in HashMap order, so the merged list does not keep the input row
                    // order.
                    for (Iterator iterKey = keys.iterator();iterKey.hasNext();){
                        String key = (String) iterKey.next();

                        List<CommonValue> commonValues = map.get(key);
                        if (commonValues.size() == 1){
                            //分组中只有一条数据 不需要压平
                            commonValueList.add(commonValues.get(0));
                        }
                        else{
                            //有多条相同值的数据 压平处理
                            CommonValue value = new CommonValue(commonValues.get(0).getFieldNums());
                            //保存第一个字段名称和值
                            CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean1 = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                            //保存第二个字段名称和值
                            CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean2 = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                            //保存第三个字段名称和值
                            CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean3 = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                            //保存第四个字段名称和值
                            CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean4 = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();

                            for (int i = 0; i < commonValues.size(); i++) {
                                CommonValue commonValue = commonValues.get(i);
                                // The first row of a group supplies all the field beans. Each
                                // later row adds only its last field's number into that bean, so
                                // the middle fields keep the first row's values.
                                if (commonValue.getFieldNums() == 2){
                                    //两个字段的压平
                                    if (i == 0){
                                        fieldsBean1 = commonValue.getFieldValue1();
                                        fieldsBean2 = commonValue.getFieldValue2();
                                    }
                                    else{
                                        // Example: "1.5" and "2" give "3.5", and "1" and "2" give
                                        // "3.0", because the double is turned back into text. A
                                        // value that does not parse is skipped and the sum so far
                                        // is kept.
                                        String value2 = fieldsBean2.getValue();
                                        try {
                                            double val2 = Double.parseDouble(value2);
                                            val2 += Double.parseDouble(commonValue.getFieldValue2().getValue());
                                            fieldsBean2.setValue(val2+"");
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                else if (commonValue.getFieldNums() == 3){
                                    //三个字段的压平
                                    if (i == 0){
                                        fieldsBean1 = commonValue.getFieldValue1();
                                        fieldsBean2 = commonValue.getFieldValue2();
                                        fieldsBean3 = commonValue.getFieldValue3();
                                    }
                                    else{
                                        String oldValue = fieldsBean3.getValue();
                                        try{
                                            double val3 = Double.parseDouble(oldValue);
                                            val3 += Double.parseDouble(commonValue.getFieldValue3().getValue());
                                            fieldsBean3.setValue(val3+"");
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                else if (commonValue.getFieldNums() == 4){
                                    //四个字段的压平
                                    if (i == 0){
                                        fieldsBean1 = commonValue.getFieldValue1();
                                        fieldsBean2 = commonValue.getFieldValue2();
                                        fieldsBean3 = commonValue.getFieldValue3();
                                        fieldsBean4 = commonValue.getFieldValue4();
                                    }
                                    else{
                                        String oldValue = fieldsBean4.getValue();
                                        try{
                                            double val4 = Double.parseDouble(oldValue);
                                            val4 += Double.parseDouble(commonValue.getFieldValue4().getValue());
                                            fieldsBean4.setValue(val4+"");
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            //按不同字段数量赋值
                            if (value.getFieldNums() == 2){
                                value.setFieldValue1(fieldsBean1);
                                value.setFieldValue2(fieldsBean2);
                            }
                            else if (value.getFieldNums() == 3){
                                value.setFieldValue1(fieldsBean1);
                                value.setFieldValue2(fieldsBean2);
                                value.setFieldValue3(fieldsBean3);
                            }
                            else {
                                value.setFieldValue1(fieldsBean1);
                                value.setFieldValue2(fieldsBean2);
                                value.setFieldValue3(fieldsBean3);
                                value.setFieldValue4(fieldsBean4);
                            }

                            commonValueList.add(value);
                        }
                    }

                    // The list is refilled in place, so callers holding it see the merged rows.
                    values.clear();
                    values.addAll(commonValueList);
                    return values;
                }
            }
        }
        else {
            return values;
        }
    }

    /**
     *  兼容旧版离线云查询本地查询历史数据的tag和requestId
     * **/
    private boolean handleOldCloudTagAndRequestId(StringBuffer reason) {
        // Fills tag and requestId for history rows saved without them. Returns true also when no
        // row needs filling.
        reason.setLength(0);
        boolean result = false;
        Cursor cursor = null;

        try {

            String sql = String.format(Locale.getDefault(),
                    "select count(*) from %s where (tag is null or tag = '') or (requestId is null or requestId = '')", "Basic");

            cursor = m_DbCloud.rawQuery(sql, null);
            int count = 0;
            // count(*) yields a single row, so count ends up as that value.
            while (cursor.moveToNext()){
                count = cursor.getInt(0);
            }

            if (count > 0) {
                // parentId '-1' marks a top-level query. Those rows get the tag '基础查询' and all
                // others get '高级查询'.
                sql = String.format(Locale.getDefault(), "UPDATE %s set tag = '基础查询' where parentId = '-1' and (tag is null or tag = '')", "Basic");
                String sql2 = String.format(Locale.getDefault(), "UPDATE %s set tag = '高级查询' where parentId <> '-1' and (tag is null or tag = '')", "Basic");
                // A top-level row's requestId becomes its own id and a child row's becomes its
                // parentId, so a query and its children share one requestId. Each UPDATE touches
                // only null or empty values, so running it again leaves values already set alone.
                String sql3 = String.format(Locale.getDefault(), "UPDATE %s SET requestId = id where parentId = '-1' and (requestId is null or requestId = '')", "Basic");
                String sql4 = "UPDATE Basic SET requestId = parentId where parentId <> '-1' and (requestId is null or requestId = '')";

                m_DbCloud.execSQL(sql);
                m_DbCloud.execSQL(sql2);
                m_DbCloud.execSQL(sql3);
                m_DbCloud.execSQL(sql4);
            }

            result = true;
        }
        catch (Exception e){
            e.printStackTrace();
            reason.append("handleOldCloudTagAndRequestId error: " + e.getMessage());
            LogManager.saveErrLog(this.mContext, reason.toString());
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return result;
    }

    private boolean importCloudResultAuto(List<CloudNode> nodes, StringBuffer faliReason, StringBuffer reason) {
        faliReason.setLength(0);
        reason.setLength(0);
        boolean result = false;

        // cloudId is what ties every imported row back to this download.
        String cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
        //列出所有表名
        Set<String> tables = new ArraySet<>();

        // Collects the image and vector result table names of every item in every node, skipping
        // duplicates and empty names. With no nodes, no result table is copied.
        if (CollectionUtil.isNotEmpty(nodes)){
            //1. 将所有图层的结果表名保存
            for (CloudNode node: nodes) {
                if (CollectionUtil.isNotEmpty(node.getItems())){
                    for (int i = 0; i < node.getItems().size(); i++) {
                        CloudQueryItem item = node.getItems().get(i);

                        String image_tablename = item.getTableContentApp().getImageTable().getName();
                        if (!TextUtils.isEmpty(image_tablename) && !tables.contains(image_tablename)){
                            tables.add(image_tablename);
                        }

                        String vector_tablename = item.getTableContentApp().getVectorTable().getName();
                        if (!TextUtils.isEmpty(vector_tablename) && !tables.contains(vector_tablename)){
                            tables.add(vector_tablename);
                        }
                    }
                }
            }
        }

        //2. 拷贝结果表
        if (CollectionUtil.isNotEmpty(tables)){
            // Stops at the first table that fails, and tables copied before it stay in m_DbCloud.
            // "self" marks a failure on the local side.
            for (String table: tables){
                result = copyCloudTable(table, reason);

                if (!result){
                    faliReason.append("self");
                    return result;
                }
            }
        }

        //3. 拷贝Summary
        List<SummaryEntity> summaryEntities = new ArrayList<>();
        // Without a Summary table in the download, summaryEntities stays empty and the task ends
        // in state 3 below. Thumbnails are handled only when the downloaded Summary has a
        // layer_pic column.
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Summary", reason)){
            if (DbUtil.checkColumnExists2(m_DbCloudDownload, "Summary", "layer_pic", reason)) {
                //获取下载云景中的summary放入集合, 并处理缩略图
                result = getCloudSummaryFromDownCloudNew(nodes, summaryEntities, true, reason);
                if (!result) {
                    // "others" marks a failure while reading the downloaded Summary.
                    faliReason.append("others");
                    return result;
                }

                result = insertLayerpicToImagetableNew(summaryEntities, reason);
                // A thumbnail failure returns false without adding a mark to faliReason.
                if (!result) {
                    return result;
                }
            }
            else{
                result = getCloudSummaryFromDownCloudNew(nodes, summaryEntities, false, reason);
                if (!result) {
                    faliReason.append("others");
                    return result;
                }
            }

            //导入SummaryEntity中的结果
            result = importCloudSummaryNew(summaryEntities, reason);

            if (!result) {
                faliReason.append("self");
                return result;
            }
        }

        //4. 处理Basic
        if (summaryEntities.size() > 0){
            //保存任务状态
            int basicFinal = 0;
            // finishTime is taken from the first summary row only.
            String finishTime = summaryEntities.get(0).finishTime;

            // The task counts as finished if at least one summary row has isSuccess 1. is_big is
            // set if any row has long_polygon 1.
            for (SummaryEntity entity:
                    summaryEntities) {
                if (entity.isSuccess == 1){
                    basicFinal = 1;
                    break;
                }
            }

            //查询结果中是否有超大
            boolean is_big = false;
            for (SummaryEntity entity: summaryEntities
            ) {
                if (entity.long_polygon == 1){
                    is_big = true;
                    break;
                }
            }

            if (basicFinal != 0){
                result = updateCloudBasic(cloudId, 1, finishTime, is_big, reason);
                if (!result){
                    faliReason.append("self");
                }
            }
            else{
                //等同于无结果
                Log.e("haha", "importCloudResultNew: summary中无isSuccess为1的项");
                result = updateCloudAnalyzeState(cloudId, 3, reason);
                if (!result){
                    faliReason.append("self");
                }
            }
        }
        else{
            Log.e("haha", "importCloudResultNew:" + (m_DbCloudDownload == null ? "" : m_DbCloudDownload.getPath() + " 无summary"));
            result = updateCloudAnalyzeState(cloudId, 3, reason);
            if (!result){
                faliReason.append("self");
            }
        }

        return result;
    }

    /**
     * Imports every analysis table found in the download database, in a fixed order, and stops at
     * the first failure. A read failure puts "others" in others and a write failure puts "self"
     * there; self carries the detail text. Tables missing from the download database are skipped.
     * Imports done before a failure are kept.
     */
    private boolean importCloudResultNew(List<CloudNode> cloudNodeList, StringBuffer others, StringBuffer self) {
        // Both buffers are cleared so that they only describe this call.
        others.setLength(0);
        self.setLength(0);

        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "LandType_Analyze", self)){ //云下载库表存在,则导入
            List<LandTypeEntity> lstLandType = new ArrayList<LandTypeEntity>();
            if (!getCloudLandTypeFromDownCloudNew(lstLandType, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudLandTypeNew(lstLandType, self)) {
                others.append("self");
                return false;
            }
        }


        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Ownership_Analyze", self)){
            List<OwnershipEntity> lstOwner = new ArrayList<OwnershipEntity>();
            if (!getCloudOwnerFromDownCloudNew(lstOwner, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudOwnerNew(lstOwner, self)) {
                others.append("self");
                return false;
            }
        }

        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Plan_Analyze", self)){
            List<PlanFarmEntity> lstPlan = new ArrayList<PlanFarmEntity>();
            if (!getCloudPlanFromDownCloudNew(lstPlan, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudPlanNew(lstPlan, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "PrimeFarm_Analyze", self)){//基本农田
            List<PlanFarmEntity> lstPrime = new ArrayList<PlanFarmEntity>();
            if (!getCloudFarmFromDownCloudNew(lstPrime, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudFarmNew(lstPrime, self)) {
                others.append("self");
                return false;
            }
        }

        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Spba_Analyze", self)){
            List<SpbaEntity> lstSpba = new ArrayList<SpbaEntity>();
            if (!getCloudSpbaFromDownCloudNew(lstSpba, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudSpbaNew(lstSpba, self)) {
                others.append("self");
                return false;
            }
        }

        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "NatureReserve_Analyze", self)){//自然保护区
            List<ZrbhqEntity> lstZrbhq = new ArrayList<ZrbhqEntity>();
            if (!getCloudZrbhqFromDownCloudNew(lstZrbhq, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudZrbhqNew(lstZrbhq, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "LandGrade_Analyze", self)){
            List<LandGradeEntity> lstLandGrade = new ArrayList<LandGradeEntity>();
            if (!getCloudLandGradeFromDownCloud(lstLandGrade, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudLandGrade(lstLandGrade, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "DZYH_Analyze", self)){
            List<DzyhEntity> lstDzyh = new ArrayList<DzyhEntity>();
            if (!getCloudDzyhFromDownCloud(lstDzyh, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudDzyh(lstDzyh, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "DZFX_Analyze", self)){
            List<DzfxEntity> lstDzfx = new ArrayList<DzfxEntity>();
            if (!getCloudDzfxFromDownCloud(lstDzfx, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudDzfx(lstDzfx, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "STHX_Analyze", self)){
            List<SthxEntity> lstSthx = new ArrayList<SthxEntity>();
            if (!getCloudSthxFromDownCloud(lstSthx, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudSthx(lstSthx, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "GJFJQ_Analyze", self)){
            List<GjfjqEntity> lstGjfjq = new ArrayList<GjfjqEntity>();
            if (!getCloudGjfjqFromDownCloud(lstGjfjq, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudGjfjq(lstGjfjq, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "GJGY_Analyze", self)){
            List<GjgyEntity> lstGjgy = new ArrayList<GjgyEntity>();
            if (!getCloudGjgyFromDownCloud(lstGjgy, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudGjgy(lstGjgy, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "GJZRBHQ_Analyze", self)){
            List<GjzrbhqEntity> lstGjzrbhq = new ArrayList<GjzrbhqEntity>();
            if (!getCloudGjzrbhqFromDownCloud(lstGjzrbhq ,self)) {
                others.append("others");
                return false;
            }
            if (!importCloudGjzrbhq(lstGjzrbhq , self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "GQZRBHQ_Analyze", self)){
            List<GqzrbhqEntity> lstGqzrbhq = new ArrayList<GqzrbhqEntity>();
            if (!getCloudGqzrbhqFromDownCloud(lstGqzrbhq, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudGqzrbhq(lstGqzrbhq, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "KeyArea_Analyze", self)){
            List<KeyAreaEntity> lstKeyArea = new ArrayList<KeyAreaEntity>();
            if (!getCloudKeyAreaFromDownCloud(lstKeyArea, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudKeyArea(lstKeyArea, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "KeyArea_Water_Analyze", self)){
            List<KeyAreaEntity> lstKeyArea = new ArrayList<KeyAreaEntity>();
            if (!getCloudKeyAreaWaterFromDownCloud(lstKeyArea, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudKeyAreaWater(lstKeyArea, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "SdLandType_Analyze", self)){
            List<SdLandTypeEntity> sdLandTypes = new ArrayList<SdLandTypeEntity>();
            if (!getCloudSdLandTypeFromDownCloud(sdLandTypes, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudSdLandType(sdLandTypes, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "CqJsydgy_Analyze", self)){
            List<CqJsydgyEntity> cqJsydgyList = new ArrayList<>();
            if (!getCloudCqJsydgyFromDownCloud(cqJsydgyList ,self)) {
                others.append("others");
                return false;
            }
            if (!importCloudCqJsydgy(cqJsydgyList , self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "CqJsydpz_Analyze", self)){
            List<CqJsydpzEntity> cqJsydpzList = new ArrayList<>();
            if (!getCloudCqJsydpzFromDownCloud(cqJsydpzList ,self)) {
                others.append("others");
                return false;
            }
            if (!importCloudCqJsydpz(cqJsydpzList , self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Cqtdcb_Analyze", self)){
            List<CqtdcbEntity> cqtdcbList = new ArrayList<>();
            if (!getCloudCqtdcbFromDownCloud(cqtdcbList ,self)) {
                others.append("others");
                return false;
            }
            if (!importCloudCqtdcb(cqtdcbList , self)) {
                others.append("self");
                return false;
            }
        }


        // The image tables are handled in one loop; each one found is read and written back under
        // its own table name.
        List<String> lstImageTable = new ArrayList<>();
        lstImageTable.add("LandType_Analyze_Image");
        lstImageTable.add("Ownership_Analyze_Image");
        lstImageTable.add("PrimeFarm_Analyze_Image");
        lstImageTable.add("Plan_Analyze_Image");
        lstImageTable.add("Spba_Analyze_Image");
        lstImageTable.add("NatureReserve_Analyze_Image");
        lstImageTable.add("LandGrade_Analyze_Image");
        lstImageTable.add("DZYH_Analyze_Image");
        lstImageTable.add("DZFX_Analyze_Image");
        lstImageTable.add("STHX_Analyze_Image");
        lstImageTable.add("GJFJQ_Analyze_Image");
        lstImageTable.add("GJGY_Analyze_Image");
        lstImageTable.add("GJZRBHQ_Analyze_Image");
        lstImageTable.add("GQZRBHQ_Analyze_Image");
        lstImageTable.add("CqJsydgy_Analyze_Image");
        lstImageTable.add("CqJsydpz_Analyze_Image");
        lstImageTable.add("Cqtdcb_Analyze_Image");
        lstImageTable.add("KeyArea_Analyze_Image");
        lstImageTable.add("KeyArea_Water_Analyze_Image");
        lstImageTable.add("SdLandType_Analyze_Image");
        for(String imageTable : lstImageTable)
        {
            if (DbUtil.sqlTableIsExist(m_DbCloudDownload, imageTable, self))
            {
                List<ImageEntity> lstImage = new ArrayList<ImageEntity>();
                if (!getCloudImageFromDownCloudNew(imageTable, lstImage, self))
                {
                    others.append("others");
                    return false;
                }
                if (!importCloudImageNew(imageTable, lstImage, self))
                {
                    others.append("self");
                    return false;
                }
            }
        }

        // Image_Analyze uses its own entity type and its own import path, not the loop above.
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Image_Analyze", self))
        {
            List<RemoteImageEntity> lstImage = new ArrayList<RemoteImageEntity>();
            if (!getCloudRemoteImageFromDownCloudNew("Image_Analyze", lstImage, self))
            {
                others.append("others");
                return false;
            }
            if (!importCloudRemoteImageNew("Image_Analyze", lstImage, self))
            {
                others.append("self");
                return false;
            }
        }

        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Aggregate_Analyze", self))        {
            List<AggregateEntity> lstRst = new ArrayList<AggregateEntity>();
            if (!getCloudAggregateFromDownCloudNew(lstRst, self))
            {
                others.append("others");
                return false;
            }
            if (!importCloudAggregateNew(lstRst, self))
            {
                others.append("self");
                return false;
            }
        }

        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Aggregate_Analyze_Image", self))        {
            List<AggregateImageEntity> lstRst = new ArrayList<AggregateImageEntity>();
            if (!getCloudAggregateImageFromDownCloudNew(lstRst, self))
            {
                others.append("others");
                return false;
            }
            if (!importCloudAggregateImageNew(lstRst, self))
            {
                others.append("self");
                return false;
            }
        }

        // Declared outside the table check, so the list stays empty when the download database has
        // no Summary table. That case then takes the analyze-state-3 branch below.
        List<SummaryEntity> lstSummary = new ArrayList<>();
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Summary", self))
        {
            // When the Summary table has a layer_pic column, the pictures are read with the
            // summaries and written to their image tables before the summaries are imported.
            if (DbUtil.checkColumnExists2(m_DbCloudDownload, "Summary", "layer_pic", self))
            {
                if (!getCloudSummaryFromDownCloudNew(cloudNodeList, lstSummary, true, self))
                {
                    others.append("others");
                    return false;
                }

                //将summary中的layer_pic写入对应的图片表
                if (!insertLayerpicToImagetableNew(lstSummary, self))
                {
                    // On this path, self carries the exception text.
                    others.append("self");
                    return false;
                }
            }
            else
            {
                if (!getCloudSummaryFromDownCloudNew(cloudNodeList, lstSummary, false, self))
                {
                    others.append("others");
                    return false;
                }
            }

            if (!importCloudSummaryNew(lstSummary, self))
            {
                others.append("self");
                return false;
            }
        }

        //分析完成,更新基础调查表当前图斑状态
        String cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
        // Only the first summary row supplies finishTime. The overall result counts as a success
        // if any row has isSuccess == 1. It counts as elongated if any row has long_polygon == 1.
        if (lstSummary.size() > 0)
        {
            String finishTime = lstSummary.get(0).finishTime;
            boolean isSuccess = false;
            for (SummaryEntity summ : lstSummary)
            {
                if (summ.isSuccess == 1)
                {
                    isSuccess = true;
                    break;
                }
            }
            boolean isElongPolygon = false;
            for(SummaryEntity summ : lstSummary)
            {
                if (summ.long_polygon == 1)
                {
                    isElongPolygon = true;
                    break;
                }
            }
            // A successful result updates the basic record with state 1 and the finish time. Every
            // other outcome, including an empty summary list, sets analyze state 3.
            if (isSuccess)
            {
                if (!updateCloudBasic(cloudId, 1, finishTime, isElongPolygon, self))
                {
                    others.append("self");
                    return false;
                }
            }
            else
            {
                Log.e("haha", "importCloudResultNew: summary中无isSuccess为1的项");
                if (!updateCloudAnalyzeState(cloudId, 3, self))
                {
                    others.append("self");
                    return false;
                }
            }
        }
        else
        {
            // Checks for null so that the log message cannot fail when the download database was
            // never opened.
            Log.e("haha", "importCloudResultNew:" + (m_DbCloudDownload == null ? "" : m_DbCloudDownload.getPath() + " 无summary"));
            if (!updateCloudAnalyzeState(cloudId, 3, self))
            {
                others.append("self");
                return false;
            }
        }

        return true;
    }

    /**
     * Opens the shared database once. When it is already open, this returns true without looking
     * at cloudDbPath. A missing file is exported as "cloud.db" into SurveyApp.CLOUD_DB_DIR_PATH.
     * So the second existence check only passes if cloudDbPath names that same file.
     */
    private boolean initDbCloud(Context cx, String cloudDbPath, StringBuffer self) {
        self.setLength(0);

        if (m_DbCloud == null) {
            if (cloudDbPath == null)
                return false;

            File fle = new File(cloudDbPath);
            if (!fle.exists())//若数据库不存在，则再从资产文件中导出来
            {
                PubDef.exportAssetFile(cx, SurveyApp.CLOUD_DB_DIR_PATH, "cloud.db");
            }
            //怕导入过程中失败，所以再判断一次
            if (!fle.exists())
                return false;

            try {
                // Flags 0 is SQLiteDatabase.OPEN_READWRITE. The database must already exist,
                // because the create flag is not set.
                m_DbCloud = SQLiteDatabase.openDatabase(cloudDbPath, null, 0);

            } catch (Exception e) {
                self.append("initDbCloud: " + e.getMessage());
                LogManager.saveErrLog(mContext, "initDbCloud: " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /*
        func:将summary中的layer_pic按id、cloudId写入其imageTableName指定的图片表
     */
    private boolean insertLayerpicToImagetableNew(List<SummaryEntity> lstSummary, StringBuffer self) {
        // Rows are inserted one by one, with no transaction. An exception stops the loop, and the
        // rows already inserted stay in m_DbCloud. If m_DbCloud was never opened, the resulting
        // exception is caught here and the method returns false.
        try {
            for (int i = 0; i < lstSummary.size(); i++) {
                // Rows without a target table name are skipped.
                if (!TextUtils.isEmpty(lstSummary.get(i).imageTableName)) {
                    // The table name comes from the downloaded data, so it is quoted as an
                    // identifier. The id, cloudId and picture are passed as bound arguments, not
                    // formatted into the SQL.
                    String sql = String.format(Locale.getDefault(), "insert into %s(id, cloudId,layer_pic) values (?, ?, ?)",
                            quoteIdentifier(lstSummary.get(i).imageTableName));
                    m_DbCloud.execSQL(sql, new Object[]{lstSummary.get(i).id, lstSummary.get(i).cloudId, lstSummary.get(i).layerPic});
                }
            }
        } catch (Exception e) {
            self.append(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Wraps a name in double quotes and doubles any quote inside it, so a"b becomes "a""b". This
     * lets names with spaces or keywords parse as columns. A null name becomes "null".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * Names the root after one of its active services (state == 1). The tags are tried in priority
     * order: 基础查询, then 专题, then 高级查询, then 时序查询. Tags are matched by substring, and the first
     * match in list order wins. If no tag matches, the first active service is used. With no
     * active services, the name is left unchanged.
     */
    private void setCloudServiceRootName(CloudServiceRoot root)
    {
        if (root == null)
            return;
        if (root.getCloudServices() == null || root.getCloudServices().size() <= 0)
            return;

        //筛选子节点有效节点
        List<CloudService> lstService = new ArrayList<>();
        for (CloudService service : root.getCloudServices())
        {
            if (service.state == 1)
                lstService.add(service);
        }
        //按标签优先级依次查找
        for (CloudService service : lstService)
        {
            if (service.tag.contains("基础查询")) {
                root.setName(service.bh);
                return;
            }
        }
        for (CloudService service : lstService)
        {
            if (service.tag.contains("专题")) {
                root.setName(service.bh);
                return;
            }
        }
        for (CloudService service : lstService)
        {
            if (service.tag.contains("高级查询")) {
                root.setName(service.bh);
                return;
            }
        }
        for (CloudService service : lstService)
        {
            if (service.tag.contains("时序查询")) {
                root.setName(service.bh);
                return;
            }
        }

        //若还没有获取到,则获取第一个
        if (lstService.size() > 0)
            root.setName(lstService.get(0).bh);
    }

    /**
     * Fills in the mod column for rows written before it existed. Rows marked as preview are never
     * touched. In SQL, isPreview != 1 is not true when isPreview is NULL, so those rows are
     * skipped too. The same holds for bh <> '' when bh is NULL.
     */
    private boolean updateOldCloudMod(StringBuffer self)
    {
        self.setLength(0);

        try {
            // Root rows, meaning those with a non-empty bh and parentId '-1', become Normal even
            // if they already had a mod value.
            String update0 = String.format(Locale.getDefault(), "update %s set mod = %d where bh <> '' and parentId = '-1' and isPreview != 1", "Basic", CloudMod.Normal.getValue());
            m_DbCloud.execSQL(update0);

            // Only the direct children of those roots become Normal. Deeper descendants are left
            // to the next statement.
            String update1 = String.format(Locale.getDefault(), "update %s set mod = %d where parentId in (select id from %s where bh <> '' and parentId = '-1' and isPreview != 1)", "Basic", CloudMod.Normal.getValue(), "Basic");
            m_DbCloud.execSQL(update1);

            // Every remaining row whose mod is still null becomes Gallery. Rows that already have
            // a mod value keep it.
            String update2 = String.format(Locale.getDefault(), "update %s set mod = %d where mod is null and isPreview != 1", "Basic", CloudMod.Gallery.getValue());
            m_DbCloud.execSQL(update2);

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            self.append("updateOldCloudMod error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Builds one RemoteImageEntity per workspace and always returns true. A query failure is
     * reported through stringBuffer and the log rather than the return value. A null or empty
     * cloudId or a null list returns before stringBuffer and images are cleared, so both keep
     * their old contents.
     */
    public boolean getAllCloudRemoteImageFromCloud(String cloudId, String workSpaces, List<ImageEntity> images, StringBuffer stringBuffer) {
        if (TextUtils.isEmpty(cloudId) || images == null)
            return true;

        stringBuffer.setLength(0);
        images.clear();

        if (TextUtils.isEmpty(workSpaces))
            return true;

        // Workspaces are separated by the ideographic comma U+3001, not an ASCII comma.
        String[] spaces = workSpaces.split("\u3001");
        if (null == spaces || spaces.length == 0)
            return true;

        for (int i = 0; i< spaces.length; ++i) {
            RemoteImageEntity entity = new RemoteImageEntity();
            entity.cloudId = cloudId;
            String[] params = spaces[i].split("_");
            // The date is the second "_" field of a piece; "ws_20200101" gives date "20200101",
            // while a piece with no "_" gives no date.
            entity.date = (null != params && params.length >= 2) ? params[1] : null;
            boolean noDate = entity.date == null || TextUtils.isEmpty(entity.date);
            // With no date, rows whose date is NULL, empty, or the literal text 'null' all count
            // as matching.
            String strDateArg = noDate
                    ? "(date is null or date = '' or date = 'null')"
                    : "date = ?";
            String[] args = noDate ? new String[]{cloudId} : new String[]{cloudId, entity.date};
            Cursor cursor = null;
            try {
                String sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ? and " + strDateArg,
                        "Image_Analyze");
                cursor = m_DbCloud.rawQuery(sql, args);
                // If several rows match, each one overwrites the same entity, so the values from
                // the last row returned are kept.
                while (cursor.moveToNext()) {
                    entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                    entity.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                    entity.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")), "null", "");
                    entity.metaInfo = StringUtil.getString(cursor.getString(cursor.getColumnIndex("meta_info")), "null", "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                stringBuffer.append("getCloudRemoteImageFromCloud error: " + ex.toString());
                LogManager.saveErrLog(mContext, "getCloudRemoteImageFromCloud error: " + ex.toString());
            } finally {
                if (cursor != null) cursor.close();
            }
            // The entity is added even when no row matched or the query threw. The result
            // therefore has exactly one entry per workspace piece, with only cloudId and date set
            // for pieces without data.
            images.add(entity);
        }

        return true;
    }

    public boolean getAnalysingCloud(List<CloudService> services, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        if (services != null)
            services.clear();
        Cursor cursor = null;
        try {
            // Selects the records whose analyze_state is 0.
            String sql = String.format(Locale.getDefault(), "select * from %s where analyze_state = %d",
                    "Basic", 0);
            cursor = m_DbCloud.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                CloudService service = new CloudService();
                service.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                service.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");
                service.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                service.requestTime = cursor.getString(cursor.getColumnIndex("requestTime"));
                service.typeMark = cursor.getInt(cursor.getColumnIndex("f_mark"));
                if (services != null) services.add(service);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            stringBuffer.append("getAnalysingCloud error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
        return true;
    }

    /**
     * 添加卫星影像
     * @param cloudResultId 云结果ID
     */
    public void addSatelliteImagery(String requestId, String imageUrl, Double lon, Double lat, Double tbmj, String wkt, String localPath, String location, String cloudResultId, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        boolean flag = false;

        // A record counts as a duplicate when wkt, lon and lat all match. requestId is not part of
        // that check.
        String sql = "select * from satelliteImagery where wkt = ? and lon = ? and lat = ? limit 1";
        // This query runs outside the try, so an exception from it propagates to the caller. lon
        // and lat are matched as text, so this formatting must stay identical to the "+ \"\"" form
        // used for the insert; a null Double becomes "null" in both.
        Cursor cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(wkt), String.valueOf(lon), String.valueOf(lat)});
        try {
            while (cursor.moveToNext()) {
                flag = true;
            }
            if (!flag) {
                ContentValues values = new ContentValues();
                values.put("requestId", requestId);
                values.put("imageUrl", imageUrl);
                values.put("lon", lon + "");
                values.put("lat", lat + "");
                values.put("tbmj", tbmj + "");
                values.put("wkt", wkt);
                values.put("localPath", localPath);
                values.put("location", location);
                values.put("cloudResultId", cloudResultId);
                m_DbCloud.insert("satelliteImagery", "", values);

                // On success stringBuffer stays empty. It is non-empty only for a duplicate or an
                // error.
                return;
            } else {
                stringBuffer.append("requestId 已经存在");
            }
        } catch (Exception ex) {
            stringBuffer.append(ex);
        } finally {
            cursor.close();
        }
    }

    /**
     * This is a schema upgrade. Each listed table that exists gets an image_type column defaulting
     * to 0 if the column is missing, and missing tables are skipped. Only a database that is
     * non-null but closed is rejected up front.
     */
    public boolean checkDbCloudImage(StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        if (null != m_DbCloud && !m_DbCloud.isOpen())
            return false;

        Cursor cursor = null;
        try {
            List<String> tables = new ArrayList<String>();
            tables.add("LandType_Analyze_Image");
            tables.add("Ownership_Analyze_Image");
            tables.add("PrimeFarm_Analyze_Image");
            tables.add("Plan_Analyze_Image");
            tables.add("Spba_Analyze_Image");
            tables.add("NatureReserve_Analyze_Image");
            tables.add("LandGrade_Analyze_Image");
            for (String table : tables) {
                if (!DbUtil.sqlTableIsExist(m_DbCloud, table, stringBuffer))
                    continue;

                String sql = String.format(Locale.getDefault(), "select * from %s", table);
                // The query is used only to read the table's column set. No rows are fetched.
                cursor = m_DbCloud.rawQuery(sql, null);
                if (cursor.getColumnIndex("image_type") == -1) {
                    sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN image_type INT(4) DEFAULT 0",
                            table);
                    m_DbCloud.execSQL(sql);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            ex.printStackTrace();
            stringBuffer.append("checkDbCloudImage error: ");
            stringBuffer.append(ex.getMessage());
            LogManager.saveErrLog(mContext, "checkDbCloudImage error: " + ex.getMessage());
            return false;
        }
        try {
            // Aggregate_Analyze_Image gets a separate image_subtype column in place of image_type.
            if (DbUtil.sqlTableIsExist(m_DbCloud, "Aggregate_Analyze_Image", stringBuffer)) {
                String sql = String.format(Locale.getDefault(), "select * from %s", "Aggregate_Analyze_Image");
                cursor = m_DbCloud.rawQuery(sql, null);
                if (cursor.getColumnIndex("image_subtype") == -1) {
                    sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN image_subtype INT(4) DEFAULT 0",
                            "Aggregate_Analyze_Image");
                    m_DbCloud.execSQL(sql);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            stringBuffer.append("checkDbCloudImage error: ");
            stringBuffer.append(ex.getMessage());
            LogManager.saveErrLog(mContext, "checkDbCloudImage error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return true;
    }

    public boolean checkImageTable(StringBuffer stringBuffer) {
        // Short-circuits at the first missing table and is true only when all six tables exist.
        return DbUtil.sqlTableIsExist(m_DbCloud, "LandType_Analyze_Image",
                stringBuffer) && DbUtil.sqlTableIsExist(m_DbCloud, "Ownership_Analyze_Image",
                stringBuffer) && DbUtil.sqlTableIsExist(m_DbCloud, "Plan_Analyze_Image",
                stringBuffer) && DbUtil.sqlTableIsExist(m_DbCloud, "PrimeFarm_Analyze_Image",
                stringBuffer) && DbUtil.sqlTableIsExist(m_DbCloud, "Spba_Analyze_Image",
                stringBuffer) && DbUtil.sqlTableIsExist(m_DbCloud, "NatureReserve_Analyze_Image",
                stringBuffer);
    }

    /**
     * Plain "drop table" throws if a table is absent, and the tables after it in the list are then
     * not dropped.
     */
    public void deleteImageTable() {
        List<String> tables = new ArrayList<String>();
        tables.add("LandType_Analyze_Image");
        tables.add("Ownership_Analyze_Image");
        tables.add("Plan_Analyze_Image");
        tables.add("PrimeFarm_Analyze_Image");
        tables.add("Spba_Analyze_Image");
        tables.add("NatureReserve_Analyze_Image");
        for (int i = 0; i < tables.size(); ++i) {
            String sql = String.format(Locale.getDefault(), "drop table %s", tables.get(i));
            m_DbCloud.execSQL(sql);
        }
    }

    /**
     * Closes both databases and clears the singleton. Because m_DbCloud is static, every holder of
     * this class loses the connection.
     */
    public void clearInstance() {
        if (m_DbCloud != null) {
            m_DbCloud.close();
            m_DbCloud = null;
        }
        if (m_DbCloudDownload != null) {
            m_DbCloudDownload.close();
            m_DbCloudDownload = null;
        }

        if (mInstance != null)
            mInstance = null;
    }

    public boolean addCloudBasicInfoToDb(CloudService service, StringBuffer stringBuffer) {
        if (stringBuffer == null) stringBuffer = new StringBuffer();
        stringBuffer.setLength(0);

        if (service == null)
            return true;

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?",
                    "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(service.id)});
            if (!cursor.moveToNext()) {
                // A new root record (parentId "-1") with no missionId and no bh of its own gets
                // the next number. For example, if getLastCloudBh returns 7, bh becomes "8". A
                // null parentId throws here and the method returns false.
                if (service.parentId.equals("-1")
                        && TextUtils.isEmpty(service.missionId)
                        && TextUtils.isEmpty(service.bh))
                    service.bh = String.valueOf(getLastCloudBh(stringBuffer) + 1);

                // New records are always stored with type 2. The states 1 and 2 collapse to 1, and
                // every other state is stored as 0.
                service.type = 2;
                if (service.state == 1 || service.state == 2)
                    service.state = 1;
                else
                    service.state = 0;

                // addNewCloudToDb clears stringBuffer, so any text getLastCloudBh wrote is
                // discarded.
                return addNewCloudToDb(service, stringBuffer);
            } else {
                // For an id that already exists, only the name is refreshed, and only when a
                // non-empty bh was supplied. Nothing else in the row changes.
                if (!TextUtils.isEmpty(service.bh))
                    renameCloudServiceName(service.id, service.bh, stringBuffer);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            stringBuffer.append("addCloudBasicInfoToDb " + service.id + " error: " + ex.toString());
            LogManager.saveErrLog(mContext, "addCloudBasicInfoToDb " + service.id + " error: " + ex.toString());
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }

        return true;
    }

    public boolean addCloudBasicInfosToDb(List<CloudService> services, StringBuffer stringBuffer) {
        if (stringBuffer != null) stringBuffer.setLength(0);

        if (services == null)
            return true;

        boolean rlt = true;
        // sbFailed can be reused because each addCloudBasicInfoToDb call clears it first. Failures
        // are joined with newlines and processing continues through the whole list.
        StringBuffer sbFailed = new StringBuffer();
        for (CloudService service : services) {
            if (!addCloudBasicInfoToDb(service, sbFailed)) {
                rlt = false;
                if (stringBuffer != null && stringBuffer.length() > 0)
                    stringBuffer.append("\n");
                if (stringBuffer != null) stringBuffer.append(sbFailed);
            }
        }

        return rlt;
    }

    public boolean addNewCloudToDb(CloudService service, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);

        if (service == null)
            return true;

        Cursor cursor = null;
        try {
            // Booleans are stored as 1 or 0.
            int isFavorite = service.isFavorite ? 1 : 0;
            int isPreview = service.isPreview ? 1 : 0;
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?",
                    "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(service.id)});
            // The update covers the analysis type fields, centre, fromId and shape only. State,
            // bh, times and every other column of an existing row stay unchanged.
            if (cursor.moveToNext()) {
                // already present: only refresh the analysis fields and the shape
                sql = String.format(Locale.getDefault(),
                        "update %s set analyzeType = ?, analyzeType_choose = ?, centerLat = ?, centerLon = ?, fromId = ?, shape = ? where id = ?",
                        "Basic");
                m_DbCloud.execSQL(sql, new Object[]{String.valueOf(service.analyzeType_exchange),
                        StringUtil.getString(service.analyzeType_choose, ""),
                        service.centerLat, service.centerLon,
                        StringUtil.getString(service.fromId, "null", ""), service.shape,
                        String.valueOf(service.id)});
            } else {
                // The column list and the 30 placeholders must stay in the same order as the
                // argument array below. Fields passed through String.valueOf are stored as the
                // text "null" when they are null.
                sql = String.format(Locale.getDefault(),
                        "insert into %s(id, parentId, bh, mj, areacode, areaname, locationName, shape, analyze_state, isFavorite, analyzeType, picWidth, picHeight, centerLat, centerLon, requestTime, resultTime, radius, type, isCoorTrans, missionId, analyzeType_choose, isPreview, fromId, mod, nodeId, requestId, tag, f_mark, pdf_path)  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ",
                        "Basic");
                m_DbCloud.execSQL(sql, new Object[]{String.valueOf(service.id),
                        String.valueOf(service.parentId), String.valueOf(service.bh), service.mj,
                        String.valueOf(service.regionCode), String.valueOf(service.regionName),
                        String.valueOf(service.locationName), service.shape,
                        service.state, isFavorite,
                        String.valueOf(service.analyzeType_exchange), service.picWidth,
                        service.picHeight, service.centerLat,
                        service.centerLon, StringUtil.getString(service.requestTime, ""),
                        StringUtil.getString(service.resultTime, ""), service.radius,
                        service.type, service.isCoorTrans,
                        StringUtil.getString(service.missionId, ""),
                        StringUtil.getString(service.analyzeType_choose, ""), isPreview,
                        StringUtil.getString(service.fromId, "null", ""), service.mod,
                        StringUtil.getString(service.nodeId, "null", ""),
                        StringUtil.getString(service.requestId, "null", ""),
                        StringUtil.getString(service.tag, "null", ""), service.typeMark,
                        String.valueOf(service.pdfPath)});
            }
        } catch (Exception ex) {
            stringBuffer.append("addNewCloudToDb error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "addNewCloudToDb error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
        return true;
    }

    public boolean delCloudServiceByMissionIdFromDb(String missionId, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);

        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where missionId = ?",
                    "Basic");
            m_DbCloud.execSQL(sql, new Object[]{missionId});
        } catch (Exception ex) {
            stringBuffer.append(ex.toString());
            LogManager.saveErrLog(mContext, "delCloudServiceByMissionIdFromDb " + " " + missionId + " error: " + ex.toString());
            return false;
        }
        return true;
    }

    public boolean delRootCloudServiceFromDb(String requestId, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        try {
            // Deletes every record that shares this requestId, not just a single row.
            String sql = String.format(Locale.getDefault(), "delete from %s where requestId = ?",
                    "Basic");
            m_DbCloud.execSQL(sql, new Object[]{requestId});
        } catch (Exception ex) {
            stringBuffer.append("delCloudServiceFromDb " + " " + requestId + " error: " + ex.toString());
            LogManager.saveErrLog(mContext, "delCloudServiceFromDb " + " " + requestId + " error: " + ex.toString());
            return false;
        }
        return true;
    }

    public boolean delCloudServiceFromDb(String id, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where id = ?",
                    "Basic");
            // Deleting a record also deletes the records whose parentId equals its id, one level
            // deep. The two deletes are separate statements, so the parent stays deleted even if
            // the child delete fails.
            m_DbCloud.execSQL(sql, new Object[]{id});
            // 删除云检索结果时同步删除vip子数据
            return delVipCloudServicesFromDb(id, stringBuffer);
        } catch (Exception ex) {
            stringBuffer.append("delCloudServiceFromDb " + " " + id + " error: " + ex.toString());
            LogManager.saveErrLog(mContext, "delCloudServiceFromDb " + " " + id + " error: " + ex.toString());
            return false;
        }
    }

    public boolean delVipCloudServicesFromDb(String parentId, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where parentId = ?",
                    "Basic");
            m_DbCloud.execSQL(sql, new Object[]{parentId});
        } catch (Exception ex) {
            stringBuffer.append(ex.toString());
            LogManager.saveErrLog(mContext, "delVipCloudServicesFromDb " + " " + parentId + " error: " + ex.toString());
            return false;
        }
        return true;
    }

    public boolean delCloudServicesFromDb(List<CloudService> services, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        boolean rlt = true;

        StringBuffer sbFailed = new StringBuffer();
        if (services != null) {
            for (CloudService service : services) {
                // Each failure message is appended with a trailing newline, and the loop continues
                // through the remaining services.
                if (!delCloudServiceFromDb(service.id, sbFailed)) {
                    rlt = false;
                    stringBuffer.append(sbFailed);
                    stringBuffer.append("\n");
                }
            }
        }
        return rlt;
    }

    public boolean delGalleryCloudServiceFromDb(String id, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select mod from %s where id = ?",
                    "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(id)});
            // Only the first matching row is examined. Gallery records are deleted outright; other
            // records are passed to updateCloudBasic with an empty value. An unknown id does
            // nothing and returns true.
            while (cursor.moveToNext()) {
                if (cursor.getInt(0) == CloudMod.Gallery.getValue())
                    return delCloudServiceFromDb(id, stringBuffer);
                else
                    return updateCloudBasic(id, "", stringBuffer);
            }
        } catch (Exception e) {
            stringBuffer.append("delGalleryCloudServiceFromDb " + " " + id + " error: " + e.toString());
            LogManager.saveErrLog(mContext, "delGalleryCloudServiceFromDb " + " " + id + " error: " + e.toString());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return true;
    }

    /**
     * Loads the newest Basic row whose id matches into the caller's query. An empty id returns
     * true and leaves query untouched. When no row matches it also returns true with query
     * unchanged, so the result alone does not tell found from not found.
     */
    public boolean getBasicCloudQueryFromDb(String id, CloudService query, StringBuffer errStr) {
        // Cleared first so the caller only ever sees text from this call.
        errStr.setLength(0);

        if (TextUtils.isEmpty(id)) {
            return true;
        }

        Cursor cursor = null;
        try {
            // The table name is formatted into the SQL. The id is bound as a ? parameter, so its
            // content is never spliced into the statement.
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ? order by requestTime desc",
                    "Basic");

            cursor = m_DbCloud.rawQuery(sql, new String[]{id});
            // Only the first row is read. Because of the requestTime desc ordering, that is the
            // most recent request with this id.
            if (cursor.moveToNext()) {
                query.id = id;
                query.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");
                query.bh = cursor.getString(cursor.getColumnIndex("bh"));
                query.mj = cursor.getDouble(cursor.getColumnIndex("mj"));

                query.regionCode = cursor.getString(cursor.getColumnIndex("areacode"));
                query.regionName = cursor.getString(cursor.getColumnIndex("areaname"));
                query.locationName = cursor.getString(cursor.getColumnIndex("locationName"));

                query.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                query.analyzeType_exchange = cursor.getString(cursor.getColumnIndex("analyzeType"));
                // Runs after analyzeType_exchange is assigned and before the fallback below reads
                // it, so the fallback sees whatever removeDuplicate leaves.
                query.removeDuplicate();
                query.analyzeType_choose = cursor.getString(cursor.getColumnIndex("analyzeType_choose"));
                // The stored analyzeType_choose wins. It is derived from the exchange value only
                // when the column is null or empty.
                if (TextUtils.isEmpty(query.analyzeType_choose)) {
                    query.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(query.analyzeType_exchange);
                }
                query.resultTime = cursor.getString(cursor.getColumnIndex("resultTime"));
                query.requestTime = cursor.getString(cursor.getColumnIndex("requestTime"));
                query.type = cursor.getInt(cursor.getColumnIndex("type"));
                query.radius = cursor.getFloat(cursor.getColumnIndex("radius"));
                query.shape = cursor.getBlob(cursor.getColumnIndex("shape"));
                int isFavorite = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                // Only exactly 1 counts as a favourite. Any other stored value gives false.
                if (isFavorite == 1)
                    query.isFavorite = true;
                else
                    query.isFavorite = false;

                query.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));
                query.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));

                // Optional columns. getColumnIndex returns -1 when the column is absent from the
                // table, and in that case the field keeps whatever value the caller's object
                // already had.
                if (cursor.getColumnIndex("centerLat") != -1) {
                    query.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
                }
                if (cursor.getColumnIndex("centerLon") != -1) {
                    query.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
                }
                if (cursor.getColumnIndex("isCoorTrans") != -1) {
                    query.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
                }

                if (cursor.getColumnIndex("fromId") != -1) {
                    query.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
                }
                if (cursor.getColumnIndex("mod") != -1) {
                    query.mod = cursor.getInt(cursor.getColumnIndex("mod"));
                }
                if (cursor.getColumnIndex("nodeId") != -1) {
                    query.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                }

                if (cursor.getColumnIndex("requestId") != -1) {
                    query.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                }

                if (cursor.getColumnIndex("tag") != -1) {
                    query.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
                }

                if (cursor.getColumnIndex("long_ploygon") != -1) {
                    int longPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"));
                    // Only a stored 1 sets the flag. Any other value clears it.
                    query.isLongPolygon = longPolygon == 1;
                }
            }

            // Reached both when a row was read and when none matched.
            return true;
        } catch (Exception ex) {
            // On failure, errStr holds the exception text and false is returned. Fields assigned
            // before the exception stay set on query.
            errStr.append(ex.toString());
            LogManager.saveErrLog(mContext, "getBasicMissionCloudQueryFromDb error: " + ex.getMessage());
            return false;
        } finally {
            // Closed on every path. cursor is still null if rawQuery itself threw.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fills queryList with all top-level Basic rows in Normal mod, ordered by bh descending. The
     * list is cleared first. If an exception occurs partway, the rows added so far remain in the
     * list and false is returned.
     */
    public boolean getBasicCloudQuerysFromDb(List<CloudService> queryList, StringBuffer errStr) {
        errStr.setLength(0);
        queryList.clear();

        Cursor cursor = null;
        try {
            // The isPreview != 1 test also drops rows whose isPreview is NULL, because a
            // comparison with NULL is never true in SQL. parentId '-1' limits the result to rows
            // without a parent.
            String sql = String.format(Locale.getDefault(), "select * from %s where mod = %d and parentId = '-1' and isPreview != 1 order by bh desc",
                    "Basic", CloudMod.Normal.getValue());

            cursor = m_DbCloud.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                CloudService query = new CloudService();

                query.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                query.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");

                query.bh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")), "null", "");
                // Rows with an empty bh are skipped entirely and never added to the list.
                if (TextUtils.isEmpty(query.bh)) {
                    continue;
                }

                // Unlike the single-id reader, this one reads missionId from each row.
                query.missionId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("missionId")), "null", "");
                query.mj = cursor.getDouble(cursor.getColumnIndex("mj"));

                query.regionCode = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areacode")), "null", "");
                query.regionName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areaname")), "null", "");
                query.locationName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("locationName")), "null", "");

                query.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                query.analyzeType_exchange = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType")), "null", "");
                // The same rule as the single readers applies: the stored choice wins, and
                // otherwise it is derived from analyzeType_exchange.
                query.analyzeType_choose = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType_choose")), "null", "");
                if (TextUtils.isEmpty(query.analyzeType_choose)) {
                    query.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(query.analyzeType_exchange);
                }
                query.resultTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("resultTime")), "null", "");
                query.requestTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
                query.type = cursor.getInt(cursor.getColumnIndex("type"));
                query.radius = cursor.getFloat(cursor.getColumnIndex("radius"));
                query.shape = cursor.getBlob(cursor.getColumnIndex("shape"));
                int isFavorite = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                if (isFavorite == 1)
                    query.isFavorite = true;
                else
                    query.isFavorite = false;

                query.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));
                query.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));

                if (cursor.getColumnIndex("centerLat") != -1) {
                    query.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
                }
                if (cursor.getColumnIndex("centerLon") != -1) {
                    query.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
                }
                if (cursor.getColumnIndex("isCoorTrans") != -1) {
                    query.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
                }

                if (cursor.getColumnIndex("fromId") != -1) {
                    query.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
                }
                if (cursor.getColumnIndex("mod") != -1) {
                    query.mod = cursor.getInt(cursor.getColumnIndex("mod"));
                }
                if (cursor.getColumnIndex("nodeId") != -1) {
                    query.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                }

                if (cursor.getColumnIndex("requestId") != -1) {
                    query.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                }

                if (cursor.getColumnIndex("tag") != -1) {
                    query.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
                }

                if (cursor.getColumnIndex("long_ploygon") != -1) {
                    int longPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"));
                    query.isLongPolygon = longPolygon == 1;
                }

                // Each row gets a fresh CloudService, so entries never share state.
                queryList.add(query);
            }

            return true;
        } catch (Exception ex) {
            errStr.append(ex.toString());
            LogManager.saveErrLog(mContext, "getBasicCloudQuerysFromDb error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads the newest top-level row (parentId '-1') for missionId into query. An empty missionId,
     * or no match, returns true with query unchanged.
     */
    public boolean getBasicGalleryCloudQueryFromDb(String missionId, CloudService query, StringBuffer errStr) {
        errStr.setLength(0);

        if (TextUtils.isEmpty(missionId)) {
            return true;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where missionId = ? and parentId = '-1' order by requestTime desc",
                    "Basic");

            // missionId is bound as a parameter. Only the first row, the latest by requestTime, is
            // used.
            cursor = m_DbCloud.rawQuery(sql, new String[]{missionId});
            if (cursor.moveToNext()) {
                // missionId comes from the argument, while id comes from the row, which is the
                // reverse of getBasicCloudQueryFromDb.
                query.missionId = missionId;
                // Read without the StringUtil.getString mapping used for parentId and bh just
                // below.
                query.id = cursor.getString(cursor.getColumnIndex("id"));
                query.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");

                query.bh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")), "null", "");
                query.mj = cursor.getDouble(cursor.getColumnIndex("mj"));

                query.regionCode = cursor.getString(cursor.getColumnIndex("areacode"));
                query.regionName = cursor.getString(cursor.getColumnIndex("areaname"));
                query.locationName = cursor.getString(cursor.getColumnIndex("locationName"));

                query.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                query.analyzeType_exchange = cursor.getString(cursor.getColumnIndex("analyzeType"));
                // The same ordering as in the id reader: it runs after analyzeType_exchange is set
                // and before the fallback reads it.
                query.removeDuplicate();
                query.analyzeType_choose = cursor.getString(cursor.getColumnIndex("analyzeType_choose"));
                if (TextUtils.isEmpty(query.analyzeType_choose)) {
                    query.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(query.analyzeType_exchange);
                }
                query.resultTime = cursor.getString(cursor.getColumnIndex("resultTime"));
                query.requestTime = cursor.getString(cursor.getColumnIndex("requestTime"));
                query.type = cursor.getInt(cursor.getColumnIndex("type"));
                query.radius = cursor.getFloat(cursor.getColumnIndex("radius"));
                query.shape = cursor.getBlob(cursor.getColumnIndex("shape"));
                int isFavorite = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                if (isFavorite == 1)
                    query.isFavorite = true;
                else
                    query.isFavorite = false;

                query.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));
                query.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));

                if (cursor.getColumnIndex("centerLat") != -1) {
                    query.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
                }
                if (cursor.getColumnIndex("centerLon") != -1) {
                    query.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
                }
                if (cursor.getColumnIndex("isCoorTrans") != -1) {
                    query.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
                }

                if (cursor.getColumnIndex("fromId") != -1) {
                    query.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
                }
                if (cursor.getColumnIndex("mod") != -1) {
                    query.mod = cursor.getInt(cursor.getColumnIndex("mod"));
                }
                if (cursor.getColumnIndex("nodeId") != -1) {
                    query.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                }

                if (cursor.getColumnIndex("requestId") != -1) {
                    query.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                }

                if (cursor.getColumnIndex("tag") != -1) {
                    query.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
                }

                if (cursor.getColumnIndex("long_ploygon") != -1) {
                    int longPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"));
                    query.isLongPolygon = longPolygon == 1;
                }
            }

            return true;
        } catch (Exception ex) {
            errStr.append(ex.toString());
            LogManager.saveErrLog(mContext, "getBasicMissionCloudQueryFromDb error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads the newest row for missionId into query, whatever its parentId, so a child row can be
     * returned if it has the latest requestTime. An empty missionId, or no match, returns true
     * with query unchanged.
     */
    public boolean getBasicMissionCloudQueryFromDb(String missionId, CloudService query, StringBuffer errStr) {
        errStr.setLength(0);

        if (TextUtils.isEmpty(missionId)) {
            return true;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where missionId = ? order by requestTime desc",
                    "Basic");

            // missionId is bound as a parameter. The requestTime desc ordering makes the first row
            // the most recent.
            cursor = m_DbCloud.rawQuery(sql, new String[]{missionId});
            if (cursor.moveToNext()) {
                query.missionId = missionId;
                query.id = cursor.getString(cursor.getColumnIndex("id"));
                query.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");
                query.bh = cursor.getString(cursor.getColumnIndex("bh"));
                query.mj = cursor.getDouble(cursor.getColumnIndex("mj"));

                query.regionCode = cursor.getString(cursor.getColumnIndex("areacode"));
                query.regionName = cursor.getString(cursor.getColumnIndex("areaname"));
                query.locationName = cursor.getString(cursor.getColumnIndex("locationName"));

                query.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                query.analyzeType_exchange = cursor.getString(cursor.getColumnIndex("analyzeType"));
                // Must stay between the analyzeType_exchange assignment and the fallback, which
                // depends on its result.
                query.removeDuplicate();
                query.analyzeType_choose = cursor.getString(cursor.getColumnIndex("analyzeType_choose"));
                if (TextUtils.isEmpty(query.analyzeType_choose)) {
                    query.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(query.analyzeType_exchange);
                }
                query.resultTime = cursor.getString(cursor.getColumnIndex("resultTime"));
                query.requestTime = cursor.getString(cursor.getColumnIndex("requestTime"));
                query.type = cursor.getInt(cursor.getColumnIndex("type"));
                query.radius = cursor.getFloat(cursor.getColumnIndex("radius"));
                query.shape = cursor.getBlob(cursor.getColumnIndex("shape"));
                int isFavorite = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                // Only exactly 1 counts as a favourite.
                if (isFavorite == 1)
                    query.isFavorite = true;
                else
                    query.isFavorite = false;

                query.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));
                query.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));

                // The same optional-column handling as the other readers: absent columns leave the
                // query field as it was.
                if (cursor.getColumnIndex("centerLat") != -1) {
                    query.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
                }
                if (cursor.getColumnIndex("centerLon") != -1) {
                    query.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
                }
                if (cursor.getColumnIndex("isCoorTrans") != -1) {
                    query.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
                }

                if (cursor.getColumnIndex("fromId") != -1) {
                    query.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
                }
                if (cursor.getColumnIndex("mod") != -1) {
                    query.mod = cursor.getInt(cursor.getColumnIndex("mod"));
                }
                if (cursor.getColumnIndex("nodeId") != -1) {
                    query.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                }

                if (cursor.getColumnIndex("requestId") != -1) {
                    query.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                }

                if (cursor.getColumnIndex("tag") != -1) {
                    query.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
                }

                if (cursor.getColumnIndex("long_ploygon") != -1) {
                    int longPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"));
                    query.isLongPolygon = longPolygon == 1;
                }

            }

            return true;
        } catch (Exception ex) {
            // Exception text goes to errStr and the log, and false is returned. Fields already
            // assigned remain on query.
            errStr.append(ex.toString());
            LogManager.saveErrLog(mContext, "getBasicMissionCloudQueryFromDb error: " + ex.getMessage());
            return false;
        } finally {
            // Closed on every path, including when the query threw.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean getCloudAggregateFromCloud(String cloudid, String analysName, AggregateEntity aggregateEntity, SortType subMjSortType, StringBuffer error){
        Cursor cursor = null;
        if (error != null)
            error.setLength(0);
        if (TextUtils.isEmpty(cloudid) || TextUtils.isEmpty(analysName) ||
                aggregateEntity == null)
            return true;
        try {
            // Only the fixed table name is formatted in. The ids are bound through placeholders.
            String sql = String.format(Locale.getDefault(),"select * from %s where cloudId = ? and analyze_name = ?"
                    , "Aggregate_Analyze");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudid, analysName});
            // Each matching row overwrites the same entity, so with several matches the last row
            // wins. No match leaves the entity untouched and still returns true.
            while(cursor.moveToNext()){
                aggregateEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                aggregateEntity.cloudId = cloudid;
                aggregateEntity.analyzeName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_name")), "null", "");
                aggregateEntity.content = StringUtil.getString(cursor.getString(cursor.getColumnIndex("content")), "null", "");
                // contentDetails is cleared per row so it reflects only the row last read. A parse
                // failure returns false at once and leaves the entity partly filled.
                if(!TextUtils.isEmpty(aggregateEntity.content)) {
                    aggregateEntity.contentDetails.clear();
                    if(!parseAggregateContentJson(aggregateEntity.content, aggregateEntity.contentDetails, subMjSortType, error))
                        return false;
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            if (error != null)
                error.append("getCloudAggregateFromCloud error: " + e.toString());
            LogManager.saveErrLog(mContext,"getCloudAggregateFromCloud error: " + e.getMessage());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * The list is null-checked before error is touched, so a non-null list needs a non-null error.
     */
    public boolean getCloudAggregateFromDownCloudNew(List<AggregateEntity> aggregateEntityList, StringBuffer error){
        Cursor cursor = null;
        if(aggregateEntityList == null)
            return true;
        error.setLength(0);
        aggregateEntityList.clear();
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", "Aggregate_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                AggregateEntity aggregateEntity = new AggregateEntity();
                // cloudId is not a column in the downloaded table. Every row gets the value from
                // getCloudIdFromDbPath for this database.
                aggregateEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                aggregateEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                aggregateEntity.analyzeName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_name")), "null", "");
                aggregateEntity.content = StringUtil.getString(cursor.getString(cursor.getColumnIndex("content")), "null", "");
                aggregateEntityList.add(aggregateEntity);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("getCloudAggregateFromDownCloudNew error: " + e.toString());
            LogManager.saveErrLog(mContext,"getCloudImageFromDownCloudNew error: " + e.toString());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns true without clearing the list when cloudid or analysName is empty. layer_pic is
     * read for every row, unlike the downloaded variant.
     */
    public boolean getCloudAggregateImageFromCloud(String cloudid, String analysName, List<ImageEntity> cloudItemImageEntityList, StringBuffer error){
        Cursor cursor = null;
        if (TextUtils.isEmpty(cloudid) || TextUtils.isEmpty(analysName) ||
                cloudItemImageEntityList == null)
            return true;
        error.setLength(0);
        cloudItemImageEntityList.clear();
        try {
            String sql = String.format(Locale.getDefault(),"select * from %s where cloudId = ? and analyze_name = ?"
                    , "Aggregate_Analyze_Image");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudid, analysName});
            while(cursor.moveToNext()){
                ImageEntity cloudItemImageEntity = new ImageEntity();
                cloudItemImageEntity.cloudId = cloudid;
                cloudItemImageEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                // The picture blob is loaded even when image_path is set.
                cloudItemImageEntity.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                cloudItemImageEntity.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")), "null", "");
                cloudItemImageEntity.imageType = cursor.getInt(cursor.getColumnIndex("image_subtype"));
                cloudItemImageEntityList.add(cloudItemImageEntity);
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            error.append("getCloudAggregateImageFromCloud error: " + e.toString());
            LogManager.saveErrLog(mContext,"getCloudAggregateImageFromCloud error: " + e.toString());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Builds one entity per image row of the downloaded database. Pictures are fetched only where
     * no path exists.
     */
    public boolean getCloudAggregateImageFromDownCloudNew(List<AggregateImageEntity> aggregateImageEntityList, StringBuffer error){
        Cursor cursor = null;
        Cursor cursor1 = null;
        if(aggregateImageEntityList == null)
            return true;
        error.setLength(0);
        aggregateImageEntityList.clear();
        try {
            // Some downloaded packages lack image_subtype. For those the column is left out of the
            // select, because getColumnIndex would return -1 and getInt would fail. imageSubType
            // then keeps its default.
            boolean bHasImageSubType = DbUtil.checkColumnExists2(m_DbCloudDownload, "Aggregate_Analyze_Image", "image_subtype", error);
            String sql = "";
            if(bHasImageSubType){
                sql = String.format(Locale.getDefault(), "select id, analyze_name, image_type, image_path, image_subtype from %s", "Aggregate_Analyze_Image");
            }
            else{
                sql = String.format(Locale.getDefault(), "select id, analyze_name, image_type, image_path from %s", "Aggregate_Analyze_Image");
            }
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                AggregateImageEntity aggregateImageEntity = new AggregateImageEntity();
                aggregateImageEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                aggregateImageEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                aggregateImageEntity.analyzeName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_name")), "null", "");
                aggregateImageEntity.imageType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_type")), "null", "");
                aggregateImageEntity.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")), "null", "");
                if(bHasImageSubType)
                    aggregateImageEntity.imageSubType = cursor.getInt(cursor.getColumnIndex("image_subtype"));
                // Only rows without an image path load their picture. The blob comes from a second
                // query by id, so the main cursor never carries image bytes. If several rows share
                // the id, the last blob wins.
                if(TextUtils.isEmpty(aggregateImageEntity.imgPath)){
                    sql = String.format(Locale.getDefault(), "select layer_pic from %s where id = ?", "Aggregate_Analyze_Image");
                    cursor1 = m_DbCloudDownload.rawQuery(sql, new String[]{aggregateImageEntity.id});
                    while (cursor1.moveToNext()){
                        aggregateImageEntity.layerPic = cursor1.getBlob(cursor1.getColumnIndex("layer_pic"));
                    }
                    // Closed per row because a new query replaces cursor1 on the next empty-path
                    // row.
                    cursor1.close();
                }
                aggregateImageEntityList.add(aggregateImageEntity);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("getCloudAggregateImageFromDownCloudNew error: " + e.toString());
            LogManager.saveErrLog(mContext,"getCloudAggregateImageFromDownCloudNew error: " + e.toString());
            return false;
        }
        finally {
            if(cursor1 != null)
                cursor1.close();
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Builds the analysis list from the mode JSON, then sets each entry's state from the Summary
     * rows whose id is cloudid. Summary rows whose analyze_type matches no entry are ignored.
     */
    public boolean getCloudAnalyzeStateFromDb(String cloudid, int cloudType, String mode, List<CloudAnalyseEntity> cloudItemAnalyseDatas,
                                              String sysFieldKey, List<CloudNode> cloudNodes, StringBuffer error){
        Cursor cursor = null;
        if(error != null)
            error.setLength(0);
        if(TextUtils.isEmpty(cloudid) || cloudItemAnalyseDatas == null)
            return true;
        cloudItemAnalyseDatas.clear();
        // An empty mode leaves the list empty, so the Summary pass below matches nothing and the
        // method still returns true. Modes 1 to 4 are appended in that order, each looked up in
        // the JSON under its localized mode name.
        if(!TextUtils.isEmpty(mode)) {
            try {
                GwJSONObject jsonObject = new GwJSONObject(new JSONObject(mode));
                String wdAnalystFs = jsonObject.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), "null", "");
                String jsydAnalystFs = jsonObject.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 2), "null", "");
                String gdAnalystFs = jsonObject.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 3), "null", "");
                String custmAnalystFs = jsonObject.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 4), "null", "");
                cloudItemAnalyseDatas.addAll(getCloudModeAnalyze(cloudid, cloudType, wdAnalystFs, 1, sysFieldKey, cloudNodes));
                cloudItemAnalyseDatas.addAll(getCloudModeAnalyze(cloudid, cloudType, jsydAnalystFs, 2, sysFieldKey, cloudNodes));
                cloudItemAnalyseDatas.addAll(getCloudModeAnalyze(cloudid, cloudType, gdAnalystFs, 3, sysFieldKey, cloudNodes));
                cloudItemAnalyseDatas.addAll(getCloudModeAnalyze(cloudid, cloudType, custmAnalystFs, 4, sysFieldKey, cloudNodes));
            } catch (JSONException e) {
                e.printStackTrace();
                if (error != null)
                    error.append("getCloudAnalyzeStateFromDb error: " + e.getMessage());
                LogManager.saveErrLog(mContext, "getCloudAnalyzeStateFromDb error: " + e.getMessage());
                return false;
            }
        }

        try {
            String sql = String.format(Locale.getDefault(),"select * from %s where id = ?", "Summary");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudid});
            while(cursor.moveToNext()){
                String psAnalyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
                int psAnalyzeState = cursor.getInt(cursor.getColumnIndex("isSuccess"));
                // isSuccess values 0, 1 and 2 pass through unchanged. Any other value is stored as
                // 0.
                int analyzeState = 0;
                if(psAnalyzeState == 0)
                    analyzeState = 0;
                else if(psAnalyzeState == 1)
                    analyzeState = 1;
                else if(psAnalyzeState == 2)
                    analyzeState = 2;

                // For mode 4 only the text before the first "|" of analyseName is compared, so
                // "abc|def" matches a Summary row "abc". The pipe is escaped because split takes a
                // regex. "|" alone splits to an empty array, and then showAnalyseName is compared
                // instead.
                for (CloudAnalyseEntity cloudItemAnalyseData: cloudItemAnalyseDatas){
                    if(cloudItemAnalyseData.mode == 4) {
                        String[] analyzeArray = cloudItemAnalyseData.analyseName.split("\\|");
                        String realAnalyzeType = cloudItemAnalyseData.showAnalyseName;
                        if(analyzeArray != null && analyzeArray.length > 0)
                            realAnalyzeType = analyzeArray[0];
                        if(realAnalyzeType.equals(psAnalyzeType)) {
                            cloudItemAnalyseData.state = analyzeState;
                            // Only the first matching entry receives this row's state. A later
                            // entry with the same name keeps its default.
                            break;
                        }
                    }
                    else{
                        if(cloudItemAnalyseData.analyseName.equals(psAnalyzeType)) {
                            cloudItemAnalyseData.state = analyzeState;
                            break;
                        }
                    }
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            if(error != null)
                error.append("getCloudAnalyzeStateFromDb error: " + e.getMessage());
            LogManager.saveErrLog(mContext,"getCloudAnalyzeStateFromDb error: " + e.getMessage());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Same as the overload above, but getCloudModeAnalyze is called without sysFieldKey.
     */
    public boolean getCloudAnalyzeStateFromDb(String cloudid, int cloudType, String mode, List<CloudAnalyseEntity> cloudItemAnalyseDatas, List<CloudNode> cloudNodes, StringBuffer error){
        Cursor cursor = null;
        if(error != null)
            error.setLength(0);
        if(TextUtils.isEmpty(cloudid) || cloudItemAnalyseDatas == null)
            return true;
        cloudItemAnalyseDatas.clear();
        if(!TextUtils.isEmpty(mode)) {
            try {
                GwJSONObject jsonObject = new GwJSONObject(new JSONObject(mode));
                String wdAnalystFs = jsonObject.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), "null", "");
                String jsydAnalystFs = jsonObject.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 2), "null", "");
                String gdAnalystFs = jsonObject.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 3), "null", "");
                String custmAnalystFs = jsonObject.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 4), "null", "");
                cloudItemAnalyseDatas.addAll(getCloudModeAnalyze(cloudid, cloudType, wdAnalystFs, 1, cloudNodes));
                cloudItemAnalyseDatas.addAll(getCloudModeAnalyze(cloudid, cloudType, jsydAnalystFs, 2, cloudNodes));
                cloudItemAnalyseDatas.addAll(getCloudModeAnalyze(cloudid, cloudType, gdAnalystFs, 3, cloudNodes));
                cloudItemAnalyseDatas.addAll(getCloudModeAnalyze(cloudid, cloudType, custmAnalystFs, 4, cloudNodes));
            } catch (JSONException e) {
                e.printStackTrace();
                if (error != null)
                    error.append("getCloudAnalyzeStateFromDb error: " + e.getMessage());
                LogManager.saveErrLog(mContext,"getCloudAnalyzeStateFromDb error: " + e.getMessage());
                return false;
            }
        }

        try {
            String sql = String.format(Locale.getDefault(),"select * from %s where id = ?", "Summary");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudid});
            while(cursor.moveToNext()){
                String psAnalyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
                int psAnalyzeState = cursor.getInt(cursor.getColumnIndex("isSuccess"));
                int analyzeState = 0;
                if(psAnalyzeState == 0)
                    analyzeState = 0;
                else if(psAnalyzeState == 1)
                    analyzeState = 1;
                else if(psAnalyzeState == 2)
                    analyzeState = 2;

                for (CloudAnalyseEntity cloudItemAnalyseData: cloudItemAnalyseDatas){
                    if(cloudItemAnalyseData.mode == 4) {
                        String[] analyzeArray = cloudItemAnalyseData.analyseName.split("\\|");
                        String realAnalyzeType = cloudItemAnalyseData.showAnalyseName;
                        if(analyzeArray != null && analyzeArray.length > 0)
                            realAnalyzeType = analyzeArray[0];
                        if(realAnalyzeType.equals(psAnalyzeType)) {
                            cloudItemAnalyseData.state = analyzeState;
                            break;
                        }
                    }
                    else{
                        if(cloudItemAnalyseData.analyseName.equals(psAnalyzeType)) {
                            cloudItemAnalyseData.state = analyzeState;
                            break;
                        }
                    }
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            if(error != null)
                error.append("getCloudAnalyzeStateFromDb error: " + e.getMessage());
            LogManager.saveErrLog(mContext,"getCloudAnalyzeStateFromDb error: " + e.getMessage());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * error is cleared before the null check, so it must never be null here, even when the list is
     * null.
     */
    public boolean getCloudCqJsydgyFromDownCloud(List<CqJsydgyEntity> cloudItemCqJsydgyEntityList, StringBuffer error){
        Cursor cursor = null;
        error.setLength(0);
        if(cloudItemCqJsydgyEntityList == null)
            return true;
        cloudItemCqJsydgyEntityList.clear();
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", "CqJsydgy_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                CqJsydgyEntity cloudItemCqJsydgyEntity = new CqJsydgyEntity();
                cloudItemCqJsydgyEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                // Unlike the cloud variant, zero-area rows are kept here and percent is always
                // read.
                cloudItemCqJsydgyEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                cloudItemCqJsydgyEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                cloudItemCqJsydgyEntity.xmmc = StringUtil.getString(cursor.getString(cursor.getColumnIndex("xmmc")), "null", "");
                cloudItemCqJsydgyEntity.pzwh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("pzwh")), "null", "");
                cloudItemCqJsydgyEntity.tdyt = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tdyt")), "null", "");
                cloudItemCqJsydgyEntity.year = StringUtil.getString(cursor.getString(cursor.getColumnIndex("year")), "null", "");
                cloudItemCqJsydgyEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                cloudItemCqJsydgyEntity.zmj = cursor.getDouble(cursor.getColumnIndex("zmj"));
                cloudItemCqJsydgyEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
                cloudItemCqJsydgyEntityList.add(cloudItemCqJsydgyEntity);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("getCloudCqJsydgyFromDownCloud error: " + e.getMessage());
            LogManager.saveErrLog(mContext,error.toString());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * A null or unnamed query item, a null cloudid or a null list returns true and leaves the list
     * as it was.
     */
    public boolean getCloudCqJsydgyValueDetailFromCloud(CloudQueryItem psCloudQueryItemData, String cloudid, List<CqJsydgyEntity> cloudItemCqJsydgyEntityList, StringBuffer error){
        Cursor cursor = null;
        if(psCloudQueryItemData == null || TextUtils.isEmpty(psCloudQueryItemData.getTablename()) ||
                cloudid == null || cloudItemCqJsydgyEntityList == null)
            return true;
        error.setLength(0);
        cloudItemCqJsydgyEntityList.clear();
        try {
            // The table name comes from the query item and is formatted into the SQL, since SQLite
            // cannot bind identifiers. Only cloudId is bound.
            String sql = String.format(Locale.getDefault(),"select * from %s where cloudId = ?", psCloudQueryItemData.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudid});
            while (cursor.moveToNext()) {
                CqJsydgyEntity cloudItemCqJsydgyEntity = new CqJsydgyEntity();
                cloudItemCqJsydgyEntity.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
                cloudItemCqJsydgyEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                cloudItemCqJsydgyEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                cloudItemCqJsydgyEntity.xmmc = StringUtil.getString(cursor.getString(cursor.getColumnIndex("xmmc")), "null", "");
                cloudItemCqJsydgyEntity.pzwh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("pzwh")), "null", "");
                cloudItemCqJsydgyEntity.tdyt = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tdyt")), "null", "");
                cloudItemCqJsydgyEntity.year = StringUtil.getString(cursor.getString(cursor.getColumnIndex("year")), "null", "");
                cloudItemCqJsydgyEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                cloudItemCqJsydgyEntity.zmj = cursor.getDouble(cursor.getColumnIndex("zmj"));
                // The zero test compares formatted text, so it relies on
                // Constant.DF_CLOUD_RESULT_DISPLAY rendering zero as exactly "0.0". Any area that
                // formats to "0.0" is dropped too. The skip happens before percent is read.
                String areaString = Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudItemCqJsydgyEntity.mj);
                //面积为0不显示
                if(areaString.equals("0.0"))
                    continue;
                cloudItemCqJsydgyEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
                cloudItemCqJsydgyEntityList.add(cloudItemCqJsydgyEntity);
            }
            return true;
        }catch (Exception e){
            error.append("getCloudCqJsydgyValueDetailFromCloud error: " + e.getMessage());
            LogManager.saveErrLog(mContext,error.toString());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * 从回传新库中获取指定类型的数值统计结果
     * valueList：数值结果集合
     * return：是否执行成功
     */
    public boolean getCloudFarmFromDownCloudNew(List<PlanFarmEntity> valueList, StringBuffer strErrorSB){
    	// A null list reports success without touching strErrorSB, so the buffer may still hold an
    	// earlier call's text. The later methods clear the buffer before this check.
    	if(valueList == null)
    		return true;
    	
    	// strErrorSB must not be null. It is used before the try, so a null buffer throws straight
    	// to the caller instead of returning false.
    	strErrorSB.setLength(0);
    	valueList.clear();
    	Cursor cursor = null;
    	
    	try
    	{
			// The format has only %s, so the default locale does not change the SQL text.
			String strSql = String.format(Locale.getDefault(), "select * from %s", "PrimeFarm_Analyze");
    		cursor = m_DbCloudDownload.rawQuery(strSql, null);

		       if (cursor != null){
		    	   while (cursor.moveToNext()) {
		    		   PlanFarmEntity valueEntity = new PlanFarmEntity();
		    		   
		    		   // This is called once per row with the same database handle.
		    		   valueEntity.cloudId= getCloudIdFromDbPath(m_DbCloudDownload);
		    		   valueEntity.type= StringUtil.getString(cursor.getString(cursor.getColumnIndex("type")), "null", "");
		    		   valueEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
		    		   valueEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
		    		   
		    		   // The date column may be absent from this table, and getColumnIndex then
		    		   // returns -1. Reading index -1 would abort the whole call, so a missing
		    		   // column gives an empty date instead.
		    		   if(cursor.getColumnIndex("date") == -1)
		    			   valueEntity.date = "";
		    		   else
		    			   valueEntity.date = StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("date")), "null", "");
		    		   
		    		   valueList.add(valueEntity);
		    	    }
		    	}
			
    	}catch (Exception e){
    		// On failure the list is not cleared, so rows added before the exception remain in it.
    		// Callers must check the return value before using the list.
    		strErrorSB.append("getCloudFarmFromDownDb  " + e.toString());
			LogManager.saveErrLog(mContext, "getCloudFarmFromDownDb error: " + e.getMessage());
    		return false;
    	}finally{
			// Closing in finally releases the cursor on both the success path and the exception
			// path.
			if(cursor != null)
				cursor.close();
		}
    	
    	return true;
    }

    /**
     * 从回传新库中获取指定行政区的类型占比结果
     * strId:地域标识
     * valueList：数值结果集合
     * return：是否执行成功
     */
    public boolean getCloudFarmValueDetailFromCloud(String strId, List<PlanFarmEntity> valueList, StringBuffer strError){
    	if(strId == null || valueList == null)
    		return true;
    	
    	strError.setLength(0);
    	valueList.clear();
    	Cursor cursor = null;
    	
    	try
    	{
			// Only rows with no date, null or empty, are taken. The table name is formatted into
			// the SQL because it cannot be a bound argument, while strId is passed as a bound
			// argument.
			String strSql = String.format(Locale.getDefault(), "select * from %s where id = ? and (date is null or date = '')",
					"PrimeFarm_Analyze");
			// This query runs against the shared m_DbCloud, not m_DbCloudDownload.
			cursor = m_DbCloud.rawQuery(strSql, new String[]{strId});
			
		       if (cursor != null){
		    	   while (cursor.moveToNext()) {
		    		   PlanFarmEntity valueEntity = new PlanFarmEntity();
		    		   
		    		   valueEntity.type = StringUtil.getString(cursor.getString(cursor.getColumnIndex("type")), "null", "");
		    		   valueEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
						// Rows whose area formats to exactly "0.0" under
						// Constant.DF_CLOUD_RESULT_DISPLAY are skipped before percent is read, so
						// they never reach the list. The match is on the formatted text, so
						// changing that format's pattern changes which rows are dropped.
						if(!Constant.DF_CLOUD_RESULT_DISPLAY.format(valueEntity.mj).equals("0.0"))
		    			   valueEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
						else
							continue;
		    		   
		    		   valueList.add(valueEntity);
		    	    }
		    	}
        }catch (Exception e){
        	strError.append("getCloudFarmValueDetailFromCloud  " + e.toString());
			LogManager.saveErrLog(mContext, "getCloudFarmValueDetailFromCloud error: " + e.getMessage());
            return false;
        }finally{
			if(cursor != null)
				cursor.close();
		}
    	
    	return true;
    }

    /**
     * 从回传库中获取指定行政区的类型占比结果
     * cloudItem:地域标识
     * valueList：数值结果集合
     * return：是否执行成功
     */
    public boolean getCloudFarmValueFromCloud(CloudQueryItem cloudItem, String strId, List<ValueEntity> valueList, StringBuffer strError){
    	// A null item, an empty table name, a null id or a null list all return true without
    	// clearing the list or the buffer.
    	if(cloudItem == null || TextUtils.isEmpty(cloudItem.getTablename()) || strId == null || valueList == null)
    		return true;
    	
    	strError.setLength(0);
    	valueList.clear();
    	Cursor cursor = null;
    	
    	try
    	{
			String strSql = String.format(Locale.getDefault(), "select * from %s where id = ? and (date is null or date = '')",
					cloudItem.getTablename());
			cursor = m_DbCloud.rawQuery(strSql, new String[]{strId});
			
		       if (cursor != null){
		    	   while (cursor.moveToNext()) {
		    		   ValueEntity valueEntity = new ValueEntity();
		    		   
		    		   valueEntity.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("type")), "null", "");
		    		   valueEntity.value = cursor.getDouble(cursor.getColumnIndex("mj"));
		    		   if(Constant.DF_CLOUD_RESULT_DISPLAY.format(valueEntity.value).equals("0.0"))
		    			   continue;
		    		   // percent is read as a double here, while the other methods read it with
		    		   // getFloat.
		    		   valueEntity.persent = cursor.getDouble(cursor.getColumnIndex("percent"));
		    		   valueList.add(valueEntity);
		    	    }
		    	}
        }catch (Exception e){
        	strError.append("getCloudFarmValueFromCloud  " + e.toString());
			LogManager.saveErrLog(mContext, "getCloudFarmValueFromCloud error: " + e.getMessage());
            return false;
        }finally{
			if(cursor != null)
				cursor.close();
		}
    	
    	return true;
    }

	/**
	 * 从回传库中获取指定类型的数值统计结果
	 * valueList：数值结果集合
	 * return：是否执行成功
	 */
	public boolean getCloudCqtdcbFromDownCloud(List<CqtdcbEntity> valueList, StringBuffer strErrorSB){
		// The buffer is cleared before the null check, so a null list returns true with an empty
		// buffer.
		strErrorSB.setLength(0);
		if(valueList == null)
			return true;

		valueList.clear();
		Cursor cursor = null;

		try
		{
			String strSql = String.format(Locale.getDefault(), "select * from %s", "Cqtdcb_Analyze");
			cursor = m_DbCloudDownload.rawQuery(strSql, null);

			if (cursor != null){
				while (cursor.moveToNext()) {
					CqtdcbEntity valueEntity = new CqtdcbEntity();

					valueEntity.cloudId= getCloudIdFromDbPath(m_DbCloudDownload);
					valueEntity.id= StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
					valueEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
					valueEntity.cbjgmc= StringUtil.getString(cursor.getString(cursor.getColumnIndex("cbjgmc")), "null", "");
					valueEntity.cbpwh= StringUtil.getString(cursor.getString(cursor.getColumnIndex("cbpwh")), "null", "");
					valueEntity.cblx= StringUtil.getString(cursor.getString(cursor.getColumnIndex("cblx")), "null", "");
					valueEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
					valueEntity.zmj = cursor.getDouble(cursor.getColumnIndex("zmj"));
					valueEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));

					valueList.add(valueEntity);
				}
			}

		}catch (Exception e){
			e.printStackTrace();
			strErrorSB.append("getCloudCqtdcbFromDownCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext,strErrorSB.toString());
			return false;
		}finally{
			if(cursor != null)
				cursor.close();
		}

		return true;
	}

	/**
	 * 从回传库中获取建设用地批准统计数据
	 * valueList：结果集合
	 * return：是否执行成功
	 */
	public boolean getCloudCqJsydpzFromDownCloud(List<CqJsydpzEntity> valueList, StringBuffer strErrorSB){
		strErrorSB.setLength(0);
		if(valueList == null)
			return true;

		valueList.clear();
		Cursor cursor = null;

		try
		{
			String strSql = String.format(Locale.getDefault(), "select * from %s", "CqJsydpz_Analyze");
			cursor = m_DbCloudDownload.rawQuery(strSql, null);

			if (cursor != null){
				while (cursor.moveToNext()) {
					CqJsydpzEntity valueEntity = new CqJsydpzEntity();

					valueEntity.cloudId= getCloudIdFromDbPath(m_DbCloudDownload);
					valueEntity.id= StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
					valueEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
					valueEntity.xmmc= StringUtil.getString(cursor.getString(cursor.getColumnIndex("xmmc")), "null", "");
					valueEntity.pzwh= StringUtil.getString(cursor.getString(cursor.getColumnIndex("pzwh")), "null", "");
					valueEntity.pzsj= StringUtil.getString(cursor.getString(cursor.getColumnIndex("pzsj")), "null", "");
					valueEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
					valueEntity.zmj = cursor.getDouble(cursor.getColumnIndex("zmj"));
					valueEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
					valueList.add(valueEntity);
				}
			}

		}catch (Exception e){
			e.printStackTrace();
			strErrorSB.append("getCloudCqJsydpzFromDownCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext,strErrorSB.toString());
			return false;
		}finally{
			if(cursor != null)
				cursor.close();
		}

		return true;
	}

	/**
	 * 从回传库中获取指定建设用地批准统计的详细结果
	 * cloudItem:地域标识
	 * pathId: 回传库id
	 * 结果集合
	 * return：是否执行成功
	 */
	public boolean getCloudCqJsydpzValueDetailFromCloud(CloudQueryItem cloudItem, String pathId, List<CqJsydpzEntity> valueList, StringBuffer strError){
		if(cloudItem == null || TextUtils.isEmpty(cloudItem.getTablename()) || pathId == null || valueList == null)
			return true;

		strError.setLength(0);
		valueList.clear();
		Cursor cursor = null;

		try
		{
			// Detail rows are selected by cloudId alone, with no date condition, unlike the id
			// queries above.
			String strSql = String.format(Locale.getDefault(),
					"select * from %s where cloudId = ?", cloudItem.getTablename());
			// pathId is matched against the cloudId column.
			cursor = m_DbCloud.rawQuery(strSql, new String[]{pathId});

			if (cursor != null){
				while (cursor.moveToNext()) {
					CqJsydpzEntity valueEntity = new CqJsydpzEntity();

					valueEntity.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
					valueEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
					valueEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
					valueEntity.xmmc= StringUtil.getString(cursor.getString(cursor.getColumnIndex("xmmc")), "null", "");
					valueEntity.pzwh= StringUtil.getString(cursor.getString(cursor.getColumnIndex("pzwh")), "null", "");
					valueEntity.pzsj= StringUtil.getString(cursor.getString(cursor.getColumnIndex("pzsj")), "null", "");
					valueEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
					valueEntity.zmj = cursor.getDouble(cursor.getColumnIndex("zmj"));
					if(Constant.DF_CLOUD_RESULT_DISPLAY.format(valueEntity.mj).equals("0.0"))
					{
						continue;
					}
					// percent is read only for rows that passed the zero-area check.
					valueEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
					valueList.add(valueEntity);
				}
			}
		}catch (Exception e){
			strError.append("getCloudCqJsydpzValueDetailFromCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext, strError.toString());
			return false;
		}finally{
			if(cursor != null)
				cursor.close();
		}

		return true;
	}

	/**
	 * 从回传库中获取指定承包统计的指定行政区的详细结果
	 * cloudItem:地域标识
	 * pathId: 回传库id
	 * 结果集合
	 * return：是否执行成功
	 */
	public boolean getCloudCqtdcbValueDetailFromCloud(CloudQueryItem cloudItem, String pathId, List<CqtdcbEntity> valueList, StringBuffer strError){
		if(cloudItem == null || TextUtils.isEmpty(cloudItem.getTablename()) || pathId == null || valueList == null)
			return true;

		strError.setLength(0);
		valueList.clear();
		Cursor cursor = null;

		try
		{
			String strSql = String.format(Locale.getDefault(),
					"select * from %s where cloudId = ?", cloudItem.getTablename());
			cursor = m_DbCloud.rawQuery(strSql, new String[]{pathId});

			if (cursor != null){
				while (cursor.moveToNext()) {
					CqtdcbEntity valueEntity = new CqtdcbEntity();


					valueEntity.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
					valueEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
					valueEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
					valueEntity.cbjgmc= StringUtil.getString(cursor.getString(cursor.getColumnIndex("cbjgmc")), "null", "");
					valueEntity.cbpwh= StringUtil.getString(cursor.getString(cursor.getColumnIndex("cbpwh")), "null", "");
					valueEntity.cblx= StringUtil.getString(cursor.getString(cursor.getColumnIndex("cblx")), "null", "");
					valueEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
					valueEntity.zmj = cursor.getDouble(cursor.getColumnIndex("zmj"));
					if(Constant.DF_CLOUD_RESULT_DISPLAY.format(valueEntity.mj).equals("0.0"))
					{
						continue;
					}
					valueEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
					valueList.add(valueEntity);
				}
			}
		}catch (Exception e){
			strError.append("getCloudCqtdcbValueDetailFromCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext, strError.toString());
			return false;
		}finally{
			if(cursor != null)
				cursor.close();
		}

		return true;
	}

	/**
	 * 从回传库中获取所有分析数据
	 * valueList：数值结果集合
	 * return：是否执行成功
	 */
	public boolean getCloudDzfxFromDownCloud(List<DzfxEntity> valueList, StringBuffer strErrorSB){
		strErrorSB.setLength(0);
		if(valueList == null)
			return true;

		valueList.clear();
		Cursor cursor = null;

		try
		{
			String strSql = String.format(Locale.getDefault(), "select * from %s", "DZFX_Analyze");
			cursor = m_DbCloudDownload.rawQuery(strSql, null);

			if (cursor != null){
				while (cursor.moveToNext()) {
					DzfxEntity valueEntity = new DzfxEntity();

					valueEntity.cloudId= getCloudIdFromDbPath(m_DbCloudDownload);
					valueEntity.id= StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
					valueEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
					valueEntity.level= StringUtil.getString(cursor.getString(cursor.getColumnIndex("level")), "null", "");
					// This table stores the area in an "area" column, which is read into mj the
					// way the other tables' mj column is.
					valueEntity.mj = cursor.getDouble(cursor.getColumnIndex("area"));
					valueEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
					valueList.add(valueEntity);
				}
			}

		}catch (Exception e){
			e.printStackTrace();
			strErrorSB.append("getCloudDzfxFromDownCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext,strErrorSB.toString());
			return false;
		}finally{
			if(cursor != null)
				cursor.close();
		}

		return true;
	}

	/**
	 * 从回传库中获取指定结果的详细结果
	 * cloudItem:地域标识
	 * pathId: 回传库id
	 * 结果集合
	 * return：是否执行成功
	 */
	public boolean getCloudDzfxValueDetailFromCloud(CloudQueryItem cloudItem, String pathId, List<DzfxEntity> valueList, StringBuffer strError){
		if(cloudItem == null || TextUtils.isEmpty(cloudItem.getTablename()) || pathId == null || valueList == null)
			return true;

		strError.setLength(0);
		valueList.clear();
		Cursor cursor = null;

		try
		{
			String strSql = String.format(Locale.getDefault(),
					"select * from %s where cloudId = ?", cloudItem.getTablename());
			cursor = m_DbCloud.rawQuery(strSql, new String[]{pathId});

			if (cursor != null){
				while (cursor.moveToNext()) {
					DzfxEntity valueEntity = new DzfxEntity();


					valueEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
					valueEntity.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
					valueEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
					valueEntity.level= StringUtil.getString(cursor.getString(cursor.getColumnIndex("level")), "null", "");
					valueEntity.mj = cursor.getDouble(cursor.getColumnIndex("area"));

					if(Constant.DF_CLOUD_RESULT_DISPLAY.format(valueEntity.mj).equals("0.0"))
					{
						continue;
					}
					valueEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
					valueList.add(valueEntity);
				}
			}
		}catch (Exception e){
			strError.append("getCloudDzfxValueDetailFromCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext, strError.toString());
			return false;
		}finally{
			if(cursor != null)
				cursor.close();
		}

		return true;
	}

	/**
	 * 从回传库中获取所有分析数据
	 * valueList：数值结果集合
	 * return：是否执行成功
	 */
	public boolean getCloudDzyhFromDownCloud(List<DzyhEntity> valueList, StringBuffer strErrorSB){
		strErrorSB.setLength(0);
		if(valueList == null)
			return true;

		valueList.clear();
		Cursor cursor = null;

		try
		{
			String strSql = String.format(Locale.getDefault(), "select * from %s", "DZYH_Analyze");
			cursor = m_DbCloudDownload.rawQuery(strSql, null);

			if (cursor != null){
				while (cursor.moveToNext()) {
					DzyhEntity valueEntity = new DzyhEntity();

					valueEntity.cloudId= getCloudIdFromDbPath(m_DbCloudDownload);
					valueEntity.id= StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
					valueEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
					valueEntity.name= StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
					valueEntity.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
					// count is read as an int, and a null count column reads as 0 under SQLite's
					// conversion.
					valueEntity.count= cursor.getInt(cursor.getColumnIndex("count"));

					valueList.add(valueEntity);
				}
			}

		}catch (Exception e){
			e.printStackTrace();
			strErrorSB.append("getCloudDzyhFromDownCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext,strErrorSB.toString());
			return false;
		}finally{
			if(cursor != null)
				cursor.close();
		}

		return true;
	}

	/**
	 * 从回传库中获取指定结果的详细结果
	 * cloudItem:地域标识
	 * pathId: 回传库id
	 * 结果集合
	 * return：是否执行成功
	 */
	public boolean getCloudDzyhValueDetailFromCloud(CloudQueryItem cloudItem, String pathId, List<DzyhEntity> valueList, StringBuffer strError){
		if(cloudItem == null || TextUtils.isEmpty(cloudItem.getTablename()) || pathId == null || valueList == null)
			return true;

		strError.setLength(0);
		valueList.clear();
		Cursor cursor = null;

		try
		{
			String strSql = String.format(Locale.getDefault(),
					"select * from %s where cloudId = ?", cloudItem.getTablename());
			cursor = m_DbCloud.rawQuery(strSql, new String[]{pathId});

			if (cursor != null){
				while (cursor.moveToNext()) {
					DzyhEntity valueEntity = new DzyhEntity();


					valueEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
					valueEntity.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
					valueEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
					valueEntity.name= StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
					valueEntity.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
					valueEntity.count= cursor.getInt(cursor.getColumnIndex("count"));


					// This has the same effect as count == 0: rows with a zero count are left out
					// of the result.
					if(String.valueOf(valueEntity.count).equals("0"))
					{
						continue;
					}

					valueList.add(valueEntity);
				}
			}
		}catch (Exception e){
			strError.append("getCloudDzyhValueDetailFromCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext, strError.toString());
			return false;
		}finally{
			if(cursor != null)
				cursor.close();
		}

		return true;
	}

    //【公共函数】从下载的云单库获取GJFJQ分析结果
    public boolean getCloudGjfjqFromDownCloud(List<GjfjqEntity> gjfjqEntities, StringBuffer err){
        // err is cleared before the null check, so err must be non-null even when the list is
        // null.
        err.setLength(0);
        //判空
        if (gjfjqEntities == null){
            return true;
        }
        //清空
        gjfjqEntities.clear();
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        try{
            // Reads every row of the table with no cloudId filter, because a downloaded database
            // holds a single cloud record.
            sql = String.format(Locale.getDefault(), "select * from %s", "GJFJQ_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while (cursor.moveToNext()){
                //单个
                GjfjqEntity e = new GjfjqEntity();
                //cloudId
                e.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                //id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //date
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                //name
                e.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                //面积
                e.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                //占比
                e.percent  = cursor.getFloat(cursor.getColumnIndex("percent"));

                //add
                gjfjqEntities.add(e);
            }
        }catch (Exception e1){
            e1.printStackTrace();
            err.append("getCloudGjfjqFromDownCloud error: " + e1.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    //【公共函数】从云数据库获取GJFJQ详情
    public boolean getCloudGjfjqValueDetailFromCloud(CloudQueryItem item, String cloudId, List<GjfjqEntity> gjfjqEntities, StringBuffer err){
        // A null or empty argument counts as success with nothing read. err is cleared only after
        // this check, so on this early return it keeps whatever text the caller left in it, and
        // the list is left untouched.
        if (item == null || TextUtils.isEmpty(item.getTablename()) || cloudId == null || gjfjqEntities == null){
            return true;
        }
        //清空
        err.setLength(0);
        //清空
        gjfjqEntities.clear();
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        try{
            // Table names cannot be bound as "?" parameters, so the name is placed into the SQL
            // text while cloudId is bound.
            sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?", item.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while (cursor.moveToNext()){
                //单个
                GjfjqEntity e = new GjfjqEntity();
                //id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //cloudId
                e.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
                //date
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                //name
                e.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                //面积
                e.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                //去除面积为0的数据
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(e.mj).equals("0.0")){
                    continue;
                }
                //占比
                e.percent  = cursor.getFloat(cursor.getColumnIndex("percent"));

                //add
                gjfjqEntities.add(e);
            }
        }catch (Exception e1){
            err.append("getCloudGjfjqValueDetailFromCloud error: " + e1.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    //【公共函数】从下载的云单库获取GJGY分析结果
    public boolean getCloudGjgyFromDownCloud(List<GjgyEntity> gjgyEntities, StringBuffer err){
        err.setLength(0);
        //判空
        if (gjgyEntities == null){
            return true;
        }
        //清空
        gjgyEntities.clear();
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        try{
            sql = String.format(Locale.getDefault(), "select * from %s", "GJGY_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while (cursor.moveToNext()){
                //单个
                GjgyEntity e = new GjgyEntity();
                //cloudId
                e.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                //id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //date
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                //name
                e.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                //面积
                e.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                //占比
                e.percent  = cursor.getFloat(cursor.getColumnIndex("percent"));
                //add
                gjgyEntities.add(e);
            }
        }catch (Exception e1){
            e1.printStackTrace();
            err.append("getCloudGjgyFromDownCloud error: " + e1.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    //【公共函数】从云数据库获取GJGY详情
    public boolean getCloudGjgyValueDetailFromCloud(CloudQueryItem item, String cloudId, List<GjgyEntity> gjgyEntities, StringBuffer err){
        if (item == null || TextUtils.isEmpty(item.getTablename()) || cloudId == null || gjgyEntities == null){
            return true;
        }
        //清空
        err.setLength(0);
        //清空
        gjgyEntities.clear();
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        try{
            sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?", item.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while (cursor.moveToNext()){
                //单个
                GjgyEntity e = new GjgyEntity();
                //id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //cloudId
                e.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
                //date
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                //name
                e.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                //面积
                e.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                //去除面积为0的数据
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(e.mj).equals("0.0")){
                    continue;
                }
                //占比
                e.percent  = cursor.getFloat(cursor.getColumnIndex("percent"));
                //add
                gjgyEntities.add(e);
            }
        }catch (Exception e1){
            err.append("getCloudGjgyValueDetailFromCloud error: " + e1.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    //【公共函数】从下载的云单库获取GJZRBHQ分析结果
    public boolean getCloudGjzrbhqFromDownCloud(List<GjzrbhqEntity> gjzrbhqEntities, StringBuffer err){
        err.setLength(0);
        //判空
        if (gjzrbhqEntities == null){
            return true;
        }
        //清空
        gjzrbhqEntities.clear();
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        try{
            sql = String.format(Locale.getDefault(), "select * from %s", "GJZRBHQ_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while (cursor.moveToNext()){
                //单个
                GjzrbhqEntity e = new GjzrbhqEntity();
                //cloudId
                e.cloudId =getCloudIdFromDbPath(m_DbCloudDownload);
                //id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //date
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                //name
                e.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                //lx
                e.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
                //面积
                e.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                //占比
                e.percent  = cursor.getFloat(cursor.getColumnIndex("percent"));

                //add
                gjzrbhqEntities.add(e);
            }
        }catch (Exception e1){
            e1.printStackTrace();
            err.append("getCloudGjzrbhqFromDownCloud error: " + e1.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    //【公共函数】从云数据库获取GJZRBHQ详情
    public boolean getCloudGjzrbhqValueDetailFromCloud(CloudQueryItem item, String cloudId, List<GjzrbhqEntity> gjzrbhqEntities, StringBuffer err){
        if (item == null || TextUtils.isEmpty(item.getTablename()) || cloudId == null || gjzrbhqEntities == null){
            return true;
        }
        //清空
        err.setLength(0);
        //清空
        gjzrbhqEntities.clear();
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        try{
            sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?", item.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while (cursor.moveToNext()){
                //单个
                GjzrbhqEntity e = new GjzrbhqEntity();
                //id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //cloudId
                e.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")),  "null", "");
                //date
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                //name
                e.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                //lx
                e.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
                //面积
                e.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                //去除面积为0的数据
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(e.mj).equals("0.0")){
                    continue;
                }
                //占比
                e.percent  = cursor.getFloat(cursor.getColumnIndex("percent"));

                //add
                gjzrbhqEntities.add(e);
            }
        }catch (Exception e1){
            err.append("getCloudGjzrbhqValueDetailFromCloud error: " + e1.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    //【公共函数】从下载的云单库获取GQZRBHQ分析结果
    public boolean getCloudGqzrbhqFromDownCloud(List<GqzrbhqEntity> gqzrbhqEntities, StringBuffer err){
        err.setLength(0);
        //判空
        if (gqzrbhqEntities == null){
            return true;
        }
        //清空
        gqzrbhqEntities.clear();
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        try{
            sql = String.format(Locale.getDefault(), "select * from %s", "GQZRBHQ_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while (cursor.moveToNext()){
                //单个
                GqzrbhqEntity e = new GqzrbhqEntity();
                //cloudId
                e.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                //id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //date
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                //datatype
                e.datatype = StringUtil.getString(cursor.getString(cursor.getColumnIndex("datatype")), "null", "");
                //name
                e.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                //mj
                e.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                //add
                gqzrbhqEntities.add(e);
            }
        }catch (Exception e1){
            e1.printStackTrace();
            err.append("getCloudGqzrbhqFromDownCloud error: " + e1.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    //【公共函数】从云数据库获取GQZRBHQ详情
    public boolean getCloudGqzrbhqValueDetailFromCloud(CloudQueryItem item, String cloudId, List<GqzrbhqEntity> gqzrbhqEntities, StringBuffer err){
        if (item == null || TextUtils.isEmpty(item.getTablename()) || cloudId == null || gqzrbhqEntities == null){
            return true;
        }
        //清空
        err.setLength(0);
        //清空
        gqzrbhqEntities.clear();
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        try{
            sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?", item.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while (cursor.moveToNext()){
                //单个
                GqzrbhqEntity e = new GqzrbhqEntity();
                //id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //cloudId
                e.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")),  "null", "");
                //date
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                //datatype
                e.datatype = StringUtil.getString(cursor.getString(cursor.getColumnIndex("datatype")), "null", "");
                //name
                e.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                //mj
                e.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                //去除面积为0的数据
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(e.mj).equals("0.0")){
                    continue;
                }
                //add
                gqzrbhqEntities.add(e);
            }
        }catch (Exception e1){
            err.append("getCloudGqzrbhqValueDetailFromCloud error: " + e1.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    //【公共函数】从云上获取高清的Image的byte[]
    public byte[] getCloudHDImageFromCloud(String id, StringBuffer err){
        // Unlike the other readers, err may be null here.
        if (err != null){
            err.setLength(0);
        }
        if (TextUtils.isEmpty(id)){
            return null;
        }
        // Returns an empty array when no row has a non-empty image, and null for an empty id or a
        // query error. Callers can therefore tell "no picture" apart from "failed".
        byte[] imageBytes = new byte[0];
        //游标
        Cursor cursor = null;
        String sql = "";
        try{
            sql = String.format(Locale.getDefault(), "select image_pic from %s where id = ?", "Summary");
            cursor = m_DbCloud.rawQuery(sql, new String[]{id});
            // Rows with a null or zero-length blob are skipped, and the first non-empty one wins.
            while (cursor.moveToNext()){
                byte[] value = cursor.getBlob(cursor.getColumnIndex("image_pic"));
                if (value != null && value.length > 0){
                    //取第一个非空图像
                    imageBytes = value;
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            if (err != null){
                err.append(ex.toString());
            }
            LogManager.saveErrLog(mContext, "getCloudHDImageFromCloud  " + id + " error: " + ex.toString());
            return null;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return imageBytes;
    }

    //【公共函数】通过fromId获取云项目Id
    public String getCloudIdByFromIdAndShareId(String fromId, String shareId){
        // Returns null for an empty fromId, when no Basic row matches, or on any error. Errors are
        // printed only and not logged.
        if (TextUtils.isEmpty(fromId)){
            return null;
        }
        String cloudId = null;
        //游标
        Cursor cursor = null;
        String sql = "";
        try{
            sql = String.format(Locale.getDefault(), "select id from %s where fromId = ?", "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{fromId});
            // If several rows share the fromId, only the first one returned is used.
            while (cursor.moveToNext()){
                cloudId = cursor.getString(0);
                break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return cloudId;
    }

    //【公共函数】通过数据库路径获取cloudId
    public String getCloudIdFromDbPath(SQLiteDatabase dbPath){
        // Every failure path returns "" rather than null, so the result can be assigned straight
        // into entity fields.
        if (dbPath == null){
            return "";
        }
        String path = dbPath.getPath();
        if (TextUtils.isEmpty(path)){
            return "";
        }
        // Splits on File.separator as a regex. This works for "/" on Android, but a separator that
        // is a regex metacharacter would change the result.
        String[] vs = path.split(File.separator);
        if (vs == null || vs.length == 0){
            return "";
        }
        String name = vs[vs.length - 1];
        if (TextUtils.isEmpty(name)){
            return "";
        }
        // The file name must split into exactly two parts on ".". For example, "a1b2.db" gives
        // "a1b2", while "a1b2.v2.db" or "a1b2" gives "". Ids that contain a dot can therefore
        // never be recovered from the path.
        vs = name.split("\\.");
        if (vs == null || vs.length != 2){
            return "";
        }
        return StringUtil.getString(vs[0], "");
    }

    //【公共函数】通过数据库路径获取cloudId
    public String getCloudIdFromDbPath(String dbPath){
        if (TextUtils.isEmpty(dbPath)){
            return "";
        }
        String[] vs = dbPath.split(File.separator);
        if (vs == null || vs.length == 0){
            return "";
        }
        String name = vs[vs.length - 1];
        if (TextUtils.isEmpty(name)){
            return "";
        }
        // Same two-part rule as the SQLiteDatabase overload. A bare "x.db" works, and "dir/x.y.db"
        // gives "".
        vs = name.split("\\.");
        if (vs == null || vs.length != 2){
            return "";
        }
        return StringUtil.getString(vs[0], "");
    }

    //【公共函数】从云上的云数据库获取图像
    public boolean getCloudImageFromCloud(String cloudID, String tableName, List<ImageEntity> imageEntities, StringBuffer err){
        // Missing arguments count as success. err is not cleared on this path.
        if (TextUtils.isEmpty(cloudID) || TextUtils.isEmpty(tableName) || imageEntities == null){
            return true;
        }
        //清空
        err.setLength(0);
        //清空
        imageEntities.clear();
        //判断数据库中是否有该表
        if (!DbUtil.sqlTableIsExist(m_DbCloud, tableName, err)){
            return true;
        }
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        try{
            sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?", tableName);
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudID});
            while (cursor.moveToNext()){
                //单个
                ImageEntity e = new ImageEntity();
                //cloudId
                e.cloudId = cloudID;
                //图片id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //日期
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                // layerPic
                e.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                // imgPath
                if (cursor.getColumnIndex("image_path") != -1){
                    e.imgPath = StringUtil.getString(
                            cursor.getString(cursor.getColumnIndex("image_path")), "null", "");
                }
                // wkt
                if (cursor.getColumnIndex("image_wkt") != -1){
                    e.wkt = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_wkt")), "null", "");
                }
                // 图片类型
                e.imageType = cursor.getInt(cursor.getColumnIndex("image_type"));
                //add
                imageEntities.add(e);
            }
        }catch (Exception e1){
            e1.printStackTrace();
            // The table name is in the message so that failures across several image tables can be
            // told apart.
            err.append("getCloudImageFromCloud  " + tableName + " error: " + e1.toString());
            LogManager.saveErrLog(mContext, "getCloudImageFromCloud  " + tableName + " error: " + e1.toString());
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    /**
     * 从 云下载db 获取图斑信息
     */
    public boolean getCloudImageFromDownCloudNew(String tableName, List<ImageEntity> imageEntities, StringBuffer s) {
        // An empty table name or a null list counts as success, and both s and the list are left
        // as they were.
        if (TextUtils.isEmpty(tableName) || imageEntities == null)
            return true;

        // Results replace whatever the list held before. If a query fails partway, the list keeps
        // the rows already read and false is returned.
        s.setLength(0);
        imageEntities.clear();
        boolean columExists = false;
        String sql = "";
        Cursor oCursor = null;
        try {
            columExists = DbUtil.checkColumnExists2(m_DbCloudDownload, tableName, "image_type", s);
            boolean bImagePath = DbUtil.checkColumnExists2(m_DbCloudDownload, tableName, "image_path", s);
            boolean bImageWkt = DbUtil.checkColumnExists2(m_DbCloudDownload, tableName, "image_wkt", s);
            // The select list names only the optional columns that exist in this table, so later
            // reads must check for a column before using it. Table names cannot be bound as ?
            // parameters, so they are formatted into the SQL; only row values are bound.
            sql = String.format(Locale.getDefault(), "select id, date" + (bImagePath ? ", image_path" : "") + (columExists ? ", image_type" : "") + (bImageWkt ? ", image_wkt" : "") + " from %s", tableName);
            if ("GJZRBHQ_Analyze_Image".equals(tableName)) {
                Log.i("haha", "getCloudImageFromDownCloudNew: " + sql);
            }
            oCursor = m_DbCloudDownload.rawQuery(sql, null);
            while (oCursor.moveToNext()) {
                ImageEntity imageEntity = new ImageEntity();
                // Every row gets the same cloudId, taken from the download database itself rather
                // than from a column.
                imageEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                imageEntity.id = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("id")), "null", "");
                imageEntity.date = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("date")), "null", "");
                // The optional columns are checked on the cursor by name, while image_type reuses
                // the flag. Both work because a column appears in the cursor only when it was
                // selected.
                if (oCursor.getColumnIndex("image_path") != -1)
                    imageEntity.imgPath = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("image_path")), "null", "");

                if (columExists) {
                    imageEntity.imageType = oCursor.getInt(oCursor.getColumnIndex("image_type"));
                }
                if (oCursor.getColumnIndex("image_wkt") != -1)
                    imageEntity.wkt = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("image_wkt")), "null", "");

                // layer_pic is not in the main select; it is fetched per row by id. If several
                // rows share an id, the blob of the last match is kept.
                String sql1 = String.format(Locale.getDefault(), "select layer_pic from %s where id = ?", tableName);
                Cursor oCursor1 = m_DbCloudDownload.rawQuery(sql1, new String[]{imageEntity.id});
                while (oCursor1.moveToNext()) {
                    imageEntity.layerPic = oCursor1.getBlob(oCursor1.getColumnIndex("layer_pic"));
                }
                oCursor1.close();
                imageEntities.add(imageEntity);
            }
            oCursor.moveToNext();
            // Returns true even when the table has no rows; an empty list is a valid result.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            s.append("getCloudImageFromDownCloudNew  " + tableName + " error: " + e.toString());
            LogManager.saveErrLog(mContext, "getCloudImageFromDownCloudNew  " + tableName + " error: " + e.toString());
            return false;
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
    }

    /*
     *云缓存数据库读写
     */
    public List<ImageEntity> getCloudImgEntityFromCloud(String cloudId, String tabName, StringBuffer s) {
        // Unlike the download reader, s is cleared before the argument check. Returns null for bad
        // arguments and for errors, and an empty list when no row matches cloudId.
        s.setLength(0);
        if (TextUtils.isEmpty(cloudId) || TextUtils.isEmpty(tabName))
            return null;

        boolean columExists = false;
        String sql = "";
        Cursor oCursor = null;
        List<ImageEntity> imageEntities = new ArrayList<>();
        try {
            // Without image_path in the table, imgPath keeps the entity's default value, so the
            // blob lookup below decides on that default.
            columExists = DbUtil.checkColumnExists2(m_DbCloud, tabName, "image_path", s);
            if (columExists)
                sql = String.format(Locale.getDefault(), "select id, date, image_path, image_type from %s where cloudId = ?", tabName);
            else
                sql = String.format(Locale.getDefault(), "select id, date, image_type from %s where cloudId = ?", tabName);
            oCursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while (oCursor.moveToNext()) {
                ImageEntity imageEntity = new ImageEntity();
                imageEntity.id = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("id")), "null", "");
                imageEntity.date = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("date")), "null", "");
                if (columExists)
                    imageEntity.imgPath = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("image_path")), "null", "");

                imageEntity.imageType = oCursor.getInt(oCursor.getColumnIndex("image_type"));
                // The blob is loaded only for rows without an image path, so rows that have a path
                // come back with no layerPic.
                if (TextUtils.isEmpty(imageEntity.imgPath)) {
                    // The cache database holds results for many clouds, so the blob lookup must
                    // filter on cloudId as well as id.
                    String sql1 = String.format(Locale.getDefault(), "select layer_pic from %s where id = ? and  cloudId = ?", tabName);
                    Cursor oCursor1 = m_DbCloud.rawQuery(sql1, new String[]{imageEntity.id, cloudId});
                    while (oCursor1.moveToNext()) {
                        imageEntity.layerPic = oCursor1.getBlob(oCursor1.getColumnIndex("layer_pic"));
                    }
                    oCursor1.close();
                }
                imageEntities.add(imageEntity);
            }
            return imageEntities;
        } catch (Exception e) {
            e.printStackTrace();
            s.append("getCloudImgEntityFromCloud error: " + e.getMessage());
            LogManager.saveErrLog(mContext, "getCloudImgEntityFromCloud error: " + e.getMessage());
            return null;
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
    }

    public byte[] getCloudImgFromCloud(String cloudId, String tableName, StringBuffer s) {
        s.setLength(0);
        if (TextUtils.isEmpty(cloudId) || TextUtils.isEmpty(tableName))
            return null;

        // Returns an empty array when no row matches, and null for bad arguments or an error. With
        // several matching rows, the blob of the last one wins.
        byte[] layer_pic = new byte[0];
        String sql = "";
        Cursor oCursor = null;
        try {
            sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?", tableName);
            oCursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while (oCursor.moveToNext()) {
                layer_pic = oCursor.getBlob(oCursor.getColumnIndex("layer_pic"));
            }
            return layer_pic;
        } catch (Exception e) {
            e.printStackTrace();
            s.append("getCloudImgFromCloud error: " + e.getMessage());
            LogManager.saveErrLog(mContext, "getCloudImgFromCloud error: " + e.getMessage());
            return null;
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
    }

    /**
     * Reads the fixed table KeyArea_Analyze from the download database. A null list returns true
     * without touching it.
     */
    public boolean getCloudKeyAreaFromDownCloud(List<KeyAreaEntity> keyAreaEntities, StringBuffer s) {
        s.setLength(0);
        if (keyAreaEntities == null)
            return true;
        keyAreaEntities.clear();

        String sql = "";
        Cursor oCursor = null;
        try {
            sql = String.format(Locale.getDefault(), "select * from %s", "KeyArea_Analyze");
            oCursor = m_DbCloudDownload.rawQuery(sql, null);
            while (oCursor.moveToNext()) {
                KeyAreaEntity keyAreaEntity = new KeyAreaEntity();
                keyAreaEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                keyAreaEntity.id = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("id")), "null", "");
                keyAreaEntity.date = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("date")), "null", "");
                keyAreaEntity.lx = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("lx")), "null", "");
                keyAreaEntity.bhqmc = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("bhqmc")), "null", "");

                keyAreaEntity.mj = oCursor.getDouble(oCursor.getColumnIndex("mj"));
                keyAreaEntities.add(keyAreaEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            s.append("getCloudKeyAreaFromDownCloud error: " + e.getMessage());
            LogManager.saveErrLog(mContext, s.toString());
            return false;
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
        return true;
    }

    /**
     * Same as the key area reader, but for the fixed table KeyArea_Water_Analyze.
     */
    public boolean getCloudKeyAreaWaterFromDownCloud(List<KeyAreaEntity> keyAreaEntities, StringBuffer s) {
        s.setLength(0);
        if (keyAreaEntities == null)
            return true;
        keyAreaEntities.clear();

        String sql = "";
        Cursor oCursor = null;
        try {
            sql = String.format(Locale.getDefault(), "select * from %s", "KeyArea_Water_Analyze");
            oCursor = m_DbCloudDownload.rawQuery(sql, null);
            while (oCursor.moveToNext()) {
                KeyAreaEntity keyAreaEntity = new KeyAreaEntity();
                keyAreaEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                keyAreaEntity.id = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("id")), "null", "");
                keyAreaEntity.date = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("date")), "null", "");
                keyAreaEntity.lx = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("lx")), "null", "");
                keyAreaEntity.bhqmc = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("bhqmc")), "null", "");

                keyAreaEntity.mj = oCursor.getDouble(oCursor.getColumnIndex("mj"));
                keyAreaEntities.add(keyAreaEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            s.append("getCloudKeyAreaFromDownCloud error: " + e.getMessage());
            LogManager.saveErrLog(mContext, s.toString());
            return false;
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
        return true;
    }

    /**
     * s is cleared only after the null check. On failure only false is returned; nothing is
     * written to s or to the error log.
     */
    public boolean getCloudLandGradeFromDownCloud(List<LandGradeEntity> landGradeEntities, StringBuffer s) {
        if (landGradeEntities == null)
            return true;
        s.setLength(0);
        landGradeEntities.clear();
        String sql = "";
        Cursor oCursor = null;
        try {
            sql = String.format(Locale.getDefault(), "select * from %s", "LandGrade_Analyze");
            oCursor = m_DbCloudDownload.rawQuery(sql, null);
            while (oCursor.moveToNext()) {
                LandGradeEntity landgradeInfo = new LandGradeEntity();
                landgradeInfo.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                landgradeInfo.id = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("id")), "null", "");
                landgradeInfo.date = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("date")), "null", "");
                landgradeInfo.landGrade = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("land_grade")), "null", "");
                landgradeInfo.value = oCursor.getDouble(oCursor.getColumnIndex("mj"));
                // Download results read percent as a float; the cache detail reader below reads it
                // as a double.
                landgradeInfo.persent = oCursor.getFloat(oCursor.getColumnIndex("percent"));
                landGradeEntities.add(landgradeInfo);
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
        return true;
    }

    public boolean getCloudLandGradeValueDetailFromCloud(CloudQueryItem queryItem, String cloudId, List<LandGradeEntity> landGradeEntities, StringBuffer s) {
        // Any missing argument counts as success with the list untouched. The table comes from
        // queryItem, the rows from the cache database.
        if (landGradeEntities == null || queryItem == null || TextUtils.isEmpty(queryItem.getTablename()) || cloudId == null)
            return true;

        s.setLength(0);
        landGradeEntities.clear();
        String sql = "";
        Cursor oCursor = null;
        try {
            // Columns are read by position below, so this select order must match indexes 0 to 5.
            // Index 1 (cloudId) is not read; the argument is used instead.
            sql = String.format(Locale.getDefault(), "select id, cloudId, date, land_grade, mj, percent from %s where cloudId = ?", queryItem.getTablename());
            oCursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while (oCursor.moveToNext()) {
                LandGradeEntity landgradeInfo = new LandGradeEntity();
                landgradeInfo.cloudId = cloudId;
                landgradeInfo.id = StringUtil.getString(oCursor.getString(0), "null", ""); //id
                landgradeInfo.date = StringUtil.getString(oCursor.getString(2), "null", "");
                landgradeInfo.landGrade = StringUtil.getString(oCursor.getString(3), "null", "");
                landgradeInfo.value = oCursor.getDouble(4);
                // Rows whose area prints as "0.0" are skipped, so areas too small to display are
                // dropped. The test compares the literal text, so it depends on the display
                // format's pattern and decimal separator.
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(landgradeInfo.value).equals("0.0"))
                    continue;
                landgradeInfo.persent = oCursor.getDouble(5);
                // The label is looked up in the user database once per kept row.
                landgradeInfo.lable = UserDbManager.getInstance(mContext).getLandGradeLabel(landgradeInfo.landGrade);
                landGradeEntities.add(landgradeInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            s.append("getCloudLandGradeValueDetailFromCloud  " + e.toString());
            LogManager.saveErrLog(mContext, "getCloudLandGradeValueDetailFromCloud error: " + e.getMessage());
            return false;
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
        return true;
    }

    public boolean getCloudLandTypeFromDownCloudNew(List<LandTypeEntity> landtypeEntities, StringBuffer s) {

        if (landtypeEntities == null)
            return true;

        s.setLength(0);
        landtypeEntities.clear();
        Cursor oCursor = null;
        String sql = "";
        try {
            sql = String.format(Locale.getDefault(), "select * from %s", "LandType_Analyze");
            oCursor = m_DbCloudDownload.rawQuery(sql, null);
            while (oCursor.moveToNext()) {
                LandTypeEntity landtypeInfo = new LandTypeEntity();
                landtypeInfo.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                landtypeInfo.name = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("name")), "null", "");
                landtypeInfo.code = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("code")), "null", "");
                landtypeInfo.mj = oCursor.getDouble(oCursor.getColumnIndex("mj"));
                landtypeInfo.percent = oCursor.getFloat(oCursor.getColumnIndex("percent"));
                // The date column is optional in LandType_Analyze; when it is absent, date becomes
                // an empty string.
                if (oCursor.getColumnIndex("date") == -1) {
                    landtypeInfo.date = "";
                } else {
                    landtypeInfo.date = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("date")), "null", "");
                }

                landtypeEntities.add(landtypeInfo);
            }
        } catch (Exception e) {
            s.append("getCloudLandTypeFromDownDb  " + e.toString());
            LogManager.saveErrLog(mContext, "getCloudLandTypeFromDownDb error: " + e.getMessage());
            return false;
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
        return true;
    }

    public boolean getCloudLandTypeValueDetailFromCloud(CloudQueryItem queryItem, String id, List<LandTypeEntity> landtypeEntities, StringBuffer s) {
        // Any missing argument counts as success with the list untouched.
        if (queryItem == null || TextUtils.isEmpty(queryItem.getTablename()) || id == null || landtypeEntities == null)
            return true;

        s.setLength(0);
        landtypeEntities.clear();
        String sql = "";
        Cursor oCursor = null;
        try {
            // Only rows whose date is exactly '' match. Rows with a NULL date are excluded,
            // because NULL never equals '' in SQL.
            sql = String.format(Locale.getDefault(), "select * from %s where id = ? and date = ''", queryItem.getTablename());
            oCursor = m_DbCloud.rawQuery(sql, new String[]{id});
            while (oCursor.moveToNext()) {
                LandTypeEntity landtypeInfo = new LandTypeEntity();
                landtypeInfo.code = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("code")), "null", "");
                landtypeInfo.name = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("name")), "null", "");
                landtypeInfo.mj = oCursor.getDouble(oCursor.getColumnIndex("mj"));
                // Same zero-area filter as the land grade detail: rows that display as "0.0" are
                // dropped before percent is read.
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(landtypeInfo.mj).equals("0.0"))
                    continue;
                landtypeInfo.percent = oCursor.getFloat(oCursor.getColumnIndex("percent"));
                landtypeEntities.add(landtypeInfo);
            }
        } catch (Exception e) {
            s.append("getCloudLandTypeValueDetailFromCloud  " + e.toString());
            LogManager.saveErrLog(mContext, "getCloudLandTypeValueDetailFromCloud error: " + e.getMessage());
            return false;
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
        return true;
    }

    /**
     * A null id or list counts as success with the list untouched.
     */
    public boolean getCloudLandTypeValueFromCloud(String id, List<ValueEntity> valueEntities, StringBuffer s) {
        if (id == null || valueEntities == null)
            return true;

        s.setLength(0);
        valueEntities.clear();
        String sql = "";
        Cursor oCursor = null;
        try {
            // Unlike the other cache readers, this one uses the fixed table LandType_Analyze and
            // filters by id only, not by cloudId.
            sql = String.format(Locale.getDefault(), "select * from %s where id = ?", "LandType_Analyze");
            oCursor = m_DbCloud.rawQuery(sql, new String[]{id});
            while (oCursor.moveToNext()) {
                ValueEntity valueEntity = new ValueEntity();
                String name = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("name")), "null", "");
                // The name combines code and name with an underscore; for example, code 01 and
                // name A give 01_A.
                valueEntity.name = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("code")), "null", "") + "_" + name;
                valueEntity.value = oCursor.getDouble(oCursor.getColumnIndex("mj"));
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(valueEntity.value).equals("0.0"))
                    continue;
                valueEntities.add(valueEntity);
            }
        } catch (Exception e) {
            s.append("getCloudLandTypeValueFromCloud  " + e.toString());
            LogManager.saveErrLog(mContext, "getCloudLandTypeValueFromCloud error: " + e.getMessage());
            return false;
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
        return true;
    }

	/**
	 * 查询云查图斑
	 * @param cloudid
	 * @param isSelectMultiDate
	 * @param time
	 * @param analyzeIds
	 * @param msgBuf
	 * @return
	 */
	public boolean getCloudMultiFarmFromCloud(String cloudid,boolean isSelectMultiDate, String time,List<ImageEntity> analyzeIds, StringBuffer msgBuf) {
		// An empty cloudid or a null list returns true without clearing msgBuf or the list.
		if(TextUtils.isEmpty(cloudid) || analyzeIds == null) {
			return true;
		}
		int columeIndex;
		int byteIndex;
		msgBuf.setLength(0);
		// The list is cleared before querying. If an exception occurs mid-read, the rows read so
		// far stay in it while false is returned.
		analyzeIds.clear();
		String where = "";
		List<String> args = new ArrayList<>();
		args.add(cloudid);
		if (isSelectMultiDate) {
			if (!TextUtils.isEmpty(time)) {
				List<String> ids = new ArrayList<>();
				// time holds items separated by "、", each shaped like "prefix_date". Only the
				// field after the first "_" is used. For example, "x_d1、y_d2" binds d1 and d2, so
				// the clause becomes "date in (?,?)".
				String[] bhSplits = time.split("、");
				if (bhSplits != null && bhSplits.length > 0) {
					for (int i = 0; i < bhSplits.length; i++) {
						String[] splits = bhSplits[i].split("_");
						if (splits != null && splits.length >= 2) {
							ids.add(splits[1]);
						}
					}
				}

				StringBuilder build = new StringBuilder();
				Iterator<String> it = ids.iterator();
				while (it.hasNext()) {
					String value = it.next();
					// Each value adds "?," and its bind argument in the same step, so the
					// placeholders and args stay aligned behind the leading cloudId argument.
					build.append("?");
					build.append(",");
					args.add(value);
				}
				if (build.length() > 0) {
					// This removes the trailing comma left by the loop.
					build.deleteCharAt(build.length() - 1);
					where = String.format("date in (%s)", build.toString());
				}
			}
		} else if (TextUtils.isEmpty(time) || !time.contains("_")) {
			where = "(date is null or date = '' or date = 'null')";
		} else {
			// Fields after the second "_" are ignored. An input like "x_" splits to one field and
			// falls back to the empty-date clause.
			String[] splits = time.split("_");
			if (splits == null || splits.length < 2) {
				where = "(date is null or date = '' or date = 'null')";
			} else {
				where = "(date = ?)";
				args.add(splits[1]);
			}
		}
		Cursor cursor = null;
		try {
			// Only the fixed table name is formatted in. All values go through bind args, in the
			// order cloudId first, then dates.
			String sql = String.format(Locale.getDefault(),
					"select * from %s where cloudId = ? and " + (TextUtils.isEmpty(where) ? "1 = 0" : where),
					"PrimeFarm_Analyze_Image");
			cursor = m_DbCloud.rawQuery(sql,args.toArray(new String[0]));
			while(cursor.moveToNext()){
				// Each row becomes a RemoteImageEntity stored under the ImageEntity type.
				ImageEntity imageEntity = new RemoteImageEntity();
				imageEntity.cloudId = cloudid;
				columeIndex = cursor.getColumnIndex("id");
				imageEntity.id = StringUtil.getString(cursor.getString(columeIndex),"null","");
				byteIndex = cursor.getColumnIndex("date");
				imageEntity.date = StringUtil.getString(cursor.getString(byteIndex),"null","");

				byteIndex = cursor.getColumnIndex("layer_pic");
				// layer_pic is read as raw bytes.
				imageEntity.layerPic = cursor.getBlob(byteIndex);

				byteIndex = cursor.getColumnIndex("image_path");
				imageEntity.imgPath = StringUtil.getString(cursor.getString(byteIndex),"null","");
				analyzeIds.add(imageEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			msgBuf.append("getCloudMultiFarmFromCloud error: " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudMultiFarmFromCloud error: " + e.toString());

			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * 查询云查数据
	 * @param analyzeType
	 * @param treeItems
	 * @param cloudid
	 * @param isSelectMultiDate
	 * @param time
	 * @param analyzeIds
	 * @param msgBuf
	 * @return
	 */
	public boolean getCloudMultiLandFromCloud(String analyzeType, List<CloudNode> treeItems, String cloudid, boolean isSelectMultiDate, String time,List<ImageEntity> analyzeIds, StringBuffer msgBuf) {
		if(TextUtils.isEmpty(cloudid) || analyzeIds == null) {
			return true;
		}
		msgBuf.setLength(0);
		analyzeIds.clear();
		String where = "";
		List<String> args = new ArrayList<>();
		args.add(cloudid);
		if (isSelectMultiDate) {
			if (!TextUtils.isEmpty(time)) {
				List<String> names = new ArrayList<>();
				String[] typeSplits = time.split("、");
				if (typeSplits != null && typeSplits.length > 0) {
					int i;
					for (i = 0; i < typeSplits.length; i++) {
						String text = typeSplits[i];
						// Each label is resolved to a CloudQueryItem. Labels with no item or no
						// formatted time add no date.
						CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(text, analyzeType, treeItems);
						if (item != null && !TextUtils.isEmpty(item.getFormatedTime())) {
							names.add(item.getFormatedTime());
						}
					}
				}

				StringBuilder build = new StringBuilder();
				Iterator<String> it = names.iterator();
				while (it.hasNext()) {
					String value = it.next();
					build.append("?");
					build.append(",");
					args.add(value);
				}
				if (build.length() > 0) {
					build.deleteCharAt(build.length() - 1);
					where = String.format("date in (%s)", build.toString());
				}
			}
		} else {
			// If the single label resolves to nothing, the query selects rows whose date is null,
			// empty or the text 'null'.
			CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(time, analyzeType, treeItems);
			if(item != null && !TextUtils.isEmpty(item.getFormatedTime())){
				where = "(date = ?)";
				args.add(item.getFormatedTime());
			} else {
				where = "(date is null or date = '' or date = 'null')";
			}
		}

		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(),
					"select * from %s where cloudId = ? and " + (TextUtils.isEmpty(where) ? "1 = 0" : where),
					"LandType_Analyze_Image");
			cursor = m_DbCloud.rawQuery(sql,args.toArray(new String[0]));
			while(cursor.moveToNext()){
				ImageEntity imageEntity = new RemoteImageEntity();
				imageEntity.cloudId = cloudid;
				int columeIndex;
				int byteIndex;
				columeIndex = cursor.getColumnIndex("id");
				imageEntity.id = StringUtil.getString(cursor.getString(columeIndex),"null","");
				byteIndex = cursor.getColumnIndex("date");
				imageEntity.date = StringUtil.getString(cursor.getString(byteIndex),"null","");

				byteIndex = cursor.getColumnIndex("layer_pic");
				imageEntity.layerPic = cursor.getBlob(byteIndex);

				byteIndex = cursor.getColumnIndex("image_path");
				imageEntity.imgPath = StringUtil.getString(cursor.getString(byteIndex),"null","");
				analyzeIds.add(imageEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			msgBuf.append("getCloudMultiLandFromCloud error: " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudMultiLandFromCloud error: " + e.toString());

			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * 查询云查数据
	 * @param treeItems
	 * @param cloudid
	 * @param isSelectMultiDate
	 * @param time
	 * @param analyzeIds
	 * @param msgBuf
	 * @return
	 */
	public boolean getCloudMultiLandFromCloud(List<CloudNode> treeItems, String cloudid,boolean isSelectMultiDate, String time,List<ImageEntity> analyzeIds, StringBuffer msgBuf) {
		// This is the same as the overload with analyzeType, except labels are resolved without a
		// type.
		if(TextUtils.isEmpty(cloudid) || analyzeIds == null) {
			return true;
		}
		int columeIndex;
		int byteIndex;
		msgBuf.setLength(0);
		analyzeIds.clear();
		String where = "";
		List<String> args = new ArrayList<>();
		args.add(cloudid);
		if (isSelectMultiDate) {
			if (!TextUtils.isEmpty(time)) {
				List<String> names = new ArrayList<>();
				String[] typeSplits = time.split("、");
				if (typeSplits != null && typeSplits.length > 0) {
					int i;
					for (i = 0; i < typeSplits.length; i++) {
						String text = typeSplits[i];
						CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(text, treeItems);
						if (item != null && !TextUtils.isEmpty(item.getFormatedTime())) {
							names.add(item.getFormatedTime());
						}
					}
				}

				StringBuilder build = new StringBuilder();
				Iterator<String> it = names.iterator();
				while (it.hasNext()) {
					String value = it.next();
					build.append("?");
					build.append(",");
					args.add(value);
				}
				if (build.length() > 0) {
					build.deleteCharAt(build.length() - 1);
					where = String.format("date in (%s)", build.toString());
				}
			}
		} else {
			CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(time, treeItems);
			if(item != null && !TextUtils.isEmpty(item.getFormatedTime())){
				where = "(date = ?)";
				args.add(item.getFormatedTime());
			} else {
				where = "(date is null or date = '' or date = 'null')";
			}
		}

		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(),
					"select * from %s where cloudId = ? and " + (TextUtils.isEmpty(where) ? "1 = 0" : where),
					 "LandType_Analyze_Image");
			cursor = m_DbCloud.rawQuery(sql,args.toArray(new String[0]));
			while(cursor.moveToNext()){
				ImageEntity imageEntity = new RemoteImageEntity();
				imageEntity.cloudId = cloudid;
				columeIndex = cursor.getColumnIndex("id");
				imageEntity.id = StringUtil.getString(cursor.getString(columeIndex),"null","");
				byteIndex = cursor.getColumnIndex("date");
				imageEntity.date = StringUtil.getString(cursor.getString(byteIndex),"null","");

				byteIndex = cursor.getColumnIndex("layer_pic");
				imageEntity.layerPic = cursor.getBlob(byteIndex);

				byteIndex = cursor.getColumnIndex("image_path");
				imageEntity.imgPath = StringUtil.getString(cursor.getString(byteIndex),"null","");
				analyzeIds.add(imageEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			msgBuf.append("getCloudMultiLandFromCloud error: " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudMultiLandFromCloud error: " + e.toString());

			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * 查询规划云查数据
	 * @param cloudid
	 * @param isSelectMultiDate
	 * @param time
	 * @param analyzeIds
	 * @param msgBuf
	 * @return
	 */
	public boolean getCloudMultiPlanFromCloud(String cloudid,boolean isSelectMultiDate, String time,List<ImageEntity> analyzeIds, StringBuffer msgBuf) {
		// This is the same date rules as getCloudMultiFarmFromCloud, applied to
		// Plan_Analyze_Image.
		if(TextUtils.isEmpty(cloudid) || analyzeIds == null) {
			return true;
		}
		int columeIndex;
		int byteIndex;
		msgBuf.setLength(0);
		analyzeIds.clear();
		String where = "";
		List<String> args = new ArrayList<>();
		args.add(cloudid);
		if (isSelectMultiDate) {
			if (!TextUtils.isEmpty(time)) {
				List<String> ids = new ArrayList<>();
				String[] bhSplits = time.split("、");
				if (bhSplits != null && bhSplits.length > 0) {
					for (int i = 0; i < bhSplits.length; i++) {
						String[] splits = bhSplits[i].split("_");
						if (splits != null && splits.length >= 2) {
							ids.add(splits[1]);
						}
					}
				}

				StringBuilder build = new StringBuilder();
				Iterator<String> it = ids.iterator();
				while (it.hasNext()) {
					String value = it.next();
					build.append("?");
					build.append(",");
					args.add(value);
				}
				if (build.length() > 0) {
					build.deleteCharAt(build.length() - 1);
					where = String.format("date in (%s)", build.toString());
				}
			}
		} else if (TextUtils.isEmpty(time) || !time.contains("_")) {
			where = "(date is null or date = '' or date = 'null')";
		} else {
			String[] splits = time.split("_");
			if (splits == null || splits.length < 2) {
				where = "(date is null or date = '' or date = 'null')";
			} else {
				where = "(date = ?)";
				args.add(splits[1]);
			}
		}

		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(),
					"select * from %s where cloudId = ? and " + (TextUtils.isEmpty(where) ? "1 = 0" : where),
					 "Plan_Analyze_Image");
			cursor = m_DbCloud.rawQuery(sql,args.toArray(new String[0]));
			while(cursor.moveToNext()){
				ImageEntity imageEntity = new RemoteImageEntity();
				imageEntity.cloudId = cloudid;
				columeIndex = cursor.getColumnIndex("id");
				imageEntity.id = StringUtil.getString(cursor.getString(columeIndex),"null","");
				byteIndex = cursor.getColumnIndex("date");
				imageEntity.date = StringUtil.getString(cursor.getString(byteIndex),"null","");

				byteIndex = cursor.getColumnIndex("layer_pic");
				imageEntity.layerPic = cursor.getBlob(byteIndex);

				byteIndex = cursor.getColumnIndex("image_path");
				imageEntity.imgPath = StringUtil.getString(cursor.getString(byteIndex),"null","");
				analyzeIds.add(imageEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			msgBuf.append("getCloudMultiPlanFromCloud error: " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudMultiPlanFromCloud error: " + e.toString());

			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * 根据图斑id获取图斑编号
	 * @param ids
	 * @param bhs
	 * @param msgBuf
	 * @return
	 */
	public boolean getCloudNumsByIds(List<String> ids,List<String> bhs, StringBuffer msgBuf) {
		// ids and bhs are not null-checked. A null list throws before the try block.
		msgBuf.setLength(0);
		bhs.clear();
		Cursor cursor = null;
		try {
			StringBuilder build = new StringBuilder();
			List<String> args = new ArrayList<>();
			for (String tmp : ids) {
				if (build.length() > 0) {
					build.append(",");
				}
				build.append("?");
				// String.valueOf turns a null id into the text "null".
				args.add(String.valueOf(tmp));
			}
			String sql = String.format(Locale.getDefault(), "select id, bh from basic where id in (%s)", build.toString());
			cursor = m_DbCloud.rawQuery(sql,args.toArray(new String[0]));
			while(cursor.moveToNext()){
				// Only bh is collected. Empty bh values are skipped, so bhs can be shorter than
				// ids and is not paired with them. Without ORDER BY, row order is not guaranteed.
				String bh = cursor.getString(cursor.getColumnIndex("bh"));
				if (!TextUtils.isEmpty(bh)) {
					bhs.add(bh);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			msgBuf.append("getCloudNumsByIds error: " + e.toString());

			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * 获取下载的数据
	 * @param ownerEntity
	 * @param msgBuf
	 * @return
	 */
	public boolean getCloudOwnerFromDownCloudNew(List<OwnershipEntity> ownerEntity, StringBuffer msgBuf) {
		if(ownerEntity == null) return true;
		msgBuf.setLength(0);
		ownerEntity.clear();
		Cursor cursor = null;

		try {
			String sql = String.format(Locale.getDefault(), "select * from %s", "Ownership_Analyze");
			// This reads m_DbCloudDownload, not the shared m_DbCloud.
			cursor = m_DbCloudDownload.rawQuery(sql,null);
			while(cursor.moveToNext()){
				OwnershipEntity oe = new OwnershipEntity();
				// The cloud id is taken from the download database itself, so every row gets the
				// same value.
				String cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				oe.cloudId = cloudId;
				int index;

				index = cursor.getColumnIndex("owner_dept_name");
				oe.name = StringUtil.getString(cursor.getString(index),"null","");

				index = cursor.getColumnIndex("owner_dept_code");
				oe.ownerDeptCode = StringUtil.getString(cursor.getString(index),"null","");

				index = cursor.getColumnIndex("locate_dept_name");
				oe.locateDeptName = StringUtil.getString(cursor.getString(index),"null","");

				index = cursor.getColumnIndex("locate_dept_code");
				oe.locateDeptCode = StringUtil.getString(cursor.getString(index),"null","");

				index = cursor.getColumnIndex("mj");
				oe.mj = cursor.getDouble(index);


				index = cursor.getColumnIndex("percent");
				oe.percent = cursor.getFloat(index);

				index = cursor.getColumnIndex("area_detail");
				String areaDetail = StringUtil.getString(cursor.getString(index),"null","");
				// area_detail is JSON. Keys lx10/lx20 feed the state own/use values, lx30/lx40 the
				// collective ones, and lx99 other. Absent keys leave the field unchanged.
				// Malformed JSON ends the whole read with false.
				if(!TextUtils.isEmpty(areaDetail)){
					JSONObject jo = new JSONObject(areaDetail);
					if(jo.has("lx10")){
						oe.gyOwnValue = jo.getDouble("lx10");
					}
					if(jo.has("lx20")){
						oe.gyUseValue = jo.getDouble("lx20");
					}
					if(jo.has("lx30")){
						oe.jtOwnValue = jo.getDouble("lx30");
					}
					if(jo.has("lx40")){
						oe.jtUseValue = jo.getDouble("lx40");
					}
					if(jo.has("lx99")){
						oe.otherValue = jo.getDouble("lx99");
					}

					// For example, lx10 2.5 and lx20 1.0 give gyValue 3.5.
					oe.gyValue = oe.gyOwnValue + oe.gyUseValue;
					oe.jtValue = oe.jtOwnValue + oe.jtUseValue;
				}
				ownerEntity.add(oe);
			}
		} catch (Exception e) {
			// e.getMessage() can be null, in which case the text "null" is appended.
			msgBuf.append("getCloudOwnerFromDownDb error: " + e.getMessage());
			LogManager.saveErrLog(mContext,msgBuf.toString());

			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * 获取权属详情
	 * @param item
	 * @param cloudid
	 * @param ownerEntity
	 * @param msgBuf
	 * @return
	 */
	public boolean getCloudOwnerValueDetailFromCloud(CloudQueryItem item,String cloudid,List<OwnershipEntity> ownerEntity,StringBuffer msgBuf)
	{
		//数据源为空,返回
		if (item == null || TextUtils.isEmpty(item.getTablename()) || cloudid == null || ownerEntity == null){
			// A null item, empty table name, null cloudid or null list returns true with nothing
			// cleared.
			return true;
		}
		msgBuf.setLength(0);
		ownerEntity.clear();
		Cursor cursor = null;

		try
		{
			// Rows are summed per owner_dept_name. The table name comes from item and is put into
			// the SQL text directly; only the id is bound.
			String sql = String.format(Locale.getDefault(),
					"select owner_dept_name, sum(mj), sum(percent), sum(gy_own_mj), sum(gy_use_mj), sum(jt_own_mj), sum(jt_use_mj), sum(other_mj) from %s where id = ? group by owner_dept_name",
					item.getTablename());

			cursor = m_DbCloud.rawQuery(sql,new String[]{cloudid});
			while(cursor.moveToNext()){
				OwnershipEntity oe = new OwnershipEntity();

				int index;
				// The column indexes follow the select list order: 0 name, 1 mj, 2 percent, 3 to 6
				// the own and use sums, 7 other_mj. The SQL and these indexes must change
				// together.
				index = 0;
				oe.name = StringUtil.getString(cursor.getString(index),"null","");

				index = 1;
				oe.mj = cursor.getDouble(index);
				// Groups whose summed mj formats to "0.0" under the display format are dropped
				// before any further work.
				if (Constant.DF_CLOUD_RESULT_DISPLAY.format(oe.mj).equals("0.0")) continue;

				oe.value = oe.mj;

				index = 2;
				oe.percent = cursor.getFloat(index);

				index = 3;
				oe.gyOwnValue = cursor.getDouble(index);

				index = 4;
				oe.gyUseValue = cursor.getDouble(index);

				index = 5;
				oe.jtOwnValue = cursor.getDouble(index);

				index = 6;
				oe.jtUseValue = cursor.getDouble(index);

				index = 7;
				oe.otherValue = cursor.getDouble(index);

				// The state and collective totals are each the sum of their own and use parts.
				oe.gyValue = oe.gyOwnValue + oe.gyUseValue;
				oe.jtValue = oe.jtOwnValue + oe.jtUseValue;

				// When none of the state, collective or other parts is positive, the group is kept
				// whole. Otherwise the group is replaced by one entry per positive part, named
				// with the suffix 国有, 集体 or 其他. For example, gy 3.0, jt 0 and other 1.5 give
				// "name(国有)" 3.0 and "name(其他)" 1.5. Percent is not carried over to these entries.
				if(!(oe.gyValue > 0) && !(oe.jtValue > 0) && !(oe.otherValue > 0)){
					ownerEntity.add(oe);
				}else{
					if(oe.gyValue > 0){
						OwnershipEntity oeSub = new OwnershipEntity();
						oeSub.name = oe.name + "(国有)";
						oeSub.mj = oe.gyValue;
						oeSub.value = oeSub.mj;
						ownerEntity.add(oeSub);
					}
					if(oe.jtValue > 0){
						OwnershipEntity oeSub = new OwnershipEntity();
						oeSub.name = oe.name + "(集体)";
						oeSub.mj = oe.jtValue;
						oeSub.value = oeSub.mj;
						ownerEntity.add(oeSub);
					}
					if(oe.otherValue > 0){
						OwnershipEntity oeSub = new OwnershipEntity();
						oeSub.name = oe.name + "(其他)";
						oeSub.mj = oe.otherValue;
						oeSub.value = oeSub.mj;
						ownerEntity.add(oeSub);
					}
				}


			}
		}
		catch (Exception e)
		{
			msgBuf.append("getCloudOwnerValueDetailFromCloud   " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudOwnerValueDetailFromCloud error: " + e.getMessage());

			return false;
		}
		finally
		{
			if (cursor != null){
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * 获取权属值
	 * @param cloudid
	 * @param ownerEntity
	 * @param msgBuf
	 * @return
	 */
	public boolean getCloudOwnerValueFromCloud(String cloudid,List<ValueEntity> ownerEntity,StringBuffer msgBuf)
	{
		if (cloudid == null || ownerEntity == null){
			return true;
		}

		msgBuf.setLength(0);
		ownerEntity.clear();
		Cursor cursor = null;

		try
		{
			// Unlike the detail query, other_mj is not selected and groups are not split.
			String sql = String.format(Locale.getDefault(),
					"select owner_dept_name, sum(mj), sum(percent), sum(gy_own_mj), sum(gy_use_mj), sum(jt_own_mj), sum(jt_use_mj) from %s where id = ? group by owner_dept_name",
					"Ownership_Analyze");
			cursor = m_DbCloud.rawQuery(sql,new String[]{cloudid});

			while(cursor.moveToNext()){
				OwnershipEntity oe = new OwnershipEntity();

				int index;

				index = 0;
				oe.name = StringUtil.getString(cursor.getString(index),"null","");

				index = 1;
				oe.mj = cursor.getDouble(index);
				if (Constant.DF_CLOUD_RESULT_DISPLAY.format(oe.mj).equals("0.0")) continue;

				oe.value = oe.mj;

				index = 2;
				oe.percent = cursor.getFloat(index);

				index = 3;
				oe.gyOwnValue = cursor.getDouble(index);

				index = 4;
				oe.gyUseValue = cursor.getDouble(index);

				index = 5;
				oe.jtOwnValue = cursor.getDouble(index);

				index = 6;
				oe.jtUseValue = cursor.getDouble(index);

				// An OwnershipEntity is added to a List<ValueEntity>, so OwnershipEntity must
				// remain assignable to ValueEntity.
				ownerEntity.add(oe);
			}
		}
		catch (Exception e)
		{
			msgBuf.append("getCloudOwnerFromCloud   " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudOwnerValueFromCloud error: " + e.getMessage());

			return false;
		}
		finally
		{
			if (cursor != null){
				cursor.close();
			}
		}
		return true;
	}

	public boolean getCloudPicsFromCloud(
			String analyzeType, String cloudId, List<byte[]> images, StringBuffer errorInfo) {
		boolean bRet = true;
		// Null arguments return true without clearing images or errorInfo.
		if(analyzeType == null || cloudId  == null || images == null) {
			return true;
		}
		// errorInfo must be non-null from here on. It is cleared so that it only describes this
		// call.
		errorInfo.setLength(0);
		images.clear();
		String sql;
		byte[] pic = new byte[0];
		byte[] mod1_pic = new byte[0];
		Cursor cursor = null;
		try {
			sql = String.format(
					Locale.getDefault(),
					"select layer_pic from %s where id = ? and analyze_type = ?",
					"Summary");
			cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId, analyzeType});
			// If several rows match, only the last blob is kept. If none match, pic stays an empty
			// array.
			while (cursor.moveToNext()) {
				pic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
			}
			// On success the list always holds exactly two entries, and the second is always the
			// empty array.
			images.add(pic);

			// 第二张图为空占位
			images.add(mod1_pic);
		} catch (Exception e) {
			errorInfo.append(e.toString());
			LogManager.saveErrLog(mContext,"getCloudPicsFromCloud  " + cloudId + " error: " + e.toString());
			bRet = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bRet;
	}

	public boolean getCloudPlanFromDownCloudNew(List<PlanFarmEntity> pfList, StringBuffer errorInfo){
		boolean bRet = true;
		if(pfList == null) {
			return true;
		}
		errorInfo.setLength(0);
		pfList.clear();
		String sql;
		Cursor cursor = null;
		try {
			String ptTable = "Plan_Analyze";
			sql = String.format(Locale.getDefault(), "select * from %s", ptTable);
			cursor = m_DbCloudDownload.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				PlanFarmEntity pf = new PlanFarmEntity();
				// Every row gets its cloud id from the download database, because the table is
				// read without an id filter.
				pf.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				pf.type = StringUtil.getString(cursor.getString(cursor.getColumnIndex("type")),
						"null","");
				pf.mj = cursor.getDouble(cursor.getColumnIndex("mj"));

				pf.percent = cursor.getFloat(cursor.getColumnIndex("percent"));

				// getColumnIndex returns -1 for a missing column, so tables without code or date
				// still load. codeName then keeps its default, and date becomes "".
				if(cursor.getColumnIndex("code") != -1) {
					pf.codeName = cursor.getString(cursor.getColumnIndex("code"));
				}

				if(cursor.getColumnIndex("date") == -1){
					pf.date = "";
				}else {
					pf.date = StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("date")),
							"null","");
				}
				pfList.add(pf);
			}
		}catch (Exception e){
			bRet = false;
			errorInfo.append("getCloudPlanFromDownDb  " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudPlanFromDownDb error: " + e.getMessage());
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bRet;
	}

	public boolean getCloudPlanValueDetailFromCloud(
			String cloudId, List<PlanFarmEntity> pfList, StringBuffer errorInfo){
		boolean bRet = true;
		if(cloudId == null || pfList == null) {
			return true;
		}
		errorInfo.setLength(0);
		pfList.clear();
		String sql;
		Cursor cursor = null;
		try {
			String ptTable = "Plan_Analyze";
			sql = String.format(Locale.getDefault(),
					"select * from %s where id = ? and " + "(date is null or date = '')",
					ptTable);
			cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
			while (cursor.moveToNext()) {
				PlanFarmEntity pf = new PlanFarmEntity();
				pf.type = StringUtil.getString(cursor.getString(cursor.getColumnIndex("type")),
						"null","");
				pf.codeName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")),
						"null","");
				pf.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
				// Rows whose area prints as "0.0" in the display format are skipped before percent
				// is read. They never reach the list.
				if(Constant.DF_CLOUD_RESULT_DISPLAY.format(pf.mj).equals("0.0")){
					continue;
				}
				pf.percent = cursor.getFloat(cursor.getColumnIndex("percent"));

				pfList.add(pf);
			}
		}catch (Exception e){
			bRet = false;
			errorInfo.append("getCloudPlanValueDetailFromCloud  " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudPlanValueDetailFromCloud error: " + e.getMessage());
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bRet;
	}

	public boolean getCloudPlanValueFromCloud(CloudQueryItem queryItem,
			String cloudId, List<ValueEntity> ptList, StringBuffer errorInfo) {
		boolean bRet = true;
		// An empty table name returns true with ptList untouched. The name is placed directly into
		// the SQL text.
		if(queryItem == null || TextUtils.isEmpty(queryItem.getTablename()) || cloudId == null || ptList ==null){
			return true;
		}
		errorInfo.setLength(0);
		ptList.clear();
		String sql;
		Cursor cursor = null;
		try {
			sql = String.format(
					Locale.getDefault(),
					"select * from %s where id = ? and "+
							"(date is null or date = '')",
					queryItem.getTablename());

			cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
			while (cursor.moveToNext()) {
				ValueEntity value = new ValueEntity();
				value.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("type")),
						"null","");
				value.value = cursor.getDouble(cursor.getColumnIndex("mj"));
				if(Constant.DF_CLOUD_RESULT_DISPLAY.format(value.value).equals("0.0")){
					continue;
				}

				value.persent = cursor.getDouble(cursor.getColumnIndex("percent"));

				// codeName uses the two-argument form, unlike type, which also maps the text
				// "null".
				value.codeName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")),
						"");

				ptList.add(value);
			}
		} catch (Exception e) {
			bRet = false;
			errorInfo.append("getCloudPlanValueFromCloud  " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudPlanValueFromCloud error: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bRet;
	}

	/**
	 * Returns 0 both when nothing matches and on failure. Only errorInfo tells the two apart. Null
	 * arguments return 0 without clearing errorInfo.
	 */
	public int getCloudQueryItemCountByTableName(
			String cloudId, String tableName, StringBuffer errorInfo) {
		int nCount = 0;
		if(cloudId == null || tableName == null){
			return nCount;
		}
		errorInfo.setLength(0);
		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(),
					"select count(*) from %s where cloudId = ?",
					tableName);
			cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
			if (cursor.moveToNext()) {
				nCount =  cursor.getInt(0);
			}
		} catch (Exception e) {
			errorInfo.append("getCloudQueryItemCountByTableName error: " + e.getMessage());
			LogManager.saveErrLog(mContext,errorInfo.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return nCount;
	}

	/**
	 * 在云端数据库中按id读取云查询所需参数
	 * @param cloudService
	 */
	public boolean getCloudQuerysFromDbById(CloudService cloudService,StringBuffer errorBuffer) {
		errorBuffer.setLength(0);
		String sql;
		Cursor cursor = null;
		try {
			sql = String.format(Locale.getDefault(),
					"select * from %s where id= ?",
					"Basic");

			// Bound arguments must be strings, so the id is converted.
			cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(cloudService.id)});
			// If no row matches, the method returns true and cloudService is left unchanged. If
			// several rows match, the last row's values win.
			while (cursor.moveToNext()) {
				cloudService.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")),
						"null","");
				cloudService.bh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")),
						"null","");
				cloudService.missionId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("missionId")),
						"null","");
				cloudService.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
				cloudService.regionCode = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areacode")),
						"null","");
				cloudService.regionName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areaname")),
						"null","");
				cloudService.locationName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("locationName")),
						"null","");
				cloudService.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
				cloudService.analyzeType_exchange = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType")),
						"null","");
				// Runs right after analyzeType_exchange is filled and before that field is used
				// below as the fallback for analyzeType_choose.
				cloudService.removeDuplicate();

				cloudService.analyzeType_choose = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType_choose")),
						"null","");
				// When no display type is stored, one is derived from the exchange type.
				if(TextUtils.isEmpty(cloudService.analyzeType_choose)){
					cloudService.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(
							cloudService.analyzeType_exchange);
				}
				cloudService.resultTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("resultTime")),
						"null","");
				// Read without the "null" mapping, so this field can be null.
				cloudService.requestTime = cursor.getString(cursor.getColumnIndex("requestTime"));

				cloudService.type = cursor.getInt(cursor.getColumnIndex("type"));
				cloudService.radius = cursor.getFloat(cursor.getColumnIndex("radius"));

				cloudService.shape = cursor.getBlob(cursor.getColumnIndex("shape"));
				int iFavo = cursor.getInt(cursor.getColumnIndex("isFavorite"));
				if(iFavo == 1) {
					cloudService.isFavorite = true;
				}else {
					cloudService.isFavorite = false;
				}
				cloudService.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));
				cloudService.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));

				// Each optional column is read only when present. When a column is absent, the
				// field keeps whatever value cloudService already had.
				if(cursor.getColumnIndex("centerLat") != -1) {
					cloudService.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
				}
				if(cursor.getColumnIndex("centerLon") != -1) {
					cloudService.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
				}
				if(cursor.getColumnIndex("isCoorTrans") != -1) {
					cloudService.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
				}
				if(cursor.getColumnIndex("fromId") != -1) {
					cloudService.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")),
							"null","");;
				}

				if(cursor.getColumnIndex("mod") != -1) {
					cloudService.mod = cursor.getInt(cursor.getColumnIndex("mod"));
				}
				if(cursor.getColumnIndex("nodeId") != -1) {
					cloudService.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")),
							"null","");
				}
				if(cursor.getColumnIndex("requestId") != -1) {
					cloudService.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")),
							"null","");;
				}
				if(cursor.getColumnIndex("tag") != -1) {
					cloudService.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")),
							"null","");
				}
				// The column name is spelled "long_ploygon" and must match the table as it stands.
				if(cursor.getColumnIndex("long_ploygon") != -1) {
					cloudService.isLongPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1 ? true : false;
				}

				if(cursor.getColumnIndex("f_mark") != -1) {
					cloudService.typeMark = cursor.getInt(cursor.getColumnIndex("f_mark"));
				}

				if(cursor.getColumnIndex("pdf_path") != -1) {
					cloudService.pdfPath = cursor.getString(cursor.getColumnIndex("pdf_path"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorBuffer.append(e.toString());
			// Unlike the other readers, this method returns false without writing to the error
			// log.
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}

	/**
	 * 操作云端数据库
	 * @param cloudId
	 */
	public boolean getCloudRemoteImageFromCloud(String cloudId, boolean isMultiTime,
							String dateSetted,
							List<ImageEntity> imgs, StringBuffer errorInfo) {
		boolean bRet = true;
		if(TextUtils.isEmpty(cloudId) || imgs == null) {
			return true;
		}
		errorInfo.setLength(0);
		imgs.clear();
		String sql;
		// With no usable date, only rows whose date is null, empty, or the literal text 'null' are
		// matched.
		String datequery = "(date is null or date = '' or date = 'null')";
		List<String> dateList = new ArrayList<>();
		if(isMultiTime) {
			// In multi-time mode the default null-date filter is cleared. Rows are narrowed only
			// by the date list built below.
			datequery = "";
			if (!TextUtils.isEmpty(dateSetted)) {
				// 分解出多个时间点
				String[] multitimes = dateSetted.split("\u3001");
				if (multitimes != null && multitimes.length > 0) {
					String[] stitch = null;
					for (int i = 0; i < multitimes.length; i++) {
						stitch = multitimes[i].split("_");
						if (stitch != null && stitch.length >= 2) {
							dateList.add(stitch[1]);
						}
					}
				}
				StringBuilder stringBuilder = new StringBuilder();
				for(String date : dateList) {
					stringBuilder.append("?");
					stringBuilder.append(",");
				}
				// Removes the trailing comma, so three dates give "?,?,?", one placeholder per
				// entry in dateList.
				if(stringBuilder.length() > 0) {
					stringBuilder.deleteCharAt(stringBuilder.length() - 1);
					datequery = String.format("date in (%s)", stringBuilder.toString());
				}
			}
		}else {
			//单时间点的查询
			if(!TextUtils.isEmpty(dateSetted) && dateSetted.contains("_")){
				String[] stitch = dateSetted.split("_");
				if(stitch != null && stitch.length >= 2){
					// In single-time mode, only a dateSetted containing "_" switches the filter to
					// one exact date. Its second piece is used, as in the multi-time case.
					datequery = "(date = ?)";
					dateList.add(stitch[1]);
				}
			}
		}

		Cursor cursor = null;
		try {
			sql = String.format(
					Locale.getDefault(),
					"select * from %s where cloudId = ?" + (TextUtils.isEmpty(datequery) ? "" : " and " + datequery),
					"Image_Analyze");

			// 参数顺序：cloudId 在前，其后为日期
			List<String> args = new ArrayList<>();
			// cloudId must stay first because its placeholder comes before the date placeholders
			// in the SQL.
			args.add(cloudId);
			args.addAll(dateList);
			cursor = m_DbCloud.rawQuery(sql, args.toArray(new String[0]));
			while (cursor.moveToNext()) {
				RemoteImageEntity img = new RemoteImageEntity();
				img.cloudId = cloudId;
				img.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
						"null","");
				img.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")),
						"null","");
				img.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
				img.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")),
						"null","");

				img.metaInfo = StringUtil.getString(cursor.getString(cursor.getColumnIndex("meta_info")),
						"null","");

				imgs.add(img);
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorInfo.append("getCloudRemoteImageFromCloud error: " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudRemoteImageFromCloud error: " + e.toString());
			bRet = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bRet;
	}

	//离线模式读取云服务中多时段增期数据
	public boolean getCloudRemoteImageFromDownCloudNew(String tableName, List<RemoteImageEntity> images,
																StringBuffer errorInfo){
		boolean bRet = true;
		if(TextUtils.isEmpty(tableName) || images == null) {
			return true;
		}
		errorInfo.setLength(0);
		images.clear();
		String sql;
		Cursor cursor = null;
		try {
			sql = String.format(Locale.getDefault(),
					"select id, date, image_path, meta_info from %s", tableName);

			// The table name is inserted into the SQL text as given. The cloud id of each entity
			// comes from the download database, not from a column.
			cursor = m_DbCloudDownload.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				// 快照信息
				RemoteImageEntity img = new RemoteImageEntity();
				img.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				img.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
						"null","");
				img.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")),
						"null","");

				img.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")),
						"null","");

				img.metaInfo = StringUtil.getString(cursor.getString(cursor.getColumnIndex("meta_info")),
						"null","");

				// layer_pic is left out of the outer select and read per row by id instead. If
				// several rows share an id, the last blob wins. If none match, layerPic keeps its
				// default.
				String sql1 = String.format(Locale.getDefault(),
						"select layer_pic from %s where id = ?",tableName);
				Cursor cursor1 = m_DbCloudDownload.rawQuery(sql1, new String[]{String.valueOf(img.id)});
				while (cursor1.moveToNext()) {
					img.layerPic = cursor1.getBlob(cursor1.getColumnIndex("layer_pic"));
				}
				cursor1.close();
				images.add(img);
			}
			cursor.moveToNext();
		}catch (Exception e){
			e.printStackTrace();
			errorInfo.append("getCloudRemoteImageFromDownCloudNew  " + tableName + " error: " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudRemoteImageFromDownCloudNew  " + tableName + " error: " + e.toString());
			bRet = false;
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bRet;
	}

	//离线下载模式读取云服务中土地性质分析结果
	public boolean getCloudSdLandTypeFromDownCloud(List<SdLandTypeEntity> sdList, StringBuffer errorInfo){
		boolean bRet = true;
		// errorInfo is cleared before the null check here, so it must be non-null even when sdList
		// is null.
		errorInfo.setLength(0);
		if(sdList == null) {
			return true;
		}
		sdList.clear();
		String sql;
		Cursor cursor = null;
		try {
			String reTable = "SdLandType_Analyze";
			sql = String.format(Locale.getDefault(), "select * from %s", reTable);
			cursor = m_DbCloudDownload.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				SdLandTypeEntity sd = new SdLandTypeEntity();
				sd.cloudId =getCloudIdFromDbPath(m_DbCloudDownload);
				sd.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
						"null","");
				sd.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")),
						"null","");
				sd.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")),
						"null","");
				sd.code = StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")),
						"null","");
				sd.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
				sd.percent = cursor.getFloat(cursor.getColumnIndex("percent"));

				sdList.add(sd);
			}
		}catch (Exception e){
			e.printStackTrace();
			bRet = false;
			errorInfo.append("getCloudSdLandTypeFromDownCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext,errorInfo.toString());
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bRet;
	}

    /**
     * 获取云端数据库中地块的分析状态
     * @param cloudId 云端id
     * @param err 错误信息
     * @return analyze_state值，无记录或出错时返回4
     */
    public int getCloudServiceState(String cloudId, StringBuffer err) {
        if(err != null)
            err.setLength(0);

        // A result of 4 means "no state". It is returned when cloudId is null, when no Basic row
        // matches, or when the query throws.
        int state = 4; // 错误
        if(cloudId == null)
            return state;

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?", "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            // Only the first matching row is read; any further rows with the same id are ignored.
            if(cursor.moveToNext()) {
                state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(err != null)
                err.append("getCloudServiceState " + cloudId + " error: " + e.getMessage());
            LogManager.saveErrLog(mContext, "getCloudServiceState " + cloudId + " error: " + e.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return state;
    }

    /**
     * 从云端下载的数据库中提取STHX分析数据
     * @param list 数据集合
     * @param err 错误信息
     * @return
     */
    public boolean getCloudSthxFromDownCloud(List<SthxEntity> list, StringBuffer err) {
        // err is cleared before the null check on list, so err must never be null here.
        err.setLength(0);
        if(list == null)
            return true;
        // On an exception this returns false, but rows read before the failure stay in the list.
        list.clear();

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s", "STHX_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                SthxEntity tmp = new SthxEntity();
                tmp.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                tmp.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                tmp.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                tmp.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                tmp.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
                tmp.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                tmp.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
                list.add(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getCloudSthxFromDownCloud error: " + e.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端数据库中查询STHX分析数据明细
     * @param queryItem 查询条件
     * @param cloudId 云端id
     * @param list 数据集合
     * @param err 错误信息
     * @return
     */
    public boolean getCloudSthxValueDetailFromCloud(CloudQueryItem queryItem, String cloudId,
                                                    List<SthxEntity> list, StringBuffer err) {
        // When an argument is missing this returns true before err and list are reset. The
        // caller's list then keeps whatever it held before, and err keeps its old text.
        if(queryItem == null || TextUtils.isEmpty(queryItem.getTablename()) || cloudId == null ||
                list == null)
            return true;
        err.setLength(0);
        list.clear();

        Cursor cursor = null;
        try {
            // Only cloudId is bound as a parameter; the table name has to be formatted into the
            // text because SQLite cannot bind identifiers.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where cloudId = ?",
                    queryItem.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()) {
                SthxEntity entity = new SthxEntity();
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                entity.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
                entity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                entity.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                entity.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
                entity.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                // Rows whose area prints as exactly "0.0" under DF_CLOUD_RESULT_DISPLAY are
                // dropped before percent is read. The filter depends on that format's pattern: a
                // pattern that prints zero as "0" or "0.00" would let these rows through.
                if(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.mj).equals("0.0"))
                    continue;
                entity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
                list.add(entity);
            }
        } catch (Exception e) {
            err.append("getCloudSthxValueDetailFromCloud error: " + e.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端下载的数据库中提取自然保护区分析数据
     * @param list 数据集合
     * @param err  错误信息
     * @return
     */
    public boolean getCloudZrbhqFromDownCloudNew(List<ZrbhqEntity> list,
                                                   StringBuffer err) {
        if(list == null)
            return true;
        err.setLength(0);
        list.clear();

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s", "NatureReserve_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                ZrbhqEntity entity = new ZrbhqEntity();
                entity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                entity.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bhqmc")), "null", "");
                entity.gnfq = StringUtil.getString(cursor.getString(cursor.getColumnIndex("gnfq")), "null", "");
                entity.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
                entity.value = cursor.getDouble(cursor.getColumnIndex("mj"));
                entity.persent = cursor.getDouble(cursor.getColumnIndex("percent"));
                entity.xjbpz = StringUtil.getString(cursor.getString(cursor.getColumnIndex("xjbpz")), "null", "");
                entity.tzpz = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tzpz")), "null", "");
                entity.sn = StringUtil.getString(cursor.getString(cursor.getColumnIndex("sn")), "null", "");
                // The dj column is optional in the downloaded table. getColumnIndex gives -1 when
                // it is missing, and in that case entity.dj keeps its default instead of the read
                // throwing.
                if(cursor.getColumnIndex("dj") != -1)
                    entity.dj = StringUtil.getString(cursor.getString(cursor.getColumnIndex("dj")), "null", "");
                list.add(entity);
            }
        } catch (Exception e) {
            err.append("getCloudZrbhqFromDownCloudNew  " + e.toString());
            String msg = "getCloudZrbhqFromDownCloudNew error: " + e.getMessage();
            LogManager.saveErrLog(mContext, msg);
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端查询自然保护区每类数据的面积合计明细
     * @param queryItem 查询条件
     * @param cloudId 云端datasetId
     * @param list 数据集合
     * @param err 錯誤信息
     * @return
     */
    public boolean getCloudZrbhqValueDetailFromCloud(CloudQueryItem queryItem, String cloudId,
                                              List<ZrbhqEntity> list, StringBuffer err) {
        // When an argument is missing this returns true without clearing err or list.
        if(queryItem == null || TextUtils.isEmpty(queryItem.getTablename()) || cloudId == null || list == null)
            return true;
        err.setLength(0);
        list.clear();

        Cursor cursor = null;
        try {
            // The select list is read back by position (0 to 11), so adding, removing or
            // reordering a column here shifts every getXxx index below. Rows are grouped by
            // cloudId, bhqmc and gnfq, giving one entry per reserve and functional zone. For
            // example, two rows with mj 1.5 and 2.0 in the same group become one entity with value
            // 3.5. Ungrouped columns such as id, lx or dj come from one row of the group that
            // SQLite chooses.
            String sql = String.format(Locale.getDefault(),
                    "select id, cloudId, bhqmc, gnfq, lx, sum(mj), sum(percent), xjbpz, tzpz, sn, sf, dj " +
                            "from %s where cloudId = ? group by cloudId, bhqmc, gnfq",
                    queryItem.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()) {
                ZrbhqEntity entity = new ZrbhqEntity();
                // The cloudId field is filled from the argument rather than from column 1. The
                // where clause makes them equal.
                entity.cloudId = cloudId;
                entity.id = StringUtil.getString(cursor.getString(0), "null", "");
                entity.name = StringUtil.getString(cursor.getString(2), "null", "");
                entity.gnfq = StringUtil.getString(cursor.getString(3), "null", "");
                entity.lx = StringUtil.getString(cursor.getString(4), "null", "");
                entity.value = cursor.getDouble(5);
                if(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.value).equals("0.0"))
                    continue;
                entity.persent = cursor.getDouble(6);
                entity.xjbpz = StringUtil.getString(cursor.getString(7), "null", "");
                entity.tzpz = StringUtil.getString(cursor.getString(8), "null", "");
                entity.sn = StringUtil.getString(cursor.getString(9), "null", "");
                entity.sf = StringUtil.getString(cursor.getString(10), "null", "");
                entity.dj = StringUtil.getString(cursor.getString(11), "null", "");
                list.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getCloudZrbhqValueDetailFromCloud  " + e.toString());
            String msg = "getCloudZrbhqValueDetailFromCloud error: " + e.getMessage();
            LogManager.saveErrLog(mContext, msg);
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端查询自然保护区每类数据的面积合计
     * @param cloudId 云端datasetId
     * @param list 数据集合
     * @param err 錯誤信息
     * @return
     */
    public boolean getCloudZrbhqValueFromCloud(String cloudId, List<ValueEntity> list, StringBuffer err) {
        if(cloudId == null || list == null)
            return true;
        err.setLength(0);
        list.clear();

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select id, cloudId, bhqmc, gnfq, lx, sum(mj), sum(percent), xjbpz, tzpz, sn, sf, dj " +
                            "from %s where cloudId = ? group by cloudId, bhqmc, gnfq",
                    "NatureReserve_Analyze");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()) {
                // The list is typed List<ValueEntity> but receives ZrbhqEntity objects, which
                // compiles only while ZrbhqEntity remains a subtype of ValueEntity.
                ZrbhqEntity entity = new ZrbhqEntity();
                entity.cloudId = cloudId;
                entity.id = StringUtil.getString(cursor.getString(0), "null", "");
                entity.name = StringUtil.getString(cursor.getString(2), "null", "");
                entity.gnfq = StringUtil.getString(cursor.getString(3), "null", "");
                entity.lx = StringUtil.getString(cursor.getString(4), "null", "");
                entity.value = cursor.getDouble(5);
                if(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.value).equals("0.0"))
                    continue;
                entity.persent = cursor.getDouble(6);
                entity.xjbpz = StringUtil.getString(cursor.getString(7), "null", "");
                entity.tzpz = StringUtil.getString(cursor.getString(8), "null", "");
                entity.sn = StringUtil.getString(cursor.getString(9), "null", "");
                entity.sf = StringUtil.getString(cursor.getString(10), "null", "");
                entity.dj = StringUtil.getString(cursor.getString(11), "null", "");
                list.add(entity);
            }
        } catch (Exception e) {
            err.append("getCloudZrbhqValueDetailFromCloud  " + e.toString());
            String msg = "getCloudZrbhqValueFromCloud error: " + e.getMessage();
            LogManager.saveErrLog(mContext, msg);
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端数据库中提取自然保护区分析图片
     * @param cloudId 云端数据库id
     * @param list 数据集合
     * @param err 错误信息
     * @return true-成功 false-失败
     */
    public boolean getCloudZrbhqImageFromCloud(String cloudId, List<ImageEntity> list, StringBuffer err) {
        // Image reading is shared with the approval analysis; only the image table name differs.
        return getCloudImageFromCloud(cloudId, "NatureReserve_Analyze_Image", list, err);
    }

    /**
     * 从云端下载的数据库中提取审批分析数据
     * @param list 数据集合
     * @param err 错误信息
     * @return
     */
    public boolean getCloudSpbaFromDownCloudNew(List<SpbaEntity> list, StringBuffer err) {
        if(list == null)
            return true;
        err.setLength(0);
        list.clear();

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s", "Spba_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                SpbaEntity tmp = new SpbaEntity();
                tmp.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                tmp.blockBh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("block_bh")), "null", "");
                tmp.licenseNumber = StringUtil.getString(cursor.getString(cursor.getColumnIndex("license_number")), "null", "");
                tmp.projectName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("project_name")), "null", "");
                tmp.projectNumber = StringUtil.getString(cursor.getString(cursor.getColumnIndex("project_number")), "null", "");
                tmp.projectType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("project_type")), "null", "");
                tmp.approvalTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("approval_date")), "null", "");
                tmp.approvalMj = cursor.getDouble(cursor.getColumnIndex("approval_mj"));
                list.add(tmp);
            }
        } catch (Exception e) {
            err.append("getCloudSpbaFromDownDb  " + e.toString());
            String msg = "getCloudSpbaFromDownDb error: " + e.getMessage();
            LogManager.saveErrLog(mContext, msg);
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端查询审批分析每类数据的面积合计详细信息
     * @param queryItem 查询具体类别时需要传此参数
     * @param cloudId 云端id
     * @param list 数据集合
     * @param err 错误信息
     * @return
     */
    public boolean getCloudSpbaValueDetailFromCloud(CloudQueryItem queryItem, String cloudId,
                                                     List<SpbaEntity> list, StringBuffer err) {
        if(queryItem == null || TextUtils.isEmpty(queryItem.getTablename()) || cloudId == null || list == null)
            return true;
        err.setLength(0);
        list.clear();

        Cursor cursor = null;
        try {
            // This table is matched on id rather than cloudId, and approval_mj is summed per
            // license_number. approval_date is taken from one row of each group, so it is not the
            // date of every approval summed into that entry.
            String sql = String.format(Locale.getDefault(), "" +
                            "select license_number, approval_date, sum(approval_mj) " +
                            "from %s where id = ? group by license_number",
                    queryItem.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()) {
                SpbaEntity entity = new SpbaEntity();
                entity.licenseNumber = StringUtil.getString(cursor.getString(0), "null", "");
                entity.approvalTime = StringUtil.getString(cursor.getString(1), "null", "");
                entity.approvalMj = cursor.getDouble(2);
                // Licences whose summed area prints as "0.0" are not returned.
                if(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.approvalMj).equals("0.0"))
                    continue;
                list.add(entity);
            }
        } catch (Exception e) {
            err.append("getCloudSpbaValueDetailFromCloud  " + e.toString());
            String msg = "getCloudSpbaValueDetailFromCloud error: " + e.getMessage();
            LogManager.saveErrLog(mContext, msg);
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端查询审批分析每类数据的面积合计
     * @param cloudId 云端数据库id
     * @param list 数据集合
     * @param err 错误信息
     * @return
     */
    public boolean getCloudSpbaValueFromCloud(String cloudId, List<ValueEntity> list, StringBuffer err) {
        if(cloudId == null || list == null)
            return true;
        err.setLength(0);
        list.clear();

        Cursor cursor = null;
        try {
            // The same grouping as the detail query is used, but only the licence number and its
            // summed area are kept, as name and value.
            String sql = String.format(Locale.getDefault(), "" +
                            "select license_number, sum(approval_mj) " +
                            "from %s where id = ? group by license_number",
                    "Spba_Analyze");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()) {
                ValueEntity entity = new ValueEntity();
                entity.name = StringUtil.getString(cursor.getString(0), "null", "");
                entity.value = cursor.getDouble(1);
                if(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.value).equals("0.0"))
                    continue;
                list.add(entity);
            }
        } catch (Exception e) {
            err.append("getCloudSpbaValueFromCloud  " + e.toString());
            String msg = "getCloudSpbaValueFromCloud error: " + e.getMessage();
            LogManager.saveErrLog(mContext, msg);
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端数据库中提取审批分析图片
     * @param cloudId 云端数据库id
     * @param list 数据集合
     * @param err 错误信息
     * @return true-成功 false-失败
     */
    public boolean getCloudSpbaImageFromCloud(String cloudId, List<ImageEntity> list, StringBuffer err) {
        return getCloudImageFromCloud(cloudId, "Spba_Analyze_Image", list, err);
    }

    /**
     * 查询云端地块的分析汇总信息
     * @param cloudId 云端id
     * @param list 数据集合
     * @param err 错误信息
     * @return
     */
    public boolean getCloudSummaryFromCloud(String cloudId, List<SummaryEntity> list, StringBuffer err) {
        if(err != null)
            err.setLength(0);
        // An empty cloudId is treated like a null one: this returns true and the list is not
        // cleared. err has already been reset, if it was given.
        if(TextUtils.isEmpty(cloudId) || list == null)
            return true;
        list.clear();

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where id = ?",
                    "Summary");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()) {
                SummaryEntity tmp = new SummaryEntity();
                tmp.analyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
                tmp.isSuccess = cursor.getInt(cursor.getColumnIndex("isSuccess"));
                tmp.finishTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("finish_time")), "null", "");

                // Unlike the downloaded-database reader, this read is not guarded, so the cloud
                // Summary table must carry the long_ploygon column. Otherwise the whole call
                // returns false.
                tmp.long_polygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"));
                list.add(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(err != null)
                err.append("getCloudSummaryFromCloud error: " + e.getMessage());
            LogManager.saveErrLog(mContext, "getCloudSummaryFromCloud error: " + e.getMessage());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端下载的数据库中提取数据
     * @param nodeList 节点集合
     * @param list 数据集合
     * @param withLayerPic 是否读取图层图片
     * @param err 错误信息
     * @return
     */
    public boolean getCloudSummaryFromDownCloudNew(List<CloudNode> nodeList,
                                                    List<SummaryEntity> list,
                                                    boolean withLayerPic,
                                                    StringBuffer err) {
        if(list == null)
            return true;
        err.setLength(0);
        list.clear();

        Cursor cursor = null;
        try
        {
            // The sort is on the stored finish_time text, so rows come out newest first only when
            // that text sorts in time order, for example zero-padded year-first timestamps.
            String sql = String.format(Locale.getDefault(), "select * from %s order by finish_time desc", "Summary");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                SummaryEntity tmp = new SummaryEntity();
                tmp.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                // id is kept as read, without the "null" handling used for the other columns, so
                // it may be null.
                tmp.id = cursor.getString(cursor.getColumnIndex("id"));
                tmp.analyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
                tmp.isSuccess = cursor.getInt(cursor.getColumnIndex("isSuccess"));
                tmp.finishTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("finish_time")), "null", "");
                // The layer_pic blob and the image table lookup are skipped unless requested,
                // leaving layerPic and imageTableName at their defaults.
                if(withLayerPic) {
                    tmp.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                    tmp.imageTableName = CloudUtil.getImageTableName(tmp.analyzeType, nodeList);
                }
                // 旧版数据库可能没有long_ploygon列
                if(cursor.getColumnIndex("long_ploygon") != -1)
                    tmp.long_polygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"));

                list.add(tmp);
            }
        } catch (Exception e) {
            err.append("getCloudSummaryFromDownDb  " + e.toString());
            String msg = "getCloudSummaryFromDownDb error: " + e.getMessage();
            LogManager.saveErrLog(mContext, msg);
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 根据分析请求id获取云端地块类型 mark
     * @param requestId 分析请求id
     * @param err 错误信息
     * @return
     */
    public int getCloudTypeByRequestId(String requestId, StringBuffer err) {
        // A result of 0 covers both "no matching request" and a failed query. Callers must check
        // err to tell the two apart, and err must not be null.
        int f_mark = 0;
        err.setLength(0);
        Cursor cursor = null;
        try
        {
            String sql = String.format("select f_mark from %s where requestId = ?", "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{requestId});
            if (cursor.moveToNext()) {
                f_mark = cursor.getInt(0);
            }

        } catch (Exception e) {
            err.append("getCloudTypeByRequestId error: " + e.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return f_mark;
    }

    /**
     * Fills commonValues with one entry per matching row and then groups them. Validation failures
     * return false before commonValues is cleared, so the list keeps its old contents. error is
     * only appended to, never reset.
     */
    public boolean getCommonValueByCloudQueryItem(String locationId, List<CommonValue> commonValues,
            CloudQueryItem cloudQueryItem, StringBuffer error) {
        if (cloudQueryItem == null || commonValues == null) {
            error.append("集合数据为null!");
            return false;
        }
        CloudQueryItem.TableContentBean table = cloudQueryItem.getTableContentApp();
        if (table == null) {
            error.append("展示表格的字段为空!");
            return false;
        } else {
            if (table.getVectorTable() == null) {
                error.append("展示表格的字段为空!");
                return false;
            }
        }
        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields =
                table.getVectorTable().getFields();
        if (fields == null || fields.size() == 0) {
            error.append("展示表格的字段为空!");
            return false;
        }
        commonValues.clear();
        String tableName = cloudQueryItem.getTablename();
        StringBuffer sb = new StringBuffer();
        Map<String, List<String>> searchFields = new HashMap<>();
        for (int i = 0; i < fields.size(); i++) {
            String nameAddSearch = fields.get(i).getName();
            List<String> search = new ArrayList<>();
            // a field name may be a template such as "${a}-${b}"; collect the column names it refers to
            if (nameAddSearch.contains("${") && nameAddSearch.contains("}")) {
                // Splitting on "}" turns "${a}-${b}" into "${a" and "-${b", which yields the
                // columns a and b. Text after the last "}" that holds no "${" is ignored.
                String[] val = nameAddSearch.split("\\}");
                for (String v : val) {
                    int pos = v.indexOf("${");
                    if (pos != -1) {
                        String name = v.substring(pos + 2);
                        search.add(name);
                    }
                }
            } else {
                search.add(nameAddSearch);
            }
            searchFields.put(nameAddSearch, search);
            for (String item : search) {
                // A column named in several fields is selected once per mention; values are later
                // looked up by name, so repeats do no harm.
                sb.append(quoteIdentifier(item));
                sb.append(",");
            }
        }
        String searchField = null;
        // searchField stays null only when no column name was collected from any field.
        if (sb.toString().endsWith(",")) {
            searchField = sb.substring(0, sb.length() - 1);
        }
        if (searchField == null) {
            error.append("查询的字段为空");
            return false;
        }
        cloudQueryItem.setExchangetext();
        String strLocalIdField = Constant.getLocalIdFieldName(cloudQueryItem);
        String sql = null;
        String[] sqlArgs;
        // When the table has a date column, rows are limited to the item's formatted time as well
        // as the location; otherwise every row for the location is returned.
        if (DbUtil.checkColumnExists2(m_DbCloud, tableName, "date", error)) {
            sql = "SELECT " + searchField + " from " + quoteIdentifier(tableName) + " where "
                    + quoteIdentifier(strLocalIdField) + " = ?" + " and " + "date" + " = ?";
            // Location and time are bound as parameters rather than concatenated into the SQL.
            sqlArgs = new String[]{String.valueOf(locationId), String.valueOf(cloudQueryItem.getFormatedTime())};
        } else {
            sql = "SELECT " + searchField + " from " + quoteIdentifier(tableName) + " where "
                    + quoteIdentifier(strLocalIdField) + " = ?";
            sqlArgs = new String[]{String.valueOf(locationId)};
        }
        Log.i("sql", "--->" + sql);
        Cursor cr = null;
        try {
            cr = m_DbCloud.rawQuery(sql, sqlArgs);
            while (cr.moveToNext()) {
                CommonValue commonValue = new CommonValue(fields.size());
                boolean isAdd = true;
                for (int j = 0; j < fields.size(); j++) {
                    String nameItem = fields.get(j).getName();
                    String type = fields.get(j).getType();
                    CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean =
                            new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                    fieldsBean.setName(nameItem);
                    fieldsBean.setType(type);
                    fieldsBean.setDisplay(fields.get(j).getDisplay());
                    fieldsBean.setGroup(fields.get(j).isGroup());
                    List<String> search = searchFields.get(nameItem);
                    List<String> searchValues = new ArrayList<>();
                    String value = "";
                    int nType = -1;
                    // A null type throws here; the catch below turns that into a false return. An
                    // unlisted type reads no columns, so a single-column field then shows "".
                    switch (type) {
                    case "varchar":
                        nType = 0;
                        break;
                    case "int":
                        nType = 1;
                        break;
                    case "double":
                        nType = 2;
                        break;
                    case "number":
                        nType = 3;
                        break;
                    case "float":
                        nType = 4;
                        break;
                    default:
                        break;
                    }
                    switch (nType) {
                    case 0:
                        for (int id = 0; id < search.size(); id++) {
                            searchValues.add(cr.getString(cr.getColumnIndex(search.get(id))));
                        }
                        break;
                    case 1:
                        for (int id = 0; id < search.size(); id++) {
                            // Numbers are turned into text with + "", so an int 5 gives "5" and a
                            // double 5 gives "5.0". A NULL column reads as 0.
                            searchValues.add(cr.getInt(cr.getColumnIndex(search.get(id))) + "");
                        }
                        break;
                    case 2:
                        for (int id = 0; id < search.size(); id++) {
                            searchValues.add(cr.getDouble(cr.getColumnIndex(search.get(id))) + "");
                        }
                        break;
                    case 3:
                        for (int id = 0; id < search.size(); id++) {
                            searchValues.add(cr.getDouble(cr.getColumnIndex(search.get(id))) + "");
                        }
                        break;
                    case 4:
                        for (int id = 0; id < search.size(); id++) {
                            searchValues.add(cr.getFloat(cr.getColumnIndex(search.get(id))) + "");
                        }
                        break;
                    default:
                        break;
                    }
                    if (CollectionUtil.isNotEmpty(search)) {
                        if (search.size() == 1) {
                            if (searchValues.size() == 1) {
                                value = searchValues.get(0);
                            } else {
                                value = "";
                            }
                        } else {
                            // Multi-column template: each "${name}" is replaced with the value
                            // read at the same index. For example, "${a}-${b}" with values "1" and
                            // "2" gives "1-2". searchValues must line up index for index with
                            // search.
                            value = nameItem;
                            for (int k = 0; k < search.size(); k++) {
                                String part = searchValues.get(k);
                                value = value.replace("${" + search.get(k) + "}", part == null ? "" : part);
                            }
                        }
                    }

                    fieldsBean.setValue(value);
                    // There are only four slots, and every field from the fourth on goes to slot
                    // 4, so with five or more fields only the last one is kept there.
                    if (j == 0) {
                        commonValue.setFieldValue1(fieldsBean);
                    } else if (j == 1) {
                        commonValue.setFieldValue2(fieldsBean);
                    } else if (j == 2) {
                        commonValue.setFieldValue3(fieldsBean);
                    } else {
                        commonValue.setFieldValue4(fieldsBean);
                    }
                    // Only the last field filters rows: a row is dropped when that field is an int
                    // equal to "0", or a double, number or float that the display format renders
                    // as "0.0". A varchar last field never drops a row. This nt numbering differs
                    // from nType above (int is 0 here, 1 there).
                    if (j == fields.size() - 1) {
                        int nt = -1;
                        switch (type) {
                        case "int":
                            nt = 0;
                            break;
                        case "double":
                            nt = 1;
                            break;
                        case "number":
                            nt = 2;
                            break;
                        case "float":
                            nt = 3;
                            break;
                        default:
                            break;
                        }
                        switch (nt) {
                        case 0:
                            if ("0".equals(value)) {
                                isAdd = false;
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                            if ("0.0".equals(
                                    Constant.DF_CLOUD_RESULT_DISPLAY.format(StringUtil.getDouble(value, 0.0)))) {
                                isAdd = false;
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
                if (isAdd) {
                    commonValues.add(commonValue);
                }
            }
            // The finally block checks isClosed, so closing here and again there never closes the
            // cursor twice.
            if (!cr.isClosed()) {
                cr.close();
            }
        } catch (Exception e) {
            error.append(e.getMessage());
            return false;
        } finally {
            if (cr != null && !cr.isClosed()) {
                cr.close();
            }
        }
        // Grouping runs only after a successful query that kept at least one row.
        if (CollectionUtil.isNotEmpty(fields) && CollectionUtil.isNotEmpty(commonValues)) {
            groupCommonValues(fields, commonValues);
        }
        return true;
    }

    /**
     * Splits the exchange text on "、" and sorts each entry into one of four groups, each
     * deduplicated and rejoined with "、". Entries that match no rule are dropped. An input made
     * only of separators, such as "、、", splits to an empty array and gives "".
     */
    public String getDisplayAnalyzeTypeFromExchange(String analyzeType_exchange) {
        if (TextUtils.isEmpty(analyzeType_exchange)) {
            return "";
        }
        String[] types = analyzeType_exchange.split("、");
        if (types == null || types.length == 0) {
            return "";
        }
        List<String> mainTypes = new ArrayList<>();
        List<String> nationalNatrueTypes = new ArrayList<>();
        List<String> sensingTypes = new ArrayList<>();
        List<String> otherTypes = new ArrayList<>();
        StringBuilder mainTypesBuf = new StringBuilder();
        StringBuilder nationalNaturalType = new StringBuilder();
        StringBuilder sensingTypesBuf = new StringBuilder();
        StringBuilder otherTypesBuf = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            if (TextUtils.isEmpty(types[i])) {
                continue;
            }
            // Exact main names have no "_", so they never match the sensing rules below. Only
            // these four names are placed in the main group.
            if (types[i].equals("地类分析") || types[i].equals("权属分析") || types[i].equals("基本农田分析") || types[i]
                    .equals("规划分析")) {
                if(!mainTypes.contains(types[i])) {
                    mainTypes.add(types[i]);
                }
            }
            // This rule comes before the "_" rules, so "审批备案分析_x" goes to this group, not the
            // sensing one. The exact name "遥感影像分析" lands here, while names with a suffix fall
            // through to the sensing rule.
            if (types[i].contains("审批备案分析") || types[i].contains("国情自然保护区分析") || types[i]
                    .contains("自然保护区分析") || types[i].equals("遥感影像分析") || types[i]
                    .contains("耕地等别分析")) {
                if(!nationalNatrueTypes.contains(types[i])){
                    nationalNatrueTypes.add(types[i]);
                }
                continue;
            }
            if (types[i].contains("遥感影像分析") && types[i].contains("_")) {
                if (sensingTypes.contains(types[i])) {
                    continue;
                }
                sensingTypes.add(types[i]);
                continue;
            }
            if (types[i].contains("地类分析") && types[i].contains("_")) {
                if (sensingTypes.contains(types[i])) {
                    continue;
                }
                sensingTypes.add(types[i]);
                continue;
            }
            if (types[i].contains("规划分析") && types[i].contains("_")) {
                if (sensingTypes.contains(types[i])) {
                    continue;
                }
                sensingTypes.add(types[i]);
                continue;
            }
            if (types[i].contains("基本农田分析") && types[i].contains("_")) {
                if (sensingTypes.contains(types[i])) {
                    continue;
                }
                sensingTypes.add(types[i]);
                continue;
            }
            // Checked last, so an entry that also matched an earlier rule never reaches this
            // group.
            if (types[i].contains("违法用地分析") || types[i].contains("基本农田保护")) {
                if (otherTypes.contains(types[i])) {
                    continue;
                }
                otherTypes.add(types[i]);
                continue;
            }
        }

        if (CollectionUtil.isNotEmpty(mainTypes)) {
            for (String item : mainTypes) {
                if (mainTypesBuf.length() > 0) {
                    mainTypesBuf.append("、");
                }
                mainTypesBuf.append(item);
            }
        }
        if (CollectionUtil.isNotEmpty(nationalNatrueTypes)) {
            for (String item : nationalNatrueTypes) {
                if (nationalNaturalType.length() > 0) {
                    nationalNaturalType.append("、");
                }
                nationalNaturalType.append(item);
            }
        }
        if (CollectionUtil.isNotEmpty(sensingTypes)) {
            for (String item : sensingTypes) {
                if (sensingTypesBuf.length() > 0) {
                    sensingTypesBuf.append("、");
                }
                sensingTypesBuf.append(item);
            }
        }
        if (CollectionUtil.isNotEmpty(otherTypes)) {
            for (String item : otherTypes) {
                if (otherTypesBuf.length() > 0) {
                    otherTypesBuf.append("、");
                }
                otherTypesBuf.append(item);
            }
        }
        return CloudUtil.getDisplayAnalyzeTypeJson(mContext, mainTypesBuf.toString(),
                nationalNaturalType.toString(), sensingTypesBuf.toString(), otherTypesBuf.toString());
    }

    /**
     * When isNational is set, the whole string is passed on as the first argument without
     * splitting. Otherwise the groups go to the second, third and fourth arguments, and the first
     * is null.
     */
    public String getDisplayAnalyzeTypeFromExchange(String analyzeType_exchange,
            boolean isNational) {
        if (TextUtils.isEmpty(analyzeType_exchange)) {
            return "";
        }
        if (isNational) {
            return CloudUtil.getDisplayAnalyzeTypeJson(mContext, analyzeType_exchange, null, null, null);
        }
        String[] types = analyzeType_exchange.split("、");
        if (types == null || types.length == 0) {
            return "";
        }
        StringBuilder mainTypesBuf = new StringBuilder();
        StringBuilder sensingTypesBuf = new StringBuilder();
        StringBuilder otherTypesBuf = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            if (TextUtils.isEmpty(types[i])) {
                continue;
            }
            if (types[i].equals("审批备案分析") || types[i].equals("自然保护区分析") || types[i]
                    .equals("遥感影像分析")) {
                // Deduplication tests whether the entry appears anywhere in the text built so far.
                // An entry that is a substring of an earlier one is therefore skipped too. For
                // example, "遥感影像分析_a" is skipped after "遥感影像分析_ab".
                if (!mainTypesBuf.toString().contains(types[i])) {
                    mainTypesBuf.append(types[i]);
                    mainTypesBuf.append("、");
                }
                continue;
            }
            if (types[i].contains("遥感影像分析") && types[i].contains("_")) {
                if (sensingTypesBuf.toString().contains(types[i])) {
                    continue;
                }
                sensingTypesBuf.append(types[i]);
                sensingTypesBuf.append("、");
                continue;
            }
            if (types[i].contains("地类分析") && types[i].contains("_")) {
                if (sensingTypesBuf.toString().contains(types[i])) {
                    continue;
                }
                sensingTypesBuf.append(types[i]);
                sensingTypesBuf.append("、");
                continue;
            }
            if (types[i].contains("违法用地分析") || types[i].contains("基本农田保护")) {
                // Entries in this group are not deduplicated.
                otherTypesBuf.append(types[i]);
                otherTypesBuf.append("、");
                continue;
            }
        }
        // Removes the trailing "、" left by the appends above.
        if (mainTypesBuf.length() > 0) {
            mainTypesBuf.deleteCharAt(mainTypesBuf.length() - 1);
        }
        if (sensingTypesBuf.length() > 0) {
            sensingTypesBuf.deleteCharAt(sensingTypesBuf.length() - 1);
        }
        if (otherTypesBuf.length() > 0) {
            otherTypesBuf.deleteCharAt(otherTypesBuf.length() - 1);
        }
        return CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, mainTypesBuf.toString(), sensingTypesBuf.toString(),
                otherTypesBuf.toString());
    }

    /**
     * Lists top-level (parentId '-1'), non-preview, Normal-mode rows of the Basic table, highest
     * bh first. error and cqList are reset on entry. On failure cqList keeps the rows read before
     * the exception.
     */
    public boolean getFinishedBasicCloudQuerysFromDb(List<CloudService> cqList, StringBuffer error) {
        error.setLength(0);
        cqList.clear();
        Cursor cursor = null;
        try {
            // Only constants are formatted into this SQL, so no parameters are bound.
            String strSql = String.format(Locale.getDefault(),
                    "select * from %s where mod = %d and parentId = '-1' and isPreview != 1 order by bh desc",
                    "Basic", CloudMod.Normal.getValue());
            cursor = m_DbCloud.rawQuery(strSql, null);
            while (cursor.moveToNext()) {
                CloudService cq = new CloudService();
                cq.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                cq.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");
                cq.bh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")), "null", "");
                // Rows without a bh are skipped entirely.
                if (TextUtils.isEmpty(cq.bh)) {
                    continue;
                }
                cq.missionId = StringUtil
                        .getString(cursor.getString(cursor.getColumnIndex("missionId")), "null", "");
                // The columns read without an index check must exist; a missing one makes the
                // lookup fail and the method return false.
                cq.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                cq.regionCode = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areacode")), "null", "");
                cq.regionName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areaname")), "null", "");
                cq.locationName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("locationName")), "null", "");
                cq.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                cq.analyzeType_exchange = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType")), "null", "");
                // Runs before the fallback below, so a derived display is built from the text
                // after this call.
                cq.removeDuplicate();
                cq.analyzeType_choose = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType_choose")), "null", "");
                // When no chosen type was stored, one is rebuilt from the exchange text with the
                // single-argument overload.
                if (TextUtils.isEmpty(cq.analyzeType_choose)) {
                    cq.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(cq.analyzeType_exchange);
                }
                cq.resultTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("resultTime")), "null", "");
                cq.requestTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
                cq.type = cursor.getInt(cursor.getColumnIndex("type"));
                cq.radius = cursor.getFloat(cursor.getColumnIndex("radius"));
                cq.shape = cursor.getBlob(cursor.getColumnIndex("shape"));
                if (cursor.getInt(cursor.getColumnIndex("isFavorite")) == 1) {
                    cq.isFavorite = true;
                } else {
                    cq.isFavorite = false;
                }
                cq.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));
                cq.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));
                // These columns may be absent from the table. They are read only when present;
                // otherwise the fields keep their defaults.
                if (cursor.getColumnIndex("centerLat") != -1) {
                    cq.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
                }

                if (cursor.getColumnIndex("centerLon") != -1) {
                    cq.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
                }

                if (cursor.getColumnIndex("isCoorTrans") != -1) {
                    cq.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
                }

                if (cursor.getColumnIndex("fromId") != -1) {
                    cq.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
                }

                if (cursor.getColumnIndex("mod") != -1) {
                    cq.mod = cursor.getInt(cursor.getColumnIndex("mod"));
                }

                if (cursor.getColumnIndex("nodeId") != -1) {
                    cq.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                }

                if (cursor.getColumnIndex("requestId") != -1) {
                    cq.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                }

                if (cursor.getColumnIndex("tag") != -1) {
                    cq.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
                }

                if (cursor.getColumnIndex("long_ploygon") != -1) {
                    cq.isLongPolygon = (cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1);
                }
                cqList.add(cq);
            }
        } catch (Exception e) {
            error.append(e.toString());
            LogManager.saveErrLog(mContext, "getBasicCloudQuerysFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Fills valueList with one list of display fields per database row for id. It returns false
     * with a message in err when the item has no displayable fields or the query fails.
     */
    public boolean getFullCommonValueByCloudQueryItem(
            String id, List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> valueList,
            CloudQueryItem cloudQueryItem, StringBuffer err) {
        if (cloudQueryItem == null || valueList == null) {
            err.append("集合数据为null!");
            return false;
        }
        if (cloudQueryItem.getTableContentApp() == null) {
            err.append("展示表格的字段为空!");
            return false;
        }
        if (cloudQueryItem.getTableContentApp().getVectorTable() == null) {
            err.append("展示表格的字段为空!");
            return false;
        }

        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields =
                cloudQueryItem.getTableContentApp().getVectorTable().getFields();

        if (fields == null || fields.size() == 0) {
            err.append("展示表格的字段为空!");
            return false;
        }
        // valueList is cleared only after validation passes, so early failures leave the caller's
        // list untouched.
        valueList.clear();

        String tablename = cloudQueryItem.getTablename();
        StringBuffer sename = new StringBuffer();
        Map<String, List<String>> fieldsNameMap=new HashMap<>();

        // Expression names are cut on "}" and whatever follows "${" in each piece is a sub-name.
        // For example "${a}-${b.c}" gives ["a", "b.c"]. Plain names are their own single sub-name.
        for (int i = 0; i < fields.size(); i++) {
            String name = fields.get(i).getName();
            List<String> nameSplitList=new ArrayList<>();
            //表达式
            if (name.contains("${") && name.contains("}")) {
                //将字段名按${}分割
                String[] splitName = name.split("\\}");
                for (String str : splitName) {
                    int startIndex = str.indexOf("${");
                    if (startIndex != -1) {
                        String sub2 = str.substring(startIndex + 2);
                        nameSplitList.add(sub2);
                    }
                }
            }else{
                nameSplitList.add(name);
            }
            fieldsNameMap.put(name, nameSplitList);

            // A "col.key" sub-name selects only col, so "${a}-${b.c}" adds "a,b," to the column
            // list. The key part is applied later as a JSON property.
            for(String sn:nameSplitList){
                if (sn.contains(".")) {
                    String[] names = sn.split("\\.");
                    //属性内容是 字段名.属性名称 的形式
                    if (names.length > 1) {
                        if (!TextUtils.isEmpty(names[0])) {
                            // 数据库字段名称
                            sn= names[0];
                        }
                    }
                }
                sename.append(sn + ",");
            }
        }
        //去除多余的,
        String columnname = null;
        // The column list ends with "," whenever at least one sub-name was collected. columnname
        // stays null only when none was collected.
        if (sename.toString().endsWith(",")) {
            columnname = sename.substring(0, sename.length() - 1);
        }

        if (columnname == null) {
            err.append("查询的字段为空");
            return false;
        }
        cloudQueryItem.setExchangetext();

        //查询条件
        String querycontidion = Constant.getLocalIdFieldName(cloudQueryItem);

        String querysql = "";
        String[] queryArgs;
        // The rows are also filtered by the item's formatted time only when the table has a date
        // column.
        boolean hasDate = DbUtil.checkColumnExists2(m_DbCloud, tablename, "date", err);
        if (hasDate) {
            // Column and table names are concatenated into the SQL, while id and date are bound as
            // arguments.
            querysql = String.format("SELECT " + columnname + " from " + tablename + " where " + querycontidion + " = ? and date" + " = ?");
            queryArgs = new String[]{String.valueOf(id), String.valueOf(cloudQueryItem.getFormatedTime())};
        } else {
            querysql = String.format("SELECT " + columnname + " from " + tablename + " where " + querycontidion + " = ?");
            queryArgs = new String[]{String.valueOf(id)};
        }
        Log.i("sql", "--->" + querysql);
        Cursor cursor = null;
        try {
            cursor = m_DbCloud.rawQuery(querysql, queryArgs);
            List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> newfields = null;
            // Each row gets fresh FieldsBean copies, so the item's own field definitions are never
            // given values.
            while (cursor.moveToNext()) {
                CommonValue commonValue = new CommonValue(fields.size());
                newfields = new ArrayList<>();
                for (int i = 0; i < fields.size(); i++) {
                    String value = "";
                    // 字段名
                    String fname = fields.get(i).getName();
                    //字段类型
                    String ftype = fields.get(i).getType();

                    CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                    fieldsBean.setName(fname);
                    fieldsBean.setType(ftype);
                    fieldsBean.setDisplay(fields.get(i).getDisplay());
                    fieldsBean.setGroup(fields.get(i).isGroup());

                    List<String> subNameList = fieldsNameMap.get(fname);

                    List<String> subValueList = new ArrayList<>();

                    for (int j = 0; j < subNameList.size(); j++) {
                        String subName = subNameList.get(j);

                        // 数据库字段名称
                        String cname = subName;
                        // 数据库字段属性key
                        String cname_key = null;
                        // This repeats the split used when building the column list, so cname
                        // always names a selected column. Only names[0] and names[1] are used, so
                        // "a.b.c" reads key "b" from column a.
                        if (subName.contains(".")) {
                            String[] names = subName.split("\\.");
                            //属性内容是 字段名.属性名称 的形式
                            if (names.length >= 2) {
                                if (!TextUtils.isEmpty(names[0])) {
                                    // 数据库字段名称
                                    cname = names[0];
                                }
                                if (!TextUtils.isEmpty(names[1])) {
                                    //数据库字段属性key
                                    cname_key = names[1];
                                }
                            }
                        }

                        //表格里的属性字段类型
                        int type = -1;
                        // The int, varchar, double, number and float types are mapped; any other
                        // type is read as a string. A null type throws here, and the catch below
                        // makes the whole call return false.
                        switch (ftype) {
                            case "int":
                                type = 1;
                                break;
                            case "varchar":
                                type = 0;
                                break;
                            case "double":
                                type = 2;
                                break;
                            case "number":
                                type = 3;
                                break;
                            case "float":
                                type = 4;
                                break;
                        }
                        switch (type) {
                            case 0:
                                value = cursor.getString(cursor.getColumnIndex(cname));
                                //有些字段类型不是json，但设置了json映射
                                if(!TextUtils.isEmpty(cname_key)&&!TextUtils.isEmpty(value)){
                                    try {
                                        JSONObject jsonObject = new JSONObject(value);
                                        value = jsonObject.getString(cname_key);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        value = "";
                                    }
                                }
                                break;
                            case 1:
                                //int
                                int intvalue = cursor.getInt(cursor.getColumnIndex(cname));
                                value = "" + intvalue;
                                break;
                            case 2:
                            case 3:
                                // double
                                double doubelvalue = cursor.getDouble(cursor.getColumnIndex(cname));
                                value = "" + doubelvalue;
                                break;
                            case 4:
                                float floatValue = cursor.getFloat(cursor.getColumnIndex(cname));
                                value = "" + floatValue;
                                break;
                            default:
                                value = cursor.getString(cursor.getColumnIndex(cname));
                                break;
                        }
                        subValueList.add(value);
                    }
                    value = "";
                    // Only a single-placeholder name yields the raw value, so any text around it
                    // is dropped: "面积${mj}" gives just the mj value. With several placeholders
                    // each "${...}" in the name is replaced in order. For example "${a}-${b.c}"
                    // with values "1" and "x" gives "1-x".
                    if (CollectionUtil.isNotEmpty(subNameList)) {
                        if (subNameList.size() == 1) {
                            if (subValueList.size() == 1) {
                                value = subValueList.get(0);
                            }
                        } else {
                            String str2 = fname;
                            for (int j = 0; j < subNameList.size(); j++) {
                                str2 = str2.replace("${" + subNameList.get(j) + "}", subValueList.get(j));
                            }
                            value = str2;
                        }
                    }

                    fieldsBean.setValue(value);
                    newfields.add(fieldsBean);
                }

                valueList.add(newfields);
            }
        } catch (Exception ex) {
            err.append(ex.getMessage());
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return true;
    }

    public boolean getHasFinishedRootCloudQuerysFromDb(List<CloudServiceRoot> cloudServiceRoots, int shareType,boolean isFavoriteOnly, SortType sortType, int page, int pageSize, StringBuffer err) {
        if (cloudServiceRoots == null) {
            err.append("getHasFinishedRootCloudQuerysFromDb error: cloudServiceRoots cannot be null");
            return false;
        }
        // err is cleared only after the null check, so the null-argument message is appended to
        // whatever err already held.
        err.setLength(0);
        cloudServiceRoots.clear();
        String querysql = null;
        Cursor rootCursor = null;
        Cursor subCursor = null;
        Cursor cursor = null;
        try {
            // The correlated subquery keeps, for each requestId, only rows at that request's
            // latest requestTime. In SQL, "isPreview != 1" also drops rows whose isPreview is
            // NULL. Clauses from sb are appended after this WHERE, so each starts with "and" or
            // "order by".
            querysql = String.format(Locale.getDefault(), "select distinct(requestId) as k, requestTime from %s where mod = %d and isPreview != 1 and requestTime = (select max(requestTime) from basic where requestId = k ) ", "Basic", CloudMod.Normal.getValue());
            StringBuilder sb = new StringBuilder();
            // shareType 1 keeps rows with an empty fromId and 2 keeps rows with fromId set. Any
            // other value keeps both.
            if (shareType == 1) {
                sb.append(" and (fromId is null or fromId == '') ");
            } else if (shareType == 2) {
                sb.append(" and (fromId is not null and fromId <> '') ");
            }

            if(isFavoriteOnly){
                sb.append(" and isFavorite == 1 ");
            }

            if (sortType == SortType.Desc) {
                sb.append(" order by requestTime desc ");
            } else if (sortType == SortType.Asc) {
                sb.append(" order by requestTime asc ");
            }
            // A negative page turns paging off. Otherwise the offset is page*pageSize, so page 2
            // with size 20 gives Offset 40.
            if(page>=0){
                sb.append("  Limit " + pageSize+" Offset "+(page*pageSize));
            }

            querysql += sb.toString();

            rootCursor = m_DbCloud.rawQuery(querysql, null);
            while (rootCursor.moveToNext()) {
                //首先找到RootQuery
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(StringUtil.getString(rootCursor.getString(rootCursor.getColumnIndex("k")), "null", ""));
                cloudServiceRoot.setTime(StringUtil.getString(rootCursor.getString(rootCursor.getColumnIndex("requestTime")), "null", ""));
                // For every distinct tag of the request, only the newest row is read, and only
                // when its analyze_state is 1.
                String sql = String.format(Locale.getDefault(), "select distinct(tag) from %s where requestId = ?", "Basic");
                subCursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(cloudServiceRoot.getRequestId())});
                while (subCursor.moveToNext()) {
                    String tag = StringUtil.getString(subCursor.getString(0), "null", "");
                    if (!TextUtils.isEmpty(tag)) {
                        sql = String.format(Locale.getDefault(), "select * from %s where requestId = ? and tag = ? order by requestTime desc limit 1", "Basic");
                        cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(cloudServiceRoot.getRequestId()), tag});
                        while (cursor.moveToNext()) {
                            int stat = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                            if (1 == stat) {
                                CloudService cloudService = new CloudService();
                                cloudService.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                                cloudService.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                                cloudService.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                                cloudService.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
                                cloudService.state = stat;
                                cloudService.isLongPolygon=(cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1) ? true :  false;
                                cloudService.bh=StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")), "null", "");
                                // The tag list comes from the SurveyApp held by mContext. If
                                // mContext's application is not a SurveyApp, the cast throws and
                                // the method returns false.
                                List<CloudTag> cloudTagList=CloudUtil.getCloudTagsFromNodes(((SurveyApp)mContext.getApplicationContext()).getCloudNodeList());
                                for (CloudTag cloudTag : cloudTagList) {
                                    if (cloudTag.getTag().equals(cloudService.tag)) {
                                        // The name, time, address and fromId each take the first
                                        // non-empty value across matched services. The time was
                                        // already set from the root query, so it is only filled
                                        // here when that was empty.
                                        if(!TextUtils.isEmpty(cloudService.bh)&&TextUtils.isEmpty(cloudServiceRoot.getName())){
                                            //找第一个不为空的保存项目编号
                                            cloudServiceRoot.setName(cloudService.bh);
                                        }
                                        String time= StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
                                        if(!TextUtils.isEmpty(time)&&TextUtils.isEmpty(cloudServiceRoot.getTime())){
                                            //找第一个不为空的保存项目时间
                                            cloudServiceRoot.setTime(time);
                                        }

                                        String loc= StringUtil.getString(cursor.getString(cursor.getColumnIndex("locationName")), "null", "");
                                        if(!TextUtils.isEmpty(loc)&&TextUtils.isEmpty(cloudServiceRoot.getAddress())){
                                            cloudServiceRoot.setAddress(loc);
                                        }

                                        String fromId= StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
                                        if(!TextUtils.isEmpty(fromId)&&TextUtils.isEmpty(cloudServiceRoot.getFromId())){
                                            cloudServiceRoot.setFromId(fromId);
                                        }
                                        // The favorite flag turns true if any matched service is a
                                        // favorite and is never set back to false.
                                        if((cursor.getInt(cursor.getColumnIndex("isFavorite")) == 1) ){
                                            cloudServiceRoot.setFavorite(true);
                                        }

                                        cloudServiceRoot.getCloudServices().add(cloudService);
                                        // The break stops at the first matching tag, so each
                                        // service is added once.
                                        break;
                                    }
                                }
                            }
                        }
                        // Each per-tag cursor is closed before the next tag is read.
                        cursor.close();
                    }
                }
                subCursor.close();
                // Roots with no finished service whose tag matches a node are dropped, so a page
                // can hold fewer than pageSize roots.
                if (cloudServiceRoot.getCloudServices() != null && cloudServiceRoot.getCloudServices().size() > 0) {
                    setCloudServiceRootName(cloudServiceRoot);
                    cloudServiceRoots.add(cloudServiceRoot);
                }
            }
            return true;
        } catch (Exception e) {
            err.append("getHasFinishedRootCloudQuerysFromDb error: " + e.toString());
            LogManager.saveErrLog(mContext, "getHasFinishedRootCloudQuerysFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (rootCursor != null)
                rootCursor.close();
            if (subCursor != null && !subCursor.isClosed())
                subCursor.close();
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    public int getLastAnalyseBh(StringBuffer err) {
        err.setLength(0);
        int bh=0;
        Cursor cursor = null;
        List<Integer> bhs=new ArrayList<>();
        try {
            String sql = String.format(Locale.getDefault(),"select bh from %s where parentId = '-1' and isPreview != 1 and f_mark = 1", "Basic");
            cursor = m_DbCloud.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Non-numeric bh values are skipped. If no value is numeric, or any exception
                // occurs, 0 is returned.
                if(StringUtil.isNumeric(cursor.getString(0))){
                    bhs.add(Integer.valueOf(cursor.getString(0)));
                }
            }
            if(bhs.size()>0){
                Collections.sort(bhs,new IntComparator(false));
                bh=bhs.get(0);
            }
        }  catch (Exception ex) {
            err.append(ex.toString());
            LogManager.saveErrLog(mContext,  "getLastAnalyseBh error: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bh;
    }

    public int getLastCloudBh(StringBuffer err) {
        err.setLength(0);
        int bh=0;
        Cursor cursor = null;
        List<Integer> bhs=new ArrayList<>();
        try {
           // In SQL, "f_mark != 1" also excludes rows whose f_mark is NULL. Rows with f_mark = 1
           // are counted by getLastAnalyseBh instead, which does not filter by mod.
           String sql = String.format(Locale.getDefault(),"select bh from %s where mod = %d and parentId = '-1' and isPreview != 1 and f_mark != 1", "Basic",CloudMod.Normal.getValue());
            cursor = m_DbCloud.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Non-numeric bh values are skipped. If no value is numeric, or any exception
                // occurs, 0 is returned.
                if(StringUtil.isNumeric(cursor.getString(0))){
                    bhs.add(Integer.valueOf(cursor.getString(0)));
                }
            }
            if(bhs.size()>0){
                Collections.sort(bhs,new IntComparator(false));
                bh=bhs.get(0);
            }
        }  catch (Exception ex) {
            err.append(ex.toString());
            LogManager.saveErrLog(mContext,  "getLastCloudBh error: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bh;
    }

    // 根据权属面积找到面积占比最多的权属单位名称
    public String getMaxAreaCloudOwnerNameFromCloud(String id, StringBuffer err) {
        String owner = null;
        Cursor cursor = null;
        err.setLength(0);
        try {
            // Rows are grouped by owner and the owner with the largest summed mj comes first.
            String sql = String.format(Locale.getDefault(), "select owner_dept_name from %s where id = ? group by owner_dept_name order by sum(mj) desc Limit 1", "Ownership_Analyze");
            cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(id)});
            // No rows, or an exception, returns null rather than an empty string. The return
            // inside try still closes the cursor in finally.
            if (cursor.moveToNext()) {
                String s = cursor.getString(0);
                owner = StringUtil.getString(s, "null", "");
                return owner;
            }
        } catch (Exception ex) {
            err.append("getMaxAreaCloudOwnerNameFromCloud   ");
            err.append(ex.toString());
            LogManager.saveErrLog(mContext, "getMaxAreaCloudOwnerNameFromCloud error: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return owner;
    }

    /**
     * 时序
     */
    public boolean getMultiTemporalFarmTableDataFromCloud(String requestID, String date,
                                                          List<PlanFarmEntity> list, StringBuffer errMsg) {
        // A null requestID or list counts as success with nothing read, and errMsg is left
        // untouched.
        if (requestID == null || list == null) {
            return true;
        }

        // Clear earlier output so the caller sees only this call's error and rows.
        errMsg.setLength(0);
        list.clear();
        Cursor cursor = null;
        try {
            String sql;

            sql = String.format(Locale.getDefault(),
                    "select * from %s where id = ? and date = ?",
                    "PrimeFarm_Analyze");
            // Only the table name is formatted into the SQL; the id and date are bound as
            // arguments. A null date becomes the text "null" here and is matched literally.
            cursor = m_DbCloud.rawQuery(sql, new String[]{requestID, String.valueOf(date)});
            while (cursor.moveToNext()) {
                PlanFarmEntity planFarmEntity = new PlanFarmEntity();
                planFarmEntity.type = StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("type")), "null", "");
                planFarmEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                // Rows whose area, rendered with the display format, is exactly "0.0" are dropped.
                // The returned list therefore holds only entries with a visible nonzero area.
                // Changing that format changes which rows survive.
                if (Constant.DF_CLOUD_RESULT_DISPLAY
                        .format(planFarmEntity.mj)
                        .equals("0.0")) {
                    continue;
                }

                planFarmEntity.percent = cursor.getFloat(cursor
                        .getColumnIndex("percent"));
                planFarmEntity.date = StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("date")), "null",
                        "");
                list.add(planFarmEntity);
            }
        } catch (Exception e) {
            errMsg.append("getMultiTemporalFarmTableDataFromCloud  " + e.toString());
            LogManager.saveErrLog(mContext, "getMultiTemporalFarmTableDataFromCloud error: " + e.getMessage());
            // On failure the list may already hold the rows read before the exception.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * 时序
     */
    public boolean getMultiTemporalLandTableDataFromCloud(String requestID,
                                                          String date, List<LandTypeEntity> list, StringBuffer errMsg) {

        // Same contract as the farm table reader: null input returns true, errMsg and list are
        // cleared, and zero-area rows are skipped.
        if (requestID == null || list == null) {
            return true;
        }
        errMsg.setLength(0);
        list.clear();
        Cursor cursor = null;
        try {
            String sql;

            sql = String.format(Locale.getDefault(),
                    "select * from %s where id = ? and date = ?",
                    "LandType_Analyze");

            cursor = m_DbCloud.rawQuery(sql, new String[]{requestID, String.valueOf(date)});
            while (cursor.moveToNext()) {
                LandTypeEntity landTypeEntity = new LandTypeEntity();
                landTypeEntity.code = StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("code")), "null",
                        "");
                landTypeEntity.name = StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("name")), "null",
                        "");
                landTypeEntity.mj = cursor.getDouble(cursor
                        .getColumnIndex("mj"));
                if (Constant.DF_CLOUD_RESULT_DISPLAY
                        .format(landTypeEntity.mj)
                        .equals("0.0")) {
                    continue;
                }

                landTypeEntity.percent = cursor.getFloat(cursor
                        .getColumnIndex("percent"));
                landTypeEntity.date = StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("date")), "null",
                        "");
                list.add(landTypeEntity);
            }
        } catch (Exception e) {
            errMsg.append("getMultiTemporalLandTableDataFromCloud  " + e.toString());
            LogManager.saveErrLog(mContext, "getMultiTemporalLandTableDataFromCloud error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * 时序
     */
    public boolean getMultiTemporalPlanTableDataFromCloud(String requestID, String date,
                                                          List<PlanFarmEntity> list, StringBuffer errMsg) {
        if (requestID == null || list == null) {
            return true;
        }
        errMsg.setLength(0);
        list.clear();
        Cursor cursor = null;
        try {
            String sql;

            sql = String.format(Locale.getDefault(),
                    "select * from %s where id = ? and date = ?",
                    "Plan_Analyze");

            cursor = m_DbCloud.rawQuery(sql, new String[]{requestID, String.valueOf(date)});
            while (cursor.moveToNext()) {
                PlanFarmEntity planFarmEntity = new PlanFarmEntity();
                planFarmEntity.type = StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("type")), "null", "");
                // The "code" column is stored in codeName here.
                planFarmEntity.codeName = StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("code")), "null", "");
                planFarmEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(planFarmEntity.mj)
                        .equals("0.0")) {
                    continue;
                }

                planFarmEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
                planFarmEntity.date = StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("date")), "null", "");
                list.add(planFarmEntity);
            }
        } catch (Exception e) {
            errMsg.append("getMultiTemporalPlanTableDataFromCloud  " + e.toString());
            LogManager.saveErrLog(mContext, "getMultiTemporalPlanTableDataFromCloud error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * 根据requestId获取查询结果列表（f_mark不为1）
     */
    public boolean getNationRootCloudQueryFromDbByRequestId(CloudServiceRoot hostCloudQuery,
                                                            StringBuffer errMsg) {
        // The null check comes before errMsg is cleared, so any earlier text in errMsg stays ahead
        // of this message.
        if (hostCloudQuery == null) {
            errMsg.append("getNationRootCloudQueryFromDbByRequestId error: cloudServiceRoot cannot be null");
            return false;
        }

        errMsg.setLength(0);
        // Existing services are dropped so the root reflects only what is stored for its
        // requestId.
        if (hostCloudQuery.getCloudServices() != null) {
            hostCloudQuery.getCloudServices().clear();
        }

        Cursor cursorTag = null;
        Cursor cursor = null;
        try {
            // 查询该请求下的所有tag
            String sql = String.format(Locale.US,
                    "select distinct(tag) from %s where requestId = ? and f_mark != %d",
                    "Basic",
                    1);
            cursorTag = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(hostCloudQuery.getRequestId())});
            while (cursorTag.moveToNext()) {
                String tag = StringUtil
                        .getString(cursorTag.getString(0), "null", "");
                if (!TextUtils.isEmpty(tag)) {
                    sql = String.format(Locale.US,
                            "select * from %s where requestId = ? and tag = ? and f_mark != %d order by requestTime desc",
                            "Basic", 1);

                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = m_DbCloud.rawQuery(sql,
                            new String[]{String.valueOf(hostCloudQuery.getRequestId()), tag});
                    while (cursor.moveToNext()) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("id")),
                                "null", "");
                        cloudService.nodeId = StringUtil
                                .getString(cursor.getString(cursor.getColumnIndex("nodeId")),
                                        "null", "");
                        cloudService.requestId = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("requestId")),
                                "null", "");
                        cloudService.tag = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("tag")),
                                "null", "");
                        cloudService.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                        cloudService.bh = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("bh")), "null", "");
                        cloudService.requestTime = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
                        cloudService.isLongPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1;
                        cloudService.typeMark = cursor.getInt(cursor.getColumnIndex("f_mark"));
                        cloudService.analyzeType_exchange = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("analyzeType")),
                                "null", "");
                        cloudService.removeDuplicate();
                        SurveyApp app = (SurveyApp) mContext.getApplicationContext();
                        // 根据标签名称获取节点tag
                        List<CloudTag> nodeTags = CloudUtil.getCloudTagsFromNodes(cloudService.typeMark == 1 ? app.getAnalyseNodeList() : app.getCloudNodeList());
                        // Without node tags for the row's type, the row is skipped and adds
                        // nothing to the root.
                        if (CollectionUtil.isEmpty(nodeTags)) {
                            continue;
                        }

                        for (CloudTag nodeTag : nodeTags) {
                            // Exact tag equality here, unlike the substring match used for
                            // analysis results.
                            if (nodeTag.getTag().equals(cloudService.tag)) {
                                // 避免同一tag出现多条
                                Iterator<CloudService> child = hostCloudQuery.getCloudServices().iterator();
                                while (child.hasNext()) {
                                    BaseCloudService s = child.next();
                                    if (s.tag.equals(cloudService.tag)) {
                                        // Strings compare lexicographically, so both times need
                                        // the same zero-padded format for this to order by time.
                                        // On the first service with an equal tag, that service is
                                        // removed when the new resultTime is not earlier than its
                                        // requestTime, and the scan stops there.
                                        if (cloudService.resultTime.compareTo(s.requestTime) >= 0) {
                                            child.remove();
                                        }
                                        break;
                                    }
                                }

                                // Every matching row overwrites the root's name, time, address and
                                // fromId. Rows are read newest first within a tag, so the oldest
                                // matching row of the last tag read sets them.
                                if (!TextUtils.isEmpty(cloudService.bh)) {
                                    hostCloudQuery.setName(cloudService.bh);
                                }

                                // Reusing sql as a scratch string is harmless only because it is
                                // rebuilt before the next tag's query is run.
                                sql = StringUtil.getString(
                                        cursor.getString(cursor.getColumnIndex("requestTime")),
                                        "null", "");
                                if (!TextUtils.isEmpty(sql)) {
                                    hostCloudQuery.setTime(sql);
                                }

                                sql = StringUtil.getString(
                                        cursor.getString(cursor.getColumnIndex("locationName")),
                                        "null", "");
                                if (!TextUtils.isEmpty(sql)) {
                                    hostCloudQuery.setAddress(sql);
                                }

                                sql = StringUtil.getString(
                                        cursor.getString(cursor.getColumnIndex("fromId")),
                                        "null", "");
                                if (!TextUtils.isEmpty(sql)) {
                                    hostCloudQuery.setFromId(sql);
                                }

                                // The root's favourite flag is only ever set true here, never
                                // cleared. Any one favourite row marks the whole root, and a true
                                // value set by the caller beforehand survives.
                                if (cursor.getInt(cursor.getColumnIndex("isFavorite")) == 1) {
                                    hostCloudQuery.setFavorite(true);
                                }

                                hostCloudQuery.setTypeMark(cloudService.typeMark);

                                // 拆分时序服务后加入，跳过已存在的
                                List<CloudService> tmpServices = CloudUtil.splitShixuCloudService(cloudService, app.getCloudNodeList());
                                if (CollectionUtil.isNotEmpty(tmpServices)) {
                                    for (CloudService acs : tmpServices) {
                                        if (CloudUtil.containCloudService(hostCloudQuery.getCloudServices(), acs)) {
                                            continue;
                                        }
                                        hostCloudQuery.getCloudServices().add(acs);
                                    }
                                }
                                // Stop at the first matching node tag so each row is added at most
                                // once.
                                break;
                            }
                        }
                    }
                }
            }
            // The root name is derived only after every service has been collected.
            setCloudServiceRootName(hostCloudQuery);
        } catch (Exception e) {
            errMsg.append("getNationRootCloudQueryFromDbByRequestId error: ");
            errMsg.append(e.toString());
            LogManager.saveErrLog(mContext, "getNationRootCloudQueryFromDbByRequestId error: " + e.getMessage());
            // On failure the root may hold a partly rebuilt service list.
            return false;
        } finally {
            if (cursorTag != null) {
                cursorTag.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * 根据requestId获取分析结果列表（f_mark为1）
     */
    public boolean getRootCloudAnalyseFromDbByRequestId(CloudServiceRoot hostCloudQuery,
                                                        StringBuffer errMsg) {
        if (hostCloudQuery == null) {
            errMsg.append("getRootCloudAnalyseFromDbByRequestId error: cloudServiceRoot cannot be null");
            return false;
        }
        errMsg.setLength(0);
        if (hostCloudQuery.getCloudServices() != null) {
            hostCloudQuery.getCloudServices().clear();
        }

        Cursor cursorTag = null;
        Cursor cursor = null;
        try {
            // 查询该请求下的所有tag
            String sql = String.format(Locale.getDefault(),
                    "select distinct(tag) from %s where requestId = ? and f_mark = %d",
                    "Basic",
                    1);
            cursorTag = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(hostCloudQuery.getRequestId())});
            while (cursorTag.moveToNext()) {
                String tag = StringUtil.getString(cursorTag.getString(0), "null",
                        "");
                if (!TextUtils.isEmpty(tag)) {
                    sql = String.format(Locale.getDefault(),
                            "select * from %s where requestId = ? and tag = ? and f_mark = %d order by requestTime desc limit 1",
                            "Basic", 1);

                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = m_DbCloud.rawQuery(sql,
                            new String[]{String.valueOf(hostCloudQuery.getRequestId()), tag});
                    while (cursor.moveToNext()) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("id")),
                                "null", "");
                        cloudService.nodeId = StringUtil
                                .getString(cursor.getString(cursor.getColumnIndex("nodeId")),
                                        "null", "");
                        cloudService.requestId = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("requestId")),
                                "null", "");
                        cloudService.tag = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("tag")),
                                "null", "");
                        cloudService.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                        cloudService.bh = StringUtil
                                .getString(cursor.getString(cursor.getColumnIndex("bh")),
                                        "null", "");
                        cloudService.requestTime = StringUtil
                                .getString(cursor.getString(cursor.getColumnIndex("requestTime")),
                                        "null", "");
                        cloudService.isLongPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1;
                        cloudService.typeMark = cursor.getInt(cursor.getColumnIndex("f_mark"));
                        // Read without the null-text mapping, so a NULL path stays null.
                        cloudService.pdfPath = cursor.getString(cursor.getColumnIndex("pdf_path"));

                        // 根据标签名称获取节点tag
                        SurveyApp app = (SurveyApp) mContext.getApplicationContext();
                        List<CloudTag> nodeTags = CloudUtil.getCloudTagsFromNodes(cloudService.typeMark == 1 ? app.getAnalyseNodeList() : app.getCloudNodeList());
                        if (CollectionUtil.isEmpty(nodeTags)) {
                            continue;
                        }

                        for (CloudTag nodeTag : nodeTags) {
                            // Tags match when either contains the other, so "ab" matches node tag
                            // "abc". An empty node tag matches every service, because any string
                            // contains "".
                            if (!nodeTag.getTag().contains(cloudService.tag)
                                    && !cloudService.tag.contains(nodeTag.getTag())) {
                                continue;
                            }
                            // 避免同一tag出现多条
                            Iterator<CloudService> child = hostCloudQuery.getCloudServices()
                                    .iterator();
                            while (child.hasNext()) {
                                CloudService s = child.next();
                                // The same two-way substring rule decides which earlier service
                                // counts as the same tag.
                                if (s.tag.contains(cloudService.tag)
                                        || cloudService.tag.contains(s.tag)) {
                                    if (cloudService.resultTime.compareTo(s.requestTime) >= 0) {
                                        child.remove();
                                    }
                                    break;
                                }
                            }

                            if (!TextUtils.isEmpty(cloudService.bh)) {
                                hostCloudQuery.setName(cloudService.bh);
                            }
                            String tmp = StringUtil.getString(
                                    cursor.getString(cursor
                                            .getColumnIndex("requestTime")),
                                    "null", "");
                            if (!TextUtils.isEmpty(tmp)) {
                                hostCloudQuery.setTime(tmp);
                            }
                            tmp = StringUtil
                                    .getString(cursor.getString(cursor
                                            .getColumnIndex("locationName")), "null", "");
                            if (!TextUtils.isEmpty(tmp)) {
                                hostCloudQuery.setAddress(tmp);
                            }
                            tmp = StringUtil.getString(
                                    cursor.getString(cursor.getColumnIndex("fromId")),
                                    "null", "");
                            if (!TextUtils.isEmpty(tmp)) {
                                hostCloudQuery.setFromId(tmp);
                            }
                            if (cursor.getInt(cursor.getColumnIndex("isFavorite")) == 1) {
                                hostCloudQuery.setFavorite(true);
                            }
                            hostCloudQuery.setTypeMark(cloudService.typeMark);
                            // Analysis services are added whole here, with no time-series
                            // splitting.
                            hostCloudQuery.getCloudServices().add(cloudService);
                            break;
                        }
                    }
                }
            }
            setCloudServiceRootName(hostCloudQuery);
        } catch (Exception e) {
            errMsg.append("getRootCloudAnalyseFromDbByRequestId error: ");
            errMsg.append(e.toString());
            LogManager.saveErrLog(mContext, "getRootCloudAnalyseFromDbByRequestId error: " + e.getMessage());
            return false;
        } finally {
            if (cursorTag != null) {
                cursorTag.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * 获取查询记录数量（按requestId去重）
     */
    public int getRootCloudQueryCount(int fromFilter, boolean onlyFavorite, String searchText,
                                      SortType mSortType, int typeMark, StringBuffer errMsg) {
        errMsg.setLength(0);

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select count(distinct(requestId)) from %s where mod = %d and isPreview != 1 ",
                    "Basic",
                    CloudMod.Normal.getValue());
            StringBuilder whereSql = new StringBuilder();
            String[] args = null;
            // 查询关键字
            if (!TextUtils.isEmpty(searchText)) {
                whereSql.append(" and ( bh like ?  or locationName like ? ) ");
                // The search text is inserted between % signs unescaped, so any % or _ it contains
                // also act as wildcards.
                String pattern = "%" + searchText + "%";
                // Only the search clause adds placeholders, so args stays null when there is no
                // search text, and the two patterns line up with its two "?".
                args = new String[]{pattern, pattern};
            }

            // 查询来源
            if (fromFilter == 1) {
                // fromFilter 1 keeps records without a fromId, 2 keeps those with one, and any
                // other value applies no source filter.
                whereSql.append(" and (fromId is null or fromId == '') ");
            } else if (fromFilter == 2) {
                whereSql.append(" and (fromId is not null and fromId <> '') ");
            }

            // 查询收藏
            if (onlyFavorite) {
                whereSql.append(" and isFavorite == 1 ");
            }

            // 查询分析类型
            if (typeMark == 1) {
                whereSql.append(" and f_mark == 1 ");
            } else {
                whereSql.append(" and f_mark != 1 ");
            }

            // 排序
            if (mSortType == SortType.Desc) {
                whereSql.append(" order by requestTime desc ");
            } else if (mSortType == SortType.Asc) {
                whereSql.append(" order by requestTime asc ");
            }
            sql += whereSql.toString();
            cursor = m_DbCloud.rawQuery(sql, args);
            // Zero is returned both for no rows and on error; only errMsg tells the two apart.
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            errMsg.append("getRootCloudQueryCount error: ");
            errMsg.append(e.toString());
            LogManager.saveErrLog(mContext, "getRootCloudQueryCount error: " + e.getMessage());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

	/**
	 * 查询cloudquery
	 * @param cloudServiceRoot
	 */
	public boolean getRootCloudQueryFromDbByRequestId(CloudServiceRoot cloudServiceRoot,
														StringBuffer strRet){
		if(cloudServiceRoot == null){
			strRet.append("getRootCloudQueryFromDbByRequestId error: cloudServiceRoot cannot be null");
			return false;
		}
		// strRet is cleared only after the null check, so the null-argument message is added to
		// whatever strRet already held.
		strRet.setLength(0);
		if(cloudServiceRoot.getCloudServices() != null){
			cloudServiceRoot.getCloudServices().clear();
		}
		Cursor Cur = null;;
		try {
			// f_mark 1 marks analysis rows, so only non-analysis rows are read. Newest rows come
			// first.
			String sql = String.format(Locale.getDefault(), "select * from %s where requestId = ? and f_mark != %d order by requestTime desc ", "Basic",1);
			 Cur = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(cloudServiceRoot.getRequestId())});
			while (Cur.moveToNext()) {
				CloudService service = new CloudService();
				service.id = StringUtil.getString(Cur.getString(Cur.getColumnIndex("id")), "null", "");
				service.nodeId = StringUtil.getString(Cur.getString(Cur.getColumnIndex("nodeId")), "null", "");
				service.requestId =  StringUtil.getString(Cur.getString(Cur.getColumnIndex("requestId")), "null", "");
				service.tag =  StringUtil.getString(Cur.getString(Cur.getColumnIndex("tag")), "null", "");
				service.state = Cur.getInt(Cur.getColumnIndex("analyze_state"));
				service.bh = StringUtil.getString(Cur.getString(Cur.getColumnIndex("bh")), "null", "");
				service.requestTime = StringUtil.getString(Cur.getString(Cur.getColumnIndex("requestTime")), "null", "");
				service.isLongPolygon = Cur.getInt(Cur.getColumnIndex("long_ploygon"))==1;
				service.analyzeType_exchange =  StringUtil.getString(Cur.getString(Cur.getColumnIndex("analyzeType")), "null", "");
				service.removeDuplicate();
				service.typeMark = Cur.getInt(Cur.getColumnIndex("f_mark"));
				service.locationName = StringUtil.getString(Cur.getString(Cur.getColumnIndex("locationName")), "null", "");
				service.fromId = StringUtil.getString(Cur.getString(Cur.getColumnIndex("fromId")), "null", "");
				service.isFavorite = Cur.getInt(Cur.getColumnIndex("isFavorite"))==1;
				cloudServiceRoot.getCloudServices().add(service);
			}

			if(CollectionUtil.isNotEmpty(cloudServiceRoot.getCloudServices())){	//sort!!!
				// A service's rank is its position in this list. A tag matching none of the
				// entries ranks 0, beside "省级基础".
				final String[] tags = {"省级基础", "省级高级", "基础查询", "专题", "高级查询", "省级时序", "时序查询"};
				Collections.sort(cloudServiceRoot.getCloudServices(), new Comparator<CloudService>() {
					@Override
					public int compare(CloudService o1, CloudService o2) {
						// A later matching entry overrides an earlier one. For o1, "省级基础查询"
						// contains entries 0 and 2, so its rank is 2.
						int o1Index = 0;
						int o2Index = 0;
						for(int i = 0; i < tags.length; i++){
							if(o1.tag.contains(tags[i])){
								o1Index = i;
							}
							if(o2.tag.contains(tags[i])){
								o2Index = i;
							}
						}
						return o1Index - o2Index;
					}
				});
				// Collections.sort is stable, so equal ranks keep the requestTime-desc order. The
				// first element is the newest service of the best-ranked tag, and it supplies the
				// root's header fields.
				CloudService service = cloudServiceRoot.getCloudServices().get(0);
				cloudServiceRoot.setName(service.bh);
				cloudServiceRoot.setTime(service.requestTime);
				cloudServiceRoot.setAddress(service.locationName);
				cloudServiceRoot.setFromId(service.fromId);
				cloudServiceRoot.setFavorite(service.isFavorite);
			}
		} catch (Exception e) {
			strRet.append("getRootCloudQueryFromDbByRequestId error: ");
			strRet.append(e.toString());
			LogManager.saveErrLog(mContext, "getRootCloudQuerysFromDb error: " + e.getMessage());
			return false;
		} finally{
			if(Cur!= null){
				Cur.close();
			}
		}
		return  true;
	}

	/**
	 * Takes the newest non-analysis row for each distinct tag of the request. A row is kept only
	 * if its tag overlaps a configured cloud tag.
	 */
	public boolean getRootCloudQueryFromDbByRequestId1(CloudServiceRoot cloudServiceRoot,
														StringBuffer strRet){
		if(cloudServiceRoot == null){
			strRet.append("getRootCloudQueryFromDbByRequestId error: cloudServiceRoot cannot be null");
			return false;
		}
		strRet.setLength(0);
		if(cloudServiceRoot.getCloudServices() != null){
			cloudServiceRoot.getCloudServices().clear();
		}
		Cursor tagCursor = null, Cur = null;;
		try {
			String sql = String.format(Locale.getDefault(), "select distinct(tag) from %s where requestId = ? and f_mark != %d", "Basic",1);
			tagCursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(cloudServiceRoot.getRequestId())});
			while(tagCursor.moveToNext()){
				String tag = StringUtil.getString(tagCursor.getString(0), "null", "");
				if(!TextUtils.isEmpty(tag)){
					// "limit 1" means the inner loop runs at most once per tag.
					sql = String.format(Locale.getDefault(), "select * from %s where requestId = ? and tag = ? and f_mark != %d order by requestTime desc limit 1", "Basic",1);
					if(Cur != null){
						Cur.close();
					}
					Cur = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(cloudServiceRoot.getRequestId()), tag});
					while (Cur.moveToNext()) {
						CloudService service = new CloudService();
						service.id = StringUtil.getString(Cur.getString(Cur.getColumnIndex("id")), "null", "");
						service.nodeId = StringUtil.getString(Cur.getString(Cur.getColumnIndex("nodeId")), "null", "");
						service.requestId =  StringUtil.getString(Cur.getString(Cur.getColumnIndex("requestId")), "null", "");
						service.tag =  StringUtil.getString(Cur.getString(Cur.getColumnIndex("tag")), "null", "");
						service.state = Cur.getInt(Cur.getColumnIndex("analyze_state"));
						service.bh = StringUtil.getString(Cur.getString(Cur.getColumnIndex("bh")), "null", "");
						service.requestTime = StringUtil.getString(Cur.getString(Cur.getColumnIndex("requestTime")), "null", "");
						service.resultTime = StringUtil.getString(Cur.getString(Cur.getColumnIndex("resultTime")), "null", "");
						service.isLongPolygon = Cur.getInt(Cur.getColumnIndex("long_ploygon"))==1;
						service.typeMark = Cur.getInt(Cur.getColumnIndex("f_mark"));

						SurveyApp application = (SurveyApp) mContext.getApplicationContext();
						// Rows with typeMark 1 are checked against the analysis nodes and all
						// others against the cloud nodes. Here f_mark is never 1, so the cloud
						// nodes are used.
						List<CloudTag> tags = CloudUtil.getCloudTagsFromNodes(service.typeMark == 1 ? application.getAnalyseNodeList():application.getCloudNodeList());
						if(CollectionUtil.isEmpty(tags)){
							continue;
						}
						boolean find = false;
						for (CloudTag t : tags){
							// Tags match when either one contains the other, not only on equality.
							if(t.getTag().contains(service.tag) || service.tag.contains(t.getTag())){
								find = true;
								break;
							}
						}
						if(!find){
							continue;
						}
						// Only the first already-kept service whose tag overlaps is considered. It
						// is dropped when the new service's resultTime is not earlier than its
						// requestTime.
						Iterator<CloudService> mIter = cloudServiceRoot.getCloudServices().iterator();
						while (mIter.hasNext()) {
							CloudService t = mIter.next();
							if(t.tag.contains(service.tag) || service.tag.contains(t.tag)){
								if(service.resultTime.compareTo(t.requestTime) >= 0){
									mIter.remove();
								}
								break;
							}
						}
						// Each accepted row overwrites the header fields, so the last tag read
						// wins. isFavorite only ever turns on.
						if(!TextUtils.isEmpty(service.bh)){
							cloudServiceRoot.setName(service.bh);
						}
						String time = StringUtil.getString(Cur.getString(Cur.getColumnIndex("requestTime")), "null", "");
						if(!TextUtils.isEmpty(time)){
							cloudServiceRoot.setTime(time);
						}
						String address = StringUtil.getString(Cur.getString(Cur.getColumnIndex("locationName")), "null", "");
						if(!TextUtils.isEmpty(address)){
							cloudServiceRoot.setAddress(address);
						}
						String fromId = StringUtil.getString(Cur.getString(Cur.getColumnIndex("fromId")), "null", "");
						if(!TextUtils.isEmpty(fromId)){
							cloudServiceRoot.setFromId(fromId);
						}
						if(Cur.getInt(Cur.getColumnIndex("isFavorite"))==1){
							cloudServiceRoot.setFavorite(true);
						}
						cloudServiceRoot.setTypeMark(service.typeMark);
						cloudServiceRoot.getCloudServices().add(service);
						break;
					}
				}
			}
			setCloudServiceRootName(cloudServiceRoot);
		} catch (Exception e) {
			strRet.append("getRootCloudQueryFromDbByRequestId error: ");
			strRet.append(e.toString());
			LogManager.saveErrLog(mContext, "getRootCloudQuerysFromDb error: " + e.getMessage());
			return false;
		} finally{
			if(tagCursor!= null){
				tagCursor.close();
			}
			if(Cur != null){
				Cur.close();
			}
		}
		return  true;
	}

	/**
	 * Returns one CloudServiceRoot per requestId. Each root holds the services of its tags that
	 * overlap the configured tags.
	 */
	public boolean getRootCloudQuerysFromDb(List<CloudServiceRoot> cloudServiceRoots, int modFilter/*0 不过滤 1 local 2 cloud*/,
                                            boolean favoriteFilter, String searchTxt, SortType timeFilter, int typeMark/*1 analysis*/,
                                               int startIndex, int pageSize,
                                               StringBuffer strRet){
		if(cloudServiceRoots == null){
			strRet.append("getRootCloudQuerysFromDb error: cloudServiceRoots cannot be null");
			return false;
		}
		strRet.setLength(0);
		cloudServiceRoots.clear();
		Cursor Cur = null, cursor = null;
		try {
			// For each requestId this keeps only the row at its latest requestTime. The search,
			// source and favorite filters below therefore test that row only.
			String sql = String.format(Locale.getDefault(),"select distinct(requestId) as k, requestTime from %s where mod = %d and isPreview != 1 " +
					"and requestTime = (select max(requestTime) from basic where requestId = k ) ", "Basic", CloudMod.Normal.getValue());
			//筛选
			StringBuilder sb = new StringBuilder();
			String[] searchArgs = null;
			if(!TextUtils.isEmpty(searchTxt)){
				sb.append(" and ( bh like ?  or locationName like ? ) ");
				// searchArgs stays null when there is no search text, because then the SQL has no
				// placeholders.
				searchArgs = new String[]{"%" + searchTxt + "%", "%" + searchTxt + "%"};
			}
			if(modFilter == 1){
				sb.append(" and (fromId is null or fromId == '') ");
			}else if(modFilter == 2){
				sb.append(" and (fromId is not null and fromId <> '') ");
			}
			if(favoriteFilter){
				sb.append(" and isFavorite == 1 ");
			}
			if(timeFilter == SortType.Desc){
				sb.append(" order by requestTime desc ");
			}else if(timeFilter == SortType.Asc){
				sb.append(" order by requestTime asc ");
			}
			// startIndex is a page number, not a row offset. For example, startIndex 2 with
			// pageSize 20 gives "Limit 20 Offset 40". A negative startIndex returns all rows.
			if(startIndex >= 0){
				sb.append("  Limit " + String.valueOf(pageSize) + " Offset " + String.valueOf(startIndex * pageSize));
			}
			
			sql += sb.toString();
			
			Cur = m_DbCloud.rawQuery(sql, searchArgs);
			while (Cur.moveToNext()) {
				CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
				cloudServiceRoot.setRequestId(StringUtil.getString(Cur.getString(Cur.getColumnIndex("k")), "null", ""));
				cloudServiceRoot.setTime(StringUtil.getString(Cur.getString(Cur.getColumnIndex("requestTime")), "null", ""));
				List<String> tagList = new ArrayList<>();
				cursor = null;
				// typeMark 1 reads only analysis tags. Any other value excludes them.
				if(typeMark != 1){
					sql = String.format(Locale.getDefault(), "select distinct(tag) from %s where requestId = ? and f_mark != %d ", "Basic",1);
				}else{
					sql = String.format(Locale.getDefault(), "select distinct(tag) from %s where requestId = ? and f_mark == %d ", "Basic",1);
				}
				cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(cloudServiceRoot.getRequestId())});
				while(cursor.moveToNext()){
					String tag = StringUtil.getString(cursor.getString(0), "null", "");
					if(!TextUtils.isEmpty(tag)){
						tagList.add(tag);
					}
				}
				cursor.close();
				for(String tag : tagList){
					if(!TextUtils.isEmpty(tag)){
						// Rows are read newest first. Because the header setters below only fill
						// empty fields, the newest row with a value wins.
						sql = String.format(Locale.getDefault(), "select * from %s where requestId = ? and tag = ? order by requestTime desc", "Basic");
						cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(cloudServiceRoot.getRequestId()), tag});
						while (cursor.moveToNext()) {
							CloudService service = new CloudService();
							service.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
							service.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
							service.requestId =  StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
							service.tag =  StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
							service.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
							service.bh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")), "null", "");
							service.requestTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
							service.resultTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("resultTime")), "null", "");
							service.isLongPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"))==1;
							service.analyzeType_exchange =  StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType")), "null", "");
							service.removeDuplicate();

							List<CloudTag> tags = null;
							SurveyApp application = (SurveyApp) mContext.getApplicationContext();
							// The tag list does not depend on the row, but it is looked up again
							// for every row.
							if(typeMark != 1){
								tags = CloudUtil.getCloudTagsFromNodes(application.getCloudNodeList());
							}else{
								tags = CloudUtil.getCloudTagsFromNodes(application.getAnalyseNodeList());
							}
							if(CollectionUtil.isEmpty(tags)){
								continue;
							}
							boolean find = false;
							for (CloudTag t : tags){
								if(t.getTag().contains(service.tag) || service.tag.contains(t.getTag())){
									find = true;
									break;
								}
							}
							if(!find){
								continue;
							}
							Iterator<CloudService> mIter = cloudServiceRoot.getCloudServices().iterator();
							while (mIter.hasNext()) {
								CloudService t = mIter.next();
								if(t.tag.contains(service.tag) || service.tag.contains(t.tag)){
									if(service.resultTime.compareTo(t.requestTime) >= 0){
										mIter.remove();
									}
									break;
								}
							}
							if(!TextUtils.isEmpty(service.bh) && TextUtils.isEmpty(cloudServiceRoot.getName())){
								cloudServiceRoot.setName(service.bh);
							}
							String time = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
							// The time is normally already set from the outer query, so this only
							// fills it when that value was empty.
							if(!TextUtils.isEmpty(time) && TextUtils.isEmpty(cloudServiceRoot.getTime())){
								cloudServiceRoot.setTime(time);
							}
							String address = StringUtil.getString(cursor.getString(cursor.getColumnIndex("locationName")), "null", "");
							if(!TextUtils.isEmpty(address) && TextUtils.isEmpty(cloudServiceRoot.getAddress())){
								cloudServiceRoot.setAddress(address);
							}
							String fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
							if(!TextUtils.isEmpty(fromId) && TextUtils.isEmpty(cloudServiceRoot.getFromId())){
								cloudServiceRoot.setFromId(fromId);
							}
							if(cursor.getInt(cursor.getColumnIndex("isFavorite"))==1){
								cloudServiceRoot.setFavorite(true);
							}
							// Time-series services may be split into several entries, always using
							// the cloud node list. Entries already present are not added again.
							List<CloudService> services = CloudUtil.splitShixuCloudService(service, application.getCloudNodeList());	//时序需要分割
							if(CollectionUtil.isNotEmpty(services)) {
								for(CloudService s : services){
									if(!CloudUtil.containCloudService(cloudServiceRoot.getCloudServices(), s)){
										cloudServiceRoot.getCloudServices().add(s);
									}
								}
							}
						}
						cursor.close();
					}
				}
				cloudServiceRoot.setTypeMark(typeMark);
				setCloudServiceRootName(cloudServiceRoot);
				// Roots with no accepted service are dropped, so a page can hold fewer than
				// pageSize roots.
				if(cloudServiceRoot.getCloudServices().size() > 0){	//过滤掉无效数据！！
					cloudServiceRoots.add(cloudServiceRoot);
				}
			}
		} catch (Exception e) {
			strRet.append("getRootCloudQuerysFromDb error: ");
			strRet.append(e.toString());
			LogManager.saveErrLog(mContext, "getRootCloudQuerysFromDb error: " + e.getMessage());
			return false;
		} finally{
			if(Cur!= null){
				Cur.close();
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return  true;
	}

	public JSONObject getSatelliteImagery(String wkt, Double lon, Double lat, StringBuffer errMsg)
	{
		errMsg.setLength(0);

		String sql = "select * from satelliteImagery where wkt = ? and lon = ? and lat = ? limit 1";
		// Every argument goes through String.valueOf, so a null wkt, lon or lat is bound as the
		// text "null". That value only matches a row whose column holds that same text.
		Cursor cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(wkt), String.valueOf(lon), String.valueOf(lat)});

		JSONObject json = new JSONObject();
		try
		{
			// The key is set first, so callers always find hasSatellite. It stays false when no
			// row matches or when reading the row fails.
			json.put("hasSatellite", false);

			if(cursor.moveToNext()) {
  			String id = cursor.getString(cursor.getColumnIndex("requestId"));
				String url = cursor.getString(cursor.getColumnIndex("imageUrl"));
				String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
				String location = cursor.getString(cursor.getColumnIndex("location"));
				String cloudResultId = cursor.getString(cursor.getColumnIndex("cloudResultId"));
  			
  			String lonStr = cursor.getString(cursor.getColumnIndex("lon"));
  			String latStr = cursor.getString(cursor.getColumnIndex("lat"));
  			String tbmj = cursor.getString(cursor.getColumnIndex("tbmj"));
  			String _wkt = cursor.getString(cursor.getColumnIndex("wkt"));
					json.put("requestId", id);
					json.put("imageUrl", url);

					json.put("lon", lonStr);
					json.put("lat", latStr);
					json.put("tbmj", tbmj);
					json.put("wkt", _wkt);

					json.put("localPath", localPath);
					json.put("location", location);
					json.put("cloudResultId", cloudResultId);

					json.put("hasSatellite", true);
				}

		}
		catch (Exception e)
		{
			errMsg.append(e);
		}
		finally
		{
			// The cursor is closed here on every path once the query has returned.
			cursor.close();
		}

		return json;
	}

	public boolean importCloudAggregateImageNew(AggregateImageEntity entity, StringBuffer errMsg)
	{
		// A null entity, or one with an empty cloudId or id, counts as success and leaves errMsg
		// untouched.
		if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id))
			return true;

		errMsg.setLength(0);

		try {
			String sql = String.format(
					"delete from %s where cloudId = ? and id = ?",
					"Aggregate_Analyze_Image"
			);

			// The delete runs before the insert, so re-importing the same cloudId and id replaces
			// the stored row instead of duplicating it. If the delete fails, nothing is inserted.
			m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
		} catch (Exception e) {
			errMsg.append("删除综合分析截图结果失败：" + e.getMessage());
			LogManager.saveErrLog(mContext, "删除综合分析截图结果失败：" + e.getMessage());
			return false;
		}

		try {
			// imageSubType is written into the SQL text with %d, so it must be an integral type.
			// Any other type throws IllegalFormatConversionException, which is caught below and
			// returns false.
			String sql = String.format(Locale.getDefault(),
					"insert into %s(id, cloudId, analyze_name, image_type, layer_pic, image_path, image_subtype) values (?, ?, ?,  ?, ?, ?, %d)",
					"Aggregate_Analyze_Image",
					entity.imageSubType
			);

			Object[] objs = new Object[6];
			objs[0] = entity.id;
			objs[1] = entity.cloudId;
			objs[2] = String.valueOf(entity.analyzeName);
			objs[3] = String.valueOf(entity.imageType);
			objs[4] = entity.layerPic;
			objs[5] = String.valueOf(entity.imgPath);
			m_DbCloud.execSQL(sql, objs);

		} catch (Exception e) {
			errMsg.append("importCloudAggregateImageNew error: " + e.toString());
			LogManager.saveErrLog(mContext, "importCloudAggregateImageNew error: " + e.toString());
			return false;
		}

		return true;
	}

	/**
	 * Keeps importing after a failed entity and returns false if any single import failed. Skipped
	 * entities count as success.
	 */
	public boolean importCloudAggregateImageNew(List<AggregateImageEntity> entities, StringBuffer errMsg)
	{
		if(CollectionUtil.isEmpty(entities))
			return true;

		errMsg.setLength(0);

		boolean allOk = true;
		for(AggregateImageEntity entity : entities) {
			StringBuffer itemErr = new StringBuffer();
			if(!importCloudAggregateImageNew(entity, itemErr)) {
				allOk = false;
				errMsg.append(itemErr);
			}
		}

		return allOk;
	}

	public boolean importCloudAggregateNew(AggregateEntity entity, StringBuffer errMsg)
	{
		if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id))
			return true;

		errMsg.setLength(0);

		try {
			String sql = String.format(
					"delete from %s where cloudId = ? and id = ?",
					"Aggregate_Analyze"
			);

			m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
		} catch (Exception e) {
			errMsg.append("删除综合分析结果失败：" + e.getMessage());
			LogManager.saveErrLog(mContext, "删除综合分析结果失败：" + e.getMessage());
			return false;
		}

		try {
			String sql = String.format(Locale.getDefault(),
					"insert into %s(id, cloudId, analyze_name, content) values (?, ?, ?,  ?)",
					"Aggregate_Analyze"
			);

			m_DbCloud.execSQL(sql, new Object[]{
					entity.id,
					entity.cloudId,
					String.valueOf(entity.analyzeName),
					String.valueOf(entity.content)
			});

		} catch (Exception e) {
			errMsg.append("importCloudAggregateNew error: " + e.toString());
			LogManager.saveErrLog(mContext, "importCloudAggregateNew error: " + e.toString());
			return false;
		}

		return true;
	}

	public boolean importCloudAggregateNew(List<AggregateEntity> entities, StringBuffer errMsg)
	{
		if(CollectionUtil.isEmpty(entities))
			return true;

		errMsg.setLength(0);

		boolean allOk = true;
		for(AggregateEntity entity : entities) {
			StringBuffer itemErr = new StringBuffer();
			if(!importCloudAggregateNew(entity, itemErr)) {
				allOk = false;
				errMsg.append(itemErr);
			}
		}

		return allOk;
	}

	public boolean importCloudDzfx(DzfxEntity entity, StringBuffer errMsg)
	{
		if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id))
			return true;

		errMsg.setLength(0);

		try {
			String sql = String.format(
					"delete from %s where cloudId = ? and id = ?",
					"DZFX_Analyze"
			);

			m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
		} catch (Exception e) {
			errMsg.append("删除原有地灾风险分析结果失败：" + e.getMessage());
			LogManager.saveErrLog(mContext, "删除原有地灾风险分析结果失败：" + e.getMessage());
			return false;
		}

		try {
			// %f always prints six decimals, so a value of 12.3456789 is stored as 12.345679.
			String sql = String.format(Locale.US,
					"insert into %s(id, cloudId, date, level, area, percent) values (?, ?, ?, ?, %f, %f)",
					"DZFX_Analyze",
					entity.mj,
					entity.percent
			);

			// Only id, cloudId, date and level are bound here. entity.mj goes into the area column
			// and percent is formatted into the SQL text above.
			m_DbCloud.execSQL(sql, new Object[]{
					entity.id,
					entity.cloudId,
					String.valueOf(entity.date),
					String.valueOf(entity.level)
			});
		} catch (Exception e) {
			errMsg.append("importCloudDzfx error: " + e.getMessage());
			LogManager.saveErrLog(mContext, "importCloudDzfx error: " + e.getMessage());
			return false;
		}

		return true;
	}

	public boolean importCloudDzfx(List<DzfxEntity> entities, StringBuffer errMsg)
	{
		if(CollectionUtil.isEmpty(entities))
			return true;

		errMsg.setLength(0);

		boolean allOk = true;
		for(DzfxEntity entity : entities) {
			StringBuffer itemErr = new StringBuffer();
			if(!importCloudDzfx(entity, itemErr)) {
				allOk = false;
				errMsg.append(itemErr);
			}
		}

		return allOk;
	}

	public boolean importCloudDzyh(DzyhEntity entity, StringBuffer errMsg)
	{
		if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id))
			return true;

		errMsg.setLength(0);

		try {
			String sql = String.format(
					"delete from %s where cloudId = ? and id = ?",
					"DZYH_Analyze"
			);

			m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
		} catch (Exception e) {
			errMsg.append("删除原有地灾隐患分析结果失败：" + e.getMessage());
			LogManager.saveErrLog(mContext, "删除原有地灾隐患分析结果失败：" + e.getMessage());
			return false;
		}

		try {
			// count is formatted into the SQL with %d, so it must be integral.
			String sql = String.format(Locale.getDefault(),
					"insert into %s(id, cloudId, date, name, lx, count) values (?, ?, ?, ?, ?, %d)",
					"DZYH_Analyze",
					entity.count
			);

			m_DbCloud.execSQL(sql, new Object[]{
					entity.id,
					entity.cloudId,
					String.valueOf(entity.date),
					String.valueOf(entity.name),
					String.valueOf(entity.lx)
			});
		} catch (Exception e) {
			errMsg.append("importCloudDzyh error: " + e.getMessage());
			LogManager.saveErrLog(mContext, "importCloudDzyh error: " + e.getMessage());
			return false;
		}

		return true;
	}

	public boolean importCloudDzyh(List<DzyhEntity> entities, StringBuffer errMsg)
	{
		if(CollectionUtil.isEmpty(entities))
			return true;

		errMsg.setLength(0);

		boolean allOk = true;
		for(DzyhEntity entity : entities) {
			StringBuffer itemErr = new StringBuffer();
			if(!importCloudDzyh(entity, itemErr)) {
				allOk = false;
				errMsg.append(itemErr);
			}
		}

		return allOk;
	}

	/**
	 * This method has no list overload and no check on entity.id.
	 */
	public boolean importCloudFarmNew(PlanFarmEntity entity, StringBuffer errMsg)
	{
		// Unlike the other import methods, errMsg is cleared before the null check, so a skipped
		// entity still empties it.
		errMsg.setLength(0);

		if (entity == null || TextUtils.isEmpty(entity.cloudId))
			return true;

		try {
			String sql = String.format(Locale.US,
					"insert into %s(id, type, mj, percent, date) values (?, ?, %f, %f, ?)",
					"PrimeFarm_Analyze",
					entity.mj,
					entity.percent
			);

			// entity.cloudId is stored in the id column. There is no delete first, so importing
			// the same entity twice adds a second row.
			m_DbCloud.execSQL(sql, new Object[]{
					entity.cloudId,
					String.valueOf(entity.type),
					String.valueOf(entity.date)
			});

		} catch (Exception e) {
			errMsg.append("importCloudFarmNew  " + e.toString());
			LogManager.saveErrLog(mContext, "importCloudFarmNew error：" + e.getMessage());
			return false;
		}
		return true;
	}

	public boolean importCloudCqJsydgy(CqJsydgyEntity entity, StringBuffer errMsg)
	{
		if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id))
			return true;

		errMsg.setLength(0);

		try {
			String sql = String.format(
					"delete from %s where cloudId = ? and id = ?",
					"CqJsydgy_Analyze"
			);

			m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
		} catch (Exception e) {
			errMsg.append("删除原有建设用地供应分析结果失败：" + e.getMessage());
			LogManager.saveErrLog(mContext, "删除原有建设用地供应分析结果失败：" + e.getMessage());
			return false;
		}

		try {
			// mj, zmj and percent are formatted into the SQL text. The seven placeholders are
			// bound in the order of the column list.
			String sql = String.format(Locale.US,
					"insert into %s(id, cloudId, date, xmmc, pzwh, tdyt, year, mj, zmj, percent) values (?, ?, ?, ?, ?, ?, ?, %f, %f, %f)",
					"CqJsydgy_Analyze",
					entity.mj,
					entity.zmj,
					entity.percent
			);

			m_DbCloud.execSQL(sql, new Object[]{
					entity.id,
					entity.cloudId,
					String.valueOf(entity.date),
					String.valueOf(entity.xmmc),
					String.valueOf(entity.pzwh),
					String.valueOf(entity.tdyt),
					String.valueOf(entity.year)
			});
		} catch (Exception e) {
			errMsg.append("importCloudCqJsydgy error: " + e.getMessage());
			LogManager.saveErrLog(mContext, "importCloudCqJsydgy error: " + e.getMessage());
			return false;
		}

		return true;
	}

	public boolean importCloudCqJsydgy(List<CqJsydgyEntity> entities, StringBuffer errMsg)
	{
		if(CollectionUtil.isEmpty(entities))
			return true;

		errMsg.setLength(0);

		boolean allOk = true;
		for(CqJsydgyEntity entity : entities) {
			StringBuffer itemErr = new StringBuffer();
			if(!importCloudCqJsydgy(entity, itemErr)) {
				allOk = false;
				errMsg.append(itemErr);
			}
		}

		return allOk;
	}

	public boolean importCloudCqJsydpz(CqJsydpzEntity entity, StringBuffer errMsg)
	{
		if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id))
			return true;

		errMsg.setLength(0);

		try {
			String sql = String.format(
					"delete from %s where cloudId = ? and id = ?",
					"CqJsydpz_Analyze"
			);

			m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
		} catch (Exception e) {
			errMsg.append("删除原有建设用地批准分析结果失败：" + e.getMessage());
			LogManager.saveErrLog(mContext, "删除原有建设用地批准分析结果失败：" + e.getMessage());
			return false;
		}

		try {
			String sql = String.format(Locale.US,
					"insert into %s(id, cloudId, date, xmmc, pzwh, pzsj, mj, zmj, percent) values (?, ?, ?, ?, ?, ?, %f, %f, %f)",
					"CqJsydpz_Analyze",
					entity.mj,
					entity.zmj,
					entity.percent
			);

			m_DbCloud.execSQL(sql, new Object[]{
					entity.id,
					entity.cloudId,
					String.valueOf(entity.date),
					String.valueOf(entity.xmmc),
					String.valueOf(entity.pzwh),
					String.valueOf(entity.pzsj)
			});
		} catch (Exception e) {
			errMsg.append("importCloudCqJsydpz error: " + e.getMessage());
			LogManager.saveErrLog(mContext, "importCloudCqJsydpz error: " + e.getMessage());
			return false;
		}

		return true;
	}

	public boolean importCloudCqJsydpz(List<CqJsydpzEntity> entities, StringBuffer errMsg)
	{
		if(CollectionUtil.isEmpty(entities))
			return true;

		errMsg.setLength(0);

		boolean allOk = true;
		for(CqJsydpzEntity entity : entities) {
			StringBuffer itemErr = new StringBuffer();
			if(!importCloudCqJsydpz(entity, itemErr)) {
				allOk = false;
				errMsg.append(itemErr);
			}
		}

		return allOk;
	}

	public boolean importCloudCqtdcb(CqtdcbEntity entity, StringBuffer errMsg)
	{
		if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id))
			return true;

		errMsg.setLength(0);

		try {
			String sql = String.format(
					"delete from %s where cloudId = ? and id = ?",
					"Cqtdcb_Analyze"
			);

			m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
		} catch (Exception e) {
			errMsg.append("删除原有土地储备分析结果失败：" + e.getMessage());
			LogManager.saveErrLog(mContext, "删除原有土地储备分析结果失败：" + e.getMessage());
			return false;
		}

		try {
			String sql = String.format(Locale.US,
					"insert into %s(id, cloudId, date, cbjgmc, cbpwh, cblx, mj, zmj, percent) values (?, ?, ?, ?, ?, ?, %f, %f, %f)",
					"Cqtdcb_Analyze",
					entity.mj,
					entity.zmj,
					entity.percent
			);

			m_DbCloud.execSQL(sql, new Object[]{
					entity.id,
					entity.cloudId,
					String.valueOf(entity.date),
					String.valueOf(entity.cbjgmc),
					String.valueOf(entity.cbpwh),
					String.valueOf(entity.cblx)
			});
		} catch (Exception e) {
			errMsg.append("importCloudCqtdcb error: " + e.getMessage());
			LogManager.saveErrLog(mContext, "importCloudCqtdcb error: " + e.getMessage());
			return false;
		}

		return true;
	}

	public boolean importCloudCqtdcb(List<CqtdcbEntity> entities, StringBuffer errMsg)
	{
		if(CollectionUtil.isEmpty(entities))
			return true;

		errMsg.setLength(0);

		boolean allOk = true;
		for(CqtdcbEntity entity : entities) {
			StringBuffer itemErr = new StringBuffer();
			if(!importCloudCqtdcb(entity, itemErr)) {
				allOk = false;
				errMsg.append(itemErr);
			}
		}

		return allOk;
	}

	public boolean getVipCloudQuerysFromDb(String username,
										   List<BaseCloudService> outputs_query,
										   StringBuffer errMsg) {

		// errMsg may be null here, unlike in the other methods of this class.
		if (errMsg!=null) {
			errMsg.setLength(0);
		}

		// With an empty username or a null list, the method returns true and outputs_query is not
		// cleared, so it keeps its previous contents.
		if (TextUtils.isEmpty(username) || outputs_query==null)
			return true;

		// Cleared only after validation. On an exception, the list holds the rows read before the
		// failure.
		outputs_query.clear();

		Cursor cursor = null;
		try {
			// Rows come back oldest first by requestTime.
			String sql = String.format(Locale.getDefault(), "select * from %s where parentId = ? order by requestTime asc",
					"Basic");
			cursor = m_DbCloud.rawQuery(sql, new String[]{username});

			while (cursor.moveToNext()) {
				BaseCloudService gc_query = new BaseCloudService();
				gc_query.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
				// parentId is taken from the argument, not from the row. It always equals the
				// filter used in the query.
				gc_query.parentId = username;
				gc_query.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));

				gc_query.analyzeType_exchange = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType")), "null", "");

				// This runs after analyzeType_exchange is set and before that value is used for
				// the fallback below.
				gc_query.removeDuplicate();//去重

				gc_query.analyzeType_choose = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType_choose")), "null", "");
				// When no displayed type was stored, one is derived from analyzeType_exchange.
				if (TextUtils.isEmpty(gc_query.analyzeType_choose)) {
					gc_query.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(gc_query.analyzeType_exchange);
				}

				gc_query.resultTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("resultTime")), "null", "");
				gc_query.requestTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");

				outputs_query.add(gc_query);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (errMsg!=null)
				errMsg.append("getVipCloudQuerysFromDb error: "+ex.getMessage());

			LogManager.saveErrLog(mContext, "getVipCloudQuerysFromDb error: "+ex.getMessage());

			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * Returns true if at least one Basic row has analyze_state 0. On an error it also returns
	 * false, so check errMsg to tell the two cases apart.
	 */
	public boolean hasAnalysingCloud(StringBuffer errMsg){
		boolean hasQuery = false;
		errMsg.setLength(0);

		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(), "select * from %s where analyze_state = %d",
					"Basic",
					0);
			cursor = m_DbCloud.rawQuery(sql, null);

			// Only the first row is needed, because the result is just whether any row exists.
			if(cursor.moveToNext()){
				hasQuery = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			errMsg.append("hasAnalysingCloud error: "+ex.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return hasQuery;
	}

    /**
     * Serialized per instance so two imports cannot share or close m_DbCloudDownload under each
     * other. The buffer is cleared first, so after a false return it holds only this run's error
     * text. A failed open returns at once and never reaches the close steps below.
     */
    public synchronized boolean importCloudFromDownload(List<CloudNode> cloudNodeList, String downloadDbPath, StringBuffer buffer) {
        buffer.setLength(0);

        if (!InitDbCloudDownload(downloadDbPath, buffer)) {
            return false;
        }
        //数据相关表的导入
        StringBuffer sbAutoId = new StringBuffer();
        if (!importCloudResultAuto(cloudNodeList, sbAutoId, buffer)) {
            // When the import reports "self" through sbAutoId, the cloud record's basic status is
            // left alone. Any other failure marks that record with state 3.
            if (!sbAutoId.toString().equals("self")) {
                // The failure text is also written to logcat before the cloud id is taken from the
                // file path.
                Log.e("haha", "importCloudFromDownload: " + buffer.toString());
                String cloudId = getCloudIdFromDbPath(downloadDbPath);
                // The cloud id comes from the download file path, so the path must carry it.
                updateCloudBasic(cloudId, 3, "", false, buffer);
            }
            // The temporary download database is closed and nulled on failure as well as on
            // success, so the next call starts with no open handle.
            if (m_DbCloudDownload != null) {
                m_DbCloudDownload.close();
                m_DbCloudDownload = null;
            }
            return false;
        }

        // On the success path the handle is closed only after all tables are imported.
        if (m_DbCloudDownload != null) {
            m_DbCloudDownload.close();
            m_DbCloudDownload = null;
        }

        return true;
    }

    //导入新采集基本农田图斑
    public boolean importCloudFarmNew(List<PlanFarmEntity> planFarmList, StringBuffer errInfo) {
        // An empty or null list is success with no delete, so existing analysis rows stay.
        if (CollectionUtil.isEmpty(planFarmList)) {
            return true;
        }

        // The result starts true and is only ever set to false.
        boolean bSuccess = true;
        errInfo.setLength(0);

        //清除原有农田分析记录
        try {
            // Old rows are matched on id against the first entity's cloudId. The list is therefore
            // expected to hold a single cloud's results.
            String strSql = String.format("delete from %s where id = ?", "PrimeFarm_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{planFarmList.get(0).cloudId});
        } catch (Exception ex) {
            errInfo.append("删除原有基本农田分析结果失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除原有基本农田分析结果失败：" + ex.getMessage());
            // A failed delete aborts before any insert, so old and new rows are never mixed.
            return false;
        }

        // A failing entity does not stop the loop. The remaining entities are still tried and the
        // result is false if any one failed.
        for (PlanFarmEntity entity : planFarmList) {
            if (!importCloudFarmNew(entity, errInfo)) {
                bSuccess = false;
            }
        }

        return bSuccess;
    }

    public boolean importCloudImageNew(String strTableName, ImageEntity image, StringBuffer errInfo) {
        // Missing table name, entity, cloudId or id counts as nothing to import, not as a failure.
        if (TextUtils.isEmpty(strTableName) || image == null || TextUtils.isEmpty(image.cloudId) || TextUtils.isEmpty(image.id)) {
            return true;
        }

        // Cleared here, so a list caller's earlier errors are overwritten.
        errInfo.setLength(0);
        //清除原有分析记录
        try {
            // Delete-then-insert keyed on (cloudId, id) makes a repeated import replace the row
            // instead of duplicating it.
            String strSql = String.format("delete from %s where cloudId = ? and id = ?", strTableName);
            m_DbCloud.execSQL(strSql, new Object[]{image.cloudId, image.id});
        } catch (Exception ex) {
            errInfo.append("删除" + strTableName + "结果截图失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除" + strTableName + "结果截图失败：" + ex.getMessage());
            return false;
        }

        try {
            // The optional columns are probed so the insert only names columns the table actually
            // has. All four combinations of image_wkt and image_path are handled below.
            boolean bExist1 = DbUtil.checkColumnExists2(m_DbCloud, strTableName, "image_wkt", errInfo);
            // The same errInfo is passed to both probes, before the insert that may append its own
            // message.
            boolean bExist2 = DbUtil.checkColumnExists2(m_DbCloud, strTableName, "image_path", errInfo);

            String strSql = "";
            Object[] args;
            if (bExist1 && bExist2) {
                // image_type is formatted into the SQL text. Every other value is bound as a
                // parameter, and args must list them in the same order as the "?" marks.
                strSql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, image_wkt, layer_pic, image_path, image_type) values " +
                                "(?, ?, ?, ?, ?, ?, %d)",
                        strTableName, image.imageType);
                args = new Object[]{image.id, image.cloudId, image.date, image.wkt, image.layerPic, image.imgPath};
            } else if (!bExist1 && bExist2) {
                strSql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, layer_pic, image_path, image_type) values " +
                                "(?, ?, ?, ?, ?, %d)",
                        strTableName, image.imageType);
                args = new Object[]{image.id, image.cloudId, image.date, image.layerPic, image.imgPath};
            } else if (bExist1 && !bExist2) {
                strSql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, image_wkt, layer_pic, image_type) values " +
                                "(?, ?, ?, ?, ?, %d)",
                        strTableName, image.imageType);
                args = new Object[]{image.id, image.cloudId, image.date, image.wkt, image.layerPic};
            } else {
                strSql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, layer_pic, image_type) values " +
                                "(?, ?, ?, ?, %d)",
                        strTableName, image.imageType);
                args = new Object[]{image.id, image.cloudId, image.date, image.layerPic};
            }
            m_DbCloud.execSQL(strSql, args);
        } catch (Exception ex) {
            errInfo.append("importCloudImageNew  " + strTableName + " error: " + ex.toString());
            // The error text uses ex.toString() so the exception type is kept in the log.
            LogManager.saveErrLog(mContext, "importCloudImageNew  " + strTableName + " error: " + ex.toString());
            return false;
        }
        return true;
    }

    //导入新采集分析结果截图
    public boolean importCloudImageNew(String strTableName, List<ImageEntity> listImage, StringBuffer errInfo) {
        // An empty table name or empty list returns true without touching errInfo.
        if (TextUtils.isEmpty(strTableName) || CollectionUtil.isEmpty(listImage)) {
            return true;
        }

        boolean bSuccess = true;
        errInfo.setLength(0);

        // Each per-image call clears errInfo before it runs. After the loop, errInfo holds only
        // the last image's text, which is empty if that image succeeded.
        for (ImageEntity image : listImage) {
            // The result is false if any image fails.
            if (!importCloudImageNew(strTableName, image, errInfo)) {
                bSuccess = false;
            }
        }

        return bSuccess;
    }

    public boolean importCloudGjfjq(GjfjqEntity entity, StringBuffer errInfo) {
        // An entity without cloudId or id is skipped and reported as success.
        if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id)) {
            return true;
        }

        errInfo.setLength(0);

        //清除原有记录
        try {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?",
                    "GJFJQ_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{entity.cloudId, entity.id});
        } catch (Exception ex) {
            errInfo.append("删除原有国家风景区分析结果失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除原有国家风景区分析结果失败：" + ex.getMessage());
            return false;
        }

        try {
            // Area and percent are written with %f, which keeps six decimals. For example,
            // 12.3456789 is stored as 12.345679. The text columns are bound as parameters.
            String strSql = String.format(Locale.US, "insert into %s(id, cloudId, date, name, area, percent) values " +
                            "(?, ?, ?, ?, %f, %f)",
                    "GJFJQ_Analyze", entity.mj, entity.percent);
            m_DbCloud.execSQL(strSql, new Object[]{entity.id, entity.cloudId, entity.date, entity.name});
        } catch (Exception ex) {
            errInfo.append("importCloudGjfjq error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "importCloudGjfjq error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Per-item failures are collected into one false result, and every item is still attempted.
     */
    public boolean importCloudGjfjq(List<GjfjqEntity> gjfjqList, StringBuffer errInfo) {
        if (CollectionUtil.isEmpty(gjfjqList)) {
            return true;
        }

        boolean success = true;
        errInfo.setLength(0);

        // Each item is processed independently of the others.
        for (GjfjqEntity gjfjq : gjfjqList) {
            if (!importCloudGjfjq(gjfjq, errInfo)) {
                success = false;
            }
        }
        return success;
    }

    public boolean importCloudGjgy(GjgyEntity entity, StringBuffer errInfo) {
        if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id)) {
            return true;
        }

        // Cleared per item, so a list import keeps only the message from its last item.
        errInfo.setLength(0);

        //清除原有记录
        try {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?",
                    "GJGY_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{entity.cloudId, entity.id});
        } catch (Exception ex) {
            errInfo.append("删除原有国家公园分析结果失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除原有国家公园分析结果失败：" + ex.getMessage());
            return false;
        }

        try {
            // Same layout as GJFJQ_Analyze: name, area and percent.
            String strSql = String.format(Locale.US, "insert into %s(id, cloudId, date, name, area, percent) values " +
                            "(?, ?, ?, ?, %f, %f)",
                    "GJGY_Analyze", entity.mj, entity.percent);
            m_DbCloud.execSQL(strSql, new Object[]{entity.id, entity.cloudId, entity.date, entity.name});
        } catch (Exception ex) {
            errInfo.append("importCloudGjgy error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "importCloudGjgy error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Items are imported in list order. Each item replaces its own earlier row.
     */
    public boolean importCloudGjgy(List<GjgyEntity> gjgyList, StringBuffer errInfo) {
        if (CollectionUtil.isEmpty(gjgyList)) {
            return true;
        }

        boolean success = true;
        errInfo.setLength(0);

        // A failing park row does not prevent later rows.
        for (GjgyEntity gjgy : gjgyList) {
            if (!importCloudGjgy(gjgy, errInfo)) {
                success = false;
            }
        }
        return success;
    }

    public boolean importCloudGjzrbhq(GjzrbhqEntity entity, StringBuffer errInfo) {
        if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id)) {
            return true;
        }

        errInfo.setLength(0);

        //清除原有记录
        try {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?",
                    "GJZRBHQ_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{entity.cloudId, entity.id});
        } catch (Exception ex) {
            errInfo.append("删除原有国家自然保护区分析结果失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除原有国家自然保护区分析结果失败：" + ex.getMessage());
            return false;
        }

        try {
            // This table has an extra lx column, bound between name and the numeric fields.
            String strSql = String.format(Locale.US, "insert into %s(id, cloudId, date, name, lx, area, percent) values " +
                            "(?, ?, ?, ?, ?, %f, %f)",
                    "GJZRBHQ_Analyze", entity.mj, entity.percent);
            m_DbCloud.execSQL(strSql, new Object[]{entity.id, entity.cloudId, entity.date, entity.name, entity.lx});
        } catch (Exception ex) {
            errInfo.append("importCloudGjzrbhq error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "importCloudGjzrbhq error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Same aggregation rule as the other list imports. One false result makes the method's result
     * false.
     */
    public boolean importCloudGjzrbhq(List<GjzrbhqEntity> dataList, StringBuffer errInfo) {
        if (CollectionUtil.isEmpty(dataList)) {
            return true;
        }

        boolean success = true;
        errInfo.setLength(0);

        // Rows are processed in list order.
        for (GjzrbhqEntity entity : dataList) {
            if (!importCloudGjzrbhq(entity, errInfo)) {
                success = false;
            }
        }
        return success;
    }

    public boolean importCloudGqzrbhq(GqzrbhqEntity entity, StringBuffer errInfo) {
        if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id)) {
            return true;
        }

        errInfo.setLength(0);

        //清除原有记录
        try {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?",
                    "GQZRBHQ_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{entity.cloudId, entity.id});
        } catch (Exception ex) {
            errInfo.append("删除原有国情自然保护区分析结果失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除原有国情自然保护区分析结果失败：" + ex.getMessage());
            return false;
        }

        try {
            // This table has a datatype column and no percent column, so only area goes through
            // %f.
            String strSql = String.format(Locale.US, "insert into %s(id, cloudId, date, datatype, name, area) values " +
                            "(?, ?, ?, ?, ?, %f)",
                    "GQZRBHQ_Analyze", entity.mj);
            m_DbCloud.execSQL(strSql, new Object[]{entity.id, entity.cloudId, entity.date, entity.datatype, entity.name});
        } catch (Exception ex) {
            errInfo.append("importCloudGqzrbhq error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "importCloudGqzrbhq error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Every entity is tried even after one fails.
     */
    public boolean importCloudGqzrbhq(List<GqzrbhqEntity> dataList, StringBuffer errInfo) {
        if (CollectionUtil.isEmpty(dataList)) {
            return true;
        }

        boolean success = true;
        errInfo.setLength(0);

        // Rows are processed in list order.
        for (GqzrbhqEntity entity : dataList) {
            if (!importCloudGqzrbhq(entity, errInfo)) {
                success = false;
            }
        }
        return success;
    }

    /*
     *功能：导入云空间结果重点区域分析
     */
    public boolean importCloudKeyArea(KeyAreaEntity entity, StringBuffer errInfo) {
        if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id)) {
            return true;
        }

        errInfo.setLength(0);

        //清除原有重点区域记录
        try {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?",
                    "KeyArea_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{entity.cloudId, entity.id});
        } catch (Exception ex) {
            errInfo.append("删除原有重点区域分析结果失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除原有重点区域分析结果失败：" + ex.getMessage());
            return false;
        }

        try {
            // The area goes into a column named mj here, not area. bhqmc is bound after lx.
            String strSql = String.format(Locale.US, "insert into %s(id, cloudId, date, lx, bhqmc, mj) values " +
                            "(?, ?, ?, ?, ?, %f)",
                    "KeyArea_Analyze", entity.mj);
            m_DbCloud.execSQL(strSql, new Object[]{entity.id, entity.cloudId, entity.date, entity.lx, entity.bhqmc});
        } catch (Exception ex) {
            errInfo.append("importCloudKeyArea error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "importCloudKeyArea error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /*
     *功能：导入云空间结果重点区域分析
     */
    public boolean importCloudKeyArea(List<KeyAreaEntity> listKeyArea, StringBuffer errInfo) {
        if (CollectionUtil.isEmpty(listKeyArea)) {
            return true;
        }

        boolean bSuccess = true;
        errInfo.setLength(0);

        // Rows are processed in list order.
        for (KeyAreaEntity keyArea : listKeyArea) {
            if (!importCloudKeyArea(keyArea, errInfo)) {
                bSuccess = false;
            }
        }
        return bSuccess;
    }

    /*
     *功能：导入云空间结果重点区域-水分析
     */
    public boolean importCloudKeyAreaWater(KeyAreaEntity entity, StringBuffer errInfo) {
        if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id)) {
            return true;
        }

        errInfo.setLength(0);

        //清除原有重点区域记录
        try {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?",
                    "KeyArea_Water_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{entity.cloudId, entity.id});
        } catch (Exception ex) {
            errInfo.append("删除原有重点区域-水分析结果失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除原有重点区域-水分析结果失败：" + ex.getMessage());
            return false;
        }

        try {
            // Same columns as KeyArea_Analyze, but written to the water table. A row removed by
            // the delete above is never written back into KeyArea_Analyze.
            String strSql = String.format(Locale.US, "insert into %s(id, cloudId, date, lx, bhqmc, mj) values " +
                            "(?, ?, ?, ?, ?, %f)",
                    "KeyArea_Water_Analyze", entity.mj);
            m_DbCloud.execSQL(strSql, new Object[]{entity.id, entity.cloudId, entity.date, entity.lx, entity.bhqmc});
        } catch (Exception ex) {
            errInfo.append("importCloudKeyAreaWater error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "importCloudKeyAreaWater error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /*
     *功能：导入云空间结果重点区域-水分析
     */
    public boolean importCloudKeyAreaWater(List<KeyAreaEntity> listKeyArea, StringBuffer errInfo) {
        // An empty list leaves existing water-analysis rows untouched.
        if (CollectionUtil.isEmpty(listKeyArea)) {
            return true;
        }

        boolean bSuccess = true;
        errInfo.setLength(0);

        // Rows are processed in list order.
        for (KeyAreaEntity keyArea : listKeyArea) {
            if (!importCloudKeyAreaWater(keyArea, errInfo)) {
                bSuccess = false;
            }
        }
        return bSuccess;
    }

    /*
     *功能：导入云空间结果耕地等别分析
     */
    public boolean importCloudLandGrade(LandGradeEntity entity, StringBuffer errInfo) {
        if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id)) {
            return true;
        }

        errInfo.setLength(0);

        //清除原有记录
        try {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?",
                    "LandGrade_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{entity.cloudId, entity.id});
        } catch (Exception ex) {
            errInfo.append("删除原有耕地等别分析结果失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除原有耕地等别分析结果失败：" + ex.getMessage());
            return false;
        }

        try {
            // entity.value fills mj and entity.persent fills percent. landGrade is bound as text.
            String strSql = String.format(Locale.US, "insert into %s(id, cloudId, date, land_grade, mj, percent) values " +
                            "(?, ?, ?, ?, %f, %f)",
                    "LandGrade_Analyze", entity.value, entity.persent);
            m_DbCloud.execSQL(strSql, new Object[]{entity.id, entity.cloudId, entity.date, entity.landGrade});
        } catch (Exception ex) {
            errInfo.append("importCloudLandGrade error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "importCloudLandGrade error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /*
     *功能：导入云空间结果耕地等别分析
     */
    public boolean importCloudLandGrade(List<LandGradeEntity> dataList, StringBuffer errInfo) {
        // An empty list returns true before errInfo is cleared.
        if (CollectionUtil.isEmpty(dataList)) {
            return true;
        }

        boolean success = true;
        errInfo.setLength(0);

        // Rows are processed in list order.
        for (LandGradeEntity entity : dataList) {
            if (!importCloudLandGrade(entity, errInfo)) {
                success = false;
            }
        }
        return success;
    }

    public boolean importCloudLandTypeNew(LandTypeEntity entity, StringBuffer errInfo) {
        // Only cloudId is required here; id is not checked.
        if (entity == null || TextUtils.isEmpty(entity.cloudId)) {
            return true;
        }

        errInfo.setLength(0);
        try {
            // Nothing is deleted first, so every call adds a new row. The id column receives
            // entity.cloudId. The date is bound last to match the column order.
            String strSql = String.format(Locale.US, "insert into %s(id, name, code, mj, percent, date) values " +
                            "(?, ?, ?, %f, %f, ?)",
                    "LandType_Analyze", entity.mj, entity.percent);
            m_DbCloud.execSQL(strSql, new Object[]{entity.cloudId, entity.name, entity.code, entity.date});
        } catch (Exception ex) {
            errInfo.append("importCloudLandTypeNew  " + ex.toString());
            LogManager.saveErrLog(mContext, "importCloudLandTypeNew error: " + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 导入地类分析结果
     */
    public boolean importCloudLandTypeNew(List<LandTypeEntity> mList, StringBuffer strErr)
    {
        if(CollectionUtil.isEmpty(mList))
        {
            // An empty or null list counts as success, and strErr is left untouched.
            return true;
        }

        // Cleared before the delete, so a delete failure leaves only that message.
        strErr.setLength(0);

        //先删除该cloudId原有地类结果，再插入
        try
        {
            String strSql = String.format("delete from %s where id = ?", "LandType_Analyze");
            // All items are assumed to share one cloudId. Only the first item's cloudId is used,
            // so rows for any other cloudId in the list are neither cleared nor protected from
            // duplicates.
            m_DbCloud.execSQL(strSql, new Object[]{String.valueOf(mList.get(0).cloudId)});
        }
        catch (Exception e)
        {
            strErr.append("删除原有地类分析结果失败：" + e.getMessage());
            LogManager.saveErrLog(mContext,"删除原有地类分析结果失败：" + e.getMessage());
            return false;
        }

        boolean bResult = true;
        // A failing item does not stop the loop; the remaining items are still inserted. Each
        // per-item call clears strErr first, so afterwards it holds only what the last item wrote.
        for(LandTypeEntity ds : mList)
        {
            if(!this.importCloudLandTypeNew(ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * 导入权属单位审核分析结果
     */
    public boolean importCloudOwnerNew(OwnershipEntity mDataSet, StringBuffer strErr)
    {
        // A null entity or an empty cloudId is skipped and still returns true, so skipped rows are
        // indistinguishable from imported ones.
        if(mDataSet == null || TextUtils.isEmpty(mDataSet.cloudId))
        {
            return true;
        }

        strErr.setLength(0);
        try
        {
            // Numeric columns are written into the SQL text with %f, which prints six decimals
            // (12.5 becomes 12.500000). Text columns are bound as ? arguments.
            String strSql = String.format(Locale.US,
                    "insert into %s(id, owner_dept_name, owner_dept_code, locate_dept_name, locate_dept_code, mj, percent, gy_own_mj, gy_use_mj, jt_own_mj, jt_use_mj, other_mj)" +
                            " values (?, ?, ?, ?, ?, %f, %f, %f, %f, %f, %f, %f)",
                    "Ownership_Analyze",
                    mDataSet.mj, mDataSet.percent, mDataSet.gyOwnValue,
                    mDataSet.gyUseValue, mDataSet.jtOwnValue, mDataSet.jtUseValue, mDataSet.otherValue);
            // String.valueOf on a null field yields the four-letter text "null", so that text is
            // stored rather than SQL NULL. The order here must match the ? placeholders: id,
            // owner_dept_name (from name), owner_dept_code, locate_dept_name, locate_dept_code.
            Object[] bindArgs = {String.valueOf(mDataSet.cloudId), String.valueOf(mDataSet.name),
                    String.valueOf(mDataSet.ownerDeptCode), String.valueOf(mDataSet.locateDeptName),
                    String.valueOf(mDataSet.locateDeptCode)};

            m_DbCloud.execSQL(strSql, bindArgs);
        }
        catch (Exception ex)
        {
            strErr.append("importCloudOwnerNew  " + ex.toString());
            LogManager.saveErrLog(mContext,"importCloudOwnerNew error：" + ex.getMessage());
            return false;
        }

        return true;
    }

    public boolean importCloudOwnerNew(List<OwnershipEntity> mList, StringBuffer strErr)
    {
        if(CollectionUtil.isEmpty(mList))
        {
            return true;
        }

        strErr.setLength(0);
        //先删除该cloudId原有权属结果，再插入
        try
        {
            String strSql = String.format("delete from %s where id = ?", "Ownership_Analyze");
            // Same single-cloudId rule as the land type import: the first item decides which rows
            // are cleared.
            m_DbCloud.execSQL(strSql, new Object[]{String.valueOf(mList.get(0).cloudId)});
        }
        catch (Exception e)
        {
            strErr.append("删除原有权属分析结果失败：" + e.getMessage());
            LogManager.saveErrLog(mContext,"删除原有权属分析结果失败：" + e.getMessage());
            return false;
        }

        boolean bResult = true;
        for(OwnershipEntity ds : mList)
        {
            if(!this.importCloudOwnerNew(ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * 导入规划农田分析结果
     */
    public boolean importCloudPlanNew(PlanFarmEntity mDataSet, StringBuffer strErr)
    {
        if(mDataSet == null || TextUtils.isEmpty(mDataSet.cloudId))
        {
            return true;
        }

        strErr.setLength(0);
        try
        {
            // Binding order: id (cloudId), type, code (from codeName), date. mj and percent are
            // formatted into the text.
            String strSql = String.format(Locale.US,
                    "insert into %s(id, type, mj, percent, code, date)" +
                            " values (?, ?, %f, %f, ?, ?)",
                    "Plan_Analyze",
                    mDataSet.mj, mDataSet.percent);
            Object[] bindArgs = {String.valueOf(mDataSet.cloudId), String.valueOf(mDataSet.type),
                    String.valueOf(mDataSet.codeName), String.valueOf(mDataSet.date)};

            m_DbCloud.execSQL(strSql, bindArgs);
        }
        catch (Exception ex)
        {
            strErr.append("importCloudPlanNew  " + ex.toString());
            LogManager.saveErrLog(mContext,"importCloudPlanNew error：" + ex.getMessage());
            return false;
        }

        return true;
    }

    public boolean importCloudPlanNew(List<PlanFarmEntity> mList, StringBuffer strErr)
    {
        if(CollectionUtil.isEmpty(mList))
        {
            return true;
        }

        strErr.setLength(0);
        //先删除该cloudId原有规划农田结果，再插入
        try
        {
            String strSql = String.format("delete from %s where id = ?", "Plan_Analyze");
            // Same single-cloudId rule: the first item decides which rows are cleared.
            m_DbCloud.execSQL(strSql, new Object[]{String.valueOf(mList.get(0).cloudId)});
        }
        catch (Exception e)
        {
            strErr.append("删除原有规划分析结果失败：" + e.getMessage());
            LogManager.saveErrLog(mContext,"删除原有规划分析结果失败：" + e.getMessage());
            return false;
        }

        boolean bResult = true;
        for(PlanFarmEntity ds : mList)
        {
            if(!this.importCloudPlanNew(ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * 导入汇总分析结果
     */
    public boolean importCloudSummaryNew(SummaryEntity mDataSet, StringBuffer strErr)
    {
        // The skip check tests id, but the id column is bound from cloudId (see bindArgs). An
        // entity with an empty id is skipped even when its cloudId is set.
        if(mDataSet == null || TextUtils.isEmpty(mDataSet.id))
        {
            return true;
        }

        strErr.setLength(0);
        try
        {
            // isSuccess and long_polygon are formatted with %d, so both must be integral types; a
            // floating value would throw IllegalFormatConversionException, which is caught below
            // and returns false.
            String strSql = String.format(Locale.getDefault(),
                    "insert into %s(id, analyze_type, isSuccess, finish_time, long_ploygon)" +
                            " values (?, ?, %d, ?, %d)",
                    "Summary",
                    mDataSet.isSuccess, mDataSet.long_polygon);
            // Binding order: id from cloudId, analyze_type, finish_time.
            Object[] bindArgs = {String.valueOf(mDataSet.cloudId), String.valueOf(mDataSet.analyzeType),
                    String.valueOf(mDataSet.finishTime)};

            m_DbCloud.execSQL(strSql, bindArgs);
        }
        catch (Exception ex)
        {
            strErr.append("importCloudSummaryNew  " + ex.toString());
            LogManager.saveErrLog(mContext,"importCloudSummaryNew error：" + ex.getMessage());
            return false;
        }

        return true;
    }

    public boolean importCloudSummaryNew(List<SummaryEntity> mList, StringBuffer strErr)
    {
        if(CollectionUtil.isEmpty(mList))
        {
            return true;
        }

        strErr.setLength(0);
        //先删除该cloudId原有汇总结果，再插入
        try
        {
            String strSql = String.format("delete from %s where id = ?", "Summary");
            // The delete uses each item's cloudId, which is the value the per-item insert writes
            // into id.
            m_DbCloud.execSQL(strSql, new Object[]{String.valueOf(mList.get(0).cloudId)});
        }
        catch (Exception e)
        {
            strErr.append("删除原有汇总分析结果失败：" + e.getMessage());
            LogManager.saveErrLog(mContext,"删除原有汇总分析结果失败：" + e.getMessage());
            return false;
        }

        boolean bResult = true;
        for(SummaryEntity ds : mList)
        {
            if(!this.importCloudSummaryNew(ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * 导入自然保护区分析结果
     */
    public boolean importCloudZrbhqNew(ZrbhqEntity mDataSet, StringBuffer strErr)
    {
        if(mDataSet == null ||TextUtils.isEmpty(mDataSet.cloudId)||TextUtils.isEmpty(mDataSet.id))
        {
            return true;
        }

        strErr.setLength(0);

        //先删除原有结果，再插入
        try
        {
            // This table is keyed by the pair (cloudId, id). Re-importing the same pair replaces
            // that single row.
            String strSql = String.format("delete from %s where cloudId = ? and id = ?", "NatureReserve_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{mDataSet.cloudId, mDataSet.id});
        }
        catch (Exception e)
        {
            strErr.append("删除原有自然保护区分析结果失败：" + e.getMessage());
            LogManager.saveErrLog(mContext,"删除原有自然保护区分析结果失败：" + e.getMessage());
            return false;
        }

        // The delete above has already run on its own. If this insert fails, the old row is gone
        // and false is returned.
        try
        {
            // mj comes from value and percent from persent. The ten bound values follow the order
            // of the ? placeholders.
            String strSql = String.format(Locale.US,
                    "insert into %s(id, cloudId, bhqmc, lx, gnfq, mj, percent, xjbpz, tzpz, sn, sf, dj)" +
                            " values (?, ?, ?, ?, ?, %f, %f, ?, ?, ?, ?, ?)",
                    "NatureReserve_Analyze",
                    mDataSet.value, mDataSet.persent);
            Object[] bindArgs = {String.valueOf(mDataSet.id), String.valueOf(mDataSet.cloudId),
                    String.valueOf(mDataSet.name), String.valueOf(mDataSet.lx), String.valueOf(mDataSet.gnfq),
                    String.valueOf(mDataSet.xjbpz), String.valueOf(mDataSet.tzpz), String.valueOf(mDataSet.sn),
                    String.valueOf(mDataSet.sf), String.valueOf(mDataSet.dj)};

            m_DbCloud.execSQL(strSql, bindArgs);
        }
        catch (Exception ex)
        {
            strErr.append("importCloudZrbhqNew  " + ex.toString());
            LogManager.saveErrLog(mContext,"importCloudZrbhqNew error：" + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Unlike the cloudId-wide imports, there is no bulk delete here. Rows whose id is absent from
     * the new list remain in the table.
     */
    public boolean importCloudZrbhqNew(List<ZrbhqEntity> mList, StringBuffer strErr)
    {
        if(CollectionUtil.isEmpty(mList))
        {
            return true;
        }

        strErr.setLength(0);

        boolean bResult = true;
        for(ZrbhqEntity ds : mList)
        {
            if(!this.importCloudZrbhqNew(ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * 导入生态红线分析结果
     */
    public boolean importCloudSthx(SthxEntity mDataSet, StringBuffer strErr)
    {
        if(mDataSet == null ||TextUtils.isEmpty(mDataSet.cloudId)||TextUtils.isEmpty(mDataSet.id))
        {
            return true;
        }

        strErr.setLength(0);

        //先删除原有结果，再插入
        try
        {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?", "STHX_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{mDataSet.cloudId, mDataSet.id});
        }
        catch (Exception e)
        {
            strErr.append("删除原有生态红线分析结果失败：" + e.getMessage());
            LogManager.saveErrLog(mContext,"删除原有生态红线分析结果失败：" + e.getMessage());
            return false;
        }

        try
        {
            // area is filled from mj.
            String strSql = String.format(Locale.US,
                    "insert into %s(id, cloudId, date, name, lx, area, percent)" +
                            " values (?, ?, ?, ?, ?, %f, %f)",
                    "STHX_Analyze",
                    mDataSet.mj, mDataSet.percent);
            Object[] bindArgs = {String.valueOf(mDataSet.id), String.valueOf(mDataSet.cloudId),
                    String.valueOf(mDataSet.date), String.valueOf(mDataSet.name), String.valueOf(mDataSet.lx)};

            m_DbCloud.execSQL(strSql, bindArgs);
        }
        catch (Exception ex)
        {
            strErr.append("importCloudSthx error: " + ex.getMessage());
            LogManager.saveErrLog(mContext,"importCloudSthx error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * No bulk delete; each item replaces only its own (cloudId, id) row.
     */
    public boolean importCloudSthx(List<SthxEntity> mList, StringBuffer strErr)
    {
        if(CollectionUtil.isEmpty(mList))
        {
            return true;
        }

        strErr.setLength(0);

        boolean bResult = true;
        for(SthxEntity ds : mList)
        {
            if(!this.importCloudSthx(ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * 导入审批备案
     */
    public boolean importCloudSpbaNew(SpbaEntity mDataSet, StringBuffer strErr)
    {
        if(mDataSet == null || TextUtils.isEmpty(mDataSet.cloudId))
        {
            return true;
        }

        strErr.setLength(0);
        try
        {
            // Only approval_mj is formatted into the SQL; approval_date is bound from
            // approvalTime.
            String strSql = String.format(Locale.US,
                    "insert into %s(id, block_bh, license_number, project_name, " +
                            "project_number, project_type, approval_date, approval_mj)" +
                            " values (?, ?, ?, ?, ?, ?, ?, %f)",
                    "Spba_Analyze",
                    mDataSet.approvalMj);
            Object[] bindArgs = {String.valueOf(mDataSet.cloudId), String.valueOf(mDataSet.blockBh),
                    String.valueOf(mDataSet.licenseNumber), String.valueOf(mDataSet.projectName),
                    String.valueOf(mDataSet.projectNumber), String.valueOf(mDataSet.projectType),
                    String.valueOf(mDataSet.approvalTime)};

            m_DbCloud.execSQL(strSql, bindArgs);
        }
        catch (Exception ex)
        {
            strErr.append("importCloudSpbaNew  " + ex.toString());
            LogManager.saveErrLog(mContext,"importCloudSpbaNew error：" + ex.getMessage());
            return false;
        }

        return true;
    }

    public boolean importCloudSpbaNew(List<SpbaEntity> mList, StringBuffer strErr)
    {
        if(CollectionUtil.isEmpty(mList))
        {
            return true;
        }

        strErr.setLength(0);

        //先删除该cloudId原有审批备案结果，再插入
        try
        {
            String strSql = String.format("delete from %s where id = ?", "Spba_Analyze");
            // Same single-cloudId rule: the first item decides which rows are cleared.
            m_DbCloud.execSQL(strSql, new Object[]{String.valueOf(mList.get(0).cloudId)});
        }
        catch (Exception e)
        {
            strErr.append("删除原有审批备案分析结果失败：" + e.getMessage());
            LogManager.saveErrLog(mContext,"删除原有审批备案分析结果失败：" + e.getMessage());
            return false;
        }

        boolean bResult = true;
        for(SpbaEntity ds : mList)
        {
            if(!this.importCloudSpbaNew(ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * 导入三调适用图斑
     */
    public boolean importCloudSdLandType(SdLandTypeEntity mDataSet, StringBuffer strErr)
    {
        if(mDataSet == null ||TextUtils.isEmpty(mDataSet.cloudId)||TextUtils.isEmpty(mDataSet.id))
        {
            return true;
        }

        strErr.setLength(0);

        //先删除原有结果，再插入
        try
        {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?", "SdLandType_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{mDataSet.cloudId, mDataSet.id});
        }
        catch (Exception e)
        {
            strErr.append("删除原有三调土地分类分析结果失败："+e.getMessage());
            LogManager.saveErrLog(mContext,"删除原有三调土地分类分析结果失败：" + e.getMessage());
            return false;
        }

        try
        {
            // Same (cloudId, id) replace-by-pair rule as the nature reserve import.
            String strSql = String.format(Locale.US,
                    "insert into %s(id, cloudId, date, name, code, mj, percent)" +
                            " values (?, ?, ?, ?, ?, %f, %f)",
                    "SdLandType_Analyze",
                    mDataSet.mj, mDataSet.percent);
            Object[] bindArgs = {String.valueOf(mDataSet.id), String.valueOf(mDataSet.cloudId),
                    String.valueOf(mDataSet.date), String.valueOf(mDataSet.name), String.valueOf(mDataSet.code)};

            m_DbCloud.execSQL(strSql, bindArgs);
        }
        catch (Exception ex)
        {
            strErr.append("importCloudSdLandType error: " + ex.getMessage());
            LogManager.saveErrLog(mContext,"importCloudSdLandType error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * No bulk delete; each item replaces only its own (cloudId, id) row.
     */
    public boolean importCloudSdLandType(List<SdLandTypeEntity> mList, StringBuffer strErr)
    {
        if(CollectionUtil.isEmpty(mList))
        {
            return true;
        }

        strErr.setLength(0);

        boolean bResult = true;
        for(SdLandTypeEntity ds : mList)
        {
            if(!this.importCloudSdLandType(ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * 导入分析结果截图到指定表
     */
    public boolean importCloudRemoteImageNew(String tableName, RemoteImageEntity mDataSet, StringBuffer strErr)
    {
        // Any missing key (table, cloudId or id) makes this a silent no-op that returns true.
        if(TextUtils.isEmpty(tableName) || mDataSet == null || TextUtils.isEmpty(mDataSet.cloudId) || TextUtils.isEmpty(mDataSet.id))
        {
            return true;
        }

        strErr.setLength(0);

        //先删除原有截图，再插入
        try
        {
            // A table name cannot be bound as a ? argument in SQLite, so tableName is formatted
            // into the SQL. The caller chooses which table receives the screenshot rows.
            String strSql = String.format("delete from %s where cloudId = ? and id = ?", tableName);
            m_DbCloud.execSQL(strSql, new Object[]{mDataSet.cloudId, mDataSet.id});
        }
        catch (Exception e)
        {
            strErr.append("删除" + tableName + "结果截图失败：" + e.getMessage());
            LogManager.saveErrLog(mContext,"删除" + tableName + "结果截图失败：" + e.getMessage());
            return false;
        }

        try
        {
            String strSql = String.format(Locale.getDefault(),
                    "insert into %s(id, cloudId, date, layer_pic, image_path, meta_info)" +
                            " values (?, ?, ?, ?, ?, ?)",
                    tableName);
            // layerPic is passed as is rather than through String.valueOf, so it is bound with its
            // own type instead of as text.
            Object[] bindArgs = {String.valueOf(mDataSet.id), String.valueOf(mDataSet.cloudId),
                    String.valueOf(mDataSet.date), mDataSet.layerPic, String.valueOf(mDataSet.imgPath),
                    String.valueOf(mDataSet.metaInfo)};

            m_DbCloud.execSQL(strSql, bindArgs);
        }
        catch (Exception ex)
        {
            strErr.append("importCloudImageNew  " + tableName + " error: " + ex.toString());
            LogManager.saveErrLog(mContext,"importCloudImageNew  " + tableName + " error: " + ex.toString());
            return false;
        }

        return true;
    }

    public boolean importCloudRemoteImageNew(String tableName, List<RemoteImageEntity> mList, StringBuffer strErr)
    {
        // An empty tableName skips the whole list and reports success.
        if(TextUtils.isEmpty(tableName) || CollectionUtil.isEmpty(mList))
        {
            return true;
        }

        strErr.setLength(0);

        // Every item goes into the same table; a failure does not stop the remaining items.
        boolean bResult = true;
        for(RemoteImageEntity ds : mList)
        {
            if(!this.importCloudRemoteImageNew(tableName, ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * 判断cloudId是否已存在，是的话为true
     */
    public boolean isExistCloudId(String cloudId, StringBuffer strInfo)
    {
        // strInfo is cleared even when the check fails early, so it reflects only this call.
        strInfo.setLength(0);

        if(TextUtils.isEmpty(cloudId))
        {
            strInfo.append("isExistCloudId cloudId cannot be null");
            // false here means the input was empty, not that the row is absent; strInfo says
            // which.
            return false;
        }

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?",
                    "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});

            // moveToNext is true when at least one Basic row has this id. The finally block closes
            // the cursor after the return value is taken.
            return cursor.moveToNext();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            strInfo.append("isExistCloudId error: " + e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // Reached only after an exception, so false may hide an existing row; check strInfo to
        // tell the cases apart.
        return false;
    }

    /**
     * 判断该requestId是否存在分析完成状态的记录
     */
    public boolean isExistDoneStateByRequestId(String requestId, StringBuffer strInfo)
    {
        strInfo.setLength(0);

        if(TextUtils.isEmpty(requestId))
        {
            strInfo.append("isExistDoneStateByRequestId requestId cannot be null");
            return false;
        }

        Cursor cursor = null;
        try
        {
            //analyze_state为1表示分析完成
            String sql = String.format(Locale.getDefault(), "select * from %s where requestId = ? and analyze_state = %d ",
                    "Basic", 1);
            cursor = m_DbCloud.rawQuery(sql, new String[]{requestId});

            return cursor.moveToNext();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            strInfo.append("isExistDoneStateByRequestId error: ");
            strInfo.append(e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 判断requestId是否已存在，是的话为true
     */
    public boolean isExistRequestId(String requestId, StringBuffer strInfo)
    {
        strInfo.setLength(0);

        if(TextUtils.isEmpty(requestId))
        {
            strInfo.append("isExistRequestId requestId cannot be null");
            return false;
        }

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where requestId = ?",
                    "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{requestId});

            // Any Basic row with this requestId counts, whatever its analyze_state.
            return cursor.moveToNext();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            strInfo.append("isExistRequestId error: " + e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return false;
    }

    public boolean parseAggregateContentJson(String aggregate_content,
                                             List<AggregateFirstEntity> entities,
                                             SortType subMjSortType,
                                             StringBuffer msg) {
        if (null != msg) {
            msg.setLength(0);
        }
        if (TextUtils.isEmpty(aggregate_content)) {
            return true;
        }

        if (entities == null) {
            return true;
        }
        // Empty content or a null list returns true before this clear, so in that case the
        // caller's list keeps its old entries.
        entities.clear();
        // JSON解析
        try {
            // A malformed array or a missing key ("area", "field1", "field2", "percent") throws
            // here or in getString. The catch returns false, and the groups added so far stay in
            // the list.
            JSONArray array = new JSONArray(aggregate_content);
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    double mj = StringUtil.getDouble(obj.getString("area"), 0.0d);
                    String format_mj = Constant.DF_CLOUD_RESULT_DISPLAY.format(mj);
                    // Only records whose formatted area equals the text "0.0" are skipped. An area
                    // that rounds to zero in this format is dropped as well.
                    if (!format_mj.equals("0.0")) {  // 面积为0的记录跳过
                        String field1 = parseContentField(StringUtil.getString(obj.getString("field1"), "null", ""));
                        // The rename happens before grouping, so both labels end up in one group.
                        if ("未备案".equals(field1)) {
                            field1 = "无备案信息";
                        }
                        String field2 = parseContentField(StringUtil.getString(obj.getString("field2"), "null", ""));
                        double mc = StringUtil.getDouble(obj.getString("percent"), 0.0d);
                        AggregateSecondEntity entity = new AggregateSecondEntity();
                        entity.name = field2;
                        entity.mj = mj;
                        entity.percent = mc;

                        // Groups are matched by exact name with a linear scan. Groups stay in the
                        // order their name first appears; only the entries inside each group are
                        // sorted.
                        boolean hasFirst = false;
                        for (AggregateFirstEntity entity1 : entities) {
                            if (entity1.name.equals(field1)) {
                                entity1.secondEntities.add(entity);
                                hasFirst = true;
                                break;
                            }
                        }

                        if (!hasFirst) {
                            AggregateFirstEntity entity1 = new AggregateFirstEntity();
                            entity1.name = field1;
                            entity1.secondEntities.add(entity);
                            entities.add(entity1);
                        }
                    }
                }
            }

            // 计算面积
            for (AggregateFirstEntity entity : entities) {
                // A group's area is always recomputed from its children, for example 2.5 + 1.5 =
                // 4.0. Null children are skipped.
                entity.mj = 0;
                if (entity.secondEntities == null) {
                    continue;
                }
                for (AggregateSecondEntity entity1 : entity.secondEntities) {
                    if (entity1 == null) {
                        continue;
                    }
                    entity.mj += entity1.mj;
                }

                // 排序
                Collections.sort(entity.secondEntities, new Comparator<AggregateSecondEntity>() {
                    @Override
                    public int compare(AggregateSecondEntity o1, AggregateSecondEntity o2) {
                        // Any value other than Desc sorts ascending, including null.
                        // Collections.sort is stable, so equal areas keep their JSON order.
                        if (subMjSortType == SortType.Desc) {
                            if (o1.mj > o2.mj) {
                                return -1;
                            }else if (o1.mj < o2.mj) {
                                return 1;
                            }
                            return 0;
                        }else {
                            if (o1.mj > o2.mj) {
                                return 1;
                            }else if (o1.mj < o2.mj) {
                                return -1;
                            }
                            return 0;
                        }
                    }
                });
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (msg != null) {
                msg.append("parseAggregateContentJson error: " + ex.toString());
            }
            LogManager.saveErrLog(mContext, "parseAggregateContentJson error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Turns a two-part "a,b" into "b-a". An empty string gives "". Text without a comma, or with
     * anything other than exactly two split parts, is returned unchanged; for example "x,y,z"
     * stays "x,y,z".
     */
    public String parseContentField(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        if (!s.contains(",")) {
            return s;
        }
        String[] str_array = s.split(",");
        if (str_array == null || str_array.length != 2) {
            return s;
        }
        // "east,west" becomes "west-east".
        return str_array[1] + "-" + str_array[0];
    }

    /**
     * The missionId is cleared only if the row still holds the given mission, so a row already
     * moved to another mission is left alone.
     */
    public boolean removeGalleryFromCloudService(String cloudId, String missionId, StringBuffer msg){
        msg.setLength(0);
        try{
            String sql = String.format(Locale.getDefault(),
                    "update %s set missionId = '' where id = ? and missionId = ?",
                    "Basic");
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(cloudId), String.valueOf(missionId)});
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            msg.append("removeGalleryFromCloudService error: " + ex.getMessage());
            return false;
        }
    }

    public boolean renameCloudServiceName(String cloudId, String cloudName, StringBuffer msg){
        msg.setLength(0);
        try{
            String sql = String.format("update %s set bh = ? where id = ?", "Basic");
            m_DbCloud.execSQL(sql, new Object[]{cloudName, cloudId});
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            msg.append("renameCloudServiceName error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "renameCloudServiceName  " + ex.toString());
            return false;
        }
    }

    /**
     * Matches on requestId rather than id, so every row sharing that requestId is renamed.
     */
    public boolean renameCloudServiceNameByRequestId(String requestId, String cloudName, StringBuffer msg){
        msg.setLength(0);
        try{
            String sql = String.format("update %s set bh = ? where requestId = ?", "Basic");
            m_DbCloud.execSQL(sql, new Object[]{cloudName, requestId});
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            msg.append("renameCloudServiceNameByRequestId error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "renameCloudServiceNameByRequestId  " + ex.toString());
            return false;
        }
    }

    /**
     * Makes sure the six image tables exist, then copies each summary's layer picture into the
     * table its entity names.
     */
    public boolean splitSummaryData(String cloudId,
                                    List<CloudNode> cloudNodes, StringBuffer msg) {

        msg.setLength(0);
        List<String> tables = new ArrayList<>();

        tables.add("LandType_Analyze_Image");
        tables.add("Ownership_Analyze_Image");
        tables.add("Plan_Analyze_Image");
        tables.add("PrimeFarm_Analyze_Image");
        tables.add("Spba_Analyze_Image");
        tables.add("NatureReserve_Analyze_Image");

        String sql;

        try{
            for (int i = 0; i < tables.size(); i++) {
                boolean isExist = DbUtil.sqlTableIsExist(m_DbCloud,
                        tables.get(i),
                        msg);
                // CREATE runs only for missing tables, so existing rows are kept.
                if (!isExist) {
                    sql =  String.format(Locale.getDefault(), "CREATE TABLE [%s] (" +
                            "  [id] NVARCHAR2(255) NOT NULL ," +
                            "  [cloudId] NVARCHAR2(255) NOT NULL ," +
                            "  [date] DATE(40)," +
                            "  [layer_pic] BLOB," +
                            "  [image_path] NVARCHAR2(100))", tables.get(i));
                    m_DbCloud.execSQL(sql);
                }
            }

            List<SummaryEntity> list = new ArrayList<>();
            boolean result = getSummaryListFromDB(cloudId,
                    cloudNodes,
                    list,
                    msg);
            if (!result) {
                return false;
            }

            for (int i = 0; i < list.size(); i++) {
                // Summaries with no target table are skipped rather than failing the whole copy.
                if (TextUtils.isEmpty(list.get(i).imageTableName)) {
                    continue;
                }
                // The table name is formatted into the SQL, so it has to name an existing table,
                // or the insert throws.
                sql = String.format(Locale.getDefault(), "insert into %s(id, cloudId,layer_pic) values (?, ?, ?)",
                        list.get(i).imageTableName);
                Object[] objects = new Object[3];
                // Every call makes fresh ids. Running it twice for the same data inserts duplicate
                // rows.
                objects[0] = UUID.randomUUID().toString();
                objects[1] = String.valueOf(list.get(i).id);
                objects[2] = list.get(i).layerPic;
                // There is no transaction, so rows inserted before a failing insert remain.
                m_DbCloud.execSQL(sql, objects);
            }

            return true;
        } catch (Exception ex) {
            msg.append(ex.toString());
            return false;
        }
    }

    /**
     * Same as the version above, but the summary list is read without a cloudId filter.
     */
    public boolean splitSummaryData( List<CloudNode> cloudNodes, StringBuffer msg) {

        msg.setLength(0);
        List<String> tables = new ArrayList<>();

        tables.add("LandType_Analyze_Image");
        tables.add("Ownership_Analyze_Image");
        tables.add("Plan_Analyze_Image");
        tables.add("PrimeFarm_Analyze_Image");
        tables.add("Spba_Analyze_Image");
        tables.add("NatureReserve_Analyze_Image");

        String sql;

        try{
            for (int i = 0; i < tables.size(); i++) {
                boolean isExist = DbUtil.sqlTableIsExist(m_DbCloud,
                        tables.get(i),
                        msg);
                if (!isExist) {
                    sql =  String.format(Locale.getDefault(), "CREATE TABLE [%s] (" +
                            "  [id] NVARCHAR2(255) NOT NULL ," +
                            "  [cloudId] NVARCHAR2(255) NOT NULL ," +
                            "  [date] DATE(40)," +
                            "  [layer_pic] BLOB," +
                            "  [image_path] NVARCHAR2(100))", tables.get(i));
                    m_DbCloud.execSQL(sql);
                }
            }

            List<SummaryEntity> list = new ArrayList<>();
            boolean result = getSummaryListFromDB(cloudNodes,
                    list,
                    msg);
            if (!result) {
                return false;
            }

            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.isEmpty(list.get(i).imageTableName)) {
                    continue;
                }
                sql = String.format(Locale.getDefault(), "insert into %s(id, cloudId,layer_pic) values (?, ?, ?)",
                        list.get(i).imageTableName);
                Object[] objects = new Object[3];
                objects[0] = UUID.randomUUID().toString();
                objects[1] = String.valueOf(list.get(i).id);
                objects[2] = list.get(i).layerPic;
                m_DbCloud.execSQL(sql, objects);
            }

            return true;
        } catch (Exception ex) {
            msg.append(ex.toString());
            return false;
        }
    }

    /**
     * State is inlined through %d, while the other values are bound. String.valueOf turns a null
     * time or id into the text "null".
     */
    public boolean updateCloud(CloudService cloudService, StringBuffer msg) {
        msg.setLength(0);
        if (cloudService == null) {
            msg.append("cloudService cannot be null!");
            return false;
        }

        try{
            String sql = String.format(Locale.getDefault(),
                    "update %s set requestTime = ?, resultTime=?, analyze_state=%d, missionId=?, analyzeType = ?, analyzeType_choose = ?, tag = ? where id = ?",
                    "Basic",
                    cloudService.state);
            m_DbCloud.execSQL(sql, new Object[]{
                    String.valueOf(cloudService.requestTime),
                    String.valueOf(cloudService.resultTime),
                    String.valueOf(StringUtil.getString(cloudService.missionId, "null", "")),
                    String.valueOf(StringUtil.getString(cloudService.analyzeType_exchange, "null", "")),
                    String.valueOf(StringUtil.getString(cloudService.analyzeType_choose, "null", "")),
                    String.valueOf(StringUtil.getString(cloudService.tag, "null", "")),
                    String.valueOf(cloudService.id)});
            return true;
        } catch (Exception ex) {
            // An exception with no message leaves msg empty and writes no log entry.
            if (null != ex.getMessage()) {
                msg.append(ex.getMessage());
                LogManager.saveErrLog(mContext, "updateCloud error: " + ex.getMessage());
            }
            return false;
        }
    }

    public boolean updateCloudAnalyze(CloudService cloudService, StringBuffer msg) {
        msg.setLength(0);
        try {
            String sql;
            Object[] args;
            // Only state 1 stamps resultTime. The stamp is also written back onto the passed
            // object, so the caller sees it. Other states leave resultTime in the table unchanged.
            if (cloudService.state == 1) {
                cloudService.resultTime = TimeUtil.stampToDate(System.currentTimeMillis());
                sql = String.format(Locale.getDefault(), "update %s set analyze_state = %d, pdf_path = ?, resultTime = ? where id = ?", "Basic",
                        cloudService.state);
                args = new Object[]{String.valueOf(cloudService.pdfPath),
                        String.valueOf(cloudService.resultTime),
                        String.valueOf(cloudService.id)};
            }else {
                sql = String.format(Locale.getDefault(), "update %s set analyze_state = %d, pdf_path = ? where id = ?", "Basic",
                        cloudService.state);
                args = new Object[]{String.valueOf(cloudService.pdfPath),
                        String.valueOf(cloudService.id)};
            }
            m_DbCloud.execSQL(sql, args);
            return true;
        } catch (Exception ex) {
            msg.append(ex.toString());
            LogManager.saveErrLog(mContext, "updateCloudAnalyzeState error: " + ex.getMessage());
            return false;
        }
    }

    public boolean updateCloudAnalyzeState(CloudService cloudService, StringBuffer msg) {
        msg.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set analyze_state = %d where id = ?", "Basic",
                    cloudService.state);
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(cloudService.id)});
            return true;
        } catch (Exception ex) {
            msg.append(ex.toString());
            LogManager.saveErrLog(mContext, "updateCloudAnalyzeState error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Same update as the overload above, taking the id and state directly.
     */
    public boolean updateCloudAnalyzeState(String cloudId, int state, StringBuffer msg) {
        msg.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set analyze_state = %d where id = ?", "Basic",
                    state);
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(cloudId)});
            return true;
        } catch (Exception ex) {
            msg.append(ex.toString());
            LogManager.saveErrLog(mContext, "updateCloudAnalyzeState error: " + ex.getMessage());
            return false;
        }
    }

    public boolean updateCloudBasic(String cloudId, int state, String resultTime, boolean isLong,
                                    StringBuffer msg) {
        // A null id returns true before msg is cleared, so msg keeps whatever it held before.
        if(cloudId == null)
        {
            return true;
        }
        msg.setLength(0);
        try{
            // isLong is stored as 1 or 0 in long_ploygon.
            String  sql = String.format(Locale.getDefault(), "update %s set analyze_state = %d, resultTime = ?, long_ploygon = %d where id = ?", "Basic",
                    state,
                    isLong ? 1 : 0);
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(resultTime), cloudId});

            return true;
        } catch (Exception ex) {
            msg.append("updateCloudBasic  " + cloudId + " error: " + ex.toString());
            LogManager.saveErrLog(mContext, "updateCloudBasic  " + cloudId + " error: " + ex.toString());
            return false;
        }
    }

    public boolean updateCloudBasic(String cloudId, String missionId,
                                    StringBuffer msg) {
        // A null id returns success without touching msg.
        if(cloudId == null)
        {
            return true;
        }
        msg.setLength(0);
        try{
            String sql = String.format(Locale.getDefault(), "update %s set missionId = ? where id = ?",
                    "Basic");
            // A null missionId is stored as the text "null", not as SQL NULL.
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(missionId), cloudId});

            return true;
        } catch (Exception ex) {
            msg.append("updateCloudBasic  " + cloudId + " error: " + ex.toString());
            LogManager.saveErrLog(mContext, "updateCloudBasic  " + cloudId + " error: " + ex.toString());
            return false;
        }
    }

    /**
     * Matches on requestId, so the flag is set on every row with that request. It is stored as 1
     * or 0.
     */
    public boolean updateCloudFavorite(String requestId, boolean isFavorite, StringBuffer msg) {
        msg.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set isFavorite = %d where requestId = ?",
                    "Basic",
                    isFavorite ? 1 : 0);
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(requestId)});
            return true;
        } catch (Exception ex) {
            msg.append(ex.toString());
            LogManager.saveErrLog(mContext, "updateCloudFavorite error: " + ex.getMessage());
            return false;
        }
    }
}
