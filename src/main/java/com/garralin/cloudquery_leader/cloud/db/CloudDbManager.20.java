/*
 * Writes the results of cloud analyses into the SQLite database held in the shared static
 * m_DbCloud, and checks the Basic table for existing cloudId or requestId records. Each result
 * kind has a per-entity import that runs one parameterised insert, and a list import that calls it
 * for every element and returns false if any call failed. For land type, ownership, plan, summary
 * and approval filings, the list import first deletes all rows whose id equals the first element's
 * cloudId. For nature reserve, ecological red line, land type survey and image tables, each
 * per-entity import instead deletes the row matching both cloudId and id. m_DbCloud must be open
 * before any method runs. Failures are reported through a false return, the caller's StringBuffer
 * and LogManager, never through an exception.
 */
package com.garralin.cloudquery_leader.cloud.db;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.OwnershipEntity;
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_leader.cloud.bean.RemoteImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.SdLandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.cloud.bean.SthxEntity;
import com.garralin.cloudquery_leader.cloud.bean.SummaryEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import java.util.List;
import java.util.Locale;

public class CloudDbManager
{
    /**
     * Static and volatile, so every instance and thread shares one database handle. Each method
     * calls execSQL or rawQuery on it directly. If it is still null, the resulting exception is
     * caught like any SQL failure and reported as false.
     */
    public static volatile SQLiteDatabase m_DbCloud = null;

    /**
     * Passed only to LogManager.saveErrLog when an import fails.
     */
    private Context     mContext;


