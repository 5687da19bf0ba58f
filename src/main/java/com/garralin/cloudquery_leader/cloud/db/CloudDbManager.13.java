/*
 * Reads analysis results for a cloud land parcel out of two SQLite databases: the shared static
 * m_DbCloud, queried by cloud id or request id, and the per-instance m_DbCloudDownload, read in
 * full. Each list reader follows one pattern. It returns true early on null inputs, clears the
 * caller's list, walks a cursor into entity objects, and returns false after writing the message
 * to err and the error log if anything throws. The cursor is closed in finally on every path.
 * Readers that query m_DbCloud skip rows or groups whose area formats as "0.0", while the download
 * readers keep every row. Both databases must be opened and assigned before their readers are
 * called.
 */
package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.cloud.bean.SthxEntity;
import com.garralin.cloudquery_leader.cloud.bean.SummaryEntity;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

/**
 * Cloud database manager: reads service state, analysis summaries and
 * per-category result rows out of the cloud and downloaded SQLite databases.
 */
public class CloudDbManager {
    /**
     * mContext is used only as the first argument to LogManager.saveErrLog when a query fails; it
     * plays no part in the queries themselves.
     */
    private Context mContext;


    /**** 云端数据库 ****/
    public volatile static SQLiteDatabase m_DbCloud;


    /**** 从云端下载的数据库 ****/
    public SQLiteDatabase m_DbCloudDownload = null;



    /**
     * 获取云端数据库中地块的分析状态
     * @param cloudId 云端id
     * @param err 错误信息
     * @return analyze_state值，无记录或出错时返回4
     */
    public int getCloudServiceState(String cloudId, StringBuffer err) {
        // err is optional in this method, unlike most readers below, which call setLength on it
        // without checking for null.
        if(err != null)
            err.setLength(0);

        // 4 is returned both when no Basic row matches and when the query throws, so only a
        // non-empty err (when one was passed) tells a failure apart from a missing record.
        int state = 4; // 错误
        if(cloudId == null)
            return state;

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?", "Basic");
            // m_DbCloud is static and shared by every instance; if it has not been opened, the
            // resulting exception is caught below and 4 comes back.
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            // Only the first matching row is read; further Basic rows with the same id are
            // ignored.
            if(cursor.moveToNext()) {
                state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(err != null)
                err.append("getCloudServiceState " + cloudId + " error: " + e.getMessage());
            LogManager.saveErrLog(mContext, "getCloudServiceState " + cloudId + " error: " + e.getMessage());
        }
        finally {
            // Closing in finally releases the cursor on both the normal and the exception path,
            // including the early returns inside catch in the readers below.
            if(cursor != null)
                cursor.close();
        }

        return state;
    }

