/*
 * Reads task-cache records from a SQLite database held in a static field and fills caller-supplied
 * beans and lists with them. Every method clears the caller's errMsg buffer first, so that buffer
 * must not be null. On failure a method returns false or null, appends a message to errMsg, and
 * the query methods also write it to the error log through m_context. The gallery methods choose a
 * per-business loader by business id ("1" to "6"), then turn the loaded task rows into Gallery
 * items with TransUtil. The remaining methods query task_biz, task_load_record and
 * tb_task_dczf_prj directly and close their cursor in a finally block.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TransUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 任务缓存数据映射类
 */
public class GalleryDbManager {

    /**
     * Static, so every instance queries the same connection. A null value makes rawQuery throw
     * inside each method's try block, and the caller then sees a false or null result.
     */
    private static SQLiteDatabase m_DbGallery;
    /**
     * In the methods here, this is only used to tag error-log entries.
     */
    private Context m_context;

    /**
     * Fills galleryList with the gallery items of one business, filtered by the given state.
     * Returns true when the list was filled, or when no business was given. Returns false only if
     * galleryList is null or a loader fails.
     */
    public boolean getBizGallerysFromDb(TaskBiz bizInfo, int state, List<Gallery> galleryList, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (galleryList == null) {
            errMsg.append("getBizGallerysFromDb galleryList cannot be null");
            return false;
        }

        // The list is cleared before the business check, so a call with a null or id-less business
        // ends with an empty list and a true result rather than stale items.
        galleryList.clear();

        if (bizInfo == null || TextUtils.isEmpty(bizInfo.getId())) {
            return true;
        }

        // The id string selects the loader. For example, id "5" loads TaskXfjbTb rows and converts
        // them with XfjbTbsToGallerys.
        if (bizInfo.getId().equals("1")) {
            TaskState taskState = new TaskState();
            taskState.setState(state);

            // The null arguments leave those filters unset, and only the state is passed, wrapped
            // in a TaskState. A return of -1 means failure; any other value counts as success.
            int ret = getYbrwTbsFromDb(null, null, taskState, null, -1, galleryList, errMsg);
            if (ret == -1) {
                return false;
            }
        } else if (bizInfo.getId().equals("3")) {
            List<TaskXcJgTb> rcxcTbList = new ArrayList<>();
            if (!getRcxcTbsFromDb(null, state, rcxcTbList, errMsg)) {
                return false;
            }

            // The converted items go into a fresh list first and are then appended, so galleryList
            // receives only converted Gallery objects.
            List<Gallery> rcxcGalleryList = new ArrayList<>();
            TransUtil.XcJgTbsToGrallerys(rcxcTbList, rcxcGalleryList);
            galleryList.addAll(rcxcGalleryList);
        } else if (bizInfo.getId().equals("2")) {
            List<TaskWjbsTb> wjbsTbList = new ArrayList<>();
            if (!getWjbsTbsFromDb(null, state, wjbsTbList, errMsg)) {
                return false;
            }

            List<Gallery> wjbsGalleryList = new ArrayList<>();
            TransUtil.WjbsTbsToGrallerys(wjbsTbList, wjbsGalleryList);
            galleryList.addAll(wjbsGalleryList);
        } else if (bizInfo.getId().equals("4")) {
            // Business "4" has its own loader but reuses the TaskXcJgTb row type and the same
            // converter as business "3".
            List<TaskXcJgTb> xmjgTbList = new ArrayList<>();
            if (!getXmjgTbsFromDb(null, state, xmjgTbList, errMsg)) {
                return false;
            }

            List<Gallery> xmjgGalleryList = new ArrayList<>();
            TransUtil.XcJgTbsToGrallerys(xmjgTbList, xmjgGalleryList);
            galleryList.addAll(xmjgGalleryList);
        } else if(bizInfo.getId().equals("5")){
            List<TaskXfjbTb> xfjbTbList = new ArrayList<>();
            if (!getXfjbTbsFromDb(null, state, xfjbTbList, errMsg)) {
                return false;
            }

            List<Gallery> xfjbGalleryList = new ArrayList<>();
            TransUtil.XfjbTbsToGallerys(xfjbTbList, xfjbGalleryList);
            galleryList.addAll(xfjbGalleryList);
        }else if(bizInfo.getId().equals("6")){
            List<TaskDczfTb> dczfTbList = new ArrayList<>();
            if (!getDczfTbsFromDb(null, state, dczfTbList, errMsg)) {
                return false;
            }

            List<Gallery> dczfGalleryList = new ArrayList<>();
            TransUtil.DczfTbsToGallerys(dczfTbList, dczfGalleryList);
            galleryList.addAll(dczfGalleryList);
        }

        // An id outside "1" to "6" matches no branch, so the result is an empty list and true.
        return true;
    }

