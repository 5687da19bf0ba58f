/*
 * Writes cloud analysis results into a shared SQLite database and reads some of them back. Most
 * single-entity imports delete any row with the same cloudId and id and then insert a new one.
 * Each list overload loops over its single-entity version and returns false if any item failed.
 * The read methods look up one satellite-imagery row as JSON, load a user's query list from the
 * Basic table, or check whether any query is still analysing. Every method uses the static
 * m_DbCloud, which must be open before any call, and most report failures through a
 * caller-supplied StringBuffer that they clear first.
 */
package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_leader.cloud.bean.AggregateImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydpzEntity;
import com.garralin.cloudquery_leader.cloud.bean.CqtdcbEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzfxEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzyhEntity;
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

public class CloudDbManager {
	/**
	 * One connection shared by every instance. Nothing in this class assigns it, so it must be set
	 * before any method runs, since each one dereferences it directly.
	 */
	public static volatile SQLiteDatabase m_DbCloud;
	/**
	 * Used only as the context passed to LogManager.saveErrLog when an error is logged.
	 */
	private Context mContext;

	/**
	 * Returns a JSONObject holding hasSatellite plus the matched row's columns. When no row
	 * matches, the object holds only hasSatellite = false. All three keys are bound as text: a
	 * null wkt becomes the string "null", and a lon of 116.4 becomes "116.4".
	 */
	public JSONObject getSatelliteImagery(String wkt, Double lon, Double lat, StringBuffer errMsg)
	{
		errMsg.setLength(0);

		String sql = "select * from satelliteImagery where wkt = ? and lon = ? and lat = ? limit 1";
		// The query runs outside the try, so a failure here throws to the caller instead of
		// filling errMsg.
		Cursor cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(wkt), String.valueOf(lon), String.valueOf(lat)});

		JSONObject json = new JSONObject();
		try
		{
			// Set first so that a missing row, or an exception during the copy below, leaves the
			// flag false even if some other keys were already added.
			json.put("hasSatellite", false);

			if(cursor.moveToNext()) {
  			String id = cursor.getString(cursor.getColumnIndex("requestId"));
				String url = cursor.getString(cursor.getColumnIndex("imageUrl"));
				String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
				String location = cursor.getString(cursor.getColumnIndex("location"));
				String cloudResultId = cursor.getString(cursor.getColumnIndex("cloudResultId"));
  			
  			String lonStr = cursor.getString(cursor.getColumnIndex("lon"));
  			String latStr = cursor.getString(cursor.getColumnIndex("lat"));
  			String tbmj = cursor.getString(cursor.getColumnIndex("tbmj"));
  			String _wkt = cursor.getString(cursor.getColumnIndex("wkt"));
					json.put("requestId", id);
					json.put("imageUrl", url);

					json.put("lon", lonStr);
					json.put("lat", latStr);
					json.put("tbmj", tbmj);
					json.put("wkt", _wkt);

					json.put("localPath", localPath);
					json.put("location", location);
					json.put("cloudResultId", cloudResultId);

					// Set last, so the flag is true only after every column above was copied
					// without an exception.
					json.put("hasSatellite", true);
				}

		}
		catch (Exception e)
		{
			// append(Object) stores e.toString(), which includes the exception class name as well
			// as its message.
			errMsg.append(e);
		}
		finally
		{
			cursor.close();
		}

		return json;
	}

	/**
	 * A null entity, or an empty cloudId or id, counts as success and leaves errMsg untouched.
	 * Otherwise the row is replaced by a delete followed by an insert. These are two separate
	 * statements, so if the insert fails, the deleted row stays gone and false is returned.
	 */
	public boolean importCloudAggregateImageNew(AggregateImageEntity entity, StringBuffer errMsg)
	{
		if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id))
			return true;

		errMsg.setLength(0);

		try {
			String sql = String.format(
					"delete from %s where cloudId = ? and id = ?",
					"Aggregate_Analyze_Image"
			);

			m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
		} catch (Exception e) {
			errMsg.append("删除综合分析截图结果失败：" + e.getMessage());
			LogManager.saveErrLog(mContext, "删除综合分析截图结果失败：" + e.getMessage());
			return false;
		}

		try {
			// imageSubType is written into the SQL text through %d, so it must be an integral
			// value. The other six values are bound through the placeholders.
			String sql = String.format(Locale.getDefault(),
					"insert into %s(id, cloudId, analyze_name, image_type, layer_pic, image_path, image_subtype) values (?, ?, ?,  ?, ?, ?, %d)",
					"Aggregate_Analyze_Image",
					entity.imageSubType
			);

			Object[] objs = new Object[6];
			objs[0] = entity.id;
			objs[1] = entity.cloudId;
			// String.valueOf turns a null into the text "null". layerPic is passed unconverted, so
			// its own type decides how it is bound.
			objs[2] = String.valueOf(entity.analyzeName);
			objs[3] = String.valueOf(entity.imageType);
			objs[4] = entity.layerPic;
			objs[5] = String.valueOf(entity.imgPath);
			m_DbCloud.execSQL(sql, objs);

		} catch (Exception e) {
			errMsg.append("importCloudAggregateImageNew error: " + e.toString());
			LogManager.saveErrLog(mContext, "importCloudAggregateImageNew error: " + e.toString());
			return false;
		}

		return true;
	}

	/**
	 * Each item gets its own buffer because the single-entity call clears its buffer at the start.
	 * Messages from all failing items are concatenated, and processing continues past a failure.
	 */
	public boolean importCloudAggregateImageNew(List<AggregateImageEntity> entities, StringBuffer errMsg)
	{
		if(CollectionUtil.isEmpty(entities))
			return true;

		errMsg.setLength(0);

		boolean allOk = true;
		for(AggregateImageEntity entity : entities) {
			StringBuffer itemErr = new StringBuffer();
			if(!importCloudAggregateImageNew(entity, itemErr)) {
				allOk = false;
				errMsg.append(itemErr);
			}
		}

		return allOk;
	}

	/**
	 * Same delete-then-insert replacement as the image import, here for Aggregate_Analyze rows.
	 * Both the name and the content go through String.valueOf, so a null is stored as "null".
	 */
	public boolean importCloudAggregateNew(AggregateEntity entity, StringBuffer errMsg)
	{
		if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id))
			return true;

		errMsg.setLength(0);

		try {
			String sql = String.format(
					"delete from %s where cloudId = ? and id = ?",
					"Aggregate_Analyze"
			);

			m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
		} catch (Exception e) {
			errMsg.append("删除综合分析结果失败：" + e.getMessage());
			LogManager.saveErrLog(mContext, "删除综合分析结果失败：" + e.getMessage());
			return false;
		}

		try {
			String sql = String.format(Locale.getDefault(),
					"insert into %s(id, cloudId, analyze_name, content) values (?, ?, ?,  ?)",
					"Aggregate_Analyze"
			);

			m_DbCloud.execSQL(sql, new Object[]{
					entity.id,
					entity.cloudId,
					String.valueOf(entity.analyzeName),
					String.valueOf(entity.content)
			});

		} catch (Exception e) {
			errMsg.append("importCloudAggregateNew error: " + e.toString());
			LogManager.saveErrLog(mContext, "importCloudAggregateNew error: " + e.toString());
			return false;
		}

		return true;
	}

	/**
	 * Passes errMsg itself to each call. The single-entity method clears that buffer whenever it
	 * gets past its null and empty-id check.
	 */
	public boolean importCloudAggregateNew(List<AggregateEntity> entities, StringBuffer errMsg)
	{
		if(CollectionUtil.isEmpty(entities))
			return true;

		errMsg.setLength(0);

		boolean allOk = true;
		for(AggregateEntity entity : entities) {
			if(!importCloudAggregateNew(entity, errMsg))
				allOk = false;
		}

		return allOk;
	}

	/**
	 * Replaces the DZFX_Analyze row for this cloudId and id. If the delete fails, the method
	 * returns false before any insert is tried.
	 */
	public boolean importCloudDzfx(DzfxEntity entity, StringBuffer errMsg)
	{
		if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id))
			return true;

		errMsg.setLength(0);

		try {
			String sql = String.format(
					"delete from %s where cloudId = ? and id = ?",
					"DZFX_Analyze"
			);

			m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
		} catch (Exception e) {
			errMsg.append("删除原有地灾风险分析结果失败：" + e.getMessage());
			LogManager.saveErrLog(mContext, "删除原有地灾风险分析结果失败：" + e.getMessage());
			return false;
		}

		try {
			// Locale.US keeps the decimal separator a dot whatever the device locale is. With %f,
			// an mj of 12.5 is written as 12.500000, and six decimal places are kept.
			String sql = String.format(Locale.US,
					"insert into %s(id, cloudId, date, level, area, percent) values (?, ?, ?, ?, %f, %f)",
					"DZFX_Analyze",
					entity.mj,
					entity.percent
			);

			m_DbCloud.execSQL(sql, new Object[]{
					entity.id,
					entity.cloudId,
					String.valueOf(entity.date),
					String.valueOf(entity.level)
			});
		} catch (Exception e) {
			errMsg.append("importCloudDzfx error: " + e.getMessage());
			LogManager.saveErrLog(mContext, "importCloudDzfx error: " + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Returns false if any entity failed, but keeps going through the rest of the list.
	 */
	public boolean importCloudDzfx(List<DzfxEntity> entities, StringBuffer errMsg)
	{
		if(CollectionUtil.isEmpty(entities))
			return true;

		errMsg.setLength(0);

		boolean allOk = true;
		for(DzfxEntity entity : entities) {
			if(!importCloudDzfx(entity, errMsg))
				allOk = false;
		}

		return allOk;
	}

	/**
	 * Same replacement pattern for DZYH_Analyze rows. Here count is formatted into the SQL with
	 * %d, and the other five values are bound.
	 */
	public boolean importCloudDzyh(DzyhEntity entity, StringBuffer errMsg)
	{
		if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id))
			return true;

		errMsg.setLength(0);

		try {
			String sql = String.format(
					"delete from %s where cloudId = ? and id = ?",
					"DZYH_Analyze"
			);

			m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
		} catch (Exception e) {
			errMsg.append("删除原有地灾隐患分析结果失败：" + e.getMessage());
			LogManager.saveErrLog(mContext, "删除原有地灾隐患分析结果失败：" + e.getMessage());
			return false;
		}

		try {
			String sql = String.format(Locale.getDefault(),
					"insert into %s(id, cloudId, date, name, lx, count) values (?, ?, ?, ?, ?, %d)",
					"DZYH_Analyze",
					entity.count
			);

			m_DbCloud.execSQL(sql, new Object[]{
					entity.id,
					entity.cloudId,
					String.valueOf(entity.date),
					String.valueOf(entity.name),
					String.valueOf(entity.lx)
			});
		} catch (Exception e) {
			errMsg.append("importCloudDzyh error: " + e.getMessage());
			LogManager.saveErrLog(mContext, "importCloudDzyh error: " + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Shares errMsg with each single-entity call, in the same way as the other list overloads.
	 */
	public boolean importCloudDzyh(List<DzyhEntity> entities, StringBuffer errMsg)
	{
		if(CollectionUtil.isEmpty(entities))
			return true;

		errMsg.setLength(0);

		boolean allOk = true;
		for(DzyhEntity entity : entities) {
			if(!importCloudDzyh(entity, errMsg))
				allOk = false;
		}

		return allOk;
	}



	/**
	 * Unlike the other imports, this one clears errMsg before its input check and checks only
	 * cloudId. It issues no delete first, so each call adds one insert. The entity's cloudId is
	 * stored in the id column.
	 */
	public boolean importCloudFarmNew(PlanFarmEntity entity, StringBuffer errMsg)
	{
		errMsg.setLength(0);

		if (entity == null || TextUtils.isEmpty(entity.cloudId))
			return true;

		try {
			// mj and percent are formatted with six decimals in Locale.US. type and date are bound
			// as text.
			String sql = String.format(Locale.US,
					"insert into %s(id, type, mj, percent, date) values (?, ?, %f, %f, ?)",
					"PrimeFarm_Analyze",
					entity.mj,
					entity.percent
			);

			m_DbCloud.execSQL(sql, new Object[]{
					entity.cloudId,
					String.valueOf(entity.type),
					String.valueOf(entity.date)
			});

		} catch (Exception e) {
			errMsg.append("importCloudFarmNew  " + e.toString());
			LogManager.saveErrLog(mContext, "importCloudFarmNew error：" + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Replaces the CqJsydgy_Analyze row for this cloudId and id. The three area figures go into
	 * the SQL through %f, and seven text values are bound, including year.
	 */
	public boolean importCloudCqJsydgy(CqJsydgyEntity entity, StringBuffer errMsg)
	{
		if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id))
			return true;

		errMsg.setLength(0);

		try {
			String sql = String.format(
					"delete from %s where cloudId = ? and id = ?",
					"CqJsydgy_Analyze"
			);

			m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
		} catch (Exception e) {
			errMsg.append("删除原有建设用地供应分析结果失败：" + e.getMessage());
			LogManager.saveErrLog(mContext, "删除原有建设用地供应分析结果失败：" + e.getMessage());
			return false;
		}

		try {
			String sql = String.format(Locale.US,
					"insert into %s(id, cloudId, date, xmmc, pzwh, tdyt, year, mj, zmj, percent) values (?, ?, ?, ?, ?, ?, ?, %f, %f, %f)",
					"CqJsydgy_Analyze",
					entity.mj,
					entity.zmj,
					entity.percent
			);

			// The order of these values must follow the first seven columns in the insert list.
			// The last three columns come from the format arguments instead.
			m_DbCloud.execSQL(sql, new Object[]{
					entity.id,
					entity.cloudId,
					String.valueOf(entity.date),
					String.valueOf(entity.xmmc),
					String.valueOf(entity.pzwh),
					String.valueOf(entity.tdyt),
					String.valueOf(entity.year)
			});
		} catch (Exception e) {
			errMsg.append("importCloudCqJsydgy error: " + e.getMessage());
			LogManager.saveErrLog(mContext, "importCloudCqJsydgy error: " + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Returns false when any entity fails. Later entities are still imported.
	 */
	public boolean importCloudCqJsydgy(List<CqJsydgyEntity> entities, StringBuffer errMsg)
	{
		if(CollectionUtil.isEmpty(entities))
			return true;

		errMsg.setLength(0);

		boolean allOk = true;
		for(CqJsydgyEntity entity : entities) {
			if(!importCloudCqJsydgy(entity, errMsg))
				allOk = false;
		}

		return allOk;
	}

	/**
	 * Same replacement pattern for CqJsydpz_Analyze. Six bound text values are followed by mj, zmj
	 * and percent formatted with %f.
	 */
	public boolean importCloudCqJsydpz(CqJsydpzEntity entity, StringBuffer errMsg)
	{
		if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id))
			return true;

		errMsg.setLength(0);

		try {
			String sql = String.format(
					"delete from %s where cloudId = ? and id = ?",
					"CqJsydpz_Analyze"
			);

			m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
		} catch (Exception e) {
			errMsg.append("删除原有建设用地批准分析结果失败：" + e.getMessage());
			LogManager.saveErrLog(mContext, "删除原有建设用地批准分析结果失败：" + e.getMessage());
			return false;
		}

		try {
			String sql = String.format(Locale.US,
					"insert into %s(id, cloudId, date, xmmc, pzwh, pzsj, mj, zmj, percent) values (?, ?, ?, ?, ?, ?, %f, %f, %f)",
					"CqJsydpz_Analyze",
					entity.mj,
					entity.zmj,
					entity.percent
			);

			m_DbCloud.execSQL(sql, new Object[]{
					entity.id,
					entity.cloudId,
					String.valueOf(entity.date),
					String.valueOf(entity.xmmc),
					String.valueOf(entity.pzwh),
					String.valueOf(entity.pzsj)
			});
		} catch (Exception e) {
			errMsg.append("importCloudCqJsydpz error: " + e.getMessage());
			LogManager.saveErrLog(mContext, "importCloudCqJsydpz error: " + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Loops over the single-entity import and combines the results. An empty or null list counts
	 * as success.
	 */
	public boolean importCloudCqJsydpz(List<CqJsydpzEntity> entities, StringBuffer errMsg)
	{
		if(CollectionUtil.isEmpty(entities))
			return true;

		errMsg.setLength(0);

		boolean allOk = true;
		for(CqJsydpzEntity entity : entities) {
			if(!importCloudCqJsydpz(entity, errMsg))
				allOk = false;
		}

		return allOk;
	}

	/**
	 * Same replacement pattern for Cqtdcb_Analyze. The bound values are date, cbjgmc, cbpwh and
	 * cblx, after id and cloudId.
	 */
	public boolean importCloudCqtdcb(CqtdcbEntity entity, StringBuffer errMsg)
	{
		if (entity == null || TextUtils.isEmpty(entity.cloudId) || TextUtils.isEmpty(entity.id))
			return true;

		errMsg.setLength(0);

		try {
			String sql = String.format(
					"delete from %s where cloudId = ? and id = ?",
					"Cqtdcb_Analyze"
			);

			m_DbCloud.execSQL(sql, new Object[]{entity.cloudId, entity.id});
		} catch (Exception e) {
			errMsg.append("删除原有土地储备分析结果失败：" + e.getMessage());
			LogManager.saveErrLog(mContext, "删除原有土地储备分析结果失败：" + e.getMessage());
			return false;
		}

		try {
			String sql = String.format(Locale.US,
					"insert into %s(id, cloudId, date, cbjgmc, cbpwh, cblx, mj, zmj, percent) values (?, ?, ?, ?, ?, ?, %f, %f, %f)",
					"Cqtdcb_Analyze",
					entity.mj,
					entity.zmj,
					entity.percent
			);

			m_DbCloud.execSQL(sql, new Object[]{
					entity.id,
					entity.cloudId,
					String.valueOf(entity.date),
					String.valueOf(entity.cbjgmc),
					String.valueOf(entity.cbpwh),
					String.valueOf(entity.cblx)
			});
		} catch (Exception e) {
			errMsg.append("importCloudCqtdcb error: " + e.getMessage());
			LogManager.saveErrLog(mContext, "importCloudCqtdcb error: " + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Returns false if any item's delete or insert failed.
	 */
	public boolean importCloudCqtdcb(List<CqtdcbEntity> entities, StringBuffer errMsg)
	{
		if(CollectionUtil.isEmpty(entities))
			return true;

		errMsg.setLength(0);

		boolean allOk = true;
		for(CqtdcbEntity entity : entities) {
			if(!importCloudCqtdcb(entity, errMsg))
				allOk = false;
		}

		return allOk;
	}


	/// 获取VIP版本下导入数据

	public boolean getVipCloudQuerysFromDb(String username,
										   List<BaseCloudService> outputs_query,
										   StringBuffer errMsg) {

		// Unlike the other methods, this one accepts a null errMsg. It is checked before every
		// use.
		if (errMsg!=null) {
			errMsg.setLength(0);
		}

		// An empty username or a null list returns true and leaves the list unchanged.
		if (TextUtils.isEmpty(username) || outputs_query==null)
			return true;

		// The list is cleared before the query runs, so it is replaced rather than appended to. If
		// an error occurs mid-read, it keeps only the rows added so far.
		outputs_query.clear();

		Cursor cursor = null;
		try {
			// Selects the Basic rows whose parentId equals username, oldest requestTime first.
			String sql = String.format(Locale.getDefault(), "select * from %s where parentId = ? order by requestTime asc",
					"Basic");
			cursor = m_DbCloud.rawQuery(sql, new String[]{username});

			while (cursor.moveToNext()) {
				BaseCloudService gc_query = new BaseCloudService();
				gc_query.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
				// Taken from the argument rather than the column. The where clause guarantees the
				// two are the same.
				gc_query.parentId = username;
				gc_query.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));

				gc_query.analyzeType_exchange = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType")), "null", "");

				// Runs after analyzeType_exchange is filled, which is before the fallback below
				// reads that field.
				gc_query.removeDuplicate();//去重

				gc_query.analyzeType_choose = StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType_choose")), "null", "");
				// When the stored choice is empty, it is derived from the exchange value.
				if (TextUtils.isEmpty(gc_query.analyzeType_choose)) {
					gc_query.analyzeType_choose = getDisplayAnalyzeTypeFromExchange(gc_query.analyzeType_exchange);
				}

				gc_query.resultTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("resultTime")), "null", "");
				gc_query.requestTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");

				outputs_query.add(gc_query);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (errMsg!=null)
				errMsg.append("getVipCloudQuerysFromDb error: "+ex.getMessage());

			LogManager.saveErrLog(mContext, "getVipCloudQuerysFromDb error: "+ex.getMessage());

			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * Returns true if at least one Basic row has analyze_state 0. An error also returns false, so
	 * the caller has to check errMsg to tell "none found" apart from a failure. Unlike the other
	 * methods, this one does not log its errors through LogManager.
	 */
	public boolean hasAnalysingCloud(StringBuffer errMsg){
		boolean hasQuery = false;
		errMsg.setLength(0);

		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(), "select * from %s where analyze_state = %d",
					"Basic",
					0);
			cursor = m_DbCloud.rawQuery(sql, null);

			// A single row is enough, so only the first row is examined.
			if(cursor.moveToNext()){
				hasQuery = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			errMsg.append("hasAnalysingCloud error: "+ex.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return hasQuery;
	}

}
