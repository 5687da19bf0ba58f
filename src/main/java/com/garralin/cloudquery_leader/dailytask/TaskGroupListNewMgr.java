/*
 * Drives the task-center screen: it builds a tree of task groups, lists each root group's pending
 * or historical tasks, and routes a tapped task to the screen or app that handles it. The UI is
 * inflated lazily in addLayout through initUI, and destroyLayout tears it down again, so the two
 * have to alternate. All data loading goes through initData. It rebuilds taskGroups and
 * undoTaskList from AllConfigTaskInfoHelper, applies the confirmed filter lists and the static
 * tabIndex, and then recreates the task adapter. The filter panel edits staging lists, which only
 * take effect when the confirm button copies them into the *Confirm lists. Two broadcast receivers
 * reload the data, and the bottom bar routes through a chain of permission-annotated methods that
 * ends in a switch on the requested destination.
 */
package com.garralin.cloudquery_leader.dailytask;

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
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.configtask.db.bean.UndoTask;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.manager.TaskManagerPopWindowCallback;
import com.garralin.cloudquery_leader.manager.TaskManagerPopWindowHelper;
import com.garralin.cloudquery_leader.message.TaskAssignActivity;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.cloudquery_leader.view.RnameAndPhoneDialog;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.netease.yunxin.lite.util.StringUtils;

import loadmore.LoadMoreAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle: rootView is null until the first addLayout, which calls initUI. initUI wires the
 * views, receivers and adapters. destroyLayout removes the views, unregisters the receivers,
 * clears the filters and nulls rootView, so the next addLayout builds everything again from
 * scratch.
 */
public class TaskGroupListNewMgr extends BaseUIMgr {

    /**
     * Set to true once MainActivity.initFileData has run from the permission chain, so later cloud
     * or contacts requests from this same instance skip it.
     */
    public boolean isInitFileData = false;
    /**
     * Error sink passed to getConfigTaskList during a refresh; it is never cleared, so messages
     * from earlier calls stay in it.
     */
    private StringBuffer strErr = new StringBuffer();

    private ViewGroup rootView;

    // 待办或者历史
    private LinearLayout view_task_tb_daiban, view_task_tb_history;
    private TextView tv_task_tb_daiban, tv_task_tb_history;
    // 筛选
    private LinearLayout configTaskFilter;
    // 底部导航
    private View bottom_news, bottom_map, map_bottom_cloud, map_bottom_task, map_bottom_workcircle;
    private ImageView bottom_news_img, bottom_task_iv, map_bottom_cloud_img;
    private TextView bottom_news_text, tv_bottom_task, map_bottom_cloud_name, map_tv_bottom_task;
    // 任务管理
    private View bottom_task_manager;
    private ImageView bottom_task_manager_img;
    private TextView bottom_task_manager_text;
    // 整个加载框
    private LinearLayout wholeLoading;
    // 刷新数据
    private LinearLayout refreshTask;

    // 任务组筛选列表
    private RecyclerView taskGroupRecyclerView;
    // 未完成任务
    private RecyclerView undoRecyclerView;
    /**
     * Root task groups built by createTree. The task-group filter adapter holds this same list
     * object, so initData clears and refills it in place instead of assigning a new list.
     */
    private List<TaskGroup> taskGroups = new ArrayList<>();
    /**
     * Tasks that pass the filters for the current tab, gathered across every root group.
     * initRecyclers sorts this list and hands it to a new adapter.
     */
    private List<UndoTask> undoTaskList = new ArrayList<>();
    private app.recycler.CommonAdapter<TaskGroup> taskGroupAdapter;
    private app.recycler.CommonAdapter<UndoTask> undoTaskAdapter;

    // 筛选面板
    private FrameLayout filterFrame;
    private LoadMoreAdapter loadMoreAdapter;
    private TextView tvFilter;
    private ImageView lyTaskGroupStatus, lyTimeStatus, lyRwlyStatus;
    private LinearLayout ly_content_time_status, ly_content_rwly_status; //时间筛选和任务来源的布局
    private TextView reset, ok;
    // 过滤条件
    private List<View> filterViews = new ArrayList<>();
    /**
     * Staging selections for the panel's time and source chips. filterViews holds the six chip
     * TextViews, and each chip's trimmed text is what gets matched in initData.
     */
    private List<String> filterStr = new ArrayList<>();

    /**
     * Staging selections for the task-group chips: the group names and the item views the user
     * tapped. These only take effect after the confirm button copies them.
     */
    private List<String> filterStr1 = new ArrayList<>();
    private List<View> filterViews1 = new ArrayList<>();

    /**
     * Confirmed filters that initData actually reads. They survive closing the panel and are
     * copied back into the staging lists when the panel is reopened.
     */
    private List<String> filterStrConfirm = new ArrayList<>();
    private List<String> filterStr1Confirm = new ArrayList<>();
    private List<View> filterViews1Confirm = new ArrayList<>();
    // 时间筛选
    private TextView tv_time_week, tv_time_month, tv_time_year;
    // 来源筛选
    private TextView tv_bjrw, tv_shenjirw, tv_shijirw, tv_xjrw;
    // 是否有过滤条件
    private boolean hasFilter = false;
    /**
     * Current tab: 0 for pending and 1 for history, compared against UndoTask.ishistory. It is
     * static, so it is shared by every instance, and destroyLayout resets it to 0.
     */
    private static int tabIndex = 0;

    // 新任务组广播接收
    private TaskGroupChangeNewBroadcastReceiver taskGroupChangeBroadcastReceiver;
    // 新任务广播接收
    private TaskChangeNewBroadcastReceiver taskChangeBroadcastReceiver;

    public TaskGroupListNewMgr(Context ctx, ViewGroup container, UIManager uiMgr) {
        super(ctx, container, uiMgr);
    }

    /**
     * Depth-first search for taskGroup's parent. At each level it checks a node's id before
     * descending into that node's children, and it returns true as soon as the child is attached.
     * It returns false when no node's id equals parentId.
     */
    private boolean addNodeToTree(TaskGroup taskGroup, List<TaskGroup> taskGroups) {
        for (int i = 0; i < taskGroups.size(); i++) {
            if (taskGroup.parentId.equals(taskGroups.get(i).id)) {
                taskGroups.get(i).taskGroups.add(taskGroup);
                return true;
            } else if(CollectionUtil.isNotEmpty(taskGroups.get(i).taskGroups)){
                if (addNodeToTree(taskGroup,taskGroups.get(i).taskGroups)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 未绑定微信且姓名或手机号为空时，弹出补全对话框
     * return true：弹出，false未弹出
     */
    private boolean checkRnameAndPhone() {
        // 如果未绑定微信情况下
        String wx = (String) SharedPrefrencesUtil.getData(mContext, "user", "wx", "");
        // A bound WeChat id counts as enough identity, so the name and phone check is skipped and
        // no dialog appears.
        if (!TextUtils.isEmpty(wx)) {
            return false;
        }
        String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
        String phone = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
        // Values made only of whitespace count as missing. The two flags passed to the dialog tell
        // it which of the two fields it has to ask for.
        if (TextUtils.isEmpty(rname.trim()) || TextUtils.isEmpty(phone.trim())) {
            RnameAndPhoneDialog dialog = new RnameAndPhoneDialog(mContext, mApp,
                    TextUtils.isEmpty(rname.trim()), TextUtils.isEmpty(phone.trim()));
            // On dismiss the soft keyboard is closed against the activity's decor window, so it
            // does not stay open after the dialog's input fields are gone.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager manager = (InputMethodManager) mContext.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(((Activity) mContext).
                            getWindow().getDecorView().getWindowToken(), 0);
                }
            });
            // Sets the dialog's width as a fraction of the screen (0.85), as the name of the
            // setter suggests.
            dialog.setWidth(0.85);
            dialog.show();
            return true;
        } else {
            return false;
        }
    }


