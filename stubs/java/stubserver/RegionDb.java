package stubserver;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

/**
 * Part of the app server stand-in (see AppServer): the region database that the app downloads to
 * its region.db (RegionDbManager.downloadRegionDb) from the path of the "regionDb" record. It is
 * the table "xj" that RegionDbManager reads (xzqdm, xzqmc, level, pcode and the extent f_xmin,
 * f_ymin, f_xmax, f_ymax), one row for each record of the "region" collection (code, name, level,
 * pid, bbox). Like TaskPackage it is written with Android's SQLite when the file is first asked for.
 */
class RegionDb {

    static final String NAME = "region.db";

    /** 按 region 记录写出区划库 file；失败时返回 false */
    static boolean build(File file) {
        JSONArray regions;
        synchronized (AppServer.class) {
            regions = (JSONArray) AppServer.rows("region").clone();
        }
        try {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            try {
                db.execSQL("create table xj (xzqdm text, xzqmc text, level integer, pcode text, f_xmin real, f_ymin real, f_xmax real, f_ymax real)");
                for (Object o : regions) {
                    JSONObject r = (JSONObject) o;
                    JSONArray b = r.getJSONArray("bbox");
                    db.execSQL("insert into xj values (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{r.getString("code"), r.getString("name"),
                            r.getInteger("level"), r.getString("pid"), b.getDouble(0), b.getDouble(1), b.getDouble(2), b.getDouble(3)});
                }
            } finally {
                db.close();
            }
            return true;
        } catch (Exception | LinkageError e) {
            // 没有 Android 的 SQLite（单独启动服务时）
            e.printStackTrace();
            file.delete();
            return false;
        }
    }
}
