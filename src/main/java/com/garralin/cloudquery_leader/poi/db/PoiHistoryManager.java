/*
 * Keeps a search history of place names in a table named poi_history inside an existing SQLite
 * file. init opens the file read-write and uses initFields to add any expected columns the table
 * lacks. The add methods then insert or refresh rows, and getNewHistories reads them back newest
 * first as SearchEntity items, rebuilding a Tip for rows of TYPE_TIP. All methods share the one
 * database handle held by the singleton, so init must succeed before the others do anything
 * useful. Until then their catch blocks turn the null handle into false, nothing, or an empty
 * list.
 */
package com.garralin.cloudquery_leader.poi.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.garralin.cloudquery_leader.poi.bean.SearchEntity;
import com.garralin.cloudquery_leader.util.DbUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 历史管理
 */
public class PoiHistoryManager {
    /**
     * Created lazily by getInstance; the database handle lives on this one object, so every caller
     * shares the same connection once init has run.
     */
    private static PoiHistoryManager instance;
    /**
     * Stays null until init opens the file successfully.
     */
    private SQLiteDatabase mPoihistoryDb = null;

    /**
     * Values stored in f_type: TYPE_NORMAL for plain names from addHistory, and TYPE_TIP for rows
     * written by addHistoryTip, which getNewHistories turns back into a Tip.
     */
    public final static int TYPE_NORMAL = 0;
    public final static int TYPE_TIP = 1;
    private static final String Table_History = "poi_history";

    public static PoiHistoryManager getInstance() {
        if (instance == null) {
            synchronized (PoiHistoryManager.class) {
                if (instance == null) {
                    instance = new PoiHistoryManager();
                }
            }
        }
        return instance;
    }

    private PoiHistoryManager() {

    }

