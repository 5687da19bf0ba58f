/*
 * Reads gallery records from a shared SQLite database and turns rows into beans or counts: single
 * media rows, media lists, operation records, task-project counts and local galleries that the
 * server list does not contain. Each method takes a caller-owned StringBuffer, clears it first and
 * appends a message when a query fails, while LogManager also saves the error. Read methods return
 * true or false and fill a caller-supplied object or list; count methods return a number and use 0
 * or -1 as the failure value. Every cursor is closed before the method returns, on success or on
 * failure.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.bean.SynGalleryNetBean;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {

	private Context m_context;

	/**
	 * One static connection is shared by every instance; all queries go through it, and if it is
	 * null the rawQuery call throws inside the method's try block, so the method takes its failure
	 * path.
	 */
	private static SQLiteDatabase m_DbGallery;

	/**
	 * When set, this helper reads extra 3D fields from the same cursor row in the column-name list
	 * query; when null, that step is skipped.
	 */
	private _3DMediaDbHelper dMediaDbHelper;

	/**
	 * When set, this helper reads extra 2D-fly fields from the same cursor row; null skips it in
	 * the same way.
	 */
	private _2DMediaFlyDbHelper _2dflyDbHelper;


	/**
	 * Fills the caller's Media in place and returns true even when no row matches, leaving media
	 * unchanged; if several rows match, the last one read wins because the loop overwrites every
	 * field.
	 */
	public boolean getMediaByIdFromDb(String id, String galleryId, Media media, StringBuffer sbError) {
		sbError.setLength(0);

		Cursor c = null;

		try {
			String strSql = String.format(
					"select f_type, f_time, f_localpath, f_lon, f_lat, f_azimuth, f_pitch, f_shape, f_videorecord, f_serverpath "
							+ ",f_mediatimelength   "
							+ ",f_mediasize, f_mark "
							+ ",f_type_type, f_isApply, f_jym "
							+ "from %s where f_id=? and f_galleryid=?",
					"media");

			// String.valueOf on a null id or galleryId binds the four-letter text "null", so such
			// a call finds only rows that literally store that text.
			c = m_DbGallery.rawQuery(strSql, new String[]{String.valueOf(id), String.valueOf(galleryId)});

			// Column indexes follow the select order, starting at 0: f_type is 0 and f_jym is 15;
			// adding or reordering columns in the query means shifting every index below.
			while (c.moveToNext()) {
				media.setId(StringUtil.getString(id, "null", ""));
				media.setGalleryOrDailyTaskId(StringUtil.getString(galleryId, "null", ""));
				media.setType(c.getInt(0));
				media.setTime(StringUtil.getString(c.getString(1), "null", ""));
				media.setLocalPath(StringUtil.getString(c.getString(2), "null", ""));
				media.setLon(c.getDouble(3));
				media.setLat(c.getDouble(4));
				media.setAzimuth(StringUtil.getString(c.getString(5), "null", ""));
				media.setPitch(StringUtil.getString(c.getString(6), "null", ""));
				media.setShape(StringUtil.getString(c.getString(7), "null", ""));
				media.setVideorecord(StringUtil.getString(c.getString(8), "null", ""));
				media.setServerpath(StringUtil.getString(c.getString(9), "null", ""));
				media.setTimeLength(c.getInt(10));
				media.setMediaSize(c.getInt(11));
				// Flag columns count as true only when they hold exactly 1, so a stored 0 or 2
				// both give false.
				media.setMark(c.getInt(12)==1);
				media.setTypeType(c.getInt(13));
				media.setApplied(c.getInt(14) == 1);
				media.setCheckCode(c.getString(15));
			}

			return true;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			sbError.append("getMediaByIdFromDb error: ");
			sbError.append(ex.toString());
			LogManager.saveErrLog(m_context, "getMediaByIdFromDb error: " + ex.getMessage());
		}
		finally {
			if(c != null) {
				c.close();
			}
		}

		return false;
	}

	/**
	 * Lists media of one type for a gallery; type is written into the SQL text with %d, while
	 * galleryId is bound as a parameter.
	 */
	public boolean getMediaListByGalleryIdFromDb(String galleryId, int type, SortType sortType, List<Media> lstMedia, StringBuffer sbError) {
		sbError.setLength(0);

		// The list is cleared before querying, so after a failure it may hold the rows read before
		// the exception.
		lstMedia.clear();

		Cursor c = null;

		try {
			String strSql = String.format(
					"select f_id, f_type, f_time, f_localpath, f_lon, f_lat, f_azimuth, f_pitch, f_shape, f_videorecord, f_serverpath "
					+ ",f_mediatimelength   "
					+ ",f_mediasize, f_mark "
					+ ",f_type_type, f_isApply, f_jym "
					+ "from %s where f_galleryid=? and f_type = %d "
					,"media"
					,type);

			// Any sortType other than Asc or Desc, including null, adds no order by clause, and
			// SQLite then returns rows in no guaranteed order.
			if(SortType.Asc == sortType) {
				strSql += " order by f_time asc";
			}
			else if(SortType.Desc == sortType) {
				strSql += " order by f_time desc";
			}

			c = m_DbGallery.rawQuery(strSql, new String[]{String.valueOf(galleryId)});

			// Here the select starts with f_id, so every index is one higher than in the
			// single-row lookup: f_jym is 16, not 15.
			while (c.moveToNext()) {
				Media media = new Media();
				media.setId(c.getString(0));
				media.setGalleryOrDailyTaskId(galleryId);
				media.setType(c.getInt(1));
				media.setTime(c.getString(2));
				media.setLocalPath(c.getString(3));
				media.setLon(c.getDouble(4));
				media.setLat(c.getDouble(5));
				media.setAzimuth(c.getString(6));
				media.setPitch(c.getString(7));
				media.setShape(c.getString(8));
				media.setVideorecord(c.getString(9));
				media.setServerpath(c.getString(10));
				media.setTimeLength(c.getInt(11));
				media.setMediaSize(c.getInt(12));
				media.setMark(c.getInt(13)==1);
				media.setTypeType(c.getInt(14));
				media.setApplied(c.getInt(15) == 1);
				media.setCheckCode(c.getString(16));
				lstMedia.add(media);
			}
			c.close();
			return true;
		}
		catch (Exception ex) {
			if(c != null) {
				c.close();
			}

			sbError.append("getMediaListByGalleryIdFromDb error: ");
			LogManager.saveErrLog(m_context, "getMediaListByGalleryIdFromDb error: " + ex.getMessage());
			sbError.append(ex.toString());

			return false;
		}
	}

	/**
	 * Selects every column and looks each one up by name, newest f_time first, so this read also
	 * picks up f_altitude, f_yuntai and f_sm3, which the positional queries do not select.
	 */
	public boolean getMediaListByGalleryIdFromDb(String galleryId, List<Media> lstMedia, StringBuffer sbError) {
		sbError.setLength(0);

		lstMedia.clear();

		Cursor c = null;

		try {
			String strSql = String.format(
					"select * from %s where f_galleryid=? order by f_time desc",
					"media");
			c = m_DbGallery.rawQuery(strSql, new String[]{String.valueOf(galleryId)});

			while (c.moveToNext()) {
				Media media = new Media();
				// getColumnIndex returns -1 when a column is absent from the result.
				media.setId(c.getString(c.getColumnIndex("f_id")));
				media.setGalleryOrDailyTaskId(galleryId);
				media.setType(c.getInt(c.getColumnIndex("f_type")));
				media.setTime(c.getString(c.getColumnIndex("f_time")));
				media.setLocalPath(c.getString(c.getColumnIndex("f_localpath")));
				media.setLon(c.getDouble(c.getColumnIndex("f_lon")));
				media.setLat(c.getDouble(c.getColumnIndex("f_lat")));
				media.setAzimuth(c.getString(c.getColumnIndex("f_azimuth")));
				media.setAltitude(c.getDouble(c.getColumnIndex("f_altitude")));
				media.setYuntai(c.getDouble(c.getColumnIndex("f_yuntai")));
				media.setPitch(c.getString(c.getColumnIndex("f_pitch")));
				media.setShape(c.getString(c.getColumnIndex("f_shape")));
				media.setVideorecord(c.getString(c.getColumnIndex("f_videorecord")));
				media.setServerpath(c.getString(c.getColumnIndex("f_serverpath")));
				media.setTimeLength(c.getInt(c.getColumnIndex("f_mediatimelength")));
				media.setMediaSize(c.getInt(c.getColumnIndex("f_mediasize")));
				media.setMark(c.getInt(c.getColumnIndex("f_mark"))==1);
				media.setTypeType(c.getInt(c.getColumnIndex("f_type_type")));
				media.setApplied(c.getInt(c.getColumnIndex("f_isApply")) == 1);
				media.setCheckCode(c.getString(c.getColumnIndex("f_jym")));
				media.setF_sm3(c.getString(c.getColumnIndex("f_sm3")));

				// Both helpers receive the cursor positioned on the current row and the same
				// sbError, so they must read only that row and not move the cursor.
				if (dMediaDbHelper != null) {
					dMediaDbHelper.get3DMediaInfo(c, media,sbError);
				}

				if (_2dflyDbHelper != null) {
					_2dflyDbHelper.get2DFlyMediaInfo(c, media,sbError);
				}

				lstMedia.add(media);
			}
			c.close();
			return true;
		}
		catch (Exception ex) {
			if(c != null) {
				c.close();
			}

			sbError.append("getMediaListByGalleryIdFromDb error: ");
			sbError.append(ex.toString());
			LogManager.saveErrLog(m_context, "getMediaListByGalleryIdFromDb error: " + ex.getMessage());
		}
		return false;
	}

	/**
	 * Counts media of every type for one gallery; a failure also returns 0, so the result alone
	 * cannot tell an error from an empty gallery.
	 */
	public int getMediaListSizeByGalleryIdFromDb(String galleryId, StringBuffer sbError) {
		sbError.setLength(0);
		Cursor c = null;
		try {
			String strSql = String.format(
					"select count(*) as num from %s where f_galleryid=? ",
					"media");
			c = m_DbGallery.rawQuery(strSql, new String[]{String.valueOf(galleryId)});

			// count(*) always yields exactly one row, so this branch is taken whenever the query
			// runs.
			if (c.moveToNext()) {
				int num = c.getInt(0);
				return num;
			}
		}
		catch (Exception ex) {
			sbError.append("getMediaListSizeByGalleryIdFromDb error: ");
			sbError.append(ex.toString());
			LogManager.saveErrLog(m_context, "getMediaListSizeByGalleryIdFromDb error: " + ex.getMessage());
		}
		finally {
			if(c != null) {
				c.close();
			}
		}
		return 0;
	}

	/**
	 * Returns the first operation record whose f_objtype is 3 and whose f_objid matches; it
	 * returns null when none matches or the query fails, and text columns fall back to "" through
	 * StringUtil.getString.
	 */
	public OperRecord getMediaOperRecordFromDb(String objId, StringBuffer sbError){
		sbError.setLength(0);

		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(),
					"select * from %s where f_objtype = %d and f_objid = ?",
					"operrecord",
					3);
			cursor = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(objId)});

			// The loop returns on its first row, so any further matching records are ignored.
			while (cursor.moveToNext()){
				OperRecord item = new OperRecord();

				item.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), ""));
				item.setObjType(cursor.getInt(cursor.getColumnIndex("f_objtype")));
				item.setObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_objid")), ""));
				item.setParentObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_parentobjid")), ""));
				item.setOperTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_opttime")), ""));
				item.setOperUserid(StringUtil.getString(
						cursor.getString(cursor.getColumnIndex("f_optuserid")), ""));
				item.setOperOri(cursor.getInt(cursor.getColumnIndex("f_optori")));
				item.setOperType(cursor.getInt(cursor.getColumnIndex("f_opttype")));
				item.setData(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_data")), ""));
				return item;
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
			sbError.append("getMediaOperRecordFromDb error: " + ex.getMessage());
			LogManager.saveErrLog(m_context, "getMediaOperRecordFromDb error: " + ex.getMessage());
		}
		finally {
			if(cursor != null){
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Unlike the count above, only rows with f_type 1 or 2 are counted; for example, a gallery
	 * with two type-1, one type-2 and four other rows gives 3.
	 */
	public int getMediaSizeByGalleryIdFromDb(String galleryId, StringBuffer sbError) {
		sbError.setLength(0);
		Cursor c = null;
		try {
			String strSql = String.format(Locale.getDefault(),
					"select count(*) as num from %s "
					+ "where f_galleryid=? "
					+ "and (f_type = %d or f_type = %d )",
					"media",
					1,
					2);
			c = m_DbGallery.rawQuery(strSql, new String[]{String.valueOf(galleryId)});

			if (c.moveToNext()) {
				int num = c.getInt(0);
				return num;
			}
		}
		catch (Exception ex) {
			sbError.append("getMediaSizeByGalleryIdFromDb error: ");
			sbError.append(ex.toString());
			LogManager.saveErrLog(m_context,"getMediaSizeByGalleryIdFromDb error: " + ex.getMessage());
		}
		finally {
			if(c != null) {
				c.close();
			}
		}
		return 0;
	}

	//获取dczf任务数
	public int getMyDczfPrjSize(StringBuffer sbError) {
		// Counts rows with f_bizid '6' and f_ismytask 1; -1 marks failure, because count(*) always
		// returns one row and the loop therefore returns on a successful query.
		sbError.setLength(0);
		Cursor c = null;

		try{
			String strSql = String.format(Locale.getDefault(),
				"select count(*) as result  "
				+ "from %s "
				+ "where f_bizid = '%s' and f_ismytask = 1 "
				,"tb_task_dczf_prj",
				 "6");
			c = m_DbGallery.rawQuery(strSql, null);

			while (c.moveToNext()){
				int size = c.getInt(0);
				return size;
			}
		}
		catch (Exception ex){
			sbError.append("getMyDczfPrjSize error: " + ex.getMessage());
			LogManager.saveErrLog(m_context,sbError.toString());
		}
		finally {
			if(c != null){
				c.close();
			}
		}
		return -1;
	}

	//获取jflz任务数
	public int getMyJflzPrjSize(StringBuffer sbError){
		// Counts rows in tb_app_task_lzgd_prj with f_bizid '7' that were created by the user or
		// whose f_status is not 0; -1 is returned only when the query throws.
		sbError.setLength(0);
		Cursor c = null;

		try{
			String strSql = String.format(Locale.getDefault(),
					"select count(*) as result  "
					+ "from %s "
					+ "where f_bizid = '%s' and (f_ismycreate = 1 or f_status <> 0)"
					,"tb_app_task_lzgd_prj",
					"7");
			c = m_DbGallery.rawQuery(strSql,null);

			while (c.moveToNext()){
				int size = c.getInt(0);
				if (c != null){
					c.close();
				}
				return size;
			}
		}
		catch (Exception ex){
			sbError.append("getMyLzgdPrjSize error: ");
			sbError.append(ex.getMessage());
			LogManager.saveErrLog(m_context,sbError.toString());
		}
		finally {
			if (c != null){
				c.close();
			}
		}
		return -1;
	}

	/**
	 * Same filter and table as getMyJflzPrjSize, but with f_bizid '-7', so the two methods count
	 * disjoint sets of rows.
	 */
	public int getMyLzgdPrjSize(StringBuffer sbError) {
		sbError.setLength(0);
		Cursor c = null;

		try{
			String strSql = String.format(Locale.getDefault(),
					"select count(*) as result  "
					+ "from %s "
					+ "where f_bizid = '%s' and (f_ismycreate = 1 or f_status <> 0)"
					,"tb_app_task_lzgd_prj",
					"-7");
			c = m_DbGallery.rawQuery(strSql,null);

			while (c.moveToNext()){
				int size = c.getInt(0);
				if (c != null){
					c.close();
				}
				return size;
			}
		}
		catch (Exception ex){
			sbError.append("getMyLzgdPrjSize error: ");
			sbError.append(ex.getMessage());
			LogManager.saveErrLog(m_context, sbError.toString());
		}
		finally {
			if(c != null) {
				c.close();
			}
		}
		return -1;
	}

	//获取那些存在于本地，但是服务端没有的图集
	public boolean getNewGalleryFromDb(List<SynGalleryNetBean.RowsBean> lstGallery,
									   List<SynGalleryNetBean.RowsBean> lstTotal, StringBuffer sbError) {
		// Goes through the local basic rows with gallery type 909 or 907 and collects, as
		// upload-flagged beans, the ids missing from lstTotal; for example, local ids A and B
		// against a server list holding only B gives one bean, A, with needUpload true.
		sbError.setLength(0);
		if(null == lstGallery) {
			lstGallery = new ArrayList<>();
		}
		lstGallery.clear();

		Cursor c = null;

		try {
			c = m_DbGallery.rawQuery("select * from basic where f_gallery_type = '909' or f_gallery_type = '907'", null);

			while (c.moveToNext()) {
				String galleryId = c.getString(c.getColumnIndex("f_id"));
				boolean found = false;
				// A null or empty lstTotal matches nothing, so every local gallery of those types
				// is added; otherwise each local id scans the whole list, which takes local count
				// times server count comparisons.
				if (!CollectionUtil.isEmpty(lstTotal)) {
					for (SynGalleryNetBean.RowsBean item : lstTotal) {
						// The server item's id is the receiver of equals, so a server bean with a
						// null id throws, and the method then returns false.
						if (item.getId().equals(galleryId)) {
							found = true;
							break;
						}
					}
				}
				if (!found) {
					SynGalleryNetBean.RowsBean item = new SynGalleryNetBean.RowsBean();
					item.setId(galleryId);
					item.setNeedUpload(true);
					lstGallery.add(item);
				}
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			LogManager.saveErrLog(m_context, "getNewGalleryFromDb error: " + ex.getMessage());
			sbError.append(ex.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return false;
	}

	//获取老版本图集中的项目名称集合
	public boolean getOldGalleryPrjNamesFromDb(List<String> prjNames, StringBuffer sbError) {
		// A null list is rejected with a message before any query runs; otherwise the list is
		// cleared and refilled.
		sbError.setLength(0);
		if(prjNames == null) {
			sbError.append("getOldGalleryPrjNamesFromDb prjNames cannot be null");
			return false;
		}
		prjNames.clear();
		Cursor c = null;
		try {
			// The number 908 is formatted through %s inside quotes, so it is compared as the text
			// '908', just as the 909 and 907 literals are.
			String sql = String.format(Locale.getDefault(),
					"select distinct f_tasktype from %s where f_gallery_type = '%s'"
					,"basic"
					,908);
			c = m_DbGallery.rawQuery(sql, null);
			// distinct removes repeated project names, and empty or null values are skipped, so
			// the list holds each non-empty f_tasktype once.
			while (c.moveToNext()) {
				String prjName = StringUtil.getString(c.getString(0), "");
				if (!TextUtils.isEmpty(prjName)) {
					prjNames.add(prjName);
				}
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			sbError.append("getOldGalleryPrjNamesFromDb error: " + ex.getMessage());
			LogManager.saveErrLog(m_context, "getOldGalleryPrjNamesFromDb error: " + ex.getMessage());
		}finally {
			if (c != null){
				c.close();
			}
		}
		return false;
	}
}
