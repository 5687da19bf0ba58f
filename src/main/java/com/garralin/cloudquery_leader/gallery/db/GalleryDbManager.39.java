/*
 * Builds raw SQL queries against a shared static SQLiteDatabase and copies the resulting rows into
 * TaskXfjbPrj and TaskXfjbTb beans that the caller supplies. The project query assembles its
 * WHERE, ORDER BY and paging clauses piece by piece from a code pattern and a FilterBean. It runs
 * a paged row query and an unpaged count query with the same arguments, and passes each project to
 * getTbStateFromDb. The two patch readers look rows up by patch id or by project id and write into
 * one bean. Every method clears the caller's errInfo first, writes a message there and logs it
 * through LogManager when it fails, and closes its cursors in finally.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.List;
import java.util.Locale;

//信访举报的项目拥有多个图斑，同一个项目下的图斑拥有同一个业务ID：5
public class GalleryDbManager {
    /**
     * Static, so every instance shares one database handle; each query below uses it directly, so
     * it must be open before any of these methods is called.
     */
    private static SQLiteDatabase m_DbGallery = null;
    /**
     * Passed to LogManager.saveErrLog when a query throws; the methods shown here use it for
     * nothing else.
     */
    private Context m_context = null;

    /**获取信访举报的项目列表**/
    public int getXfjbPrjsFromDb(List<TaskXfjbPrj> xfjbPrjList, FilterBean filterBean, String projName, int pageIndex, StringBuffer errInfo) {
        // Returns the unpaged number of matching projects, or -1 when the list is null or a query
        // throws; the list itself holds only the requested page.
        int result = -1;
        errInfo.setLength(0);
        if (xfjbPrjList == null) {
            errInfo.append("getXfjbPrjsFromDb xfjbPrjList cannot be null");
            return result;
        }

        // Cleared before querying, so after a call the list contains only rows read by that call,
        // even when an exception stops it part way.
        xfjbPrjList.clear();

        Cursor cursor = null;
        Cursor cursorCount = null;
        try {
            // Both queries start from the same base condition, so the count and the page describe
            // the same set of rows; every later clause except paging is appended to both.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' ", "tb_task_complaint_prj", "5");
            String countSql = String.format(Locale.getDefault(), "select count(*) as num from %s where f_bizid = '%s' ", "tb_task_complaint_prj", "5");

            String[] args = null;
            if (!TextUtils.isEmpty(projName)) {
                sql += " and f_code like ? ";
                countSql += " and f_code like ? ";
                // The wildcards are wrapped around the value here and the value is bound as a
                // parameter, so ab matches codes such as xab1. The same args array serves both
                // queries because each has either this one placeholder or none.
                args = new String[]{"%" + projName + "%"};
            }

            StringBuffer sb = new StringBuffer();
            if (filterBean != null) {
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    // The group opens with "and (" and each accepted creator filter appends its
                    // condition followed by " or"; the trailing three characters are trimmed after
                    // the loop.
                    sb.append("and (");
                    boolean add = false;
                    boolean filterState = false;
                    for (String filter : filterBean.getFilters()) {
                        if (filter.equals("外业新增")) {
                            //本人新增
                            sb.append(" f_ismycreate like '%1%' ");
                        } else if (filter.equals("web端下发")) {
                            sb.append(" f_ismycreate like '%0%' ");
                        } else if (filter.equals("未调查") ||
                                filter.equals("已调查") ||
                                filter.equals("已提交")) {
                            //图斑状态
                            filterState = true;
                            // Status filters only raise filterState here and are expanded into a
                            // subquery below; like unknown strings, they append no " or" and leave
                            // add false.
                            continue;
                        } else {
                            continue;
                        }

                        sb.append(" or");
                        add = true;
                    }
                    // Removes the last three characters. With creator filters present this strips
                    // the final " or" before " ) " is appended; with none, it turns "and (" into
                    // "an", which the else branch then deletes completely, leaving an empty
                    // clause.
                    sb.deleteCharAt(sb.length() - 1);
                    sb.deleteCharAt(sb.length() - 1);
                    sb.deleteCharAt(sb.length() - 1);
                    if (add) {
                        sb.append(" ) ");
                    } else {
                        //没有追加条件，去掉开头剩下的“and (”
                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                    }

                    // Status filters become "and f_id in ( select f_prjid from tb_task_complaint
                    // where ... )", keeping a project when any of its patches has one of the
                    // chosen states; choosing 未调查 and 已提交 yields "f_task_state = 0 or f_task_state
                    // = 2".
                    if (filterState) {
                        //图斑状态过滤
                        sb.append(String.format(" and f_id in ( select f_prjid from %s where ", "tb_task_complaint"));
                        for (String filter : filterBean.getFilters()) {
                            if (filter.equals("未调查")) {
                                sb.append(" f_task_state = ");
                                sb.append(0);
                            } else if (filter.equals("已调查")) {
                                sb.append(" f_task_state = ");
                                sb.append(1);
                            } else if (filter.equals("已提交")) {
                                sb.append(" f_task_state = ");
                                sb.append(2);
                            } else {
                                continue;
                            }

                            sb.append(" or");
                        }
                        // Strips the " or" after the last state condition; at least one condition
                        // was appended, because filterState is set only by one of these three
                        // strings.
                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                        sb.append(" ) ");

                    }
                }

                // Sorting is applied only when a sort field is set, but the order is always by
                // f_createtime; a sort value other than ASC or DESC adds nothing.
                if (filterBean.getSortField() != null) {
                    //按照默认规则排序
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        sb.append(" order by f_createtime ");
                    } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                        sb.append(" order by f_createtime desc ");
                    }
                }
            }

            //总数查询不带分页
            String filterSql = sb.toString();
            // A negative pageIndex returns every matching row; otherwise pages hold 20 rows, so
            // pageIndex 2 gives Limit 20 Offset 40.
            if (pageIndex >= 0) {
                //分页
                sb.append("  Limit " + String.valueOf(20) +
                        " Offset " + String.valueOf(pageIndex * 20));
            }
            sql += sb.toString();
            // The row query ends with the filter clauses, then any order by, then any limit, in
            // that order, because SQLite requires LIMIT to follow ORDER BY.
            cursor = m_DbGallery.rawQuery(sql, args);

            countSql += filterSql;
            cursorCount = m_DbGallery.rawQuery(countSql, args);

            TaskXfjbPrj xfjbPrj = null;
            while (cursor.moveToNext()) {
                xfjbPrj = new TaskXfjbPrj();

                xfjbPrj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                xfjbPrj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                xfjbPrj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                xfjbPrj.setCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_code")), "null", ""));
                xfjbPrj.setXzqdm(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                xfjbPrj.setAddress(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_address")), "null", ""));

                xfjbPrj.setSource(cursor.getInt(cursor.getColumnIndex("f_source")));
                xfjbPrj.setDesc(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_desc")), "null", ""));
                xfjbPrj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                xfjbPrj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                xfjbPrj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));

                // f_ismycreate counts as created by this user only when it equals 1; any other
                // stored value gives false.
                xfjbPrj.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                // Called once for each project row while the row cursor is still open, sharing the
                // same errInfo buffer with this method.
                getTbStateFromDb(xfjbPrj, errInfo);

                xfjbPrjList.add(xfjbPrj);
            }

            // The count cursor yields one row with the column num; if it yields no row the result
            // is 0.
            result = cursorCount.moveToNext() ? cursorCount.getInt(cursorCount.getColumnIndex("num")) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            // The count is replaced by -1 on failure, even when some projects were already added
            // to the list before the exception.
            result = -1;
            errInfo.append("getXfjbPrjsFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getXfjbPrjsFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursorCount != null) {
                cursorCount.close();
            }
        }

        return result;
    }

    /**根据图斑id，获取信访举报的图斑属性**/
    public boolean getXfjbTbByIdFromDb(String tbId, TaskXfjbTb xfjbTb, StringBuffer errInfo) {
        // Returns true even when no row matches, in which case the bean keeps the values it
        // already had; if several rows share the id, the last one read wins.
        boolean result = true;
        errInfo.setLength(0);
        if (xfjbTb == null) {
            errInfo.append("getXfjbTbByIdFromDb xfjbTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "tb_task_complaint");

            // String.valueOf turns a null tbId into the text "null", so the query then looks for
            // that literal id rather than throwing.
            cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(tbId)});

            while (cursor.moveToNext()) {
                xfjbTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // The business id is not read from the row but set to 5, the same value the
                // project query filters on.
                xfjbTb.setBizid("5");
                xfjbTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                xfjbTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                xfjbTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                xfjbTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                xfjbTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                xfjbTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                xfjbTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));

                xfjbTb.setJudgeResultImage(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_image")), "null", ""));
                xfjbTb.setJudgeResultInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_inside")), "null", ""));
                xfjbTb.setJudgeResultOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_outside")), "null", ""));
                xfjbTb.setJudgeDescInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_inside")), "null", ""));
                xfjbTb.setJudgeDescOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_outside")), "null", ""));

                xfjbTb.setBuildtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_buildtime")), "null", ""));
                xfjbTb.setAssignerId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigner_id")), "null", ""));
                xfjbTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));

                xfjbTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                xfjbTb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                xfjbTb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));

                xfjbTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                // Both flags count as true only when the stored value equals 1.
                xfjbTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                xfjbTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                xfjbTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                xfjbTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            errInfo.append("getXfjbTbByIdFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getXfjbTbByIdFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**根据图斑项目id，获取信访举报的图斑属性**/
    public boolean getXfjbTbsByPrjIdFromDb(String prjId, TaskXfjbTb xfjbTb, StringBuffer errInfo) {
        boolean result = true;
        errInfo.setLength(0);

        // Android rejects a null bind value in rawQuery, so a null project id is refused here with
        // a message instead.
        if (prjId == null) {
            errInfo.append("getXfjbTbsByPrjIdFromDb prjId cannot be null");
            return false;
        }
        if (xfjbTb == null) {
            errInfo.append("getXfjbTbsByPrjIdFromDb taskXfjbTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ?", "tb_task_complaint");

            cursor = m_DbGallery.rawQuery(sql, new String[]{prjId});

            // A project can own several patches, but each row is written into the same bean, so
            // after the loop it holds the last row read. With no rows it is left unchanged and the
            // method still returns true.
            while (cursor.moveToNext()) {
                xfjbTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                xfjbTb.setBizid("5");
                xfjbTb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                xfjbTb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                xfjbTb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                xfjbTb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                xfjbTb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                xfjbTb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                xfjbTb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));

                xfjbTb.setJudgeResultImage(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_image")), "null", ""));
                xfjbTb.setJudgeResultInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_inside")), "null", ""));
                xfjbTb.setJudgeResultOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_outside")), "null", ""));
                xfjbTb.setJudgeDescInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_inside")), "null", ""));
                xfjbTb.setJudgeDescOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_outside")), "null", ""));

                xfjbTb.setBuildtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_buildtime")), "null", ""));
                xfjbTb.setAssignerId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigner_id")), "null", ""));
                xfjbTb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));

                xfjbTb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                xfjbTb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                xfjbTb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                xfjbTb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                xfjbTb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                xfjbTb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                xfjbTb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                xfjbTb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the bean may already hold values copied from rows read before the
            // exception.
            result = false;
            errInfo.append("getXfjbTbsByPrjIdFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getXfjbTbsByPrjIdFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

}
