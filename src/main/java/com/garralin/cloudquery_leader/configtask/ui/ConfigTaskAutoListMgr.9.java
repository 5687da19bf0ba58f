/*
 * Tracks which work area (region) is chosen for one configured task and keeps that choice in sync
 * with the screen, shared preferences and the task's lower-config record. Regions form a province
 * → city → district tree in regionEntityList, and chosenRegion points at one node of it. The
 * choice is set by refreshChosenRegion after the tree changes, by a location lookup in
 * recheckWorkArea on a worker thread, or by a child click in the area popup built by
 * refreshFilterRecycler. rebackMediaFile registers media files found on disk that the database
 * does not yet know, and refreshFilterView derives the filter label from mFilterBean.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.graphics.Color;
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
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.RegionExpandAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Extends BaseUIMgr, which supplies the mApp, mContext and isVisible() members used throughout.
 */
public class ConfigTaskAutoListMgr extends BaseUIMgr {

    /**
     * Filter state read by refreshFilterView and passed to presenter.initDatas when the location
     * lookup switches the region.
     */
    private FilterBean mFilterBean;

    /**
     * Kept so recheckWorkArea neither starts a lookup nor opens a second dialog while one is
     * already showing.
     */
    private LogoffDialog reqAreaDlg;

    ConfigTaskInfo taskInfo;

    private TextView tvFilter;

    private TextView tv_filter_num;

    /**
     * Recomputed from scratch on every refreshFilterView call.
     */
    private boolean hasFilter = false;

    private TextView tv_chosen_area;
    private TextView tv_filter_area;
    private RecyclerView recycler_filter_area1;
    private PopupWindow popupWindow;

    /**
     * Province-level roots; each province holds cities and each city holds districts, and the
     * popup adapter is given this same list instance.
     */
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    /**
     * Cleared only when the tree is empty and bAreaSysFilter is set.
     */
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    /**
     * Saved as JSON under the key "file_task_chosen_region" plus the user ID, in the entry named
     * by the task's f_bizid; an empty string is saved when there is no choice.
     */
    private RegionEntity chosenRegion;
    /**
     * Used only to delay closing the popup after a district is picked.
     */
    private Handler mHandler = new Handler();
    private app.recycler.CommonAdapter areaFilterAdapter;
    /**
     * Region codes already handled by recheckWorkArea, so each code triggers at most one switch or
     * prompt per instance of this class.
     */
    private Set<String> areaHasChecked = new ArraySet<>();

    /**
     * When true, an empty region tree also resets the filter-area label and regionFilterList.
     */
    private boolean bAreaSysFilter;
    /**
     * Error buffer handed to presenter.insertMedia and regTaskZyq.
     */
    StringBuffer strErr;
    private ConfigTaskAutoListPresenter presenter;

