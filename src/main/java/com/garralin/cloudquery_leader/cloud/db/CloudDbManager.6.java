/*
 * Loads cloud query records from the "Basic" table into CloudService objects, using the shared
 * static SQLite connection. One mode fills a single caller-supplied object; the other appends
 * every qualifying top-level record to a caller-supplied list. Each loader clears the caller's
 * error buffer, runs one rawQuery, copies the columns onto a CloudService and closes the cursor in
 * a finally block. The boolean result reports success or failure, with the exception text placed
 * in the error buffer and logged. The connection must be opened before any loader runs; if it is
 * still null, the call fails inside the try and the loader returns false.
 */
package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

/**
 * Reads cloud query records from the local cloud database into CloudService objects.
 */
public class CloudDbManager {
    // 数据库连接
    public volatile static SQLiteDatabase m_DbCloud = null;

    /**
     * Context passed to LogManager.saveErrLog when a loader fails; the loaders use it for nothing
     * else.
     */
    private Context mContext;

    /**
     * Fills query from the newest row whose id matches. It returns true with query untouched when
     * id is empty or no row matches, so a true result alone does not mean the record was found;
     * callers can check a field such as query.id.
     */
    public boolean getBasicCloudQueryFromDb(String id, CloudService query, StringBuffer errStr) {
        // Cleared first so that on a true result the buffer is always empty and never carries text
        // from an earlier call.
        errStr.setLength(0);

        if (TextUtils.isEmpty(id)) {
            return true;
        }

        Cursor cursor = null;
        try {
            // The table name is formatted into the text, while the id goes through a ? bind
            // argument, so the id is never parsed as SQL.
            String sql = String.format(Locale.getDefault(), "select * from %s where id = ? order by requestTime desc",
                    "Basic");

            // m_DbCloud is the class-wide static connection shared by every instance and loader;
            // if it has not been opened, this call throws inside the try and the method returns
            // false.
            cursor = m_DbCloud.rawQuery(sql, new String[]{id});
            // Only the first row is used; with the descending requestTime order, if two rows share
            // the id, the one whose stored requestTime sorts higher wins.
            if (cursor.moveToNext()) {
                query.id = id;
                // parentId goes through StringUtil.getString with the "null" and "" arguments,
                // while bh and the region and location fields below are copied raw and can be null
                // when their column is null.
                query.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");
                query.bh = cursor.getString(cursor.getColumnIndex("bh"));
                query.mj = cursor.getDouble(cursor.getColumnIndex("mj"));

                query.regionCode = cursor.getString(cursor.getColumnIndex("areacode"));
                query.regionName = cursor.getString(cursor.getColumnIndex("areaname"));
                query.locationName = cursor.getString(cursor.getColumnIndex("locationName"));

                query.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                query.analyzeType_exchange = cursor.getString(cursor.getColumnIndex("analyzeType"));
                // removeDuplicate runs after analyzeType_exchange is set and before the fallback
                // below, so the fallback sees the exchange value as removeDuplicate left it.
                query.removeDuplicate();
                query.analyzeType_choose = cursor.getString(cursor.getColumnIndex("analyzeType_choose"));
                // When the stored choice is empty or null, the choice is derived from the exchange
                // value instead.
                if (TextUtils.isEmpty(query.analyzeType_choose)) {
                    query.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(query.analyzeType_exchange);
                }
                query.resultTime = cursor.getString(cursor.getColumnIndex("resultTime"));
                query.requestTime = cursor.getString(cursor.getColumnIndex("requestTime"));
                query.type = cursor.getInt(cursor.getColumnIndex("type"));
                query.radius = cursor.getFloat(cursor.getColumnIndex("radius"));
                query.shape = cursor.getBlob(cursor.getColumnIndex("shape"));
                int isFavorite = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                // Only exactly 1 marks a favourite; 0, 2 or any other stored integer gives false.
                if (isFavorite == 1)
                    query.isFavorite = true;
                else
                    query.isFavorite = false;

                query.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));
                query.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));

                // These columns are looked up before reading because the table may lack them; when
                // one is absent, the field keeps whatever value the passed-in query already had.
                // The columns read above have no such check, so a missing one makes getColumnIndex
                // return -1, the read fails and control lands in the catch.
                if (cursor.getColumnIndex("centerLat") != -1) {
                    query.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
                }
                if (cursor.getColumnIndex("centerLon") != -1) {
                    query.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
                }
                if (cursor.getColumnIndex("isCoorTrans") != -1) {
                    query.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
                }

                // fromId, nodeId, requestId and tag always go through StringUtil.getString with
                // the "null" and "" arguments, in every loader.
                if (cursor.getColumnIndex("fromId") != -1) {
                    query.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
                }
                if (cursor.getColumnIndex("mod") != -1) {
                    query.mod = cursor.getInt(cursor.getColumnIndex("mod"));
                }
                if (cursor.getColumnIndex("nodeId") != -1) {
                    query.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                }

                if (cursor.getColumnIndex("requestId") != -1) {
                    query.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                }

                if (cursor.getColumnIndex("tag") != -1) {
                    query.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
                }

                // Any stored value other than 1 leaves isLongPolygon false.
                if (cursor.getColumnIndex("long_ploygon") != -1) {
                    int longPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"));
                    query.isLongPolygon = longPolygon == 1;
                }
            }

            // Reached both when a row was copied and when no row matched.
            return true;
        } catch (Exception ex) {
            // Any failure, including an unopened connection or an unreadable column, becomes false
            // with the exception text in errStr and a log entry; the finally block still closes
            // the cursor.
            errStr.append(ex.toString());
            LogManager.saveErrLog(mContext, "getBasicMissionCloudQueryFromDb error: " + ex.getMessage());
            return false;
        } finally {
            // Cursor is still null when rawQuery itself threw, hence the check before closing.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rebuilds queryList with top-level normal-mode records ordered by bh descending. On true it
     * holds only rows whose bh is not empty; on false it may hold the records added before the
     * failure.
     */
    public boolean getBasicCloudQuerysFromDb(List<CloudService> queryList, StringBuffer errStr) {
        errStr.setLength(0);
        // Cleared before the query runs, even if the query later fails, so callers never see
        // entries from a previous call.
        queryList.clear();

        Cursor cursor = null;
        try {
            // Filters are: mod equals CloudMod.Normal's value, parentId is the text '-1'
            // (top-level records only), and isPreview != 1. Under SQL comparison rules, a row
            // whose isPreview is NULL also fails that last test and is left out.
            String sql = String.format(Locale.getDefault(), "select * from %s where mod = %d and parentId = '-1' and isPreview != 1 order by bh desc",
                    "Basic", CloudMod.Normal.getValue());

            // No bind arguments are needed, since the only inserted value is the integer taken
            // from CloudMod.
            cursor = m_DbCloud.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // A fresh CloudService is made for each row, so optional columns that are absent
                // leave its default field values.
                CloudService query = new CloudService();

                // Unlike in the single-record loaders, nearly every text column here goes through
                // StringUtil.getString with the "null" and "" arguments.
                query.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                query.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");

                query.bh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")), "null", "");
                // Rows with an empty bh are skipped before the remaining columns are read and
                // never reach the list.
                if (TextUtils.isEmpty(query.bh)) {
                    continue;
                }

                query.missionId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("missionId")), "null", "");
                query.mj = cursor.getDouble(cursor.getColumnIndex("mj"));

                query.regionCode = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areacode")), "null", "");
                query.regionName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areaname")), "null", "");
                query.locationName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("locationName")), "null", "");

                query.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                // Unlike the single-record loaders, this loader does not call removeDuplicate on
                // the exchange value.
                query.analyzeType_exchange = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType")), "null", "");
                query.analyzeType_choose = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType_choose")), "null", "");
                if (TextUtils.isEmpty(query.analyzeType_choose)) {
                    query.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(query.analyzeType_exchange);
                }
                query.resultTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("resultTime")), "null", "");
                query.requestTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
                query.type = cursor.getInt(cursor.getColumnIndex("type"));
                query.radius = cursor.getFloat(cursor.getColumnIndex("radius"));
                query.shape = cursor.getBlob(cursor.getColumnIndex("shape"));
                int isFavorite = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                if (isFavorite == 1)
                    query.isFavorite = true;
                else
                    query.isFavorite = false;

                query.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));
                query.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));

                if (cursor.getColumnIndex("centerLat") != -1) {
                    query.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
                }
                if (cursor.getColumnIndex("centerLon") != -1) {
                    query.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
                }
                if (cursor.getColumnIndex("isCoorTrans") != -1) {
                    query.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
                }

                if (cursor.getColumnIndex("fromId") != -1) {
                    query.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
                }
                if (cursor.getColumnIndex("mod") != -1) {
                    query.mod = cursor.getInt(cursor.getColumnIndex("mod"));
                }
                if (cursor.getColumnIndex("nodeId") != -1) {
                    query.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                }

                if (cursor.getColumnIndex("requestId") != -1) {
                    query.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                }

                if (cursor.getColumnIndex("tag") != -1) {
                    query.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
                }

                if (cursor.getColumnIndex("long_ploygon") != -1) {
                    int longPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"));
                    query.isLongPolygon = longPolygon == 1;
                }

                // The record is added only after every column read has succeeded, so a row that
                // throws midway is never half-added.
                queryList.add(query);
            }

            // An empty result still returns true, with an empty list.
            return true;
        } catch (Exception ex) {
            errStr.append(ex.toString());
            LogManager.saveErrLog(mContext, "getBasicCloudQuerysFromDb error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fills query from the newest top-level row (parentId '-1') for the given mission. Empty input
     * and a missing row behave as in the id loader: the method returns true with query untouched.
     */
    public boolean getBasicGalleryCloudQueryFromDb(String missionId, CloudService query, StringBuffer errStr) {
        errStr.setLength(0);

        if (TextUtils.isEmpty(missionId)) {
            return true;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where missionId = ? and parentId = '-1' order by requestTime desc",
                    "Basic");

            cursor = m_DbCloud.rawQuery(sql, new String[]{missionId});
            if (cursor.moveToNext()) {
                // missionId comes from the argument while id is taken from the row, the reverse of
                // the id loader.
                query.missionId = missionId;
                query.id = cursor.getString(cursor.getColumnIndex("id"));
                query.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");

                // bh goes through StringUtil.getString here, whereas the id and mission loaders
                // copy it raw.
                query.bh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")), "null", "");
                query.mj = cursor.getDouble(cursor.getColumnIndex("mj"));

                query.regionCode = cursor.getString(cursor.getColumnIndex("areacode"));
                query.regionName = cursor.getString(cursor.getColumnIndex("areaname"));
                query.locationName = cursor.getString(cursor.getColumnIndex("locationName"));

                query.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                query.analyzeType_exchange = cursor.getString(cursor.getColumnIndex("analyzeType"));
                query.removeDuplicate();
                query.analyzeType_choose = cursor.getString(cursor.getColumnIndex("analyzeType_choose"));
                if (TextUtils.isEmpty(query.analyzeType_choose)) {
                    query.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(query.analyzeType_exchange);
                }
                query.resultTime = cursor.getString(cursor.getColumnIndex("resultTime"));
                query.requestTime = cursor.getString(cursor.getColumnIndex("requestTime"));
                query.type = cursor.getInt(cursor.getColumnIndex("type"));
                query.radius = cursor.getFloat(cursor.getColumnIndex("radius"));
                query.shape = cursor.getBlob(cursor.getColumnIndex("shape"));
                int isFavorite = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                if (isFavorite == 1)
                    query.isFavorite = true;
                else
                    query.isFavorite = false;

                query.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));
                query.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));

                if (cursor.getColumnIndex("centerLat") != -1) {
                    query.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
                }
                if (cursor.getColumnIndex("centerLon") != -1) {
                    query.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
                }
                if (cursor.getColumnIndex("isCoorTrans") != -1) {
                    query.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
                }

                if (cursor.getColumnIndex("fromId") != -1) {
                    query.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
                }
                if (cursor.getColumnIndex("mod") != -1) {
                    query.mod = cursor.getInt(cursor.getColumnIndex("mod"));
                }
                if (cursor.getColumnIndex("nodeId") != -1) {
                    query.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                }

                if (cursor.getColumnIndex("requestId") != -1) {
                    query.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                }

                if (cursor.getColumnIndex("tag") != -1) {
                    query.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
                }

                if (cursor.getColumnIndex("long_ploygon") != -1) {
                    int longPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"));
                    query.isLongPolygon = longPolygon == 1;
                }
            }

            // As in the id loader, true covers both a filled query and no matching row.
            return true;
        } catch (Exception ex) {
            errStr.append(ex.toString());
            LogManager.saveErrLog(mContext, "getBasicMissionCloudQueryFromDb error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Like the gallery loader but without the parentId filter, so the newest row for the mission
     * may be a child record whose parentId is not '-1'.
     */
    public boolean getBasicMissionCloudQueryFromDb(String missionId, CloudService query, StringBuffer errStr) {
        errStr.setLength(0);

        if (TextUtils.isEmpty(missionId)) {
            return true;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where missionId = ? order by requestTime desc",
                    "Basic");

            cursor = m_DbCloud.rawQuery(sql, new String[]{missionId});
            if (cursor.moveToNext()) {
                query.missionId = missionId;
                // id is copied raw, so it is null when the row's id column is null.
                query.id = cursor.getString(cursor.getColumnIndex("id"));
                query.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")), "null", "");
                query.bh = cursor.getString(cursor.getColumnIndex("bh"));
                query.mj = cursor.getDouble(cursor.getColumnIndex("mj"));

                query.regionCode = cursor.getString(cursor.getColumnIndex("areacode"));
                query.regionName = cursor.getString(cursor.getColumnIndex("areaname"));
                query.locationName = cursor.getString(cursor.getColumnIndex("locationName"));

                query.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                query.analyzeType_exchange = cursor.getString(cursor.getColumnIndex("analyzeType"));
                query.removeDuplicate();
                query.analyzeType_choose = cursor.getString(cursor.getColumnIndex("analyzeType_choose"));
                if (TextUtils.isEmpty(query.analyzeType_choose)) {
                    query.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(query.analyzeType_exchange);
                }
                query.resultTime = cursor.getString(cursor.getColumnIndex("resultTime"));
                query.requestTime = cursor.getString(cursor.getColumnIndex("requestTime"));
                query.type = cursor.getInt(cursor.getColumnIndex("type"));
                query.radius = cursor.getFloat(cursor.getColumnIndex("radius"));
                query.shape = cursor.getBlob(cursor.getColumnIndex("shape"));
                int isFavorite = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                if (isFavorite == 1)
                    query.isFavorite = true;
                else
                    query.isFavorite = false;

                query.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));
                query.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));

                if (cursor.getColumnIndex("centerLat") != -1) {
                    query.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
                }
                if (cursor.getColumnIndex("centerLon") != -1) {
                    query.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
                }
                if (cursor.getColumnIndex("isCoorTrans") != -1) {
                    query.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
                }

                if (cursor.getColumnIndex("fromId") != -1) {
                    query.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
                }
                if (cursor.getColumnIndex("mod") != -1) {
                    query.mod = cursor.getInt(cursor.getColumnIndex("mod"));
                }
                if (cursor.getColumnIndex("nodeId") != -1) {
                    query.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                }

                if (cursor.getColumnIndex("requestId") != -1) {
                    query.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                }

                if (cursor.getColumnIndex("tag") != -1) {
                    query.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
                }

                if (cursor.getColumnIndex("long_ploygon") != -1) {
                    int longPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"));
                    query.isLongPolygon = longPolygon == 1;
                }

            }

            // True again covers both a filled query and no matching row; only an exception gives
            // false.
            return true;
        } catch (Exception ex) {
            errStr.append(ex.toString());
            LogManager.saveErrLog(mContext, "getBasicMissionCloudQueryFromDb error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


}
