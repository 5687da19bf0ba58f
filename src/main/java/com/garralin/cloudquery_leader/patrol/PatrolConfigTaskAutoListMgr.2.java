/*
 * Wires every click, refresh and clear listener of a patrol task list screen that shows tuban
 * records from a configured task. Most listeners end in presenter.initDatas with the current
 * search text and the shared mFilterBean, so search, the filter panel, the all/my tabs and the
 * photo/important tabs all reload through that one call. Selection state lives in tubanMap, and
 * the manage-mode actions (delete, UAV, receive) read the chosen entries from there. The receive
 * action runs its network checks on a background thread and returns to the UI thread for dialogs,
 * progress and toasts. The listeners dereference the view fields as soon as bindClick runs, so
 * those fields must already be assigned.
 */
package com.garralin.cloudquery_leader.patrol;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog2;
import loadmore.LoadMoreAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * UI manager for the patrol task list screen; it keeps the bound views, the filter and selection
 * state, and a presenter that loads and changes the list data.
 */
public class PatrolConfigTaskAutoListMgr extends BaseUIMgr {

    /**
     * Configured task this list belongs to; it is passed to the upload screen, read for the UAV
     * target field name, and its f_bizid identifies the task when tubans are received online.
     */
    ConfigTaskInfo taskInfo;
    /**
     * Group configuration sent to the upload activity as a Serializable extra; the cast there
     * throws ClassCastException unless the runtime list type is Serializable.
     */
    private List<TaskGroupInfo> listGroupInfos;
    /**
     * Group configuration that getSearchHint reads to build the search box hint when search mode
     * opens.
     */
    private List<TaskGroupInfo> searchGroupInfos;

    private View iv_manage;
    private TextView ok;
    private FrameLayout filterFrame;
    private LinearLayout configTaskFilter;
    private ImageView iv_level_area;
    private ImageView iv_chosen_area;
    private View view_chosen_area;
    private View view_filter_area_sys;
    private View ly_title_area;
    private RecyclerView recycler_filter_area;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GwEditText configTaskListEtKey;
    private TextView configTaskListTvSearch;
    private LinearLayout configTaskListBottomUpload;
    private LinearLayout configTaskListBottomAdd;
    private LinearLayout configTaskSortTime;
    private RecyclerView configTaskListRecycler;
    private PatrolConfigTaskAutoListPresenter presenter;
    /**
     * Adapter the RecyclerView is notified through after manage mode turns on or off, so every row
     * redraws with or without its check box.
     */
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * List adapter that holds the manage-mode flag: updateView switches it, and isManager is read
     * back when the all/my tabs reload.
     */
    private ConfigTuBanAutoListAdapter commomAdapter;

    //标题
    private LinearLayout titleBack;
    private View view_title_right;
    private View title_layout;

    private TextView reset;

    private RelativeLayout view_task_tb_all; // 全部图斑
    private RelativeLayout view_task_tb_my; // 我的图斑
    /**
     * Rows currently in the list; after a UAV hand-off, each entry's chose flag is cleared here as
     * well as in tubanMap.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>(); // 数据源

    /**
     * Selected tubans keyed by string. The manage, UAV and receive listeners call isChose on each
     * value directly, so no value may be null.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    // 管理模式
    private LinearLayout configTaskListManageDel; // 删除
    private LinearLayout configTaskListManageUav; // 无人机
    private LinearLayout configTaskListManageReceive; // 领取
    private View view_mangage_tips; // 管理界面提示
    /**
     * Shows how many tubans are selected, counted from tubanMap when manage mode opens.
     */
    private TextView tv_sel_num;

    private ConfigFilterAdapter configFilterAdapter;
    /**
     * Filter passed to every presenter reload. It may be null: the filter-panel button then does
     * nothing, and the "我的" tab creates it when needed.
     */
    private FilterBean mFilterBean;
    /**
     * Reused buffer of the selected filter chip texts; the OK button clears and refills it, then
     * hands it to mFilterBean.
     */
    private List<String> filterStr = new ArrayList<>();
    /**
     * Filter chip views of the filter panel. Each is cast to TextView and matched by its trimmed
     * text, so every entry must be a TextView.
     */
    private List<View> filterViews = new ArrayList<>();

    private View view_search; // 搜索内容
    private View tv_start_search; // 搜索菜单
    private View tv_cancel_search; // 取消搜索

    private View view_work_area; // 工作区范围菜单

