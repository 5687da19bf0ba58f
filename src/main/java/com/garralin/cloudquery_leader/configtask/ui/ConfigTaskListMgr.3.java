/*
 * Holds the filter state of the config-task list screen: time sort order, chosen work region and
 * region checkboxes. Changes to that state are passed to the presenter to reload the list. The
 * chosen region is restored from per-user, per-task preferences. When the app is online and the
 * check is manual, the device location is looked up on a background thread and the result is
 * applied on the UI thread. That result either switches the region or offers to request access to
 * it. Archive PDF generation shares mediaList, archiveFile and strErr with a background job and
 * reports through shareHandler. getFilterSql and getOfflineWorkArea turn region state into an SQL
 * fragment and a cached list.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.collection.ArraySet;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskListMgr extends BaseUIMgr {

    /**
     * Column name placed straight into the SQL text by getFilterSql; only the compared values are
     * escaped.
     */
    private String XZQDM;
    ConfigTaskInfo taskInfo;


    /**
     * Error buffer shared by the background calls below, which append to it from worker threads.
     */
    StringBuffer strErr;

    /**
     * Toggled between Desc and Asc by changeTimeSortType and mirrored into mFilterBean's sort.
     */
    private SortType timeSortType = SortType.Desc;


    private FilterBean mFilterBean;



    /**
     * Null when nothing is saved for this user and task; a manual location check may replace it.
     */
    private RegionEntity chosenRegion;


    private TextView tv_chosen_area;


    private GwEditText configTaskListEtKey;

    /**
     * Top-level regions; an entry with children is judged by its children's chosen flags instead
     * of its own.
     */
    private List<RegionEntity> regionFilterList = new ArrayList<>();

    private LogoffDialog reqAreaDlg;

    // 已检查过的作业区代码
    private Set<String> areaHasChecked = new ArraySet<>();


    private ConfigTaskListPresenter presenter;

    private ConfigTaskDataManager dataManager;



    /**
     * Read for "f_id", which names the archive folder and selects media, and for "f_tbmc", which
     * is part of the PDF name.
     */
    private Map<String, String> tuBanKeyValue;

    /**
     * Cleared and refilled on a worker thread by downloadGalleryPdf, so it must be non-null before
     * that call.
     */
    private List<Media> mediaList;
    private ConfigTaskTuban archiveTuban;
    /**
     * Archive job state, set on the UI thread before the worker starts so the share handler can
     * read it.
     */
    private boolean isArchiveSharing;
    private File archiveFile;
    private String archiveTemplateId;
    /**
     * True only on the no-media path, where this class itself sends the result message to
     * shareHandler.
     */
    private boolean canShareDirect;
    private Handler shareHandler;


    //生成档案pdf时的进度框
    private ProgressDialog mProgress;


    // 本地工作区域
    private List<RegionEntity> workAreaList = new ArrayList<>();


    private void changeTimeSortType() {
        // The filter is reset to DESC first, so only the Desc-to-Asc branch must override it.
        // Starting from Desc gives Asc/ASC; starting from Asc gives Desc/DESC.
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
        }

        refreshTimeSortView();
        // Reloads with the current search text so the new order applies to the same query.
        presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
    }

    /**
     * manual is true only for a user-triggered check; otherwise no location lookup happens and
     * only saved and listed regions are refreshed.
     */
    private void checkWorkAreaByLocation(boolean manual) {
        // Cleared first so an empty saved value leaves no region instead of a stale one.
        chosenRegion = null;
        String regionJson = (String) SharedPrefrencesUtil.getData(mContext,
                "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, "");
        if (!TextUtils.isEmpty(regionJson)) {
            chosenRegion = JSON.parseObject(regionJson, RegionEntity.class);
        }
        // The local list is built even when offline; the steps below are skipped without a network
        // or online login.
        this.initLocalRegionEntityList();

        final boolean needChecked = mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext);
        // 联网时才需要定位判断
        if (needChecked) {
            if (!taskInfo.configWorkArea()) {
                return;
            }
            this.initOnlineRegionEntityList();


            // Tasks with this remark load online regions but never switch by location.
            if ("dcwy".equals(taskInfo.f_remark)) {
                return;
            }
            if (!manual) {
                return;
            }


            MyLocationOverlay mylocOverlay = mApp.getMyLocationOverlay();
            GeoPoint geoMapPoint = mylocOverlay != null ? mylocOverlay.getMyLocation() : null;

            // A latitude or longitude of exactly zero is treated as no fix, so the lookup is
            // skipped.
            boolean isGpsBad = geoMapPoint == null || geoMapPoint.getLatitudeE6() == 0 || geoMapPoint.getLongitudeE6
                    () == 0;
            if (isGpsBad) {
                return;
            }
            // Converted to GCJ-02 only when the app runs in that datum, so the point matches the
            // server's coordinate system.
            GeoPoint gps84 = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02Geo(geoMapPoint) : geoMapPoint;
            final PubDef.GwPoint locatePoint = PubDef.GeoPointToGwPoint(gps84);
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer sfErr = new StringBuffer();
                    // Network lookup on a worker thread; a null result means the check failed and
                    // leads to no action on the UI thread.
                    final RegionEntity regionEntity = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid,
                            locatePoint.dLon,
                            locatePoint.dLat, sfErr);
                    // 提示用户当前位置的作业区。有权限则切换chosenRegion，没权限则申请
                    // 记录已检查过的区域
                    if (regionEntity != null && !TextUtils.isEmpty(regionEntity.getCode())
                            && !areaHasChecked.contains(regionEntity.getCode())) {
                        // Each code is added once; the set is written from the worker thread.
                        areaHasChecked.add(regionEntity.getCode());
                    }

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have been hidden while the lookup ran, so UI work
                            // stops here.
                            if (!ConfigTaskListMgr.this.isVisible()) {
                                return;
                            }
                            // failed to checkLocation
                            if (regionEntity == null) {
                                return;
                            }
                            // Permission 1 switches regions only for granularity 3 and only when
                            // the code differs from the current choice. Any other case returns
                            // with nothing changed.
                            if (regionEntity.hasPermission() == 1) {
                                if (taskInfo.f_granularity == 3) {
                                    if (chosenRegion == null || !regionEntity.getCode()
                                            .equals(chosenRegion.getCode())) {
                                        chosenRegion = regionEntity;
                                    } else {
                                        return;
                                    }
                                } else {
                                    return;
                                }


                                refreshChosenRegion();
                                if (chosenRegion == null) {
                                    return;
                                }
                                // Reload uses a null key, so the typed search text is not applied
                                // to this refresh.
                                if (presenter != null) {
                                    presenter.initDatas(null, mFilterBean);
                                }
                                // 定位完成后，自动保存起来
                                SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(),
                                        taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
                                // The lower config record is updated too, so its workArea and
                                // areaCode match the region saved in preferences.
                                LownerConfigInfo andro = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask
                                        (taskInfo.f_bizid);
                                if (andro != null) {
                                    andro.workArea = chosenRegion.getName();
                                    andro.areaCode = chosenRegion.getCode();
                                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(andro);
                                }

                                tv_chosen_area.setText(chosenRegion.getName());

                                ToastUtil.showMsgInCenterLong(mContext, "已为您切换至当前位置作业区【" + chosenRegion
                                        .getName() + "】");
                            } else if (regionEntity.hasPermission() == 0) {
                                // 没有权限，提示是否申请

                                if (ConfigTaskListMgr.this.isVisible() && (reqAreaDlg == null || !reqAreaDlg
                                        .isShowing())) {
                                    // Only reached when no request dialog is showing, so repeated
                                    // lookups do not stack dialogs.
                                    reqAreaDlg = new LogoffDialog(mContext, "是否立即申请该作业区？", "当前位置的作业区是：【" + regionEntity
                                            .getName
                                                    () + "】 ", 5);
                                    // 申请回调
                                    reqAreaDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                                        @Override
                                        public void setConfirm(LogoffDialog mlogoffDialog) {
                                            mlogoffDialog.dismiss();
                                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The request runs off the UI thread; its outcome
                                                    // only goes into strErr, with no follow-up shown
                                                    // here.
                                                    mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, regionEntity
                                                            .getCode(), strErr);
                                                }
                                            });
                                        }

                                        @Override
                                        public void setcancel(LogoffDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });

                                    // Labels are passed as (cancel, confirm), matching setcancel
                                    // and setConfirm above.
                                    reqAreaDlg.setOperateStr("否", "是");
                                    reqAreaDlg.show();
                                    // Size is applied after show().
                                    reqAreaDlg.setWH(0.91, 0.28);
                                }
                            }
                        }
                    });
                }
            });
        }
    }



    /**
     * Shows a non-cancelable progress dialog, then builds the PDF on a worker thread. Without
     * media it downloads directly; with media it uploads first and leaves reporting to the upload
     * manager.
     */
    final void downloadGalleryPdf(final ConfigTaskTuban configTaskTuban, final ArchiveTemplateBean bean) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();


        String tempPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "archive" + File.separator + tuBanKeyValue
                .get("f_id") + File.separator;
        File tempDir = new File(tempPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // Earlier output for this tuban is removed before a new folder is made.
        FileUtil.deleteAllFilesOfDir(tempDir, false);

        // A millisecond timestamp subfolder gives each call its own path, e.g.
        // ".../archive/<f_id>/1700000000000/".
        tempPath = tempPath + String.valueOf(new Date().getTime()) + File.separator;
        tempDir = new File(tempPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }



        // Name is task name plus tuban name plus "档案.pdf", with "" as the fallback for either
        // part.
        String fileName = String.format(Locale.getDefault(), "%s%s档案.pdf", StringUtil.getString(taskInfo.f_bizname, ""),
                StringUtil.getString((String) tuBanKeyValue.get("f_tbmc"), ""));
        archiveFile = new File(tempPath + fileName);
        if (archiveFile.exists()) {
            archiveFile.delete();
        }
        isArchiveSharing = true;
        archiveTuban = configTaskTuban;
        archiveTemplateId = bean.getId();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // Media are read fresh for this tuban by f_galleryid each time.
                mediaList.clear();
                List<Media> list = dataManager.selectMedias("f_galleryid = ?", new String[]{tuBanKeyValue.get
                        ("f_id")}, null, null, strErr);
                mediaList.addAll(list);
                boolean success = false;

                if (CollectionUtil.isEmpty(mediaList)) {
                    canShareDirect = true;
                    try {
                        // Request body is {"info": task share JSON, "tb": tuban share JSON with an
                        // empty "list"}, since there is no media to list.
                        final JSONObject jsonObj = new JSONObject();
                        jsonObj.put("info", taskInfo.getShareJson());
                        final JSONObject tubanJson = configTaskTuban.getShareJson();
                        tubanJson.put("list", new JSONArray());
                        jsonObj.put("tb", tubanJson);
                        success = mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile, jsonObj.toString(),
                                bean.getId(), strErr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        strErr.append(e.getMessage());
                    }
                } else {
                    // Upload results reach shareHandler through the upload manager, so this worker
                    // sends no message on this path.
                    canShareDirect = false;
                    ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadMediaFilesToOss(mApp,
                            mediaList, configTaskTuban, shareHandler, strErr);
                }


                // What 1 means the PDF was written; 2 covers a failed download or an exception
                // caught above.
                if (canShareDirect) {
                    if (success) {
                        Message msg = new Message();
                        msg.what = 1;
                        shareHandler.sendMessage(msg);
                    } else {
                        shareHandler.sendEmptyMessage(2);
                    }
                }
            }
        });


    }


    /**
     * Returns "" when no region with a code is chosen. Otherwise returns a fragment that starts
     * with " and " and can be appended to a WHERE clause.
     */
    private String getFilterSql() {

        String sql = "";

        if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
            String xzqdm = chosenRegion.getCode();
            if (!TextUtils.isEmpty(xzqdm)) {
                // Substring match, e.g. code 1301 gives " and <XZQDM> like '%1301%'".
                sql = " and " + XZQDM + " like " + DatabaseUtils.sqlEscapeString("%" + xzqdm + "%");
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    boolean isAll = true;
                    List<RegionEntity> lsChoose = new ArrayList<>();
                    for (RegionEntity region : regionFilterList) {
                        if (CollectionUtil.isEmpty(region.getRegionEntityList())) {
                            if (region.isChosen()){
                                lsChoose.add(region);
                            }else {
                                isAll = false;
                            }
                        } else {
                            for (RegionEntity child : region.getRegionEntityList()) {
                                if (child.isChosen()){
                                    lsChoose.add(child);
                                }else {
                                    isAll = false;
                                }
                            }
                        }
                    }
                    // Narrowing only applies when some, but not all, leaves are chosen; none or
                    // all chosen keeps just the LIKE filter.
                    if (lsChoose.size() > 0 && !isAll ) {
                        boolean needAnd = true;
                        // sql already holds the LIKE part at this point, so the OR group is joined
                        // with "and (".
                        if (sql.length() != 0) {
                            sql += "and (";
                        } else {
                            needAnd = false;
                        }
                        StringBuilder builder = new StringBuilder();
                        for (RegionEntity r : lsChoose) {
                            builder.append(" ").append(XZQDM)
                                    .append(" = ")
                                    .append(DatabaseUtils.sqlEscapeString(String.valueOf(r.getCode())))
                                    .append(" or");
                        }
                        // Drops the trailing "or". Two codes A and B give " <XZQDM> = 'A' or
                        // <XZQDM> = 'B' " inside the parentheses.
                        builder.delete(builder.length() - 2, builder.length());
                        if (needAnd) {
                            sql += builder.toString();
                            sql += ")";
                        } else {
                            sql = builder.toString();
                        }

                    }
                }
            }
        }
        return sql;
    }

    /**
     * Rebuilds workAreaList from a JSON array saved under "file_task_region" plus user ID, keyed
     * by the task's bizid.
     */
    private void getOfflineWorkArea() {
        workAreaList.clear();
        String areaJson = (String) SharedPrefrencesUtil.getData(mContext,
                "file_task_region" + mApp.getUserID(), taskInfo.f_bizid, "");
        // Empty or literal "null" values leave the list empty.
        if (!TextUtils.isEmpty(areaJson) && !areaJson.equals("null")) {
            try {
                JSONArray array = new JSONArray(areaJson);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        RegionEntity regionEntity = new RegionEntity();
                        JSONObject obj = (JSONObject) array.get(i);

                        if (obj.has("code")) {
                            regionEntity.setCode(obj.getString("code"));
                        }
                        if (obj.has("name")) {
                            regionEntity.setName(obj.getString("name"));
                        }
                        if (obj.has("x")) {
                            // x and y are read as strings and parsed with 0 as the default; the
                            // bounds below are read as JSON numbers.
                            regionEntity.setLon(StringUtil.getDouble(obj.getString("x"), 0));
                        }
                        if (obj.has("y")) {
                            regionEntity.setLat(StringUtil.getDouble(obj.getString("y"), 0));
                        }
                        if (obj.has("xmin")) {
                            regionEntity.setXmin(obj.getDouble("xmin"));
                        }
                        if (obj.has("ymin")) {
                            regionEntity.setYmin(obj.getDouble("ymin"));
                        }
                        if (obj.has("xmax")) {
                            regionEntity.setXmax(obj.getDouble("xmax"));
                        }
                        if (obj.has("ymax")) {
                            regionEntity.setYmax(obj.getDouble("ymax"));
                        }

                        // Only entries with both code and name, or with a child list, are kept.
                        if ((!TextUtils.isEmpty(regionEntity.getCode()) && !TextUtils.isEmpty(regionEntity.getName()))
                                || CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())){
                            workAreaList.add(regionEntity);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error clears the list so no partial result is kept.
                workAreaList.clear();
            }
            CollectionUtil.isNotEmpty(workAreaList);
        }
    }
}
