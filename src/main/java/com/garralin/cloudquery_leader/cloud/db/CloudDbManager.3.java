/*
 * Keeps one shared connection to the cloud-scene SQLite database and brings downloaded cloud query
 * results into it. A caller gets the instance through getInstance. The check methods create the
 * analysis tables, or add columns to them, when they are missing. importCloudResultAuto then works
 * in order: it copies each result table named by the nodes from m_DbCloudDownload into m_DbCloud,
 * reads and imports the Summary rows, and finally marks the Basic task as finished or as having no
 * result. Most helpers report trouble by returning false and writing text into a caller-supplied
 * StringBuffer.
 */
package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.b_2;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.SummaryEntity;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Every method reads or writes the static m_DbCloud, so all instances use the same target
 * database, while m_DbCloudDownload belongs to each instance and is the source the copy and import
 * steps read from.
 */
public class CloudDbManager {
    /**
     * Used only as the context for LogManager.saveErrLog when a check or the history fix-up fails.
     */
    private Context mContext;
    //云上景db连接对象
    public static volatile SQLiteDatabase m_DbCloud;
    /**
     * Source database for one import; copyCloudTable and importCloudResultAuto read from it, and
     * the cloud id is taken from its path.
     */
    public SQLiteDatabase m_DbCloudDownload = null;

    /**
     * volatile so that the unsynchronized first null check in getInstance sees an instance that is
     * fully built.
     */
    public static volatile CloudDbManager mInstance;

    /**
     * 获取单例 防止重复连接数据库
     * **/
    public static CloudDbManager getInstance(Context context){
        // A new instance is built not only on first use but also whenever m_DbCloud is null, so
        // clearing the static connection makes the next call build a fresh manager.
        if (mInstance == null || m_DbCloud == null){
            synchronized (CloudDbManager.class){
                // Checked again inside the lock so that two threads racing past the first check do
                // not both construct a manager.
                if (mInstance == null || m_DbCloud == null) {
                    mInstance = new CloudDbManager(context);
                }
            }
        }
        return mInstance;
    }

