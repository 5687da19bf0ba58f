/*
 * Keeps one read/write SQLite connection behind a lazily built singleton and serves survey data
 * from four tables: task definitions in layertype keyed by code, missions in Mission keyed by
 * f_id, photo and video rows in Media, and a working set of those rows in Media_Copy. Most methods
 * empty the caller's msg buffer, build SQL with String.format, run it on mWyjzDb and report
 * failure as false or a -1 count with the exception text in msg. Media are edited in Media_Copy
 * and written back to Media by saveMediaFromCopyToMedia. Multi-step deletes and saves run inside
 * one transaction so that a failed step rolls back the earlier ones.
 */
package com.garralin.cloudquery_leader.wyjz.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.comparator.IntComparator;
import com.garralin.cloudquery_leader.util.DencryptUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.cloudquery_leader.wyjz.bean.TaskAreaEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Nearly every public method takes a StringBuffer msg, calls setLength(0) on it first and appends
 * an error text on failure. So msg must not be null, and after a call it describes only that call,
 * or the last helper step that call ran.
 */
public class WyjzDbManager
{
    /**
     * Table names are spliced into SQL with String.format. Media and Media_Copy are copied into
     * each other with insert ... select *, which needs both tables to keep the same columns in the
     * same order. checkDb adds videoInfo to both for that reason.
     */
    private static final String Table_Mission = "Mission";
    private static final String Table_Media = "Media";
    private static final String Table_LayerType = "layertype";
    private static final String Table_Media_Copy = "Media_Copy";

    /**
     * The shared instance handed out by getInstance. It is reset to null when the database cannot
     * be opened and by clearInstance, so the next getInstance call builds a fresh manager.
     */
    private static WyjzDbManager mInstance = null;
    /**
     * Used only by initDbMission, to export the bundled database file when none exists yet.
     */
    private Context mContext = null;
    /**
     * The one open connection used by every query. It is null until initDbMission succeeds and
     * again after clearInstance. The query methods dereference it without a check, so they only
     * work on a manager obtained through getInstance.
     */
    private SQLiteDatabase mWyjzDb = null;

    /**
     * Opens the database at SurveyApp.MISSION_DB_PATH and, only if that works, upgrades the schema
     * with checkDb. A checkDb failure is logged and does not stop the manager from being used.
     */
    private WyjzDbManager(Context appContext)
    {
        mContext = appContext;

        StringBuffer msg = new StringBuffer();
        //初始化DB
        boolean bOK = initDbMission(SurveyApp.MISSION_DB_PATH, msg);
        if(!bOK)
        {
            // getInstance assigns the new object to mInstance right after the constructor returns,
            // which overwrites this null. The failed open is caught there instead, by its check on
            // mWyjzDb.
            mInstance = null;
        }
        else
        {
            // Runs only after a successful open, because checkDb queries mWyjzDb directly.
            if(!checkDb(msg))
            {
                Log.e("haha", "WyjzDbManager: " + msg);
            }
        }
    }

