/*
 * Reads gallery records from the SQLite database held in a static field. getGalleryIdByServerId
 * maps a cloud id to the id of its newest upload record. getGalleryListFromDb builds a filtered,
 * sorted and paged query over the "basic" table, plus a count query with the same conditions. It
 * fills the caller's list with Gallery objects and returns the total count. Both methods clear a
 * caller-supplied StringBuffer on entry, write failures to it and to LogManager, and return null
 * or -1 on error.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {
    /**
     * Used only as the context passed to LogManager.saveErrLog when a query fails.
     */
    private Context m_context;
    /**
     * Static, so every instance reads through the same connection; neither method opens or closes
     * it.
     */
    private static SQLiteDatabase m_DbGallery ;

	//根据cloudid得到本地的galleryid
	public String getGalleryIdByServerId( String cloudid , StringBuffer err){
		// The buffer is cleared first, so callers can check its length for this call's error. A
		// null cloudid returns null with an empty buffer, so a null result alone does not mean
		// failure.
		err.setLength(0);
		if( cloudid == null ){ return null; }
		
		Cursor cc = null;
		String f_id = null;
		try {
            // Several upload records may share one cloud id; sorting by f_uploadtime descending
            // and reading only the first row picks the newest one.
            String sql = String.format(Locale.getDefault(), "select f_id from %s where f_cloudid = ? order by f_uploadtime desc", "uploadrecord");
            cc = m_DbGallery.rawQuery(sql, new String[]{cloudid});
            if (cc.moveToNext()) {
                f_id = StringUtil.getString(cc.getString(0), "null", "");
            }
        }catch (Exception v_e){
		    v_e.printStackTrace();
			err.append( "getGalleryIdByServerId error: " + v_e.getMessage() );
			LogManager.saveErrLog(m_context, "getGalleryIdByServerId error: " + v_e.getMessage());
            // The finally block still runs after this return, so the cursor is closed on the error
            // path too.
            return null;
        } finally {

		    if( cc != null ){
		        cc.close();
            }
		}

		// Stays null with an empty err buffer when no record matches the cloud id.
		return f_id;
	}
	
	//获取图册的列表
	public int getGalleryListFromDb( int v_filtertype, List<Gallery> list_gallery, long startTime, long endTime, FilterBean filterBean, String serachName, boolean collectonly, int page, StringBuffer v_err ){
		// The list is cleared at entry, but rows added before a later failure stay in it when -1
		// is returned.
		v_err.setLength(0);
		list_gallery.clear();

        // Both bounds of the time range are exclusive. The column order here fixes the indexes 0
        // to 37 read in the loop below, so adding or moving a column means renumbering those
        // reads.
        String sql = String.format(Locale.getDefault(), "select f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect ,f_isapply,f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape,f_GalleryName,f_isMyCreate ,f_lon ,f_lat,f_fromId,f_gallery_type,f_tbbh, f_tbmj,f_xzqdm ,f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx, oriType, oriId, f_requestid, f_mj, f_step_index from %s where (f_createtime > %s and f_createtime < %s) ", "basic",startTime,endTime);
        // Carries the same conditions as the row query but gets no order or limit, so it counts
        // every matching row rather than one page.
        String sqlCount = String.format(Locale.getDefault(), "select count(*) as num from %s where (f_createtime > %s and f_createtime < %s) ", "basic",startTime,endTime);

        // Collects the extra conditions appended after the time range, which is why each fragment
        // begins with "and".
        StringBuffer sBuffer = new StringBuffer();
        // 查询参数（名称模糊匹配），列表与计数语句共用
        List<String> selectionArgs = new ArrayList<>();
        //筛选
        if (filterBean != null && ((filterBean.getFilters() != null && filterBean.getFilters().size()>0) || (filterBean.getFieldEntityList() != null && filterBean.getFieldEntityList().size()>0)) ){
            List<String> tblx = new ArrayList<>();
            List<String> status = new ArrayList<>();
            List<String> fromType = new ArrayList<>();

            // Splits the selected labels into three groups: two labels mean origin, five mean
            // processing status, and anything else is a type value.
            if (filterBean.getFilters() != null) for (String s: filterBean.getFilters()){
                if (s.equals("我的") || s.equals("分享")){
                    fromType.add(s);
                }else if (s.equals("已提交")||s.equals("未提交") ||s.equals("办理中") ||s.equals("已驳回") ||s.equals("已办结")){
                    status.add(s);
                }else {
                    tblx.add(s);
                }
            }
            // In mode 1009, type labels match f_type, and "其他" expands to a fixed list of excluded
            // types. That list is put in parentheses only when other labels are ORed with it.
            // Example: ["其他","X"] gives "and ( ( f_type != ... ) or f_type= 'X'  ) ".
            if (v_filtertype == 1009){
                if (tblx.size()!=0){
                    sBuffer.append("and (");
                    for (int i = 0; i<tblx.size();i++){
                        if (tblx.get(i).equals("其他")){
                            if (tblx.size()>1){
                                sBuffer.append(" (");
                            }
                            sBuffer.append(" f_type != '实地调研' and  f_type != '检查督导' and f_type !='农房审批' and f_type !='批后监管' and f_type != '耕地保护' and f_type != '整治项目跟踪'and f_type != '土地违法巡查'and f_type != '矿山违法巡查'and f_type != '地质灾害隐患点巡查'and f_type != '测量标志点巡查'");
                            if (tblx.size()>1){
                                sBuffer.append(" )");
                            }
                        }else {
                            sBuffer.append(" f_type= ");
                            sBuffer.append("'");
                            sBuffer.append(tblx.get(i));
                            sBuffer.append("'");
                        }
                        if (i != tblx.size()-1){
                            sBuffer.append(" or ");
                        }
                    }
                    sBuffer.append("  ) ");
                }
            }else if (v_filtertype == 1007){
                // In mode 1007, the same labels match f_tasktype instead, with no special case for
                // "其他".
                if (tblx.size()!=0){
                    sBuffer.append("and (");
                    for (int i = 0; i<tblx.size();i++){
                        sBuffer.append(" f_tasktype= ");
                        sBuffer.append("'");
                        sBuffer.append(tblx.get(i));
                        sBuffer.append("'");
                        if (i != tblx.size()-1){
                            sBuffer.append(" or ");
                        }
                    }
                    sBuffer.append("  ) ");
                }
            }

            // Status conditions are ORed, and only the first one has no " or " prefix. Example:
            // ["已提交","已驳回"] gives " f_isapply =1  or f_step_index = 1 ".
            StringBuffer tempStr = new StringBuffer();
            if (status.size() !=0){

                for (String s : status){
                    if (s.equals("已提交")){
                        tempStr.append((tempStr.length() == 0)?" f_isapply" + " =1 " : " or " + "f_isapply"+" =1 ");
                    }else if (s.equals("已驳回")){
                        tempStr.append((tempStr.length() == 0)?" f_step_index" + " = 1 " : " or " + "f_step_index" + " = 1 ");
                    }else if (s.equals("已办结")){
                        tempStr.append((tempStr.length() == 0)?" f_step_index" + " = 2 " : " or " + "f_step_index" + " = 2 ");
                    }else if (s.equals("办理中")){
                        tempStr.append((tempStr.length() == 0)?" ("+"f_step_index" + " <> 1 and f_step_index <> 2) " : " or (" + "f_step_index" + " <> 1 and f_step_index <> 2) ");
                    }else {
                        tempStr.append((tempStr.length() == 0)?" f_isapply" + " =0 or f_isapply isNull " : " or " + "f_isapply"+" =0 or f_isapply isNull ");
                    }
                }
            }

            // A single origin label switches the mode ("我的" to 1008, the other to 1006); choosing
            // both leaves the mode unchanged. The type clauses above were already built with the
            // caller's mode, while the gallery-type restriction further down uses the switched
            // mode.
            if (fromType.size()!= 0){
                if (fromType.size() == 1) {
                    for (int i = 0 ;i< fromType.size();i++){
                        if (fromType.get(i).equals("我的")){
                            v_filtertype = 1008;
                        }else {
                            v_filtertype = 1006;
                        }
                    }
                }
            }

            // Wrapping the ORed status terms in "and ( ... )" keeps them from mixing with the AND
            // conditions around them.
            if (tempStr.length()!= 0){
                tempStr.insert(0," and (");
                tempStr.append(")");
                sBuffer.append(tempStr);
            }

            // Only the value list of the first field entity is used.
            List<SelectEnumDomain> list = (filterBean.getFieldEntityList() != null && filterBean.getFieldEntityList().size()>0) ? filterBean.getFieldEntityList().get(0).getValues() : null;

            if (CollectionUtil.isNotEmpty(list)){
                StringBuilder builder = new StringBuilder();
                boolean flag = false;
                for (int i=0;i<list.size();i++){
                    SelectEnumDomain domain = list.get(i);
                    if (domain.isSel()){
                        // The flag makes sure "and (" is written once, and only when at least one
                        // value is selected.
                        if (!flag){
                            builder.append("and (");
                            flag = true;
                        }
                        builder.append(" f_type= ");
                        builder.append("'");
                        builder.append(domain.getEnumDomain().f_code);
                        builder.append("'");
                        builder.append(" or ");
                    }
                }

                // Each selected code is followed by " or ". Deleting the last three characters
                // removes "or " and leaves one space. Example with code A: "and ( f_type= 'A' or "
                // becomes "and ( f_type= 'A' " and then gets "  ) ".
                if (flag){
                    builder.deleteCharAt(builder.length()-1);
                    builder.deleteCharAt(builder.length()-1);
                    builder.deleteCharAt(builder.length()-1);
                    builder.append("  ) ");
                    sBuffer.append(builder);
                }
            }

            // The favourites and name conditions are added in all three branches, so they apply
            // whether or not filterBean is set.
            if (collectonly){
                sBuffer.append(" and f_iscollect=1 ");
            }
            if (!TextUtils.isEmpty(serachName)){
                // The name is bound as a parameter and wrapped in % for a substring match. The row
                // and count queries share this argument list, which works because the sort and
                // limit text added later contains no placeholders.
                sBuffer.append(" and f_GalleryName like ? ");
                selectionArgs.add("%" + serachName + "%");
            }
        }else if (!TextUtils.isEmpty(serachName)){
            sBuffer.append(" and f_GalleryName like ? ");
            selectionArgs.add("%" + serachName + "%");
            if (collectonly){
                sBuffer.append(" and f_iscollect=1 ");
            }
        }else {
            if (collectonly){
                sBuffer.append(" and f_iscollect=1 ");
            }
        }
        // The count query takes its conditions before sorting and paging are added.
        sqlCount = sqlCount + sBuffer.toString();
        if (filterBean != null){
            // The sort field is added to the SQL as given. A sort value that is neither ASC nor
            // DESC leaves the rows unordered.
            if (filterBean.getSortField() != null){
                if (filterBean.getSort() == FilterBean.SortInfo.ASC){
                    sBuffer.append(" order by "+ filterBean.getSortField());
                }else if (filterBean.getSort() == FilterBean.SortInfo.DESC){
                    sBuffer.append(" order by "+ filterBean.getSortField() + " desc ");
                }
            }
        }

        // Pages hold 20 rows, page 0 is the first, and a negative page turns paging off. Example:
        // page 2 gives "Limit 20 Offset 40".
        if (page >= 0){
            sBuffer.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(page * 20));
        }

        sql = sql+ sBuffer.toString();
        String[] args = selectionArgs.toArray(new String[0]);

		Cursor c = null;
        Cursor cCount = null;
		int total = 0;
		try {
		    // Each mode adds its gallery-type restriction by replacing the text "where" with
		    // "where <restriction> and", so it is ANDed in front of the time range. Example for
		    // 1008: "from basic  where f_gallery_type = '909' and  (f_createtime > ...". Modes
		    // other than 1006 to 1009 add no restriction.
		    if (v_filtertype == 1009){
		        if (!sql.contains("where")){
                    if (sql.contains("basic")){
                        sql = sql.replace("basic","basic where f_gallery_type != '908'");
                        sqlCount = sqlCount.replace("basic","basic where f_gallery_type != '908'");
                    }
                }else {
                    sql = sql.replace("where"," where f_gallery_type != '908' and ");
                    sqlCount = sqlCount.replace("where"," where f_gallery_type != '908' and ");
                }
            }else if (v_filtertype == 1008){
		        //我创建的
                if (!sql.contains("where")){
                    if (sql.contains("basic")){
                        sql = sql.replace("basic","basic where f_gallery_type = '909'");
                        sqlCount = sqlCount.replace("basic","basic where f_gallery_type = '909'");
                    }
                }else {
                    sql = sql.replace("where"," where f_gallery_type = '909' and ");
                    sqlCount = sqlCount.replace("where"," where f_gallery_type = '909' and ");
                }
            }else if (v_filtertype == 1007){
                if (!sql.contains("where")){
                    if (sql.contains("basic")){
                        sql = sql.replace("basic","basic where f_gallery_type = '908'");
                        sqlCount = sqlCount.replace("basic","basic where f_gallery_type = '908'");
                    }
                }else {
                    sql = sql.replace("where"," where f_gallery_type = '908' and ");
                    sqlCount = sqlCount.replace("where"," where f_gallery_type = '908' and ");
                }
            }else if(v_filtertype == 1006){
		        //分享给我的
                if (!sql.contains("where")){
                    if (sql.contains("basic")){
                        sql = sql.replace("basic","basic where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' ");
                        sqlCount = sqlCount.replace("basic","basic where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' ");
                    }
                }else {
                    // Galleries shared with the user also need a non-null, non-empty f_fromId.
                    sql = sql.replace("where"," where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' and  ");
                    sqlCount = sqlCount.replace("where"," where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' and  ");
                }

            }
		    // Both final statements are written to the Android log for debugging.
		    Log.i("sql", sql);
            Log.i("sql", sqlCount);
			// 获取所有的图册
			c = m_DbGallery.rawQuery(sql, args);
			//获取所有的count
            cCount = m_DbGallery.rawQuery(sqlCount, args);
			while (c.moveToNext()) {
				Gallery gallery = new Gallery();
				gallery.setId(c.getString(0));
                gallery.setName(StringUtil.getString(c.getString(1), "null", ""));
                String temp = c.getString(2);
                // Creation times that read as 0 as a number are parsed as "yyyy-MM-dd HH:mm:ss"
                // text in the device's default time zone and turned into epoch milliseconds. If
                // that parse fails, a fixed fallback value is used.
                if (StringUtil.getLong(temp,0L) == 0L){
                    //为0，可能是以字符串形式存储的时间
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(temp);
                        temp = String.valueOf(date.getTime());
                    } catch (Exception v_e){
                        v_e.printStackTrace();
                        temp = "1546142400000";
                    }
                }

                gallery.setCreatTime(temp);
				gallery.setLastModifyTime(c.getString(3));
				gallery.setSynTime(c.getString(4));
				gallery.setDeleteTime(c.getString(5));
				gallery.setType(c.getString(6));
				gallery.setDesc(c.getString(7));
				gallery.setShape(c.getString(8));
				// Only 1 counts as true for these flag columns; 0 or any other number means false.
				gallery.setSyn(c.getInt(9) == 1);
				gallery.setDel(c.getInt(10) == 1);
				gallery.setCollect(c.getInt(11) == 1);
                gallery.setApply(c.getInt(12) == 1);
                gallery.setCloudId(StringUtil.getString(c.getString(13), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(c.getString(14), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(c.getString(15), "null", ""));
                gallery.setDrawShape(c.getInt(16) == 1);
                gallery.setEnableDrawShape(c.getInt(17) == 1);
                // When this fails, the method returns -1 at once without adding its own message;
                // the finally block still closes both cursors.
                if( !getLastPicPath( gallery, v_err ) ){ return -1; }
                gallery.setGalleryName(StringUtil.getString(c.getString(18),"null",""));
                gallery.setMyCreate(c.getInt(19) == 1);
                gallery.setLon(c.getDouble(20));
                gallery.setLat(c.getDouble(21));
                gallery.setFromId(StringUtil.getString(c.getString(22),"null",""));
                // A null or non-numeric f_gallery_type throws here; the outer catch turns that
                // into a -1 result.
                gallery.setGalleryType(Integer.valueOf(c.getString(23)));
                gallery.setTbbh(StringUtil.getString(c.getString(24),"null",""));
                gallery.setTbmj(StringUtil.getString(c.getString(25),"null",""));
                gallery.setXzqdm(StringUtil.getString(c.getString(26),"null",""));
                gallery.setXzqmc(StringUtil.getString(c.getString(27),"null",""));
                gallery.setTaskType(StringUtil.getString(c.getString(28),"null",""));
                gallery.setAssigntime(StringUtil.getString(c.getString(29),"null",""));
                gallery.setStatu(c.getInt(30));
                gallery.setTaskName(StringUtil.getString(c.getString(31),"null",""));
                gallery.setTblx(StringUtil.getString(c.getString(32),"null",""));

                gallery.setOriType(StringUtil.getString(c.getString(33),"null",""));
                gallery.setOriId(StringUtil.getString(c.getString(34),"null",""));
                gallery.setRequestId(StringUtil.getString(c.getString(35),"null",""));
                gallery.setMj(StringUtil.getString(c.getString(36),"null",""));
                gallery.setStepIndex(c.getInt(37));

                // Each row costs one more lookup, which shares v_err with this method.
                gallery.setServerId(StringUtil.getString(getGalleryServerIdById(gallery.getId(), v_err),"null",""));

				list_gallery.add(gallery);
			}

            // The total is read through the "num" alias given in the count query.
            if (cCount.moveToNext()){
                total = cCount.getInt(cCount.getColumnIndex("num"));
            }

			// The total covers every matching row across all pages, not just the rows added to the
			// list.
			return total;
		} catch (Exception v_e) {
			// The log entry is the whole buffer, so it also includes any text that nested calls
			// wrote there earlier.
			v_err.append( "getGalleryListFromDb error: " + v_e.getMessage() );
            LogManager.saveErrLog(m_context, v_err.toString());
            return -1;
		} finally {
            if( c != null ){
                c.close();
            }
            if (cCount != null){
                cCount.close();
            }
        }
	}
}
