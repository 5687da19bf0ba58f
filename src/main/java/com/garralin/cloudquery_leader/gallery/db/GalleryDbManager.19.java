/*
 * Reads task records from the shared SQLite database into beans, with label filters, keyword
 * search, batch selection, sorting, paging and a total count. getJflzBeansFromDb picks either a
 * parent-driven query (non-'FW' parents joined to their main child row) or a child-driven query
 * (children of 'FW' parents, or non-main children of split parents) from the filter labels. It
 * builds one WHERE fragment and appends it to both the row query and the matching count query,
 * then runs both with the same bound batch arguments. Each result row becomes a TaskJflzBean
 * pairing a TaskJflzPrj from the parent columns with a TaskJflzFw from the aliased child columns.
 * The static m_DbGallery must already hold an open database before the call.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {

    /**
     * Used here only when writing the error log after a failed query.
     */
    private Context m_context;

    /**
     * Static, so every instance of the class queries the same database handle.
     */
    private static SQLiteDatabase m_DbGallery;

    /**
     * Loads the JFLZ task beans matching the filters into the list and returns the total count,
     * or -1 on error.
     */
    public int getJflzBeansFromDb(List<TaskJflzBean> lzgdBeanList
            , FilterBean filterBean
            , List<BatchFilterBean> batchList
            , String key
            , int pagerIndex
            , String order
            , StringBuffer msg) {
        // Cleared first so that msg holds only this call's error and stays empty when the call
        // succeeds.
        msg.setLength(0);
        if (lzgdBeanList == null) {
            String errMsg = "getJflzBeansFromDb lzgdBeanList cannot be null";
            msg.append(errMsg);
            return -1;
        }

        // Cleared so the list holds only this call's page of results instead of adding to an
        // earlier page.
        lzgdBeanList.clear();

        //定义task父表名，和从表名
        final String fatherTbName = "tb_app_task_lzgd_prj";
        final String childTbName = "tb_app_task_lzgd_zd";

        //定义父表查询sql命令
        final String fatherSql = "select a.f_id, a.f_bizid, a.f_tbbh, a.f_xzqdm, a.f_xzqmc, a.f_fwzl, a.f_xzqdmsys, a.f_tbmj, a.f_sffz, a.f_status, a.f_task_state_tj, a.f_ismycreate, a.f_sjpc, a.f_sjbh, a.f_createtime, a.f_fromid, a.f_type, a.f_mpjg, a.f_bzqczzfwyy, a.f_updatetime, a.f_shape, a.f_shape_g, a.f_requestid, a.f_zu, a.f_mph, a.f_changeshape, b.f_id as tb_id, b.f_fwbh as tb_tbbh, b.f_sjbh as tb_sjbh, b.f_shape as tb_shape, b.f_shape_g as tb_shape_g, b.f_lon as tb_lon, b.f_lat as tb_lat, b.f_taskState as tb_dcstate, b.f_tjState as tb_tjstate, b.f_needhc as tb_needhc  from %s a left join %s b on a.f_id = b.f_tbid where b.f_ismain = 1 and a.f_type <> 'FW' ";
        // Parent-driven query: the condition b.f_ismain = 1 drops parents whose left join found no
        // child, because a NULL column never equals 1. Each non-'FW' parent therefore appears once
        // for each main child row.
        final String filterFatherSql = String.format(Locale.getDefault(), fatherSql, fatherTbName, childTbName);

        //定义子表查询sql命令
        final String childSql = "select a.f_id, a.f_bizid, a.f_tbbh, a.f_xzqdm, a.f_xzqmc, a.f_fwzl, a.f_xzqdmsys, a.f_tbmj, a.f_sffz, a.f_status, a.f_task_state_tj, a.f_ismycreate, a.f_sjpc, a.f_sjbh, a.f_createtime, a.f_fromid, a.f_type, a.f_mpjg, a.f_bzqczzfwyy,a.f_updatetime, a.f_shape, a.f_shape_g, a.f_requestid, a.f_zu, a.f_mph, a.f_changeshape, b.f_id as tb_id, b.f_fwbh as tb_tbbh, b.f_sjbh as tb_sjbh, b.f_shape as tb_shape, b.f_shape_g as tb_shape_g, b.f_lon as tb_lon, b.f_lat as tb_lat, b.f_taskState as tb_dcstate, b.f_tjState as tb_tjstate, b.f_needhc as tb_needhc  from %s b left join %s a on b.f_tbid = a.f_id where  ( a.f_type = 'FW' or (a.f_type <> 'FW' and b.f_ismain = 0 and a.f_sffz = 1) )";
        // Child-driven query: one row per child whose parent is of type 'FW', or per non-main
        // child of a non-'FW' parent that has f_sffz = 1.
        final String filterChildSql = String.format(Locale.getDefault(), childSql, childTbName, fatherTbName);//这个只用于筛选"FW"下的子表信息

        //定义count sql 命令
        final String fatherCntSql = "select count(1) as num  from %s a left join %s b on a.f_id = b.f_tbid where b.f_ismain = 1  and a.f_type <> 'FW'";
        // Each count query uses the same FROM and WHERE as its row query, so the shared filter
        // fragment appended later narrows both in the same way.
        final String filterFatherCntSql = String.format(Locale.getDefault(), fatherCntSql, fatherTbName, childTbName);//筛选父表信息

        //定义count sql 命令
        final String childCntSql = "select count(1) as num from %s b left join %s a on b.f_tbid = a.f_id where ( a.f_type = 'FW' or (a.f_type <> 'FW' and b.f_ismain = 0 and a.f_sffz = 1) )";
        final String filterChildCntSql = String.format(Locale.getDefault(), childCntSql, childTbName, fatherTbName);//筛选子表信息

        // Declared outside the try block so the finally block can close whichever cursors were
        // opened before an exception.
        Cursor filterFatherCursor = null;
        Cursor fatherCnt = null;
        int nCount = 0;

        try {

            //默认查询父表
            int nClass = 0;
            //判断查询的是子表，还是父表
            for (String strFilter : filterBean.getFilters()) {
                if (strFilter.contains("图斑")) {
                    nClass = 1;
                    break;
                } else if (strFilter.contains("房屋")) {
                    nClass = 2;
                    break;
                }
            }


            String classSql = nClass == 2 ? filterChildSql : filterFatherSql;//父表或子表
            String classCntSql = nClass == 2 ? filterChildCntSql : filterFatherCntSql;//父表或子表

            // Single quotes are doubled so the key cannot end the SQL literal, for example A'1
            // becomes like '%A''1%'. Any % or _ in the key still acts as a LIKE wildcard. Child
            // rows match on the house number and parent rows on the parcel number.
            if (!TextUtils.isEmpty(key)) {
                //转义单引号
                String safeKey = key.replace("'", "''");
                if (nClass == 2) {
                    classSql +=   " and b.f_fwbh like '%" + safeKey + "%' ";
                    classCntSql +=   " and b.f_fwbh like '%" + safeKey + "%' ";
                } else {
                    classSql +=   " and a.f_tbbh like '%" + safeKey + "%' ";
                    classCntSql +=   " and a.f_tbbh like '%" + safeKey + "%' ";
                }
            }

            // filterTmp collects conditions that each begin with " and" and is appended to both
            // queries. batchArgs holds the values for the ? placeholders in the order they appear
            // in that text.
            StringBuffer filterTmp = new StringBuffer();
            List<String> batchArgs = new ArrayList<>();

            //筛选掉批次的SQL
            if (batchList != null && batchList.size() > 0) {
                // Only selected batches count; when none is selected, no batch condition is added
                // at all.
                List<BatchFilterBean> tmpList = new ArrayList<>();
                for (BatchFilterBean batchBean : batchList) {
                    if (batchBean.isSelect()) {
                        tmpList.add(batchBean);
                    }
                }
                if (tmpList.size() > 0) {
                    if (tmpList.size() == 1) {
                        // The label 其他 stands for rows with an empty or NULL batch, so it adds a
                        // literal condition and binds no argument.
                        if (tmpList.get(0).getBatch().equals("其他")) {
                            String tmpBatch = " and (a.f_sjpc = '' or a.f_sjpc is null) ";
                            filterTmp.append(tmpBatch);
                        } else {
                            String tmpBatch = " and a.f_sjpc = ? ";
                            filterTmp.append(tmpBatch);
                            batchArgs.add(tmpList.get(0).getBatch());
                        }
                    } else {
                        // Each selected batch adds its condition followed by " or". The three
                        // deleteCharAt calls then strip the final " or". For example, P1 plus 其他
                        // gives " and (  a.f_sjpc = ?  or a.f_sjpc = '' or a.f_sjpc is null ) "
                        // with the single argument P1.
                        filterTmp.append(" and ( ");
                        for (BatchFilterBean batchBean : tmpList) {
                            if (batchBean.getBatch().equals("其他")) {
                                String tmpBatch = " a.f_sjpc = '' or a.f_sjpc is null or";
                                filterTmp.append(tmpBatch);
                            } else {
                                String tmpBatch = " a.f_sjpc = ? ";
                                filterTmp.append(tmpBatch);
                                batchArgs.add(batchBean.getBatch());
                                filterTmp.append(" or");
                            }
                        }
                        filterTmp.deleteCharAt(filterTmp.length() - 1);
                        filterTmp.deleteCharAt(filterTmp.length() - 1);
                        filterTmp.deleteCharAt(filterTmp.length() - 1);
                        filterTmp.append(" ) ");
                    }
                }
            }

            //筛选掉指定条件的SQL
            if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                // This is an exact match on a list element, not a substring test. It keeps rows
                // created locally, plus rows whose status is not 0.
                if (filterBean.getFilters().contains("我的")) {
                    filterTmp.append(" and ( a.f_ismycreate = 1 or a.f_status <> ");
                    filterTmp.append(0);
                    filterTmp.append(" ) ");
                }

                // A first pass over the labels decides which condition groups have at least one
                // contributor. Each group opens " and (" only when its loop will append at least
                // one " or", so the three-character trim always removes an " or".
                boolean isDcState = false;
                boolean isTjState = false;
                boolean isSole = false;
                boolean isMyCreate = false;
                for (String filter : filterBean.getFilters()) {
                    //根据标签名称获取到对应状态码
                    int nCode = Gallery.getDcStateCode(filter);
                    if (nCode != -1) {
                        isDcState = true;
                    }

                    nCode = Gallery.getTjStateCode(filter);
                    if (nCode != -1) {
                        isTjState = true;
                    }


                    // This is a substring test, so any label containing 是 or 否 turns on the reset
                    // group, even a label that also maps to a state code.
                    if (filter.contains("是") || filter.contains("否")) {
                        isSole = true;
                    }
                    if (filter.contains("下发任务") || filter.contains("本地新增")) {
                        isMyCreate = true;
                    }
                }

                if (isDcState) {
                    // The child-driven query filters on the child's task state and the
                    // parent-driven query on the parent's status. For example, labels mapping to
                    // codes 1 and 3 produce " and (  a.f_status = 1 or a.f_status = 3)".
                    String strState = nClass == 2 ? "b.f_taskState" : "a.f_status";//父表或子表
                    filterTmp.append(" and ( ");
                    for (String filter : filterBean.getFilters()) {
                        int nCode = Gallery.getDcStateCode(filter);
                        if (nCode != -1) {
                            //根据标签名称获取到对应状态码
                            filterTmp.append(" ");
                            filterTmp.append(strState);
                            filterTmp.append(" = ");
                            filterTmp.append(nCode);
                            filterTmp.append(" or");
                        }
                    }
                    filterTmp.deleteCharAt(filterTmp.length() - 1);
                    filterTmp.deleteCharAt(filterTmp.length() - 1);
                    filterTmp.deleteCharAt(filterTmp.length() - 1);
                    filterTmp.append(")");
                }


                if (isTjState) {
                    // This follows the same pattern as the status group, but it uses the
                    // submit-state code and the submit-state column of the chosen table.
                    String strState = nClass == 2 ? "b.f_tjState" : "a.f_task_state_tj";//父表或子表
                    filterTmp.append(" and ( ");
                    for (String filter : filterBean.getFilters()) {
                        int nCode = Gallery.getTjStateCode(filter);
                        if (nCode != -1) {
                            //根据标签名称获取到对应状态码
                            filterTmp.append(" ");
                            filterTmp.append(strState);
                            filterTmp.append(" = ");
                            filterTmp.append(nCode);
                            filterTmp.append(" or");
                        }
                    }
                    filterTmp.deleteCharAt(filterTmp.length() - 1);
                    filterTmp.deleteCharAt(filterTmp.length() - 1);
                    filterTmp.deleteCharAt(filterTmp.length() - 1);
                    filterTmp.append(")");
                }

                // 下发任务 keeps rows not created locally and 本地新增 keeps rows created locally. When
                // both labels are present, the two conditions are joined by OR inside one group.
                if (isMyCreate) {
                    filterTmp.append(" and ( ");
                    for (String filter : filterBean.getFilters()) {
                        if (filter.contains("下发任务")) {
                            filterTmp.append(" a.f_ismycreate <> 1");
                            filterTmp.append(" or");
                        }
                        if (filter.contains("本地新增")) {
                            filterTmp.append(" a.f_ismycreate = 1");
                            filterTmp.append(" or");
                        }
                    }
                    filterTmp.deleteCharAt(filterTmp.length() - 1);
                    filterTmp.deleteCharAt(filterTmp.length() - 1);
                    filterTmp.deleteCharAt(filterTmp.length() - 1);
                    filterTmp.append(")");
                }

                // In both queries this condition reads f_reset from the child row b. 是 keeps
                // non-zero values and 否 keeps zero.
                if (isSole) {
                    filterTmp.append(" and ( ");
                    for (String filter : filterBean.getFilters()) {
                        if (filter.contains("是")) {
                            filterTmp.append(" b.f_reset <> 0");
                            filterTmp.append(" or");
                        }
                        if (filter.contains("否")) {
                            filterTmp.append(" b.f_reset = 0");
                            filterTmp.append(" or");
                        }
                    }
                    filterTmp.deleteCharAt(filterTmp.length() - 1);
                    filterTmp.deleteCharAt(filterTmp.length() - 1);
                    filterTmp.deleteCharAt(filterTmp.length() - 1);
                    filterTmp.append(")");
                }
            }

            // The count SQL is taken before any ordering or paging is appended, so nCount is the
            // total across all pages and not the size of this page.
            String strSqlCnt = classCntSql + filterTmp.toString();
            // A negative pagerIndex returns every matching row with the caller's order text
            // appended verbatim. A null order appends the text "null", which makes the query fail,
            // so the method returns -1.
            if (pagerIndex < 0) {
                filterTmp.append(" ");
                filterTmp.append(order);
            } else {
                //按创建时间排序并分页
                String sortField = nClass == 2 ? "b.f_createtime" : "a.f_createtime";//父表或子表
                // Sorting happens only when a sort field is set and the direction is ASC or DESC.
                // The column is always the creation time of the chosen table, whatever the field's
                // value.
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        filterTmp.append(" order by ");
                        filterTmp.append(sortField);
                        filterTmp.append(" ");
                    } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                        filterTmp.append(" order by ");
                        filterTmp.append(sortField);
                        filterTmp.append(" desc ");
                    }
                }
                // Pages hold 20 rows. For example, pagerIndex 2 appends "Limit 20 Offset 40", and
                // pagerIndex 0 starts at the first row.
                filterTmp.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(pagerIndex * 20));
            }


            String strSql = classSql + filterTmp.toString();
            // The same arguments serve both queries because both carry the identical filter
            // fragment and its placeholders. null is passed when there are no placeholders.
            String[] selectionArgs = batchArgs.isEmpty() ? null : batchArgs.toArray(new String[0]);
            filterFatherCursor = m_DbGallery.rawQuery(strSql, selectionArgs);
            fatherCnt = m_DbGallery.rawQuery(strSqlCnt, selectionArgs);

            Cursor filterCursor = filterFatherCursor;
            Cursor filterCntCursor = fatherCnt;

            // Each cursor row produces exactly one bean, so a parent with several qualifying
            // children yields several beans in the child-driven query.
            while (filterCursor.moveToNext()) {
                TaskJflzPrj taskPrj = new TaskJflzPrj();
                taskPrj.setId(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_id")), "null", ""));
                taskPrj.setBizId(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_bizid")), "null", ""));
                taskPrj.setTbbh(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_tbbh")), "null", ""));
                taskPrj.setXzqdm(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_xzqdm")), "null", ""));
                taskPrj.setXzqmc(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_xzqmc")), "null", ""));
                taskPrj.setFwzl(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_fwzl")), "null", ""));
                taskPrj.setXzqdmsys(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                taskPrj.setZu(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_zu")), "null", ""));
                taskPrj.setMph(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_mph")), "null", ""));

                taskPrj.setArea(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_tbmj")), "null", ""));
                taskPrj.setSffz(filterCursor.getInt(filterCursor.getColumnIndex("f_sffz")));
                taskPrj.setSjpc(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_sjpc")), "null", ""));
                taskPrj.setSjbh(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_sjbh")), "null", ""));

                taskPrj.setState(filterCursor.getInt(filterCursor.getColumnIndex("f_status")));
                int ismycreate = filterCursor.getInt(filterCursor.getColumnIndex("f_ismycreate"));
                taskPrj.setIsmycreate(ismycreate == 1);
                taskPrj.setTjState(filterCursor.getInt(filterCursor.getColumnIndex("f_task_state_tj")));
                taskPrj.setCreateTime(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_createtime")), "null", ""));

                taskPrj.setUpdatetime(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_updatetime")), "null", "")); //数据库里的图斑更新时间

                taskPrj.setShape(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_shape")), "null", ""));

                //判断列是否存在
                if (filterCursor.getColumnIndex("f_shape_g") != -1) {
                    taskPrj.setShapeG(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_shape_g")), "null", ""));
                }
                taskPrj.setRequestid(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_requestid")), "null", ""));
                taskPrj.setFromId(StringUtil.getString(filterCursor.getString(filterCursor.getColumnIndex("f_fromid")), "null", ""));
                taskPrj.setType(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_type")), "null", ""));
                taskPrj.setMpjg(filterCursor.getInt(filterCursor.getColumnIndex("f_mpjg")));
                taskPrj.setResult(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("f_bzqczzfwyy")), "null", ""));
                taskPrj.setChangeshape(filterCursor.getInt(filterCursor.getColumnIndex("f_changeshape")));

                // The child half of the bean is read from the tb_-aliased columns. In the
                // child-driven query these are the selected child row itself.
                TaskJflzFw taskfw = new TaskJflzFw();
                taskfw.setId(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("tb_id")), "null", ""));
                taskfw.setTbbh(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("tb_tbbh")), "null", ""));
                taskfw.setSjbh(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("tb_sjbh")), "null", ""));
                taskfw.setShape(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("tb_shape")), "null", ""));
                taskfw.setShapeG(StringUtil.getStringIgnoreCase(filterCursor.getString(filterCursor.getColumnIndex("tb_shape_g")), "null", ""));

                taskfw.setLon(filterCursor.getDouble(filterCursor.getColumnIndex("tb_lon")));
                taskfw.setLat(filterCursor.getDouble(filterCursor.getColumnIndex("tb_lat")));

                taskfw.setTaskState(filterCursor.getInt(filterCursor.getColumnIndex("tb_dcstate")));
                taskfw.setTjState(filterCursor.getInt(filterCursor.getColumnIndex("tb_tjstate")));

                int needvc = filterCursor.getInt(filterCursor.getColumnIndex("tb_needhc"));
                taskfw.setNeedhc(needvc == 1);
                //房屋编号为空时使用图斑编号
                if (TextUtils.isEmpty(taskfw.getTbbh())) {
                    taskfw.setTbbh(taskPrj.getTbbh());
                }
                TaskJflzBean taskBean = new TaskJflzBean();
                taskBean.setPrj(taskPrj);
                taskBean.setTb(taskfw);
                // The type records which query built the row (0, 1 or 2), so callers can tell
                // parent-driven rows from child-driven rows.
                taskBean.setType(nClass);


                lzgdBeanList.add(taskBean);
            }

            // The count query returns a single row; if it has none, nCount keeps its initial 0.
            if (filterCntCursor.moveToNext()) {
                nCount = filterCntCursor.getInt(filterCntCursor.getColumnIndex("num"));
            }


        } catch (Exception e) {
            e.printStackTrace();
            msg.append("getJflzBeansFromDb error: ").append(e.getMessage());
            nCount = -1;
            //写入错误日志
            LogManager.saveErrLog(m_context, "getJflzBeansFromDb error: " + e.getMessage());
        } finally {
            // The finally block closes both cursors on every path, whether the query succeeded or
            // threw.
            if (filterFatherCursor != null) {
                filterFatherCursor.close();
            }

            if (fatherCnt != null) {
                fatherCnt.close();
            }
        }

        // Returns the total number of matching rows across all pages, or -1 on failure. The list
        // holds only the requested page.
        return nCount;
    }

}
