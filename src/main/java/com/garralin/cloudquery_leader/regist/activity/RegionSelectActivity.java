/*
 * Lets the user drill down through a region hierarchy and return one region at a chosen depth to
 * the calling activity. Each tap on a region below maxLevel adds a breadcrumb row and fetches that
 * region's children on a worker thread. The handler then puts the result into the adapter on the
 * main thread, dropping responses from superseded requests by sequence number. Breadcrumb rows
 * live in an ordered list and a view-to-region map, which the add, breadcrumb-click and back paths
 * must keep in step. Choosing a region at maxLevel builds the selected path and finishes with
 * RESULT_OK through the hidden confirm button's listener.
 */
package com.garralin.cloudquery_leader.regist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.regist.RegionBean;
import com.garralin.cloudquery_leader.regist.RegionLevelComparator;
import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import io.reactivex.functions.Consumer;

public class RegionSelectActivity extends Activity {
	private View titleBack;
	private TextView titleRightTv, titleTv;
	private SurveyApp mApp;
	private int maxLevel;
	private final static int GET_REGION_SUCCESS = 1; // 获取行政区成功
	private final static int GET_REGION_FAIL = 2; // 获取行政区失败
	/**
	 * Counts fetch requests; only a success message whose arg1 equals the latest value is applied,
	 * so a slow earlier response cannot overwrite the list of a later tap.
	 */
	private int requestSeq;
	/**
	 * Maps each breadcrumb row view to its region; Hashtable iteration order is undefined, which
	 * is why addSelectedRegions sorts what it copies out.
	 */
	private Map<View, RegionBean> inflatViews = new Hashtable<View, RegionBean>();
	/**
	 * Breadcrumb row views in on-screen order, root first; indexes here drive line visibility and
	 * truncation.
	 */
	private List<View> titleViews = new ArrayList<View>();
	private LinearLayout organizaNameParent;
	private RecyclerView recyclerOrganiza;
	private List<RegionBean> regionBeanList = new ArrayList<RegionBean>();
	private SimpleAdapter simpleAdapter;
	private RegionBean regionBeanSelect;
	/**
	 * Path returned as "regionList"; emptied only in onDestroy, so each call to addSelectedRegions
	 * appends to what is already there.
	 */
	private List<RegionBean> regionBeenSelList = new ArrayList<>();

