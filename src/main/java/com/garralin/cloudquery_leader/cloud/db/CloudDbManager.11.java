/*
 * Reads cloud-query results from SQLite through two handles: the shared static m_DbCloud and the
 * per-instance m_DbCloudDownload. Neither handle is opened here, so the caller has to set it
 * before querying. A method that gets past its input checks clears its output list and msgBuf,
 * then builds a query with bound arguments and turns each cursor row into an entity. It returns
 * true on success; on failure it writes the error to msgBuf and returns false. Image lookups turn
 * a time selection into a date filter. Ownership lookups sum areas per owner department, and the
 * detail variant splits each department into 国有/集体/其他 entries.
 */
package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.OwnershipEntity;
import com.garralin.cloudquery_leader.cloud.bean.RemoteImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

/**
 * 查询操作
 *
 */
public class CloudDbManager {

	/**
	 * Static and volatile, so every instance shares one handle and a newly assigned handle is seen
	 * by other threads. Every query except getCloudOwnerFromDownCloudNew reads it, and a null
	 * handle makes rawQuery throw inside the try, so the method returns false.
	 */
	public static volatile SQLiteDatabase m_DbCloud;
	/**
	 * Read only by getCloudOwnerFromDownCloudNew, which also takes the cloud id from this
	 * database's path.
	 */
	public SQLiteDatabase m_DbCloudDownload = null;

	/**
	 * Passed to LogManager.saveErrLog when a query fails.
	 */
	private Context mContext;

