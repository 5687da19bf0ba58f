/*
 * Shows a task centre screen with two tabs, pending and history, listing the user's pending tasks
 * grouped under task groups read from the local config-task database, plus a slide-in filter
 * panel. initUI inflates the layout once, wires clicks, registers two broadcast receivers and
 * loads data, while destroyLayout undoes all of that so the next addLayout rebuilds from scratch.
 * initData is the single reload path: it rebuilds the group tree, applies the confirmed filter,
 * the active tab, file-existence and per-task order rules, then hands the result to initRecyclers.
 * The filter keeps a working selection while the panel is open and a confirmed copy that only the
 * OK button writes and that initData reads. The static tabIndex is shared by the tab buttons,
 * initData, the history popup and destroyLayout.
 */
package com.garralin.cloudquery_leader.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.WebH5Activity;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.configtask.db.bean.UndoTask;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.RnameAndPhoneDialog;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;

import loadmore.LoadMoreAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Screen manager driven by the BaseUIMgr lifecycle calls addLayout, showLayout, hiddenLayout and
 * destroyLayout; every field below that holds a view is null until initUI runs and stale after
 * destroyLayout.
 */
public class TaskManagerGroupListMgr extends BaseUIMgr {
    /**
     * Guards MainActivity.initFileData so the permission handlers call it at most once per manager
     * instance.
     */
    public boolean isInitFileData = false;
    /**
     * Error text buffer handed to getConfigTaskList on each refresh; it is reused across refreshes
     * and never cleared here.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Active tab: 0 for pending, 1 for history, compared directly with UndoTask.ishistory in
     * initData. Being static, it is shared by all instances and is reset to 0 in destroyLayout.
     */
    private static int tabIndex = 0;
    private LinearLayout titleBack;
    private ViewGroup rootView;
    private RecyclerView taskGroupRecyclerView;
    private RecyclerView undoRecyclerView;
    private LoadMoreAdapter loadMoreAdapter;
    private app.recycler.CommonAdapter<UndoTask> undoTaskAdapter;
    private app.recycler.CommonAdapter<TaskGroup> taskGroupAdapter;
    private TextView reset, ok, tv_shijirw, tv_xjrw, tv_shenjirw,
            tv_time_month, tv_time_week, tv_time_year, tv_bjrw, tv_filter;
    private FrameLayout filterFrame;
    private ImageView lyTaskGroupStatus, lyTimeStatus, lyRwlyStatus;
    private LinearLayout ly_content_time_status, ly_content_rwly_status;
    private TaskGroupChangeNewBroadcastReceiver taskGroupChangeBroadcastReceiver;
    private TaskChangeNewBroadcastReceiver taskChangeBroadcastReceiver;

    /**
     * Root groups of the tree built by createTree; children hang off each root's taskGroups list.
     * The same list is also the item list of the group filter grid.
     */
    private List<TaskGroup> taskGroups = new ArrayList<>();

    /**
     * Rows shown in the task list, rebuilt by initData and sorted again by initRecyclers.
     */
    private List<UndoTask> undoTaskList = new ArrayList<>();
    private LinearLayout configTaskFilter;
    private LinearLayout wholeLoading;
    private LinearLayout refreshTask;
    /**
     * The six fixed time and level chips found in initFilterUi; their selected state is the
     * working time/level selection.
     */
    private List<View> filterViews = new ArrayList<>();
    /**
     * Working texts of the selected time/level chips, rebuilt from filterViews when OK is pressed.
     */
    private List<String> filterStr = new ArrayList<>();
    /**
     * Working task-group names chosen in the group grid, kept in step with filterViews1 by the
     * grid item click handler.
     */
    private List<String> filterStr1 = new ArrayList<>();
    /**
     * Item views currently selected in the group grid, kept so reset and dismiss can unselect
     * them.
     */
    private List<View> filterViews1 = new ArrayList<>();

    /**
     * The three Confirm lists hold the filter that initData actually applies; only the OK handler
     * writes them, and opening the panel copies them back into the working lists.
     */
    private List<String> filterStrConfirm = new ArrayList<>();
    private List<String> filterStr1Confirm = new ArrayList<>();
    private List<View> filterViews1Confirm = new ArrayList<>();

    /**
     * True when any confirmed time, level or group filter exists; set by refreshFilterView and
     * read when the panel opens.
     */
    private boolean hasFilter = false;
    private LinearLayout view_task_tb_daiban;
    private TextView tv_task_tb_daiban;
    private LinearLayout view_task_tb_history;
    private TextView tv_task_tb_history;
    private View bottom_task_manager;
    private ImageView bottom_task_manager_img;
    private TextView bottom_task_manager_text;
    private View bottom_news;
    private ImageView bottom_news_img;
    private TextView bottom_news_text;
    private View bottom_map;
    private View map_bottom_workcircle;
    private View map_bottom_cloud;
    private ImageView map_bottom_cloud_img;
    private TextView map_bottom_cloud_name;
    private View map_bottom_task;
    private ImageView bottom_task_iv;
    private TextView tv_bottom_task;
    private TextView map_tv_bottom_task;

    public TaskManagerGroupListMgr(Context context, ViewGroup uiContainer, UIManager uiManager) {
        super(context, uiContainer, uiManager);
    }

    /**
     * Builds the group tree in place: groups named "辅助决策" are skipped, parentId "-1" marks a root,
     * and every other group is attached under its parent. Input order matters, because a child
     * listed before its parent is not yet findable and addNodeToTree2 then drops it.
     */
    private void createTree(List<TaskGroup> taskGroups1, List<TaskGroup> taskGroups) {
        for (int i = 0; i < taskGroups1.size(); i++) {
            if (!"辅助决策".equals(taskGroups1.get(i).name)) {
                // A root is appended to the output list; grandchildren are found later through the
                // recursive search.
                if ("-1".equals(taskGroups1.get(i).parentId)) {
                    taskGroups.add(taskGroups1.get(i));
                } else {
                    addNodeToTree2(taskGroups1.get(i), taskGroups);
                }
            }

        }
    }

