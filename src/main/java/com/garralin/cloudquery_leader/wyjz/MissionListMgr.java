/*
 * Shows the missions of one task area as a list that can be filtered, sorted and searched, and
 * opens the map, new-mission and mission-detail screens through mUiMgr. Callers first call
 * showLayout, which builds the views, and then setData to pass the task and its starting area.
 * Each tab switch, sort click, search, area choice and filter confirmation runs
 * refreshLayerMissionList. That call loads the area's missions from WyjzDbManager into
 * mTaskAreaMissionList and passes them through filtMissions to build mFilterMissionList for the
 * adapter. Five broadcast receivers mark the list as stale, and destroyLayout saves a changed area
 * to the database before it unregisters them.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.comparator.MissionBhComparator;
import com.garralin.cloudquery_leader.comparator.MissionMjComparator;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.wyjz.adapter.TaskDetailsAdapter;
import com.garralin.cloudquery_leader.wyjz.adapter.TucengPopWindowAdapter;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.PolygonFillStyle;
import com.garralin.cloudquery_leader.wyjz.bean.TabType;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.cloudquery_leader.wyjz.bean.TaskAreaEntity;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen state is kept in fields, not in views: the tab, both sort orders and the range bounds are
 * reset together by initLayerData, switchTab and searchByBh. After each reset the header and sort
 * icons are redrawn from these fields.
 */
public class MissionListMgr extends BaseUIMgr {
	private static  final String TAG = "MissionListMgr";
	/**
	 * Defaults for the tbmj range bounds. filtMissions skips the range test only when both bounds
	 * equal these exact values, so a range of 0 to Double.MAX_VALUE filters nothing.
	 */
	private static  final double MJ_MIN_DEFAULT = 0;
	private static  final double MJ_MAX_DEFAULT = Double.MAX_VALUE;
	//Tab默认类型
	private static final TabType TAB_DEFAULT = TabType.MY;
	private static final SortType SORT_TYPE_DEFAULT = SortType.None;
	private static final PolygonFillStyle POLYGON_FILL_STYLE_DEFAULT = PolygonFillStyle.NONE;
	/**
	 * Raw text last confirmed in the filter popup's two fields, kept so the popup opens prefilled.
	 * The parsed bounds are stored in mMjMin and mMjMax.
	 */
	private String max = "";
	private String min = "";

	private double mMjMin = MJ_MIN_DEFAULT;      //面积最小值
	private double mMjMax = MJ_MAX_DEFAULT;      //面积最大值

	private ViewGroup taskListLayout;
	private View top_back;
	private ViewGroup rl_area;
	private TextView tv_area_name;
	private ImageView iv_area;
	private ViewGroup top_right;
	private GwEditText et_searchkey;
	private TextView tv_search;

	private ViewGroup rl_header_my;
	private ViewGroup rl_header_yjz;
	private ViewGroup rl_header_wjz;
	private TextView header_tv_my_num;
	private TextView header_tv_yjz_num;
	private TextView header_tv_wjz_num;

	private RelativeLayout rl_mianji;
	private RelativeLayout rl_tbbh;
	private RelativeLayout rl_screen;
	private ImageView iv_jcbh;
	private TextView tv_bh;
	private TextView tv_mj;
	private ImageView iv_mianji;

	private LinearLayout ll_add;
	private TextView tv_add;

	private TextView tv_taskName;

	private ListView lv_task_detalis;

	private TucengPopWindowAdapter mTucengPopWindowAdapter;
	private TaskDetailsAdapter mTaskDetailsAdapter;

	private int tuCengIndex = 0;
	/**
	 * The area given to setData. destroyLayout compares its area code with mCurTaskAreaEntity's to
	 * decide whether to save and broadcast an area change.
	 */
	private TaskAreaEntity mInitTaskAreaEntity = null;
	private Task mSelTask = null;                                                   //当前任务
	private TaskAreaEntity mCurTaskAreaEntity = null;                              //当前图层

	private TabType mSelTab = TAB_DEFAULT;                                          //当前任务Tab

	/**
	 * Clicking either sort header resets the other to None before cycling its own order, so after
	 * any click at most one of these is not None.
	 */
	private SortType mBhSortType = SORT_TYPE_DEFAULT;
	private SortType mMjSortType = SORT_TYPE_DEFAULT;

	/**
	 * Confirmed state of the four filter toggles. The lowercase copies below are the popup's
	 * working values: they are copied in when the popup opens and copied back only on OK, so
	 * closing the popup any other way discards the changes.
	 */
	private boolean yiJUZ = false;
	private boolean weiJUZ = false;
	private boolean yiQR = false;
	private boolean yiTJ = false;
	private boolean yijuz = false;
	private boolean weijuz = false;
	private boolean yiqr = false;
	private boolean yitj = false;
	/**
	 * Replaced each time the filter popup opens. getMjMinMaxFromValue reads these, so it only sees
	 * the fields of the most recently opened popup.
	 */
	private EditText filter_mj_min;
	private EditText filter_mj_max;

	/**
	 * refreshLayerMissionList clears and refills both lists. mFilterMissionList is replaced with a
	 * new list each time and must hold exactly the adapter's rows, because item clicks index into
	 * it by position.
	 */
	private List<Mission> mTaskAreaMissionList = new ArrayList<Mission>();               //当前任务,当前图层中的任务图斑
	private List<Mission> mFilterMissionList = new ArrayList<Mission>();                 //经视属性表格的图斑

