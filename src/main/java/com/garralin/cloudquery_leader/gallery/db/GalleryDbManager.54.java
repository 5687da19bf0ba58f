/*
 * Writes updates into a SQLite gallery database through one static handle, covering the tables
 * tb_app_task_lzgd_zd, tb_app_task_lzgd_prj, media and a per-business table. Every public method
 * first clears the caller's StringBuffer. It returns true when its statements finish, and on any
 * exception it puts the error text into that buffer, logs it with LogManager and returns false.
 * Two methods set a child row's f_tjState and then recount all sibling states to derive the parent
 * project's f_task_state_tj. updateLzgdPrjCodes runs updateLzgdPrjCode once per list entry. No
 * transaction is opened here, so an exception after a first write leaves that write in place
 * unless the caller holds a transaction.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

/**
 * Groups single-purpose update helpers; each builds its SQL with the table name formatted in and
 * the row ids bound as arguments.
 */
public class GalleryDbManager {
    /**
     * Used only as the context passed to LogManager.saveErrLog when a statement fails.
     */
    private Context m_context;
    /**
     * Static, so every instance shares one connection; each method dereferences it inside its try,
     * so a null handle turns into a caught exception and a false return.
     */
    private static SQLiteDatabase m_DbGallery;

    /**
     * Sets the given child row's f_tjState, then recomputes the parent project's submit state from
     * its siblings: any 0 gives 0, otherwise any 2 or no 5 at all gives 2, otherwise 5.
     */
    public boolean updateJflzTjStateByTbId(int tjState, String tbid, StringBuffer message) {
        message.setLength(0);
        Cursor cursT = null;
        Cursor cursor = null;
        Cursor cursorJFLZ = null;
        try {
            // tjState is an int formatted straight into the SQL text, while the row id is bound;
            // String.valueOf turns a null tbid into the text "null".
            String strSQLT = String.format(Locale.getDefault(), "update %s set f_tjState = %d where f_id = ?",
                    "tb_app_task_lzgd_zd",
                    tjState);
            m_DbGallery.execSQL(strSQLT, new Object[]{String.valueOf(tbid)});
            // The child's f_tbid column holds the id of its parent row in tb_app_task_lzgd_prj.
            String taskPrjId = null;
            strSQLT = String.format(Locale.getDefault(), "select f_tbid from %s where f_id = ?",
                    "tb_app_task_lzgd_zd");
            cursT = m_DbGallery.rawQuery(strSQLT, new String[]{String.valueOf(tbid)});
            if (cursT.moveToNext()) {
                taskPrjId = StringUtil.getString(cursT.getString(0), "null", "");
            }
            // A child with no parent link is not an error: the state update above already ran, so
            // the method reports success without touching any project.
            if (TextUtils.isEmpty(taskPrjId)) {
                return true;
            }
            // Stays 0 when the project row is missing, which routes the count to the f_ismain = 1
            // rows.
            int f_sffz = 0;
            String sql = String.format(Locale.getDefault(), "select f_sffz from %s where f_id = ?", "tb_app_task_lzgd_prj");
            cursorJFLZ = m_DbGallery.rawQuery(sql, new String[]{taskPrjId});
            if (cursorJFLZ.moveToNext()) {
                f_sffz = cursorJFLZ.getInt(0);
            }
            // f_sffz decides which sibling set the project state comes from: f_ismain = 0 rows
            // when it is 1, and main rows otherwise.
            if (f_sffz == 1) {
                strSQLT = String.format(Locale.getDefault(),
                        "select f_tjState from %s where f_tbid = ? and f_ismain = 0",
                        "tb_app_task_lzgd_zd");
            } else {
                strSQLT = String.format(Locale.getDefault(),
                        "select f_tjState from %s where f_tbid = ? and f_ismain = 1 ",
                        "tb_app_task_lzgd_zd");
            }
            cursor = m_DbGallery.rawQuery(strSQLT, new String[]{taskPrjId});
            int intUnFinished = 0;
            int intUpLoading = 0;
            int intFinished = 0;
            // Only the values 0, 2 and 5 are counted, and any other state is ignored; the child
            // updated above is in the set only if its f_ismain matches the chosen filter.
            while (cursor.moveToNext()) {
                if (cursor.getInt(0) == 0) {
                    intUnFinished++;
                } else if (cursor.getInt(0) == 2) {
                    intUpLoading++;
                } else if (cursor.getInt(0) == 5) {
                    intFinished++;
                }
            }
            // Examples: states {5,0} give 0; {5,2} give 2; {5,5} give 5. An empty set or only
            // uncounted values like {3} give 2, because intFinished stays 0.
            int f_tjState = 5;
            if (intUnFinished > 0) {
                f_tjState = 0;
            } else {
                if (intUpLoading > 0 || intFinished <= 0) {
                    f_tjState = 2;
                } else {
                    f_tjState = 5;
                }
            }
            // Written even when the result equals the stored value.
            strSQLT = String.format(Locale.getDefault(), "update %s set f_task_state_tj = %d where f_id = ?",
                    "tb_app_task_lzgd_prj", f_tjState);
            m_DbGallery.execSQL(strSQLT, new Object[]{taskPrjId});
        } catch (Exception except) {
            except.printStackTrace();
            message.append("updateJflzTjStateByTbId error: ").append(except.getMessage());
            LogManager.saveErrLog(m_context, "updateJflzTjStateByTbId error: " + except.getMessage());
            return false;
        } finally {
            // Runs on the early return as well, so the cursor opened before that return is closed.
            if (null != cursT) {
                cursT.close();
            }
            if (null != cursor) {
                cursor.close();
            }
            if (null != cursorJFLZ) {
                cursorJFLZ.close();
            }
        }
        return true;
    }

