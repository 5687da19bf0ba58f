/*
 * Builds two full-screen popups over the configured-task list, both reading the current task from
 * taskInfo. The region popup shows a region tree: top-level regions go in a RecyclerView, and each
 * row's lower two levels go in an ExpandableListView. Picking a leaf marks the chosen path, stores
 * the region in shared preferences and the lower config task, and closes the popup. Closing with a
 * chosen code reloads the list through the presenter. The share popup reads the tuban's fields
 * into tuBanKeyValue, sets the hasShape and hasCloud flags, and wires the archive toggle and the
 * gallery-share action.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.annotation.SuppressLint;
import android.app.ActionBar;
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

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.adapter.RegionExpandAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.workmate.ShareActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mContext is cast to MainActivity in several places, so this manager must be given a MainActivity
 * as its context.
 */
public class ConfigTaskListMgr extends BaseUIMgr  {

    /**
     * May be null; the region popup's dismiss handler checks it before reloading data.
     */
    private ConfigTaskListPresenter presenter;
    private GwEditText configTaskListEtKey;

    /**
     * Sent to presenter.initDatas together with the current search text whenever a region choice
     * closes the popup.
     */
    private FilterBean mFilterBean;
    private View popView;
    /**
     * Replaced on every showSharePopupWindow call; the click listeners read this field when
     * clicked, so they dismiss the most recently created window.
     */
    PopupWindow popupShareWindow;

    private TextView tv_chosen_area;
    private ImageView iv_chosen_area;
    private RecyclerView recycler_filter_area1;
    /**
     * Replaced on every showAreaPopWindow call; the delayed dismiss and the back button read the
     * field when they run.
     */
    private PopupWindow popupWindow;

    /**
     * Last leaf region the user picked; the dismiss handler reloads the list only when it has a
     * non-empty code.
     */
    private RegionEntity chosenRegion;
    /**
     * Three-level region tree; the child-click loop walks the second- and third-level lists of
     * every entry directly, so each of those lists must be non-null.
     */
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private app.recycler.CommonAdapter<RegionEntity> areaFilterAdapter;

    private ConfigTaskDataManager dataManager;
    private List<TaskField> taskFields;
    StringBuffer strErr;
    /**
     * Cleared and refilled each time the share popup opens, keyed by field name.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Reset to false on each share popup opening and set only by the shape and cloud checks there.
     */
    boolean hasCloud;
    boolean hasShape;

    private void showAreaPopWindow(View listRoot) {
        View areaPopView = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_layout, null);
        recycler_filter_area1 = areaPopView.findViewById(R.id.task_filter_area_recyclerview);
        View view_empty_tips = areaPopView.findViewById(R.id.view_empty_tips);

