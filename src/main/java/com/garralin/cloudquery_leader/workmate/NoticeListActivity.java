/*
 * Shows one work group's notices in a list that is loaded from the server on a background thread
 * and bound on the UI thread. onCreate reads the group and the create flag from the intent, builds
 * the views, wires the create buttons, starts the first load, and registers a receiver so that
 * each BROADCAST_REFRESH_NOTICE_LIST broadcast reloads the list. noticeList is the list the
 * adapter is given. The load, the swipe-delete and the detail-screen result all change it in place
 * and then call switchListView, which chooses between the list layout and the empty layout.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import com.garralin.cloudquery_leader.workmate.bean.Notice;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import app.recycler.CommonAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @description 公告列表页面
 */
public class NoticeListActivity extends BaseActivity {

    /**
     * 刷新广播
     * 收到该广播就刷新当前activity列表，只是刷新不做其他处理
     */
    public static String BROADCAST_REFRESH_NOTICE_LIST = "BROADCAST_REFRESH_NOTICE_LIST";
    /**
     * Created once in registerReceiver and set back to null after it is unregistered in onDestroy,
     * so the null check there never unregisters a receiver that was not registered.
     */
    private RefreshBroadcastReceiver mRefreshBroadcastReceiver;
    private WorkGroup mWorkGroup;
    private ProgressBar progress_bar;

    private RecyclerView recycler_notice_list;
    /**
     * Built on the first call to switchListView with a non-empty list; later calls only notify it.
     */
    private CommonAdapter<Notice> commonAdapter;
    /**
     * Changed only inside UI-thread callbacks, and each change is followed by a call to
     * switchListView so the shown layout matches its size.
     */
    private List<Notice> noticeList = new ArrayList<Notice>();
    /**
     * Passed to the logic calls to receive error text for the failure toasts; this class never
     * clears it.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * The pattern gives year, month and day with Chinese unit characters, then a 24-hour hour and
     * minute, in the device's default locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());

    private View ly_empty;
    private View ly_list;
    private Button btn_create_notice;
    private Button btn_empty_create;
    /**
     * Read from the FlAG_CREATE extra and false when that extra is absent; it only decides whether
     * the two create buttons are visible.
     */
    private boolean canCreate;

    public static final String FlAG_CREATE = "FlAG_CREATE";

