/*
 * Lists the sync targets a user can refresh: local task businesses from the gallery database and,
 * when logged in online with a network, custom configured tasks fetched from the server, all
 * ordered by a saved setting. Confirming an item asks for a verification code once, then either
 * calls updateTask directly or, for a configured task, first lets the user pick a work area in a
 * popup. updateTask fetches change messages on a worker thread, saves and sorts them, and hands
 * them to handleTaskDataNew, which applies each one by downloading and importing a file or by
 * deleting records. Every handled message is counted through countImported, and
 * updateDialogProgress finishes the run with afterFinishUpdate once that count reaches
 * needImportNum. The message list, counters, error buffers and dialogs are fields shared by the
 * worker thread, download callbacks and the UI thread.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.recyclerview.widget.DividerItemDecoration;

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
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskAreaLoadAdapter;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskLoadAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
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
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog2;
import com.garralin.cloudquery_leader.view.SendVerifyCodeDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;

import garralin.tdtlibrary.util.DateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Relies on inherited members mContext, app, tv_right and progressDialog. UI calls below are made
 * on the main thread, either directly from a click or dialog callback or by posting through
 * ThreadUtil.runOnUiThread or runOnUiThread.
 */
public class DailyTaskLoadActivity extends BaseActivity {


    /**
     * Request code that onActivityResult checks before reading the bizId, startTime, endTime and
     * delDirect extras.
     */
    public static final int REQUEST_CHOOSE_TIME = 0x01;

    private RecyclerView recyclerView;

    private TaskLoadAdapter adapter;

    /**
     * The adapter is built over this same list instance, so initLocalData refills it in place and
     * must then call notifyDataSetChanged. It mixes TaskBiz and LownerConfigInfo entries, both
     * handled as BizRoot.
     */
    private List<BizRoot> bizList = new ArrayList<>();

    /**
     * Holds the most recent work-area popup so its empty-area click handler can dismiss it; each
     * showAreaPopupWindow call replaces it.
     */
    private PopupWindow popupWindow;


    /**
     * Sync progress dialog, created lazily and reused across runs; updateDialogProgress checks
     * isShowing before touching it.
     */
    private UploadDialog dialog;
    /**
     * Read from the "user" preferences under "task_visible_all", defaulting to true; when false,
     * configured tasks whose totolTuben is 0 are left out of the list.
     */
    private boolean isVisbleAll = true;

    /**
     * Filled by the server call in updateTask, then saved, sorted and passed on to
     * handleTaskDataNew as the messages to apply.
     */
    private List<PubDef.GwMessage> messageList = new ArrayList<>();
    /**
     * Number of messages in the current run. It starts very large so updateDialogProgress cannot
     * match it with a real count before a run sets it; for three messages it becomes 3 and the
     * third counted message ends the run.
     */
    private int needImportNum = 99999999;
    /**
     * Number of messages handled so far in the current run; compared with needImportNum to detect
     * completion.
     */
    private int importedNum = 0;
    /**
     * Total of message.count over all messages of the run, used as the progress bar maximum.
     */
    private int synCount;
    /**
     * Sum of message.count for the messages handled so far, used as the progress bar position;
     * download progress adds a partial share on top of it.
     */
    private int finishedCount;
    private List<Gallery> galleryList = new ArrayList<>();

    /**
     * Result of the last message fetch, written on the worker thread and read in the posted UI
     * runnable.
     */
    boolean bResult = true;
    /**
     * Error buffer handed to most database and server calls in this class; it is shared, so text
     * from one call can remain when the next call writes to it.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Collects failure text from every message of a run; afterFinishUpdate shows it in a toast and
     * clears it.
     */
    private StringBuffer importErr = new StringBuffer();
    /**
     * Time of the last download progress refresh, used to limit refreshes to one per 2000 ms.
     */
    private long lastTime;
    /**
     * Newest message time for biz "6" found by initData; while above 0, initLocalData uses it as
     * that business's last message time instead of the value stored locally.
     */
    private long lastServerDczfMsgTime;
    /**
     * Set by the first successful code entry in getVerifyCode; once non-empty, later confirmations
     * go straight to the sync without asking again.
     */
    private String verifyCode;

    /**
     * Receiver for "new.msg.dczf"; null whenever it is not registered, which is what initBroadcast
     * and unregistBroadcast test.
     */
    private DczfMsgBroadcastReceiver mDczfMsgBroadcastReceiver;

    /**
     * Order matters here: initView must assign recyclerView before initRecycler attaches the
     * adapter, and the adapter must exist before initLocalData calls notifyDataSetChanged on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_load_layout);

        setTitle(mContext.getResources().getText(R.string.str_task_dataload));
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("申请作业区");
        // getData is given a boolean default and its result is cast back to boolean, so the list
        // shows all configured tasks unless the setting was stored as false.
        isVisbleAll = (boolean) SharedPrefrencesUtil.getData(mContext, "user", "task_visible_all", true);
        // The right-hand title button opens ApplyAreaActivity and does not affect this screen's
        // list.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ApplyAreaActivity.class));
            }
        });
        initView();
        initRecycler();
        initLocalData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets up a vertical list whose rows are separated by the trans_divider drawable.
     */
    private void initView() {

        recyclerView = findViewById(R.id.task_load_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.trans_divider));
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Creates the adapter over bizList and wires the item click to the confirmation, verification
     * and sync flow.
     */
    private void initRecycler() {
        // Emptied before being handed to the adapter, since the adapter keeps using this list for
        // every later refresh.
        bizList.clear();
        adapter = new TaskLoadAdapter(bizList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new TaskLoadAdapter.OnItemClickListener() {

            // position indexes bizList as the adapter currently shows it; the list is not changed
            // between the click and the confirm callback unless a reload runs in between.
            @Override
            public void onItemClick(final int position) {
                // The dialog text warns that a full sync can drop data collected but not yet
                // submitted on this device, so the sync only starts from the confirm button.
                final LogoffDialog2 dialog = new LogoffDialog2(mContext, "     任务全量同步是更换手机后能够快速获取历史任务数据的功能。\n     若没有更换手机，全量同步会丢失本机已调查未提交的外业采集数据和附件。\n     是否确认要全量同步？", "请谨慎同步！", 3);
                List<String> s = new ArrayList<>();
                s.add("请谨慎同步！");
                s.add("会丢失本机已调查未提交的外业采集数据和附件");
                dialog.setHighlightStr(s);
                dialog.setOperateStr("取消", "确认");
                dialog.setContentGravity(Gravity.LEFT);
                dialog.setOnDialogListener(new LogoffDialog2.OnDialogListener() {

                    @Override
                    public void setcancel(LogoffDialog2 dialog) {
                        dialog.dismiss();
                    }

                    // Without a stored verifyCode the code dialog is shown and it continues the
                    // same routing itself; with a code, a TaskBiz syncs directly, while a
                    // LownerConfigInfo first needs a work area chosen through getWorkAreaList.
                    @Override
                    public void setConfirm(LogoffDialog2 dialog) {
                        dialog.dismiss();
                        if (TextUtils.isEmpty(verifyCode)) {
                            getVerifyCode(bizList.get(position));
                        } else {
                            long endTime = System.currentTimeMillis();
                            if (bizList.get(position) instanceof TaskBiz) {
                                String id = ((TaskBiz) bizList.get(position)).getId();
                                // A task business has no area, so areaCode is null; startTime 0
                                // and the current time as endTime describe a full sync.
                                updateTask(id, null, bizList.get(position), 0, endTime, false, verifyCode);
                            } else if (bizList.get(position) instanceof LownerConfigInfo) {
                                LownerConfigInfo info = (LownerConfigInfo) bizList.get(position);
                                getWorkAreaList(info);
                            }
                        }
                    }
                });
                dialog.show();
                dialog.setWidth(0.91);
            }

            @Override
            public void onChildItemClick(TaskBiz parent, TaskPrj child) {
            }
        });
    }

