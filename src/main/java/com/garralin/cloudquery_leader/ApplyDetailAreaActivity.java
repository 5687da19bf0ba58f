/*
 * Shows two collapsible lists of task entries and returns the one the user picks to the calling
 * activity. onCreate sets up the views, and initView binds one adapter to bizList and one to
 * webbizList and starts the first load. initWebData then starts the second load. Each load fetches
 * entries through the app's survey logic on a worker thread and applies them on the UI thread.
 * Tapping an entry in either list clears the selection in the other list and looks up the entry's
 * task level. On success it returns that level and the entry as RESULT_OK extras and finishes.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.adapter.LocalRwmcAdapter;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ApplyDetailAreaActivity extends Activity {
	private View
			back,
			myrw,
			loadrw;
	private RecyclerView
			webRwmcRecycler,
			localRwqRecycler;
	private LocalRwmcAdapter
			webRwmcAdapter,
			localRwmcAdapter;
	/**
	 * Backing list of localRwmcAdapter, which holds this same reference. initLocalData appends to
	 * it, so the adapter sees the new rows after notifyDataSetChanged.
	 */
	private List<BizRoot> bizList = new ArrayList<>();
	/**
	 * Backing list of webRwmcAdapter, filled by initWebData in the same way.
	 */
	private List<BizRoot> webbizList = new ArrayList<>();
	private SurveyApp app;
	private Context mContext;
	/**
	 * One error buffer is passed to every survey-logic call, and its text is appended to each
	 * failure toast.
	 */
	private StringBuffer strErr = new StringBuffer();
	/**
	 * Shared by every load and lookup. It is created lazily and set to null after it is dismissed,
	 * so the next show builds a fresh dialog.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Must run after initView has created localRwmcAdapter, because the UI-thread callback below
	 * calls it without a null check.
	 */
	private void initLocalData(){
		if(localRwmcAdapter!=null)
			localRwmcAdapter.notifyDataSetChanged();
		if(progressDialog==null)
			progressDialog = ProgressDilogUtil.getProgressDialog(this);
		progressDialog.setTitle("请稍候");
		progressDialog.show();
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				final List<LownerConfigInfo> alltasks = new ArrayList<LownerConfigInfo>();
				// Runs on the worker thread. It fills alltasks and reports success; the list is
				// only read later on the UI thread.
				final boolean isSeccess = app.getSurveyLogic().getConfigWorkAreaTaskList(alltasks, strErr);
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Both startup loads share this dialog, so whichever result arrives first
						// dismisses it.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						// Results are appended rather than replacing the list, so calling this
						// again would add duplicate rows.
						if (isSeccess) {
							for (LownerConfigInfo job : alltasks) {
								bizList.add(job);
							}
						} else {
							ToastUtil.showMsgInCenterLong(mContext, "未获取到自定义任务：" + strErr);
						}

						// Sorts ascending by order, even after a failed load. For example, entries
						// with orders 3 and 1 give 3 - 1 = 2 > 0, so the entry with order 1 comes
						// first.
						Collections.sort(bizList, new Comparator<BizRoot>() {
							@Override
							public int compare(BizRoot o1, BizRoot o2) {
								return o1.getOrder() - o2.getOrder();
							}
						});

						localRwmcAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	/**
	 * Looks up the views, binds each adapter to its list, loads the local entries and installs the
	 * click handlers.
	 */
	private void initView(){
		back = findViewById(R.id.bluetitle_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bluetitle_tv).setVisibility(View.GONE);
		myrw = findViewById(R.id.myrw);
		loadrw = findViewById(R.id.loadrw);
		localRwqRecycler = findViewById(R.id.localrwmcRecycler);
		localRwqRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false));

		webRwmcRecycler = findViewById(R.id.webrwmcRecycler);
		webRwmcRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		localRwmcAdapter = new LocalRwmcAdapter();
		localRwmcAdapter.setDatas(bizList);
		localRwqRecycler.setAdapter(localRwmcAdapter);
		webRwmcAdapter = new LocalRwmcAdapter();
		webRwmcRecycler.setAdapter(webRwmcAdapter);
		webRwmcAdapter.setDatas(webbizList);
		// Both sections start expanded. Tapping a header flips its selected state and shows or
		// hides its list to match.
		myrw.setSelected(true);
		loadrw.setSelected(true);
		// Called only after both adapters exist, since its callback refreshes localRwmcAdapter.
		initLocalData();
		myrw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				localRwqRecycler.setVisibility(v.isSelected()?View.VISIBLE:View.GONE);
			}
		});
		loadrw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				webRwmcRecycler.setVisibility(v.isSelected()?View.VISIBLE:View.GONE);
			}
		});
		localRwmcAdapter.setOnItemClickListener(new LocalRwmcAdapter.OnItemClickListener() {
			@Override
			public void onClick(BizRoot bizRoot) {
				// Clears the selected flag on every entry in the other list, so only the tapped
				// list can show a highlight.
				if(webRwmcAdapter!=null){
					Iterator iterator = webRwmcAdapter.getDatas().iterator();
					while (iterator.hasNext()) {
						((BizRoot) iterator.next()).selected = false;
					}
					webRwmcAdapter.notifyDataSetChanged();
				}
				// The id comes from getId for a TaskBiz or lowerId for a LownerConfigInfo. For any
				// other type it stays null and is passed on as null.
				String taskid = null;
				if(bizRoot instanceof  TaskBiz){
					taskid = ((TaskBiz)bizRoot).getId();
				} else if(bizRoot instanceof LownerConfigInfo){
					taskid = ((LownerConfigInfo)bizRoot).lowerId;
				}
				final String finalTaskid = taskid;
				if (progressDialog == null)
					progressDialog = ProgressDilogUtil.getProgressDialog(ApplyDetailAreaActivity.this);
				progressDialog.setTitle("请稍候");
				progressDialog.show();
				ThreadUtil.runOnSubThreadC(new Runnable() {
					@Override
					public void run() {
						final StringBuffer taskName = new StringBuffer();
						// Worker thread: fills taskName with the level for this id and reports
						// success.
						final boolean isSeccess = app.getSurveyLogic().queryTaskLevel(finalTaskid, taskName, strErr);
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								// On success the tapped entry goes back to the caller as a
								// Serializable under bizRoot, with the level text under taskLevel.
								// On failure the activity stays open and shows a toast.
								if (isSeccess) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("taskLevel", taskName.toString());
									bundle.putSerializable("bizRoot", bizRoot);
									intent.putExtras(bundle);
									setResult(Activity.RESULT_OK, intent);
									finish();
								} else {
									ToastUtil.showMsgInCenterLong(mContext, "未获取到任务最小粒度:" + strErr);
								}
							}
						});
					}
				});
			}
		});
		// Same flow as the local handler, but it clears the selection in the local list instead.
		webRwmcAdapter.setOnItemClickListener(new LocalRwmcAdapter.OnItemClickListener() {
			@Override
			public void onClick(BizRoot bizRoot) {
				if(localRwmcAdapter!=null){
					Iterator iterator = localRwmcAdapter.getDatas().iterator();
					while (iterator.hasNext()) {
						((BizRoot) iterator.next()).selected = false;
					}
					localRwmcAdapter.notifyDataSetChanged();
				}
				String taskid = null;
				if(bizRoot instanceof  TaskBiz){
					taskid = ((TaskBiz)bizRoot).getId();
				} else if(bizRoot instanceof LownerConfigInfo){
					taskid = ((LownerConfigInfo)bizRoot).lowerId;
				}
				final String finalTaskid = taskid;
				if (progressDialog == null)
					progressDialog = ProgressDilogUtil.getProgressDialog(ApplyDetailAreaActivity.this);
				progressDialog.setTitle("请稍候");
				progressDialog.show();
				ThreadUtil.runOnSubThreadC(new Runnable() {
					@Override
					public void run() {
						final StringBuffer taskName = new StringBuffer();
						final boolean isSeccess = app.getSurveyLogic().queryTaskLevel(finalTaskid, taskName, strErr);
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								if (isSeccess) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("taskLevel", taskName.toString());
									bundle.putSerializable("bizRoot", bizRoot);
									intent.putExtras(bundle);
									setResult(Activity.RESULT_OK, intent);
									finish();
								} else {
									ToastUtil.showMsgInCenterLong(mContext, "未获取到任务最小粒度:" + strErr);
								}
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Loads the second list into webbizList through queryPendingTask, with the same thread
	 * hand-off as initLocalData. It must run after initView, which creates webRwmcAdapter.
	 */
	private void initWebData(){
		if(progressDialog==null)
			progressDialog = ProgressDilogUtil.getProgressDialog(this);
		progressDialog.setTitle("请稍候");
		progressDialog.show();
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				final List<LownerConfigInfo> alltasks = new ArrayList<LownerConfigInfo>();
				final boolean isSeccess = app.getSurveyLogic().queryPendingTask(alltasks, strErr);
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						if (isSeccess) {
							for (LownerConfigInfo job : alltasks) {
								webbizList.add(job);
							}
						} else {
							// On failure nothing is added. The adapter is still refreshed below,
							// so the list keeps whatever it already held.
							ToastUtil.showMsgInCenterLong(mContext, "未获取到自定义任务：" + strErr);
						}
						webRwmcAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	/**
	 * The app must be set before initView, because the load started there reads app on the worker
	 * thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_detail_area);
		app = (SurveyApp) this.getApplication();
		mContext = getApplicationContext();
		initView();
		initWebData();
	}
}
