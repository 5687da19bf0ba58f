/*
 * Brings the cloud SQLite database held in a shared static handle up to the table and column
 * layout the rest of the program reads and writes, without dropping any data. A single pass adds
 * missing columns with ALTER TABLE and creates missing tables with CREATE TABLE. Some tables are
 * only altered when they already exist. Others are created when absent. Each step is guarded by an
 * existence check, so running the pass again on an already upgraded database changes nothing. The
 * first exception stops the pass, and the method reports failure through its boolean result and
 * the caller's StringBuffer.
 */
package com.garralin.cloudquery_leader.cloud.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.garralin.cloudquery_leader.util.DbUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the connection in a static field, so every instance and the schema check work on the same
 * database; the handle must be opened before the check runs.
 */
public class CloudDbManager {


    /**
     * Volatile so a handle assigned on one thread is seen by others; every statement in the schema
     * check runs against it, so a null handle makes the first call throw and the check return
     * false.
     */
    public static volatile SQLiteDatabase m_DbCloud;

    /**
     * 检测数据库字段
     *
     * @param errMsg 错误信息参数
     * @return - TRUE 正常
     */
    private boolean checkDbCloud(StringBuffer errMsg) {
        // check table is exist
        Cursor cursor = null;
        try {
            // Cleared first so a message left from an earlier call cannot be mistaken for a
            // failure of this run; the same buffer is then handed to each DbUtil helper and
            // finally receives the exception text.
            errMsg.setLength(0);
            // 检测基础表
            if (DbUtil.sqlTableIsExist(m_DbCloud, "Basic", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "select * from %s", "Basic");
                // The query is used only to read the table's column names, never its rows; the
                // cursor's column set is fixed when it is created, which is why each name below is
                // checked only once, against the layout before any ALTER in this block.
                cursor = m_DbCloud.rawQuery(strSql, null);
                int nCol = cursor.getColumnIndex("isCoorTrans");
                // getColumnIndex returns -1 when the name is not a column of the result, which
                // here means the table predates this column.
                if (nCol == -1) {
                    // SQLite fills existing rows with the column default, so old records read
                    // isCoorTrans as 0 rather than NULL; columns added without a default, like
                    // missionId next, read as NULL for old rows.
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isCoorTrans INTEGER(4) default 0", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("missionId");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN missionId NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("parentId");
                if (nCol == -1) {
                    // Existing rows get the text '-1' as parentId, so code reading old records
                    // sees that value instead of NULL.
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN parentId NVARCHAR2 default '-1'", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("analyzeType_choose");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN analyzeType_choose NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("analyzeType_display");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN analyzeType_display NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("isPreview");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN isPreview INTEGER(4) default 0", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("fromId");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN fromId NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("locationName");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN locationName NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("mod");
                if (nCol == -1) {
                    // mod has no default, so old rows hold NULL until updateOldCloudMod fills
                    // them.
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN mod INTEGER(4)", "Basic");
                    m_DbCloud.execSQL(strSql2);

                    // Runs only in the same pass that creates mod, so the back-fill of old rows
                    // happens once; its failure is only logged, and the check continues and can
                    // still return true.
                    if (!updateOldCloudMod(errMsg)) {
                        Log.e("haha", "checkDbCloud: " + errMsg);
                    }
                }
                nCol = cursor.getColumnIndex("nodeId");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN nodeId NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("requestId");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN requestId NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                //add by tag
                nCol = cursor.getColumnIndex("tag");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN tag NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("long_ploygon");
                if (nCol == -1) {
                    // Default 0 gives every existing Basic row a value of 0 here; the Summary
                    // table gets the same column with the same default further down.
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN long_ploygon INTEGER default 0", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                //是否标注了分幅
                nCol = cursor.getColumnIndex("f_mark");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_mark INTEGER default 0", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }
                //pdf路径
                nCol = cursor.getColumnIndex("pdf_path");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN pdf_path NVARCHAR2", "Basic");
                    m_DbCloud.execSQL(strSql2);
                }

                // Closed before the variable is reused by the next table's query; the finally
                // block only ever sees the most recently assigned cursor, so skipping this close
                // would leave the Basic cursor open.
                cursor.close();
            }

            // 检测分类表
            if (DbUtil.sqlTableIsExist(m_DbCloud, "LandType_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "select * from %s", "LandType_Analyze");
                cursor = m_DbCloud.rawQuery(strSql, null);
                int nCol = cursor.getColumnIndex("date");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN date NVARCHAR2(20)", "LandType_Analyze");
                    m_DbCloud.execSQL(strSql2);
                }
                cursor.close();
            }
            // A missing Image_Analyze is created with meta_info already in it, so the ALTER branch
            // below only runs for an older table that lacks that column.
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "Image_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s (id NVARCHAR2(255) NOT NULL, cloudId NVARCHAR2(255) NOT NULL, date DATE(40), meta_info NVARCHAR2, layer_pic BLOB, image_path NVARCHAR2(100))", "Image_Analyze");
                m_DbCloud.execSQL(strSql);
            } else {
                String strSql = String.format(Locale.getDefault(), "select * from %s", "Image_Analyze");
                cursor = m_DbCloud.rawQuery(strSql, null);
                int nCol = cursor.getColumnIndex("meta_info");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN meta_info NVARCHAR2", "Image_Analyze");
                    m_DbCloud.execSQL(strSql2);
                }
                cursor.close();
            }
            // Created when missing but never checked for columns, so a column added to this CREATE
            // later would not reach databases where the table already exists.
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "Aggregate_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s (id NVARCHAR2 NOT NULL, cloudId NVARCHAR2 NOT NULL, analyze_name NVARCHAR2, content NVARCHAR2)", "Aggregate_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "Aggregate_Analyze_Image", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s(id NVARCHAR2 NOT NULL, cloudId NVARCHAR2 NOT NULL, analyze_name NVARCHAR2 NOT NULL, image_type NVARCHAR2, layer_pic BLOB, image_path NVARCHAR2);", "Aggregate_Analyze_Image");
                m_DbCloud.execSQL(strSql);
            }
            //检测规划监测
            if (DbUtil.sqlTableIsExist(m_DbCloud, "Plan_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "select * from %s", "Plan_Analyze");
                cursor = m_DbCloud.rawQuery(strSql, null);
                int nCol = cursor.getColumnIndex("codename");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN codename NVARCHAR2", "Plan_Analyze");
                    m_DbCloud.execSQL(strSql2);
                }
                nCol = cursor.getColumnIndex("date");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN date DATE", "Plan_Analyze");
                    m_DbCloud.execSQL(strSql2);
                }
                // Closing here matters for the same reason as for Basic: the variable is
                // overwritten by the next query.
                cursor.close();
            }
            //检测一调监测
            if (DbUtil.sqlTableIsExist(m_DbCloud, "PrimeFarm_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "select * from %s", "PrimeFarm_Analyze");
                cursor = m_DbCloud.rawQuery(strSql, null);
                int nCol = cursor.getColumnIndex("date");
                if (nCol == -1) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN date DATE", "PrimeFarm_Analyze");
                    m_DbCloud.execSQL(strSql2);
                }
                cursor.close();
            }
            //检测权属分析
            if (DbUtil.sqlTableIsExist(m_DbCloud, "Ownership_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "select * from %s", "Ownership_Analyze");
                cursor = m_DbCloud.rawQuery(strSql, null);
                int nCol = cursor.getColumnIndex("other_mj");
                if (nCol == -1) {
                    // Old rows get NULL for other_mj because no default is given.
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN other_mj DOUBLE", "Ownership_Analyze");
                    m_DbCloud.execSQL(strSql2);
                }
                cursor.close();
            }
            //add twiceAnalyze
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "DZYH_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, [name] NVARCHAR2, [lx] NVARCHAR2, [count] INTEGER);", "DZYH_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "DZFX_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "    [level] NVARCHAR2, [area] DOUBLE, [percent] FLOAT);", "DZFX_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "STHX_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, [name] NVARCHAR2, [lx] NVARCHAR2, [area] DOUBLE, [percent] FLOAT);", "STHX_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "GJFJQ_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "    [name] NVARCHAR2, [area] DOUBLE, [percent] FLOAT);", "GJFJQ_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "GJGY_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "    [name] NVARCHAR2, [area] DOUBLE, [percent] FLOAT);", "GJGY_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "GJZRBHQ_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "    [name] NVARCHAR2, [lx] NVARCHAR2, [area] DOUBLE, [percent] FLOAT);", "GJZRBHQ_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "GQZRBHQ_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "    [datatype] NVARCHAR2, [name] NVARCHAR2, [area] DOUBLE);", "GQZRBHQ_Analyze");
                m_DbCloud.execSQL(strSql);
            } else if (!DbUtil.checkColumnExists2(m_DbCloud, "GQZRBHQ_Analyze", "datatype", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN datatype NVARCHAR2", "GQZRBHQ_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            // The three Cq tables share the mj, zmj and percent columns after their own
            // descriptive fields; like the others, they are created only when missing.
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "CqJsydgy_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "  [xmmc] NVARCHAR2, [pzwh] NVARCHAR2, [tdyt] NVARCHAR2, [year] NVARCHAR2, " +
                        " [mj] DOUBLE, [zmj] DOUBLE, [percent] FLOAT);", "CqJsydgy_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "CqJsydpz_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "  [xmmc] NVARCHAR2, [pzwh] NVARCHAR2, [pzsj] NVARCHAR2, " +
                        "  [mj] DOUBLE, [zmj] DOUBLE, [percent] FLOAT);", "CqJsydpz_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "Cqtdcb_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "  [cbjgmc] NVARCHAR2, [cbpwh] NVARCHAR2, [cblx] NVARCHAR2, " +
                        "  [mj] DOUBLE, [zmj] DOUBLE, [percent] FLOAT);", "Cqtdcb_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            // KeyArea_Analyze and KeyArea_Water_Analyze get identical schemas and differ only in
            // name.
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "KeyArea_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "    [lx] NVARCHAR2, [bhqmc] NVARCHAR2, [mj] DOUBLE);", "KeyArea_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "KeyArea_Water_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "    [lx] NVARCHAR2, [bhqmc] NVARCHAR2, [mj] DOUBLE);", "KeyArea_Water_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            if (!DbUtil.sqlTableIsExist(m_DbCloud, "SdLandType_Analyze", errMsg)) {
                String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [date] DATE, " +
                        "    [name] NVARCHAR2, [code] NVARCHAR2, [mj] DOUBLE, [percent] FLOAT);", "SdLandType_Analyze");
                m_DbCloud.execSQL(strSql);
            }
            //add images table
            List<String> list = new ArrayList<>();
            list.add("DZYH_Analyze_Image");
            list.add("DZFX_Analyze_Image");
            list.add("STHX_Analyze_Image");
            list.add("GJFJQ_Analyze_Image");
            list.add("GJGY_Analyze_Image");
            list.add("GJZRBHQ_Analyze_Image");
            list.add("GQZRBHQ_Analyze_Image");
            list.add("CqJsydgy_Analyze_Image");
            list.add("CqJsydpz_Analyze_Image");
            list.add("Cqtdcb_Analyze_Image");
            list.add("KeyArea_Analyze_Image");
            list.add("KeyArea_Water_Analyze_Image");
            list.add("SdLandType_Analyze_Image");
            for (String tableName : list) {
                if (!DbUtil.sqlTableIsExist(m_DbCloud, tableName, errMsg)) {
                    // image_type defaults to 0 for inserts that omit it, and layer_pic holds the
                    // picture as a BLOB next to its WKT text.
                    String strSql = String.format(Locale.getDefault(), "CREATE TABLE %s([id] NVARCHAR2, [cloudId] NVARCHAR2, [image_type] INT(4) DEFAULT 0, [date] DATE, [image_wkt] NVARCHAR2, [layer_pic] BLOB);", tableName);
                    m_DbCloud.execSQL(strSql);
                }
            }
            // Summary is never created here; the column is only added to an existing table, with
            // default 0 so existing rows read 0.
            if (DbUtil.sqlTableIsExist(m_DbCloud, "Summary", errMsg)) {
                if (!DbUtil.checkColumnExists2(m_DbCloud, "Summary", "long_ploygon", errMsg)) {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN long_ploygon INTEGER default 0", "Summary");
                    m_DbCloud.execSQL(strSql);
                }
            }

            // Runs after the earlier Plan_Analyze block, so codename is already present when the
            // copy below executes.
            if (DbUtil.sqlTableIsExist(m_DbCloud, "Plan_Analyze", errMsg)) {
                if (!DbUtil.checkColumnExists2(m_DbCloud, "Plan_Analyze", "code", errMsg)) {
                    String strSql2 = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN code NVARCHAR2", "Plan_Analyze");
                    m_DbCloud.execSQL(strSql2);
                    // The copy runs only in the pass that adds code, so later edits to code are
                    // never overwritten; for example, a row with codename 'A1' gets code 'A1'
                    // once, and rows inserted afterwards are untouched.
                    String strSql3 = String.format(Locale.getDefault(), "update %s set code = codename", "Plan_Analyze");
                    m_DbCloud.execSQL(strSql3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The caller gets the method name prefix followed by the exception message, appended
            // to whatever the buffer holds at that point.
            errMsg.append("checkDbCloud error: ").append(e.getMessage());
            return false;
        } finally {
            // Closes only the cursor still held, for example when an exception is thrown between a
            // query and its close; cursors already closed in the try are skipped by the isClosed
            // check.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // True means every step ran without an exception, including the case where nothing needed
        // to change.
        return true;
    }

}
