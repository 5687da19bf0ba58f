/*
 * Reads rows of the tb_app_task_lzgd_prj table, always limited to one fixed f_bizid value, from a
 * shared SQLite handle into TaskLzgdPrj beans. One method loads a single row by f_id into a bean
 * the caller supplies. Another counts every row. The third builds a filtered, sorted and paged
 * query from search text, batch selections and a FilterBean, fills a list with the requested page
 * and returns the total match count. Each method clears the caller's StringBuffer first, writes a
 * message into it and logs through LogManager on failure, and closes its cursors in finally.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {

    /**
     * Static, so every instance queries through the same connection, which must be open before any
     * call. If it is null, rawQuery throws, and each catch block turns that into a false or -1
     * result.
     */
    private static SQLiteDatabase m_DbGallery;
    /**
     * Used only as the context passed to LogManager.saveErrLog when a query fails.
     */
    private Context m_context;

    /**
     * Fills the caller's bean rather than returning a new one. Returns true whenever the query
     * ran, even if no row matched, in which case task keeps its earlier values. If several rows
     * share the id, the loop overwrites the bean each time, so the last row wins.
     */
    public boolean getLzgdPrjByPrjid(String strPrjID, TaskLzgdPrj task, StringBuffer sberr) {
        // Clearing first means sberr only ever describes this call's failure.
        sberr.setLength(0);
        boolean ret = false;
        Cursor cursor = null;
        try {
            // The table name and f_bizid are formatted into the text; only the project id is
            // bound, as the single ? argument.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_bizid = '%s' and f_id = ?", "tb_app_task_lzgd_prj", "-7");
            cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(strPrjID)});
            while (cursor.moveToNext()) {
                task.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                task.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                task.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                task.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                task.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                task.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
                task.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                task.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                task.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                task.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
                task.setState(cursor.getInt(cursor.getColumnIndex("f_status")));
                task.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                task.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                task.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                task.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));
                task.setYhlevel(cursor.getInt(cursor.getColumnIndex("f_yhlevel")));
                task.setYhxzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_yhxzqdm")), "null", ""));

                // getColumnIndex returns -1 when the table has no such column, so these three
                // columns are read only where they exist; otherwise the bean keeps whatever it
                // held before.
                if (cursor.getColumnIndex("f_type") != -1) {
                    task.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                }

                if (cursor.getColumnIndex("f_mpjg") != -1) {
                    task.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                }

                if (cursor.getColumnIndex("f_result") != -1) {
                    task.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                }
            }
            // Reached only after the whole loop, so an exception while reading any column leaves
            // ret false.
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            sberr.append("getLzgdPrjByPrjid error: ");
            sberr.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getXfjbPrjByPrjid error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close(); // 关闭防止 cursor 泄露
            }
        }
        return ret;
    }

    /**
     * Counts all rows with the fixed f_bizid, ignoring every filter. The result stays -1 when the
     * query throws or the cursor has no row.
     */
    public int getLzgdPrjSize(StringBuffer sberr) {
        sberr.setLength(0);
        Cursor cursor = null;

        int num = -1;
        try {
            String sql = String.format(Locale.getDefault(),
                    "select count(*) as result  from %s where f_bizid = '%s'", "tb_app_task_lzgd_prj", "-7");
            cursor = m_DbGallery.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                // Reads the count by position 0 rather than by its result alias.
                num = cursor.getInt(0);
            }
        } catch (Exception e) {
            sberr.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getLzgdPrjSize error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close(); // 关闭防止 cursor 泄露
            }
        }
        return num;
    }

    /***
     *
     * @param batchBeans 批次
     * @return 项目数量-1查询失败,0或以上为成功
     */
    public int getLzgdPrjsFromDb(List<TaskLzgdPrj> lzgdPrjList,
                               FilterBean filterBean,
                               List<BatchFilterBean> batchBeans,
                               String key,
                               int page,
                               StringBuffer sberr) {
        // A null list is rejected with -1 before any query runs. Otherwise the list is emptied, so
        // afterwards it holds only the rows of the requested page.
        sberr.setLength(0);
        if (lzgdPrjList == null) {
            sberr.append("getLzgdPrjsFromDb rzgdPrjList cannot be null");
            return -1;
        }
        lzgdPrjList.clear();


        Cursor cursor = null;
        Cursor cursor_num = null;//查询总数
        try {
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_bizid = '%s' ",
                    "tb_app_task_lzgd_prj", "-7");
            // The count query shares the base condition and, later, the same filter text, but
            // never receives the LIMIT. It therefore returns the total across all pages.
            String sqlnum = String.format(Locale.getDefault(),
                    "select count(*) as num from %s where f_bizid = '%s' ",
                    "tb_app_task_lzgd_prj", "-7");//查询总数
            // bound values shared by both queries, in placeholder order
            List<String> sqlArgs = new ArrayList<>();
            // The key is wrapped in % so f_tbbh matches it anywhere; for key 12 the bound value is
            // %12%. Its argument is added first because its ? precedes every batch placeholder.
            if (!TextUtils.isEmpty(key)) {
                sql += " and f_tbbh like ? ";
                sqlnum += " and f_tbbh like ? ";
                sqlArgs.add("%" + key + "%");
            }

            // Collects all extra conditions and is appended to both queries. Arguments in sqlArgs
            // must therefore be added in the same order as their ? appear in this text.
            StringBuffer tjSqlBuffer = new StringBuffer();
            ///批次过滤条件
            if (batchBeans != null && batchBeans.size() > 0) {
                // Only selected batches count; if none is selected, no batch condition is added at
                // all.
                List<BatchFilterBean> editBeans = new ArrayList<>();
                for (BatchFilterBean bean : batchBeans) {
                    if (bean.isSelect()) {
                        editBeans.add(bean);
                    }
                }
                if (editBeans.size() > 0) {
                    if (editBeans.size() == 1) {
                        // The batch "其他" is matched as an empty or null f_sjpc instead of being
                        // bound as a value.
                        if (editBeans.get(0).getBatch().equals("其他")) {
                            tjSqlBuffer.append(" and (f_sjpc = '' or f_sjpc is null) ");
                        } else {
                            tjSqlBuffer.append(" and f_sjpc = ? ");
                            sqlArgs.add(editBeans.get(0).getBatch());
                        }
                    } else {
                        // Several batches are OR-ed inside one parenthesis. Each term ends with "
                        // or", and the three deleteCharAt calls strip the last one. For example,
                        // batches A and "其他" give ( f_sjpc = ? or f_sjpc = '' or f_sjpc is null ),
                        // with A bound to the ?.
                        tjSqlBuffer.append(" and ( ");
                        for (BatchFilterBean bean : editBeans) {
                            if (bean.getBatch().equals("其他")) {
                                tjSqlBuffer.append(" f_sjpc = '' or f_sjpc is null or");
                            } else {
                                tjSqlBuffer.append(" f_sjpc = ? ");
                                sqlArgs.add(bean.getBatch());
                                tjSqlBuffer.append(" or");
                            }
                        }
                        tjSqlBuffer.deleteCharAt(tjSqlBuffer.length() - 1);
                        tjSqlBuffer.deleteCharAt(tjSqlBuffer.length() - 1);
                        tjSqlBuffer.deleteCharAt(tjSqlBuffer.length() - 1);
                        tjSqlBuffer.append(" ) ");
                    }
                }
            }

            if (filterBean != null) {
                //状态、类型筛选过滤
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {

                    // The "我的" filter keeps rows where f_ismycreate is 1 or f_status is anything
                    // other than 0.
                    if (filterBean.getFilters().contains("我的")) {
                        tjSqlBuffer.append(" and ( f_ismycreate = 1 or f_status <> ");
                        tjSqlBuffer.append(0);
                        tjSqlBuffer.append(" ) ");
                    }

                    // One pass sets a flag per condition group, so each group is emitted at most
                    // once and only when at least one filter string belongs to it. A single string
                    // can set several flags.
                    boolean bool_xc = false;
                    boolean bool_xf = false;//下发
                    boolean bool_ysh = false;
                    boolean bool_typefilter = false;
                    for (String s : filterBean.getFilters()) {
                        if (s.contains("下发") || s.contains("新增")) {
                            bool_xf = true;
                        }
                        // A code of -1 is treated here as "this string is not a state label".
                        if (Gallery.getDcStateCode(s) != -1) {
                            bool_xc = true;
                        }
                        if (Gallery.getTjStateCode(s) != -1) {
                            bool_ysh = true;
                        }
                        if (s.contains("图斑") || s.contains("房屋")) {
                            bool_typefilter = true;
                        }
                    }

                    // Terms within a group are OR-ed, and the groups are AND-ed with each other
                    // and with the batch condition. Two labels mapping to codes 1 and 2 give and (
                    // f_status = 1 or f_status = 2).
                    if (bool_xc) {
                        tjSqlBuffer.append(" and ( ");
                        for (String s : filterBean.getFilters()) {
                            int dcStateCode = Gallery.getDcStateCode(s);
                            if (dcStateCode != -1) {
                                tjSqlBuffer.append(" f_status = ");
                                tjSqlBuffer.append(dcStateCode);
                                tjSqlBuffer.append(" or");
                            }
                        }
                        // Because bool_xc guarantees at least one term was written, there is
                        // always a trailing " or" for these three deletions to remove.
                        tjSqlBuffer.deleteCharAt(tjSqlBuffer.length() - 1);
                        tjSqlBuffer.deleteCharAt(tjSqlBuffer.length() - 1);
                        tjSqlBuffer.deleteCharAt(tjSqlBuffer.length() - 1);
                        tjSqlBuffer.append(")");
                    }
                    if (bool_ysh) {
                        tjSqlBuffer.append(" and ( ");
                        for (String s : filterBean.getFilters()) {
                            int tjStateCode = Gallery.getTjStateCode(s);
                            if (tjStateCode != -1) {
                                tjSqlBuffer.append(" f_task_state_tj = ");
                                tjSqlBuffer.append(tjStateCode);
                                tjSqlBuffer.append(" or");
                            }
                        }
                        tjSqlBuffer.deleteCharAt(tjSqlBuffer.length() - 1);
                        tjSqlBuffer.deleteCharAt(tjSqlBuffer.length() - 1);
                        tjSqlBuffer.deleteCharAt(tjSqlBuffer.length() - 1);
                        tjSqlBuffer.append(")");
                    }
                    // A string containing both "下发" and "新增" adds both terms, and together they
                    // match every row.
                    if (bool_xf) {
                        tjSqlBuffer.append(" and ( ");
                        for (String s : filterBean.getFilters()) {
                            if (s.contains("下发")) {
                                tjSqlBuffer.append(" f_ismycreate <> 1");
                                tjSqlBuffer.append(" or");
                            }
                            if (s.contains("新增")) {
                                tjSqlBuffer.append(" f_ismycreate = 1");
                                tjSqlBuffer.append(" or");
                            }
                        }
                        tjSqlBuffer.deleteCharAt(tjSqlBuffer.length() - 1);
                        tjSqlBuffer.deleteCharAt(tjSqlBuffer.length() - 1);
                        tjSqlBuffer.deleteCharAt(tjSqlBuffer.length() - 1);
                        tjSqlBuffer.append(")");
                    }
                    // "图斑" selects f_type 'TB' and "房屋" selects 'FW'. Rows with any other f_type
                    // are excluded once this group is present.
                    if (bool_typefilter) {
                        tjSqlBuffer.append(" and ( ");
                        for (String s : filterBean.getFilters()) {
                            if (s.contains("图斑")) {
                                tjSqlBuffer.append(" f_type = 'TB'");
                                tjSqlBuffer.append(" or");
                            }
                            if (s.contains("房屋")) {
                                tjSqlBuffer.append(" f_type = 'FW'");
                                tjSqlBuffer.append(" or");
                            }
                        }
                        tjSqlBuffer.deleteCharAt(tjSqlBuffer.length() - 1);
                        tjSqlBuffer.deleteCharAt(tjSqlBuffer.length() - 1);
                        tjSqlBuffer.deleteCharAt(tjSqlBuffer.length() - 1);
                        tjSqlBuffer.append(")");
                    }
                }
                //排序
                if (filterBean.getSortField() != null) {
                    //ASC
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        tjSqlBuffer.append(" order by f_createtime ");
                    } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                        tjSqlBuffer.append(" order by f_createtime desc ");
                    }
                }
            }


            //分页操作
            String sqlnum_page = sqlnum + tjSqlBuffer.toString();

            // Pages hold 20 rows: page 0 is rows 0 to 19, and page 2 uses Offset 40. A negative
            // page adds no LIMIT and returns every matching row.
            if (page >= 0) {
                tjSqlBuffer.append("  " + "Limit " + String.valueOf(20) + " Offset " + String.valueOf(page * 20));
            }

            sql = sql + tjSqlBuffer.toString();

            // One argument array serves both queries because both strings contain the same
            // placeholders in the same order.
            String[] selectionArgs = sqlArgs.toArray(new String[0]);
            cursor = m_DbGallery.rawQuery(sql, selectionArgs);
            cursor_num = m_DbGallery.rawQuery(sqlnum_page, selectionArgs);
            // Each row is mapped into a new bean the same way getLzgdPrjByPrjid maps its row,
            // including the check for optional columns.
            while (cursor.moveToNext()) {
                TaskLzgdPrj task = new TaskLzgdPrj();
                task.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                task.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                task.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                task.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));
                task.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));
                task.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
                task.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null", ""));
                task.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                task.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
                task.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
                task.setState(cursor.getInt(cursor.getColumnIndex("f_status")));
                task.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
                task.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
                task.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                task.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));
                task.setYhlevel(cursor.getInt(cursor.getColumnIndex("f_yhlevel")));
                task.setYhxzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_yhxzqdm")), "null", ""));


                if (cursor.getColumnIndex("f_type") != -1) {
                    task.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                }

                if (cursor.getColumnIndex("f_mpjg") != -1) {
                    task.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                }

                if (cursor.getColumnIndex("f_result") != -1) {
                    task.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                }
                lzgdPrjList.add(task);
            }

            // The return value is the total number of matches, not the size of the page in
            // lzgdPrjList. It is 0 if the count cursor has no row.
            int num_task = 0;
            if (cursor_num.moveToNext()) {
                num_task = cursor_num.getInt(cursor_num.getColumnIndex("num"));
            }

            return num_task;
        } catch (Exception e) {
            e.printStackTrace();
            sberr.append("getLzgdPrjsFromDb error: ");
            sberr.append(e.getMessage());
            LogManager.saveErrLog(m_context, "getLzgdPrjsFromDb error: " + e.getMessage());
            // -1 separates failure from an empty result. lzgdPrjList may already hold rows read
            // before the exception.
            return -1;
        } finally {
            // Both cursors are closed here even when the try block has already returned.
            if (cursor != null) {
                cursor.close(); // 关闭防止 cursor 泄露
            }
            if (cursor_num != null) {
                cursor_num.close();
            }
        }
    }

}
