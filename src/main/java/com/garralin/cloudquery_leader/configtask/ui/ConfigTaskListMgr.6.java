/*
 * Keeps the chosen work region for a configured task in step with a three-level region tree, with
 * saved settings and with the on-screen label and filter list. The tree is top-level regions, then
 * their children, then leaves. recheckWorkArea looks up the region at the device location on a
 * worker thread. Back on the UI thread it either switches to that region, when permitted, or
 * offers a dialog to request it. refreshChosenRegion matches chosenRegion against regionEntityList
 * and then saves the result. refreshFilterRecycler builds the popup list, where clicking a leaf
 * changes the same chosenRegion and saves it the same way.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.adapter.RegionExpandAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ConfigTaskListMgr extends BaseUIMgr{
    private ConfigTaskListPresenter presenter;

    private PopupWindow popupWindow;
    private RecyclerView recycler_filter_area1;
    ConfigTaskInfo taskInfo;
    private TextView tv_chosen_area;
    private List<RegionEntity> regionEntityList = new ArrayList<>();

    private LogoffDialog reqAreaDlg;
    private Handler mHandler = new Handler();

    /**
     * Region codes that recheckWorkArea has already acted on. In this code they are only added, so
     * each located region triggers a switch or a request dialog at most once per instance, even if
     * that dialog is cancelled.
     */
    private Set<String> areaHasChecked = new ArraySet<>();//已经检查过的区域

    StringBuffer strErr;//保存错误消息
    /**
     * Once refreshChosenRegion finds a match, this points at the leaf instance inside
     * regionEntityList rather than a separate copy. Setting flags on it is then what the filter
     * list displays.
     */
    private RegionEntity chosenRegion;//当前选择的作业区
    private app.recycler.CommonAdapter<RegionEntity> areaFilterAdapter;

    //筛选条件
    private FilterBean mFilterBean;


    /**
     * Each guard below returns silently, so a call that does nothing is normal. No network, a
     * hidden view, an open request dialog or no location fix all end the call before any lookup is
     * made.
     */
    private void recheckWorkArea() {
        if (taskInfo == null) {
            return;
        }
        if ("dcwy".equals(taskInfo.f_remark)) {
            return;
        }
        if (!taskInfo.configWorkArea()) {
            return;
        }
        if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        // Stops a second lookup from stacking another request dialog on one that is still on
        // screen.
        if (reqAreaDlg != null && reqAreaDlg.isShowing()) {
            return;
        }
        if (!isVisible()) {
            return;//显示时才刷新
        }
        MyLocationOverlay overlay = mApp.getMyLocationOverlay();
        if (overlay == null) {
            return;
        }
        GeoPoint value = overlay.getMyLocation();
        // A zero latitude or zero longitude in E6 units counts as no fix. A point at latitude 0
        // with a valid longitude is therefore skipped.
        if (value == null || value.getLatitudeE6() == 0 || value.getLongitudeE6() == 0) {
            return;
        }
        // When the app flag is set, the GPS point is converted to GCJ-02, so the lookup receives
        // coordinates in that datum.
        if(mApp.is_gcj02){
            value = GCJ02Util.gps84ToGcj02Geo(value);
        }

        PubDef.GwPoint pt = PubDef.GeoPointToGwPoint(value);
        // pt is captured by the worker task. The lookup result comes back through strbuf and the
        // returned entity, and strbuf is not read afterwards.
        ThreadUtil.runOnSubThreadC(new Runnable() {

            @Override
            public void run() {
                StringBuffer strbuf = new StringBuffer();
                RegionEntity regionEntity = mApp.getSurveyLogic().checkWorkAreaByLocation
                        (taskInfo.f_bizid, pt.dLon, pt.dLat,
                                strbuf);
                // A null region or an empty code means the location matched no region, and nothing
                // is recorded.
                if (regionEntity == null || TextUtils.isEmpty(regionEntity.getCode())) {
                    return;
                }
                if (areaHasChecked.contains(regionEntity.getCode())) {
                    return;//已经检查过这个区域了，就不检查了
                }
                // The code is recorded before the UI step runs. A region found while the view is
                // hidden is therefore not acted on by later calls either.
                areaHasChecked.add(regionEntity.getCode());

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Visibility is checked again because the view may have been hidden while
                        // the worker lookup was running.
                        if (!isVisible()) {
                            return;//显示时才刷新
                        }
                        //已经具有权限，自动切换到该区域
                        if(regionEntity.hasPermission()==1){
                            // The switch happens only when granularity is 3 and the located code
                            // differs from the current choice, or nothing is chosen yet. Otherwise
                            // a permitted region needs no action.
                            if((taskInfo.f_granularity==3)&&((chosenRegion==null)||(!regionEntity.getCode().equals(chosenRegion.getCode())))){
                                RegionEntity previousRegion = chosenRegion;
                                chosenRegion = regionEntity;
                                // This re-matches the code against the loaded tree. If the code is
                                // not found there, the choice falls back to the first leaf, or to
                                // null when the list is empty. In that case the previous choice is
                                // restored and the switch is dropped.
                                refreshChosenRegion();
                                if(chosenRegion==null){
                                    return;
                                }
                                if(!regionEntity.getCode().equals(chosenRegion.getCode())){
                                    chosenRegion = previousRegion;
                                    refreshChosenRegion();
                                    return;
                                }
                                // 重新请求数据
                                if(presenter!=null){
                                    // The list data is reloaded with the current filter only after
                                    // the switch is confirmed, so a rejected code never triggers a
                                    // reload.
                                    presenter.initDatas(null,mFilterBean);
                                }
                                // refreshChosenRegion has already saved the choice. Saving it
                                // again here repeats that write with the same key and value.
                                SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+mApp.getUserID(),taskInfo.f_bizid,JSON.toJSONString(chosenRegion));
                                LownerConfigInfo b = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                if (b != null) {
                                    b.workArea = chosenRegion.getName();
                                    b.areaCode = chosenRegion.getCode();
                                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(b);
                                }
                                String showstr = chosenRegion.getName();
                                tv_chosen_area.setText(showstr);
                                // The toast shows the name from the tree instance, which matched
                                // the located code.
                                ToastUtil.showMsgInCenterLong(mContext,"已为您切换至当前位置作业区【" + chosenRegion.getName() + "】");
                            }
                        }else if (regionEntity.hasPermission()==0) {
                            if (reqAreaDlg == null || !reqAreaDlg.isShowing()) {
                                // Only one request dialog exists at a time. A new instance
                                // replaces the reference only when none is on screen.
                                reqAreaDlg = new LogoffDialog(mContext, "是否立即申请该作业区？", "当前位置的作业区是：【" + regionEntity.getName() + "】 ", 5);
                                reqAreaDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {

                                    @Override
                                    public void setConfirm(LogoffDialog msgDlg) {
                                        msgDlg.dismiss();
                                        ThreadUtil.runOnSubThreadC(new Runnable() {

                                            @Override
                                            public void run() {
                                                // The request runs off the UI thread, and its result
                                                // is not checked or shown here. regionEntity is
                                                // captured from the enclosing lookup.
                                                mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, regionEntity.getCode(), strErr);
                                            }
                                        });
                                    }

                                    @Override
                                    public void setcancel(LogoffDialog msgDlg) {
                                        msgDlg.dismiss();
                                    }
                                });
                                reqAreaDlg.setOperateStr("否", "是");
                                reqAreaDlg.show();
                                reqAreaDlg.setWH(0.91, 0.28);
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * 选择的作业区
     */
    private void refreshChosenRegion() {
        // An empty tree clears the saved choice and the lower config's workArea and areaCode, and
        // shows 无. It returns before the filter data, task count and recycler are refreshed.
        if (CollectionUtil.isEmpty(regionEntityList)) {
            chosenRegion = null;
            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+mApp.getUserID(),taskInfo.f_bizid,"");
            LownerConfigInfo b = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            if (b != null) {
                b.workArea = "";
                b.areaCode = "";
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(b);
            }
            tv_chosen_area.setText("无");
            if (areaFilterAdapter != null) {
                areaFilterAdapter.notifyDataSetChanged();
            }
            return;
        }
        boolean choseFound = false;
        //找选择的作业区
        if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()) && !TextUtils.isEmpty
                (chosenRegion.getName())) {
            // Clears the chosen flag on every node at all three levels, then flags the third-level
            // node whose code matches, plus its parent and grandparent. With a tree A > A1 > {A1a,
            // A1b} and a chosen code of A1b, the nodes A, A1 and A1b end up flagged. Only
            // third-level codes can match.
            for (RegionEntity entity : regionEntityList) {
                entity.setChosen(false);
                if (!CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                    for (RegionEntity entity1 : entity.getRegionEntityList()) {
                        entity1.setChosen(false);
                        if (!CollectionUtil.isEmpty(entity1.getRegionEntityList())) {
                            for (RegionEntity entity2 : entity1.getRegionEntityList()) {
                                entity2.setChosen(false);
                                if (chosenRegion.getCode().equals(entity2.getCode())) {
                                    // Swaps in the tree's own instance, so that later flag changes
                                    // and the JSON saved below come from the node the list
                                    // displays.
                                    chosenRegion = entity2;
                                    chosenRegion.setChosen(true);
                                    entity1.setChosen(true);
                                    entity.setChosen(true);
                                    choseFound = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The fallback needs the first top-level node to have a child that itself has a child. If
        // that shape is missing, chosenRegion is left as it was when no match was found.
        if (!choseFound && CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList()) && CollectionUtil.isNotEmpty
                (regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList())) {
            regionEntityList.get(0).setChosen(true);
            regionEntityList.get(0).getRegionEntityList().get(0).setChosen(true);
            regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0).setChosen(true);
            chosenRegion = regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0);
        }
        if (chosenRegion != null) {
            // The choice is saved as JSON under a key made of the file name and the user id, with
            // the task's bizid as the entry. The lower config record gets the same name and code.
            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+mApp.getUserID(),taskInfo.f_bizid,JSON.toJSONString(chosenRegion));
            LownerConfigInfo b = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            if (b != null) {
                b.workArea = chosenRegion.getName();
                b.areaCode = chosenRegion.getCode();
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(b);
            }
            String showstr = chosenRegion.getName();
            tv_chosen_area.setText(showstr);
        } else {
            tv_chosen_area.setText( "无");
        }
        // These refreshes run only after the choice and label are settled, so they read the
        // updated chosenRegion.
        getSysFilterAreaData();
        refreshTaskNum();
        refreshFilterRecycler();
    }


    /**
     * 刷新作业区列表筛选
     */
    private void refreshFilterRecycler() {
        // The list is rebuilt only while it is visible. Otherwise areaFilterAdapter keeps its
        // previous instance.
        if(recycler_filter_area1 == null){
            return;
        }
        if(recycler_filter_area1.getVisibility() != View.VISIBLE){
            return;
        }
        // A new adapter is built on every call. Each row is a top-level region, and its
        // ExpandableListView shows the second level as groups and the third level as children.
        areaFilterAdapter = new app.recycler.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout
                .item_multi_work_area) {
            @Override
            protected void convert(CommonViewHolder holder, RegionEntity regionEntity, int position) {
                View ly_parent_title = holder.getView(R.id.ly_parent_title);
                TextView tv_parent_name = (TextView) holder.getView(R.id.tv_parent_name);
                tv_parent_name.setText(String.valueOf(regionEntity.getName()));
                ImageView iv_parent_level = (ImageView) holder.getView(R.id.iv_parent_level);
                // The up arrow matches the default state, where rows that have children start
                // expanded.
                iv_parent_level.setImageResource(R.drawable.arror_up);
                ExpandableListView expandableListView = (ExpandableListView) holder.getView(R.id.elv_area);
                ly_parent_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //展开或收起状态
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
                    RegionExpandAdapter regionExpandAdapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                    expandableListView.setGroupIndicator(null);
                    expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                            RegionEntity child = (RegionEntity) regionEntity.getRegionEntityList().get(i).getRegionEntityList().get(i1);
                            // Clicking the leaf that is already chosen consumes the click and
                            // changes nothing.
                            if (child.isChosen()) {
                                return true;
                            }
                            // This is the same clear-then-mark pass as in refreshChosenRegion. It
                            // leaves exactly the clicked leaf's path flagged across every
                            // top-level row.
                            for (RegionEntity entity : regionEntityList) {
                                entity.setChosen(false);
                                for (RegionEntity entity1 : entity.getRegionEntityList()) {
                                    entity1.setChosen(false);
                                    for (RegionEntity entity2 : entity1.getRegionEntityList()) {
                                        entity2.setChosen(false);
                                        if (entity2.getCode().equals(child.getCode())) {
                                            entity.setChosen(true);
                                            entity1.setChosen(true);
                                            entity2.setChosen(true);
                                        }
                                    }
                                }
                            }
                            child.setChosen(true);
                            // Both the outer row adapter and this row's expandable adapter are
                            // refreshed, so flags in every row are redrawn.
                            notifyDataSetChanged();
                            regionExpandAdapter.notifyDataSetChanged();
                            chosenRegion = child;
                            // This is the same save as in refreshChosenRegion. The filter data,
                            // task count and presenter are not refreshed on this path.
                            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
                            LownerConfigInfo b = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                            if (b != null) {
                                b.workArea = chosenRegion.getName();
                                b.areaCode = chosenRegion.getCode();
                                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(b);
                            }
                            // The popup is dismissed through mHandler 50 ms later, after the
                            // refresh calls above have been made.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    popupWindow.dismiss();
                                }
                            }, 50);
                            return true;
                        }
                    });
                    expandableListView.setAdapter(regionExpandAdapter);
                    // Every second-level group starts expanded, so all leaves are visible without
                    // extra taps.
                    for (int i = 0; i < regionEntity.getRegionEntityList().size(); i++) {
                        expandableListView.expandGroup(i);
                    }
                } else {
                    expandableListView.setVisibility(View.GONE);
                }
            }
        };
        // The adapter is bound to the same list that refreshChosenRegion walks, so flags set there
        // show up here.
        areaFilterAdapter.setItems(regionEntityList);
        recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recycler_filter_area1.setAdapter(areaFilterAdapter);
    }


}
