/*
 * Shows a task data loading screen with a title, a back button and a vertical list of business
 * entries read from the gallery database. addLayout builds the view on first use through initUI,
 * which also creates the adapter, and then attaches it to the container. showLayout attaches the
 * view before calling initData because initData needs that adapter. destroyLayout drops the view
 * and the adapter, so the next addLayout rebuilds both.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskLoadAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务数据加载ui管理
 */
public class DailyTaskLoadMgr extends BaseUIMgr {
	private ViewGroup mDailyTaskLoadLayout;
	/**
	 * The adapter wraps this same list instance, so it is cleared and refilled in place and then
	 * the adapter is notified.
	 */
	private List<BizRoot> bizList = new ArrayList<>();//用于显示的业务列表
	/**
	 * Passed to the database read; its text is shown as a toast when that read returns false.
	 */
	private StringBuffer strErr = new StringBuffer();
	private View backView;
	private TextView tv_title;
	private RecyclerView recyclerView;
	private TaskLoadAdapter adapter;

	public DailyTaskLoadMgr(Context context, ViewGroup uiContainer, UIManager uiManager) {
		super(context, uiContainer, uiManager);
	}

	/**
	 * If the read fails, this returns early and the previously shown entries stay as they are.
	 */
	private void initData(){
		List<TaskBiz> list=new ArrayList<>();
		if(!GalleryDbManager.getInstance(mContext).getBizsFromDb(list,strErr)){
			ToastUtil.showMsg(mContext,strErr.toString());
			return;
		}
		bizList.clear();
		// Entries with id "1" are dropped only when their task count is zero. For example, entries
		// ("1", 0), ("1", 3) and ("2", 0) leave only the last two.
		for(TaskBiz biz:list){
			if("1".equals(biz.getId())){
				if(biz.getNumAll()==0){
					//业务id为1且任务数为0时，跳过
				}else{
					bizList.add(biz);
				}
			}else {
				bizList.add(biz);
			}
		}
		adapter.notifyDataSetChanged();
	}
	private void initRecycler(){
		// Empties the list before the new adapter takes it, so the rebuilt view starts with no
		// rows.
		bizList.clear();
		adapter = new TaskLoadAdapter(bizList);
		adapter.setOnItemClickListener(new TaskLoadAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {

			}

			@Override
			public void onChildItemClick(TaskBiz bizRoot, TaskPrj biz) {

			}

		});
		recyclerView.setAdapter(adapter);
	}

	private void initUI() {
		// Inflated without a parent; addLayout supplies full-size layout params when it attaches
		// the view.
		mDailyTaskLoadLayout = (ViewGroup) mInflater.inflate(R.layout.task_load_layout, null);
		backView = mDailyTaskLoadLayout.findViewById(R.id.title_back);
		tv_title=mDailyTaskLoadLayout.findViewById(R.id.title_tv);
		recyclerView = mDailyTaskLoadLayout.findViewById(R.id.task_load_recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));

		tv_title.setText("任务数据加载");
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});
		initRecycler();
	}

	@Override
	public void showLayout() {
		super.showLayout();
		addLayout();
		initData();
	}

	@Override
	public void showLayoutFromStack() {
		// Re-attaches the view without reloading, so the last loaded entries are shown again.
		addLayout();
	}

	@Override
	public void backBtnClick() {
		destroyLayout();
		super.backBtnClick();
	}

	@Override
	public void hiddenLayout() {
		// Hiding keeps the view attached and its data loaded.
		if (null != mDailyTaskLoadLayout) {
			mDailyTaskLoadLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void destroyLayout() {
		if (null != mDailyTaskLoadLayout) {
			mUiContainer.removeView(mDailyTaskLoadLayout);
			mDailyTaskLoadLayout = null;
		}
		bizList.clear();
		adapter=null;
	}

	@Override
	protected void addLayout() {
		// Attaches the view if it is not already in the container, building it first if needed; an
		// attached view is only made visible again.
		if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskLoadLayout)) {
			if (null == mDailyTaskLoadLayout) {
				initUI();
			}

			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(mDailyTaskLoadLayout, param);
		} else {
			mDailyTaskLoadLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean isVisible() {
		return (null != mDailyTaskLoadLayout && mDailyTaskLoadLayout
				.getVisibility() == View.VISIBLE);
	}
}