    /**
     * 分发到本地的离线工程补回文件夹下的媒体
     * */
    private void rebackMediaFile(){
        String path = SurveyApp.CONFIG_TASK_PATH + File.separator + "media";
        File mediaDir =new File(path);
        if(mediaDir.exists() && mediaDir.isDirectory()){
            String[] list = mediaDir.list();
            if(list != null && list.length != 0){
                for(String s:list){
                    File task_media =new File(path+ File.separator+s);
                    if(task_media.exists() && task_media.isDirectory()){
                        String[] medias = task_media.list();
                        if(medias != null && medias.length!= 0){
                            // A folder whose name presenter.selectDataById does not resolve is
                            // skipped with all its files.
                            if(presenter != null && presenter.selectDataById(s) != null){
                                for(String m:medias){
                                    // The lookup uses the path relative to the media folder, e.g.
                                    // "/t1/a.jpg" for file a.jpg in folder t1, while a new record
                                    // stores the full absolute path.
                                    List<Media> mediaList = presenter.checkMediaExistByLocalPath(File.separator + s + File.separator + m);
                                    if(CollectionUtil.isEmpty(mediaList)){
                                        long currentTimeMillis = System.currentTimeMillis();
                                        Media md =new Media();
                                        md.setId(UUID.randomUUID().toString());
                                        md.setGalleryOrDailyTaskId(s);
                                        md.setLocalPath(path+File.separator+s+File.separator+m);
                                        md.setTime(String.valueOf(currentTimeMillis));
                                        String suffix ="jpg";
                                        // Type comes only from the name: a name ending in "mp4" is
                                        // type 2 with suffix mp4; every other name, whatever its
                                        // extension, is type 1 with suffix jpg.
                                        if(m.endsWith("mp4")){
                                            md.setType(2);
                                            suffix = "mp4";
                                        }else{
                                            md.setType(1);
                                            suffix ="jpg";
                                        }
                                        // Example: user u1, folder t1, time "1000", type 2 and id
                                        // X give "media/u1/t1/1000/2/X.mp4".
                                        md.setServerpath(String.format(Locale.getDefault(),"media/%s/%s/%s/%s/%s.%s",
                                                mApp.getUserID(),s,md.getTime(),md.getType(),md.getId(),suffix));
                                        presenter.insertMedia(md,strErr);
                                    }else{
                                        //存在需要修改媒体的类型为2的视频
                                        Media media = mediaList.get(0);
                                        // For a file already recorded, only the first match is
                                        // checked, and it is changed only when the file is an mp4
                                        // but the record is not yet type 2; images are left as
                                        // stored.
                                        if(m.endsWith("mp4") && media.getType() != 2){
                                            presenter.updateMediaType(2," f_id = ? ",new String[]{media.getId()});
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the work area at the device's current location and, for a region code not seen before,
     * either switches to it or asks whether to apply for it.
     */
    private void recheckWorkArea(){
        // Nothing happens unless the task configures work areas, the user logged in online and the
        // network is connected.
        if(taskInfo == null || !taskInfo.configWorkArea() ||
                !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)){
            return;
        }
        if(reqAreaDlg != null && reqAreaDlg.isShowing()){
            return;
        }
        if(!isVisible()){
            return;
        }
        // The location is null when the app has no location overlay.
        GeoPoint mCurLocation = mApp.getMyLocationOverlay() == null ? null : mApp.getMyLocationOverlay().getMyLocation();
        if (mCurLocation == null) {
            return;
        }
        // A zero latitude or longitude (E6 units) is treated as having no fix.
        if (mCurLocation.getLatitudeE6() == 0 || mCurLocation.getLongitudeE6() == 0) {
            return;
        }
        GeoPoint tempPoint = mCurLocation;
        // The point is converted to GCJ-02 when the app uses that datum, before becoming the
        // dLon/dLat pair sent to the lookup.
        if (mApp.is_gcj02) {
            tempPoint = GCJ02Util.gps84ToGcj02Geo(mCurLocation);
        }
        PubDef.GwPoint locatePoint = PubDef.GeoPointToGwPoint(tempPoint);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                StringBuffer errBuffer = new StringBuffer();
                // The lookup runs off the UI thread; the UI work is posted back only when it
                // returns a region with a non-empty code.
                RegionEntity regionEntity = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid, locatePoint.dLon , locatePoint.dLat, errBuffer);
                if(regionEntity != null && !TextUtils.isEmpty(regionEntity.getCode())){
                    // The code is recorded before the UI step runs, so a later call with the same
                    // code does nothing even if that UI step returned early because the screen was
                    // hidden.
                    if(!areaHasChecked.contains(regionEntity.getCode())){
                        areaHasChecked.add(regionEntity.getCode());
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Visibility is checked again because the screen may have been
                                // hidden while the lookup ran.
                                if(!isVisible()){
                                    return;
                                }
                                // With permission, the switch happens only for a task whose
                                // f_granularity is 3 and only when the found code differs from the
                                // current choice.
                                if(regionEntity.hasPermission() == 1){//有权限
                                    if(taskInfo.f_granularity == 3 && (chosenRegion == null ||
                                            !regionEntity.getCode().equals(chosenRegion.getCode()))){
                                        chosenRegion = regionEntity;
                                        // refreshChosenRegion re-resolves the found region against
                                        // the tree: it may swap it for the matching tree node or
                                        // the first district, or clear it when the tree is empty,
                                        // hence the null check that follows.
                                        refreshChosenRegion();
                                        if(chosenRegion == null){
                                            return;
                                        }
                                        if(presenter!=null){
                                            // Reloads the list with the current filter for the new
                                            // region.
                                            presenter.initDatas(null,mFilterBean);
                                        }
                                        SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
                                        LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                        if(lownerConfigInfo != null){
                                            lownerConfigInfo.workArea = chosenRegion.getName();
                                            lownerConfigInfo.areaCode = chosenRegion.getCode();
                                            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                                        }
                                        String chosenRegionName = chosenRegion.getName();
                                        tv_chosen_area.setText(chosenRegionName);
                                        // The message names chosenRegion after refreshChosenRegion
                                        // ran, which may not be the region the lookup returned.
                                        ToastUtil.showMsgInCenterLong(mContext, "已为您切换至当前位置作业区【" + chosenRegion.getName() + "】");
                                    }
                                }else if(regionEntity.hasPermission() == 0 && (reqAreaDlg == null || !reqAreaDlg.isShowing())){//无权限
                                    reqAreaDlg = new LogoffDialog(mContext, "是否立即申请该作业区？", "当前位置的作业区是：【" + regionEntity.getName() + "】 ",5);
                                    reqAreaDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                                        @Override
                                        public void setConfirm(LogoffDialog dlg) {
                                            dlg.dismiss();
                                            // The application request runs on a worker thread
                                            // after the dialog closes, and its return value is not
                                            // used here.
                                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, regionEntity.getCode(), strErr);
                                                }
                                            });
                                        }
                                        @Override
                                        public void setcancel(LogoffDialog dlg) {
                                            dlg.dismiss();
                                        }
                                    });
                                    reqAreaDlg.setOperateStr("否","是");
                                    reqAreaDlg.show();
                                    reqAreaDlg.setWH(0.91, 0.28);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Reconciles chosenRegion with the current tree, saves the result, then refreshes the labels,
     * the task count and the popup list.
     */
    private void refreshChosenRegion() {
        // Empty tree: the choice is cleared in memory, in preferences and in the lower-config
        // record, and the method returns before the filter-area data and popup list are refreshed.
        if(CollectionUtil.isEmpty(regionEntityList)){
            chosenRegion = null;
            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, "");
            LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            if(lownerConfigInfo != null){
                lownerConfigInfo.workArea = "";
                lownerConfigInfo.areaCode = "";
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
            }
            tv_chosen_area.setText("无");
            if (areaFilterAdapter != null) {
                areaFilterAdapter.notifyDataSetChanged();
            }
            if(bAreaSysFilter){
                tv_filter_area.setText("无");
                regionFilterList.clear();
            }
            refreshTaskNum();
            return;
        }

        boolean bRegionExist = false;
        // Only a choice with both a code and a name is matched; otherwise the chosen flags are not
        // cleared and the default below is tried.
        if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()) && !TextUtils.isEmpty(chosenRegion.getName())) {
            // Every node's flag is cleared, then the district whose code matches is marked with
            // its city and province, and chosenRegion becomes that tree node; if codes repeat,
            // each match stays marked and the last one becomes the choice.
            for (RegionEntity province : regionEntityList) {
                province.setChosen(false);
                if (CollectionUtil.isEmpty(province.getRegionEntityList())) {
                    continue;
                }
                for (RegionEntity city : province.getRegionEntityList()) {
                    city.setChosen(false);
                    if (CollectionUtil.isEmpty(city.getRegionEntityList())) {
                        continue;
                    }
                    for (RegionEntity district : city.getRegionEntityList()) {
                        district.setChosen(false);
                        if (chosenRegion.getCode().equals(district.getCode())) {
                            chosenRegion = district;
                            district.setChosen(true);
                            city.setChosen(true);
                            province.setChosen(true);
                            bRegionExist = true;
                        }
                    }
                }
            }
        }

        // With no match, the default is the first district of the first city of the first
        // province, used only when both lower levels are non-empty; otherwise chosenRegion keeps
        // its earlier value.
        if(!bRegionExist){
            if (CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList())
                    && CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList())) {
                regionEntityList.get(0).setChosen(true);
                regionEntityList.get(0).getRegionEntityList().get(0).setChosen(true);
                regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0).setChosen(true);
                chosenRegion = regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0);
            }
        }

