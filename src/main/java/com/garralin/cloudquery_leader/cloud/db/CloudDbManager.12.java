/*
 * Reads cloud-analysis results from two SQLite databases into lists and beans that the caller
 * passes in. The online reads use the shared m_DbCloud, and the offline reads use this instance's
 * m_DbCloudDownload. Most readers return true early when a required argument is null, then clear
 * the error buffer and the output list, run one query, map each cursor row to an entity, and close
 * the cursor in finally. Exceptions are caught and appended to the error buffer, and are mostly
 * also logged through LogManager; the method then returns false, or a count of 0, instead of
 * throwing. Optional columns are checked with getColumnIndex before they are read, so tables that
 * lack them still load.
 */
package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_leader.cloud.bean.RemoteImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.SdLandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CloudDbManager {
	/**
	 * Static and volatile, so every instance reads the same online database handle, and a handle
	 * set from one thread is seen by the others; all the non-download readers query it.
	 */
	public static volatile SQLiteDatabase m_DbCloud;
	/**
	 * Stays null until someone assigns it, and all three FromDownCloud readers read from it; while
	 * it is null, their rawQuery throws inside the try, so they return false with the exception
	 * text in errorInfo.
	 */
	public SQLiteDatabase m_DbCloudDownload = null;
	/**
	 * Used only as the context passed to LogManager.saveErrLog when a query fails.
	 */
	private Context mContext;


	public boolean getCloudPicsFromCloud(
			String analyzeType, String cloudId, List<byte[]> images, StringBuffer errorInfo) {
		boolean bRet = true;
		// A null argument returns true without touching errorInfo or images, so callers cannot
		// tell this case from a successful read by the return value alone.
		if(analyzeType == null || cloudId  == null || images == null) {
			return true;
		}
		errorInfo.setLength(0);
		images.clear();
		String sql;
		// Starts as an empty array, so if no Summary row matches, the first image added is a
		// zero-length blob rather than null.
		byte[] pic = new byte[0];
		byte[] mod1_pic = new byte[0];
		Cursor cursor = null;
		try {
			sql = String.format(
					Locale.getDefault(),
					"select layer_pic from %s where id = ? and analyze_type = ?",
					"Summary");
			cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId, analyzeType});
			// If several rows match the id and analyze type, each one overwrites pic, and only the
			// last row's blob is kept.
			while (cursor.moveToNext()) {
				pic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
			}
			// On success the list always holds exactly two entries: index 0 is the layer picture
			// and index 1 is the empty mod1_pic array.
			images.add(pic);

			// 第二张图为空占位
			images.add(mod1_pic);
		} catch (Exception e) {
			errorInfo.append(e.toString());
			LogManager.saveErrLog(mContext,"getCloudPicsFromCloud  " + cloudId + " error: " + e.toString());
			bRet = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bRet;
	}

	/**
	 * Offline reader: maps every Plan_Analyze row of the downloaded database, with no filter, and
	 * stamps each entity with the cloud id that getCloudIdFromDbPath derives from that database.
	 */
	public boolean getCloudPlanFromDownCloudNew(List<PlanFarmEntity> pfList, StringBuffer errorInfo){
		boolean bRet = true;
		if(pfList == null) {
			return true;
		}
		errorInfo.setLength(0);
		pfList.clear();
		String sql;
		Cursor cursor = null;
		try {
			String ptTable = "Plan_Analyze";
			sql = String.format(Locale.getDefault(), "select * from %s", ptTable);
			cursor = m_DbCloudDownload.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				PlanFarmEntity pf = new PlanFarmEntity();
				pf.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				pf.type = StringUtil.getString(cursor.getString(cursor.getColumnIndex("type")),
						"null","");
				pf.mj = cursor.getDouble(cursor.getColumnIndex("mj"));

				pf.percent = cursor.getFloat(cursor.getColumnIndex("percent"));

				// The code column is optional; when it is absent, codeName keeps whatever default
				// PlanFarmEntity gives it.
				if(cursor.getColumnIndex("code") != -1) {
					pf.codeName = cursor.getString(cursor.getColumnIndex("code"));
				}

				// Unlike code, a missing date column sets date explicitly to an empty string, so
				// the field is always assigned from this path.
				if(cursor.getColumnIndex("date") == -1){
					pf.date = "";
				}else {
					pf.date = StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("date")),
							"null","");
				}
				pfList.add(pf);
			}
		}catch (Exception e){
			bRet = false;
			errorInfo.append("getCloudPlanFromDownDb  " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudPlanFromDownDb error: " + e.getMessage());
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bRet;
	}

	public boolean getCloudPlanValueDetailFromCloud(
			String cloudId, List<PlanFarmEntity> pfList, StringBuffer errorInfo){
		boolean bRet = true;
		if(cloudId == null || pfList == null) {
			return true;
		}
		errorInfo.setLength(0);
		pfList.clear();
		String sql;
		Cursor cursor = null;
		try {
			String ptTable = "Plan_Analyze";
			// Only undated rows (date NULL or empty) are read, which restricts the plan rows to
			// the single-time result for this id.
			sql = String.format(Locale.getDefault(),
					"select * from %s where id = ? and " + "(date is null or date = '')",
					ptTable);
			cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
			while (cursor.moveToNext()) {
				PlanFarmEntity pf = new PlanFarmEntity();
				pf.type = StringUtil.getString(cursor.getString(cursor.getColumnIndex("type")),
						"null","");
				pf.codeName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")),
						"null","");
				pf.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
				// Rows whose area formats to exactly "0.0" under the shared display format are
				// skipped before percent is read, so areas that would display as zero never reach
				// pfList.
				if(Constant.DF_CLOUD_RESULT_DISPLAY.format(pf.mj).equals("0.0")){
					continue;
				}
				pf.percent = cursor.getFloat(cursor.getColumnIndex("percent"));

				pfList.add(pf);
			}
		}catch (Exception e){
			bRet = false;
			errorInfo.append("getCloudPlanValueDetailFromCloud  " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudPlanValueDetailFromCloud error: " + e.getMessage());
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bRet;
	}

	public boolean getCloudPlanValueFromCloud(CloudQueryItem queryItem,
			String cloudId, List<ValueEntity> ptList, StringBuffer errorInfo) {
		boolean bRet = true;
		// The table name comes from queryItem and goes straight into the SQL text, so an empty
		// name is rejected here and true is returned without running any query.
		if(queryItem == null || TextUtils.isEmpty(queryItem.getTablename()) || cloudId == null || ptList ==null){
			return true;
		}
		errorInfo.setLength(0);
		ptList.clear();
		String sql;
		Cursor cursor = null;
		try {
			sql = String.format(
					Locale.getDefault(),
					"select * from %s where id = ? and "+
							"(date is null or date = '')",
					queryItem.getTablename());

			cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
			while (cursor.moveToNext()) {
				ValueEntity value = new ValueEntity();
				value.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("type")),
						"null","");
				value.value = cursor.getDouble(cursor.getColumnIndex("mj"));
				// Uses the same zero-display rule as the plan detail reader: a value that formats
				// to "0.0" drops the whole row.
				if(Constant.DF_CLOUD_RESULT_DISPLAY.format(value.value).equals("0.0")){
					continue;
				}

				value.persent = cursor.getDouble(cursor.getColumnIndex("percent"));

				// codeName uses the two-argument StringUtil.getString overload, unlike the type
				// column above, which passes the extra "null" argument.
				value.codeName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")),
						"");

				ptList.add(value);
			}
		} catch (Exception e) {
			bRet = false;
			errorInfo.append("getCloudPlanValueFromCloud  " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudPlanValueFromCloud error: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bRet;
	}


	/**
	 * Counts the rows in tableName whose cloudId column equals cloudId; note that this table is
	 * filtered on cloudId, while Summary, Plan_Analyze and Basic are filtered on id.
	 */
	public int getCloudQueryItemCountByTableName(
			String cloudId, String tableName, StringBuffer errorInfo) {
		int nCount = 0;
		if(cloudId == null || tableName == null){
			// Null arguments and query failures both yield 0; only errorInfo, which is filled only
			// on failure, tells an error apart from an empty table.
			return nCount;
		}
		errorInfo.setLength(0);
		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(),
					"select count(*) from %s where cloudId = ?",
					tableName);
			cursor = m_DbCloud.rawQuery(sql, new String[]{cloudId});
			if (cursor.moveToNext()) {
				nCount =  cursor.getInt(0);
			}
		} catch (Exception e) {
			errorInfo.append("getCloudQueryItemCountByTableName error: " + e.getMessage());
			LogManager.saveErrLog(mContext,errorInfo.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return nCount;
	}


	/**
	 * 在云端数据库中按id读取云查询所需参数
	 * @param cloudService
	 */
	public boolean getCloudQuerysFromDbById(CloudService cloudService,StringBuffer errorBuffer) {
		// errorBuffer is cleared before the try, so a null errorBuffer throws to the caller,
		// whereas a null cloudService fails inside the try and returns false.
		errorBuffer.setLength(0);
		String sql;
		Cursor cursor = null;
		try {
			sql = String.format(Locale.getDefault(),
					"select * from %s where id= ?",
					"Basic");

			cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(cloudService.id)});
			// If no Basic row has this id, cloudService is left unchanged and true is still
			// returned; if several rows match, the last row's values win.
			while (cursor.moveToNext()) {
				cloudService.parentId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("parentId")),
						"null","");
				cloudService.bh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")),
						"null","");
				cloudService.missionId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("missionId")),
						"null","");
				cloudService.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
				cloudService.regionCode = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areacode")),
						"null","");
				cloudService.regionName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("areaname")),
						"null","");
				cloudService.locationName = StringUtil.getString(cursor.getString(cursor.getColumnIndex("locationName")),
						"null","");
				cloudService.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
				cloudService.analyzeType_exchange = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType")),
						"null","");
				// removeDuplicate runs right after analyzeType_exchange is set and before
				// analyzeType_choose is derived from it, so the fallback below works on whatever
				// state removeDuplicate leaves behind.
				cloudService.removeDuplicate();

				cloudService.analyzeType_choose = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType_choose")),
						"null","");
				// When the row has no chosen analyze type, one is derived from the exchange type
				// through getDisplayAnalyzeTypeFromExchange.
				if(TextUtils.isEmpty(cloudService.analyzeType_choose)){
					cloudService.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(
							cloudService.analyzeType_exchange);
				}
				cloudService.resultTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("resultTime")),
						"null","");
				// requestTime is copied raw, without the StringUtil normalisation the neighbouring
				// string columns get, so it can be null.
				cloudService.requestTime = cursor.getString(cursor.getColumnIndex("requestTime"));

				cloudService.type = cursor.getInt(cursor.getColumnIndex("type"));
				cloudService.radius = cursor.getFloat(cursor.getColumnIndex("radius"));

				cloudService.shape = cursor.getBlob(cursor.getColumnIndex("shape"));
				int iFavo = cursor.getInt(cursor.getColumnIndex("isFavorite"));
				// Only the exact value 1 marks a favourite; 0, 2 or NULL (which getInt reads as 0)
				// all give false.
				if(iFavo == 1) {
					cloudService.isFavorite = true;
				}else {
					cloudService.isFavorite = false;
				}
				cloudService.picWidth = cursor.getInt(cursor.getColumnIndex("picWidth"));
				cloudService.picHeight = cursor.getInt(cursor.getColumnIndex("picHeight"));

				// Every column from here on is optional: each field is set only when its column
				// exists, and otherwise keeps its current value.
				if(cursor.getColumnIndex("centerLat") != -1) {
					cloudService.centerLat = cursor.getDouble(cursor.getColumnIndex("centerLat"));
				}
				if(cursor.getColumnIndex("centerLon") != -1) {
					cloudService.centerLon = cursor.getDouble(cursor.getColumnIndex("centerLon"));
				}
				if(cursor.getColumnIndex("isCoorTrans") != -1) {
					cloudService.isCoorTrans = cursor.getInt(cursor.getColumnIndex("isCoorTrans"));
				}
				if(cursor.getColumnIndex("fromId") != -1) {
					cloudService.fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")),
							"null","");;
				}

				if(cursor.getColumnIndex("mod") != -1) {
					cloudService.mod = cursor.getInt(cursor.getColumnIndex("mod"));
				}
				if(cursor.getColumnIndex("nodeId") != -1) {
					cloudService.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")),
							"null","");
				}
				if(cursor.getColumnIndex("requestId") != -1) {
					cloudService.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")),
							"null","");;
				}
				if(cursor.getColumnIndex("tag") != -1) {
					cloudService.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")),
							"null","");
				}
				if(cursor.getColumnIndex("long_ploygon") != -1) {
					// As with isFavorite, only the value 1 counts as true.
					cloudService.isLongPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1 ? true : false;
				}

				if(cursor.getColumnIndex("f_mark") != -1) {
					cloudService.typeMark = cursor.getInt(cursor.getColumnIndex("f_mark"));
				}

				if(cursor.getColumnIndex("pdf_path") != -1) {
					cloudService.pdfPath = cursor.getString(cursor.getColumnIndex("pdf_path"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorBuffer.append(e.toString());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}


	/**
	 * 操作云端数据库
	 * @param cloudId
	 */
	public boolean getCloudRemoteImageFromCloud(String cloudId, boolean isMultiTime,
							String dateSetted,
							List<ImageEntity> imgs, StringBuffer errorInfo) {
		boolean bRet = true;
		if(TextUtils.isEmpty(cloudId) || imgs == null) {
			return true;
		}
		errorInfo.setLength(0);
		imgs.clear();
		String sql;
		// Default filter for the single-time case: it matches undated rows, meaning NULL, empty,
		// or the literal text 'null'.
		String datequery = "(date is null or date = '' or date = 'null')";
		List<String> dateList = new ArrayList<>();
		if(isMultiTime) {
			datequery = "";
			if (!TextUtils.isEmpty(dateSetted)) {
				// 分解出多个时间点
				String[] multitimes = dateSetted.split("\u3001");
				if (multitimes != null && multitimes.length > 0) {
					String[] stitch = null;
					for (int i = 0; i < multitimes.length; i++) {
						stitch = multitimes[i].split("_");
						if (stitch != null && stitch.length >= 2) {
							dateList.add(stitch[1]);
						}
					}
				}
				StringBuilder stringBuilder = new StringBuilder();
				for(String date : dateList) {
					stringBuilder.append("?");
					stringBuilder.append(",");
				}
				// With dateList [A, B] the builder holds "?,?," and the trailing comma is removed,
				// giving "date in (?,?)". If no date was parsed, datequery stays empty, and every
				// image for cloudId is returned with no date filter.
				if(stringBuilder.length() > 0) {
					stringBuilder.deleteCharAt(stringBuilder.length() - 1);
					datequery = String.format("date in (%s)", stringBuilder.toString());
				}
			}
		}else {
			//单时间点的查询
			if(!TextUtils.isEmpty(dateSetted) && dateSetted.contains("_")){
				String[] stitch = dateSetted.split("_");
				if(stitch != null && stitch.length >= 2){
					datequery = "(date = ?)";
					dateList.add(stitch[1]);
				}
			}
		}

		Cursor cursor = null;
		try {
			sql = String.format(
					Locale.getDefault(),
					"select * from %s where cloudId = ?" + (TextUtils.isEmpty(datequery) ? "" : " and " + datequery),
					"Image_Analyze");

			// 参数顺序：cloudId 在前，其后为日期
			List<String> args = new ArrayList<>();
			// The cloudId placeholder comes first in the SQL text, so it must be the first bound
			// argument, followed by the dates in the same order as their placeholders.
			args.add(cloudId);
			args.addAll(dateList);
			cursor = m_DbCloud.rawQuery(sql, args.toArray(new String[0]));
			while (cursor.moveToNext()) {
				RemoteImageEntity img = new RemoteImageEntity();
				img.cloudId = cloudId;
				img.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
						"null","");
				img.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")),
						"null","");
				img.layerPic = cursor.getBlob(cursor.getColumnIndex("layer_pic"));
				img.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")),
						"null","");

				img.metaInfo = StringUtil.getString(cursor.getString(cursor.getColumnIndex("meta_info")),
						"null","");

				imgs.add(img);
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorInfo.append("getCloudRemoteImageFromCloud error: " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudRemoteImageFromCloud error: " + e.toString());
			bRet = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bRet;
	}


	//离线模式读取云服务中多时段增期数据
	public boolean getCloudRemoteImageFromDownCloudNew(String tableName, List<RemoteImageEntity> images,
																StringBuffer errorInfo){
		boolean bRet = true;
		if(TextUtils.isEmpty(tableName) || images == null) {
			return true;
		}
		errorInfo.setLength(0);
		images.clear();
		String sql;
		Cursor cursor = null;
		try {
			sql = String.format(Locale.getDefault(),
					"select id, date, image_path, meta_info from %s", tableName);

			cursor = m_DbCloudDownload.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				// 快照信息
				RemoteImageEntity img = new RemoteImageEntity();
				img.cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				img.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
						"null","");
				img.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")),
						"null","");

				img.imgPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("image_path")),
						"null","");

				img.metaInfo = StringUtil.getString(cursor.getString(cursor.getColumnIndex("meta_info")),
						"null","");

				String sql1 = String.format(Locale.getDefault(),
						"select layer_pic from %s where id = ?",tableName);
				Cursor cursor1 = m_DbCloudDownload.rawQuery(sql1, new String[]{String.valueOf(img.id)});
				// If several rows share the id, the last matching blob is kept; if none match,
				// layerPic keeps its default.
				while (cursor1.moveToNext()) {
					img.layerPic = cursor1.getBlob(cursor1.getColumnIndex("layer_pic"));
				}
				cursor1.close();
				images.add(img);
			}
			cursor.moveToNext();
		}catch (Exception e){
			e.printStackTrace();
			errorInfo.append("getCloudRemoteImageFromDownCloudNew  " + tableName + " error: " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudRemoteImageFromDownCloudNew  " + tableName + " error: " + e.toString());
			bRet = false;
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bRet;
	}

	//离线下载模式读取云服务中土地性质分析结果
	public boolean getCloudSdLandTypeFromDownCloud(List<SdLandTypeEntity> sdList, StringBuffer errorInfo){
		boolean bRet = true;
		// Unlike the other readers, this one clears errorInfo before the null check, so even an
		// early return leaves the buffer empty.
		errorInfo.setLength(0);
		if(sdList == null) {
			return true;
		}
		sdList.clear();
		String sql;
		Cursor cursor = null;
		try {
			String reTable = "SdLandType_Analyze";
			sql = String.format(Locale.getDefault(), "select * from %s", reTable);
			cursor = m_DbCloudDownload.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				SdLandTypeEntity sd = new SdLandTypeEntity();
				sd.cloudId =getCloudIdFromDbPath(m_DbCloudDownload);
				sd.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")),
						"null","");
				sd.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")),
						"null","");
				sd.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")),
						"null","");
				sd.code = StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")),
						"null","");
				sd.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
				// percent is read as a float here, while the matching value reader uses getDouble.
				sd.percent = cursor.getFloat(cursor.getColumnIndex("percent"));

				sdList.add(sd);
			}
		}catch (Exception e){
			e.printStackTrace();
			bRet = false;
			errorInfo.append("getCloudSdLandTypeFromDownCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext,errorInfo.toString());
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bRet;
	}

}
