/*
 * Runs the configuration task list page. It attaches the page's root view, keeps a repeating
 * 30-second work-area check alive while the page is in the layout stack, and refreshes the list
 * when task broadcasts arrive. It also drives a full-screen region filter popup. The popup toggles
 * the chosen flags on the cached RegionEntity objects in regionFilterList in place. Its confirm
 * button reloads the list through the presenter with the search text and mFilterBean, then
 * rewrites the area summary in tv_filter_area. unregistBroadcast releases each registered receiver
 * and nulls its field, so a second call unregisters nothing twice.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.AreaFilterExpandAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import java.util.ArrayList;
import java.util.List;

/**
 * 配置任务列表页面交互管理类
 */
public class ConfigTaskListMgr extends BaseUIMgr {
    /*缓存的区域信息*/
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    /*选择的父级行政区域*/
    private RegionEntity chosenRegion;
    /*系统过滤行政区域弹窗*/
    private PopupWindow areaPopupWindow;
    /**
     * Flat-list adapter, created only when the first cached region has no children. It stays null
     * otherwise, so select-all checks it before notifying.
     */
    private app.recycler.CommonAdapter areaSysAdapter;
    /**
     * Two-level adapter, built only when the first cached region has children. Group and child
     * clicks edit the same RegionEntity objects held in regionFilterList.
     */
    private AreaFilterExpandAdapter expandAdapter;

    /*配置任务过滤和Ui显示*/
    private ViewGroup rootView;
    /**
     * Passed, together with the search text, to presenter.initDatas when the area filter is
     * confirmed.
     */
    private FilterBean mFilterBean;
    /*任务搜索编辑*/
    private GwEditText configTaskListEtKey;
    /**
     * Shows the area summary written on confirm: "全部", or the first chosen name (cut to three
     * characters plus "..." when longer) with "等" added when more than one is chosen.
     */
    private TextView tv_filter_area;

    /**
     * May be null; the confirm handler checks it before reloading.
     */
    private ConfigTaskListPresenter presenter;

    /*子任务列表更新的广播*/
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;
    /*新任务接受广播*/
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;

