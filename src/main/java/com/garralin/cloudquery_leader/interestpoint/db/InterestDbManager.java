/*
 * Keeps favourite map points and their named groups in a local SQLite file, opened once per
 * process through a lazily built singleton that copies the bundled database out of the app assets
 * when the file is absent and then makes sure the f_drawIndex column exists. A point belongs to a
 * group only by matching groupname text, never by id, so renames, moves and deletes change both
 * tables by name. An empty groupname marks the ungrouped set, which callers ask for with the label
 * 默认组. Most operations clear the caller's StringBuffer first and report failure through it plus a
 * false or null return. The two sync methods empty both tables and rebuild them from a list; the
 * network variant first converts server beans into local ones.
 */
package com.garralin.cloudquery_leader.interestpoint.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.interestpoint.bean.AddGroupBean;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBeanNet;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * All state lives on the single instance held in interestDbManager, so every caller shares one
 * database handle.
 */
public class InterestDbManager implements InterestAction<InterestBean, InterestBean.InterestPointBean, AddGroupBean> {
    /**
     * SQL type names that addBasicTableColumn writes verbatim after the column name in an ALTER
     * TABLE statement.
     */
    private static final String COLUMN_INT = "INT";
    private static final String COLUMN_NVARCHAR2 = "NVARCHAR2";
    private static final String COLUMN_DOUBLE = "DOUBLE";
    /**
     * Column name to SQL type for the columns initInterestDrawableIndex makes sure exist; being a
     * HashMap, its entries are visited in no fixed order.
     */
    Map<String, String> columnMap = new HashMap<>();
    /**
     * Table names are joined into every SQL string instead of bound, because SQLite placeholders
     * can stand only for values, not identifiers.
     */
    private static String Table_Group = "interestGroup";
    private static String Table_InterestPoint = "interestPoint";
    /**
     * The shared instance; clearInstance resets it to null so that the next getInstance builds and
     * opens a fresh one.
     */
    private static InterestDbManager interestDbManager;
    /**
     * Stays null until initDb opens the file and again after clearInstance; every public method
     * checks it before touching SQL.
     */
    private SQLiteDatabase m_Interest;// 数据库实例
    private Context m_context;

    /**
     * Opening the file must come before the column check, since the check queries the open handle;
     * when the first step fails the second is skipped, and the error text stays in a local buffer.
     */
    private InterestDbManager(Context context) {
        this.m_context = context;
        //初始化数据库以及表
        StringBuffer lastError = new StringBuffer();
        if (!initDb(context, SurveyApp.INTEREST_DB_PATH, lastError)) {
            interestDbManager = null;
        } else {
            if (!initInterestDrawableIndex(lastError)) {
                interestDbManager = null;
            }
        }
    }

