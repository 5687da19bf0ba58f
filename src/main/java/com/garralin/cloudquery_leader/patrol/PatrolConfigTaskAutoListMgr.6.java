/*
 * Drives a patrol configuration-task list screen: it inflates the layout, binds its views and
 * keeps a three-level region tree (top level, second level, leaf) in step with the user's chosen
 * work region. The chosen region lives in chosenRegion and in the chosen flags across
 * regionEntityList. Whenever it changes, it is written as JSON to per-user shared preferences,
 * keyed by the task's f_bizid, and into the matching local task record. initUi must run first, and
 * taskInfo must be set before any region is refreshed or clicked, because both paths read its
 * f_bizid. Separate helpers finish load-more paging on the sign-in list and colour the filter
 * label from mFilterBean.
 */
package com.garralin.cloudquery_leader.patrol;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.recycler.CommonViewHolder;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.configtask.adapter.RegionExpandAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.patrol.bean.SignInDateBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import app.recycler.CommonAdapter;
import loadmore.LoadMoreAdapter;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 配置任务列表
 */
public class PatrolConfigTaskAutoListMgr extends BaseUIMgr {

    private View title_layout;
    private LinearLayout titleBack;
    // 标题
    private TextView titleTv;
    private View view_title_right;
    //右侧 搜索
    private TextView configTaskListTvSearch;
    //右侧 管理
    private View iv_manage;
    //选择
    private View viewAllSelect;
    private ImageView ivAllSelect;
    private TextView tvAllSelect;
    //搜索布局
    private View view_search;
    private GwEditText configTaskListEtKey;
    private View tv_start_search;
    private View tv_cancel_search;
    // 工作区域
    private View view_work_area;
    private View view_chosen_area;
    private TextView tv_chosen_area;
    private ImageView iv_chosen_area;

    //行政区域筛选
    private View view_filter_area_sys;
    // 行政区域选择的文字
    private TextView tv_filter_area;
    private ImageView iv_filter_area;

    //管理提示
    private View view_mangage_tips;
    private TextView tv_sel_num;

    //排序
    private LinearLayout configTaskSortTime;
    private TextView configTaskSortTimeTv;
    private ImageView configTaskSortTimeIv;

    //巡图中所有
    private RelativeLayout view_task_tb_all;
    private TextView tv_task_tb_all;
    private View task_tb_all_divider;

    //巡图中自己
    private RelativeLayout view_task_tb_my;
    private TextView tv_task_tb_my;
    private View task_tb_my_divider;


    //筛选
    private LinearLayout configTaskFilter;
    private TextView tvFilter;
    private ImageView configTaskFilterIv;
    private TextView tv_filter_num;

    //下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    //配置任务列表
    private RecyclerView configTaskListRecycler;
    //底部布局
    private LinearLayout configTaskListBottomLayout;
    //添加按钮
    private LinearLayout configTaskListBottomAdd;
    //底部添加文字
    private TextView configTaskListBottomAddTv;
    // 上传按钮
    private LinearLayout configTaskListBottomUpload;
    // 底部上传文字
    private TextView configTaskListBottomUploadTv;

    private View config_new_msg_tv;
    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListManageDel;
    private LinearLayout configTaskListManageUav;
    private LinearLayout configTaskListManageReceive;

    // 休息
    private View tv_rest_state;

    // 照片 标注 新增
    private TextView tvPatrolPhoto, tvPatrolImportant, tvPatrolSign;

    // recycler
    private RecyclerView signRecycler;
    // 签到 刷新
    private View viewPatrolSign, signViewRefresh;
    // adapter
    private CommonAdapter<SignInDateBean> signInAdapter;
    // load adapter
    private LoadMoreAdapter signLoadMoreWrapper;

    // filter布局控件
    private RecyclerView recycler_filter_area1; // 行政区域列表
    /**
     * Region filter popup; a leaf click in the region list dismisses it 50 ms later, so it must be
     * set by then.
     */
    private PopupWindow popupWindow;
    // 行政区域列表 adapter
    private CommonAdapter areaFilterAdapter;

