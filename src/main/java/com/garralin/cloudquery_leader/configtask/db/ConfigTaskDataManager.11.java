/*
 * Runs updates, inserts and VACUUM against a SQLite file at dbPath. Each method opens its own
 * connection, runs its statements and closes the connection before returning, so no connection is
 * kept between calls. The media methods write the "media" table. The tuban and code-filling
 * methods write the table named by tableName, except updateYtbStatus, which takes its table as a
 * parameter. All methods except updateZjdYwbhByFid are synchronized, so those calls on one
 * instance run one at a time. Failures come back as false or -1, and where a StringBuffer is
 * passed it is cleared first and then receives the error text.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.DbErrorHandler;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Range lint is suppressed for the class because cursor column indexes come from getColumnIndex,
 * which can return -1; updateTuBanFromServer checks for -1 before using one.
 */
@SuppressLint("Range")
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {

    /**
     * File path that every method opens; it is never opened with a create flag, so the file must
     * already exist or openDatabase throws.
     */
    private String dbPath;
    /**
     * Pasted directly into SQL text instead of bound as an argument, so it must hold a valid table
     * name or the statement fails.
     */
    private String tableName;
    private SQLiteDatabase database;

    /**
     * Writes every Media field into the matching media rows and returns true once update runs,
     * even if whereClause matched no row, because the row count is ignored; any exception closes
     * the connection and gives false.
     */
    @Override
    public synchronized boolean updateMedia(Media media, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        try {
            // Opens read-write with no localized collator. A missing file or any SQLite error
            // jumps to the catch below.
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                //enableWriteAheadLogging() 方法来启用 WAL 模式。
                db.enableWriteAheadLogging();
                ContentValues cv = new ContentValues();
                cv.put("f_id", media.getId());
                cv.put("f_galleryid", media.getGalleryOrDailyTaskId());
                cv.put("f_type", media.getType());
                cv.put("f_time", media.getTime());
                cv.put("f_localpath", media.getLocalPath());
                cv.put("f_lon", media.getLon());
                cv.put("f_lat", media.getLat());
                cv.put("f_azimuth", media.getAzimuth());
                cv.put("f_altitude", media.getAltitude());
                cv.put("f_yuntai", media.getYuntai());

                //验证码
                if (DbUtil.checkColumnExists2(db, "media", "f_jym", new StringBuffer())) {
                    cv.put("f_jym", StringUtil.getString(media.getCheckCode(), "null", ""));
                }

                //校正标识
                if (DbUtil.checkColumnExists2(db, "media", "f_adjustment", new StringBuffer())) {
                    cv.put("f_adjustment", media.getAdjustment());
                }

                cv.put("f_pitch", media.getPitch());
                cv.put("f_shape", media.getShape());
                cv.put("f_videorecord", media.getVideorecord());
                cv.put("f_serverpath", media.getServerpath());
                cv.put("f_mediatimelength", media.getTimeLength());
                cv.put("f_mediasize", media.getMediaSize());
                // Booleans are stored as 1 or 0; updateMediaStatus writes f_isApply in the same
                // form.
                cv.put("f_mark", media.isMark() ? 1 : 0);
                cv.put("f_typetype", media.getTypeType());
                cv.put("f_isApply", media.isApplied() ? 1 : 0);
                cv.put("f_fileid", media.getFileId());
                cv.put("f_downloadurl", media.getDownloadUrl());
                cv.put("f_sm3", media.getF_sm3());//sm签名值

                cv.put("f_modify_info", media.getF_modify_info());//修改信息

                db.update("media", cv, whereClause, whereArgs);
                // Closed here on success; on an exception the catch closes it instead, if it is
                // still open.
                db.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            return false;
        }
    }

    /**
     * 更新媒体的任务Id
     */
    public synchronized boolean updateMediaGalleryId(String galleryId, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                ContentValues cv = new ContentValues();
                cv.put("f_galleryid", galleryId);
                db.update("media", cv, whereClause, whereArgs);
                db.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            return false;
        }
    }

    /**
     * 修改媒体标记提交状态
     */
    @Override
    public synchronized boolean updateMediaStatus(boolean upload, String whereClause, String[] whereArgs) {
        // Sets f_isApply to 1 when upload is true, else 0, using the same encoding as updateMedia.
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                ContentValues cv = new ContentValues();
                cv.put("f_isApply", upload ? 1 : 0);
                db.update("media", cv, whereClause, whereArgs);
                db.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            return false;
        }
    }

    /**
     * Overwrites only f_type on the matched media rows, with the same open, update and close
     * pattern.
     */
    public synchronized boolean updateMediaType(int type, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                ContentValues cv = new ContentValues();
                cv.put("f_type", type);
                db.update("media", cv, whereClause, whereArgs);
                db.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            return false;
        }
    }

    /**
     * Overwrites only f_typetype on the matched media rows.
     */
    public synchronized boolean updateMediaTypetype(int typeType, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                ContentValues cv = new ContentValues();
                cv.put("f_typetype", typeType);
                db.update("media", cv, whereClause, whereArgs);
                db.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            return false;
        }
    }

    /**
     * 更新或插入图斑
     * 服务器下发的
     */
    public synchronized long updateTuBanFromServer(HashMap<String, String> mapColumn, StringBuffer errorMsg, boolean update) {
        errorMsg.setLength(0);
        if (mapColumn == null || mapColumn.size() == 0) {
            errorMsg.append("需要更新的数据为空");
            return -1;
        }

        long res = -1;
        SQLiteDatabase db = null;
        boolean isExist = false;
        boolean isUpdate = false;
        Cursor cursor = null;
        try {
            // Uses DbErrorHandler for corruption callbacks and, unlike the other methods, does not
            // enable write-ahead logging.
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS, new DbErrorHandler());
            String f_id = mapColumn.get("f_id");
            if (f_id == null) {
                errorMsg.append("需要保存的数据id为空");
                return -1;
            }

            String sql = "select * from " + tableName + " where f_id  =  ? limit 1";
            cursor = db.rawQuery(sql, new String[]{f_id});
            Iterator<Map.Entry<String, String>> entrySet = mapColumn.entrySet().iterator();
            // If the row exists, each map key that names a real column is compared with its stored
            // value; keys that are not columns are skipped here. Null, empty or "null" values
            // never count as a change.
            if (cursor.moveToNext()) {
                isExist = true;
                while (entrySet.hasNext()) {
                    Map.Entry<String, String> entry = entrySet.next();
                    int columnIndex = cursor.getColumnIndex(entry.getKey());
                    String value = entry.getValue();
                    if (columnIndex != -1) {
                        int type = cursor.getType(columnIndex);
                        switch (type) {
                            // A stored NULL counts as changed by any value that is not blank after
                            // trimming.
                            case 0:
                                //FIELD_TYPE_NULL = 0,
                                if (value != null && !TextUtils.isEmpty(value.trim()) && !"null".equals(value)) {
                                    isUpdate = true;
                                }
                                break;
                            // Both sides are compared as primitive doubles. Stored 5 against "5.0"
                            // is equal, so no change; "abc" throws NumberFormatException, which
                            // the catch turns into -1 with the message.
                            case 1:
                                //FIELD_TYPE_INTEGER = 1,
                                if (value != null && !TextUtils.isEmpty(value) && !"null".equals(value)
                                        && Double.valueOf(cursor.getDouble(columnIndex)) != Double.parseDouble(value)) {//不相等则为true
                                    isUpdate = true;
                                }
                                break;
                            case 2:
                                //FIELD_TYPE_FLOAT = 2,
                                if (value != null && !TextUtils.isEmpty(value) && !"null".equals(value)
                                        && Double.valueOf(cursor.getDouble(columnIndex)) != Double.parseDouble(value)) {//不相等则为true
                                    isUpdate = true;
                                }
                                break;
                            case 3:
                                //FIELD_TYPE_STRING = 3,
                                if (value != null && !value.isEmpty() && !"null".equals(value) && !cursor.getString(columnIndex).equals(value)) {
                                    isUpdate = true;
                                }
                                break;
                            // Blob columns are never compared, so a blob difference alone does not
                            // trigger a write.
                            case 4:
                                //FIELD_TYPE_BLOB = 4,
                                break;
                        }
                    }
                }
            }
            // The cursor is closed before any write, and it is set to null so the finally block
            // does not close it again.
            cursor.close();
            cursor = null;


            // A write happens when forced by update, when the row is missing, or when a value
            // differs. With update false, an existing row that differs is still updated.
            if (update || !isExist || isUpdate) {//需要更新或者需要插入或者数据有改变
                ContentValues cv = new ContentValues();
                // Every entry is written as a string, including keys that matched no column and
                // "null" or empty values that were ignored by the comparison.
                for (Map.Entry<String, String> entry : mapColumn.entrySet()) {
                    cv.put(entry.getKey(), entry.getValue());
                }
                if (isExist) {
                    //需要更新
                    long updateRes = db.update(tableName, cv, " f_id = ? ", new String[]{f_id});
                    if (updateRes == -1) {
                        errorMsg.append("更新数据失败!");
                        LogManager.saveTaskLog("error updateTuBanFromServer updateDatas0 : " + dbPath + ", 更新数据失败!");
                        return res;
                    } else {
                        //保存日志
                        LogManager.saveDbLog(db, DbUtil.getUpdateSql(tableName, cv, " f_id = ? ", new String[]{f_id}));
                        return updateRes;
                    }
                } else if (update) {
                    // insert reports failure as -1 rather than throwing, which is why it is
                    // checked here.
                    long insertRes = db.insert(tableName, "", cv);
                    if (insertRes == -1) {
                        errorMsg.append("插入数据失败!");
                        LogManager.saveTaskLog("error updateTuBanFromServer insertDatas0 : " + dbPath + ", 插入数据失败数据失败!");
                        return res;
                    }
                    res = insertRes;
                } else {
                    //不存在且不允许插入
                    errorMsg.append("更新数据失败,f_id:" + f_id + "不存在");
                    LogManager.saveTaskLog("error updateDatas0 : " + dbPath + ", 更新数据失败!f_id:" + f_id + "不存在");
                }

            } else
                return -1;

            return res;
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg.append(e.getMessage());
            LogManager.saveTaskLog("error updateDatas0 : " + dbPath + ", " + LogManager.getErrorDetail(e));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            if (db != null) {
                db.close();
                db = null;
            }
        }
        return res;
    }

    /**
     * Sets f_xzqdmsys on the row whose f_id is ftbid and returns true unless an exception occurs;
     * an f_id that matches no row still gives true.
     */
    public synchronized boolean updateXzqdmsys(String ftbid, String xzqdmsys, StringBuffer errorMsg) {
        errorMsg.setLength(0);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String sql = "";
            if (db != null) {
                db.enableWriteAheadLogging();
                // Only the table name is formatted into the text; both values are bound through
                // the Object array.
                sql = String.format(Locale.getDefault(), "UPDATE %s SET f_xzqdmsys = ? WHERE f_id = ? ", tableName);
                db.execSQL(sql, new Object[]{xzqdmsys, ftbid});
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg.append(e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * Fills an empty or NULL f_xzqdmsys with the first 12 characters of f_tbbh, so
     * "1234567890123456" yields "123456789012". Rows whose f_ismycreate is NULL are skipped too,
     * because NULL <> 1 is not true in SQL.
     */
    public synchronized boolean updateXzqdmsysByTbbh(StringBuffer errorMsg) {
        errorMsg.setLength(0);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String sql = "";
            if (db != null) {
                db.enableWriteAheadLogging();
                sql = String.format(Locale.getDefault(), "UPDATE %s SET f_xzqdmsys = substr(f_tbbh,1,12) WHERE ( f_xzqdmsys = '' or f_xzqdmsys is null ) and f_ismycreate <> 1  ", tableName);
                db.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg.append(e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * 更新草稿状态为已提交的
     * ids:草稿的ids,多个以,号隔开
     */
    public synchronized boolean updateYtbStatus(String ids, String tableName) {

        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (db != null) {
            db.enableWriteAheadLogging();
        } else {
            return false;
        }

        try {
            // For "a,b,c" this builds "fid =?  or fid =?  or fid =? " with three bound ids. "a,"
            // splits to one id because trailing empty parts are dropped.
            if (ids.contains(",")) {

                //中间SQL空一个位置
                StringBuilder builder = new StringBuilder();
                String[] ytbArray = ids.split(",");
                if (ytbArray.length > 0) {
                    for (int i = 0; i < ytbArray.length; i++) {
                        builder.append(BaseField.fid).append(" =? ");
                        if (i < ytbArray.length - 1) {
                            builder.append(" or ");
                        }
                    }
                } else {
                    // A lone "," splits to an empty array, so nothing is written and the call
                    // still counts as success.
                    db.close();
                    return true;
                }
                ContentValues cv = new ContentValues();
                // 8: 已提交
                cv.put(BaseField.fstatus, 8);
                db.update(tableName, cv, builder.toString(), ytbArray);

            } else {
                ContentValues cv = new ContentValues();
                cv.put(BaseField.fstatus, 8);
                // A single id with no comma takes this path; a null ids throws inside the try, so
                // the connection is closed and false is returned.
                db.update(tableName, cv, BaseField.fid + " =?", new String[]{ids});
            }

        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return false;
        }
        db.close();
        return true;
    }

    //业务编号为空的图斑用f_id填充业务编号
    public boolean updateZjdYwbhByFid(StringBuffer errmsg) {
        errmsg.setLength(0);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String sql = "";
            if (db != null) {
                db.enableWriteAheadLogging();
                sql = String.format(Locale.getDefault(), "UPDATE %s SET f_ywbh = f_id WHERE f_ywbh = '' or f_ywbh is null ", tableName);
                db.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errmsg.append("updateZjdYwbhByFid error:");
            errmsg.append(e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * 执行Vacuum语句
     */
    @Override
    public synchronized boolean vacuum(StringBuffer errorMsg) {
        errorMsg.setLength(0);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (db != null) {
                db.enableWriteAheadLogging();
                db.execSQL("VACUUM");
            }
        } catch (Exception e) {
            errorMsg.append(e.getMessage());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

}
