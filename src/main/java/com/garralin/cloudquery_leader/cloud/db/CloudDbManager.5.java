/*
 * Stores and reads cloud-query records in an SQLite database. The records are service rows in the
 * Basic table, per-workspace images from Image_Analyze, satellite imagery rows, and the
 * analyze-image tables whose columns it upgrades, checks and drops. Every query goes through the
 * static m_DbCloud handle, and clearInstance closes it and sets it to null. Most methods first
 * reset the caller's StringBuffer, then on failure append a message, often log it through
 * LogManager, and return false. Batch and cascade methods reuse the single-row methods:
 * addCloudBasicInfoToDb falls through to addNewCloudToDb, and delCloudServiceFromDb also deletes
 * the children whose parentId is the deleted id.
 */
package com.garralin.cloudquery_leader.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.RemoteImageEntity;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Has no constructor of its own here, so the object only keeps the context used for error logs and
 * the download handle, while the main database handle is static and shared by every instance.
 */
public class CloudDbManager {

    /**
     * Singleton slot; clearInstance sets it back to null after closing the databases.
     */
    public static volatile CloudDbManager mInstance = null;

    /**
     * Static and volatile, so one handle serves every instance and a close in clearInstance is
     * seen by all of them; most methods here dereference it without a null check.
     */
    public static volatile SQLiteDatabase m_DbCloud;
    /**
     * Used here only as the context argument to LogManager.saveErrLog.
     */
    private Context mContext;

    /**
     * Not queried in this class; clearInstance closes it and sets it to null.
     */
    public SQLiteDatabase m_DbCloudDownload = null;

    /**
     * Builds one RemoteImageEntity per workspace entry and returns true on every path, so the
     * caller can only detect query errors through stringBuffer. When cloudId is empty or images is
     * null it returns before clearing either the buffer or the list.
     */
    public boolean getAllCloudRemoteImageFromCloud(String cloudId, String workSpaces, List<ImageEntity> images, StringBuffer stringBuffer) {
        if (TextUtils.isEmpty(cloudId) || images == null)
            return true;

        stringBuffer.setLength(0);
        images.clear();

        if (TextUtils.isEmpty(workSpaces))
            return true;

        // Workspaces are joined with the ideographic comma (U+3001), so that character splits them
        // here.
        String[] spaces = workSpaces.split("\u3001");
        if (null == spaces || spaces.length == 0)
            return true;

        for (int i = 0; i< spaces.length; ++i) {
            RemoteImageEntity entity = new RemoteImageEntity();
            entity.cloudId = cloudId;
            // The date is the second underscore-separated piece: "ws_X1" gives "X1", "a_b_c" gives
            // "b", and "ws" gives null.
            String[] params = spaces[i].split("_");
            entity.date = (null != params && params.length >= 2) ? params[1] : null;
            // A missing date matches rows whose date is SQL NULL, empty, or the literal text
            // "null", so records written through String.valueOf(null) are found too.
            boolean noDate = entity.date == null || TextUtils.isEmpty(entity.date);
            String strDateArg = noDate
                    ? "(date is null or date = '' or date = 'null')"
                    : "date = ?";
            // The argument count must match the placeholders: one for the no-date clause, two when
            // "date = ?" is present.
            String[] args = noDate ? new String[]{cloudId} : new String[]{cloudId, entity.date};
            Cursor cursor = null;
            try {
                String sql = String.format(Locale.getDefault(), "select * from %s where cloudId = ? and " + strDateArg,
                        "Image_Analyze");
                cursor = m_DbCloud.rawQuery(sql, args);
                // Each matching row overwrites the same entity, so the last row returned wins;
                // with no rows the entity keeps only cloudId and date.
                while (cursor.moveToNext()) {
                    entity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                    entity.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
                    entity.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")), "null", "");
                    entity.metaInfo = StringUtil.getString(cursor.getString(cursor.getColumnIndex("meta_info")), "null", "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A query error does not stop the loop: the message is appended and the partly
                // filled entity is still added below.
                stringBuffer.append("getCloudRemoteImageFromCloud error: " + ex.toString());
                LogManager.saveErrLog(mContext, "getCloudRemoteImageFromCloud error: " + ex.toString());
            } finally {
                if (cursor != null) cursor.close();
            }
            // Added whether or not a row matched, so images ends up with exactly one entry per
            // workspace piece.
            images.add(entity);
        }

        return true;
    }

    /**
     * Collects every Basic row whose analyze_state is 0. A null list is allowed: the rows are
     * still read but thrown away, and only an exception gives false.
     */
    public boolean getAnalysingCloud(List<CloudService> services, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        if (services != null)
            services.clear();
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where analyze_state = %d",
                    "Basic", 0);
            cursor = m_DbCloud.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                CloudService service = new CloudService();
                service.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                service.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");
                service.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                service.requestTime = cursor.getString(cursor.getColumnIndex("requestTime"));
                service.typeMark = cursor.getInt(cursor.getColumnIndex("f_mark"));
                if (services != null) services.add(service);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            stringBuffer.append("getAnalysingCloud error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
        return true;
    }

    /**
     * 添加卫星影像
     * @param cloudResultId 云结果ID
     */
    public void addSatelliteImagery(String requestId, String imageUrl, Double lon, Double lat, Double tbmj, String wkt, String localPath, String location, String cloudResultId, StringBuffer stringBuffer) {
        // Skips the insert when a row with the same wkt, lon and lat already exists. The
        // coordinates are compared as text, which is the same String.valueOf form used when they
        // are stored, so a null Double is matched as "null".
        stringBuffer.setLength(0);
        boolean flag = false;

        String sql = "select * from satelliteImagery where wkt = ? and lon = ? and lat = ? limit 1";
        // The query runs before the try, so an exception from rawQuery reaches the caller instead
        // of the buffer, and the cursor must not be null in finally.
        Cursor cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(wkt), String.valueOf(lon), String.valueOf(lat)});
        try {
            while (cursor.moveToNext()) {
                flag = true;
            }
            if (!flag) {
                ContentValues values = new ContentValues();
                values.put("requestId", requestId);
                values.put("imageUrl", imageUrl);
                values.put("lon", lon + "");
                values.put("lat", lat + "");
                values.put("tbmj", tbmj + "");
                values.put("wkt", wkt);
                values.put("localPath", localPath);
                values.put("location", location);
                values.put("cloudResultId", cloudResultId);
                // The insert's return value is not checked, so a failed insert is silent. The
                // return still passes through finally, which closes the cursor.
                m_DbCloud.insert("satelliteImagery", "", values);

                return;
            } else {
                // Reached when a row with the same wkt, lon and lat is found, whatever its
                // requestId.
                stringBuffer.append("requestId 已经存在");
            }
        } catch (Exception ex) {
            stringBuffer.append(ex);
        } finally {
            cursor.close();
        }
    }

