/*
 * Drives the list screen of one configured task: it switches the title bar between normal and
 * batch mode, shows all and own patch counts for the chosen region, and offers popups to pick a
 * work region and to filter by field values. Patch counts and region code repairs run on a
 * background thread through the presenter, and results reach the views through the UI thread. The
 * chosen region is the shared state: the area popup writes it to preferences and to the task's
 * lower config record, and closing that popup reloads the list through the presenter with the
 * current search text and filter.
 */
package com.garralin.cloudquery_leader.configtask.ui;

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
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.configtask.adapter.RegionExpandAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.PopConfigFilterValueAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;

public class ConfigTaskAutoListMgr extends BaseUIMgr {
    private TextView titleTv;
    private View view_title_right;

    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListManageReceive;
    private LinearLayout configTaskListManageUav;
    private LinearLayout configTaskListBottomLayout;
    private RecyclerView recycler_filter_area1;
    /**
     * Shared error buffer handed to every presenter and survey-logic call made here, including
     * those on background threads.
     */
    StringBuffer strErr;
    /**
     * Task whose screen this is; its f_bizid keys saved preferences and the lower config record,
     * and its f_mode, f_remark and f_granularity decide which buttons and levels are offered.
     */
    ConfigTaskInfo taskInfo;
    private app.recycler.CommonAdapter<RegionEntity> areaFilterAdapter;
    private ConfigTaskAutoListPresenter presenter;
    private ViewGroup rootView;


    //////////////////// 配置任务列表 //////////////////////////////
    private GwEditText configTaskListEtKey;

    private LinearLayout view_task_tb_all;
    private TextView tv_chosen_area;
    private TextView tv_task_tb_all;
    private TextView tv_task_tb_my;
    private ImageView iv_chosen_area;
    private ImageView configTaskSortTimeIv;
    private PopupWindow popupWindow;

    private ConfigFilterAdapter configFilterAdapter;
        /**
         * Starts descending; refreshTimeSortView turns the value into the matching arrow icon.
         */
        private SortType timeSortType=SortType.Desc;
    private FilterBean mFilterBean;

    /**
     * Region currently chosen as the work area; a null value or empty code makes the counts read
     * zero and stops a list reload when the area popup closes.
     */
    private RegionEntity chosenRegion;
    /**
     * Region tree with three levels (each entry's getRegionEntityList holds the next level) that
     * backs the area popup; selection flags are reset across the whole tree on each pick.
     */
    private List<RegionEntity>regionEntityList = new ArrayList<>();
    /**
     * Passed along with the chosen code to each patch-count query in refreshTaskNum.
     */
    private List<RegionEntity>regionFilterList = new ArrayList<>();
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs this
     * manager.
     */
    private Handler mHandler = new Handler();


