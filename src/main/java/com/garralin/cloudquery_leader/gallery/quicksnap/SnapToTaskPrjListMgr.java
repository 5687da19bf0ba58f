/*
 * Shows the projects of one business type that have at least one record. The user can narrow them
 * by name and state and order them by assign time, and on confirm a source record is converted
 * into a record of the chosen project. One of the three setData overloads fixes the source (a
 * cloud service root, a gallery record, or a gallery record tied to an originating project) and
 * loads prjList from the gallery database; filterPrjData then derives filterPrjList, which the
 * adapter shows. The confirm handler writes the converted record, copies media and, when online,
 * drone results, then leaves this screen.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.gallery.adapter.SnapToTaskPrjAdapter;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.task2taskorcloud.Task2TaskUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Callers must show the screen before calling setData, because setData writes to tv_title and, on
 * first use, attaches the adapter to recyclerView, and both exist only after initUI has inflated
 * the layout. The sort order and current state survive hiddenLayout, but destroyLayout resets
 * them, and the next addLayout rebuilds the state list.
 */
public class SnapToTaskPrjListMgr extends BaseUIMgr {

    private ViewGroup mDailyTaskPrjListLayout;

    private View backView;
    private TextView titleRightTv;
    private TextView tv_title;
    private GwEditText et_searchkey;

    private TextView tv_search;
    private View view_sort_time;
    private TextView tv_sort_time;
    private ImageView iv_sort_time;

    private View view_filter;
    private ImageView iv_filter;

    private RecyclerView recyclerView;

    /**
     * Every project of mTaskBiz as read from the database; refilled in place by getPrjData and
     * read only by filterPrjData.
     */
    private List<TaskPrj> prjList;
    /**
     * The filtered, sorted subset given to the adapter in setData; filterPrjData clears and
     * refills this same object and then only notifies the adapter.
     */
    private List<TaskPrj> filterPrjList = new ArrayList<>();
    private SnapToTaskPrjAdapter prjAdapter;

    /**
     * Choices for the state popup; the first entry, state 9, stands for no state filter.
     */
    private List<TaskState> stateList = new ArrayList<>();

    private TaskBiz mTaskBiz;

    /**
     * Source record being converted; in the orgTaskPrj branch it must be a TaskDczfTb because the
     * confirm handler casts it to one.
     */
    private Gallery gallery;

    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    private TaskState currentState = null;//只作为筛选条件过滤数据
    private CloudServiceRoot serviceRoot;
    /**
     * Error text buffer passed to every database and conversion call here; its contents are what
     * the failure toasts show.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Originating project for the project-to-project branch; when its id is "6" it must be a
     * TaskDczfPrj, since the confirm handler casts it.
     */
    private TaskPrj orgTaskPrj;

    public SnapToTaskPrjListMgr(Context context, ViewGroup containerLayout, UIManager uiManager) {
        super(context, containerLayout, uiManager);
    }

    @Override
    protected boolean isVisible() {
        // True only when the layout has been inflated and is VISIBLE; after hiddenLayout (GONE) or
        // destroyLayout (null) it is false.
        if (mDailyTaskPrjListLayout != null && mDailyTaskPrjListLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    @Override
    protected void addLayout() {
        // If the layout is not attached, it is inflated only when null (first use or after
        // destroyLayout) and added full size; if it is already attached it was only hidden, so
        // showing it again is enough.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskPrjListLayout)) {
            if (mDailyTaskPrjListLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskPrjListLayout, params);
        } else {
            mDailyTaskPrjListLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // The layout and data are dropped before the base back handling runs.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // Removing and nulling the layout makes the next addLayout re-inflate through initUI;
        // stateList is nulled here and recreated by initStateData.
        if (mDailyTaskPrjListLayout != null) {
            mUiContainer.removeView(mDailyTaskPrjListLayout);
            mDailyTaskPrjListLayout = null;
        }
        mTaskBiz = null;
        prjList = null;
        prjAdapter = null;
        timeSortType = DEF_TIME_SORTTYPE;
        currentState = null;
        stateList = null;
    }

    @Override
    public void hiddenLayout() {
        if (mDailyTaskPrjListLayout != null) {
            mDailyTaskPrjListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLayout() {
        // Unlike showLayoutFromStack, this runs the base handling before re-adding or re-showing
        // the layout.
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    private void initUI() {
        // Inflated without a parent because addLayout attaches it; every view lookup below must
        // come before initClick, which sets listeners on them.
        mDailyTaskPrjListLayout = (ViewGroup) mInflater.inflate(R.layout.snap_to_task_prj_list_layout, null);
        backView = mDailyTaskPrjListLayout.findViewById(R.id.title_back);
        tv_title = mDailyTaskPrjListLayout.findViewById(R.id.title_tv);
        titleRightTv = mDailyTaskPrjListLayout.findViewById(R.id.title_right_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("确定");

        et_searchkey = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_et_key);
        tv_search = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_tv_search);
        view_sort_time = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time);
        tv_sort_time = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time_tv);
        iv_sort_time = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time_iv);
        view_filter = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_filter);
        iv_filter = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_filter_iv);