    /**校验云景数据库地类分级相关表*/
    private boolean checkDbCloudLandGrade(StringBuffer reason){
        // The buffer is cleared first so that text left by an earlier call is not reported as this
        // call's error; DbUtil may write into it during the existence checks.
        reason.setLength(0);

        try {
            //校验地类分级
            if (m_DbCloud != null){
                // Each table is created only when absent, so calling this again on an existing
                // database changes nothing; if m_DbCloud is null nothing happens and true is still
                // returned.
                if (!DbUtil.sqlTableIsExist(m_DbCloud , "LandGrade_Analyze", reason)){
                    String tbSql = String.format(Locale.getDefault(),
                            "CREATE TABLE %s " +
                                    "(id NVARCHAR2, " +
                                    "cloudId NVARCHAR2, " +
                                    "date DATE, " +
                                    "land_grade NVARCHAR2, " +
                                    "mj DOUBLE, " +
                                    "percent DOUBLE)", "LandGrade_Analyze");
                    m_DbCloud.execSQL(tbSql);
                }

                // The image table is checked on its own, so a database that already has only the
                // analysis table still gets the image table, which stores a WKT string, a picture
                // blob and a file path per row.
                if (!DbUtil.sqlTableIsExist(m_DbCloud, "LandGrade_Analyze_Image", reason)){
                    String tbSql = String.format(Locale.getDefault(),
                            "CREATE TABLE %s(" +
                                    "id NVARCHAR2, " +
                                    "cloudId NVARCHAR2, " +
                                    "date DATE, " +
                                    "image_wkt NVARCHAR2, " +
                                    "layer_pic BLOB, " +
                                    "image_path NVARCHAR2" +
                                    ");", "LandGrade_Analyze_Image");
                    m_DbCloud.execSQL(tbSql);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            reason.append("checkDbCloudLandGrade error: " + e.getMessage());
            LogManager.saveErrLog(this.mContext, "checkDbCloudLandGrade error: "+e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Unlike the land-grade check this one also upgrades an existing table: a missing table is
     * created with the dj column already in it, and an existing table gets dj added when it lacks
     * it. Any exception returns false with the message in reason and in the error log.
     */
    private boolean checkDbCloudZrbhq(StringBuffer reason){
        reason.setLength(0);

        try {
            // Both branches test m_DbCloud for null, so with no connection neither the create nor
            // the alter runs and the method returns true.
            if (m_DbCloud != null && !DbUtil.sqlTableIsExist(m_DbCloud, "NatureReserve_Analyze", reason)){
                String tbSql = String.format(Locale.getDefault(),
                        "CREATE TABLE %s (" +
                                "id NVARCHAR2, " +
                                "cloudId NVARCHAR2, " +
                                "bhqmc NVARCHAR2, " +
                                "lx NVARCHAR2, " +
                                "gnfq NVARCHAR2, " +
                                "mj DOUBLE, " +
                                "percent DOUBLE, " +
                                "xjbpz NVARCHAR2, " +
                                "tzpz NVARCHAR2, " +
                                "sn NVARCHAR2, " +
                                "sf NVARCHAR2, " +
                                "dj NVARCHAR2" +
                                ")", "NatureReserve_Analyze");
                m_DbCloud.execSQL(tbSql);
            }
            else if (m_DbCloud != null){
                // ALTER TABLE ADD COLUMN runs only when checkColumnExists2 reports the column
                // absent, because SQLite fails when asked to add a column that already exists.
                if (!DbUtil.checkColumnExists2(m_DbCloud, "NatureReserve_Analyze", "dj", reason)){
                    String tbSql = String.format(Locale.getDefault(),
                            "ALTER TABLE %s ADD COLUMN dj NVARCHAR2 ",
                            "NatureReserve_Analyze");
                    m_DbCloud.execSQL(tbSql);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reason.append("checkDbCloudZrbhq error: " + e.getMessage());
            LogManager.saveErrLog(this.mContext, "checkDbCloudZrbhq error: "+e.getMessage());
            return false;
        }

        return true;
    }


    /**
     * Returns true without doing anything when the download database has no such table, so
     * optional tables do not stop an import. The target table is created only if missing: its
     * columns come from the source table plus an extra cloudId column, and the rows are then
     * copied by TableUtil.importCloudDatas, whose result is returned.
     */
    private boolean copyCloudTable(String tableName, StringBuffer reason){
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, tableName, reason)){
            // When the target table already exists its layout is not compared with the source's,
            // and rows go straight to the import step.
            if (!DbUtil.sqlTableIsExist(m_DbCloud, tableName, reason)){
                List<Column> columnList = new ArrayList<>();
                if (DbUtil.getTableAllFields(m_DbCloudDownload, tableName, columnList, reason)){
                    // A source table whose column list comes back empty, or whose CREATE statement
                    // cannot be built, makes the copy fail instead of creating a table with no
                    // columns.
                    if (CollectionUtil.isNotEmpty(columnList)){

                        //给数据库字段表新增cloudId字段
                        Column cloudId = new Column();
                        // The column is added to the created table so that rows copied from many
                        // downloads can be told apart by cloudId.
                        cloudId.name = "cloudId";
                        cloudId.type = "NVARCHAR2";
                        columnList.add(cloudId);

                        String createSql = TableUtil.createTableSql(columnList, tableName);
                        if (!TextUtils.isEmpty(createSql)){
                            //建表
                            m_DbCloud.execSQL(createSql);
                        }
                        else{
                            return false;
                        }
                    }
                    else{
                        return false;
                    }
                }
                else{
                    return false;
                }
            }

            // Runs for both a newly created target table and one that already existed.
            return TableUtil.importCloudDatas(m_DbCloudDownload, m_DbCloud, tableName, reason);
        }
        else{
            // A table missing from the source counts as success.
            return true;
        }
    }

    /**
     * Turns a type string joined by "、" into one analysis entity per recognized type, with every
     * entity tagged with the given mode and cloudId. This overload passes index to CloudUtil; the
     * other one does not. Types for which CloudUtil returns null are dropped.
     */
    private List<CloudAnalyseEntity> getCloudModeAnalyze(String cloudId, int basic_final, String type, int mode, String index, List<CloudNode> nodes) {
        List<CloudAnalyseEntity> analyseList = new ArrayList<>();
        if (!TextUtils.isEmpty(type)){
            // For example "A、、B" splits into "A", "" and "B"; the empty piece is skipped by the
            // check below, so at most two entities come back.
            String[] types = type.split("、");
            if (types != null && types.length > 0){
                for (int i = 0; i < types.length; i++) {
                    if (!TextUtils.isEmpty(types[i])){
                        CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(types[i], index, nodes);
                        if (item != null){
                            CloudAnalyseEntity entity = new CloudAnalyseEntity(item);

                            entity.mode = mode;
                            entity.cloudId = cloudId;
                            // basic_final 0 gives state 3, the same value importCloudResultAuto
                            // writes through updateCloudAnalyzeState when a task has no successful
                            // summary; any other value gives state 0.
                            if (basic_final == 0){
                                entity.state = 3;
                            }
                            else{
                                entity.state = 0;
                            }
                            analyseList.add(entity);
                        }
                    }
                }
            }
        }

        return analyseList;
    }


    /**
     * Same splitting, filtering and state rule as the overload above, but the item is looked up
     * from the type and nodes alone. An empty or null type gives an empty list, not null.
     */
    private List<CloudAnalyseEntity> getCloudModeAnalyze(String cloudId, int basic_final, String type, int mode,List<CloudNode> nodes) {
        List<CloudAnalyseEntity> analyseList = new ArrayList<>();
        if (!TextUtils.isEmpty(type)){
            String[] types = type.split("、");
            if (types != null && types.length > 0){
                for (int i = 0; i < types.length; i++) {
                    if (!TextUtils.isEmpty(types[i])){
                        CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(types[i], nodes);
                        if (item != null){
                            CloudAnalyseEntity entity = new CloudAnalyseEntity(item);
                            entity.mode = mode;
                            entity.cloudId = cloudId;
                            if (basic_final == 0){
                                entity.state = 3;
                            }
                            else{
                                entity.state = 0;
                            }
                            analyseList.add(entity);
                        }
                    }
                }
            }
        }

        return analyseList;
    }


    /**
     * Rebuilds summaryEntities from every row of the Summary table in m_DbCloud. tableName does
     * not change the query; it is only passed on to work out each entity's image table name. A
     * null list returns true at once, before reason is cleared.
     */
    private boolean getSummaryListFromDB(String tableName, List<CloudNode> nodes, List<SummaryEntity> summaryEntities, StringBuffer reason){
        if (summaryEntities == null){
            return true;
        }
        reason.setLength(0);

        summaryEntities.clear();

        Cursor cursor = null;
        try {
            // The table name is a fixed literal, so this always reads Summary in the target
            // database, not in the download database.
            String sql = String.format(Locale.getDefault(), "select * from %s", "Summary");
            cursor = m_DbCloud.rawQuery(sql, null);

            while (cursor.moveToNext()){
                SummaryEntity entity = new SummaryEntity();
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                entity.analyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
                entity.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                // Only id, analyze_type and layer_pic are read from each row; finishTime,
                // isSuccess and long_polygon are not filled in here.
                entity.imageTableName = CloudUtil.getImageTableName(entity.analyzeType, tableName, nodes);
                summaryEntities.add(entity);
            }
        } catch (Exception e) {
            reason.append("getSummaryListFromDB  "+e.toString());
            return false;
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return true;
    }


    /**
     * Same as the overload above except that the image table name is resolved from the analyze
     * type and nodes only. On an exception the entities already added stay in the list and false
     * is returned.
     */
    private boolean getSummaryListFromDB(List<CloudNode> nodes, List<SummaryEntity> summaryEntities, StringBuffer reason){
        if (summaryEntities == null){
            return true;
        }
        reason.setLength(0);

        summaryEntities.clear();

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", "Summary");
            cursor = m_DbCloud.rawQuery(sql, null);

            while (cursor.moveToNext()){
                SummaryEntity entity = new SummaryEntity();
                entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                entity.analyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
                entity.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                entity.imageTableName = CloudUtil.getImageTableName(entity.analyzeType, nodes);
                summaryEntities.add(entity);
            }
        } catch (Exception e) {
            reason.append("getSummaryListFromDB  "+e.toString());
            return false;
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return true;
    }

    /***
     * 通分组压平
     * ***/
    private List<CommonValue> groupCommonValues(List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fieldList, List<CommonValue> values) {
        // Merges values that share the value of the first field marked isGroup, adding up the last
        // numeric field within each group. For example (A,1),(A,2),(B,5) grouped on field 1 gives
        // (A,3.0) and (B,5). Only field positions 0 to 2 are used as keys; a group flag at a later
        // position leaves the map empty and values come back unchanged.
        if (CollectionUtil.isNotEmpty(fieldList) && CollectionUtil.isNotEmpty(values)){
            Map<String, List<CommonValue>> map = new HashMap<>();
            for (int i = 0; i < fieldList.size(); i++) {
                // Only the first group field is used, because of the break after its pass.
                if (fieldList.get(i).isGroup()){
                    for (int j = 0; j < values.size(); j++) {
                        CommonValue commonValue = values.get(j);
                        List<CommonValue> list = new ArrayList<>();
                        for (int k = 0; k < values.size(); k++) {
                            CommonValue temp = values.get(k);
                            // The inner loop collects every value whose field at position i equals
                            // the current value's field, so values with the same key put identical
                            // lists into the map again, and the map ends with one entry per
                            // distinct key.
                            if (i == 0){
                                if (commonValue.getFieldValue1().getValue().equals(temp.getFieldValue1().getValue())){
                                    list.add(temp);
                                }
                            }
                            else  if (i == 1){
                                if (commonValue.getFieldValue2().getValue().equals(temp.getFieldValue2().getValue())){
                                    list.add(temp);
                                }
                            }
                            else  if (i == 2){
                                if (commonValue.getFieldValue3().getValue().equals(temp.getFieldValue3().getValue())){
                                    list.add(temp);
                                }
                            }
                        }

                        if (i == 0){
                            map.put(commonValue.getFieldValue1().getValue(), list);
                        }
                        else if (i == 1){
                            map.put(commonValue.getFieldValue2().getValue(), list);
                        }
                        else if (i == 2){
                            map.put(commonValue.getFieldValue3().getValue(), list);
                        }
                    }

                    break;
                }
            }

            // An empty map means either no field is marked isGroup or it sits past position 2;
            // either way the input is returned as it is.
            if (map.size() == 0){
                return values;
            }
            else{
                // Equal sizes mean every key is distinct, so no group has two members and nothing
                // needs merging.
                if (map.size() == values.size()){
                    return values;
                }
                else{
                    // Groups come out in HashMap key order, so the merged list may not keep the
                    // input order.
                    List<CommonValue> commonValueList = new ArrayList<>();
                    Set<String> keys = map.keySet();

                    for (Iterator iterKey = keys.iterator();iterKey.hasNext();){
                        String key = (String) iterKey.next();

                        List<CommonValue> commonValues = map.get(key);
                        // A group with one member is reused as it is, not copied.
                        if (commonValues.size() == 1){
                            //分组中只有一条数据 不需要压平
                            commonValueList.add(commonValues.get(0));
                        }
                        else{
                            //有多条相同值的数据 压平处理
                            CommonValue value = new CommonValue(commonValues.get(0).getFieldNums());
                            //保存第一个字段名称和值
                            CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean1 = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                            //保存第二个字段名称和值
                            CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean2 = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                            //保存第三个字段名称和值
                            CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean3 = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                            //保存第四个字段名称和值
                            CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean4 = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();

                            // The beans set at i == 0 are the first member's own objects, so the
                            // setValue calls below change that first CommonValue's field, and the
                            // merged value shares those beans with it.
                            for (int i = 0; i < commonValues.size(); i++) {
                                CommonValue commonValue = commonValues.get(i);
                                // Only the last field is added up: field 2 for two-field values,
                                // field 3 for three, field 4 for four. The leading fields keep the
                                // first member's values.
                                if (commonValue.getFieldNums() == 2){
                                    //两个字段的压平
                                    if (i == 0){
                                        fieldsBean1 = commonValue.getFieldValue1();
                                        fieldsBean2 = commonValue.getFieldValue2();
                                    }
                                    else{
                                        // If either side does not parse as a double, that member
                                        // is skipped and the running total stays as it was. A
                                        // total written back with val2 + "" turns 1 and 2 into
                                        // "3.0".
                                        String value2 = fieldsBean2.getValue();
                                        try {
                                            double val2 = Double.parseDouble(value2);
                                            val2 += Double.parseDouble(commonValue.getFieldValue2().getValue());
                                            fieldsBean2.setValue(val2+"");
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                else if (commonValue.getFieldNums() == 3){
                                    //三个字段的压平
                                    if (i == 0){
                                        fieldsBean1 = commonValue.getFieldValue1();
                                        fieldsBean2 = commonValue.getFieldValue2();
                                        fieldsBean3 = commonValue.getFieldValue3();
                                    }
                                    else{
                                        String oldValue = fieldsBean3.getValue();
                                        try{
                                            double val3 = Double.parseDouble(oldValue);
                                            val3 += Double.parseDouble(commonValue.getFieldValue3().getValue());
                                            fieldsBean3.setValue(val3+"");
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                else if (commonValue.getFieldNums() == 4){
                                    //四个字段的压平
                                    if (i == 0){
                                        fieldsBean1 = commonValue.getFieldValue1();
                                        fieldsBean2 = commonValue.getFieldValue2();
                                        fieldsBean3 = commonValue.getFieldValue3();
                                        fieldsBean4 = commonValue.getFieldValue4();
                                    }
                                    else{
                                        String oldValue = fieldsBean4.getValue();
                                        try{
                                            double val4 = Double.parseDouble(oldValue);
                                            val4 += Double.parseDouble(commonValue.getFieldValue4().getValue());
                                            fieldsBean4.setValue(val4+"");
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            //按不同字段数量赋值
                            if (value.getFieldNums() == 2){
                                value.setFieldValue1(fieldsBean1);
                                value.setFieldValue2(fieldsBean2);
                            }
                            else if (value.getFieldNums() == 3){
                                value.setFieldValue1(fieldsBean1);
                                value.setFieldValue2(fieldsBean2);
                                value.setFieldValue3(fieldsBean3);
                            }
                            else {
                                // Any field count other than 2 or 3 reaches this branch and all
                                // four beans are set, including a fresh, empty fieldsBean4 for
                                // values that have fewer fields.
                                value.setFieldValue1(fieldsBean1);
                                value.setFieldValue2(fieldsBean2);
                                value.setFieldValue3(fieldsBean3);
                                value.setFieldValue4(fieldsBean4);
                            }

                            commonValueList.add(value);
                        }
                    }

                    // The caller's list is changed in place and also returned, so references the
                    // caller holds to it see the merged contents.
                    values.clear();
                    values.addAll(commonValueList);
                    return values;
                }
            }
        }
        else {
            return values;
        }
    }

    /**
     *  兼容旧版离线云查询本地查询历史数据的tag和requestId
     * **/
    private boolean handleOldCloudTagAndRequestId(StringBuffer reason) {
        // Fills missing tag and requestId values in Basic rows saved in an older layout. Top-level
        // rows, with parentId '-1', get the basic-query tag and their own id as requestId. Other
        // rows get the advanced-query tag and their parentId as requestId. Returns true whether or
        // not any row needed changing.
        reason.setLength(0);
        boolean result = false;
        Cursor cursor = null;

        try {

            // count(*) gives one row, so the loop below just reads that single number; the updates
            // run only when at least one row lacks a tag or a requestId.
            String sql = String.format(Locale.getDefault(),
                    "select count(*) from %s where (tag is null or tag = '') or (requestId is null or requestId = '')", "Basic");

            cursor = m_DbCloud.rawQuery(sql, null);
            int count = 0;
            while (cursor.moveToNext()){
                count = cursor.getInt(0);
            }

            if (count > 0) {
                sql = String.format(Locale.getDefault(), "UPDATE %s set tag = '基础查询' where parentId = '-1' and (tag is null or tag = '')", "Basic");
                String sql2 = String.format(Locale.getDefault(), "UPDATE %s set tag = '高级查询' where parentId <> '-1' and (tag is null or tag = '')", "Basic");
                String sql3 = String.format(Locale.getDefault(), "UPDATE %s SET requestId = id where parentId = '-1' and (requestId is null or requestId = '')", "Basic");
                String sql4 = "UPDATE Basic SET requestId = parentId where parentId <> '-1' and (requestId is null or requestId = '')";

                // Each statement only touches rows whose value is still null or empty, so running
                // the fix-up again does not overwrite values that already exist; the statements
                // are not wrapped in a transaction, so a failure partway leaves the earlier
                // updates applied.
                m_DbCloud.execSQL(sql);
                m_DbCloud.execSQL(sql2);
                m_DbCloud.execSQL(sql3);
                m_DbCloud.execSQL(sql4);
            }

            result = true;
        }
        catch (Exception e){
            e.printStackTrace();
            reason.append("handleOldCloudTagAndRequestId error: " + e.getMessage());
            LogManager.saveErrLog(this.mContext, reason.toString());
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Imports one downloaded cloud result into m_DbCloud in four steps: collect the result table
     * names from nodes, copy those tables, load and import the summaries, then update the task's
     * Basic row. faliReason receives "self" for failures writing into m_DbCloud and "others" for
     * failures reading the download database's summaries; reason holds the detail. The return
     * value comes from the last step that ran.
     */
    private boolean importCloudResultAuto(List<CloudNode> nodes, StringBuffer faliReason, StringBuffer reason) {
        faliReason.setLength(0);
        reason.setLength(0);
        boolean result = false;

        // cloudId is derived from the download database path and is used by every later update for
        // this import.
        String cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
        //列出所有表名
        Set<String> tables = new b_2<>();

        // Each item adds its image and vector table names, skipping empty ones; a name used by
        // several items is kept once, so each table is copied only once.
        if (CollectionUtil.isNotEmpty(nodes)){
            //1. 将所有图层的结果表名保存
            for (CloudNode node: nodes) {
                if (CollectionUtil.isNotEmpty(node.getItems())){
                    for (int i = 0; i < node.getItems().size(); i++) {
                        CloudQueryItem item = node.getItems().get(i);

                        String image_tablename = item.getTableContentApp().getImageTable().getName();
                        if (!TextUtils.isEmpty(image_tablename) && !tables.contains(image_tablename)){
                            tables.add(image_tablename);
                        }

                        String vector_tablename = item.getTableContentApp().getVectorTable().getName();
                        if (!TextUtils.isEmpty(vector_tablename) && !tables.contains(vector_tablename)){
                            tables.add(vector_tablename);
                        }
                    }
                }
            }
        }

        //2. 拷贝结果表
        if (CollectionUtil.isNotEmpty(tables)){
            // Tables are copied one by one and the first failure stops the import, so tables
            // copied before it stay in m_DbCloud.
            for (String table: tables){
                result = copyCloudTable(table, reason);

                if (!result){
                    faliReason.append("self");
                    return result;
                }
            }
        }

        //3. 拷贝Summary
        List<SummaryEntity> summaryEntities = new ArrayList<>();
        // Without a Summary table in the download database, summaryEntities stays empty and step 4
        // marks the task with state 3.
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Summary", reason)){
            // The last argument tells getCloudSummaryFromDownCloudNew whether the download
            // database has a layer_pic column; only when it has one are the pictures written into
            // the image tables.
            if (DbUtil.checkColumnExists2(m_DbCloudDownload, "Summary", "layer_pic", reason)) {
                //获取下载云景中的summary放入集合, 并处理缩略图
                result = getCloudSummaryFromDownCloudNew(nodes, summaryEntities, true, reason);
                if (!result) {
                    faliReason.append("others");
                    return result;
                }

                result = insertLayerpicToImagetableNew(summaryEntities, reason);
                // This failure returns without writing a code into faliReason, unlike the other
                // failure paths.
                if (!result) {
                    return result;
                }
            }
            else{
                result = getCloudSummaryFromDownCloudNew(nodes, summaryEntities, false, reason);
                if (!result) {
                    faliReason.append("others");
                    return result;
                }
            }

            //导入SummaryEntity中的结果
            result = importCloudSummaryNew(summaryEntities, reason);

            if (!result) {
                faliReason.append("self");
                return result;
            }
        }

        //4. 处理Basic
        if (summaryEntities.size() > 0){
            //保存任务状态
            int basicFinal = 0;
            // Only the first summary's finish time is used for the Basic update.
            String finishTime = summaryEntities.get(0).finishTime;

            for (SummaryEntity entity:
                    summaryEntities) {
                // One successful summary is enough to mark the whole task finished, for example
                // three summaries with isSuccess 0, 1, 0 give basicFinal 1.
                if (entity.isSuccess == 1){
                    basicFinal = 1;
                    break;
                }
            }

            //查询结果中是否有超大
            boolean is_big = false;
            for (SummaryEntity entity: summaryEntities
            ) {
                // is_big becomes true as soon as any summary has long_polygon equal to 1, and is
                // passed on to updateCloudBasic.
                if (entity.long_polygon == 1){
                    is_big = true;
                    break;
                }
            }

            if (basicFinal != 0){
                result = updateCloudBasic(cloudId, 1, finishTime, is_big, reason);
                if (!result){
                    faliReason.append("self");
                }
            }
            else{
                //等同于无结果
                Log.e("haha", "importCloudResultNew: summary中无isSuccess为1的项");
                // State 3 is the same no-result state getCloudModeAnalyze gives entities when
                // basic_final is 0.
                result = updateCloudAnalyzeState(cloudId, 3, reason);
                if (!result){
                    faliReason.append("self");
                }
            }
        }
        else{
            Log.e("haha", "importCloudResultNew:" + (m_DbCloudDownload == null ? "" : m_DbCloudDownload.getPath() + " 无summary"));
            // The same no-result path is taken when there are no summaries at all, including when
            // the Summary table is missing or empty.
            result = updateCloudAnalyzeState(cloudId, 3, reason);
            if (!result){
                faliReason.append("self");
            }
        }

        return result;
    }
}
