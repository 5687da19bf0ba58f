/*
 * Loads rows of the SQLite table tb_task_dczf into TaskDczfTb objects through one static database
 * handle shared by every instance. The first method looks up one row by f_id. The second fills a
 * single caller-supplied object from the rows of a project. The third builds a list filtered by
 * project and task state. All three use the same contract: reset the caller's error buffer, return
 * false with a message on a null argument or any exception, log the failure through LogManager
 * with the stored context, and close the cursor in a finally block so it is released on both
 * paths.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

/**
 * Each method copies columns by name, so a query only works against a table that has every column
 * read without a guard. Only f_shape_g and f_shape_b are optional.
 */
public class GalleryDbManager {
    /**
     * Used here only as the context handed to LogManager.saveErrLog when a query fails.
     */
    private Context m_context;
    /**
     * Static, so every GalleryDbManager instance queries the same database. It must be open before
     * any method runs; if it is null, the rawQuery call throws NullPointerException, the catch
     * block turns that into a false return, and the error is logged.
     */
    private static SQLiteDatabase m_DbGallery;

    /**
     * Fills dczfTb from the row whose f_id equals dczfId and returns true even when no row
     * matches. In that case dczfTb keeps whatever it held before, so callers cannot tell "not
     * found" from the return value alone. f_drone_state and f_drone_time are not read here, unlike
     * the project lookup below.
     */
    public boolean getDczfTbByIdFromDb(String dczfId,TaskDczfTb dczfTb,StringBuffer err) {
        // The reset runs before the try block, so a null err throws NullPointerException straight
        // to the caller instead of being reported.
        err.setLength(0);
        boolean success = true;

        if(dczfTb == null){
            err.append("getDczfTbByIdFromDb dczfTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            // Only a table name is formatted here, so the default locale cannot change the SQL
            // text. The id itself is bound through the ? placeholder.
            String strSQL = String.format(Locale.getDefault(),
                    "select * from %s where f_id = ?",
                    "tb_task_dczf");

            // a null id is matched as the text "null"
            cursor = m_DbGallery.rawQuery(strSQL,new String[]{String.valueOf(dczfId)});

            // If several rows share the id, each pass overwrites the same object, so the last row
            // returned wins.
            while(cursor.moveToNext()){
                String strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")),"null","");
                dczfTb.setId(strData);

                // Set to the same constant for every row, whatever the table holds.
                dczfTb.setBizid("6");

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")),"null","");
                dczfTb.setPrjid(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")),"null","");
                dczfTb.setMj(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")),"null","");
                dczfTb.setShape(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")),"null","");
                dczfTb.setShape1(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")),"null","");
                dczfTb.setSign(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")),"null","");
                dczfTb.setCloudId(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")),"null","");
                dczfTb.setVipCloudId(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")),"null","");
                dczfTb.setWebCloudId(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")),"null","");
                dczfTb.setRequestId(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ds")),"null","");
                dczfTb.setYjcds(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ts")),"null","");
                dczfTb.setYjcts(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_mj")),"null","");
                dczfTb.setYjcmj(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ds")),"null","");
                dczfTb.setZjds(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ts")),"null","");
                dczfTb.setZjts(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_mj")),"null","");
                dczfTb.setZjmj(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_outresult")),"null","");
                dczfTb.setOutresult(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_result")),"null","");
                dczfTb.setResult(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wtlx")),"null","");
                dczfTb.setWtlx(strData);


                // Integer columns go through getInt directly, with no null handling. On Android a
                // SQL NULL read this way gives 0.
                int taskState = cursor.getInt(cursor.getColumnIndex("f_task_state"));
                dczfTb.setTaskState(taskState);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")),"null","");
                dczfTb.setUserid(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")),"null","");
                dczfTb.setAssigntime(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")),"null","");
                dczfTb.setCreatTime(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")),"null","");
                dczfTb.setLastModifyTime(strData);

                int isUploaded = cursor.getInt(cursor.getColumnIndex("f_isuploaded"));
                // Only the exact value 1 counts as true. For example, 0, 2 or a NULL read as 0 all
                // leave the flag false.
                dczfTb.setUploaded(isUploaded == 1);

                int isMyCreate = cursor.getInt(cursor.getColumnIndex("f_ismycreate"));
                dczfTb.setMyCreate(isMyCreate == 1);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descbefore")),"null","");
                dczfTb.setOutDescBefore(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_datebefore")),"null","");
                dczfTb.setOutDateBefore(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descafter")),"null","");
                dczfTb.setOutDescAfter(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_dateafter")),"null","");

                dczfTb.setOutDateAfter(strData);

                int zjState = cursor.getInt(cursor.getColumnIndex("f_task_state_tj"));
                dczfTb.setTjState(zjState);
                // getColumnIndex returns -1 when the result set has no such column. The check lets
                // rows from a table without the f_shape_g and f_shape_b columns still load,
                // leaving those two fields unset.
                if (cursor.getColumnIndex("f_shape_g") != -1) {
                    strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_g")),"null","");
                    dczfTb.setShapeG(strData);
                }
                if (cursor.getColumnIndex("f_shape_b") != -1) {
                    strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_b")),"null","");
                    dczfTb.setShapeB(strData);
                }
            }

        } catch (Exception e) {
            // An exception part-way through the loop leaves dczfTb partly filled with the row
            // being read, even though false is returned.
            success = false;
            e.printStackTrace();
            err.append("getDczfTbByIdFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"getDczfTbByIdFromDb error: " + e.getMessage());
        }finally {
            // The cursor is null when rawQuery itself threw, so it is only closed if it was
            // created.
            if(cursor != null){
                cursor.close();
            }
        }

        return success;
    }

    /**
     * Despite returning into a single TaskDczfTb, this runs the project query and copies every
     * matching row into the same object. After the loop, dczfTb holds the last row the cursor
     * returned. With no rows it is unchanged and true is still returned.
     */
    public boolean getDczfTbsByPrjIdFromDb(String prjId,TaskDczfTb dczfTb,StringBuffer err) {
        err.setLength(0);
        boolean success = true;

        // prjId is bound straight into the selection array, so null is rejected here rather than
        // being passed to rawQuery.
        if(prjId == null){
            err.append("getDczfTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }
        if(dczfTb == null){
            err.append("getDczfTbsByPrjIdFromDb taskDczfTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String strSQL = String.format(Locale.getDefault(),
                    "select * from %s where f_prjid = ?",
                    "tb_task_dczf");

            cursor = m_DbGallery.rawQuery(strSQL,new String[]{prjId});

            // Each iteration overwrites every field set below. For example, with three rows for
            // the project, only the third row's values remain when the method returns.
            while(cursor.moveToNext()){
                String strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")),"null","");
                dczfTb.setId(strData);

                dczfTb.setBizid("6");

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")),"null","");
                dczfTb.setPrjid(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")),"null","");
                dczfTb.setMj(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")),"null","");
                dczfTb.setShape(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")),"null","");
                dczfTb.setShape1(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")),"null","");
                dczfTb.setSign(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")),"null","");
                dczfTb.setCloudId(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")),"null","");
                dczfTb.setVipCloudId(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")),"null","");
                dczfTb.setWebCloudId(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")),"null","");
                dczfTb.setRequestId(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ds")),"null","");
                dczfTb.setYjcds(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ts")),"null","");
                dczfTb.setYjcts(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_mj")),"null","");
                dczfTb.setYjcmj(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ds")),"null","");
                dczfTb.setZjds(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ts")),"null","");
                dczfTb.setZjts(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_mj")),"null","");
                dczfTb.setZjmj(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_outresult")),"null","");
                dczfTb.setOutresult(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_result")),"null","");
                dczfTb.setResult(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wtlx")),"null","");
                dczfTb.setWtlx(strData);


                int taskState = cursor.getInt(cursor.getColumnIndex("f_task_state"));
                dczfTb.setTaskState(taskState);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")),"null","");
                dczfTb.setUserid(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")),"null","");
                dczfTb.setAssigntime(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")),"null","");
                dczfTb.setCreatTime(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")),"null","");
                dczfTb.setLastModifyTime(strData);

                int isUploaded = cursor.getInt(cursor.getColumnIndex("f_isuploaded"));
                dczfTb.setUploaded(isUploaded == 1);

                int isMyCreate = cursor.getInt(cursor.getColumnIndex("f_ismycreate"));
                dczfTb.setMyCreate(isMyCreate == 1);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descbefore")),"null","");
                dczfTb.setOutDescBefore(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_datebefore")),"null","");
                dczfTb.setOutDateBefore(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descafter")),"null","");
                dczfTb.setOutDescAfter(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_dateafter")),"null","");
                dczfTb.setOutDateAfter(strData);

                int zjState = cursor.getInt(cursor.getColumnIndex("f_task_state_tj"));
                dczfTb.setTjState(zjState);

                // This method alone also reads f_drone_state and f_drone_time. These columns have
                // no -1 guard, so a table without them makes the read throw, and the method
                // returns false.
                int droneState = cursor.getInt(cursor.getColumnIndex("f_drone_state"));
                dczfTb.setDroneState(droneState);

                long droneTime = cursor.getLong(cursor.getColumnIndex("f_drone_time"));
                dczfTb.setDroneTime(droneTime);

                if (cursor.getColumnIndex("f_shape_g") != -1) {
                    strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_g")),"null","");
                    dczfTb.setShapeG(strData);
                }
                if (cursor.getColumnIndex("f_shape_b") != -1) {
                    strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_b")),"null","");
                    dczfTb.setShapeB(strData);
                }
            }

        } catch (Exception e) {
            success = false;
            e.printStackTrace();
            err.append("getDczfTbsByPrjIdFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"getDczfTbsByPrjIdFromDb error: " + e.getMessage());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return success;
    }

    /**
     * Replaces the contents of dczfTbList with one new TaskDczfTb per matching row. An empty or
     * null prjId drops the project filter. The task-state value is put into the SQL as a number.
     * Returns true with an empty list when nothing matches.
     */
    public boolean getDczfTbsFromDb(String prjId,int taskState,List<TaskDczfTb> dczfTbList,
                                      StringBuffer err) {
        err.setLength(0);
        boolean success = true;

        if(dczfTbList == null){
            err.append("getDczfTbsFromDb dczfTbList cannot be null");
            return false;
        }

        // The list is cleared before the query, so on failure it holds only the rows added before
        // the exception, not the caller's earlier contents.
        dczfTbList.clear();

        Cursor cursor = null;
        try {
            String strSQL;
            // Stays null for the two queries without a placeholder, which is what rawQuery expects
            // when there is nothing to bind.
            String[] selectionArgs = null;
            // task state 9 selects every state
            if(TextUtils.isEmpty(prjId)){
                if(taskState == 9){
                    strSQL = String.format(Locale.getDefault(), "select * from %s",
                            "tb_task_dczf");
                }else {
                    // Locale.US keeps the %d digits in ASCII, so the number stays valid SQL
                    // whatever the device locale. For example, taskState 2 gives "select * from
                    // tb_task_dczf where f_task_state = 2".
                    strSQL = String.format(Locale.US,
                            "select * from %s where f_task_state = %d",
                            "tb_task_dczf", taskState);
                }
            }else {
                // The project id is always bound through the placeholder and never formatted into
                // the SQL text. Only the integer state is inlined.
                selectionArgs = new String[]{prjId};
                if(taskState == 9){
                    strSQL = String.format(Locale.getDefault(),
                            "select * from %s where f_prjid = ?",
                            "tb_task_dczf");
                }else {
                    // For example, prjId "P1" with taskState 3 runs "select * from tb_task_dczf
                    // where f_prjid = ? and f_task_state = 3" with arguments {"P1"}.
                    strSQL = String.format(Locale.US,
                            "select * from %s where f_prjid = ? and f_task_state = %d",
                            "tb_task_dczf", taskState);
                }
            }

            // The format string and the argument array have to match: one ? when prjId is
            // non-empty and none otherwise, which the branches above ensure.
            cursor = m_DbGallery.rawQuery(strSQL,selectionArgs);

            while(cursor.moveToNext()){
                // A fresh object per row, so list entries never share state. This differs from the
                // two single-object methods above.
                TaskDczfTb dczfTb = new TaskDczfTb();

                String strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")),"null","");
                dczfTb.setId(strData);

                dczfTb.setBizid("6");

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")),"null","");
                dczfTb.setPrjid(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")),"null","");
                dczfTb.setMj(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")),"null","");
                dczfTb.setShape(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")),"null","");
                dczfTb.setShape1(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")),"null","");
                dczfTb.setSign(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")),"null","");
                dczfTb.setCloudId(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")),"null","");
                dczfTb.setVipCloudId(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")),"null","");
                dczfTb.setWebCloudId(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")),"null","");
                dczfTb.setRequestId(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ds")),"null","");
                dczfTb.setYjcds(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_ts")),"null","");
                dczfTb.setYjcts(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_yjc_mj")),"null","");
                dczfTb.setYjcmj(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ds")),"null","");
                dczfTb.setZjds(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_ts")),"null","");
                dczfTb.setZjts(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zj_mj")),"null","");
                dczfTb.setZjmj(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_outresult")),"null","");
                dczfTb.setOutresult(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_result")),"null","");
                dczfTb.setResult(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wtlx")),"null","");
                dczfTb.setWtlx(strData);


                // Named taskSt so it does not shadow the taskState parameter used to build the
                // query.
                int taskSt = cursor.getInt(cursor.getColumnIndex("f_task_state"));
                dczfTb.setTaskState(taskSt);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")),"null","");
                dczfTb.setUserid(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")),"null","");
                dczfTb.setAssigntime(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")),"null","");
                dczfTb.setCreatTime(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")),"null","");
                dczfTb.setLastModifyTime(strData);

                int isUploaded = cursor.getInt(cursor.getColumnIndex("f_isuploaded"));
                dczfTb.setUploaded(isUploaded == 1);

                int isMyCreate = cursor.getInt(cursor.getColumnIndex("f_ismycreate"));
                dczfTb.setMyCreate(isMyCreate == 1);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descbefore")),"null","");
                dczfTb.setOutDescBefore(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_datebefore")),"null","");
                dczfTb.setOutDateBefore(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_descafter")),"null","");
                dczfTb.setOutDescAfter(strData);

                strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_dateafter")),"null","");

                dczfTb.setOutDateAfter(strData);

                // f_drone_state and f_drone_time are not copied in this method, so list entries
                // keep the defaults of a new TaskDczfTb for those fields.
                int zjState = cursor.getInt(cursor.getColumnIndex("f_task_state_tj"));
                dczfTb.setTjState(zjState);
                if (cursor.getColumnIndex("f_shape_g") != -1) {
                    strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_g")),"null","");
                    dczfTb.setShapeG(strData);
                }
                if (cursor.getColumnIndex("f_shape_b") != -1) {
                    strData = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape_b")),"null","");
                    dczfTb.setShapeB(strData);
                }

                // Added only after every field is set, so an exception on a row keeps that row out
                // of the list.
                dczfTbList.add(dczfTb);
            }

        } catch (Exception e) {
            // The message comes from e.getMessage(), which may be null, in which case the text
            // "null" is appended.
            success = false;
            e.printStackTrace();
            err.append("getDczfTbsFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"getDczfTbsFromDb error: " + e.getMessage());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        // true means the query ran to the end, not that any rows were found. Check the list size
        // for that.
        return success;
    }
}
