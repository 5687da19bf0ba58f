/*
 * Bottom-anchored dialog that works out which mission records of a task need loading or reloading,
 * then downloads them on a background thread, saves each one to the local database, reports the
 * saved ids back, stores the load time and broadcasts "mission.load". setTask starts the check and
 * must run after the dialog has been shown, because onCreate binds the views it writes to. The
 * check fills the id lists, the state button then calls downloadMission, which fills
 * mLoadMissionList and mSavedMissionIds; these two lists drive the progress bar. Network and
 * database calls run through ThreadUtil sub-threads, and every view change is posted back to the
 * UI thread. canMissionClose blocks closing while a download runs.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DataLoadDialog extends BaseDialog {
    private static final String TAG = "DataLoadDialog";

    private static final int START_DOWNLOAD = 1;//采样点开始下载
    private static final int DOWNLOADING_SD = 2;
    private static final int IMPORT_ZZBG = 12;
    private static final int IMPORT_TBJT_FAIL = 13;
    public static final int IMPORT_TBJT = 14;
    public static final int DOWNLOAD_TBJT_SUCCESS = 15;
    public static final int DOWNLOAD_TBJT_SUCCESS_ALL = 16;//自动下载底图底数全部成功

    private static final int DOWNLOAD_SD_Success = 8;
    private static final int DOWNLOAD_SD_fail = 9;
    /**
     * Labels shown on missionStateTv; mInitState is set to either LOAD or RELOAD after the check
     * finishes.
     */
    private static final String LOAD = "加载";
    private static final String LOADING = "加载中";
    private static final String PAUSE = "暂停";
    private static final String FINISH = "完成";
    private static final String RELOAD = "重新下载";
    private static final String CONTINUE = "继续";
    private static final String UPDATE = "更新";

    private static final int STATUS_NONE = 0;
    private static final int STATUS_LOAD = 1;
    private static final int STATUS_RELOAD = 2;
    private static final int STATUS_UPDATE = 3;

    /**
     * Share of the progress bar given to the fetch step; the save step fills the other 80, so
     * progress runs from 20 to 100.
     */
    private static final int MISSION_DOWNLOAD_PERCENT = 20;

    private Context mContext;
    private SurveyApp mApp;
    private DecimalFormat df = new DecimalFormat("#0.00");
    private Task mTask;

    private TextView cancleBtn;

    private ProgressBar missionLoadingPb;

    private TextView missionStateTv;
    private TextView missionProgressTv;
    private ProgressBar missionPb;

    private View tbjtView;
    private TextView tbjtStateTv;
    private TextView tbjtProgressTv;
    private ProgressBar tbjtPb;
    private ProgressBar tbjtLoadingPb;
    private View tbjtDividerView;
    private TextView taskNameTv;

    /**
     * Set false when downloadMission starts and true only in the result runnable on the UI thread;
     * the back key, outside touch and the cancel button all check it.
     */
    private boolean canMissionClose = true;//任务下载中，不允许closeDialog

    @Override
    public void dismiss() {
        // Clears the download flag so that it does not stay set after the dialog goes away.
        if (this.isTbjtDownloading) {
            this.isTbjtDownloading = false;
        }
        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canMissionClose) {
                dismiss();
            } else {
                ToastUtil.showMsg(mContext, "数据正在下载中，请勿关闭！");
            }
        }

        return false;
    }

    /**
     * Not a Dialog override; it applies the same close guard as the back key and the cancel button
     * for whoever calls it.
     */
    public void onTouchOutside() {
        if (canMissionClose) {
            dismiss();
        } else {
            ToastUtil.showMsg(mContext, "数据正在下载中，请勿关闭！");
        }
    }

    public DataLoadDialog(Context context, SurveyApp app) {
        super(context, R.style.dialog_default_style);

        this.mContext = context;
        this.mApp = app;

        // Runs before onCreate, so the no-title feature is requested before setContentView, as the
        // window requires.
        init();
    }

    /**
     * Removes the title, docks the window at the bottom, drops decor padding and makes it full
     * width with wrap-content height.
     */
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_dataload);
        // Views must be bound before initClick, because it attaches listeners to those fields.
        initView();
        initClick();
    }

    private void initView() {
        taskNameTv = findViewById(R.id.dlg_task_area_name);

        cancleBtn = (TextView) findViewById(R.id.dlg_dataload_cancel);

        missionPb = (ProgressBar) findViewById(R.id.dlg_dataload_mission_pb);
        missionProgressTv = (TextView) findViewById(R.id.dlg_dataload_mission_progress);
        missionStateTv = (TextView) findViewById(R.id.dlg_dataload_mission_state);
        missionLoadingPb = findViewById(R.id.dlg_dataload_mission_loading);

        tbjtPb = (ProgressBar) findViewById(R.id.dlg_dataload_tbjt_pb);
        tbjtProgressTv = (TextView) findViewById(R.id.dlg_dataload_tbjt_progress);
        tbjtStateTv = (TextView) findViewById(R.id.dlg_dataload_tbjt_state);
        tbjtLoadingPb = findViewById(R.id.dlg_dataload_tbjt_loading);
        tbjtView = findViewById(R.id.dlg_dataload_tbjt);
        tbjtDividerView = findViewById(R.id.dlg_dataload_tbjt_divider);
        // The tbjt section, its divider and its spinner start hidden.
        tbjtView.setVisibility(View.GONE);
        tbjtDividerView.setVisibility(View.GONE);
        tbjtLoadingPb.setVisibility(View.GONE);
        tbjtStateTv.setVisibility(View.VISIBLE);
    }

    private void initClick() {
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canMissionClose) {
                    dismiss();
                } else {
                    ToastUtil.showMsg(mContext, "数据正在下载中，请勿关闭！");
                }
            }
        });

        missionStateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the online and network checks at click time, because either may have
                // changed since initMissionData ran.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                downloadMission();
            }
        });

        tbjtStateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                tbjtOperate();
            }
        });
    }

    /**
     * mNeedLoadMissionIds is what downloadMission sends; it is built from the database update ids
     * plus the server's new ids, or from the full task id list when both are empty.
     */
    private List<String> mNeedLoadMissionIds = new ArrayList<>();//需要加载/更新任务底数的底数ID列表
    private List<String> mNewMissionIds = new ArrayList<>();//新增的底数列表
    private List<String> mUpdateMissionIds = new ArrayList<>();//需要更新的外业任务ID
    private List<Mission> mLoadMissionList = new ArrayList<>();

    /**
     * Decides whether the state button offers LOAD, RELOAD or nothing. Example: 2 ids needing
     * update and 0 new ids leave 2 ids, so the button becomes an enabled LOAD at 0%; 0 and 0
     * trigger the full list fetch, and if that returns 5 ids, the button becomes RELOAD at 100%.
     */
    private void initMissionData() {
        mNeedLoadMissionIds.clear();
        mNewMissionIds.clear();
        mUpdateMissionIds.clear();

        // When offline or without a network, the button is reset and disabled and no lookup is
        // started.
        if (!mApp.isOnlineLogin()) {
            missionLoadingPb.setVisibility(View.GONE);
            missionStateTv.setVisibility(View.VISIBLE);
            missionProgressTv.setText("");
            missionPb.setProgress(0);
            missionStateTv.setText(LOAD);
            missionStateTv.setEnabled(false);
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            missionLoadingPb.setVisibility(View.GONE);
            missionStateTv.setVisibility(View.VISIBLE);
            missionProgressTv.setText("");
            missionPb.setProgress(0);
            missionStateTv.setText(LOAD);
            missionStateTv.setEnabled(false);
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        missionLoadingPb.setVisibility(View.VISIBLE);
        missionStateTv.setVisibility(View.GONE);

        //获取任务底数需要下载/更新的ID
        initMissionUpdateData();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                //获取任务最新底数信息
                m_bResult = mApp.getSurveyLogic().getMyTaskNewMissionIdList(mTask.getCode(), mNewMissionIds, mStrErr);
                if (!m_bResult) {
                    Log.e(TAG, "run: " + mStrErr);
                }

                mNeedLoadMissionIds.addAll(mNewMissionIds);

                Runnable runnable;
                // An empty list means nothing is new or stale; the full id list is then fetched
                // only to tell "already loaded" (RELOAD) from "task has no missions" (disabled
                // LOAD).
                if (mNeedLoadMissionIds.size() == 0) {
                    m_bResult = mApp.getSurveyLogic().getMyTaskMissionIdList(mTask.getCode(), mNeedLoadMissionIds, mStrErr);
                    if (!m_bResult) {
                        Log.e(TAG, "run: " + mStrErr);
                    }

                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            missionLoadingPb.setVisibility(View.GONE);
                            missionStateTv.setVisibility(View.VISIBLE);
                            if (mNeedLoadMissionIds.size() == 0) {
                                missionStateTv.setText(LOAD);
                                missionStateTv.setEnabled(false);
                                missionPb.setProgress(0);
                                missionProgressTv.setText("");
                            } else {
                                mInitState = RELOAD;
                                missionStateTv.setText(RELOAD);
                                missionStateTv.setEnabled(true);
                                missionPb.setProgress(100);
                                missionProgressTv.setText("100%");
                            }
                        }
                    };
                } else {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            missionLoadingPb.setVisibility(View.GONE);
                            missionStateTv.setVisibility(View.VISIBLE);

                            mInitState = LOAD;

                            missionStateTv.setText(LOAD);

                            missionStateTv.setEnabled(true);
                            missionPb.setProgress(0);
                            missionProgressTv.setText("");
                        }
                    };
                }

                ThreadUtil.runOnUiThread(runnable);
            }
        });
    }

    /**
     * 获取任务底数需要下载/更新的ID
     */
    private void initMissionUpdateData() {
        // On database failure nothing is added to the need-load list and the error is only logged.
        if (WyjzDbManager.getInstance(mContext) != null
                && WyjzDbManager.getInstance(mContext).getNeedUpdateMissionIdListFromDb(mTask.getCode(), mUpdateMissionIds, mStrErr)) {
            mNeedLoadMissionIds.addAll(mUpdateMissionIds);
        } else {
            Log.e(TAG, "initMissionUpdateData: " + mStrErr);
        }
    }

    private List<String> mSavedMissionIds = new ArrayList<String>();
    private long mLoadTime = 0;

    /**
     * Returns 0 until a download has saved at least one mission and the database accepted the
     * time; setTask resets it to 0.
     */
    public long getLoatTime() {
        return mLoadTime;
    }

    /**
     * Shared error output buffer passed to logic and database calls on both threads; its text ends
     * up in logs and the failure toast.
     */
    private StringBuffer mStrErr = new StringBuffer();
    private boolean m_bResult = false;
    private String mInitState;

    private void downloadMission() {
        // Closing is blocked before the sub-thread starts, so it cannot be dismissed mid-download.
        canMissionClose = false;
        missionStateTv.setText(LOADING);
        missionStateTv.setEnabled(false);
        ThreadUtil.runOnSubThreadC(new Runnable() {

            @Override
            public void run() {
                //根据任务Id下载底数
                boolean loaded = mApp.getSurveyLogic()
                        .getMissionInfoById(mNeedLoadMissionIds, mLoadMissionList, mStrErr);

                Runnable runnable;

                if (loaded) {//成功
                    // A fresh saved list makes the first progress post show 20%, since 0 of n
                    // saved gives 0 plus 20.
                    mSavedMissionIds = new ArrayList<String>();

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTbDownloadProgress();
                        }
                    });

                    // Stays 0 unless at least one save succeeds; otherwise it ends as the
                    // timestamp of the last successful save.
                    long loadTime = 0;
                    //保存到数据库
                    for (Mission m : mLoadMissionList) {
                        //保存每个底数
                        if (WyjzDbManager.getInstance(mContext) != null
                                && WyjzDbManager.getInstance(mContext).saveDownloadMissionInfoToDb(m, mStrErr)) {
                            // Only successful saves are counted and reported back; failed ones are
                            // skipped without logging.
                            mSavedMissionIds.add(m.id);

                            loadTime = System.currentTimeMillis();

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateTbDownloadProgress();
                                }
                            });
                        }
                    }

                    // Reports whatever was saved, even an empty list; a failed report is only
                    // logged.
                    if (!mApp.getSurveyLogic().feedbackDownloadedTask(mSavedMissionIds, mStrErr)) {
                        Log.e(TAG, mStrErr.toString());
                    }

                    // The broadcast is sent whenever something was saved, even if storing the load
                    // time in the database failed.
                    if (loadTime > 0) {
                        //保存加载时间
                        if (WyjzDbManager.getInstance(mContext) != null
                                && WyjzDbManager.getInstance(mContext).updateTaskLoadTime(mTask.getCode(), loadTime, mStrErr)) {
                            mLoadTime = loadTime;
                        } else {
                            Log.e(TAG, "run: " + mStrErr);
                        }
                        missionNumChanged();
                    }

                    // The UI shows 100% and FINISH whenever the fetch succeeded, regardless of how
                    // many saves went through.
                    runnable = new Runnable() {

                        @Override
                        public void run() {
                            canMissionClose = true;

                            missionPb.setProgress(100);
                            missionProgressTv.setText("100%");
                            missionStateTv.setText(FINISH);
                            missionStateTv.setEnabled(false);
                        }
                    };
                } else {//失败
                    // On fetch failure closing is allowed again and LOAD is re-enabled so the user
                    // can retry.
                    runnable = new Runnable() {

                        @Override
                        public void run() {
                            canMissionClose = true;
                            ToastUtil.showMsg(mContext, "任务数据加载失败："+String.valueOf(mStrErr));
                            missionStateTv.setText(LOAD);
                            missionStateTv.setEnabled(true);
                        }
                    };
                }

                ThreadUtil.runOnUiThread(runnable);
            }
        });
    }

    private boolean isTbjtDownloading = false;//是否正在下载

    /**
     * Resets the load time and close guard first; a null task stops there without touching views.
     * A non-null task writes to taskNameTv, so the dialog must already be shown.
     */
    public void setTask(Task task) {
        this.mTask = task;
        mLoadTime = 0;
        canMissionClose = true;

        if (task == null) {
            return;
        }

        taskNameTv.setText(Common.getTaskShowName(task));

        initMissionData();

    }

    private void missionNumChanged() {
        // Signals listeners for the "mission.load" action that the local mission data changed.
        mContext.sendBroadcast(new Intent("mission.load"));
    }


    private void checkTbjtLoadStatus() {
    }

    private void initTbjtLoadStatus() {
    }

    protected void tbjtOperate() {
    }

    private void downloadTbjt() {
    }

    /**
     * Posted runnables read the list sizes when they run, not when posted. Example: 3 of 4 saved
     * gives 3 * 80.0 / 4 = 60, plus 20 = 80%. With an empty mLoadMissionList, 0.0 / 0 is NaN and
     * the int cast yields 0%.
     */
    private void updateTbDownloadProgress() {
        int percent = (int) ((mSavedMissionIds.size() * 80.0) / mLoadMissionList.size() + MISSION_DOWNLOAD_PERCENT);
        missionPb.setProgress(percent);
        missionProgressTv.setText(percent + "%");
    }
}
