/*
 * Reads gallery records from the "basic" table of a shared SQLite database into Gallery objects,
 * through three overloads that differ only in how the WHERE clause and paging are built. Each
 * overload assembles a 37-column select and adds an f_type filter from FilterBean entries,
 * apply/collect flags, a fixed exclusion of f_gallery_type '908', an optional ORDER BY and, in two
 * overloads, a LIMIT offset,count. It then walks the cursor and maps columns to setters by
 * position. Callers own the list and the StringBuffer: true means the query ran, false means
 * errMsg holds the failure. Paged callers pass isFirst true for the first page and false to append
 * later pages.
 */
package com.garralin.cloudquery_leader.gallery.db;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every query goes through the static m_DbGallery, so all instances read the same database handle
 * and need it opened before any call.
 */
public class GalleryDbManager
{
    /**
     * Shared by all instances; if it is still null when a query runs, rawQuery throws, the catch
     * block logs it and the method returns false.
     */
    private static SQLiteDatabase m_DbGallery = null;
    /**
     * Used here only as the context argument for LogManager.saveErrLog when a query fails.
     */
    private Context m_context;

    /*
    * 从数据库中获取相册的列表
    * listGallery:相册列表
    * startTime:起始时间
    * endTime:结束时间
    * filterBean:过滤条件
    * errMsg:用于保存错误信息
    * */
    public boolean getUploadSnapGalleryListFromDb(List<Gallery> listGallery, long startTime, long endTime, FilterBean filterBean, boolean isCollect, StringBuffer errMsg
            ,boolean isApply, int preCount, int maxCount, boolean isFirst)
    {
        // Cleared first so the buffer carries only this call's failure text; on success it stays
        // empty.
        errMsg.setLength(0);
        // Only the first page empties the list; later pages with isFirst false append after the
        // rows already loaded.
        if(isFirst)
            listGallery.clear();
        // The bounds are strict, so rows whose f_createtime equals startTime or endTime are left
        // out; the longs are written in as plain decimal text.
        String strSql = String.format("select f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect,f_isapply " +
                        ",f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape, f_GalleryName,f_isMyCreate ,f_lon ,f_lat " +
                        ", f_fromId,f_gallery_type,f_tbbh, f_tbmj,f_xzqdm ,f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx, oriType, oriId, f_requestid, f_mj " +
                        " from %s where (f_createtime > %s and f_createtime < %s) ", "basic", startTime, endTime);

        StringBuffer filter = new StringBuffer();

        // The branch runs only for a non-null, non-empty filter list; otherwise the else branch
        // below adds at most one flag condition.
        if (filterBean != null && filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
            filter.append(" and (");
            // With isApply true and filters ["A","其他"], the loop yields " and ( f_isapply=1 ) and
            // ( f_type= 'A' or  ( f_type != ... ) ) ", so the apply flag holds for every type
            // alternative.
            filter.append(isApply?" f_isapply=1 ) and (":" f_isapply=0 ) and (");
            for (int i = 0; i < filterBean.getFilters().size(); i++) {
                // The "其他" entry expands to a chain of f_type inequalities, which matches any row
                // whose type is none of the ten listed literals.
                if(filterBean.getFilters().get(i).equals("其他"))
                {
                    // The extra parentheses keep the and-chain as one alternative when it is
                    // joined to other entries by " or "; a lone entry is already enclosed by the
                    // outer group.
                    if(filterBean.getFilters().size() > 1)
                        filter.append(" (");
                    filter.append(" f_type != '实地调研' and  f_type != '检查督导' " +
                            "and f_type !='农房审批' and f_type !='批后监管' and f_type != '耕地保护' and f_type != '整治项目跟踪'"+
                            "and f_type != '土地违法巡查'"+
                            "and f_type != '矿山违法巡查'"+
                            "and f_type != '地质灾害隐患点巡查'"+
                            "and f_type != '测量标志点巡查'");
                    if(filterBean.getFilters().size() > 1)
                        filter.append(" )");
                }
                else
                {
                    // Any entry other than "其他" becomes an exact equality on f_type.
                    filter.append(" f_type= '");
                    // quotes are doubled so the value stays inside the SQL literal
                    filter.append(String.valueOf(filterBean.getFilters().get(i)).replace("'", "''"));
                    filter.append("'");

                }

                // " or " goes between entries only, never after the last, so a single entry adds
                // no connector.
                if (i != filterBean.getFilters().size() - 1) {
                    filter.append(" or ");
                }
            }

            // This closes the group opened by the apply clause, so the collect condition added
            // next applies to every type alternative.
            filter.append("  ) ");
            // 只显示收藏的相册
            if(isCollect){
                filter.append(" and f_iscollect=1 ");
            }
        }
        else
        {
            // Without filters the flags are exclusive: isCollect true gives only f_iscollect=1 and
            // ignores isApply; otherwise the apply flag decides.
            filter.append(isCollect?" and f_iscollect=1 ":(isApply?" and f_isapply=1 ":" and f_isapply=0 "));
        }

        // Here the string already holds the time-range "where", so the '908' exclusion is spliced
        // in front of it, giving "from basic  where f_gallery_type != '908' and  (f_createtime >
        // ...".
        if (strSql.contains("where")){
            strSql = strSql.replace("where", " where f_gallery_type != '908' and ");
        }
        else if(strSql.contains("basic"))
        {
            strSql = strSql.replace("basic", "basic where f_gallery_type != '908'");
        }

        // The sort field is appended as written; a sort value that is neither ASC nor DESC adds no
        // ORDER BY, and ASC relies on the SQL default ascending order.
        if(filterBean!=null && filterBean.getSortField()!=null) {
            if(filterBean.getSort() == FilterBean.SortInfo.ASC)
            {
                filter.append(" order by " + filterBean.getSortField());
            }
            else if(filterBean.getSort() == FilterBean.SortInfo.DESC)
            {
                filter.append(" order by " +filterBean.getSortField()+" desc ");
            }
        }
        // SQLite reads "limit a,b" as offset a, count b: preCount 20 and maxCount 10 return the
        // 21st to 30th matching rows, and ORDER BY must already precede it.
        filter.append(" limit "+preCount+","+maxCount);
        strSql +=filter.toString();
        Cursor cur = null;
        try {

            // No bind arguments are passed; every value is already in the text.
            cur = m_DbGallery.rawQuery(strSql, null);

            // Each row becomes a new Gallery; zero matching rows leave the list as it was and the
            // method still returns true.
            while(cur.moveToNext())
            {
                Gallery gallery = new Gallery();

                // f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect,f_isapply 0~12
                // ,String cloudId,String vipCloudId, String weblCloudId, boolean isDrawShape, boolean enableDrawShape, String galleryName,boolean isMyCreate  13~19
                // ,double lon,double lat , String fromId,int galleryType,String tbbh, String tbmj,String xzqdm ,String xzqmc,String taskType,String assigntime  20~29
                // ,int state,String taskname,String tblx, String oritype, String oriid, String f_requestId, String f_mj 30~36
                gallery.setId(cur.getString(0));
                gallery.setName(cur.getString(1));

                // f_createtime may hold epoch milliseconds or a formatted date; the setter always
                // receives the value as text.
                String createTime = cur.getString(2);
                // A value for which StringUtil.getLong yields a non-zero long is kept unchanged;
                // zero sends it to date parsing.
                if(StringUtil.getLong(createTime,0L) == 0L)
                {
                    try {
                        // Text such as "2020-01-02 03:04:05" is read in the device's default time
                        // zone and turned into that instant's epoch milliseconds.
                        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = f.parse(createTime);

                        createTime = String.valueOf(date.getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed parse, including a null column, stores this fixed millisecond
                        // text, so the gallery always receives a creation time.
                        createTime = "1546142400000";
                    }
                }

                gallery.setCreatTime(createTime);
                gallery.setLastModifyTime(cur.getString(3));
                gallery.setSynTime(cur.getString(4));
                gallery.setDeleteTime(cur.getString(5));
                gallery.setType(cur.getString(6));

                gallery.setDesc(cur.getString(7));
                gallery.setShape(cur.getString(8));

                // The flag columns count as true only when they hold exactly 1; 0, any other
                // number or NULL give false.
                gallery.setSyn(cur.getInt(9)==1);
                gallery.setDel(cur.getInt(10)==1);
                gallery.setCollect(cur.getInt(11)==1);
                gallery.setApply(cur.getInt(12)==1);
                // The text columns pass through StringUtil.getString with "null" and "" as the
                // extra arguments before reaching their setters.
                gallery.setCloudId(StringUtil.getString(cur.getString(13),"null",""));
                gallery.setVipCloudId(StringUtil.getString(cur.getString(14),"null",""));
                gallery.setWebCloudId(StringUtil.getString(cur.getString(15),"null",""));
                gallery.setDrawShape(cur.getInt(16)==1);
                gallery.setEnableDrawShape(cur.getInt(17)==1);
                gallery.setGalleryName(StringUtil.getString(cur.getString(18),"null",""));
                gallery.setMyCreate(cur.getInt(19)==1);
                // getDouble reads the coordinates as numbers; it does not go through the
                // StringUtil handling.
                gallery.setLon(cur.getDouble(20));
                gallery.setLat(cur.getDouble(21));
                gallery.setFromId(StringUtil.getString(cur.getString(22),"null",""));
                // Integer.valueOf throws if f_gallery_type is not integer text, which sends
                // control to the catch block for the whole query.
                gallery.setGalleryType(Integer.valueOf(cur.getString(23)));

                gallery.setTbbh(StringUtil.getString(cur.getString(24),"null",""));
                gallery.setTbmj(StringUtil.getString(cur.getString(25),"null",""));
                gallery.setXzqdm(StringUtil.getString(cur.getString(26),"null",""));
                gallery.setXzqmc(StringUtil.getString(cur.getString(27),"null",""));
                gallery.setTaskType(StringUtil.getString(cur.getString(28),"null",""));
                gallery.setAssigntime(StringUtil.getString(cur.getString(29),"null",""));
                gallery.setStatu(cur.getInt(30));
                gallery.setTaskName(StringUtil.getString(cur.getString(31),"null",""));
                gallery.setTblx(StringUtil.getString(cur.getString(32),"null",""));
                gallery.setOriType(StringUtil.getString(cur.getString(33),"null",""));
                gallery.setOriId(StringUtil.getString(cur.getString(34),"null",""));
                gallery.setRequestId(StringUtil.getString(cur.getString(35),"null",""));
                gallery.setMj(StringUtil.getString(cur.getString(36),"null",""));

                // Rows are appended in cursor order, so ORDER BY decides the list order when
                // present.
                listGallery.add(gallery);
            }

            // On success the cursor is closed here; the catch block closes it only on the failure
            // path.
            cur.close();
            cur = null;
        } catch (Exception ex) {
            // errMsg receives a fixed prefix plus ex.toString(), while the error log gets the same
            // prefix with ex.getMessage().
            errMsg.append("getUploadSnapGalleryListFromDb error: ");
            LogManager.saveErrLog(m_context, "getUploadSnapGalleryListFromDb error: " + ex.getMessage());
            errMsg.append(ex.toString());

            if (cur != null)
                cur.close();

            // Galleries added before the exception stay in the list, so on false the caller may
            // hold a partial page.
            return false;
        }

        return true;
    }

    //获取相册列表
    public boolean getUploadSnapGalleryListFromDb(List<Gallery> listGallery,FilterBean filterBean,boolean isCollect,StringBuffer errMsg){

        // Same reset as the paged overloads; the buffer holds text only after a failure.
        errMsg.setLength(0);
        // This overload always starts from an empty list, since it returns every match in one
        // call.
        listGallery.clear();
        // There is no time range here, so the select has no "where" of its own, and the '908'
        // clause below must create it.
        String strSql = String.format("select f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect,f_isapply " +
                ",f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape, f_GalleryName,f_isMyCreate ,f_lon ,f_lat " +
                ", f_fromId,f_gallery_type,f_tbbh, f_tbmj,f_xzqdm ,f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx, oriType, oriId, f_requestid, f_mj " +
                " from %s","basic");

        StringBuffer filter = new StringBuffer();
        // Unlike the other two overloads, this one adds no f_isapply condition, so applied and
        // unapplied galleries both match.
        if (filterBean != null && filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
            // With filters ["A","B"] and isCollect true, this gives " and ( f_type= 'A' or
            // f_type= 'B'  )  and f_iscollect=1 ".
            filter.append(" and (");
            for (int i = 0; i < filterBean.getFilters().size(); i++) {


                // Same "其他" expansion as in the first overload, built from the same ten excluded
                // type literals.
                if(filterBean.getFilters().get(i).equals("其他"))
                {
                    if(filterBean.getFilters().size() > 1)
                        filter.append(" (");
                    filter.append(" f_type != '实地调研' and  f_type != '检查督导' " +
                            "and f_type !='农房审批' and f_type !='批后监管' and f_type != '耕地保护' and f_type != '整治项目跟踪'"+
                            "and f_type != '土地违法巡查'"+
                            "and f_type != '矿山违法巡查'"+
                            "and f_type != '地质灾害隐患点巡查'"+
                            "and f_type != '测量标志点巡查'");
                    if(filterBean.getFilters().size() > 1)
                        filter.append(" )");
                }
                else
                {
                    filter.append(" f_type= '");
                    // quotes are doubled so the value stays inside the SQL literal
                    filter.append(String.valueOf(filterBean.getFilters().get(i)).replace("'", "''"));
                    filter.append("'");

                }
                if (i != filterBean.getFilters().size() - 1) {
                    filter.append(" or ");
                }
            }
            filter.append("  ) ");
            if(isCollect){
                filter.append(" and f_iscollect=1 ");
            }
        }else if(isCollect){
            filter.append(" and f_iscollect=1 ");
        }

        // The select contains no "where", so control takes the second branch and "basic" gains the
        // '908' clause that every " and ..." fragment later attaches to.
        if (strSql.contains("where")){
            strSql = strSql.replace("where", " where f_gallery_type != '908' and ");
        }
        else if(strSql.contains("basic"))
        {
            strSql = strSql.replace("basic", "basic where f_gallery_type != '908'");
        }
        // Same ORDER BY rules as above; without a sort field, SQLite returns rows in no guaranteed
        // order.
        if(filterBean!=null && filterBean.getSortField()!=null) {
            if(filterBean.getSort() == FilterBean.SortInfo.ASC)
            {
                filter.append(" order by " + filterBean.getSortField());
            }
            else if(filterBean.getSort() == FilterBean.SortInfo.DESC)
            {
                filter.append(" order by " +filterBean.getSortField()+" desc ");
            }
        }
        // No LIMIT is appended, so every matching row is loaded into the list in one pass.
        strSql+=filter.toString();
        Cursor cur = null;
        try {

            // The cursor walk and column mapping below repeat the first overload exactly.
            cur = m_DbGallery.rawQuery(strSql, null);

            while(cur.moveToNext())
            {
                Gallery gallery = new Gallery();

                // f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect,f_isapply 0~12
                // ,String cloudId,String vipCloudId, String weblCloudId, boolean isDrawShape, boolean enableDrawShape, String galleryName,boolean isMyCreate  13~19
                // ,double lon,double lat , String fromId,int galleryType,String tbbh, String tbmj,String xzqdm ,String xzqmc,String taskType,String assigntime  20~29
                // ,int state,String taskname,String tblx , String oritype, String oriid, String f_requestId, String f_mj 30~36
                gallery.setId(cur.getString(0));
                gallery.setName(cur.getString(1));

                String createTime = cur.getString(2);
                // Same creation-time normalisation: a non-zero long is kept, otherwise the text is
                // parsed as a date or replaced by the fixed fallback.
                if(StringUtil.getLong(createTime,0L) == 0L)
                {
                    try {
                        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = f.parse(createTime);

                        createTime = String.valueOf(date.getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        createTime = "1546142400000";
                    }
                }

                gallery.setCreatTime(createTime);
                gallery.setLastModifyTime(cur.getString(3));
                gallery.setSynTime(cur.getString(4));
                gallery.setDeleteTime(cur.getString(5));
                gallery.setType(cur.getString(6));

                gallery.setDesc(cur.getString(7));
                gallery.setShape(cur.getString(8));

                gallery.setSyn(cur.getInt(9)==1);
                gallery.setDel(cur.getInt(10)==1);
                gallery.setCollect(cur.getInt(11)==1);
                gallery.setApply(cur.getInt(12)==1);
                gallery.setCloudId(StringUtil.getString(cur.getString(13),"null",""));
                gallery.setVipCloudId(StringUtil.getString(cur.getString(14),"null",""));
                gallery.setWebCloudId(StringUtil.getString(cur.getString(15),"null",""));
                gallery.setDrawShape(cur.getInt(16)==1);
                gallery.setEnableDrawShape(cur.getInt(17)==1);
                gallery.setGalleryName(StringUtil.getString(cur.getString(18),"null",""));
                gallery.setMyCreate(cur.getInt(19)==1);
                gallery.setLon(cur.getDouble(20));
                gallery.setLat(cur.getDouble(21));
                gallery.setFromId(StringUtil.getString(cur.getString(22),"null",""));
                // A non-integer f_gallery_type here also aborts the whole load with false.
                gallery.setGalleryType(Integer.valueOf(cur.getString(23)));

                gallery.setTbbh(StringUtil.getString(cur.getString(24),"null",""));
                gallery.setTbmj(StringUtil.getString(cur.getString(25),"null",""));
                gallery.setXzqdm(StringUtil.getString(cur.getString(26),"null",""));
                gallery.setXzqmc(StringUtil.getString(cur.getString(27),"null",""));
                gallery.setTaskType(StringUtil.getString(cur.getString(28),"null",""));
                gallery.setAssigntime(StringUtil.getString(cur.getString(29),"null",""));
                gallery.setStatu(cur.getInt(30));
                gallery.setTaskName(StringUtil.getString(cur.getString(31),"null",""));
                gallery.setTblx(StringUtil.getString(cur.getString(32),"null",""));
                gallery.setOriType(StringUtil.getString(cur.getString(33),"null",""));
                gallery.setOriId(StringUtil.getString(cur.getString(34),"null",""));
                gallery.setRequestId(StringUtil.getString(cur.getString(35),"null",""));
                gallery.setMj(StringUtil.getString(cur.getString(36),"null",""));

                // The list receives galleries in cursor order, each with all 37 columns applied.
                listGallery.add(gallery);
            }

            cur.close();
            cur = null;
        } catch (Exception ex) {
            errMsg.append("getUploadSnapGalleryListFromDb error: ");
            LogManager.saveErrLog(m_context, "getUploadSnapGalleryListFromDb error: " + ex.getMessage());
            errMsg.append(ex.toString());

            if (cur != null)
                cur.close();

            // On false the list may already hold some galleries, because it was cleared before the
            // query began.
            return false;
        }

        return true;
    }

    //分批获取相册列表
    public boolean getUploadSnapGalleryListFromDb(List<Gallery> listGallery,FilterBean filterBean,boolean isCollect,StringBuffer errMsg, boolean isApply, int preCount, int maxCount, boolean isFirst)
    {
        // Reset so errMsg reflects only this batch.
        errMsg.setLength(0);
        // Passing isFirst false keeps the galleries from earlier batches and adds this batch after
        // them.
        if(isFirst)
            listGallery.clear();
        // This paged variant has no time range, so its WHERE clause is started by the '908'
        // replacement below.
        String strSql = String.format("select f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect,f_isapply " +
                ",f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape, f_GalleryName,f_isMyCreate ,f_lon ,f_lat " +
                ", f_fromId,f_gallery_type,f_tbbh, f_tbmj,f_xzqdm ,f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx, oriType, oriId, f_requestid, f_mj " +
                " from %s","basic");

        StringBuffer filter = new StringBuffer();
        // As in the first overload, a non-empty filter list ANDs the apply flag with the type
        // alternatives, and isCollect is added after the group.
        if (filterBean != null && filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
            filter.append(" and (");
            // With isApply false and filters ["A"], the text becomes " and ( f_isapply=0 ) and (
            // f_type= 'A'  ) ".
            filter.append(isApply?" f_isapply=1 ) and (":" f_isapply=0 ) and (");
            for (int i = 0; i < filterBean.getFilters().size(); i++) {
                if(filterBean.getFilters().get(i).equals("其他"))
                {
                    if(filterBean.getFilters().size() > 1)
                        filter.append(" (");
                    filter.append(" f_type != '实地调研' and  f_type != '检查督导' " +
                            "and f_type !='农房审批' and f_type !='批后监管' and f_type != '耕地保护' and f_type != '整治项目跟踪'"+
                            "and f_type != '土地违法巡查'"+
                            "and f_type != '矿山违法巡查'"+
                            "and f_type != '地质灾害隐患点巡查'"+
                            "and f_type != '测量标志点巡查'");
                    if(filterBean.getFilters().size() > 1)
                        filter.append(" )");
                }
                else
                {
                    filter.append(" f_type= '");
                    // quotes are doubled so the value stays inside the SQL literal
                    filter.append(String.valueOf(filterBean.getFilters().get(i)).replace("'", "''"));
                    filter.append("'");

                }
                if (i != filterBean.getFilters().size() - 1) {
                    filter.append(" or ");
                }
            }
            filter.append("  ) ");
            if(isCollect){
                filter.append(" and f_iscollect=1 ");
            }

        }
        else if(isCollect){
            filter.append(" and f_iscollect=1 ");
        }else{
            // Only when there are no filters and no collect request does the apply flag alone
            // restrict rows.
            filter.append(isApply?" and f_isapply=1 ":" and f_isapply=0 ");
        }

        if (strSql.contains("where")){
            strSql = strSql.replace("where", " where f_gallery_type != '908' and ");
        }
        else if(strSql.contains("basic"))
        {
            // Gives "from basic where f_gallery_type != '908'", so the filter's leading " and "
            // joins a valid WHERE clause.
            strSql = strSql.replace("basic", "basic where f_gallery_type != '908'");
        }
        if(filterBean!=null && filterBean.getSortField()!=null) {
            if(filterBean.getSort() == FilterBean.SortInfo.ASC)
            {
                filter.append(" order by " + filterBean.getSortField());
            }
            else if(filterBean.getSort() == FilterBean.SortInfo.DESC)
            {
                filter.append(" order by " +filterBean.getSortField()+" desc ");
            }
        }
        // preCount is the offset and maxCount the row count; successive calls that advance
        // preCount by maxCount walk through the rows page by page.
        filter.append(" limit "+preCount+","+maxCount);
        strSql +=filter.toString();
        Cursor cur = null;
        try {

            // Any failure from here to the end of the mapping loop is caught below and reported
            // through errMsg.
            cur = m_DbGallery.rawQuery(strSql, null);

            while(cur.moveToNext())
            {
                Gallery gallery = new Gallery();

                // f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect,f_isapply 0~12
                // ,String cloudId,String vipCloudId, String weblCloudId, boolean isDrawShape, boolean enableDrawShape, String galleryName,boolean isMyCreate  13~19
                // ,double lon,double lat , String fromId,int galleryType,String tbbh, String tbmj,String xzqdm ,String xzqmc,String taskType,String assigntime  20~29
                // ,int state,String taskname,String tblx, String oritype, String oriid, String f_requestId, String f_mj 30~36
                gallery.setId(cur.getString(0));
                gallery.setName(cur.getString(1));

                String createTime = cur.getString(2);
                // Creation times are normalised the same way as in the other overloads.
                if(StringUtil.getLong(createTime,0L) == 0L)
                {
                    try {
                        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = f.parse(createTime);

                        createTime = String.valueOf(date.getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        createTime = "1546142400000";
                    }
                }

                gallery.setCreatTime(createTime);
                gallery.setLastModifyTime(cur.getString(3));
                gallery.setSynTime(cur.getString(4));
                gallery.setDeleteTime(cur.getString(5));
                gallery.setType(cur.getString(6));

                gallery.setDesc(cur.getString(7));
                gallery.setShape(cur.getString(8));

                gallery.setSyn(cur.getInt(9)==1);
                gallery.setDel(cur.getInt(10)==1);
                gallery.setCollect(cur.getInt(11)==1);
                gallery.setApply(cur.getInt(12)==1);
                gallery.setCloudId(StringUtil.getString(cur.getString(13),"null",""));
                gallery.setVipCloudId(StringUtil.getString(cur.getString(14),"null",""));
                gallery.setWebCloudId(StringUtil.getString(cur.getString(15),"null",""));
                gallery.setDrawShape(cur.getInt(16)==1);
                gallery.setEnableDrawShape(cur.getInt(17)==1);
                gallery.setGalleryName(StringUtil.getString(cur.getString(18),"null",""));
                gallery.setMyCreate(cur.getInt(19)==1);
                gallery.setLon(cur.getDouble(20));
                gallery.setLat(cur.getDouble(21));
                gallery.setFromId(StringUtil.getString(cur.getString(22),"null",""));
                // A malformed gallery type stops the batch, leaving only the rows mapped before
                // it.
                gallery.setGalleryType(Integer.valueOf(cur.getString(23)));

                gallery.setTbbh(StringUtil.getString(cur.getString(24),"null",""));
                gallery.setTbmj(StringUtil.getString(cur.getString(25),"null",""));
                gallery.setXzqdm(StringUtil.getString(cur.getString(26),"null",""));
                gallery.setXzqmc(StringUtil.getString(cur.getString(27),"null",""));
                gallery.setTaskType(StringUtil.getString(cur.getString(28),"null",""));
                gallery.setAssigntime(StringUtil.getString(cur.getString(29),"null",""));
                gallery.setStatu(cur.getInt(30));
                gallery.setTaskName(StringUtil.getString(cur.getString(31),"null",""));
                gallery.setTblx(StringUtil.getString(cur.getString(32),"null",""));
                gallery.setOriType(StringUtil.getString(cur.getString(33),"null",""));
                gallery.setOriId(StringUtil.getString(cur.getString(34),"null",""));
                gallery.setRequestId(StringUtil.getString(cur.getString(35),"null",""));
                gallery.setMj(StringUtil.getString(cur.getString(36),"null",""));

                // Appended after any earlier batches when isFirst was false.
                listGallery.add(gallery);
            }

            cur.close();
            cur = null;
        } catch (Exception ex) {
            errMsg.append("getUploadSnapGalleryListFromDb error: ");
            LogManager.saveErrLog(m_context, "getUploadSnapGalleryListFromDb error: " + ex.getMessage());
            errMsg.append(ex.toString());

            if (cur != null)
                cur.close();

            // False does not undo the appended rows; the caller decides whether to keep the
            // partial batch.
            return false;
        }

        // True only says the query and mapping finished; an empty batch also returns true, so
        // callers detect the end of paging by the row count.
        return true;
    }
}
