/*
 * Shows the areas from the application's area list and returns the tapped one to the caller.
 * onCreate reads fromTag, initView sets the title from it, and initData binds the list and, on a
 * tap, puts the chosen AreaEntity and the same fromTag into the result before finishing.
 */
package com.garralin.cloudquery_leader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garralin.cloudquery_leader.adapter.SwitchAreaAdapter;
import com.garralin.cloudquery_leader.app.PubDef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SwitchAreaActivity extends BaseActivity {
	public static int From_Export = 1;
	public static int From_Task = 2;

	private List<PubDef.AreaEntity> areaList = new ArrayList<PubDef.AreaEntity>();
	private ListView lv;
	private SwitchAreaAdapter adapter;
	private int fromTag = 0;

	private void initData() {
		// The list is taken from app and then shared with the adapter, so pos in the click handler
		// indexes the rows as shown.
		areaList = app.getAreaList();
		adapter = new SwitchAreaAdapter(areaList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
									long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The cast needs AreaEntity to be Serializable, otherwise it fails when a row is
				// tapped.
				bundle.putSerializable("area", (Serializable) areaList.get(pos));
				bundle.putInt("fromTag", fromTag);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initView() {
		setTitle(fromTag == From_Export ? "请选择导出区域" : "");
		lv = (ListView) findViewById(R.id.activity_switcharea_lv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_area);
		// Read before initView because the title depends on it: From_Export (1) gives "请选择导出区域",
		// any other value an empty title.
		fromTag = getIntent().getIntExtra("fromTag", 0);
		initView();
		initData();
	}

}
