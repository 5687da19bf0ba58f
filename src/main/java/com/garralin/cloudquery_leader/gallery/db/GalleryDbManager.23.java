/*
 * Reads task records from two tables of a local SQLite gallery database, joined by project id, for
 * a paged list view. The one query method builds two parallel SQL statements: one returns a page
 * of joined project and parcel rows, and the other counts every matching row. Both are built from
 * the same keyword, batch and filter choices, so they share one argument list. Each result row
 * becomes a bean that pairs a project object with its parcel id and number. The total count is the
 * return value, and failures are reported through a caller-supplied buffer and the error log.
 */
package com.garralin.cloudquery_leader.gallery.db;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {
    /**
     * Static, so every instance shares it; every query in this class runs through it, so it has to
     * be open before getLzgdBeansFromDb is called.
     */
    private static SQLiteDatabase m_DbGallery;
    /**
     * Used only to write the error log when a query fails.
     */
    private Context m_context;

    /**
     * Fills rzgdPrjList with at most 20 rows of page curPage, or with all rows when curPage is
     * negative. It returns the total number of matching rows regardless of paging, or -1 when the
     * list is null or any step throws, with the reason left in errstr.
     */
    public int getLzgdBeansFromDb(List<TaskLzgdBean> rzgdPrjList, FilterBean filterBean, List<BatchFilterBean> batchBeans, String keywords, int curPage, StringBuffer errstr) {

        int result = 0;
        // Cleared first so errstr only ever holds this call's message.
        errstr.setLength(0);

        if (rzgdPrjList == null) {
            errstr.append("getLzgdBeansFromDb rzgdPrjList cannot be null");
            return -1;
        }
        // Cleared so the list holds only the rows of the requested page.
        rzgdPrjList.clear();
        Cursor cursor = null;
        Cursor countCursor = null;
        try {
            //0 不限， 1 图斑， 2 房屋（以第一个匹配的筛选项为准）
            int maxtype = 0;
            // Only the first filter that contains either word decides the mode; e.g. filters
            // ["我的", "房屋", "图斑"] yield 2 because "房屋" is met first.
            for (String filter : filterBean.getFilters()) {
                if (filter.contains("图斑")) {
                    maxtype = 1;
                    break;
                } else if (filter.contains("房屋")) {
                    maxtype = 2;
                    break;
                }
            }
            String sql;
            if (maxtype == 2) {
                // In mode 2 the parcel table drives the join, so a project appears once per
                // matching parcel. The rows are every parcel of FW-type projects plus any non-main
                // parcel flagged f_needhc = 1.
                sql = String.format(Locale.getDefault(), "select a.f_id, a.f_bizid, a.f_tbbh, a.f_xzqdm, a.f_xzqmc, a.f_fwzl,"
                        + " a.f_xzqdmsys, a.f_tbmj, a.f_sffz, a.f_status, a.f_task_state_tj, a.f_ismycreate, a.f_sjpc, a.f_createtime, a.f_fromid, a.f_yhlevel, a.f_yhxzqdm,"
                        + " a.f_type, a.f_mpjg, a.f_result, b.f_id as tb_id, b.f_tbbh as tb_tbbh from %s b left join %s a on b.f_prjid = a.f_id where ( a.f_type = 'FW' or (b.f_ismain = 0 and b.f_needhc = 1) )",
                        "tb_app_task_lzgd_zd", "tb_app_task_lzgd_prj");
            } else {
                // Modes 0 and 1 start from the project table but keep only rows joined to a main
                // parcel (f_ismain = 1); mode 1 also drops FW-type projects.
                sql = String.format(Locale.getDefault(), "select a.f_id, a.f_bizid, a.f_tbbh, a.f_xzqdm, a.f_xzqmc, a.f_fwzl,"
                        + " a.f_xzqdmsys, a.f_tbmj, a.f_sffz, a.f_status, a.f_task_state_tj, a.f_ismycreate, a.f_sjpc, a.f_createtime, a.f_fromid, a.f_yhlevel, a.f_yhxzqdm,"
                        + " a.f_type, a.f_mpjg, a.f_result, b.f_id as tb_id, b.f_tbbh as tb_tbbh from %s a left join %s b on a.f_id = b.f_prjid where b.f_ismain = 1 ",
                        "tb_app_task_lzgd_prj", "tb_app_task_lzgd_zd");
                if (maxtype == 1) {
                    sql += " and a.f_type <> 'FW'";
                }
            }

            String CountSQL;
            if (maxtype == 2) {
                // The count statement repeats the page query's FROM and base WHERE text exactly,
                // so a change to either join must be made in both or the total will disagree with
                // the rows shown.
                CountSQL = String.format(Locale.getDefault(), "select count(1) as num from %s b left join %s a on b.f_prjid = a.f_id where ( a.f_type = 'FW' or (b.f_ismain = 0 and b.f_needhc = 1) )",
                        "tb_app_task_lzgd_zd", "tb_app_task_lzgd_prj");
            } else {
                CountSQL = String.format(Locale.getDefault(), "select count(1) as num  from %s a left join %s b on a.f_id = b.f_prjid where b.f_ismain = 1 ",
                        "tb_app_task_lzgd_prj", "tb_app_task_lzgd_zd");
                if (maxtype == 1) {
                    CountSQL += " and a.f_type <> 'FW'";
                }
            }
            // 查询参数，两条语句中占位符的顺序相同
            List<String> sqlArgs = new ArrayList<>();
            if (!TextUtils.isEmpty(keywords)) {
                if (maxtype == 2) {
                    // In mode 2 the keyword is matched against the parcel's number rather than the
                    // project's, since each row there is one parcel.
                    sql += " and b.f_tbbh like ? ";
                    CountSQL += " and b.f_tbbh like ? ";
                } else {
                    sql += " and a.f_tbbh like ? ";
                    CountSQL += " and a.f_tbbh like ? ";
                }
                // Wrapping in % makes it a substring match; e.g. keyword 12 matches 0123.
                sqlArgs.add("%" + keywords + "%");
            }
            StringBuffer strWhere = new StringBuffer();
            List<BatchFilterBean> selectBatchBeans = new ArrayList<>();
            if (batchBeans != null && batchBeans.size() > 0) {
                for (BatchFilterBean bean : batchBeans) {
                    if (bean.isSelect()) {
                        selectBatchBeans.add(bean);
                    }
                }
                if (selectBatchBeans.size() > 0) {
                    //拼接where条件
                    if (selectBatchBeans.size() == 1) {
                        // The "其他" entry is matched as an empty or NULL f_sjpc instead of being
                        // bound as a value, so it adds no argument.
                        if (selectBatchBeans.get(0).getBatch().equals("其他")) {
                            strWhere.append(" and (a.f_sjpc = '' or a.f_sjpc is null) ");
                        } else {
                            strWhere.append(" and a.f_sjpc = ? ");
                            sqlArgs.add(selectBatchBeans.get(0).getBatch());
                        }
                    } else {
                        //批次筛选大于1
                        strWhere.append(" and ( ");
                        for (BatchFilterBean batchBean : selectBatchBeans) {
                            if (batchBean.getBatch().equals("其他")) {
                                strWhere.append(" a.f_sjpc = '' or a.f_sjpc is null or");
                            } else {
                                strWhere.append(" a.f_sjpc = ? ");
                                sqlArgs.add(batchBean.getBatch());
                                strWhere.append(" or");
                            }
                        }
                        //移除最后一个OR
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.append(" ) ");
                    }
                }
            }
            if (filterBean.getFilters() != null) {
                if (filterBean.getFilters().size() > 0) {
                    if (filterBean.getFilters().contains("我的")) {
                        // Keeps rows with f_ismycreate = 1 or with any f_status other than 0.
                        strWhere.append(" and ( a.f_ismycreate = 1 or a.f_status <> ");
                        strWhere.append(0);
                        strWhere.append(" ) ");
                    }
                    // This first pass only detects which kinds of filter are present, so each
                    // group below is opened only when it will get at least one term and the
                    // trailing-or trim never runs on an empty group.
                    boolean hasDcState = false, haxiafaqueren = false, hasTjState = false;
                    Iterator<String> it = filterBean.getFilters().iterator();
                    while (it.hasNext()) {
                        String filtername = it.next();
                        if (filtername.contains("下发") || filtername.contains("新增")) {
                            haxiafaqueren = true;
                        }
                        if (Gallery.getDcStateCode(filtername) != -1) {
                            hasDcState = true;
                        }
                        if (Gallery.getTjStateCode(filtername) != -1) {
                            hasTjState = true;
                        }
                        if (!filtername.contains("图斑")) {
                            filtername.contains("房屋");
                        }
                    }
                    // Status terms are ORed inside one group that is ANDed with the rest; e.g.
                    // filters mapping to codes 1 and 3 add " and (  a.f_status = 1 or a.f_status =
                    // 3)".
                    if (hasDcState) {
                        strWhere.append(" and ( ");
                        for (String filtername : filterBean.getFilters()) {
                            int state = Gallery.getDcStateCode(filtername);
                            if (state != -1) {
                                strWhere.append(" a.f_status = ");
                                strWhere.append(state);
                                strWhere.append(" or");
                            }
                        }
                        //移除最后一个OR
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.append(")");

                    }
                    // The f_task_state_tj codes form their own group, so a row has to satisfy both
                    // the status group and this one when both kinds of filter are chosen.
                    if (hasTjState) {
                        strWhere.append(" and ( ");
                        for (String filtername : filterBean.getFilters()) {
                            int state = Gallery.getTjStateCode(filtername);
                            if (state != -1) {
                                strWhere.append(" a.f_task_state_tj = ");
                                strWhere.append(state);
                                strWhere.append(" or");
                            }
                        }
                        //移除最后一个OR
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.append(")");
                    }

                    // A filter containing both words adds both terms, which together admit every
                    // row whose f_ismycreate is not NULL.
                    if (haxiafaqueren) {

                        strWhere.append(" and ( ");
                        for (String filtername : filterBean.getFilters()) {
                            if (filtername.contains("下发")) {
                                strWhere.append(" a.f_ismycreate <> 1");
                                strWhere.append(" or");
                            }
                            if (filtername.contains("新增")) {
                                strWhere.append(" a.f_ismycreate = 1");
                                strWhere.append(" or");
                            }
                        }
                        //移除最后一个OR
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.deleteCharAt(strWhere.length() - 1);
                        strWhere.append(")");

                    }
                }
            }
            // Ordering is always by f_createtime: a non-null sort field only turns sorting on,
            // getSort picks the direction, and any value other than ASC or DESC adds no ORDER BY.
            if (filterBean.getSortField() != null) {
                if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                    strWhere.append(" order by a.f_createtime ");
                } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                    strWhere.append(" order by a.f_createtime desc ");
                }
            }
            // The count takes the WHERE and ORDER BY text before paging is appended, so it reports
            // the full match total rather than the page size.
            CountSQL += strWhere.toString();

            // 分页数据
            if (curPage >= 0) {
                // Page size is fixed at 20; e.g. curPage 3 gives Limit 20 Offset 60, that is rows
                // 61 to 80.
                strWhere.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(curPage * 20));
            }
            sql += strWhere.toString();

            // Paging adds no placeholders, so one argument array fits both statements.
            String[] args = sqlArgs.toArray(new String[0]);
            cursor = m_DbGallery.rawQuery(sql, args);
            countCursor = m_DbGallery.rawQuery(CountSQL, args);
            while (cursor.moveToNext()) {
                TaskLzgdPrj prj = new TaskLzgdPrj();
                // Android's cursor lookup ignores a column name up to its last dot, so "a.f_id"
                // resolves to the f_id column. That is why the parcel's id and number are aliased
                // tb_id and tb_tbbh, keeping them apart from the project's f_id and f_tbbh.
                prj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_id")), "null", ""));
                prj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_bizid")), "null", ""));
                prj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_tbbh")), "null", ""));
                prj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_xzqdm")), "null", ""));
                prj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_xzqmc")), "null", ""));
                prj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_fwzl")), "null", ""));
                prj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_xzqdmsys")), "null", ""));
                prj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_tbmj")), "null", ""));
                prj.setSffz(cursor.getInt(cursor.getColumnIndex("a.f_sffz")));
                prj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_sjpc")), "null", ""));
                prj.setState(cursor.getInt(cursor.getColumnIndex("a.f_status")));
                // Only the value 1 counts as true; 0, NULL and any other number give false.
                prj.setIsmycreate(cursor.getInt(cursor.getColumnIndex("a.f_ismycreate")) == 1);
                prj.setTjState(cursor.getInt(cursor.getColumnIndex("a.f_task_state_tj")));
                prj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_createtime")), "null", ""));
                prj.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("a.f_fromid")), "null", ""));
                prj.setYhlevel(cursor.getInt(cursor.getColumnIndex("a.f_yhlevel")));
                prj.setYhxzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_yhxzqdm")), "null", ""));
                // These three columns are read only when the cursor has them; otherwise the bean
                // keeps its defaults.
                if (cursor.getColumnIndex("a.f_type") != -1) {
                    prj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_type")), "null", ""));
                }
                if (cursor.getColumnIndex("a.f_mpjg") != -1) {
                    prj.setMpjg(cursor.getInt(cursor.getColumnIndex("a.f_mpjg")));
                }
                if (cursor.getColumnIndex("a.f_result") != -1) {
                    prj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("a.f_result")), "null", ""));
                }
                TaskLzgdTb tb = new TaskLzgdTb();
                tb.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("tb_id")), "null", ""));
                tb.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("tb_tbbh")), "null", ""));

                TaskLzgdBean map = new TaskLzgdBean();
                map.setPrj(prj);
                map.setTb(tb);
                // Storing the mode on each bean lets callers tell parcel-driven rows (2) from
                // project-driven ones (0 or 1).
                map.setType(maxtype);
                rzgdPrjList.add(map);
            }
            // The count query yields a single row, so result stays 0 if it returns none.
            if (countCursor.moveToNext()) {
                result = countCursor.getInt(countCursor.getColumnIndex("num"));
            }
            cursor.close();
            countCursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            errstr.append("getLzgdBeansFromDb error: ");
            errstr.append(ex.getMessage());
            LogManager.saveErrLog(m_context, "getLzgdBeansFromDb error: " + ex.getMessage());
            result = -1;
        } finally {
            // Runs on both success and failure, so neither cursor stays open when a query or row
            // read throws.
            if (cursor != null) {
                cursor.close();
            }
            if (countCursor != null) {
                countCursor.close();
            }
        }

        return result;
    }
}