    /**
     * 导入地类分析结果
     */
    public boolean importCloudLandTypeNew(List<LandTypeEntity> mList, StringBuffer strErr)
    {
        // An empty or null list counts as success without touching the table, so existing rows
        // stay in place.
        if(CollectionUtil.isEmpty(mList))
        {
            return true;
        }

        // Clears any earlier message so the buffer only reports errors from this call.
        strErr.setLength(0);

        //先删除该cloudId原有地类结果，再插入
        try
        {
            // Only the first element's cloudId is used, so the list must belong to a single
            // analysis. For example, three entities with cloudId "A" remove every LandType_Analyze
            // row with id "A", and then three new rows are inserted. If the delete fails, nothing
            // is inserted.
            String strSql = String.format("delete from %s where id = ?", "LandType_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{String.valueOf(mList.get(0).cloudId)});
        }
        catch (Exception e)
        {
            strErr.append("删除原有地类分析结果失败：" + e.getMessage());
            LogManager.saveErrLog(mContext,"删除原有地类分析结果失败：" + e.getMessage());
            return false;
        }

        boolean bResult = true;
        // A failed element does not stop the loop; later elements are still inserted and the
        // result becomes false.
        for(LandTypeEntity ds : mList)
        {
            if(!this.importCloudLandTypeNew(ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * 导入权属单位审核分析结果
     */
    public boolean importCloudOwnerNew(OwnershipEntity mDataSet, StringBuffer strErr)
    {
        // An entity without a cloudId is skipped and reported as success, so it never reaches the
        // table.
        if(mDataSet == null || TextUtils.isEmpty(mDataSet.cloudId))
        {
            return true;
        }

        strErr.setLength(0);
        try
        {
            // Numbers are formatted into the SQL with %f, which prints six decimals, so an mj of
            // 12.5 is written as 12.500000. Locale.US keeps the decimal point as a dot, which
            // SQLite needs to parse the literal. Text values go through bind arguments instead.
            String strSql = String.format(Locale.US,
                    "insert into %s(id, owner_dept_name, owner_dept_code, locate_dept_name, locate_dept_code, mj, percent, gy_own_mj, gy_use_mj, jt_own_mj, jt_use_mj, other_mj)" +
                            " values (?, ?, ?, ?, ?, %f, %f, %f, %f, %f, %f, %f)",
                    "Ownership_Analyze",
                    mDataSet.mj, mDataSet.percent, mDataSet.gyOwnValue,
                    mDataSet.gyUseValue, mDataSet.jtOwnValue, mDataSet.jtUseValue, mDataSet.otherValue);
            // The order must match the first five placeholders: id, owner_dept_name,
            // owner_dept_code, locate_dept_name, locate_dept_code. String.valueOf turns a null
            // field into the text "null" rather than SQL NULL.
            Object[] bindArgs = {String.valueOf(mDataSet.cloudId), String.valueOf(mDataSet.name),
                    String.valueOf(mDataSet.ownerDeptCode), String.valueOf(mDataSet.locateDeptName),
                    String.valueOf(mDataSet.locateDeptCode)};

            m_DbCloud.execSQL(strSql, bindArgs);
        }
        catch (Exception ex)
        {
            strErr.append("importCloudOwnerNew  " + ex.toString());
            LogManager.saveErrLog(mContext,"importCloudOwnerNew error：" + ex.getMessage());
            return false;
        }

        return true;
    }
    /**
     * Replaces all ownership rows for one cloudId with the rows in the list. It deletes first and
     * then inserts each element through the per-entity overload.
     */
    public boolean importCloudOwnerNew(List<OwnershipEntity> mList, StringBuffer strErr)
    {
        if(CollectionUtil.isEmpty(mList))
        {
            return true;
        }

        strErr.setLength(0);
        //先删除该cloudId原有权属结果，再插入
        try
        {
            String strSql = String.format("delete from %s where id = ?", "Ownership_Analyze");
            // Uses the first element's cloudId as the key for the whole list, so elements that
            // belong to other cloudIds would be inserted without their old rows being cleared.
            m_DbCloud.execSQL(strSql, new Object[]{String.valueOf(mList.get(0).cloudId)});
        }
        catch (Exception e)
        {
            strErr.append("删除原有权属分析结果失败：" + e.getMessage());
            LogManager.saveErrLog(mContext,"删除原有权属分析结果失败：" + e.getMessage());
            return false;
        }

        boolean bResult = true;
        for(OwnershipEntity ds : mList)
        {
            if(!this.importCloudOwnerNew(ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * 导入规划农田分析结果
     */
    public boolean importCloudPlanNew(PlanFarmEntity mDataSet, StringBuffer strErr)
    {
        // Null entities and entities without a cloudId are skipped and reported as success.
        if(mDataSet == null || TextUtils.isEmpty(mDataSet.cloudId))
        {
            return true;
        }

        strErr.setLength(0);
        try
        {
            // mj and percent are written into the SQL as %f literals with a US decimal point. The
            // four ? placeholders take id, type, code and date, in that order, from bindArgs.
            String strSql = String.format(Locale.US,
                    "insert into %s(id, type, mj, percent, code, date)" +
                            " values (?, ?, %f, %f, ?, ?)",
                    "Plan_Analyze",
                    mDataSet.mj, mDataSet.percent);
            Object[] bindArgs = {String.valueOf(mDataSet.cloudId), String.valueOf(mDataSet.type),
                    String.valueOf(mDataSet.codeName), String.valueOf(mDataSet.date)};

            m_DbCloud.execSQL(strSql, bindArgs);
        }
        catch (Exception ex)
        {
            strErr.append("importCloudPlanNew  " + ex.toString());
            LogManager.saveErrLog(mContext,"importCloudPlanNew error：" + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Clears every Plan_Analyze row keyed by the first element's cloudId, then inserts each
     * element. The result is true only if every insert succeeded.
     */
    public boolean importCloudPlanNew(List<PlanFarmEntity> mList, StringBuffer strErr)
    {
        if(CollectionUtil.isEmpty(mList))
        {
            return true;
        }

        strErr.setLength(0);
        //先删除该cloudId原有规划农田结果，再插入
        try
        {
            String strSql = String.format("delete from %s where id = ?", "Plan_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{String.valueOf(mList.get(0).cloudId)});
        }
        catch (Exception e)
        {
            strErr.append("删除原有规划分析结果失败：" + e.getMessage());
            LogManager.saveErrLog(mContext,"删除原有规划分析结果失败：" + e.getMessage());
            return false;
        }

        boolean bResult = true;
        for(PlanFarmEntity ds : mList)
        {
            if(!this.importCloudPlanNew(ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * 导入汇总分析结果
     */
    public boolean importCloudSummaryNew(SummaryEntity mDataSet, StringBuffer strErr)
    {
        // The guard tests the entity's id, but the row's id column is filled from cloudId in the
        // bind arguments.
        if(mDataSet == null || TextUtils.isEmpty(mDataSet.id))
        {
            return true;
        }

        strErr.setLength(0);
        try
        {
            // isSuccess and long_polygon are written with %d, so they must be integer-typed
            // fields; any other type makes String.format throw, and that exception is caught and
            // reported. The three text columns are bound from cloudId, analyzeType and finishTime.
            String strSql = String.format(Locale.getDefault(),
                    "insert into %s(id, analyze_type, isSuccess, finish_time, long_ploygon)" +
                            " values (?, ?, %d, ?, %d)",
                    "Summary",
                    mDataSet.isSuccess, mDataSet.long_polygon);
            Object[] bindArgs = {String.valueOf(mDataSet.cloudId), String.valueOf(mDataSet.analyzeType),
                    String.valueOf(mDataSet.finishTime)};

            m_DbCloud.execSQL(strSql, bindArgs);
        }
        catch (Exception ex)
        {
            strErr.append("importCloudSummaryNew  " + ex.toString());
            LogManager.saveErrLog(mContext,"importCloudSummaryNew error：" + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Deletes the Summary rows whose id equals the first element's cloudId, then inserts each
     * element. A failed delete stops the import before anything is inserted.
     */
    public boolean importCloudSummaryNew(List<SummaryEntity> mList, StringBuffer strErr)
    {
        if(CollectionUtil.isEmpty(mList))
        {
            return true;
        }

        strErr.setLength(0);
        //先删除该cloudId原有汇总结果，再插入
        try
        {
            String strSql = String.format("delete from %s where id = ?", "Summary");
            m_DbCloud.execSQL(strSql, new Object[]{String.valueOf(mList.get(0).cloudId)});
        }
        catch (Exception e)
        {
            strErr.append("删除原有汇总分析结果失败：" + e.getMessage());
            LogManager.saveErrLog(mContext,"删除原有汇总分析结果失败：" + e.getMessage());
            return false;
        }

        boolean bResult = true;
        for(SummaryEntity ds : mList)
        {
            if(!this.importCloudSummaryNew(ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * 导入自然保护区分析结果
     */
    public boolean importCloudZrbhqNew(ZrbhqEntity mDataSet, StringBuffer strErr)
    {
        // Both cloudId and id are needed, because together they form the key for the delete that
        // precedes the insert.
        if(mDataSet == null ||TextUtils.isEmpty(mDataSet.cloudId)||TextUtils.isEmpty(mDataSet.id))
        {
            return true;
        }

        strErr.setLength(0);

        //先删除原有结果，再插入
        try
        {
            // Removing any row with the same cloudId and id first makes a repeat import replace
            // that row instead of adding a duplicate. If the same entity appears twice in a list,
            // the later one wins.
            String strSql = String.format("delete from %s where cloudId = ? and id = ?", "NatureReserve_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{mDataSet.cloudId, mDataSet.id});
        }
        catch (Exception e)
        {
            strErr.append("删除原有自然保护区分析结果失败：" + e.getMessage());
            LogManager.saveErrLog(mContext,"删除原有自然保护区分析结果失败：" + e.getMessage());
            return false;
        }

        try
        {
            // value and persent fill the mj and percent columns as %f literals. The other ten
            // columns come from bindArgs in column order, starting with id and then cloudId.
            String strSql = String.format(Locale.US,
                    "insert into %s(id, cloudId, bhqmc, lx, gnfq, mj, percent, xjbpz, tzpz, sn, sf, dj)" +
                            " values (?, ?, ?, ?, ?, %f, %f, ?, ?, ?, ?, ?)",
                    "NatureReserve_Analyze",
                    mDataSet.value, mDataSet.persent);
            Object[] bindArgs = {String.valueOf(mDataSet.id), String.valueOf(mDataSet.cloudId),
                    String.valueOf(mDataSet.name), String.valueOf(mDataSet.lx), String.valueOf(mDataSet.gnfq),
                    String.valueOf(mDataSet.xjbpz), String.valueOf(mDataSet.tzpz), String.valueOf(mDataSet.sn),
                    String.valueOf(mDataSet.sf), String.valueOf(mDataSet.dj)};

            m_DbCloud.execSQL(strSql, bindArgs);
        }
        catch (Exception ex)
        {
            strErr.append("importCloudZrbhqNew  " + ex.toString());
            LogManager.saveErrLog(mContext,"importCloudZrbhqNew error：" + ex.getMessage());
            return false;
        }

        return true;
    }
    /**
     * No table-wide delete happens here; each element replaces only its own cloudId and id row.
     * Rows for the same cloudId that are absent from the list are kept.
     */
    public boolean importCloudZrbhqNew(List<ZrbhqEntity> mList, StringBuffer strErr)
    {
        if(CollectionUtil.isEmpty(mList))
        {
            return true;
        }

        strErr.setLength(0);

        boolean bResult = true;
        for(ZrbhqEntity ds : mList)
        {
            if(!this.importCloudZrbhqNew(ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * 导入生态红线分析结果
     */
    public boolean importCloudSthx(SthxEntity mDataSet, StringBuffer strErr)
    {
        // Entities missing either key are skipped as success, because the delete below needs both
        // keys.
        if(mDataSet == null ||TextUtils.isEmpty(mDataSet.cloudId)||TextUtils.isEmpty(mDataSet.id))
        {
            return true;
        }

        strErr.setLength(0);

        //先删除原有结果，再插入
        try
        {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?", "STHX_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{mDataSet.cloudId, mDataSet.id});
        }
        catch (Exception e)
        {
            strErr.append("删除原有生态红线分析结果失败：" + e.getMessage());
            LogManager.saveErrLog(mContext,"删除原有生态红线分析结果失败：" + e.getMessage());
            return false;
        }

        try
        {
            // area is filled from mj and percent from percent, both formatted with a US decimal
            // point. date, name and lx are bound as text after id and cloudId.
            String strSql = String.format(Locale.US,
                    "insert into %s(id, cloudId, date, name, lx, area, percent)" +
                            " values (?, ?, ?, ?, ?, %f, %f)",
                    "STHX_Analyze",
                    mDataSet.mj, mDataSet.percent);
            Object[] bindArgs = {String.valueOf(mDataSet.id), String.valueOf(mDataSet.cloudId),
                    String.valueOf(mDataSet.date), String.valueOf(mDataSet.name), String.valueOf(mDataSet.lx)};

            m_DbCloud.execSQL(strSql, bindArgs);
        }
        catch (Exception ex)
        {
            strErr.append("importCloudSthx error: " + ex.getMessage());
            LogManager.saveErrLog(mContext,"importCloudSthx error: " + ex.getMessage());
            return false;
        }

        return true;
    }
    /**
     * Each element deletes and re-inserts only its own row. A failure is recorded in the result,
     * and the remaining elements are still processed.
     */
    public boolean importCloudSthx(List<SthxEntity> mList, StringBuffer strErr)
    {
        if(CollectionUtil.isEmpty(mList))
        {
            return true;
        }

        strErr.setLength(0);

        boolean bResult = true;
        for(SthxEntity ds : mList)
        {
            if(!this.importCloudSthx(ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * 导入审批备案
     */
    public boolean importCloudSpbaNew(SpbaEntity mDataSet, StringBuffer strErr)
    {
        // Skips entities without a cloudId and reports success.
        if(mDataSet == null || TextUtils.isEmpty(mDataSet.cloudId))
        {
            return true;
        }

        strErr.setLength(0);
        try
        {
            // approvalMj is the only literal value and is formatted with the device's default
            // locale. The seven text columns are bound in column order, with approvalTime going
            // into approval_date.
            String strSql = String.format(Locale.getDefault(),
                    "insert into %s(id, block_bh, license_number, project_name, " +
                            "project_number, project_type, approval_date, approval_mj)" +
                            " values (?, ?, ?, ?, ?, ?, ?, %f)",
                    "Spba_Analyze",
                    mDataSet.approvalMj);
            Object[] bindArgs = {String.valueOf(mDataSet.cloudId), String.valueOf(mDataSet.blockBh),
                    String.valueOf(mDataSet.licenseNumber), String.valueOf(mDataSet.projectName),
                    String.valueOf(mDataSet.projectNumber), String.valueOf(mDataSet.projectType),
                    String.valueOf(mDataSet.approvalTime)};

            m_DbCloud.execSQL(strSql, bindArgs);
        }
        catch (Exception ex)
        {
            strErr.append("importCloudSpbaNew  " + ex.toString());
            LogManager.saveErrLog(mContext,"importCloudSpbaNew error：" + ex.getMessage());
            return false;
        }

        return true;
    }
    /**
     * Deletes the Spba_Analyze rows whose id matches the first element's cloudId, then inserts
     * every element.
     */
    public boolean importCloudSpbaNew(List<SpbaEntity> mList, StringBuffer strErr)
    {
        if(CollectionUtil.isEmpty(mList))
        {
            return true;
        }

        strErr.setLength(0);

        //先删除该cloudId原有审批备案结果，再插入
        try
        {
            String strSql = String.format("delete from %s where id = ?", "Spba_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{String.valueOf(mList.get(0).cloudId)});
        }
        catch (Exception e)
        {
            strErr.append("删除原有审批备案分析结果失败：" + e.getMessage());
            LogManager.saveErrLog(mContext,"删除原有审批备案分析结果失败：" + e.getMessage());
            return false;
        }

        boolean bResult = true;
        for(SpbaEntity ds : mList)
        {
            if(!this.importCloudSpbaNew(ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }


    /**
     * 导入三调适用图斑
     */
    public boolean importCloudSdLandType(SdLandTypeEntity mDataSet, StringBuffer strErr)
    {
        // Requires both keys, since the delete step matches rows on cloudId and id together.
        if(mDataSet == null ||TextUtils.isEmpty(mDataSet.cloudId)||TextUtils.isEmpty(mDataSet.id))
        {
            return true;
        }

        strErr.setLength(0);

        //先删除原有结果，再插入
        try
        {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?", "SdLandType_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{mDataSet.cloudId, mDataSet.id});
        }
        catch (Exception e)
        {
            strErr.append("删除原有三调土地分类分析结果失败："+e.getMessage());
            LogManager.saveErrLog(mContext,"删除原有三调土地分类分析结果失败：" + e.getMessage());
            return false;
        }

        try
        {
            // mj and percent are formatted with Locale.US, so they are written as dotted decimals
            // with six places. date, name and code are bound as text.
            String strSql = String.format(Locale.US,
                    "insert into %s(id, cloudId, date, name, code, mj, percent)" +
                            " values (?, ?, ?, ?, ?, %f, %f)",
                    "SdLandType_Analyze",
                    mDataSet.mj, mDataSet.percent);
            Object[] bindArgs = {String.valueOf(mDataSet.id), String.valueOf(mDataSet.cloudId),
                    String.valueOf(mDataSet.date), String.valueOf(mDataSet.name), String.valueOf(mDataSet.code)};

            m_DbCloud.execSQL(strSql, bindArgs);
        }
        catch (Exception ex)
        {
            strErr.append("importCloudSdLandType error: " + ex.getMessage());
            LogManager.saveErrLog(mContext,"importCloudSdLandType error: " + ex.getMessage());
            return false;
        }

        return true;
    }
    /**
     * Each element replaces only its own row. The list does not clear other rows that share its
     * cloudId.
     */
    public boolean importCloudSdLandType(List<SdLandTypeEntity> mList, StringBuffer strErr)
    {
        if(CollectionUtil.isEmpty(mList))
        {
            return true;
        }

        strErr.setLength(0);

        boolean bResult = true;
        for(SdLandTypeEntity ds : mList)
        {
            if(!this.importCloudSdLandType(ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * 导入分析结果截图到指定表
     */
    public boolean importCloudRemoteImageNew(String tableName, RemoteImageEntity mDataSet, StringBuffer strErr)
    {
        // An empty table name also counts as success, so a missing table name skips the import
        // silently instead of reporting an error.
        if(TextUtils.isEmpty(tableName) || mDataSet == null || TextUtils.isEmpty(mDataSet.cloudId) || TextUtils.isEmpty(mDataSet.id))
        {
            return true;
        }

        strErr.setLength(0);

        //先删除原有截图，再插入
        try
        {
            // The caller's tableName is placed straight into the SQL text, so it must name an
            // existing table. That table needs the cloudId, id, date, layer_pic, image_path and
            // meta_info columns.
            String strSql = String.format("delete from %s where cloudId = ? and id = ?", tableName);
            m_DbCloud.execSQL(strSql, new Object[]{mDataSet.cloudId, mDataSet.id});
        }
        catch (Exception e)
        {
            strErr.append("删除" + tableName + "结果截图失败：" + e.getMessage());
            LogManager.saveErrLog(mContext,"删除" + tableName + "结果截图失败：" + e.getMessage());
            return false;
        }

        try
        {
            // All six values are bound, so the locale passed to format has no effect here.
            String strSql = String.format(Locale.getDefault(),
                    "insert into %s(id, cloudId, date, layer_pic, image_path, meta_info)" +
                            " values (?, ?, ?, ?, ?, ?)",
                    tableName);
            // layerPic is bound as it is, without String.valueOf, so its own value type reaches
            // SQLite and a null stays SQL NULL. The other fields become text, and null ones become
            // the text "null".
            Object[] bindArgs = {String.valueOf(mDataSet.id), String.valueOf(mDataSet.cloudId),
                    String.valueOf(mDataSet.date), mDataSet.layerPic, String.valueOf(mDataSet.imgPath),
                    String.valueOf(mDataSet.metaInfo)};

            m_DbCloud.execSQL(strSql, bindArgs);
        }
        catch (Exception ex)
        {
            strErr.append("importCloudImageNew  " + tableName + " error: " + ex.toString());
            LogManager.saveErrLog(mContext,"importCloudImageNew  " + tableName + " error: " + ex.toString());
            return false;
        }

        return true;
    }
    /**
     * Applies the per-entity image import to each element with the same target table. Each call
     * replaces only the row that matches its own cloudId and id.
     */
    public boolean importCloudRemoteImageNew(String tableName, List<RemoteImageEntity> mList, StringBuffer strErr)
    {
        if(TextUtils.isEmpty(tableName) || CollectionUtil.isEmpty(mList))
        {
            return true;
        }

        strErr.setLength(0);

        boolean bResult = true;
        for(RemoteImageEntity ds : mList)
        {
            if(!this.importCloudRemoteImageNew(tableName, ds, strErr))
            {
                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * 判断cloudId是否已存在，是的话为true
     */
    public boolean isExistCloudId(String cloudId, StringBuffer strInfo)
    {
        // The buffer is cleared first, so a false result with an empty buffer means no matching
        // row. A false result with a message means the input was invalid or the query failed.
        strInfo.setLength(0);

        if(TextUtils.isEmpty(cloudId))
        {
            strInfo.append("isExistCloudId cloudId cannot be null");
            return false;
        }

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?",
                    "Basic");
            // The cloudId is passed as a selection argument, so it is matched as a value, not as
            // part of the SQL.
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});

            // Returns true when at least one Basic row exists. The finally block still closes the
            // cursor after this return.
            return cursor.moveToNext();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            strInfo.append("isExistCloudId error: " + e.getMessage());
        }
        finally
        {
            // The cursor stays null if rawQuery threw, so it is closed only when it was actually
            // opened.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 判断该requestId是否存在分析完成状态的记录
     */
    public boolean isExistDoneStateByRequestId(String requestId, StringBuffer strInfo)
    {
        strInfo.setLength(0);

        if(TextUtils.isEmpty(requestId))
        {
            strInfo.append("isExistDoneStateByRequestId requestId cannot be null");
            return false;
        }

        Cursor cursor = null;
        try
        {
            //analyze_state为1表示分析完成
            String sql = String.format(Locale.getDefault(), "select * from %s where requestId = ? and analyze_state = %d ",
                    "Basic", 1);
            // The requestId is bound, while the done state of 1 was formatted into the SQL above.
            // A record only counts when it has this requestId and analyze_state is exactly 1.
            cursor = m_DbCloud.rawQuery(sql, new String[]{requestId});

            // True when at least one finished record exists for the request. A record in any other
            // state gives false with an empty strInfo.
            return cursor.moveToNext();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            strInfo.append("isExistDoneStateByRequestId error: ");
            strInfo.append(e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 判断requestId是否已存在，是的话为true
     */
    public boolean isExistRequestId(String requestId, StringBuffer strInfo)
    {
        strInfo.setLength(0);

        if(TextUtils.isEmpty(requestId))
        {
            strInfo.append("isExistRequestId requestId cannot be null");
            return false;
        }

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where requestId = ?",
                    "Basic");
            // Matches on requestId regardless of analyze_state, unlike the done-state check above.
            cursor = m_DbCloud.rawQuery(sql, new String[]{requestId});

            // Only tests whether a row exists; none of the selected columns are read.
            return cursor.moveToNext();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            strInfo.append("isExistRequestId error: " + e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return false;
    }
}
