/*
 * Drives a patrol task list screen: it loads paged sign-in records in the background, builds a
 * filter panel of toggle views and an area grid, and keeps the cached work-area list in step with
 * the server. Sign-in pages are fetched with RxJava on an io thread and handled on the main
 * thread, where they are appended to signInDateBeans. Three broadcast receivers call refreshData
 * while the layout is in the stack. The region setup reads offline work areas first, and the
 * online path replaces them only when the server's region codes differ.
 */
package com.garralin.cloudquery_leader.patrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.patrol.bean.SignInDateBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import app.recycler.CommonAdapter;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PatrolConfigTaskAutoListMgr extends BaseUIMgr {
    private PatrolConfigTaskAutoListPresenter presenter;
    ConfigTaskInfo taskInfo;

    private ViewGroup rootView;
    private LinearLayout lyFilter;

    private TextView tvWdc;
    private TextView tvYdc;
    private TextView tvBcdc;
    private TextView tvWtj;
    private TextView tvYtj;
    private TextView tvDh;
    private TextView tvWdh;
    private TextView tvYtb;
    private View view_ytb;

    private LinearLayout lyTitleStatus;
    private ImageView ivLevelStatus;
    private LinearLayout lyContentStatus;

    private LinearLayout lyTitleStatusTj;
    private ImageView ivLevelStatusTj;
    private LinearLayout lyContentStatusTj;

    private View sfdhTitle;
    private View sfdh;

    private TextView reset;

    private TextView ok;

    /**
     * Filled by initFilterUi, which clears it first so that calling it again does not add the same
     * toggle views twice.
     */
    private List<View> filterViews = new ArrayList<>();
    private List<String> filterStr = new ArrayList<>();
    private ConfigTaskNewMsgReceiver configTaskNewMsgReceiver;
    /**
     * Holds each sign-in request subscription so that they can all be disposed together.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private TextView tv_filter_area;
    private View view_filter_area;
    private View ly_title_area;
    private ImageView iv_level_area;
    private RecyclerView recycler_filter_area;
    private LinearLayout bottomLayout;
    private FrameLayout filterFrame;
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private boolean bAreaSysFilter; //是否是系统过滤
    private RecyclerView configFilterRv;

    private PatrolTaskNetBean patrolTaskNetBean;

    private View signViewRefresh;
    private List<SignInDateBean> signInDateBeans = new ArrayList<>();

    /**
     * Loads the next page of 20 sign-in records, or the first page when isRefresh is true. The
     * page number is signInDateBeans.size()/20+1, so with 40 records already loaded it asks for
     * page 3.
     */
    private void getSignData(boolean isRefresh) {
        // With no online login or no network the method returns without showing the refresh
        // indicator or calling notifyRecycler.
        if(!mApp.isOnlineLogin())
            return;
        if (!ConnectUtil.isNetworkConnected(mContext))
            return;
        if(isRefresh) {
            // Clearing the list first makes the page computation give 1, so a refresh starts again
            // from the first page.
            signInDateBeans.clear();
            signViewRefresh.setVisibility(View.VISIBLE);
        }
        Disposable model = Observable.create(new ObservableOnSubscribe<List<SignInDateBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SignInDateBean>> e) throws Exception {
                ArrayList<SignInDateBean> beans = new ArrayList<>();
                // strErr is a shared field, so it is emptied before each call; otherwise text from
                // an earlier failure would be prefixed to the new error message.
                strErr.setLength(0);
                if (mApp.getSurveyLogic().getPatrolSignInList(beans, patrolTaskNetBean.getId(), signInDateBeans.size()/20+1, 20, strErr))
                {
                    e.onNext(beans);
                    e.onComplete();
                } else {
                    e.onError(new Throwable(strErr.toString()));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SignInDateBean>>() {
                    @Override
                    public void accept(List<SignInDateBean> regionEntities) throws Exception {
                        signViewRefresh.setVisibility(View.GONE);
                        if (CollectionUtil.isNotEmpty(regionEntities)) {
                            signInDateBeans.addAll(regionEntities);
                            // The second flag is true when the page held at least 20 items, so a
                            // 12-item page passes false.
                            notifyRecycler(true, regionEntities.size() >= 20);
                        } else {
                            // An empty result adds nothing and passes false for both flags.
                            notifyRecycler(false, false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The failure path hides the indicator like the success path and shows the
                        // error text that getPatrolSignInList wrote into strErr.
                        signViewRefresh.setVisibility(View.GONE);
                        notifyRecycler(false, false);
                        ToastUtil.showMsgInCenterLong(mContext, throwable.getMessage());
                    }
                });
        compositeDisposable.add(model);
    }

    private CommonAdapter areaFilterAdapter;

    private RegionEntity chosenRegion;
    private FilterBean mFilterBean;


    /**
     * Returns the codes of the given regions in order and skips entries whose code is null or
     * empty. A null or empty input gives an empty list.
     */
    private List<String> getStrngListFromRegionList(List<RegionEntity> list) {
        List<String> strings = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(list)) {
            for (RegionEntity regionEntity : list) {
                if (TextUtils.isEmpty(regionEntity.getCode()))
                    continue;
                strings.add(regionEntity.getCode());
            }
        }
        return strings;
    }


    /**
     * Does nothing unless bAreaSysFilter is set. Otherwise it resets the area label to "全部" and
     * empties regionFilterList. It refills the list through the presenter from the chosen region's
     * code, the task granularity and the work areas, and the list stays empty when no region with
     * a code is chosen.
     */
    private void getSysFilterAreaData() {
        if (bAreaSysFilter) {
            tv_filter_area.setText("全部");
            regionFilterList.clear();
            if (presenter != null && chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
                presenter.getRegionFilterList(regionFilterList, chosenRegion.getCode(), taskInfo.f_granularity, workAreaList);
            }
        }

    }

    private List<TaskField> taskFields;
    StringBuffer strErr = new StringBuffer();
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;

    /**
     * Linear search that returns the first field whose f_fieldname matches, or null for an empty
     * name or no match. taskFields must already be assigned, or the loop throws a
     * NullPointerException.
     */
    private TaskField getTaskFieldByName(String fieldName) {
        if (TextUtils.isEmpty(fieldName)) return null;
        for (TaskField taskField : taskFields) {
            if (fieldName.equals(taskField.f_fieldname)) return taskField;
        }
        return null;
    }

    private void initBroadcast() {
        mUploadBroadcastReceiver = new TaskUploadBroadcastReceiver();
        mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));
        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new TaskAddBroadcastReceiver();
            mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
        }
        // The null checks on the add receiver and the new-message receiver register each of them
        // at most once per instance.
        if (configTaskNewMsgReceiver == null) {
            configTaskNewMsgReceiver = new ConfigTaskNewMsgReceiver();
            mContext.registerReceiver(configTaskNewMsgReceiver, new IntentFilter("new.msg.config"));
        }

    }

    /**
     * 任务添加的广播接收处理
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while this layout is not in the stack are ignored.
            if (!isLayoutInStack())
                return;
            String bizid = intent.getStringExtra("bizid");
            // Refreshes only for a change to the task shown here; a null bizid on either side also
            // ignores the broadcast.
            if (bizid != null && taskInfo != null && taskInfo.f_bizid != null
                    && taskInfo.f_bizid.equals(bizid))
                refreshData();
        }
    }

    class ConfigTaskNewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLayoutInStack())
                return;
            refreshData();
        }
    }

    /**
     * 任务提交的广播接收处理，提交成功后，要刷新界面
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLayoutInStack())
                return;
            refreshData();
        }
    }


    /**
     * Binds the filter panel views and collects eight status toggles into filterViews. Both lists
     * are cleared first so that a repeated call starts from empty.
     */
    private void initFilterUi() {
        filterStr.clear();
        filterViews.clear();

        filterFrame = rootView.findViewById(R.id.filter_frame);

        lyFilter = rootView.findViewById(R.id.ly_filter_dczf);
        lyTitleStatus = rootView.findViewById(R.id.ly_title_dczf_status);
        ivLevelStatus = rootView.findViewById(R.id.iv_dczf_level_status);
        lyContentStatus = rootView.findViewById(R.id.ly_content_dczf_status);
        tvWdc = rootView.findViewById(R.id.tv_dczf_wdc);
        filterViews.add(tvWdc);
        tvYdc = rootView.findViewById(R.id.tv_dczf_ydc);
        filterViews.add(tvYdc);
        tvBcdc = rootView.findViewById(R.id.tv_dczf_bcdc);
        filterViews.add(tvBcdc);

        lyTitleStatusTj = rootView.findViewById(R.id.ly_title_dczf_status_tj);
        ivLevelStatusTj = rootView.findViewById(R.id.iv_dczf_level_status_tj);
        lyContentStatusTj = rootView.findViewById(R.id.ly_content_dczf_status_tj);
        tvWtj = rootView.findViewById(R.id.tv_dczf_wtj);
        filterViews.add(tvWtj);
        tvYtj = rootView.findViewById(R.id.tv_dczf_ytj);
        filterViews.add(tvYtj);
        tvYtb = rootView.findViewById(R.id.tv_ytb);
        view_ytb = rootView.findViewById(R.id.view_ytb);
        filterViews.add(tvYtb);

        sfdhTitle = rootView.findViewById(R.id.ly_title_dczf_status_sfdh);
        sfdh = rootView.findViewById(R.id.ly_content_status_sfdh);
        tvWdh = rootView.findViewById(R.id.tv_wdh);
        filterViews.add(tvWdh);
        tvDh = rootView.findViewById(R.id.tv_dh);
        filterViews.add(tvDh);

        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        reset = rootView.findViewById(R.id.reset);
        ok = rootView.findViewById(R.id.ok);

        // Each toggle only flips its own selected state; whatever reads those states has to do it
        // later, for example when ok is handled.
        for (View filterView : filterViews) {
            filterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                }
            });
        }
        view_filter_area = rootView.findViewById(R.id.view_filter_area);
        ly_title_area = rootView.findViewById(R.id.ly_title_area);
        iv_level_area = rootView.findViewById(R.id.iv_level_area);
        recycler_filter_area = rootView.findViewById(R.id.recycler_filter_area);
        // Area filter options are laid out two per row.
        recycler_filter_area.setLayoutManager(new GridLayoutManager(mContext, 2));
        configFilterRv = rootView.findViewById(R.id.filter_config_recyclerview);
        configFilterRv.setLayoutManager(new LinearLayoutManager(rootView.getContext(), RecyclerView.VERTICAL, false));

    }

    /**
     * Rebuilds regions from local data. It clears regionEntityList and notifies the adapter so the
     * old items stop showing, loads the offline work areas, and refreshes the chosen region only
     * when getRegoinData returns true. It then asks the presenter to reload with mFilterBean.
     */
    private void initLocalRegionEntityList() {
        if (CollectionUtil.isNotEmpty(regionEntityList))
            regionEntityList.clear();
        if (areaFilterAdapter != null)
            areaFilterAdapter.notifyDataSetChanged();
        getOfflineWorkArea();
        if (getRegoinData())
            refreshChosenRegion();
        if (presenter != null)
        presenter.initDatas(null, mFilterBean);
    }

    /**
     * Asks the server for the task's regions on a worker thread and compares their codes with the
     * cached work areas. The same online and network checks as getSignData apply.
     */
    private void initOnlineRegionEntityList() {
        if (!mApp.isOnlineLogin())
            return;
        if (!ConnectUtil.isNetworkConnected(mContext))
            return;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                StringBuffer errBuffer = new StringBuffer();
                final ArrayList<RegionEntity> list = new ArrayList<>();
                // If the request fails nothing changes, and the text in errBuffer is not shown.
                if (mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, list, errBuffer)) {
                    List<String> netList = getStrngListFromRegionList(list);
                    List<String> workList = getStrngListFromRegionList(workAreaList);
                    // Counts as the same when both lists have equal size and every server code is
                    // found in the work list. Order is ignored, so [A,B] matches [B,A]. Duplicates
                    // can hide a difference: [A,A] against [A,B] still counts as the same.
                    boolean bSame = netList.size() == workList.size();
                    if (bSame) {
                        //都存在
                        label:
                        for (String s : netList) {
                            // A match moves on to the next server code through the labelled
                            // continue. A code with no match ends the check as different.
                            for (String s1 : workList) {
                                if (s.equals(s1)) {
                                    continue label;
                                }
                            }
                            //有一个不存在跳出，不同
                            bSame = false;
                            break;
                        }
                    }
                    if (!bSame) {//不一致
                        // workAreaList and the presenter are updated on the UI thread, and only
                        // when the codes differ, which avoids a reload when nothing changed.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server list replaces the cached work areas before regions
                                // and list data are reloaded from it.
                                workAreaList.clear();
                                workAreaList.addAll(list);
                                if (getRegoinData())
                                    refreshChosenRegion();
                                if (presenter != null)
                                presenter.initDatas(null, mFilterBean);
                            }
                        });
                    }
                }
            }
        });
    }

}
