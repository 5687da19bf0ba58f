/*
 * Shows a full-width dialog at the bottom of the screen that lists a task's areas and lets the
 * user switch the task's current area. The constructor sets up the window, onCreate inflates the
 * layout and finds the views, and setTask then fills the list and installs the click handler.
 * Picking a different area updates the Task in memory, saves it through WyjzDbManager and
 * broadcasts "task.area.change" with the task and area codes. Any pick closes the dialog.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.BaseDialog;
import com.garralin.cloudquery_leader.wyjz.adapter.TaskAreaAdapter;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.cloudquery_leader.wyjz.bean.TaskAreaEntity;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;

import java.util.ArrayList;
import java.util.List;

public class TaskAreaChooseDialog extends BaseDialog {
	private static final String TAG = "TaskAreaChooseDialog";

	private View closeBtn;
	private ListView lv;
	private TextView tv_title_name;
	private List<TaskAreaEntity> mTaskAreaList = new ArrayList<>();
	private TaskAreaAdapter mAdapter;
	private String mSelTaskAreaCode;
	private Task mTask;
	private Context mContext;

	public TaskAreaChooseDialog(Context context) {
		super(context, R.style.dialog_default_style);
		mContext = context;
		init();
	}

	/**
	 * Runs from the constructor, before any content is set, because requestWindowFeature must be
	 * called before setContentView.
	 */
	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setGravity(Gravity.BOTTOM);
		Window dialogWindow = this.getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	private void initView() {
		tv_title_name = (TextView) findViewById(R.id.dlg_task_area_name);
		lv = (ListView) findViewById(R.id.dlg_task_area_lv);
		closeBtn = findViewById(R.id.dlg_task_area_cancel);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dlg_task_area);
		initView();
	}

	/**
	 * tv_title_name and lv are only assigned in onCreate, so this must be called after the dialog
	 * has been created, for example after show(). A null task shows a toast and closes the dialog.
	 */
	public void setTask(Task task) {
		if (task == null) {
			ToastUtil.showMsg(getContext(), "任务不能为空！");
			dismiss();
			return;
		}
		mTask = task;
		// The adapter and the click handler both use the task's own list as it stands, with no
		// copy made.
		mTaskAreaList = mTask.getTaskAreaMissionList();
		mSelTaskAreaCode = mTask.getCurAreaCode();
		tv_title_name.setText(Common.getTaskShowName(mTask));
		mAdapter = new TaskAreaAdapter(mTaskAreaList, mSelTaskAreaCode);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Picking the area that is already current skips the update and the broadcast, and
				// only closes the dialog.
				if (!mTaskAreaList.get(pos).getAreaCode().equals(mSelTaskAreaCode)) {
					mTask.setCurAreaCode(mTaskAreaList.get(pos).getAreaCode());
					StringBuffer strErr = new StringBuffer();
					// If the database is missing or the update fails, the error is only logged.
					// The in-memory task has already changed, and the broadcast still goes out.
					if (WyjzDbManager.getInstance(mContext) == null
							|| !WyjzDbManager.getInstance(mContext).updateTaskCurArea(mTask.getCode(), mTaskAreaList.get(pos)
							.getAreaCode(), strErr)) {
						LogManager.saveErrLog(mContext, strErr.toString());
					}

					//发送任务区域切换广播
					Intent intent = new Intent("task.area.change");
					intent.putExtra("taskcode", mTask.getCode());
					intent.putExtra("areacode", mTaskAreaList.get(pos).getAreaCode());
					getContext().sendBroadcast(intent);
				}
				dismiss();
			}
		});
	}

}
