/*
 * Reads administrative region records from the xj table of a SQLite file opened read-write at
 * construction. The handle stays null when the file is missing or cannot be opened, and each of
 * the four code lookups checks that first, writing a message into the caller's errorInfo and
 * returning null. Each query method clears errorInfo, binds the code as a parameter, passes text
 * columns through StringUtil.getString and closes its cursor in finally; close releases the
 * handle.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 区划数据库管理类
 */

public class RegionMultiManager implements RegionMultiDao {
    /**
     * Null means the file was absent or failed to open; getDbRegion exposes this so the factory
     * can build a fresh manager.
     */
    private SQLiteDatabase m_DbRegion;
    private final static String Table_xj = "xj";

    /**
     * 初始化RegionDbmanager
     *
     * @param dbPath 数据文件路径
     */
    public RegionMultiManager(String dbPath) {
        // A missing file leaves the manager unusable rather than throwing from the constructor.
        if(!new File(dbPath).exists()){
            m_DbRegion = null;
            return;
        }

        try{
            m_DbRegion = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        }catch (Exception e){
            m_DbRegion = null;
        }
    }
    /**
     * 判断是否可用的区划数据库
     */
    public boolean isRegionDbValid(Context context, StringBuffer errorInfo) {
        // errorInfo is cleared here and again inside getAllCount; a null handle returns false with
        // it left empty, and a count of -1 (query failure) or 0 (empty table) also gives false.
        errorInfo.setLength(0);
        if (m_DbRegion == null)
            return false;
        int count = getAllCount(errorInfo);
        return count > 0;
    }

    public SQLiteDatabase getDbRegion() {
        return m_DbRegion;
    }

    /**
     * 关闭
     */
    public void close() {
        // The isOpen check makes repeated close calls do nothing after the first.
        if(m_DbRegion != null && m_DbRegion.isOpen()){
            m_DbRegion.close();
        }
    }
    /**
     * 获取所有的区划数
     */
    public int getAllCount(StringBuffer errorInfo) {
        String sql;
        Cursor cursor = null;
        errorInfo.setLength(0);
        // There is no null check here, so a null handle makes rawQuery throw inside the try, and
        // the result is -1 with the message appended to errorInfo.
        sql = String.format(Locale.getDefault(), "SELECT COUNT(*) from %s", Table_xj);
        try {
            cursor = m_DbRegion.rawQuery(sql, null);
            // COUNT(*) yields one row, so the loop returns on its first pass; the -1 below is
            // reached only on an exception or when no row comes back.
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("getAllCount error: "+e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }
    /**
     * 根据区划代码获得名称
     *
     * @param xzqdm     地址行政区划代码
     */
    @Override
    public String getRegionNameByCode(String xzqdm, StringBuffer errorInfo) {
        String sql;
        String res;
        Cursor cursor = null;
        errorInfo.setLength(0);
//        如果没有初始化数据库，返回为空
        if (m_DbRegion == null) {
            errorInfo.append("初始化db失败");
            return null;
        }
        try {
            sql = String.format(Locale.getDefault(), "select xzqmc from %s where xzqdm = ?", Table_xj);
            // The code is bound as a parameter; String.valueOf turns a null code into the text
            // "null".
            cursor = m_DbRegion.rawQuery(sql, new String[]{String.valueOf(xzqdm)});
            // Only the first matching row is read; when none match, the method falls through to
            // return null with errorInfo still empty, unlike the not-open case.
            while (cursor.moveToNext()) {
                res = StringUtil.getString(cursor.getString(0), "null", "");
                return res;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("getRegionNameByCode error: "+e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    /**
     * 获取区划信息
     *
     * @param xzqdm     区划代码
     */
    @Override
    public RegionEntity getRegionByCode(String xzqdm, StringBuffer errorInfo) {
        String sql;
        Cursor cursor = null;
        errorInfo.setLength(0);
//        如果没有初始化数据库，返回为空
        if (m_DbRegion == null) {
            errorInfo.append("初始化db失败");
            return null;
        }
        try {
            // Columns are read by index, so this select order (code, name, level, parent code)
            // must match the getString and getInt positions below.
            sql = String.format(Locale.getDefault(), "select xzqdm, xzqmc, level, pcode from %s where xzqdm = ?"
                    , Table_xj);
            cursor = m_DbRegion.rawQuery(sql, new String[]{String.valueOf(xzqdm)});
            while (cursor.moveToNext()) {
                RegionEntity regionEntity = new RegionEntity();
                regionEntity.setCode(StringUtil.getString(cursor.getString(0), "null", ""));
                regionEntity.setName(StringUtil.getString(cursor.getString(1), "null", ""));
                regionEntity.setLevel(cursor.getInt(2));
                regionEntity.setPcode(StringUtil.getString(cursor.getString(3), "null", ""));
                return regionEntity;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("getRegionByCode error: "+e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    /**
     * 根据区划代码获得父级code
     *
     * @param xzqdm     地址行政区划代码
     */
    @Override
    public String getPCode(String xzqdm, StringBuffer errorInfo) {
        String sql;
        String res;
        Cursor cursor = null;
        errorInfo.setLength(0);
//        如果没有初始化数据库，返回为空
        if (m_DbRegion == null) {
            errorInfo.append("初始化db失败");
            return null;
        }
        try {
            // Same single-row pattern as getRegionNameByCode, returning the parent code column
            // instead of the name.
            sql = String.format(Locale.getDefault(), "select pcode from %s where xzqdm = ?", Table_xj);
            cursor = m_DbRegion.rawQuery(sql, new String[]{String.valueOf(xzqdm)});
            while (cursor.moveToNext()) {
                res = StringUtil.getString(cursor.getString(0), "null", "");
                return res;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("getRegionNameByCode error: "+e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    /**
     * 根据pcode获取子级区划
     *
     * @param pcode     父级的行政区划代码
     */
    @Override
    public List<RegionEntity> getRegionListByPCode(String pcode, StringBuffer errorInfo) {
        String sql;
        Cursor cursor = null;
        errorInfo.setLength(0);
        List<RegionEntity> regionEntityList = new ArrayList<>();
//        如果没有初始化数据库，返回为空
        if (m_DbRegion == null) {
            errorInfo.append("初始化db失败");
            return null;
        }
        try {
            sql = String.format(Locale.getDefault(), "select xzqdm, xzqmc, level, pcode from %s where pcode = ?"
                    , Table_xj);
            cursor = m_DbRegion.rawQuery(sql, new String[]{String.valueOf(pcode)});
            // Every child row is collected, each built the same way as in getRegionByCode.
            while (cursor.moveToNext()) {
                RegionEntity regionEntity = new RegionEntity();
                regionEntity.setCode(StringUtil.getString(cursor.getString(0), "null", ""));
                regionEntity.setName(StringUtil.getString(cursor.getString(1), "null", ""));
                regionEntity.setLevel(cursor.getInt(2));
                regionEntity.setPcode(StringUtil.getString(cursor.getString(3), "null", ""));
                regionEntityList.add(regionEntity);
            }
            // An empty list means the query ran but no region has this parent; null means the
            // handle was not open or the query failed, with errorInfo telling which.
            return regionEntityList;
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.append("getRegionByCode error: "+e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
