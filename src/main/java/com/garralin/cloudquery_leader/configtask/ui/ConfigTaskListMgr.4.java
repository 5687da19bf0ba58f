/*
 * Manages a screen that lists the ConfigTaskTuban records of one ConfigTaskInfo. Region data comes
 * from the local work area list. When the login is online and a network is up, it also comes from
 * the server on a background thread; a server result that differs replaces workAreaList on the UI
 * thread and reloads regions and the list through the presenter. Three broadcast receivers refresh
 * the list while the layout is in the stack. initRecycler binds a ConfigTuBanListAdapter, wrapped
 * in a LoadMoreAdapter, to the shared tuben list. Its callbacks handle selection counts, opening a
 * detail screen, deletion, sharing and manage mode, and paging goes through
 * presenter.loadMoreDatas.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanListAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;

import loadmore.LoadMoreAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigTaskListMgr extends BaseUIMgr {


    /**
     * Task whose records are listed. Its f_bizid is used for broadcast matching, the server region
     * lookup and the picture folder, and its f_remark picks the adapter mode.
     */
    ConfigTaskInfo taskInfo;
    app.recycler.CommonAdapter adapter;
    private app.recycler.CommonAdapter areaFilterAdapter;
    /**
     * When true, getSysFilterAreaData resets the filter label and rebuilds regionFilterList from
     * chosenRegion; when false that method does nothing.
     */
    private boolean bAreaSysFilter;
    private RegionEntity chosenRegion;
    private FilterBean mFilterBean;

    private ImageView ivAllSelect;
    private TextView tv_sel_num;
    private View view_search;
    private View view_work_area;
    private View view_mangage_tips;
    private ViewGroup rootView;
    private GwEditText configTaskListEtKey;
    private TextView tv_filter_area;
    private RecyclerView configTaskListRecycler;
    private LoadMoreAdapter loadMoreAdapter;
    private ConfigTuBanListAdapter commomAdapter;
    private ConfigTaskListPresenter presenter;

    private ConfigTaskNewMsgReceiver configTaskNewMsgReceiver;
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;

    /**
     * Registered for "task.uploaded". It refreshes only while the layout is in the stack, so
     * broadcasts that arrive while the screen is off the stack are dropped.
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    /**
     * Registered for "task.change". It refreshes only for the task on screen: a "bizid" extra of
     * "A" against a task whose f_bizid is "B" is ignored.
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                String strBizId = intent.getStringExtra("bizid");
                if (strBizId == null)
                    return;
                // A missing extra, task or task id returns quietly instead of refreshing.
                if (taskInfo == null || taskInfo.f_bizid == null)
                    return;
                if (taskInfo.f_bizid.equals(strBizId)) {
                    refreshData();
                }
            }
        }
    }

    /**
     * Registered for "new.msg.config", with the same in-stack guard as the upload receiver.
     */
    class ConfigTaskNewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    /**
     * 根据工作区域获取行政区数据
     */
    private boolean getRegoinData() {
        List<RegionEntity> chosenList = workAreaList;
        // The codes of workAreaList are handed to presenter.getRegionList; entities with a null or
        // empty code are dropped first.
        List<String> list = getStrngListFromRegionList(chosenList);
        if (presenter != null) {
            // Without a presenter, regionEntityList keeps its earlier contents, and the check
            // below judges those contents.
            regionEntityList = presenter.getRegionList(list);
        }
        // On an empty result the field is reset to a fresh empty list and false is returned, so
        // callers skip refreshChosenRegion.
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            return true;
        }
        //如果没有获取到
        regionEntityList = new ArrayList<>();
        return false;
    }

    /**
     * 取出行政区列表中非空的编码
     */
    private List<String> getStrngListFromRegionList(List<RegionEntity> list) {
        // Keeps input order and duplicates, so two entities with the same code give two equal
        // entries.
        List<String> codeList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(list)) {
            for (RegionEntity entity : list) {
                if (entity != null && !TextUtils.isEmpty(entity.getCode())) {
                    codeList.add(entity.getCode());
                }
            }
        }
        return codeList;
    }

    /**
     * Rows shown by the adapter. The same list instance is passed to setDatas and to
     * presenter.loadMoreDatas.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private List<RegionEntity> workAreaList = new ArrayList<>();
    /**
     * The isChose flags of its values are counted for the "已选择 N 项" label in onSelectClick and
     * onSwipedExpand.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();

    /**
     * 使用本地的工作区域初始化行政区数据
     */
    private void initLocalRegionEntityList(){
        // The old regions are cleared and the filter adapter notified before reloading, so the
        // filter view does not keep showing the previous regions.
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            regionEntityList.clear();
        }
        if (null != areaFilterAdapter) {
            areaFilterAdapter.notifyDataSetChanged();
        }

        // getOfflineWorkArea runs before getRegoinData, which reads workAreaList.
        getOfflineWorkArea();
        if (getRegoinData()) {
            refreshChosenRegion();
        }
        //初始化数据
        if (presenter != null) {
            // The list load does not depend on the region result. It runs even when no region was
            // found, with a null first argument and the current filter.
            presenter.initDatas(null,mFilterBean);
        }
    }

    /**
     * 在线时从服务端获取任务的行政区域，与本地工作区域不同时重新加载
     */
    private void initOnlineRegionEntityList(){
        // Runs only for an online login with a connected network; otherwise the regions loaded
        // from local data stay in use.
        if(mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer stringBuffer = new StringBuffer();
                    ArrayList<RegionEntity> outList = new ArrayList<>();
                    // The server lookup runs off the UI thread. outList receives the task's
                    // regions, and a false result skips the comparison entirely.
                    if (mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid,outList,stringBuffer)) {
                        //对比如果变化了，则重新选择
                        List<String> listStrNew = getStrngListFromRegionList(outList);
                        List<String> listStr = getStrngListFromRegionList(workAreaList);
                        boolean bDiff = false;
                        //数量不同即有变化
                        if (listStrNew.size() != listStr.size()) {
                            bDiff = true;
                        }
                        if (!bDiff) {
                            //看是否是包含关系
                            for (String str : listStrNew) {
                                boolean bFind = false;
                                for (String str1 : listStr) {
                                    if (str.equals(str1)) {
                                        bFind = true;
                                        break;
                                    }
                                }
                                if (!bFind) {//找不到
                                    bDiff = true;
                                    break;
                                }
                            }
                        }
                        if (bDiff) {
                            // workAreaList is replaced on the UI thread before the region data is
                            // read from it.
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The list is cleared and refilled in place rather than
                                    // reassigned, because getRegoinData and getSysFilterAreaData
                                    // read this same field.
                                    workAreaList.clear();
                                    workAreaList.addAll(outList);
                                    if (getRegoinData()) {
                                        refreshChosenRegion();
                                    }
                                    if (presenter != null) {
                                        // Reloads the list with the same null first argument and
                                        // filter as the local path.
                                        presenter.initDatas(null,mFilterBean);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * 加载系统筛选区域数据
     */
    private void getSysFilterAreaData() {
        if (bAreaSysFilter) {
            // The label is reset to "全部" and the previous filter entries are dropped before the
            // list is rebuilt.
            tv_filter_area.setText("全部");
            regionFilterList.clear();
            // regionFilterList stays empty when there is no presenter or chosenRegion has no code.
            // Otherwise the presenter fills it from that code, the task granularity and the work
            // areas.
            if (presenter != null && chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
                presenter.getRegionFilterList(regionFilterList, chosenRegion.getCode(),
                        taskInfo.f_granularity, workAreaList);
            }
        }
    }

    /**
     * 注册广播
     */
    private void initBroadcast() {
        // Registers receivers on mContext for "task.uploaded", "task.change" and "new.msg.config".
        // The add and new-message receivers are created and registered only while their field is
        // still null.
        mUploadBroadcastReceiver = new TaskUploadBroadcastReceiver();
        mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));
        if (null == mAddBroadcastReceiver) {
            mAddBroadcastReceiver = new TaskAddBroadcastReceiver();
            mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
        }

        if (configTaskNewMsgReceiver == null) {
            configTaskNewMsgReceiver = new ConfigTaskNewMsgReceiver();
            mContext.registerReceiver(configTaskNewMsgReceiver, new IntentFilter("new.msg.config"));
        }
    }

    /**
     * 初始化Recycler
     */
    private void initRecycler() {
        // The adapter chain is built once; later calls leave the existing adapters and listeners
        // unchanged.
        if (commomAdapter == null) {
            // f_remark picks the adapter mode: "zjd" gives 1, "dcwy" gives 2, and any other value
            // or a null task gives 0.
            if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                commomAdapter = new ConfigTuBanListAdapter(1, taskInfo);
            } else if (taskInfo != null && "dcwy".equals(taskInfo.f_remark)) {
                commomAdapter = new ConfigTuBanListAdapter(2, taskInfo);
            } else {
                commomAdapter = new ConfigTuBanListAdapter(0, taskInfo);
            }

            // The RecyclerView is given this wrapper, so item change notifications below go
            // through it rather than through commomAdapter.
            loadMoreAdapter = new LoadMoreAdapter(commomAdapter);
            commomAdapter.setDatas(tuben);
            commomAdapter.setOnItemClickListener(new ConfigTuBanListAdapter.OnItemClickListener() {
                @Override
                public void onSelectClick(ConfigTaskTuban data, int postion) {
                    // Flips the row's chosen flag. Deselecting a row also clears the select-all
                    // icon, while selecting a row leaves the icon as it is.
                    tuben.get(postion).setChose(!tuben.get(postion).isChose());
                    if (!tuben.get(postion).isChose()) {
                        ivAllSelect.setSelected(false);
                    }
                    int selNum = 0;
                    // The label counts chosen values in tubanMap, not in tuben.
                    for (String key : tubanMap.keySet()) {
                        ConfigTaskTuban badgeBean = tubanMap.get(key);
                        if (badgeBean.isChose()) {
                            ++selNum;
                        }
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(selNum) + "项");
                    // RecyclerView does not allow change notifications during a layout pass. If
                    // one is in progress, the notification is posted to run after it.
                    if (configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyItemChanged(postion);
                            }
                        });
                    } else {
                        loadMoreAdapter.notifyItemChanged(postion);
                    }
                }

                @Override
                public void onItemClick(ConfigTaskTuban data, int postion) {
                    // Row taps are ignored in manage mode, where rows are selected instead of
                    // opened.
                    if (commomAdapter.isManager()) {
                        return;
                    }

                    String f_id = null;
                    // Uses the value of the first field named "f_id"; a record without one stops
                    // here with a toast.
                    for (TaskField field : data.getTaskFields()) {
                        if (field.f_fieldname.equals("f_id")) {
                            f_id = (String) field.getValue();
                            break;
                        }
                    }
                    if(f_id == null){
                        ToastUtil.showMsg(mContext,"图斑的ID为NULL!");
                        return;
                    }
                    // The picture folder is CONFIG_TASK_PATH/<f_bizid>/<f_id>. It is created when
                    // absent and set as the snapshot path before the detail screen opens.
                    File dir = new File(SurveyApp.CONFIG_TASK_PATH);
                    File picDir = new File(dir.getAbsolutePath() + File.separator + taskInfo.f_bizid +
                            File.separator + f_id);
                    if(!picDir.exists()){
                        picDir.mkdirs();
                    }
                    FileUtils.setSnap_Path(picDir.getAbsolutePath());

                    //隐藏任务点列表
                    hiddenLayout();

                    // The detail screen receives the task database path
                    // CONFIG_TASK_PATH/<f_tablename>.db, and isUseNewDetail chooses which detail
                    // manager shows it.
                    String strPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                    if (taskInfo.isUseNewDetail()) {
                        mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(taskInfo, data, strPath, false, false);
                    } else {
                        mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo, data, strPath, false, false);
                    }



                }

                @Override
                public void onDeleteClick(ConfigTaskTuban data, int postion) {
                    // Any f_ismycreate field equal to 0 marks the record as issued by the system
                    // and blocks deletion. A record with no such field counts as the user's own.
                    boolean isMyCreate = true; //是否为自己创建的图斑
                    for (TaskField field : data.getTaskFields()) {
                        if (field.f_fieldname.equals("f_ismycreate") && (int) field.getValue() == 0) {
                            isMyCreate = false;
                        }
                    }
                    if (!isMyCreate) {
                        ToastUtil.showMsg(mContext, "系统下发图斑不可自行删除!");
                        return;
                    }
                    showComfrimDlg("是否确定删除？", new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            dialog.dismiss();
                            StringBuffer stringBuffer = new StringBuffer();
                            // On failure the presenter's message is shown and the list is left
                            // unchanged. On success the row at postion is removed, the whole
                            // wrapper is notified and the task count is refreshed.
                            if (!presenter.deleteConfigTaskTuban(data, stringBuffer)) {
                                ToastUtil.showMsg(mContext, stringBuffer.toString());
                            } else {
                                tuben.remove(postion);
                                loadMoreAdapter.notifyDataSetChanged();
                                refreshTaskNum();
                            }
                        }

                        @Override
                        public void setcancel(LogoffDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }

                @Override
                public void onShareClick(ConfigTaskTuban data, int postion) {
                    // The share popup is anchored to the root view of this screen.
                    showSharePopupWindow(rootView, data);
                }


                @Override
                public void onSwipedExpand() {
                    // Manage mode is refused while the search bar is visible.
                    if (view_search.getVisibility() == View.VISIBLE) {
                        ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                        return;
                    }
                    int count = 0;
                    for (String key : tubanMap.keySet()) {
                        ConfigTaskTuban bean = tubanMap.get(key);
                        if (bean.isChose()) {
                            ++count;
                        }
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(count) + "项");
                    // Entering manage mode swaps the work area bar for the manage tips, after the
                    // selection label is recounted as in onSelectClick.
                    view_work_area.setVisibility(View.GONE);
                    view_mangage_tips.setVisibility(View.VISIBLE);
                    commomAdapter.updateView(true);//此步骤首先执行
                    refreshManageView(true);
                    // Full redraw so every row picks up the manage-mode view, posted if a layout
                    // pass is running.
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
                }

                @Override
                public void onSwipedClose() {

                }
            });

            // The loading row uses item_loading. Each page request passes the current search text,
            // tuben and mFilterBean, so the next page follows the search key and filter currently
            // shown.
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            loadMoreAdapter.setLoadMore(true);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    presenter.loadMoreDatas(taskInfo, configTaskListEtKey.getText().toString(),
                            tuben, mFilterBean);
                }
            });
            configTaskListRecycler.setAdapter(loadMoreAdapter);
        }

    }


}
