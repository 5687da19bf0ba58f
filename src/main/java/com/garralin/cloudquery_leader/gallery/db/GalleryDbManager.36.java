/*
 * Reads survey projects and survey records from a static SQLite handle shared by every instance,
 * and fills caller-supplied beans instead of returning new ones. Each method clears the caller's
 * StringBuffer first. On bad input or an exception it writes a message into that buffer and
 * returns false or -1, and exceptions are also logged through LogManager with m_context. The
 * project query is built from a keyword, FilterBean choices and a page index, and a second count
 * query shares its filters so paging totals match. Each project row then goes through
 * getTbStateFromDb, and each record row read by project id goes through getLastPicPath.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {

    /**
     * Used only as the context passed to LogManager.saveErrLog when a query throws; the database
     * handle itself is the static m_DbGallery, which must be open before any method runs.
     */
    private Context m_context;

    //相册DB
    private static SQLiteDatabase m_DbGallery; // 相册DB操作句柄

    
    /**
     * 获取调查项目列表
     */
    public int getWjbsPrjsFromDb(List<TaskWjbsPrj> wjbsPrjList, FilterBean filterBean,
                                 String prjName, int pageIndex, StringBuffer error) {
        // Clearing first means the buffer holds only this call's message, which callers read when
        // -1 comes back.
        error.setLength(0);
        if (null == wjbsPrjList) {
            error.append("getWjbsPrjsFromDb wjbsPrjList cannot be null");
            return -1;
        }

        // The list is emptied before querying, so an exception during row reading leaves it with
        // only the rows mapped so far, alongside the -1 result.
        wjbsPrjList.clear();
        Cursor cursorPrj = null;
        Cursor cursorCount = null;
        try {
            //获取项目
            String sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' ",
                    "tb_task_wjbs_prj", "2");
            //获取数量
            String sqlCount = String.format(Locale.getDefault(), "select count(*) as num from %s where f_bizid = '%s' ",
                    "tb_task_wjbs_prj", "2");
            //关键字查询
            String[] selectionArgs = null;
            // The keyword is bound as a parameter wrapped in % for a substring match and added to
            // both queries, so one selectionArgs array fits both; a null or empty name adds no
            // placeholder and leaves the args null.
            if (!TextUtils.isEmpty(prjName)) {
                sql += " and f_name like ? ";
                sqlCount += " and f_name like ? ";
                selectionArgs = new String[]{"%" + prjName + "%"};
            }

            // Collects the filter clauses, then ordering, then paging; the list query gets all of
            // it, while the count query takes a snapshot after the filters only.
            StringBuffer sbSqlHead = new StringBuffer();

            if (null != filterBean) {
                //设置了过滤器
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    // Location labels become OR-ed LIKE tests on f_stqlx inside this group, e.g. a
                    // single "国家公园" builds "and ( f_stqlx like '%GJGY%'  or" before trimming.
                    // Labels matching no branch add nothing.
                    sbSqlHead.append("and (");
                    boolean isLocation = false;
                    boolean isState = false;
                    boolean isExtraTask = false;
                    for (String filter : filterBean.getFilters()) {
                        if (filter.equals("国家公园")) {
                            sbSqlHead.append(" f_stqlx like '%GJGY%' ");
                            isLocation = true;
                            sbSqlHead.append(" or");
                        } else if (filter.equals("自然保护区")){
                            sbSqlHead.append(" f_stqlx like '%ZRBHQ%' ");
                            isLocation = true;
                            sbSqlHead.append(" or");
                        } else if (filter.equals("国家公园")){
                            sbSqlHead.append(" f_stqlx like '%GJGY%' ");
                            isLocation = true;
                            sbSqlHead.append(" or");
                        } else if (filter.equals("风景名胜区")){
                            sbSqlHead.append(" f_stqlx like '%FJMS%' ");
                            isLocation = true;
                            sbSqlHead.append(" or");
                        } else if (filter.equals("森林公园")){
                            sbSqlHead.append(" f_stqlx like '%SLGY%' ");
                            isLocation = true;
                            sbSqlHead.append(" or");
                        }else if (filter.equals("地质公园")){
                            sbSqlHead.append(" f_stqlx like '%DZGY%' ");
                            isLocation = true;
                            sbSqlHead.append(" or");
                        }else if (filter.equals("湿地公园")){
                            sbSqlHead.append(" f_stqlx like '%SDGY%' ");
                            isLocation = true;
                            sbSqlHead.append(" or");
                        }else if (filter.equals("海洋公园等各类自然公园")){
                            sbSqlHead.append(" f_stqlx like '%HYGY%' ");
                            isLocation = true;
                            sbSqlHead.append(" or");
                        }else if (filter.equals("重要河道、湖泊管理范围")){
                            sbSqlHead.append(" f_stqlx like '%HDHP%' ");
                            isLocation = true;
                            sbSqlHead.append(" or");
                        }else if (filter.equals("饮用水水源保护区")){
                            sbSqlHead.append(" f_stqlx like '%YYSY%' ");
                            isLocation = true;
                            sbSqlHead.append(" or");
                        }else if (filter.equals("其他生态功能区")){
                            sbSqlHead.append(" f_stqlx like '%QT%' ");
                            isLocation = true;
                            sbSqlHead.append(" or");
                        } else if (filter.equals("未调查") ||
                                filter.equals("已调查") ||
                                filter.equals("已提交")) {
                            // State and origin labels only set flags here; their clauses are built
                            // in separate passes below so each group stays in its own parentheses.
                            isState = true;
                        } else if (filter.equals("外业新增") ||
                                filter.equals("信访转入")) {
                            isExtraTask = true;
                        }

                    }
                    // Drops the trailing " or" left by the last location term, giving "and (
                    // f_stqlx like '%GJGY%' " in the example above.
                    sbSqlHead.deleteCharAt(sbSqlHead.length() - 1);
                    sbSqlHead.deleteCharAt(sbSqlHead.length() - 1);
                    sbSqlHead.deleteCharAt(sbSqlHead.length() - 1);

                    // With at least one location term the group is closed; groups are then joined
                    // by AND while terms inside a group are OR-ed.
                    if (isLocation) {
                        sbSqlHead.append(" ) ");
                    } else {
                        // With no location term the buffer is just "and (": the three deletions
                        // above leave "an" and these two remove it, so the buffer starts empty
                        // before any state or origin clause.
                        sbSqlHead.deleteCharAt(sbSqlHead.length() - 1);
                        sbSqlHead.deleteCharAt(sbSqlHead.length() - 1);
                    }

                    if (isState) {
                        // Keeps projects that own at least one record in tb_task_wjbs with a
                        // chosen state; "未调查" alone yields " and f_id in ( select f_prjid from
                        // tb_task_wjbs where  f_task_state = 0 ) " after trimming.
                        sbSqlHead.append(String.format(" and f_id in ( select f_prjid from %s where ", "tb_task_wjbs"));
                        for (String filter : filterBean.getFilters()) {
                            if (filter.equals("未调查")) {
                                sbSqlHead.append(" f_task_state = ");
                                sbSqlHead.append(0);
                                sbSqlHead.append(" or");
                            } else if (filter.equals("已调查")) {
                                sbSqlHead.append(" f_task_state = ");
                                sbSqlHead.append(1);
                                sbSqlHead.append(" or");
                            } else if (filter.equals("已提交")) {
                                sbSqlHead.append(" f_task_state = ");
                                sbSqlHead.append(2);
                                sbSqlHead.append(" or");
                            }
                        }
                        // Same trim as above, removing the final " or" so the subquery's WHERE
                        // ends on a complete comparison before it is closed.
                        sbSqlHead.deleteCharAt(sbSqlHead.length() - 1);
                        sbSqlHead.deleteCharAt(sbSqlHead.length() - 1);
                        sbSqlHead.deleteCharAt(sbSqlHead.length() - 1);
                        sbSqlHead.append(" ) ");
                    }
                    if (isExtraTask) {
                        // Origin is decided by whether f_comprjid is empty; choosing both labels
                        // gives "( f_comprjid = ''  or f_comprjid <> '' )", which matches every
                        // value that is not NULL.
                        sbSqlHead.append(" and (");
                        for (String filter : filterBean.getFilters()) {
                            if (filter.equals("外业新增")) {
                                sbSqlHead.append(" f_comprjid = '' ");
                                sbSqlHead.append(" or");
                            } else if (filter.equals("信访转入")) {
                                sbSqlHead.append(" f_comprjid <> '' ");
                                sbSqlHead.append(" or");
                            }
                        }
                        sbSqlHead.deleteCharAt(sbSqlHead.length() - 1);
                        sbSqlHead.deleteCharAt(sbSqlHead.length() - 1);
                        sbSqlHead.deleteCharAt(sbSqlHead.length() - 1);
                        sbSqlHead.append(" ) ");
                    }

                }
                // Appended before ordering and paging, so the count covers every matching row
                // across all pages, not just the current page.
                sqlCount += sbSqlHead.toString();
                //排序
                if (null != filterBean.getSortField()) {
                    // Ordering runs only when a sort field is set, and whatever that field is,
                    // rows are ordered by f_createtime; a sort value other than ASC or DESC adds
                    // no clause.
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        sbSqlHead.append(" order by f_createtime ");
                    } else if (filterBean.getSort() == FilterBean.SortInfo.DESC){
                        sbSqlHead.append(" order by f_createtime desc ");
                    }
                }
            }

            //分页
            if (pageIndex >= 0) {
                // Pages are 20 rows each, e.g. pageIndex 3 appends " Limit 20 Offset 60"; a
                // negative index skips paging and returns every match.
                sbSqlHead.append("  Limit " + String.valueOf(20) +
                        " Offset " + String.valueOf(pageIndex * 20));
            }

            sql += sbSqlHead.toString();
            // If m_DbGallery has not been opened, these calls throw, and the catch block below
            // turns that into -1 with the message in error.
            cursorPrj = m_DbGallery.rawQuery(sql, selectionArgs);
            cursorCount = m_DbGallery.rawQuery(sqlCount, selectionArgs);
            TaskWjbsPrj wjbsPrj = null;
            int count = 0;
            // Every project row is mapped into a fresh bean, so list entries never share state.
            while (cursorPrj.moveToNext()) {
                wjbsPrj = new TaskWjbsPrj();
                wjbsPrj.setId(StringUtil.getString(cursorPrj.getString(cursorPrj.getColumnIndex("f_id")), "null", ""));
                wjbsPrj.setBizId(StringUtil.getString(cursorPrj.getString(cursorPrj.getColumnIndex("f_bizid")), "null", ""));
                wjbsPrj.setPrjName(StringUtil.getString(cursorPrj.getString(cursorPrj.getColumnIndex("f_name")), "null", ""));
                wjbsPrj.setPrjNum(StringUtil.getString(cursorPrj.getString(cursorPrj.getColumnIndex("f_num")), "null", ""));
                wjbsPrj.setZl(StringUtil.getString(cursorPrj.getString(cursorPrj.getColumnIndex("f_zl")), "null", ""));
                wjbsPrj.setArea(StringUtil.getString(cursorPrj.getString(cursorPrj.getColumnIndex("f_mj")), "null", ""));
                wjbsPrj.setStqlx(StringUtil.getString(cursorPrj.getString(cursorPrj.getColumnIndex("f_stqlx")), "null", ""));
                wjbsPrj.setCreateTime(StringUtil.getString(cursorPrj.getString(cursorPrj.getColumnIndex("f_createtime")), "null", ""));
                wjbsPrj.setUserid(StringUtil.getString(cursorPrj.getString(cursorPrj.getColumnIndex("f_userid")), "null", ""));
                wjbsPrj.setXfjbPrjId(StringUtil.getString(cursorPrj.getString(cursorPrj.getColumnIndex("f_comprjid")), "null", ""));
                // The result of the state lookup is not checked and the project is added either
                // way; it writes into the same error buffer, so messages from it can be present
                // even when a count is returned.
                getTbStateFromDb(wjbsPrj, error);
                wjbsPrjList.add(wjbsPrj);
            }
            // The count query yields a single row; if it somehow yields none, count stays 0.
            if (cursorCount.moveToNext()) {
                count = cursorCount.getInt(cursorCount.getColumnIndex("num"));
            }
            // Returns the total number of matching projects, which can exceed the list size when
            // paging is on.
            return count;
        } catch (Exception ex) {
            ex.printStackTrace();
            String strError = "getWjbsPrjsFromDb error: " + ex.getMessage();
            error.append(strError);
            LogManager.saveErrLog(m_context, strError);
        }
        finally {
            // Runs on the normal return and on the exception path alike, so neither cursor stays
            // open.
            if (cursorPrj != null) {
                cursorPrj.close();
            }
            if (cursorCount != null) {
                cursorCount.close();
            }
        }
        return -1;
    }

    /**
     * 根据id获取调查图斑
     */
    public boolean getWjbsTbByIdFromDb(String id, TaskWjbsTb wjbsTb, StringBuffer error) {
        // Reset so a true result leaves an empty buffer and false carries only this call's
        // message.
        error.setLength(0);
        if (null == wjbsTb) {
            error.append("getWjbsTbByIdFromDb wjbsTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", 
                "tb_task_wjbs");
            // a null id is matched as the text "null"
            cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(id)});
            // Each matching row overwrites the same bean, so with several matches the last row
            // wins; with none the bean is left unchanged.
            while (cursor.moveToNext()) {
                wjbsTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                wjbsTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                wjbsTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                wjbsTb.setBslx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bslx")), "null", ""));
                wjbsTb.setXmyt(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xmyt")), "null", ""));
                wjbsTb.setWyhcjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyhcjl")), "null", ""));
                wjbsTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                wjbsTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                wjbsTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                wjbsTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                wjbsTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                wjbsTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                wjbsTb.setJsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_mj")), "null", ""));
                wjbsTb.setJssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_sl")), "null", ""));
                wjbsTb.setYsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_jzmj")), "null", ""));
                wjbsTb.setYssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_sl")), "null", ""));
                wjbsTb.setRzmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_jzmj")), "null", ""));
                wjbsTb.setRzsl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_sl")), "null", ""));
                wjbsTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                wjbsTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                wjbsTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                wjbsTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                // The task state is taken as a raw integer, and the two flags count as true only
                // when the stored value is exactly 1.
                wjbsTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                wjbsTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                wjbsTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
            }
            // True means the query ran, not that a row was found; callers must check the bean to
            // tell a hit from a miss.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            String strError = "getWjbsTbByIdFromDb error: " + ex.getMessage();
            error.append(strError);
            LogManager.saveErrLog(m_context, strError);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 根据项目id获取调查图斑
     */
    public boolean getWjbsTbsByPrjIdFromDb(String prjId, TaskWjbsTb taskWjbsTb, StringBuffer error) {
        // A null project id is rejected before querying, unlike the id lookup above, which turns
        // null into text.
        error.setLength(0);
        if (null == prjId) {
            error.append("getWjbsTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }
        if (null == taskWjbsTb) {
            error.append("getWjbsTbsByPrjIdFromDb taskWjbsTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ?",
                    "tb_task_wjbs");
            cursor = m_DbGallery.rawQuery(sql, new String[]{prjId});
            // All records of the project are written into the one bean in turn, so after the loop
            // it reflects the last row read.
            while (cursor.moveToNext()) {
                taskWjbsTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskWjbsTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")),
                        "null", ""));
                taskWjbsTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")),
                        "null", ""));
                taskWjbsTb.setBslx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bslx")),
                        "null", ""));
                taskWjbsTb.setXmyt(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xmyt")),
                        "null", ""));
                taskWjbsTb.setWyhcjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyhcjl")),
                        "null", ""));
                taskWjbsTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")),
                        "null", ""));
                taskWjbsTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")),
                        "null", ""));
                taskWjbsTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")),
                        "null", ""));
                taskWjbsTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")),
                        "null", ""));
                taskWjbsTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")),
                        "null", ""));
                taskWjbsTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")),
                        "null", ""));
                taskWjbsTb.setJsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_mj")),
                        "null", ""));
                taskWjbsTb.setJssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_js_sl")),
                        "null", ""));
                taskWjbsTb.setYsmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_jzmj")),
                        "null", ""));
                taskWjbsTb.setYssl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_ys_sl")),
                        "null", ""));
                taskWjbsTb.setRzmj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_jzmj")),
                        "null", ""));
                taskWjbsTb.setRzsl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_rz_sl")),
                        "null", ""));
                taskWjbsTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")),
                        "null", ""));
                taskWjbsTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")),
                        "null", ""));
                taskWjbsTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")),
                        "null", ""));
                taskWjbsTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")),
                        "null", ""));
                taskWjbsTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                // Here the state is read as text and passed to StringUtil.getInt with 0, unlike
                // the id lookup, which calls cursor.getInt directly.
                taskWjbsTb.setTaskState(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_task_state")),
                        0));
                taskWjbsTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);

                // Runs after every field of the row is set. A false result stops the loop and
                // returns false at once, leaving getLastPicPath's message in error, and finally
                // still closes the cursor.
                if (!getLastPicPath(taskWjbsTb, error)) {
                    return false;
                }
            }
            // Also reached when the project has no records, in which case the bean keeps whatever
            // it held before the call.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            String strError = "getWjbsTbsByPrjIdFromDb error: " + ex.getMessage();
            error.append(strError);
            LogManager.saveErrLog(m_context, strError);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

}