	private void getDataByPid(String pid) {
		// The sequence number is taken on the calling thread before the worker starts, so each
		// request carries its own number.
		final int seq = ++requestSeq;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!ConnectUtil.isNetworkConnected(RegionSelectActivity.this)) {
					ToastUtil.showMsg(RegionSelectActivity.this,
							"当前网络连接不可用，请打开网络后再重试！");
					return;
				}
				ArrayList<RegionBean> list = new ArrayList<RegionBean>();
				// getRegionByPid fills list and is handed strErr, whose text the handler shows on
				// failure.
				if (mApp.getSurveyLogic().getRegionByPid(pid, list, strErr)) {
					Bundle datab = new Bundle();
					datab.putSerializable("list", list);
					Message msg = new Message();
					msg.setData(datab);
					msg.what = GET_REGION_SUCCESS;
					msg.arg1 = seq;
					handler.sendMessage(msg);
				} else {
					// The failure message carries no sequence number, so a failure from any
					// request is shown, even a superseded one.
					handler.sendEmptyMessage(GET_REGION_FAIL);
				}
			}
		}).start();
	}

	private StringBuffer strErr = new StringBuffer();

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_organiza_select);
		Intent intent = getIntent();
		// Depth at which a region becomes selectable; defaults to 1 when the caller sends no
		// "maxLevel" extra.
		maxLevel = intent.getIntExtra("maxLevel", 1);
		mApp = (SurveyApp) getApplication();
		initView();
		// With maxLevel above 1 the list starts from the children of "360000", otherwise from pid
		// "-1"; onBackPressed uses the same rule once the last breadcrumb is popped.
		String pid = maxLevel > 1 ? "360000" : "-1";
		getDataByPid(pid);
	}

	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views and the adapter.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GET_REGION_SUCCESS:
					// Stale response: a newer getDataByPid call has incremented requestSeq since
					// this request started.
					if (msg.arg1 != requestSeq) {
						break;
					}
					Bundle datab = msg.getData();
					regionBeanList = (List<RegionBean>) datab
							.getSerializable("list");
					simpleAdapter.setDatas(regionBeanList);
					break;
				case GET_REGION_FAIL:
					ToastUtil.showMsgInCenterLong(RegionSelectActivity.this,
							strErr.toString());
					break;
			}
		}
	};

	private void initView() {
		titleBack = findViewById(R.id.title_back);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setVisibility(View.GONE);
		titleRightTv = (TextView) findViewById(R.id.title_right_tv);
		titleRightTv.setVisibility(View.GONE);
		titleRightTv.setText("确定");
		titleRightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("region", regionBeanSelect);
				bundle.putSerializable("regionList",
						(Serializable) regionBeenSelList);
				intent.putExtras(bundle);
				// The caller reads the "region" and "regionList" extras.
				setResult(Activity.RESULT_OK, intent);
				finish();

			}
		});
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		organizaNameParent = (LinearLayout) findViewById(R.id.organiza_name_parent);
		recyclerOrganiza = (RecyclerView) findViewById(R.id.recycler_organiza);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		recyclerOrganiza.setLayoutManager(layoutManager);
		recyclerOrganiza.addItemDecoration(new DividerItemDecoration(this,
				LinearLayoutManager.VERTICAL));
		simpleAdapter = new SimpleAdapter<RegionBean>() {
			@Override
			public int getLayout() {
				return R.layout.item_organiza_select_layout;
			}

			@Override
			public void bindData(final RegionBean data, SimpleHolder holder, int i) {
				final ImageView imgSelect = (ImageView) holder
						.getView(R.id.img_select);
				TextView nameView = (TextView) holder.getView(R.id.tv_name);
				nameView.setText(data.getName());
				nameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// The list is emptied at once so the old level is not shown while the next
						// fetch runs.
						regionBeanList.clear();
						simpleAdapter.setDatas(regionBeanList);
						// Example with maxLevel 3: a level-2 item adds a breadcrumb and loads its
						// children, and a level-3 item becomes the selection.
						if (data.getLevel() < maxLevel) {
							addRegionTitle(data);
							getDataByPid(data.getId());
						} else if (data.getLevel() == maxLevel) {
							regionBeanSelect = data;
							addSelectedRegions();
							// Confirms after a short timer rather than directly; callOnClick runs
							// the confirm listener even though titleRightTv is GONE.
							Observable.timer(200L, TimeUnit.MICROSECONDS)
									.compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Long>() {
								@Override
								public void accept(Long aLong) throws Exception {
									titleRightTv.callOnClick();
								}
							});
						}
					}
				});
				imgSelect.setSelected(data.isSelected());
				imgSelect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Only regions at maxLevel can be checked; the check image does nothing on
						// intermediate levels.
						if (data.getLevel() != maxLevel) {
							return;
						}
						imgSelect.setSelected(!imgSelect.isSelected());
						if (imgSelect.isSelected()) {
							regionBeanSelect = data;
							// Clears every other check so at most one item in the current list is
							// selected, making the toggle act like a radio button.
							for (int i = 0; i < regionBeanList.size(); i++) {
								if (regionBeanList.get(i).isSelected()) {
									regionBeanList.get(i).setSelected(false);
								}
							}
							addSelectedRegions();
						}
						// The state is stored on the bean so rebinding after notifyDataSetChanged
						// shows it; unchecking leaves regionBeanSelect as it was.
						data.setSelected(imgSelect.isSelected());
						notifyDataSetChanged();
						if (imgSelect.isSelected()) {
							Observable.timer(200L, TimeUnit.MICROSECONDS)
									.compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Long>() {
								@Override
								public void accept(Long aLong) throws Exception {
									titleRightTv.callOnClick();
								}
							});
						}
					}
				});
			}
		};
		simpleAdapter.setDatas(regionBeanList);
		recyclerOrganiza.setAdapter(simpleAdapter);
	}

	/**
	 * Copies the breadcrumb regions into regionBeenSelList, orders them with
	 * RegionLevelComparator, then appends regionBeanSelect after the sort so the path ends at the
	 * chosen region.
	 */
	private void addSelectedRegions() {
		for (RegionBean bean : inflatViews.values()) {
			regionBeenSelList.add(bean);
		}
		if (regionBeenSelList.size() > 0) {
			Collections.sort(regionBeenSelList, new RegionLevelComparator());
		}
		regionBeenSelList.add(regionBeanSelect);
	}

	/**
	 * Appends a 40dp breadcrumb row for bean below the existing ones, wired so tapping it trims
	 * the trail back to that row; does nothing if the breadcrumb container was not found.
	 */
	public void addRegionTitle(RegionBean bean) {
		if (organizaNameParent != null) {
			final View inflate = LayoutInflater.from(this).inflate(
					R.layout.item_organiza_title_layout, null);
			inflate.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
					this, 40)));
			View topLine = inflate.findViewById(R.id.top_line);
			ImageView circleCenter = (ImageView) inflate
					.findViewById(R.id.circle_center);
			View bottomLine = inflate.findViewById(R.id.bottom_line);
			TextView nameTV = (TextView) inflate
					.findViewById(R.id.name_organi_title);
			nameTV.setText(bean.getName());
			// Rows are drawn as a timeline: the newest row has no line below it, and the first row
			// has no line above it.
			bottomLine.setVisibility(View.INVISIBLE);
			if (inflatViews.size() == 0) {
				topLine.setVisibility(View.INVISIBLE);
			}
			// Every earlier row now has a successor, so its bottom line is shown, and its top line
			// too unless it is the first row.
			if (titleViews.size() != 0) {
				for (int i = 0; i < titleViews.size(); i++) {
					titleViews.get(i).findViewById(R.id.bottom_line)
							.setVisibility(View.VISIBLE);
					if (i != 0) {
						titleViews.get(i).findViewById(R.id.top_line)
								.setVisibility(View.VISIBLE);
					}
				}
			}
			organizaNameParent.addView(inflate);
			inflatViews.put(inflate, bean);
			titleViews.add(inflate);
			inflate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RegionBean titleBean = inflatViews.get(inflate);
					// 删除界面上当前项之后的item
					int firstPosition = titleViews.indexOf(inflate);
					// Later rows leave the container and the map first while titleViews stays
					// untouched, so the indexes this loop reads stay valid.
					for (int i = firstPosition + 1; i < titleViews.size(); i++) {
						if (i < titleViews.size()) {
							organizaNameParent.removeView(titleViews.get(i));
							inflatViews.remove(titleViews.get(i));
						}
					}
					// 删除 titleViews list 中当前项之后的item
					int distanceFirstPosition = titleViews.indexOf(inflate);
					// The list is then trimmed from the end backward, so removing an element never
					// shifts one still to be removed.
					for (int i = titleViews.size() - 1; i > distanceFirstPosition; i--) {
						titleViews.remove(i);
					}
					inflate.findViewById(R.id.bottom_line).setVisibility(
							View.INVISIBLE);
					if (titleBean != null) {
						getDataByPid(titleBean.getId());
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Back pops one breadcrumb level while any remains; only with an empty trail does the
		// default back finish the activity.
		if (inflatViews.size() != 0 && titleViews.size() != 0) {
			View inflate = titleViews.get(titleViews.size() - 1);
			organizaNameParent.removeView(inflate);
			inflatViews.remove(inflate);
			titleViews.remove(inflate);
			String pid;
			if (titleViews.size() > 0) {
				// The row that is now last becomes current: its bottom line is hidden and its
				// region's children are reloaded.
				View bottomTitleView = titleViews.get(titleViews.size() - 1);
				RegionBean bean = inflatViews.get(bottomTitleView);
				bottomTitleView.findViewById(R.id.bottom_line).setVisibility(
						View.INVISIBLE);
				pid = bean.getId();
			} else {
				pid = maxLevel > 1 ? "360000" : "-1";
			}
			getDataByPid(pid);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		inflatViews.clear();
		regionBeenSelList.clear();
		ActivityCollector.removeActivity(this);
	}
}
