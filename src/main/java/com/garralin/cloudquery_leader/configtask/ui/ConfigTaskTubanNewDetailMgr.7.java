/*
 * Manages a detail screen for one task plot, stored as a field map in tuBanKeyValue and a
 * ConfigTaskTuban record. It sends the user to a map app for navigation and loads the task's work
 * areas, online or from a cached JSON string. It sets the look of the plot button, refreshes list
 * managers and tab fragments, and copies field values from each tab into configTaskTuban.
 * saveShareTask checks work-area access and downloads any online media on a worker thread, then
 * saves the plot and media on the UI thread.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods here share the task, plot, fragment and error-buffer fields, so call order matters: tab
 * values must be copied into configTaskTuban before it is inserted.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements View.OnClickListener,
		BaseFragment.OnKeyBoardLister {
	ConfigTaskInfo taskInfo;		//当前配置任务
	/**
	 * The plot record whose task fields receive tab values and which dataManager.insertData
	 * persists.
	 */
	ConfigTaskTuban configTaskTuban;

	private RelativeLayout snapDetailWidgets; // 照片相关的布局
	ProgressDialog mProgressDialog;
	private TextView tvDikuai;
	private ImageView ivDikuai;
	private View dikuaiImg;
	ConfigTaskDataManager dataManager; // 保存数据库的管理类
	/**
	 * Shared error buffer: saveShareTask clears it, then downloads and media inserts append to it,
	 * and the partial-success toast shows its text.
	 */
	StringBuffer error = new StringBuffer();
	private ConfigTaskGroupHelper groupHelper;
	private String mChatMsgId;
	/**
	 * When not empty, every entry with a download URL is fetched into local storage before the
	 * plot is saved.
	 */
	private List<Media> onlineMedias;

	/**
	 * Keyed by tab name, the same key refreshTabFrg reads from TabTaskInfo.tabName; a Hashtable
	 * rejects null keys and values.
	 */
	private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<String, ConfigTaskTab3Fragment>();
	private List<RegionEntity> workAreaList = new ArrayList<>();
	private RegionEntity chosenRegion;//选定的作业区
	/**
	 * Shared by the region query and insertData in saveShareTask and reset at the start of each
	 * run.
	 */
	private StringBuffer strErr = new StringBuffer();

	/**
	 * 导航到照片所在位置
	 */
	private void navToGallery() {
		// Needs both an online login and a live connection; each failure shows its own message and
		// stops.
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		} else {
			if (!ConnectUtil.isNetworkConnected(mContext)) {
				ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
				return;
			}
		}
		PubDef.GwPoint point = getGalleryCenter();
		// A point with a zero latitude or zero longitude counts as having no destination.
		if (point.dLat != 0 && point.dLon != 0) {
			// With both map apps installed the user picks one in a dialog; with only one
			// installed, its mode (1 or 2) goes straight to intoGuideMap.
			if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")
					&& MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
				showGuideDialog(point);
			} else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
				intoGuideMap(1, point);
			} else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
				intoGuideMap(2, point);
			} else {
				ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
				LogManager.saveErrLog(mContext, "没有安装百度地图或高德地图");
			}
		} else {
			ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
		}
	}

	/**
	 * 刷新作业区并且选择作业区
	 */
	private void refreshAndChooseWorkArea(){
		// Clears the old selection and list first, so a failed reload leaves nothing stale to
		// choose from.
		chosenRegion = null;
		workAreaList.clear();
		if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
			//如果网络可用，则在线获取作业区
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					StringBuffer reason = new StringBuffer();
					List<RegionEntity> workAreaListTemp = new ArrayList<>();
					if (mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid,
							workAreaListTemp, reason)) {
						workAreaList.addAll(workAreaListTemp);
						chooseWorkArea();
					}
				}
			});
		} else {
			//如果网络不可用，则查看本地缓存
			String regonontent = (String) SharedPrefrencesUtil.getData(mContext,
					"file_task_region" + mApp.getUserID(),
					taskInfo.f_bizid, "");
			// The cache is read from the file "file_task_region" plus the user ID under the task's
			// bizid; an empty value or the literal text "null" means no cache.
			if (!TextUtils.isEmpty(regonontent) && !regonontent.equals("null")) {// 如果缓存的有数据
				try {
					JSONArray jsonArray = new JSONArray(regonontent);
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							RegionEntity regionEntity = new RegionEntity();
							JSONObject jsonContent = (JSONObject) jsonArray.get(i);
							if (jsonContent.has("code")) {
								regionEntity.setCode(jsonContent.getString("code"));
							}
							if (jsonContent.has("name")) {
								regionEntity.setName(jsonContent.getString("name"));
							}
							if (jsonContent.has("x")) {
								// A non-numeric "x" or "y" string becomes 0 through the default
								// passed to getDouble.
								regionEntity.setLon(StringUtil.getDouble(
										jsonContent.getString("x"), 0));
							}
							if (jsonContent.has("y")) {
								regionEntity.setLat(StringUtil.getDouble(
										jsonContent.getString("y"), 0));
							}
							if (jsonContent.has("xmin")) {
								regionEntity
										.setXmin(jsonContent.getDouble("xmin"));
							}
							if (jsonContent.has("ymin")) {
								regionEntity
										.setYmin(jsonContent.getDouble("ymin"));
							}
							if (jsonContent.has("xmax")) {
								regionEntity
										.setXmax(jsonContent.getDouble("xmax"));
							}
							if (jsonContent.has("ymax")) {
								regionEntity
										.setYmax(jsonContent.getDouble("ymax"));
							}
							// && binds tighter than ||, so an entry is kept when it has both a
							// code and a name, or when it has child regions.
							if (!TextUtils.isEmpty(regionEntity.getCode())
									&& !TextUtils.isEmpty(regionEntity.getName())
									|| CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
								workAreaList.add(regionEntity);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Entries added before the parse error are dropped, so chooseWorkArea never
					// sees a partial list.
					workAreaList.clear();
				}
				if (CollectionUtil.isNotEmpty(workAreaList)) {
					chooseWorkArea();
				}
			}
		}
	}

	/**
	 * 图斑字段名与字段值
	 */
	Map<String, String> tuBanKeyValue = new HashMap<>();

	private void refreshDikuaiView() {
		// The plot is editable if the task allows editing or the plot was created by this user
		// ("1"). Otherwise the button is shown selected but disabled. The label switches between
		// draw and adjust depending on whether either shape field holds text.
		if (taskInfo.f_allownedit == 1 || "1".equals(tuBanKeyValue.get("f_ismycreate"))) {
			dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))
					&& TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
				if ("zjd".equals(taskInfo.f_remark)) {
					tvDikuai.setText("确定宗地位置");// 确定宗地的位置
				} else {
					tvDikuai.setText("勾绘地块范围");
				}
				dikuaiImg.setSelected(false);
			} else {
				if ("zjd".equals(taskInfo.f_remark)) {
					tvDikuai.setText("确定宗地位置");// 确定宗地的位置
				} else {
					tvDikuai.setText("调整地块范围");
				}
				dikuaiImg.setSelected(true);
			}
			dikuaiImg.setEnabled(true);
		} else {
			dikuaiImg.setBackgroundResource(R.drawable.selector_audio_record_round);
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))
					&& TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
				if ("zjd".equals(taskInfo.f_remark)) {
					tvDikuai.setText("确定宗地位置");// 确定宗地的位置
				} else {
					tvDikuai.setText("勾绘地块范围");
				}
			} else {
				if ("zjd".equals(taskInfo.f_remark)) {
					tvDikuai.setText("确定宗地位置");// 确定宗地的位置
				} else {
					tvDikuai.setText("调整地块范围");
				}
			}
			dikuaiImg.setSelected(true);
			dikuaiImg.setEnabled(false);
		}
		// The remark overrides the result above. "zjd" is always enabled and is selected if a
		// shape exists or both coordinates are positive. "gzlq" is selected only on positive
		// coordinates and ignores shapes. For example, f_lon "120.5" with an empty f_lat parses to
		// 0, so the button is not selected.
		if ("zjd".equals(taskInfo.f_remark)) {
			ivDikuai.setImageResource(R.drawable.icon_red_star);
			tvDikuai.setText("确定宗地位置");// 确定宗地的位置
			dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))
					&& TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
				if(StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0) > 0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0) >0){
					dikuaiImg.setSelected(true);
				}else{
					dikuaiImg.setSelected(false);
				}

			} else {
				dikuaiImg.setSelected(true);
			}
			dikuaiImg.setEnabled(true);
		} else if ("gzlq".equals(taskInfo.f_remark)) {
			ivDikuai.setImageResource(R.drawable.icon_red_star);
			tvDikuai.setText("确定宗地位置");// 确定宗地的位置
			dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
			dikuaiImg.setSelected(StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0) > 0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0) >0);
			dikuaiImg.setEnabled(true);
		} else {
			ivDikuai.setImageResource(R.drawable.plot_dk_icon);
		}

	}

	/**
	 * Only managers whose layouts are currently in the stack are refreshed.
	 */
	final void refreshListDatas() {
		if (mUiMgr.getConfigTaskListMgr().isLayoutInStack()) {
			mUiMgr.getConfigTaskListMgr().refreshData();
		}
		if (mUiMgr.getConfigTaskAutoListMgr().isLayoutInStack()) {
			mUiMgr.getConfigTaskAutoListMgr().refreshData();
		}
		if (mUiMgr.getConfigTaskTubanMapMgr().isLayoutInStack()) {
			mUiMgr.getConfigTaskTubanMapMgr().refreshDatas();
		}
	}

	/**
	 * initTabInfos runs on the fresh tab list before fragments receive it; a tab with no fragment
	 * is skipped.
	 */
	final void refreshTabFrg() {
		if (groupHelper != null) {
			List<TabTaskInfo> tabInfos = groupHelper.getTabInfos();
			initTabInfos(tabInfos);
			for (TabTaskInfo tabTaskInfo : tabInfos) {
				ConfigTaskTab3Fragment fragment = tabFragments.get(tabTaskInfo.tabName);
				if (null != fragment) {
					fragment.initDatas(tabTaskInfo);
				}
			}
		}
	}

	/**
	 * OPENED uses half the real screen height plus 4dp: a 2000px screen at density 3 gives 1000 +
	 * 12 = 1012px. EXIT uses 54dp. Any other status keeps the current margin, but the params are
	 * still reapplied.
	 */
	private void refreshWidgetLoc(ScrollLayout.Status status) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snapDetailWidgets
				.getLayoutParams();
		switch (status) {
			case OPENED:
				params.bottomMargin = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 4);
				break;
			case EXIT:
				params.bottomMargin = DensityUtil.dip2px(mContext, 54);
				break;
		}
		snapDetailWidgets.setLayoutParams(params);
	}

	private void saveConfigTuBan() {
		// Each fragment first saves its own data and clears its original gallery, then its fields
		// are copied into the plot record.
		if (tabFragments.size() != 0) {
			Set<String> keySet1 = tabFragments.keySet();
			for (String tabName : keySet1) {
				ConfigTaskTab3Fragment fragment = tabFragments.get(tabName);
				fragment.save(null);
				fragment.setOrginGallery(null);

				TabTaskInfo tabTaskInfo1 = fragment.getTabInfo();
				saveConfigTuBan(tabTaskInfo1);
			}
		}
	}

	/**
	 * For each tab field, only the first plot field with the same f_fieldname gets the value.
	 * Names with no match are ignored, and nothing changes when configTaskTuban is null.
	 */
	private void saveConfigTuBan(TabTaskInfo tabTaskInfo1) {
		if (tabTaskInfo1 != null) {
			List<TaskField> fields = tabTaskInfo1.fields;
			for (TaskField taskField : fields) {
				if (configTaskTuban != null) {
					List<TaskField> taskFields = configTaskTuban.getTaskFields();
					for (TaskField task : taskFields) {
						if (taskField.f_fieldname.equals(task.f_fieldname)) {
							task.setValue(taskField.getValue());
							break;
						}
					}
				}
			}

		}
	}

	private void saveShareTask(final String shareTaskId) {
		if (TextUtils.isEmpty(shareTaskId)) {
			ToastUtil.showMsg(mContext, "任务id为空");
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				// Both buffers are shared across calls, so they are cleared before this run writes
				// to them.
				strErr.setLength(0);
				error.setLength(0);
				boolean fzqbAllow = true;
				// With no work area configured, receiving is allowed. Otherwise it is allowed only
				// if the plot's f_xzqdm matches a work-area code; an empty code, a failed query or
				// no match refuses it.
				if (taskInfo.configWorkArea()) {// 如果配置了行政区域
					// 判断图斑的行政区代码是否在该任务的作业区内
					List<TaskField> taskFields = configTaskTuban.getTaskFields();
					String xzqdm = null;
					for (TaskField taskField: taskFields){
						if("f_xzqdm".equals(taskField.f_fieldname)){
							xzqdm =  String.valueOf(taskField.getValue());
							break;
						}
					}
					boolean isMyCreate = false;

					if(!TextUtils.isEmpty(xzqdm)) {
						List<RegionEntity> workArea = new ArrayList<>();
						boolean ret = mApp.getSurveyLogic().getRegionesByTaskId(
								taskInfo.f_bizid, workArea, strErr);
						if (ret && CollectionUtil.isNotEmpty(workArea)) {
							// A region with children is matched on its children's codes only, and
							// a childless one on its own code. A match among children ends only
							// the inner loop, but the result stays true.
							for (RegionEntity r : workArea) {
								if (!CollectionUtil.isEmpty(r
										.getRegionEntityList())) {
									for (RegionEntity re : r
											.getRegionEntityList()) {
										if (xzqdm.equals(
												re.getCode())) {
											isMyCreate = true;
											break;
										}
									}
								} else {
									if (xzqdm.equals(r.getCode())) {
										isMyCreate = true;
										break;
									}
								}
							}

						}
					}
					fzqbAllow = isMyCreate;
				}
				final boolean allowReceive = fzqbAllow;

				Runnable runnable;
				// Three outcomes: save with no media, download media and then save, or refuse with
				// a message.
				if(allowReceive) {
					if(CollectionUtil.isEmpty(onlineMedias)){
						runnable =  new Runnable() {
							@Override
							public void run() {
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								boolean flag = dataManager.insertData(configTaskTuban, strErr);
								if (flag) {
									ToastUtil.showMsgInCenterLong(mContext, "保存成功");
									afterSaveGallery(mChatMsgId,tuBanKeyValue.get("f_id"));
								}else{
									ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
								}
							}
						};
					}else {
						/**
						 * 将online的媒体下载下来，并保存数据到本地
						 */
						final List<Media> failedMedias = new ArrayList<>();
						for(Media media:onlineMedias){
							if(media != null && !TextUtils.isEmpty(media.getDownloadUrl())) {
								// The file name is the text after the last "/" in the URL. For
								// example, ".../img/b.jpg" is stored as
								// GALLERY_DIR_PATH/<f_id>/b.jpg.
								final String nName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
								final String localPath = SurveyApp.GALLERY_DIR_PATH
										+ File.separator
										+ tuBanKeyValue.get("f_id");
								// Downloads run here on the worker thread; each failure is
								// recorded in failedMedias so the UI step can skip it.
								boolean downInfoOk = mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(),
										nName, localPath, error);
								if (downInfoOk) {
									media.setLocalPath(localPath + File.separator + nName);
								} else {
									failedMedias.add(media);
								}
							}
						}
						runnable = new Runnable() {
							@Override
							public void run() {
								// The dialog was created or reused at the start of saveShareTask,
								// so it is not null here.
								mProgressDialog.dismiss();
								boolean flag = dataManager.insertData(configTaskTuban, strErr);
								// If the plot insert fails, no media are stored and the completion
								// step is skipped.
								if (!flag) {
									ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
									return;
								}
								// 保存到本地
								boolean downMediaAllOk = true;
								// Failed downloads are skipped and counted as failures, as are
								// media whose inserts fail; any failure switches the toast to the
								// partial message with the error text.
								if(CollectionUtil.isNotEmpty(onlineMedias)) {
									for (Media media : onlineMedias) {
										if (failedMedias.contains(media)) {
											downMediaAllOk = false;
											continue;
										}
										boolean saveLocalMediaOk = dataManager.insertMedia(media, error);

										if (!saveLocalMediaOk) {
											downMediaAllOk = false;
										}
									}
								}
								ToastUtil.showMsg(mContext, downMediaAllOk ? "保存成功" : "任务部分保存成功：" + String.valueOf(error));

								afterSaveGallery(mChatMsgId,tuBanKeyValue.get("f_id"));
							}
						};
					}
				}else{
					runnable = new Runnable() {
						@Override
						public void run() {
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							ToastUtil.showMsgInCenterLong(mContext, "无此图斑作业区权限，无法接收");
						}
					};
				}
				// The chosen step, including the database inserts, the toasts and
				// afterSaveGallery, runs on the UI thread.
				ThreadUtil.runOnUiThread(runnable);
			}
		});
	}

}
