/*
 * Saves task records into local SQLite tables, one upsert method per record kind: complaint spots,
 * task projects, task spots, and xmjg projects and spots. Each single-record method first looks up
 * the table by f_id. If no row has that id, it runs an insert with every column; otherwise it runs
 * an update of all other columns keyed by that id, through the shared static database handle. Two
 * list methods call the single-record ones in order and stop at the first failure. Every method
 * reports by a boolean and an errMsg buffer that is cleared on entry and filled on failure, and
 * failures are also written to the error log with m_context.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {

	/**
	 * Context passed to LogManager.saveErrLog when a query or write throws; no other code here
	 * reads it.
	 */
	private Context m_context;


	/**
	 * Saves complaint spots in list order. A null list is a success with nothing written, and null
	 * entries or entries with an empty id are skipped without being reported. The first failed
	 * record returns false at once, so earlier records stay written and errMsg holds that record's
	 * message; for [a, null, b with empty id, c] only a and c are written.
	 */
	public boolean insertXfjbTbsToDb(List<TaskXfjbTb> lstTb, StringBuffer errMsg) {
		// Cleared first so an empty or fully skipped list returns true with an empty message; each
		// single-record call clears it again before its own work.
		errMsg.setLength(0);
		if (lstTb == null)
			return true;

		for (TaskXfjbTb tb : lstTb) {
			if (tb == null || TextUtils.isEmpty(tb.getId()))
				continue;

			if (!insertXfjbTbToDb(tb, errMsg))
				return false;
		}
		return true;
	}

	/**
	 * A null tb returns true as nothing to save, but a null id returns false with a message; an
	 * empty id is not rejected here, unlike in the list method.
	 */
	public boolean insertXfjbTbToDb(TaskXfjbTb tb, StringBuffer errMsg) {
		errMsg.setLength(0);
		if (tb == null)
			return true;
		if (tb.getId() == null) {
			errMsg.append("insertXfjbTbToDb id cannot be null");
			return false;
		}

		Cursor c = null;
		try {
			// Only the fixed table name is formatted into the text; the id is bound as a query
			// argument, so its content never changes the SQL.
			String s = String.format(Locale.getDefault(),
					"select * from %s where f_id = ?",
					"tb_task_complaint");
			c = m_DbGallery.rawQuery(s, new String[] { tb.getId() });
			Object[] args;
			// moveToNext on a fresh cursor moves to the first row if there is one, so false means
			// no row has this id and the record is inserted; any match leads to the update.
			if (!c.moveToNext())
			{
				// 24 columns and 24 placeholders; the args array below must give values in exactly
				// this column order.
				s = String
						.format(Locale.getDefault(),
								"insert into %s "
										+ "(f_id, f_prjid, f_shape, f_cloudid, f_vipcloudid, "
										+ "f_webcloudid, f_mj, "
										+ "f_judgeresult_image, f_judgeresult_inside, f_judgeresult_outside, "
										+ "f_judgedesc_inside, f_judgedesc_outside, "
										+ "f_buildtime, f_assigner_id, f_assigntime, "
										+ "f_createtime, f_userid, f_task_state, f_ismycreate, "
										+ "f_shape1, f_sign, f_requestid, f_task_to_task_from_type, f_task_to_task_orgid) "
										+ "values "
										+ "(?, ?, ?, ?, ?, "
										+ "?, ?,"
										+ " ?, ?, ?, "
										+ "?, ?, "
										+ "?, ?, ?, "
										+ "?, ?, ?, ?, "
										+ "?, ?, ?, ? ,?)",
								"tb_task_complaint");
				// Most values are passed through StringUtil.getString with an empty-text default.
				// Task state and task-from type go in as their getters return them, and isMyCreate
				// is stored as 1 or 0 because SQLite has no boolean column type.
				args = new Object[] {
								StringUtil.getString(tb.getId(), ""),
								StringUtil.getString(tb.getPrjid(), ""),
								StringUtil.getString(tb.getShape(), ""),
								StringUtil.getString(tb.getCloudId(), ""),
								StringUtil.getString(tb.getVipCloudId(), ""),
								StringUtil.getString(tb.getWebCloudId(), ""),
								StringUtil.getString(tb.getMj(), ""),

								StringUtil
										.getString(tb.getJudgeResultImage(), ""),
								StringUtil.getString(
										tb.getJudgeResultInside(), ""),
								StringUtil.getString(
										tb.getJudgeResultOutside(), ""),
								StringUtil.getString(tb.getJudgeDescInside(),
										""),
								StringUtil.getString(tb.getJudgeDescOutside(),
										""),

								StringUtil.getString(tb.getBuildtime(), ""),
								StringUtil.getString(tb.getAssignerId(), ""),
								StringUtil.getString(tb.getAssigntime(), ""),

								StringUtil.getString(tb.getCreatTime(), ""),
								StringUtil.getString(tb.getUserid(), ""),
								tb.getTaskState(),
								(tb.isMyCreate() ? 1 : 0),

								StringUtil.getString(tb.getShape1(), ""),
								StringUtil.getString(tb.getSign(), ""),
								StringUtil.getString(tb.getRequestId(), ""),
								tb.getTask2TaskfromType(),StringUtil.getString(tb.getTask2Taskorgid(), "") };
			} else {
				// Sets the 23 columns other than f_id; the id appears only in the where clause.
				s = String
						.format(Locale.getDefault(),
								"update %s set "
										+ "f_prjid = ?, "
										+ "f_shape = ?, "
										+ "f_cloudid = ?, "
										+ "f_vipcloudid = ?, "
										+ "f_webcloudid = ?, "
										+ "f_mj = ?, "
										+ "f_judgeresult_image = ?, "
										+ "f_judgeresult_inside = ?, "
										+ "f_judgeresult_outside = ?, "
										+ "f_judgedesc_inside = ?, "
										+ "f_judgedesc_outside = ?, "
										+ "f_buildtime = ?, "
										+ "f_assigner_id = ?, "
										+ "f_assigntime = ?, "
										+ "f_createtime = ?, "
										+ "f_userid = ?, "
										+ "f_task_state = ? , "
										+ "f_ismycreate = ?, "
										+ "f_shape1 = ?, "
										+ "f_sign = ?, "
										+ "f_requestid = ? "
										+",f_task_to_task_from_type = ? " 
										+", f_task_to_task_orgid = ?  "
										+" where f_id = ?",
								"tb_task_complaint");
				// Values follow the set list order, with the id appended last to bind the where
				// placeholder, giving 23 plus 1 equals 24 arguments; moving it would shift every
				// binding by one.
				args = new Object[] {
								StringUtil.getString(tb.getPrjid(), ""),
								StringUtil.getString(tb.getShape(), ""),
								StringUtil.getString(tb.getCloudId(), ""),
								StringUtil.getString(tb.getVipCloudId(), ""),
								StringUtil.getString(tb.getWebCloudId(), ""),
								StringUtil.getString(tb.getMj(), ""),

								StringUtil
										.getString(tb.getJudgeResultImage(), ""),
								StringUtil.getString(
										tb.getJudgeResultInside(), ""),
								StringUtil.getString(
										tb.getJudgeResultOutside(), ""),
								StringUtil.getString(tb.getJudgeDescInside(),
										""),
								StringUtil.getString(tb.getJudgeDescOutside(),
										""),

								StringUtil.getString(tb.getBuildtime(), ""),
								StringUtil.getString(tb.getAssignerId(), ""),
								StringUtil.getString(tb.getAssigntime(), ""),

								StringUtil.getString(tb.getCreatTime(), ""),
								StringUtil.getString(tb.getUserid(), ""),
								tb.getTaskState(),
								(tb.isMyCreate() ? 1 : 0),

								StringUtil.getString(tb.getShape1(), ""),
								StringUtil.getString(tb.getSign(), ""),
								StringUtil.getString(tb.getRequestId(), ""),
								tb.getTask2TaskfromType(),
								StringUtil.getString(tb.getTask2Taskorgid(), ""),
								StringUtil.getString(tb.getId(), "") };
			}
			// Binds args to the placeholders by position, so the statement text and the array
			// chosen above must come from the same branch.
			m_DbGallery.execSQL(s, args);

		} catch (Exception ex) {
			// Any exception from the lookup or the write ends up here: the message goes to errMsg
			// for the caller and to the saved error log, and false is returned.
			ex.printStackTrace();
			errMsg.append("insertXfjbTbToDb error: " + ex.getMessage());
			LogManager.saveErrLog(m_context, "insertXfjbTbToDb error: " + ex.getMessage());
			return false;
		} finally {
			// The cursor is closed on every path, including after an exception; it is still null
			// if rawQuery itself threw.
			if (c != null)
				c.close();
		}
		return true;
	}

	/**
	 * Saves task projects with the same skip and stop rules as the complaint list method.
	 */
	public boolean insertYbrwPrjsToDb(List<TaskPrj> lstPrj, StringBuffer errMsg) {
		errMsg.setLength(0);
		if (lstPrj == null)
			return true;

		for (TaskPrj prj : lstPrj) {
			if (prj == null || TextUtils.isEmpty(prj.getId()))
				continue;

			if (!insertYbrwPrjToDb(prj, errMsg))
				return false;
		}
		return true;
	}

	/**
	 * Unlike the other single-record methods, a null prj or an empty id is an error returning
	 * false rather than a silent success; the list method's filter keeps such entries from failing
	 * a whole batch.
	 */
	public boolean insertYbrwPrjToDb(TaskPrj prj, StringBuffer errMsg) {
		errMsg.setLength(0);
		if (prj == null || TextUtils.isEmpty(prj.getId())) {
			errMsg.append("insertYbrwPrjToDb prj or id cannot be null");
			return false;
		}

		Cursor c = null;
		try {
			String s = String.format(Locale.getDefault(),
					"select * from %s where f_id = ?",
					"tb_app_task_prj");
			c = m_DbGallery.rawQuery(s, new String[] { prj.getId() });
			Object[] args;
			if (!c.moveToNext())
			{
				// Eight columns; the project area from getArea is stored in the f_mj column.
				s = String.format(Locale.getDefault(), "insert into %s "
						+ "(f_id, f_bizid, f_name, f_num, f_mj, "
						+ "f_createtime, f_assigntime, f_userid) " + "values "
						+ "(?, ?, ?, ?, ?, "
						+ "?, ?, ?)",
						"tb_app_task_prj");
				args = new Object[] {
						StringUtil.getString(prj.getId(), ""),
						StringUtil.getString(prj.getBizId(), ""),
						StringUtil.getString(prj.getPrjName(), ""),
						StringUtil.getString(prj.getPrjNum(), ""),
						StringUtil.getString(prj.getArea(), ""),

						StringUtil.getString(prj.getCreateTime(), ""),
						StringUtil.getString(prj.getAssignTime(), ""),
						StringUtil.getString(prj.getUserid(), "") };
			} else {
				// Seven set columns, then the id last in args for the where clause.
				s = String.format(Locale.getDefault(), "update %s set "
						+ "f_bizid = ?, " + "f_name = ?, "
						+ "f_num = ?, " + "f_mj = ?, "
						+ "f_createtime = ?, " + "f_assigntime = ?, "
						+ "f_userid = ? " + "where f_id = ?",
						"tb_app_task_prj");
				args = new Object[] {
						StringUtil.getString(prj.getBizId(), ""),
						StringUtil.getString(prj.getPrjName(), ""),
						StringUtil.getString(prj.getPrjNum(), ""),
						StringUtil.getString(prj.getArea(), ""),

						StringUtil.getString(prj.getCreateTime(), ""),
						StringUtil.getString(prj.getAssignTime(), ""),
						StringUtil.getString(prj.getUserid(), ""),
						StringUtil.getString(prj.getId(), "") };
			}
			m_DbGallery.execSQL(s, args);

		} catch (Exception ex) {
			ex.printStackTrace();
			errMsg.append("insertYbrwPrjToDb error: " + ex.getMessage());
			LogManager.saveErrLog(m_context, "insertYbrwPrjToDb error: " + ex.getMessage());
			return false;
		} finally {
			if (c != null)
				c.close();
		}
		return true;
	}

	/**
	 * Upserts one task spot into tb_app_task. n is not checked for null: its getters are first
	 * called inside the try, so a null n is caught there and reported as a failed write returning
	 * false.
	 */
	public boolean insertYbrwTbToDb(Gallery n, StringBuffer errMsg) {
		errMsg.setLength(0);

		Cursor c = null;
		try {
			String s = String.format(Locale.getDefault(),
					"select * from %s where f_id = ?",
					"tb_app_task");
			// a null id is looked up as the empty text, matching how it is stored
			c = m_DbGallery.rawQuery(s, new String[] { StringUtil.getString(n.getId(), "") });
			Object[] args;
			if (!c.moveToNext())
			{
				// 22 columns and placeholders. Compared with the complaint table it has no
				// f_userid or f_ismycreate but adds the type, description, region code and name,
				// and last-modify time.
				s = String
						.format(Locale.getDefault(),
								"insert into %s (f_id, f_bizid, f_prjid, "
										+ "f_tbbh, f_xzqdm, f_xzqmc, "
										+ "f_createtime, f_assigntime,"
										+ " f_type, f_desc, "
										+ "f_shape, f_shape1, f_mj, "
										+ "f_sign, f_cloudid, f_vipcloudid, f_webcloudid, f_task_state, "
										+ "f_lastmodifytime, f_requestid" 
										+ ", f_task_to_task_from_type, f_task_to_task_orgid ) "
										+ "values "
										+ "(?, ?, ?, ?, ?, "
										+ "?, ?, ?, ?, ?, "
										+ "?, ?, ?, ?, ?, "
										+ "?, ?, ?, ?, ?,"
										+ " ?, ?)",
								"tb_app_task");
				// Task state and task-from type are bound as their getters return them; every
				// other value goes through StringUtil.getString with an empty-text default.
				args = new Object[] {
								StringUtil.getString(n.getId(), ""),
								StringUtil.getString(n.getBizid(), ""),
								StringUtil.getString(n.getPrjid(), ""),

								StringUtil.getString(n.getTbbh(), ""),
								StringUtil.getString(n.getXzqdm(), ""),
								StringUtil.getString(n.getXzqmc(), ""),

								StringUtil.getString(n.getCreatTime(), ""),
								StringUtil.getString(n.getAssigntime(), ""),

								StringUtil.getString(n.getType(), ""),
								StringUtil.getString(n.getDesc(), ""),

								StringUtil.getString(n.getShape(), ""),
								StringUtil.getString(n.getShape1(), ""),
								StringUtil.getString(n.getMj(), ""),

								StringUtil.getString(n.getSign(), ""),
								StringUtil.getString(n.getCloudId(), ""),
								StringUtil.getString(n.getVipCloudId(), ""),
								StringUtil.getString(n.getWebCloudId(), ""), 
								n.getTaskState(),

								StringUtil.getString(n.getLastModifyTime(), ""),
								StringUtil.getString(n.getRequestId(), ""),
								n.getTask2TaskfromType(),
								StringUtil.getString(n.getTask2Taskorgid(), "") };
			} else {
				// Sets the 21 columns other than f_id; the args below add the id as the 22nd value
				// for the where clause.
				s = String
						.format(Locale.getDefault(),
								"update %s set f_bizid = ?, "
										+ "f_prjid = ?, "
										+ "f_tbbh = ?, "
										+ "f_xzqdm = ?, "
										+ "f_xzqmc = ?, "
										+ "f_createtime = ?, "
										+ "f_assigntime = ?, "
										+ "f_type = ?, "
										+ "f_desc = ?, "
										+ "f_shape = ?, "
										+ "f_shape1 = ?, "
										+ "f_mj = ?, "
										+ "f_sign = ?, "
										+ "f_cloudid = ?, "
										+ "f_vipcloudid = ?, "
										+ "f_webcloudid = ?, "
										+ "f_task_state = ?, "
										+ "f_lastmodifytime = ?, "
										+ "f_requestid = ? "
										+ ",f_task_to_task_from_type = ? " 
										+", f_task_to_task_orgid = ? "
										+ "where f_id = ?",
								"tb_app_task");
				args = new Object[] {
								StringUtil.getString(n.getBizid(), ""),
								StringUtil.getString(n.getPrjid(), ""),

								StringUtil.getString(n.getTbbh(), ""),
								StringUtil.getString(n.getXzqdm(), ""),
								StringUtil.getString(n.getXzqmc(), ""),
								StringUtil.getString(n.getCreatTime(), ""),
								StringUtil.getString(n.getAssigntime(), ""),

								StringUtil.getString(n.getType(), ""),
								StringUtil.getString(n.getDesc(), ""),

								StringUtil.getString(n.getShape(), ""),
								StringUtil.getString(n.getShape1(), ""),
								StringUtil.getString(n.getMj(), ""),

								StringUtil.getString(n.getSign(), ""),
								StringUtil.getString(n.getCloudId(), ""),
								StringUtil.getString(n.getVipCloudId(), ""),
								StringUtil.getString(n.getWebCloudId(), ""),
								n.getTaskState(),

								StringUtil.getString(n.getLastModifyTime(), ""),
								StringUtil.getString(n.getRequestId(), ""), 
								n.getTask2TaskfromType(),
								StringUtil.getString(n.getTask2Taskorgid(), ""),
								StringUtil.getString(n.getId(), "") };
			}
			m_DbGallery.execSQL(s, args);

		} catch (Exception ex) {
			ex.printStackTrace();
			errMsg.append("insertYbrwTbToDb error: " + ex.getMessage());
			LogManager.saveErrLog(m_context, "insertYbrwTbToDb error: " + ex.getMessage());
			return false;
		} finally {
			if (c != null)
				c.close();
		}
		return true;
	}

	/**
	 * A null prj returns true as nothing to save, while a null id returns false with a message; an
	 * empty id is accepted and used as the lookup key.
	 */
	public boolean insertXmjgPrjToDb(TaskXcJgPrj prj, StringBuffer errMsg) {
		errMsg.setLength(0);
		if (prj == null)
			return true;

		if (prj.getId() == null) {
			errMsg.append("insertXmjgPrjToDb id cannot be null");
			return false;
		}

		Cursor c = null;
		try {
			String s = String.format(Locale.getDefault(),
					"select * from %s where f_id = ?",
					"tb_task_xmjg_prj");
			c = m_DbGallery.rawQuery(s, new String[] { prj.getId() });
			Object[] args;
			if (!c.moveToNext())
			{
				// Ten columns; as in the task project table, the area goes into f_mj, and this
				// table adds zone, xclx and bz.
				s = String.format(Locale.getDefault(), "insert into %s "
						+ "(f_id, f_bizid, f_name, f_num, f_zone, f_xclx, " + "f_mj, f_bz, f_createtime, f_userid) "
						+ "values " + "(?, ?, ?, ?, ?, ?, " + "?, ?, ?, ?)",
						"tb_task_xmjg_prj");
				args = new Object[] {
						StringUtil.getString(prj.getId(), ""), StringUtil.getString(prj.getBizId(), ""),
						StringUtil.getString(prj.getPrjName(), ""), StringUtil.getString(prj.getPrjNum(), ""),
						StringUtil.getString(prj.getZone(), ""), StringUtil.getString(prj.getXclx(), ""),

						StringUtil.getString(prj.getArea(), ""), StringUtil.getString(prj.getBz(), ""),
						StringUtil.getString(prj.getCreateTime(), ""), StringUtil.getString(prj.getUserid(), "") };
			} else {
				// Nine set columns, with the id bound last for the where clause.
				s = String.format(Locale.getDefault(), "update %s set " + "f_bizid = ?, " + "f_name = ?, "
						+ "f_num = ?, " + "f_zone = ?, " + "f_xclx = ?, " + "f_mj = ?, " + "f_bz = ?, "
						+ "f_createtime = ?, " + "f_userid = ? " + "where f_id = ?", "tb_task_xmjg_prj");
				args = new Object[] {
						StringUtil.getString(prj.getBizId(), ""), StringUtil.getString(prj.getPrjName(), ""),
						StringUtil.getString(prj.getPrjNum(), ""), StringUtil.getString(prj.getZone(), ""),
						StringUtil.getString(prj.getXclx(), ""), StringUtil.getString(prj.getArea(), ""),
						StringUtil.getString(prj.getBz(), ""), StringUtil.getString(prj.getCreateTime(), ""),
						StringUtil.getString(prj.getUserid(), ""), StringUtil.getString(prj.getId(), "") };
			}
			m_DbGallery.execSQL(s, args);

		} catch (Exception ex) {
			ex.printStackTrace();
			errMsg.append("insertXmjgPrjToDb error: " + ex.getMessage());
			LogManager.saveErrLog(m_context, "insertXmjgPrjToDb error: " + ex.getMessage());
			return false;
		} finally {
			if (c != null)
				c.close();
		}
		return true;
	}

	/**
	 * Upserts one xmjg spot into tb_task_xmjg, with the same null rules as the xmjg project
	 * method: a null record is a success, a null id is a failure.
	 */
	public boolean insertXmjgTbToDb(TaskXcJgTb jg, StringBuffer errMsg) {
		errMsg.setLength(0);
		if (jg == null)
			return true;
		if (jg.getId() == null) {
			errMsg.append("insertXmjgTbToDb id cannot be null");
			return false;
		}

		Cursor c = null;
		try {
			String s = String.format(Locale.getDefault(),
					"select * from %s where f_id = ?", "tb_task_xmjg");
			c = m_DbGallery.rawQuery(s, new String[] { jg.getId() });
			Object[] args;
			if (!c.moveToNext())
			{
				// 20 columns and 20 placeholders, grouped 6, 4, 6 and 4 in the text; the args
				// below follow the same order.
				s = String
						.format(Locale.getDefault(),
								"insert into %s (f_id, f_bizid, f_prjid, f_wyjg, f_wylx, f_wyjl, "
										+ "f_sign, f_createtime, f_assigntime, f_shape, "
										+ "f_shape1, f_mj, f_cloudid, f_vipcloudid, f_webcloudid, f_task_state, "
										+ "f_ismycreate, f_requestid ,f_task_to_task_from_type,f_task_to_task_orgid ) values "
										+ "(?, ?, ?, ?, ?, ?, "
										+ "?, ?, ?, ?, " + "?, ?, ?, ?, ?, ?, "
										+ "?, ?, ?, ? )", "tb_task_xmjg");
				// isMyCreate is stored as 1 or 0, and task state and task-from type are bound as
				// their getters return them.
				args = new Object[] {
								StringUtil.getString(jg.getId(), ""), StringUtil.getString(jg.getBizid(), ""),
								StringUtil.getString(jg.getPrjid(), ""), StringUtil.getString(jg.getWyjg(), ""),
								StringUtil.getString(jg.getWylx(), ""), StringUtil.getString(jg.getWyjl(), ""),

								StringUtil.getString(jg.getSign(), ""), StringUtil.getString(jg.getCreatTime(), ""),
								StringUtil.getString(jg.getAssigntime(), ""), StringUtil.getString(jg.getShape(), ""),

								StringUtil.getString(jg.getShape1(), ""), StringUtil.getString(jg.getMj(), ""),
								StringUtil.getString(jg.getCloudId(), ""), StringUtil.getString(jg.getVipCloudId(), ""),
								StringUtil.getString(jg.getWebCloudId(), ""), jg.getTaskState(),

								(jg.isMyCreate() ? 1 : 0), StringUtil.getString(jg.getRequestId(), ""), jg.getTask2TaskfromType(),StringUtil.getString(jg.getTask2Taskorgid(), "") };
			} else {
				// Sets the 19 columns other than f_id; with the id appended to args that gives 20
				// bindings.
				s = String.format(Locale.getDefault(),
						"update %s set " + "f_bizid = ?, " + "f_prjid = ?, " + "f_wyjg = ?, " + "f_wylx = ?, "
								+ "f_wyjl = ?, " + "f_sign = ?, " + "f_createtime = ?, "
								+ "f_assigntime = ?, " + "f_shape = ?, " + "f_shape1 = ?, " + "f_mj = ?, "
								+ "f_cloudid = ?, " + "f_vipcloudid = ?, " + "f_webcloudid = ?, "
								+ "f_task_state = ? ," + " f_ismycreate = ?, " + "f_requestid = ? " 
								+ ", f_task_to_task_from_type = ? " 
								+ ",f_task_to_task_orgid = ? "
								+ " where " +
								"f_id = ?", "tb_task_xmjg");
				args = new Object[] {
						StringUtil.getString(jg.getBizid(), ""), StringUtil.getString(jg.getPrjid(), ""),
						StringUtil.getString(jg.getWyjg(), ""), StringUtil.getString(jg.getWylx(), ""),
						StringUtil.getString(jg.getWyjl(), ""),

						StringUtil.getString(jg.getSign(), ""), StringUtil.getString(jg.getCreatTime(), ""),
						StringUtil.getString(jg.getAssigntime(), ""), StringUtil.getString(jg.getShape(), ""),

						StringUtil.getString(jg.getShape1(), ""), StringUtil.getString(jg.getMj(), ""),
						StringUtil.getString(jg.getCloudId(), ""), StringUtil.getString(jg.getVipCloudId(), ""),
						StringUtil.getString(jg.getWebCloudId(), ""), jg.getTaskState(), (jg.isMyCreate() ? 1 : 0),
						StringUtil.getString(jg.getRequestId(), ""),jg.getTask2TaskfromType(),StringUtil.getString(jg.getTask2Taskorgid(), ""),StringUtil.getString(jg.getId(), "") };
			}
			// Runs whichever insert or update the branch above built, with its matching argument
			// array.
			m_DbGallery.execSQL(s, args);

		} catch (Exception ex) {
			ex.printStackTrace();
			errMsg.append("insertXmjgTbToDb error: " + ex.getMessage());
			LogManager.saveErrLog(m_context, "insertXmjgTbToDb error: " + ex.getMessage());
			return false;
		} finally {
			if (c != null)
				c.close();
		}
		return true;
	}

	/**
	 * Static, so every GalleryDbManager instance runs its lookups and writes through this one
	 * database handle.
	 */
	private static SQLiteDatabase m_DbGallery;

}
