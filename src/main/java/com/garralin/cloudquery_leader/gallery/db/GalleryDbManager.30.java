/*
 * Reads task and gallery rows from a shared SQLite database into caller-supplied lists, reporting
 * failure through a boolean result plus an error message written into a StringBuffer. The two
 * getRcxcTbsFromDb overloads query tb_task_rcxc for f_bizid '3', optionally narrowed by f_prjid
 * and by one or several task states, and map each row into a TaskXcJgTb by column name.
 * getShareGalleryListFromDb builds a SQL string for the basic table from a FilterBean, a task
 * type, a collect-only flag and a page index, then maps each row into a Gallery by column
 * position. Every method clears the error buffer and the output list first, and all of them depend
 * on the static m_DbGallery having been assigned beforehand.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager
{
    /**
     * Static, so every instance queries the same database; it must be assigned before any query
     * method runs, and a null value fails inside each method's try block and is reported as an
     * error.
     */
    private static SQLiteDatabase m_DbGallery;

    /**
     * Used here only as the context passed to LogManager.saveErrLog when a query fails.
     */
    private Context m_context;

    /**
     * Fills xcjgTbList with matching tb_task_rcxc rows; returns true even when no row matches, and
     * false on a null list or any exception, with strErrorInfo holding the reason.
     */
    public boolean getRcxcTbsFromDb(String userName, int taskState, List<TaskXcJgTb> xcjgTbList, StringBuffer strErrorInfo) {
        strErrorInfo.setLength(0);
        Cursor cursor = null;

        // The null check comes before clear() so a null list gives a message instead of an
        // exception.
        if(xcjgTbList == null){
            strErrorInfo.append("getRcxcTbsFromDb xcjgTbList cannot be null");
            return false;
        }
        xcjgTbList.clear();

        try {
            String strSql = "";
            String[] selectionArgs = null;
            // An empty or null userName drops the f_prjid condition, so tasks of every project are
            // returned.
            if (TextUtils.isEmpty(userName)) {
                // A taskState of 9 drops the state condition, so every state is selected.
                if (taskState == 9)//全部任务
                {
                    strSql = String.format(Locale.getDefault(),
                            "select * from %s where f_bizid = '%s'",
                            "tb_task_rcxc", "3");
                }else {
                    // Locale.US keeps the %d digits ASCII; under a locale with other digit shapes
                    // the formatted number would not match the stored integer.
                    strSql = String.format(Locale.US,
                            "select * from %s where f_bizid = '%s' and f_task_state = %d",
                            "tb_task_rcxc", "3", taskState);
                }
            } else {
                // userName is bound to the "?" placeholder rather than formatted into the SQL
                // text, so quotes in it cannot change the statement.
                selectionArgs = new String[]{userName};
                if (taskState == 9)//全部任务
                {
                    strSql = String.format(Locale.getDefault(),
                            "select * from %s where f_bizid = '%s' and f_prjid = ?",
                            "tb_task_rcxc", "3");
                } else {
                    strSql = String.format(Locale.US,
                            "select * from %s where f_bizid = '%s' and f_prjid = ? and f_task_state = %d",
                            "tb_task_rcxc", "3", taskState);
                }
            }
            // selectionArgs stays null on the no-user branches, matching SQL that has no
            // placeholder.
            cursor = m_DbGallery.rawQuery(strSql, selectionArgs);
            while (cursor.moveToNext()) {

                TaskXcJgTb tb = new TaskXcJgTb();

                // Columns are looked up by name, so column order in the table does not matter; if
                // a column is missing, getColumnIndex returns -1, the read throws, and the method
                // returns false.
                tb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                tb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                tb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                tb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                tb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                tb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                tb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")),"null",""));
                tb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")),"null",""));
                tb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                tb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                tb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                tb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                tb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                tb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                tb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                tb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                // getInt on a NULL column yields 0, so an unset state reads as 0.
                tb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                // Only the stored value 1 counts as true; 0, NULL and any other number read as
                // false.
                tb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                tb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                xcjgTbList.add(tb);
            }

            return true;

        } catch (Exception e0) {
            e0.printStackTrace();
            strErrorInfo.append("getRcxcTbsFromDb error: " + e0.getMessage());
            LogManager.saveErrLog(m_context, "getRcxcTbsFromDb error: " + e0.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Reached only after the catch block; rows added before the exception remain in
        // xcjgTbList.
        return false;
    }

    /**
     * Same query and row mapping as the single-state overload, but it accepts a list of states; an
     * empty list, or one containing 9, selects every state.
     */
    public boolean getRcxcTbsFromDb(String userName, List<Integer> taskStateList, List<TaskXcJgTb> xcjgTbList, StringBuffer strErrorInfo) {
        strErrorInfo.setLength(0);
        Cursor cursor = null;

        if(xcjgTbList == null){
            strErrorInfo.append("getRcxcTbsFromDb xcjgTbList cannot be null");
            return false;
        }
        xcjgTbList.clear();

        try {
            String strSql = "";
            String[] selectionArgs = null;
            if (TextUtils.isEmpty(userName)) {
                if (CollectionUtil.isEmpty(taskStateList) || taskStateList.contains(9))//全部任务
                {
                    strSql = String.format(Locale.getDefault(),
                            "select * from %s where f_bizid = '%s'",
                            "tb_task_rcxc", "3");
                }else {
                    // Joins the states with "or", e.g. [1, 2] gives " f_task_state = 1 or
                    // f_task_state = 2", which is then wrapped in parentheses so it binds before
                    // the surrounding "and"; duplicate states only repeat a term.
                    StringBuilder builder = new StringBuilder();
                    for (Integer taskState : taskStateList){
                        if(builder.length() > 0){
                            builder.append(" or ");
                        }
                        builder.append(" f_task_state = ");
                        builder.append(taskState);
                    }

                    strSql = String.format(Locale.getDefault(),
                            "select * from %s where f_bizid = '%s' and (%s)",
                            "tb_task_rcxc", "3", builder.toString());
                }
            } else {
                selectionArgs = new String[]{userName};
                if (CollectionUtil.isEmpty(taskStateList) || taskStateList.contains(9))//全部任务
                {
                    strSql = String.format(Locale.getDefault(),
                            "select * from %s where f_bizid = '%s' and f_prjid = ?",
                            "tb_task_rcxc", "3");
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (Integer taskState : taskStateList){
                        if(builder.length() > 0){
                            builder.append(" or ");
                        }
                        builder.append(" f_task_state = ");
                        builder.append(taskState);
                    }

                    // The state terms come from StringBuilder.append(Integer), which always writes
                    // ASCII digits, so Locale.getDefault here does not affect them.
                    strSql = String.format(Locale.getDefault(),
                            "select * from %s where f_bizid = '%s' and f_prjid = ? and (%s)",
                            "tb_task_rcxc", "3", builder.toString());
                }
            }
            cursor = m_DbGallery.rawQuery(strSql, selectionArgs);
            while (cursor.moveToNext()) {

                TaskXcJgTb tb = new TaskXcJgTb();

                tb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                tb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                tb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                tb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                tb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                tb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                tb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")),"null",""));
                tb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")),"null",""));
                tb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                tb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                tb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                tb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                tb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                tb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                tb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                tb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                tb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                tb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                tb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                xcjgTbList.add(tb);
            }

            return true;

        } catch (Exception e0) {
            e0.printStackTrace();
            strErrorInfo.append("getRcxcTbsFromDb error: " + e0.getMessage());
            LogManager.saveErrLog(m_context, "getRcxcTbsFromDb error: " + e0.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    /**
     * Loads one page of rows from the basic table into galleries, filtered by task type,
     * FilterBean and collect flag; returns false on any exception or when getLastPicPath fails for
     * a row, leaving strErrorInfo with the reason.
     */
    public boolean getShareGalleryListFromDb(int taskType,List<Gallery> galleries, FilterBean filterBean, boolean isCollectOnly, int index, StringBuffer strErrorInfo) {
        strErrorInfo.setLength(0);
        galleries.clear();
        Gallery gallery = null;
        // The select list fixes the order of columns 0 to 35 that the loop below reads by
        // position, so adding or moving a column here means renumbering every later getX call.
        String sql = String.format("select f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect ,f_isapply,f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape,f_GalleryName,f_isMyCreate ,f_lon ,f_lat,f_fromId,f_gallery_type,f_tbbh, f_tbmj,f_xzqdm ,f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx, oriType, oriId, f_requestid from %s ", "basic");
        StringBuffer sqlflter = new StringBuffer();
        // values bound to the "?" placeholders of the filter, in order
        List<String> filterArgs = new ArrayList<>();
        // Filters are used only when the FilterBean has at least one entry; otherwise only the
        // collect-only clause can be added.
        if(filterBean!=null&&filterBean.getFilters()!=null&&filterBean.getFilters().size()>0) {
            List<String> filters = new ArrayList<>();
            List<String> filters2 = new ArrayList<>();
            // The two submission-status strings "已提交" and "未提交" are moved into filters2 and become
            // f_isapply conditions; every other string goes to filters and is matched against a
            // column that depends on taskType.
            for(String str:filterBean.getFilters()){
                if(str.equals("已提交")||str.equals("未提交")){
                    filters2.add(str);
                }else {
                    filters.add(str);
                }
            }
            // For task type 1008 each filter matches f_type; for 1007 each matches f_tasktype; for
            // any other type the filters list adds no clause at all.
            if(taskType == 1008) {
                if(filters.size()!=0) {
                    sqlflter.append("where (");
                    for(int i=0;i<filters.size();i++
                            ){
                        // "其他" expands to a chain of f_type != terms over fixed type names instead
                        // of a bound value, so it needs no entry in filterArgs.
                        if(filters.get(i).equals("其他")){
                            // The chain is wrapped in its own parentheses only when it is ORed
                            // with other filters, e.g. ["其他", "X"] gives "where ( ( f_type != ...
                            // ) or  f_type= ?  )" with filterArgs ["X"].
                            if(filters.size()>1) {
                                sqlflter.append(" (");
                            }
                            sqlflter.append(" f_type != '实地调研' and  f_type != '检查督导' and f_type !='农房审批' and f_type !='批后监管' and f_type != '耕地保护' and f_type != '整治项目跟踪'and f_type != '土地违法巡查'and f_type != '矿山违法巡查'and f_type != '地质灾害隐患点巡查'and f_type != '测量标志点巡查'");
                            if(filters.size()>1) {
                                sqlflter.append(" )");
                            }
                        }else {
                            sqlflter.append(" f_type= ?");
                            filterArgs.add(filters.get(i));
                        }

                        if(i!=filters.size()-1){
                            sqlflter.append(" or ");
                        }

                    }

                    sqlflter.append("  ) ");
                }

            }else if(taskType == 1007) {
                // Example: filters ["A", "B"] give "where ( f_tasktype= ? or  f_tasktype= ?  )"
                // with filterArgs ["A", "B"], in the same order as the placeholders.
                if(filters.size()!=0) {
                    sqlflter.append("where (");
                    for(int i=0;i<filters.size();i++
                         ){
                             sqlflter.append(" f_tasktype= ?");
                             filterArgs.add(filters.get(i));
                            if(i!=filters.size()-1){
                                 sqlflter.append(" or ");
                            }
                        }

                    sqlflter.append("  ) ");
                }

            }



            // Holds the f_isapply terms ORed together; if both status strings are chosen,
            // submitted and unsubmitted rows are both matched.
            StringBuffer sqlflter2 = new StringBuffer();

            if(filters2.size()==0){

            }else {
              for(String s:filters2){
                  // "已提交" matches f_isapply = 1, while the other status string matches 0 or NULL,
                  // so rows whose flag was never set count as unsubmitted.
                  if(s.equals("已提交")){
                      if(sqlflter2.length()==0){
                          sqlflter2.append( " f_isapply =1 ");
                      }else {
                          sqlflter2.append( " or f_isapply =1 ");
                      }
                  }else {
                      if(sqlflter2.length()==0){
                          sqlflter2.append( " f_isapply =0 or f_isapply isNull ");
                      }else {
                          sqlflter2.append( " or f_isapply =0 or f_isapply isNull ");
                      }
                  }

                }
            }
            // The status terms are parenthesised and either start the where clause or are ANDed to
            // the type clause, e.g. "where ( f_tasktype= ?  )  and ( f_isapply =1 )".
            if(sqlflter2.length()!=0) {
                if (sqlflter.length() == 0) {
                    sqlflter.append(" where ");
                    sqlflter.append("(");
                } else {
                    sqlflter.append(" and (");
                }
                sqlflter.append(sqlflter2);
                sqlflter.append(")");
            }

            // With filters present the collect condition is appended with "and", relying on an
            // earlier clause having opened the where.
            if (isCollectOnly) {
                sqlflter.append(" and f_iscollect=1 ");
            }
        }else {
            // Without filters the collect condition itself opens the where clause.
            if (isCollectOnly) {
                sqlflter.append(" where f_iscollect=1 ");
            }
        }

        // The sort field is appended as text; ASC adds no keyword, DESC adds "desc", and any other
        // sort value adds no ordering.
        if(filterBean!=null&&filterBean.getSortField()!=null){
            if(filterBean.getSort() == FilterBean.SortInfo.ASC){
                sqlflter.append(" order by " + filterBean.getSortField() );
            }else   if(filterBean.getSort() == FilterBean.SortInfo.DESC){
                sqlflter.append(" order by " + filterBean.getSortField() + " desc ");
            }
        }
        // Pages hold 20 rows, so index 2 gives "Limit 20 Offset 40"; a negative index skips paging
        // and returns every matching row.
        if(index>=0)
        {
            sqlflter.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(index*20));
        }
        // The task-type condition is inserted only after the whole filter string is assembled,
        // because it goes either right after the table name or at the start of the where clause.
        sql = sql+sqlflter.toString();
        // String.replace rewrites each occurrence of "where", turning "where (" into " where
        // f_gallery_type = '908' and  (", so the type condition is ANDed ahead of the filters.
        if(taskType == 1007) {
            if(!sql.contains("where")){
                if(sql.contains("basic")){
                    sql=sql.replace("basic","basic where f_gallery_type = '908'");
                }
            }else {
                sql=sql.replace("where"," where f_gallery_type = '908' and ");
            }
        }else if(taskType  == 1008){
            if(!sql.contains("where")){
                if(sql.contains("basic")){
                    sql=sql.replace("basic","basic where f_gallery_type = '909'");
                }
            }else {
                sql=sql.replace("where"," where f_gallery_type = '909' and ");
            }
         }else if(taskType  == 1006){
            // Type 1006 also requires a non-empty f_fromId; other task types get no f_gallery_type
            // condition, so rows of every gallery type are returned.
            if(!sql.contains("where")){
                if(sql.contains("basic")){
                    sql=sql.replace("basic","basic where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' ");
                }
            }else {
                sql=sql.replace("where"," where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' and  ");
            }
        }
        // Logs the finished SQL text; the bound filter values are not part of it.
        Log.i("sql",sql);
        Cursor query = null;
        try {
           // filterArgs holds exactly one value per "?" added above, in clause order, which is the
           // order rawQuery binds them.
           query = m_DbGallery.rawQuery(sql, filterArgs.toArray(new String[0]));
           while (query.moveToNext()) {
                // Read before the Gallery is built because it may be rewritten below before it is
                // stored.
                String creatTime = query.getString(2);

                gallery = new Gallery();
                gallery.setId(query.getString(0));
                gallery.setName(StringUtil.getString(query.getString(1), "null", ""));

                // creation time may be stored as a formatted date instead of milliseconds
                if (StringUtil.getLong(creatTime, 0L) == 0L) {
                    try {
                        // Example: "2019-01-01 08:00:00" is parsed in the device's default time
                        // zone into epoch milliseconds and stored as that number's decimal string.
                        creatTime = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(creatTime).getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // When the text also fails to parse, this fixed millisecond value is
                        // stored, so the creation time is never left as the unparsed text.
                        creatTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(creatTime);
                gallery.setLastModifyTime(query.getString(3));
                gallery.setSynTime(query.getString(4));
                gallery.setDeleteTime(query.getString(5));
                gallery.setType(query.getString(6));
                gallery.setDesc(query.getString(7));
                gallery.setShape(query.getString(8));
                gallery.setSyn(query.getInt(9) == 1);
                gallery.setDel(query.getInt(10) == 1);
                gallery.setCollect(query.getInt(11) == 1);

                gallery.setApply(query.getInt(12) == 1);
                gallery.setCloudId(StringUtil.getString(query.getString(13), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(query.getString(14), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(query.getString(15), "null", ""));

                gallery.setDrawShape(query.getInt(16) == 1);
                gallery.setEnableDrawShape(query.getInt(17) == 1);

                // Called once per row; a false result ends the whole load, and rows already added
                // stay in galleries.
                if (!getLastPicPath(gallery, strErrorInfo)) {
                    query.close();
                    return false;
                }

                gallery.setGalleryName(StringUtil.getString(query.getString(18),"null",""));

                gallery.setMyCreate(query.getInt(19) == 1);
                gallery.setLon(query.getDouble(20));
                gallery.setLat(query.getDouble(21));
                gallery.setFromId(StringUtil.getString(query.getString(22),"null",""));
                // Runs a separate lookup by the row's f_id for every row while this cursor is
                // still open; the error buffer is shared with it.
                gallery.setServerId(StringUtil.getString(getGalleryServerIdById(gallery.getId(), strErrorInfo),"null",""));
                // Integer.valueOf throws when f_gallery_type is NULL or not numeric, which sends
                // the method to the catch block and a false result.
                gallery.setGalleryType(Integer.valueOf(query.getString(23)));
                gallery.setTbbh(StringUtil.getString(query.getString(24),"null",""));
                gallery.setTbmj(StringUtil.getString(query.getString(25),"null",""));
                gallery.setXzqdm(StringUtil.getString(query.getString(26),"null",""));
                gallery.setXzqmc(StringUtil.getString(query.getString(27),"null",""));
                gallery.setTaskType(StringUtil.getString(query.getString(28),"null",""));

                gallery.setAssigntime(StringUtil.getString(query.getString(29), "null", ""));
                gallery.setStatu(query.getInt(30));
                gallery.setTaskName(StringUtil.getString(query.getString(31), "null", ""));
                gallery.setTblx(StringUtil.getString(query.getString(32), "null", ""));
                gallery.setOriType(StringUtil.getString(query.getString(33), "null", ""));
                gallery.setOriId(StringUtil.getString(query.getString(34), "null", ""));
                gallery.setRequestId(StringUtil.getString(query.getString(35), "null", ""));

                galleries.add(gallery);
            }

            // On success the cursor is closed here; each failure path closes it before returning.
            query.close();


        }catch (Exception e0) {
            // The buffer gets the full exception text, while the saved log line carries only the
            // message.
            strErrorInfo.append("getGalleryListFromDb error: ");
            strErrorInfo.append(e0.toString());
            LogManager.saveErrLog(m_context, "getGalleryListFromDb error: " + e0.getMessage());

            if (query != null)
                query.close();

            return false;
        }

        // Reached only after the loop ends normally and the cursor has been closed.
        return true;
    }
}
