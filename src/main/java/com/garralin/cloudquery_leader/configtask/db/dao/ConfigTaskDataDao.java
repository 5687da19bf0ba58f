/*
 * Contract for one task data store that holds rows of type T and their Media records. Rows are
 * inserted, updated, deleted, selected and counted through many overloads, ranging from whole SQL
 * strings to where clauses with argument arrays, column lists, ordering and limits. Media has a
 * parallel set of insert, update, select and delete calls. Many calls pair a boolean, count or
 * list result with a StringBuffer parameter that an implementation can fill with error text.
 */
package com.garralin.cloudquery_leader.configtask.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.util.List;

/**
 * 自定义任务图斑数据库的操作，T为图斑
 */
public interface ConfigTaskDataDao<T> {

    boolean checkIsMyCreate(String f_id);

    void deleteAllDatas();

    void deleteData(String sql);

    void deleteData(String whereClause, String[] values);

    void deleteDataCascadeById(String tubanId, boolean deleteMedia);

    void deleteMedia(String whereClause, String[] values);

    void execSQL(String sql);

    List<T> getChilderenTuben(String fsplitedId);

    boolean getFlyMediaInfos(String fId, Media media);

    int getMediaNum(String exStr, String[] arg, StringBuffer exception);

    String[] getTableFileds(String tableName, StringBuffer err);

    T getTubanById(String id, StringBuffer exception);

    T getTubenByFid(String fId);

    int getTypeMediaSizeByGalleryIdFromDb(String mediaId, int type, StringBuffer exception);

    boolean insertData(T map, StringBuffer errInfo);

    boolean insertDatas(List<T> list, StringBuffer errInfo);

    boolean insertMedia(Media media, StringBuffer errMsg);

    boolean insertWithUpadateDatas(List<T> tasks, int updateOrIgnore, StringBuffer errMsg);

    /**
     * This overload, and the updateData and updateIsmy overloads that take an SQLiteDatabase, let
     * a caller run the call on a connection it already holds, such as one inside a transaction.
     */
    List<T> selectDatas(SQLiteDatabase mDb, String sql, StringBuffer ss);

    List<T> selectDatas(String sql, StringBuffer ss);

    List<T> selectDatas(String tableN,List<TaskField> taskFields ,String condition, String[] selectionArgs, String orderBy,String limit, StringBuffer errStr);

    List<T> selectDatas(String sql, List<TaskField> taskFields ,StringBuffer errStr);

    List<T> selectDatas(String conditions, String[] params, String orderBy, String limit, StringBuffer error);

    List<T> selectDatas(String[] columns, String selection, String[] selectionArgs, String having, String orderBy, StringBuffer error);

    int selectDatasSize();

    int selectDatasSize(String conditions, String[] params);

    List<Media> selectMedias(String selectSql, StringBuffer errorMsg);

    List<Media> selectMedias(String selection, String[] selectionArgs, String sortOrder, String limit, StringBuffer errorMsg);

    List<Media> selectMedias(String[] columns, String selection, String[] selectionArgs, String sortOrder, String limit, StringBuffer errorMsg);

    List<Media> selectMediasByGalleryId(String galleryId, StringBuffer errorMsg);

    int selectMyDatasSize();

    int selectNotStartDatasSize();

    int selectUpdatedDatasSize();

    int selectXfDatasSize();

    boolean updateData(SQLiteDatabase db, T data, String fieldName, String[] fieldValues);

    /**
     * A call of this shape in ConfigTaskTubanDetailMgr.synCloudInfo passes "f_id=?" as fieldName
     * and the tuban's f_id as its value, so these two parameters act as a where clause and its
     * arguments.
     */
    boolean updateData(T data, String fieldName, String[] fieldValues);

    boolean updateDatas(List<T> configTaskTubanList, int taskId, int action, boolean bNameKind, StringBuffer lastError);

    boolean updateIsmy(SQLiteDatabase database, int ismy, String where, String[] whereArgs);

    boolean updateMedia(Media media, String whereClause, String[] whereArgs);

    boolean updateMediaStatus(boolean upload, String whereClause, String[] whereArgs);

    boolean vacuum(StringBuffer errorMsg);
}