    /**
     * Depth-first search over menuItems and their children for the node whose id equals
     * menu.parentId, adding menu to that node's child list. Returns true on the first match so the
     * search stops, and false when no parent exists in this subtree.
     */
    private boolean addNodeToTree2(TaskGroup menu, List<TaskGroup> menuItems) {
        for (int i = 0; i < menuItems.size(); i++) {
            if (menu.parentId.equals(menuItems.get(i).id)) {
                menuItems.get(i).taskGroups.add(menu);
                return true;
            } else {
                // Only descend into non-empty child lists; a true result from a deeper level ends
                // the whole search.
                if (CollectionUtil.isNotEmpty(menuItems.get(i).taskGroups) ) {
                    boolean isNext = addNodeToTree2(menu, menuItems.get(i).taskGroups);
                    if (isNext) return true;
                }
            }
        }
        // Reached when neither this level nor any subtree holds the parent; createTree ignores
        // this result, so the node is left out of the tree.
        return false;
    }

    /**
     * Any broadcast with action "taskgroup.change" or "task.change" reloads the list through
     * initData. Both receivers must be unregistered in destroyLayout, which is why their
     * references are kept.
     */
    private void initBroadcast() {
        taskGroupChangeBroadcastReceiver = new TaskGroupChangeNewBroadcastReceiver();
        mContext.registerReceiver(taskGroupChangeBroadcastReceiver, new IntentFilter("taskgroup.change"));
        taskChangeBroadcastReceiver = new TaskChangeNewBroadcastReceiver();
        mContext.registerReceiver(taskChangeBroadcastReceiver, new IntentFilter("task.change"));
    }

