/*
 * Stores galleries, task records and their media in a SQLite database whose handle is static, so
 * every instance shares it. Saving a media deletes any row with the same id and inserts a fresh
 * one. It then refreshes the parent's last-modify time and rechecks the linked task parcel's
 * state, and can also record an operation and a log entry. Server sync runs through
 * synGalleryByRowBean: it upserts the gallery row through synSaveAndUpdateGalleryFromDb, prunes
 * local media missing from the server list, and inserts media the server has that are not stored
 * locally. Most methods clear the caller's StringBuffer, write failure text into it and return
 * false rather than throw.
 */
package com.garralin.cloudquery_leader.gallery.db;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.GalleryLogBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.bean.SynGalleryNetBean;
import com.garralin.cloudquery_leader.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class GalleryDbManager {
	/**
	 * Context used for the stored user id, error logging, the gallery log manager and toasts.
	 */
	private Context m_context = null;
	/**
	 * Static, so one database handle is shared by all instances; every method assumes it is
	 * already open.
	 */
	private static SQLiteDatabase m_DbGallery;

	public boolean saveMediaToDb(Media media,Gallery gallery,boolean needRecordOper, StringBuffer err){
		err.setLength(0);
		try {
			// The size is filled in only when it is zero and a local path exists: the file's byte
			// size is divided by 1024 with integer division, so 5000 bytes is stored as 4.
			if(media.getMediaSize() == 0 && !TextUtils.isEmpty(media.getLocalPath())){
				long size = FileUtil.getFileSize(media.getLocalPath());
				media.setMediaSize(size / 1024);
			}
			
			// Removing any row with this media id first makes the following insert behave as a
			// replace rather than add a second row with the same id.
			deleteMediaByID(media.getId(), gallery, media.getGalleryOrDailyTaskId(),false, needRecordOper, err);
			String sql = "insert into media" +
					"(f_id, f_galleryid, f_type, f_time, f_localpath," +
					"f_lon, f_lat, f_altitude, f_yuntai, f_azimuth, f_pitch, f_shape, f_videorecord," +
					"f_serverpath,f_mediatimelength,f_mediasize, f_mark, f_type_type, f_isApply, f_jym, f_sm3)" +
					"values (?, ?, ?, ?, ?, ?, ?, ?, ?," +
					" ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			// The order of these values must match the 21 columns listed above. Altitude and
			// yuntai are written with six decimals, so 12.5 becomes "12.500000", always with a dot
			// as the decimal separator.
			Object[] args = new Object[]{
					String.valueOf(media.getId()), String.valueOf(media.getGalleryOrDailyTaskId()), media.getType(), String.valueOf(media.getTime()), String.valueOf(media.getLocalPath()),
					media.getLon(), media.getLat(), String.format(Locale.US, "%f", media.getAltitude()), String.format(Locale.US, "%f", media.getYuntai()), String.valueOf(media.getAzimuth()), String.valueOf(media.getPitch()),
					String.valueOf(media.getShape()), String.valueOf(media.getVideorecord()), String.valueOf(media.getServerpath()), media.getTimeLength(),
					media.getMediaSize(), media.isMark()?1:0, media.getTypeType(), media.isApplied()? 1:0,
					StringUtil.getString(media.getCheckCode(), "null", ""),
					StringUtil.getString(media.getF_sm3(), "null", "")};
			m_DbGallery.execSQL(sql, args);
			
			// insert  media时候 需要更新parent表的f_lastmodifytime字段
			if(gallery != null){
				// Touching the parent's last-modify time lets the parent sort and sync as changed;
				// with no gallery the update is keyed by an empty bizid.
				updateLastModifyTimeByID(gallery.getBizid(), media.getGalleryOrDailyTaskId(), media.getTime(), err);
			}else{
				updateLastModifyTimeByID("", media.getGalleryOrDailyTaskId(), media.getTime(), err);
			}

			//媒体变化后重新检查任务图斑状态
			if(gallery != null && !TextUtils.isEmpty(gallery.getBizid())){
				Gallery taskTb = getTaskTbByIdFromDb(gallery.getBizid(),gallery.getId(),err);
				if(taskTb != null){
					List<Media> mediaList = new ArrayList<Media>();
					TaskPrj prj = getPrjByPrjid(taskTb.getBizid(), taskTb.getPrjid(), err);
					if(prj != null){
						//查询media列表
						if(getMediaListByGalleryIdFromDb(taskTb.getId(),mediaList,err)){
							//更改任务状态
							if(Constant.checkTaskTbStateAfterInfoChange(taskTb,prj,mediaList)){
								updateTaskTbState(taskTb.getTaskState(), taskTb.getId(), taskTb.getBizid(),err);
								// After the parcel's own state is written, bizid "6" also stores
								// the parcel's tj state, while "-7" stores the project's tj state
								// on the project row.
								if("6".equals(taskTb.getBizid())){
									updateDczfTjState(taskTb.getTjState(),taskTb.getId(),err);
								}else if("-7".equals(taskTb.getBizid())){
									updateLzgdTjState(prj.getTjState(), prj.getId(), err);
								}
							}
						}
					}
				}
			}
			
			// The operation record uses object type 3, origin 1 and operation type 1, takes the
			// user id from the "user" preferences, and reuses the media time as the operation
			// time.
			if(needRecordOper){
				OperRecord operRecord = new OperRecord();
				operRecord.setId(UUID.randomUUID().toString());
				operRecord.setObjType(3);
				operRecord.setObjId(media.getId());
				operRecord.setParentObjId(media.getGalleryOrDailyTaskId());
				operRecord.setOperTime(media.getTime());
				operRecord.setOperUserid((String) SharedPrefrencesUtil.getData(m_context, "user", "userId", ""));
				operRecord.setOperOri(1);
				operRecord.setOperType(1);
				operRecord.setData(StringUtil.getString(media.getOperJsonString(), ""));
				// A failed operation record is only logged; the save still reports success.
				if(!insertOperRecordToDb(operRecord, err))
					Log.e("haha", "saveMediaToDb: "+err);
			}
			
			// The log entry keeps the full insert SQL and its argument values as text; its result
			// is not checked.
			GalleryLogDbManager.getInstance(m_context).addLog(new GalleryLogBean(media.getGalleryOrDailyTaskId(),System.currentTimeMillis()+"","添加媒体信息", sql + " " + Arrays.toString(args)),err);
			return true;
		} catch (Exception e) {
			err.append("saveMediaToDb error: ");
			err.append(e.toString());
			LogManager.saveErrLog(m_context,"saveMediaToDb error: "+e.getMessage());
			return false;
		}
    }

    /**
     * Appends one load record; the times are stored as their string form, and the bizId goes
     * through StringUtil.getString with "" as the fallback.
     */
    public boolean saveTaskLoadRecord(TaskLoadRecord record, StringBuffer err) {
		err.setLength(0);
		try {
			String sql = "insert into task_load_record (time, bizId, startTime, endTime) values (?, ?, ?, ?)";
			m_DbGallery.execSQL(sql, new Object[]{String.valueOf(record.getTime()), StringUtil.getString(record.getBizId(), ""),
					String.valueOf(record.getStartTime()), String.valueOf(record.getEndTime())});
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			err.append("saveTaskLoadRecord error: " + e.getMessage());
			LogManager.saveErrLog(m_context, err.toString());
			return false;
		}
	}

	/**
	 * 设置当前业务类型id
	 * @param bizId 当前业务类型id
	 * @param err 失败原因
	 * @return 是否设置成功
	 */
    public boolean setCurrentBizId(String bizId, StringBuffer err) {
    	boolean flag = false;
    	err.setLength(0);
    	// An empty bizId is treated as success and leaves every row unchanged.
    	if (TextUtils.isEmpty(bizId)) return true;
		// Both updates run in one transaction, so the new current flag and the cleared flags are
		// applied together or not at all.
		m_DbGallery.beginTransaction();
		try {
			String sql = "update task_biz set f_iscurrent = 1 where f_id = ?";
			m_DbGallery.execSQL(sql, new Object[]{bizId});
			// If bizId matches no row, this second update still clears every row and the method
			// returns true.
			sql = "update task_biz set f_iscurrent = 0 where f_id != ?";
			m_DbGallery.execSQL(sql, new Object[]{bizId});
			m_DbGallery.setTransactionSuccessful();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			err.append("setCurrentBizId error: " + e.getMessage());
			LogManager.saveErrLog(m_context, "setCurrentBizId error: " + e.getMessage());
		}
		// endTransaction runs on both paths; when the catch skipped setTransactionSuccessful, the
		// two updates are rolled back.
		m_DbGallery.endTransaction();
		return flag;
	}

	public boolean setTbNumToPrj(TaskPrj prj, StringBuffer err) {
		err.setLength(0);
		if (prj == null) {
			err.append("setTbNumToPrj prj cannot be null");
			return false;
		}
		Cursor cursor = null;
		try {
			String tbTableName = getTaskTbTableNameByBizid(prj.getBizId());
			// The table name is put in by String.format because SQLite cannot bind identifiers;
			// the project id is bound twice. For 10 rows with this prjid, 3 of them with state 0,
			// the single row holds tb_num 10 and num_wdc 3.
			String sql = String.format("select (select count(*) as result from %s where f_prjid = ?) as tb_num, " +
							"count(*) as num_wdc from %s where f_prjid = ? and f_task_state = %s",
					tbTableName, tbTableName, 0);
			String prjId = String.valueOf(prj.getId());
			cursor = m_DbGallery.rawQuery(sql, new String[]{prjId, prjId});
			// An aggregate query yields one row, so the counts are set once; an unparsable value
			// falls back to 0.
			while (cursor.moveToNext()) {
				prj.setTbNum(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("tb_num")), 0));
				prj.setTbNumWdc(StringUtil.getInt(cursor.getString(cursor.getColumnIndex("num_wdc")), 0));
			}
			return true;
		} catch (Exception e) {
			err.append("setTbNumToPrj error: ");
			err.append(e.getMessage());
			LogManager.saveErrLog(m_context, "setTbNumToPrj error: " + e.getMessage());
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

    /**
     * Marks the transaction currently open on the shared handle as successful. SQLiteDatabase
     * throws IllegalStateException when no transaction is open or it is already marked, and that
     * case returns false here.
     */
    public boolean setTransactionSuccessful() {
    	try {
			m_DbGallery.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.saveErrLog(m_context, "setTransactionSuccessful error: " + e.getMessage());
			return false;
		}
	}	
    
    /**
     * Moves a gallery under a task: the basic row is renamed from oldId to id, takes the gallery's
     * bizid and prjid and parent type 908, and its media are re-pointed to the new id. If either
     * update throws, the transaction is ended unmarked and the exception leaves the method;
     * otherwise it returns true.
     */
    public boolean snapToTask(String oldId,String id,Gallery gallery) {
		beginTransaction();
		try {
		// 需要更改Parent属性的表的id属性，将parent表的id属性改变成任务表的id，同时对parent表对应的媒体的f_galleryid进行更改
		String updateSql = "update basic set f_id=?,f_bizid=?,f_prjid=?,f_parent_type=? where f_id = ?";
            m_DbGallery.execSQL(updateSql, new Object[]{String.valueOf(id), String.valueOf(gallery.getBizid()), String.valueOf(gallery.getPrjid()), 908, String.valueOf(oldId)});
		String sql = "UPDATE " + "media" +
			         " SET " + "f_galleryid" + " = ? ";
		String selection = " WHERE " + "f_galleryid" +" = ?";
		String updateMediaSql = sql + selection;
		Log.i("sql-->", "updateSql:" + updateSql);
		Log.i("sql-->", "updateMediaSql:" + updateMediaSql);
		// This must use the same oldId-to-id pair as the basic update so the media follow their
		// renamed parent.
		m_DbGallery.execSQL(updateMediaSql, new Object[]{String.valueOf(id), String.valueOf(oldId)});
		setTransactionSuccessful();
		} finally {
		endTransaction();
		}
		return true;
		
  }
    
    /**
     * Copies a server row into gal, saves it, adds an upload record, then reconciles the gallery's
     * local media against the server's media list by id.
     */
    public boolean synGalleryByRowBean(SynGalleryNetBean.RowsBean rowsBean, Gallery gal,StringBuffer err) {

		err.setLength(0);
		String galId = rowsBean.getId();
		gal.setId(galId);//图库或者任务id
		gal.setDesc(rowsBean.getDesc());
		gal.setGalleryName(rowsBean.getHeading());
		gal.setLat(rowsBean.getLat());
		gal.setLon(rowsBean.getLon());
		gal.setMj(rowsBean.getMj());
		gal.setCloudId(StringUtil.getString(rowsBean.getCloudId(),"null",""));
		gal.setVipCloudId(StringUtil.getString(rowsBean.getVipCloudId(),"null",""));
		gal.setWebCloudId(StringUtil.getString(rowsBean.getMyCloudId(),"null",""));
		gal.setRequestId(StringUtil.getString(rowsBean.getRequestId(),"null",""));
		// When the server gives no request id, the cloud id is used, else the web cloud id; with
		// cloudId "" and myCloudId "w1" the request id becomes "w1".
		if(TextUtils.isEmpty(gal.getRequestId())){
			if(!TextUtils.isEmpty(gal.getCloudId()))
				gal.setRequestId(gal.getCloudId());
			else if(!TextUtils.isEmpty(gal.getWebCloudId()))
				gal.setRequestId(gal.getWebCloudId());
		}
		gal.setName(rowsBean.getName());
		gal.setShape(rowsBean.getShape());
		// A gallery from the server is saved as synced and applied, with shape drawing turned off.
		gal.setApply(true);
		gal.setDrawShape(false);
		gal.setEnableDrawShape(false);
		gal.setSyn(true);
		gal.setType(rowsBean.getType());
		gal.setCreatTime(rowsBean.getCreatetime());
		gal.setSynTime(System.currentTimeMillis()+"");
		// synTime is the current time in milliseconds, while lastModifyTime comes from the server
		// row.
		gal.setLastModifyTime(rowsBean.getTime()+"");
		if(!synSaveAndUpdateGalleryFromDb(gal,err))
			return false;
		
		UploadRecordBean bean = new UploadRecordBean(gal.getId(), 1,System.currentTimeMillis()+"",gal.getId());
		// A failed upload record only shows a toast with the error; the sync carries on.
		if(!getInstance(m_context).addUploadGalleryRecord(bean, err))
			Toast.makeText(m_context, err.toString(), Toast.LENGTH_SHORT).show();
		
		// 本地媒体数多于服务器附件数时，删除服务器附件列表中没有的本地媒体
		List<Media> mediasOri = new ArrayList<>();
		boolean isSelect = getMediaListByGalleryIdFromDb(galId, mediasOri, err);
		List<SynGalleryNetBean.RowsBean.ListBean> mediasNew = rowsBean.getList();
		// Local media are pruned only when there are more locally than the server lists: 5 local
		// and 3 server deletes the locals whose ids are absent, 3 and 3 deletes nothing even if
		// ids differ, and an empty server list deletes every local media.
		if(isSelect && mediasOri.size() != 0 && mediasNew != null && mediasOri.size() > mediasNew.size()) {
			for(Media media : mediasOri) {
				if(mediasNew.size() == 0) deleteMediaByID(media.getId(), null, media.getGalleryOrDailyTaskId(),false, false, err);
				else {
					boolean found = false;
					for(SynGalleryNetBean.RowsBean.ListBean rowBean : mediasNew) {
						if(media.getId().equals(rowBean.getId())) {
							found = true;
							break;
						}
					}
					if(!found) deleteMediaByID(media.getId(), null, media.getGalleryOrDailyTaskId(),false, false, err);
				}
			}
		}
		// Server media whose id is not already stored are added. If the local lookup failed, every
		// server media is added.
		if(mediasNew != null && mediasNew.size() != 0) {
			for (SynGalleryNetBean.RowsBean.ListBean listBean : mediasNew) {
				boolean found = false;
				if (isSelect) {
					for (Media media : mediasOri) {
						if (media.getId().equals(listBean.getId())) {
							found = true;
							break;
						}
					}
					if (found) continue;
				}
				Media media = new Media();
				media.setType(listBean.getType());
				// An empty local path marks the media as not yet downloaded; the server path
				// prefers the download URL and falls back to serverpath.
				media.setLocalPath("");
				media.setLat(listBean.getLat());
				media.setLon(listBean.getLon());
				media.setTime(listBean.getTime());
				media.setId(listBean.getId());
				media.setGalleryOrDailyTaskId(listBean.getGalleryid());
				media.setAzimuth(listBean.getAzimuth());
				String serverpath = StringUtil.getString(listBean.getServerpath(),"");
				String downloadUrl = StringUtil.getString(listBean.getDownloadUrl(),"");
				if (!TextUtils.isEmpty(downloadUrl)){
					media.setServerpath(downloadUrl);
				}else{
					media.setServerpath(serverpath);
				}

				media.setShape(listBean.getShape());
				media.setTimeLength(listBean.getMediatimelength());
				media.setPitch(listBean.getPitch());
				media.setMediaSize(listBean.getMediasize());
				media.setVideorecord(listBean.getVideorecord());
				media.setMark(listBean.getMark() == 1);

				// The first failed insert returns false; media already inserted in this loop stay
				// saved.
				if (!synSaveMediaToDb(media, err)) return false;
			}
		}
		return true;
	}
    
    /**
     * Inserts the gallery into basic when no row has its id, otherwise overwrites every listed
     * column of that row.
     */
    public boolean synSaveAndUpdateGalleryFromDb(Gallery gallery,StringBuffer err){
	err.setLength(0);
	Cursor cursor = null;
	try {
			String select = "select * from basic where f_id = ?";
			cursor = m_DbGallery.rawQuery(select, new String[]{String.valueOf(gallery.getId())});
			// first stays true only if the cursor has no row; the loop stops after looking at one
			// row.
			boolean first=true;
			while(cursor.moveToNext()){
				first=false;
				break;
			}
			// The lookup cursor is closed before the write; the catch closes it again if an
			// exception comes before this point.
			cursor.close();
			// The enable-draw-shape flag is stored as 1 or 0 in f_enableDrawShape.
			int isChecked = gallery.isEnableDrawShape() ? 1 : 0;
			if(first){
				String sql = "insert into basic"+ 
								   "(f_id, f_name, f_createtime, f_lastmodifytime, f_syntime," +
								   "f_deletetime, f_type, f_desc, f_shape, f_issyned," +
								   " f_isdeled,f_iscollect,f_cloudId,f_vipCloudId, f_webCloudId,f_GalleryName,f_isMyCreate ,f_lon ,f_lat,f_fromId,"+" f_isDrawShape,f_enableDrawShape,f_gallery_type,f_tbbh,f_tbmj,f_xzqdm,f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx,f_isapply, f_requestid, f_mj)"+
								   "values (?,?, ?, ?, ?, ?,  ?, ?, ?,?," +
								   " ?, ? ,?, ?, ?, ?,?,?,?,?, ?, ?,?,?,?,?,?,?,?,?,?,?,?, ?, ?) ";
				// The 35 values must follow the 35 insert columns exactly; booleans become 1 or 0,
				// and the string fields pass through StringUtil.getString with "" as the fallback.
				Object[] args = new Object[]{
				           String.valueOf(gallery.getId()),String.valueOf(gallery.getName()),String.valueOf(gallery.getCreatTime()),String.valueOf(gallery.getLastModifyTime()),String.valueOf(gallery.getSynTime()),
					       String.valueOf(gallery.getDeleteTime()),String.valueOf(gallery.getType()),String.valueOf(gallery.getDesc()),String.valueOf(gallery.getShape()),gallery.isSyn()?1:0,
					       gallery.isDel()?1:0,gallery.isCollect()?1:0,StringUtil.getString(gallery.getCloudId(),""),StringUtil.getString(gallery.getVipCloudId(),""),StringUtil.getString(gallery.getWebCloudId(),"")
                           ,String.valueOf(gallery.getGalleryName()),gallery.isMyCreate()?1:0,gallery.getLon(),gallery.getLat(),StringUtil.getString(gallery.getFromId(), ""),
                           gallery.isDrawShape()?1:0, isChecked,String.valueOf(gallery.getGalleryType()),StringUtil.getString(gallery.getTbbh(), ""),StringUtil.getString(gallery.getTbmj(), ""),StringUtil.getString(gallery.getXzqdm(), ""),
						   StringUtil.getString(gallery.getXzqmc(), ""),StringUtil.getString(gallery.getTaskType(), ""),StringUtil.getString(gallery.getAssigntime(), ""),gallery.getStatu(),StringUtil.getString(gallery.getTaskName(), ""),StringUtil.getString(gallery.getTblx(), ""),
						    gallery.isApply() ? 1 : 0, StringUtil.getString(gallery.getRequestId(), ""), StringUtil.getString(gallery.getMj(), "")};
	            m_DbGallery.execSQL(sql, args);
	            Log.i("haha","synSaveAndUpdateGalleryFromDb: "+sql);
			}else {
				String sql = "update basic set  " +
			               "f_name=?, f_createtime=?,f_lastmodifytime=?,f_syntime=?,f_deletetime=?, " +
			               "f_type=?, f_desc=?,f_shape=?,f_issyned=?,f_isdeled=?, f_iscollect=?, f_cloudId=?, f_vipCloudId=?, f_webCloudId=?" +
			               ",f_GalleryName=?,f_isMyCreate=? ,f_lon =?,f_lat =? ,f_fromId=?, f_isDrawShape = ?,f_enableDrawShape = ? " +
                         ",f_gallery_type=?,f_tbbh=?,f_tbmj=?,f_xzqdm=?,f_xzqmc=?,f_tasktype=?,f_assigntime=?,f_state=?,f_taskname=?,f_tblx=?," +
                         "f_isapply=?, f_requestid=?, f_mj=?   where f_id = ?";
				// The same values as the insert except that f_id is moved last, where it binds the
				// where clause.
				Object[] args = new Object[]{
		                 String.valueOf(gallery.getName()),String.valueOf(gallery.getCreatTime()),String.valueOf(gallery.getLastModifyTime()),String.valueOf(gallery.getSynTime()),
		                 String.valueOf(gallery.getDeleteTime()),String.valueOf(gallery.getType()),String.valueOf(gallery.getDesc()),String.valueOf(gallery.getShape()),gallery.isSyn()?1:0,
		                 gallery.isDel()?1:0,gallery.isCollect()?1:0,StringUtil.getString(gallery.getCloudId(),""),StringUtil.getString(gallery.getVipCloudId(),""),
                           StringUtil.getString(gallery.getWebCloudId(),""),String.valueOf(gallery.getGalleryName()),gallery.isMyCreate()?1:0,gallery.getLon(),gallery.getLat(),StringUtil.getString(gallery.getFromId(), ""),
                           gallery.isDrawShape()?1:0, isChecked,String.valueOf(gallery.getGalleryType()),StringUtil.getString(gallery.getTbbh(), ""),StringUtil.getString(gallery.getTbmj(), ""),StringUtil.getString(gallery.getXzqdm(), ""),
                           StringUtil.getString(gallery.getXzqmc(), ""),StringUtil.getString(gallery.getTaskType(), ""),StringUtil.getString(gallery.getAssigntime(), ""),
                            gallery.getStatu(),StringUtil.getString(gallery.getTaskName(), ""),StringUtil.getString(gallery.getTblx(), ""), gallery.isApply()? 1:0,
								StringUtil.getString(gallery.getRequestId(),""),StringUtil.getString(gallery.getMj(), ""), String.valueOf(gallery.getId())};
		        m_DbGallery.execSQL(sql, args);
	            Log.i("haha","synSaveAndUpdateGalleryFromDb: "+sql);
		}	
		return true;
	} catch (Exception e) {
		e.printStackTrace();
		if (cursor != null) {
			cursor.close();
		}
		// The error text names saveAndUpdateGalleryFromDb, so logs and callers see that label for
		// failures here.
		err.append("saveAndUpdateGalleryFromDb error: ");
		err.append(e.toString());
		LogManager.saveErrLog(m_context,"saveAndUpdateGalleryFromDb error: "+e.getMessage());
		return false;
	}
}
    
}
