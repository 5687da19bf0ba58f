/*
 * Creates or upgrades the tables of the gallery SQLite database through the static connection that
 * every GalleryDbManager shares. checkAndCreateYwTable walks a fixed list of tables in order. A
 * table that does not exist is created with its full column list. A table that exists gets any
 * columns it lacks, one ALTER TABLE ADD COLUMN at a time. Two tables are dropped and rebuilt when
 * a marker column is absent, which throws away their rows; a failed CREATE or ALTER writes its
 * reason into the caller's StringBuffer and the error log and ends the run with false.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DbUtil;
import java.util.Locale;

/**
 * Keeps the gallery database connection and the context used for error logging. The schema method
 * calls the connection directly at every step, so the connection must be open and assigned before
 * that method runs.
 */
public class GalleryDbManager {
    /**
     * Static, so every instance reads and writes through this one connection. It starts as null,
     * and the schema method calls methods on it without a null check, so calling
     * checkAndCreateYwTable before it is assigned throws a NullPointerException.
     */
    private static SQLiteDatabase m_DbGallery = null;
    /**
     * Used here only as the first argument to LogManager.saveErrLog. Each failing step passes it
     * to that logger unchanged.
     */
    private Context m_context;

    /**
     * Returns true when every table in the list exists with its expected columns, and false on the
     * first CREATE or ALTER that throws, with the reason in strErr. Tables are handled one after
     * another with no transaction around them, so a failure leaves the tables handled before it
     * already changed. A later call repeats the existence and column checks and skips work already
     * done. The two DROP TABLE statements and the helper run after f_task_state_tj is added to
     * tb_task_dczf sit outside any try, so their exceptions reach the caller instead of producing
     * false.
     */
    private boolean checkAndCreateYwTable(StringBuffer strErr) {
        // Clears whatever the caller left in the buffer, so on return strErr holds only text
        // written during this call. The same buffer is also handed to every DbUtil check below, so
        // anything those checks put into it stays there alongside later error text.
        strErr.setLength(0);
        //检查业务类型表，不存在则创建，存在则检查是否新增字段
        if (!DbUtil.sqlTableIsExist(m_DbGallery, "task_biz", strErr)) {
            // Fresh-database path for task_biz. The create statement already includes f_loadtime,
            // so the else-if column check below only runs for a table that already existed.
            try {
                // The table name is the only format argument, and %s applied to a String does not
                // depend on locale, so Locale.getDefault() leaves the SQL text unchanged. Unlike
                // the other tables here, f_id is only NOT NULL and not a primary key, so the
                // schema does not reject two rows with the same f_id. f_iscurrent reads 0 when an
                // insert leaves it out.
                String strSql = String.format(Locale.getDefault(),
                        "create table %s (" +
                                "f_id varchar not null, " +
                                "f_name varchar, " +
                                "f_ori varchar, " +
                                "f_remark varchar, " +
                                "f_starttime varchar, " +
                                "f_endtime varchar, " +
                                "f_img varchar, " +
                                "f_type integer, " +
                                "f_iscurrent integer default 0, " +
                                "f_loadtime varchar)",
                        "task_biz"
                );
                // execSQL runs a single statement and throws on failure. That exception is what
                // sends control to the catch block, because execSQL returns nothing to test.
                m_DbGallery.execSQL(strSql);
            } catch (Exception e) {
                e.printStackTrace();
                // Every failing CREATE or ALTER in this method follows this pattern: print the
                // stack trace, append a prefixed message to strErr, write the same text to the
                // error log, and return false. No later table in the list is checked or created
                // during this call.
                strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                return false;
            }
        } else if (!DbUtil.checkColumnExists2(m_DbGallery, "task_biz", "f_loadtime", strErr)) {
            try {
                // ADD COLUMN appends f_loadtime after every existing column. That matches its last
                // position in the create statement above, so new and upgraded tables have the same
                // column order.
                String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_loadtime varchar ", "task_biz");
                m_DbGallery.execSQL(strSql);
            } catch (Exception e) {
                e.printStackTrace();
                strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                return false;
            }
        }
        // tb_app_task_prj is only ever created; an existing copy is left as it is, with no column
        // checks. A column added only to this create statement therefore reaches fresh databases
        // but not existing ones.
        if (!DbUtil.sqlTableIsExist(m_DbGallery, "tb_app_task_prj", strErr)) {
            try {
                // f_id is the primary key, so a plain INSERT of a second row with the same f_id
                // fails with a constraint error. f_assigntime is declared without a type, which
                // gives it no type affinity in SQLite, so each value keeps the type it was bound
                // with.
                String strSql = String.format(Locale.getDefault(),
                        "create table %s (" +
                                "f_id VARCHAR PRIMARY KEY, " +
                                "f_bizid VARCHAR, " +
                                "f_name VARCHAR, " +
                                "f_num VARCHAR, " +
                                "f_mj VARCHAR, " +
                                "f_createtime VARCHAR, " +
                                "f_assigntime, " +
                                "f_userid VARCHAR)",
                        "tb_app_task_prj"
                );
                m_DbGallery.execSQL(strSql);
            } catch (Exception e) {
                e.printStackTrace();
                strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                return false;
            }
        }
        // tb_task_wjbs_prj is created whole when absent. Otherwise only f_comprjid is checked,
        // since it is the one column this method adds to an existing copy.
        if (!DbUtil.sqlTableIsExist(m_DbGallery, "tb_task_wjbs_prj", strErr)) {
            try {
                String strSql = String.format(Locale.getDefault(),
                        "create table %s (" +
                                "f_id VARCHAR PRIMARY KEY, " +
                                "f_bizid VARCHAR, " +
                                "f_name VARCHAR, " +
                                "f_num VARCHAR, " +
                                "f_zl VARCHAR, " +
                                "f_mj VARCHAR, " +
                                "f_stqlx VARCHAR, " +
                                "f_createtime VARCHAR, " +
                                "f_userid VARCHAR, " +
                                "f_comprjid VARCHAR)",
                        "tb_task_wjbs_prj"
                );
                m_DbGallery.execSQL(strSql);
            } catch (Exception e) {
                e.printStackTrace();
                strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                return false;
            }
        } else if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_wjbs_prj", "f_comprjid", strErr)) {
            try {
                String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_comprjid VARCHAR ", "tb_task_wjbs_prj");
                m_DbGallery.execSQL(strSql);
            } catch (Exception e) {
                e.printStackTrace();
                strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                return false;
            }
        }
        // Column names are quoted with square brackets, which SQLite accepts like double quotes.
        // The extra spaces inside some of the string pieces are only whitespace inside the SQL and
        // change nothing. This table is created when absent and never altered afterwards.
        if (!DbUtil.sqlTableIsExist(m_DbGallery, "tb_task_rcxc_prj", strErr)) {
            try {
                String strSql = String.format(Locale.getDefault(),
                        "create table %s (" +
                                "[f_id] VARCHAR PRIMARY KEY, " +
                                "[f_bizid] VARCHAR, " +
                                "[f_name] VARCHAR, " +
                                "    [f_num] VARCHAR, " +
                                "[f_zone] VARCHAR, " +
                                "[f_xclx] VARCHAR, " +
                                "[f_mj] VARCHAR, " +
                                "    [f_bz] VARCHAR, " +
                                "[f_createtime] VARCHAR, " +
                                "[f_userid] VARCHAR)",
                        "tb_task_rcxc_prj"
                );
                m_DbGallery.execSQL(strSql);
            } catch (Exception e) {
                e.printStackTrace();
                strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                return false;
            }
        }
        // tb_task_xmjg_prj uses exactly the same columns, in the same order, as tb_task_rcxc_prj.
        // A column added to one create statement is not added to the other, so both blocks need
        // editing when they are meant to stay alike.
        if (!DbUtil.sqlTableIsExist(m_DbGallery, "tb_task_xmjg_prj", strErr)) {
            try {
                String strSql = String.format(Locale.getDefault(),
                        "create table %s (" +
                                "[f_id] VARCHAR PRIMARY KEY, " +
                                "[f_bizid] VARCHAR, " +
                                "[f_name] VARCHAR, " +
                                "    [f_num] VARCHAR, " +
                                "[f_zone] VARCHAR, " +
                                "[f_xclx] VARCHAR, " +
                                "[f_mj] VARCHAR, " +
                                "    [f_bz] VARCHAR, " +
                                "[f_createtime] VARCHAR, " +
                                "[f_userid] VARCHAR)",
                        "tb_task_xmjg_prj"
                );
                m_DbGallery.execSQL(strSql);
            } catch (Exception e) {
                e.printStackTrace();
                strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                return false;
            }
        }
        // The create statement already contains f_name and f_ismycreate. The else branch below
        // only matters for a copy created before either column existed.
        if (!DbUtil.sqlTableIsExist(m_DbGallery, "tb_task_complaint_prj", strErr)) {
            try {
                // f_source and f_ismycreate are INTEGER columns, so SQLite stores numeric text
                // such as '1' as the integer 1 on insert. f_desc is TEXT while most columns are
                // VARCHAR; SQLite gives both TEXT affinity, so they behave the same.
                String strSql = String.format(Locale.getDefault(),
                        "create table %s (" +
                                "[f_id] VARCHAR PRIMARY KEY, " +
                                "[f_code] VARCHAR, " +
                                "[f_name] VARCHAR, " +
                                "[f_xzqdm] VARCHAR, " +
                                "    [f_address] VARCHAR, " +
                                "[f_source] INTEGER, " +
                                "[f_desc] TEXT, " +
                                "[f_mj] VARCHAR, " +
                                "    [f_bizid] VARCHAR, " +
                                "[f_createtime] VARCHAR, " +
                                "[f_userid] VARCHAR, " +
                                "[f_ismycreate] INTEGER(4) DEFAULT 0)",
                        "tb_task_complaint_prj"
                );
                m_DbGallery.execSQL(strSql);
            } catch (Exception e) {
                e.printStackTrace();
                strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                return false;
            }
        } else {
            // Each absent column is added by its own ALTER, and the two checks do not depend on
            // each other, so a table lacking both gets f_ismycreate first and then f_name. With
            // DEFAULT 0, old rows read 0 in f_ismycreate instead of NULL, the same value a freshly
            // created table gives rows inserted without it.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_complaint_prj", "f_ismycreate", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_ismycreate INTEGER(4) DEFAULT 0", "tb_task_complaint_prj");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // f_name is added with no default, so old rows read NULL. It lands after every other
            // column instead of in the third position it has in the create statement. Access by
            // column name works the same on both layouts; only access by column position sees a
            // different order.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_complaint_prj", "f_name", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_name VARCHAR ", "tb_task_complaint_prj");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
        }

