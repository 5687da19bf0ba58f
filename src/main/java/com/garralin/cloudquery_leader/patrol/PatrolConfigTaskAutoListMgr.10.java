/*
 * Drives the patrol task list screen for one configured task: initData stores the task
 * configuration, sets up the enum database and a PatrolConfigTaskAutoListPresenter, sets which
 * headers and buttons are visible, and counts clue and important rows on a worker thread. The
 * presenter delivers pages to onLoadMoreResult, which appends them to tuben and indexes them by
 * f_id in tubanMap so a selection survives reloads. receiveFinished clears every selection after
 * an online receipt, refreshData reruns the query with the current keyword and filter, and
 * refreshUpdate rereads the task database and passes the new configuration to refreshData(...) on
 * the UI thread. initData dereferences patrolTaskNetBean and the view fields, so they must be
 * non-null before it runs.
 */
package com.garralin.cloudquery_leader.patrol;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import loadmore.LoadMoreAdapter;
import reactive.Observable;
import schedulers.MainScheduler;
import disposables.CompositeDisposable;
import functions.ConsumerCallback;

public class PatrolConfigTaskAutoListMgr extends BaseUIMgr {

    private ViewGroup rootView;
    private TextView titleTv;

    private View view_filter_area_sys;
    private TextView tv_filter_area;
    private TextView tv_filter_num;
    private View tv_start_search;

    /**
     * Group lists and field definitions of the current task configuration; initData and
     * refreshData(...) replace them.
     */
    private List<TaskGroupInfo> searchGroupInfos;
    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;
    private List<TaskField> taskFields;

    private RelativeLayout view_task_tb_all;
    private View task_tb_all_divider;
    private RelativeLayout view_task_tb_my;
    private View task_tb_my_divider;
    private LinearLayout configTaskSortTime;
    private View config_new_msg_tv;
    private View view_mangage_tips;

    private ConfigTuBanAutoListAdapter commomAdapter;
    private GwEditText configTaskListEtKey;
    private RecyclerView configTaskListRecycler;
    private CompositeDisposable compositeDisposable;
    /**
     * Rows appended page by page in onLoadMoreResult, including rows that have no f_id and so are
     * absent from tubanMap.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * Latest loaded row for each non-empty f_id value, used to carry a row's chosen state over
     * when the same row is loaded again.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private LoadMoreAdapter loadMoreAdapter;
    private PatrolConfigTaskAutoListPresenter presenter;
    private ProgressDialog mProgress;
    private FilterBean mFilterBean;


    /**
     * refreshFilterTips shows the result count only while this is true.
     */
    private boolean hasFilter = false;


    //巡查
    private boolean showImportant;
    private LinearLayout configTaskListBottomAdd;
    private TextView configTaskListBottomAddTv;
    private TextView configTaskListBottomUploadTv;

    ConfigTaskInfo taskInfo;

    /**
     * Region-code column name: "f_xzqdmsys" when the field list contains that field, otherwise
     * "f_xzqdm".
     */
    private String XZQDM;
    private boolean bAreaSysFilter;
    private List<RegionEntity> regionFilterList=new ArrayList<>();



    //巡查任务
    private View sfdhTitle;
    private View sfdh;
    private View view_ytb;
    private TextView tvPatrolPhoto;
    private TextView tvPatrolImportant;
    /**
     * Supplies the plan id, task id, sign count, report count and time window that initData and
     * initTab read.
     */
    private PatrolTaskNetBean patrolTaskNetBean;
    private TextView tvPatrolSign;
    private View viewPatrolSign;
    private View viewBottom;

