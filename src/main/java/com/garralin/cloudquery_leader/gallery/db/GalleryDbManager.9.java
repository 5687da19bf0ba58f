/*
 * Reads and writes one shared SQLite database that holds galleries, media, operation records and
 * several task tables. Most methods clear a caller-supplied StringBuffer, run SQL with bound
 * arguments against the static handle, and on an exception put a message in the buffer and return
 * false; many also write an error log. Composite methods call the single-table methods in a set
 * order: clear operation records, then update a sync time inside one transaction; or delete task
 * project rows, then their work-order rows, then the linked media. The handle and the singleton
 * reference are static, so closing through any instance closes the database for every caller.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {
	/**
	 * Singleton reference held statically; clearInstance and closeGalleryDb set it back to null.
	 */
	private static GalleryDbManager galleryDbManager;
	/**
	 * Delegate that answers checkFlyMediaExists; no other shown method uses it.
	 */
	private _3DMediaDbHelper dMediaDbHelper;
	/**
	 * In the shown code this is used only to pass to LogManager.saveErrLog.
	 */
	private Context m_context;
	/**
	 * One handle shared by all instances. Queries here use it without a null check, so it must be
	 * open before they run, and it is null after closeGalleryDb or clearInstance.
	 */
	private static SQLiteDatabase m_DbGallery = null;

	
	/**
	 * Moves task rows to status 3, routed by btzlid: "-7" and "7" use the lzgd tables, and any
	 * other value uses the table from getTaskTbTableNameByBizid. Each update also requires the
	 * current status to be 2, so rows in other states are left alone and a repeat call changes
	 * nothing. Returns true even when no row matched; false only on an exception.
	 */
	public boolean changeTaskTbStateFromAppliedToBcdtj(String prjId, String btzlid, StringBuffer buffer){
		boolean result = false;
		// Cleared first so that on success the caller sees an empty buffer.
		buffer.setLength(0);
		String tbStatusSql = "";
		String tbId = null;
		Cursor cursor = null;
		try{
		//如果是落宗工单
			if("-7".equals(btzlid)){
				String sql = String.format(Locale.getDefault(), "select f_prjid set from %s where f_id = ? ",
						"tb_app_task_lzgd_zd");
				cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(prjId)});
				if(cursor.moveToNext()){
					tbId = StringUtil.getString(cursor.getString(0), "null", "");
				}
				// With no zd row or an empty value, the prj table is not touched, but the method
				// still reports success.
				if(!TextUtils.isEmpty(tbId)){
					tbStatusSql = String.format(Locale.getDefault(), "update %s set f_status = " +
										"%d where f_id = ? and f_status = %d",
							"tb_app_task_lzgd_prj",
							3,2);
					m_DbGallery.execSQL(tbStatusSql, new Object[]{tbId});
				}
				
				
			}
			//如果是高清航片工单
			else if("7".equals(btzlid)){
				// For "7" the zd row itself is updated first: f_taskState becomes 3 and f_tjState
				// becomes 0, but only where f_tjState is 2.
				String sql = String.format(Locale.getDefault(), "update %s set f_taskState = %d, f_tjState = %d " +
						"where f_id = ? and f_tjState = %d",
						"tb_app_task_lzgd_zd",3,0,
						2);
				m_DbGallery.execSQL(sql, new Object[]{String.valueOf(prjId)});
				
				// This update does not write f_tbid, so reading the link after the update returns
				// the same value as reading it before.
				String sql1 = String.format(Locale.getDefault(), "select f_tbid set from %s where f_id = ? ",
							"tb_app_task_lzgd_zd");
				// Each branch opens at most one cursor, so the single close in finally covers
				// whichever branch ran.
				cursor = m_DbGallery.rawQuery(sql1, new String[]{String.valueOf(prjId)});
				
				if(cursor.moveToNext()){
					tbId = StringUtil.getString(cursor.getString(0), "null", "");
				}
				if(!TextUtils.isEmpty(tbId)){
				tbStatusSql = String.format(Locale.getDefault(), "update %s set f_status = " +
						"%d where f_id = ? and f_status = %d",
						"tb_app_task_lzgd_prj",
						3,2);
				m_DbGallery.execSQL(tbStatusSql, new Object[]{tbId});
				}
			}else{
			//其他任务类型
				String tableName = getTaskTbTableNameByBizid(btzlid);
				// Both a non-empty btzlid and a resolved table name are required; otherwise
				// nothing is updated and the method still returns true. These tables use
				// f_task_state instead of f_status.
				if(!TextUtils.isEmpty(btzlid) && !TextUtils.isEmpty(tableName)){
					tbStatusSql = String.format(Locale.getDefault(), "update %s set f_task_state = " +
							"%d where f_id = ? and f_task_state = %d",
					tableName,3,2);
					m_DbGallery.execSQL(tbStatusSql, new Object[]{String.valueOf(prjId)});
				}
			}
			
			
			
			result = true;
		}catch(Exception e){
			e.printStackTrace();
			buffer.append("changeTaskTbStateFromAppliedToBcdtj error: " + e.getMessage());
			LogManager.saveErrLog(m_context, "changeTaskTbStateFromAppliedToBcdtj error: " + e.getMessage());
		}finally{
			// Closes the cursor on success and on an exception alike.
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return result;
	}
	
	
	
	/**
	 * Existence check that matches task.getFromId() against f_id in the dczf project table and
	 * returns true if at least one row exists. There is no finally block, so each path closes the
	 * cursor itself. A null task throws inside the try and ends up as false with a message.
	 */
	public boolean checkDczfTaskByShareIdInDb(TaskPrj task, StringBuffer buffer){
    buffer.setLength(0);
    String sql = String.format("select * from %s where f_id=  ?", "tb_task_dczf_prj");
    Cursor cursor = null;
    try {
       cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(task.getFromId())});
       if (cursor.moveToNext()) {
	           cursor.close();
	           return true;
       }
       cursor.close();
    } catch (Exception e) {
    		if(cursor != null){
    			cursor.close();
    			cursor = null;
    		}
	     buffer.append("checkDczfTaskByShareIdInDb error: ");
	     buffer.append(e.toString());
	     LogManager.saveErrLog(m_context, "checkDczfTaskByShareIdInDb error: " + e.getMessage());
    }
    return false;
}
	
	public boolean checkFlyMediaExists(String mediaId){
		return dMediaDbHelper.checkFlyMediaExists(mediaId);
	}
	
	/**
	 * Same existence check as the dczf variant, run against the basic table with the gallery's
	 * from-id.
	 */
	public boolean checkGalleryByShareIdInDb(Gallery gallery, StringBuffer buffer){
	    buffer.setLength(0);
	    String sql = String.format("select * from %s where f_id=  ?", "basic");
	    Cursor cursor = null;
	    try {
	       cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(gallery.getFromId())});
	       if (cursor.moveToNext()) {
		           cursor.close();
		           return true;
	       }
	       cursor.close();
	    } catch (Exception e) {
	    		if(cursor != null){
	    			cursor.close();
	    			cursor = null;
	    		}
		     buffer.append("getGalleryByShareIdFromDb error: ");
		     buffer.append(e.toString());
		     LogManager.saveErrLog(m_context, "getGalleryByIDFromDb error: " + e.getMessage());
	    }
	    return false;
	}
	
	/**
	 * Loads the media of the given gallery id and returns true as soon as one has type 4 or 5. If
	 * loading fails, the result is false and the buffer keeps whatever
	 * getMediaListByGalleryIdFromDb wrote.
	 */
	public boolean checkHaveDrone(String mediaId, StringBuffer buffer){
		List<Media> medias = new ArrayList<Media>();
		if(getMediaListByGalleryIdFromDb(mediaId, medias, buffer)){
			for (Media media : medias) {
				if (media.getType() == 5 || media.getType() == 4) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean checkHaveUnApplyGallery(StringBuffer buffer){
		buffer.setLength(0);
		Cursor cursor = null;
		try{
			String sql = "select * from basic where f_isapply = 0";
			// Any single row with f_isapply = 0 is enough to return true. The return inside the
			// try still runs the finally block, which closes the cursor.
			cursor = GalleryDbManager.m_DbGallery.rawQuery(sql, null);
			if(cursor.moveToNext()){
				return true;
			}
		}catch(Exception e){
			buffer.append(e.getMessage());
			LogManager.saveErrLog(m_context, "checkHaveUnApplyGallery error: " + e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}
	
    /**
     * 检查是否需要上传（以lastModifyTime为基准，如果传入的lastModifyTime早于本地lastModifyTime则需要上传gallery）
     * @param id gallery的id
     * @param lastModifyTime	gallery的lastModifyTime
     * @param buffer 错误信息
     * @return true：需上传gallery，false：无需上传、无此记录或有错误
     */
    public boolean checkNeedUpload(String id, String lastModifyTime, StringBuffer buffer){
    	// An empty id is rejected before any query runs.
    	buffer.setLength(0);
    	if(TextUtils.isEmpty(id)){
    		buffer.append("id\u4e3anull");
    		return false;
    	}   	
    	
    	String sql = "select * from basic where f_id = ?";

    	Cursor cursor = null;
    	try{
    		cursor = m_DbGallery.rawQuery(sql, new String[]{id});
    		
    		if(cursor.moveToNext()){
    			String dbModifyTime = cursor.getString(cursor.getColumnIndex("f_lastmodifytime"));
    			dbModifyTime = StringUtil.getString(dbModifyTime, "null", "");
    			// Plain String comparison, so it follows time order only if both values use the
    			// same fixed-width format. Example: "0930".compareTo("1000") is negative, so the
    			// method returns true. A null lastModifyTime throws here and is reported through
    			// the catch.
    			if(lastModifyTime.compareTo(dbModifyTime) < 0){
    				return true;
    			}else{
    				return false;
    			}
    		}
    		// Reached when no row has this id.
    		return false;
    	}catch(Exception e){
    		e.printStackTrace();
    		buffer.append(e.getMessage());
    		LogManager.saveErrLog(m_context, "checkNeedUpload error: " + e.getMessage());
    		return false;
    	}finally{
    		if(cursor != null){
    			cursor.close();
    		}
    	}
    }
    
    /**
     * 删除task_biz表中所有记录
     * @param buffer   错误信息
     * @return  true：操作成功  false：操作失败
     */
    public boolean clearBizsFromDb(StringBuffer buffer){
    	buffer.setLength(0);
    	try{
    		// Removes every task_biz row without a transaction; a failure leaves the table as it
    		// was before the statement.
    		String sql = String.format(Locale.getDefault(), "delete from %s", "task_biz");
    		m_DbGallery.execSQL(sql);
    		return true;
    	}catch(Exception e){
    		e.printStackTrace();
    		buffer.append("clearBizsFromDb error: " + e.getMessage());
    		LogManager.saveErrLog(m_context, "clearBizsFromDb error: " + e.getMessage());
    		return false;
    	}
    }
    
    /**
     * Does the same as closeGalleryDb: closes the shared handle and drops the singleton. Any other
     * code still holding this object then sees a null handle.
     */
    public void clearInstance(){
        if(GalleryDbManager.m_DbGallery != null){
        	GalleryDbManager.m_DbGallery.close();
        	GalleryDbManager.m_DbGallery = null;
        }
	    if(galleryDbManager != null){
	        galleryDbManager = null;
	    }
	}
    
    /**
     * 清空操作流水表并更新同步时间
     * @return  true：操作成功  false：操作失败
     */
    public boolean clearOperRecordAndUpdateSyntime(String galleryId, StringBuffer buffer){
    	boolean result = false;
    	buffer.setLength(0);
    	// Work is committed only if both steps succeed. If updateSyntime fails,
    	// setTransactionSuccessful is skipped and endTransaction rolls back the delete of all
    	// operation records.
    	GalleryDbManager.m_DbGallery.beginTransaction();
    	
    	// Each step clears the buffer on entry, so after a failure it holds only the message from
    	// the step that failed.
    	if(clearOperRecordFromDb(buffer)){
    		if(updateSyntime(galleryId, buffer)){
    			GalleryDbManager.m_DbGallery.setTransactionSuccessful();
    			result = true;
    		}
    	}
    	// Runs on both outcomes to close the transaction, either committing it or rolling it back.
    	GalleryDbManager.m_DbGallery.endTransaction();
    	
    	return result;
    }
    
    /**
     * 清空指定图集的相关操作流水并更新该图集的同步时间
     * @param syntime 同步时间
     * @param galleryId 图集的id
     * @param buffer	错误信息
     * @return	true：操作成功   false：操作失败
     */
    public boolean clearOperRecordAndUpdateSyntimeByGalleryId(String syntime, String galleryId, StringBuffer buffer){
    	boolean result = false;
    	buffer.setLength(0);
    	// Same commit-or-roll-back pattern as clearOperRecordAndUpdateSyntime, limited to one
    	// gallery's records.
    	GalleryDbManager.m_DbGallery.beginTransaction();
    	
    	if(delGalleryOperRecordFromDb(galleryId, buffer)){
    		if(updateSyntimeByGalleryId(syntime, galleryId, buffer)){
    			GalleryDbManager.m_DbGallery.setTransactionSuccessful();
    			result = true;
    		}
    	}
    	GalleryDbManager.m_DbGallery.endTransaction();
    	
    	return result;
    }
    
    /**
     * 删除operrecord表中的所有记录
     * @param buffer	错误信息
     * @return	true：操作成功，   false：操作失败
     */
    public boolean clearOperRecordFromDb(StringBuffer buffer){
    	buffer.setLength(0);
    	try{
    		// The condition 1=1 matches every row, so operation records of all galleries are
    		// removed.
    		String sql = String.format(Locale.getDefault(), "delete from %s where 1=1", "operrecord");
    		GalleryDbManager.m_DbGallery.execSQL(sql);
    		return true;
    	}catch(Exception e){
    		e.printStackTrace();
    		buffer.append("clearOperRecordFromDb error: " + e.getMessage());
    		LogManager.saveErrLog(m_context, "clearOperRecordFromDb error: " + e.getMessage());
    		return false;
    	}
    }
	
    /**
     * 关闭数据库
     */
    public void closeGalleryDb(){
        if(GalleryDbManager.m_DbGallery != null){
        	GalleryDbManager.m_DbGallery.close();
        	GalleryDbManager.m_DbGallery = null;
        }
    	
	    if(galleryDbManager != null){
	        galleryDbManager = null;
	    }
	}
    
    /**
     * 删除指定图集的相关操作流水记录
     * @param galleryId 指定图集的id
     * @param buffer 错误信息
     * @return true：操作成功，false：操作失败
     */
    public boolean delGalleryOperRecordFromDb(String galleryId, StringBuffer buffer){
    	buffer.setLength(0);
    	try{
    		// Removes rows where the gallery is either the object or the parent object. Unlike the
    		// other delete methods, a failure here is not written to the error log.
    		String sql = String.format(Locale.getDefault(), "delete from %s where " + 
    													"f_objid" + " = ? or " + 
    													"f_parentobjid" + " = ?",
    													"operrecord");
    		GalleryDbManager.m_DbGallery.execSQL(sql, new Object[]{String.valueOf(galleryId), String.valueOf(galleryId)});
    		return true;
    	}catch(Exception e){
    		e.printStackTrace();
    		buffer.append("delGalleryOperRecordFromDb error: " + e.getMessage());
    		return false;
    	}
    }

    /**
     * 删除流水表指定记录
     * @param objId 对象Id
     * @param parentObjId 父对象id
     * @param buffer 错误信息
     * @return  true：操作成功，false：操作失败
     */
    public boolean delMediaOperRecordFromDb(String objId, String parentObjId, StringBuffer buffer){
    	buffer.setLength(0);
    	// Both columns must match, so only records for this exact object and parent pair are
    	// deleted.
    	String sql = String.format(Locale.getDefault(), "delete from %s where " + 
    						"f_objid" + " = ? and " + 
    						"f_parentobjid" + " = ?", 
    						"operrecord");
    	try{
    		m_DbGallery.execSQL(sql, new Object[]{String.valueOf(objId), String.valueOf(parentObjId)});
    		return true;
    	}catch(Exception e){
    		e.printStackTrace();
    		buffer.append("delMediaOperRecordFromDb error: " + e.getMessage());
    		LogManager.saveErrLog(m_context, "delMediaOperRecordFromDb error: " + e.getMessage());
    		return false;
    	}
    }
    
    
    /**
     * 从数据库中删除一个操作流水
     * @param operRecord 指定的操作流水
     * @param buffer 错误信息
     * @return true：删除操作流水成功，false：删除操作流水失败
     */
    public boolean delOperRecordFromDb(OperRecord operRecord, StringBuffer buffer){
    	buffer.setLength(0);
    	// A null record is a failure here, while the String overload below treats a null id as
    	// success with nothing deleted.
    	if(operRecord == null){
    		buffer.append("delOperRecordFromDb: operRecord cannot be null");
    		return false;
    	}
    	
    	try{
    		String sql = String.format(Locale.getDefault(), "delete from %s where " + "f_id" + " = ?",
    										"operrecord");
    		GalleryDbManager.m_DbGallery.execSQL(sql, new Object[]{StringUtil.getString(operRecord.getId(), "")});
    		return true;
    	}catch(Exception e){
    		e.printStackTrace();
    		buffer.append("delOperRecordFromDb error: " + e.getMessage());
    		LogManager.saveErrLog(m_context, "delOperRecordFromDb error: " + e.getMessage());
    		return false;
    	}
    }
    
    public boolean delOperRecordFromDb(String operRecordId, StringBuffer buffer){
    	buffer.setLength(0);
    	if(operRecordId == null){
    		return true;
    	}
    	
    	try{
    		String sql = String.format(Locale.getDefault(), "delete from %s where " + "f_id" + " = ?",
    										"operrecord");
    		GalleryDbManager.m_DbGallery.execSQL(sql, new Object[]{StringUtil.getString(operRecordId, "")});
    		return true;
    	}catch(Exception e){
    		e.printStackTrace();
    		buffer.append("delOperRecordFromDb error: " + e.getMessage());
    		LogManager.saveErrLog(m_context, "delOperRecordFromDb error: " + e.getMessage());
    		return false;
    	}
    }
    
    /**
     * 根据code删除不同任务表记录
     * @param shareId 共享的id
     * @param taskType type=2,wjbs,type=3,rcxc, type=4,xmjg, type=5,tsjb，type=6:dczf
     * @param buffer	错误信息
     * @return true：删除成功  false：删除失败
     */
    public boolean delPrjAndTbByFromId(String shareId, String taskType, StringBuffer buffer){
    	// Deletes by share id: for each project row whose f_fromid equals shareId, it deletes that
    	// row, its work-order rows and the media linked to each work-order id. An unknown taskType
    	// leaves the table names empty, so the select fails and the method returns false.
    	boolean result = false;
    	buffer.setLength(0);
    	Cursor cursor = null;
    	Cursor cursor2 = null;
    	try{
    		String prjTbName = "";
    		String tbName = "";
    		if("2".equals(taskType)){
    			prjTbName = "tb_task_wjbs_prj";
    			tbName = "tb_task_wjbs";
    		}else if("3".equals(taskType)){
    			prjTbName = "tb_task_rcxc_prj";
    			tbName = "tb_task_rcxc";
    		}else if("4".equals(taskType)){
    			prjTbName = "tb_task_xmjg_prj";
    			tbName = "tb_task_xmjg";
    		}else if("5".equals(taskType)){
    			prjTbName = "tb_task_complaint_prj";
    			tbName = "tb_task_complaint";
    		}else if("6".equals(taskType)){
    			prjTbName = "tb_task_dczf_prj";
    			tbName = "tb_task_dczf";
    		}
    		
    		String sql = String.format("select f_id from %s where f_fromid = ?",
    						prjTbName);
    		cursor = GalleryDbManager.m_DbGallery.rawQuery(sql, new String[]{String.valueOf(shareId)});
    		while(cursor.moveToNext()){
    			String prjId = StringUtil.getString(cursor.getString(
    									cursor.getColumnIndex("f_id")), "null", "");
    			String sql2 = String.format("select f_id from %s where f_prjid = ?",
    					tbName);
    			// Work-order ids are collected before their rows are deleted, so the media can
    			// still be removed after the rows are gone.
    			cursor2 = GalleryDbManager.m_DbGallery.rawQuery(sql2, new String[]{prjId});
    			List<String> tbTbIds = new ArrayList<>();
    			while(cursor2.moveToNext()){
    				tbTbIds.add(StringUtil.getString(cursor2.getString(
    						cursor2.getColumnIndex("f_id")), "null", ""));
    			}
    			// Closed on each pass of the loop so that only one inner cursor is open at a time;
    			// the finally block covers an exception thrown mid-loop.
    			cursor2.close();
    			//先删除project相关 表
    			sql = String.format("delete from %s where f_id = ?",prjTbName);
    			GalleryDbManager.m_DbGallery.execSQL(sql, new Object[]{prjId});
    			//删除工单表
    			sql = String.format("delete from %s where f_prjid = ?",tbName);
    			GalleryDbManager.m_DbGallery.execSQL(sql, new Object[]{prjId});
    			
    			//删除图集 图片等关联记录
    			for(String tbTbId : tbTbIds){
    				// The result of deleteMediaByGalleryId is ignored. A media failure can leave a
    				// message in the buffer while the method still returns true.
    				deleteMediaByGalleryId(tbTbId, buffer);
    			}
    		}
        		// Also true when no project row matched shareId.
        		result =  true;
    	}catch(Exception e){
    		buffer.append("delPrjAndTbByFromId error: ");
    		buffer.append(e.toString());
    		LogManager.saveErrLog(m_context, "delPrjAndTbByFromId error: " + e.getMessage());
    	}finally{
    		if(cursor != null){
    			cursor.close();
    		}
    		if(cursor2 != null){
    			cursor2.close();
    		}
    	}
    	return result;
    }
    
    /**
     * 根据id删除不同任务表中的记录
     * @param id    id
     * @param taskType type=2,wjbs,type=3,rcxc, type=4,xmjg, type=5,tsjb，type=6:dczf，type=-7:落宗，type=7:高清航拍
     * @param buffer	错误信息
     * @return true：删除成功  false：删除失败
     */
    public boolean delPrjAndTbById(String id, String taskType, StringBuffer buffer){
    	// Deletes by project id and also supports "-7" and "7", which share the lzgd tables. For
    	// "7" the work-order rows are linked through f_tbid instead of f_prjid. Example: taskType
    	// "7" with id "A" collects the zd ids whose f_tbid is "A", deletes the prj row with f_id
    	// "A" and those zd rows, then the media of each collected id and of "A" itself.
    	boolean result = false;
    	buffer.setLength(0);
    	Cursor cursor = null;
    	try{
    		String prjTbName = "";
    		String tbName = "";
    		if("2".equals(taskType)){
    			prjTbName = "tb_task_wjbs_prj";
    			tbName = "tb_task_wjbs";
    		}else if("3".equals(taskType)){
    			prjTbName = "tb_task_rcxc_prj";
    			tbName = "tb_task_rcxc";
    		}else if("4".equals(taskType)){
    			prjTbName = "tb_task_xmjg_prj";
    			tbName = "tb_task_xmjg";
    		}else if("5".equals(taskType)){
    			prjTbName = "tb_task_complaint_prj";
    			tbName = "tb_task_complaint";
    		}else if("6".equals(taskType)){
    			prjTbName = "tb_task_dczf_prj";
    			tbName = "tb_task_dczf";
    		}else if("-7".equals(taskType) || "7".equals(taskType)){
    			prjTbName = "tb_app_task_lzgd_prj";
    			tbName = "tb_app_task_lzgd_zd";
    		}
    		List<String> mediaIds = new ArrayList<>();
    		String col = "f_prjid";
    		if("7".equals(taskType)){
    			col = "f_tbid";
    		}
    		String sql2 = String.format("select f_id from %s where %s = ?",
    				tbName,col);
			cursor = GalleryDbManager.m_DbGallery.rawQuery(sql2, new String[]{String.valueOf(id)});
			while(cursor.moveToNext()){
				String mediaId = StringUtil.getString(cursor.getString(
						cursor.getColumnIndex("f_id")), "null", "");
				// Empty ids are skipped so that deleteMediaByGalleryId is never called with an
				// empty gallery id from this list.
				if(!TextUtils.isEmpty(mediaId)){
					mediaIds.add(mediaId);
				}
			}
			
			
			//先删除project相关 表
			sql2 = String.format("delete from %s where f_id = ?",prjTbName);
			GalleryDbManager.m_DbGallery.execSQL(sql2, new Object[]{String.valueOf(id)});
			
			//删除工单表
			sql2 = String.format("delete from %s where %s = ?",tbName,col);
			GalleryDbManager.m_DbGallery.execSQL(sql2, new Object[]{String.valueOf(id)});
			if(mediaIds.size() > 0){
				//删除图集 图片等关联记录
				for(String mediaId : mediaIds){
					deleteMediaByGalleryId(mediaId, buffer);
				}
			}
			// The id itself is also treated as a gallery id, so media attached directly to the
			// project are removed as well.
			deleteMediaByGalleryId(id, buffer);
			result = true;
    	}catch(Exception e){
    		buffer.append("delPrjAndTbById error: ");
    		buffer.append(e.toString());
    		LogManager.saveErrLog(m_context, "delPrjAndTbById error: " + e.getMessage());
    	}finally{
    		// Only one cursor is used in this method, and the finally block closes it on both
    		// success and failure.
    		if(cursor != null){
    			cursor.close();
    		}
    	}
    	return result;
    }
	
}
