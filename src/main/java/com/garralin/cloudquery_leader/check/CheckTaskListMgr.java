package com.garralin.cloudquery_leader.check;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.check.adapter.CheckTaskAdapter;
import com.garralin.cloudquery_leader.check.bean.CheckTaskBean;
import com.garralin.cloudquery_leader.cloud.adapter.RecyclerTaskListAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UpdateApkUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog2;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Task list screen shown inside the UIManager container. In approval mode it lists the user's
 * approval tasks from the server; otherwise it shows the current workspace summary. The message
 * badge and the user avatar are kept in sync through app-local broadcasts.
 */
public class CheckTaskListMgr extends BaseUIMgr {
    private TextView top_msgnum_tv;
    private ViewGroup mDailyTaskListLayout;
    private ImageView top_user_iv, top_map_iv, iv_setting;
    private View top_search;
    private View top_user;
    private RecyclerView task_recyclerview;
    private View see_all_view;
    private View task_list_top_back;
    private GwEditText et_search;

    private boolean mIsChecked;

    private LinearLayout wholeLoading;

    //最近任务
    private View latest_view;
    private TextView latest_time_tv;
    private View latest_summary_view;
    private TextView latest_name_tv;
    private TextView latest_mynum_tv;
    private TextView latest_weinum_tv;
    private View latest_none_view;

    private View load_view;
    private View load_new_view;

    private boolean isNew = true;

    private ProgressDialog mProgress;

    private StringBuffer strErr = new StringBuffer();

    //当前工作空间
    private TaskBiz currentBiz;

    //我的业务列表
    private List<CheckTaskBean> bizList;
    private CheckTaskAdapter taskAdapter;
    private RecyclerTaskListAdapter taskListAdapter;
    private TaskGroup taskGroup;
    private String searchKey;

    private String apkUrl;

    private UserImgUpdateReceiver mUserImgUpdateReceiver;
    private CurrentBizChangeReceiver mCurrentBizChangeReceiver;
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;

    private CompositeDisposable compositeDisposable;
    private long backTime = 0l;
    private int msgNum = 0;

    public CheckTaskListMgr(Context ctx, ViewGroup container, UIManager uim) {
        super(ctx, container, uim);
    }

    @Override
    protected boolean isVisible() {
        return mDailyTaskListLayout != null && mDailyTaskListLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Creates the folder for the given project under the daily-task directory if needed, then
     * points the snapshot path at it.
     */
    private void creatPrjDir(String newPrjName) {
        File dFile = new File(SurveyApp.DAILYTASK_DIR_PATH);
        File f = new File(dFile.getAbsolutePath() + File.separator + newPrjName);
        if (!f.exists()) {
            f.mkdirs();
        }
        FileUtils.setSnap_Path(f.getAbsolutePath());
    }

    ProgressDialog mProgressDialog;

    /**
     * 是否是审批端
     *
     * @param isChecked
     */
    public void showLayout(boolean isChecked) {
        super.showLayout();
        mIsChecked = isChecked;
        // The progress dialog is created only in this overload and kept across shows.
        // initCheckList depends on it being non-null.
        if (mProgressDialog==null){
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog,0);
        }
        // addLayout must run before initData. On first show it inflates the views, and through
        // initUI and refreshMsgView it creates bizList and taskAdapter, which initCheckList then
        // fills and notifies.
        addLayout();
        initData();
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        mIsChecked = false;
        addLayout();
        initData();
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    public void showLayout(TaskGroup taskGroup) {
        super.showLayout();
        mIsChecked = false;
        this.taskGroup = taskGroup;
        addLayout();
        initData();
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    @Override
    public void showLayoutFromStack() {
        // Returning from the back stack only re-attaches or re-shows the layout. No data is
        // reloaded.
        addLayout();
    }


    private void getMyBizDataFromDb() {

    }

    /**
     * Approval mode loads only the server approval list; otherwise it loads the current workspace
     * and resets the business list.
     */
    private void initData() {
        if (mIsChecked) {
            initCheckList();
        } else {
            initCurrentBizData();
            initMyBizData();
        }
    }

    /**
     * 获取工作空间布局
     */
    private void initUI() {
        mDailyTaskListLayout = (ViewGroup) mInflater.inflate(R.layout.check_task_list_layout, null);

        //top
        task_list_top_back = mDailyTaskListLayout.findViewById(R.id.task_list_top_back);
        top_user = mDailyTaskListLayout.findViewById(R.id.task_list_top_friends_circle);
        top_user_iv = mDailyTaskListLayout.findViewById(R.id.task_list_top_iv_friend_circle);
        top_msgnum_tv = mDailyTaskListLayout.findViewById(R.id.task_list_top_tv_msg_num);

        top_search = mDailyTaskListLayout.findViewById(R.id.task_list_top_search);
        top_map_iv = mDailyTaskListLayout.findViewById(R.id.task_list_top_map);


        et_search = mDailyTaskListLayout.findViewById(R.id.task_list_top_searchkey);
        iv_setting = mDailyTaskListLayout.findViewById(R.id.task_list_top_setting);

        latest_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest);
        latest_time_tv = mDailyTaskListLayout.findViewById(R.id.task_list_latest_time_tv);
        latest_summary_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest_summary);
        latest_name_tv = mDailyTaskListLayout.findViewById(R.id.task_list_latest_name_tv);
        latest_mynum_tv = mDailyTaskListLayout.findViewById(R.id.task_list_latest_mynum_tv);
        latest_weinum_tv = mDailyTaskListLayout.findViewById(R.id.task_list_latest_weinum_tv);
        latest_none_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest_none);


