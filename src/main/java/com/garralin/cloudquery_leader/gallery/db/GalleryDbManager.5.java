/*
 * Imports survey projects and their map parcels from another SQLite database into this app's
 * tables. importDczfTask reads every row of tb_task_dczf_prj into TaskDczfPrj beans and hands them
 * to insertDczfPrjsToDb. It then reads tb_task_dczf into TaskDczfTb beans, hands them to
 * insertDczfTbsToDb and reports the results through caller-supplied lists. The shared sdf field
 * parses creation times, and errors go into the errMsg buffer and are logged through m_context.
 * Projects are imported before parcels, so a failed project insert ends the call before any parcel
 * is read.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {
	
	/**
	 * In the shown code this context is used only to save the error log.
	 */
	private Context m_context;
	
	/**
	 * Parses the yyyy-MM-dd HH:mm:ss creation-time text from the source before
	 * TimeUtil.dateToStamp turns it into a stamp.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());

	/**
	 * 从数据源导入dczf项目和图斑
	 * @param otherDb 数据源
	 * @param ddTaskBizs 导入的图斑id自动插入的地方
	 * @param ddwtUtbs 导入图斑的业务id自动插入的地方
	 * @param ddTdChgs 导入的图斑自动加入的地方
	 * @param errMsg 错误信息
	 * @return 是否导入成功
	 */
	private boolean importDczfTask(SQLiteDatabase otherDb, String user,
                                   String groupId, List<String> dTaskIds, List<String> ddTaskBizs,
			List<String> ddtUtbs, List<String> ddwtUtbs, List<Gallery> ddTdChgs,StringBuffer errMsg){
		// Clearing the buffer first means it holds only messages from this call, including any
		// written by sqlTableIsExist.
		errMsg.setLength(0);
		// A null source returns false and leaves errMsg empty.
		if (otherDb == null) {
			return false;
		}
		
		Cursor cursor = null;
		Cursor tbCursor = null;
		//项目
		boolean isExist = true;
		try {
			// A missing project table is not an error; the import moves straight on to the parcel
			// table.
			isExist = DbUtil.sqlTableIsExist(otherDb, "tb_task_dczf_prj", errMsg);
			if(isExist){
				List<TaskDczfPrj> dprjs = new ArrayList<TaskDczfPrj>();
				cursor = otherDb
						.rawQuery(
								String.format(Locale.getDefault(),
										"select * from %s", "tb_task_dczf_prj"),
								null);
				while (cursor.moveToNext()){
					TaskDczfPrj prj = new TaskDczfPrj();

					String id = StringUtil.getStringIgnoreCase(cursor.getString(cursor
							.getColumnIndex("f_id")), "null", "");
					prj.setId(id);

					prj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor
							.getColumnIndex("f_bizid")), "null", ""));

					prj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor
							.getColumnIndex("f_xzqdm")), "null", ""));

					prj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor
							.getColumnIndex("f_xzqmc")), "null", ""));

					prj.setPrjName(StringUtil.getStringIgnoreCase(cursor.getString(cursor
							.getColumnIndex("f_name")), "null", ""));

					prj.setCode(StringUtil.getStringIgnoreCase(cursor.getString(cursor
							.getColumnIndex("f_code")), "null", ""));

					prj.setAddress(StringUtil.getStringIgnoreCase(cursor.getString(cursor
							.getColumnIndex("f_address")), "null", ""));

					prj.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor
							.getColumnIndex("f_desc")), "null", ""));

					prj.setKgjs(StringUtil.getStringIgnoreCase(cursor.getString(cursor
							.getColumnIndex("f_kgsj")), "null", ""));

					prj.setKgdl(StringUtil.getStringIgnoreCase(cursor.getString(cursor
							.getColumnIndex("f_kgdl")), "null", ""));

					prj.setInnerresult(StringUtil.getStringIgnoreCase(cursor
							.getString(cursor.getColumnIndex("f_innerresult")),
							"null", ""));

					prj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor
							.getColumnIndex("f_mj")), "null", ""));

					// The creation time is stored as a stamp converted through sdf, not as the raw
					// text from the source.
					prj.setCreateTime(StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(
							cursor.getString(cursor.getColumnIndex("f_createtime")),
							sdf), "null", ""));

					prj.setUserid(StringUtil.getStringIgnoreCase(cursor.getString(cursor
							.getColumnIndex("f_userid")), "null", ""));

					// Every project read here is given source type 2.
					prj.setSourceType(2);

					// getColumnIndex returns -1 for an absent column, so sources without f_level
					// or f_batch still import. Level text goes through StringUtil.getInt with 0 as
					// the fallback.
					if (cursor.getColumnIndex("f_level") != -1) {
						String level = cursor.getString(cursor
								.getColumnIndex("f_level"));
						int lvl = StringUtil.getInt(level, 0);
						prj.setLevel(lvl);
					}

					if (cursor.getColumnIndex("f_batch") != -1) {
						prj.setBatch(StringUtil.getStringIgnoreCase(cursor.getString(cursor
								.getColumnIndex("f_batch")), "null", ""));
					}

					dprjs.add(prj);
				}
				// 将prjs插入到TB_TASK_DCZF_PRJ表
				if(CollectionUtil.isNotEmpty(dprjs)
						&& !insertDczfPrjsToDb(dprjs, false, errMsg)){
					return false;
				}
			}
			
			//不动产图斑
			isExist = DbUtil.sqlTableIsExist(otherDb, "tb_task_dczf",
					errMsg);

			if (isExist) {
				List<TaskDczfTb> dtbs = new ArrayList<TaskDczfTb>();

				tbCursor = otherDb
						.rawQuery(
								String.format(Locale.getDefault(),
										"select * from %s", "tb_task_dczf"),
								null);
				while (tbCursor.moveToNext()) {

					String id = StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor
							.getColumnIndex("f_id")), "null", "");
					
					// A row with an empty id is skipped entirely: it is not inserted and is not
					// added to ddTaskBizs.
					if(TextUtils.isEmpty(id)){
						continue;
					}
					
					TaskDczfTb cc = new TaskDczfTb();
					cc.setId(id);

					// 业务id固定为"6"
					cc.setBizid("6");

					String prjid = StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor
							.getColumnIndex("f_prjid")), "null", "");
					cc.setPrjid(prjid);

					cc.setMj(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor
							.getColumnIndex("f_mj")), "null", ""));

					cc.setShape(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor
							.getColumnIndex("f_shape")), "null", ""));

					cc.setCreatTime(StringUtil.getStringIgnoreCase(TimeUtil.dateToStamp(
							tbCursor.getString(tbCursor.getColumnIndex("f_createtime")),
							sdf), "null", ""));

					cc.setUserid(StringUtil.getStringIgnoreCase(tbCursor.getString(tbCursor
							.getColumnIndex("f_userid")), "null", ""));
					
					// The request id, the before and after descriptions and times, and the two
					// extra shape columns are all optional and are set only when the source has
					// them.
					if(tbCursor.getColumnIndex("f_requestid") != -1){
						cc.setRequestId(StringUtil.getString(tbCursor.getString(tbCursor
								.getColumnIndex("f_requestid")), "null", ""));
					}
					
					if (tbCursor.getColumnIndex("f_ms_zzq") != -1) {
						cc.setOutDescBefore(StringUtil.getStringIgnoreCase(tbCursor
								.getString(tbCursor.getColumnIndex("f_ms_zzq")),
								"null", ""));
					}
					
					if (tbCursor.getColumnIndex("f_time_zzq") != -1) {
						cc.setOutDateBefore(StringUtil.getStringIgnoreCase(tbCursor
								.getString(tbCursor.getColumnIndex("f_time_zzq")),
								"null", ""));
					}
					
					if (tbCursor.getColumnIndex("f_ms_zzh") != -1) {
						cc.setOutDescAfter(StringUtil.getStringIgnoreCase(tbCursor
								.getString(tbCursor.getColumnIndex("f_ms_zzh")),
								"null", ""));
					}
					
					if (tbCursor.getColumnIndex("f_time_zzh") != -1) {
						cc.setOutDateAfter(StringUtil.getStringIgnoreCase(tbCursor
								.getString(tbCursor.getColumnIndex("f_time_zzh")),
								"null", ""));
					}
					
					if (tbCursor.getColumnIndex("f_shape_g") != -1) {
						cc.setShapeG(StringUtil.getStringIgnoreCase(tbCursor
								.getString(tbCursor.getColumnIndex("f_shape_g")),
								"null", ""));
					}
					
					if (tbCursor.getColumnIndex("f_shape_b") != -1) {
						cc.setShapeB(StringUtil.getStringIgnoreCase(tbCursor
								.getString(tbCursor.getColumnIndex("f_shape_b")),
								"null", ""));
					}

					// Imported parcels start in task state 0, marked as not created by this user
					// and not uploaded.
					cc.setTaskState(0);

					cc.setMyCreate(false);

					cc.setUploaded(false);

					dtbs.add(cc);

					// Each kept parcel id is added to ddTaskBizs, while the contains check adds
					// "6" to ddwtUtbs at most once. For example, three kept parcels add three ids
					// to ddTaskBizs but only one "6" to ddwtUtbs.
					if (ddTaskBizs != null) {
						ddTaskBizs.add(id);
					}
					
					if (ddwtUtbs != null && !ddwtUtbs.contains("6")) {
						ddwtUtbs.add("6");
					}
				}
						
				// 将dtbs插入到TB_TASK_DCZF表中
				if(CollectionUtil.isNotEmpty(dtbs)
						&& !insertDczfTbsToDb(dtbs, false, errMsg)){
					return false;
				}
				
				// Parcels reach ddTdChgs only after their insert succeeds, so a failed insert
				// leaves that list unchanged.
				ddTdChgs.addAll(dtbs);
			}


		} catch (Exception e) {
			// Any exception ends the import with false. Its message is appended to errMsg and
			// saved to the error log, and this method does not undo projects it has already
			// inserted.
			e.printStackTrace();
			errMsg.append(e.getMessage());
			LogManager.saveErrLog(m_context, "importDczfTask error: " + e.getMessage());
			return false;
		} finally {
			// The finally block closes both cursors on every path, including the early returns
			// inside the try.
			if(cursor != null){
				cursor.close();
			}
			
			if(tbCursor != null){
				tbCursor.close();
			}
		}

		// The call also returns true when neither source table exists.
		return true;
	}
	
}
