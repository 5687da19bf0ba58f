/*
 * Drives a patrol config-task list screen: it switches the header between batch-manage and normal
 * mode, shows "all" and "mine" counts for the chosen region, and runs two full-screen popups. The
 * area popup lists a three-level region tree; picking a leaf marks that path as chosen, saves it
 * to preferences and the task's LownerConfigInfo record, then reloads the list through the
 * presenter on dismiss. The filter popup shows one field's enum values with a reset action and
 * refreshes that field's row when closed. The methods share taskInfo, chosenRegion,
 * regionEntityList, presenter and the popup fields, and taskInfo is read without null checks, so
 * it must be set before any of them runs.
 */
package com.garralin.cloudquery_leader.patrol;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.configtask.adapter.RegionExpandAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.PopConfigFilterValueAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import app.recycler.CommonAdapter;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen manager built on BaseUIMgr, from which it uses mContext, mApp and isVisible().
 */
public class PatrolConfigTaskAutoListMgr extends BaseUIMgr {
    private View view_title_right;
    private RecyclerView filterRv;

    private RelativeLayout view_task_tb_all;
    private RelativeLayout view_task_tb_my;
    private TextView tv_task_tb_all;
    private TextView tv_task_tb_my;
    private ImageView iv_chosen_area;
    private TextView tv_chosen_area;

    //Manage
    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListBottomLayout;
    private LinearLayout configTaskListManageReceive;
    private LinearLayout configTaskListManageUav;
    private GwEditText configTaskListEtKey;
    private ImageView configTaskSortTimeIv;

    private TextView titleTv;

    private RecyclerView recycler_filter_area1;
    private CommonAdapter areaFilterAdapter;

    /**
     * Starts as Desc, so refreshTimeSortView shows the "drop" icon until the sort order changes.
     */
    private SortType timeSortType = SortType.Desc;
    /**
     * Replaced by a new instance on every showAreaPopWindow call; the listeners inside that call
     * dismiss whichever instance this field holds at the time.
     */
    private PopupWindow popupWindow;
    private ViewGroup rootView;
    /**
     * A null region or one with an empty code means "no region": counts show zero and the dismiss
     * handler skips reloading.
     */
    private RegionEntity chosenRegion;
    /**
     * Top level of the three-level region tree (entity, child, grandson) that the area popup shows
     * and whose chosen flags it rewrites.
     */
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    /**
     * Passed unchanged to every presenter count query together with the chosen region's code.
     */
    private List<RegionEntity> regionFilterList = new ArrayList<>();

    private FilterBean mFilterBean;

    private PopConfigFilterValueAdapter filterValueAdapter;
    private PopupWindow filterPopupWindow;
    private ConfigFilterAdapter configFilterAdapter;

    ConfigTaskInfo taskInfo;
    private PatrolConfigTaskAutoListPresenter presenter;