    /**
     * Field schema of the task; it is set on the blank tuban sent to the upload screen.
     */
    private List<TaskField> taskFields;
    private View tv_rest_state;
    /**
     * Progress dialog created lazily by the receive flow and reused for both the checking step and
     * the receiving step.
     */
    private ProgressDialog mProgress;
    private LinearLayout lyTitleStatus,lyContentStatus;
    private ImageView ivLevelStatus;
    private LinearLayout lyTitleStatusTj,lyContentStatusTj;
    private ImageView ivLevelStatusTj;

    private TextView tvPatrolPhoto;
    private TextView tvPatrolImportant;
    private TextView tvPatrolSign;
    private PatrolTaskNetBean patrolTaskNetBean;
    /**
     * True while the important tab is active; the photo and important tabs reload only when they
     * flip this value.
     */
    private boolean showImportant = false;

    /**
     * Registers all listeners once the views are bound. The handlers read the fields when they
     * fire, not when they are registered, so later changes to mFilterBean, tubanMap or
     * showImportant take effect on the next click.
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
                // This screen is hidden before the track view opens for the patrol's id and its
                // start and end times.
                hiddenLayout();
                mUiMgr.getTrackViewMgr().showLayout(patrolTaskNetBean.getId(),
                        patrolTaskNetBean.getStarttime(),patrolTaskNetBean.getEndtime());
            }
        });

        // 刷新界面
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads with the text still in the search box and the current
                // filter, so an active search and filter survive a refresh.
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        });

        configTaskListBottomUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ConfigTaskUploadActivity.class);
                // The upload screen receives the task, a blank tuban that carries only the field
                // schema, the filter SQL from getFilterSql, and the list group configuration.
                intent.putExtra("taskInfo", taskInfo);

                // A fresh tuban with no values, used only to hand taskFields to the upload
                // activity.
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                tuban.setTaskFields(taskFields);

                intent.putExtra("taskTuban", tuban);
                intent.putExtra("filterSql", getFilterSql());
                intent.putExtra("listGroupInfos",
                        (Serializable) listGroupInfos);
                mContext.startActivity(intent);
            }
        });

        configTaskListBottomAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new random UUID becomes the identifier for the tuban that addTuban creates.
                String uuid = UUID.randomUUID().toString();
                addTuban(uuid);
            }
        });


        configTaskListTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchstr = configTaskListEtKey.getText().toString();
                // An empty keyword only shows a toast; no search is started.
                if (TextUtils.isEmpty(searchstr)) {
                    ToastUtil.showMsg(mContext, "请输入搜索的内容");
                    return;
                }

                // Unlike a refresh, searching passes taskInfo along with the keyword and the
                // current filter.
                presenter.searchDatas(taskInfo, searchstr,mFilterBean);
            }
        });

        configTaskListEtKey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                // Clearing the search box reloads without a keyword (null) but keeps the current
                // filter.
                presenter.initDatas(null, mFilterBean);
            }
        });

        configTaskSortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTimeSortType();
            }
        });

        // 重置过滤
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 重置列表样式
                for (View fview : filterViews) {
                    fview.setSelected(false);
                }
                // 有自定义字段的过滤类型
                if (configFilterAdapter.getDatas() != null && configFilterAdapter.getDatas().size() > 0) {
                    for (FilterFieldEntity fieldEntity : configFilterAdapter.getDatas()) {
                        for (SelectEnumDomain enumDomain : fieldEntity.getValues()) {
                            enumDomain.setTreeSel(false);
                        }
                    }
                    configFilterAdapter.notifyDataSetChanged();
                }
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置过滤样式
                filterStr.clear();

                // Filter names are rebuilt from the chips that are selected, using trimmed text.
                // The panel-open handler restores selection by comparing the same trimmed text, so
                // the two must stay in step.
                for (View filterview : filterViews) {
                    if (filterview.isSelected()) {
                        filterStr.add(((TextView)filterview).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(filterStr);

                // Closes the panel before reloading so the list is visible while the presenter
                // works.
                filterFrame.setVisibility(View.GONE);

                // 重置自定义过滤
                // 有自定义字段的过滤类型
                List<FilterFieldEntity> fieldEntityList = copyFilterFieldEntityList(configFilterAdapter.getDatas());
                mFilterBean.setFieldEntityList(fieldEntityList);

                // Reloads with the search text and the new filter, then refreshFilterView updates
                // the filter display.
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);

                refreshFilterView();
            }
        });

        filterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dimmed frame closes the panel without applying any change.
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
            }
        });

        //自动任务的筛选
        configTaskFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The panel opens only when it is hidden and a filter bean exists. It first clears
                // every chip, then selects the chips whose text matches a stored filter name.
                if (filterFrame.getVisibility() == View.GONE && mFilterBean != null) {
                    // 重置列表样式
                    for (View fview : filterViews) {
                        fview.setSelected(false);
                    }
                    List<String> filterlist = mFilterBean.getFilters();
                    if (filterlist != null && filterlist.size() > 0) {
                        // For each stored name, only the first chip with matching trimmed text is
                        // selected; the break skips any later duplicate chips.
                        for (String filtername : filterlist){
                            for (View fview : filterViews) {
                                if (filtername.equals(((TextView) fview).getText().toString().trim())) {
                                    fview.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }

                    // 重置自定义过滤
                    List<FilterFieldEntity> fieldEntityList = copyFilterFieldEntityList(mFilterBean.getFieldEntityList());
                    configFilterAdapter.setDatas(fieldEntityList);

                    filterFrame.setVisibility(View.VISIBLE);
                }
            }
        });

        // 管理模式
        iv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manage mode cannot open while search is visible, so selection and search are
                // never active together.
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                // 在管理模式前 判断已选择了多少
                int sel_num = 0;
                Iterator<String> iterator = tubanMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ConfigTaskTuban entity = tubanMap.get(key);
                    if (entity.isChose())
                        sel_num = sel_num + 1;
                }
                tv_sel_num.setText("已选择" + sel_num + "项");

                // Entering manage mode hides the work-area menu, shows the selection tip and tells
                // the list adapter to show check boxes.
                view_work_area.setVisibility(View.GONE);
                view_mangage_tips.setVisibility(View.VISIBLE);
                commomAdapter.updateView(true);
                refreshManageView(true);

                // RecyclerView throws IllegalStateException when notified while it computes
                // layout, so the notify is posted to run after the current pass.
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

        // 全部图斑
        view_task_tb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a switch from the other tab does anything. It removes one "我的" entry from
                // the filters and reloads, keeping the current manage mode.
                if (!view_task_tb_all.isSelected()) {
                    view_task_tb_all.setSelected(true);
                    view_task_tb_my.setSelected(false);
                    if (mFilterBean != null && CollectionUtil.isNotEmpty(mFilterBean.getFilters())
                            && mFilterBean.getFilters().contains("我的")) {
                        mFilterBean.getFilters().remove("我的");
                    }

                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });

        // 我的图斑
        view_task_tb_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!view_task_tb_my.isSelected()) {
                    view_task_tb_my.setSelected(true);
                    view_task_tb_all.setSelected(false);

                    // 过滤逻辑 我的。
                    if (mFilterBean == null) {
                        mFilterBean = new FilterBean();
                        List<String> filters = new ArrayList<String>();
                        filters.add("我的");
                        mFilterBean.setFilters(filters);
                    } else if (!CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                        if (!mFilterBean.getFilters().contains("我的"))
                            mFilterBean.getFilters().add("我的");

                        if (mFilterBean.getFilters().contains("下发"))
                            mFilterBean.getFilters().remove("下发");
                    } else {
                        List<String> filters = new ArrayList<String>();
                        filters.add("我的");
                        mFilterBean.setFilters(filters);
                    }

                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });

        // 删除
        configTaskListManageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteTuben();
            }
        });

        // 无人机
        configTaskListManageUav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The UAV action collects every chosen tuban from tubanMap and shows a toast
                // instead if none is chosen.
                List<ConfigTaskTuban> tuban = new ArrayList<>();
                Iterator<String> iterator = tubanMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ConfigTaskTuban entity = tubanMap.get(key);
                    if (entity.isChose())
                        tuban.add(entity);
                }

                if (CollectionUtil.isNotEmpty(tuban)) {
                    // The field that names each tuban for the UAV app is chosen in this order: the
                    // list field name in the f_configinfo JSON, the first LIST group's f_filedname
                    // from the task database when f_configinfo is empty, and finally "f_tbmc". A
                    // JSON parse error is printed and falls through to "f_tbmc".
                    String targetName = null;
                    if (taskInfo != null){
                        if (!TextUtils.isEmpty(taskInfo.f_configinfo)) {
                            try {
                                ListShowConfigInfo listShowConfigInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                if (listShowConfigInfo != null && listShowConfigInfo.getList() != null)
                                    targetName = listShowConfigInfo.getList().getFieldname();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            // The task database path is CONFIG_TASK_PATH, a separator, then the
                            // table name plus ".db"; the groups are read only if the helper exists
                            // and reports the group table present.
                            ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(
                                    SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                                    taskInfo.f_tablename);
                            if (helper != null && helper.checkGroupExist()) {
                                // 获取列表配置
                                List<TaskGroupInfo> listGroupInfos = helper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                if (CollectionUtil.isNotEmpty(listGroupInfos)) {
                                    targetName = listGroupInfos.get(0).f_filedname;
                                }
                            }
                        }
                    }

                    if (TextUtils.isEmpty(targetName))
                        targetName = "f_tbmc";
                    // After the UAV app is launched, the callback clears each chose flag in both
                    // tubanMap and tuben, leaves manage mode and redraws the list with the same
                    // layout guard as before.
                    UAVutil.callUAV(mContext, tuban, targetName,"",taskInfo,new UAVutil.AfterGotoApp() {
                        @Override
                        public void afterGotoApp() {
                            // 重置图斑选择状态
                            Iterator<String> iterator = tubanMap.keySet().iterator();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                ConfigTaskTuban entity = tubanMap.get(key);
                                if (entity.isChose())
                                    entity.setChose(false);
                            }

                            for (ConfigTaskTuban entity : tuben) {
                                if (entity.isChose())
                                    entity.setChose(false);
                            }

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
                } else
                    ToastUtil.showMsgInCenterLong(mContext, "请勾选图斑");
            }
        });

        // 领取
        configTaskListManageReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Receiving needs a network connection and an online login; each missing condition
                // stops with its own toast.
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                if(!mApp.isOnlineLogin()){
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }

                // Error text buffer passed to both survey-logic calls; its contents are appended
                // to the failure toast.
                StringBuffer errorMsg = new StringBuffer();

                List<ConfigTaskTuban> tuban = new ArrayList<>();
                Iterator<String> iterator = tubanMap.keySet().iterator();
                boolean isSel = false;
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ConfigTaskTuban entity = tubanMap.get(key);
                    // Chosen tubans whose f_ismy or f_ismycreate field is non-zero are skipped as
                    // already owned. Only the first of those fields found is read, and the cast
                    // needs its value to be an Integer.
                    if (entity.isChose()) {
                        isSel = true;
                        boolean isMy = false;
                        List<TaskField> mTaskfield = entity.getTaskFields();
                        Iterator<TaskField> taskfiledit = mTaskfield.iterator();
                        while (taskfiledit.hasNext()) {
                            TaskField taskField = taskfiledit.next();
                            if ("f_ismy".equals(taskField.f_fieldname) || "f_ismycreate".equals(taskField.f_fieldname)) {
                                isMy = (int)taskField.getValue() == 0 ? false : true;
                                break;
                            }
                        }
                        if (!isMy)
                            tuban.add(entity);
                    }

                }
                // 判断是否有选择图斑
                if (tuban.size() > 0) {

                    if (mProgress == null)
                        mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                    mProgress.setTitle("检测领取状态中");
                    mProgress.show();

                    // Builds a JSON array of each tuban's f_id string; a tuban without f_id adds
                    // "", so two tubans where only the first has id "a" give ["a",""].
                    JSONArray ids = new JSONArray();
                    for (int i = 0, size = tuban.size(); i < size; i++) {
                        ConfigTaskTuban entity = tuban.get(i);
                        String id = "";
                        List<TaskField> mTaskfield = entity.getTaskFields();
                        Iterator<TaskField> taskfieldlist = mTaskfield.iterator();
                        while (taskfieldlist.hasNext()) {
                            TaskField taskField = taskfieldlist.next();
                            if ("f_id".equals(taskField.f_fieldname)) {
                                id = (String) taskField.getValue();
                                break;
                            }
                        }
                        ids.put(id);
                    }
                    // The claim check runs off the UI thread. If it returns true, the progress
                    // closes and the user must confirm; the message uses the single-tuban wording
                    // only when exactly one id was sent.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // 检查是否已被领取

                            if (mApp.getSurveyLogic().checkReceivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing())
                                            mProgress.dismiss();
                                        String msg;
                                        if (ids.length() == 1)
                                            msg = "该图斑已被其他人认领，是否继续认领？";
                                        else
                                            msg = "已有图斑被其他人认领过，是否继续认领？";
                                        showComfrimDlg(msg, new LogoffDialog.OnDialogListener() {
                                            @Override
                                            public void setConfirm(LogoffDialog dialog) {
                                                // On confirm the progress reopens, and the receive
                                                // call runs on another background thread; on success
                                                // the presenter takes the received list, and on
                                                // failure the progress closes and errorMsg is shown.
                                                dialog.dismiss();
                                                if (mProgress == null)
                                                    mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                                                mProgress.setTitle("正在领取中");
                                                mProgress.show();

                                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                                            presenter.receiveTubanList(tuban);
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
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                });

                            } else {
                                // No one has claimed these tubans, so receiving starts at once on
                                // the same background thread; only the progress title change is
                                // posted to the UI thread.
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing())
                                            mProgress.setTitle("正在领取中");
                                    }
                                });
                                // 无人认领时 直接到在线服务领取
                                if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                    presenter.receiveTubanList(tuban);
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
                        }
                    });
                } else
                    ToastUtil.showMsgInCenterLong(mContext, isSel ? "勾选的图斑已经是您的图斑" : "请勾选要认领的图斑");

            }
        });

        // 外勤状态展开与收起
        lyTitleStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Expands or collapses the status section and swaps the arrow icon to match; the
                // handler below does the same for the second status section.
                if(lyContentStatus.getVisibility() == View.VISIBLE){
                    lyContentStatus.setVisibility(View.GONE);
                    ivLevelStatus.setImageResource(R.drawable.arror_down);
                }else{
                    lyContentStatus.setVisibility(View.VISIBLE);
                    ivLevelStatus.setImageResource(R.drawable.arror_up);
                }

            }
        });

        // 外勤状态展开与收起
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

        // 筛选条件
        ly_title_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 工作区范围展开与收起
                if (recycler_filter_area.getVisibility() == View.VISIBLE) {
                    recycler_filter_area.setVisibility(View.GONE);
                    iv_level_area.setImageResource(R.drawable.arror_down);
                } else {
                    recycler_filter_area.setVisibility(View.VISIBLE);
                    iv_level_area.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // 搜索
        tv_start_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search mode replaces the title bar with the search box. The hint comes from
                // getSearchHint over searchGroupInfos, or "请输入" when that is empty.
                title_layout.setVisibility(View.GONE);
                view_search.setVisibility(View.VISIBLE);
                String searchHint = getSearchHint(searchGroupInfos);
                if (!TextUtils.isEmpty(searchHint)) {
                    configTaskListEtKey.setHint(searchHint);
                } else {
                    configTaskListEtKey.setHint("请输入");
                }
                tv_start_search.setVisibility(View.GONE);
            }
        });

        // 取消搜索
        tv_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling reloads without a keyword only when text was entered, so closing an
                // empty search does not reload the list.
                if (!TextUtils.isEmpty(configTaskListEtKey.getText().toString())) {
                    configTaskListEtKey.getText().clear();
                    if (presenter != null) presenter.initDatas(null, mFilterBean);
                }
                title_layout.setVisibility(View.VISIBLE);
                view_search.setVisibility(View.GONE);
                tv_start_search.setVisibility(View.VISIBLE);
            }
        });

        // 工作区范围菜单
        view_chosen_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The area popup is blocked during search, and its arrow turns up before the popup
                // shows.
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                iv_chosen_area.setImageResource(R.drawable.arror_up);
                showAreaPopWindow(view_work_area);
            }
        });

        //业务筛选
        view_filter_area_sys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The business filter popup is also blocked during search and is anchored to the
                // same work-area view.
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
                // Asks for confirmation before resetting every submitted tuban to not submitted;
                // refreshData runs only when the presenter reports that the reset succeeded.
                LogoffDialog2 resetDlg = new LogoffDialog2(mContext, "所有已提交图斑的状态将更改为未提交，确认重置?", null, 1);
                resetDlg.setOperateStr("取消", "确定");
                resetDlg.setOnDialogListener(new LogoffDialog2.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog2 dialog) {
                        dialog.dismiss();

                        // 重置提交状态
                        if (presenter.restUploadState()) {
                            refreshData();
                            ToastUtil.showMsgInCenterLong(mContext, "重置成功");
                        } else
                            ToastUtil.showMsgInCenterLong(mContext, "重置失败");
                    }

                    @Override
                    public void setcancel(LogoffDialog2 dialog) {
                        dialog.dismiss();
                    }
                });
                resetDlg.show();
                resetDlg.setWidth(0.85);
            }
        });

        tvPatrolPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab indexes are 0 for photo, 1 for important and 2 for sign. The photo and
                // important tabs reload only when showImportant actually changes, and they push
                // the new value to the presenter first.
                initTab(0);
                if (showImportant){
                    showImportant = false;
                    if (presenter != null){
                        presenter.setShowImportant(showImportant);
                        presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    }
                }
            }
        });
        tvPatrolImportant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initTab(1);
                if (!showImportant){
                    showImportant = true;
                    if (presenter != null){
                        presenter.setShowImportant(showImportant);
                        presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    }
                }
            }
        });
        tvPatrolSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sign tab only updates the tab display; showImportant and the list data stay
                // as they are.
                initTab(2);
            }
        });

    }
}
