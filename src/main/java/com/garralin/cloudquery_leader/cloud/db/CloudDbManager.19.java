/*
 * Writes cloud-space analysis results into the SQLite database held in the shared static m_DbCloud
 * handle, and drives one import from a downloaded temporary database. Most single-entity methods
 * follow one pattern: skip input with no cloudId or id as success, delete the row matching those
 * keys from a fixed *_Analyze table, then insert a fresh row with text bound as parameters and
 * numbers formatted into the SQL. Each list overload calls its single-entity method once per
 * element, keeps going after a failure and returns false if any element failed. Failure text goes
 * both into the caller's StringBuffer and to LogManager. importCloudFromDownload opens the
 * temporary database, runs importCloudResultAuto, and closes the handle afterwards.
 */
package com.garralin.cloudquery_leader.cloud.db;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.GjfjqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.KeyAreaEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import java.util.List;
import java.util.Locale;

/**
 * 云空间数据库操作
 */

public class CloudDbManager {

    /**
     * Context handed to LogManager.saveErrLog in every failure branch of the import methods.
     */
    private Context mContext;

    /**
     * Handle on the downloaded temporary database; importCloudFromDownload closes it and sets it
     * back to null on both its success and failure exits, so no open handle outlives one import.
     */
    public SQLiteDatabase m_DbCloudDownload = null;//下载后的临时数据库

    /**
     * Clears the caller's buffer, opens the database at downloadDbPath through
     * InitDbCloudDownload, then hands the node list to importCloudResultAuto. It returns true only
     * when both steps succeed. Being synchronized on this instance keeps two calls from sharing
     * m_DbCloudDownload at once.
     */
    public synchronized boolean importCloudFromDownload(List<CloudNode> cloudNodeList, String downloadDbPath, StringBuffer buffer) {
        buffer.setLength(0);

        // If opening fails, false comes back at once and the close steps below are not reached.
        if (!InitDbCloudDownload(downloadDbPath, buffer)) {
            return false;
        }
        //数据相关表的导入
        StringBuffer sbAutoId = new StringBuffer();
        // importCloudResultAuto fills sbAutoId; on failure the value "self" skips the cloud record
        // update below, while any other value, including empty, lets it run.
        if (!importCloudResultAuto(cloudNodeList, sbAutoId, buffer)) {
            if (!sbAutoId.toString().equals("self")) {
                Log.e("haha", "importCloudFromDownload: " + buffer.toString());
                // The cloud id is taken from the download path, and that cloud's basic record is
                // updated through updateCloudBasic with the value 3, reusing the same buffer.
                String cloudId = getCloudIdFromDbPath(downloadDbPath);
                updateCloudBasic(cloudId, 3, "", false, buffer);
            }
            // Close on the failure path too, so a false return never leaves the downloaded file
            // open.
            if (m_DbCloudDownload != null) {
                m_DbCloudDownload.close();
                m_DbCloudDownload = null;
            }
            return false;
        }

        // Same close on success; whichever way the import ends, m_DbCloudDownload is null
        // afterwards.
        if (m_DbCloudDownload != null) {
            m_DbCloudDownload.close();
            m_DbCloudDownload = null;
        }

        return true;
    }

