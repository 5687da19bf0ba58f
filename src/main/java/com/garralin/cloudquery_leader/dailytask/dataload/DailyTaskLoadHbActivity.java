/*
 * Shows the businesses whose task data can be fully re-synced from the server, and pulls and
 * applies that data on demand. On start, local TaskBiz records and server config tasks
 * (LownerConfigInfo) are merged into one BizRoot list, sorted by a saved order and shown under a
 * tree of task groups. Tapping an entry leads through a warning dialog, a one-time verify code
 * and, for config tasks, a work-area picker into updateTask. updateTask fetches the task messages,
 * stores them, sorts them by time and hands them to a message processor on a worker thread.
 * Deletions run inline while imports wait on file downloads; each finished message bumps shared
 * counters that drive the progress dialog, and when the count reaches the message total
 * afterFinishUpdate saves a sync record and reports collected errors.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.ApplyAreaActivity;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskAreaLoadAdapter;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskGroupExpandAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.entity.GwMassageDetail;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.net.download.DownloadListener;
import com.garralin.cloudquery_leader.net.download.DownloadManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog2;
import com.garralin.cloudquery_leader.view.SendVerifyCodeDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.workmate.view.AutoExpandableListView;

import garralin.tdtlibrary.util.DateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on mContext, app, tv_right and progressDialog, which are not declared here and come from
 * BaseActivity. Server and database work moves to ThreadUtil worker threads, and widget changes
 * from those threads are posted back with runOnUiThread or ThreadUtil.runOnUiThread.
 */
public class DailyTaskLoadHbActivity extends BaseActivity {

    /**
     * Gets its adapter only in initExpand, after the config task request has returned, so the list
     * stays empty while the first progress dialog is up and also when initBiz returns early.
     */
    private AutoExpandableListView expandableListView;
    /**
     * Rebuilt by each initExpand over the current taskGroups and bizList; its item clicks are the
     * only entry into loadTaskStart.
     */
    private TaskGroupExpandAdapter taskGroupExpandAdapter;

    /**
     * After initTaskGroup this holds only root groups (parentId "-1"); every other kept group sits
     * in its parent's taskGroups list.
     */
    private List<TaskGroup> taskGroups = new ArrayList<>();
    /**
     * Holds both local TaskBiz entries and server LownerConfigInfo entries as BizRoot, sorted
     * ascending by order before the adapter receives it.
     */
    private List<BizRoot> bizList = new ArrayList<>();
    /**
     * Stays null until SendVerifyCodeDialog returns a code; from then on every later sync in this
     * activity reuses it and the code dialog is not shown again.
     */
    private String verifyCode;
    /**
     * Starts true, but initView replaces it with the stored preference before initBiz reads it.
     */
    private boolean isVisbleAll = true;
    /**
     * Reset by initBiz; set when any local TaskBiz is loaded or any config task has an empty
     * classId, and then initTaskGroup adds the synthetic "other tasks" parent and child groups.
     */
    private boolean hasEmptyBiz;
    /**
     * Kept as a field so the click handler on the picker's empty area can dismiss the same window
     * it was created with.
     */
    private PopupWindow popupWindow;
    /**
     * Filled by the server call in updateTask on a worker thread, then saved, sorted and walked by
     * the message processor; the same list object serves every sync.
     */
    private List<PubDef.GwMessage> messageList =new ArrayList<>();
    /**
     * Overwritten with messageList.size() at the start of each processing run;
     * updateDialogProgress finishes a run when its progress argument equals this value.
     */
    private int needImportNum = 99999999;//需要导入的消息数量
    /**
     * Counts messages finished in the current run, whether handled inline in the loop or later in
     * a download callback; reset to 0 before each run.
     */
    private int importedNum = 0;//已导入的消息数量
    /**
     * One UploadDialog reused across runs; it is made non-cancelable while syncing and is
     * dismissed when a run completes or has no messages.
     */
    private UploadDialog dialog;
    /**
     * Passed into importDczfTask and importLzgdTask; each Gallery it holds afterwards has its
     * request id used to fetch linked cloud query results.
     */
    private List<Gallery> galleryList = new ArrayList<>();
    /**
     * Written on the worker thread in updateTask and read on the UI thread in the posted callback;
     * false shows the failure toast with strErr and stops the sync.
     */
    boolean bResult = true;

