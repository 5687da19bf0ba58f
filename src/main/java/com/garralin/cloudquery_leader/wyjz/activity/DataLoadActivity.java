/*
 * Shows the tasks that can be loaded and lets the user open a load dialog for each one. initData
 * picks a source: with an online login and a network connection, initOnlineData2 first lists tasks
 * that already have mission data in the local database. It then asks the server on a background
 * thread for this user's task codes and merges the matching tasks in on the UI thread. Otherwise
 * initOfflineData reads the user's task list from the database. Two broadcast receivers reload the
 * list at once while the screen is visible, or set flags that onResume consumes later.
 */
package com.garralin.cloudquery_leader.wyjz.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.BaseDialog;
import com.garralin.cloudquery_leader.view.DataLoadDialog;
import com.garralin.cloudquery_leader.wyjz.adapter.DataLoadAdapter;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据加载界面
 */
public class DataLoadActivity extends BaseActivity {
    private static final int SERVER_NEW_AREA = 1;
    private static final int SERVER_CHECK_BGDC = 2;

	private ListView lv;
	private Context mContext;
	private SurveyApp mApp;

	private ProgressDialog mProgressDialog;
    /**
     * Set from the "fromTag" intent extra, which defaults to 0; only FROM_LOGIN changes what
     * leaving the screen does.
     */
    private int fromTag;
    public static final int FROM_LOGIN = 1; //从初始化界面跳转过来
    public static final int FROM_USER   = 2; //从用户界面跳转过来