    //导入新采集基本农田图斑
    public boolean importCloudFarmNew(List<PlanFarmEntity> planFarmList, StringBuffer errInfo) {
        // A null or empty list counts as success and leaves PrimeFarm_Analyze untouched.
        if (CollectionUtil.isEmpty(planFarmList)) {
            return true;
        }

        boolean bSuccess = true;
        errInfo.setLength(0);

        //清除原有农田分析记录
        try {
            // Deletes by column id using only the first element's cloudId, once before the loop;
            // the cloudIds of later elements play no part in this delete.
            String strSql = String.format("delete from %s where id = ?", "PrimeFarm_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{planFarmList.get(0).cloudId});
        } catch (Exception ex) {
            errInfo.append("删除原有基本农田分析结果失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除原有基本农田分析结果失败：" + ex.getMessage());
            // If the delete fails, no element is inserted.
            return false;
        }

        // Every element is attempted even after an earlier one fails; bSuccess only records that
        // at least one failed.
        for (PlanFarmEntity entity : planFarmList) {
            if (!importCloudFarmNew(entity, errInfo)) {
                bSuccess = false;
            }
        }

        return bSuccess;
    }

    /**
     * Replaces one screenshot row keyed by cloudId and id. An empty table name, a null image, or
     * an empty cloudId or id returns true without touching the database. The table name is
     * formatted directly into the SQL, so it must name a real table.
     */
    public boolean importCloudImageNew(String strTableName, ImageEntity image, StringBuffer errInfo) {
        if (TextUtils.isEmpty(strTableName) || image == null || TextUtils.isEmpty(image.cloudId) || TextUtils.isEmpty(image.id)) {
            return true;
        }

        errInfo.setLength(0);
        //清除原有分析记录
        try {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?", strTableName);
            m_DbCloud.execSQL(strSql, new Object[]{image.cloudId, image.id});
        } catch (Exception ex) {
            errInfo.append("删除" + strTableName + "结果截图失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除" + strTableName + "结果截图失败：" + ex.getMessage());
            return false;
        }

        try {
            // Probes the target table because it may lack image_wkt, image_path or both, and the
            // insert is built to fit. For example, a table with image_path but no image_wkt takes
            // the second branch: six columns, five bound values plus imageType written in.
            boolean bExist1 = DbUtil.checkColumnExists2(m_DbCloud, strTableName, "image_wkt", errInfo);
            boolean bExist2 = DbUtil.checkColumnExists2(m_DbCloud, strTableName, "image_path", errInfo);

            String strSql = "";
            Object[] args;
            if (bExist1 && bExist2) {
                // image_type is written into the SQL text through %d rather than bound. The other
                // values bind to the ? marks in the same order as the column list.
                strSql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, image_wkt, layer_pic, image_path, image_type) values " +
                                "(?, ?, ?, ?, ?, ?, %d)",
                        strTableName, image.imageType);
                args = new Object[]{image.id, image.cloudId, image.date, image.wkt, image.layerPic, image.imgPath};
            } else if (!bExist1 && bExist2) {
                strSql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, layer_pic, image_path, image_type) values " +
                                "(?, ?, ?, ?, ?, %d)",
                        strTableName, image.imageType);
                args = new Object[]{image.id, image.cloudId, image.date, image.layerPic, image.imgPath};
            } else if (bExist1 && !bExist2) {
                strSql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, image_wkt, layer_pic, image_type) values " +
                                "(?, ?, ?, ?, ?, %d)",
                        strTableName, image.imageType);
                args = new Object[]{image.id, image.cloudId, image.date, image.wkt, image.layerPic};
            } else {
                strSql = String.format(Locale.getDefault(), "insert into %s(id, cloudId, date, layer_pic, image_type) values " +
                                "(?, ?, ?, ?, %d)",
                        strTableName, image.imageType);
                args = new Object[]{image.id, image.cloudId, image.date, image.layerPic};
            }
            // A null m_DbCloud throws at the delete or here; the catch turns any exception into
            // false with the exception text appended.
            m_DbCloud.execSQL(strSql, args);
        } catch (Exception ex) {
            errInfo.append("importCloudImageNew  " + strTableName + " error: " + ex.toString());
            LogManager.saveErrLog(mContext, "importCloudImageNew  " + strTableName + " error: " + ex.toString());
            return false;
        }
        return true;
    }

    //导入新采集分析结果截图
    public boolean importCloudImageNew(String strTableName, List<ImageEntity> listImage, StringBuffer errInfo) {
        // Each per-entity call clears errInfo before its own work. After the loop, the buffer
        // therefore holds only the message of the last element that got past the early checks: a
        // failure followed by a success returns false with an empty buffer. The other list
        // overloads below behave the same way.
        if (TextUtils.isEmpty(strTableName) || CollectionUtil.isEmpty(listImage)) {
            return true;
        }

        boolean bSuccess = true;
        errInfo.setLength(0);

        for (ImageEntity image : listImage) {
            if (!importCloudImageNew(strTableName, image, errInfo)) {
                bSuccess = false;
            }
        }

        return bSuccess;
    }

    /**
     * Replaces the GJFJQ_Analyze row keyed by cloudId and id; an entity missing either key is
     * skipped and reported as success.
     */
    public boolean importCloudGjfjq(GjfjqEntity entity, StringBuffer errInfo) {
        if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id)) {
            return true;
        }

        errInfo.setLength(0);

        //清除原有记录
        try {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?",
                    "GJFJQ_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{entity.cloudId, entity.id});
        } catch (Exception ex) {
            errInfo.append("删除原有国家风景区分析结果失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除原有国家风景区分析结果失败：" + ex.getMessage());
            return false;
        }

        try {
            // Locale.US keeps the decimal separator a dot in the %f values written straight into
            // the SQL. %f prints six decimals, so mj 12.5 and percent 0.25 become 12.500000 and
            // 0.250000. mj lands in column area.
            String strSql = String.format(Locale.US, "insert into %s(id, cloudId, date, name, area, percent) values " +
                            "(?, ?, ?, ?, %f, %f)",
                    "GJFJQ_Analyze", entity.mj, entity.percent);
            m_DbCloud.execSQL(strSql, new Object[]{entity.id, entity.cloudId, entity.date, entity.name});
        } catch (Exception ex) {
            errInfo.append("importCloudGjfjq error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "importCloudGjfjq error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Null or empty list returns true; otherwise each element is tried and any failure makes the
     * result false.
     */
    public boolean importCloudGjfjq(List<GjfjqEntity> gjfjqList, StringBuffer errInfo) {
        if (CollectionUtil.isEmpty(gjfjqList)) {
            return true;
        }

        boolean success = true;
        errInfo.setLength(0);

        for (GjfjqEntity gjfjq : gjfjqList) {
            if (!importCloudGjfjq(gjfjq, errInfo)) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Same delete-then-insert pattern as the GJFJQ import, against GJGY_Analyze.
     */
    public boolean importCloudGjgy(GjgyEntity entity, StringBuffer errInfo) {
        if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id)) {
            return true;
        }

        errInfo.setLength(0);

        //清除原有记录
        try {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?",
                    "GJGY_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{entity.cloudId, entity.id});
        } catch (Exception ex) {
            errInfo.append("删除原有国家公园分析结果失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除原有国家公园分析结果失败：" + ex.getMessage());
            return false;
        }

        try {
            // mj fills column area and percent fills percent, both formatted with Locale.US; id,
            // cloudId, date and name are bound.
            String strSql = String.format(Locale.US, "insert into %s(id, cloudId, date, name, area, percent) values " +
                            "(?, ?, ?, ?, %f, %f)",
                    "GJGY_Analyze", entity.mj, entity.percent);
            m_DbCloud.execSQL(strSql, new Object[]{entity.id, entity.cloudId, entity.date, entity.name});
        } catch (Exception ex) {
            errInfo.append("importCloudGjgy error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "importCloudGjgy error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Null or empty list returns true; every element is still tried after a failure.
     */
    public boolean importCloudGjgy(List<GjgyEntity> gjgyList, StringBuffer errInfo) {
        if (CollectionUtil.isEmpty(gjgyList)) {
            return true;
        }

        boolean success = true;
        errInfo.setLength(0);

        for (GjgyEntity gjgy : gjgyList) {
            if (!importCloudGjgy(gjgy, errInfo)) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Same pattern against GJZRBHQ_Analyze, with the extra text field lx stored alongside the
     * name.
     */
    public boolean importCloudGjzrbhq(GjzrbhqEntity entity, StringBuffer errInfo) {
        if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id)) {
            return true;
        }

        errInfo.setLength(0);

        //清除原有记录
        try {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?",
                    "GJZRBHQ_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{entity.cloudId, entity.id});
        } catch (Exception ex) {
            errInfo.append("删除原有国家自然保护区分析结果失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除原有国家自然保护区分析结果失败：" + ex.getMessage());
            return false;
        }

        try {
            // lx binds between name and area, so the bound array has five values to match the five
            // ? marks.
            String strSql = String.format(Locale.US, "insert into %s(id, cloudId, date, name, lx, area, percent) values " +
                            "(?, ?, ?, ?, ?, %f, %f)",
                    "GJZRBHQ_Analyze", entity.mj, entity.percent);
            m_DbCloud.execSQL(strSql, new Object[]{entity.id, entity.cloudId, entity.date, entity.name, entity.lx});
        } catch (Exception ex) {
            errInfo.append("importCloudGjzrbhq error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "importCloudGjzrbhq error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Null or empty list returns true; any failing element makes the overall result false.
     */
    public boolean importCloudGjzrbhq(List<GjzrbhqEntity> dataList, StringBuffer errInfo) {
        if (CollectionUtil.isEmpty(dataList)) {
            return true;
        }

        boolean success = true;
        errInfo.setLength(0);

        for (GjzrbhqEntity entity : dataList) {
            if (!importCloudGjzrbhq(entity, errInfo)) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Same pattern against GQZRBHQ_Analyze; this table gets an area but no percent value.
     */
    public boolean importCloudGqzrbhq(GqzrbhqEntity entity, StringBuffer errInfo) {
        if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id)) {
            return true;
        }

        errInfo.setLength(0);

        //清除原有记录
        try {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?",
                    "GQZRBHQ_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{entity.cloudId, entity.id});
        } catch (Exception ex) {
            errInfo.append("删除原有国情自然保护区分析结果失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除原有国情自然保护区分析结果失败：" + ex.getMessage());
            return false;
        }

        try {
            // datatype binds before name, matching the column order; only mj is formatted into the
            // SQL.
            String strSql = String.format(Locale.US, "insert into %s(id, cloudId, date, datatype, name, area) values " +
                            "(?, ?, ?, ?, ?, %f)",
                    "GQZRBHQ_Analyze", entity.mj);
            m_DbCloud.execSQL(strSql, new Object[]{entity.id, entity.cloudId, entity.date, entity.datatype, entity.name});
        } catch (Exception ex) {
            errInfo.append("importCloudGqzrbhq error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "importCloudGqzrbhq error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Null or empty list returns true; each element is tried regardless of earlier failures.
     */
    public boolean importCloudGqzrbhq(List<GqzrbhqEntity> dataList, StringBuffer errInfo) {
        if (CollectionUtil.isEmpty(dataList)) {
            return true;
        }

        boolean success = true;
        errInfo.setLength(0);

        for (GqzrbhqEntity entity : dataList) {
            if (!importCloudGqzrbhq(entity, errInfo)) {
                success = false;
            }
        }
        return success;
    }

    /*
     *功能：导入云空间结果重点区域分析
     */
    public boolean importCloudKeyArea(KeyAreaEntity entity, StringBuffer errInfo) {
        // Replaces the KeyArea_Analyze row keyed by cloudId and id; entities missing either key
        // are skipped as success.
        if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id)) {
            return true;
        }

        errInfo.setLength(0);

        //清除原有重点区域记录
        try {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?",
                    "KeyArea_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{entity.cloudId, entity.id});
        } catch (Exception ex) {
            errInfo.append("删除原有重点区域分析结果失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除原有重点区域分析结果失败：" + ex.getMessage());
            return false;
        }

        try {
            // Binds lx and bhqmc as text; mj is written in with Locale.US so the decimal point
            // stays a dot.
            String strSql = String.format(Locale.US, "insert into %s(id, cloudId, date, lx, bhqmc, mj) values " +
                            "(?, ?, ?, ?, ?, %f)",
                    "KeyArea_Analyze", entity.mj);
            m_DbCloud.execSQL(strSql, new Object[]{entity.id, entity.cloudId, entity.date, entity.lx, entity.bhqmc});
        } catch (Exception ex) {
            errInfo.append("importCloudKeyArea error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "importCloudKeyArea error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /*
     *功能：导入云空间结果重点区域分析
     */
    public boolean importCloudKeyArea(List<KeyAreaEntity> listKeyArea, StringBuffer errInfo) {
        // Null or empty list returns true; bSuccess turns false on the first failure but the loop
        // continues.
        if (CollectionUtil.isEmpty(listKeyArea)) {
            return true;
        }

        boolean bSuccess = true;
        errInfo.setLength(0);

        for (KeyAreaEntity keyArea : listKeyArea) {
            if (!importCloudKeyArea(keyArea, errInfo)) {
                bSuccess = false;
            }
        }
        return bSuccess;
    }

    /*
     *功能：导入云空间结果重点区域-水分析
     */
    public boolean importCloudKeyAreaWater(KeyAreaEntity entity, StringBuffer errInfo) {
        // Takes the same KeyAreaEntity shape and columns as importCloudKeyArea but writes to
        // KeyArea_Water_Analyze, so one entity type feeds both tables.
        if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id)) {
            return true;
        }

        errInfo.setLength(0);

        //清除原有重点区域记录
        try {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?",
                    "KeyArea_Water_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{entity.cloudId, entity.id});
        } catch (Exception ex) {
            errInfo.append("删除原有重点区域-水分析结果失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除原有重点区域-水分析结果失败：" + ex.getMessage());
            return false;
        }

        try {
            // Column layout is identical to the KeyArea_Analyze insert; only the table name
            // differs.
            String strSql = String.format(Locale.US, "insert into %s(id, cloudId, date, lx, bhqmc, mj) values " +
                            "(?, ?, ?, ?, ?, %f)",
                    "KeyArea_Water_Analyze", entity.mj);
            m_DbCloud.execSQL(strSql, new Object[]{entity.id, entity.cloudId, entity.date, entity.lx, entity.bhqmc});
        } catch (Exception ex) {
            errInfo.append("importCloudKeyAreaWater error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "importCloudKeyAreaWater error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /*
     *功能：导入云空间结果重点区域-水分析
     */
    public boolean importCloudKeyAreaWater(List<KeyAreaEntity> listKeyArea, StringBuffer errInfo) {
        // Null or empty list returns true; every element is attempted.
        if (CollectionUtil.isEmpty(listKeyArea)) {
            return true;
        }

        boolean bSuccess = true;
        errInfo.setLength(0);

        for (KeyAreaEntity keyArea : listKeyArea) {
            if (!importCloudKeyAreaWater(keyArea, errInfo)) {
                bSuccess = false;
            }
        }
        return bSuccess;
    }

    /*
     *功能：导入云空间结果耕地等别分析
     */
    public boolean importCloudLandGrade(LandGradeEntity entity, StringBuffer errInfo) {
        // Replaces the LandGrade_Analyze row keyed by cloudId and id; entities missing either key
        // are skipped as success.
        if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id)) {
            return true;
        }

        errInfo.setLength(0);

        //清除原有记录
        try {
            String strSql = String.format("delete from %s where cloudId = ? and id = ?",
                    "LandGrade_Analyze");
            m_DbCloud.execSQL(strSql, new Object[]{entity.cloudId, entity.id});
        } catch (Exception ex) {
            errInfo.append("删除原有耕地等别分析结果失败：" + ex.getMessage());
            LogManager.saveErrLog(mContext, "删除原有耕地等别分析结果失败：" + ex.getMessage());
            return false;
        }

        try {
            // entity.value fills column mj and entity.persent fills percent, both formatted with
            // Locale.US; landGrade is bound as the fourth parameter.
            String strSql = String.format(Locale.US, "insert into %s(id, cloudId, date, land_grade, mj, percent) values " +
                            "(?, ?, ?, ?, %f, %f)",
                    "LandGrade_Analyze", entity.value, entity.persent);
            m_DbCloud.execSQL(strSql, new Object[]{entity.id, entity.cloudId, entity.date, entity.landGrade});
        } catch (Exception ex) {
            errInfo.append("importCloudLandGrade error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "importCloudLandGrade error: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /*
     *功能：导入云空间结果耕地等别分析
     */
    public boolean importCloudLandGrade(List<LandGradeEntity> dataList, StringBuffer errInfo) {
        // Null or empty list returns true; any failing element makes the result false.
        if (CollectionUtil.isEmpty(dataList)) {
            return true;
        }

        boolean success = true;
        errInfo.setLength(0);

        for (LandGradeEntity entity : dataList) {
            if (!importCloudLandGrade(entity, errInfo)) {
                success = false;
            }
        }
        return success;
    }

    public boolean importCloudLandTypeNew(LandTypeEntity entity, StringBuffer errInfo) {
        // Only cloudId is checked, and no delete runs first, so nothing here removes an earlier
        // LandType_Analyze row for the same cloud before inserting.
        if (entity == null || TextUtils.isEmpty(entity.cloudId)) {
            return true;
        }

        errInfo.setLength(0);
        try {
            // entity.cloudId is written into column id, and date comes last in both the column
            // list and the bound array.
            String strSql = String.format(Locale.US, "insert into %s(id, name, code, mj, percent, date) values " +
                            "(?, ?, ?, %f, %f, ?)",
                    "LandType_Analyze", entity.mj, entity.percent);
            m_DbCloud.execSQL(strSql, new Object[]{entity.cloudId, entity.name, entity.code, entity.date});
        } catch (Exception ex) {
            errInfo.append("importCloudLandTypeNew  " + ex.toString());
            LogManager.saveErrLog(mContext, "importCloudLandTypeNew error: " + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Static and volatile, so every instance writes through the same handle and sees the latest
     * assignment. It must be open before any import method runs; a null handle surfaces as a
     * caught exception and a false return.
     */
    public static volatile SQLiteDatabase m_DbCloud = null; //数据库操作对象

}
