/*
 * Lists the user's tasks for result submission and opens TaskSubmitActivity for the tapped task.
 * initTaskdata reads the list from the database with getMyTaskListFromDb(true, …) and sets a new
 * adapter on it. The list is loaded in onCreate and again in every onResume. The activity
 * registers with ActivityCollector on create and removes itself on destroy.
 */
package com.garralin.cloudquery_leader.wyjz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.adapter.TaskSubmitAdapter;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据提交界面
 * 显示任务
 */
public class DataSubmitActivity extends Activity
{
	private Context mContext;
	private SurveyApp mApp;
	
	private ListView task_sumbit_lv;
	private TextView tv_title;
	private View backView;
	private TaskSubmitAdapter taskSubmitAdapter;
	
	private List<Task> taskList = new ArrayList<>();
	private StringBuffer strErr = new StringBuffer();
	/**
	 * On a failed read it shows the error and returns, leaving any adapter already set. Each
	 * successful call installs a new adapter over taskList. Because onResume follows onCreate, the
	 * first launch reads the database twice.
	 */
	private void initTaskdata(){
		if (WyjzDbManager.getInstance(mContext) == null
				|| !WyjzDbManager.getInstance(mContext).getMyTaskListFromDb(true, taskList, strErr)) {
			ToastUtil.showMsg(this, "获取任务数据失败：" + strErr.toString());
			return;
		}
		taskSubmitAdapter = new TaskSubmitAdapter(taskList);
		task_sumbit_lv.setAdapter(taskSubmitAdapter);
	}
	
	private void initClick(){
		backView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// The handler reads taskList at tap time, so it uses whatever the latest load put in the
		// list.
		task_sumbit_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The task code and its display name from Common.getTaskShowName are passed as the
				// "taskcode" and "taskShowName" extras.
				Intent i = new Intent(mContext,TaskSubmitActivity.class);
				i.putExtra("taskcode", taskList.get(position).getCode());
				i.putExtra("taskShowName", Common.getTaskShowName(taskList.get(position)));
				mContext.startActivity(i);
			}
		});

	}

	private void initView(){
		backView = findViewById(R.id.title_back);
		tv_title = (TextView) findViewById(R.id.title_tv);
		task_sumbit_lv = (ListView) findViewById(R.id.task_sumbit_lv);
		
		tv_title.setText("成果提交");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_submit);
		ActivityCollector.addActivity(this);
		mContext = this;
		mApp = (SurveyApp) getApplication();
		// Views must be found before initClick and initTaskdata attach the listener and adapter to
		// them.
		initView();
		initClick();
		initTaskdata();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The list is reloaded each time the screen returns to the front, so it reflects the
		// current database contents.
		initTaskdata();
	}
}