        see_all_view = mDailyTaskListLayout.findViewById(R.id.task_list_seeall);

        task_recyclerview = mDailyTaskListLayout.findViewById(R.id.task_list_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        task_recyclerview.setLayoutManager(layoutManager);

        load_view = mDailyTaskListLayout.findViewById(R.id.task_list_load);
        load_new_view = mDailyTaskListLayout.findViewById(R.id.task_list_load_new);
        wholeLoading = mDailyTaskListLayout.findViewById(R.id.whole_loading);


        initClick();
        initBroadcast();
        refreshUserImg();
        refreshMsgView();
    }

    private void initCheckList() {
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        // Runs the approval-task query off the UI thread and shows a blocking progress dialog
        // meanwhile. bizList is cleared and refilled in place rather than replaced, because
        // taskAdapter holds the same list instance created in initMyBizData. The list refill and
        // view refresh then run back on the UI thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final StringBuffer err = new StringBuffer();
                final List<CheckTaskBean> list = new ArrayList<>();
                // A null searchKey is sent as an empty string, so the first load before any typing
                // queries with no filter.
                mApp.getSurveyLogic().taskGetMyApprovalTask(list, 1, searchKey == null ? "" : searchKey, err);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips touching the dialog and views once the activity is finishing,
                        // since the query may return after the screen has gone.
                        if (!((Activity) mContext).isFinishing()) {
                            mProgressDialog.dismiss();
                            if (taskAdapter == null) {
                                return;
                            }
                            if (bizList == null) {
                                bizList = new ArrayList<>();
                            } else {
                                bizList.clear();
                            }
                            bizList.addAll(list);
                            task_recyclerview.setVisibility(bizList.size() == 0 ? View.GONE : View.VISIBLE);
                            taskAdapter.notifyDataSetChanged();
                            if (err.length() > 0) {
                                ToastUtil.showMsg(mContext, err.toString());
                            }
                        }
                    }
                });
            }
        });

    }

    @Override
    public void backBtnClick() {
        // Tears the screen down before the base back handling, then returns to the map.
        destroyLayout();
        super.backBtnClick();
        ((MainActivity) mContext).showMap();
    }

    /**
     * 添加布局到父布局
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskListLayout)) {
            if (null == mDailyTaskListLayout) {
                initUI();
            }
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            mUiContainer.addView(mDailyTaskListLayout, param);
        } else {
            mDailyTaskListLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void destroyLayout() {
        if (null != mDailyTaskListLayout) {
            mUiContainer.removeView(mDailyTaskListLayout);
            mDailyTaskListLayout = null;
            if (compositeDisposable != null) {
                compositeDisposable.dispose();
            }
        }
        bizList = null;
        taskAdapter = null;
        taskListAdapter = null;
        isNew = true;
        unregistBroadcast();
        searchKey = null;
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        taskGroup = null;
    }

    @Override
    public void hiddenLayout() {
        if (null != mDailyTaskListLayout) {
            mDailyTaskListLayout.setVisibility(View.GONE);
        }
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
    }

    class UserImgUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUserImg();
        }
    }


    private void initClick() {
        //返回
        task_list_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        //搜索
        top_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInputFromWindow(et_search);
            }
        });

        // In approval mode, every text change triggers a new server query with the trimmed text,
        // so typing "ab" sends two requests.
        et_search.addTextChangedListener(new EditAfterTextChangedListenter() {
            @Override
            public void afterTextChanged(Editable s) {
                searchKey = s.toString().trim();
                if (mIsChecked) {
                    initCheckList();
                }
            }
        });

    }

    /**
     * Sums unread counts from the chat and user databases and caps the badge at 99. For example,
     * 97 unread plus 5 pending friend requests shows 99, not 102. Friend requests are fetched only
     * while the total is below 99, because the badge is already full otherwise. The business list
     * is reset at the end.
     */
    public void refreshMsgView() {
        msgNum = ChatDbManager.getInstance(mContext).getAllMessageNumFromDb();
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNum(1, strErr);
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(2, strErr);
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(3, strErr);
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNum(6, strErr);
        if (msgNum > 0) {
            if (msgNum > 99) {
                msgNum = 99;
            }
            ShortcutBadger.applyCount(mContext, msgNum);
        } else {
            ShortcutBadger.applyCount(mContext, 0);
        }
        if (msgNum < 99) {
            getReqFriNum();
        }
        initMyBizData();
    }

    /**
     * 通讯录角标
     */
    private void getReqFriNum() {
        if (!mApp.isOnlineLogin()) {
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        final List<Personal> reqPersonalList = new ArrayList<>();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                if (mApp.getSurveyLogic().getWaitApplyFriendListFromServer(reqPersonalList, strErr)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<Personal> reqPers = new ArrayList<>();
                            for (Personal personal : reqPersonalList) {
                                if (personal.getFriendApplyStatus() == 0) {
                                    reqPers.add(personal);
                                }
                            }
                            msgNum += reqPers.size();

                            if (msgNum > 99) {
                                msgNum = 99;
                            }
                            if (msgNum > 0) {
                                ShortcutBadger.applyCount(mContext, msgNum);
                            } else {
                                ShortcutBadger.applyCount(mContext, 0);
                            }
                        }
                    });

                }
            }
        });

    }


    //获取当前空间
    private void initCurrentBizData() {
        currentBiz = GalleryDbManager.getInstance(mContext).getCurrentBizFromDb(strErr);
        refreshCurrentBizView();
    }

    private void initMyBizData() {
        if (bizList == null) {
            bizList = new ArrayList<>();
        } else {
            bizList.clear();
        }
        if (taskAdapter == null) {
            taskAdapter = new CheckTaskAdapter(bizList, mContext);
            taskAdapter.setOnItemClickListener(new CheckTaskAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(CheckTaskBean bean, int position) {
                    loadCheckList(bean, 0);
                }

                @Override
                public void onSubmitClick(CheckTaskBean bean, int position) {
                    loadCheckList(bean, position);
                }
            });
            task_recyclerview.setAdapter(taskAdapter);
        } else {
            taskAdapter.notifyDataSetChanged();
        }
    }

    private void initBroadcast() {
        mUserImgUpdateReceiver = new UserImgUpdateReceiver();
        registerAppReceiver(mUserImgUpdateReceiver, new IntentFilter("user.img.update"));
        mCurrentBizChangeReceiver = new CurrentBizChangeReceiver();
        registerAppReceiver(mCurrentBizChangeReceiver, new IntentFilter("current.biz.change"));
        mUploadBroadcastReceiver = new TaskUploadBroadcastReceiver();
        registerAppReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));
        mAddBroadcastReceiver = new TaskAddBroadcastReceiver();
        registerAppReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists only from Android 13 (API 33). It keeps these app-internal
        // broadcasts from being delivered by other apps. Older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * 刷新个人中心头像
     */
    private void refreshUserImg() {
        if (!TextUtils.isEmpty(mApp.getUserImgUrl())) {
            Glide.with(mContext).load(mApp.getUserImgUrl()).apply(mApp.getMapUserImgOption()).into(top_user_iv);
        }
    }


    /**
     * 取当前任务信息
     */
    private void refreshCurrentBizView() {
        // With no current biz, the previous texts stay as they were. The two counts come from the
        // same gallery query with type arguments 9 and 0.
        if (currentBiz != null) {
            latest_name_tv.setText(StringUtil.getString(currentBiz.getName(), ""));
            int num = GalleryDbManager.getInstance(mContext).getBizGalleryNumFromDb(currentBiz, 9, strErr);
            latest_mynum_tv.setText(num + "");
            int num1 = GalleryDbManager.getInstance(mContext).getBizGalleryNumFromDb(currentBiz, 0, strErr);
            latest_weinum_tv.setText(num1 + "");
        }
    }

    class CurrentBizChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switches the current workspace only when the broadcast id differs from the current
            // one. A null currentBiz counts as different. On failure the stored current biz is
            // unchanged and the error is only logged.
            String bizId = intent.getStringExtra("bizId");
            if (null == currentBiz || !StringUtil.getString(currentBiz.getId(), "").equals(bizId)) {
                if (GalleryDbManager.getInstance(mContext).setCurrentBizId(bizId, strErr)) {
                    initCurrentBizData();
                } else {
                    Log.e("haha", "onReceive: " + strErr);
                }
            }
        }
    }


    class TaskUploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Upload broadcasts without a "bizid" extra are ignored. Any other upload broadcast
            // reloads the whole list.
            String bizId = intent.getStringExtra("bizid");
            if (TextUtils.isEmpty(bizId)) {
                return;
            }
            refreshData();
        }
    }

    class TaskAddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    }

    /**
     * Reloads using whichever mode mIsChecked was last set to.
     */
    public void refreshData() {
        initData();
    }

    private void unregistBroadcast() {
        if (mUserImgUpdateReceiver != null) {
            mContext.unregisterReceiver(mUserImgUpdateReceiver);
            mUserImgUpdateReceiver = null;
        }
        if (mCurrentBizChangeReceiver != null) {
            mContext.unregisterReceiver(mCurrentBizChangeReceiver);
            mCurrentBizChangeReceiver = null;
        }
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
    }

    public void showSoftInputFromWindow(EditText editText) {
        // The field is made focusable and focused first, because showSoftInput only opens the
        // keyboard for the view that has input focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    public void installApk() {
        PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
        apkInfo.path = apkUrl;
        UpdateApkUtil.downOtherFile(apkInfo, mContext);
    }

    //android8.0安装设置
    public void setInstallPermission() {
        // From Android 8.0 (API 26), installing an APK needs the per-app "install unknown apps"
        // permission. Without it, the user is sent to settings and no download starts in this
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //先获取是否有安装未知来源应用的权限
            boolean haveInstallPermission = mContext.getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {//没有权限
                toInstallPermissionSettingIntent();
            } else {
                installApk();
            }
        } else {
            installApk();
        }
    }


    //弹框提示
    private void showIsInstall(String message, final String path) {
        LogoffDialog2 dialog = new LogoffDialog2(mContext, message, "温馨提示", 2);
        dialog.setOperateStr("取消", "下载");
        dialog.setOnDialogListener(new LogoffDialog2.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog2 view) {
                // The dialog closes first; then the path and the network are checked before apkUrl
                // is stored, because installApk reads apkUrl rather than a parameter.
                view.dismiss();
                if (TextUtils.isEmpty(path)) {
                    ToastUtil.showMsg(mContext, "下载失败，下载地址为空！");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                apkUrl = path;
                setInstallPermission();
            }

            @Override
            public void setcancel(LogoffDialog2 view) {
                view.dismiss();
            }
        });
        dialog.show();
        dialog.setWidth(0.85);
    }

    //8.0未知来源应用获取权限-跳转
    private void toInstallPermissionSettingIntent() {
        // Opens this package's own unknown-sources settings page. The result comes back to the
        // activity with request code 2222.
        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        ((Activity) mContext).startActivityForResult(intent, 2222);
    }


    // 加载布局
    private void loadCheckList(CheckTaskBean bean, int status) {
        hiddenLayout();
        mUiMgr.getCheckListMgr().showLayout(bean, status);
    }


}
