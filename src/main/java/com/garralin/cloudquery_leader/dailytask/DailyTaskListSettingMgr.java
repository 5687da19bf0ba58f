/*
 * Builds a settings page that lists built-in bizs and config tasks, each with a stored order that
 * marks it shown or hidden. showLayout records the optional group, then attaches the layout, which
 * inflates it and creates the adapter on first use, and only then loads data, so initData always
 * runs after the views exist. Tapping a row flips its order and writes it straight to shared
 * preferences. Going back drops the layout and asks the daily task list to refresh so it reads the
 * new values.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.adapter.GroupTaskSettingExpandAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表设置：勾选在任务列表中显示的业务。
 * 显示与否存在 SP_BIZ_SETTING 中（键为业务id，负数为不显示），任务列表按它过滤和排序。
 */
public class DailyTaskListSettingMgr extends BaseUIMgr {
    /**
     * Preference file name; each entry maps a biz key to its order, and 999 is used when nothing
     * is stored.
     */
    private static final String SP_BIZ_SETTING = "SP_BIZ_SETTING";

    private ViewGroup mSettingLayout;
    private ExpandableListView mListView;
    private GroupTaskSettingExpandAdapter mAdapter;
    /**
     * Shared with the adapter; initData clears it and refills it with exactly one group each time.
     */
    private List<TaskGroup> mTaskGroupList = new ArrayList<>();
    /**
     * Group chosen in showLayout; null means no group, which selects all config tasks plus
     * built-in bizs.
     */
    private TaskGroup mTaskGroup;
    /**
     * Collects error text passed to getBizsFromDb.
     */
    private StringBuffer strErr = new StringBuffer();

    public DailyTaskListSettingMgr(Context context, ViewGroup uiContainer, UIManager uiMgr) {
        super(context, uiContainer, uiMgr);
    }

    /**
     * Runs only when mSettingLayout is null, so after destroyLayout a fresh layout and adapter are
     * built.
     */
    private void initUI() {
        mSettingLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_list_setting_layout, null);
        mSettingLayout.findViewById(R.id.task_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        mListView = (ExpandableListView) mSettingLayout.findViewById(R.id.task_setting_list);
        mAdapter = new GroupTaskSettingExpandAdapter(mContext, mTaskGroupList);
        mAdapter.setTaskItemClickListener(new GroupTaskSettingExpandAdapter.TaskItemClickListener() {
            @Override
            public void onClick(BizRoot bizRoot) {
                // 切换显示：显示的改为不显示(-1)，不显示的恢复到默认顺序(999)
                int order = bizRoot.getOrder() >= 0 ? -1 : 999;
                bizRoot.setOrder(order);
                // Only TaskBiz and LownerConfigInfo yield a key; other types change in memory but
                // are not persisted.
                String key = getBizKey(bizRoot);
                if (!TextUtils.isEmpty(key)) {
                    SharedPrefrencesUtil.saveData(mContext, SP_BIZ_SETTING, key, order);
                }
                // Redraws so the row's shown or hidden look follows the new order.
                mAdapter.notifyDataSetChanged();
            }
        });
        mListView.setAdapter(mAdapter);
    }

    /**
     * Returns the preference key: the TaskBiz id or the LownerConfigInfo lowerId, or null for any
     * other type.
     */
    private String getBizKey(BizRoot bizRoot) {
        if (bizRoot instanceof TaskBiz) {
            return ((TaskBiz) bizRoot).getId();
        } else if (bizRoot instanceof LownerConfigInfo) {
            return ((LownerConfigInfo) bizRoot).lowerId;
        }
        return null;
    }

    /**
     * 与任务列表同样取业务：无分组时为内置业务和全部自定义任务，有分组时为该组的自定义任务
     */
    private void initData() {
        mTaskGroupList.clear();
        List<BizRoot> bizRoots = new ArrayList<>();
        // Built-in bizs join only with no group or a group whose id contains "empty"; if the
        // database read returns false, none are added.
        if (mTaskGroup == null || mTaskGroup.id.contains("empty")) {
            List<TaskBiz> bizs = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext).getBizsFromDb(bizs, strErr)) {
                for (TaskBiz taskBiz : bizs) {
                    // A biz with no saved entry gets 999 and so counts as shown; a stored -1 keeps
                    // it hidden.
                    taskBiz.setOrder((int) SharedPrefrencesUtil.getData(mContext, SP_BIZ_SETTING, taskBiz.getId(), 999));
                    bizRoots.add(taskBiz);
                }
            }
        }
        List<LownerConfigInfo> taskInfoList = mTaskGroup == null ? AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask()
                : AllConfigTaskInfoHelper.getHelper().getLowerConfigTaskByClass(mTaskGroup);
        for (LownerConfigInfo taskInfo : taskInfoList) {
            // Config tasks whose local database path is empty or missing on disk are skipped and
            // never listed here.
            if (TextUtils.isEmpty(taskInfo.locaDbpath) || !new File(taskInfo.locaDbpath).exists()) {
                continue;
            }
            taskInfo.setOrder((int) SharedPrefrencesUtil.getData(mContext, SP_BIZ_SETTING, taskInfo.lowerId, 999));
            bizRoots.add(taskInfo);
        }
        // All items go into one synthetic group; with no group its id is "empty" and its name is
        // blank.
        TaskGroup group = new TaskGroup();
        group.id = mTaskGroup == null ? "empty" : mTaskGroup.id;
        group.name = mTaskGroup == null ? "" : mTaskGroup.name;
        group.bizRoots = bizRoots;
        mTaskGroupList.add(group);
        mAdapter.setData(mTaskGroupList);
        mAdapter.notifyDataSetChanged();
        // Expands every group so rows are visible without a tap.
        for (int i = 0; i < mTaskGroupList.size(); i++) {
            mListView.expandGroup(i);
        }
    }

    @Override
    protected void addLayout() {
        // Adds the layout only when it is not already in the container; otherwise it just makes it
        // visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mSettingLayout)) {
            if (mSettingLayout == null) initUI();
            ViewGroup.LayoutParams pams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mSettingLayout, pams);
        } else {
            mSettingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isVisible() {
        return mSettingLayout != null && mSettingLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hiddenLayout() {
        if (mSettingLayout != null) mSettingLayout.setVisibility(View.GONE);
    }

    @Override
    public void destroyLayout() {
        // Removing and nulling the layout forces initUI on the next show.
        if (mSettingLayout != null) {
            mUiContainer.removeView(mSettingLayout);
            mSettingLayout = null;
        }
        mTaskGroup = null;
    }

    @Override
    public void showLayout() {
        // No group: shows built-in bizs and all config tasks.
        showLayout(null);
    }

    public void showLayout(TaskGroup taskGroup) {
        super.showLayout();
        // Stored before addLayout and initData because initData reads it to choose what to list.
        mTaskGroup = taskGroup;
        addLayout();
        initData();
    }

    @Override
    public void backBtnClick() {
        // Destroying first also clears mTaskGroup, so the next open starts with no group unless
        // one is passed.
        destroyLayout();
        super.backBtnClick();
        // 回到任务列表时按新的设置刷新
        mUiMgr.getDailyTaskListMgr().refreshData();
    }
}
