/*
 * Builds two full-screen popups for a patrol task list screen: a share menu for one tuban record
 * and a region filter. The share popup first copies the record's key fields into tuBanKeyValue. It
 * then derives hasShape and hasCloud from those fields, and both flags decide which entries the
 * archive menu lists. The region popup flips the chosen flags on the RegionEntity objects in
 * regionFilterList in place, shown either as a flat list or as a two-level expandable tree. Its
 * confirm button reloads the task list through the presenter and writes a short summary of the
 * selection into tv_filter_area.
 */
package com.garralin.cloudquery_leader.patrol;

import android.content.Intent;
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
import androidx.core.content.res.ResourcesCompat;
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
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import app.recycler.CommonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PatrolConfigTaskAutoListMgr extends BaseUIMgr {
    /**
     * Replaced by a new PopupWindow on every showSharePopupWindow call; the dismiss listeners read
     * this field when clicked, so they close whichever share popup was built last.
     */
    PopupWindow popupShareWindow;
    ConfigTaskInfo taskInfo;
    private ConfigTaskDataManager dataManager;
    private CommonAdapter areaSysAdapter;
    private AreaFilterExpandAdapter expandAdapter;
    private GwEditText configTaskListEtKey;
    private TextView tv_filter_area;
    private PopupWindow areaPopupWindow;
    private RegionEntity chosenRegion;
    private FilterBean mFilterBean;
    private View popView;
    /**
     * Shared by both region adapters and the select-all and confirm buttons. Its entities are
     * changed in place, so the chosen flags are kept from one opening of the area popup to the
     * next.
     */
    private List<RegionEntity> regionFilterList = new ArrayList();
    private List<TaskField> taskFields;
    /**
     * Handed to the cloud database lookup to collect error text; the same buffer is reused by
     * every share popup.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Holds the current record's f_id, f_shape, f_shape1, f_requestid and f_tbmc values, keyed by
     * field name; rebuilt each time the share popup opens.
     */
    private Map<String, String> tuBanKeyValue = new HashMap();
    private PatrolConfigTaskAutoListPresenter presenter;
    /**
     * Both flags are reset at the start of showSharePopupWindow and then recomputed for the record
     * being shared.
     */
    boolean hasCloud = false;
    boolean hasShape = false;
    /**
     * Builds the share popup for one record: it opens the record's table database, reads the key
     * fields, works out hasShape and hasCloud, wires the archive and gallery rows, then shows the
     * popup full screen anchored at the top-start of v's window.
     */
    private void showSharePopupWindow(View v, ConfigTaskTuban task) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView iv_share_archive = popView.findViewById(R.id.iv_share_archive);
        View ly_share_archive = popView.findViewById(R.id.ly_share_archive);
        ImageView iv_share_gallery = popView.findViewById(R.id.iv_share_gallery);
        View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
        View ly_refresh = popView.findViewById(R.id.ly_refresh);
        View ly_template = popView.findViewById(R.id.ly_template);
        RecyclerView recyclerView = popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        Button btn_confirm = popView.findViewById(R.id.btn_confirm);
        hasCloud = false;
        hasShape = false;
        // The database path is CONFIG_TASK_PATH, a separator, the table name and ".db"; a table
        // name "t1" gives CONFIG_TASK_PATH/t1.db.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                mContext,
                SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                taskInfo.f_tablename, task.getTaskFields());
        //图斑键值对
        List<TaskField> fields = task.getTaskFields();
        // Cleared first so that values from a previously shared record cannot remain when this
        // record lacks one of the fields.
        tuBanKeyValue.clear();
        for (TaskField tf : fields) {
            if (tf.f_fieldname.equals("f_id")) {
                // Values are cast to String and a null value stays null; f_tbmc alone goes through
                // String.valueOf, so a null there is stored as the text "null".
                tuBanKeyValue.put("f_id", tf.getValue() == null ? null : (String) tf.getValue());
            } else if (tf.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", tf.getValue() == null ? null : (String) tf.getValue());
            } else if (tf.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", tf.getValue() == null ? null : (String) tf.getValue());
            } else if (tf.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", tf.getValue() == null ? null : (String) tf.getValue());
            } else if (tf.f_fieldname.equals("f_tbmc")) {
                tuBanKeyValue.put("f_tbmc", String.valueOf(tf.getValue()));
            }
        }
        // A record counts as having a shape when either f_shape or f_shape1 is non-null and not
        // the empty string.
        if (
                (tuBanKeyValue.get("f_shape") != null && !tuBanKeyValue.get("f_shape").equals(""))
                        || (tuBanKeyValue.get("f_shape1") != null && !tuBanKeyValue.get("f_shape1").equals(""))
        ) {
            this.hasShape = true;
            // The cloud lookup runs only for records that have a shape and a non-empty request id.
            // The lookup fills rootCloudService and returns whether it succeeded.
            if (!TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                CloudServiceRoot rootCloudService = new CloudServiceRoot();
                rootCloudService.setRequestId(tuBanKeyValue.get("f_requestid"));
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(rootCloudService, strErr)
                        && CollectionUtil.isNotEmpty(rootCloudService.getCloudServices())) {
                    for (CloudService cloudService : rootCloudService.getCloudServices()) {
                        // hasCloud becomes true at the first service whose state equals 1, and the
                        // loop stops there.
                        if (cloudService.state == 1) {
                            this.hasCloud = true;
                            break;
                        }
                    }
                }
            }
        }
        // The archive section starts collapsed; each click on it toggles the selected state and
        // shows or hides the list, refresh row and template row together.
        ly_share_archive.setSelected(false);
        //云端共享、其它共享
        ly_share_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ly_share_archive.setSelected(!ly_share_archive.isSelected());
                if (ly_share_archive.isSelected()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    ly_refresh.setVisibility(View.VISIBLE);
                    ly_template.setVisibility(View.VISIBLE);
                    // A new adapter and a new menu list are built each time the section is
                    // expanded, so the menu always reflects the current hasShape and hasCloud
                    // values.
                    CommonAdapter adapter = new CommonAdapter<String>(mContext, String.class, R.layout.adapter_recycler_layout_only_text) {
                        @Override
                        protected void convert(CommonViewHolder holder, String bean, int position) {
                            TextView tv_content = (TextView) holder.getView(R.id.tv_content);
                            View view1 = holder.itemView;
                            tv_content.setText(bean);
                            view1.setBackgroundResource(R.drawable.shape_main_grey_color_radius);
                            tv_content.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.cl_black_333, null));
                            view1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // For the sync entry: with an offline login it shows a message
                                    // and does nothing else; online without a network it shows a
                                    // message and leaves the popup open; online with a network it
                                    // closes the popup and shows a start message.
                                    switch (bean) {
                                        case "数据同步":
                                            if (mApp.isOnlineLogin()) {
                                                if (!ConnectUtil.isNetworkConnected(mContext)) {
                                                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请检查网络设置");
                                                } else {
                                                    popupShareWindow.dismiss();
                                                    ToastUtil.showMsg(mContext, "数据同步开始");
                                                }
                                            } else {
                                                ToastUtil.showMsg(mContext, "当前状态为离线登录状态，请登录在线账号操作!");
                                                return;
                                            }
                                            break;
                                    }
                                }
                            });

                        }
                    };
                    // Menu order, for example: a shape-file record with a shape and an active
                    // cloud service lists sync, cloud update, cloud sync, report and archive
                    // share. A shape-file record without a shape lists only sync, report and
                    // archive share, and the archive row is disabled.
                    ArrayList<String> list = new ArrayList<>();
                    if (task.isShapeFile()) {
                        list.add("数据同步");

                        if (!hasShape) {
                            ly_share_archive.setEnabled(false);
                        } else {
                            ly_share_archive.setEnabled(true);
                            list.add("云端更新");
                            if (hasCloud) {
                                list.add("云端同步");
                            }
                            // The confirm button is shown only for a shape-file record that has a
                            // shape but no active cloud service.
                            if (!hasCloud) {
                                btn_confirm.setVisibility(View.VISIBLE);
                            } else {
                                btn_confirm.setVisibility(View.GONE);
                            }

                        }

                    }
                    list.add("数据上报");
                    list.add("档案分享");
                    adapter.setItems(list);
                    recyclerView.setAdapter(adapter);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    ly_refresh.setVisibility(View.GONE);
                    ly_template.setVisibility(View.GONE);
                }
            }
        });

        //图库分享
        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is closed before ShareActivity starts, and taskInfo and this record
                // are passed to it.
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 7, taskInfo, task);
            }
        });
        // The root view fills the whole screen, so a tap on any area not handled by a child view
        // closes the popup.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//空白点击popupwindow消失
                popupShareWindow.dismiss();
            }
        });
        // The last argument makes the window focusable, so it receives touches and key events and
        // can bring up the soft keyboard, which resizes the window.
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Builds the region filter popup. The content mode is chosen from regionFilterList, the
     * select-all and confirm buttons are wired to the same entity objects, and the popup is shown
     * full screen at the top-start of v's window. The confirm button needs tv_filter_area set
     * whenever the list is not empty, and it needs configTaskListEtKey set whenever presenter is
     * not null.
     */
    private void showSysAreaPopWindow(View v) {
        // getSysFilterAreaData is called first only when the list is empty and a chosen region
        // with a non-empty code exists.
        if (CollectionUtil.isEmpty(regionFilterList) && chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
            getSysFilterAreaData();
        }

        View areaView = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_sys_layout, null);
        RecyclerView recycler_filter_area = areaView.findViewById(R.id.task_filter_area_recyclerview);
        ExpandableListView elv_area_sys = areaView.findViewById(R.id.elv_area_sys);
        View view_empty_tips = areaView.findViewById(R.id.view_empty_tips);
        View view_area_sel_back = areaView.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = areaView.findViewById(R.id.tv_area_sel_request);
        Button btn_select_all = areaView.findViewById(R.id.btn_select_all);
        Button btn_confirm = areaView.findViewById(R.id.btn_confirm);
        // The link that requests work areas is hidden for tasks whose configWorkArea() returns
        // false.
        if (!taskInfo.configWorkArea()) {
            tv_area_sel_request.setVisibility(View.GONE);
        }

        areaPopupWindow = new PopupWindow(areaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // There are three modes: an empty tip when there are no regions, a flat list when the
        // first region has no children, and an expandable tree otherwise. Only the first region
        // decides between the list and the tree.
        if (CollectionUtil.isEmpty(regionFilterList)) {
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area.setVisibility(View.GONE);
            elv_area_sys.setVisibility(View.GONE);
        } else {
            view_empty_tips.setVisibility(View.GONE);
            if (CollectionUtil.isEmpty(regionFilterList.get(0).getRegionEntityList())) {
                recycler_filter_area.setVisibility(View.VISIBLE);
                elv_area_sys.setVisibility(View.GONE);
                //选择区域列表
                areaSysAdapter = new CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_area_sys) {
                    @Override
                    protected void convert(CommonViewHolder holder, RegionEntity regionEntity, int position) {
                        View v = holder.itemView;
                        TextView tv_region_name = (TextView) holder.getView(R.id.tv_region_name);
                        ImageView tv_region_sel = (ImageView) holder.getView(R.id.iv_chosen_mark);
                        tv_region_name.setText(String.valueOf(regionEntity.getName()));
                        tv_region_sel.setSelected(regionEntity.isChosen());
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Toggles this region only and refreshes the whole adapter so the
                                // check mark redraws.
                                regionEntity.setChosen(!regionEntity.isChosen());
                                notifyDataSetChanged();
                            }
                        });

                    }
                };
                areaSysAdapter.setItems(regionFilterList);
                recycler_filter_area.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
                recycler_filter_area.setAdapter(areaSysAdapter);
            } else {
                recycler_filter_area.setVisibility(View.GONE);
                elv_area_sys.setVisibility(View.VISIBLE);

                expandAdapter = new AreaFilterExpandAdapter(regionFilterList);
                expandAdapter.setGroupClickLisListener(new AreaFilterExpandAdapter.GroupClickLisListener() {
                    @Override
                    public void onGroupChosen(int groupPosition) {
                        //父节点选中，子孙节点同步选中
                        if (groupPosition < regionFilterList.size()) {
                            regionFilterList.get(groupPosition).setChosen(!regionFilterList.get(groupPosition).isChosen());
                            if (CollectionUtil.isNotEmpty(regionFilterList.get(groupPosition).getRegionEntityList())) {
                                for (RegionEntity childEntity : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                    childEntity.setChosen(regionFilterList.get(groupPosition).isChosen());
                                }
                            }
                            expandAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if (groupPosition < regionFilterList.size()) {
                            // Expansion is driven by the adapter's group callback, and
                            // setGroupIndicator(null) below removes the built-in arrow.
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
                        //子节点点击事件
                        regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).setChosen(!regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
                        boolean isGroupChosen = false;
                        if (regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen()) {
                            isGroupChosen = true;
                            for (RegionEntity childEntity : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                if (!childEntity.isChosen()) {
                                    isGroupChosen = false;
                                }
                            }
                        }
                        regionFilterList.get(groupPosition).setChosen(isGroupChosen);
                        expandAdapter.notifyDataSetChanged();
                        return true;
                    }
                });
                elv_area_sys.setAdapter(expandAdapter);
            }
        }
        //全选
        btn_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    // Only top-level flags decide the result: if every region is already chosen,
                    // all regions and their children are cleared; otherwise all are chosen. For
                    // example, with 2 of 3 regions chosen, all 3 and their children become chosen.
                    boolean isAllChosen = true;
                    for (RegionEntity entity : regionFilterList) {
                        if (!entity.isChosen()) {
                            isAllChosen = false;
                            break;
                        }
                    }
                    for (RegionEntity entity : regionFilterList) {
                        entity.setChosen(!isAllChosen);
                        if (CollectionUtil.isNotEmpty(entity.getRegionEntityList())) {
                            for (RegionEntity child : entity.getRegionEntityList()) {
                                child.setChosen(!isAllChosen);
                            }
                        }
                    }

                    // Only the adapter for the mode currently visible is refreshed; the other
                    // adapter may be null or may belong to an earlier opening of the popup.
                    if (recycler_filter_area.getVisibility() == View.VISIBLE && areaSysAdapter != null) {
                        areaSysAdapter.notifyDataSetChanged();
                    }
                    if (elv_area_sys.getVisibility() == View.VISIBLE && expandAdapter != null) {
                        expandAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        //确认
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task list is reloaded with the search text and mFilterBean before the label
                // is rebuilt, and refreshTaskNum runs right after the reload.
                if (presenter != null) {
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                }
                refreshTaskNum();
                //设置选中区域
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    boolean isAllChosen = true;
                    for (RegionEntity entity : regionFilterList) {
                        if (!entity.isChosen()) {
                            isAllChosen = false;
                            break;
                        }
                    }
                    // Sets the summary label. The first chosen top-level region wins; children are
                    // counted only in unchosen groups met before any chosen group. With [A
                    // unchosen holding chosen child a1, B chosen], chosenNum is 2 and the label
                    // uses B.
                    if (!isAllChosen) {
                        boolean isFindChosen = false;
                        boolean isFindChildChosen = false;
                        String parentName = "";
                        String childName = "";
                        int chosenNum = 0;
                        int childChosenNum = 0;
                        for (RegionEntity entity : regionFilterList) {
                            if (entity.isChosen()) {
                                isFindChosen = true;
                                chosenNum++;
                                if (TextUtils.isEmpty(parentName)) {
                                    parentName = entity.getName();
                                }
                            } else {
                                if (CollectionUtil.isNotEmpty(entity.getRegionEntityList()) && !isFindChosen) {
                                    boolean hasChosenChild = false;
                                    for (RegionEntity child : entity.getRegionEntityList()) {
                                        if (child.isChosen()) {
                                            if (TextUtils.isEmpty(childName)) {
                                                childName = child.getName();
                                            }
                                            isFindChildChosen = true;
                                            hasChosenChild = true;
                                            childChosenNum++;
                                        }
                                    }
                                    if (hasChosenChild) {
                                        chosenNum++;
                                    }
                                }

                            }
                        }
                        if (isFindChosen) {
                            if (chosenNum > 1) {
                                // A name longer than 3 characters is cut to 3 characters plus
                                // "..."; then the suffix character is added whenever more than one
                                // entry is chosen. A single chosen name is shown whole.
                                parentName = parentName.length() > 3 ? parentName.substring(0, 3) + "..." : parentName;
                                parentName = parentName + "等";
                            }
                            tv_filter_area.setText(parentName);
                        } else if (isFindChildChosen) {
                            if (childChosenNum > 1) {
                                childName = childName.length() > 3 ? childName.substring(0, 3) + "..." : childName;
                                childName = childName + "等";
                            }
                            tv_filter_area.setText(childName);
                        } else {
                            // When nothing at all is chosen, the label shows the same text as when
                            // everything is chosen. When the list is empty, the label is left
                            // unchanged.
                            tv_filter_area.setText("全部");
                        }
                    } else {
                        tv_filter_area.setText("全部");
                    }
                }

                // The popup closes only after the reload and the label update.
                areaPopupWindow.dismiss();
            }
        });
        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//空白点击popupwindow消失
                areaPopupWindow.dismiss();
            }
        });
        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires an online login and a network connection. It opens
                // RegionMultiSelectActivity for a result from mContext, which must be a
                // MainActivity for the cast to succeed.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                } else {
                    Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                    // maxLevel falls back to 3 when the task's f_granularity is 0; any other value
                    // is passed through unchanged.
                    intent.putExtra("maxLevel", taskInfo.f_granularity == 0 ? 3 : taskInfo.f_granularity);
                    intent.putExtra("bizId", taskInfo.f_bizid);
                    ((MainActivity) mContext).startActivityForResult(intent, 223);
                }
            }
        });

        // The popup is focusable, and the soft keyboard resizes it rather than covering it.
        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        areaPopupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
    }

}