    /**
     * Adds f_type, f_poiID, f_point and f_typecode in that order, each when
     * DbUtil.checkColumnExists2 returns false for it. This gives older files the columns that the
     * add and read methods use. It stops at the first ALTER that throws, appends the message to sb
     * and returns false; the columns after that one stay unadded until a later init.
     */
    private boolean initFields(StringBuffer sb) {
        //检查f_type
        if (!DbUtil.checkColumnExists2(mPoihistoryDb, Table_History, "f_type", sb)) {
            //清除历史
            clearHistory();

            try {
                // Rows added later without f_type read back as TYPE_NORMAL through this DEFAULT;
                // the three later columns have no default and stay null on such rows.
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_type INTEGER(4) DEFAULT %d",
                        Table_History, TYPE_NORMAL);
                mPoihistoryDb.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                sb.append("initFields error: " + ex.getMessage());
                return false;
            }
        }
        //检查f_poiID
        if (!DbUtil.checkColumnExists2(mPoihistoryDb, Table_History, "f_poiID", sb)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_poiID varchar ",
                        Table_History);
                mPoihistoryDb.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                sb.append("initFields error: " + ex.getMessage());
                return false;
            }
        }
        //检查f_point
        if (!DbUtil.checkColumnExists2(mPoihistoryDb, Table_History, "f_point", sb)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_point varchar ",
                        Table_History);
                mPoihistoryDb.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                sb.append("initFields error: " + ex.getMessage());
                return false;
            }
        }
        //检查f_typecode
        if (!DbUtil.checkColumnExists2(mPoihistoryDb, Table_History, "f_typecode", sb)) {
            try {
                String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_typecode varchar ",
                        Table_History);
                mPoihistoryDb.execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
                sb.append("initFields error: " + ex.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * 添加历史记录
     */
    public boolean addHistory(String name) {
        // A null or empty name returns false without touching the database.
        if (name != null && !name.equals("")) {
            try {

                String sql = "select * from " + Table_History + " where name = ?";
                Cursor cur = mPoihistoryDb.rawQuery(sql, new String[]{name});
                try {
                    // There is one row per name. A repeated name only gets its time refreshed, so
                    // its f_type and tip columns stay as first written. For example, a name first
                    // saved by addHistoryTip keeps TYPE_TIP after a later addHistory with the same
                    // text.
                    if (cur.moveToNext()) {
                        // time is bound as the decimal text of System.currentTimeMillis(), which
                        // is the value getNewHistories sorts on.
                        mPoihistoryDb.execSQL("update " + Table_History + " set time = ? where name = ? ",
                                new Object[]{System.currentTimeMillis() + "", name});
                    } else {
                        mPoihistoryDb.execSQL("insert into " + Table_History + " (name ,time,f_type) values (?,?,?)",
                                new Object[]{name, System.currentTimeMillis() + "", TYPE_NORMAL});
                    }
                } finally {
                    // The finally block closes the cursor even when the update or insert throws;
                    // the outer catch then turns that into false.
                    cur.close();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean addHistory(String name, String typeCode) {
        return false;
    }

    /**
     * 添加历史记录(tip)
     */
    public boolean addHistoryTip(Tip tip) {
        if (tip != null && !tip.getName().equals("")) {
            try {

                String sql = "select * from " + Table_History + " where name = ?";
                Cursor cur = mPoihistoryDb.rawQuery(sql, new String[]{tip.getName()});
                try {
                    if (cur.moveToNext()) {
                        mPoihistoryDb.execSQL("update " + Table_History + " set time = ? where name = ? ",
                                new Object[]{System.currentTimeMillis() + "", tip.getName()});
                    } else {
                        // Uses the same lookup by name as addHistory. A new row stores the tip's
                        // id, its type code, and the point's toString() text, or null when there
                        // is no point; getNewHistories parses that text back.
                        mPoihistoryDb.execSQL("insert into " + Table_History + " (name ,time,f_type,f_poiID,f_point,f_typecode) values (?,?,?,?,?,?)",
                                new Object[]{tip.getName(), System.currentTimeMillis() + "", TYPE_TIP,
                                        tip.getPoiID(), tip.getPoint() != null ? tip.getPoint().toString() : null, tip.getTypeCode()});
                    }
                } finally {
                    cur.close();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 清空历史记录
     */
    public void clearHistory() {
        try {
            mPoihistoryDb.execSQL("delete from " + Table_History);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回空的历史列表
     */
    public List<SearchEntity> getHistory() {
        return new ArrayList<SearchEntity>();
    }

    /**
     * 返回历史列表
     *
     * @return List<SearchEntity>
     */
    public List<SearchEntity> getNewHistories() {
        List<SearchEntity> result = new ArrayList<>();
        try {
            // Newest rows come first by the stored time. Every row becomes one entry, and its name
            // and f_type are always read.
            String sql = "select * from " + Table_History + " order by time DESC";
            Cursor cur = mPoihistoryDb.rawQuery(sql, null);
            while (cur.moveToNext()) {
                SearchEntity item = new SearchEntity();
                item.setName(cur.getString(cur.getColumnIndex("name")));
                item.setHistoryType(cur.getInt(cur.getColumnIndex("f_type")));

                if (item.getHistoryType() == TYPE_TIP) {
                    Tip tip = new Tip();
                    tip.setName(cur.getString(cur.getColumnIndex("name")));
                    tip.setID(cur.getString(cur.getColumnIndex("f_poiID")));
                    String point = cur.getString(cur.getColumnIndex("f_point"));
                    if (point != null && !point.equals("")) {
                        //有坐标时解析保存的坐标
                        String[] parts = point.split(",");
                        // The saved text must be two comma-separated numbers, the first passed as
                        // latitude and the second as longitude. For example, "30.5, 114.3" splits
                        // into "30.5" and " 114.3", which trim to 30.5 and 114.3. Any other shape
                        // throws, and the outer catch returns the rows gathered so far.
                        LatLonPoint ll = new LatLonPoint(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
                        tip.setPostion(ll);
                    } else {
                        tip.setPostion(null);
                    }
                    tip.setTypeCode(cur.getString(cur.getColumnIndex("f_typecode")));
                    item.setHisTip(tip);
                }

                result.add(item);
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 初始化poi.db数据库的访问,如果有必要的字段,则添加之
     *
     * @return 如果是否能访问这个poi.db
     */
    public boolean init(String poiDbPath, StringBuffer errorBuffer) {
        if (errorBuffer != null) {
            // The buffer is cleared so it holds only this call's message; a null buffer is
            // accepted and only skips the messages.
            errorBuffer.setLength(0);
        }

        //检查文件是否存在
        File f = new File(poiDbPath);
        // A missing file returns false before any open, leaving any handle from an earlier init in
        // place.
        if (!f.exists()) {
            if (errorBuffer != null)
                errorBuffer.append("The file of poi.db not exist!");
            return false;
        }

        try {
            // The file is opened read-write because initFields may alter the table. If the open
            // succeeds but the column setup fails, the handle is kept and init still returns
            // false.
            mPoihistoryDb = SQLiteDatabase.openDatabase(poiDbPath, null, SQLiteDatabase.OPEN_READWRITE);
            return initFields(errorBuffer);
        } catch (Exception e) {
            if (errorBuffer != null) {
                errorBuffer.append("init poi db error: ");
                if (e.getMessage() != null)
                    errorBuffer.append(e.getMessage());
            }
            return false;
        }
    }
}
