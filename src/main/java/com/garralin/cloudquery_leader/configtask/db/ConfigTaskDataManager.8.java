/*
 * Reads media records, task counts and per-request shapes from a SQLite file at dbPath, opening a
 * new read-only connection on each call and closing it before returning. The three selectMedias
 * overloads differ only in how the query is formed: raw SQL, SQL built from fragments, or
 * SQLiteDatabase.query. All three then turn each row into a Media the same way, passing the open
 * cursor to the 2D and 3D helpers for extra fields. The count methods and the shape lookup read
 * tableName rather than the fixed media table. Failures are reported as null or -1, with the
 * exception message appended to errorMsg where one is supplied, and every public method is
 * synchronized on the instance so calls run one at a time.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db._2DMediaFlyDbHelper;
import com.garralin.cloudquery_leader.gallery.db._3DMediaDbHelper;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint Range check, which flags passing getColumnIndex results straight to cursor
 * getters because that index can be -1 when a column is missing.
 */
@SuppressLint("Range")
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {

    /**
     * Table read by the two count methods and by selectRequestIdShape; the media queries use the
     * literal table name media instead.
     */
    private String tableName;
    /**
     * Context handed to the 2D and 3D media helpers created for each row.
     */
    private Context mContext;
    private SQLiteDatabase database;
    /**
     * Path of the SQLite file that every method opens on its own, read-only.
     */
    private String dbPath;

    @Override
    public synchronized List<Media> selectMedias(String selectSql, StringBuffer errorMsg) {
        // Cleared first so that after the call errorMsg holds only messages from this query and
        // from the row helpers.
        errorMsg.setLength(0);
        SQLiteDatabase database;
        try {
            // NO_LOCALIZED_COLLATORS skips setting up the localized collator, so selectSql must
            // not rely on COLLATE LOCALIZED. An open failure is caught here and reported through
            // errorMsg with a null result.
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY
                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            errorMsg.append(e.getMessage());
            return null;
        }


        if (database == null) {
            return null;
        }

        // Called on every connection before querying; its boolean result is not checked.
        database.enableWriteAheadLogging();
        Cursor cursor = null;

        try {
            List<Media> mediaList = new ArrayList<Media>();
            // selectSql runs exactly as given with no bind arguments, so any values must already
            // be in the text, and its result must include the columns read below.
            cursor = database.rawQuery(selectSql, null);
            Media mediaTemp;
            while (cursor.moveToNext()) {
                mediaTemp = new Media();
                String id = cursor.getString(cursor.getColumnIndex("f_id"));
                mediaTemp.setId(id);
                mediaTemp.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                mediaTemp.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                mediaTemp.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                String localPath = cursor.getString(cursor.getColumnIndex("f_localpath"));
                mediaTemp.setLocalPath(localPath);
                mediaTemp.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                mediaTemp.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                mediaTemp.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                // f_jym and f_adjustment are read only when the result has them; otherwise the
                // Media keeps whatever defaults its constructor sets. Every other column read in
                // this loop is expected to be present.
                if (cursor.getColumnIndex("f_jym")!= -1)
                {
                    mediaTemp.setCheckCode(cursor.getString(cursor.getColumnIndex("f_jym")));
                }
                if (cursor.getColumnIndex("f_adjustment")!= -1)
                {
                    mediaTemp.setAdjustment(cursor.getInt(cursor.getColumnIndex("f_adjustment")));
                }
                mediaTemp.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                mediaTemp.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                mediaTemp.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                mediaTemp.setServerpath(
                        cursor.getString(cursor.getColumnIndex("f_serverpath")));
                mediaTemp.setTimeLength(
                        cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                mediaTemp.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                // Flags are stored as integers, and only the value 1 maps to true; 0, 2 or NULL
                // read as 0 all give false.
                mediaTemp.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                mediaTemp.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                mediaTemp.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
                mediaTemp.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                mediaTemp.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                mediaTemp.setF_fjlx(cursor.getInt(cursor.getColumnIndex("f_fjlx")));
                mediaTemp.setF_pstz(cursor.getString(cursor.getColumnIndex("f_pstz")));
                mediaTemp.setF_sm3(cursor.getString(cursor.getColumnIndex("f_sm3")));
                mediaTemp.setF_psry(cursor.getString(cursor.getColumnIndex("f_psry")));
                mediaTemp.setF_spkzxx(cursor.getString(cursor.getColumnIndex("f_spkzxx")));
                mediaTemp.setF_zsdm(cursor.getString(cursor.getColumnIndex("f_zsdm")));
                // new BigDecimal(double) keeps the exact binary value of the double, so a stored
                // 0.1 becomes 0.1000000000000000055511151231257827..., not the decimal 0.1.
                mediaTemp.setF_xdgd(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("f_xdgd"))));
                mediaTemp.setF_jdgd(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("f_jdgd"))));
                mediaTemp.setF_psjj(new BigDecimal(cursor.getDouble(cursor.getColumnIndex("f_psjj"))));
                mediaTemp.setF_psfyj(cursor.getInt(cursor.getColumnIndex("f_psfyj")));
                mediaTemp.setF_psjd(cursor.getInt(cursor.getColumnIndex("f_psjd")));
                mediaTemp.setF_pshgj(cursor.getInt(cursor.getColumnIndex("f_pshgj")));
                mediaTemp.setF_width(cursor.getInt(cursor.getColumnIndex("f_width")));
                mediaTemp.setF_height(cursor.getInt(cursor.getColumnIndex("f_height")));
                mediaTemp.setAttachments(cursor.getInt(cursor.getColumnIndex("f_isAttachments"))==1);
                mediaTemp.setF_modify_info(cursor.getString(cursor.getColumnIndex("f_modify_info")));

                // New helpers are built for every row on the same open connection; each gets the
                // cursor at its current row plus the Media being filled, and may append to
                // errorMsg.
                _2DMediaFlyDbHelper dbHelper = new _2DMediaFlyDbHelper(mContext, database);
                dbHelper.get2DFlyMediaInfo(cursor, mediaTemp, errorMsg);
                _3DMediaDbHelper _3dMediaDbHelper = new _3DMediaDbHelper(mContext, database);
                _3dMediaDbHelper.get3DMediaInfo(cursor, mediaTemp, errorMsg);

                mediaList.add(mediaTemp);
            }
            // The cursor is closed before its connection. The catch below does the same, so the
            // connection is closed on both paths.
            cursor.close();
            database.close();

            return mediaList;
        } catch (Exception e) {
            // Any failure during the read discards the rows gathered so far and returns null
            // rather than a partial list.
            errorMsg.append(e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
            database.close();
            return null;
        }
    }

    /**
     * 根据条件拼接Sql语句查询数据
     */
    @Override
    public synchronized List<Media> selectMedias(String selection, String[] selectionArgs, String sortOrder,
                                                 String limit,
                                                 StringBuffer errorMsg) {

        // Unlike the first overload, the open is outside the try, so an exception from
        // openDatabase reaches the caller rather than errorMsg. errorMsg is also not cleared here,
        // so new messages are appended after any text already in it.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY
                | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database == null) {
            return null;
        }

        database.enableWriteAheadLogging();
        Cursor cursor = null;

        try {
            List<Media> mediaList = new ArrayList<Media>();


            // 先拼接条件
            String sql = "select * from media ";
            // The check is case-sensitive and matches any occurrence. selection f_galleryid =?
            // becomes select * from media  where  f_galleryid =?, while where f_type = 1 is
            // appended as it stands after the trailing space of the base text. A selection
            // containing where anywhere, even inside a value, is treated as a full clause.
            if (!TextUtils.isEmpty(selection)) {
                if (!selection.contains("where")) {
                    sql += (" where  " + selection);
                } else {
                    sql += selection;
                }
            }
            if (!TextUtils.isEmpty(sortOrder)) {
                // Same rule for sorting: f_time desc gives order by f_time desc. A fragment
                // already containing order is appended with no separator, so it must begin with
                // its own space.
                if (!sortOrder.contains("order")) {
                    sql += (" order by " + sortOrder);
                } else {
                    sql += sortOrder;
                }
            }
            if (!TextUtils.isEmpty(limit)) {
                // limit is appended verbatim with no space or keyword, so callers pass the whole
                // clause, such as a leading-space limit 10.
                sql += limit;
            }

            // selectionArgs fill the ? placeholders in order; their count must match the
            // placeholders in selection.
            cursor = database.rawQuery(sql, selectionArgs);
            Media mediaTemp;

            while (cursor.moveToNext()) {
                mediaTemp = new Media();
                String id = cursor.getString(cursor.getColumnIndex("f_id"));
                mediaTemp.setId(id);
                mediaTemp.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                mediaTemp.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                mediaTemp.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                String localPath = cursor.getString(cursor.getColumnIndex("f_localpath"));
                mediaTemp.setLocalPath(localPath);
                mediaTemp.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                mediaTemp.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                mediaTemp.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                // This overload also reads f_altitude and f_yuntai when present, but not the
                // f_fjlx through f_height fields that the raw-SQL overload fills.
                if (cursor.getColumnIndex("f_altitude")!= -1)
                {
                    mediaTemp.setAltitude(cursor.getDouble(cursor.getColumnIndex("f_altitude")));
                }
                if (cursor.getColumnIndex("f_yuntai")!= -1)
                {
                    mediaTemp.setYuntai(cursor.getDouble(cursor.getColumnIndex("f_yuntai")));
                }
                if (cursor.getColumnIndex("f_jym")!= -1)
                {
                    mediaTemp.setCheckCode(cursor.getString(cursor.getColumnIndex("f_jym")));
                }
                if (cursor.getColumnIndex("f_adjustment")!= -1)
                {
                    mediaTemp.setAdjustment(cursor.getInt(cursor.getColumnIndex("f_adjustment")));
                }
                mediaTemp.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                mediaTemp.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                mediaTemp.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                mediaTemp.setServerpath(
                        cursor.getString(cursor.getColumnIndex("f_serverpath")));
                mediaTemp.setTimeLength(
                        cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                mediaTemp.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                mediaTemp.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                mediaTemp.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                mediaTemp.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
                mediaTemp.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                mediaTemp.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                mediaTemp.setAttachments(cursor.getInt(cursor.getColumnIndex("f_isAttachments"))==1);
                mediaTemp.setF_modify_info(cursor.getString(cursor.getColumnIndex("f_modify_info")));

                _2DMediaFlyDbHelper dbHelper = new _2DMediaFlyDbHelper(mContext, database);
                dbHelper.get2DFlyMediaInfo(cursor, mediaTemp, errorMsg);
                _3DMediaDbHelper _3dMediaDbHelper = new _3DMediaDbHelper(mContext, database);
                _3dMediaDbHelper.get3DMediaInfo(cursor, mediaTemp, errorMsg);

                mediaList.add(mediaTemp);
            }
            cursor.close();
            database.close();

            return mediaList;
        } catch (Exception e) {
            errorMsg.append(e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
            database.close();
            return null;
        }
    }

    /**
     * 根据条件查询media表数据
     * @param columns
     * 需要返回的列名。传入null的话返回所有列。
     * @param selection
     * 表示要构造sql 语句的where 子句
     * @param selectionArgs
     * 为问号占位符提供实际的值
     * @param sortOrder
     * 排序子句
     * @param limit
     * 限制返回的行数
     * @param errorMsg
     * 出错时写入的错误信息
     * @return 查询结果，出错时为null
     */
    @Override
    public synchronized List<Media> selectMedias(String[] columns, String selection, String[] selectionArgs,
                                                 String sortOrder, String limit, StringBuffer errorMsg) {

        // Cleared first, as in the raw-SQL overload.
        errorMsg.setLength(0);
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY
                | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database == null) {
            return null;
        }

        database.enableWriteAheadLogging();
        Cursor cursor = null;

        try {
            List<Media> mediaList = new ArrayList<Media>();
            // With columns null every column is returned; a non-null list must still include each
            // column read below. limit here is only the row count, for example 10, because query()
            // adds the LIMIT keyword itself, unlike the string-building overload. No GROUP BY or
            // HAVING is used.
            cursor = database.query("media", columns, selection, selectionArgs, null, null, sortOrder, limit);

            Media mediaTemp;
            while (cursor.moveToNext()) {
                mediaTemp = new Media();
                String id = cursor.getString(cursor.getColumnIndex("f_id"));
                mediaTemp.setId(id);
                mediaTemp.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                mediaTemp.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                mediaTemp.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                String localPath = cursor.getString(cursor.getColumnIndex("f_localpath"));
                mediaTemp.setLocalPath(localPath);
                mediaTemp.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                mediaTemp.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                mediaTemp.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                if (cursor.getColumnIndex("f_jym")!= -1)
                {
                    mediaTemp.setCheckCode(cursor.getString(cursor.getColumnIndex("f_jym")));
                }
                if (cursor.getColumnIndex("f_adjustment")!= -1)
                {
                    mediaTemp.setAdjustment(cursor.getInt(cursor.getColumnIndex("f_adjustment")));
                }
                mediaTemp.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                mediaTemp.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                mediaTemp.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                mediaTemp.setServerpath(
                        cursor.getString(cursor.getColumnIndex("f_serverpath")));
                mediaTemp.setTimeLength(
                        cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                mediaTemp.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                mediaTemp.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                mediaTemp.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                mediaTemp.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
                mediaTemp.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                mediaTemp.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
                mediaTemp.setAttachments(cursor.getInt(cursor.getColumnIndex("f_isAttachments"))==1);
                mediaTemp.setF_modify_info(cursor.getString(cursor.getColumnIndex("f_modify_info")));

                _2DMediaFlyDbHelper dbHelper = new _2DMediaFlyDbHelper(mContext, database);
                dbHelper.get2DFlyMediaInfo(cursor, mediaTemp, errorMsg);
                _3DMediaDbHelper _3dMediaDbHelper = new _3DMediaDbHelper(mContext, database);
                _3dMediaDbHelper.get3DMediaInfo(cursor, mediaTemp, errorMsg);

                mediaList.add(mediaTemp);
            }
            cursor.close();
            database.close();

            return mediaList;
        } catch (Exception e) {
            errorMsg.append(e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
            database.close();
            return null;
        }
    }


    /**
     * Delegates to the string-building overload, giving select * from media  where  f_galleryid =?
     * with galleryId bound, and no ordering or limit, so row order is whatever SQLite returns.
     */
    @Override
    public synchronized List<Media> selectMediasByGalleryId(String galleryId, StringBuffer errorMsg){
        return selectMedias("f_galleryid =? ", new String[]{galleryId}, null,null,  errorMsg);
    }


    /**
     * 获取所有的任务数量包括我创建的 我的
     * @return 数量，出错时为-1
     */
    @Override
    public synchronized int selectMyDatasSize() {
        Cursor cursor=null;
        SQLiteDatabase sqliteDB = null;
        Cursor curCount =null;
        try
        {
            sqliteDB = SQLiteDatabase.openDatabase(dbPath, null,  SQLiteDatabase.OPEN_READONLY
                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if(sqliteDB == null) {
                return -1;
            }

            sqliteDB.enableWriteAheadLogging();
            // LIMIT 0 returns no rows but still exposes the column names, which lets the next
            // check test whether the table has an f_ismy column.
            curCount =  sqliteDB.rawQuery("SELECT * FROM "+tableName+" LIMIT 0", null);
            StringBuilder sql1 = new StringBuilder();
            if(curCount.getColumnIndex("f_ismy") != -1) //表中有无f_ismy字段时查询条件不同
            {
                // A row is counted once even when both conditions hold, because count(1) counts
                // rows, not matched conditions.
                sql1.append("select count(1) from ").append(tableName).append(" where f_ismy = 1 or f_ismycreate = 1");
            }
            else
            {
                // In SQL, f_status <> 2 is not true when f_status is NULL, so rows with a NULL
                // status count here only if f_ismycreate = 1.
                sql1.append("select count(1) from ").append(tableName).append(" where f_ismycreate = 1 or f_status <> 2");
            }


            String sql = sql1.toString();
            // The probe cursor is closed and nulled before the count query so that the later
            // cleanup does not touch it again.
            curCount.close();
            curCount = null;

            cursor = sqliteDB.rawQuery(sql, null);
            int totalCount = 0;
            // An aggregate count always returns exactly one row, so the else branch is not
            // expected to run; if it does, 0 is returned and finally still closes the connection.
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                totalCount = cursor.getInt(0);
                cursor.close();
                cursor=null;
            }
            else { //无数据
                return 0;
            }

            // Resources are closed and nulled before returning. The null and isClosed checks in
            // finally then skip them, so nothing is closed twice.
            if(null!=curCount){
                if(!curCount.isClosed()){
                    curCount.close();
                    curCount=null;
                }
            }
            if(null!=cursor){
                if(!cursor.isClosed()){
                    cursor.close();
                    cursor=null;
                }
            }
            if(null!=sqliteDB){
                sqliteDB.close();
                sqliteDB=null;
            }
            return  totalCount;
        }
        catch (Exception e)
        {
            // Errors are printed, not passed to a caller buffer, so the only sign of failure is
            // the -1 result.
            e.printStackTrace();
            return -1;
        }finally {
            if(null!=curCount){
                if(!curCount.isClosed()){
                    curCount.close();
                    curCount=null;
                }
            }
            if(null!=cursor){
                if(!cursor.isClosed()){
                    cursor.close();
                    cursor=null;
                }
            }
            if(null!=sqliteDB){
                sqliteDB.close();
                sqliteDB=null;
            }
        }
    }

    /**
     * 未开始的数量
     *
     * @return 数量，出错时为-1
     */
    @Override
    public synchronized int selectNotStartDatasSize() {
        Cursor cursor=null;
        SQLiteDatabase sqliteDB = null;
        try {
            sqliteDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY
                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if(sqliteDB == null) {
                return -1;
            }

            sqliteDB.enableWriteAheadLogging();

            // Counts only rows whose status is exactly 2. These are the same rows the fallback
            // condition in selectMyDatasSize leaves out unless f_ismycreate = 1, and rows with a
            // NULL status are not counted here either.
            String sql = "select count(1) from " + tableName + " where f_status = 2";

            int totalCount = 0;
            cursor = sqliteDB.rawQuery(sql, null);
            // A count query yields one row. Closing the cursor here without nulling it is
            // harmless, because the isClosed checks below and in finally skip a closed cursor.
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                totalCount = cursor.getInt(0);
                cursor.close();
            }else{ //无数据
                return 0;
            }

            // Explicit cleanup before returning; finally repeats it guarded by the null and
            // isClosed checks.
            if(null!=cursor){
                if(!cursor.isClosed()){
                    cursor.close();
                    cursor=null;
                }
            }
            if(null!=sqliteDB){
                sqliteDB.close();
                sqliteDB=null;
            }
            return totalCount;

        }catch(Exception e) {
            // Any SQL or open error is printed and reported only as -1.
            e.printStackTrace();
            return -1;
        }finally {
            if(null!=cursor){
                if(!cursor.isClosed()){
                    cursor.close();
                    cursor=null;
                }
            }
            if(null!=sqliteDB){
                sqliteDB.close();
                sqliteDB=null;
            }
        }
    }

    // 获取每个图斑的shape
    public synchronized Map<String, String> selectRequestIdShape(StringBuffer errorMsg) {

        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY
                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // There is no null check on the opened connection; any exception from opening or
            // querying is caught below and reported through errorMsg with a null result.
            database.enableWriteAheadLogging();

            Map<String, String> requestIdShape = new HashMap<>();

            // distinct applies to the whole pair of f_requestid and f_shape, not to f_requestid
            // alone, so one request id can come back once per different shape. Rows with a NULL or
            // empty request id are excluded.
            String sql = "select distinct(f_requestid), f_shape from " + tableName + " where f_requestid is not null and f_requestid <> ''";

            cursor = database.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                // When a request id has several distinct shapes, each later row overwrites the
                // earlier entry. Without ORDER BY, which shape is kept depends on the order SQLite
                // returns rows.
                requestIdShape.put(cursor.getString(0),cursor.getString(1));
            }
            // The cursor is closed here on success; finally then closes the connection and skips
            // the cursor because it is already closed.
            cursor.close();

            return requestIdShape;
        } catch (Exception e) {
            // errorMsg is appended to, not cleared, and null is returned. An empty map means the
            // query ran but found no rows with a request id.
            errorMsg.append(e.getMessage());
            return null;
        }finally {
            if(null!=cursor){
                if(!cursor.isClosed()){
                    cursor.close();
                    cursor=null;
                }
            }
            if(null!=database){
                database.close();
                database=null;
            }
        }
    }
}
