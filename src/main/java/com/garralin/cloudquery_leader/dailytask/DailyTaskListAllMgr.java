/*
 * Shows a searchable vertical list of business entries loaded from the local gallery database, and
 * opens the next task screen when one is tapped. showLayout adds or inflates the view first and
 * then runs initData, which builds the two lists and the adapter and loads rows through
 * getAllBizData. bizList keeps every loaded entry, while showBizList is the list the adapter
 * draws; searchByName refills showBizList from bizList. destroyLayout nulls the view, both lists
 * and the adapter, so the next showLayout rebuilds all of them.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskHAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import java.util.ArrayList;
import java.util.List;

public class DailyTaskListAllMgr extends BaseUIMgr {
    private ViewGroup mDailyTaskListAllLayout;//加载baseui布局

    private View backView;
    private TextView tv_title;
    private GwEditText et_searchkey;
    private TextView tv_search;
    private RecyclerView recyclerView;

    private TaskHAdapter taskAdapter;
    /**
     * Every row loaded by getAllBizData, minus the filtered ones; searchByName reads from this
     * list and never changes it.
     */
    private List<TaskBiz> bizList;

    /**
     * The adapter keeps this exact list object, so loading and searching clear and refill it in
     * place instead of assigning a new list.
     */
    private List<TaskBiz> showBizList = new ArrayList<>();

    /**
     * Error text buffer that the database calls fill, shared by every load in this class and shown
     * in a toast when a call fails.
     */
    private StringBuffer strErr = new StringBuffer();

    public DailyTaskListAllMgr(Context context, ViewGroup uiContainer, UIManager uiManager) {
        super(context, uiContainer, uiManager);
    }

    /**
     * 获取所有业务数据
     */
    private void getAllBizData() {
        // If the database call fails, the error is shown but the method goes on, so the screen
        // lists whatever was put into bizs.
        List<TaskBiz> bizs = new ArrayList<>();
        if(!GalleryDbManager.getInstance(mContext).getBizsFromDb(bizs,strErr)) {
            ToastUtil.showMsg(mContext, strErr.toString());
        }
        bizList.clear();
        for(TaskBiz biz : bizs) {
            //过滤掉无任务任务数的
            if("1".equals(biz.getId())&&biz.getNumAll()==0){
                continue;
            }
            bizList.add(biz);
        }
        // Resets the shown list to the full set, so a filter left from an earlier search is
        // cleared on each load.
        showBizList.clear();
        showBizList.addAll(bizList);
        taskAdapter.notifyDataSetChanged();
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchByName();
            }
        });
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchByName();
            }
        });
    }

    private void initData() {
        // destroyLayout sets these to null, so they are created again here on the next showLayout.
        if(bizList == null) {
            bizList = new ArrayList<>();
        }else{
            bizList.clear();
        }
        if(showBizList == null) {
            showBizList = new ArrayList<>();
        }else{
            showBizList.clear();
        }
        if(taskAdapter == null) {
            // A new adapter is made only after destroyLayout; otherwise the old adapter, still
            // bound to the same showBizList, is just told to refresh.
            taskAdapter = new TaskHAdapter(showBizList);
            taskAdapter.setOnItemClickListener(new TaskHAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The list is hidden only when the next screen opens, so it stays visible
                    // when one of the returns below is taken.
                    if(showBizList.get(position).getType()==0) {
                        List<TaskPrj> prjs = new ArrayList<>();
                        if(!GalleryDbManager.getInstance(mContext).getPrjsByBizIdFromDb(showBizList.get(position).getId(), prjs, strErr)) {
                            ToastUtil.showMsg(mContext, strErr.toString());
                            return;
                        }
                        if(CollectionUtil.isEmpty(prjs)) {
                            ToastUtil.showMsg(mContext,"数据有问题");
                            return;
                        }
                        hiddenLayout();
                        mUiMgr.getDailyTaskTbListMgr().showLayout();
                        mUiMgr.getDailyTaskTbListMgr().setData(showBizList.get(position),prjs.get(0),new FilterBean());
                    }else {
                        hiddenLayout();
                        mUiMgr.getDailyTaskPrjListMgr().showLayout();
                        mUiMgr.getDailyTaskPrjListMgr().setData(showBizList.get(position),null);
                    }
                    // The bizId broadcast is sent only after a screen switch; both early returns
                    // above skip it.
                    Intent intentBiz = new Intent("current.biz.change");
                    intentBiz.putExtra("bizId",showBizList.get(position).getId());
                    mContext.sendBroadcast(intentBiz);
                }
            });
            recyclerView.setAdapter(taskAdapter);
        }else{
            taskAdapter.notifyDataSetChanged();
        }

        // Runs last because it fills bizList and showBizList and notifies taskAdapter, and all
        // three must exist by then.
        getAllBizData();
    }

    private void initUI() {
        // Called only from addLayout when no layout exists yet, so the views and click listeners
        // are set up once for each layout instance.
        mDailyTaskListAllLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_list_all_layout, null);
        backView = mDailyTaskListAllLayout.findViewById(R.id.title_back);
        tv_title = mDailyTaskListAllLayout.findViewById(R.id.title_tv);
        et_searchkey = mDailyTaskListAllLayout.findViewById(R.id.task_list_all_et_key);
        tv_search = mDailyTaskListAllLayout.findViewById(R.id.task_list_all_tv_search);
        recyclerView = mDailyTaskListAllLayout.findViewById(R.id.task_list_all_recyclerview);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager2);

        initClick();

        tv_title.setText("我的日常任务");
    }

    private void searchByName(){
        showBizList.clear();
        // Matching is a plain substring test on the name, so it is case-sensitive: key "ab"
        // matches "xaby" but not "AB"; a blank key shows every entry again.
        String keyStr = et_searchkey.getText().toString().trim();
        if(TextUtils.isEmpty(keyStr)) {
            showBizList.addAll(bizList);
        }else{
            for(TaskBiz biz : bizList) {
                // Entries with an empty or null name never match a non-empty key.
                if(!TextUtils.isEmpty(biz.getName())&&biz.getName().contains(keyStr)) {
                    showBizList.add(biz);
                }
            }
        }
        taskAdapter.notifyDataSetChanged();
    }

    @Override
    protected void addLayout() {
        // Adds the layout only when it is not yet in the container; when it is already there, it
        // is just made visible again.
        if(!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskListAllLayout)){
            if(mDailyTaskListAllLayout==null){
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskListAllLayout, params);
        }else {
            mDailyTaskListAllLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        //删除视图
        destroyLayout();
        // The layout is destroyed before the base back handling runs, so this screen is fully
        // rebuilt the next time it opens.
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (mDailyTaskListAllLayout != null) {
            mUiContainer.removeView(mDailyTaskListAllLayout);
            mDailyTaskListAllLayout = null;
        }
        bizList = null;
        showBizList = null;
        taskAdapter = null;
    }

    @Override
    public void hiddenLayout() {
        if (mDailyTaskListAllLayout!=null){
            mDailyTaskListAllLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return mDailyTaskListAllLayout != null
                && mDailyTaskListAllLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        //添加自己视图，添加主布局视图
        addLayout();
        // Must run after addLayout, because initData sets the adapter on recyclerView and initUI
        // creates recyclerView inside addLayout.
        initData();
    }

    @Override
    public void showLayoutFromStack() {
        //添加自己视图，添加主布局视图
        addLayout();
    }
}