	private PolygonFillStyle mPolygonFillStyle = POLYGON_FILL_STYLE_DEFAULT;
	/**
	 * Staleness flags set by the receivers. showLayoutFromStack reloads and clears the first four,
	 * while a set mIsCurTaskSourceDel closes the page instead.
	 */
	private boolean mIsStateChange = false;
	private boolean mIsAddMission = false;
	private boolean mIsDelMission = false;
	private boolean mIsCurTaskMissionSourceDel = false;
	private boolean mIsCurTaskSourceDel = false;

	private PopupWindow mTucengPopupWindow;

	/**
	 * Shared error buffer passed to WyjzDbManager calls and read for logging after a call fails.
	 */
	private StringBuffer mStrErr = new StringBuffer();

	private MissionStateBroadcast mMissionStateBroadcast;
	private MissionAddBroadcast mMissionAddBroadcast;
	private MissionDelBroadcast mMissionDelBroadcast;
	private MissionSourceDelBroadcast mMissionSourceDelBroadcast;
	private TaskSourceDelBroadcast mTaskSourceDelBroadcast;

	public MissionListMgr(Context context, ViewGroup uiContainer, UIManager uiManager) {
		super(context, uiContainer, uiManager);
	}

	private void initUI() {
		// Inflated without a parent. addLayout supplies match-parent layout params when it adds
		// the view to mUiContainer.
		taskListLayout = (ViewGroup) mInflater.inflate(R.layout.task_details, null);

		top_back = taskListLayout.findViewById(R.id.task_list_top_iv_back);
		rl_area = taskListLayout.findViewById(R.id.task_list_top_rl_tuceng);
		tv_area_name = taskListLayout.findViewById(R.id.task_list_top_tv_tuceng_name);
		iv_area = taskListLayout.findViewById(R.id.task_list_top_iv_tuceng);
		top_right = taskListLayout.findViewById(R.id.task_list_top_right);
		iv_area.setVisibility(View.VISIBLE);
		et_searchkey = taskListLayout.findViewById(R.id.task_list_top_et_key);
		tv_search = taskListLayout.findViewById(R.id.task_list_top_tv_search);

		rl_header_my = (RelativeLayout) taskListLayout.findViewById(R.id.task_list_top_rl_my);
		rl_header_yjz = (RelativeLayout) taskListLayout.findViewById(R.id.task_list_top_rl_yjz);
		rl_header_wjz = (RelativeLayout) taskListLayout.findViewById(R.id.task_list_top_rl_wjz);

		header_tv_my_num = (TextView) taskListLayout.findViewById(R.id.task_list_top_tv_my_num);
		header_tv_wjz_num = (TextView) taskListLayout.findViewById(R.id.task_list_top_tv_wjz_num);
		header_tv_yjz_num = (TextView) taskListLayout.findViewById(R.id.task_list_top_tv_yjz_num);

		rl_mianji = (RelativeLayout) taskListLayout.findViewById(R.id.rl_mianji);
		rl_tbbh = (RelativeLayout) taskListLayout.findViewById(R.id.rl_tbbh);
		rl_screen = (RelativeLayout) taskListLayout.findViewById(R.id.rl_screen);

		tv_bh = (TextView) taskListLayout.findViewById(R.id.tv_bh);
		tv_mj = (TextView) taskListLayout.findViewById(R.id.tv_mj);
		iv_jcbh = (ImageView) taskListLayout.findViewById(R.id.iv_jcbh);
		iv_mianji = (ImageView) taskListLayout.findViewById(R.id.iv_mianji);

		ll_add = (LinearLayout) taskListLayout.findViewById(R.id.ll_add);
		tv_taskName = (TextView) taskListLayout.findViewById(R.id.task_tv_taskname);
		tv_add = (TextView) taskListLayout.findViewById(R.id.tv_add);

		ll_add.setVisibility(View.VISIBLE);
		lv_task_detalis = (ListView) taskListLayout.findViewById(R.id.lv_task_detalis);
		//写监听事件
		initClick();
	}

