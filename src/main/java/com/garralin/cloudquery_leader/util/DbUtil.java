package com.garralin.cloudquery_leader.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.cloud.db.Column;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 操作数据库的工具类
 */
@SuppressLint("Range")
public class DbUtil {
    
    /**
     * Counts sqlite_master rows whose name equals tableName and whose stored CREATE text contains
     * columnName anywhere, using a LIKE pattern of %columnName%. A null table or database returns
     * false at once, and a query exception adds its message to info and returns false.
     */
    public static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName, StringBuffer info) {
        boolean result = false;
        if (tableName == null || db == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "select count(*)  from sqlite_master where name = ? and sql like ?";
            cursor = db.rawQuery(sql, new String[]{tableName, "%" + columnName + "%"});
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                result = true;
            }
        } catch (Exception e) {
            if (null != e.getMessage())
                info.append("checkColumnExists2 : " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Reads only the column layout by running a query with LIMIT 0, then asks the cursor for the
     * column's index, where -1 means it is absent. tableName is joined into the SQL text, and any
     * exception, such as a missing table, gives false. info is never written here.
     */
    public static boolean checkColumnExists2(SQLiteDatabase db, String tableName
            , String columnName, StringBuffer info) {
        boolean result = false;
        Cursor cursor = null;
        try {
            //只查询表结构，不取数据
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            cursor = db.rawQuery(sql, null);
            //检查cursor的列中是否有该列名
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }

        } catch (Exception e) {
            //查询出错时视为列不存在
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * 获取表的所有字段名称
     *
     * @param sqliteDatabase
     * @param tableName
     * @param fieldNames
     * @param info
     * @return
     */
    public static boolean getTableAllFieldName(SQLiteDatabase sqliteDatabase
            , String tableName, List<String> fieldNames, StringBuffer info) {
        // The buffer is cleared first, so after a false return it holds only this call's reason.
        info.setLength(0);
        if (null == fieldNames) {
            info.append("TableFieldnames集合未初始化！");
            return false;
        }
        fieldNames.clear();
        
        //记录表结构信息，检查table是否存在
        if (!sqlTableIsExist(sqliteDatabase, tableName, info))
            return false;
        
        //获取所有的字段
        String queryColumnSql = "PRAGMA table_info([" + tableName + "])";
        Cursor cursor = null;
        try {
            cursor = sqliteDatabase.rawQuery(queryColumnSql, null);
            if (null != cursor && cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (cursor.moveToFirst()) {
                        cursor.moveToPosition(i);
                        
                        String columnName = cursor.getString(cursor.getColumnIndex("name"));
                        fieldNames.add(columnName);
                    }
                }
            }
        } catch (Exception e) {
            // By this point some names may already be in fieldNames, so the list can be partly
            // filled when false comes back.
            info.append(e.getMessage());
            return false;
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return true;
    }
    
    /**
     * 获取表的所有字段
     *
     * @param sqliteDatabase
     * @param tableName
     * @param columns
     * @param info
     * @return
     */
    public static boolean getTableAllFields(SQLiteDatabase sqliteDatabase
            , String tableName, List<Column> columns, StringBuffer info) {
        info.setLength(0);
        if (null == columns) {
            info.append("TableField集合未初始化！");
            return false;
        }
        columns.clear();
        
        //记录表结构信息，检查table是否存在
        if (!sqlTableIsExist(sqliteDatabase, tableName, info))
            return false;
        
        //获取所有的字段
        String queryColumnSql = "PRAGMA table_info([" + tableName + "])";
        Cursor cursor = null;
        try {
            cursor = sqliteDatabase.rawQuery(queryColumnSql, null);
            if (null != cursor && cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (cursor.moveToFirst()) {
                        cursor.moveToPosition(i);
                        
                        Column column = new Column();
                        column.name = cursor.getString(cursor.getColumnIndex("name"));
                        column.type = cursor.getString(cursor.getColumnIndex("type"));
                        column.notnull = cursor.getInt(cursor.getColumnIndex("notnull"));
                        columns.add(column);
                    }
                }
            }
        } catch (Exception e) {
            info.append(e.getMessage());
            return false;
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return true;
    }
    
    
    /**
     * 根据参数生成Update SQL
     *
     * @param tableName        表名
     * @param values           要更新的数据。键值对的格式，键代表 列名，值代表 值
     * @param whereClause      要更新的数据的筛选条件。条件中“？”以参数的字符串代替
     * @param selectionAgrs    筛选条件中的“？”代替的参数
     * @return                 返回生成的 Update SQL 语句
     */
    public static String getUpdateSql(String tableName, ContentValues values, String whereClause, String[] selectionAgrs) {
        // Returns null rather than an empty statement when there is no table name or nothing to
        // set.
        if (TextUtils.isEmpty(tableName) || null == values || values.size() == 0) return null;
        int i = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ").append(tableName).append(" SET ");
        for (String key : values.keySet()) {
            // A comma comes before every pair except the first. For example, {a:"x'y", b:5} gives
            // UPDATE t SET a='x''y',b=5, with the pairs in the ContentValues iteration order.
            sb.append(i > 0 ? "," : "")
                    .append(key)
                    .append("=");
            Object o = values.get(key);
            if (o instanceof String) {
                sb.append("'")
                        .append(((String) o).replace("'", "''"))
                        .append("'");
            } else {
                // Non-string values go in through their string form. A null value appends the text
                // null, which SQL reads as NULL.
                sb.append(o);
            }
            i++;
        }
        
        //where语句
        if (! TextUtils.isEmpty(whereClause)) {
            // getWhereStr removes arguments as it uses them, and Arrays.asList is fixed-size, so
            // the arguments are copied into a growable ArrayList first.
            ArrayList<String> whereAgrs = new ArrayList<String>();
            if (selectionAgrs != null && selectionAgrs.length > 0) {
                List<String> list = Arrays.asList(selectionAgrs);
                whereAgrs = new ArrayList<String>(list);
            }
            String strWhere = getWhereStr(whereClause, whereAgrs);
            // A WHERE clause that is only whitespace is left out, so the statement then updates
            // every row.
            if (! TextUtils.isEmpty(strWhere.trim())) {
                sb.append(" WHERE ").append(strWhere);
            }
        }
        
        return sb.toString();
    }
    /**
     * Replaces the first '?' with the first argument in double quotes, drops that argument, and
     * recurses on the new string. It stops when no '?' remains or the arguments run out. For
     * example, "a=? and b=?" with ["x"] becomes a="x" and b=?, so leftover markers stay as they
     * are.
     */
    private static String getWhereStr(String strWhere, ArrayList<String> agrs){
        String result = "";//如果传入的字符串参数为空，则直接输出空字符串
        if (! TextUtils.isEmpty(strWhere)){
            result = strWhere;//如果传入的字符串参数不为空则先赋值给result
            //result=="": strWhere:"";agrs:[]
            //result=="objectid=?": strWhere:"objectid=?";agrs:["1"]
            //result=="objectid=? and dkmc=?": strWhere:"objectid=? and dkmc=?";agrs:["1","地块名称1"]
            //result=="objectid=\"1\" and dkmc=\"地块名称1\"": strWhere:"objectid=\"1\" and dkmc=?";agrs:["地块名称1"]
            int iIndex = strWhere.indexOf("?");
            if (iIndex!=-1 && agrs!=null && agrs.size()>0){
                String sLeft = strWhere.substring(0, iIndex);
                String sParam = agrs.get(0);
                String sRight = "";
                // The pre-increment steps past the '?'. For "id=?" (length 4) the index becomes 4,
                // the test 4>4 fails, and sRight stays empty.
                if (strWhere.length()>++iIndex) {//一定要先计算长度再加1，把求长度和加1时一定不能加1
                    sRight = strWhere.substring(iIndex);
                }
                if (sParam != null) {
                    // Double quotes inside an argument are doubled, so a"b becomes a""b inside the
                    // quoted literal.
                    sParam = sParam.replace("\"", "\"\"");
                }
                strWhere = sLeft + "\"" + sParam + "\"" + sRight;
                agrs.remove(0);
                result = getWhereStr(strWhere, agrs);//获取替换? 以后的结果
            }
        }
        return result;
    }
    
    /**
     * 判断数据库表是否存在
     *
     * @param db
     * @param tableName
     * @param info
     * @return
     */
    public synchronized static boolean sqlTableIsExist(SQLiteDatabase db, String tableName, StringBuffer info) {
        if (tableName == null || db == null)
            return false;
        Cursor cursor = null;
        boolean result = false;
        try {
            // The type='table' filter keeps views, indexes and triggers with the same name from
            // counting, and the name is trimmed before binding.
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ?";
            
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            // count(*) always returns exactly one row, so this moveToNext reaches it whenever the
            // query succeeds.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            
        } catch (Exception e) {
            if (null != e.getMessage())
                info.append("sqlTableIsExist : " + e.getMessage());
            
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }
    
}
