/*
 * Builds three popups for an automated task list: a share popup for one task record, an
 * administrative-region filter popup, and a bottom chooser for a record's child records. The share
 * popup copies id, shape, request id and name fields into the shared tuBanKeyValue map and derives
 * hasShape and hasCloud from them. The region popup flips chosen flags inside regionFilterList in
 * place; its confirm button reloads the list through the presenter and writes a summary label into
 * tv_filter_area. The chooser first works out which child records touch each other, then passes
 * the user's selection to mergeTuaben. taskInfo, tuBanKeyValue, configTaskListEtKey,
 * tv_filter_area and rootView are read without null checks, so they must be set before these
 * methods run.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.adapter.AreaFilterExpandAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.dialog.ConfigTubanChooseBottomPop;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import com.vividsolutions.jts.geom.Geometry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自动化任务
 */
public class ConfigTaskAutoListMgr extends BaseUIMgr {
    /**
     * Anchor view for the bottom chooser popup opened by showTubanChoosePop.
     */
    private ViewGroup rootView;
    /**
     * Content of the most recent share popup, inflated again on every call to
     * showSharePopupWindow.
     */
    private View popView;

    /**
     * Supplies the table name used for the database path, the work-area flag, the granularity and
     * the biz id used by the popups.
     */
    ConfigTaskInfo taskInfo;

    private ConfigTaskAutoListPresenter presenter;

    /**
     * Rebuilt each time the share popup opens, from the database file named after the task's
     * table.
     */
    private ConfigTaskDataManager dataManager;

    /**
     * Passed as the error buffer to the cloud lookup by request id.
     */
    StringBuffer strErr;
    /**
     * True only when the record has a shape and a non-empty request id, the lookup succeeds, and
     * at least one returned service has state 1; reset to false on each share popup.
     */
    boolean hasCloud;
    /**
     * True when f_shape or f_shape1 holds a non-null, non-empty value.
     */
    boolean hasShape;
    /**
     * Dismissed by a gallery click or by a tap on the popup background.
     */
    PopupWindow popupShareWindow;


    /**
     * Cleared and refilled for each share popup with the keys f_id, f_shape, f_shape1, f_requestid
     * and f_tbmc.
     */
    private Map<String, String> tuBanKeyValue;

    /**
     * 显示分享选择框
     */
    private void showSharePopupWindow(View view, ConfigTaskTuban tuban) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView ivArchive = (ImageView) popView.findViewById(R.id.iv_share_archive);
        View lyArchive = (View) popView.findViewById(R.id.ly_share_archive);
        ImageView ivGallery = (ImageView) popView.findViewById(R.id.iv_share_gallery);
        View lyGallery = (View) popView.findViewById(R.id.ly_share_gallery);
        View lyRefresh = (View) popView.findViewById(R.id.ly_refresh);
        View lyTemplate = (View) popView.findViewById(R.id.ly_template);
        RecyclerView recyclerView = (RecyclerView) popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btnConfirm = (Button) popView.findViewById(R.id.btn_confirm);

        hasCloud = false;
        hasShape = false;

