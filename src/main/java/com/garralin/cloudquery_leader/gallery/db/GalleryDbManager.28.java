/*
 * Reads gallery, media, operation-record and task-project rows from a SQLite database into bean
 * objects, and builds numbered default names for new projects. The query methods clear errTip
 * first and run a rawQuery on the static m_DbGallery handle. They copy each cursor row into a
 * caller-supplied object or list, close the cursor and report success as a boolean. Caught
 * exceptions are written to errTip and saved through LogManager with m_context. getPrjByPrjid and
 * getPrjsByBizIdFromDb route a business id string to per-business loaders, and getPrjName counts
 * rows sharing a name prefix to pick the next numeric suffix.
 */
package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryDbManager {

    //SQLDatabase
    private static SQLiteDatabase m_DbGallery;

    /**
     * Used in the shown code only as the context passed to LogManager.saveErrLog when a query
     * fails.
     */
    private Context m_context;

    /**
     * Appends one Gallery per matching row of the basic table to galleryList without clearing it
     * first. A row matches when its f_tasktype equals the old project's name and its
     * f_gallery_type is 908. Every gallery is stamped with the project's biz id and id. A null
     * list is rejected up front. Any exception during the query, including one from a null oldPrj,
     * is caught and logged, and the method then returns false.
     */
    public boolean getOldPrjGallerys(TaskPrj oldPrj, List<Gallery> galleryList, StringBuffer errTip){
        boolean ret = false;
        Cursor c = null;
        errTip.setLength(0);

        if(galleryList == null) {
            errTip.append("getOldPrjGallerys galleryList cannot be null");
            return false;
        }

        try {
            // Only the table name is formatted into the SQL; both filter values are bound as
            // parameters on the next call.
            String where = String.format(Locale.getDefault(), "select * from %s where f_tasktype = ? and f_gallery_type = ?",
                    "basic");

            // The project name is compared with f_tasktype, so rows are linked to the old project
            // by its name rather than by its id.
            c = m_DbGallery.rawQuery(where, new String[]{String.valueOf(oldPrj.getPrjName()), String.valueOf(908)});
            Gallery gallery;

            while(c.moveToNext()) {
                gallery = new Gallery();
                gallery.setId(StringUtil.getString(c.getString(c.getColumnIndex("f_id")),"null",""));
                gallery.setTbbh(StringUtil.getString(c.getString(c.getColumnIndex("f_tbbh")),"null",""));
                gallery.setXzqdm(StringUtil.getString(c.getString(c.getColumnIndex("f_xzqdm")),"null",""));
                gallery.setXzqmc(StringUtil.getString(c.getString(c.getColumnIndex("f_xzqmc")),"null",""));
                gallery.setCreatTime(StringUtil.getString(c.getString(c.getColumnIndex("f_createtime")),"null",""));
                gallery.setAssigntime(StringUtil.getString(c.getString(c.getColumnIndex("f_assigntime")),"null",""));
                gallery.setLastModifyTime(StringUtil.getString(c.getString(c.getColumnIndex("f_lastmodifytime")),"null",""));
                gallery.setType(StringUtil.getString(c.getString(c.getColumnIndex("f_type")),"null",""));
                gallery.setDesc(StringUtil.getString(c.getString(c.getColumnIndex("f_desc")),"null",""));
                gallery.setShape(StringUtil.getString(c.getString(c.getColumnIndex("f_shape")),"null",""));
                gallery.setTbmj(StringUtil.getString(c.getString(c.getColumnIndex("f_tbmj")),"null",""));
                gallery.setCloudId(StringUtil.getString(c.getString(c.getColumnIndex("f_cloudId")),"null",""));
                gallery.setVipCloudId(StringUtil.getString(c.getString(c.getColumnIndex("f_vipCloudId")),"null",""));
                gallery.setWebCloudId(StringUtil.getString(c.getString(c.getColumnIndex("f_webCloudId")),"null",""));
                // The request id prefers the cloud id and falls back to the web cloud id. It stays
                // unset when both are empty; the VIP cloud id is never used for it.
                if(!TextUtils.isEmpty(gallery.getCloudId()))
                    gallery.setRequestId(gallery.getCloudId());
                else if(!TextUtils.isEmpty(gallery.getWebCloudId()))
                    gallery.setRequestId(gallery.getWebCloudId());
                gallery.setBizid(StringUtil.getString(oldPrj.getBizId(),""));
                gallery.setPrjid(StringUtil.getString(oldPrj.getId(),""));
                // Only f_isapply equal to 1 sets task state 2; any other value leaves the
                // Gallery's default state.
                int isApply = c.getInt(c.getColumnIndex("f_isapply")); //是否申请
                if(isApply == 1)
                    gallery.setTaskState(2);
                // Every row loaded here is marked as not created by this user.
                gallery.setMyCreate(false);
                galleryList.add(gallery);
            }
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            errTip.append("getOldPrjGallerys error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"getOldPrjGallerys error: " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Fills the single caller-supplied OperRecord from the operrecord row with the given f_id, and
     * null arguments return false with a message in errTip. If no row matches, the record is left
     * untouched and true is still returned, so callers need to check a field such as the id. If
     * several rows match, the last one's values win because the loop overwrites on each row.
     */
    public boolean getOperRecordByIdFromDb(String recordId, OperRecord operRecord, StringBuffer errTip) {
        boolean ret = false;
        Cursor c = null;
        errTip.setLength(0);

        if(null == recordId){
            errTip.append("getOperRecordByIdFromDb recordId cannot be null");
            return ret;
        }

        if(null == operRecord){
            errTip.append("getOperRecordByIdFromDb operRecord cannot be null");
            return ret;
        }

        try {
            String where = String.format(Locale.getDefault(), "select * from %s where f_id = ?", "operrecord");

            c = m_DbGallery.rawQuery(where, new String[]{recordId});
            while(c.moveToNext()) {
                operRecord.setId(StringUtil.getString(c.getString(c.getColumnIndex("f_id")), ""));        //记录编号
                operRecord.setObjType(c.getInt(c.getColumnIndex("f_objtype")));          //对象类型
                operRecord.setObjId(StringUtil.getString(c.getString(c.getColumnIndex("f_objid")), ""));         //对象编号
                operRecord.setParentObjId(StringUtil.getString(c.getString(c.getColumnIndex("f_parentobjid")), ""));   //父对象编号
                operRecord.setOperTime(StringUtil.getString(c.getString(c.getColumnIndex("f_opttime")), ""));      //操作时间
                operRecord.setOperUserid(StringUtil.getString(c.getString(c.getColumnIndex("f_optuserid")), ""));    //操作用户ID
                operRecord.setOperOri(c.getInt(c.getColumnIndex("f_optori")));          //操作来源
                operRecord.setOperType(c.getInt(c.getColumnIndex("f_opttype")));         //操作类型
                operRecord.setData(StringUtil.getString(c.getString(c.getColumnIndex("f_data")), ""));             //操作数据
            }
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            errTip.append("getOperRecordsFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"getOperRecordByIdFromDb error: " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Collects every operation record whose f_objid or f_parentobjid equals the gallery id, so
     * records for the gallery and for objects under it come back together. The list is cleared
     * first when non-null. With a null list the call returns true if nothing matches, and false
     * through the catch once a row has to be added.
     */
    public boolean getOperRecordsByGalleryIdFromDb(String galleryId, List<OperRecord> operRecordList, StringBuffer errTip) {
        boolean ret = false;
        Cursor c = null;
        errTip.setLength(0);

        if(operRecordList != null) {
            operRecordList.clear();
        }

        try {
            String where = String.format(Locale.getDefault(), "select * from %s where f_objid = ? or f_parentobjid = ?",
                    "operrecord");

            // The same id is bound twice, once per placeholder in the OR condition; String.valueOf
            // turns a null id into the text "null" rather than an SQL null.
            c = m_DbGallery.rawQuery(where, new String[]{String.valueOf(galleryId), String.valueOf(galleryId)});
            OperRecord operRecord;

            while(c.moveToNext()) {
                operRecord = new OperRecord();
                operRecord.setId(StringUtil.getString(c.getString(c.getColumnIndex("f_id")), ""));        //记录编号
                operRecord.setObjType(c.getInt(c.getColumnIndex("f_objtype")));          //对象类型
                operRecord.setObjId(StringUtil.getString(c.getString(c.getColumnIndex("f_objid")), ""));         //对象编号
                operRecord.setParentObjId(StringUtil.getString(c.getString(c.getColumnIndex("f_parentobjid")), ""));   //父对象编号
                operRecord.setOperTime(StringUtil.getString(c.getString(c.getColumnIndex("f_opttime")), ""));      //操作时间
                operRecord.setOperUserid(StringUtil.getString(c.getString(c.getColumnIndex("f_optuserid")), ""));    //操作用户ID
                operRecord.setOperOri(c.getInt(c.getColumnIndex("f_optori")));          //操作来源
                operRecord.setOperType(c.getInt(c.getColumnIndex("f_opttype")));         //操作类型
                operRecord.setData(StringUtil.getString(c.getString(c.getColumnIndex("f_data")), ""));             //操作数据
                operRecordList.add(operRecord);
            }
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            errTip.append("getGalleryOperRecordFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"getOperRecordsByGalleryIdFromDb error: " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Loads every row of operrecord into the cleared list, in the order SQLite returns them, with
     * no filter.
     */
    public boolean getOperRecordsFromDb(List<OperRecord> operRecordList, StringBuffer errTip) {
        boolean ret = false;
        Cursor c = null;
        errTip.setLength(0);

        if(operRecordList != null) {
            operRecordList.clear();
        }

        try {
            String where = String.format(Locale.getDefault(), "select * from %s", "operrecord");

            c = m_DbGallery.rawQuery(where, null);
            OperRecord operRecord;

            while(c.moveToNext()) {
                operRecord = new OperRecord();

                operRecord.setId(StringUtil.getString(c.getString(c.getColumnIndex("f_id")), ""));        //记录编号
                // Rows whose id comes back empty are skipped before any other column is read, so
                // they never reach the list.
                if(TextUtils.isEmpty(operRecord.getId()))
                    continue;

                operRecord.setObjType(c.getInt(c.getColumnIndex("f_objtype")));          //对象类型
                operRecord.setObjId(StringUtil.getString(c.getString(c.getColumnIndex("f_objid")), ""));         //对象编号
                operRecord.setParentObjId(StringUtil.getString(c.getString(c.getColumnIndex("f_parentobjid")), ""));   //父对象编号
                operRecord.setOperTime(StringUtil.getString(c.getString(c.getColumnIndex("f_opttime")), ""));      //操作时间
                operRecord.setOperUserid(StringUtil.getString(c.getString(c.getColumnIndex("f_optuserid")), ""));    //操作用户ID
                operRecord.setOperOri(c.getInt(c.getColumnIndex("f_optori")));          //操作来源
                operRecord.setOperType(c.getInt(c.getColumnIndex("f_opttype")));         //操作类型
                operRecord.setData(StringUtil.getString(c.getString(c.getColumnIndex("f_data")), ""));             //操作数据
                operRecordList.add(operRecord);
            }
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            errTip.append("getOperRecordsFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"getOperRecordsFromDb error: " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Lists the type-1 media of one gallery, newest first by f_time. listData must be non-null
     * because it is cleared before the try block. Unlike the other readers, the errTip text uses
     * e.toString(), which includes the exception class name.
     */
    public boolean getPhotoListByGalleryIdFromDb(String sGalleryID, List<Media> listData, StringBuffer errTip) {
        errTip.setLength(0);
        listData.clear();

        boolean ret;

        // The column list fixes the positional indexes read in the loop: f_id is 0, f_serverpath
        // is 10, f_jym is 16, and so on. Adding or reordering a column here means shifting every
        // getXxx(index) below. The f_type filter is formatted in as the literal 1 rather than
        // bound.
        String where= String.format("select f_id, f_type, f_time, f_localpath, f_lon, f_lat, f_azimuth, f_pitch, " +
                        "f_shape, f_videorecord, f_serverpath ," +
                        "f_mediatimelength   ," +
                        "f_mediasize" +
                        ", f_mark" +
                        " ,f_type_type" +
                        ", f_isApply" +
                        ", f_jym" +
                        " from %s where f_galleryid=? and f_type = %d"
                        +" order by f_time desc",
                "media", 1);
        Cursor c = null;
        try {
            c = m_DbGallery.rawQuery(where, new String[]{String.valueOf(sGalleryID)});
            Media media;
            while (c.moveToNext()) {
                media = new Media();
                media.setId(c.getString(0));
                media.setGalleryOrDailyTaskId(sGalleryID);
                media.setType(c.getInt(1));
                media.setTime(c.getString(2));
                media.setLocalPath(c.getString(3));
                media.setLon(c.getDouble(4));
                media.setLat(c.getDouble(5));
                media.setAzimuth(c.getString(6));
                media.setPitch(c.getString(7));
                media.setShape(c.getString(8));
                media.setVideorecord(c.getString(9));

                media.setServerpath(c.getString(10));
                media.setTimeLength(c.getInt(11));
                media.setMediaSize(c.getInt(12));
                // The flag columns are stored as integers and only 1 means true, so 0, 2 or any
                // other value gives false.
                media.setMark(c.getInt(13) ==1 ? true : false);
                media.setTypeType(c.getInt(14));
                media.setApplied(c.getInt(15) == 1 ? true : false);
                media.setCheckCode(c.getString(16));
                listData.add(media);
            }
            // The cursor is closed here on success and in the catch on failure, because this
            // method has no finally block.
            c.close();
            ret = true;
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            ret = false;
            errTip.append("getPhotoListByGalleryIdFromDb error: ");
            errTip.append(e.toString());
            LogManager.saveErrLog(m_context,"getPhotoListByGalleryIdFromDb error: " + e.getMessage());
        }
        return ret;
    }

    /**
     * Loads the first project row of tb_app_task_prj whose f_name equals prjName and whose f_bizid
     * is '1', and a null prj returns false. When no row matches, prj keeps its prior values and
     * true is still returned, so success does not mean a project was found.
     */
    public boolean getPrjByOldPrjNameFromDb(String prjName, TaskPrj prj, StringBuffer errTip) {
        boolean ret = false;
        Cursor c = null;
        errTip.setLength(0);

        if(prj == null) {
            errTip.append("getPrjByOldPrjNameFromDb prj cannot be null");
            return false;
        }

        try {
            // The biz id '1' is formatted into the SQL as a quoted literal, while the name is
            // bound as a parameter.
            String where = String.format(Locale.getDefault(), "select * from %s where f_name = ? and f_bizid = '%s'",
                    "tb_app_task_prj", "1");

            c = m_DbGallery.rawQuery(where, new String[]{String.valueOf(prjName)});

            // This is if rather than while, so with duplicate names only the first row returned is
            // used.
            if(c.moveToNext()) {
                prj.setId(StringUtil.getString(c.getString(c.getColumnIndex("f_id")),"null",""));
                prj.setBizId(StringUtil.getString(c.getString(c.getColumnIndex("f_bizid")),"null",""));
                prj.setPrjName(StringUtil.getString(c.getString(c.getColumnIndex("f_name")),"null",""));
                prj.setPrjNum(StringUtil.getString(c.getString(c.getColumnIndex("f_num")),"null",""));
                prj.setArea(StringUtil.getString(c.getString(c.getColumnIndex("f_mj")),"null",""));
                prj.setCreateTime(StringUtil.getString(c.getString(c.getColumnIndex("f_createtime")),"null",""));
                prj.setAssignTime(StringUtil.getString(c.getString(c.getColumnIndex("f_assigntime")),"null",""));
                prj.setUserid(StringUtil.getString(c.getString(c.getColumnIndex("f_userid")),"null",""));
            }
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            errTip.append("getPrjByOldPrjNameFromDb error: " + e.getMessage());
            LogManager.saveErrLog(m_context,"getPrjByOldPrjNameFromDb error: " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Creates the bean type that matches bizid, lets the matching loader fill it from prjid, and
     * returns it, or null when the loader reports failure. Any bizid other than 1 to 6 or -7,
     * including null, returns null with errTip left empty. Callers therefore cannot tell an
     * unknown id from a missing project by the return value alone.
     */
    public TaskPrj getPrjByPrjid(String bizid, String prjid, StringBuffer errTip) {
        TaskPrj prj = null;
        errTip.setLength(0);

        if("2".equals(bizid)){
            prj = new TaskWjbsPrj();
            // The empty branch keeps the filled object; only the failure branch changes anything.
            if(getWjbsPrjByPrjid(prjid, (TaskWjbsPrj)prj, errTip)){

            }
            else{
                prj = null;
            }
        }
        else if("3".equals(bizid)){
            // Biz ids 3 and 4 both use TaskXcJgPrj but read it through different loaders.
            prj = new TaskXcJgPrj();
            if(getRcxcPrjByPrjid(prjid, (TaskXcJgPrj)prj, errTip)){

            }
            else{
                prj = null;
            }
        }
        else if("4".equals(bizid)){
            prj = new TaskXcJgPrj();
            if(getXmjgPrjByPrjid(prjid, (TaskXcJgPrj)prj, errTip)){

            }
            else{
                prj = null;
            }
        }
        else if("5".equals(bizid)){
            prj = new TaskXfjbPrj();
            if(getXfjbPrjByPrjid(prjid, (TaskXfjbPrj)prj, errTip)){

            }
            else{
                prj = null;
            }
        }
        else if("6".equals(bizid)){
            prj = new TaskDczfPrj();
            if(getDczfPrjByPrjid(prjid, (TaskDczfPrj)prj, errTip)){

            }
            else{
                prj = null;
            }
        }
        else if("1".equals(bizid)) {
            // Biz id 1 uses the base TaskPrj type rather than a subclass.
            prj = new TaskPrj();
            if(getYbrwPrjByPrjid(prjid, prj, errTip)) {

            } else {
                prj = null;
            }
        }
        else if("-7".equals(bizid)) {
            prj = new TaskLzgdPrj();
            if(getLzgdPrjByPrjid(prjid, (TaskLzgdPrj)prj, errTip)) {

            } else {
                prj = null;
            }
        }

        return prj;
    }

    //按已有同名前缀的记录数生成名称：前缀-序号
    public boolean getPrjName(StringBuffer prjName, String name, String bizid,
                              String prjid,
                              StringBuffer errTip){
        // bizid must be non-null because equals is called on it directly. There is no try block,
        // so a query exception reaches the caller. Every path that returns does so with true and
        // leaves errTip empty.
        Cursor c;
        errTip.setLength(0);
        prjName.setLength(0);

        // For biz id 1 the count is scoped to one project: tasks in tb_app_task with this f_prjid
        // whose f_tbbh starts with name. With name "T" and two such tasks, the result is "T-3".
        if(bizid.equals("1")){
            String sql = "select count(*) from tb_app_task where f_prjid = ? and f_tbbh like ?";
            c = m_DbGallery.rawQuery(sql, new String[]{String.valueOf(prjid), name + "%"});
            if(c.moveToNext()) {
                int number = c.getInt(c.getColumnIndex("count(*)"));
                name = name + "-" + (number + 1);
            }
            c.close();
        }else if(bizid.equals("2")){
            // Biz ids 2 to 6 each count across a whole project table with no prjid filter. LIKE
            // name% also matches longer names sharing the prefix, so with "Road" and "Roadside"
            // stored, a request for "Road" gives a count of 2 and the result "Road-3". Any % or _
            // inside name also acts as a wildcard.
            String sql = "select count(*) from tb_task_wjbs_prj where f_name like ?";
            c = m_DbGallery.rawQuery(sql, new String[]{name + "%"});
            if(c.moveToNext()) {
                int number = c.getInt(c.getColumnIndex("count(*)"));
                name = name + "-" + (number + 1);
            }
            c.close();
        }else if(bizid.equals("3")){
            String sql = "select count(*) from tb_task_rcxc_prj where f_name like ?";
            c = m_DbGallery.rawQuery(sql, new String[]{name + "%"});
            if(c.moveToNext()) {
                int number = c.getInt(c.getColumnIndex("count(*)"));
                name = name + "-" + (number + 1);
            }
            c.close();
        }else if(bizid.equals("4")){
            String sql = "select count(*) from tb_task_xmjg_prj where f_name like ?";
            c = m_DbGallery.rawQuery(sql, new String[]{name + "%"});
            if(c.moveToNext()) {
                int number = c.getInt(c.getColumnIndex("count(*)"));
                name = name + "-" + (number + 1);
            }
            c.close();
        }else if(bizid.equals("5")){
            String sql = "select count(*) from tb_task_complaint_prj where f_name like ?";
            c = m_DbGallery.rawQuery(sql, new String[]{name + "%"});
            if(c.moveToNext()) {
                int number = c.getInt(c.getColumnIndex("count(*)"));
                name = name + "-" + (number + 1);
            }
            c.close();
        }else if(bizid.equals("6")){
            String sql = "select count(*) from tb_task_dczf_prj where f_name like ?";
            c = m_DbGallery.rawQuery(sql, new String[]{name + "%"});
            if(c.moveToNext()) {
                int number = c.getInt(c.getColumnIndex("count(*)"));
                name = name + "-" + (number + 1);
            }
            c.close();
        }
        else
        {
            // An empty name gives the pattern "%", which matches every row of basic, so the result
            // is just the next number with no dash: with 4 galleries it is "5". This path returns
            // early and skips the final append.
            if(TextUtils.isEmpty(name))
            {
                String sql = "select count(*) from basic where f_GalleryName like ?";
                c = m_DbGallery.rawQuery(sql, new String[]{name + "%"});
                if(c.moveToNext()) {
                    int number = c.getInt(c.getColumnIndex("count(*)"));
                    prjName.append(name + (number + 1));
                }
                c.close();
                return true;
            }
            String sql = "select count(*) from basic where f_GalleryName like ?";
            // Here the pattern is name-%, so only names already carrying a dash suffix are
            // counted. With "Plot-1" and "Plot-2" stored, "Plot" becomes "Plot-3", and a stored
            // bare "Plot" is not counted.
            c = m_DbGallery.rawQuery(sql, new String[]{name + "-%"});
            if(c.moveToNext()) {
                int number = c.getInt(c.getColumnIndex("count(*)"));
                name = name + "-" + (number + 1);
            }
            c.close();
        }
        // Every other path reaches this append; if a count query returns no row, name is appended
        // unchanged.
        prjName.append(name);
        return true;
    }

    /**
     * Fills the cleared prjList with all projects of one business type, and a null list returns
     * false. A null bizid, or one outside 1 to 6, returns true with an empty list. Types 2 to 6
     * first load into a list of their own bean type. They copy it over only when the loader does
     * not return -1, so on failure prjList stays empty.
     */
    public boolean getPrjsByBizIdFromDb(String bizid, List<TaskPrj> prjList, StringBuffer errTip) {
        boolean ret = false;
        errTip.setLength(0);

        if(prjList == null) {
            errTip.append("getPrjsByBizIdFromDb prjList cannot be null");
            return false;
        }

        prjList.clear();

        if(bizid == null) {
            ret = true;
        } else if(bizid.equals("1")) {
            // Type 1 fills prjList directly and passes on the loader's boolean result.
            ret = getYbrwPrjsFromDb(prjList, errTip);
        } else if(bizid.equals("2")) {
            List<TaskWjbsPrj> wjbsList = new ArrayList<>();
            // The null, null and 0 arguments are passed unchanged to each typed loader. Only a -1
            // result is treated as failure, so any other value counts as success.
            if(getWjbsPrjsFromDb(wjbsList, null, null, 0, errTip) == -1) {
                return false;
            }
            else{
                prjList.addAll(wjbsList);
                ret = true;
            }
        } else if(bizid.equals("3")) {
            List<TaskXcJgPrj> rcxcList = new ArrayList<>();
            if(getRcxcPrjsFromDb(rcxcList, null, null, 0, errTip) == -1) {
                return false;
            }
            else{
                prjList.addAll(rcxcList);
                ret = true;
            }
        } else if(bizid.equals("4")) {
            List<TaskXcJgPrj> xmjgList = new ArrayList<>();
            if(getXmjgPrjsFromDb(xmjgList, null, null, 0, errTip) == -1) {
                return false;
            }
            else{
                prjList.addAll(xmjgList);
                ret = true;
            }
        } else if(bizid.equals("5")) {
            List<TaskXfjbPrj> xfjbList = new ArrayList<>();
            if(getXfjbPrjsFromDb(xfjbList, null, null, 0, errTip) == -1) {
                return false;
            }
            else {
                prjList.addAll(xfjbList);
                ret = true;
            }
        } else if(bizid.equals("6")) {
            List<TaskDczfPrj> dczfList = new ArrayList<>();
            // The type 6 loader takes one extra argument, which is also passed as null.
            if(getDczfPrjsFromDb(dczfList, null, null, null, 0, errTip) == -1) {
                return false;
            }
            else{
                prjList.addAll(dczfList);
                ret = true;
            }
        }
        else {
            ret = true;
        }

        return ret;
    }

}