    // 底部获取位置布局
    private View viewBottom;

    //是否有筛选
    private boolean hasFilter = false;
    //当前选中的行政区域
    private RegionEntity chosenRegion;
    //行政区域列表
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    //工作区域筛选 选中的列表
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    // 筛选过滤的数据
    private FilterBean mFilterBean;
    // 是否显示工作区域筛选
    private boolean bAreaSysFilter;
    /**
     * Inflated once in initUi and reused on later calls, so every findViewById below resolves
     * against the same view tree.
     */
    private ViewGroup rootView;
    /**
     * Its f_bizid is the preference key and the lookup key for the local task record, so it must
     * be non-null before any region is saved.
     */
    ConfigTaskInfo taskInfo;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object; it is only used to delay closing the popup.
     */
    private Handler mHandler = new Handler();

    /**
     * Binds every view field from rootView and sets the starting states: select-all hidden and
     * unselected, work area hidden, both lists using vertical linear layouts. Any method that
     * touches these fields needs this to have run.
     */
    private void initUi() {
        if (rootView == null) {
            // The layout is inflated with no parent, so the root is not attached to any container
            // here.
            rootView = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.patrol_config_task_list_layout, null);
        }
        // 标题布局
        title_layout = rootView.findViewById(R.id.title_layout);
        //标题返回
        titleBack = (LinearLayout) rootView.findViewById(R.id.title_back);
        // 标题 标题名
        titleTv = (TextView) rootView.findViewById(R.id.title_tv);
        // 标题右侧 搜索 管理
        view_title_right = rootView.findViewById(R.id.title_right);
        // 标题右侧 全选
        viewAllSelect = rootView.findViewById(R.id.title_all_select);
        // 标题右侧 全选图标
        ivAllSelect = (ImageView) rootView.findViewById(R.id.title_iv_all_select);
        // 标题右侧 全选文本
        tvAllSelect = (TextView) rootView.findViewById(R.id.title_tv_all_select);
        //默认隐藏 全选
        viewAllSelect.setVisibility(View.GONE);
        //默认不选中
        ivAllSelect.setSelected(false);
        // 右侧查找
        configTaskListTvSearch = (TextView) rootView.findViewById(R.id.config_task_list_tv_search);
        // 右侧管理图标
        iv_manage = rootView.findViewById(R.id.iv_manage);
        // 查找布局
        view_search = rootView.findViewById(R.id.view_search);
        // 查找输入框
        configTaskListEtKey = (GwEditText) rootView.findViewById(R.id.config_task_list_et_key);
        // 查找开始
        tv_start_search = rootView.findViewById(R.id.tv_start_search);
        // 查找取消
        tv_cancel_search = rootView.findViewById(R.id.tv_cancel_search);

        // 工作区域布局
        view_work_area = rootView.findViewById(R.id.view_work_area);
        // The work-area section starts hidden.
        view_work_area.setVisibility(View.GONE);
        // 已选中的行政区域
        view_chosen_area = rootView.findViewById(R.id.view_chosen_area);
        tv_chosen_area = (TextView) rootView.findViewById(R.id.tv_chosen_area);
        iv_chosen_area = (ImageView) rootView.findViewById(R.id.iv_chosen_area);
        // 行政区域布局
        view_filter_area_sys = rootView.findViewById(R.id.view_filter_area_sys);
        // 行政区域
        tv_filter_area = (TextView) rootView.findViewById(R.id.tv_filter_area);
        iv_filter_area = (ImageView) rootView.findViewById(R.id.iv_filter_area);
        // 管理相关提示布局
        view_mangage_tips = rootView.findViewById(R.id.view_mangage_tips);
        // 已选条数
        tv_sel_num = (TextView) rootView.findViewById(R.id.tv_sel_num);

