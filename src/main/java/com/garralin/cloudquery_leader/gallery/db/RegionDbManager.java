/*
 * Answers region lookups against the xj table of a SQLite file at SurveyApp.REGION_DB_PATH, and
 * adds static helpers that download that file and store a version string in a text file.
 * getInstance opens one shared read-write connection and caches the manager only when that open
 * worked. Each query method runs on that connection, clears the caller's strBuf first and writes
 * any error text into it. Code, name and parent-code lookups bind their argument. The point
 * lookups format coordinates into the SQL and match rows whose f_xmin..f_xmax and f_ymin..f_ymax
 * box strictly contains the point.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.NetworkUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RegionDbManager {
	/**
	 * This is set only after a successful open (see getInstance) and is cleared again by a failed
	 * updateDb.
	 */
	private static RegionDbManager regionDbManager = null;
	private final static String Table_xj = "xj";
	private Context m_context = null;
	/**
	 * All query methods share this single connection. It is opened by initDb, and only updateDb
	 * closes or replaces it.
	 */
	private SQLiteDatabase m_DbRegion = null;
	
	//构造方法，用于初始化区划数据库
	private RegionDbManager(Context context) {
		m_context = context;
		StringBuffer strBuf = new StringBuffer();
		// A failed open leaves m_DbRegion null, which is what getInstance tests. The error text
		// gathered in strBuf is discarded here.
		if (false == initDb(context, SurveyApp.REGION_DB_PATH, strBuf)) {
			regionDbManager = null;
		}
	}
	
	/**
	 * @description 下载矿行政区划数据
	 * @param handlerProcess
	 * @param strDownloadUrl
	 * @param strBuf
	 * @return
	 */
	public static boolean downloadRegionDb(Handler handlerProcess, String strDownloadUrl, StringBuffer strBuf) {
		File file = new File(PubDef.APP_PATH);
		if (false == file.exists()) {
			file.mkdirs();
		}

		PubDef.GwBytes gWBytes = new PubDef.GwBytes();
		NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		httpConfig.isFullUrl = true;
		httpConfig.strUrl = strDownloadUrl;
		httpConfig.handlerRead = handlerProcess;
		// When the request fails, this returns false and leaves NetworkUtil's message in strBuf.
		// handlerProcess is passed through unchanged as the request's handlerRead.
		if (false == NetworkUtil.SendToServer_Get_Thread(httpConfig, gWBytes, new HashMap<String, String>(), strBuf)) {
			return false;
		}
		try {
			file = new File(SurveyApp.REGION_DB_PATH);
			// FileOutputStream truncates any existing file at REGION_DB_PATH. The connection of a
			// live instance is not touched here; updateDb is what reopens it on the new file.
			FileOutputStream outputStream = new FileOutputStream(file);
			try {
				outputStream.write(gWBytes.buf);
			} finally {
				outputStream.close();
			}
			return true;
		} catch (Exception e) {
			strBuf.append("downloadRegionDb error: ");
			strBuf.append(e.toString());
		}
		return false;
	}
	
	/**
	 * @description 单例模式获得区划数据操作对象
	 * @param context
	 * @return 区划数据操作对象
	 */
	public static RegionDbManager getInstance(Context context){
		if (regionDbManager == null){
			RegionDbManager manager = new RegionDbManager(context);
			// When the open failed, the manager is returned without being cached, and its
			// connection is null. Every later call then builds a new manager and retries until the
			// file exists and opens. Meanwhile, queries on the returned manager end up in their
			// catch blocks and return their failure value.
			if (null == manager.m_DbRegion) {
				return manager;
			}
			regionDbManager = manager;
		}
		return regionDbManager;
	}
	
	/**
	 * @description 从本地文件读取区划版本号
	 * @param file
	 * @return
	 */
	public static String getLocalRegionVersion(File file) {
		String strVersion = null;
		if (null != file && true == file.exists()) {
			try {
				InputStream inputStream = new FileInputStream(file);
				try {
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
					// Only the first line is taken as the version. An empty file gives null, and
					// any read error is printed and also leaves null.
					strVersion = new BufferedReader(inputStreamReader).readLine();
				} finally {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strVersion;
	}
	
	/**
	 * @description 初始化区划数据库
	 * @param context Context
	 * @return
	 */
	private boolean initDb(Context context, String strDbPath, StringBuffer strBuf) {
		strBuf.setLength(0);
		
		// The guard makes initDb a no-op once a connection exists. A missing file returns false
		// and leaves strBuf empty.
		if (null == m_DbRegion) {
			File file = new File(strDbPath);
			if (false == file.exists()) {
				return false;
			}
			try {
				m_DbRegion = SQLiteDatabase.openDatabase(strDbPath, null, SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e) {
				strBuf.append("initDb: " + e.getMessage());
				LogManager.saveErrLog(context, "initDb: " + e.getMessage());
				return false;
			}
		}
		return true;		
	}
	
	/**
	 * @description 将区划版本信息保存到文本文件中
	 * @param strVersion 区划版本
	 * @param file 文件
	 * @return true保存成功，false保存失败
	 */
	public static boolean saveRegionVersionIntoFile(String strVersion, File file) {
		if (null == file || null == strVersion) {
			return false;
		}

		try {
			// Deleting and recreating the file means it ends up holding only strVersion. The seek
			// below is then to offset 0, and "rwd" makes each content write reach storage
			// synchronously.
			if (true == file.exists()) {
				file.delete();
			}

			if (false == file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}

			RandomAccessFile rFile = new RandomAccessFile(file, "rwd");
			try {
				rFile.seek(file.length());
				rFile.write(strVersion.getBytes());
			} finally {
				rFile.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * @description 根据区划代码查询父级代码
	 * @param strCode 区划代码
	 * @param strBuf 异常信息
	 * @return 成功返回父级代码，否则返回null
	 */
	public String getPCode(String strCode, StringBuffer strBuf) {
		strBuf.setLength(0);

		String strResult = null;
		Cursor cursor = null;
		try {
			String strSql = String.format(Locale.getDefault(), "select pcode from %s where xzqdm = ?", Table_xj);
			// String.valueOf turns a null code into the text "null", so a null argument searches
			// for that literal instead of throwing. When no row matches, the result stays null.
			cursor = m_DbRegion.rawQuery(strSql, new String[] { String.valueOf(strCode) });
			if(cursor.moveToNext()){
				strResult = StringUtil.getString(cursor.getString(0), "null", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			strBuf.append("getRegionNameByCode error: " + e.getMessage());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return strResult;
	}
	
	/**
	 * @description 根据区划代码查询所在区划
	 * @param strCode 区划代码
	 * @param strBuf 异常信息
	 * @return 成功返回所在区划，否则返回null
	 */
	public RegionEntity getRegionByCode(String strCode, StringBuffer strBuf) {
		strBuf.setLength(0);

		RegionEntity region = null;
		Cursor cursor = null;
		try {
			String strSql = String.format(Locale.getDefault(), "select xzqdm, xzqmc, level, pcode from %s where xzqdm = ?", Table_xj);
			cursor = m_DbRegion.rawQuery(strSql, new String[] { String.valueOf(strCode) });
			// A missing row and a failed query both return null. Only strBuf tells them apart,
			// because it stays empty when there is simply no match.
			if(cursor.moveToNext()){
				region = new RegionEntity();
				region.setCode(StringUtil.getString(cursor.getString(0), "null", ""));
				region.setName(StringUtil.getString(cursor.getString(1), "null", ""));
				region.setLevel(cursor.getInt(2));
				region.setPcode(StringUtil.getString(cursor.getString(3), "null", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
			strBuf.append("getRegionByCode error: ");
			strBuf.append(e.getMessage());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return region;
	}
	
	
	/**
	 * 按中心点定位省市区
	 * @param dblX
	 * @param dblY
	 * @param iLevel
	 * @param strBuf
	 * @return
	 */
	public RegionEntity getRegionByLevel(double dblX, double dblY,int iLevel, StringBuffer strBuf) {
		strBuf.setLength(0);
		strBuf.setLength(0);

		// Locale.US keeps the decimal separator a '.', so SQLite parses the literals. %f writes
		// six decimals, so dblX 116.4 becomes 116.400000. The comparisons are strict, so a point
		// lying exactly on a box edge matches nothing, and only the first matching row of iLevel
		// is used.
		String strSql = String.format(Locale.US, "select xzqdm, xzqmc, level, pcode from %s where %f < f_xmax and  %f > f_xmin and  %f < f_ymax and %f > f_ymin and level = %d", Table_xj, dblX, dblX, dblY, dblY,iLevel);
		Cursor cursor = null;
		RegionEntity region = null;
		try {
			cursor = m_DbRegion.rawQuery(strSql, null);
			if(cursor.moveToNext()){
				region = new RegionEntity();
				region.setCode(StringUtil.getString(cursor.getString(0), "null", ""));
				region.setName(StringUtil.getString(cursor.getString(1), "null", ""));
				region.setLevel(cursor.getInt(2));
				region.setPcode(StringUtil.getString(cursor.getString(3), "null", ""));
			}
		} catch (Exception e) {
			strBuf.append("getRegionName error: ");
			strBuf.append(e.toString());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return region;
	}
	
	/**
	 * @description 根据区划名称查询代码
	 * @param strRegionName 区划名称
	 * @param strBuf 异常信息
	 * @return 成功返回查找到的代码，否则返null
	 */
	public String getRegionCodeByName(String strRegionName, StringBuffer strBuf) {
		strBuf.setLength(0);

		String strResult = null;
		Cursor cursor = null;
		try {
			String strSql = String.format(Locale.getDefault(), "select xzqdm from %s where xzqmc = ?", Table_xj);
			cursor = m_DbRegion.rawQuery(strSql, new String[] { String.valueOf(strRegionName) });
			if(cursor.moveToNext()){
				strResult = StringUtil.getString(cursor.getString(0), "null", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			strBuf.append("getRegionCodeByName error: " + e.getMessage());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return strResult;
	}
	
	/**
	 * @description 根据区划父级代码查询所有的子级区划列表
	 * @param strPCode 区划父级代码
	 * @param strBuf 异常信息
	 * @return List<RegionEntity> 区划列表，异常时返回null
	 */
	public List<RegionEntity> getRegionListByPCode(String strPCode, StringBuffer strBuf){
		strBuf.setLength(0);

		String strSql = null;
		// The list starts empty, so a parent with no children gives an empty list, while a failed
		// query replaces it with null.
		List<RegionEntity> regionList = new ArrayList<RegionEntity>();
		Cursor cursor = null;
		try {
			strSql = String.format(Locale.getDefault(), "select xzqdm, xzqmc, level, pcode from %s where pcode = ?", Table_xj);
			cursor = m_DbRegion.rawQuery(strSql, new String[] { String.valueOf(strPCode) });
			while (cursor.moveToNext()) {
				RegionEntity region = new RegionEntity();
				region.setCode(StringUtil.getString(cursor.getString(0), "null", ""));
				region.setName(StringUtil.getString(cursor.getString(1), "null", ""));
				region.setLevel(cursor.getInt(2));
				region.setPcode(StringUtil.getString(cursor.getString(3), "null", ""));
				regionList.add(region);
			}
		} catch (Exception e) {
			e.printStackTrace();
			strBuf.append("getRegionByCode error: ");
			strBuf.append(e.getMessage());
			regionList = null;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return regionList;
	}

	/**
	 * @description 获取地块中心所在的区划名称
	 * @param dbL_x 地块中心点x
	 * @param dbL_y 地块中心点y
	 * @param regionNameList 区划名称列表
	 * @param strBuf 异常信息
	 * @return 成功返回true，失败返回false
	 */
	public boolean getRegionName(double dbL_x, double dbL_y, List<String> regionNameList, StringBuffer strBuf){
		strBuf.setLength(0);

		// The list is cleared before querying, so its old contents never mix with new results.
		regionNameList.clear();

		String strSql = null;
		strBuf.setLength(0);

		// This uses the same strict box test as getRegionByLevel, but fixes level to 3 and
		// collects every matching row instead of just the first. Names are added raw, so a NULL
		// column is added as null.
		strSql = String.format(Locale.US, "select xzqmc from %s where %f < f_xmax and  %f>f_xmin and  %f< f_ymax and %f>f_ymin and level = 3", Table_xj, dbL_x, dbL_x, dbL_y, dbL_y);
		Cursor cursor = null;
		try {
			cursor = m_DbRegion.rawQuery(strSql, null);
			while (cursor.moveToNext()) {
				regionNameList.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
			strBuf.append("getRegionName error: ");
			strBuf.append(e.toString());
			return false;
		}

		return true;
	}


	/**
	 * This runs the same query as getXzqmcByCode, but returns null rather than an empty string
	 * when nothing is found or the query fails.
	 */
	public String getRegionNameByCode(String strCode, StringBuffer strBuf) {
		strBuf.setLength(0);

		String strResult = null;
		Cursor cursor = null;
		try {
			String strSql = String.format(Locale.getDefault(), "select xzqmc from %s where xzqdm = ?", Table_xj);
			cursor = m_DbRegion.rawQuery(strSql, new String[] { String.valueOf(strCode) });
			if(cursor.moveToNext()){
				strResult = StringUtil.getString(cursor.getString(0), "null", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			strBuf.append("getRegionNameByCode error: " + e.getMessage());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return strResult;
	}

	
	public boolean getXzqdm(double dbL_x, double dbL_y, List<String> regionCodeList, StringBuffer strBuf){
		strBuf.setLength(0);

		regionCodeList.clear();

		String strSql = null;
		strBuf.setLength(0);

		// This mirrors getRegionName, collecting xzqdm values for every level-3 box that contains
		// the point.
		strSql = String.format(Locale.US, "select xzqdm from %s where %f < f_xmax and  %f>f_xmin and  %f< f_ymax and %f>f_ymin and level = 3", Table_xj, dbL_x, dbL_x, dbL_y, dbL_y);
		Cursor cursor = null;
		try {
			cursor = m_DbRegion.rawQuery(strSql, null);
			while (cursor.moveToNext()) {
				regionCodeList.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
			strBuf.append("getRegionName error: ");
			strBuf.append(e.toString());
			return false;
		}

		return true;
	}

	/**
	 * @description 根据区划编码，获取区划名称
	 */
	public String getXzqmcByCode(String strCode, StringBuffer strBuf){
		strBuf.setLength(0);
		// The value starts as an empty string, so both no match and a failed query return it.
		String strXzqmc = "";

		Cursor cursor = null;
		String sql = String.format(Locale.getDefault(), "select xzqmc from %s where xzqdm = ?", Table_xj);
		try {
			cursor = m_DbRegion.rawQuery(sql, new String[] { String.valueOf(strCode) });
			if(cursor.moveToNext()){
				strXzqmc = StringUtil.getString(cursor.getString(0), "null", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			strBuf.append("getRegionByCode error: ");
			strBuf.append(e.getMessage());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return strXzqmc;
	}
	
	public boolean updateDb(String strDbPath, StringBuffer strBuf) {
		strBuf.setLength(0);

		File file = new File(strDbPath);
		if (false == file.exists()) {
			// When the new file is missing, this returns false and the current connection stays
			// open and in use.
			return false;
		}

		try {
			if (null != m_DbRegion) {
				// The old connection is closed before opening the new one. So if the open below
				// throws, this object keeps only the closed connection.
				m_DbRegion.close();
			}
			m_DbRegion = SQLiteDatabase.openDatabase(strDbPath, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			// Clearing the cached instance makes the next getInstance build a fresh manager that
			// opens REGION_DB_PATH, rather than reuse this object.
			regionDbManager = null;
			strBuf.append("updateDb: ");
			strBuf.append(e.getMessage());
			return false;
		}

		return true;
	}
	
}
