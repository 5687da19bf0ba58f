/*
 * Reads gallery records and daily-task data from a local SQLite database held in one static
 * connection, and maps the rows onto Gallery objects and task beans. The two list methods build a
 * SELECT with a fixed column order, add filter clauses with bound arguments, then walk the cursor
 * by position, filling each Gallery and calling getLastPicPath and getGalleryServerIdById for
 * every row. String bizId codes pick the task or project table and the typed bean that other
 * helpers of this class fill in. Most methods report through a boolean or null result and write
 * error text into the caller's StringBuffer, which several of them clear first.
 */
package com.garralin.cloudquery_leader.gallery.db;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.entity.TaskLayerConfig;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Query side of the gallery store; every method here reads through m_DbGallery and writes errors
 * into the caller-supplied StringBuffer instead of throwing, apart from getTaskPrjFromDbByPrjId
 * with a null bizId.
 */
public class GalleryDbManager {
    /**
     * Static, so one connection is shared by every instance; only getTaskLayerConfig checks it for
     * null, while the other methods hit a NullPointerException inside their try blocks and return
     * false or null.
     */
    private static SQLiteDatabase m_DbGallery = null;   //gallery数据数据库连接
    /**
     * In the code shown it is used only as the context argument for LogManager.saveErrLog.
     */
    private Context m_context;

