/*
 * Lists the user's tasks loaded through WyjzDbManager and returns the tapped task's code and name
 * to the caller. initView must run first so lv exists before initData binds it. If the manager is
 * missing or the load reports failure, a toast shows the accumulated strErr text and no adapter is
 * set, so the list stays empty and nothing can be chosen.
 */
package com.garralin.cloudquery_leader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garralin.cloudquery_leader.adapter.SwitchTaskAdapter;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;

import java.util.ArrayList;
import java.util.List;

public class SwitchTaskActivity extends BaseActivity {

	private List<Task> taskList = new ArrayList<Task>();
	private ListView lv;
	private SwitchTaskAdapter adapter;
	private StringBuffer strErr = new StringBuffer();
    private int requestCode;

	private void initData() {
		// getMyTaskListFromDb fills taskList and writes any error text into strErr; either a null
		// manager or a false return skips the adapter.
		if (WyjzDbManager.getInstance(mContext) == null
				|| WyjzDbManager.getInstance(mContext).getMyTaskListFromDb(
						true, taskList, strErr) == false) {
			ToastUtil.showMsg(mContext, "获取我的任务数据失败：" + strErr);
			return;
		}
		adapter = new SwitchTaskAdapter(taskList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// pos indexes taskList directly, since the adapter was built on that same list.
				bundle.putString("taskcode", taskList.get(pos).getCode());
				bundle.putString("taskname", taskList.get(pos).getName());
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}			
		});
	}

	private void initView() {
		setTitle("请选择导出任务");
		lv = (ListView) findViewById(R.id.activity_switchtask_lv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_task);
		this.requestCode = getIntent().getIntExtra("request_code", -1);
		initView();
		initData();

	}

}
