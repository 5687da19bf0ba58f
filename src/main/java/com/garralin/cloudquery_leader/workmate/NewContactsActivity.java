/*
 * Shows a list of pending friend requests handed in by the caller and lets the user open a
 * request's details, accept it, or delete it after confirming. Each server call runs on a
 * background thread and reports back to mHandler with one of the message codes below. The handler
 * then dismisses the shared progress dialog, updates or rebuilds the list, and sets isRefresh.
 * Pressing back returns isRefresh to the caller through setResult, so the caller can tell whether
 * anything changed. Accept and delete each check first for an online login and an available
 * network.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.workmate.adapter.FriendRequestAdapter;
import com.garralin.cloudquery_leader.workmate.bean.Personal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewContactsActivity extends Activity {
    private Context mContext;
    private SurveyApp app;
    private View title_back;
    private RecyclerView recyclerView;
    private List<Personal> reqPersonalList;
    private FriendRequestAdapter friReqAdapter;
    private ProgressDialog progressDialog;
    /**
     * Passed to every server call as its error buffer, and its contents are appended to the
     * failure toasts. It is one shared buffer for the whole activity.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Becomes true only after an accept or a delete succeeds, and is returned as "is_refresh" by
     * onBackPressed.
     */
    private boolean isRefresh = false;
    public static final String BUNDLE_LIST = "BUNDLE_LIST";
    public static final String BUNDLE_POSITION = "BUNDLE_POSITION";
    /**
     * Message codes posted by the worker threads and switched on in mHandler. Success and failure
     * of each operation have their own codes.
     */
    private static final int GET_NEW_FRIEND_SUCCESS = 1;
    private static final int GET_NEW_FRIEND_FAIL = 2;
    private static final int UPDATE_STATE_SUCCESS = 3;
    private static final int UPDATE_STATE_FAIl = 4;
    private static final int DELETE_SUCCESS = 5;
    private static final int DELETE_FAIL = 6;

    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity. All
     * list and view changes therefore go through this handler rather than the worker threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_NEW_FRIEND_SUCCESS:
                    setRecyclerView();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case GET_NEW_FRIEND_FAIL:
                // A failed load and a failed accept show the same toast text, followed by whatever
                // is in strErr.
                case UPDATE_STATE_FAIl:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "添加失败！" + strErr.toString());
                    break;
                // The worker has already set the item's status to 1, so notifying the adapter is
                // enough to redraw the row. Both branches refresh and set the flag; they differ
                // only in dismissing the dialog.
                case UPDATE_STATE_SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        friReqAdapter.notifyDataSetChanged();
                        isRefresh = true;
                    } else {
                        friReqAdapter.notifyDataSetChanged();
                        isRefresh = true;
                    }
                    break;
                case DELETE_SUCCESS:
                    // arg1 holds the position captured at tap time. The item is removed before
                    // notifying, so the adapter sees the shorter list. For example, deleting
                    // position 1 from three requests leaves two.
                    reqPersonalList.remove(msg.arg1);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        friReqAdapter.notifyDataSetChanged();
                        isRefresh = true;
                    } else {
                        friReqAdapter.notifyDataSetChanged();
                        isRefresh = true;
                    }
                    break;
                case DELETE_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "删除失败！" + strErr.toString());
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The hardware back button reports isRefresh, which stays false unless an accept or delete
        // succeeded.
        Intent intentBack = new Intent();
        intentBack.putExtra("is_refresh", isRefresh);
        setResult(RESULT_OK, intentBack);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_contacts);
        mContext = this;
        app = (SurveyApp) getApplication();
        ActivityCollector.addActivity(this);
        initUI();
        initClick();
        Intent intent = getIntent();
        // Expects the list stored by start() under BUNDLE_LIST. getExtras() returns null if the
        // activity is launched with no extras, so it must be started with that bundle.
        reqPersonalList = (List<Personal>) intent.getExtras().getSerializable(BUNDLE_LIST);
        setRecyclerView();
    }

    /**
     * The context is cast to Activity, so it must be one, and the result comes back under request
     * code 10. The list is cast to Serializable, so its implementation must support that.
     */
    public static void start(Context context, List<Personal> reqPersonal) {
        Intent intent = new Intent(context, NewContactsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_LIST, (Serializable) reqPersonal);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, 10);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued messages so results that arrive late are not handled after the views
        // are gone.
        mHandler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ActivityCollector.removeActivity(this);
    }

    private void initUI() {
        title_back = findViewById(R.id.title_back);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initClick() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back arrow always reports is_refresh as true, unlike onBackPressed,
                // which reports the real flag.
                Intent intent = new Intent();
                intent.putExtra("is_refresh", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Reloads the requests from the server. The success message makes setRecyclerView build a new
     * adapter around the list filled here.
     */
    private void getData() {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // A fresh list replaces the field before the thread starts, so the adapter built on
        // success wraps the list the server call filled.
        reqPersonalList = new ArrayList<>();
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        progressDialog.setTitle("正在获取好友请求");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (app.getSurveyLogic().getWaitApplyFriendListFromServer(reqPersonalList, strErr)) {
                    mHandler.sendEmptyMessage(GET_NEW_FRIEND_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(GET_NEW_FRIEND_FAIL);
                }
            }
        }).start();
    }

    private void setRecyclerView() {
        // Builds a new adapter on every call, bound to the current reqPersonalList. The listeners
        // below look items up by position in that same list, so the two must stay in step.
        friReqAdapter = new FriendRequestAdapter(mContext, reqPersonalList);
        friReqAdapter.setOnItemClickListener(new FriendRequestAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // A request with status 1 opens the detail screen with 2, and any other status
                // opens it with 1. The last argument is always 2.
                PersonalDetailActivity.start(mContext,
                        reqPersonalList.get(position),
                        reqPersonalList.get(position).getFriendApplyStatus() == 1 ? 2 : 1, 2);
            }

            @Override
            public void onAccept(View view, final int position) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                progressDialog.setTitle("请稍等");
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Accepts by sending the request's connect id, an empty string and true.
                        // This runs off the main thread and touches the list only by reading and
                        // setting one item.
                        if (app.getSurveyLogic().isAgreeFriendApplyToServer(
                                reqPersonalList.get(position).getFriendConnectId(), "", true, strErr)) {
                            // The status is changed on the worker thread before the success
                            // message is posted, so the handler's notify picks it up.
                            reqPersonalList.get(position).setFriendApplyStatus(1);
                            mHandler.sendEmptyMessage(UPDATE_STATE_SUCCESS);
                            return;
                        } else {
                            mHandler.sendEmptyMessage(UPDATE_STATE_FAIl);
                            return;
                        }
                    }
                }).start();
            }

            @Override
            public void onRefuse(View view, final int position) {

            }

            @Override
            public void onDelete(View view, final int position) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // Nothing is sent until the user confirms. Cancel only closes the dialog, and
                // confirm starts the delete request.
                showConfirmDlg("是否确定删除", new LogoffDialog.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog dialog) {
                        dialog.dismiss();
                        if (progressDialog == null) {
                            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                        }
                        progressDialog.setTitle("请稍等");
                        progressDialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (app.getSurveyLogic().ignoreAppleFriend(
                                        reqPersonalList.get(position).getFriendConnectId(), strErr)) {
                                    // The item is removed when DELETE_SUCCESS is handled. The
                                    // position is the one captured when the item was tapped.
                                    mHandler.obtainMessage(DELETE_SUCCESS, position, 0).sendToTarget();
                                } else {
                                    mHandler.sendEmptyMessage(DELETE_FAIL);
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void setcancel(LogoffDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Replaces any adapter set by an earlier call.
        recyclerView.setAdapter(friReqAdapter);
    }

    /**
     * Shows a two-button confirmation with the labels "否" and "是". setWH receives the width and
     * height fractions 0.85 and 0.22 after show().
     */
    private void showConfirmDlg(String confirmStr, LogoffDialog.OnDialogListener dialogListener) {
        LogoffDialog logoffDialog = new LogoffDialog(mContext, null, confirmStr, 2);
        logoffDialog.setOnDialogListener(dialogListener);
        logoffDialog.setOperateStr("否", "是");
        logoffDialog.show();
        logoffDialog.setWH(0.85, 0.22);
    }
}
