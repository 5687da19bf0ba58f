package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.log.LogManager;

/**
 * Holds the cloud query database and the table names used in it. The constructor is private, so
 * instances are created only inside this class.
 */
public class CloudDbManager {
    private static final String TAG = "CloudDbManager";

    public static volatile CloudDbManager mInstance;
    public static volatile SQLiteDatabase m_DbCloud;
    /**
     * Per-instance handle, separate from the static m_DbCloud. It stays null until
     * InitDbCloudDownload succeeds.
     */
    public SQLiteDatabase m_DbCloudDownload = null; //用于下载数据查询的临时数据库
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
}
