/*
 * Wires the click, refresh and clear listeners of a task's ConfigTaskTuban list screen to
 * ConfigTaskListPresenter and to selection state shared between the handlers. Search text and
 * mFilterBean travel together into presenter.initDatas or searchDatas, so every reload reflects
 * the current key and filter strings. Selection lives on each item's isChose flag, read from
 * tubanMap and tuben; ivAllSelect being selected switches delete, drone and claim to the
 * presenter's whole-result calls instead. Manage mode is entered by the manage icon and left after
 * delete or the drone hand-off; each switch calls commomAdapter.updateView and refreshManageView
 * and then notifies loadMoreAdapter. Claiming runs network calls on a worker thread through
 * ThreadUtil and posts every view change back to the UI thread.
 */
package com.garralin.cloudquery_leader.configtask.ui;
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
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanListAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import loadmore.LoadMoreAdapter;
import org.json.JSONArray;

/**
 * Screen manager for one configurable task's list; the fields below are read and changed by the
 * listeners that bindClick installs.
 */
public class ConfigTaskListMgr extends BaseUIMgr {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView configTaskListRecycler;
    private LinearLayout configTaskListBottomAdd;
    private LinearLayout configTaskListBottomUpload;
    private GwEditText configTaskListEtKey;
    private TextView configTaskListTvSearch;
    /**
     * Field definitions of the current task: copied into a blank ConfigTaskTuban for batch upload,
     * handed to the map manager, and searched by name to build the search hint.
     */
    private List<TaskField> taskFields;
    /**
     * Row adapter: isManager() reports whether manage mode (checkbox selection) is on, and
     * updateView(boolean) switches it.
     */
    private ConfigTuBanListAdapter commomAdapter;
    /**
     * Adapter that is notified after selection or mode changes so the visible rows redraw.
     */
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Current filter strings sent with every reload; it can be null, and the "我的" tab creates it
     * on demand.
     */
    private FilterBean mFilterBean;
    private LinearLayout configTaskSortTime;
    private FrameLayout filterFrame;
    private LinearLayout configTaskFilter;
    /**
     * Items currently loaded into the list; select-all and its reset change the isChose flag only
     * on these.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private RelativeLayout view_task_tb_all;
    private RelativeLayout view_task_tb_my;
    private LinearLayout configTaskListManageDel;
    private LinearLayout configTaskListManageUav;
    /**
     * taskInfo.f_remark picks per-kind behaviour ("zjd", "dcwy"), f_configinfo holds the
     * list-display JSON, and f_bizid identifies the task in claim requests.
     */
    ConfigTaskInfo taskInfo;
    private LinearLayout configTaskListManageReceive;
    /**
     * Created lazily on first use and then reused across claim flows, only retitled and shown
     * again each time.
     */
    private ProgressDialog mProgress;
    private ConfigTaskListPresenter presenter;
    /**
     * Its selected state is the "all chosen" mode flag that delete, drone and claim consult before
     * looking at individual items.
     */
    private ImageView ivAllSelect;
    /**
     * Keyed store of items whose isChose flags are counted and gathered for delete, drone and
     * claim when not in all-chosen mode.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();

    private View view_work_area;
    private View ly_title_area;
    private RecyclerView recycler_filter_area;// 按行政区划筛选
    private ImageView iv_level_area;

    private View ly_title_zjd_tdyt;
    private View ly_title_zjd_qlrlx;
    private View ly_content_zjd_tdyt;
    private View ly_content_zjd_qlrlx;
    private ImageView iv_zjd_tdyt;
    private ImageView iv_zjd_qlrlx;

    private LinearLayout lyTitleDczfStatus;
    private LinearLayout lyContentDczfStatus;
    private ImageView ivDczfLevelStatus;
    /**
     * Filter chips: TextViews whose trimmed text is the filter value and whose selected state
     * means ticked.
     */
    private List<View> dczfFilterViews = new ArrayList<>();
    /**
     * Reused buffer, cleared and refilled from the ticked chips each time the filter is confirmed.
     */
    private List<String> dczfFilterStr = new ArrayList<>();

