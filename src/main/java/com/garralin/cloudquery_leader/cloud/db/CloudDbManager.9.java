/*
 * Reads analysis results and images for cloud projects out of two SQLite databases and turns the
 * rows into entity lists for the caller. The shared m_DbCloud holds many projects and is queried
 * by cloudId, and its detail readers drop rows whose area displays as zero. m_DbCloudDownload
 * holds one downloaded project: its fixed *_Analyze tables are read whole, and its cloudId comes
 * from its file name. Every list reader clears the caller's list, fills it, and signals failure by
 * returning false with a message in err and a saved error log. Every reader closes its cursor in
 * finally. Both databases must be opened elsewhere before any reader runs.
 */
package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.GjfjqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class CloudDbManager {
    /**
     * Used only as the context handed to LogManager.saveErrLog when a failure is logged.
     */
    private Context mContext;

    //云数据库
    public static volatile SQLiteDatabase m_DbCloud;
    /**
     * Database of a single downloaded project. The *FromDownCloud readers query it with no filter
     * and derive every entity's cloudId from its file path, so it must be open before they run.
     * The static volatile m_DbCloud above is shared by all instances and serves the detail, image
     * and id lookups.
     */
    public SQLiteDatabase m_DbCloudDownload = null;



    //【公共函数】从下载的云单库获取GJFJQ分析结果
    public boolean getCloudGjfjqFromDownCloud(List<GjfjqEntity> gjfjqEntities, StringBuffer err){
        // err is cleared before the null check, so callers must pass a non-null buffer. With a
        // null list, the method reports success with an empty error.
        err.setLength(0);
        //判空
        if (gjfjqEntities == null){
            // true here means nothing was read, not that the table was empty.
            return true;
        }
        //清空
        gjfjqEntities.clear();
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        // A missing table, a missing column or an unopened database throws inside this try and
        // ends in the catch below. Rows added before the failure stay in the list, so the list is
        // complete only when the method returns true.
        try{
            // The table name is fixed, and %s with a string argument does not depend on the
            // locale, so the query is always select * from GJFJQ_Analyze.
            sql = String.format(Locale.getDefault(), "select * from %s", "GJFJQ_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            // cloudId is not read from the row. getCloudIdFromDbPath recomputes it from the
            // database file name on each row, so all entities get the same value; for example, a
            // file named p42.db yields p42.
            while (cursor.moveToNext()){
                //单个
                GjfjqEntity e = new GjfjqEntity();
                //cloudId
                e.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                //id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //date
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                //name
                e.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                //面积
                e.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                //占比
                e.percent  = cursor.getFloat(cursor.getColumnIndex("percent"));

                //add
                gjfjqEntities.add(e);
            }
        }catch (Exception e1){
            // The stack trace goes to the console, and the text placed in err is also the text
            // saved to the error log, so the caller and the log see one message.
            e1.printStackTrace();
            err.append("getCloudGjfjqFromDownCloud error: " + e1.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }finally {
            // Closing in finally releases the cursor on success and after the return in catch. The
            // cursor is still null if rawQuery itself threw.
            if (cursor != null){
                cursor.close();
            }
        }

        // Reaching here means every row was read; an empty table gives true with an empty list.
        return true;
    }

    //【公共函数】从云数据库获取GJFJQ详情
    public boolean getCloudGjfjqValueDetailFromCloud(CloudQueryItem item, String cloudId, List<GjfjqEntity> gjfjqEntities, StringBuffer err){
        // Unlike the download readers, these checks run before err is cleared. An invalid request
        // therefore returns true while err and the list keep whatever an earlier call left in
        // them.
        if (item == null || TextUtils.isEmpty(item.getTablename()) || cloudId == null || gjfjqEntities == null){
            return true;
        }
        //清空
        err.setLength(0);
        //清空
        gjfjqEntities.clear();
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        try{
            // A table name cannot be a bound parameter, so the item's table name goes into the SQL
            // text. cloudId is bound through ?, so only that project's rows come back.
            sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?", item.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            // Each row is tested after its area is read, and percent is read only for rows that
            // pass the test.
            while (cursor.moveToNext()){
                //单个
                GjfjqEntity e = new GjfjqEntity();
                //id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //cloudId
                e.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
                //date
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                //name
                e.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                //面积
                e.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                //去除面积为0的数据
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(e.mj).equals("0.0")){
                    // The test compares formatted text, not the number. A row is dropped whenever
                    // Constant.DF_CLOUD_RESULT_DISPLAY renders its area as exactly 0.0, so small
                    // nonzero areas that round to 0.0 are dropped as well.
                    continue;
                }
                //占比
                e.percent  = cursor.getFloat(cursor.getColumnIndex("percent"));

                //add
                gjfjqEntities.add(e);
            }
        }catch (Exception e1){
            // Unlike the download readers, no stack trace is printed here; the message only goes
            // to err and to the saved log.
            err.append("getCloudGjfjqValueDetailFromCloud error: " + e1.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    //【公共函数】从下载的云单库获取GJGY分析结果
    public boolean getCloudGjgyFromDownCloud(List<GjgyEntity> gjgyEntities, StringBuffer err){
        err.setLength(0);
        //判空
        if (gjgyEntities == null){
            return true;
        }
        //清空
        gjgyEntities.clear();
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        try{
            // Same flow as the GJFJQ download reader, run against GJGY_Analyze with the same
            // columns.
            sql = String.format(Locale.getDefault(), "select * from %s", "GJGY_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while (cursor.moveToNext()){
                //单个
                GjgyEntity e = new GjgyEntity();
                //cloudId
                e.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                //id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //date
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                //name
                e.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                //面积
                e.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                //占比
                e.percent  = cursor.getFloat(cursor.getColumnIndex("percent"));
                //add
                gjgyEntities.add(e);
            }
        }catch (Exception e1){
            e1.printStackTrace();
            err.append("getCloudGjgyFromDownCloud error: " + e1.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    //【公共函数】从云数据库获取GJGY详情
    public boolean getCloudGjgyValueDetailFromCloud(CloudQueryItem item, String cloudId, List<GjgyEntity> gjgyEntities, StringBuffer err){
        if (item == null || TextUtils.isEmpty(item.getTablename()) || cloudId == null || gjgyEntities == null){
            return true;
        }
        //清空
        err.setLength(0);
        //清空
        gjgyEntities.clear();
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        try{
            // Mirrors the GJFJQ detail query, including the 0.0 area filter; only the entity type
            // differs.
            sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?", item.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while (cursor.moveToNext()){
                //单个
                GjgyEntity e = new GjgyEntity();
                //id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //cloudId
                e.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
                //date
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                //name
                e.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                //面积
                e.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                //去除面积为0的数据
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(e.mj).equals("0.0")){
                    continue;
                }
                //占比
                e.percent  = cursor.getFloat(cursor.getColumnIndex("percent"));
                //add
                gjgyEntities.add(e);
            }
        }catch (Exception e1){
            err.append("getCloudGjgyValueDetailFromCloud error: " + e1.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    //【公共函数】从下载的云单库获取GJZRBHQ分析结果
    public boolean getCloudGjzrbhqFromDownCloud(List<GjzrbhqEntity> gjzrbhqEntities, StringBuffer err){
        err.setLength(0);
        //判空
        if (gjzrbhqEntities == null){
            return true;
        }
        //清空
        gjzrbhqEntities.clear();
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        try{
            // GJZRBHQ_Analyze rows also carry an lx column, copied alongside the common fields. A
            // table without lx makes the read throw, and the method returns false.
            sql = String.format(Locale.getDefault(), "select * from %s", "GJZRBHQ_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while (cursor.moveToNext()){
                //单个
                GjzrbhqEntity e = new GjzrbhqEntity();
                //cloudId
                e.cloudId =getCloudIdFromDbPath(m_DbCloudDownload);
                //id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //date
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                //name
                e.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                //lx
                e.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
                //面积
                e.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                //占比
                e.percent  = cursor.getFloat(cursor.getColumnIndex("percent"));

                //add
                gjzrbhqEntities.add(e);
            }
        }catch (Exception e1){
            e1.printStackTrace();
            err.append("getCloudGjzrbhqFromDownCloud error: " + e1.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    //【公共函数】从云数据库获取GJZRBHQ详情
    public boolean getCloudGjzrbhqValueDetailFromCloud(CloudQueryItem item, String cloudId, List<GjzrbhqEntity> gjzrbhqEntities, StringBuffer err){
        if (item == null || TextUtils.isEmpty(item.getTablename()) || cloudId == null || gjzrbhqEntities == null){
            return true;
        }
        //清空
        err.setLength(0);
        //清空
        gjzrbhqEntities.clear();
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        try{
            // Same cloudId filter and 0.0 area test as the other detail readers, with lx read as
            // well.
            sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?", item.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while (cursor.moveToNext()){
                //单个
                GjzrbhqEntity e = new GjzrbhqEntity();
                //id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //cloudId
                e.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")),  "null", "");
                //date
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                //name
                e.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                //lx
                e.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
                //面积
                e.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                //去除面积为0的数据
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(e.mj).equals("0.0")){
                    continue;
                }
                //占比
                e.percent  = cursor.getFloat(cursor.getColumnIndex("percent"));

                //add
                gjzrbhqEntities.add(e);
            }
        }catch (Exception e1){
            err.append("getCloudGjzrbhqValueDetailFromCloud error: " + e1.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    //【公共函数】从下载的云单库获取GQZRBHQ分析结果
    public boolean getCloudGqzrbhqFromDownCloud(List<GqzrbhqEntity> gqzrbhqEntities, StringBuffer err){
        err.setLength(0);
        //判空
        if (gqzrbhqEntities == null){
            return true;
        }
        //清空
        gqzrbhqEntities.clear();
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        try{
            // GQZRBHQ_Analyze rows are read with a datatype column, and no percent is read for
            // this entity.
            sql = String.format(Locale.getDefault(), "select * from %s", "GQZRBHQ_Analyze");
            cursor = m_DbCloudDownload.rawQuery(sql, null);
            while (cursor.moveToNext()){
                //单个
                GqzrbhqEntity e = new GqzrbhqEntity();
                //cloudId
                e.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
                //id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //date
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                //datatype
                e.datatype = StringUtil.getString(cursor.getString(cursor.getColumnIndex("datatype")), "null", "");
                //name
                e.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                //mj
                e.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                //add
                gqzrbhqEntities.add(e);
            }
        }catch (Exception e1){
            e1.printStackTrace();
            err.append("getCloudGqzrbhqFromDownCloud error: " + e1.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    //【公共函数】从云数据库获取GQZRBHQ详情
    public boolean getCloudGqzrbhqValueDetailFromCloud(CloudQueryItem item, String cloudId, List<GqzrbhqEntity> gqzrbhqEntities, StringBuffer err){
        if (item == null || TextUtils.isEmpty(item.getTablename()) || cloudId == null || gqzrbhqEntities == null){
            return true;
        }
        //清空
        err.setLength(0);
        //清空
        gqzrbhqEntities.clear();
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        try{
            // Same query shape as the other detail readers: rows are dropped on the 0.0 area test,
            // and datatype is read instead of percent.
            sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?", item.getTablename());
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
            while (cursor.moveToNext()){
                //单个
                GqzrbhqEntity e = new GqzrbhqEntity();
                //id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //cloudId
                e.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")),  "null", "");
                //date
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                //datatype
                e.datatype = StringUtil.getString(cursor.getString(cursor.getColumnIndex("datatype")), "null", "");
                //name
                e.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
                //mj
                e.mj = cursor.getDouble(cursor.getColumnIndex("area"));
                //去除面积为0的数据
                if (Constant.DF_CLOUD_RESULT_DISPLAY.format(e.mj).equals("0.0")){
                    continue;
                }
                //add
                gqzrbhqEntities.add(e);
            }
        }catch (Exception e1){
            err.append("getCloudGqzrbhqValueDetailFromCloud error: " + e1.getMessage());
            LogManager.saveErrLog(mContext, err.toString());
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return true;
    }

    //【公共函数】从云上获取高清的Image的byte[]
    public byte[] getCloudHDImageFromCloud(String id, StringBuffer err){
        // err is optional here, unlike in the list readers; each use of it is guarded.
        if (err != null){
            err.setLength(0);
        }
        if (TextUtils.isEmpty(id)){
            return null;
        }
        // Starting from an empty array lets callers tell the outcomes apart. null means an empty
        // id or a failed query. A zero-length array means no Summary row with this id held a
        // non-empty image. Anything else is the image.
        byte[] imageBytes = new byte[0];
        //游标
        Cursor cursor = null;
        String sql = "";
        try{
            // Only image_pic is selected from Summary, and rows are matched on id rather than
            // cloudId.
            sql = String.format(Locale.getDefault(), "select image_pic from %s where id = ?", "Summary");
            cursor = m_DbCloud.rawQuery(sql, new String[]{id});
            // When several rows share the id, the first with a non-null, non-empty blob wins; null
            // or zero-length blobs are skipped.
            while (cursor.moveToNext()){
                byte[] value = cursor.getBlob(cursor.getColumnIndex("image_pic"));
                if (value != null && value.length > 0){
                    //取第一个非空图像
                    imageBytes = value;
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            if (err != null){
                err.append(ex.toString());
            }
            // The log entry includes the requested id so a failing image can be traced back to its
            // row.
            LogManager.saveErrLog(mContext, "getCloudHDImageFromCloud  " + id + " error: " + ex.toString());
            return null;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return imageBytes;
    }

    //【公共函数】通过fromId获取云项目Id
    public String getCloudIdByFromIdAndShareId(String fromId, String shareId){
        // An empty fromId returns null, the same value as no match or a failed query, so callers
        // cannot tell those cases apart.
        if (TextUtils.isEmpty(fromId)){
            return null;
        }
        String cloudId = null;
        //游标
        Cursor cursor = null;
        String sql = "";
        try{
            // Looks up the id of the Basic row whose fromId matches. Only one column is selected,
            // so index 0 is that id.
            sql = String.format(Locale.getDefault(), "select id from %s where fromId = ?", "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{fromId});
            // The loop stops after the first row, so with several matching rows the first one
            // SQLite returns is used.
            while (cursor.moveToNext()){
                cloudId = cursor.getString(0);
                break;
            }
        }catch (Exception ex){
            // Failures are printed but neither logged nor written to an error buffer, and null
            // comes back as for no match.
            ex.printStackTrace();
            return null;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return cloudId;
    }

    //【公共函数】通过数据库路径获取cloudId
    public String getCloudIdFromDbPath(SQLiteDatabase dbPath){
        // Failure paths return an empty string rather than null.
        if (dbPath == null){
            return "";
        }
        // The cloudId is the file name of the path the database was opened with, minus its
        // extension.
        String path = dbPath.getPath();
        if (TextUtils.isEmpty(path)){
            return "";
        }
        // File.separator serves as the split pattern; on Android it is /, which has no special
        // meaning in a regex.
        String[] vs = path.split(File.separator);
        if (vs == null || vs.length == 0){
            return "";
        }
        // The last segment is the file name; for example, /data/x/cloud/p42.db gives p42.db.
        String name = vs[vs.length - 1];
        if (TextUtils.isEmpty(name)){
            return "";
        }
        // The name must contain exactly one dot. p42.db splits into p42 and db and yields p42,
        // while p42.v2.db gives three parts and a name with no dot gives one; both of those return
        // an empty string.
        vs = name.split("\\.");
        if (vs == null || vs.length != 2){
            return "";
        }
        return StringUtil.getString(vs[0], "");
    }

    //【公共函数】通过数据库路径获取cloudId
    public String getCloudIdFromDbPath(String dbPath){
        // Same parsing as the overload above, for a path already in hand, so the two must be kept
        // in step.
        if (TextUtils.isEmpty(dbPath)){
            return "";
        }
        String[] vs = dbPath.split(File.separator);
        if (vs == null || vs.length == 0){
            return "";
        }
        String name = vs[vs.length - 1];
        if (TextUtils.isEmpty(name)){
            return "";
        }
        vs = name.split("\\.");
        if (vs == null || vs.length != 2){
            return "";
        }
        return StringUtil.getString(vs[0], "");
    }

    //【公共函数】从云上的云数据库获取图像
    public boolean getCloudImageFromCloud(String cloudID, String tableName, List<ImageEntity> imageEntities, StringBuffer err){
        // Invalid arguments return true before err and the list are cleared, so stale content can
        // remain. Past this check, err must be non-null.
        if (TextUtils.isEmpty(cloudID) || TextUtils.isEmpty(tableName) || imageEntities == null){
            return true;
        }
        //清空
        err.setLength(0);
        //清空
        imageEntities.clear();
        //判断数据库中是否有该表
        if (!DbUtil.sqlTableIsExist(m_DbCloud, tableName, err)){
            // A database without this image table is not an error: the method returns true with
            // the list already emptied.
            return true;
        }
        //游标
        Cursor cursor = null;
        //查询
        String sql = "";
        try{
            // Same pattern as the detail readers: the table name goes into the SQL text and
            // cloudId is bound.
            sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ?", tableName);
            cursor = m_DbCloud.rawQuery(sql, new String[]{cloudID});
            // cloudId comes from the argument, since the query already limits rows to it.
            // image_path and image_wkt are optional: getColumnIndex returns -1 when the table
            // lacks them, and those fields are then left unset. layer_pic and image_type are read
            // unconditionally, so a table lacking either fails the whole read.
            while (cursor.moveToNext()){
                //单个
                ImageEntity e = new ImageEntity();
                //cloudId
                e.cloudId = cloudID;
                //图片id
                e.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                //日期
                e.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
                // layerPic
                e.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                // imgPath
                if (cursor.getColumnIndex("image_path") != -1){
                    e.imgPath = StringUtil.getString(
                            cursor.getString(cursor.getColumnIndex("image_path")), "null", "");
                }
                // wkt
                if (cursor.getColumnIndex("image_wkt") != -1){
                    e.wkt = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_wkt")), "null", "");
                }
                // 图片类型
                e.imageType = cursor.getInt(cursor.getColumnIndex("image_type"));
                //add
                imageEntities.add(e);
            }
        }catch (Exception e1){
            e1.printStackTrace();
            // Both err and the saved log get the table name and the exception text.
            err.append("getCloudImageFromCloud  " + tableName + " error: " + e1.toString());
            LogManager.saveErrLog(mContext, "getCloudImageFromCloud  " + tableName + " error: " + e1.toString());
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        // true with an empty list covers both a table with no rows for this cloudId and a missing
        // table.
        return true;
    }

}