    public void initData(ConfigTaskInfo info, List<TaskGroupInfo> listGroupInfos, List<TaskGroupInfo> searchGroupInfos,
                         List<TaskGroupInfo> filterGroupInfos, List<TaskField> taskFields,FilterBean filterBean) {
        taskInfo = info;
        this.listGroupInfos = listGroupInfos;
        this.searchGroupInfos = searchGroupInfos;
        this.filterGroupInfos = filterGroupInfos;
        this.taskFields = taskFields;

        // Runs on every initData call, before the presenter is created and queried.
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");

        // A null filter becomes an empty FilterBean; in both cases the field entity list is then
        // replaced by a new empty list.
        mFilterBean=filterBean==null?new FilterBean():filterBean;

        List<FilterFieldEntity> filterFieldEntities=new ArrayList<>();
        mFilterBean.setFieldEntityList(filterFieldEntities);

        titleTv.setText(info.f_bizname);
        view_task_tb_all.setVisibility(View.GONE);
        view_task_tb_my.setVisibility(View.GONE);
        task_tb_all_divider.setVisibility(View.GONE);
        task_tb_my_divider.setVisibility(View.GONE);
        configTaskSortTime.setVisibility(View.VISIBLE);
        initRecycler();


        // Region filter detection stops at the first match, e.g. fields [f_id, f_xzqdmsys] give
        // bAreaSysFilter true and XZQDM "f_xzqdmsys"; without that field the defaults stay.
        regionFilterList.clear();
        bAreaSysFilter=false;
        XZQDM="f_xzqdm";
        for(TaskField taskField:taskFields){
            if("f_xzqdmsys".equals(taskField.f_fieldname)){
                bAreaSysFilter=true;
                XZQDM="f_xzqdmsys";
                break;
            }
        }
        // The presenter is built only once, reading the table database at
        // CONFIG_TASK_PATH/<f_tablename>.db; later initData calls keep the old presenter until
        // refreshUpdate sets it to null.
        if (presenter == null) {
            presenter = new PatrolConfigTaskAutoListPresenter(this,patrolTaskNetBean.getPlanId(),patrolTaskNetBean.getId(),showImportant, info.f_mode,
                    SurveyApp.CONFIG_TASK_PATH + File.separator + info.f_tablename + ".db", info.f_tablename, info.f_version, searchGroupInfos, taskFields);
        }
        // First load uses no keyword and the current filter.
        if (presenter != null)
            presenter.initDatas(null, mFilterBean);

        // When no lower config exists, the new-message marker keeps its previous visibility.
        LownerConfigInfo config =
                AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(info.f_bizid);
        if (config != null) {
            if (config.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }


        if (info.f_allownew == 1) {
            configTaskListBottomAdd.setVisibility(View.VISIBLE);
        } else {
            configTaskListBottomAdd.setVisibility(View.GONE);
        }

        configTaskListBottomAddTv.setText("新增巡查");
        configTaskListBottomUploadTv.setText("线索提交");


        if(bAreaSysFilter){
            view_filter_area_sys.setVisibility(View.VISIBLE);
            tv_filter_area.setText("全部");
        }else{
            // INVISIBLE rather than GONE keeps the area filter's space in the layout.
            view_filter_area_sys.setVisibility(View.INVISIBLE);
        }

        if (searchGroupInfos != null && searchGroupInfos.size() > 0) {
            tv_start_search.setVisibility(View.VISIBLE);
        } else {
            tv_start_search.setVisibility(View.GONE);
        }

        sfdhTitle.setVisibility(info.f_isapprove == 1 ?View.VISIBLE:View.GONE );
        sfdh.setVisibility(info.f_isapprove == 1 ?View.VISIBLE:View.GONE );
        view_ytb.setVisibility(info.f_isapprove == 1 ?View.VISIBLE:View.GONE );


        // The sign tab label shows the day count from the task bean before the sign list is
        // loaded.
        tvPatrolSign.setText("签到记录("+patrolTaskNetBean.getSignNum()+"天)");
        initSignRecycler();
        getSignData(true);

        // Both counts are queried off the UI thread; false counts clue rows and true counts
        // important rows. The labels are set only if the screen is still visible when the results
        // return.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    int photoNum = presenter.getTubanSizeByJhxs(false);
                    int importantNum = presenter.getTubanSizeByJhxs(true);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isVisible()) {
                                if (tvPatrolPhoto != null) {
                                    tvPatrolPhoto.setText("发现线索(" + photoNum + ")");
                                }
                                if (tvPatrolImportant != null) {
                                    tvPatrolImportant.setText("重大事项(" + importantNum + ")");

                                }
                            }
                        }
                    });
                }

            }
        });

    }



    /**
     * selectTab 2 highlights the sign tab, shows its view and hides the bottom bar; any other
     * value hides the sign view, with 0 highlighting the clue tab and every other value the
     * important tab.
     */
    public void initTab(int selectTab){
        if(selectTab==2){
            tvPatrolSign.setTextColor(mContext.getResources().getColor(R.color.color_blue_3a9efb));
            tvPatrolPhoto.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            tvPatrolImportant.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            viewPatrolSign.setVisibility(View.VISIBLE);
            viewBottom.setVisibility(View.GONE);
        }else{
            tvPatrolSign.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            viewPatrolSign.setVisibility(View.GONE);
            // The bottom bar appears only with no work report and the current time inside the
            // inclusive task window, e.g. start 1000, end 2000: now 1500 shows it, now 2001 hides
            // it; times are compared with System.currentTimeMillis, so they are epoch
            // milliseconds.
            if(patrolTaskNetBean.getWorkReportCount()==0&&System.currentTimeMillis()>=patrolTaskNetBean.getStarttime()&&System.currentTimeMillis()<=patrolTaskNetBean.getEndtime()) {
                viewBottom.setVisibility(View.VISIBLE);
            }else{
                viewBottom.setVisibility(View.GONE);
            }
            if(selectTab==0){
                tvPatrolPhoto.setTextColor(mContext.getResources().getColor(R.color.color_blue_3a9efb));
                tvPatrolImportant.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            }else{
                tvPatrolPhoto.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
                tvPatrolImportant.setTextColor(mContext.getResources().getColor(R.color.color_blue_3a9efb));
            }
        }
    }

    @Override
    protected boolean isVisible() {
        // Asynchronous callbacks use this check to drop results once the root view is hidden or
        // gone.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Ignores the page if the screen is hidden or the adapter is not yet created, otherwise
     * appends the rows and notifies the load-more adapter.
     */
    public void onLoadMoreResult(boolean loadMore, List<ConfigTaskTuban> tubaninfos) {
        if (!isVisible() || commomAdapter == null) {
            return;
        }
        if (CollectionUtil.isNotEmpty(tubaninfos)) {
            tuben.addAll(tubaninfos);
            for (int i = 0; i < tubaninfos.size(); i++) {
                String key = "";
                // The key is the first f_id field's value; it stays empty when that value is null
                // or the row has no f_id field, and such rows are not indexed.
                for (TaskField mTaskField : tubaninfos.get(i).getTaskFields()) {
                    if (mTaskField.f_fieldname.equals("f_id")) {
                        key = "";
                        if (mTaskField.getValue() != null) {
                            key = (String) mTaskField.getValue();
                        }
                        break;
                    }
                }
                if (!TextUtils.isEmpty(key)) {
                    // keep the selection state of an item that was already loaded
                    if (tubanMap.containsKey(key)) {
                        ConfigTaskTuban tuban = tubanMap.get(key);
                        if(tuban!=null){
                            if(tuban.isChose()){
                                tubaninfos.get(i).setChose(true);
                            }
                        }
                    }
                    tubanMap.put(key, tubaninfos.get(i));
                }
            }
        }
        // RecyclerView throws IllegalStateException if notified during a layout pass, so the
        // update is posted until the layout finishes.
        if (configTaskListRecycler.isComputingLayout()) {
            configTaskListRecycler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyDataSetChanged();
                    loadMoreAdapter.loadingComplete();
                    // loadMore tells the adapter whether another page may be requested.
                    loadMoreAdapter.setLoadMore(loadMore);
                }
            });
        } else {
            loadMoreAdapter.notifyDataSetChanged();
            loadMoreAdapter.loadingComplete();
            loadMoreAdapter.setLoadMore(loadMore);
        }
    }

    public void receiveFinished() {
        // Posted to the UI thread because it dismisses a dialog and updates views.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                ToastUtil.showMsgInCenterLong(mContext, "在线领取成功");
                refreshTaskNum();
                // Both collections are cleared because rows without an f_id exist only in tuben.
                for(String key : tubanMap.keySet()) {
                    ConfigTaskTuban tuban = tubanMap.get(key);
                    if(tuban.isChose()) {
                        tuban.setChose(false);
                    }
                }
                for (int i = 0; i < tuben.size(); i++) {
                    if (tuben.get(i).isChose()) {
                        tuben.get(i).setChose(false);
                    }
                }
                view_mangage_tips.setVisibility(View.GONE);
                // Adapter and manage view are both switched with false once nothing is chosen.
                commomAdapter.updateView(false);
                refreshManageView(false);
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
        });
    }

    public void refreshData() {
        // Skips the refresh while a page is loading so two queries do not overlap.
        if (loadMoreAdapter.isLoading()) {
            return;
        }

        refreshTaskNum();
        // Load-more is turned off before the query; the presenter's result turns it on again
        // through onLoadMoreResult.
        loadMoreAdapter.setLoadMore(false);
        // The keyword from the search box is used when it exists, otherwise null.
        if (configTaskListEtKey == null) {
            if (presenter != null)
                presenter.initDatas(null, mFilterBean);
        } else {
            if (presenter != null)
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
        }

        LownerConfigInfo config =
                AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        if (config != null) {
            if (config.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only stores the new configuration and creates a presenter if none exists; it neither reloads
     * rows nor changes visibility, so a fresh query needs refreshData() afterwards.
     */
    public void refreshData(ConfigTaskInfo info, List<TaskGroupInfo> listGroupInfos, List<TaskGroupInfo> searchGroupInfos,
                            List<TaskGroupInfo> filterGroupInfos, List<TaskField> taskFields, FilterBean filterBean) {
        taskInfo = info;
        this.listGroupInfos = listGroupInfos;
        this.searchGroupInfos = searchGroupInfos;
        this.filterGroupInfos = filterGroupInfos;
        this.taskFields = taskFields;
        if (presenter == null) {
            presenter = new PatrolConfigTaskAutoListPresenter(this,patrolTaskNetBean.getPlanId(),patrolTaskNetBean.getId(),showImportant, info.f_mode,
                    SurveyApp.CONFIG_TASK_PATH + File.separator + info.f_tablename + ".db", info.f_tablename, info.f_version, searchGroupInfos, taskFields);
        }
    }


    /**
     * Shows "filtered N items" and hides it 2 seconds later; each timer is added to
     * compositeDisposable, so that field must be set first. Earlier timers still fire, e.g. calls
     * at 0 s and 1.5 s hide the text at 2 s.
     */
    @SuppressLint("SetTextI18n")
    public void refreshFilterTips(int size) {
        if (hasFilter) {
            tv_filter_num.setText("共筛选出" + size + "条");
            tv_filter_num.setVisibility(View.VISIBLE);
            compositeDisposable.add(Observable.timer(2, TimeUnit.SECONDS)
                    .observeOn(MainScheduler.mainThread())
                    .subscribe(new ConsumerCallback<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            tv_filter_num.setVisibility(View.GONE);
                        }
                    }));
        }
    }

    /**
     * Rereads the task configuration from the table database; if none is found, nothing changes
     * and the current presenter stays.
     */
    public void refreshUpdate() {
        String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        Map configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
        if (configInfos != null && configInfos.size() != 0) {
            ConfigTaskGroupHelper helper = new ConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
            List newListGroupInfos = helper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
            List newFilterGroupInfos = helper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
            List newSearchGroupInfos = helper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
            // Setting the presenter to null makes refreshData(...) build a new one from the reread
            // configuration.
            presenter = null;
            Iterator iterator = configInfos.keySet().iterator();
            // only the first task configuration is used
            if (iterator.hasNext()) {
                ConfigTaskInfo configTaskInfo = (ConfigTaskInfo) iterator.next();
                // Registers the new configuration's field list as the data manager for this
                // database path before the UI update uses it.
                ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, dbPath, taskInfo.f_tablename,
                        (List) configInfos.get(configTaskInfo));
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field list for the new presenter is the value stored under the
                        // chosen configuration key.
                        refreshData(configTaskInfo, newListGroupInfos, newSearchGroupInfos, newFilterGroupInfos,
                                (List) configInfos.get(configTaskInfo), mFilterBean);
                    }
                });
            }
        }
    }

}