    /**
     * Schema upgrade for older database files. It opens a cursor over each table only to read its
     * column names, and getColumnIndex returns -1 for an absent column, which triggers an ALTER
     * TABLE ADD COLUMN. The first exception stops the remaining checks, writes the reason to msg
     * and returns false. Columns added before the failure stay, because each ALTER runs outside
     * any transaction.
     */
    private boolean checkDb(StringBuffer msg)
    {
        // Unlike the public methods, a null msg is accepted here.
        if(null != msg)
            msg.setLength(0);

        Cursor cursorOld = null;
        Cursor cursorCopyOld = null;
        Cursor cursor = null;

        try
        {
            // The cursor is never moved. The query exists so that its column names can be
            // inspected, so an empty table works as well as a full one.
            String sql = String.format(Locale.getDefault(), "select * from %s", Table_LayerType);
            cursorOld = mWyjzDb.rawQuery(sql, null);

            //检测字段是否存在，不存在增加字段
            if(cursorOld.getColumnIndex("startTime") == -1)
            {
                // Example: a file created before startTime existed returns -1 for that column, so
                // it is added as NVARCHAR2, which SQLite treats as a text column. The endTime and
                // requirement checks below work the same way. getTaskByCodeFromDb and saveTaskToDb
                // read and write these three columns.
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN startTime NVARCHAR2", Table_LayerType);
                mWyjzDb.execSQL(sql);
            }
            if(cursorOld.getColumnIndex("endTime") == -1)
            {
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN endTime NVARCHAR2", Table_LayerType);
                mWyjzDb.execSQL(sql);
            }
            if(cursorOld.getColumnIndex("requirement") == -1)
            {
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN requirement NVARCHAR2", Table_LayerType);
                mWyjzDb.execSQL(sql);
            }

            // Media_Copy and Media both get videoInfo so that their column lists stay equal, as
            // the insert ... select * copies need.
            sql = String.format(Locale.getDefault(), "select * from %s", Table_Media_Copy);
            cursorCopyOld = mWyjzDb.rawQuery(sql, null);

            if(cursorCopyOld.getColumnIndex("videoInfo") == -1)
            {
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN videoInfo NVARCHAR2", Table_Media_Copy);
                mWyjzDb.execSQL(sql);
            }

            sql = String.format(Locale.getDefault(), "select * from %s", Table_Media);
            cursor = mWyjzDb.rawQuery(sql, null);

            if(cursor.getColumnIndex("videoInfo") == -1)
            {
                sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN videoInfo NVARCHAR2", Table_Media);
                mWyjzDb.execSQL(sql);
            }

            // Returning from inside try still runs the finally block, which closes all three
            // cursors.
            return true;
        }
        catch(Exception e)
        {
            if(null != msg)
            {
                msg.append("checkDb error: ");

                // getMessage can be null for some exceptions, so only the prefix is written in
                // that case.
                if(null != e.getMessage())
                    msg.append(e.getMessage());
            }
        }
        finally {
            // Each cursor is closed whether the method returned true or an exception was caught. A
            // cursor that was never opened is still null and is skipped.
            if(null != cursorOld)
            {
                cursorOld.close();
                cursorOld = null;
            }

            if(null != cursorCopyOld)
            {
                cursorCopyOld.close();
                cursorCopyOld = null;
            }

            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        // Reached only after the catch block has run.
        return false;
    }
    /**
     * Lazily creates the shared manager on the first call. It returns null when the database could
     * not be opened, rather than a manager whose connection is null. A later call tries again.
     * appContext is only used when a new manager is built.
     */
    public static WyjzDbManager getInstance(Context appContext)
    {
        if(null == mInstance)
        {
            mInstance = new WyjzDbManager(appContext);
            // The constructor does not throw when the open fails. It leaves mWyjzDb null, and this
            // check turns that into a null result.
            if(null == mInstance.mWyjzDb)
            {
                mInstance = null;
            }
        }

        return mInstance;
    }

    /**
     * Doubles each single quote so that the value can sit inside a '...' SQL literal, for example
     * a'b becomes a''b. A null input is returned as null. saveDownloadMissionInfoToDb and
     * saveTaskToDb pass their text fields through it after StringUtil.getString.
     */
    private static String escapeSql(String value)
    {
        return null == value ? null : value.replace("'", "''");
    }

    /**
     * Closes the connection and drops the shared instance, so the next getInstance call reopens
     * the file. Any code still holding this manager afterwards works against a null mWyjzDb.
     */
    public void clearInstance()
    {
        if(null != mWyjzDb)
        {
            mWyjzDb.close();
            mWyjzDb = null;
        }

        mInstance = null;
    }

    /***
     * 将ID对应数据从Media复制到Media_Copy
     * @param jctbid
     * @param msg
     * @return
     */
    public boolean copyFromMediaToCopy(String jctbid, StringBuffer msg)
    {
        // Copies every Media row for one Jctbid into Media_Copy with their ids and blobs
        // unchanged. Rows already in Media_Copy for that id are left in place, so callers check
        // first. getMissionMediaByMissionIdFromCopy copies only when no positive-Type copy rows
        // exist.
        msg.setLength(0);

        // The transaction nests inside any transaction the caller already has open on the same
        // connection.
        mWyjzDb.beginTransaction();

        boolean bOK = false;
        try
        {
            // insert ... select * relies on Media and Media_Copy having the same column order,
            // which checkDb keeps in step for videoInfo. A Jctbid with no Media rows inserts
            // nothing and still counts as success.
            String sql = String.format(Locale.getDefault(), "insert into '%s' select * from media where Jctbid='%s'", Table_Media_Copy, jctbid);
            mWyjzDb.execSQL(sql);

            bOK = true;

            // This is reached only when execSQL did not throw, so endTransaction commits the copy.
            // Otherwise it rolls it back.
            mWyjzDb.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            msg.append("copyFromMediaToCopy error: ");
            msg.append(e.toString());
        }
        finally
        {
            // Runs on both paths so that a transaction is never left open on the shared
            // connection.
            mWyjzDb.endTransaction();
        }

        return bOK;
    }

    /***
     * 标识照片的删除记录
     * @param jctbid
     * @param jcbh
     * @param isForce
     * @param areaCode
     * @param msg
     * @return
     */
    public boolean copyMediaChange(String jctbid, String jcbh, boolean isForce, String areaCode, StringBuffer msg)
    {
        // Records a deletion marker for one mission in Media_Copy. The marker is a row whose Type
        // is negative and that carries only Jcbh, Jctbid, Type and AreaCode.
        // getCopyMissionMediaChange reads the marker back into a media object.
        msg.setLength(0);

        boolean bOK = false;
        Cursor cursor = null;

        // Forced marks are stored as -2 and ordinary marks as -1.
        int type = isForce ? -2 : -1;

        try
        {
            // Checks whether this Jctbid already has a marker row, meaning one with a negative
            // type.
            String sql = String.format(Locale.getDefault(), "select Jctbid, type from '%s' where Jctbid='%s' and type < 0", Table_Media_Copy, jctbid);
            cursor = mWyjzDb.rawQuery(sql, null);

            // Updates the existing marker or inserts a new one. So repeated calls through this
            // method keep at most one marker per Jctbid. Example: a first call with isForce=false
            // inserts -1, and a later call with isForce=true turns that row into -2. SQLite
            // compares column names without regard to case, so Type and type name the same column.
            if(cursor.moveToNext())
            {
                sql = String.format(Locale.getDefault(), "update '%s' set type = %d where Jctbid='%s' and Type < 0", Table_Media_Copy, type, jctbid);
            }
            else
            {
                // The marker row has no id, blobs or position, and the readers skip it because
                // they only keep Type 1, 2 or 3.
                sql = String.format(Locale.getDefault(), "insert into %s(Jcbh, Jctbid, type, AreaCode) values ('%s', '%s', %d, '%s')", Table_Media_Copy, jcbh, jctbid, type, areaCode);
            }

            // No transaction is opened here. saveMediaFromCopyToMedia runs this inside its own
            // transaction.
            mWyjzDb.execSQL(sql);

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("copyMediaChange error: ");
            msg.append(e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }
    /***
     * 将Media_Copy中的照片写回Media
     * @param jctbid
     * @param msg
     * @return
     */
    public boolean copyMediasFromCopyToMedia(String jctbid, StringBuffer msg)
    {
        // Writes the edited set back from Media_Copy to Media in its own transaction. It is meant
        // to follow delMissionMedias for the same id, as saveMediaFromCopyToMedia does, so that
        // old and copied rows are not both present.
        msg.setLength(0);

        mWyjzDb.beginTransaction();

        boolean bOK = false;
        try
        {
            // Only rows with Type greater than 0 are copied, so the negative deletion markers stay
            // in Media_Copy only, and rows with Type 0 are not copied either.
            String sql = String.format(Locale.getDefault(), "insert into '%s' select * from '%s' where Jctbid='%s' and type > 0", Table_Media, Table_Media_Copy, jctbid);
            mWyjzDb.execSQL(sql);

            bOK = true;

            mWyjzDb.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            msg.append("copyMediasFromCopyToMedia error: ");
            msg.append(e.toString());
        }
        finally
        {
            mWyjzDb.endTransaction();
        }

        return bOK;
    }
    /***
     * 删除单个照片
     * @param id
     * @param msg
     */
    public boolean delMissionMedia(String id, StringBuffer msg)
    {
        // Removes one Media row by id. Media_Copy is not touched. getMissionMediaByMediaId and
        // getMissionMediasByMissionId call this when a video row's file has gone.
        msg.setLength(0);

        boolean bRet = false;
        try
        {
            // This statement uses the default String.format, as it has only %s placeholders, which
            // do not depend on the locale.
            String sql = String.format("delete from %s where id = '%s'", Table_Media, id);
            mWyjzDb.execSQL(sql);

            bRet = true;
        }
        catch (Exception e)
        {
            msg.append("delMissionMedia error: ");
            msg.append(e.toString());
        }

        return bRet;
    }

    /***
     * 删除任务点的所有照片
     * @param jctbid
     * @param msg
     * @return
     */
    public boolean delMissionMedias(String jctbid, StringBuffer msg)
    {
        // Removes every Media row for a mission. deleteMission and saveMediaFromCopyToMedia run it
        // before the rows are rebuilt or dropped. A Jctbid with no rows is still a success.
        msg.setLength(0);

        boolean bOK = false;
        try
        {
            String sql = String.format(Locale.getDefault(), "delete from %s where Jctbid = '%s'", Table_Media, jctbid);
            mWyjzDb.execSQL(sql);

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("delMissionMedias error: ");
            msg.append(e.toString());
        }

        return bOK;
    }
    /***
     * 删除所有任务点以及任务
     * @param taskCode
     * @param msg
     * @return
     */
    public boolean delTaskAndMission(String taskCode, StringBuffer msg)
    {
        // Deletes a task and everything that hangs off it, all inside one transaction. Each step
        // clears msg first, so on failure msg holds the text of the step that failed. A null
        // taskCode makes every step return true without running SQL, so the call commits nothing
        // and reports success.
        msg.setLength(0);

        boolean bOK = true;
        mWyjzDb.beginTransaction();

        if(bOK)
        {
            // The layertype row is removed first. Its removal does not affect the later steps,
            // since they select by f_layerType_code in Mission.
            bOK = delTaskInDb(taskCode, msg);
        }

        //删除每个任务点照片
        if(bOK)
        {
            // The media deletes find their rows through a subquery over Mission. Both of them must
            // run before delTaskMission, because once the missions are deleted the subquery
            // matches nothing and the photos would be left behind.
            bOK = delTaskMissionMedia(taskCode, msg);
        }

        if(bOK)
        {
            // Same subquery as the step above, applied to the Media_Copy working rows, including
            // their deletion markers.
            bOK = delTaskMissionMediaCopy(taskCode, msg);
        }

        //删除每个任务点
        if(bOK)
        {
            // Mission rows go last, for the reason given at the media steps.
            bOK = delTaskMission(taskCode, msg);
        }

        if (bOK)
        {
            // Marks success only when all four steps passed, so endTransaction rolls back the
            // whole set otherwise.
            mWyjzDb.setTransactionSuccessful();
        }

        // Ends the transaction opened at the top. It commits only if setTransactionSuccessful ran.
        mWyjzDb.endTransaction();

        return bOK;
    }

    /***
     * 删除数据库的任务
     * @param code
     * @param msg
     * @return
     */
    public boolean delTaskInDb(String code, StringBuffer msg)
    {
        // Deletes one layertype row by code. Missions and media of that task are not touched.
        // delTaskAndMission and saveTaskListToDb both call it.
        msg.setLength(0);

        // A null code counts as success with nothing deleted. An empty string still runs the
        // delete, matching code = ''.
        if(null == code)
            return true;

        boolean bOK = false;
        try
        {
            String sql = String.format(Locale.getDefault(), "delete from %s where code = '%s'", Table_LayerType, code);
            mWyjzDb.execSQL(sql);

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("delTaskInDb error: " + e.toString());
        }

        return bOK;
    }
    /***
     * 删除任务所有任务点
     * @param taskCode
     * @param msg
     * @return
     */
    public boolean delTaskMission(String taskCode, StringBuffer msg)
    {
        // Deletes every Mission row of one task. A null taskCode returns true without running SQL.
        msg.setLength(0);

        if(null == taskCode)
            return true;

        boolean bOK = false;
        try
        {
            String sql = String.format(Locale.getDefault(), "delete from %s where f_layerType_code = '%s'", Table_Mission, taskCode);
            mWyjzDb.execSQL(sql);

            bOK = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg.append("delTaskMissionMedia error: ");
            msg.append(e.getMessage());
        }

        return bOK;
    }
    /***
     * 删除任务点的所有照片
     * @param taskCode
     * @param msg
     * @return
     */
    public boolean delTaskMissionMedia(String taskCode, StringBuffer msg)
    {
        // Deletes the Media rows of every mission in the task. The subquery maps the task code to
        // mission ids through f_id, so Mission rows must still exist when this runs. A null
        // taskCode returns true without running SQL.
        msg.setLength(0);

        if(null == taskCode)
            return true;

        boolean bOK = false;
        try
        {
            String sql = String.format(Locale.getDefault(), "delete from %s where jctbid in (select f_id from %s where f_layerType_code = '%s')", Table_Media, Table_Mission, taskCode);
            mWyjzDb.execSQL(sql);

            bOK = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg.append("delTaskMissionMedia error: ");
            msg.append(e.getMessage());
        }

        return bOK;
    }
    /***
     * 删除任务点所有照片备份
     * @param taskCode
     * @param msg
     * @return
     */
    public boolean delTaskMissionMediaCopy(String taskCode, StringBuffer msg)
    {
        // Deletes the Media_Copy rows, including deletion markers, of every mission in the task,
        // found through the same Mission subquery. A null taskCode returns true without running
        // SQL.
        msg.setLength(0);

        if(null == taskCode)
            return true;

        boolean bOK = false;
        try
        {
            String sql = String.format(Locale.getDefault(), "delete from %s where jctbid in (select f_id from %s where f_layerType_code = '%s')", Table_Media_Copy, Table_Mission, taskCode);
            mWyjzDb.execSQL(sql);

            bOK = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg.append("delTaskMissionMedia error: ");
            msg.append(e.getMessage());
        }

        return bOK;
    }

    /***
     * 删除单个照片备份
     * @param jcbh
     * @param type
     * @param subType
     * @param index
     * @param msg
     * @return
     */
    public boolean deleteMediaFromCopy(String jcbh, int type, int subType, int index, StringBuffer msg)
    {
        // Deletes one photo or video from Media_Copy, chosen by mission, type, subtype and index.
        // The first argument is matched against the Jctbid column, and both callers pass
        // media.jctbid. If several copy rows share these four values, all of them are deleted.
        msg.setLength(0);

        // Runs in its own transaction. The media readers call it while their copy cursor is still
        // open, so it nests if the caller has a transaction.
        mWyjzDb.beginTransaction();

        boolean bOK = false;
        try
        {
            String sql = String.format(Locale.getDefault(), "delete from '%s' where Jctbid='%s' and Type = %d and SubType = %d and MediaIndex = %d", Table_Media_Copy, jcbh, type
            , subType, index);
            mWyjzDb.execSQL(sql);

            bOK = true;

            mWyjzDb.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            msg.append("deleteMediaFromCopy error: ");
            msg.append(e.toString());
        }
        finally
        {
            mWyjzDb.endTransaction();
        }

        return bOK;
    }

    /**
     * Clears the whole Media_Copy working set for one mission, deletion markers included.
     * deleteMission uses it.
     */
    public boolean deleteMediasFromCopy(String missionId, StringBuffer msg)
    {
        msg.setLength(0);

        mWyjzDb.beginTransaction();

        boolean bOK = false;
        try
        {
            // The error prefix written in the catch below is the same one deleteMediaFromCopy
            // uses.
            String sql = String.format(Locale.getDefault(), "delete from '%s' where Jctbid='%s'", Table_Media_Copy, missionId);
            mWyjzDb.execSQL(sql);

            bOK = true;

            mWyjzDb.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            msg.append("deleteMediaFromCopy error: ");
            msg.append(e.toString());
        }
        finally
        {
            mWyjzDb.endTransaction();
        }

        return bOK;
    }


    /***
     * 删除任务
     * @param missionId
     * @param msg
     * @return
     */
    public boolean deleteMission(String missionId, StringBuffer msg)
    {
        // Removes a mission together with its media in one transaction, in three steps: the
        // Mission row, then the Media_Copy rows, then the Media rows. The steps stop at the first
        // failure, and endTransaction then rolls back the earlier deletes.
        msg.setLength(0);

        boolean bOk = false;
        mWyjzDb.beginTransaction();
        try
        {
            // Each helper clears msg and catches its own SQL errors, returning false. So on
            // failure msg carries the failing step's text.
            bOk = deleteMissionBasic(missionId, msg);

            if(bOk)
            {
                // Unlike the task-level delete, these deletes match the mission id directly, so
                // their order relative to the Mission delete does not matter.
                bOk = deleteMediasFromCopy(missionId, msg);
            }

            if(bOk)
            {
                bOk = delMissionMedias(missionId, msg);
            }

            if(bOk)
            {
                mWyjzDb.setTransactionSuccessful();
            }
        }
        catch (Exception e)
        {
            // Handles anything thrown outside the helpers' own catch blocks. msg is not written
            // here, so such a failure shows only as false.
            e.printStackTrace();
            bOk = false;
        }
        finally
        {
            mWyjzDb.endTransaction();
        }

        return bOk;
    }

    /**
     * Deletes the Mission row alone. Its media stay, which is why deleteMission combines this with
     * the two media deletes.
     */
    public boolean deleteMissionBasic(String missionId, StringBuffer msg)
    {
        msg.setLength(0);

        boolean bOK = false;
        try
        {
            String sql = String.format("delete from %s where f_id = '%s'", Table_Mission, missionId);
            mWyjzDb.execSQL(sql);

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("deleteMissionBasic error: ");
            msg.append(e.toString());
        }

        return bOK;
    }

    /**
     * Returns true when at least one Mission row has this f_id.
     */
    public boolean existsMissionById(String missionId, StringBuffer msg)
    {
        msg.setLength(0);

        boolean bOK = true;
        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = '%s'", Table_Mission, missionId);
            cursor = mWyjzDb.rawQuery(sql, null);
            bOK = cursor.moveToNext();
        }
        catch (Exception e)
        {
            // Any query error is reported as false, the same as "not found", and msg is left
            // empty.
            bOK = false;
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Fills task with an area code and the first non-empty area name stored on missions with that
     * code. It returns true even when no name is found, in which case the name becomes "".
     */
    public boolean getAreaNameByCodeFromDb(String areaCode, TaskAreaEntity task, StringBuffer msg)
    {
        msg.setLength(0);

        // An empty or null code returns true without touching task.
        if(TextUtils.isEmpty(areaCode))
            return true;

        boolean bOK = false;
        Cursor cursor = null;

        try
        {
            String areaName = "";
            String sql = String.format(Locale.getDefault(), "select distinct f_xzqmc from %s where f_xzqdm = '%s'", Table_Mission, areaCode);
            cursor = mWyjzDb.rawQuery(sql, null);

            // Skips null and empty names and takes the first usable one. Example: distinct names
            // null and "North" give "North".
            while(cursor.moveToNext())
            {
                String tempXzqmc = cursor.getString(0);
                if (TextUtils.isEmpty(tempXzqmc))
                    continue;

                areaName = tempXzqmc;
                break;
            }

            // Written only after the query succeeded. On an exception task keeps its previous
            // values.
            task.setAreaName(areaName);
            task.setAreaCode(areaCode);

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("getAreaNameByCodeFromDb error: " + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /***
     * 获取需要上报的任务个数
     * @return
     */
    public int getCGNumFromDb(StringBuffer msg)
    {
        // Counts missions waiting to be reported: f_state 1 and f_isApply 0, across all tasks. The
        // same two conditions make up the cgFlag 1 list in getUploadListFromDb.
        msg.setLength(0);

        int num = 0;

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where f_isApply= 0 AND f_state=1", Table_Mission);
            cursor = mWyjzDb.rawQuery(sql, null);
            // count(*) without a grouping always returns exactly one row, so moveToFirst lands on
            // it.
            cursor.moveToFirst();
            num = cursor.getInt(0);
        }
        catch (Exception e)
        {
            // On an error num stays 0 rather than -1, so a failure is seen only through msg.
            msg.append("getCGNumFromDb error: " + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return num;
    }

    /***
     * 读取照片删除标识
     * @param media
     * @param msg
     */
    public boolean getCopyMissionMediaChange(MissionMedia media, StringBuffer msg)
    {
        // Copies the Type of the mission's deletion marker in Media_Copy into media.type, for
        // example -1 or -2 as written by copyMediaChange. With no marker row, media.type keeps its
        // earlier value and the call still returns true.
        msg.setLength(0);

        boolean bOK = false;
        Cursor cursor = null;

        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where Jctbid = '%s' and Type < 0", Table_Media_Copy, media.jctbid);
            cursor = mWyjzDb.rawQuery(sql, null);

            // If several marker rows exist, the last one read wins.
            while(cursor.moveToNext())
            {
                media.type = cursor.getInt(cursor.getColumnIndex("Type"));
            }

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("getCopyMissionMediaChange error: ");
            msg.append(e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Lists the missions of a task that are mine and whose f_state is not 0, and reads only the
     * columns needed for export. Fields it does not read keep the values a new Mission starts
     * with. missionList is cleared first, so on failure it may hold the rows read before the
     * error.
     */
    public boolean getExportListFromDb(String taskCode, List<Mission> missionList, StringBuffer msg)
    {
        msg.setLength(0);

        // Cleared even when the query then fails.
        missionList.clear();

        boolean bOK = false;
        Cursor cursor = null;

        try
        {
            // Only f_layerType_code is filtered. f_loadStatus is not checked here, unlike the list
            // readers further down.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_state != %d and f_layerType_code = '%s' and f_isMyTask = 1", Table_Mission, 0, taskCode);
            cursor = mWyjzDb.rawQuery(sql, null);

            while(cursor.moveToNext())
            {
                Mission mission = new Mission();

                mission.id = cursor.getString(cursor.getColumnIndex("f_id"));
                mission.taskCode = cursor.getString(cursor.getColumnIndex("f_layerType_code"));
                mission.tbbh = cursor.getString(cursor.getColumnIndex("f_tbbh"));
                mission.ylTbbh = cursor.getString(cursor.getColumnIndex("f_tbybh"));
                mission.xzqdm = cursor.getString(cursor.getColumnIndex("f_xzqdm"));
                mission.xzqmc = cursor.getString(cursor.getColumnIndex("f_xzqmc"));
                mission.center.dLon = cursor.getDouble(cursor.getColumnIndex("f_xzb"));
                mission.center.dLat = cursor.getDouble(cursor.getColumnIndex("f_yzb"));
                mission.shape = cursor.getString(cursor.getColumnIndex("f_shape"));
                mission.tbmj = cursor.getDouble(cursor.getColumnIndex("f_tbmj"));
                mission.isMyCreate = cursor.getInt(cursor.getColumnIndex("f_isMyCreate")) == 1;

                // Read with getInt instead of StringUtil.getInt with -1 as fallback, so an empty
                // stored value comes back as 0, because SQLite converts non-numeric text to 0.
                mission.wyjg = cursor.getInt(cursor.getColumnIndex("f_wyjg"));
                mission.wylx = cursor.getString(cursor.getColumnIndex("f_wylx"));
                mission.wyjl = cursor.getString(cursor.getColumnIndex("f_wyjl"));

                missionList.add(mission);
            }

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("getExportListFromDb error: ");
            msg.append(e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Reports whether the task has any mission waiting to be reported, meaning f_state 1 and
     * f_isApply 0. missionJsonArray receives the text "true" once when such a row exists and stays
     * empty otherwise. The return value reflects only whether the query ran.
     */
    public boolean getHasUploadFromDb(String taskCode, StringBuilder missionJsonArray, StringBuffer msg)
    {
        msg.setLength(0);

        missionJsonArray.setLength(0);

        boolean bOK = false;
        Cursor cursor = null;

        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_state = %d and f_isApply = 0 and f_layerType_code = '%s'", Table_Mission, 1, taskCode);
            cursor = mWyjzDb.rawQuery(sql, null);

            while(cursor.moveToNext())
            {
                // One match is enough, so the loop stops after the first row.
                missionJsonArray.append("true");
                break;
            }

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("getUploadListFromDb error: ");
            msg.append(e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Loads and decrypts the media blobs of one Media row by media.id, using key. Each blob is
     * decrypted by DencryptUtil into a new buffer of the same length as the stored bytes. A failed
     * decrypt returns false at once, with DencryptUtil's text in msg, and the finally block still
     * closes the cursor. A missing row leaves media untouched and returns true.
     */
    public boolean getMediaDataAndMini(MissionMedia media, String key, StringBuffer msg)
    {
        msg.setLength(0);

        boolean bOK = false;
        Cursor cursor = null;

        try
        {
            // Columns are read by position in this select order: MediaData, MediaDataMini,
            // VideoPath, VideoFlag.
            String sql = String.format("select MediaData, MediaDataMini, VideoPath, VideoFlag from %s where id = '%s'", Table_Media, media.id);
            cursor = mWyjzDb.rawQuery(sql, null);

            byte[] buffer = null;;
            byte[] bufferCpy = null;;

            // i is advanced after each read, so each getter below takes the next column in the
            // select list.
            int i = 0;

            while(cursor.moveToNext())
            {
                // A null MediaData clears media.data instead of leaving an older value in place.
                buffer = cursor.getBlob(i++);
                if(null != buffer)
                {
                    bufferCpy = new byte[buffer.length];

                    if(!DencryptUtil.decrypt(buffer, key, bufferCpy, msg))
                    {
                        return false;
                    }

                    media.data = bufferCpy;
                }
                else
                {
                    media.data = null;
                }

                // The thumbnail blob goes through the same decrypt step into media.dataMini.
                buffer = cursor.getBlob(i++);
                if(null != buffer)
                {
                    bufferCpy = new byte[buffer.length];

                    if(!DencryptUtil.decrypt(buffer, key, bufferCpy, msg))
                    {
                        return false;
                    }

                    media.dataMini = bufferCpy;
                }
                else
                {
                    media.dataMini = null;
                }

                media.videoPath = StringUtil.getString(cursor.getString(i++), "null", "");
                // VideoFlag is stored and returned as raw bytes without decryption.
                media.videoFlag = cursor.getBlob(i++);

                // For a row with a video path, the encrypted file on disk is read and decrypted.
                // Its content replaces the MediaData bytes set above, so for such a row media.data
                // holds the video.
                if(!TextUtils.isEmpty(media.videoPath))
                {
                    // If FileUtil returns null, for example because the file is gone, media.data
                    // keeps the decrypted MediaData blob.
                    byte[] videoBytes = FileUtil.getFileBytes(media.videoPath);
                    if(null != videoBytes)
                    {
                        bufferCpy = new byte[videoBytes.length];

                        if(!DencryptUtil.decrypt(videoBytes, key, bufferCpy, msg))
                        {
                            return false;
                        }

                        media.data = bufferCpy;
                    }
                }
            }

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("getMediaDataAndMini error: ");
            msg.append(e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Same decrypt steps as getMediaDataAndMini, but it reads Media_Copy and never opens the video
     * file. So media.data is always the decrypted MediaData blob, or null, and videoPath is only
     * passed on to the caller.
     */
    public boolean getMediaDataAndMiniFromCopy(MissionMedia media, String key, StringBuffer msg)
    {
        msg.setLength(0);

        boolean bOK = false;
        Cursor cursor = null;

        try
        {
            String sql = String.format("select MediaData, MediaDataMini, VideoPath, VideoFlag from %s where id = '%s'", Table_Media_Copy, media.id);
            cursor = mWyjzDb.rawQuery(sql, null);

            byte[] buffer = null;;
            byte[] bufferCpy = null;;

            int i = 0;

            while(cursor.moveToNext())
            {
                buffer = cursor.getBlob(i++);
                if(null != buffer)
                {
                    bufferCpy = new byte[buffer.length];

                    if(!DencryptUtil.decrypt(buffer, key, bufferCpy, msg))
                    {
                        return false;
                    }

                    media.data = bufferCpy;
                }
                else
                {
                    media.data = null;
                }

                buffer = cursor.getBlob(i++);
                if(null != buffer)
                {
                    bufferCpy = new byte[buffer.length];

                    if(!DencryptUtil.decrypt(buffer, key, bufferCpy, msg))
                    {
                        return false;
                    }

                    media.dataMini = bufferCpy;
                }
                else
                {
                    media.dataMini = null;
                }

                media.videoPath = StringUtil.getString(cursor.getString(i++), "null", "");
                // A missing row leaves media unchanged and still returns true.
                media.videoFlag = cursor.getBlob(i++);
            }

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("getMediaDataAndMiniFromCopy error: ");
            msg.append(e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /***
     * 根据任务ID获取任务数据
     * @param missionId
     * @param mission
     * @param msg
     * @return
     */
    public boolean getMissionById(String missionId, Mission mission, StringBuffer msg)
    {
        // Fills an existing Mission with every stored column of one mission, provided it is mine
        // and its f_loadStatus is not 1. With no match, mission is left untouched and the result
        // is still true, so callers need to check mission.id. A value that cannot be parsed, such
        // as f_sfzyjbnt holding "x", raises an exception that is caught, and the result is false.
        msg.setLength(0);

        boolean bOK = false;
        Cursor cursor = null;
        try
        {
            // f_loadStatus 1 is what saveNewMissionIdToDb and missionNeedUpdata write for a row
            // that so far holds only its id. Such rows are hidden here.
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = '%s' and f_isMyTask = 1 and f_loadStatus != %d", Table_Mission, missionId, 1);
            cursor = mWyjzDb.rawQuery(sql, null);

            while(cursor.moveToNext())
            {
                mission.id = cursor.getString(cursor.getColumnIndex("f_id"));
                mission.taskCode = cursor.getString(cursor.getColumnIndex("f_layerType_code"));
                mission.tbbh = cursor.getString(cursor.getColumnIndex("f_tbbh"));
                mission.ylTbbh = cursor.getString(cursor.getColumnIndex("f_tbybh"));
                mission.tblx = cursor.getString(cursor.getColumnIndex("f_tblx"));
                mission.isMyTask = cursor.getInt(cursor.getColumnIndex("f_isMyTask")) == 1;
                mission.state = cursor.getInt(cursor.getColumnIndex("f_state"));
                mission.isApply = cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1;
                mission.xzqdm = cursor.getString(cursor.getColumnIndex("f_xzqdm"));
                mission.xzqmc = cursor.getString(cursor.getColumnIndex("f_xzqmc"));
                mission.center.dLon = cursor.getDouble(cursor.getColumnIndex("f_xzb"));
                mission.center.dLat = cursor.getDouble(cursor.getColumnIndex("f_yzb"));
                mission.shape = cursor.getString(cursor.getColumnIndex("f_shape"));
                mission.tbmj = cursor.getDouble(cursor.getColumnIndex("f_tbmj"));
                mission.bzsm = cursor.getString(cursor.getColumnIndex("f_bzsm"));
                mission.nydlbm = cursor.getString(cursor.getColumnIndex("f_nydlbm"));
                mission.wydlbm = cursor.getString(cursor.getColumnIndex("f_wydlbm"));
                mission.tz = cursor.getString(cursor.getColumnIndex("f_tz"));
                mission.sx = cursor.getString(cursor.getColumnIndex("f_sx"));
                mission.tbjtUrl = cursor.getString(cursor.getColumnIndex("f_tbjtUrl"));
                mission.isMyCreate = cursor.getInt(cursor.getColumnIndex("f_isMyCreate")) == 1;
                mission.cjxzqdm = cursor.getString(cursor.getColumnIndex("f_cjxzqdm"));
                mission.cjxzqmc = cursor.getString(cursor.getColumnIndex("f_cjxzqmc"));

                // Stored as text. Empty, null or the literal text "null" become -1, and anything
                // else goes through Integer.parseInt. Example: "0" gives 0 and "" gives -1.
                String sfzyjbnt = cursor.getString(cursor.getColumnIndex("f_sfzyjbnt"));
                if(!TextUtils.isEmpty(sfzyjbnt) && !"null".equals(sfzyjbnt))
                {
                    mission.sfzyjbnt = Integer.parseInt(sfzyjbnt);
                }
                else
                {
                    mission.sfzyjbnt = -1;
                }

                // Same text-to-number rule as f_sfzyjbnt.
                String sfba = cursor.getString(cursor.getColumnIndex("f_sfba"));
                if(!TextUtils.isEmpty(sfba) && !"null".equals(sfba))
                {
                    mission.sfba = Integer.parseInt(sfba);
                }
                else
                {
                    mission.sfba = -1;
                }

                mission.gzqlxdm = cursor.getString(cursor.getColumnIndex("f_gzqlxdm"));

                //外业举证
                mission.wyjg = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_wyjg")), -1);
                mission.wylx = cursor.getString(cursor.getColumnIndex("f_wylx"));
                mission.wyrddl = cursor.getString(cursor.getColumnIndex("f_wyrddl"));
                // tbyzx is true for any nonzero value. sfjz uses 1 as the fallback for
                // StringUtil.getInt, so a missing value counts as true. The wyjg read above uses
                // -1 as its fallback, the value missionSaveJZDb writes out as an empty string.
                mission.tbyzx = cursor.getInt(cursor.getColumnIndex("f_tbyzx")) != 0;
                mission.sfjz = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_sfjz")), 1) != 0;
                mission.wjzlx = cursor.getString(cursor.getColumnIndex("f_wjzlx"));
                mission.wybz = cursor.getString(cursor.getColumnIndex("f_wybz"));
                mission.dcbz = cursor.getString(cursor.getColumnIndex("f_dcbz"));
                mission.bghqsdwmc = cursor.getString(cursor.getColumnIndex("f_bghqsdwmc"));
                mission.bghqsxz = cursor.getString(cursor.getColumnIndex("f_bghqsxz"));
                mission.tbbj = cursor.getString(cursor.getColumnIndex("f_tbbj"));
                // Binary column, written through a bound ? parameter in missionSaveJZDb.
                mission.bjshape = cursor.getBlob(cursor.getColumnIndex("f_bjshape"));
                mission.wyjl = cursor.getString(cursor.getColumnIndex("f_wyjl"));
                // Any nonzero f_gdlx reads as true.
                mission.gdlx = cursor.getInt(cursor.getColumnIndex("f_gdlx")) == 0 ? false : true;
                mission.gdxhbz = cursor.getString(cursor.getColumnIndex("f_gdxhbz"));
                mission.czcbz = cursor.getString(cursor.getColumnIndex("f_czcbz"));
                mission.xxtbkd = cursor.getString(cursor.getColumnIndex("f_xxtbkd"));
                mission.jzsm = cursor.getString(cursor.getColumnIndex("f_jzsm"));

            }

            // If several rows matched, the later row's values would have overwritten the earlier
            // ones.
            bOK = true;
        }
        catch (Exception e)
        {
            // The exception text is written without a prefix, unlike most methods here.
            msg.append("" + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Collects the ids of my missions in one task, with no f_loadStatus filter, so placeholder
     * rows are included. The list is cleared first.
     */
    public boolean getMissionIdListFromDb(String taskCode, List<String> missionIdList, StringBuffer msg)
    {
        msg.setLength(0);

        missionIdList.clear();

        boolean bOK = false;
        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select f_id from %s where f_isMyTask = 1 and f_layerType_code = '%s'", Table_Mission, taskCode);
            cursor = mWyjzDb.rawQuery(sql, null);

            while(cursor.moveToNext())
            {
                String id = cursor.getString(0);
                // Null or empty ids are skipped.
                if(TextUtils.isEmpty(id))
                    continue;

                missionIdList.add(id);
            }

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("getMissionIdListFromDb error: " + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Loads one Media row by id into missionMedia, then its decrypted blobs through
     * getMediaDataAndMini. A video row whose file has disappeared is deleted from Media and
     * reported as false. An id with no row leaves missionMedia unchanged and returns true.
     */
    public boolean getMissionMediaByMediaId(String mediaId, MissionMedia missionMedia, String key, StringBuffer msg)
    {
        msg.setLength(0);

        boolean bOK = false;
        Cursor cursor = null;
        try
        {
            // The default String.format is used here, as there are only %s placeholders.
            String sql = String.format("select id, AreaCode, Jcbh, Jctbid, Type, "
                    + "UpdateTime, Angle, Lon, Lat, SubType, MediaIndex, checkcode from %s where id = '%s'",
                    Table_Media, mediaId);
            cursor = mWyjzDb.rawQuery(sql, null);

            while(cursor.moveToNext())
            {
                missionMedia.id = cursor.getString(0);
                missionMedia.areaCode = cursor.getString(1);
                missionMedia.jcbh = cursor.getString(2);
                missionMedia.jctbid = cursor.getString(3);
                missionMedia.type = cursor.getInt(4);
                missionMedia.updateTime = cursor.getString(5);
                missionMedia.angle = (float)cursor.getDouble(6);
                missionMedia.pos.dLon = cursor.getDouble(7);
                missionMedia.pos.dLat = cursor.getDouble(8);
                missionMedia.subType = cursor.getInt(9);
                missionMedia.index = cursor.getInt(10);
                missionMedia.checkCode = cursor.getString(11);

                // The result of the blob load is not checked, so a decrypt failure still leaves
                // the metadata filled in and continues. The videoPath it sets is what the video
                // check below relies on.
                getMediaDataAndMini(missionMedia, key, msg);

                // Type 3 marks a video in every media reader here. Types 1 and 2 are kept in the
                // list readers without a file check.
                if(missionMedia.type == 3)
                {
                    if(!TextUtils.isEmpty(missionMedia.videoPath))
                    {
                        File videoFile = new File(missionMedia.videoPath);
                        if(!videoFile.exists())
                        {
                            // The Media row is removed, but Media_Copy is not touched. msg is
                            // cleared by this call, so any text left by the blob load is replaced.
                            delMissionMedia(missionMedia.id, msg);
                            // Returning from inside the loop still runs the finally block, which
                            // closes the cursor.
                            return false;
                        }
                    }
                }
            }

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("getMissionMedia error: ");
            msg.append(e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Lists the working-copy media of one mission, filtered to one type and subtype. If Media_Copy
     * holds no real rows for the mission yet, they are first copied in from Media. A video row
     * whose file has disappeared is deleted from the copy and left out of the list.
     */
    public boolean getMissionMediaByMissionIdFromCopy(String missionId, int type, int subType, List<MissionMedia> mediaList, String key, StringBuffer msg)
    {
        msg.setLength(0);

        mediaList.clear();

        boolean bRet = false;
        Cursor cursor = null;
        Cursor cursorCopy = null;
        try
        {
            // Type > 0 leaves out the deletion markers, so a mission with only a marker is still
            // seeded from Media.
            String sql = String.format(Locale.getDefault(), "select Jctbid from %s where Jctbid='%s' and Type > 0", Table_Media_Copy, missionId);
            cursor = mWyjzDb.rawQuery(sql, null);

            // The || stops early: the copy from Media runs only when no real copy rows exist. If
            // that copy fails, bRet stays false and the list stays empty. If Media also has no
            // rows, the copy succeeds but inserts nothing, so the seed is tried again on the next
            // call.
            if(cursor.moveToNext() || copyFromMediaToCopy(missionId, msg))
            {
                // A type of 0 or below matches only rows of that type, so asking for a negative
                // type would list deletion markers. Those are then dropped by the type filter
                // below.
                sql = String.format(Locale.getDefault(), "select id, AreaCode,Jcbh, UpdateTime, Angle, Lon, Lat, MediaIndex from %s where Jctbid = '%s' and Type = %d and SubType = %d", Table_Media_Copy, missionId, type, subType);
                cursorCopy = mWyjzDb.rawQuery(sql, null);

                while(cursorCopy.moveToNext())
                {
                    MissionMedia media = new MissionMedia();

                    media.jctbid = missionId;
                    media.id = cursorCopy.getString(0);
                    media.areaCode = cursorCopy.getString(1);
                    media.jcbh = cursorCopy.getString(2);
                    // type and subType are taken from the arguments, since the query already
                    // matched them.
                    media.type = type;
                    media.updateTime = cursorCopy.getString(3);
                    media.angle = (float)cursorCopy.getDouble(4);
                    media.pos.dLon = cursorCopy.getDouble(5);
                    media.pos.dLat = cursorCopy.getDouble(6);
                    media.subType = subType;
                    media.index = cursorCopy.getInt(7);

                    // The result is not checked. A decrypt failure leaves this media in the list
                    // with the blobs it had when created.
                    getMediaDataAndMiniFromCopy(media, key, msg);

                    // A video without a stored path is neither added nor deleted. It simply does
                    // not appear in the list.
                    if(media.type == 3)
                    {
                        if(!TextUtils.isEmpty(media.videoPath))
                        {
                            File videoFile = new File(media.videoPath);
                            if(!videoFile.exists())
                            {
                                // The row is deleted while cursorCopy is still open over the same
                                // table. The loop keeps reading the rows the cursor already holds.
                                deleteMediaFromCopy(media.jctbid, media.type, media.subType, media.index, msg);
                            }
                            else
                            {
                                mediaList.add(media);
                            }
                        }
                    }
                    else if(media.type == 1 || media.type == 2)
                    {
                        // Photos of types 1 and 2 are listed without a file check, since their
                        // data lives in the blob columns.
                        mediaList.add(media);
                    }
                }

                bRet = true;
            }
        }
        catch (Exception e)
        {
            msg.append("getMissionMediaByMissionIdFromCopy error: ");
            msg.append(e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }

            if(null != cursorCopy)
            {
                cursorCopy.close();
                cursorCopy = null;
            }
        }

        return bRet;
    }

    /**
     * Lists every working-copy media of a mission, of any type. It does not seed from Media, so it
     * returns an empty list until something has filled Media_Copy. Deletion markers have a
     * negative Type and are dropped by the type filter.
     */
    public boolean getMissionMediaByMissionIdFromCopy(String missionId, List<MissionMedia> mediaList, String key, StringBuffer msg)
    {
        msg.setLength(0);

        mediaList.clear();

        boolean bOk = false;
        Cursor cursor = null;
        try
        {
            // No Type filter, so markers are read here and removed by the type check below.
            String sql = String.format("select id, AreaCode,Jcbh, Type, UpdateTime, Angle, Lon, Lat, SubType, MediaIndex from %s where Jctbid = '%s'", Table_Media_Copy, missionId);
            cursor = mWyjzDb.rawQuery(sql, null);

            while(cursor.moveToNext())
            {
                MissionMedia media = new MissionMedia();

                media.jctbid = missionId;
                media.id = cursor.getString(0);
                media.areaCode = cursor.getString(1);
                media.jcbh = cursor.getString(2);
                media.type = cursor.getInt(3);
                media.updateTime = cursor.getString(4);
                media.angle = (float)cursor.getDouble(5);
                media.pos.dLon = cursor.getDouble(6);
                media.pos.dLat = cursor.getDouble(7);
                media.subType = cursor.getInt(8);
                media.index = cursor.getInt(9);

                getMediaDataAndMiniFromCopy(media, key, msg);

                // Same keep-or-delete rule as in the filtered overload. A video whose file is
                // missing is removed from Media_Copy, and one without a path is skipped.
                if(media.type == 3)
                {
                    if(!TextUtils.isEmpty(media.videoPath))
                    {
                        File videoFile = new File(media.videoPath);
                        if(!videoFile.exists())
                        {
                            deleteMediaFromCopy(media.jctbid, media.type, media.subType, media.index, msg);
                        }
                        else
                        {
                            mediaList.add(media);
                        }
                    }
                }
                else if(media.type == 1 || media.type == 2)
                {
                    mediaList.add(media);
                }
            }

            bOk = true;
        }
        catch (Exception e)
        {
            msg.append("getMissionMediaByMissionIdFromCopy error: ");
            msg.append(e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOk;
    }

    /**
     * Lists every Media row of a mission with decrypted blobs, check code and videoInfo. A video
     * whose file is missing is deleted from Media and left out, and only types 1, 2 and 3 are
     * returned.
     */
    public boolean getMissionMediasByMissionId(String missionId, List<MissionMedia> mediaList, String key, StringBuffer msg)
    {
        msg.setLength(0);

        mediaList.clear();

        boolean bOK = false;
        Cursor cursor = null;
        try
        {
            // videoInfo exists in older files only after checkDb has added it.
            String sql = String.format("select id, AreaCode,Jcbh, Type, UpdateTime, Angle, Lon, Lat, SubType, MediaIndex, checkcode, videoInfo"
                    + " from %s where Jctbid = '%s'", Table_Media, missionId);
            cursor = mWyjzDb.rawQuery(sql, null);

            while(cursor.moveToNext())
            {
                MissionMedia media = new MissionMedia();

                media.jctbid = missionId;
                media.id = cursor.getString(0);
                media.areaCode = cursor.getString(1);
                media.jcbh = cursor.getString(2);
                media.type = cursor.getInt(3);
                media.updateTime = cursor.getString(4);
                media.angle = (float)cursor.getDouble(5);
                media.pos.dLon = cursor.getDouble(6);
                media.pos.dLat = cursor.getDouble(7);
                media.subType = cursor.getInt(8);
                media.index = cursor.getInt(9);
                media.checkCode = cursor.getString(10);
                media.videoInfo = cursor.getString(11);

                // The result is not checked. A decrypt failure still lists the media with its
                // metadata.
                getMediaDataAndMini(media, key, msg);

                if(media.type == 3)
                {
                    if(!TextUtils.isEmpty(media.videoPath))
                    {
                        File videoFile = new File(media.videoPath);
                        if(!videoFile.exists())
                        {
                            // Deletes the Media row, not the copy. msg is cleared by this call, so
                            // text from earlier rows is lost.
                            delMissionMedia(media.id, msg);
                        }
                        else
                        {
                            mediaList.add(media);
                        }
                    }
                }
                else if(media.type == 1 || media.type == 2)
                {
                    mediaList.add(media);
                }
            }

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("getMissionMediasByMissionId error: ");
            msg.append(e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    public boolean getMyAlocateMissionIds(List<String> missionIds, StringBuffer msg)
    {
        msg.setLength(0);

        missionIds.clear();

        boolean bOK = false;
        Cursor cursor = null;

        try
        {
            String sql = String.format(Locale.getDefault(), "select f_id, f_isMyCreate from %s where f_isMyTask = 1", Table_Mission);
            cursor = mWyjzDb.rawQuery(sql, null);

            while(cursor.moveToNext())
            {
                String id = cursor.getString(0);
                int isMyCreate = cursor.getInt(1);

                // Empty ids and self-created missions are skipped.
                if (TextUtils.isEmpty(id) || isMyCreate == 1)
                    continue;

                missionIds.add(id);
            }

            bOK = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg.append("getMyAlocateMissionIds error: ");
            msg.append(e.getMessage());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Loads the full Mission objects of my missions, optionally for one task, with the same column
     * mapping as getMissionById. Unlike getMissionById it does not filter on f_loadStatus, so
     * placeholder rows that so far hold only an id come back with mostly empty fields.
     */
    public boolean getMyMissionListFromDb(String taskCode, List<Mission> missionList, StringBuffer msg)
    {
        msg.setLength(0);

        missionList.clear();

        boolean bOk = false;
        Cursor cursor = null;

        try
        {
            // Default query: every mission that is mine, from all tasks.
            String myTaskSql = String.format("select * from %s where f_isMyTask = 1", Table_Mission);
            String specialTaskSql = myTaskSql;
            // An empty or null taskCode keeps the unfiltered query.
            if(!TextUtils.isEmpty(taskCode))
            {
                specialTaskSql = String.format("select * from %s where f_isMyTask = 1 and f_layerType_code = '%s'", Table_Mission, taskCode);
            }

            // Any parse failure in the mapping below aborts the whole list. missionList then keeps
            // the missions added before that row.
            cursor = mWyjzDb.rawQuery(specialTaskSql, null);

            while(cursor.moveToNext())
            {
                Mission mission = new Mission();

                mission.id = cursor.getString(cursor.getColumnIndex("f_id"));
                mission.taskCode = cursor.getString(cursor.getColumnIndex("f_layerType_code"));
                mission.tbbh = cursor.getString(cursor.getColumnIndex("f_tbbh"));
                mission.ylTbbh = cursor.getString(cursor.getColumnIndex("f_tbybh"));
                mission.tblx = cursor.getString(cursor.getColumnIndex("f_tblx"));
                mission.isMyTask = cursor.getInt(cursor.getColumnIndex("f_isMyTask")) == 1;
                mission.state = cursor.getInt(cursor.getColumnIndex("f_state"));
                mission.isApply = cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1;
                mission.xzqdm = cursor.getString(cursor.getColumnIndex("f_xzqdm"));
                mission.xzqmc = cursor.getString(cursor.getColumnIndex("f_xzqmc"));
                mission.center.dLon = cursor.getDouble(cursor.getColumnIndex("f_xzb"));
                mission.center.dLat = cursor.getDouble(cursor.getColumnIndex("f_yzb"));
                mission.shape = cursor.getString(cursor.getColumnIndex("f_shape"));
                mission.tbmj = cursor.getDouble(cursor.getColumnIndex("f_tbmj"));
                mission.bzsm = cursor.getString(cursor.getColumnIndex("f_bzsm"));
                mission.nydlbm = cursor.getString(cursor.getColumnIndex("f_nydlbm"));
                mission.wydlbm = cursor.getString(cursor.getColumnIndex("f_wydlbm"));
                mission.tz = cursor.getString(cursor.getColumnIndex("f_tz"));
                mission.sx = cursor.getString(cursor.getColumnIndex("f_sx"));
                mission.tbjtUrl = cursor.getString(cursor.getColumnIndex("f_tbjtUrl"));
                mission.isMyCreate = cursor.getInt(cursor.getColumnIndex("f_isMyCreate")) == 1;
                mission.cjxzqdm = cursor.getString(cursor.getColumnIndex("f_cjxzqdm"));
                mission.cjxzqmc = cursor.getString(cursor.getColumnIndex("f_cjxzqmc"));

                String sfzyjbnt = cursor.getString(cursor.getColumnIndex("f_sfzyjbnt"));
                if(!TextUtils.isEmpty(sfzyjbnt) && !"null".equals(sfzyjbnt))
                {
                    mission.sfzyjbnt = Integer.parseInt(sfzyjbnt);
                }
                else
                {
                    mission.sfzyjbnt = -1;
                }

                String sfba = cursor.getString(cursor.getColumnIndex("f_sfba"));
                if(!TextUtils.isEmpty(sfba) && !"null".equals(sfba))
                {
                    mission.sfba = Integer.parseInt(sfba);
                }
                else
                {
                    mission.sfba = -1;
                }

                mission.gzqlxdm = cursor.getString(cursor.getColumnIndex("f_gzqlxdm"));

                //外业举证
                mission.wyjg = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_wyjg")), -1);
                mission.wylx = cursor.getString(cursor.getColumnIndex("f_wylx"));
                mission.wyrddl = cursor.getString(cursor.getColumnIndex("f_wyrddl"));
                mission.tbyzx = cursor.getInt(cursor.getColumnIndex("f_tbyzx")) != 0;
                mission.sfjz = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_sfjz")), 1) != 0;
                mission.wjzlx = cursor.getString(cursor.getColumnIndex("f_wjzlx"));
                mission.wybz = cursor.getString(cursor.getColumnIndex("f_wybz"));
                mission.dcbz = cursor.getString(cursor.getColumnIndex("f_dcbz"));
                mission.bghqsdwmc = cursor.getString(cursor.getColumnIndex("f_bghqsdwmc"));
                mission.bghqsxz = cursor.getString(cursor.getColumnIndex("f_bghqsxz"));
                mission.tbbj = cursor.getString(cursor.getColumnIndex("f_tbbj"));
                mission.bjshape = cursor.getBlob(cursor.getColumnIndex("f_bjshape"));
                mission.wyjl = cursor.getString(cursor.getColumnIndex("f_wyjl"));
                mission.gdlx = cursor.getInt(cursor.getColumnIndex("f_gdlx")) == 0 ? false : true;
                mission.gdxhbz = cursor.getString(cursor.getColumnIndex("f_gdxhbz"));
                mission.czcbz = cursor.getString(cursor.getColumnIndex("f_czcbz"));
                mission.xxtbkd = cursor.getString(cursor.getColumnIndex("f_xxtbkd"));
                mission.jzsm = cursor.getString(cursor.getColumnIndex("f_jzsm"));

                missionList.add(mission);
            }

            bOk = true;
        }
        catch (Exception e)
        {
            msg.append("" + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOk;
    }

    /**
     * Counts my missions whose f_loadStatus is anything but 2, such as placeholder rows at 1 and
     * rows at 3 marked by missionNeedUpdata. Returns -1 on a query error.
     */
    public int getMyNewMissionNumFromDb(StringBuffer msg)
    {
        msg.setLength(0);

        int num = 0;
        Cursor cursor = null;

        try
        {
            // Full saves write f_loadStatus 2, so those rows are the ones left out here.
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where f_loadStatus != %d and f_isMyTask = 1", Table_Mission, 2);
            cursor = mWyjzDb.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                num = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            msg.append("getMyNewMissionNumFromDb error: " + e.toString());
            num = -1;
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return num;
    }

    /**
     * Collects the distinct area codes of my missions in one task, leaving out rows whose
     * f_loadStatus is 1. An empty or null taskCode returns true with an empty list.
     */
    public boolean getMyTaskAreaCodeListFromDb(String taskCode, List<String> areaCodeList, StringBuffer msg)
    {
        msg.setLength(0);

        areaCodeList.clear();

        if(TextUtils.isEmpty(taskCode))
            return true;

        boolean bOK = false;
        Cursor cursor = null;
        try
        {
            // A task whose missions are all placeholders at status 1 yields no codes.
            String sql = String.format(Locale.getDefault(), "select distinct f_xzqdm from %s where f_layerType_code = '%s' and f_isMyTask = 1 and f_loadStatus != %d", Table_Mission, taskCode, 1);
            cursor = mWyjzDb.rawQuery(sql, null);

            while(cursor.moveToNext())
            {
                String xzqdm = cursor.getString(0);
                // Unlike the id lists, null or empty codes are kept.
                areaCodeList.add(xzqdm);
            }

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("getMyTaskAreaListFromDb error: " + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Builds one TaskAreaEntity per area code of the task and looks up each area name. It returns
     * false only when the code list cannot be read. A failed name lookup sets the name to "" and
     * continues, and true is returned once the loop ends.
     */
    public boolean getMyTaskAreaListFromDb(String taskCode, List<TaskAreaEntity> areaList, StringBuffer msg)
    {
        // msg is not cleared here. The first call below clears it.
        areaList.clear();

        boolean bOK = false;
        List<String> xzqmdList = new ArrayList<>();

        if(!getMyTaskAreaCodeListFromDb(taskCode, xzqmdList, msg))
        {
            return bOK;
        }

        for(String xzqdm : xzqmdList)
        {
            TaskAreaEntity task = new TaskAreaEntity();
            task.setTaskCode(taskCode);
            task.setAreaCode(xzqdm);

            // getAreaNameByCodeFromDb returns true without setting a name when the code is empty.
            // The entity then keeps the code set just above.
            bOK = getAreaNameByCodeFromDb(xzqdm, task, msg);
            if(!bOK)
            {
                task.setAreaName("");
            }

            areaList.add(task);
        }

        // bOK from the last name lookup is not used for the result.
        return true;
    }
    /**
     * Collects the distinct task codes among my missions. With isLoad true, rows whose
     * f_loadStatus is 1 are left out, so a task counts only when at least one of its missions has
     * more than a placeholder.
     */
    public boolean getMyTaskCodeListFromDb(boolean isLoad, List<String> taskCodeList, StringBuffer msg)
    {
       msg.setLength(0);

       taskCodeList.clear();

       boolean bOk = false;
       Cursor cursor = null;
       try
       {
           String sql;

           // The isLoad filter is the only difference between the two queries.
           if(isLoad)
           {
               sql = String.format(Locale.getDefault(), "select distinct f_layerType_code from %s where f_isMyTask = 1 and f_loadStatus != %d", Table_Mission, 1);
           }
           else
           {
               sql = String.format(Locale.getDefault(), "select distinct f_layerType_code from %s where f_isMyTask = 1", Table_Mission);
           }

           cursor = mWyjzDb.rawQuery(sql, null);
           while(cursor.moveToNext())
           {
               String taskCode = cursor.getString(0);
               if (TextUtils.isEmpty(taskCode))
                   continue;
               else
                   taskCodeList.add(taskCode);
           }

           bOk = true;
       }
       catch (Exception e)
       {
           msg.append("getTaskCodeListFromDb error: " + e.toString());
       }
       finally
       {
           if(null != cursor)
           {
               cursor.close();
               cursor = null;
           }
       }

        return bOk;
    }

    /**
     * Turns the task codes from getMyTaskCodeListFromDb into Task objects read from layertype. A
     * code that has missions but no layertype row is left out. A query error stops the loop and
     * returns false, keeping the tasks added so far.
     */
    public boolean getMyTaskListFromDb(boolean isLoad, List<Task> taskList, StringBuffer msg)
    {
        msg.setLength(0);

        taskList.clear();

        boolean bOk = false;

        List<String> taskCodeList = new ArrayList<>();
        if(!getMyTaskCodeListFromDb(isLoad, taskCodeList, msg))
        {
            return bOk;
        }

        // No codes means an empty list and success.
        if(0 == taskCodeList.size())
            return true;

        bOk = true;

        for(String taskCode : taskCodeList)
        {
            Task task = new Task();
            // Each lookup clears msg, so on failure msg holds that lookup's error.
            if(!getTaskByCodeFromDb(taskCode, task, msg))
            {
                bOk = false;
                break;
            }
            else
            {
                // getTaskByCodeFromDb sets the code to null when layertype has no row for it. That
                // null is the signal used to skip the task.
                if(task.getCode() != null)
                    taskList.add(task);
            }
        }

        return bOk;
    }

    /**
     * Counts the missions of one task that are mine and whose f_loadStatus is not 2. An empty code
     * returns 0 without a query, and an error returns -1.
     */
    public int getMyTaskNewMissionNumFromDb(String taskCode, StringBuffer msg)
    {
        msg.setLength(0);

        if(TextUtils.isEmpty(taskCode))
            return 0;

        int num = 0;

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where f_layerType_code = '%s' and f_loadStatus != %d and f_isMyTask = 1", Table_Mission, taskCode, 2);
            cursor = mWyjzDb.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                num = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            msg.append("getMyTaskNewMissionNumFromDb error: " + e.toString());
            num = -1;
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return num;
    }

    /**
     * Writes the number of my missions, across all tasks, into num as decimal text, for example
     * "12". The return value only reports whether the query ran.
     */
    public boolean getMyTaskNumFromDb(StringBuffer num, StringBuffer msg)
    {
        msg.setLength(0);

        num.setLength(0);

        boolean bOK = false;
        Cursor cursor = null;

        try
        {
            String sql = String.format("select count(*) from %s where f_isMyTask = %d", Table_Mission, 1);
            cursor = mWyjzDb.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                // count(*) gives one row, so one number is appended.
                num.append(cursor.getInt(0));
            }

            // Guards against an empty buffer so that num always holds a number after a successful
            // call.
            if(TextUtils.isEmpty(num.toString()))
                num.append(0);

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("getMyTaskNumFromDb error: " + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Same as getMyTaskNumFromDb but counts only my missions with f_state 0.
     */
    public boolean getMyWjzTaskNumFromDb(StringBuffer num, StringBuffer msg)
    {
        msg.setLength(0);

        num.setLength(0);

        boolean bOK = false;
        Cursor cursor = null;

        try
        {
            // f_state 0 is the state excluded from export by getExportListFromDb.
            String sql = String.format("select count(*) from %s where f_isMyTask = %d and f_state=%d", Table_Mission, 1, 0);
            cursor = mWyjzDb.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                num.append(cursor.getInt(0));
            }

            if(TextUtils.isEmpty(num.toString()))
                num.append(0);

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("getMyTaskNumFromDb error: " + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Same as getMyTaskNumFromDb but counts only my missions with f_state 1, the state used for
     * missions waiting to be reported.
     */
    public boolean getMyYjzTaskNumFromDb(StringBuffer num, StringBuffer msg)
    {
        msg.setLength(0);

        num.setLength(0);

        boolean bOK = false;
        Cursor cursor = null;

        try
        {
            String sql = String.format("select count(*) from %s where f_isMyTask = %d and f_state=%d", Table_Mission, 1, 1);
            cursor = mWyjzDb.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                num.append(cursor.getInt(0));
            }

            if(TextUtils.isEmpty(num.toString()))
                num.append(0);

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("getMyTaskNumFromDb error: " + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Collects the ids of my missions in one task whose f_loadStatus is 3. missionNeedUpdata moves
     * a fully loaded row at 2 to this value.
     */
    public boolean getNeedUpdateMissionIdListFromDb(String taskCode, List<String> missionIdList, StringBuffer msg)
    {
        msg.setLength(0);

        missionIdList.clear();

        boolean bOK = false;
        Cursor cursor = null;
        try
        {
            // Null or empty ids from this query are skipped below.
            String sql = String.format(Locale.getDefault(), "select f_id from %s where f_isMyTask = 1 and f_layerType_code = '%s' and f_loadStatus = %d", Table_Mission, taskCode, 3);
            cursor = mWyjzDb.rawQuery(sql, null);

            while(cursor.moveToNext())
            {
                String id = cursor.getString(0);
                if(TextUtils.isEmpty(id))
                    continue;

                missionIdList.add(id);
            }

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("getNeedUpdateMissionIdListFromDb error: " + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Loads the full Mission objects of my missions, optionally narrowed by task and by area, with
     * the same mapping as getMissionById. Rows whose f_loadStatus is 1 are left out.
     */
    public boolean getTaskAreaMissionListFromDb(String taskCode, String xzqdm, List<Mission> missionList, StringBuffer msg)
    {
        msg.setLength(0);

        missionList.clear();

        boolean bOK = false;
        Cursor cursor = null;

        try
        {
            String sql;
            // Picks one of four queries. Both filters empty gives all my missions. Only taskCode
            // set filters by task, and only xzqdm set filters by area. Both set filters by both.
            // Example: taskCode "" and xzqdm "A1" gives the area-only query.
            if(TextUtils.isEmpty(taskCode) && TextUtils.isEmpty(xzqdm))
            {
                sql = String.format(Locale.getDefault(), "select * from %s where f_isMyTask = 1 and f_loadStatus != %d"
                        , Table_Mission, 1);
            }
            else if(TextUtils.isEmpty(xzqdm))
            {
                sql = String.format(Locale.getDefault(), "select * from %s where f_isMyTask = 1 and f_layerType_code = '%s' and f_loadStatus != %d"
                        , Table_Mission, taskCode, 1);
            }
            else if(TextUtils.isEmpty(taskCode))
            {
                sql = String.format(Locale.getDefault(), "select * from %s where f_isMyTask = 1 and f_xzqdm = '%s' and f_loadStatus != %d"
                        , Table_Mission, xzqdm, 1);
            }
            else
            {
                sql = String.format(Locale.getDefault(), "select * from %s where f_isMyTask = 1 and f_layerType_code = '%s' and f_xzqdm = '%s' and f_loadStatus != %d"
                        , Table_Mission, taskCode, xzqdm, 1);
            }

            // A parse failure on any row aborts the list and returns false, keeping the missions
            // read before that row.
            cursor = mWyjzDb.rawQuery(sql, null);

            while(cursor.moveToNext())
            {
                Mission mission = new Mission();

                mission.id = cursor.getString(cursor.getColumnIndex("f_id"));
                mission.taskCode = cursor.getString(cursor.getColumnIndex("f_layerType_code"));
                mission.tbbh = cursor.getString(cursor.getColumnIndex("f_tbbh"));
                mission.ylTbbh = cursor.getString(cursor.getColumnIndex("f_tbybh"));
                mission.tblx = cursor.getString(cursor.getColumnIndex("f_tblx"));
                mission.isMyTask = cursor.getInt(cursor.getColumnIndex("f_isMyTask")) == 1;
                mission.state = cursor.getInt(cursor.getColumnIndex("f_state"));
                mission.isApply = cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1;
                mission.xzqdm = cursor.getString(cursor.getColumnIndex("f_xzqdm"));
                mission.xzqmc = cursor.getString(cursor.getColumnIndex("f_xzqmc"));
                mission.center.dLon = cursor.getDouble(cursor.getColumnIndex("f_xzb"));
                mission.center.dLat = cursor.getDouble(cursor.getColumnIndex("f_yzb"));
                mission.shape = cursor.getString(cursor.getColumnIndex("f_shape"));
                mission.tbmj = cursor.getDouble(cursor.getColumnIndex("f_tbmj"));
                mission.bzsm = cursor.getString(cursor.getColumnIndex("f_bzsm"));
                mission.nydlbm = cursor.getString(cursor.getColumnIndex("f_nydlbm"));
                mission.wydlbm = cursor.getString(cursor.getColumnIndex("f_wydlbm"));
                mission.tz = cursor.getString(cursor.getColumnIndex("f_tz"));
                mission.sx = cursor.getString(cursor.getColumnIndex("f_sx"));
                mission.tbjtUrl = cursor.getString(cursor.getColumnIndex("f_tbjtUrl"));
                mission.isMyCreate = cursor.getInt(cursor.getColumnIndex("f_isMyCreate")) == 1;
                mission.cjxzqdm = cursor.getString(cursor.getColumnIndex("f_cjxzqdm"));
                mission.cjxzqmc = cursor.getString(cursor.getColumnIndex("f_cjxzqmc"));

                String sfzyjbnt = cursor.getString(cursor.getColumnIndex("f_sfzyjbnt"));
                if(!TextUtils.isEmpty(sfzyjbnt) && !"null".equals(sfzyjbnt))
                {
                    mission.sfzyjbnt = Integer.parseInt(sfzyjbnt);
                }
                else
                {
                    mission.sfzyjbnt = -1;
                }

                String sfba = cursor.getString(cursor.getColumnIndex("f_sfba"));
                if(!TextUtils.isEmpty(sfba) && !"null".equals(sfba))
                {
                    mission.sfba = Integer.parseInt(sfba);
                }
                else
                {
                    mission.sfba = -1;
                }

                mission.gzqlxdm = cursor.getString(cursor.getColumnIndex("f_gzqlxdm"));

                //外业举证
                mission.wyjg = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_wyjg")), -1);
                mission.wylx = cursor.getString(cursor.getColumnIndex("f_wylx"));
                mission.wyrddl = cursor.getString(cursor.getColumnIndex("f_wyrddl"));
                mission.tbyzx = cursor.getInt(cursor.getColumnIndex("f_tbyzx")) != 0;
                mission.sfjz = StringUtil.getInt(cursor.getString(cursor.getColumnIndex("f_sfjz")), 1) != 0;
                mission.wjzlx = cursor.getString(cursor.getColumnIndex("f_wjzlx"));
                mission.wybz = cursor.getString(cursor.getColumnIndex("f_wybz"));
                mission.dcbz = cursor.getString(cursor.getColumnIndex("f_dcbz"));
                mission.bghqsdwmc = cursor.getString(cursor.getColumnIndex("f_bghqsdwmc"));
                mission.bghqsxz = cursor.getString(cursor.getColumnIndex("f_bghqsxz"));
                mission.tbbj = cursor.getString(cursor.getColumnIndex("f_tbbj"));
                mission.bjshape = cursor.getBlob(cursor.getColumnIndex("f_bjshape"));
                mission.wyjl = cursor.getString(cursor.getColumnIndex("f_wyjl"));
                mission.gdlx = cursor.getInt(cursor.getColumnIndex("f_gdlx")) == 0 ? false : true;
                mission.gdxhbz = cursor.getString(cursor.getColumnIndex("f_gdxhbz"));
                mission.czcbz = cursor.getString(cursor.getColumnIndex("f_czcbz"));
                mission.xxtbkd = cursor.getString(cursor.getColumnIndex("f_xxtbkd"));
                mission.jzsm = cursor.getString(cursor.getColumnIndex("f_jzsm"));

                missionList.add(mission);
            }

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("" + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Counts my missions in one task and area whose f_loadStatus is not 1. An empty task or area
     * code returns 0 without a query, and a query error returns -1.
     */
    public int getTaskAreaMyNumFromDb(String taskCode, String areaCode, StringBuffer msg)
    {
        msg.setLength(0);

        if(TextUtils.isEmpty(taskCode) || TextUtils.isEmpty(areaCode))
            return 0;

        int num = 0;
        Cursor cursor = null;

        try
        {
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where f_layerType_code = '%s' and f_xzqdm = '%s' and f_isMyTask = 1 and f_loadStatus != %d"
                    , Table_Mission
                    , taskCode, areaCode, 1);
            cursor = mWyjzDb.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                num = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            msg.append("getTaskAreaMyNumFromDb error: " + e.toString());
            num = -1;
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return num;
    }

    /**
     * Counts the missions in a task and area that still wait for field work, meaning f_state 0 or
     * 3. It uses the same guards and -1 error value as getTaskAreaMyNumFromDb.
     */
    public int getTaskAreaMyWjzNumFromDb(String taskCode, String areaCode, StringBuffer msg)
    {
        msg.setLength(0);

        if(TextUtils.isEmpty(taskCode) || TextUtils.isEmpty(areaCode))
            return 0;

        int num = 0;
        Cursor cursor = null;

        try
        {
            // The arguments 0, 3 and 1 fill the two f_state values and the excluded f_loadStatus,
            // in that order.
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where f_layerType_code = '%s' and " +
                            "f_xzqdm = '%s' and f_isMyTask = 1 and (f_state = %d or f_state = %d) and f_loadStatus != %d"
                    , Table_Mission
                    , taskCode, areaCode, 0, 3, 1);
            cursor = mWyjzDb.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                num = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            msg.append("getTaskAreaMyNumFromDb error: " + e.toString());
            num = -1;
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return num;
    }

    /**
     * Counts the missions in a task and area whose f_state is 1, with the same guards,
     * f_loadStatus filter and -1 error value.
     */
    public int getTaskAreaMyYjzNumFromDb(String taskCode, String areaCode, StringBuffer msg)
    {
        msg.setLength(0);

        if(TextUtils.isEmpty(taskCode) || TextUtils.isEmpty(areaCode))
            return 0;

        int num = 0;
        Cursor cursor = null;

        try
        {
            // The two 1 values are f_state 1 and the excluded f_loadStatus 1.
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where f_layerType_code = '%s' and " +
                            "f_xzqdm = '%s' and f_isMyTask = 1 and f_state = %d and f_loadStatus != %d"
                    , Table_Mission
                    , taskCode, areaCode, 1, 1);
            cursor = mWyjzDb.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                num = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            msg.append("getTaskAreaMyNumFromDb error: " + e.toString());
            num = -1;
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return num;
    }

    /**
     * Finds a number from the trailing part of the f_tbybh values that start with
     * taskCode_areaCode_tblx, over all Mission rows whether mine or not. Returns 0 when none
     * qualify and -1 on a query error.
     */
    public int getTaskAreaNewMaxBh(String taskCode, String areaCode, String tblx, StringBuffer msg)
    {
        msg.setLength(0);

        int maxBh = 0;

        List<Integer> bhList = new ArrayList<>();

        Cursor cursor = null;

        try
        {
            // In LIKE, each _ matches any single character and % matches any tail, so the
            // separators also match other characters. The numeric check below drops values whose
            // last part is not a number.
            String sql = "select f_tbybh from Mission where f_tbybh like '" + taskCode + "_" + areaCode + "_" + tblx + "%'";
            cursor = mWyjzDb.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                String tbybh = cursor.getString(0);

                if(TextUtils.isEmpty(tbybh))
                    continue;

                // At least four parts are required, for the three prefix fields plus the number.
                // Example: "T1_A1_X_12" splits into T1, A1, X and 12, giving 12. Extra underscores
                // inside the prefix fields only add parts, since the last part is the one used.
                String[] arr = tbybh.split("_");
                if(arr == null || arr.length < 4)
                    continue;

                // StringUtil.getInt is given -1 as its fallback, and that value means the part was
                // not a number.
                String curBhStr = arr[arr.length - 1];
                int bh = StringUtil.getInt(curBhStr, -1);
                if(bh == -1)
                    continue;

                bhList.add(bh);
            }

            // IntComparator is given false, and the first element of the sorted list becomes the
            // result.
            Collections.sort(bhList, new IntComparator(false));

            // An empty list keeps maxBh at 0.
            if(bhList.size() > 0)
            {
                maxBh = bhList.get(0);
            }
        }
        catch (Exception e)
        {
            msg.append("getTaskAreaNewMaxBh error: " + e.toString());
            // The -1 error value cannot be confused with a real number, because negative numbers
            // are never collected.
            maxBh = -1;
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return maxBh;
    }

    /**
     * Fills task from the layertype row with this code. A match returns true with task filled in.
     * No match sets the task code to null and returns true, which getMyTaskListFromDb relies on.
     * An empty or null code returns true and leaves task untouched.
     */
    public boolean getTaskByCodeFromDb(String code, Task task, StringBuffer msg)
    {
        msg.setLength(0);

        if (TextUtils.isEmpty(code))
            return true;

        boolean bOk = false;
        Cursor cursor = null;

        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where code='%s'"
                    , Table_LayerType, code);

            cursor = mWyjzDb.rawQuery(sql, null);
            // Only the first matching row is used, because of the return inside the loop.
            while(cursor.moveToNext())
            {
                task.setCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")), ""));
                task.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), ""));

                // startTime, endTime and requirement are the columns checkDb adds to older files.
                // Null values become "" through StringUtil.getString.
                task.setStartTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("startTime")), ""));
                task.setEndTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("endTime")), ""));
                task.setTaskRequirement(StringUtil.getString(cursor.getString(cursor.getColumnIndex("requirement")), ""));

                task.setLoadTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("LoadTime")), ""));
                task.setSubmitTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("SubmitTime")), ""));
                task.setCurAreaCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("var1")), ""));

                // The finally block still closes the cursor on this early return.
                return true;
            }

            // Reached only when no row matched.
            task.setCode(null);

            bOk = true;
        }
        catch (Exception e)
        {
            msg.append("getTaskListFromDb error: " + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOk;
    }

    /**
     * Reads every layertype row into a new Task, with null columns turned into "".
     * saveTaskListToDb uses it to find stale tasks.
     */
    public boolean getTaskListFromDb(List<Task> taskList, StringBuffer msg)
    {
        msg.setLength(0);

        taskList.clear();

        boolean bOk = false;
        Cursor cursor = null;

        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s", Table_LayerType);

            cursor = mWyjzDb.rawQuery(sql, null);

            while(cursor.moveToNext())
            {
                Task task = new Task();

                task.setCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("code")), ""));
                task.setName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), ""));

                task.setStartTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("startTime")), ""));
                task.setEndTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("endTime")), ""));
                task.setTaskRequirement(StringUtil.getString(cursor.getString(cursor.getColumnIndex("requirement")), ""));

                task.setLoadTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("LoadTime")), ""));
                task.setSubmitTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("SubmitTime")), ""));
                task.setCurAreaCode(StringUtil.getString(cursor.getString(cursor.getColumnIndex("var1")), ""));

                taskList.add(task);
            }

            bOk = true;
        }
        catch (Exception e)
        {
            msg.append("getTaskListFromDb error: " + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOk;
    }

    /**
     * Counts the missions of one task that are mine and whose f_loadStatus is not 1. An empty code
     * returns 0 and a query error returns -1.
     */
    public int getTaskMyNumFromDb(String taskCode, StringBuffer msg)
    {
        msg.setLength(0);

        if (TextUtils.isEmpty(taskCode))
            return 0;

        int num = 0;
        Cursor cursor = null;

        try
        {
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where f_layerType_code = '%s' and f_isMyTask = 1 and f_loadStatus != %d"
                    , Table_Mission, taskCode, 1);
            cursor = mWyjzDb.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                num = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            msg.append("getTaskMyNumFromDb error: " + e.toString());
            num = -1;
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return num;
    }

    /**
     * Counts the missions of one task in f_state 0 or 3, with the same f_loadStatus filter,
     * empty-code guard and -1 error value.
     */
    public int getTaskMyWjzNumFromDb(String taskCode, StringBuffer msg)
    {
        msg.setLength(0);

        if (TextUtils.isEmpty(taskCode))
            return 0;

        int num = 0;
        Cursor cursor = null;

        try
        {
            // The arguments 0, 3 and 1 fill the two states and the excluded load status.
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where f_layerType_code = '%s' and " +
                            "f_isMyTask = 1 and (f_state = %d or f_state = %d) and f_loadStatus != %d"
                    , Table_Mission, taskCode, 0, 3, 1);
            cursor = mWyjzDb.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                num = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            msg.append("getTaskMyWjzNumFromDb error: " + e.toString());
            num = -1;
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return num;
    }

    /**
     * Counts the missions of one task in f_state 1, with the same f_loadStatus filter, empty-code
     * guard and -1 error value.
     */
    public int getTaskMyYjzNumFromDb(String taskCode, StringBuffer msg)
    {
        msg.setLength(0);

        if (TextUtils.isEmpty(taskCode))
            return 0;

        int num = 0;
        Cursor cursor = null;

        try
        {
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where f_layerType_code = '%s' and " +
                    "f_isMyTask = 1 and f_state = %d and f_loadStatus != %d"
                    , Table_Mission, taskCode, 1, 1);
            cursor = mWyjzDb.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                num = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            msg.append("getTaskMyYjzNumFromDb error: " + e.toString());
            num = -1;
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return num;
    }

    /**
     * Writes the name of the task with this code into sb. An unknown code leaves sb empty and
     * still returns true. An empty or null code returns true without a query.
     */
    public boolean getTaskNameByCodeFromDb(String code, StringBuffer sb, StringBuffer msg)
    {
        msg.setLength(0);

        sb.setLength(0);

        if (TextUtils.isEmpty(code))
            return true;

        boolean bOk = false;
        Cursor cursor = null;

        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where code='%s'"
            , Table_LayerType, code);

            cursor = mWyjzDb.rawQuery(sql, null);
            // Only the first row is read, and a null name becomes "".
            if(cursor.moveToNext())
            {
                sb.append(StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), ""));
            }

            bOk = true;
        }
        catch (Exception e)
        {
            msg.append("getTaskListFromDb error: " + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOk;
    }

    /**
     * Overload that takes the code in a StringBuffer. It has no empty-code guard, so an empty
     * buffer still runs the query with code = ''.
     */
    public boolean getTaskNameByCodeFromDb(StringBuffer code, StringBuffer taskName, StringBuffer msg)  {

        msg.setLength(0);

        taskName.setLength(0);

        boolean bOK = false;
        Cursor cursor = null;

        try
        {
            String sql = String.format("select name from %s where code='%s'", Table_LayerType, code.toString());

            cursor = mWyjzDb.rawQuery(sql, null);

            // Skips rows whose name is empty and stops at the first usable one.
            while(cursor.moveToNext())
            {
                String value = cursor.getString(0);
                if(TextUtils.isEmpty(value))
                    continue;

                taskName.append(value);
                break;
            }

            bOK = true;
        }
        catch(Exception e)
        {
            msg.append(e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Returns in unDownLoadTaskIdList, in input order, the ids from taskIdList that have no
     * Mission row yet. It runs one count query per id, and a duplicated input id appears twice in
     * the result.
     */
    public boolean getUnDownloadTaskIdFromDb(List<String> taskIdList, List<String> unDownLoadTaskIdList, StringBuffer msg)
    {
        msg.setLength(0);

        unDownLoadTaskIdList.clear();

        boolean bOK = false;
        Cursor cursor = null;
        try
        {
            // An error in the middle of the loop leaves the ids found so far in the output list
            // and returns false.
            for(String taskId : taskIdList)
            {
                int num = 0;
                String sql = String.format("select count(*) from %s where f_id = '%s'", Table_Mission, taskId);

                cursor = mWyjzDb.rawQuery(sql, null);
                while(cursor.moveToNext())
                {
                    num = cursor.getInt(0);
                }

                // Closing each cursor inside the loop keeps at most one open at a time. The
                // finally block handles the cursor left open when a query throws.
                cursor.close();
                cursor = null;

                // count(*) gives one row, so num is 0 exactly when no Mission row has this f_id.
                if (num == 0)
                {
                    unDownLoadTaskIdList.add(taskId);
                }
            }

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("getUnDownloadTaskIdFromDb error: " + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Lists my missions of one task and area for reporting, with the same limited column set as
     * getExportListFromDb. cgFlag 1 selects missions in f_state 1 that are not yet applied. Any
     * other value selects every mission with f_isApply 1, whatever its state.
     */
    public boolean getUploadListFromDb(int cgFlag, String taskCode, String areaCode, List<Mission> missionList, StringBuffer msg)
    {
        msg.setLength(0);

        missionList.clear();

        boolean bOK = false;
        Cursor cursor = null;
        try
        {
            String sql;

            // A saved mission always leaves missionSaveJZDb with f_isApply 0, so it drops out of
            // the second list until updateApply sets it again.
            if(cgFlag == 1)
            {
                sql = String.format(Locale.getDefault(), "select * from %s where f_state = %d and f_isApply = 0 and f_layerType_code = '%s' and f_xzqdm= '%s' and f_isMyTask = 1", Table_Mission, 1, taskCode, areaCode);
            }
            else
            {
                sql = String.format(Locale.getDefault(), "select * from %s where f_isApply = 1 and f_layerType_code = '%s' and f_xzqdm= '%s' and f_isMyTask = 1", Table_Mission, taskCode, areaCode);
            }

            cursor = mWyjzDb.rawQuery(sql, null);

            while(cursor.moveToNext())
            {
                Mission mission = new Mission();

                mission.id = cursor.getString(cursor.getColumnIndex("f_id"));
                mission.taskCode = cursor.getString(cursor.getColumnIndex("f_layerType_code"));
                mission.tbbh = cursor.getString(cursor.getColumnIndex("f_tbbh"));
                mission.ylTbbh = cursor.getString(cursor.getColumnIndex("f_tbybh"));
                mission.xzqdm = cursor.getString(cursor.getColumnIndex("f_xzqdm"));
                mission.xzqmc = cursor.getString(cursor.getColumnIndex("f_xzqmc"));
                mission.center.dLon = cursor.getDouble(cursor.getColumnIndex("f_xzb"));
                mission.center.dLat = cursor.getDouble(cursor.getColumnIndex("f_yzb"));
                mission.shape = cursor.getString(cursor.getColumnIndex("f_shape"));
                mission.tbmj = cursor.getDouble(cursor.getColumnIndex("f_tbmj"));
                mission.isMyCreate = cursor.getInt(cursor.getColumnIndex("f_isMyCreate")) == 1;

                // Read with getInt, so an empty stored value comes back as 0 rather than -1.
                mission.wyjg = cursor.getInt(cursor.getColumnIndex("f_wyjg"));
                mission.wylx = cursor.getString(cursor.getColumnIndex("f_wylx"));
                mission.wyjl = cursor.getString(cursor.getColumnIndex("f_wyjl"));

                missionList.add(mission);
            }

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("getUploadListFromDb error: ");
            msg.append(e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Returns the number of my missions across all tasks, not a boolean. 0 means none and -1 means
     * a query error.
     */
    public int hasMyMissionInDb(StringBuffer msg)
    {
        msg.setLength(0);

        int num = 0;
        Cursor cursor = null;

        try
        {
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where f_isMyTask = 1", Table_Mission);
            cursor = mWyjzDb.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                num = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            msg.append("getMyNewMissionNumFromDb error: " + e.toString());
            num = -1;
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return num;
    }

    /**
     * Returns the number of my missions in one task, or -1 on error. There is no empty-code guard,
     * so an empty code counts rows whose f_layerType_code is ''.
     */
    public int hasMyTaskMissionInDb(String taskCode, StringBuffer msg)
    {
        msg.setLength(0);

        int num = 0;
        Cursor cursor = null;

        try
        {
            String sql = String.format(Locale.getDefault(), "select count(*) from %s where f_isMyTask = 1 and f_layerType_code = '%s'", Table_Mission, taskCode);
            cursor = mWyjzDb.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                num = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            msg.append("getMyNewMissionNumFromDb error: " + e.toString());
            num = -1;
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return num;
    }

    /***
     * 初始化db
     * @param dbPath
     * @param msg
     * @return
     */
    public boolean initDbMission(String dbPath, StringBuffer msg)
    {
        // Opens the database file at dbPath for reading and writing. On first use it exports the
        // bundled wyjz.db into SurveyApp.WYJZ_DB_DIR_PATH. The open uses dbPath, so that directory
        // and file name must lead to the same file for a first run to succeed.
        msg.setLength(0);

        try {
            File file = new File(dbPath);
            // An existing file, even one from an older schema, is opened as it is. checkDb then
            // adds the missing columns.
            if(!file.exists())
            {
                PubDef.exportAssetFile(mContext, SurveyApp.WYJZ_DB_DIR_PATH, "wyjz.db");
            }

            // OPEN_READWRITE does not create a missing file, so a failed export makes this call
            // throw, and the method returns false.
            mWyjzDb = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READWRITE);

            return true;
        } catch (Exception e) {
            msg.append("initDbMission error : " + e.getMessage());
        }

        return false;
    }

    /**
     * Blanks every field-survey result column of one mission and sets f_state to mission.state.
     * The identification, area and geometry columns are left as they are. No row matching
     * mission.id is not an error.
     */
    public boolean missionClearJZDb(Mission mission, StringBuffer msg)
    {
        msg.setLength(0);

        boolean bOk = false;

        try
        {
            // Eighteen %s values are filled with "", including the binary f_bjshape and the
            // number-like f_gdlx, f_tbyzx and f_sfjz. On read, the text readers turn them into ""
            // and the numeric readers into their fallbacks.
            String sql = String.format(Locale.getDefault(), "update %s set f_wyjg = '%s', f_wylx = '%s', f_wyrddl= '%s', f_tbyzx='%s', f_sfjz = '%s', f_wjzlx = '%s', f_wybz = '%s', f_dcbz = '%s', f_bghqsdwmc = '%s', f_bghqsxz = '%s', f_tbbj = '%s', f_bjshape = '%s', f_wyjl = '%s', f_gdlx = '%s', f_gdxhbz = '%s', f_czcbz = '%s', f_xxtbkd = '%s', f_jzsm = '%s',  f_state= %d where f_id = '%s'",
                    Table_Mission, "", "", "","", "", "",
                    "", "", "",
                    "","","", "",
                    "", "", "", "",
                    "", mission.state, mission.id);
            mWyjzDb.execSQL(sql);

            bOk = true;
        }
        catch (Exception e)
        {
            msg.append("missionClearJZDb error: ");
            msg.append(e.toString());
        }

        return bOk;
    }

    /**
     * Registers a mission id seen in a download. A new id gets a placeholder row with f_loadStatus
     * 1. An existing row at 2, which is fully saved, is moved to 3, and
     * getNeedUpdateMissionIdListFromDb lists those rows. Rows at any other status are left as they
     * are.
     */
    public boolean missionNeedUpdata(Mission mission, StringBuffer msg)
    {
        msg.setLength(0);

        boolean bOK = false;
        Cursor cursor = null;
        try
        {
            boolean bExists = false;

            // f_id is compared without quotes here, unlike most other queries.
            String sql = String.format(Locale.getDefault(), "select f_loadStatus from %s where f_id = %s", Table_Mission, mission.id);

            cursor = mWyjzDb.rawQuery(sql, null);
            int needReload = -1;
            // If several rows matched, the status of the last one is used.
            while (cursor.moveToNext())
            {
                bExists = true;
                needReload = cursor.getInt(cursor.getColumnIndex("f_loadStatus"));
            }

            // The placeholder holds only the id, the task code and status 1. The full readers hide
            // status-1 rows until saveDownloadMissionInfoToDb or saveMissionBasicInfoToDb writes
            // status 2.
            if(!bExists)
            {
                sql = String.format(Locale.getDefault(), "insert into %s(f_id, f_layerType_code, f_loadStatus) values ('%s', '%s', %d)", Table_Mission, mission.id, mission.taskCode, 1);
                mWyjzDb.execSQL(sql);
            }
            else
            {
                if(needReload == 2)
                {
                    // The nested update clears msg and writes its own error text. Returning here
                    // still closes the cursor in the finally block.
                    if(!updateMissionLoadStatus(mission.id, 3, msg))
                        return false;
                }
            }

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("missionNeedUpdata error: " + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Saves the field-survey results of one mission, inserting a row when f_id is new and updating
     * it otherwise. Every save writes f_isApply 0, so a mission that was applied drops back into
     * the f_isApply 0 counts and lists until updateApply sets it again.
     */
    public boolean missionSaveJZDb(Mission mission, StringBuffer msg)
    {
        msg.setLength(0);

        boolean bOK = false;
        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = '%s'", Table_Mission, mission.id);

            cursor = mWyjzDb.rawQuery(sql, null);

            // Boolean fields are stored as 0 or 1.
            int isMyCreate = mission.isMyCreate ? 1 : 0;
            int isMyTask = mission.isMyTask ? 1 : 0;
            int tbyzx = mission.tbyzx ? 1 : 0;
            int sfjz = mission.sfjz ? 1 : 0;
            int gdlx = mission.gdlx ? 1 : 0;

            // The insert path writes only the survey columns plus state, task code and f_isMyTask,
            // and leaves f_loadStatus unset.
            if(!cursor.moveToNext())
            {
                // wyjg -1 is written as an empty string. Every other text field goes through
                // StringUtil.getString with "" as fallback.
                sql = String.format(Locale.getDefault(), "insert into %s(f_id, f_state, f_isApply, f_isMyTask, f_layerType_code, f_wyjg, f_wylx, f_wyrddl, f_tbyzx, f_sfjz, f_wjzlx, f_wybz, f_dcbz, f_bghqsdwmc, f_bghqsxz, f_tbbj, f_wyjl, f_gdlx, f_gdxhbz, f_czcbz, f_xxtbkd, f_jzsm, f_bjshape)" +
                                "values('%s', %d, %d, %d, '%s', '%s', '%s', '%s', %d, %d, '%s', '%s', '%s','%s', '%s','%s','%s',%d,'%s','%s','%s','%s',?)", Table_Mission,
                        mission.id, mission.state, 0,
                        isMyTask, StringUtil.getString(mission.taskCode, ""), (mission.wyjg == -1 ? "" : mission.wyjg + ""),
                        StringUtil.getString(mission.wylx, ""), StringUtil.getString(mission.wyrddl, ""), tbyzx, sfjz,
                        StringUtil.getString(mission.wjzlx, ""), StringUtil.getString(mission.wybz, ""), StringUtil.getString(mission.dcbz, ""),
                        StringUtil.getString(mission.bghqsdwmc, ""), StringUtil.getString(mission.bghqsxz, ""), StringUtil.getString(mission.tbbj, ""),
                        StringUtil.getString(mission.wyjl, ""), gdlx, StringUtil.getString(mission.gdxhbz, ""), StringUtil.getString(mission.czcbz, ""),
                        StringUtil.getString(mission.xxtbkd, ""), StringUtil.getString(mission.jzsm, ""));

                // The geometry blob cannot be formatted into the SQL text, so it is bound as the
                // single ? parameter. That ? is the last value in the insert.
                mWyjzDb.execSQL(sql, new Object[] { mission.bjshape });
            }
            else
            {
                // In the update the ? for f_bjshape comes first, and it is the only bound
                // parameter, so the one-element array still lines up.
                sql = String.format(Locale.getDefault(), "update %s set f_bjshape=?, f_state=%d, f_isApply=%d, f_isMyTask=%d, f_layerType_code='%s'" +
                                ",f_wyjg = '%s', f_wylx = '%s',  f_wyrddl='%s', f_tbyzx= %d, f_sfjz= %d, f_wjzlx='%s', f_wybz='%s', f_dcbz='%s', f_bghqsdwmc='%s', f_bghqsxz='%s', f_tbbj='%s', f_wyjl='%s', f_gdlx= %d, f_gdxhbz='%s', f_czcbz='%s', f_xxtbkd='%s',f_jzsm='%s' where f_id = '%s'",
                        Table_Mission, mission.state, 0, isMyTask, StringUtil.getString(mission.taskCode, ""),
                        (mission.wyjg == -1 ? "" : mission.wyjg + ""), StringUtil.getString(mission.wylx, ""),
                        StringUtil.getString(mission.wyrddl, ""), tbyzx, sfjz,
                        StringUtil.getString(mission.wjzlx, ""), StringUtil.getString(mission.wybz, ""),
                        StringUtil.getString(mission.dcbz, ""),
                        StringUtil.getString(mission.bghqsdwmc, ""), StringUtil.getString(mission.bghqsxz, ""),
                        StringUtil.getString(mission.tbbj, ""),
                        StringUtil.getString(mission.wyjl, ""), gdlx, StringUtil.getString(mission.gdxhbz, ""),
                        StringUtil.getString(mission.czcbz, ""),
                        StringUtil.getString(mission.xxtbkd, ""), StringUtil.getString(mission.jzsm, ""),
                        StringUtil.getString(mission.id, ""));
                mWyjzDb.execSQL(sql, new Object[] { mission.bjshape });
            }

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("missionSaveJZDb error: ");
            msg.append(e.toString());
        }
        finally
        {
            // The cursor is closed in every case, including after an exception.
            if(null != cursor)
            {
                cursor.close();
            }
        }

        return bOK;
    }

    /**
     * Upserts a mission received from the server. A new id is inserted as mine, with f_loadStatus
     * 2 and the object's state, apply and create flags. An existing row not created on this device
     * gets its descriptive columns refreshed but keeps f_state, f_isApply and f_isMyCreate. A row
     * created on this device is not changed at all.
     */
    public boolean saveDownloadMissionInfoToDb(Mission mission, StringBuffer msg)
    {
        msg.setLength(0);

        String xLen = "";
        String yLen = "";

        // A null center stores "" for both coordinates. Otherwise String.valueOf gives the full
        // double text, for example "113.25".
        if(null != mission.center)
        {
            xLen = String.valueOf(mission.center.dLon);
            yLen = String.valueOf(mission.center.dLat);
        }

        boolean bRet = false;
        Cursor cursor = null;
        try
        {
            String sql = String.format("select f_id, f_isMyCreate from %s where f_id='%s'", Table_Mission, mission.id);
            cursor = mWyjzDb.rawQuery(sql, null);

            // A row with f_isMyCreate set to any nonzero value counts as created on this device.
            boolean isExists = false;
            boolean isMyCreate = false;
            while(cursor.moveToNext())
            {
                isExists = true;
                int value = cursor.getInt(cursor.getColumnIndex("f_isMyCreate"));
                if(value != 0)
                    isMyCreate = true;
            }

            // 自己创建的已存在任务不覆盖
            sql = "";

            // Locale.US keeps the decimal point in %f. %f also rounds tbmj to six decimals, for
            // example 12.5 becomes 12.500000.
            if(!isExists)
            {
                int isApply = mission.isApply ? 1 : 0;
                int isMyCreate2 = mission.isMyCreate ? 1 : 0;

                // f_isMyTask is written as 1 whatever the object says, and f_loadStatus is written
                // as 2, which marks the row as fully loaded.
                sql = String.format(Locale.US, "insert into %s(f_id, f_layerType_code, f_tbbh, f_tbybh, " +
                                "f_tblx, f_isMyTask, f_state, f_isApply, f_xzqdm, f_xzqmc, " +
                                "f_xzb, f_yzb, f_tbmj, f_bzsm, f_nydlbm, " +
                                "f_wydlbm, f_tz, f_sx, f_tbjtUrl, f_isMyCreate, " +
                                "f_cjxzqdm, f_cjxzqmc, f_sfzyjbnt, f_sfba, f_gzqlxdm, " +
                                "f_shape, f_loadStatus) " +
                                "values ('%s', '%s', '%s', '%s', " +
                                "'%s', %d, %d, %d, '%s', '%s', " +
                                "'%s', '%s', %f, '%s', '%s', " +
                                "'%s', '%s', '%s', '%s', " +
                                "%d, '%s', '%s', '%s', '%s'," +
                                " '%s', '%s', %d)"
                        , Table_Mission
                        , escapeSql(StringUtil.getString(mission.id, "")), escapeSql(StringUtil.getString(mission.taskCode, ""))
                        , escapeSql(StringUtil.getString(mission.tbbh, "")), escapeSql(StringUtil.getString(mission.ylTbbh, ""))
                        , escapeSql(StringUtil.getString(mission.tblx, "")), 1, mission.state, isApply
                        , escapeSql(StringUtil.getString(mission.xzqdm, "")), escapeSql(StringUtil.getString(mission.xzqmc, ""))
                        , xLen, yLen, mission.tbmj, escapeSql(StringUtil.getString(mission.bzsm, ""))
                        , escapeSql(StringUtil.getString(mission.nydlbm, "")), escapeSql(StringUtil.getString(mission.wydlbm, ""))
                        , escapeSql(StringUtil.getString(mission.tz, "")), escapeSql(StringUtil.getString(mission.sx, "")), escapeSql(StringUtil.getString(mission.tbjtUrl, "")), isMyCreate2
                        , escapeSql(StringUtil.getString(mission.cjxzqdm, "")), escapeSql(StringUtil.getString(mission.cjxzqmc, "")), StringUtil.getString(String.valueOf(mission.sfzyjbnt), "-1", "")
                        , StringUtil.getString(String.valueOf(mission.sfba), "-1", ""), escapeSql(StringUtil.getString(mission.gzqlxdm, "")), escapeSql(StringUtil.getString(mission.shape, "")), 2);
            }
            else if(!isMyCreate)
            {
                // The update path writes f_isMyTask 1 and f_loadStatus 2 again, so a row left at 3
                // by missionNeedUpdata leaves the update list.
                sql = String.format(Locale.US, "update %s set f_layerType_code = '%s', f_tbbh = '%s', f_tbybh = '%s', " +
                                "f_tblx = '%s', f_isMyTask = %d, f_xzqdm = '%s', f_xzqmc = '%s', f_xzb = '%s', f_yzb = '%s', " +
                                "f_tbmj = %f, f_bzsm = '%s', f_nydlbm = '%s', f_wydlbm = '%s', f_tz = '%s', f_sx = '%s', " +
                                "f_tbjtUrl = '%s', f_cjxzqdm = '%s', f_cjxzqmc = '%s', f_sfzyjbnt = '%s', f_sfba = '%s', f_gzqlxdm = '%s', " +
                                "f_shape = '%s', f_loadStatus = %d where f_id = '%s'"
                        , Table_Mission
                        , escapeSql(StringUtil.getString(mission.taskCode, "")), escapeSql(StringUtil.getString(mission.tbbh, "")), escapeSql(StringUtil.getString(mission.ylTbbh, "")), escapeSql(StringUtil.getString(mission.tblx, ""))
                        , 1, escapeSql(StringUtil.getString(mission.xzqdm, "")), escapeSql(StringUtil.getString(mission.xzqmc, "")), xLen, yLen
                        , mission.tbmj, escapeSql(StringUtil.getString(mission.bzsm, "")), escapeSql(StringUtil.getString(mission.nydlbm, "")), escapeSql(StringUtil.getString(mission.wydlbm, "")), escapeSql(StringUtil.getString(mission.tz, "")), escapeSql(StringUtil.getString(mission.sx, ""))
                        , escapeSql(StringUtil.getString(mission.tbjtUrl, "")), escapeSql(StringUtil.getString(mission.cjxzqdm, "")), escapeSql(StringUtil.getString(mission.cjxzqmc, "")), StringUtil.getString(String.valueOf(mission.sfzyjbnt), "-1", "")
                        , StringUtil.getString(String.valueOf(mission.sfba), "-1", ""), escapeSql(StringUtil.getString(mission.gzqlxdm, "")), escapeSql(StringUtil.getString(mission.shape, "")), 2
                        , escapeSql(StringUtil.getString(mission.id, "")));
            }

            // For a self-created row no branch sets sql, so it stays empty and nothing runs, and
            // the call still returns true.
            if(!TextUtils.isEmpty(sql))
            {
                mWyjzDb.execSQL(sql);
            }

            bRet = true;
        }
        catch (Exception e)
        {
            msg.append("saveMissionBasicInfoToDb error: " + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bRet;
    }

    /**
     * Commits an edited media set. It replaces the mission's Media rows with the positive-Type
     * rows in Media_Copy, then records an ordinary deletion marker, all in one transaction. The
     * steps stop at the first failure and roll back together.
     */
    public boolean saveMediaFromCopyToMedia(String jctbid, String jcbh, String areaCode, StringBuffer msg)
    {
        msg.setLength(0);

        boolean bOK = false;

        // The helpers below open their own transactions, which nest inside this one. So a commit
        // by a helper takes effect only when this transaction commits.
        mWyjzDb.beginTransaction();

        try
        {
            // Old Media rows are removed first so that the copied rows do not sit next to the ones
            // they replace.
            if(delMissionMedias(jctbid, msg))
            {
                if(copyMediasFromCopyToMedia(jctbid, msg))
                {
                    // Passing false writes -1, so an existing -2 marker becomes -1.
                    if(copyMediaChange(jctbid, jcbh, false, areaCode, msg))
                    {
                        mWyjzDb.setTransactionSuccessful();

                        bOK = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            msg.append("saveMediaFromCopyToMedia error: ");
            msg.append(e.toString());
        }
        finally
        {
            // Ends the outer transaction. Everything above is rolled back unless
            // setTransactionSuccessful was reached.
            mWyjzDb.endTransaction();
        }

        return bOK;
    }

    /**
     * Inserts or fully overwrites one mission's basic columns from the object, including
     * f_isMyTask, f_state, f_isApply and f_isMyCreate, and always writes f_loadStatus 2. Unlike
     * saveDownloadMissionInfoToDb it also overwrites rows created on this device, and it does not
     * pass the values through escapeSql.
     */
    public boolean saveMissionBasicInfoToDb(Mission mission, StringBuffer msg)
    {
        msg.setLength(0);

        int isMyTask = mission.isMyTask ? 1 : 0;
        int isApply = mission.isApply ? 1 : 0;
        int isMyCreate = mission.isMyCreate ? 1 : 0;

        String xLen = "";
        String yLen = "";

        if(null != mission.center)
        {
            xLen = String.valueOf(mission.center.dLon);
            yLen = String.valueOf(mission.center.dLat);
        }

        boolean bRet = false;
        Cursor cursor = null;
        try
        {
            String sql = String.format("select f_id from %s where f_id='%s'", Table_Mission, mission.id);
            cursor = mWyjzDb.rawQuery(sql, null);

            // No row yet means an insert, and an existing row means an update. The column order is
            // the same in both statements.
            if(!cursor.moveToNext())
            {
                sql = String.format(Locale.US, "insert into %s(f_id, f_layerType_code, f_tbbh, f_tbybh, " +
                                "f_tblx, f_isMyTask, f_state, f_isApply, f_xzqdm, f_xzqmc, " +
                                "f_xzb, f_yzb, f_tbmj, f_bzsm, f_nydlbm, " +
                                "f_wydlbm, f_tz, f_sx, f_tbjtUrl, f_isMyCreate, " +
                                "f_cjxzqdm, f_cjxzqmc, f_sfzyjbnt, f_sfba, f_gzqlxdm, " +
                                "f_shape, f_loadStatus) " +
                                "values ('%s', '%s', '%s', '%s', " +
                                "'%s', %d, %d, %d, '%s', '%s', " +
                                "'%s', '%s', %f, '%s', '%s', " +
                                "'%s', '%s', '%s', '%s', " +
                                "%d, '%s', '%s', '%s', '%s'," +
                                " '%s', '%s', %d)"
                        , Table_Mission
                        , StringUtil.getString(mission.id, ""), StringUtil.getString(mission.taskCode, "")
                        , StringUtil.getString(mission.tbbh, ""), StringUtil.getString(mission.ylTbbh, "")
                        , StringUtil.getString(mission.tblx, ""), isMyTask, mission.state, isApply
                        , StringUtil.getString(mission.xzqdm, ""), StringUtil.getString(mission.xzqmc, "")
                        , xLen, yLen, mission.tbmj, StringUtil.getString(mission.bzsm, "")
                        , StringUtil.getString(mission.nydlbm, ""), StringUtil.getString(mission.wydlbm, "")
                        , StringUtil.getString(mission.tz, ""), StringUtil.getString(mission.sx, ""), StringUtil.getString(mission.tbjtUrl, ""), isMyCreate
                        , StringUtil.getString(mission.cjxzqdm, ""), StringUtil.getString(mission.cjxzqmc, ""), StringUtil.getString(String.valueOf(mission.sfzyjbnt), "-1", "")
                        , StringUtil.getString(String.valueOf(mission.sfba), "-1", ""), StringUtil.getString(mission.gzqlxdm, ""), StringUtil.getString(mission.shape, ""), 2);
            }
            else
            {
                // The update writes the object's state, apply and create flags, so local progress
                // stored in the row is replaced by whatever the object holds.
                sql = String.format(Locale.US, "update %s set f_layerType_code = '%s', f_tbbh = '%s', f_tbybh = '%s', " +
                                "f_tblx = '%s', f_isMyTask = %d, f_state = %d, f_isApply = %d, f_xzqdm = '%s', f_xzqmc = '%s', f_xzb = '%s', f_yzb = '%s'," +
                                " f_tbmj = %f, f_bzsm = '%s', f_nydlbm = '%s', f_wydlbm = '%s', f_tz = '%s', f_sx = '%s'," +
                                " f_tbjtUrl = '%s', f_isMyCreate = %d, f_cjxzqdm = '%s', f_cjxzqmc = '%s', f_sfzyjbnt = '%s'," +
                                " f_sfba = '%s', f_gzqlxdm = '%s', f_shape = '%s', f_loadStatus = %d where f_id = '%s'"
                , Table_Mission
                        , StringUtil.getString(mission.taskCode, ""), StringUtil.getString(mission.tbbh, ""), StringUtil.getString(mission.ylTbbh, ""), StringUtil.getString(mission.tblx, "")
                        , isMyTask, mission.state, isApply, StringUtil.getString(mission.xzqdm, ""), StringUtil.getString(mission.xzqmc, ""), xLen, yLen
                        , mission.tbmj, StringUtil.getString(mission.bzsm, ""), StringUtil.getString(mission.nydlbm, ""), StringUtil.getString(mission.wydlbm, ""), StringUtil.getString(mission.tz, ""), StringUtil.getString(mission.sx, "")
                        , StringUtil.getString(mission.tbjtUrl, ""), isMyCreate, StringUtil.getString(mission.cjxzqdm, ""), StringUtil.getString(mission.cjxzqmc, ""), StringUtil.getString(String.valueOf(mission.sfzyjbnt), "-1", "")
                        , StringUtil.getString(String.valueOf(mission.sfba), "-1", ""), StringUtil.getString(mission.gzqlxdm, ""), StringUtil.getString(mission.shape, ""), 2, StringUtil.getString(mission.id, ""));
            }

            if(!TextUtils.isEmpty(sql))
            {
                mWyjzDb.execSQL(sql);
            }

            bRet = true;
        }
        catch (Exception e)
        {
            msg.append("saveMissionBasicInfoToDb error: " + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bRet;
    }

    /**
     * Saves each mission in turn and keeps going after a failure, so the other missions are still
     * written. The result is false if any save failed.
     */
    public boolean saveMissionBasicInfoToDb(List<Mission> missionList, StringBuffer msg)
    {
        msg.setLength(0);

        boolean bOk = true;

        // A null or empty list counts as success.
        if(null == missionList || missionList.size() == 0)
            return bOk;

        for(Mission mission : missionList)
        {
            // Each call clears msg, so after the loop msg holds only the last mission's outcome.
            // An earlier failure still makes the result false, but its text may be gone.
            if(!saveMissionBasicInfoToDb(mission, msg))
            {
                bOk = false;
            }
        }

        return bOk;
    }

    /**
     * Writes one media to Media_Copy with its data and thumbnail encrypted by key. A non-empty id
     * updates that row. An empty id generates a new id, stores it into missionMedia.id where the
     * caller can see it, and inserts a new row. sb supplies the checkcode text.
     */
    public boolean saveMissionMediaToCopy(MissionMedia missionMedia, String key, StringBuffer sb, StringBuffer msg)
    {
        msg.setLength(0);

        try
        {
            String sql = "";

            // The update path does not change Type, SubType, MediaIndex, Jctbid or AreaCode, so a
            // media cannot be moved this way. A null id throws here, and the exception is caught
            // and reported as false.
            if (missionMedia.id.length() > 0)
            {
                sql = String.format(Locale.US, "update %s set MediaData = ?, MediaDataMini = ?, VideoPath = '%s', " +
                                "VideoFlag = ?, UpdateTime = '%s', Angle = %f, Lon = %f, Lat = %f, checkcode = '%s', videoInfo = '%s'" +
                                "  where id = '%s'", Table_Media_Copy, missionMedia.videoPath, missionMedia.updateTime
                        , missionMedia.angle, missionMedia.pos.dLon, missionMedia.pos.dLat, sb.toString()
                        , missionMedia.videoInfo, missionMedia.id);
            }
            else
            {
                // The new id is assigned before encryption, so it stays on the object even if
                // encryption fails and nothing is inserted.
                missionMedia.id = UUID.randomUUID().toString();

                // The three ? slots are MediaData, MediaDataMini and VideoFlag, in the same order
                // as in the update statement above.
                sql = String.format(Locale.US, "insert into %s(ID, jcbh, Jctbid" +
                                ", AreaCode, Type, UpdateTime, Angle, Lon, Lat, SubType, " +
                                "MediaIndex, MediaData, MediaDataMini, VideoPath" +
                                ", VideoFlag, checkcode, videoInfo) values" +
                                "('%s', '%s', '%s', '%s', %d, '%s', %f, %f, %f, %d, %d, ?, ?, '%s', ?, '%s', '%s')", Table_Media_Copy, missionMedia.id
                        , missionMedia.jcbh, missionMedia.jctbid, missionMedia.areaCode
                        , missionMedia.type, missionMedia.updateTime, missionMedia.angle
                        , missionMedia.pos.dLon, missionMedia.pos.dLat, missionMedia.subType
                        , missionMedia.index, missionMedia.videoPath, sb.toString(), missionMedia.videoInfo);
            }

            // A null blob is bound as NULL, and the readers turn that back into null.
            byte[] data = missionMedia.data;
            byte[] dataMini = missionMedia.dataMini;

            byte[] buffer = null;

            if(null != data)
            {
                buffer = new byte[data.length];
                // The encrypted output has the same length as the input, as the decrypt readers
                // also assume. A failure returns false with DencryptUtil's text in msg.
                if(!DencryptUtil.encrypt(data, key, buffer, msg))
                {
                    return false;
                }

                data = buffer;
            }

            byte[] bufferMini = null;

            if(null != dataMini)
            {
                bufferMini = new byte[dataMini.length];

                if(!DencryptUtil.encrypt(dataMini, key, bufferMini, msg))
                {
                    return false;
                }

                dataMini = bufferMini;
            }

            // The bound values follow the ? order of both statements: data, thumbnail, video flag.
            // VideoFlag is stored as given, without encryption.
            mWyjzDb.execSQL(sql, new Object[] { data, dataMini, missionMedia.videoFlag });

            return true;
        }
        catch (Exception e)
        {
            msg.append("saveMissionMediaToCopy error: ");
            msg.append(e.toString());
        }

        return false;
    }

    /**
     * Ensures a Mission row exists for a newly assigned mission id and is marked as mine. A new
     * row is a placeholder with f_loadStatus 1 and an empty area code, and the full readers hide
     * it until a full save writes status 2.
     */
    public boolean saveNewMissionIdToDb(Mission mission, StringBuffer msg)
    {
        msg.setLength(0);

        boolean bOK = false;

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = '%s'", Table_Mission, mission.id);
            cursor = mWyjzDb.rawQuery(sql, null);

            boolean isExists = false;
            while(cursor.moveToNext())
            {
                isExists = true;
            }

            // isExists becomes true if at least one row has this f_id.
            if(!isExists)
            {
                sql = String.format(Locale.getDefault(), "insert into %s(f_id, f_layerType_code, f_loadStatus, f_xzqdm, f_isMyTask) values ('%s', '%s', %d, '%s', %d)", Table_Mission, mission.id, mission.taskCode, 1, "", 1);
                mWyjzDb.execSQL(sql);
            }
            else
            {
                // An existing row keeps all its data and status, and only f_isMyTask is set.
                sql = String.format(Locale.getDefault(), "update %s set f_isMyTask = 1 where f_id = '%s'", Table_Mission, mission.id);
                mWyjzDb.execSQL(sql);
            }

            bOK = true;

        }
        catch (Exception e)
        {
            msg.append("saveNewMissionIdToDb error: " + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bOK;
    }

    /**
     * Replaces the stored task list with taskList in one transaction. Each task is upserted, then
     * every layertype row whose code is not in taskList is deleted. Deleting a task row leaves its
     * missions in place. Any failure rolls back the whole set.
     */
    public boolean saveTaskListToDb(List<Task> taskList, StringBuffer msg)
    {
        msg.setLength(0);

        boolean bOk = true;
        // All the upserts and deletes below belong to this transaction, so a partial list is never
        // committed.
        mWyjzDb.beginTransaction();

        for(Task task : taskList)
        {
            if(!saveTaskToDb(task, msg))
            {
                bOk = false;
                break;
            }
        }

        // The read runs after the upserts, so the stored list already contains the incoming tasks.
        // They match below and are kept.
        List<Task> oldTaskList = new ArrayList<>();
        if(getTaskListFromDb(oldTaskList, msg))
        {
            for(Task oldTask : oldTaskList)
            {
                boolean bExists = false;
                for (Task task : taskList)
                {
                    // Example: stored codes A, B and C against an incoming list of A and C leaves
                    // B as the only code to delete. Each stored code is compared with every
                    // incoming one.
                    if(task.getCode().equals(oldTask.getCode()))
                    {
                        bExists = true;
                        break;
                    }
                }

                // A failed delete stops the loop, and the transaction is rolled back because bOk
                // is now false.
                if(!bExists)
                {
                    if(!delTaskInDb(oldTask.getCode(), msg))
                    {
                        bOk = false;
                        break;
                    }
                }
            }
        }
        else
            bOk = false;


        // Even when an upsert failed, the stale-code pass above has already run. This check is
        // what discards its work.
        if (bOk)
        {
            mWyjzDb.setTransactionSuccessful();
        }

        mWyjzDb.endTransaction();

        return bOk;
    }

    /**
     * Inserts or updates one layertype row by code, with every text value passed through
     * escapeSql. LoadTime, SubmitTime and var1 are not written here, so an update keeps them.
     */
    public boolean saveTaskToDb(Task task, StringBuffer msg)
    {
        msg.setLength(0);

        boolean bRet = false;

        Cursor cursor = null;
        try
        {
            String sql = String.format(Locale.getDefault(), "select * from %s where code = '%s'", Table_LayerType, task.getCode());
            cursor = mWyjzDb.rawQuery(sql, null);

            // An existing code updates only name, startTime, endTime and requirement.
            if(cursor.moveToNext())
            {
                sql = String.format(Locale.getDefault(), "update %s set name = '%s', startTime = '%s', endTime = '%s', requirement = '%s'  where code = '%s'", Table_LayerType
                        , escapeSql(StringUtil.getString(task.getName(), "")), escapeSql(StringUtil.getString(task.getStartTime(), "")), escapeSql(StringUtil.getString(task.getEndTime(), ""))
                        , escapeSql(StringUtil.getString(task.getTaskRequirement(), "")), escapeSql(StringUtil.getString(task.getCode(), "")));

            }
            else
            {
                // A new row gets the same five columns. The other columns start empty until
                // updateTaskLoadTime, updateTaskSubmitTime or updateTaskCurArea fill them.
                sql = String.format("insert into %s(code, name, startTime, endTime, requirement) values ('%s', '%s', '%s', '%s', '%s')", Table_LayerType
                , escapeSql(StringUtil.getString(task.getCode(), "")), escapeSql(StringUtil.getString(task.getName(), "")), escapeSql(StringUtil.getString(task.getStartTime(), ""))
                        , escapeSql(StringUtil.getString(task.getEndTime(), "")), escapeSql(StringUtil.getString(task.getTaskRequirement(), "")));
            }

            // The full statement is written to the log for every save.
            Log.i("test", "saveTaskToDb: " + sql);

            mWyjzDb.execSQL(sql);

            bRet = true;
        }
        catch (Exception e)
        {
            msg.append("saveTaskToDb error: " + e.toString());
        }
        finally
        {
            if(null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bRet;
    }

    /**
     * Sets f_isApply to 1 or 0 for one mission. isApply must not be null, because it is unboxed
     * before the try block, so a null would throw out of the method. No matching row is still a
     * success.
     */
    public boolean updateApply(String missionId, Boolean isApply, StringBuffer msg)
    {
        msg.setLength(0);

        // The Boolean is unboxed here, outside the try.
        int value = isApply ? 1 : 0;

        try
        {
            String sql = String.format(Locale.getDefault(), "update %s set f_isApply = %d where f_id = '%s'", Table_Mission, value, missionId);
            mWyjzDb.execSQL(sql);

            return true;
        }
        catch (Exception e)
        {
            msg.append("updateApply error: ");
            msg.append(e.toString());

            return false;
        }
    }

    /**
     * Sets f_isMyTask to 1 or 0 for one mission. Clearing it hides the mission from every reader
     * that filters on f_isMyTask = 1.
     */
    public boolean updateIsMyTask(String missionId, boolean isMyTask, StringBuffer msg)
    {
        msg.setLength(0);

        boolean bOk = false;

        try
        {
            String sql = String.format(Locale.getDefault(), "update %s set f_isMyTask = %d where f_id = '%s'", Table_Mission, (isMyTask ? 1 : 0), missionId);
            mWyjzDb.execSQL(sql);

            bOk = true;
        }
        catch (Exception e)
        {
            msg.append("updateIsMyTask error: ");
            msg.append(e.toString());
        }

        return bOk;
    }

    /***
     * 更新任务点基本信息
     * @param mission
     * @param msg
     * @return
     */
    public boolean updateMissionBasicInfoToDb(Mission mission, StringBuffer msg)
    {
        // Updates the basic columns and the task, state, apply and create flags of an existing
        // mission. It never inserts, and it leaves f_loadStatus as it is. No matching row is not
        // an error. mission.center must not be null, because its coordinates are read directly.
        msg.setLength(0);

        int isMyTask = mission.isMyTask ? 1 : 0;
        int isApply = mission.isApply ? 1 : 0;
        int isMyCreate = mission.isMyCreate ? 1 : 0;

        boolean bRet = false;
        try
        {
            // Locale.US keeps '.' as the decimal separator in the %f coordinate and area values.
            String sql = String.format(Locale.US, "update %s set f_layerType_code = '%s', f_tbbh = '%s', f_tbybh = '%s', " +
                            "f_tblx = '%s', f_xzqdm = '%s', f_xzqmc = '%s', f_xzb = %f, f_yzb = %f, " +
                            "f_tbmj = %f, f_bzsm = '%s', f_nydlbm = '%s', f_wydlbm = '%s', f_tz = '%s', f_sx = '%s', " +
                            "f_tbjtUrl = '%s', f_cjxzqdm = '%s', f_cjxzqmc = '%s', f_sfzyjbnt = '%s', f_sfba = '%s', f_gzqlxdm = '%s', " +
                            "f_shape = '%s', f_isMyTask = %d, f_state = %d, f_isApply = %d, f_isMyCreate = %d where f_id = '%s'"
                    , Table_Mission
                    , StringUtil.getString(mission.taskCode, ""), StringUtil.getString(mission.tbbh, ""), StringUtil.getString(mission.ylTbbh, ""), StringUtil.getString(mission.tblx, "")
                    , StringUtil.getString(mission.xzqdm, ""), StringUtil.getString(mission.xzqmc, ""), mission.center.dLon, mission.center.dLat
                    , mission.tbmj, StringUtil.getString(mission.bzsm, ""), StringUtil.getString(mission.nydlbm, ""), StringUtil.getString(mission.wydlbm, ""), StringUtil.getString(mission.tz, ""), StringUtil.getString(mission.sx, "")
                    , StringUtil.getString(mission.tbjtUrl, ""), StringUtil.getString(mission.cjxzqdm, ""), StringUtil.getString(mission.cjxzqmc, ""), StringUtil.getString(String.valueOf(mission.sfzyjbnt), "-1", "")
                    , StringUtil.getString(String.valueOf(mission.sfba), "-1", ""), StringUtil.getString(mission.gzqlxdm, ""), StringUtil.getString(mission.shape, ""), isMyTask, mission.state, isApply, isMyCreate
                    , mission.id);

            mWyjzDb.execSQL(sql);

            bRet = true;
        }
        catch (Exception e)
        {
            msg.append("updateMissionBasicInfoToDb error: " + e.toString());
        }

        return bRet;
    }

    /**
     * Sets f_loadStatus for one mission. The values used by the code here are 1 for a placeholder,
     * 2 for fully saved and 3 for needing a reload. missionNeedUpdata calls this to move a row
     * from 2 to 3.
     */
    public boolean updateMissionLoadStatus(String missionId, int status, StringBuffer msg)
    {
        msg.setLength(0);

        boolean bOk = false;

        try
        {
            String sql = String.format(Locale.getDefault(), "update %s set f_loadStatus = %d where f_id = %s", Table_Mission, status, missionId);
            mWyjzDb.execSQL(sql);

            bOk = true;
        }
        catch (Exception e)
        {
            msg.append("updateMissionLoadStatus error: " + e.toString());
        }

        return bOk;
    }

    /**
     * Sets f_state for one mission. On failure msg gets the raw exception message without a
     * prefix.
     */
    public boolean updateState(String missionId, int state, StringBuffer msg)
    {
        msg.setLength(0);

        boolean bOk = false;

        try
        {
            String sql = String.format(Locale.getDefault(), "update %s set f_state = %d where f_id = '%s'", Table_Mission, state, missionId);

            mWyjzDb.execSQL(sql);

            bOk = true;
        }
        catch (Exception e)
        {
            msg.append(e.getMessage());
        }

        return bOk;
    }

    /**
     * Stores area as the task's current area code in var1, which getTaskByCodeFromDb reads back as
     * the current area code. A null area stores "", and an empty code returns true without a
     * query.
     */
    public boolean updateTaskCurArea(String code, String area, StringBuffer msg)
    {
        msg.setLength(0);

        if (TextUtils.isEmpty(code))
            return true;

        boolean bRet = false;

        try
        {
            String sql = String.format(Locale.getDefault(), "update %s set var1 = '%s' where code = '%s'", Table_LayerType, StringUtil.getString(area, ""), code);
            mWyjzDb.execSQL(sql);

            bRet = true;
        }
        catch (Exception e)
        {
            msg.append("updateTaskCurArea error: " + e.toString());
        }

        return bRet;
    }

    /**
     * Stores timeLong as decimal text in LoadTime, for example 1500 becomes "1500".
     * getTaskByCodeFromDb returns it as a string. An empty code returns true without a query.
     */
    public boolean updateTaskLoadTime(String code, long timeLong, StringBuffer msg)
    {
        msg.setLength(0);

        if (TextUtils.isEmpty(code))
            return true;

        boolean bRet = false;

        try
        {
            String sql = String.format(Locale.getDefault(), "update %s set LoadTime = '%s' where code = '%s'", Table_LayerType, String.valueOf(timeLong), code);
            mWyjzDb.execSQL(sql);

            bRet = true;
        }
        catch (Exception e)
        {
            msg.append("updateTaskLoadTime error: " + e.toString());
        }

        return bRet;
    }

    /**
     * Stores timeLong as decimal text in SubmitTime. getTaskByCodeFromDb returns it as a string.
     * An empty code returns true without a query.
     */
    public boolean updateTaskSubmitTime(String code, long timeLong, StringBuffer msg)
    {
        msg.setLength(0);

        if (TextUtils.isEmpty(code))
            return true;

        boolean bRet = false;

        try
        {
            String sql = String.format(Locale.getDefault(), "update %s set SubmitTime = '%s' where code = '%s'", Table_LayerType, String.valueOf(timeLong), code);
            mWyjzDb.execSQL(sql);

            bRet = true;
        }
        catch (Exception e)
        {
            msg.append("updateTaskSubmitTime error: " + e.toString());
        }

        return bRet;
    }

    /**
     * Sets f_tbbh for one mission. Unlike the other methods it does not clear msg first, so an
     * error text is appended after whatever msg already held.
     */
    public boolean updateZZBGTbbh(String tbbh, String missionId, StringBuffer msg)
    {
        boolean bOK = false;

        try
        {
            String sql = String.format(Locale.getDefault(), "update %s set f_tbbh = '%s' where f_id = '%s'", Table_Mission, tbbh, missionId);
            mWyjzDb.execSQL(sql);

            bOK = true;
        }
        catch (Exception e)
        {
            msg.append("updateZZBGTbbh error: ");
            msg.append(e.toString());
        }

        return bOK;
    }

}
