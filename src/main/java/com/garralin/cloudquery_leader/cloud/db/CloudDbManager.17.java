/*
 * Reads saved query records from the SQLite table "Basic" through the static database handle and
 * turns its rows into CloudService objects grouped under a CloudServiceRoot by requestId. The
 * first two methods fill one root for a given requestId. One keeps every unmarked row, sorted by
 * tag rank. The other keeps the newest row for each distinct tag, but only when that tag overlaps
 * a tag from the application's node lists. The third method builds a page of roots, applying
 * search, source, favorite, sort and paging filters. Each method reports failure through its
 * boolean result and the StringBuffer, logs it, and needs m_DbCloud open and mContext set before
 * being called.
 */
package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CloudDbManager {
	/**
	 * Shared by every query here. If it is still null, rawQuery throws inside the try and the call
	 * returns false with the exception text in strRet.
	 */
	public static volatile SQLiteDatabase m_DbCloud;
	/**
	 * Used for error logging and, through getApplicationContext, to reach the SurveyApp node
	 * lists; that cast throws unless the application object is a SurveyApp.
	 */
	private Context mContext;

	/**
	 * 查询cloudquery
	 * @param cloudServiceRoot
	 */
	public boolean getRootCloudQueryFromDbByRequestId(CloudServiceRoot cloudServiceRoot,
														StringBuffer strRet){
		// This message is appended to whatever strRet already holds, because the reset of strRet
		// happens after this check.
		if(cloudServiceRoot == null){
			strRet.append("getRootCloudQueryFromDbByRequestId error: cloudServiceRoot cannot be null");
			return false;
		}
		strRet.setLength(0);
		if(cloudServiceRoot.getCloudServices() != null){
			cloudServiceRoot.getCloudServices().clear();
		}
		Cursor Cur = null;;
		try {
			// Rows with f_mark 1 are excluded and the newest requestTime comes first. The table
			// name and mark are formatted into the text, while requestId is bound as a parameter.
			String sql = String.format(Locale.getDefault(), "select * from %s where requestId = ? and f_mark != %d order by requestTime desc ", "Basic",1);
			 Cur = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(cloudServiceRoot.getRequestId())});
			while (Cur.moveToNext()) {
				CloudService service = new CloudService();
				service.id = StringUtil.getString(Cur.getString(Cur.getColumnIndex("id")), "null", "");
				service.nodeId = StringUtil.getString(Cur.getString(Cur.getColumnIndex("nodeId")), "null", "");
				service.requestId =  StringUtil.getString(Cur.getString(Cur.getColumnIndex("requestId")), "null", "");
				service.tag =  StringUtil.getString(Cur.getString(Cur.getColumnIndex("tag")), "null", "");
				service.state = Cur.getInt(Cur.getColumnIndex("analyze_state"));
				service.bh = StringUtil.getString(Cur.getString(Cur.getColumnIndex("bh")), "null", "");
				service.requestTime = StringUtil.getString(Cur.getString(Cur.getColumnIndex("requestTime")), "null", "");
				service.isLongPolygon = Cur.getInt(Cur.getColumnIndex("long_ploygon"))==1;
				service.analyzeType_exchange =  StringUtil.getString(Cur.getString(Cur.getColumnIndex("analyzeType")), "null", "");
				// Runs after analyzeType_exchange is filled, so it sees that value, and before the
				// remaining fields are read.
				service.removeDuplicate();
				service.typeMark = Cur.getInt(Cur.getColumnIndex("f_mark"));
				service.locationName = StringUtil.getString(Cur.getString(Cur.getColumnIndex("locationName")), "null", "");
				service.fromId = StringUtil.getString(Cur.getString(Cur.getColumnIndex("fromId")), "null", "");
				service.isFavorite = Cur.getInt(Cur.getColumnIndex("isFavorite"))==1;
				cloudServiceRoot.getCloudServices().add(service);
			}

			if(CollectionUtil.isNotEmpty(cloudServiceRoot.getCloudServices())){	//sort!!!
				// A service's rank is the index of the last entry here that its tag contains, and
				// a tag matching no entry gets rank 0, the same as the first entry. Example:
				// "省级基础查询" contains "省级基础" (index 0) and "基础查询" (index 2), so the later match wins
				// and its rank is 2.
				final String[] tags = {"省级基础", "省级高级", "基础查询", "专题", "高级查询", "省级时序", "时序查询"};
				Collections.sort(cloudServiceRoot.getCloudServices(), new Comparator<CloudService>() {
					@Override
					public int compare(CloudService o1, CloudService o2) {
						int o1Index = 0;
						int o2Index = 0;
						for(int i = 0; i < tags.length; i++){
							if(o1.tag.contains(tags[i])){
								o1Index = i;
							}
							if(o2.tag.contains(tags[i])){
								o2Index = i;
							}
						}
						// Ranks lie in 0..6, so the subtraction cannot overflow. Collections.sort
						// is stable, so services of equal rank keep the requestTime-descending
						// order from the query.
						return o1Index - o2Index;
					}
				});
				// After sorting, the lowest-ranked service supplies the root's name, time,
				// address, source id and favorite flag.
				CloudService service = cloudServiceRoot.getCloudServices().get(0);
				cloudServiceRoot.setName(service.bh);
				cloudServiceRoot.setTime(service.requestTime);
				cloudServiceRoot.setAddress(service.locationName);
				cloudServiceRoot.setFromId(service.fromId);
				cloudServiceRoot.setFavorite(service.isFavorite);
			}
		} catch (Exception e) {
			strRet.append("getRootCloudQueryFromDbByRequestId error: ");
			strRet.append(e.toString());
			LogManager.saveErrLog(mContext, "getRootCloudQuerysFromDb error: " + e.getMessage());
			return false;
		} finally{
			if(Cur!= null){
				Cur.close();
			}
		}
		return  true;
	}

	/**
	 * For each distinct unmarked tag of the request, reads only its newest row and keeps it if the
	 * tag overlaps a node-list tag. Non-empty header fields from that row are copied onto the
	 * root, so the last tag processed wins.
	 */
	public boolean getRootCloudQueryFromDbByRequestId1(CloudServiceRoot cloudServiceRoot,
														StringBuffer strRet){
		if(cloudServiceRoot == null){
			strRet.append("getRootCloudQueryFromDbByRequestId error: cloudServiceRoot cannot be null");
			return false;
		}
		strRet.setLength(0);
		if(cloudServiceRoot.getCloudServices() != null){
			cloudServiceRoot.getCloudServices().clear();
		}
		Cursor tagCursor = null, Cur = null;;
		try {
			String sql = String.format(Locale.getDefault(), "select distinct(tag) from %s where requestId = ? and f_mark != %d", "Basic",1);
			tagCursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(cloudServiceRoot.getRequestId())});
			while(tagCursor.moveToNext()){
				String tag = StringUtil.getString(tagCursor.getString(0), "null", "");
				if(!TextUtils.isEmpty(tag)){
					sql = String.format(Locale.getDefault(), "select * from %s where requestId = ? and tag = ? and f_mark != %d order by requestTime desc limit 1", "Basic",1);
					// The previous tag's cursor is closed before the variable is reused, so only
					// the last one is left for finally.
					if(Cur != null){
						Cur.close();
					}
					Cur = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(cloudServiceRoot.getRequestId()), tag});
					// "limit 1" and the break at the end mean this body runs at most once per tag.
					while (Cur.moveToNext()) {
						CloudService service = new CloudService();
						service.id = StringUtil.getString(Cur.getString(Cur.getColumnIndex("id")), "null", "");
						service.nodeId = StringUtil.getString(Cur.getString(Cur.getColumnIndex("nodeId")), "null", "");
						service.requestId =  StringUtil.getString(Cur.getString(Cur.getColumnIndex("requestId")), "null", "");
						service.tag =  StringUtil.getString(Cur.getString(Cur.getColumnIndex("tag")), "null", "");
						service.state = Cur.getInt(Cur.getColumnIndex("analyze_state"));
						service.bh = StringUtil.getString(Cur.getString(Cur.getColumnIndex("bh")), "null", "");
						service.requestTime = StringUtil.getString(Cur.getString(Cur.getColumnIndex("requestTime")), "null", "");
						service.resultTime = StringUtil.getString(Cur.getString(Cur.getColumnIndex("resultTime")), "null", "");
						service.isLongPolygon = Cur.getInt(Cur.getColumnIndex("long_ploygon"))==1;
						service.typeMark = Cur.getInt(Cur.getColumnIndex("f_mark"));

						SurveyApp application = (SurveyApp) mContext.getApplicationContext();
						// The query already excludes f_mark 1, so typeMark is never 1 here and the
						// cloud node list is the one used.
						List<CloudTag> tags = CloudUtil.getCloudTagsFromNodes(service.typeMark == 1 ? application.getAnalyseNodeList():application.getCloudNodeList());
						if(CollectionUtil.isEmpty(tags)){
							continue;
						}
						boolean find = false;
						for (CloudTag t : tags){
							// A match is substring containment in either direction. Example: the
							// node tag "省级基础查询" matches the row tag "基础查询".
							if(t.getTag().contains(service.tag) || service.tag.contains(t.getTag())){
								find = true;
								break;
							}
						}
						if(!find){
							continue;
						}
						// At most one existing service with an overlapping tag is removed, and
						// only when the new resultTime string sorts at or after its requestTime.
						// The comparison is lexical, so the time strings must share a sortable
						// format. The new service is added either way, so an overlap that is not
						// removed leaves both.
						Iterator<CloudService> mIter = cloudServiceRoot.getCloudServices().iterator();
						while (mIter.hasNext()) {
							CloudService t = mIter.next();
							if(t.tag.contains(service.tag) || service.tag.contains(t.tag)){
								if(service.resultTime.compareTo(t.requestTime) >= 0){
									mIter.remove();
								}
								break;
							}
						}
						if(!TextUtils.isEmpty(service.bh)){
							cloudServiceRoot.setName(service.bh);
						}
						String time = StringUtil.getString(Cur.getString(Cur.getColumnIndex("requestTime")), "null", "");
						if(!TextUtils.isEmpty(time)){
							cloudServiceRoot.setTime(time);
						}
						String address = StringUtil.getString(Cur.getString(Cur.getColumnIndex("locationName")), "null", "");
						if(!TextUtils.isEmpty(address)){
							cloudServiceRoot.setAddress(address);
						}
						String fromId = StringUtil.getString(Cur.getString(Cur.getColumnIndex("fromId")), "null", "");
						if(!TextUtils.isEmpty(fromId)){
							cloudServiceRoot.setFromId(fromId);
						}
						if(Cur.getInt(Cur.getColumnIndex("isFavorite"))==1){
							cloudServiceRoot.setFavorite(true);
						}
						cloudServiceRoot.setTypeMark(service.typeMark);
						cloudServiceRoot.getCloudServices().add(service);
						break;
					}
				}
			}
			// Runs only after every tag has been processed, so it sees the full service list and
			// header fields.
			setCloudServiceRootName(cloudServiceRoot);
		} catch (Exception e) {
			strRet.append("getRootCloudQueryFromDbByRequestId error: ");
			strRet.append(e.toString());
			LogManager.saveErrLog(mContext, "getRootCloudQuerysFromDb error: " + e.getMessage());
			return false;
		} finally{
			if(tagCursor!= null){
				tagCursor.close();
			}
			if(Cur != null){
				Cur.close();
			}
		}
		return  true;
	}

	/**
	 * modFilter 1 keeps local records (no fromId) and 2 keeps cloud records. typeMark 1 reads the
	 * marked analysis rows. startIndex is a page number, so startIndex 2 with pageSize 20 gives
	 * Limit 20 Offset 40. A negative startIndex turns paging off.
	 */
	public boolean getRootCloudQuerysFromDb(List<CloudServiceRoot> cloudServiceRoots, int modFilter/*0 不过滤 1 local 2 cloud*/,
                                            boolean favoriteFilter, String searchTxt, SortType timeFilter, int typeMark/*1 analysis*/,
                                               int startIndex, int pageSize,
                                               StringBuffer strRet){
		if(cloudServiceRoots == null){
			strRet.append("getRootCloudQuerysFromDb error: cloudServiceRoots cannot be null");
			return false;
		}
		strRet.setLength(0);
		cloudServiceRoots.clear();
		Cursor Cur = null, cursor = null;
		try {
			// The subquery keeps only the row whose requestTime equals the newest for its
			// requestId, so each request is represented by its latest row. distinct applies to the
			// (requestId, requestTime) pair. The lowercase "basic" still names the same table,
			// because SQLite table names are case-insensitive.
			String sql = String.format(Locale.getDefault(),"select distinct(requestId) as k, requestTime from %s where mod = %d and isPreview != 1 " +
					"and requestTime = (select max(requestTime) from basic where requestId = k ) ", "Basic", CloudMod.Normal.getValue());
			//筛选
			StringBuilder sb = new StringBuilder();
			String[] searchArgs = null;
			// The text is wrapped in % for a substring match on bh or locationName, so % or _
			// typed by the user act as wildcards. searchArgs stays null when there is no search,
			// because the SQL then has no placeholders.
			if(!TextUtils.isEmpty(searchTxt)){
				sb.append(" and ( bh like ?  or locationName like ? ) ");
				searchArgs = new String[]{"%" + searchTxt + "%", "%" + searchTxt + "%"};
			}
			if(modFilter == 1){
				sb.append(" and (fromId is null or fromId == '') ");
			}else if(modFilter == 2){
				sb.append(" and (fromId is not null and fromId <> '') ");
			}
			if(favoriteFilter){
				sb.append(" and isFavorite == 1 ");
			}
			// For any other SortType no ORDER BY is added, and SQLite's row order is then
			// unspecified.
			if(timeFilter == SortType.Desc){
				sb.append(" order by requestTime desc ");
			}else if(timeFilter == SortType.Asc){
				sb.append(" order by requestTime asc ");
			}
			if(startIndex >= 0){
				// Appended after ORDER BY because SQL requires LIMIT to follow it.
				sb.append("  Limit " + String.valueOf(pageSize) + " Offset " + String.valueOf(startIndex * pageSize));
			}
			
			sql += sb.toString();
			
			Cur = m_DbCloud.rawQuery(sql, searchArgs);
			while (Cur.moveToNext()) {
				CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
				cloudServiceRoot.setRequestId(StringUtil.getString(Cur.getString(Cur.getColumnIndex("k")), "null", ""));
				cloudServiceRoot.setTime(StringUtil.getString(Cur.getString(Cur.getColumnIndex("requestTime")), "null", ""));
				List<String> tagList = new ArrayList<>();
				cursor = null;
				// With typeMark 1 only marked tags are read; otherwise marked rows are excluded.
				if(typeMark != 1){
					sql = String.format(Locale.getDefault(), "select distinct(tag) from %s where requestId = ? and f_mark != %d ", "Basic",1);
				}else{
					sql = String.format(Locale.getDefault(), "select distinct(tag) from %s where requestId = ? and f_mark == %d ", "Basic",1);
				}
				cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(cloudServiceRoot.getRequestId())});
				while(cursor.moveToNext()){
					String tag = StringUtil.getString(cursor.getString(0), "null", "");
					if(!TextUtils.isEmpty(tag)){
						tagList.add(tag);
					}
				}
				// Closed before the variable is reused for the per-tag queries.
				cursor.close();
				for(String tag : tagList){
					if(!TextUtils.isEmpty(tag)){
						// This per-tag query has no f_mark filter, so every row of the tag is
						// read, newest first.
						sql = String.format(Locale.getDefault(), "select * from %s where requestId = ? and tag = ? order by requestTime desc", "Basic");
						cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(cloudServiceRoot.getRequestId()), tag});
						while (cursor.moveToNext()) {
							CloudService service = new CloudService();
							service.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
							service.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
							service.requestId =  StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
							service.tag =  StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
							service.state = cursor.getInt(cursor.getColumnIndex("analyze_state"));
							service.bh = StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")), "null", "");
							service.requestTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
							service.resultTime = StringUtil.getString(cursor.getString(cursor.getColumnIndex("resultTime")), "null", "");
							service.isLongPolygon = cursor.getInt(cursor.getColumnIndex("long_ploygon"))==1;
							service.analyzeType_exchange =  StringUtil.getString(cursor.getString(cursor.getColumnIndex("analyzeType")), "null", "");
							service.removeDuplicate();

							List<CloudTag> tags = null;
							SurveyApp application = (SurveyApp) mContext.getApplicationContext();
							// The node list chosen here matches the typeMark filter used for the
							// tag list.
							if(typeMark != 1){
								tags = CloudUtil.getCloudTagsFromNodes(application.getCloudNodeList());
							}else{
								tags = CloudUtil.getCloudTagsFromNodes(application.getAnalyseNodeList());
							}
							if(CollectionUtil.isEmpty(tags)){
								continue;
							}
							boolean find = false;
							for (CloudTag t : tags){
								if(t.getTag().contains(service.tag) || service.tag.contains(t.getTag())){
									find = true;
									break;
								}
							}
							if(!find){
								continue;
							}
							Iterator<CloudService> mIter = cloudServiceRoot.getCloudServices().iterator();
							while (mIter.hasNext()) {
								CloudService t = mIter.next();
								if(t.tag.contains(service.tag) || service.tag.contains(t.tag)){
									if(service.resultTime.compareTo(t.requestTime) >= 0){
										mIter.remove();
									}
									break;
								}
							}
							// Unlike the single-root method, header fields are set only while they
							// are still empty, so the first matching row wins. Time was already
							// set from the outer row, so it is filled here only if that value was
							// empty.
							if(!TextUtils.isEmpty(service.bh) && TextUtils.isEmpty(cloudServiceRoot.getName())){
								cloudServiceRoot.setName(service.bh);
							}
							String time = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
							if(!TextUtils.isEmpty(time) && TextUtils.isEmpty(cloudServiceRoot.getTime())){
								cloudServiceRoot.setTime(time);
							}
							String address = StringUtil.getString(cursor.getString(cursor.getColumnIndex("locationName")), "null", "");
							if(!TextUtils.isEmpty(address) && TextUtils.isEmpty(cloudServiceRoot.getAddress())){
								cloudServiceRoot.setAddress(address);
							}
							String fromId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
							if(!TextUtils.isEmpty(fromId) && TextUtils.isEmpty(cloudServiceRoot.getFromId())){
								cloudServiceRoot.setFromId(fromId);
							}
							if(cursor.getInt(cursor.getColumnIndex("isFavorite"))==1){
								cloudServiceRoot.setFavorite(true);
							}
							// Splitting always uses the cloud node list, even when typeMark is 1.
							// Each piece is added only if containCloudService reports that it is
							// not already present.
							List<CloudService> services = CloudUtil.splitShixuCloudService(service, application.getCloudNodeList());	//时序需要分割
							if(CollectionUtil.isNotEmpty(services)) {
								for(CloudService s : services){
									if(!CloudUtil.containCloudService(cloudServiceRoot.getCloudServices(), s)){
										cloudServiceRoot.getCloudServices().add(s);
									}
								}
							}
						}
						cursor.close();
					}
				}
				cloudServiceRoot.setTypeMark(typeMark);
				setCloudServiceRootName(cloudServiceRoot);
				// Roots are dropped after LIMIT has been applied, so a page can hold fewer than
				// pageSize roots.
				if(cloudServiceRoot.getCloudServices().size() > 0){	//过滤掉无效数据！！
					cloudServiceRoots.add(cloudServiceRoot);
				}
			}
		} catch (Exception e) {
			strRet.append("getRootCloudQuerysFromDb error: ");
			strRet.append(e.toString());
			LogManager.saveErrLog(mContext, "getRootCloudQuerysFromDb error: " + e.getMessage());
			return false;
		} finally{
			if(Cur!= null){
				Cur.close();
			}
			// The inner cursor is normally closed inside the loop; this closes it only when an
			// exception left it open.
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return  true;
	}
}
