/*
 * Converts one record into a record of another task type that the user picks from a list. The
 * record can be a gallery entry, a typed project with its spot, a configured-task spot, or a cloud
 * service result. Each showLayout overload stores its source in the matching fields, clears the
 * other sources, and rebuilds the list from the gallery database's business types plus the
 * configured tasks found on disk. Confirm sends a picked built-in type to taskBizToOther. It sends
 * a picked configured type to checkWorkArea, which looks up region codes on a worker thread and
 * then calls configTask2other on the UI thread. Each conversion inserts the new records, links
 * drone flight results when online, copies media, shows a toast and usually closes the screen.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.comparator.TaskBizComparator;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.RegionDbManager;
import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.task2taskorcloud.Task2TaskUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle hooks from BaseUIMgr decide when the view is inflated, shown, hidden or dropped. The
 * click handler serves the back, confirm and search views. Which source fields are non-null picks
 * the conversion branch, so they must always describe one source at a time.
 */
public class SnapToTaskMgr extends BaseUIMgr implements View.OnClickListener {

    /**
     * Stays null until addLayout calls initUI, and goes back to null in destroyLayout, so the next
     * show inflates a fresh view and builds a new adapter.
     */
    private ViewGroup snaptoTaskLayout;

    private LinearLayout titleBack;
    private TextView titleRightTv;
    private TextView titleTv;

    //查询部分
    private GwEditText searchEtKey;//搜索部分的输入框
    private TextView tvSearch;//搜索按钮

    //查询部分==>业务查询
    private RecyclerView taskRecycler;//查询业务部分
    private SimpleAdapter<BizRoot> tasksAdapter;//业务查询的适配器
    /**
     * Backs the adapter and holds both TaskBiz and LownerConfigInfo entries. getMyBizDataFromDb
     * refills it in place. A search shows a filtered copy, and clearing the search box restores
     * this full list.
     */
    private List<BizRoot> taskBeen = new ArrayList<>();


    /**
     * The four source fields below are set together by the showLayout overloads and tested in a
     * fixed order by the conversion code. A value left over from an earlier source would send the
     * conversion down the wrong branch, which is why every overload nulls the ones it does not
     * use. For a project source, gallery holds the project's spot and is later cast to the Tb type
     * that matches the project's biz id.
     */
    private TaskPrj taskPrj;//任务项目
    private Gallery gallery;//相册

    private ConfigTaskInfo configTaskInfo;//通用任务配置对象
    private ConfigTaskTuban configTaskTuban;//通用任务图斑对象

    private CloudServiceRoot serviceRoot;//云端服务返回的子项
    /**
     * Shared out-parameter passed to the database, parser and conversion helpers. Its text is what
     * the failure toasts show, and the worker thread in checkWorkArea writes to it too.
     */
    private StringBuffer error = new StringBuffer();

    /**
     * Filled with the region code, region name and village-level code on the worker thread in
     * checkWorkArea. configTask2other reads them on the UI thread to fill f_xzqdm, f_xzqmc or
     * f_zlwz, and f_xzqdmsys.
     */
    private StringBuffer xzqdmBuf = new StringBuffer();
    private StringBuffer xzqmcBuf = new StringBuffer();
    private StringBuffer xzqdmSysBuf = new StringBuffer();

    /**
     * True while a region lookup started by checkWorkArea has not yet posted back to the UI thread.
     */
    private boolean regionLookupRunning = false;

    public SnapToTaskMgr(Context context, ViewGroup parent, UIManager uiMgr) {
        super(context, parent, uiMgr);
    }

    /**
     * Inflates the view only the first time, or after destroyLayout, and attaches it to fill the
     * container. If the view is still attached after hiddenLayout, making it visible again is
     * enough, and the list is not rebuilt here.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(this.mUiContainer, snaptoTaskLayout)) {
            if (snaptoTaskLayout == null)
                initUI();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            this.mUiContainer.addView(snaptoTaskLayout, layoutParams);
        } else {
            snaptoTaskLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Beyond the base handling, removes the view completely. The next showLayout therefore runs
     * initUI again, which creates a new adapter and reloads the list with nothing selected.
     */
    @Override
    public void backBtnClick() {
        super.backBtnClick();
        destroyLayout();
    }

    /**
     * Reports false both before inflation and after hiddenLayout, because GONE is not VISIBLE.
     */
    @Override
    protected boolean isVisible() {
        boolean rst = false;
        if (snaptoTaskLayout != null) {
            rst = snaptoTaskLayout.getVisibility() == View.VISIBLE;
        }
        return rst;
    }

    /**
     * Dropping the reference as well as removing the view is what makes addLayout inflate again on
     * the next show.
     */
    @Override
    public void destroyLayout() {
        if (snaptoTaskLayout != null) {
            this.mUiContainer.removeView(snaptoTaskLayout);
            snaptoTaskLayout = null;
        }
    }

