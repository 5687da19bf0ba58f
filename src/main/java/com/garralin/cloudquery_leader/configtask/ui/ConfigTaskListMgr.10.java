/*
 * Drives the screen that lists the parcels of one configured task. initData binds the task,
 * creates a presenter on that task's own database file, and sets the buttons and filter areas by
 * task type. The presenter sends pages back through onLoadMoreResult, which appends them to tuben
 * and indexes them by their f_id value in tubanMap so that selection survives a reload. A back
 * press first leaves manage mode, then closes an open popup, and only then tears down the screen;
 * destroyLayout releases subscriptions, the pending runnable and cached lists. initData must run
 * before refreshData, which reads taskInfo and uses the presenter.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanListAdapter;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import loadmore.LoadMoreAdapter;
import disposable.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigTaskListMgr extends BaseUIMgr {
    /**
     * Task whose parcels are shown; set by initData, so getBizId returns null before the first
     * call.
     */
    ConfigTaskInfo taskInfo;
    private ViewGroup rootView;
    private LinearLayout configTaskListBottomAdd;//新增按钮
    private TextView configTaskListBottomAddTv;
    private TextView configTaskListBottomUploadTv;//提交成果Tv
    private LinearLayout configTaskListManageUav;//管理布控球
    private LoadMoreAdapter loadMoreAdapter;//加载更多
    private ConfigTuBanListAdapter commomAdapter;
    private ConfigTaskListPresenter presenter;
    private RecyclerView configTaskListRecycler;
    private LinearLayout configTaskSortTime;//排序
    /**
     * Every loaded parcel in arrival order; each page from onLoadMoreResult is appended, including
     * parcels that have no usable f_id.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * Parcels keyed by their f_id value; when a reloaded page brings the same id, the newer object
     * replaces the older one here, while the older one stays in tuben.
     */
    private Map<String, ConfigTaskTuban>  tubanMap = new HashMap<>();//<id，地块对象>
    private List<TaskField> taskFields;
    private GwEditText configTaskListEtKey;
    private TextView titleTv;
    private PopupWindow popupWindow;//popup窗口
    private CompositeDisposable compositeDisposable;

    private View ly_title_zjd_tdyt;
    private View ly_content_zjd_tdyt;

    private View ly_title_zjd_qlrlx;
    private View ly_content_zjd_qlrlx;

    private ProgressDialog mProgress;//下发加载进度

    private View view_mangage_tips;//管理模式底部提示
    private View view_work_area;//工作区切换和搜索

    private List<View> dczfFilterViews = new ArrayList<>();//多测禁测
    private List<String> dczfFilterStr = new ArrayList<>();//多测禁测
    /**
     * Never left null by initData, which substitutes an empty FilterBean, so refreshData passes a
     * real filter once initData has run; destroyLayout resets it to null.
     */
    private FilterBean mFilterBean;

    private RelativeLayout view_task_tb_all;
    private RelativeLayout view_task_tb_my;
    private ImageView ivAllSelect;

    private View view_filter_area_sys;
    private TextView tv_filter_area;
    private View config_new_msg_tv;
    private PopupWindow areaPopupWindow;//区域筛选popup窗口
    private List<RegionEntity> regionEntityList = new ArrayList<>();// 行政区域编码列表
    private RegionEntity chosenRegion;
    private List<RegionEntity> regionFilterList = new ArrayList<>();// 区域过滤列表，用于查询
    private List<RegionEntity> workAreaList = new ArrayList<>();
    /**
     * True only when the task's fields include f_xzqdmsys; it also decides whether the area filter
     * row is shown.
     */
    private boolean bAreaSysFilter;//用于判断当前任务，行政区域的编码值要不要做筛选
    /**
     * Name of the area code column: "f_xzqdm" by default, switched to "f_xzqdmsys" by initData
     * when the task has that field.
     */
    private String XZQDM;

    /**
     * Created without a Looper argument, so it posts to the thread that built this manager;
     * mRunnable is removed on hide and on destroy so it cannot fire afterwards.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable;

    private Set<String> areaHasChecked = new ArraySet<>();

    /**
     * Back is handled in layers and each press does only one thing: leave manage mode and stay on
     * screen, or dismiss the list popup, or dismiss the area popup. Only when none of these
     * applies is the screen closed.
     */
    @Override
    public void backBtnClick() {
        if (commomAdapter.isManager()) {
            view_work_area.setVisibility(View.VISIBLE);
            view_mangage_tips.setVisibility(View.GONE);
            commomAdapter.updateView(false);
            refreshManageView(false);
            // RecyclerView throws IllegalStateException if notified during a layout pass, so the
            // refresh is posted to run after the pass.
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
        } else if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        } else if (areaPopupWindow != null && areaPopupWindow.isShowing()) {
            areaPopupWindow.dismiss();
            return;
        } else {
            // The daily task list beneath is refreshed before this screen is removed, so it shows
            // current data when it reappears.
            if (mUiMgr.getDailyTaskListMgr().isLayoutInStack()) {
                mUiMgr.getDailyTaskListMgr().refreshData();
            }
            super.backBtnClick();
            destroyLayout();
            ((MainActivity) mContext).showMap();


        }
    }

    @Override
    public void destroyLayout() {
        // Hides the soft keyboard through the decor view's window token, so it does not stay open
        // over the map.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(),0);
        if (rootView != null) {
            // Nulling rootView makes isVisible report false and releases the view tree.
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        if(compositeDisposable!=null)
        {
            // Disposing cancels the subscriptions this screen still holds, so none deliver results
            // to a torn-down screen.
            compositeDisposable.dispose();
            compositeDisposable = null;
        }

        mFilterBean = null;
        dczfFilterStr.clear();
        dczfFilterViews.clear();

        unregistBroadcast();

        // Clearing the presenter matters because initData only builds one when it is null; without
        // this, the next task would reuse the previous task's database.
        if (presenter != null) {
            presenter = null;
        }

        if (commomAdapter != null) {
            commomAdapter = null;
        }

        if(tubanMap!=null)
        {
            tubanMap.clear();
        }

        if(regionEntityList!=null)
        {
            regionEntityList.clear();
        }
        if(workAreaList != null){
            workAreaList.clear();
        }
        // Stops any scheduled runnable before the screen goes away.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }

        if(areaHasChecked != null){
            areaHasChecked.clear();
        }
    }


    public String getBizId() {
        return taskInfo == null ? null : taskInfo.f_bizid;
    }

    /**
     * Returns a new list holding at most the one chosen region, already flagged as chosen; it is
     * empty when no region is chosen. The flag is set on the shared chosenRegion object itself.
     */
    public List<RegionEntity> getRegionEntityList() {
        List<RegionEntity> chosenList = new ArrayList<>();
        if(chosenRegion != null){
            chosenRegion.setChosen(true);
            chosenList.add(chosenRegion);
        }
        return chosenList;
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect later queries;
     * initData empties it.
     */
    public List<RegionEntity> getRegionFilterList() {
        return regionFilterList;
    }

    /**
     * Unlike destroyLayout, this keeps the views, presenter and loaded data, so the screen can be
     * shown again as it was; only the keyboard and the pending runnable are dealt with.
     */
    @Override
    public void hiddenLayout() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(),0);
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * INVISIBLE and GONE both count as not visible; only VISIBLE returns true.
     */
    @Override
    protected boolean isVisible() {
        if (rootView != null) {
            if (rootView.getVisibility() == View.VISIBLE) {
                return true;
            } else {
                return false;
            }
        } else return false;
    }



    public void initData(ConfigTaskInfo taskInfo, List<TaskField> taskFields, FilterBean mFilterBean) {
        this.taskInfo = taskInfo;
        this.taskFields = taskFields;

        ((MainActivity)mContext).syncMessageInTbListMgr(taskInfo.f_bizid);

        // Opens the enum lookup database kept in the app folder.
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");
        if (mFilterBean == null)
            this.mFilterBean = new FilterBean();
        else
            this.mFilterBean = mFilterBean;

        Log.i("yk--->", "开始1" + System.currentTimeMillis());

        titleTv.setText(taskInfo.f_bizname);
        initRecycler();
        // A presenter left from an earlier call is kept; a new one is built for this task only
        // after destroyLayout has cleared the old one.
        if (presenter == null) {
            presenter = new ConfigTaskListPresenter(this,
                    taskInfo.f_mode,
                    SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                    taskInfo.f_tablename,
                    taskFields);
        }
        regionFilterList.clear();
        bAreaSysFilter = false;
        XZQDM = "f_xzqdm";
        // Chooses the area code column. For example, fields [f_id, f_xzqdmsys] give bAreaSysFilter
        // true and XZQDM "f_xzqdmsys"; without that field the defaults set just above remain.
        for(TaskField field : taskFields){
            if("f_xzqdmsys".equals(field.f_fieldname)){
                bAreaSysFilter = true;
                XZQDM = "f_xzqdmsys";
                break;
            }
        }

        refreshTaskGdzldjCjsj();
        refreshTaskGdzldjState();
        checkWorkAreaByLocation(true);

        view_task_tb_all.setVisibility(View.VISIBLE);
        view_task_tb_my.setVisibility(View.VISIBLE);
        configTaskSortTime.setVisibility(View.GONE);

        // 地块是否有更新的消息
        LownerConfigInfo curBgth = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        // With no lower-level record for this task, the new-message badge keeps its current
        // visibility.
        if (curBgth != null) {
            if (curBgth.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }

        // The add button appears only when f_allownew is exactly 1.
        if (taskInfo.f_allownew == 1) {
            configTaskListBottomAdd.setVisibility(View.VISIBLE);
        }else{
            configTaskListBottomAdd.setVisibility(View.GONE);
         }

        // Tasks marked "zjd" get their own button texts and show the land-use and holder-type
        // filter sections. Other tasks hide those sections. The two sample-point task kinds also
        // hide UAV management, and every remaining kind shows it.
        if ("zjd".equals(taskInfo.f_remark)) {
            configTaskListBottomAddTv.setText("新增宗地");
            configTaskListBottomUploadTv.setText("提交成果");
            ly_title_zjd_tdyt.setVisibility(View.VISIBLE);
            ly_content_zjd_tdyt.setVisibility(View.VISIBLE);

            ly_title_zjd_qlrlx.setVisibility(View.VISIBLE);
            ly_content_zjd_qlrlx.setVisibility(View.VISIBLE);
        } else {
            if(taskInfo.isGdzldj()||taskInfo.isGdhc()){
                if (taskInfo.isGdzldj()) {
                    configTaskListBottomAddTv.setText("新增调查样点");
                } else if(taskInfo.isGdhc()){
                    configTaskListBottomAddTv.setText("新增核查样点");
                }
                configTaskListManageUav.setVisibility(View.GONE);
            }else {
                configTaskListBottomAddTv.setText("新增地块");
                configTaskListManageUav.setVisibility(View.VISIBLE);
            }


            configTaskListBottomUploadTv.setText("成果提交");
            ly_title_zjd_tdyt.setVisibility(View.GONE);
            ly_content_zjd_tdyt.setVisibility(View.GONE);

            ly_title_zjd_qlrlx.setVisibility(View.GONE);
            ly_content_zjd_qlrlx.setVisibility(View.GONE);
        }
        Log.i("yk--->", "开始5" + System.currentTimeMillis());

        if(bAreaSysFilter){
            view_filter_area_sys.setVisibility(View.VISIBLE);
            tv_filter_area.setText("全部");
        }else{
            // INVISIBLE rather than GONE keeps the filter row's space, so the layout does not
            // shift between task types.
            view_filter_area_sys.setVisibility(View.INVISIBLE);
        }
        refreshGuangxiData();
        refreshTaskZjdYwbh();
    }

    /**
     * For each parcel in the page, the f_id field is looked up. A parcel with an empty or missing
     * id is shown but not indexed, so its selection is not carried over. An indexed parcel becomes
     * chosen if the object stored under the same id was chosen, or if manage mode is on with
     * select-all active. For example, if "A" was ticked and a reload returns "A", the new "A" is
     * ticked and replaces the old entry. A non-String f_id value throws ClassCastException.
     */
    public void onLoadMoreResult(boolean haveMore, List<ConfigTaskTuban> tubanList) {
        if (CollectionUtil.isNotEmpty(tubanList)) {
            this.tuben.addAll(tubanList);

            for (int i = 0; i < tubanList.size(); i++) {
                ConfigTaskTuban tuban = null;
                String id = null;
                List<TaskField> tbFields = tubanList.get(i).getTaskFields();
                for (TaskField tbField : tbFields) {
                    if(tbField.f_fieldname.equals("f_id")){
                        id = tbField.getValue() == null ? null : (String) tbField.getValue();
                        break;
                    }
                }
                if(!TextUtils.isEmpty(id)) {
                    // 保留已选中状态
                    if (tubanMap.containsKey(id)) {
                        tuban = tubanMap.get(id);
                        if (tuban != null && tuban.isChose()) {
                            tubanList.get(i).setChose(true);
                        }
                    }
                    if ((commomAdapter.isManager()) && ivAllSelect.isSelected()) {
                        tubanList.get(i).setChose(true);
                    }
                    tubanMap.put(id, tubanList.get(i));
                }
            }
        }
        // The three adapter calls stay together and in this order whether run now or posted, so
        // the load-more state matches the data just shown.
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

    /**
     * May be called from any thread; all of the work is moved to the UI thread because it touches
     * views.
     */
    public void receiveFinished() {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }

                ToastUtil.showMsgInCenterLong(mContext, "在线领取成功");

                refreshTaskNum();

                // Both collections are cleared because, after a reload, tuben can still hold the
                // older objects that the map replaced, and those may still be ticked.
                for (String bhm : tubanMap.keySet()) {
                    ConfigTaskTuban tuban = tubanMap.get(bhm);
                    if (tuban.isChose()) {
                        tuban.setChose(false);
                    }
                }

                for (int i = 0; i < tuben.size(); i++) {
                    if (tuben.get(i).isChose()) {
                        tuben.get(i).setChose(false);
                    }
                }

                // Leaves manage mode in the same way as the back button, after a successful
                // receive.
                view_work_area.setVisibility(View.VISIBLE);
                view_mangage_tips.setVisibility(View.GONE);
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
     * Restarts loading from the first page: load-more is enabled again, and the presenter receives
     * the current search text, or null when the search box is not bound. Nothing loads if
     * destroyLayout has cleared the presenter.
     */
    public void refreshData() {
        checkWorkAreaByLocation(false);
        refreshTaskNum();


        loadMoreAdapter.setLoadMore(true);
        if (configTaskListEtKey == null) {
            if (presenter != null) {
                presenter.initDatas(null, mFilterBean);
            }
        } else {
            if (presenter != null) {
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        }

        // Checks the new-message badge again, as initData does.
        LownerConfigInfo curBgth = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        if (curBgth != null) {
            if (curBgth.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }
    }

}
