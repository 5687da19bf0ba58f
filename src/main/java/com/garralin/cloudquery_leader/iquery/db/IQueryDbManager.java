/*
 * Keeps one SQLite database under the user folder with three tables: task rows read and written
 * through IQueryBean, media rows mapped field by field to Media, and a cache of satellite imagery
 * looked up by geometry and position. getInstance builds the manager, whose initDb opens or
 * creates the file: a new file gets all three tables, and an existing one goes through checkDb,
 * which adds any missing columns. Every instance method works on the static mDb connection, so
 * after clearInstance a fresh getInstance is needed before more calls. Most methods catch their
 * exceptions and report failure as null, an empty list, false or text in a StringBuffer. Deleting
 * media also removes the local files recorded in the deleted rows.
 */
package com.garralin.cloudquery_leader.iquery.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.bean.IQueryStateDef;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class IQueryDbManager {


    /**
     * Shared singleton. getInstance replaces it whenever it or mDb is null, and clearInstance
     * drops it.
     */
    private static IQueryDbManager mInstance;

    /**
     * One static connection used by every instance method. initDb sets it, and clearInstance
     * closes it and sets it to null; getInstance checks it to decide whether a new open is
     * attempted.
     */
    private static SQLiteDatabase mDb;

    public static final String DbName = "iquery.db";

    public static final String Table_IQuery = "iquery"; //超图智眼任务列表


    /**
     * Run only when the database file is new; for an existing file, checkDb adds whichever of the
     * later columns is missing. id is the primary key, so addIQuery's replace overwrites a row
     * with the same id. createTime is compared with millisecond values from Date.getTime() in the
     * filtered list query.
     */
    public static final String iQueryCreateSql = "create table if not exists iquery(" +
            "id NVARCHAR2  PRIMARY KEY, " +  //唯一标识同requestId
            "xcId NVARCHAR2, " +  //项目ID
            "returnId NVARCHAR2, " +  //返回唯一标识
            "tbbh NVARCHAR2, " +  //业务编号
            "zlwz NVARCHAR2, " +  //坐落位置
            "tbdl NVARCHAR2, " + //图斑地类
            "tbmj DOUBLE, " +
            "sddlmj NVARCHAR2, " +
            "patrolType INTEGER, " +
            "sddl NVARCHAR2, " +  //受灾地类
            "xhfl NVARCHAR2, " +  //巡护分类
            "bhdl NVARCHAR2, " +
            "jl NVARCHAR2, " + //距离
            "createTime INTEGER(4), " +  //创建时间
            "queryLon DOUBLE, " + //业务经度
            "queryLat DOUBLE, " + //业务纬度
            "location String, " + //地址
            "imageUrl String, " + //卫星图链接
            "imageLocal String, " + //卫星图本地存储
            "state INTEGER, " + //详见IQueryStateDef
            "bizids String, " +
            "sdqk String, " +
            "zxsjkdl NVARCHAR2, " +
            "requestId_normal NVARCHAR2, " + //普通任务下发接口返回唯一标识
            "shape TEXT )" ;

    public static final String MEDIA_TABLE = "media"; //多媒体列表

    public static final String Table_SatelliteImagery = "satelliteImagery"; //卫星影像库

    /**
     * Run on every open: by initDb for a new file and by checkDb for an existing one, where "if
     * not exists" makes the repeat harmless. lon, lat and tbmj are TEXT written as String.valueOf
     * of a Double, and lookups compare against the same text, so 116.5 is stored and matched as
     * "116.5".
     */
    public static final String createSatelliteImageryTable = "create table if not exists satelliteImagery(" +
            "requestId TEXT PRIMARY KEY, " +  //唯一标识
            "imageUrl TEXT, " +  //图片链接
            "lon TEXT, " +  //业务经度
            "lat TEXT, " +  //业务纬度
            "tbmj TEXT, " + //图斑面积
            "wkt TEXT, " +
            "localPath TEXT, " +
            "location TEXT ,"+
            "cloudResultId TEXT )";

    /**
     * f_id is the key used by addMedia's replace. Column defaults apply whenever a row is written
     * without that column: f_isApply defaults to 0, which getNeedUploadMedias treats as not yet
     * applied, and the two _3D state columns default to 99 and 96.
     */
    public static final String createMediaSql = "create table if not exists media (" +
            "    f_id  NVARCHAR   PRIMARY KEY    NOT NULL    UNIQUE," +
            "    f_galleryid       NVARCHAR2," +
            "    f_type            INT (4),    f_time            NVARCHAR2," +
            "    f_localpath       NVARCHAR2," +
            "    f_lon             DOUBLE," +
            "    f_lat             DOUBLE," +
            "    f_jdgd            DOUBLE," +
            "    f_azimuth         NVARCHAR2," +
            "    f_roll            NVARCHAR2," +
            "    f_altitude        NVARCHAR2," +
            "    f_yuntai          NVARCHAR2," +
            "    f_pitch           NVARCHAR2," +
            "    f_psfyj           NVARCHAR2," +
            "    f_psry           NVARCHAR2," + //巡地人员
            "    f_psgd           NVARCHAR2," + //巡地高度
            "    f_shape           TEXT," +
            "    f_cover_range           TEXT," +
            "    f_videorecord     TEXT," +
            "    f_serverpath      NVARCHAR2," +
            "    f_mediatimelength INT (32)," +
            "    f_mediasize       DOUBLE," +
            "    f_mark            INTEGER (4) DEFAULT 0," +
            "    f_typetype       INTEGER (4) DEFAULT 0," +
            "    f_isApply         INTEGER (4) DEFAULT 0," + //是否应用到业务中
            "    f_fileid          NVARCHAR2," +           // 上传后文件ID
            "    f_downloadurl     NVARCHAR2," +         //服务器下载路径
            "    f_hash            NVARCHAR2," +
            "    f_sm3            NVARCHAR2," +
            "    f_focal            DOUBLE," +
            "    f_35mmfocal            DOUBLE," +
            "    f_dimwidth            INTEGER," +
            "    f_dimheight            INTEGER," +
            "    f_jym      TEXT," +
            //添加三维详细信息
            "    _3DdataLoadState  INTEGER (4) DEFAULT 99," + //默认99
            "    _3DzipState       INTEGER (4) DEFAULT 96," + //默认96
            "    _3DdownLoadUrl    VARCHAR," +
            "    _3dUnzipPath      VARCHAR," +
            "    _3DtotalSize      REAL        DEFAULT 0," +
            "    _3DdownSize       REAL        DEFAULT 0," +
            "    _2dflyViewUrl     VARCHAR," +//文件下载地址
            "    _2dflyFormat      VARCHAR)"  ;//文件类型，jpg等

    /**
     * If initDb fails, mInstance is set to null here, but getInstance then stores the new object
     * anyway. It is the null mDb that makes the next getInstance try to open again.
     */
    private IQueryDbManager() {
        if (!initDb()) {
            mInstance = null;
        }
    }

    /**
     * Brings an existing file up to the current schema by running ALTER TABLE ADD COLUMN for each
     * missing column. SQLite rejects adding a column that already exists, so the existence check
     * before each one is required. The iquery additions have no try/catch, so a failure there
     * escapes to initDb's catch. A failure on any media column is logged and returns false,
     * leaving the later media columns unadded.
     */
    private boolean checkDb(){
        if(null==mDb){
            return false;
        }
        StringBuffer strErr=new StringBuffer();

        // Creates the satellite table for an existing file that lacks it; otherwise it does
        // nothing.
        mDb.execSQL(createSatelliteImageryTable);

        // The alterations run only when the table exists. A file without the iquery table is left
        // as it is, since this method never creates that table.
        if(DbUtil.sqlTableIsExist(mDb,Table_IQuery,strErr)){
            String sql = "";
            String addColSql = "ALTER TABLE %s ADD COLUMN %s %s";
            if(!DbUtil.checkColumnExists2(mDb,Table_IQuery,"requestId_normal",strErr)){
                sql = String.format(Locale.getDefault(),addColSql,Table_IQuery,"requestId_normal","NVARCHAR2");
                mDb.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(mDb,Table_IQuery,"sddl",strErr)){
                sql = String.format(Locale.getDefault(),addColSql,Table_IQuery,"sddl","NVARCHAR2");
                mDb.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(mDb,Table_IQuery,"bizids",strErr)){
                sql = String.format(Locale.getDefault(),addColSql,Table_IQuery,"bizids","String");
                mDb.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(mDb,Table_IQuery,"xcId",strErr)){
                sql = String.format(Locale.getDefault(),addColSql,Table_IQuery,"xcId","NVARCHAR2");
                mDb.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(mDb,Table_IQuery,"sddlmj",strErr)){
                sql = String.format(Locale.getDefault(),addColSql,Table_IQuery,"sddlmj","NVARCHAR2");
                mDb.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(mDb,Table_IQuery,"sdqk",strErr)){
                sql = String.format(Locale.getDefault(),addColSql,Table_IQuery,"sdqk","NVARCHAR2");
                mDb.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(mDb,Table_IQuery,"bhdl",strErr)){
                sql = String.format(Locale.getDefault(),addColSql,Table_IQuery,"bhdl","NVARCHAR2");
                mDb.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(mDb,Table_IQuery,"returnId",strErr)){
                sql = String.format(Locale.getDefault(),addColSql,Table_IQuery,"returnId","NVARCHAR2");
                mDb.execSQL(sql);
            }
            if(!DbUtil.checkColumnExists2(mDb,Table_IQuery,"zxsjkdl",strErr)){
                sql = String.format(Locale.getDefault(),addColSql,Table_IQuery,"zxsjkdl","NVARCHAR2");
                mDb.execSQL(sql);
            }
        }

        // Same pattern for media, except that each ALTER is wrapped so the first failure stops the
        // remaining additions and returns false.
        if(DbUtil.sqlTableIsExist(mDb,MEDIA_TABLE,strErr)){
            String addColSql = "ALTER TABLE %s ADD COLUMN %s %s ";
            String sql = "";
            if(!DbUtil.checkColumnExists2(mDb,MEDIA_TABLE,"f_sm3",strErr)) {
                try {
                    sql = String.format(Locale.getDefault(), addColSql, MEDIA_TABLE, "f_sm3", "NVARCHAR2");
                    mDb.execSQL(sql);
                }catch (Exception e){
                    e.printStackTrace();
                    strErr.append("checkMediaTable error: "+e.getMessage());
                    LogManager.saveTaskLog("addMediaTables add f_sm3 fail: "+LogManager.getErrorDetail(e));
                    return false;
                }
            }
            if(!DbUtil.checkColumnExists2(mDb,MEDIA_TABLE,"f_roll",strErr)) {
                try {
                    sql = String.format(Locale.getDefault(), addColSql, MEDIA_TABLE, "f_roll", "NVARCHAR2");
                    mDb.execSQL(sql);
                }catch (Exception e){
                    e.printStackTrace();
                    strErr.append("checkMediaTable error: "+e.getMessage());
                    LogManager.saveTaskLog("addMediaTables add f_roll fail: "+LogManager.getErrorDetail(e));
                    return false;
                }
            }

            if(!DbUtil.checkColumnExists2(mDb,MEDIA_TABLE,"f_dimwidth",strErr)) {
                try {
                    sql = String.format(Locale.getDefault(), addColSql, MEDIA_TABLE, "f_dimwidth", "INTEGER");
                    mDb.execSQL(sql);
                }catch (Exception e){
                    e.printStackTrace();
                    strErr.append("checkMediaTable error: "+e.getMessage());
                    LogManager.saveTaskLog("addMediaTables add f_dimwidth fail: "+LogManager.getErrorDetail(e));
                    return false;
                }
            }

            if(!DbUtil.checkColumnExists2(mDb,MEDIA_TABLE,"f_dimheight",strErr)) {
                try {
                    sql = String.format(Locale.getDefault(), addColSql, MEDIA_TABLE, "f_dimheight", "INTEGER");
                    mDb.execSQL(sql);
                }catch (Exception e){
                    e.printStackTrace();
                    strErr.append("checkMediaTable error: "+e.getMessage());
                    LogManager.saveTaskLog("addMediaTables add f_dimheight fail: "+LogManager.getErrorDetail(e));
                    return false;
                }
            }

            if(!DbUtil.checkColumnExists2(mDb,MEDIA_TABLE,"f_focal",strErr)) {
                try {
                    sql = String.format(Locale.getDefault(), addColSql, MEDIA_TABLE, "f_focal", "DOUBLE");
                    mDb.execSQL(sql);
                }catch (Exception e){
                    e.printStackTrace();
                    strErr.append("checkMediaTable error: "+e.getMessage());
                    LogManager.saveTaskLog("addMediaTables add f_focal fail: "+LogManager.getErrorDetail(e));
                    return false;
                }
            }

            if(!DbUtil.checkColumnExists2(mDb,MEDIA_TABLE,"f_35mmfocal",strErr)) {
                try {
                    sql = String.format(Locale.getDefault(), addColSql, MEDIA_TABLE, "f_35mmfocal", "DOUBLE");
                    mDb.execSQL(sql);
                }catch (Exception e){
                    e.printStackTrace();
                    strErr.append("checkMediaTable error: "+e.getMessage());
                    LogManager.saveTaskLog("addMediaTables add f_35mmfocal fail: "+LogManager.getErrorDetail(e));
                    return false;
                }
            }
            if(!DbUtil.checkColumnExists2(mDb,MEDIA_TABLE,"f_psfyj",strErr)) {
                try {
                    sql = String.format(Locale.getDefault(), addColSql, MEDIA_TABLE, "f_psfyj", "NVARCHAR2");
                    mDb.execSQL(sql);
                }catch (Exception e){
                    e.printStackTrace();
                    strErr.append("checkMediaTable error: "+e.getMessage());
                    LogManager.saveTaskLog("addMediaTables add f_psfyj fail: "+LogManager.getErrorDetail(e));
                    return false;
                }
            }
            if(!DbUtil.checkColumnExists2(mDb,MEDIA_TABLE,"f_jdgd",strErr)) {
                try {
                    sql = String.format(Locale.getDefault(), addColSql, MEDIA_TABLE, "f_jdgd", "DOUBLE");
                    mDb.execSQL(sql);
                }catch (Exception e){
                    e.printStackTrace();
                    strErr.append("checkMediaTable error: "+e.getMessage());
                    LogManager.saveTaskLog("addMediaTables add f_jdgd fail: "+LogManager.getErrorDetail(e));
                    return false;
                }
            }
            if(!DbUtil.checkColumnExists2(mDb,MEDIA_TABLE,"f_psry",strErr)) {
                try {
                    sql = String.format(Locale.getDefault(), addColSql, MEDIA_TABLE, "f_psry", "NVARCHAR2");
                    mDb.execSQL(sql);
                }catch (Exception e){
                    e.printStackTrace();
                    strErr.append("checkMediaTable error: "+e.getMessage());
                    LogManager.saveTaskLog("addMediaTables add f_psry fail: "+LogManager.getErrorDetail(e));
                    return false;
                }
            }
            if(!DbUtil.checkColumnExists2(mDb,MEDIA_TABLE,"f_psgd",strErr)) {
                try {
                    sql = String.format(Locale.getDefault(), addColSql, MEDIA_TABLE, "f_psgd", "NVARCHAR2");
                    mDb.execSQL(sql);
                }catch (Exception e){
                    e.printStackTrace();
                    strErr.append("checkMediaTable error: "+e.getMessage());
                    LogManager.saveTaskLog("addMediaTables add f_psgd fail: "+LogManager.getErrorDetail(e));
                    return false;
                }
            }
            if(!DbUtil.checkColumnExists2(mDb,MEDIA_TABLE,"f_cover_range",strErr)) {
                try {
                    sql = String.format(Locale.getDefault(), addColSql, MEDIA_TABLE, "f_cover_range", "TEXT");
                    mDb.execSQL(sql);
                }catch (Exception e){
                    e.printStackTrace();
                    strErr.append("checkMediaTable error: "+e.getMessage());
                    LogManager.saveTaskLog("addMediaTables add f_cover_range fail: "+LogManager.getErrorDetail(e));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Double-checked under the class lock. A new manager is built whenever the instance or the
     * connection is null, for example after clearInstance or a failed open. Even when opening
     * fails, a non-null object comes back with mDb null. Its methods then hit that null and mostly
     * report failure through their catch blocks, and the next getInstance tries to open again.
     */
    public static IQueryDbManager getInstance() {
        if (null == mInstance || null == mDb) {
            synchronized (IQueryDbManager.class) {
                if (null == mInstance || null == mDb) {
                    mInstance = new IQueryDbManager();
                }
            }
        }
        return mInstance;
    }

    //是否进行了过滤
    public static boolean hasFilter(String keyword,int bizType,String time, List<LownerConfigInfo> list){
        // Reports whether any filter differs from showing everything, using the same conditions
        // the filtered getIQueryList turns into a where clause. The lower-id list counts only when
        // some but not all entries are selected: with 3 entries, 1 or 2 selected gives true, while
        // 0 or 3 gives false, and an empty list gives false. list is iterated without a null
        // check, so it must not be null.
        if(!TextUtils.isEmpty(keyword)){
            return true;
        }
        //-1 表示不过滤业务类型
        if(bizType!=-1){
            return true;
        }
        if(!TextUtils.isEmpty(time)){
            return true;
        }
        int count = 0;
        for(LownerConfigInfo configInfo:list){
            if(configInfo.isSelected){
                count++;
            }
        }
        if(count<=0||count>=list.size()){
            return false;
        }

        return true;
    }

    private boolean initDb() {
        // Does the work at most once while mDb is set; a later call with an open connection
        // returns true at once. The file sits at USER_PATH/iquery/iquery.db. A null USER_PATH, or
        // a folder that cannot be created, yields false before anything is opened.
        if (mDb == null) {
            String strDb = "";
            try {
                if (SurveyApp.USER_PATH == null) {
                    return false;
                }
                File folder = new File(SurveyApp.USER_PATH + File.separator + "iquery");
                if (!folder.exists()) {
                    if (!folder.mkdirs()) {
                        return false;
                    }
                }
                //  数据库文件路径
                strDb = SurveyApp.USER_PATH + File.separator + "iquery" + File.separator + DbName;
                File file = new File(strDb);
                // A missing file is created with all three tables directly, so checkDb's column
                // additions are only needed for files that already exist. checkDb's result is not
                // read here, so the open continues whatever it returns.
                if (!file.exists()) {
                    mDb = SQLiteDatabase.openOrCreateDatabase(strDb, null);
                    if (null == mDb) {
                        return false;
                    }
                    //建立信息表
                    mDb.execSQL(iQueryCreateSql);

                    //建立多媒体文件表
                    mDb.execSQL(createMediaSql);

                    mDb.execSQL(createSatelliteImageryTable);

                } else {
                    mDb = SQLiteDatabase.openDatabase(strDb, null, SQLiteDatabase.OPEN_READWRITE);
                    checkDb();
                }
                // Checked after the open so that a file that was not produced on disk reports
                // false even when mDb was set.
                if (!file.exists()) {
                    return false;
                }
                if (null != mDb) {
                    // Write-ahead logging lets reads proceed in parallel with a write on this
                    // connection.
                    mDb.enableWriteAheadLogging();
                }
            } catch (Exception e) {
                return false;
            }
        }
        return null != mDb ? true : false;
    }

    /**
     * A null bean returns false without touching the database. The bean fills the ContentValues
     * itself, so IQueryBean defines the column set. replace deletes any row with the same id and
     * inserts the new one, so columns the bean does not put take their defaults instead of keeping
     * their old values.
     */
    public boolean addIQuery(IQueryBean iQueryBean) {
        if (null == iQueryBean) {
            return false;
        }
        LogUtils.i("iquery","addIQuery "+iQueryBean);

        try {
            ContentValues cv = new ContentValues();
            iQueryBean.putInfoContentValues(cv);
            mDb.replace(Table_IQuery, null, cv);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean addMedia(Media media) {
        if (null == media) {
            return false;
        }


        try {
            // A size of 0 is treated as unknown and recomputed from the file. Dividing by
            // (float)1024 keeps the fraction, so a value of 1536 from getFileSize is stored as 1.5
            // rather than 1.
            if(media.getMediaSize()==0 && !TextUtils.isEmpty(media.getLocalPath())){
                media.setMediaSize(FileUtil.getFileSize(media.getLocalPath())/(float)1024);
            }
            // replace rewrites the whole row keyed by f_id. Columns not put below, such as the _3D
            // and _2dfly fields, return to their defaults each time a media record is saved again.
            ContentValues cv = new ContentValues();
            cv.put("f_id", media.getId());
            cv.put("f_galleryid", media.getGalleryOrDailyTaskId());
            cv.put("f_type", media.getType());
            cv.put("f_time", media.getTime());
            cv.put("f_localpath", media.getLocalPath());
            cv.put("f_lon", media.getLon());
            cv.put("f_lat", media.getLat());
            cv.put("f_jdgd", media.getJdgd());
            cv.put("f_azimuth", media.getAzimuth());
            cv.put("f_roll", media.getRoll());
            cv.put("f_altitude", media.getAltitude());
            cv.put("f_yuntai", media.getYuntai());
            cv.put("f_jym",StringUtil.getString(media.getCheckCode(),"null",""));
            cv.put("f_pitch", media.getPitch());
            cv.put("f_shape", media.getShape());
            cv.put("f_cover_range", media.getCoverRange());
            cv.put("f_videorecord", media.getVideorecord());
            cv.put("f_serverpath", media.getServerpath());
            cv.put("f_mediatimelength", media.getTimeLength());
            cv.put("f_mediasize", media.getMediaSize());
            cv.put("f_mark", media.isMark()?1:0);
            cv.put("f_typetype", media.getTypeType());
            cv.put("f_isApply", media.isApplied()?1:0);
            cv.put("f_fileid", media.getFileId());
            cv.put("f_downloadurl", media.getDownloadUrl());
            cv.put("f_hash", media.getHash());
            cv.put("f_sm3", media.getHash_sm3());
            cv.put("f_psfyj", media.getPsfyj());

            // An empty result after StringUtil.getString stores SQL NULL. Otherwise the unmodified
            // getPsry value is stored, not the converted one.
            if(TextUtils.isEmpty(StringUtil.getString(media.getPsry(),"null",""))){
                cv.putNull("f_psry");
            }else{
                cv.put("f_psry", media.getPsry());
            }

            cv.put("f_psgd", media.getXdgd());
            //照片才记录焦距与尺寸
            if(media.getType()==Media.TYPE_PHOTO){
                cv.put("f_focal",media.getFocusLength());
                cv.put("f_35mmfocal",media.getFocusLength_35mm());
                cv.put("f_dimwidth",media.getDimWidth());
                cv.put("f_dimheight",media.getDimHeight());
            }
            mDb.replace(MEDIA_TABLE, null, cv);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * The match is on xcId, and every row with that xcId is updated. true means no exception was
     * thrown, so it is also returned when no row matched.
     */
    public boolean updateIQuery(ContentValues values, String whereVals) {
        String table = Table_IQuery;
        String where = "xcId=?";

        try {
            mDb.update(table, values, where, new String[]{whereVals});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Works like updateIQuery but is keyed on tbbh, so all rows sharing that tbbh are changed.
     */
    public boolean updateIQueryByTbbh(ContentValues values, String tbbh) {
        String table = Table_IQuery;
        String where = "tbbh=?";

        try {
            mDb.update(table, values, where, new String[]{tbbh});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the first matching row, or null when none matches or the query fails. String.valueOf
     * turns a null id into the text "null" because rawQuery rejects null bind values. A null id
     * therefore finds no row unless one is literally stored under that text.
     */
    public IQueryBean queryIQueryById(String id) {
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ? ",Table_IQuery);
            cursor = mDb.rawQuery(sql, new String[]{String.valueOf(id)});

            // The body returns on the first row, so the loop acts as an if; later rows are ignored
            // and the finally still closes the cursor.
            while (cursor.moveToNext()) {
                IQueryBean iQueryBean = new IQueryBean();
                iQueryBean.getInfoFromCursor(cursor);
                return iQueryBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Same first-row lookup as queryIQueryById, matched on tbbh. There is no order by, so when
     * several rows share one tbbh, which one comes back depends on SQLite's scan order.
     */
    public IQueryBean queryIQueryByTbbh(String tbbh) {
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where tbbh = ? ",Table_IQuery);
            cursor = mDb.rawQuery(sql, new String[]{String.valueOf(tbbh)});

            while (cursor.moveToNext()) {
                IQueryBean iQueryBean = new IQueryBean();
                iQueryBean.getInfoFromCursor(cursor);
                return iQueryBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns the first row with the given xcId or null, with the same null-to-"null" conversion.
     */
    public IQueryBean queryIQueryByXcId(String xcId) {
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where xcId = ? ",Table_IQuery);
            cursor = mDb.rawQuery(sql, new String[]{String.valueOf(xcId)});

            while (cursor.moveToNext()) {
                IQueryBean iQueryBean = new IQueryBean();
                iQueryBean.getInfoFromCursor(cursor);
                return iQueryBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * pageIndex is zero-based: pageIndex 2 with pageSize 20 gives limit 20 offset 40, which is
     * rows 41 to 60 counted from the newest createTime. A query error returns whatever rows were
     * already added, often an empty list, never null.
     */
    public List<IQueryBean> getIQueryList(int pageIndex, int pageSize) {
        List<IQueryBean> listIQuery = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),"select * from %s order by createTime desc limit %d offset %d ",
                    Table_IQuery,pageSize,(pageIndex*pageSize));


            cursor = mDb.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                IQueryBean iQueryBean = new IQueryBean();
                iQueryBean.getInfoFromCursor(cursor);
                listIQuery.add(iQueryBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return listIQuery;
    }

    //筛选查询
    public List<IQueryBean> getIQueryList(String keyword, int bizType, String time, List<LownerConfigInfo> list, SortType sortType, int pageIndex, int pageSize) {
        // Builds the where clause from the same four inputs hasFilter checks, with conditionCount
        // deciding when to insert " and ". User text goes through sqlEscapeString, which wraps it
        // in quotes and doubles any single quote, so keyword ab'c becomes tbbh like '%ab''c%'.
        List<IQueryBean> listIQuery = new ArrayList<>();
        Cursor cursor = null;
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        sql.append(Table_IQuery);

        int count = 0;
        if(CollectionUtil.isNotEmpty(list)) {
            for (LownerConfigInfo configInfo : list) {
                if (configInfo.isSelected) {
                    count++;
                }
            }
        }
        // Uses the same some-but-not-all rule as hasFilter. Unlike hasFilter, a null list is
        // handled here: count stays 0, so the && stops before list.size() is called.
        boolean hasLowerId = count>0&&count<list.size();

        if(!TextUtils.isEmpty(keyword) || bizType != -1 || !TextUtils.isEmpty(time) || hasLowerId) {
            int conditionCount = 0;
            sql.append(" where ");
            if(!TextUtils.isEmpty(keyword)){
                conditionCount++;

                sql.append("tbbh like ");
                sql.append(DatabaseUtils.sqlEscapeString("%" + keyword + "%"));
            }

            if(bizType != -1){
                if(conditionCount>0){
                    sql.append(" and ");
                }
                conditionCount ++;
                // bizType 0 keeps rows with no bizids, whether NULL or empty. Any other value
                // except -1 keeps rows with non-empty text; rows with NULL bizids fail that test
                // because a comparison with NULL never matches.
                if(bizType == 0){
                    sql.append("(bizids isNull or bizids = '')");
                }else {
                    sql.append("bizids != ''");
                }
            }

            if(!TextUtils.isEmpty(time)){
                if(conditionCount>0){
                    sql.append(" and ");
                }
                conditionCount ++;

                long star;
                // Only these three labels set a start time, taken from the matching TimeUtil
                // getter in milliseconds. Any other non-empty text uses 0, which still adds
                // createTime >= 0 and so keeps every row with a non-negative time.
                if ("当天".equals(time)) {
                    star = TimeUtil.getDayBegin().getTime();
                } else if ("本周".equals(time)) {
                    star = TimeUtil.getBeginDayOfWeek().getTime();
                } else if ("本月".equals(time)) {
                    star = TimeUtil.getBeginDayOfMonth().getTime();
                } else {
                    star = 0;
                }

                sql.append("createTime >= ");
                sql.append(star);
            }

            if(hasLowerId){
                if(conditionCount>0){
                    sql.append(" and ");
                }
                conditionCount ++;

                // The selected lowerIds are ORed inside parentheses so the group binds before the
                // surrounding and conditions. Each is a substring match, so lowerId 12 also
                // matches bizids containing 123.
                sql.append("(");
                int orCon = 0;
                for(LownerConfigInfo configInfo:list){
                    if(configInfo.isSelected){
                        if(orCon>0){
                            sql.append(" or ");
                        }
                        sql.append("bizids like ");
                        sql.append(DatabaseUtils.sqlEscapeString("%" + configInfo.lowerId + "%"));

                        orCon++;
                    }
                }
                sql.append(")");
            }
        }
        // Example with keyword A1, bizType 0, no time, all entries selected, sortType Desc and
        // page 0 of 20: select * from iquery where tbbh like '%A1%' and (bizids isNull or bizids =
        // '') order by createTime desc limit 20 offset 0. Any sortType other than Asc, null
        // included, sorts descending.
        sql.append(" order by createTime ");
        sql.append(sortType==SortType.Asc?"asc":"desc");

        sql.append(" limit ");
        sql.append(pageSize);
        sql.append(" offset ");
        sql.append((pageIndex * pageSize));

        LogUtils.i(Table_IQuery,"sql: "+sql);


        try {
            cursor = mDb.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                IQueryBean iQueryBean = new IQueryBean();
                iQueryBean.getInfoFromCursor(cursor);
                listIQuery.add(iQueryBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return listIQuery;
    }

    /**
     * Selects rows whose state equals IQueryStateDef.Finish and whose sddl and xhfl are both
     * non-empty; NULL in either column also excludes the row. Paging works as in getIQueryList.
     */
    public List<IQueryBean> getCanUploadIQueryList(int pageIndex, int pageSize) {
        List<IQueryBean> listIQuery = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),"select * from %s where state = %d and sddl != '' and xhfl != '' order by createTime desc limit %d offset %d ",
                    Table_IQuery,IQueryStateDef.Finish,pageSize,(pageIndex*pageSize));
            cursor = mDb.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                IQueryBean iQueryBean = new IQueryBean();
                iQueryBean.getInfoFromCursor(cursor);
                listIQuery.add(iQueryBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return listIQuery;
    }

    /**
     * Removes every iquery row and leaves media and satellite rows untouched.
     */
    public boolean deleteIQueryAll() {
        try {
            String table = Table_IQuery;
            mDb.delete(table, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * errMsg is cleared first, so it must not be null, and it receives the exception message on
     * failure. Deleting an id that does not exist still returns true.
     */
    public boolean deleteIQueryById(String id, StringBuffer errMsg) {
        errMsg.setLength(0);
        try {
            String table = Table_IQuery;
            String where = " id = ? ";
            mDb.delete(table, where, new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns media rows of the given gallery whose f_type is 1. err is cleared here and again
     * inside selectMedias.
     */
    public List<Media> getPhotos(String galleryid, StringBuffer err) {
        err.setLength(0);
        return selectMedias(
                String.format(Locale.getDefault(),"f_galleryid=? and (f_type=%d)", 1),
                new String[]{String.valueOf(galleryid)}, null, null, err);
    }

    /**
     * Returns all media rows for one iquery id, matched on f_galleryid. A null err throws from
     * setLength in selectMedias, which is called before its try.
     */
    public List<Media> selectMediasByIQueryId(String iQueryId, StringBuffer err) {
        return selectMedias("f_galleryid =? ", new String[]{iQueryId}, null, null, err);

    }

    /**
     * Because f_id is the primary key, the list holds at most one element; it is null on failure.
     */
    public List<Media> selectMediaById(String mediaId, StringBuffer err) {
        return selectMedias("f_id =? ", new String[]{mediaId}, null, null, err);
    }

    /**
     * Assembles raw SQL from three optional pieces. whereClause gets a where prefix unless it
     * already contains the text where, and having is an ordering that gets order by unless it
     * contains order. suffix, such as a limit, is appended as given. Only whereArgs are bound.
     * Returns an empty list when nothing matches, and null with errMsg set on any failure.
     */
    @SuppressLint("Range")
    public List<Media> selectMedias(String whereClause, String[] whereArgs, String having,
                                    String suffix, StringBuffer errMsg) {
        errMsg.setLength(0);
        List<Media> listMedia = null;
        Cursor cursor = null;
        try {
            listMedia = new ArrayList<>();
            String sql = "select * from " + MEDIA_TABLE + " ";
            if (!TextUtils.isEmpty(whereClause)) {
                if (!whereClause.contains("where")) {
                    whereClause = " where  " + whereClause;
                }
                sql += whereClause;
            }
            if (!TextUtils.isEmpty(having)) {
                if (!having.contains("order")) {
                    having = " order by " + having;
                }
                sql += having;
            }
            if (!TextUtils.isEmpty(suffix)) {
                sql += suffix;
            }

            LogUtils.i(Table_IQuery,"selectMedias "+sql);

            // The number of whereArgs must match the ? markers in whereClause; a mismatch throws,
            // and the method returns null.
            cursor = mDb.rawQuery(sql, whereArgs);
            while (cursor.moveToNext()) {
                Media media = new Media();
                media.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                media.setGalleryOrDailyTaskId(cursor.getString(cursor
                        .getColumnIndex("f_galleryid")));
                media.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                String time = cursor.getString(cursor.getColumnIndex("f_time"));
                media.setTime(time);
                media.setLocalPath(cursor.getString(cursor
                        .getColumnIndex("f_localpath")));
                media.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                media.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                media.setJdgd(cursor.getDouble(cursor.getColumnIndex("f_jdgd")));
                media.setAzimuth(cursor.getString(cursor
                        .getColumnIndex("f_azimuth")));
                media.setRoll(cursor.getString(cursor.getColumnIndex("f_roll")));
                media.setAltitude(cursor.getDouble(cursor
                        .getColumnIndex("f_altitude")));
                media.setYuntai(cursor.getDouble(cursor
                        .getColumnIndex("f_yuntai")));
                media.setCheckCode(cursor.getString(cursor.getColumnIndex("f_jym")));
                media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                media.setCoverRange(cursor.getString(cursor.getColumnIndex("f_cover_range")));
                media.setVideorecord(cursor.getString(cursor
                        .getColumnIndex("f_videorecord")));
                media.setServerpath(cursor.getString(cursor
                        .getColumnIndex("f_serverpath")));
                media.setTimeLength(cursor.getInt(cursor
                        .getColumnIndex("f_mediatimelength")));
                media.setMediaSize(cursor.getDouble(cursor
                        .getColumnIndex("f_mediasize")));
                media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
                media.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                media.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                media.setHash(cursor.getString(cursor.getColumnIndex("f_hash")));
                media.setHash_sm3(cursor.getString(cursor.getColumnIndex("f_sm3")));
                media.setPsfyj(cursor.getString(cursor.getColumnIndex("f_psfyj")));
                media.setRoll(cursor.getString(cursor.getColumnIndex("f_roll")));
                media.setDimWidth(cursor.getInt(cursor.getColumnIndex("f_dimwidth")));
                media.setDimHeight(cursor.getInt(cursor.getColumnIndex("f_dimheight")));
                media.setFocusLength(cursor.getDouble(cursor.getColumnIndex("f_focal")));
                // Stored as DOUBLE but truncated to int by the cast, so 26.7 becomes 26.
                media.setFocusLength_35mm((int)cursor.getDouble(cursor.getColumnIndex("f_35mmfocal")));

                // Only these two columns are guarded against being absent, where getColumnIndex
                // returns -1. The other reads rely on the columns existing, which checkDb ensures.
                if(cursor.getColumnIndex("f_psry") >=0){
                    media.setPsry(cursor.getString(cursor.getColumnIndex("f_psry")));
                }

                if(cursor.getColumnIndex("f_psgd") >=0){
                    media.setXdgd(cursor.getString(cursor.getColumnIndex("f_psgd")));
                }
                listMedia.add(media);
            }
        } catch (Exception e) {
            errMsg.append(e.getMessage());
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return listMedia;
    }

    /**
     * Applies the same where-prefix rule as selectMedias but appends having as given. It collects
     * only f_localpath values, skipping empty ones and the literal text null. Returns null with
     * errMsg set on failure, which deleteMedia treats as no files to remove.
     */
    @SuppressLint("Range")
    public List<String> getMediaPathList(String whereClause, String[] whereArgs, String having,
                                    StringBuffer errMsg) {
        errMsg.setLength(0);
        List<String> list = null;
        Cursor cursor = null;
        try {
            list = new ArrayList<>();
            String sql = "select * from " + MEDIA_TABLE + " ";
            if (!TextUtils.isEmpty(whereClause)) {
                if (!whereClause.contains("where")) {
                    whereClause = " where  " + whereClause;
                }
                sql += whereClause;
            }
            if (!TextUtils.isEmpty(having)) {
                sql += having;
            }

            LogUtils.i(Table_IQuery,"getMediaPathList "+sql);

            cursor = mDb.rawQuery(sql, whereArgs);
            while (cursor.moveToNext()) {
                if(cursor.getColumnIndex("f_localpath") >=0) {
                    String localPath = cursor.getString(cursor.getColumnIndex("f_localpath"));
                    if(TextUtils.isEmpty(localPath) || "null".equals(localPath)){
                        continue;
                    }
                    list.add(localPath);
                }
            }
        } catch (Exception e) {
            errMsg.append(e.getMessage());
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    //删除媒体记录及其本地文件
    public boolean deleteMedia(String whereClause, String[] whereArgs) {
        // Paths are read before the delete because the rows are the only record of them.
        // whereClause must be a bare condition without where: getMediaPathList adds the keyword
        // itself, and mDb.delete adds its own WHERE. A null whereClause deletes every media row
        // and every listed file. Files are removed only after the rows, and if the path listing
        // fails the rows are still deleted while the files stay.
        try {
            //在删除媒体记录之前需要获取记录的本地存储路径
            List<String> oldFilesList = getMediaPathList(whereClause,whereArgs,null,new StringBuffer());

            mDb.delete(MEDIA_TABLE, whereClause, whereArgs);//删除数据库记录

            if(CollectionUtil.isNotEmpty(oldFilesList)){
                for(String filePath : oldFilesList){
                    FileUtil.deleteFile(filePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Matches media of one iquery whose f_serverpath starts with serverPath, by appending % for
     * LIKE, and every such row gets values. For example, serverPath /a/b matches both /a/b/1.jpg
     * and /a/bc.jpg, and % or _ inside serverPath act as wildcards.
     */
    public boolean updateMediaIdByServerPath(ContentValues values, String IQueryId, String serverPath, StringBuffer errMsg) {
        errMsg.setLength(0);
        try {
            String table = MEDIA_TABLE;
            String where = "f_galleryid=? and f_serverpath like ?";
            mDb.update(table, values, where, new String[]{String.valueOf(IQueryId), serverPath + "%"});
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("updateMediaIdByServerPath error: " + e.getMessage());
            return false;
        }
        return true;
    }


    /**
     * Returns media of one iquery whose f_isApply is not 1. With the column default of 0 this
     * covers new rows, but a row holding NULL there is excluded.
     */
    public List<Media> getNeedUploadMedias(String IQueryId, StringBuffer err) {
        err.setLength(0);
        return selectMedias("f_galleryid=? and f_isApply!=1",
                new String[]{String.valueOf(IQueryId)}, null, null, err);
    }


    /**
     * Inserts a cache row only when no row has the same wkt, lon and lat; otherwise errMsg gets a
     * fixed message and nothing is written. The duplicate check uses geometry and position, not
     * requestId. The lookup binds String.valueOf of each Double, the same text that is stored, so
     * a null lon, lat or tbmj is stored and matched as the text null.
     */
    public void addSatelliteImagery(String requestId, String imageUrl,Double lon, Double lat,Double tbmj, String wkt, String localPath,String location, String cloudResultId,StringBuffer errMsg) {
        errMsg.setLength(0);

        String sql = "select * from "+Table_SatelliteImagery
                +" where wkt = ? and lon = ? and lat = ? limit 1";
        // A failing lookup, such as one on a database that could not be opened, fills errMsg.
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sql,new String[]{String.valueOf(wkt), String.valueOf(lon), String.valueOf(lat)});

            boolean exists = false;
            // limit 1 means at most one row is drained; exists only records whether a row came
            // back.
            while (cursor.moveToNext()) {
                exists = true;
            }

            if(!exists) {
                ContentValues values = new ContentValues();
                values.put("requestId", requestId);
                values.put("imageUrl", imageUrl);
                values.put("lon", String.valueOf(lon));
                values.put("lat", String.valueOf(lat));
                values.put("tbmj", String.valueOf(tbmj));
                values.put("wkt", wkt);
                values.put("localPath", localPath);
                values.put("location",location);
                values.put("cloudResultId", cloudResultId);
                mDb.insert(Table_SatelliteImagery,"",values);
            }else{
                errMsg.append("requestId 已经存在");
            }

        }catch (Exception e){
            errMsg.append(e);
        }finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Always returns a JSONObject. hasSatellite is written as false first and set to true only
     * when a matching row is copied in, with every field as its stored text. On an exception,
     * errMsg is set and the object may hold only hasSatellite false, so callers must check errMsg
     * or hasSatellite rather than test for null.
     */
    @SuppressLint("Range")
    public JSONObject getSatelliteImagery(String wkt,Double lon, Double lat, StringBuffer errMsg) {
        errMsg.setLength(0);

        String sql = "select * from "+Table_SatelliteImagery
                +" where wkt = ? and lon = ? and lat = ? limit 1";
        Cursor cursor = null;
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("hasSatellite",false);
            cursor = mDb.rawQuery(sql,new String[]{String.valueOf(wkt), String.valueOf(lon), String.valueOf(lat)});
            while (cursor.moveToNext()) {
                String requestId = cursor.getString(cursor.getColumnIndex("requestId"));
                String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
                String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
                String location = cursor.getString(cursor.getColumnIndex("location"));
                String cloudResultId = cursor.getString(cursor.getColumnIndex("cloudResultId"));

                String tlon = cursor.getString(cursor.getColumnIndex("lon"));
                String tlat =  cursor.getString(cursor.getColumnIndex("lat"));
                String tbmj = cursor.getString(cursor.getColumnIndex("tbmj"));
                String twkt = cursor.getString(cursor.getColumnIndex("wkt"));

                jsonObject.put("requestId",requestId);
                jsonObject.put("imageUrl",imageUrl);
                jsonObject.put("lon",tlon);
                jsonObject.put("lat",tlat);
                jsonObject.put("tbmj",tbmj);
                jsonObject.put("wkt",twkt);
                jsonObject.put("localPath",localPath);
                jsonObject.put("location",location);
                jsonObject.put("cloudResultId",cloudResultId);
                jsonObject.put("hasSatellite",true);

                // Returns on the first row; limit 1 means there is no second.
                return jsonObject;
            }

        }catch (Exception e){
            errMsg.append(e);
        }finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return jsonObject;
    }

    /**
     * Closes the shared connection and drops the singleton, so the next getInstance reopens the
     * file and reruns initDb, including checkDb's schema checks. Any instance obtained earlier
     * still uses the static mDb, which is now null.
     */
    public void clearInstance() {
        if (null != mDb) {
            mDb.close();
            mDb = null;
        }
        if (null != mInstance) {
            mInstance = null;
        }
    }

}