    /**
     * Keeps the view and its adapter state. The current selection survives until the view is shown
     * again.
     */
    @Override
    public void hiddenLayout() {
        if (snaptoTaskLayout != null) {
            snaptoTaskLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    /**
     * Base showLayout runs first, then the view is attached or revealed.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    /**
     * Gallery-only source. With taskPrj, serviceRoot and the configured pair all null,
     * getMyBizDataFromDb does not add the "-1" entry, so the list offers no conversion back to a
     * gallery.
     */
    public void showLayout(Gallery entity) {

        this.gallery = entity;
        taskPrj = null;
        serviceRoot = null;
        configTaskInfo = null;
        configTaskTuban = null;

        // The fields are set before showLayout, so a first inflation in initUI already applies
        // them. refreshDatas then reloads the list, so the exclusions still match the new source
        // when the view was only hidden and initUI does not run.
        showLayout();
        //刷新任务列表
        refreshDatas();
    }

    /**
     * Typed-project source. The project's own biz id is left out of the list, and the "-1" entry
     * is added so the spot can be turned back into a gallery entry.
     */
    public void showLayout(TaskPrj taskPrj, Gallery gallery) {
        this.taskPrj = taskPrj;
        this.gallery = gallery;
        this.serviceRoot = null;
        this.configTaskInfo = null;
        this.configTaskTuban = null;

        showLayout();
        //刷新任务列表
        refreshDatas();
    }

    /**
     * Configured-task source. gallery is null here, so the configured branches of the conversion
     * code are the ones that run. The configured type whose lowerId equals configTaskInfo.f_bizid
     * is left out of the list.
     */
    public void showLayout(ConfigTaskInfo configTaskInfo, ConfigTaskTuban configTaskTuban) {
        this.configTaskInfo = configTaskInfo;
        this.configTaskTuban = configTaskTuban;
        this.taskPrj = null;
        this.gallery = null;
        this.serviceRoot = null;

        showLayout();
        //刷新任务列表
        refreshDatas();
    }

    /**
     * Cloud-service source. The conversion code handles it only for biz "6" and "-1". A configured
     * target stops in checkWorkArea, because there are no coordinates to check.
     */
    public void showLayout(CloudServiceRoot serviceRoot) {
        this.serviceRoot = serviceRoot;
        this.taskPrj = null;
        this.gallery = null;
        this.configTaskInfo = null;
        this.configTaskTuban = null;

        showLayout();
        //刷新任务列表
        refreshDatas();
    }

    //-----------------逻辑分割线------------------//

    private void refreshDatas() {
        // On the first show the adapter is still null here and initUI has already loaded and bound
        // the list. Later shows reload taskBeen and hand it to the existing adapter.
        getMyBizDataFromDb();
        if (tasksAdapter != null) {
            tasksAdapter.setDatas(taskBeen);
        }
    }


    /**
     * 从数据库获取数据:任务类型数据获取
     */
    private void getMyBizDataFromDb() {
        // Builds the list in three steps: built-in types from the gallery database after
        // exclusions, an optional "-1" entry, then configured tasks that have a local database
        // file. Everything is sorted at the end. When the database read fails the previous list
        // stays as it was and only the error is logged.
        List<TaskBiz> bizs = new ArrayList<>();
        if (GalleryDbManager.getInstance(mContext).getBizsFromDb(bizs, error)) {
            taskBeen.clear();
            for (TaskBiz biz : bizs) {
                // Biz "1" is listed only when getNumAll() is non-zero. Biz "-7" and "7" are never
                // listed.
                if ("1".equals(biz.getId()) && biz.getNumAll() == 0) {
                    continue;
                }

                if ("-7".equals(biz.getId())) {
                    continue;
                }
                if ("7".equals(biz.getId())) {
                    continue;
                }

                // A project source cannot be converted into its own type, so that entry is
                // skipped. A project whose bizId is null keeps every type.
                if (taskPrj != null) {
                    String bizId = taskPrj.getBizId();
                    if (bizId != null && bizId.equals(biz.getId())) {
                        continue;
                    }
                }
                taskBeen.add(biz);
            }

            // Added whenever the source is not a plain gallery. Index 0 only holds until the sort
            // below, which decides the final position through TaskBizComparator.
            if (taskPrj != null || (configTaskTuban != null && configTaskInfo != null) || serviceRoot != null) {
                TaskBiz temp = new TaskBiz();
                temp.setId("-1");
                temp.setName("随手拍");
                taskBeen.add(0, temp);
            }

            //自定义配置
            List<LownerConfigInfo> configInfos = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();

            // A configured task is listed only when its locaDbpath is non-empty and the file
            // exists. checkWorkArea and configTask2other both open that path later.
            if (configInfos != null) {
                for (LownerConfigInfo temp : configInfos) {
                    if (TextUtils.isEmpty(temp.locaDbpath)) {
                        continue;
                    }

                    File tempFile = new File(temp.locaDbpath);
                    if (!tempFile.exists()) {
                        continue;
                    }
                    String locaDbpath = temp.locaDbpath;
                    File file = new File(locaDbpath);
                    if (!file.exists()) {
                        continue;
                    }

                    // Leaves out the configured type that matches the source's own f_bizid. For
                    // non-configured sources every configured task that passed the file checks is
                    // kept.
                    if (configTaskInfo != null) {
                        if (configTaskInfo.f_bizid.equals(temp.lowerId)) {
                            continue;
                        }
                    }
                    taskBeen.add(temp);
                }
            }

            // The sort runs over the mixed list, so the comparator receives both TaskBiz and
            // LownerConfigInfo entries.
            Collections.sort(taskBeen, new TaskBizComparator());
        } else {
            Log.e("haha", "getMyBizDataFromDb: " + error);
        }
    }

    //-----------------UI分割线------------------//

    private void initUI() {
        // Inflates without a parent. addLayout supplies the full-size layout params when it
        // attaches the view.
        if (snaptoTaskLayout == null) {
            snaptoTaskLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.snap_to_task_layout, null);
            // Returning true consumes every touch that reaches the root, so taps do not fall
            // through to screens stacked underneath.
            snaptoTaskLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }

        titleBack = snaptoTaskLayout.findViewById(R.id.title_back);
        titleTv = snaptoTaskLayout.findViewById(R.id.title_tv);
        titleRightTv = snaptoTaskLayout.findViewById(R.id.title_right_tv);
        searchEtKey = snaptoTaskLayout.findViewById(R.id.search_et_key);
        tvSearch = snaptoTaskLayout.findViewById(R.id.tv_search);
        taskRecycler = snaptoTaskLayout.findViewById(R.id.task_recycler);

        //Toolbar相关
        titleTv.setText("任务互转");
        // Confirm starts visible. Picking biz "1" hides it, because that type continues on the
        // project-list screen instead.
        titleBack.setOnClickListener(this);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("确定");
        titleRightTv.setOnClickListener(this);
        //查询部分
        //查询部分==>业务查询
        taskRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The selection state lives on the entities themselves, in isCurrent for TaskBiz and
        // isSelected for LownerConfigInfo. That lets the confirm handler find the choice by
        // scanning the adapter's data.
        tasksAdapter = new SimpleAdapter<BizRoot>() {
            @Override
            public void bindData(BizRoot entity, SimpleHolder simpleHolder, int position) {
                ImageView taskImg = (ImageView) simpleHolder.getView(R.id.task_img);
                TextView taskName = (TextView) simpleHolder.getView(R.id.task_name);
                ImageView chosenImg = (ImageView) simpleHolder.getView(R.id.task_chose_img);

                if (entity instanceof TaskBiz) {
                    TaskBiz taskBiz = (TaskBiz) entity;
                    taskName.setText(taskBiz.getName());
                    chosenImg.setSelected(taskBiz.isCurrent());
                } else if (entity instanceof LownerConfigInfo) {
                    LownerConfigInfo configInfo = (LownerConfigInfo) entity;
                    taskName.setText(configInfo.configTaskName);
                    chosenImg.setSelected(configInfo.isSelected);
                }

                simpleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single choice with toggle. The tapped row flips and every other
                        // displayed row is cleared. With rows A (selected) and B, tapping B gives
                        // A off and B on, and tapping B again leaves nothing selected. Only the
                        // displayed list is walked, and confirm scans that same list.
                        List<BizRoot> currentList = getDatas();

                        for (int i = 0; i < currentList.size(); i++) {
                            BizRoot bizRoot = currentList.get(i);
                            if (bizRoot instanceof TaskBiz) {
                                TaskBiz biz = (TaskBiz) bizRoot;
                                if (i == position) {
                                    biz.setCurrent(!biz.isCurrent());
                                } else {
                                    biz.setCurrent(false);
                                }
                            } else if (bizRoot instanceof LownerConfigInfo) {
                                LownerConfigInfo configInfo = (LownerConfigInfo) bizRoot;
                                if (i == position) {
                                    configInfo.isSelected = !configInfo.isSelected;
                                } else {
                                    configInfo.isSelected = false;
                                }
                            }
                        }

                        notifyDataSetChanged();

                        if (entity instanceof TaskBiz) {
                            TaskBiz taskBiz = (TaskBiz) entity;
                            // Picking biz "1" opens the project-list screen straight away instead
                            // of waiting for confirm, and hides the confirm button. A gallery
                            // without a drawn shape stops with a toast, and so does a configured
                            // task, which has no conversion to biz "1".
                            if ("1".equals(taskBiz.getId())) {
                                titleRightTv.setVisibility(View.GONE);
                                if (gallery != null && (gallery.getShape() == null || gallery.getShape().equals(""))) {
                                    ToastUtil.showMsg(mContext, "请先绘制图斑");
                                    return;
                                }
                                if (gallery == null && serviceRoot == null) {
                                    ToastUtil.showMsg(mContext, "该两种类型目前不支持互转!");
                                    return;
                                }

                                // The project-list screen is shown before setData so it receives
                                // its data while visible. The setData overload matches the source:
                                // project, cloud service, or plain gallery.
                                mUiMgr.getSnapToTaskPrjListMgr().showLayout();
                                if (taskPrj != null) {
                                    mUiMgr.getSnapToTaskPrjListMgr().setData(taskPrj, (TaskBiz) entity, gallery);
                                } else if (serviceRoot != null) {
                                    mUiMgr.getSnapToTaskPrjListMgr().setData(serviceRoot, (TaskBiz) entity, gallery);
                                } else {
                                    mUiMgr.getSnapToTaskPrjListMgr().setData((TaskBiz) entity, gallery);
                                }
                            }
                        } else {
                            // A configured-task tap brings the confirm button back after an
                            // earlier biz "1" tap hid it.
                            titleRightTv.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public int getLayout() {
                return R.layout.item_chose_task_layout;
            }
        };
        // Loads the list before the adapter is attached, so the first bind already has rows.
        getMyBizDataFromDb();
        taskRecycler.setAdapter(tasksAdapter);
        tasksAdapter.setDatas(taskBeen);

        tvSearch.setOnClickListener(this);
        // Clearing the search box shows the full list again without re-running the search.
        searchEtKey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                if (tasksAdapter != null) {
                    tasksAdapter.setDatas(taskBeen);
                }
            }
        });
    }

