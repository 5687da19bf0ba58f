package stubserver;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the app server stand-in (see AppServer): the task data package that a task message's
 * data points to (/files/{name}), in the form the app downloads and imports
 * (GalleryDbManager.importDczfTask and the other task imports): a database with one table for
 * each entry of the "tables" of the "taskPackage" record of that name, with the columns of its
 * rows. Like CloudResult it is written with Android's SQLite, so it is built where the app runs
 * (Robolectric), when the file is first asked for.
 */
class TaskPackage {

    /** 按名为 name 的 taskPackage 记录写出数据包 file；没有该记录或写出失败时返回 false */
    static boolean build(String name, File file) {
        JSONObject pkg;
        synchronized (AppServer.class) {
            pkg = AppServer.first("taskPackage", "name", name);
        }
        if (pkg == null) {
            return false;
        }
        try {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            try {
                JSONObject tables = pkg.getJSONObject("tables");
                for (String table : tables.keySet()) {
                    writeTable(db, table, tables.getJSONArray(table));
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

    /** 一张表：各行的字段合为表的列，值以参数写入 */
    private static void writeTable(SQLiteDatabase db, String table, JSONArray rows) {
        Set<String> columns = new LinkedHashSet<>();
        for (Object row : rows) {
            columns.addAll(((JSONObject) row).keySet());
        }
        db.execSQL("create table " + table + " (" + String.join(" text, ", columns) + " text)");
        List<String> marks = new ArrayList<>();
        for (int i = 0; i < columns.size(); i++) {
            marks.add("?");
        }
        String sql = "insert into " + table + " (" + String.join(", ", columns) + ") values (" + String.join(", ", marks) + ")";
        for (Object o : rows) {
            JSONObject row = (JSONObject) o;
            List<Object> values = new ArrayList<>();
            for (String column : columns) {
                values.add(row.getString(column));
            }
            db.execSQL(sql, values.toArray());
        }
    }
}
