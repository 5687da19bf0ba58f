/*
 * Drives a configurable task's tuban list screen. It switches the title and bottom bars between
 * normal and batch mode, and shows the filter state and how many tubans it matched. It reloads
 * tuban counts for the chosen region on a worker thread and shows them on the UI thread. For two
 * specific f_bizid values it adds the f_xzqdmsys field if missing, then fills it for locally
 * created tubans. The presenter, taskInfo, taskFields and the shared strErr buffer link these
 * steps, and the field must exist before values are written into it.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import o5.i_2;

import u5.f_2;

public class ConfigTaskListMgr extends BaseUIMgr {
	private LinearLayout configTaskListManageLayout; // 管理按钮界面
	private LinearLayout configTaskListBottomLayout; // 正常界面（非管理界面）
	private TextView titleTv;
	private View view_title_right;
	private TextView tvFilter;
	private ImageView ivAllSelect;
	private TextView tv_filter_num;

	private View viewAllSelect;
	private LinearLayout configTaskListManageReceive;
	private RelativeLayout view_task_tb_all;
	private TextView tv_task_tb_my;
	private TextView tv_task_tb_all;
	private View view_filter_area_sys;
	private TextView tv_filter_area;
	private ImageView configTaskSortTimeIv;

	// 是否按系统行政区代码筛选
	private boolean bAreaSysFilter;

	/**
	 * Starts null and refreshFilterView dereferences it without a check, so it must be assigned
	 * first; it is also what presenter.initDatas reloads with.
	 */
	private FilterBean mFilterBean = null; //筛选条件

	// 任务字段
	private List<TaskField> taskFields;

	// 图斑列表
	private List<ConfigTaskTuban> tuben = new ArrayList<>();

	// 时间排序方式
	private SortType timeSortType = SortType.Desc;

	/**
	 * One error buffer is passed to every presenter call, including calls made from worker
	 * threads.
	 */
	StringBuffer strErr;

	/**
	 * Created lazily when the field upgrade starts and set back to null after dismissal, so each
	 * upgrade builds a fresh dialog.
	 */
	private ProgressDialog mProgress;//进度条

	private ConfigTaskListPresenter presenter;
	private RegionEntity chosenRegion;
	private List<RegionEntity> regionFilterList = new ArrayList<>();

	ConfigTaskInfo taskInfo;


	private void refreshFilterView() {
		// A non-empty filter list counts as filtered; a null or empty list shows the plain label.
		if (mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0) {
			//如果有过滤条件
			tvFilter.setText("有筛选");
			tvFilter.setTextColor(Color.parseColor("#DD590F"));
			// The count is read from tuben, so tuben must already hold the filtered result; with 5
			// tubans the text reads "共筛选出5条".
			tv_filter_num.setText("共筛选出" + tuben.size() + "条");
			tv_filter_num.setVisibility(View.VISIBLE);

			// 2秒后在主线程隐藏筛选数量提示
			i_2.G(2L, TimeUnit.SECONDS)
					.y(q5.a_2.a())
					.B(new f_2<Long>() {
						@Override
						public void accept(Long aLong) throws Exception {
							tv_filter_num.setVisibility(View.GONE);
						}
					});
		} else {
			//没有过滤条件
			tvFilter.setText("筛选");
			tvFilter.setTextColor(Color.parseColor("#333333"));
			tv_filter_num.setVisibility(View.GONE);
		}
	}

	//刷新本地的副本信息的广西行政区号
	private void refreshGuangxiData() {
		//判断当前是否显示广西的行政区号列表
		boolean bXzqdmsys = false;
		// Checks whether f_xzqdmsys is already one of the task's fields; the later branches depend
		// on it.
		for (TaskField field : taskFields) {
			if ("f_xzqdmsys".equals(field.f_fieldname)) {
				bXzqdmsys = true;
				break;
			}
		}
		//先判断是否包含广西的图斑任务，再判断是否配置了行政区号，从而判断是否需要将行政区号写到本地的数据库中
		if ("da876561-3b50-4b54-a03c-0df50b3806a2".equals(taskInfo.f_bizid) || "2e05b4dd-457a-44d0-ac86-d390bd2f8319".equals(taskInfo.f_bizid)) {
			if (presenter == null) {
				return;
			}
			//已有该字段时按图斑编号更新，否则先添加该字段
			if (bXzqdmsys == true) {
				// The list is reloaded only when the update reports success; either way the method
				// then falls through to refreshLocalXzqsmsys at the end.
				if (presenter.updateXzqdmsysByTbbh(strErr) == true) {
					presenter.initDatas(null, mFilterBean);
				}
			} else {
				//需要添加字段，该方法涉及到数据库操作，不能放在UI线程
				if (mProgress == null) {
					mProgress = ProgressDilogUtil.getProgressDialog(mContext);
				}
				mProgress.setTitle("正在升级处理数据，请稍候");
				mProgress.show();
				// Altering the table runs off the UI thread. On success the new field is appended
				// to taskFields so later checks see it, and the progress dialog is dismissed on
				// both success and failure.
				ThreadUtil.runOnSubThreadC(new Runnable() {
					@Override
					public void run() {
						if (presenter.alterFieldXzqdmsys(strErr) == true) {
							TaskField field = new TaskField();
							field.f_tablename = taskInfo.f_tablename;
							field.f_fieldname = "f_xzqdmsys";
							field.f_alias = "行政区代码-系统用";
							field.f_fieldtype = "NVARCHAR";
							field.f_length = 20.0;
							field.f_precision = "";
							field.f_nullable = 0;
							field.f_order = "18";
							field.f_isbase = 0;
							field.f_isoutwork = 0;
							field.f_isedit = 0;
							field.f_metadata = "";
							taskFields.add(field);
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mProgress != null && mProgress.isShowing()) {
										mProgress.dismiss();
										mProgress = null;
									}
									presenter.initDatas(null, mFilterBean);

									regionFilterList.clear();
									bAreaSysFilter = false;

									// bAreaSysFilter is recomputed from taskFields, which now
									// holds the added field, so the area filter is shown and reset
									// to "全部".
									for (TaskField field1 : taskFields) {
										if ("f_xzqdmsys".equals(field1.f_fieldname)) {
											bAreaSysFilter = true;
											break;
										}
									}
									if (bAreaSysFilter) {
										view_filter_area_sys.setVisibility(View.VISIBLE);
										tv_filter_area.setText("全部");
										getSysFilterAreaData();
									} else {
										view_filter_area_sys.setVisibility(View.INVISIBLE);
									}

								}
							});
							// Local values are filled only after the column was added; this call
							// comes from the worker and starts another worker.
							refreshLocalXzqsmsys();
						} else {
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mProgress != null && mProgress.isShowing()) {
										mProgress.dismiss();
										mProgress = null;
									}
								}
							});
						}
					}
				});
				// Returning here keeps the trailing refreshLocalXzqsmsys from running before the
				// column exists.
				return;
			}
		} else if (!bXzqdmsys || presenter == null) {
			return;
		}
		refreshLocalXzqsmsys();
	}

	private void refreshLocalXzqsmsys() {
		//把本地的行政区号写入
		//开启线程处理
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				//遍历下本地新建的图斑数据，找到字段中存在空间的数据
				List<ConfigTaskTuban> tubans = presenter.getLocalCreateTuban(strErr);
				if (CollectionUtil.isNotEmpty(tubans)) {
					for (ConfigTaskTuban tuban : tubans) {
						String shape = null;
						String f_id = null;
						String f_xzqdmsys = null;
						// Counts the three wanted fields so the scan stops as soon as all of them
						// are found.
						int count = 0;
						for (TaskField field : tuban.getTaskFields()) {
							if (field.f_fieldname.equals("f_shape")) {
								shape = field.getValue() == null ? null : (String) field.getValue();
								count += 1;
							} else if (field.f_fieldname.equals("f_id")) {
								f_id = field.getValue() == null ? null : (String) field.getValue();
								count += 1;
							} else if (field.f_fieldname.equals("f_xzqdmsys")) {
								f_xzqdmsys = field.getValue() == null ? null : (String) field.getValue();
								count += 1;
							}
							if (count == 3) {
								break;
							}
						}
						//本地已有可以符合条件的行政区号
						if (f_xzqdmsys != null && f_xzqdmsys.length() == 12 && StringUtil.isNumeric(f_xzqdmsys)) {
							continue;
						}
						//shape 和 f_id是有值的
						if (TextUtils.isEmpty(shape) == false && TextUtils.isEmpty(f_id) == false) {
							// The shape's center point is converted with GeoPointToMapPos84 and
							// its X/Y go to getVillageCode. The code is stored only when the
							// lookup succeeds and returns a non-empty value.
							GeoPoint geoPoint = MapUtil.getCenterPoint(shape);
							if (geoPoint != null) {
								MapPos mapPos = PubDef.GeoPointToMapPos84(geoPoint);
								StringBuffer buf = new StringBuffer();
								if (mApp.getSurveyLogic().getVillageCode(buf, mapPos.getX(), mapPos.getY(), strErr) && buf.length() > 0) {
									presenter.updateXzqdmsys(f_id, buf.toString(), strErr);
								}
							}
						}
					}
				}

			}
		});
	}

	//这个相当于刷新
	private void refreshManageView(boolean isManaged) {
		// The all-select control is hidden in both modes.
		viewAllSelect.setVisibility(View.GONE);//全选控件不显示

		if (isManaged == true) {
			titleTv.setText("批量操作");
			// 隐藏筛选
			view_title_right.setVisibility(View.GONE);
			configTaskListManageLayout.setVisibility(View.VISIBLE);
			configTaskListBottomLayout.setVisibility(View.GONE);
			// Besides f_mode 2, the receive bar also requires the all-tubans tab to be selected;
			// otherwise it is hidden.
			if (taskInfo.f_mode == 2 && view_task_tb_all.isSelected()) {
				// 上级发布下级领取模式 在勾选全部图斑的时候显示领取控件
				configTaskListManageReceive.setVisibility(View.VISIBLE);
			} else {
				configTaskListManageReceive.setVisibility(View.GONE);
			}
			//刷新全选按钮
			ivAllSelect.setSelected(false);
		} else {
			titleTv.setText(taskInfo.f_bizname);
			// 显示筛选
			view_title_right.setVisibility(View.VISIBLE);
			configTaskListManageLayout.setVisibility(View.GONE);
			configTaskListBottomLayout.setVisibility(View.VISIBLE);
		}
	}

	//刷新广东自然资源的采集时间数据
	private void refreshTaskGdzldjCjsj() {
		//获取是否为广东自然这个模块的数据，进行处理
		if (taskInfo.isGdzldj() || taskInfo.isGdhc()) {
			if (presenter != null) {
				presenter.updateGdzldjCjsj(strErr);
			}
		}
	}

	//刷新广东自然资源的完整性审核状态数据
	private void refreshTaskGdzldjState() {
		//获取是否为广东自然这个模块的数据，进行处理
		if (taskInfo.isGdzldj() || taskInfo.isGdhc()) {
			if (presenter != null) {
				presenter.updateGdzldjState(strErr);
			}
		}
	}

	//刷新宅基地的业务编号
	private void refreshTaskZjdYwbh() {
		//只处理宅基地任务的数据
		if ("zjd".equals(taskInfo.f_remark)) {
			if (presenter != null) {
				presenter.updateZjdYwbhByFid(strErr);
			}
		}
	}

	//刷新任务信息
	private void refreshTaskNum() {
		if (presenter != null) {
			// Without a chosen region code, the count labels are set to zero directly on the
			// calling thread.
			if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
				ThreadUtil.runOnSubThreadC(new Runnable() {
					@Override
					public void run() {
						// presenter and chosenRegion are checked again because they may change
						// before the worker runs.
						if (presenter != null && chosenRegion != null) {
							final int tubanSize = presenter.getTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);
							final int myTubanSize = presenter.getMyTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);
							final int submitTubanSize = presenter.getsubmitTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);

							//保存下这个图斑的数据到 configTaskInfo中
							LownerConfigInfo lownerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
							lownerConfigTask.totolTuben = tubanSize;
							lownerConfigTask.updatedTuben = submitTubanSize;
							lownerConfigTask.myTuban = myTubanSize;
							AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigTask);

							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Skips writing the labels if the screen is no longer visible
									// when the counts arrive.
									if (isVisible()) {
										if (tv_task_tb_all != null && tv_task_tb_my != null) {
											tv_task_tb_all.setText("全部(" + tubanSize + ")");
											tv_task_tb_my.setText("我的(" + myTubanSize + ")");
										}

									}
								}
							});
						}
					}
				});
			} else {
				tv_task_tb_all.setText("全部(0)");
				tv_task_tb_my.setText("我的(0)");
			}
		}
	}

	//设置排序图标
	private void refreshTimeSortView() {
		// Only Asc and Desc get arrow icons; any other SortType value shows the neutral sort icon.
		switch (timeSortType) {
			case Asc:
				configTaskSortTimeIv.setImageResource(R.mipmap.rise);
				break;
			case Desc:
				configTaskSortTimeIv.setImageResource(R.mipmap.drop);
				break;
			default:
				configTaskSortTimeIv.setImageResource(R.mipmap.sort);
				break;
		}
	}


}
