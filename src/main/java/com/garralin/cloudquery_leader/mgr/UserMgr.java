/*
 * Drives the user page of the main activity: it inflates the page on first show, wires each entry
 * to an activity, a toast or a background task, and removes the page when the user goes back to
 * the map. Showing the page recounts unread system messages and chat messages, then adds pending
 * friend requests fetched from the server to the chat badge. Cloud sync runs in two phases.
 * getAllClouds fetches the cloud list on a worker thread and posts SERVER_GET_ALL_CLOUD to
 * mHandler, whose handling stores the list and starts synCloud. synCloud downloads and imports
 * each cloud on another worker while updateProgress reports on the UI thread.
 */
package com.garralin.cloudquery_leader.mgr;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.AboutActivity;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.LoginActivity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.ModifyPwdActivity;
import com.garralin.cloudquery_leader.PersonInfoActivity;
import com.garralin.cloudquery_leader.PersonQRActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.activity.QueryConfigActivity;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.dataload.DailyTaskLoadActivity;
import com.garralin.cloudquery_leader.help.HelpActivity;
import com.garralin.cloudquery_leader.message.MessageActivity;
import com.garralin.cloudquery_leader.repository.FileDisplayActivity;
import com.garralin.cloudquery_leader.repository.RepositoryActivity;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.QRDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.garralin.cloudquery_leader.workmate.SearchPersonalActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * User page manager plugged into the UIManager stack through the BaseUIMgr hooks addLayout,
 * showLayout, showLayoutFromStack, hiddenLayout, destroyLayout and backBtnClick. Its views exist
 * only while userLayout is non-null, and every click handler is attached by initClick right after
 * inflation.
 */
public class UserMgr extends BaseUIMgr {
    private final static String TAG = "UserMgr";
    /**
     * Root of the inflated page. Null before the first show and again after destroyLayout, which
     * is how addLayout and isVisible tell whether the page exists.
     */
    private ViewGroup userLayout;

    private View userView;
    private View backView;
    private View addWorkmateView;
    private TextView usernameTv;
    private TextView useridTv;
    private View copyUseridTv;

    private LinearLayout userModifypwd;
    private TextView new_tv_message;
    private View msgNewView;
    private LinearLayout userMytask;
    private LinearLayout userOfflinetianmap;
    private LinearLayout userMyworkgroup;

    private View tempTaskView;
    private View msgView;
    private TextView tv_msg_num;
    private View videoAppointView;
    private View configView;
    private View synCloudView;
    private View restoreView;
    private View qrView;
    private View helpView;
    private View aboutView;
    private TextView user_messsage_tv;
    private Button bt_new;
    private View logoffView;
    private View userQrView;
    private View userManual;
    private View taskDataLoadView;
    private View wyView;
    private View wyDivider;

    /**
     * Reused by the QR, getAllClouds and synCloud flows. The SERVER_GET_ALL_CLOUD handling sets it
     * to null before synCloud runs, so synCloud builds a fresh dialog instead of restyling the
     * loading one.
     */
    private ProgressDialog mProgressDialog;
    private UploadDialog uploadDialog;

    /**
     * Filled on the getAllClouds worker thread and then read by the handler, synCloud's worker and
     * updateProgress. Its size is the progress maximum and the value that marks the end of a sync.
     */
    private List<CloudService> mCloudServices = new ArrayList<>();
    /**
     * Count of clouds processed in the current synCloud run, whether they succeeded, failed or
     * were skipped. It is reset to zero before the worker starts.
     */
    private int mSynedNum = 0;
    /**
     * Result of the last server fetch, later overwritten with the result of writing the basic
     * infos to the database. The SERVER_GET_ALL_CLOUD handling reads it to choose its branch.
     */
    private boolean m_bResult = false;
    /**
     * Shared by getAllClouds, the SERVER_GET_ALL_CLOUD handling and the synCloud download and
     * import steps. It is cleared at the start of each getAllClouds run.
     */
    private StringBuffer mStrErr = new StringBuffer();
    /**
     * The error of the last cloud that failed to download or import during synCloud, or null when
     * none failed. The download and import calls clear mStrErr for each cloud, so it is copied here.
     */
    private volatile String mSynErr = null;
    /**
     * Error buffer shared by the friend-request fetch, synCloud's URL lookup and the file-download
     * failure toast. Nothing clears it, so its text builds up across calls.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Message codes for user-file download progress, success and failure, carried in Message.what
     * to mHandler.
     */
    private static final int DOWNLOADING_USER_FILE = 2;
    private static final int DOWNLOADING_USER_FILE_SUC = 6;
    private static final int DOWNLOADING_USER_FILE_FAIL = 7;

