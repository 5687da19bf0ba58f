/*
 * Shows and manages a full-screen list of task items for one business, hosted in the container
 * that BaseUIMgr supplies, with filtering by state, time-sort display and a share popup for a
 * single item. addLayout builds the layout lazily and attaches it, hiddenLayout only hides it, and
 * destroyLayout removes it, disposes subscriptions, unregisters the receivers and resets the
 * filter and sort fields so the next show starts over. The three broadcast receivers, the state
 * popup and the search action lead back to initDatas() when a reload is needed. refreshFilterView
 * and the state popup's dismiss listener set the same filter labels and share one handler and the
 * hideNumView runnable.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import app.recycler.CommonAdapter;
import loadmore.LoadMoreAdapter;
import disposable.CompositeDisposable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DailyTaskTbListMgr extends BaseUIMgr implements View.OnClickListener {

    /**
     * destroyLayout puts timeSortType back to this value, so a list opened again starts in
     * descending order.
     */
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;
    // UI
    private ViewGroup mDailyTaskTbListLayout;
    private TextView tv_filter;
    private TextView tv_filter_num;
    private ImageView iv_filter;

    /**
     * Shown in the "共筛选出N条" label by refreshFilterView and the state popup; destroyLayout sets it
     * back to 0.
     */
    private int count;//筛选出的条数
    /**
     * refreshFilterView calls getFilters() on this without a null check, so it must be set before
     * that method runs; destroyLayout sets it to null.
     */
    private FilterBean mFilterBean;
    /**
     * Entries whose isSelect() is true count as an active filter in refreshFilterView;
     * destroyLayout clears both lists in place rather than dropping them.
     */
    private List<BatchFilterBean> batchFilterList = new ArrayList<>();
    private List<BatchFilterBean> selectBatchFilterList = new ArrayList<>();

    // 数据
    private TaskBiz mTaskBiz;
    private TaskPrj mTaskPrj;

    private ImageView iv_sort_time;

    private LoadMoreAdapter loadMoreAdapter;
    private CommonAdapter commonAdapter;
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;

    private CompositeDisposable compositeDisposable;

    /**
     * Set only when the user picks a row that was not already selected in the state popup.
     */
    private TaskState currentState;//当前选择的请求状态
    /**
     * Passed directly to TaskPrjStateAdapter, so the selection flags live on these TaskState
     * objects; destroyLayout sets the list to null, so it must be assigned again before
     * showFilterPopWindow runs.
     */
    private List<TaskState> stateList = new ArrayList<>();//请求状态列表

    private List<View> wjbsFilterViews = new ArrayList<>();
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();

    private SortType timeSortType = DEF_TIME_SORTTYPE;//列表时间排序条件

    /**
     * Created with the field initializer, so it posts to the looper of the thread that builds this
     * object; it holds the delayed hideNumView.
     */
    private Handler handler = new Handler();
    /**
     * Passed as the error buffer to the cloud database lookup in showSharePopupWindow.
     */
    StringBuffer strErr = new StringBuffer();

    private View view_new_msg;
    private DczfMsgBroadcastReceiver mDczfMsgBroadcastReceiver;


    /**
     * 应用任务 广播 接收器
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {
        /**
         * Reloads only when the "bizid" extra equals the id of the business on screen; the null
         * checks skip broadcasts that arrive after destroyLayout has set mTaskBiz to null.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if ((null != bizId)
                    && (null != mTaskBiz)
                    && (null != mTaskBiz.getId())
                    && mTaskBiz.getId().equals(bizId)) {
                //刷新views
                initDatas();
            }
        }
    }

    /**
     * Uses the same id match as TaskUploadBroadcastReceiver, so an add broadcast for another
     * business is ignored.
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if ((null != bizId)
                    && (null != mTaskBiz)
                    && (null != mTaskBiz.getId())
                    && mTaskBiz.getId().equals(bizId)) {
                //刷新views
                initDatas();
            }
        }
    }

    class DczfMsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTaskBiz != null) {
                if ("6".equals(mTaskBiz.getId())) {
                }
            }
        }
    }

    /**
     * 根据当前筛选条件刷新 筛选 view
     */
    private void refreshFilterView() {
        // Only the size of this list is used, to tell whether any batch filter is selected.
        List<BatchFilterBean> cloudCheck = new ArrayList<>();
        for (BatchFilterBean filterBean : batchFilterList) {
            if (filterBean.isSelect()) {
                cloudCheck.add(filterBean);
            }
        }

        // A lone "我的" or "内业web端下发" does not count as a filter, and for business id "7" neither
        // does a lone "图斑" or "房屋". So ["我的"] gives false, ["我的","房屋"] gives true, and a null or
        // empty list gives false.
        boolean hasFilter = mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0
                && !(mFilterBean.getFilters().size() == 1 && (mFilterBean.getFilters().contains("我的") || mFilterBean.getFilters().contains("内业web端下发")))
                && !(mFilterBean.getFilters().size() == 1 && "7".equals(mTaskBiz.getId()) && (mFilterBean.getFilters().contains("图斑") || mFilterBean.getFilters().contains("房屋")));
        if (hasFilter || cloudCheck.size() > 0) {
            tv_filter.setText("有筛选");
            tv_filter.setTextColor(Color.parseColor("#DD590F"));

            // Removing the pending hide before posting a new one restarts the 3-second countdown
            // on repeated refreshes instead of letting an older hide cut the label short.
            handler.removeCallbacks(hideNumView);
            tv_filter_num.setText("共筛选出" + count + "条");
            tv_filter_num.setVisibility(View.VISIBLE);
            handler.postDelayed(hideNumView, 3000);
        } else {
            tv_filter.setText("筛选");
            tv_filter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        }
    }


    private void refreshNewMsgView() {
        // The new-message marker is always hidden first; for business id "6" only,
        // initDczfMsgData() is then called.
        view_new_msg.setVisibility(View.GONE);
        if ("6".equals(mTaskBiz.getId())) {
            initDczfMsgData();
        }
    }

    private void refreshTimeSortView() {
        // Desc shows the drop icon, Asc shows the rise icon, and any other SortType value shows
        // the plain sort icon.
        switch (timeSortType) {
            case Desc:
                iv_sort_time.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                iv_sort_time.setImageResource(R.mipmap.rise);
                break;
            default:
                iv_sort_time.setImageResource(R.mipmap.sort);
                break;
        }
    }

    /**
     * Posted 3000 ms after the filter count label is shown, and cancelled whenever the label is
     * shown again.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };


    /**
     * 搜索框根据name进行筛选
     */
    private void searchByName() {
        initDatas();
    }


    @Override
    protected void addLayout() {
        // 判断是否显示
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskTbListLayout)) {
            if (null == mDailyTaskTbListLayout) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskTbListLayout, lp);
        } else {
            mDailyTaskTbListLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isVisible() {
        // Returns false after destroyLayout, because the layout field is null by then.
        return mDailyTaskTbListLayout != null && mDailyTaskTbListLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void backBtnClick() {
        // Tears the screen down fully before the base class handles back, so leaving by back drops
        // the filters and sort order rather than only hiding them.
        destroyLayout();
        super.backBtnClick();

    }

    @Override
    public void destroyLayout() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The cast requires mContext to be an Activity; the decor view's window token is used so
        // the keyboard closes whichever view holds focus.
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        if (mDailyTaskTbListLayout != null) {
            mUiContainer.removeView(mDailyTaskTbListLayout);
            mDailyTaskTbListLayout = null;
        }

        // Setting the field to null makes a second destroyLayout call skip the dispose.
        if (null != compositeDisposable) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }

        unregistBroadcast();

        // 重置状态
        mTaskBiz = null;
        mTaskPrj = null;
        loadMoreAdapter = null;
        commonAdapter = null;
        timeSortType = DEF_TIME_SORTTYPE;
        currentState = null;
        // This list is set to null, unlike the filter-view lists below, which are cleared and
        // kept.
        stateList = null;
        mFilterBean = null;

        wjbsFilterViews.clear();
        rcxcFilterViews.clear();
        xmjgFilterViews.clear();
        xfjbFilterViews.clear();
        dczfFilterViews.clear();
        count = 0;
        batchFilterList.clear();
        selectBatchFilterList.clear();
    }

    @Override
    public void hiddenLayout() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        if (mDailyTaskTbListLayout != null) {
            // The layout and all fields are kept, so a later addLayout only shows it again.
            mDailyTaskTbListLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 显示筛选状态悬浮框
     */
    private void showFilterPopWindow(View parent) {
        // The popup fills the screen, and a tap on the root view outside the list dismisses it.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);
        RecyclerView mRecyclerView = (RecyclerView) contentView.findViewById(R.id.task_filter_state_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TaskPrjStateAdapter stateAdapter = new TaskPrjStateAdapter(stateList);
        stateAdapter.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Selection is single-choice. Tapping the row that is already selected does not
                // reload; any other row clears every flag, marks itself, becomes currentState and
                // triggers initDatas(). The popup closes in both cases.
                if (!stateList.get(position).isSel()) {
                    for (TaskState index : stateList) {
                        index.setSel(false);
                    }
                    stateList.get(position).setSel(true);
                    stateAdapter.notifyDataSetChanged();
                    currentState = stateList.get(position);
                    initDatas();
                }
                // 关闭选择框
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 50);
            }
        });
        mRecyclerView.setAdapter(stateAdapter);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Gives the popup a non-null background together with focus, the usual PopupWindow setup
        // for closing on outside touch or back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        PopupWindowUtil.showAsDropDown(popupWindow, parent);
        // Resets the label to neutral and then shows "有筛选" with the count for 3 seconds if any
        // state is selected. Unlike refreshFilterView, only the state selection decides the label
        // here.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_filter.setSelected(false);
                tv_filter.setText("筛选");
                tv_filter.setTextColor(Color.parseColor("#333333"));
                tv_filter_num.setVisibility(View.GONE);
                for (TaskState index : stateList) {
                    if (index.isSel()) {
                        tv_filter.setText("有筛选");
                        tv_filter.setTextColor(Color.parseColor("#DD590F"));
                        handler.removeCallbacks(hideNumView);
                        tv_filter_num.setText("共筛选出" + count + "条");
                        tv_filter_num.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideNumView, 3000);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Replaced on each showSharePopupWindow call; the listeners read this field when clicked, so
     * they dismiss whichever popup is current.
     */
    PopupWindow popupShareWindow;
    private View popView;
    /**
     * Computed fresh in showSharePopupWindow and read later by the archive row's click listener.
     */
    boolean hasCloud = false;
    boolean hasShape = false;

    /**
     * 点击分享按钮弹出弹窗
     *
     * @param view
     */
    private void showSharePopupWindow(View view, final TaskPrj taskPrj, final Gallery gallery) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView iv_share_archive = (ImageView) popView.findViewById(R.id.iv_share_archive);
        final View ly_share_archive = popView.findViewById(R.id.ly_share_archive);
        final ImageView iv_share_gallery = (ImageView) popView.findViewById(R.id.iv_share_gallery);
        final View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
        final View ly_refresh = popView.findViewById(R.id.ly_refresh);
        final View ly_template = popView.findViewById(R.id.ly_template);
        final RecyclerView mRecyclerView_share = (RecyclerView) popView.findViewById(R.id.recycler_view_share);
        mRecyclerView_share.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        final Button btn_confirm = (Button) popView.findViewById(R.id.btn_confirm);

        // Example: shape empty and shape1 "x" gives hasShape true. If requestId is also non-empty,
        // the lookup succeeds and any cloud service has state 1, then hasCloud is true; a missing
        // requestId or a failed lookup leaves it false.
        hasCloud = false;
        hasShape = false;
        if ((gallery.getShape() != null && !gallery.getShape().equals(""))
                || gallery.getShape1() != null && !gallery.getShape1().equals("")) {
            hasShape = true;
            if (!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(gallery.getRequestId());
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
                    if (CollectionUtil.isNotEmpty(root.getCloudServices())) {
                        for (CloudService cloudService : root.getCloudServices()) {
                            if (cloudService.state == 1) {
                                hasCloud = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // The archive row starts collapsed; each tap toggles the template, list and confirm views,
        // and the refresh row appears only when expanded and hasCloud is true.
        ly_share_archive.setSelected(false);
        ly_share_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 展开或收起分享档案的选项
                boolean selected = !ly_share_archive.isSelected();
                ly_share_archive.setSelected(selected);
                int visibility = selected ? View.VISIBLE : View.GONE;
                ly_refresh.setVisibility(selected && hasCloud ? View.VISIBLE : View.GONE);
                ly_template.setVisibility(visibility);
                mRecyclerView_share.setVisibility(visibility);
                btn_confirm.setVisibility(visibility);
            }
        });

        ly_share_gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup closes first. Only business id "6" starts ShareActivity, casting the
                // item to TaskDczfPrj and TaskDczfTb; for other businesses the tap only closes the
                // popup.
                popupShareWindow.dismiss();
                if ("6".equals(mTaskBiz.getId())) {
                    ShareActivity.start(mContext, 5, (TaskDczfPrj) taskPrj, (TaskDczfTb) gallery);

                }
            }
        });


        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });


        // Built after the listeners are attached; this works because they reach it through the
        // field when clicked, not at setup time.
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored at the top-left of the window that holds the given view, full screen, and
        // resizes when the soft keyboard opens.
        popupShareWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);

    }


    /**
     * 解注册广播
     */
    private void unregistBroadcast() {
        // Each receiver is unregistered only if it is held and is then set to null. Unregistering
        // a receiver that is not registered throws IllegalArgumentException, so this guard lets
        // repeated destroy calls run.
        if (null != mUploadBroadcastReceiver) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }

        if (null != mAddBroadcastReceiver) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }

        if (null != mDczfMsgBroadcastReceiver) {
            mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }
    }

    private void showConfirmDlg(String msg, final LogoffDialog.OnDialogListener listener) {
        // The dialog gets the message with no title, and the listener receives its button events.
        final LogoffDialog mDialog = new LogoffDialog(mContext, null, msg, 2);
        mDialog.setOnDialogListener(listener);
        // The button texts are "否" and "是".
        mDialog.setOperateStr("否", "是");
        mDialog.show();
        // The size is applied after show().
        mDialog.setWH(0.85, 0.22);
    }

}