    /**
     * The task whose list is shown. showSysAreaPopWindow dereferences it without a null check, so
     * it must be set before the popup opens. The add-task receiver compares its f_bizid.
     */
    ConfigTaskInfo taskInfo;
    /*配置任务有新的子任务下发*/
    private ConfigTaskNewMsgReceiver configTaskNewMsgReceiver;

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so the
     * work-area check runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Non-null exactly while a check is scheduled. addLayout starts a timer only when this is
     * null, which stops repeated page entries from stacking several timers.
     */
    private Runnable mRunnable;

    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            // Clearing mRunnable as the loop ends lets the next addLayout see null and schedule a
            // fresh check.
            if (!isLayoutInStack()) {
                mRunnable = null;
                return;
            }
            recheckWorkArea();
            // Reposting itself keeps the check repeating every 30 seconds while this page is in
            // the layout stack; once it is not, the check stops and addLayout starts a new one.
            mHandler.postDelayed(this, 30 * 1000);// 这里指定了延迟时间是30秒
        }
    }

    // 子任务上传成功
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the page is out of the layout stack are dropped, not
            // queued.
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    // 新任务下发
    class TaskAddBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                String bizid = intent.getStringExtra("bizid");
                // Refreshes only for the task being shown. An intent with bizid "A" while
                // taskInfo.f_bizid is "B", or a null on either side, causes no refresh.
                if (bizid != null && taskInfo != null
                        && taskInfo.f_bizid != null
                        && taskInfo.f_bizid.equals(bizid)) {
                    refreshData();
                }
            }
        }
    }

    // 配置任务有新的子任务下发
    class ConfigTaskNewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same gate as the other receivers: no refresh unless the page is in the layout stack.
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    /**
     * 功能：展示行政区选择页面
     */
    private void showSysAreaPopWindow(View anchorView) {
        // Region data is requested only when the cache is empty and a parent region with a code
        // has been chosen. The empty-state check below reads the list right after this call
        // returns.
        if (CollectionUtil.isEmpty(regionFilterList)) {
            if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
                getSysFilterAreaData();
            }
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_sys_layout, null);
        RecyclerView recycler_filter_area = contentView.findViewById(R.id.task_filter_area_recyclerview);
        ExpandableListView elv_area_sys = contentView.findViewById(R.id.elv_area_sys);
        View view_empty_tips = contentView.findViewById(R.id.view_empty_tips);
        View view_area_sel_back = contentView.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = contentView.findViewById(R.id.tv_area_sel_request);
        Button btn_select_all = contentView.findViewById(R.id.btn_select_all);
        Button btn_confirm = contentView.findViewById(R.id.btn_confirm);
        // The request-area entry is hidden when f_remark equals "dcwy" or the task does not
        // configure a work area.
        if ("dcwy".equals(taskInfo.f_remark) || !taskInfo.configWorkArea()) {
            tv_area_sel_request.setVisibility(View.GONE);
        }
        // -1 is MATCH_PARENT for width and height, so the popup fills the window. The last
        // argument makes it focusable.
        areaPopupWindow = new PopupWindow(contentView, -1, -1, true);
        // With no cached regions, only the empty tips show, and the select-all and confirm
        // handlers below skip their region logic.
        if (CollectionUtil.isEmpty(regionFilterList)) {
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area.setVisibility(View.GONE);
            elv_area_sys.setVisibility(View.GONE);
        } else {
            view_empty_tips.setVisibility(View.GONE);
            // The layout is decided by the first entry alone. If it has no children, the whole
            // list is shown flat, even if later entries have children.
            if (CollectionUtil.isEmpty(regionFilterList.get(0).getRegionEntityList())) {
                //展示一层级 列表
                recycler_filter_area.setVisibility(View.VISIBLE);
                elv_area_sys.setVisibility(View.GONE);
                (areaSysAdapter = new app.recycler.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_area_sys) {
                    @Override
                    protected void convert(CommonViewHolder holder, final RegionEntity regionEntity, int position) {
                        View itemView = holder.itemView;
                        TextView tv_region_name = (TextView) holder.getView(R.id.tv_region_name);
                        ImageView iv_chosen_mark = (ImageView) holder.getView(R.id.iv_chosen_mark);
                        tv_region_name.setText(String.valueOf(regionEntity.getName()));
                        iv_chosen_mark.setSelected(regionEntity.isChosen());
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The chosen flag lives on the cached RegionEntity, so a toggle
                                // survives dismissing the popup and shows again when the popup
                                // reopens.
                                regionEntity.setChosen(!regionEntity.isChosen());
                                notifyDataSetChanged();
                            }
                        });
                    }
                }).setItems(regionFilterList);
                recycler_filter_area.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                /*适配器*/
                recycler_filter_area.setAdapter(areaSysAdapter);
            } else {
                //展示二层级
                recycler_filter_area.setVisibility(View.GONE);
                elv_area_sys.setVisibility(View.VISIBLE);
                expandAdapter = new AreaFilterExpandAdapter(regionFilterList);
                expandAdapter.setGroupClickLisListener(new AreaFilterExpandAdapter.GroupClickLisListener() {
                    @Override
                    public void onGroupChosen(int groupPosition) {
                        // Guards against a stale group position before indexing the list.
                        if (groupPosition < regionFilterList.size()) {
                            regionFilterList.get(groupPosition).setChosen(!regionFilterList.get(groupPosition).isChosen());
                            if (CollectionUtil.isNotEmpty(regionFilterList.get(groupPosition).getRegionEntityList())) {
                                for (RegionEntity myEntity : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                    // Toggling a group copies its new state onto every child, so
                                    // selecting a province selects all of its children.
                                    myEntity.setChosen(regionFilterList.get(groupPosition).isChosen());
                                }
                            }
                            expandAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if (groupPosition < regionFilterList.size()) {
                            // Expansion is toggled by hand from the adapter callback, and the
                            // default group indicator is removed below.
                            if (elv_area_sys.isGroupExpanded(groupPosition)) {
                                elv_area_sys.collapseGroup(groupPosition);
                            } else {
                                elv_area_sys.expandGroup(groupPosition);
                            }
                        }
                    }
                });
                elv_area_sys.setGroupIndicator(null);
                //设置二级item点击的监听器
                elv_area_sys.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // A child toggle recomputes its group flag. With three children of which
                        // two are chosen, choosing the third makes the group chosen. Unchecking
                        // any child clears the group flag without a scan.
                        regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).setChosen(!regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
                        boolean allChosen = true;
                        if (regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen()) {
                            for (RegionEntity myEntity : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                if (!myEntity.isChosen()) {
                                    allChosen = false;
                                    break;
                                }
                            }
                        } else {
                            allChosen = false;
                        }
                        regionFilterList.get(groupPosition).setChosen(allChosen);
                        expandAdapter.notifyDataSetChanged();
                        // Returning true consumes the click, so the list does not handle it
                        // further.
                        return true;
                    }
                });

                elv_area_sys.setAdapter(expandAdapter);
            }
        }
        btn_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    //判断是否需要选中全部
                    boolean allSelect = true;
                    // Select-all is a toggle decided by the top-level flags only. If every
                    // top-level entry is already chosen, all entries and children are cleared;
                    // otherwise all are chosen.
                    for (RegionEntity bean : regionFilterList) {
                        if (!bean.isChosen()) {
                            allSelect = false;
                            break;
                        }
                    }
                    for (RegionEntity bean : regionFilterList) {
                        bean.setChosen(!allSelect);
                        if (CollectionUtil.isNotEmpty(bean.getRegionEntityList())) {
                            for (RegionEntity child : bean.getRegionEntityList()) {
                                child.setChosen(!allSelect);
                            }
                        }
                    }
                    // Only the adapter behind the visible list is notified, because the other one
                    // may be null.
                    if (recycler_filter_area.getVisibility() == View.VISIBLE) {
                        if (areaSysAdapter != null) {
                            areaSysAdapter.notifyDataSetChanged();
                        }
                    }
                    if (elv_area_sys.getVisibility() == View.VISIBLE) {
                        if (expandAdapter != null) {
                            expandAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload gets the search text and mFilterBean; regionFilterList is not passed
                // in this call.
                if (presenter != null) {
                    /*刷新列表*/
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                }
                /*刷新上报任务的数量*/
                refreshTaskNum();

                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    boolean allSelect = true;
                    for (RegionEntity bean : regionFilterList) {
                        if (!bean.isChosen()) {
                            allSelect = false;
                            break;
                        }
                    }
                    // Every top-level entry being chosen is summarised as "全部".
                    if (allSelect) {
                        /*全部*/
                        tv_filter_area.setText("全部");
                    } else {
                        // numParent counts chosen top-level entries, plus unchosen entries that
                        // have chosen children. Children are only scanned until the first chosen
                        // top-level entry is seen, because of the !hasParent check.
                        boolean hasParent = false;
                        int numParent = 0;
                        String parentChosen = "";

                        boolean hasChild = false;
                        int numChild = 0;
                        String childChosen = "";
                        for (RegionEntity bean : regionFilterList) {
                            if (bean.isChosen()) {
                                numParent++;
                                hasParent = true;
                                if (TextUtils.isEmpty(parentChosen)) {
                                    parentChosen = bean.getName();
                                }
                            } else {
                                if (CollectionUtil.isNotEmpty(bean.getRegionEntityList()) && !hasParent) {
                                    boolean chooseChild = false;
                                    for (RegionEntity child : bean.getRegionEntityList()) {
                                        if (child.isChosen()) {
                                            if (TextUtils.isEmpty(childChosen)) {
                                                childChosen = child.getName();
                                            }
                                            numChild++;
                                            hasChild = true;
                                            chooseChild = true;
                                        }
                                    }
                                    if (chooseChild) {
                                        numParent++;
                                    }
                                }
                            }
                        }
                        // Two chosen parents "北京市" and "天津市" give numParent 2. The name is only
                        // three characters long, so the result is "北京市等". A longer first name such
                        // as "内蒙古自治区" becomes "内蒙古...等". A partly chosen earlier group also raises
                        // numParent, so one chosen parent after it still gets "等".
                        if (hasParent) {
                            if (numParent > 1) {
                                if (parentChosen.length() > 3) {
                                    parentChosen = parentChosen.substring(0, 3) + "...";
                                }
                                parentChosen = parentChosen + "等";
                            }
                            tv_filter_area.setText(parentChosen);
                        } else if (hasChild) {
                            if (numChild > 1) {
                                if (childChosen.length() > 3) {
                                    childChosen = childChosen.substring(0, 3) + "...";
                                }
                                childChosen = childChosen + "等";
                            }
                            tv_filter_area.setText(childChosen);
                        } else {
                            /*全部*/
                            tv_filter_area.setText("全部");
                        }
                    }
                }
                // The popup closes after confirm even when there were no regions to summarise.
                areaPopupWindow.dismiss();
            }
        });
        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the popup without reloading. Flags toggled in the popup stay changed
                // in the cache.
                areaPopupWindow.dismiss();
            }
        });
        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the region request screen needs an online login and a network
                // connection; otherwise a toast is shown and nothing starts.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                // maxLevel falls back to 3 when f_granularity is 0; for example, 0 gives 3 and 2
                // gives 2. The result comes back to MainActivity under request code 223.
                intent.putExtra("maxLevel", taskInfo.f_granularity == 0 ? 3 : taskInfo.f_granularity);
                intent.putExtra("bizId", taskInfo.f_bizid);
                ((MainActivity) mContext).startActivityForResult(intent, 223);
            }
        });
        areaPopupWindow.setFocusable(true);
        //解决popwindow显示后键盘挡住popwindow的问题
        areaPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored at the top-left of the anchor's window, so the full-size popup covers the whole
        // window.
        areaPopupWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * 功能描述：子任务列表更新广播、新任务广播、配置任务新子任务广播注销
     */
    private void unregistBroadcast() {
        // 子任务列表更新广播
        if (mUploadBroadcastReceiver != null) {
            // Each field is nulled right after unregistering, because unregistering the same
            // receiver twice throws IllegalArgumentException.
            this.mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        // 新任务广播
        if (mAddBroadcastReceiver != null) {
            this.mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        // 配置任务有新的子任务下发
        if (configTaskNewMsgReceiver != null) {
            this.mContext.unregisterReceiver(configTaskNewMsgReceiver);
            configTaskNewMsgReceiver = null;

        }
    }

    @Override
    protected void addLayout() {
        // The UI, click bindings and receivers are created only on the first attach, when rootView
        // is null. initUi must run before addView, since addView uses the rootView it produces. If
        // the view is already in the container, it is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUi();
                bindClick();
                initBroadcast();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, lp);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        /*启动定时器 隔30秒重新检测作业范围*/
        if (mRunnable == null) {
            // The first check runs 30 seconds after the page is shown, not immediately. MyRunnable
            // then reposts itself.
            mRunnable = new MyRunnable();// 创建一个Runnable实例
            mHandler.postDelayed(mRunnable, 30000);// 开始执行定时任务，延迟30秒
        }
    }
}
