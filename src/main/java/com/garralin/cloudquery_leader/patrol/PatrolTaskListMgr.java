/*
 * Drives the "my patrols" screen: it fetches the user's patrol tasks from the server in pages of
 * 20 for one year, and lets the user sign in or end a patrol, take photos and open a task's
 * records. showLayout(planId, taskGroup) builds or reattaches the view, then initData loads the
 * sign-in state, builds the year filter and resolves the local config task database before getData
 * loads page one. Each getData call fetches on a worker thread and posts back to the UI thread,
 * where requestSeq and isVisible drop stale results. Sign-in state is kept in per-user
 * SharedPreferences keys and starts PatrolTrackService. Ending a patrol stops that service and
 * uploads the stored track points as a fresh SQLite file.
 */
package com.garralin.cloudquery_leader.patrol;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.patrol.bean.TrackPointEntity;
import com.garralin.cloudquery_leader.patrol.db.TrackDbManager;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog2;
import app.recycler.CommonAdapter;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import loadmore.LoadMoreAdapter;

/**
 * 我的巡查
 */
public class PatrolTaskListMgr extends BaseUIMgr {
    /**
     * Size of each server page. The next page number comes from how many items are held: 0 items
     * requests page 1, and 40 items requests 40/20+1 = 3.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Formats a timestamp as a four-digit year only; initData uses it to get the current year for
     * the default filter.
     */
    private static final SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy",
            Locale.getDefault());
    private ViewGroup rootView;
    private LinearLayout titleBack;//返回
    private TextView titleTv,//标题
            titleRightTv;//全部案件
    /**
     * Loading indicator: shown when a clearing refresh starts and hidden only by the response
     * whose sequence number is still current.
     */
    private View ly_refresh;
    private View view_filter_year;//选择年份
    private TextView tv_filter_year;

    private RecyclerView recyclerView;
    /**
     * Rows shown by commonAdapter. getData appends pages to it, a refresh or destroyLayout clears
     * it, and worker code reads only its size.
     */
    private List<PatrolTaskNetBean> patrolTaskNetBeans = new ArrayList<>();
    private CommonAdapter<PatrolTaskNetBean> commonAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Plan id sent with every list request; set in initData and cleared in destroyLayout.
     */
    private String planId;//计划id
    /**
     * Mirrors the per-user "is_sign_in" preference. It is reloaded in initData and
     * showLayoutFromStack, set to true after a sign-in succeeds and to false by stopSignIn. Rows
     * use it to choose between the sign-in and end states.
     */
    private boolean isSignIn;//是否在巡查

    /**
     * Years offered by the filter popup, from 2021 up to the current year; filled in initData.
     */
    private List<String> yearArray = new ArrayList<>();
    /**
     * Year filter sent with each list request. It starts as the current year and the popup
     * replaces it.
     */
    private String year;
    /**
     * Raised by each refresh so responses of earlier requests can be told apart.
     */
    private int requestSeq;
    /**
     * Created on the first popup click and reused afterwards; later clicks only reset the items.
     */
    private PopupWindow popupWindow;
    private CommonAdapter<String> popAdapter;

    /**
     * Holds the sign-in subscription from checkLocBeforeCamera. destroyLayout disposes it and
     * initData replaces it, because a disposed CompositeDisposable disposes anything added later
     * right away.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Created lazily and shared by checkLocBeforeCamera and stopSignIn; each callback dismisses it
     * only while it is showing.
     */
    private ProgressDialog mProgress;

    /**
     * Shared error buffer. Network and upload calls write into it, and its text is read after the
     * call for the failure toast.
     */
    private StringBuffer strErr = new StringBuffer();

    //下发的工作分组
    private TaskGroup taskGroup;
    //下发的任务类文件夹
    private ConfigTaskInfo configTaskInfo;
    //类文件夹字段
    private List<TaskField> taskFields;
    //本地任务库路径
    private String locaDbpath;
    //任务Manager
    private ConfigTaskDataManager taskDataManager;


    /**
     * Only passes its arguments on; the view is built lazily by addLayout on the first show.
     */
    public PatrolTaskListMgr(Context viewContext, ViewGroup viewContainer, UIManager uiManager) {
        super(viewContext, viewContainer, uiManager);
    }

    /**
     * Resolves the local config task database for taskGroup and fills locaDbpath, configTaskInfo,
     * taskFields and taskDataManager. Rows use these for their counts, and clicks use them to open
     * the record list. Every early return leaves those fields as they were, which is null after
     * destroyLayout.
     */
    private void initConfigTask() {
        if (taskGroup == null) {
            ToastUtil.showMsgInCenterLong(mContext, "未找到业务分组");
            return;
        }
        //根据分组获取任务
        List<LownerConfigInfo> lownerConfigInfos = AllConfigTaskInfoHelper.getHelper()
                .getLowerConfigTaskByClass(taskGroup);
        // With no lower config entry, rows show no counts and record-list clicks return at once.
        if (CollectionUtil.isEmpty(lownerConfigInfos)) {
            ToastUtil.showMsgInCenterLong(mContext, "未找到任务");
            return;
        }

        // Only the first lower config entry is used, and its database path becomes the screen's
        // task database.
        LownerConfigInfo lownerConfigInfo = lownerConfigInfos.get(0);
        locaDbpath = lownerConfigInfo.locaDbpath;

        //通过下载的DB文件获取任务信息
        ConfigTaskDao configTaskDao = new ConfigTaskHelper(locaDbpath);
        //得到下发的配置任务类文件夹列表
        List<ConfigTaskInfo> configTaskInfoList = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
        //找到本地任务列表
        Map<ConfigTaskInfo, List<TaskField>> localMap = new HashMap<>();
        // Each folder is mapped to the fields of its table, so an empty or null folder list leaves
        // the map empty.
        if (configTaskInfoList != null && configTaskInfoList.size() > 0) {
            for (ConfigTaskInfo configTaskInfo : configTaskInfoList) {
                //获取类文件夹下的字段
                List<TaskField> taskFieldList = configTaskDao.getTaskFieldsByTableName(TaskField.class,
                        configTaskInfo.f_tablename);
                localMap.put(configTaskInfo, taskFieldList);
            }
        }

        // Also reached when the database reports no folders at all.
        if (localMap.size() == 0) {
            ToastUtil.showMsg(mContext, "获取下发的任务错误");
            return;
        }

        // The "first" folder is the first key in HashMap iteration order, which follows hashing
        // and not the order of configTaskInfoList.
        Set<ConfigTaskInfo> keys = localMap.keySet();
        Iterator<ConfigTaskInfo> it = keys.iterator();
        if (it.hasNext()) {//第一个类文件夹
            ConfigTaskInfo configTaskInfo = it.next();

            // lowerId must be non-null because equals is called on it. When the folder's business
            // id differs, the id and name are overwritten in memory and written back to the table
            // keyed by f_tablename.
            if (!lownerConfigInfo.lowerId.equals(configTaskInfo.f_bizid)) {
                configTaskInfo.f_bizid = lownerConfigInfo.lowerId;
                configTaskInfo.f_bizname = lownerConfigInfo.configTaskName;
                configTaskDao.updateTableInfo(configTaskInfo.f_bizid, configTaskInfo.f_bizname,
                        configTaskInfo.f_tablename);
            }

            //根据类文件夹找到架构帮助类
            ConfigTaskGroupHelper configGroupHelper = ConfigTaskGroupFactory.getFactory().
                    getConfigTaskGroupHelper(locaDbpath, configTaskInfo.f_tablename);

            //只处理相同类型文件夹
            if (configGroupHelper != null && configGroupHelper.checkGroupExist() &&
                    !configTaskInfo.isGdzldj() &&
                    !configTaskInfo.isGdhc()) {
                // taskFields and taskDataManager are set only when the group helper exists and the
                // folder is neither isGdzldj nor isGdhc. Otherwise taskDataManager stays null and
                // rows skip their counts.
                taskFields = localMap.get(configTaskInfo);
                taskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                        locaDbpath, configTaskInfo.f_tablename, taskFields);
            }
            // Stored even when the helper check failed; showPatrolConfigTaskList repeats that
            // check before it opens anything.
            this.configTaskInfo = configTaskInfo;
        }
    }

    /**
     * Order matters: initConfigTask runs before getData, so taskDataManager is ready when the
     * first fetched rows bind. showLayout must have run first, because this touches views that
     * addLayout builds.
     */
    private void initData(String planId) {
        this.planId = planId;
        // A disposed or absent container is replaced so that later sign-in subscriptions are kept
        // and not disposed at once.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        // If a patrol is still recorded as in progress for this user, the track service is started
        // again. Unlike showLayoutFromStack, no plan or task ids are put on this intent.
        isSignIn = (boolean) SharedPrefrencesUtil.getData(mContext, "user",
                mApp.getUserID() + "is_sign_in", false);
        if (isSignIn) {
            Intent intent = new Intent(mContext, PatrolTrackService.class);
            // From API 26, starting a service from the background must go through
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(intent);
            } else {
                mContext.startService(intent);
            }
        }

        String roleIds = (String) SharedPrefrencesUtil.getData(mContext, "user",
                "roleids", "");
        // The "all cases" entry is shown only when the stored role string contains one of two
        // codes. This is a substring test, so any id that contains those digits also matches.
        if (!TextUtils.isEmpty(roleIds) && (roleIds.contains("10031") || roleIds.contains("10034"))) {
            titleRightTv.setVisibility(View.VISIBLE);
        } else {
            titleRightTv.setVisibility(View.GONE);
        }

        // Builds one entry per year from 2021 on: three years after 2021 gives i = 0..3, four
        // entries. Before 2021 the list stays empty and the popup never opens. A parse failure is
        // only printed.
        try {
            //当前时间的年
            year = TimeUtil.stampToDate(System.currentTimeMillis(), yearSdf);
            tv_filter_year.setText(year);
            yearArray.clear();
            for (int i = 0; i <= Integer.parseInt(year) - 2021; i++) {
                yearArray.add(String.valueOf(i + 2021));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initConfigTask();

        getData(true);
    }

    /**
     * 加载巡查任务列表
     *
     * @param isClear true时清空数据
     */
    private void getData(boolean isClear) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // A clearing refresh raises requestSeq, so any earlier request still in flight is ignored
        // when its response arrives.
        if (isClear) {
            requestSeq++;
            patrolTaskNetBeans.clear();
            notifyRecycler(true, false);
            ly_refresh.setVisibility(View.VISIBLE);
        }
        // Load-more calls reuse the current sequence. If a refresh with seq 3 starts while a
        // load-more with seq 2 is pending, only seq 3's response is applied.
        final int seq = requestSeq;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final List<PatrolTaskNetBean> netBeans = new ArrayList<>();
                // The page number is computed on the worker thread from the list size. Load-more
                // is enabled only after a full page, so the size is a multiple of 20 whenever a
                // next page is requested: 20 rows requests page 2.
                final boolean bResult = mApp.getSurveyLogic().getPatrolTaskList(netBeans, planId,
                        patrolTaskNetBeans.size() / PAGE_SIZE + 1,
                        PAGE_SIZE, year,
                        strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the screen was hidden or destroyed meanwhile, or a later refresh
                        // replaced the request, the result is dropped and the refresh view is left
                        // as it is.
                        if (!isVisible() || seq != requestSeq) {
                            return;
                        }
                        ly_refresh.setVisibility(View.GONE);

                        // A full page enables load-more again. A short page disables it, so 13 new
                        // rows ends paging. An empty result or a failure falls through and stops
                        // the footer without a data-set refresh.
                        if (bResult) {
                            if (CollectionUtil.isNotEmpty(netBeans)) {
                                patrolTaskNetBeans.addAll(netBeans);
                                notifyRecycler(true, netBeans.size() >= PAGE_SIZE);
                                return;
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "获取数据失败：" + strErr.toString());
                        }

                        notifyRecycler(false, false);
                    }
                });

            }
        });

    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Refreshes one row. It does nothing after destroyLayout has cleared the adapters, and it
     * defers to a post while the RecyclerView is laying out, because a change notified during
     * layout throws IllegalStateException.
     */
    private void notifyItem(final int pos) {
        if (commonAdapter == null || loadMoreAdapter == null) return;
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyItemChanged(pos);
                }
            });
        } else {
            loadMoreAdapter.notifyItemChanged(pos);
        }
    }

    /**
     * needNotify asks for a full rebind. loadingComplete ends the footer's loading state, and
     * canLoad sets whether scrolling to the end requests the next page. The same post deferral as
     * notifyItem applies.
     */
    private void notifyRecycler(final boolean needNotify, final boolean canLoad) {
        if (commonAdapter == null || loadMoreAdapter == null) return;
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (needNotify) {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(canLoad);
                }
            });
        } else {
            if (needNotify) {
                loadMoreAdapter.notifyDataSetChanged();
            }
            loadMoreAdapter.loadingComplete();
            loadMoreAdapter.setLoadMore(canLoad);
        }
    }

    /**
     * Binds each task row and wires its clicks; the wrapping LoadMoreAdapter adds the paging
     * footer.
     */
    private void initRecycler() {
        commonAdapter = new CommonAdapter<PatrolTaskNetBean>(mContext, PatrolTaskNetBean.class,
                R.layout.item_patrol_task_list_layout) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void convert(CommonViewHolder holder, final PatrolTaskNetBean patrolTaskNetBean, final int position) {
                TextView tv_task_name = (TextView) holder.getView(R.id.tv_task_name);
                TextView tv_submit_task = (TextView) holder.getView(R.id.tv_submit_task);
                TextView tv_view_task = (TextView) holder.getView(R.id.tv_view_task);
                TextView tv_data = (TextView) holder.getView(R.id.tv_data);
                TextView tv_signNum = (TextView) holder.getView(R.id.tv_signNum);
                View view_sign = holder.getView(R.id.view_sign);
                View view_sign_in = holder.getView(R.id.view_sign_in);
                TextView tv_sign = (TextView) holder.getView(R.id.tv_sign);
                TextView tv_picNum = (TextView) holder.getView(R.id.tv_picNum);
                View view_pic = holder.getView(R.id.view_pic);
                View view_important = holder.getView(R.id.view_important);
                TextView tv_important_num = (TextView) holder.getView(R.id.tv_important_num);

                // The submit action appears only for a task with no work reports whose time window
                // contains now, both ends inclusive; every other row offers view instead.
                if (patrolTaskNetBean.getWorkReportCount() == 0 &&
                        System.currentTimeMillis() >= patrolTaskNetBean.getStarttime() &&
                        System.currentTimeMillis() <= patrolTaskNetBean.getEndtime()) {
                    tv_submit_task.setVisibility(View.VISIBLE);
                    tv_view_task.setVisibility(View.GONE);
                } else {
                    tv_submit_task.setVisibility(View.GONE);
                    tv_view_task.setVisibility(View.VISIBLE);
                }
                tv_task_name.setText(patrolTaskNetBean.getTaskname());
                tv_data.setText("(" + TimeUtil.stampToDate(patrolTaskNetBean.getStarttime()) + "至" +
                        TimeUtil.stampToDate(patrolTaskNetBean.getEndtime()) + ")");
                // Both counts query the task database on each bind, filtered by this task's id in
                // f_xsrwid and split on whether f_sfzdsx equals 1. Without a taskDataManager the
                // two count views are not set.
                if (taskDataManager != null) {
                    tv_picNum.setText(String.valueOf(taskDataManager.selectDatasSize("f_xsrwid = ? and f_sfzdsx <> 1 ",
                                    new String[]{patrolTaskNetBean.getId()})));
                    tv_important_num.setText(String.valueOf(taskDataManager.selectDatasSize("f_xsrwid = ? and f_sfzdsx = 1 ",
                            new String[]{patrolTaskNetBean.getId()})));
                }
                // Any row whose time window contains now shows the end state while isSignIn is
                // true; other rows show the sign-in count.
                if (System.currentTimeMillis() >= patrolTaskNetBean.getStarttime() &&
                        System.currentTimeMillis() <= patrolTaskNetBean.getEndtime() &&
                        isSignIn) {
                    tv_sign.setText("结束");
                    tv_signNum.setText("您正在巡查中");
                    view_sign_in.setBackgroundResource(R.drawable.bg_red_r5);
                } else {
                    tv_sign.setText("签到");
                    tv_signNum.setText(String.valueOf(patrolTaskNetBean.getSignNum()));
                    view_sign_in.setBackgroundResource(R.drawable.bg_white_gray_selector);
                }

                //提交、修改任务
                tv_submit_task.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hiddenLayout();
                        // Submit opens the submit screen with mode 1, and view opens it with mode
                        // 0; both pass the same plan, task id and name.
                        mUiMgr.getPatrolSubmitTaskMgr().showLayout(1, patrolTaskNetBean.getPlanId(),
                                patrolTaskNetBean.getId(),
                                patrolTaskNetBean.getTaskname());
                    }
                });
                //查看任务
                tv_view_task.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hiddenLayout();
                        mUiMgr.getPatrolSubmitTaskMgr().showLayout(0, patrolTaskNetBean.getPlanId(),
                                patrolTaskNetBean.getId(),
                                patrolTaskNetBean.getTaskname());
                    }
                });
                //签到、结束
                view_sign_in.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The window is checked again at click time, because a row bound earlier
                        // may have expired since. The position used is the one captured at bind
                        // time.
                        if (System.currentTimeMillis() >= patrolTaskNetBean.getStarttime() &&
                                System.currentTimeMillis() <= patrolTaskNetBean.getEndtime()) {
                            if (!isSignIn) {
                                signIn(position);
                            } else {
                                stopSignIn(position);
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "不是正在进行的任务");
                        }

                    }
                });
                //拍照
                view_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The three flags choose the record-list tab: photo true opens tab 2,
                        // important true opens tab 1 with important items shown, and both false
                        // keep its default.
                        showPatrolConfigTaskList(patrolTaskNetBean, false,false);
                    }
                });
                //重点事项
                view_important.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPatrolConfigTaskList(patrolTaskNetBean, false,true);
                    }
                });
                //点击拍照
                view_sign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPatrolConfigTaskList(patrolTaskNetBean, true,false);
                    }
                });
                //非点击拍照
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPatrolConfigTaskList(patrolTaskNetBean, false,false);
                    }
                });

            }
        };
        // The adapter is given the same list that getData fills, so later changes reach the screen
        // through notifyRecycler.
        commonAdapter.setItems(patrolTaskNetBeans);

        // The footer starts disabled, so no page request fires before the first response sets
        // setLoadMore.
        loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
        loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
        loadMoreAdapter.setLoadMore(false);//false 上拉后不会loading
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Each load-more request appends the next page.
                getData(false);
            }
        });
        recyclerView.setAdapter(loadMoreAdapter);
    }

    @SuppressLint("InflateParams")
    private void initUI() {
        // Inflated with no parent; addLayout attaches it to the container with match-parent size.
        rootView = (ViewGroup) mInflater.inflate(R.layout.layout_patrol_task_list, null);
        titleBack = rootView.findViewById(R.id.title_back);

        titleTv = rootView.findViewById(R.id.title_tv);
        titleTv.setText("我的巡查");

        titleRightTv = rootView.findViewById(R.id.title_right_tv);
        titleRightTv.setText("全部案件");

        ly_refresh = rootView.findViewById(R.id.ly_refresh);

        view_filter_year = rootView.findViewById(R.id.view_filter_year);
        tv_filter_year = rootView.findViewById(R.id.tv_filter_year);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        initClick();
        initRecycler();
    }

    private void initClick() {
        //返回
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });

        //全部案件
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getPatrolApproveListMgr().showLayout();
            }
        });

        //点击年份
        view_filter_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only when initData produced at least one year.
                if (CollectionUtil.isNotEmpty(yearArray)) {
                    showPopupWindow(view_filter_year);
                }
            }
        });
    }

    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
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

    /**
     * Entry point for other screens to reload from page 1 with the current plan and year.
     */
    public void refreshData() {
        getData(true);
    }

    /**
     * taskGroup must be set before initData, because initConfigTask reads it. showLayout runs
     * first so that the views initData fills exist.
     */
    public void showLayout(String planId, TaskGroup taskGroup) {
        this.taskGroup = taskGroup;

        showLayout();
        initData(planId);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).hideMap();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();

        isSignIn = (boolean) SharedPrefrencesUtil.getData(mContext, "user",
                mApp.getUserID() + "is_sign_in", false);
        if (isSignIn) {
            Intent intent = new Intent(mContext, PatrolTrackService.class);
            String jhid = (String) SharedPrefrencesUtil.getData(mContext, "user",
                    mApp.getUserID() + "jhid", "");
            String xsrwid = (String) SharedPrefrencesUtil.getData(mContext, "user",
                    mApp.getUserID() + "xsrwid", "");
            intent.putExtra("JHID", jhid);
            intent.putExtra("XSRWID", xsrwid);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(intent);
            } else {
                mContext.startService(intent);
            }
        }
        notifyRecycler(true, patrolTaskNetBeans.size() > 0 && patrolTaskNetBeans.size() % PAGE_SIZE == 0);
    }

    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }


    @Override
    public void destroyLayout() {
        patrolTaskNetBeans.clear();
        commonAdapter = null;
        loadMoreAdapter = null;

        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }

        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }

        planId = null;

        taskGroup = null;
        taskDataManager = null;
        locaDbpath = null;
        taskFields = null;
        configTaskInfo = null;
    }

    @PermissionCancel(rquestCode = 122)
    public void testCancel() {
        Toast.makeText(mContext, "权限被拒绝,无法使用该功能", Toast.LENGTH_SHORT).show();
    }

    @PermissionDenied
    public void testDenied() {
        Toast.makeText(mContext, "权限被拒绝（用户勾选了，不再提醒）", Toast.LENGTH_SHORT).show();
    }

    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    public void toSnapCamera(PatrolTaskNetBean patrolTaskNetBean) {
        //未授予定位权限时初始化定位
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ((MainActivity) mContext).initLocation();
        }
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
            return;
        }
        getAudioPermission(patrolTaskNetBean);
    }


    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission(PatrolTaskNetBean patrolTaskNetBean) {
        Intent snapIntent = new Intent(mContext, SelfCameraActivity.class);
        //拍照保存路径
        snapIntent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        //是否为录制模式
        snapIntent.putExtra("isRecordMode", false);
        //来源
        snapIntent.putExtra("from_tag", 1);
        // 地图类型
        int mView_Type = ((MainActivity) mContext).getCurMapType();
        snapIntent.putExtra("map_type", mView_Type);
        //请求码
        snapIntent.putExtra("request_code", 71);
        Log.d("jhid", "put jhid: " + patrolTaskNetBean.getPlanId());
        Log.d("jhid", "put xsrwid: " + patrolTaskNetBean.getId());
        //动作
        ((Activity) mContext).startActivityForResult(snapIntent, 71);
    }

    /**
     * Creates the per-task media folder under the gallery directory, with parents as needed, and
     * makes it the path FileUtils uses for new shots.
     */
    private void creatSnapDir(String xsrwId) {
        File gallery_dir = new File(SurveyApp.GALLERY_DIR_PATH);
        final File ih_dir = new File(gallery_dir.getAbsolutePath() + File.separator + "media" +
                File.separator + xsrwId);
        if (!ih_dir.exists()) {
            ih_dir.mkdirs();
        }
        FileUtils.setSnap_Path(ih_dir.getAbsolutePath());
    }

    //签到后进入拍照
    private void checkLocBeforeCamera(final PatrolTaskNetBean patrolTaskNetBean) {
        if (CollectionUtil.isEmpty(patrolTaskNetBeans)) {
            return;
        }
        // Taken on the UI thread, because a refresh may clear or reload the list meanwhile.
        final PatrolTaskNetBean firstTask = patrolTaskNetBeans.get(0);

        // The location is read once here; the sign-in request sends these coordinates even if the
        // device moves meanwhile.
        final GeoPoint myLocation = mApp.getMyLocationOverlay().getMyLocation();
        if (myLocation == null) {
            Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setMessage("请稍候...");
        mProgress.show();
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // Converts micro-degrees to degrees: a longitude of 116397000 E6 becomes 116.397.
                double lon = myLocation.getLongitudeE6() / 1e6;
                double lat = myLocation.getLatitudeE6() / 1e6;
                Throwable error;
                // Only a count above zero counts as success; zero or less becomes an error
                // carrying strErr's text.
                if (patrolTaskNetBeans.size() > 0) {
                    int num = mApp.getSurveyLogic().patrolSignIn(firstTask.getPlanId(),
                            firstTask.getId(), lon, lat, strErr);
                    if (num > 0) {
                        emitter.onNext(num);
                        return;
                    }
                    error = new Throwable("签到失败：" + strErr.toString());
                } else {
                    // On an empty list, strErr text selects the area-check message; with no text,
                    // a fixed message asks the user to add inside the area.
                    error = strErr.length() > 0
                            ? new Throwable("检测责任区失败：" + strErr.toString())
                            : new Throwable("请在责任区内新增");
                }
                emitter.onError(error);
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer num) throws Exception {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // Sign-in state is saved only if no patrol was already recorded; the camera opens
                // in both cases.
                if (!isSignIn && patrolTaskNetBeans.size() > 0) {
                    patrolTaskNetBeans.get(0).setSignNum(num);
                    notifyItem(0);
                    isSignIn = true;
                    SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "is_sign_in", isSignIn);
                    // The saved ids come from firstTask, captured before the request, so
                    // showLayoutFromStack can restart tracking for the same task.
                    SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "jhid", firstTask.getPlanId());
                    SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "xsrwid", firstTask.getId());
                    Intent intent = new Intent(mContext, PatrolTrackService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mContext.startForegroundService(intent);
                    } else {
                        mContext.startService(intent);
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "已开始轨迹记录，请确保app获取位置信息为“始终允许”！点击【结束】可结束本次巡查轨迹记录!");
                }
                toSnapCamera(patrolTaskNetBean);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                ToastUtil.showMsgInCenterLong(mContext, e.getMessage());
            }
        });
        compositeDisposable.add(disposable);
    }

    @Permission(requestCode = 233, value = Manifest.permission.ACCESS_FINE_LOCATION)
    private void signIn(final int pos) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        final GeoPoint myLocation = mApp.getMyLocationOverlay().getMyLocation();
        if (myLocation == null) {
            Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
            return;
        }

        LogoffDialog2 logoffDialog = new LogoffDialog2(mContext, "确认在当前地点签到吗？", null, 2);
        logoffDialog.setOperateStr("取消", "确认");
        logoffDialog.setOnDialogListener(new LogoffDialog2.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog2 dialog) {
                dialog.dismiss();
                startPatrol(pos, myLocation);
            }

            @Override
            public void setcancel(LogoffDialog2 dialog) {
                dialog.dismiss();
            }
        });
        logoffDialog.show();
        logoffDialog.setWidth(0.85);
    }

    private void startPatrol(final int pos, final GeoPoint myLocation) {
        // pos is a row position. The list may have been cleared or reloaded since the
        // click, so it is bounds-checked here on the UI thread and again after the network call.
        if (patrolTaskNetBeans.size() <= pos) return;
        // The bean is captured now, so the network call uses this task even if the list changes
        // during the request.
        final PatrolTaskNetBean patrolTaskNetBean = patrolTaskNetBeans.get(pos);
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final double lon = myLocation.getLongitudeE6() / 1e6;
                final double lat = myLocation.getLatitudeE6() / 1e6;
                final int num = mApp.getSurveyLogic().patrolSignIn(patrolTaskNetBean.getPlanId(),
                        patrolTaskNetBean.getId(), lon, lat, strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A hidden or destroyed screen drops the result, including the saved
                        // sign-in state and the service start.
                        if (!isVisible()) {
                            return;
                        }
                        if (num > 0) {
                            if (patrolTaskNetBeans.size() <= pos) return;
                            // The count goes to whatever row sits at pos now, while the saved ids
                            // come from the bean captured before the call.
                            patrolTaskNetBeans.get(pos).setSignNum(num);
                            notifyItem(pos);
                            isSignIn = true;
                            SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "is_sign_in", isSignIn);
                            SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "jhid", patrolTaskNetBean.getPlanId());
                            SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "xsrwid", patrolTaskNetBean.getId());
                            Intent intent = new Intent(mContext, PatrolTrackService.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                mContext.startForegroundService(intent);
                            } else {
                                mContext.startService(intent);
                            }

                            ToastUtil.showMsgInCenterLong(mContext, "已开始轨迹记录，请确保app获取位置信息为“始终允许”！点击【结束】可结束本次巡查轨迹记录!");
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "签到失败：" + strErr.toString());
                        }
                    }
                });

            }
        });
    }

    /**
     * Ends the patrol. The track upload runs on a worker thread, but the service stop, the
     * preference reset and the row refresh happen right away, so the patrol is recorded as ended
     * whatever the upload result.
     */
    private void stopSignIn(final int pos) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setMessage("正在上传...");
        mProgress.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final boolean bResult = copyUploadTrackDb(strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        // Only after a successful upload are all local track points marked
                        // uploaded; on failure they stay pending for the next end.
                        if (bResult) {
                            if (TrackDbManager.getInstance() != null) {
                                TrackDbManager.getInstance().updateAllUploaded();
                            }
                            ToastUtil.showMsgInCenterLong(mContext, "上传成功");
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }

                    }
                });
            }
        });
        Intent intent = new Intent(mContext, PatrolTrackService.class);
        mContext.stopService(intent);
        isSignIn = false;
        SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "is_sign_in", isSignIn);
        notifyItem(pos);
    }

    /**
     * Builds a new uploadTrack.db from the track points not yet uploaded and sends it to the
     * server. It returns true only when the upload call succeeds; every other path returns false
     * with a reason in err.
     */
    private boolean copyUploadTrackDb(StringBuffer err) {
        // Clears earlier messages so the caller's toast shows only this run's reason.
        err.setLength(0);
        final String uploadTrackDb = SurveyApp.USER_PATH + File.separator + "uploadTrack.db";
        if (SurveyApp.USER_PATH == null) {
            err.append("上传失败：路径为空");
            return false;
        }
        File uploadTrackFile = new File(uploadTrackDb);
        // Any earlier export is deleted, so the file holds only this run's points.
        if (uploadTrackFile.exists()) {
            if (!uploadTrackFile.delete()) {
                err.append("上传失败：删除失败");
                return false;
            }
        }
        final SQLiteDatabase uploadTrack = SQLiteDatabase.openOrCreateDatabase(uploadTrackDb, null);
        if (uploadTrack == null) {
            err.append("上传失败：创建db失败");
            return false;
        }

        // openOrCreateDatabase creates the file on open, so a missing file here means creation
        // failed.
        if (!uploadTrackFile.exists()) {
            err.append("上传失败：创建db文件失败");
            return false;
        }

        // The table mirrors TrackPointEntity's fields. f_isapply is left at its default of 0,
        // since the insert loop never sets it.
        uploadTrack.execSQL("create table if not exists track(" + "f_id NVARCHAR2 PRIMARY KEY , " +
                "f_jhid NVARCHAR2, " +
                "f_xsrwid NVARCHAR2, " +
                "f_lon DOUBLE, " +
                "f_lat DOUBLE, " +
                "f_createtime INTEGER(4), " +
                "f_batch INTEGER(4), " +
                "f_isapply INTEGER(1) DEFAULT 0 )");

        if (TrackDbManager.getInstance() == null) {
            err.append("上传失败：打开轨迹记录db失败");
            uploadTrack.close();
            return false;
        }

        final List<TrackPointEntity> recordList = new ArrayList<>();
        // The reader may write its own text into err first, and this reason is appended after it.
        if (!TrackDbManager.getInstance().getNotUploadTrackPointList(recordList, err)) {
            err.append("上传失败：获取轨迹数据失败");
            uploadTrack.close();
            return false;
        }

        if (CollectionUtil.isNotEmpty(recordList)) {
            try {
                // Each point becomes one row; insert reports a failed row by returning -1, not by
                // throwing.
                for (TrackPointEntity trackPointEntity : recordList) {
                    final ContentValues values = new ContentValues();
                    values.put("f_id", trackPointEntity.getId());
                    values.put("f_jhid", trackPointEntity.getJhid());
                    values.put("f_xsrwid", trackPointEntity.getXsrwid());
                    values.put("f_lon", trackPointEntity.getLon());
                    values.put("f_lat", trackPointEntity.getLat());
                    values.put("f_createtime", trackPointEntity.getCreatetime());
                    values.put("f_batch", trackPointEntity.getBatch());
                    uploadTrack.insert("track", null, values);
                }
            } catch (Exception ex) {
                err.append("上传失败：写入轨迹失败");
                return false;
            } finally {
                // The database is closed before the upload reads the file; the finally block also
                // covers the return in the catch.
                uploadTrack.close();
            }

            File uploadFile = new File(uploadTrackDb);
            if (!uploadFile.exists()) {
                err.append("上传失败：上传db不存在");
                return false;
            }
            if (!mApp.getSurveyLogic().uploadTrackDb(uploadFile, err)) {
                err.append("上传失败：提交给后台失败");
                return false;
            }
            return true;
        } else {
            // With no pending points the export file stays empty and nothing is sent, so
            // stopSignIn shows this text as its message.
            uploadTrack.close();
            err.append("没有需要上传的轨迹");
            return false;
        }

    }

    /**
     * The first call builds the popup and its adapter. Later calls only reset the items, so the
     * height and width fixed at creation stay. The height is 50dp per year: four years give 200dp,
     * converted to pixels.
     */
    private void showPopupWindow(View clickView) {
        if (popupWindow != null && popAdapter != null) {
            popAdapter.setItems(yearArray);
        } else {
            View popView = LayoutInflater.from(mContext).inflate(R.layout.simple_pop_layout, null);
            RecyclerView pop_recycler = popView.findViewById(R.id.pop_recycler);
            pop_recycler.setLayoutManager(new LinearLayoutManager(mContext));
            popAdapter = new CommonAdapter<String>(mContext, String.class, R.layout.item_simple_text) {
                @Override
                protected void convert(CommonViewHolder holder, final String str, int pos) {
                    TextView text = (TextView) holder.getView(R.id.text);
                    text.setText(str);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            // Picking the year already in use only dismisses the popup; a
                            // different year replaces the filter and reloads from page 1.
                            if (!str.equals(year)) {
                                year = str;
                                tv_filter_year.setText(year);
                                getData(true);
                            }
                        }
                    });
                }
            };
            popupWindow = new PopupWindow(popView, view_filter_year.getWidth(),
                    DensityUtil.dip2px(mContext, 50) * yearArray.size(), true);
            popAdapter.setItems(yearArray);
            pop_recycler.setAdapter(popAdapter);
            popupWindow.setFocusable(true);
        }
        PopupWindowUtil.showAsDropDown(popupWindow, clickView, 0, 2, Gravity.BOTTOM);
    }

    /**
     * Needs configTaskInfo, taskFields and locaDbpath from initConfigTask, and returns silently
     * while any is missing. The group helper is looked up again and must exist. The other screen
     * is shown before it gets its data.
     */
    private void showPatrolConfigTaskList(PatrolTaskNetBean patrolTaskNetBean, boolean canTakePic,boolean isShowImportant) {
        if (configTaskInfo == null) return;
        if (CollectionUtil.isEmpty(taskFields)) return;
        if (TextUtils.isEmpty(locaDbpath)) return;
        //根据类文件夹找到架构帮助类
        ConfigTaskGroupHelper configGroupHelper = ConfigTaskGroupFactory.getFactory().
                getConfigTaskGroupHelper(locaDbpath, configTaskInfo.f_tablename);
        if (configGroupHelper == null || !configGroupHelper.checkGroupExist()) {
            return;
        }

        // The LIST groups come sorted ascending; the SEARCH and FILTER groups come in the helper's
        // default order.
        List<TaskGroupInfo> singleTaskGroupInfoList = configGroupHelper
                .getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
        List<TaskGroupInfo> searchTaskGroupInfoList = configGroupHelper
                .getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
        List<TaskGroupInfo> multiTaskGroupInfoList = configGroupHelper
                .getTaskGroupInfosByGroupCode(GroupCode.FILTER);

        hiddenLayout();
        mUiMgr.getPatrolConfigTaskAutoListMgr().showLayout();
        // The important flag is only ever set to true here, never reset to false by this class.
        if (isShowImportant)
            mUiMgr.getPatrolConfigTaskAutoListMgr().setShowImportant(true);
        mUiMgr.getPatrolConfigTaskAutoListMgr().setData(patrolTaskNetBean, configTaskInfo, singleTaskGroupInfoList,
                searchTaskGroupInfoList, multiTaskGroupInfoList, taskFields, null);
        if (canTakePic) {
            mUiMgr.getPatrolConfigTaskAutoListMgr().initTab(2);
        } else if (isShowImportant) {
            mUiMgr.getPatrolConfigTaskAutoListMgr().initTab(1);
        }
    }

    /**
     * Repeats initConfigTask's lookup with local variables, leaving the screen's fields unchanged,
     * then opens the same record list. Here canTakePic selects tab 1, and the same first-key,
     * business-id and type rules apply.
     */
    private void showPatrolConfigTaskList0(PatrolTaskNetBean patrolTaskNetBean, boolean canTakePic) {
        if (taskGroup == null) {
            ToastUtil.showMsgInCenterLong(mContext, "未找到业务分组");
            return;
        }
        List<LownerConfigInfo> lownerConfigInfos = AllConfigTaskInfoHelper.getHelper()
                .getLowerConfigTaskByClass(taskGroup);
        if (CollectionUtil.isEmpty(lownerConfigInfos)) {
            ToastUtil.showMsgInCenterLong(mContext, "未找到任务");
            return;
        }

        LownerConfigInfo lownerConfigInfo = lownerConfigInfos.get(0);
        // This local path shadows the locaDbpath field, which is not updated.
        String locaDbpath = lownerConfigInfo.locaDbpath;

        //通过下载的DB文件获取任务信息
        ConfigTaskDao configTaskDao = new ConfigTaskHelper(locaDbpath);
        //得到下发的配置任务类文件夹列表
        List<ConfigTaskInfo> configTaskInfoList = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
        //找到本地任务列表
        Map<ConfigTaskInfo, List<TaskField>> localMap = new HashMap<>();
        if (configTaskInfoList != null && configTaskInfoList.size() > 0) {
            for (ConfigTaskInfo configTaskInfo : configTaskInfoList) {
                //获取类文件夹下的字段
                List<TaskField> taskFieldList = configTaskDao.getTaskFieldsByTableName(TaskField.class,
                        configTaskInfo.f_tablename);
                localMap.put(configTaskInfo, taskFieldList);
            }
        }

        if (localMap.size() == 0) {
            ToastUtil.showMsg(mContext, "获取下发的任务错误");
            return;
        }

        Set<ConfigTaskInfo> keys = localMap.keySet();
        Iterator<ConfigTaskInfo> it = keys.iterator();
        if (it.hasNext()) {//第一个类文件夹
            ConfigTaskInfo configTaskInfo = it.next();

            // The same business-id sync as initConfigTask, written back to the folder's table.
            if (!lownerConfigInfo.lowerId.equals(configTaskInfo.f_bizid)) {
                configTaskInfo.f_bizid = lownerConfigInfo.lowerId;
                configTaskInfo.f_bizname = lownerConfigInfo.configTaskName;
                configTaskDao.updateTableInfo(configTaskInfo.f_bizid, configTaskInfo.f_bizname,
                        configTaskInfo.f_tablename);
            }

            //根据类文件夹找到架构帮助类
            ConfigTaskGroupHelper configGroupHelper = ConfigTaskGroupFactory.getFactory().
                    getConfigTaskGroupHelper(locaDbpath, configTaskInfo.f_tablename);

            //只处理相同类型文件夹
            if (configGroupHelper != null && configGroupHelper.checkGroupExist() &&
                    !configTaskInfo.isGdzldj() &&
                    !configTaskInfo.isGdhc()) {
                List<TaskGroupInfo> singleTaskGroupInfoList = configGroupHelper
                        .getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                List<TaskGroupInfo> searchTaskGroupInfoList = configGroupHelper
                        .getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                List<TaskGroupInfo> multiTaskGroupInfoList = configGroupHelper
                        .getTaskGroupInfosByGroupCode(GroupCode.FILTER);


                hiddenLayout();
                mUiMgr.getPatrolConfigTaskAutoListMgr().showLayout();
                mUiMgr.getPatrolConfigTaskAutoListMgr().setData(patrolTaskNetBean, configTaskInfo, singleTaskGroupInfoList,
                        searchTaskGroupInfoList, multiTaskGroupInfoList, localMap.get(configTaskInfo), null);
                if (canTakePic) {
                    mUiMgr.getPatrolConfigTaskAutoListMgr().initTab(1);
                }
            }
        }
    }

}