    /**
     * Orders messages by time ascending. Separators are stripped so a time shaped like yyyy-MM-dd
     * HH:mm:ss becomes yyyyMMddHHmmss, and comparing equal-length digit strings as text then
     * matches chronological order.
     */
    class MyComparator implements Comparator<PubDef.GwMessage> {

        @Override
        public int compare(PubDef.GwMessage message, PubDef.GwMessage message2) {
            return message.time.replace("-", "").replace(" ", "").replace(":", "").compareTo(message2.time.replace("-", "").replace(" ", "").replace(":", ""));
        }
    }

    /**
     * Only reads the extras when the result is RESULT_OK for REQUEST_CHOOSE_TIME; super is called
     * in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CHOOSE_TIME) {
            String bizId = data.getStringExtra("bizId");
            long startTime = data.getLongExtra("startTime", 0);
            long endTime = data.getLongExtra("endTime", 0);
            boolean delDirect = data.getBooleanExtra("delDirect", true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks login mode and network, shows a progress dialog, fetches the change messages for
     * bizId (plus areaCode for a configured task) on a worker thread, and then applies them on the
     * UI side. The verifyCode parameter is not read in this body.
     */
    public void updateTask(String bizId, String areaCode, BizRoot bizRoot, long startTime, long endTime, boolean delDirect, String verifyCode) {
        // An offline login stops here before any dialog or network call.
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The UI runnable below sets progressDialog to null after dismissing it, so it may need to
        // be recreated for each call.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        Common.SetProgressDialog(progressDialog, 0);
        progressDialog.setTitle("数据获取中");
        progressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // A TaskBiz is fetched by business id alone; any other BizRoot, here a configured
                // task, is fetched by task id and work-area code.
                if (bizRoot instanceof TaskBiz) {
                    bResult = app.getSurveyLogic().getTaskMessageByBizIdAndTime(bizId, 0, messageList, strErr);
                } else {
                    bResult = app.getSurveyLogic().getTaskMessageByWorkArae(bizId, 0, areaCode, messageList, strErr);
                }

                // The result is handled on the UI thread because it dismisses dialogs, shows
                // toasts and can reload the adapter.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (!bResult) {
                            ToastUtil.showMsg(mContext, "获取数据失败：" + String.valueOf(strErr));
                            return;
                        }
                        // With no messages there is nothing to apply, so the run finishes at once
                        // and records endTime as the sync time.
                        if (CollectionUtil.isEmpty(messageList)) {
                            afterFinishUpdate(bizId, bizRoot, startTime, endTime);
                        } else {
                            // Messages are stored in the user database before being applied, then
                            // sorted ascending by time; download-based messages finish in their
                            // own callbacks, so only the synchronous branches are applied strictly
                            // in this order.
                            UserDbManager.getInstance(mContext).saveTextMessage(messageList, strErr);
                            Collections.sort(messageList, new MyComparator());//对数据消息按时间以正序进行排序

                            handleTaskDataNew(bizId, bizRoot, startTime, endTime, delDirect, messageList);//处理最新更改的任务数据消息
                        }
                    }
                });
            }
        });
    }

    /**
     * Applies messages using the PubDef.MessageAction codes and the literal actions 19, 20, 3, 14
     * and 15, updating importedNum and finishedCount directly instead of through countImported.
     * Its flow otherwise matches handleTaskDataNew: dialog setup, a worker-thread loop,
     * asynchronous downloads and completion through updateDialogProgress.
     */
    private void handleTaskData(final String bizId, final BizRoot bizRoot, final long startTime, final long endTime, final boolean delDirect, final List<PubDef.GwMessage> messageList) {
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
        // Cleared at the start so afterFinishUpdate reports only failures from this run.
        importErr.setLength(0);
        // Shows an empty bar before synCount is known; the first updateDialogProgress switches to
        // item counts.
        dialog.updateProgress(0, 100);

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // needImportNum must be set before any message can be counted, because
                // updateDialogProgress ends the run when the handled total equals it.
                needImportNum = messageList.size();
                synCount = 0;
                for (PubDef.GwMessage message : messageList) {
                    synCount += message.count;
                }
                importedNum = 0;
                // An empty list ends the run right away on the UI thread, closing the dialog and
                // recording the sync.
                if (needImportNum == 0) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            afterFinishUpdate(bizId, bizRoot, startTime, endTime);
                        }
                    });
                } else {
                    for (final PubDef.GwMessage message : messageList) {
                        // Recreated per message; in the download branch it is passed to the import
                        // calls still empty.
                        List<String> delIds = new ArrayList<>();
                        if (message.action == PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN.intValue() || message.action == PubDef.MessageAction.ACTION_ASSIGN.intValue()) {
                            String downLoadFileName = null;
                            String downLoadTarget = SurveyApp.TEMP_PATH;
                            // The file name is the text after the last separator in message.data:
                            // for "dir/sub/task.db" it is "task.db". Without a separator the name
                            // stays null and the message is counted at the end of the loop without
                            // a download.
                            if (!TextUtils.isEmpty(message.data)) {
                                int lastIndex = message.data.lastIndexOf(File.separator);
                                if (lastIndex != -1) {
                                    downLoadFileName = message.data.substring(lastIndex + File.separator.length());
                                }
                            }
                            if (!TextUtils.isEmpty(downLoadFileName)) {
                                FileUtil.mkDirs(downLoadTarget);

                                final File file = new File(downLoadTarget, downLoadFileName);
                                // A leftover file of the same name is removed so the download does
                                // not mix with an older copy.
                                if (file.exists()) {
                                    file.delete();
                                }
                                final String finalDownLoadTarget = downLoadTarget;
                                final String finalFileName = downLoadFileName;
                                // The download completes asynchronously; each callback counts this
                                // message, and the continue below skips the loop's trailing count
                                // so it is not counted twice.
                                DownloadManager.getInstance().download(message.data, downLoadTarget, downLoadFileName, new DownloadListener() {
                                    // A failed download is still counted so the run can reach
                                    // needImportNum; no text is added to importErr for it.
                                    @Override
                                    public void onFail(Throwable cause) {
                                        importedNum++;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum, bizId, bizRoot, startTime, endTime);
                                    }

                                    @Override
                                    public void onCancel() {
                                        importedNum++;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum, bizId, bizRoot, startTime, endTime);
                                    }

                                    // Refreshes only for messages with more than 1000 items and at
                                    // most once per 2000 ms. With progress 50 and count 2000 the
                                    // bar shows finishedCount plus 50 × 0.01 × 2000 × 0.9 = 900,
                                    // so a download alone fills at most 90% of its message's
                                    // share.
                                    @Override
                                    public void onProgress(int progress, long networkSpeed, long task) {
                                        long currentTime = System.currentTimeMillis();
                                        if (message.count > 1000 && (currentTime - lastTime > 2000)) {
                                            lastTime = currentTime;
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

                                    // Imports the downloaded file according to the business id or
                                    // config task, then counts the message and marks it handled in
                                    // the user database.
                                    @Override
                                    public void onSuccess() {
                                        if (bizRoot instanceof TaskBiz) {
                                            if ("6".equals(((TaskBiz) bizRoot).getId())) {
                                                List<String> missionIds = new ArrayList<>();
                                                List<String> bizTaskIds = new ArrayList<>();
                                                // The import fills missionIds, bizTaskIds and
                                                // galleryList from the file; galleryList is a shared
                                                // field and is not cleared here, so it can carry
                                                // entries from earlier imports.
                                                boolean bSuccess = GalleryDbManager.getInstance(mContext).importDczfTask(finalDownLoadTarget + File.separator + finalFileName, delIds, bizTaskIds, missionIds, galleryList, strErr);
                                                // Each gallery entry with a request id gets its
                                                // cloud query results fetched and imported; this
                                                // makes network calls from the download callback.
                                                for (Gallery gallery : galleryList) {
                                                    synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                                }
                                                if (!bSuccess) {
                                                    importErr.append(strErr);
                                                } else {
                                                    if (CollectionUtil.isNotEmpty(missionIds) || CollectionUtil.isNotEmpty(bizTaskIds)) {
                                                        // A "task.change" broadcast tells receivers which
                                                        // task ids and task types were added for this
                                                        // business; it is sent only when the import
                                                        // succeeded and produced ids.
                                                        Intent mdIntent = new Intent("task.change");
                                                        mdIntent.putExtra("isAdd", true);
                                                        mdIntent.putStringArrayListExtra("taskIds", (ArrayList<String>) missionIds);
                                                        mdIntent.putStringArrayListExtra("taskTypes", (ArrayList<String>) bizTaskIds);
                                                        mdIntent.putExtra("bizid", bizId);
                                                        mContext.sendBroadcast(mdIntent);
                                                    }
                                                }
                                            } else if ("-7".equals(((TaskBiz) bizRoot).getId())) {
                                                List<String> missionIds = new ArrayList<>();
                                                List<String> bizTaskIds = new ArrayList<>();
                                                boolean result = GalleryDbManager.getInstance(mContext).importLzgdTask(finalDownLoadTarget + File.separator + finalFileName, delIds, bizTaskIds, missionIds, galleryList, strErr);
                                                for (Gallery gallery : galleryList) {
                                                    synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                                }
                                                if (!result) {
                                                    importErr.append(strErr);
                                                } else {
                                                    if (CollectionUtil.isNotEmpty(missionIds) || CollectionUtil.isNotEmpty(bizTaskIds)) {
                                                        Intent mdIntent = new Intent("task.change");
                                                        mdIntent.putExtra("isAdd", true);
                                                        mdIntent.putStringArrayListExtra("taskIds", (ArrayList<String>) missionIds);
                                                        mdIntent.putStringArrayListExtra("taskTypes", (ArrayList<String>) bizTaskIds);
                                                        mdIntent.putExtra("bizid", bizId);
                                                        mContext.sendBroadcast(mdIntent);
                                                    }
                                                }
                                            } else if ("7".equals(((TaskBiz) bizRoot).getId())) {
                                                // Biz "7" imports with a single call and broadcasts
                                                // "task.change" with no id lists when it succeeds.
                                                if (GalleryDbManager.getInstance(mContext).importJflzTask2(finalDownLoadTarget + File.separator + finalFileName, strErr)) {
                                                    Intent mdIntent = new Intent("task.change");
                                                    mdIntent.putExtra("isAdd", true);
                                                    mdIntent.putExtra("bizid", bizId);
                                                    mContext.sendBroadcast(mdIntent);
                                                } else {
                                                    importErr.append(strErr);
                                                }
                                            } else {
                                                // Any other task business is only marked handled,
                                                // and the return skips the counting steps below.
                                                UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, strErr);
                                                return;
                                            }
                                        } else if (bizRoot instanceof LownerConfigInfo) {
                                            // A configured task is parsed from the downloaded
                                            // file; result becomes true only when parserTask
                                            // returns without throwing, and the exception text is
                                            // collected.
                                            boolean result = false;
                                            try {
                                                ParserConfigTaskManager.getInstance().parserTask(message.bizId, message.isUpdate, message.taskMode, message.action, file.getAbsolutePath());
                                                result = true;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                strErr.append(e.getMessage());
                                            }
                                            if (!result) {
                                                importErr.append(strErr);
                                            }
                                        } else {
                                            UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, strErr);
                                            return;
                                        }
                                        // Counting happens before the message is marked handled,
                                        // so the run can finish even if marking it fails.
                                        importedNum++;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum, bizId, bizRoot, startTime, endTime);

                                        UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, strErr);
                                    }
                                });
                                continue;
                            }
                        } else if (message.action == 19) {
                            // Only biz "7" is handled for this action: the ids in message.data are
                            // deduplicated and each one is reset; messages for other businesses
                            // are skipped by continue.
                            if ("7".equals(message.bizId)) {
                                List<String> ids = new ArrayList<>();
                                if (!TextUtils.isEmpty(message.data)) {
                                    // For "a,b,a" the split gives three parts and the contains
                                    // check keeps ["a", "b"].
                                    String tempStr[] = message.data.split(",");
                                    if (tempStr != null && tempStr.length > 0) {
                                        for (int i = 0; i < tempStr.length; i++) {
                                            if (!ids.contains(tempStr[i])) {
                                                ids.add(tempStr[i]);
                                            }
                                        }
                                    }
                                }
                                for (String id : ids) {
                                    if (!GalleryDbManager.getInstance(mContext).resetJflzStates(id, strErr)) {
                                        importErr.append(strErr);
                                    }
                                }
                                UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, strErr);
                            } else {
                                continue;
                            }
                        } else if (message.action == 20) {
                            // Same id parsing as the branch above, but each id is passed to
                            // updateJflzYtb instead.
                            if ("7".equals(message.bizId)) {
                                List<String> ids = new ArrayList<>();
                                if (!TextUtils.isEmpty(message.data)) {
                                    String tempStr[] = message.data.split(",");
                                    if (tempStr != null && tempStr.length > 0) {
                                        for (int i = 0; i < tempStr.length; i++) {
                                            if (!ids.contains(tempStr[i])) {
                                                ids.add(tempStr[i]);
                                            }
                                        }
                                    }
                                }
                                for (String id : ids) {
                                    if (!GalleryDbManager.getInstance(mContext).updateJflzYtb(id, strErr)) {
                                        importErr.append(strErr);
                                    }
                                }
                                UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, strErr);
                            } else {
                                continue;
                            }
                        } else if (message.action == 3 || message.action == 14 || message.action == 15) {
                            // For a task business, the comma-separated ids in message.data are
                            // gathered without duplicates and deleted according to the business
                            // id; other businesses only count the message.
                            if (bizRoot instanceof TaskBiz) {
                                if (!TextUtils.isEmpty(message.data)) {
                                    String tempStr[] = message.data.split(",");
                                    if (tempStr != null && tempStr.length > 0) {
                                        for (int i = 0; i < tempStr.length; i++) {
                                            if (!delIds.contains(tempStr[i])) {
                                                delIds.add(tempStr[i]);
                                            }
                                        }
                                    }
                                }

                                if ("6".equals(((TaskBiz) bizRoot).getId())) {
                                    if (!GalleryDbManager.getInstance(mContext).handleDczfWebDelInfo(delIds, strErr)) {
                                        importErr.append(strErr);
                                    }
                                } else if ("7".equals(((TaskBiz) bizRoot).getId())) {
                                    // Biz "7" runs two delete calls per id, and a failure in
                                    // either one appends its error without stopping the other.
                                    for (String delId : delIds) {
                                        if (!GalleryDbManager.getInstance(mContext).delPrjAndTbById(delId, "7", strErr)) {
                                            importErr.append(strErr);
                                        }
                                        if (!GalleryDbManager.getInstance(mContext).delTbById(delId, "7", strErr)) {
                                            importErr.append(strErr);
                                        }
                                    }
                                }
                                importedNum++;
                                finishedCount += message.count;
                                updateDialogProgress(importedNum, bizId, bizRoot, startTime, endTime);
                            } else if (bizRoot instanceof LownerConfigInfo) {
                                // This local shadows the method's bizId, so the
                                // updateDialogProgress calls in this branch pass the message's biz
                                // id, which afterFinishUpdate later records as the synced
                                // business.
                                String bizId = message.bizId;
                                // No local record for this configured task means nothing to
                                // delete, so the message is only counted.
                                LownerConfigInfo configInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(bizId);
                                if (configInfo == null) {
                                    importedNum++;
                                    finishedCount += message.count;
                                    updateDialogProgress(importedNum, bizId, bizRoot, startTime, endTime);
                                    continue;
                                }
                                // A record without a local database path is removed, and the
                                // message is then counted.
                                if (TextUtils.isEmpty(configInfo.locaDbpath)) {
                                    //无效的自定义任务信息
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizId);
                                    importedNum++;
                                    finishedCount += message.count;
                                    updateDialogProgress(importedNum, bizId, bizRoot, startTime, endTime);
                                    continue;
                                }
                                File localFile = new File(configInfo.locaDbpath);
                                if (!localFile.exists()) {
                                    importedNum++;
                                    finishedCount += message.count;
                                    updateDialogProgress(importedNum, bizId, bizRoot, startTime, endTime);
                                    continue;
                                }

                                // Removes individual records: the first configured table's name
                                // and fields locate the data, and the ids come from the JSON in
                                // message.userData. Each early exit still counts the message so
                                // the run can complete.
                                if (message.action == 14) {
                                    ConfigTaskDao configTaskDao = new ConfigTaskHelper(configInfo.locaDbpath);
                                    List<ConfigTaskInfo> configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
                                    if (CollectionUtil.isEmpty(configTaskInfos)) {
                                        importedNum++;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum, bizId, bizRoot, startTime, endTime);
                                        continue;
                                    }
                                    // Only the first ConfigTaskInfo's table is used as the target
                                    // of the deletion.
                                    String taskItemName = configTaskInfos.get(0).f_tablename;
                                    List<TaskField> taskFields = configTaskDao.getTaskFieldsByTableName(TaskField.class, taskItemName);
                                    if (CollectionUtil.isEmpty(taskFields)) {
                                        importedNum++;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum, bizId, bizRoot, startTime, endTime);
                                        continue;
                                    }

                                    String localDbPath = configInfo.locaDbpath;
                                    ConfigTaskDataManager localDataService = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, localDbPath, taskItemName, taskFields);

                                    // Parses userData into GwMassageDetail; a null result means
                                    // there are no ids to delete.
                                    GwMassageDetail gwMassageDetail = JSON.parseObject(message.userData, GwMassageDetail.class);
                                    if (gwMassageDetail == null) {
                                        importedNum++;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum, bizId, bizRoot, startTime, endTime);
                                        continue;
                                    }
                                    List<String> ids = gwMassageDetail.getDataIds();
                                    if (CollectionUtil.isEmpty(ids)) {
                                        importedNum++;
                                        finishedCount += message.count;
                                        updateDialogProgress(importedNum, bizId, bizRoot, startTime, endTime);
                                        continue;
                                    }
                                    for (String id : ids) {
                                        localDataService.deleteDataCascadeById(id, true);
                                    }
                                } else if (message.action == 15) {
                                    // Removes the whole configured task: its local database file
                                    // and its record.
                                    localFile.delete();
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizId);
                                }
                                importedNum++;
                                finishedCount += message.count;
                                updateDialogProgress(importedNum, bizId, bizRoot, startTime, endTime);
                            }
                            // Task and configured-task deletions are marked handled here; the
                            // continue skips the trailing count, because each inner branch already
                            // counted.
                            UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, strErr);
                            continue;
                        }
                        // Reached by messages that match none of the branches above and by
                        // download messages whose data has no file name.
                        importedNum++;
                        finishedCount += message.count;
                        updateDialogProgress(importedNum, bizId, bizRoot, startTime, endTime);
                    }
                }
            }
        });
    }

    /**
     * Counterpart of handleTaskData that updateTask calls, using PubDef.ReformTaskMessageAction
     * codes. Every count goes through the synchronized countImported, because download callbacks
     * and the loop can count messages at the same time.
     */
    private void handleTaskDataNew(final String bizId, final BizRoot bizRoot, final long startTime, final long endTime, final boolean delDirect, final List<PubDef.GwMessage> messageList) {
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
        dialog.updateProgress(0, 100);

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                needImportNum = messageList.size();
                synCount = 0;
                // Reset together with the other counters so the bar starts from 0 for this run.
                finishedCount = 0;
                for (PubDef.GwMessage message : messageList) {
                    synCount += message.count;
                }
                importedNum = 0;
                if (needImportNum == 0) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            afterFinishUpdate(bizId, bizRoot, startTime, endTime);
                        }
                    });
                } else {
                    for (final PubDef.GwMessage message : messageList) {
                        List<String> delIds = new ArrayList<>();
                        // Assign, add and update messages carry a file path in message.data that
                        // is downloaded and imported.
                        if (message.action == PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue() || message.action == PubDef.ReformTaskMessageAction.ACTION_ADD.intValue() || message.action == PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue()) {
                            String downLoadFileName = null;
                            String downLoadTarget = SurveyApp.TEMP_PATH;
                            if (!TextUtils.isEmpty(message.data)) {
                                int lastIndex = message.data.lastIndexOf(File.separator);
                                if (lastIndex != -1) {
                                    downLoadFileName = message.data.substring(lastIndex + File.separator.length());
                                }
                            }
                            if (!TextUtils.isEmpty(downLoadFileName)) {
                                FileUtil.mkDirs(downLoadTarget);

                                final File file = new File(downLoadTarget, downLoadFileName);
                                if (file.exists()) {
                                    file.delete();
                                }
                                final String finalDownLoadTarget = downLoadTarget;
                                final String finalFileName = downLoadFileName;
                                DownloadManager.getInstance().download(message.data, downLoadTarget, downLoadFileName, new DownloadListener() {
                                    // Failed or cancelled downloads are counted like finished ones
                                    // so completion still fires; no text goes into importErr for
                                    // them.
                                    @Override
                                    public void onFail(Throwable cause) {
                                        updateDialogProgress(countImported(message.count), bizId, bizRoot, startTime, endTime);
                                    }

                                    @Override
                                    public void onCancel() {
                                        updateDialogProgress(countImported(message.count), bizId, bizRoot, startTime, endTime);
                                    }

                                    // Same throttled refresh as in handleTaskData: only for
                                    // messages with more than 1000 items, at most every 2000 ms,
                                    // with the download filling at most 90% of the message's
                                    // share.
                                    @Override
                                    public void onProgress(int progress, long networkSpeed, long task) {
                                        long currentTime = System.currentTimeMillis();
                                        if (message.count > 1000 && (currentTime - lastTime > 2000)) {
                                            lastTime = currentTime;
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

                                    // Imports the downloaded file for biz "6", "-7" or a
                                    // configured task, then counts the message once.
                                    @Override
                                    public void onSuccess() {
                                        if (bizRoot instanceof TaskBiz) {
                                            if ("6".equals(((TaskBiz) bizRoot).getId())) {
                                                List<String> missionIds = new ArrayList<>();
                                                List<String> bizTaskIds = new ArrayList<>();
                                                // Each import writes to its own buffer, so only this
                                                // import's error text is added to importErr.
                                                StringBuffer dczfErr = new StringBuffer();
                                                boolean bSuccess = GalleryDbManager.getInstance(mContext).importDczfTask(finalDownLoadTarget + File.separator + finalFileName, delIds, bizTaskIds, missionIds, galleryList, dczfErr);
                                                for (Gallery gallery : galleryList) {
                                                    synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                                }
                                                if (!bSuccess) {
                                                    importErr.append(dczfErr);
                                                } else {
                                                    if (CollectionUtil.isNotEmpty(missionIds) || CollectionUtil.isNotEmpty(bizTaskIds)) {
                                                        Intent mdIntent = new Intent("task.change");
                                                        mdIntent.putExtra("isAdd", true);
                                                        mdIntent.putStringArrayListExtra("taskIds", (ArrayList<String>) missionIds);
                                                        mdIntent.putStringArrayListExtra("taskTypes", (ArrayList<String>) bizTaskIds);
                                                        mdIntent.putExtra("bizid", bizId);
                                                        mContext.sendBroadcast(mdIntent);
                                                    }
                                                }
                                            } else if ("-7".equals(((TaskBiz) bizRoot).getId())) {
                                                List<String> missionIds = new ArrayList<>();
                                                List<String> bizTaskIds = new ArrayList<>();
                                                StringBuffer lzgdErr = new StringBuffer();
                                                boolean result = GalleryDbManager.getInstance(mContext).importLzgdTask(finalDownLoadTarget + File.separator + finalFileName, delIds, bizTaskIds, missionIds, galleryList, lzgdErr);
                                                for (Gallery gallery : galleryList) {
                                                    synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                                }
                                                if (!result) {
                                                    importErr.append(lzgdErr);
                                                } else {
                                                    if (CollectionUtil.isNotEmpty(missionIds) || CollectionUtil.isNotEmpty(bizTaskIds)) {
                                                        Intent mdIntent = new Intent("task.change");
                                                        mdIntent.putExtra("isAdd", true);
                                                        mdIntent.putStringArrayListExtra("taskIds", (ArrayList<String>) missionIds);
                                                        mdIntent.putStringArrayListExtra("taskTypes", (ArrayList<String>) bizTaskIds);
                                                        mdIntent.putExtra("bizid", bizId);
                                                        mContext.sendBroadcast(mdIntent);
                                                    }
                                                }
                                            } else {
                                                // Other task businesses are counted here, and the
                                                // return skips the count at the end of this
                                                // callback.
                                                updateDialogProgress(countImported(message.count), bizId, bizRoot, startTime, endTime);
                                                return;
                                            }
                                        } else if (bizRoot instanceof LownerConfigInfo) {
                                            boolean success = true;
                                            StringBuffer parseErr = new StringBuffer();
                                            try {
                                                // isReplace is false only when isUpdate is true,
                                                // taskMode is 1 and the action is UPDATE all at
                                                // once; if any one of them differs, for example
                                                // taskMode 2, it is true.
                                                boolean isReplace = !message.isUpdate || message.taskMode != 1 || message.action != PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue();

                                                boolean result = ParserConfigTaskManager.getInstance().parserTask(message.bizId, message.isUpdate, message.taskMode, message.action, isReplace, file.getAbsolutePath());

                                                Log.i("message", "insert-finish: " + DateUtil.getCurrentTime());
                                                // The message is marked handled with the parser's
                                                // result; a thrown exception skips this line and
                                                // leaves the message as it was.
                                                UserDbManager.getInstance(mContext).updateMessageHandle(message.id, result, strErr);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                parseErr.append(e.getMessage());
                                                success = false;
                                            }
                                            if (!success) {
                                                importErr.append(parseErr);
                                            }
                                        } else {
                                            return;
                                        }
                                        // Reached after either import path, including failed ones,
                                        // so every downloaded message is counted.
                                        updateDialogProgress(countImported(message.count), bizId, bizRoot, startTime, endTime);

                                    }
                                });
                                continue;
                            }
                        } else if (message.action == PubDef.ReformTaskMessageAction.ACTION_REVOKE.intValue() || message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue() || message.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue()) {
                            // For task businesses only biz "6" applies the deletions; the message
                            // is then counted by the trailing call after the if chain.
                            if (bizRoot instanceof TaskBiz) {
                                if (!TextUtils.isEmpty(message.data)) {
                                    String tempStr[] = message.data.split(",");
                                    if (tempStr != null && tempStr.length > 0) {
                                        for (int i = 0; i < tempStr.length; i++) {
                                            if (!delIds.contains(tempStr[i])) {
                                                delIds.add(tempStr[i]);
                                            }
                                        }
                                    }
                                }

                                if ("6".equals(((TaskBiz) bizRoot).getId())) {
                                    StringBuffer delErr = new StringBuffer();
                                    if (!GalleryDbManager.getInstance(mContext).handleDczfWebDelInfo(delIds, delErr)) {
                                        importErr.append(delErr);
                                    }
                                }
                            } else if (bizRoot instanceof LownerConfigInfo) {
                                // Shadows the method's bizId as in handleTaskData, so this branch
                                // passes the message's biz id on to afterFinishUpdate.
                                String bizId = message.bizId;
                                LownerConfigInfo configInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(bizId);
                                if (configInfo == null) {
                                    updateDialogProgress(countImported(message.count), bizId, bizRoot, startTime, endTime);
                                    continue;
                                }
                                // A record without a local database path is deleted as invalid
                                // before counting.
                                if (TextUtils.isEmpty(configInfo.locaDbpath)) {
                                    //无效的自定义任务信息
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizId);
                                    updateDialogProgress(countImported(message.count), bizId, bizRoot, startTime, endTime);
                                    continue;
                                }
                                File localFile = new File(configInfo.locaDbpath);
                                if (!localFile.exists()) {
                                    updateDialogProgress(countImported(message.count), bizId, bizRoot, startTime, endTime);
                                    continue;
                                }

                                // Record deletions read their comma-separated ids from
                                // message.data here, not from userData; each early return still
                                // counts the message.
                                if (message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue()) {
                                    ConfigTaskDao configTaskDao = new ConfigTaskHelper(configInfo.locaDbpath);
                                    List<ConfigTaskInfo> configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
                                    if (CollectionUtil.isEmpty(configTaskInfos)) {
                                        updateDialogProgress(countImported(message.count), bizId, bizRoot, startTime, endTime);
                                        continue;
                                    }
                                    // Only the first configured table is used to find the records
                                    // to delete.
                                    String taskItemName = configTaskInfos.get(0).f_tablename;
                                    List<TaskField> taskFields = configTaskDao.getTaskFieldsByTableName(TaskField.class, taskItemName);
                                    if (CollectionUtil.isEmpty(taskFields)) {
                                        updateDialogProgress(countImported(message.count), bizId, bizRoot, startTime, endTime);
                                        continue;
                                    }

                                    String localDbPath = configInfo.locaDbpath;
                                    ConfigTaskDataManager localDataService = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, localDbPath, taskItemName, taskFields);

                                    if (TextUtils.isEmpty(message.data)) {
                                        updateDialogProgress(countImported(message.count), bizId, bizRoot, startTime, endTime);
                                        continue;
                                    }
                                    String data = message.data;
                                    String tempStr[] = data.split(",");
                                    if (tempStr == null || tempStr.length == 0) {
                                        updateDialogProgress(countImported(message.count), bizId, bizRoot, startTime, endTime);
                                        continue;
                                    }
                                    for (int i = 0; i < tempStr.length; i++) {
                                        localDataService.deleteDataCascadeById(tempStr[i], true);
                                    }
                                } else if (message.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue()) {
                                    // Removes the whole configured task: its local database file
                                    // and its record.
                                    localFile.delete();
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizId);
                                }
                                // Counted once here; the continue skips the trailing count at the
                                // end of the loop.
                                updateDialogProgress(countImported(message.count), bizId, bizRoot, startTime, endTime);
                                continue;
                            } else {
                                continue;
                            }
                        }
                        // Counts task-business deletions, download messages without a file name
                        // and actions that fall outside both groups.
                        updateDialogProgress(countImported(message.count), bizId, bizRoot, startTime, endTime);
                    }
                }
            }
        });
    }

    /**
     * Counts one handled message with its item count and returns the new handled total.
     */
    private synchronized int countImported(int count) {
        // Both counters change under the activity's lock, so callbacks and the loop cannot lose an
        // increment, and each caller receives a distinct total; exactly one of them gets the value
        // equal to needImportNum.
        importedNum++;
        finishedCount += count;
        return importedNum;
    }

    /**
     * Saves a TaskLoadRecord with endTime as the sync time, updates the business load time for
     * task businesses only, reloads the list and reports the result.
     */
    private void afterFinishUpdate(String bizId, BizRoot bizRoot, long startTime, long endTime) {
        TaskLoadRecord record = new TaskLoadRecord();
        record.setBizId(bizId);
        record.setTime(endTime);

        GalleryDbManager.getInstance(mContext).saveTaskLoadRecord(record, strErr);
        if (bizRoot instanceof TaskBiz) {
            GalleryDbManager.getInstance(mContext).updateBizLoadTime(bizId, record.getTime(), strErr);
        }
        // Reloading shows the new sync time, and any list changes made by the run, in the list.
        initLocalData();

        // Any text collected during the run turns the result into a failure toast; the buffer is
        // cleared so it does not carry over to the next run.
        if (importErr.length() > 0) {
            ToastUtil.showMsgInCenterLong(mContext, "数据同步失败：" + importErr.toString());
            importErr.setLength(0);
        } else {
            ToastUtil.showMsg(mContext, "数据同步完成");
        }
    }

    /**
     * progress is the number of handled messages, not items. The bar shows items, and when
     * progress equals needImportNum the dialog closes after 500 ms and afterFinishUpdate runs, all
     * on the UI thread.
     */
    private void updateDialogProgress(final int progress, final String bizId, final BizRoot bizRoot, final long startTime, final long endTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    // With synCount 300 and finishedCount 120 the bar stands at 40%.
                    dialog.updateProgress(finishedCount, synCount);
                }
                // Equality is enough because countImported hands out each total once; with three
                // messages only the call carrying 3 finishes the run.
                if (progress == needImportNum) {
                    // Created inside the UI runnable, so the Handler posts to the main thread's
                    // looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            afterFinishUpdate(bizId, bizRoot, startTime, endTime);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Rebuilds bizList in two stages: local task businesses with ids "6", "-7" and "7" first,
     * then, when logged in online with a network, configured tasks fetched on a worker thread. The
     * combined list is sorted by order before the adapter is notified.
     */
    private void initLocalData() {
        bizList.clear();
        List<TaskBiz> localBizList = new ArrayList<>();
        // If local businesses cannot be read, the error is shown and the method returns with
        // bizList already cleared.
        if (!GalleryDbManager.getInstance(mContext).getBizsFromDb(localBizList, strErr)) {
            ToastUtil.showMsg(mContext, strErr.toString());
            return;
        }
        for (TaskBiz biz : localBizList) {
            // Biz "6" also gets its last sync time from the sync records and its last message time
            // from either lastServerDczfMsgTime or the newest message stored locally.
            if ("6".equals(biz.getId())) {
                TaskLoadRecord record = GalleryDbManager.getInstance(mContext).getBizLastSyncRecord(biz.getId(), strErr);
                if (record != null) {
                    biz.setSyncTime(record.getTime());
                }
                if (lastServerDczfMsgTime > 0) {
                    biz.setLastMsgTime(lastServerDczfMsgTime);
                } else {
                    PubDef.GwMessage dczfMessage = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
                    if (dczfMessage != null) {
                        // The stored time string is read as a long, with 0 when it cannot be
                        // parsed.
                        biz.setLastMsgTime(StringUtil.getLong(dczfMessage.time, 0));
                    }
                }

                // The order comes from "SP_BIZ_SETTING" keyed by business id with a default of
                // 999, and negative values are reset to 999. A saved order of 2 sorts before an
                // unset one, which counts as 999.
                biz.setOrder((Integer) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", biz.getId(), 999));
                if (biz.getOrder() < 0) {
                    biz.setOrder(999);
                }
            } else if ("-7".equals(biz.getId()) || "7".equals(biz.getId())) {
                biz.setOrder((Integer) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", biz.getId(), 999));
                if (biz.getOrder() < 0) {
                    biz.setOrder(999);
                }
            } else {
                // Businesses with other ids are not listed.
                continue;
            }
            bizList.add(biz);
        }

        // Offline, only the local businesses are sorted and shown, and no server call is made.
        if (!app.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
            Collections.sort(bizList, new Comparator<BizRoot>() {
                @Override
                public int compare(BizRoot o1, BizRoot o2) {
                    // Subtraction cannot overflow here because every order was clamped to 0 or
                    // above; a difference of two non-negative ints stays within int range.
                    return o1.getOrder() - o2.getOrder();
                }
            });
            adapter.notifyDataSetChanged();
            return;
        }

        // The field may be null after an earlier dismissal, so a fresh dialog is created when
        // needed.
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        progressDialog.setTitle("请稍候");
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Fetched on a worker thread; list changes and dialogs are handled in the posted
                // UI runnable.
                List<LownerConfigInfo> configTaskList = new ArrayList<>();
                boolean bSuccess = app.getSurveyLogic().getConfigTaskList(configTaskList, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (bSuccess) {
                            for (LownerConfigInfo info : configTaskList) {
                                // 不显示全部时跳过没有图斑的任务
                                if (info.totolTuben == 0 && !isVisbleAll) {
                                    continue;
                                }
                                // Configured tasks use the same "SP_BIZ_SETTING" order, keyed by
                                // lowerId, with the same 999 default and clamping.
                                info.setOrder((Integer) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", info.lowerId, 999));
                                if (info.getOrder() < 0) {
                                    info.setOrder(999);
                                }
                                TaskLoadRecord record = GalleryDbManager.getInstance(mContext).getBizLastSyncRecord(info.lowerId, strErr);
                                // loadtime is 0 when the task has never been synced on this
                                // device.
                                info.loadtime = record != null ? record.getTime() : 0;
                                bizList.add(info);
                            }
                        } else {
                            // On failure, the local businesses are still sorted and shown below.
                            ToastUtil.showMsgInCenterLong(mContext, "未获取到自定义任务：" + String.valueOf(strErr));
                        }
                        // Sorting merges local and configured entries into one ascending order.
                        Collections.sort(bizList, new Comparator<BizRoot>() {
                            @Override
                            public int compare(BizRoot o1, BizRoot o2) {
                                return o1.getOrder() - o2.getOrder();
                            }
                        });
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Shows a full-screen popup naming the configured task and listing its work areas; tapping the
     * empty area closes it, and picking an area starts updateTask for that area's code with the
     * task's lowerId. With an empty list the recycler gets no adapter.
     */
    private void showAreaPopupWindow(View anchor, final LownerConfigInfo info, final List<RegionEntity> areaList) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_work_area_list, null);

        View viewEmpty = view.findViewById(R.id.view_empty);
        TextView tvName = view.findViewById(R.id.tv_name);
        RecyclerView areaRecyclerView = view.findViewById(R.id.recycler_work_area);
        this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        tvName.setText(info.configTaskName);
        viewEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        if (CollectionUtil.isNotEmpty(areaList)) {
            TaskAreaLoadAdapter areaLoadAdapter = new TaskAreaLoadAdapter(areaList);
            areaLoadAdapter.setOnItemClickListener(new TaskAreaLoadAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    long endTime = System.currentTimeMillis();
                    // A full sync of the chosen area: startTime 0, the current time as endTime and
                    // the stored verifyCode.
                    updateTask(info.lowerId, areaList.get(position).getCode(), info, 0, endTime, false, verifyCode);
                }
            });
            areaRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            areaRecyclerView.setAdapter(areaLoadAdapter);

        }
        // 设置PopupWindow可获得焦点
        this.popupWindow.setFocusable(true);
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // anchor only supplies the window to attach to; the popup is placed at the top-left corner
        // with zero offset and fills the window.
        this.popupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Each "new.msg.dczf" broadcast reloads the list through initData, which can also refresh the
     * newest biz "6" message time.
     */
    class DczfMsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }

    /**
     * Setting the field to null after unregistering makes a second call do nothing and lets
     * initBroadcast register again.
     */
    private void unregistBroadcast() {
        if (mDczfMsgBroadcastReceiver != null) {
            mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }
    }

    /**
     * The null check keeps the receiver from being registered twice.
     */
    private void initBroadcast() {
        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMsgBroadcastReceiver();
            mContext.registerReceiver(mDczfMsgBroadcastReceiver, new IntentFilter("new.msg.dczf"));
        }
    }

    /**
     * When online, waits 500 ms, fetches biz "6" messages from time 0 to now, stores them and
     * keeps the newest time, then reloads the list; offline it reloads straight away.
     */
    private void initData() {
        if (app.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {//先获取大调查的文本消息
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<PubDef.GwMessage> list = new ArrayList<>();
                    if (app.getSurveyLogic().getBizTaskMessages("6", 0, System.currentTimeMillis(), list, strErr)) {
                        if (CollectionUtil.isNotEmpty(list)) {
                            UserDbManager.getInstance(mContext).saveTextMessage(list, strErr);

                            // Sorts by numeric time, newest first, so list.get(0) holds the
                            // latest: times 5 and 9 come out as 9, 5. Unparsable times count as 0
                            // and sort last.
                            Collections.sort(list, new Comparator<PubDef.GwMessage>() {
                                @Override
                                public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
                                    long time1 = StringUtil.getLong(o1.time, 0);
                                    long time2 = StringUtil.getLong(o2.time, 0);
                                    if (time1 > time2) {
                                        return -1;
                                    }
                                    if (time1 < time2) {
                                        return 1;
                                    }
                                    return 0;
                                }
                            });
                            // Read by initLocalData as the last message time of biz "6".
                            lastServerDczfMsgTime = StringUtil.getLong(list.get(0).time, 0);
                        }
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initLocalData();
                        }
                    });
                }
            }, 500);
        } else {
            initLocalData();
        }
    }

    /**
     * Fetches the work areas of a configured task on a worker thread and shows the area popup on
     * the UI thread; when the fetch fails, nothing is shown.
     */
    private void getWorkAreaList(final LownerConfigInfo info) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<RegionEntity> entities = new ArrayList<>();
                boolean b = app.getSurveyLogic().getRegionesByTaskId(info.lowerId, entities, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (b) {
                            // The root view is used only as the window anchor for the popup.
                            showAreaPopupWindow(recyclerView.getRootView(), info, entities);
                        }
                    }
                });
            }
        });

    }

    /**
     * Asks for a verification code and stores it in verifyCode, so later confirmations skip this
     * dialog, then routes the item the same way as the confirm handler: a TaskBiz to updateTask, a
     * LownerConfigInfo to the work-area lookup.
     */
    private void getVerifyCode(final BizRoot bizRoot) {
        SendVerifyCodeDialog dialog = new SendVerifyCodeDialog(mContext);
        dialog.setVerifyCodeListenr(new SendVerifyCodeDialog.VerifyCodeListener() {
            @Override
            public void getCode(String code) {
                verifyCode = code;
                long endTime = System.currentTimeMillis();
                if (bizRoot instanceof TaskBiz) {
                    String id = ((TaskBiz) bizRoot).getId();
                    updateTask(id, null, bizRoot, 0, endTime, false, code);
                } else if (bizRoot instanceof LownerConfigInfo) {
                    LownerConfigInfo info = (LownerConfigInfo) bizRoot;
                    getWorkAreaList(info);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hides the soft keyboard left open by the code input; the cast means mContext has
                // to be an Activity.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
            }
        });
        dialog.setWidth(0.85);
        dialog.show();
    }

    /**
     * Looks up the cloud query services linked to a request id and syncs each one to the gallery;
     * an empty id, a failed lookup or an empty result does nothing.
     */
    private void synGalleryCloudByRequestId(String requestId, String galleryId) {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }

        List<CloudService> services = new ArrayList<>();
        if (!app.getSurveyLogic().getCloudServicesByRequestId(requestId, services, strErr)) {
            return;
        }
        if (CollectionUtil.isEmpty(services)) {
            return;
        }
        for (CloudService service : services) {
            synGalleryCloud(service.id, galleryId);
        }
    }

    /**
     * Adds one cloud query result to the local cloud database and imports its data: it skips ids
     * already stored, fetches the record, links it to the gallery, finds a download url if needed,
     * downloads the database file and imports it unless the file is missing or empty.
     */
    private void synGalleryCloud(String cloudId, String galleryId) {
        if (TextUtils.isEmpty(cloudId)) {
            return;
        }
        // An id already present locally is not fetched or downloaded again.
        if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, strErr)) {
            return;
        }

        CloudService service = app.getSurveyLogic().getCloudResultById(cloudId, strErr);
        if (service == null) {
            if (strErr.length() > 0) {
                strErr.append("获取云查询信息失败");
            }
            return;
        }
        // The record is stored with type 2, state 0 and missionId set to the gallery id before it
        // is downloaded.
        service.type = 2;
        service.state = 0;
        service.missionId = galleryId;
        // A failed insert is logged and noted in strErr, but the download and import still go
        // ahead.
        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr)) {
            Log.e("haha", "synGalleryCloud : " + strErr);
            strErr.append("云查询写入失败");
        }
        // A url that is empty or the literal text "null" counts as missing, and a database url is
        // requested by request id and tag instead.
        if (TextUtils.isEmpty(service.url) || "null".equals(service.url)) {
            String dbUrl = app.getSurveyLogic().getCloudServiceDbUrl(service.requestId, service.tag, strErr);
            if (TextUtils.isEmpty(dbUrl)) {
                return;
            }
            service.url = dbUrl;
        }
        if (!app.getSurveyLogic().downloadCloudResult(service.id, service.url, strErr)) {
            Log.e("haha", "synGalleryCloud downloadCloudResult: " + strErr);
            return;
        }
        // The same path, CLOUD_TEMP_PATH plus the service id plus ".db", is rebuilt for the
        // existence, size and import steps; for id "42" it ends in "42.db".
        if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db")) {
            Log.e("haha", "synGalleryCloud: 数据下载失败" + strErr);
            return;
        } else {
            try {
                if (FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db") == 0) {
                    // An empty downloaded file is not imported; the record's state is set to 3
                    // instead and the method stops.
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
        }

        // Imports the downloaded database with the app's cloud node list; a failure is only
        // logged.
        if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(app.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db", strErr)) {
            Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + strErr);
            return;
        }
    }

}
