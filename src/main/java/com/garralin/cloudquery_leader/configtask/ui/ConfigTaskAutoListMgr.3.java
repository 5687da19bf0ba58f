/*
 * Drives the screen that lists the ConfigTaskTuban records of one ConfigTaskInfo task. It wires
 * taps on the title bar, search bar, filter panel, "all/mine" tabs and management toolbar to a
 * ConfigTaskAutoListPresenter, which reloads the list. Shared state holds the filter and
 * selection: mFilterBean is the committed filter, filterViews and configFilterAdapter hold the
 * filter panel's unsaved draft, and tubanMap records which rows are chosen. Management actions
 * (delete, UAV handoff, online claim) read the chosen rows from tubanMap. Long network calls run
 * through ThreadUtil on a worker thread and hop back to the UI thread for dialogs and toasts.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog2;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import loadmore.LoadMoreAdapter;

/**
 * Screen manager built on BaseUIMgr. It uses mContext, mApp and mUiMgr without declaring them, so
 * they come from the base class.
 */
public class ConfigTaskAutoListMgr extends BaseUIMgr {

    private TextView configTaskListTvSearch;
    private LinearLayout configTaskSortTime;
    private SwipeRefreshLayout swipeRefreshLayout;//数据刷新类
    private GwEditText configTaskListEtKey;

    private TextView reset;
    private TextView ok;
    private LinearLayout configTaskFilter;
    private View iv_manage;

    private LinearLayout view_task_tb_all;
    private LinearLayout view_task_tb_my;

    private TextView tv_sel_num;
    private LinearLayout configTaskListManageDel;
    private LinearLayout configTaskListManageUav;
    private LinearLayout configTaskListManageReceive;

    /**
     * Task whose records are listed. f_remark "zjd" selects zjd-specific defaults, f_configinfo
     * holds list-display JSON, f_tablename names the local group database, and f_bizid is sent
     * with online claim requests.
     */
    ConfigTaskInfo taskInfo;


    private RecyclerView configTaskListRecycler;
    /**
     * Adapter notified to redraw after management mode toggles; see the deferred-notify pattern in
     * the manage and UAV handlers.
     */
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Row adapter. updateView(true/false) switches checkbox management mode, and isManager() is
     * read back so that tab switches keep the current mode.
     */
    private ConfigTuBanAutoListAdapter commomAdapter;


    /**
     * Created lazily on the first claim and reused for each later claim step; it is retitled and
     * dismissed only from UI-thread runnables.
     */
    private ProgressDialog mProgress;


    /**
     * Field definitions of the task, passed to the map screen and sent to the upload screen as the
     * fields of an otherwise empty ConfigTaskTuban.
     */
    private List<TaskField> taskFields;
    /**
     * Passed to the upload activity as a Serializable extra.
     */
    private List<TaskGroupInfo> listGroupInfos;
    /**
     * Only used to build the search box hint when search opens.
     */
    private List<TaskGroupInfo> searchGroupInfos;

    private LinearLayout configTaskListBottomAdd;
    private LinearLayout configTaskListBottomUpload;

    private LinearLayout titleBack;


    /**
     * Toggle TextViews in the filter panel. Each view's trimmed text is the filter string stored
     * in mFilterBean, so texts must be unique for the restore loop to select the right view.
     */
    private List<View> filterViews = new ArrayList<>();
    /**
     * Rebuilt from the selected toggles each time the filter is confirmed, then handed to
     * mFilterBean.
     */
    private List<String> filterStr = new ArrayList<>();
    /**
     * Full-screen filter overlay. Hiding it by tapping the background does not commit the draft.
     */
    private FrameLayout filterFrame;
    /**
     * Holds the draft field-value selection (treeSel flags) while the panel is open. It is filled
     * from a copy of mFilterBean's entities on open and copied back on confirm.
     */
    private ConfigFilterAdapter configFilterAdapter;

    private View view_search;
    private View tv_start_search;
    private View tv_cancel_search;
    private View view_title_right;

    private ConfigTaskAutoListPresenter presenter;
    private View title_layout;

    private LinearLayout lyTitleStatus;  //顶部右上-状态筛选
    private LinearLayout lyContentStatus;  //顶部右上-状态筛选
    private ImageView ivLevelStatus;