        //时间排序
        configTaskSortTime = (LinearLayout) rootView.findViewById(R.id.config_task_sort_time);
        configTaskSortTimeTv = (TextView) rootView.findViewById(R.id.config_task_sort_time_tv);
        configTaskSortTimeIv = (ImageView) rootView.findViewById(R.id.config_task_sort_time_iv);
        //巡图中所有
        view_task_tb_all = (RelativeLayout) rootView.findViewById(R.id.view_task_tb_all);
        tv_task_tb_all = (TextView) rootView.findViewById(R.id.tv_task_tb_all);
        task_tb_all_divider = rootView.findViewById(R.id.task_tb_all_divider);
        //巡图中自己
        view_task_tb_my = (RelativeLayout) rootView.findViewById(R.id.view_task_tb_my);
        tv_task_tb_my = (TextView) rootView.findViewById(R.id.tv_task_tb_my);
        task_tb_my_divider = rootView.findViewById(R.id.task_tb_my_divider);
        // 筛选布局
        configTaskFilter = (LinearLayout) rootView.findViewById(R.id.config_task_filter);
        tvFilter = (TextView) rootView.findViewById(R.id.tv_filter);
        configTaskFilterIv = (ImageView) rootView.findViewById(R.id.config_task_filter_iv);
        tv_filter_num = (TextView) rootView.findViewById(R.id.tv_filter_num);

        //下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        //列表
        configTaskListRecycler = (RecyclerView) rootView.findViewById(R.id.config_task_list_recycler);
        // 底部布局
        configTaskListBottomLayout = (LinearLayout) rootView.findViewById(R.id.config_task_list_bottom_layout);
        //添加
        configTaskListBottomAdd = (LinearLayout) rootView.findViewById(R.id.config_task_list_bottom_add);
        // 添加文字
        configTaskListBottomAddTv = (TextView) rootView.findViewById(R.id.config_task_list_bottom_add_tv);
        //上传
        configTaskListBottomUpload = (LinearLayout) rootView.findViewById(R.id.config_task_list_bottom_upload);
        configTaskListBottomUploadTv = (TextView) rootView.findViewById(R.id.config_task_list_bottom_upload_tv);
        //新数据提醒
        config_new_msg_tv = rootView.findViewById(R.id.config_new_msg_tv);
        //管理图标布局
        configTaskListManageLayout = (LinearLayout) rootView.findViewById(R.id.config_task_list_manage_layout);
        //删除
        configTaskListManageDel = (LinearLayout) rootView.findViewById(R.id.config_task_list_manage_del);
        //无人机
        configTaskListManageUav = (LinearLayout) rootView.findViewById(R.id.config_task_list_manage_uav);
        //接收
        configTaskListManageReceive = (LinearLayout) rootView.findViewById(R.id.config_task_list_manage_receive);

        // linearlayout
        configTaskListRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        tv_rest_state = rootView.findViewById(R.id.tv_rest_state);

        // 照片 标注 新增
        tvPatrolPhoto = (TextView)rootView.findViewById(R.id.tv_patrol_photo);
        tvPatrolImportant = (TextView)rootView.findViewById(R.id.tv_patrol_important);
        tvPatrolSign = (TextView)rootView.findViewById(R.id.tv_patrol_sign);
        // 签到
        viewPatrolSign = rootView.findViewById(R.id.view_patrol_sign);
        // 签到记录刷新
        signViewRefresh = rootView.findViewById(R.id.ly_refresh_sign);
        // 签到记录recycler
        signRecycler = (RecyclerView)rootView.findViewById(R.id.recycler_sign);
        // LinearLayoutManager built with only a context lays the sign-in records out vertically.
        signRecycler.setLayoutManager(new LinearLayoutManager(this.mContext));
        // item 间隔
        signRecycler.addItemDecoration(new ItemDecorationPowerful(1, ContextCompat
                .getColor(mContext, R.color.trans), DensityUtil.dip2px(mContext, 10)));

        // 底部布局
        viewBottom = rootView.findViewById(R.id.config_task_list_bottom_parent_layout);

