/*
 * Reads cloud analysis results from two SQLite databases into entity lists: image records,
 * key-area records, land-grade records and land-type records. m_DbCloudDownload holds downloaded
 * results, and m_DbCloud is a static cache shared by every instance. Each method clears the
 * caller's StringBuffer, runs rawQuery, maps each cursor row to a new entity and closes the main
 * cursor in finally. On an exception most methods write a message into the buffer, save it through
 * LogManager and return false or null. Entities read from the download database take cloudId from
 * getCloudIdFromDbPath; cache reads filter rows by a cloudId or id argument instead.
 */
package com.garralin.cloudquery_leader.cloud.db;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.KeyAreaEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 云数据库操作
 */
public class CloudDbManager {

    /**
     * 云下载结果db
     */
    public SQLiteDatabase m_DbCloudDownload = null;
    /**
     * 云缓存结果db
     */
    public static volatile SQLiteDatabase m_DbCloud = null;
    /**
     * Used only as the Context for LogManager.saveErrLog and UserDbManager.getInstance.
     */
    private Context mContext;


    /*
     *云下载数据库读写
     */
    /**
     * 从 云下载db 获取图斑信息
     */
    public boolean getCloudImageFromDownCloudNew(String tableName, List<ImageEntity> imageEntities, StringBuffer s) {
        // A null list or empty table name returns true before s or the list are touched, so both
        // keep whatever they held before the call.
        if (TextUtils.isEmpty(tableName) || imageEntities == null)
            return true;

        s.setLength(0);
        imageEntities.clear();
        // Records whether the table has an image_type column; the row loop checks it again before
        // reading that column.
        boolean columExists = false;
        String sql = "";
        Cursor oCursor = null;
        try {
            // Probing optional columns first lets one query fit tables with different layouts,
            // since naming a column the table lacks would make rawQuery throw.
            columExists = DbUtil.checkColumnExists2(m_DbCloudDownload, tableName, "image_type", s);
            boolean bImagePath = DbUtil.checkColumnExists2(m_DbCloudDownload, tableName, "image_path", s);
            boolean bImageWkt = DbUtil.checkColumnExists2(m_DbCloudDownload, tableName, "image_wkt", s);
            // With only image_path present, table T gives "select id, date, image_path from T".
            // The table name goes into the text because SQLite placeholders cannot stand for
            // identifiers.
            sql = String.format(Locale.getDefault(), "select id, date" + (bImagePath ? ", image_path" : "") + (columExists ? ", image_type" : "") + (bImageWkt ? ", image_wkt" : "") + " from %s", tableName);
            if ("GJZRBHQ_Analyze_Image".equals(tableName)) {
                Log.i("haha", "getCloudImageFromDownCloudNew: " + sql);
            }
            // The row loop below also runs a second query per row on the same database while this
            // cursor is still open.
            oCursor = m_DbCloudDownload.rawQuery(sql, null);
            while (oCursor.moveToNext()) {
                ImageEntity imageEntity = new ImageEntity();
                // Every entity from one call gets the same cloudId, because it comes from the
                // database object and not from the row.
                imageEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                imageEntity.id = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("id")), "null", "");
                imageEntity.date = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("date")), "null", "");
                // getColumnIndex returns -1 when the column was left out of the select list, so
                // this test follows bImagePath.
                if (oCursor.getColumnIndex("image_path") != -1)
                    imageEntity.imgPath = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("image_path")), "null", "");

                // When the table has no image_type column, imageType keeps ImageEntity's default
                // value.
                if (columExists) {
                    imageEntity.imageType = oCursor.getInt(oCursor.getColumnIndex("image_type"));
                }
                if (oCursor.getColumnIndex("image_wkt") != -1)
                    imageEntity.wkt = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("image_wkt")), "null", "");

                // The layer_pic blob is fetched by id in a separate query, which keeps it out of
                // the main select list. If several rows share an id, the last one's blob wins. If
                // the table has no layer_pic column this query throws, and the whole call returns
                // false.
                String sql1 = String.format(Locale.getDefault(), "select layer_pic from %s where id = ?", tableName);
                Cursor oCursor1 = m_DbCloudDownload.rawQuery(sql1, new String[]{imageEntity.id});
                while (oCursor1.moveToNext()) {
                    imageEntity.layerPic = oCursor1.getBlob(oCursor1.getColumnIndex("layer_pic"));
                }
                oCursor1.close();
                imageEntities.add(imageEntity);
            }
            oCursor.moveToNext();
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
        // The buffer is cleared before the guard here. Empty arguments and failures both return
        // null, while a table with no matching rows returns an empty list.
        s.setLength(0);
        if (TextUtils.isEmpty(cloudId) || TextUtils.isEmpty(tabName))
            return null;

        boolean columExists = false;
        String sql = "";
        Cursor oCursor = null;
        List<ImageEntity> imageEntities = new ArrayList<>();
        try {
            // Only image_path is probed; image_type is always selected, so a table without that
            // column makes the query throw and the method return null.
            columExists = DbUtil.checkColumnExists2(m_DbCloud, tabName, "image_path", s);
            if (columExists)
                sql = String.format(Locale.getDefault(), "select id, date, image_path, image_type from %s where cloudId = ?", tabName);
            else
                sql = String.format(Locale.getDefault(), "select id, date, image_type from %s where cloudId = ?", tabName);
            // The cloudId argument is bound as a parameter, so only rows of that cloud result are
            // read.
            oCursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while (oCursor.moveToNext()) {
                ImageEntity imageEntity = new ImageEntity();
                imageEntity.id = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("id")), "null", "");
                imageEntity.date = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("date")), "null", "");
                if (columExists)
                    imageEntity.imgPath = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("image_path")), "null", "");

                imageEntity.imageType = oCursor.getInt(oCursor.getColumnIndex("image_type"));
                // A blob is loaded only when the row has no image path. It is matched on both id
                // and cloudId because the cache holds rows from several cloud results in one
                // table.
                if (TextUtils.isEmpty(imageEntity.imgPath)) {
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

    /**
     * Returns the layer_pic of the last matching row. It returns an empty array when no row
     * matches, and null on empty arguments or on failure.
     */
    public byte[] getCloudImgFromCloud(String cloudId, String tableName, StringBuffer s) {
        s.setLength(0);
        if (TextUtils.isEmpty(cloudId) || TextUtils.isEmpty(tableName))
            return null;

        byte[] layer_pic = new byte[0];
        String sql = "";
        Cursor oCursor = null;
        try {
            // "select *" pulls every column of each matching row, but only layer_pic is read.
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
     * Reads every row of the fixed table KeyArea_Analyze in the download database. A null list
     * returns true without querying.
     */
    public boolean getCloudKeyAreaFromDownCloud(List<KeyAreaEntity> keyAreaEntities, StringBuffer s) {
        s.setLength(0);
        if (keyAreaEntities == null)
            return true;
        keyAreaEntities.clear();

        String sql = "";
        Cursor oCursor = null;
        try {
            // The table name is a constant, so this yields "select * from KeyArea_Analyze".
            sql = String.format(Locale.getDefault(), "select * from %s", "KeyArea_Analyze");
            oCursor = m_DbCloudDownload.rawQuery(sql, null);
            while (oCursor.moveToNext()) {
                KeyAreaEntity keyAreaEntity = new KeyAreaEntity();
                keyAreaEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                keyAreaEntity.id = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("id")), "null", "");
                keyAreaEntity.date = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("date")), "null", "");
                keyAreaEntity.lx = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("lx")), "null", "");
                // The lx and bhqmc text columns are copied as they stand, with the same getString
                // conversion used for id and date.
                keyAreaEntity.bhqmc = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("bhqmc")), "null", "");

                // The mj column is read with getDouble.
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
     * Same mapping as getCloudKeyAreaFromDownCloud, but over KeyArea_Water_Analyze. Its error text
     * uses the same prefix, so the saved log does not show which of the two tables failed.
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
     * Unlike the key-area readers, this guard runs before s is cleared, so a null list leaves the
     * buffer untouched.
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
                // landGrade comes from land_grade, value from mj and persent from percent.
                landgradeInfo.landGrade = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("land_grade")), "null", "");
                landgradeInfo.value = oCursor.getDouble(oCursor.getColumnIndex("mj"));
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

    /**
     * Reads land-grade rows of one cloud result from the cache table named by queryItem. Null or
     * empty inputs return true with nothing read.
     */
    public boolean getCloudLandGradeValueDetailFromCloud(CloudQueryItem queryItem, String cloudId, List<LandGradeEntity> landGradeEntities, StringBuffer s) {
        if (landGradeEntities == null || queryItem == null || TextUtils.isEmpty(queryItem.getTablename()) || cloudId == null)
            return true;

        s.setLength(0);
        landGradeEntities.clear();
        String sql = "";
        Cursor oCursor = null;
        try {
            // Columns are read by position below, in this select order: 0 id, 1 cloudId, 2 date, 3
            // land_grade, 4 mj, 5 percent. Changing the list means changing those indexes.
            sql = String.format(Locale.getDefault(), "select id, cloudId, date, land_grade, mj, percent from %s where cloudId = ?", queryItem.getTablename());
            oCursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while (oCursor.moveToNext()) {
                LandGradeEntity landgradeInfo = new LandGradeEntity();
                // The cloudId comes from the argument, so column 1 is never read.
                landgradeInfo.cloudId = cloudId;
                landgradeInfo.id = StringUtil.getString(oCursor.getString(0), "null", ""); //id
                landgradeInfo.date = StringUtil.getString(oCursor.getString(2), "null", "");
                landgradeInfo.landGrade = StringUtil.getString(oCursor.getString(3), "null", "");
                landgradeInfo.value = oCursor.getDouble(4);
                // A row whose area formats to exactly "0.0" under Constant.DF_CLOUD_RESULT_DISPLAY
                // is skipped before its percent and label are read.
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(landgradeInfo.value).equals("0.0"))
                    continue;
                landgradeInfo.persent = oCursor.getDouble(5);
                // Each kept row looks up its display label through UserDbManager from the
                // land_grade code.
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

    /**
     * Reads all rows of LandType_Analyze from the download database. A null list returns true
     * without touching s.
     */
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
                // The date column is optional. When the table lacks it, date is set to an empty
                // string rather than read.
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

    /**
     * Reads land-type detail rows for one id from the cache table named by queryItem. The entities
     * get no cloudId and no date.
     */
    public boolean getCloudLandTypeValueDetailFromCloud(CloudQueryItem queryItem, String id, List<LandTypeEntity> landtypeEntities, StringBuffer s) {
        if (queryItem == null || TextUtils.isEmpty(queryItem.getTablename()) || id == null || landtypeEntities == null)
            return true;

        s.setLength(0);
        landtypeEntities.clear();
        String sql = "";
        Cursor oCursor = null;
        try {
            // Only rows whose date equals the empty string match; rows with a NULL date are left
            // out, because NULL = '' is not true in SQL.
            sql = String.format(Locale.getDefault(), "select * from %s where id = ? and date = ''", queryItem.getTablename());
            oCursor = m_DbCloud.rawQuery(sql, new String[]{id});
            while (oCursor.moveToNext()) {
                LandTypeEntity landtypeInfo = new LandTypeEntity();
                landtypeInfo.code = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("code")), "null", "");
                landtypeInfo.name = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("name")), "null", "");
                landtypeInfo.mj = oCursor.getDouble(oCursor.getColumnIndex("mj"));
                // Rows with a zero-formatted area are dropped, as in the land-grade detail reader.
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
     * Builds name/value pairs for one id from the cache copy of LandType_Analyze. A null id or
     * list returns true with nothing read.
     */
    public boolean getCloudLandTypeValueFromCloud(String id, List<ValueEntity> valueEntities, StringBuffer s) {
        if (id == null || valueEntities == null)
            return true;

        s.setLength(0);
        valueEntities.clear();
        String sql = "";
        Cursor oCursor = null;
        try {
            // The table name is fixed here rather than taken from a CloudQueryItem.
            sql = String.format(Locale.getDefault(), "select * from %s where id = ?", "LandType_Analyze");
            oCursor = m_DbCloud.rawQuery(sql, new String[]{id});
            while (oCursor.moveToNext()) {
                ValueEntity valueEntity = new ValueEntity();
                String name = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("name")), "null", "");
                // The display name joins code and name with an underscore: code "A1" and name
                // "Forest" give "A1_Forest".
                valueEntity.name = StringUtil.getString(oCursor.getString(oCursor.getColumnIndex("code")), "null", "") + "_" + name;
                valueEntity.value = oCursor.getDouble(oCursor.getColumnIndex("mj"));
                // Pairs whose area formats to "0.0" are left out, so the list holds only non-zero
                // areas.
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

}
