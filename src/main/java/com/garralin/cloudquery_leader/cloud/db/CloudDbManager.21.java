/*
 * Keeps cloud-analysis records in a shared SQLite database and turns aggregate JSON into a
 * two-level tree of area totals. Several methods update columns of rows in the Basic table by id
 * or requestId. The splitSummaryData pair copies layer images from summary entities into per-type
 * image tables. All database work goes through the static m_DbCloud handle, so it must be open
 * before any of these methods run. Most methods clear the caller's StringBuffer first, catch
 * exceptions, put the error text into that buffer, and return false instead of throwing.
 */
package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.AggregateFirstEntity;
import com.garralin.cloudquery_leader.cloud.bean.AggregateSecondEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.SummaryEntity;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudDbManager {
    /**
     * Static database handle used by every query here. It is volatile so a handle assigned on one
     * thread is seen by others. If it is null, the execSQL calls throw, and each method's catch
     * block turns that into a false result.
     */
    public static volatile SQLiteDatabase m_DbCloud;
    /**
     * Context passed only to LogManager.saveErrLog when an error is logged.
     */
    private Context mContext;

    /**
     * Fills entities with first-level groups keyed by field1, each holding field2 entries with
     * area and percent. Each group's area is then reset to the sum of its children, and the
     * children are sorted by area. Empty content or a null list returns true and leaves the list
     * untouched. Unlike most methods here, msg may be null.
     */
    public boolean parseAggregateContentJson(String aggregate_content,
                                             List<AggregateFirstEntity> entities,
                                             SortType subMjSortType,
                                             StringBuffer msg) {
        if (null != msg) {
            msg.setLength(0);
        }
        if (TextUtils.isEmpty(aggregate_content)) {
            return true;
        }

        if (entities == null) {
            return true;
        }
        // The list is cleared only after the early exits. If parsing fails part way, groups
        // already built stay in the list even though false is returned.
        entities.clear();
        // JSON解析
        try {
            JSONArray array = new JSONArray(aggregate_content);
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // org.json getString throws if a key is missing. A record without area,
                    // field1, field2 or percent therefore aborts the whole parse through the catch
                    // block.
                    double mj = StringUtil.getDouble(obj.getString("area"), 0.0d);
                    String format_mj = Constant.DF_CLOUD_RESULT_DISPLAY.format(mj);
                    // The test is on the formatted text, not the raw number. A record is dropped
                    // whenever DF_CLOUD_RESULT_DISPLAY renders its area as 0.0.
                    if (!format_mj.equals("0.0")) {  // 面积为0的记录跳过
                        String field1 = parseContentField(StringUtil.getString(obj.getString("field1"), "null", ""));
                        // The label 未备案 is rewritten before grouping. Records carrying it merge
                        // into the same group as records already labelled 无备案信息.
                        if ("未备案".equals(field1)) {
                            field1 = "无备案信息";
                        }
                        String field2 = parseContentField(StringUtil.getString(obj.getString("field2"), "null", ""));
                        double mc = StringUtil.getDouble(obj.getString("percent"), 0.0d);
                        AggregateSecondEntity entity = new AggregateSecondEntity();
                        entity.name = field2;
                        entity.mj = mj;
                        entity.percent = mc;

                        // Linear search by name, so groups keep the order in which each field1 is
                        // first seen. Later records with the same field1 join that existing group.
                        boolean hasFirst = false;
                        for (AggregateFirstEntity entity1 : entities) {
                            if (entity1.name.equals(field1)) {
                                entity1.secondEntities.add(entity);
                                hasFirst = true;
                                break;
                            }
                        }

                        if (!hasFirst) {
                            AggregateFirstEntity entity1 = new AggregateFirstEntity();
                            entity1.name = field1;
                            entity1.secondEntities.add(entity);
                            entities.add(entity1);
                        }
                    }
                }
            }

            // 计算面积
            for (AggregateFirstEntity entity : entities) {
                // Any area left on a group is discarded. The group total is always the sum of its
                // non-null children; for example, children of 5, 2 and 9 give 16.
                entity.mj = 0;
                if (entity.secondEntities == null) {
                    continue;
                }
                for (AggregateSecondEntity entity1 : entity.secondEntities) {
                    if (entity1 == null) {
                        continue;
                    }
                    entity.mj += entity1.mj;
                }

                // 排序
                Collections.sort(entity.secondEntities, new Comparator<AggregateSecondEntity>() {
                    @Override
                    public int compare(AggregateSecondEntity o1, AggregateSecondEntity o2) {
                        // Desc puts the largest area first, e.g. 5, 2, 9 becomes 9, 5, 2. Any
                        // other SortType, null included, sorts ascending to 2, 5, 9. Equal areas
                        // compare as 0, and Collections.sort is stable, so ties keep their input
                        // order.
                        if (subMjSortType == SortType.Desc) {
                            if (o1.mj > o2.mj) {
                                return -1;
                            }else if (o1.mj < o2.mj) {
                                return 1;
                            }
                            return 0;
                        }else {
                            if (o1.mj > o2.mj) {
                                return 1;
                            }else if (o1.mj < o2.mj) {
                                return -1;
                            }
                            return 0;
                        }
                    }
                });
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (msg != null) {
                msg.append("parseAggregateContentJson error: " + ex.toString());
            }
            LogManager.saveErrLog(mContext, "parseAggregateContentJson error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Swaps a two-part comma value around a dash: "a,b" becomes "b-a". Empty or null input gives
     * "". Values without a comma, or with a different part count such as "a,b,c", are returned
     * unchanged.
     */
    public String parseContentField(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        if (!s.contains(",")) {
            return s;
        }
        // String.split drops trailing empty parts. "a," yields one part and is returned as is,
        // while ",b" yields two parts and becomes "b-".
        String[] str_array = s.split(",");
        if (str_array == null || str_array.length != 2) {
            return s;
        }
        return str_array[1] + "-" + str_array[0];
    }
    /**
     * Clears a row's missionId to an empty string, but only if the row's current missionId equals
     * the one given. A row already moved to another mission is left alone. msg must not be null
     * here or in the later methods, since it is cleared outside the try.
     */
    public boolean removeGalleryFromCloudService(String cloudId, String missionId, StringBuffer msg){
        msg.setLength(0);
        try{
            String sql = String.format(Locale.getDefault(),
                    "update %s set missionId = '' where id = ? and missionId = ?",
                    "Basic");
            // String.valueOf of a null String yields the text "null". A null id or mission
            // therefore matches only rows that literally hold that text.
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(cloudId), String.valueOf(missionId)});
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            msg.append("removeGalleryFromCloudService error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Writes the new name into the bh column of the row whose id matches.
     */
    public boolean renameCloudServiceName(String cloudId, String cloudName, StringBuffer msg){
        msg.setLength(0);
        try{
            String sql = String.format("update %s set bh = ? where id = ?", "Basic");
            m_DbCloud.execSQL(sql, new Object[]{cloudName, cloudId});
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            msg.append("renameCloudServiceName error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "renameCloudServiceName  " + ex.toString());
            return false;
        }
    }

    /**
     * Same as the id-based rename, but every row sharing the requestId gets the new bh value.
     */
    public boolean renameCloudServiceNameByRequestId(String requestId, String cloudName, StringBuffer msg){
        msg.setLength(0);
        try{
            String sql = String.format("update %s set bh = ? where requestId = ?", "Basic");
            m_DbCloud.execSQL(sql, new Object[]{cloudName, requestId});
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            msg.append("renameCloudServiceNameByRequestId error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "renameCloudServiceNameByRequestId  " + ex.toString());
            return false;
        }
    }

    /**
     * Makes sure the six image tables exist, then loads summary entities for this cloudId through
     * getSummaryListFromDB. One row is inserted for each entity that names an image table.
     */
    public boolean splitSummaryData(String cloudId,
                                    List<CloudNode> cloudNodes, StringBuffer msg) {

        msg.setLength(0);
        List<String> tables = new ArrayList<>();

        tables.add("LandType_Analyze_Image");
        tables.add("Ownership_Analyze_Image");
        tables.add("Plan_Analyze_Image");
        tables.add("PrimeFarm_Analyze_Image");
        tables.add("Spba_Analyze_Image");
        tables.add("NatureReserve_Analyze_Image");

        String sql;

        try{
            for (int i = 0; i < tables.size(); i++) {
                // sqlTableIsExist receives msg as well, so any text it writes stays in the buffer
                // when this method ends.
                boolean isExist = DbUtil.sqlTableIsExist(m_DbCloud,
                        tables.get(i),
                        msg);
                if (!isExist) {
                    sql =  String.format(Locale.getDefault(), "CREATE TABLE [%s] (" +
                            "  [id] NVARCHAR2(255) NOT NULL ," +
                            "  [cloudId] NVARCHAR2(255) NOT NULL ," +
                            "  [date] DATE(40)," +
                            "  [layer_pic] BLOB," +
                            "  [image_path] NVARCHAR2(100))", tables.get(i));
                    m_DbCloud.execSQL(sql);
                }
            }

            List<SummaryEntity> list = new ArrayList<>();
            boolean result = getSummaryListFromDB(cloudId,
                    cloudNodes,
                    list,
                    msg);
            // A false result from the summary lookup is passed straight through. Any message it
            // left in msg is kept.
            if (!result) {
                return false;
            }

            for (int i = 0; i < list.size(); i++) {
                // Entities with no image table name have nowhere to store their picture, so they
                // are skipped.
                if (TextUtils.isEmpty(list.get(i).imageTableName)) {
                    continue;
                }
                // The table name comes from the entity and is formatted into the SQL text, because
                // it cannot be bound as a parameter. The id, cloudId and picture values are bound.
                sql = String.format(Locale.getDefault(), "insert into %s(id, cloudId,layer_pic) values (?, ?, ?)",
                        list.get(i).imageTableName);
                Object[] objects = new Object[3];
                // Each inserted row gets a new random UUID. Calling this again adds more rows for
                // the same entities, since nothing here removes earlier ones.
                objects[0] = UUID.randomUUID().toString();
                // The entity's id goes into the cloudId column. The method's cloudId argument only
                // filters the lookup.
                objects[1] = String.valueOf(list.get(i).id);
                objects[2] = list.get(i).layerPic;
                // Rows are inserted one at a time without a transaction. If one insert throws, the
                // rows already written stay in the table.
                m_DbCloud.execSQL(sql, objects);
            }

            return true;
        } catch (Exception ex) {
            msg.append(ex.toString());
            return false;
        }
    }
    /**
     * Same table setup and image copy as the cloudId overload. The summary lookup gets only the
     * node list, with no cloud filter.
     */
    public boolean splitSummaryData( List<CloudNode> cloudNodes, StringBuffer msg) {

        msg.setLength(0);
        List<String> tables = new ArrayList<>();

        tables.add("LandType_Analyze_Image");
        tables.add("Ownership_Analyze_Image");
        tables.add("Plan_Analyze_Image");
        tables.add("PrimeFarm_Analyze_Image");
        tables.add("Spba_Analyze_Image");
        tables.add("NatureReserve_Analyze_Image");

        String sql;

        try{
            for (int i = 0; i < tables.size(); i++) {
                boolean isExist = DbUtil.sqlTableIsExist(m_DbCloud,
                        tables.get(i),
                        msg);
                if (!isExist) {
                    sql =  String.format(Locale.getDefault(), "CREATE TABLE [%s] (" +
                            "  [id] NVARCHAR2(255) NOT NULL ," +
                            "  [cloudId] NVARCHAR2(255) NOT NULL ," +
                            "  [date] DATE(40)," +
                            "  [layer_pic] BLOB," +
                            "  [image_path] NVARCHAR2(100))", tables.get(i));
                    m_DbCloud.execSQL(sql);
                }
            }

            List<SummaryEntity> list = new ArrayList<>();
            boolean result = getSummaryListFromDB(cloudNodes,
                    list,
                    msg);
            if (!result) {
                return false;
            }

            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.isEmpty(list.get(i).imageTableName)) {
                    continue;
                }
                sql = String.format(Locale.getDefault(), "insert into %s(id, cloudId,layer_pic) values (?, ?, ?)",
                        list.get(i).imageTableName);
                Object[] objects = new Object[3];
                objects[0] = UUID.randomUUID().toString();
                objects[1] = String.valueOf(list.get(i).id);
                objects[2] = list.get(i).layerPic;
                m_DbCloud.execSQL(sql, objects);
            }

            return true;
        } catch (Exception ex) {
            msg.append(ex.toString());
            return false;
        }
    }

    /**
     * Rewrites the request and result times, state, mission, both analyze types and tag on the row
     * whose id matches. A null cloudService is reported in msg before any database work.
     */
    public boolean updateCloud(CloudService cloudService, StringBuffer msg) {
        msg.setLength(0);
        if (cloudService == null) {
            msg.append("cloudService cannot be null!");
            return false;
        }

        try{
            String sql = String.format(Locale.getDefault(),
                    "update %s set requestTime = ?, resultTime=?, analyze_state=%d, missionId=?, analyzeType = ?, analyzeType_choose = ?, tag = ? where id = ?",
                    "Basic",
                    cloudService.state);
            m_DbCloud.execSQL(sql, new Object[]{
                    String.valueOf(cloudService.requestTime),
                    String.valueOf(cloudService.resultTime),
                    String.valueOf(StringUtil.getString(cloudService.missionId, "null", "")),
                    String.valueOf(StringUtil.getString(cloudService.analyzeType_exchange, "null", "")),
                    String.valueOf(StringUtil.getString(cloudService.analyzeType_choose, "null", "")),
                    String.valueOf(StringUtil.getString(cloudService.tag, "null", "")),
                    String.valueOf(cloudService.id)});
            return true;
        } catch (Exception ex) {
            // Exceptions without a message return false with msg left empty and nothing logged.
            if (null != ex.getMessage()) {
                msg.append(ex.getMessage());
                LogManager.saveErrLog(mContext, "updateCloud error: " + ex.getMessage());
            }
            return false;
        }
    }

    /**
     * Saves the analysis state and PDF path. For state 1 it also stamps the result time with the
     * current time.
     */
    public boolean updateCloudAnalyze(CloudService cloudService, StringBuffer msg) {
        msg.setLength(0);
        try {
            String sql;
            Object[] args;
            if (cloudService.state == 1) {
                // This writes into the caller's object as well as the database, so after the call
                // the passed CloudService carries the new resultTime.
                cloudService.resultTime = TimeUtil.stampToDate(System.currentTimeMillis());
                sql = String.format(Locale.getDefault(), "update %s set analyze_state = %d, pdf_path = ?, resultTime = ? where id = ?", "Basic",
                        cloudService.state);
                args = new Object[]{String.valueOf(cloudService.pdfPath),
                        String.valueOf(cloudService.resultTime),
                        String.valueOf(cloudService.id)};
            }else {
                sql = String.format(Locale.getDefault(), "update %s set analyze_state = %d, pdf_path = ? where id = ?", "Basic",
                        cloudService.state);
                args = new Object[]{String.valueOf(cloudService.pdfPath),
                        String.valueOf(cloudService.id)};
            }
            m_DbCloud.execSQL(sql, args);
            return true;
        } catch (Exception ex) {
            msg.append(ex.toString());
            LogManager.saveErrLog(mContext, "updateCloudAnalyzeState error: " + ex.getMessage());
            return false;
        }
    }
    /**
     * Updates only analyze_state, taking both the state and the row id from the given object. A
     * null object throws inside the try and returns false.
     */
    public boolean updateCloudAnalyzeState(CloudService cloudService, StringBuffer msg) {
        msg.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set analyze_state = %d where id = ?", "Basic",
                    cloudService.state);
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(cloudService.id)});
            return true;
        } catch (Exception ex) {
            msg.append(ex.toString());
            LogManager.saveErrLog(mContext, "updateCloudAnalyzeState error: " + ex.getMessage());
            return false;
        }
    }
    /**
     * Same update as the object version, for callers that hold only the id and the state.
     */
    public boolean updateCloudAnalyzeState(String cloudId, int state, StringBuffer msg) {
        msg.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set analyze_state = %d where id = ?", "Basic",
                    state);
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(cloudId)});
            return true;
        } catch (Exception ex) {
            msg.append(ex.toString());
            LogManager.saveErrLog(mContext, "updateCloudAnalyzeState error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Sets state, result time and the long_ploygon flag (1 for true, 0 for false) on one row. A
     * null cloudId returns true without clearing msg, so earlier text in the buffer stays.
     */
    public boolean updateCloudBasic(String cloudId, int state, String resultTime, boolean isLong,
                                    StringBuffer msg) {
        if(cloudId == null)
        {
            return true;
        }
        msg.setLength(0);
        try{
            String  sql = String.format(Locale.getDefault(), "update %s set analyze_state = %d, resultTime = ?, long_ploygon = %d where id = ?", "Basic",
                    state,
                    isLong ? 1 : 0);
            // A null resultTime is stored as the text "null", because String.valueOf turns null
            // into that string.
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(resultTime), cloudId});

            return true;
        } catch (Exception ex) {
            msg.append("updateCloudBasic  " + cloudId + " error: " + ex.toString());
            LogManager.saveErrLog(mContext, "updateCloudBasic  " + cloudId + " error: " + ex.toString());
            return false;
        }
    }

    /**
     * Replaces the row's missionId. A null missionId is stored as the text "null", not as the
     * empty string that removeGalleryFromCloudService writes.
     */
    public boolean updateCloudBasic(String cloudId, String missionId,
                                    StringBuffer msg) {
        if(cloudId == null)
        {
            return true;
        }
        msg.setLength(0);
        try{
            String sql = String.format(Locale.getDefault(), "update %s set missionId = ? where id = ?",
                    "Basic");
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(missionId), cloudId});

            return true;
        } catch (Exception ex) {
            msg.append("updateCloudBasic  " + cloudId + " error: " + ex.toString());
            LogManager.saveErrLog(mContext, "updateCloudBasic  " + cloudId + " error: " + ex.toString());
            return false;
        }
    }

    /**
     * Sets isFavorite to 1 or 0 on every row with this requestId. A null requestId is bound as the
     * text "null".
     */
    public boolean updateCloudFavorite(String requestId, boolean isFavorite, StringBuffer msg) {
        msg.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set isFavorite = %d where requestId = ?",
                    "Basic",
                    isFavorite ? 1 : 0);
            m_DbCloud.execSQL(sql, new Object[]{String.valueOf(requestId)});
            return true;
        } catch (Exception ex) {
            msg.append(ex.toString());
            LogManager.saveErrLog(mContext, "updateCloudFavorite error: " + ex.getMessage());
            return false;
        }
    }
}
