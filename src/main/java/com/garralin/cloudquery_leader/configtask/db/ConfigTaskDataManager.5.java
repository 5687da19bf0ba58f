package com.garralin.cloudquery_leader.configtask.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("Range")
public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {
    private String dbPath;
    private String tableName;
    private List<TaskField> taskFields;
    private SQLiteDatabase database;
	/**
	 * Inserts one media row into the file at dbPath on its own connection. Any exception gives
	 * false with errMsg left empty.
	 */
	@Override
	public synchronized boolean insertMedia(Media media, StringBuffer errMsg) {
		errMsg.setLength(0);
		SQLiteDatabase database = null;
		try {
			database = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.OPEN_READWRITE);

			if (database != null) {
				database.enableWriteAheadLogging();
				// The size is filled in only when unset and a local path exists; dividing by 1024
				// truncates, e.g. 1500 bytes gives 1 and under 1024 gives 0.
				if (media.getMediaSize() == 0) {
					if (!TextUtils.isEmpty(media.getLocalPath())) {
						long fileSizeKb = FileUtil
								.getFileSize(media.getLocalPath()) / 1024;
						media.setMediaSize(fileSizeKb);
					}
				}

				// 插入
				ContentValues values = new ContentValues();
				values.put("f_id", media.getId());
				values.put("f_galleryid", media.getGalleryOrDailyTaskId());
				values.put("f_type", media.getType());
				values.put("f_time", media.getTime());
				values.put("f_localpath", media.getLocalPath());
				values.put("f_lon", media.getLon());
				values.put("f_lat", media.getLat());
				values.put("f_azimuth", media.getAzimuth());
				// These optional columns are written only when the media table has them, so the
				// insert also works on schemas without them.
				if (DbUtil.checkColumnExists2(database, "media", "f_altitude",
						new StringBuffer())) {
					values.put("f_altitude", media.getAltitude());
				}
				if (DbUtil.checkColumnExists2(database, "media", "f_yuntai",
						new StringBuffer())) {
					values.put("f_yuntai", media.getYuntai());
				}
				if (DbUtil.checkColumnExists2(database, "media", "f_jym",
						new StringBuffer())) {
					values.put(
							"f_jym",
							StringUtil
									.getString(media.getCheckCode(), "null", ""));
				}
				if (DbUtil.checkColumnExists2(database, "media", "f_adjustment",
						new StringBuffer())) {
					values.put("f_adjustment", media.getAdjustment());
				}
				values.put("f_pitch", media.getPitch());
				values.put("f_shape", media.getShape());
				values.put("f_videorecord", media.getVideorecord());
				values.put("f_serverpath", media.getServerpath());
				values.put("f_mediatimelength", media.getTimeLength());
				values.put("f_mediasize", media.getMediaSize());
				values.put("f_mark", media.isMark() ? 1 : 0);
				values.put("f_typetype", media.getTypeType());
				values.put("f_isApply", media.isApplied() ? 1 : 0);
				values.put("f_fileid", media.getFileId());
				values.put("f_downloadurl", media.getDownloadUrl());
				// Rounded half-up to two decimals, e.g. 12.345 becomes "12.35"; null is stored as
				// an empty string, not NULL.
				values.put(
						"f_xdgd",
						media.getF_xdgd() != null ? media.getF_xdgd()
								.setScale(2, BigDecimal.ROUND_HALF_UP)
								.toString() : "");
				values.put("f_sm3", media.getF_sm3());
				values.put(
						"f_jdgd",
						media.getF_jdgd() != null ? media.getF_jdgd()
								.setScale(2, BigDecimal.ROUND_HALF_UP)
								.toString() : "");
				values.put("f_psfyj", media.getF_psfyj());
				values.put("f_psjd", media.getF_psjd());
				values.put("f_pshgj", media.getF_pshgj());
				values.put(
						"f_psjj",
						media.getF_psjj() != null ? media.getF_psjj().toString()
								: "");
				values.put("f_pssj", media.getF_pssj());
				values.put("f_width", media.getF_width());
				values.put("f_height", media.getF_height());
				values.put("f_psry", media.getF_psry());
				values.put("f_spkzxx", media.getF_spkzxx());
				values.put("f_zsdm", Common.ZSDM);
				values.put("f_isAttachments", media.isAttachments() ? 1 : 0);
				values.put("f_modify_info", media.getF_modify_info());
				// The insert result is only logged; true is returned even when insert gives -1.
				long result = database.insert("media", null, values);
				Log.i("haha", "insertMedia: " + result);
				database.close();

			}
		} catch (Exception e) {
			return false;
		} finally {
			// Closes the connection when an exception skipped the close above.
			if ((database != null) && (database.isOpen())) {
				database.close();
			}
		}
		return true;
	}
	/**
	 * updateOrIgnore 1 updates writable fields of existing rows, 2 leaves them and only writes
	 * their f_ismy; new rows are always inserted.
	 */
	@Override
	public synchronized boolean insertWithUpadateDatas(List<ConfigTaskTuban> tasks, int updateOrIgnore, StringBuffer errMsg) {
		errMsg.setLength(0);
		if (tasks == null) {
			errMsg.append("需要保存的数据为空");
			return false;
		}

		Cursor cursor = null;
		SQLiteDatabase database = null;
		List<ConfigTaskTuban> list = new ArrayList<>();
		try {
			database = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.OPEN_READWRITE);

			if (database != null) {
				String sql = "select f_fieldname from task_fields where f_tablename = ?";
				// String.valueOf turns a null tableName into the text "null".
				cursor = database.rawQuery(sql, new String[] { String.valueOf(tableName) });
				Set<String> set = new HashSet<>();
				String f_fieldname;
				while (cursor.moveToNext()) {
					f_fieldname = cursor.getString(0);
					set.add(f_fieldname);
				}
				cursor.close();

				database.enableWriteAheadLogging();
				database.beginTransaction(); // 手动设置开始事务
				for (ConfigTaskTuban entity : tasks) {
					ContentValues contentValues = new ContentValues();
					List<TaskField> taskFields = entity.getTaskFields();
					String id = null;
					for (TaskField field : entity.getTaskFields()) {
						if (field.f_fieldname.equals("f_id")) {
							id = String.valueOf(field.getValue());
							break;
						}
					}
					// One task without f_id stops the whole batch with false.
					if (id == null) {
						errMsg.append("需要保存的数据id为空");
						return false;
					}
					String select_id_sql = "select * from " + tableName
							+ " where f_id  =  '" + id.replace("'", "''") + "'";
					Boolean rowExist = false;
					// Existence is checked only for batches under 1000 rows; larger batches take
					// the insert branch for every row, whatever updateOrIgnore says.
					if (tasks.size() < 1000)
						rowExist = CollectionUtil.isNotEmpty(selectDatas(
								database, select_id_sql, errMsg));

					if (rowExist) {
						// 已存在
						if (updateOrIgnore == 2) {
							// 跳过
							list.add(entity);
						} else if (updateOrIgnore == 1) {
							for (TaskField field : taskFields) {
								boolean isCanOperate = false;

								// 判断是否可操作
								if (field.f_fieldinneroutersys != 0) {
									// 最后一位有值
									// 判断最后一位是否为1
									isCanOperate = (field.f_fieldinneroutersys & 1) == 1 ? true
											: false;
								} else {
									isCanOperate = field.f_isoutwork == 1 ? false
											: true;
								}
								// Only columns listed in task_fields for this table are written,
								// so unknown fields never reach the statement.
								if (!set.contains(field.f_fieldname)
										|| !isCanOperate) {
									continue;
								}
								// 更新
								if (field.getValue() == null) {
									contentValues.putNull(field.f_fieldname);
								} else {
									// Values that don't match the declared type throw, e.g. a
									// non-numeric string under "double" or a non-byte[] under
									// "blob"; the catch then returns false.
									switch (field.f_fieldtype) {
									case "int":
									case "int4":
									case "8":
										contentValues
												.put(field.f_fieldname,
														StringUtil
																.getInt(field.getValue() == null ? ""
																		: String.valueOf(field
																								.getValue()),
																		0));
										break;
									case "double":
									case "decimal":
									case "3":
									case "7":
										contentValues
												.put(field.f_fieldname,
														Double.parseDouble(String
																.valueOf(field
																		.getValue())));
										break;
									case "blob":
										contentValues.put(field.f_fieldname,
												(byte[]) field.getValue());
										break;
									case "varchar":
									case "text":
									case "geometry":
									case "1":
									case "2":
									case "4":
									case "5":
									case "6":
									case "9":
									case "10":
									case "timestamp":
										contentValues.put(field.f_fieldname,
												(String) field.getValue());
										break;
									default:
										contentValues
												.put(field.f_fieldname, field
														.getValue().toString());
										break;
									}
								}
							}

							long updateResult = database.update(tableName,
									contentValues, " f_id  =? ",
									new String[] { id });
							// Write failures only append to errMsg and the loop goes on; the
							// method can still return true, so callers must check errMsg too.
							if (updateResult == -1) {
								errMsg.append("更新数据失败!");
							}
						}
					} else {
						for (TaskField field : taskFields) {
							if (field.getValue() == null
									|| !set.contains(field.f_fieldname)) {
								continue;
							}
							// 插入
							switch (field.f_fieldtype) {
							case "int":
							case "int4":
							case "8":
								contentValues
										.put(field.f_fieldname,
												StringUtil
														.getInt(field
																		.getValue() == null ? ""
																		: String.valueOf(field
																				.getValue()),
																0));
								break;
							case "double":
							case "decimal":
							case "3":
							case "7":
								contentValues
										.put(field.f_fieldname,
												Double.parseDouble(String
														.valueOf(field
																.getValue())));
								break;
							case "blob":
								contentValues.put(field.f_fieldname,
										(byte[]) field.getValue());
								break;
							case "varchar":
							case "text":
							case "geometry":
							case "1":
							case "2":
							case "4":
							case "5":
							case "6":
							case "9":
							case "10":
							case "timestamp":
								contentValues.put(field.f_fieldname,
										(String) field.getValue());
								break;
							default:
								contentValues.put(field.f_fieldname, field
										.getValue().toString());
								break;
							}
						}
						long result = database.insert(tableName, null,
								contentValues);
						if (result == -1) {
							errMsg.append("插入数据失败!");
						}
					}
				}
				// Skipped rows still get their f_ismy flag written; a failed write ends with false
				if (CollectionUtil.isNotEmpty(list)) {
					for (ConfigTaskTuban entity : list) {
						String id = null;
						int ismy = 0;
						for (TaskField field : entity.getTaskFields()) {
							if (field.f_fieldname.equals("f_id")) {
								id = String.valueOf(field.getValue());
							}
							if (field.f_fieldname.equals("f_ismy")) {
								// f_ismy must hold an Integer; any other type or null throws and
								// ends in false. A value of 0 writes nothing.
								ismy = (Integer) field.getValue();
							}
						}
						if (!TextUtils.isEmpty(id) && ismy != 0) {
							if (!updateIsmy(database, ismy, " f_id  =? ",
									new String[] { id }))
								return false;
						}
					}
				}
			} else {
				errMsg.append("打开数据库失败!");
				return false;
			}
		} catch (Exception msg) {
			msg.printStackTrace();
			errMsg.append(msg.getMessage());
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null) {
				if (database.inTransaction()) {
					// The transaction is always marked successful before ending, so rows written
					// before an early return or a caught exception stay committed.
					database.setTransactionSuccessful(); // 手动关闭事务
					database.endTransaction();
				}
				database.close();
			}
		}
		return true;
	}
}
