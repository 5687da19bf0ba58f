/*
 * Manages the versioned SQLite file at a given path that holds a "base" table and, from schema
 * version 5, a "taskGroup" table. Construction does all of the setup. If the file can be opened,
 * onUpgrade brings its columns up to the requested version. Otherwise the file is created, stamped
 * with that version, and given the matching layout by onCreate. After that, the getters reopen the
 * same path for each caller, and the caller closes what it receives. The stored SQLite user
 * version is shared state: onCreate picks its layout from it, and each upgrade branch writes the
 * new value before closing.
 */
package com.garralin.cloudquery_leader.configtask.db.helper;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.util.DbUtil;

import java.io.File;
import java.util.Locale;

/**
 * Holds only the file path, never an open connection. Every database this class hands out or opens
 * during setup is closed by whichever code finished using it.
 */
public class LownerConfigTaskOpenHelper {

    /**
     * Takes the file path and the target schema version, for example 9. On return the schema work
     * is done and the setup connection has been closed. An exception from openOrCreateDatabase or
     * from any schema statement is not caught here and reaches the caller.
     */
    public LownerConfigTaskOpenHelper(String dbPath, int version){
        // Assigned first so the getters can use the path even though setup below may fail.
        this.dbPath = dbPath;

        SQLiteDatabase db = null;
        try {
            File dbFile = new File(dbPath);
            // Checked before opening because openDatabase without the CREATE_IF_NECESSARY flag
            // fails on a missing file. A missing file therefore goes straight to the create path.
            if (dbFile.exists()) {
                db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }
        } catch (Exception e) {
            // Any failure to open an existing file also routes to the create path below, so an
            // unopenable file is handed to openOrCreateDatabase.
            db = null;
        }

        if (db != null) {
            // Runs even when the stored version already equals the target. In that case no version
            // branch fires, and the only work done is adding "base" if it is absent.
            onUpgrade(db, db.getVersion(), version);
            // Each matching upgrade branch closes the connection itself. The connection is still
            // open here only when no branch matched, for example when the stored version equals or
            // exceeds the target.
            if (db.isOpen()) {
                db.close();
            }
        } else {
            // Opened with default flags, which unlike the other opens in this class do not include
            // NO_LOCALIZED_COLLATORS.
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            // The version must be written before onCreate because onCreate chooses its layout from
            // db.getVersion(), not from a parameter. With a target of 9, onCreate takes its
            // version-9 branch and builds both tables.
            db.setVersion(version);
            onCreate(db, true);
        }
    }

    /**
     * The database file location, used by the constructor and by both getters to reopen the file
     * on every call.
     */
    private String dbPath;

