/*
 * Reads gallery media rows and task batch names from one shared SQLite database into lists
 * supplied by the caller, and reports each failure through a StringBuffer and a false result.
 * Media loading builds each Media from the base columns, then lets the optional 3D and flight
 * helpers fill extra fields from the same cursor row. Batch loading collects distinct batch names
 * and puts every blank one under a single label. Both methods clear their output list first, so a
 * failed call can leave that list partly filled.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {

    private Context                m_context;
    /**
     * Static, so every instance of the manager queries the same database handle.
     */
    private static SQLiteDatabase  m_DbGallery;
   
    /**
     * Optional; when null, the extra flight-media fields of each Media are left unset.
     */
    private _2DMediaFlyDbHelper _2dflyDbHelper;
    /**
     * Optional; when null, the extra 3D-media fields of each Media are left unset.
     */
    private _3DMediaDbHelper dMediaDbHelper;

    /**
     * Returns only the gallery's rows with f_isApply 0, sorted by the stored f_time text in
     * descending order, so ordering follows the string form of the time.
     */
    public boolean getLocalMediaListByGalleryIdFromDb(String galleryId, List<Media> list, StringBuffer msg) {
        msg.setLength(0);
        list.clear();
        // Table and column names are formatted into the SQL, and only the gallery id is bound as a
        // parameter.
        String strSql = String.format("select * from %s where %s=? and f_isApply = 0 order by %s desc", "media",
                "f_galleryid", "f_time");
        Cursor cursor = null;
        try {
            cursor = m_DbGallery.rawQuery(strSql, new String[]{String.valueOf(galleryId)});
            while (cursor.moveToNext()) {
                Media media = new Media();
                media.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                media.setGalleryOrDailyTaskId(galleryId);
                media.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                media.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                media.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localpath")));
                media.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                media.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                media.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                media.setMediaSize(cursor.getInt(cursor.getColumnIndex("f_mediasize")));
                // Flag columns are stored as integers, and only the value 1 reads as true.
                media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_type_type")));
                media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
                media.setCheckCode(cursor.getString(cursor.getColumnIndex("f_jym")));
                //获取3d和飞控影像的特殊字段数据
                if(dMediaDbHelper != null)
                    dMediaDbHelper.get3DMediaInfo(cursor ,media ,msg);
                if(_2dflyDbHelper != null)
                    _2dflyDbHelper.get2DFlyMediaInfo(cursor ,media ,msg);
                //将媒体添加到列表
                list.add(media);

            }
            // On success the cursor is closed here; the catch block closes it when the loop
            // throws.
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            msg.append("getMediaListByGalleryIdFromDb error: ");
            msg.append(e.toString());
            LogManager.saveErrLog(m_context, "getMediaListByGalleryIdFromDb error: " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 获取批次列表（去重，空批次显示为“其他”）
     */
    public boolean getLzgdBatchList(List<BatchFilterBean> batchFilterBeanlist, StringBuffer strErr) {
        // The error text is reset even when the list argument is rejected as null.
        strErr.setLength(0);

        if (null == batchFilterBeanlist) {
            strErr.append("getLzgdBatchList error: getLzgdBatchList cannot be null");
            return false;
        }
        batchFilterBeanlist.clear();
        String strBatch;

        // The fixed business id is formatted straight into the SQL, so the query below runs with
        // no bind arguments.
        String whereClag = String.format("f_bizid = '%s'", "-7");
        String sql = String.format(Locale.getDefault(), "select %s from %s where %s",
                "f_sjpc",
                "tb_app_task_lzgd_prj",
                whereClag);
        Cursor cursor = null;
        try {
            cursor = m_DbGallery.rawQuery(sql, null);
            while (cursor.moveToNext()) {

                strBatch = StringUtil.getStringIgnoreCase(cursor.getString(0), "null", "");

                BatchFilterBean Bfb;
                // Every empty batch value maps to the 其他 label, so all blank rows merge into one
                // entry.
                if (!TextUtils.isEmpty(strBatch)) {
                    Bfb = new BatchFilterBean(strBatch, false);
                } else {
                    //显示其他
                    Bfb = new BatchFilterBean("其他", false);
                }

                boolean bExit = false;
                // A linear scan keeps the first-seen order and drops repeats; for example, rows
                // "A", "", "A", "" give [A, 其他].
                for (BatchFilterBean kbt : batchFilterBeanlist) {
                    if (Bfb.getBatch().equals(kbt.getBatch())) {
                        bExit = true;
                        break;
                    }
                }
                if (!bExit) {
                    batchFilterBeanlist.add(Bfb);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            strErr.append("getLzgdBatchList error: ");
            strErr.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getLzgdBatchList error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

}