    /**
     * 从数据库中, 获取多页的共享图斑信息
     *
     * @param galleries ：当前页的共享图斑
     * @param filter:当前分页的过滤条件
     * @param getCollect：是否仅仅获取收藏的内容
     * @param page:当前的page
     * @param msg:输出消息
     * @return
     */
    public boolean getShareGalleryListFromDb(List<Gallery> galleries, FilterBean filter,
                                             boolean getCollect, int page, StringBuffer msg) {
        // Both outputs are reset so they hold only this call's result; galleries and msg must be
        // non-null, because these calls run before the try block.
        msg.setLength(0);
        galleries.clear();

        // 条件查询(表结构：f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type,
        // f_desc, f_shape, f_issyned, f_isdeled, f_iscollect,f_isapply,f_cloudId,f_vipCloudId,f_webCloudId
        StringBuffer sqlQuery = new StringBuffer();
        // The read loop below takes columns by position with index++, so the order here must match
        // the setter order exactly; adding or moving a column means changing both places.
        sqlQuery.append(String.format(
                "select f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, "
                        + "f_deletetime, f_type, f_desc, f_shape, f_issyned, "
                        + "f_isdeled, f_iscollect ,f_isapply,f_cloudId,f_vipCloudId,"
                        + "f_webCloudId,f_isDrawShape, f_enableDrawShape,f_GalleryName,f_isMyCreate "
                        + ",f_lon ,f_lat,f_fromId, f_requestid"
                        + " from %s ",
                "basic"));

        StringBuffer sqlWhere = new StringBuffer();
        // Holds the bound values in the same order as the "?" placeholders appended to sqlWhere.
        List<String> whereArgs = new ArrayList<String>();

        // 加入过滤条件
        if (null != filter && null != filter.getFilters()
                && filter.getFilters().size() > 0) {
            List<String> typeList = new ArrayList<String>();
            List<String> isCloudList = new ArrayList<String>();

            // Every filter string goes to exactly one list: the two submission-state labels go to
            // isCloudList and anything else is treated as a type, e.g. ["实地调研","已提交"] gives
            // typeList ["实地调研"] and isCloudList ["已提交"]. A non-empty filter list therefore always
            // produces a where clause.
            for (String type : filter.getFilters()) {
                if (type.equals("已提交") || type.equals("未提交")) {
                    isCloudList.add(type);
                } else {
                    typeList.add(type);
                }
            }

            if (typeList.size() != 0) {
                sqlWhere.append("where (");
                for (int j = 0; j < typeList.size(); j++) {
                    // "其他" matches every type outside the fixed list, using literals and no
                    // placeholder, so whereArgs gets nothing for it. It is wrapped in parentheses
                    // only when other types follow, so its and-chain groups before the surrounding
                    // or.
                    if (typeList.get(j).equals("其他")) {
                        if (typeList.size() > 1) {
                            sqlWhere.append(" (");
                        }
                        sqlWhere.append(" f_type != '实地调研' and  "+
                                        "f_type != '检查督导' and " +
                                        "f_type !='农房审批' and " +
                                        "f_type !='批后监管' and " +
                                        "f_type != '耕地保护' and " +
                                        "f_type != '整治项目跟踪'and " +
                                        "f_type != '土地违法巡查'and " +
                                        "f_type != '矿山违法巡查'and " +
                                        "f_type != '地质灾害隐患点巡查'and " +
                                        "f_type != '测量标志点巡查'");
                        if (typeList.size() > 1) {
                            sqlWhere.append(" )");
                        }
                    } else {
                        sqlWhere.append(" f_type= ?");
                        whereArgs.add(typeList.get(j));
                    }
                    // Types are joined with or; for ["A","B"] the clause becomes "where ( f_type=
                    // ? or  f_type= ?  ) " with args [A, B].
                    if (j != typeList.size() - 1) {
                        sqlWhere.append(" or ");
                    }
                }
                sqlWhere.append("  ) ");
            }

            StringBuilder isCloudBuilder = new StringBuilder();
            if (isCloudList.size() != 0) {
                for (String cloud : isCloudList) {
                    // "已提交" matches f_isapply = 1, and the other label matches 0 or NULL. With
                    // both labels the parts are ORed, which matches every row: " f_isapply =1  or
                    // f_isapply =0 or f_isapply isNull ".
                    if (cloud.equals("已提交")) {
                        isCloudBuilder.append(isCloudBuilder.length() == 0 ? " f_isapply =1 " : " or f_isapply =1 ");
                    } else {
                        isCloudBuilder.append(isCloudBuilder.length() == 0 ? " f_isapply =0 or f_isapply isNull " :
                                " or f_isapply =0 or f_isapply isNull ");
                    }
                }
            }
            if (isCloudBuilder.length() != 0) {
                // Opens the where clause if no type clause was written, and otherwise joins with
                // and. The whole submission group is parenthesized so its inner ors cannot escape
                // the and.
                if(sqlWhere.length() == 0){
                    sqlWhere.append(" where ");
                    sqlWhere.append("(");
                }else{
                    sqlWhere.append(" and (");
                }
                sqlWhere.append(isCloudBuilder);
                sqlWhere.append(")");
            }

            // 是否过滤只有收藏的
            if (getCollect) {
                sqlWhere.append(" and f_iscollect=1 ");
            }
        } else {
            // 是否过滤只有收藏的
            if (getCollect) {
                // With no filters nothing has opened the where clause yet, so the collect test
                // starts it.
                sqlWhere.append(" where f_iscollect=1 ");
            }
        }

        // 查询方式(排序)
        if (null != filter && null != filter.getSortField()) {
            // Ordering is added only when a sort field is set and the sort is ASC or DESC. The
            // field name is appended as text because SQL placeholders can bind values but not
            // column names.
            if (filter.getSort() == FilterBean.SortInfo.ASC) {
                sqlWhere.append(" order by " + filter.getSortField());
            } else if (filter.getSort() == FilterBean.SortInfo.DESC) {
                sqlWhere.append(" order by " + filter.getSortField() + " desc ");
            }
        }

        // 如果指定page参数，每页20条
        if (page >= 0) {
            sqlWhere.append("  Limit "
                    + String.valueOf(20)
                    + " Offset "
                    + String.valueOf(page
                    * 20));
        }

        String sql = sqlQuery.toString() + sqlWhere.toString();
        Log.i("sql", sql);

        // 执行查询
        Cursor cursor = null;
        try {
            // toArray keeps the insertion order, which matches the order of the placeholders.
            cursor = m_DbGallery.rawQuery(sql, whereArgs.toArray(new String[0]));
            while (cursor.moveToNext()) {
                Gallery gallery = new Gallery();
                int index = 0;
                gallery.setId(cursor.getString(index++));
                gallery.setName(StringUtil.getString(cursor.getString(index++), "null", ""));
                String createTime = cursor.getString(index++);
                // Create time may be stored either as epoch milliseconds or as formatted text.
                // When it does not parse to a non-zero long (default 0), it is parsed as
                // "yyyy-MM-dd HH:mm:ss" in the default time zone, e.g. "2020-01-02 03:04:05"
                // becomes its millisecond value. If that also fails, a fixed millisecond string is
                // used, so the setter always gets a number string.
                long lTime = StringUtil.getLong(createTime, 0);
                if (lTime==0){
                    try{
                        Date date =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(createTime);
                        createTime=String.valueOf(date.getTime());
                    }catch(Exception e){
                        e.printStackTrace();
                        createTime="1546142400000";
                    }
                }
                gallery.setCreatTime(createTime);
                gallery.setLastModifyTime(cursor.getString(index++));
                gallery.setSynTime(cursor.getString(index++));
                gallery.setDeleteTime(cursor.getString(index++));
                gallery.setType(cursor.getString(index++));
                gallery.setDesc(cursor.getString(index++));
                gallery.setShape(cursor.getString(index++));
                gallery.setSyn(cursor.getInt(index++) == 1);
                gallery.setDel(cursor.getInt(index++) == 1);
                gallery.setCollect(cursor.getInt(index++) == 1);
                gallery.setApply(cursor.getInt(index++) == 1);
                gallery.setCloudId(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setDrawShape(cursor.getInt(index++) == 1);
                gallery.setEnableDrawShape(cursor.getInt(index++) == 1);
                // Runs in the middle of the row, before the remaining columns are read. A false
                // result stops the whole listing and returns false, leaving the rows already added
                // in galleries and whatever text getLastPicPath put in msg.
                if(!getLastPicPath(gallery, msg)) {
                    cursor.close();
                    return false;
                }
                gallery.setGalleryName(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setMyCreate(cursor.getInt(index++) == 1);
                gallery.setLon(cursor.getDouble(index++));
                gallery.setLat(cursor.getDouble(index++));
                gallery.setFromId(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setRequestId(StringUtil.getString(cursor.getString(index++), "null", ""));
                // One extra lookup per row, sharing the same msg; a "null" result is stored as "".
                String serverID = getGalleryServerIdById(gallery.getId(), msg);
                gallery.setServerId(StringUtil.getString(serverID, "null", ""));

                galleries.add(gallery);
            }
            cursor.close();
        } catch (Exception e) {
            msg.append("getGalleryListFromDb error: ");
            msg.append(e.toString());
            LogManager.saveErrLog(m_context, "getGalleryListFromDb error: " + e.getMessage());
            if (null != cursor)
                cursor.close();
            return false;
        }

        return true;
    }

    /**
     * 从数据中， 获取当前的图斑：
     * @param tasks:所有指定任务的图斑
     * @param taskType:任务的类型
     * @param msg:返回的消息
     */
    public boolean getTaskGrallerysByName(List<Gallery> tasks, String taskType, StringBuffer msg) {
        // Unlike the list method above, msg is cleared only on this path, so later error text is
        // appended to whatever the caller passed in.
        if (tasks == null) {
            msg.setLength(0);
            msg.append("galleries 为 null");
            return false;
        }
        tasks.clear();

        // 条件查询(表结构：f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type,
        // f_desc, f_shape, f_issyned, f_isdeled, f_iscollect,f_isapply,f_cloudId,f_vipCloudId,f_webCloudId
        StringBuilder sqlQuery = new StringBuilder();
        sqlQuery.append(String.format(
                "select f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, "
                        + "f_deletetime, f_type, f_desc, f_shape, f_issyned, "
                        + "f_isdeled, f_iscollect ,f_isapply,f_cloudId,f_vipCloudId, "
                        + "f_webCloudId, f_isDrawShape, f_enableDrawShape,f_GalleryName,f_isMyCreate "
                        + ",f_lon ,f_lat,f_fromId,f_gallery_type,f_tbbh, f_tbmj,f_xzqdm "
                        + ",f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx "
                        + ",oriType , oriId, f_requestid"
                        + " from %s ",
                "basic"));

        // 加入过滤条件
        StringBuilder sqlWhere = new StringBuilder();
        // Only rows whose gallery type is '908' and whose task type equals the bound argument are
        // returned.
        sqlWhere.append(" where f_gallery_type = '908'");
        sqlWhere.append(" and f_tasktype = ?");
        String sql = sqlQuery.toString() + sqlWhere.toString();
        Log.i("sql", sql);

        // 执行查询
        Cursor cursor = null;
        try {
            // String.valueOf turns a null taskType into the text "null", so the query runs and
            // matches that literal instead of failing.
            cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(taskType)});
            while (cursor.moveToNext()) {
                Gallery gallery = new Gallery();
                int index = 0;
                gallery.setId(cursor.getString(index++));
                gallery.setName(StringUtil.getString(cursor.getString(index++), "null", ""));
                String createTime = cursor.getString(index++);
                long lTime = StringUtil.getLong(createTime, 0);
                if (lTime == 0){
                    try{
                        // Same fallback as in getShareGalleryListFromDb, except the formatter uses
                        // the default locale implicitly.
                        Date date =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createTime);
                        createTime=String.valueOf(date.getTime());
                    }catch(Exception e){
                        e.printStackTrace();
                        createTime="1546142400000";
                    }
                }
                gallery.setCreatTime(createTime);
                gallery.setLastModifyTime(cursor.getString(index++));
                gallery.setSynTime(cursor.getString(index++));
                gallery.setDeleteTime(cursor.getString(index++));
                gallery.setType(cursor.getString(index++));
                gallery.setDesc(cursor.getString(index++));
                gallery.setShape(cursor.getString(index++));
                gallery.setSyn(cursor.getInt(index++) == 1);
                gallery.setDel(cursor.getInt(index++) == 1);
                gallery.setCollect(cursor.getInt(index++) == 1);
                gallery.setApply(cursor.getInt(index++) == 1);
                gallery.setCloudId(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setDrawShape(cursor.getInt(index++) == 1);
                gallery.setEnableDrawShape(cursor.getInt(index++) == 1);
                if(!getLastPicPath(gallery, msg)) {
                    cursor.close();
                    return false;
                }
                gallery.setGalleryName(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setMyCreate(cursor.getInt(index++) == 1);
                gallery.setLon(cursor.getDouble(index++));
                gallery.setLat(cursor.getDouble(index++));
                gallery.setFromId(StringUtil.getString(cursor.getString(index++), "null", ""));
                // The where clause limits rows to f_gallery_type '908', so this parses to 908 for
                // those rows. A value that is not an integer throws, and the catch below then
                // aborts the whole query.
                gallery.setGalleryType(Integer.valueOf(cursor.getString(index++)));
                gallery.setTbbh(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setTbmj(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setXzqdm(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setXzqmc(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setTaskType(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setAssigntime(StringUtil.getString(cursor.getString(index++), "null", ""));
                // Status is read as an int, unlike the string columns around it, which have their
                // "null" text mapped to "".
                gallery.setStatu(cursor.getInt(index++));
                gallery.setTaskName(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setTblx(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setOriType(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setOriId(StringUtil.getString(cursor.getString(index++), "null", ""));
                gallery.setRequestId(StringUtil.getString(cursor.getString(index++), "null", ""));
                String serverID = getGalleryServerIdById(gallery.getId(), msg);
                gallery.setServerId(StringUtil.getString(serverID, "null", ""));
                tasks.add(gallery);
            }
            cursor.close();
        } catch (Exception e) {
            msg.append("getTaskGrallerysByName error: ");
            msg.append(e.toString());
            LogManager.saveErrLog(m_context, "getTaskGrallerysByName error: " + e.getMessage());
            if (null != cursor)
                cursor.close();
            return false;
        }

        return true;
    }

    /**
     * 根据bizId和prjId， 获取任务图斑的最后一张照片
     * @param prjId:图斑的prjId
     * @param bizId:图斑的业务Id
     * @param gallery:返回的gallery
     * @param msg:返回的消息
     * @return
     */
    public boolean getTaskLastPicFromDb(String prjId, String bizId, Gallery gallery, StringBuffer msg) {
        // Null ids return false without writing anything to msg.
        if (prjId == null) {
            return false;
        }
        if (bizId == null) {
            return false;
        }

        // 执行查询
        Cursor cursor = null;
        try {
            String sTableName;

            // The table comes from the bizId code. Null, empty or unknown codes give an empty
            // name, and code "1" maps to tb_app_task, which is rejected here, so only codes 2 to 6
            // reach the query.
            sTableName = getTaskTbTableNameByBizid(bizId);
            if (TextUtils.isEmpty(sTableName) || sTableName.equals("tb_app_task")) {
                return false;
            }

            String sql = String.format(
                    Locale.getDefault(),
                    "select * from %s " + "where f_prjid = ?",
                    sTableName);
            cursor = m_DbGallery.rawQuery(sql, new String[]{prjId});
            // Only the first row with this project id is used; its f_id becomes the gallery id
            // passed to getLastPicPath.
            if (cursor.moveToNext()) {
                String id = StringUtil.getString(
                        cursor.getString(cursor.getColumnIndex("f_id")),
                        "null",
                        "");
                // A null gallery is replaced by a local instance, which the caller never sees, so
                // in that case only the boolean result comes back.
                if (null == gallery) {
                    gallery = new Gallery();
                }
                gallery.setId(id);
                if(!getLastPicPath(gallery, msg))
                    return false;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.saveErrLog(m_context, "getTaskLastPicFromDb error: " + e.getMessage());
        } finally {
            if (null != cursor)
                cursor.close();
        }

        // Reached when no row matches or an exception was caught; on an exception the error is
        // logged but msg is not set.
        return false;
    }

    /**
     * 从数据库表读取某一条数据
     *
     * @param config ：TaskLayerConfig 表记录
     */

    public boolean getTaskLayerConfig(TaskLayerConfig config,
                                      StringBuffer msg) {
        msg.setLength(0);

        if (null == m_DbGallery) {
            msg.append("addTaskLayerConfig--m_DbGallery isNull");
            return false;
        }

        if (null == config) {
            msg.append("addTaskLayerConfig--config isNull");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = "select * from task_layer where f_taskid = ?";
            // The task id already held by config is the lookup key, and the first matching row's
            // fields overwrite config in place.
            cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(config.getTaskId())});
            // When no row matches, config is left unchanged and the method still returns true, so
            // true means the query ran, not that a record was found.
            if (cursor.moveToNext()) {
                String taskId = cursor.getString(cursor
                        .getColumnIndex("f_taskid"));
                String taskName = cursor.getString(cursor
                        .getColumnIndex("f_taskname"));
                int isBz = cursor.getInt(cursor
                        .getColumnIndex("f_bz"));
                int xsxg = cursor.getInt(cursor
                        .getColumnIndex("f_xsxg"));
                int color = cursor.getInt(cursor
                        .getColumnIndex("f_color"));
                config.setTaskId(taskId);
                config.setTaskName(taskName);
                config.setIsBz(isBz);
                config.setXsxg(xsxg);
                config.setColor(color);
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.saveErrLog(m_context,"getTaskLayerConfig error: " + e.getMessage());
            msg.append(e.getMessage());
            if (null != cursor)
                cursor.close();
            return false;
        }
    }

    /**
     * 根据bizId和prjId， 获取任务项目
     * @param bizId:任务的类型
     * @param prjId:任务的Id
     * @param msg:返回的信息
     */
    public TaskPrj getTaskPrjFromDbByPrjId(String bizId, String prjId, StringBuffer msg) {
        // bizId.equals is called first, so a null bizId throws NullPointerException to the caller.
        // Code "1" returns null without querying. Every other known code creates its own bean, has
        // a helper fill it by prjId, and returns it only if that helper succeeds; otherwise
        // execution falls through to null.
        if (bizId.equals("1")) {
            return null;
        } else if (bizId.equals("3")) { // 日常巡查
            TaskXcJgPrj taskPrj = new TaskXcJgPrj();
            boolean success = getRcxcPrjByPrjid(prjId, taskPrj, msg);
            if (success) {
                return taskPrj;
            }
        } else if (bizId.equals("4")) { // 项目监管
            TaskXcJgPrj taskPrj = new TaskXcJgPrj();
            boolean success = getXmjgPrjByPrjid(prjId, taskPrj, msg);
            if (success) {
                return taskPrj;
            }
        } else if (bizId.equals("2")) {
            TaskWjbsPrj taskPrj = new TaskWjbsPrj();
            boolean success = getWjbsPrjByPrjid(prjId, taskPrj, msg);
            if (success) {
                return taskPrj;
            }
        } else if (bizId.equals("5")) {
            TaskXfjbPrj taskPrj = new TaskXfjbPrj();
            boolean success = getXfjbPrjByPrjid(prjId, taskPrj, msg);
            if (success) {
                return taskPrj;
            }
        } else if (bizId.equals("6")) {
            TaskDczfPrj taskPrj = new TaskDczfPrj();
            boolean success = getDczfPrjByPrjid(prjId, taskPrj, msg);
            if (success) {
                return taskPrj;
            }
        } else if ("-7".equals(bizId)) {
            TaskLzgdPrj taskPrj = new TaskLzgdPrj();
            boolean success = getLzgdPrjByPrjid(prjId, taskPrj, msg);
            if (success) {
                return taskPrj;
            }
        } else if ("7".equals(bizId)) {
            TaskJflzPrj taskPrj = new TaskJflzPrj();
            boolean success = getJflzPrjByPrjid(prjId, taskPrj, msg);
            if (success) {
                return taskPrj;
            }
        }

        return null;
    }

    /**
     * 根据bizId， 获取任务项目的表的名称
     *
     * @param bizId ：业务类型
     * @return
     */
    public String getTaskPrjTableNameByBizid(String bizId) {
        // Null or empty codes and unknown codes give null. "-7" and "7" share one table, and each
        // table is the matching task-spot table name with a _prj suffix, e.g. "3" gives
        // tb_task_rcxc_prj here and tb_task_rcxc in getTaskTbTableNameByBizid.
        if (TextUtils.isEmpty(bizId)) {
            return null;
        } else if (bizId.equals("1")) {
            return "tb_app_task_prj";
        } else if (bizId.equals("2")) {
            return "tb_task_wjbs_prj";
        } else if (bizId.equals("3")) {
            return "tb_task_rcxc_prj";
        } else if (bizId.equals("4")) {
            return "tb_task_xmjg_prj";
        }else if (bizId.equals("5")) {
            return "tb_task_complaint_prj";
        }else if (bizId.equals("6")) {
            return "tb_task_dczf_prj";
        } else if ("-7".equals(bizId)) {
            return "tb_app_task_lzgd_prj";
        } else if ("7".equals(bizId)) {
            return "tb_app_task_lzgd_prj";
        }

        return null;
    }

    /**
     * 根据bizId， 获取任务图斑的表的名称
     *
     * @param bizId ：业务类型
     * @return
     */
    public String getTaskTbTableNameByBizid(String bizId) {
        // Has no entries for "-7" or "7", so those codes give null here, and getTaskLastPicFromDb
        // returns false for them.
        if (TextUtils.isEmpty(bizId)) {
            return null;
        } else if (bizId.equals("1")) {
            return "tb_app_task";
        } else if (bizId.equals("2")) {
            return "tb_task_wjbs";
        } else if (bizId.equals("3")) {
            return "tb_task_rcxc";
        } else if (bizId.equals("4")) {
            return "tb_task_xmjg";
        }else if (bizId.equals("5")) {
            return "tb_task_complaint";
        }else if (bizId.equals("6")) {
            return "tb_task_dczf";
        }

        return null;
    }

    //根据bizId，获取对应业务的任务图斑
    public Gallery getTaskTbByIdFromDb(String bizId, String tbId,
                                       StringBuffer msg) {
        // Comparisons put the constant first, so a null or unlisted bizId, including "-7", returns
        // null. Each branch fills a bean of its own type through a helper and returns it as a
        // Gallery; code "7" returns a TaskJflzFw. A failed helper leaves its text in msg and the
        // method returns null.
        msg.setLength(0);

        if ("2".equals(bizId)) {
            TaskWjbsTb taskTb = new TaskWjbsTb();
            boolean success = getWjbsTbByIdFromDb(tbId, taskTb, msg);
            if (success) {
                return taskTb;
            }
        } else if ("3".equals(bizId)) {
            TaskXcJgTb taskTb = new TaskXcJgTb();
            boolean success = getRcxcTbByIdFromDb(tbId, taskTb, msg);
            if (success) {
                return taskTb;
            }
        } else if ("4".equals(bizId)) {
            TaskXcJgTb taskTb = new TaskXcJgTb();
            boolean success = getXmjgTbByIdFromDb(tbId, taskTb, msg);
            if (success) {
                return taskTb;
            }
        }  else if ("5".equals(bizId)) {
            TaskXfjbTb taskTb = new TaskXfjbTb();
            boolean success = getXfjbTbByIdFromDb(tbId, taskTb, msg);
            if (success) {
                return taskTb;
            }
        }else if ("6".equals(bizId)) {
            TaskDczfTb taskTb = new TaskDczfTb();
            boolean success = getDczfTbByIdFromDb(tbId, taskTb, msg);
            if (success) {
                return taskTb;
            }
        } else if ("1".equals(bizId)) {
            Gallery taskTb = new Gallery();
            boolean success = getYbrwTbByIdFromDb(tbId, taskTb, msg);
            if (success) {
                return taskTb;
            }
        }else if ("7".equals(bizId)) {
            TaskJflzFw fwData = new TaskJflzFw();
            boolean success = getJflzById(tbId, fwData, msg);
            if (success) {
                return fwData;
            }
        }

        return null;
    }
}