    /**
     * Wires every click on the screen. It depends on initFilterUi having run first, because reset,
     * ok, filterFrame and the arrow views are assigned there.
     */
    private void initClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        // Shows the full-screen loading view, then merges server data in the background; initData
        // hides the loading view again when it finishes.
        refreshTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wholeLoading.setVisibility(View.VISIBLE);
                refershAllCreatetime();
            }
        });
        view_task_tb_daiban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tabIndex is set before the guard so initData reads the right tab. Tapping the
                // tab that is already selected does not reload anything.
                tabIndex = 0;
                // Reloads only on a real tab switch, then swaps the selected state and the
                // background drawables of both tabs.
                if (!view_task_tb_daiban.isSelected()) {
                    initData();
                    view_task_tb_daiban.setSelected(true);
                    view_task_tb_daiban.setBackground(mContext.getDrawable(R.drawable.taskall_selected_shape));
                    view_task_tb_history.setSelected(false);
                    view_task_tb_history.setBackground(mContext.getDrawable(R.drawable.taskmy_unselected_shape));
                }
            }
        });
        view_task_tb_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabIndex = 1;
                if (!view_task_tb_history.isSelected()) {
                    initData();
                    view_task_tb_history.setSelected(true);
                    view_task_tb_history.setBackground(mContext.getDrawable(R.drawable.taskmy_selected_shape));
                    view_task_tb_daiban.setSelected(false);
                    view_task_tb_daiban.setBackground(mContext.getDrawable(R.drawable.taskall_unselected_shape));
                }
            }
        });
        configTaskFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the panel only when it is hidden. When a confirmed filter exists, the
                // confirmed choices are copied back into the working lists and their views are
                // reselected, so the panel reopens showing what is currently applied.
                if (filterFrame.getVisibility() == View.GONE) {
                    if (hasFilter) {
                        // Chips are matched by their trimmed text; for example, if
                        // filterStrConfirm holds "本月", the chip whose text is "本月" is selected
                        // again.
                        if (filterStrConfirm.size() > 0) {
                            for (String f : filterStrConfirm) {
                                filterStr.add(f);
                            }

                            for (View v : filterViews) {
                                TextView textView = (TextView) v;
                                String txt = textView.getText().toString().trim();
                                if (filterStrConfirm.contains(txt)) {
                                    v.setSelected(true);
                                }
                            }
                        }
                        // Group selections are restored through the stored item views themselves
                        // rather than by name, since the grid items are not looked up again here.
                        if (filterStr1Confirm.size() > 0 && filterViews1Confirm.size() > 0) {
                            for (String f : filterStr1Confirm) {
                                filterStr1.add(f);
                            }
                            for (View v : filterViews1Confirm) {
                                filterViews1.add(v);
                            }
                            for (View v : filterViews1Confirm) {
                                v.setSelected(true);
                            }
                        }
                    }
                    filterFrame.setVisibility(View.VISIBLE);
                }
            }
        });
        // Clears only the working selection and unselects its views. The confirmed filter and the
        // list stay unchanged until OK is pressed.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterStr1.clear();
                filterStr.clear();
                for (View v : filterViews1) {
                    v.setSelected(false);
                }
                filterViews1.clear();
                for (View v : filterViews) {
                    v.setSelected(false);
                }
            }
        });
        // Applies the filter: it rebuilds filterStr from the chips' selected state, copies all
        // working lists into the Confirm lists, clears the working lists, closes the panel,
        // updates the filter label and reloads.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chip state is the source of truth here, so any text left in filterStr from
                // reopening the panel is replaced.
                filterStr.clear();
                for (View v : filterViews) {
                    if (v.isSelected()) {
                        TextView textView = (TextView) v;
                        filterStr.add(textView.getText().toString().trim());
                    }
                }

                filterStrConfirm.clear();
                for (String f : filterStr) {
                    filterStrConfirm.add(f);
                }

                filterStr1Confirm.clear();
                for (String f : filterStr1) {
                    filterStr1Confirm.add(f);
                }

                filterViews1Confirm.clear();
                for (View v : filterViews1) {
                    filterViews1Confirm.add(v);
                }

                // The working lists are emptied after copying, which is why the open handler must
                // refill them from the Confirm lists.
                filterStr.clear();
                filterStr1.clear();
                filterViews1.clear();
                filterFrame.setVisibility(View.GONE);
                // refreshFilterView must run after the Confirm lists are filled so the label
                // reflects the new filter; initData then reads those same lists.
                refreshFilterView();
                initData();
            }
        });
        // Tapping the panel background discards the working selection and closes the panel without
        // changing the applied filter.
        filterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterStr1.clear();
                    filterStr.clear();
                    for (View v : filterViews1) {
                        v.setSelected(false);
                    }
                    filterViews1.clear();
                    for (View v : filterViews) {
                        v.setSelected(false);
                    }

                    filterFrame.setVisibility(View.GONE);
                }
            }
        });
        // The three arrow buttons each collapse or expand one panel section and flip the arrow
        // image to match.
        lyTaskGroupStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskGroupRecyclerView.getVisibility() == View.VISIBLE) {
                    taskGroupRecyclerView.setVisibility(View.GONE);
                    lyTaskGroupStatus.setImageResource(R.drawable.arror_down);
                } else {
                    taskGroupRecyclerView.setVisibility(View.VISIBLE);
                    lyTaskGroupStatus.setImageResource(R.drawable.arror_up);
                }
            }
        });
        lyTimeStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_content_time_status.getVisibility() == View.VISIBLE) {
                    ly_content_time_status.setVisibility(View.GONE);
                    lyTimeStatus.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_time_status.setVisibility(View.VISIBLE);
                    lyTimeStatus.setImageResource(R.drawable.arror_up);
                }
            }
        });
        lyRwlyStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_content_rwly_status.getVisibility() == View.VISIBLE) {
                    ly_content_rwly_status.setVisibility(View.GONE);
                    lyRwlyStatus.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_rwly_status.setVisibility(View.VISIBLE);
                    lyRwlyStatus.setImageResource(R.drawable.arror_up);
                }
            }
        });

    }

    /**
     * Sets hasFilter from the Confirm lists and shows "有筛选" in orange (#DD590F) when any filter is
     * applied, or "筛选" in blue (#1c84ff) otherwise.
     */
    private void refreshFilterView() {
        hasFilter = false;
        if (filterStrConfirm.size() > 0 || filterStr1Confirm.size() > 0) {
            hasFilter = true;
        }
        if (hasFilter) {
            tv_filter.setText("有筛选");
            tv_filter.setTextColor(Color.parseColor("#DD590F"));
        } else {
            tv_filter.setText("筛选");
            tv_filter.setTextColor(Color.parseColor("#1c84ff"));
        }
    }

    /**
     * Rebuilds both lists from the database on the UI thread. For each root group that passes the
     * group filter, it keeps the group's undo tasks that match the time and level filters, belong
     * to the active tab, have a local database file and have a non-negative order. Each group's
     * tasks are sorted by order and appended, then initRecyclers rebuilds the list adapter.
     */
    private void initData() {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Group rows come fresh from the database on every reload, and createTree rebuilds
                // the tree from them.
                List<com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup> taskGroups1 = AllConfigTaskInfoHelper.getHelper().getAllTaskGroup();
                taskGroups.clear();
                undoTaskList.clear();
                List<UndoTask> sortList = new ArrayList<>();
                // Only root groups end up in taskGroups; tasks of child groups are reached only if
                // getUndoTaskByClass includes them for the root.
                createTree(taskGroups1, taskGroups);
                // Tasks are collected one root group at a time, so the order of roots decides the
                // order of blocks before the final date sort.
                for (TaskGroup taskGroup : taskGroups) {
                    List<String> filterTimes = new ArrayList<>();
                    List<String> filterLevels = new ArrayList<>();
                    // Splits the confirmed chip texts into time labels and level labels. The
                    // result is the same for every group and is only recomputed inside the loop.
                    if (filterStrConfirm.size() > 0) {
                        for (String str : filterStrConfirm) {
                            if ("本周".equals(str) || "本月".equals(str) || "本年".equals(str)) {
                                filterTimes.add(str);
                            }
                            if ("省级任务".equals(str) || "市级任务".equals(str) || "县级任务".equals(str)) {
                                filterLevels.add(str);
                            }
                        }
                    }
                    // With any group chosen, a group whose name is not among the chosen names
                    // contributes no tasks.
                    if (filterStr1Confirm.size() > 0) {
                        if (!filterStr1Confirm.contains(taskGroup.name)) {
                            continue;
                        }
                    }
                    // On the pending tab, a group with this remark is shown only while a time or
                    // level filter is applied; on the history tab it is always considered.
                    if ("ZCQYHZFZJC".equals(taskGroup.remark)) {
                        if (tabIndex == 0) {
                            if (filterLevels.size() == 0 && filterTimes.size() == 0) {
                                continue;
                            }
                        }
                    }
                    List<UndoTask> undoTasksT = AllConfigTaskInfoHelper.getHelper().getUndoTaskByClass(taskGroup);
                    sortList.clear();
                    for (UndoTask undoTask : undoTasksT) {
                        boolean filterTimeSuc = false, filterLevelSuc = false;
                        // Any one selected period is enough. For example, with "本周" and "本年"
                        // selected, a task created this year but in an earlier week still passes
                        // through the "本年" check.
                        if (filterTimes.size() > 0) {
                            for (String s : filterTimes) {
                                if ("本周".equals(s)) {
                                    if (isDateThisWeek(new Date(StringUtil.getLong(undoTask.createtime)))) {
                                        filterTimeSuc = true;
                                        break;
                                    }
                                } else if ("本月".equals(s)) {
                                    if (isDateThisMonth(new Date(StringUtil.getLong(undoTask.createtime)))) {
                                        filterTimeSuc = true;
                                        break;
                                    }
                                } else if ("本年".equals(s)) {
                                    if (isDateThisYear(new Date(StringUtil.getLong(undoTask.createtime)))) {
                                        filterTimeSuc = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (filterLevels.size() > 0) {
                            for (String s : filterLevels) {
                                if ("省级任务".equals(s)) {
                                    // Level comes from the suffix of source. For example, "120000"
                                    // counts as 省级任务, "120100" as 市级任务 and "120105" as 县级任务. Each
                                    // branch also requires StringUtils.isNotEmpty(source) to be true.
                                    if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                                        filterLevelSuc = true;
                                        break;
                                    }
                                } else if ("市级任务".equals(s)) {
                                    // A source ending in "00" but not "0000" is city level. For
                                    // example, "12010A" ends in neither and is not all digits, so
                                    // it matches none of the three levels and is filtered out
                                    // whenever a level is selected.
                                    if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                                        filterLevelSuc = true;
                                        break;
                                    }
                                } else if ("县级任务".equals(s)) {
                                    // County level needs an all-digit source not ending in "00";
                                    // the digit check keeps text sources out of this bucket.
                                    if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source) && !undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                                        filterLevelSuc = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // When both kinds of filter are selected, a task must match at least one
                        // chosen period and at least one chosen level. With only one kind
                        // selected, only that kind must match. With neither, the task passes.
                        if (filterLevels.size() > 0 && filterTimes.size() > 0) {
                            //两者是并且关系
                            if (filterTimeSuc && filterLevelSuc) {
                                //都满足
                            } else {
                                continue;
                            }
                        } else if (filterTimes.size() > 0 && filterLevels.size() == 0) {
                            //只有选中时间
                            if (filterTimeSuc) {
                                //满足
                            } else {
                                continue;
                            }
                        } else if (filterTimes.size() == 0 && filterLevels.size() > 0) {
                            //只有选中级别
                            if (filterLevelSuc) {
                                //满足
                            } else {
                                continue;
                            }
                        }
                        // Besides the filters, a task must belong to the active tab, have a
                        // non-empty locaDbpath and have that file present on disk.
                        if (undoTask.ishistory == tabIndex) {
                            if (!TextUtils.isEmpty(undoTask.locaDbpath)) {
                                File file = new File(undoTask.locaDbpath);
                                if (file.exists()) {
                                    // Order comes from the "SP_BIZ_SETTING" preferences keyed by
                                    // lowerId, defaulting to 999 when unset. A negative stored
                                    // order hides the task from this list.
                                    undoTask.setOrder((Integer) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", undoTask.lowerId, 999));
                                    if (undoTask.getOrder() >= 0) {
                                        sortList.add(undoTask);
                                    }
                                }
                            }
                        }
                    }
                    // Sorts ascending by order, so for example orders 2, 999 and 0 come out as 0,
                    // 2, 999. Tasks with no stored order sort after every order below 999.
                    Collections.sort(sortList, new Comparator<BizRoot>() {
                        @Override
                        public int compare(BizRoot o1, BizRoot o2) {
                            return o1.getOrder() - o2.getOrder();
                        }
                    });
                    undoTaskList.addAll(sortList);
                }

                // Hides the loading view shown by the refresh button, then rebuilds the list
                // adapter from undoTaskList.
                wholeLoading.setVisibility(View.GONE);
                initRecyclers();
            }
        });
    }

    /**
     * Fetches the config task list from the server on a background thread and merges createtime
     * and source into the local rows with the same lowerId. It then reloads; initData runs its
     * work through ThreadUtil.runOnUiThread.
     */
    private void refershAllCreatetime() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<LownerConfigInfo> lownerConfigInfos = new ArrayList<>();
                // The fetched rows are written into lownerConfigInfos; a false result skips the
                // merge, but the reload below still runs.
                boolean flag = mApp.getSurveyLogic().getConfigTaskList(lownerConfigInfos, strErr);
                if (flag) {
                    // A null local list also skips the merge.
                    List<LownerConfigInfo> allConfigTasks = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
                    if (allConfigTasks != null) {
                        List<LownerConfigInfo> isChanged = new ArrayList<>();
                        for (LownerConfigInfo lownerConfigInfo : allConfigTasks) {
                            boolean changed = false;
                            for (int j = 0; j < lownerConfigInfos.size(); j++) {
                                LownerConfigInfo newlownerConfigInfo = lownerConfigInfos.get(j);
                                // Rows are matched by lowerId; only the first matching server row
                                // is used, thanks to the break below.
                                if (lownerConfigInfo.lowerId.equals(newlownerConfigInfo.lowerId)) {
                                    // createtime is only filled in when it is missing locally, so
                                    // an existing local value is never overwritten.
                                    if (TextUtils.isEmpty(lownerConfigInfo.createtime) && !TextUtils.isEmpty(newlownerConfigInfo.createtime)) {
                                        lownerConfigInfo.createtime = newlownerConfigInfo.createtime;
                                        changed = true;
                                    }
                                    // source is taken from the server whenever the server value is
                                    // non-empty, and such a row is counted as changed even if the
                                    // value is the same.
                                    if (!TextUtils.isEmpty(newlownerConfigInfo.source)) {
                                        lownerConfigInfo.source = newlownerConfigInfo.source;
                                        changed = true;
                                    }
                                    if (changed) {
                                        isChanged.add(lownerConfigInfo);
                                    }
                                    // Stops scanning server rows once this local row's match has
                                    // been handled.
                                    break;
                                }
                            }
                        }
                        // Only rows counted as changed are written back, one update call per row.
                        if (isChanged.size() > 0) {
                            for (LownerConfigInfo lownerConfigInfo : isChanged) {
                                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                            }
                        }
                    }
                }
                // Runs whether the fetch succeeded or not, so the loading view is always hidden
                // again.
                initData();
            }
        });
    }

    /**
     * Finds the filter panel views and registers the six time and level chips in filterViews, in
     * the order week, month, year, then the three level chips. The working lists are cleared first
     * so a rebuilt screen starts empty.
     */
    private void initFilterUi() {
        filterStr.clear();
        filterStr1.clear();
        filterViews1.clear();
        filterViews.clear();
        filterFrame = rootView.findViewById(R.id.filter_frame);
        taskGroupRecyclerView = rootView.findViewById(R.id.recycler_filter_task_group);
        // The group filter grid shows two columns.
        taskGroupRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        reset = rootView.findViewById(R.id.reset);
        ok = rootView.findViewById(R.id.ok);
        tv_filter = rootView.findViewById(R.id.tv_filter);
        lyTaskGroupStatus = rootView.findViewById(R.id.ly_filter_task_group_arrow);
        lyTimeStatus = rootView.findViewById(R.id.ly_filter_time_status_arrow);
        lyRwlyStatus = rootView.findViewById(R.id.ly_title_rwly_status_arrow);
        ly_content_time_status = rootView.findViewById(R.id.ly_content_time_status);

        ly_content_rwly_status = rootView.findViewById(R.id.ly_content_rwly_status);
        tv_time_week = rootView.findViewById(R.id.tv_time_week);
        filterViews.add(tv_time_week);
        tv_time_month = rootView.findViewById(R.id.tv_time_month);
        filterViews.add(tv_time_month);
        tv_time_year = rootView.findViewById(R.id.tv_time_year);
        filterViews.add(tv_time_year);

        tv_shenjirw = rootView.findViewById(R.id.tv_shenjirw);
        filterViews.add(tv_shenjirw);
        tv_shijirw = rootView.findViewById(R.id.tv_shijirw);
        filterViews.add(tv_shijirw);
        tv_xjrw = rootView.findViewById(R.id.tv_xjrw);
        filterViews.add(tv_xjrw);

        // Each chip only toggles its own selected state; its text is read later by the OK handler.
        for (View v : filterViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                }
            });
        }
    }

    /**
     * Shows a popup next to a task row with one button whose label depends on the tab. Pressing it
     * moves the task to the other tab by flipping ishistory, saves it and reloads, so the task
     * leaves the current list.
     */
    private void initHistoryPopWindow(View v, UndoTask undoTask) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.history_popup, null, true);
        TextView btnHistory = contentView.findViewById(R.id.btn_history_text);
        // On tab 0 the button moves the task to history; on tab 1 it moves the task back to
        // pending.
        btnHistory.setText(tabIndex == 0 ? "移动至历史任务" : "移动至待办任务");
        PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setAnimationStyle(R.anim.anim_pop);
        mPopWindow.setTouchable(true);
        // Returning false leaves touch events to the popup's normal handling.
        mPopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Offset 150dp right and 80dp up from the bottom-left of the anchor, converted to pixels
        // for the current screen density.
        mPopWindow.showAsDropDown(v, DensityUtil.dip2px(mContext, 150.0F), DensityUtil.dip2px(mContext, -80.0F));
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the value equal to the other tab's index, which is exactly what initData
                // compares against.
                undoTask.ishistory = (tabIndex == 0 ? 1 : 0);
                AllConfigTaskInfoHelper.getHelper().updateUndoTask(undoTask);
                initData();
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * Shows a popup of three shortcuts, each opening WebH5Activity with its own key: "TUDIFENLEI",
     * "TONGJIDIAOCHA" or "NEWSHOME". The popup is dismissed before the activity starts.
     */
    private void initPopWindow(View v) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.infomation_popup, null, true);
        View btnTudiClass = contentView.findViewById(R.id.btn_tudifenlei);
        View btnDiaochaTongji = contentView.findViewById(R.id.btn_diaochatongji);
        View btnNews = contentView.findViewById(R.id.btn_xinwen);
        PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setAnimationStyle(R.anim.anim_pop);
        mPopWindow.setTouchable(true);
        // Any touch while the popup is up restores the bottom bar so the task item looks selected
        // (blue 0xFF1C84FF) and the news item unselected (grey 0xFF666666). Returning false lets
        // the touch carry on as usual.
        mPopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bottom_news_img.setImageResource(R.drawable.nav_icon_xinxi);
                bottom_news_text.setTextColor(0xFF666666);
                bottom_task_iv.setImageResource(R.drawable.nav_icon_work_selected);
                tv_bottom_task.setTextColor(0xFF1C84FF);
                return false;
            }
        });
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Placed 15dp right of the anchor and 190dp above its bottom.
        mPopWindow.showAsDropDown(v, DensityUtil.dip2px(mContext, 15.0F), DensityUtil.dip2px(mContext, -190.0F));
        btnTudiClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                WebH5Activity.startActivity(mContext, "TUDIFENLEI");
            }
        });
        btnDiaochaTongji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                WebH5Activity.startActivity(mContext, "TONGJIDIAOCHA");
            }
        });
        btnNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                WebH5Activity.startActivity(mContext, "NEWSHOME");
            }
        });
    }


    /**
     * Builds a new list adapter on every call, sorts undoTaskList by createtime (newest first) and
     * attaches the adapter.
     */
    private void initRecyclers() {
        // Any old adapter is dropped, so the null check below always passes and every reload
        // builds a fresh adapter.
        if (undoTaskAdapter != null) {
            undoTaskAdapter = null;
        }
        if (undoTaskAdapter == null) {
            undoTaskAdapter = new app.recycler.CommonAdapter<UndoTask>(mContext, UndoTask.class, R.layout.item_task_center_manager_layout) {
                @Override
                protected void convert(CommonViewHolder holder, final UndoTask undoTask, final int position) {
                    TextView mytaskNum;
                    TextView ytjNum;
                    TextView ytjDesc;
                    TextView mytaskDesc;
                    LinearLayout mytaskLayout;
                    LinearLayout ytjLayout;
                    TextView itemTaskDate = (TextView) holder.getView(R.id.item_task_date);
                    ImageView itemTaskImg = (ImageView) holder.getView(R.id.item_task_img);
                    setImage(itemTaskImg, undoTask);
                    TextView itemTaskTitle = (TextView) holder.getView(R.id.item_tuban_first_tv);
                    itemTaskTitle.setText(undoTask.configTaskName);
                    mytaskLayout = (LinearLayout) holder.getView(R.id.mytask);
                    ytjLayout = (LinearLayout) holder.getView(R.id.ytj);
                    mytaskDesc = (TextView) holder.getView(R.id.mytask_desc);
                    mytaskNum = (TextView) holder.getView(R.id.mytask_num);
                    ytjNum = (TextView) holder.getView(R.id.ytj_num);
                    ytjDesc = (TextView) holder.getView(R.id.ytj_desc);
                    TextView itemTaskNum = (TextView) holder.getView(R.id.item_task_num);

                    // Rows named "辅助决策" show only the image and title; the date, counts and total
                    // are hidden.
                    if ("辅助决策".equals(undoTask.configTaskName)) {
                        itemTaskDate.setVisibility(View.GONE);
                        mytaskLayout.setVisibility(View.GONE);
                        ytjLayout.setVisibility(View.GONE);
                        itemTaskNum.setVisibility(View.GONE);
                    } else {
                        itemTaskNum.setVisibility(View.VISIBLE);
                        itemTaskNum.setText(undoTask.totolTuben + "个");
                        itemTaskDate.setVisibility(View.VISIBLE);
                        // An empty createtime shows a blank date; otherwise the millisecond value
                        // is formatted as yyyy-MM-dd.
                        if (TextUtils.isEmpty(undoTask.createtime)) {
                            itemTaskDate.setText("");
                        } else {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            itemTaskDate.setText(format.format(new Date(StringUtil.getLong(undoTask.createtime))));
                        }
                        // Mode 2 rows show the user's own count under "我的任务"; every other mode
                        // shows the submitted count under "已提交".
                        if (undoTask.mode == 2) {
                            ytjLayout.setVisibility(View.GONE);
                            mytaskLayout.setVisibility(View.VISIBLE);
                            mytaskDesc.setText("我的任务：");
                            mytaskNum.setText(undoTask.myTuban + "");
                        } else {
                            ytjLayout.setVisibility(View.VISIBLE);
                            mytaskLayout.setVisibility(View.GONE);
                            ytjDesc.setText("已提交：");
                            ytjNum.setText(undoTask.updatedTuben + "");
                        }
                    }
                    // Opens the task statistics page in WebH5Activity with the
                    // "URL_TASK_STATISTICS" key, the task's lowerId and its name.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String taskId = undoTask.lowerId;
                            String taskName = undoTask.configTaskName;
                            WebH5Activity.startActivity(mContext, "URL_TASK_STATISTICS", taskId, taskName);
                        }
                    });
                }
            };
            // Newest first; a missing createtime is compared as 0L, so such rows sink to the
            // bottom. Collections.sort is stable, so rows with equal times keep the
            // group-then-order sequence that initData produced.
            Collections.sort(undoTaskList, new Comparator<UndoTask>() {
                @Override
                public int compare(UndoTask o1, UndoTask o2) {
                    long time1 = StringUtil.getLong(o1.createtime, 0L);
                    long time2 = StringUtil.getLong(o2.createtime, 0L);
                    if (time1 > time2) {
                        return -1;
                    } else if (time1 < time2) {
                        return 1;
                    }
                    return 0;
                }
            });
            undoTaskAdapter.setItems(undoTaskList);
            undoRecyclerView.setAdapter(undoTaskAdapter);
        }
    }

    /**
     * Builds the group filter grid adapter once over taskGroups; later calls only notify it that
     * the data changed. destroyLayout clears the adapter so a rebuilt screen gets a new one.
     */
    private void initTaskGroupRecyclers() {
        if (taskGroupAdapter == null) {
            taskGroupAdapter = new app.recycler.CommonAdapter<TaskGroup>(mContext, TaskGroup.class, R.layout.item_task_group) {
                @Override
                protected void convert(CommonViewHolder holder, final TaskGroup taskGroup, final int position) {
                    TextView tvTaskGroup = (TextView) holder.getView(R.id.tv_task_group);
                    tvTaskGroup.setText(taskGroup.name);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the item and keeps filterStr1 and filterViews1 in step. The
                            // OK handler copies both into the confirmed lists, and reopening the
                            // panel reselects the stored views.
                            v.setSelected(!v.isSelected());
                            if (v.isSelected()) {
                                filterStr1.add(taskGroup.name);
                                filterViews1.add(v);
                            } else {
                                // Removes the view and the first equal name; breaking straight
                                // after remove keeps the loop from touching the list again after
                                // changing it.
                                filterViews1.remove(v);
                                if (filterStr1.size() > 0) {
                                    for (String str : filterStr1) {
                                        if (str != null && str.equals(taskGroup.name)) {
                                            filterStr1.remove(str);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    });

                }
            };
            // The adapter's item list is taskGroups, so the tree built by initData supplies the
            // grid's group names.
            taskGroupAdapter.setItems(taskGroups);
            taskGroupRecyclerView.setAdapter(taskGroupAdapter);
        } else {
            taskGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the screen. The order of steps matters: the filter views must exist before initClick
     * wires them, receivers are registered before the first load, and the grid adapter is set up
     * last.
     */
    private void initUI() {
        // Inflates only when no root view exists. addLayout calls this only in that case, after
        // destroyLayout has nulled rootView.
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.task_manager_group_list_layout, null);
        }
        titleBack = rootView.findViewById(R.id.title_back);
        undoRecyclerView = rootView.findViewById(R.id.recycler_view);
        undoRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        view_task_tb_daiban = rootView.findViewById(R.id.view_task_daiban);
        tv_task_tb_daiban = rootView.findViewById(R.id.tv_task_daiban);
        view_task_tb_history = rootView.findViewById(R.id.view_task_history);
        tv_task_tb_history = rootView.findViewById(R.id.tv_task_history);

        // The visual default is the pending tab, matching tabIndex 0, which destroyLayout
        // restores.
        view_task_tb_daiban.setSelected(true);
        view_task_tb_daiban.setBackground(mContext.getDrawable(R.drawable.taskall_selected_shape));
        view_task_tb_history.setSelected(false);
        view_task_tb_history.setBackground(mContext.getDrawable(R.drawable.taskmy_unselected_shape));

        configTaskFilter = rootView.findViewById(R.id.config_task_filter);
        wholeLoading = rootView.findViewById(R.id.whole_loading);
        refreshTask = rootView.findViewById(R.id.refersh_task);
        // Must come before initClick, which dereferences the views assigned here.
        initFilterUi();
        initClick();
        initBroadcast();
        // Initial load for the current tabIndex with whatever confirmed filter is present, which
        // is empty on a fresh build.
        initData();
        initTaskGroupRecyclers();
    }

    /**
     * Returns true after showing a dialog to collect a missing real name or phone number, so
     * callers stop their action. Returns false when the "wx" preference is set or both values are
     * present.
     */
    private boolean checkRnameAndPhone() {
        String wx = (String) SharedPrefrencesUtil.getData(mContext, "user", "wx", "");
        // A non-empty "wx" value skips the check entirely.
        if (!TextUtils.isEmpty(wx)) {
            return false;
        }
        String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
        String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
        // Values made of spaces only also count as missing here.
        if (TextUtils.isEmpty(rname.trim()) || TextUtils.isEmpty(phoneNum.trim())) {
            boolean isRnameShow = TextUtils.isEmpty(rname);
            boolean isPhoneShow = TextUtils.isEmpty(phoneNum);
            RnameAndPhoneDialog Dialog = new RnameAndPhoneDialog(mContext, mApp, isRnameShow, isPhoneShow);
            // Hides the soft keyboard when the dialog closes; this relies on mContext being an
            // Activity.
            Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
                }
            });
            Dialog.setWidth(0.85);
            Dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Runs the final step of the permission chain: it calls BaseUIMgr.backBtnClick, then acts on
     * type. 7 opens ContactsActivity with FLAG_LAYOUT 111, and 12 asks MainActivity to hide the
     * map and show the cloud view; other types do nothing more. Both cases first make sure file
     * data is loaded and user info is complete.
     */
    @Permission(requestCode = 303, value = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"})
    public void isSetCameraPermission(int type, View v, boolean b) {
        PermissionChecker.checkSelfPermission(mContext, "android.permission.CAMERA");
        PermissionChecker.checkSelfPermission(mContext, "android.permission.RECORD_AUDIO");
        // This calls the base class version, not this class's override, so it does not destroy the
        // layout or show the map by itself.
        super.backBtnClick();
        switch (type) {
            case 7:
                // The file data load runs at most once per manager, using the isInitFileData flag.
                if (!isInitFileData) {
                    ((MainActivity) mContext).initFileData();
                    isInitFileData = true;
                }
                // An incomplete profile leaves the screen in place with the dialog showing; the
                // action does not happen.
                if (checkRnameAndPhone()) return;
                destroyLayout();
                Intent contactsIntent = new Intent(mContext, ContactsActivity.class);
                contactsIntent.putExtra("FLAG_LAYOUT", 111);
                mContext.startActivity(contactsIntent);
                break;
            case 12:
                if (!isInitFileData) {
                    ((MainActivity) mContext).initFileData();
                    isInitFileData = true;
                }
                if (checkRnameAndPhone()) return;
                destroyLayout();
                ((MainActivity) mContext).hideMapShowCloud();
                break;
        }

    }

    /**
     * First step of the chain: asks MainActivity to refresh location when no location overlay
     * exists yet, then continues with the storage step.
     */
    @Permission(requestCode = 302, value = "android.permission.ACCESS_FINE_LOCATION")
    public void isSetLocatePermission(int type, View v, boolean b) {
        if (mApp.getMyLocationOverlay() == null) {
            ((MainActivity) mContext).refreshLocation();
        }
        isSetStoragePermission(type, v, b);
    }

    /**
     * Second step of the chain, between the location step and the camera step; it passes type, v
     * and b on unchanged.
     */
    @Permission(requestCode = 301, value = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"})
    public void isSetStoragePermission(int type, View v, boolean b) {
        PermissionChecker.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE");
        PermissionChecker.checkSelfPermission(mContext, "android.permission.READ_EXTERNAL_STORAGE");
        isSetCameraPermission(type, v, b);
    }

    @Override
    protected boolean isVisible() {
        return false;
    }


    /**
     * True when the target falls in the current month of the current year. Date.getMonth is
     * 0-based on both sides, so they compare directly; the year check stops the same month of
     * another year from matching.
     */
    public static boolean isDateThisMonth(Date targetDate) {
        Date nowDate = new Date();
        if (nowDate.getMonth() == targetDate.getMonth() && isDateThisYear(targetDate)) {
            return true;
        }
        return false;
    }

    /**
     * True when the target's calendar day lies between the Sunday and the Saturday that Calendar
     * resolves for the current week, in the default locale and time zone. Both ends are inclusive.
     */
    public static boolean isDateThisWeek(Date targetDate) {
        Calendar cal1 = Calendar.getInstance();
        String str = new SimpleDateFormat("yyyy-MM-dd").format(targetDate);
        // Setting DAY_OF_WEEK moves the current date within its week, so the two calls give the
        // week's Sunday and Saturday.
        cal1.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int week1 = cal1.get(Calendar.YEAR);
        int week2 = cal1.get(Calendar.MONTH) + 1;
        int week3 = cal1.get(Calendar.DAY_OF_MONTH);
        cal1.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        int in1 = cal1.get(Calendar.YEAR);
        int in2 = cal1.get(Calendar.MONTH) + 1;
        int in3 = cal1.get(Calendar.DAY_OF_MONTH);
        // Fallback for a date string that does not split into three parts, which gives 19700101
        // and lies outside any current week.
        int year1 = 1970;
        int month1 = 1;
        int day1 = 1;
        if (str.split("-").length == 3) {
            year1 = Integer.parseInt(str.split("-")[0]);
            month1 = Integer.parseInt(str.split("-")[1]);
            day1 = Integer.parseInt(str.split("-")[2]);
        }

        // compare as yyyyMMdd so weeks spanning a month or year boundary work
        int target = year1 * 10000 + month1 * 100 + day1;
        // For example, December 31 of year Y gives Y*10000+1231, and January 1 of Y+1 gives
        // (Y+1)*10000+101, which is larger, so the order holds across a year boundary.
        int weekStart = week1 * 10000 + week2 * 100 + week3;
        int weekEnd = in1 * 10000 + in2 * 100 + in3;
        if (target >= weekStart && target <= weekEnd) {
            return true;
        }

        return false;
    }

    /**
     * Date.getYear counts from 1900 on both sides, so equal values mean the same calendar year.
     */
    public static boolean isDateThisYear(Date targetDate) {
        Date nowDate = new Date();
        if (nowDate.getYear() == targetDate.getYear()) {
            return true;
        }
        return false;
    }

    /**
     * True when every character is a digit by Character.isDigit. An empty string also gives true,
     * so callers check isNotEmpty first.
     */
    public boolean isNumeric(String str) {
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c)) return false;
        }
        return true;
    }

    /**
     * Picks the row image from groupid and the level implied by source. Each known group has four
     * images: level 1 for a source ending "0000", level 2 for "00", level 3 for any other
     * all-digit source, and a base image otherwise. Unknown groups use the pic_cgjc set.
     */
    private void setImage(ImageView itemTaskImg, UndoTask item) {
        int resid = R.drawable.pic_cgjc;
        // Inside each group the checks run in order, so "120000" hits the first branch only. A
        // non-numeric source such as "12010A" falls to the base image.
        if ("16".equals(item.groupid)) {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_lcsdc1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_lcsdc2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_lcsdc3);
            } else {
                resid = (R.drawable.pic_lcsdc);
            }
        } else if ("9".equals(item.groupid)) {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_cgjc1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_cgjc2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_cgjc3);
            } else {
                resid = (R.drawable.pic_cgjc);
            }
        } else if ("100".equals(item.groupid)) {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_jdzf1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_jdzf2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_jdzf3);
            } else {
                resid = (R.drawable.pic_jdzf);
            }
        } else if ("10005".equals(item.groupid)) {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_szy1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_szy2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_szy3);
            } else {
                resid = (R.drawable.pic_szy);
            }
        } else if ("15".equals(item.groupid)) {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_gtbgdc1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_gtbgdc2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_gtbgdc3);
            } else {
                resid = (R.drawable.pic_gtbgdc);
            }
        } else if ("13".equals(item.groupid)) {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_fzjc1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_fzjc2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_fzjc3);
            } else {
                resid = (R.drawable.pic_fzjc);
            }
        } else if ("10".equals(item.groupid)) {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_gdbh1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_gdbh2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_gdbh3);
            } else {
                resid = (R.drawable.pic_gdbh);
            }
        } else if ("10002".equals(item.groupid)) {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_wgxc1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_wgxc2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_wgxc3);
            } else {
                resid = (R.drawable.pic_wgxc);
            }
        } else if ("50".equals(item.groupid)) {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_qpjf1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_qpjf2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_qpjf3);
            } else {
                resid = (R.drawable.pic_qpjf);
            }
        } else if ("8".equals(item.groupid)) {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_tdlyjg1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_tdlyjg2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_tdlyjg3);
            } else {
                resid = (R.drawable.pic_tdlyjg);
            }
        } else if ("7".equals(item.groupid)) {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_gdwpjd1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_gdwpjd2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_gdwpjd3);
            } else {
                resid = (R.drawable.pic_gdwpjd);
            }
        } else if ("6".equals(item.groupid)) {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_zllh1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_zllh2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_zllh3);
            } else {
                resid = (R.drawable.pic_zllh);
            }
        } else if ("5".equals(item.groupid)) {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_ytgz1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_ytgz2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_ytgz3);
            } else {
                resid = (R.drawable.pic_ytgz);
            }
        } else if ("10004".equals(item.groupid)) {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_wpzf1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_wpzf2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_wpzf3);
            } else {
                resid = (R.drawable.pic_wpzf);
            }
        } else if ("10003".equals(item.groupid)) {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_ystb1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_ystb2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_ystb3);
            } else {
                resid = (R.drawable.pic_ystb);
            }
        } else if ("4".equals(item.groupid)) {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_custom1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_custom2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_custom3);
            } else {
                resid = (R.drawable.pic_custom);
            }
        } else if ("10001".equals(item.groupid)) {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_cgjc1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_cgjc2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_cgjc3);
            } else {
                resid = (R.drawable.pic_cgjc);
            }
        } else {
            if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("0000")) {
                resid = (R.drawable.pic_cgjc1);
            } else if (StringUtils.isNotEmpty(item.source) && item.source.endsWith("00") && !item.source.endsWith("0000")) {
                resid = (R.drawable.pic_cgjc2);
            } else if (StringUtils.isNotEmpty(item.source) && isNumeric(item.source)) {
                resid = (R.drawable.pic_cgjc3);
            } else {
                resid = (R.drawable.pic_cgjc);
            }
        }
        itemTaskImg.setImageResource(resid);
    }


    /**
     * Adds rootView to the container to fill it, building it first when it is null. If ViewUtil
     * reports it as already added, the view is only made visible again, undoing hiddenLayout.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, layoutParams);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves the screen: base back handling, full teardown, then MainActivity shows the map and
     * help doc 0.
     */
    @Override
    public void backBtnClick() {
        super.backBtnClick();
        destroyLayout();
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).showMapHelpDoc(0);
    }

    /**
     * Full teardown, done only when a root view exists. It resets the tab to pending, removes the
     * view, unregisters both receivers, clears the filter state and drops the adapters, so the
     * next addLayout rebuilds through initUI.
     */
    @Override
    public void destroyLayout() {
        if (rootView != null) {
            // tabIndex is static, so resetting it here makes a rebuilt screen start on the pending
            // tab, matching the tab drawn as selected in initUI.
            tabIndex = 0;
            mUiContainer.removeView(rootView);
            // Each receiver is nulled after unregistering so a second teardown does not unregister
            // it again.
            if (taskGroupChangeBroadcastReceiver != null) {
                mContext.unregisterReceiver(taskGroupChangeBroadcastReceiver);
                taskGroupChangeBroadcastReceiver = null;
            }
            if (taskChangeBroadcastReceiver != null) {
                mContext.unregisterReceiver(taskChangeBroadcastReceiver);
                taskChangeBroadcastReceiver = null;
            }
            filterStr.clear();
            filterStr1.clear();
            filterViews.clear();
            filterStrConfirm.clear();
            filterStr1Confirm.clear();
            filterViews1Confirm.clear();
            hasFilter = false;
            // A null rootView is what tells addLayout to rebuild and what makes repeat teardowns
            // do nothing.
            rootView = null;
            undoTaskAdapter = null;
            taskGroupAdapter = null;
        }
    }

    /**
     * Hides the screen without tearing it down, so receivers stay registered and the lists keep
     * their state.
     */
    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Both showLayout variants run the base showLayout and then addLayout, which rebuilds the
     * screen or makes it visible again.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    public void showLayout(int flagLayout) {
        super.showLayout();
        addLayout();
    }

    /**
     * Restoring from the stack skips the base showLayout and only re-adds or re-shows the view.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    /**
     * Both receivers only trigger a full reload; the intent content is not read.
     */
    class TaskGroupChangeNewBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }

    class TaskChangeNewBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }
}
