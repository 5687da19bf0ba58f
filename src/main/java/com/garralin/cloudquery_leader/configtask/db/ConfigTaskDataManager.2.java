/*
 * Manages the task's SQLite tables at dbPath. It creates the tuban table from a field list and a
 * temp-save table, deletes rows from the main table, its attached tables, the media and tbgst
 * tables, and removes media files on disk. Most methods open their own read-write connection, do
 * their work and close it, so no connection is kept between calls. The synchronized methods run
 * one at a time per instance. deleteMediaFile and deleteMediasByGalleryId instead use a connection
 * the caller supplies and leave it open.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.DbErrorHandler;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.gallery.db._2DMediaFlyDbHelper;
import com.garralin.cloudquery_leader.gallery.db._3DMediaDbHelper;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Lint's "Range" check is suppressed because several methods pass getColumnIndex results straight
 * to cursor getters without first testing them for -1.
 */
@SuppressLint("Range")
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {
    private SQLiteDatabase database ;
    /**
     * Used to build the 2D and 3D media helpers and to write error logs; dbPath and tableName name
     * the file and the main table that the other methods work on.
     */
    private Context mContext;
    private String dbPath;
    private String tableName;

    /**
     * 创建图斑表
     *
     * @param tbName        表名
     * @param taskFieldList 字段列表
     * @return 表已存在或创建成功时返回 true
     */
    public synchronized boolean createTbTable(String tbName, List<TaskField> taskFieldList) {
        // An empty field list or an empty table name is rejected before any database is opened.
        if (CollectionUtil.isEmpty(taskFieldList)|| TextUtils.isEmpty(tbName)) {
            return false;
        }
        boolean result = false;
        SQLiteDatabase database = null;
        try {
            //以可读写方式打开指定的数据库文件
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null != database) {
                StringBuffer buffer = new StringBuffer();
                // An existing table counts as success and is left unchanged. The finally block
                // still closes the connection on this early return.
                if(DbUtil.sqlTableIsExist(database,tbName,buffer)){
                    result = true;
                    return result;
                }
                StringBuilder strBuilder = new StringBuilder();
                for (TaskField field : taskFieldList) {
                    //根据字段名称和字段类型拼接成sql语句
                    if (strBuilder.length() > 0) {
                        strBuilder.append(", ");
                    }
                    String fieldName = field.f_fieldname;
                    String fieldType = field.f_fieldtype;
                    String newFieldType = "varchar";
                    // Unlisted types fall through to the varchar default. A null f_fieldtype makes
                    // the string switch throw NullPointerException, which the catch turns into a
                    // false result.
                    switch (fieldType) {
                        case "varchar":
                        case "text":
                        case "geometry":
                        case "1":
                        case "2":
                        case "4":
                        case "5":
                        case "6":
                        case "9":
                        case "10":
                        case "timestamp":
                            newFieldType = "varchar";
                            break;
                        case "int":
                        case "int4":
                        case "8":
                            newFieldType = "int";
                            break;
                        case "double":
                        case "decimal":
                        case "3":
                        case "7":
                            newFieldType = "double";
                            break;
                        case "blob":
                            newFieldType = "blob";
                            break;
                        default:
                            break;
                    }

                    strBuilder.append(fieldName);
                    strBuilder.append(" ");

                    strBuilder.append(newFieldType);
                    // Only a field named exactly f_id becomes the primary key. For example, fields
                    // f_id/varchar and area/double give "create table tb (f_id varchar primary key
                    // , area double)".
                    if ("f_id".equals(fieldName)) {
                        strBuilder.append(" primary key ");
                    }
                }
                if (strBuilder.length() != 0) {
                    String createTableSql = "create table " + tbName + " (" + strBuilder + ")";
                    database.execSQL(createTableSql);
                    result = true;
                }
            }
        } catch (Exception e) {
            // A SQL error or open failure is only printed, so the caller sees false with no
            // reason.
            e.printStackTrace();
        } finally {
            if (null != database) {
                database.close();
            }
        }

        return result;
    }

    /**
     * 创建临时表，存放正在编辑而未保存的图斑信息
     */
    public void createTempDb() {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS , new DbErrorHandler());
            if (null != sqLiteDatabase) {
                // The "if not exists" clause lets this be called repeatedly without error. It
                // needs no check against an existing table.
                sqLiteDatabase.execSQL("CREATE TABLE if not exists saveTuBanTemp (tubanId TEXT ,tempSave int)");
            }
        } catch (Exception e) {
            // Failures are written to the task log with the path rather than thrown, so callers
            // can't tell the table is missing.
            LogManager.saveTaskLog("error createTempDb : " + dbPath + ", " + LogManager.getErrorDetail(e));
        } finally {
            if (null != sqLiteDatabase) {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * 删除三维媒体信息
     **/
    public synchronized void delete3DMediaInfos(String mediaId, StringBuffer errInfo) {
        // errInfo is cleared first, so after the call it holds only messages the helper appends
        // for this deletion.
        errInfo.setLength(0);
        //以可读写方式打开指定的数据库文件
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null != database) {
            database.enableWriteAheadLogging();
            // The helper works on this method's connection, so the helper must finish before the
            // close below.
            _3DMediaDbHelper _3DMediaDbHelper = new _3DMediaDbHelper(mContext, database);
            _3DMediaDbHelper.delete3DMediaInfos(mediaId, errInfo);
            database.close();
        }
    }

    @Override
    public synchronized void deleteAllDatas() {
        //以可读写方式打开指定的数据库文件
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null != database) {
            database.enableWriteAheadLogging();
            // A null where clause removes every row of the main table, but none from media or the
            // attached tables.
            database.delete(tableName, null, null);
            database.close();
        }
    }

    @Override
    public synchronized void deleteData(String sql) {
        //以可读写方式打开指定的数据库文件
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null != database) {
            // The close is in a finally, so an exception from the raw statement still frees the
            // connection and then reaches the caller.
            try {
                database.enableWriteAheadLogging();
                database.execSQL(sql);
            } finally {
                database.close();
            }
        }

    }

    @Override
    public synchronized void deleteData(String whereClause, String[] values) {
        //以可读写方式打开指定的数据库文件
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null != database) {
            database.enableWriteAheadLogging();
            // Only main-table rows are removed. Their media rows and attached-table rows stay
            // unless deleteDataCascadeById is used.
            database.delete(tableName, whereClause, values);
            database.close();
        }
    }

    //通过图斑的字段f_id删除图斑，如若包含其媒体信息，一同删除媒体
    @Override
    public synchronized void deleteDataCascadeById(String tubanId, boolean deleteMedia) {
        //以可读写方式打开指定的数据库文件
        SQLiteDatabase database = null;
        Cursor cursor = null;
        Cursor cursor2 = null;
        Cursor cursor3 = null;

        try {

                // The cascade links rows through the main row's f_xmid value. Attached tables are
                // found by reading f_tablename from table_info. No transaction wraps the deletes,
                // so an exception part way through leaves the earlier deletes in place.
                database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                if (null != database) {
                    database.enableWriteAheadLogging();
                    //查询到图斑记录对应的f_xmid 值
                    String sqlString = "select * from " + tableName + " where f_id = ? ";
                    cursor = database.rawQuery(sqlString, new String[]{tubanId});
                    //得到一个f_xmid 的值
                    String f_xmid = null;
                    //存储附属表表名
                    List<String> fsbNameList = new ArrayList<>();
                    // If no row has this id, or the table lacks the f_xmid column, the steps below
                    // the if still delete by id, so the main-table delete then matches nothing.
                    if (cursor.moveToNext()) {
                        int index = cursor.getColumnIndex(BaseField.fxmid);
                        if (index != -1) {
                            String s = cursor.getString(index);
                            f_xmid = StringUtil.getString(s, "null", "");

                            // With no f_xmid there is no group to cascade through, so only the row
                            // and its own media go. The finally still closes the cursors and
                            // connection after this return.
                            if (TextUtils.isEmpty(f_xmid)) {
                                database.delete(tableName, " f_id  =? ", new String[]{tubanId});
                                if (deleteMedia) {
                                    database.delete("media", " f_galleryid = ? ", new String[]{tubanId});
                                }
                                return;
                            }

                            //得到附属表表名
                            String sqlString2 = "select f_tablename from table_info";
                            cursor2 = database.rawQuery(sqlString2, null);
                            while (cursor2.moveToNext()) {
                                String s1 = cursor2.getString(0);
                                String s2 = StringUtil.getString(s1, "null", "");
                                // The main table may appear in table_info itself. It is skipped so
                                // its rows are deleted only by f_id, not by the shared f_xmid.
                                if (!TextUtils.isEmpty(s2) && !s2.equals(tableName)) {
                                    fsbNameList.add(s2);
                                }
                            }

                            //删除附属表中对应的记录
                            if (CollectionUtil.isNotEmpty(fsbNameList)) {
                                for (String string : fsbNameList) {
                                    String sqlString3 = "select f_id from " + string + " where " + BaseField.fxmid + " =? ";
                                    // Media rows of attached records are keyed by those records'
                                    // f_id, so the ids must be read before the records are
                                    // deleted. For example, rows B and C sharing f_xmid X lead to
                                    // deletion of media for B and C, then of B and C themselves.
                                    if (deleteMedia) {

                                        cursor3 = database.rawQuery(sqlString3, new String[]{f_xmid});
                                        while (cursor3.moveToNext()) {
                                            String s3 = cursor3.getString(0);
                                            String s2 = StringUtil.getString(s3, "null", "");
                                            if (!TextUtils.isEmpty(s2)) {
                                                database.delete("media", " f_galleryid = ? ", new String[]{s2});
                                            }
                                        }
                                        cursor3.close();
                                    }
                                    database.delete(string, " " + BaseField.fxmid + " =? ", new String[]{f_xmid});
                                }
                            }

                        }
                    }
                    //删除图斑表中的对应的记录
                    database.delete(tableName, " f_id  =? ", new String[]{tubanId});
                    if (deleteMedia) {
                        //删除媒体信息库中对应的记录
                        database.delete("media", " f_galleryid = ? ", new String[]{tubanId});
                    }
                }

        } catch (Exception e) {
            // Errors are only printed, so a caller can't learn that a cascade stopped early.
            e.printStackTrace();

        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != cursor2) {
                cursor2.close();
            }
            if (null != cursor3) {
                cursor3.close();
            }

            if (null != database) {
                database.close();
            }

        }
    }


    public synchronized void deleteFly2DMediaInfos(String id, StringBuffer errInfo) {
        // Same pattern as delete3DMediaInfos, but using the 2D fly media helper on the opened
        // connection.
        errInfo.setLength(0);
        //以可读写方式打开指定的数据库文件
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null != database) {
            database.enableWriteAheadLogging();
            _2DMediaFlyDbHelper _2DMediaDbHelper = new _2DMediaFlyDbHelper(mContext, database);
            _2DMediaDbHelper.deleteFly2DMediaInfos(id, errInfo);
            database.close();
        }
    }

    /**
     * 删除几何表实体
     */
    public synchronized void deleteGst(String whereClause, String[] values) {

        SQLiteDatabase database =null;
        try {

             database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS );
            if (null != database) {
                database.enableWriteAheadLogging();
                // Rows go from the fixed tbgst table, not from tableName. Errors are printed and
                // swallowed.
                database.delete("tbgst", whereClause, values);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The isOpen check avoids closing a connection that is no longer open.
            if (null != database && database.isOpen()) {
                database.close();
            }

        }

    }

    @Override
    public synchronized void deleteMedia(String whereClause, String[] values) {
        //以可读写方式打开指定的数据库文件
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null != database) {
            database.enableWriteAheadLogging();
            // Only the media rows are removed. Files on disk stay unless deleteMediaFile or
            // deleteMediasByGalleryId is used.
            database.delete("media", whereClause, values);
            database.close();
        }
    }

    /**
     * 删除具体的媒体文件
     *
     * @param whereClause where语句,不带where 关键字，默认会加上
     * @param whereArgs   参数
     * @param info        错误信息
     * @return 是否成功
     */
    public boolean deleteMediaFile(SQLiteDatabase database, String whereClause, String[] whereArgs, StringBuffer info) {
        // Uses the caller's connection and never closes it. Only files are deleted, and the media
        // rows remain for the caller to remove.
        info.setLength(0);
        Cursor cursor = null;
        String tableName = "media";

        try {
            StringBuffer sbr = new StringBuffer();
            if (!TextUtils.isEmpty(whereClause)) {
                sbr.append("select f_localpath from ");
                sbr.append(tableName);
                sbr.append(" ");
                // The check looks for the lowercase text "where" anywhere in the clause.
                // "f_galleryid = ?" becomes "select f_localpath from media  where  f_galleryid =
                // ?", and an empty clause selects every row's path.
                if (!whereClause.contains("where")) {
                    sbr.append(" where ");
                    sbr.append(" ");
                }
                sbr.append(whereClause);
            } else {
                sbr.append("select f_localpath from ");
                sbr.append(tableName);
                sbr.append(" ");
            }
            cursor = database.rawQuery(sbr.toString(), whereArgs);
            while (cursor.moveToNext()) {
                // If f_localpath is absent, index is -1 and the read throws, which the catch
                // reports as a false result with info filled.
                int index = cursor.getColumnIndex("f_localpath");
                String s = cursor.getString(index);
                String fileName = StringUtil.getString(s, "null", "");
                if (!TextUtils.isEmpty(fileName)) {
                    // Every matching row's file is removed one by one, and empty paths are
                    // skipped.
                    FileUtil.deleteFile(fileName);
                }
            }
        } catch (Exception e) {
            info.append("deleteMediaFile error: ");
            info.append(e.toString());
            LogManager.saveErrLog(mContext, "deleteMediaFile error: " + e.getMessage());
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * 根据GalleryId 删除媒体内容
     */
    public boolean deleteMediasByGalleryId(String GalleryId, SQLiteDatabase database, StringBuffer info) {
        info.setLength(0);
        Cursor cursor = null;
        String tableName = "media";

        try {
            // 以参数绑定方式传入 GalleryId，与原先 '%s' 拼接一致地把 null 视为字符串 "null"
            String[] galleryArgs = new String[]{String.valueOf(GalleryId)};
            cursor = database.rawQuery(String.format("select f_localpath from %s where  f_galleryid = ?", tableName), galleryArgs);
            String fileName = null;
            // Only the first row's path is read, because the whole folder holding it is deleted
            // below. Files of other rows are expected to share that folder.
            if (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("f_localpath");
                String string = cursor.getString(index);
                fileName = StringUtil.getString(string, "null", "");
            }
            if (!TextUtils.isEmpty(fileName)) {
                // The text after the last slash is dropped to get the folder, so "dir/g1/a.jpg"
                // gives "dir/g1". A path with no slash makes substring(0, -1) throw, which returns
                // false before any rows are deleted.
                fileName = fileName.substring(0, fileName.lastIndexOf("/"));
                FileUtil.deleteAllFilesOfDir(fileName, true);
            }
            // The rows are removed after their files, on the caller's connection. That connection
            // is left open for further steps.
            database.execSQL(String.format("delete from %s where f_galleryid = ?", tableName), galleryArgs);
        } catch (Exception e) {
            info.append("deleteMediaByGalleryId error: ");
            info.append(e.toString());
            LogManager.saveErrLog(mContext, "deleteMediaByGalleryId error: " + e.getMessage());
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * 交由 _3DMediaDbHelper 处理飞行媒体
     */
    public synchronized void doFlyMedias() {
        //以可读写方式打开指定的数据库文件
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (null != database) {
            database.enableWriteAheadLogging();
            // All fly-media handling is delegated to the 3D helper on this connection.
            _3DMediaDbHelper _3DMediaDbHelper = new _3DMediaDbHelper(mContext, database);
            _3DMediaDbHelper.doFlyMedias();
            database.close();
        }
    }

    @Override
    public synchronized void execSQL(String sql) {
        SQLiteDatabase database = null;
        try {
            //以可读写方式打开指定的数据库文件
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (null != database) {
                database.enableWriteAheadLogging();
                // Unlike deleteData(String), errors here are printed and swallowed rather than
                // passed to the caller.
                database.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != database) {
                database.close();
            }
        }
    }
}
