/*
 * Builds and wires a list screen for the map spots (tuban) of one configured task: initUi inflates
 * the layout once and binds its views, and initRecycler puts the spot list and a filter panel on
 * top of them. The spot list is a ConfigTuBanAutoListAdapter wrapped in a LoadMoreAdapter. Its
 * callbacks handle deleting a spot, opening a spot's detail screen, toggling selection, and
 * entering manage mode with a swipe. The list `tuben` is shared by reference with the list adapter
 * and the presenter's load-more call. The filter panel is built from group infos and enumeration
 * dictionaries into mFilterBean. initRecycler reads views bound in initUi, so initUi must run
 * first.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import loadmore.LoadMoreAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigTaskAutoListMgr extends BaseUIMgr {

    /**
     * Task whose spots are listed. f_bizid and f_tablename build the photo directory and database
     * paths, f_remark equal to "gzlq" restricts selection, and isUseNewDetail picks which detail
     * screen opens.
     */
    ConfigTaskInfo taskInfo;

    private ViewGroup rootView;
    private View title_layout;
    private LinearLayout titleBack;
    private TextView titleTv;
    private ImageView iv_title_right;
    private TextView tv_title_right;
    private View view_title_right;
    private View viewAllSelect;
    private TextView tvAllSelect;
    private ImageView ivAllSelect;
    private TextView configTaskListTvSearch;

    private View iv_manage;

    private View view_search;
    private GwEditText configTaskListEtKey;
    private View tv_start_search;
    private View tv_cancel_search;
    private View view_work_area;
    private View view_chosen_area;
    private TextView tv_chosen_area;
    private ImageView iv_chosen_area;
    private View view_filter_area_sys;
    private TextView tv_filter_area;
    private ImageView iv_filter_area;

    private View view_mangage_tips;
    private TextView tv_sel_num;

    private LinearLayout configTaskSortTime;
    private TextView configTaskSortTimeTv;
    private ImageView configTaskSortTimeIv;


    private LinearLayout view_task_tb_all;
    private TextView tv_task_tb_all;
    private LinearLayout view_task_tb_my;
    private TextView tv_task_tb_my;
    private View task_tb_my_divider;


    private LinearLayout configTaskFilter;
    private TextView tvFilter;
    private ImageView configTaskFilterIv;
    private TextView tv_filter_num;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView configTaskListRecycler;
    private LinearLayout configTaskListBottomLayout;
    private LinearLayout configTaskListBottomAdd;
    private TextView configTaskListBottomAddTv;
    private LinearLayout configTaskListBottomUpload;
    private TextView configTaskListBottomUploadTv;

    private View config_new_msg_tv;

    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListManageDel;
    private LinearLayout configTaskListManageUav;
    private LinearLayout configTaskListManageReceive;

    //筛选  下拉 项 面板
    private RecyclerView configFilterRv;
    private ConfigFilterAdapter configFilterAdapter;
    /**
     * Filter groups; each group's f_filedname is looked up among taskFields to build one filter
     * entry.
     */
    private List<TaskGroupInfo> filterGroupInfos;
    /**
     * Current filter state, passed to presenter.loadMoreDatas. It must be non-null before
     * initRecycler, which clears and refills its entry list.
     */
    private FilterBean mFilterBean;

    //修改状态 为全部状态
    private View tv_rest_state;
    private View viewSyncStatus;

    private ConfigTaskAutoListPresenter presenter;
    private List<TaskField> taskFields;//所有属性字段

    /**
     * Spot rows. The same list object is handed to the list adapter and to
     * presenter.loadMoreDatas, and callback positions index into it directly.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * Selection counts are taken from this map, not from tuben. A toggled spot is only counted if
     * this same object is also stored here.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();

    /**
     * Renders the rows; loadMoreAdapter wraps it and is the adapter set on the recycler, so change
     * notifications go through the wrapper.
     */
    private ConfigTuBanAutoListAdapter commomAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Group infos handed to the row adapter's constructor.
     */
    private List<TaskGroupInfo> listGroupInfos;

    app.recycler.CommonAdapter adapter;

    /**
     * Each adapter is built only while its field is still null, so calling this again adds no
     * second set of listeners and rebuilds nothing.
     */
    private void initRecycler() {
        if (commomAdapter == null){
            commomAdapter = new ConfigTuBanAutoListAdapter(listGroupInfos,true,mContext);
            loadMoreAdapter=new LoadMoreAdapter(commomAdapter);
            commomAdapter.setDatas(tuben);
            commomAdapter.setOnItemClickListener(new ConfigTuBanAutoListAdapter.OnItemClickListener() {
                @Override
                public void onDeleteClick(ConfigTaskTuban data, int postion) {
                    // Defaults to 1, so a spot without an f_ismycreate field counts as user-made.
                    // Any matching field whose value is 0 marks it as issued by the system. The
                    // value is unboxed as an int, so it must hold an Integer.
                    int ismymake = 1;
                    for (TaskField field : data.getTaskFields()) {
                        if (field.f_fieldname.equals("f_ismycreate")) {
                            if ((int) field.getValue() == 0) {
                                ismymake = 0;
                            }
                        }
                    }
                    if (ismymake == 0) {
                        ToastUtil.showMsg(mContext, "系统下发图斑不可自行删除!");
                        return;
                    }

                    // Deletion only happens after the user confirms; on failure the presenter
                    // fills `error` with the message shown.
                    showComfrimDlg("是否确定删除？", new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            dialog.dismiss();
                            StringBuffer error = new StringBuffer();
                            if (!presenter.deleteConfigTaskTuban(data, error)) {
                                ToastUtil.showMsg(mContext, error.toString());
                            } else {
                                // Removes by the callback's position, which must still match the
                                // index in tuben. The whole wrapper is then redrawn and the task
                                // count refreshed.
                                tuben.remove(postion);
                                loadMoreAdapter.notifyDataSetChanged();
                                refreshTaskNum();
                            }
                        }

                        @Override
                        public void setcancel(LogoffDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }

                @Override
                public void onItemClick(ConfigTaskTuban tuban, int position) {
                    // In manage mode a tap does not open anything; selection goes through
                    // onSelectClick instead.
                    if (commomAdapter.isManager()) {
                        return;
                    }
                    // Only child spots, or spots with no child list, open a detail screen; a tap
                    // on a parent that has children does nothing here.
                    if (tuban.isChild() || !CollectionUtil.isNotEmpty(tuban.getChildTaskTubanList())) {
                        String value = null;
                        for (TaskField field : tuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_id")) {
                                // The f_id value is cast to String and names the spot's photo
                                // folder.
                                value = (String) field.getValue();
                                break;
                            }
                        }
                        if (value == null) {
                            ToastUtil.showMsg(mContext, "图斑的ID为NULL!");
                            return;
                        }
                        // Photo folder is CONFIG_TASK_PATH/<f_bizid>/<f_id>, e.g. bizid "B1" and
                        // id "7" give CONFIG_TASK_PATH/B1/7. It is created when absent, and the
                        // result of mkdirs is not checked.
                        File rootFile = new File(SurveyApp.CONFIG_TASK_PATH);
                        File picDir = new File(rootFile.getAbsolutePath() + File.separator + taskInfo.f_bizid + File.separator + value);
                        if (!picDir.exists()) {
                            picDir.mkdirs();
                        }
                        String picPath = picDir.getAbsolutePath();
                        FileUtils.setSnap_Path(picPath);
                        // The list is hidden before the detail screen is shown.
                        hiddenLayout();
                        //单个图斑随着配置的数据表所决定的
                        String tbdbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                        if (taskInfo.isUseNewDetail()){
                            mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(taskInfo, tuban, tbdbPath, false, false);
                            if (tuban.isChild()){
                                // For a child spot, a data manager on the same database loads the
                                // parent by the child's split id, attaches the parent's children,
                                // and the new detail screen also shows that parent.
                                ConfigTaskDataManager manager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                                        taskInfo.f_tablename,tuban.getTaskFields());
                                ConfigTaskTuban parent = manager.getTubenByFid(tuban.getSplitedId());
                                parent.setChildTaskTubanList(manager.getChilderenTuben(tuban.getSplitedId()));//子图斑列表
                                mUiMgr.getConfigTaskTubanNewDetailMgr().showParentTuBan(parent,false);
                            }
                        } else mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo, tuban, tbdbPath, false, false);

                    }
                }

                @Override
                public void onSelectClick(ConfigTaskTuban data, int postion) {
                    //gzlq 任务中不是自己创建的图斑不可选择
                    boolean canCheck = true;
                    // Only "gzlq" tasks limit selection to spots the user made; in all other tasks
                    // every spot can be toggled.
                    boolean gzlq = "gzlq".equals(taskInfo.f_remark);
                    if (gzlq){
                        int ismymake = 1;
                        for (TaskField field : data.getTaskFields()) {
                            if (field.f_fieldname.equals("f_ismycreate")) {
                                if ((int) field.getValue() == 0) {
                                    ismymake = 0;
                                }
                            }
                        }
                        if (ismymake == 0) {
                            canCheck = false;
                        }
                    }
                    if (canCheck) {
                        // Flips the chosen flag, recounts every chosen entry in tubanMap and shows
                        // the total, e.g. "已选择3项".
                        tuben.get(postion).setChose(!tuben.get(postion).isChose());
                        int sels = 0;
                        for (String key : tubanMap.keySet()) {
                            ConfigTaskTuban tb = tubanMap.get(key);
                            if (tb.isChose()) {
                                sels++;
                            }
                        }
                        tv_sel_num.setText("已选择" + sels + "项");
                        // RecyclerView throws if an adapter is notified while it is computing
                        // layout, so the update is posted to run after the current pass.
                        if (configTaskListRecycler.isComputingLayout()) {
                            configTaskListRecycler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadMoreAdapter.notifyItemChanged(postion);
                                }
                            });
                        } else {
                            loadMoreAdapter.notifyItemChanged(postion);
                        }


                    } else {
                        ToastUtil.showMsg(mContext, "系统下发图斑不可自行删除!");
                    }
                }

                @Override
                public void onSettingClick(ConfigTaskTuban data, int postion) {
                    onTubanSettingClick(data, postion);
                }

                @Override
                public void onShareClick(ConfigTaskTuban data, int position) {
                    showSharePopupWindow(rootView, data);
                }

                @Override
                public void onSwipedClose() {

                }

                @Override
                public void onSwipedExpand() {
                    // A swipe enters manage mode only while the search bar is hidden; otherwise
                    // the user is told to cancel the search first.
                    if (view_search.getVisibility() == View.VISIBLE) {
                        ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    } else {
                        // The selection label is filled before the switch, so it shows choices
                        // that were made earlier.
                        int sels = 0;
                        for (String key : tubanMap.keySet()) {
                            ConfigTaskTuban tb = tubanMap.get(key);
                            if (tb.isChose()) {
                                sels++;
                            }
                        }
                        tv_sel_num.setText("已选择" + sels + "项");
                        // Manage mode swaps the work area for the selection tips, puts the row
                        // adapter and manage views into manage state, and redraws every row.
                        view_work_area.setVisibility(View.GONE);
                        view_mangage_tips.setVisibility(View.VISIBLE);
                        commomAdapter.updateView(true);
                        refreshManageView(true);
                        if (configTaskListRecycler.isComputingLayout()) {
                            configTaskListRecycler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            loadMoreAdapter.notifyDataSetChanged();
                        }

                    }
                }
            });
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            // Loading more starts out disabled. When a load is requested, the presenter gets the
            // current search text, the shared list and the filter state.
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    presenter.loadMoreDatas(taskInfo, configTaskListEtKey.getText().toString(), tuben,mFilterBean);
                }
            });
            // The wrapper, not the row adapter, is attached to the recycler, so its footer and
            // load-more callbacks take part.
            configTaskListRecycler.setAdapter(loadMoreAdapter);
        }

        if (configFilterAdapter == null) {
            configFilterAdapter = new ConfigFilterAdapter(taskFields);
            configFilterAdapter.setOnItemClickListener(new ConfigFilterAdapter.OnItemClickListener() {
                @Override
                public void onMoreClicked(int position) {
                    // Panel data entries are FilterFieldEntity objects; "more" opens the popup for
                    // that entry's position.
                    FilterFieldEntity bean = (FilterFieldEntity) configFilterAdapter.getDatas().get(position);
                    showConfigFilterPopuoWindow(position, bean);
                }
            });

            //FilterBean filterBean 初始化数据源
            mFilterBean.getFieldEntityList().clear();
            // Entries are only built when both group infos and task fields are non-empty;
            // otherwise the panel starts with no entries.
            if (filterGroupInfos!=null&&filterGroupInfos.size()>0&&taskFields!=null&&taskFields.size()>0){

                for (TaskGroupInfo info : filterGroupInfos){
                    TaskField field = getTaskFieldByName(info.f_filedname);
                    // Only fields with a dictionary number get an entry. Integer.valueOf throws
                    // NumberFormatException if f_dicno is not numeric.
                    if (field!=null&&!TextUtils.isEmpty(field.f_dicno)){
                        List<EnumDomain> enumDomainTrees = EnumDataManager.getInstance().getEnumDomainTrees(Integer.valueOf(field.f_dicno));
                        // Dictionaries with no enum trees produce no filter entry.
                        if (enumDomainTrees!=null&&enumDomainTrees.size()!=0){
                            int maxLevel = EnumDataManager.getInstance().getEnumMaxLevel(Integer.valueOf(field.f_dicno));
                            List<SelectEnumDomain> selectEnumDomains =new ArrayList<>();
                            for (EnumDomain enumDomain:enumDomainTrees){
                                selectEnumDomains.add(enumDomain.toSelectBean());
                            }
                            // A "more" option goes at index 3 or at the end, depending on the
                            // field's level. At level 0 with maxLevel of 2 or more, it is always
                            // added: at index 3 if there are 4 or more options, otherwise at the
                            // end. At level 0 with a single level, it is only added at index 3
                            // when there are 4 or more. So options A..E with maxLevel 1 become
                            // A,B,C,more,D,E, while A,B,C with maxLevel 1 get no "more".
                            if (field.f_diclevel==0){
                                int size = enumDomainTrees.size();
                                if (maxLevel>=2){
                                    if (size<4){
                                        selectEnumDomains.add(getMoreSelectEnumDomain());
                                    }else {
                                        selectEnumDomains.add(3,getMoreSelectEnumDomain());
                                    }
                                }else {
                                    if (size>=4){
                                        selectEnumDomains.add(3,getMoreSelectEnumDomain());
                                    }
                                }
                            }else {
                                int size = enumDomainTrees.size();
                                // Level 1 follows the single-level rule: "more" is only added at
                                // index 3 when there are 4 or more options.
                                if (field.f_diclevel==1){
                                    if (size>=4){
                                        selectEnumDomains.add(3,getMoreSelectEnumDomain());
                                    }
                                }else {
                                    // Any other level follows the multi-level rule: "more" is
                                    // always added, at the end below 4 options.
                                    if (size<4){
                                        selectEnumDomains.add(getMoreSelectEnumDomain());
                                    }else {
                                        selectEnumDomains.add(3,getMoreSelectEnumDomain());
                                    }
                                }
                            }
                            FilterFieldEntity filterFieldEntity = new FilterFieldEntity(info,selectEnumDomains);
                            // The entry keeps the dictionary depth and the field's level, which
                            // the panel reads when expanding choices.
                            filterFieldEntity.setMaxLevel(maxLevel);
                            filterFieldEntity.setFieldDicLevel(field.f_diclevel);
                            mFilterBean.getFieldEntityList().add(filterFieldEntity);
                        }
                    }
                }
            }
            // The panel receives the list returned by copyFilterFieldEntityList, not mFilterBean's
            // own entry list.
            List<FilterFieldEntity> copy = copyFilterFieldEntityList(mFilterBean.getFieldEntityList());
            configFilterAdapter.setDatas(copy);
            configFilterRv.setAdapter(configFilterAdapter);
        }
    }

    /**
     * The root is inflated only once and reused on later calls, but every view is looked up again
     * on each call.
     */
    private void initUi() {
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.config_task_list_layout, null);
        }
        title_layout = rootView.findViewById(R.id.title_layout);
        titleBack = rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);
        view_title_right = rootView.findViewById(R.id.title_right);
        tv_title_right = rootView.findViewById(R.id.title_tv_map_list);
        iv_title_right = rootView.findViewById(R.id.title_iv_map_list);
        // The right-hand title text and icon are forced visible; the all-select control starts
        // hidden and unselected.
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);

        viewAllSelect = rootView.findViewById(R.id.title_all_select);
        ivAllSelect = rootView.findViewById(R.id.title_iv_all_select);
        tvAllSelect = rootView.findViewById(R.id.title_tv_all_select);
        viewAllSelect.setVisibility(View.GONE);
        ivAllSelect.setSelected(false);
        configTaskListTvSearch = rootView.findViewById(R.id.config_task_list_tv_search);

        iv_manage = rootView.findViewById(R.id.iv_manage);
        //搜索区台
        view_search = rootView.findViewById(R.id.view_search);
        configTaskListEtKey = rootView.findViewById(R.id.config_task_list_et_key);
        tv_start_search = rootView.findViewById(R.id.tv_start_search);
        tv_cancel_search = rootView.findViewById(R.id.tv_cancel_search);

        //工作区 台
        view_work_area = rootView.findViewById(R.id.view_work_area);

        view_chosen_area = rootView.findViewById(R.id.view_chosen_area);
        tv_chosen_area = rootView.findViewById(R.id.tv_chosen_area);
        iv_chosen_area = rootView.findViewById(R.id.iv_chosen_area);

        view_filter_area_sys = rootView.findViewById(R.id.view_filter_area_sys);
        tv_filter_area = rootView.findViewById(R.id.tv_filter_area);
        iv_filter_area = rootView.findViewById(R.id.iv_filter_area);


        view_mangage_tips = rootView.findViewById(R.id.view_mangage_tips);
        tv_sel_num = rootView.findViewById(R.id.tv_sel_num);

        //排序部分
        configTaskSortTime = rootView.findViewById(R.id.config_task_sort_time);
        configTaskSortTimeTv = rootView.findViewById(R.id.config_task_sort_time_tv);
        configTaskSortTimeIv = rootView.findViewById(R.id.config_task_sort_time_iv);

        //所有图斑 / 我的图斑
        view_task_tb_all = rootView.findViewById(R.id.view_task_tb_all);
        tv_task_tb_all = rootView.findViewById(R.id.tv_task_tb_all);
        view_task_tb_my = rootView.findViewById(R.id.view_task_tb_my);
        tv_task_tb_my = rootView.findViewById(R.id.tv_task_tb_my);
        task_tb_my_divider = rootView.findViewById(R.id.task_tb_my_divider);

        //筛选区
        configTaskFilter = rootView.findViewById(R.id.config_task_filter);
        tvFilter = rootView.findViewById(R.id.tv_filter);
        configTaskFilterIv = rootView.findViewById(R.id.config_task_filter_iv);
        tv_filter_num = rootView.findViewById(R.id.tv_filter_num);

        //图斑列表区
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        configTaskListRecycler = rootView.findViewById(R.id.config_task_list_recycler);
        configTaskListBottomLayout = rootView.findViewById(R.id.config_task_list_bottom_layout);
        configTaskListBottomAdd = rootView.findViewById(R.id.config_task_list_bottom_add);
        configTaskListBottomAddTv = rootView.findViewById(R.id.config_task_list_bottom_add_tv);
        configTaskListBottomUpload = rootView.findViewById(R.id.config_task_list_bottom_upload);
        configTaskListBottomUploadTv = rootView.findViewById(R.id.config_task_list_bottom_upload_tv);
        config_new_msg_tv = rootView.findViewById(R.id.config_new_msg_tv);

        configTaskListManageLayout = rootView.findViewById(R.id.config_task_list_manage_layout);
        configTaskListManageDel = rootView.findViewById(R.id.config_task_list_manage_del);
        configTaskListManageUav = rootView.findViewById(R.id.config_task_list_manage_uav);
        configTaskListManageReceive = rootView.findViewById(R.id.config_task_list_manage_receive);

        // Spots are listed vertically, in normal order.
        configTaskListRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        tv_rest_state = rootView.findViewById(R.id.tv_rest_state);
        viewSyncStatus = rootView.findViewById(R.id.view_sync_status);
        // Called last, once every view above is bound.
        initFilterUi();
    }

}
