/*
 * Shows the projects of one task business as a searchable, sortable list with a state filter
 * popup, drawn inside the shared UI container. addLayout builds the views once through initUI,
 * which also fills the state options and registers two receivers. setData then stores the business
 * and an optional preselected state, resets the lists and the adapter, and loads every project of
 * the business from GalleryDbManager into prjList. filterPrjData rebuilds filterPrjList from
 * prjList using the state and the name key, sorts it by assign time, and that list is what the
 * adapter shows. Because setData uses views that initUI creates, showLayout must run before
 * setData. destroyLayout unregisters the receivers and drops the data.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskPrjAdapter;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class DailyTaskPrjListMgr extends BaseUIMgr {
    /**
     * Starting sort order, and the order that destroyLayout restores.
     */
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;//倒序

    private ViewGroup mDailyTaskPrjListLayout;

    private View backView;
    private TextView tv_title;
    private GwEditText et_searchkey;
    private TextView tv_search;
    private View view_sort_time;//时间
    private TextView tv_sort_time;
    private ImageView iv_sort_time;
    private View view_filter;//筛选
    private ImageView iv_filter;
    private TextView tv_filter;
    private RecyclerView recyclerView;
    private View view_add, view_upload;

    /**
     * Every project loaded for the current business. It is null until setData first runs, and null
     * again after destroyLayout.
     */
    private List<TaskPrj> prjList;
    /**
     * The adapter holds this exact list object. For that reason it is cleared and refilled in
     * place rather than replaced, and item positions index into it.
     */
    private List<TaskPrj> filterPrjList = new ArrayList<>();

    /**
     * Filter options for the popup. destroyLayout nulls this list and initStateData rebuilds it.
     */
    private List<TaskState> stateList = new ArrayList<>();

    private TaskPrjAdapter prjAdapter;

    private SortType timeSortType = DEF_TIME_SORTTYPE;
    /**
     * A null state means no state filter, which filterPrjData handles the same way as the
     * catch-all state 9.
     */
    private TaskState currentState;

    /**
     * Passed to the database query and written to the log when the query fails.
     */
    private StringBuffer strErr = new StringBuffer();

    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;

    private TaskBiz mTaskBiz;

    public DailyTaskPrjListMgr(Context context, ViewGroup uiContainer, UIManager uiMgr) {
        super(context, uiContainer, uiMgr);
    }

    @Override
    public void backBtnClick() {
        // The whole view and its receivers are discarded on back, so the next showLayout rebuilds
        // the UI through initUI.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (mDailyTaskPrjListLayout != null) {
            mUiContainer.removeView(mDailyTaskPrjListLayout);
            mDailyTaskPrjListLayout = null;
        }

        // The receivers are registered on mContext, which outlives this layout, so they are
        // removed here together with the view.
        unregistBroadcast();

        mTaskBiz = null;
        prjList = null;
        prjAdapter = null;
        // Resetting the sort order and the selection makes a rebuilt screen start from the default
        // state. filterPrjList is kept and cleared later in setData.
        timeSortType = DEF_TIME_SORTTYPE;
        currentState = null;
        stateList = null;
    }

    private void initUI() {
        // Inflated without a parent; addLayout attaches it with MATCH_PARENT params.
        mDailyTaskPrjListLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_prj_list_layout, null);
        backView = mDailyTaskPrjListLayout.findViewById(R.id.title_back);
        tv_title = mDailyTaskPrjListLayout.findViewById(R.id.title_tv);
        et_searchkey = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_et_key);
        tv_search = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_tv_search);
        view_sort_time = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time);
        tv_sort_time = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time_tv);
        iv_sort_time = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time_iv);
        view_filter = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_filter);
        iv_filter = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_filter_iv);
        tv_filter = mDailyTaskPrjListLayout.findViewById(R.id.tv_filter);
        recyclerView = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        view_add = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_bottom_add);
        view_upload = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_bottom_upload);

        // Makes the sort arrow match timeSortType before any data is shown.
        refreshTimeSortView();

        initClick();
        initStateData();
        initBroadcast();
    }

    /**
     * Each receiver is created and registered only while its field is null, so repeated calls
     * never register twice. unregistBroadcast sets both fields back to null.
     */
    private void initBroadcast() {
        //上传广播
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new TaskUploadBroadcastReceiver();
            mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));
        }

        //任务变更广播
        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new TaskAddBroadcastReceiver();
            mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
        }
    }

    private void initStateData() {
        if (stateList == null) {
            stateList = new ArrayList<>();
        } else {
            stateList.clear();
        }

        // State 9 is the catch-all entry. filterPrjData lets every project through for it, exactly
        // as for a null state.
        TaskState state = new TaskState(9, "全部", false);
        stateList.add(state);
        // States 0, 1 and 2 take their labels from TaskPrj.getStateStr, and none of them starts
        // selected.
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

        // This runs inside initUI during addLayout, so it clears any selection. A state passed to
        // a later setData call is then applied on top.
        currentState = null;
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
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
                // The icon stays highlighted while the popup is open. onDismiss clears it again.
                iv_filter.setSelected(true);
                showFilterPopWindow(view_filter);
            }
        });

        //添加项目
        view_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new project gets a random UUID, the current business id and ori 1, and then
                // goes to the add screen. This needs mTaskBiz to have been set by setData.
                TaskPrj prj = new TaskPrj();
                prj.setId(UUID.randomUUID().toString());
                prj.setBizId(mTaskBiz.getId());
                prj.setUserid(mApp.getUserID());
                prj.setOri(1);
                mUiMgr.getDailyTaskPrjAddMgr().showLayout(prj);
            }
        });

        view_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 14 is sent both as an extra and as the result code. The cast
                // requires mContext to be a MainActivity.
                Intent intent = new Intent(mContext, TaskUploadActivity.class);
                intent.putExtra("request_code", 14);
                intent.putExtra("bizId", mTaskBiz.getId());
                ((MainActivity)mContext).startActivityForResult(intent, 14);
            }
        });
    }

    //名称查询
    private void searchByName() {
        // Reuses the current sort order and state. An empty key after trimming turns off the name
        // filter.
        filterPrjData(timeSortType, currentState, et_searchkey.getText().toString().trim());
    }

    //筛选弹框
    private void showFilterPopWindow(View anchorView) {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);
        RecyclerView rv = popupView.findViewById(R.id.task_filter_state_recyclerview);
        rv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        // The popup fills the screen and is focusable. A tap on popupView outside the list
        // dismisses it through the click listener set below.
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        TaskPrjStateAdapter stateAdapter = new TaskPrjStateAdapter(stateList);
        stateAdapter.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only one entry can be selected at a time. Tapping the entry that is already
                // selected does not refilter, but it still closes the popup.
                if (!stateList.get(position).isSel()) {
                    for (TaskState state: stateList) {
                        state.setSel(false);
                    }
                    stateList.get(position).setSel(true);
                    stateAdapter.notifyDataSetChanged();

                    currentState = stateList.get(position);
                    filterPrjData(timeSortType, currentState, et_searchkey.getText().toString().trim());
                }

                // Closes the popup 50 ms after any tap on an entry.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 50);
            }
        });
        rv.setAdapter(stateAdapter);

        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // 设置好参数之后再show
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        PopupWindowUtil.showAsDropDown(popupWindow, anchorView);

        // Registered after showing; it only has to exist by the time the popup is dismissed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复筛选按钮状态
                iv_filter.setSelected(false);
                tv_filter.setText("筛选");
                tv_filter.setTextColor(Color.parseColor("#333333"));

                // Any selected entry, the catch-all one included, switches the label to the active
                // text and colour. For example, choosing state 9 marks it selected, so the label
                // turns orange even though every project is shown.
                for (TaskState state: stateList) {
                    if (state.isSel()) {
                        tv_filter.setText("有筛选");
                        tv_filter.setTextColor(Color.parseColor("#DD590F"));
                        break;
                    }
                }
            }
        });
    }

    /**
     * The state may be null. It is matched to stateList by state number, not by object identity.
     */
    public void setData(TaskBiz taskBiz, TaskState state) {
        mTaskBiz = taskBiz;
        currentState = state;

        tv_title.setText(StringUtil.getString(taskBiz.getName(), ""));

        if (currentState != null) {
            if (CollectionUtil.isNotEmpty(stateList)) {
                for (TaskState ts : stateList) {
                    if (ts.getState() == currentState.getState()) {
                        ts.setSel(true);
                    } else {
                        ts.setSel(false);
                    }
                }

                // Only the colour changes here; the label text is updated the next time the popup
                // is dismissed.
                tv_filter.setTextColor(Color.parseColor("#DD590F"));
            }
        }

        if (mTaskBiz.canAddPrj()) {
            view_add.setVisibility(View.VISIBLE);
        } else {
            view_add.setVisibility(View.GONE);//隐藏添加按钮
        }

        // Lists are cleared rather than replaced, so the adapter keeps pointing at filterPrjList.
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

        // The adapter is created once per view lifetime. destroyLayout nulls it, so a rebuilt
        // RecyclerView gets a new one.
        if (prjAdapter == null) {
            prjAdapter = new TaskPrjAdapter(filterPrjList);
            prjAdapter.setOnItemClickListener(new TaskPrjAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // This screen is only hidden, not destroyed, so its data and receivers remain
                    // when the table list opens. The position indexes the filtered, sorted list.
                    hiddenLayout();
                    mUiMgr.getDailyTaskTbListMgr().showLayout();
                    mUiMgr.getDailyTaskTbListMgr().setData(mTaskBiz, filterPrjList.get(position), new FilterBean());
                }

                @Override
                public void onItemProInfoClick(int position) {
                }
            });
            recyclerView.setAdapter(prjAdapter);
        } else {
            prjAdapter.notifyDataSetChanged();
        }

        getPrjData();
    }

    public void getPrjData() {
        // The query fills prjList. On failure it logs strErr and returns without refiltering, so
        // the list keeps its previous contents.
        if (!GalleryDbManager.getInstance(mContext).getPrjsByBizIdFromDb(mTaskBiz.getId(), prjList, strErr)) {
            Log.e("haha", "getPrjData: " + strErr);
            return;
        }
        // Filters with an empty key, so after a reload any text left in the search box is ignored
        // until search is pressed again.
        filterPrjData(timeSortType, currentState, "");
    }

    private void filterPrjData(final SortType sortType, TaskState state, String key) {
        filterPrjList.clear();

        for (TaskPrj prj: prjList) {
            // Projects whose getTbNum is 0 are never listed.
            if (prj.getTbNum() == 0) {
                continue;
            }

            // For example, with state 1 selected, a project in state 2 is skipped, while a null
            // state or state 9 accepts it.
            if (state == null || state.getState() == 9 || prj.getState() == state.getState()) {
                if (!TextUtils.isEmpty(key)) {
                    // Plain substring match, case-sensitive; for example, the key "ab" matches
                    // "xaby".
                    if (prj.getPrjName().contains(key)) {
                        filterPrjList.add(prj);
                    }
                } else {
                    filterPrjList.add(prj);
                }
            }
        }

        // Compares assign times as strings. A null time becomes "", which sorts last in Desc and
        // first in Asc.
        Collections.sort(filterPrjList, new Comparator<TaskPrj>() {
            @Override
            public int compare(TaskPrj o1, TaskPrj o2) {
                String t1 = StringUtil.getString(o1.getAssignTime(), "");
                String t2 = StringUtil.getString(o2.getAssignTime(), "");

                if (sortType == SortType.Desc) {
                    return t2.compareTo(t1);
                } else {
                    return t1.compareTo(t2);
                }
            }
        });

        prjAdapter.notifyDataSetChanged();
    }

    private void changeTimeSortType() {
        // Toggles between Desc and Asc; any other value is left unchanged.
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
        }

        refreshTimeSortView();
        filterPrjData(timeSortType, currentState, et_searchkey.getText().toString().trim());
    }

    private void refreshTimeSortView() {
        // Arrow down for Desc, arrow up for Asc, and a neutral icon otherwise.
        switch (timeSortType) {
            case Desc://降序
                iv_sort_time.setImageResource(R.mipmap.drop);
                break;
            case Asc://升序
                iv_sort_time.setImageResource(R.mipmap.rise);
                break;
            default:
                iv_sort_time.setImageResource(R.mipmap.sort);
                break;
        }
    }

    private void unregistBroadcast() {
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }

        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
    }

    /**
     * Reloads only when the intent's "bizid" extra equals the shown business id. Intents without
     * that extra, or sent while no business is set, are ignored.
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if (bizId == null) return;

            if (mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)) {
                refreshData();
            }
        }
    }

    /**
     * Same check as the upload receiver, but it listens for "task.change".
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if (bizId == null) return;

            if (mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)) {
                refreshData();
            }
        }
    }

    /**
     * A reload does not reset the sort order or the selected state; getPrjData reapplies both.
     */
    public void refreshData() {
        getPrjData();
    }

    @Override
    public void showLayout() {
        // showLayoutFromStack skips super.showLayout and only reattaches or reveals the view.
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    @Override
    protected void addLayout() {
        // When the view is not attached, it is built if needed and then added. When it is already
        // attached, having been hidden by hiddenLayout, it is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskPrjListLayout)) {
            if (mDailyTaskPrjListLayout == null) {
                initUI();
            }

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskPrjListLayout, lp);
        }else {
            mDailyTaskPrjListLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hiddenLayout() {
        // Unlike destroyLayout, hiding keeps the data, the adapter and the receivers.
        if (mDailyTaskPrjListLayout != null) {
            mDailyTaskPrjListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return mDailyTaskPrjListLayout != null
                && mDailyTaskPrjListLayout.getVisibility() == View.VISIBLE;
    }
}