        // The preference is saved whenever there is a choice, but the label shows its name only
        // when the lower-config record exists and reads "无" otherwise.
        if (chosenRegion != null) {
            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
            LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo
                    .f_bizid);
            if(lownerConfigInfo != null){
                lownerConfigInfo.workArea = chosenRegion.getName();
                lownerConfigInfo.areaCode = chosenRegion.getCode();
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                String chosenRegionName = chosenRegion.getName();
                tv_chosen_area.setText(chosenRegionName);
            }else{
                tv_chosen_area.setText("无");
            }
        }else{
            tv_chosen_area.setText("无");
        }
        // Filter-area data is refreshed before the task count, and the popup list is rebuilt last.
        getSysFilterAreaData();
        refreshTaskNum();
        refreshFilterRecycler();
    }

    /**
     * The adapter is rebuilt only while the popup list is visible; otherwise areaFilterAdapter
     * keeps its earlier instance, which may be null.
     */
    private void refreshFilterRecycler() {
        if(recycler_filter_area1 != null && recycler_filter_area1.getVisibility() == View.VISIBLE){
            // Each row is one province: a header that toggles an ExpandableListView whose groups
            // are that province's cities and whose children are their districts.
            areaFilterAdapter = new app.recycler.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_multi_work_area){
                @Override
                protected void convert(CommonViewHolder holder, final RegionEntity regionEntity, int position) {
                    View ly_parent_title = holder.getView(R.id.ly_parent_title);
                    (holder.<TextView>getView(R.id.tv_parent_name)).setText(String.valueOf(regionEntity.getName()));
                    final ImageView ivParentLevel = holder.getView(R.id.iv_parent_level);
                    ivParentLevel.setImageResource(R.drawable.arror_up);
                    final ExpandableListView expandableListView = holder.getView(R.id.elv_area);
                    ly_parent_title.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Tapping the header hides the list or shows it again, but it is
                            // reopened only when the province has cities; the arrow flips either
                            // way.
                            if (expandableListView.getVisibility() == View.VISIBLE) {
                                expandableListView.setVisibility(View.GONE);
                                ivParentLevel.setImageResource(R.drawable.arror_down);
                            } else {
                                if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                                    expandableListView.setVisibility(View.VISIBLE);
                                }
                                ivParentLevel.setImageResource(R.drawable.arror_up);
                            }
                        }
                    });
                    if(CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())){
                        expandableListView.setVisibility(View.VISIBLE);
                        final RegionExpandAdapter regionExpandAdapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                        expandableListView.setGroupIndicator(null);
                        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                // groupPosition indexes the province's cities and childPosition
                                // indexes that city's districts.
                                final RegionEntity city = regionEntity.getRegionEntityList().get(groupPosition);
                                final RegionEntity district = city.getRegionEntityList().get(childPosition);
                                // Tapping a district that is already chosen changes nothing but
                                // still consumes the click, since true is returned.
                                if(!district.isChosen()){
                                    // Flags are cleared across the whole tree and the district
                                    // with the tapped code is marked together with its city and
                                    // province.
                                    for(RegionEntity province: regionEntityList){
                                        province.setChosen(false);
                                        for(RegionEntity city1:province.getRegionEntityList()){
                                            city1.setChosen(false);
                                            for(RegionEntity district1: city1.getRegionEntityList()){
                                                district1.setChosen(false);
                                                if(district1.getCode().equals(district.getCode())){
                                                    province.setChosen(true);
                                                    city1.setChosen(true);
                                                    district1.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    district.setChosen(true);
                                    // Both the province adapter and this row's city adapter are
                                    // notified so the new marks are redrawn.
                                    notifyDataSetChanged();
                                    regionExpandAdapter.notifyDataSetChanged();
                                    chosenRegion = district;
                                    SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
                                    LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo
                                            .f_bizid);
                                    if(lownerConfigInfo != null){
                                        lownerConfigInfo.workArea = chosenRegion.getName();
                                        lownerConfigInfo.areaCode = chosenRegion.getCode();
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                                    }
                                    // The popup is closed 50 ms later through mHandler rather than
                                    // inline.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindow.dismiss();
                                        }
                                    }, 50);
                                }
                                return true;
                            }
                        });
                        expandableListView.setAdapter(regionExpandAdapter);
                        // Every city group is expanded so districts show without extra taps.
                        for (int i = 0; i < regionEntity.getRegionEntityList().size(); i++) {
                            expandableListView.expandGroup(i);
                        }
                    }else{
                        expandableListView.setVisibility(View.GONE);
                    }
                }
            };
            // The adapter holds the tree list itself, so setChosen changes on its nodes show after
            // a notify.
            areaFilterAdapter.setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);
        }
    }

    /**
     * A filter counts as active when getFilters() is non-empty, or else when any field entity has
     * a non-empty selValues list; e.g. no filters and one field with two selected values gives
     * "有筛选".
     */
    private void refreshFilterView() {
        hasFilter = false;
        if (mFilterBean.getFilters() == null || mFilterBean.getFilters().size() <= 0) {
            if (mFilterBean.getFieldEntityList() == null ||
                    mFilterBean.getFieldEntityList().size() <= 0) {
                hasFilter = false;
            } else {
                for (FilterFieldEntity fe : mFilterBean.getFieldEntityList()) {
                    if (fe.getSelValues() != null && fe.getSelValues().size() > 0) {
                        hasFilter = true;
                        break;
                    }
                }
            }
        } else {
            hasFilter = true;
        }
        // When a filter is active the number label is left as it is; it is hidden only when there
        // is no filter.
        if (hasFilter) {
            tvFilter.setText("有筛选");
            tvFilter.setTextColor(Color.parseColor("#DD590F"));
        } else {
            tvFilter.setText("筛选");
            tvFilter.setTextColor(Color.parseColor("#1c84ff"));
            tv_filter_num.setVisibility(View.GONE);
        }
    }

}