    /**
     * Upgrades the schema in place. It adds image_type to each listed analyze-image table and
     * image_subtype to Aggregate_Analyze_Image, each with default 0. It returns false only for a
     * non-null handle that is closed, or when a statement fails.
     */
    public boolean checkDbCloudImage(StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        if (null != m_DbCloud && !m_DbCloud.isOpen())
            return false;

        Cursor cursor = null;
        try {
            List<String> tables = new ArrayList<String>();
            tables.add("LandType_Analyze_Image");
            tables.add("Ownership_Analyze_Image");
            tables.add("PrimeFarm_Analyze_Image");
            tables.add("Plan_Analyze_Image");
            tables.add("Spba_Analyze_Image");
            tables.add("NatureReserve_Analyze_Image");
            tables.add("LandGrade_Analyze_Image");
            for (String table : tables) {
                // A missing table is skipped, not treated as an error, so a database without some
                // analysis types still passes.
                if (!DbUtil.sqlTableIsExist(m_DbCloud, table, stringBuffer))
                    continue;

                String sql = String.format(Locale.getDefault(), "select * from %s", table);
                // The cursor is never moved; it is opened only to inspect the table's column set.
                cursor = m_DbCloud.rawQuery(sql, null);
                // getColumnIndex gives -1 for an absent column, so the ALTER runs only once per
                // table and repeated calls change nothing. DEFAULT 0 fills existing rows.
                if (cursor.getColumnIndex("image_type") == -1) {
                    sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN image_type INT(4) DEFAULT 0",
                            table);
                    m_DbCloud.execSQL(sql);
                }
                // Closed on every pass because the same variable is reassigned to the next table's
                // cursor.
                cursor.close();
            }
        } catch (Exception ex) {
            // Closes the cursor left open when a statement fails part-way through a table.
            if (cursor != null && !cursor.isClosed()) cursor.close();
            ex.printStackTrace();
            stringBuffer.append("checkDbCloudImage error: ");
            stringBuffer.append(ex.getMessage());
            LogManager.saveErrLog(mContext, "checkDbCloudImage error: " + ex.getMessage());
            return false;
        }
        // A separate block, so a failure on the aggregate table is reported after all per-type
        // tables were handled.
        try {
            if (DbUtil.sqlTableIsExist(m_DbCloud, "Aggregate_Analyze_Image", stringBuffer)) {
                String sql = String.format(Locale.getDefault(), "select * from %s", "Aggregate_Analyze_Image");
                cursor = m_DbCloud.rawQuery(sql, null);
                if (cursor.getColumnIndex("image_subtype") == -1) {
                    sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN image_subtype INT(4) DEFAULT 0",
                            "Aggregate_Analyze_Image");
                    m_DbCloud.execSQL(sql);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            stringBuffer.append("checkDbCloudImage error: ");
            stringBuffer.append(ex.getMessage());
            LogManager.saveErrLog(mContext, "checkDbCloudImage error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return true;
    }

    /**
     * True only when all six tables exist. The && chain stops at the first missing one, and
     * LandGrade and Aggregate tables are not part of this check.
     */
    public boolean checkImageTable(StringBuffer stringBuffer) {
        return DbUtil.sqlTableIsExist(m_DbCloud, "LandType_Analyze_Image",
                stringBuffer) && DbUtil.sqlTableIsExist(m_DbCloud, "Ownership_Analyze_Image",
                stringBuffer) && DbUtil.sqlTableIsExist(m_DbCloud, "Plan_Analyze_Image",
                stringBuffer) && DbUtil.sqlTableIsExist(m_DbCloud, "PrimeFarm_Analyze_Image",
                stringBuffer) && DbUtil.sqlTableIsExist(m_DbCloud, "Spba_Analyze_Image",
                stringBuffer) && DbUtil.sqlTableIsExist(m_DbCloud, "NatureReserve_Analyze_Image",
                stringBuffer);
    }

    /**
     * Drops the same six tables checked by checkImageTable, in order. Without IF EXISTS a missing
     * table throws out of the loop, leaving later tables in place and passing the exception to the
     * caller.
     */
    public void deleteImageTable() {
        List<String> tables = new ArrayList<String>();
        tables.add("LandType_Analyze_Image");
        tables.add("Ownership_Analyze_Image");
        tables.add("Plan_Analyze_Image");
        tables.add("PrimeFarm_Analyze_Image");
        tables.add("Spba_Analyze_Image");
        tables.add("NatureReserve_Analyze_Image");
        for (int i = 0; i < tables.size(); ++i) {
            String sql = String.format(Locale.getDefault(), "drop table %s", tables.get(i));
            m_DbCloud.execSQL(sql);
        }
    }

    /**
     * Because m_DbCloud is static, closing it here affects every instance, not only this one.
     */
    public void clearInstance() {
        if (m_DbCloud != null) {
            m_DbCloud.close();
            m_DbCloud = null;
        }
        if (m_DbCloudDownload != null) {
            m_DbCloudDownload.close();
            m_DbCloudDownload = null;
        }

        if (mInstance != null)
            mInstance = null;
    }

    /**
     * Accepts a null buffer by creating a local one. A null service counts as success.
     */
    public boolean addCloudBasicInfoToDb(CloudService service, StringBuffer stringBuffer) {
        if (stringBuffer == null) stringBuffer = new StringBuffer();
        stringBuffer.setLength(0);

        if (service == null)
            return true;

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?",
                    "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(service.id)});
            // No row with this id yet, so the service is prepared and inserted as new.
            if (!cursor.moveToNext()) {
                // Only root services (parentId "-1") with neither missionId nor bh get a generated
                // number: if getLastCloudBh returns 7, bh becomes "8".
                if (service.parentId.equals("-1")
                        && TextUtils.isEmpty(service.missionId)
                        && TextUtils.isEmpty(service.bh))
                    service.bh = String.valueOf(getLastCloudBh(stringBuffer) + 1);

                // New rows always get type 2, overriding what the caller set.
                service.type = 2;
                // Collapses state to 0 or 1: states 1 and 2 become 1, and any other value, for
                // example 3, becomes 0.
                if (service.state == 1 || service.state == 2)
                    service.state = 1;
                else
                    service.state = 0;

                // addNewCloudToDb resets the same buffer and checks the id again before inserting.
                return addNewCloudToDb(service, stringBuffer);
            } else {
                // For an existing row only the bh is applied, through a rename; the rename's
                // result is not checked and the method still returns true.
                if (!TextUtils.isEmpty(service.bh))
                    renameCloudServiceName(service.id, service.bh, stringBuffer);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            stringBuffer.append("addCloudBasicInfoToDb " + service.id + " error: " + ex.toString());
            LogManager.saveErrLog(mContext, "addCloudBasicInfoToDb " + service.id + " error: " + ex.toString());
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }

        return true;
    }

    /**
     * Continues past failures and returns false if any service failed. addCloudBasicInfoToDb
     * resets sbFailed on each call, so each appended message belongs to one service, separated by
     * newlines; with three services where only the second fails, the buffer holds one message.
     */
    public boolean addCloudBasicInfosToDb(List<CloudService> services, StringBuffer stringBuffer) {
        if (stringBuffer != null) stringBuffer.setLength(0);

        if (services == null)
            return true;

        boolean rlt = true;
        StringBuffer sbFailed = new StringBuffer();
        for (CloudService service : services) {
            if (!addCloudBasicInfoToDb(service, sbFailed)) {
                rlt = false;
                if (stringBuffer != null && stringBuffer.length() > 0)
                    stringBuffer.append("\n");
                if (stringBuffer != null) stringBuffer.append(sbFailed);
            }
        }

        return rlt;
    }

    /**
     * Inserts the service, or refreshes selected fields if its id already exists. Unlike
     * addCloudBasicInfoToDb, a null buffer throws here.
     */
    public boolean addNewCloudToDb(CloudService service, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);

        if (service == null)
            return true;

        Cursor cursor = null;
        try {
            // SQLite has no boolean type, so the flags are stored as 1 or 0.
            int isFavorite = service.isFavorite ? 1 : 0;
            int isPreview = service.isPreview ? 1 : 0;
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ?",
                    "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(service.id)});
            if (cursor.moveToNext()) {
                // already present: only refresh the analysis fields and the shape
                sql = String.format(Locale.getDefault(),
                        "update %s set analyzeType = ?, analyzeType_choose = ?, centerLat = ?, centerLon = ?, fromId = ?, shape = ? where id = ?",
                        "Basic");
                // The analyzeType column takes analyzeType_exchange, matching what the insert
                // branch writes.
                m_DbCloud.execSQL(sql, new Object[]{String.valueOf(service.analyzeType_exchange),
                        StringUtil.getString(service.analyzeType_choose, ""),
                        service.centerLat, service.centerLon,
                        StringUtil.getString(service.fromId, "null", ""), service.shape,
                        String.valueOf(service.id)});
            } else {
                // The column list has 30 names and 30 placeholders; the value array below must
                // list values in the same order, one per placeholder.
                sql = String.format(Locale.getDefault(),
                        "insert into %s(id, parentId, bh, mj, areacode, areaname, locationName, shape, analyze_state, isFavorite, analyzeType, picWidth, picHeight, centerLat, centerLon, requestTime, resultTime, radius, type, isCoorTrans, missionId, analyzeType_choose, isPreview, fromId, mod, nodeId, requestId, tag, f_mark, pdf_path)  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ",
                        "Basic");
                // String.valueOf stores a null field as the text "null". regionCode and regionName
                // go into areacode and areaname, and typeMark goes into f_mark.
                m_DbCloud.execSQL(sql, new Object[]{String.valueOf(service.id),
                        String.valueOf(service.parentId), String.valueOf(service.bh), service.mj,
                        String.valueOf(service.regionCode), String.valueOf(service.regionName),
                        String.valueOf(service.locationName), service.shape,
                        service.state, isFavorite,
                        String.valueOf(service.analyzeType_exchange), service.picWidth,
                        service.picHeight, service.centerLat,
                        service.centerLon, StringUtil.getString(service.requestTime, ""),
                        StringUtil.getString(service.resultTime, ""), service.radius,
                        service.type, service.isCoorTrans,
                        StringUtil.getString(service.missionId, ""),
                        StringUtil.getString(service.analyzeType_choose, ""), isPreview,
                        StringUtil.getString(service.fromId, "null", ""), service.mod,
                        StringUtil.getString(service.nodeId, "null", ""),
                        StringUtil.getString(service.requestId, "null", ""),
                        StringUtil.getString(service.tag, "null", ""), service.typeMark,
                        String.valueOf(service.pdfPath)});
            }
        } catch (Exception ex) {
            // The exception is not printed; only the message goes into the buffer and the error
            // log.
            stringBuffer.append("addNewCloudToDb error: " + ex.getMessage());
            LogManager.saveErrLog(mContext, "addNewCloudToDb error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
        return true;
    }

    /**
     * Deletes every Basic row with this missionId. Matching no rows is not an error and still
     * returns true.
     */
    public boolean delCloudServiceByMissionIdFromDb(String missionId, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);

        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where missionId = ?",
                    "Basic");
            m_DbCloud.execSQL(sql, new Object[]{missionId});
        } catch (Exception ex) {
            stringBuffer.append(ex.toString());
            LogManager.saveErrLog(mContext, "delCloudServiceByMissionIdFromDb " + " " + missionId + " error: " + ex.toString());
            return false;
        }
        return true;
    }