    /**
     * 新增收藏点表字段
     */
    private boolean addBasicTableColumn(String strFieldName, String strFieldType, StringBuffer lastError) {
        // Idempotent: if the column already exists it returns true without altering anything, so
        // asking twice for the same column is harmless.
        lastError.setLength(0);
        if (DbUtil.checkColumnExists2(m_Interest, Table_InterestPoint, strFieldName, lastError)) {
            return  true;
        }

        try {
            // With ("f_drawIndex", "INT") this builds "ALTER TABLE interestPoint ADD COLUMN
            // f_drawIndex INT ", which appends the column to the point table.
            String sql = String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s %s ", Table_InterestPoint, strFieldName, strFieldType);
            m_Interest.execSQL(sql);
            return  true;
        } catch (Exception e) {
            lastError.append("addBasicTableColumn error: ");
            lastError.append(e.toString());
        }
        // Reached only when execSQL threw; lastError then holds the exception text.
        return false;
    }
    /**
     * 获取InterestDbManager实例
     */
    public static InterestDbManager getInstance(Context context){
        // Lazy creation: only the Context given on the first call is kept, and later calls ignore
        // their argument until clearInstance runs.
        if (interestDbManager == null){
            interestDbManager = new InterestDbManager(context);
        }

        return interestDbManager;
    }
    /**
     * Returns true at once when a handle is already open; otherwise it fails on a null path, on a
     * file still missing after the asset copy, or on an open error.
     */
    private boolean initDb(Context context, String strFileName, StringBuffer lastError) {
        lastError.setLength(0);

        if (m_Interest == null) {
            if (strFileName == null) {
                return false;
            }

            File dbFile = new File(strFileName);
            // The asset "interest.db" is copied into SurveyApp.USER_PATH, while the file checked
            // is strFileName, so the copy has to land at that exact path for the next check to
            // pass.
            if (!dbFile.exists()) {
                PubDef.exportAssetFile(context, SurveyApp.USER_PATH, "interest.db");
            }

            // Checked a second time because the asset copy may not have produced the file.
            if (!dbFile.exists()) {
                return false;
            }

            try {
                // OPEN_READWRITE without the create flag will not create a missing file, which is
                // why both existence checks run first.
                m_Interest = SQLiteDatabase.openDatabase(strFileName,null,SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception ex) {
                lastError.append("initDb: " + ex.getMessage());
                // The failure is also written to the app's error log, since the constructor has no
                // way to hand lastError back.
                LogManager.saveErrLog(context,"initDb: " + ex.getMessage());
                return false;
            }
        }

        return true;
    }

    /**
     * Only the absence of f_drawIndex triggers the loop, so a new column added to columnMap is not
     * created in a database that already has f_drawIndex.
     */
    private boolean initInterestDrawableIndex(StringBuffer lastError) {
        columnMap.put("f_drawIndex",COLUMN_INT);
        if (!DbUtil.checkColumnExists2(m_Interest, Table_InterestPoint, "f_drawIndex", lastError)) {
            for (Map.Entry<String, String> entry : columnMap.entrySet()) {
                // addBasicTableColumn checks each column again, so entries already present are
                // skipped; the first failing ALTER stops the loop and returns false.
                if (!addBasicTableColumn(entry.getKey(), entry.getValue(), lastError)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Inserts a group row unless that name is already taken. A null groupID is replaced by a
     * random UUID, and a null or empty creatTime by the current System.currentTimeMillis() value
     * written as text.
     */
    @Override
    public boolean addNewGroup(String groupID, String groupName, String creatTime, StringBuffer lastError) {
        lastError.setLength(0);
        // Group names act as unique keys in practice, because points refer to their group only by
        // this text.
        String sql_query = "select groupname from " + Table_Group + " where groupname = ?";//组名已存在则不再添加
        if (m_Interest!= null){
            try {
                // String.valueOf turns a null groupName into the text "null", so the duplicate
                // check searches for that literal string.
                Cursor cursor = m_Interest.rawQuery(sql_query, new String[]{String.valueOf(groupName)});
                // Any returned row means the name exists; the cursor is closed on both branches
                // before returning or inserting.
                if (cursor.moveToNext()){
                    cursor.close();
                    lastError.append("已经存在该组名！");
                    return false;
                }else {
                    cursor.close();
                    String insertChapter = "INSERT INTO " + Table_Group + "(id, groupname, creatTime)VALUES (?, ?, ?);";
                    // The three bound values must stay in the order id, groupname, creatTime to
                    // match the column list.
                    m_Interest.execSQL(insertChapter, new String[]{groupID == null ? UUID.randomUUID().toString() : groupID, groupName, (creatTime == null || creatTime.equals("")) ? ("" + System.currentTimeMillis()) : creatTime});
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
                // Any SQL failure lands here and is reported through lastError with a false
                // return.
                lastError.append(e.getMessage());
                return false;
            }
        }else {
            lastError.append("数据库未实例化！");
            return false;
        }
    }

    /**
     * Point names are unique only within a group: the same name may exist in two groups, but not
     * twice in one group.
     */
    @Override
    public boolean addNewInterestPoint(InterestBean.InterestPointBean interestPointBean, StringBuffer lastError) {
        lastError.setLength(0);
        if (m_Interest!= null){
            String sql_query = "select name from " + Table_InterestPoint + " where name = ? and groupname = ?";
            // Null name or group name is searched as the text "null" because of String.valueOf.
            Cursor cursor = m_Interest.rawQuery(sql_query,new String[]{String.valueOf(interestPointBean.getName()), String.valueOf(interestPointBean.getGroupName())});
            // The cursor is read and closed before the insert so that no open cursor is left
            // behind.
            boolean exists = cursor.moveToNext();
            cursor.close();
            if (!exists){
                //插入一条新的收藏点
                String sql_insert = "INSERT INTO " + Table_InterestPoint + "(id,name, groupname, lat,lon,creatTime,cityName,cityCode,f_drawIndex)VALUES (?, ?,?,?, ?,?,?,?,?)";
                // Values follow the column list: getCity goes into cityCode and getDrawbleIndex
                // into f_drawIndex. A null pointId becomes a random UUID and an empty creatTime
                // becomes the current millisecond time. No try wraps this method, so a failing
                // query or insert throws to the caller instead of filling lastError.
                m_Interest.execSQL(sql_insert,new Object[]{interestPointBean.getPointId() == null ? UUID.randomUUID().toString() : interestPointBean.getPointId(),interestPointBean.getName(),interestPointBean.getGroupName(),interestPointBean.getLat(),interestPointBean.getLon(), (interestPointBean.getCreatTime() == null || interestPointBean.getCreatTime().equals("")) ? ("" + System.currentTimeMillis()) : interestPointBean.getCreatTime(),interestPointBean.getCityName(),interestPointBean.getCity(), interestPointBean.getDrawbleIndex()});
                return true;
            }else {
                // The message begins with the bean's group name, so the caller can show which
                // group holds the clash.
                lastError.append(interestPointBean.getGroupName() + "中存在该收藏点名称，请修改名称！");
                return false;
            }
        }else {
            lastError.append("数据库未实例化！");
            return false;
        }
    }

    /**
     * The duplicate check looks only among rows whose groupname is empty, but the inserted row
     * takes the bean's own groupName, so callers must pass a bean whose group name is already
     * empty.
     */
    @Override
    public boolean addNoGroupInterestPoint(InterestBean.InterestPointBean interestPointBean, StringBuffer lastError) {
        lastError.setLength(0);
        if (m_Interest!= null){
            // SQLite treats a double-quoted token that matches no column as a string literal, so
            // this compares groupname with the empty string.
            String sql_query = "select name from " + Table_InterestPoint + " where name = ? and groupname = \"\"";
            Cursor cursor = m_Interest.rawQuery(sql_query,new String[]{String.valueOf(interestPointBean.getName())});
            boolean exists = cursor.moveToNext();
            cursor.close();
            if (!exists){
                //插入一条新的收藏点
                String sql_insert = "INSERT INTO " + Table_InterestPoint + "(id,name, groupname, lat,lon,creatTime,cityName,cityCode,f_drawIndex)VALUES (?, ?,?,?, ?,?,?,?,?)";
                // Unlike addNewInterestPoint, the pointId is stored as given with no UUID
                // fallback, and the creation time is always the current millisecond time, whatever
                // the bean holds.
                m_Interest.execSQL(sql_insert,new Object[]{interestPointBean.getPointId(),interestPointBean.getName(),interestPointBean.getGroupName(),interestPointBean.getLat(),interestPointBean.getLon(),System.currentTimeMillis() +"",interestPointBean.getCityName(),interestPointBean.getCity(), interestPointBean.getDrawbleIndex()});
                return true;
            }else {
                lastError.append(interestPointBean.getGroupName() + "中存在该收藏点名称，请修改名称！");
                return false;
            }
        }else {
            lastError.append("数据库未实例化！");
            return false;
        }
    }

    /**
     * After this, the next getInstance reopens the file and runs the column check again. Code
     * still holding the old instance sees a null handle and gets the not-instantiated error.
     */
    public void clearInstance() {
        if (m_Interest != null) {
            m_Interest.close();
            m_Interest = null;
        }
        if (interestDbManager != null){
            interestDbManager = null;
        }
    }

    /**
     * Removes every point carrying the group's name and then the group row, inside one
     * transaction, so the two deletes are committed together or not at all.
     */
    @Override
    public boolean deleteInterestGroup(InterestBean interestBean, StringBuffer lastError) {
        lastError.setLength(0);
        if (m_Interest!= null){
            // The transaction starts outside the try, so the catch below can always end it.
            m_Interest.beginTransaction();
            try {
                //删除收藏点
                String sql2 = "delete from " + Table_InterestPoint + " where groupname = ?";
                m_Interest.execSQL(sql2, new Object[]{String.valueOf(interestBean.getGroupName())});
                //删除收藏点组
                String sql1 = "delete from " + Table_Group + " where groupname = ?";
                m_Interest.execSQL(sql1, new Object[]{String.valueOf(interestBean.getGroupName())});

                // setTransactionSuccessful has to come before endTransaction; without it,
                // endTransaction rolls both deletes back.
                m_Interest.setTransactionSuccessful();
                m_Interest.endTransaction();

                return true;
            }catch (Exception e){
                e.printStackTrace();
                lastError.append(e.getMessage());
                // Ending without the success flag rolls back a point delete that may already have
                // run.
                m_Interest.endTransaction();
                return false;
            }
        }else {
            lastError.append("数据库未实例化！");
            return false;
        }
    }

    /**
     * Deletes every row that matches both name and group; returns false with a message when no
     * such row exists. With no try here, a SQL error throws to the caller.
     */
    @Override
    public boolean deleteInterestPoint(InterestBean.InterestPointBean interestPointBean, StringBuffer lastError) {
        lastError.setLength(0);
        if (m_Interest!= null){
            String sql_query = "select name from " + Table_InterestPoint + " where name = ? and groupname = ?";
            Cursor cursor = m_Interest.rawQuery(sql_query,new String[]{String.valueOf(interestPointBean.getName()), String.valueOf(interestPointBean.getGroupName())});
            if (cursor.moveToNext()){
                //删除收藏点
                String sql_insert = "delete from " + Table_InterestPoint + " where name = ? and groupname = ?";
                m_Interest.execSQL(sql_insert, new Object[]{String.valueOf(interestPointBean.getName()), String.valueOf(interestPointBean.getGroupName())});
                return true;
            }else {
                lastError.append(interestPointBean.getGroupName() + "中不存在该收藏点名称，请修改名称！");
                return false;
            }
        }else {
            lastError.append("数据库未实例化！");
            return false;
        }
    }

    /**
     * A null or empty list counts as success. Deletes run one by one with no surrounding
     * transaction, so when one fails the earlier ones stay deleted; lastError then holds that
     * call's message, since each call clears it first.
     */
    @Override
    public boolean deleteInterestPointList(List<InterestBean.InterestPointBean> interestPointBeanList, StringBuffer lastError) {
        lastError.setLength(0);
        if (interestPointBeanList == null)
            return true;

        for (InterestBean.InterestPointBean e : interestPointBeanList) {
            boolean ret = deleteInterestPoint(e, lastError);
            if (!ret) {
                return ret;
            }
        }

        return true;
    }

    /**
     * Builds one bean per group row, newest creatTime first, each with its points. Ungrouped
     * points appear only if the group table holds a row with an empty groupname. A null handle
     * yields an empty list, while a SQL error yields null and drops whatever was gathered.
     */
    @Override
    public List<InterestBean> getAllInterest(StringBuffer lastError) {
        lastError.setLength(0);
        List<InterestBean> interestBeanList = new ArrayList<>();
        if (m_Interest!= null){
            String sql_queryGroup = "select * from " +Table_Group + " order by creatTime desc";
            try {
                Cursor cursorLayer = m_Interest.rawQuery(sql_queryGroup, null);
                while (cursorLayer.moveToNext()){
                    InterestBean interestBean = new InterestBean();
                    String groupID = cursorLayer.getString(cursorLayer.getColumnIndex("id"));
                    String groupName = cursorLayer.getString(cursorLayer.getColumnIndex("groupname"));
                    String creatTime = cursorLayer.getString(cursorLayer.getColumnIndex("creatTime"));
                    interestBean.setGroupId(groupID);
                    interestBean.setGroupName(groupName);
                    interestBean.setCreatGroupTime(creatTime);
                    // A group row with a null name gets no point query, and its point list is left
                    // as the bean's default.
                    if (groupName != null){
                        String sql_queryTable = "select * from " + Table_InterestPoint + " where groupname = ?";
                        // One extra query runs per group, so the cost grows with the number of
                        // groups.
                        Cursor cursorTable = m_Interest.rawQuery(sql_queryTable, new String[]{groupName});
                        List<InterestBean.InterestPointBean> queryResultTableBeanList = new ArrayList<>();
                        while (cursorTable.moveToNext()) {
                            InterestBean.InterestPointBean interestPointBean = new InterestBean.InterestPointBean();
                            String pointID = cursorTable.getString(cursorTable.getColumnIndex("id"));
                            String name = cursorTable.getString(cursorTable.getColumnIndex("name"));
                            double lat = cursorTable.getDouble(cursorTable.getColumnIndex("lat"));
                            double lng = cursorTable.getDouble(cursorTable.getColumnIndex("lon"));
                            String creattime = cursorTable.getString(cursorTable.getColumnIndex("creatTime"));
                            String cityName = cursorTable.getString(cursorTable.getColumnIndex("cityName"));
                            String cityCode = cursorTable.getString(cursorTable.getColumnIndex("cityCode"));
                            int drawIndex = cursorTable.getInt(cursorTable.getColumnIndex("f_drawIndex"));
                            // The point's group name comes from the outer group row, which equals
                            // the stored value because of the WHERE filter.
                            interestPointBean.setPointId(StringUtil.getString(pointID, "null", ""));
                            interestPointBean.setGroupName(groupName);
                            interestPointBean.setName(name);
                            interestPointBean.setLat(lat);
                            interestPointBean.setLon(lng);
                            interestPointBean.setCreatTime(creattime);
                            interestPointBean.setCity(cityCode);
                            interestPointBean.setCityName(cityName);
                            interestPointBean.setDrawbleIndex(drawIndex);
                            queryResultTableBeanList.add(interestPointBean);
                        }

                        cursorTable.close();
                        interestBean.setIntPoints(queryResultTableBeanList);
                    }
                    interestBeanList.add(interestBean);
                }
                cursorLayer.close();
            }catch (Exception e){
                e.printStackTrace();
                lastError.append(e.getMessage());
                // Returning null here, rather than a partial list, lets callers tell a failed read
                // apart from an empty one.
                return null;
            }
        }

        return interestBeanList;
    }

    /**
     * An exact group name match; passing the empty string returns the ungrouped points, and a null
     * name searches for the text "null". A null handle returns an empty list, an exception returns
     * null.
     */
    @Override
    public List<InterestBean.InterestPointBean> getAllInterestPointsByGroupName(String groupName, StringBuffer lastError) {
        lastError.setLength(0);
        List<InterestBean.InterestPointBean> queryResultTableBeanList = new ArrayList<>();
        if (m_Interest!= null){
            try {
                String sql_query = "select * from " + Table_InterestPoint + " where groupname = ?";
                Cursor cursorTable = m_Interest.rawQuery(sql_query, new String[]{String.valueOf(groupName)});
                while (cursorTable.moveToNext()) {
                    InterestBean.InterestPointBean interestPointBean = new InterestBean.InterestPointBean();
                    String pointId = cursorTable.getString(cursorTable.getColumnIndex("id"));
                    String name = cursorTable.getString(cursorTable.getColumnIndex("name"));
                    double lat = cursorTable.getDouble(cursorTable.getColumnIndex("lat"));
                    double lng = cursorTable.getDouble(cursorTable.getColumnIndex("lon"));
                    String creattime = cursorTable.getString(cursorTable.getColumnIndex("creatTime"));
                    String cityName = cursorTable.getString(cursorTable.getColumnIndex("cityName"));
                    String cityCode = cursorTable.getString(cursorTable.getColumnIndex("cityCode"));
                    int drawIndex = cursorTable.getInt(cursorTable.getColumnIndex("f_drawIndex"));
                    // The id is stored as read, with no StringUtil pass as in getAllInterest.
                    interestPointBean.setPointId(pointId);
                    interestPointBean.setGroupName(groupName);
                    interestPointBean.setName(name);
                    interestPointBean.setLat(lat);
                    interestPointBean.setLon(lng);
                    interestPointBean.setCreatTime(creattime);
                    interestPointBean.setCity(cityCode);
                    interestPointBean.setCityName(cityName);
                    interestPointBean.setDrawbleIndex(drawIndex);
                    queryResultTableBeanList.add(interestPointBean);
                }
                cursorTable.close();
            }catch (Exception e){
                e.printStackTrace();
                lastError.append(e.getMessage());
                return null;
            }
        }

        return queryResultTableBeanList;
    }

    /**
     * The 默认组 label is redirected to the ungrouped-by-city query, which clears lastError itself. A
     * null groupName throws on equals, so callers must always pass a name.
     */
    public List<InterestBean.InterestPointBean> getAllInterestPointsByGroupNameAndCityName(String groupName, String city, StringBuffer lastError) {
        if (groupName.equals("默认组")){
            return getNoGroupInterestPointsByCityName(city, lastError);
        }
        lastError.setLength(0);
        List<InterestBean.InterestPointBean> queryResultTableBeanList = new ArrayList<>();
        if (m_Interest!= null){
            try {
                String sql_query = "select * from " + Table_InterestPoint + " where groupname = ? and cityName = ?";
                // groupName is bound directly because the equals call above has already proved it
                // non-null; a null city becomes the text "null".
                Cursor cursorTable = m_Interest.rawQuery(sql_query, new String[]{groupName, String.valueOf(city)});
                while (cursorTable.moveToNext()) {
                    InterestBean.InterestPointBean interestPointBean = new InterestBean.InterestPointBean();
                    String pointId = cursorTable.getString(cursorTable.getColumnIndex("id"));
                    String name = cursorTable.getString(cursorTable.getColumnIndex("name"));
                    double lat = cursorTable.getDouble(cursorTable.getColumnIndex("lat"));
                    double lng = cursorTable.getDouble(cursorTable.getColumnIndex("lon"));
                    String creattime = cursorTable.getString(cursorTable.getColumnIndex("creatTime"));
                    String cityName = cursorTable.getString(cursorTable.getColumnIndex("cityName"));
                    String cityCode = cursorTable.getString(cursorTable.getColumnIndex("cityCode"));
                    int drawIndex = cursorTable.getInt(cursorTable.getColumnIndex("f_drawIndex"));
                    interestPointBean.setPointId(pointId);
                    interestPointBean.setGroupName(groupName);
                    interestPointBean.setName(name);
                    interestPointBean.setLat(lat);
                    interestPointBean.setLon(lng);
                    interestPointBean.setCreatTime(creattime);
                    interestPointBean.setCity(cityCode);
                    interestPointBean.setCityName(cityName);
                    interestPointBean.setDrawbleIndex(drawIndex);
                    queryResultTableBeanList.add(interestPointBean);
                }
                cursorTable.close();
            }catch (Exception e){
                e.printStackTrace();
                lastError.append(e.getMessage());
                return null;
            }
        }

        return queryResultTableBeanList;
    }
    /**
     * Returns the id of the first group row with this name, or null when there is none or a query
     * fails; only lastError separates the two cases.
     */
    public String getGroupIdByGroupName(String groupName, StringBuffer lastError){
        lastError.setLength(0);
        if (m_Interest!= null) {
            try {
                // The read runs inside a transaction that is never marked successful, so
                // endTransaction only releases it and nothing is written.
                m_Interest.beginTransaction();
                String sql = "select id from " + Table_Group + " where  groupname = ?";
                Cursor cursor = m_Interest.rawQuery(sql, new String[]{String.valueOf(groupName)});
                if (cursor.moveToNext()) {
                    String chapter = cursor.getString(cursor.getColumnIndex("id"));
                    cursor.close();
                    // The transaction is ended on each exit path: found, not found, and exception.
                    m_Interest.endTransaction();
                    return chapter;
                }
                cursor.close();
                m_Interest.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                lastError.append(e.getMessage());
                m_Interest.endTransaction();
            }
        }else {
            lastError.append("数据库未实例化！");
        }

        return null;
    }

    /**
     * Maps the 默认组 label to the empty group name, then fills one bean with the group's fields and
     * points. No matching row gives an empty bean rather than null; a query error gives null. A
     * null groupName throws on equals.
     */
    public InterestBean getInterestBeanByGroupName(String groupName, StringBuffer lastError){
        lastError.setLength(0);
        InterestBean interestBean = new InterestBean();
        if (m_Interest!= null){
            //默认组对应组名为空字符串
            String sql_query;
            String[] queryArgs;
            if (groupName.equals("默认组")){
                // Compares with the empty string through SQLite's double-quoted literal fallback,
                // so no bind arguments are needed.
                sql_query = "select * from " + Table_Group + " where groupname = \"\" ";
                queryArgs = null;
            }else {
                sql_query = "select * from " +Table_Group + " where groupname = ?";
                queryArgs = new String[]{groupName};
            }

            try {
                Cursor cursorLayer = m_Interest.rawQuery(sql_query, queryArgs);
                // Each matching row overwrites the same bean, so if several group rows share a
                // name the last one read is what returns.
                while (cursorLayer.moveToNext()){
                    String groupID = cursorLayer.getString(cursorLayer.getColumnIndex("id"));
                    String groupName1 = cursorLayer.getString(cursorLayer.getColumnIndex("groupname"));
                    String creatTime = cursorLayer.getString(cursorLayer.getColumnIndex("creatTime"));
                    interestBean.setGroupId(groupID);
                    interestBean.setGroupName(groupName1);
                    interestBean.setCreatGroupTime(creatTime);
                    if (groupName1 != null){
                        String sql_queryTable = "select * from " + Table_InterestPoint + " where groupname = ?";
                        Cursor cursorTable = m_Interest.rawQuery(sql_queryTable,new String[]{groupName1});
                        List<InterestBean.InterestPointBean> queryResultTableBeanList = new ArrayList<>();
                        while (cursorTable.moveToNext()){
                            InterestBean.InterestPointBean interestPointBean = new InterestBean.InterestPointBean();
                            String pointID = cursorTable.getString(cursorTable.getColumnIndex("id"));
                            String name = cursorTable.getString(cursorTable.getColumnIndex("name"));
                            double lat = cursorTable.getDouble(cursorTable.getColumnIndex("lat"));
                            double lng = cursorTable.getDouble(cursorTable.getColumnIndex("lon"));
                            String creattime = cursorTable.getString(cursorTable.getColumnIndex("creatTime"));
                            String cityName = cursorTable.getString(cursorTable.getColumnIndex("cityName"));
                            String cityCode = cursorTable.getString(cursorTable.getColumnIndex("cityCode"));
                            int drawIndex = cursorTable.getInt(cursorTable.getColumnIndex("f_drawIndex"));
                            // The id goes through the same StringUtil.getString call as in
                            // getAllInterest.
                            interestPointBean.setPointId(StringUtil.getString(pointID,"null",""));
                            interestPointBean.setGroupName(groupName1);
                            interestPointBean.setName(name);
                            interestPointBean.setLat(lat);
                            interestPointBean.setLon(lng);
                            interestPointBean.setCreatTime(creattime);
                            interestPointBean.setCity(cityCode);
                            interestPointBean.setCityName(cityName);
                            interestPointBean.setDrawbleIndex(drawIndex);
                            queryResultTableBeanList.add(interestPointBean);
                        }

                        cursorTable.close();
                        interestBean.setIntPoints(queryResultTableBeanList);
                    }
                }
                cursorLayer.close();
            }catch (Exception e){
                e.printStackTrace();
                lastError.append(e.getMessage());
                return null;
            }
        }

        return interestBean;
    }


    //获取一个组下的所有区域名称，默认组对应组名为空字符串
    public List<String> getLocationsByGroup(String province, String groupName, StringBuffer lastError){
        // Collects the distinct cityName values of one group's points. The 默认组 label maps to the
        // empty group name. A null handle or a query error returns null, unlike the other readers,
        // which return an empty list when the handle is null.
        List<String> locations = new ArrayList<>();
        lastError.setLength(0);
        if (m_Interest!= null){
            try {

                String sql;
                String[] queryArgs;
                if (groupName.equals("默认组")){
                    // DISTINCT collapses repeated cities, so each city appears once however many
                    // points it has.
                    sql = "SELECT DISTINCT cityName  FROM " + Table_InterestPoint + " where  groupname = \"\"";
                    queryArgs = null;
                }else {
                    sql = "SELECT DISTINCT cityName  FROM " + Table_InterestPoint + " where  groupname = ?";
                    queryArgs = new String[]{groupName};
                }
                Cursor cursor = m_Interest.rawQuery(sql, queryArgs);
                while (cursor.moveToNext()){
                    String cityName = cursor.getString(cursor.getColumnIndex("cityName"));
                    locations.add(cityName);
                }
                cursor.close();
            }catch (Exception e){
                e.printStackTrace();
                lastError.append(e.getMessage());
                return null;
            }
        }else {
            lastError.append("数据库未实例化！");
            return null;
        }

        // The 全部区域 entry goes in front only when at least one city was found: cities [A, B] give
        // [全部区域, A, B], and no cities give an empty list.
        if (locations.size() != 0){
            locations.add(0,"全部区域");
        }

        return locations;
    }

    /**
     * Returns every point with an empty groupname, each bean's group name set to "". A null handle
     * returns an empty list, a SQL error returns null.
     */
    @Override
    public List<InterestBean.InterestPointBean> getNoGroupInterestPoints(StringBuffer lastError) {
        lastError.setLength(0);
        List<InterestBean.InterestPointBean> pointBeanList = new ArrayList<>();
        if (m_Interest!= null){
            try {
                String sql_query = "select * from " + Table_InterestPoint + " where groupname = \"\"";
                Cursor cursor = m_Interest.rawQuery(sql_query,null);
                while (cursor.moveToNext()){
                    InterestBean.InterestPointBean interestPointBean = new InterestBean.InterestPointBean();
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String pointID = cursor.getString(cursor.getColumnIndex("id"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lng = cursor.getDouble(cursor.getColumnIndex("lon"));
                    String creatTime = cursor.getString(cursor.getColumnIndex("creatTime"));
                    String cityName = cursor.getString(cursor.getColumnIndex("cityName"));
                    String cityCode = cursor.getString(cursor.getColumnIndex("cityCode"));
                    int drawIndex = cursor.getInt(cursor.getColumnIndex("f_drawIndex"));
                    interestPointBean.setPointId(pointID);
                    interestPointBean.setGroupName("");
                    interestPointBean.setName(name);
                    interestPointBean.setLat(lat);
                    interestPointBean.setLon(lng);
                    interestPointBean.setCreatTime(creatTime);
                    interestPointBean.setCityName(cityName);
                    interestPointBean.setCity(cityCode);
                    interestPointBean.setDrawbleIndex(drawIndex);
                    pointBeanList.add(interestPointBean);
                }
                cursor.close();
            }catch (Exception e){
                e.printStackTrace();
                lastError.append(e.getMessage());
                return null;
            }
        }
        return pointBeanList;
    }

    //获取默认组下指定区域的收藏点
    public List<InterestBean.InterestPointBean> getNoGroupInterestPointsByCityName(String cityName, StringBuffer lastError) {
        // Filters ungrouped points by an exact cityName match; a null cityName is searched as the
        // text "null". Each bean's cityName is set from the parameter, which equals the stored
        // value because of that filter.
        lastError.setLength(0);
        List<InterestBean.InterestPointBean> pointBeanList = new ArrayList<>();
        if (m_Interest!= null){
            try {
                String sql_query = "select * from " + Table_InterestPoint + " where groupname = \"\" and cityName = ?";
                Cursor cursor = m_Interest.rawQuery(sql_query,new String[]{String.valueOf(cityName)});
                while (cursor.moveToNext()){
                    InterestBean.InterestPointBean interestPointBean = new InterestBean.InterestPointBean();
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String pointID = cursor.getString(cursor.getColumnIndex("id"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lng = cursor.getDouble(cursor.getColumnIndex("lon"));
                    String creatTime = cursor.getString(cursor.getColumnIndex("creatTime"));
                    String cityName1 = cursor.getString(cursor.getColumnIndex("cityName"));
                    String cityCode = cursor.getString(cursor.getColumnIndex("cityCode"));
                    int drawIndex = cursor.getInt(cursor.getColumnIndex("f_drawIndex"));
                    interestPointBean.setPointId(pointID);
                    interestPointBean.setGroupName("");
                    interestPointBean.setName(name);
                    interestPointBean.setLat(lat);
                    interestPointBean.setLon(lng);
                    interestPointBean.setCreatTime(creatTime);
                    interestPointBean.setCityName(cityName);
                    interestPointBean.setCity(cityCode);
                    interestPointBean.setDrawbleIndex(drawIndex);
                    pointBeanList.add(interestPointBean);
                }
                cursor.close();
            }catch (Exception e){
                e.printStackTrace();
                lastError.append(e.getMessage());
                return null;
            }
        }
        return pointBeanList;
    }

    /**
     * Moves a point by renaming its groupname, after checking that the target group has no point
     * of the same name. The target group's row is never consulted, and moving to "" makes the
     * point ungrouped.
     */
    @Override
    public boolean interestPointChangeGroup(InterestBean.InterestPointBean interestPointBean, String newGroupName, StringBuffer lastError) {
        lastError.setLength(0);
        if (m_Interest!= null){
            try {
                m_Interest.beginTransaction();
                //判断目标组内是否存在要移动的收藏点名称
                String sql_query = "select name from " + Table_InterestPoint + " where name = ? and groupname = ?";
                Cursor cursor = m_Interest.rawQuery(sql_query, new String[]{String.valueOf(interestPointBean.getName()), String.valueOf(newGroupName)});
                if (cursor.moveToNext()) {
                    //存在该收藏点
                    lastError.append(newGroupName + "中存在该收藏点名称，移动失败！");
                    // Ending without the success flag leaves the data untouched, since nothing was
                    // written yet.
                    m_Interest.endTransaction();
                    return false;
                }else {
                    //不存在该收藏点
                    String sql_change1 = "UPDATE " + Table_InterestPoint + " SET groupname = ? WHERE groupname = ? and name = ?";
                    // Updates every row that matches the old group and name; the check above
                    // covers only the new group.
                    m_Interest.execSQL(sql_change1, new Object[]{String.valueOf(newGroupName), String.valueOf(interestPointBean.getGroupName()), String.valueOf(interestPointBean.getName())});

                    m_Interest.setTransactionSuccessful();
                    m_Interest.endTransaction();

                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
                lastError.append(e.getMessage());
                m_Interest.endTransaction();
                return false;
            }

        }else {
            lastError.append("数据库未实例化！");
            return false;
        }
    }

    /**
     * 更改收藏组名称
     */
    @Override
    public boolean renameGroupName(InterestBean interestBean, String newName, StringBuffer lastError) {
        // Rejects the rename when the new name already exists; renaming a group to its own current
        // name is rejected too, because the check finds that very row. Otherwise, in one
        // transaction, it renames the group in the point rows first and then in the group row, so
        // both tables stay in step.
        lastError.setLength(0);
        String sql_queryGroup = "select groupname from " + Table_Group + " where groupname = ?";//新组名已存在则不修改
        if (m_Interest!= null){
            m_Interest.beginTransaction();
            try {

                Cursor cursor = m_Interest.rawQuery(sql_queryGroup, new String[]{String.valueOf(newName)});
                if (cursor.moveToNext()){
                    cursor.close();
                    lastError.append("已经存在该组名！");
                    m_Interest.endTransaction();
                    return false;
                }else {
                    // Point rows have to follow the new name; otherwise they would lose their link
                    // to the group, since membership is by name.
                    String sql_change = "UPDATE " + Table_InterestPoint + " SET groupname = ? WHERE groupname = ?";//修改收藏表中对应的组名称
                    m_Interest.execSQL(sql_change, new Object[]{String.valueOf(newName), String.valueOf(interestBean.getGroupName())});
                    String sql_modify = "UPDATE " + Table_Group + " SET groupname = ? WHERE groupname = ?";//修改收藏组中对应的组名称
                    m_Interest.execSQL(sql_modify, new Object[]{String.valueOf(newName), String.valueOf(interestBean.getGroupName())});

                    m_Interest.setTransactionSuccessful();
                    m_Interest.endTransaction();

                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
                lastError.append(e.getMessage());
                m_Interest.endTransaction();
                return false;
            }
        }else {
            lastError.append("数据库未实例化！");
            return false;
        }
    }

    /**
     * Rejects a new name already used in the same group, including the point's own current name;
     * otherwise it renames every row that matches the old name and group in one transaction.
     */
    @Override
    public boolean renameInterestPoint(InterestBean.InterestPointBean interestPointBean, String newName, StringBuffer lastError) {
        lastError.setLength(0);
        String sql_queryGroup = "select name from " + Table_InterestPoint + " where name = ? and groupname = ?";//新名称已存在则不修改
        if (m_Interest!= null){
            m_Interest.beginTransaction();
            try {

                Cursor cursor = m_Interest.rawQuery(sql_queryGroup, new String[]{String.valueOf(newName), String.valueOf(interestPointBean.getGroupName())});
                if (cursor.moveToNext()){
                    cursor.close();
                    lastError.append("已经存在该名称！");
                    m_Interest.endTransaction();
                    return false;
                }else {
                    //修改名称
                    String sql_modi = "UPDATE " + Table_InterestPoint + " SET name = ? WHERE name = ? and groupname = ?";//修改收藏点集中对应的收藏点名称
                    m_Interest.execSQL(sql_modi, new Object[]{String.valueOf(newName), String.valueOf(interestPointBean.getName()), String.valueOf(interestPointBean.getGroupName())});
                    m_Interest.setTransactionSuccessful();
                    m_Interest.endTransaction();

                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
                lastError.append(e.getMessage());
                m_Interest.endTransaction();
                return false;
            }
        }else {
            lastError.append("数据库未实例化！");
            return false;
        }
    }

    /**
     * A null or empty list returns true and leaves both tables as they are. Otherwise it empties
     * both tables and rebuilds them. Insert results are ignored, so duplicates are skipped quietly
     * and the method still returns true; lastError ends up holding only the last insert's outcome.
     * Every bean needs a non-null group name and point list.
     */
    public boolean synInterestBean(List<InterestBean> interestBeanList, StringBuffer lastError) {
        lastError.setLength(0);
        if (interestBeanList == null || interestBeanList.size() == 0)
            return true;

        if (m_Interest== null){
            lastError.append("数据库未实例化！");
            return false;
        }

        //删除收藏点组
        String sql1 = "delete from " + Table_Group;
        // These deletes run outside any transaction; if a later insert throws, the tables stay
        // partly rebuilt.
        m_Interest.execSQL(sql1);
        //删除收藏点
        String sql2 = "delete from " + Table_InterestPoint;
        m_Interest.execSQL(sql2);

        for (int i = 0; i < interestBeanList.size(); i++) {
            InterestBean interestBean = interestBeanList.get(i);
            // The ungrouped set gets no group row; its points are still inserted below with their
            // empty group name.
            if (!interestBean.getGroupName().equals("")){
                //插入组
                addNewGroup(interestBean.getGroupId(),interestBean.getGroupName(),interestBean.getCreatGroupTime(), lastError);
            }

            List<InterestBean.InterestPointBean> interestPointBeans = interestBean.getIntPoints();
            for (int j = 0; j < interestPointBeans.size(); j++) {
                // addNewInterestPoint keeps the point's own id and time when present, so synced
                // rows keep the server's identifiers.
                InterestBean.InterestPointBean interestPointBean = interestPointBeans.get(j);
                //插入收藏点
                addNewInterestPoint(interestPointBean, lastError);
            }
        }

        return true;
    }

    /**
     * Converts server group and point beans into local ones and hands them to synInterestBean,
     * which empties the database and reloads it. Null data returns true without touching the
     * database or clearing lastError.
     */
    public boolean synInterestNetBean(InterestBeanNet net, StringBuffer lastError){
        //清空数据库，然后添加到数据库中
        if (net.getData() != null){
            List<InterestBeanNet.DataBean> dataBeans = net.getData();

            List<InterestBean> interestBeanList = new ArrayList<>();
            for (int i = 0; i < dataBeans.size(); i++) {
                InterestBeanNet.DataBean dataBean = dataBeans.get(i);
                InterestBean interestBean = new InterestBean();
                // A server group flagged isDefault == 1 becomes the ungrouped set by taking the
                // empty name, which synInterestBean skips when adding group rows.
                if (dataBean.getIsDefault() == 1){
                    interestBean.setGroupName("");
                }else {
                    interestBean.setGroupName(dataBean.getGroupName());
                }
                interestBean.setGroupId(dataBean.getId());
                interestBean.setCreatGroupTime(dataBean.getCreateTime());
                interestBean.setIsDel(dataBean.getIsDeleted());
                // A server group with no point list leaves intPoints at the bean's default.
                if (dataBean.getInterestPoints() != null){
                    List<InterestBeanNet.DataBean.InterestPointsBean> interestPointsBeans = dataBean.getInterestPoints();
                    List<InterestBean.InterestPointBean> interestPointBeanList = new ArrayList<>();
                    for (int j = 0; j < interestPointsBeans.size(); j++) {
                        InterestBeanNet.DataBean.InterestPointsBean pointsBean = interestPointsBeans.get(j);
                        InterestBean.InterestPointBean interestPointBean = new InterestBean.InterestPointBean();
                        interestPointBean.setCityName(pointsBean.getCityName());
                        interestPointBean.setCity(pointsBean.getCity());
                        interestPointBean.setPointId(pointsBean.getId());
                        interestPointBean.setLat(pointsBean.getLon());
                        interestPointBean.setLon(pointsBean.getLat());
                        // Each point takes its group name from the converted bean, so points of
                        // the default group get "" as well.
                        interestPointBean.setGroupName(interestBean.getGroupName());
                        // Appending "" turns the server's creation time into the text form that
                        // the local creatTime column and addNewInterestPoint expect.
                        interestPointBean.setCreatTime(pointsBean.getCreateTime() + "");
                        interestPointBean.setName(pointsBean.getName());
                        interestPointBean.setIsDel(pointsBean.getIsDeleted());
                        interestPointBean.setDrawbleIndex(pointsBean.getDrawIndex());
                        interestPointBeanList.add(interestPointBean);
                    }
                    interestBean.setIntPoints(interestPointBeanList);
                }
                interestBeanList.add(interestBean);
            }

            // The converted list goes through synInterestBean, so its wipe-and-reload rules and
            // return value apply here as well.
            return synInterestBean(interestBeanList, lastError);
        }

        return true;
    }
}
