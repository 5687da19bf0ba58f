/*
 * Wraps one SQLite handle with queries and writes over the tables basic, media, tb_task_dczf and
 * the two tb_app_task_lzgd tables. Most methods clear a caller-supplied StringBuffer on entry,
 * return a boolean, and on failure append an error text and write it to LogManager using
 * m_context. saveAndUpdateGalleryFromDb is the central write: it derives mj from the shape,
 * inserts or updates the basic row, logs the statement through GalleryLogDbManager, and can
 * refresh lastModifyTime and upsert an operation record. modifyGalleryByOperRecord runs that save
 * and delOperRecordFromDb inside one transaction. m_DbGallery must be open before any method is
 * called.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.GalleryLogBean;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class GalleryDbManager {
    /**
     * Used to write error logs, to get the GalleryLogDbManager instance and to read the current
     * userId from shared preferences.
     */
    private Context m_context = null;
    /**
     * Static, so every instance shares one handle and its transaction state.
     */
    private static SQLiteDatabase m_DbGallery;

    /**
     * 判断distinct的字段f_task_state存在不为0或''的，说明得到过数据；如果没有任何值，则说明没有镀层任务
     */
    public boolean isDczfNotStart(StringBuffer sb){
        sb.setLength(0);
        String sql = "";
        Cursor cursor = null;
        boolean b = true;
        try {
            // A row counts as a started task only if f_task_state is neither 0 nor ''; in SQL a
            // NULL state fails both comparisons and is skipped. So a table holding only 0, '' or
            // NULL states yields no row, b is false and the method returns true.
            sql= String.format(Locale.getDefault(), "select distinct f_task_state from %s where f_task_state <> %d and f_task_state <> ''",
                    "tb_task_dczf",
                    0);
            cursor = m_DbGallery.rawQuery(sql, null);
            b = cursor.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
            // On a query error b is forced true, so the method reports false (not "not started")
            // and sb carries the message.
            b = true;
            sb.append("isDczfNotStart error: ");
            sb.append(e.getMessage());
            LogManager.saveErrLog(m_context, "isDczfNotStart error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return !b;
    }

    /**
     * 判断存在旧版本的图库任务下的随手拍，需要提升至高版本
     */
    public boolean isExistOldTaskGallery(StringBuffer sb){
        sb.setLength(0);
        String sql = "";
        Cursor cursor = null;
        int count = 0;
        boolean b = false;
        try {
            // 908 is formatted with %s inside quotes, so f_gallery_type is compared against the
            // text '908'. Only rows that also have a non-empty f_tasktype are counted.
            sql= String.format(Locale.getDefault(), "select count(*) from %s where f_gallery_type = '%s' and f_tasktype is not null and f_tasktype <> ''",
                    "basic",
                    908);
            cursor = m_DbGallery.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
                if (count > 0) {
                    b = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
            // On error the buffer is left empty and false is returned; the message goes only to
            // the error log.
            sb.setLength(0);
            LogManager.saveErrLog(m_context, "isExistOldTaskGallery error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return b;
    }

    public boolean modifyGalleryByOperRecord(OperRecordListNetBean.OperRecordNetBean bean,
                                             String operId,
                                             StringBuffer sb) {
        boolean b = false;
        sb.setLength(0);
        //先更新随手拍信息，再删除随手拍操作记录
        if (bean != null) {
            Gallery g = bean.getGallery();
            if (g != null) {
                // Marks the server copy as applied and synced, with synTime set to the current
                // epoch milliseconds as text, and turns shape drawing off before it is stored.
                g.setApply(true);
                g.setDrawShape(false);
                g.setEnableDrawShape(false);
                g.setSyn(true);
                g.setSynTime(System.currentTimeMillis() + "");
                // The save and the removal of the operation record commit together:
                // setTransactionSuccessful is reached only if both return true, otherwise
                // endTransaction rolls the saved row back. The save passes isRecordOper as false,
                // so it writes no new operation record for this gallery.
                m_DbGallery.beginTransaction();
                if (saveAndUpdateGalleryFromDb(g, false, sb)) {
                    if (delOperRecordFromDb(operId, sb)) {
                        b = true;
                        m_DbGallery.setTransactionSuccessful();
                    }
                }
                m_DbGallery.endTransaction();
            }
        }
        return b;
    }

    public boolean resetJflzStates(String tbid, StringBuffer sb) {
        sb.setLength(0);
        String sql = "";
        Cursor cursor = null;
        boolean b = false;
        try {
            // String.valueOf turns a null tbid into the text "null", which is then used as the
            // match value. These updates are not wrapped in a transaction, so an exception part
            // way leaves the earlier updates applied and returns false.
            String tbidArg = String.valueOf(tbid);
            sql= String.format(Locale.getDefault(),
                    "update %s set f_status = 0, f_task_state_tj = 0 where f_id = ?",
                    "tb_app_task_lzgd_prj");
            // tbid is tried both as a project id and as a row id of the lzgd_zd table. If it names
            // a project, this line resets it and the f_tbid updates below reset its child rows. If
            // it names a child row, this line matches nothing and the lookup further down resets
            // the parent project.
            m_DbGallery.execSQL(sql, new Object[]{tbidArg});
            sql = String.format(Locale.getDefault(),
                    "update %s set f_taskState = 0, f_tjState = 0 where f_id = ?",
                    "tb_app_task_lzgd_zd");
            m_DbGallery.execSQL(sql, new Object[]{tbidArg});
            sql = String.format(Locale.getDefault(),
                    "update %s set f_taskState = 0, f_tjState = 0 where f_tbid = ?",
                    "tb_app_task_lzgd_zd");
            m_DbGallery.execSQL(sql, new Object[]{tbidArg});
            sql = String.format(Locale.getDefault(),
                    "update %s set f_reset = 1 where f_id = ?",
                    "tb_app_task_lzgd_zd");
            // f_reset is set to 1 on the same rows whose states were just zeroed: the row with
            // this id and every row whose f_tbid equals it.
            m_DbGallery.execSQL(sql, new Object[]{tbidArg});
            sql = String.format(Locale.getDefault(),
                    "update %s set f_reset = 1 where f_tbid = ?",
                    "tb_app_task_lzgd_zd");
            m_DbGallery.execSQL(sql, new Object[]{tbidArg});

            //查询所属的f_tbid，并重置对应计划项目状态
            sql= String.format(Locale.getDefault(),
                    "select f_tbid from %s where f_id = ?",
                    "tb_app_task_lzgd_zd");
            // Finds the parent id of the row whose f_id is tbid. Example: a child row C with
            // f_tbid P gets its states zeroed above, and P gets f_status and f_task_state_tj set
            // to 0 below.
            cursor = m_DbGallery.rawQuery(sql, new String[]{tbidArg});

            if (cursor.moveToNext()) {
                // The stored value goes through StringUtil.getString with "null" and "" before the
                // emptiness check; only a non-empty result triggers the project reset.
                String prjid = StringUtil.getString(cursor.getString(0), "null", "");
                if (!TextUtils.isEmpty(prjid)) {
                    sql = String.format(Locale.getDefault(),
                            "update %s set f_status = 0, f_task_state_tj = 0 where f_id = ?",
                            "tb_app_task_lzgd_prj");
                    m_DbGallery.execSQL(sql, new Object[]{prjid});
                }
            }
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
            sb.append("resetJflzStates error: ");
            sb.append(e.getMessage());
            LogManager.saveErrLog(m_context, "resetJflzStates error: " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return b;
    }

    public boolean isUploadTips(List<Gallery> galleries) {
        boolean isUploadTips = false;
        String sql = "";
        Cursor cursor = null;
        int count = 0;
        try {
            // Returns true at the first gallery that has no media row with f_type other than 3,
            // and stops there. Example: A with two media rows and B with none gives true after B.
            // An empty list gives false; a null list fails here, is caught and also gives false.
            for (int i = 0; i < galleries.size(); i++) {
                sql= String.format("select count(*)  from %s where f_galleryid  = ? and f_type!=3","media");
                cursor = m_DbGallery.rawQuery(sql,new String[]{String.valueOf(galleries.get(i).getId())});
                cursor.moveToFirst();
                count = cursor.getInt(0);
                // Closed inside the loop because each pass opens a new cursor; the finally block
                // closes only the last one again.
                cursor.close();
                if (count == 0) {
                    //如果有一条多媒体数据不存在，则直接返回为true
                    isUploadTips = true;
                    break;
                }
            }
        } catch (Exception e) {
            isUploadTips = false;
            LogManager.saveErrLog(m_context, "isUploadTips error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isUploadTips;
    }

    /**
     * Media rows with f_type 3 are ignored, so a gallery with only such rows counts as empty. Any
     * error, including a null gallery, also yields true.
     */
    public boolean isMediaEmpty(Gallery gallery) {
        String sql = "";
        Cursor cursor = null;
        boolean b = true;
        try {
            sql = String.format("select count(1)  from %s where f_galleryid  = ? and f_type!=3", "media");
            cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(gallery.getId())});
            cursor.moveToFirst();
            if (cursor.getInt(0) > 0) {
                b = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return b;
    }

    public boolean isGalleryExistInDb(String id, StringBuffer buf) {
        buf.setLength(0);
        //判断是否已经是存在的数据
        String sql= String.format("select  * from %s where f_id = ?",
                "basic");
        boolean b = false;
        Cursor cursor = null;
        try {
            // A null id becomes the text "null", so it matches only a row stored with that literal
            // id.
            cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(id)});
            if (cursor.moveToNext()) {
                b = true;
            }
        } catch (Exception e) {
            // On failure buf gets a prefix plus e.toString(), while the log gets e.getMessage().
            buf.append("isGalleryExistInDb error: ");
            b = false;
            LogManager.saveErrLog(m_context, "isGalleryExistInDb error: " + e.getMessage());
            buf.append(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return b;
    }


    public boolean isFieldExist(String s, StringBuffer buf) {
        boolean b = false;
        // Reads the CREATE statement stored in sqlite_master for the media table and tests it with
        // a plain substring match. So s matches anywhere in that text, including inside a longer
        // column name or a type name. A missing table gives false. The query runs outside the try,
        // so its exceptions reach the caller, and buf is never written.
        String sql = String.format("select sql from sqlite_master where type = 'table' and name = '%s'",
                "media");
        String create_sql = null;
        Cursor cursor = m_DbGallery.rawQuery(sql, null);
        try{
            if (cursor != null && cursor.moveToFirst()) {
                create_sql = cursor.getString(cursor.getColumnIndex("sql"));
            }
        } finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        if (create_sql != null) {
            b = create_sql.contains(s);
        }
        return b;
    }


    public boolean isPrjNameExist(String name, String filter2, StringBuffer buf) {
        // Performs no query: the buffer is cleared and false is returned for every input.
        buf.setLength(0);
        return false;
    }
    public boolean isPrjNumExist(String name, String filter2, StringBuffer buf) {
        // Same as above: always false with an empty buffer.
        buf.setLength(0);
        return false;
    }
    /**
     * 添加或更新随手拍
     * */
    public boolean saveAndUpdateGalleryFromDb(Gallery gallery, boolean isRecordOper, StringBuffer buf) {
        buf.setLength(0);
        // mj is filled only when it is empty and a shape exists: the area from MapUtil.getArea is
        // divided by 666.66 and formatted to one decimal. Example: an area of 1000 gives 1.50002,
        // stored as "1.5". DecimalFormat uses the default locale's symbols, so the separator may
        // differ. A null gallery skips this step and then fails on getId below, so false is
        // returned.
        if (gallery != null && TextUtils.isEmpty(gallery.getMj()) && !TextUtils.isEmpty(gallery.getShape())) {
            double area = MapUtil.getArea(gallery.getShape());
            DecimalFormat df = new DecimalFormat("##0.0");
            String formatedArea=df.format(area / 666.66);
            gallery.setMj(String.valueOf(formatedArea));
        }
        String sql = "";
        Cursor cursor = null;
        try {
            sql= String.format("select * from %s where f_id = ?",
                    "basic");
            // Whether a row with this f_id already exists decides insert versus update. The cursor
            // is closed before the writes.
            cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(gallery.getId())});
            boolean isPreExist = false;
            if (cursor.moveToNext()) {
                isPreExist = true;
            }
            cursor.close();
            int enableDrawShape = gallery.isEnableDrawShape() ? 1 : 0;
            if (!isPreExist) {
                // The 36 column names, the 36 placeholders and the 36 array entries below are
                // matched by position, so a column added or moved must change all three in the
                // same order.
                sql= String.format(Locale.getDefault(), "insert into %s(f_id, f_name, f_createtime, f_syntime," +
                                "f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled," +
                                "f_iscollect,f_cloudId,f_vipCloudId, f_webCloudId,f_GalleryName,f_isMyCreate ," +
                                "f_lon ,f_lat,f_fromId, f_enableDrawShape," +
                                "f_gallery_type, f_tbbh, f_tbmj, f_xzqdm, f_xzqmc, f_tasktype, f_assigntime," +
                                "f_state, f_taskname, f_tblx, oriType, oriId, f_requestid," +
                                "f_task_to_task_from_type , f_task_to_task_orgid, f_mj )values " +
                                "(?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                "?, ?, ?, ?, ?, ?, ?, ?, ?) ",
                        "basic");
                // Reference values passed through String.valueOf are stored as the text "null"
                // when absent, while fields passed through StringUtil.getString get its fallback.
                // Booleans are stored as 1 or 0; lon, lat, state and the task source type are
                // passed as they are.
                m_DbGallery.execSQL(sql, new Object[]{
                        String.valueOf(gallery.getId()),
                        String.valueOf(gallery.getName()),
                        String.valueOf(gallery.getCreatTime()),
                        String.valueOf(gallery.getSynTime()),
                        String.valueOf(gallery.getDeleteTime()),
                        String.valueOf(gallery.getType()),
                        String.valueOf(gallery.getDesc()),
                        String.valueOf(gallery.getShape()),
                        gallery.isSyn() ? 1 : 0,
                        gallery.isDel() ? 1 : 0,
                        gallery.isCollect() ? 1 : 0,
                        StringUtil.getString(gallery.getCloudId(), ""),
                        StringUtil.getString(gallery.getVipCloudId(), ""),
                        StringUtil.getString(gallery.getWebCloudId(), ""),
                        String.valueOf(gallery.getGalleryName()),
                        gallery.isMyCreate() ? 1 : 0,
                        gallery.getLon(),
                        gallery.getLat(),
                        StringUtil.getString(gallery.getFromId(), ""),
                        enableDrawShape,
                        String.valueOf(gallery.getGalleryType()),
                        StringUtil.getString(gallery.getTbbh(), ""),
                        StringUtil.getString(gallery.getTbmj(), ""),
                        StringUtil.getString(gallery.getXzqdm(), ""),
                        StringUtil.getString(gallery.getXzqmc(), ""),
                        StringUtil.getString(gallery.getTaskType(), ""),
                        StringUtil.getString(gallery.getAssigntime(), ""),
                        gallery.getStatu(),
                        StringUtil.getString(gallery.getTaskName(), ""),
                        StringUtil.getString(gallery.getTblx(), ""),
                        StringUtil.getString(gallery.getOriType(), ""),
                        StringUtil.getString(gallery.getOriId(), ""),
                        StringUtil.getString(gallery.getRequestId(), ""),
                        gallery.getTask2TaskfromType(),
                        StringUtil.getString(gallery.getTask2Taskorgid(), ""),
                        StringUtil.getString(gallery.getMj(), "")});
                // The log entry stores the SQL text with its placeholders, not the bound values.
                GalleryLogDbManager.getInstance(m_context).addLog(new GalleryLogBean(gallery.getId(), System.currentTimeMillis() + "", "保存随手拍", sql), buf);
            } else {
                // f_createtime is not in the update, so an existing row keeps its creation time;
                // f_id is bound last, for the where clause.
                sql= String.format(Locale.getDefault(), "update %s set " +
                                " f_name=?, f_syntime=?,f_deletetime=?, f_type=?, f_desc=?,f_shape=?,f_issyned=?,f_isdeled=?, f_iscollect=?," +
                                " f_cloudId=?, f_vipCloudId=?, f_webCloudId=?, f_GalleryName=?,f_isMyCreate=? ,f_lon =?,f_lat =? ,f_fromId=?, f_enableDrawShape = ? ,"+
                                "f_gallery_type=?,f_tbbh=?,f_tbmj=?,f_xzqdm=?,f_xzqmc=?,f_tasktype=?,f_assigntime=?,f_state=?,f_taskname=?,"+
                                "f_tblx=?,oriType=?,oriId=?, f_requestid=? ,f_task_to_task_from_type = ? ,f_task_to_task_orgid = ?, f_mj = ? where f_id = ?",
                        "basic");
                m_DbGallery.execSQL(sql, new Object[]{
                        String.valueOf(gallery.getName()),
                        String.valueOf(gallery.getSynTime()),
                        String.valueOf(gallery.getDeleteTime()),
                        String.valueOf(gallery.getType()),
                        String.valueOf(gallery.getDesc()),
                        String.valueOf(gallery.getShape()),
                        gallery.isSyn() ? 1 : 0,
                        gallery.isDel() ? 1 : 0,
                        gallery.isCollect() ? 1 : 0,
                        StringUtil.getString(gallery.getCloudId(), ""),
                        StringUtil.getString(gallery.getVipCloudId(), ""),
                        StringUtil.getString(gallery.getWebCloudId(), ""),
                        String.valueOf(gallery.getGalleryName()),
                        gallery.isMyCreate() ? 1 : 0,
                        gallery.getLon(),
                        gallery.getLat(),
                        StringUtil.getString(gallery.getFromId(), ""),
                        enableDrawShape,
                        String.valueOf(gallery.getGalleryType()),
                        StringUtil.getString(gallery.getTbbh(), ""),
                        StringUtil.getString(gallery.getTbmj(), ""),
                        StringUtil.getString(gallery.getXzqdm(), ""),
                        StringUtil.getString(gallery.getXzqmc(), ""),
                        StringUtil.getString(gallery.getTaskType(), ""),
                        StringUtil.getString(gallery.getAssigntime(), ""),
                        gallery.getStatu(),
                        StringUtil.getString(gallery.getTaskName(), ""),
                        StringUtil.getString(gallery.getTblx(), ""),
                        StringUtil.getString(gallery.getOriType(), ""),
                        StringUtil.getString(gallery.getOriId(), ""),
                        StringUtil.getString(gallery.getRequestId(), ""),
                        gallery.getTask2TaskfromType(),
                        StringUtil.getString(gallery.getTask2Taskorgid(), ""),
                        StringUtil.getString(gallery.getMj(), ""),
                        String.valueOf(gallery.getId())});
                GalleryLogDbManager.getInstance(m_context).addLog(new GalleryLogBean(gallery.getId(), System.currentTimeMillis() + "", "更新随手拍", sql), buf);
            }
            //更新星图lastModifyTime
            if (!TextUtils.isEmpty(gallery.getLastModifyTime()))
                updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), buf);
            //随手拍新增/更新，记录操作记录
            if (isRecordOper) {
                // If a record for this gallery already exists, it gets the new time and data and
                // keeps its type. Example: the first save of a new gallery creates type 1
                // (insert), and later saves keep type 1 until the record is removed. A gallery
                // that already existed without a record gets type 2.
                OperRecord operRecord = this.getGalleryOperRecordFromDb(gallery.getId(), buf);
                long pexTime = System.currentTimeMillis();
                if (operRecord != null) {
                    //更新时间
                    operRecord.setOperTime(String.valueOf(pexTime));
                    if (operRecord.getOperType() == 1) {
                        operRecord.setOperType(1);
                    } else if (operRecord.getOperType() == 2) {
                        operRecord.setOperType(2);
                    }
                    operRecord.setData(StringUtil.getString(gallery.getOperJsonString(), ""));
                } else {
                    operRecord = new OperRecord();
                    //赋值
                    operRecord.setId(UUID.randomUUID().toString());
                    // New records use object type 1 and origin 1, a random UUID as id, and the
                    // userId stored under "user"; if none is stored the preference lookup returns
                    // "".
                    operRecord.setObjType(1);
                    operRecord.setObjId(gallery.getId());
                    String userId = (String) SharedPrefrencesUtil.getData(m_context, "user", "userId", "");
                    operRecord.setOperUserid(userId);
                    operRecord.setOperTime(String.valueOf(pexTime));
                    operRecord.setOperOri(1);
                    if (!isPreExist) {
                        operRecord.setOperType(1);
                    } else {
                        operRecord.setOperType(2);
                    }
                    operRecord.setData(StringUtil.getString(gallery.getOperJsonString(), ""));
                }
                // A failed record write is only reported through Log.e; the gallery save still
                // returns true.
                if (!this.insertOperRecordToDb(operRecord, buf)) {
                    Log.e("haha", "saveAndUpdateGalleryFromDb error: " + buf);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The cursor may already be closed at this point, since the exception can come after
            // its first close.
            if (cursor != null) {
                cursor.close();
            }
            buf.append("saveAndUpdateGalleryFromDb error: ");
            buf.append(e.toString());
            LogManager.saveErrLog(m_context, "saveAndUpdateGalleryFromDb error: " + e.getMessage());
            return false;
        }
    }

}
