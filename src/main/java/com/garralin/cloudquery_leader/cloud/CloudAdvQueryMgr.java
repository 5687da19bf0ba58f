/*
 * Drives the advanced-query screen for one existing cloud query. It inflates a panel of analysis
 * items, and each one is wrapped in a CloudAdvFuncViewEntity that pairs a row view and check icon
 * with enabled, selected and time-phase state. setData seeds that state from the parent
 * CloudService, the local database and server-supplied phases, disabling single-use analyses
 * already recorded and multi-year phases already analysed. Tapping an item toggles it or, for
 * phased items, fetches phases on a worker thread and opens a picker. The send button joins the
 * selections into three request strings, builds a child CloudService and posts it on a worker
 * thread, and mHandler handles both worker results on the Handler's thread; addLayout (via initUI)
 * must run before setData, which dereferences the entities initUI creates.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudAdvFuncViewEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.SummaryEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dialog.CloudTemporalDialog;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GifUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTWriter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

//高级
public class CloudAdvQueryMgr extends BaseUIMgr {

	/**
	 * Paired with destSdf to turn phase dates such as 2020-05-01 into the compact 20200501 form
	 * that appears after the underscore in stored analysis names, so server phases and recorded
	 * phases can be compared as plain strings.
	 */
	private static final SimpleDateFormat sourceSdf =  new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat destSdf = new SimpleDateFormat("yyyyMMdd");

	private ViewGroup cloudQueryAdvLayout;
	private ViewGroup titleView;
	private View backView;
	private TextView tv_cloud_num;
	private TextView tv_cloud_type;


	private View spbaView;//审批备案
	private View zrbhqView;//自然保护区
	private View remoteView;//遥感影像
	private View yearView;//年度
	private View proofView;//举证成果

	private View multiyearRemoteView;//多年遥感影像
	private View multiyearLandView;
	private View aggregateView;//综合分析
	private View jbntbhQueryView;//基本农田保护
	private View wfydfxQueryView;//土地执法检测

	private TextView tv_spba;
	private TextView tv_zrbhq;
	private TextView tv_remote;
	private TextView tv_year;
	private TextView tv_proof;

	private ImageView iv_spba_check;
	private ImageView iv_zrbhq_check;
	private ImageView iv_remote_check;
	private ImageView iv_year_check;//年度
	private ImageView iv_jbntbh_check;
	private ImageView iv_wfydfx_check;
	private ImageView iv_proof_check;

	private ImageView iv_multiyear_remote_check;
	private ImageView iv_multiyear_land_check;
	private ImageView iv_aggregate_check;

	private View bg_tran_black;
	private View demoView;
	private View btnSend;
	private View ivQueryExplain;

	/**
	 * Every item entity in display order. Repainting, click wiring and the send loop all iterate
	 * this list, so an entity not added here is never clickable, never repainted by setData and
	 * never sent; destroyLayout clears it and initUI refills it.
	 */
	private List<CloudAdvFuncViewEntity> funcViewEntityList = new ArrayList<>();
	private CloudAdvFuncViewEntity spbaViewEntity;//审批备案
	private CloudAdvFuncViewEntity zrbhqViewEntity;//自然保护区
	private CloudAdvFuncViewEntity remoteViewEntity;//遥感影像
	private CloudAdvFuncViewEntity yearViewEntity;//年度
	private CloudAdvFuncViewEntity proofViewEntity;//举证成果
	private CloudAdvFuncViewEntity multiyearRemoteViewEntity;//多年遥感影像
	private CloudAdvFuncViewEntity multiyearLandViewEntity;
	private CloudAdvFuncViewEntity jbntbhViewEntity;//基本农田保护
	private CloudAdvFuncViewEntity wfydfxViewEntity;//土地执法检测


	private ProgressDialog mProgressDialog;
	private CloudMod mCloudMod;

	/**
	 * Message code for a finished phase fetch; the add-query result is posted with the literal
	 * code 5 and both are dispatched in mHandler.
	 */
	private static final int SERVER_GET_TEMPORAL = 1;

	private CloudService mBasicCloudService;// 基本云查询（审批备案，自然保护区）
	/**
	 * Result of the latest worker call, written on a worker thread and read in mHandler only after
	 * that worker's message arrives; the phase fetch and the send share this flag and mStrErr for
	 * error text.
	 */
	private boolean m_bResult = false;
	private StringBuffer mStrErr = new StringBuffer();

	/**
	 * Estimated wait, rebuilt from zero on each send press by summing CloudUtil.getQueryTime per
	 * selected item or phase, then shown plus 5 in the success dialog.
	 */
	private int needQueryTime = 0;


	public CloudAdvQueryMgr(Context context, ViewGroup container,
			UIManager uiManager) {
		super(context, container, uiManager);
	}

	//所有可用年度与已经存在了多年影像、多年地类，必须去掉对应时间
	public void setData(CloudService cloudInfo, CloudMod cloudMod,List<AnalyzeTypeTemporal> multiRemoteYearsFromServer,List<AnalyzeTypeTemporal> PicLandYearsFromServer) {
		// Rebuilds item state for one parent query and needs initUI to have run first. It clears
		// recorded multi-year phases, loads the parent's child queries from the database into
		// vipCloudServiceList, marks the analyses each child already holds, then merges the server
		// phase lists and repaints every item.
		mBasicCloudService = cloudInfo;
		mCloudMod = cloudMod;
		if (cloudInfo != null) {
			this.tv_cloud_num.setText(cloudInfo.bh);
		}

		//初始状态
		multiyearRemoteViewEntity.successOrAnalyzingTemporals.clear();
		// Phases are collected from scratch on every call, so a phase whose record is gone from
		// the database becomes selectable again.
		multiyearLandViewEntity.successOrAnalyzingTemporals.clear();

		//初始化
		boolean isOk = CloudDbManager.getInstance(mContext).getVipCloudQuerysFromDb(mBasicCloudService.id, mBasicCloudService.vipCloudServiceList,mStrErr);
		// A failed load is only logged; the loop below then works on whatever vipCloudServiceList
		// already holds.
		if (!isOk) {
			Log.e("haha", "refreshHighQuery: " +mStrErr);
		}

		//已提交的各种高级查询分析
		List<BaseCloudService> list = mBasicCloudService.vipCloudServiceList;
		if (list != null && list.size() > 0) {
			//云查询
			for (BaseCloudService baseCloudService : mBasicCloudService.vipCloudServiceList) {
				//从数据库获取分析状态
				if (!CloudDbManager.getInstance(mContext).getCloudAnalyzeStateFromDb(baseCloudService.id,baseCloudService.state, baseCloudService.analyzeType_choose,baseCloudService.analyseEntityList,mApp.getCloudNodeList(),mStrErr))
				{
					// On failure the child is still examined with whatever state and
					// analyseEntityList it already carries.
					Log.e("haha", "setData: " +mStrErr);
				}

				// Children in state 0 are read through their analyse entities' display names, any
				// other state through summary rows; the two paths use different strings for the
				// same analysis, e.g. 自然保护地 here versus the 自然保护区分析 prefix below.
				if (baseCloudService.state == 0)
				{
					for (CloudAnalyseEntity ae: baseCloudService.analyseEntityList)
					{
						Log.i("haha", "setData: " +ae.showAnalyseName);
						// An enabled single-use item is disabled as soon as any child carries its
						// analysis, while items whose isSingle is false stay enabled however often
						// they ran; note that the name 综合分析 disables the jbntbh entity.
						if (ae.showAnalyseName.equals("审批备案")&&spbaViewEntity.isEnabled&&spbaViewEntity.isSingle) spbaViewEntity.isEnabled = false;
						else if (ae.showAnalyseName.equals("自然保护地") && zrbhqViewEntity.isEnabled&&zrbhqViewEntity.isSingle) zrbhqViewEntity.isEnabled = false;
						else if (ae.showAnalyseName.equals("最新影像") && remoteViewEntity.isEnabled&&remoteViewEntity.isSingle) remoteViewEntity.isEnabled = false;
						else if (ae.showAnalyseName.equals("违法用地分析") && wfydfxViewEntity.isEnabled&&wfydfxViewEntity.isSingle) wfydfxViewEntity.isEnabled = false;
						else if (ae.showAnalyseName.equals("综合分析") && jbntbhViewEntity.isEnabled&&jbntbhViewEntity.isSingle) jbntbhViewEntity.isEnabled = false;

						//多年影像、多年地类不判断单选，直接记录已分析的时间
						else if (ae.showAnalyseName.equals("多年影像"))
						{
							// A name such as X_20200501 splits into two parts and 20200501 is
							// recorded as an analysed phase; names with no underscore or with more
							// than one are ignored.
							String[] temps = ae.analyseName.split("_");
							if(temps!=null&&temps.length==2)
								multiyearRemoteViewEntity.successOrAnalyzingTemporals.add(temps[1]);
						}
						else if (ae.showAnalyseName.startsWith("多年现状"))
						{
							String[] temps = ae.analyseName.split("_");
							if(temps!=null&&temps.length==2)
								multiyearLandViewEntity.successOrAnalyzingTemporals.add(temps[1]);
						}
					}
				}
				else {
					//从数据库中获取已选择的分析项
					List<SummaryEntity> summaryEntities = new ArrayList<>();
					// Summary rows are read per child; if reading fails, the child is skipped
					// entirely and disables nothing.
					boolean isOkSummary = CloudDbManager.getInstance(mContext).getCloudSummaryFromCloud(baseCloudService.id,summaryEntities,mStrErr);
					if (!isOkSummary)
					{
						Log.e("haha", "setData: " +mStrErr);
						continue;
					}
					if (summaryEntities.size()>0)
					{
						for (SummaryEntity se : summaryEntities)
						{
							// Only rows whose isSuccess is 1 or 2 count; a row with any other
							// value leaves its item available.
							if (se.isSuccess != 1 && se.isSuccess != 2)
							{
								continue;
							}

							// The order of the checks matters: the exact matches for 遥感影像分析 and
							// 地类分析 run before their startsWith branches, so a bare single-year
							// name never reaches the phase-splitting code below.
							if (se.analyzeType.startsWith("审批备案分析"))
							{
								if (spbaViewEntity.isEnabled&&spbaViewEntity.isSingle) spbaViewEntity.isEnabled = false;
							}
							else if (se.analyzeType.startsWith("自然保护区分析"))
							{
								if (zrbhqViewEntity.isEnabled&&zrbhqViewEntity.isSingle) zrbhqViewEntity.isEnabled = false;
							}
							else if (se.analyzeType.equals("遥感影像分析"))
							{
								if (remoteViewEntity.isEnabled &&remoteViewEntity.isSingle) remoteViewEntity.isEnabled = false;
							}
							else if (se.analyzeType.equals("地类分析"))//单年地类分析
							{
								// A bare single-year 地类分析 row disables nothing.
								continue;
							}
							else if (se.analyzeType.equals("违法用地分析")) {
								if (wfydfxViewEntity.isEnabled&&wfydfxViewEntity.isSingle) wfydfxViewEntity.isEnabled = false;
							}
							else if (se.analyzeType.equals("基本农田保护")) {
								if (jbntbhViewEntity.isEnabled&&jbntbhViewEntity.isSingle) jbntbhViewEntity.isEnabled = false;
							}
							else if (se.analyzeType.startsWith("遥感影像分析"))
							{
								if (se.analyzeType.contains("_"))
								{
									// A suffixed remote-sensing row is attributed by checking the
									// lists CloudUtil derives from the child's analyzeType_choose:
									// a match in the mode 2 list disables the single remote item,
									// a match in the mode 3 list records its phase, and one row
									// may match both.
									if (CloudUtil.getModeAnalyzeTypeFromDisplay(mContext, baseCloudService.analyzeType_choose, 2).contains(se.analyzeType)) {
										if( remoteViewEntity.isEnabled&&remoteViewEntity.isSingle)
											remoteViewEntity.isEnabled = false;
									}

									if (CloudUtil.getModeAnalyzeTypeFromDisplay(mContext, baseCloudService.analyzeType_choose, 3).contains(se.analyzeType)) {
										String[] temps = se.analyzeType.split("_");
										if(temps!=null&&temps.length==2)
											multiyearRemoteViewEntity.successOrAnalyzingTemporals.add(temps[1]);
									}
								}
							}
							else if (se.analyzeType.startsWith("地类分析"))
							{
								if (se.analyzeType.contains("_")) {
									// Suffixed land rows only ever feed multi-year land phases,
									// and only when listed under mode 3 for this child.
									if (CloudUtil.getModeAnalyzeTypeFromDisplay(mContext, baseCloudService.analyzeType_choose, 3).contains(se.analyzeType)) {
										String[] temps = se.analyzeType.split("_");
										if(temps!=null&&temps.length==2)
											multiyearLandViewEntity.successOrAnalyzingTemporals.add(temps[1]);
									}
								}
							}
						}
					}
				}
			}
		}

		//重新对所有服务端和制作后的过滤
		checkMultiTemporalEnable(multiyearRemoteViewEntity,multiRemoteYearsFromServer);
		// Like the call above, this runs only after every child is scanned, so the recorded phases
		// are complete before they are matched against the server list.
		checkMultiTemporalEnable(multiyearLandViewEntity,PicLandYearsFromServer);

		//ui显示刷新
		for (CloudAdvFuncViewEntity functionMenuViewEntity:funcViewEntityList) {
			// Repainted last so each row shows the enabled flags settled above.
			refreshFuncView(functionMenuViewEntity);
		}
	}

	/**
	 * Merges server phases into an entity and derives the enabled state of each phase and of the
	 * item. When phases are recorded, each server date is normalised to yyyyMMdd and disabled if
	 * that string is recorded, otherwise enabled. The item is enabled only if at least one phase
	 * is enabled and disabled when there are none; e.g. 2019-06-01 and 2020-06-01 with 20190601
	 * recorded leave only 2020-06-01 selectable and the item enabled.
	 */
	private void checkMultiTemporalEnable(CloudAdvFuncViewEntity viewEntity,List<AnalyzeTypeTemporal> multiYeartemporals) {
		// The server list is appended to whatever temporalDatas already holds rather than
		// replacing it; a non-null list is required, since addAll throws NullPointerException on
		// null.
		viewEntity.temporalDatas.addAll(multiYeartemporals);

		if (viewEntity.temporalDatas != null && viewEntity.temporalDatas.size()>0)
		{
			// With no recorded phases the per-phase flags are left as they already are.
			if (viewEntity.successOrAnalyzingTemporals != null && viewEntity.successOrAnalyzingTemporals.size()>0)
			{
				//对于前端传过来的日期，一致处理后，与历史记录中的日期比较
				if (viewEntity.temporalDatas.size() == viewEntity.successOrAnalyzingTemporals.size())
					viewEntity.isEnabled = false;

				for (int i = viewEntity.temporalDatas.size()-1; i >=0; i--) {
					//在下载日期中存在
					String tempTemporal = viewEntity.temporalDatas.get(i).time;
					String formatTemporal = null;
					try {
						// A date that fails to parse falls back to the raw string, so a phase
						// already given as 20200501 still matches; any other exception, such as a
						// null time, leaves formatTemporal null and the phase enabled.
						Date sourceDate = sourceSdf.parse(tempTemporal);
						formatTemporal = destSdf.format(sourceDate);
					} catch (ParseException e) {
						e.printStackTrace();
						formatTemporal = tempTemporal;
					}catch (Exception e) {
						e.printStackTrace();
					}
					//不分析的年度去掉
					if (formatTemporal != null && viewEntity.successOrAnalyzingTemporals.contains(formatTemporal))
						viewEntity.temporalDatas.get(i).isEnabled = false;
					else viewEntity.temporalDatas.get(i).isEnabled = true;
				}

			}
		}

		//日期中任何一个可用，即为可用状态
		boolean yearOne = false;
		// One enabled phase is enough; an empty or null list leaves the item disabled.
		if (viewEntity.temporalDatas != null && viewEntity.temporalDatas.size() != 0) {
			for (AnalyzeTypeTemporal analyzeTypeTemporal : viewEntity.temporalDatas) {
				if (analyzeTypeTemporal.isEnabled == false) continue;
				yearOne = true;
				break;
			}
		} else {
			yearOne = false;
		}

		viewEntity.isEnabled = yearOne?true:false;
	}


	/**
	 * Fetches the phases for one item from the server and hands off to chooseAnalyzeTemporal
	 * through mHandler. It is reached only when the item has no phases yet, and offline login or a
	 * missing network stops it with a toast before any dialog appears.
	 */
	private void getAnalyzeTemporal(final CloudAdvFuncViewEntity funEntity) {
		//验证登陆
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		//验证网络
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		// Created lazily and then reused, also by the send path, so only one progress dialog
		// instance exists per manager.
		if (mProgressDialog==null)
		{
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		
		mProgressDialog.setTitle("请稍后...");
		mProgressDialog.show();

		// 线程去获取时相
		ThreadUtil.runOnSubThreadS(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread and is passed funEntity.temporalDatas, which
				// chooseAnalyzeTemporal later shows; the outcome goes through the shared
				// m_bResult, so the UI reads it only after the message arrives.
				m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(funEntity.exchangeName, funEntity.temporalDatas,mStrErr);

				// 更新界面
				Message msg = new Message();
				msg.what = SERVER_GET_TEMPORAL;
				// The entity travels in msg.obj so the handler knows which item the fetched phases
				// belong to.
				msg.obj = funEntity;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this manager, so
	 * the dialog and view work below needs that to be the main thread. Code 1 carries a phase
	 * fetch, code 5 an add-query request.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			if (message.what ==  SERVER_GET_TEMPORAL)
			{
				mProgressDialog.dismiss();
				CloudAdvFuncViewEntity  funEntity = (CloudAdvFuncViewEntity)message.obj;
				// On success the picker opens over the fetched phases; on failure a toast names
				// the item's exchangeName and the error text.
				if (m_bResult ) {
					chooseAnalyzeTemporal(funEntity);
				}
				else {
					ToastUtil.showMsg(mContext, "获取"+funEntity.exchangeName+"时相失败："+mStrErr);
				}
			}
			else if (message.what ==  5)
			{
				mProgressDialog.dismiss();
				if  (m_bResult)
				{
					{
						// Shows the estimated wait, needQueryTime plus 5, and cannot be dismissed
						// by the user; the Rx timer closes it on the main thread after 3.5
						// seconds.
						final SuccessDialog dialog = new SuccessDialog(mContext,String.valueOf(needQueryTime+5));
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();

						Observable.timer(3500L, TimeUnit.MILLISECONDS)
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Consumer<Long>() {
									@Override
									public void accept(Long result)throws Exception {
										dialog.dismiss();
									}
								});
					}

					CloudService cloudService = (CloudService) message.obj;
					// The child is stored with state 0, the state setData reads through analyse
					// entities, before the broadcast tells listeners to reload the query list.
					cloudService.state = 0;

					// A database failure is only reported; the broadcast and the screen close
					// still happen.
					boolean isOk = CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService,mStrErr);
					if (!isOk)
					{
						ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + mStrErr);
					}

					//发送广播：新增云已写入数据库，需要更新云查询列表
					mContext.sendBroadcast(new Intent("vip.cloud.add"));

					// Leaving the screen also destroys its layout, as backBtnClick calls
					// destroyLayout.
					CloudAdvQueryMgr.this.backBtnClick();
				}
				else {
					mProgressDialog.dismiss();
					ToastUtil.showMsg(mContext, "发送请求失败：" + mStrErr, 4000L);
				}
			}
		}
	};

	/**
	 * Opens the phase picker over funEntity.temporalDatas. Single-phase items use onSelCallback,
	 * which replaces selTemporals with the one chosen phase; the others use onMultiSelFinish,
	 * which replaces it with the whole selection. Either way the item becomes selected and is
	 * repainted.
	 */
	private void chooseAnalyzeTemporal(final CloudAdvFuncViewEntity funEntity) {
		int maxNum;
		if (funEntity.isTemporalSingle)
			maxNum = -1;
		else maxNum = 1;

		CloudTemporalDialog cloudBcDialog = new CloudTemporalDialog(mContext, R.style.ActionSheetDialogStyle);
		cloudBcDialog.setType(maxNum, new ArrayList(), funEntity.temporalDatas, 1);
		cloudBcDialog.setSelCallback(new CloudTemporalDialog.ISelCallback() {
                                         @Override
                                         public void onMultiSelFinish(List<AnalyzeTypeTemporal> temporals) {
                                             //多选回调
                                             if (!funEntity.isTemporalSingle) {
                                                 // Each callback ignores the mode it does not belong
                                                 // to, so a callback of the other kind leaves the
                                                 // selection as it was.
                                                 funEntity.selTemporals.clear();
                                                 funEntity.selTemporals.addAll(temporals);
                                                 funEntity.isSel = true;
                                                 refreshFuncView(funEntity);
                                             }
                                         }

                                         @Override
                                         public void onSelCallback(int type, AnalyzeTypeTemporal temporal) {
                                             //单项选择
                                             if (funEntity.isTemporalSingle) {
                                                 funEntity.selTemporals.clear();
                                                 funEntity.selTemporals.add(temporal);
                                                 funEntity.isSel = true;
                                                 refreshFuncView(funEntity);
                                             }
                                         }
                                     }
		);
		cloudBcDialog.show();
		cloudBcDialog.setShowSortImg(false);
		cloudBcDialog.setTitle("请选择" + funEntity.exchangeName + "拍摄时间");
	}



	/**
	 * Inflates the layout, binds the views and builds the item entities. setData and the click
	 * handlers depend on these entities, and the order of funcViewEntityList sets the order of
	 * entries in the request strings.
	 */
	private void initUI() {
		cloudQueryAdvLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_query_adv, null);

		cloudQueryAdvLayout.findViewById(R.id.title_cloud_detail_pic_share).setVisibility(View.GONE);
		bg_tran_black = cloudQueryAdvLayout.findViewById(R.id.bg_tran_black);
		bg_tran_black.setVisibility(View.GONE);
		titleView = (ViewGroup) cloudQueryAdvLayout.findViewById(R.id.cloud_detail_table_title);
		backView = cloudQueryAdvLayout.findViewById(R.id.title_cloud_detail_pic_back);

		tv_cloud_num = (TextView) cloudQueryAdvLayout.findViewById(R.id.title_cloud_detail_pic_num);

		tv_cloud_type = (TextView) cloudQueryAdvLayout.findViewById(R.id.title_cloud_detail_pic_type);
		tv_cloud_type.setText("高级查询");

		spbaView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_approval);
		zrbhqView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_natural);
		remoteView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_remote);
		yearView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_year);
		proofView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_proof);
		multiyearRemoteView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_multiyear_remote);
		multiyearLandView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_multiyear_land);
		aggregateView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_multiple);

		demoView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_multiple_demo);

		wfydfxQueryView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_tdzfjc);
		jbntbhQueryView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_multiple_jbntbh);


		tv_spba = (TextView)cloudQueryAdvLayout.findViewById(R.id.tv_query_adv_spba);
		tv_zrbhq = (TextView)cloudQueryAdvLayout.findViewById(R.id.tv_query_adv_zrbhq);
		tv_remote = (TextView)cloudQueryAdvLayout.findViewById(R.id.tv_query_adv_remote);

		tv_year = (TextView)cloudQueryAdvLayout.findViewById(R.id.tv_query_adv_year);
		tv_proof = (TextView)cloudQueryAdvLayout.findViewById(R.id.tv_query_adv_proof);
		tv_spba.setText("审批备案");
		tv_zrbhq.setText("自然保护地");
		tv_remote.setText("最新影像");
		tv_year.setText("监测成果");
		tv_proof.setText("举证成果分析");

		iv_spba_check = (ImageView)cloudQueryAdvLayout.findViewById(R.id.query_adv_spba_check_iv);
		iv_zrbhq_check = (ImageView)cloudQueryAdvLayout.findViewById(R.id.query_adv_zrbhq_check_iv);
		iv_remote_check = (ImageView)cloudQueryAdvLayout.findViewById(R.id.query_adv_remote_check_iv);
		iv_year_check = (ImageView)cloudQueryAdvLayout.findViewById(R.id.query_adv_year_check_iv);
		iv_proof_check = (ImageView)cloudQueryAdvLayout.findViewById(R.id.query_adv_proof_check_iv);
		iv_multiyear_remote_check = (ImageView)cloudQueryAdvLayout.findViewById(R.id.query_adv_multiyear_remote_check_iv);
		iv_multiyear_land_check = (ImageView)cloudQueryAdvLayout.findViewById(R.id.query_adv_multiyear_land_check_iv);

		iv_wfydfx_check = (ImageView)cloudQueryAdvLayout.findViewById(R.id.query_adv_tdzfjc_check_iv);
		iv_jbntbh_check = (ImageView)cloudQueryAdvLayout.findViewById(R.id.query_adv_jbntbh_check_iv);
		iv_aggregate_check = (ImageView)cloudQueryAdvLayout.findViewById(R.id.query_adv_aggregate_check_iv);
		btnSend = cloudQueryAdvLayout.findViewById(R.id.cloud_query_adv_send);

		ivQueryExplain = cloudQueryAdvLayout.findViewById(R.id.query_adv_multiple_explain_iv);


		spbaViewEntity = new CloudAdvFuncViewEntity(spbaView,iv_spba_check, 2,true,false,true,"审批备案分析");
		zrbhqViewEntity = new CloudAdvFuncViewEntity(zrbhqView,iv_zrbhq_check, 2,true,false,true,"自然保护区分析");
		remoteViewEntity= new CloudAdvFuncViewEntity(remoteView, iv_remote_check,2, true,false,true,"遥感影像分析");
		// yearViewEntity and proofViewEntity are built like the others, but setData never changes
		// their enabled flag, so only their construction decides whether they can be chosen.
		yearViewEntity = new CloudAdvFuncViewEntity(yearView,iv_year_check,  2,false,false,true,"年度监测成果");
		proofViewEntity = new CloudAdvFuncViewEntity(proofView,iv_proof_check,  2,false,false,true,"举证成果分析");

		multiyearRemoteViewEntity = new CloudAdvFuncViewEntity(multiyearRemoteView,iv_multiyear_remote_check, 3,true,true,false,"遥感影像分析");
		multiyearLandViewEntity = new CloudAdvFuncViewEntity(multiyearLandView,iv_multiyear_land_check, 3,true,true,false,"地类分析");
        wfydfxViewEntity = new CloudAdvFuncViewEntity(wfydfxQueryView,iv_wfydfx_check, 4,true,false,false,"违法用地分析");
        jbntbhViewEntity = new CloudAdvFuncViewEntity(jbntbhQueryView, iv_jbntbh_check,4, true,false,false,"基本农田保护");

		// aggregateView gets no entity here, so initClick attaches no item listener to it.
		funcViewEntityList.add(spbaViewEntity);
		funcViewEntityList.add(zrbhqViewEntity);
		funcViewEntityList.add(remoteViewEntity);


		funcViewEntityList.add(yearViewEntity);
		funcViewEntityList.add(proofViewEntity);


		funcViewEntityList.add(multiyearRemoteViewEntity);
		funcViewEntityList.add(multiyearLandViewEntity);
		funcViewEntityList.add(wfydfxViewEntity);
		funcViewEntityList.add(jbntbhViewEntity);

		this.initClick();

	}

	/**
	 * Wires the clicks once per inflate. The row and its check icon both route to itemOnclick, so
	 * tapping either toggles the same item.
	 */
	private void initClick() {
		// 控件点击监听
		bg_tran_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dimmed backdrop hides when tapped; showPopCaption shows it and the popup's
				// dismiss listener also hides it.
				bg_tran_black.setVisibility(View.GONE);
			}
		});
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backBtnClick();
			}
		});


		// item功能监听事件
		for (final CloudAdvFuncViewEntity entity : funcViewEntityList) {
			// 1、条目正文点击事件
			entity.view.setOnClickListener(new View.OnClickListener() {
			// 功能项
			@Override
			public void onClick(View view) {
				itemOnclick(entity);
			}
		});
			// 2、选中状态点击事件
			entity.iv_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					itemOnclick(entity);
				}
			});
		}



		demoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GifUtil.showGif(mContext, R.drawable.demo);
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//验证登陆
				if (!mApp.isOnlineLogin()) {
					ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
					return;
				}
				//验证网络
				if (!ConnectUtil.isNetworkConnected(mContext)) {
					ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
					return;
				}

				// The estimate restarts at zero on each press; only items that are online, enabled
				// and selected add to it or to the buckets.
				needQueryTime = 0;
				StringBuilder beforeMulti_AnalyzeType = new StringBuilder();
				StringBuilder beforeMulti_TemporalType = new StringBuilder();
				StringBuilder beforeMulti_LandType = new StringBuilder();

				for (CloudAdvFuncViewEntity viewEntity : funcViewEntityList) {

					if (viewEntity.isOnline && viewEntity.isEnabled && viewEntity.isSel)
					{
						// Each selected phase adds one entry exchangeName_yyyyMMdd, e.g.
						// X_20200501 for phase 2020-05-01, plus one getQueryTime share, so two
						// phases count twice.
						if (viewEntity.needTemporal)
						{
							StringBuilder temporalTmp = new StringBuilder();
							for (AnalyzeTypeTemporal temporal : viewEntity.selTemporals)
							{
								String formatTemporal = null;
								try {
									Date sourceDate = sourceSdf.parse(temporal.time);
									formatTemporal = destSdf.format(sourceDate);
								} catch (ParseException e) {
									e.printStackTrace();
									formatTemporal = temporal.time;
								}
								//上传格式：名称_yyyyMMdd
								temporalTmp.append(viewEntity.exchangeName+"_"+formatTemporal+"、");

								needQueryTime += CloudUtil.getQueryTime(viewEntity);
							}

							// Phase entries go to a bucket by analyzeMode: 2 to the analyse list,
							// 3 to the land list, 4 to the temporal list; any other mode is
							// dropped.
							if (viewEntity.analyzeMode==2) beforeMulti_AnalyzeType.append(temporalTmp.toString());
							else if (viewEntity.analyzeMode==3) beforeMulti_LandType .append(temporalTmp.toString());
							else if (viewEntity.analyzeMode==4) beforeMulti_TemporalType.append(temporalTmp.toString());
						}
						else {
							// Items without phases add their bare name only in mode 2; the two
							// compound items are found by view identity and add a pipe-joined
							// triple such as X|审批备案分析|地类分析 to the temporal list.
							if (viewEntity.analyzeMode==2) beforeMulti_AnalyzeType.append(viewEntity.exchangeName+"、");
							//非多年状态处理
							if (viewEntity.view == wfydfxQueryView)
							{
								String strAnalyzeAll = String.format(Locale.getDefault(),"%s|%s|%s", viewEntity.exchangeName , "审批备案分析","地类分析");
								beforeMulti_TemporalType.append(strAnalyzeAll+"、");
							}
							else if (viewEntity.view == jbntbhQueryView)
							{
								String strAnalyzeAll = String.format(Locale.getDefault(),"%s|%s|%s", viewEntity.exchangeName , "基本农田分析","地类分析");
								beforeMulti_TemporalType.append(strAnalyzeAll+"、");
							}
							needQueryTime += CloudUtil.getQueryTime(viewEntity);
						}
					}
				}

				//去掉末尾顿号
				if (beforeMulti_AnalyzeType.length() > 0) beforeMulti_AnalyzeType.deleteCharAt(beforeMulti_AnalyzeType.length()-1);
				if (beforeMulti_TemporalType.length() > 0) beforeMulti_TemporalType.deleteCharAt(beforeMulti_TemporalType.length()-1);
				if (beforeMulti_LandType.length() > 0) beforeMulti_LandType.deleteCharAt(beforeMulti_LandType.length()-1);

				// Each bucket lost its trailing 、 above, so A、B、 became A、B; if all three are
				// empty nothing was selected and nothing is sent.
				if (beforeMulti_AnalyzeType.length()== 0 && beforeMulti_TemporalType.length()== 0 && beforeMulti_LandType.length()==0) {
					ToastUtil.showMsg(mContext, "请先选择查询类型");
					return;
				}

				//获取显示的json
				String displayBCChoose = CloudUtil.getDisplayAnalyzeTypeJson(mContext,null,
						beforeMulti_AnalyzeType.toString(),
						beforeMulti_LandType.toString(),
						beforeMulti_TemporalType.toString());

				StringBuilder strachangeNumbler = new StringBuilder();
				// Besides the exchange string, this writes a count into strachangeNumbler, and
				// that count times getQueryTime(3) comes off the estimate; e.g. with a share of
				// 10, three phases sum to 30 and a count of 2 leaves 10.
				String trueBCChoose = CloudUtil.getExchangeAnalyzeType(null,beforeMulti_AnalyzeType.toString(),beforeMulti_LandType.toString(),beforeMulti_TemporalType.toString(),strachangeNumbler);
				
				int analyzeType3Count = StringUtil.getInt(strachangeNumbler.toString(),0);
				needQueryTime = needQueryTime - analyzeType3Count*CloudUtil.getQueryTime(3);

				 newAddCloudInfo(displayBCChoose,trueBCChoose);
			}
		});

		ivQueryExplain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopCaption(v);
			}
		});

	}

	/**
	 * Shows a fixed 300x200 dp explanation image centred over the screen, with the dimmed backdrop
	 * behind it. The popup is focusable and closes on an outside touch, its dismiss listener hides
	 * the backdrop again, and the interceptor returns false so touches pass through normally.
	 */
	private void showPopCaption(View parent) {
		bg_tran_black.setVisibility(View.VISIBLE);

		ImageView iv = new ImageView(mContext);
		iv.setImageResource(R.drawable.aggregate_note);

		int width = DensityUtil.dip2px(mContext, 300);
		int height = DensityUtil.dip2px(mContext, 200);
		final PopupWindow popupWindow = new PopupWindow(iv, width, height,true);

		popupWindow.setTouchable(true);
		// A background drawable is set so that outside touches reach the popup and dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置外部可点击
		popupWindow.setOutsideTouchable(true);
		// 设置点击外部监听事件
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// 监听popuwindow消失事件,执行相应的操作
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				bg_tran_black.setVisibility(View.GONE);
			}
		});

		popupWindow.setAnimationStyle(R.style.AnimationAlpha);

		popupWindow.showAtLocation(parent, Gravity.CENTER, DensityUtil.dip2px(mContext, 0), DensityUtil.dip2px(mContext, 0));
	}

	/**
	 * Builds the child CloudService from the parent plus the display and exchange analysis
	 * strings, serialises it and posts it on a worker thread; the result arrives in mHandler as
	 * code 5, where the same object is stored.
	 */
	private void newAddCloudInfo(String displayBCChoose,String trueBCChoose)
	{
		final CloudService advCloudService  = new CloudService();
		//平板使用固定图片大小
		if (PhoneUtil.isPad(mContext)) {
			advCloudService.picWidth = 530;
			advCloudService.picHeight = 426;
		}
		//标记投影
		advCloudService.isCoorTrans = 1;
		//父id
		advCloudService.parentId = this.mBasicCloudService.id;
		//type
		advCloudService.type = this.mBasicCloudService.type;
		//面积
		advCloudService.mj = this.mBasicCloudService.mj;
		advCloudService.radius = this.mBasicCloudService.radius;
		advCloudService.shape = this.mBasicCloudService.shape;
		WKBReader reader = new WKBReader();
		Geometry geometry = null;
		try {
			// The parent shape is read as WKB and rewritten as WKT; if parsing fails, wkt stays
			// unset and geometry stays null for the centre step below.
			geometry = reader.read(advCloudService.shape);
			WKTWriter writer = new WKTWriter();
			advCloudService.wkt = writer.write(geometry);
		} catch (com.vividsolutions.jts.io.ParseException e1) {
			e1.printStackTrace();
		}
		//中心点
		if (this.mBasicCloudService.centerLon > 0 && this.mBasicCloudService.centerLat > 0) {
			advCloudService.centerLat= this.mBasicCloudService.centerLat;
			advCloudService.centerLon = this.mBasicCloudService.centerLon;
		} else if (geometry != null) {
			Point centerPoint = geometry.getCentroid();
			advCloudService.centerLat = centerPoint.getY();
			advCloudService.centerLon = centerPoint.getX();
		}
		//每个云查询唯一id
		advCloudService.id = UUID.randomUUID().toString();
		//显示用的分析类型
		advCloudService.analyzeType_choose = displayBCChoose;
		//交换用的分析类型
		advCloudService.analyzeType_exchange = trueBCChoose;
		//当前区域分区
		advCloudService.regionCode = this.mBasicCloudService.regionCode;
		//地区名称
		advCloudService.regionName = this.mBasicCloudService.regionName;

		//申请时间
		advCloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
		//云查询模式
		advCloudService.mod = mCloudMod.getValue();
		

		// Serialised after every field is set, so the request body is fixed here; setting state to
		// 0 in the handler later affects only the stored copy.
		final String finalJson = CloudUtil.changeNotArrayDateToJson(advCloudService);
		if (!TextUtils.isEmpty(mBasicCloudService.missionId))
		{
			if (mProgressDialog==null)
			{
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
			}
			// The progress dialog is shown only when this runs on the main thread; the request is
			// sent either way.
			if (Looper.getMainLooper() == Looper.myLooper())
			{
				mProgressDialog.setTitle("请稍后...");
				mProgressDialog.show();
			}
		}
		else {
			if (mProgressDialog==null)
			{
				mProgressDialog = new ProgressDialog(mContext);
				Common.SetProgressDialog(mProgressDialog, 0);
			}
			if (Looper.getMainLooper() == Looper.myLooper())
			{
				mProgressDialog.setTitle("请稍后...");
				mProgressDialog.show();
			}
		}
		new Thread(new Runnable() {// 发送请求位于子线程，避免阻塞主线程
			public void run() {
				// 发送请求
				m_bResult = mApp.getSurveyLogic().addNewCloudQuery(advCloudService.id,advCloudService.bh,finalJson,advCloudService.centerLon,advCloudService.centerLat,advCloudService.parentId,mCloudMod,true,new StringBuffer(),new StringBuffer(),mStrErr);
				Message msg = new Message();
				msg.what = 5;
				msg.obj = advCloudService;
				mHandler.sendMessage(msg);
			}
		}).start();
	}


	@Override
	protected boolean isVisible() {
		// False before the first inflate and after destroyLayout, since the layout reference is
		// null then.
		return this.cloudQueryAdvLayout != null
				&& this.cloudQueryAdvLayout.getVisibility() == View.VISIBLE;
	}

	@Override
	protected void addLayout() {
		// Inflates only on first need; if the layout is already attached it is made visible again
		// with the backdrop hidden.
		if (!ViewUtil.checkViewAdded(mUiContainer, cloudQueryAdvLayout)) {
			if (cloudQueryAdvLayout == null)
				initUI();
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(cloudQueryAdvLayout, params);
		} else {
			cloudQueryAdvLayout.setVisibility(View.VISIBLE);
			bg_tran_black.setVisibility(View.GONE);
		}
	}

	@Override
	public void backBtnClick() {
		// Closing destroys rather than hides, so the next show inflates fresh views and entities
		// and setData must be called again.
		super.backBtnClick();
		destroyLayout();
	}

	@Override
	public void removeLayout() {
		super.removeLayout();
	}

	@Override
	public void destroyLayout() {
		// Removing the view and clearing funcViewEntityList lets initUI rebuild both without
		// duplicate entries; the entity fields still hold the old objects until initUI replaces
		// them.
		if (cloudQueryAdvLayout != null) {
			mUiContainer.removeView(cloudQueryAdvLayout);
			cloudQueryAdvLayout = null;
			funcViewEntityList.clear();
		}
	}

	@Override
	public void hiddenLayout() {
		if (cloudQueryAdvLayout != null) {
			// Hiding keeps the layout and every entity's selection, so showing again restores the
			// same choices.
			cloudQueryAdvLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void showLayout() {
		super.showLayout();
		// mContext is cast to MainActivity here, so any other context type throws
		// ClassCastException.
		this.addLayout();
		((MainActivity) mContext).hideMap();
	}

	@Override
	public void showLayoutFromStack() {
		// Unlike showLayout, this skips the super call and leaves the map as it is.
		this.addLayout();
	}

	@Override
	public boolean isLayoutInStack() {
		return super.isLayoutInStack();
	}

	//私有方法组
	private void refreshFuncView(CloudAdvFuncViewEntity entity) {
		// Syncs one row with its entity. The row's enabled state mirrors isEnabled; enabled rows
		// show a selected or empty check by isSel, and disabled rows a grey circle whatever isSel
		// holds.
		if (entity == null) return;
		if (entity.view == null || entity.iv_check == null) return;

		entity.view.setEnabled(entity.isEnabled);

		if (entity.view.isEnabled()) {
			entity.iv_check.setImageResource(entity.isSel ? R.drawable.icon_vip_check_selected : R.drawable.icon_vip_check_empty);
		} else {
			entity.iv_check.setImageResource( R.drawable.circle_gray);
		}
	}

	/**
	 * Handles a tap. Items that are not online only toast, and disabled items ignore the tap. A
	 * selected item is deselected and its phases cleared. An unselected phased item opens the
	 * picker if phases are loaded or fetches them first, and becomes selected only through a
	 * picker callback; a plain item is selected at once.
	 */
	private void itemOnclick(CloudAdvFuncViewEntity entity)
	{
		if (!entity.isOnline)
		{
			ToastUtil.showMsg(mContext, R.string.function_to_be_online);
			return;
		}
		if (entity.isEnabled) {
			if (entity.isSel) {
				entity.isSel = false;
				entity.selTemporals.clear();
			} else {
				if (entity.needTemporal) {
					//触发询问选择时间
					if (entity.temporalDatas != null && entity.temporalDatas.size() > 0) {
						chooseAnalyzeTemporal(entity);
						// Returns before refreshFuncView because the picker callbacks repaint the
						// row themselves.
						return;
					}
					getAnalyzeTemporal(entity);
					return;
				} else {
					//普通分析
					entity.isSel = true;
				}
			}
			refreshFuncView(entity);
		}
	}


}
