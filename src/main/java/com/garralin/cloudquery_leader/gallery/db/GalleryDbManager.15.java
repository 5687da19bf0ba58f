/*
 * Reads gallery records from the SQLite table named basic into a caller-supplied Gallery object. A
 * row can be looked up by cloud id, by request id, by the gallery's own id, or by its fromId
 * value. Each lookup clears the shared StringBuffer error sink and runs a parameterised rawQuery
 * through the static m_DbGallery handle. It copies columns into the Gallery, turns the creation
 * time into epoch-millisecond text, and calls getLastPicPath before filling the rest, including a
 * server id from getGalleryServerIdById. Apart from the explicit null-gallery checks, each method
 * returns true unless an exception or getLastPicPath fails, and closes its cursor in finally.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GalleryDbManager {
    /**
     * Only used as the context argument to LogManager.saveErrLog when a query fails.
     */
    private Context m_context = null;
    /**
     * 数据库
     */
    private static SQLiteDatabase m_DbGallery = null;
    /**
     * Fills gallery from the first basic row whose f_cloudId equals cloudId, addressing columns by
     * name from a select-star query. Returns true when the row was copied, when no row matched, or
     * when cloudId is empty; in the last two cases gallery is left exactly as passed in.
     */
    public boolean getGalleryByCloudId(String cloudId, Gallery gallery, StringBuffer sbError) {
        // Cleared first so the caller only sees text from this call; getLastPicPath and
        // getGalleryServerIdById receive the same buffer and may add to it.
        sbError.setLength(0);

        // 校验参数正确性
        if (null == gallery) {
            throw new NullPointerException("gallery cannot be null!");
        }

        // An empty or null id is not an error: the method returns true without querying, so
        // callers must not read a true result as proof that gallery was filled.
        if (TextUtils.isEmpty(cloudId)) {
            return true;
        }

        boolean blnGet = true;
        Cursor cursor = null;

        try {
            // The table name is formatted in, while the id is bound through the ? placeholder, so
            // its text reaches SQLite as a value rather than as SQL.
            String sql =String.format(Locale.getDefault(),"select * from %s where f_cloudId= ?","basic");
            cursor = m_DbGallery.rawQuery(sql, new String[]{cloudId});
            // The break at the end of the body means at most one row is read even if several rows
            // share this cloud id.
            while(cursor.moveToNext())
            {
                //数据查出来进行封装
                gallery.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                gallery.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));

                String creatTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", "");
                // A creation time that StringUtil.getLong maps to 0 is treated as formatted date
                // text; for example "2019-01-01 08:00:00" is parsed in the device's default time
                // zone and replaced by its millisecond count as a string.
                if (StringUtil.getLong(creatTime, 0L) == 0L) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = sdf.parse(creatTime);
                        long dd = date.getTime();
                        creatTime = String.valueOf(dd);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // When parsing fails, such as for an empty string, the creation time is
                        // set to this fixed millisecond string, so setCreatTime always receives a
                        // value.
                        creatTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(creatTime);

                gallery.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                gallery.setSynTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_syntime")), "null", ""));
                gallery.setDeleteTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_deletetime")), "null", ""));
                gallery.setType(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));

                String strDesc = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", "");
                gallery.setDesc(strDesc);
                gallery.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                // Flag columns count as true only when the stored integer is exactly 1; 0, 2 or
                // any other value gives false.
                gallery.setSyn(cursor.getInt(cursor.getColumnIndex("f_issyned")) == 1);
                gallery.setDel(cursor.getInt(cursor.getColumnIndex("f_isdeled")) == 1);
                gallery.setCollect(cursor.getInt(cursor.getColumnIndex("f_iscollect")) == 1);

                gallery.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudId")), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipCloudId")), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webCloudId")), "null", ""));
                gallery.setDrawShape(cursor.getInt(cursor.getColumnIndex("f_isDrawShape")) == 1);
                gallery.setEnableDrawShape(cursor.getInt(cursor.getColumnIndex("f_enableDrawShape")) == 1);

                // The remaining fields are copied only when getLastPicPath succeeds; on failure
                // the method still breaks out and returns false with gallery partly filled, up to
                // enableDrawShape.
                if (!getLastPicPath(gallery, sbError)) {
                    blnGet = false;
                } else {
                    gallery.setGalleryName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_GalleryName")), "null", ""));
                    gallery.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_isMyCreate")) == 1);
                    gallery.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                    gallery.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                    gallery.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromId")), "null", ""));
                    gallery.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                    gallery.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                    // The server id is looked up by the f_id value set a few lines earlier, so
                    // setId must stay ahead of this call.
                    String serverId = StringUtil.getString(getGalleryServerIdById(gallery.getId(),sbError), "null", "");
                    gallery.setServerId(serverId);
                }
                break;
            }
        } catch (Exception e) {
            // Any exception from the query or column reads, for example a column missing from the
            // table making getColumnIndex return -1, ends here with the message in sbError, an
            // error log entry and a false result.
            e.printStackTrace();
            sbError.append("getGalleryByCloudId error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getGalleryByCloudId error: " + e.getMessage());
            blnGet = false;
        } finally {
            // The cursor is null only if rawQuery itself threw, so the check avoids a second
            // exception inside finally.
            if (null != cursor) {
                cursor.close();
            }
        }
        return blnGet;
    }
    /**
     * Refreshes gallery from the basic row whose f_id equals gallery's current id. Columns are
     * read by position, so every cursor index below depends on the order of the select list. If
     * gallery is null, the getId call throws inside the try and the method returns false instead
     * of propagating.
     */
    public  boolean  getGalleryByIDFromDb(Gallery gallery, StringBuffer sbError) {
        sbError.setLength(0);
        // Column positions: f_name is 0, the flags run 8 to 11 with f_isapply at 11, the id
        // columns are 12 to 14, f_gallery_type is 22, f_state is 29 and f_mj is 35. Inserting a
        // column shifts every later index.
        String sql = String.format("select  f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, " +
                        "f_desc, f_shape, f_issyned, f_isdeled, f_iscollect ,f_isapply  " +
                        ",f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape, f_GalleryName,f_isMyCreate ," +
                        "f_lon ,f_lat,f_fromId ,f_gallery_type," +
                        "f_tbbh, f_tbmj,f_xzqdm ,f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx," +
                        " oriType, oriId, f_requestid, f_mj" +
                        " from %s where f_id=  ?",
                "basic");

        boolean blnGet = true;
        Cursor cursor = null;
        try {
                // gallery.getId() is a String, so String.valueOf turns a null id into the bind
                // text "null" rather than throwing.
                cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(gallery.getId())});
                // There is no break after a successful row, so if several rows share the id, the
                // fields end up holding the last row's values.
                while (cursor.moveToNext()) {
                        gallery.setName(cursor.getString(0));

                        String creatTime = cursor.getString(1);
                        // Same creation-time conversion as in getGalleryByCloudId: zero from
                        // getLong triggers date parsing, and a parse failure falls back to the
                        // fixed millisecond string.
                        if (StringUtil.getLong(creatTime, 0L) == 0L) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Date date = sdf.parse(creatTime);
                                long dd = date.getTime();
                                creatTime = String.valueOf(dd);
                            } catch (Exception e) {
                                e.printStackTrace();
                                creatTime = "1546142400000";
                            }
                        }
                        gallery.setCreatTime(creatTime);

                        gallery.setLastModifyTime(cursor.getString(2));
                        gallery.setSynTime(cursor.getString(3));
                        gallery.setDeleteTime(cursor.getString(4));
                        gallery.setType(cursor.getString(5));

                        String strDesc = cursor.getString(6);
                        gallery.setDesc(strDesc);
                        gallery.setShape(cursor.getString(7));
                        gallery.setSyn(cursor.getInt(8) == 1);
                        gallery.setDel(cursor.getInt(9) == 1);
                        gallery.setCollect(cursor.getInt(10) == 1);
                        // f_isapply is read only by this lookup; the other methods leave the
                        // gallery's apply flag untouched.
                        gallery.setApply(cursor.getInt(11) == 1);

                        gallery.setCloudId(StringUtil.getString(cursor.getString(12), "null", ""));
                        gallery.setVipCloudId(StringUtil.getString(cursor.getString(13), "null", ""));
                        gallery.setWebCloudId(StringUtil.getString(cursor.getString(14), "null", ""));

                        gallery.setDrawShape(cursor.getInt(15) == 1);
                        gallery.setEnableDrawShape(cursor.getInt(16) == 1);
                        // Unlike getGalleryByCloudId, a failed getLastPicPath stops the loop
                        // immediately, leaving the later fields from whatever was set before.
                        if (!getLastPicPath(gallery, sbError)) {
                           blnGet = false;
                           break;
                        } else {
                            gallery.setGalleryName(cursor.getString(17));
                            gallery.setMyCreate(cursor.getInt(18) == 1);
                            gallery.setLon(cursor.getDouble(19));
                            gallery.setLat(cursor.getDouble(20));
                            gallery.setFromId(StringUtil.getString(cursor.getString(21), "null", ""));

                            // The gallery type is stored as text and converted with
                            // Integer.valueOf; a null or non-integer value throws
                            // NumberFormatException, which the outer catch turns into a false
                            // result.
                            gallery.setGalleryType(Integer.valueOf(cursor.getString(22)));
                            gallery.setTbbh(StringUtil.getString(cursor.getString(23),"null", ""));
                            gallery.setTbmj(StringUtil.getString(cursor.getString(24),"null", ""));
                            gallery.setXzqdm(StringUtil.getString(cursor.getString(25),"null", ""));
                            gallery.setXzqmc(StringUtil.getString(cursor.getString(26),"null", ""));
                            gallery.setTaskType(StringUtil.getString(cursor.getString(27),"null", ""));
                            gallery.setAssigntime(StringUtil.getString(cursor.getString(28),"null", ""));
                            // f_state is read with getInt, so unlike most fields here it does not
                            // pass through StringUtil.getString.
                            gallery.setStatu(cursor.getInt(29));
                            gallery.setTaskName(StringUtil.getString(cursor.getString(30),"null", ""));
                            gallery.setTblx(StringUtil.getString(cursor.getString(31),"null", ""));
                            gallery.setOriType(StringUtil.getString(cursor.getString(32),"null", ""));
                            gallery.setOriId(StringUtil.getString(cursor.getString(33),"null", ""));
                            gallery.setRequestId(StringUtil.getString(cursor.getString(34),"null", ""));
                            String id = gallery.getId();
                            // The server id is fetched by the id that was bound into the query, so
                            // it matches the row being read.
                            String serverId = getGalleryServerIdById(id,sbError);
                            gallery.setMj(StringUtil.getString(cursor.getString(35),"null", ""));
                            gallery.setServerId(StringUtil.getString(serverId,"null", ""));
                        }
                    }
        } catch (Exception e) {
            // The logged text holds only the message, while sbError gets the message followed by
            // e.toString(), giving the caller both.
            sbError.append("getGalleryByIDFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, sbError.toString());
            sbError.append(e.toString());
            blnGet = false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return blnGet;
    }
    /**
     * Same flow as getGalleryByCloudId but matching f_requestid: an empty requestId returns true
     * untouched, a null gallery throws, and only the first matching row is copied.
     */
    public boolean getGalleryByRequestId(String requestId, Gallery gallery, StringBuffer sbError) {
        // 初始化参数
        sbError.setLength(0);

        // 校验参数正确性
        if (null == gallery) {
            throw new NullPointerException("gallery cannot be null!");
        }

        // As with the cloud id, an empty request id means no lookup and a true result, with
        // gallery unchanged.
        if (TextUtils.isEmpty(requestId)) {
            return true;
        }

        boolean blnGet = true;
        Cursor cursor = null;
        try {
            // The request id is bound as a parameter; the formatted part is only the table name.
            String sql =String.format(Locale.getDefault(),"select * from %s where f_requestid= ?","basic");
            cursor = m_DbGallery.rawQuery(sql, new String[]{requestId});
            // The break at the loop's end limits the copy to the first matching row.
            while(cursor.moveToNext()){
                //数据查出来进行封装
                gallery.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                gallery.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));

                String creatTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", "");
                if (StringUtil.getLong(creatTime, 0L) == 0L) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = sdf.parse(creatTime);
                        long dd = date.getTime();
                        creatTime = String.valueOf(dd);
                    } catch (Exception e) {
                        e.printStackTrace();
                        creatTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(creatTime);

                gallery.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                gallery.setSynTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_syntime")), "null", ""));
                gallery.setDeleteTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_deletetime")), "null", ""));
                gallery.setType(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));

                String strDesc = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", "");
                gallery.setDesc(strDesc);
                gallery.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                gallery.setSyn(cursor.getInt(cursor.getColumnIndex("f_issyned")) == 1);
                gallery.setDel(cursor.getInt(cursor.getColumnIndex("f_isdeled")) == 1);
                gallery.setCollect(cursor.getInt(cursor.getColumnIndex("f_iscollect")) == 1);

                gallery.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudId")), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipCloudId")), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webCloudId")), "null", ""));
                gallery.setDrawShape(cursor.getInt(cursor.getColumnIndex("f_isDrawShape")) == 1);
                gallery.setEnableDrawShape(cursor.getInt(cursor.getColumnIndex("f_enableDrawShape")) == 1);

                // When getLastPicPath fails, blnGet becomes false but the loop still reaches its
                // break, so the method returns false after one row.
                if (!getLastPicPath(gallery, sbError)) {
                    blnGet = false;
                } else {
                    gallery.setGalleryName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_GalleryName")), "null", ""));
                    gallery.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_isMyCreate")) == 1);
                    gallery.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                    gallery.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                    gallery.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromId")), "null", ""));
                    gallery.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                    gallery.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                    String serverId = StringUtil.getString(getGalleryServerIdById(gallery.getId(),sbError), "null", "");
                    gallery.setServerId(serverId);
                }
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The error text uses the getGalleryByCloudId prefix, so log searches for that prefix
            // also match failures from this method.
            sbError.append("getGalleryByCloudId error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getGalleryByCloudId error: " + e.getMessage());
            blnGet = false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return blnGet;
    }
    /**
     * Fills gallery from basic rows whose f_fromId equals gallery's current fromId. It overwrites
     * gallery's id with the row's f_id and then uses that id for the server-id lookup.
     */
    public boolean getGalleryByShareIdFromDb(Gallery gallery, StringBuffer sbError) {
        sbError.setLength(0);
        // Here f_id is column 0, so every later index is one higher than the same field in
        // getGalleryByIDFromDb; f_isapply and the task columns are not selected.
        String sql = String.format("select  f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, " +
                        "f_desc, f_shape, f_issyned, f_isdeled, f_iscollect  " +
                        ",f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape, f_GalleryName,f_isMyCreate ," +
                        "f_lon ,f_lat,f_fromId, f_requestid, f_mj"+ " from %s where f_fromId=  ?",
                "basic");

        boolean blnGet = true;
        Cursor cursor = null;
        try {
            // A null fromId becomes the bind text "null" through String.valueOf.
            cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(gallery.getFromId())});
            // Successful rows do not break the loop, so with several matching rows, gallery ends
            // up holding the last one.
            while (cursor.moveToNext()) {
                gallery.setId(cursor.getString(0));
                gallery.setName(cursor.getString(1));

                String creatTime = cursor.getString(2);
                if (StringUtil.getLong(creatTime, 0L) == 0L) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = sdf.parse(creatTime);
                        long dd = date.getTime();
                        creatTime = String.valueOf(dd);
                    } catch (Exception e) {
                        e.printStackTrace();
                        creatTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(creatTime);

                gallery.setLastModifyTime(cursor.getString(3));
                gallery.setSynTime(cursor.getString(4));
                gallery.setDeleteTime(cursor.getString(5));
                gallery.setType(cursor.getString(6));

                String strDesc = cursor.getString(7);
                gallery.setDesc(strDesc);
                gallery.setShape(cursor.getString(8));
                gallery.setSyn(cursor.getInt(9) == 1);
                gallery.setDel(cursor.getInt(10) == 1);
                gallery.setCollect(cursor.getInt(11) == 1);

                gallery.setCloudId(StringUtil.getString(cursor.getString(12), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(13), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(14), "null", ""));

                gallery.setDrawShape(cursor.getInt(15) == 1);
                gallery.setEnableDrawShape(cursor.getInt(16) == 1);
                // A failed getLastPicPath ends the loop at once and the method returns false.
                if (!getLastPicPath(gallery, sbError)) {
                    blnGet = false;
                    break;
                } else {
                    gallery.setGalleryName(cursor.getString(17));
                    gallery.setMyCreate(cursor.getInt(18) == 1);
                    gallery.setLon(cursor.getDouble(19));
                    gallery.setLat(cursor.getDouble(20));
                    // fromId is rewritten from the row; since rows were matched on this column, it
                    // normally equals the value that was bound.
                    gallery.setFromId(StringUtil.getString(cursor.getString(21), "null", ""));
                    gallery.setRequestId(StringUtil.getString(cursor.getString(22), "null", ""));
                    gallery.setMj(StringUtil.getString(cursor.getString(23), "null", ""));
                    String id = gallery.getId();
                    String serverId = StringUtil.getString(getGalleryServerIdById(id,sbError),"null", "");
                    gallery.setServerId(serverId);
                }
            }
        } catch (Exception e) {
            // Unlike getGalleryByIDFromDb, the exception's toString is not appended, so sbError
            // and the log hold the same message text.
            sbError.append("getGalleryByShareIdFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context,sbError.toString());
            blnGet = false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return blnGet;
    }
    // 根据shareId去数据库中查询数据
    public boolean getGalleryByShareIdInDb(Gallery gallery, StringBuffer sbError) {
        // Reads columns in the same positions as getGalleryByShareIdFromDb, so indexes 0 to 23
        // below line up with that method's select list.
        sbError.setLength(0);
        // This query's where clause tests f_id, while the bound value at the rawQuery call is
        // gallery.getFromId(), so the row found is the one whose own id equals that fromId value.
        String sql = String.format("select  f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, " +
                        "f_desc, f_shape, f_issyned, f_isdeled, f_iscollect, " +
                        "f_cloudId, f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape, f_GalleryName, f_isMyCreate, " +
                        "f_lon, f_lat, f_fromId, f_requestid, f_mj"+ " from %s where f_id=  ?",
                "basic");

        boolean blnGet = true;
        Cursor cursor = null;
        try {
            // String.valueOf turns a null fromId into the text "null" before binding.
            cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(gallery.getFromId())});
            // No break after a successful row; if more than one row matched, the last one's values
            // remain in gallery.
            while (cursor.moveToNext()) {
                gallery.setId(cursor.getString(0));
                gallery.setName(cursor.getString(1));

                String creatTime = cursor.getString(2);
                if (StringUtil.getLong(creatTime, 0L) == 0L) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = sdf.parse(creatTime);
                        long dd = date.getTime();
                        creatTime = String.valueOf(dd);
                    } catch (Exception e) {
                        e.printStackTrace();
                        creatTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(creatTime);

                gallery.setLastModifyTime(cursor.getString(3));
                gallery.setSynTime(cursor.getString(4));
                gallery.setDeleteTime(cursor.getString(5));
                gallery.setType(cursor.getString(6));

                String strDesc = cursor.getString(7);
                gallery.setDesc(strDesc);
                gallery.setShape(cursor.getString(8));
                gallery.setSyn(cursor.getInt(9) == 1);
                gallery.setDel(cursor.getInt(10) == 1);
                gallery.setCollect(cursor.getInt(11) == 1);

                gallery.setCloudId(StringUtil.getString(cursor.getString(12), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(13), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(14), "null", ""));

                gallery.setDrawShape(cursor.getInt(15) == 1);
                gallery.setEnableDrawShape(cursor.getInt(16) == 1);
                // As in the other positional readers, a failed getLastPicPath stops the loop with
                // gallery partly filled and the result false.
                if (!getLastPicPath(gallery, sbError)) {
                    blnGet = false;
                    break;
                } else {
                    gallery.setGalleryName(cursor.getString(17));
                    gallery.setMyCreate(cursor.getInt(18) == 1);
                    gallery.setLon(cursor.getDouble(19));
                    gallery.setLat(cursor.getDouble(20));
                    gallery.setFromId(StringUtil.getString(cursor.getString(21), "null", ""));
                    gallery.setRequestId(StringUtil.getString(cursor.getString(22), "null", ""));
                    gallery.setMj(StringUtil.getString(cursor.getString(23), "null", ""));
                    String id = gallery.getId();
                    String serverId = StringUtil.getString(getGalleryServerIdById(id,sbError),"null", "");
                    gallery.setServerId(serverId);
                }
            }
        } catch (Exception e) {
            // sbError receives the prefix plus e.toString(), while the error log receives the
            // prefix plus e.getMessage() only.
            sbError.append("getGalleryByShareIdInDb error: ");
            sbError.append(e.toString());
            LogManager.saveErrLog(m_context, "getGalleryByShareIdInDb error: " + e.getMessage());
            blnGet = false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // True when nothing threw and getLastPicPath did not fail, including when no row matched
        // and gallery is unchanged.
        return blnGet;
    }
}
