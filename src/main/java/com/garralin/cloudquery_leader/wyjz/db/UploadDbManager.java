/*
 * Manages the UPTMP.db SQLite file used to stage missions and media for upload. initUptmpDb either
 * opens the existing file or replaces it with a fresh copy of the bundled asset, and it must run
 * first because every other method works through m_DbUPTMP. exportMissionToDb writes one Mission
 * row and then one Media row for each media fetched from WyjzDbManager. getUploadMission and
 * getUploadMedia read those rows back, while getMediaIsSuccess and updateMediaIsSuccess track each
 * media's IsSuccess flag. Failures are reported by returning false (or 0) and writing text into
 * the caller's StringBuffer, which most methods clear first.
 */
package com.garralin.cloudquery_leader.wyjz.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.UtilsAssetsFile;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UploadDbManager {
    public final static String UPTMP = "UPTMP.db";
    private static final String Table_Media = "Media";
    /**
     * Null until initUptmpDb succeeds; queries made before that throw inside their try blocks and
     * come back as errors.
     */
    public SQLiteDatabase m_DbUPTMP = null;
    private Context mContext = null;
    private static UploadDbManager mInstance;

    private UploadDbManager(Context context) {
        mContext = context;
    }

    /**
     * Keeps the first Context it is given; later calls return the same instance and ignore their
     * argument.
     */
    public static UploadDbManager getInstance(Context context) {
        if (mInstance == null)
            mInstance = new UploadDbManager(context);
        return mInstance;
    }

    /**
     * The mission row is written before its media rows, so if the media step fails, the mission
     * row already inserted stays in the database and false is returned. strBuffer then holds the
     * message of the step that failed.
     */
    public boolean exportMissionToDb(Mission mission, String sysTime, String checkCategory, StringBuffer strBuffer) {
        if (!writeMissionToDbExport(mission, strBuffer)) {
            return false;
        }
        if (!writeMissionMediaToDbExport(mission, sysTime, checkCategory, strBuffer)) {
            return false;
        }
        return true;
    }

    /**
     * When several rows match, the last one read wins. When none match or the query fails, the
     * result is 0, so only a non-empty strBuffer tells a failure from a media not yet sent.
     */
    public int getMediaIsSuccess(String id, StringBuffer strBuffer) {
        strBuffer.setLength(0);
        Cursor cursor = null;
        int iSuccess = 0;
        try {
            String sSQL = String.format(Locale.getDefault(),
                    "select IsSuccess from %s where ID = ?", Table_Media);

            cursor = m_DbUPTMP.rawQuery(sSQL, new String[]{String.valueOf(id)});
            while (cursor.moveToNext()) {
                iSuccess = cursor.getInt(0);
            }

            cursor.close();
            return iSuccess;
        } catch (Exception ex) {
            strBuffer.append("getMediaIsSuccess error: ");
            strBuffer.append(ex.toString());
            return iSuccess;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends to arrMedia without clearing it. Each row supplies only ID, PhotoPath and IsSuccess;
     * the rest of the media is filled by WyjzDbManager.getMediaDataAndMini, which is passed the
     * same strBuffer.
     */
    public boolean getUploadMedia(List<MissionMedia> arrMedia, String checkCategory, StringBuffer strBuffer) {
        strBuffer.setLength(0);

        Cursor cursor = null;
        try {
            String sSQL = String.format("select ID, PhotoPath,IsSuccess from %s", Table_Media);

            cursor = m_DbUPTMP.rawQuery(sSQL, null);

            while (cursor.moveToNext()) {
                MissionMedia media = new MissionMedia();

                media.id = cursor.getString(0);
                media.photoPath = cursor.getString(1);
                media.IsSuccess = cursor.getInt(2);

                WyjzDbManager.getInstance(mContext).getMediaDataAndMini(media, checkCategory, strBuffer);

                arrMedia.add(media);
            }

            return true;
        } catch (Exception ex) {
            strBuffer.append("getUploadMedia error: ");
            strBuffer.append(ex.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only the f_id of each staged mission is read, into new Mission objects appended to
     * arrMission; no other column is loaded.
     */
    public boolean getUploadMission(List<Mission> arrMission, StringBuffer strBuffer) {
        strBuffer.setLength(0);
        Cursor cursor = null;
        try {
            String sSQL = String.format("select f_id from Mission");

            cursor = m_DbUPTMP.rawQuery(sSQL, null);
            while (cursor.moveToNext()) {
                Mission mission = new Mission();

                mission.id = cursor.getString(0);

                arrMission.add(mission);
            }
            cursor.close();

            return true;
        } catch (Exception ex) {
            strBuffer.append("getUploadMission error: ");
            strBuffer.append(ex.toString());
            return false;
        } finally {
            if(cursor!=null)
                cursor.close();
        }
    }

    /**
     * With bRecreate false, the existing file is opened as is. With true, any existing file is
     * deleted and a fresh copy of the UPTMP.db asset is exported to the same path before opening,
     * which discards all staged rows.
     */
    public boolean initUptmpDb(Boolean bRecreate, StringBuffer strBuffer) {
        strBuffer.setLength(0);
        String uptmpPath = SurveyApp.WYJZ_DB_DIR_PATH + File.separator + UPTMP;
        if (!bRecreate) {
            try {
                m_DbUPTMP = SQLiteDatabase.openDatabase(uptmpPath, null, SQLiteDatabase.OPEN_READWRITE);
                return true;
            } catch (Exception ex) {
                strBuffer.append("init UPTMP.db error: ");
                strBuffer.append(ex.toString());
                return false;
            }
        } else {
            File fl = new File(uptmpPath);
            if (fl.exists())
                fl.delete();
            // Re-checks existence, so the asset is copied only if the delete actually removed the
            // file.
            if (!fl.exists()) {
                UtilsAssetsFile.exportAssetFile(mContext, UPTMP, uptmpPath, true);
            }
        }
        Cursor cursor = null;
        try {
            m_DbUPTMP = SQLiteDatabase.openDatabase(uptmpPath, null, SQLiteDatabase.OPEN_READWRITE);
            // Querying the mission table right after opening makes a copy without that table fail
            // here with false; the f_jkbsm column lookup only feeds the log line.
            String sql = "select * from mission";
            cursor = m_DbUPTMP.rawQuery(sql, null);
            int colIndex = cursor.getColumnIndex("f_jkbsm");
            boolean bFilled = colIndex != -1;
            Log.i("test", "initUptmpDb: " + bFilled);

            return true;
        } catch (Exception ex) {
            strBuffer.append("init UPTMP.db error: ");
            strBuffer.append(ex.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean updateMediaIsSuccess(String id, int iSuccess, StringBuffer strBuffer) {
        strBuffer.setLength(0);

        try {
            // iSuccess is formatted into the SQL text as an integer, while the ID is bound as a
            // parameter.
            String sSQL = String.format(Locale.getDefault(),
                    "update %s set IsSuccess = %d where ID = ?", Table_Media, iSuccess);
            m_DbUPTMP.execSQL(sSQL, new Object[]{String.valueOf(id)});

            return true;
        } catch (Exception ex) {
            strBuffer.append("updateMediaIsSuccess error: ");
            strBuffer.append(ex.toString());
            return false;
        }
    }

    /**
     * Builds a storage path for the media, stores it in media.photoPath (overwriting any earlier
     * value) and inserts one Media row with IsSuccess 0. The path is
     * media/areaCode/layerType/jcbh/sysTime/millis/type/… and ends in subType/index.jpg for type
     * 1, type/index.jpg for type 2, and index.mp4 for any other type. For example, type 1 with
     * areaCode 110101, layerType T1, jcbh J7, subType 3 and index 2 gives
     * media/110101/T1/J7/<sysTime>/<millis>/1/3/2.jpg.
     */
    public boolean writeMediaToDbExport(MissionMedia media, String sysTime, String layerType, StringBuffer strBuffer) {
        Long timeStamp = System.currentTimeMillis();

        StringBuilder tagSB = new StringBuilder();
        strBuffer.setLength(0);

        if (media.type == 1) {
            tagSB.append("media/").append(media.areaCode)
                    .append("/").append(layerType).append("/")
                    .append(media.jcbh).append("/")
                    .append(sysTime).append("/").append(timeStamp).append("/")
                    .append(media.type).append("/").append(media.subType).append("/")
                    .append(media.index).append(".jpg");
        } else if (media.type == 2) {
            tagSB.append("media/").append(media.areaCode)
                    .append("/").append(layerType).append("/")
                    .append(media.jcbh).append("/")
                    .append(sysTime).append("/").append(timeStamp).append("/")
                    .append(media.type).append("/").append(media.type).append("/")
                    .append(media.index).append(".jpg");
        } else {
            tagSB.append("media/").append(media.areaCode)
                    .append("/").append(layerType).append("/")
                    .append(media.jcbh).append("/")
                    .append(sysTime).append("/").append(timeStamp).append("/")
                    .append(media.type).append("/")
                    .append(media.index).append(".mp4");
        }
        media.photoPath = tagSB.toString();
        String videoInfo = StringUtil.getString(media.videoInfo, "null", "");
        try {
            // Numbers are formatted into the SQL with Locale.US so %f always uses a dot. Strings
            // are bound as parameters, and String.valueOf turns a null object field into the text
            // "null".
            String sql = String.format(Locale.US,
                    "insert into Media(ID, Jcbh,Jctbid, Type, UpdateTime," +
                            "Angle,Lon, Lat, AreaCode, SubType, MediaIndex, PhotoPath,IsSuccess," +
                            "layerType, checkcode,VideoInfo) " +
                            "values(?, ?, ?, %d, ?, %f, %f, %f," +
                            "?, %d, %d, ?, %d, ?, ?, ?)",
                    media.type, media.angle, media.pos.dLon, media.pos.dLat,
                    media.subType, media.index, 0);

            m_DbUPTMP.execSQL(sql, new Object[]{
                    String.valueOf(media.id), String.valueOf(media.jcbh), String.valueOf(media.jctbid),
                    String.valueOf(media.updateTime), String.valueOf(media.areaCode),
                    String.valueOf(media.photoPath), String.valueOf(layerType),
                    String.valueOf(media.checkCode), String.valueOf(videoInfo)});
            return true;
        } catch (Exception ex) {
            strBuffer.append("writeMediaToDbExport error: ");
            strBuffer.append(ex.toString());
            return false;
        }
    }

    /**
     * Every media of the mission is loaded into a fresh list and written in order, with
     * mission.taskCode passed as the layerType path segment. Writing stops at the first failing
     * media and leaves earlier rows inserted; with no media, the method returns true.
     */
    public boolean writeMissionMediaToDbExport(Mission mission, String sysTime, String checkCategory, StringBuffer strBuffer) {
        List<MissionMedia> arrMedias = new ArrayList<>();
        WyjzDbManager.getInstance(mContext).getMissionMediasByMissionId(mission.id, arrMedias, checkCategory, strBuffer);

        for (int i = 0; i < arrMedias.size(); i++) {
            if (!writeMediaToDbExport(arrMedias.get(i), sysTime, mission.taskCode, strBuffer)) {
                return false;
            }
        }

        return true;
    }

    /**
     * For a mission the user created (isMyCreate), f_tbbh gets ylTbbh and f_jkbsm gets tbbh;
     * otherwise f_tbbh gets tbbh and f_jkbsm is empty. The WKT shape is parsed with JTS and stored
     * as WKB bytes in f_shape, so an unparsable shape fails before any insert.
     */
    public boolean writeMissionToDbExport(Mission mission, StringBuffer strBuffer) {
        int isWyjx = mission.isMyCreate ? 1 : 0;
        strBuffer.setLength(0);
        String tbbh = (isWyjx == 1) ? mission.ylTbbh : mission.tbbh;
        String tbbh2 = (isWyjx == 1) ? mission.tbbh : "";
        try {
            // The %f and %d values fill f_xzb, f_yzb, f_tbmj, f_isMyCreate and f_wyjg; the nine ?
            // placeholders take the bound array in column order.
            String sql = String.format(Locale.US,
                    "insert into Mission(f_id,f_xzqdm,f_xzqmc," +
                            "f_xzb,f_yzb,f_tbmj, f_tbbh, f_jkbsm, f_layerType_code," +
                            "f_isMyCreate, f_wyjl, f_wyjg,f_wylx,f_shape)" +
                            "values(?,?,?,%f,%f, %f,?,?,?,%d,?,%d,?,?)",
                    mission.center.dLon, mission.center.dLat, mission.tbmj,
                    isWyjx, mission.wyjg);

            WKTReader reader = new WKTReader();
            Geometry geom = reader.read(mission.shape);
            byte[] bytes = new WKBWriter().write(geom);
            m_DbUPTMP.execSQL(sql, new Object[]{
                    String.valueOf(mission.id), String.valueOf(mission.xzqdm), String.valueOf(mission.xzqmc),
                    String.valueOf(tbbh), String.valueOf(StringUtil.getString(tbbh2, "")),
                    String.valueOf(mission.taskCode), String.valueOf(mission.wyjl),
                    String.valueOf(mission.wylx), bytes});

            return true;
        } catch (Exception ex) {
            strBuffer.append("writeMissionToDbExport error: ");
            strBuffer.append(ex.toString());
            return false;
        }
    }

    /**
     * Closes the handle but leaves m_DbUPTMP set, so initUptmpDb must run again before further
     * use. strBuffer is not cleared here.
     */
    public boolean closeUPTMPDb(StringBuffer strBuffer) {
        try {
            if (m_DbUPTMP != null) {
                m_DbUPTMP.close();
            }
        } catch (Exception ex) {
            strBuffer.append("closeUPTMPDb error: ");
            strBuffer.append(ex.toString());
            return false;
        }

        return true;
    }
}
