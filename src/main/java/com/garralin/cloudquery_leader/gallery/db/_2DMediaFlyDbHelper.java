/*
 * Reads, writes and deletes the two 2D fly-view columns of the media table, using a database
 * handle the caller passes in. It also adds those columns when an older table lacks them. Every
 * public method is synchronized on the helper, so calls through one helper run one at a time.
 * get2DFlyMediaInfo and update2DFlyMediaInfo name both columns, so check2DMediaFields has to have
 * added them before those methods run.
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

public class _2DMediaFlyDbHelper {

    private static final String Table_media = "media";

    private SQLiteDatabase database;
    private Context mContext;

    public _2DMediaFlyDbHelper(Context context, SQLiteDatabase db) {
        mContext = context;
        database = db;
    }

    /**
     * 数据表存在但是缺少某个字段时补充该字段
     *
     * @param sbErr
     * @return
     */
    public synchronized boolean check2DMediaFields(StringBuffer sbErr) {
        // Each column is checked and added separately. A failure on the second column returns
        // false after the first may already have been added.
        if (!DbUtil.checkColumnExists2(database, Table_media, "_2dflyViewUrl", sbErr)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _2dflyViewUrl VARCHAR ", Table_media);
                database.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                sbErr.append("check2DMediaFields error: " + ex.getMessage());
                LogManager.saveErrLog(mContext, "check2DMediaFields error: " + ex.getMessage());
                return false;
            }
        }

        if (!DbUtil.checkColumnExists2(database, Table_media, "_2dflyFormat", sbErr)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN _2dflyFormat VARCHAR ", Table_media);
                database.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                sbErr.append("check2DMediaFields error: " + ex.getMessage());
                LogManager.saveErrLog(mContext, "check2DMediaFields error: " + ex.getMessage());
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
    public synchronized boolean checkFlyMediaExists(String id) {
        // Any row with this f_id counts, whatever its f_type.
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
     * 根据图集id删除该图集下的2D飞行展示信息
     *
     * @param galleryId
     * @param sbErr
     * @return
     */
    public synchronized boolean deleteFly2DMediaInfos(String galleryId, StringBuffer sbErr) {
        sbErr.setLength(0);
        if (TextUtils.isEmpty(galleryId)) {
            sbErr.append("deleteFly2DMediaInfos galleryId 为NULL!");
            return false;
        }
        // Only rows of f_type 5 in the given gallery are removed. True is returned even when no
        // row matches.
        database.delete(Table_media, "f_galleryid=? and f_type = ?", new String[]{galleryId, "5"});
        return true;
    }



    /**
     * 根据Cursor获取数据库字段值
     *
     * @param cursor
     * @param media
     * @param sbErr
     * @return
     */
    public synchronized boolean get2DFlyMediaInfo(Cursor cursor, Media media, StringBuffer sbErr) {
        // The cursor must be positioned on a row that includes both fly columns. Only those two
        // fields of media are changed.
        if(cursor==null){
            sbErr.append("cursor is null!");
            return false;
        }
        if(media==null){
            sbErr.append("media is null!");
            return false;
        }

        String _2dflyViewUrl = cursor.getString(cursor.getColumnIndex("_2dflyViewUrl"));
        String _2dflyFormat = cursor.getString(cursor.getColumnIndex("_2dflyFormat"));

        media.setFlyViewUrl(_2dflyViewUrl);
        media.setFlyFormat(_2dflyFormat);

        return true;
    }

    public synchronized void update2DFlyMediaInfo(Media media){
        if(media==null){
            return;
        }

        String _2dflyFormat = media.getFlyFormat();
        String _2dflyViewUrl = media.getFlyViewUrl();
        // A null field means the column is left as is, so a Media with both fields null causes no
        // write. Example: format set and URL null updates only _2dflyFormat on the row whose f_id
        // equals media.getId().
        if(_2dflyFormat==null&&_2dflyViewUrl==null){
            return;
        }

        ContentValues values = new ContentValues();
        if(_2dflyFormat!=null){
            values.put("_2dflyFormat", _2dflyFormat);
        }
        if(_2dflyViewUrl!=null){
            values.put("_2dflyViewUrl", _2dflyViewUrl);
        }
        database.update(Table_media, values, " f_id = ?", new String[]{media.getId()});
    }


}