    /**
     * 从云端下载的数据库中提取STHX分析数据
     * @param list 数据集合
     * @param err 错误信息
     * @return
     */
    public boolean getCloudSthxFromDownCloud(List<SthxEntity> list, StringBuffer err) {
        // err is cleared before list is checked, so callers must pass a non-null err even when
        // list is null.
        err.setLength(0);
        if(list == null)
            return true;
        // Clearing first means the list holds only this call's rows; after an exception it keeps
        // the rows added before the failure, and the false return is the only sign of that.
        list.clear();

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s", "STHX_Analyze");
            // m_DbCloudDownload starts as null and belongs to this instance; it must be assigned
            // an open database before this call, otherwise the exception is caught and false is
            // returned.
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                SthxEntity tmp = new SthxEntity();
                // getCloudIdFromDbPath is called once per row on the same database, so every
                // entity in the list gets the cloudId it returns for that database.
                tmp.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                tmp.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                tmp.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                tmp.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                tmp.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
                // The area column lands in the entity's mj field, and percent is read as a float
                // here but as a double in the other readers.
                tmp.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                tmp.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
                list.add(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getCloudSthxFromDownCloud error: " + e.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端数据库中查询STHX分析数据明细
     * @param queryItem 查询条件
     * @param cloudId 云端id
     * @param list 数据集合
     * @param err 错误信息
     * @return
     */
    public boolean getCloudSthxValueDetailFromCloud(CloudQueryItem queryItem, String cloudId,
                                                    List<SthxEntity> list, StringBuffer err) {
        // Bad arguments return true before err is cleared, so err keeps its old contents and the
        // list is left untouched in that case.
        if(queryItem == null || TextUtils.isEmpty(queryItem.getTablename()) || cloudId == null ||
                list == null)
            return true;
        err.setLength(0);
        list.clear();

        Cursor cursor = null;
        try {
            // The table name comes from queryItem and is written into the SQL text, because SQLite
            // binds only values; cloudId is passed as a bound parameter.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where cloudId = ?",
                    queryItem.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()) {
                SthxEntity entity = new SthxEntity();
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                entity.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
                entity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                entity.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                entity.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
                entity.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                // Rows whose area formats as "0.0" under DF_CLOUD_RESULT_DISPLAY are dropped
                // before percent is read, so areas that would display as zero never reach the
                // list.
                if(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.mj).equals("0.0"))
                    continue;
                entity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
                list.add(entity);
            }
        } catch (Exception e) {
            // Unlike the download reader, this catch prints no stack trace; the message goes only
            // to err and the error log.
            err.append("getCloudSthxValueDetailFromCloud error: " + e.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端下载的数据库中提取自然保护区分析数据
     * @param list 数据集合
     * @param err  错误信息
     * @return
     */
    public boolean getCloudZrbhqFromDownCloudNew(List<ZrbhqEntity> list,
                                                   StringBuffer err) {
        // A null list returns before err is touched, so err may be null in that one case only.
        if(list == null)
            return true;
        err.setLength(0);
        list.clear();

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s", "NatureReserve_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                ZrbhqEntity entity = new ZrbhqEntity();
                entity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                // The bhqmc column goes into name, mj into value and percent into persent; the
                // entity field names differ from the column names.
                entity.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bhqmc")), "null", "");
                entity.gnfq = StringUtil.getString(cursor.getString(cursor.getColumnIndex("gnfq")), "null", "");
                entity.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
                entity.value = cursor.getDouble(cursor.getColumnIndex("mj"));
                entity.persent = cursor.getDouble(cursor.getColumnIndex("percent"));
                entity.xjbpz = StringUtil.getString(cursor.getString(cursor.getColumnIndex("xjbpz")), "null", "");
                entity.tzpz = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tzpz")), "null", "");
                entity.sn = StringUtil.getString(cursor.getString(cursor.getColumnIndex("sn")), "null", "");
                // dj is read only when the downloaded table has that column; otherwise entity.dj
                // keeps the value the ZrbhqEntity constructor gives it.
                if(cursor.getColumnIndex("dj") != -1)
                    entity.dj = StringUtil.getString(cursor.getString(cursor.getColumnIndex("dj")), "null", "");
                list.add(entity);
            }
        } catch (Exception e) {
            // err receives e.toString(), which includes the exception class, while the log gets
            // only the message.
            err.append("getCloudZrbhqFromDownCloudNew  " + e.toString());
            String msg = "getCloudZrbhqFromDownCloudNew error: " + e.getMessage();
            LogManager.saveErrLog(mContext, msg);
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端查询自然保护区每类数据的面积合计明细
     * @param queryItem 查询条件
     * @param cloudId 云端datasetId
     * @param list 数据集合
     * @param err 錯誤信息
     * @return
     */
    public boolean getCloudZrbhqValueDetailFromCloud(CloudQueryItem queryItem, String cloudId,
                                              List<ZrbhqEntity> list, StringBuffer err) {
        if(queryItem == null || TextUtils.isEmpty(queryItem.getTablename()) || cloudId == null || list == null)
            return true;
        err.setLength(0);
        list.clear();

        Cursor cursor = null;
        try {
            // Rows are grouped by cloudId, bhqmc and gnfq, so mj and percent are summed per
            // reserve name and zone; the other plain columns take values from one row of each
            // group as SQLite picks it. Example: two rows with the same bhqmc and gnfq and mj 1.5
            // and 2.5 give one entity with value 4.0.
            String sql = String.format(Locale.getDefault(),
                    "select id, cloudId, bhqmc, gnfq, lx, sum(mj), sum(percent), xjbpz, tzpz, sn, sf, dj " +
                            "from %s where cloudId = ? group by cloudId, bhqmc, gnfq",
                    queryItem.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()) {
                ZrbhqEntity entity = new ZrbhqEntity();
                // cloudId comes from the argument, and column 1 is never read; the remaining
                // fields are read by position, so the select list and these indexes must change
                // together.
                entity.cloudId = cloudId;
                entity.id = StringUtil.getString(cursor.getString(0), "null", "");
                entity.name = StringUtil.getString(cursor.getString(2), "null", "");
                entity.gnfq = StringUtil.getString(cursor.getString(3), "null", "");
                entity.lx = StringUtil.getString(cursor.getString(4), "null", "");
                entity.value = cursor.getDouble(5);
                // The zero filter applies to the summed area, so a group is kept whenever its
                // total displays as non-zero.
                if(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.value).equals("0.0"))
                    continue;
                entity.persent = cursor.getDouble(6);
                entity.xjbpz = StringUtil.getString(cursor.getString(7), "null", "");
                entity.tzpz = StringUtil.getString(cursor.getString(8), "null", "");
                entity.sn = StringUtil.getString(cursor.getString(9), "null", "");
                entity.sf = StringUtil.getString(cursor.getString(10), "null", "");
                // Columns 10 and 11 are always present in this select list, so sf and dj are read
                // without the column check that the download reader needs.
                entity.dj = StringUtil.getString(cursor.getString(11), "null", "");
                list.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            err.append("getCloudZrbhqValueDetailFromCloud  " + e.toString());
            String msg = "getCloudZrbhqValueDetailFromCloud error: " + e.getMessage();
            LogManager.saveErrLog(mContext, msg);
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端查询自然保护区每类数据的面积合计
     * @param cloudId 云端datasetId
     * @param list 数据集合
     * @param err 錯誤信息
     * @return
     */
    public boolean getCloudZrbhqValueFromCloud(String cloudId, List<ValueEntity> list, StringBuffer err) {
        // Null arguments return true before err is cleared; unlike the detail variant, the table
        // is fixed and no query item is needed.
        if(cloudId == null || list == null)
            return true;
        err.setLength(0);
        list.clear();

        Cursor cursor = null;
        try {
            // This is the same grouped query and column layout as the detail method, with
            // NatureReserve_Analyze as the fixed table.
            String sql = String.format(Locale.getDefault(),
                    "select id, cloudId, bhqmc, gnfq, lx, sum(mj), sum(percent), xjbpz, tzpz, sn, sf, dj " +
                            "from %s where cloudId = ? group by cloudId, bhqmc, gnfq",
                    "NatureReserve_Analyze");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()) {
                // ZrbhqEntity objects go into a List<ValueEntity>, which compiles only because
                // ZrbhqEntity is a ValueEntity subtype; callers must cast to reach fields such as
                // gnfq or dj.
                ZrbhqEntity entity = new ZrbhqEntity();
                entity.cloudId = cloudId;
                entity.id = StringUtil.getString(cursor.getString(0), "null", "");
                entity.name = StringUtil.getString(cursor.getString(2), "null", "");
                entity.gnfq = StringUtil.getString(cursor.getString(3), "null", "");
                entity.lx = StringUtil.getString(cursor.getString(4), "null", "");
                entity.value = cursor.getDouble(5);
                if(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.value).equals("0.0"))
                    continue;
                entity.persent = cursor.getDouble(6);
                entity.xjbpz = StringUtil.getString(cursor.getString(7), "null", "");
                entity.tzpz = StringUtil.getString(cursor.getString(8), "null", "");
                entity.sn = StringUtil.getString(cursor.getString(9), "null", "");
                entity.sf = StringUtil.getString(cursor.getString(10), "null", "");
                entity.dj = StringUtil.getString(cursor.getString(11), "null", "");
                list.add(entity);
            }
        } catch (Exception e) {
            err.append("getCloudZrbhqValueDetailFromCloud  " + e.toString());
            String msg = "getCloudZrbhqValueFromCloud error: " + e.getMessage();
            LogManager.saveErrLog(mContext, msg);
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端数据库中提取自然保护区分析图片
     * @param cloudId 云端数据库id
     * @param list 数据集合
     * @param err 错误信息
     * @return true-成功 false-失败
     */
    public boolean getCloudZrbhqImageFromCloud(String cloudId, List<ImageEntity> list, StringBuffer err) {
        // Passes NatureReserve_Analyze_Image as the table to getCloudImageFromCloud and returns
        // its result unchanged.
        return getCloudImageFromCloud(cloudId, "NatureReserve_Analyze_Image", list, err);
    }
    /**
     * 从云端下载的数据库中提取审批分析数据
     * @param list 数据集合
     * @param err 错误信息
     * @return
     */
    public boolean getCloudSpbaFromDownCloudNew(List<SpbaEntity> list, StringBuffer err) {
        // A null list counts as success with nothing read, and err is left untouched.
        if(list == null)
            return true;
        err.setLength(0);
        list.clear();

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s", "Spba_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                SpbaEntity tmp = new SpbaEntity();
                // Every entity gets the cloudId that getCloudIdFromDbPath returns for the download
                // database, because all rows in the file share it.
                tmp.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                tmp.blockBh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("block_bh")), "null", "");
                tmp.licenseNumber = StringUtil.getString(cursor.getString(cursor.getColumnIndex("license_number")), "null", "");
                tmp.projectName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("project_name")), "null", "");
                tmp.projectNumber = StringUtil.getString(cursor.getString(cursor.getColumnIndex("project_number")), "null", "");
                tmp.projectType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("project_type")), "null", "");
                // approval_date is stored in approvalTime as text, and approval_mj as a double in
                // approvalMj.
                tmp.approvalTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("approval_date")), "null", "");
                tmp.approvalMj = cursor.getDouble(cursor.getColumnIndex("approval_mj"));
                list.add(tmp);
            }
        } catch (Exception e) {
            err.append("getCloudSpbaFromDownDb  " + e.toString());
            String msg = "getCloudSpbaFromDownDb error: " + e.getMessage();
            LogManager.saveErrLog(mContext, msg);
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端查询审批分析每类数据的面积合计详细信息
     * @param queryItem 查询具体类别时需要传此参数
     * @param cloudId 云端id
     * @param list 数据集合
     * @param err 错误信息
     * @return
     */
    public boolean getCloudSpbaValueDetailFromCloud(CloudQueryItem queryItem, String cloudId,
                                                     List<SpbaEntity> list, StringBuffer err) {
        if(queryItem == null || TextUtils.isEmpty(queryItem.getTablename()) || cloudId == null || list == null)
            return true;
        err.setLength(0);
        list.clear();

        Cursor cursor = null;
        try {
            // cloudId is matched against the id column, and rows are summed per license_number.
            // Example: two rows for one license with approval_mj 1.2 and 0.8 give a single entity
            // with approvalMj 2.0, and approval_date comes from one row of that group.
            String sql = String.format(Locale.getDefault(), "" +
                            "select license_number, approval_date, sum(approval_mj) " +
                            "from %s where id = ? group by license_number",
                    queryItem.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()) {
                // Only licenseNumber, approvalTime and approvalMj are filled; cloudId and the
                // project fields keep their defaults.
                SpbaEntity entity = new SpbaEntity();
                entity.licenseNumber = StringUtil.getString(cursor.getString(0), "null", "");
                entity.approvalTime = StringUtil.getString(cursor.getString(1), "null", "");
                entity.approvalMj = cursor.getDouble(2);
                if(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.approvalMj).equals("0.0"))
                    continue;
                list.add(entity);
            }
        } catch (Exception e) {
            err.append("getCloudSpbaValueDetailFromCloud  " + e.toString());
            String msg = "getCloudSpbaValueDetailFromCloud error: " + e.getMessage();
            LogManager.saveErrLog(mContext, msg);
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端查询审批分析每类数据的面积合计
     * @param cloudId 云端数据库id
     * @param list 数据集合
     * @param err 错误信息
     * @return
     */
    public boolean getCloudSpbaValueFromCloud(String cloudId, List<ValueEntity> list, StringBuffer err) {
        if(cloudId == null || list == null)
            return true;
        err.setLength(0);
        list.clear();

        Cursor cursor = null;
        try {
            // This uses the same grouping as the detail query, but the license number goes into
            // name and the summed area into value.
            String sql = String.format(Locale.getDefault(), "" +
                            "select license_number, sum(approval_mj) " +
                            "from %s where id = ? group by license_number",
                    "Spba_Analyze");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()) {
                ValueEntity entity = new ValueEntity();
                entity.name = StringUtil.getString(cursor.getString(0), "null", "");
                entity.value = cursor.getDouble(1);
                if(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.value).equals("0.0"))
                    continue;
                list.add(entity);
            }
        } catch (Exception e) {
            err.append("getCloudSpbaValueFromCloud  " + e.toString());
            String msg = "getCloudSpbaValueFromCloud error: " + e.getMessage();
            LogManager.saveErrLog(mContext, msg);
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端数据库中提取审批分析图片
     * @param cloudId 云端数据库id
     * @param list 数据集合
     * @param err 错误信息
     * @return true-成功 false-失败
     */
    public boolean getCloudSpbaImageFromCloud(String cloudId, List<ImageEntity> list, StringBuffer err) {
        // Passes Spba_Analyze_Image as the table to getCloudImageFromCloud and returns its result
        // unchanged.
        return getCloudImageFromCloud(cloudId, "Spba_Analyze_Image", list, err);
    }

    /**
     * 查询云端地块的分析汇总信息
     * @param cloudId 云端id
     * @param list 数据集合
     * @param err 错误信息
     * @return
     */
    public boolean getCloudSummaryFromCloud(String cloudId, List<SummaryEntity> list, StringBuffer err) {
        // err is optional here, and it is cleared before the argument checks.
        if(err != null)
            err.setLength(0);
        // TextUtils.isEmpty treats both null and "" as empty, so either one returns true with the
        // list untouched.
        if(TextUtils.isEmpty(cloudId) || list == null)
            return true;
        list.clear();

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where id = ?",
                    "Summary");
            // Every Summary row for this id becomes one entity, in whatever order SQLite returns
            // them, since no ORDER BY is given.
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while(cursor.moveToNext()) {
                // Only analyzeType, isSuccess, finishTime and long_polygon are filled; cloudId, id
                // and layerPic stay unset, unlike in the download reader.
                SummaryEntity tmp = new SummaryEntity();
                tmp.analyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
                tmp.isSuccess = cursor.getInt(cursor.getColumnIndex("isSuccess"));
                tmp.finishTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("finish_time")), "null", "");

                // Here long_ploygon is read without the column-presence check that the download
                // reader makes, so this table must have that column.
                tmp.long_polygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"));
                list.add(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(err != null)
                err.append("getCloudSummaryFromCloud error: " + e.getMessage());
            LogManager.saveErrLog(mContext, "getCloudSummaryFromCloud error: " + e.getMessage());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * 从云端下载的数据库中提取数据
     * @param nodeList 节点集合
     * @param list 数据集合
     * @param withLayerPic 是否读取图层图片
     * @param err 错误信息
     * @return
     */
    public boolean getCloudSummaryFromDownCloudNew(List<CloudNode> nodeList,
                                                    List<SummaryEntity> list,
                                                    boolean withLayerPic,
                                                    StringBuffer err) {
        if(list == null)
            return true;
        // err is cleared after the null-list return, so a non-null err is required whenever list
        // is non-null.
        err.setLength(0);
        list.clear();

        Cursor cursor = null;
        try
        {
            // Sorting by finish_time descending puts the row with the greatest stored finish_time
            // first, as SQLite compares those values.
            String sql = String.format(Locale.getDefault(), "select * from %s order by finish_time desc", "Summary");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                SummaryEntity tmp = new SummaryEntity();
                tmp.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                // id is stored exactly as the cursor returns it, without StringUtil.getString, so
                // it can be null.
                tmp.id = cursor.getString(cursor.getColumnIndex("id"));
                tmp.analyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
                tmp.isSuccess = cursor.getInt(cursor.getColumnIndex("isSuccess"));
                tmp.finishTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("finish_time")), "null", "");
                // The layer_pic blob and the image table name are loaded only when withLayerPic is
                // true; nodeList is used only in that branch, and both fields stay unset
                // otherwise.
                if(withLayerPic) {
                    tmp.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                    tmp.imageTableName = CloudUtil.getImageTableName(tmp.analyzeType, nodeList);
                }
                // 旧版数据库可能没有long_ploygon列
                if(cursor.getColumnIndex("long_ploygon") != -1)
                    tmp.long_polygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"));

                list.add(tmp);
            }
        } catch (Exception e) {
            err.append("getCloudSummaryFromDownDb  " + e.toString());
            String msg = "getCloudSummaryFromDownDb error: " + e.getMessage();
            LogManager.saveErrLog(mContext, msg);
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }

        return true;
    }


    /**
     * 根据分析请求id获取云端地块类型 mark
     * @param requestId 分析请求id
     * @param err 错误信息
     * @return
     */
    public int getCloudTypeByRequestId(String requestId, StringBuffer err) {
        // 0 is returned both when no Basic row has this requestId and when the query fails; err
        // must be non-null and is the only way to tell these cases apart.
        int f_mark = 0;
        err.setLength(0);
        Cursor cursor = null;
        try
        {
            String sql = String.format("select f_mark from %s where requestId = ?", "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{requestId});
            // Only the first matching row's f_mark is used; later rows with the same requestId are
            // ignored.
            if (cursor.moveToNext()) {
                f_mark = cursor.getInt(0);
            }

        } catch (Exception e) {
            err.append("getCloudTypeByRequestId error: " + e.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
        }
        finally
        {
            // The cursor is closed in finally whether or not the query threw, because this method
            // catches its exception and falls through to the return.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return f_mark;
    }
}
