/*
 * Reads cloud-analysis results from two SQLite handles and fills caller-supplied entities and
 * lists. The shared static m_DbCloud is queried by cloud id, and the per-instance
 * m_DbCloudDownload is read in full. Each public method follows the same contract: it returns true
 * when inputs are missing or the read succeeds, and false after appending a message to the error
 * buffer and writing it to LogManager. Output lists are cleared before filling, and every cursor
 * is closed in a finally block. The two getCloudAnalyzeStateFromDb overloads first build analysis
 * entries from a mode JSON, then overwrite their state from the Summary table.
 */
package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_leader.cloud.bean.AggregateImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both database handles must be open before any reader is called, because every method uses them
 * without a null check. m_DbCloud is static and volatile, so all instances share one handle and
 * see its latest assignment. m_DbCloudDownload belongs to each instance.
 */
public class CloudDbManager {
    private Context mContext;
    public static volatile SQLiteDatabase m_DbCloud;
    public SQLiteDatabase m_DbCloudDownload = null;

    /**
     * Fills one AggregateEntity from the Aggregate_Analyze rows that match both cloudid and
     * analysName. A null error buffer is allowed here, unlike in most sibling methods. If cloudid
     * or analysName is empty, or the entity is null, it returns true and leaves the entity
     * untouched.
     */
    public boolean getCloudAggregateFromCloud(String cloudid, String analysName, AggregateEntity aggregateEntity, SortType subMjSortType, StringBuffer error){
        Cursor cursor = null;
        if (error != null)
            error.setLength(0);
        if (TextUtils.isEmpty(cloudid) || TextUtils.isEmpty(analysName) ||
                aggregateEntity == null)
            return true;
        try {
            String sql = String.format(Locale.getDefault(),"select * from %s where cloudId = ? and analyze_name = ?"
                    , "Aggregate_Analyze");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudid, analysName});
            // Each matching row overwrites the same entity, so when several rows match, the last
            // one the cursor returns wins. With no rows, the entity keeps whatever values it
            // already had.
            while(cursor.moveToNext()){
                aggregateEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                aggregateEntity.cloudId = cloudid;
                aggregateEntity.analyzeName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_name")), "null", "");
                aggregateEntity.content = StringUtil.getString(cursor.getString(cursor.getColumnIndex("content")), "null", "");
                // contentDetails is cleared and rebuilt only for a non-empty content string. A row
                // with empty content therefore leaves the details from an earlier row or an
                // earlier call in place.
                if(!TextUtils.isEmpty(aggregateEntity.content)) {
                    aggregateEntity.contentDetails.clear();
                    // A parse failure returns false at once, with the error buffer left to
                    // parseAggregateContentJson. The finally block still closes the cursor on this
                    // early return.
                    if(!parseAggregateContentJson(aggregateEntity.content, aggregateEntity.contentDetails, subMjSortType, error))
                        return false;
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            if (error != null)
                error.append("getCloudAggregateFromCloud error: " + e.toString());
            LogManager.saveErrLog(mContext,"getCloudAggregateFromCloud error: " + e.getMessage());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Copies every Aggregate_Analyze row of the downloaded database into new entities, with no
     * filtering and no content parsing. The error buffer must be non-null whenever the list is
     * non-null, because setLength runs before the try block. A null list returns true without
     * touching the buffer.
     */
    public boolean getCloudAggregateFromDownCloudNew(List<AggregateEntity> aggregateEntityList, StringBuffer error){
        Cursor cursor = null;
        if(aggregateEntityList == null)
            return true;
        error.setLength(0);
        aggregateEntityList.clear();
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", "Aggregate_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                AggregateEntity aggregateEntity = new AggregateEntity();
                // The cloud id comes from the download database handle, not from any column.
                // getCloudIdFromDbPath runs again for every row, so all entries get the same id.
                aggregateEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                aggregateEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                aggregateEntity.analyzeName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_name")), "null", "");
                aggregateEntity.content = StringUtil.getString(cursor.getString(cursor.getColumnIndex("content")), "null", "");
                aggregateEntityList.add(aggregateEntity);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("getCloudAggregateFromDownCloudNew error: " + e.toString());
            // The logged text names the image reader, not this method, while the buffer text names
            // this method. Searching the log for this method's name will not find these failures.
            LogManager.saveErrLog(mContext,"getCloudImageFromDownCloudNew error: " + e.toString());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Loads the images for one cloud and one analysis name from Aggregate_Analyze_Image, reading
     * the layer_pic blob in the same query. Empty ids or a null list return true before the error
     * buffer is reset. After that point the buffer must be non-null.
     */
    public boolean getCloudAggregateImageFromCloud(String cloudid, String analysName, List<ImageEntity> cloudItemImageEntityList, StringBuffer error){
        Cursor cursor = null;
        if (TextUtils.isEmpty(cloudid) || TextUtils.isEmpty(analysName) ||
                cloudItemImageEntityList == null)
            return true;
        error.setLength(0);
        cloudItemImageEntityList.clear();
        try {
            String sql = String.format(Locale.getDefault(),"select * from %s where cloudId = ? and analyze_name = ?"
                    , "Aggregate_Analyze_Image");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudid, analysName});
            while(cursor.moveToNext()){
                ImageEntity cloudItemImageEntity = new ImageEntity();
                cloudItemImageEntity.cloudId = cloudid;
                cloudItemImageEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                cloudItemImageEntity.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                cloudItemImageEntity.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")), "null", "");
                // This reader takes image_subtype without first checking that the column exists,
                // unlike the download reader below. On a table without that column, getColumnIndex
                // gives no valid index, the read throws, and the method returns false.
                cloudItemImageEntity.imageType = cursor.getInt(cursor.getColumnIndex("image_subtype"));
                cloudItemImageEntityList.add(cloudItemImageEntity);
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            error.append("getCloudAggregateImageFromCloud error: " + e.toString());
            LogManager.saveErrLog(mContext,"getCloudAggregateImageFromCloud error: " + e.toString());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Reads all downloaded aggregate images in two passes per row. The main query leaves out the
     * layer_pic blob. A row's blob is fetched by id only when its image path is empty, so large
     * blobs are loaded only for images that have no file path.
     */
    public boolean getCloudAggregateImageFromDownCloudNew(List<AggregateImageEntity> aggregateImageEntityList, StringBuffer error){
        Cursor cursor = null;
        Cursor cursor1 = null;
        if(aggregateImageEntityList == null)
            return true;
        error.setLength(0);
        aggregateImageEntityList.clear();
        try {
            // Checks whether image_subtype exists, so the same code can read downloaded databases
            // with or without that column. The column list and the later getInt are both chosen by
            // this flag. Without the flag, a table lacking the column would make the query fail.
            boolean bHasImageSubType = DbUtil.checkColumnExists2(m_DbCloudDownload, "Aggregate_Analyze_Image", "image_subtype", error);
            String sql = "";
            if(bHasImageSubType){
                sql = String.format(Locale.getDefault(), "select id, analyze_name, image_type, image_path, image_subtype from %s", "Aggregate_Analyze_Image");
            }
            else{
                sql = String.format(Locale.getDefault(), "select id, analyze_name, image_type, image_path from %s", "Aggregate_Analyze_Image");
            }
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                AggregateImageEntity aggregateImageEntity = new AggregateImageEntity();
                aggregateImageEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                aggregateImageEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                aggregateImageEntity.analyzeName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_name")), "null", "");
                aggregateImageEntity.imageType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_type")), "null", "");
                aggregateImageEntity.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")), "null", "");
                // When the column is missing, imageSubType is not assigned and keeps the default
                // from AggregateImageEntity.
                if(bHasImageSubType)
                    aggregateImageEntity.imageSubType = cursor.getInt(cursor.getColumnIndex("image_subtype"));
                // The blob query is bound to this row's id. If several rows share that id, the
                // loop keeps the blob of the last row the cursor returns.
                if(TextUtils.isEmpty(aggregateImageEntity.imgPath)){
                    sql = String.format(Locale.getDefault(), "select layer_pic from %s where id = ?", "Aggregate_Analyze_Image");
                    cursor1 = m_DbCloudDownload.rawQuery(sql, new String[]{aggregateImageEntity.id});
                    while (cursor1.moveToNext()){
                        aggregateImageEntity.layerPic = cursor1.getBlob(cursor1.getColumnIndex("layer_pic"));
                    }
                    // Closing cursor1 at the end of each row stops one open cursor from being left
                    // behind per image. The finally block also closes it if an exception is thrown
                    // between the second query and this line.
                    cursor1.close();
                }
                aggregateImageEntityList.add(aggregateImageEntity);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("getCloudAggregateImageFromDownCloudNew error: " + e.toString());
            LogManager.saveErrLog(mContext,"getCloudAggregateImageFromDownCloudNew error: " + e.toString());
            return false;
        }
        finally {
            if(cursor1 != null)
                cursor1.close();
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Builds the analysis list for one cloud from the mode JSON, then sets each entry's state from
     * the Summary table. The JSON is read under four keys, one for each mode from 1 to 4, named by
     * CloudAnalyzeMode.getCloudAnalyzeModeName. The results are appended in mode order 1 to 4.
     * This overload passes sysFieldKey on to getCloudModeAnalyze.
     */
    public boolean getCloudAnalyzeStateFromDb(String cloudid, int cloudType, String mode, List<CloudAnalyseEntity> cloudItemAnalyseDatas,
                                              String sysFieldKey, List<CloudNode> cloudNodes, StringBuffer error){
        Cursor cursor = null;
        if(error != null)
            error.setLength(0);
        if(TextUtils.isEmpty(cloudid) || cloudItemAnalyseDatas == null)
            return true;
        cloudItemAnalyseDatas.clear();
        // An empty mode string skips list building. The list then stays empty, so the Summary pass
        // below updates nothing, yet the method still returns true.
        if(!TextUtils.isEmpty(mode)) {
            try {
                GwJSONObject jsonObject = new GwJSONObject(new JSONObject(mode));
                String wdAnalystFs = jsonObject.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), "null", "");
                String jsydAnalystFs = jsonObject.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 2), "null", "");
                String gdAnalystFs = jsonObject.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 3), "null", "");
                String custmAnalystFs = jsonObject.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 4), "null", "");
                cloudItemAnalyseDatas.addAll(getCloudModeAnalyze(cloudid, cloudType, wdAnalystFs, 1, sysFieldKey, cloudNodes));
                cloudItemAnalyseDatas.addAll(getCloudModeAnalyze(cloudid, cloudType, jsydAnalystFs, 2, sysFieldKey, cloudNodes));
                cloudItemAnalyseDatas.addAll(getCloudModeAnalyze(cloudid, cloudType, gdAnalystFs, 3, sysFieldKey, cloudNodes));
                cloudItemAnalyseDatas.addAll(getCloudModeAnalyze(cloudid, cloudType, custmAnalystFs, 4, sysFieldKey, cloudNodes));
            } catch (JSONException e) {
                e.printStackTrace();
                if (error != null)
                    error.append("getCloudAnalyzeStateFromDb error: " + e.getMessage());
                LogManager.saveErrLog(mContext, "getCloudAnalyzeStateFromDb error: " + e.getMessage());
                return false;
            }
        }

        try {
            String sql = String.format(Locale.getDefault(),"select * from %s where id = ?", "Summary");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudid});
            while(cursor.moveToNext()){
                String psAnalyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
                int psAnalyzeState = cursor.getInt(cursor.getColumnIndex("isSuccess"));
                // The isSuccess values 0, 1 and 2 pass through unchanged. Any other value, such as
                // 5, falls through to the default of 0.
                int analyzeState = 0;
                if(psAnalyzeState == 0)
                    analyzeState = 0;
                else if(psAnalyzeState == 1)
                    analyzeState = 1;
                else if(psAnalyzeState == 2)
                    analyzeState = 2;

                // Each Summary row updates at most one entry: the first one in list order whose
                // name matches the row's analyze_type.
                for (CloudAnalyseEntity cloudItemAnalyseData: cloudItemAnalyseDatas){
                    // A mode-4 entry is matched by the part of analyseName before the first '|'.
                    // For example, "abc|def" matches analyze_type "abc". showAnalyseName is used
                    // only when the split returns an empty array. This happens, for example, when
                    // analyseName is "|", because trailing empty strings are removed. Entries of
                    // every other mode must match analyseName in full.
                    if(cloudItemAnalyseData.mode == 4) {
                        String[] analyzeArray = cloudItemAnalyseData.analyseName.split("\\|");
                        String realAnalyzeType = cloudItemAnalyseData.showAnalyseName;
                        if(analyzeArray != null && analyzeArray.length > 0)
                            realAnalyzeType = analyzeArray[0];
                        if(realAnalyzeType.equals(psAnalyzeType)) {
                            cloudItemAnalyseData.state = analyzeState;
                            break;
                        }
                    }
                    else{
                        if(cloudItemAnalyseData.analyseName.equals(psAnalyzeType)) {
                            cloudItemAnalyseData.state = analyzeState;
                            break;
                        }
                    }
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            if(error != null)
                error.append("getCloudAnalyzeStateFromDb error: " + e.getMessage());
            LogManager.saveErrLog(mContext,"getCloudAnalyzeStateFromDb error: " + e.getMessage());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Same two steps as the overload above, except that getCloudModeAnalyze is called without a
     * sysFieldKey argument. A change to the Summary matching or to the state mapping has to be
     * made in both overloads.
     */
    public boolean getCloudAnalyzeStateFromDb(String cloudid, int cloudType, String mode, List<CloudAnalyseEntity> cloudItemAnalyseDatas, List<CloudNode> cloudNodes, StringBuffer error){
        Cursor cursor = null;
        if(error != null)
            error.setLength(0);
        if(TextUtils.isEmpty(cloudid) || cloudItemAnalyseDatas == null)
            return true;
        cloudItemAnalyseDatas.clear();
        // With no mode text the list stays empty. The Summary query still runs and the method
        // returns true.
        if(!TextUtils.isEmpty(mode)) {
            try {
                GwJSONObject jsonObject = new GwJSONObject(new JSONObject(mode));
                String wdAnalystFs = jsonObject.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), "null", "");
                String jsydAnalystFs = jsonObject.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 2), "null", "");
                String gdAnalystFs = jsonObject.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 3), "null", "");
                String custmAnalystFs = jsonObject.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 4), "null", "");
                cloudItemAnalyseDatas.addAll(getCloudModeAnalyze(cloudid, cloudType, wdAnalystFs, 1, cloudNodes));
                cloudItemAnalyseDatas.addAll(getCloudModeAnalyze(cloudid, cloudType, jsydAnalystFs, 2, cloudNodes));
                cloudItemAnalyseDatas.addAll(getCloudModeAnalyze(cloudid, cloudType, gdAnalystFs, 3, cloudNodes));
                cloudItemAnalyseDatas.addAll(getCloudModeAnalyze(cloudid, cloudType, custmAnalystFs, 4, cloudNodes));
            } catch (JSONException e) {
                e.printStackTrace();
                if (error != null)
                    error.append("getCloudAnalyzeStateFromDb error: " + e.getMessage());
                LogManager.saveErrLog(mContext,"getCloudAnalyzeStateFromDb error: " + e.getMessage());
                return false;
            }
        }

        try {
            String sql = String.format(Locale.getDefault(),"select * from %s where id = ?", "Summary");
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudid});
            while(cursor.moveToNext()){
                String psAnalyzeType = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyze_type")), "null", "");
                int psAnalyzeState = cursor.getInt(cursor.getColumnIndex("isSuccess"));
                // As in the other overload, isSuccess values outside 0 to 2 become state 0.
                int analyzeState = 0;
                if(psAnalyzeState == 0)
                    analyzeState = 0;
                else if(psAnalyzeState == 1)
                    analyzeState = 1;
                else if(psAnalyzeState == 2)
                    analyzeState = 2;

                for (CloudAnalyseEntity cloudItemAnalyseData: cloudItemAnalyseDatas){
                    // For mode 4, the first '|' segment of analyseName is compared with
                    // analyze_type, and showAnalyseName is used only when the split is empty.
                    // Other modes need an exact match. Only the first matching entry is updated.
                    if(cloudItemAnalyseData.mode == 4) {
                        String[] analyzeArray = cloudItemAnalyseData.analyseName.split("\\|");
                        String realAnalyzeType = cloudItemAnalyseData.showAnalyseName;
                        if(analyzeArray != null && analyzeArray.length > 0)
                            realAnalyzeType = analyzeArray[0];
                        if(realAnalyzeType.equals(psAnalyzeType)) {
                            cloudItemAnalyseData.state = analyzeState;
                            break;
                        }
                    }
                    else{
                        if(cloudItemAnalyseData.analyseName.equals(psAnalyzeType)) {
                            cloudItemAnalyseData.state = analyzeState;
                            break;
                        }
                    }
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            if(error != null)
                error.append("getCloudAnalyzeStateFromDb error: " + e.getMessage());
            LogManager.saveErrLog(mContext,"getCloudAnalyzeStateFromDb error: " + e.getMessage());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Copies every CqJsydgy_Analyze row of the downloaded database into new entities. Unlike the
     * other download readers, it resets the error buffer before the null-list check, so the buffer
     * must be non-null even when the list is null.
     */
    public boolean getCloudCqJsydgyFromDownCloud(List<CqJsydgyEntity> cloudItemCqJsydgyEntityList, StringBuffer error){
        Cursor cursor = null;
        error.setLength(0);
        if(cloudItemCqJsydgyEntityList == null)
            return true;
        cloudItemCqJsydgyEntityList.clear();
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", "CqJsydgy_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                CqJsydgyEntity cloudItemCqJsydgyEntity = new CqJsydgyEntity();
                // As in the other download readers, the cloud id comes from the database handle
                // and is looked up again for each row.
                cloudItemCqJsydgyEntity.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                cloudItemCqJsydgyEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                cloudItemCqJsydgyEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                cloudItemCqJsydgyEntity.xmmc = StringUtil.getString(cursor.getString(cursor.getColumnIndex("xmmc")), "null", "");
                cloudItemCqJsydgyEntity.pzwh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("pzwh")), "null", "");
                cloudItemCqJsydgyEntity.tdyt = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tdyt")), "null", "");
                cloudItemCqJsydgyEntity.year = StringUtil.getString(cursor.getString(cursor.getColumnIndex("year")), "null", "");
                // mj and zmj are read as doubles and percent as a float. A NULL column reads as
                // zero here, not as a missing value.
                cloudItemCqJsydgyEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                cloudItemCqJsydgyEntity.zmj = cursor.getDouble(cursor.getColumnIndex("zmj"));
                cloudItemCqJsydgyEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
                cloudItemCqJsydgyEntityList.add(cloudItemCqJsydgyEntity);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("getCloudCqJsydgyFromDownCloud error: " + e.getMessage());
            LogManager.saveErrLog(mContext,error.toString());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Reads the rows for one cloud from the table named by the query item. Rows whose area formats
     * to "0.0" are skipped. A null item, an empty table name, a null cloudid or a null list
     * returns true before the error buffer is touched. An empty cloudid is still queried.
     */
    public boolean getCloudCqJsydgyValueDetailFromCloud(CloudQueryItem psCloudQueryItemData, String cloudid, List<CqJsydgyEntity> cloudItemCqJsydgyEntityList, StringBuffer error){
        Cursor cursor = null;
        if(psCloudQueryItemData == null || TextUtils.isEmpty(psCloudQueryItemData.getTablename()) ||
                cloudid == null || cloudItemCqJsydgyEntityList == null)
            return true;
        error.setLength(0);
        cloudItemCqJsydgyEntityList.clear();
        try {
            // The table name is put into the SQL text with String.format because SQLite binds only
            // values, not identifiers. The cloud id is passed as a bound parameter.
            String sql = String.format(Locale.getDefault(),"select * from %s where cloudId = ?", psCloudQueryItemData.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudid});
            while (cursor.moveToNext()) {
                CqJsydgyEntity cloudItemCqJsydgyEntity = new CqJsydgyEntity();
                cloudItemCqJsydgyEntity.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
                cloudItemCqJsydgyEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                cloudItemCqJsydgyEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                cloudItemCqJsydgyEntity.xmmc = StringUtil.getString(cursor.getString(cursor.getColumnIndex("xmmc")), "null", "");
                cloudItemCqJsydgyEntity.pzwh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("pzwh")), "null", "");
                cloudItemCqJsydgyEntity.tdyt = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tdyt")), "null", "");
                cloudItemCqJsydgyEntity.year = StringUtil.getString(cursor.getString(cursor.getColumnIndex("year")), "null", "");
                cloudItemCqJsydgyEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
                cloudItemCqJsydgyEntity.zmj = cursor.getDouble(cursor.getColumnIndex("zmj"));
                // The skip test compares the formatted text, not the raw number. A row is dropped
                // only when Constant.DF_CLOUD_RESULT_DISPLAY renders its mj as exactly "0.0".
                // Values that round to that text are dropped too. A format that writes zero in
                // another way keeps the row.
                String areaString = Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudItemCqJsydgyEntity.mj);
                //面积为0不显示
                if(areaString.equals("0.0"))
                    continue;
                // percent is read only for rows that pass the zero-area check, so skipped rows
                // cost no extra column read.
                cloudItemCqJsydgyEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
                cloudItemCqJsydgyEntityList.add(cloudItemCqJsydgyEntity);
            }
            return true;
        }catch (Exception e){
            // This catch neither prints the stack trace nor adds the exception type. Only the
            // message goes into the buffer, and that buffer text is what gets logged.
            error.append("getCloudCqJsydgyValueDetailFromCloud error: " + e.getMessage());
            LogManager.saveErrLog(mContext,error.toString());
            return false;
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }
}
