/*
 * Drives the parcel list screen for one configured task. initData binds the task config, prepares
 * its database tables, sets labels and visibility, picks the region code column and creates the
 * presenter. The presenter delivers rows through onLoadMoreResult, which appends them to tuben and
 * indexes them by f_id in tubanMap so selections survive reloads. refreshData re-queries with the
 * current search text and filter, and refreshUpdate reparses the task database and swaps in the
 * new config. receiveFinished and registZyq handle online receive and work area registration, both
 * sharing the mProgress dialog, and taskInfo must be set by initData or the six-argument
 * refreshData before the others run.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.DealAndUpateHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import loadmore.LoadMoreAdapter;
import o5.i_2;
import u5.f_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ConfigTaskAutoListMgr extends BaseUIMgr {

    /**
     * Shared by registZyq and receiveFinished; registZyq nulls it after dismissing, so its next
     * call builds a fresh dialog.
     */
    private ProgressDialog mProgress;

    private RecyclerView configTaskListRecycler;
    private ViewGroup rootView;

    /**
     * Set true only when the task has a field named f_xzqdmsys; it decides whether the region
     * filter bar is shown.
     */
    private boolean bAreaSysFilter;
    private RegionEntity chosenRegion;//列表上面展示的区域

    private List<RegionEntity> regionFilterList=new ArrayList<RegionEntity>();//高级筛选选择中的区域列表

    private r5.a_2 compositeDisposable;
    private LinearLayout configTaskListBottomAdd;
    private TextView configTaskListBottomAddTv;
    private TextView configTaskListBottomUploadTv;
    private GwEditText configTaskListEtKey;
    private LinearLayout configTaskSortTime;
    private View config_new_msg_tv;
    private FilterBean mFilterBean;
    /**
     * Pending task on mHandler; hiddenLayout removes and clears it so it cannot fire after the
     * screen is hidden.
     */
    private Runnable mRunnable;
    private View sfdh;
    private View sfdhTitle;
    private TextView titleTv;
    private TextView tv_filter_area;
    private TextView tv_filter_num;
    private View tv_rest_state;
    private View tv_start_search;
    private View viewSyncStatus;
    private View view_filter_area_sys;
    private View view_mangage_tips;
    private LinearLayout view_task_tb_all;
    private LinearLayout view_task_tb_my;
    private View view_work_area;
    private View view_ytb;
    /**
     * Gates refreshFilterTips; while false, no count tip is shown.
     */
    private boolean hasFilter = false;
    private Handler mHandler = new Handler();
    /**
     * Cleared in initData right before downloadGstFile when the screenshot tab is enabled.
     */
    private List<String> processIds = new ArrayList<>();

    /**
     * Builds a new list each call holding only chosenRegion, marked chosen, or an empty list when
     * no region is chosen; it also sets the chosen flag on the stored region itself.
     */
    public List<RegionEntity> getRegionEntityList() {
        List<RegionEntity> regionEntityList=new ArrayList<>();
        if(chosenRegion!=null){
            chosenRegion.setChosen(true);
            regionEntityList.add(chosenRegion);
        }
        return regionEntityList;
    }

    /**
     * Returns the live field, so callers share the list that initData clears.
     */
    public List<RegionEntity> getRegionFilterList() {
        return regionFilterList;
    }

    @Override
    public void hiddenLayout() {
        // mContext is cast to Activity to reach the window token, so this manager must be built
        // with an Activity context.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(),0); //强制隐藏键盘

        if(rootView!=null){
            rootView.setVisibility(View.GONE);
        }
        if(mRunnable!=null){
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }


    //加载更多
    private LoadMoreAdapter loadMoreAdapter;
    private ConfigTuBanAutoListAdapter commomAdapter;
    ConfigTaskInfo taskInfo;

    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskGroupInfo> searchGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;

    private List<TaskField> taskFields;

    private ConfigTaskAutoListPresenter presenter;

    private String XZQDM;
    /**
     * Entry point for a task: stores the config and group lists, then sets up the database,
     * filter, views and presenter, in that order.
     */
    public void initData(ConfigTaskInfo configTaskInfo, List<TaskGroupInfo> listGroupInfos, List<TaskGroupInfo> searchGroupInfos,
                         List<TaskGroupInfo> filterGroupInfos, List<TaskField> taskFields,FilterBean filterBean) {
        this.taskInfo = configTaskInfo;
        this.listGroupInfos = listGroupInfos;
        this.searchGroupInfos = searchGroupInfos;
        this.filterGroupInfos = filterGroupInfos;
        this.taskFields = taskFields;
        ((MainActivity)mContext).syncMessageInTbListMgr(taskInfo.f_bizid);

        //初始化枚举数据
        EnumDataManager.init(mContext, PubDef.APP_PATH+File.separator+ "EUMN.DB");

        //业务数据库升级
        DealAndUpateHelper helper = new DealAndUpateHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", configTaskInfo);
        // The screenshot table is added only for tasks showing that tab, while the media tables
        // are added for every task.
        if (configTaskInfo.showScreenshotTab()) {
            helper.addGstTable(strErr);
        }
        helper.addMediaTables(strErr);

        // A null filterBean gets a fresh one; in both cases its field entity list is replaced by
        // an empty list, so earlier field filters are dropped.
        if (filterBean == null) {
            mFilterBean = new FilterBean();
        } else {
            mFilterBean = filterBean;
        }
        ArrayList<FilterFieldEntity> fieldEntityList=new ArrayList<>();
        mFilterBean.setFieldEntityList(fieldEntityList);

        Log.i("yk--->","开始1 "+ TimeUtil.stampToDate(System.currentTimeMillis()));

        titleTv.setText(configTaskInfo.f_bizname);
        view_task_tb_all.setVisibility(View.VISIBLE);
        view_task_tb_my.setVisibility(View.VISIBLE);
        configTaskSortTime.setVisibility(View.GONE);

        initRecycler();

        //区域筛选，行政区代码
        regionFilterList.clear();

        bAreaSysFilter=false;
        XZQDM="f_xzqdm";
        // Stops at the first match: fields [f_id, f_xzqdmsys] give bAreaSysFilter true and XZQDM
        // "f_xzqdmsys"; without that field XZQDM stays "f_xzqdm".
        for(TaskField taskField:taskFields){
            if("f_xzqdmsys".equals(taskField.f_fieldname)){
                bAreaSysFilter=true;
                XZQDM = "f_xzqdmsys";
                break;
            }
        }

        // Built only when absent, so calling initData again keeps the existing presenter unless
        // refreshUpdate has nulled it.
        if(presenter == null){
            presenter = new ConfigTaskAutoListPresenter(this, taskInfo,configTaskInfo.f_mode, SurveyApp.CONFIG_TASK_PATH + File.separator +
                    taskInfo.f_tablename + ".db", taskInfo.f_tablename,taskInfo.f_version, searchGroupInfos,taskFields);
        }

        Log.i("yk--->","开始2 "+ TimeUtil.stampToDate(System.currentTimeMillis()));
        checkWorkAreaByLocation();
        Log.i("yk--->","开始3 "+ TimeUtil.stampToDate(System.currentTimeMillis()));

        // When no lower config exists for this bizid, the new message badge keeps its previous
        // visibility.
        LownerConfigInfo lownerConfigInfo= AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(configTaskInfo.f_bizid);
        if(lownerConfigInfo!=null){
            if(lownerConfigInfo.isNewMsg==1){
                config_new_msg_tv.setVisibility(View.VISIBLE);
            }else{
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }

        //是否显示添加地块按钮
        if(configTaskInfo.f_allownew ==1){
            configTaskListBottomAdd.setVisibility(View.VISIBLE);
        }else{
            configTaskListBottomAdd.setVisibility(View.GONE);
        }

        // Labels are picked in order: f_remark "zjd" first, then the gdzldj or gdhc flags, else
        // the default parcel wording.
        if("zjd".equals(configTaskInfo.f_remark)) {
            configTaskListBottomAddTv.setText("新增宗地");
            configTaskListBottomUploadTv.setText("提交成果");
        }else if(configTaskInfo.isGdzldj() || configTaskInfo.isGdhc()){
            configTaskListBottomAddTv.setText("新增调查样点");
            configTaskListBottomUploadTv.setText("成果提交");
        }else{
            configTaskListBottomAddTv.setText("新增地块");
            configTaskListBottomUploadTv.setText("成果提交");
        }

        Log.i("yk--->","开始5 "+ TimeUtil.stampToDate(System.currentTimeMillis()));
        if(bAreaSysFilter){
            view_filter_area_sys.setVisibility(View.VISIBLE);
            tv_filter_area.setText("全部");
        }else{
            // INVISIBLE rather than GONE keeps the bar's space in the layout.
            view_filter_area_sys.setVisibility(View.INVISIBLE);
        }

        // The search button appears only when there is at least one search group.
        if(searchGroupInfos!=null&&searchGroupInfos.size()>0){
            tv_start_search.setVisibility(View.VISIBLE);
        }else{
            tv_start_search.setVisibility(View.GONE);
        }

        // Both approval views follow f_isapprove; only the value 1 shows them.
        sfdhTitle.setVisibility(configTaskInfo.f_isapprove==1?View.VISIBLE:View.GONE);
        sfdh.setVisibility(configTaskInfo.f_isapprove==1?View.VISIBLE:View.GONE);
        tv_status_tj.setText("图斑状态");
        view_ytb.setVisibility(View.VISIBLE);
        if(configTaskInfo.showScreenshotTab()) {
            processIds.clear();
            downloadGstFile();
        }
        // Only this one bizid shows the reset state view; for other tasks its visibility is left
        // unchanged.
        if("c4d62b7b-06e4-4bef-9f91-f11b043d3af6".equals(configTaskInfo.f_bizid)){
            tv_rest_state.setVisibility(View.VISIBLE);
        }

        viewSyncStatus.setVisibility(View.VISIBLE);
    }


    @Override
    protected boolean isVisible() {
        // Used by onLoadMoreResult to drop results that arrive after the screen was hidden.
        return rootView != null && rootView.getVisibility()==View.VISIBLE;
    }

    /**
     * tuben accumulates every loaded row in arrival order, and tubanMap holds the latest row
     * object per f_id.
     */
    private List<ConfigTaskTuban> tuben=new ArrayList<>();
    private Map<String,ConfigTaskTuban> tubanMap=new HashMap<>();

    /**
     * Shared error buffer filled by the database helper and regTaskZyq; registZyq's toast prints
     * whatever it holds.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Appends a page of rows and carries over selection: if row "A" was chosen on an earlier load
     * and a new "A" object arrives, the new one is marked chosen and the map then points to it.
     */
    public void onLoadMoreResult(final boolean haveMore, List<ConfigTaskTuban> list) {
        if (!isVisible() || commomAdapter == null) {
            return;
        }
        if(CollectionUtil.isNotEmpty(list)) {
            //地块保持之前的选择状态
            tuben.addAll(list);
            for (int i = 0; i < list.size(); i++) {
                String f_id = null;
                // Only the first f_id field is read; a null value leaves f_id null, so the row is
                // neither matched nor indexed.
                for (TaskField taskField : list.get(i).getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_id")) {
                        if (taskField.getValue() != null) {
                            f_id = (String) taskField.getValue();
                        }
                        break;
                    }
                }
                if (!TextUtils.isEmpty(f_id)) {
                    if (tubanMap.containsKey(f_id)) {
                        ConfigTaskTuban configTaskTuban = tubanMap.get(f_id);
                        if (configTaskTuban != null) {
                            if (configTaskTuban.isChose()) {
                                list.get(i).setChose(true);
                            }
                        }
                    }
                    tubanMap.put(f_id, list.get(i));
                }
            }
        }

        // Notifying the adapter while the RecyclerView computes layout throws, so the update is
        // posted to run after layout.
        if (configTaskListRecycler.isComputingLayout()) {
            configTaskListRecycler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyDataSetChanged();
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(haveMore);
                }
            });
        } else {
            loadMoreAdapter.notifyDataSetChanged();
            loadMoreAdapter.loadingComplete();
            loadMoreAdapter.setLoadMore(haveMore);
        }
    }

    //在线领取完成后的回调
    public void receiveFinished() {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }

                ToastUtil.showMsgInCenterLong(mContext, "在线领取成功");
                refreshTaskNum();
                for(String key:tubanMap.keySet()){
                    ConfigTaskTuban configTaskTuban=tubanMap.get(key);
                    if(configTaskTuban.isChose()){
                        configTaskTuban.setChose(false);
                    }
                }

                for(int i=0;i<tuben.size();i++){
                    if(tuben.get(i).isChose()){
                        tuben.get(i).setChose(false);
                    }
                }

                view_work_area.setVisibility(View.VISIBLE);
                view_mangage_tips.setVisibility(View.GONE);
                // Redraws the rows out of manage mode so their selection state is no longer shown.
                commomAdapter.updateView(false);
                refreshManageView(false);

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
        });
    }

    /**
     * Skipped while a load-more is running so two queries do not overlap; otherwise paging is
     * turned off and the presenter reloads from the first page.
     */
    public void refreshData() {
        //上拉加载中不刷新
        if (loadMoreAdapter.isLoading()) {
            return;
        }
        refreshTaskNum();

        loadMoreAdapter.setLoadMore(false);

        // With no search box, the query runs with a null key; otherwise the current text is used.
        if(configTaskListEtKey==null) {
            if(presenter!=null) {
                presenter.initDatas(null, mFilterBean);
            }
        }else{
            if(presenter!=null){
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        }

        // Same badge update as initData, so a refresh picks up new messages.
        LownerConfigInfo lownerConfigInfo= AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        if(lownerConfigInfo!=null){
            if(lownerConfigInfo.isNewMsg==1){
                config_new_msg_tv.setVisibility(View.VISIBLE);
            }else{
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only stores the new config and creates a presenter if none exists; it neither reloads rows
     * nor updates views.
     */
    public void refreshData(ConfigTaskInfo configTaskInfo, List<TaskGroupInfo> listGroupInfos, List<TaskGroupInfo> searchGroupInfos,
                List<TaskGroupInfo> filterGroupInfos, List<TaskField> taskFields, FilterBean filterBean) {
        this.taskInfo = configTaskInfo;
        this.listGroupInfos = listGroupInfos;
        this.searchGroupInfos = searchGroupInfos;
        this.filterGroupInfos = filterGroupInfos;
        this.taskFields = taskFields;

        if(presenter == null){
            presenter = new ConfigTaskAutoListPresenter(this, taskInfo,taskInfo.f_mode, SurveyApp.CONFIG_TASK_PATH + File.separator +
                    taskInfo.f_tablename + ".db", taskInfo.f_tablename,taskInfo.f_version, searchGroupInfos,taskFields);
        }
    }

    private TextView tv_status_tj;



    @SuppressLint("SetTextI18n")
    public void refreshFilterTips(int num) {
            if (hasFilter) {
                tv_filter_num.setText("共筛选出" + num + "条");
                tv_filter_num.setVisibility(View.VISIBLE);

                // 2秒后隐藏筛选结果提示
                compositeDisposable.c(i_2.G(2L,TimeUnit.SECONDS)
                        .y(q5.a_2.a()).B(new f_2<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                tv_filter_num.setVisibility(View.GONE);
                            }
                    }));
            }
    }


    /**
     * Reparses the task database and rebinds the config; an empty or null parse returns with
     * nothing changed.
     */
    public void refreshUpdate() {
        //重新解析
        final String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";

        final Map<ConfigTaskInfo, List<TaskField>> map = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
        if (map == null || map.size() == 0) {
            return;
        }


        final ConfigTaskGroupHelper helper = new ConfigTaskGroupHelper(dbPath,taskInfo.f_tablename);
        final List<TaskGroupInfo> listGroupInfos = helper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
        final List<TaskGroupInfo> filterGroupInfos = helper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
        final List<TaskGroupInfo> searchGroupInfos = helper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);

        // Nulled so the posted refreshData builds a new presenter from the reparsed fields rather
        // than keeping the old one.
        presenter = null;

        // 只处理第一个任务配置
        Iterator<ConfigTaskInfo> iterator = map.keySet().iterator();
        // Only the first config returned by the iterator is used; any others in the map are
        // ignored.
        if (iterator.hasNext()) {
            final ConfigTaskInfo configTaskInfo = iterator.next();

            // The data manager is registered for the new fields before the UI thread swaps in the
            // config.
            ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, dbPath, taskInfo.f_tablename, map.get(configTaskInfo));

            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshData(configTaskInfo, listGroupInfos, searchGroupInfos,
                            filterGroupInfos, map.get(configTaskInfo),  mFilterBean);
                }
            });
        }

    }

    /**
     * Requires online login, a network connection and a bound task, and shows a toast or returns
     * silently otherwise.
     */
    public void registZyq(final String zyqId) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (taskInfo == null) {
            return;
        }

        if (mProgress == null) {
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgress.setTitle("正在申请");
        mProgress.show();

        // regTaskZyq runs on the calling thread, so the dialog shows before it and is dismissed
        // inside the posted runnable.
        final boolean isSeccess = mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, zyqId, strErr);

        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                    mProgress = null;
                }

                // Both toasts append strErr, so any text already in the buffer is shown along with
                // this result.
                if (isSeccess) {
                    ToastUtil.showMsgInCenterLong(mContext, "申请作业区成功，请等待审核！" + strErr.toString());
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "注册任务区失败!" + strErr.toString());
                }
            }
        });
    }
}
