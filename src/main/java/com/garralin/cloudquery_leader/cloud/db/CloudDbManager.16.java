/*
 * Reads cloud query and analysis records from the shared SQLite database in the static m_DbCloud
 * and turns rows into bean objects. Three time-series readers each run one parameterised select
 * against an analysis table, filtered by id and date, and fill a list the caller supplies. Two
 * root loaders group "Basic" rows by tag for one requestId and match each row against tags built
 * from the application's node lists. They copy name, time, address, source, favourite flag and
 * type mark onto a CloudServiceRoot, then name it. A counter counts distinct requestIds under
 * optional filters. Each method clears the caller's StringBuffer past its guard, appends error
 * text and writes an error log on failure, and needs m_DbCloud and mContext set before it is
 * called.
 */
package com.garralin.cloudquery_leader.cloud.db;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 本地数据库管理类
 */
public class CloudDbManager {

    /**
     * Static, so every instance queries the same database, and each method reads the reference at
     * call time. Assigning a new database redirects all later queries, and volatile makes that new
     * reference visible to other threads.
     */
    public static volatile SQLiteDatabase m_DbCloud; // 当前数据库

    /**
     * Used for error logging in every method. The two root loaders also cast its application
     * context to SurveyApp to get node lists, so there it must be non-null and belong to that
     * application.
     */
    private Context mContext;

