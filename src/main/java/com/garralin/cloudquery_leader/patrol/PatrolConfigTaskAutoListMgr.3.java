/*
 * Runs the spot (tuban) list screen for one config task. It flips the time sort and reloads
 * through the presenter, restores the chosen region, deletes ticked spots, builds a region filter
 * SQL fragment, reads offline work areas, and makes a PDF archive for one spot. The list tuben and
 * the map tubanMap must hold the same spots, and deleteTuben keeps them in step. chosenRegion and
 * regionFilterList feed getFilterSql. downloadGalleryPdf reads tuBanKeyValue, so that map must be
 * filled first; its worker thread reports back only through shareHandler.
 */
package com.garralin.cloudquery_leader.patrol;

import android.app.ProgressDialog;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import loadmore.LoadMoreAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatrolConfigTaskAutoListMgr extends BaseUIMgr {
    /**
     * Column name that getFilterSql puts into both the LIKE prefix match and each equality term,
     * so it must be set before a filter is built.
     */
    private String XZQDM;
    ConfigTaskInfo taskInfo;
    private PatrolConfigTaskAutoListPresenter presenter;
    private GwEditText configTaskListEtKey;
    private RecyclerView configTaskListRecycler;
    private View view_mangage_tips;
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Spots shown by the adapter; deleteTuben removes deleted entries here as well as from
     * tubanMap.
     */
    private  List<ConfigTaskTuban> tuben=new ArrayList<>();
    private ConfigTuBanAutoListAdapter commomAdapter;
    /**
     * Same spots as tuben, keyed; deleteTuben reads the isChose flag from here to find the spots
     * to delete.
     */
    private  Map<String, ConfigTaskTuban> tubanMap=new HashMap<>();
    /**
     * Starts as Desc; changeTimeSortType swaps it between Desc and Asc.
     */
    private SortType timeSortType = SortType.Desc;
    private FilterBean mFilterBean;
    private ConfigTaskDataManager dataManager;
    private List<RegionEntity> regionEntityList=new ArrayList<>();
    private RegionEntity chosenRegion;
    /**
     * Set on the UI thread by downloadGalleryPdf, together with archiveTemplateId, before the
     * worker thread starts.
     */
    private ConfigTaskTuban archiveTuban;
    private String archiveTemplateId;
    /**
     * Top-level regions, each either a leaf or a parent with sub-regions; getFilterSql reads the
     * chosen flags of the leaves.
     */
    private List<RegionEntity> regionFilterList =new ArrayList<>();
    private List<RegionEntity> workAreaList=new ArrayList<>();//离线时的工作区域
    /**
     * Written on the worker thread: true when the spot has no media, so the worker posts the
     * result itself; false when the upload manager is left to report.
     */
    private boolean canShareDirect = true;
    private ProgressDialog mProgress;

    /**
     * Shared error buffer, cleared at the start of each archive run and then filled by the media
     * query, the archive download or the upload.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * f_id names the archive folder and is the media query key; f_tbmc is part of the PDF file
     * name.
     */
    private Map<String,String> tuBanKeyValue = new HashMap<>();
    private File archiveFile;
    private List<Media> mediaList = new ArrayList<>();
    /**
     * Set to true by downloadGalleryPdf when archive generation starts.
     */
    private boolean isArchiveSharing = false;

    private void changeTimeSortType(){
        // DESC is set first so the filter still has a sort if timeSortType is neither value; the
        // two branches below overwrite it. Example: Desc becomes Asc with ASC.
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if(timeSortType==SortType.Desc){
            timeSortType=SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        }
        else if(timeSortType==SortType.Asc){
            timeSortType=SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        // Reloads with the current search text so the list comes back in the new order.
        presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
    }

    private void checkWorkAreaByLocation(){
        // Cleared first so an empty or missing saved value leaves no region from an earlier task.
        chosenRegion = null;
        // The key is "file_task_chosen_region" plus the user ID, and the entry is stored under the
        // task's f_bizid; the stored value is RegionEntity JSON.
        String chosenRegionStr = (String) SharedPrefrencesUtil.getData(mContext, "file_task_chosen_region"+mApp.getUserID(), taskInfo.f_bizid,
                "");
        if (!TextUtils.isEmpty(chosenRegionStr)) {
            chosenRegion = JSON.parseObject(chosenRegionStr, RegionEntity.class);
        }
        this.initLocalRegionEntityList();
        // The online region list is fetched only when the login is online, the network is
        // connected and the task configures work areas. Otherwise only the local list is built.
        if(mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
            if(taskInfo.configWorkArea()){
                this.initOnlineRegionEntityList();
            }

        }
    }

    /**
     * Returns null for null input and an empty list for empty input. Otherwise it returns a new
     * list holding each element's copy() in the same order.
     */
    private List<FilterFieldEntity> copyFilterFieldEntityList(List<FilterFieldEntity> mFilterFieldEntities){
        if(mFilterFieldEntities==null){
            return null;
        }
        List<FilterFieldEntity> filterFieldEntityList = new ArrayList<>();
        for(FilterFieldEntity mFilterFieldEntity : mFilterFieldEntities){
            filterFieldEntityList.add(mFilterFieldEntity.copy());
        }
        return filterFieldEntityList;
    }

    private void deleteTuben(){

        // First pass only checks whether any spot is ticked. With none ticked, a toast is shown
        // and no dialog opens.
        boolean flag = false;
        for(String key : tubanMap.keySet()){
            ConfigTaskTuban configTaskTuban = tubanMap.get(key);
            if(configTaskTuban.isChose()){
                flag = true;
                break;
            }
        }
        if(flag){
            // The deletion itself runs only when the user confirms.
            showComfrimDlg("确认删除", new LogoffDialog.OnDialogListener() {
                @Override
                public void setConfirm(LogoffDialog mLogoffDialog) {
                    mLogoffDialog.dismiss();
                    StringBuffer errsb=new StringBuffer();
                    // A set, so several ticked pieces of one split spot give one prefix.
                    Set<String> splitTubanBhList = new ArraySet<>();
                    String tbIdField = null;
                    Iterator<Map.Entry<String, ConfigTaskTuban>> it = tubanMap.entrySet().iterator();
                    while(it.hasNext()){
                        Map.Entry<String, ConfigTaskTuban> entry = it.next();
                        ConfigTaskTuban tuban=entry.getValue();
                        if(tuban.isChose()){
                            // For tasks that allow split spots, the first split field holds the
                            // spot ID. Any value with "_" adds the part before the first "_", so
                            // "A12_3" adds "A12"; values without "_" add nothing.
                            if (taskInfo.allowSplitSpot()) {
                                String[] splitFields = taskInfo.getSplitFields();
                                if (splitFields.length > 0) {
                                    tbIdField =splitFields[0];
                                    List<TaskField> taskFields = tuban.getTaskFields();
                                    for (TaskField field : taskFields) {
                                        if (field.f_fieldname.equals(tbIdField)) {
                                            final String value = String.valueOf(field.getValue());
                                            if (!TextUtils.isEmpty(value) && value.contains("_")) {
                                                splitTubanBhList.add(value.substring(0,value.indexOf("_")));
                                                Log.d("splitTubanBhList",value.substring(0,value.indexOf("_")));
                                            }
                                        }
                                    }
                                }
                            }

                            // Stops at the first failed delete and shows its error. Entries
                            // removed from tubanMap before that stay removed, and the list and
                            // view below are updated to match.
                            if(!presenter.deleteConfigTaskTuban(tuban, errsb)){
                                ToastUtil.showMsg(mContext,errsb.toString());
                                break;
                            }
                            // Removing through the iterator lets the map shrink while it is still
                            // being walked.
                            it.remove();
                        }
                    }
                    // The list drops the ticked spots that are no longer in the map, so both hold
                    // the same spots even when a delete fails.
                    Iterator<ConfigTaskTuban> tubanIterator = tuben.iterator();
                    while (tubanIterator.hasNext()){
                        ConfigTaskTuban listTuban = tubanIterator.next();
                        // A ticked list entry is dropped only if it is no longer a value in
                        // tubanMap, so a spot whose delete failed stays in both.
                        if(listTuban.isChose() && !tubanMap.containsValue(listTuban)){
                            tubanIterator.remove();
                        }
                    }
                    // After deleting, the count is refreshed and the screen leaves manage mode:
                    // the tips are hidden and the adapter and manage view are switched off.
                    refreshTaskNum();
                    view_mangage_tips.setVisibility(View.GONE);
                    commomAdapter.updateView(false);
                    refreshManageView(false);

                    // RecyclerView throws if notified while it computes a layout, so in that case
                    // the notify is posted to run afterwards.
                    if (configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        loadMoreAdapter.notifyDataSetChanged();
                    }


                    // When split prefixes were found and dealSplitTuban returns true, load-more is
                    // turned off and the list is reloaded from the start with the current search
                    // text and filter.
                    if(splitTubanBhList.size()>0 && !TextUtils.isEmpty(tbIdField)){
                        if (presenter.dealSplitTuban(splitTubanBhList, tbIdField)) {
                            loadMoreAdapter.setLoadMore(false);
                            if(presenter!=null){
                                presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
                            }
                        }
                    }
                }

                @Override
                public void setcancel(LogoffDialog mLogoffDialog) {
                    mLogoffDialog.dismiss();
                }
            });

        }else{
            ToastUtil.showMsgInCenterLong(mContext, "请勾选要删除的图斑");
        }
    }

    /**
     * 下载图斑的档案
     * @param configTaskTuban
     */
    final void downloadGalleryPdf(final ConfigTaskTuban configTaskTuban, final ArchiveTemplateBean template){
        // One dialog is reused across calls; it cannot be cancelled by back or by touching outside
        // while the archive is made.
        if(mProgress==null){
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        // The folder is archive/<f_id>/ under CONFIG_TASK_PATH. Its contents are cleared before a
        // new subfolder, named by the current time in milliseconds, is made for this run.
        final String archivePath= SurveyApp.CONFIG_TASK_PATH + File.separator+"archive"+File.separator+tuBanKeyValue.get("f_id")+File.separator;
        File archiveDir = new File(archivePath);
        if(!archiveDir.exists()){
            archiveDir.mkdirs();
        }
        //清空文件夹
        FileUtil.deleteAllFilesOfDir(archiveDir,false);
        final String newArchivePath = archivePath+new Date().getTime()+File.separator;
        File newArchiveDir = new File(newArchivePath);
        if(!newArchiveDir.exists()){
            newArchiveDir.mkdirs();
        }
        // The name is task f_bizname + spot f_tbmc + "档案.pdf", with a missing part as "". For
        // example, bizname "巡查" and tbmc "A1" give "巡查A1档案.pdf".
        final String pdfName = String.format(Locale.getDefault(), "%s%s档案.pdf",  StringUtil.getString(taskInfo.f_bizname,""), StringUtil.getString(tuBanKeyValue.get("f_tbmc"),""));
        archiveFile = new File(newArchivePath+ pdfName);
        if(archiveFile.exists()){
            archiveFile.delete();
        }

        // These fields are set on the UI thread before the worker starts, so they already describe
        // the running archive job.
        isArchiveSharing = true;
        archiveTuban = configTaskTuban;
        archiveTemplateId = template.getId();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                strErr.setLength(0);
                mediaList.clear();
                // Loads the media whose f_galleryid equals the spot's f_id; the result decides
                // between downloading the PDF directly and uploading the media first.
                List<Media> medias = dataManager.selectMedias("f_galleryid = ?", new String[]{tuBanKeyValue.get("f_id")}, null, null, strErr);
                mediaList.addAll(medias);


                boolean bOpt = false;
                if(CollectionUtil.isEmpty(mediaList)){
                    //下载pdf
                    canShareDirect = true;
                    try {
                        // The request body is {"info": task share JSON, "tb": spot share JSON with
                        // an empty "list"}. Any exception is added to strErr and leaves bOpt
                        // false.
                        JSONObject jsonParam = new JSONObject();
                        JSONObject jsonTaskPara = taskInfo.getShareJson();
                        jsonParam.put("info",jsonTaskPara);
                        JSONObject jsonTuPara = configTaskTuban.getShareJson();
                        jsonTuPara.put("list", new JSONArray());
                        jsonParam.put("tb", jsonTuPara);
                        bOpt = mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile, jsonParam.toString(), template.getId(), strErr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        strErr.append(e.getMessage());
                    }
                }else{
                    //上传多媒体文件
                    canShareDirect = false;
                    // canShareDirect is false on this path, so the block below posts nothing;
                    // shareHandler is passed to the upload manager instead.
                    ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadMediaFilesToOss(mApp, mediaList, configTaskTuban, shareHandler, strErr);
                }
                // On the direct path, message 1 reports a downloaded archive and 2 a failure, with
                // the reason in strErr.
                if(canShareDirect){
                    if(bOpt){
                        Message msg = new Message();
                        msg.what = 1;
                        shareHandler.sendMessage(msg);
                    }
                    else{
                        shareHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }

    /**
     * 获取过滤条件
     */
    private String getFilterSql(){
        String filterSql = "";

        // Returns "" when no region is chosen or its code is empty, so no region condition is
        // added at all.
        if(this.chosenRegion==null|| TextUtils.isEmpty(this.chosenRegion.getCode())){
            return filterSql;
        }
        String regionCode = this.chosenRegion.getCode();
        if(TextUtils.isEmpty(regionCode)){
            return filterSql;
        }
        // Example: code "3201" with column xzqdm gives " and xzqdm like '3201%'".
        filterSql = " and " + XZQDM + " like '" + regionCode + "%'";

        if(CollectionUtil.isNotEmpty(this.regionFilterList )){
            boolean hasAddWhere = true;
            boolean isAddAll = true;
            List<RegionEntity> chosenData = new ArrayList<>();
            // Leaves are counted: a parent counts through its sub-regions, and a region without
            // sub-regions counts itself. Any unchosen leaf clears isAddAll.
            for(RegionEntity entity :this.regionFilterList ){
                if(CollectionUtil.isNotEmpty(entity.getRegionEntityList())){
                    for(RegionEntity subRegion : entity.getRegionEntityList()){
                        if(subRegion.isChosen()){
                            chosenData.add(subRegion);
                        }else{
                            isAddAll = false;
                        }
                    }
                }else{
                    if(entity.isChosen()){
                        chosenData.add(entity);
                    }else{
                        isAddAll = false;
                    }
                }
            }
            // The OR group is added only when some leaves are chosen but not all. Choosing all or
            // none keeps just the prefix match.
            if(chosenData.size()>0 && !isAddAll){

                if(filterSql.length() == 0){
                    hasAddWhere = false;
                }else{
                    filterSql+="and (";
                }
                StringBuilder querySqlBuilder = new StringBuilder();

                for(RegionEntity entity : chosenData){
                    querySqlBuilder.append(" ").append(XZQDM).append(" = ").append(entity.getCode()).append(" or");
                }
                // Cuts the trailing "or". Example: chosen codes 320101 and 320102 append "and (
                // xzqdm = 320101 or xzqdm = 320102 )"; codes are not quoted.
                querySqlBuilder.delete(querySqlBuilder.length() -2,querySqlBuilder.length());

                if(hasAddWhere){
                    filterSql+=querySqlBuilder.toString();
                    filterSql+=")";
                }else {
                    filterSql = querySqlBuilder.toString();
                }

            }
        }
        return filterSql;
    }

    /**
     * 返回查看更多的筛选项
     * @return
     */
    private SelectEnumDomain getMoreSelectEnumDomain(){
        // Builds an in-memory "查看更多" entry with f_pid -1 and level 1, rather than one read from
        // stored enums.
        EnumDomain moreEnumDomain = new EnumDomain();
        moreEnumDomain.f_name = "查看更多";
        moreEnumDomain.f_pid = -1;
        moreEnumDomain.f_level = 1;
        SelectEnumDomain selectEnumDomain = new SelectEnumDomain(moreEnumDomain);
        return selectEnumDomain;
    }

    /**
     * 获取离线的工作区域
     */
    private void getOfflineWorkArea(){
        workAreaList.clear();
        // The key is "file_task_region" plus the user ID under the task's f_bizid. An empty value
        // or the text "null" leaves workAreaList empty.
        String regionDatas = (String) SharedPrefrencesUtil.getData(mContext, "file_task_region"+mApp.getUserID(), taskInfo.f_bizid,
                "");
        if(TextUtils.isEmpty(regionDatas) || regionDatas.equals("null")){
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(regionDatas);
            if(jsonArray.length()>0){
                for(int i = 0;i<jsonArray.length();i++){
                    RegionEntity entity = new RegionEntity();
                    JSONObject jsonObject= (JSONObject) jsonArray.get(i);
                    if(jsonObject.has("code")){
                        entity.setCode(jsonObject.getString("code"));
                    }
                    if(jsonObject.has("name")){
                        entity.setName(jsonObject.getString("name"));
                    }
                    if(jsonObject.has("x")){
                        // x and y are read as strings and parsed into longitude and latitude with
                        // 0 as the default; the bounds are read directly as doubles.
                        entity.setLon(StringUtil.getDouble(jsonObject.getString("x"),0));
                    }
                    if(jsonObject.has("y")){
                        entity.setLat(StringUtil.getDouble(jsonObject.getString("y"),0));
                    }
                    if(jsonObject.has("xmin")){
                        entity.setXmin(jsonObject.getDouble("xmin"));
                    }
                    if(jsonObject.has("ymin")){
                        entity.setYmin(jsonObject.getDouble("ymin"));
                    }

                    if(jsonObject.has("xmax")){
                        entity.setXmax(jsonObject.getDouble("xmax"));
                    }

                    if(jsonObject.has("ymax")){
                        entity.setYmax(jsonObject.getDouble("ymax"));
                    }
                    // An entry is kept only if it has both a code and a name, or if it has
                    // sub-regions.
                    if( (!TextUtils.isEmpty(entity.getCode()) && !TextUtils.isEmpty(entity.getName()) ) || CollectionUtil.isNotEmpty(entity.getRegionEntityList())){
                        workAreaList.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error clears the list, so entries read before the bad one are dropped as
            // well.
            workAreaList.clear();
        }
        if(CollectionUtil.isNotEmpty(workAreaList)){

        }
    }

    private boolean getRegoinData(){
        List<String> workAreaCodeList = getStrngListFromRegionList(workAreaList);
        if(presenter != null){
            // Passes the work-area codes to the presenter; the flag is true when the task does not
            // configure work areas. With no presenter, the previous list is kept.
            this.regionEntityList  = presenter.getRegionList(workAreaCodeList,!taskInfo.configWorkArea());
        }
        if(CollectionUtil.isNotEmpty(this.regionEntityList)){
            return true;
        }
        // An empty result is replaced with a new empty list, so regionEntityList is never left
        // null after this returns false.
        this.regionEntityList = new ArrayList<>();
        return false;
    }

    private String getSearchHint(List<TaskGroupInfo> taskGroupInfoList) {

        // Returns null for a null or empty group list, and also when no group has a non-empty
        // alias.
        if (taskGroupInfoList == null || taskGroupInfoList.size() == 0) {
            return null;
        }
        String groupFieldAlias = "";
        for(TaskGroupInfo taskGroupInfo : taskGroupInfoList){
            if(!TextUtils.isEmpty(taskGroupInfo.f_alias)){
                // The first alias gets no separator and later ones are joined with "或". For
                // example, aliases "编号" and "名称" give "请输入编号或名称".
                if(TextUtils.isEmpty(groupFieldAlias)){

                }else{
                    groupFieldAlias+="或";
                }
                groupFieldAlias+=taskGroupInfo.f_alias;
            }
        }
        if (!TextUtils.isEmpty(groupFieldAlias)) {
            return "请输入"+groupFieldAlias;
        }else {
            return null;
        }
    }

}
