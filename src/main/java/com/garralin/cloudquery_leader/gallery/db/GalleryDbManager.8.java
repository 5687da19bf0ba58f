/*
 * Maintains a local SQLite database held in the static m_DbGallery. It migrates the "basic" table
 * by adding columns listed in columnMap and back-filling f_gallery_type, repairs data in task
 * tables (request ids, upload flags, areas), and maps cursor rows into TaskJflzFw beans. It also
 * writes task-layer and upload-record rows, and moves a gallery from task-owned to user-owned
 * inside a transaction. m_DbGallery must be open before any call, and m_context is used only for
 * error logging. Most methods catch SQL errors, log them through LogManager, write the message
 * into the caller's StringBuffer and return false.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.entity.TaskLayerConfig;
import com.garralin.cloudquery_leader.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class GalleryDbManager {
	/**
	 * Column name to SQL type pairs for the basic-table migration; an instance field, so repeated
	 * migrations overwrite the same keys, and HashMap iteration means columns are added in no
	 * fixed order.
	 */
	Map<String, String> columnMap = new HashMap<String, String>();
	/**
	 * Static, so every instance reads and writes the same database handle; only some methods check
	 * it for null first.
	 */
	private static SQLiteDatabase m_DbGallery;
	private Context m_context;
	
	//--------------------------------数据迁移：更新新添加到表中的字段----------------------------
	private boolean initDbBasicTableColumn(StringBuffer strInfor) {
		// Each entry is handed to addBasicTableColumn in the loop below; a new column needs only a
		// put here.
		columnMap.put("f_fromId", "NVARCHAR2");
		columnMap.put("f_GalleryName", "NVARCHAR2");
		
		//是否自己新建的
		columnMap.put("f_isMyCreate", "INT");
		columnMap.put("f_lon", "DOUBLE");
		columnMap.put("f_lat", "DOUBLE");
		
		//web云搜索上传id
		columnMap.put("f_webCloudId", "NVARCHAR2");
		//新的上传时间
		columnMap.put("f_syntime_new", "NVARCHAR2");
		
		//面积
		columnMap.put("f_mj", "NVARCHAR2");
		
		//--------------新增字段------------------------------
		boolean bExsitGalleryType = DbUtil.checkColumnExists2(m_DbGallery, "basic", "f_gallery_type", strInfor);
		// bExsitGalleryType is read before the loop adds f_gallery_type, so it records whether the
		// table already had the column; that decides the back-fill below.
		columnMap.put("f_gallery_type", "NVARCHAR2");
		
		//视同图斑编号
		columnMap.put("f_tbbh", "NVARCHAR2");
		
		//视同图斑面积
		columnMap.put("f_tbmj", "NVARCHAR2");
		
		//行政区代码
		columnMap.put("f_xzqdm", "NVARCHAR2");
		//行政区名称
		columnMap.put("f_xzqmc", "NVARCHAR2");
		
		//任务类型
		columnMap.put("f_tasktype", "NVARCHAR2");
		
		//任务分配时间
		columnMap.put("f_assigntime", "NVARCHAR2");
		
		//状态
		columnMap.put("f_state", "INT");
		
		//任务的名称
		columnMap.put("f_taskname", "NVARCHAR2");
		
		//图斑类型
		columnMap.put("f_tblx", "NVARCHAR2");
		
		//新的业务类型
		columnMap.put("oriType", "NVARCHAR2");
		//新主键ID
		columnMap.put("oriId", "NVARCHAR2");
		
		//请求ID
		columnMap.put("f_requestid", "NVARCHAR2");
		
		//监控无人机飞行状态
		columnMap.put("f_drone_state", "INT");
		
		//监控无人机飞行时间
		columnMap.put("f_drone_time", "NVARCHAR2");
		
		columnMap.put("f_task_to_task_from_type", "INT");
		
		columnMap.put("f_task_to_task_orgid", "NVARCHAR2");
		
		//步骤索引
		columnMap.put("f_step_index", "INT");
		//------------------------------------------------------
		
		for (Map.Entry<String, String> entry : columnMap.entrySet()) {
			// Stops at the first column that fails, skipping the remaining columns and the
			// gallery-type back-fill; because map order varies, which columns were added before
			// the failure can vary.
			if (!addBasicTableColumn(entry.getKey(), entry.getValue(), strInfor)) {
				return false;
			}
		}
		
		// Runs only when f_gallery_type was just created. Every row first gets '909', then rows
		// with a real f_fromId are overwritten to '907'; in the reverse order, shared rows would
		// end as '909'. Both return values are ignored.
		if (!bExsitGalleryType) {
			updataGralleryTypeDefaultValus();
			updataShareGralleryType();
		}
		
		DbUtil.checkColumnExists2(m_DbGallery, "basic", "f_task_state", strInfor);
		return true;
	}
	//--------------------------------数据迁移：更新新添加到表中的字段----------------------------
	
	private void parseJflzfw(TaskJflzFw jflzfw, Cursor c, StringBuffer strErr) {
		// The cursor must already be on a row, and every column read without a -1 check must exist
		// in the query result, otherwise the getter receives index -1.
		jflzfw.setId(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_id")), "null", ""));
		jflzfw.setBizid("7");
		jflzfw.setPrjid(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_tbid")), "null", ""));
		jflzfw.setTbbh(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_fwbh")), "null", ""));
		jflzfw.setFwmj(c.getDouble(c.getColumnIndex("f_fwmj")));
		jflzfw.setSign(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_sign")), "null", ""));
		jflzfw.setJslx(c.getInt(c.getColumnIndex("f_jslx")));
		jflzfw.setFwxs(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_fwlx")), "null", ""));
		jflzfw.setTdqdfs(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_tdly")), "null", ""));
		jflzfw.setJfyy(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_jfyy")), "null", ""));
		jflzfw.setKgsj(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_kgsj")), "null", ""));
		// f_fwyt, f_shape1 and f_needhc are optional: when absent, the bean keeps whatever value
		// it already had.
		if (c.getColumnIndex("f_fwyt") != -1) {
			jflzfw.setFwlb(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_fwyt")), "null", ""));
		}
		jflzfw.setJszt_sfbccm(c.getInt(c.getColumnIndex("f_sfbccm")));
		jflzfw.setJszt_zzmm(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_grsf")), "null", ""));
		jflzfw.setJszt_xz(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_jszt_xz")), "null", ""));
		jflzfw.setSffhyhyzzc(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_sffhyhyz")), "null", ""));
		jflzfw.setSfcz(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_fwsfcs")), "null", ""));
		jflzfw.setQztdmj(c.getDouble(c.getColumnIndex("f_fwzdmj")));
		jflzfw.setZygdmj(c.getDouble(c.getColumnIndex("f_zygdmj")));
		jflzfw.setCgbdqfddzjdmj(c.getDouble(c.getColumnIndex("f_ccbdqzjdmzmj")));
		jflzfw.setFhcxghqk(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_sffhcxgh")), "null", ""));
		jflzfw.setFhtdlyztghqk(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_sffhtdlyztghqk")), "null", ""));
		jflzfw.setSfbxzcf(c.getInt(c.getColumnIndex("f_sfzcxzcf")));
		jflzfw.setSfss(c.getInt(c.getColumnIndex("f_sfsqfyqzzx")));
		jflzfw.setBcsm(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_bcsm")), "null", ""));
		jflzfw.setSffpxm(c.getInt(c.getColumnIndex("f_sffpxm")));
		jflzfw.setDcrymc(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_dcrymc")), "null", ""));
		jflzfw.setDcsj(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_dcsj")), "null", ""));
		jflzfw.setCreatTime(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_createtime")), "null", ""));
		jflzfw.setUpdatetime(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_updatetime")), "null", ""));
		jflzfw.setSubmittime(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_submittime")), "null", ""));
		jflzfw.setRequestId(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_requestid")), "null", ""));
		// True only for exactly 1, so a stored 2 gives false.
		jflzfw.setIsmain(c.getInt(c.getColumnIndex("f_ismain")) == 1);
		
		if (c.getColumnIndex("f_shape1") != -1) {
			jflzfw.setShape1(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_shape1")), "null", ""));
		}
		jflzfw.setShape(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_shape")), "null", ""));
		jflzfw.setShapeG(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_shape_g")), "null", ""));
		jflzfw.setLon(c.getDouble(c.getColumnIndex("f_lon")));
		jflzfw.setLat(c.getDouble(c.getColumnIndex("f_lat")));
		
		if (c.getColumnIndex("f_needhc") != -1) {
			jflzfw.setNeedhc(c.getInt(c.getColumnIndex("f_needhc")) == 1);
		}
		jflzfw.setXmmc(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_xmmc")), "null", ""));
		jflzfw.setBmmc(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_bmmc")), "null", ""));
		jflzfw.setZyyjjbntmj(c.getDouble(c.getColumnIndex("f_zyyjjbntmj")));
		jflzfw.setYhdzyy(c.getInt(c.getColumnIndex("f_yhdzyy")));
		jflzfw.setZygdlx(c.getInt(c.getColumnIndex("f_zygdlx")));
		jflzfw.setYdsxqk(c.getInt(c.getColumnIndex("f_ydsxqk")));
		jflzfw.setMyhfhgydsxyy(c.getInt(c.getColumnIndex("f_myhfhgydsxyy")));
		jflzfw.setFysfsl(c.getInt(c.getColumnIndex("f_fysfsl")));
		jflzfw.setSfsjbmymqyq(c.getInt(c.getColumnIndex("f_sfsjbmymqyq")));
		jflzfw.setLyqk(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_lyqk")), "null", ""));
		jflzfw.setYbcncpdscxg(c.getInt(c.getColumnIndex("f_ybcncpdscxg")));
		jflzfw.setHsjg(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_hsjg")), "null", ""));
		jflzfw.setSjbh(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_sjbh")), "null", ""));
		jflzfw.setSjpc(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_sjpc")), "null", ""));
		jflzfw.setStatus(c.getInt(c.getColumnIndex("f_status")));
		jflzfw.setFwzl(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_fwzl")), "null", ""));
		jflzfw.setGrxm(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_grxm")), "null", ""));
		jflzfw.setDwmc(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_dwmc")), "null", ""));
		jflzfw.setJsztmc(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_jsztmc")), "null", ""));
		jflzfw.setGrsfzh(StringUtil.getStringIgnoreCase(c.getString(c.getColumnIndex("f_idcard")), "null", ""));
		jflzfw.setTaskState(c.getInt(c.getColumnIndex("f_taskState")));
		jflzfw.setTjState(c.getInt(c.getColumnIndex("f_tjState")));
		jflzfw.setChangeshape(c.getInt(c.getColumnIndex("f_changeshape")));
		// False only for exactly 0, unlike f_ismain: a stored 2 gives true here but false for
		// ismain.
		jflzfw.setReset(c.getInt(c.getColumnIndex("f_reset")) == 0 ? false : true);
	}
	
	/**
	 * Sets f_gallery_type on every row of basic with no condition; in the migration it must run
	 * before updataShareGralleryType, which narrows some rows to '907'.
	 */
	private boolean updataGralleryTypeDefaultValus() {
		boolean bRet = true;
		
		try {
			String strInfo;
			
			strInfo = "update basic set f_gallery_type = '909'";
			m_DbGallery.execSQL(strInfo);
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.saveErrLog(m_context, "updataGralleryTypeDefaultValus error: " + e.getMessage());
			
			bRet = false;
		}
		
		return bRet;
	}
	
	/**
	 * The three f_fromId checks exclude SQL NULL, the empty string and the literal text 'null';
	 * any other value marks the row as '907'.
	 */
	private boolean updataShareGralleryType() {
		boolean bRet = true;
		
		try {
			String strInfo;
			
			strInfo = String.format(Locale.getDefault(), "update %s set f_gallery_type = '907' where f_fromId is NOT NULL and f_fromId != '' and f_fromId != 'null'",
					"basic");
			m_DbGallery.execSQL(strInfo);
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.saveErrLog(m_context, "updataShareGralleryType error: " + e.getMessage());
			
			bRet = false;
		}
		
		return bRet;
	}
	
	/**
	 * 更新DCZF PRJ表中的面积
	 */
	private boolean updateDczfPrjMj(String id, String strMj, StringBuffer strInfo) {
		// Clearing the buffer leaves it empty on success and holding only this call's message on
		// failure.
		strInfo.setLength(0);
		
		try {
			String strSql;
			
			strSql = String.format(Locale.getDefault(), "update %s set f_mj = ? where f_id = ?",
					"tb_task_dczf_prj");
			// Area and id are bound as parameters. An id that matches no row updates nothing and
			// still returns true.
			m_DbGallery.execSQL(strSql, new Object[] { StringUtil.getString(strMj, ""), StringUtil.getString(id, "") });
		} catch (Exception e) {
			e.printStackTrace();
			strInfo.append("updateDczfPrjMj error: " + e.getMessage());
			LogManager.saveErrLog(m_context, strInfo.toString());
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * 更新LZGD PRJ表中的面积
	 */
	private boolean updateLzgdPrjMj(String id, String strMj, StringBuffer strInfo) {
		// Same as updateDczfPrjMj apart from the table name; the buffer is cleared for the same
		// reason.
		strInfo.setLength(0);
		
		try {
			String strSql;
			
			strSql = String.format(Locale.getDefault(), "update %s set f_mj = ? where f_id = ?",
					"tb_app_task_lzgd_prj");
			// As with the DCZF table, an unmatched id changes no rows and is not reported.
			m_DbGallery.execSQL(strSql, new Object[] { StringUtil.getString(strMj, ""), StringUtil.getString(id, "") });
		} catch (Exception e) {
			e.printStackTrace();
			strInfo.append("updateLzgdPrjMj error: ").append(e.getMessage());
			LogManager.saveErrLog(m_context, strInfo.toString());
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * 更新requestid
	 * 对cloudid或webcloudid不为空且requestid为空的记录，将requestid更新为cloudid或webcloudid
	 */
	private boolean updateTaskRequestId(String tbName, StringBuffer strInfo) {
		// The buffer is cleared so the caller sees only this call's message.
		strInfo.setLength(0);
		String strQuerySql = "";
		Cursor c = null;
		String strUpdateSql = "";
		
		try {
			//是否存在对应的数据需要更新
			strQuerySql = String.format(Locale.getDefault(),
					"select count(*) from %s where (" 
					+ "(f_cloudid is not null and f_cloudid <> '') or (f_webcloudid is not null and f_webcloudid <> '')"
					+ ") and (f_requestid is null or f_requestid = '')",
					tbName);
			// The count acts as a guard: when no row qualifies, neither update runs. A table
			// lacking f_cloudid, f_webcloudid or f_requestid makes this query throw, and the
			// method returns false.
			c = m_DbGallery.rawQuery(strQuerySql, null);
			
			int count = 0;
			if (c.moveToNext()) {
				count = c.getInt(0);
			}
			
			if (count > 0) {
				// f_cloudid is applied first. The f_webcloudid update then touches only rows whose
				// f_requestid is still empty, so a row with cloudid "A" and webcloudid "B" ends
				// with requestid "A".
				strUpdateSql = String.format(Locale.getDefault(),
						"update %s set f_requestid = f_cloudid where (f_cloudid is not null and f_cloudid <> '') and (f_requestid is null or f_requestid = '')",
						tbName);
				m_DbGallery.execSQL(strUpdateSql);
				
				strUpdateSql = String.format(Locale.getDefault(),
						"update %s set f_requestid = f_webcloudid where (f_webcloudid is not null and f_webcloudid <> '' ) and (f_requestid is null or f_requestid = '')",
						tbName);
				m_DbGallery.execSQL(strUpdateSql);
			}
		}catch (Exception e) {
			e.printStackTrace();
			strInfo.append("updateTaskRequestId error: " + e.getMessage());
			LogManager.saveErrLog(m_context, strInfo.toString());
			return false;
		} finally {
			// Closes the cursor on every path, including after an exception.
			if (c != null) {
				c.close();
				c = null;
			}
			
		}
		
		return true;
	}
	
	/**
	 * 将任务状态为2的图斑标记为已上传
	 */
	private boolean updateTaskTbUploaded(String tbName, StringBuffer strInfor) {
		strInfor.setLength(0);
		
		try {
			String strUpdateSql = "";
			
			// The state value 2 is formatted into the SQL. Rows in any other state are left as
			// they are, and rows already marked 1 are simply set again.
			strUpdateSql = String.format(Locale.getDefault(), "update %s set f_isuploaded = 1 where f_task_state = %d",
					tbName, 2);
			m_DbGallery.execSQL(strUpdateSql);
		} catch (Exception e) {
			e.printStackTrace();
			// The buffer message names the table, but the saved log line does not.
			strInfor.append("updateTaskTbUploaded " + tbName + " error: " + e.getMessage());
			LogManager.saveErrLog(m_context, "updateTaskTbUploaded error: " + e.getMessage());
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Always alters the media table, whatever the caller intends. It returns false when media does
	 * not exist. ALTER errors, such as adding a column that already exists, are not caught and
	 * reach the caller.
	 */
	public boolean addFieldtoTable(String fieldName, String fieldType, StringBuffer strErr) {
		String strSql;
		
		if (DbUtil.sqlTableIsExist(m_DbGallery, "media", strErr)) {
			strSql = "ALTER TABLE media ADD COLUMN " + fieldName + " " + fieldType;
		}else {
			return false;
		}
		
		m_DbGallery.execSQL(strSql);
		return true;
	}
	
	public boolean addTaskLayerConfig(TaskLayerConfig layerConfig, StringBuffer strErr) {
		strErr.setLength(0);
		
		// Null checks return false with a message instead of throwing.
		if(m_DbGallery == null){
			strErr.append("addTaskLayerConfig--m_DbGallery isNull");
			return false;
		}
		
		if(layerConfig == null){
			strErr.append("addTaskLayerConfig--layerConfig isNull");
			return false;
		}
		
		String strInfo = "select * from task_layer where f_taskid = ?";
		// Replace semantics: an existing row for the task id triggers a delete before the insert,
		// so the table ends with one row per call for that id. The select and delete bind
		// String.valueOf(taskId), while the insert binds the raw value. SQL errors here are not
		// caught.
		Cursor c = m_DbGallery.rawQuery(strInfo, new String[] { String.valueOf(layerConfig.getTaskId()) });
		if(c.moveToNext()){
			// The cursor is closed in both branches before any further statement runs.
			c.close();
			
			strInfo = "delete from task_layer where f_taskid = ?";
			m_DbGallery.execSQL(strInfo, new Object[] { String.valueOf(layerConfig.getTaskId()) });
		} else {
			c.close();
		}
		strInfo = "insert into task_layer(" +
				" f_taskid,f_taskname,f_bz,f_xsxg,f_color)" + 
				" values(?,?,?,?,?)";
		m_DbGallery.execSQL(strInfo,
				new Object[] { layerConfig.getTaskId(),
					layerConfig.getTaskName(),
					layerConfig.getIsBz(),
					layerConfig.getXsxg(),
					layerConfig.getColor()
			});
		
		return true;
	}
	
	/**
	 * A null database or null bean returns false with an empty buffer; only a SQL failure fills
	 * it.
	 */
	public boolean addUploadGalleryRecord(UploadRecordBean upInfo, StringBuffer strInfo){
		strInfo.setLength(0);
		
		if(m_DbGallery == null){
			return false;
		}
		
		if(upInfo == null){
			return false;
		}
		
		try{
			String strInfo2 = "insert into uploadrecord (f_id,f_type,f_uploadtime,f_cloudid)" +
					" values (?,?,?,?)";
			
			// Each call inserts a new row; an exception leads to the final return false.
			m_DbGallery.execSQL(strInfo2, new Object[] { upInfo.getF_id(), upInfo.getType(),
					upInfo.getUpTime(), upInfo.getServiceCloudId() });
			
			return true;
		} catch(Exception e){
			strInfo.append(e.getMessage());
			LogManager.saveErrLog(m_context, "addUploadGalleryRecord error: " + e.getMessage());
		}
		
		return false;
	}

	/**
	 * A null m_DbGallery raises a NullPointerException that is caught here, so the result is false
	 * rather than a crash. The caller must later mark success and end the transaction itself.
	 */
	public boolean beginTransaction() {
		try {
			m_DbGallery.beginTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.saveErrLog(m_context, "beginTransaction error: " + e.getMessage());
			
			return false;
		}
		
		return true;
	}
	
	public boolean changeGalleryFromTaskToMy(String galleryId, StringBuffer strInfor) {
		boolean bRet = true;
		Cursor c = null;
		
		strInfor.setLength(0);
		
		// Started outside the try, so a null m_DbGallery throws to the caller here before the
		// finally block exists.
		m_DbGallery.beginTransaction();
		try {
			String strSql;
			
			strSql = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "basic");
			c = m_DbGallery.rawQuery(strSql, new String[] { String.valueOf(galleryId) });
			// When no row has this id, nothing changes, the transaction ends without being marked
			// successful, and the method still returns true because bRet is never set to false.
			if (c.moveToNext()) {
				//进行转换操作
				strSql = String.format(Locale.getDefault(), "update %s set f_gallery_type = '%s', f_GalleryName = f_tbbh, f_tbbh = '', f_fromId = '' where f_id = ?",
					"basic", 909);
				// Converts the row to type 909 (the value the migration gives unshared rows),
				// moves f_tbbh into f_GalleryName, and clears f_tbbh and f_fromId so the row no
				// longer looks shared.
				m_DbGallery.execSQL(strSql, new Object[] { String.valueOf(galleryId) });
				
				//更改对应的media表
				String strNewId = UUID.randomUUID().toString();
				// A fresh UUID becomes the gallery id. Media rows are repointed before the basic
				// row is renamed, and both statements match on the old id with the same new id, so
				// the media links stay consistent.
				strSql = String.format(Locale.getDefault(), "update %s set f_galleryid = ? where f_galleryid = ?",
					"media");
				m_DbGallery.execSQL(strSql, new Object[] { strNewId, String.valueOf(galleryId) });
				
				strSql = String.format(Locale.getDefault(), "update %s set f_id = ? where f_id = ?",
					"basic");
				m_DbGallery.execSQL(strSql, new Object[] { strNewId, String.valueOf(galleryId) });
				
				// Reached only when all three statements succeed; an exception skips it, and
				// endTransaction in the finally block rolls back all of them.
				m_DbGallery.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
			strInfor.append("changeGalleryFromTaskToMy error: " + e.getMessage());
			LogManager.saveErrLog(m_context, "changeGalleryFromTaskToMy error: " + e.getMessage());
			
			// Returning from the catch still runs the finally block, which closes the cursor and
			// ends the transaction.
			return false;
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
			// endTransaction must run for every beginTransaction, whether the work committed or
			// was rolled back.
			if (m_DbGallery != null) {
				m_DbGallery.endTransaction();
			}
		}
		
		
		return bRet;
	}
	
}