    private LinearLayout lyTitleDczfStatusTj;
    private LinearLayout lyContentDczfStatusTj;
    private ImageView ivDczfLevelStatusTj;
    private TextView reset;
    private TextView ok;


    //筛选

    private List<RegionEntity> regionFilterList = new ArrayList<>();

    //管理图标
    private View iv_manage;

    /**
     * Shown while manage mode is on, hidden when it ends.
     */
    private View view_mangage_tips;

    //选择
    private TextView tv_sel_num;

    /**
     * Opens the map view of the same task.
     */
    private View view_title_right;

    /**
     * While visible, the manage icon and both area pickers refuse to act.
     */
    private View view_search;

    //开始搜索
    private View tv_start_search;
    //取消搜索
    private View tv_cancel_search;
    //选择区域
    private View view_chosen_area;
    private ImageView iv_chosen_area;

    private View view_filter_area_sys;

    //标题
    private View title_layout;

    private LinearLayout titleBack;
    /**
     * Tap target that toggles ivAllSelect.
     */
    private View viewAllSelect;

    /**
     * Installs every listener on the screen; the listeners dereference the views, presenter,
     * adapters and taskInfo when they fire, so these must be assigned before any tap or refresh
     * arrives.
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
                // Hides this list, then shows the map manager and passes it the task, its fields
                // and the current region filter so the map shows the same scope.
                hiddenLayout();
                mUiMgr.getConfigTaskTubanMapMgr().showLayout();
                mUiMgr.getConfigTaskTubanMapMgr().setData(taskInfo, taskFields, regionFilterList);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads with the typed key as is (possibly an empty string) plus
                // the current filter.
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        });

        //批量上传
        configTaskListBottomUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Batch upload gets the task, a blank ConfigTaskTuban that carries only the field
                // definitions, and the SQL built by getFilterSql so it works on the same filtered
                // set.
                Intent intent = new Intent(mContext, ConfigTaskUploadActivity.class);
                intent.putExtra("taskInfo", taskInfo);
                ConfigTaskTuban tubanInfo = new ConfigTaskTuban();
                tubanInfo.setTaskFields(taskFields);
                intent.putExtra("taskTuban", tubanInfo);
                intent.putExtra("filterSql", getFilterSql());
                mContext.startActivity(intent);
            }
        });
        //新建图斑
        configTaskListBottomAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tasks of kind "zjd" or "dcwy" start a new item with an empty id; every other
                // kind gets a fresh random UUID string, e.g. a 36-character hyphenated value.
                if ("zjd".equals(taskInfo.f_remark) || "dcwy".equals(taskInfo.f_remark)) {
                    addTuban("");
                } else {
                    String uiid = UUID.randomUUID().toString();
                    addTuban(uiid);
                }
            }
        });

        //搜索
        configTaskListTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search needs a non-empty key, otherwise only a toast is shown; unlike refresh it
                // calls presenter.searchDatas and also passes taskInfo.
                String key = configTaskListEtKey.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    // 输入提示
                    ToastUtil.showMsg(mContext, "请输入搜索的内容");
                    return;
                }
                // 查询
                presenter.searchDatas(taskInfo, key, mFilterBean);
            }
        });

        // Clearing the box reloads with a null key, so the list returns to the filter-only result.
        configTaskListEtKey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                // 查询
                presenter.initDatas(null, mFilterBean);
            }
        });
        // 切换排序
        configTaskSortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the time sort order through changeTimeSortType.
                changeTimeSortType();
            }
        });

        //筛选重置
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only unticks the chips; mFilterBean and the list stay as they are until
                // the filter is confirmed.
                for (View view : dczfFilterViews) {
                    view.setSelected(false);
                }
            }
        });
        //筛选确定
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rebuilds the filter strings from the ticked chips, e.g. two ticked chips give a
                // two-entry list in chip order.
                dczfFilterStr.clear();
                // 获取筛选的数据
                for (View view : dczfFilterViews) {
                    if (view.isSelected()) {
                        dczfFilterStr.add(((TextView) view).getText().toString().trim());
                    }
                }
                // mFilterBean is dereferenced here without a null check, so it must exist by the
                // time the filter overlay is confirmed.
                mFilterBean.setFilters(dczfFilterStr);

                // Closes the overlay, reloads with the typed key and new filters, then redraws the
                // filter indicators.
                filterFrame.setVisibility(View.GONE);
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);

                refreshFilterView();
            }
        });

        // Tapping the overlay background closes it without applying the ticked chips.
        filterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
            }
        });

        configTaskFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only when hidden and a filter bean exists; ticks are first cleared and
                // then rebuilt from mFilterBean, so chip changes left unconfirmed last time are
                // dropped.
                if (filterFrame.getVisibility() == View.GONE && mFilterBean != null) {
                    for (View view : dczfFilterViews) {
                        view.setSelected(false);
                    }

                    // Each saved string ticks the first chip whose trimmed text equals it; strings
                    // with no matching chip tick nothing.
                    List<String> filters = mFilterBean.getFilters();
                    if (filters != null && filters.size() > 0) {
                        for (String str : filters) {
                            for (View view : dczfFilterViews) {
                                if (str.equals(((TextView) view).getText().toString().trim())) {
                                    view.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }

                    filterFrame.setVisibility(View.VISIBLE);
                }
            }
        });

        //管理
        iv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manage mode cannot start while the search bar is open.
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                // Counts chosen items in tubanMap for the header, e.g. 3 chosen of 10 gives
                // "已选择3项".
                int hasChosen = 0;
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban tuban = tubanMap.get(key);
                    if (tuban.isChose()) {
                        hasChosen++;
                    }
                }
                tv_sel_num.setText("已选择" + String.valueOf(hasChosen) + "项");
                // Entering manage mode hides the work area, then switches rows to checkbox mode
                // and shows the manage buttons.
                view_work_area.setVisibility(View.GONE);//进入管理模式后取消筛选选择功能
                view_mangage_tips.setVisibility(View.VISIBLE);
                commomAdapter.updateView(true);
                refreshManageView(true);
                // RecyclerView throws IllegalStateException if its adapter is notified during a
                // layout pass, so the notify is posted to run after the pass in that case.
                if (configTaskListRecycler.isComputingLayout()) {
                    configTaskListRecycler.post(new Runnable() {
                        public void run() {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        });
        //全图斑
        view_task_tb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when this tab was not already selected; switching to all items drops
                // the "我的" entry from the filters.
                if (!view_task_tb_all.isSelected()) {
                    view_task_tb_all.setSelected(true);
                    view_task_tb_my.setSelected(false);

                    //刷新列表
                    if (mFilterBean != null && CollectionUtil.isNotEmpty(mFilterBean.getFilters()) && mFilterBean.getFilters().contains("我的")) {
                        mFilterBean.getFilters().remove("我的");
                    }
                    // In manage mode with all chosen, leaving the current tab ends all-chosen
                    // mode: loaded rows are unticked and the header is recounted from tubanMap.
                    if (commomAdapter.isManager() && ivAllSelect.isSelected()) {
                        ivAllSelect.setSelected(!ivAllSelect.isSelected());// 如果当前全部选中
                        if (CollectionUtil.isNotEmpty(tuben)) {
                            for (ConfigTaskTuban tb : tuben) {
                                tb.setChose(false);
                            }
                        }
                        int hasChosen = 0;
                        if (tubanMap != null) {
                            for (String key : tubanMap.keySet()) {
                                ConfigTaskTuban tuban = tubanMap.get(key);
                                if (tuban.isChose()) {
                                    hasChosen++;
                                }
                            }
                        }
                        tv_sel_num.setText("已选择" + String.valueOf(hasChosen) + "项");
                    }
                    // Reloads for the new tab, then redraws the manage controls for the mode still
                    // in effect.
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });
        //我的图斑
        view_task_tb_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!view_task_tb_my.isSelected()) {
                    view_task_tb_my.setSelected(true);
                    // Makes sure the filters contain "我的" and not "下发": a null bean or empty list
                    // is replaced by ["我的"]; otherwise, e.g. ["下发","X"] becomes ["X","我的"].
                    view_task_tb_all.setSelected(false);
                    //刷新列表
                    if (mFilterBean == null) {
                        mFilterBean = new FilterBean();
                        List<String> filters = new ArrayList<>();
                        filters.add("我的");
                        mFilterBean.setFilters(filters);
                    } else {
                        // 重置筛选状态
                        if (CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                            List<String> filters = new ArrayList<>();
                            filters.add("我的");
                            mFilterBean.setFilters(filters);
                        } else {
                            if (!mFilterBean.getFilters().contains("我的")) {
                                mFilterBean.getFilters().add("我的");
                            }

                            if (mFilterBean.getFilters().contains("下发")) {
                                mFilterBean.getFilters().remove("下发");
                            }
                        }
                    }
                    // Same all-chosen reset as the all-items tab, so a full selection never
                    // carries across tabs.
                    if (commomAdapter.isManager() && ivAllSelect.isSelected()) {
                        ivAllSelect.setSelected(!ivAllSelect.isSelected());// 如果当前全部选中
                        if (CollectionUtil.isNotEmpty(tuben)) {
                            for (ConfigTaskTuban tb : tuben) {
                                tb.setChose(false);
                            }
                        }
                        int hasChosen = 0;
                        if (tubanMap != null) {
                            for (String key : tubanMap.keySet()) {
                                ConfigTaskTuban tuban = tubanMap.get(key);
                                if (tuban.isChose()) {
                                    hasChosen++;
                                }
                            }
                        }
                        tv_sel_num.setText("已选择" + String.valueOf(hasChosen) + "项");
                    }

                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });
        //删除
        configTaskListManageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete needs at least one chosen item in tubanMap, otherwise a toast asks the
                // user to tick some.
                boolean hasChose = false;
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban tuban = tubanMap.get(key);
                    if (tuban.isChose()) {
                        hasChose = true;
                        break;
                    }
                }
                if (hasChose) {
                    showComfrimDlg("确认删除", new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            dialog.dismiss();
                            // Collects the presenter's message when a local delete fails.
                            StringBuffer errorMsg = new StringBuffer();

                            // In all-chosen mode the presenter deletes the whole selected result
                            // and both local collections are emptied.
                            if (ivAllSelect.isSelected()) {
                                presenter.deleteAllSelectData();
                                tuben.clear();
                                tubanMap.clear();
                            } else {
                                // Iterating with an explicit Iterator lets it.remove() drop the
                                // map entry mid-loop without a ConcurrentModificationException.
                                Iterator<Map.Entry<String, ConfigTaskTuban>> it = tubanMap.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry<String, ConfigTaskTuban> entry = it.next();
                                    ConfigTaskTuban tuban = entry.getValue();
                                    if (tuban.isChose()) {
                                        // 本地删除数据
                                        if (presenter.deleteConfigTaskTuban(tuban, errorMsg)) {
                                            // After a successful delete the entry leaves tubanMap
                                            // and the matching row is found in tuben by the value
                                            // of its "f_id" field.
                                            it.remove();
                                            String id = null;

                                            for (TaskField fieldInfo : tuban.getTaskFields()) {
                                                if (fieldInfo.f_fieldname.equals("f_id")) {
                                                    id = String.valueOf(fieldInfo.getValue());
                                                    break;
                                                }
                                            }

                                            // Only the first row of tuben whose f_id string equals
                                            // the deleted one is removed; an item without an f_id
                                            // field leaves tuben untouched.
                                            if (!TextUtils.isEmpty(id)) {
                                                Iterator<ConfigTaskTuban> iterator = tuben.iterator();
                                                while (iterator.hasNext()) {
                                                    ConfigTaskTuban item = iterator.next();

                                                    String idItem = null;
                                                    for (TaskField fieldInfo : item.getTaskFields()) {
                                                        if (fieldInfo.f_fieldname.equals("f_id")) {
                                                            idItem = String.valueOf(fieldInfo.getValue());
                                                            break;
                                                        }
                                                    }

                                                    if (!TextUtils.isEmpty(idItem) && id.equals(idItem)) {
                                                        // 移除
                                                        iterator.remove();
                                                        break;
                                                    }
                                                }
                                            }

                                        } else {
                                            // 本地删除失败，提示并返回
                                            ToastUtil.showMsg(mContext, errorMsg.toString());
                                            // The first failing delete shows its message and ends
                                            // the loop; items deleted before it stay deleted and
                                            // later chosen items are left as they were.
                                            break;
                                        }
                                    }
                                }
                            }

                            // Whether or not every delete succeeded, the count is refreshed and
                            // the screen leaves manage mode.
                            refreshTaskNum();
                            view_work_area.setVisibility(View.VISIBLE);//退出管理模式后取消筛选选择功能

                            view_mangage_tips.setVisibility(View.GONE);
                            commomAdapter.updateView(false);
                            refreshManageView(false);
                            if (configTaskListRecycler.isComputingLayout()) {
                                configTaskListRecycler.post(new Runnable() {
                                    public void run() {
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void setcancel(LogoffDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "请勾选要删除的图斑");
                }
            }
        });
        //无人机作业
        configTaskListManageUav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用无人机APP
                List<ConfigTaskTuban> tubans = new ArrayList<>();
                // In all-chosen mode the presenter's total is checked before fetching, and more
                // than 100 items is refused; 100 is still accepted.
                if (ivAllSelect.isSelected()) {
                    if (presenter.getAllDataSize() > 100) {
                        ToastUtil.showMsgInCenterLong(mContext, "全选数目过多，请减少选择项后再使用无人机");
                        return;
                    }
                    tubans = presenter.getAllData();
                } else {
                    // Otherwise only chosen items from tubanMap are sent, with the same limit: 101
                    // chosen shows the toast, 100 proceeds.
                    for (String key : tubanMap.keySet()) {
                        ConfigTaskTuban tuban = tubanMap.get(key);
                        if (tuban.isChose()) {
                            tubans.add(tuban);
                        }
                    }
                    if (tubans.size() > 100) {
                        ToastUtil.showMsgInCenterLong(mContext, "全选数目过多，请减少选择项后再使用无人机");
                        return;
                    }
                }
                if (CollectionUtil.isNotEmpty(tubans)) {
                    String keyName = null;
                    // The label field for the drone app comes from f_configinfo parsed with
                    // fastjson; a parse error is printed and treated as no field.
                    if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
                        try {
                            ListShowConfigInfo configInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                            if (configInfo != null && configInfo.getList() != null) {
                                keyName = configInfo.getList().getFieldname();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Without a configured field, "zjd" tasks use "f_tbbh" and all others
                    // "f_tbmc".
                    if (TextUtils.isEmpty(keyName)) {
                        if ("zjd".equals(taskInfo.f_remark)) {
                            keyName = "f_tbbh";
                        } else {
                            keyName = "f_tbmc";
                        }
                    }
                    String recordId = "";
                    // Only "zjd" tasks send recordId "201"; other kinds send an empty string.
                    if ("zjd".equals(taskInfo.f_remark)) {
                        recordId = String.valueOf(201);
                    }
                    // Hands the items, label field, record id and task to UAVutil.callUAV, whose
                    // callback resets the screen after the other app opens.
                    UAVutil.callUAV(mContext, tubans, keyName, recordId, taskInfo, new UAVutil.AfterGotoApp() {

                        // After switching to the other app, every selection in both collections is
                        // cleared and manage mode is exited. ivAllSelect is reset as well.
                        @Override
                        public void afterGotoApp() {
                            ivAllSelect.setSelected(false);
                            for (String key : tubanMap.keySet()) {
                                ConfigTaskTuban tuban = tubanMap.get(key);
                                if (tuban.isChose()) {
                                    tuban.setChose(false);
                                }
                            }

                            for (ConfigTaskTuban item : tuben) {
                                if (item.isChose()) {
                                    item.setChose(false);
                                }
                            }
                            view_work_area.setVisibility(View.VISIBLE);//退出管理模式后取消筛选选择功能

                            view_mangage_tips.setVisibility(View.GONE);

                            // Leaves checkbox mode and redraws with the same layout-pass guard
                            // used when entering it.
                            commomAdapter.updateView(false);
                            refreshManageView(false);
                            if (configTaskListRecycler.isComputingLayout()) {
                                configTaskListRecycler.post(new Runnable() {
                                    public void run() {
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "请勾选图斑");
                }
            }
        });
        //认领
        configTaskListManageReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Claiming needs a network connection and an online login; either check failing
                // only shows a toast.
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                //要求登录状态下进行认领
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                //认领
                StringBuffer errorMsg = new StringBuffer();
                // In all-chosen mode checkReceiveData decides whether anything still needs
                // claiming; false means every selected item is already the user's.
                if (ivAllSelect.isSelected()) {
                    boolean hasOther = presenter.checkReceiveData();
                    if (hasOther) {
                        //获得选中区划
                        StringBuilder code = new StringBuilder();
                        // The claim scope is a region code string: one region holding exactly one
                        // child sends that child's code even if it is not marked chosen.
                        if (CollectionUtil.isNotEmpty(regionFilterList)) {
                            if (regionFilterList.size() == 1 && regionFilterList.get(0).getRegionEntityList() != null && regionFilterList.get(0).getRegionEntityList().size() == 1) {
                                code.append(regionFilterList.get(0).getRegionEntityList().get(0).getCode());
                            } else {
                                // 其他情况
                                for (RegionEntity regionEntity : regionFilterList) {
                                    // Otherwise the chosen children of chosen regions are joined,
                                    // e.g. children c1 and c2 give "c1,c2," and the trailing comma
                                    // is then cut to "c1,c2".
                                    if (regionEntity.isChosen() && CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                                        for (RegionEntity child : regionEntity.getRegionEntityList()) {
                                            if (child.isChosen()) {
                                                code.append(child.getCode());
                                                code.append(",");
                                            }
                                        }
                                    }
                                }
                                if (code.length() > 1) {
                                    //去掉最后一个逗号
                                    code.deleteCharAt(code.length() - 1);
                                }
                            }
                        }

                        // With no region code nothing is sent and the user is asked to leave and
                        // retry.
                        if (code.length() > 0) {
                            if (mProgress == null) {
                                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                            }
                            mProgress.setTitle("正在领取中");
                            mProgress.show();
                            // Final alias through which the worker Runnable reads the built code
                            // string.
                            final StringBuilder sbr = code;
                            // The claim request runs on a worker thread; success stores the
                            // claimed items locally through the presenter.
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                public void run() {
                                    if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, sbr.toString(), errorMsg)) {
                                        //数据存本地
                                        presenter.receiveAllChosenTuban();
                                    } else {
                                        // Failure moves back to the UI thread, because the dialog
                                        // and toast are views, and shows the server's message.
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + errorMsg.toString());
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "没有获取到选中政区，请退出重试");
                        }
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "全选的图斑已经是您的图斑");
                    }
                } else {
                    // Without all-chosen mode, only ticked items that are not yet the user's are
                    // collected, and isChosed records whether anything was ticked at all.
                    boolean isChosed = false;
                    List<ConfigTaskTuban> tubans = new ArrayList<>();
                    for (String key : tubanMap.keySet()) {
                        ConfigTaskTuban tuban = tubanMap.get(key);
                        if (tuban.isChose()) {
                            isChosed = true;
                            //f_ismy 或 f_ismycreate 为 0（或没有该属性）时才需认领
                            boolean ismy = false;
                            // The first field named "f_ismy" or "f_ismycreate" decides: a value of
                            // 1 skips the item, 0 or no such field keeps it; the value is cast to
                            // Integer.
                            for (TaskField fieldInfo : tuban.getTaskFields()) {
                                if ("f_ismy".equals(fieldInfo.f_fieldname) || "f_ismycreate".equals(fieldInfo.f_fieldname)) {
                                    ismy = (Integer) fieldInfo.getValue() != 0;
                                    break;
                                }
                            }
                            if (!ismy) {
                                tubans.add(tuban);
                            }
                        }
                    }

                    // With nothing to claim, the message says either that nothing was ticked or
                    // that every ticked item is already the user's.
                    if (tubans.size() > 0) {
                        if (mProgress == null) {
                            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                        }

                        mProgress.setTitle("检测领取状态中");
                        mProgress.show();
                        // Builds a JSON array of the items' f_id strings; an item with no f_id
                        // field contributes an empty string.
                        JSONArray ids = new JSONArray();

                        for (int i = 0; i < tubans.size(); i++) {
                            ConfigTaskTuban tuban = tubans.get(i);
                            String id = "";
                            for (TaskField fieldInfo : tuban.getTaskFields()) {
                                if ("f_id".equals(fieldInfo.f_fieldname)) {
                                    id = (String) fieldInfo.getValue();
                                    break;
                                }
                            }

                            ids.put(id);
                        }

                        // The worker first asks the server whether any of these ids were claimed
                        // by others.
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            public void run() {
                                // A true result returns to the UI thread to close the progress
                                // dialog and ask before claiming anyway.
                                if (mApp.getSurveyLogic().checkReceivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();
                                            }
                                            // Wording depends on the id count: exactly one uses
                                            // the single-item question, any other count the plural
                                            // one.
                                            String text = "该图斑已被其他人认领，是否继续认领？";
                                            if (ids.length() != 1) {
                                                text = "已有图斑被其他人认领过，是否继续认领？";
                                            }
                                            showComfrimDlg(text, new LogoffDialog.OnDialogListener() {
                                                @Override
                                                public void setConfirm(LogoffDialog dialog) {
                                                    dialog.dismiss();
                                                    // On confirm the dialog is recreated if needed and
                                                    // the claim itself runs on a fresh worker thread,
                                                    // with the same success and failure handling as
                                                    // above.
                                                    if (mProgress == null) {
                                                        mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                                                    }
                                                    mProgress.setTitle("正在领取中");
                                                    mProgress.show();
                                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                                        public void run() {
                                                            if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                                                //数据存本地
                                                                presenter.receiveTubanList(tubans);
                                                            } else {
                                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                                    public void run() {
                                                                        if (mProgress != null && mProgress.isShowing()) {
                                                                            mProgress.dismiss();
                                                                        }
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
                                    // No conflict: the progress title is updated on the UI thread
                                    // while this worker goes on to the claim request without
                                    // waiting for that update.
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.setTitle("正在领取中");
                                            }
                                        }
                                    });

                                    if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                        //数据存本地
                                        presenter.receiveTubanList(tubans);
                                    } else {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + errorMsg.toString());
                                            }
                                        });
                                    }

                                }
                            }
                        });


                    } else {
                        String msg = "请勾选要认领的图斑";
                        if (isChosed) {
                            msg = "勾选的图斑已经是您的图斑";
                        }
                        ToastUtil.showMsgInCenterLong(mContext, msg);
                    }
                }
            }
        });

        // Each filter section header toggles its content between shown and hidden and swaps the
        // arrow icon to match.
        lyTitleDczfStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lyContentDczfStatus.getVisibility() == View.VISIBLE) {
                    lyContentDczfStatus.setVisibility(View.GONE);
                    ivDczfLevelStatus.setImageResource(R.drawable.arror_down);
                } else {
                    lyContentDczfStatus.setVisibility(View.VISIBLE);
                    ivDczfLevelStatus.setImageResource(R.drawable.arror_up);
                }
            }
        });

        lyTitleDczfStatusTj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lyContentDczfStatusTj.getVisibility() == View.VISIBLE) {
                    lyContentDczfStatusTj.setVisibility(View.GONE);
                    ivDczfLevelStatusTj.setImageResource(R.drawable.arror_down);
                } else {
                    lyContentDczfStatusTj.setVisibility(View.VISIBLE);
                    ivDczfLevelStatusTj.setImageResource(R.drawable.arror_up);
                }
            }
        });

        ly_title_zjd_tdyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_content_zjd_tdyt.getVisibility() == View.VISIBLE) {
                    ly_content_zjd_tdyt.setVisibility(View.GONE);
                    iv_zjd_tdyt.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_zjd_tdyt.setVisibility(View.VISIBLE);
                    iv_zjd_tdyt.setImageResource(R.drawable.arror_up);
                }
            }
        });

        ly_title_zjd_qlrlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_content_zjd_qlrlx.getVisibility() == View.VISIBLE) {
                    ly_content_zjd_qlrlx.setVisibility(View.GONE);
                    iv_zjd_qlrlx.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_zjd_qlrlx.setVisibility(View.VISIBLE);
                    iv_zjd_qlrlx.setImageResource(R.drawable.arror_up);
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
                // Opening search swaps the title bar for the search bar and hides the start button
                // until search is cancelled.
                title_layout.setVisibility(View.GONE);
                view_search.setVisibility(View.VISIBLE);

                // "zjd" tasks use a fixed hint; other tasks show the alias of the field named in
                // f_configinfo, and a parse error or an unknown field name leaves the hint
                // unchanged.
                if (taskInfo != null) {
                    if ("zjd".equals(taskInfo.f_remark)) {
                        configTaskListEtKey.setHint("请输入关键字");
                    } else {
                        String f_configinfo = taskInfo.f_configinfo;
                        if (!TextUtils.isEmpty(f_configinfo)) {
                            try {
                                ListShowConfigInfo configInfo = JSON.parseObject(f_configinfo, ListShowConfigInfo.class);
                                if (configInfo != null && configInfo.getList() != null) {
                                    String key = configInfo.getList().getFieldname();
                                    for (TaskField fieldInfo : taskFields) {
                                        if (fieldInfo.f_fieldname.equals(key)) {
                                            configTaskListEtKey.setHint("请输入" + fieldInfo.f_alias);
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                tv_start_search.setVisibility(View.GONE);
            }
        });

        tv_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling reloads only when text was typed, so closing an empty search bar
                // costs no query.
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

        //选择区域
        view_chosen_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both area pickers refuse while search is open; this one turns its arrow up
                // before showing the popup anchored at the work area.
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
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                // Shows the other area popup, also anchored at the work area.
                showSysAreaPopWindow(view_work_area);
            }
        });

        //全选
        viewAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing all ticks every loaded row; the header shows the presenter's full
                // result size when one exists, e.g. 20 loaded of 135 matching gives "已选择135项".
                ivAllSelect.setSelected(!ivAllSelect.isSelected());
                if (ivAllSelect.isSelected()) {
                    for (ConfigTaskTuban tb : tuben) {
                        tb.setChose(true);
                    }
                    int size = tuben.size();
                    if (presenter != null) {
                        size = presenter.getAllDataSize();
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(size) + "项");
                    if (configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Unchoosing all clears every loaded row and sets the header to zero,
                    // regardless of ticks made before select-all.
                    for (ConfigTaskTuban tb : tuben) {
                        tb.setChose(false);
                    }
                    tv_sel_num.setText("已选择0项");
                    if (configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

}