        // The database path is CONFIG_TASK_PATH, a separator, then the table name plus ".db"; a
        // table named t1 gives CONFIG_TASK_PATH/t1.db.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tuban.getTaskFields());
        //读取图斑的pk值、图形、请求id和名称
        List<TaskField> fields = tuban.getTaskFields();
        // Clearing stops values from a previously shown record carrying over, so a key whose field
        // is absent from this record reads as null.
        tuBanKeyValue.clear();
        // If a field name repeats, the later field overwrites the earlier value in the map.
        for (TaskField field : fields) {
            if (field.f_fieldname.equals("f_id")) {
                // Values are cast to String, so these fields are expected to hold strings or null.
                tuBanKeyValue.put("f_id", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_tbmc")) {
                // Unlike the other keys, f_tbmc goes through String.valueOf, so a null value is
                // stored as the text "null" and non-string values are converted rather than cast.
                tuBanKeyValue.put("f_tbmc", String.valueOf(field.getValue()));
            }
        }
        // Because && binds tighter than ||, this reads as "f_shape non-empty, or f_shape1
        // non-empty"; an empty f_shape with a non-empty f_shape1 still sets hasShape.
        if (this.tuBanKeyValue.get("f_shape") != null && !this.tuBanKeyValue.get("f_shape").equals("")
                || this.tuBanKeyValue.get("f_shape1") != null && !this.tuBanKeyValue.get("f_shape1").equals("")) {
            hasShape = true;
            // The cloud check runs only for records that have a shape and a request id.
            if (!TextUtils.isEmpty(this.tuBanKeyValue.get("f_requestid"))) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(this.tuBanKeyValue.get("f_requestid"));
                // The lookup fills root from the local cloud database; the loop stops at the first
                // service with state 1.
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr) && CollectionUtil.isNotEmpty(root.getCloudServices())) {
                    for (CloudService service : root.getCloudServices()) {
                        if (service.state == 1) {
                            hasCloud = true;
                            break;
                        }
                    }
                }
            }
        }
        // The archive section starts collapsed; each click toggles the list and confirm button
        // between visible and gone.
        lyArchive.setSelected(false);
        lyArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lyArchive.isSelected()) {
                    //收回
                    lyArchive.setSelected(false);
                    recyclerView.setVisibility(View.GONE);
                    btnConfirm.setVisibility(View.GONE);
                } else {
                    //展开
                    lyArchive.setSelected(true);
                    recyclerView.setVisibility(View.VISIBLE);
                    btnConfirm.setVisibility(View.VISIBLE);
                }
                //隐藏其他子菜单
                lyRefresh.setVisibility(View.GONE);
                lyTemplate.setVisibility(View.GONE);
            }
        });

        lyGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the share screen starts, which receives mode 7
                // with the task and the record.
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 7, taskInfo, tuban);
            }
        });
        //点击其他地方关闭
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        // Full-screen, focusable window; ADJUST_RESIZE lets the layout shrink when the soft
        // keyboard opens, and it is placed at the top-start of the anchor's window.
        popupShareWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
    }

    private PopupWindow areaPopupWindow;
    private app.recycler.CommonAdapter areaSysAdapter;
    private AreaFilterExpandAdapter expandAdapter;
    /**
     * Top-level regions, each possibly holding child regions; the popup handlers change their
     * chosen flags in place and confirm reads them. Starts empty.
     */
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    /**
     * Passed with the search text to presenter.initDatas when the region filter is confirmed.
     */
    private FilterBean mFilterBean;
    private GwEditText configTaskListEtKey;
    private TextView tv_filter_area;
    /**
     * Its code decides whether region filter data is loaded before the popup opens.
     */
    private RegionEntity chosenRegion;
    private List<TaskField> taskFields;
    /**
     * Handed to the child-record chooser together with the child list.
     */
    private List<TaskGroupInfo> listGroupInfos;

    /**
     * 行政区域筛选弹窗
     */
    private void showSysAreaPopWindow(View view) {
        // Data is loaded only when the list is still empty and a region with a non-empty code is
        // chosen; otherwise an empty list leads to the empty-tips state below.
        if (CollectionUtil.isEmpty(regionFilterList) && chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()))
            getSysFilterAreaData();

        View areaView = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_sys_layout, null);
        RecyclerView recycler_filter_area = areaView.findViewById(R.id.task_filter_area_recyclerview);
        ExpandableListView elv_area_sys = (ExpandableListView) areaView.findViewById(R.id.elv_area_sys);
        View view_empty_tips = areaView.findViewById(R.id.view_empty_tips);
        View view_area_sel_back = areaView.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = (TextView) areaView.findViewById(R.id.tv_area_sel_request);
        Button btn_select_all = (Button) areaView.findViewById(R.id.btn_select_all);
        Button btn_confirm = (Button) areaView.findViewById(R.id.btn_confirm);

        // The link to request more regions is shown only when the task configures a work area.
        if (!taskInfo.configWorkArea()) {
            tv_area_sel_request.setVisibility(View.GONE);
        }

        areaPopupWindow = new PopupWindow(areaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Three layouts: empty tips when there are no regions, a flat list when the first region
        // has no children, and a two-level list otherwise. Only the first entry decides between
        // the last two.
        if (CollectionUtil.isEmpty(regionFilterList)) {
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area.setVisibility(View.GONE);
            elv_area_sys.setVisibility(View.GONE);
        } else {
            view_empty_tips.setVisibility(View.GONE);
            if (CollectionUtil.isEmpty(regionFilterList.get(0).getRegionEntityList())) {
                recycler_filter_area.setVisibility(View.VISIBLE);
                elv_area_sys.setVisibility(View.GONE);

                // Flat mode: each row toggles its own chosen flag and redraws the whole list.
                areaSysAdapter = new app.recycler.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_area_sys) {
                    @Override
                    protected void convert(CommonViewHolder holder, final RegionEntity regionEntity, int position) {
                        View item_task_list_view = holder.itemView;
                        TextView tv_region_name = (TextView) holder.getView(R.id.tv_region_name);
                        ImageView iv_chosen_mark = (ImageView) holder.getView(R.id.iv_chosen_mark);
                        tv_region_name.setText(String.valueOf(regionEntity.getName()));
                        iv_chosen_mark.setSelected(regionEntity.isChosen());
                        item_task_list_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                regionEntity.setChosen(!regionEntity.isChosen());
                                notifyDataSetChanged();
                            }
                        });
                    }
                };
                areaSysAdapter.setItems(regionFilterList);
                recycler_filter_area.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                recycler_filter_area.setAdapter(areaSysAdapter);
            } else {
                recycler_filter_area.setVisibility(View.GONE);
                elv_area_sys.setVisibility(View.VISIBLE);

                expandAdapter = new AreaFilterExpandAdapter(regionFilterList);
                expandAdapter.setGroupClickLisListener(new AreaFilterExpandAdapter.GroupClickLisListener() {
                    @Override
                    public void onGroupChosen(int groupPosition) {
                        // The bounds check ignores stale positions. Toggling a group copies its
                        // new flag to every child, so a group and its children always agree after
                        // this callback.
                        if (groupPosition < regionFilterList.size()) {
                            regionFilterList.get(groupPosition).setChosen(!regionFilterList.get(groupPosition).isChosen());
                            if (CollectionUtil.isNotEmpty(regionFilterList.get(groupPosition).getRegionEntityList())) {
                                for (RegionEntity regionEntity : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                    regionEntity.setChosen(regionFilterList.get(groupPosition).isChosen());
                                }
                            }
                            expandAdapter.notifyDataSetChanged();

                        }
                    }

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // The adapter's expand callback does the expanding and collapsing by hand;
                        // the built-in indicator is removed just below.
                        if (groupPosition < regionFilterList.size()) {
                            if (elv_area_sys.isGroupExpanded(groupPosition)) {
                                elv_area_sys.collapseGroup(groupPosition);
                            } else {
                                elv_area_sys.expandGroup(groupPosition);
                            }
                        }
                    }
                });
                elv_area_sys.setGroupIndicator(null);
                elv_area_sys.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // After toggling the child, the parent is chosen only if every child in
                        // the group is now chosen. With three children where two are chosen,
                        // choosing the third chooses the parent; clearing any child clears the
                        // parent.
                        regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).setChosen(!regionFilterList
                                .get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
                        boolean isAllChosen = regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen();
                        boolean isParentChosen = false;
                        if (isAllChosen) {
                            isParentChosen = true;
                            for (RegionEntity tmp : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                if (!tmp.isChosen()) {
                                    isParentChosen = false;
                                    break;
                                }
                            }
                        }
                        regionFilterList.get(groupPosition).setChosen(isParentChosen);
                        expandAdapter.notifyDataSetChanged();
                        // Returning true marks the click as handled, so the list does not run its
                        // own handling.
                        return true;
                    }
                });
                elv_area_sys.setAdapter(expandAdapter);
            }
        }

        btn_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only top-level flags decide: if every group is already chosen, all groups and
                // children are cleared; otherwise all are chosen. Then whichever adapter is
                // visible is refreshed.
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    boolean isAll = true;
                    for (RegionEntity regionEntity : regionFilterList) {
                        if (!regionEntity.isChosen()) {
                            isAll = false;
                            break;
                        }
                    }
                    for (RegionEntity regionEntity : regionFilterList) {
                        regionEntity.setChosen(!isAll);
                        if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                            for (RegionEntity tmp : regionEntity.getRegionEntityList()) {
                                tmp.setChosen(!isAll);
                            }
                        }
                    }
                    if (recycler_filter_area.getVisibility() == View.VISIBLE && areaSysAdapter != null) {
                        areaSysAdapter.notifyDataSetChanged();
                    }
                    if (elv_area_sys.getVisibility() == View.VISIBLE && expandAdapter != null) {
                        expandAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reloads the task list with the current search text and filter, then
                // refreshes the task count, then updates the label; an empty region list leaves
                // the label unchanged.
                if (presenter != null)
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                refreshTaskNum();
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    boolean isAll = true;
                    for (RegionEntity regionEntity : regionFilterList) {
                        if (!regionEntity.isChosen()) {
                            isAll = false;
                            break;
                        }
                    }
                    // When every top-level region is chosen the label is "全部"; otherwise it is
                    // built from the chosen names below.
                    if (!isAll) {
                        String chosenName = "";
                        boolean hasChosenName = false;
                        int grandChosenNum = 0;
                        String childChosenName = "";
                        int childChosenNum = 0;
                        boolean hasChildChosen = false;
                        // Children are counted only while no top-level region has been seen as
                        // chosen, so the result depends on order. With A chosen then B holding one
                        // chosen child, only A counts and the label is A's name; with B first,
                        // both count and the label becomes A's name plus "等".
                        for (RegionEntity regionEntity : regionFilterList) {
                            if (regionEntity.isChosen()) {
                                if (TextUtils.isEmpty(chosenName)) {
                                    chosenName = regionEntity.getName();
                                }
                                hasChosenName = true;
                                grandChosenNum++;  //父区域名称选中，更新控件名称为父区域名称
                            } else {
                                //没有父区域名称选中，但是有子区域名称选中，统计子区域被选中个数
                                if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList()) && !hasChosenName) {
                                    boolean hasChild = false;
                                    for (RegionEntity tmp : regionEntity.getRegionEntityList()) {
                                        if (tmp.isChosen()) {
                                            if (TextUtils.isEmpty(childChosenName)) {
                                                childChosenName = tmp.getName();
                                            }
                                            childChosenNum++;
                                            hasChildChosen = true;
                                            hasChild = true;
                                        }
                                    }
                                    if (hasChild) {
                                        grandChosenNum++;  //选中父区域个数，用来判断是否大于1，如果大于1，控件名加“等”
                                    }
                                }
                            }
                        }
                        // A top-level name wins over child names. With two counted groups and a
                        // first name of five characters, the label is its first three characters,
                        // then "...", then "等".
                        if (hasChosenName) {
                            if (grandChosenNum > 1) {
                                if (chosenName.length() > 3) {
                                    chosenName = chosenName.substring(0, 3) + "...";
                                }
                                chosenName = chosenName + "等";
                            }
                            tv_filter_area.setText(chosenName);
                        } else {
                            if (hasChildChosen) {
                                // childChosenNum counts chosen children across all groups, so two
                                // chosen children in one group already add "等".
                                if (childChosenNum > 1) {
                                    if (childChosenName.length() > 3) {
                                        childChosenName = childChosenName.substring(0, 3) + "...";
                                    }
                                    childChosenName = childChosenName + "等";
                                }
                                tv_filter_area.setText(childChosenName);
                            } else {
                                tv_filter_area.setText("全部");
                            }
                        }
                    } else {
                        tv_filter_area.setText("全部");
                    }
                }
                // The popup closes after every confirm, whether or not anything is chosen.
                areaPopupWindow.dismiss();
            }
        });

        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaPopupWindow.dismiss();
            }
        });

        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在线登录
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                //检测网络
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                //去行政区域
                Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                // maxLevel falls back to 3 when f_granularity is 0. The context is cast to
                // MainActivity, and the result comes back there with request code 223.
                intent.putExtra("maxLevel", taskInfo.f_granularity == 0 ? 3 : taskInfo.f_granularity);
                intent.putExtra("bizId", taskInfo.f_bizid);
                ((MainActivity) mContext).startActivityForResult(intent, 223);
            }
        });

        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Same full-screen, keyboard-resizing setup as the share popup.
        areaPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * 显示图斑选择
     */
    private void showTubanChoosePop(ConfigTaskTuban tuban) {
        // Nothing is shown for a null record or one without child records.
        if (tuban == null) {
            return;
        }
        if (CollectionUtil.isEmpty(tuban.getChildTaskTubanList())) {
            return;
        }
        // Flags and neighbour strings are reset first, so repeated calls do not append to earlier
        // results.
        for (ConfigTaskTuban childTuban : tuban.getChildTaskTubanList()) {
            childTuban.setChose(false);
            childTuban.setNearTubanString("");
        }
        // Every child is compared with every other child, n times n-1 checks. Children whose
        // f_shape is missing, unparsable or invalid are skipped both as source and as target.
        for (ConfigTaskTuban childTuban : tuban.getChildTaskTubanList()) {
            Map<String, String> childShape = getShape(childTuban);
            Geometry tempChildGeo = GeometryUtil.getJtsGeoFromWkt(childShape.get("f_shape"));
            if (tempChildGeo == null || !tempChildGeo.isValid()) {
                continue;
            }
            for (ConfigTaskTuban childTuban1 : tuban.getChildTaskTubanList()) {
                if (childTuban != childTuban1) {
                    Map<String, String> childShape1 = getShape(childTuban1);
                    Geometry tempChild1Geo = GeometryUtil.getJtsGeoFromWkt(childShape1.get("f_shape"));
                    if (tempChild1Geo == null || !tempChild1Geo.isValid()) {
                        continue;
                    }
                    StringBuilder tempNear = new StringBuilder(childTuban.getNearTubanString());
                    // The distance is logged at error level for each pair before being computed
                    // again for the test.
                    Log.e("距离", childShape.get("f_tbbh") + "--" + childShape1.get("f_tbbh") + "：" + tempChildGeo.distance(tempChild1Geo));
                    // A distance of 0 means the shapes touch or overlap. If A touches B and C, A's
                    // string becomes B's f_tbbh, a comma, then C's f_tbbh; B also lists A because
                    // each pair is checked both ways.
                    if (tempChildGeo.distance(tempChild1Geo) == 0) {
                        //邻近
                        if (tempNear.length() > 0) {
                            tempNear.append(",");
                        }
                        tempNear.append(childShape1.get("f_tbbh"));
                    }
                    childTuban.setNearTubanString(tempNear.toString());
                }
            }
        }

        // The chooser gets the children with their neighbour strings and the group infos.
        ConfigTubanChooseBottomPop choosePop = new ConfigTubanChooseBottomPop(mContext,
                tuban.getChildTaskTubanList(), listGroupInfos, true);
        choosePop.setOnChooseListener(new ConfigTubanChooseBottomPop.OnChooseListener() {
            @Override
            public void OnChoose(ConfigTaskTuban selectTuban) {

            }

            @Override
            public void OnMultiChoose(List<ConfigTaskTuban> selectTubans) {

            }

            // Only the multi-choice callback with a clip distance acts: it closes the chooser and
            // passes the parent, the selection and the distance to mergeTuaben. The other two
            // callbacks do nothing.
            @Override
            public void OnMultiChoose(List<ConfigTaskTuban> selectTubans, double clipDis) {
                choosePop.dismiss();
                mergeTuaben(tuban, selectTubans, clipDis);
            }
        });
        // Shown along the bottom edge of rootView.
        choosePop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

    }

}
