/*
 * Reads cloud query data from the shared SQLite database held in m_DbCloud.
 * getCommonValueByCloudQueryItem builds a SELECT from a query item's display fields, expanding
 * "${col}" templates into column lists, and filters by location id, and also by date when the
 * table has a "date" column. It turns each row into a CommonValue of up to four field beans, drops
 * rows whose last numeric field is zero, and then groups the list. The two
 * getDisplayAnalyzeTypeFromExchange overloads sort a "、"-separated analysis-type string into
 * category strings that CloudUtil turns into display JSON. getFinishedBasicCloudQuerysFromDb loads
 * top-level normal-mode rows of the Basic table into CloudService objects, using the first
 * overload to fill analyzeType_choose when it is empty.
 */
package com.garralin.cloudquery_leader.cloud.db;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CloudDbManager{

    /**
     * Context passed to CloudUtil when display JSON is built and to LogManager when an error log
     * is saved.
     */
    private Context mContext;

    /**
     * Static and volatile, so every instance reads the same handle; each query below runs against
     * it, so it must hold an open database before these methods are called.
     */
    public static volatile SQLiteDatabase m_DbCloud;

    /**
     * Returns false and appends a message to error on invalid input, on an empty column list or on
     * any exception while querying; returns true otherwise, even when no row matched. error must
     * be non-null because it is appended to without a check.
     */
    public boolean getCommonValueByCloudQueryItem(String locationId, List<CommonValue> commonValues,
            CloudQueryItem cloudQueryItem, StringBuffer error) {
        if (cloudQueryItem == null || commonValues == null) {
            error.append("集合数据为null!");
            return false;
        }
        CloudQueryItem.TableContentBean table = cloudQueryItem.getTableContentApp();
        if (table == null) {
            error.append("展示表格的字段为空!");
            return false;
        } else {
            if (table.getVectorTable() == null) {
                error.append("展示表格的字段为空!");
                return false;
            }
        }
        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields =
                table.getVectorTable().getFields();
        if (fields == null || fields.size() == 0) {
            error.append("展示表格的字段为空!");
            return false;
        }
        // The caller's list is cleared only after validation passes, so an early false return
        // leaves its old contents in place.
        commonValues.clear();
        String tableName = cloudQueryItem.getTablename();
        StringBuffer sb = new StringBuffer();
        Map<String, List<String>> searchFields = new HashMap<>();
        for (int i = 0; i < fields.size(); i++) {
            String nameAddSearch = fields.get(i).getName();
            List<String> search = new ArrayList<>();
            // a field name may be a template such as "${a}-${b}"; collect the column names it refers to
            if (nameAddSearch.contains("${") && nameAddSearch.contains("}")) {
                // Example: "${a}-${b}" splits on "}" into "${a" and "-${b"; the text after each
                // "${" gives the columns "a" and "b". A piece without "${", such as trailing
                // literal text, adds no column.
                String[] val = nameAddSearch.split("\\}");
                for (String v : val) {
                    int pos = v.indexOf("${");
                    if (pos != -1) {
                        String name = v.substring(pos + 2);
                        search.add(name);
                    }
                }
            } else {
                search.add(nameAddSearch);
            }
            // Keyed by the raw field name so the row loop can find the columns that belong to each
            // field again.
            searchFields.put(nameAddSearch, search);
            for (String item : search) {
                // Each column is double-quoted so names with spaces or reserved words still work
                // as identifiers; the same column can appear more than once when several fields
                // use it.
                sb.append(quoteIdentifier(item));
                sb.append(",");
            }
        }
        String searchField = null;
        // Drops the trailing comma; searchField stays null only when no column was collected,
        // which leads to the error return below.
        if (sb.toString().endsWith(",")) {
            searchField = sb.substring(0, sb.length() - 1);
        }
        if (searchField == null) {
            error.append("查询的字段为空");
            return false;
        }
        cloudQueryItem.setExchangetext();
        // Column whose value must equal locationId.
        String strLocalIdField = Constant.getLocalIdFieldName(cloudQueryItem);
        String sql = null;
        String[] sqlArgs;
        // When the table has a "date" column, rows are also filtered by the item's formatted time.
        // Both values are bound as arguments rather than pasted into the SQL; a null locationId is
        // bound as the text "null" by String.valueOf.
        if (DbUtil.checkColumnExists2(m_DbCloud, tableName, "date", error)) {
            sql = "SELECT " + searchField + " from " + quoteIdentifier(tableName) + " where "
                    + quoteIdentifier(strLocalIdField) + " = ?" + " and " + "date" + " = ?";
            sqlArgs = new String[]{String.valueOf(locationId), String.valueOf(cloudQueryItem.getFormatedTime())};
        } else {
            sql = "SELECT " + searchField + " from " + quoteIdentifier(tableName) + " where "
                    + quoteIdentifier(strLocalIdField) + " = ?";
            sqlArgs = new String[]{String.valueOf(locationId)};
        }
        Log.i("sql", "--->" + sql);
        Cursor cr = null;
        try {
            cr = m_DbCloud.rawQuery(sql, sqlArgs);
            while (cr.moveToNext()) {
                // One CommonValue per row. Each field gets a fresh bean copied from the configured
                // field, so per-row values never change the shared field list.
                CommonValue commonValue = new CommonValue(fields.size());
                boolean isAdd = true;
                for (int j = 0; j < fields.size(); j++) {
                    String nameItem = fields.get(j).getName();
                    String type = fields.get(j).getType();
                    CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean =
                            new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                    fieldsBean.setName(nameItem);
                    fieldsBean.setType(type);
                    fieldsBean.setDisplay(fields.get(j).getDisplay());
                    fieldsBean.setGroup(fields.get(j).isGroup());
                    List<String> search = searchFields.get(nameItem);
                    List<String> searchValues = new ArrayList<>();
                    String value = "";
                    int nType = -1;
                    // Maps the type name to a reader. An unrecognised type leaves searchValues
                    // empty, and a null type throws inside the try, so the method returns false.
                    switch (type) {
                    case "varchar":
                        nType = 0;
                        break;
                    case "int":
                        nType = 1;
                        break;
                    case "double":
                        nType = 2;
                        break;
                    case "number":
                        nType = 3;
                        break;
                    case "float":
                        nType = 4;
                        break;
                    default:
                        break;
                    }
                    // "double" and "number" are read the same way. Numeric reads are turned into
                    // text by concatenation, e.g. 12.5 becomes "12.5"; getString can yield null
                    // for a varchar column.
                    switch (nType) {
                    case 0:
                        for (int id = 0; id < search.size(); id++) {
                            searchValues.add(cr.getString(cr.getColumnIndex(search.get(id))));
                        }
                        break;
                    case 1:
                        for (int id = 0; id < search.size(); id++) {
                            searchValues.add(cr.getInt(cr.getColumnIndex(search.get(id))) + "");
                        }
                        break;
                    case 2:
                        for (int id = 0; id < search.size(); id++) {
                            searchValues.add(cr.getDouble(cr.getColumnIndex(search.get(id))) + "");
                        }
                        break;
                    case 3:
                        for (int id = 0; id < search.size(); id++) {
                            searchValues.add(cr.getDouble(cr.getColumnIndex(search.get(id))) + "");
                        }
                        break;
                    case 4:
                        for (int id = 0; id < search.size(); id++) {
                            searchValues.add(cr.getFloat(cr.getColumnIndex(search.get(id))) + "");
                        }
                        break;
                    default:
                        break;
                    }
                    // A single-column field takes its value directly, or "" when nothing was read.
                    // A template field substitutes each placeholder: "${a}-${b}" with a="X" and
                    // b=null gives "X-". For a template field of unrecognised type, searchValues
                    // is empty, so get(k) throws and the method returns false.
                    if (CollectionUtil.isNotEmpty(search)) {
                        if (search.size() == 1) {
                            if (searchValues.size() == 1) {
                                value = searchValues.get(0);
                            } else {
                                value = "";
                            }
                        } else {
                            value = nameItem;
                            for (int k = 0; k < search.size(); k++) {
                                String part = searchValues.get(k);
                                value = value.replace("${" + search.get(k) + "}", part == null ? "" : part);
                            }
                        }
                    }

                    fieldsBean.setValue(value);
                    // Fields 0, 1 and 2 fill slots 1 to 3. Every later field writes slot 4, so
                    // with more than four fields the last one wins.
                    if (j == 0) {
                        commonValue.setFieldValue1(fieldsBean);
                    } else if (j == 1) {
                        commonValue.setFieldValue2(fieldsBean);
                    } else if (j == 2) {
                        commonValue.setFieldValue3(fieldsBean);
                    } else {
                        commonValue.setFieldValue4(fieldsBean);
                    }
                    // Only the last field decides whether the row is kept. An int value of exactly
                    // "0" drops it.
                    if (j == fields.size() - 1) {
                        int nt = -1;
                        switch (type) {
                        case "int":
                            nt = 0;
                            break;
                        case "double":
                            nt = 1;
                            break;
                        case "number":
                            nt = 2;
                            break;
                        case "float":
                            nt = 3;
                            break;
                        default:
                            break;
                        }
                        switch (nt) {
                        case 0:
                            if ("0".equals(value)) {
                                isAdd = false;
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                            // Floating-point values are compared after formatting with the display
                            // format rather than numerically, so whether a small value counts as
                            // zero follows that format's rounding. StringUtil.getDouble is given
                            // 0.0 as its fallback.
                            if ("0.0".equals(
                                    Constant.DF_CLOUD_RESULT_DISPLAY.format(StringUtil.getDouble(value, 0.0)))) {
                                isAdd = false;
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
                if (isAdd) {
                    commonValues.add(commonValue);
                }
            }
            // The cursor is closed here on the normal path and again, with a guard, in finally
            // when an exception skips this.
            if (!cr.isClosed()) {
                cr.close();
            }
        } catch (Exception e) {
            error.append(e.getMessage());
            return false;
        } finally {
            if (cr != null && !cr.isClosed()) {
                cr.close();
            }
        }
        // Grouping runs only when at least one row survived the zero filter.
        if (CollectionUtil.isNotEmpty(fields) && CollectionUtil.isNotEmpty(commonValues)) {
            groupCommonValues(fields, commonValues);
        }
        return true;
    }


    /**
     * Doubles any embedded double quote and wraps the name in quotes: a"b becomes "a""b". A null
     * name becomes the identifier "null".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * Splits on "、" and puts each token in at most one of four groups, keeping first-seen order
     * and dropping repeats. The groups are joined with "、" and passed to CloudUtil. Example:
     * "地类分析、遥感影像分析_A、违法用地分析" gives main "地类分析", sensing "遥感影像分析_A" and other "违法用地分析". Tokens that
     * match no rule are dropped.
     */
    public String getDisplayAnalyzeTypeFromExchange(String analyzeType_exchange) {
        if (TextUtils.isEmpty(analyzeType_exchange)) {
            return "";
        }
        // split never returns null. An input made only of separators, such as "、、", gives an empty
        // array and an empty result.
        String[] types = analyzeType_exchange.split("、");
        if (types == null || types.length == 0) {
            return "";
        }
        List<String> mainTypes = new ArrayList<>();
        List<String> nationalNatrueTypes = new ArrayList<>();
        List<String> sensingTypes = new ArrayList<>();
        List<String> otherTypes = new ArrayList<>();
        StringBuilder mainTypesBuf = new StringBuilder();
        StringBuilder nationalNaturalType = new StringBuilder();
        StringBuilder sensingTypesBuf = new StringBuilder();
        StringBuilder otherTypesBuf = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            if (TextUtils.isEmpty(types[i])) {
                continue;
            }
            // Exact matches only. There is no continue, so these tokens are still tested by the
            // rules below, but none of the later rules match them.
            if (types[i].equals("地类分析") || types[i].equals("权属分析") || types[i].equals("基本农田分析") || types[i]
                    .equals("规划分析")) {
                if(!mainTypes.contains(types[i])) {
                    mainTypes.add(types[i]);
                }
            }
            // Tested before the "_" rules, so a suffixed token such as "自然保护区分析_x" lands here
            // rather than in sensingTypes. Only "遥感影像分析" itself is matched exactly.
            if (types[i].contains("审批备案分析") || types[i].contains("国情自然保护区分析") || types[i]
                    .contains("自然保护区分析") || types[i].equals("遥感影像分析") || types[i]
                    .contains("耕地等别分析")) {
                if(!nationalNatrueTypes.contains(types[i])){
                    nationalNatrueTypes.add(types[i]);
                }
                continue;
            }
            // This rule and the three after it all feed sensingTypes. They catch only tokens that
            // carry an underscore.
            if (types[i].contains("遥感影像分析") && types[i].contains("_")) {
                if (sensingTypes.contains(types[i])) {
                    continue;
                }
                sensingTypes.add(types[i]);
                continue;
            }
            if (types[i].contains("地类分析") && types[i].contains("_")) {
                if (sensingTypes.contains(types[i])) {
                    continue;
                }
                sensingTypes.add(types[i]);
                continue;
            }
            if (types[i].contains("规划分析") && types[i].contains("_")) {
                if (sensingTypes.contains(types[i])) {
                    continue;
                }
                sensingTypes.add(types[i]);
                continue;
            }
            if (types[i].contains("基本农田分析") && types[i].contains("_")) {
                if (sensingTypes.contains(types[i])) {
                    continue;
                }
                sensingTypes.add(types[i]);
                continue;
            }
            if (types[i].contains("违法用地分析") || types[i].contains("基本农田保护")) {
                if (otherTypes.contains(types[i])) {
                    continue;
                }
                otherTypes.add(types[i]);
                continue;
            }
        }

        // The four loops join each group with "、" without a trailing separator, giving "" for an
        // empty group.
        if (CollectionUtil.isNotEmpty(mainTypes)) {
            for (String item : mainTypes) {
                if (mainTypesBuf.length() > 0) {
                    mainTypesBuf.append("、");
                }
                mainTypesBuf.append(item);
            }
        }
        if (CollectionUtil.isNotEmpty(nationalNatrueTypes)) {
            for (String item : nationalNatrueTypes) {
                if (nationalNaturalType.length() > 0) {
                    nationalNaturalType.append("、");
                }
                nationalNaturalType.append(item);
            }
        }
        if (CollectionUtil.isNotEmpty(sensingTypes)) {
            for (String item : sensingTypes) {
                if (sensingTypesBuf.length() > 0) {
                    sensingTypesBuf.append("、");
                }
                sensingTypesBuf.append(item);
            }
        }
        if (CollectionUtil.isNotEmpty(otherTypes)) {
            for (String item : otherTypes) {
                if (otherTypesBuf.length() > 0) {
                    otherTypesBuf.append("、");
                }
                otherTypesBuf.append(item);
            }
        }
        return CloudUtil.getDisplayAnalyzeTypeJson(mContext, mainTypesBuf.toString(),
                nationalNaturalType.toString(), sensingTypesBuf.toString(), otherTypesBuf.toString());
    }

    /**
     * With isNational, the whole string goes to CloudUtil unsplit as the first category. Otherwise
     * the first category is null and the exact-match group fills the second position.
     */
    public String getDisplayAnalyzeTypeFromExchange(String analyzeType_exchange,
            boolean isNational) {
        if (TextUtils.isEmpty(analyzeType_exchange)) {
            return "";
        }
        if (isNational) {
            return CloudUtil.getDisplayAnalyzeTypeJson(mContext, analyzeType_exchange, null, null, null);
        }
        String[] types = analyzeType_exchange.split("、");
        if (types == null || types.length == 0) {
            return "";
        }
        StringBuilder mainTypesBuf = new StringBuilder();
        StringBuilder sensingTypesBuf = new StringBuilder();
        StringBuilder otherTypesBuf = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            if (TextUtils.isEmpty(types[i])) {
                continue;
            }
            if (types[i].equals("审批备案分析") || types[i].equals("自然保护区分析") || types[i]
                    .equals("遥感影像分析")) {
                // Repeats are detected by substring search in the buffer, so a token contained in
                // one already added is skipped. For example, "地类分析_a" after "地类分析_ab" is skipped.
                if (!mainTypesBuf.toString().contains(types[i])) {
                    mainTypesBuf.append(types[i]);
                    mainTypesBuf.append("、");
                }
                continue;
            }
            if (types[i].contains("遥感影像分析") && types[i].contains("_")) {
                if (sensingTypesBuf.toString().contains(types[i])) {
                    continue;
                }
                sensingTypesBuf.append(types[i]);
                sensingTypesBuf.append("、");
                continue;
            }
            if (types[i].contains("地类分析") && types[i].contains("_")) {
                if (sensingTypesBuf.toString().contains(types[i])) {
                    continue;
                }
                sensingTypesBuf.append(types[i]);
                sensingTypesBuf.append("、");
                continue;
            }
            // Unlike the other groups, this one keeps repeated tokens.
            if (types[i].contains("违法用地分析") || types[i].contains("基本农田保护")) {
                otherTypesBuf.append(types[i]);
                otherTypesBuf.append("、");
                continue;
            }
        }
        // Each buffer ends with one "、" after its last token. Because the separator is a single
        // char, deleteCharAt removes it.
        if (mainTypesBuf.length() > 0) {
            mainTypesBuf.deleteCharAt(mainTypesBuf.length() - 1);
        }
        if (sensingTypesBuf.length() > 0) {
            sensingTypesBuf.deleteCharAt(sensingTypesBuf.length() - 1);
        }
        if (otherTypesBuf.length() > 0) {
            otherTypesBuf.deleteCharAt(otherTypesBuf.length() - 1);
        }
        return CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, mainTypesBuf.toString(), sensingTypesBuf.toString(),
                otherTypesBuf.toString());
    }

    /**
     * Clears error and cqList first, then fills cqList in the query's order. On failure it returns
     * false after logging, and the rows read before the failure stay in cqList.
     */
    public boolean getFinishedBasicCloudQuerysFromDb(List<CloudService> cqList, StringBuffer error) {
        error.setLength(0);
        cqList.clear();
        Cursor cursor = null;
        try {
            // Selects normal-mode, top-level rows ordered by bh descending. In SQL, "isPreview !=
            // 1" also excludes rows whose isPreview is NULL.
            String strSql = String.format(Locale.getDefault(),
                    "select * from %s where mod = %d and parentId = '-1' and isPreview != 1 order by bh desc",
                    "Basic", CloudMod.Normal.getValue());
            cursor = m_DbCloud.rawQuery(strSql, null);
            while (cursor.moveToNext()) {
                CloudService cq = new CloudService();
                cq.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                cq.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");
                cq.bh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")), "null", "");
                // Rows with an empty bh are skipped entirely and never added.
                if (TextUtils.isEmpty(cq.bh)) {
                    continue;
                }
                cq.missionId = StringUtil
                        .getString(cursor.getString(cursor.getColumnIndex("missionId")), "null", "");
                cq.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                cq.regionCode = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areacode")), "null", "");
                cq.regionName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areaname")), "null", "");
                cq.locationName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("locationName")), "null", "");
                cq.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                cq.analyzeType_exchange = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType")), "null", "");
                // Runs after analyzeType_exchange is read and before it is used below to derive
                // analyzeType_choose.
                cq.removeDuplicate();
                cq.analyzeType_choose = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType_choose")), "null", "");
                // When no chosen type was stored, the display string is rebuilt from the exchange
                // text with the first overload.
                if (TextUtils.isEmpty(cq.analyzeType_choose)) {
                    cq.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(cq.analyzeType_exchange);
                }
                cq.resultTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("resultTime")), "null", "");
                cq.requestTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
                cq.type = cursor.getInt(cursor.getColumnIndex("type"));
                cq.radius = cursor.getFloat(cursor.getColumnIndex("radius"));
                cq.shape = cursor.getBlob(cursor.getColumnIndex("shape"));
                // Only the stored value 1 means favourite; any other value, including NULL read as
                // 0, gives false.
                if (cursor.getInt(cursor.getColumnIndex("isFavorite")) == 1) {
                    cq.isFavorite = true;
                } else {
                    cq.isFavorite = false;
                }
                cq.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));
                cq.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));
                // Columns from here on are read only when the table has them (getColumnIndex
                // returns -1 otherwise). Rows from tables without them still load, and these
                // fields keep their defaults.
                if (cursor.getColumnIndex("centerLat") != -1) {
                    cq.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
                }

                if (cursor.getColumnIndex("centerLon") != -1) {
                    cq.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
                }

                if (cursor.getColumnIndex("isCoorTrans") != -1) {
                    cq.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
                }

                if (cursor.getColumnIndex("fromId") != -1) {
                    cq.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
                }

                if (cursor.getColumnIndex("mod") != -1) {
                    cq.mod = cursor.getInt(cursor.getColumnIndex("mod"));
                }

                if (cursor.getColumnIndex("nodeId") != -1) {
                    cq.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                }

                if (cursor.getColumnIndex("requestId") != -1) {
                    cq.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                }

                if (cursor.getColumnIndex("tag") != -1) {
                    cq.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
                }

                if (cursor.getColumnIndex("long_ploygon") != -1) {
                    // Same rule as isFavorite: only 1 sets isLongPolygon.
                    cq.isLongPolygon = (cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1);
                }
                cqList.add(cq);
            }
        } catch (Exception e) {
            // error gets the exception's toString, which includes its class, while the saved log
            // line gets only its message.
            error.append(e.toString());
            LogManager.saveErrLog(mContext, "getBasicCloudQuerysFromDb error: " + e.getMessage());
            return false;
        } finally {
            // Closes the cursor on both the success and the failure path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

}