    /**
     * Back closes the screen, confirm starts a conversion, and search filters the list. Each
     * button has its own case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                backBtnClick();
                break;
            case R.id.title_right_tv:
                //获取选择的数据
                if (tasksAdapter != null) {
                    // Takes the first selected entry in the displayed list. The single-choice tap
                    // handler keeps at most one selected, so there is no ambiguity.
                    List<BizRoot> list = tasksAdapter.getDatas();
                    if (list == null) {
                        return;
                    }
                    BizRoot bizRoot = null;
                    for (BizRoot root : list) {
                        if (root instanceof TaskBiz) {
                            if (((TaskBiz) root).isCurrent()) {
                                bizRoot = root;
                                break;
                            }
                        } else if (root instanceof LownerConfigInfo) {
                            if (((LownerConfigInfo) root).isSelected) {
                                bizRoot = root;
                                break;
                            }
                        }
                    }

                    if (bizRoot == null) {
                        Toast.makeText(mContext, "请选择需要转成的任务类型！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Built-in types convert on the UI thread straight away. Configured types
                    // first need a region lookup, so they go through checkWorkArea.
                    if (bizRoot instanceof TaskBiz) {
                        taskBizToOther((TaskBiz) bizRoot);
                    } else if (bizRoot instanceof LownerConfigInfo) {
                        checkWorkArea((LownerConfigInfo) bizRoot);
                    }
                }
                break;
            case R.id.tv_search:
                //查询业务分类
                if (tasksAdapter == null) {
                    return;
                }

                // An empty key shows the full list. Otherwise a case-sensitive substring match
                // runs on each entry's display name and keeps the original order: the key "ab"
                // keeps "xabc" and drops "AB". Selection flags on the entities are untouched, so a
                // hidden selected row keeps its state.
                List<BizRoot> showList = taskBeen;
                if (searchEtKey.getText() != null && !searchEtKey.getText().equals("")) {
                    if (taskBeen == null) {
                        return;
                    }
                    String searchKey = searchEtKey.getText().toString();
                    List<BizRoot> chosedList = new ArrayList<>();
                    for (BizRoot root : taskBeen) {
                        if (root instanceof TaskBiz) {
                            if (((TaskBiz) root).getName().contains(searchKey)) {
                                chosedList.add(root);
                            }
                        } else if (root instanceof LownerConfigInfo) {
                            if (((LownerConfigInfo) root).configTaskName.contains(searchKey)) {
                                chosedList.add(root);
                            }
                        }
                    }

                    showList = chosedList;
                }
                tasksAdapter.setDatas(showList);
                break;
        }
    }

    /**
     * Validates and gathers everything the configured conversion needs before starting the
     * background region lookup. It reads the target's config from its database file, requires an
     * online login and a network connection, and derives a coordinate from the source. Any failure
     * shows a toast and returns without touching regionLookupRunning.
     */
    private void checkWorkArea(LownerConfigInfo configInfo) {
        // A confirm tapped while a lookup is still pending is ignored silently, so the shared
        // region buffers are not written by two jobs at once.
        if (regionLookupRunning) {
            return;
        }
        Map<ConfigTaskInfo, List<TaskField>> configTaskInfo =
                ParserConfigTaskManager.getInstance().getConfigInfos(configInfo.locaDbpath);

        if (configTaskInfo == null || configTaskInfo.size() == 0) {
            ToastUtil.showMsg(mContext, "转换失败,获取任务数据失败:" + error.toString());
            return;
        }

        // Keeps the last key in the map's iteration order. With a single entry this is simply that
        // entry. configTask2other repeats the same walk to pick the same info.
        Iterator<ConfigTaskInfo> iterator = configTaskInfo.keySet().iterator();
        ConfigTaskInfo info = null;
        while (iterator.hasNext()) {
            info = iterator.next();
        }

        if (info == null) {
            ToastUtil.showMsg(mContext, "转换失败,获取任务数据失败");
            return;
        }

        // The region lookup goes through the survey logic, and the "dcwy" path asks the server
        // first, so offline logins and missing networks are refused here.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        double lontitude = 0.0;
        double latitude = 0.0;
        if (gallery != null) {
            // A zero longitude means none was stored, so the first vertex of the drawn shape is
            // used. getLongitudeE6 holds degrees times one million, so 116397128 becomes
            // 116.397128.
            if (gallery.getLon() == 0) {
                String shape = gallery.getShape();
                if (!TextUtils.isEmpty(shape)) {
                    List<GeoPoint> geoPoints = MapUtil.getListPoints(shape);
                    if (CollectionUtil.isNotEmpty(geoPoints)) {
                        lontitude = geoPoints.get(0).getLongitudeE6() * 1.0 / 1E06;
                    }
                }
            } else {
                lontitude = gallery.getLon();
            }

            // Latitude is resolved on its own, so one coordinate can come from the stored value
            // and the other from the shape's first vertex.
            if (gallery.getLat() == 0) {
                String shape = gallery.getShape();
                if (!TextUtils.isEmpty(shape)) {
                    List<GeoPoint> geoPoints = MapUtil.getListPoints(shape);
                    if (CollectionUtil.isNotEmpty(geoPoints)) {
                        latitude = geoPoints.get(0).getLatitudeE6() * 1.0 / 1E06;
                    }
                }
            } else {
                latitude = gallery.getLat();
            }
        } else if (configTaskTuban != null) {
            // A configured spot carries its coordinate in the f_lon and f_lat fields.
            // StringUtil.getDouble is given a default of 0, so a field that does not parse leaves
            // 0. The loop stops once both fields are found. Sources with neither a gallery nor a
            // configured spot keep both values at 0.
            List<TaskField> fields = configTaskTuban.getTaskFields();
            int count = 0;
            for (TaskField field : fields) {
                if ("f_lon".equals(field.f_fieldname)) {
                    lontitude = StringUtil.getDouble(String.valueOf(field.getValue()), 0);
                    count++;
                }

                if ("f_lat".equals(field.f_fieldname)) {
                    latitude = StringUtil.getDouble(String.valueOf(field.getValue()), 0);
                    count++;
                }

                if (count == 2) {
                    break;
                }
            }
        }

        // Exactly 0 counts as missing in either coordinate, so the check also rejects a point
        // lying on the equator or the prime meridian.
        if (lontitude == 0 || latitude == 0) {
            ToastUtil.showMsg(mContext, "未勾绘图斑，不可以转换");
            return;
        }

        // Effectively final copies are needed because the anonymous Runnable captures them.
        ConfigTaskInfo finalInfo = info;
        double finalLontitude = lontitude;
        double finalLatitude = latitude;
        // Region lookups go over the network, so they run on a worker thread. The results travel
        // through the xzqdmBuf, xzqmcBuf and xzqdmSysBuf fields, which configTask2other reads on
        // the UI thread once this job posts back. No second conversion is started before then.
        regionLookupRunning = true;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                // For the "dcwy" remark, the server result is used when it has both a name and a
                // code. Otherwise the local region database is queried at level 3. Only a complete
                // result clears the two buffers and writes into them, so a failure leaves them as
                // they were.
                if ("dcwy".equals(finalInfo.f_remark)) {
                    // 先从服务端获取行政区，失败时再查本地库
                    RegionEntity region = mApp.getSurveyLogic().getRegionFromServer(finalLontitude, finalLatitude, error);

                    if (region == null || TextUtils.isEmpty(region.getName()) || TextUtils.isEmpty(region.getCode())) {
                        region = RegionDbManager.getInstance(mContext).getRegionByLevel(finalLontitude, finalLatitude,
                                3, error);
                        if (region == null || TextUtils.isEmpty(region.getCode()) || TextUtils.isEmpty(region.getName())) {
                            success = false;
                        }
                    }

                    if (success) {
                        xzqdmBuf.setLength(0);
                        xzqmcBuf.setLength(0);

                        xzqdmBuf.append(region.getCode());
                        xzqmcBuf.append(region.getName());
                    }
                } else {
                    // Other remarks pass the target's f_bizid and the coordinate to
                    // checkXzqdmByLocation, which fills the code and name buffers itself.
                    success = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf,
                            xzqmcBuf, finalInfo.f_bizid, finalLontitude, finalLatitude, error);
                }

