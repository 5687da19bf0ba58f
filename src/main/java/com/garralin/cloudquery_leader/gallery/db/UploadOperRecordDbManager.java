/*
 * Rebuilds the gallery operation-record SQLite file from a list of OperRecord objects, and derives
 * gallery ids from such records. importOperRecordToDb deletes the existing file, and initDb then
 * re-exports the bundled asset copy and opens it read-write. Each record is then upserted through
 * insertOperRecordToDb, keyed on f_id. The open database handle lives in one instance shared
 * through getInstance, and closeDb drops both that handle and the shared instance.
 * getGalleryIdsByOperRecords is static and needs no database.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.OSSAndOBS;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class UploadOperRecordDbManager {

	private Context m_context;
	/**
	 * Shared instance created by getInstance and cleared by closeDb.
	 */
	private static UploadOperRecordDbManager uploadOperRecordDbManager;

	private SQLiteDatabase m_DbOperRecord;
	private OSSAndOBS ossAndOBS;
	private int ossFileNumber = 0;
	private int ossTotalSize = 10 * 1024;
	private int ossCurrentSize = 0;
	private Media m_media = new Media();

	private static final String Table_OperRecord = "operrecord";

	public static final int Upload_Success = 11;
	/**
	 * 上传失败
	 */
	public static final int Upload_Fail = 12;

	public static final int Upload_Speed = 13;

	private UploadOperRecordDbManager(Context ctx){
		m_context = ctx;
	}
	/**
	 * Fills res with distinct gallery ids in first-seen order. Type 1 records give their own
	 * object id, type 3 records give their parent object id, and other types give nothing. It
	 * returns true and only clears sbErr. Example: records (type 1, id A), (type 3, parent A) and
	 * (type 3, parent B) give [A, B].
	 */
	public static boolean getGalleryIdsByOperRecords(List<OperRecord> lstOperRecords,
													 List<String> res, StringBuffer sbErr) {
		sbErr.setLength(0);
		if(res != null)
			res.clear();
		if(CollectionUtil.isEmpty(lstOperRecords))
			return true;
		for(OperRecord item : lstOperRecords) {
			String galleryid = null;
			// 对象类型 1 取自身id，类型 3 取父对象id
			if(item.getObjType() == 1) {
				galleryid = StringUtil.getString(item.getObjId(), "null", "");
			}
			else if(item.getObjType() == 3) {
				galleryid = item.getParentObjId();
				galleryid = StringUtil.getString(galleryid, "null", "");
			}
			// Ids that come out of StringUtil.getString empty are skipped, as are ids still null
			// because the type was neither 1 nor 3.
			if(TextUtils.isEmpty(galleryid))
				continue;
			if(!res.contains(galleryid)) {
				res.add(galleryid);
			}
		}
		return true;
	}


	
	/**
	 * Creates the instance lazily, so a later call with a different Context still returns the
	 * instance built with the first Context.
	 */
	public static UploadOperRecordDbManager getInstance(Context ctx) {
		if (uploadOperRecordDbManager == null) {
			uploadOperRecordDbManager = new UploadOperRecordDbManager(ctx);
		}
		return uploadOperRecordDbManager;
	}

	private boolean initDb(Context ctx, String dbFilePath, StringBuffer sbErr) {
		sbErr.setLength(0);
		// An already-open handle is reused and dbFilePath is then not looked at.
		if (m_DbOperRecord == null) {
			File dbFile = new File(dbFilePath);
			// A missing file is recreated by exporting the bundled asset into the gallery
			// directory. Existence is checked again because the export may not produce the file.
			if(!dbFile.exists()) {
				PubDef.exportAssetFile(ctx, SurveyApp.GALLERY_DB_DIR_PATH, "Gallery_OperRecord.db");
			}
			if (!dbFile.exists())
				return false;
			try {
				m_DbOperRecord = SQLiteDatabase.openDatabase(dbFilePath,
						null, SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception ex) {
				sbErr.append("initDb: " + ex.getMessage());
				LogManager.saveErrLog(ctx, "initDb: " + ex.getMessage());
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Upserts one record: a select on f_id decides between updating every other column and
	 * inserting a new row. Importing the same id twice therefore leaves one row with the later
	 * values. m_DbOperRecord must already be open, as initDb leaves it.
	 */
	private boolean insertOperRecordToDb(OperRecord orecord, StringBuffer sbErr) {
		sbErr.setLength(0);
		if (orecord == null || TextUtils.isEmpty(orecord.getId())) {
			sbErr.append("insertOperRecordToDb: operRecord cannot be null");
			return false;
		}
		Cursor cursor = null;
		try {
			String strSQL = "";
			strSQL = String
					.format(Locale.getDefault(), "select * from %s where f_id = ?",
							Table_OperRecord);
			cursor = m_DbOperRecord.rawQuery(strSQL, new String[]{orecord.getId()});
			boolean exists = cursor.moveToNext();
			Object[] bindArgs;
			if (exists) {
				// 更新一条记录
				strSQL = String
						.format(Locale.getDefault(), "update %s set f_objtype = ?, f_objid = ?, f_parentobjid = ?, "
										+ "f_opttime = ?, f_optuserid = ?, f_optori = ?, f_opttype = ?, f_data = ? "
										+ "where f_id = ?", Table_OperRecord);
				// Bind order must follow the placeholders: f_id comes last here, as the where
				// argument, but first in the insert list below.
				bindArgs = new Object[]{orecord.getObjType(),
								StringUtil.getString(orecord.getObjId(), ""),
								StringUtil.getString(orecord.getParentObjId(), ""),
								StringUtil.getString(orecord.getOperTime(), ""),
								StringUtil.getString(orecord.getOperUserid(), ""),
								orecord.getOperOri(), orecord.getOperType(),
								StringUtil.getString(orecord.getData(), ""),
								orecord.getId()};
			} else {
				// 新增一条记录
				strSQL = String
						.format(Locale.getDefault(), "insert into %s(f_id, f_objtype, f_objid, f_parentobjid, f_opttime, "
										+ "f_optuserid, f_optori, f_opttype, f_data) values"
										+ " (?, ?, ?, ?, ?, ?, ?, ?, ?)",
								Table_OperRecord);
				bindArgs = new Object[]{orecord.getId(),
								orecord.getObjType(),
								StringUtil.getString(orecord.getObjId(), ""),
								StringUtil.getString(orecord.getParentObjId(), ""),
								StringUtil.getString(orecord.getOperTime(), ""),
								StringUtil.getString(orecord.getOperUserid(), ""),
								orecord.getOperOri(), orecord.getOperType(),
								StringUtil.getString(orecord.getData(), "")};

			}
			m_DbOperRecord.execSQL(strSQL, bindArgs);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			sbErr.append("insertOperRecordToDb error: " + ex.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDb() {
		// Clearing the shared instance makes the next getInstance build a new manager with the
		// Context passed then.
		if (m_DbOperRecord != null) {
			m_DbOperRecord.close();
			m_DbOperRecord = null;
		}
		if (uploadOperRecordDbManager != null) {
			uploadOperRecordDbManager = null;
		}

	}

	/**
	 * Returns false at the first record that fails, leaving earlier rows in the file and the
	 * message in sbErr. A null or empty list leaves the freshly exported database with nothing
	 * inserted.
	 */
	public boolean importOperRecordToDb(List<OperRecord> lstOperRecord, StringBuffer sbErr) {
		sbErr.setLength(0);
		File file = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db");
		if(file.exists()) {
			//删除旧文件
			file.delete();
		}
		// The old handle is closed so that initDb opens the newly exported file instead of reusing
		// the handle.
		if(m_DbOperRecord != null) {
			m_DbOperRecord.close();
			m_DbOperRecord = null;
		}
		
		String dbName = SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db";
		if(!initDb(m_context, dbName, sbErr))
			return false;
		
		if(CollectionUtil.isNotEmpty(lstOperRecord)) {
			for(OperRecord item : lstOperRecord) {
				if(!insertOperRecordToDb(item, sbErr))
					return false;
			}
		}
		if(m_DbOperRecord != null)
			m_DbOperRecord.close();
		return true;
	}


}
