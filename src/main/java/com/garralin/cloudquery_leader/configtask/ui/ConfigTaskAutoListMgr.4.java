/*
 * Drives a task's spot list screen. It flips the time sort and reloads through the presenter,
 * picks the user's work area from saved preferences and the device location, and deletes checked
 * spots. Spots are held twice: in the display list tuben and in tubanMap keyed by fid. The checked
 * flag on each spot decides what gets deleted, and both collections are pruned before the
 * load-more adapter is notified. Server calls run on a worker thread via ThreadUtil, and their
 * results are applied on the UI thread, where the progress dialog, toasts and views are touched.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import loadmore.LoadMoreAdapter;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigTaskAutoListMgr extends BaseUIMgr {
    private GwEditText configTaskListEtKey;
    private TextView tv_chosen_area;

    private View view_work_area;

    private View view_mangage_tips;
    /**
     * Task whose f_bizid keys every server call, preference entry and local config lookup in this
     * class, so it must be set before any of these methods run.
     */
    ConfigTaskInfo taskInfo;
    /**
     * Work area currently chosen; restored from preferences and replaced when the device location
     * falls in an area the user may work in.
     */
    private RegionEntity chosenRegion;
    private ConfigTaskAutoListPresenter presenter;
    /**
     * Filter passed to every reload; changeTimeSortType rewrites its sort flag.
     */
    private FilterBean mFilterBean;
    /**
     * Display list of spots; tubanMap below holds the same spots keyed by fid and is used for
     * checked-state lookups and deletions.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    /**
     * Starts at Desc, so the first toggle switches to Asc.
     */
    private SortType timeSortType = SortType.Desc;
    /**
     * Created lazily on the first server deletion and reused afterwards.
     */
    private ProgressDialog mProgress;
    private ConfigTuBanAutoListAdapter commomAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private RecyclerView configTaskListRecycler;
    private Set<String> areaHasChecked = new ArraySet<>(); //已检查过的作业区编码
    private LogoffDialog reqAreaDlg;
    /**
     * Field-level error buffer, passed only to the work-area application request; the other
     * methods declare their own local buffers with the same name.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * @description 根据传进来的wkt,构造CloudService对象
     */
    private void buildCloudService(CloudService service, String id, String requestId, String wkt) {
        // WKT is converted to WKB through JTS; if parsing fails the stack trace is printed and
        // shape stays null while the wkt text is still stored below.
        byte[] shape = null;
        WKTReader reader = new WKTReader();
        WKBWriter writer = new WKBWriter();
        try {
            shape = writer.write(reader.read(wkt));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        service.id = id;
        service.requestId = requestId;
        service.bh = "";
        // Picture size is set only on a tablet; otherwise picWidth and picHeight keep whatever the
        // passed-in object already holds.
        if (PhoneUtil.isPad(mContext)){
            service.picWidth = 530;
            service.picHeight = 426;
        }

        // The remaining fields are fixed: no coordinate transform, zero area, radius and centre,
        // request time formatted from the current moment, and the Gallery mode value.
        service.type = 2;
        service.isCoorTrans = 0;
        service.wkt = wkt;
        service.shape = shape;
        service.mj = 0D;
        service.radius = 0f;
        service.centerLat = 0D;
        service.centerLon = 0D;
        service.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        service.mod = CloudMod.Gallery.getValue();
        service.typeMark = 0;
        service.state = 1;
    }

    private void changeTimeSortType(){
        // The DESC set here is a default that either branch overwrites; for example, starting from
        // Desc the state ends at Asc with the filter on ASC, and the next call returns both to
        // Desc.
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if (timeSortType == SortType.Desc){
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        }else if (timeSortType == SortType.Asc){
            timeSortType = SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        // Reloads with the current search box text so the new order applies to the same query.
        presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
    }

    /**
     * Asks the server to delete the given spots, then removes the local copies of those the server
     * accepted. It needs an online login and a working network; otherwise it only shows a toast
     * and sends nothing.
     */
    private void checkTubenDelState(final List<ConfigTaskTuban> tubanList) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (mProgress == null) {
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgress.setTitle("正在同步删除后台数据，请稍候");
        mProgress.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Builds a comma-joined fid list: fids A1 and A2 give "A1,A2" once the trailing
                // comma is stripped; an empty list sends an empty string.
                StringBuilder sb = new StringBuilder();
                for (ConfigTaskTuban tuban : tubanList){
                    sb.append(tuban.getFid()).append(",");
                }
                if (sb.length() > 0){
                    sb.deleteCharAt(sb.length() - 1);
                }
                final List<String> lstBhRet = new ArrayList<>();
                final StringBuffer strErr = new StringBuffer();
                // Runs on the worker thread; the success flag, the returned fid list and the error
                // text are final so the UI-thread runnable below can read them.
                final boolean bDel = mApp.getSurveyLogic().deleteTubanByIds(taskInfo.f_bizid, sb.toString(), lstBhRet, strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null && mProgress.isShowing()){
                            mProgress.dismiss();
                        }

                        String tip = "";
                        if (bDel){
                            // When as many fids come back as were sent, every checked spot is
                            // removed locally and no toast is shown.
                            if (lstBhRet.size() == tubanList.size()){
                                deleteLocalTuben();
                                return;
                            }

                            int nCantDelSize = 0;
                            boolean bDelOne = false;
                            // Spots whose fid is absent from lstBhRet are unchecked and counted as
                            // not deletable, so deleteLocalTuben skips them. Example: sending
                            // A1,A2,A3 and getting back A1,A3 unchecks A2 and gives a count of
                            // one.
                            for (ConfigTaskTuban tuban : tubanList){
                                String bh = tuban.getFid();
                                boolean fail = false;
                                for (String temp : lstBhRet){
                                    if (bh.equals(temp)){
                                        fail = true;
                                        break;
                                    }
                                }

                                if (!fail){
                                    tubanMap.get(bh).setChose(false);
                                    ++nCantDelSize;
                                }
                            }

                            // Scans the whole map, not only the spots just sent, for any still
                            // checked; if none remain, nothing is deleted and the user is told
                            // there is nothing to delete.
                            for (String key : tubanMap.keySet()){
                                if (tubanMap.get(key).isChose()){
                                    bDelOne = true;
                                    break;
                                }
                            }

                            if (!bDelOne){
                                tip = "没有可以删除的图斑";
                            }else {
                                deleteLocalTuben();
                                tip = "选中图斑中有" + nCantDelSize + "个图斑不能删除";
                            }

                        }else{
                            // strErr here is the worker thread's local buffer, not the field.
                            tip = "删除图斑失败：" + strErr;
                        }

                        ToastUtil.showMsgInCenterLong(mContext, tip);
                    }
                });
            }
        });
    }

    /**
     * Restores the saved work area, then, when online with a network and the task configures work
     * areas, asks the server which area contains the current location. A permitted area replaces
     * the chosen one, reloads the list and is persisted; an area without permission offers a
     * dialog to apply for it.
     */
    private void checkWorkAreaByLocation(){
        chosenRegion = null;
        // The preferences file name is the fixed prefix plus the user id, the key is the task id
        // and the value is region JSON; the empty default means no area was saved.
        String json = (String) SharedPrefrencesUtil.getData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, "");
        if (!TextUtils.isEmpty(json)){
            chosenRegion = JSON.parseObject(json, RegionEntity.class);
        }

        // The local region list is loaded regardless of connectivity; the online list is loaded
        // only after the login, network and work-area checks pass.
        initLocalRegionEntityList();

        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
            if (!taskInfo.configWorkArea()){
                return;
            }
            initOnlineRegionEntityList();

            MyLocationOverlay myLocation = mApp.getMyLocationOverlay();
            GeoPoint point = null;
            if (myLocation != null) {
                point = myLocation.getMyLocation();
            }

            // A zero latitude or longitude in microdegrees is treated as no fix, so no server
            // query is made.
            if (point != null && point.getLatitudeE6() != 0 && point.getLongitudeE6() != 0){
                // The point is converted to GCJ-02 only when the app's is_gcj02 flag is on, before
                // being turned into a lon/lat pair for the query.
                if (mApp.is_gcj02){
                    point = GCJ02Util.gps84ToGcj02Geo(point);
                }

                final PubDef.GwPoint locatePoint = PubDef.GeoPointToGwPoint(point);

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        StringBuffer strErr = new StringBuffer();
                        final RegionEntity  regionEntity = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid, locatePoint.dLon, locatePoint.dLat, strErr);

                        //记录已检查过的作业区
                        if (regionEntity != null && !TextUtils.isEmpty(regionEntity.getCode())){
                            if (!areaHasChecked.contains(regionEntity.getCode())){
                                areaHasChecked.add(regionEntity.getCode());
                            }
                        }

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have closed while the request ran, in which case
                                // the result is dropped.
                                if (!isVisible()){
                                    return;
                                }
                                if (regionEntity != null){
                                    if (regionEntity.hasPermission() == 1){ //有权限
                                        // Switches only when granularity is 3 and the located
                                        // area's code differs from the chosen one, so repeated
                                        // fixes inside the same area cause no reload or toast.
                                        if (taskInfo.f_granularity == 3
                                                && (chosenRegion == null || !regionEntity.getCode().equals(chosenRegion.getCode()))){
                                            chosenRegion = regionEntity;
                                            refreshChosenRegion();

                                            if (chosenRegion == null){
                                                return;
                                            }
                                            if (presenter != null) {
                                                presenter.initDatas(null, mFilterBean);
                                            }

                                            // The new area is saved in three places: the
                                            // preferences entry read at the start of this method,
                                            // the lower config record's name and code, and the
                                            // area label.
                                            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));

                                            LownerConfigInfo configInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                            configInfo.workArea = chosenRegion.getName();
                                            configInfo.areaCode = chosenRegion.getCode();
                                            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(configInfo);
                                            tv_chosen_area.setText(chosenRegion.getName());

                                            String toast = "已为您切换至当前位置作业区【" + chosenRegion.getName() + "】";
                                            ToastUtil.showMsgInCenterLong(mContext, toast);
                                        }

                                    }else if (regionEntity.hasPermission() == 0) { //0-无权限
                                        // A new dialog is built only if no earlier application
                                        // dialog is still showing, so repeated location checks do
                                        // not stack dialogs.
                                        if (isVisible() && (reqAreaDlg == null || !reqAreaDlg.isShowing())){
                                            String toast = "当前位置的作业区是：【" + regionEntity.getName() + "】 ";
                                            reqAreaDlg = new LogoffDialog(mContext, "是否立即申请该作业区？", toast, 5);
                                            reqAreaDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                                                @Override
                                                public void setConfirm(LogoffDialog dialog) {
                                                    dialog.dismiss();
                                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The application request runs off the UI thread,
                                                            // and its errors go to the field buffer rather than
                                                            // a local one.
                                                            mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, regionEntity.getCode(), ConfigTaskAutoListMgr.this.strErr);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void setcancel(LogoffDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            reqAreaDlg.setOperateStr("否", "是");
                                            reqAreaDlg.show();
                                            reqAreaDlg.setWH(0.91, 0.28);
                                        }
                                    }
                                }
                            }
                        });

                    }
                });
            }
        }
    }

    /**
     * Returns a new list holding each entry's copy(); a null source gives null and an empty one
     * gives a new empty list.
     */
    private List<FilterFieldEntity> copyFilterFieldEntityList(List<FilterFieldEntity> srcList) {
        if (srcList == null) {
            return null;
        }
        List<FilterFieldEntity> tarList = new ArrayList<>();
        for (FilterFieldEntity entity : srcList) {
            tarList.add(entity.copy());
        }
        return tarList;
    }

    /**
     * Deletes every checked spot through the presenter and drops it from tubanMap, then removes
     * checked spots from tuben and leaves manage mode. The first failed deletion shows a toast and
     * returns before tuben, the count or the views are updated, leaving later checked spots in the
     * map.
     */
    private void deleteLocalTuben(){
        StringBuffer strErr = new StringBuffer();
        Iterator<Map.Entry<String, ConfigTaskTuban>> entryIterator = tubanMap.entrySet().iterator();
        while (entryIterator.hasNext()){
            Map.Entry<String, ConfigTaskTuban> entry = entryIterator.next();
            ConfigTaskTuban tuban = entry.getValue();
            if (tuban.isChose()){
                boolean bOk = presenter.deleteConfigTaskTuban(tuban, strErr);
                if (!bOk){
                    ToastUtil.showMsg(mContext, strErr.toString());
                    return;
                }
                entryIterator.remove();
            }
        }

        // tuben is pruned by the same checked flag, so it again matches tubanMap.
        Iterator<ConfigTaskTuban> iterator = tuben.iterator();
        while (iterator.hasNext()){
            if (iterator.next().isChose()){
                iterator.remove();
            }
        }
        // The count is refreshed only after both collections are pruned.
        refreshTaskNum();

        //更新界面
        view_work_area.setVisibility(View.VISIBLE);
        view_mangage_tips.setVisibility(View.GONE);
        commomAdapter.updateView(false);
        refreshManageView(false);

        // RecyclerView throws if its adapter is notified while computing a layout, so in that case
        // the notify is posted to run after the layout pass.
        if (configTaskListRecycler.isComputingLayout()){
            configTaskListRecycler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyDataSetChanged();
                }
            });
        }else{
            loadMoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Confirms with the user and then deletes the checked spots locally through the presenter,
     * with no server call. When the task allows split spots, it also collects the base numbers of
     * deleted split pieces and hands them to presenter.dealSplitTuban. If nothing is checked it
     * only shows a toast.
     */
    private void deleteTuben() {
        boolean bDel = false;
        Set<String> keys = tubanMap.keySet();
        for (String key : keys) {
            if (tubanMap.get(key).isChose()) {
                bDel = true;
                break;
            }
        }

        if (bDel) {
            showComfrimDlg("确认删除", new LogoffDialog.OnDialogListener() {
                @Override
                public void setConfirm(LogoffDialog dialog) {
                    dialog.dismiss();

                    StringBuffer strErr = new StringBuffer();
                    Set<String> splitTubanBhList = new ArraySet<>();
                    String splitFieldCode = null;
                    Iterator<Map.Entry<String, ConfigTaskTuban>> entryIterator = tubanMap.entrySet().iterator();
                    while (entryIterator.hasNext()) {
                        Map.Entry<String, ConfigTaskTuban> entry = entryIterator.next();
                        ConfigTaskTuban tuban = entry.getValue();
                        if (tuban.isChose()) {
                            // Only the first configured split field is used; its value on each
                            // deleted spot is checked for an underscore.
                            if (taskInfo.allowSplitSpot()) {
                                String[] fieldNames = taskInfo.getSplitFields();
                                if (fieldNames.length > 0) {
                                    splitFieldCode = fieldNames[0];
                                    for (TaskField field : tuban.getTaskFields()) {
                                        if (field.f_fieldname.equals(splitFieldCode)) {
                                            String splitTubanBh = String.valueOf(field.getValue());
                                            if (!TextUtils.isEmpty(splitTubanBh)) {
                                                // Values without an underscore are ignored; for a
                                                // value such as "1024_2" the part before the first
                                                // underscore, "1024", is collected, and the set
                                                // merges pieces that share a base.
                                                if(splitTubanBh.contains("_")){
                                                    splitTubanBhList.add(splitTubanBh.substring(0,splitTubanBh.indexOf("_")));
                                                    Log.d("splitTubanBhList", splitTubanBh.substring(0,splitTubanBh.indexOf("_")));
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Same stop-on-failure rule as deleteLocalTuben: a failed deletion
                            // returns before the list, views or split handling are updated.
                            boolean bOk = presenter.deleteConfigTaskTuban(tuban, strErr);
                            if (!bOk) {
                                ToastUtil.showMsg(mContext, strErr.toString());
                                return;
                            }
                            entryIterator.remove();
                        }
                    }

                    Iterator<ConfigTaskTuban> iterator = tuben.iterator();
                    while (iterator.hasNext()){
                        if (iterator.next().isChose()){
                            iterator.remove();
                        }
                    }
                    refreshTaskNum();

                    //更新界面
                    view_work_area.setVisibility(View.VISIBLE);
                    view_mangage_tips.setVisibility(View.GONE);
                    commomAdapter.updateView(false);
                    refreshManageView(false);

                    if (configTaskListRecycler.isComputingLayout()){
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    }else{
                        loadMoreAdapter.notifyDataSetChanged();
                    }

                    // Split handling runs only after the list and views are updated; on success
                    // load-more is switched off and the list is reloaded with the search text and
                    // current filter.
                    if (splitTubanBhList.size() > 0 && !TextUtils.isEmpty(splitFieldCode)) {
                        //处理拆分后的图斑
                        boolean success = presenter.dealSplitTuban(splitTubanBhList, splitFieldCode);
                        if (success) {
                            loadMoreAdapter.setLoadMore(false);
                            //刷新列表
                            if (presenter != null) {
                                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                            }
                        }
                    }
                }

                @Override
                public void setcancel(LogoffDialog dialog) {
                    dialog.dismiss();
                }
            });
        } else {
            // Reached when no spot in tubanMap is checked.
            ToastUtil.showMsgInCenterLong(mContext, "请勾选要删除的图斑");
        }
    }
}