	private void initClick() {

		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(et_searchkey.getText().length()>0) {
					et_searchkey.setText(null);
				}
				backBtnClick();
			}
		});

		rl_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gives the area header its open look (blue text, up arrow) before the popup
				// appears. The popup's dismiss listener restores the closed look.
				refreshTopAreaView(mCurTaskAreaEntity, false);
				showTucengPopupWindow(v);
			}
		});

		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//显示地图视图
				hiddenLayout();
				et_searchkey.setText("");
				mUiMgr.getTaskOnMapMgr().showLayout();
				mUiMgr.getTaskOnMapMgr().setData(mSelTask, mCurTaskAreaEntity);

			}
		});
		et_searchkey.setOnClearListener(new GwEditText.OnClearListener(){
			@Override
			public void OnClear() {
				// Clearing the search box does more than drop the key: it resets the tab, both
				// sorts and the range, then reloads the list and the header counts.
				initLayerData();
			}
		});

		tv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank key only shows a toast. A valid key is not passed on; filtMissions reads
				// it again from et_searchkey during the reload.
				if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {
					ToastUtil.showMsg(mContext, "请输入编号");
					return;
				}
				searchByBh();
			}
		});

		rl_header_my.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(TabType.MY);
			}
		});

		rl_header_yjz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(TabType.YJZ);
			}
		});

		rl_header_wjz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(TabType.WJZ);
			}
		});

		rl_mianji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two sort headers are exclusive: the other order is cleared and its icon
				// reset before this one advances.
				if (mBhSortType != SortType.None) {
					mBhSortType = SortType.None;
					refreshBhSortImageView(mBhSortType);
				}

				// Cycles None, Asc, Desc, then None again. From a fresh list, two clicks leave it
				// at Desc, and a third shows the unsorted load order.
				if (mMjSortType == SortType.None) {
					mMjSortType = SortType.Asc;
				} else if (mMjSortType == SortType.Asc) {
					mMjSortType = SortType.Desc;
				} else if (mMjSortType == SortType.Desc) {
					mMjSortType = SortType.None;
				}

				refreshMjSortImageView(mMjSortType);
				// The key is cleared before the reload because filtMissions reads it from this
				// field, so the sort covers the whole tab.
				et_searchkey.setText("");
				refreshLayerMissionList();
			}
		});

		rl_tbbh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMjSortType != SortType.None) {
					mMjSortType = SortType.None;
					refreshMjSortImageView(mMjSortType);
				}

				if (mBhSortType == SortType.None) {
					mBhSortType = SortType.Asc;
				} else if (mBhSortType == SortType.Asc) {
					mBhSortType = SortType.Desc;
				} else if (mBhSortType == SortType.Desc) {
					mBhSortType = SortType.None;
				}

				refreshBhSortImageView(mBhSortType);
				et_searchkey.setText("");
				refreshLayerMissionList();
			}
		});


		rl_screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilterPopUpWindow(v);
			}
		});

		lv_task_detalis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mFilterMissionList, the same list the adapter was last given.
				showMission(mFilterMissionList.get(position));
			}
		});

		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddenLayout();
				mUiMgr.getNewMissionMgr().showLayout();
				mUiMgr.getNewMissionMgr().setTask(mSelTask, mCurTaskAreaEntity);
			}
		});
	}

	private void showMission(Mission mission) {
		hiddenLayout();
		mUiMgr.getMissionDetailMgr().showLayout();
		mUiMgr.getMissionDetailMgr().setMission(mission, mPolygonFillStyle, 2, null);
	}
	/**
	 * 放大镜搜索  按编号搜索图斑 不分状态
	 */
	private void searchByBh() {

		// Resets the tab, both sorts and the range so the key is matched against missions of every
		// state. The key itself stays in the field, where filtMissions reads it.
		mSelTab = TAB_DEFAULT;

		mBhSortType = SortType.None;
		mMjSortType = SortType.None;

		refreshHeadView(mSelTab);
		refreshBhSortImageView(mBhSortType);
		refreshMjSortImageView(mMjSortType);

		mMjMin = MJ_MIN_DEFAULT;
		mMjMax = MJ_MAX_DEFAULT;

		//界面数据刷新
		refreshLayerMissionList();
	}

	/**
	 * Exactly one header ends up selected and disabled, so tapping the current tab does nothing.
	 * The other two are re-enabled.
	 */
	private void setSelHeadView(View selTabView) {
		rl_header_my.setSelected(false);
		rl_header_yjz.setSelected(false);
		rl_header_wjz.setSelected(false);

		rl_header_my.setEnabled(true);
		rl_header_yjz.setEnabled(true);
		rl_header_wjz.setEnabled(true);

		selTabView.setSelected(true);
		selTabView.setEnabled(false);
	}

	/**
	 * 顶端图层
	 */
	private void showTucengPopupWindow(View anchor) {
		// A new list and popup are built on every opening, from the task's current area list.
		ListView lv = new ListView(mContext);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Dismissal is posted 50 ms later, but the selection below takes effect at once.
				// The dismiss listener then redraws the header and reloads again.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						mTucengPopupWindow.dismiss();

					}
				}, 50);

				// Compares references against the task's area entries. Picking the area already
				// shown skips this reload, though the dismiss listener still calls initLayerData.
				if (mCurTaskAreaEntity != mSelTask.getTaskAreaMissionList().get(position)) {
					mCurTaskAreaEntity = mSelTask.getTaskAreaMissionList().get(position);
					mTucengPopWindowAdapter.updateData(mCurTaskAreaEntity);
					initLayerData();
				}
			}
		});

		// Focusable and given a background drawable, so that a touch outside the popup closes it
		// and fires the dismiss listener.
		mTucengPopupWindow = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mTucengPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mTucengPopupWindow.setFocusable(true);
		mTucengPopupWindow.showAsDropDown(anchor, 0, 2);
		lv.setDividerHeight(0);
		mTucengPopWindowAdapter = new TucengPopWindowAdapter(mSelTask.getTaskAreaMissionList(), mCurTaskAreaEntity);
		lv.setAdapter(mTucengPopWindowAdapter);
		mTucengPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				refreshTopAreaView(mCurTaskAreaEntity, true);
				initLayerData();
			}
		});
	}

	/**
	 * With isDismis true the header gets the closed look (dark text, down arrow). With false it
	 * gets the open look (blue text, up arrow), used while the area popup is shown.
	 */
	private void refreshTopAreaView(TaskAreaEntity curArea, boolean isDismis) {
		tv_area_name.setText(WyjzUtil.getAreaShowName(curArea));
		if (isDismis) {
			tv_area_name.setTextColor(mContext.getResources().getColor(R.color.color_black_ff333333));
			iv_area.setImageResource(R.drawable.v_arrow_task_blue_down);
		} else {
			tv_area_name.setTextColor(mContext.getResources().getColor(R.color.blue2));
			iv_area.setImageResource(R.drawable.v_arrow_task_blue_up);
		}
	}

	protected void showFilterPopUpWindow(final View fv) {
		// The working toggles start from the last confirmed choice, so each opening shows what was
		// last applied.
		yijuz = yiJUZ;
		weijuz = weiJUZ;
		yiqr = yiQR;
		yitj = yiTJ;
		View view = LayoutInflater.from(mContext)
				.inflate(R.layout.task_filter_layout, null);
		final PopupWindow pop = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());

		PopupWindowUtil.showAsDropDown(pop, fv);

		final Button bt_yijuz = (Button) view.findViewById(R.id.bt_yijuz);
		final Button bt_weijuz = (Button) view.findViewById(R.id.bt_weijuz);
		final Button bt_yiqr = (Button) view.findViewById(R.id.bt_yiqr);
		final Button bt_yitj = (Button) view.findViewById(R.id.bt_yitj);

		LinearLayout ll_dismis = (LinearLayout) view.findViewById(R.id.ll_dismis);

		ll_dismis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		filter_mj_min =(EditText) view.findViewById(R.id.filter_mj_min);
		filter_mj_max =(EditText) view.findViewById(R.id.filter_mj_max);
		// Prefills the fields with the last confirmed text and puts the cursor at the end of each.
		filter_mj_min.setText(min);
		filter_mj_max.setText(max);
		filter_mj_min.setSelection(min.length());
		filter_mj_max.setSelection(max.length());

		if (yiJUZ) {
			bt_yijuz.setBackgroundResource(R.drawable.set_state_v_bg);
			bt_yijuz.setTextColor(Color.parseColor("#ffffff"));
		} else {
			bt_yijuz.setBackgroundResource(R.drawable.set_state_g_bg);
			bt_yijuz.setTextColor(Color.parseColor("#666666"));
		}
		// Each button toggles its own working flag. Turning one on turns the other three off, so
		// at most one is on at a time; turning it off leaves all four off.
		bt_yijuz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!yijuz) {
					yijuz = true;
					bt_yijuz.setBackgroundResource(R.drawable.set_state_v_bg);
					bt_yijuz.setTextColor(Color.parseColor("#ffffff"));

					weijuz = false;
					yiqr = false;
					yitj = false;
					bt_weijuz.setBackgroundResource(R.drawable.set_state_g_bg);
					bt_weijuz.setTextColor(Color.parseColor("#666666"));
					bt_yiqr.setBackgroundResource(R.drawable.set_state_g_bg);
					bt_yiqr.setTextColor(Color.parseColor("#666666"));
					bt_yitj.setBackgroundResource(R.drawable.set_state_g_bg);
					bt_yitj.setTextColor(Color.parseColor("#666666"));

				} else {
					yijuz = false;
					bt_yijuz.setBackgroundResource(R.drawable.set_state_g_bg);
					bt_yijuz.setTextColor(Color.parseColor("#666666"));
				}
			}
		});

		if (weiJUZ) {
			bt_weijuz.setBackgroundResource(R.drawable.set_state_v_bg);
			bt_weijuz.setTextColor(Color.parseColor("#ffffff"));
		} else {
			bt_weijuz.setBackgroundResource(R.drawable.set_state_g_bg);
			bt_weijuz.setTextColor(Color.parseColor("#666666"));
		}
		bt_weijuz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!weijuz) {
					weijuz = true;
					bt_weijuz.setBackgroundResource(R.drawable.set_state_v_bg);
					bt_weijuz.setTextColor(Color.parseColor("#ffffff"));

					yijuz = false;
					yiqr = false;
					yitj = false;
					bt_yijuz.setBackgroundResource(R.drawable.set_state_g_bg);
					bt_yijuz.setTextColor(Color.parseColor("#666666"));
					bt_yiqr.setBackgroundResource(R.drawable.set_state_g_bg);
					bt_yiqr.setTextColor(Color.parseColor("#666666"));
					bt_yitj.setBackgroundResource(R.drawable.set_state_g_bg);
					bt_yitj.setTextColor(Color.parseColor("#666666"));

				} else {
					weijuz = false;
					bt_weijuz.setBackgroundResource(R.drawable.set_state_g_bg);
					bt_weijuz.setTextColor(Color.parseColor("#666666"));
				}
			}
		});

		if (yiQR) {
			bt_yiqr.setBackgroundResource(R.drawable.set_state_v_bg);
			bt_yiqr.setTextColor(Color.parseColor("#ffffff"));
		} else {
			bt_yiqr.setBackgroundResource(R.drawable.set_state_g_bg);
			bt_yiqr.setTextColor(Color.parseColor("#666666"));
		}
		bt_yiqr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!yiqr) {
					yiqr = true;
					bt_yiqr.setBackgroundResource(R.drawable.set_state_v_bg);
					bt_yiqr.setTextColor(Color.parseColor("#ffffff"));

					yijuz = false;
					weijuz = false;
					yitj = false;
					bt_yijuz.setBackgroundResource(R.drawable.set_state_g_bg);
					bt_yijuz.setTextColor(Color.parseColor("#666666"));
					bt_weijuz.setBackgroundResource(R.drawable.set_state_g_bg);
					bt_weijuz.setTextColor(Color.parseColor("#666666"));
					bt_yitj.setBackgroundResource(R.drawable.set_state_g_bg);
					bt_yitj.setTextColor(Color.parseColor("#666666"));
				} else {
					yiqr = false;
					bt_yiqr.setBackgroundResource(R.drawable.set_state_g_bg);
					bt_yiqr.setTextColor(Color.parseColor("#666666"));
				}
			}
		});

		if (yiTJ) {
			bt_yitj.setBackgroundResource(R.drawable.set_state_v_bg);
			bt_yitj.setTextColor(Color.parseColor("#ffffff"));
		} else {
			bt_yitj.setBackgroundResource(R.drawable.set_state_g_bg);
			bt_yitj.setTextColor(Color.parseColor("#666666"));
		}
		bt_yitj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!yitj) {
					yitj = true;
					bt_yitj.setBackgroundResource(R.drawable.set_state_v_bg);
					bt_yitj.setTextColor(Color.parseColor("#ffffff"));

					yijuz = false;
					weijuz = false;
					yiqr = false;
					bt_yijuz.setBackgroundResource(R.drawable.set_state_g_bg);
					bt_yijuz.setTextColor(Color.parseColor("#666666"));
					bt_weijuz.setBackgroundResource(R.drawable.set_state_g_bg);
					bt_weijuz.setTextColor(Color.parseColor("#666666"));
					bt_yiqr.setBackgroundResource(R.drawable.set_state_g_bg);
					bt_yiqr.setTextColor(Color.parseColor("#666666"));
				} else {
					yitj = false;
					bt_yitj.setBackgroundResource(R.drawable.set_state_g_bg);
					bt_yitj.setTextColor(Color.parseColor("#666666"));
				}

			}
		});

		TextView filter_ok = (TextView) view.findViewById(R.id.filter_ok);
		TextView filter_reset = (TextView) view.findViewById(R.id.filter_reset);

		filter_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(et_searchkey.getText().length()>0) {
					et_searchkey.setText(null);
				}
				// Stores the raw text for the next opening, then parses it into mMjMin and mMjMax
				// before the popup closes and the list reloads.
				max = filter_mj_max.getText().toString().trim();
				min = filter_mj_min.getText().toString().trim();
				getMjMinMaxFromValue();

				pop.dismiss();
				// The working toggles are committed only here, so pressing reset and then closing
				// the popup leaves the confirmed state unchanged.
				yiJUZ = yijuz;
				weiJUZ = weijuz;
				yiQR = yiqr;
				yiTJ = yitj;
				refreshLayerMissionList();

			}
		});

		// Reset clears only the working toggles and the two fields. Nothing is committed or
		// reloaded until OK is pressed.
		filter_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yijuz = false;
				weijuz = false;
				yiqr = false;
				yitj = false;
				bt_yijuz.setBackgroundResource(R.drawable.set_state_g_bg);
				bt_yijuz.setTextColor(Color.parseColor("#666666"));
				bt_weijuz.setBackgroundResource(R.drawable.set_state_g_bg);
				bt_weijuz.setTextColor(Color.parseColor("#666666"));
				bt_yiqr.setBackgroundResource(R.drawable.set_state_g_bg);
				bt_yiqr.setTextColor(Color.parseColor("#666666"));
				bt_yitj.setBackgroundResource(R.drawable.set_state_g_bg);
				bt_yitj.setTextColor(Color.parseColor("#666666"));
				filter_mj_max.setText("");
				filter_mj_min.setText("");
			}
		});
	}

	private void getMjMinMaxFromValue() {
		// Starting from the defaults means a blank field leaves that side unbounded. A filled
		// field is parsed by StringUtil.getDouble, with the matching default passed as fallback.
		mMjMin = MJ_MIN_DEFAULT;
		mMjMax = MJ_MAX_DEFAULT;

		//判断面积范围正确性，反向要处理
		if (!TextUtils.isEmpty(filter_mj_min.getText().toString().trim())) {
			mMjMin = StringUtil.getDouble(filter_mj_min.getText().toString().trim(), MJ_MIN_DEFAULT);
		}
		if (!TextUtils.isEmpty(filter_mj_max.getText().toString().trim())) {
			mMjMax = StringUtil.getDouble(filter_mj_max.getText().toString().trim(), MJ_MAX_DEFAULT);
		}

		// Reversed bounds are swapped: min 50 and max 10 become the range 10 to 50. A min of 5
		// with a blank max gives 5 to Double.MAX_VALUE.
		if (mMjMin > mMjMax) {
			double temp = mMjMin;
			mMjMin = mMjMax;
			mMjMax = temp;
		}
	}

	private void refreshHeadView(TabType selTab) {

		// All three TabType values seen by this class have a case, so some header is always
		// selected.
		switch (selTab) {
		case MY:
			setSelHeadView(rl_header_my);
			break;
		case YJZ:
			setSelHeadView(rl_header_yjz);
			break;
		case WJZ:
			setSelHeadView(rl_header_wjz);
			break;
		}
	}

	/**
	 * Registered only when addLayout first builds the UI. unregisterReceiver, called from
	 * destroyLayout, releases them and nulls the fields, so a second call does nothing.
	 */
	private void initBroadcast() {
		mMissionStateBroadcast = new MissionStateBroadcast();
		mContext.registerReceiver(mMissionStateBroadcast, new IntentFilter("mission.state.change"));

		mMissionAddBroadcast = new MissionAddBroadcast();
		mContext.registerReceiver(mMissionAddBroadcast, new IntentFilter("mission.add"));

		mMissionDelBroadcast = new MissionDelBroadcast();
		mContext.registerReceiver(mMissionDelBroadcast, new IntentFilter("mission.del"));

		mMissionSourceDelBroadcast = new MissionSourceDelBroadcast();
		mContext.registerReceiver(mMissionSourceDelBroadcast, new IntentFilter("source.mission.del"));

		mTaskSourceDelBroadcast = new TaskSourceDelBroadcast();
		mContext.registerReceiver(mTaskSourceDelBroadcast, new IntentFilter("source.task.del"));
	}

	private void unregisterReceiver() {
		if (mMissionStateBroadcast != null) {
			mContext.unregisterReceiver(mMissionStateBroadcast);
			mMissionStateBroadcast = null;
		}
		if (mMissionAddBroadcast != null) {
			mContext.unregisterReceiver(mMissionAddBroadcast);
			mMissionAddBroadcast = null;
		}
		if (mMissionDelBroadcast != null) {
			mContext.unregisterReceiver(mMissionDelBroadcast);
			mMissionDelBroadcast = null;
		}
		if (mMissionSourceDelBroadcast != null) {
			mContext.unregisterReceiver(mMissionSourceDelBroadcast);
			mMissionSourceDelBroadcast = null;
		}
		if (mTaskSourceDelBroadcast != null) {
			mContext.unregisterReceiver(mTaskSourceDelBroadcast);
			mTaskSourceDelBroadcast = null;
		}

	}

	private class MissionStateBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			// The flag is set first, so a change that arrives while the list is hidden is picked
			// up by showLayoutFromStack. When the list is visible, it and the counts refresh at
			// once and the flag is cleared.
			mIsStateChange = true;

			if (isVisible()) {
				refreshLayerMissionList();
				setMissionListNumber();
				mIsStateChange = false;
			}
		}
	}

	private class MissionAddBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			mIsAddMission = true;

			if (isVisible()) {
				refreshLayerMissionList();
				setMissionListNumber();
				mIsAddMission = false;
			}
		}
	}

	private class MissionDelBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			mIsDelMission = true;

			if (isVisible()) {
				refreshLayerMissionList();
				setMissionListNumber();
				mIsDelMission = false;
			}
		}
	}

	private class MissionSourceDelBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, android.content.Intent intent) {

			// The flag is raised only when the deleted source belongs to the task on screen. A
			// visible list is refreshed either way.
			String taskcode = intent.getStringExtra("taskcode");
			if (mSelTask != null
					&& mSelTask.getCode() != null
					&& taskcode != null
					&& mSelTask.getCode().equals(taskcode)) {
				mIsCurTaskMissionSourceDel = true;
			}

			if (isVisible()) {
				refreshLayerMissionList();
				setMissionListNumber();
				mIsCurTaskMissionSourceDel = false;
			}
		}
	}

	private class TaskSourceDelBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, android.content.Intent intent) {

			// Any other task code leaves the flag false, so the page stays open.
			String taskcode = intent.getStringExtra("taskcode");
			if (mSelTask != null
					&& mSelTask.getCode() != null
					&& taskcode != null
					&& mSelTask.getCode().equals(taskcode)) {
				mIsCurTaskSourceDel = true;
			}

			// When visible and the task on screen is affected, the page closes at once, and
			// destroyLayout also unregisters every receiver.
			if (isVisible() && mIsCurTaskSourceDel) {
				//执行关闭操作   跳转到图层列表接口
				backBtnClick();
				mIsCurTaskSourceDel = false;
			}
		}
	}

	private void initLayerData() {

		// Full reset for a new task or area: the header shows the area name in its closed look,
		// and the sort labels, icons, tab, key and range go back to their defaults before the list
		// and counts reload.
		refreshTopAreaView(mCurTaskAreaEntity, true);
		//初始化排序信息
		tv_bh.setText("编号");
		tv_mj.setText("面积");

		mSelTab = TAB_DEFAULT;
		mMjSortType = SORT_TYPE_DEFAULT;
		mBhSortType = SORT_TYPE_DEFAULT;

		refreshHeadView(mSelTab);
		refreshBhSortImageView(mBhSortType);
		refreshMjSortImageView(mMjSortType);

		// Cleared before refreshLayerMissionList because filtMissions reads the key from this
		// field.
		et_searchkey.setText("");
		mMjMin = MJ_MIN_DEFAULT;
		mMjMax = MJ_MAX_DEFAULT;

		//图层列表初始化
		refreshLayerMissionList();
		setMissionListNumber();
	}

	/**
	 * 刷新任务列表
	 */
	private boolean refreshLayerMissionList() {

		// Needs mSelTask and mCurTaskAreaEntity from setData, since their codes are read below.
		// Clearing first means a failed load leaves both lists empty, and the else branch hands
		// that empty list to the adapter so stale rows disappear.
		mTaskAreaMissionList.clear();
		mFilterMissionList.clear();
		if (WyjzDbManager.getInstance(mContext) != null
				&& WyjzDbManager.getInstance(mContext).getTaskAreaMissionListFromDb(
				mSelTask.getCode(), mCurTaskAreaEntity.getAreaCode(), mTaskAreaMissionList, mStrErr)) {

			mFilterMissionList = filtMissions(mTaskAreaMissionList, mSelTab, mBhSortType, mMjSortType,
					et_searchkey.getText().toString().trim(), mMjMin, mMjMax);

			// The adapter is created on the first successful load and reused afterwards.
			// destroyLayout nulls it, so a rebuilt layout gets a new one.
			if (mTaskDetailsAdapter == null) {
				mTaskDetailsAdapter = new TaskDetailsAdapter(mFilterMissionList);
				lv_task_detalis.setAdapter(mTaskDetailsAdapter);
			} else {
				mTaskDetailsAdapter.updateData(mFilterMissionList);
			}
		} else {
			LogUtils.e(TAG, "从数据库中获取我的任务失败：" + mStrErr);
			if (mTaskDetailsAdapter != null) {
				mTaskDetailsAdapter.updateData(mFilterMissionList);
			}
			return false;
		}

		return true;
	}

	/**
	 * 获取图斑列表
	 */
	private List<Mission> filtMissions(List<Mission> srcList, TabType tab,
									   SortType bhSortType, SortType mjSortType, String searchKey, double minMj, double maxMj) {

		// Works on a copy, so srcList keeps every loaded mission for the header counts.
		List<Mission> curList = new ArrayList<Mission>();
		curList.addAll(srcList);

		int count = curList.size();
		// Walks from the end so each removal shifts only elements already checked. A failed test
		// removes the mission and skips the remaining tests, so a mission survives only if it
		// passes the tab, key and range tests.
		for (int i = count - 1; i >= 0; i--) {

			Mission curMission = curList.get(i);

			// TabType.YJZ keeps state 1 only, and TabType.WJZ keeps states 0 and 3. Any other tab,
			// TabType.MY included, keeps every state.
			if (tab == TabType.YJZ) {
				if (curMission.state != 1) {
					curList.remove(curMission);
					continue;
				}
			} else if (tab == TabType.WJZ) {
				if (curMission.state != 0
						&& curMission.state != 3) {
					curList.remove(curMission);
					continue;
				}
			}

			// The key is a substring match, and a mission is kept if either tbbh or ylTbbh
			// contains it. For example, key "12" keeps a tbbh of "0123".
			if (!TextUtils.isEmpty(searchKey)) {
				if ((TextUtils.isEmpty(curMission.tbbh) || !curMission.tbbh.contains(searchKey))
						&& (TextUtils.isEmpty(curMission.ylTbbh) || !curMission.ylTbbh.contains(searchKey))) {
					curList.remove(curMission);
					continue;
				}
			}

			//根据面积筛选
			if (!(minMj == MJ_MIN_DEFAULT && maxMj == MJ_MAX_DEFAULT)) {
				if (curMission.tbmj < minMj || curMission.tbmj > maxMj) {
					curList.remove(curMission);
					continue;
				}
			}
		}

		// Asc passes true to the comparator and Desc passes false. If both orders are set, both
		// sorts run and the area sort decides the final order.
		if (bhSortType != SortType.None) {
			boolean desc = true;
			if (bhSortType == SortType.Desc) {
				desc = false;
			} else {
				desc = true;
			}
			Collections.sort(curList, new MissionBhComparator(desc));

		}

		if (mjSortType != SortType.None) {
			boolean desc = true;
			if (mjSortType == SortType.Desc) {
				desc = false;
			} else {
				desc = true;
			}
			Collections.sort(curList, new MissionMjComparator(desc));
		}


		return curList;
	}


	/**
	 * 获取各个任务状态的数量
	 */
	private void setMissionListNumber() {
		// TabType.MY with no key, no sort and the default range passes every mission, so the first
		// number is the loaded total. This relies on refreshLayerMissionList having filled
		// mTaskAreaMissionList.
		List<Mission> curList = filtMissions(mTaskAreaMissionList, TabType.MY, SORT_TYPE_DEFAULT, SORT_TYPE_DEFAULT,
				"", MJ_MIN_DEFAULT, MJ_MAX_DEFAULT);
		header_tv_my_num.setText(curList.size() + "个");
		// States other than 0, 1 and 3 count only toward the total. For example, states 1, 0, 3
		// and 2 give 4, 1 and 2.
		int ok_count = 0;
		int no_count = 0;
		for (Mission mission : curList) {
			if (mission.state == 1) {
				ok_count++;
			} else if (mission.state == 0 || mission.state == 3) {
				no_count++;
			}
		}
		// Not done counts states 0 and 3 only, matching the WJZ tab filter.

		header_tv_yjz_num.setText(ok_count + "个");
		header_tv_wjz_num.setText(no_count + "个");
	}

	/**
	 * Asc shows rise, Desc shows drop and None shows sort. refreshMjSortImageView does the same
	 * for the other header.
	 */
	private void refreshBhSortImageView(SortType newSortType) {
		if (newSortType == SortType.Asc) {
			iv_jcbh.setImageResource(R.drawable.rise);
		} else if (newSortType == SortType.Desc) {
			iv_jcbh.setImageResource(R.drawable.drop);
		} else if (newSortType == SortType.None) {
			iv_jcbh.setImageResource(R.drawable.sort);
		}
	}

	private void refreshMjSortImageView(SortType newSortType) {
		if (newSortType == SortType.Asc) {
			iv_mianji.setImageResource(R.drawable.rise);
		} else if (newSortType == SortType.Desc) {
			iv_mianji.setImageResource(R.drawable.drop);
		} else if (newSortType == SortType.None) {
			iv_mianji.setImageResource(R.drawable.sort);
		}
	}

	/**
	 * 点击 tab后切换 tab的内容
	 */
	private void switchTab(TabType tab) {
		// Re-selecting the current tab returns early. setSelHeadView also disables the selected
		// header, so this case is rarely reached.
		if (mSelTab == tab) {
			return;
		}
		mSelTab = tab;                                          //设置当前Tab
		refreshHeadView(mSelTab);
		et_searchkey.setText("");

		// A tab switch clears the key, both sorts and the range, so the new tab starts unfiltered.
		// The header counts are not recomputed because the loaded list does not change.
		mBhSortType = SORT_TYPE_DEFAULT;
		mMjSortType = SORT_TYPE_DEFAULT;
		refreshBhSortImageView(mBhSortType);
		refreshMjSortImageView(mMjSortType);
		mMjMin = MJ_MIN_DEFAULT;
		mMjMax = MJ_MAX_DEFAULT;
		//图层列表初始化
		refreshLayerMissionList();
	}

	@Override
	protected boolean isVisible() {
		// Visible means built and not GONE. hiddenLayout sets GONE and destroyLayout drops the
		// layout, and in both states the receivers defer their work.
		return (taskListLayout != null
				&& taskListLayout.getVisibility() == View.VISIBLE);
	}

	@Override
	protected void addLayout() {
		// If ViewUtil reports the layout is not in the container, the layout is built on first
		// use, its receivers are registered, and it is added. Otherwise it is only made visible
		// again.
		if (!ViewUtil.checkViewAdded(mUiContainer, taskListLayout)) {
			if (taskListLayout == null) {
				initUI();
				initBroadcast();
			}
			ViewGroup.LayoutParams parames = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT
			);
			mUiContainer.addView(taskListLayout, parames);
		} else {
			taskListLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showLayout() {
		// Builds the views, so it must run before setData, which writes to them.
		super.showLayout();
		addLayout();
	}

	@Override
	public void showLayoutFromStack() {
		//先添加视图
		addLayout();
		// Any pending list change reloads the list and the header counts once, then clears these
		// flags.
		if (mIsStateChange || mIsAddMission || mIsDelMission || mIsCurTaskMissionSourceDel) {
			refreshLayerMissionList();
			setMissionListNumber();
			mIsStateChange = false;
			mIsAddMission = false;
			mIsDelMission = false;
			mIsCurTaskMissionSourceDel = false;
		}

		// A deletion of this task's source that arrived while the page was hidden closes the page
		// on return.
		if (mIsCurTaskSourceDel) {
			//执行关闭操作   跳转到图层列表界面
			backBtnClick();

			mIsCurTaskSourceDel = false;

		}
		// Reloads every time, so the list matches the database whenever the page comes back from
		// the stack.
		refreshLayerMissionList();
	}

	@Override
	public void hiddenLayout() {
		// Only hides the view, so the data, adapter and receivers stay and the receivers keep
		// marking changes. Only mIsStateChange is cleared here.
		if (taskListLayout != null) {
			taskListLayout.setVisibility(View.GONE);
			mIsStateChange = false;
		}
	}

	/**
	 * Must follow showLayout, since it writes to tv_taskName and tv_area_name, which exist only
	 * after initUI. The area is stored as both current and initial so destroyLayout can detect a
	 * later change.
	 */
	public void setData(Task slTask, TaskAreaEntity curTaskAreaEntity) {
		this.mSelTask = slTask;
		this.mCurTaskAreaEntity = curTaskAreaEntity;
		this.mInitTaskAreaEntity = curTaskAreaEntity;

		tv_taskName.setText(Common.getTaskShowName(slTask));
		tv_area_name.setText(WyjzUtil.getAreaShowName(mCurTaskAreaEntity));

		//初始化界面数据
		initLayerData();
	}

	@Override
	public void destroyLayout() {
		// Drops the layout and adapter so the next addLayout rebuilds the UI and registers the
		// receivers again.
		if (taskListLayout != null) {
			mUiContainer.removeView(taskListLayout);
			taskListLayout = null;
			mTaskDetailsAdapter = null;
		}

		if (null != mSelTask) {
			//判断当前图层是不是初始化的图层
			if (mInitTaskAreaEntity != null && mCurTaskAreaEntity != null
					&& !(StringUtil.getString(mInitTaskAreaEntity.getAreaCode(), "").equals(StringUtil.getString(mCurTaskAreaEntity.getAreaCode(), "")))) {
				//保存数据库
				mSelTask.setCurAreaCode(StringUtil.getString(mCurTaskAreaEntity.getAreaCode(), ""));
				if (WyjzDbManager.getInstance(mContext) == null
						|| !WyjzDbManager.getInstance(mContext).updateTaskCurArea(
						mSelTask.getCode(), mSelTask.getCurAreaCode(), mStrErr)) {
					LogManager.saveErrLog(mContext, mStrErr.toString());
				}

				// The broadcast carries the task code and the new area code in the extras taskcode
				// and areacode.
				Intent intent = new Intent("task.area.change");
				intent.putExtra("taskcode", mSelTask.getCode());
				intent.putExtra("areacode", mSelTask.getCurAreaCode());
				mContext.sendBroadcast(intent);
			}
		}

		// Receivers are released last, after any area change has been saved and sent.
		unregisterReceiver();
	}

	@Override
	public void backBtnClick() {
		// Destroys this page first, so a changed area is saved and broadcast before the base
		// class's back handling runs.
		destroyLayout();
		super.backBtnClick();
	}
}
