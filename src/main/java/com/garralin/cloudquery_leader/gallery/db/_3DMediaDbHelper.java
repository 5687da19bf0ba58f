/*
 * Manages the 3D download columns of the media table (load state, zip state, download URL, unzip
 * path, total size and downloaded size) on a database handle supplied by the caller.
 * check3DMediaFields adds whichever of the six columns an older table lacks, with defaults for the
 * state and size columns. Rows are read from a caller's cursor or looked up by f_id. They are
 * written back through update3DMediaInfo, which doFlyMedias also uses to set rows in load state 98
 * or zip state 95 to Media._3DSTATE_PASUE. None of these methods is synchronized.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DbUtil;

import java.util.Locale;

public class _3DMediaDbHelper {

    private static final String Table_media = "media";

    private SQLiteDatabase database;
    private Context mContext;

    public _3DMediaDbHelper(Context context, SQLiteDatabase db) {
        mContext = context;
        database = db;
    }

    /**
     * 数据表存在但是缺少某个字段时补充该字段
     *
     * @param sbErr
     * @return
     */
    public boolean check3DMediaFields(StringBuffer sbErr) {
        // Columns are checked in a fixed order, and the method returns false at the first ALTER
        // that throws, so earlier columns may already exist. Calling it again adds only the
        // columns still missing.
        if (!DbUtil.checkColumnExists2(database, Table_media, "_3DdataLoadState", sbErr)) {
            try {
                // SQLite fills existing rows with the DEFAULT, so rows created before this column
                // read 99 here, and likewise 96 for _3DzipState below.
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3DdataLoadState INTEGER(4) DEFAULT 99 ", Table_media);
                database.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                sbErr.append("check3DMediaFields error: " + ex.getMessage());
                LogManager.saveErrLog(mContext, "check3DMediaFields error: " + ex.getMessage());
                return false;
            }
        }

        if (!DbUtil.checkColumnExists2(database, Table_media, "_3DzipState", sbErr)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3DzipState INTEGER(4) DEFAULT 96 ", Table_media);
                database.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                sbErr.append("check3DMediaFields error: " + ex.getMessage());
                LogManager.saveErrLog(mContext, "check3DMediaFields error: " + ex.getMessage());
                return false;
            }
        }

        if (!DbUtil.checkColumnExists2(database, Table_media, "_3DdownLoadUrl", sbErr)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3DdownLoadUrl VARCHAR ", Table_media);
                database.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                sbErr.append("check3DMediaFields error: " + ex.getMessage());
                LogManager.saveErrLog(mContext, "check3DMediaFields error: " + ex.getMessage());
                return false;
            }
        }

        if (!DbUtil.checkColumnExists2(database, Table_media, "_3dUnzipPath", sbErr)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3dUnzipPath VARCHAR ", Table_media);
                database.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                sbErr.append("check3DMediaFields error: " + ex.getMessage());
                LogManager.saveErrLog(mContext, "check3DMediaFields error: " + ex.getMessage());
                return false;
            }
        }

        // Sizes are REAL and default to 0, the same value update3DMediaInfo treats as unset.
        if (!DbUtil.checkColumnExists2(database, Table_media, "_3DtotalSize", sbErr)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3DtotalSize REAL DEFAULT 0 ", Table_media);
                database.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                sbErr.append("check3DMediaFields error: " + ex.getMessage());
                LogManager.saveErrLog(mContext, "check3DMediaFields error: " + ex.getMessage());
                return false;
            }
        }

        if (!DbUtil.checkColumnExists2(database, Table_media, "_3DdownSize", sbErr)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _3DdownSize REAL DEFAULT 0 ", Table_media);
                database.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                sbErr.append("check3DMediaFields error: " + ex.getMessage());
                LogManager.saveErrLog(mContext, "check3DMediaFields error: " + ex.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * 判断指定id的记录是否存在
     *
     * @param id
     * @return
     */
    public boolean checkFlyMediaExists(String id) {
        // Matches any row with this f_id regardless of f_type. getFlyMediaInfos uses it as a guard
        // before reading.
        String sql = "select * from " + Table_media + " where f_id = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{id});
        if (cursor != null && cursor.moveToNext()) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }



    /**
     * 根据图集id删除该图集下的3D媒体信息
     *
     * @param galleryId
     * @param sbErr
     * @return
     */
    public boolean delete3DMediaInfos(String galleryId, StringBuffer sbErr) {
        sbErr.setLength(0);
        if (TextUtils.isEmpty(galleryId)) {
            sbErr.append("delete3DMediaInfos galleryId 为NULL!");
            return false;
        }
        // Only f_type 4 rows of the gallery are removed. True is returned even if none match.
        database.delete(Table_media, "f_galleryid=? and f_type = ?", new String[]{galleryId, "4"});
        return true;
    }

    /**
     * 将加载状态为98或解压状态为95的记录的加载状态设置为91
     *
     * @return
     */
    public boolean doFlyMedias() {
        // Of these columns only f_id is read from the cursors below.
        String[] columns = new String[]{"f_id", "_3DdataLoadState", "_3DzipState", "_3DdownLoadUrl",
                "_3dUnzipPath", "_3DtotalSize", "_3DdownSize"};
        try {
            // The first pass covers rows with load state 98, and the second pass covers rows with
            // zip state 95. Each matching row gets its load state set to Media._3DSTATE_PASUE
            // through update3DMediaInfo, which also writes any other non-zero or non-null field
            // the new Media carries. A row matching both conditions is updated twice with the same
            // value.
            Cursor cursor = database.query(Table_media, columns, "_3DdataLoadState=?", new String[]{"98"}
                    , null, null, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("f_id"));
                Media media = new Media();
                media.setId(id);
                media.set_3DdataLoadState(Media._3DSTATE_PASUE);
                update3DMediaInfo(media);
            }
            cursor.close();
            cursor = database.query(Table_media, columns, "_3DzipState=?", new String[]{"95"}
                    , null, null, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("f_id"));
                Media media = new Media();
                media.setId(id);
                media.set_3DdataLoadState(Media._3DSTATE_PASUE);
                update3DMediaInfo(media);
            }
            cursor.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 根据Cursor获取数据库字段值
     *
     * @param cursor
     * @param media
     * @param sbErr
     * @return
     */
    public boolean get3DMediaInfo(Cursor cursor, Media media, StringBuffer sbErr) {
        // The cursor must be positioned on a row containing all six 3D columns. The null checks
        // append to sbErr without clearing it first.
        if (cursor == null) {
            sbErr.append("cursor is null!");
            return false;
        }

        if (media == null) {
            sbErr.append("media is null!");
            return false;
        }

        int _3DdataLoadState = cursor.getInt(cursor.getColumnIndex("_3DdataLoadState"));
        int _3DzipState = cursor.getInt(cursor.getColumnIndex("_3DzipState"));
        String _3DdownLoadUrl = cursor.getString(cursor.getColumnIndex("_3DdownLoadUrl"));
        String _3dUnzipPath = cursor.getString(cursor.getColumnIndex("_3dUnzipPath"));
        double _3DtotalSize = cursor.getDouble(cursor.getColumnIndex("_3DtotalSize"));
        double _3DdownSize = cursor.getDouble(cursor.getColumnIndex("_3DdownSize"));

        media.set_3DtotalSize(_3DtotalSize);
        media.set_3DdataLoadState(_3DdataLoadState);
        media.set_3DzipState(_3DzipState);
        media.set_3DdownLoadUrl(_3DdownLoadUrl);
        media.set_3DdownSize(_3DdownSize);
        media.set_3dUnzipPath(_3dUnzipPath);

        return true;
    }

    /**
     * 获取指定id的3D媒体信息
     *
     * @param id
     * @param media
     * @return
     */
    public boolean getFlyMediaInfos(String id, Media media) {
        // Returns false without touching media when no row has this id. Otherwise it copies the
        // six columns into media, and if several rows share the id the last one read wins.
        boolean bExist = checkFlyMediaExists(id);
        if (!bExist) {
            return false;
        }

        String[] columns = new String[]{"_3DdataLoadState", "_3DzipState", "_3DdownLoadUrl",
                "_3dUnzipPath", "_3DtotalSize", "_3DdownSize"};
        try {
            Cursor cursor = database.query(Table_media, columns, "f_id=?", new String[]{id},
                    null, null, null);
            while (cursor.moveToNext()) {
                double downSize = cursor.getDouble(cursor.getColumnIndex("_3DdownSize"));
                double totalSize = cursor.getDouble(cursor.getColumnIndex("_3DtotalSize"));
                int _3DdataLoadState = cursor.getInt(cursor.getColumnIndex("_3DdataLoadState"));
                int _3DzipState = cursor.getInt(cursor.getColumnIndex("_3DzipState"));
                String _3DdownLoadUrl = cursor.getString(cursor.getColumnIndex("_3DdownLoadUrl"));
                media.set_3dUnzipPath(cursor.getString(cursor.getColumnIndex("_3dUnzipPath")));
                media.set_3DdataLoadState(_3DdataLoadState);
                media.set_3DzipState(_3DzipState);
                media.set_3DdownSize(downSize);
                media.set_3DtotalSize(totalSize);
                media.set_3DdownLoadUrl(_3DdownLoadUrl);
            }
            cursor.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Writes only fields that hold a value: 0 for the int and double fields and null for the
     * strings mean unset. So a column cannot be set to 0 or null through this method. Example: a
     * Media with id X and only _3DdownSize 512.0 updates just _3DdownSize on row X. A Media with
     * every field unset writes nothing.
     */
    public void update3DMediaInfo(Media media) {
        if (media == null) {
            return;
        }
        int _3DdataLoadState = media.get_3DdataLoadState();
        String _3DdownLoadUrl = media.get_3DdownLoadUrl();
        int _3DzipState = media.get_3DzipState();
        String _3dUnzipPath = media.get_3dUnzipPath();
        double _3DtotalSize = media.get_3DtotalSize();
        double _3DdownSize = media.get_3DdownSize();

        if (_3DdataLoadState != 0 || _3DdownLoadUrl != null || _3DzipState != 0 || _3dUnzipPath != null
                || _3DtotalSize != 0 || _3DdownSize != 0) {
            ContentValues values = new ContentValues();
            if (_3DdataLoadState != 0) {
                values.put("_3DdataLoadState", _3DdataLoadState);
            }
            if (_3DzipState != 0) {
                values.put("_3DzipState", _3DzipState);
            }
            if (_3DdownLoadUrl != null) {
                values.put("_3DdownLoadUrl", _3DdownLoadUrl);
            }
            if (_3dUnzipPath != null) {
                values.put("_3dUnzipPath", _3dUnzipPath);
            }
            if (_3DtotalSize != 0) {
                values.put("_3DtotalSize", _3DtotalSize);
            }
            if (_3DdownSize != 0) {
                values.put("_3DdownSize", _3DdownSize);
            }
            // The row is chosen by media.getId(). The returned row count is ignored, so an unknown
            // id simply updates no row.
            database.update(Table_media, values, " f_id = ?", new String[]{media.getId()});
        }
    }


}
