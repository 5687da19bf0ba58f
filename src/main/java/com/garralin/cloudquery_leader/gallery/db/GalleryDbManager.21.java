/*
 * Reads task projects, counts, media times and sync times from a SQLite gallery database for list
 * and sync logic. Each method clears the output buffers or collections the caller passes in, runs
 * raw queries on the static m_DbGallery, and fills those outputs. Failure is reported through the
 * return value plus a message in the caller's error StringBuffer, which is also written with
 * LogManager. The project query builds one filter fragment shared by a page query and a count
 * query. Every method that opens a Cursor closes it in a finally block, on success or failure.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Callers pass StringBuffer and collection arguments as out-parameters; each method clears them
 * first, so stale contents from an earlier call never leak into a result.
 */
public class GalleryDbManager {
    /**
     * Used only as the context for LogManager error logs and for the getInstance call in the
     * media-time methods.
     */
    private Context m_context;

    /**
     * Static, so every instance queries the same handle; it must be opened before any query method
     * runs, or rawQuery throws and the method takes its error path.
     */
    private static SQLiteDatabase m_DbGallery;

    /**
     * Returns the total number of rows matching the filter, not the size of the page, so a caller
     * can work out the page count; rzgdPrjList receives only the current page. Returns -1 on a
     * null list or on any query failure.
     */
    public int getJflzPrjsFromDb(List<TaskJflzPrj> rzgdPrjList, FilterBean filter, List<BatchFilterBean> checkedBatchListBean, String tbbh, int pageIndex, StringBuffer error) {
        // Cleared up front so a non-empty error after the call always belongs to this call.
        error.setLength(0);
        if (rzgdPrjList == null) {
            error.append("getJflzPrjsFromDb rzgdPrjList cannot be null");
            return -1;
        }
        rzgdPrjList.clear();
        int nTotal = 0; //数据总个数

        Cursor cursor = null;
        Cursor cursorNum = null; //查询总条数用

        try {
            // Both queries start from the same table and the same fixed f_bizid, so every
            // condition appended later narrows both queries alike.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' ", "tb_app_task_lzgd_prj", "7");
            String sql_num = String.format(Locale.getDefault(), "select count(*) as num from %s where f_bizid = '%s' ", "tb_app_task_lzgd_prj", "7");
            if (!TextUtils.isEmpty(tbbh)) {
                // 单引号转义，避免拼接的 SQL 出错
                sql += " and f_tbbh like '%" + tbbh.replace("'", "''") + "%' ";
                // Matches tbbh anywhere in f_tbbh; with tbbh "A'1" the text becomes '%A''1%',
                // which SQLite reads as the literal A'1.
                sql_num += " and f_tbbh like '%" + tbbh.replace("'", "''") + "%' ";
            }

            // sb collects every extra condition; it is appended to the count query before paging
            // is added and to the row query after, so both share the filter.
            StringBuffer sb = new StringBuffer();
            // args holds values for the ? placeholders in sb; both queries receive the same array,
            // so their placeholder counts must stay equal.
            List<String> args = new ArrayList<>();
            // Only batches whose isSelect() is true count; an empty or all-unselected list adds no
            // batch condition at all.
            if (checkedBatchListBean != null && checkedBatchListBean.size() > 0) {
                List<BatchFilterBean> list = new ArrayList<>();
                for (BatchFilterBean b : checkedBatchListBean) {
                    if (b.isSelect()) {
                        list.add(b);
                    }
                }

                if (list.size() > 0) {
                    if (list.size() == 1) {
                        // The batch label 其他 selects rows with no batch, either empty or NULL,
                        // instead of a literal match.
                        if (list.get(0).getBatch().equals("其他")) {
                            sb.append(" and (f_sjpc = '' or f_sjpc is null) ");
                        } else {
                            sb.append(" and f_sjpc = ? ");
                            args.add(list.get(0).getBatch());
                        }
                    } else {
                        sb.append(" and ( ");
                        for (BatchFilterBean batch : list) {
                            if (batch.getBatch().equals("其他")) {
                                sb.append(" f_sjpc = '' or f_sjpc is null or");
                            } else {
                                sb.append(" f_sjpc = ? ");
                                args.add(batch.getBatch());
                                sb.append(" or");
                            }
                        }
                        // Each branch above ends in " or"; these three deletions drop that
                        // trailing space, o and r. With batches P1 and 其他 the fragment becomes "
                        // and (  f_sjpc = ?  or f_sjpc = '' or f_sjpc is null ) ".
                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                        sb.append(" ) ");
                    }
                }
            }

            if (filter != null) {
                if (filter.getFilters() != null && filter.getFilters().size() > 0) {

                    // 筛选 我的
                    if (filter.getFilters().contains("我的")) {
                        // The 我的 filter keeps rows the user created, plus any row whose f_status
                        // is not 0.
                        sb.append(" and ( f_ismycreate = 1 or f_status <> ");
                        sb.append(0);
                        sb.append(" ) ");
                    }

                    boolean isStatusSj = false;
                    boolean isXf = false;
                    boolean isTjTaskSate = false;
                    boolean isFw = false;
                    // First pass only decides which condition groups are needed, so a group's "
                    // and ( " is never opened without at least one term inside it.
                    for (String selecord : filter.getFilters()) {
                        if (selecord.contains("下发") || selecord.contains("新增")) {
                            isXf = true;
                        }
                        // One label can set several flags, since the state-code lookups and the
                        // substring checks are independent.
                        if (Gallery.getDcStateCode(selecord) != -1) {
                            isStatusSj = true;
                        }
                        if (Gallery.getTjStateCode(selecord) != -1) {
                            isTjTaskSate = true;
                        }
                        if (selecord.contains("图斑") || selecord.contains("房屋")) {
                            isFw = true;
                        }
                    }

                    // 筛选 调查状态
                    if (isStatusSj) {
                        sb.append(" and ( ");
                        for (String selecord : filter.getFilters()) {
                            int tag = Gallery.getDcStateCode(selecord);
                            if (tag != -1) {
                                sb.append(" f_status = ");
                                sb.append(tag);
                                sb.append(" or");
                            }
                        }

                        // Same three-character trim as in the batch group; it relies on every
                        // appended term ending with " or".
                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                        sb.append(")");
                    }

                    // 筛选 统计任务状态
                    if (isTjTaskSate) {
                        sb.append(" and ( ");
                        for (String selecord : filter.getFilters()) {
                            int tag = Gallery.getTjStateCode(selecord);
                            if (tag != -1) {
                                sb.append(" f_task_state_tj = ");
                                sb.append(tag);
                                sb.append(" or");
                            }
                        }

                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                        sb.append(")");
                    }
                    // 筛选 下发 与 新增
                    if (isXf) {
                        sb.append(" and ( ");

                        for (String selecord : filter.getFilters()) {
                            if (selecord.contains("下发")) {
                                sb.append(" f_ismycreate <> 1");
                                sb.append(" or");
                            }
                            if (selecord.contains("新增")) {
                                sb.append(" f_ismycreate = 1");
                                sb.append(" or");
                            }
                        }

                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                        sb.append(")");
                    }

                    // 筛选 图斑 与 房屋
                    if (isFw) {
                        sb.append(" and ( ");

                        for (String selecord : filter.getFilters()) {
                            if (selecord.contains("图斑")) {
                                sb.append(" f_type = 'TB'");
                                sb.append(" or");
                            }
                            if (selecord.contains("房屋")) {
                                sb.append(" f_type = 'FW'");
                                sb.append(" or");
                            }
                        }

                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                        sb.append(")");
                    }
                }

                // 按创建时间排序
                if (filter.getSortField() != null) {
                    if (filter.getSort() == FilterBean.SortInfo.ASC) {
                        sb.append(" order by f_createtime ");
                    } else if (filter.getSort() == FilterBean.SortInfo.DESC) {
                        sb.append(" order by f_createtime desc ");
                    }
                }
            }

            // The count query takes the filter and any order by, but no Limit or Offset, so it
            // counts every matching row.
            sql_num += sb.toString();
            // Page size is fixed at 20: pageIndex 0 reads rows 0–19 and pageIndex 2 gives Offset
            // 40, rows 40–59; a negative pageIndex returns every matching row.
            if (pageIndex >= 0) {   //<0 说明没分页
                sb.append("  Limit " + String.valueOf(20));
                sb.append(" Offset " + String.valueOf(pageIndex * 20));
            }
            sql += sb.toString();

            String[] selectionArgs = args.toArray(new String[0]);
            cursor = m_DbGallery.rawQuery(sql, selectionArgs);
            // The count query reuses selectionArgs, which lines up because its ? placeholders come
            // from the same sb text.
            cursorNum = m_DbGallery.rawQuery(sql_num, selectionArgs);

            while (cursor.moveToNext()) {
                TaskJflzPrj bean = new TaskJflzPrj();

                // Text columns pass through StringUtil helpers with "null" and "" arguments before
                // reaching the bean; integer columns are read directly with getInt.
                bean.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                bean.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                bean.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                bean.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                bean.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                bean.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
                bean.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                bean.setZu(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_zu")), "null", ""));
                bean.setMph(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_mph")), "null", ""));
                bean.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                bean.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                bean.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
                bean.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjbh")), "null", ""));

                bean.setState(cursor.getInt(cursor.getColumnIndex("f_status")));
                // Stored as an integer flag; only the value 1 becomes true.
                bean.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                bean.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                bean.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                bean.setUpdatetime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_updatetime")), "null", ""));

                bean.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));
                bean.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                bean.setRequestid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                // getColumnIndex returns -1 for a column the table lacks, so these optional
                // columns are read only when present and are otherwise left at the bean's
                // defaults.
                if (cursor.getColumnIndex("f_type") != -1) {
                    bean.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                }
                if (cursor.getColumnIndex("f_mpjg") != -1) {
                    bean.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                }
                if (cursor.getColumnIndex("f_bzqczzfwyy") != -1) {
                    bean.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bzqczzfwyy" +
                            "")), "null", ""));
                }

                if (cursor.getColumnIndex("f_shape_g") != -1) {
                    bean.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                }

                // Unlike the columns above, f_changeshape is read without a presence check, so the
                // table must have it.
                bean.setChangeshape(cursor.getInt(cursor.getColumnIndex("f_changeshape")));

                rzgdPrjList.add(bean);
            }

            // A count(*) query yields one row; if none comes back, nTotal stays 0.
            if (cursorNum.moveToNext()) {
                nTotal = cursorNum.getInt(cursorNum.getColumnIndex("num"));
            }

            return nTotal;
        } catch (Exception e) {
            // On failure rzgdPrjList may already hold some beans added before the exception.
            e.printStackTrace();
            error.append("getJflzPrjsFromDb error: ");
            error.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getJflzPrjsFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
            if (cursorNum != null) cursorNum.close();
        }
        return -1;
    }

    /**
     * Counts joined parcel rows for the whole table; errors, null bizInfo and empty strType all
     * return 0, so only a non-empty error buffer tells a failure from a real zero.
     */
    public int getJflzTbNumFromDb(TaskBiz bizInfo, String strType, StringBuffer error) {
        error.setLength(0);
        if (bizInfo == null) {
            error.append("getJflzTbNumFromDb biz cannot be null");
            return 0;
        }

        if (TextUtils.isEmpty(strType)) {
            error.append("getJflzTbNumFromDb strType cannot be null");
            return 0;
        }

        Cursor cursor = null;

        try {
            int fw = 0;
            // 图斑 is checked first, so a type text containing both words counts as 图斑; text
            // containing neither leaves fw at 0, which also takes the 图斑 query below.
            if (strType.contains("图斑")) {
                fw = 1;
            } else if (strType.contains("房屋")) {
                fw = 2;
            }

            String sql;
            if (fw == 2) {
                //房屋：f_type 为 FW，或非 FW 中 f_ismain = 0 且 f_sffz = 1 的宗地
                sql = String.format(Locale.getDefault(), "select count(1) as num from %s b left join %s a on b.f_tbid = a.f_id where ( a.f_type = 'FW' or (a.f_type <> 'FW' and b.f_ismain = 0 and a.f_sffz = 1) )", "tb_app_task_lzgd_zd", "tb_app_task_lzgd_prj");
            } else {
                //图斑：只统计 f_ismain = 1 的宗地
                sql = String.format(Locale.getDefault(), "select count(1) as num  from %s a left join %s b on a.f_id = b.f_tbid where b.f_ismain = 1 and a.f_type <> 'FW' ", "tb_app_task_lzgd_prj", "tb_app_task_lzgd_zd");
            }
            // No placeholders are used, so null is passed as the argument array.
            cursor = m_DbGallery.rawQuery(sql, null);

            if (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex("num"));
            }
        } catch (Exception e) {
            error.append("getJflzTbNumFromDb: ");
            error.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getJflzTbNumFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }


    // 获取最后媒体照片最后时间
    public boolean getLastMediaTime(String strGalleryId, StringBuffer strLastMediaTime, StringBuffer strError) {
        strLastMediaTime.setLength(0);
        strError.setLength(0);
        try {
            List<Media> mediaList = new ArrayList<>();
            // Loads every media item for the gallery through the instance from getInstance; if
            // that load reports failure, its message stays in strError and this method returns
            // false.
            if (GalleryDbManager.getInstance(m_context).getMediaListByGalleryIdFromDb(strGalleryId, mediaList, strError)) {
                List<Media> m_mediaList = new ArrayList<>();
                String last_media_time = "0";
                for (Media media : mediaList) {
                    m_mediaList.add(media);
                    // Times are compared as text, so the maximum is correct only when every time
                    // uses one format whose text order matches time order; the start value "0"
                    // loses to any text starting with a digit above 0 or a letter. A null time
                    // makes compareTo throw, which the catch turns into false.
                    if (last_media_time.compareTo(media.getTime()) < 0) {
                        last_media_time = media.getTime();
                    }
                }
                if (m_mediaList.size() != 0) {
                    strLastMediaTime.append(last_media_time);
                }

                return true;
            }
            return false;
        } catch (Exception e) {
            strError.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getLastMediaTime error: " + e.getMessage());
            return false;
        }
    }

    // 获取最后媒体照片/视频最后时间
    public boolean getLastPhotoOrVideosTime(String strGalleryId, StringBuffer strLastMediaTime, StringBuffer strError) {
        strLastMediaTime.setLength(0);
        strError.setLength(0);
        try {
            List<Media> mediaList = new ArrayList<>();
            if (GalleryDbManager.getInstance(m_context).getMediaListByGalleryIdFromDb(strGalleryId, mediaList, strError)) {
                List<Media> m_mediaList = new ArrayList<>();
                String last_media_time = "0";
                for (Media media : mediaList) {
                    if (media.getType() != 3) { // 跳过类型为 3 的媒体
                        m_mediaList.add(media);
                        if (last_media_time.compareTo(media.getTime()) < 0) {
                            last_media_time = media.getTime();
                        }
                    }
                }
                // If every item is type 3, m_mediaList stays empty and the buffer stays empty,
                // though the method still returns true.
                if (m_mediaList.size() != 0) {
                    strLastMediaTime.append(last_media_time);
                }

                return true;
            }
            return false;
        } catch (Exception e) {
            strError.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getLastPhotoOrVideosTime error: " + e.getMessage());
            return false;
        }
    }

    // 获取最后同步时间
    public boolean getLastSynTimeByGalleryIdFromDb(StringBuffer strLastSyncTime, String galleryId, StringBuffer error) {
        error.setLength(0);
        strLastSyncTime.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select f_syntime_new from %s where f_id = ?",
                    "basic");

            // String.valueOf turns a null galleryId into the text "null", which is then matched
            // against f_id.
            cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(galleryId)});
            if (cursor.moveToNext()) {
                // Only the first matching row is read; a further row with the same f_id is
                // ignored.
                strLastSyncTime.append(StringUtil.getString(cursor.getString(0), ""));
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            error.append("getLastSynTimeFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getLastSynTimeFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }

    // 获取各作业的同步时间及其中最早的同步时间
    public boolean getLastSynTimeFromDb(StringBuffer strLastSyncTime, HashMap<String, String> strLastSyncTimeExp, StringBuffer error) {
        error.setLength(0);
        strLastSyncTime.setLength(0);
        strLastSyncTimeExp.clear();
        Cursor cursor = null;
        try {
            // Rows with a NULL or empty sync time are excluded, so they never become the earliest
            // time or appear in the map.
            String sql = String.format(Locale.getDefault(), "select f_syntime_new, f_id from %s where f_syntime_new is not null and f_syntime_new <> '' order by f_syntime_new asc", "basic");

            cursor = m_DbGallery.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String lastSynTime = StringUtil.getString(cursor.getString(0), "");
                String galleryId = StringUtil.getString(cursor.getString(1), "");

                // The buffer is empty only for the first row, and the ascending order makes that
                // row the earliest; later rows do not change it.
                if (strLastSyncTime.length() == 0) {
                    strLastSyncTime.append(lastSynTime);    // 按同步时间升序，取最早的一条
                }
                // If two rows share an f_id, the later row in ascending order overwrites the
                // earlier one, so the map keeps that id's latest time.
                strLastSyncTimeExp.put(galleryId, lastSynTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
            error.append("getLastSynTimeFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getLastSynTimeFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
        return true;
    }
}
