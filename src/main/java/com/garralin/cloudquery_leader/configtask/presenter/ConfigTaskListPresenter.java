/*
 * Presents a paged, filterable list of ConfigTaskTuban records kept in one table of a local task
 * database. It also counts, receives, updates and deletes those records for the list screen held
 * in mgr. Every query goes through a ConfigTaskDataManager obtained for dbPath and tableName, and
 * results go back to ConfigTaskListMgr through setRecyclerDatas, onLoadMoreResult and
 * receiveFinished. The inner QueryBean turns the chosen filter labels, region selections and a
 * search term into three things: a parameterised WHERE text, an argument array whose order matches
 * its placeholders, and an ORDER BY on f_createtime. A filtered initDatas call stores its
 * QueryBean in mQueryBean, and the bulk methods reuse that stored query, so they depend on such a
 * call having run. Region helpers build the region trees offered for selection from codes found in
 * the table and in a region database.
 */
package com.garralin.cloudquery_leader.configtask.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.RegionDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigTaskListPresenter implements ConfigTaskListContact {

    /**
     * Data access for the single table this presenter serves. It is created once in the
     * constructor from the context, dbPath, tableName and task fields, and every query, count,
     * update and delete below goes through it.
     */
    private ConfigTaskDataManager taskDataManager;

    private ConfigTaskListMgr mgr;

    /**
     * Error buffer handed to the queries that take no caller-supplied buffer. Nothing in this
     * class reads or clears it, so any text written into it accumulates over the presenter's life.
     */
    private StringBuffer errorMsg = new StringBuffer();

    /**
     * Rows per page. Every paged query uses LIMIT 20 with an offset, and loadMoreDatas reports
     * that more rows may exist only when a page comes back exactly this full.
     */
    private static final int PAGESIZE = 20;

    /**
     * Query built by the last initDatas call that had a non-null filter; null until then.
     * searchDatas and loadMoreDatas build their own queries without replacing it, so the bulk
     * methods keep acting on the initDatas filter.
     */
    private QueryBean mQueryBean;

    private String dbPath;

    private String tableName;

    /**
     * Filter label strings loaded from resources in the constructor. QueryBean compares each
     * selected filter entry against them, ignoring case, to decide which SQL condition and
     * argument value that entry contributes.
     */
    private String WDC;
    private String YDC;
    private String BCDC;
    private String WTJ;
    private String YTJ;
    private String ISMY;
    private String XF;
    private String NCZJD;
    private String GGSSNYD;
    private String YWCSYD;
    private String KJYD;
    private String QT;
    private String GR;
    private String DW;
    /**
     * Column used for prefix matches on region codes: f_xzqdmsys when the task fields contain that
     * name, otherwise f_xzqdm.
     */
    private String XZQDM;

    /**
     * 任务模式
     */
    private int mode = 0;

    /**
     * Needs mgr.mContext for every resource lookup and for the data manager factory, so mgr must
     * already carry a context. taskFields must be non-null because it is iterated below to pick
     * the region column.
     */
    public ConfigTaskListPresenter(ConfigTaskListMgr mgr,int mode, String dbPath, String tableName,List<TaskField> taskFields) {
        this.mgr = mgr;
        this.tableName = tableName;
        this.dbPath = dbPath;
        this.mode = mode;
        taskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mgr.mContext,dbPath,tableName,taskFields);
        this.WDC = mgr.mContext.getResources().getString(R.string.wdc);
        this.YDC = mgr.mContext.getResources().getString(R.string.ydc);
        this.BCDC = mgr.mContext.getResources().getString(R.string.bcdc);
        this.WTJ = mgr.mContext.getResources().getString(R.string.wtj);
        this.YTJ = mgr.mContext.getResources().getString(R.string.ytj);
        this.ISMY = mgr.mContext.getResources().getString(R.string.str_task_filter_my);
        this.XF = mgr.mContext.getResources().getString(R.string.str_task_filter_xf);
        this.NCZJD= mgr.mContext.getResources().getString(R.string.nczjd);
        this.GGSSNYD = mgr.mContext.getResources().getString(R.string.ggssnyd);
        this.YWCSYD = mgr.mContext.getResources().getString(R.string.ywcsyd);
        this.KJYD = mgr.mContext.getResources().getString(R.string.kjyd);
        this.QT = mgr.mContext.getResources().getString(R.string.qt);
        this.GR = mgr.mContext.getResources().getString(R.string.gr);
        this.DW = mgr.mContext.getResources().getString(R.string.dw);

        // Default region column; the loop switches to f_xzqdmsys on the first field with that
        // exact name and stops, so further matching entries change nothing.
        this.XZQDM = "f_xzqdm";
        for (TaskField taskField : taskFields){
            if ("f_xzqdmsys".equals(taskField.f_fieldname)){
                this.XZQDM = "f_xzqdmsys";
                break;
            }
        }
    }


    @Override
    public void initDatas(String orderByStr, FilterBean filterBean) {
        List<ConfigTaskTuban> list = null;
        // Raw first-page SQL used when there is no filter; for a table named t it reads select *
        // from t Limit 20 offset 0.
        String sql = "select * from " + tableName + " Limit " + PAGESIZE + " offset " + 0;
        // Without a filter only the raw first page is read, and mQueryBean keeps whatever it held
        // before.
        if(filterBean == null){
            list = taskDataManager.selectDatas(sql,errorMsg);
        }else{
            QueryBean queryBean = null;
            // An empty search term picks the constructor without any search condition, and a
            // non-empty one adds the f_tbmc/f_tbbh LIKE pair. Neither constructor receives a
            // ConfigTaskInfo, so the zjd and configured-field search variants are not used on this
            // path.
            if(TextUtils.isEmpty(orderByStr)){
                queryBean = new QueryBean(filterBean,mgr.getRegionEntityList(),mgr.getRegionFilterList());
            }else{
                queryBean = new QueryBean(filterBean,mgr.getRegionEntityList(),mgr.getRegionFilterList(),orderByStr);
            }
            list = taskDataManager.selectDatas(queryBean.whereCaseStr, queryBean.whereAgrs, queryBean.orderBy, "Limit " + PAGESIZE + " offset " + 0,errorMsg);
            // Stored so that getAllData, getAllDataSize, checkReceiveData, receiveAllChosenTuban
            // and deleteAllSelectData later run against exactly this filter, search and order.
            mQueryBean = queryBean;
        }
        // The true flag goes with every first-page load here and in searchDatas, and the list is
        // passed on even when the query returned null or nothing.
        mgr.setRecyclerDatas(list,true);
    }

    @Override
    public void loadMoreDatas(ConfigTaskInfo configTaskInfo,String orderByStr,List<ConfigTaskTuban> currentDatas, FilterBean filterBean) {
        // With no current list the offset cannot be derived, so the screen is told there is
        // nothing more and no query runs.
        if(currentDatas == null){
            mgr.onLoadMoreResult(false,null);
            return;
        }
        List<ConfigTaskTuban> list = null;
        if(filterBean == null){
            // The offset is the number of rows already shown: with 40 rows loaded this reads rows
            // 40 to 59. In the unfiltered case no where text, arguments or order are passed.
            list = taskDataManager.selectDatas(null, null, null, "Limit " + PAGESIZE + " offset " + currentDatas.size(),errorMsg);
        }else{
            // A new QueryBean is built for every page from the current filter, regions and search
            // term, using the overload that honours configTaskInfo; it is not stored in
            // mQueryBean.
            QueryBean queryBean = new QueryBean(configTaskInfo,filterBean,mgr.getRegionEntityList(),mgr.getRegionFilterList(),orderByStr);
            list = taskDataManager.selectDatas(queryBean.whereCaseStr, queryBean.whereAgrs, queryBean.orderBy, "Limit " + PAGESIZE + " offset " + currentDatas.size(),errorMsg);
        }
        // A page of exactly 20 means more may follow. A shorter page, for example 7 rows, ends
        // paging, and an empty or null result also reports false along with that list.
        if(CollectionUtil.isNotEmpty(list)){
            if(list.size() == PAGESIZE){
                mgr.onLoadMoreResult(true,list);
            }else{
                mgr.onLoadMoreResult(false,list);
            }
        }else{
            mgr.onLoadMoreResult(false,list);
        }
    }

    /**
     * Reloads the first page for a new search term. Unlike initDatas, the filtered path passes
     * configTaskInfo, so the zjd or configured-field search can apply, and the query is not kept
     * in mQueryBean.
     */
    @Override
    public void searchDatas(ConfigTaskInfo configTaskInfo,String orderByStr, FilterBean filterBean) {
        List<ConfigTaskTuban> list = null;
        // Used only when filterBean is null, in which case the search term is not applied at all.
        String sql = "select * from "+ tableName + " Limit "+PAGESIZE+" offset " + 0;
        if(filterBean == null){
            list = taskDataManager.selectDatas(sql,errorMsg);
        }else{
            QueryBean queryBean = new QueryBean(configTaskInfo,filterBean,mgr.getRegionEntityList(),mgr.getRegionFilterList(),orderByStr);
            list = taskDataManager.selectDatas(queryBean.whereCaseStr, queryBean.whereAgrs, queryBean.orderBy, "Limit " + PAGESIZE + " offset " + 0,errorMsg);
        }
        mgr.setRecyclerDatas(list,true);
    }

    /**
     * Counts rows whose region column starts with xzqdm and, when regions are chosen, whose
     * f_xzqdmsys equals one of their codes. Example: xzqdm 1234 with chosen codes A and B builds
     * XZQDM like ? and ( f_xzqdmsys = ? or f_xzqdmsys = ? ) with args 1234%, A, B.
     */
    public int getTubanSizeByXzqdm(String xzqdm,List<RegionEntity> regionEntityList) {
        String whereClause = null;
        StringBuilder stringBuilder = new StringBuilder("");
        List<String> args = new ArrayList<>();
        args.add(xzqdm + "%");
        if(CollectionUtil.isNotEmpty(regionEntityList)){
            List<RegionEntity> chosenList = new ArrayList<>();
            // Collects chosen regions two levels deep. A top entry with no children counts when it
            // is chosen itself, while an entry that has children contributes only its chosen
            // children, whatever its own flag says.
            for (RegionEntity level1 : regionEntityList) {
                if(CollectionUtil.isEmpty(level1.getRegionEntityList())){
                    if(level1.isChosen()){
                        chosenList.add(level1);
                    }
                }else{
                    for(RegionEntity level2 : level1.getRegionEntityList()){
                        if(level2.isChosen()){
                            chosenList.add(level2);
                        }
                    }
                }
            }
            if(chosenList.size() > 0){
                for(RegionEntity chooenRegion : chosenList){
                    stringBuilder.append(" f_xzqdmsys = ? or");
                    args.add(String.valueOf(chooenRegion.getCode()));
                }
                // Cuts the trailing or left by the last append, so the codes are joined by or with
                // none dangling; this runs only after at least one code was appended.
                stringBuilder.delete(stringBuilder.length() - 2 ,stringBuilder.length());
            }
        }
        // 地区编号字段为f_xzqdm或f_xzqdmsys
        whereClause = XZQDM + " like ?";
        // With no region chosen, the count is limited by the xzqdm prefix alone.
        if(stringBuilder.length() > 0){
            whereClause = whereClause + " and ( " + stringBuilder.toString() + " ) " ;
        }
        return taskDataManager.selectDatasSize(whereClause, args.toArray(new String[0]));
    }

    //getMyTubanSize对应任务我的
    @Override
    public int getMyTubanSize() {
        // Mode 2 leaves the count to the data manager's own method. Any other mode counts rows
        // that were created here or whose status is not 2.
        return mode == 2?taskDataManager.selectMyDatasSize() :
                taskDataManager.selectDatasSize(" f_ismycreate = 1 or " + "f_status <> 2",null);
    }
    //getMyTubanSizeByXzqdm对应任务我的
    public int getMyTubanSizeByXzqdm(String xzqdm,List<RegionEntity> regionEntityList) {
        // Builds the same prefix argument and optional f_xzqdmsys alternatives as
        // getTubanSizeByXzqdm. The prefix argument comes first because XZQDM like ? precedes the
        // region clause in both conditions below, and both conditions share the same whereArgs.
        StringBuilder stringBuilder = new StringBuilder("");
        String str = "";
        List<String> args = new ArrayList<>();
        args.add(xzqdm + "%");
        if(CollectionUtil.isNotEmpty(regionEntityList)){
            List<RegionEntity> chosenList = new ArrayList<>();
            for (RegionEntity level1 : regionEntityList) {
                if(CollectionUtil.isEmpty(level1.getRegionEntityList())){
                    if(level1.isChosen()){
                        chosenList.add(level1);
                    }
                }else{
                    for(RegionEntity level2 : level1.getRegionEntityList()){
                        if(level2.isChosen()){
                            chosenList.add(level2);
                        }
                    }
                }
            }
            if(chosenList.size() > 0){
                for(RegionEntity chooenRegion : chosenList){
                    stringBuilder.append(" f_xzqdmsys = ? or");
                    args.add(String.valueOf(chooenRegion.getCode()));
                }
                stringBuilder.delete(stringBuilder.length() - 2 ,stringBuilder.length());
            }
        }
        if (stringBuilder.length() > 0){
            str = " and" + " ( " + stringBuilder.toString() + " ) ";
        }
        String[] whereArgs = args.toArray(new String[0]);
        int size;
        // Mode 2 first counts rows flagged f_ismy or f_ismycreate. A result of -1 falls through to
        // the status-based count, and every other mode goes straight to it.
        if(mode == 2){
            size = taskDataManager.selectDatasSize(" (f_ismycreate = 1 or "+"f_ismy = 1)"+" and " + XZQDM + " like ?"
                    + str,whereArgs);
            if(size != -1){
                return size;
            }
        }
        //查询失败(-1)时按状态条件统计
        size = taskDataManager.selectDatasSize( " (f_ismycreate = 1 or "+"f_status <> 2)"+" and " + XZQDM + " like ?"
                + str,whereArgs);
        return size;
    }
    //getsubmitTubanSizeByXzqdm对应任务已报审
    public int getsubmitTubanSizeByXzqdm(String xzqdm, List<RegionEntity> regionEntityList) {
        // Counts rows with status 4 or 5 inside the xzqdm prefix and, when regions are chosen,
        // matching one of their exact f_xzqdmsys codes. The codes are gathered as strings
        // directly, using the same two-level choice as the other counters.
        StringBuilder stringBuilder = new StringBuilder("");
        String str = "";
        List<String> args = new ArrayList<>();
        args.add(xzqdm + "%");
        if(CollectionUtil.isNotEmpty(regionEntityList)){
            List<String> chosenList = new ArrayList<>();
            for (RegionEntity level1 : regionEntityList) {
                if(CollectionUtil.isEmpty(level1.getRegionEntityList())){
                    if(level1.isChosen()){
                        chosenList.add(level1.getCode());
                    }
                }else{
                    for(RegionEntity level2 : level1.getRegionEntityList()){
                        if(level2.isChosen()){
                            chosenList.add(level2.getCode());
                        }
                    }
                }
            }
            if(chosenList.size() > 0){
                for(String chooenRegion : chosenList){
                    stringBuilder.append(" f_xzqdmsys = ? or");
                    args.add(String.valueOf(chooenRegion));
                }
                stringBuilder.delete(stringBuilder.length() - 2 ,stringBuilder.length());
            }
        }
        if (stringBuilder.length() > 0){
            str = " and" + " ( " + stringBuilder.toString() + " ) ";
        }
        return taskDataManager.selectDatasSize(" (f_status = 4 or f_status = 5)"+" and " +  XZQDM + " like ?"
                + str,args.toArray(new String[0]));
    }

    @Override
    public int getTubanSize() {
        // Unfiltered count, left entirely to the data manager.
        return taskDataManager.selectDatasSize();
    }

    @Override
    public int getXfTubanSize() {
        // The condition for this count lives in the data manager; nothing is built here.
        return taskDataManager.selectXfDatasSize();
    }

    /**
     * This and the update wrappers that follow pass the caller's error buffer straight to the data
     * manager and return its boolean result unchanged.
     */
    public boolean alterFieldXzqdmsys(StringBuffer errorMsg){
        if(taskDataManager.alterFieldXzqdmsys(errorMsg)){
            return true;
        }else{
            return false;
        }
    }

    public boolean updateGdzldjState(StringBuffer errorMsg){
        if(taskDataManager.updateGdzldjState(errorMsg)){
            return true;
        }else{
            return false;
        }
    }

    public boolean updateZjdYwbhByFid(StringBuffer errorMsg){
        if(taskDataManager.updateZjdYwbhByFid(errorMsg)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Passes fid and xzqdmsys through to the data manager together with the caller's buffer, which
     * receives any error text.
     */
    public boolean updateXzqdmsys(String fid,String xzqdmsys,StringBuffer errorMsg){
        if(taskDataManager.updateXzqdmsys(fid,xzqdmsys,errorMsg)){
            return true;
        }else{
            return false;
        }
    }

    public boolean updateGdzldjCjsj(StringBuffer errorMsg){
        if(taskDataManager.updateGdzldjCjsj(errorMsg)){
            return true;
        }else{
            return false;
        }
    }

    public boolean updateXzqdmsysByTbbh(StringBuffer errorMsg){
        if(taskDataManager.updateXzqdmsysByTbbh(errorMsg)){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Reports whether the stored filter matches at least one row with f_ismy = 0. A stored query
     * with no condition checks the whole table, and with no stored query at all the method returns
     * false without querying.
     */
    public boolean checkReceiveData() {
        if(mQueryBean != null){
            int count = taskDataManager.selectDatasSize(mQueryBean.whereCaseStr == null ? " f_ismy = 0 " : mQueryBean.whereCaseStr + " and f_ismy = 0 ", mQueryBean.whereAgrs);
            if(count > 0){
                return true;
            }
        }
        return false;
    }

    public void receiveAllChosenTuban() {
        // Calls updateIsmy with 1 and the stored filter's where text and arguments, then tells the
        // screen it is done. mQueryBean must already be set by a filtered initDatas, because it is
        // used here without a null check.
        taskDataManager.updateIsmy(1, mQueryBean.whereCaseStr, mQueryBean.whereAgrs);
        mgr.receiveFinished();
    }

    /**
     * For each record that has an f_ismy field and has neither f_ismy nor f_ismycreate set, sets
     * its f_ismy value to 1 and writes the record back keyed on f_id. Records already flagged,
     * created here, or lacking f_ismy are skipped. receiveFinished runs once, after the whole
     * list; the list must be non-null.
     */
    @Override
    public void receiveTubanList(List<ConfigTaskTuban> list) {
        for (ConfigTaskTuban configTaskTuban :  list){
            boolean has_receive = false;
            boolean is_receive = false;
            boolean is_receive_create = false;
            String id = "";
            // One pass reads the id and both flags. The casts expect f_id to hold a String and
            // both flag values to be integers.
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if("f_id".equals(field.f_fieldname)){
                    id = (String) field.getValue();
                    continue;
                }
                if("f_ismy".equals(field.f_fieldname)){
                    is_receive = (int) field.getValue() != 0;
                    has_receive = true;
                    continue;
                }
                if("f_ismycreate".equals(field.f_fieldname)){
                    is_receive_create = (int) field.getValue() != 0;
                    continue;
                }
            }
            if(has_receive && !is_receive && !is_receive_create){
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if("f_ismy".equals(field.f_fieldname)){
                        field.setValue(1);
                        continue;
                    }
                }
                // Writes back the whole record, including its changed f_ismy value, matching on
                // the id read in the first pass.
                taskDataManager.updateData(configTaskTuban," f_id =? ",new String[]{id});
            }
        }
        mgr.receiveFinished();
    }

    @Override
    public void shareTuban(ConfigTaskTuban configTaskTuban) {

    }

    /**
     * 根据图斑Id[ConfigTaskTuban->taskFields->f_id字段]删除图斑
     *
     * @return 是否删除成功
     */
    @Override
    public boolean deleteConfigTaskTuban(ConfigTaskTuban tuban, StringBuffer errorMsg) {
        // Takes the first f_id field. String.valueOf turns a null value into the text "null", so
        // id stays null only when no f_id field exists. Each field name must be non-null, since
        // equals is called on it.
        if(tuban != null && tuban.getTaskFields() != null){
            String id = null;
            for (TaskField field : tuban.getTaskFields()) {
                if(field.f_fieldname.equals("f_id")){
                    id = String.valueOf(field.getValue());
                    break;
                }
            }
            if(id != null){
                // True here means a cascade delete was issued for this id. errorMsg receives text
                // only when the record, its field list or its id is missing.
                taskDataManager.deleteDataCascadeById(id,false);

                return true;
            }else{
                errorMsg.append("需要删除的图斑id为NULL!");
            }
        }else{
            errorMsg.append("需要删除的图斑为NULL!");
        }
        return false;
    }

    /**
     * 获取选中图斑集合
     */
    public List<ConfigTaskTuban> getAllData() {
        // Reads every row matching the stored filter, in its order, with an empty limit string
        // instead of a page. Returns null when no filtered initDatas has run yet.
        List<ConfigTaskTuban> list = null;
        if(mQueryBean!=null){
            list = taskDataManager.selectDatas(mQueryBean.whereCaseStr, mQueryBean.whereAgrs, mQueryBean.orderBy, "", errorMsg);
        }
        return list;
    }

    /**
     * 获取所有选中的图斑数量
     */
    public int getAllDataSize(){
        // Count for the stored filter; 0 when no filtered initDatas has run, in which case the
        // database is not touched.
        int size = 0;
        if(mQueryBean!=null){
           size = taskDataManager.selectDatasSize(mQueryBean.whereCaseStr, mQueryBean.whereAgrs);
        }
        return size;
    }

    @Override
    public List<TaskField> getNoValueFields() {
        // Returns the field list under whichever ConfigTaskInfo key the map's iterator yields
        // first. Returns null when the parser gives no map or an empty map for dbPath.
        Map<ConfigTaskInfo, List<TaskField>> map = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
        if(map!=null && map.size()>0){
            Set<ConfigTaskInfo> keySet = map.keySet();
            Iterator<ConfigTaskInfo> iterator = keySet.iterator();
            if(iterator.hasNext()){
                return map.get(iterator.next());
            }
        }
        return null;
    }

    public void deleteAllSelectData(){
        // Passes the stored filter's where text and arguments to deleteData. mQueryBean must have
        // been set by a filtered initDatas, since it is not checked for null.
        taskDataManager.deleteData(mQueryBean.whereCaseStr, mQueryBean.whereAgrs);
    }

    public List<ConfigTaskTuban> getLocalCreateTuban(StringBuffer errorMsg){
        // Reads every row with f_ismycreate = 1 from this presenter's table through raw SQL, with
        // no paging.
        StringBuilder builder = new StringBuilder("select * from ");
        builder.append(tableName);
        builder.append(" where f_ismycreate  = 1 ");
        return taskDataManager.selectDatas(builder.toString(), errorMsg);
    }

    public boolean updateTuban(ConfigTaskTuban configTaskTuban,String whereClause, String[] whereArgs){
        return taskDataManager.updateData(configTaskTuban,whereClause,whereArgs);
    }

    public ConfigTaskTuban selectDataById(String id){
        // Looks the record up by f_id with a bound argument; String.valueOf turns a null id into
        // "null". Returns the first match, or null when nothing matched or the query gave no list.
        List<ConfigTaskTuban> list = taskDataManager.selectDatas(" f_id = ? ", new String[]{String.valueOf(id)}, null, "", errorMsg);
        if(list != null && list.size() > 0){
            return list.get(0);
        }else{
            return null;
        }
    }

    public boolean insertMedia(Media media, StringBuffer errorMsg){
        return taskDataManager.insertMedia(media,errorMsg);
    }

    public List<Media> checkMediaExistByLocalPath(String localPath){
        // Finds media whose f_localpath contains localPath anywhere. Single quotes are doubled so
        // the path stays inside the SQL literal: a'b becomes '%a''b%'. A null path becomes the
        // text "null".
        String whereClause = "select * from media where f_localpath like "+"'%" + String.valueOf(localPath).replace("'", "''") +"%'";
        return taskDataManager.selectMedias(whereClause,errorMsg);
    }

    public boolean updateMediaType(int mediaType, String whereClause, String[] whereArgs){
        return taskDataManager.updateMediaType(mediaType,whereClause,whereArgs);
    }

    //获取区域集合过滤用
    public void getRegionFilterList( List<RegionEntity> regionEntityList,String areaId, int length,
                                    List<RegionEntity> regionEntityListNoChild) {
        // Rebuilds regionEntityList as a two-level tree for region filtering: parent entries whose
        // children are codes found by selectXzqdmSysList under areaId. A passed list is cleared
        // first. When null is passed, a local list receives the entries, and the caller cannot see
        // them.
        if(regionEntityList == null){
            regionEntityList = new ArrayList<>();
        }else{
            regionEntityList.clear();
        }
        Map<String,List<RegionEntity>> level2 = new HashMap<>();
        List<String> codeList = new ArrayList<>();
        StringBuffer errorMsg = new StringBuffer();

        // The rebuild runs only when the code query reports success; otherwise the list is left
        // empty.
        if(taskDataManager.selectXzqdmSysList(codeList,areaId,errorMsg)){
            // For length 5, codes in regionEntityListNoChild that contain areaId anywhere (a
            // substring, not only a prefix) are added to codeList without duplicates. For length
            // 4, each such code becomes an empty parent group. Lengths of 3 or less skip this
            // step.
            if (length > 3){
                for (RegionEntity regionEntity : regionEntityListNoChild) {
                    if (!TextUtils.isEmpty(regionEntity.getCode()) && regionEntity.getCode().contains(areaId)){
                        if (length == 5){
                            if (!codeList.contains(regionEntity.getCode())) {
                                codeList.add(regionEntity.getCode());
                            }
                        }else if (length == 4){
                            List<RegionEntity> list = new ArrayList<>();
                            level2.put(regionEntity.getCode(),list);
                        }
                    }
                }
            }

            if (CollectionUtil.isNotEmpty(codeList)){
                // Numbers the fallback names given to empty codes: the first gets the plain name,
                // the second the name with 2 appended, and so on.
                int otherCount = 1;
                for (String code : codeList){
                    RegionEntity regionEntity = new RegionEntity();
                    regionEntity.setChosen(true);
                    regionEntity.setCode(code);

                    // An empty code, or the literal text "null", gets a numbered fallback name and
                    // is grouped under parent "0" without any region database lookup.
                    if (TextUtils.isEmpty(code) || "null".equals(code)){
                        String name = "";
                        if (otherCount > 1){
                            name = "其他村" + otherCount;
                        }else{
                            name = "其他村";
                        }
                        otherCount++;

                        regionEntity.setName(name);

                        String pcode = "0";
                        if (level2.containsKey(pcode)){
                            List<RegionEntity> list = level2.get(pcode);
                            list.add(regionEntity);
                        }else{
                            List<RegionEntity> list = new ArrayList<>();
                            list.add(regionEntity);
                            level2.put(pcode,list);
                        }

                        continue;
                    }
                    // Other codes take their name from the region database, falling back to the
                    // code itself. They are grouped under their parent code, or under "0" when no
                    // parent is found.
                    String name = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getRegionNameByCode(code,errorMsg);
                    if (TextUtils.isEmpty(name)){
                        name = code;
                    }
                    regionEntity.setName(name);

                    String pcode = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getPCode(code, errorMsg);
                    if (TextUtils.isEmpty(pcode)){
                        pcode = "0";
                    }
                    if (level2.containsKey(pcode)){
                        List<RegionEntity> list = level2.get(pcode);
                        list.add(regionEntity);
                    }else{
                        List<RegionEntity> list = new ArrayList<>();
                        list.add(regionEntity);
                        level2.put(pcode,list);
                    }
                }

                // Each group becomes a chosen parent entry carrying its children. A parent whose
                // code has no name in the region database gets a numbered fallback name. HashMap
                // iteration order decides both the order of the entries and which parent gets
                // which number.
                int count = 1;
                for (Map.Entry<String, List<RegionEntity>> entry : level2.entrySet()) {
                    String code = entry.getKey();

                    RegionEntity regionEntity = new RegionEntity();
                    regionEntity.setChosen(true);
                    regionEntity.setCode(code);
                    String name = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getRegionNameByCode(code,errorMsg);
                    if (TextUtils.isEmpty(name)){
                        if (count > 1){
                            name = "其他乡镇" + count;
                        }else{
                            name = "其他乡镇";
                        }
                        count++;
                    }
                    regionEntity.setName(name);
                    regionEntity.setRegionEntityList(entry.getValue());
                    regionEntityList.add(regionEntity);
                }
            }
        }
    }


    /**
    * 获取选择的区域对象
    *
    ***/
    public List<RegionEntity> getRegionList(List<String> partXzqList) {
        // Builds the region tree offered for selection from two sources: the codes in the table's
        // region column, and the first six characters of each code in partXzqList. Each code is
        // expanded with its ancestors and, at levels 1 and 2, its lower levels. Returns null when
        // the code query fails or nothing resolves.
        List<String> codeList = new ArrayList<>();
        StringBuffer errorMsg = new StringBuffer();
        if(taskDataManager.selectXzqdmList(codeList,XZQDM,errorMsg)){
            if (CollectionUtil.isNotEmpty(partXzqList)){
                for (String code : partXzqList){
                    // Codes longer than six characters are cut to six, so 123456789 adds 123456.
                    // Codes already listed are skipped.
                    if (code.length() > 6){
                        code = code.substring(0,6);
                    }
                    if (!codeList.contains(code)){
                        codeList.add(code);
                    }
                }
            }
            if(CollectionUtil.isNotEmpty(codeList)){
                List<RegionEntity> regionEntityList = new ArrayList<>();
                List<RegionEntity> returnList = new ArrayList<>();

                for(String code : codeList){
                    if(!TextUtils.isEmpty(code)){
                        // Codes with no region record are dropped, and contains relies on
                        // RegionEntity equality to skip repeats.
                        RegionEntity entity = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getRegionByCode(code,errorMsg);
                        if(entity != null && !regionEntityList.contains(entity)){
                            regionEntityList.add(entity);
                        }
                    }
                }

                // Ascending level order handles lower level numbers first. An entry already added
                // as a descendant of an earlier one is then skipped by the code check below.
                Collections.sort(regionEntityList, (lhs, rhs) -> lhs.getLevel() - rhs.getLevel());
                for(RegionEntity entity : regionEntityList){
                    // Here and throughout this method, presence in returnList is decided by
                    // comparing codes, not object identity.
                    boolean flag = true;
                    for(RegionEntity result : returnList){
                        if(result.getCode().equals(entity.getCode())){
                            flag = false;
                            break;
                        }
                    }
                    if(!flag){
                        continue;
                    }
                    returnList.add(entity);
                    String pcode = entity.getPcode();
                    RegionEntity regionEntity = null;
                    // Walks up the parent chain, adding each ancestor not yet present. Reaching an
                    // ancestor that is already present switches the next lookup to code "0". The
                    // walk stops as soon as a lookup returns null.
                    do{
                        regionEntity =
                                RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getRegionByCode(pcode,errorMsg);
                        if(regionEntity!= null){
                            boolean contain = false;
                            for(RegionEntity result : returnList){
                                if(result.getCode().equals(regionEntity.getCode())){
                                    contain = true;
                                    break;
                                }
                            }
                            if(contain){
                                pcode = "0";
                            }else{
                                returnList.add(regionEntity);
                                pcode = regionEntity.getPcode();
                            }
                        }
                    }while (regionEntity != null);

                    // Level 1 entries pull in their children and, for children at level 2, the
                    // grandchildren too. Level 2 entries pull in only their children, and deeper
                    // entries add nothing below.
                    if(entity.getLevel() < 3){
                        if(entity.getLevel() == 1){//区县
                            List<RegionEntity> lower = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getRegionListByPCode(entity.getCode(),errorMsg);
                            if(CollectionUtil.isNotEmpty(lower)){
                                for(RegionEntity regionEntity1 : lower){
                                    if (regionEntity1 == null){
                                        continue;
                                    }
                                    boolean contain = false;
                                    for(RegionEntity result : returnList){
                                        if(result.getCode().equals(regionEntity1.getCode())){
                                            contain = true;
                                            break;
                                        }
                                    }
                                    if(!contain){
                                        returnList.add(regionEntity1);
                                        if(regionEntity1.getLevel() == 2){
                                            List<RegionEntity> temp = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getRegionListByPCode(regionEntity1.getCode(),errorMsg);
                                            if(CollectionUtil.isNotEmpty(temp)){
                                                for(RegionEntity regionEntityTemp : temp){
                                                    if(regionEntityTemp == null){
                                                        continue;
                                                    }
                                                    boolean contain1 = false;
                                                    for(RegionEntity result : returnList){
                                                        if(result.getCode().equals(regionEntityTemp.getCode())){
                                                            contain1 = true;
                                                            break;
                                                        }
                                                    }
                                                    if(!contain1){
                                                        returnList.add(regionEntityTemp);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }else if(entity.getLevel() == 2){//乡镇
                            List<RegionEntity> lower = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getRegionListByPCode(entity.getCode(),errorMsg);
                            if(CollectionUtil.isNotEmpty(lower)){
                                for(RegionEntity regionEntity1 : lower){
                                    if (regionEntity1 == null){
                                        continue;
                                    }
                                    boolean contain = false;
                                    for(RegionEntity result : returnList){
                                        if(result.getCode().equals(regionEntity1.getCode())){
                                            contain = true;
                                            break;
                                        }
                                    }
                                    if(!contain){
                                        returnList.add(regionEntity1);
                                    }
                                }
                            }
                        }
                    }
                }
                if(CollectionUtil.isNotEmpty(returnList)){
                    // The tree's roots are entries whose parent code is -1. An entry whose parent
                    // chain never reaches such a root is left out of the result.
                    return parseRegionTree(returnList);
                }
           }
        }
        return null;
    }

    /**
     * Turns a flat list into a tree: entries with pcode "-1" become roots, and recursiveTree
     * attaches every other entry under the entry whose code equals its pcode. Children are
     * appended to each entry's existing child list, which is not cleared first.
     */
    public static List<RegionEntity> parseRegionTree(List<RegionEntity> regionEntityList){
        List<RegionEntity> tree = new ArrayList<>();
        for(RegionEntity entity : regionEntityList){
            if("-1".equals(entity.getPcode())){
                tree.add(entity);
            }
        }
        for(RegionEntity root : tree){
            root =  recursiveTree(root,regionEntityList);
        }
        return tree;
    }

    /**
     * Collects every entry whose pcode equals root's code, builds each one's own subtree, appends
     * it, and returns the same root. Each entry's child list must be non-null. Parent links must
     * not loop, because the recursion keeps no visited set.
     */
    public static RegionEntity recursiveTree(RegionEntity root, List<RegionEntity> regionEntityList){
        List<RegionEntity> children = new ArrayList<>();
        for(RegionEntity entity : regionEntityList){
            if(root.getCode().equals(entity.getPcode())){
                children.add(entity);
            }
        }
        for(RegionEntity entity : children){
            entity = recursiveTree(entity,regionEntityList);
            root.getRegionEntityList().add(entity);
        }
        return root;
    }



    /**
     * Holds one built query. whereCaseStr stays null when no condition applies. whereAgrs lists
     * the placeholder values in the order their ? marks appear. orderBy is set by every parse
     * method from the filter's sort. filterBean must be non-null in every constructor.
     */
    private class QueryBean {

        private String whereCaseStr;

        private String[] whereAgrs;

        private String orderBy;

        /**
         * 有过滤条件获取
         * @param configTaskInfo
         * @param filterBean
         * @param getRegionEntityList 综合信息中的区域集合
         * @param getRegionFilterList 单独区域选择中带回的区域集合
         * @param orderByStr 检索条件
         */
        public QueryBean(ConfigTaskInfo configTaskInfo,FilterBean filterBean,List<RegionEntity> getRegionEntityList,
                         List<RegionEntity> getRegionFilterList,String orderByStr) {
            // Uses the overload that also supports the zjd and configured-field search variants.
            parseFilter(configTaskInfo,filterBean,getRegionEntityList,getRegionFilterList,orderByStr);
        }

        /**
         * 没有检索，只有过滤条件获取
         * @param filterBean
         * @param getRegionEntityList 综合信息中的区域集合
         * @param getRegionFilterList 单独区域选择中带回的区域集合
         */
        public QueryBean(FilterBean filterBean,List<RegionEntity> getRegionEntityList,List<RegionEntity> getRegionFilterList) {
            // No search term is applied on this path.
            parseFilterBean(filterBean,getRegionEntityList,getRegionFilterList);
        }

        /**
         * 有检索和过滤条件获取
         * @param filterBean
         * @param getRegionEntityList 综合信息中的区域集合
         * @param getRegionFilterList 单独区域选择中带回的区域集合
         * @param orderByStr 检索条件
         */
        public QueryBean(FilterBean filterBean,List<RegionEntity> getRegionEntityList,
                         List<RegionEntity> getRegionFilterList,String orderByStr) {
            // A search term, when given, is matched only against f_tbmc and f_tbbh here.
            parseFilter(filterBean,getRegionEntityList,getRegionFilterList,orderByStr);
        }

        /**
         * Appends one argument in placeholder order. A null slot left in the array is filled
         * first; otherwise the array grows by one. Example: [2, null] becomes [2, A], and adding B
         * then grows it to [2, A, B]. A null array starts with one slot.
         */
        private void addWhereArg(String arg) {
            if (whereAgrs != null) {
                for (int i = 0; i < whereAgrs.length; i++) {
                    if (whereAgrs[i] == null) {
                        whereAgrs[i] = arg;
                        return;
                    }
                }
                whereAgrs = Arrays.copyOf(whereAgrs, whereAgrs.length + 1);
            } else {
                whereAgrs = new String[1];
            }
            whereAgrs[whereAgrs.length - 1] = arg;
        }


        private void parseFilter(ConfigTaskInfo configTaskInfo,FilterBean filterBean,List<RegionEntity> getRegionEntityList,
                                 List<RegionEntity> getRegionFilterList,String orderByStr){
            // Only DESC sorts newest f_createtime first; any other sort value, including null,
            // gives ascending order.
            if(filterBean.getSort() == FilterBean.SortInfo.DESC){
                this.orderBy = " order " + "by "+ "f_createtime" + " desc";
            }else{
                this.orderBy = " order " + "by "+ "f_createtime" + " asc";
            }
            List<String> list = filterBean.getFilters();
            StringBuffer builderStatus = new StringBuffer("");
            // 最后一个选中区域的编码，宅基地检索时作为图斑编号前缀
            String lastRegionCode = null;
            if(!CollectionUtil.isEmpty(list)){
                // Sized to the number of filter labels. index always points at the next free slot,
                // and labels that add no placeholder leave null slots that addWhereArg fills
                // later, before it grows the array.
                whereAgrs = new String[list.size()];
                int index = 0;
                builderStatus.append(" (");
                // Status group: each matching label adds one alternative to an or-list. YDC writes
                // f_status = 4 as a literal and binds only 3.
                for(int i = 0;i < list.size();i ++){
                    String regex = list.get(i);
                    if(WDC.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_status = ? or");
                        whereAgrs[index] = "2";
                        index++;
                    }else if(YDC.equalsIgnoreCase(regex)){
                        builderStatus.append(" ( f_status = 4 or f_status = ? ) or");
                        whereAgrs[index] = "3";
                        index++;
                    }else if(BCDC.equalsIgnoreCase(regex)){//补充调查
                        builderStatus.append(" f_status = ? or");
                        whereAgrs[index] = "5";
                        index++;
                    }
                }
                // When any status label matched, the trailing or is cut and the group is closed
                // and joined to a new and ( for the next group. Example: WDC alone gives ' (
                // f_status = ?  ) and (' with argument 2.
                if (index > 0){
                    builderStatus.delete(builderStatus.length() - 2,builderStatus.length());
                    builderStatus.append(" )");
                    builderStatus.append(" and");
                    builderStatus.append(" (");
                }
                // YTJ and WTJ alternatives, joined by or: YTJ binds f_status = 4 and WTJ binds
                // f_status <> 4.
                boolean tjFlag = false;
                for(int i = 0;i < list.size();i ++){
                    String regex = list.get(i);
                    if(YTJ.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_status = ? or");
                        whereAgrs[index] = "4";
                        index++;
                        tjFlag = true;
                    }else if(WTJ.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_status <> ? or");
                        whereAgrs[index] = "4";
                        index++;
                        tjFlag = true;
                    }
                }
                // A match closes the group. Without one, the dangling ' and (' left by the status
                // group is removed: six characters, including its leading space.
                if(tjFlag){
                    if(builderStatus.toString().endsWith("or")){
                        builderStatus.delete(builderStatus.length() - 2,builderStatus.length());
                    }
                    builderStatus.append(" )");
                }else{
                    if(builderStatus.toString().endsWith("and (")){
                        builderStatus.delete(builderStatus.length() - 6,builderStatus.length());
                    }
                }

                // A closing bracket at the end means some group was written, so the next group
                // opens with and (. If nothing was written yet, the builder is still ' (' and the
                // next group continues inside that bracket.
                if (builderStatus.toString().endsWith(")")){
                    //存在占地状态
                    builderStatus.append(" and (");
                }

                tjFlag = false;
                // f_tdyt group: NCZJD, GGSSNYD, YWCSYD, KJYD and QT bind the values 1 to 5 in that
                // order, joined by or.
                for(int i = 0;i < list.size();i ++){
                    String regex = list.get(i);
                    if(NCZJD.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_tdyt = ? or");
                        whereAgrs[index] = "1";
                        index++;
                        tjFlag = true;
                    }else if(GGSSNYD.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_tdyt = ? or");
                        whereAgrs[index] = "2";
                        index++;
                        tjFlag = true;
                    }else if(YWCSYD.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_tdyt = ? or");
                        whereAgrs[index] = "3";
                        index++;
                        tjFlag = true;
                    }else if(KJYD.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_tdyt = ? or");
                        whereAgrs[index] = "4";
                        index++;
                        tjFlag = true;
                    }else if(QT.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_tdyt = ? or");
                        whereAgrs[index] = "5";
                        index++;
                        tjFlag = true;
                    }
                }
                if(tjFlag){
                    if(builderStatus.toString().endsWith("or")){
                        builderStatus.delete(builderStatus.length() - 2,builderStatus.length());
                    }
                    builderStatus.append(" )");
                }else{
                    if(builderStatus.toString().endsWith("and (")){
                        builderStatus.delete(builderStatus.length() - 6,builderStatus.length());
                    }
                }

                if (builderStatus.toString().endsWith(")")){
                    //存在权利种类
                    builderStatus.append(" and (");
                }
                // f_qlrlx group: GR binds 1 and DW binds 2.
                for(int i = 0;i < list.size();i ++){
                    String regex = list.get(i);
                    if(GR.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_qlrlx = ? or");
                        whereAgrs[index] = "1";
                        index++;
                    }else if(DW.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_qlrlx = ? or");
                        whereAgrs[index] = "2";
                        index++;
                    }
                }
                // A trailing or means this group matched, so it is closed. Otherwise a dangling
                // and ( is cut by five characters, which leaves one trailing space.
                if(builderStatus.toString().endsWith("or")){
                    builderStatus.delete(builderStatus.length() - 2 ,builderStatus.length());
                    builderStatus.append(" )");
                }else{
                    if(builderStatus.toString().endsWith("and (")){
                        builderStatus.delete(builderStatus.length() - 5,builderStatus.length());
                    }
                }

                // An opening bracket alone, or an empty pair, means no group matched and
                // whereCaseStr stays null. Example: filters WDC and YTJ give ' ( f_status = ?  )
                // and ( f_status = ?  ) ' with arguments 2 and 4.
                if(!" ( )".equals(builderStatus.toString()) && !" (".equals(builderStatus.toString())){
                    whereCaseStr = builderStatus.toString();
                }

                // ISMY adds an ownership condition bound to 1. In mode 2 it is f_ismy = 1 or
                // f_ismycreate = ?; otherwise it is f_status <> 2 or f_ismycreate = ?. Its
                // argument takes the next slot after all group arguments, matching where its ?
                // sits.
                if(!CollectionUtil.isEmpty(list) && list.contains(ISMY)){
                    String temp = " ";
                    if(whereCaseStr == null || whereCaseStr.length() == 0){
                        temp = mode == 2?" (f_ismy = 1 or "+"f_ismycreate" + " = ?) ":
                                " ("+"f_status" + " <> 2 or "+ "f_ismycreate" + " = ?) ";
                        whereCaseStr = temp;
                    }else{
                        temp = mode == 2? " and (f_ismy = 1 "+ " or " + "f_ismycreate" + " = ?)":" and (" + "f_status"+ " <> 2"+" or " + "f_ismycreate" + " = ?)";
                        whereCaseStr =  whereCaseStr + temp;
                    }
                    whereAgrs[index] = String.valueOf(1);
                    index ++;
                }
                // XF requires f_ismycreate = 0. Its value takes slot index without advancing it;
                // later arguments go through addWhereArg, which scans for null slots, so the
                // filled slot is not overwritten.
                if(!CollectionUtil.isEmpty(list) && list.contains(XF)){
                    String temp = " ";
                    if(whereCaseStr == null || whereCaseStr.length() == 0){
                        temp = " "+"f_ismycreate" + " = ? ";
                        whereCaseStr = temp;
                    }else{
                        temp = " and " + "f_ismycreate" + " = ?";
                        whereCaseStr =  whereCaseStr + temp;
                    }
                    whereAgrs[index] = String.valueOf(0);
                }
            }

            // Overview regions: only chosen top-level entries count, each matched by prefix on the
            // region column, so code 1234 binds 1234%. The alternatives are joined by or and, when
            // a condition already exists, appended after it inside and ( ). The last chosen code
            // is kept for the zjd search.
            if(CollectionUtil.isNotEmpty(getRegionEntityList)){
                List<RegionEntity> chosenList = new ArrayList<>();
                for(RegionEntity level1 : getRegionEntityList){
                    if(level1.isChosen()){
                        chosenList.add(level1);
                    }
                }
                if(chosenList.size() > 0){
                    boolean flag = false;
                    if(whereCaseStr != null && whereCaseStr.length() != 0){
                        flag = true;
                        whereCaseStr = whereCaseStr +"and (";
                    }
                    StringBuilder stringBuilder = new StringBuilder("");
                    for(RegionEntity chooenRegion : chosenList){
                        stringBuilder.append(" "+ XZQDM + "  like ? or");
                        addWhereArg(chooenRegion.getCode() + "%");
                        lastRegionCode = chooenRegion.getCode();
                    }
                    stringBuilder.delete(stringBuilder.length() - 2 ,stringBuilder.length());
                    if(flag){
                        whereCaseStr = whereCaseStr+ stringBuilder.toString();
                        whereCaseStr = whereCaseStr + ")";
                    }else{
                        whereCaseStr = stringBuilder.toString();
                    }
                }
            }

            // Filter regions use the same two-level choice as the counters and match f_xzqdmsys
            // exactly. On their own they form ' ( ... )'; otherwise they are appended inside and (
            // ), as the overview regions are.
            if(CollectionUtil.isNotEmpty(getRegionFilterList)){
                List<RegionEntity> chosenList = new ArrayList<>();
                for (RegionEntity level1 : getRegionFilterList) {
                    if(CollectionUtil.isEmpty(level1.getRegionEntityList())){
                        if(level1.isChosen()){
                            chosenList.add(level1);
                        }
                    }else{
                        for(RegionEntity level2 : level1.getRegionEntityList()){
                            if(level2.isChosen()){
                                chosenList.add(level2);
                            }
                        }
                    }
                }
                if(chosenList.size() > 0) {
                    boolean flag = false;
                    if(whereCaseStr != null && whereCaseStr.length() != 0){
                        flag = true;
                        whereCaseStr = whereCaseStr +"and (";
                    }
                    StringBuilder stringBuilder = new StringBuilder("");
                    for(RegionEntity chooenRegion : chosenList){
                        stringBuilder.append(" f_xzqdmsys = ? or");
                        addWhereArg(String.valueOf(chooenRegion.getCode()));
                    }
                    stringBuilder.delete(stringBuilder.length() - 2 ,stringBuilder.length());
                    if(flag){
                        whereCaseStr = whereCaseStr+ stringBuilder.toString();
                        whereCaseStr = whereCaseStr + ")";
                    }else{
                        whereCaseStr = " (" + stringBuilder.toString() + ")";
                    }
                }
            }

            //检索
            if(!TextUtils.isEmpty(orderByStr)){
                // The zjd search needs a zjd task and at least one chosen overview region. f_tbbh
                // must start with the last chosen code and contain the term; the other four
                // columns only need to contain it. Example: region 1234 and term 56 bind 1234%56%,
                // then %56% four times.
                if(configTaskInfo != null && "zjd".equals(configTaskInfo.f_remark) && !TextUtils.isEmpty(lastRegionCode)){
                    if(whereCaseStr == null || whereCaseStr.length() == 0){
                        whereCaseStr = " (f_tbbh like ? or f_qlr like ?" +
                                " or f_sfzhm like ? or f_zzjgdm like ?" +
                                " or f_zdwz like ? )" ;
                    }else{
                        whereCaseStr = whereCaseStr + " and (f_tbbh  like ? or f_qlr like ?" +
                                " or f_sfzhm like ? or f_zzjgdm like ?" +
                                " or f_zdwz like ? )" ;
                    }
                    addWhereArg(lastRegionCode + "%" + orderByStr + "%");
                    addWhereArg("%" + orderByStr + "%");
                    addWhereArg("%" + orderByStr + "%");
                    addWhereArg("%" + orderByStr + "%");
                    addWhereArg("%" + orderByStr + "%");
                }else{
                    // Otherwise the searched column is the field name in the task's f_configinfo
                    // JSON, read as ListShowConfigInfo. If parsing fails, the error is printed and
                    // no search condition is added. A missing list or an empty field name also
                    // adds none.
                    String ruler = configTaskInfo != null ? configTaskInfo.f_configinfo : null;
                    if(!TextUtils.isEmpty(ruler)){
                        try {
                            ListShowConfigInfo fid = JSON.parseObject(ruler, ListShowConfigInfo.class);
                            if(fid.getList() != null){
                                String orderStr = fid.getList().getFieldname();
                                if(!TextUtils.isEmpty(orderStr)){
                                    if(whereCaseStr == null || whereCaseStr.length() == 0){
                                        whereCaseStr = " ("+ orderStr+" like ? )";
                                    }else{
                                        whereCaseStr = whereCaseStr + " and ( "+ orderStr+" like ? )";
                                    }
                                    addWhereArg("%" + orderByStr + "%");
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        // A task without f_configinfo searches f_tbmc or f_tbbh, matching the term
                        // anywhere in the value.
                        if(whereCaseStr == null || whereCaseStr.length() == 0){
                            whereCaseStr = " (" + "f_tbmc" + " like ? "+ " or "+ "f_tbbh" + " like ? )" ;
                        }else{
                            whereCaseStr = whereCaseStr + " and (" + "f_tbmc" + " like ? "+ " or "+ "f_tbbh" + " like ? )" ;
                        }
                        addWhereArg("%" + orderByStr + "%");
                        addWhereArg("%" + orderByStr + "%");
                    }
                }
            }
        }


        /**
         * Builds the same filter and region conditions as the overload above, but without the zjd
         * and configured-field search and without tracking the last region code.
         */
        private void parseFilter(FilterBean filterBean,List<RegionEntity> getRegionEntityList,
                                 List<RegionEntity> getRegionFilterList,String orderByStr) {
            if(filterBean.getSort() == FilterBean.SortInfo.DESC){
                this.orderBy = " order " +
                        "by"+ " " + "f_createtime" + " desc";
            }else{
                this.orderBy = " order " +
                        "by" + " " + "f_createtime" + " asc";
            }
            List<String> list = filterBean.getFilters();
            StringBuffer builderStatus = new StringBuffer("");
            // A null or empty filter list leaves whereAgrs null; any region or search arguments
            // then start a new array through addWhereArg.
            if(!CollectionUtil.isEmpty(list)){
                whereAgrs = new String[list.size()];
                int index = 0;
                builderStatus.append(" (");
                for(int i = 0;i < list.size();i ++){
                    String regex = list.get(i);
                    if(WDC.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_status = ? or");
                        whereAgrs[index] = "2";
                        index++;
                    }else if(YDC.equalsIgnoreCase(regex)){
                        builderStatus.append(" ( f_status = 4"+" or f_status = ?"+" )"+" or");
                        whereAgrs[index] = "3";
                        index++;
                    }else if(BCDC.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_status = ?"+" or");
                        whereAgrs[index] = "5";
                        index++;
                    }
                }
                if (index > 0){
                    builderStatus.delete(builderStatus.length() - 2,builderStatus.length());
                    builderStatus.append(" )");
                    builderStatus.append(" and");
                    builderStatus.append(" (");
                }
                boolean tjFlag = false;
                for(int i = 0;i < list.size();i ++){
                    String regex = list.get(i);
                    if(YTJ.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_status = ?"+" or");
                        whereAgrs[index] = "4";
                        index++;
                        tjFlag = true;
                    }else if(WTJ.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_status <> ?"+" or");
                        whereAgrs[index] = "4";
                        index++;
                        tjFlag = true;
                    }
                }
                if(tjFlag){
                    if(builderStatus.toString().endsWith("or")){
                        builderStatus.delete(builderStatus.length() - 2,builderStatus.length());
                    }
                    builderStatus.append(" )");
                }else{
                    if(builderStatus.toString().endsWith("and (")){
                        builderStatus.delete(builderStatus.length() - 6,builderStatus.length());
                    }
                }

                // The same bracket hand-off as in the first parser: a closing bracket means some
                // group exists, so the land-use group is joined with and (.
                if (builderStatus.toString().endsWith(")")){
                    //存在占地状态
                    builderStatus.append(" and (");
                }

                tjFlag = false;
                for(int i = 0;i < list.size();i ++){
                    String regex = list.get(i);
                    if(NCZJD.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_tdyt = ? or");
                        whereAgrs[index] = "1";
                        index++;
                        tjFlag = true;
                    }else if(GGSSNYD.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_tdyt = ? or");
                        whereAgrs[index] = "2";
                        index++;
                        tjFlag = true;
                    }else if(YWCSYD.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_tdyt = ? or");
                        whereAgrs[index] = "3";
                        index++;
                        tjFlag = true;
                    }else if(KJYD.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_tdyt = ? or");
                        whereAgrs[index] = "4";
                        index++;
                        tjFlag = true;
                    }else if(QT.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_tdyt = ? or");
                        whereAgrs[index] = "5";
                        index++;
                        tjFlag = true;
                    }
                }
                if(tjFlag){
                    if(builderStatus.toString().endsWith("or")){
                        builderStatus.delete(builderStatus.length() - 2,builderStatus.length());
                    }
                    builderStatus.append(" )");
                }else{
                    if(builderStatus.toString().endsWith("and (")){
                        builderStatus.delete(builderStatus.length() - 6,builderStatus.length());
                    }
                }

                if (builderStatus.toString().endsWith(")")){
                    //存在权利种类
                    builderStatus.append(" and (");
                }
                // Here an explicit flag closes the f_qlrlx group. Because a match always leaves a
                // trailing or, the resulting text is the same as in the other two parsers.
                boolean flag = false;
                for(int i = 0;i < list.size();i ++){
                    String regex = list.get(i);
                    if(GR.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_qlrlx = ? or");
                        whereAgrs[index] = "1";
                        index++;
                        flag = true;
                    }else if(DW.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_qlrlx = ? or");
                        whereAgrs[index] = "2";
                        index++;
                        flag = true;
                    }
                }
                if(flag){
                    if(builderStatus.toString().endsWith("or")){
                        builderStatus.delete(builderStatus.length() - 2 ,builderStatus.length());
                    }
                    builderStatus.append(" )");
                }else{
                    if(builderStatus.toString().endsWith("and (")){
                        builderStatus.delete(builderStatus.length() - 5,builderStatus.length());
                    }
                }
                if(!" ( )".equals(builderStatus.toString()) && !" (".equals(builderStatus.toString())){
                    whereCaseStr = builderStatus.toString();
                }

                // Ownership and XF conditions are appended after all groups, in the same order as
                // their arguments, so placeholders and values stay aligned.
                if(!CollectionUtil.isEmpty(list) && list.contains(ISMY)){
                    String temp = " ";
                    if(whereCaseStr == null || whereCaseStr.length() == 0){
                        temp = mode == 2?" (f_ismy = 1 or "+"f_ismycreate" + " = ?) ":
                                " ("+"f_status" + " <> 2 or "+ "f_ismycreate" + " = ?) ";
                        whereCaseStr = temp;
                    }else{
                        temp = mode == 2? " and (f_ismy = 1 "+ " or " + "f_ismycreate" + " = ?)":" and (" + "f_status"+ " <> 2"+" or " + "f_ismycreate" + " = ?)";
                        whereCaseStr =  whereCaseStr + temp;
                    }
                    whereAgrs[index] = String.valueOf(1);
                    index ++;
                }
                if(!CollectionUtil.isEmpty(list) && list.contains(XF)){
                    String temp = " ";
                    if(whereCaseStr == null || whereCaseStr.length() == 0){
                        temp = " "+"f_ismycreate" + " = ? ";
                        whereCaseStr = temp;
                    }else{
                        temp = " and " + "f_ismycreate" + " = ?";
                        whereCaseStr =  whereCaseStr + temp;
                    }
                    whereAgrs[index] = String.valueOf(0);
                }
            }

            // Prefix match on the region column for chosen top-level entries, using the same
            // bracket joining as in the first parser.
            if(CollectionUtil.isNotEmpty(getRegionEntityList)){
                List<RegionEntity> chosenList = new ArrayList<>();
                for(RegionEntity level1 : getRegionEntityList){
                    if(level1.isChosen()){
                        chosenList.add(level1);
                    }
                }
                if(chosenList.size() > 0){
                    boolean flag = false;
                    if(whereCaseStr != null && whereCaseStr.length() != 0){
                        flag = true;
                        whereCaseStr = whereCaseStr +"and (";
                    }
                    StringBuilder stringBuilder = new StringBuilder("");
                    for(RegionEntity chooenRegion : chosenList){
                        stringBuilder.append(" "+XZQDM + "  like ");
                        stringBuilder.append("?"+" or");
                        addWhereArg(chooenRegion.getCode() + "%");
                    }
                    stringBuilder.delete(stringBuilder.length() - 2 ,stringBuilder.length());
                    if(flag){
                        whereCaseStr = whereCaseStr+ stringBuilder.toString();
                        whereCaseStr = whereCaseStr + ")";
                    }else{
                        whereCaseStr = stringBuilder.toString();
                    }
                }
            }

            // Exact f_xzqdmsys matches for chosen leaf regions. The arguments are added after
            // those of every earlier condition, matching the position of their placeholders.
            if(CollectionUtil.isNotEmpty(getRegionFilterList)){
                List<RegionEntity> chosenList = new ArrayList<>();
                for (RegionEntity level1 : getRegionFilterList) {
                    if(CollectionUtil.isEmpty(level1.getRegionEntityList())){
                        if(level1.isChosen()){
                            chosenList.add(level1);
                        }
                    }else{
                        for(RegionEntity level2 : level1.getRegionEntityList()){
                            if(level2.isChosen()){
                                chosenList.add(level2);
                            }
                        }
                    }
                }
                if(chosenList.size() > 0) {
                    boolean flag = false;
                    if(whereCaseStr != null && whereCaseStr.length() != 0){
                        flag = true;
                        whereCaseStr = whereCaseStr +"and (";
                    }
                    StringBuilder stringBuilder = new StringBuilder("");
                    for(RegionEntity chooenRegion : chosenList){
                        stringBuilder.append(" f_xzqdmsys = ? or");
                        addWhereArg(String.valueOf(chooenRegion.getCode()));
                    }
                    stringBuilder.delete(stringBuilder.length() - 2 ,stringBuilder.length());
                    if(flag){
                        whereCaseStr = whereCaseStr+ stringBuilder.toString();
                        whereCaseStr = whereCaseStr + ")";
                    }else{
                        whereCaseStr = " (" + stringBuilder.toString() + ")";
                    }
                }
            }

            // The search term is matched anywhere in f_tbmc or f_tbbh; both placeholders bind the
            // same %term% pattern.
            if(!TextUtils.isEmpty(orderByStr)){
                if(whereCaseStr == null || whereCaseStr.length() == 0){
                    whereCaseStr = " (" + "f_tbmc" + " like ? "+ " or "+ "f_tbbh" + " like ? )" ;
                }else{
                    whereCaseStr = whereCaseStr + " and (" + "f_tbmc" + " like ? "+ " or "+
                            "f_tbbh" + " like ? )" ;
                }
                addWhereArg("%" + orderByStr + "%");
                addWhereArg("%" + orderByStr + "%");
            }
        }

        /**
         * Filter and region building with no search term, used by initDatas when the term is
         * empty. Otherwise it produces the same text and arguments as the four-argument
         * parseFilter.
         */
        private void parseFilterBean(FilterBean filterBean,List<RegionEntity> getRegionEntityList,
                                     List<RegionEntity> getRegionFilterList){
            if(filterBean.getSort() == FilterBean.SortInfo.DESC){
                this.orderBy = " order " +
                        "by"+ " " + "f_createtime" + " desc";
            }else{
                this.orderBy = " order " +
                        "by" + " " + "f_createtime" + " asc";
            }
            List<String> list = filterBean.getFilters();
            StringBuffer builderStatus = new StringBuffer("");
            if(!CollectionUtil.isEmpty(list)){
                // One slot per filter label, as in the other parsers; region codes appended later
                // first reuse any slot left null.
                whereAgrs = new String[list.size()];
                int index = 0;
                builderStatus.append(" (");
                for(int i = 0;i < list.size();i ++){
                    String regex = list.get(i);
                    if(WDC.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_status = ? or");
                        whereAgrs[index] = "2";
                        index++;
                    }else if(YDC.equalsIgnoreCase(regex)){
                        builderStatus.append(" ( f_status = 4 or f_status = ? ) or");
                        whereAgrs[index] = "3";
                        index++;
                    }else if(BCDC.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_status = ? or");
                        whereAgrs[index] = "5";
                        index++;
                    }
                }
                if (index > 0){
                    builderStatus.delete(builderStatus.length() - 2,builderStatus.length());
                    builderStatus.append(" )");
                    builderStatus.append(" and");
                    builderStatus.append(" (");
                }
                boolean tjFlag = false;
                for(int i = 0;i < list.size();i ++){
                    String regex = list.get(i);
                    if(YTJ.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_status = ? or");
                        whereAgrs[index] = "4";
                        index++;
                        tjFlag = true;
                    }else if(WTJ.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_status <> ? or");
                        whereAgrs[index] = "4";
                        index++;
                        tjFlag = true;
                    }
                }
                if(tjFlag){
                    if(builderStatus.toString().endsWith("or")){
                        builderStatus.delete(builderStatus.length() - 2,builderStatus.length());
                    }
                    builderStatus.append(" )");
                }else{
                    if(builderStatus.toString().endsWith("and (")){
                        builderStatus.delete(builderStatus.length() - 6,builderStatus.length());
                    }
                }

                if (builderStatus.toString().endsWith(")")){
                    //存在占地状态
                    builderStatus.append(" and (");
                }

                tjFlag = false;
                for(int i = 0;i < list.size();i ++){
                    String regex = list.get(i);
                    if(NCZJD.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_tdyt = ? or");
                        whereAgrs[index] = "1";
                        index++;
                        tjFlag = true;
                    }else if(GGSSNYD.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_tdyt = ? or");
                        whereAgrs[index] = "2";
                        index++;
                        tjFlag = true;
                    }else if(YWCSYD.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_tdyt = ? or");
                        whereAgrs[index] = "3";
                        index++;
                        tjFlag = true;
                    }else if(KJYD.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_tdyt = ? or");
                        whereAgrs[index] = "4";
                        index++;
                        tjFlag = true;
                    }else if(QT.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_tdyt = ? or");
                        whereAgrs[index] = "5";
                        index++;
                        tjFlag = true;
                    }
                }
                if(tjFlag){
                    if(builderStatus.toString().endsWith("or")){
                        builderStatus.delete(builderStatus.length() - 2,builderStatus.length());
                    }
                    builderStatus.append(" )");
                }else{
                    if(builderStatus.toString().endsWith("and (")){
                        builderStatus.delete(builderStatus.length() - 6,builderStatus.length());
                    }
                }

                if (builderStatus.toString().endsWith(")")){
                    //存在权利种类
                    builderStatus.append(" and (");
                }
                for(int i = 0;i < list.size();i ++){
                    String regex = list.get(i);
                    if(GR.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_qlrlx = ? or");
                        whereAgrs[index] = "1";
                        index++;
                    }else if(DW.equalsIgnoreCase(regex)){
                        builderStatus.append(" f_qlrlx = ? or");
                        whereAgrs[index] = "2";
                        index++;
                    }
                }
                if(builderStatus.toString().endsWith("or")){
                    builderStatus.delete(builderStatus.length() - 2 ,builderStatus.length());
                    builderStatus.append(" )");
                }else{
                    if(builderStatus.toString().endsWith("and (")){
                        builderStatus.delete(builderStatus.length() - 5,builderStatus.length());
                    }
                }

                // With no group matched, whereCaseStr stays null until the ownership, XF or region
                // conditions supply one.
                if(!" ( )".equals(builderStatus.toString()) && !" (".equals(builderStatus.toString())){
                    whereCaseStr = builderStatus.toString();
                }

                if(!CollectionUtil.isEmpty(list) && list.contains(ISMY)){
                    String temp = " ";
                    if(whereCaseStr == null || whereCaseStr.length() == 0){
                        temp = mode == 2?" (f_ismy = 1 or "+"f_ismycreate" + " = ?) ":
                                " ("+"f_status" + " <> 2 or "+ "f_ismycreate" + " = ?) ";
                        whereCaseStr = temp;
                    }else{
                        temp = mode == 2? " and (f_ismy = 1 "+ " or " + "f_ismycreate" + " = ?)":" and (" + "f_status"+ " <> 2"+" or " + "f_ismycreate" + " = ?)";
                        whereCaseStr =  whereCaseStr + temp;
                    }
                    whereAgrs[index] = String.valueOf(1);
                    index ++;
                }
                if(!CollectionUtil.isEmpty(list) && list.contains(XF)){
                    String temp = " ";
                    if(whereCaseStr == null || whereCaseStr.length() == 0){
                        temp = " "+"f_ismycreate" + " = ? ";
                        whereCaseStr = temp;
                    }else{
                        temp = " and " + "f_ismycreate" + " = ?";
                        whereCaseStr =  whereCaseStr + temp;
                    }
                    whereAgrs[index] = String.valueOf(0);
                }
            }

            // Prefix matches for chosen top-level overview regions. If a status or ownership
            // condition exists, they are joined to it with and.
            if(CollectionUtil.isNotEmpty(getRegionEntityList)){
                List<RegionEntity> chosenList = new ArrayList<>();
                for(RegionEntity level1 : getRegionEntityList){
                    if(level1.isChosen()){
                        chosenList.add(level1);
                    }
                }
                if(chosenList.size() > 0){
                    boolean flag = false;
                    if(whereCaseStr != null && whereCaseStr.length() != 0){
                        flag = true;
                        whereCaseStr = whereCaseStr +"and (";
                    }
                    StringBuilder stringBuilder = new StringBuilder("");
                    for(RegionEntity chooenRegion : chosenList){
                        stringBuilder.append(" "+XZQDM + "  like ");
                        stringBuilder.append("?"+" or");
                        addWhereArg(chooenRegion.getCode() + "%");
                    }
                    stringBuilder.delete(stringBuilder.length() - 2 ,stringBuilder.length());
                    if(flag){
                        whereCaseStr = whereCaseStr+ stringBuilder.toString();
                        whereCaseStr = whereCaseStr + ")";
                    }else{
                        whereCaseStr = stringBuilder.toString();
                    }
                }
            }

            // Exact f_xzqdmsys matches for chosen filter regions, closing this builder. No search
            // condition follows on this path.
            if(CollectionUtil.isNotEmpty(getRegionFilterList)){
                List<RegionEntity> chosenList = new ArrayList<>();
                for (RegionEntity level1 : getRegionFilterList) {
                    if(CollectionUtil.isEmpty(level1.getRegionEntityList())){
                        if(level1.isChosen()){
                            chosenList.add(level1);
                        }
                    }else{
                        for(RegionEntity level2 : level1.getRegionEntityList()){
                            if(level2.isChosen()){
                                chosenList.add(level2);
                            }
                        }
                    }
                }
                if(chosenList.size() > 0) {
                    boolean flag = false;
                    if(whereCaseStr != null && whereCaseStr.length() != 0){
                        flag = true;
                        whereCaseStr = whereCaseStr +"and (";
                    }
                    StringBuilder stringBuilder = new StringBuilder("");
                    for(RegionEntity chooenRegion : chosenList){
                        stringBuilder.append(" f_xzqdmsys = ? or");
                        addWhereArg(String.valueOf(chooenRegion.getCode()));
                    }
                    stringBuilder.delete(stringBuilder.length() - 2 ,stringBuilder.length());
                    if(flag){
                        whereCaseStr = whereCaseStr+ stringBuilder.toString();
                        whereCaseStr = whereCaseStr + ")";
                    }else{
                        whereCaseStr = " (" + stringBuilder.toString() + ")";
                    }
                }
            }
        }


    }
}
