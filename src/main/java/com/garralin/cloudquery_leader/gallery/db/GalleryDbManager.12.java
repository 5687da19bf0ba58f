/*
 * Reads survey-and-enforcement projects (rows of tb_task_dczf_prj with f_bizid '6') from the
 * shared gallery SQLite database into TaskDczfPrj beans. It can load one project by id, count the
 * projects, or fetch one page of projects plus the total count of matches. For the page fetch, the
 * caller's keyword, batch selection and advanced filters become one WHERE/ORDER fragment. Apart
 * from the page clause, that fragment is shared by the row query and the count query, so the total
 * and the list agree. Each method clears the caller's StringBuffer first and writes error text
 * into it on failure.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.DczfHsjgDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager{

    /**
     * Used only as the context for LogManager error logs.
     */
    private Context m_context;
    /**
     * Static, so every instance queries the same handle; it must hold an open database before any
     * method here runs.
     */
    private static SQLiteDatabase m_DbGallery;


    /**
     * 功能描述:根据id从dczf工程表中获取工程信息
     */
    public boolean getDczfPrjByPrjid(String prjid, TaskDczfPrj prj, StringBuffer msg) {
        // Cleared first so a caller reusing the buffer sees only this call's error text.
        msg.setLength(0);
        Cursor cursor = null;
        try {
            // The business id is formatted into the text while the project id is bound as the
            // single ? argument.
            String _sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' and f_id = ?",
                    "tb_task_dczf_prj", "6");
            cursor = m_DbGallery.rawQuery(_sql, new String[]{String.valueOf(prjid)});
            // Every matching row is copied into the same prj, so with duplicate ids the last row
            // wins; with no match prj stays untouched and the method still returns true.
            while (cursor.moveToNext()) {
                String prjid1 = cursor.getString(cursor.getColumnIndex("f_id"));
                prjid1 = StringUtil.getString(prjid1, "null", "");
                prj.setId(prjid1);

                String prjName = cursor.getString(cursor.getColumnIndex("f_name"));
                prjName = StringUtil.getString(prjName, "null", "");
                prj.setPrjName(prjName);

                String bizid = cursor.getString(cursor.getColumnIndex("f_bizid"));
                bizid = StringUtil.getString(bizid, "null", "");
                prj.setBizId(bizid);

                String xzqdm = cursor.getString(cursor.getColumnIndex("f_xzqdm"));
                xzqdm = StringUtil.getString(xzqdm, "null", "");
                prj.setXzqdm(xzqdm);

                String xzqmc = cursor.getString(cursor.getColumnIndex("f_xzqmc"));
                xzqmc = StringUtil.getString(xzqmc, "null", "");
                prj.setXzqmc(xzqmc);

                String code = cursor.getString(cursor.getColumnIndex("f_code"));
                code = StringUtil.getString(code, "null", "");
                prj.setCode(code);

                String address = cursor.getString(cursor.getColumnIndex("f_address"));
                address = StringUtil.getString(address, "null", "");
                prj.setAddress(address);

                String tbaddress = cursor.getString(cursor.getColumnIndex("f_tbaddress"));
                tbaddress = StringUtil.getString(tbaddress, "null", "");
                prj.setTbAddress(tbaddress);

                // Stored as an integer flag: only 1 means editable, and NULL reads as 0, so false.
                prj.setAddrEdit(cursor.getInt(cursor.getColumnIndex("f_addredit")) == 1);

                String desc = cursor.getString(cursor.getColumnIndex("f_desc"));
                desc = StringUtil.getString(desc, "null", "");
                prj.setDesc(desc);

                String kgjs = cursor.getString(cursor.getColumnIndex("f_kgsj"));
                kgjs = StringUtil.getString(kgjs, "null", "");
                prj.setKgjs(kgjs);

                String kgdl = cursor.getString(cursor.getColumnIndex("f_kgdl"));
                kgdl = StringUtil.getString(kgdl, "null", "");
                prj.setKgdl(kgdl);

                String innerResult = cursor.getString(cursor.getColumnIndex("f_innerresult"));
                innerResult = StringUtil.getString(innerResult, "null", "");
                prj.setInnerresult(innerResult);

                // Copied as the raw integer code with no mapping.
                int sourceTypeCode = cursor.getInt(cursor.getColumnIndex("f_sourcetype"));
                prj.setSourceType(sourceTypeCode);

                String zmj = cursor.getString(cursor.getColumnIndex("f_mj"));
                zmj = StringUtil.getString(zmj, "null", "");
                prj.setArea(zmj);

                String createTime = cursor.getString(cursor.getColumnIndex("f_createtime"));
                createTime = StringUtil.getString(createTime, "null", "");
                prj.setCreateTime(createTime);

                String userid = cursor.getString(cursor.getColumnIndex("f_userid"));
                userid = StringUtil.getString(userid, "null", "");
                prj.setUserid(userid);

                boolean isMyTask = cursor.getInt(cursor.getColumnIndex("f_ismytask")) == 1;
                prj.setMyTask(isMyTask);

                int level = cursor.getInt(cursor.getColumnIndex("f_level"));
                prj.setLevel(level);

                String fromid = cursor.getString(cursor.getColumnIndex("f_fromid"));
                fromid = StringUtil.getString(fromid, "null", "");
                prj.setFromId(fromid);

                // getColumnIndex returns -1 when the column is absent, so databases whose table
                // has no f_batch column are read without throwing.
                if (cursor.getColumnIndex("f_batch") != -1) {  // 存在批次列时才读取
                    String batch = cursor.getString(cursor.getColumnIndex("f_batch"));
                    batch = StringUtil.getStringIgnoreCase(batch, "null", "");
                    prj.setBatch(batch);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors surface three ways: stack trace, the caller's buffer, and the persistent
            // error log; false tells the caller that prj may be only partly filled.
            msg.append("getXfjbPrjByPrjid error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getXfjbPrjByPrjid error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // True means the query ran, not that a project was found.
        return true;
    }

    /**
     * Returns the number of projects with f_bizid '6', or -1 if the query throws; msg then holds
     * the exception message.
     */
    public int getDczfPrjSize(StringBuffer msg) {
        msg.setLength(0);
        Cursor cursor = null;
        try {
            String _sql = String.format(Locale.getDefault(), "select count(*) as result  from %s where f_bizid = '%s'",
                    "tb_task_dczf_prj", "6");
            cursor = m_DbGallery.rawQuery(_sql, null);
            // count(*) always yields exactly one row, so the first iteration returns and the
            // finally block still closes the cursor.
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            msg.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getDczfPrjSize error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception, since a count query that runs returns from inside the
        // loop.
        return -1;
    }

    /**
     * 功能描述: 获取dczf工程列表, 返回符合条件的总数
     */
    public int getDczfPrjsFromDb(List<TaskDczfPrj> dczfPrjList, FilterBean filterBean,
                                   List<BatchFilterBean> batchFilterList, String search, int page,
                                   StringBuffer msg) {
        // Returns the total number of matches across all pages, not the size of the filled list;
        // -1 means a null list or a query failure.
        msg.setLength(0);
        if (dczfPrjList == null) {
            msg.append("getDczfPrjsFromDb dczfPrjList cannot be null");
            return -1;
        }

        // The list is emptied before querying, so on failure it holds only the rows added before
        // the exception.
        dczfPrjList.clear();

        Cursor cursor = null;
        Cursor cursor1 = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s' ",
                    "tb_task_dczf_prj", "6");
            String sql1 = String.format(Locale.getDefault(), "select count(*) as num from %s where f_bizid = '%s' ",
                    "tb_task_dczf_prj", "6");
            if (!TextUtils.isEmpty(search)) {
                // 转义单引号, 防止拼接进sql时出错
                String keyword = search.replace("'", "''");
                // The keyword is inlined into both queries rather than bound, so whereArgs holds
                // only the batch values below and the same array fits both statements.
                String whereLike = " and ( f_address like '%" + keyword + "%' "
                        + " or f_code like '%" + keyword + "%' "
                        + " or f_name like '%" + keyword + "%' ) ";
                sql += whereLike;
                sql1 += whereLike;
            }

            // 拼接sql where语句
            StringBuffer sql2 = new StringBuffer();
            // Collects values in the same order as the ? placeholders appended to sql2; the batch
            // filter is the only code that adds placeholders.
            List<String> whereArgs = new ArrayList<>();
            // 批次
            if (batchFilterList != null && batchFilterList.size() > 0) {
                // Only batches the user ticked count; if none are ticked, no batch condition is
                // added at all.
                List<BatchFilterBean> batchs = new ArrayList<>();
                for (BatchFilterBean b : batchFilterList) {
                    if (b.isSelect()) {
                        batchs.add(b);
                    }
                }
                if (batchs.size() > 0) {
                    int size = batchs.size();
                    if (size == 1) {
                        String batch = batchs.get(0).getBatch();
                        // The "其他" entry stands for projects without a batch, so it matches empty
                        // or NULL f_batch and binds no argument.
                        if (batch.equals("其他")){
                            sql2.append(" and (f_batch = '' or f_batch is null) ");
                        } else {
                            sql2.append(" and f_batch = ? ");
                            whereArgs.add(batchs.get(0).getBatch());
                        }
                    } else {
                        // Example: ticked batches A, 其他, B give " and (  f_batch = ?  or f_batch =
                        // '' or f_batch is null or f_batch = ?  ) " with arguments [A, B]; every
                        // term ends in " or", so three deleted characters remove the final one.
                        sql2.append(" and ( ");
                        // else 不止1 个
                        for (BatchFilterBean b : batchs) {
                            if (b.getBatch().equals("其他")) {
                                sql2.append(" f_batch = '' or f_batch is null or");
                            } else {
                                sql2.append(" f_batch = ? ");
                                whereArgs.add(b.getBatch());
                                sql2.append(" or");
                            }
                        }
                        // 删除最后一个or
                        sql2.deleteCharAt(sql2.length() - 1);
                        sql2.deleteCharAt(sql2.length() - 1);
                        sql2.deleteCharAt(sql2.length() - 1);
                        sql2.append(" ) ");
                    }
                }
            }
            // 高级筛选
            if (filterBean != null) {
                // 高级筛选
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    // Added before the "and (" marker below, so trimming that marker cannot touch
                    // this condition.
                    if (filterBean.getFilters().contains("我的")) {
                        sql2.append(String.format(" and f_ismytask = 1 "));
                    }
                    // This marker is trimmed straight after the scan, so it never reaches the SQL.
                    sql2.append("and (");
                    boolean hashsjg = false;
                    boolean hasdcState = false;
                    boolean hastjState = false;
                    boolean hasfbtype = false;
                    // A single filter string can set several flags if more than one lookup
                    // recognises it.
                    for (String filter : filterBean.getFilters()) {
                        if (filter.contains("下发") || filter.contains("新增")) {
                            hasfbtype = true;
                        }
                        String code = DczfHsjgDef.getHsjgCode(filter);
                        if (code != null) {
                            hashsjg = true;
                        }
                        if (Gallery.getDcStateCode(filter) != -1) {
                            hasdcState = true;
                        }
                        if (Gallery.getTjStateCode(filter) != -1) {
                            hastjState = true;
                        }
                    }
                    // 去掉上面追加的"and ("
                    sql2.deleteCharAt(sql2.length() - 1);
                    // "and (" is five characters, matching the five deletions, which leaves sql2
                    // as it was before the marker.
                    sql2.deleteCharAt(sql2.length() - 1);
                    sql2.deleteCharAt(sql2.length() - 1);
                    sql2.deleteCharAt(sql2.length() - 1);
                    sql2.deleteCharAt(sql2.length() - 1);

                    // 会商结果条件
                    if (hashsjg) {
                        // Each filter maps to a code through DczfHsjgDef. Filters with an empty code
                        // add the empty-or-NULL f_result test instead; filters without a code add nothing.
                        sql2.append(String.format(" and f_id in ( select f_prjid from %s where ", "tb_task_dczf"));
                        for (String filter : filterBean.getFilters()) {
                            String code = DczfHsjgDef.getHsjgCode(filter);
                            if (!TextUtils.isEmpty(code)) {
                                sql2.append(String.format(" f_result = '%s'", code));
                                sql2.append(" or");
                            } else if (code != null) {
                                sql2.append(" (f_result = '' or f_result is null) or");
                            }
                        }
                        // Each result filter appends a term ending in " or", and at least one
                        // exists here, so this trims exactly one trailing " or".
                        sql2.deleteCharAt(sql2.length() - 1);
                        sql2.deleteCharAt(sql2.length() - 1);
                        sql2.deleteCharAt(sql2.length() - 1);
                        sql2.append(" ) ");
                    }

                    // The state, submission-state and origin groups share one subquery on
                    // tb_task_dczf: values inside a group are ORed and the groups are ANDed.
                    if (hasdcState || hastjState || hasfbtype) {
                        sql2.append(String.format(" and f_id in ( select f_prjid from %s where ", "tb_task_dczf"));
                    }
                    // Example: a survey-state filter with code 1 plus a filter containing "下发"
                    // gives " and f_id in ( select f_prjid from tb_task_dczf where ( f_task_state
                    // = 1) and ( f_ismycreate = 0) ) ".
                    if (hasdcState) {
                        sql2.append("(");
                        for (String filter : filterBean.getFilters()) {
                            int code = Gallery.getDcStateCode(filter);
                            if (code != -1) {
                                sql2.append(" f_task_state = ");
                                sql2.append(code);
                                sql2.append(" or");
                            }
                        }
                        sql2.deleteCharAt(sql2.length() - 1);
                        sql2.deleteCharAt(sql2.length() - 1);
                        sql2.deleteCharAt(sql2.length() - 1);
                        sql2.append(")");
                    }
                    // The joining " and " is needed only when an earlier group has already been
                    // written inside the subquery.
                    if (hastjState) {
                        if (hasdcState) {
                            sql2.append(" and ");
                        }
                        sql2.append("(");
                        for (String filter : filterBean.getFilters()) {
                            int code = Gallery.getTjStateCode(filter);
                            if (code != -1) {
                                sql2.append(" f_task_state_tj = ");
                                sql2.append(code);
                                sql2.append(" or");
                            }
                        }
                        sql2.deleteCharAt(sql2.length() - 1);
                        sql2.deleteCharAt(sql2.length() - 1);
                        sql2.deleteCharAt(sql2.length() - 1);
                        sql2.append(")");
                    }
                    // A filter containing both "下发" and "新增" adds both terms, so it matches either
                    // origin value.
                    if (hasfbtype) {
                        if (hasdcState || hastjState) {
                            sql2.append(" and ");
                        }
                        sql2.append("(");
                        for (String filter : filterBean.getFilters()) {
                            if (filter.contains("下发")) {
                                sql2.append(" f_ismycreate = 0");
                                sql2.append(" or");
                            }
                            if (filter.contains("新增")) {
                                sql2.append(" f_ismycreate = 1");
                                sql2.append(" or");
                            }
                        }
                        sql2.deleteCharAt(sql2.length() - 1);
                        sql2.deleteCharAt(sql2.length() - 1);
                        sql2.deleteCharAt(sql2.length() - 1);
                        sql2.append(")");
                    }
                    // 结束语句
                    if (hasdcState || hastjState || hasfbtype) {
                        // Closes the subquery opened above under the same condition, keeping the
                        // parentheses balanced.
                        sql2.append(" ) ");
                    }
                }
                // 排序
                if (filterBean.getSortField() != null) {
                    // Only the presence of a sort field is checked; the ordering is by
                    // f_createtime whatever field is set, and any sort value other than ASC or
                    // DESC adds no ORDER BY.
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        sql2.append(" order by f_createtime ");
                    } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                        sql2.append(" order by f_createtime desc ");
                    }
                }
            }
            // 分页
            sql1 += sql2.toString();
            // Pages are 20 rows and zero-based: page 2 gives "Limit 20 Offset 40"; a negative page
            // returns every match.
            if (page >= 0) {
                sql2.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(page * 20));
            }

            // The count query already took sql2 before the page clause was added, so its total
            // ignores paging.
            sql += sql2.toString();
            // Both statements contain the same placeholders in the same order, so one argument
            // array serves both.
            String[] selectionArgs = whereArgs.toArray(new String[0]);
            cursor = m_DbGallery.rawQuery(sql, selectionArgs);
            // Run over the same filters as the row query but with no paging, so it counts every
            // match.
            cursor1 = m_DbGallery.rawQuery(sql1, selectionArgs);
            while (cursor.moveToNext()) {
                TaskDczfPrj prj = new TaskDczfPrj();
                String prjid = cursor.getString(cursor.getColumnIndex("f_id"));
                prjid = StringUtil.getString(prjid, "null", "");
                prj.setId(prjid);

                String prjName = cursor.getString(cursor.getColumnIndex("f_name"));
                prjName = StringUtil.getString(prjName, "null", "");
                prj.setPrjName(prjName);

                String bizid = cursor.getString(cursor.getColumnIndex("f_bizid"));
                bizid = StringUtil.getString(bizid, "null", "");
                prj.setBizId(bizid);

                String xzqdm = cursor.getString(cursor.getColumnIndex("f_xzqdm"));
                xzqdm = StringUtil.getString(xzqdm, "null", "");
                prj.setXzqdm(xzqdm);

                String xzqmc = cursor.getString(cursor.getColumnIndex("f_xzqmc"));
                xzqmc = StringUtil.getString(xzqmc, "null", "");
                prj.setXzqmc(xzqmc);

                String code = cursor.getString(cursor.getColumnIndex("f_code"));
                code = StringUtil.getString(code, "null", "");
                prj.setCode(code);

                String address = cursor.getString(cursor.getColumnIndex("f_address"));
                address = StringUtil.getString(address, "null", "");
                prj.setAddress(address);

                String tbaddress = cursor.getString(cursor.getColumnIndex("f_tbaddress"));
                tbaddress = StringUtil.getString(tbaddress, "null", "");
                prj.setTbAddress(tbaddress);

                prj.setAddrEdit(cursor.getInt(cursor.getColumnIndex("f_addredit")) == 1);

                String desc = cursor.getString(cursor.getColumnIndex("f_desc"));
                desc = StringUtil.getString(desc, "null", "");
                prj.setDesc(desc);

                String kgjs = cursor.getString(cursor.getColumnIndex("f_kgsj"));
                kgjs = StringUtil.getString(kgjs, "null", "");
                prj.setKgjs(kgjs);

                String kgdl = cursor.getString(cursor.getColumnIndex("f_kgdl"));
                kgdl = StringUtil.getString(kgdl, "null", "");
                prj.setKgdl(kgdl);

                String innerResult = cursor.getString(cursor.getColumnIndex("f_innerresult"));
                innerResult = StringUtil.getString(innerResult, "null", "");
                prj.setInnerresult(innerResult);

                int sourceTypeCode = cursor.getInt(cursor.getColumnIndex("f_sourcetype"));
                prj.setSourceType(sourceTypeCode);

                String zmj = cursor.getString(cursor.getColumnIndex("f_mj"));
                zmj = StringUtil.getString(zmj, "null", "");
                prj.setArea(zmj);

                String createTime = cursor.getString(cursor.getColumnIndex("f_createtime"));
                createTime = StringUtil.getString(createTime, "null", "");
                prj.setCreateTime(createTime);

                String userid = cursor.getString(cursor.getColumnIndex("f_userid"));
                userid = StringUtil.getString(userid, "null", "");
                prj.setUserid(userid);

                // tb_state
                getTbStateFromDb(prj, msg);

                // Added before the remaining setters run; the list holds the same object, so the
                // later values still appear through it.
                dczfPrjList.add(prj);

                boolean isMyTask = cursor.getInt(cursor.getColumnIndex("f_ismytask")) == 1;
                prj.setMyTask(isMyTask);

                int level = cursor.getInt(cursor.getColumnIndex("f_level"));
                prj.setLevel(level);

                if (cursor.getColumnIndex("f_batch") != -1) {  // 存在批次列时才读取
                    String batch = cursor.getString(cursor.getColumnIndex("f_batch"));
                    batch = StringUtil.getStringIgnoreCase(batch, "null", "");
                    prj.setBatch(batch);
                }
            }

            // 计算总数量
            int totalCount = 0;
            // The count query yields one row, so only the first row is read.
            while (cursor1.moveToNext()) {
                totalCount = cursor1.getInt(cursor1.getColumnIndex("num"));
                break;
            }
            cursor.close();
            cursor1.close();
            // A caller can compare this total against the page size of 20 to tell whether more
            // pages remain.
            return totalCount;
        } catch (Exception e) {
            e.printStackTrace();
            msg.append("getDczfPrjsFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getDczfPrjsFromDb error: " + e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
            if (cursor1 != null) {
                cursor1.close();
            }
            // On failure the caller gets -1, and the list keeps whatever rows were added before
            // the exception.
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor1 != null) {
                cursor1.close();
            }
        }
    }
}
