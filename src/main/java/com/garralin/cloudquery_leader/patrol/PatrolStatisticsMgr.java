/*
 * Shows a patrol statistics screen: six count tiles filled from a query scoped to a region code,
 * plus a popup for picking a narrower region. showLayout attaches the root view, inflating it on
 * first use, then hides the map and runs initData. initData reads the logged-in account's region
 * from the local region database, sets the county and village labels by region level, and requests
 * counts for the account's own region. getData runs that query on a worker thread and writes
 * results back on the UI thread. The filter popup builds its choices from the same stored
 * regionEntity, and each choice re-runs getData and relabels the village row.
 */
package com.garralin.cloudquery_leader.patrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.gallery.db.RegionDbManager;
import com.garralin.cloudquery_leader.patrol.adapter.SingleAreaFilterExpandAdapter;
import com.garralin.cloudquery_leader.patrol.bean.PatrolStatisticsNumBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class PatrolStatisticsMgr extends BaseUIMgr {
    private LinearLayout titleBack;
    private TextView titleTv;
    private ViewGroup rootView;
    private View title_layout;

    /**
     * Six clickable tiles; each one opens the same approval list, whichever count it shows.
     */
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private View view5;
    private View view6;
    /**
     * In getData, tv1 to tv6 receive the inspected, yts, yxh, yzz, dxh and ycz totals, in that
     * order.
     */
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    /**
     * Loading indicator, made visible when getData starts and hidden in its UI-thread callback
     * whether or not data arrived.
     */
    private View ly_refresh;
    private View view_area_parent;
    private View view_county;
    private View view_village_parent;
    private TextView tv_county;
    private TextView tv_village;
    private ImageView iv_village_arrow;

    /**
     * Region of the logged-in account, loaded in initData; while it is null, the filter popup
     * refuses to open and shows a toast instead.
     */
    private RegionEntity regionEntity;
    /**
     * Groups shown by the filter popup's expandable list; the group and child positions passed to
     * the popup listeners index into this list.
     */
    private List<RegionEntity> regionFilterList = new ArrayList<>();

    /**
     * One buffer shared by every region lookup and statistics query; getData shows its text only
     * when the query returns null.
     */
    private StringBuffer strErr = new StringBuffer();

    public PatrolStatisticsMgr(Context context, ViewGroup uiContainer, UIManager uiManager) {
        super(context, uiContainer, uiManager);
    }

    /**
     * Every listener here dereferences fields set by initUI, so this must run after those
     * findViewById calls, which is why initUI calls it last.
     */
    private void initClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        //选择县乡
        view_village_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAreaFilterPopWindow(v);
            }
        });
        //跳转成果列表
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoApproveListMgr();
            }
        });
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoApproveListMgr();
            }
        });
        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoApproveListMgr();
            }
        });
        view4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoApproveListMgr();
            }
        });
        view5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoApproveListMgr();
            }
        });
        view6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoApproveListMgr();
            }
        });
    }

    /**
     * 跳转成果列表
     */
    private void gotoApproveListMgr() {
        // Hiding only sets the root view to GONE and keeps it in the container, so
        // showLayoutFromStack can later make it visible without re-inflating.
        hiddenLayout();
        mUiMgr.getPatrolApproveListMgr().showLayout();
    }

    @SuppressLint("InflateParams")
    private void initUI() {
        // Inflated with a null parent, hence the lint suppression; addLayout supplies the
        // MATCH_PARENT layout params when attaching it.
        rootView = (ViewGroup) mInflater.inflate(R.layout.layout_patrol_statistics, null);

        titleBack = rootView.findViewById(R.id.title_back);

        title_layout = rootView.findViewById(R.id.title_layout);
        titleTv = rootView.findViewById(R.id.title_tv);
        titleTv.setText("巡查统计");

        ly_refresh = rootView.findViewById(R.id.ly_refresh);
        view_area_parent = rootView.findViewById(R.id.view_area_parent);
        view_county = rootView.findViewById(R.id.view_county);
        tv_county = rootView.findViewById(R.id.tv_county);
        view_village_parent = rootView.findViewById(R.id.view_village_parent);
        tv_village = rootView.findViewById(R.id.tv_village);
        iv_village_arrow = rootView.findViewById(R.id.iv_village_arrow);
        view1 = rootView.findViewById(R.id.view1);
        view2 = rootView.findViewById(R.id.view2);
        view3 = rootView.findViewById(R.id.view3);
        view4 = rootView.findViewById(R.id.view4);
        view5 = rootView.findViewById(R.id.view5);
        view6 = rootView.findViewById(R.id.view6);
        tv1 = rootView.findViewById(R.id.tv1);
        tv2 = rootView.findViewById(R.id.tv2);
        tv3 = rootView.findViewById(R.id.tv3);
        tv4 = rootView.findViewById(R.id.tv4);
        tv5 = rootView.findViewById(R.id.tv5);
        tv6 = rootView.findViewById(R.id.tv6);
        initClick();
    }

    private void initData() {
        //获取当前登录用户的行政区编码信息
        regionEntity = RegionDbManager.getInstance(mContext.getApplicationContext()).getRegionByCode(mApp.getMyAccount().regionCode, strErr);
        // Level 5 and a failed lookup both leave the layout's label text unchanged, show it in
        // dark grey and hide the arrow; level 4 shows the parent as county and itself as village;
        // any other level shows itself as county and "全部" as village.
        if (regionEntity != null) {
            if (regionEntity.getLevel() == 5) {
                tv_village.setTextColor(Color.parseColor("#222222"));
                iv_village_arrow.setVisibility(View.GONE);
            } else if (regionEntity.getLevel() == 4) {
                // The county name comes from the parent code; if that lookup returns null, the
                // county label keeps its layout text.
                RegionEntity regionEntityCounty = RegionDbManager.getInstance(mContext.getApplicationContext()).getRegionByCode(regionEntity.getPcode(), strErr);
                if (regionEntityCounty != null) {
                    tv_county.setText(regionEntityCounty.getName());
                }
                tv_village.setText(regionEntity.getName());
                tv_village.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                iv_village_arrow.setVisibility(View.VISIBLE);
            } else {
                tv_county.setText(regionEntity.getName());
                tv_village.setText("全部");
                tv_village.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                iv_village_arrow.setVisibility(View.VISIBLE);
            }
        } else {
            tv_village.setTextColor(Color.parseColor("#222222"));
            iv_village_arrow.setVisibility(View.GONE);
        }
        //默认获取的是当前登录人员所在行政区的巡察概要统计数据
        getData(mApp.getMyAccount().regionCode);
    }

    /**
     * 获取巡察概要统计数据
     *
     * @param regionCode 行政区划编码
     */
    private void getData(String regionCode) {
        ly_refresh.setVisibility(View.VISIBLE);
        // The query runs off the UI thread, and the views are touched only inside the nested
        // runOnUiThread runnable.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final PatrolStatisticsNumBean overallData = mApp.getSurveyLogic().getOverallData(regionCode, strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ly_refresh.setVisibility(View.GONE);
                        // A null result leaves the six counters at their previous values.
                        if (overallData != null) {
                            tv1.setText(String.valueOf(overallData.getInspectedCaseTotalNum()));
                            tv2.setText(String.valueOf(overallData.getYtsCaseTotalNum()));
                            tv3.setText(String.valueOf(overallData.getYxhCaseTotalNum()));
                            tv4.setText(String.valueOf(overallData.getYzzCaseTotalNum()));
                            tv5.setText(String.valueOf(overallData.getDxhCaseTotalNum()));
                            tv6.setText(String.valueOf(overallData.getYczCaseTotalNum()));
                        } else {
                            // A toast appears only if some call has put text in strErr, so a null
                            // result with an empty buffer fails silently.
                            if (strErr.length() > 0) {
                                ToastUtil.showMsgInCenterLong(mContext, "获取数据失败：" + strErr.toString());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化区域数据
     */
    private void initFilterAreaData() {
        // Cleared on every call so that reopening the popup does not duplicate groups; levels
        // other than 3 and 4 leave the list empty, and the popup then shows its empty tip.
        regionFilterList.clear();
        if (regionEntity == null) {
            return;
        }
        // Example for a city account: each county under it becomes a group, and that county's
        // townships are attached as its children.
        if (regionEntity.getLevel() == 3) {
            //市级,显示区县和乡以及下级子节点
            List<RegionEntity> regionEntityList = RegionDbManager.getInstance(mContext).getRegionListByPCode(regionEntity.getCode(), strErr);
            if (CollectionUtil.isNotEmpty(regionEntityList)) {
                // This loop variable shadows the regionEntity field; only child entries get their
                // sub-lists set here.
                for (RegionEntity regionEntity : regionEntityList) {
                    List<RegionEntity> list = RegionDbManager.getInstance(mContext).getRegionListByPCode(regionEntity.getCode(), strErr);
                    if (CollectionUtil.isNotEmpty(list)) {
                        regionEntity.setRegionEntityList(list);
                    }
                }
            } else {
                // With no child regions, the list stays empty and the popup shows the empty tip.
                return;
            }
            regionFilterList.addAll(regionEntityList);
        } else if (regionEntity.getLevel() == 4) {
            //县级，显示本级和本级子集
            List<RegionEntity> tempList = new ArrayList<>();
            // Re-reads the account region by code and attaches its children to that fetched
            // object, which becomes the one and only group.
            RegionEntity thisRegionEntity = RegionDbManager.getInstance(mContext).getRegionByCode(regionEntity.getCode(), strErr);
            List<RegionEntity> regionEntityList = RegionDbManager.getInstance(mContext).getRegionListByPCode(thisRegionEntity.getCode(), strErr);
            if (CollectionUtil.isNotEmpty(regionEntityList)) {
                thisRegionEntity.setRegionEntityList(regionEntityList);
            }
            tempList.add(thisRegionEntity);

            regionFilterList.addAll(tempList);
        }
    }

    /**
     * 行政区域筛选窗口
     */
    private void showAreaFilterPopWindow(View tvFilter) {
        // A null regionEntity means initData's lookup failed; there is nothing to build choices
        // from, so no popup is shown.
        if (regionEntity == null) {
            ToastUtil.showMsgInCenterLong(mContext, "获取政区数据失败");
            return;
        }
        initFilterAreaData();
        View view = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_sys_layout, null);
        final RecyclerView trRecyclerView = view.findViewById(R.id.task_filter_area_recyclerview);
        final ExpandableListView elvAreaSys = view.findViewById(R.id.elv_area_sys);
        View viewEmptyTips = view.findViewById(R.id.view_empty_tips);
        View viewBack = view.findViewById(R.id.view_area_sel_back);
        TextView tvRequest = view.findViewById(R.id.tv_area_sel_request);
        View btnSelectAll = view.findViewById(R.id.btn_select_all);
        final Button btnConfirm = view.findViewById(R.id.btn_confirm);
        // The shared area-selection layout is reduced to a plain list: the recycler view, the
        // request text and select-all are hidden, and confirm is relabeled "查看全部".
        trRecyclerView.setVisibility(View.GONE);
        tvRequest.setVisibility(View.GONE);
        btnSelectAll.setVisibility(View.GONE);
        btnConfirm.setText("查看全部");
        // The popup covers the whole window and, with focusable set to true, dismisses on outside
        // touch and back press.
        final PopupWindow popupWindow = new PopupWindow(view,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

        //区域筛选数据
        if (CollectionUtil.isEmpty(regionFilterList)) {
            //暂无数据
            viewEmptyTips.setVisibility(View.VISIBLE);
            elvAreaSys.setVisibility(View.GONE);
        } else {
            viewEmptyTips.setVisibility(View.GONE);
            elvAreaSys.setVisibility(View.VISIBLE);
            SingleAreaFilterExpandAdapter expandAdapter = new SingleAreaFilterExpandAdapter(regionFilterList);
            expandAdapter.setGroupClickLisListener(new SingleAreaFilterExpandAdapter.GroupClickLisListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Tapping the group row toggles its expansion; the size check guards against a
                    // position outside regionFilterList.
                    if (groupPosition < regionFilterList.size()) {
                        if (elvAreaSys.isGroupExpanded(groupPosition)) {
                            elvAreaSys.collapseGroup(groupPosition);
                        } else {
                            elvAreaSys.expandGroup(groupPosition);
                        }
                    }
                }

                @Override
                public void onGroupChosen(final int groupPosition) {
                    getData(regionFilterList.get(groupPosition).getCode());
                    tv_village.setText(regionFilterList.get(groupPosition).getName());
                    popupWindow.dismiss();
                }
            });
            elvAreaSys.setGroupIndicator(null);
            elvAreaSys.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Children come from the group's attached list; returning true consumes the
                    // click so the list does not handle it further.
                    getData(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).getCode());
                    tv_village.setText(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).getName());
                    popupWindow.dismiss();
                    return true;
                }
            });
            elvAreaSys.setAdapter(expandAdapter);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resets to the account's own region and mirrors initData's labels: its own
                    // name at level 4, otherwise "全部". This listener is attached only when the
                    // list has entries.
                    getData(mApp.getMyAccount().regionCode);
                    if (regionEntity != null) {
                        if (regionEntity.getLevel() == 4) {
                            tv_village.setText(regionEntity.getName());
                        } else {
                            tv_village.setText("全部");
                        }
                    }
                    popupWindow.dismiss();
                }
            });
        }
        //关闭窗口
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Placed at the top-start corner of the window that holds the clicked row.
        popupWindow.showAtLocation(tvFilter, Gravity.TOP | Gravity.START, 0, 0);
    }

    @Override
    protected boolean isVisible() {
        // False both after destroyLayout, when rootView is null, and after hiddenLayout, when
        // rootView is GONE.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void backBtnClick() {
        // Destroying first means the next showLayout inflates fresh views and runs initData again.
        destroyLayout();
        ((MainActivity) mContext).showMap();
        super.backBtnClick();
    }

    @Override
    public void showLayout() {
        // addLayout must come before initData, because on first use rootView and its child views
        // are created only inside addLayout.
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).hideMap();
        initData();
    }

    @Override
    public void showLayoutFromStack() {
        // initData is not called here, so the counts and the region label stay as they were when
        // the screen was left.
        addLayout();
    }

    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyLayout() {
        if (rootView != null) {
            // Nulling rootView makes the next addLayout call initUI again.
            mUiContainer.removeView(rootView);
            rootView = null;
        }
    }

    @Override
    protected void addLayout() {
        // The screen is inflated only when rootView is null; when it is already in the container,
        // as after hiddenLayout, it is just made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams lyParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, lyParams);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }
}
