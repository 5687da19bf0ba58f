/*
 * A process-wide singleton over the SQLite file track.db in SurveyApp.USER_PATH, which holds one
 * table of track points. Points go in through insertTrackPoint and come back in creation-time
 * order, either all rows not yet uploaded or one task's rows within a time window.
 * updateAllUploaded then flags the pending rows as uploaded in one statement. getInstance caches
 * the manager only after the database opens. clearInstance closes the handle and drops the cache,
 * so the next getInstance reopens the file.
 */
package com.garralin.cloudquery_leader.patrol.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.patrol.bean.TrackPointEntity;

import java.io.File;
import java.util.List;

public class TrackDbManager {
    public final static String DbName_Track = "track.db";
    public final static String Table_Track = "track";
    /**
     * f_id is the primary key, so a second insert with the same id fails. f_isapply defaults to 0,
     * which marks a point as not yet uploaded.
     */
    public final static String trackCreateSql = "create table if not exists " + Table_Track + "(f_id NVARCHAR2 PRIMARY KEY , "
            + "f_jhid NVARCHAR2, f_xsrwid NVARCHAR2, "
            + "f_lon DOUBLE, f_lat DOUBLE, f_createtime INTEGER(4), "
            + "f_batch INTEGER(4), f_isapply INTEGER(1) DEFAULT 0 )";

    /**
     * Set only when a constructed manager has an open database; otherwise each getInstance call
     * builds a fresh one.
     */
    private static TrackDbManager mInstance = null;    //实例

    private SQLiteDatabase mDbTrack = null;

    private TrackDbManager()
    {
        if(!initDb())
        {
            mInstance = null;
        }
    }

    public static TrackDbManager getInstance()
    {
        if(mInstance == null)
        {
            TrackDbManager manager = new TrackDbManager();
            // When opening failed, the manager is returned without caching so that a later call
            // tries again. Its mDbTrack is null, so each data method's exception handler turns its
            // use into a false return.
            if (manager.mDbTrack == null)
            {
                return manager;
            }
            mInstance = manager;
        }
        return mInstance;
    }

    private boolean initDb()
    {
        if (mDbTrack == null) {
            try {
                // Joining a null USER_PATH gives a string rather than an exception, and the check
                // below returns before that path is used.
                String strDb = SurveyApp.USER_PATH + File.separator + DbName_Track;
                if (SurveyApp.USER_PATH == null) {
                    return false;
                } else {
                    // open or create db
                    File dbFile = new File(strDb);
                    // Only a newly created file gets the create-table statement; an existing file
                    // is opened read-write as it is.
                    if (!dbFile.exists()) {
                        mDbTrack = SQLiteDatabase.openOrCreateDatabase(strDb, null);
                        if (mDbTrack == null) {
                            return false;
                        }

                        mDbTrack.execSQL(trackCreateSql);
                    } else {
                        mDbTrack = SQLiteDatabase.openDatabase(strDb, null, SQLiteDatabase.OPEN_READWRITE);
                    }

                    // check if db file exists
                    if (!dbFile.exists()) {
                        return false;
                    }

                    if (mDbTrack != null) {
                        // Write-ahead logging lets readers on other connections proceed while a
                        // write is in progress.
                        mDbTrack.enableWriteAheadLogging();
                    }
                }
            } catch (Exception e) {
                // Any failure while opening or creating reports false to the constructor.
                return false;
            }
        }

        return mDbTrack != null;
    }

    /**
     * Closes the shared handle and clears the singleton. A manager still held by a caller
     * afterwards has a null handle, so its queries return false.
     */
    public void clearInstance()
    {
        if (mDbTrack != null) {
            mDbTrack.close();
            mDbTrack = null;
        }

        if(mInstance != null)
        {
            mInstance = null;
        }
    }

    /**
     * Clears sbError and the caller's list, then fills the list with every row whose f_isapply is
     * 0, oldest f_createtime first. A null list returns false with sbError left empty. On an
     * exception the list may keep the rows read before the failure.
     */
    public boolean getNotUploadTrackPointList(List<TrackPointEntity> trackPointEntityList, StringBuffer sbError)
    {
        sbError.setLength(0);
        if(trackPointEntityList == null)
        {
            return false;
        }

        trackPointEntityList.clear();
        boolean bResult = true;
        Cursor c = null;
        String strSql = String.format("select * from %s where f_isapply = 0 order by f_createtime ",
                Table_Track);
        try
        {
            c = mDbTrack.rawQuery(strSql,null);
            TrackPointEntity entity = null;
            while (c.moveToNext())
            {
                entity = new TrackPointEntity();
                entity.setId(c.getString(c.getColumnIndex("f_id")));
                entity.setJhid(c.getString(c.getColumnIndex("f_jhid")));
                entity.setXsrwid(c.getString(c.getColumnIndex("f_xsrwid")));
                entity.setLon(c.getDouble(c.getColumnIndex("f_lon")));
                entity.setLat(c.getDouble(c.getColumnIndex("f_lat")));
                entity.setCreatetime(c.getLong(c.getColumnIndex("f_createtime")));
                entity.setBatch(c.getLong(c.getColumnIndex("f_batch")));
                // Set directly to false because the query already selects only rows with f_isapply
                // = 0.
                entity.setIsapply(false);
                trackPointEntityList.add(entity);
            }
        }
        catch (Exception ex)
        {
            bResult = false;
            sbError.append("getNotUploadTrackPointList error: ");
            sbError.append(ex.toString());
        }
        finally
        {
            // Closed in finally so the cursor is released even when reading a row throws.
            if ( c != null && !c.isClosed() )
            {
                c.close();
            }
        }

        return bResult;
    }