    /**
     * Deletes by requestId only; unlike delCloudServiceFromDb it does not also delete rows by
     * parentId.
     */
    public boolean delRootCloudServiceFromDb(String requestId, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where requestId = ?",
                    "Basic");
            m_DbCloud.execSQL(sql, new Object[]{requestId});
        } catch (Exception ex) {
            stringBuffer.append("delCloudServiceFromDb " + " " + requestId + " error: " + ex.toString());
            LogManager.saveErrLog(mContext, "delCloudServiceFromDb " + " " + requestId + " error: " + ex.toString());
            return false;
        }
        return true;
    }

    /**
     * Deletes the row, then its direct children by parentId. It returns the child delete's result,
     * which also resets the buffer. Rows nested below the children are not touched.
     */
    public boolean delCloudServiceFromDb(String id, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where id = ?",
                    "Basic");
            m_DbCloud.execSQL(sql, new Object[]{id});
            // 删除云检索结果时同步删除vip子数据
            return delVipCloudServicesFromDb(id, stringBuffer);
        } catch (Exception ex) {
            stringBuffer.append("delCloudServiceFromDb " + " " + id + " error: " + ex.toString());
            LogManager.saveErrLog(mContext, "delCloudServiceFromDb " + " " + id + " error: " + ex.toString());
            return false;
        }
    }

    /**
     * Deletes every row whose parentId equals the given id, which is how child rows are removed
     * together with their parent.
     */
    public boolean delVipCloudServicesFromDb(String parentId, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "delete from %s where parentId = ?",
                    "Basic");
            m_DbCloud.execSQL(sql, new Object[]{parentId});
        } catch (Exception ex) {
            stringBuffer.append(ex.toString());
            LogManager.saveErrLog(mContext, "delVipCloudServicesFromDb " + " " + parentId + " error: " + ex.toString());
            return false;
        }
        return true;
    }

    /**
     * A null list returns true. Each failed id's message is followed by a newline, so the buffer
     * ends with one.
     */
    public boolean delCloudServicesFromDb(List<CloudService> services, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        boolean rlt = true;

        StringBuffer sbFailed = new StringBuffer();
        if (services != null) {
            for (CloudService service : services) {
                if (!delCloudServiceFromDb(service.id, sbFailed)) {
                    rlt = false;
                    stringBuffer.append(sbFailed);
                    stringBuffer.append("\n");
                }
            }
        }
        return rlt;
    }

    /**
     * Reads the row's mod. Gallery rows are fully deleted together with their children; any other
     * row goes to updateCloudBasic with an empty value. The loop returns on the first row, and an
     * unknown id leaves everything unchanged and returns true.
     */
    public boolean delGalleryCloudServiceFromDb(String id, StringBuffer stringBuffer) {
        stringBuffer.setLength(0);
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select mod from %s where id = ?",
                    "Basic");
            cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(id)});
            while (cursor.moveToNext()) {
                if (cursor.getInt(0) == CloudMod.Gallery.getValue())
                    return delCloudServiceFromDb(id, stringBuffer);
                else
                    return updateCloudBasic(id, "", stringBuffer);
            }
        } catch (Exception e) {
            stringBuffer.append("delGalleryCloudServiceFromDb " + " " + id + " error: " + e.toString());
            LogManager.saveErrLog(mContext, "delGalleryCloudServiceFromDb " + " " + id + " error: " + e.toString());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return true;
    }
}
