/*
 * Repair routines for the local SQLite gallery database that put stored task rows back into a
 * consistent state. Each method first empties the caller's StringBuffer, then runs raw SQL through
 * the shared static m_DbGallery. It returns true on success, or false after writing the exception
 * message into the buffer and the error log. handleJflzFwState and handleJflzSfbccm work on
 * tb_app_task_lzgd_zd, and the first also writes to the tb_app_task_lzgd_prj row with the same
 * f_id. The two Dczf methods flag a user's own projects and merge projects that own several
 * tb_task_dczf rows.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {
    /**
     * Shared by every instance; each method uses it without a null check, so it must hold an open
     * database before any of them runs.
     */
    private static SQLiteDatabase m_DbGallery;
    /**
     * In the shown code, this is used only to write error logs through LogManager.saveErrLog.
     */
    private Context m_context;

    /**
     * 将房屋信息填写不完整的图斑任务及其项目重置为未完成状态
     */
    private boolean handleJflzFwState(StringBuffer msgBuffer) {
        // Emptying the buffer first means a message from an earlier call never carries over; after
        // success it stays empty.
        msgBuffer.setLength(0);

        // The cursors are declared outside the try so the finally block can close whichever ones
        // were opened, even when a later query throws.
        Cursor cursor = null;
        Cursor cursor2 = null;
        Cursor cursor3 = null;
        Cursor cursor4 = null;

        try {
            // Group one is f_jslx = 1 and f_fwlx = 1. A row matches when any required field is
            // NULL, empty, or the placeholder '0'/0. f_yhdzyy is required only when f_sffhyhyz is
            // '1', and f_ccbdqzjdmzmj is checked only for NULL, so 0 passes. f_taskState > 0
            // limits the reset to rows not already at state 0.
            String whereSql1 = " f_jslx = 1 AND f_fwlx = 1 "
                    + " AND ( " + "        f_grxm IS NULL OR f_grxm = '' " + "        OR f_grsf IS NULL OR f_grsf = '' OR f_grsf = '0' " + "        OR f_sfbccm IS NULL OR f_sfbccm = 0 " + "        OR f_idcard IS NULL OR f_idcard = '' " + "        OR f_tdly IS NULL OR f_tdly = '' OR f_tdly = '0' " + "        OR f_jfyy IS NULL OR f_jfyy = '' OR f_jfyy = '0' " + "        OR f_kgsj IS NULL OR f_kgsj = '' " + "        OR f_fwsfcs IS NULL OR f_fwsfcs = '' OR f_fwsfcs = '0' " + "        OR f_sffhyhyz IS NULL OR f_sffhyhyz = '' OR f_sffhyhyz = '0' " + "        OR (f_sffhyhyz = '1' " + "               AND ( f_yhdzyy is null OR f_yhdzyy = 0 ) " + "        ) " + "       OR f_fwzdmj IS NULL OR f_fwzdmj = 0 " + "        OR f_zygdmj IS NULL OR f_zygdmj = 0 " + "        OR f_ccbdqzjdmzmj IS NULL " + "       OR f_zygdlx IS NULL OR f_zygdlx = 0 " + "        OR f_sffhcxgh IS NULL OR f_sffhcxgh = '' OR f_sffhcxgh = '0' " + "        OR f_sffhtdlyztghqk IS NULL OR f_sffhtdlyztghqk = '' OR f_sffhtdlyztghqk = '0' " + "        OR f_ydsxqk IS NULL OR f_ydsxqk = 0 " + "        OR f_myhfhgydsxyy IS NULL OR f_myhfhgydsxyy = 0 " + "        OR f_sfzcxzcf IS NULL OR f_sfzcxzcf = 0 " + " ) "
                    + " AND f_taskState > 0";
            String selectSql1 = String.format(Locale.getDefault(), "SELECT f_id FROM  %s WHERE %s", "tb_app_task_lzgd_zd", whereSql1);
            cursor = m_DbGallery.rawQuery(selectSql1, null);
            // delId is reused as the current id by all four loops.
            String delId = "";
            while (cursor.moveToNext()) {
                delId = cursor.getString(0);
                // The selected f_id is put between quotes and also used as the key into
                // tb_app_task_lzgd_prj. Example: a row with f_id 'A' and f_grxm '' gets
                // f_taskState = 0 and f_tjState = 0, and prj row 'A' gets f_status = 0 and
                // f_task_state_tj = 0.
                String updateZdTaskSql = String.format(Locale.getDefault(), "update %s set f_taskState = %s, f_tjState = %s where f_id = '%s'", "tb_app_task_lzgd_zd", 0, 0, delId);
                String updateZdPrjTaskSql = String.format(Locale.getDefault(), "update %s set f_status = %s, f_task_state_tj = %s where f_id = '%s'", "tb_app_task_lzgd_prj", 0, 0, delId);

                m_DbGallery.execSQL(updateZdTaskSql);
                m_DbGallery.execSQL(updateZdPrjTaskSql);
            }

            // f_fwlx = 2
            String whereSql2 = " f_jslx = 1 AND f_fwlx = 2 "
                    + " AND (" + "  f_xmmc IS NULL OR f_xmmc = '' " + " OR f_dwmc IS NULL OR f_dwmc = '' " + " OR f_tdly IS NULL OR f_tdly = '' OR f_tdly = '0' " + " OR f_jfyy IS NULL OR f_jfyy = '' OR f_jfyy = '0' " + " OR f_kgsj IS NULL OR f_kgsj = '' " + " OR f_fwsfcs IS NULL OR f_fwsfcs = '' OR f_fwsfcs = '0' " + " OR f_fwzdmj IS NULL OR f_fwzdmj = 0 " + " OR f_zygdmj IS NULL OR f_zygdmj = 0 " + " OR f_ccbdqzjdmzmj IS NULL " + " OR f_zygdlx IS NULL OR f_zygdlx = 0 " + " OR f_sffhcxgh IS NULL OR f_sffhcxgh = '' OR f_sffhcxgh = '0' " + " OR f_sffhtdlyztghqk IS NULL OR f_sffhtdlyztghqk = '' OR f_sffhtdlyztghqk = '0' " + " OR f_ydsxqk IS NULL OR f_ydsxqk = 0 " + " OR f_myhfhgydsxyy IS NULL OR f_myhfhgydsxyy = 0 " + " OR f_sfzcxzcf IS NULL OR f_sfzcxzcf = 0 " + " ) " + " AND f_taskState > 0";
            String selectSql2 = String.format(Locale.getDefault(), "SELECT f_id FROM  %s WHERE %s", "tb_app_task_lzgd_zd", whereSql2);
            cursor2 = m_DbGallery.rawQuery(selectSql2, null);
            while (cursor2.moveToNext()) {
                delId = cursor2.getString(0);
                String updateZdTaskSql = String.format(Locale.getDefault(), "update %s set f_taskState = %s, f_tjState = %s where f_id = '%s'", "tb_app_task_lzgd_zd", 0, 0, delId);
                String updateZdPrjTaskSql = String.format(Locale.getDefault(), "update %s set f_status = %s, f_task_state_tj = %s where f_id = '%s'", "tb_app_task_lzgd_prj", 0, 0, delId);

                m_DbGallery.execSQL(updateZdTaskSql);
                m_DbGallery.execSQL(updateZdPrjTaskSql);
            }

            // f_jslx = 2
            String whereSql3 = " f_jslx = 2 "
                    + " AND ( "
                    + "        f_xmmc IS NULL OR f_xmmc = '' "
                    + "       OR f_fwyt IS NULL OR f_fwyt = '' OR f_fwyt = '0' "
                    + "        OR f_jsztmc IS NULL OR f_jsztmc = '' "
                    + "        OR f_jszt_xz IS NULL OR f_jszt_xz = '' OR f_jszt_xz = '0' "
                    + "        OR f_tdly IS NULL OR f_tdly = '' OR f_tdly = '0' "
                    + "        OR f_sffpxm IS NULL OR f_sffpxm = 0 "
                    + "        OR f_sfsjbmymqyq IS NULL OR f_sfsjbmymqyq = 0 "
                    + "        OR (f_sfsjbmymqyq = 2 "
                    + "        AND ( f_bmmc IS NULL "
                    + " OR f_bmmc = '' OR f_bmmc = '0' ) ) "
                    + "        OR f_kgsj IS NULL OR f_kgsj = '' "
                    + "        OR f_lyqk IS NULL "
                    + " OR f_lyqk = '' OR f_lyqk = '0' "
                    + "        OR f_fwzdmj IS NULL OR f_fwzdmj = 0 "
                    + "        OR f_zygdmj IS NULL OR f_zygdmj = 0 "
                    + "        OR f_zygdlx IS NULL OR f_zygdlx = 0 "
                    + "        OR f_sffhcxgh IS NULL OR f_sffhcxgh = '' OR f_sffhcxgh = '0' "
                    + "        OR f_sffhtdlyztghqk IS NULL OR f_sffhtdlyztghqk = '' OR f_sffhtdlyztghqk = '0' "
                    + "        OR f_ydsxqk IS NULL OR f_ydsxqk = 0 "
                    + "        OR f_myhfhgydsxyy IS NULL OR f_myhfhgydsxyy = 0 "
                    + "        OR f_sfzcxzcf IS NULL "
                    + " OR f_sfzcxzcf = 0 "
                    + " ) "
                    + " AND f_taskState > 0";
            String selectSql3 = String.format(Locale.getDefault(), "SELECT f_id FROM  %s WHERE %s", "tb_app_task_lzgd_zd", whereSql3);
            cursor3 = m_DbGallery.rawQuery(selectSql3, null);

            while (cursor3.moveToNext()) {
                delId = cursor3.getString(0);
                String updateZdTaskSql = String.format(Locale.getDefault(), "update %s set f_taskState = %s, f_tjState = %s where f_id = '%s'", "tb_app_task_lzgd_zd", 0, 0, delId);
                String updateZdPrjTaskSql = String.format(Locale.getDefault(), "update %s set f_status = %s, f_task_state_tj = %s where f_id = '%s'", "tb_app_task_lzgd_prj", 0, 0, delId);

                m_DbGallery.execSQL(updateZdTaskSql);
                m_DbGallery.execSQL(updateZdPrjTaskSql);
            }

            // f_jslx = 3
            String whereSql4 = " f_jslx = 3 "
                    + " AND ( "
                    + "        f_xmmc IS NULL OR f_xmmc = '' "
                    + "       OR f_fwyt IS NULL OR f_fwyt = '' OR f_fwyt = '0' "
                    + "        OR f_jsztmc IS NULL OR f_jsztmc = '' "
                    + "        OR f_jszt_xz IS NULL OR f_jszt_xz = '' OR f_jszt_xz = '0' "
                    + "        OR f_tdly IS NULL OR f_tdly = '' OR f_tdly = '0' "
                    + "        OR f_sffpxm IS NULL OR f_sffpxm = 0 "
                    + "        OR f_sfsjbmymqyq IS NULL OR f_sfsjbmymqyq = 0 "
                    + "        OR (f_sfsjbmymqyq = 2 "
                    + "        AND ( f_bmmc IS NULL "
                    + " OR f_bmmc = '' OR f_bmmc = '0' ) ) "
                    + "        OR f_kgsj IS NULL OR f_kgsj = '' "
                    + "        OR f_ybcncpdscxg IS NULL OR f_ybcncpdscxg = 0 "
                    + "        OR f_fwzdmj IS NULL OR f_fwzdmj = 0 "
                    + "        OR f_zygdmj IS NULL OR f_zygdmj = 0 "
                    + "        OR f_zygdlx IS NULL OR f_zygdlx = 0 "
                    + "        OR f_sffhcxgh IS NULL OR f_sffhcxgh = '' OR f_sffhcxgh = '0' "
                    + "        OR f_sffhtdlyztghqk IS NULL OR f_sffhtdlyztghqk = '' OR f_sffhtdlyztghqk = '0' "
                    + "        OR f_ydsxqk IS NULL OR f_ydsxqk = 0 "
                    + "        OR f_myhfhgydsxyy IS NULL OR f_myhfhgydsxyy = 0 "
                    + "        OR f_sfzcxzcf IS NULL "
                    + " OR f_sfzcxzcf = 0 "
                    + " ) "
                    + " AND f_taskState > 0";
            String selectSql4 = String.format(Locale.getDefault(), "SELECT f_id FROM  %s WHERE %s", "tb_app_task_lzgd_zd", whereSql4);
            cursor4 = m_DbGallery.rawQuery(selectSql4, null);
            while (cursor4.moveToNext()) {
                delId = cursor4.getString(0);
                String updateZdTaskSql = String.format(Locale.getDefault(), "update %s set f_taskState = %s, f_tjState = %s where f_id = '%s'", "tb_app_task_lzgd_zd", 0, 0, delId);
                String updateZdPrjTaskSql = String.format(Locale.getDefault(), "update %s set f_status = %s, f_task_state_tj = %s where f_id = '%s'", "tb_app_task_lzgd_prj", 0, 0, delId);

                m_DbGallery.execSQL(updateZdTaskSql);
                m_DbGallery.execSQL(updateZdPrjTaskSql);
            }

            // Returns true even when no row in any group matched.
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            // The method name in the prefix tells which repair failed; the same text goes into the
            // buffer and into the error log.
            String msg = "handleJflzFwState error: " + e.getMessage();
            msgBuffer.append(msg);
            LogManager.saveErrLog(m_context, msg);
            return false;
        } finally {
            // Each cursor is checked for null and for already closed, so only cursors that were
            // opened and are still open get closed.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (cursor2 != null && !cursor2.isClosed())
                cursor2.close();
            if (cursor3 != null && !cursor3.isClosed())
                cursor3.close();
            if (cursor4 != null && !cursor4.isClosed())
                cursor4.close();
        }
    }

    /**
     * 将 f_sfbccm 为 5 的记录改为 4
     */
    private boolean handleJflzSfbccm(StringBuffer msgBuffer) {
        msgBuffer.setLength(0);
        try {
            // A single statement with no cursor. Rows holding 5 become 4, so a second run finds
            // nothing to change.
            String updateSql = String.format(Locale.getDefault(), "update %s set f_sfbccm = 4 where f_sfbccm = 5", "tb_app_task_lzgd_zd");
            m_DbGallery.execSQL(updateSql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            String msg = "handleJflzSfbccm error: " + e.getMessage();
            msgBuffer.append(msg);
            LogManager.saveErrLog(m_context, msg);
            return false;
        }
    }

    /**
     * 将本人创建的图斑所属项目标记为本人任务
     */
    private boolean handleOldDczfOwnState(StringBuffer msgBuffer) {
        msgBuffer.setLength(0);
        Cursor cursor = null;
        try {
            List<String> myDczfPrjIds = new ArrayList<>();
            // Collects the project id of every row flagged f_ismycreate = 1; rows with an empty
            // f_prjid are dropped below.
            String sql = String.format(Locale.getDefault(), "select f_prjid from %s where f_ismycreate = 1", "tb_task_dczf");
            cursor = m_DbGallery.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                // The column is found by name, so the lookup does not depend on its position in
                // the result.
                String prjId = cursor.getString(cursor.getColumnIndex("f_prjid"));
                if (!TextUtils.isEmpty(prjId)) {
                    myDczfPrjIds.add(prjId);
                }
            }

            if (myDczfPrjIds.size() > 0) {
                // A project that appears more than once just gets the same update again. Ids with
                // no matching tb_task_dczf_prj row change nothing.
                for (String s : myDczfPrjIds) {
                    String updateSql = String.format(Locale.getDefault(), "update %s set f_ismytask = 1 where f_id = '%s'", "tb_task_dczf_prj", s);
                    m_DbGallery.execSQL(updateSql);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            String msg = "handleOldDczfOwnState error: " + e.getMessage();
            msgBuffer.append(msg);
            LogManager.saveErrLog(m_context, msg);
            return false;
        } finally {
            // This method only checks for null before closing its single cursor.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 同一项目下存在多条图斑时，以其中一条子图斑的 id 另存项目图斑，并删除原图斑
     */
    private boolean handleOldDczfXztb(StringBuffer msgBuffer) {
        msgBuffer.setLength(0);

        Cursor cursor = null;
        try {
            List<String> errorPrjIds = new ArrayList<>();
            // Finds every project id that owns more than one row in tb_task_dczf.
            String sql = String.format(Locale.getDefault(), "select f_prjid from %s GROUP BY f_prjid HAVING count(*) > 1", "tb_task_dczf");
            cursor = m_DbGallery.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // The value passes through StringUtil.getString with "null" and "" before the
                // emptiness check, and ids that come out empty are skipped.
                String prjId = StringUtil.getString(cursor.getString(0), "null", "");
                if (!TextUtils.isEmpty(prjId)) {
                    errorPrjIds.add(prjId);
                }
            }

            if (CollectionUtil.isNotEmpty(errorPrjIds)) {
                for (String errorPrjId : errorPrjIds) {
                    TaskDczfTb dczfTb = new TaskDczfTb();
                    // Loads the row whose id equals the project id into dczfTb. The merge goes
                    // ahead only when that load reports success and yields a non-empty id.
                    if (getDczfTbByIdFromDb(errorPrjId, dczfTb, msgBuffer)) {
                        if (!TextUtils.isEmpty(dczfTb.getId())) {
                            // The child rows are those in the same project whose own id differs
                            // from the project id. Example: project P with rows P, C1 and C2
                            // selects C1 and C2.
                            String selectChildSql = String.format(Locale.getDefault(), "select f_id from %s where f_prjid = '%s' and  f_id <> f_prjid", "tb_task_dczf", errorPrjId);
                            Cursor cursor2 = m_DbGallery.rawQuery(selectChildSql, null);
                            // 默认取第1个来处理
                            String copyId = null;
                            // Only the first child is used. With no ORDER BY, which child comes
                            // first depends on the order SQLite returns the rows.
                            if (cursor2.moveToNext()) {
                                copyId = StringUtil.getString(cursor2.getString(0), "null", "");
                            }
                            cursor2.close();
                            if (!TextUtils.isEmpty(copyId)) {
                                // The record read under the project id is saved again under the
                                // child's id. In the example, P's data is inserted with id C1.
                                dczfTb.setId(copyId);
                                if (insertDczfTbToDb(dczfTb, false, msgBuffer)) {
                                    // The original row is deleted only after the insert reports
                                    // success, so a failed insert leaves P in place. The delete's
                                    // result is not checked, so the method still returns true.
                                    delTbById(errorPrjId, "6", msgBuffer);
                                }
                            }
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            String msg = "handleOldDczfXztb error: " + e.getMessage();
            msgBuffer.append(msg);
            // Logs the whole buffer rather than msg alone, so any text put into it earlier in this
            // call, for example by the helper calls, is logged together with the error.
            LogManager.saveErrLog(m_context, msgBuffer.toString());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

}