    /**
     * Looks up one feature of a business by featureId. It returns false only when gallery is null
     * or the chosen by-id loader reports failure. Missing type, service type or feature id is
     * treated as nothing to do and returns true.
     */
    public boolean getBizGalleryFromDb(String bizType, String serviceType, String featureId, Gallery gallery, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (gallery == null) {
            errMsg.append("getBizGalleryFromDb galleryList cannot be null");
            return false;
        }

        // serviceType is only checked for being non-empty; no branch below reads it.
        if (TextUtils.isEmpty(bizType) || TextUtils.isEmpty(serviceType) || TextUtils.isEmpty(featureId)) {
            return true;
        }

        // bizType uses the same "1" to "6" codes as getBizGallerysFromDb. Other values return true
        // without a lookup.
        if ("1".equals(bizType)) {
            if (!getYbrwTbByIdFromDb(featureId, gallery, errMsg)) {
                return false;
            }
        } else if ("3".equals(bizType)) {
            TaskXcJgTb rcxcTb = new TaskXcJgTb();
            if (!getRcxcTbByIdFromDb(featureId, rcxcTb, errMsg)) {
                return false;
            }
        } else if ("2".equals(bizType)) {
            TaskWjbsTb wjbsTb = new TaskWjbsTb();
            if (!getWjbsTbByIdFromDb(featureId, wjbsTb, errMsg)) {
                return false;
            }
        } else if ("4".equals(bizType)) {
            TaskXcJgTb taskXcJgTb = new TaskXcJgTb();
            if (!getXmjgTbByIdFromDb(featureId, taskXcJgTb, errMsg)) {
                return false;
            }
        } else if ("5".equals(bizType)) {
            TaskXfjbTb taskXfjbTb = new TaskXfjbTb();
            if (!getXfjbTbByIdFromDb(featureId, taskXfjbTb, errMsg)) {
                return false;
            }
        } else if ("6".equals(bizType)) {
            TaskDczfTb taskDczfTb = new TaskDczfTb();
            if (!getDczfTbByIdFromDb(featureId, taskDczfTb, errMsg)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Counts items by loading the whole gallery list and taking its size, so its cost equals a
     * full load.
     */
    public int getBizGalleryNumFromDb(TaskBiz bizInfo, int state, StringBuffer errMsg) {
        errMsg.setLength(0);

        List<Gallery> galleryList = new ArrayList<>();

        if (!getBizGallerysFromDb(bizInfo, state, galleryList, errMsg)) {
            // Failure also returns 0, the same as an empty business. Callers tell them apart by
            // whether errMsg is non-empty.
            return 0;
        }

        return galleryList.size();
    }

    /**
     * Replaces bizList's contents with one TaskBiz per task_biz row and attaches each row's
     * feature count along the way.
     */
    public boolean getBizsFromDb(List<TaskBiz> bizList, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (bizList == null) {
            errMsg.append("getBizsFromDb bizList cannot be null");
            return false;
        }

        bizList.clear();

        Cursor cursor = null;
        try {
            // The table name is a constant put in with String.format, so the default locale does
            // not change the query text.
            String strSql = String.format(Locale.getDefault(), "select * from %s order by f_id", "task_biz");

            cursor = m_DbGallery.rawQuery(strSql, null);

            while (cursor.moveToNext()) {
                TaskBiz bizInfo = new TaskBiz();

                // Text columns are read by name and each value goes through StringUtil.getString
                // with "null" and "" as extra arguments. The same mapping is repeated in
                // getCurrentBizFromDb.
                bizInfo.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                bizInfo.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                bizInfo.setOri(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ori")), "null", ""));
                bizInfo.setRemark(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_remark")), "null", ""));
                bizInfo.setStarttime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_starttime")), "null", ""));
                bizInfo.setEndtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_endtime")), "null", ""));
                bizInfo.setImg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_img")), "null", ""));
                bizInfo.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                bizInfo.setLoadtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_loadtime")), "null", ""));

                //获取任务图斑数量
                getTbNumFromDb(bizInfo, errMsg);

                // The result of getTbNumFromDb is not checked, so a row is added even if its count
                // lookup failed.
                bizList.add(bizInfo);
            }
            // Returning true here means every row was read. An empty table gives an empty list and
            // true.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getBizsFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getBizsFromDb error: " + e.getMessage());
            return false;
        } finally {
            // The cursor is closed on every path, including the early returns inside the try
            // block.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the first task_biz row whose f_iscurrent is 1, read with the same column mapping as
     * getBizsFromDb.
     */
    public TaskBiz getCurrentBizFromDb(StringBuffer errMsg) {
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            String strSql = String.format(Locale.getDefault(), "select * from %s where f_iscurrent = 1", "task_biz");

            cursor = m_DbGallery.rawQuery(strSql, null);

            // The loop returns on its first pass, so if several rows are flagged current, only the
            // first one the query returns is used.
            while (cursor.moveToNext()) {
                TaskBiz bizInfo = new TaskBiz();
                bizInfo.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                bizInfo.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                bizInfo.setOri(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ori")), "null", ""));
                bizInfo.setRemark(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_remark")), "null", ""));
                bizInfo.setStarttime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_starttime")), "null", ""));
                bizInfo.setEndtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_endtime")), "null", ""));
                bizInfo.setImg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_img")), "null", ""));
                bizInfo.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                bizInfo.setLoadtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_loadtime")), "null", ""));

                return bizInfo;
            }
            // Null means either no current business or an error. Only a non-empty errMsg shows an
            // error.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getCurrentBizFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getCurrentBizFromDb error: " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the f_name of the business with the given id, or null for an empty id, no match, or
     * an error.
     */
    public String getBizNameByBizId(String bizId, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (TextUtils.isEmpty(bizId)) {
            return null;
        }

        Cursor cursor = null;
        try {
            String strSql = String.format(Locale.getDefault(), "select f_name from %s where f_id = ?",
                    "task_biz");

            // The id is bound as a query parameter rather than formatted into the SQL text.
            cursor = m_DbGallery.rawQuery(strSql, new String[]{bizId});

            while (cursor.moveToNext()) {
                // Index 0 is f_name, the only selected column. A SQL NULL name comes back as null,
                // the same as no match.
                String name = cursor.getString(0);
                return name;
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getBizNameByBizId error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getBizNameByBizId error: " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the load record for the business with the largest time value, or null if there is
     * none.
     */
    public TaskLoadRecord getBizLastLoadRecord(String bizId, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (TextUtils.isEmpty(bizId)) {
            return null;
        }

        Cursor cursor = null;
        try {
            // Sorting by time descending puts the latest record first, and the loop returns that
            // row.
            String strSql = String.format(Locale.getDefault(), "select * from %s where bizId = ? order by time desc",
                    "task_load_record");

            cursor = m_DbGallery.rawQuery(strSql, new String[]{bizId});

            while (cursor.moveToNext()) {
                TaskLoadRecord loadRecord = new TaskLoadRecord();

                loadRecord.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("bizId")), "null", ""));
                // The time columns are read as text and converted by StringUtil.getLong, with 0L
                // passed as its second argument.
                loadRecord.setStartTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("startTime")), 0L));
                loadRecord.setEndTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("endTime")), 0L));
                loadRecord.setTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("time")), 0L));

                return loadRecord;
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getBizLastLoadRecord error: " + e.getMessage());
            LogManager.saveErrLog(m_context, errMsg.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Like getBizLastLoadRecord, but only rows whose startTime and endTime are both '0' qualify. A
     * record with startTime '0' and endTime '0' matches; one with any non-zero bound is skipped.
     */
    public TaskLoadRecord getBizLastSyncRecord(String bizId, StringBuffer errMsg) {
        errMsg.setLength(0);

        if (TextUtils.isEmpty(bizId)) {
            return null;
        }

        Cursor cursor = null;
        try {
            // The '0' literals are compared against the stored values as text. Only bizId is bound
            // as a parameter.
            String strSql = String.format(Locale.getDefault(), "select * from %s where bizId = ? and startTime = '0' and endTime = '0' order by time desc",
                    "task_load_record");

            cursor = m_DbGallery.rawQuery(strSql, new String[]{bizId});

            while (cursor.moveToNext()) {
                TaskLoadRecord loadRecord = new TaskLoadRecord();

                loadRecord.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("bizId")), "null", ""));
                loadRecord.setStartTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("startTime")), 0L));
                loadRecord.setEndTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("endTime")), 0L));
                loadRecord.setTime(StringUtil.getLong(cursor.getString(cursor.getColumnIndex("time")), 0L));

                return loadRecord;
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getBizLastSyncRecord error: " + e.getMessage());
            LogManager.saveErrLog(m_context, errMsg.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fills dczfPrj from the tb_task_dczf_prj row whose f_fromid equals fromid, with the business
     * id fixed to "6" in the SQL text.
     */
    public boolean getDczfPrjByPrjFromid(String fromid, TaskDczfPrj dczfPrj, StringBuffer errMsg) {
        errMsg.setLength(0);

        Cursor cursor = null;
        try {
            String strSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_fromid = ?",
                    "tb_task_dczf_prj", "6");
            // a null id is matched as the text "null"
            cursor = m_DbGallery.rawQuery(strSql, new String[]{String.valueOf(fromid)});

            // Each matching row overwrites dczfPrj, so with several matches the last row read
            // wins. With no match, dczfPrj is left unchanged and the method still returns true.
            while (cursor.moveToNext()) {
                dczfPrj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                dczfPrj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                dczfPrj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                dczfPrj.setXzqdm(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                dczfPrj.setXzqmc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                dczfPrj.setCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_code")), "null", ""));
                dczfPrj.setAddress(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_address")), "null", ""));
                dczfPrj.setTbAddress(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_tbaddress")), "null", ""));

                // Any f_addredit value other than 1, including 0, gives false. f_ismytask below is
                // handled the same way.
                int addredit = cursor.getInt(cursor.getColumnIndex("f_addredit"));
                dczfPrj.setAddrEdit(addredit == 1 ? true : false);

                dczfPrj.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                dczfPrj.setKgjs(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));
                dczfPrj.setKgdl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_kgdl")), "null", ""));
                dczfPrj.setInnerresult(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_innerresult")), "null", ""));

                dczfPrj.setSourceType(cursor.getInt(cursor.getColumnIndex("f_sourcetype")));
                dczfPrj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                dczfPrj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                dczfPrj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));

                int ismytask = cursor.getInt(cursor.getColumnIndex("f_ismytask"));
                dczfPrj.setMyTask(ismytask == 1 ? true : false);

                dczfPrj.setLevel(cursor.getInt(cursor.getColumnIndex("f_level")));
                dczfPrj.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));

                // getColumnIndex returns -1 when the table has no f_batch column. In that case the
                // batch is left unset instead of the read throwing.
                if (cursor.getColumnIndex("f_batch") != -1) {
                    dczfPrj.setBatch(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_batch")), "null", ""));
                }
            }
            // True means the query ran, not that a project was found. Callers must check dczfPrj
            // themselves.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getXfjbPrjByPrjid error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getXfjbPrjByPrjid error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //获取不重复的批次列表，空批次记为"其他"
    public boolean getDczfBatchList(List<BatchFilterBean> batchFilterList, StringBuffer errMsg) {
        // Results are appended after clearing, so on an exception the list keeps the batches
        // collected so far.
        errMsg.setLength(0);

        if (batchFilterList == null) {
            errMsg.append("getDczfBatch error: batchFilterList cannot be null");
            return false;
        }
        batchFilterList.clear();

        Cursor cursor = null;
        try {
            // Every row of business "6" is selected, and duplicates are removed in Java below
            // rather than with SQL DISTINCT.
            String strSql = String.format(Locale.getDefault(), "select f_batch from %s where f_bizid = '%s'",
                    "tb_task_dczf_prj", "6");

            cursor = m_DbGallery.rawQuery(strSql, null);

            while (cursor.moveToNext()) {
                // Empty batch values are grouped under "其他". For example, rows "A", "", "B", "A"
                // give A, 其他, B in order of first appearance.
                String batchName = StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_batch")), "null", "");
                BatchFilterBean tempBatchFilter;
                if (!TextUtils.isEmpty(batchName)) {
                    tempBatchFilter = new BatchFilterBean(batchName, false);
                } else {
                    tempBatchFilter = new BatchFilterBean("其他", false);
                }

                // This is a linear scan of the batches collected so far, so the total work grows
                // with rows times distinct batches. A stored batch literally named "其他" merges
                // with the empty ones because the check compares names only.
                boolean tempIsExist = false;
                for (BatchFilterBean batchFilter : batchFilterList) {
                    if (tempBatchFilter.getBatch().equals(batchFilter.getBatch())) {
                        tempIsExist = true;
                        break;
                    }
                }
                if (!tempIsExist) {
                    batchFilterList.add(tempBatchFilter);
                }
            }
            // All filter entries are created with false as their second argument; nothing here
            // sets it to true.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg.append("getDczfBatch error: ");
            errMsg.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getDczfBatch error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