	private DataLoadAdapter dataLoadAdapter;
	/**
	 * Rows shown in the list; the adapter is built on this same list instance, and every reload
	 * clears or refills it before calling updateData.
	 */
	private List<Task> taskList = new ArrayList<>();
    /**
     * Every task read from the database; it is the candidate set that local and server checks
     * filter into taskList.
     */
    private List<Task> allTaskList = new ArrayList<>();
    /**
     * Shared error buffer handed to every database and server call and appended to the failure
     * toasts.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Number of tasks initOnlineData has resolved, whether locally or by a server reply.
     */
    private AtomicInteger checkedTaskNum; //已检测的任务个数
    /**
     * Does nothing until every task has been checked. For example, with 3 tasks where 2 are found
     * locally and 1 waits on the server, the count is 2 and nothing is shown. The background job
     * then raises it to 3 and posts this call again. The first complete pass creates the adapter
     * and click handler; later passes only push the list.
     */
    private void checkAllTask() {
        if (checkedTaskNum.intValue() == allTaskList.size()){
            if (dataLoadAdapter == null){
                dataLoadAdapter = new DataLoadAdapter(taskList);
                lv.setAdapter(dataLoadAdapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // Each tap builds a fresh dialog bound to the tapped task.
                        final DataLoadDialog dataLoadDialog = new DataLoadDialog(mContext,
                                app);
                        dataLoadDialog.show();
                        dataLoadDialog.setTask(taskList.get(position));
                        dataLoadDialog.setOnTouchOutsideListener(new BaseDialog.OnTouchOutsideListener() {

                            @Override
                            public void onTouchOutside() {
                                dataLoadDialog.onTouchOutside();
                            }
                        });
                        dataLoadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Only a positive load time from the dialog updates the row; it is
                                // stored as a string and the adapter redraws.
                                if (dataLoadDialog.getLoatTime() > 0){
                                    taskList.get(position).setLoadTime(dataLoadDialog.getLoatTime()+"");
                                    dataLoadAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            }else{
                dataLoadAdapter.updateData(taskList);
            }
        }
    }
	private void initData(){
            // Both an online login and a live connection are needed to reach the server; failing
            // either falls back to the local database.
            if (app.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext))
                initOnlineData2(); //网络正常才去获取服务器的任务数据
            else
                initOfflineData();
	}
	
	private void initOfflineData(){
        // A missing database manager or a failed query clears the list, so a partial result is not
        // shown. The error is toasted, and the adapter is still set up, so the list appears empty.
        if (WyjzDbManager.getInstance(mContext) == null
                || !WyjzDbManager.getInstance(mContext).getMyTaskListFromDb(false, taskList, strErr)) {
            taskList.clear();
            ToastUtil.showMsg(mContext, "获取任务数据失败：" + strErr);
        }
        // The adapter and click handler are made once; later reloads reuse them and just push the
        // refilled list.
        if (dataLoadAdapter == null) {
            dataLoadAdapter = new DataLoadAdapter(taskList);
            lv.setAdapter(dataLoadAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    final DataLoadDialog dataLoadDialog = new DataLoadDialog(mContext,
                            app);
                    dataLoadDialog.show();
                    dataLoadDialog.setTask(taskList.get(position));
                    dataLoadDialog.setOnTouchOutsideListener(new BaseDialog.OnTouchOutsideListener() {

                        @Override
                        public void onTouchOutside() {
                            dataLoadDialog.onTouchOutside();
                        }
                    });
                    dataLoadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (dataLoadDialog.getLoatTime() > 0) {
                                taskList.get(position).setLoadTime(dataLoadDialog.getLoatTime() + "");
                                dataLoadAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }else{
            dataLoadAdapter.updateData(taskList);
        }
	}
	
	/**
	 * Checks each task locally and falls back to one server query per task that has no local
	 * mission data.
	 */
	private void initOnlineData(){
		//从数据库中获取任务数据
		if (WyjzDbManager.getInstance(mContext) == null
					|| !WyjzDbManager.getInstance(mContext).getTaskListFromDb(allTaskList, strErr)) {
			allTaskList.clear();
			ToastUtil.showMsg(mContext, "获取任务数据失败：" + strErr);
		}

		//将数据库中有任务数据的任务显示出来
        taskList.clear();
        // The counter restarts at 0 on each call so checkAllTask compares against this pass only.
        checkedTaskNum = new AtomicInteger(0);

        //检测每个任务数据库中是否有任务数据
        for (int i=0;i<allTaskList.size();i++){
            if (WyjzDbManager.getInstance(mContext) != null
                    && WyjzDbManager.getInstance(mContext).hasMyTaskMissionInDb(allTaskList.get(i).getCode(), strErr) > 0) {
                taskList.add(allTaskList.get(i));
                checkedTaskNum.getAndIncrement();
            }else{
                //若数据库中没有数据，则查服务器
                final int finalI = i;
                // Each background job raises the counter even when the server reports no mission,
                // so the count can reach allTaskList.size().
                ThreadUtil.runOnSubThreadC(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mApp.getSurveyLogic().hasMyTaskMissionFromServer(
                                allTaskList.get(finalI)
                                        .getCode(), strErr) > 0) {
                            taskList.add(allTaskList.get(finalI));
                        }

                        checkedTaskNum.getAndIncrement();

                        ThreadUtil.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                checkAllTask();
                            }
                        });
                    }
                });
            }
        }
        // Covers the case where no server job was started: if every task was found locally, or the
        // list is empty (0 equals 0), the list is shown now.
        checkAllTask();
	}

    /***
     * 从服务器查询我的任务
     */
    private void initOnlineData2() {
        //从数据库中获取任务数据
        if (WyjzDbManager.getInstance(mContext) == null ||
                !WyjzDbManager.getInstance(mContext).getTaskListFromDb(allTaskList, strErr)) {
            // On failure allTaskList is emptied, so neither the local check nor the server
            // matching finds anything.
            allTaskList.clear();
            ToastUtil.showMsg(mContext, "获取任务数据失败：" + strErr);
        }

        //将数据库中有任务数据的任务显示出来
        taskList.clear();

        //检测每个任务数据库中是否有任务数据
        for (int i=0;i<allTaskList.size();i++){
            // This first pass gives an immediate list from local data before the server answers.
            if (WyjzDbManager.getInstance(mContext) != null
                    && WyjzDbManager.getInstance(mContext).hasMyTaskMissionInDb(allTaskList.get(i).getCode(), strErr) > 0) {
                taskList.add(allTaskList.get(i));
            }
        }

        // Only an existing adapter is refreshed here; on the first load it is created after the
        // server reply.
        if (dataLoadAdapter != null) {
            dataLoadAdapter.updateData(taskList);
        }

        //服务器查询我的任务
        final List<String> serverTaskcodes = new ArrayList<>();
        // The background thread matches codes against this copy of allTaskList.
        final List<Task> checkTasks = new ArrayList<>(allTaskList);
        // Filled on the background thread and only merged into taskList on the UI thread.
        final List<Task> serverTasks = new ArrayList<>();
        ThreadUtil.runOnSubThreadC(new Runnable(){
            @Override
            public void run(){
                // Server codes that match no task in allTaskList are dropped. A task already added
                // from the local database is not added twice. If this query returns false, the
                // local tasks are still shown and the error is reported.
                final boolean serverOk = mApp.getSurveyLogic().getMyTaskFromServer(serverTaskcodes, strErr);
                if (serverOk){
                    // Each server code is compared with every task code. For example, codes "A"
                    // and "C" against tasks A and B add only A.
                    for (String taskcode : serverTaskcodes){
                        for (int i=0;i<checkTasks.size();i++){
                            if (checkTasks.get(i).getCode().equals(taskcode)){
                                serverTasks.add(checkTasks.get(i));
                            }
                        }
                    }
                }
                    // The toast and all list and adapter changes run on the UI thread, whether or
                    // not the query succeeded.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!serverOk) {
                                ToastUtil.showMsg(mContext, "获取任务数据失败：" + strErr);
                            }
                            for (Task task : serverTasks) {
                                // List.contains compares with Task.equals, so a task already added
                                // from local data appears once.
                                if (!taskList.contains(task)) {
                                    taskList.add(task);
                                }
                            }
                            if (dataLoadAdapter == null) {
                                dataLoadAdapter = new DataLoadAdapter(taskList);
                                lv.setAdapter(dataLoadAdapter);
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                        final DataLoadDialog dataLoadDialog = new DataLoadDialog(mContext,
                                                app);
                                        dataLoadDialog.show();
                                        dataLoadDialog.setTask(taskList.get(position));
                                        dataLoadDialog.setOnTouchOutsideListener(new BaseDialog.OnTouchOutsideListener() {

                                            @Override
                                            public void onTouchOutside() {
                                                dataLoadDialog.onTouchOutside();
                                            }
                                        });
                                        dataLoadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dataLoadDialog.getLoatTime() > 0) {
                                                    taskList.get(position).setLoadTime(dataLoadDialog.getLoatTime() + "");
                                                    dataLoadAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                dataLoadAdapter.updateData(taskList);
                            }
                        }
                    });
            }
        });
    }
	
	private void initView(){
		setTitle("任务加载");
		lv = (ListView) findViewById(R.id.activity_dataload_lv);
		// Same behaviour as onBackPressed: from the login flow MainActivity is started before this
		// screen finishes.
		m_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (fromTag == FROM_LOGIN){
                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                }
				finish();
			}
		});
	}

	//监测是否有加载任务记录。
	private boolean mMissionLoaded = false;
	//监测是否分配了新的任务
	private boolean mHasNewMission = false;
	//当前界面是否可见
	private boolean mIsVisible = false;
	/**
	 * Reloads at once when visible and clears its flag; otherwise the flag stays set for onResume.
	 */
	private class MissionLoadBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			mMissionLoaded = true;
			if (mIsVisible){
				initData();
				mMissionLoaded = false;
			}
		}
		
	}

	/**
	 * 管理新任务
	 */
	private class MissionNewBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {//管理新任务
			mHasNewMission = true;
			if (mIsVisible){
				initData();
				mHasNewMission = false;
			}
		}

	}
	
	private MissionLoadBroadcast mMissionLoadBroadcast;
	private MissionNewBroadcast mMissionNewBroadcast;
	/**
	 * Receivers live from onCreate to onDestroy, so they also fire while the screen is paused; the
	 * visibility flag and pending flags handle that case.
	 */
	private void initBroadcast(){
		mMissionLoadBroadcast = new MissionLoadBroadcast();
		registerReceiver(mMissionLoadBroadcast, new IntentFilter("mission.load"));
		mMissionNewBroadcast = new MissionNewBroadcast();
		registerReceiver(mMissionNewBroadcast, new IntentFilter("mission.new"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_load);
		mContext = this;
		mApp = (SurveyApp) getApplication();
        Intent intent = getIntent();
        // Any value other than FROM_LOGIN, including the default 0, makes back simply finish.
        fromTag = intent.getIntExtra("fromTag", 0);
		mProgressDialog = new ProgressDialog(this);
		Common.SetProgressDialog(mProgressDialog, 0);
		initView();
		initBroadcast();
		// initView must run first because the load paths use lv and set its adapter.
		initData();
	}

	@Override
	protected void onDestroy() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// Each receiver is unregistered once and nulled, matching the registrations in
		// initBroadcast.
		if (mMissionLoadBroadcast != null){
			unregisterReceiver(mMissionLoadBroadcast);
			mMissionLoadBroadcast = null;
		}
		if (mMissionNewBroadcast != null){
			unregisterReceiver(mMissionNewBroadcast);
			mMissionNewBroadcast = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mIsVisible = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		mIsVisible = true;
		// Either pending flag causes a single reload, and both are cleared afterwards.
		if (mMissionLoaded || mHasNewMission) {
			initData();
			mMissionLoaded = false;
			mHasNewMission = false;
		}
		super.onResume();
	}

    @Override
    public void onBackPressed() {
        if (fromTag == FROM_LOGIN){
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