        // tb_task_dczf_prj gets its full schema on a new database. The else branch adds seven
        // columns one by one: f_addredit, f_tbaddress, f_name, f_ismytask, f_level, f_fromid and
        // f_batch. Each is guarded by its own existence check.
        if (!DbUtil.sqlTableIsExist(m_DbGallery, "tb_task_dczf_prj", strErr)) {
            try {
                // In this create statement f_sourcetype, f_addredit and f_ismytask have no
                // default, so an insert that leaves them out stores NULL. f_level is the only
                // column here with a default, which is 0.
                String strSql = String.format(Locale.getDefault(),
                        "create table %s (" +
                                "[f_id] VARCHAR PRIMARY KEY, " +
                                "[f_bizid] VARCHAR, " +
                                "[f_xzqdm] VARCHAR, " +
                                "[f_xzqmc] VARCHAR, " +
                                "[f_code] VARCHAR, " +
                                "[f_address] VARCHAR, " +
                                "[f_tbaddress] VARCHAR, " +
                                "[f_desc] TEXT, " +
                                "[f_kgsj] VARCHAR, " +
                                "[f_kgdl] VARCHAR, " +
                                "[f_innerresult] VARCHAR, " +
                                "[f_mj] VARCHAR, " +
                                "[f_createtime] VARCHAR, " +
                                "[f_userid] VARCHAR, " +
                                "[f_sourcetype] INTEGER(4), " +
                                "[f_addredit] INTEGER(4), " +
                                "[f_name] VARCHAR, " +
                                "[f_ismytask] INTEGER(4), " +
                                "[f_level] INTEGER(4) DEFAULT 0, " +
                                "[f_fromid] VARCHAR, " +
                                "[f_batch] VARCHAR)",
                        "tb_task_dczf_prj"
                );
                m_DbGallery.execSQL(strSql);
            } catch (Exception e) {
                e.printStackTrace();
                strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                return false;
            }
        } else {
            // This ALTER gives f_addredit DEFAULT 0, while the create statement gives it no
            // default. On an upgraded table, old rows and any insert that leaves the column out
            // read 0. On a freshly created table, a left-out value is NULL.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf_prj", "f_addredit", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_addredit INTEGER(4) DEFAULT 0", "tb_task_dczf_prj");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }

            // f_tbaddress sits early in the create statement but is appended at the end here, so
            // column order differs between created and upgraded tables. Lookups by column name
            // work on both.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf_prj", "f_tbaddress", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_tbaddress VARCHAR", "tb_task_dczf_prj");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // The ALTER gives f_name no default, so rows written before it read NULL.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf_prj", "f_name", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_name VARCHAR", "tb_task_dczf_prj");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // Same DEFAULT 0 pattern as f_addredit: an upgraded table reads 0 for old rows, while
            // the create statement declares f_ismytask without a default.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf_prj", "f_ismytask", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_ismytask INTEGER(4) DEFAULT 0", "tb_task_dczf_prj");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // f_level has DEFAULT 0 both in the create statement and in this ALTER, so new and
            // upgraded tables treat a left-out value the same way.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf_prj", "f_level", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_level INTEGER(4) DEFAULT 0", "tb_task_dczf_prj");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // f_fromid and f_batch are plain VARCHAR additions without defaults, so rows written
            // before the upgrade read NULL in both.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf_prj", "f_fromid", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_fromid VARCHAR", "tb_task_dczf_prj");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }

            // f_batch is checked last, matching its last place in the create statement. If this
            // ALTER fails, the additions made earlier in this branch stay in the table.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf_prj", "f_batch", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_batch VARCHAR", "tb_task_dczf_prj");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
        }
        // tb_app_task_lzgd_prj is handled differently from the tables above. When it exists but
        // has no f_bzqczzfwyy, it is dropped instead of altered, which deletes every row in it.
        // The existence check that follows then sees no table and recreates it with the full
        // column list.
        if (DbUtil.sqlTableIsExist(m_DbGallery, "tb_app_task_lzgd_prj", strErr)) {
            // The drop runs outside a try block, so an SQLException from it leaves this method as
            // an exception instead of being reported through strErr with a false return. It has no
            // IF EXISTS and relies on the existence check just above.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task_lzgd_prj", "f_bzqczzfwyy", strErr)) {
                //先删除原有表再重新创建
                m_DbGallery.execSQL("DROP TABLE tb_app_task_lzgd_prj");
            }
        }
        // This check has to come after the drop step. For a table just dropped, it now reports the
        // table as absent, so the create branch runs. For a table that already had f_bzqczzfwyy,
        // it still reports the table as present, and the else branch adds the later columns.
        if (!DbUtil.sqlTableIsExist(m_DbGallery, "tb_app_task_lzgd_prj", strErr)) {
            try {
                // f_changeshape defaults to 1 and f_task_state_tj to 0. SQLite accepts the
                // INTEGER(2) and INTEGER(4) sizes but does not limit stored values by them: any
                // type name containing INT gets INTEGER affinity.
                String strSql = String.format(Locale.getDefault(),
                        "create table %s (" +
                                "[f_id] VARCHAR PRIMARY KEY, " +
                                "[f_bizid] VARCHAR, " +
                                "[f_tbbh] VARCHAR, " +
                                "[f_xzqdm] VARCHAR, " +
                                "[f_xzqmc] VARCHAR, " +
                                "[f_fwzl] VARCHAR, " +
                                "[f_xzqdmsys] VARCHAR, " +
                                "[f_tbmj] VARCHAR, " +
                                "[f_sffz] INTEGER(2), " +
                                "[f_sjpc] VARCHAR, " +
                                "[f_sjbh] VARCHAR, " +
                                "[f_status] INTEGER(2), " +
                                "[f_ismycreate] INTEGER(2), " +
                                "[f_createtime] VARCHAR," +
                                "[f_task_state_tj] INTEGER(4) DEFAULT 0, " +
                                "[f_fromid] VARCHAR, " +
                                "[f_type] VARCHAR, " +
                                "[f_mpjg] INTEGER(2), " +
                                "[f_bzqczzfwyy] VARCHAR," +
                                "[f_shape] VARCHAR, " +
                                "[f_requestid] VARCHAR, " +
                                "[f_updatetime] VARCHAR," +
                                "[f_zu] VARCHAR, " +
                                "[f_mph] VARCHAR, " +
                                "[f_shape_g] VARCHAR, " +
                                "[f_changeshape] INTEGER(4) DEFAULT 1)",
                        "tb_app_task_lzgd_prj"
                );
                m_DbGallery.execSQL(strSql);
            } catch (Exception e) {
                e.printStackTrace();
                // The prefix and the message are appended in two calls instead of one
                // concatenation. The resulting text is the same as in the other catch blocks.
                strErr.append("checkAndCreateYwTable error: ");
                strErr.append(e.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                return false;
            }
        } else {
            // Reached only for a table that already had f_bzqczzfwyy and so was not dropped. The
            // columns such a table may still lack are added one at a time: f_sjbh, f_zu, f_mph,
            // f_shape_g and f_changeshape.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task_lzgd_prj", "f_sjbh", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_sjbh VARCHAR", "tb_app_task_lzgd_prj");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }

            // f_zu, f_mph and f_shape_g get no default, so rows kept through the upgrade read NULL
            // in them.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task_lzgd_prj", "f_zu", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_zu VARCHAR", "tb_app_task_lzgd_prj");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }

            // Each ALTER is guarded by its own column check. If an earlier run added f_zu but
            // failed on f_mph, the next call skips f_zu and tries f_mph again.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task_lzgd_prj", "f_mph", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_mph VARCHAR", "tb_app_task_lzgd_prj");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // f_shape_g ends up after f_mph on an upgraded table, whereas the create statement
            // puts it after f_mph and before f_changeshape too, so these two columns keep the same
            // relative order on both paths.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task_lzgd_prj", "f_shape_g", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_shape_g VARCHAR", "tb_app_task_lzgd_prj");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // DEFAULT 1 matches the create statement. For example, a table holding 20 rows before
            // this ALTER returns f_changeshape = 1 for all 20 afterwards, the same as a row
            // inserted into a newly created table without that column.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task_lzgd_prj", "f_changeshape", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_changeshape INTEGER(4) DEFAULT 1", "tb_app_task_lzgd_prj");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
        }

        // The create statement for tb_app_task holds its current full column list, and the else
        // branch brings an older copy up to it. For f_isuploaded and f_requestid, adding the
        // column is followed in the same try by a helper call given the table name and strErr.
        // That call happens only on the upgrade path.
        if (!DbUtil.sqlTableIsExist(m_DbGallery, "tb_app_task", strErr)) {
            try {
                // f_shape, f_shape1 and f_sign are TEXT while most other columns are VARCHAR, and
                // SQLite gives both TEXT affinity. Columns written without brackets, such as
                // f_ismycreate, are plain identifiers and mean the same as the bracketed ones.
                String strSql = String.format(Locale.getDefault(),
                        "create table %s (" +
                                "[f_id] VARCHAR PRIMARY KEY, " +
                                "[f_bizid] VARCHAR, " +
                                "[f_prjid] VARCHAR, " +
                                "    [f_tbbh] VARCHAR, " +
                                "[f_xzqdm] VARCHAR, " +
                                "[f_xzqmc] VARCHAR, " +
                                "[f_createtime] VARCHAR, " +
                                "    [f_assigntime] VARCHAR, " +
                                "[f_type] VARCHAR, " +
                                "[f_desc] VARCHAR, " +
                                "[f_shape] TEXT, " +
                                "    [f_shape1] TEXT, " +
                                "[f_mj] VARCHAR, " +
                                "[f_sign] TEXT, " +
                                "[f_cloudid] VARCHAR, " +
                                "    [f_vipcloudid] VARCHAR, " +
                                "[f_webcloudid] VARCHAR, " +
                                "[f_task_state] INTEGER(4) DEFAULT 0 ," +
                                "f_ismycreate INTEGER(4) DEFAULT 0, " +
                                "    [f_lastmodifytime] VARCHAR, " +
                                "f_isuploaded INTEGER(4) DEFAULT 0, " +
                                "f_requestid VARCHAR, " +
                                "    f_drone_state INTEGER(4) DEFAULT 0, " +
                                "f_drone_time VARCHAR," +
                                "    f_task_to_task_from_type INTEGER(4) DEFAULT 0, " +
                                "f_task_to_task_orgid VARCHAR)",
                        "tb_app_task"
                );
                m_DbGallery.execSQL(strSql);
            } catch (Exception e) {
                e.printStackTrace();
                strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                return false;
            }
        } else {
            // The order of these checks matters for the helpers. By the time updateTaskTbUploaded
            // runs, f_ismycreate, f_task_to_task_from_type, f_task_to_task_orgid and
            // f_lastmodifytime have already been ensured. f_requestid and the drone columns have
            // not been ensured yet at that point.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task", "f_ismycreate", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_ismycreate INTEGER(4) DEFAULT 0", "tb_app_task");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // The ALTER type INTEGER and the create type INTEGER(4) give the same INTEGER
            // affinity, and both default to 0, so new and upgraded tables agree on this column.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task", "f_task_to_task_from_type", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0", "tb_app_task");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // The column is declared TEXT here but VARCHAR in the create statement. SQLite gives
            // both TEXT affinity, so stored values behave alike.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task", "f_task_to_task_orgid", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT", "tb_app_task");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // f_lastmodifytime gets no default, so rows written before the upgrade read NULL.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task", "f_lastmodifytime", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_lastmodifytime VARCHAR ", "tb_app_task");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // Adds f_isuploaded with DEFAULT 0, then calls updateTaskTbUploaded for this table
            // inside the same try. The helper runs only in the call that adds the column; once the
            // column exists, this whole block is skipped.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task", "f_isuploaded", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_isuploaded INTEGER(4) DEFAULT 0 ", "tb_app_task");
                    m_DbGallery.execSQL(strSql);
                    // A false result from the helper makes this method return false at once,
                    // without entering the catch. strErr then keeps whatever the helper and the
                    // earlier checks put in it, and no log line is written here for that case.
                    if (!updateTaskTbUploaded("tb_app_task", strErr))
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    // Logs the whole buffer instead of only the exception message, so the log line
                    // also carries any text already in strErr when the exception was thrown.
                    LogManager.saveErrLog(m_context, strErr.toString());
                    return false;
                }
            }
            // Same pattern as f_isuploaded: add f_requestid, then call updateTaskRequestId for
            // this table. A false from the helper returns false without any logging here.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task", "f_requestid", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ", "tb_app_task");
                    m_DbGallery.execSQL(strSql);
                    if (!updateTaskRequestId("tb_app_task", strErr))
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, strErr.toString());
                    return false;
                }
            }
            // Old rows read 0 in f_drone_state because of its default. The next block adds
            // f_drone_time with no default, so old rows read NULL there.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task", "f_drone_state", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_drone_state INTEGER(4) DEFAULT 0", "tb_app_task");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }

            // Last column check for tb_app_task. A table that reaches this point without error has
            // every column listed in the create statement.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task", "f_drone_time", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_drone_time VARCHAR ", "tb_app_task");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
        }

        // tb_task_wjbs follows the same rules as tb_app_task: it is created in full when absent,
        // and otherwise the shared task columns are added one by one. The isuploaded and requestid
        // helpers run right after their columns are added. This table has no f_drone_state or
        // f_drone_time columns.
        if (!DbUtil.sqlTableIsExist(m_DbGallery, "tb_task_wjbs", strErr)) {
            try {
                String strSql = String.format(Locale.getDefault(),
                        "create table %s (" +
                                "[f_id] VARCHAR PRIMARY KEY, " +
                                "[f_bizid] VARCHAR, " +
                                "[f_prjid] VARCHAR, " +
                                "    [f_bslx] VARCHAR, " +
                                "[f_xmyt] TEXT, " +
                                "[f_wyhcjl] TEXT, " +
                                "[f_sign] TEXT, " +
                                " [f_createtime] VARCHAR, " +
                                "    [f_assigntime] VARCHAR, " +
                                "[f_shape] TEXT, " +
                                "[f_shape1] TEXT, " +
                                "[f_task_state] INTEGER(4) DEFAULT 0, " +
                                "    [f_mj] VARCHAR, " +
                                "[f_js_mj] VARCHAR, " +
                                "[f_js_sl] VARCHAR, " +
                                "[f_ys_jzmj] VARCHAR, " +
                                "    [f_ys_sl] VARCHAR, " +
                                "[f_rz_jzmj] VARCHAR, " +
                                "[f_rz_sl] VARCHAR, " +
                                "    [f_cloudid] VARCHAR, " +
                                "[f_vipcloudid] VARCHAR, " +
                                "[f_webcloudid] VARCHAR," +
                                "f_ismycreate INTEGER(4) DEFAULT 0, " +
                                "    [f_lastmodifytime] VARCHAR, " +
                                "f_isuploaded INTEGER(4) DEFAULT 0, " +
                                "f_requestid VARCHAR," +
                                "    f_task_to_task_from_type INTEGER(4) DEFAULT 0, " +
                                "f_task_to_task_orgid VARCHAR)"
                        ,
                        "tb_task_wjbs"
                );
                m_DbGallery.execSQL(strSql);
            } catch (Exception e) {
                e.printStackTrace();
                strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                return false;
            }
        } else {
            // Checked first because every copy of this table may predate f_ismycreate. With
            // DEFAULT 0, rows already present read 0.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_wjbs", "f_ismycreate", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_ismycreate INTEGER(4) DEFAULT 0", "tb_task_wjbs");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // INTEGER default 0 here and INTEGER(4) DEFAULT 0 in the create statement give the
            // same affinity and default.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_wjbs", "f_task_to_task_from_type", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0", "tb_task_wjbs");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // Added as TEXT while the create statement says VARCHAR; both give TEXT affinity in
            // SQLite.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_wjbs", "f_task_to_task_orgid", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT", "tb_task_wjbs");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // No default is given, so rows written before the upgrade read NULL in
            // f_lastmodifytime.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_wjbs", "f_lastmodifytime", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_lastmodifytime VARCHAR ", "tb_task_wjbs");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // Same add-then-helper sequence as in tb_app_task, passing "tb_task_wjbs" so the
            // helper works on this table.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_wjbs", "f_isuploaded", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_isuploaded INTEGER(4) DEFAULT 0 ", "tb_task_wjbs");
                    m_DbGallery.execSQL(strSql);
                    // If the helper throws instead of returning false, this catch logs only
                    // e.getMessage(). The requestid catch blocks in this method log the whole
                    // strErr buffer instead.
                    if (!updateTaskTbUploaded("tb_task_wjbs", strErr))
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // updateTaskRequestId runs only in the call that adds f_requestid to this table, after
            // the isuploaded block above has finished.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_wjbs", "f_requestid", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ", "tb_task_wjbs");
                    m_DbGallery.execSQL(strSql);
                    if (!updateTaskRequestId("tb_task_wjbs", strErr))
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, strErr.toString());
                    return false;
                }
            }
        }

        // tb_task_wjbs, tb_task_rcxc and tb_task_xmjg add the same six columns in the same order
        // on upgrade: f_ismycreate, f_task_to_task_from_type, f_task_to_task_orgid,
        // f_lastmodifytime, f_isuploaded and f_requestid. tb_task_rcxc and tb_task_xmjg also share
        // one create column list, so a change meant for both must be made in both blocks.
        if (!DbUtil.sqlTableIsExist(m_DbGallery, "tb_task_rcxc", strErr)) {
            try {
                String strSql = String.format(Locale.getDefault(),
                        "create table %s (" +
                                "[f_id] VARCHAR PRIMARY KEY, " +
                                "[f_bizid] VARCHAR, " +
                                "[f_prjid] VARCHAR, " +
                                "    [f_wyjg] TEXT, " +
                                "[f_wylx] TEXT, " +
                                "[f_wyjl] TEXT, " +
                                "[f_sign] TEXT, " +
                                "[f_mj] VARCHAR, " +
                                "    [f_createtime] VARCHAR, " +
                                "[f_assigntime] VARCHAR, " +
                                "[f_shape] TEXT, " +
                                "    [f_shape1] TEXT, " +
                                "[f_cloudid] VARCHAR, " +
                                "[f_vipcloudid] VARCHAR, " +
                                "    [f_webcloudid] VARCHAR, " +
                                " [f_task_state] INTEGER(4) DEFAULT 0," +
                                "f_ismycreate INTEGER(4) DEFAULT 0 , " +
                                "    [f_lastmodifytime] VARCHAR, " +
                                "f_isuploaded INTEGER(4) DEFAULT 0, " +
                                "f_requestid VARCHAR," +
                                "    f_task_to_task_from_type INTEGER(4) DEFAULT 0, " +
                                "f_task_to_task_orgid VARCHAR)"
                        ,
                        "tb_task_rcxc"
                );
                m_DbGallery.execSQL(strSql);
            } catch (Exception e) {
                e.printStackTrace();
                strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                return false;
            }
        } else {
            // Old rows get 0 through the default, matching a row inserted into a freshly created
            // tb_task_rcxc without this column.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_rcxc", "f_ismycreate", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_ismycreate INTEGER(4) DEFAULT 0", "tb_task_rcxc");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_rcxc", "f_task_to_task_from_type", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0", "tb_task_rcxc");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_rcxc", "f_task_to_task_orgid", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT", "tb_task_rcxc");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_rcxc", "f_lastmodifytime", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_lastmodifytime VARCHAR ", "tb_task_rcxc");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // updateTaskTbUploaded receives this table's name. A table whose f_isuploaded column
            // already existed is not passed to the helper again.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_rcxc", "f_isuploaded", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_isuploaded INTEGER(4) DEFAULT 0 ", "tb_task_rcxc");
                    m_DbGallery.execSQL(strSql);
                    if (!updateTaskTbUploaded("tb_task_rcxc", strErr))
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // A false from updateTaskRequestId ends the method before tb_task_xmjg and the later
            // tables are checked.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_rcxc", "f_requestid", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ", "tb_task_rcxc");
                    m_DbGallery.execSQL(strSql);
                    if (!updateTaskRequestId("tb_task_rcxc", strErr))
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, strErr.toString());
                    return false;
                }
            }
        }

        // Same schema and upgrade steps as tb_task_rcxc, applied to tb_task_xmjg.
        if (!DbUtil.sqlTableIsExist(m_DbGallery, "tb_task_xmjg", strErr)) {
            try {
                String strSql = String.format(Locale.getDefault(),
                        "create table %s (" +
                                "[f_id] VARCHAR PRIMARY KEY, " +
                                "[f_bizid] VARCHAR, " +
                                "[f_prjid] VARCHAR, " +
                                "    [f_wyjg] TEXT, " +
                                "[f_wylx] TEXT, " +
                                "[f_wyjl] TEXT, " +
                                "[f_sign] TEXT, " +
                                "[f_mj] VARCHAR, " +
                                "    [f_createtime] VARCHAR, " +
                                "[f_assigntime] VARCHAR, " +
                                "[f_shape] TEXT, " +
                                "    [f_shape1] TEXT, " +
                                "[f_cloudid] VARCHAR, " +
                                "[f_vipcloudid] VARCHAR, " +
                                "    [f_webcloudid] VARCHAR, " +
                                "[f_task_state] INTEGER(4) DEFAULT 0," +
                                "f_ismycreate INTEGER(4) DEFAULT 0, " +
                                "    [f_lastmodifytime] VARCHAR, " +
                                "f_isuploaded INTEGER(4) DEFAULT 0, " +
                                "f_requestid VARCHAR," +
                                "    f_task_to_task_from_type INTEGER(4) DEFAULT 0, " +
                                "f_task_to_task_orgid VARCHAR)"
                        ,
                        "tb_task_xmjg"
                );
                m_DbGallery.execSQL(strSql);
            } catch (Exception e) {
                e.printStackTrace();
                strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                return false;
            }
        } else {
            // The first of the six upgrade checks for tb_task_xmjg. Each one stops the method on
            // failure, so a failure here skips the other five.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_xmjg", "f_ismycreate", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_ismycreate INTEGER(4) DEFAULT 0", "tb_task_xmjg");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_xmjg", "f_task_to_task_from_type", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0", "tb_task_xmjg");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_xmjg", "f_task_to_task_orgid", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT", "tb_task_xmjg");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_xmjg", "f_lastmodifytime", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_lastmodifytime VARCHAR ", "tb_task_xmjg");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // The helper runs after the column exists. If the ALTER throws, control goes straight
            // to the catch and the helper is not called.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_xmjg", "f_isuploaded", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_isuploaded INTEGER(4) DEFAULT 0 ", "tb_task_xmjg");
                    m_DbGallery.execSQL(strSql);
                    if (!updateTaskTbUploaded("tb_task_xmjg", strErr))
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // Last upgrade step for tb_task_xmjg. Its catch logs the whole strErr buffer, as the
            // other requestid blocks do.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_xmjg", "f_requestid", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ", "tb_task_xmjg");
                    m_DbGallery.execSQL(strSql);
                    if (!updateTaskRequestId("tb_task_xmjg", strErr))
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, strErr.toString());
                    return false;
                }
            }
        }

        // tb_task_complaint has no f_bizid but carries f_userid and f_assigner_id. Its upgrade
        // branch adds f_shape1, f_task_to_task_from_type, f_task_to_task_orgid, f_sign and
        // f_requestid, and only f_requestid is followed by a helper call.
        if (!DbUtil.sqlTableIsExist(m_DbGallery, "tb_task_complaint", strErr)) {
            try {
                String strSql = String.format(Locale.getDefault(),
                        "create table %s (" +
                                "[f_id] VARCHAR PRIMARY KEY, " +
                                "[f_prjid] VARCHAR, " +
                                "[f_shape] TEXT, " +
                                "    [f_cloudid] VARCHAR, " +
                                "[f_vipcloudid] VARCHAR, " +
                                "[f_webcloudid] VARCHAR, " +
                                "    [f_mj] VARCHAR, " +
                                "[f_judgeresult_image] VARCHAR, " +
                                "[f_judgeresult_inside] VARCHAR, " +
                                "    [f_judgeresult_outside] VARCHAR, " +
                                "[f_judgedesc_inside] TEXT, " +
                                "[f_judgedesc_outside] TEXT, " +
                                "    [f_buildtime] VARCHAR, " +
                                "[f_assigner_id] VARCHAR, " +
                                "[f_assigntime] VARCHAR, " +
                                "    [f_createtime] VARCHAR, " +
                                "[f_userid] VARCHAR, " +
                                "[f_task_state] INTEGER(4) DEFAULT 0, " +
                                "    [f_ismycreate] INTEGER(4) DEFAULT 0, " +
                                "[f_lastmodifytime] VARCHAR, " +
                                "[f_isuploaded] INTEGER(4) DEFAULT 0, " +
                                "    [f_shape1] TEXT, " +
                                "[f_sign] TEXT, " +
                                "f_requestid VARCHAR ," +
                                "    f_task_to_task_from_type INTEGER(4) DEFAULT 0, " +
                                "f_task_to_task_orgid VARCHAR)"
                        ,
                        "tb_task_complaint"
                );
                m_DbGallery.execSQL(strSql);
            } catch (Exception e) {
                e.printStackTrace();
                strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                return false;
            }
        } else {
            // f_shape1 and f_sign are added as TEXT, the same type the create statement gives
            // them, so both paths end up with identical affinity.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_complaint", "f_shape1", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_shape1 TEXT ", "tb_task_complaint");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // Old rows read 0 through the default, the same value the create statement gives.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_complaint", "f_task_to_task_from_type", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0", "tb_task_complaint");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_complaint", "f_task_to_task_orgid", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT", "tb_task_complaint");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_complaint", "f_sign", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_sign TEXT ", "tb_task_complaint");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // This branch adds no f_isuploaded column, so updateTaskTbUploaded is never called for
            // tb_task_complaint. Only updateTaskRequestId runs, right after f_requestid is added.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_complaint", "f_requestid", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ", "tb_task_complaint");
                    m_DbGallery.execSQL(strSql);
                    if (!updateTaskRequestId("tb_task_complaint", strErr))
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, strErr.toString());
                    return false;
                }
            }
        }

        // tb_task_dczf has the widest task schema and the longest upgrade branch. The column
        // checks run in a fixed order and stop at the first failure.
        if (!DbUtil.sqlTableIsExist(m_DbGallery, "tb_task_dczf", strErr)) {
            try {
                // f_yjc_ts is declared VARBINARY. That type name contains none of INT, CHAR, CLOB,
                // TEXT, BLOB, REAL, FLOA or DOUB, so SQLite gives it NUMERIC affinity: a value
                // bound as the text '12' is stored as the integer 12, while '12a' stays text.
                String strSql = String.format(Locale.getDefault(),
                        "create table %s (" +
                                "[f_id] VARCHAR PRIMARY KEY, " +
                                "[f_prjid] VARCHAR, " +
                                "[f_mj] VARCHAR, " +
                                "[f_shape] TEXT, " +
                                "    [f_shape1] TEXT, " +
                                "[f_sign] TEXT, " +
                                "[f_cloudid] VARCHAR, " +
                                "[f_vipcloudid] VARCHAR, " +
                                "[f_webcloudid] VARCHAR, " +
                                "    [f_yjc_ds] VARCHAR, " +
                                "[f_yjc_ts] VARBINARY, " +
                                "[f_yjc_mj] VARCHAR, " +
                                "    [f_zj_ds] VARCHAR, " +
                                "[f_zj_ts] VARCHAR, " +
                                "[f_zj_mj] VARCHAR, " +
                                "    [f_outresult] VARCHAR, " +
                                "[f_result] VARCHAR, " +
                                "[f_wtlx] VARCHAR, " +
                                "    [f_task_state] INTEGER(4) DEFAULT 0, " +
                                "[f_userid] VARCHAR, " +
                                "[f_createtime] VARCHAR, " +
                                "    [f_assigntime] VARCHAR, " +
                                "[f_lastmodifytime] VARCHAR, " +
                                "    [f_isuploaded] INTEGER(4) DEFAULT 0, " +
                                "[f_ismycreate] INTEGER(4) DEFAULT 0, " +
                                "    [f_descbefore] TEXT, " +
                                "[f_descafter] TEXT, " +
                                "[f_datebefore] VARCHAR, " +
                                "[f_dateafter] VARCHAR, " +
                                "    [f_task_state_tj] INTEGER(4) DEFAULT 0, " +
                                "f_requestid VARCHAR, " +
                                "    f_drone_state INTEGER(4) DEFAULT 0, " +
                                "f_drone_time VARCHAR ," +
                                "    f_task_to_task_from_type INTEGER(4) DEFAULT 0, " +
                                "f_task_to_task_orgid VARCHAR, " +
                                "f_shape_g TEXT, " +
                                "f_shape_b TEXT)"
                        ,
                        "tb_task_dczf"
                );
                m_DbGallery.execSQL(strSql);
            } catch (Exception e) {
                e.printStackTrace();
                strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                return false;
            }
        } else {
            // Columns are checked in a different order from the create statement. Each check
            // stands alone, so the order only decides which absent column is tried first.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf", "f_descbefore", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_descbefore TEXT", "tb_task_dczf");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // Same type and default as the other task tables, so code reading
            // f_task_to_task_from_type gets 0 for old rows on every table that has it.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf", "f_task_to_task_from_type", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_task_to_task_from_type INTEGER default 0", "tb_task_dczf");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // Added as TEXT while the create statement says VARCHAR; SQLite gives both TEXT
            // affinity.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf", "f_task_to_task_orgid", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_task_to_task_orgid TEXT", "tb_task_dczf");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // f_descafter is added as TEXT, matching its create type. Old rows read NULL.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf", "f_descafter", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_descafter TEXT", "tb_task_dczf");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // f_datebefore and f_dateafter are added as TEXT while the create statement declares
            // them VARCHAR; SQLite gives both TEXT affinity.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf", "f_datebefore", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_datebefore TEXT", "tb_task_dczf");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // Follows f_datebefore so both date columns are in place before f_task_state_tj and
            // its helper are handled.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf", "f_dateafter", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_dateafter TEXT", "tb_task_dczf");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // f_task_state_tj is added with DEFAULT 0, and then handleDczfStateInDb runs once,
            // outside the try. It is reached only if the ALTER succeeded, and only in the call
            // that adds the column.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf", "f_task_state_tj", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_task_state_tj INTEGER(4) DEFAULT 0", "tb_task_dczf");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
                // Because this call sits outside the try, no error prefix is added and nothing is
                // logged here when it returns false; strErr carries whatever the helper wrote. An
                // exception from it is not caught by this method.
                if (!handleDczfStateInDb(strErr))
                    return false;
            }
            // As with the other task tables, updateTaskRequestId is given this table's name right
            // after f_requestid is added.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf", "f_requestid", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_requestid VARCHAR ", "tb_task_dczf");
                    m_DbGallery.execSQL(strSql);
                    if (!updateTaskRequestId("tb_task_dczf", strErr))
                        return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, strErr.toString());
                    return false;
                }
            }
            // f_drone_state reads 0 for old rows. The next block adds f_drone_time with no
            // default, so old rows read NULL there.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf", "f_drone_state", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_drone_state INTEGER(4) DEFAULT 0", "tb_task_dczf");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // Added after f_drone_state so the two drone columns sit next to each other on an
            // upgraded table, as they do in the create statement.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf", "f_drone_time", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_drone_time VARCHAR ", "tb_task_dczf");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // f_shape_g and f_shape_b are the last two columns in the create statement and the
            // last checks here, so an upgraded table ends with the same two columns.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf", "f_shape_g", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_shape_g TEXT ", "tb_task_dczf");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }
            // No default is given, so rows written before the upgrade read NULL in f_shape_b.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_task_dczf", "f_shape_b", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_shape_b TEXT ", "tb_task_dczf");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateYwTable error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                    return false;
                }
            }

        }
        // Same drop-and-recreate rule as tb_app_task_lzgd_prj, keyed on f_grxm: an existing
        // tb_app_task_lzgd_zd without that column loses all its rows and is rebuilt below. This
        // DROP uses IF EXISTS, and like the other drop it runs outside a try, so an exception
        // reaches the caller.
        if (DbUtil.sqlTableIsExist(m_DbGallery, "tb_app_task_lzgd_zd", strErr)) {
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task_lzgd_zd", "f_grxm", strErr)) {
                //先删除原有表再重新创建
                m_DbGallery.execSQL("DROP TABLE IF EXISTS tb_app_task_lzgd_zd");
            }
        }
        // Comes after the drop, so a dropped table is now seen as absent and recreated. A table
        // that kept f_grxm goes to the else branch instead.
        if (!DbUtil.sqlTableIsExist(m_DbGallery, "tb_app_task_lzgd_zd", strErr)) {
            try {
                // DOUBLE columns such as f_fwmj, f_lon and f_lat get REAL affinity, so a numeric
                // string like '12.5' bound to them is stored as the real 12.5. f_changeshape
                // defaults to 1, and f_tjState, f_taskState, f_reset and f_drone_state default to
                // 0.
                String strSql = String.format(Locale.getDefault(),
                        "create table %s (" +
                                "[f_id] VARCHAR PRIMARY KEY, " +
                                "[f_tbid] VARCHAR, " +
                                "[f_fwbh] VARCHAR, " +
                                "    [f_jslx] INTEGER(2), " +
                                "[f_fwmj] DOUBLE, " +
                                "[f_fwlx] INTEGER(2), " +
                                "    [f_xmmc] VARCHAR   , " +
                                "[f_grxm] VARCHAR, " +
                                "[f_grsf] VARCHAR, " +
                                "    [f_sfbccm] INTEGER(2), " +
                                "[f_dwmc] VARCHAR, " +
                                "[f_tdly] VARCHAR, " +
                                "    [f_jfyy] VARCHAR,  " +
                                "[f_kgsj] VARCHAR, " +
                                "[f_fwsfcs] VARCHAR, " +
                                "    [f_sffhyhyz] VARCHAR, " +
                                "[f_yhdzyy] INTEGER(2), " +
                                "[f_fwzdmj] DOUBLE, " +
                                "    [f_zygdmj] DOUBLE, " +
                                "[f_zyyjjbntmj] DOUBLE, " +
                                "[f_ccbdqzjdmzmj] DOUBLE, " +
                                "   [f_zygdlx] INTEGER(2), " +
                                "[f_sffhcxgh] VARCHAR, " +
                                "[f_sffhtdlyztghqk] VARCHAR, " +
                                "   [f_ydsxqk] INTEGER(2), " +
                                "[f_myhfhgydsxyy] INTEGER, " +
                                "[f_sfzcxzcf] INTEGER, " +
                                "   [f_sfsqfyqzzx] INTEGER, " +
                                "[f_fysfsl] INTEGER, " +
                                "[f_fwyt] VARCHAR   , " +
                                "   [f_jsztmc] VARCHAR, " +
                                "[f_jszt_xz] VARCHAR, " +
                                "[f_sffpxm] INTEGER, " +
                                "   [f_sfsjbmymqyq] INTEGER(2), " +
                                "[f_bmmc] VARCHAR, " +
                                "[f_lyqk] VARCHAR, " +
                                "   [f_ybcncpdscxg] INTEGER(2), " +
                                "[f_hsjg] VARCHAR, " +
                                "[f_bcsm] TEXT, " +
                                "   [f_sjbh] VARCHAR, " +
                                "[f_sjpc] VARCHAR, " +
                                "[f_fwzl] VARCHAR, " +
                                "   [f_createtime] VARCHAR, " +
                                "[f_updatetime] VARCHAR, " +
                                "[f_submittime] VARCHAR, " +
                                "   [f_ismain] INTEGER(2), " +
                                "[f_shape1] TEXT, " +
                                "[f_lon] DOUBLE, " +
                                "   [f_lat] DOUBLE, " +
                                "[f_shape_b] TEXT, " +
                                "[f_lon_b] DOUBLE, " +
                                "   [f_lat_b] DOUBLE, " +
                                "[f_shape_g] TEXT, " +
                                "[f_lon_g] DOUBLE, " +
                                "   [f_lat_g] DOUBLE, " +
                                "[f_sign] TEXT, " +
                                "[f_shape] TEXT,  " +
                                "   [f_dcrymc] VARCHAR, " +
                                "[f_dcsj] VARCHAR, " +
                                "[f_requestid] VARCHAR, " +
                                "   [f_drone_state] INTEGER(4) DEFAULT 0, " +
                                "[f_drone_time] VARCHAR, " +
                                "   [f_task_to_task_from_type] INTEGER(4) DEFAULT 0, " +
                                "[f_task_to_task_orgid] VARCHAR, " +
                                "   [f_status] INTEGER, " +
                                "[f_needhc] INTEGER(2), " +
                                "   [f_tjState] INTEGER(4) DEFAULT 0, " +
                                "[f_taskState] INTEGER(4) DEFAULT 0, " +
                                "   [f_changeshape] INTEGER(4) DEFAULT 1, " +
                                "[f_idcard] VARCHAR, [f_reset] INTEGER(4) DEFAULT 0)",
                        "tb_app_task_lzgd_zd"
                );
                m_DbGallery.execSQL(strSql);
            } catch (Exception e) {
                e.printStackTrace();
                strErr.append("checkAndCreateYwTable error: ");
                strErr.append(e.getMessage());
                LogManager.saveErrLog(m_context, "checkAndCreateYwTable error: " + e.getMessage());
                return false;
            }
        } else {
            // The upgrade branch for this table checks f_taskState, f_tjState, f_changeshape,
            // f_idcard and f_reset. Its error messages use the prefix
            // checkAndCreateTable_Task_Tb_Jflz instead of checkAndCreateYwTable, so a log search
            // for one prefix does not find failures from the other.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task_lzgd_zd", "f_taskState", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_taskState INTEGER(4) DEFAULT 0", "tb_app_task_lzgd_zd");
                    m_DbGallery.execSQL(strSql);

                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateTable_Task_Tb_Jflz error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateTable_Task_Tb_Jflz error: " + e.getMessage());
                    return false;
                }
            }
            // Old rows read 0 in f_tjState, the same default the create statement gives.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task_lzgd_zd", "f_tjState", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_tjState INTEGER(4) DEFAULT 0", "tb_app_task_lzgd_zd");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateTable_Task_Tb_Jflz error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateTable_Task_Tb_Jflz error: " + e.getMessage());
                    return false;
                }
            }
            // DEFAULT 1 means rows kept through the upgrade read f_changeshape = 1, matching the
            // create statement.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task_lzgd_zd", "f_changeshape", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_changeshape INTEGER(4) DEFAULT 1", "tb_app_task_lzgd_zd");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateTable_Task_Tb_Jflz error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateTable_Task_Tb_Jflz error: " + e.getMessage());
                    return false;
                }
            }
            // f_idcard has no default, so existing rows read NULL.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task_lzgd_zd", "f_idcard", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_idcard VARCHAR", "tb_app_task_lzgd_zd");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateTable_Task_Tb_Jflz error: " + e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateTable_Task_Tb_Jflz error: " + e.getMessage());
                    return false;
                }
            }
            // f_reset is added last, matching its last place in the create statement; existing
            // rows read 0.
            if (!DbUtil.checkColumnExists2(m_DbGallery, "tb_app_task_lzgd_zd", "f_reset", strErr)) {
                try {
                    String strSql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_reset INTEGER(4) DEFAULT 0", "tb_app_task_lzgd_zd");
                    m_DbGallery.execSQL(strSql);
                } catch (Exception e) {
                    e.printStackTrace();
                    strErr.append("checkAndCreateTable_Task_Tb_Jflz error: ");
                    strErr.append(e.getMessage());
                    LogManager.saveErrLog(m_context, "checkAndCreateTable_Task_Tb_Jflz error: " + e.getMessage());
                    return false;
                }
            }
        }
        // Reached only when every table block above found its table and columns already in place,
        // or created or altered them without error. Every CREATE or ALTER failure has already
        // returned false before this point.
        return true;
    }

}