        // Runs last, after every field above has been bound.
        initFilterUi();
    }


    /**
     * bNotif decides whether the whole sign-in list is rebound; bMore tells the load-more wrapper
     * whether another page may be requested. It does nothing until both adapters exist.
     */
    private void notifyRecycler(final boolean bNotif, final boolean bMore) {
        if (null == signInAdapter || null == signLoadMoreWrapper)
            return;

        // RecyclerView throws if notified while it is computing a layout, so the same three steps
        // are posted to run after the current layout pass.
        if(signRecycler.isComputingLayout()){
            signRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(bNotif) signLoadMoreWrapper.notifyDataSetChanged();
                        // Ends the loading state first, then sets whether more pages may load.
                        signLoadMoreWrapper.loadingComplete();
                        signLoadMoreWrapper.setLoadMore(bMore);
                    }
                });
        }else{
            if(bNotif) signLoadMoreWrapper.notifyDataSetChanged();
            signLoadMoreWrapper.loadingComplete();
            signLoadMoreWrapper.setLoadMore(bMore);
        }
    }

    /**
     * Reconciles chosenRegion with a freshly loaded regionEntityList. An empty list clears the
     * saved choice, the local record and the labels. Otherwise it looks up the old choice by code
     * in the new tree, or falls back to the first leaf, then saves it and refreshes the dependent
     * views.
     */
    private void refreshChosenRegion() {
        if (CollectionUtil.isEmpty(regionEntityList)) {
            // 没有区域就添加空标识
            chosenRegion = null;
            //选中当前区域 到本地
            SharedPrefrencesUtil.saveData(
                    mContext, "file_task_chosen_region" + mApp.getUserID(),
                    taskInfo.f_bizid,
                    "");
            //选中当前区域 本地任务 区域 设置为空
            LownerConfigInfo lowerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            // Only an existing local task record is updated; without one, just the preference and
            // the labels change.
            if (lowerConfigTask != null) {
                lowerConfigTask.workArea = "";
                lowerConfigTask.areaCode = "";
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigTask);
            }
            // 设置页面显示
            tv_chosen_area.setText("无");

            // 刷新行政区域列表
            if (null != areaFilterAdapter) {
                // Redraws any bound region list so it shows the now-empty data.
                areaFilterAdapter.notifyDataSetChanged();
            }

            // 清除行政区域过滤
            if (bAreaSysFilter) {
                // The administrative-region filter is reset only when that filter is shown.
                tv_filter_area.setText("无");
                regionFilterList.clear();
            }
            // 行政区域 和 工作区域 可能都有变化 统一刷新一下任务数量
            refreshTaskNum();
        } else {
            // Set only when a leaf with the previously chosen code is found in the new tree.
            boolean hasCurrentRegion = false;
            // The search needs both code and name. If either is empty, the chosen flags already in
            // the list are left untouched and only the fallback below can pick a region.
            if (chosenRegion != null
                    && !TextUtils.isEmpty(chosenRegion.getCode())
                    && !TextUtils.isEmpty(chosenRegion.getName())) {
                // Walks all three levels, clearing every chosen flag and matching codes only at
                // the leaf level. For example, if the saved code sits at top entry A, second-level
                // entry B, leaf C, then A, B and C end up flagged. chosenRegion is replaced by the
                // tree's own leaf object. If several leaves share the code, all are flagged and
                // the last one visited becomes chosenRegion.
                for (RegionEntity regionEntity : regionEntityList) {
                    regionEntity.setChosen(false);//刷新的时候默认都未选中
                    if (!CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                        for (RegionEntity regionEntity1 : regionEntity.getRegionEntityList()) {
                            regionEntity1.setChosen(false);//刷新的时候默认都未选中
                            if (!CollectionUtil.isEmpty(regionEntity1.getRegionEntityList())) {
                                for (RegionEntity regionEntity2 : regionEntity1.getRegionEntityList()) {
                                    regionEntity2.setChosen(false);//刷新的时候默认都未选中
                                    if (chosenRegion.getCode().equals(regionEntity2.getCode())) {
                                        chosenRegion = regionEntity2;
                                        regionEntity2.setChosen(true);
                                        regionEntity1.setChosen(true);
                                        regionEntity.setChosen(true);
                                        hasCurrentRegion = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The fallback needs the first top-level entry and its first child to have children.
            // If they don't, chosenRegion keeps whatever value it had before and is still saved
            // below when non-null.
            if (!hasCurrentRegion) {//之前选中的区域没了 默认选中第一个
                // The outer else branch guarantees regionEntityList has at least one entry, so
                // get(0) on it has an element.
                if (!CollectionUtil.isEmpty(regionEntityList.get(0).getRegionEntityList())
                        &&!CollectionUtil.isEmpty(regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList())) {
                    regionEntityList.get(0).setChosen(true);
                    regionEntityList.get(0).getRegionEntityList().get(0).setChosen(true);
                    regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0).setChosen(true);
                    // Only a third-level leaf becomes chosenRegion, matching the three-level
                    // search above.
                    chosenRegion = regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0); //区域层级，默认三层
                }
            }

            // Saves the chosen region as a fastjson string under the same per-user file and
            // f_bizid key that the empty branch clears.
            if (chosenRegion != null) {
                //选中当前区域 到本地
                SharedPrefrencesUtil.saveData(
                        mContext, "file_task_chosen_region" + mApp.getUserID(),
                        taskInfo.f_bizid,
                        JSON.toJSONString(chosenRegion));
                //选中当前区域 本地任务 区域 设置为选中
                LownerConfigInfo lowerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                if (lowerConfigTask != null) {
                    lowerConfigTask.workArea = chosenRegion.getName();
                    lowerConfigTask.areaCode = chosenRegion.getCode();
                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigTask);
                    // The label shows the name just written into the local record.
                    String chosenName = lowerConfigTask.workArea;
                    tv_chosen_area.setText(chosenName);
                } else {
                    // Without a local record, the label reads "无" even though the preference above
                    // was saved.
                    tv_chosen_area.setText("无");
                }
            } else {
                tv_chosen_area.setText("无");
            }

            // 获取行政区域
            getSysFilterAreaData();

            // 最新任务数量
            refreshTaskNum();

            // 更新区域列表
            refreshFilterRecycler();
        }
    }


    // 区域列表可见时才刷新
    private void refreshFilterRecycler() {
        // Rebuilds the region adapter only while the list is on screen; otherwise nothing is
        // rebuilt and the flags are picked up by the next rebuild.
        if (null != recycler_filter_area1 && recycler_filter_area1.getVisibility() == View.VISIBLE) {
            // Each row binds one top-level region: a header with an arrow, and an
            // ExpandableListView of its second-level entries as groups with their leaves as
            // children.
            areaFilterAdapter = new CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_multi_work_area) {
                @Override
                protected void convert(CommonViewHolder holder, final RegionEntity regionEntity, int position) {
                    View view = holder.getView(R.id.ly_parent_title);
                    TextView textView = holder.getView(R.id.tv_parent_name);
                    textView.setText(String.valueOf(regionEntity.getName()));
                    final ImageView ivParentLevel = holder.getView(R.id.iv_parent_level);
                    ivParentLevel.setImageResource(R.drawable.arror_up);
                    final ExpandableListView expandableListView = holder.getView(R.id.elv_area);
                    // The header toggles the nested list. Expanding only makes it visible when
                    // there are second-level entries, but the arrow turns up either way.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
                    // Rows without second-level entries hide the nested list and attach no adapter
                    // or listeners.
                    if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                        expandableListView.setVisibility(View.VISIBLE);
                        final RegionExpandAdapter regionExpandAdapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                        // Removes the default group arrow of the ExpandableListView.
                        expandableListView.setGroupIndicator(null);
                        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                // groupPosition indexes the second level and childPosition the
                                // leaves beneath it; for example, group 1, child 2 is the third
                                // leaf under the second second-level entry of this row.
                                RegionEntity name = regionEntity.getRegionEntityList().get(groupPosition).getRegionEntityList().get(childPosition);
                                // Clicking an already chosen leaf changes nothing but still
                                // consumes the click.
                                if (!name.isChosen()) {
                                    // Clears the flags across the whole tree, not just this row,
                                    // and flags the path to every leaf whose code matches the
                                    // clicked one, so exactly one path stays chosen when codes are
                                    // unique.
                                    for (RegionEntity entity : regionEntityList) {
                                        entity.setChosen(false);
                                        for (RegionEntity entity1 : entity.getRegionEntityList()) {
                                            entity1.setChosen(false);
                                            for (RegionEntity entity2 : entity1.getRegionEntityList()) {
                                                entity2.setChosen(false);
                                                if (entity2.getCode().equals(name.getCode())) {
                                                    entity.setChosen(true);
                                                    entity1.setChosen(true);
                                                    entity2.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    name.setChosen(true);
                                    // The unqualified call resolves to the enclosing
                                    // CommonAdapter, because the click listener has no such
                                    // method; it rebinds every top-level row. The nested adapter
                                    // is then refreshed for this row's list.
                                    notifyDataSetChanged();
                                    regionExpandAdapter.notifyDataSetChanged();
                                    // Saved the same way as in refreshChosenRegion: fastjson into
                                    // the per-user preference under f_bizid, then into the local
                                    // record if one exists.
                                    chosenRegion = name;
                                    //选中当前区域 到本地
                                    SharedPrefrencesUtil.saveData(
                                            mContext, "file_task_chosen_region" + mApp.getUserID(),
                                            taskInfo.f_bizid,
                                            JSON.toJSONString(chosenRegion));
                                    //选中当前区域 本地任务 区域 设置为选中
                                    LownerConfigInfo lowerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    if (lowerConfigTask != null) {
                                        lowerConfigTask.workArea = chosenRegion.getName();
                                        lowerConfigTask.areaCode = chosenRegion.getCode();
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigTask);
                                    }
                                    // Closes the popup 50 ms later on mHandler's thread rather
                                    // than during the click callback itself.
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
                        // Expands every group so all leaves are visible at once.
                        for (int i = 0; i < regionEntity.getRegionEntityList().size(); i++) {
                            expandableListView.expandGroup(i);
                        }
                    } else {
                        expandableListView.setVisibility(View.GONE);
                    }
                }
            };
            // The rows come straight from regionEntityList, so the chosen flags set elsewhere
            // decide how each row is drawn.
            areaFilterAdapter.setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);
        }
    }

    /**
     * mFilterBean must be non-null. A filter counts as active when the filters list is non-empty,
     * or, failing that, when any field entity has at least one selected value; for example, no
     * filters and one field with two selected values still gives hasFilter true.
     */
    private void refreshFilterView() {
        hasFilter = false;
        //设置筛选文字 颜色
        if (mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0) {
            hasFilter = true;
        } else if (mFilterBean.getFieldEntityList() != null && mFilterBean.getFieldEntityList().size() > 0) {
            for (FilterFieldEntity filterFieldEntity : mFilterBean.getFieldEntityList()) {
                if (filterFieldEntity.getSelValues() != null && filterFieldEntity.getSelValues().size() > 0) {
                    hasFilter = true;
                    break;
                }
            }
        }
        // An active filter shows "有筛选" in orange; otherwise the label reads "筛选" in dark grey.
        if (hasFilter) {
            tvFilter.setText("有筛选");
            tvFilter.setTextColor(Color.parseColor("#DD590F"));
        } else {
            tvFilter.setText("筛选");
            tvFilter.setTextColor(Color.parseColor("#333333"));
            // The count badge is hidden only when no filter is active; with one, its visibility is
            // left as it was.
            tv_filter_num.setVisibility(View.GONE);
        }

    }

}
