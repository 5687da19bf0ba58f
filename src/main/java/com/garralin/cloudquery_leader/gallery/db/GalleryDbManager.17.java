/*
 * Reads gallery records from the shared SQLite table basic and maps each row into a Gallery. Each
 * query's SQL is built as text from filter labels, search text, the collection flag, the sort
 * choice, the page index and a list type. The two list methods share one mapping sequence: fixed
 * column positions feed the setters, the creation time is normalised to epoch milliseconds, and
 * getLastPicPath and getGalleryServerIdById are called for every row with the caller's buffer.
 * Failures come back as a -1, false or null return, with messages in a caller's StringBuffer or
 * the error log. getGalleryName resolves a region name for coordinates, asking the server first
 * when possible and otherwise RegionDbManager.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each list method clears its output list and message buffer before querying, so callers can reuse
 * the same objects from page to page.
 */
public class GalleryDbManager {

    /**
     * Static, so every GalleryDbManager instance queries through the same database handle; all
     * methods pass it SQL text they build themselves to rawQuery.
     */
    private static SQLiteDatabase m_DbGallery;

    /**
     * Used for LogManager error logs, the network check in getGalleryName and the RegionDbManager
     * lookups.
     */
    private Context m_context;

    /**
     * 按筛选条件分页查询工程列表
     * 列表类型：1009 普通工程，1007 任务工程，1008 我的，1006 分享
     *
     * @return 符合条件的总数，失败返回 -1
     */
    public int getGalleryListFromDb(int galleryType, List<Gallery> galleryInfoList, FilterBean filterBean, String searchStr,boolean isCollect, int pageIndex, StringBuffer buffer) {
        // Both outputs are reset up front, so after a -1 return the list may still hold rows
        // mapped before the failure, and the buffer holds only this call's messages.
        buffer.setLength(0);
        galleryInfoList.clear();

        Cursor rsGallery = null;
        Cursor rsGalleryCnt = null;
        try {
            String sqlFormat = "select f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect ,f_isapply,f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape,f_GalleryName,f_isMyCreate ,f_lon ,f_lat,f_fromId,f_gallery_type,f_tbbh, f_tbmj,f_xzqdm ,f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx, oriType, oriId, f_requestid, f_mj, f_step_index from %s ";
            // The row query and the count query start from the same table and later receive the
            // same where text, so the count reflects every matching row, not just one page.
            sqlFormat = String.format(sqlFormat, "basic");
            String strSqlFormat = String.format("select count(*) as num from %s ","basic");
            StringBuffer strWhere = new StringBuffer();
            if (filterBean != null ) {
                // Each chosen filter label is sorted into one of three groups: 我的/分享 switch the
                // list type, the two sync labels become f_isapply conditions, and every other
                // label is a type value matched against f_type or f_tasktype.
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    List<String> strCaseList = new ArrayList<>();
                    List<String> strSynList = new ArrayList<>();
                    List<String> strSpecialList = new ArrayList<>();
                    for (String str : filterBean.getFilters()) {
                        // Labels are compared by exact text, so any other spelling lands in the
                        // type-label group.
                        if (str.equals("我的") || str.equals("分享")) {
                            strSpecialList.add(str);
                            continue;
                        }
                        if(str.equals("已同步/已提交") || str.equals("未同步/未提交")){
                            strSynList.add(str);
                            continue;
                        }
                        strCaseList.add(str);
                    }


                    // Type labels filter only the 1009 and 1007 lists; for any other list type
                    // strCaseList is filled but not used. Labels are or-joined in one
                    // parenthesised group, e.g. labels A and B give where ( f_type= 'A' or
                    // f_type= 'B'  ).
                    if(galleryType == 1009) {
                        if(strCaseList.size()!=0) {
                            strWhere.append("where (");
                            for (int i = 0; i < strCaseList.size(); i++) {

                                // 其他 selects every f_type outside the fixed list below; when other
                                // labels are also chosen it gets its own parentheses, so its
                                // and-chain stays a single operand of the surrounding or.
                                if(strCaseList.get(i).equals("其他")){
                                    if(strCaseList.size() > 1){
                                        strWhere.append(" (");
                                    }

                                    strWhere.append(" f_type != '实地调研' and  f_type != '检查督导' and f_type !='农房审批' and f_type !='批后监管' and f_type != '耕地保护' and f_type != '整治项目跟踪'" +
                                            "and f_type != '土地违法巡查'" +
                                            "and f_type != '矿山违法巡查'" +
                                            "and f_type != '地质灾害隐患点巡查'" +
                                            "and f_type != '测量标志点巡查'");

                                    if(strCaseList.size() > 1){
                                        strWhere.append(" )");
                                    }
                                }else {
                                    // Any label other than 其他 must equal f_type exactly.
                                    strWhere.append(" f_type= '" + strCaseList.get(i) + "'");
                                }
                                // The or separator is skipped after the last label so the group
                                // closes with a complete condition.
                                if (i != (strCaseList.size() - 1)) {
                                    strWhere.append(" or ");
                                }
                            }
                            strWhere.append("  ) ");
                        }
                    }else if(galleryType == 1007) {
                        if(strCaseList.size()!=0) {
                            strWhere.append("where (");
                            for (int i = 0; i < strCaseList.size(); i++) {

                                // Task lists match labels against f_tasktype instead of f_type and
                                // have no 其他 case.
                                strWhere.append(" f_tasktype= '" + strCaseList.get(i) + "'");

                                if (i != (strCaseList.size() - 1)) {
                                    strWhere.append(" or ");
                                }
                            }
                            strWhere.append("  ) ");
                        }
                    }

                    // Sync labels are or-joined: 已同步/已提交 adds f_isapply =1, the other adds
                    // f_isapply =0 or a null f_isapply, so choosing both matches every row.
                    StringBuffer strWhereTemp = new StringBuffer();
                    //是否同步
                    if (strSynList.size() != 0) {
                        for (int i = 0; i < strSynList.size(); i++) {
                            if (strSynList.get(i).equals("已同步/已提交")) {
                                if(strWhereTemp.length()==0)
                                {
                                    strWhereTemp.append(" f_isapply =1 ");
                                }
                                else
                                {
                                    strWhereTemp.append( " or f_isapply =1 ");
                                }

                            } else {
                                if(strWhereTemp.length()==0)
                                {
                                    strWhereTemp.append(" f_isapply =0 or f_isapply isNull ");
                                }
                                else
                                {
                                    strWhereTemp.append( " or f_isapply =0 or f_isapply isNull ");
                                }
                            }
                        }
                    }

                    //我的/分享
                    if (strSpecialList.size()!=0&&strSpecialList.size()==1) {
                        for (int i = 0; i < strSpecialList.size(); i++) {
                            if (strSpecialList.get(i).equals("我的")) {
                                galleryType = 1008;
                            } else {
                                galleryType = 1006;
                            }
                        }
                    }

                    // The sync group opens the where clause if no type clause did; otherwise it is
                    // and-ed on in its own parentheses so its inner or cannot merge with the type
                    // clause.
                    if(strWhereTemp.length()!=0)
                    {
                        if(strWhere.length()==0)
                        {
                            strWhere.append(" where ");
                            strWhere.append("(");
                        }
                        else
                        {
                            strWhere.append(" and (");
                        }
                        strWhere.append(strWhereTemp);
                        strWhere.append(")");
                    }
                    // These clauses start with and even when nothing precedes them; the text then
                    // does not start with where, bHasWhere is false, and the f_gallery_type test
                    // inserted after basic supplies the where they attach to.
                    if (isCollect) {
                        strWhere.append(" and f_iscollect=1 ");
                    }
                    if (!TextUtils.isEmpty(searchStr)) {
                        strWhere.append(" and f_GalleryName like '%");
                        // Single quotes in the search text are doubled so the value stays inside
                        // the SQL string literal.
                        strWhere.append(searchStr.replace("'", "''"));
                        strWhere.append("%' ");
                    }
                } else {

                    // Without filter labels only the search text and the collection flag apply,
                    // and whichever is present first opens the where clause.
                    if (!TextUtils.isEmpty(searchStr)) {
                        strWhere.append(" where f_GalleryName like '%");
                        strWhere.append(searchStr.replace("'", "''"));
                        strWhere.append("%' ");
                        if (isCollect) {
                            strWhere.append(" and f_iscollect=1 ");
                        }
                    } else if (isCollect) {
                        strWhere.append(" where f_iscollect=1 ");
                    }
                }


                // The count query takes its copy of the where text here, before order by and Limit
                // are appended, so it counts matching rows across all pages.
                strSqlFormat +=strWhere.toString();

                //排序
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        strWhere.append(" order by " + filterBean.getSortField());
                    } else if(filterBean.getSort() == FilterBean.SortInfo.DESC){
                        strWhere.append(" order by " + filterBean.getSortField() + " desc ");
                    }
                }