    /**
     * initView must run before initBiz because the asynchronous load later reads isVisbleAll and
     * fills expandableListView, both of which initView sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_load_hb);
        initView();
        initBiz();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the title, turns tv_right into the button that opens the work-area application screen,
     * reads the visibility preference and prepares the expandable list; it makes no network or
     * database call.
     */
    private void initView() {
        setTitle(mContext.getResources().getText(R.string.str_task_dataload));
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("申请作业区");

        // Read from the "user" prefs, with true as the default. When false, initBiz skips config
        // tasks with no patches.
        isVisbleAll = (boolean) SharedPrefrencesUtil.getData(mContext, "user", "task_visible_all", true);

        expandableListView = (AutoExpandableListView) findViewById(R.id.task_load_expand);
        // A null indicator removes the default expand arrow from group rows.
        expandableListView.setGroupIndicator(null);

        // Opens ApplyAreaActivity; the business list is loaded only from onCreate, so returning to
        // this screen does not reload it.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ApplyAreaActivity.class));
            }
        });
    }

    /**
     * Builds bizList in two steps: local businesses are read synchronously, then server config
     * tasks are fetched on a worker thread and appended on the UI thread, after which the list is
     * sorted and the group tree and adapter are built. If the login is offline or there is no
     * network, it returns after a toast with bizList empty and no adapter set.
     */
    private void initBiz() {
        // Emptied first so the list holds only what this call loads.
        bizList.clear();
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，" +
                    "不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The UI callback below dismisses and nulls this dialog, so a later call builds a new one
        // through ProgressDilogUtil.
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        progressDialog.setTitle("请稍候");
        progressDialog.show();

        hasEmptyBiz = false;
        List<TaskBiz> taskBizs = new ArrayList<>();
        // Runs on the UI thread and its return value is not checked; whatever it puts into
        // taskBizs is used.
        GalleryDbManager.getInstance(mContext).getBizsFromDb(taskBizs, strErr);
        if (CollectionUtil.isNotEmpty(taskBizs)) {
            // Any local business at all sets the flag, so the synthetic group appears whenever
            // this list is non-empty, whatever the entries hold.
            hasEmptyBiz = true;
            for (TaskBiz taskBiz : taskBizs) {
                // The saved order comes from the SP_BIZ_SETTING preferences keyed by the business
                // id, with 999 when nothing is stored. A negative stored value is replaced by 999
                // so it sorts with the unordered entries instead of ahead of everything: a stored
                // -1 becomes 999, while a stored 2 stays 2 and sorts first.
                taskBiz.setOrder((int)SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", taskBiz.getId(), 999));
                if(taskBiz.getOrder()<0)
                {
                    taskBiz.setOrder(999);
                }
                bizList.add(taskBiz);
            }
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Filled on the worker thread and read only in the UI callback posted after the
                // request has returned.
                List<LownerConfigInfo> listLownerConfigTask = new ArrayList<>();
                boolean success = app.getSurveyLogic().getConfigTaskList(listLownerConfigTask, strErr);
                // Hopping back to the UI thread is needed because the result changes bizList, the
                // dialog, toasts and the list adapter.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed before the result is checked, so it also goes away
                        // on failure.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (success) {
                            for (LownerConfigInfo item : listLownerConfigTask) {
                                // Once hidden items are turned off, a task with zero totolTuben
                                // is skipped, and later tasks are still listed.
                                if (item.totolTuben == 0 && !isVisbleAll) {
                                    continue;
                                }
                                // Same order rule as for local businesses, keyed by lowerId: a
                                // missing value gives 999 and a negative one becomes 999.
                                item.setOrder((int)SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", item.lowerId, 999));
                                if(item.getOrder()<0)
                                {
                                    item.setOrder(999);
                                }

                                // Looked up on the UI thread; loadtime becomes the time of the
                                // last saved sync for this config task, or 0 if it has never been
                                // synced.
                                TaskLoadRecord bizLastSyncRecord = GalleryDbManager.getInstance(mContext).getBizLastSyncRecord(item.lowerId, strErr);
                                if (bizLastSyncRecord != null) {
                                    item.loadtime = bizLastSyncRecord.getTime();
                                } else {
                                    item.loadtime = 0;
                                }

                                // A config task with no classId has no real group to sit in, so it
                                // triggers the synthetic group.
                                if (TextUtils.isEmpty(item.classId)) {
                                    hasEmptyBiz = true;
                                }
                                bizList.add(item);
                            }
                        } else {
                            // On failure only the local businesses remain, but the sorting,
                            // grouping and adapter below still run so they are shown.
                            ToastUtil.showMsgInCenterLong(mContext, "未获取到自定义任务：" + strErr);
                        }
                        // Every order is zero or more after the clamping above, so subtracting two
                        // of them cannot overflow. Collections.sort keeps equal elements in their
                        // existing order, so at equal orders local businesses stay ahead of config
                        // tasks; for example two entries at 999 keep the local one first.
                        Collections.sort(bizList, new Comparator<BizRoot>() {
                            @Override
                            public int compare(BizRoot o1, BizRoot o2) {
                                return o1.getOrder() - o2.getOrder();
                            }
                        });
                        // initTaskGroup replaces the taskGroups reference, so it must run before
                        // initExpand hands that list to the new adapter.
                        initTaskGroup();
                        initExpand();
                    }
                });
            }
        });
    }

    /**
     * Creates a new adapter on each call with the current taskGroups and bizList; a tapped BizRoot
     * goes straight to loadTaskStart.
     */
    private void initExpand() {
        taskGroupExpandAdapter = new TaskGroupExpandAdapter(mContext, taskGroups, bizList);
        taskGroupExpandAdapter.setTaskItemClickListener(new TaskGroupExpandAdapter.TaskItemClickListener() {
            @Override
            public void onClick(BizRoot bizRoot) {
                loadTaskStart(bizRoot);
            }
        });

        expandableListView.setAdapter(taskGroupExpandAdapter);
    }

    /**
     * Takes all stored task groups, drops those whose enable is "0", adds the synthetic pair when
     * hasEmptyBiz is set and links everything into a tree with organizeTaskGroups.
     */
    private void initTaskGroup() {
        List<TaskGroup> taskGroupList = AllConfigTaskInfoHelper.getHelper().getAllTaskGroup();
        List<TaskGroup> taskGroupsNew = new ArrayList<>();
        for (TaskGroup taskGroup : taskGroupList) {
            // Only the exact string "0" hides a group; null or any other value keeps it.
            if ("0".equals(taskGroup.enable)) {
                continue;
            }
            taskGroupsNew.add(taskGroup);
        }
        // The child "empty" points at "empty_parent", whose parentId is "-1", so
        // organizeTaskGroups makes the parent a root and puts the child under it; the order of the
        // two adds does not matter there.
        if (hasEmptyBiz) {
            TaskGroup taskGroup = new TaskGroup();
            taskGroup.id = "empty";
            taskGroup.name = "其他任务";
            taskGroup.parentId = "empty_parent";
            taskGroup.createDate = String.valueOf(System.currentTimeMillis());

            TaskGroup taskGroupParent = new TaskGroup();
            taskGroupParent.id = "empty_parent";
            taskGroupParent.name = "其他任务";
            taskGroupParent.parentId = "-1";
            taskGroupParent.createDate = String.valueOf(System.currentTimeMillis());

            taskGroupsNew.add(taskGroupParent);
            taskGroupsNew.add(taskGroup);
        }
        // Clearing empties the list object an earlier adapter may still hold, before the field is
        // pointed at the new root list.
        taskGroups.clear();
        taskGroups = organizeTaskGroups(taskGroupsNew);
    }

    /**
     * Shows a warning that a full sync can lose field data and attachments collected on this phone
     * but not yet submitted. Confirm closes it and either asks for a verify code, when none is
     * held yet, or continues at once: a TaskBiz syncs immediately, a LownerConfigInfo first asks
     * the server for work areas. Cancel only closes the dialog.
     */
    private void loadTaskStart(BizRoot bizRoot) {
        LogoffDialog2 dialog2 = new LogoffDialog2(mContext, "     任务全量同步是更换手机后能够快速获取历史任务数据的功能。\n"+
                "     若没有更换手机，全量同步会丢失本机已调查未提交的外业采集数据和附件。\n" +
                "     是否确认要全量同步？", "请谨慎同步！",3);
        List<String> listHighLightStr = new ArrayList<>();
        // Both highlight strings also appear word for word in the message text above.
        listHighLightStr.add("请谨慎同步！");
        listHighLightStr.add( "会丢失本机已调查未提交的外业采集数据和附件");
        dialog2.setHighlightStr(listHighLightStr);
        dialog2.setOperateStr("取消", "确认");
        dialog2.setContentGravity(3);
        dialog2.setOnDialogListener(new LogoffDialog2.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog2 dialog) {
                dialog.dismiss();
                if (TextUtils.isEmpty(verifyCode)) {
                    getVerifyCode(bizRoot);
                } else {
                    long currenttime = System.currentTimeMillis();
                    // A TaskBiz syncs from time 0 up to now with no area code; a BizRoot that is
                    // neither TaskBiz nor LownerConfigInfo makes confirm do nothing further.
                    if (bizRoot instanceof TaskBiz) {
                        String bizId = ((TaskBiz) bizRoot).getId();
                        updateTask(bizId, null, bizRoot, 0, currenttime,false,verifyCode);
                    }else if (bizRoot instanceof LownerConfigInfo)
                    {
                        LownerConfigInfo lownerConfigInfo = (LownerConfigInfo)bizRoot;
                        getWorkAreaList(lownerConfigInfo);
                    }
                }
            }

            @Override
            public void setcancel(LogoffDialog2 dialog) {
                dialog.dismiss();
            }
        });
        dialog2.show();
        dialog2.setWidth(0.91);
    }

    /**
     * Asks the server for the work areas of this config task on a worker thread. On success the
     * picker opens, even for an empty list; on failure nothing is shown and strErr keeps the
     * reason.
     */
    private void getWorkAreaList(LownerConfigInfo lownerConfigInfo) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<RegionEntity> list = new ArrayList<>();
                boolean bSuccess = app.getSurveyLogic().getRegionesByTaskId(lownerConfigInfo.lowerId,list,strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(bSuccess)
                        {
                            // The root view only serves as the anchor window for showAtLocation.
                            showAreaPopupWindow(tv_right.getRootView(),lownerConfigInfo,list);
                        }
                    }
                });
            }
        });
    }

    /**
     * Links a flat group list into a tree in two passes: first every group is indexed by id, then
     * each group with parentId "-1" becomes a root and every other group is appended to its
     * parent's taskGroups. A group whose parent is not in the list, for example because the parent
     * was disabled, is dropped. Unlike createTree, input order does not matter; with duplicate ids
     * the later group is the one children attach to. Roots keep their input order.
     */
    public List<TaskGroup> organizeTaskGroups(List<TaskGroup> taskGroups) {
        Map<String, TaskGroup> groupMap = new HashMap<>();
        List<TaskGroup> rootTaskGroups = new ArrayList<>();

        // 构建层级结构
        for (TaskGroup group : taskGroups) {
            groupMap.put(group.id, group);
        }

        for (TaskGroup group : taskGroups) {
            if ("-1".equals(group.parentId)) {
                rootTaskGroups.add(group);
            } else {
                TaskGroup parent = groupMap.get(group.parentId);
                if (parent != null) {
                    parent.taskGroups.add(group);
                }
            }
        }
        return rootTaskGroups;
    }

    /**
     * Opens the verify-code dialog; when a code arrives it is kept in verifyCode and the same
     * branch as in loadTaskStart runs, so a TaskBiz syncs at once and a config task goes on to the
     * work-area request.
     */
    private void getVerifyCode(BizRoot bizRoot) {
        SendVerifyCodeDialog sendVerifyCodeDialog = new SendVerifyCodeDialog(mContext);
        sendVerifyCodeDialog.setVerifyCodeListenr(new SendVerifyCodeDialog.VerifyCodeListener() {
            @Override
            public void getCode(String code) {
                verifyCode = code;

                long currenttime = System.currentTimeMillis();

                if (bizRoot instanceof TaskBiz) {
                    String bizId = ((TaskBiz) bizRoot).getId();
                    updateTask(bizId, null, bizRoot, 0, currenttime,false,verifyCode);
                }else if (bizRoot instanceof LownerConfigInfo)
                {
                    LownerConfigInfo lownerConfigInfo = (LownerConfigInfo)bizRoot;
                    getWorkAreaList(lownerConfigInfo);
                }
            }
        });
        // Hides the keyboard left open by the code input, using the window of mContext, which has
        // to be an Activity for the cast to work.
        sendVerifyCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
            }
        });
        sendVerifyCodeDialog.setWidth(0.85);
        sendVerifyCodeDialog.show();
    }

    /**
     * Builds a full-screen focusable popup with the config task name, an empty area that closes it
     * on tap and, when the list is not empty, a list of work areas. Tapping an area starts
     * updateTask for that area's code while the popup stays open; an empty list leaves the
     * recycler with no adapter.
     */
    private void showAreaPopupWindow(View view, LownerConfigInfo info, List<RegionEntity> list){
        View view1 = LayoutInflater.from(mContext).inflate(R.layout.pop_work_area_list,null);
        View view2 = view1.findViewById(R.id.view_empty);
        TextView textView = view1.findViewById(R.id.tv_name);
        RecyclerView recyclerView = view1.findViewById(R.id.recycler_work_area);

        popupWindow = new PopupWindow(view1,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,true);
        textView.setText(info.configTaskName);
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //初始化列表
        if(CollectionUtil.isNotEmpty(list))
        {
            TaskAreaLoadAdapter adapter = new TaskAreaLoadAdapter(list);
            adapter.setOnItemClickListener(new TaskAreaLoadAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    long currenttime = System.currentTimeMillis();
                    // lowerId serves as the biz id and the chosen region code as the area;
                    // verifyCode is already set because this picker is only reached after a code
                    // exists.
                    updateTask(info.lowerId, list.get(position).getCode(), info, 0, currenttime,false,verifyCode);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setAdapter(adapter);
        }
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Placed at the top-left corner of the window; with MATCH_PARENT in both directions it
        // covers the whole screen.
        popupWindow.showAtLocation(view, Gravity.START|Gravity.TOP,0,0);
    }

    /**
     * Orders messages by time: the separators '-', ' ' and ':' are removed and the remaining
     * strings are compared as text. For a fixed-width "yyyy-MM-dd HH:mm:ss" time this leaves
     * "yyyyMMddHHmmss", whose text order matches time order.
     */
    class MyComparator implements Comparator<PubDef.GwMessage> {
        /*排序规则时间升序*/
        public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
            String date1 = o1.time.replace("-", "").replace(" ", "").replace(":", "");
            String date2 = o2.time.replace("-", "").replace(" ", "").replace(":", "");
            return date1.compareTo(date2);
        }
    }

    /**
     * 获取任务数据
     *
     * @param bizId
     * @param areaCode
     * @param biz
     * @param startTime
     * @param endTime
     * @param delDirect
     * @param code
     */
    public void updateTask(String bizId, String areaCode, BizRoot biz, long startTime, long endTime,boolean delDirect,String code) {
        // 判断是否是离线登录状态
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        // 先判断网络是否可用
        if (ConnectUtil.isNetworkConnected(mContext) == false) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // Past the login and network checks, shows a progress dialog, fetches the task messages on
        // a worker thread and continues on the UI thread. The request always starts from time 0,
        // whatever startTime holds, so each call is a full sync; startTime and endTime are only
        // carried on to the sync record, and delDirect is passed on as the processor's isRefresh
        // argument.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        Common.SetProgressDialog(progressDialog, 0);
        progressDialog.setTitle("数据获取中");
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // A TaskBiz asks by business id; every other BizRoot asks by work area with
                // areaCode. Both append to messageList and write errors into strErr.
                if (biz instanceof TaskBiz) {
                    bResult = app.getSurveyLogic().getTaskMessageByBizIdAndTime(bizId, 0L, messageList, strErr);
                } else {
                    bResult = app.getSurveyLogic().getTaskMessageByWorkArae(bizId, 0L, areaCode, messageList, strErr);
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dropped after closing so the next request builds a new
                        // ProgressDialog.
                        if (progressDialog != null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (!bResult)
                        {
                            ToastUtil.showMsg(mContext, "获取数据失败：" + strErr);
                            return;
                        }
                        // With no messages there is nothing to import, but a sync record is still
                        // saved and a result toast shown.
                        if (CollectionUtil.isEmpty(messageList)) {
                            afterFinishUpdate(bizId, biz, startTime, endTime);
                            return;
                        }
                        // 获取消息成功，开始保存入库
                        UserDbManager.getInstance(mContext).saveTextMessage(messageList,strErr);
                        // 整理下顺序，按时间升序处理
                        Collections.sort(messageList,new MyComparator());
                        // 开始处理消息
                        handleTaskDataNew(bizId, biz, startTime, endTime, delDirect,messageList);
                    }
                });
            }
        });
    }

    /**
     * Time of the last progress refresh from a download; shared by all downloads, so together they
     * refresh at most once every 2000 ms.
     */
    private long lastTime;
    /**
     * Sum of count over all messages in the run; used as the dialog's total.
     */
    private int synCount;
    /**
     * Sum of count over messages already finished; used as the dialog's current value.
     * handleTaskDataNew resets it to 0 at the start of a run.
     */
    private int finishedCount;
    /**
     * Shared error buffer handed to most server and database calls in this class, from both the UI
     * and worker threads.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Searches depth-first for the group whose id equals taskGroup.parentId, appends taskGroup to
     * the first match and returns true; if nothing matches at any depth it returns false and the
     * group is left out. Example: with roots A and B where B has child C, a group with parentId
     * "C" is checked against A, finds A has no children, is checked against B, then is added under
     * C.
     */
    private boolean addNodeToTree(TaskGroup taskGroup, List<TaskGroup> nodes) {
        for (int i = 0; i < nodes.size(); i++) {
            if (taskGroup.parentId.equals(nodes.get(i).id)) {
                nodes.get(i).taskGroups.add(taskGroup);
                return true;
            } else {
                if (CollectionUtil.isNotEmpty(nodes.get(i).taskGroups)) {
                    if (addNodeToTree(taskGroup, nodes.get(i).taskGroups))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the tree in one pass, so a child is attached only if its parent is already in the
     * tree when the child is reached: for the input [X with parentId "A", A with parentId "-1"], X
     * is dropped because A is added afterwards. organizeTaskGroups has no such order requirement.
     */
    private void createTree(List<TaskGroup> taskGroups, List<TaskGroup> nodes) {
        for (int i = 0; i < taskGroups.size(); i++) {
            if ("-1".equals(taskGroups.get(i).parentId)) {
                nodes.add(taskGroups.get(i));
            } else {
                addNodeToTree(taskGroups.get(i), nodes);
            }
        }
    }

    /**
     * Message processor keyed on numeric action codes. It shows a non-cancelable progress dialog,
     * then on a worker thread totals the counts and walks the messages in order. Deletions and
     * state changes run inline, while assignments start a download and continue in its callbacks.
     * Finished messages go through updateDialogProgress, and the run ends when the number passed
     * there equals the message count.
     */
    private void handleTaskData(final String bizId,final BizRoot biz,final long startTime,final long endTime,final boolean isRefresh,final List<PubDef.GwMessage> messageList)
    {
        if (dialog == null) {
            dialog = new UploadDialog(mContext);
        }
        dialog.isShowSize(false);
        dialog.isShowUpload(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDescr("数据同步中");

        dialog.show();
        dialog.setDescr("数据同步中");
        dialog.setCancelTvVisible(false);

        // Errors from the previous run are dropped before this one starts collecting.
        importErr.setLength(0);
        dialog.updateProgress(0,100);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Computed on the worker thread before any message is counted, so the completion
                // check compares against this run's size. Example: messages with counts 10, 0 and
                // 5 give needImportNum 3 and synCount 15.
                needImportNum = messageList.size();
                synCount = 0;
                for (PubDef.GwMessage message : messageList) {
                    synCount += message.count;
                }

                importedNum = 0;
                // 处理消息
                if (needImportNum == 0) {
                    // With no messages the dialog is closed and the sync recorded right away.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            afterFinishUpdate(bizId,biz,startTime,endTime);
                        }
                    });

                } else {
                    for (PubDef.GwMessage message : messageList) {
                        // Created for each message; only deletion messages fill it, so imports in
                        // this loop get an empty list.
                        List<String> delIds = new ArrayList<>();
                        // Actions 19 and 20 apply only to messages whose bizId is "7"; each
                        // comma-separated id is handled once, then the message is marked handled.
                        if (message.action == 19) {
                            if (!"7".equals(message.bizId)) {
                                continue;
                            }
                            List<String> ids = new ArrayList<>();
                            if (!TextUtils.isEmpty(message.data)) {
                                // Splitting "a,b,a" gives ["a","b","a"]; the contains check keeps
                                // ["a","b"].
                                String[] dataIds = message.data.split(",");
                                if (dataIds != null && dataIds.length > 0) {
                                    for (int i = 0; i < dataIds.length; i++) {
                                        if (!ids.contains(dataIds[i])) {
                                            ids.add(dataIds[i]);
                                        }
                                    }
                                }
                            }
                            for (String dataId : ids) {
                                // A failure appends to importErr but does not stop the remaining
                                // ids.
                                if (!GalleryDbManager.getInstance(mContext).resetJflzStates(dataId, strErr)) {
                                    importErr.append(strErr);
                                }
                            }
                            UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, strErr);
                        } else if (message.action == 20) {
                            if (!"7".equals(message.bizId)) {
                                continue;
                            }
                            List<String> ids = new ArrayList<>();
                            if (!TextUtils.isEmpty(message.data)) {
                                String[] dataIds = message.data.split(",");
                                if (dataIds != null && dataIds.length > 0) {
                                    for (int i = 0; i < dataIds.length; i++) {
                                        if (!ids.contains(dataIds[i])) {
                                            ids.add(dataIds[i]);
                                        }
                                    }
                                }
                            }
                            for (String dataId : ids) {
                                if (!GalleryDbManager.getInstance(mContext).updateJflzYtb(dataId, strErr)) {
                                    importErr.append(strErr);
                                }
                            }
                            UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, strErr);
                        } else if (message.action == 3 || message.action == 14 || message.action == 15) {
                            // 删除类消息
                            if (biz instanceof TaskBiz) {
                                // 仅删除数据库记录
                                if (!TextUtils.isEmpty(message.data)) {
                                    // Ids are split and de-duplicated as above; for business "6"
                                    // the whole list goes to one call, for "7" both delete calls
                                    // run for each id.
                                    String[] dataIds = message.data.split(",");
                                    if (dataIds != null && dataIds.length > 0) {
                                        for (int i = 0; i < dataIds.length; i++) {
                                            if (!delIds.contains(dataIds[i])) {
                                                delIds.add(dataIds[i]);
                                            }
                                        }
                                    }
                                }

                                if ("6".equals(((TaskBiz) biz).getId())) {
                                    if (!GalleryDbManager.getInstance(mContext).handleDczfWebDelInfo(delIds, strErr)) {
                                        importErr.append(strErr);
                                    }
                                } else if ("7".equals(((TaskBiz) biz).getId())) {
                                    for (String dataId : delIds) {
                                        if (!GalleryDbManager.getInstance(mContext).delPrjAndTbById(dataId, "7", strErr)) {
                                            importErr.append(strErr);
                                        }

                                        if (!GalleryDbManager.getInstance(mContext).delTbById(dataId, "7", strErr)) {
                                            importErr.append(strErr);
                                        }
                                    }
                                }

                                // Counted once for the message after its deletions, whatever their
                                // result.
                                importedNum++;
                                finishedCount += message.count;
                                updateDialogProgress(importedNum,bizId,biz,startTime,endTime);
                            }else if (biz instanceof LownerConfigInfo)
                            {
                                // The config task is looked up by the message's own bizId, not by
                                // the bizId this sync was started with.
                                String id = message.bizId;
                                LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(id);
                                File file = null;
                                if(lownerConfigInfo != null) {
                                    // A record without a local database path is removed; file
                                    // stays null, so the message is counted just below and
                                    // skipped.
                                    if (TextUtils.isEmpty(lownerConfigInfo.locaDbpath)) {
                                        AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(id);
                                    } else {
                                        file = new File(lownerConfigInfo.locaDbpath);
                                    }
                                }
                                // Without an existing local database there is nothing to delete
                                // from, so the message is only counted.
                                if (file == null || !file.exists()) {
                                    importedNum++;
                                    finishedCount += message.count;
                                    updateDialogProgress(importedNum,id,biz,startTime,endTime);
                                    continue;
                                }
                                if(message.action == 14)
                                {
                                    // Action 14 deletes single records: the table comes from the
                                    // first ConfigTaskInfo in the task database, its fields are
                                    // read, and the record ids come from the JSON in userData. Any
                                    // missing piece counts the message and moves on.
                                    ConfigTaskDao configTaskDao = new ConfigTaskHelper(lownerConfigInfo.locaDbpath);
                                    List<ConfigTaskInfo> configTaskInfoList = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
                                    if (CollectionUtil.isEmpty(configTaskInfoList)) {
                                        importedNum++;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum,id,biz,startTime,endTime);
                                        continue;
                                    }
                                    String tableName = configTaskInfoList.get(0).f_tablename;
                                    List<TaskField> fieldList = configTaskDao.getTaskFieldsByTableName(TaskField.class, tableName);
                                    if (CollectionUtil.isEmpty(fieldList)) {
                                        importedNum++;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum,id,biz,startTime,endTime);
                                        continue;
                                    }
                                    ConfigTaskDataManager configTaskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,lownerConfigInfo.locaDbpath, tableName, fieldList);
                                    // A userData that parses to null counts the message and skips
                                    // it.
                                    GwMassageDetail gwMassageDetail = JSON.parseObject(message.userData, GwMassageDetail.class);
                                    if (gwMassageDetail == null) {
                                        importedNum++;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum,id,biz,startTime,endTime);
                                        continue;
                                    }
                                    List<String> dataIds = gwMassageDetail.getDataIds();
                                    if (CollectionUtil.isEmpty(dataIds)) {
                                        importedNum++;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum,id,biz,startTime,endTime);
                                        continue;
                                    }
                                    for(String dataId:dataIds)
                                    {
                                        // true is passed for every id, and the result of each
                                        // delete is not checked.
                                        configTaskDataManager.deleteDataCascadeById(dataId,true);
                                    }
                                }else if(message.action == 15)
                                {
                                    // Action 15 removes the whole task: its database file and its
                                    // config record.
                                    file.delete();
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(id);
                                }
                                importedNum++;
                                finishedCount += message.count;
                                updateDialogProgress(importedNum,id,biz,startTime,endTime);
                            }
                            // 更新任务消息通道的拉取状态
                            UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, strErr);
                            // Reached after the branches above have counted the message, so
                            // continue skips the shared counting at the bottom; the early
                            // continues inside the config branch skip the updateMessageHandle call
                            // above.
                            continue;
                        } else if (message.action == PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN.intValue()
                                || message.action == PubDef.MessageAction.ACTION_ASSIGN.intValue()) {
                            // The file name is whatever follows the last separator in
                            // message.data: for "x/y/a.db" it is "a.db". With empty data, no
                            // separator or a trailing separator there is no name, and the message
                            // is only counted at the bottom of the loop.
                            String savePath = SurveyApp.TEMP_PATH;
                            int index = TextUtils.isEmpty(message.data) ? -1 : message.data.lastIndexOf(File.separator);
                            final String fileName = index != -1 ? message.data.substring(index + File.separator.length()) : null;

                            if (!TextUtils.isEmpty(fileName)) {
                                FileUtil.mkDirs(savePath);

                                final File file = new File(savePath, fileName);
                                // 如果文件已经存在，先删除它
                                if (file.exists()) {
                                    // An old file with the same name is removed so the download
                                    // starts from an empty target.
                                    file.delete();
                                }

                                // The loop does not wait for the download; the message is counted
                                // in one of the callbacks, which can happen after later messages
                                // were already counted.
                                DownloadManager.getInstance().download(message.data, savePath, fileName, new DownloadListener() {
                                    @Override
                                    public void onSuccess() {
                                        if (biz instanceof TaskBiz) {
                                            if ("6".equals(((TaskBiz) biz).getId())) {
                                                ArrayList<String> taskIds = new ArrayList<>();
                                                ArrayList<String> tasktypes = new ArrayList<>();
                                                // importDczfTask gets this message's delIds, which
                                                // are empty here, and fills taskIds, tasktypes and
                                                // galleryList; when any ids or types come back, a
                                                // "task.change" broadcast carries them with the
                                                // business id.
                                                boolean isImported = GalleryDbManager.getInstance(mContext).importDczfTask(savePath + File.separator + fileName, delIds, tasktypes, taskIds, galleryList, strErr);
                                                // Cloud results are fetched for each gallery right
                                                // inside the download callback, before the message
                                                // is counted.
                                                for (Gallery g : galleryList) {
                                                    synGalleryCloudByRequestId(g.getRequestId(), g.getId());
                                                }
                                                if (!isImported) {
                                                    importErr.append(strErr);
                                                } else if (CollectionUtil.isNotEmpty(taskIds) || CollectionUtil.isNotEmpty(tasktypes)) {
                                                    Intent intent = new Intent("task.change");
                                                    intent.putExtra("isAdd", true);
                                                    intent.putStringArrayListExtra("taskIds", taskIds);
                                                    intent.putStringArrayListExtra("taskTypes", tasktypes);
                                                    intent.putExtra("bizid", bizId);
                                                    mContext.sendBroadcast(intent);
                                                }
                                            } else if ("-7".equals(((TaskBiz) biz).getId())) {
                                                ArrayList<String> taskIds = new ArrayList<>();
                                                ArrayList<String> tasktypes = new ArrayList<>();
                                                boolean isImported = GalleryDbManager.getInstance(mContext).importLzgdTask(savePath + File.separator + fileName, delIds, tasktypes, taskIds, galleryList, strErr);
                                                for (Gallery g : galleryList) {
                                                    synGalleryCloudByRequestId(g.getRequestId(), g.getId());
                                                }
                                                if (!isImported) {
                                                    importErr.append(strErr);
                                                } else if (CollectionUtil.isNotEmpty(taskIds) || CollectionUtil.isNotEmpty(tasktypes)) {
                                                    Intent intent = new Intent("task.change");
                                                    intent.putExtra("isAdd", true);
                                                    intent.putStringArrayListExtra("taskIds", taskIds);
                                                    intent.putStringArrayListExtra("taskTypes", tasktypes);
                                                    intent.putExtra("bizid", bizId);
                                                    mContext.sendBroadcast(intent);
                                                }
                                            } else if ("7".equals(((TaskBiz) biz).getId())) {
                                                // Business "7" imports from the file alone and
                                                // broadcasts "task.change" without task lists.
                                                boolean isSuccess = GalleryDbManager.getInstance(mContext).importJflzTask2(savePath + File.separator + fileName, strErr);
                                                if (isSuccess) {
                                                    Intent intent = new Intent("task.change");
                                                    intent.putExtra("isAdd", true);
                                                    intent.putExtra("bizid", bizId);
                                                    mContext.sendBroadcast(intent);
                                                } else {
                                                    importErr.append(strErr);
                                                }
                                            } else {
                                                UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, strErr);
                                                return;
                                            }
                                        } else if (biz instanceof LownerConfigInfo) {

                                            // For config tasks the downloaded file goes to
                                            // ParserConfigTaskManager; an exception is caught, its
                                            // message added to strErr and then to importErr, and
                                            // the message is still counted below.
                                            boolean isSuccess = true;
                                            try {
                                                ParserConfigTaskManager.getInstance().parserTask(message.bizId, message.isUpdate, message.taskMode, message.action, file.getAbsolutePath());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                isSuccess = false;
                                                strErr.append(e.getMessage());
                                            }
                                            if (!isSuccess) {
                                                importErr.append(strErr);
                                            }
                                        } else {
                                            UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, strErr);
                                            return;
                                        }

                                        importedNum++;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum,bizId,biz,startTime,endTime);
                                        // 更新任务消息通道的拉取状态
                                        UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, strErr);
                                    }

                                    @Override
                                    public void onCancel() {
                                        // A cancelled or failed download still counts the message
                                        // so the run can finish; nothing is imported and the
                                        // message is not marked handled.
                                        importedNum++;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum,bizId,biz,startTime,endTime);
                                    }

                                    @Override
                                    public void onFail(Throwable throwable) {
                                        importedNum++;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum,bizId,biz,startTime,endTime);
                                    }

                                    @Override
                                    public void onProgress(final int progress, long current, long count) {
                                        // Only messages with a count over 1000 refresh the bar
                                        // during download, and only when 2000 ms have passed since
                                        // the last refresh. The estimate adds 90% of this
                                        // message's count scaled by the percentage: finishedCount
                                        // 500, count 2000 and progress 50 give 500 + (int)(50 ×
                                        // 0.01 × 2000 × 0.9) = 1400 of synCount; the full count is
                                        // added when the message is counted.
                                        long temp = System.currentTimeMillis();
                                        //2s刷新一次
                                        if (message.count > 1000) {
                                            if(temp - lastTime > 2000)
                                            {
                                                lastTime = temp;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (dialog != null && dialog.isShowing()) {
                                                            dialog.updateProgress(finishedCount + (int) (progress * 0.01 * message.count * 0.9), synCount);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                                continue;
                            }
                        }
                        // Messages that matched no branch, or whose file name was missing, are
                        // counted here without any processing.
                        importedNum++;
                        finishedCount += message.count;
                        updateDialogProgress(importedNum,bizId,biz,startTime,endTime);
                    }
                }
            }
        });
    }

    /**
     * The processor updateTask uses. It follows handleTaskData but is keyed on
     * ReformTaskMessageAction values: revoke, mission delete and task delete remove data, while
     * assign, add and update download a file and import it. Each step keeps its error text in a
     * local buffer before appending to importErr, and finishedCount is reset at the start so the
     * bar starts from zero.
     */
    private void handleTaskDataNew(final String bizId,final BizRoot biz,final long startTime,final long endTime,final boolean isRefresh,final List<PubDef.GwMessage> messageList)
    {
        if (dialog == null) {
            dialog = new UploadDialog(mContext);
        }
        dialog.isShowSize(false);
        dialog.isShowUpload(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDescr("数据同步中");

        dialog.show();
        dialog.setDescr("数据同步中");
        dialog.setCancelTvVisible(false);

        importErr.setLength(0);
        dialog.updateProgress(0,100);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Set before this run's messages are processed, so the completion check compares
                // against this run's size.
                needImportNum = messageList.size();
                synCount = 0;
                // Reset here so the bar value covers only this run's messages.
                finishedCount = 0;
                for (PubDef.GwMessage message : messageList) {
                    synCount += message.count;
                }

                importedNum = 0;
                // 处理消息
                if (needImportNum == 0) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            afterFinishUpdate(bizId,biz,startTime,endTime);
                        }
                    });

                } else {
                    for (PubDef.GwMessage message : messageList) {
                        List<String> delIds = new ArrayList<>();
                        // The three deletion actions share one branch that ends with continue, so
                        // the counting at the bottom of the loop is not reached for them.
                        if(message.action == PubDef.ReformTaskMessageAction.ACTION_REVOKE || message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL ||
                                message.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL)
                        {
                            // For a TaskBiz only business "6" deletes anything; other business ids
                            // just count the message, and this branch does not mark the message
                            // handled.
                            if (biz instanceof TaskBiz) {
                                // 仅删除数据库记录
                                if (!TextUtils.isEmpty(message.data)) {
                                    String[] dataIds = message.data.split(",");
                                    if (dataIds != null && dataIds.length > 0) {
                                        for (int i = 0; i < dataIds.length; i++) {
                                            if (!delIds.contains(dataIds[i])) {
                                                delIds.add(dataIds[i]);
                                            }
                                        }
                                    }
                                }

                                if ("6".equals(((TaskBiz) biz).getId())) {
                                    // A local buffer keeps this call's error text apart from the
                                    // shared strErr.
                                    StringBuffer delErr = new StringBuffer();
                                    if (!GalleryDbManager.getInstance(mContext).handleDczfWebDelInfo(delIds, delErr)) {
                                        importErr.append(delErr);
                                    }
                                }

                                importedNum++;
                                finishedCount += message.count;
                                updateDialogProgress(importedNum,bizId,biz,startTime,endTime);
                            }else if (biz instanceof LownerConfigInfo)
                            {
                                // Config tasks are looked up by the message's bizId. A record
                                // without a database path is removed and a missing database file
                                // is passed over; in these cases the message is counted once
                                // below, while early exits inside mission delete count it
                                // themselves.
                                String id = message.bizId;
                                LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(id);
                                if(lownerConfigInfo != null) {
                                    if (TextUtils.isEmpty(lownerConfigInfo.locaDbpath)) {
                                        AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(id);
                                    } else {
                                        File file = new File(lownerConfigInfo.locaDbpath);
                                        if (file.exists()) {
                                            // Mission delete reads the task table and fields like
                                            // action 14 in handleTaskData, but takes record ids
                                            // from the comma-separated message.data instead of
                                            // userData JSON, without removing duplicates.
                                            if(message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL)
                                            {
                                                ConfigTaskDao configTaskDao = new ConfigTaskHelper(lownerConfigInfo.locaDbpath);
                                                List<ConfigTaskInfo> configTaskInfoList = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
                                                if (CollectionUtil.isEmpty(configTaskInfoList)) {
                                                    importedNum++;
                                                    finishedCount += message.count;
                                                    updateDialogProgress(importedNum,id,biz,startTime,endTime);
                                                    continue;
                                                }
                                                String tableName = configTaskInfoList.get(0).f_tablename;
                                                List<TaskField> fieldList = configTaskDao.getTaskFieldsByTableName(TaskField.class, tableName);
                                                if (CollectionUtil.isEmpty(fieldList)) {
                                                    importedNum++;
                                                    finishedCount += message.count;
                                                    updateDialogProgress(importedNum,id,biz,startTime,endTime);
                                                    continue;
                                                }
                                                ConfigTaskDataManager configTaskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,lownerConfigInfo.locaDbpath, tableName, fieldList);
                                                if(!TextUtils.isEmpty(message.data))
                                                {
                                                    String[] dataIds = message.data.split(",");
                                                    if (dataIds != null && dataIds.length > 0){
                                                        for(String dataId:dataIds)
                                                        {
                                                            configTaskDataManager.deleteDataCascadeById(dataId,true);
                                                        }
                                                    }
                                                }
                                            }else if(message.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL)
                                            {
                                                // Task delete removes the whole local database file
                                                // and the config record.
                                                file.delete();
                                                AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(id);
                                            }
                                        }
                                    }
                                }
                                importedNum++;
                                finishedCount += message.count;
                                updateDialogProgress(importedNum,id,biz,startTime,endTime);
                            }
                            continue;
                        }
                        // For assign, add and update the file name is taken from message.data as
                        // in handleTaskData; without one the message is counted at the bottom of
                        // the loop.
                        if (message.action == PubDef.ReformTaskMessageAction.ACTION_ASSIGN || message.action == PubDef.ReformTaskMessageAction.ACTION_ADD
                                || message.action == PubDef.ReformTaskMessageAction.ACTION_UPDATE) {
                            String savePath = SurveyApp.TEMP_PATH;
                            int index = TextUtils.isEmpty(message.data) ? -1 : message.data.lastIndexOf(File.separator);
                            final String fileName = index != -1 ? message.data.substring(index + File.separator.length()) : null;

                            if (!TextUtils.isEmpty(fileName)) {
                                FileUtil.mkDirs(savePath);

                                final File file = new File(savePath, fileName);
                                // 如果文件已经存在，先删除它
                                if (file.exists()) {
                                    file.delete();
                                }

                                DownloadManager.getInstance().download(message.data, savePath, fileName, new DownloadListener() {
                                    @Override
                                    public void onSuccess() {
                                        if (biz instanceof TaskBiz) {
                                            if ("6".equals(((TaskBiz) biz).getId())) {
                                                ArrayList<String> taskIds = new ArrayList<>();
                                                ArrayList<String> tasktypes = new ArrayList<>();
                                                StringBuffer importTaskErr = new StringBuffer();
                                                // The import error goes to its own buffer and
                                                // reaches importErr only when the import fails.
                                                boolean isImported = GalleryDbManager.getInstance(mContext).importDczfTask(savePath + File.separator + fileName,delIds, tasktypes, taskIds, galleryList, importTaskErr);
                                                for (Gallery g : galleryList) {
                                                    synGalleryCloudByRequestId(g.getRequestId(), g.getId());
                                                }
                                                if (!isImported) {
                                                    importErr.append(importTaskErr);
                                                } else if (CollectionUtil.isNotEmpty(taskIds) || CollectionUtil.isNotEmpty(tasktypes)) {
                                                    Intent intent = new Intent("task.change");
                                                    intent.putExtra("isAdd", true);
                                                    intent.putStringArrayListExtra("taskIds", taskIds);
                                                    intent.putStringArrayListExtra("taskTypes", tasktypes);
                                                    intent.putExtra("bizid", bizId);
                                                    mContext.sendBroadcast(intent);
                                                }
                                            } else if ("-7".equals(((TaskBiz) biz).getId())) {
                                                ArrayList<String> taskIds = new ArrayList<>();
                                                ArrayList<String> tasktypes = new ArrayList<>();
                                                StringBuffer importTaskErr = new StringBuffer();
                                                boolean isImported = GalleryDbManager.getInstance(mContext).importLzgdTask(savePath + File.separator + fileName,delIds, tasktypes, taskIds, galleryList, importTaskErr);
                                                for (Gallery g : galleryList) {
                                                    synGalleryCloudByRequestId(g.getRequestId(), g.getId());
                                                }
                                                if (!isImported) {
                                                    importErr.append(importTaskErr);
                                                } else if (CollectionUtil.isNotEmpty(taskIds) || CollectionUtil.isNotEmpty(tasktypes)) {
                                                    Intent intent = new Intent("task.change");
                                                    intent.putExtra("isAdd", true);
                                                    intent.putStringArrayListExtra("taskIds", taskIds);
                                                    intent.putStringArrayListExtra("taskTypes", tasktypes);
                                                    intent.putExtra("bizid", bizId);
                                                    mContext.sendBroadcast(intent);
                                                }
                                            }else
                                            {
                                                // Any other business id counts the message and stops
                                                // without importing.
                                                importedNum++;
                                                finishedCount += message.count;
                                                updateDialogProgress(importedNum,bizId,biz,startTime,endTime);
                                                return;
                                            }
                                        }else if (biz instanceof LownerConfigInfo)
                                        {
                                            boolean isSuccess = true;
                                            StringBuffer parseErr = new StringBuffer();
                                            try {
                                                // Cover mode is off only for an update action on a
                                                // message with isUpdate set and taskMode 1; an
                                                // ACTION_ADD with the same flags still uses cover
                                                // mode.
                                                boolean coverMode = true;
                                                if(message.isUpdate && message.taskMode ==1 && message.action == PubDef.ReformTaskMessageAction.ACTION_UPDATE){
                                                    coverMode = false;
                                                }
                                                // The message is marked handled only when parsing
                                                // returns normally; after an exception it stays
                                                // unhandled but is still counted below.
                                                ParserConfigTaskManager.getInstance().parserTask(message.bizId, message.isUpdate, message.taskMode, message.action, coverMode,file.getAbsolutePath());
                                                Log.i("message","insert-finish: "+ DateUtil.getCurrentTime());

                                                // 更新任务消息通道的拉取状态
                                                UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, strErr);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                                isSuccess = false;
                                                parseErr.append(e.getMessage());
                                            }

                                            if(!isSuccess) {
                                                importErr.append(parseErr);
                                            }
                                        }
                                        else
                                        {
                                            return;
                                        }

                                        // Counted once after a successful or failed import, which
                                        // can complete the run in updateDialogProgress.
                                        importedNum++;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum,bizId,biz,startTime,endTime);
                                    }

                                    @Override
                                    public void onCancel() {
                                        // Cancel and failure count the message without importing
                                        // it, so the run can still reach needImportNum.
                                        importedNum++;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum,bizId,biz,startTime,endTime);
                                    }

                                    @Override
                                    public void onFail(Throwable throwable) {
                                        importedNum++;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum,bizId,biz,startTime,endTime);
                                    }

                                    @Override
                                    public void onProgress(final int progress, long current, long count) {
                                        // Same throttled estimate as in handleTaskData: only for
                                        // counts above 1000, at most once every 2000 ms across all
                                        // downloads.
                                        long temp = System.currentTimeMillis();
                                        //2s刷新一次
                                        if (message.count > 1000) {
                                            if(temp - lastTime > 2000)
                                            {
                                                lastTime = temp;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (dialog != null && dialog.isShowing()) {
                                                            dialog.updateProgress(finishedCount + (int) (progress * 0.01 * message.count * 0.9), synCount);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                                // The loop moves on without waiting; this message is counted in
                                // the download callbacks.
                                continue;
                            }
                        }
                        // Reached by actions outside both groups and by downloads with no file
                        // name; these are counted without processing.
                        importedNum++;
                        finishedCount += message.count;
                        updateDialogProgress(importedNum,bizId,biz,startTime,endTime);
                    }
                }
            }
        });
    }

    /**
     * Records the end of a sync: a TaskLoadRecord with bizId and endTime is saved, a TaskBiz also
     * gets its load time updated, and then either the collected import errors or a completion
     * toast is shown. It runs on the UI thread. bizId is whatever the completing call passed,
     * which for config task deletions is the message's bizId.
     */
    private void afterFinishUpdate(String bizId, BizRoot bizRoot, long startTime, long endTime)
    {
        //创建每次同步记录
        TaskLoadRecord record = new TaskLoadRecord();
        record.setBizId(bizId);
        // endTime is the System.currentTimeMillis() value taken just before updateTask was called,
        // not the moment the import finished.
        record.setTime(endTime);
        //更新同步记录到数据库
        GalleryDbManager.getInstance(mContext).saveTaskLoadRecord(record, strErr);

        //更新对应业务的最新同步时间
        if (bizRoot instanceof TaskBiz) {
            // Config tasks only get the saved record; initBiz reads the latest record for lowerId
            // back into loadtime.
            GalleryDbManager.getInstance(mContext).updateBizLoadTime(bizId, record.getTime(), strErr);
        } else if (bizRoot instanceof LownerConfigInfo) {
        }
        // Errors are shown once and then cleared, so they do not carry into the next run's toast.
        if (importErr.length() > 0) {
            ToastUtil.showMsgInCenterLong(mContext, "数据同步失败：" + importErr.toString());
            importErr.setLength(0);
        } else {
            ToastUtil.showMsg(mContext, "数据同步完成");
        }
    }

    /**
     * Gathers error text from every message of one run; cleared at the start of each run and after
     * it is shown.
     */
    private StringBuffer importErr = new StringBuffer();


    /**
     * Posts to the UI thread, moves the bar to finishedCount out of synCount and, when progress
     * equals needImportNum, closes the dialog and records the sync 500 ms later. progress is the
     * importedNum value at the time of the call, so with three messages the calls carrying 1 and 2
     * only move the bar and the call carrying 3 ends the run.
     */
    private void updateDialogProgress(int progress,String id, BizRoot bizRoot, long startTime, long endTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.updateProgress(finishedCount, synCount);
                }
                if (progress == needImportNum) {
                    // The Handler is created inside the UI runnable, so it posts to the main
                    // looper; the 500 ms delay leaves the final bar on screen briefly before the
                    // dialog closes.
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            afterFinishUpdate(id,bizRoot, startTime, endTime);
                        }
                    }, 500);

                }
            }
        });
    }

    /**
     * Looks up the cloud services for a gallery's request id and syncs each one with the gallery
     * id as its mission id. An empty request id, a failed request or an empty result does nothing.
     * Called from download callbacks, it makes its server requests one after another on that same
     * thread.
     */
    private void synGalleryCloudByRequestId(String requestId, String id) {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }

        List<CloudService> servicelist = new ArrayList<>();
        if (!app.getSurveyLogic().getCloudServicesByRequestId(requestId, servicelist, strErr)) {
            return;
        }
        if (CollectionUtil.isEmpty(servicelist)) {
            return;
        }

        for (CloudService service : servicelist) {
            synGalleryCloud(service.id, id);
        }
    }

    /**
     * Fetches one cloud query result by id and stores it unless it is already present. The record
     * is written with type 2, state 0 and the mission id before any download; then an absent url
     * (empty or the text "null") is requested again, the result database is downloaded to
     * CLOUD_TEMP_PATH as id + ".db" and imported. An empty file sets state 3 and stops, and a
     * failure after the record is written leaves that record in place.
     */
    private void synGalleryCloud(String id, String missionId) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        // 检测是否存在云查询
        if (CloudDbManager.getInstance(mContext).isExistCloudId(id, strErr)) {
            // An existing cloud id stops here, so a gallery synced twice does not add a second
            // copy.
            return;
        }

        CloudService service = app.getSurveyLogic().getCloudResultById(id, strErr);
        if (service != null) {
            service.type = 2;
            service.state = 0;
            service.missionId = missionId;

            if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr)) {
                Log.e("haha", "synGalleryCloud : " + strErr);
                // A failed insert only logs and appends a note; the download still goes ahead.
                strErr.append("云查询写入失败");
            }

            // 如果云查询url地址为空，则重新从服务器上获取一下
            if (TextUtils.isEmpty(service.url) || "null".equals(service.url)) {
                // 获取url
                service.url = app.getSurveyLogic().getCloudServiceDbUrl(service.requestId, service.tag, strErr);
                if (TextUtils.isEmpty(service.url)) {
                    return;
                }
            }

            if (!app.getSurveyLogic().downloadCloudResult(service.id, service.url, strErr)) {
                Log.e("haha", "synGalleryCloud downloadCloudResult: " + strErr);
                return;
            }
            // For service id "42" the expected file is CLOUD_TEMP_PATH + separator + "42.db".
            String dbpath = SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db";

            if (!FileUtil.isFileExist(dbpath)) {
                Log.e("haha", "synGalleryCloud: 数据下载失败" + strErr);
                return;
            }

            try {
                // A zero-byte download has nothing to import, so the stored state changes to 3 and
                // the import is skipped.
                if (FileUtil.getFileSize(dbpath) == 0) {
                    service.state = 3;

                    if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(service, strErr)) {
                        Log.e("haha", "run: " + strErr);
                    }
                    return;
                }
            } catch (IOException e) {
                Log.e("haha", "synGalleryCloud: 获取文件大小失败：" + e.getMessage());
                return;
            }
            dbpath = SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db";

            // Imports the downloaded database against the app's cloud node list; a failure is only
            // logged.
            if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(app.getCloudNodeList(),
                    dbpath, strErr)) {
                Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + strErr);
                return;
            }
        } else {
            // When no result comes back, the note is appended only if strErr already holds text.
            if (strErr.length() > 0) {
                strErr.append("获取云查询信息失败");
            }
        }
    }
}
