/*
 * Serves the auto-listed config task screen: it deletes the records ticked in tubanMap, downloads
 * cloud query result databases, builds an archive PDF for one record, reads saved work areas and
 * turns the chosen region into an SQL filter. Deletion confirms in a dialog first, then sends
 * records that need a server check to checkTubenDelState and deletes locally otherwise. Cloud
 * downloads and archive export run on worker threads. Archive export reports back through
 * shareHandler, either directly or through the upload manager. The methods share taskInfo, mApp,
 * presenter, dataManager and the error buffer strErr, which collects messages from every database
 * and network call.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.app.ProgressDialog;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskAutoListMgr extends BaseUIMgr {
    /**
     * Task being listed; its f_bizid keys the saved work areas, f_bizname starts the PDF name, and
     * its flags decide whether cloud data is fetched and how regions are loaded.
     */
    ConfigTaskInfo taskInfo;

    /**
     * Field values of the current record keyed by field name; f_id names the archive folder and
     * selects media, and f_tbmc goes into the PDF name.
     */
    private Map<String, String> tuBanKeyValue;
    private String archiveTemplateId;
    private boolean isArchiveSharing;
    private ConfigTaskTuban archiveTuban;
    /**
     * Reused by every archive export: the worker thread clears it and refills it from the database
     * each time.
     */
    private List<Media> mediaList = new ArrayList<>();
    private File archiveFile;
    /**
     * Passed into database, download and upload calls, and exceptions are appended too; it is
     * never reset here, so messages from earlier calls remain.
     */
    StringBuffer strErr;
    /**
     * True when the record has no media, in which case the worker thread itself posts the result
     * to shareHandler; false hands reporting to the upload manager.
     */
    private boolean canShareDirect;
    private ProgressDialog mProgress;
    /**
     * Receives 1 for a successful export and 2 for a failed one, and is also handed to the upload
     * manager.
     */
    private Handler shareHandler;
    /**
     * Records shown in the list, keyed by id; their isChose flags decide what deleteTubenForServer
     * acts on.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<String, ConfigTaskTuban>();

    private void deleteTubenForServer()
    {
        // Stops at the first ticked record; with none ticked only a toast is shown and no dialog
        // opens.
        boolean chosen=false;
        for(String key:tubanMap.keySet())
        {
            if(tubanMap.get(key).isChose()){
                chosen=true;//说明有选择图版
                break;
            }
        }
        if(chosen) {
            showComfrimDlg("确认删除", new LogoffDialog.OnDialogListener() {
                @Override
                public void setConfirm(LogoffDialog mDialog) {
                    mDialog.dismiss();
                    List<ConfigTaskTuban> serverTubans=new ArrayList<>();
                    // Only ticked records are checked; a record is sent to the server check if it
                    // was not created by this user or its status is past 3.
                    for (ConfigTaskTuban tuban : tubanMap.values()) {
                        if (tuban.isChose()) {
                            boolean needAdd=false;
                            for(TaskField field:tuban.getTaskFields())
                            {
                                // An f_ismycreate value of "0" ends the field scan at once; for
                                // example, a record with f_ismycreate "1" and f_status 2 is not
                                // added, but one with f_status 4 is.
                                if("f_ismycreate".equals(field.f_fieldname)){
                                    //是否自己创建
                                    if("0".equals(String.valueOf(field.getValue()))){
                                        needAdd=true;
                                        break;
                                    }
                                }else if("f_status".equals(field.f_fieldname)){
                                   // The cast needs getValue to hold an Integer for f_status; once
                                   // needAdd is true the status is not looked at.
                                   if(!needAdd&&(int)field.getValue()>3){
                                       needAdd=true;
                                   }
                                }
                            }
                            if(needAdd){
                               serverTubans.add(tuban);
                            }
                        }
                    }
                    // If even one record needs the server check, only that list goes to
                    // checkTubenDelState and deleteLocalTuben is not called here.
                    if(CollectionUtil.isNotEmpty(serverTubans)){
                        checkTubenDelState(serverTubans);
                    }else {
                        deleteLocalTuben();
                    }
                }

                @Override
                public void setcancel(LogoffDialog mDialog) {
                    mDialog.dismiss();
                }
            });
        }else {
            ToastUtil.showMsgInCenterLong(mContext,"请勾选要删除的图斑");
        }
    }

    //下载云查询服务列表
    private void downloadCloudServices()
    {
        // Tasks that hide the cloud query tab start no thread at all.
        if(!taskInfo.showCloudQueryTab()){
            return;
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The presenter is read inside the worker thread, so a null presenter just ends
                // the run.
                if(presenter==null){
                    return;
                }
                // Maps each cloud query request id to its wkt shape; entries missing either value
                // are skipped.
                Map<String, String> requestIds = presenter.selectRequestIdShape();

                if(requestIds==null||requestIds.size()<=0)
                    return;

                Iterator<Map.Entry<String, String>> it = requestIds.entrySet().iterator();

                // Without tags no download url can be matched to a service, so nothing is
                // downloaded.
                List<CloudTag> tags=CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
                if(CollectionUtil.isEmpty(tags))
                    return;

                while(it.hasNext()) {
                    Map.Entry<String, String> item=it.next();
                    String requestId = item.getKey();//云查询请求id
                    String wkt= item.getValue();
                    if(TextUtils.isEmpty(requestId)||TextUtils.isEmpty(wkt))
                        continue;

                    //首先看sqlite中是否已经存在
                    CloudServiceRoot root=new CloudServiceRoot();
                    root.setRequestId(requestId);
                    boolean bRet = CloudDbManager.getInstance(mContext)
                            .getRootCloudQueryFromDbByRequestId(root, strErr);
                    // A request whose root already has services in SQLite is not downloaded again.
                    if (bRet&&CollectionUtil.isNotEmpty(root.getCloudServices())) {
                        continue;
                    }

                    // The url map is keyed by tag; each key is matched against the tag list below
                    // and unmatched keys are skipped.
                    Map<String, String> urls = mApp.getSurveyLogic().getCloudServiceDbUrl(requestId, strErr);
                    if(urls==null||urls.size()==0)
                        continue;

                    for(Map.Entry<String, String> entry:urls.entrySet()){
                        String key = entry.getKey();
                        //找到对应的服务
                        CloudService service=null;
                        for(CloudTag tag:tags){
                            if(key.equals(tag.getTag())){
                                service=CloudUtil.getCloudServiceFromTag(tag);
                                break;
                            }
                        }
                        if(service==null){
                            continue;
                        }

                        //自动分配个随机id
                        final String cloudId = UUID.randomUUID().toString();

                        //下载数据库
                        if(mApp==null){
                            // This return ends the whole worker run, leaving the remaining urls
                            // and requests unprocessed.
                            return;
                        }
                        boolean ret = mApp.getSurveyLogic().downloadCloudResult(cloudId, entry.getValue(), strErr);
                        if(!ret)
                            continue;
                        // A download counts only if the file exists and has a size above zero; an
                        // IOException while sizing is treated as size 0.
                        if(!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH+File.separator+cloudId+".db"))
                        {
                            continue;
                        }
                        long cloudSize=0;
                        try {
                            cloudSize= FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH+File.separator+cloudId+".db");
                        } catch (IOException e) {
                            cloudSize=0;
                        }
                        if(cloudSize==0){
                            continue;
                        }

                        // The service row is added before the downloaded database is imported; if
                        // import fails, the row for this id is deleted so no service is left
                        // without its data.
                        buildCloudService(service, cloudId, requestId, wkt);
                        //将云查询信息插入到数据库中
                        ret=CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                        if(!ret)
                            continue;

                        //将下载的下来的数据库分析并更新
                        String dbPath = SurveyApp.CLOUD_TEMP_PATH+File.separator+cloudId+".db";
                        ret = CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(), dbPath, strErr);
                        if(!ret){//导入失败后需要清空
                            if(CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, strErr)){
                                CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudId, strErr);
                            }
                        }
                    }


                }
            }
        });
    }

    final void downloadGalleryPdf(final ConfigTaskTuban tuban, final ArchiveTemplateBean template){
        // One dialog is created lazily and reused; it cannot be cancelled, so it stays until
        // something else dismisses it.
        if(mProgress==null){
            mProgress=new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        // Folder archive/<f_id>/ under CONFIG_TASK_PATH is emptied each time, so files from
        // earlier exports of the same record are cleared.
        String temp_path=SurveyApp.CONFIG_TASK_PATH+File.separator+"archive"+File.separator+
                tuBanKeyValue.get("f_id")+File.separator;
        final File archiveFolder = new File(temp_path);
        if(!archiveFolder.exists()) {
            archiveFolder.mkdirs();
        }
        //清空临时目录下所有文件
        FileUtil.deleteAllFilesOfDir(archiveFolder, false);

        // A subfolder named by the current millisecond count gives every export its own directory,
        // for example archive/<f_id>/<millis>/.
        final String archiveLongPath=temp_path+System.currentTimeMillis()+File.separator;
        final File archiveFolderLong = new File(archiveLongPath);
        if(!archiveFolderLong.exists()) {
            archiveFolderLong.mkdirs();
        }

        // The name is task name plus record name plus 档案.pdf, with StringUtil.getString given ""
        // as fallback; a task "A" and record "B" give "AB档案.pdf".
        String pdfName = String.format(Locale.getDefault(),
                "%s%s档案.pdf",
                StringUtil.getString(taskInfo.f_bizname,""),
                StringUtil.getString(tuBanKeyValue.get("f_tbmc"),""));


        archiveFile = new File(archiveLongPath + pdfName);
        if(archiveFile.exists()){
            archiveFile.delete();
        }

        // These fields are set on the calling thread before the worker starts and record which
        // record and template are being exported.
        isArchiveSharing=true;
        archiveTuban=tuban;
        archiveTemplateId = template.getId();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {

                mediaList.clear();

                // Media rows are selected by f_galleryid equal to the record's f_id.
                List<Media> medias = dataManager.selectMedias("f_galleryid = ?",
                        new String[]{tuBanKeyValue.get("f_id")}, null,null, strErr);
                mediaList.addAll(medias);

                boolean bExport = false;
                // With no media, the request body is {"info": task json, "tb": record json with an
                // empty "list"} and the PDF is downloaded straight into archiveFile; any exception
                // leaves bExport false and its message in strErr.
                if(CollectionUtil.isEmpty(mediaList)) {
                    canShareDirect = true;
                    try {
                        JSONObject json = new JSONObject();
                        json.put("info", taskInfo.getShareJson());
                        JSONObject tubanJson = tuban.getShareJson();
                        tubanJson.put("list", new JSONArray());

                        json.put("tb", tubanJson);
                        bExport = mApp.getSurveyLogic().downloadConfigTaskArchive(
                                archiveFile, json.toString(), template.getId(), strErr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        strErr.append(e.getMessage());
                    }
                }else {
                    //需要上传文件到oss
                    canShareDirect = false;
                    // With media, the files are uploaded and shareHandler is passed along, so this
                    // thread posts nothing for this case.
                    ConfigTaskUploadManager.getInstance(mContext.getApplicationContext())
                            .uploadMediaFilesToOss(mApp, mediaList, tuban, shareHandler, strErr);
                }


                // Only the direct path posts from here: 1 when the PDF was exported, 2 when it was
                // not.
                if(canShareDirect) {
                    if (bExport) {
                        Message msg = new Message();
                        msg.what = 1; //成功
                        shareHandler.sendMessage(msg);
                    } else {
                        shareHandler.sendEmptyMessage(2); //导出失败
                    }
                }
            }
        });
    }

    //选择的区域对象
    private RegionEntity chosenRegion;
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private List<RegionEntity> workAreaList = new ArrayList<>();
    /**
     * Column name inserted into the SQL as is; only the region codes are escaped.
     */
    private String XZQDM;
    private ConfigTaskDataManager dataManager;
    private ConfigTaskAutoListPresenter presenter;

    /**
     * Builds a WHERE fragment starting with " and " or returns "" when no region code is chosen.
     * Leaf entries are collected: a top-level entry without children counts itself, one with
     * children counts only its children. The per-code condition is added only when some but not
     * all leaves are chosen, since all or none adds nothing beyond the prefix match.
     */
    private String getFilterSql()
    {
        String filter = "";//最终的过滤参数
        //1.首先加上工作区限制
        if(chosenRegion!=null&&!TextUtils.isEmpty(chosenRegion.getCode())){
            String code = chosenRegion.getCode();
            if(!TextUtils.isEmpty(code)) {
                filter =  " and " + XZQDM + " like " + DatabaseUtils.sqlEscapeString(code + "%");
                //2.加行政区筛选
                if(CollectionUtil.isNotEmpty(regionFilterList)){
                    List<RegionEntity> regionList = new ArrayList<>();
                    boolean isAllCheck = true;//是否全部选中
                    for (RegionEntity regionEntity : regionFilterList) {
                        if (CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                            if (regionEntity.isChosen()) {
                                regionList.add(regionEntity);
                            } else {
                                isAllCheck = false;
                            }

                        } else {
                            for (RegionEntity regionEntity2 : regionEntity.getRegionEntityList()) {
                                //二级中是否都被选中
                                if (regionEntity2.isChosen()) {
                                    regionList.add(regionEntity2);
                                } else {
                                    isAllCheck = false;
                                }
                            }
                        }
                    }
                    //当前区域是否选中
                    if (regionList.size() > 0&&!isAllCheck) {

                        // filter is always non-empty at this point because the prefix clause was
                        // set above, so the bracketed branch is the one taken.
                        boolean needBracket=true;
                        if (filter!=null&&filter.length() != 0) {
                            //已经存在一个条件，
                            filter += "and (";
                        }else {
                            needBracket=false;
                        }
                        StringBuilder sb = new StringBuilder();
                        for(RegionEntity regionEntity:regionList){
                            // For column xzqdm, prefix 3301 and chosen codes 330102 and 330105,
                            // the result is " and xzqdm like '3301%'and ( xzqdm = '330102' or
                            // xzqdm = '330105' )".
                            sb.append(" ").append(XZQDM).append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(regionEntity.getCode()))).append(" or");
                        }
                        // Removes the trailing "or" and leaves its leading space before the
                        // closing bracket.
                        sb.delete(sb.length()-2,sb.length());

                        if(needBracket){
                            filter += sb.toString();
                            filter += ")";
                        }else{
                            filter =sb.toString();
                        }

                    }

                }
                return filter;
            }
        }
        return "";
    }

    private SelectEnumDomain getMoreSelectEnumDomain()
    {
        // Builds a single entry labelled 查看更多 with pid -1 and level 1, wrapped as a selectable
        // item.
        EnumDomain moreDomain = new EnumDomain();
        moreDomain.f_name="查看更多";
        moreDomain.f_pid=-1;
        moreDomain.f_level=1;
        SelectEnumDomain selectEnumDomain = new SelectEnumDomain(moreDomain);
        return selectEnumDomain;
    }

    private void getOfflineWorkArea()
    {
        //先清空再初始化
        workAreaList.clear();

        // The saved JSON array lives in the preference file "file_task_region" plus the user id,
        // under the task's f_bizid, with "" as default.
        String data = (String)SharedPrefrencesUtil.getData(mContext, "file_task_region"+mApp.getUserID(), taskInfo.f_bizid, "");

        // An empty value or the literal text "null" leaves workAreaList empty.
        if (!TextUtils.isEmpty(data)&&!data.equals("null")) {
            try {
                JSONArray array=new JSONArray(data);
                if(array==null||array.length()<=0)
                    return;
                for(int i=0;i<array.length();i++){
                    RegionEntity region=new RegionEntity();
                    Object obj = array.get(i);
                    // Each element must be a JSON object; every key is optional and x and y are
                    // read as strings and parsed with 0 as fallback.
                    JSONObject item = (JSONObject)obj;
                    //如果不存在就不进行操作，
                    if(item.has("code")){
                        region.setCode(item.getString("code"));
                    }
                    if(item.has("name")){
                        region.setName(item.getString("name"));
                    }
                    if(item.has("x")){
                        region.setLon(StringUtil.getDouble(item.getString("x"),0));
                    }
                    if(item.has("y")){
                        region.setLat(StringUtil.getDouble(item.getString("y"),0));
                    }
                    if(item.has("xmin")){
                        region.setXmin(item.getDouble("xmin"));
                    }
                    if(item.has("ymin")){
                        region.setYmin(item.getDouble("ymin"));
                    }
                    if(item.has("xmax")){
                        region.setXmax(item.getDouble("xmax"));
                    }
                    if(item.has("ymax")){
                        region.setYmax(item.getDouble("ymax"));
                    }
                    // An entry lacking a code or name is dropped unless getRegionEntityList is
                    // non-empty.
                    if((TextUtils.isEmpty(region.getCode())||TextUtils.isEmpty(region.getName()))
                            &&!CollectionUtil.isNotEmpty(region.getRegionEntityList()))
                        continue;

                    workAreaList.add(region);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error clears the list, so a partly read array is never kept.
                workAreaList.clear();
            }

            if(!CollectionUtil.isNotEmpty(workAreaList)){
                return;
            }

        }
    }

    private boolean getRegoinData() {
        // The saved work area codes go to the presenter, with the inverse of configWorkArea as the
        // second argument.
        List<String> regionCodeList = getStrngListFromRegionList(workAreaList);
        if (presenter != null)
            regionEntityList = presenter.getRegionList(regionCodeList, !taskInfo.configWorkArea());
        // Returns true only for a non-empty list; otherwise the field is reset to an empty list so
        // it is never left null.
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            return true;
        }
        regionEntityList = new ArrayList<>();
        return false;
    }

    //获取所有分组的信息提示hint
    private String getSearchHint(List<TaskGroupInfo> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        String name = "";
        for (TaskGroupInfo group : list) {
            if (!TextUtils.isEmpty(group.f_alias)) {
                if (!TextUtils.isEmpty(name)) {
                    name += "或";
                }
                name += group.f_alias;
            }

        }

        if (!TextUtils.isEmpty(name)) {
            return "请输入" + name;
        }
        return null;
    }
}
