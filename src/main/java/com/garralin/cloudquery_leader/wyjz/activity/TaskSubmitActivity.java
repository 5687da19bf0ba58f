/*
 * Lets the user pick pending survey missions of one task, check them with the server, and upload
 * their media and an exported database, while showing pending and submitted missions in two
 * switchable lists. Loading, size counting, server checks and uploads run on worker threads or
 * upload callbacks that report back through handler messages; the main-thread handler then updates
 * dialogs, lists and the databases. A submit runs as a fixed chain: findServiceMissionID,
 * setServiceMissionID, submitDialog, the SHOW_SUBMIT confirmation, submit, writeExportFile,
 * UploadToService, uploadFileOssOrObs once per media step, then UploadFileService. A breakpoint
 * flag of "1" kept in the area database marks an interrupted upload. It is set on upload failure
 * and cleared on success or when the user declines to resume, and while set it lets
 * UploadToService resume with only the media not yet marked sent.
 */
package com.garralin.cloudquery_leader.wyjz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.OSSAndOBS;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.UnFinishedDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.wyjz.adapter.DataSubmitAdapter;
import com.garralin.cloudquery_leader.wyjz.adapter.DataYISubmitAdapter;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.bean.TaskAreaEntity;
import com.garralin.cloudquery_leader.wyjz.db.UploadDbManager;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TaskSubmitActivity extends Activity {
    /**
     * Message codes for the handler: worker threads and upload callbacks send them, and
     * handleMessage picks the matching UI step.
     */
    private final static int Upload_Success = 1;
    private final static int Upload_Fail = 2;
    private final static int Upload_Speed = 5;
    private final static int Show_Dialog = 6;
    private final static int Media_Fail = 7;
    private final static int Oss_Fail = 8;
    private final static int findService_Fail = 9;
    private final static int SHOW_SUBMIT = 10;
    private final static int LOAD_Success = 11;
    private final static int LOAD_Fail = 12;
    private final static int INIT_DATA = 13;
    private final static int findService_Success = 14;
    private Context mContext;
    private SurveyApp mApp;
    private View title_back;//返回按钮
    private TextView tv_title;//title
    private ExpandableListView data_yi_submit_elv;
    private ExpandableListView data_wei_submit_elv;
    private LinearLayout noneView;//没有数据提交的项
    private TextView tv_datasubmit_none;//没有任何数据
    private Button submitBtn;
    private String mTaskShowName;

    private TextView tv_wei_submit;
    private TextView tv_yi_submit;
    private RelativeLayout rl_submit_btn;
    private DataSubmitAdapter dataSubmitAdapter;
    private DataYISubmitAdapter dataYISubmitAdapter;
    /**
     * Shared by loading, size counting and the server check; each step retitles and reshows it,
     * and the handler dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Area lists for the submitted tab and the pending tab; initAreaData fills each area's
     * listMission.
     */
    private List<TaskAreaEntity> yiTaskList = new ArrayList<>();
    private List<TaskAreaEntity> weiTaskList = new ArrayList<TaskAreaEntity>();
    /**
     * Missions picked at the last submit tap. The worker threads read them, and the success
     * handler marks them as applied.
     */
    private List<Mission> submitMissions = new ArrayList<>();
    // 上传进度
    private int ossTotalSize = 1024 * 10;
    /**
     * Bytes counted as sent, and the position in the media list being uploaded. Both are reset in
     * UploadToService, advanced in the upload callbacks, and feed the Upload_Speed message.
     */
    private int ossFinishedSize = 0;
    private int ossFileIndex = 0;
    /**
     * Error text shared by every database and network call in this activity; toasts and logs show
     * its whole content.
     */
    private StringBuffer strErr = new StringBuffer();
    private String m_taskCode;

    private PubDef.ApplyOss applyOss;
    /**
     * Copy of the area database's resume flag, where "1" means an upload stopped partway.
     */
    private String breakpoint;
    /**
     * Stage of the media file at ossFileIndex: 0 nothing sent, 1 full data sent, 2 thumbnail also
     * sent. It is read from the upload database at the start of each file step.
     */
    private int isSuccess;
    private OSS oss;
    /**
     * True until initAreaData finds a mission in some area of that tab; setdata uses these flags
     * to show the empty view instead of the list.
     */
    private Boolean yiIsNone = true;
    private Boolean weiIsNone = true;
    private UploadDialog uploadDialog;

    /**
     * Upload client built from server credentials by createOSSAndObs. It is null after a failed
     * credential request, and that null stops the upload chain.
     */
    private OSSAndOBS ossAndOBS;
    /**
     * IDs the server reports as already confirmed. findServiceMissionID fills it on a worker, and
     * setServiceMissionID reads it on the main thread.
     */
    private List<String> ycsIdList;

    private static final String TAG = "TaskSubmitActivity";
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views; every worker thread reports through it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Selects the pending tab after loading with the same view state a tap on
                // tv_wei_submit gives, then binds the pending list.
                case INIT_DATA://默认选中待提交
                    mProgressDialog.dismiss();
                    tv_wei_submit.setEnabled(false);
                    tv_yi_submit.setEnabled(true);
                    tv_yi_submit.setTextColor(Color.parseColor("#2F86FA"));
                    tv_wei_submit.setTextColor(Color.parseColor("#FFFFFF"));
                    tv_wei_submit.setBackgroundResource(R.drawable.left_1);
                    tv_yi_submit.setBackgroundResource(R.drawable.right_2);
                    rl_submit_btn.setVisibility(View.VISIBLE);
                    data_yi_submit_elv.setVisibility(View.GONE);
                    data_wei_submit_elv.setVisibility(View.VISIBLE);
                    setdata(weiTaskList, 1);
                    break;
                case SHOW_SUBMIT:
                    mProgressDialog.dismiss();
                    // msg.obj is the boxed double byte total from submitDialog.
                    double dlength = (double) msg.obj;
                    BigDecimal b = new BigDecimal(dlength / 1024 / 1024);
                    double length = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    // formatSize turns the byte total into the shown text; for example 2,621,440
                    // bytes gives "2.50MB".
                    final GwDialog uploadDlg = new GwDialog(mContext, null, "是否上传举证成果?\n" + formatSize(dlength));
                    uploadDlg.setCancelable(false);
                    uploadDlg.setOnGWDialogListener(new GwDialog.OnGWDialogListener() {
                        @Override
                        public void setConfirm() {
                            uploadDlg.dismiss();
                            // Confirming starts the export and upload with the missions picked at
                            // the tap.
                            submit(submitMissions);
                        }

                        @Override
                        public void setcancel() {
                            uploadDlg.dismiss();
                        }
                    });
                    // The submit button stays disabled while this dialog is up, and the dismiss
                    // listener re-enables it after both confirm and cancel.
                    submitBtn.setEnabled(false);
                    uploadDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            submitBtn.setEnabled(true);
                        }
                    });
                    uploadDlg.show();
                    uploadDlg.setWH(0.85, 0.22);

                    // Stores the current time in the area database as soon as the confirmation is
                    // shown, before the user answers.
                    mApp.getAreaDbManager().updateSubmitTimeToDb(System.currentTimeMillis());
                    break;
                case LOAD_Success:
                    mProgressDialog.dismiss();
                    break;
                case LOAD_Fail:
                    mProgressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "数据加载失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    break;
                // Show_Dialog is queued before the worker thread starts, and messages are handled
                // in order, so uploadDialog exists before any Upload_Speed, Upload_Fail or
                // Upload_Success arrives.
                case Show_Dialog:
                    uploadDialog = new UploadDialog(mContext);
                    uploadDialog.isShowSize(true);
                    uploadDialog.setCancelable(false);
                    uploadDialog.show();
                    break;
                case Upload_Speed:
                    // arg1 is the byte count sent so far and arg2 the total.
                    uploadDialog.updateProgress(msg.arg1, msg.arg2);
                    break;
                case Upload_Fail:
                    // Marks the upload as unfinished, so the next tab display or submit tap offers
                    // to resume it through unfinishedDialog.
                    mApp.getAreaDbManager().updteBreakpoint("1");
                    uploadDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case Upload_Success:

                    uploadDialog.dismiss();
                    breakpoint = mApp.getAreaDbManager().getBreakpoint();
                    // A resumed upload does not pass through getCheckedMissions, so its mission
                    // IDs come from the export database. A fresh submit marks the missions picked
                    // at the tap instead.
                    if (breakpoint != null && "1".equals(breakpoint)) {
                        List<Mission> listBpMiss = new ArrayList<>();
                        UploadDbManager.getInstance(mContext).getUploadMission(listBpMiss, strErr);
                        for (int i = 0; i < listBpMiss.size(); i++) {
                            WyjzDbManager.getInstance(mContext).updateApply(listBpMiss.get(i).id, true, strErr);
                        }
                    } else {
                        for (int i = 0; i < submitMissions.size(); i++) {
                            WyjzDbManager.getInstance(mContext).updateApply(submitMissions.get(i).id, true, strErr);
                        }
                    }
                    // Clears the resume flag only after the missions are marked, then reloads both
                    // tabs. weiIsNone is reset because the load loop can only set it to false.
                    mApp.getAreaDbManager().updteBreakpoint("0");
                    weiIsNone = true;
                    initAreaData(m_taskCode);
                    Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();

                    //广播通知“任务列表”界面更新任务状态
                    long submitTime = System.currentTimeMillis();//单位ms
                    // The "task.submit" broadcast with the task code goes out only if the task's
                    // submit time was stored; otherwise the failure is logged and nothing is sent.
                    if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager.getInstance(mContext).updateTaskSubmitTime(m_taskCode, submitTime, strErr)) {
                        LogManager.saveErrLog(mContext, "更新任务的提交时间失败：" + strErr);
                    } else {
                        Intent intent = new Intent("task.submit");
                        intent.putExtra("taskcode", m_taskCode);
                        mContext.sendBroadcast(intent);
                    }
                    break;
                case Media_Fail:
                    // Media_Fail and Oss_Fail close the upload dialog but leave the resume flag
                    // unchanged.
                    Toast.makeText(getApplicationContext(), "获取媒体数据失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    uploadDialog.dismiss();
                    break;
                case Oss_Fail:
                    Toast.makeText(getApplicationContext(), "获取OSS失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    uploadDialog.dismiss();

                    break;
                case findService_Fail:
                    // Either dialog may be up here, because this code comes both from the server
                    // check, where the progress dialog shows, and from the export step, where the
                    // upload dialog shows.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (uploadDialog != null) {
                        uploadDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case findService_Success://数据校验成功
                    // Waits 1000 ms before dismissing the progress dialog, showing the success
                    // toast and moving on to setServiceMissionID.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), "数据校验成功！", Toast.LENGTH_SHORT).show();
                            setServiceMissionID();
                        }
                    }, 1000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_submit);
        ActivityCollector.addActivity(this);
        mContext = this;
        mApp = (SurveyApp) getApplication();

        mProgressDialog = new ProgressDialog(this);
        Common.SetProgressDialog(mProgressDialog,0);

        // The task code and display name come from the launching intent.
        m_taskCode = getIntent().getStringExtra("taskcode");
        mTaskShowName = getIntent().getStringExtra("taskShowName");

        // initView must run first, because initClick and the first load both use the views it
        // finds.
        initView();
        initClick();
        initAreaData(m_taskCode);
    }

    /**
     * Loads the task's areas twice on a new thread, once per tab. For the submitted tab each
     * area's listMission is filled with list code 2, and for the pending tab with list code 1. A
     * failed area read for the submitted tab is logged, while one for the pending tab is passed
     * over without a log. INIT_DATA is posted in every case, so the progress dialog is always
     * dismissed.
     */
    private void initAreaData(final String taskCode) {
        m_taskCode = taskCode;

        mProgressDialog.setTitle("数据加载中…");
        mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //已提交区域
                WyjzDbManager wyjzDbManager = WyjzDbManager.getInstance(mContext);
                if (wyjzDbManager != null && WyjzDbManager.getInstance(mContext).getMyTaskAreaListFromDb(m_taskCode, yiTaskList, strErr)) {
                    for (int i = 0; i < yiTaskList.size(); i++) {
                        if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager.getInstance(mContext).getUploadListFromDb(2, m_taskCode, yiTaskList.get(i).getAreaCode(), yiTaskList.get(i).listMission, strErr)) {
                            Log.e(TAG, "getUploadListFromDb error: " + strErr.toString());
                        }
                    }
                    // Example: three areas holding 0, 0 and 2 missions set yiIsNone to false at
                    // the third; if all are empty it stays true.
                    for (int i = 0; i < yiTaskList.size(); i++) {
                        if (yiTaskList.get(i).listMission.size() > 0) {
                            yiIsNone = false;
                            break;
                        }
                    }
                } else {
                    Log.e(TAG, "getMyTaskAreaListFromDb error: " + strErr.toString());
                }

                // 待提交区域,默认选中待提交
                if (WyjzDbManager.getInstance(mContext) != null && WyjzDbManager.getInstance(mContext).getMyTaskAreaListFromDb(m_taskCode, weiTaskList, strErr)) {
                    for (int i = 0; i < weiTaskList.size(); i++) {
                        WyjzDbManager.getInstance(mContext).getUploadListFromDb(1, m_taskCode, weiTaskList.get(i).getAreaCode(), weiTaskList.get(i).listMission, strErr);
                    }
                    for (int i = 0; i < weiTaskList.size(); i++) {
                        if (weiTaskList.get(i).listMission.size() > 0) {
                            weiIsNone = false;
                            break;
                        }
                    }
                }
                handler.sendEmptyMessage(INIT_DATA);
            }
        }).start();
    }

    /**
     * Binds a new adapter over the given list, for tag 1 the pending list and for any other tag
     * the submitted list, and shows either that list or the shared empty view. It then checks the
     * resume flag, so the resume prompt appears after the first load and on every tab switch while
     * an upload is unfinished.
     */
    private void setdata(List<TaskAreaEntity> data, int tag) {
        ExpandableListView lv;
        BaseExpandableListAdapter mAdapter;
        if (tag == 1) {
            // 待提交数据
            lv = data_wei_submit_elv;
            if (weiIsNone) {
                data_wei_submit_elv.setVisibility(View.GONE);
                noneView.setVisibility(View.VISIBLE);
                tv_datasubmit_none.setText("您暂时没有待提交数据");
            } else {
                data_wei_submit_elv.setVisibility(View.VISIBLE);
                noneView.setVisibility(View.GONE);
            }
            dataSubmitAdapter = new DataSubmitAdapter(data);
            mAdapter = dataSubmitAdapter;
        } else {
            // 已提交数据
            lv = data_yi_submit_elv;
            if (yiIsNone) {
                data_yi_submit_elv.setVisibility(View.GONE);
                noneView.setVisibility(View.VISIBLE);
                tv_datasubmit_none.setText("您暂时没有已提交数据");
            } else {
                data_yi_submit_elv.setVisibility(View.VISIBLE);
                noneView.setVisibility(View.GONE);
            }
            dataYISubmitAdapter = new DataYISubmitAdapter(data);
            mAdapter = dataYISubmitAdapter;
        }
        lv.setAdapter(mAdapter);

        breakpoint = mApp.getAreaDbManager().getBreakpoint();
        if (breakpoint != null && "1".equals(breakpoint)) {
            unfinishedDialog();
        }

    }

    private void initClick() {


        tv_wei_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tv_wei_submit.setEnabled(false);
                tv_yi_submit.setEnabled(true);
                tv_yi_submit.setTextColor(Color.parseColor("#2F86FA"));
                tv_wei_submit.setTextColor(Color.parseColor("#FFFFFF"));
                tv_wei_submit.setBackgroundResource(R.drawable.left_1);
                tv_yi_submit.setBackgroundResource(R.drawable.right_2);

                rl_submit_btn.setVisibility(View.VISIBLE);
                data_yi_submit_elv.setVisibility(View.GONE);
                data_wei_submit_elv.setVisibility(View.VISIBLE);
                setdata(weiTaskList, 1);
            }
        });

        tv_yi_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tv_wei_submit.setEnabled(true);
                tv_yi_submit.setEnabled(false);
                tv_yi_submit.setTextColor(Color.parseColor("#FFFFFF"));
                tv_wei_submit.setTextColor(Color.parseColor("#2F86FA"));
                tv_wei_submit.setBackgroundResource(R.drawable.left_2);
                tv_yi_submit.setBackgroundResource(R.drawable.right_1);

                rl_submit_btn.setVisibility(View.GONE);
                data_yi_submit_elv.setVisibility(View.VISIBLE);
                data_wei_submit_elv.setVisibility(View.GONE);
                setdata(yiTaskList, 2);
            }
        });


        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeated taps for 2000 ms. This local handler shadows the field and only
                // re-enables the button.
                submitBtn.setEnabled(false);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitBtn.setEnabled(true);
                    }
                }, 2000);
                // Checks run in order: online login, network, unfinished upload, then at least one
                // picked mission. The first failing check stops the submit.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                breakpoint = mApp.getAreaDbManager().getBreakpoint();
                // An unfinished upload must be resumed or dropped before a new submit can start.
                if (breakpoint != null && "1".equals(breakpoint)) {
                    unfinishedDialog();
                    return;
                }
                submitMissions = getCheckedMissions();
                if (submitMissions.size() == 0) {
                    ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
                    return;
                }

                // Starts the submit chain with the server check.
                findServiceMissionID();
            }
        });

    }


    private void initView() {
        title_back = findViewById(R.id.title_back);
        tv_title = (TextView) findViewById(R.id.title_tv);
        data_yi_submit_elv = (ExpandableListView) findViewById(R.id.data_yi_submit_elv);
        data_wei_submit_elv = (ExpandableListView) findViewById(R.id.data_wei_submit_elv);
        tv_datasubmit_none = (TextView) findViewById(R.id.tv_datasubmit_name);
        noneView = (LinearLayout) findViewById(R.id.activity_datasubmit_none);
        submitBtn = (Button) findViewById(R.id.activity_data_submit_btn_submit);

        tv_wei_submit = (TextView) findViewById(R.id.tv_wei_submit);
        tv_yi_submit = (TextView) findViewById(R.id.tv_yi_submit);
        rl_submit_btn = (RelativeLayout) findViewById(R.id.rl_submit_btn);

        tv_title.setText(StringUtil.getString(mTaskShowName, ""));
    }

    /**
     * Collects picks from the pending-tab adapter. An area marked isAllChose adds all its
     * missions; otherwise only missions with ischose set are added. The result is an empty list
     * when the adapter has no area list.
     */
    private List<Mission> getCheckedMissions() {
        List<Mission> missions = new ArrayList<>();
        List<TaskAreaEntity> areaList = dataSubmitAdapter.getLayerList();
        if (areaList == null)
            return missions;
        for (int i = 0; i < areaList.size(); i++) {
            if (areaList.get(i).isAllChose){
                missions.addAll(areaList.get(i).listMission);
            }else {
                for (int j = 0; j < areaList.get(i).listMission.size(); j++) {
                    if (areaList.get(i).listMission.get(j).ischose) {
                        missions.add(areaList.get(i).listMission.get(j));
                    }
                }
            }
        }
        return missions;
    }


    /**
     * 显示上传进度框，并在子线程中写入导出文件后上传
     *
     * @param submitList
     */
    private void submit(final List<Mission> submitList) {
        handler.sendEmptyMessage(Show_Dialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The export and the first upload steps run on this thread; later media steps
                // continue from the upload callbacks.
                writeExportFile(submitList);
            }
        }).start();
    }

    /**
     * Shows 0 as "0B", anything under 1,048,576 bytes in KB and larger values in MB, each with two
     * decimals. For example 512 gives "0.50KB", 1536 gives "1.50KB" and 3,145,728 gives "3.00MB".
     */
    @SuppressLint("DefaultLocale")
    private String formatSize(double length) {
        String result = null;
        DecimalFormat format = new DecimalFormat("#0.00");
        String resultB = "B";
        String resultK = "KB";
        String resultM = "MB";
        if (length == 0) {
            result = "0" + resultB;
            return result;
        }
        if (length < 1024 * 1024) {
            result = format.format(length * 1.0 / 1024) + resultK;
            return result;
        } else {
            result = format.format(length * 1.0 / 1024 / 1024) + resultM;
            return result;
        }
    }

    /**
     * Counts on a worker the bytes the picked missions will send, then posts SHOW_SUBMIT with the
     * total in msg.obj. Each media adds its thumbnail size, plus the video file size for type 3 or
     * the data size for other types. Type 3 media with no video path add nothing, and neither do
     * missions whose media cannot be read.
     */
    private void submitDialog() {
        mProgressDialog.setTitle("文件大小计算中");
        mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                double dataLength = 10240;
                List<MissionMedia> medias;
                for (int j = 0; j < submitMissions.size(); j++) {
                    medias = new ArrayList<>();
                    if (WyjzDbManager.getInstance(mContext).getMissionMediasByMissionId(submitMissions.get(j).id, medias, PubDef.getMD5(Common.getKey()), strErr)) {
                        for (int i = 0; i < medias.size(); i++) {
                            if (medias.get(i).type == 3) {
                                if (medias.get(i).videoPath == null) {
                                    continue;
                                }
                                dataLength = dataLength + medias.get(i).dataMini.length + new File(medias.get(i).videoPath).length();
                            } else {
                                dataLength = dataLength + medias.get(i).dataMini.length + medias.get(i).data.length;
                            }
                        }
                    }
                }
                Message message = new Message();
                message.what = SHOW_SUBMIT;
                message.obj = dataLength;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 写入导出文件
     *
     * @param submitList
     */
    private void writeExportFile(List<Mission> submitList) {
        // Creates the export database with true, writes each mission into it with the user ID from
        // the "user" preferences, and continues to UploadToService on this same thread only if
        // every write succeeds. Any failure posts findService_Fail and stops.
        if (!UploadDbManager.getInstance(mContext).initUptmpDb(true, strErr)) {
            handler.sendEmptyMessage(findService_Fail);
            return;
        }
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        String userId = preferences.getString("userId", "");
        for (int i = 0; i < submitList.size(); i++) {
            if (!UploadDbManager.getInstance(mContext).exportMissionToDb(submitList.get(i), userId, PubDef.getMD5(Common.getKey()), strErr)) {
                handler.sendEmptyMessage(findService_Fail);
                return;
            }
        }
        UploadToService();
    }

    /**
     * Adds the full-size and thumbnail bytes of every media in the export database to ossTotalSize
     * on top of its starting 10240. It then either uploads the media one at a time or, if none are
     * left, reports full progress and uploads the export database directly.
     */
    private void UploadToService() {
        ossTotalSize = 1024 * 10;
        ossFinishedSize = 0;
        ossFileIndex = 0;
        List<MissionMedia> uploadMedias = new ArrayList<>();
        if (!UploadDbManager.getInstance(mContext).getUploadMedia(uploadMedias, PubDef.getMD5(Common.getKey()), strErr)) {
            handler.sendEmptyMessage(Media_Fail);
            return;
        }
        for (int i = 0; i < uploadMedias.size(); i++) {
            if (uploadMedias.get(i) != null && uploadMedias.get(i).data != null) {
                ossTotalSize = ossTotalSize + uploadMedias.get(i).data.length;
            }
            if (uploadMedias.get(i) != null && uploadMedias.get(i).dataMini != null) {
                ossTotalSize = ossTotalSize + uploadMedias.get(i).dataMini.length;
            }
        }

        breakpoint = mApp.getAreaDbManager().getBreakpoint();
        // On a resume, media already marked sent (IsSuccess not 0) count toward ossFinishedSize
        // with both their data and thumbnail sizes, and are dropped from the list. Only media with
        // IsSuccess 0 are sent again.
        if (breakpoint != null && "1".equals(breakpoint)) {
            List<MissionMedia> mMedias = new ArrayList<>();
            for (int i = 0; i < uploadMedias.size(); i++) {
                if (uploadMedias.get(i) != null && uploadMedias.get(i).data != null && uploadMedias.get(i).IsSuccess != 0) {
                    ossFinishedSize = ossFinishedSize + uploadMedias.get(i).data.length;
                }
                if (uploadMedias.get(i) != null && uploadMedias.get(i).dataMini != null && uploadMedias.get(i).IsSuccess != 0) {
                    ossFinishedSize = ossFinishedSize + uploadMedias.get(i).dataMini.length;
                }
                if (uploadMedias.get(i).IsSuccess == 0) {
                    mMedias.add(uploadMedias.get(i));
                }
            }
            uploadMedias.clear();
            uploadMedias.addAll(mMedias);
        }
        // If the credential request fails, createOSSAndObs has already posted Oss_Fail, so the
        // null check below only returns.
        createOSSAndObs();
        if (uploadMedias.size() > 0) {
            if (ossAndOBS == null) {
                return;
            }
            uploadFileOssOrObs(uploadMedias, strErr);
        } else {
            // arg1 equal to arg2 shows the bar as full before the export database is sent.
            Message message = new Message();
            message.what = Upload_Speed;
            message.arg2 = ossTotalSize;
            message.arg1 = ossTotalSize;
            handler.sendMessage(message);
            UploadFileService();
        }
    }

    /**
     * Asks the server for upload credentials into a local ApplyOss and builds a new OSSAndOBS from
     * them. On failure it logs, sets ossAndOBS to null and posts Oss_Fail, so callers must check
     * for null.
     */
    private void createOSSAndObs() {
        PubDef.ApplyOss applyOss = new PubDef.ApplyOss();
        if (!mApp.getSurveyLogic().getapplyOSS(applyOss, strErr)) {
            LogManager.saveErrLog(mContext, "获取OSS失败：" + strErr);
            ossAndOBS = null;
            handler.sendEmptyMessage(Oss_Fail);
            return;
        }
        // 取到凭证后创建上传对象
        ossAndOBS = new OSSAndOBS(TaskSubmitActivity.this, applyOss);
    }

    /**
     * 遍历待提交图斑，向服务端查询已被确认的图斑
     */
    private void findServiceMissionID() {
        mProgressDialog.setTitle("数据校验中…");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Builds "taskCode#id" entries joined by commas; for example, missions 11 and 12
                // of task T1 give "T1#11,T1#12" once the trailing comma is removed.
                StringBuffer ycsIds = new StringBuffer();
                for (int i = 0; i < submitMissions.size(); i++) {
                    ycsIds.append(submitMissions.get(i).taskCode + "#" + submitMissions.get(i).id);
                    ycsIds.append(",");
                }
                if (ycsIds.length() > 0) {
                    ycsIds.deleteCharAt(ycsIds.length() - 1);
                }
                ycsIdList = new ArrayList<>();
                // The server fills ycsIdList with confirmed IDs, and the result message lets the
                // handler continue on the main thread.
                if (!mApp.getSurveyLogic().findUploadMission(ycsIds.toString(), ycsIdList, mContext, strErr)) {
                    handler.sendEmptyMessage(findService_Fail);
                } else {
                    handler.sendEmptyMessage(findService_Success);
                }
            }
        });
    }

    /**
     * 校验图斑后，执行相应的展示、更新操作
     */
    private void setServiceMissionID() {
        // Matches each returned ID against the picked missions and lists their display codes in a
        // notice before continuing. With no returned IDs it goes straight to size counting.
        if (ycsIdList.size() > 0) {
            StringBuilder nullCode = new StringBuilder();
            List<Mission> KillList = new ArrayList<>();
            for (int j = 0; j < ycsIdList.size(); j++) {
                for (int i = 0; i < submitMissions.size(); i++) {
                    if (ycsIdList.get(j).equals(submitMissions.get(i).id)) {
                        KillList.add(submitMissions.get(i));
                        String showCode = WyjzUtil.getMissionShowBh(submitMissions.get(i));
                        // Keeps the notice short: a code is appended, with a comma if text is
                        // already there, while the total stays under 40 characters; otherwise "…"
                        // is appended instead. Example: with 36 characters listed, a 6-character
                        // code gives 42, so "…" is added.
                        if (nullCode.length() + showCode.length() < 40) {
                            if (nullCode.length() > 0) {
                                nullCode.append(",");
                            }
                        } else {
                            showCode = "…";
                        }
                        nullCode.append(showCode);
                        break;
                    }
                }
            }
            final LogoffDialog fourbtn_dialog = new LogoffDialog(this, "在你提交之前，图斑(" + nullCode.toString() + ")已被确认，本次提交后只接收调查附件信息！", "提示", 2);
            fourbtn_dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {

                // Confirm dismisses the notice and goes on to size counting; the cancel handler
                // does nothing.
                @Override
                public void setConfirm(LogoffDialog fourbtn_dialog) {
                    fourbtn_dialog.dismiss();
                    submitDialog();
                }

                @Override
                public void setcancel(LogoffDialog fourbtn_dialog) {
                }
            });
            fourbtn_dialog.setOperateStr(null, "继续上传");
            fourbtn_dialog.show();
            fourbtn_dialog.setWH(0.92, 0.38);
        } else {
            submitDialog();
        }
    }

    /**
     * 通过OSS上传多媒体文件，先传原文件，再传缩略图
     *
     * @param listMedia 上传的多媒体文件
     * @param strErr
     */
    private void UploadFileOss(final List<MissionMedia> listMedia, final StringBuffer strErr) {
        int mediaIsSuccess = UploadDbManager.getInstance(mContext).getMediaIsSuccess(listMedia.get(ossFileIndex).id, strErr);
        isSuccess = mediaIsSuccess;
        String contentType = "application/x-jpg";
        PutObjectRequest put;
        ObjectMetadata metadata;
        if (mediaIsSuccess == 0) {
            put = new PutObjectRequest(applyOss.bucket, listMedia.get(ossFileIndex).photoPath, listMedia.get(ossFileIndex).data);
            metadata = new ObjectMetadata();
            if (listMedia.get(ossFileIndex).type == 3) {
                metadata.setContentType("video/mpeg4");
                contentType = "video/mp4";
            }
            metadata.setContentType(contentType);
        } else if (mediaIsSuccess == 1) {
            put = new PutObjectRequest(applyOss.bucket, listMedia.get(ossFileIndex).photoPath.replace(".", "_min."), listMedia.get(ossFileIndex).dataMini);
            metadata = new ObjectMetadata();
            metadata.setContentType(contentType);
        } else {
            put = null;
            metadata = null;
        }
        put.setMetadata(metadata);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (isSuccess == 0) {
                    UploadDbManager.getInstance(mContext).updateMediaIsSuccess(listMedia.get(ossFileIndex).id, 1, strErr);
                    ossFinishedSize = ossFinishedSize + listMedia.get(ossFileIndex).data.length;
                } else if (isSuccess == 1) {
                    UploadDbManager.getInstance(mContext).updateMediaIsSuccess(listMedia.get(ossFileIndex).id, 2, strErr);
                    isSuccess = 2;
                    ossFinishedSize = ossFinishedSize + listMedia.get(ossFileIndex).dataMini.length;
                }
                Message message = new Message();
                message.what = Upload_Speed;
                message.arg1 = ossFinishedSize;
                message.arg2 = ossTotalSize;
                handler.sendMessage(message);
                if (isSuccess == 2) {
                    ossFileIndex++;
                }
                if (ossFileIndex < listMedia.size()) {
                    UploadFileOss(listMedia, strErr);
                } else if (ossFileIndex == listMedia.size()) {
                    UploadFileService();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                UploadDbManager.getInstance(mContext).updateMediaIsSuccess(listMedia.get(ossFileIndex).id, 0, strErr);
                if (clientException != null) {
                    strErr.append(clientException.getCause() != null ? clientException.getCause().getMessage() : clientException.getMessage());
                } else if (serviceException != null) {
                    strErr.append(serviceException.getMessage());
                }
                handler.sendEmptyMessage(Upload_Fail);
            }
        });
    }

    /**
     * 上传审核后到oss和obs
     *
     * @param mUplMediaList 上传的多媒体文件
     * @param strErr
     */
    private void uploadFileOssOrObs(final List<MissionMedia> mUplMediaList, final StringBuffer strErr) {
        // Uploads the media at ossFileIndex in two steps, reading its stage from the upload
        // database. Stage 0 sends the full data and stage 1 the thumbnail. The success callback
        // records the new stage and calls this method again, so each file takes two calls, and the
        // list is walked by these calls until UploadFileService runs.
        isSuccess = UploadDbManager.getInstance(mContext).getMediaIsSuccess(mUplMediaList.get(ossFileIndex).id, strErr);

        // Copies only id, type and path into a new MissionMedia and reloads its data and thumbnail
        // from the survey database before each send.
        MissionMedia missionMedia = new MissionMedia();
        missionMedia.id = mUplMediaList.get(ossFileIndex).id;
        missionMedia.type = mUplMediaList.get(ossFileIndex).type;
        missionMedia.photoPath = mUplMediaList.get(ossFileIndex).photoPath;
        if (!WyjzDbManager.getInstance(mContext).getMediaDataAndMini(missionMedia, PubDef.getMD5(Common.getKey()), strErr)) {
            LogManager.saveErrLog(mContext, "获取上传多媒体信息失败：" + strErr);
            handler.sendEmptyMessage(Media_Fail);
            return;
        }
        // 每上传400个文件重新创建一次上传对象
        if (ossFileIndex != 0 && ossFileIndex % 400 == 0 && isSuccess == 0) {
            ossAndOBS.uploadFinish();
            createOSSAndObs();
            if (ossAndOBS == null) {
                return;
            }
        }

        // The listener is replaced on each call, so each callback acts on the file at the current
        // ossFileIndex.
        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onSuccess() {
                boolean b = true;
                if (isSuccess == 0) {
                    b = UploadDbManager.getInstance(mContext).updateMediaIsSuccess(mUplMediaList.get(ossFileIndex).id, 1, strErr);
                    if (!b) {
                        LogManager.saveErrLog(mContext, "修改多媒体上传状态失败：" + strErr);
                    }
                    ossFinishedSize = ossFinishedSize + mUplMediaList.get(ossFileIndex).data.length;
                } else if (isSuccess == 1) {
                    b = UploadDbManager.getInstance(mContext).updateMediaIsSuccess(mUplMediaList.get(ossFileIndex).id, 2, strErr);
                    if (!b) {
                        LogManager.saveErrLog(mContext, "修改多媒体上传状态失败：" + strErr);
                    }
                    isSuccess = 2;
                    ossFinishedSize = ossFinishedSize + mUplMediaList.get(ossFileIndex).dataMini.length;
                }
                // The index moves and progress is posted only after the thumbnail (stage 2). After
                // the full data, the method runs again for the same file.
                if (isSuccess == 2) {
                    ossFileIndex++;

                    Message message = new Message();
                    message.what = Upload_Speed;
                    message.arg1 = ossFinishedSize;
                    message.arg2 = ossTotalSize;
                    handler.sendMessage(message);
                }
                // After the last file the index equals the list size, and the export database
                // upload starts.
                if (ossFileIndex < mUplMediaList.size()) {
                    uploadFileOssOrObs(mUplMediaList, strErr);
                } else if (ossFileIndex == mUplMediaList.size()) {
                    UploadFileService();
                }
            }

            @Override
            public void onFailure(String error) {
                // A failure resets the file to stage 0, so a resume sends both parts again, and
                // Upload_Fail sets the resume flag.
                boolean b = UploadDbManager.getInstance(mContext).updateMediaIsSuccess(mUplMediaList.get(ossFileIndex).id, 0, strErr);
                if (!b) {
                    LogManager.saveErrLog(mContext, "修改多媒体上传状态失败：" + strErr);
                }
                strErr.append(error);
                handler.sendEmptyMessage(Upload_Fail);
            }
        });

        // putByte's second argument selects the thumbnail; any stage other than 0 or 1 sends
        // nothing.
        if (isSuccess == 0) {
            ossAndOBS.putByte(missionMedia, false);
        } else if (isSuccess == 1) {
            ossAndOBS.putByte(missionMedia, true);
        }
    }

    /**
     * OSS上传成功后继续上传Sql库到服务器
     */
    private void UploadFileService() {//上传UPTMP.db文件

        // Sends UPTMP.db from the survey database folder to the server and posts Upload_Success or
        // Upload_Fail. It runs on the thread of its caller, which is either UploadToService or the
        // upload success callback.
        String uptmpPath = SurveyApp.WYJZ_DB_DIR_PATH + File.separator + "UPTMP.db";
        final File uptmpFile = new File(uptmpPath);

        if (mApp.getSurveyLogic().uploadMission(null, uptmpFile, null, strErr)) {
            handler.sendEmptyMessage(Upload_Success);
        } else {
            handler.sendEmptyMessage(Upload_Fail);
        }

    }

    /**
     * 是否继续上传未完成的数据
     */
    private void unfinishedDialog() {
        // Asks whether to resume an unfinished upload. Confirm repeats the online and network
        // checks, calls initUptmpDb with false instead of the true used by writeExportFile, and
        // runs UploadToService on a new thread, skipping the server check and the re-export.
        // Cancel stores "0", so the prompt stops appearing.
        final UnFinishedDialog unFinishedDialog = new UnFinishedDialog(mContext);
        unFinishedDialog.setCancelable(false);
        unFinishedDialog.setOnUnFinishedDialogListene(new UnFinishedDialog.OnUnFinishedDialogListener() {
            @Override
            public void setConfirm() {
                unFinishedDialog.dismiss();
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (!UploadDbManager.getInstance(mContext).initUptmpDb(false, strErr)) {
                    Toast.makeText(mContext, "打开导出库异常: " + strErr.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The upload dialog is queued before the thread starts, so progress messages find
                // it.
                handler.sendEmptyMessage(Show_Dialog);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UploadToService();
                    }
                }).start();
            }

            @Override
            public void setcancel() {
                unFinishedDialog.dismiss();
                breakpoint = "0";
                mApp.getAreaDbManager().updteBreakpoint(breakpoint);
            }
        });

        unFinishedDialog.show();
        unFinishedDialog.setWH(0.85, 0.24);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialogs and closes the export database before the activity is removed
        // from the collector.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        UploadDbManager.getInstance(TaskSubmitActivity.this).closeUPTMPDb(strErr);

        ActivityCollector.removeActivity(this);
    }

}