        TextView tv_empty_tips = areaPopView.findViewById(R.id.tv_empty_tips);
        View view_area_sel_back = areaPopView.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = areaPopView.findViewById(R.id.tv_area_sel_request);
        // The same condition, inverted, decides at the end of the method whether the online region
        // list is loaded, so the request button and the online load appear together.
        if("dcwy".equals(taskInfo.f_remark)||!taskInfo.configWorkArea()){
            tv_area_sel_request.setVisibility(View.GONE);
            tv_empty_tips.setText("");
        }
        // Passing true as the last argument makes the window focusable, so it takes key and touch
        // focus while shown.
        popupWindow = new PopupWindow(areaPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // With no regions, only the empty-tips view is shown and no adapter is created.
        if(CollectionUtil.isEmpty(regionEntityList)){
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area1.setVisibility(View.GONE);
        }else {
            view_empty_tips.setVisibility(View.GONE);
            recycler_filter_area1.setVisibility(View.VISIBLE);
            (areaFilterAdapter = new app.recycler.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_multi_work_area) {
                @Override
                protected void convert(CommonViewHolder holder, final RegionEntity regionEntity, int position) {
                    View ly_parent_title = holder.getView(R.id.ly_parent_title);
                    TextView tv_parent_name = (TextView) holder.getView(R.id.tv_parent_name);
                    tv_parent_name.setText(String.valueOf(regionEntity.getName()));
                    ImageView iv_parent_level = (ImageView) holder.getView(R.id.iv_parent_level);
                    // Starts as the "up" arrow because rows with children start expanded.
                    iv_parent_level.setImageResource(R.drawable.arror_up);

                    ExpandableListView expandableListView = (ExpandableListView) holder.getView(R.id.elv_area);
                    ly_parent_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The arrow flips on every tap, but the list is only made visible when
                            // the region has children.
                            if(expandableListView.getVisibility() == View.VISIBLE){
                                expandableListView.setVisibility(View.GONE);
                                iv_parent_level.setImageResource(R.drawable.arror_down);
                            } else {
                                if(CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                                    expandableListView.setVisibility(View.VISIBLE);
                                }
                                iv_parent_level.setImageResource(R.drawable.arror_up);
                            }

                        }
                    });

                    if(CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                        expandableListView.setVisibility(View.VISIBLE);
                        final RegionExpandAdapter regionExpandAdapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                        expandableListView.setGroupIndicator(null);
                        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                // groupPosition indexes the second level and childPosition the
                                // third level beneath this top-level row.
                                RegionEntity regionEntity2 = regionEntity.getRegionEntityList().get(groupPosition).getRegionEntityList().get(childPosition);
                                // Tapping an already chosen leaf does nothing, and the click is
                                // still consumed.
                                if(!regionEntity2.isChosen()){
                                    // Clears every flag, then marks the full path of each
                                    // third-level node whose code matches; picking code X under A
                                    // > B leaves only A, B and X chosen. If a code appears in two
                                    // branches, both paths are marked.
                                    for(RegionEntity e1 : regionEntityList) {
                                        e1.setChosen(false);
                                        for (RegionEntity e2 : e1.getRegionEntityList()) {
                                            e2.setChosen(false);
                                            for (RegionEntity e3 : e2.getRegionEntityList()) {
                                                e3.setChosen(false);
                                                if(e3.getCode().equals(regionEntity2.getCode())) {
                                                    e1.setChosen(true);
                                                    e2.setChosen(true);
                                                    e3.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    regionEntity2.setChosen(true);
                                    // The first call refreshes the outer RecyclerView adapter; the
                                    // second refreshes only this row's expandable list.
                                    notifyDataSetChanged();
                                    regionExpandAdapter.notifyDataSetChanged();
                                    chosenRegion = regionEntity2;
                                    //记录保存
                                    SharedPrefrencesUtil.saveData(mContext,"file_task_chosen_region"+mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));

                                    // The choice is copied into the stored lower config task, if
                                    // one exists, as both name and code.
                                    LownerConfigInfo lowerConfigInfo =AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    if(lowerConfigInfo!=null){
                                        lowerConfigInfo.workArea = chosenRegion.getName();
                                        lowerConfigInfo.areaCode = chosenRegion.getCode();
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigInfo);
                                    }
                                    // Dismissal is posted 50 ms later on mHandler rather than done
                                    // inside the click callback.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindow.dismiss();
                                        }
                                    },50);
                                }
                                // Always true, so the ExpandableListView does no default
                                // child-click handling.
                                return true;
                            }
                        });
                        expandableListView.setAdapter(regionExpandAdapter);
                        // Every group is expanded so all third-level entries are visible at once.
                        for(int i = 0; i < regionEntity.getRegionEntityList().size(); i++){
                            expandableListView.expandGroup(i);
                        }
                    } else {
                        expandableListView.setVisibility(View.GONE);
                    }
                }
            }).setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);
        }
        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs an online login and a live network. Otherwise it opens the multi-select
                // screen with request code 223, which MainActivity's result handling receives.
                if(!mApp.isOnlineLogin()){
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                }else if(!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                }else{
                    Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                    // A granularity of 0 falls back to 3 levels; any other value is passed
                    // through, so 2 gives maxLevel 2.
                    int maxLevel = taskInfo.f_granularity == 0? 3:taskInfo.f_granularity;
                    intent.putExtra("maxLevel", maxLevel);
                    intent.putExtra("bizId",taskInfo.f_bizid);
                    ((MainActivity)mContext).startActivityForResult(intent, 223);
                }
            }
        });
        popupWindow.setFocusable(true);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Drawn at the top-left corner of the window that holds listRoot, with no offset.
        popupWindow.showAtLocation(listRoot, Gravity.TOP | Gravity.START, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_chosen_area.setImageResource(R.drawable.arror_down);
                // Closing without a chosen code only resets the arrow.
                if(chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())){
                    return;
                }
                refreshChosenRegion();
                // refreshChosenRegion runs before this check, which guards against chosenRegion
                // being null afterwards.
                if(chosenRegion == null)
                    return;
                String str1 = chosenRegion.getName();
                tv_chosen_area.setText(str1);
                if(presenter!=null){
                    // Reloads the list with the current search text and filter, so the new region
                    // applies without losing the keyword.
                    presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
                }
            }
        });

        // Runs after the popup is shown, so the online region request and the message sync start
        // while the picker is already visible.
        if (!"dcwy".equals(taskInfo.f_remark) && taskInfo.configWorkArea()) {//非地财外业，且配置了有效范围，在执行联网请求服务区范围功能
            initOnlineRegionEntityList();
            ((MainActivity) mContext).syncMessageInTbListMgr(taskInfo.f_bizid);
        }
    }


    /**
     * Two-choice confirm dialog with "否"/"是" labels; the size is set after show().
     */
    private void showComfrimDlg(String title, LogoffDialog.OnDialogListener onDialogListener) {
        LogoffDialog dialog = new LogoffDialog(mContext, null, title, 2);
        dialog.setOnDialogListener(onDialogListener);
        dialog.setOperateStr("否", "是");
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }

    /**
     * Must be assigned before either popup opens, since both read its fields without a null check.
     */
    ConfigTaskInfo taskInfo;
    /**
     * Created when this manager is constructed, so posted runnables run on that thread's looper.
     */
    private Handler mHandler = new Handler();


    @SuppressLint("ClickableViewAccessibility")
    private void showSharePopupWindow( View anchorView,ConfigTaskTuban configTaskTuban) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView btnArchive = popView.findViewById(R.id.iv_share_archive);
        View archiveTap = popView.findViewById(R.id.ly_share_archive);
        final ImageView galleryView = popView.findViewById(R.id.iv_share_gallery);
        View galleryTap = popView.findViewById(R.id.ly_share_gallery);
        View refreshTap = popView.findViewById(R.id.ly_refresh);
        View templateTap = popView.findViewById(R.id.ly_template);
        RecyclerView recyclerView = popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btnCheck = popView.findViewById(R.id.btn_confirm);
        hasCloud= false;
        hasShape= false;

        // Each task table has its own database file, CONFIG_TASK_PATH/<f_tablename>.db, opened
        // with this tuban's field list.
        dataManager= ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,SurveyApp.CONFIG_TASK_PATH+ File.separator+taskInfo.f_tablename+".db",taskInfo.f_tablename, configTaskTuban.getTaskFields());
        List<TaskField> taskFields=configTaskTuban.getTaskFields();
        tuBanKeyValue.clear();
        // The values of f_id, f_shape, f_shape1 and f_requestid are cast to String, so a
        // non-String value throws. f_tbmc uses String.valueOf, so a null value is stored as
        // "null".
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id",taskField.getValue()==null?null:(String) taskField.getValue());
            }else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape",taskField.getValue()==null?null:(String) taskField.getValue());

            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1",taskField.getValue()==null?null:(String) taskField.getValue());

            }
            else if (taskField.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid",taskField.getValue()==null?null:(String) taskField.getValue());

            }
            else if(taskField.f_fieldname.equals("f_tbmc")) {
                tuBanKeyValue.put("f_tbmc",String.valueOf(taskField.getValue()));
            }
        }

        // hasShape needs f_shape or f_shape1 to be non-empty. The cloud lookup runs only then, and
        // only with a request id. hasCloud becomes true as soon as any stored service has state 1;
        // for example, states [0, 1] give true, and [0, 0] or no record give false.
        if((tuBanKeyValue.get("f_shape")!=null&&!tuBanKeyValue.get("f_shape").equals(""))||(tuBanKeyValue.get("f_shape1")!=null&&!tuBanKeyValue.get("f_shape1").equals(""))){
            hasShape =true;
            if(!TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(tuBanKeyValue.get("f_requestid"));
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)
                        && CollectionUtil.isNotEmpty(root.getCloudServices())) {
                    for (CloudService cloudService : root.getCloudServices()) {
                        if (cloudService.state == 1) {
                            hasCloud = true;
                            break;
                        }
                    }
                }
            }
        }

        // 归档入库
        archiveTap.setSelected(false);
        // Each tap flips the selected state and shows or hides the archive list and the confirm
        // button together.
        archiveTap.setOnClickListener(  new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 展开或收起归档选项列表
                boolean expand = !archiveTap.isSelected();
                archiveTap.setSelected(expand);
                recyclerView.setVisibility(expand ? View.VISIBLE : View.GONE);
                btnCheck.setVisibility(expand ? View.VISIBLE : View.GONE);
            }
        });

        // The popup closes before ShareActivity starts, with mode 7 and the current task and
        // tuban.
        galleryTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 7, taskInfo,configTaskTuban);
            }
        });

        // 关闭弹框
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭弹窗
                popupShareWindow.dismiss();
            }
        });
        // 创建PopupWindow对象，指定宽度和高度
        popupShareWindow = new PopupWindow(popView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
        //点击外部popupWindow消失
        popupShareWindow.setFocusable(true);

        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置弹窗位置
        popupShareWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, 0, 0);
    }




}