    private LinearLayout lyTitleStatusTj;  //顶部右上-条件筛选
    private LinearLayout lyContentStatusTj;  //顶部右上-条件筛选
    private ImageView ivLevelStatusTj;

    /**
     * Shown in place of the work-area header while management mode is on.
     */
    private View view_mangage_tips;

    private View view_work_area;  //顶部左上 工作区域
    private View ly_title_area;  //顶部左上 工作区域
    private ImageView iv_level_area;
    private RecyclerView recycler_filter_area;

    private View view_filter_area_sys;  //顶部右上 工作区域
    private View view_chosen_area;  //顶部左上 工作区域
    private ImageView iv_chosen_area;

    private View tv_rest_state;
    private View viewSyncStatus;
    /**
     * Committed filter state. It may stay null until the "mine" tab creates one; while it is null
     * the filter panel refuses to open.
     */
    private FilterBean mFilterBean;
    /**
     * Loaded records. Their chosen flags are cleared along with tubanMap's after a UAV handoff.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * Records keyed by string. isChose() marks a row as selected, and the selection count, UAV
     * handoff and online claim all read the chosen set from here.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    /**
     * Region list handed to the map screen together with the task and fields.
     */
    private List<RegionEntity> regionFilterList = new ArrayList<>();


    /**
     * Registers every click, refresh and clear listener on the screen. swipeRefreshLayout and the
     * other views are dereferenced at once, so they must be assigned before this runs. presenter,
     * the adapters, taskInfo and mFilterBean are read only when a listener fires.
     */
    private void bindClick() {

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides this list first, then shows the map screen and gives it the same task,
                // fields and region filter.
                hiddenLayout();
                mUiMgr.getConfigTaskTubanMapMgr().showLayout();
                mUiMgr.getConfigTaskTubanMapMgr().setData(taskInfo, taskFields, regionFilterList);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads with whatever key is currently typed and the committed
                // filter, so a refresh keeps both the search and the filters.
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        });

        configTaskListBottomUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ConfigTaskUploadActivity.class);
                intent.putExtra("taskInfo", taskInfo);
                // The record built here carries only the field definitions, as a template for the
                // upload screen.
                ConfigTaskTuban taskTuban = new ConfigTaskTuban();
                taskTuban.setTaskFields(taskFields);
                intent.putExtra("taskTuban", taskTuban);
                intent.putExtra("filterSql", getFilterSql());
                // The cast throws ClassCastException if the list's runtime class is not
                // Serializable; putExtra needs a Serializable value.
                intent.putExtra("listGroupInfos", (Serializable) listGroupInfos);
                mContext.startActivity(intent);
            }
        });

        configTaskListBottomAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String f_remark = taskInfo.f_remark;
                if ("zjd".equals(f_remark)) {
                    addTuban("");
                } else {
                    addTuban("");
                }
            }
        });


        configTaskListTvSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Search needs a non-empty key. An empty box shows a toast and sends no query;
                // clearing the box is handled by the clear listener below.
                final String key = configTaskListEtKey.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    ToastUtil.showMsg(mContext, "请输入搜索的内容");
                    return;
                }

                // Keyed search goes through searchDatas with the task, while plain reloads use
                // initDatas.
                presenter.searchDatas(taskInfo, key, mFilterBean);
            }
        });

        configTaskListEtKey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                // Clearing the box reloads with a null key but keeps the committed filter.
                presenter.initDatas(null, mFilterBean);
            }
        });

        configTaskSortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeSortType();
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only changes the draft: toggle selections and treeSel flags are cleared,
                // mFilterBean is untouched, and nothing reloads until OK is pressed.
                for (View view : filterViews) {
                    view.setSelected(false);
                }
                if (configFilterAdapter.getDatas() != null && configFilterAdapter.getDatas().size() > 0) {
                    for (FilterFieldEntity fieldEntity : configFilterAdapter.getDatas()) {
                        for (SelectEnumDomain domain : fieldEntity.getValues()) {
                            domain.setTreeSel(false);
                        }
                    }
                    // Redrawn only when there are entities to clear.
                    configFilterAdapter.notifyDataSetChanged();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the filter list from the selected toggles only. For example, if toggles
                // "我的" and "下发" are selected, filterStr becomes those two trimmed strings.
                filterStr.clear();
                for (View view : filterViews) {
                    if (view.isSelected()) {
                        TextView tv = (TextView) view;
                        String tvStr = tv.getText().toString().trim();
                        filterStr.add(tvStr);
                    }
                }
                // mFilterBean is non-null here because the panel only opens when it is set.
                mFilterBean.setFilters(filterStr);

                //关闭并存储筛选设置
                filterFrame.setVisibility(View.GONE);

                List<FilterFieldEntity> fieldEntities = configFilterAdapter.getDatas();
                // The committed filter keeps the list returned by copyFilterFieldEntityList rather
                // than the adapter's own list, so draft edits after reopening start from what was
                // saved.
                List<FilterFieldEntity> list = copyFilterFieldEntityList(fieldEntities);
                mFilterBean.setFieldEntityList(list);

                // Reloads with the current key so a confirmed filter does not drop an active
                // search.
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                //刷新筛选视图
                refreshFilterView();
            }
        });

        filterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A background tap closes the panel without saving. The next open reloads the
                // draft from mFilterBean, which discards these edits.
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
            }
        });

        configTaskFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only when the panel is hidden and a committed filter exists.
                if (filterFrame.getVisibility() == View.GONE && mFilterBean != null) {


                    // Clears every toggle first so only the committed strings end up selected.
                    for (View view : filterViews) {
                        view.setSelected(false);
                    }
                    // This local list hides the filterStr field and reads the committed strings
                    // instead.
                    List<String> filterStr = mFilterBean.getFilters();
                    if (filterStr != null && filterStr.size() > 0) {
                        for (String str : filterStr) {
                            for (View view : filterViews) {
                                TextView tv = (TextView) view;
                                String tvStr = tv.getText().toString().trim();
                                // Matching uses trimmed view text, and the inner loop stops at the
                                // first match. For example, stored ["A"] with views "A","B"
                                // selects only "A".
                                if (str.equals(tvStr)) {
                                    view.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }

                    List<FilterFieldEntity> fieldEntities = mFilterBean.getFieldEntityList();
                    // The adapter edits a copy, so changes made before confirming stay out of
                    // mFilterBean.
                    List<FilterFieldEntity> list = copyFilterFieldEntityList(fieldEntities);
                    configFilterAdapter.setDatas(list);
                    filterFrame.setVisibility(View.VISIBLE);
                }
            }
        });

        iv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Management mode is refused while the search bar is open.
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }

                // Counts rows already chosen in tubanMap for the header label. For example, 3
                // chosen rows gives "已选择3项".
                int count = 0;
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban tuban = tubanMap.get(key);
                    if (tuban.isChose()) count++;
                }
                tv_sel_num.setText("已选择" + count + "项");

                view_work_area.setVisibility(View.GONE);
                iv_manage.setVisibility(View.GONE);
                view_mangage_tips.setVisibility(View.VISIBLE);

                commomAdapter.updateView(true);
                refreshManageView(true);
                // RecyclerView throws IllegalStateException if the adapter is notified while it
                // computes a layout, so the notify is posted until the layout pass ends.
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

        //全部 我的 切换
        view_task_tb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the tab actually changes, so tapping the active tab does not
                // reload.
                if (!view_task_tb_all.isSelected()) {
                    view_task_tb_all.setSelected(true);
                    view_task_tb_all.setBackground(mContext.getDrawable(R.drawable.taskall_selected_shape));
                    view_task_tb_my.setSelected(false);
                    view_task_tb_my.setBackground(mContext.getDrawable(R.drawable.taskmy_unselected_shape));


                    // Leaving "mine" removes the "我的" filter string. Other filter strings stay,
                    // and nothing changes when mFilterBean is null.
                    if (mFilterBean != null && CollectionUtil.isNotEmpty(mFilterBean.getFilters()) &&
                        mFilterBean.getFilters().contains("我的")) {
                        mFilterBean.getFilters().remove("我的");
                    }

                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    // Keeps the management toolbar in whatever mode the adapter is in after the
                    // reload.
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });

        view_task_tb_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!view_task_tb_my.isSelected()) {
                    view_task_tb_my.setSelected(true);
                    view_task_tb_my.setBackground(mContext.getDrawable(R.drawable.taskmy_selected_shape));
                    view_task_tb_all.setSelected(false);
                    view_task_tb_all.setBackground(mContext.getDrawable(R.drawable.taskall_unselected_shape));


                    // Switching to "mine" makes sure "我的" is in the filter list. A null bean gets
                    // a new bean whose only filter is "我的".
                    if (mFilterBean == null) {
                        mFilterBean = new FilterBean();
                        List<String> filterList = new ArrayList<>();
                        filterList.add("我的");
                        mFilterBean.setFilters(filterList);
                    } else {
                        // An existing list gains "我的" once and loses "下发", because the two filters
                        // are not combined. For example, ["下发"] becomes ["我的"].
                        if (!CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                            if (!mFilterBean.getFilters().contains("我的")) {
                                mFilterBean.getFilters().add("我的");
                            }
                            //筛选我的时去掉下发
                            if (mFilterBean.getFilters().contains("下发")) {
                                mFilterBean.getFilters().remove("下发");
                            }
                        } else {
                            // An empty filter list (as CollectionUtil.isEmpty judges it) is
                            // replaced by a new list holding only "我的".
                            List<String> filterList = new ArrayList<>();
                            filterList.add("我的");
                            mFilterBean.setFilters(filterList);
                        }
                    }

                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });


        configTaskListManageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to deleteTuben, which works on the current selection.
                deleteTuben();

            }
        });

        configTaskListManageUav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the chosen rows from tubanMap. With none chosen, the handler only shows
                // a toast.
                final List<ConfigTaskTuban> tubens = new ArrayList<>();
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban tuban = tubanMap.get(key);
                    if (tuban.isChose()) tubens.add(tuban);
                }
                if (CollectionUtil.isNotEmpty(tubens)) {
                    //获取列表显示字段名
                    String fieldname = null;
                    if (taskInfo != null) {
                        if (!TextUtils.isEmpty(taskInfo.f_configinfo)) {
                            try {
                                // A parse failure is printed and leaves fieldname null, which
                                // falls through to the default below.
                                ListShowConfigInfo configInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                if (configInfo != null && configInfo.getList() != null) {
                                    fieldname = configInfo.getList().getFieldname();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ConfigTaskGroupFactory factory = ConfigTaskGroupFactory.getFactory();
                            // The database path is CONFIG_TASK_PATH joined with
                            // "<f_tablename>.db", and the helper is used only if it exists and
                            // reports its group table present.
                            ConfigTaskGroupHelper configTaskGroupHelper =
                                factory.getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename);
                            if (configTaskGroupHelper != null && configTaskGroupHelper.checkGroupExist()) {
                                List<TaskGroupInfo> mTopGroupInfos = configTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                if (CollectionUtil.isNotEmpty(mTopGroupInfos)) {
                                    // Takes f_filedname of the first LIST group, which is the
                                    // lowest in ascending order.
                                    fieldname = mTopGroupInfos.get(0).f_filedname;
                                }
                            }
                        }
                    }
                    // Fallback when no field name was found: "f_tbbh" for zjd tasks, otherwise
                    // "f_tbmc".
                    if (TextUtils.isEmpty(fieldname)) fieldname = "zjd".equals(taskInfo.f_remark) ? "f_tbbh" : "f_tbmc";

                    // Only zjd tasks pass a non-empty default category to the UAV call.
                    String defaultCategory = "zjd".equals(taskInfo.f_remark) ? String.valueOf(201) : "";
                    UAVutil.callUAV(mContext, tubens, fieldname, defaultCategory, taskInfo, new UAVutil.AfterGotoApp() {
                        @Override
                        public void afterGotoApp() {
                            // When the user returns from the other app, the chosen flags are
                            // cleared in tubanMap and in the tuben list, and management mode is
                            // switched off.
                            for (String key : tubanMap.keySet()) {
                                ConfigTaskTuban tuban = tubanMap.get(key);
                                if (tuban.isChose()) {
                                    tuban.setChose(false);
                                }
                            }

                            for (ConfigTaskTuban tuban : tuben) {
                                if (tuban.isChose()) {
                                    tuban.setChose(false);
                                }
                            }

                            view_work_area.setVisibility(View.VISIBLE);
                            view_mangage_tips.setVisibility(View.GONE);
                            commomAdapter.updateView(false);
                            refreshManageView(false);
                            // Same deferred notify as in the manage handler, for a layout pass
                            // that is still running.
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
                } else ToastUtil.showMsgInCenterLong(mContext, "请勾选图斑");
            }
        });

        configTaskListManageReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Claiming needs both a live network connection and an online login; either check
                // failing shows a toast and stops.
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }

                // Shared by the worker and UI runnables below; the survey logic calls write
                // failure text into it, and the failure toasts show it.
                final StringBuffer errorMsg = new StringBuffer();
                final List<ConfigTaskTuban> receiveTubanList = new ArrayList<>();
                boolean hasChosed = false;
                // Only chosen rows that are not already the user's are claimed. hasChosed records
                // whether anything was chosen at all, so the final toast can tell the two empty
                // cases apart.
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban tuban = tubanMap.get(key);
                    if (tuban.isChose()) {
                        boolean isMy = false;
                        // Ownership comes from the first field named f_ismy or f_ismycreate, where
                        // a non-zero Integer value means the row is already mine. A row with
                        // neither field counts as not mine.
                        for (TaskField field : tuban.getTaskFields()) {
                            if ("f_ismy".equals(field.f_fieldname) ||
                                "f_ismycreate".equals(field.f_fieldname)) {
                                isMy = (Integer) field.getValue() != 0;
                                break;
                            }
                        }

                        // For example, with 3 rows chosen and 1 of them already mine, 2 rows are
                        // claimed.
                        if (!isMy) receiveTubanList.add(tuban);
                        hasChosed = true;
                    }


                }

                int mysize = receiveTubanList.size();
                if (mysize > 0) {
                    if (mProgress == null)
                        mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                    mProgress.setTitle("检测领取状态中");
                    mProgress.show();
                    // Builds a JSON array of each row's f_id value. A row without f_id adds an
                    // empty string, so ids keeps one entry per claimed row.
                    final JSONArray ids = new JSONArray();
                    for (int i = 0; i < mysize; i++) {
                        ConfigTaskTuban tuban = receiveTubanList.get(i);
                        String value = "";
                        for (TaskField field : tuban.getTaskFields()) {
                            if ("f_id".equals(field.f_fieldname)) {
                                value = (String) field.getValue();
                                break;
                            }
                        }
                        ids.put(value);

                    }
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            //检查在线领取状态
                            if (mApp.getSurveyLogic().checkReceivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The prompt uses singular wording when only one id is
                                        // being claimed.
                                        String re = ids.length() == 1 ? "该图斑已被其他人认领，是否继续认领？" : "已有图斑被其他人认领过，是否继续认领？";
                                        // The check's progress dialog is dismissed before the
                                        // confirm dialog appears, and a new "claiming" progress is
                                        // shown only after confirmation.
                                        if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
                                        showComfrimDlg(re, new LogoffDialog.OnDialogListener() {
                                            @Override
                                            public void setConfirm(LogoffDialog dialog) {
                                                dialog.dismiss();
                                                if (mProgress == null) {
                                                    mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                                                }
                                                mProgress.setTitle("正在领取中");
                                                mProgress.show();

                                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //确认后继续领取
                                                        if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                                            presenter.receiveTubanList(receiveTubanList);
                                                        } else {
                                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (mProgress != null && mProgress.isShowing())
                                                                        mProgress.dismiss();
                                                                    ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + errorMsg.toString());
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void setcancel(LogoffDialog dialog) {
                                                // Cancelling closes the dialog only; the progress
                                                // was already dismissed and nothing is claimed.
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                });
                            } else {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // No conflict was found: the progress is retitled on the
                                        // UI thread while the claim continues on this worker
                                        // thread without a prompt.
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.setTitle("正在领取中");
                                        }
                                    }
                                });
                                if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                    presenter.receiveTubanList(receiveTubanList);
                                } else {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
                                            ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + errorMsg.toString());
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    // Nothing to claim: the toast says the chosen rows are already yours, or asks
                    // for a selection when none was chosen.
                    ToastUtil.showMsgInCenterLong(mContext, hasChosed ? "勾选的图斑已经是您的图斑" : "请勾选要认领的图斑");
                }

            }
        });

        lyTitleStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each header toggles its content panel and switches the arrow icon to match: down
                // when collapsed, up when open.
                if (lyContentStatus.getVisibility() == View.VISIBLE) {
                    lyContentStatus.setVisibility(View.GONE);
                    ivLevelStatus.setImageResource(R.drawable.arror_down);
                } else {
                    lyContentStatus.setVisibility(View.VISIBLE);
                    ivLevelStatus.setImageResource(R.drawable.arror_up);
                }
            }
        });

        lyTitleStatusTj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lyContentStatusTj.getVisibility() == View.VISIBLE) {
                    lyContentStatusTj.setVisibility(View.GONE);
                    ivLevelStatusTj.setImageResource(R.drawable.arror_down);
                } else {
                    lyContentStatusTj.setVisibility(View.VISIBLE);
                    ivLevelStatusTj.setImageResource(R.drawable.arror_up);
                }
            }
        });

        ly_title_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recycler_filter_area.getVisibility() == View.VISIBLE) {
                    recycler_filter_area.setVisibility(View.GONE);
                    iv_level_area.setImageResource(R.drawable.arror_down);
                } else {
                    recycler_filter_area.setVisibility(View.VISIBLE);
                    iv_level_area.setImageResource(R.drawable.arror_up);
                }
            }
        });

        tv_start_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search swaps the title bar for the search bar. The hint comes from the
                // searchable groups, or "请输入" when getSearchHint returns empty.
                title_layout.setVisibility(View.GONE);
                view_search.setVisibility(View.VISIBLE);
                tv_start_search.setVisibility(View.GONE);
                String hint = getSearchHint(searchGroupInfos);
                if (!TextUtils.isEmpty(hint)) {
                    configTaskListEtKey.setHint(hint);
                } else {
                    configTaskListEtKey.setHint("请输入");
                }
            }
        });

        tv_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only if a key was typed, so cancelling an empty search does not query
                // again. The committed filter is kept.
                if (!TextUtils.isEmpty(configTaskListEtKey.getText().toString())) {
                    configTaskListEtKey.getText().clear();
                    if (presenter != null) {
                        presenter.initDatas(null, mFilterBean);
                    }
                }

                title_layout.setVisibility(View.VISIBLE);
                view_search.setVisibility(View.GONE);
                tv_start_search.setVisibility(View.VISIBLE);
            }
        });

        view_chosen_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Area choices are refused while searching. The arrow turns up before the popup
                // opens, anchored on the work-area header.
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                iv_chosen_area.setImageResource(R.drawable.arror_up);
                showAreaPopWindow(view_work_area);
            }
        });

        view_filter_area_sys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same search guard for the system area popup, which is anchored on the same
                // header.
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                showSysAreaPopWindow(view_work_area);
            }
        });
        tv_rest_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before resetting every submitted record to unsubmitted,
                // with cancel and confirm labels set.
                final LogoffDialog2 logoffDialog = new LogoffDialog2(mContext, "所有已提交图斑的状态将更改为未提交，确认重置?", null, 1);
                logoffDialog.setOperateStr("取消", "确定");
                logoffDialog.setOnDialogListener(new LogoffDialog2.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog2 dialog) {
                        dialog.dismiss();
                        // restUploadState runs synchronously on the UI thread; only on success is
                        // the list refreshed, and a toast reports the outcome.
                        if (presenter.restUploadState()) {
                            refreshData();
                            ToastUtil.showMsgInCenterLong(mContext, "重置成功");
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "重置失败");
                        }
                    }

                    @Override
                    public void setcancel(LogoffDialog2 dialog) {
                        dialog.dismiss();
                    }
                });
                logoffDialog.show();
                logoffDialog.setWidth(0.85);
            }
        });
        viewSyncStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to syncStatus.
                syncStatus();
            }
        });
    }
}