    /**
     * 时序
     */
    public boolean getMultiTemporalFarmTableDataFromCloud(String requestID, String date,
                                                          List<PlanFarmEntity> list, StringBuffer errMsg) {
        // A null requestID or list returns true without touching errMsg or the list, so the caller
        // sees the same result as a successful read that found nothing.
        if (requestID == null || list == null) {
            return true;
        }

        // errMsg is dereferenced outside the try block, so a null errMsg throws to the caller
        // instead of producing a false result.
        errMsg.setLength(0);
        // Results replace whatever the list held. If an exception stops the loop, rows read before
        // it stay in the list even though false is returned.
        list.clear();
        Cursor cursor = null;
        try {
            String sql;

            // Only the table name goes through format. The id and date values are bound as ?
            // arguments. A null date becomes the text "null" through String.valueOf, so it matches
            // only rows whose date holds that text.
            sql = String.format(Locale.getDefault(),
                    "select * from %s where id = ? and date = ?",
                    "PrimeFarm_Analyze");
            cursor = m_DbCloud.rawQuery(sql, new String[]{requestID, String.valueOf(date)});
            while (cursor.moveToNext()) {
                PlanFarmEntity planFarmEntity = new PlanFarmEntity();
                planFarmEntity.type = StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("type")), "null", "");
                planFarmEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                // A row is dropped when the shared display format renders its mj as exactly "0.0".
                // Its percent and date are never read, and it never reaches the list.
                if (Constant.DF_CLOUD_RESULT_DISPLAY
                        .format(planFarmEntity.mj)
                        .equals("0.0")) {
                    continue;
                }

                planFarmEntity.percent = cursor.getFloat(cursor
                        .getColumnIndex("percent"));
                planFarmEntity.date = StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("date")), "null",
                        "");
                list.add(planFarmEntity);
            }
        } catch (Exception e) {
            // errMsg gets the method name plus the full exception text, while the log entry gets
            // only the exception message.
            errMsg.append("getMultiTemporalFarmTableDataFromCloud  " + e.toString());
            LogManager.saveErrLog(mContext, "getMultiTemporalFarmTableDataFromCloud error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Also reached when no row matched or every row was filtered out, leaving the list empty.
        return true;
    }

    /**
     * 时序
     */
    public boolean getMultiTemporalLandTableDataFromCloud(String requestID,
                                                          String date, List<LandTypeEntity> list, StringBuffer errMsg) {

        // Same guard as the farm reader: a null requestID or list returns true with nothing
        // changed.
        if (requestID == null || list == null) {
            return true;
        }
        errMsg.setLength(0);
        list.clear();
        Cursor cursor = null;
        try {
            String sql;

            sql = String.format(Locale.getDefault(),
                    "select * from %s where id = ? and date = ?",
                    "LandType_Analyze");

            // Reads the LandType_Analyze table with the same id and date binding, including the
            // "null" text for a null date.
            cursor = m_DbCloud.rawQuery(sql, new String[]{requestID, String.valueOf(date)});
            while (cursor.moveToNext()) {
                // Each kept row carries code, name, mj, percent and date. The zero filter below is
                // applied before percent and date are read.
                LandTypeEntity landTypeEntity = new LandTypeEntity();
                landTypeEntity.code = StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("code")), "null",
                        "");
                landTypeEntity.name = StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("name")), "null",
                        "");
                landTypeEntity.mj = cursor.getDouble(cursor
                        .getColumnIndex("mj"));
                if (Constant.DF_CLOUD_RESULT_DISPLAY
                        .format(landTypeEntity.mj)
                        .equals("0.0")) {
                    continue;
                }

                landTypeEntity.percent = cursor.getFloat(cursor
                        .getColumnIndex("percent"));
                landTypeEntity.date = StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("date")), "null",
                        "");
                list.add(landTypeEntity);
            }
        } catch (Exception e) {
            errMsg.append("getMultiTemporalLandTableDataFromCloud  " + e.toString());
            LogManager.saveErrLog(mContext, "getMultiTemporalLandTableDataFromCloud error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * 时序
     */
    public boolean getMultiTemporalPlanTableDataFromCloud(String requestID, String date,
                                                          List<PlanFarmEntity> list, StringBuffer errMsg) {
        if (requestID == null || list == null) {
            return true;
        }
        errMsg.setLength(0);
        list.clear();
        Cursor cursor = null;
        try {
            String sql;

            sql = String.format(Locale.getDefault(),
                    "select * from %s where id = ? and date = ?",
                    "Plan_Analyze");

            // Reads the Plan_Analyze table. Rows map to PlanFarmEntity, as in the farm reader,
            // with one extra field.
            cursor = m_DbCloud.rawQuery(sql, new String[]{requestID, String.valueOf(date)});
            while (cursor.moveToNext()) {
                PlanFarmEntity planFarmEntity = new PlanFarmEntity();
                planFarmEntity.type = StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("type")), "null", "");
                // The "code" column is stored in codeName, not in a field called code.
                planFarmEntity.codeName = StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("code")), "null", "");
                planFarmEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(planFarmEntity.mj)
                        .equals("0.0")) {
                    continue;
                }

                planFarmEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
                planFarmEntity.date = StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("date")), "null", "");
                list.add(planFarmEntity);
            }
        } catch (Exception e) {
            errMsg.append("getMultiTemporalPlanTableDataFromCloud  " + e.toString());
            LogManager.saveErrLog(mContext, "getMultiTemporalPlanTableDataFromCloud error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * 根据requestId获取查询结果列表（f_mark不为1）
     */
    public boolean getNationRootCloudQueryFromDbByRequestId(CloudServiceRoot hostCloudQuery,
                                                            StringBuffer errMsg) {
        // Unlike the time-series readers, a null root is an error. The message is appended before
        // errMsg is cleared, so any earlier text in the buffer stays in front of it.
        if (hostCloudQuery == null) {
            errMsg.append("getNationRootCloudQueryFromDbByRequestId error: cloudServiceRoot cannot be null");
            return false;
        }

        errMsg.setLength(0);
        // Clearing first means the root ends up holding only services found in this call. A null
        // services list is left as it is.
        if (hostCloudQuery.getCloudServices() != null) {
            hostCloudQuery.getCloudServices().clear();
        }

        Cursor cursorTag = null;
        Cursor cursor = null;
        try {
            // 查询该请求下的所有tag
            String sql = String.format(Locale.US,
                    "select distinct(tag) from %s where requestId = ? and f_mark != %d",
                    "Basic",
                    1);
            // The first query lists each distinct tag of this requestId among rows whose f_mark is
            // not 1. A NULL f_mark also fails that test in SQL, so those rows are excluded too.
            cursorTag = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(hostCloudQuery.getRequestId())});
            while (cursorTag.moveToNext()) {
                String tag = StringUtil
                        .getString(cursorTag.getString(0), "null", "");
                // Empty tags run no second query.
                if (!TextUtils.isEmpty(tag)) {
                    // For each tag, every matching row is read, newest requestTime first.
                    sql = String.format(Locale.US,
                            "select * from %s where requestId = ? and tag = ? and f_mark != %d order by requestTime desc",
                            "Basic", 1);

                    // The previous tag's cursor is closed before the variable is reused. The
                    // finally block closes the last one.
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = m_DbCloud.rawQuery(sql,
                            new String[]{String.valueOf(hostCloudQuery.getRequestId()), tag});
                    while (cursor.moveToNext()) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("id")),
                                "null", "");
                        cloudService.nodeId = StringUtil
                                .getString(cursor.getString(cursor.getColumnIndex("nodeId")),
                                        "null", "");
                        cloudService.requestId = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("requestId")),
                                "null", "");
                        cloudService.tag = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("tag")),
                                "null", "");
                        cloudService.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                        cloudService.bh = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("bh")), "null", "");
                        cloudService.requestTime = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
                        // The column name is spelled as in the schema. Only the value 1 maps to
                        // true.
                        cloudService.isLongPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1;
                        cloudService.typeMark = cursor.getInt(cursor.getColumnIndex("f_mark"));
                        cloudService.analyzeType_exchange = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("analyzeType")),
                                "null", "");
                        cloudService.removeDuplicate();
                        SurveyApp app = (SurveyApp) mContext.getApplicationContext();
                        // 根据标签名称获取节点tag
                        List<CloudTag> nodeTags = CloudUtil.getCloudTagsFromNodes(cloudService.typeMark == 1 ? app.getAnalyseNodeList() : app.getCloudNodeList());
                        // When the node lists give no tags, the row is skipped and adds nothing to
                        // the root.
                        if (CollectionUtil.isEmpty(nodeTags)) {
                            continue;
                        }

                        for (CloudTag nodeTag : nodeTags) {
                            // Here a row matches a node tag only by exact string equality. The
                            // analysis loader also accepts containment.
                            if (nodeTag.getTag().equals(cloudService.tag)) {
                                // 避免同一tag出现多条
                                Iterator<CloudService> child = hostCloudQuery.getCloudServices().iterator();
                                // Only the first existing service with an equal tag is examined.
                                // The break ends the scan after it, whether or not that service
                                // was removed.
                                while (child.hasNext()) {
                                    BaseCloudService s = child.next();
                                    if (s.tag.equals(cloudService.tag)) {
                                        if (cloudService.resultTime.compareTo(s.requestTime) >= 0) {
                                            child.remove();
                                        }
                                        break;
                                    }
                                }

                                // Root fields are overwritten for every matched row, so a later
                                // matched row's non-empty values replace earlier ones. The
                                // favourite flag is only ever set to true, never cleared.
                                if (!TextUtils.isEmpty(cloudService.bh)) {
                                    hostCloudQuery.setName(cloudService.bh);
                                }

                                // The sql variable is reused as a scratch string. This works
                                // because the per-tag query text is rebuilt by format at the start
                                // of each tag iteration.
                                sql = StringUtil.getString(
                                        cursor.getString(cursor.getColumnIndex("requestTime")),
                                        "null", "");
                                if (!TextUtils.isEmpty(sql)) {
                                    hostCloudQuery.setTime(sql);
                                }

                                sql = StringUtil.getString(
                                        cursor.getString(cursor.getColumnIndex("locationName")),
                                        "null", "");
                                if (!TextUtils.isEmpty(sql)) {
                                    hostCloudQuery.setAddress(sql);
                                }

                                sql = StringUtil.getString(
                                        cursor.getString(cursor.getColumnIndex("fromId")),
                                        "null", "");
                                if (!TextUtils.isEmpty(sql)) {
                                    hostCloudQuery.setFromId(sql);
                                }

                                if (cursor.getInt(cursor.getColumnIndex("isFavorite")) == 1) {
                                    hostCloudQuery.setFavorite(true);
                                }

                                // The root's type mark ends up as that of the last matched row.
                                hostCloudQuery.setTypeMark(cloudService.typeMark);

                                // 拆分时序服务后加入，跳过已存在的
                                List<CloudService> tmpServices = CloudUtil.splitShixuCloudService(cloudService, app.getCloudNodeList());
                                if (CollectionUtil.isNotEmpty(tmpServices)) {
                                    for (CloudService acs : tmpServices) {
                                        if (CloudUtil.containCloudService(hostCloudQuery.getCloudServices(), acs)) {
                                            continue;
                                        }
                                        hostCloudQuery.getCloudServices().add(acs);
                                    }
                                }
                                // Stops after the first equal node tag, so a row is merged at most
                                // once even if several node tags share its text.
                                break;
                            }
                        }
                    }
                }
            }
            // Naming runs only after every tag has been processed without an exception. The error
            // path skips it.
            setCloudServiceRootName(hostCloudQuery);
        } catch (Exception e) {
            // On failure, the services list may already hold services added before the exception,
            // and false is returned.
            errMsg.append("getNationRootCloudQueryFromDbByRequestId error: ");
            errMsg.append(e.toString());
            LogManager.saveErrLog(mContext, "getNationRootCloudQueryFromDbByRequestId error: " + e.getMessage());
            return false;
        } finally {
            if (cursorTag != null) {
                cursorTag.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * 根据requestId获取分析结果列表（f_mark为1）
     */
    public boolean getRootCloudAnalyseFromDbByRequestId(CloudServiceRoot hostCloudQuery,
                                                        StringBuffer errMsg) {
        // Same null-root rule as the query loader: the message is appended ahead of any existing
        // errMsg text.
        if (hostCloudQuery == null) {
            errMsg.append("getRootCloudAnalyseFromDbByRequestId error: cloudServiceRoot cannot be null");
            return false;
        }
        errMsg.setLength(0);
        if (hostCloudQuery.getCloudServices() != null) {
            hostCloudQuery.getCloudServices().clear();
        }

        Cursor cursorTag = null;
        Cursor cursor = null;
        try {
            // 查询该请求下的所有tag
            String sql = String.format(Locale.getDefault(),
                    "select distinct(tag) from %s where requestId = ? and f_mark = %d",
                    "Basic",
                    1);
            // Lists the distinct tags of this requestId among rows with f_mark equal to 1, the
            // complement of the query loader's set.
            cursorTag = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(hostCloudQuery.getRequestId())});
            while (cursorTag.moveToNext()) {
                String tag = StringUtil.getString(cursorTag.getString(0), "null",
                        "");
                if (!TextUtils.isEmpty(tag)) {
                    // limit 1 keeps only the newest row per tag, so the inner loop runs at most
                    // once for each tag.
                    sql = String.format(Locale.getDefault(),
                            "select * from %s where requestId = ? and tag = ? and f_mark = %d order by requestTime desc limit 1",
                            "Basic", 1);

                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = m_DbCloud.rawQuery(sql,
                            new String[]{String.valueOf(hostCloudQuery.getRequestId()), tag});
                    while (cursor.moveToNext()) {
                        CloudService cloudService = new CloudService();
                        cloudService.id = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("id")),
                                "null", "");
                        cloudService.nodeId = StringUtil
                                .getString(cursor.getString(cursor.getColumnIndex("nodeId")),
                                        "null", "");
                        cloudService.requestId = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("requestId")),
                                "null", "");
                        cloudService.tag = StringUtil.getString(
                                cursor.getString(cursor.getColumnIndex("tag")),
                                "null", "");
                        cloudService.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                        cloudService.bh = StringUtil
                                .getString(cursor.getString(cursor.getColumnIndex("bh")),
                                        "null", "");
                        cloudService.requestTime = StringUtil
                                .getString(cursor.getString(cursor.getColumnIndex("requestTime")),
                                        "null", "");
                        cloudService.isLongPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1;
                        cloudService.typeMark = cursor.getInt(cursor.getColumnIndex("f_mark"));
                        // The pdf_path value is read without StringUtil, so pdfPath can be null
                        // when the column is NULL.
                        cloudService.pdfPath = cursor.getString(cursor.getColumnIndex("pdf_path"));

                        // 根据标签名称获取节点tag
                        SurveyApp app = (SurveyApp) mContext.getApplicationContext();
                        // The SQL guarantees f_mark is 1, so typeMark is 1 and the analyse node
                        // list is used.
                        List<CloudTag> nodeTags = CloudUtil.getCloudTagsFromNodes(cloudService.typeMark == 1 ? app.getAnalyseNodeList() : app.getCloudNodeList());
                        if (CollectionUtil.isEmpty(nodeTags)) {
                            continue;
                        }

                        for (CloudTag nodeTag : nodeTags) {
                            // A node tag matches when either string contains the other. For
                            // example, node tag "abc" matches row tags "ab" and "abcd" but not
                            // "abd".
                            if (!nodeTag.getTag().contains(cloudService.tag)
                                    && !cloudService.tag.contains(nodeTag.getTag())) {
                                continue;
                            }
                            // 避免同一tag出现多条
                            Iterator<CloudService> child = hostCloudQuery.getCloudServices()
                                    .iterator();
                            // Existing services use the same two-way containment test. Only the
                            // first overlapping one is examined before the break.
                            while (child.hasNext()) {
                                CloudService s = child.next();
                                if (s.tag.contains(cloudService.tag)
                                        || cloudService.tag.contains(s.tag)) {
                                    if (cloudService.resultTime.compareTo(s.requestTime) >= 0) {
                                        child.remove();
                                    }
                                    break;
                                }
                            }

                            if (!TextUtils.isEmpty(cloudService.bh)) {
                                hostCloudQuery.setName(cloudService.bh);
                            }
                            String tmp = StringUtil.getString(
                                    cursor.getString(cursor
                                            .getColumnIndex("requestTime")),
                                    "null", "");
                            if (!TextUtils.isEmpty(tmp)) {
                                hostCloudQuery.setTime(tmp);
                            }
                            tmp = StringUtil
                                    .getString(cursor.getString(cursor
                                            .getColumnIndex("locationName")), "null", "");
                            if (!TextUtils.isEmpty(tmp)) {
                                hostCloudQuery.setAddress(tmp);
                            }
                            tmp = StringUtil.getString(
                                    cursor.getString(cursor.getColumnIndex("fromId")),
                                    "null", "");
                            if (!TextUtils.isEmpty(tmp)) {
                                hostCloudQuery.setFromId(tmp);
                            }
                            if (cursor.getInt(cursor.getColumnIndex("isFavorite")) == 1) {
                                hostCloudQuery.setFavorite(true);
                            }
                            hostCloudQuery.setTypeMark(cloudService.typeMark);
                            // Unlike the query loader, the row's own service is added directly,
                            // without splitting and without a containCloudService check.
                            hostCloudQuery.getCloudServices().add(cloudService);
                            // One node-tag match per row is enough, and further node tags are not
                            // tried.
                            break;
                        }
                    }
                }
            }
            setCloudServiceRootName(hostCloudQuery);
        } catch (Exception e) {
            errMsg.append("getRootCloudAnalyseFromDbByRequestId error: ");
            errMsg.append(e.toString());
            LogManager.saveErrLog(mContext, "getRootCloudAnalyseFromDbByRequestId error: " + e.getMessage());
            return false;
        } finally {
            if (cursorTag != null) {
                cursorTag.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * 获取查询记录数量（按requestId去重）
     */
    public int getRootCloudQueryCount(int fromFilter, boolean onlyFavorite, String searchText,
                                      SortType mSortType, int typeMark, StringBuffer errMsg) {
        // errMsg must be non-null; it is cleared before the try block.
        errMsg.setLength(0);

        Cursor cursor = null;
        try {
            // Counts each requestId once among rows in the Normal mode. Rows whose isPreview is
            // NULL also fail the != 1 test in SQL and are not counted.
            String sql = String.format(Locale.getDefault(),
                    "select count(distinct(requestId)) from %s where mod = %d and isPreview != 1 ",
                    "Basic",
                    CloudMod.Normal.getValue());
            StringBuilder whereSql = new StringBuilder();
            String[] args = null;
            // 查询关键字
            if (!TextUtils.isEmpty(searchText)) {
                // Both columns share one bound pattern. For example, "farm" becomes "%farm%". A %
                // or _ typed into searchText acts as a LIKE wildcard. Without search text, args
                // stays null and the query has no placeholders to bind.
                whereSql.append(" and ( bh like ?  or locationName like ? ) ");
                String pattern = "%" + searchText + "%";
                args = new String[]{pattern, pattern};
            }

            // 查询来源
            if (fromFilter == 1) {
                // fromFilter 1 keeps rows with no source id, 2 keeps rows with a non-empty one,
                // and any other value applies no source filter.
                whereSql.append(" and (fromId is null or fromId == '') ");
            } else if (fromFilter == 2) {
                whereSql.append(" and (fromId is not null and fromId <> '') ");
            }

            // 查询收藏
            if (onlyFavorite) {
                whereSql.append(" and isFavorite == 1 ");
            }

            // 查询分析类型
            if (typeMark == 1) {
                // typeMark 1 counts only analysis rows. Any other value counts rows whose f_mark
                // is not 1.
                whereSql.append(" and f_mark == 1 ");
            } else {
                whereSql.append(" and f_mark != 1 ");
            }

            // 排序
            if (mSortType == SortType.Desc) {
                // The ordering is appended after every filter, since ORDER BY must follow the
                // WHERE conditions. Sort types other than Desc and Asc add no ordering.
                whereSql.append(" order by requestTime desc ");
            } else if (mSortType == SortType.Asc) {
                whereSql.append(" order by requestTime asc ");
            }
            sql += whereSql.toString();
            cursor = m_DbCloud.rawQuery(sql, args);
            // The count query yields a single row. Zero is also returned on error, so only a
            // non-empty errMsg tells a failure apart from a true count of zero.
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            errMsg.append("getRootCloudQueryCount error: ");
            errMsg.append(e.toString());
            LogManager.saveErrLog(mContext, "getRootCloudQueryCount error: " + e.getMessage());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
}