    /**
     * The group is stored under the literal key "FlAG_WORKGROUP", and onCreate reads it back with
     * the same string, so the two must stay identical.
     */
    public static void start(Context context, WorkGroup workGroup, boolean canCreate) {
        Intent intent = new Intent(context, NoticeListActivity.class);
        intent.putExtra("FlAG_WORKGROUP", workGroup);
        intent.putExtra(FlAG_CREATE, canCreate);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        mWorkGroup = (WorkGroup) getIntent().getSerializableExtra("FlAG_WORKGROUP");
        canCreate = getIntent().getBooleanExtra(FlAG_CREATE, false);
        // The order is needed: canCreate must be read before initUI sets the button visibility,
        // and initClick and initData use the views that initUI finds.
        initUI();
        initClick();
        initData();
        // Registered after the first load has started, so broadcasts cause reloads only from this
        // point on.
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRefreshBroadcastReceiver != null) {
            unregisterReceiver(mRefreshBroadcastReceiver);
            // 清空
            mRefreshBroadcastReceiver = null;
        }
    }

    private void initUI() {
        setTitle("公告");
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

        ly_list = findViewById(R.id.ly_list);
        recycler_notice_list = (RecyclerView) findViewById(R.id.recycler_notice_list);
        btn_create_notice = (Button) findViewById(R.id.btn_create_notice);

        ly_empty = findViewById(R.id.ly_empty);
        btn_empty_create = (Button) findViewById(R.id.btn_empty_create);

        // Both create buttons follow the same flag, so without create rights neither button
        // appears, whether the list is empty or not.
        btn_empty_create.setVisibility(canCreate ? View.VISIBLE : View.GONE);
        btn_create_notice.setVisibility(canCreate ? View.VISIBLE : View.GONE);

    }

    private void initClick() {
        btn_create_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNotice();
            }
        });

        btn_empty_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNotice();
            }
        });
    }

    /**
     * Both create buttons open the same create screen for the current group and pass null as the
     * third argument.
     */
    private void createNotice() {
        CreateNoticeActivity.start(mContext, mWorkGroup, null);
    }

    private void initData() {
        // Both guards hide the spinner and return without touching the list or empty layouts, so
        // on a refresh broadcast the rows already shown stay visible.
        if (!app.isOnlineLogin()) {
            progress_bar.setVisibility(View.GONE);
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            progress_bar.setVisibility(View.GONE);
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // Only the spinner shows while loading; the UI callback makes one of the two layouts
        // visible again.
        progress_bar.setVisibility(View.VISIBLE);
        ly_list.setVisibility(View.GONE);
        ly_empty.setVisibility(View.GONE);

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread and fills a local list. noticeList and the views are
                // touched only in the posted UI runnable.
                final List<Notice> loadedList = new ArrayList<Notice>();
                final boolean loaded = app.getSurveyLogic().getNoticeList(mWorkGroup.getWorkId(), loadedList, 1, 999, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress_bar.setVisibility(View.GONE);
                        // On failure the old rows stay in noticeList, but only the empty layout is
                        // shown, because the list layout was hidden before the load began.
                        if (loaded) {
                            noticeList.clear();
                            noticeList.addAll(loadedList);
                            // For example, three loaded notices show the list, and zero notices
                            // show the empty layout.
                            switchListView(CollectionUtil.isNotEmpty(noticeList));
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "联网获取公告失败：" + strErr.toString());
                            ly_empty.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Hides the spinner, then shows either the list layout or the empty layout. The layout manager
     * and adapter are created only on the first non-empty call. Every later non-empty call just
     * calls notifyDataSetChanged, which rebinds the rows from noticeList.
     */
    private void switchListView(boolean isNotEmpty) {
        progress_bar.setVisibility(View.GONE);
        if (isNotEmpty) {
            ly_list.setVisibility(View.VISIBLE);
            ly_empty.setVisibility(View.GONE);
            if (commonAdapter != null) {
                commonAdapter.notifyDataSetChanged();
            } else {
                recycler_notice_list.setLayoutManager(new LinearLayoutManager(mContext));
                (commonAdapter = new CommonAdapter<Notice>(mContext, Notice.class, R.layout.layout_notice_item_del) {

                    @Override
                    protected void convert(final CommonViewHolder viewHolder, final Notice notice, int position) {
                        viewHolder.getConvertView();
                        View view_notice_item = viewHolder.getView(R.id.view_notice_item);
                        Button btnDelete = (Button) viewHolder.getView(R.id.btnDelete);
                        TextView tv_top = (TextView) viewHolder.getView(R.id.tv_top);
                        TextView tv_title = (TextView) viewHolder.getView(R.id.tv_title);
                        TextView tv_author_date = (TextView) viewHolder.getView(R.id.tv_author_date);

                        // The top badge is shown only for notices with isTop set; the view is
                        // hidden otherwise so a reused row does not keep a badge from an earlier
                        // notice.
                        tv_top.setVisibility(notice.isTop() ? View.VISIBLE : View.GONE);
                        tv_title.setText(notice.getTitle());
                        // Shows the author, a full-width colon and the formatted creation time;
                        // getCreateTime is passed to new Date(long), which reads it as
                        // milliseconds since the epoch.
                        tv_author_date.setText(notice.getAuthor() + "：" + sdf.format(new Date(notice.getCreateTime())));

                            // The delete button sits in the row's swipe menu. A click first closes
                            // the menu by casting itemView to SwipeMenuLayout, so the item
                            // layout's root must be that view. It then repeats the online and
                            // network checks before asking for confirmation.
                            btnDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((SwipeMenuLayout) viewHolder.itemView).smoothClose();
                                    if (!app.isOnlineLogin()) {
                                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                                        return;
                                    }
                                    if (!ConnectUtil.isNetworkConnected(mContext)) {
                                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                                        return;
                                    }
                                    //是否删除当前通知
                                    showConfirmDlg("是否确定删除？", new LogoffDialog.OnDialogListener() {
                                        @Override
                                        public void setConfirm(LogoffDialog logoffDialog) {
                                            logoffDialog.dismiss();
                                            // The progress dialog is created on the first
                                            // confirmed delete and reused for later ones.
                                            if (null == progressDialog){
                                                progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                                            }
                                            progressDialog.show();
                                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // notice is the item this row was bound to when the
                                                    // listener was set, so the id sent is the one of the
                                                    // row the user swiped.
                                                    final boolean succ = app.getSurveyLogic().deleteNoticeById(notice.getId(), strErr);
                                                    ThreadUtil.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                                progressDialog.dismiss();
                                                            }
                                                            if (succ) {
                                                                // Removes this notice object from the list and then
                                                                // re-lays out, so deleting the last notice switches
                                                                // to the empty layout.
                                                                noticeList.remove(notice);
                                                                switchListView(CollectionUtil.isNotEmpty(noticeList));
                                                            } else {
                                                                ToastUtil.showMsgInCenterLong(mContext, "删除失败：" + strErr.toString());
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }

                                        @Override
                                        public void setcancel(LogoffDialog logoffDialog) {
                                            logoffDialog.dismiss();
                                        }
                                    });
                                }
                            });

                        // Tapping the row body opens the detail screen for result; a delete made
                        // there comes back through onActivityResult.
                        view_notice_item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NoticeDetailActivity.startForResult(mContext, mWorkGroup, notice);
                            }
                        });
                    }
                }).setItems(noticeList);
                recycler_notice_list.setAdapter(commonAdapter);
            }
        } else {
            ly_list.setVisibility(View.GONE);
            ly_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only request code 211 with result code 212 and a non-empty NOTICE_ID extra changes the list,
     * and only the first row with that id is removed. For example, with ids A, B and C and B
     * returned, the list becomes A and C, and switchListView(true) runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 详情页删除公告后返回，移除对应的列表项
        if (requestCode == 211) {
            if (resultCode == 212) {
                if (data != null) {
                    String deleteNoticeId = data.getStringExtra("NOTICE_ID");
                    if (!TextUtils.isEmpty(deleteNoticeId)) {
                        for (int i = 0; i < noticeList.size(); i++) {
                            if (deleteNoticeId.equals(noticeList.get(i).getId())) {
                                noticeList.remove(i);
                                break;
                            }
                        }
                        // Called even when no id matched. In that case it just rebinds the same
                        // rows; an emptied list shows the empty layout.
                        switchListView(CollectionUtil.isNotEmpty(noticeList));
                    }
                }

            }
        }

        // The superclass is called for every result, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The null check prevents a second registration if this method is called again.
     */
    private void registerReceiver() {
        if (mRefreshBroadcastReceiver == null) {
            mRefreshBroadcastReceiver = new RefreshBroadcastReceiver();
            registerReceiver(mRefreshBroadcastReceiver, new IntentFilter(BROADCAST_REFRESH_NOTICE_LIST));
        }
    }

    private class RefreshBroadcastReceiver extends BroadcastReceiver {

        public RefreshBroadcastReceiver() {
        }

        /**
         * Each refresh broadcast reruns the whole load, including its online and network checks;
         * the parameter named mContext shadows the field only inside this method.
         */
        @Override
        public void onReceive(Context mContext, Intent intent) {
            initData();
        }
    }

    /**
     * Each call builds a new dialog with "否" and "是" as its button texts; setWH is called after
     * show with the values 0.85 and 0.22.
     */
    private void showConfirmDlg(String message, LogoffDialog.OnDialogListener listener) {
        LogoffDialog mLogoffDialog = new LogoffDialog(mContext, null, message, 2);
        mLogoffDialog.setOnDialogListener(listener);
        mLogoffDialog.setOperateStr("否", "是");
        mLogoffDialog.show();
        mLogoffDialog.setWH(0.85, 0.22);
    }
}
