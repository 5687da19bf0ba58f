/*
 * Reads locally stored task and project records from an SQLite database into bean objects for the
 * caller. Complaint-verification rows from tb_task_complaint become TaskXfjbTb items, filtered by
 * project id and task state. Project rows from tb_task_xmjg_prj become TaskXcJgPrj items, filtered
 * by keyword, type, task state held in tb_task_xmjg, and page. Every method first clears the
 * caller's StringBuffer, reports failure through its return value plus a message, logs errors
 * through LogManager with the instance's context, and closes its cursors in finally. All queries
 * go through the one static database handle, which must be open before any call; if it is null,
 * rawQuery throws and the call reports failure.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

/**
 * Every instance shares the static m_DbGallery handle, so one assignment serves them all, while
 * m_context belongs to each instance and is only passed on to LogManager.saveErrLog. The methods
 * here only read both fields and never assign them.
 */
public class GalleryDbManager {
    /**
     * 当前上下文
     */
    private Context m_context;

    /**
     * 当前数据库
     */
    private static SQLiteDatabase m_DbGallery;

    /**
     * 从数据库获取信访举报核实数据，state为9时不按状态过滤
     *
     * @param xfjbTbList
     * @param errMsg
     * @return
     */
    public boolean getXfjbTbsFromDb(String prjid, int state, List<TaskXfjbTb> xfjbTbList,
                                    StringBuffer errMsg) {
        // errMsg is emptied first, so a true result leaves it blank. A null errMsg throws here,
        // before the try, and the exception reaches the caller.
        errMsg.setLength(0);
        if (xfjbTbList == null) {
            errMsg.append("getXfjbTbsFromDb xfjbTbList cannot be null");
            return false;
        }
        // The list is cleared, so results replace earlier contents rather than add to them. If a
        // read fails midway, the rows already added stay in the list while the method returns
        // false.
        xfjbTbList.clear();

        Cursor cursor = null;
        try {
            String selectSql = null;
            // Two choices give four query shapes: whether prjid is empty, and whether state is 9,
            // the value that turns off state filtering. The state is an int written in with %d, so
            // only digits enter the SQL text, while prjid is always bound as a ? argument. For
            // example, prjid "p1" and state 2 give "select * from tb_task_complaint where f_prjid
            // = ? and f_task_state = 2" with the argument p1.
            if (TextUtils.isEmpty(prjid)) {
                if (state == 9) {
                    selectSql = String.format(Locale.getDefault(), "select * from %s", "tb_task_complaint");
                } else {
                    selectSql = String.format(Locale.getDefault(), "select * from %s where f_task_state = %d", "tb_task_complaint", state);
                }
            } else {
                if (state == 9) {
                    selectSql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ?", "tb_task_complaint");
                } else {
                    selectSql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ? and f_task_state = %d",
                            "tb_task_complaint", state);
                }
            }
            // The argument array must match the placeholders: it is null when prjid is empty,
            // since those two query shapes have no ?, and holds one element otherwise.
            String[] selectArgs = TextUtils.isEmpty(prjid) ? null : new String[]{prjid};

            cursor = m_DbGallery.rawQuery(selectSql, selectArgs);
            // Each row becomes a new TaskXfjbTb. getColumnIndex returns -1 for a column the table
            // lacks, and reading that index throws, so one missing column makes the whole call
            // fail.
            while (cursor.moveToNext()) {
                TaskXfjbTb tb = new TaskXfjbTb();
                tb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // Bizid is not read from the table; every complaint item gets the fixed value "5".
                tb.setBizid("5");
                tb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                tb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                tb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                tb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                tb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                tb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                tb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                tb.setJudgeResultImage(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_image")), "null", ""));
                tb.setJudgeResultInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_inside")), "null", ""));
                tb.setJudgeResultOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_outside")), "null", ""));
                tb.setJudgeDescInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_inside")), "null", ""));
                tb.setJudgeDescOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_outside")), "null", ""));
                tb.setBuildtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_buildtime")), "null", ""));
                tb.setAssignerId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigner_id")), "null", ""));
                tb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                tb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                tb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                tb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                // Integer flags become booleans by comparison with 1, so 0, 2 or any other stored
                // value reads as false.
                tb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                tb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                tb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                tb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                tb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));

                xfjbTbList.add(tb);
            }