        recyclerView = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        // The sort icon follows timeSortType, which destroyLayout resets to Desc, so a re-inflated
        // screen starts with the drop icon.
        refreshTimeSortView();
        initClick();
        initStateData();
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first project flagged as selected is used; with no adapter data nothing
                // happens, and with none selected a toast asks for a choice.
                if (prjAdapter != null) {
                    List<TaskPrj> prjs = prjAdapter.getDatas();
                    if (prjs == null) {
                        return;
                    } else {
                        TaskPrj prj = null;
                        for (TaskPrj tempPrj : prjs) {
                            if (tempPrj.isSelect()) {
                                prj = tempPrj;
                                break;
                            }
                        }
                        if (prj == null) {
                            Toast.makeText(mContext, "请选择需要转成的任务类型！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // A non-null serviceRoot takes priority over orgTaskPrj and gallery. Only
                        // setData(CloudServiceRoot, ...) assigns it; the other overloads clear it.
                        if (serviceRoot != null) {
                            // The cloud conversion copies no media or drone results; only the
                            // converted record is inserted.
                            Gallery gly = Task2TaskUtil.cloudServiceRoot2TaskYbrw(prj, serviceRoot, strErr);
                            if (gly == null) {
                                ToastUtil.showMsg(mContext, strErr.toString());
                                return;
                            }

                            if (GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gly, strErr)) {
                                ToastUtil.showMsg(mContext, "成功!");
                                // After success this screen runs its own back handling first; the
                                // manager then reported as top is backed out too when it is a
                                // SnapToTaskMgr.
                                backBtnClick();
                                BaseUIMgr mgr = mUiMgr.getTopUIMgr();
                                if (mgr != null && mgr instanceof SnapToTaskMgr) {
                                    mgr.backBtnClick();
                                }
                            } else {
                                ToastUtil.showMsg(mContext, strErr.toString());
                            }
                        } else if (orgTaskPrj == null) {
                            // Without an originating project, only target projects whose business
                            // id is "1" are converted; for any other id the tap does nothing and
                            // shows no message.
                            if ("1".equals(prj.getBizId())) {
                                Gallery gallery2 = Task2TaskUtil.gallery2TaskYbrw(prj, gallery, strErr);
                                if (gallery2 == null) {
                                    ToastUtil.showMsg(mContext, strErr.toString());
                                    return;
                                }
                                // Drone results are attached only for an online login with a
                                // network connection; otherwise copyDroid stays false and
                                // copyAndSaveMedias is told so. If attaching fails, the conversion
                                // stops before anything is written.
                                boolean copyDroid = false;
                                if (mApp.isOnlineLogin()
                                        && ConnectUtil.isNetworkConnected(mContext)
                                ) {
                                    copyDroid = copyDrone(gallery.getId(), gallery2.getId(), strErr);
                                    if (!copyDroid) {
                                        ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + strErr.toString());
                                        return;
                                    }
                                }

                                // The converted record is inserted first; copyAndSaveMedias then
                                // gets the source id and the new record.
                                if (GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery2, strErr)) {
                                    //拷贝照片或视频到应用下
                                    if (Task2TaskUtil.copyAndSaveMedias(gallery.getId(), gallery2, copyDroid, strErr)) {
                                        ToastUtil.showMsg(mContext, "成功!");
                                        backBtnClick();
                                        BaseUIMgr mgr = mUiMgr.getTopUIMgr();
                                        if (mgr != null && mgr instanceof SnapToTaskMgr) {
                                            mgr.backBtnClick();
                                        }
                                    } else {
                                        ToastUtil.showMsg(mContext, strErr.toString());
                                    }
                                } else {
                                    ToastUtil.showMsg(mContext, strErr.toString());
                                }
                            }
                        } else {
                            // Only an originating project with id "6" is converted, and only to a
                            // target with business id "1". Any other originating id gets the
                            // unsupported toast, while id "6" with another business id does
                            // nothing.
                            if ("6".equals(orgTaskPrj.getId())) {
                                if ("1".equals(prj.getBizId())) {
                                    // These casts require the caller to have passed a TaskDczfPrj
                                    // and a TaskDczfTb to setData; other types throw
                                    // ClassCastException here.
                                    Gallery gallery2 = Task2TaskUtil.taskXmjg2TaskYbrw(prj, (TaskDczfPrj) orgTaskPrj, (TaskDczfTb) gallery, strErr);
                                    if (gallery2 == null) {
                                        ToastUtil.showMsg(mContext, strErr.toString());
                                        return;
                                    }else{
                                        // Same drone, insert and media steps as the gallery-only
                                        // branch above.
                                        boolean copyDroid = false;
                                        if (mApp.isOnlineLogin()
                                                && ConnectUtil.isNetworkConnected(mContext)
                                        ) {
                                            copyDroid = copyDrone(gallery.getId(), gallery2.getId(), strErr);
                                            if (!copyDroid) {
                                                ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + strErr.toString());
                                                return;
                                            }
                                        }
                                        if (GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery2, strErr)) {
                                            //拷贝照片或视频到应用下
                                            if (Task2TaskUtil.copyAndSaveMedias(gallery.getId(), gallery2,copyDroid, strErr)) {
                                                ToastUtil.showMsg(mContext, "成功!");
                                                backBtnClick();
                                                BaseUIMgr mgr = mUiMgr.getTopUIMgr();
                                                if (mgr != null && mgr instanceof SnapToTaskMgr) {
                                                    mgr.backBtnClick();
                                                }
                                            } else {
                                                ToastUtil.showMsg(mContext, strErr.toString());
                                            }
                                        } else {
                                            ToastUtil.showMsg(mContext, strErr.toString());
                                        }
                                    }
                                }
                            } else {
                                ToastUtil.showMsg(mContext, "该两种类型目前不支持互转!");
                            }
                        }
                    }
                }
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByName();
            }
        });
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                // Clearing the search box reruns the search with an empty key, which drops the
                // name condition but keeps the state filter.
                searchByName();
            }
        });
        view_sort_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeSortType();
            }
        });
        view_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon stays selected while the popup is open; the popup's dismiss listener
                // clears it.
                iv_filter.setSelected(true);
                showFilterPopWindow(view_filter);
            }
        });
    }

    public void setData(CloudServiceRoot serviceRoot, TaskBiz taskBiz4Prj, Gallery gallery) {
        // Clearing orgTaskPrj means the confirm button takes the cloud branch even if this manager
        // was used earlier for a project-to-project conversion.
        this.orgTaskPrj = null;
        this.serviceRoot = serviceRoot;
        this.gallery = gallery;
        mTaskBiz = taskBiz4Prj;
        // mTaskBiz must be non-null; its name becomes the title, with "" given as the fallback.
        tv_title.setText(StringUtil.getString(mTaskBiz.getName(), ""));

        if (prjList == null) {
            prjList = new ArrayList<>();
        } else {
            prjList.clear();
        }

        if (filterPrjList == null) {
            filterPrjList = new ArrayList<>();
        } else {
            filterPrjList.clear();
        }

        // The adapter is created once per layout lifetime, since destroyLayout nulls it; later
        // calls only notify it, and because filterPrjList was just cleared the list shows empty
        // until getPrjData refills it.
        if (prjAdapter == null) {
            prjAdapter = new SnapToTaskPrjAdapter();
            prjAdapter.setDatas(filterPrjList);
            prjAdapter.setOnClickListener(new SnapToTaskPrjAdapter.OnClickListener() {
                @Override
                public void onSelect(int position) {
                }
            });

            recyclerView.setAdapter(prjAdapter);
        } else {
            prjAdapter.notifyDataSetChanged();
        }
        // Refills prjList and refilters it, keeping the current state filter but not the typed
        // key.
        getPrjData();
    }

    public void setData(TaskBiz taskBiz4Prj, Gallery gallery) {
        // Both other sources are cleared so the confirm handler takes the gallery-only branch.
        this.serviceRoot = null;
        this.gallery = gallery;
        this.orgTaskPrj = null;
        mTaskBiz = taskBiz4Prj;
        tv_title.setText(StringUtil.getString(mTaskBiz.getName(), ""));

        if (prjList == null) {
            prjList = new ArrayList<>();
        } else {
            prjList.clear();
        }

        if (filterPrjList == null) {
            filterPrjList = new ArrayList<>();
        } else {
            filterPrjList.clear();
        }

        if (prjAdapter == null) {
            prjAdapter = new SnapToTaskPrjAdapter();
            prjAdapter.setDatas(filterPrjList);
            prjAdapter.setOnClickListener(new SnapToTaskPrjAdapter.OnClickListener() {
                @Override
                public void onSelect(int position) {
                }
            });

            recyclerView.setAdapter(prjAdapter);
        } else {
            prjAdapter.notifyDataSetChanged();
        }
        getPrjData();
    }

    /**
     * A non-null taskPrjOrg sends the confirm button to the project-to-project branch.
     */
    public void setData(TaskPrj taskPrjOrg, TaskBiz taskBiz4Prj, Gallery gallery) {
        // Apart from the sources assigned here, the steps match the two overloads above.
        this.serviceRoot = null;
        this.orgTaskPrj = taskPrjOrg;
        this.gallery = gallery;
        mTaskBiz = taskBiz4Prj;
        tv_title.setText(StringUtil.getString(mTaskBiz.getName(), ""));

        if (prjList == null) {
            prjList = new ArrayList<>();
        } else {
            prjList.clear();
        }

        if (filterPrjList == null) {
            filterPrjList = new ArrayList<>();
        } else {
            filterPrjList.clear();
        }

        if (prjAdapter == null) {
            prjAdapter = new SnapToTaskPrjAdapter();
            prjAdapter.setDatas(filterPrjList);
            prjAdapter.setOnClickListener(new SnapToTaskPrjAdapter.OnClickListener() {
                @Override
                public void onSelect(int position) {
                }
            });

            recyclerView.setAdapter(prjAdapter);
        } else {
            prjAdapter.notifyDataSetChanged();
        }
        getPrjData();
    }

    //构造全部任务状态筛选
    private void initStateData() {
        // Null after destroyLayout, so it is recreated; otherwise it is cleared so the entries
        // below are not added twice.
        if (stateList == null) {
            stateList = new ArrayList<>();
        } else {
            stateList.clear();
        }

        // State 9 is the catch-all entry that filterPrjData treats as no state filter; states 0, 1
        // and 2 take their labels from TaskPrj.getStateStr.
        TaskState state = new TaskState(9, "全部", false);
        stateList.add(state);


        state = new TaskState();
        state.setState(0);
        state.setStrState(TaskPrj.getStateStr(state.getState()));
        stateList.add(state);

        state = new TaskState();
        state.setState(1);
        state.setStrState(TaskPrj.getStateStr(state.getState()));
        stateList.add(state);

        state = new TaskState();
        state.setState(2);
        state.setStrState(TaskPrj.getStateStr(state.getState()));
        stateList.add(state);
        // No entry is current at first, so filtering starts with no state condition.
        currentState = null;
    }


    private void searchByName() {
        // The key is trimmed, so a key made only of spaces means no name filter.
        String key = et_searchkey.getText().toString().trim();
        filterPrjData(timeSortType, currentState, key);
    }

    //刷新任务方案列表显示
    public void getPrjData() {
        // Loads into prjList in place; on failure nothing is refiltered and the error is only
        // logged.
        if (GalleryDbManager.getInstance(mContext).getPrjsByBizIdFromDb(mTaskBiz.getId(), prjList, strErr)) {
            // An empty key is passed, so text still in the search box is not applied until the
            // next search.
            filterPrjData(timeSortType, currentState, "");
        } else {
            Log.e("haha", "getPrjData: " + strErr);
        }
    }

    //按照时间排序列表显示
    private void changeTimeSortType() {
        // Toggles between Desc and Asc and leaves any other value unchanged; the icon and the list
        // are then refreshed with the current state and key.
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
        }
        refreshTimeSortView();
        String key = et_searchkey.getText().toString().trim();
        filterPrjData(timeSortType, currentState, key);
    }

    private void refreshTimeSortView() {
        // Desc shows the drop icon, Asc the rise icon, and any other value the neutral sort icon.
        switch (timeSortType) {
            case Desc:
                iv_sort_time.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                iv_sort_time.setImageResource(R.mipmap.rise);
                break;
            default:
                iv_sort_time.setImageResource(R.mipmap.sort);
                break;
        }
    }

    //根据条件筛选记录
    private void filterPrjData(SortType sortType, TaskState state, String key) {
        // The list is rebuilt from prjList on each call, so conditions from earlier calls do not
        // pile up.
        filterPrjList.clear();
        for (TaskPrj prj : prjList) {
            // Projects with no records (tbNum 0) are never offered.
            if (prj.getTbNum() == 0) {
                continue;
            }
            if (state != null) {
                // State 9 lets every project through; with the state 1 entry chosen, for example,
                // a project in state 2 is skipped.
                if (state.getState() != 9 && prj.getState() != state.getState()) {
                    continue;
                }
            }
            if (!TextUtils.isEmpty(key)) {
                // A plain, case-sensitive substring match on the project name: key "ab" matches
                // the name "xaby" but not "XAB".
                if (!prj.getPrjName().contains(key)) {
                    continue;
                }
            }
            filterPrjList.add(prj);
        }

        //排序
        Collections.sort(filterPrjList, new Comparator<TaskPrj>() {
            @Override
            public int compare(TaskPrj o1, TaskPrj o2) {

                // Times compare as strings, character by character, so the order is chronological
                // only when all times share one fixed-width format; ascending order puts "10"
                // before "9". Collections.sort is stable, so equal times keep their database
                // order.
                String time1 = StringUtil.getString(o1.getAssignTime(), "");
                String time2 = StringUtil.getString(o2.getAssignTime(), "");
                if (sortType == SortType.Desc) {//降序
                    return time2.compareTo(time1);//降序
                } else {
                    return time1.compareTo(time2);//升序
                }
            }
        });
        // Runs even when the filtered list ends up empty, so the view clears.
        prjAdapter.notifyDataSetChanged();
    }

    //弹出筛选任务状态选择框
    private void showFilterPopWindow(View parentView) {
        // A new popup and state adapter are built on each opening, but both read the shared
        // stateList, so the chosen entry stays marked between openings.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);

        RecyclerView stateRecyclerView = contentView.findViewById(R.id.task_filter_state_recyclerview);
        stateRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        TaskPrjStateAdapter taskPrjAdapter = new TaskPrjStateAdapter(stateList);
        taskPrjAdapter.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the entry already selected only closes the popup. Otherwise the
                // selection becomes single, currentState is replaced and the list is refiltered
                // with the current key.
                if (stateList.get(position).isSel() == false) {

                    //更新button状态
                    for (TaskState state : stateList) {
                        state.setSel(false);
                    }
                    stateList.get(position).setSel(true);
                    taskPrjAdapter.notifyDataSetChanged();
                    currentState = stateList.get(position);
                    String key = et_searchkey.getText().toString().trim();
                    filterPrjData(timeSortType, currentState, key);
                }
                //关闭Popwindow
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 50);
            }
        });
        stateRecyclerView.setAdapter(taskPrjAdapter);

        // A tap on the popup's own content view closes it without changing the filter.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // An empty background drawable is set; older platform versions need a background before a
        // PopupWindow closes on an outside touch or back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow, parentView);
        // Attached after the popup is shown; it resets the filter icon that the opening click
        // selected.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_filter.setSelected(false);
            }
        });
    }

    //拷贝无人机记录，没有照片或视频时无需拷贝
    private boolean copyDrone(String orgPrjId, String destPrjId, StringBuffer strErr) {
        // An empty source id returns false, which both callers treat as a failed attachment and
        // stop on.
        if (TextUtils.isEmpty(orgPrjId)) {
            return false;
        }
        boolean existPic = false;
        List<Media> listMedias = new ArrayList<>();
        // Media are looked up by this.gallery's id, which is the same id both callers pass as
        // orgPrjId. If the lookup fails, existPic stays false and the method returns true, as if
        // there were nothing to copy.
        if (GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), listMedias, strErr)) {
            for (Media media : listMedias) {
                // Only media of type TYPE_2DFLY or TYPE_3DTITLE need drone results copied; any
                // other type is passed over.
                if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE) {
                    existPic = true;
                    break;
                }
            }
        }

        if (!existPic) {
            return true;
        }

        // The copy result is returned as is; on false the caller shows strErr and stops.
        return mApp.getSurveyLogic().copyFlyResults(orgPrjId, destPrjId, strErr);
    }
}