    /**
     * 创建树
     *
     * @param flatTaskGroups
     * @param trees
     */
    private void createTree(List<TaskGroup> flatTaskGroups, List<TaskGroup> trees) {
        // Makes one pass over the flat list in order. A node can only be attached if its parent
        // was placed earlier in the pass, because addNodeToTree's false result is ignored and an
        // unplaced node is dropped.
        for (int i = 0; i < flatTaskGroups.size(); i++) {
            // Groups named 辅助决策 are left out of the tree entirely, so they never appear in the
            // filter chips or the task list.
            if ("辅助决策".equals(flatTaskGroups.get(i).name)) {
                continue;
            }
            // A parentId of "-1" marks a root. Only roots go into trees directly; every other node
            // is hung under its parent.
            if ("-1".equals(flatTaskGroups.get(i).parentId)) {
                trees.add(flatTaskGroups.get(i));
            } else {
                addNodeToTree(flatTaskGroups.get(i), trees);
            }
        }
    }

    /**
     * Subscribes to "taskgroup.change" and "task.change", and both receivers simply call initData.
     * destroyLayout unregisters them and nulls the fields, which keeps them paired with each
     * initUI.
     */
    private void initBroadcast() {
        taskGroupChangeBroadcastReceiver = new TaskGroupChangeNewBroadcastReceiver();
        IntentFilter intentChangeFilter = new IntentFilter("taskgroup.change");
        mContext.registerReceiver(taskGroupChangeBroadcastReceiver, intentChangeFilter);
        taskChangeBroadcastReceiver = new TaskChangeNewBroadcastReceiver();
        IntentFilter taskFilter = new IntentFilter("task.change");
        mContext.registerReceiver(taskChangeBroadcastReceiver, taskFilter);
    }