    /**
     * Message codes for the cloud flow. mHandler's switch matches on the numeric value, so codes
     * that share a number with the DOWNLOADING_USER_FILE group reach the same case.
     */
    private final static int SERVER_GET_ALL_CLOUD = 1;
    private final static int DOWNLOAD_FAIL = 2;
    private final static int DOWNLOAD_INIT_FAIL = 3;
    private final static int DOWNLOAD_IMPORT_FAIL = 4;
    private final static int REPORT_CLOUD_FAIL = 5;//上报云查询失败
    private final static int REPORT_CLOUD_SUCCESS = 6;//上报云查询成功

    public UserMgr(Context context, ViewGroup uiContainer, UIManager uiMgr)
    {
        super(context, uiContainer, uiMgr);
    }

    //    初始化UI
    private void initUI() {
        ////////////////////////////
        // user页面
        ////////////////////////////
        userLayout = (ViewGroup) mInflater.inflate(R.layout.user, null);
        userView = userLayout.findViewById(R.id.user_viewpager);
        backView = userLayout.findViewById(R.id.user_back);
        addWorkmateView = userLayout.findViewById(R.id.user_add_workmate);
        usernameTv = userLayout.findViewById(R.id.user_username);
        useridTv = userLayout.findViewById(R.id.user_id_tv);
        copyUseridTv = userLayout.findViewById(R.id.user_id_copy_tv);

        // user信息
        SharedPreferences spf = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        // An absent key yields an empty string, so the name view is blank rather than showing
        // null.
        String username = spf.getString("username", "");
        usernameTv.setText(username);

        String accountId = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
        useridTv.setText(accountId);

        userQrView = userLayout.findViewById(R.id.user_top_qr);

        // modify password
        userModifypwd = userLayout.findViewById(R.id.user_modifypwd);
        userModifypwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ModifyPwdActivity.class);
                mContext.startActivity(intent);
            }
        });
        userMyworkgroup = userLayout.findViewById(R.id.ll_myworkgroup);
        tv_msg_num = userLayout.findViewById(R.id.tv_msg_num);

        userMytask = userLayout.findViewById(R.id.ll_mytask);
        userOfflinetianmap = userLayout.findViewById(R.id.user_offlinemap);

        //系统消息
        msgNewView = userLayout.findViewById(R.id.user_msg_new);
        new_tv_message = userLayout.findViewById(R.id.new_tv_message);

        //临时任务
        tempTaskView = userLayout.findViewById(R.id.user_temptask);
        msgView = userLayout.findViewById(R.id.user_message);
        videoAppointView = userLayout.findViewById(R.id.user_videoappoint);
        bt_new = userLayout.findViewById(R.id.bt_new);
        user_messsage_tv = userLayout.findViewById(R.id.user_messsage_tv);
        configView = userLayout.findViewById(R.id.user_config);
        synCloudView = userLayout.findViewById(R.id.user_syn_cloud);
        wyView = userLayout.findViewById(R.id.user_wy);
        wyDivider = userLayout.findViewById(R.id.user_wy_divider);

        taskDataLoadView = userLayout.findViewById(R.id.user_task_dataload);
        restoreView = userLayout.findViewById(R.id.user_restoreconfig);
        qrView = userLayout.findViewById(R.id.user_QR);
        helpView = userLayout.findViewById(R.id.user_help);
        aboutView = userLayout.findViewById(R.id.user_about);
        logoffView = userLayout.findViewById(R.id.user_logoff_btn);
        userManual = userLayout.findViewById(R.id.user_manual);

        // with click
        initClick();
    }

    /**
     * Binds a click handler to each entry. It must run after initUI has looked up every view,
     * because each listener is set on a field that initUI assigned.
     */
    private void initClick()
    {
        addWorkmateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, SearchPersonalActivity.class));
            }
        });

        copyUseridTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the displayed ID, trimmed, to the clipboard as plain text with a null
                // label and confirms with a toast.
                String userId = useridTv.getText().toString().trim();
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
                if (userId != null) {
                    cmb.setPrimaryClip(ClipData.newPlainText(null, userId));
                    ToastUtil.showMsg(mContext, "已复制到粘贴板");
                } else {
                    return;
                }
            }
        });

        userQrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PersonQRActivity.class);
                mContext.startActivity(intent);
            }
        });

        // my workgroup
        userMyworkgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactsActivity.class);
                mContext.startActivity(intent);
            }
        });

        // 我的任务
        userMytask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsg(mContext, "暂未上线，敬请期待");
            }
        });

        //下载离线天地图
        userOfflinetianmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsg(mContext, "暂未上线，敬请期待");
            }
        });

        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, PersonInfoActivity.class));
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as the system back action: backBtnClick removes the page and returns
                // to the map.
                backBtnClick();
            }
        });

        // 系统消息
        msgNewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext,MessageActivity.class));
            }
        });

        // 临时任务
        tempTaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsg(mContext, R.string.function_to_be_online);
            }
        });


        // 消息
        msgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, MessageActivity.class));
            }
        });

        // 预约视频通话
        videoAppointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 查询配置
        configView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, QueryConfigActivity.class));
            }
        });

        //数据加载
        taskDataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTaskData();
            }
        });

        // 同步云端
        synCloudView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAllClouds();
            }
        });
        // 用户二维码
        qrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network preconditions apply only when the app has no cached QR code buffer yet.
                // With a cached buffer, the fetch below still runs while offline.
                if (null == mApp.getRQCode() || null == mApp.getRQCode().buf) {
                    // 判断是否网络连接
                    if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                        return;
                    }

                    if (!ConnectUtil.isNetworkConnected(mContext)) {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }
                }

                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, 0);
                mProgressDialog.setTitle("数据加载中");
                mProgressDialog.show();

                // The QR fetch runs off the UI thread. Both outcomes hop back with
                // ThreadUtil.runOnUiThread to dismiss the dialog, and then either toast the error
                // or open QRDialog.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A local buffer that shadows the strErr field, so this error text is
                        // fresh for each click.
                        StringBuffer strErr = new StringBuffer();
                        if (!mApp.getSurveyLogic().getAppQRCode(mApp.getRQCode(), strErr)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    mProgressDialog.dismiss();
                                    Toast.makeText(mContext, "获取二维码失败：" + strErr, Toast.LENGTH_LONG).show();
                                }
                            });

                            return;
                        }
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                mProgressDialog.dismiss();

                                QRDialog qr = new QRDialog(mContext, mApp);
                                qr.show();
                            }
                        });
                    }
                }).start();
            }
        });

        // user manual
        userManual.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, RepositoryActivity.class));
            }
        });

        // help & feedback
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).startActivity(new Intent(mContext, HelpActivity.class));
            }
        });

        // restore
        restoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 微游
        wyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsg(mContext, "暂未上线，敬请期待");
            }
        });

        // about
        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, AboutActivity.class));
            }
        });

        // logoff
        logoffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoff();
            }
        });
    }

    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, userLayout)) {
            if (null == userLayout) {
                initUI();
            }

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(userLayout, layoutParams);
        } else {
            userLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick(){

        destroyLayout();
        ((MainActivity)mContext).showMap();
        ((MainActivity)mContext).getMapMgr().setStateShow(6);

        super.backBtnClick();
    }

    @Override
    public void destroyLayout(){

        if (null != userLayout) {
            mUiContainer.removeView(userLayout);
            userLayout = null;
        }
    }

    @Override
    public void hiddenLayout()
    {
        if (null != userLayout) {
            userLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible(){
        // False both when the page was destroyed and when it was only hidden.
        return  (null != userLayout && userLayout.getVisibility() == View.VISIBLE) ? true : false;
    }

    @Override
    public void showLayout() {
        Log.i(TAG, "showLayout: ");
        super.showLayout();

        addLayout();

        ((MainActivity) mContext).hideMap();
        refreshMessage();
        refreshMsgView();
    }
    @Override
    public void showLayoutFromStack(){
        Log.i(TAG, "showLayoutFromStack: ");
        addLayout();
        refreshMessage();
        refreshMsgView();
    }



    /**
     * 刷新未读文本消息条数
     */
    public void refreshMessage() {
        if (isVisible()) {
            List<PubDef.GwMessage> messages = new ArrayList<>();
            UserDbManager.getInstance(mContext).getTextMessage(messages, new StringBuffer());
            int newMessageNum = 0;
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).isNew) {
                    newMessageNum ++;
                }
            }
            {
                if (0 == newMessageNum) {
                    user_messsage_tv.setVisibility(View.INVISIBLE);
                } else {
                    user_messsage_tv.setVisibility(View.VISIBLE);
                    user_messsage_tv.setText(String.valueOf(newMessageNum));
                }
            }
        }
    }

    public void refreshMsgView()
    {
        ChatDbManager dbManager = ChatDbManager.getInstance(mContext);

        int allMsgNum =  dbManager.getAllMessageNumFromDb();
        if (allMsgNum > 0)
        {
            // The chat badge is capped at 99, for example 150 unread shows "99". The capped value
            // is also what ShortcutBadger.applyCount receives.
            if (allMsgNum > 99)
            {
                allMsgNum = 99;
            }
            tv_msg_num.setVisibility(View.VISIBLE);
            tv_msg_num.setText("" + allMsgNum);
            ShortcutBadger.applyCount(mContext, allMsgNum);
        }
        else
        {
            tv_msg_num.setVisibility(View.INVISIBLE);
            ShortcutBadger.applyCount(mContext, 0);
        }

        getReqFriNum(allMsgNum);
    }

    /**
     * Runs only when logged in online with a working network, and fetches pending friend requests
     * on a worker thread. It only ever raises the badge. For example, msgNum 3 and two requests
     * with status 0 show "5", and a capped 99 plus 2 shows "101". When no request is pending or
     * the fetch fails, the chat count set by refreshMsgView stays.
     */
    private void getReqFriNum(int msgNum)
    {
        if (!mApp.isOnlineLogin())
            return;

        if (!ConnectUtil.isNetworkConnected(mContext))
            return;
        // Filled by the worker and then read on the UI thread once the fetch reports success.
        List<Personal> reqPersonalList = new ArrayList<>();
        ThreadUtil.runOnSubThreadC(new Runnable()
        {
            @Override
            public void run()
            {
                if (mApp.getSurveyLogic().getWaitApplyFriendListFromServer(reqPersonalList, strErr))
                {
                    ThreadUtil.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            List<Personal> isNewPersonalList = new ArrayList<>();
                            for (Personal p : reqPersonalList)
                            {
                                // 0: 待处理的好友申请
                                if (p.getFriendApplyStatus() == 0)
                                {
                                    isNewPersonalList.add(p);
                                }
                            }

                            if (isNewPersonalList.size() > 0)
                            {
                                tv_msg_num.setVisibility(View.VISIBLE);
                                tv_msg_num.setText("" + (isNewPersonalList.size() + msgNum));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Second phase of cloud sync, started only from the SERVER_GET_ALL_CLOUD handling after the
     * basic infos are stored. It checks login and network, sizes the progress dialog to the cloud
     * count and resets the counters. A worker then handles the clouds in order, and every cloud
     * advances the count exactly once, so updateProgress always reaches the total.
     */
    private void synCloud()
    {
        // 判断是否网络连接
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        Common.SetProgressDialog(mProgressDialog, 1);
        mProgressDialog.setTitle("");
        mProgressDialog.setMax(mCloudServices.size());
        mProgressDialog.show();
        mSynedNum = 0;
        mSynErr = null;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A cloud is downloaded only while the network is up and it has a URL. A missing
                // URL, empty or the literal "null", is fetched from the server by requestId and
                // tag and saved into cloud.url. If that lookup also returns empty, or the network
                // has dropped, the cloud is skipped without setting mSynErr, but it is still
                // counted.
                if (mCloudServices != null && mCloudServices.size() > 0) {
                    for (int i = 0; i < mCloudServices.size(); i++) {
                        CloudService cloud = mCloudServices.get(i);
                        if (ConnectUtil.isNetworkConnected(mContext)
                                && ((!TextUtils.isEmpty(cloud.url) && !"null".equals(cloud.url)) || !TextUtils.isEmpty(cloud.url = mApp.getSurveyLogic().getCloudServiceDbUrl(cloud.requestId, cloud.tag, strErr)))) {
                            // 下载db
                            if (mApp.getSurveyLogic().downloadCloudResult(cloud.id, cloud.url, mStrErr)) {
                                // 写入db
                                if (FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH
                                        + File.separator + cloud.id + ".db")) {
                                    // When getFileSize throws, the size stays 0, so an unreadable
                                    // file takes the same path as an empty one.
                                    long fileSize = 0;
                                    try {
                                        fileSize = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH
                                                + File.separator + cloud.id + ".db");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    if (fileSize == 0) {
                                        // 空文件，记为解析失败
                                        cloud.state = 3;
                                        // Only a log entry records failure to save the state-3
                                        // mark, so it does not reach mSynErr or the final toast.
                                        if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloud,
                                                mStrErr)) {
                                            Log.e("haha", "run: " + mStrErr);
                                        }
                                    } else if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH
                                                        +File.separator + cloud.id + ".db", mStrErr)) {
                                        mSynErr = mStrErr.toString();
                                    }
                                }
                            } else {
                                mSynErr = mStrErr.toString();
                            }
                        }

                        mSynedNum++;

                        updateProgress(mSynedNum);
                    }
                }
            }
        }).start();
    }

    /**
     * Handler() without a Looper argument binds to the looper of the thread that constructs this
     * manager, and every message is handled there. Cases that finish their own work return early.
     * The others leave resMsg set for the single toast at the end.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String resMsg = null;
            switch (msg.what) {
                // Progress for the user-file download: arg1 and arg2 are passed straight to
                // uploadDialog.updateProgress.
                case DOWNLOADING_USER_FILE:
                    uploadDialog.updateProgress(msg.arg1, msg.arg2);
                    return;
                case DOWNLOADING_USER_FILE_SUC:
                    uploadDialog.dismiss();
                    // msg.obj carries the username, which picks the per-user folder under
                    // USER_MANUAL_PATH that holds the manual PDF. If the file is missing, the case
                    // shows a toast instead of opening the viewer.
                    String username = (String) msg.obj;
                    String userPdfPath = SurveyApp.USER_MANUAL_PATH + File.separator + username + File.separator + "用户手册.pdf";
                    File file = new File(userPdfPath);
                    if (!file.exists()) {
                        ToastUtil.showMsg(mContext, "文件不存在");
                        return;
                    }
                    FileDisplayActivity.show(mContext, userPdfPath);
                    return;
                case DOWNLOADING_USER_FILE_FAIL:
                    uploadDialog.dismiss();
                    resMsg = "文件下载失败：" + strErr;
                    break;

                case SERVER_GET_ALL_CLOUD:
                    // 获取云查询数据
                    if (!m_bResult) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        resMsg = "获取云查询数据失败：" + mStrErr;
                    } else {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }

                        if (mCloudServices != null && mCloudServices.size() > 0) {
                            // The basic infos must be stored before synCloud, because the
                            // per-cloud import and state updates run against the cloud database.
                            // On failure, mStrErr holds the insert error for the toast.
                            m_bResult = CloudDbManager.getInstance(mContext).addCloudBasicInfosToDb(mCloudServices, mStrErr);
                            if (m_bResult) {
                                synCloud();
                                return;
                            }
                            resMsg = "将云查询数据入库失败：" + mStrErr;
                        } else {
                            resMsg = "无同步云查询数据";
                        }
                    }
                    break;

                default:
                    break;
            }

            if (resMsg != null) {
                ToastUtil.showMsg(mContext, resMsg);
            }
        }
    };

    /**
     * Posts to the UI thread. The message text reads the mSynedNum field rather than the argument,
     * for example "2/5" when the worker has moved on to 2. When the argument equals the list size,
     * the completion toast follows 500 ms later. It reports the last stored mSynErr, if any.
     */
    private void updateProgress(final int progress){
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(progress);
                    String progressMes = String.format("正在同步第%s/%s条记录……",mSynedNum,mCloudServices.size());
                    mProgressDialog.setMessage(progressMes);
                }
                if (progress == mCloudServices.size()){
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            if (mSynErr != null) {
                                ToastUtil.showMsg(mContext, "同步完成，部分记录同步失败：" + mSynErr);
                            } else {
                                ToastUtil.showMsg(mContext, "同步完成");
                            }
                        }
                    },500);
                }
            }
        });
    }

    /**
     * Asks for confirmation first. Cancel only closes the dialog.
     */
    private void logoff(){
        final LogoffDialog logoffDlg = new LogoffDialog(mContext, null,"确定退出当前账号吗？",2);
        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dlg) {
                logoffDlg.dismiss();
                SharedPreferences spf = mContext.getSharedPreferences("user",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = spf.edit();
                edit.putString("password", "");
                edit.putString("login_token", "");
                edit.commit();
                ActivityCollector.finishAll();
                mApp.clearDbManager();
                // 注销当前云信登录状态
                NIMClient.getService(AuthService.class).logout();
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }

            @Override
            public void setcancel(LogoffDialog dlg) {
                dlg.dismiss();
            }
        });
        logoffDlg.show();
        logoffDlg.setWH(0.85,0.22);
    }

    /**
     * First phase of cloud sync. It requires online login and a network, shows a loading dialog
     * and fetches the full cloud list on a worker thread. The list and error buffer are cleared
     * there before the fetch, and the result goes to mHandler as SERVER_GET_ALL_CLOUD.
     */
    private void getAllClouds()
    {
        // 判断是否网络连接
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(mProgressDialog, 0);
        mProgressDialog.setTitle("数据加载中");
        mProgressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                mCloudServices.clear();
                mStrErr.setLength(0);
                m_bResult = mApp.getSurveyLogic().getAllCloudResult(mCloudServices, mStrErr);

                // Hands the result back to mHandler's thread, because the next steps touch the
                // dialog and toasts.
                mHandler.sendEmptyMessage(SERVER_GET_ALL_CLOUD);

            }
        }).start();
    }

    /**
     * Opens the daily-task data loading screen. No network or login check is made here.
     */
    private void loadTaskData(){
        Intent intent = new Intent(mContext, DailyTaskLoadActivity.class);
        mContext.startActivity(intent);
    }

}