    /**
     * Despite its name, this opens the file read-write, just like getWritableDatabase. Each call
     * returns a new connection that the caller must close. It returns null if the file is missing
     * or cannot be opened, after printing the stack trace.
     */
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }catch (Exception e) {
            db = null;
            e.printStackTrace();
        }
        return db;
    }

    /**
     * Opens a new read-write connection to the same path. It returns null silently if the open
     * fails, including when the file does not exist, because no create flag is passed. The caller
     * owns the returned connection and must close it.
     */
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }catch (Exception e) {
            db = null;
        }
        return db;
    }

    /**
     * 创建表结构
     */
    public final static String baseTableSql = "create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text )";
    /**
     * Layout of "taskGroup". It is used by every onCreate branch from version 5 on and by the
     * upgrades to versions 5 through 9. "if not exists" makes repeated execution harmless, but it
     * never alters a table that already exists.
     */
    public final static String groupTableSql = "create table if not exists taskGroup(id text UNIQUE ,name text,parentId text,userId text,createDate text, enable text,  pacName text,  args text,  remark text,  imgUrl text  )";

    /**
     * Builds the layout for the version stored in the file, not for a passed-in value. A stored
     * version outside 1 to 9, including the SQLite default of 0, matches no branch and creates
     * nothing. isCloce decides whether the connection is closed before returning. The constructor
     * passes true, while onUpgrade passes false because it still needs the connection afterwards.
     */
    public void onCreate(SQLiteDatabase db, boolean isCloce){
        // Because every statement uses "create table if not exists", an existing "base" table is
        // left untouched even if its columns differ from the ones listed here.
        if (db.getVersion() == 1) {
            String sql = this.baseTableSql;
            db.execSQL(sql);
        }else if (db.getVersion() == 2) {
            // Version 2 adds isShow and isNewMsg to the version-1 columns. Unlike the upgrade
            // path, these integer columns have no DEFAULT, so rows inserted without them hold NULL
            // rather than 0.
            String sql = "create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text, isShow integer, isNewMsg integer )";
            db.execSQL(sql);
        }else if (db.getVersion() == 3) {
            // Version 3 inserts mode between isShow and isNewMsg. isNewMsg stays last here,
            // whereas ADD COLUMN during an upgrade places columns in the order they are added.
            String sql = "create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text, isShow integer, mode integer, isNewMsg integer )";
            db.execSQL(sql);
        }else if (db.getVersion() == 4) {
            String sql = "create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text, isShow integer, mode integer, workArea text, areaCode text, isNewMsg integer )";
            db.execSQL(sql);
        }else if (db.getVersion() == 5) {
            // Version 5 is the first layout with classId and the first to create "taskGroup"
            // alongside "base".
            String sql = "create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text, isShow integer, mode integer, workArea text, areaCode text, classId text,  isNewMsg integer )";
            db.execSQL(sql);
            db.execSQL(this.groupTableSql);
        }else if (db.getVersion() == 6) {
            String sql = "create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text, isShow integer, mode integer, workArea text, areaCode text, classId text,  parentId text,  tableId text,  isNewMsg integer )";
            db.execSQL(sql);
            db.execSQL(this.groupTableSql);
        }else if (db.getVersion() == 7) {
            // Version 7 repeats on "base" the five trailing columns of "taskGroup" (enable,
            // pacName, args, remark, imgUrl).
            String sql = "create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text, isShow integer, mode integer, workArea text, areaCode text, classId text,  parentId text,  tableId text,  isNewMsg integer, enable text,  pacName text,  args text,  remark text,  imgUrl text   )";
            db.execSQL(sql);
            db.execSQL(this.groupTableSql);
        }else if (db.getVersion() == 8) {
            String sql = "create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text, isShow integer, mode integer, workArea text, areaCode text, classId text,  parentId text,  tableId text,  isNewMsg integer, enable text,  pacName text,  args text,  remark text,  imgUrl text,  totolTuben  integer,  updatedTuben integer,  myTuban integer  )";
            db.execSQL(sql);
            db.execSQL(this.groupTableSql);
        }else if (db.getVersion() == 9) {
            // The full version-9 layout has 23 columns with isNewMsg in 12th place. An upgrade
            // from version 1 instead appends isNewMsg 6th, right after isShow, so only access by
            // column name sees the same layout on both paths.
            String sql = "create table if not exists base(lowerId text UNIQUE ,configTaskName text,tableVersion integer,locaDbpath text, isShow integer, mode integer, workArea text, areaCode text, classId text,  parentId text,  tableId text,  isNewMsg integer, enable text,  pacName text,  args text,  remark text,  imgUrl text,  totolTuben  integer,  updatedTuben integer,  myTuban integer,  createtime text,  ishistory integer,  source text  )";
            db.execSQL(sql);
            db.execSQL(this.groupTableSql);
        }

        // Skipped when called from onUpgrade, whose branches still issue ALTER statements on this
        // connection and close it themselves.
        if (isCloce)
        {
            db.close();
        }
    }

    /**
     * Adds any missing columns so "base" matches the target version. At most one version branch
     * runs, because each compares newVersion with a different constant. Each branch checks every
     * column introduced up to its version, so a jump such as 2 to 8 works without stepping through
     * 3 to 7. A branch ends by writing newVersion and closing the connection. A downgrade, or a
     * target outside 2 to 9, changes nothing and leaves the connection open.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // A single buffer is passed to every DbUtil check in this method, so whatever those checks
        // write into it accumulates across all calls.
        StringBuffer errMsg=new StringBuffer();
        boolean exsit = DbUtil.sqlTableIsExist(db, "base", errMsg);
        // A missing "base" is created with the layout for the old stored version. For example, a
        // stored 4 gives 9 columns, and the branch below then adds the ones that layout lacks. The
        // false argument keeps the connection open for those ALTER statements.
        if(!exsit) {
            onCreate(db, false);
        }

        // Only a version-1 file reaches version 2 this way. A file already stored at 2 and opened
        // with target 2 matches nothing.
        if (oldVersion ==1 && newVersion ==2 ){
            // SQLite rejects ADD COLUMN for a name that already exists, so every ALTER in this
            // method runs only when DbUtil.checkColumnExists2 returns false. That lets a branch
            // run on a table that already has some of its columns.
            boolean checkColumnExists = DbUtil.checkColumnExists2(db,"base","isShow", errMsg);
            if (!checkColumnExists) {
                // DEFAULT 0 means rows that already exist read 0 for the new column instead of
                // NULL.
                String sql = "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ";
                // The pattern only substitutes the table name through %s, so the locale passed to
                // String.format does not change the resulting SQL.
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "isNewMsg", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            // The new version is written only after every ALTER has succeeded. If an ALTER throws,
            // the exception escapes and the stored version keeps its old value.
            db.setVersion(newVersion);
            db.close();
        }
        // Unlike the later branches, this one lists old versions 1 and 2 explicitly. A stored 0
        // therefore does not take this branch, although it would qualify for the "< n" tests used
        // from version 4 onward.
        if ((oldVersion == 1 || oldVersion ==2) && newVersion ==3 ){
            boolean checkColumnExists = DbUtil.checkColumnExists2(db,"base", "isShow", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "isNewMsg", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "mode", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN mode integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            db.setVersion(newVersion);
            db.close();
        }
        // Handles any older stored version, including 0. The text columns added here get no
        // default, so rows that already exist hold NULL in workArea and areaCode.
        if (oldVersion <4 && newVersion ==4 ){
            boolean checkColumnExists = DbUtil.checkColumnExists2(db,"base", "isShow", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "isNewMsg", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "mode", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN mode integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "workArea", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN workArea text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "areaCode", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN areaCode text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            db.setVersion(newVersion);
            db.close();
        }
        // The first branch that touches "taskGroup". groupTableSql uses "if not exists", so an
        // existing "taskGroup" is kept exactly as it is.
        if (oldVersion <5 && newVersion ==5 ){
            boolean checkColumnExists = DbUtil.checkColumnExists2(db,"base", "isShow", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "isNewMsg", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "mode", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN mode integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "workArea", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN workArea text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "areaCode", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN areaCode text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "classId", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN classId text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            // Runs after the "base" changes and before the version is written, so a failure here
            // also leaves the stored version unchanged.
            db.execSQL(this.groupTableSql);
            db.setVersion(newVersion);
            db.close();
        }

        // Adds classId, tableId and parentId on top of the version-5 set. tableId is added before
        // parentId, the reverse of their order in onCreate.
        if (oldVersion <6 && newVersion ==6 ){
            boolean checkColumnExists = DbUtil.checkColumnExists2(db,"base", "isShow", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "isNewMsg", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "mode", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN mode integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "workArea", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN workArea text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "areaCode", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN areaCode text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "classId", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN classId text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "tableId", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN tableId text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "parentId", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN parentId text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            db.execSQL(this.groupTableSql);
            db.setVersion(newVersion);
            db.close();
        }

        // Version 7 is the first branch to add columns to "taskGroup" itself, and it also gives
        // "base" the same five text columns.
        if (oldVersion <7 && newVersion ==7 ){
            boolean checkColumnExists = DbUtil.checkColumnExists2(db,"base", "isShow", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "isNewMsg", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "mode", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN mode integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "workArea", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN workArea text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "areaCode", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN areaCode text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "classId", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN classId text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "tableId", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN tableId text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "parentId", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN parentId text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            // The five text columns added from here through imgUrl have no default, so rows that
            // already exist hold NULL in them.
            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "enable", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN enable text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }
            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "pacName", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN pacName text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }
            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "args", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN args text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }
            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "remark", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN remark text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }
            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "imgUrl", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN imgUrl text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            // A missing "taskGroup" is created whole from groupTableSql. An existing one goes
            // through the column checks below instead, since "create table if not exists" would
            // not add anything to it.
            exsit = DbUtil.sqlTableIsExist(db, "taskGroup", errMsg);
            if(!exsit) {
                db.execSQL(this.groupTableSql);
            }else {
                // Each of the five "taskGroup" columns is checked on its own, so a table that has
                // only some of them gets just the missing ones.
                checkColumnExists = DbUtil.checkColumnExists2(db, "taskGroup", "enable", errMsg);
                if (!checkColumnExists) {
                    String sql = "ALTER TABLE %s ADD COLUMN enable text";
                    db.execSQL(String.format(Locale.getDefault(), sql, "taskGroup"));
                }
                checkColumnExists = DbUtil.checkColumnExists2(db, "taskGroup", "pacName", errMsg);
                if (!checkColumnExists) {
                    String sql = "ALTER TABLE %s ADD COLUMN pacName text";
                    db.execSQL(String.format(Locale.getDefault(), sql, "taskGroup"));
                }
                checkColumnExists = DbUtil.checkColumnExists2(db, "taskGroup", "args", errMsg);
                if (!checkColumnExists) {
                    String sql = "ALTER TABLE %s ADD COLUMN args text";
                    db.execSQL(String.format(Locale.getDefault(), sql, "taskGroup"));
                }
                checkColumnExists = DbUtil.checkColumnExists2(db, "taskGroup", "remark", errMsg);
                if (!checkColumnExists) {
                    String sql = "ALTER TABLE %s ADD COLUMN remark text";
                    db.execSQL(String.format(Locale.getDefault(), sql, "taskGroup"));
                }
                checkColumnExists = DbUtil.checkColumnExists2(db, "taskGroup", "imgUrl", errMsg);
                if (!checkColumnExists) {
                    String sql = "ALTER TABLE %s ADD COLUMN imgUrl text";
                    db.execSQL(String.format(Locale.getDefault(), sql, "taskGroup"));
                }
            }

            // Written only after both tables have been brought up to date.
            db.setVersion(newVersion);
            db.close();
        }

        // Same steps as version 7, plus three integer counters on "base" that default to 0 for
        // rows that already exist.
        if (oldVersion <8 && newVersion ==8 ){
            boolean checkColumnExists = DbUtil.checkColumnExists2(db,"base", "isShow", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "isNewMsg", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "mode", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN mode integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "workArea", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN workArea text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "areaCode", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN areaCode text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "classId", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN classId text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "tableId", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN tableId text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "parentId", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN parentId text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "enable", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN enable text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }
            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "pacName", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN pacName text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }
            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "args", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN args text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }
            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "remark", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN remark text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }
            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "imgUrl", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN imgUrl text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            // The column names are spelled exactly as in the version-8 onCreate layout, so the
            // existence checks here and the created table agree.
            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "totolTuben", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN totolTuben integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "updatedTuben", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN updatedTuben integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "myTuban", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN myTuban integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            // This check reuses the flag from the earlier "base" check. Its result now refers to
            // "taskGroup" only.
            exsit = DbUtil.sqlTableIsExist(db, "taskGroup", errMsg);
            if(!exsit) {
                db.execSQL(this.groupTableSql);
            }else {
                checkColumnExists = DbUtil.checkColumnExists2(db, "taskGroup", "enable", errMsg);
                if (!checkColumnExists) {
                    String sql = "ALTER TABLE %s ADD COLUMN enable text";
                    db.execSQL(String.format(Locale.getDefault(), sql, "taskGroup"));
                }
                checkColumnExists = DbUtil.checkColumnExists2(db, "taskGroup", "pacName", errMsg);
                if (!checkColumnExists) {
                    String sql = "ALTER TABLE %s ADD COLUMN pacName text";
                    db.execSQL(String.format(Locale.getDefault(), sql, "taskGroup"));
                }
                checkColumnExists = DbUtil.checkColumnExists2(db, "taskGroup", "args", errMsg);
                if (!checkColumnExists) {
                    String sql = "ALTER TABLE %s ADD COLUMN args text";
                    db.execSQL(String.format(Locale.getDefault(), sql, "taskGroup"));
                }
                checkColumnExists = DbUtil.checkColumnExists2(db, "taskGroup", "remark", errMsg);
                if (!checkColumnExists) {
                    String sql = "ALTER TABLE %s ADD COLUMN remark text";
                    db.execSQL(String.format(Locale.getDefault(), sql, "taskGroup"));
                }
                checkColumnExists = DbUtil.checkColumnExists2(db, "taskGroup", "imgUrl", errMsg);
                if (!checkColumnExists) {
                    String sql = "ALTER TABLE %s ADD COLUMN imgUrl text";
                    db.execSQL(String.format(Locale.getDefault(), sql, "taskGroup"));
                }
            }

            db.setVersion(newVersion);
            db.close();
        }

        // Example: a file stored at 4 and opened with target 9. isShow through areaCode already
        // exist and are skipped. The 14 columns from classId through source are added. "taskGroup"
        // does not exist yet, so it is created. Then 9 is written and the connection is closed.
        if (oldVersion <9 && newVersion ==9 ){
            boolean checkColumnExists = DbUtil.checkColumnExists2(db,"base", "isShow", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN isShow integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "isNewMsg", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN isNewMsg integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "mode", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN mode integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "workArea", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN workArea text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "areaCode", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN areaCode text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "classId", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN classId text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "tableId", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN tableId text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "parentId", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN parentId text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "enable", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN enable text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }
            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "pacName", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN pacName text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }
            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "args", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN args text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }
            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "remark", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN remark text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }
            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "imgUrl", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN imgUrl text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "totolTuben", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN totolTuben integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "updatedTuben", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN updatedTuben integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "myTuban", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN myTuban integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            // Same "taskGroup" handling as the version-7 and version-8 branches: create the table
            // when it is missing, otherwise add whichever of its five trailing columns are absent.
            exsit = DbUtil.sqlTableIsExist(db, "taskGroup", errMsg);
            if(!exsit) {
                db.execSQL(this.groupTableSql);
            }else {
                checkColumnExists = DbUtil.checkColumnExists2(db, "taskGroup", "enable", errMsg);
                if (!checkColumnExists) {
                    String sql = "ALTER TABLE %s ADD COLUMN enable text";
                    db.execSQL(String.format(Locale.getDefault(), sql, "taskGroup"));
                }
                checkColumnExists = DbUtil.checkColumnExists2(db, "taskGroup", "pacName", errMsg);
                if (!checkColumnExists) {
                    String sql = "ALTER TABLE %s ADD COLUMN pacName text";
                    db.execSQL(String.format(Locale.getDefault(), sql, "taskGroup"));
                }
                checkColumnExists = DbUtil.checkColumnExists2(db, "taskGroup", "args", errMsg);
                if (!checkColumnExists) {
                    String sql = "ALTER TABLE %s ADD COLUMN args text";
                    db.execSQL(String.format(Locale.getDefault(), sql, "taskGroup"));
                }
                checkColumnExists = DbUtil.checkColumnExists2(db, "taskGroup", "remark", errMsg);
                if (!checkColumnExists) {
                    String sql = "ALTER TABLE %s ADD COLUMN remark text";
                    db.execSQL(String.format(Locale.getDefault(), sql, "taskGroup"));
                }
                checkColumnExists = DbUtil.checkColumnExists2(db, "taskGroup", "imgUrl", errMsg);
                if (!checkColumnExists) {
                    String sql = "ALTER TABLE %s ADD COLUMN imgUrl text";
                    db.execSQL(String.format(Locale.getDefault(), sql, "taskGroup"));
                }

            }

            // The version-9 columns of "base" are added after the "taskGroup" work. On an upgraded
            // file they still end up last in "base", which matches where onCreate places them.
            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "createtime", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN createtime text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "ishistory", errMsg);
            if (!checkColumnExists) {
                // Only ishistory among the three version-9 columns gets a default. createtime and
                // source stay NULL for rows that already exist.
                String sql = "ALTER TABLE %s ADD COLUMN ishistory integer DEFAULT 0 ";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }

            checkColumnExists = DbUtil.checkColumnExists2(db,"base", "source", errMsg);
            if (!checkColumnExists) {
                String sql = "ALTER TABLE %s ADD COLUMN source text";
                db.execSQL(String.format(Locale.getDefault(), sql, "base"));
            }
            // This is the last branch. After it, every path that matched a version has closed the
            // connection, and the constructor's isOpen check skips its own close.
            db.setVersion(newVersion);
            db.close();
        }
    }
}