	/**
	 * 查询云查图斑
	 * @param cloudid
	 * @param isSelectMultiDate
	 * @param time
	 * @param analyzeIds
	 * @param msgBuf
	 * @return
	 */
	public boolean getCloudMultiFarmFromCloud(String cloudid,boolean isSelectMultiDate, String time,List<ImageEntity> analyzeIds, StringBuffer msgBuf) {
		// An empty cloudid or a null list returns true before msgBuf and analyzeIds are cleared,
		// so the caller sees success and the list keeps its old contents.
		if(TextUtils.isEmpty(cloudid) || analyzeIds == null) {
			return true;
		}
		int columeIndex;
		int byteIndex;
		// Both outputs are reset so that results or errors from an earlier call do not mix with
		// this one.
		msgBuf.setLength(0);
		analyzeIds.clear();
		String where = "";
		List<String> args = new ArrayList<>();
		// cloudid is always the first bound argument, matching the first ? in "cloudId = ?"; date
		// values follow in the same order as their placeholders.
		args.add(cloudid);
		// When isSelectMultiDate is false, an empty time or one without '_' selects rows whose
		// date is null, '' or the text 'null'. Otherwise the part after the first '_' is matched
		// exactly. In multi mode an empty time leaves where empty, so the query becomes "1 = 0"
		// and returns no rows.
		if (isSelectMultiDate) {
			if (!TextUtils.isEmpty(time)) {
				List<String> ids = new ArrayList<>();
				// Entries are separated by "、" and the second '_'-separated part of each is kept.
				// For example "x_20200101、y_20210101、z" yields two ids, and "z" is dropped.
				String[] bhSplits = time.split("、");
				if (bhSplits != null && bhSplits.length > 0) {
					for (int i = 0; i < bhSplits.length; i++) {
						String[] splits = bhSplits[i].split("_");
						if (splits != null && splits.length >= 2) {
							ids.add(splits[1]);
						}
					}
				}

				StringBuilder build = new StringBuilder();
				Iterator<String> it = ids.iterator();
				// Each id adds one placeholder and one argument, so args stay aligned with the
				// placeholders.
				while (it.hasNext()) {
					String value = it.next();
					build.append("?");
					build.append(",");
					args.add(value);
				}
				// The trailing comma is removed, so two ids give "date in (?,?)". If no entry had
				// an underscore, where stays empty and the query matches nothing.
				if (build.length() > 0) {
					build.deleteCharAt(build.length() - 1);
					where = String.format("date in (%s)", build.toString());
				}
			}
		} else if (TextUtils.isEmpty(time) || !time.contains("_")) {
			where = "(date is null or date = '' or date = 'null')";
		} else {
			String[] splits = time.split("_");
			// A time that contains '_' can still split into fewer than two parts: "x_" gives ["x"]
			// because String.split drops trailing empty strings, so it falls back to undated rows.
			if (splits == null || splits.length < 2) {
				where = "(date is null or date = '' or date = 'null')";
			} else {
				where = "(date = ?)";
				args.add(splits[1]);
			}
		}
		Cursor cursor = null;
		try {
			// Only the table name goes through %s. The where text holds nothing but placeholders
			// and fixed literals, so every value from time reaches SQLite as a bound argument.
			String sql = String.format(Locale.getDefault(),
					"select * from %s where cloudId = ? and " + (TextUtils.isEmpty(where) ? "1 = 0" : where),
					"PrimeFarm_Analyze_Image");
			cursor = m_DbCloud.rawQuery(sql,args.toArray(new String[0]));
			while(cursor.moveToNext()){
				// cloudId comes from the argument, not from a column. The remaining fields are
				// read by column name, so the table's column order does not matter.
				ImageEntity imageEntity = new RemoteImageEntity();
				imageEntity.cloudId = cloudid;
				columeIndex = cursor.getColumnIndex("id");
				imageEntity.id = StringUtil.getString(cursor.getString(columeIndex),"null","");
				byteIndex = cursor.getColumnIndex("date");
				imageEntity.date = StringUtil.getString(cursor.getString(byteIndex),"null","");

				byteIndex = cursor.getColumnIndex("layer_pic");
				// layer_pic is read as raw bytes with getBlob and stored without conversion.
				imageEntity.layerPic = cursor.getBlob(byteIndex);

				byteIndex = cursor.getColumnIndex("image_path");
				imageEntity.imgPath = StringUtil.getString(cursor.getString(byteIndex),"null","");
				analyzeIds.add(imageEntity);
			}
		} catch (Exception e) {
			// Entities added before the failure stay in analyzeIds, so on false the list may be
			// partly filled.
			e.printStackTrace();
			msgBuf.append("getCloudMultiFarmFromCloud error: " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudMultiFarmFromCloud error: " + e.toString());

			return false;
		} finally {
			// Closing in finally covers the normal path, the early return false and any rethrow.
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * 查询云查数据
	 * @param analyzeType
	 * @param treeItems
	 * @param cloudid
	 * @param isSelectMultiDate
	 * @param time
	 * @param analyzeIds
	 * @param msgBuf
	 * @return
	 */
	public boolean getCloudMultiLandFromCloud(String analyzeType, List<CloudNode> treeItems, String cloudid, boolean isSelectMultiDate, String time,List<ImageEntity> analyzeIds, StringBuffer msgBuf) {
		// Same input checks and output reset as getCloudMultiFarmFromCloud, but this method reads
		// LandType_Analyze_Image and takes dates from resolved query items.
		if(TextUtils.isEmpty(cloudid) || analyzeIds == null) {
			return true;
		}
		msgBuf.setLength(0);
		analyzeIds.clear();
		String where = "";
		List<String> args = new ArrayList<>();
		args.add(cloudid);
		if (isSelectMultiDate) {
			if (!TextUtils.isEmpty(time)) {
				List<String> names = new ArrayList<>();
				// Each "、"-separated entry is resolved with
				// CloudUtil.getCloudQueryItemFromAnalyzeType using analyzeType and treeItems. Only
				// items with a non-empty getFormatedTime contribute a date, and if none resolve,
				// the query returns no rows.
				String[] typeSplits = time.split("、");
				if (typeSplits != null && typeSplits.length > 0) {
					int i;
					for (i = 0; i < typeSplits.length; i++) {
						String text = typeSplits[i];
						CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(text, analyzeType, treeItems);
						if (item != null && !TextUtils.isEmpty(item.getFormatedTime())) {
							names.add(item.getFormatedTime());
						}
					}
				}

				StringBuilder build = new StringBuilder();
				Iterator<String> it = names.iterator();
				while (it.hasNext()) {
					String value = it.next();
					build.append("?");
					build.append(",");
					args.add(value);
				}
				if (build.length() > 0) {
					build.deleteCharAt(build.length() - 1);
					where = String.format("date in (%s)", build.toString());
				}
			}
		} else {
			// In single mode an unresolved item or an empty formatted time falls back to undated
			// rows. The multi branch differs here: when nothing resolves, it returns nothing at
			// all.
			CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(time, analyzeType, treeItems);
			if(item != null && !TextUtils.isEmpty(item.getFormatedTime())){
				where = "(date = ?)";
				args.add(item.getFormatedTime());
			} else {
				where = "(date is null or date = '' or date = 'null')";
			}
		}

		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(),
					"select * from %s where cloudId = ? and " + (TextUtils.isEmpty(where) ? "1 = 0" : where),
					"LandType_Analyze_Image");
			// If m_DbCloud is null or the table is missing, the call throws, the exception is
			// caught below, and false is returned.
			cursor = m_DbCloud.rawQuery(sql,args.toArray(new String[0]));
			while(cursor.moveToNext()){
				ImageEntity imageEntity = new RemoteImageEntity();
				imageEntity.cloudId = cloudid;
				int columeIndex;
				int byteIndex;
				columeIndex = cursor.getColumnIndex("id");
				imageEntity.id = StringUtil.getString(cursor.getString(columeIndex),"null","");
				byteIndex = cursor.getColumnIndex("date");
				imageEntity.date = StringUtil.getString(cursor.getString(byteIndex),"null","");

				byteIndex = cursor.getColumnIndex("layer_pic");
				imageEntity.layerPic = cursor.getBlob(byteIndex);

				byteIndex = cursor.getColumnIndex("image_path");
				imageEntity.imgPath = StringUtil.getString(cursor.getString(byteIndex),"null","");
				analyzeIds.add(imageEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			msgBuf.append("getCloudMultiLandFromCloud error: " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudMultiLandFromCloud error: " + e.toString());

			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * 查询云查数据
	 * @param treeItems
	 * @param cloudid
	 * @param isSelectMultiDate
	 * @param time
	 * @param analyzeIds
	 * @param msgBuf
	 * @return
	 */
	public boolean getCloudMultiLandFromCloud(List<CloudNode> treeItems, String cloudid,boolean isSelectMultiDate, String time,List<ImageEntity> analyzeIds, StringBuffer msgBuf) {
		// Works like the overload above, but resolves entries through the two-argument
		// CloudUtil.getCloudQueryItemFromAnalyzeType, which takes no analyzeType.
		if(TextUtils.isEmpty(cloudid) || analyzeIds == null) {
			return true;
		}
		int columeIndex;
		int byteIndex;
		msgBuf.setLength(0);
		analyzeIds.clear();
		String where = "";
		List<String> args = new ArrayList<>();
		args.add(cloudid);
		if (isSelectMultiDate) {
			if (!TextUtils.isEmpty(time)) {
				List<String> names = new ArrayList<>();
				String[] typeSplits = time.split("、");
				if (typeSplits != null && typeSplits.length > 0) {
					int i;
					for (i = 0; i < typeSplits.length; i++) {
						String text = typeSplits[i];
						// Entries that resolve to no item or to an empty formatted time are
						// skipped, so the IN list may be shorter than the entry count.
						CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(text, treeItems);
						if (item != null && !TextUtils.isEmpty(item.getFormatedTime())) {
							names.add(item.getFormatedTime());
						}
					}
				}

				StringBuilder build = new StringBuilder();
				Iterator<String> it = names.iterator();
				while (it.hasNext()) {
					String value = it.next();
					build.append("?");
					build.append(",");
					args.add(value);
				}
				if (build.length() > 0) {
					build.deleteCharAt(build.length() - 1);
					where = String.format("date in (%s)", build.toString());
				}
			}
		} else {
			// An empty or unresolvable time selects rows whose date is null, '' or 'null'.
			CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(time, treeItems);
			if(item != null && !TextUtils.isEmpty(item.getFormatedTime())){
				where = "(date = ?)";
				args.add(item.getFormatedTime());
			} else {
				where = "(date is null or date = '' or date = 'null')";
			}
		}

		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(),
					"select * from %s where cloudId = ? and " + (TextUtils.isEmpty(where) ? "1 = 0" : where),
					 "LandType_Analyze_Image");
			cursor = m_DbCloud.rawQuery(sql,args.toArray(new String[0]));
			while(cursor.moveToNext()){
				ImageEntity imageEntity = new RemoteImageEntity();
				imageEntity.cloudId = cloudid;
				columeIndex = cursor.getColumnIndex("id");
				imageEntity.id = StringUtil.getString(cursor.getString(columeIndex),"null","");
				byteIndex = cursor.getColumnIndex("date");
				imageEntity.date = StringUtil.getString(cursor.getString(byteIndex),"null","");

				byteIndex = cursor.getColumnIndex("layer_pic");
				imageEntity.layerPic = cursor.getBlob(byteIndex);

				byteIndex = cursor.getColumnIndex("image_path");
				imageEntity.imgPath = StringUtil.getString(cursor.getString(byteIndex),"null","");
				analyzeIds.add(imageEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			msgBuf.append("getCloudMultiLandFromCloud error: " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudMultiLandFromCloud error: " + e.toString());

			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * 查询规划云查数据
	 * @param cloudid
	 * @param isSelectMultiDate
	 * @param time
	 * @param analyzeIds
	 * @param msgBuf
	 * @return
	 */
	public boolean getCloudMultiPlanFromCloud(String cloudid,boolean isSelectMultiDate, String time,List<ImageEntity> analyzeIds, StringBuffer msgBuf) {
		// Parses time like getCloudMultiFarmFromCloud but reads Plan_Analyze_Image.
		if(TextUtils.isEmpty(cloudid) || analyzeIds == null) {
			return true;
		}
		int columeIndex;
		int byteIndex;
		msgBuf.setLength(0);
		analyzeIds.clear();
		String where = "";
		List<String> args = new ArrayList<>();
		args.add(cloudid);
		if (isSelectMultiDate) {
			if (!TextUtils.isEmpty(time)) {
				List<String> ids = new ArrayList<>();
				// Only the part after the first underscore of each "、"-separated entry is used;
				// entries without an underscore are ignored.
				String[] bhSplits = time.split("、");
				if (bhSplits != null && bhSplits.length > 0) {
					for (int i = 0; i < bhSplits.length; i++) {
						String[] splits = bhSplits[i].split("_");
						if (splits != null && splits.length >= 2) {
							ids.add(splits[1]);
						}
					}
				}

				StringBuilder build = new StringBuilder();
				Iterator<String> it = ids.iterator();
				while (it.hasNext()) {
					String value = it.next();
					build.append("?");
					build.append(",");
					args.add(value);
				}
				if (build.length() > 0) {
					build.deleteCharAt(build.length() - 1);
					where = String.format("date in (%s)", build.toString());
				}
			}
		} else if (TextUtils.isEmpty(time) || !time.contains("_")) {
			where = "(date is null or date = '' or date = 'null')";
		} else {
			// This point is reached only when time contains '_'; the part after the first '_'
			// becomes the single date argument.
			String[] splits = time.split("_");
			if (splits == null || splits.length < 2) {
				where = "(date is null or date = '' or date = 'null')";
			} else {
				where = "(date = ?)";
				args.add(splits[1]);
			}
		}

		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(),
					"select * from %s where cloudId = ? and " + (TextUtils.isEmpty(where) ? "1 = 0" : where),
					 "Plan_Analyze_Image");
			cursor = m_DbCloud.rawQuery(sql,args.toArray(new String[0]));
			while(cursor.moveToNext()){
				ImageEntity imageEntity = new RemoteImageEntity();
				imageEntity.cloudId = cloudid;
				columeIndex = cursor.getColumnIndex("id");
				imageEntity.id = StringUtil.getString(cursor.getString(columeIndex),"null","");
				byteIndex = cursor.getColumnIndex("date");
				imageEntity.date = StringUtil.getString(cursor.getString(byteIndex),"null","");

				byteIndex = cursor.getColumnIndex("layer_pic");
				imageEntity.layerPic = cursor.getBlob(byteIndex);

				byteIndex = cursor.getColumnIndex("image_path");
				imageEntity.imgPath = StringUtil.getString(cursor.getString(byteIndex),"null","");
				analyzeIds.add(imageEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			msgBuf.append("getCloudMultiPlanFromCloud error: " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudMultiPlanFromCloud error: " + e.toString());

			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * 根据图斑id获取图斑编号
	 * @param ids
	 * @param bhs
	 * @param msgBuf
	 * @return
	 */
	public boolean getCloudNumsByIds(List<String> ids,List<String> bhs, StringBuffer msgBuf) {
		// msgBuf and bhs are used before the try, so a null for either one throws to the caller
		// instead of returning false.
		msgBuf.setLength(0);
		bhs.clear();
		Cursor cursor = null;
		try {
			StringBuilder build = new StringBuilder();
			List<String> args = new ArrayList<>();
			// A comma is added before every placeholder after the first, so three ids give
			// "?,?,?". String.valueOf turns a null element into the text "null", and a null ids
			// list throws inside the try, which returns false.
			for (String tmp : ids) {
				if (build.length() > 0) {
					build.append(",");
				}
				build.append("?");
				args.add(String.valueOf(tmp));
			}
			String sql = String.format(Locale.getDefault(), "select id, bh from basic where id in (%s)", build.toString());
			cursor = m_DbCloud.rawQuery(sql,args.toArray(new String[0]));
			// bhs follows the cursor's row order, not the order of ids. Empty or null bh values
			// are skipped, and an id listed twice matches its row only once, so bhs can be shorter
			// than ids.
			while(cursor.moveToNext()){
				String bh = cursor.getString(cursor.getColumnIndex("bh"));
				if (!TextUtils.isEmpty(bh)) {
					bhs.add(bh);
				}
			}
		} catch (Exception e) {
			// This method writes failures only to msgBuf and does not call LogManager.
			e.printStackTrace();
			msgBuf.append("getCloudNumsByIds error: " + e.toString());

			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * 获取下载的数据
	 * @param ownerEntity
	 * @param msgBuf
	 * @return
	 */
	public boolean getCloudOwnerFromDownCloudNew(List<OwnershipEntity> ownerEntity, StringBuffer msgBuf) {
		// A null list returns true without clearing msgBuf.
		if(ownerEntity == null) return true;
		msgBuf.setLength(0);
		ownerEntity.clear();
		Cursor cursor = null;

		try {
			String sql = String.format(Locale.getDefault(), "select * from %s", "Ownership_Analyze");
			// Reads every row of Ownership_Analyze from the downloaded database, with no filter by
			// id.
			cursor = m_DbCloudDownload.rawQuery(sql,null);
			while(cursor.moveToNext()){
				OwnershipEntity oe = new OwnershipEntity();
				// The cloud id comes from the download database's path via getCloudIdFromDbPath,
				// not from a column, and is looked up again for each row.
				String cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
				oe.cloudId = cloudId;
				int index;

				index = cursor.getColumnIndex("owner_dept_name");
				oe.name = StringUtil.getString(cursor.getString(index),"null","");

				index = cursor.getColumnIndex("owner_dept_code");
				oe.ownerDeptCode = StringUtil.getString(cursor.getString(index),"null","");

				index = cursor.getColumnIndex("locate_dept_name");
				oe.locateDeptName = StringUtil.getString(cursor.getString(index),"null","");

				index = cursor.getColumnIndex("locate_dept_code");
				oe.locateDeptCode = StringUtil.getString(cursor.getString(index),"null","");

				index = cursor.getColumnIndex("mj");
				oe.mj = cursor.getDouble(index);


				index = cursor.getColumnIndex("percent");
				oe.percent = cursor.getFloat(index);

				index = cursor.getColumnIndex("area_detail");
				String areaDetail = StringUtil.getString(cursor.getString(index),"null","");
				// area_detail is parsed as JSON, and each lx key is optional; a missing key leaves
				// that field as OwnershipEntity set it. For example, lx10 2.5, lx20 1.5, lx30 4
				// and lx40 0.5 give gyValue 4.0 and jtValue 4.5. Malformed JSON throws, and the
				// method returns false with earlier rows already in the list.
				if(!TextUtils.isEmpty(areaDetail)){
					JSONObject jo = new JSONObject(areaDetail);
					if(jo.has("lx10")){
						oe.gyOwnValue = jo.getDouble("lx10");
					}
					if(jo.has("lx20")){
						oe.gyUseValue = jo.getDouble("lx20");
					}
					if(jo.has("lx30")){
						oe.jtOwnValue = jo.getDouble("lx30");
					}
					if(jo.has("lx40")){
						oe.jtUseValue = jo.getDouble("lx40");
					}
					if(jo.has("lx99")){
						oe.otherValue = jo.getDouble("lx99");
					}

					oe.gyValue = oe.gyOwnValue + oe.gyUseValue;
					oe.jtValue = oe.jtOwnValue + oe.jtUseValue;
				}
				ownerEntity.add(oe);
			}
		} catch (Exception e) {
			// The exception message is used here, and the same msgBuf text is what gets logged.
			msgBuf.append("getCloudOwnerFromDownDb error: " + e.getMessage());
			LogManager.saveErrLog(mContext,msgBuf.toString());

			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * 获取权属详情
	 * @param item
	 * @param cloudid
	 * @param ownerEntity
	 * @param msgBuf
	 * @return
	 */
	public boolean getCloudOwnerValueDetailFromCloud(CloudQueryItem item,String cloudid,List<OwnershipEntity> ownerEntity,StringBuffer msgBuf)
	{
		//数据源为空,返回
		if (item == null || TextUtils.isEmpty(item.getTablename()) || cloudid == null || ownerEntity == null){
			// Without a table name or cloud id there is nothing to query, so true is returned and
			// the list and msgBuf keep their old contents.
			return true;
		}
		msgBuf.setLength(0);
		ownerEntity.clear();
		Cursor cursor = null;

		try
		{
			// The table name comes from item unbound, and only cloudid is a bound argument. Rows
			// with that id are grouped by owner_dept_name with seven summed columns, which are
			// read below by position 0 to 7, so reordering the select list means changing every
			// index.
			String sql = String.format(Locale.getDefault(),
					"select owner_dept_name, sum(mj), sum(percent), sum(gy_own_mj), sum(gy_use_mj), sum(jt_own_mj), sum(jt_use_mj), sum(other_mj) from %s where id = ? group by owner_dept_name",
					item.getTablename());

			cursor = m_DbCloud.rawQuery(sql,new String[]{cloudid});
			while(cursor.moveToNext()){
				OwnershipEntity oe = new OwnershipEntity();

				int index;
				index = 0;
				oe.name = StringUtil.getString(cursor.getString(index),"null","");

				index = 1;
				oe.mj = cursor.getDouble(index);
				// A department is skipped when its summed mj, formatted with
				// Constant.DF_CLOUD_RESULT_DISPLAY, is exactly "0.0"; which small areas reach that
				// text depends on that format's pattern.
				if (Constant.DF_CLOUD_RESULT_DISPLAY.format(oe.mj).equals("0.0")) continue;

				oe.value = oe.mj;

				index = 2;
				oe.percent = cursor.getFloat(index);

				index = 3;
				oe.gyOwnValue = cursor.getDouble(index);

				index = 4;
				oe.gyUseValue = cursor.getDouble(index);

				index = 5;
				oe.jtOwnValue = cursor.getDouble(index);

				index = 6;
				oe.jtUseValue = cursor.getDouble(index);

				index = 7;
				oe.otherValue = cursor.getDouble(index);

				oe.gyValue = oe.gyOwnValue + oe.gyUseValue;
				oe.jtValue = oe.jtOwnValue + oe.jtUseValue;

				// If none of the three group totals is positive, the department is added as one
				// entry. Otherwise only the positive groups are added, each named with a suffix
				// and without the parent entry. For example, gy_own 3, gy_use 1, jt 0 and other 2
				// give "name(国有)" with 4 and "name(其他)" with 2.
				if(!(oe.gyValue > 0) && !(oe.jtValue > 0) && !(oe.otherValue > 0)){
					ownerEntity.add(oe);
				}else{
					if(oe.gyValue > 0){
						// Sub-entries carry only name, mj and value; percent and the individual
						// ownership fields are not copied.
						OwnershipEntity oeSub = new OwnershipEntity();
						oeSub.name = oe.name + "(国有)";
						oeSub.mj = oe.gyValue;
						oeSub.value = oeSub.mj;
						ownerEntity.add(oeSub);
					}
					if(oe.jtValue > 0){
						OwnershipEntity oeSub = new OwnershipEntity();
						oeSub.name = oe.name + "(集体)";
						oeSub.mj = oe.jtValue;
						oeSub.value = oeSub.mj;
						ownerEntity.add(oeSub);
					}
					if(oe.otherValue > 0){
						OwnershipEntity oeSub = new OwnershipEntity();
						oeSub.name = oe.name + "(其他)";
						oeSub.mj = oe.otherValue;
						oeSub.value = oeSub.mj;
						ownerEntity.add(oeSub);
					}
				}


			}
		}
		catch (Exception e)
		{
			// msgBuf receives toString(), which includes the exception class, while the log
			// receives only getMessage().
			msgBuf.append("getCloudOwnerValueDetailFromCloud   " + e.toString());
			LogManager.saveErrLog(mContext,"getCloudOwnerValueDetailFromCloud error: " + e.getMessage());

			return false;
		}
		finally
		{
			if (cursor != null){
				cursor.close();
			}
		}

		return true;
	}

	/**
	 * 获取权属值
	 * @param cloudid
	 * @param ownerEntity
	 * @param msgBuf
	 * @return
	 */
	public boolean getCloudOwnerValueFromCloud(String cloudid,List<ValueEntity> ownerEntity,StringBuffer msgBuf)
	{
		// The list is typed ValueEntity but receives OwnershipEntity objects. A null cloudid or
		// list returns true without clearing anything.
		if (cloudid == null || ownerEntity == null){
			return true;
		}

		msgBuf.setLength(0);
		ownerEntity.clear();
		Cursor cursor = null;

		try
		{
			// Uses the same grouping as getCloudOwnerValueDetailFromCloud, but with the table
			// fixed to Ownership_Analyze and without other_mj, so indexes run only to 6.
			String sql = String.format(Locale.getDefault(),
					"select owner_dept_name, sum(mj), sum(percent), sum(gy_own_mj), sum(gy_use_mj), sum(jt_own_mj), sum(jt_use_mj) from %s where id = ? group by owner_dept_name",
					"Ownership_Analyze");
			cursor = m_DbCloud.rawQuery(sql,new String[]{cloudid});

			while(cursor.moveToNext()){
				OwnershipEntity oe = new OwnershipEntity();

				int index;

				index = 0;
				oe.name = StringUtil.getString(cursor.getString(index),"null","");

				index = 1;
				oe.mj = cursor.getDouble(index);
				// Departments whose summed mj formats to "0.0" are left out of the result.
				if (Constant.DF_CLOUD_RESULT_DISPLAY.format(oe.mj).equals("0.0")) continue;

				oe.value = oe.mj;

				index = 2;
				oe.percent = cursor.getFloat(index);

				index = 3;
				oe.gyOwnValue = cursor.getDouble(index);

				index = 4;
				oe.gyUseValue = cursor.getDouble(index);

				index = 5;
				oe.jtOwnValue = cursor.getDouble(index);

				index = 6;
				oe.jtUseValue = cursor.getDouble(index);

				// Each department is added whole, with no 国有/集体 split, and gyValue and jtValue are
				// not computed here.
				ownerEntity.add(oe);
			}
		}
		catch (Exception e)
		{
			msgBuf.append("getCloudOwnerFromCloud   " + e.toString());
			// On failure false is returned, and rows added before the error stay in the list.
			LogManager.saveErrLog(mContext,"getCloudOwnerValueFromCloud error: " + e.getMessage());

			return false;
		}
		finally
		{
			if (cursor != null){
				cursor.close();
			}
		}
		return true;
	}

}