    /**
     * Fills the list with one task's points whose f_createtime lies in the inclusive range
     * [startTime, endTime], oldest first. For example, 1000 and 2000 become "f_createtime >= 1000
     * and f_createtime <= 2000" in the SQL. The time bounds are formatted into the SQL as numbers,
     * while the task id is bound as a parameter.
     */
    public boolean getTrackPointList(List<TrackPointEntity> trackPointEntityList, String strXsrwid, long startTime, long endTime, StringBuffer sbError)
    {
        sbError.setLength(0);
        if(trackPointEntityList == null)
        {
            return false;
        }

        trackPointEntityList.clear();
        boolean bResult = true;
        Cursor c = null;
        String strSql = String.format("select * from %s where f_xsrwid = ? and f_createtime >= %s and f_createtime <= %s order by f_createtime ",
                Table_Track, startTime, endTime);
        Log.i("PatrolTrackService", "strSql: " + strSql);
        try
        {
            // String.valueOf turns a null id into the text "null", so a null strXsrwid matches
            // rows holding that text instead of SQL NULL rows.
            c = mDbTrack.rawQuery(strSql, new String[]{String.valueOf(strXsrwid)});
            TrackPointEntity entity = null;
            while (c.moveToNext())
            {
                entity = new TrackPointEntity();
                entity.setId(c.getString(c.getColumnIndex("f_id")));
                entity.setJhid(c.getString(c.getColumnIndex("f_jhid")));
                entity.setXsrwid(c.getString(c.getColumnIndex("f_xsrwid")));
                entity.setLon(c.getDouble(c.getColumnIndex("f_lon")));
                entity.setLat(c.getDouble(c.getColumnIndex("f_lat")));
                entity.setCreatetime(c.getLong(c.getColumnIndex("f_createtime")));
                entity.setBatch(c.getLong(c.getColumnIndex("f_batch")));
                // Unlike the not-uploaded query, this reads the real flag: a 1 becomes true and
                // any other value becomes false.
                entity.setIsapply(c.getInt(c.getColumnIndex("f_isapply")) == 1);
                trackPointEntityList.add(entity);
            }
        }
        catch (Exception ex)
        {
            bResult = false;
            sbError.append("getTrackPointList error: ");
            sbError.append(ex.toString());
        }
        finally
        {
            if ( c != null && !c.isClosed() )
            {
                c.close();
            }
        }

        return bResult;
    }

    /**
     * A null entity returns false with an empty sbError. A failed insert, such as a duplicate
     * f_id, returns false with the reason in sbError.
     */
    public boolean insertTrackPoint(TrackPointEntity trackPointEntity, StringBuffer sbError)
    {
        sbError.setLength(0);
        if(trackPointEntity == null)
        {
            return false;
        }

        try
        {
            ContentValues cv = new ContentValues();
            cv.put("f_id", trackPointEntity.getId());
            cv.put("f_jhid", trackPointEntity.getJhid());
            cv.put("f_xsrwid", trackPointEntity.getXsrwid());
            cv.put("f_lon", trackPointEntity.getLon());
            cv.put("f_lat", trackPointEntity.getLat());
            cv.put("f_createtime", trackPointEntity.getCreatetime());
            cv.put("f_batch", trackPointEntity.getBatch());
            // The boolean flag is written as 1 or 0 to match how both queries read it back.
            cv.put("f_isapply", trackPointEntity.isIsapply()?1:0);
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so the
            // result is checked here as well as in the catch.
            if (mDbTrack.insert(Table_Track, null, cv) == -1)
            {
                sbError.append("insertTrackPoint error: insert failed");
                return false;
            }
        }
        catch (Exception ex)
        {
            sbError.append("insertTrackPoint error: ");
            sbError.append(ex.toString());
            return false;
        }

        return true;
    }

    /**
     * Flags as uploaded every row that is still 0 when the statement runs, not only rows returned
     * by an earlier getNotUploadTrackPointList. Returns false only when execSQL throws.
     */
    public boolean updateAllUploaded()
    {
        try
        {
            String strSql = String.format("update %s set f_isapply = 1 where f_isapply = 0",
                    Table_Track);
            mDbTrack.execSQL(strSql);
        }
        catch (Exception ex)
        {
            return false;
        }

        return true;
    }
}
