/*
 * Shows a paged list of patrol plans for a chosen year, with the map hidden. showLayout(TaskGroup)
 * stores the group and runs initData, which sets the year to the current one and calls
 * getData(true). Each getData call fetches the next page on a worker thread and appends it to
 * patrolPlanNetBeans on the UI thread. A LoadMoreAdapter wraps the item adapter and calls
 * getData(false) when more rows are wanted, and notifyRecycler ends each load and decides whether
 * loading more stays on. A row opens the plan's task list, and its detail button opens the plan
 * details page.
 */
package com.garralin.cloudquery_leader.patrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.patrol.bean.PatrolPlanNetBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import app.recycler.CommonAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import io.reactivex.disposables.CompositeDisposable;
import loadmore.LoadMoreAdapter;

public class PatrolPlanListMgr extends BaseUIMgr {	//巡查计划
	private ViewGroup rootView;
    private LinearLayout titleBack;
    private TextView titleTv;

    private View ly_refresh;
    private RecyclerView recyclerView;
    private CommonAdapter<PatrolPlanNetBean> commonAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Rows backing the adapter through setItems. A refresh and destroyLayout clear them, and their
     * count decides which page to request next.
     */
    private List<PatrolPlanNetBean> patrolPlanNetBeans = new ArrayList<>();

    private View view_filter_year;
    private TextView tv_filter_year;

    /**
     * Year filter sent with each list request; initData sets it to the current year.
     */
    private String year;

    /**
     * Rows per request; a full page is taken as the sign that more may follow.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Error text filled by the list request and shown in the failure toast; every request uses
     * this same buffer.
     */
    private StringBuffer strErr = new StringBuffer();

    private CompositeDisposable compositeDisposable;

    /**
     * Group handed on to the task list page when a row is tapped.
     */
    private TaskGroup taskGroup;

    private static final SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy", Locale.getDefault());
    private static final SimpleDateFormat daySdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Years from 2021 through the current year, built by initData.
     */
    private List<String> yearArray = new ArrayList<>();

    public PatrolPlanListMgr(Context context, ViewGroup ui_container, UIManager uiManager) {
        super(context, ui_container, uiManager);
    }