                // The village-level code is fetched only after the region step succeeded. A
                // failure there counts as a failed conversion in the UI callback.
                boolean sysOk = false;
                if (success) {
                    sysOk = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, finalLontitude,
                            finalLatitude, error);
                }

                boolean finalXzqdmOk = success;
                boolean finalSysOk = sysOk;
                // The flag is cleared before the results are checked, so a failed lookup still
                // allows a new attempt.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        regionLookupRunning = false;
                        if (!finalXzqdmOk) {
                            ToastUtil.showMsg(mContext, "转换失败：" + error.toString());
                            return;
                        }
                        if (!finalSysOk) {
                            ToastUtil.showMsg(mContext, "转换失败:" + error.toString());
                            return;
                        }
                        configTask2other(configInfo);
                    }
                });
            }
        });
    }

    /**
     * Three source cases are handled: a plain gallery with no project, a project spot, and a
     * configured spot. The first two mirror each other. Each builds a new configured spot, writes
     * the region values into it, links drone results when online, inserts it into the target's
     * database, copies media and closes the screen. A cloud source never gets here, because
     * checkWorkArea stops it at the zero-coordinate check.
     */
    private void configTask2other(LownerConfigInfo configInfo) {
        if (gallery != null && taskPrj == null) {
            // A null result returns without a toast and leaves the screen open.
            ConfigTaskTuban configTaskTuban = Task2TaskUtil.gallery2ConfigTask(gallery,
                    configInfo, error);
            if (configTaskTuban == null) {
                return;
            }

            // n counts the five matched field names (f_id, f_xzqdm, f_xzqmc, f_zlwz and
            // f_xzqdmsys), so the loop stops early once all five are seen. id is the new spot's
            // own f_id, used for drone linking and the media lookup below.
            int n = 0;
            String id = null;
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_id")) {
                    id = (String) taskField.getValue();
                    n++;
                } else if (taskField.f_fieldname.equals("f_xzqdm")) {
                    taskField.setValue(xzqdmBuf.toString());
                    n++;
                } else if (taskField.f_fieldname.equals("f_xzqmc") || taskField.f_fieldname.equals("f_zlwz")) {
                    taskField.setValue(xzqmcBuf.toString());
                    n++;
                } else if (taskField.f_fieldname.equals("f_xzqdmsys")) {
                    taskField.setValue(xzqdmSysBuf.toString());
                    n++;
                }

                if (n == 5) {
                    break;
                }
            }
            boolean isFlyCopyResult = false;
            if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                //开始进行无人机记录的挂接
                boolean rst = copyDrone(gallery.getId(), id, error);
                // Linking drone results happens before any insert, so a failure here leaves no new
                // records behind. Offline, the step is skipped and isFlyCopyResult stays false for
                // the media copy.
                if (!rst) {
                    ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
                    return;
                }
                isFlyCopyResult = true;
            }

            // The config is parsed again only to get the target table name, using the same
            // last-key choice as checkWorkArea.
            Map<ConfigTaskInfo, List<TaskField>> configTaskInfo = ParserConfigTaskManager
                    .getInstance().getConfigInfos(configInfo.locaDbpath);
            if (configTaskInfo == null || configTaskInfo.size() == 0) {
                ToastUtil.showMsg(mContext, "转换失败,获取任务数据失败:" + error.toString());
                return;
            }

            Iterator<ConfigTaskInfo> iterator = configTaskInfo.keySet().iterator();
            ConfigTaskInfo info = null;
            while (iterator.hasNext()) {
                info = iterator.next();
            }

            // The manager is bound to the target's database file, its table, and the new spot's
            // field list.
            ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                    mContext, configInfo.locaDbpath, info.f_tablename, configTaskTuban.getTaskFields());

            //开始拷贝数据
            boolean success = dataManager.insertData(configTaskTuban, error);
            // Media are copied only after the insert succeeds. A failed media copy shows no toast,
            // but the screen still closes below.
            if (success) {
                success = Task2TaskUtil.copyAndSaveMediasfromGallery2Config(gallery.getId(),
                        info, configTaskTuban, isFlyCopyResult, error);

                if (success) {
                    // A field with f_nullable 0 counts as unfilled when it is a varchar, geometry
                    // or text field with an empty value, or a blob field with a null value. Any
                    // unfilled field ends the step with the success toast and closes the screen,
                    // skipping the f_status update.
                    boolean result = true;
                    List<TaskField> taskFields = configTaskTuban.getTaskFields();
                    for (TaskField field : taskFields) {
                        if (field.f_nullable == 0) {
                            if (field.f_fieldtype.equals("varchar") || field.f_fieldtype.equals("geometry") || field.f_fieldtype.equals("text")) {
                                if (TextUtils.isEmpty((String) field.getValue())) {
                                    result = false;
                                    break;
                                }
                            } else if (field.f_fieldtype.equals("blob")) {
                                if (field.getValue() == null) {
                                    result = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (!result) {
                        ToastUtil.showMsg(mContext, "成功!");
                        backBtnClick();
                        return;
                    }

                    // When the new spot has at least one media row linked through f_galleryid, its
                    // f_status field is set to 3 and the record is updated by f_id.
                    String where = "f_galleryid = ?";

                    List<Media> medias = dataManager.selectMedias(where, new String[]{id}, null, null, error);
                    if (CollectionUtil.isNotEmpty(medias)) {
                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_status")) {
                                taskField.setValue(3);
                                break;
                            }
                        }

                        dataManager.updateData(configTaskTuban, "f_id=?", new String[]{id});
                    }

                    ToastUtil.showMsg(mContext, "成功!");
                }
            } else {
                ToastUtil.showMsg(mContext, error.toString());
            }

            // Runs on every path that reaches this point, so a failed insert also closes the
            // screen after its error toast.
            backBtnClick();
        } else if (taskPrj != null && gallery != null) {
            ConfigTaskTuban configTaskTuban = Task2TaskUtil.taskDczf2ConfigTask((TaskDczfPrj) taskPrj,
                    (TaskDczfTb) gallery, configInfo, error);
            if (configTaskTuban == null) {
                return;
            }

            // Same five-field fill as the gallery branch, with id taken from the new spot built
            // from the project.
            int n = 0;
            String id = null;
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_id")) {
                    id = (String) taskField.getValue();
                    n++;
                } else if (taskField.f_fieldname.equals("f_xzqdm")) {
                    taskField.setValue(xzqdmBuf.toString());
                    n++;
                } else if (taskField.f_fieldname.equals("f_xzqmc") || taskField.f_fieldname.equals("f_zlwz")) {
                    taskField.setValue(xzqmcBuf.toString());
                    n++;
                } else if (taskField.f_fieldname.equals("f_xzqdmsys")) {
                    taskField.setValue(xzqdmSysBuf.toString());
                    n++;
                }

                if (n == 5) {
                    break;
                }
            }
            // As in the gallery branch, drone results are linked from the source spot's id to the
            // new spot's f_id before anything is inserted.
            boolean isFlyCopyResult = false;
            if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                //开始进行无人机记录的挂接
                boolean rst = copyDrone(gallery.getId(), id, error);
                if (!rst) {
                    ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
                    return;
                }
                isFlyCopyResult = true;
            }

            Map<ConfigTaskInfo, List<TaskField>> configTaskInfo = ParserConfigTaskManager
                    .getInstance().getConfigInfos(configInfo.locaDbpath);
            if (configTaskInfo == null || configTaskInfo.size() == 0) {
                ToastUtil.showMsg(mContext, "转换失败,获取任务数据失败:" + error.toString());
                return;
            }

            Iterator<ConfigTaskInfo> iterator = configTaskInfo.keySet().iterator();
            ConfigTaskInfo info = null;
            while (iterator.hasNext()) {
                info = iterator.next();
            }

            ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                    configInfo.locaDbpath, info.f_tablename, configTaskTuban.getTaskFields());

            //开始拷贝数据
            boolean success = dataManager.insertData(configTaskTuban, error);
            // Media copying uses the source spot's id as the gallery id, and the closing checks
            // match the gallery branch.
            if (success) {
                success = Task2TaskUtil.copyAndSaveMediasfromGallery2Config(gallery.getId(),
                        info, configTaskTuban, isFlyCopyResult, error);

                if (success) {
                    boolean result = true;
                    List<TaskField> taskFields = configTaskTuban.getTaskFields();
                    for (TaskField field : taskFields) {
                        if (field.f_nullable == 0) {
                            if (field.f_fieldtype.equals("varchar") || field.f_fieldtype.equals("geometry") || field.f_fieldtype.equals("text")) {
                                if (TextUtils.isEmpty((String) field.getValue())) {
                                    result = false;
                                    break;
                                }
                            } else if (field.f_fieldtype.equals("blob")) {
                                if (field.getValue() == null) {
                                    result = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (!result) {
                        ToastUtil.showMsg(mContext, "成功!");
                        backBtnClick();
                        return;
                    }

                    String where = "f_galleryid = ?";

                    List<Media> medias = dataManager.selectMedias(where, new String[]{id}, null, null, error);
                    if (CollectionUtil.isNotEmpty(medias)) {
                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_status")) {
                                taskField.setValue(3);
                                break;
                            }
                        }

                        dataManager.updateData(configTaskTuban, "f_id=?", new String[]{id});
                    }

                    ToastUtil.showMsg(mContext, "成功!");
                }
            } else {
                ToastUtil.showMsg(mContext, error.toString());
            }

            backBtnClick();
        } else if (configTaskInfo != null && configTaskTuban != null) {
            ConfigTaskTuban newConfigTaskTuban = Task2TaskUtil.configTask2ConfigTask(configTaskTuban, configInfo, error);
            if (newConfigTaskTuban == null) {
                return;
            }

            int n = 0;
            for (TaskField taskField : newConfigTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_xzqdm")) {
                    taskField.setValue(xzqdmBuf.toString());
                    n++;
                } else if (taskField.f_fieldname.equals("f_xzqmc") || taskField.f_fieldname.equals("f_zlwz")) {
                    taskField.setValue(xzqmcBuf.toString());
                    n++;
                } else if (taskField.f_fieldname.equals("f_xzqdmsys")) {
                    taskField.setValue(xzqdmSysBuf.toString());
                    n++;
                }

                if (n == 4) {
                    break;
                }
            }

            boolean isFlyCopyResult = false;
            // Passes the old and the new spot, so flight results are copied from the source spot's
            // f_id to the new spot's f_id.
            if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                //开始进行无人机记录的挂接
                boolean rst = copyConfigTaskDrone(configTaskInfo, configTaskTuban, newConfigTaskTuban);
                if (!rst) {
                    ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
                    return;
                }
                isFlyCopyResult = true;
            }

            Map<ConfigTaskInfo, List<TaskField>> configTaskInfos = ParserConfigTaskManager
                    .getInstance().getConfigInfos(configInfo.locaDbpath);
            if (configTaskInfos == null || configTaskInfos.size() == 0) {
                ToastUtil.showMsg(mContext, "转换失败,获取任务数据失败:" + error.toString());
                return;
            }

            Iterator<ConfigTaskInfo> iterator = configTaskInfos.keySet().iterator();
            ConfigTaskInfo info = null;
            while (iterator.hasNext()) {
                info = iterator.next();
            }

            ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                    configInfo.locaDbpath, info.f_tablename, newConfigTaskTuban.getTaskFields());

            //开始拷贝数据
            boolean success = dataManager.insertData(newConfigTaskTuban, error);
            // Media move from the source config database to the target one. This branch has no
            // required-field check and no f_status update.
            if (success) {
                success = Task2TaskUtil.copyAndSaveMediasforConfig(configTaskInfo, configTaskTuban,
                        info, newConfigTaskTuban, isFlyCopyResult, error);

                if (success) {
                    ToastUtil.showMsg(mContext, "成功!");
                }
            } else {
                ToastUtil.showMsg(mContext, error.toString());
            }

            backBtnClick();
        }
    }

    /**
     * Converts to a built-in type selected by its biz id. Types "2" to "5" are built from gallery
     * and leave the screen open after their toasts. Type "6" is chosen by source, in this order:
     * cloud service, configured spot, project, then plain gallery. Type "-1" turns the source back
     * into a gallery entry. In most branches drone linking runs before the first insert, so its
     * failure returns without writing anything.
     */
    private void taskBizToOther(TaskBiz taskBiz) {
        boolean isFlyCopyResult;
        // The prj and tb pair comes back as a two-element array: the project at index 0 and the
        // spot at index 1. The other branches use the same layout.
        if ("2".equals(taskBiz.getId())) {
            Object[] objects = Task2TaskUtil.gallery2TaskWjbs(gallery, error);
            TaskWjbsPrj prj = (TaskWjbsPrj) objects[0];
            TaskWjbsTb tb = (TaskWjbsTb) objects[1];

            isFlyCopyResult = false;
            if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                //开始进行无人机记录的挂接
                boolean rst = copyDrone(gallery.getId(), tb.getId(), error);
                if (!rst) {
                    ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
                    return;
                }
                isFlyCopyResult = true;
            }

            boolean success = GalleryDbManager.getInstance(mContext).insertWjbsPrjToDb(prj, error);
            if (success) {
                success = GalleryDbManager.getInstance(mContext).insertWjbsTbToDb(tb, error);
                if (success) {
                    success = Task2TaskUtil.copyAndSaveMedias(gallery.getId(), tb, isFlyCopyResult, error);
                    if (success) {
                        ToastUtil.showMsg(mContext, "成功!");
                    }
                }
            } else {
                ToastUtil.showMsg(mContext, error.toString());
            }
        } else if ("3".equals(taskBiz.getId())) {
            // The same helper serves types "3" and "4", with the target id passed in. Here the
            // spot's bizid is also set to "3" explicitly.
            Object[] objects = Task2TaskUtil.gallery2TaskXcjg(gallery, "3",
                    error);
            if (objects == null) {
                ToastUtil.showMsg(mContext, error.toString());
                return;
            }

            TaskXcJgPrj prj = (TaskXcJgPrj) objects[0];
            TaskXcJgTb tb = (TaskXcJgTb) objects[1];
            tb.setBizid("3");

            isFlyCopyResult = false;
            if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                //开始进行无人机记录的挂接
                boolean rst = copyDrone(gallery.getId(), tb.getId(), error);
                if (!rst) {
                    ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
                    return;
                }
                isFlyCopyResult = true;
            }
            boolean success = GalleryDbManager.getInstance(mContext).insertRcxcPrjToDb(prj, error);
            if (success) {
                success = GalleryDbManager.getInstance(mContext).insertRcxcTbToDb(tb, error);
                if (success) {
                    success = Task2TaskUtil.copyAndSaveMedias(gallery.getId(), tb, isFlyCopyResult, error);
                    if (success) {
                        ToastUtil.showMsg(mContext, "成功!");
                    }
                }
            } else {
                ToastUtil.showMsg(mContext, error.toString());
            }
        } else if ("4".equals(taskBiz.getId())) {
            //项目监管
            Object[] objects = Task2TaskUtil.gallery2TaskXcjg(gallery, "4",
                    error);
            if (objects == null) {
                ToastUtil.showMsg(mContext, error.toString());
                return;
            }
            TaskXcJgPrj prj = (TaskXcJgPrj) objects[0];
            TaskXcJgTb tb = (TaskXcJgTb) objects[1];

            isFlyCopyResult = false;
            if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                //开始进行无人机记录的挂接
                boolean rst = copyDrone(gallery.getId(), tb.getId(), error);
                if (!rst) {
                    ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
                    return;
                }
                isFlyCopyResult = true;
            }
            boolean success = GalleryDbManager.getInstance(mContext).insertXmjgPrjToDb(prj, error);
            if (success) {
                success = GalleryDbManager.getInstance(mContext).insertXmjgTbToDb(tb, error);
                if (success) {
                    success = Task2TaskUtil.copyAndSaveMedias(gallery.getId(), tb, isFlyCopyResult, error);
                    if (success) {
                        ToastUtil.showMsg(mContext, "成功!");
                    }
                }
            } else {
                ToastUtil.showMsg(mContext, error.toString());
            }
        } else if ("5".equals(taskBiz.getId())) {
            Object[] objects = Task2TaskUtil.gallery2TaskXfjb(gallery, error);
            if (objects == null) {
                ToastUtil.showMsg(mContext, error.toString());
                return;
            }
            TaskXfjbPrj prj = (TaskXfjbPrj) objects[0];
            TaskXfjbTb tb = (TaskXfjbTb) objects[1];

            isFlyCopyResult = false;
            if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                //开始进行无人机记录的挂接
                boolean rst = copyDrone(gallery.getId(), tb.getId(), error);
                if (!rst) {
                    ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
                    return;
                }
                isFlyCopyResult = true;
            }
            boolean success = GalleryDbManager.getInstance(mContext).insertXfjbPrjToDb(prj, error);
            if (success) {
                success = GalleryDbManager.getInstance(mContext).insertXfjbTbToDb(tb, error);
                if (success) {
                    success = Task2TaskUtil.copyAndSaveMedias(gallery.getId(), tb, isFlyCopyResult, error);
                    if (success) {
                        ToastUtil.showMsg(mContext, "成功!");
                    }
                }
            } else {
                ToastUtil.showMsg(mContext, error.toString());
            }
        } else if ("6".equals(taskBiz.getId())) {
            // A cloud source is written directly as a project and spot, with no drone linking and
            // no media copy, and the screen closes whatever the result.
            if (serviceRoot != null) {
                Object[] objects = Task2TaskUtil.cloudServiceRoot2TaskXmjg(serviceRoot, error);
                if (objects == null) {
                    ToastUtil.showMsg(mContext, error.toString());
                    return;
                } else {
                    TaskDczfPrj prj = (TaskDczfPrj) objects[0];
                    TaskDczfTb tb = (TaskDczfTb) objects[1];
                    boolean success = GalleryDbManager.getInstance(mContext).insertDczfPrjToDb(prj, true, error);
                    if (success) {
                        success = GalleryDbManager.getInstance(mContext).insertDczfTbToDb(tb, true, error);
                        if (success) {
                            ToastUtil.showMsg(mContext, "成功!");
                        }
                    } else {
                        ToastUtil.showMsg(mContext, error.toString());
                    }
                    backBtnClick();
                }
            } else if (configTaskInfo != null && configTaskTuban != null) {
                // The && runs the media copy only after the spot insert succeeds. If either fails,
                // the project and spot are deleted again by the project's id and bizId, so no
                // half-converted pair stays behind.
                Object[] objects = Task2TaskUtil.configTask2TaskDczf(configTaskInfo, configTaskTuban, error);
                if (objects == null) {
                    ToastUtil.showMsg(mContext, error.toString());
                    return;
                } else {
                    TaskDczfPrj prj = (TaskDczfPrj) objects[0];
                    TaskDczfTb tb = (TaskDczfTb) objects[1];

                    isFlyCopyResult = false;
                    if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                        //开始进行无人机记录的挂接
                        boolean rst = copyConfigTaskDrone(configTaskInfo, configTaskTuban, tb.getId());
                        if (!rst) {
                            ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
                            return;
                        }
                        isFlyCopyResult = true;
                    }

                    boolean success = GalleryDbManager.getInstance(mContext).insertDczfPrjToDb(prj, true, error);
                    if (success) {
                        success = GalleryDbManager.getInstance(mContext).insertDczfTbToDb(tb, true, error)
                                && Task2TaskUtil.copyAndSaveMediasfromConfig2Gallery(tb, configTaskInfo, configTaskTuban, isFlyCopyResult, error);
                        if (success) {
                            ToastUtil.showMsg(mContext, "成功!");
                        } else {
                            GalleryDbManager.getInstance(mContext).delPrjAndTbById(prj.getId(), prj.getBizId(), error);
                            ToastUtil.showMsg(mContext, error.toString());
                        }
                    }
                    backBtnClick();
                }
            } else if (taskPrj != null) {
                // From a project, only biz "1" can become type "6". Any other project type gets
                // the unsupported toast and the screen stays open.
                String bizId = taskPrj.getBizId();
                if ("1".equals(bizId)) {
                    Object[] objects = Task2TaskUtil.taskYbrw2TaskXmjg(taskPrj, gallery, error);
                    if (objects == null) {
                        ToastUtil.showMsg(mContext, error.toString());
                        return;
                    }
                    TaskDczfPrj prj = (TaskDczfPrj) objects[0];
                    TaskDczfTb tb = (TaskDczfTb) objects[1];
                    isFlyCopyResult = false;
                    if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                        //开始进行无人机记录的挂接
                        boolean rst = copyDrone(gallery.getId(), tb.getId(), error);
                        if (!rst) {
                            ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
                            return;
                        }
                        isFlyCopyResult = true;
                    }

                    boolean success = GalleryDbManager.getInstance(mContext).insertDczfPrjToDb(prj, true, error);
                    if (success) {
                        success = GalleryDbManager.getInstance(mContext).insertDczfTbToDb(tb, true, error);
                        if (success) {
                            success = Task2TaskUtil.copyAndSaveMedias(gallery.getId(), tb, isFlyCopyResult, error);
                            if (success) {
                                ToastUtil.showMsg(mContext, "成功!");
                            }
                        }
                    } else {
                        ToastUtil.showMsg(mContext, error.toString());
                    }
                } else {
                    ToastUtil.showMsg(mContext, "该两种类型目前不支持互转!");
                }
            } else {
                // Plain-gallery fallback. A failed project insert returns and keeps the screen
                // open, while every other outcome closes it.
                Object[] objects = Task2TaskUtil.gallery2TaskDczf(gallery, error);
                if (objects == null) {
                    ToastUtil.showMsg(mContext, error.toString());
                    return;
                }
                TaskDczfPrj prj = (TaskDczfPrj) objects[0];
                TaskDczfTb tb = (TaskDczfTb) objects[1];
                isFlyCopyResult = false;
                if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                    //开始进行无人机记录的挂接
                    boolean rst = copyDrone(gallery.getId(), tb.getId(), error);
                    if (!rst) {
                        ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
                        return;
                    }
                    isFlyCopyResult = true;
                }

                boolean success = GalleryDbManager.getInstance(mContext).insertDczfPrjToDb(prj, true, error);
                if (success) {
                    success = GalleryDbManager.getInstance(mContext).insertDczfTbToDb(tb, true, error);
                    if (success) {
                        success = Task2TaskUtil.copyAndSaveMedias(gallery.getId(), tb, isFlyCopyResult, error);
                        if (success) {
                            ToastUtil.showMsg(mContext, "成功!");
                        }
                    }
                } else {
                    ToastUtil.showMsg(mContext, error.toString());
                    return;
                }
                backBtnClick();
            }
        } else if ("-1".equals(taskBiz.getId())) {
            if (serviceRoot != null) {
                // A cloud source has no media or drone step. The screen closes after saving,
                // whether or not the save succeeded.
                Gallery temp = Task2TaskUtil.cloudServiceRoot2Gallery(serviceRoot, error);
                if (temp != null) {
                    boolean success = GalleryDbManager.getInstance(mContext)
                            .saveAndUpdateGalleryFromDb(temp, true, error);
                    if (success) {
                        ToastUtil.showMsg(mContext, "成功!");
                    } else {
                        ToastUtil.showMsg(mContext, error.toString());
                    }
                    backBtnClick();
                } else {
                    ToastUtil.showMsg(mContext, error.toString());
                }
            } else if (configTaskInfo != null && configTaskTuban != null) {
                // If the media copy fails after saving, the new gallery entry is deleted by its
                // id, so no gallery without its media is left.
                Gallery temp = Task2TaskUtil.configTask2Gallery(configTaskTuban, error);

                if (temp != null) {
                    isFlyCopyResult = false;
                    if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                        //开始进行无人机记录的挂接
                        boolean rst = copyConfigTaskDrone(configTaskInfo, configTaskTuban, temp.getId());
                        if (!rst) {
                            ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
                            return;
                        }
                        isFlyCopyResult = true;
                    }

                    boolean success = GalleryDbManager.getInstance(mContext)
                            .saveAndUpdateGalleryFromDb(temp, true, error);
                    if (success) {
                        success = Task2TaskUtil.copyAndSaveMediasfromConfig2Gallery(temp, configTaskInfo, configTaskTuban, isFlyCopyResult, error);
                        if (success) {
                            ToastUtil.showMsg(mContext, "成功!");
                        } else {
                            GalleryDbManager.getInstance(mContext).deleteGalleryByID(temp.getId(), error);
                            ToastUtil.showMsg(mContext, error.toString());
                        }
                    }

                    backBtnClick();
                } else {
                    ToastUtil.showMsg(mContext, error.toString());
                }
            } else if (taskPrj != null) {
                // Each project type is cast back to its own Prj and Tb classes before conversion.
                // Drone results are linked from the spot's id to the new gallery id, and media are
                // copied after the save. Only the "6" case closes the screen.
                if ("6".equals(taskPrj.getBizId())) {
                    TaskDczfPrj taskDczfPrj = (TaskDczfPrj) taskPrj;
                    TaskDczfTb taskDczfTb = (TaskDczfTb) gallery;
                    Gallery temp = Task2TaskUtil.taskDczf2Gallery(taskDczfPrj, taskDczfTb, error);
                    if (temp != null) {
                        isFlyCopyResult = false;
                        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                            //开始进行无人机记录的挂接
                            boolean rst = copyDrone(gallery.getId(), temp.getId(), error);
                            if (!rst) {
                                ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
                                return;
                            }
                            isFlyCopyResult = true;
                        }

                        boolean success = GalleryDbManager.getInstance(mContext)
                                .saveAndUpdateGalleryFromDb(temp, true, error);
                        if (!success) {
                            ToastUtil.showMsg(mContext, error.toString());
                        } else {
                            if (Task2TaskUtil.copyAndSaveMedias(gallery.getId(), temp, isFlyCopyResult, error)) {
                                ToastUtil.showMsg(mContext, "成功!");
                            }
                        }
                        backBtnClick();
                    } else {
                        ToastUtil.showMsg(mContext, error.toString());
                    }
                } else if ("5".equals(taskPrj.getBizId())) {
                    TaskXfjbPrj prj = (TaskXfjbPrj) taskPrj;
                    TaskXfjbTb tb = (TaskXfjbTb) gallery;
                    Gallery temp = Task2TaskUtil.taskXfjb2Gallery(prj, tb, error);
                    if (temp != null) {
                        isFlyCopyResult = false;
                        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                            //开始进行无人机记录的挂接
                            boolean rst = copyDrone(gallery.getId(), temp.getId(), error);
                            if (!rst) {
                                ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
                                return;
                            }
                            isFlyCopyResult = true;
                        }

                        boolean success = GalleryDbManager.getInstance(mContext)
                                .saveAndUpdateGalleryFromDb(temp, true, error);
                        if (success) {
                            if (success && Task2TaskUtil.copyAndSaveMedias(gallery.getId(), temp, isFlyCopyResult, error)) {
                                ToastUtil.showMsg(mContext, "成功!");
                            }
                        } else {
                            ToastUtil.showMsg(mContext, error.toString());
                        }
                    } else {
                        ToastUtil.showMsg(mContext, error.toString());
                    }
                } else if ("3".equals(taskPrj.getBizId()) || "4".equals(taskPrj.getBizId())) {
                    TaskXcJgPrj prj = (TaskXcJgPrj) taskPrj;
                    TaskXcJgTb tb = (TaskXcJgTb) gallery;
                    Gallery temp = Task2TaskUtil.taskXcjg2Gallery(prj, tb, error);
                    if (temp != null) {
                        isFlyCopyResult = false;
                        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                            //开始进行无人机记录的挂接
                            boolean rst = copyDrone(gallery.getId(), temp.getId(), error);
                            if (!rst) {
                                ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
                                return;
                            }
                            isFlyCopyResult = true;
                        }

                        boolean success = GalleryDbManager.getInstance(mContext)
                                .saveAndUpdateGalleryFromDb(temp, true, error);
                        if (success) {
                            if (success && Task2TaskUtil.copyAndSaveMedias(gallery.getId(), temp, isFlyCopyResult, error)) {
                                ToastUtil.showMsg(mContext, "成功!");
                            }
                        } else {
                            ToastUtil.showMsg(mContext, error.toString());
                        }
                    } else {
                        ToastUtil.showMsg(mContext, error.toString());
                    }
                } else if ("2".equals(taskPrj.getBizId())) {
                    TaskWjbsPrj prj = (TaskWjbsPrj) taskPrj;
                    TaskWjbsTb tb = (TaskWjbsTb) gallery;
                    Gallery temp = Task2TaskUtil.taskWjbs2Gallery(prj, tb, error);
                    if (temp != null) {
                        isFlyCopyResult = false;
                        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                            //开始进行无人机记录的挂接
                            boolean rst = copyDrone(gallery.getId(), temp.getId(), error);
                            if (!rst) {
                                ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
                                return;
                            }
                            isFlyCopyResult = true;
                        }

                        boolean success = GalleryDbManager.getInstance(mContext)
                                .saveAndUpdateGalleryFromDb(temp, true, error);
                        if (success) {
                            if (success && Task2TaskUtil.copyAndSaveMedias(gallery.getId(), temp, isFlyCopyResult, error)) {
                                ToastUtil.showMsg(mContext, "成功!");
                            }
                        } else {
                            ToastUtil.showMsg(mContext, error.toString());
                        }
                    } else {
                        ToastUtil.showMsg(mContext, error.toString());
                    }
                } else if ("1".equals(taskPrj.getBizId())) {
                    Gallery temp = Task2TaskUtil.taskYbrw2Gallery(gallery, error);
                    if (temp != null) {
                        isFlyCopyResult = false;
                        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                            //开始进行无人机记录的挂接
                            boolean rst = copyDrone(gallery.getId(), temp.getId(), error);
                            if (!rst) {
                                ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
                                return;
                            }
                            isFlyCopyResult = true;
                        }

                        boolean success = GalleryDbManager.getInstance(mContext)
                                .saveAndUpdateGalleryFromDb(temp, true, error);
                        if (success) {
                            if (success && Task2TaskUtil.copyAndSaveMedias(gallery.getId(), temp, isFlyCopyResult, error)) {
                                ToastUtil.showMsg(mContext, "成功!");
                            }
                        } else {
                            ToastUtil.showMsg(mContext, error.toString());
                        }
                    } else {
                        ToastUtil.showMsg(mContext, error.toString());
                    }
                }
            } else {
                // Reached when no source field is set.
                ToastUtil.showMsg(mContext, "转化任务错误!");
            }
        }
    }

    /**
     * Copies drone flight results from the source configured spot to the new one, using the f_id
     * of each. The source's media are read from the configured database registered under
     * configTaskInfo.f_bizid. When there are no media, or none of type TYPE_2DFLY or TYPE_3DTITLE,
     * it returns true without copying. It returns false when any argument is null.
     */
    private boolean copyConfigTaskDrone(ConfigTaskInfo configTaskInfo, ConfigTaskTuban tuban,
                                        ConfigTaskTuban newTuban) {
        boolean result = false;
        if (configTaskInfo != null && tuban != null && newTuban != null) {
            String id = null;
            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_id")) {
                    id = (String) taskField.getValue();
                    break;
                }
            }

            String id2 = null;
            for (TaskField taskField : newTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_id")) {
                    id2 = (String) taskField.getValue();
                    break;
                }
            }

            LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().
                    getLowerConfigTask(configTaskInfo.f_bizid);
            ConfigTaskDataManager manager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                    mContext, lownerConfigInfo.locaDbpath, configTaskInfo.f_tablename, tuban.getTaskFields());

            String where = " f_galleryid = ?";
            List<Media> medias = manager.selectMedias(where, new String[]{id}, null, null, error);

            if (CollectionUtil.isEmpty(medias)) {
                return true;
            }

            boolean isNeed = false;
            for (Media media : medias) {
                if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE) {
                    isNeed = true;
                    break;
                }
            }

            if (!isNeed) {
                return true;
            }

            result = mApp.getSurveyLogic().copyFlyResults(id, id2, error);
        }
        return result;
    }

    /**
     * Same check as the overload above, but the target is a gallery or spot id passed in directly.
     * The copy runs from the source spot's f_id to galleryId.
     */
    private boolean copyConfigTaskDrone(ConfigTaskInfo configTaskInfo, ConfigTaskTuban tuban,
                                        String galleryId) {
        boolean result = false;
        if (configTaskInfo != null && tuban != null && galleryId != null) {
            String id = null;
            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_id")) {
                    id = (String) taskField.getValue();
                    break;
                }
            }


            LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().
                    getLowerConfigTask(configTaskInfo.f_bizid);
            ConfigTaskDataManager manager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                    mContext, lownerConfigInfo.locaDbpath, configTaskInfo.f_tablename, tuban.getTaskFields());

            String where = " f_galleryid = ?";
            List<Media> medias = manager.selectMedias(where, new String[]{id}, null, null, error);

            if (CollectionUtil.isEmpty(medias)) {
                return true;
            }

            boolean isNeed = false;
            for (Media media : medias) {
                if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE) {
                    isNeed = true;
                    break;
                }
            }

            if (!isNeed) {
                return true;
            }

            result = mApp.getSurveyLogic().copyFlyResults(id, galleryId, error);
        }
        return result;
    }

    /**
     * An empty source id returns false, which every caller treats as a failed link and stops. The
     * media checked are those of the gallery field, and copying happens only when one of them is
     * TYPE_2DFLY or TYPE_3DTITLE. If the media list cannot be loaded, isFly stays false and the
     * method returns true, so the conversion goes on without linking.
     */
    private boolean copyDrone(String from, String to, StringBuffer error) {
        if (TextUtils.isEmpty(from)) {
            return false;
        }
        boolean isFly = false;
        List<Media> medias = new ArrayList<>();
        boolean success = GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, error);
        if (success) {
            for (Media media : medias) {
                if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE) {
                    isFly = true;
                    break;
                }
            }
        }

        if (!isFly) {
            return true;
        }

        return mApp.getSurveyLogic().copyFlyResults(from, to, error);
    }
}
