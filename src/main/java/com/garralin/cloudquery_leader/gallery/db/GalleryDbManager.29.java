/*
 * Reads field-inspection projects and their patch records from a SQLite database and copies each
 * row into TaskXcJgPrj or TaskXcJgTb beans supplied by the caller. Every method first clears the
 * caller's errmsg buffer. On an exception it writes the message into that buffer, logs it through
 * LogManager with m_context, and returns false or -1. Project queries are always limited to rows
 * whose f_bizid is '3'. The paged list query builds its filter, sort and limit text step by step,
 * and runs a second count query that shares the same filters so the caller gets the total across
 * all pages.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {
    /**
     * Every query reads through this static field, so it is shared by all instances and must hold
     * an open database before any method runs; when it is null, the resulting exception sends each
     * method down its error path.
     */
    private static SQLiteDatabase m_DbGallery;
    /**
     * Used here only to pass to LogManager.saveErrLog when a query fails.
     */
    private Context m_context;

    /**
     * 根据项目id获取实地核查项目 {@link TaskXcJgPrj}
     *
     * @param errmsg err msg (if any;if no err msg ,will be "")
     * @return true if get the prj ;else false
     */
    public boolean getRcxcPrjByPrjid(String prjid, TaskXcJgPrj prj, StringBuffer errmsg) {
        errmsg.setLength(0);
        Cursor cursor = null;
        try {
            // The business id '3' is formatted straight into the SQL, while the project id is
            // bound through the single ? placeholder.
            String sqlQueryPrj = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_id = ?", "tb_task_rcxc_prj", "3");
            cursor = m_DbGallery.rawQuery(sqlQueryPrj, new String[]{String.valueOf(prjid)});
            // Every matching row overwrites the same bean, so with several rows the last one wins;
            // with no rows the bean is left untouched and the method still returns true, so true
            // does not prove a project was found.
            while (cursor.moveToNext()) {
                prj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                prj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                prj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                prj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                prj.setZone(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zone")), "null", ""));
                prj.setXclx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xclx")), "null", ""));
                prj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                prj.setBz(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bz")), "null", ""));
                prj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                prj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            errmsg.append("getRcxcPrjByPrjid error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getRcxcPrjByPrjid error: " + e.getMessage());
            return false;
        }finally {
            if(cursor!=null){cursor.close();}
        }
        return true;
    }

    /**
     * 实地核查可用项目总数
     *
     * @param errmsg err msg (if any;if no err msg ,will be "")
     * @return count (if success);else -1
     */
    public int getRcxcPrjSize(StringBuffer errmsg) {
        errmsg.setLength(0);
        Cursor cursor = null;
        try {
            // count(*) with no GROUP BY always yields exactly one row, so the loop below returns
            // on its first pass and the -1 after it is reached only if no row comes back.
            String sqlQuery = String.format(Locale.getDefault(), "select count(*) as result  from %s where f_bizid = '%s'", "tb_task_rcxc_prj", "3");
            cursor = m_DbGallery.rawQuery(sqlQuery, null);
            while (cursor.moveToNext()) {
                final int cnt = cursor.getInt(0);
                // The cursor is closed here before returning, and the finally block closes it
                // again on every path.
                cursor.close();
                return cnt;
            }
            return -1;
        } catch (Exception e) {
            errmsg.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getRcxcPrjSize error: " + e.getMessage());
            return -1;
        }finally {
            if(cursor!=null){cursor.close();}
        }
    }

    /**
     * 查询所有项目 {@link TaskXcJgPrj}
     * 如果filterBean 有值,则按照该值进行查询和排序; page 为页码,-1时为无效值
     *
     * @param xcjgPrjList  输出项目
     * @param filterBean   过滤条件
     * @param exhibitId    查询关键字
     * @param page         页码
     * @param errmsg       错误信息
     * @return 符合条件的项目总数;失败时为-1
     */
    public int getRcxcPrjsFromDb(List<TaskXcJgPrj> xcjgPrjList, FilterBean filterBean, String exhibitId, int page, StringBuffer errmsg) {
        errmsg.setLength(0);
        // The list is an output parameter that gets cleared and refilled, so it cannot be null.
        if (xcjgPrjList == null) {
            errmsg.append("getRcxcPrjsFromDb xcjgPrjList cannot be null");
            return -1;
        }
        xcjgPrjList.clear();
        // Two queries are built in parallel: one fetches the rows for the page and one counts
        // every row that matches, with the same WHERE text appended to both.
        String sqlQueryPrj = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s'", "tb_task_rcxc_prj", "3");
        String sqlQuerySize = String.format(Locale.getDefault(), "select count(*) as num from %s where f_bizid = '%s'", "tb_task_rcxc_prj", "3");
        //增加 keyword 过滤
        String[] keywordArgs = null;
        if (TextUtils.isEmpty(exhibitId) == false) {
            sqlQueryPrj += " and f_name like ? ";
            sqlQuerySize += " and f_name like ? ";
            // The keyword becomes a substring match, so "abc" binds as "%abc%". The same
            // one-element array serves both queries because each gets exactly one ?. Any % or _
            // inside the keyword still acts as a LIKE wildcard.
            keywordArgs = new String[]{"%" + exhibitId + "%"};
        }
        //过滤条件 and sort排序 limit limit
        StringBuffer limitTjSb = new StringBuffer();
        Cursor cursor = null;
        Cursor cursor_size = null;
        try {
            if (filterBean != null) {
                //过滤条件
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    // The opening "and (" is appended before we know whether any inspection-type
                    // filter exists, and it is removed again below if none does.
                    limitTjSb.append("and (");

                    boolean havaXclx = false;
                    boolean haveTbState = false;
                    Iterator<String> it = filterBean.getFilters().iterator();
                    while (it.hasNext()) {
                        String filter = it.next();
                        // Each inspection-type filter adds a LIKE test on f_xclx followed by a
                        // trailing " or". State filters are only noted here and are turned into
                        // SQL in a second pass.
                        if (filter.equals("矿山违法巡查")) {
                            havaXclx = true;
                            limitTjSb.append(" f_xclx like '%1%' ");
                            limitTjSb.append(" or");
                        } else if (filter.equals("土地违法巡查")) {
                            havaXclx = true;
                            limitTjSb.append(" f_xclx like '%2%' ");
                            limitTjSb.append(" or");
                        } else if (filter.equals("测量标准点巡查")) {
                            havaXclx = true;
                            limitTjSb.append(" f_xclx like '%3%' ");
                            limitTjSb.append(" or");
                        }

                        //若有图斑的状态
                        if (Gallery.getStateCode(filter) != -1) {
                            haveTbState = true;
                        }
                    }
                    // These three deletions strip the trailing " or". For example, the filters
                    // 矿山违法巡查 and 土地违法巡查 give "and ( f_xclx like '%1%'  or f_xclx like '%2%' " and
                    // then the closing " ) ".
                    limitTjSb.deleteCharAt(limitTjSb.length() - 1);
                    limitTjSb.deleteCharAt(limitTjSb.length() - 1);
                    limitTjSb.deleteCharAt(limitTjSb.length() - 1);

                    if (havaXclx) {
                        limitTjSb.append(" ) ");
                    } else {
                        // With no type filter the buffer held only "and (": the three earlier
                        // deletions leave "an", and these two remove the rest, so the buffer is
                        // empty again. Unrecognised filter labels therefore add nothing.
                        limitTjSb.deleteCharAt(limitTjSb.length() - 1);
                        limitTjSb.deleteCharAt(limitTjSb.length() - 1);
                    }

                    //按图斑表中的任务状态过滤项目
                    if (haveTbState) {
                        // Keeps only projects that have at least one patch in tb_task_rcxc whose
                        // f_task_state equals one of the selected state codes; the codes are ORed
                        // together inside the subquery.
                        limitTjSb.append(String.format(" and f_id in ( select f_prjid from %s where ", "tb_task_rcxc"));
                        Iterator<String> it0 = filterBean.getFilters().iterator();
                        while (it0.hasNext()) {
                            String filter0 = it0.next();
                            int tmp = Gallery.getStateCode(filter0);
                            if (tmp != -1) {
                                limitTjSb.append(" f_task_state = ");
                                limitTjSb.append(tmp);
                                limitTjSb.append(" or");
                            }
                        }
                        // Removes the trailing " or" left by the last state code before the
                        // subquery is closed.
                        limitTjSb.deleteCharAt(limitTjSb.length() - 1);
                        limitTjSb.deleteCharAt(limitTjSb.length() - 1);
                        limitTjSb.deleteCharAt(limitTjSb.length() - 1);
                        limitTjSb.append(" ) ");
                    }
                }
                // The count query takes the filters here, before ORDER BY and LIMIT are added, so
                // it counts every match rather than just one page.
                sqlQuerySize += limitTjSb.toString();

                //按时间先后顺序排序
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        limitTjSb.append(" order by f_createtime ");
                    } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                        limitTjSb.append(" order by f_createtime desc ");
                    }
                }
            }

            // Pages hold 20 rows each, so page 2 gives "Limit 20 Offset 40". Any negative page,
            // such as -1, leaves the query unlimited.
            if (page >= 0) {
                String sqlLimit = "  Limit " + String.valueOf(20) + " Offset " + String.valueOf(page * 20);
                limitTjSb.append(sqlLimit);
            }

            sqlQueryPrj += limitTjSb.toString();
            cursor = m_DbGallery.rawQuery(sqlQueryPrj, keywordArgs);

            cursor_size = m_DbGallery.rawQuery(sqlQuerySize, keywordArgs);//符合条件的项目总数
            // The projects are read in the order the data query returned them. Each one is passed,
            // with the same errmsg buffer, to getTbStateFromDb before it is added to the list.
            while (cursor.moveToNext()) {
                TaskXcJgPrj prj = new TaskXcJgPrj();
                prj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                prj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                prj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                prj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                prj.setZone(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zone")), "null", ""));
                prj.setXclx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xclx")), "null", ""));
                prj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                prj.setBz(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bz")), "null", ""));
                prj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                prj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));

                //查询任务完成情况
                getTbStateFromDb(prj, errmsg);
                xcjgPrjList.add(prj);
            }
            // The result is the full match count from the count query, not the size of this page;
            // it stays 0 if that query returns no row.
            int tbNum = 0;
            if (cursor_size.moveToNext()) {
                tbNum = cursor_size.getInt(cursor_size.getColumnIndex("num"));
            }
            cursor.close();
            cursor_size.close();
            return tbNum;
        } catch (Exception e) {
            e.printStackTrace();
            errmsg.append("getRcxcPrjsFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getRcxcPrjsFromDb error: " + e.getMessage());
            // Projects added before the exception stay in the list, so after a -1 the caller may
            // hold a partial list.
            return -1;
        }finally {
            if(cursor!=null){cursor.close();}
            if(cursor_size!=null){cursor_size.close();}
        }
    }

    /**
     * 通过图斑id获取一个图斑 {@link TaskXcJgTb}
     *
     * @param errmsg    错误信息
     * @param tbId      图斑id
     * @param taskXcJgTb 输出图斑
     * @return true if success else false
     */
    public boolean getRcxcTbByIdFromDb(String tbId, TaskXcJgTb taskXcJgTb, StringBuffer errmsg) {
        errmsg.setLength(0);
        // The bean is filled in place, so it must be supplied by the caller.
        if (taskXcJgTb == null) {
            errmsg.append("getRcxcTbByIdFromDb xcJgTb cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            String sqlQueryTb = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_task_rcxc");
            // String.valueOf turns a null tbId into the text "null", which is then bound and
            // matched as a literal id.
            cursor = m_DbGallery.rawQuery(sqlQueryTb, new String[]{String.valueOf(tbId)});

            // An id matching no row leaves the bean unchanged and the method still returns true.
            while (cursor.moveToNext()) {
                taskXcJgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskXcJgTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskXcJgTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                taskXcJgTb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                taskXcJgTb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                taskXcJgTb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                taskXcJgTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                taskXcJgTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskXcJgTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskXcJgTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskXcJgTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                taskXcJgTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));

                taskXcJgTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                taskXcJgTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                taskXcJgTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                taskXcJgTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));

                // The state is read as an int straight from the column, while the project-id
                // variant parses it from a string with a default of 0.
                taskXcJgTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                // Only the stored value 1 counts as true; 0, any other number or a NULL column
                // gives false.
                taskXcJgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1 ? true : false);
                taskXcJgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1 ? true : false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            errmsg.append("getRcxcTbsFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getRcxcTbsFromDb error: " + e.getMessage());
            return false;
        }finally {
            if(cursor!=null){cursor.close();}
        }
        return true;
    }

    /**
     * 通过PrjId获取图斑TaskXcJgTb
     *
     * @param prjid      项目id
     * @param taskXcJgTb 输出图斑
     * @param errmsg     错误信息
     * @return true if success else false
     */
    public boolean getRcxcTbsByPrjIdFromDb(String prjid, TaskXcJgTb taskXcJgTb, StringBuffer errmsg) {
        errmsg.setLength(0);
        // Unlike the id lookup above, a null project id is rejected here before any query runs.
        if (prjid == null) {
            errmsg.append("getRcxcTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }

        if (taskXcJgTb == null) {
            errmsg.append("getRcxcTbsByPrjIdFromDb taskXcJgTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sqlQueryTb = String.format(Locale.getDefault(), "select * from %s where f_prjid = ?", "tb_task_rcxc");
            cursor = m_DbGallery.rawQuery(sqlQueryTb, new String[]{prjid});

            // A project can have many patches, but they all overwrite this one bean, so on return
            // it holds the last row the cursor returned. With no matching rows it is left
            // unchanged and the method still returns true.
            while (cursor.moveToNext()) {
                taskXcJgTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskXcJgTb.setBizid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskXcJgTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                taskXcJgTb.setWyjg(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjg")), "null", ""));
                taskXcJgTb.setWylx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wylx")), "null", ""));
                taskXcJgTb.setWyjl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                taskXcJgTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                taskXcJgTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskXcJgTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                taskXcJgTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                taskXcJgTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                taskXcJgTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskXcJgTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                taskXcJgTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                taskXcJgTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                taskXcJgTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));

                taskXcJgTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1 ? true : false);
                // StringUtil.getInt is given a default of 0 for the task state.
                taskXcJgTb.setTaskState(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_task_state")), 0));
                taskXcJgTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1 ? true : false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            errmsg.append("getRcxcTbsByPrjIdFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getRcxcTbsByPrjIdFromDb error: " + e.getMessage());
            return false;
        }finally {
            if(cursor!=null){cursor.close();}
        }
        return true;
    }
}