    /**
     * A refresh empties the list and redraws before the request, so the page number starts again
     * at 1; a load-more call keeps the rows and asks for the following page.
     */
    private void getData(final boolean isRefresh) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        //判断网络情况
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if(isRefresh){
            patrolPlanNetBeans.clear();
            notifyRecycler(true, false);
            ly_refresh.setVisibility(View.VISIBLE);
        }

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<PatrolPlanNetBean> patrolPlanNetBeanList = new ArrayList<>();
                // The page is one past the number of full pages held: 40 rows give 40 / 20 + 1 =
                // 3, and 0 rows give 1.
                final boolean success = mApp.getSurveyLogic().getPatrolPlanList(patrolPlanNetBeanList, patrolPlanNetBeans.size() / PAGE_SIZE + 1, PAGE_SIZE, year, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that arrives while the page is hidden or destroyed is dropped
                        // without touching the list.
                        if(!isVisible()){
                            return;
                        }
                        ly_refresh.setVisibility(View.GONE);
                        if(success){
                            if(CollectionUtil.isNotEmpty(patrolPlanNetBeanList)){
                                patrolPlanNetBeans.addAll(patrolPlanNetBeanList);
                                // Loading more stays on only when this page came back full: 20
                                // rows leave it on, while 13 turn it off.
                                notifyRecycler(true, patrolPlanNetBeanList.size() >= PAGE_SIZE);
                                return;
                            }
                        }else{
                            ToastUtil.showMsgInCenterLong(mContext, "获取数据失败：" + strErr.toString());
                        }
                        // An empty page or a failure ends the load and turns loading more off,
                        // without a full redraw.
                        notifyRecycler(false, false);
                    }
                });
            }
        });
    }

    private void initClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

    }


    private void initData() {
        // A new container is made when none exists or destroyLayout disposed the old one.
        if(compositeDisposable == null || compositeDisposable.isDisposed()){
            compositeDisposable = new CompositeDisposable();
        }

        try {
            // If parsing the year fails, the exception is printed and the first request still runs
            // with whatever year was set.
            year = TimeUtil.stampToDate(System.currentTimeMillis(), yearSdf);
            tv_filter_year.setText(year);
            yearArray.clear();
            int checkYear = Integer.parseInt(year);
            for (int i = 2021; i <= checkYear; i++) {
                yearArray.add(String.valueOf(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getData(true);
    }

    private void initRecycler() {
        // Binds each row to its plan's name, its date range joined by 至, its rate text and its
        // task and completed counts; rate codes 1 to 4 map to daily, weekly, monthly and yearly,
        // and any other code leaves the rate blank.
        commonAdapter = (CommonAdapter<PatrolPlanNetBean>) new CommonAdapter<PatrolPlanNetBean>(mContext, PatrolPlanNetBean.class, R.layout.item_patrol_plan_list_layout) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void convert(CommonViewHolder holder, final PatrolPlanNetBean item, int position) {
                TextView tv_plan_name = holder.getView(R.id.tv_plan_name);
                TextView tv_plan_state = holder.getView(R.id.tv_plan_state);
                TextView tv_plan_time = holder.getView(R.id.tv_plan_time);
                TextView tv_plan_rate = holder.getView(R.id.tv_plan_rate);
                TextView tv_plan_desc = holder.getView(R.id.tv_plan_desc);

                TextView tv_plan_count = holder.getView(R.id.tv_plan_count);
                TextView tv_plan_finish = holder.getView(R.id.tv_plan_finish);

                tv_plan_name.setText(item.getName());
                tv_plan_time.setText("(" + TimeUtil.stampToDate(item.getStarttime(), daySdf) + "至" + TimeUtil.stampToDate(item.getEndtime(), daySdf) + ")");

                String rate = "";
                if("1".equals(item.getRate())){
                    rate = "每日";
                }else if("2".equals(item.getRate())){
                    rate = "每周";
                }else if("3".equals(item.getRate())){
                    rate = "每月";
                }else if("4".equals(item.getRate())){
                    rate = "每年";
                }

                tv_plan_rate.setText(rate);

                tv_plan_count.setText(String.valueOf(item.getTaskCount()));
                tv_plan_finish.setText(String.valueOf(item.getCompleteCount()));

                // Both click handlers hide this page first, which keeps its views and rows for
                // showLayoutFromStack.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //传入计划id，可获取任务列表
                        hiddenLayout();
                        mUiMgr.getPatrolTaskListMgr().showLayout(item.getId(), taskGroup);
                    }
                });

                tv_plan_desc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查看计划详情
                        hiddenLayout();
                        mUiMgr.getPatrolPlanDescMgr().showLayout(item.getId());
                    }
                });
            }
        }.setItems(patrolPlanNetBeans);
        // The RecyclerView gets this wrapper, so every notification goes through loadMoreAdapter
        // and not commonAdapter.
        loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
        //设置自定义加载中布局
        loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
        //初始化为不显示加载更多
        loadMoreAdapter.setLoadMore(false);
        //设置加载更多监听
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData(false);
            }
        });
        recyclerView.setAdapter(loadMoreAdapter);
    }

    @SuppressLint("InflateParams")
    private void initUI() {
        rootView = (ViewGroup) mInflater.inflate(R.layout.layout_patrol_plan_list, null);
        titleBack = rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);
        ly_refresh = rootView.findViewById(R.id.ly_refresh);
        view_filter_year = rootView.findViewById(R.id.view_filter_year);
        tv_filter_year = rootView.findViewById(R.id.tv_filter_year);

        titleTv.setText("动态巡查");
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        initClick();
        initRecycler();
    }

    /**
     * Redraws one row. The null check turns calls made after destroyLayout into no-ops.
     */
    private void notifyItem(final int position) {
        if (commonAdapter == null || loadMoreAdapter == null) {
            return;
        }
        //recyclerview正在绘制，等待绘制完成
        if (recyclerView.isComputingLayout()) {
            // Posting delays the call until the layout pass ends, since RecyclerView rejects
            // adapter notifications made while it is computing layout.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyItemChanged(position);
                }
            });
        } else {
            loadMoreAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Optionally redraws all rows, then ends the load-more indicator and sets whether loading more
     * is allowed; it does nothing once destroyLayout has dropped the adapters.
     */
    private void notifyRecycler(final boolean notifyDataSet, final boolean canLoadMore) {
        if (commonAdapter == null || loadMoreAdapter == null) {
            return;
        }
        //recyclerview正在绘制，等待绘制完成
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if(notifyDataSet){
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(canLoadMore);
                }
            });
        } else {
            if(notifyDataSet){
                loadMoreAdapter.notifyDataSetChanged();
            }
            loadMoreAdapter.loadingComplete();
            loadMoreAdapter.setLoadMore(canLoadMore);
        }
    }

    @Override
    protected void addLayout() {
        // Builds the page if needed and attaches it; if it is already in the container, it is only
        // made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).showMap();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // Clearing the rows and nulling both adapters turns later notifyRecycler and notifyItem
        // calls into no-ops; the next addLayout rebuilds the adapters.
        patrolPlanNetBeans.clear();
        commonAdapter = null;
        loadMoreAdapter = null;

        if(compositeDisposable != null){
            compositeDisposable.dispose();
        }

        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).hideMap();
        // Every call resets the year and reloads from the first page.
        initData();
    }

    public void showLayout(TaskGroup group) {
        taskGroup = group;
        showLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        // Redraws without fetching. Loading more is on only if the rows held fill whole pages: 40
        // rows turn it on, while 45 or 0 do not.
        notifyRecycler(true, patrolPlanNetBeans.size() > 0 && (patrolPlanNetBeans.size() % PAGE_SIZE == 0));
    }
}