    /**
     * In manage mode the title becomes the batch-operation text and the right title view and
     * bottom bar are hidden. The receive action appears only when f_mode is 2 and the "all" tab is
     * selected, and the UAV action is always hidden. Leaving manage mode restores f_bizname as the
     * title.
     */
    private void refreshManageView(boolean isManage) {
        if (isManage) {
            titleTv.setText("批量操作");
            view_title_right.setVisibility(View.GONE);
            configTaskListManageLayout.setVisibility(View.VISIBLE);
            configTaskListBottomLayout.setVisibility(View.GONE);

            if ((taskInfo.f_mode == 2) && view_task_tb_all.isSelected()) {
                configTaskListManageReceive.setVisibility(View.VISIBLE);
            } else {
                configTaskListManageReceive.setVisibility(View.GONE);
            }
            configTaskListManageUav.setVisibility(View.GONE);
        } else {
            titleTv.setText(taskInfo.f_bizname);
            view_title_right.setVisibility(View.VISIBLE);
            configTaskListManageLayout.setVisibility(View.GONE);
            configTaskListBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing happens if both tabs are hidden or the presenter is null. Without a region code both
     * labels show zero at once; otherwise three counts are queried off the UI thread and only two
     * of them are displayed.
     */
    private void refreshTaskNum() {
        if (view_task_tb_all.getVisibility() == View.GONE
                && view_task_tb_my.getVisibility() == View.GONE) {
            return;
        }
        if (presenter != null) {
            if (chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())) {
                tv_task_tb_all.setText("全部(0)");
                tv_task_tb_my.setText("我的(0)");
                return;
            }
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the worker thread because the area popup can replace
                    // chosenRegion between scheduling and running.
                    if (presenter != null && chosenRegion != null) {
                        final int allCount = presenter.getTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);
                        final int mycount = presenter.getMyTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);
                        //已更新
                        final int getsubmitTubanSizeByXzqdm = presenter.getsubmitTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);

                        // All three counts, including the submitted count that is never displayed,
                        // are written back to the task's LownerConfigInfo record when one exists.
                        LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                        if (info != null) {
                            info.totolTuben = allCount;
                            info.updatedTuben = getsubmitTubanSizeByXzqdm;
                            info.myTuban = mycount;
                            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(info);
                        }

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The query can finish after the screen is hidden, so the labels
                                // are updated only while it is still visible. For example,
                                // allCount 12 and mycount 3 give "全部(12)" and "我的(3)".
                                if (isVisible() && tv_task_tb_all != null && tv_task_tb_my != null) {
                                    tv_task_tb_all.setText("全部(" + allCount + ")");
                                    tv_task_tb_my.setText("我的(" + mycount + ")");
                                }
                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Desc maps to the drop icon and Asc to the rise icon; any other SortType value shows the
     * neutral sort icon.
     */
    private void refreshTimeSortView() {
        switch (timeSortType) {
            case Desc:
                configTaskSortTimeIv.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                configTaskSortTimeIv.setImageResource(R.mipmap.rise);
                break;
            default:
                configTaskSortTimeIv.setImageResource(R.mipmap.sort);
                break;
        }
    }

    /**
     * Removes, in place, every entry whose enum-domain name is "查看更多". The loop runs backwards
     * from the last index down to index 1, so removing an element never shifts an index that has
     * not been visited yet.
     */
    private void removeMoreFromFilter(List<SelectEnumDomain> values) {
        if (values == null || values.size() == 0) {
            return;
        }
        for (int i = values.size() - 1; i > 0; i--) {
            if (values.get(i).getEnumDomain().f_name.equals("查看更多")) {
                values.remove(i);
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this manager. It is used only to delay the area popup's dismissal.
     */
    private Handler mHandler = new Handler();

    /**
     * Builds a new full-screen area popup each time it is called. When regionEntityList is empty
     * it shows an empty tip; otherwise it shows one row per top-level region, each with an
     * expandable list of its children and grandchildren.
     */
    private void showAreaPopWindow(View anchor) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_layout, null);
        recycler_filter_area1 = popView.findViewById(R.id.task_filter_area_recyclerview);
        View view_empty_tips = popView.findViewById(R.id.view_empty_tips);
        TextView tv_empty_tips = popView.findViewById(R.id.tv_empty_tips);
        View view_area_sel_back = popView.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = popView.findViewById(R.id.tv_area_sel_request);

        // Tasks without a configured work area get no request button and an empty tip text. The
        // same condition returns at the end, before initOnlineRegionEntityList runs.
        if (!taskInfo.configWorkArea()) {
            tv_area_sel_request.setVisibility(View.GONE);
            tv_empty_tips.setText("");
        }

        popupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        if (CollectionUtil.isEmpty(regionEntityList)) {
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area1.setVisibility(View.GONE);
        } else {
            view_empty_tips.setVisibility(View.GONE);
            recycler_filter_area1.setVisibility(View.VISIBLE);

            // Each row binds one top-level region. Its header toggles the expandable list below
            // it, and that list's groups are the region's children, whose items are its
            // grandchildren.
            areaFilterAdapter = new CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_multi_work_area) {
                @Override
                protected void convert(CommonViewHolder commonViewHolder, final RegionEntity regionEntity, int position) {
                    View ly_parent_title = commonViewHolder.getView(R.id.ly_parent_title);
                    TextView tv_parent_name = (TextView) commonViewHolder.getView(R.id.tv_parent_name);
                    tv_parent_name.setText(String.valueOf(regionEntity.getName()));
                    final ImageView iv_parent_level = (ImageView) commonViewHolder.getView(R.id.iv_parent_level);
                    iv_parent_level.setImageResource(R.drawable.arror_up);
                    final ExpandableListView expandableListView = (ExpandableListView) commonViewHolder.getView(R.id.elv_area);

                    ly_parent_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Collapsing always works, but the list only reappears if the region
                            // has children; the arrow turns up either way.
                            if (expandableListView.getVisibility() == View.VISIBLE) {
                                expandableListView.setVisibility(View.GONE);
                                iv_parent_level.setImageResource(R.drawable.arror_down);
                            } else {
                                if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                                    expandableListView.setVisibility(View.VISIBLE);
                                }
                                iv_parent_level.setImageResource(R.drawable.arror_up);
                            }
                        }
                    });

                    if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                        expandableListView.setVisibility(View.VISIBLE);
                        final RegionExpandAdapter regionExpandAdapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                        expandableListView.setGroupIndicator(null);
                        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v,
                                                        int groupPosition, int childPosition, long id) {
                                // groupPosition indexes regionEntity's children and childPosition
                                // indexes that child's own list, so the clicked region is always a
                                // third-level (grandson) region.
                                RegionEntity childRegion = regionEntity.getRegionEntityList().get(groupPosition)
                                        .getRegionEntityList().get(childPosition);
                                // Clicking the region that is already chosen does nothing but
                                // still consumes the click.
                                if (!childRegion.isChosen()) {
                                    // Clears every chosen flag in the tree, then re-marks the full
                                    // path to each grandson whose code matches. For example,
                                    // picking grandson X under child B under top region A leaves
                                    // only A, B and X chosen. getRegionEntityList is read at every
                                    // level without a null check, so each level's list must be
                                    // non-null.
                                    for (RegionEntity entity : regionEntityList) {
                                        entity.setChosen(false);
                                        for (RegionEntity child : entity.getRegionEntityList()) {
                                            child.setChosen(false);
                                            for (RegionEntity grandson : child.getRegionEntityList()) {
                                                grandson.setChosen(false);
                                                if (grandson.getCode().equals(childRegion.getCode())) {
                                                    entity.setChosen(true);
                                                    child.setChosen(true);
                                                    grandson.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    childRegion.setChosen(true);
                                    // Both adapters are refreshed: the outer one redraws the
                                    // top-level rows and the inner one redraws the child and
                                    // grandson rows.
                                    notifyDataSetChanged();
                                    regionExpandAdapter.notifyDataSetChanged();
                                    chosenRegion = childRegion;
                                    // The chosen region is stored as JSON under a name built from
                                    // the user ID, keyed by the task's f_bizid.
                                    SharedPrefrencesUtil.saveData(PatrolConfigTaskAutoListMgr.this.mContext,
                                            "file_task_chosen_region" + PatrolConfigTaskAutoListMgr.this.mApp.getUserID(),
                                            taskInfo.f_bizid, JSON.toJSONString(chosenRegion));

                                    LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    if (info != null) {
                                        info.workArea = chosenRegion.getName();
                                        info.areaCode = chosenRegion.getCode();
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(info);
                                    }

                                    // Dismissal is posted 50 ms later rather than done inside the
                                    // click callback. The dismiss listener then reloads the list
                                    // for the new region.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindow.dismiss();
                                        }
                                    }, 50);
                                }
                                // Returning true marks the child click as handled.
                                return true;
                            }
                        });
                        expandableListView.setAdapter(regionExpandAdapter);

                        // Every group is expanded up front, so all grandchildren are visible as
                        // soon as the row is bound.
                        for (int i = 0; i < regionEntity.getRegionEntityList().size(); i++) {
                            expandableListView.expandGroup(i);
                        }
                    } else {
                        expandableListView.setVisibility(View.GONE);
                    }
                }
            };

            // The adapter is given regionEntityList itself, so the chosen flags changed by a click
            // are what the rows show after notifyDataSetChanged.
            areaFilterAdapter.setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext,
                    LinearLayoutManager.VERTICAL, false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);
        }

        // The back view goes through the same dismiss listener, so closing this way also reloads
        // data if a region with a code is chosen.
        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Requires an online login and a network connection. It then opens the multi-select region
        // screen with request code 223 and maxLevel set to f_granularity, or 3 when that is 0
        // (granularity 0 gives 3, granularity 2 gives 2). mContext must be a MainActivity for the
        // cast to succeed.
        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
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
                Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                intent.putExtra("maxLevel", taskInfo.f_granularity == 0 ? 3 : taskInfo.f_granularity);
                intent.putExtra("bizId", taskInfo.f_bizid);
                ((MainActivity) mContext).startActivityForResult(intent, 223);
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown at the top-left corner of the anchor's window and sized to match its parent.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);
        // Runs on every dismissal, whether or not a new region was picked. With a region code
        // present it calls refreshChosenRegion, checks chosenRegion again before using its name,
        // updates the label and reloads through the presenter with the current search text and
        // mFilterBean.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_chosen_area.setImageResource(R.drawable.arror_down);

                if (chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())) {
                    return;
                }
                refreshChosenRegion();

                if (chosenRegion == null) {
                    return;
                }
                String name = chosenRegion.getName();
                tv_chosen_area.setText(name);
                if (presenter != null) {
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                }
            }
        });

        // The dismiss listener is attached before this return, so popups for tasks without a
        // configured work area still reset the arrow and reload data.
        if (!taskInfo.configWorkArea()) {
            return;
        }
        initOnlineRegionEntityList();
    }

    /**
     * Shows a two-button confirmation dialog labelled "否"/"是" (no/yes) and sends the choice to the
     * given listener. setWH is called after show().
     */
    private void showComfrimDlg(String msg, LogoffDialog.OnDialogListener listener) {
        LogoffDialog dialog = new LogoffDialog(mContext, null, msg, 2);
        dialog.setOnDialogListener(listener);
        dialog.setOperateStr("否", "是");
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }

    /**
     * Opens a full-screen popup that lists one filter field's enum values, titled with the field's
     * alias followed by "筛选". position must be that field's row index in configFilterAdapter,
     * because it is refreshed on dismiss.
     */
    private void showConfigFilterPopuoWindow(final int position, final FilterFieldEntity filterFieldEntity) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_layout, null);
        filterRv = popView.findViewById(R.id.filter_recyclerview);
        View view_back = popView.findViewById(R.id.view_back);
        TextView filter_title_tv = popView.findViewById(R.id.filter_title_tv);
        filter_title_tv.setText(StringUtil.getString(filterFieldEntity.getGroupInfo().f_alias, "") + "筛选");
        TextView filter_reset = popView.findViewById(R.id.filter_reset);
        TextView filter_ok = popView.findViewById(R.id.filter_ok);

        filterRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Draws a divider between value rows, 0.5 dp converted to pixels.
        filterRv.addItemDecoration(new ItemDecorationPowerful(1, mContext.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(mContext, 0.5f)));

        filterPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        filterValueAdapter = new PopConfigFilterValueAdapter(filterFieldEntity.getFieldDicLevel());
        // The "查看更多" entries are stripped from the field's own list before it goes to the adapter,
        // so the change persists on the FilterFieldEntity.
        removeMoreFromFilter(filterFieldEntity.getValues());
        filterValueAdapter.setDatas(filterFieldEntity.getValues());
        filterRv.setAdapter(filterValueAdapter);

        view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopupWindow.dismiss();
            }
        });

        // Reset clears the tree selection on every value and resets the same list so the rows
        // redraw; the popup stays open.
        filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SelectEnumDomain> values = filterFieldEntity.getValues();
                if (values != null) {
                    for (SelectEnumDomain selectEnumDomain : values) {
                        selectEnumDomain.setTreeSel(false);
                    }
                }
                filterValueAdapter.setDatas(filterFieldEntity.getValues());
            }
        });

        // OK, like back, only dismisses; all follow-up work happens in the dismiss listener.
        filter_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopupWindow.dismiss();
            }
        });

        filterPopupWindow.setFocusable(true);
        filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored to rootView, which must already be set.
        filterPopupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.START, 0, 0);
        // On any dismissal, addMoreToFilter runs on the field and only that field's row in the
        // list is redrawn.
        filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                addMoreToFilter(filterFieldEntity);
                configFilterAdapter.notifyItemChanged(position);
            }
        });
    }
}