    /**
     * Fills in the digitised district code of locally created patches that lack a valid one, by
     * looking up the village at the centre of each patch's shape.
     */
    private void refreshLocalXzqsmsys() {
        // Runs off the UI thread because it reads every local patch and calls the village lookup
        // once per patch that needs repair.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<ConfigTaskTuban> list = presenter.getLocalCreateTuban(strErr);
                if(CollectionUtil.isNotEmpty(list)){
                    for (ConfigTaskTuban configTaskTuban : list) {
                        String shape = null;
                        String tbid = null;
                        String xzqsmsys = null;
                        int cnt = 0;
                        // Reads the shape, id and district code fields in one pass; the loop stops
                        // once three matching fields have been seen, so later fields are skipped.
                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if(taskField.f_fieldname.equals("f_shape")){
                                shape = taskField.getValue()==null?null:(String)taskField.getValue();
                                cnt++;
                            }else if(taskField.f_fieldname.equals("f_id")){
                                tbid = taskField.getValue()==null?null:(String)taskField.getValue();
                                cnt++;
                            }else if(taskField.f_fieldname.equals("f_xzqdmsys")){
                                xzqsmsys = taskField.getValue()==null?null:(String)taskField.getValue();
                                cnt++;
                            }
                            // cnt counts matched fields, not distinct names, so three hits end the
                            // scan.
                            if(cnt==3){
                                break;
                            }
                        }
                        // A patch is skipped when its code is already twelve numeric characters,
                        // or when it has no shape or no id to look up or update. For example
                        // "110101001001" is kept, while "1101" or a null code with a shape and id
                        // goes on to be recomputed.
                        if((xzqsmsys!=null && xzqsmsys.length()==12 && StringUtil.isNumeric(xzqsmsys)) ||  TextUtils.isEmpty(shape) || TextUtils.isEmpty(tbid)){
                            continue;
                        }
                        //依据shape 重新分析数字化行政区数字
                        GeoPoint center = MapUtil.getCenterPoint(shape);
                        if(center!=null){
                            // Converted to the 84 position type before its X and Y are passed to
                            // the village lookup.
                            MapPos pos84 = PubDef.GeoPointToMapPos84(center);
                            StringBuffer sb = new StringBuffer();
                            boolean res = mApp.getSurveyLogic().getVillageCode(sb,pos84.getX(),pos84.getY(),strErr);
                            // The patch is only updated when the lookup reports success and writes
                            // a non-empty code into sb.
                            if(res && sb.length()>0){
                                presenter.updateXzqdmsys(tbid,sb.toString(),strErr);
                            }
                        }
                    }
                }
            }
        });
    }



    /**
     * Switches the screen between batch mode (title "批量操作", manage bar shown, bottom bar and
     * title-right view hidden) and normal mode (task name as title, the reverse).
     */
    private void refreshManageView(boolean isManageVisible){
        if(isManageVisible){
            titleTv.setText("批量操作");
            view_title_right.setVisibility(View.GONE);
            configTaskListManageLayout.setVisibility(View.VISIBLE);
            configTaskListBottomLayout.setVisibility(View.GONE);
            // The receive action is offered only for tasks with f_mode 2 while the "all" tab is
            // selected; any other mode or tab hides it.
            if(taskInfo.f_mode==2 && view_task_tb_all.isSelected()){
                configTaskListManageReceive.setVisibility(View.VISIBLE);
            }else{
                configTaskListManageReceive.setVisibility(View.GONE);
            }
            // The UAV action is hidden only for tasks whose f_remark is "gzlq" and shown for every
            // other remark, including null.
            if("gzlq".equals(taskInfo.f_remark)){
                configTaskListManageUav.setVisibility(View.GONE);
            }else{
                configTaskListManageUav.setVisibility(View.VISIBLE);
            }
        }else{
            titleTv.setText(taskInfo.f_bizname);
            view_title_right.setVisibility(View.VISIBLE);
            configTaskListManageLayout.setVisibility(View.GONE);
            configTaskListBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the "全部" and "我的" counts for the chosen region and stores the totals in the task's
     * lower config record.
     */
    private void refreshTaskNum() {
        if(presenter==null){
            return;
        }
        // With no region or an empty code both labels read zero and nothing is queried or stored.
        if(chosenRegion==null || TextUtils.isEmpty(chosenRegion.getCode())){
            tv_task_tb_all.setText("全部(0)");
            tv_task_tb_my.setText("我的(0)");
            return;
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Checked again on the worker thread because the fields can change between
                // scheduling and running.
                if(presenter!=null && chosenRegion!=null){
                    final int allCount = presenter.getTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);
                    final int myCount = presenter.getMyTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);
                    int updatedCount = presenter.getsubmitTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);
                    // Total, submitted and own counts are written into the lower config record for
                    // this task before the labels change, so the stored record matches what is
                    // shown.
                    LownerConfigInfo lowerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                    lowerConfigInfo.totolTuben = allCount;
                    lowerConfigInfo.updatedTuben = updatedCount;
                    lowerConfigInfo.myTuban = myCount;
                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigInfo);
                    // Only the labels are changed on the UI thread; the queries and the record
                    // update stay on the worker thread.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The manager may be hidden or its views gone by the time the counts
                            // arrive, so the labels are only set while it is visible and both
                            // views exist.
                            if(isVisible() && tv_task_tb_all!=null && tv_task_tb_my!=null){
                                tv_task_tb_all.setText("全部("+allCount+")");
                                tv_task_tb_my.setText("我的("+myCount+")");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Maps the sort order to its icon: Asc shows rise, Desc shows drop, any other value shows the
     * neutral sort icon.
     */
    private void refreshTimeSortView() {
        switch (timeSortType){
            case Asc:
                configTaskSortTimeIv.setImageResource(R.mipmap.rise);
                break;
            case Desc:
                configTaskSortTimeIv.setImageResource(R.mipmap.drop);
                break;
            default:
                configTaskSortTimeIv.setImageResource(R.mipmap.sort);
                break;
        }
    }

    /**
     * 去掉筛选—查看更多
     * */
    private void removeMoreFromFilter(List<SelectEnumDomain> values){
        // A null or empty list is left as is.
        if(values==null || values.size()==0) {
            return;
        }
        // Walks from the end so removing an entry never shifts an index not yet visited. For [A,
        // 查看更多, B]: i=2 keeps B, i=1 removes the entry, i=0 keeps A, leaving [A, B].
        for(int i=values.size()-1;i>=0;i--){
            SelectEnumDomain value = values.get(i);
            String caption = value.getEnumDomain().f_name;
            if(caption.equals("查看更多")){
                values.remove(i);
            }
        }
    }


    private PopupWindow filterPopupWindow;
    private RecyclerView filterRv;
    private PopConfigFilterValueAdapter filterValueAdapter;
    /**
     * Builds and shows a full-screen popup, anchored at clickView, holding the region tree;
     * picking a lowest-level region makes it the chosen work area, and closing the popup reloads
     * the list for that region.
     */
    private void showAreaPopWindow(View clickView){

        View contentView= LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_layout, null);
        recycler_filter_area1 = (RecyclerView)contentView.findViewById(R.id.task_filter_area_recyclerview);
        View view_empty_tips = contentView.findViewById(R.id.view_empty_tips);
        TextView tv_empty_tips = (TextView) contentView.findViewById(R.id.tv_empty_tips);
        View view_back = contentView.findViewById(R.id.view_area_sel_back);//底部关闭popupwindow
        TextView tv_request_data = (TextView) contentView.findViewById(R.id.tv_area_sel_request);
        // When the task has no configured work area, the button that requests regions is hidden
        // and the empty-state tip is blanked.
        if(!taskInfo.configWorkArea()){
            tv_request_data.setVisibility(View.GONE);
            tv_empty_tips.setText("");
        }
        popupWindow=new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,true);
        // An empty region tree shows only the empty tip; otherwise a new adapter is built each
        // time the popup opens.
        if(CollectionUtil.isEmpty(regionEntityList)){
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area1.setVisibility(View.GONE);
        }else{
            view_empty_tips.setVisibility(View.GONE);
            recycler_filter_area1.setVisibility(View.VISIBLE);
            // Each row is a top-level region; its second and third levels are shown in an
            // ExpandableListView inside the row.
            areaFilterAdapter = new app.recycler.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_multi_work_area) {
                @Override
                protected void convert(CommonViewHolder helper, RegionEntity item, int position) {
                    View parentTitleLayout = helper.getView(R.id.ly_parent_title);
                    TextView textView = (TextView) helper.getView(R.id.tv_parent_name);
                    textView.setText(String.valueOf(item.getName()));
                    ImageView iv_parent_level = (ImageView) helper.getView(R.id.iv_parent_level);
                    iv_parent_level.setImageResource(R.drawable.arror_up);
                    ExpandableListView expandableListView = (ExpandableListView) helper.getView(R.id.elv_area);
                    // Tapping the row title folds or unfolds its nested list; unfolding only shows
                    // the list when that region has children, though the arrow flips either way.
                    parentTitleLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(expandableListView.getVisibility() == View.VISIBLE){
                                expandableListView.setVisibility(View.GONE);
                                iv_parent_level.setImageResource(R.drawable.arror_down);
                            }else{
                                if(CollectionUtil.isNotEmpty(item.getRegionEntityList())){
                                    expandableListView.setVisibility(View.VISIBLE);
                                }
                                iv_parent_level.setImageResource(R.drawable.arror_up);
                            }
                        }
                    });//折叠按钮控制行政区域
                    if(CollectionUtil.isNotEmpty(item.getRegionEntityList())){
                        expandableListView.setVisibility(View.VISIBLE);
                        final RegionExpandAdapter regionExpandAdapter = new RegionExpandAdapter(item.getRegionEntityList());
                        //子list展开并监听
                        expandableListView.setGroupIndicator(null);
                        // The group is a second-level region and the child a third-level region
                        // under this row's item.
                        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                // This local variable shadows the field of the same name; the
                                // field is set explicitly through ConfigTaskAutoListMgr.this
                                // further down.
                                RegionEntity chosenRegion = item.getRegionEntityList().get(groupPosition).getRegionEntityList().get(childPosition);
                                // Choosing a region that is already chosen does nothing, and the
                                // popup stays open.
                                if(!chosenRegion.isChosen()){
                                    // Clears the flag on every node of all three levels, then
                                    // marks the matching third-level node and its two ancestors,
                                    // so only one branch stays marked.
                                    for (RegionEntity regionEntity : ConfigTaskAutoListMgr.this.regionEntityList) {
                                        regionEntity.setChosen(false);
                                        for (RegionEntity regionEntity1 : regionEntity.getRegionEntityList()) {
                                            regionEntity1.setChosen(false);
                                            for (RegionEntity regionEntity2 : regionEntity1.getRegionEntityList()) {
                                                regionEntity2.setChosen(false);
                                                if(regionEntity2.getCode().equals(chosenRegion.getCode())){
                                                    regionEntity.setChosen(true);
                                                    regionEntity1.setChosen(true);
                                                    regionEntity2.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    chosenRegion.setChosen(true);
                                    // Redraws both the outer rows and this row's nested list so
                                    // the new marks appear.
                                    notifyDataSetChanged();
                                    regionExpandAdapter.notifyDataSetChanged();

                                    ConfigTaskAutoListMgr.this.chosenRegion = chosenRegion;
                                    // Saves the choice as JSON under the preferences file
                                    // "file_task_chosen_region" plus the user id, keyed by the
                                    // task's f_bizid, so each user and task keeps its own region.
                                    SharedPrefrencesUtil.saveData(ConfigTaskAutoListMgr.this.mContext,"file_task_chosen_region"+mApp.getUserID(),taskInfo.f_bizid, JSON.toJSONString(ConfigTaskAutoListMgr.this.chosenRegion));
                                    // The region name and code are also written to the task's
                                    // lower config record.
                                    LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    info.workArea = chosenRegion.getName();
                                    info.areaCode = chosenRegion.getCode();
                                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(info);
                                    // The popup closes 50 ms later through the Handler rather than
                                    // directly in the click callback; closing runs the dismiss
                                    // listener, which reloads the list.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindow.dismiss();
                                        }
                                    }, 50);
                                }
                                // Returning true marks the click as handled, whether or not the
                                // selection changed.
                                return true;
                            }
                        });
                        expandableListView.setAdapter(regionExpandAdapter);
                        for(int k=0; k<item.getRegionEntityList().size(); k++) {
                            //默认折叠
                        }
                    }else{
                        expandableListView.setVisibility(View.GONE);
                    }
                }
            };
            // The adapter is given the same list object that the child click listener walks to
            // clear the flags.
            areaFilterAdapter.setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);
        }

        view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        tv_request_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Region requests need an online login and a network connection; each missing
                // condition shows its own toast and stops.
                if(!mApp.isOnlineLogin()){
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                }else{
                    if(!ConnectUtil.isNetworkConnected(mContext)){
                        ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                    }else{
                        Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                        // maxLevel falls back to 3 when f_granularity is 0, and is the granularity
                        // otherwise; the result comes back to MainActivity under request code 223.
                        intent.putExtra("maxLevel",taskInfo.f_granularity==0?3:taskInfo.f_granularity);
                        intent.putExtra("bizId", taskInfo.f_bizid);
                        ((MainActivity)mContext).startActivityForResult(intent,223);
                    }
                }
            }
        });


        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown at the top-left of the window holding clickView, filling the screen.
        popupWindow.showAtLocation(clickView, Gravity.TOP|Gravity.START, 0,0);
        // On close the arrow resets; with a region that has a code, refreshChosenRegion runs, the
        // field is checked again, and then the caption is set and the list reloaded with the
        // current search text and filter.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_chosen_area.setImageResource(R.drawable.arror_down);
                if(chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())){
                    return;
                }
                refreshChosenRegion();
                if(chosenRegion==null){
                    return;
                }
                String caption = chosenRegion.getName();
                tv_chosen_area.setText(caption);
                if(presenter!=null){
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                }
            }
        });

        // The popup is already on screen with the current tree; only tasks with a configured work
        // area go on to load the online region list and sync messages.
        if(!taskInfo.configWorkArea()){
            return;
        }
        initOnlineRegionEntityList();
        ((MainActivity)mContext).syncMessageInTbListMgr(taskInfo.f_bizid);
    }





    /**
     * Shows a confirm dialog with "否" and "是" buttons and hands the click to listener; the size is
     * set after show.
     */
    private void showComfrimDlg(String message, LogoffDialog.OnDialogListener listener){
        LogoffDialog dialog = new LogoffDialog(mContext, null, message, 2);
        dialog.setOnDialogListener(listener);
        dialog.setOperateStr("否","是");
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }

    /**
     * Opens a full-screen filter popup for the field at position in the filter row list, listing
     * its enum values with their tree selections.
     */
    private void showConfigFilterPopuoWindow(final int position, final FilterFieldEntity filterFieldEntity){
        View contentView= LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_layout, null);
        filterRv = (RecyclerView)contentView.findViewById(R.id.filter_recyclerview);
        View view_back = contentView.findViewById(R.id.view_back);
        TextView filter_title_tv = (TextView)contentView.findViewById(R.id.filter_title_tv);
        // Title is the field's alias, or an empty string in its place, followed by "筛选".
        filter_title_tv.setText(StringUtil.getString(filterFieldEntity.getGroupInfo().f_alias,"")+"筛选");
        TextView filter_reset = (TextView)contentView.findViewById(R.id.filter_reset);
        TextView view_ok = (TextView)contentView.findViewById(R.id.filter_ok);
        filterRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false));
        filterRv.addItemDecoration(new ItemDecorationPowerful(1, mContext.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(mContext,0.5f)));
        filterPopupWindow=new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,true);
        filterValueAdapter=new PopConfigFilterValueAdapter(filterFieldEntity.getFieldDicLevel());
        // The "查看更多" entries are removed from the field's own value list in place before the
        // adapter gets that list.
        removeMoreFromFilter(filterFieldEntity.getValues());
        filterValueAdapter.setDatas(filterFieldEntity.getValues());
        filterRv.setAdapter(filterValueAdapter);

        view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopupWindow.dismiss();
            }
        });
        // Reset clears the tree selection on every value and rebinds the same list; the popup
        // stays open.
        filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SelectEnumDomain> list = filterFieldEntity.getValues();
                if(list!=null){
                    for (SelectEnumDomain selectEnumDomain : list) {
                        selectEnumDomain.setTreeSel(false);
                    }
                }
                filterValueAdapter.setDatas(filterFieldEntity.getValues());
            }
        });
        // OK only closes the popup; selections already live on the value objects, so nothing needs
        // copying.
        view_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopupWindow.dismiss();
            }
        });
        filterPopupWindow.setFocusable(true);
        filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        filterPopupWindow.showAtLocation(rootView, Gravity.TOP|Gravity.START, 0,0);
        // On close, addMoreToFilter runs for this field and only this field's row in the filter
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
