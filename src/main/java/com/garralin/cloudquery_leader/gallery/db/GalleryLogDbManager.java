/*
 * Keeps one shared log store backed by a SQLite file. The first getInstance call builds the
 * manager, and its constructor makes sure the file exists by exporting a bundled galleryLog.db
 * asset when the file is absent. addLog then opens the file at dbPath, inserts one row into the
 * log table with bound values, and closes it again, so no connection is held between calls.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.GalleryLogBean;

import java.io.File;

public class GalleryLogDbManager {
	/**
	 * addLog reads this field rather than the SurveyApp constant, so reassigning it changes which
	 * file later inserts go to, while initDb still checks the constant.
	 */
	public static String dbPath = SurveyApp.GALLERY_LOG_DB_PATH;
	private static String TABLE_LOG = "log";
	private Context mContext;
	public static GalleryLogDbManager mInstance;

	private GalleryLogDbManager(Context context) {
		mContext = context;
		StringBuffer strBuf = new StringBuffer();
		if (false == initDb(context, SurveyApp.GALLERY_LOG_DB_PATH, strBuf)) {
			mInstance = null;
		}
	}
	
	public static GalleryLogDbManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (GalleryLogDbManager.class) {
				if (mInstance == null) {
					mInstance = new GalleryLogDbManager(context);
				}
			}
		}
		return mInstance;
	}
	
	private boolean initDb(Context context, String strDbPath, StringBuffer strBuf) {
		strBuf.setLength(0);

		if (null == strDbPath) {
			return false;
		}

		File file = new File(strDbPath);
		if (false == file.exists()) {
			// The export runs only when the file is missing, so an existing file is never
			// overwritten. The second existence check below reports a failed export as false.
			PubDef.exportAssetFile(context, SurveyApp.GALLERY_DB_DIR_PATH, "galleryLog.db");
		}
		file = new File(strDbPath);
		if (false == file.exists()) {
			return false;
		}

		return true;
	}
	
	/**
	 * 新增日志
	 * @param info
	 * @param strBuf
	 * @return
	 */
	public boolean addLog(GalleryLogBean info, StringBuffer strBuf) {
		strBuf.setLength(0);

		String strSql = null;
		SQLiteDatabase sqlDb =  null;
		try {
			if (null == info) {
				strBuf.append("日志内容为NULL！");
				return false;
			}
			
			// The database is opened on every call instead of being cached. If execSQL throws, the
			// catch closes it and puts the exception message into strBuf.
			sqlDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
			strSql = "insert into " + TABLE_LOG + " (f_id,f_time,f_action,f_sql) values (?,?,?,?)";
			sqlDb.execSQL(strSql, new Object[] { info.getF_id(), info.getF_time(), info.getF_action(), info.getF_sql() });
			sqlDb.close();
		} catch (Exception e) {
			if (null != sqlDb) {
				sqlDb.close();
			}
			strBuf.append(e.getMessage());
			return false;
		}

		return true;
	}
}
