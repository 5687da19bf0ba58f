/*
 * Deletes and reads gallery, media, task and lookup rows in one shared SQLite database, and
 * removes media files from disk once no media row still points at them. Most methods clear the
 * caller's StringBuffer first, then return true or false (or null). On failure they fill that
 * buffer and save an error log instead of throwing. Gallery-level deletes run the basic-row delete
 * first and then the media cleanup by gallery id. The paired "AndOperRecord" methods wrap a delete
 * and its operation-record removal in one transaction, which commits only when both succeed. Media
 * deletes can also refresh the parent task's state and write an operation record plus a gallery
 * log entry.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.entity.TaskLayerConfig;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.GalleryLogBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class GalleryDbManager {

    /**
     * Static, so every instance of this manager uses the same database handle; the transaction
     * methods below act on that shared connection.
     */
    private static SQLiteDatabase m_DbGallery;
    private Context m_context;
    private _3DMediaDbHelper dMediaDbHelper;
    private _2DMediaFlyDbHelper _2dflyDbHelper;

    // 按照业务类型删除数据信息；
    public boolean delTbById(String id,String bizId, StringBuffer errDesc) {
        errDesc.setLength(0);

        try {
            String tableName = "";
            // Picks the task table from the business id; "-7" and "7" share one table. Any other
            // bizId leaves tableName empty, so the statement is invalid, execSQL throws, and the
            // method returns false before touching media.
            if ("2".equals(bizId)) {
                tableName = "tb_task_wjbs";
            } else if ("3".equals(bizId)) {
                tableName = "tb_task_rcxc";
            } else if ("4".equals(bizId)) {
                tableName = "tb_task_xmjg";
            } else if ("5".equals(bizId)) {
                tableName = "tb_task_complaint";
            } else if ("6".equals(bizId)) {
                tableName = "tb_task_dczf";
            } else if ("-7".equals(bizId)|| "7".equals(bizId)) {
                tableName = "tb_app_task_lzgd_zd";
            }
            String sql = String.format("delete from %s where f_id = ?",
                    tableName);
            // The task row goes first; its media rows and files are then removed with the same id
            // used as the gallery id.
            m_DbGallery.execSQL(sql, new Object[]{String.valueOf(id)});
            deleteMediaByGalleryId(id, errDesc);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errDesc.append("delTbById error: ");
            errDesc.append(e.toString());
            LogManager.saveErrLog(m_context,errDesc.toString());
            return false;
        }
    }
    public boolean delYbrwTbById(String f_id, StringBuffer errDesc) {
        errDesc.setLength(0);

        try {

            // The table name is a constant, so unlike delTbById this never depends on a business
            // id.
            String sql = String.format(Locale.getDefault(), "delete from %s where f_id = ?",
                    "tb_app_task");
            m_DbGallery.execSQL(sql, new Object[]{String.valueOf(f_id)});
            deleteMediaByGalleryId(f_id, errDesc);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errDesc.append("delYbrwTbById error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"delYbrwTbById error: " + e.getMessage());
            return false;
        }
    }

    public void delete3DMediaInfos(String goalId, StringBuffer errDesc) {
        // Delegates to the 3D media helper with no null check, unlike doFlyMedias, which skips
        // silently when the helper is absent.
        dMediaDbHelper.delete3DMediaInfos(goalId, errDesc);
    }

    public void deleteFly2DMediaInfos(String id, StringBuffer errDesc) {
        _2dflyDbHelper.deleteFly2DMediaInfos(id, errDesc);
    }

    public boolean deleteGalleryAndOperRecord(String id, StringBuffer errDesc) {
        boolean res = false;
        errDesc.setLength(0);
        // The second delete runs only if the first returns true. Because both catch their own
        // exceptions and return false, a failure leaves the transaction unmarked and
        // endTransaction rolls back both deletes.
        m_DbGallery.beginTransaction();
        if (deleteGalleryByID(id, errDesc)){
            if (delGalleryOperRecordFromDb(id,errDesc)) {
                m_DbGallery.setTransactionSuccessful();
                res = true;
            }
        }
        m_DbGallery.endTransaction();
        return res;
    }

    /**
     * Removes only the basic row and leaves its media rows and files in place; deleteGalleryByID
     * does the same delete plus media cleanup.
     */
    public boolean deleteGalleryBasicByID(String id, StringBuffer errDesc) {
        errDesc.setLength(0);

        try {
            String sql = String.format("delete from %s where f_id = ?",
                    "basic");
            m_DbGallery.execSQL(sql, new Object[]{String.valueOf(id)});
            return true;
        } catch (Exception e) {
            errDesc.append("deleteGalleryByID error: ");
            errDesc.append(e.toString());
            LogManager.saveErrLog(m_context,"deleteGalleryByID error: " + e.getMessage());
            return false;
        }
    }
    public boolean deleteGalleryByID(String id, StringBuffer errDesc) {
        errDesc.setLength(0);

        try {
            String sql = String.format("delete from %s where f_id = ?",
                    "basic");
            m_DbGallery.execSQL(sql, new Object[]{String.valueOf(id)});
            // The media cleanup's result is ignored, so this still returns true when the basic row
            // was deleted but media cleanup failed (its message stays in errDesc).
            deleteMediaByGalleryId(id, errDesc);
            return true;
        } catch (Exception e) {
            errDesc.append("deleteGalleryByID error: ");
            errDesc.append(e.toString());
            LogManager.saveErrLog(m_context,"deleteGalleryByID error: " + e.getMessage());
            return false;
        }
    }

    /**
     * 在同一事务中删除媒体及其操作记录
     */
    public boolean deleteMediaAndOperRecord(String mediaId,String galleryId, StringBuffer errDesc) {
        boolean res = false;
        errDesc.setLength(0);
        m_DbGallery.beginTransaction();
        // Passes no Gallery and both flags false, so only the media row and possibly its file are
        // removed; no modify-time, parent-state or operation-record updates happen here.
        if (deleteMediaByID(mediaId, null,galleryId, false,false, errDesc)){
            if (delMediaOperRecordFromDb(mediaId,galleryId,errDesc)) {
                m_DbGallery.setTransactionSuccessful();
                res = true;
            }
        }
        m_DbGallery.endTransaction();
        return res;
    }
    public boolean deleteMediaByGalleryId(String galleryId, StringBuffer errDesc) {
        errDesc.setLength(0);
        Cursor c = null;
        Cursor c2=null;
        try {
            // 删除本地文件
            String sql=String.format("select f_localpath from %s where  f_galleryid = ?", "media");
            String dir=null;
            c = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(galleryId)});
            // The loop keeps only the last row's path, so for a gallery with several media just
            // one path decides whether a directory is deleted.
            while (c.moveToNext()) {
                dir = c.getString(c
                        .getColumnIndex("f_localpath"));
                dir=StringUtil.getString(dir, "null", "");
            }
            if (!TextUtils.isEmpty(dir)) {
                String sql2 = String.format(
                        Locale.getDefault(),"select count(*) from %s where f_localpath = ?",
                        "media");
                int count=0;
                // The count runs before the media rows are deleted, so count == 1 means this
                // gallery's row is the only one referencing the path.
                c2 = m_DbGallery.rawQuery(sql2, new String[]{dir});
                if (c2.moveToNext()) {
                    count = c2.getInt(0);
                }
                if(count==1) {
                    // Deletes the whole parent folder of the file, e.g. "/x/y/a.jpg" gives "/x/y".
                    // A path without "/" makes lastIndexOf return -1, so substring throws; the
                    // catch then returns false and the media rows are left undeleted.
                    dir=dir.substring(0, dir.lastIndexOf("/"));
                    FileUtil.deleteAllFilesOfDir(dir, true);
                }
            }

            sql=String.format("delete from %s where f_galleryid = ?",
                    "media");
            m_DbGallery.execSQL(sql, new Object[]{String.valueOf(galleryId)});
            return true;
        } catch (Exception e) {
            errDesc.append("deleteMediaByGalleryId error: ");
            errDesc.append(e.toString());
            LogManager.saveErrLog(m_context,"deleteMediaByGalleryId error: " + e.getMessage());
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
            if (c2 != null) {
                c2.close();
            }
        }
    }
    public boolean deleteMediaByID(String id, Gallery gallery,String galleryId,
                                   boolean bUpdateModifyTime,boolean bUpdateOperTb, StringBuffer errDesc) {
        errDesc.setLength(0);
        Cursor c = null;
        Cursor c2=null;
        try {
            // 删除本地文件
            String sql = String.format(Locale.getDefault(),
                    "select f_localpath from %s where f_id = ? and f_galleryid = ?",
                    "media");
            String dir = null;
            c = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(id), String.valueOf(galleryId)});
            // Without a matching row nothing is deleted or logged, and the method still returns
            // true.
            if (c.moveToNext()) {
                dir = c.getString(0);
                dir=StringUtil.getString(dir, "null", "");

                sql = String.format("delete from %s where f_id = ? and f_galleryid = ?",
                        "media");
                // The row is deleted before counting, so the count below excludes it and zero
                // means no other media row, in any gallery, shares the file. This is why the
                // threshold here is 0 while deleteMediaByGalleryId, which counts first, uses 1.
                m_DbGallery.execSQL(sql, new Object[]{String.valueOf(id), String.valueOf(galleryId)});

                // 删除其它预置点中的此媒体时，不删除文件
                if (!TextUtils.isEmpty(dir)) {
                    String sql2 = String.format(
                            Locale.getDefault(),"select count(*) from %s where f_localpath = ?",
                            "media");

                    int count=0;
                    c2 = m_DbGallery.rawQuery(sql2, new String[]{dir});
                    if (c2.moveToNext()) {
                        count = c2.getInt(0);
                    }

                    if(count==0) {
                        File file = new File(dir);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

                // A single timestamp is reused for the modify time and the operation record so
                // both carry the same value.
                long lCurTimeMillis=System.currentTimeMillis();

                //更新预置点修改时间
                if(bUpdateModifyTime&&gallery!=null) {
                    updateLastModifyTimeByID(gallery.getBizid(), galleryId,
                            String.valueOf(lCurTimeMillis), errDesc);
                }

                /**
                 * 更新父任务完成状态
                 */
                if(null!=gallery&&!TextUtils.isEmpty(gallery.getBizid())){
                TaskPrj prj=null;
                // Re-reads the task row from its business table and reloads all its media. The
                // parent's state is written back only when
                // Constant.checkTaskTbStateAfterInfoChange returns true.
                Gallery parentGallery = getTaskTbByIdFromDb(gallery.getBizid(), gallery.getId(),errDesc);
                if(parentGallery!=null) {
                    List<Media> mediaList = new ArrayList<Media>();
                    prj = getPrjByPrjid(parentGallery.getBizid(), parentGallery.getPrjid(), errDesc);
                    if (null != prj
                            && getMediaListByGalleryIdFromDb(parentGallery.getId(), mediaList, errDesc)
                            && Constant.checkTaskTbStateAfterInfoChange(parentGallery, prj, mediaList)) {
                        updateTaskTbState(parentGallery.getTaskState(), parentGallery.getId(),
                                parentGallery.getBizid(), errDesc);
                        // Business ids "6" and "-7" also need their submit state updated, taken
                        // from the gallery for "6" and from the project for "-7".
                        if ("6".equals(parentGallery.getBizid())) {
                            updateDczfTjState(parentGallery.getTjState(), parentGallery.getId(), errDesc);
                        } else if ("-7".equals(parentGallery.getBizid())) {
                            updateLzgdTjState(prj.getTjState(), prj.getId(), errDesc);
                        }
                    }
                }
                }
                if(bUpdateOperTb) {
                    // If this media already has an operation record, that record is removed
                    // instead of adding a new one; otherwise a delete record (operType 3) is
                    // inserted. Failures here are only logged and do not change the return value.
                    OperRecord operRecord = getMediaOperRecordFromDb(id, errDesc);
                    if (operRecord == null) {
                        operRecord = new OperRecord();
                        operRecord.setId(UUID.randomUUID().toString());
                        operRecord.setObjType(3);
                        operRecord.setObjId(id);
                        operRecord.setParentObjId(galleryId);
                        operRecord.setOperTime(String.valueOf(lCurTimeMillis));
                        // The operator id comes from shared preferences and falls back to an empty
                        // string when no user id is stored.
                        operRecord.setOperUserid((String) SharedPrefrencesUtil.getData(m_context,"user", "userId",""));
                        operRecord.setOperOri(1);
                        //操作类型: 删除操作
                        operRecord.setOperType(3);
                        if (!insertOperRecordToDb(operRecord, errDesc)){
                            Log.e("haha", "deleteMediaByID: " + errDesc);
                        }
                    }else{
                        if (!delOperRecordFromDb(operRecord,errDesc)){
                            Log.e("haha", "deleteMediaByID: " + errDesc);
                        }
                    }
                }
                // 日志内容为删除语句
                GalleryLogDbManager.getInstance(m_context)
                        .addLog(new GalleryLogBean(galleryId, "" + System.currentTimeMillis(), "删除媒体信息",
                                String.format("delete from %s where f_id = '%s' and f_galleryid = '%s'",
                                        "media", id, galleryId)), errDesc);
            }
            return true;
        } catch (Exception e) {
            errDesc.append("deleteMediaByID error: ");
            errDesc.append(e.toString());
            LogManager.saveErrLog(m_context,"deleteMediaByID error: " + e.getMessage());
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
            if (c2 != null) {
                c2.close();
            }
        }
    }

    /**
     * 处理飞行媒体
     */
    public void doFlyMedias() {
        if(dMediaDbHelper != null) {
            dMediaDbHelper.doFlyMedias();
        }
    }

    /**
     * Pairs with a beginTransaction on the shared handle. It turns any exception into false plus
     * an error log instead of letting it reach the caller.
     */
    public boolean endTransaction() {
        try {
            m_DbGallery.endTransaction();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.saveErrLog(m_context,"endTransaction error: " + e.getMessage());
            return false;
        }
    }

    /**
     * 获取地图图层配置表所有信息列表
     *
     * @return true: 成功 false:失败
     */
    public boolean getAllTaskLayerConfig(List<TaskLayerConfig> configs, StringBuffer errDesc) {
        errDesc.setLength(0);
        // Both guards write their message and return false before any query runs.
        if (m_DbGallery == null) {
            errDesc.append("addTaskLayerConfig--m_DbGallery isNull");
            return false;
        }
        if (configs == null) {
            errDesc.append("addTaskLayerConfig--configs isNull");
            return false;
        }

        Cursor c = null;

        try {
            String strSql = "select * from task_layer";

            c = m_DbGallery.rawQuery(strSql, null);
            TaskLayerConfig moduleTb = null;

            // Rows are appended to configs without clearing it first, so repeated calls on the
            // same list accumulate duplicates.
            while (c.moveToNext()) {
                moduleTb = new TaskLayerConfig();

                String taskId = c.getString(c.getColumnIndex("f_taskid"));
                String taskName = c.getString(c.getColumnIndex("f_taskname"));
                int isBz = c.getInt(c.getColumnIndex("f_bz"));
                int xsxg = c.getInt(c.getColumnIndex("f_xsxg"));
                int color = c.getInt(c.getColumnIndex("f_color"));

                moduleTb.setTaskId(taskId);
                moduleTb.setTaskName(taskName);
                moduleTb.setIsBz(isBz);
                moduleTb.setXsxg(xsxg);
                moduleTb.setColor(color);

                configs.add(moduleTb);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogManager.saveErrLog(m_context,"getAllTaskLayerConfig error: " + e.getMessage());
            errDesc.append(e.getMessage());
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return true;
    }

    /**
     * 获取basic表中所有的专项任务名称，放置到list中
     */
    public boolean getAllTaskNames(List<TaskNameBean> list, StringBuffer errDesc) {
        Cursor c = null;
        errDesc.setLength(0);
        // The list is cleared up front, so on failure the caller gets an empty or partly filled
        // list rather than its old contents.
        if (list != null) {
            list.clear();
        } else {
            errDesc.append("名称集合为初始化！");
            return false;
        }
        try {
            // Only basic rows whose f_gallery_type equals '908' are read, one TaskNameBean per
            // row, so repeated names appear repeatedly.
            String sql = "select * from basic where f_gallery_type = '908'";
            c = m_DbGallery.rawQuery(sql, null);
            while (c.moveToNext()) {
                String name = c.getString(c
                        .getColumnIndex("f_taskname"));
                TaskNameBean taskNameBean = new TaskNameBean(false, name, "1",2);
                list.add(taskNameBean);
            }
            // The cursor is closed on the success path and again in the catch, not in a finally
            // block.
            c.close();
            return true;
        } catch (Exception e) {
            errDesc.append("getAllTaskNames:" + e.getMessage());
            LogManager.saveErrLog(m_context,"getAllTaskNames error: " + e.getMessage());
            if (c != null) {
                c.close();
            }
            return false;
        }
    }
    /**
     * Same filter and list handling as getAllTaskNames, but "distinct" gives one entry per task
     * type value.
     */
    public boolean getAllTaskTypes(List<TaskNameBean> list, StringBuffer errDesc) {
        Cursor c = null;
        errDesc.setLength(0);
        if (list != null) {
            list.clear();
        } else {
            errDesc.append("名称集合为初始化！");
            return false;
        }
        try {
            String sql = "select distinct f_tasktype from basic where f_gallery_type = '908'";
            c = m_DbGallery.rawQuery(sql, null);
            while (c.moveToNext()) {
                String name = c.getString(c
                        .getColumnIndex("f_tasktype"));
                TaskNameBean taskNameBean = new TaskNameBean(false, name);
                list.add(taskNameBean);
            }
            c.close();
            return true;
        } catch (Exception e) {
            // The appended message carries the getAllTaskNames prefix, while the saved log uses
            // getAllTaskTypes.
            errDesc.append("getAllTaskNames:" + e.getMessage());
            LogManager.saveErrLog(m_context,"getAllTaskTypes error: " + e.getMessage());
            if (c != null) {
                c.close();
            }
            return false;
        }
    }
    public TaskBiz getBizByBizId(String id, StringBuffer errDesc) {
        errDesc.setLength(0);

        Cursor c = null;
        String sql;

        try {
            sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "task_biz");
            c = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(id)});
            // Returns null both when no row matches and on error; only errDesc tells the two
            // apart, since it stays empty on a miss.
            TaskBiz goal = null;
            if (c.moveToNext()) {
                goal = new TaskBiz();
                goal.setId(StringUtil.getString(c.getString(c
                        .getColumnIndex("f_id")), "null", ""));
                goal.setName(StringUtil.getString(c.getString(c
                        .getColumnIndex("f_name")), "null", ""));
                goal.setOri(StringUtil.getString(c.getString(c
                        .getColumnIndex("f_ori")), "null", ""));
                goal.setRemark(StringUtil.getString(c.getString(c
                        .getColumnIndex("f_remark")), "null", ""));
                goal.setStarttime(StringUtil.getString(c.getString(c
                        .getColumnIndex("f_starttime")), "null", ""));
                goal.setEndtime(StringUtil.getString(c.getString(c
                        .getColumnIndex("f_endtime")), "null", ""));
                goal.setImg(StringUtil.getString(c.getString(c
                        .getColumnIndex("f_img")), "null", ""));
                // f_type is read as an int directly, while every other column goes through
                // StringUtil.getString.
                goal.setType(c.getInt(c
                        .getColumnIndex("f_type")));
                goal.setLoadtime(StringUtil.getString(c.getString(c
                        .getColumnIndex("f_loadtime")), "null", ""));
            }
            return goal;
        } catch (Exception e) {
            e.printStackTrace();
            errDesc.append("getBizById error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"getBizByBizId error: " + e.getMessage());
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 根据名字查询业务类型
     */
    public boolean getBizByNameFromDb(String name, TaskBiz bizType, StringBuffer errDesc) {
        // Fills a caller-supplied object instead of returning a new one, so bizType must be
        // non-null.
        errDesc.setLength(0);
        if (bizType == null) {
            errDesc.append("getBizByNameFromDb biz cannot be null");
            return false;
        }
        Cursor c = null;
        String sql;
        try {
            sql = String.format(Locale.getDefault(), "select * from %s where f_name = ?",
                    "task_biz");
            c = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(name)});
            // Only the first matching row is copied. When no row matches, the method still returns
            // true and bizType keeps whatever values it already had.
            if (c.moveToNext()) {
                bizType.setId(StringUtil.getString(c.getString(c
                        .getColumnIndex("f_id")), "null", ""));
                bizType.setName(StringUtil.getString(c.getString(c
                        .getColumnIndex("f_name")), "null", ""));
                bizType.setOri(StringUtil.getString(c.getString(c
                        .getColumnIndex("f_ori")), "null", ""));
                bizType.setRemark(StringUtil.getString(c.getString(c
                        .getColumnIndex("f_remark")), "null", ""));
                bizType.setStarttime(StringUtil.getString(c.getString(c
                        .getColumnIndex("f_starttime")), "null", ""));
                bizType.setEndtime(StringUtil.getString(c.getString(c
                        .getColumnIndex("f_endtime")), "null", ""));
                bizType.setImg(StringUtil.getString(c.getString(c
                        .getColumnIndex("f_img")), "null", ""));
                bizType.setType(c.getInt(c
                                .getColumnIndex("f_type")));
                bizType.setLoadtime(StringUtil.getString(c.getString(c
                        .getColumnIndex("f_loadtime")), "null", ""));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errDesc.append("getBizByNameFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"getBizByNameFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