    /**
     * Does nothing and still returns true when taskPrjId or f_xzqdmsys is empty, so callers cannot
     * tell a skip from a write.
     */
    public boolean updateJflzXzqdmAndFwzl(String taskPrjId, String xzqdm, String xzqmc, String f_xzqdmsys,
                                          String f_fwzl, StringBuffer message) {
        message.setLength(0);
        try {
            if (!TextUtils.isEmpty(taskPrjId) && !TextUtils.isEmpty(f_xzqdmsys)) {
                String sql = String.format(Locale.getDefault(),
                        "update %s set f_xzqdm = ?, f_xzqmc = ?, f_xzqdmsys = ?, f_fwzl = ? where f_id = ?",
                        "tb_app_task_lzgd_prj");
                // String.valueOf on a null xzqdm, xzqmc or f_fwzl stores the four-letter text
                // "null" rather than SQL NULL.
                m_DbGallery.execSQL(sql, new Object[]{String.valueOf(xzqdm), String.valueOf(xzqmc), f_xzqdmsys,
                        String.valueOf(f_fwzl), taskPrjId});
            }
        } catch (Exception except) {
            except.printStackTrace();
            message.append("updateJflzXzqdmAndFwzl error: ").append(except.getMessage());
            LogManager.saveErrLog(m_context, "updateJflzXzqdmAndFwzl error: " + except.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Same guard as the method above, but sets only f_xzqdmsys; its body matches
     * updateLzgdXzqdmsys line for line.
     */
    public boolean updateJflzXzqdmsys(String taskPrjId, String f_xzqdmsys, StringBuffer message) {
        message.setLength(0);
        try {
            if (!TextUtils.isEmpty(taskPrjId) && !TextUtils.isEmpty(f_xzqdmsys)) {
                String sql = String.format(Locale.getDefault(),
                        "update %s set f_xzqdmsys = ? where f_id = ?",
                        "tb_app_task_lzgd_prj");
                m_DbGallery.execSQL(sql, new Object[]{f_xzqdmsys, taskPrjId});
            }
        } catch (Exception except) {
            except.printStackTrace();
            message.append("updateJflzXzqdmsys error: ").append(except.getMessage());
            LogManager.saveErrLog(m_context, "updateJflzXzqdmsys error: " + except.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Marks the child row as state 5, then recomputes the parent state like
     * updateJflzTjStateByTbId, except that the "no finished rows" case does not force state 2.
     */
    public boolean updateJflzYtb(String tbid, StringBuffer message) {
        message.setLength(0);
        Cursor cursT = null;
        Cursor cursor = null;
        Cursor cursorJFLZ = null;
        try {
            String strSQLT = String.format(Locale.getDefault(), "update %s set f_tjState = %d where f_id = ?",
                    "tb_app_task_lzgd_zd",
                    5);
            m_DbGallery.execSQL(strSQLT, new Object[]{String.valueOf(tbid)});
            String taskPrjId = null;
            strSQLT = String.format(Locale.getDefault(), "select f_tbid from %s where f_id = ?",
                    "tb_app_task_lzgd_zd");
            cursT = m_DbGallery.rawQuery(strSQLT, new String[]{String.valueOf(tbid)});
            if (cursT.moveToNext()) {
                taskPrjId = StringUtil.getString(cursT.getString(0), "null", "");
            }
            // As in the method above, a missing parent id ends the call with success after the
            // child update.
            if (TextUtils.isEmpty(taskPrjId)) {
                return true;
            }
            int f_sffz = 0;
            String sql = String.format(Locale.getDefault(), "select f_sffz from %s where f_id = ?", "tb_app_task_lzgd_prj");
            cursorJFLZ = m_DbGallery.rawQuery(sql, new String[]{taskPrjId});
            if (cursorJFLZ.moveToNext()) {
                f_sffz = cursorJFLZ.getInt(0);
            }
            // The same f_sffz rule picks between the f_ismain = 0 siblings and the main rows.
            if (f_sffz == 1) {
                strSQLT = String.format(Locale.getDefault(),
                        "select f_tjState from %s where f_tbid = ? and f_ismain = 0",
                        "tb_app_task_lzgd_zd");
            } else {
                strSQLT = String.format(Locale.getDefault(),
                        "select f_tjState from %s where f_tbid = ? and f_ismain = 1 ",
                        "tb_app_task_lzgd_zd");
            }
            cursor = m_DbGallery.rawQuery(strSQLT, new String[]{taskPrjId});
            int intUnFinished = 0;
            int intUpLoading = 0;
            int intFinished = 0;
            while (cursor.moveToNext()) {
                if (cursor.getInt(0) == 0) {
                    intUnFinished++;
                } else if (cursor.getInt(0) == 2) {
                    intUpLoading++;
                } else if (cursor.getInt(0) == 5) {
                    intFinished++;
                }
            }
            // Examples: states {} give 5 here (updateJflzTjStateByTbId would give 2); {5,2} give
            // 2; {0,5} give 0; {3} gives 5, since only a 0 or a 2 can lower the result.
            int f_tjState = 5;
            if (intUnFinished > 0) {
                f_tjState = 0;
            } else {
                if (intUpLoading > 0) {
                    f_tjState = 2;
                } else {
                    f_tjState = 5;
                }
            }
            strSQLT = String.format(Locale.getDefault(), "update %s set f_task_state_tj = %d where f_id = ?",
                    "tb_app_task_lzgd_prj", f_tjState);
            m_DbGallery.execSQL(strSQLT, new Object[]{taskPrjId});
        } catch (Exception except) {
            except.printStackTrace();
            message.append("updateJflzYtb error: ").append(except.getMessage());
            LogManager.saveErrLog(m_context, "updateJflzYtb error: " + except.getMessage());
            return false;
        } finally {
            if (null != cursT) {
                cursT.close();
            }
            if (null != cursor) {
                cursor.close();
            }
            if (null != cursorJFLZ) {
                cursorJFLZ.close();
            }
        }

        return true;
    }

    /**
     * Raises a record's f_lastmodifytime only when the new value is numerically larger, so a stale
     * time never overwrites a newer one.
     */
    public boolean updateLastModifyTimeByID(String bizID, String recordID,
                                            String lastModifyTime, StringBuffer message) {
        message.setLength(0);
        Cursor cursor = null;
        try {
            // An empty bizID overrides the lookup with the fixed table "basic"; if the lookup
            // gives no table for a non-empty id, nothing is changed and true is returned.
            String tablename = getTaskTbTableNameByBizid(bizID);
            if (TextUtils.isEmpty(bizID)) {
                tablename = "basic";
            }
            if (TextUtils.isEmpty(tablename)) {
                return true;
            }
            String sql = String.format(Locale.getDefault(), "select f_lastmodifytime from %s where f_id = ?", tablename);
            cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(recordID)});
            String dbLastModifyTime = "";
            // If several rows share the id, the last one read wins; with none, the value stays ""
            // and the update below matches no row.
            while (cursor.moveToNext()) {
                dbLastModifyTime = cursor.getString(0);
            }
            // Both sides go through StringUtil.getLong before comparing. Example: stored "1000"
            // and incoming "1200" writes 1200, while incoming "900" leaves 1000.
            if (StringUtil.getLong(dbLastModifyTime) < StringUtil.getLong(lastModifyTime)) {
                sql = String.format("update %s set f_lastmodifytime=?  where f_id = ?", tablename);
                m_DbGallery.execSQL(sql, new Object[]{String.valueOf(lastModifyTime), String.valueOf(recordID)});
            }
        } catch (Exception except) {
            // The buffer gets the exception's toString, which includes its class name, while the
            // log gets only getMessage.
            message.append("updateLastModifyTimeByID error: ").append(except.toString());
            LogManager.saveErrLog(m_context, "updateLastModifyTimeByID error: " + except.getMessage());
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * The latitude is bound as its decimal text, for example 30.5 as "30.5"; SQLite column
     * affinity decides how that text is stored.
     */
    public boolean updateLat(double f_lat, String id, StringBuffer message) {
        message.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_lat = ? where f_id = ?", "media");
            m_DbGallery.execSQL(sql, new Object[]{String.valueOf(f_lat), String.valueOf(id)});
        } catch (Exception except) {
            except.printStackTrace();
            message.append("updateLat: " + except.getMessage());
            LogManager.saveErrLog(m_context, "updateLat error: " + except.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Mirrors updateLat for the f_lon column of the media row with the same id.
     */
    public boolean updateLon(double f_lon, String id, StringBuffer message) {
        message.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_lon = ? where f_id = ?", "media");
            m_DbGallery.execSQL(sql, new Object[]{String.valueOf(f_lon), String.valueOf(id)});
        } catch (Exception except) {
            except.printStackTrace();
            message.append("updateLon: " + except.getMessage());
            LogManager.saveErrLog(m_context, "updateLon error: " + except.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Copies tbid into f_tbbh on both a project row and a child row. prjID may be either a project
     * id or a main child's id, and a null prjID returns true before any query.
     */
    public boolean updateLzgdPrjCode(String prjID, String tbid, StringBuffer message) {
        message.setLength(0);
        if (null == prjID) return true;
        Cursor cursor = null;
        Cursor cursorJFlZ = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "tb_app_task_lzgd_prj");
            cursorJFlZ = m_DbGallery.rawQuery(sql, new String[]{prjID});
            String f_id = null;
            // Only the row's existence is checked; when it exists, prjID itself is the project id.
            if (cursorJFlZ.moveToNext()) {
                f_id = prjID;
            }
            // Otherwise prjID is treated as a main child row, and its f_prjid supplies the project
            // to update.
            if (TextUtils.isEmpty(f_id)) {
                sql = String.format(Locale.getDefault(), "select f_prjid from %s where f_id = ? and f_ismain = 1", "tb_app_task_lzgd_zd");
                cursor = m_DbGallery.rawQuery(sql, new String[]{prjID});
                if (cursor.moveToNext()) {
                    f_id = StringUtil.getString(cursor.getString(0), "null", "");
                }
            }
            // When neither lookup finds a project, the project update is skipped but the child
            // update below still runs.
            if (!TextUtils.isEmpty(f_id)) {
                sql = String.format(Locale.getDefault(), "update %s set f_tbbh = ? where f_id = ?", "tb_app_task_lzgd_prj");
                m_DbGallery.execSQL(sql, new Object[]{StringUtil.getString(tbid, ""), f_id});
            }
            // Always targets the child row whose id equals prjID; when prjID was a project id,
            // this usually matches nothing and changes no rows.
            sql = String.format(Locale.getDefault(), "update %s set f_tbbh = ? where f_id = ?", "tb_app_task_lzgd_zd");
            m_DbGallery.execSQL(sql, new Object[]{StringUtil.getString(tbid, ""), prjID});
        } catch (Exception except) {
            except.printStackTrace();
            message.append("updateLzgdPrjCode error: ").append(except.getMessage());
            LogManager.saveErrLog(m_context, "updateLzgdPrjCode error: " + except.getMessage());
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != cursorJFlZ) {
                cursorJFlZ.close();
            }
        }
        return true;
    }

    /**
     * Applies updateLzgdPrjCode to each entry and keeps going after a failure, returning false if
     * any entry failed.
     */
    public boolean updateLzgdPrjCodes(List<XfjbBackEntitiy> listIDTbid, StringBuffer message) {
        message.setLength(0);
        boolean f_return = true;
        if (CollectionUtil.isEmpty(listIDTbid))
            return true;
        for (XfjbBackEntitiy id_tbid : listIDTbid) {
            // Ids and codes are normalized before the call; an empty id is not null, so it still
            // passes the null check and runs the queries.
            String prjid = StringUtil.getString(id_tbid.getId(), "null", "");
            String tbid = StringUtil.getString(id_tbid.getCode(), "null", "");
            // Each call clears the shared buffer first, so after the loop it holds only the last
            // entry's error, or nothing if the last entry succeeded.
            if (!updateLzgdPrjCode(prjid, tbid, message)) {
                f_return = false;
            }
        }
        return f_return;
    }

    /**
     * Sets the project's submit state directly, with no recount of children; a null taskPrjId is
     * bound as the text "null" and matches no real id.
     */
    public boolean updateLzgdTjState(int tjState, String taskPrjId, StringBuffer message) {
        message.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_task_state_tj = %d where f_id = ?",
                    "tb_app_task_lzgd_prj", tjState);
            m_DbGallery.execSQL(sql, new Object[]{String.valueOf(taskPrjId)});
        } catch (Exception except) {
            except.printStackTrace();
            message.append("updateLzgdTjState error: ").append(except.getMessage());
            LogManager.saveErrLog(m_context, "updateLzgdTjState error: " + except.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Reaches the project through the child's f_prjid (the recount methods use f_tbid) and sets
     * the given state directly, without any recount.
     */
    public boolean updateLzgdTjStateByTbId(int tjState, String tbid, StringBuffer message) {
        message.setLength(0);
        Cursor cursT = null;
        try {
            String taskTbId = null;
            String strSQLT = String.format(Locale.getDefault(), "select f_prjid from %s where f_id = ?", "tb_app_task_lzgd_zd");
            cursT = m_DbGallery.rawQuery(strSQLT, new String[]{String.valueOf(tbid)});
            if (cursT.moveToNext()) {
                taskTbId = StringUtil.getString(cursT.getString(0), "null", "");
            }
            // A missing child or an empty f_prjid leaves everything unchanged and still returns
            // true.
            if (!TextUtils.isEmpty(taskTbId)) {
                strSQLT = String.format(Locale.getDefault(), "update %s set f_task_state_tj = %d where f_id = ?",
                        "tb_app_task_lzgd_prj", tjState);
                m_DbGallery.execSQL(strSQLT, new Object[]{taskTbId});

            }
        } catch (Exception except) {
            except.printStackTrace();
            message.append("updateLzgdTjStateByTbId error: ").append(except.getMessage());
            LogManager.saveErrLog(m_context, "updateLzgdTjStateByTbId error: " + except.getMessage());
            return false;
        } finally {
            if (null != cursT) {
                cursT.close();
            }
        }
        return true;
    }

    public boolean updateLzgdXzqdmsys(String taskPrjId, String f_xzqdmsys, StringBuffer message) {
        message.setLength(0);
        try {
            if (!TextUtils.isEmpty(taskPrjId) && !TextUtils.isEmpty(f_xzqdmsys)) {
                String sql = String.format(Locale.getDefault(),
                        "update %s set f_xzqdmsys = ? where f_id = ?",
                        "tb_app_task_lzgd_prj");
                m_DbGallery.execSQL(sql, new Object[]{f_xzqdmsys, taskPrjId});
            }
        } catch (Exception except) {
            except.printStackTrace();
            message.append("updateLzgdXzqdmsys error: ").append(except.getMessage());
            LogManager.saveErrLog(m_context, "updateLzgdXzqdmsys error: " + except.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Stores refMap as 1 or 0 in f_isApply of one media row.
     */
    public boolean updateMediaApply(String imageid, boolean refMap, StringBuffer message) {
        message.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_isApply = %d where f_id = ?", "media",
                    refMap ? 1 : 0);
            m_DbGallery.execSQL(sql, new Object[]{String.valueOf(imageid)});
        } catch (Exception except) {
            except.printStackTrace();
            // The image id is put into the message, and that same message text is what gets
            // logged.
            message.append("updateMediaApply " + imageid + " error: " + except.getMessage());
            LogManager.saveErrLog(m_context, message.toString());
            return false;
        }
        return true;
    }

    /**
     * Replaces the stored local file path; a null localpath becomes the text "null" through
     * String.valueOf.
     */
    public boolean updateMediaLocaPathByID(String imageid, String localpath, StringBuffer message) {
        message.setLength(0);
        try {
            String sql = String.format("update %s set f_localpath=?  where f_id = ?", "media");
            m_DbGallery.execSQL(sql, new Object[]{String.valueOf(localpath), String.valueOf(imageid)});
        } catch (Exception except) {
            message.append("updateMediaLocaPathByID error: ").append(except.toString());
            LogManager.saveErrLog(m_context, "updateMediaLocaPathByID error: " + except.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Stores markState as 1 or 0 in f_mark; unlike most methods here, a failure is not printed to
     * the stack trace.
     */
    public boolean updateMediaMarkState(String imageid, boolean markState, StringBuffer message) {
        message.setLength(0);
        try {
            String sql = String.format(Locale.getDefault(), "update %s set f_mark = %d  where f_id = ?", "media",
                    markState ? 1 : 0);
            m_DbGallery.execSQL(sql, new Object[]{String.valueOf(imageid)});
        } catch (Exception except) {
            message.append("updateMediaMarkState " + imageid + " error: ").append(except.toString());
            LogManager.saveErrLog(m_context, message.toString());
            return false;
        }
        return true;
    }

}