            return true;
        } catch (Exception ex) {
            // Any failure, including a null handle or a missing column, ends here: the message
            // goes to errMsg and to the error log, and false is returned.
            ex.printStackTrace();
            errMsg.append("getXfjbTbsFromDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, "getXfjbTbsFromDb error: " + ex.getMessage());
            return false;
        } finally {
            // cursor stays null if rawQuery threw, so this check avoids a second exception inside
            // finally.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 按多个任务状态从数据库获取信访举报核实数据，状态列表为空或含9时不按状态过滤
     */
    public boolean getXfjbTbsFromDb(String prjid, List<Integer> tasks, List<TaskXfjbTb> xfjbTbList,
                                    StringBuffer errMsg) {
        errMsg.setLength(0);
        if (xfjbTbList == null) {
            errMsg.append("getXfjbTbsFromDb xfjbTbList cannot be null");
            return false;
        }
        xfjbTbList.clear();

        Cursor cursor = null;
        try {
            String selectSql = null;
            if (TextUtils.isEmpty(prjid)) {
                // The contract matches the single-state version, but takes a list: an empty list,
                // or one that holds 9, means no state filter. Otherwise each state becomes an
                // equality test joined by "or", so [1, 3] builds " f_task_state = 1 or
                // f_task_state = 3". The values are Integers appended as text, so only numbers
                // reach the SQL.
                if (CollectionUtil.isEmpty(tasks) || tasks.contains(9)) {
                    selectSql = String.format(Locale.getDefault(), "select * from %s", "tb_task_complaint");
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (Integer task : tasks) {
                        // The separator is added only once sb already holds a test, so no "or"
                        // leads or trails the chain.
                        if (sb.length() > 0) {
                            sb.append(" or ");
                        }
                        sb.append(" f_task_state = ");
                        sb.append(task);
                    }
                    selectSql = String.format(Locale.getDefault(), "select * from %s where %s", "tb_task_complaint",
                            sb.toString());
                }
            } else {
                if (CollectionUtil.isEmpty(tasks) || tasks.contains(9)) {
                    selectSql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ?", "tb_task_complaint");
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (Integer task : tasks) {
                        if (sb.length() > 0) {
                            sb.append(" or ");
                        }
                        sb.append(" f_task_state = ");
                        sb.append(task);
                    }
                    // The "or" chain is wrapped in parentheses because "and" binds tighter than
                    // "or". Without them, f_prjid = ? would apply only to the first state test,
                    // and rows of other projects matching later states would come back.
                    selectSql = String.format(Locale.getDefault(), "select * from %s where f_prjid = ? and (%s)",
                            "tb_task_complaint", sb.toString());
                }
            }
            // As in the single-state method, the one ? argument is supplied only when prjid is
            // non-empty.
            String[] selectArgs = TextUtils.isEmpty(prjid) ? null : new String[]{prjid};

            cursor = m_DbGallery.rawQuery(selectSql, selectArgs);
            while (cursor.moveToNext()) {
                TaskXfjbTb tb = new TaskXfjbTb();
                tb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                // Row mapping is the same as in the single-state method, including the fixed bizid
                // "5" and failure on a missing column.
                tb.setBizid("5");
                tb.setPrjid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                tb.setShape(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                tb.setCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_cloudid")), "null", ""));
                tb.setVipCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_vipcloudid")), "null", ""));
                tb.setWebCloudId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_webcloudid")), "null", ""));
                tb.setRequestId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                tb.setMj(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                tb.setJudgeResultImage(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_image")), "null", ""));
                tb.setJudgeResultInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_inside")), "null", ""));
                tb.setJudgeResultOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgeresult_outside")), "null", ""));
                tb.setJudgeDescInside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_inside")), "null", ""));
                tb.setJudgeDescOutside(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_judgedesc_outside")), "null", ""));
                tb.setBuildtime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_buildtime")), "null", ""));
                tb.setAssignerId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigner_id")), "null", ""));
                tb.setAssigntime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_assigntime")), "null", ""));
                tb.setCreatTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                tb.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                tb.setLastModifyTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_lastmodifytime")), "null", ""));
                tb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_task_state")));
                tb.setUploaded(cursor.getInt(cursor.getColumnIndex("f_isuploaded")) == 1);
                tb.setMyCreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                tb.setShape1(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                tb.setSign(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));

                xfjbTbList.add(tb);
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("getXfjbTbsFromDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, "getXfjbTbsFromDb error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 通过 id得到
     *
     * @param prjid
     * @return
     */
    public boolean getXmjgPrjByPrjid(String prjid, TaskXcJgPrj prj, StringBuffer errMsg) {
        // Fills the caller's prj in place from the project row with the given id and f_bizid '4'.
        // If no row matches, prj is left untouched and the result is still true, so true does not
        // mean found. If several rows match, each one overwrites the last and the final row wins.
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            // The bizid '4' is a constant quoted directly into the SQL, while the id is bound.
            // String.valueOf turns a null prjid into the text "null", which is then matched like
            // any other id.
            String selectSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_id = ?",
                    "tb_task_xmjg_prj", "4");
            cursor = m_DbGallery.rawQuery(selectSql, new String[]{String.valueOf(prjid)});
            // A null prj only fails once a row exists; the exception is then caught and false is
            // returned.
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

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("getXmjgPrjByPrjid error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, "getXmjgPrjByPrjid error: " + ex.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 从数据库获取项目工程规划数据个数
     *
     * @param errMsg
     * @return
     */
    public int getXmjgPrjSize(StringBuffer errMsg) {
        errMsg.setLength(0);
        Cursor cursor = null;
        try {
            // Counts project rows with f_bizid '4'. count(*) yields one row, so the loop returns
            // on its first pass, and the -1 after the loop is reached only if no row comes back.
            // On a query error, only the message goes into errMsg and the log, with no stack
            // trace.
            String selectSql = String.format(Locale.getDefault(), "select count(*) as result  from %s where f_bizid = '%s'", "tb_task_xmjg_prj", "4");
            cursor = m_DbGallery.rawQuery(selectSql, null);
            while (cursor.moveToNext()) {
                int size = cursor.getInt(0);
                return size;
            }

            return -1;
        } catch (Exception ex) {
            errMsg.append(ex.getMessage());
            LogManager.saveErrLog(m_context, "getXmjgPrjSize error: " + ex.getMessage());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 按关键字、筛选条件和页码（每页20条）获取项目工程规划数据，返回符合条件的总数
     */
    public int getXmjgPrjsFromDb(List<TaskXcJgPrj> xcjgPrjList, FilterBean filterBean,
                                 String keyword, int page, StringBuffer errMsg) {
        // Returns the total number of matching projects, not the page size, so the caller can work
        // out how many pages exist. -1 signals a null list or an error.
        errMsg.setLength(0);
        if (xcjgPrjList == null) {
            errMsg.append("getXmjgPrjsFromDb xcjgPrjList cannot be null");
            return -1;
        }
        xcjgPrjList.clear();
        Cursor cursor = null;
        Cursor countCursor = null;
        try {
            // selectSql and countSql start from the same base condition and receive the same
            // keyword and filter clauses, so the count matches the rows that paging walks through.
            String selectSql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s'", "tb_task_xmjg_prj", "4");
            String countSql = String.format(Locale.getDefault(), "select count(*) as num from %s where f_bizid = '%s'", "tb_task_xmjg_prj", "4");

            String[] selectArgs = null;
            // The keyword is bound as a ? with % on both sides, so it matches anywhere in f_name;
            // for "river" the argument is "%river%". One array serves both queries because each
            // holds exactly one ? here, or none.
            if (!TextUtils.isEmpty(keyword)) {
                selectSql += " and f_name like ? ";
                countSql += " and f_name like ? ";
                selectArgs = new String[]{"%" + keyword + "%"};
            }

            StringBuffer tempSql = new StringBuffer();
            if (filterBean != null) {
                // Filters fill tempSql in two parts. The three fixed labels map to f_xclx like
                // '%1%', '%2%' or '%3%', each followed by " or". Any filter for which
                // Gallery.getStateCode gives a code other than -1 sets bstate. Filters matching
                // neither add nothing.
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    tempSql.append("and (");
                    boolean bxclx = false;
                    boolean bstate = false;
                    for (String filter : filterBean.getFilters()) {
                        if (filter.equals("\u571f\u5730\u6574\u6cbb\u9879\u76ee")) {
                            // These LIKE patterns are appended as plain text rather than passed
                            // through String.format. Their % signs therefore reach SQLite as
                            // wildcards instead of being read as format specifiers.
                            tempSql.append(" f_xclx like '%1%' ");
                            tempSql.append(" or");
                            bxclx = true;
                        } else if (filter.equals("\u6279\u540e\u76d1\u7ba1\u9879\u76ee")) {
                            tempSql.append(" f_xclx like '%2%' ");
                            tempSql.append(" or");
                            bxclx = true;
                        } else if (filter.equals("\u519c\u6c11\u5efa\u623f\u9879\u76ee")) {
                            tempSql.append(" f_xclx like '%3%' ");
                            tempSql.append(" or");
                            bxclx = true;
                        }

                        if (Gallery.getStateCode(filter) != -1) {
                            bstate = true;
                        }
                    }

                    // 去掉末尾多余的 " or"（无类型条件时连同 "and (" 一并去掉）
                    tempSql.deleteCharAt(tempSql.length() - 1);
                    tempSql.deleteCharAt(tempSql.length() - 1);
                    tempSql.deleteCharAt(tempSql.length() - 1);

                    // With one type filter, the text is "and ( f_xclx like '%1%'  or"; the three
                    // deletions drop " or", and " ) " then closes the group. With no type filter,
                    // only "and (" is left, five characters: three deletions leave "an" and the
                    // two below remove the rest.
                    if (bxclx) {
                        tempSql.append(" ) ");
                    } else {
                        tempSql.deleteCharAt(tempSql.length() - 1);
                        tempSql.deleteCharAt(tempSql.length() - 1);
                    }

                    if (bstate) {
                        // State filters become a subquery: a project qualifies when tb_task_xmjg
                        // holds a row whose f_prjid equals the project's f_id and whose
                        // f_task_state is one of the codes. Codes 1 and 4 give " and f_id in (
                        // select f_prjid from tb_task_xmjg where  f_task_state = 1 or f_task_state
                        // = 4 ) " once the trailing " or" is cut.
                        tempSql.append(String.format(" and f_id in ( select f_prjid from %s where ", "tb_task_xmjg"));
                        for (String filter : filterBean.getFilters()) {
                            int code = Gallery.getStateCode(filter);
                            if (code != -1) {
                                tempSql.append(" f_task_state = ");
                                tempSql.append(code);
                                tempSql.append(" or");
                            }
                        }
                        tempSql.deleteCharAt(tempSql.length() - 1);
                        tempSql.deleteCharAt(tempSql.length() - 1);
                        tempSql.deleteCharAt(tempSql.length() - 1);
                        tempSql.append(" ) ");
                    }

                }

                // The count query takes the filter clauses before order by and limit are added, so
                // it counts every match rather than just the current page.
                countSql += tempSql.toString();

                // A non-null sort field only switches ordering on; the column is always
                // f_createtime. A sort value other than ASC or DESC adds no order by.
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        tempSql.append(" order by " + "f_createtime ");
                    } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                        tempSql.append(" order by " + "f_createtime desc ");
                    }
                }
            }

            // Pages hold 20 rows and start at 0, so page 2 gives Limit 20 Offset 40, which is rows
            // 41 to 60. A negative page adds no limit, and every matching row is returned.
            if (page >= 0) {
                tempSql.append("  Limit " + String.valueOf(20)
                        + " Offset " + String.valueOf(page * 20));
            }

            selectSql += tempSql.toString();
            cursor = m_DbGallery.rawQuery(selectSql, selectArgs);

            // Both queries run with the same argument array, which fits because the keyword ? is
            // the only placeholder in each.
            countCursor = m_DbGallery.rawQuery(countSql, selectArgs);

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
                // Each project is passed with errMsg to getTbStateFromDb before it is added, so
                // every row on the page costs one more call.
                getTbStateFromDb(prj, errMsg);

                xcjgPrjList.add(prj);
            }

            // count(*) gives one row, so the fallback 0 applies only if none comes back. The value
            // is read by its alias num.
            int num = countCursor.moveToNext() ? countCursor.getInt(countCursor.getColumnIndex("num")) : 0;
            return num;

        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg.append("getXmjgPrjsFromDb error: " + ex.getMessage());
            LogManager.saveErrLog(m_context, "getXmjgPrjsFromDb error: " + ex.getMessage());
            return -1;
        } finally {
            // Each cursor is closed on its own, since either may still be null depending on where
            // an exception was thrown.
            if (cursor != null) {
                cursor.close();
            }
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }
}