    /**
     * Needs the views found by initUI and initFilterUi, because each listener below dereferences
     * those fields directly.
     */
    private void initClick() {
        // 刷新数据
        refreshTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the full-screen loader, which initData hides once it has rebuilt the list.
                // The createtime and source sync runs on a background thread, so the initData that
                // follows reads whatever the database holds at that moment.
                wholeLoading.setVisibility(View.VISIBLE);
                refershAllCreatetime();
                initData();
            }
        });


        // 待办
        view_task_tb_daiban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tabIndex is written before the early return, so tapping the tab that is already
                // active still leaves the static value correct.
                tabIndex = 0;
                // Only a real tab switch reloads the data and swaps the two tab backgrounds.
                if (view_task_tb_daiban.isSelected()) {
                    return;
                }
                initData();
                view_task_tb_daiban.setSelected(true);
                view_task_tb_daiban.setBackground(mContext.getDrawable(R.drawable.taskall_selected_shape));
                view_task_tb_history.setSelected(false);
                view_task_tb_history.setBackground(mContext.getDrawable(R.drawable.taskmy_unselected_shape));
            }
        });
        // 历史
        view_task_tb_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabIndex = 1;
                if (view_task_tb_history.isSelected()) {
                    return;
                }
                initData();
                view_task_tb_history.setSelected(true);
                view_task_tb_history.setBackground(mContext.getDrawable(R.drawable.taskmy_selected_shape));
                view_task_tb_daiban.setSelected(false);
                view_task_tb_daiban.setBackground(mContext.getDrawable(R.drawable.taskall_unselected_shape));
            }
        });
        // 筛选
        configTaskFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the panel is closed. Reopening it restores the confirmed
                // selections into the staging lists so the chips show what is currently applied.
                if (filterFrame.getVisibility() == View.GONE) {

                    // hasFilter is true only after a confirm that kept at least one selection, as
                    // set by refreshFilterView. Without that there is nothing to restore.
                    if (hasFilter) {
                        if (filterStrConfirm.size() > 0) {
                            for (String str : filterStrConfirm) {
                                filterStr.add(str);
                            }
                            // Time and source chips are matched back by their visible text. For
                            // example, a confirmed "本月" reselects the tv_time_month chip.
                            for (View view : filterViews) {
                                TextView tv = (TextView) view;
                                if (filterStrConfirm.contains(tv.getText().toString().trim())) {
                                    view.setSelected(true);
                                }
                            }
                        }
                        // Task-group chips are restored through the stored view references rather
                        // than by name, because their views belong to the recycler's items.
                        if (filterStr1Confirm.size() > 0 && filterViews1Confirm.size() > 0) {
                            for (String str : filterStr1Confirm) {
                                filterStr1.add(str);
                            }
                            for (View view : filterViews1Confirm) {
                                filterViews1.add(view);
                            }
                            for (View view : filterViews1Confirm) {
                                view.setSelected(true);
                            }
                        }
                    }
                    filterFrame.setVisibility(View.VISIBLE);
                }
            }
        });
        // 重置
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both staging lists and deselects every chip, but leaves the panel open
                // and the confirmed filters unchanged until the user confirms.
                filterStr1.clear();
                filterStr.clear();
                for (View view : filterViews1) {
                    view.setSelected(false);
                }
                filterViews1.clear();
                for (View view : filterViews) {
                    view.setSelected(false);
                }
            }
        });
        // 确认
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the time and source staging list from the chips' selected state. The
                // task-group staging list is already kept up to date by each tap.
                filterStr.clear();
                for (View view : filterViews) {
                    if (view.isSelected()) {
                        TextView tv = (TextView) view;
                        filterStr.add(tv.getText().toString().trim());
                    }
                }
                // Copies the staging lists into the confirmed lists. Copying element by element
                // keeps the confirmed lists independent of the staging lists that are cleared just
                // below.
                filterStrConfirm.clear();
                for (String str : filterStr) {
                    filterStrConfirm.add(str);
                }
                filterStr1Confirm.clear();
                for (String str : filterStr1) {
                    filterStr1Confirm.add(str);
                }
                filterViews1Confirm.clear();
                for (View view : filterViews1) {
                    filterViews1Confirm.add(view);
                }
                // Empties the staging lists so the next opening of the panel starts from the
                // confirmed state only. The chips themselves stay selected.
                filterStr.clear();
                filterStr1.clear();
                filterViews1.clear();
                filterFrame.setVisibility(View.GONE);
                // Updates the filter label from the new confirmed lists before reloading, so the
                // label and the list agree.
                refreshFilterView();
                initData();
            }
        });
        // 点击筛选外区域，取消筛选栏
        filterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dimmed area outside the panel discards the unconfirmed edits the
                // same way reset does, and then closes the panel.
                if (filterFrame.getVisibility() == View.GONE) {
                    return;
                } else {
                    filterStr1.clear();
                    filterStr.clear();
                    for (View view : filterViews1) {
                        view.setSelected(false);
                    }
                    filterViews1.clear();
                    for (View view : filterViews) {
                        view.setSelected(false);
                    }
                    filterFrame.setVisibility(View.GONE);
                }
            }
        });
        // 任务组
        lyTaskGroupStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three arrows toggles one section open or closed and flips its arrow
                // icon between up and down.
                if (taskGroupRecyclerView.getVisibility() == View.VISIBLE) {
                    taskGroupRecyclerView.setVisibility(View.GONE);
                    lyTaskGroupStatus.setImageResource(R.drawable.arror_down);
                } else {
                    taskGroupRecyclerView.setVisibility(View.VISIBLE);
                    lyTaskGroupStatus.setImageResource(R.drawable.arror_up);
                }
            }
        });
        // 时间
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
        // 任务来源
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
     * Central reload, used after a tab switch, a filter confirm, a history move, a refresh or a
     * broadcast. It reads every task group, builds the root list, and for each root collects the
     * tasks that pass the filters for the current tab. It then hides the loader and recreates the
     * task adapter.
     */
    private void initData() {
        // The body runs through ThreadUtil.runOnUiThread because it clears the lists that back the
        // adapters and touches the views.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<TaskGroup> lownerTaskTrees = AllConfigTaskInfoHelper.getHelper().getAllTaskGroup();
                // Both lists are cleared before they are refilled, so a reload never adds
                // duplicates to what is already there.
                taskGroups.clear();
                undoTaskList.clear();
                // 创建树(根)
                createTree(lownerTaskTrees, taskGroups);
                List<UndoTask> undoTasks = new ArrayList<>();
                // Only root groups are queried. Their tasks are looked up through
                // getUndoTaskByClass(group), so child groups are reached through their root.
                for (TaskGroup group : taskGroups) {
                    // 按筛选条件分组查询
                    List<String> timeTags = new ArrayList<>();
                    List<String> levelTags = new ArrayList<>();
                    // The confirmed chip texts are split into time tags (本周, 本月, 本年) and
                    // source-level tags (省级任务, 市级任务, 县级任务). The split is repeated for each group,
                    // and the result is the same every time.
                    if (filterStrConfirm.size() > 0) {
                        for (String str : filterStrConfirm) {
                            if ("本周".equals(str) || "本月".equals(str) || "本年".equals(str)) {
                                timeTags.add(str);
                            }
                            if ("省级任务".equals(str) || "市级任务".equals(str) || "县级任务".equals(str)) {
                                levelTags.add(str);
                            }
                        }
                    }
                    // An active task-group filter keeps only the root groups whose names are in
                    // it. For example, with the filter ["A"], a root named "B" is skipped before
                    // any query.
                    if (filterStr1Confirm.size() > 0) {
                        // 如果包含,查询
                        if (!filterStr1Confirm.contains(group.name)) {
                            continue;
                        }
                    }
                    // 辅助决策任务组在待办页且无时间、来源筛选时跳过
                    if ("ZCQYHZFZJC".equals(group.remark) && tabIndex == 0 && levelTags.size() == 0 && timeTags.size() == 0) {
                        continue;
                    } else {
                        // The group whose remark is "ZCQYHZFZJC" is hidden on the pending tab
                        // unless a time or source filter is active. Every other group has its
                        // tasks loaded here.
                        undoTasks = AllConfigTaskInfoHelper.getHelper().getUndoTaskByClass(group);
                    }
                    // Tasks kept for this group. They are sorted by display order and then
                    // appended to undoTaskList.
                    List<UndoTask> newUndoTasks = new ArrayList<>();
                    for (UndoTask undoTask : undoTasks) {
                        boolean timeShow = false;
                        boolean levelShow = false;
                        // Within the time category the tags are ORed: a task passes if its
                        // createtime falls in any selected period. An empty or unparsable
                        // createtime goes through StringUtil.getLong before becoming a Date.
                        if (timeTags.size() > 0) {
                            for (String str : timeTags) {
                                if ("本周".equals(str)) {
                                    if (isDateThisWeek(new Date(StringUtil.getLong(undoTask.createtime)))) {
                                        timeShow = true;
                                        break;
                                    }
                                    continue;
                                }
                                if ("本月".equals(str)) {
                                    if (isDateThisMonth(new Date(StringUtil.getLong(undoTask.createtime)))) {
                                        timeShow = true;
                                        break;
                                    }
                                    continue;
                                }
                                if ("本年".equals(str)) {
                                    if (isDateThisYear(new Date(StringUtil.getLong(undoTask.createtime)))) {
                                        timeShow = true;
                                        break;
                                    }
                                    continue;
                                }
                            }
                        }
                        // Level is read from the task's source code. A source ending in "0000" is
                        // province level, one ending in "00" but not "0000" is city level, and an
                        // all-digit source ending in neither is county level. For example,
                        // "120100" is city level.
                        if (levelTags.size() > 0) {
                            for (String str : levelTags) {
                                if ("省级任务".equals(str)) {
                                    if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                                        levelShow = true;
                                        break;
                                    }
                                    continue;
                                }
                                if ("市级任务".equals(str)) {
                                    if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00")
                                            && !undoTask.source.endsWith("0000")) {
                                        levelShow = true;
                                        break;
                                    }
                                    continue;
                                }
                                if ("县级任务".equals(str)) {
                                    // County level also requires every character to be a digit, so
                                    // a non-numeric source never counts as county level.
                                    if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)
                                            && !undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                                        levelShow = true;
                                        break;
                                    }
                                    continue;
                                }
                            }
                        }
                        // Categories are ANDed while tags inside a category are ORed. With both a
                        // time and a level filter active a task must pass both, and with neither
                        // active every task continues.
                        if (timeTags.size() > 0 && levelTags.size() > 0) {
                            if (!timeShow || !levelShow) {
                                continue;
                            }
                        } else if (timeTags.size() > 0 && levelTags.size() == 0) {
                            if (!timeShow) {
                                continue;
                            }
                        } else if (timeTags.size() == 0 && levelTags.size() > 0) {
                            if (!levelShow) {
                                continue;
                            }
                        }
                        // A task is shown only if its history flag equals the current tab and its
                        // local database path names a file that exists on disk.
                        if (undoTask.ishistory == tabIndex && !TextUtils.isEmpty(undoTask.locaDbpath)) {
                            File file = new File(undoTask.locaDbpath);
                            if (file.exists()) {
                                // The display order comes from the "SP_BIZ_SETTING" preferences
                                // keyed by lowerId, with a default of 999, so tasks without a
                                // setting go last. A negative order hides the task.
                                int order = (Integer) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", undoTask.lowerId, 999);
                                undoTask.setOrder(order);
                                if (undoTask.getOrder() >= 0) {
                                    newUndoTasks.add(undoTask);
                                }
                            }
                        }
                    }
                    // Ascending by order. Both values are 0 or more after the filter above, so the
                    // subtraction cannot overflow.
                    Collections.sort(newUndoTasks, new Comparator<BizRoot>() {
                        @Override
                        public int compare(BizRoot b1, BizRoot b2) {
                            return b1.getOrder() - b2.getOrder();
                        }
                    });
                    undoTaskList.addAll(newUndoTasks);
                }
                // Hides the loader that the refresh button showed, then rebuilds the task adapter
                // from the new list.
                wholeLoading.setVisibility(View.GONE);
                initRecyclers();
            }
        });
    }

    /**
     * Resets all staging lists and registers the six time and source chips. It clears filterViews1
     * as well, since destroyLayout leaves that list alone.
     */
    private void initFilterUi() {
        filterStr.clear();
        filterStr1.clear();
        filterViews1.clear();
        filterViews.clear();

        filterFrame = rootView.findViewById(R.id.filter_frame);
        taskGroupRecyclerView = rootView.findViewById(R.id.recycler_filter_task_group);
        // Task-group chips are laid out in two columns.
        taskGroupRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));

        reset = rootView.findViewById(R.id.reset);
        ok = rootView.findViewById(R.id.ok);
        tvFilter = rootView.findViewById(R.id.tv_filter);

        lyTaskGroupStatus = rootView.findViewById(R.id.ly_filter_task_group_arrow);
        lyTimeStatus = rootView.findViewById(R.id.ly_filter_time_status_arrow);
        lyRwlyStatus = rootView.findViewById(R.id.ly_title_rwly_status_arrow);

        ly_content_time_status = rootView.findViewById(R.id.ly_content_time_status);
        ly_content_rwly_status = rootView.findViewById(R.id.ly_content_rwly_status);

        tv_time_week = rootView.findViewById(R.id.tv_time_week);
        tv_time_month = rootView.findViewById(R.id.tv_time_month);
        tv_time_year = rootView.findViewById(R.id.tv_time_year);
        // Only the chips added to filterViews are read by the confirm button and restored on
        // reopen. tv_bjrw is never looked up or added.
        filterViews.add(tv_time_week);
        filterViews.add(tv_time_month);
        filterViews.add(tv_time_year);


        tv_shenjirw = rootView.findViewById(R.id.tv_shenjirw);
        tv_shijirw = rootView.findViewById(R.id.tv_shijirw);
        tv_xjrw = rootView.findViewById(R.id.tv_xjrw);
        filterViews.add(tv_shenjirw);
        filterViews.add(tv_shijirw);
        filterViews.add(tv_xjrw);

        // A chip tap only flips its selected state. The confirm button reads that state later, so
        // nothing is recorded at tap time.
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
     * Long-press menu on a task row. Its single action moves the task to the other tab: from
     * pending to history on tab 0, and from history to pending on tab 1.
     */
    private void initHistoryPopWindow(View check, UndoTask undoTask) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.history_popup, null, true);
        TextView btn_ls_text = (TextView) inflate.findViewById(R.id.btn_history_text);
        // The label shows the destination tab, which is derived from tabIndex.
        btn_ls_text.setText(tabIndex == 0 ? "移动至历史任务" : "移动至待办任务");
        PopupWindow popWindow = new PopupWindow(inflate, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popWindow.setAnimationStyle(R.anim.anim_pop);
        popWindow.setTouchable(true);

        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the popup keep handling touches itself, including its
                // outside-touch dismissal.
                return false; //这里如果返回true的话，touch事件将被拦截
                // 拦截后 PoPupWindow的onTouchEvent不被响应
            }
        });
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup is anchored to the pressed row, offset by dp values that DensityUtil converts
        // to pixels.
        popWindow.showAsDropDown(check, DensityUtil.dip2px(mContext, 150), DensityUtil.dip2px(mContext, -80));

        btn_ls_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //移动历史信息
                undoTask.ishistory = tabIndex == 0 ? 1 : 0;
                // Saves the flipped ishistory flag and reloads. The task drops out of the current
                // tab because initData keeps only tasks whose ishistory equals tabIndex.
                AllConfigTaskInfoHelper.getHelper().updateUndoTask(undoTask);
                initData();
                popWindow.dismiss();
            }
        });
    }

    /**
     * News menu opened from the bottom bar. Each of its three entries dismisses the popup and
     * opens an H5 page by key through WebH5Activity.
     */
    private void initPopWindow(View checkBox) {
        // 设置popWindow的显示和消失动画
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.infomation_popup, null, true);
        View btn_tufene = inflate.findViewById(R.id.btn_tudifenlei);
        View btn_diaoca = inflate.findViewById(R.id.btn_diaochatongji);
        View xinwenShare = inflate.findViewById(R.id.btn_xinwen);
        PopupWindow popWindow = new PopupWindow(inflate, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popWindow.setAnimationStyle(R.anim.anim_pop);
        popWindow.setTouchable(true);

        // Any touch on the popup or outside it resets the bottom bar highlight from news back to
        // the task tab, using the same colour pair as initUI. Returning false lets the touch reach
        // the popup.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bottom_news_img.setImageResource(R.drawable.nav_icon_xinxi);
                bottom_news_text.setTextColor(-10066330);
                bottom_task_iv.setImageResource(R.drawable.nav_icon_work_selected);
                tv_bottom_task.setTextColor(-14908161);
                return false; //这里如果返回true的话，touch事件将被拦截
                // 拦截后 PoPupWindow的onTouchEvent不被响应
            }
        });
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup is shown above the news button by a negative vertical offset of 190dp.
        popWindow.showAsDropDown(checkBox, DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, -190));


        btn_tufene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                WebH5Activity.startActivity(mContext, "TUDIFENLEI");
            }
        });

        btn_diaoca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popWindow.dismiss();
                WebH5Activity.startActivity(mContext, "TONGJIDIAOCHA");
            }
        });

        xinwenShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                WebH5Activity.startActivity(mContext, "NEWSHOME");
            }
        });
    }

    /**
     * Always discards any existing adapter and builds a new one, so each reload rebinds
     * undoRecyclerView to a freshly sorted undoTaskList.
     */
    private void initRecyclers() {
        if (undoTaskAdapter != null) {
            undoTaskAdapter = null;
        }
        if (undoTaskAdapter == null) {
            // Binds one task row. The icon comes from setImage, and the title is configTaskName.
            undoTaskAdapter = new app.recycler.CommonAdapter<UndoTask>(mContext, UndoTask.class, R.layout.item_task_center_daiban_layout) {
                @Override
                protected void convert(CommonViewHolder holder, final UndoTask undoTask, int i) {
                    final TextView tv_date = (TextView) holder.getView(R.id.item_task_date);
                    ImageView task_img = (ImageView) holder.getView(R.id.item_task_img);
                    setImage(task_img, undoTask);
                    TextView task_top = (TextView) holder.getView(R.id.item_tuban_first_tv);
                    task_top.setText(undoTask.configTaskName);

                    LinearLayout mytask = (LinearLayout) holder.getView(R.id.mytask);
                    LinearLayout ytj = (LinearLayout) holder.getView(R.id.ytj);
                    TextView item_task_num = (TextView) holder.getView(R.id.item_task_num);

                    // Decision-support rows (辅助决策) hide the date, the count and both progress
                    // blocks, leaving only the icon and title.
                    if ("辅助决策".equals(undoTask.configTaskName)) {
                        tv_date.setVisibility(View.GONE);
                        mytask.setVisibility(View.GONE);
                        ytj.setVisibility(View.GONE);
                        item_task_num.setVisibility(View.GONE);
                    } else {
                        item_task_num.setVisibility(View.VISIBLE);
                        item_task_num.setText("" + undoTask.totolTuben + "个");

                        tv_date.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(undoTask.createtime)) {
                            tv_date.setText("");
                        } else {
                            tv_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(StringUtil.getLong(undoTask.createtime))));
                        }

                        // Mode 2 rows show the personal count myTuban. Every other mode shows the
                        // submitted count updatedTuben. Both use the same row layout and hide the
                        // block they don't use.
                        if (undoTask.mode == 2) {
                            // 显示我的任务
                            ytj.setVisibility(View.GONE);
                            mytask.setVisibility(View.VISIBLE);
                            TextView mytask_desc = (TextView) holder.getView(R.id.mytask_desc);
                            mytask_desc.setText("我的任务：");
                            TextView mytask_num = (TextView) holder.getView(R.id.mytask_num);
                            mytask_num.setText(undoTask.myTuban + "");
                        } else {
                            // 显示已提交
                            ytj.setVisibility(View.VISIBLE);
                            mytask.setVisibility(View.GONE);
                            TextView ytj_desc = (TextView) holder.getView(R.id.ytj_desc);
                            ytj_desc.setText("已提交：");
                            TextView ytj_num = (TextView) holder.getView(R.id.ytj_num);
                            ytj_num.setText(undoTask.updatedTuben + "");
                        }
                    }
                    // Long press always consumes the event, but the history menu only opens for
                    // rows that are not decision-support rows.
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (!"辅助决策".equals(undoTask.configTaskName)) {
                                initHistoryPopWindow(v, undoTask);
                            }
                            return true;
                        }
                    });
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tap dispatch, checked in order: decision support opens an H5 page,
                            // and a package name launches an external app by action. A new message
                            // without a local database opens the assignment screen. Anything else
                            // is opened from its local task database.
                            final LownerConfigInfo info = undoTask;
                            if ("辅助决策".equals(info.configTaskName)) {
                                WebH5Activity.startActivity(mContext, "ZCQYHZFZJC");
                                return;
                            }
                            // The literal string "null" is treated the same as an empty package
                            // name. If the app is not installed, a toast is shown instead of an
                            // intent being fired.
                            if (!TextUtils.isEmpty(info.pacName) && !"null".equals(info.pacName)) {
                                boolean isInstall = FileShareDialog.isInstallApp(mContext, info.pacName);
                                if (isInstall) {
                                    Intent mIntent = new Intent();
                                    mIntent.setAction(info.pacName);
                                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(mIntent);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "请先安装支持该业务的应用");
                                }
                            } else {
                                // isNewMsg == 1 with a missing or absent local database opens
                                // TaskAssignActivity with msg_type 3 instead of trying to read a
                                // database that isn't there.
                                if (info.isNewMsg == 1 && (TextUtils.isEmpty(info.locaDbpath) || !new File(info.locaDbpath).exists())) {
                                    Intent intent = new Intent(ActivityCollector.getTopActivity(), TaskAssignActivity.class);
                                    intent.putExtra("msg_type", 3);
                                    mContext.startActivity(intent);
                                    return;
                                }

                                // Reads every task definition from the local database and maps
                                // each one to its field list, looked up by its table name.
                                String dbpath = info.locaDbpath;
                                ConfigTaskDao helper = new ConfigTaskHelper(dbpath);
                                List<ConfigTaskInfo> fields = helper.getConfigTaskInfos(ConfigTaskInfo.class);
                                Map<ConfigTaskInfo, List<TaskField>> maps = new HashMap<>();
                                if (fields != null && fields.size() > 0) {
                                    for (ConfigTaskInfo task : fields) {
                                        maps.put(task, helper.getTaskFieldsByTableName(TaskField.class, task.f_tablename));
                                    }
                                }
                                // An empty map means the database holds no task definitions. The
                                // user gets an error toast, and this screen stays visible.
                                if (maps.size() == 0) {
                                    ToastUtil.showMsg(mContext, "获取下发的任务错误!");
                                    return;
                                }
                                // Takes the first key in the HashMap's iteration order. A HashMap
                                // keeps no insertion order, so when several definitions exist,
                                // which one is chosen is not fixed.
                                ConfigTaskInfo taskInfo = null;
                                for (ConfigTaskInfo t : maps.keySet()) {
                                    taskInfo = t;
                                    break;
                                }
                                // If the definition's biz id differs from this task's lowerId, the
                                // id and name are overwritten in memory and written back to the
                                // database.
                                if (!info.lowerId.equals(taskInfo.f_bizid)) {
                                    taskInfo.f_bizid = info.lowerId;
                                    taskInfo.f_bizname = info.configTaskName;
                                    helper.updateTableInfo(taskInfo.f_bizid, taskInfo.f_bizname, taskInfo.f_tablename);
                                }
                                // 隐藏当前框
                                hiddenLayout();

                                // The helper returned for dbpath and the table name decides which
                                // list screen opens.
                                ConfigTaskGroupHelper configTaskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbpath, taskInfo.f_tablename);
                                // The plain list manager opens when there is no helper, when no
                                // group configuration exists, or when the task is of the isGdzldj
                                // or isGdhc kind. Otherwise the auto list manager opens.
                                if (configTaskGroupHelper == null || !configTaskGroupHelper.checkGroupExist() || taskInfo.isGdzldj() || taskInfo.isGdhc()) {
                                    mUiMgr.getConfigTaskListMgr().showLayout();
                                    mUiMgr.getConfigTaskListMgr().setData(taskInfo, maps.get(taskInfo), null);
                                } else {
                                    // The list groups are fetched in ascending order, while the
                                    // search and filter groups come back in whatever order the
                                    // helper returns them.
                                    List<TaskGroupInfo> listGroup = configTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                    List<TaskGroupInfo> searchGroup = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                    List<TaskGroupInfo> filterGroup = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                    mUiMgr.getConfigTaskAutoListMgr().showLayout();
                                    mUiMgr.getConfigTaskAutoListMgr().showLayout();
                                    mUiMgr.getConfigTaskAutoListMgr().setData(taskInfo, listGroup, searchGroup, filterGroup, maps.get(taskInfo), null);
                                }
                            }
                        }
                    });
                }
            };
            // 按创建时间倒序
            Collections.sort(undoTaskList, new Comparator<UndoTask>() {
                @Override
                public int compare(UndoTask lhs, UndoTask rhs) {
                    // Newest first by createtime, where an unparsable value counts as 0 and sorts
                    // last. Collections.sort is stable, so tasks with equal times keep the
                    // per-group order set in initData.
                    long lcreate = StringUtil.getLong(lhs.createtime, 0);
                    long rcreate = StringUtil.getLong(rhs.createtime, 0);
                    if (lcreate > rcreate) {
                        return -1;
                    } else if (lcreate < rcreate) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            // The adapter is given the undoTaskList field itself, so later clears and refills of
            // that list change the adapter's data as well.
            undoTaskAdapter.setItems(undoTaskList);
            undoRecyclerView.setAdapter(undoTaskAdapter);
        }
    }

    /**
     * Creates the task-group chip adapter once, bound to the shared taskGroups list. On later
     * calls it only notifies the adapter, since initData refills that same list.
     */
    private void initTaskGroupRecyclers() {
        if (taskGroupAdapter == null) {
            taskGroupAdapter = new app.recycler.CommonAdapter<TaskGroup>(mContext, TaskGroup.class, R.layout.item_task_group) {
                @Override
                protected void convert(CommonViewHolder holder, final TaskGroup taskGroup, int i) {
                    TextView item_task_group = (TextView) holder.getView(R.id.tv_task_group);
                    item_task_group.setText(taskGroup.name);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap toggles the chip. Selecting it appends the group name and the
                            // view to the staging lists, and deselecting it removes the view and
                            // the first matching name.
                            v.setSelected(!v.isSelected());
                            if (v.isSelected()) {
                                filterStr1.add(taskGroup.name);
                                filterViews1.add(v);
                            } else {
                                // The loop breaks right after its removal, so it never keeps
                                // iterating a list it has just changed. Null names are skipped so
                                // that equals is never called on null.
                                filterViews1.remove(v);
                                if (filterStr1.size() > 0) {
                                    for (String str : filterStr1) {
                                        if (str == null) {
                                            continue;
                                        }
                                        if (str.equals(taskGroup.name)) {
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
            // The adapter is given the taskGroups field itself, which initData clears and refills
            // in place.
            taskGroupAdapter.setItems(taskGroups);
            taskGroupRecyclerView.setAdapter(taskGroupAdapter);
        } else {
            // Redraws the chips after the tree was rebuilt without replacing the adapter.
            taskGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the views in dependency order. The filter views must exist before initClick attaches
     * listeners to them. Broadcasts are registered next, then the first load runs, and the chip
     * adapter is bound last.
     */
    private void initUI() {
        // The layout is inflated only when rootView is null. After destroyLayout it is null again,
        // so a new tree is inflated.
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.task_group_list_new_layout, null);
        }
        undoRecyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutWat = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        undoRecyclerView.setLayoutManager(layoutWat);

        view_task_tb_daiban = rootView.findViewById(R.id.view_task_daiban);
        tv_task_tb_daiban = rootView.findViewById(R.id.tv_task_daiban);
        view_task_tb_history = rootView.findViewById(R.id.view_task_history);
        tv_task_tb_history = rootView.findViewById(R.id.tv_task_history);
        // The UI always starts on the pending tab, to match tabIndex, which destroyLayout resets
        // to 0.
        view_task_tb_daiban.setSelected(true);
        view_task_tb_daiban.setBackground(mContext.getDrawable(R.drawable.taskall_selected_shape));
        view_task_tb_history.setSelected(false);
        view_task_tb_history.setBackground(mContext.getDrawable(R.drawable.taskmy_unselected_shape));

        configTaskFilter = rootView.findViewById(R.id.config_task_filter);

        wholeLoading = rootView.findViewById(R.id.whole_loading);

        refreshTask = rootView.findViewById(R.id.refersh_task);

        bottom_news = rootView.findViewById(R.id.bottom_news);
        bottom_map = rootView.findViewById(R.id.bottom_map);
        map_bottom_cloud = rootView.findViewById(R.id.bottom_cloud);
        map_bottom_task = rootView.findViewById(R.id.bottom_task);
        map_bottom_workcircle = rootView.findViewById(R.id.bottom_workcircle);
        map_bottom_cloud_name = rootView.findViewById(R.id.bottom_cloud_name);
        map_bottom_cloud_img = rootView.findViewById(R.id.bottom_cloud_img);
        map_tv_bottom_task = rootView.findViewById(R.id.tv_bottom_task);

        bottom_news_img = rootView.findViewById(R.id.bottom_news_iv);
        bottom_news_text = rootView.findViewById(R.id.bottom_news_text);
        bottom_task_iv = rootView.findViewById(R.id.bottom_task_iv);
        tv_bottom_task = rootView.findViewById(R.id.tv_bottom_task);
        bottom_task_iv.setImageResource(R.drawable.nav_icon_work_selected);
        tv_bottom_task.setTextColor(-14908161);

        bottom_task_manager = rootView.findViewById(R.id.bottom_task_manager);
        bottom_task_manager_img = rootView.findViewById(R.id.bottom_task_manager_iv);
        bottom_task_manager_text = rootView.findViewById(R.id.bottom_task_manager_text);

        map_bottom_workcircle.setVisibility(View.GONE);

        // The task tab is shown for every role, but for role id "10007" it is labelled 辅助决策. For
        // other roles it is labelled 任务中心, and the cloud tab is relabelled 云档案.
        if ("10007".equals(mApp.getRoleId())) {
            map_bottom_task.setVisibility(View.VISIBLE);
            map_tv_bottom_task.setText("辅助决策");
        } else {
            map_bottom_task.setVisibility(View.VISIBLE);
            map_tv_bottom_task.setText("任务中心");
            map_bottom_cloud_name.setText("云档案");
        }

        // Highlights the news item and dims the task item, then opens the news popup. That popup's
        // touch interceptor restores the highlight.
        bottom_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottom_news_img.setImageResource(R.drawable.nav_icon_xinxi_selected);
                bottom_news_text.setTextColor(-14908161);
                bottom_task_iv.setImageResource(R.drawable.nav_icon_work);
                tv_bottom_task.setTextColor(-10066330);
                initPopWindow(v);
            }
        });

        // Task-manager menu. The callback restores the highlight when the popup is touched, and it
        // destroys this screen before MainActivity switches to the approval or task-manager view.
        bottom_task_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottom_task_manager_img.setImageResource(R.drawable.nav_icon_task_manager_selected);
                bottom_task_manager_text.setTextColor(-14908161);
                bottom_task_iv.setImageResource(R.drawable.nav_icon_work);
                tv_bottom_task.setTextColor(-10066330);
                TaskManagerPopWindowHelper.initTaskManagerPopWindow(mApp, mContext, view,
                        new TaskManagerPopWindowCallback() {
                            @Override
                            public void onPopWindowTouch() {
                                bottom_task_manager_img.setImageResource(R.drawable.nav_icon_task_manager);
                                bottom_task_manager_text.setTextColor(-10066330);
                                bottom_task_iv.setImageResource(R.drawable.nav_icon_work_selected);
                                tv_bottom_task.setTextColor(-14908161);
                            }

                            @Override
                            public void onTaskApproveTouch() {
                                destroyLayout();
                                ((MainActivity) mContext).hideMapShowCheck();
                            }

                            @Override
                            public void onTaskManagerTouch() {
                                destroyLayout();
                                ((MainActivity) mContext).hideMapShowTaskManager();
                            }

                            @Override
                            public void onUserManageTouch() {
                                WebH5Activity.startActivity(mContext, "URL_USER_MANAGE");
                            }
                        });
            }
        });

        // The map item behaves exactly like the back button: it destroys this screen and shows the
        // map.
        bottom_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        // Cloud (12) and contacts (7) go through the location, storage and camera permission
        // chain. The nextType value is carried to the switch at its end.
        map_bottom_cloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSetLocatePermission(12, null, false);
            }
        });
        map_bottom_workcircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSetLocatePermission(7, null, false);
            }
        });

        // 初始化过滤数据
        initFilterUi();
        // 初始化各种点击事件
        initClick();
        // 初始化广播
        initBroadcast();
        // 初始化数据
        initData();
        // 任务组
        initTaskGroupRecyclers();
    }

    //是否在本周
    public static boolean isDateThisWeek(Date date) {
        // Checks whether date falls between the days set by DAY_OF_WEEK 1 and 7 (SUNDAY and
        // SATURDAY) of the current calendar week, inclusive. All of it is computed in the default
        // time zone and locale.
        Calendar currentCal = Calendar.getInstance();
        String currentTime = new SimpleDateFormat("yyyy-MM-dd").format(date);

        // Moves the calendar to DAY_OF_WEEK 1 within the current week and records that day as the
        // start of the range.
        currentCal.set(Calendar.DAY_OF_WEEK, 1);
        int s_year = currentCal.get(Calendar.YEAR);
        int s_month = currentCal.get(Calendar.MONTH) + 1;
        int s_day = currentCal.get(Calendar.DATE);

        // Reuses the same calendar. Setting DAY_OF_WEEK to 7 moves it to that day of the same
        // week, which becomes the end of the range.
        currentCal.set(Calendar.DAY_OF_WEEK, 7);
        int e_year = currentCal.get(Calendar.YEAR);
        int e_month = currentCal.get(Calendar.MONTH) + 1;
        int e_day = currentCal.get(Calendar.DATE);
        // These are fallbacks in case the formatted string doesn't split into three parts. With
        // the "yyyy-MM-dd" pattern it always does.
        int c_year = 1970;
        int c_month = 1;
        int c_day = 1;
        if (currentTime.split("-").length == 3) {
            c_year = Integer.parseInt(currentTime.split("-")[0]);
            c_month = Integer.parseInt(currentTime.split("-")[1]);
            c_day = Integer.parseInt(currentTime.split("-")[2]);
        }

        // 按 yyyyMMdd 比较，周跨月或跨年时也能正确判断
        int startValue = s_year * 10000 + s_month * 100 + s_day;
        // Encodes each day as year*10000 + month*100 + day so that a plain integer comparison
        // orders the days. For example, a week from month 3 day 30 to month 4 day 5 becomes
        // year*10000+330 to year*10000+405, and day 2 of month 4 (year*10000+402) falls inside.
        int endValue = e_year * 10000 + e_month * 100 + e_day;
        int currentValue = c_year * 10000 + c_month * 100 + c_day;
        return currentValue >= startValue && currentValue <= endValue;

    }


    /**
     * 方法描述：判断是否是同一个月
     *
     * @param date
     * @return boolean
     */
    public static boolean isDateThisMonth(Date date) {
        // Compares the month index and the year using the deprecated Date getters, which read the
        // default time zone. The same month in a different year fails because of the year check.
        return new Date().getMonth() == date.getMonth() && isDateThisYear(date);
    }

    /**
     * 方法描述：判断是否在当年
     *
     * @param date
     * @return boolean
     */
    public static boolean isDateThisYear(Date date) {
        // Date.getYear returns the year minus 1900, which cancels out because both sides are
        // compared the same way.
        return new Date().getYear() == date.getYear();
    }

    /**
     * Background sync of createtime and source from the server's config task list into the local
     * copies, matched by lowerId.
     */
    private void refershAllCreatetime() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<LownerConfigInfo> lownerConfigInfos = new ArrayList<LownerConfigInfo>();
                // Nothing is updated unless getConfigTaskList reports success. Any error text goes
                // into strErr.
                if (mApp.getSurveyLogic().getConfigTaskList(lownerConfigInfos, strErr)) {
                    List<LownerConfigInfo> local = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
                    List<LownerConfigInfo> refresh_local = new ArrayList<>();
                    if (local != null) {
                        for (LownerConfigInfo ll1 : local) {
                            boolean refresh = false;
                            for (int i = 0; i < lownerConfigInfos.size(); i++) {
                                LownerConfigInfo ll2 = lownerConfigInfos.get(i);
                                // Stops at the first server entry with the same lowerId. Local
                                // entries with no match on the server are left as they are.
                                if (ll1.lowerId.equals(ll2.lowerId)) {
                                    // createtime is only filled in when the local value is empty.
                                    // An existing local time is never replaced.
                                    if (TextUtils.isEmpty(ll1.createtime) && !TextUtils.isEmpty(ll2.createtime)) {
                                        ll1.createtime = ll2.createtime;
                                        refresh = true;
                                    }
                                    // Unlike createtime, a non-empty server source always
                                    // overwrites the local one and marks the entry for saving,
                                    // even when both values are the same.
                                    if (!TextUtils.isEmpty(ll2.source)) {
                                        ll1.source = ll2.source;
                                        refresh = true;
                                    }
                                    if (refresh) {
                                        refresh_local.add(ll1);
                                    }
                                    break;
                                }
                            }
                        }
                        // Only entries that changed are written back, one update call per entry.
                        if (refresh_local.size() > 0) {
                            for (LownerConfigInfo ll1 : refresh_local) {
                                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(ll1);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * hasFilter becomes true when either confirmed list has an entry. The label and its colour
     * follow it, and the reopen logic in initClick reads it too.
     */
    private void refreshFilterView() {
        // 标记是否有筛选掉
        if (filterStrConfirm.size() > 0 || filterStr1Confirm.size() > 0) {
            hasFilter = true;
        } else {
            hasFilter = false;
        }
        if (hasFilter) {
            tvFilter.setText("有筛选");
            tvFilter.setTextColor(Color.parseColor("#DD590F"));
        } else {
            tvFilter.setText("筛选");
            tvFilter.setTextColor(Color.parseColor("#1c84ff"));
        }
    }

    /**
     * Returns true only if every char is a digit, using Character.isDigit, which also accepts
     * non-ASCII digits. An empty string returns true, so callers check for emptiness first.
     */
    public boolean isNumeric(String str) {
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c)) return false;
        }
        return true;
    }

    /**
     * Picks an icon family from groupid and a variant from the level of source. The suffix is 1
     * for province ("0000" ending), 2 for city ("00" but not "0000"), 3 for an all-digit county
     * code, and no suffix otherwise.
     */
    private void setImage(ImageView image, UndoTask undoTask) {
        UndoTask info = undoTask;
        // Each branch reuses the level tests from initData in the same order. Because the "00"
        // endings are tested first, the county branch needs only the all-digit test.
        if ("16".equals(info.groupid)) {
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_lcsdc1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_lcsdc2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_lcsdc3);
            } else {
                image.setImageResource(R.drawable.pic_lcsdc);
            }
        } else if ("9".equals(info.groupid)) {
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_cgjc1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_cgjc2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_cgjc3);
            } else {
                image.setImageResource(R.drawable.pic_cgjc);
            }
        } else if ("100".equals(info.groupid)) {
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_jdzf1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_jdzf2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_jdzf3);
            } else {
                image.setImageResource(R.drawable.pic_jdzf);
            }
        } else if ("10005".equals(info.groupid)) {
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_szy1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_szy2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_szy3);
            } else {
                image.setImageResource(R.drawable.pic_szy);
            }
        } else if ("15".equals(info.groupid)) {
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_gtbgdc1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_gtbgdc2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_gtbgdc3);
            } else {
                image.setImageResource(R.drawable.pic_gtbgdc);
            }
        } else if ("13".equals(info.groupid)) {
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_fzjc1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_fzjc2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_fzjc3);
            } else {
                image.setImageResource(R.drawable.pic_fzjc);
            }
        } else if ("10".equals(info.groupid)) {
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_gdbh1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_gdbh2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_gdbh3);
            } else {
                image.setImageResource(R.drawable.pic_gdbh);
            }
        } else if ("10002".equals(info.groupid)) {
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_wgxc1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_wgxc2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_wgxc3);
            } else {
                image.setImageResource(R.drawable.pic_wgxc);
            }
        } else if ("50".equals(info.groupid)) {
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_qpjf1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_qpjf2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_qpjf3);
            } else {
                image.setImageResource(R.drawable.pic_qpjf);
            }
        } else if ("8".equals(info.groupid)) {
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_tdlyjg1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_tdlyjg2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_tdlyjg3);
            } else {
                image.setImageResource(R.drawable.pic_tdlyjg);
            }
        } else if ("7".equals(info.groupid)) {
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_gdwpjd1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_gdwpjd2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_gdwpjd3);
            } else {
                image.setImageResource(R.drawable.pic_gdwpjd);
            }
        } else if ("6".equals(info.groupid)) {
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_zllh1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_zllh2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_zllh3);
            } else {
                image.setImageResource(R.drawable.pic_zllh);
            }
        } else if ("5".equals(info.groupid)) {
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_ytgz1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_ytgz2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_ytgz3);
            } else {
                image.setImageResource(R.drawable.pic_ytgz);
            }
        } else if ("10004".equals(info.groupid)) {
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_wpzf1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_wpzf2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_wpzf3);
            } else {
                image.setImageResource(R.drawable.pic_wpzf);
            }
        } else if ("10003".equals(info.groupid)) {
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_ystb1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_ystb2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_ystb3);
            } else {
                image.setImageResource(R.drawable.pic_ystb);
            }
        } else if ("4".equals(info.groupid)) {
            //自定义的
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_custom1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_custom2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_custom3);
            } else {
                image.setImageResource(R.drawable.pic_custom);
            }
        } else if ("10001".equals(info.groupid)) {
            // Group "10001" and any groupid not listed here use the same cgjc icon family as group
            // "9".
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_cgjc1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_cgjc2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_cgjc3);
            } else {
                image.setImageResource(R.drawable.pic_cgjc);
            }
        } else {
            if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_cgjc1);
            } else if (StringUtils.isNotEmpty(undoTask.source) && undoTask.source.endsWith("00") && !undoTask.source.endsWith("0000")) {
                image.setImageResource(R.drawable.pic_cgjc2);
            } else if (StringUtils.isNotEmpty(undoTask.source) && isNumeric(undoTask.source)) {
                image.setImageResource(R.drawable.pic_cgjc3);
            } else {
                image.setImageResource(R.drawable.pic_cgjc);
            }
        }
    }


    @Override
    protected boolean isVisible() {
        return false;
    }

    @Override
    protected void addLayout() {
        // If the view is already in the container it is only made visible again. Otherwise it is
        // built if needed and added at full size.
        if (ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            // After destroyLayout rootView is null, so this rebuilds the views, receivers, filters
            // and adapters through initUI.
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, layoutParams);
        }
    }

    @Override
    public void destroyLayout() {
        if (rootView != null) {
            // Resets the shared tab so the next build starts on pending, matching the selected tab
            // in initUI.
            tabIndex = 0;
            mUiContainer.removeView(rootView);
            // The receivers are unregistered and nulled, so a second destroyLayout call never
            // unregisters the same receiver twice.
            if (taskGroupChangeBroadcastReceiver != null) {
                mContext.unregisterReceiver(taskGroupChangeBroadcastReceiver);
                taskGroupChangeBroadcastReceiver = null;
            }
            if (taskChangeBroadcastReceiver != null) {
                mContext.unregisterReceiver(taskChangeBroadcastReceiver);
                taskChangeBroadcastReceiver = null;
            }

            // All confirmed filters are cleared here, so they do not survive the screen being
            // destroyed. filterViews1 is left alone, and initFilterUi empties it on the next
            // build.
            filterStr.clear();
            filterStr1.clear();
            filterViews.clear();
            filterStrConfirm.clear();
            filterStr1Confirm.clear();
            filterViews1Confirm.clear();
            hasFilter = false;

            // Nulling rootView is what makes the next addLayout call initUI. Nulling the adapters
            // makes initTaskGroupRecyclers create a new one for the new views.
            rootView = null;
            undoTaskAdapter = null;
            taskGroupAdapter = null;
        }
    }

    @Override
    public void hiddenLayout() {
        // Hides the view without removing it, so receivers and filters stay in place and addLayout
        // can make it visible again cheaply.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    public void showLayout(int type) {
        super.showLayout();
        addLayout();
    }

    @Override
    public void backBtnClick() {
        // Runs the base handling, tears this screen down, and then asks MainActivity to show the
        // map and its help document for index 0.
        super.backBtnClick();
        destroyLayout();
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).showMapHelpDoc(0);
    }

    // 刷新任务组
    class TaskGroupChangeNewBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "taskgroup.change" broadcast triggers a full reload. The intent's contents are
            // not read.
            initData();
        }
    }

    // 刷新任务
    class TaskChangeNewBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "task.change" broadcast also triggers a full reload, ignoring the intent's
            // contents.
            initData();
        }
    }

    /**
     * Second step of the chain started by isSetLocatePermission. After the storage check it always
     * continues to the camera step.
     */
    @Permission(requestCode = 301, value = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})
    public void isSetStoragePermission(int nextType, View view, boolean flag) {
        PermissionChecker.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE");
        PermissionChecker.checkSelfPermission(mContext, "android.permission.READ_EXTERNAL_STORAGE");
        isSetCameraPermission(nextType, view, flag);
    }

    @Permission(requestCode = 302, value = {"android.permission.ACCESS_FINE_LOCATION"})
    public void isSetLocatePermission(int nextType, View view, boolean flag) {
        // Asks MainActivity to refresh the location only when the app has no location overlay yet,
        // then continues with the storage step.
        if(mApp.getMyLocationOverlay() == null){
            ((MainActivity) mContext).refreshLocation();
        }
        isSetStoragePermission(nextType, view, flag);
    }

    @Permission(requestCode = 303, value = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"})
    public void isSetCameraPermission(int nextType, View view, boolean flag) {
        PermissionChecker.checkSelfPermission(mContext, "android.permission.CAMERA");
        PermissionChecker.checkSelfPermission(mContext, "android.permission.RECORD_AUDIO");
        // Runs the base back handling before acting on nextType, for every nextType value,
        // including the default case.
        super.backBtnClick();
        switch (nextType) {
            case 12:
                // File data is initialised at most once per instance, before the identity check.
                // It runs even when that check then shows the dialog and stops the navigation.
                if (!isInitFileData) {
                    ((MainActivity) mContext).initFileData();
                    isInitFileData = true;
                }
                // When the name and phone dialog is shown, the navigation is abandoned and this
                // screen stays up. The user has to tap the item again after filling in the
                // details.
                if (checkRnameAndPhone()) {
                    return;
                }
                // 云档案
                destroyLayout();
                ((MainActivity) mContext).hideMapShowCloud();
                break;
            case 7:
                if (!isInitFileData) {
                    ((MainActivity) mContext).initFileData();
                    isInitFileData = true;
                }
                if (checkRnameAndPhone()) {
                    return;
                }
                // 联系人列表
                destroyLayout();
                // FLAG_LAYOUT 111 tells ContactsActivity how to lay itself out. This screen has
                // already been destroyed by the time the activity starts.
                Intent intentChat = new Intent(mContext, ContactsActivity.class);
                intentChat.putExtra("FLAG_LAYOUT", 111);
                mContext.startActivity(intentChat);
                break;
            default:
                break;
        }
    }
}
