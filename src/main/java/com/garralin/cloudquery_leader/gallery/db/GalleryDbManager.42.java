/*
 * Reads survey-task projects and task patches from a local SQLite database into bean objects, and
 * runs one-off data conversions on tables from older databases. Every method clears the caller's
 * StringBuffer first and reports failure through it plus a false, -1 or null return, while
 * exceptions also go to the error log through m_context. The static m_DbGallery handle is shared
 * by all instances and must be open before any method runs. The project and patch readers hand
 * each loaded bean to further per-object loaders (state, patch count, last picture path), and a
 * failure there stops the whole read.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.dailytask.bean.DczfLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {
    /**
     * Static, so every GalleryDbManager instance queries the same open database; all methods use
     * it unguarded.
     */
    private static SQLiteDatabase m_DbGallery = null;
    /**
     * Used only for the error log and for reading the role ids from shared preferences.
     */
    private Context m_context = null;

    /**
     * 查询任务项目名称
     * @param prjId 不能null
     */
    public String getYbrwPrjNameByIdFromDb(String prjId, StringBuffer buffer){
        // The buffer is cleared but nothing is added to it on any path here; callers can only tell
        // failure by the null return.
        buffer.setLength(0);

        String sql = null;
        Cursor c = null;
        String prjName = null;
        try {
            //1. 从db中查询任务项目名称
            sql = String.format(Locale.getDefault(),"select f_name from %s where f_id = ?"
                    ,"tb_app_task_prj");
            //prjId 为null时按字符串 "null" 查询
            c = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(prjId)});
            // Only the first matching row is read. When no row matches, prjName keeps its initial
            // null, so "not found" and "query failed" both come back as null.
            if (c.moveToNext()) {
                prjName = StringUtil.getString(c.getString(0), "null", "");
            }
            // Returning inside try still runs finally, so the cursor is closed on this path too.
            return prjName;
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.saveErrLog(m_context,"getYbrwPrjNameByIdFromDb error: " + e.getMessage());
        }finally {
            if (c!=null) c.close();
        }
        return null;
    }

    public boolean getYbrwPrjsFromDb(List<TaskPrj> prjList, StringBuffer buffer){
        // Starts true so that an empty result (no rows for biz id "1") reports success with an
        // empty list.
        boolean bFlag = true;
        buffer.setLength(0);
        String sql = null;
        Cursor c = null;
        try {
          if(prjList == null){
              buffer.append("getYbrwPrjsFromDb prjList cannot be null");
              return false;
          }
          // Cleared before querying, so on any failure the list holds only the projects read so
          // far.
          prjList.clear();
          //1. 从db中查询任务项目列表
          sql = String.format(Locale.getDefault(),"select * from %s where f_bizid = '%s'"
                  ,"tb_app_task_prj","1");
          // Only projects with f_bizid '1' are read; the value is inlined as a literal, so no bind
          // arguments are needed.
          c = m_DbGallery.rawQuery(sql, null);
          while (c.moveToNext()) {
              //2.1 id biz_id asign_time  create_time name num  mj userid
              TaskPrj prj = new TaskPrj();
              prj.setId(StringUtil.getString(c.getString(c.getColumnIndex("f_id")), "null", ""));
              prj.setBizId(StringUtil.getString(c.getString(c.getColumnIndex("f_bizid")), "null", ""));
              prj.setPrjName(StringUtil.getString(c.getString(c.getColumnIndex("f_name")), "null", ""));
              prj.setPrjNum(StringUtil.getString(c.getString(c.getColumnIndex("f_num")), "null", ""));
              prj.setArea(StringUtil.getString(c.getString(c.getColumnIndex("f_mj")), "null", ""));
              prj.setCreateTime(StringUtil.getString(c.getString(c.getColumnIndex("f_createtime")), "null", ""));
              prj.setAssignTime(StringUtil.getString(c.getString(c.getColumnIndex("f_assigntime")), "null", ""));
              prj.setUserid(StringUtil.getString(c.getString(c.getColumnIndex("f_userid")), "null", ""));
              //加载projiect 中各个地类图斑的状态，结果不影响返回值
              getTbStateFromDb(prj, buffer);

              //加载projiect 中各个地类图斑的数量
              bFlag = setTbNumToPrj(prj,buffer);
              // An early return on a count failure skips adding this project and reading the rest;
              // finally still closes the cursor.
              if (!bFlag) return bFlag;

              prjList.add(prj);
          }
        } catch (Exception e) {
            e.printStackTrace();
            buffer.append("getYbrwPrjsFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"getYbrwPrjsFromDb error: " + e.getMessage());
            bFlag = false;
        }finally {
            if (c!=null) c.close();
        }

        return bFlag;
    }

    /**
     * @param tbId 不能为null
     * @param gallery 不能为null
     */
    public boolean getYbrwTbByIdFromDb(String tbId,Gallery gallery,StringBuffer buffer){
        // Stays true when no row has this id, leaving the gallery unchanged, so callers cannot
        // tell "not found" from "found" by the return value.
        boolean bFlag = true;
        buffer.setLength(0);

        if (tbId == null) {
            buffer.append("getYbrwTbByIdFromDb tbId cannot be null");
            return false;
        }

        if (gallery == null) {
            buffer.append("getYbrwTbByIdFromDb gallery cannot be null");
            return false;
        }

        String sql = null;
        Cursor c = null;
        try {
            //1. 从db中查询该id地类图斑的信息
            sql = String.format("select * from %s where f_id = ? ", "tb_app_task");
            c = m_DbGallery.rawQuery(sql, new String[]{tbId});
            // A loop rather than a single move: if several rows shared the id, each would
            // overwrite the gallery's fields and the last row wins. Drone state and time are not
            // read here, unlike in the list query.
            while (c.moveToNext()) {
                gallery.setId(StringUtil.getString(c.getString(c.getColumnIndex("f_id")), "null", ""));
                gallery.setTbbh(StringUtil.getString(c.getString(c.getColumnIndex("f_tbbh")), "null", ""));
                gallery.setXzqdm(StringUtil.getString(c.getString(c.getColumnIndex("f_xzqdm")), "null", ""));
                gallery.setXzqmc(StringUtil.getString(c.getString(c.getColumnIndex("f_xzqmc")), "null", ""));
                gallery.setCreatTime(StringUtil.getString(c.getString(c.getColumnIndex("f_createtime")), "null", ""));
                gallery.setAssigntime(StringUtil.getString(c.getString(c.getColumnIndex("f_assigntime")), "null", ""));
                gallery.setLastModifyTime(StringUtil.getString(c.getString(c.getColumnIndex("f_lastmodifytime")), "null", ""));
                gallery.setType(StringUtil.getString(c.getString(c.getColumnIndex("f_type")), "null", ""));
                gallery.setDesc(StringUtil.getString(c.getString(c.getColumnIndex("f_desc")), "null", ""));
                gallery.setSign(StringUtil.getString(c.getString(c.getColumnIndex("f_sign")), "null", ""));
                gallery.setShape(StringUtil.getString(c.getString(c.getColumnIndex("f_shape")), "null", ""));
                gallery.setShape1(StringUtil.getString(c.getString(c.getColumnIndex("f_shape1")), "null", ""));
                gallery.setMj(StringUtil.getString(c.getString(c.getColumnIndex("f_mj")), "null", ""));
                gallery.setCloudId(StringUtil.getString(c.getString(c.getColumnIndex("f_cloudid")), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(c.getString(c.getColumnIndex("f_vipcloudid")), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(c.getString(c.getColumnIndex("f_webcloudid")), "null", ""));
                gallery.setBizid(StringUtil.getString(c.getString(c.getColumnIndex("f_bizid")), "null", ""));
                gallery.setPrjid(StringUtil.getString(c.getString(c.getColumnIndex("f_prjid")), "null", ""));
                // The three int columns are read directly; the two flags count as true only for
                // exactly 1, so 0, 2 or NULL give false.
                gallery.setTaskState(c.getInt(c.getColumnIndex("f_task_state")));
                gallery.setMyCreate(1 == c.getInt(c.getColumnIndex("f_ismycreate")));
                gallery.setUploaded(1 == c.getInt(c.getColumnIndex("f_isuploaded")));
                gallery.setRequestId(StringUtil.getString(c.getString(c.getColumnIndex("f_requestid")), "null", ""));

                // The last picture path is loaded for every row read; if it fails, its result is
                // returned at once, with its message in the shared buffer.
                bFlag = getLastPicPath(gallery,buffer);
                if (!bFlag) return bFlag;
            }
        } catch (Exception e) {
            e.printStackTrace();
            buffer.append("getYbrwTbByIdFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"getYbrwTbByIdFromDb error: " + e.getMessage());
            bFlag = false;
        }finally {
            if (c!=null) c.close();
        }

        return bFlag;
    }

    /**
     * @param prjId     可以为null,为null则查找我的任务下所有任务
     * @param sortType  为null时不排序
     * @param taskState 查询指定任务项目下的指定状态任务，可以为null
     * @param tbbh      查询指定编号的任务图斑 可以为null
     * @param page      页卡查询所有任务时，指定查询的页号，为-1时返回所有查询结果
     * @param galleryList  不能为null
     * @return 查询指定条件条件的图斑总数
     */
    public int getYbrwTbsFromDb(String prjId, SortType sortType, TaskState taskState, String tbbh, int page, List<Gallery> galleryList, StringBuffer buffer) {
        // Stays 0 if the count query yields no row; every failure path returns -1 instead.
        int tbCount = 0;
        buffer.setLength(0);
        if (galleryList == null) {
            buffer.append("getYbrwTbsFromDb galleryList cannot be null");
            return -1;
        }
        galleryList.clear();

        String sql = null;
        Cursor c = null;
        Cursor c2 = null;
        try {
            String sql2 = null;
            // Holds the filter clauses shared by both queries; sorting and paging are appended
            // only after the count query has taken its copy.
            StringBuilder stringBuilder = new StringBuilder();
            //两条查询共用的绑定参数
            List<String> args = new ArrayList<>();
            //1.1 从db中查询(指定prj的)任务图斑列表
            if (TextUtils.isEmpty(prjId)) {
                // Without a project id, only the biz-id filter applies and args stays empty, so
                // the project placeholder is never in the text.
                sql = String.format("select * from %s where f_bizid = '%s' ", "tb_app_task", "1");
                sql2 = String.format("select count(*) as num from %s where f_bizid = '%s' ", "tb_app_task", "1");
            } else {
                sql = String.format("select * from %s where f_bizid = '%s' and f_prjid = ? ", "tb_app_task", "1");
                sql2 = String.format("select count(*) as num from %s where f_bizid = '%s' and f_prjid = ? ", "tb_app_task", "1");
                // Bind arguments are added in the same order their ? placeholders appear, which
                // keeps one array valid for both queries.
                args.add(prjId);
            }

            // A state of 9 adds no state filter, just like a null taskState. Other values are
            // inlined with %d and need no bind argument.
            if (taskState != null && taskState.getState() != 9) {
                stringBuilder.append(String.format(Locale.getDefault(), " and f_task_state = %d ", taskState.getState()));
            }

            if (!TextUtils.isEmpty(tbbh)) {
                // A substring match: tbbh "12" becomes the pattern "%12%", so numbers like "120"
                // or "3125" match too.
                stringBuilder.append(" and f_tbbh like ? ");
                args.add("%" + tbbh + "%");
            }

            // The count query gets only the filters, so it counts every matching patch, not just
            // the current page.
            sql2 += stringBuilder.toString();

            // A null or any other sortType adds no order by clause, so row order is left to
            // SQLite.
            if (sortType == SortType.Desc) {
                stringBuilder.append(" order by f_lastmodifytime desc ");
            } else if (sortType == SortType.Asc) {
                stringBuilder.append(" order by f_lastmodifytime asc ");
            }

            //我的任务列表每次获取 20 条图斑，页卡时获取所有图斑
            if (page >= 0) {
                stringBuilder.append("  Limit " + String.valueOf(20) + " Offset " +
                        String.valueOf(page * 20));
            }

            sql += stringBuilder.toString();

            // Both cursors get the same array, which is valid because they share every
            // placeholder. For example, prjId "p1" with tbbh "7" gives {"p1", "%7%"} for both.
            String[] selectionArgs = args.toArray(new String[0]);
            c = m_DbGallery.rawQuery(sql, selectionArgs);
            c2 = m_DbGallery.rawQuery(sql2, selectionArgs);
            while (c.moveToNext()) {
                Gallery gallery = new Gallery();
                gallery.setId(StringUtil.getString(c.getString(c.getColumnIndex("f_id")), "null", ""));
                gallery.setTbbh(StringUtil.getString(c.getString(c.getColumnIndex("f_tbbh")), "null", ""));
                gallery.setXzqdm(StringUtil.getString(c.getString(c.getColumnIndex("f_xzqdm")), "null", ""));
                gallery.setXzqmc(StringUtil.getString(c.getString(c.getColumnIndex("f_xzqmc")), "null", ""));
                gallery.setCreatTime(StringUtil.getString(c.getString(c.getColumnIndex("f_createtime")), "null", ""));
                gallery.setAssigntime(StringUtil.getString(c.getString(c.getColumnIndex("f_assigntime")), "null", ""));
                gallery.setLastModifyTime(StringUtil.getString(c.getString(c.getColumnIndex("f_lastmodifytime")), "null", ""));
                gallery.setType(StringUtil.getString(c.getString(c.getColumnIndex("f_type")), "null", ""));
                gallery.setDesc(StringUtil.getString(c.getString(c.getColumnIndex("f_desc")), "null", ""));
                gallery.setSign(StringUtil.getString(c.getString(c.getColumnIndex("f_sign")), "null", ""));
                gallery.setShape(StringUtil.getString(c.getString(c.getColumnIndex("f_shape")), "null", ""));
                gallery.setShape1(StringUtil.getString(c.getString(c.getColumnIndex("f_shape1")), "null", ""));
                gallery.setMj(StringUtil.getString(c.getString(c.getColumnIndex("f_mj")), "null", ""));
                gallery.setCloudId(StringUtil.getString(c.getString(c.getColumnIndex("f_cloudid")), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(c.getString(c.getColumnIndex("f_vipcloudid")), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(c.getString(c.getColumnIndex("f_webcloudid")), "null", ""));
                gallery.setBizid(StringUtil.getString(c.getString(c.getColumnIndex("f_bizid")), "null", ""));
                gallery.setPrjid(StringUtil.getString(c.getString(c.getColumnIndex("f_prjid")), "null", ""));
                gallery.setTaskState(c.getInt(c.getColumnIndex("f_task_state")));
                gallery.setMyCreate(1 == c.getInt(c.getColumnIndex("f_ismycreate")));
                gallery.setUploaded(1 == c.getInt(c.getColumnIndex("f_isuploaded")));
                gallery.setRequestId(StringUtil.getString(c.getString(c.getColumnIndex("f_requestid")), "null", ""));
                gallery.setDroneState(c.getInt(c.getColumnIndex("f_drone_state")));
                gallery.setDroneTime(c.getLong(c.getColumnIndex("f_drone_time")));
                // A failed picture-path lookup stops the read and returns -1, leaving the list
                // with the patches already added.
                if (!getLastPicPath(gallery, buffer)) {
                    return -1;
                }

                galleryList.add(gallery);
            }

            // The count query returns one row aliased "num". With 45 matching patches and page 2,
            // the list holds 5 patches while 45 is returned.
            if (c2.moveToNext()) {
                tbCount = c2.getInt(c2.getColumnIndex("num"));
            }

            // The finally block still closes both cursors on this return.
            return tbCount;
        } catch (Exception e) {
            e.printStackTrace();
            buffer.append("getYbrwTbsFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"getYbrwTbsFromDb error: " + e.getMessage());
        }finally {
            if (c!=null) c.close();
            if (c2!=null) c2.close();
        }

        return -1;
    }

    /**
     * 对之前数据库的二次更新 将创建时间转为毫秒值
     */
    public boolean handleCreateTimeInDb(StringBuffer buffer) {
        buffer.setLength(0);
        String sql = null;
        Cursor c = null;
        try {
            //1.1 从db中查询
            sql = String.format("select f_id, f_createtime from %s",
                    "basic");
            c = m_DbGallery.rawQuery(sql, null);
            while (c.moveToNext()) {
                String f_id = c.getString(0);
                String createTime = c.getString(1);

                // Values for which StringUtil.getLong gives non-zero are taken as already
                // converted and skipped, so a second run leaves them untouched.
                if(StringUtil.getLong(createTime,0) != 0){
                    continue;
                }
                long time;
                try{
                    // SimpleDateFormat uses the device's default time zone, so the same text can
                    // become different millisecond values on devices set to other zones.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    time = sdf.parse(createTime).getTime();
                    createTime = String.valueOf(time);
                }catch (Exception e){
                    e.printStackTrace();
                    // Text that does not fit the pattern, including null, falls back to this fixed
                    // millisecond value, so every visited row gets some numeric time.
                    createTime = "1546142400000";
                }

                sql = String.format("update %s set f_createtime=? where f_id = ?",
                        "basic");
                // Each row is updated on its own while the cursor is still open, with no
                // transaction; if an update throws, the rows already updated stay converted.
                m_DbGallery.execSQL(sql, new Object[]{createTime, f_id});
            }

        } catch (Exception e) {
            e.printStackTrace();
            buffer.append("handleCreateTimeInDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"handleCreateTimeInDb error: " + e.getMessage());
            return false;
        }finally {
            if (c!=null) c.close();
        }

        return true;
    }

    /**
     * 根据当前角色id 更新数据库中外调核查未定义(f_level = 0)的级别
     */
    public boolean handleDczfLevelInDb(StringBuffer buffer) {
        buffer.setLength(0);
        String sql = null;
        Cursor c = null;
        try {
            //1.1 从db中查询level为0即未定义的权限级别在任务项目中的记录
            sql = String.format(Locale.getDefault(),"select count(*) from %s where f_level = 0",
                    "tb_task_dczf_prj");
            c = m_DbGallery.rawQuery(sql, null);
            // The count query returns exactly one row, so the loop body runs once and sets the
            // flag only when at least one project has level 0.
            boolean isToHandleData = false;         //是否需要处理
            while (c.moveToNext()) {
                int num = c.getInt(0);
                if (num>0){
                    isToHandleData = true;
                }
            }

            //2 从本地配置获取当前角色id
            if (isToHandleData){
                // Comes from the "user" preferences under key "roleids", with "" when absent;
                // DczfLevelDef decides the level from this string.
                String roleIds = (String) SharedPrefrencesUtil.getData(m_context, "user", "roleids","");
                //3 根据当前角色id给 mycreate=1 的项目赋权限级别
                int dczfLevel = DczfLevelDef.getFromRoleIds(roleIds);
                // Only level-0 projects that have at least one task with f_ismycreate = 1 get the
                // new level; other level-0 projects stay at 0 and are counted again on the next
                // call.
                sql = String.format(Locale.getDefault(),"update %s set f_level = %d where f_level = 0 and f_id in " +
                                "(select f_prjid from %s where f_ismycreate = 1)",
                        "tb_task_dczf_prj",dczfLevel,"tb_task_dczf");
                m_DbGallery.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
            buffer.append("handleDczfLevelInDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"handleDczfLevelInDb error: " + e.getMessage());
            return false;
        }finally {
            if (c!=null) c.close();
        }

        return true;
    }

    /**
     * 转换数据库中以前的外调核查图斑状态值 f_task_state 和 f_task_state_tj
     */
    public boolean handleDczfStateInDb(StringBuffer buffer) {
        buffer.setLength(0);
        String sql = null;
        try {
            //1 f_task_state = 0 时，置为 0，f_task_state_tj 置为 0
            sql = String.format(Locale.getDefault(),"update %s set f_task_state = %d, f_task_state_tj = %d " +
                            "where f_task_state = %d", "tb_task_dczf", 0, 0, 0);
            m_DbGallery.execSQL(sql);
            //2 f_task_state = 1 时，置为 1，f_task_state_tj 置为 0
            sql = String.format(Locale.getDefault(),"update %s set f_task_state = %d, f_task_state_tj = %d " +
                            "where f_task_state = %d", "tb_task_dczf", 1, 0, 1);
            m_DbGallery.execSQL(sql);
            //3 f_task_state = 3 时，置为 4，f_task_state_tj 置为 0
            sql = String.format(Locale.getDefault(),"update %s set f_task_state = %d, f_task_state_tj = %d " +
                            "where f_task_state = %d", "tb_task_dczf", 4, 0, 3);
            m_DbGallery.execSQL(sql);
            //4 f_task_state = 2 时，置为 1，f_task_state_tj 置为 2
            sql = String.format(Locale.getDefault(),"update %s set f_task_state = %d, f_task_state_tj = %d " +
                            "where f_task_state = %d", "tb_task_dczf", 1, 2, 2);
            m_DbGallery.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            buffer.append("handleDczfStateInDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"handleDczfStateInDb error: " + e.getMessage());
            return false;
        }

        return true;
    }

}