                // Pages hold 20 rows: pageIndex 0 gives Offset 0, pageIndex 3 gives Limit 20
                // Offset 60; a negative index returns every matching row.
                if (pageIndex >= 0) {
                    strWhere.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(20 * pageIndex));
                }

            }else {
                // With no FilterBean there is no sort order and the list type stays exactly as
                // passed in.
                if (!TextUtils.isEmpty(searchStr)) {
                    strWhere.append(" where f_GalleryName like '%");
                    strWhere.append(searchStr.replace("'", "''"));
                    strWhere.append("%' ");
                    if (isCollect) {
                        strWhere.append(" and f_iscollect=1 ");
                    }
                } else if (isCollect) {
                    strWhere.append(" where f_iscollect=1 ");
                }
                strSqlFormat +=strWhere.toString();

                // Paging still applies here; the count query already took its copy of the where
                // text just above, so it stays unpaged.
                if (pageIndex >= 0) {
                    strWhere.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(20 * pageIndex));
                }
            }

            String strSqlSelect = sqlFormat + strWhere.toString();

            // bHasWhere decides how the list-type test is injected: if the text already starts
            // with where, the test is put in front of the existing conditions with and; otherwise
            // a new where is inserted right after the table name basic, ahead of any and clause,
            // order by or Limit.
            boolean bHasWhere = strWhere.toString().trim().startsWith("where");
            // Each of the four list types adds its own f_gallery_type test to both queries, and
            // any other galleryType leaves them without one: 1009 excludes '908', 1007 requires
            // '908', 1008 requires '909', and 1006 requires '907' plus a non-empty f_fromId.
            if (galleryType == 1009) {
                if (bHasWhere) {
                    // replaceFirst hits the clause keyword, because the select list and table name
                    // contain no other where.
                    strSqlSelect = strSqlSelect.replaceFirst("where", " where f_gallery_type != '908' and ");
                    strSqlFormat = strSqlFormat.replaceFirst("where", " where f_gallery_type != '908' and ");
                } else {
                    if (strSqlSelect.contains("basic")) {
                        strSqlSelect = strSqlSelect.replaceFirst("basic", "basic" + " where f_gallery_type != '908'");
                        strSqlFormat = strSqlFormat.replaceFirst("basic", "basic" + " where f_gallery_type != '908'");
                    }

                }
            }else if (galleryType == 1007){
                if (bHasWhere) {
                    strSqlSelect = strSqlSelect.replaceFirst("where", " where f_gallery_type = '908' and ");
                    strSqlFormat = strSqlFormat.replaceFirst("where", " where f_gallery_type = '908' and ");
                } else {
                    if (strSqlSelect.contains("basic")) {
                        strSqlSelect = strSqlSelect.replaceFirst("basic", "basic" + " where f_gallery_type = '908'");
                        strSqlFormat = strSqlFormat.replaceFirst("basic", "basic" + " where f_gallery_type = '908'");
                    }

                }

            }else if (galleryType == 1008) {
                if (bHasWhere) {
                    strSqlSelect = strSqlSelect.replaceFirst("where", " where f_gallery_type = '909' and ");
                    strSqlFormat = strSqlFormat.replaceFirst("where", " where f_gallery_type = '909' and ");
                } else {
                    if (strSqlSelect.contains("basic")) {
                        strSqlSelect = strSqlSelect.replaceFirst("basic", "basic" + " where f_gallery_type = '909'");
                        strSqlFormat = strSqlFormat.replaceFirst("basic", "basic" + " where f_gallery_type = '909'");
                    }
                }

            }else if (galleryType == 1006) {
                if (bHasWhere) {
                    strSqlSelect = strSqlSelect.replaceFirst("where", " where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' and  ");
                    strSqlFormat = strSqlFormat.replaceFirst("where", " where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' and  ");
                } else {
                    if (strSqlSelect.contains("basic")) {
                        strSqlSelect = strSqlSelect.replaceFirst("basic", "basic" + " where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' ");
                        strSqlFormat = strSqlFormat.replaceFirst("basic", "basic" + " where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' ");
                    }
                }
            }

            // Both final SQL strings go to the platform log under the tag sql.
            Log.i("sql" , strSqlSelect);
            Log.i("sql" , strSqlFormat);
            rsGallery = m_DbGallery.rawQuery(strSqlSelect, null);
            rsGalleryCnt = m_DbGallery.rawQuery(strSqlFormat, null);
            // The column indexes below follow the order of the select list in sqlFormat; adding or
            // moving a column there means shifting every later index.
            while (rsGallery.moveToNext()) {
                Gallery galleryInfo = new Gallery();
                galleryInfo.setId(rsGallery.getString(0));
                galleryInfo.setName(StringUtil.getString(rsGallery.getString(1),"null",""));
                // f_createtime may hold epoch milliseconds or text in yyyy-MM-dd HH:mm:ss form; if
                // it does not read as a non-zero number, it is parsed with that pattern in the
                // device's default time zone, and a value the pattern cannot parse falls back to a
                // fixed constant, so each Gallery gets a numeric creation time.
                String strTime = rsGallery.getString(2);
                long lTime = StringUtil.getLong(strTime,0);
                if(lTime==0) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = sdf.parse(strTime);
                        strTime = String.valueOf(date.getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        strTime = "1546142400000";
                    }
                }
                galleryInfo.setCreatTime(strTime);
                galleryInfo.setLastModifyTime(rsGallery.getString(3));
                galleryInfo.setSynTime(rsGallery.getString(4));
                galleryInfo.setDeleteTime(rsGallery.getString(5));
                galleryInfo.setType(rsGallery.getString(6));
                galleryInfo.setDesc(rsGallery.getString(7));
                galleryInfo.setShape(rsGallery.getString(8));
                // Integer flag columns become true only when the value is exactly 1; any other
                // value gives false.
                galleryInfo.setSyn(rsGallery.getInt(9) == 1 ? true : false);
                galleryInfo.setDel(rsGallery.getInt(10) == 1 ? true : false);
                galleryInfo.setCollect(rsGallery.getInt(11) == 1 ? true : false);
                galleryInfo.setApply(rsGallery.getInt(12) == 1 ? true : false);
                galleryInfo.setCloudId(StringUtil.getString(rsGallery.getString(13),"null",""));
                galleryInfo.setVipCloudId(StringUtil.getString(rsGallery.getString(14),"null",""));
                galleryInfo.setWebCloudId(StringUtil.getString(rsGallery.getString(15),"null",""));
                galleryInfo.setDrawShape(rsGallery.getInt(16) == 1 ? true : false);
                galleryInfo.setEnableDrawShape(rsGallery.getInt(17) == 1 ? true : false);
                // getLastPicPath runs for each row with the caller's buffer; a false result stops
                // the whole listing with -1, and the finally block closes both cursors.
                boolean bSuccess = getLastPicPath(galleryInfo, buffer);
                if (!bSuccess) {
                    return -1;
                }
                galleryInfo.setGalleryName(StringUtil.getString(rsGallery.getString(18),"null",""));
                galleryInfo.setMyCreate(rsGallery.getInt(19) == 1 ? true : false);
                galleryInfo.setLon(rsGallery.getDouble(20));
                galleryInfo.setLat(rsGallery.getDouble(21));
                galleryInfo.setFromId(StringUtil.getString(rsGallery.getString(22),"null",""));
                // Integer.valueOf throws NumberFormatException if f_gallery_type is null or not
                // numeric; the catch below turns that into a logged error and a -1 return.
                galleryInfo.setGalleryType(Integer.valueOf(rsGallery.getString(23)));
                galleryInfo.setTbbh(StringUtil.getString(rsGallery.getString(24),"null",""));
                galleryInfo.setTbmj(StringUtil.getString(rsGallery.getString(25),"null",""));
                galleryInfo.setXzqdm(StringUtil.getString(rsGallery.getString(26),"null",""));
                galleryInfo.setXzqmc(StringUtil.getString(rsGallery.getString(27),"null",""));
                galleryInfo.setTaskType(StringUtil.getString(rsGallery.getString(28),"null",""));
                galleryInfo.setAssigntime(StringUtil.getString(rsGallery.getString(29),"null",""));
                galleryInfo.setStatu(rsGallery.getInt(30));
                galleryInfo.setTaskName(StringUtil.getString(rsGallery.getString(31),"null",""));
                galleryInfo.setTblx(StringUtil.getString(rsGallery.getString(32),"null",""));
                galleryInfo.setOriType(StringUtil.getString(rsGallery.getString(33),"null",""));
                galleryInfo.setOriId(StringUtil.getString(rsGallery.getString(34),"null",""));
                galleryInfo.setRequestId(StringUtil.getString(rsGallery.getString(35),"null","") );
                galleryInfo.setMj(StringUtil.getString(rsGallery.getString(36),"null",""));
                galleryInfo.setStepIndex(rsGallery.getInt(37));
                // The server id is looked up once per row, after all column reads, and stored on
                // the Gallery.
                String galleryServerId = getGalleryServerIdById(galleryInfo.getId(),buffer);
                galleryInfo.setServerId(StringUtil.getString(galleryServerId,"null",""));
                galleryInfoList.add(galleryInfo);
            }

            // count stays 0 if the count cursor has no row; the value is read through its alias
            // num.
            int count = 0;
            if(rsGalleryCnt.moveToNext()) {
                count = rsGalleryCnt.getInt(rsGalleryCnt.getColumnIndex("num"));
            }
            rsGallery.close();
            rsGalleryCnt.close();
            return count;
        } catch (Exception e) {
            buffer.append("getGalleryListFromDb error: ");
            buffer.append(e.getMessage());

            LogManager.saveErrLog(m_context, buffer.toString());
        } finally {
            if (rsGalleryCnt != null) {
                rsGalleryCnt.close();
            }
            if (rsGallery != null) {
                rsGallery.close();
            }
        }

        return -1;
    }

    /**
     *获取当前日常任务的工程列表
     *
     * @param buffer 失败信息
     * @return
     */
    public boolean getGalleryListFromDb(String youwuqian , String Islocal , SortType type, TaskState baseventTask, String keyWord,int pageIndex, List<Gallery> galleryInfoList, StringBuffer buffer){
        buffer.setLength(0);

        // A null list is rejected before any query, with a message in buffer, so the row loop can
        // always add to it.
        if (galleryInfoList == null) {
            buffer.append("getGalleryListFromDb galleryList cannot be null");
            return false;
        }
        galleryInfoList.clear();

        Cursor rsGallery = null;
        try {
            // Only f_gallery_type '908' rows are read. This select ends at f_requestid, so f_mj
            // and the step index are never set on these Gallery objects.
            String sqlFormat = "select f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect ,f_isapply,f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape,f_GalleryName,f_isMyCreate ,f_lon ,f_lat,f_fromId,f_gallery_type,f_tbbh, f_tbmj,f_xzqdm ,f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx, oriType , oriId, f_requestid from %s where f_gallery_type = '%s' ";
            sqlFormat = String.format(sqlFormat, "basic" , 908 , youwuqian,Islocal);
            StringBuilder dataListSql = new StringBuilder();
            dataListSql.append(sqlFormat);
            // A TaskState adds an f_task_state condition unless its state is 9; a null TaskState
            // adds no state condition.
            if (baseventTask != null) {
               if(baseventTask.getState()!=9) {
                   dataListSql.append(String.format(Locale.getDefault(), " and f_task_state = %d ", baseventTask.getState()));
               }
            }
            // The keyword matches f_tbbh, not the gallery name, with single quotes doubled to keep
            // it inside the literal.
            if(!TextUtils.isEmpty(keyWord)){
                dataListSql.append(" and f_tbbh like '%" + keyWord.replace("'", "''") + "%' ");
            }

            // Only SortType.Desc and SortType.Asc add order by f_lastmodifytime; any other value,
            // including null, leaves the rows in SQLite's own order.
            if (type == SortType.Desc) {
                dataListSql.append(" order by f_lastmodifytime ").append("desc").append(" ");
            } else if(type == SortType.Asc){
                dataListSql.append(" order by f_lastmodifytime ").append("asc").append(" ");
            }
            //pageIndex分页查询
            if (pageIndex >= 0) {
                // Same 20-row paging as the filtered list, e.g. pageIndex 1 gives Offset 20; no
                // count query runs here, so callers get only a success flag.
                dataListSql.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(20 * pageIndex));
            }

            rsGallery = m_DbGallery.rawQuery(dataListSql.toString(), null);
            // Row mapping matches the filtered list column for column, from index 0 up to 35.
            while (rsGallery.moveToNext()) {
                Gallery galleryInfo = new Gallery();
                galleryInfo.setId(rsGallery.getString(0));
                galleryInfo.setName(StringUtil.getString(rsGallery.getString(1),"null",""));
                String strTime = rsGallery.getString(2);
                long lTime = StringUtil.getLong(strTime,0);
                if(lTime==0) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = sdf.parse(strTime);
                        strTime = String.valueOf(date.getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        strTime = "1546142400000";
                    }
                }
                galleryInfo.setCreatTime(strTime);
                galleryInfo.setLastModifyTime(rsGallery.getString(3));
                galleryInfo.setSynTime(rsGallery.getString(4));
                galleryInfo.setDeleteTime(rsGallery.getString(5));
                galleryInfo.setType(rsGallery.getString(6));
                galleryInfo.setDesc(rsGallery.getString(7));
                galleryInfo.setShape(rsGallery.getString(8));
                galleryInfo.setSyn(rsGallery.getInt(9) == 1 ? true : false);
                galleryInfo.setDel(rsGallery.getInt(10) == 1 ? true : false);
                galleryInfo.setCollect(rsGallery.getInt(11) == 1 ? true : false);
                galleryInfo.setApply(rsGallery.getInt(12) == 1 ? true : false);
                galleryInfo.setCloudId(StringUtil.getString(rsGallery.getString(13),"null",""));
                galleryInfo.setVipCloudId(StringUtil.getString(rsGallery.getString(14),"null",""));
                galleryInfo.setWebCloudId(StringUtil.getString(rsGallery.getString(15),"null",""));
                galleryInfo.setDrawShape(rsGallery.getInt(16) == 1 ? true : false);
                galleryInfo.setEnableDrawShape(rsGallery.getInt(17) == 1 ? true : false);
                // On a getLastPicPath failure the cursor is closed here before returning false,
                // because this method has no finally block.
                boolean bSuccess = getLastPicPath(galleryInfo, buffer);
                if (!bSuccess) {
                    rsGallery.close();
                    return false;
                }
                galleryInfo.setGalleryName(StringUtil.getString(rsGallery.getString(18),"null",""));
                galleryInfo.setMyCreate(rsGallery.getInt(19) == 1 ? true : false);
                galleryInfo.setLon(rsGallery.getDouble(20));
                galleryInfo.setLat(rsGallery.getDouble(21));
                galleryInfo.setFromId(StringUtil.getString(rsGallery.getString(22),"null",""));
                galleryInfo.setGalleryType(Integer.valueOf(rsGallery.getString(23)));
                galleryInfo.setTbbh(StringUtil.getString(rsGallery.getString(24),"null",""));
                galleryInfo.setTbmj(StringUtil.getString(rsGallery.getString(25),"null",""));
                galleryInfo.setXzqdm(StringUtil.getString(rsGallery.getString(26),"null",""));
                galleryInfo.setXzqmc(StringUtil.getString(rsGallery.getString(27),"null",""));
                galleryInfo.setTaskType(StringUtil.getString(rsGallery.getString(28),"null",""));
                galleryInfo.setAssigntime(StringUtil.getString(rsGallery.getString(29),"null",""));
                galleryInfo.setStatu(rsGallery.getInt(30));
                galleryInfo.setTaskName(StringUtil.getString(rsGallery.getString(31),"null",""));
                galleryInfo.setTblx(StringUtil.getString(rsGallery.getString(32),"null",""));
                galleryInfo.setOriType(StringUtil.getString(rsGallery.getString(33),"null",""));
                galleryInfo.setOriId(StringUtil.getString(rsGallery.getString(34),"null",""));
                galleryInfo.setRequestId(StringUtil.getString(rsGallery.getString(35),"null","") );
                String galleryServerId = getGalleryServerIdById(galleryInfo.getId(),buffer);
                galleryInfo.setServerId(StringUtil.getString(galleryServerId,"null",""));
                galleryInfoList.add(galleryInfo);
            }
            rsGallery.close();
            return true;
        } catch (Exception e) {
            if (rsGallery != null) {
                rsGallery.close();
            }
            e.printStackTrace();
            buffer.append("getGalleryListFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context, "getGalleryListFromDb error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Writes a place name for the coordinates into result. With a network connection and an online
     * login, the server is asked first, and RegionDbManager is used only if that call fails or
     * gives blank text; in every other case only RegionDbManager is used. From the local lookup
     * only the first name is taken, and an empty list counts as a failure with a message in
     * buffer.
     */
    public boolean getGalleryName(SurveyApp a_SurveyApp, double dbLon, double dbLat, StringBuffer result, StringBuffer buffer) {
        // Both buffers are cleared so result holds only this call's name.
        buffer.setLength(0);
        result.setLength(0);
        if (ConnectUtil.isNetworkConnected(m_context)) {
            if (a_SurveyApp.isOnlineLogin()) {
                boolean bFlag = a_SurveyApp.getSurveyLogic().getRegionNameFromServer(
                        dbLon, dbLat, result, buffer);
                // A usable server answer skips this block and reaches return true with result
                // already filled; a failed or blank one falls back to the local lookup.
                if (!bFlag || TextUtils.isEmpty(result.toString().trim())) {
                    List<String> regionNameList = new ArrayList<>();
                    bFlag = RegionDbManager.getInstance(m_context).getRegionName(dbLon, dbLat, regionNameList, buffer);
                    if (!bFlag) {
                        return false;
                    }

                    if (regionNameList.size() > 0) {
                        result.append(regionNameList.get(0));
                        return true;
                    }
                    else {
                        buffer.append("getGalleryName error: ");
                        buffer.append("获取失败！ ");
                        return false;
                    }
                }
            } else {
                // Logged in but not online: the lookup stays local even when a network is
                // available.
                List<String> regionNameList = new ArrayList<>();
                boolean bFlag = RegionDbManager.getInstance(m_context).getRegionName(dbLon, dbLat, regionNameList, buffer);
                if (!bFlag) {
                    return false;
                }

                if (regionNameList.size() > 0) {
                    result.append(regionNameList.get(0));
                } else {
                    buffer.append("getGalleryName error: ");
                    buffer.append("获取失败！ ");
                    return false;
                }
            }
        }
        else {
            // No network: the name comes from the local lookup only.
            List<String> regionNameList = new ArrayList<>();
            boolean bFlag = RegionDbManager.getInstance(m_context).getRegionName(dbLon, dbLat, regionNameList, buffer);
            if (!bFlag) {
                return false;
            }

            if (regionNameList.size() > 0) {
                result.append(regionNameList.get(0));
            }
            else {
                buffer.append("getGalleryName error: ");
                buffer.append("获取失败！ ");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns f_name for the row whose f_cloudId equals cloudId, with single quotes doubled. If
     * several rows match, the last one read wins; null comes back when none match or the query
     * fails. A null cloudId is formatted by %s as the text null, so it matches only rows holding
     * that literal text.
     */
    public String getGalleryNameByCloudId(String cloudId) {
        String strSqlFormat = String.format("select  " + "f_name" + "  from %s where "
                + "f_cloudId" + "= '%s'", "basic", cloudId == null ? null : cloudId.replace("'", "''"));
        Cursor rsGallery = null;
        String galleryName = null;
        try {
            rsGallery = m_DbGallery.rawQuery(strSqlFormat, null);
            // Each pass overwrites galleryName, so only the last matching row's name survives the
            // loop.
            while (rsGallery.moveToNext()) {
                galleryName = rsGallery.getString(0);
            }
            rsGallery.close();
        }
        catch (Exception e) {
            if (rsGallery != null) {
                rsGallery.close();
            }
            LogManager.saveErrLog(m_context, "getGalleryNameByCloudId error: " + e.getMessage());
        }
        return galleryName;
    }


    /**
     * Same lookup as getGalleryNameByCloudId but keyed on f_vipCloudId, with the same
     * last-row-wins and null-on-failure rules.
     */
    public String getGalleryNameByVipCloudId(String vipCloudId) {
        String strSqlFormat = String.format("select  " + "f_name" + "  from %s where "
                + "f_vipCloudId" + "= '%s'", "basic", vipCloudId == null ? null : vipCloudId.replace("'", "''"));
        Cursor rsGallery = null;
        String galleryName = null;
        try {
            rsGallery = m_DbGallery.rawQuery(strSqlFormat, null);
            while (rsGallery.moveToNext()) {
                galleryName = rsGallery.getString(0);
            }
            rsGallery.close();
        }
        catch (Exception e) {
            LogManager.saveErrLog(m_context, "getGalleryNameByVipCloudId error: " + e.getMessage());
            if (rsGallery != null) {
                rsGallery.close();
            }
        }
        return galleryName;
    }
}
