/*
 * Accepts cloud-query shares and requests new cloud analyses, doing network and database work on
 * worker threads and returning to the UI thread to close a shared progress dialog and show errors.
 * acceptCloud checks its inputs, login and network, fetches the shared records, stores each one
 * locally, then downloads an analysis PDF or a result database for each. The two-argument
 * addCloudAnalyses builds one record per selected code and passes them to the list overload. That
 * overload drops records without geometry, submits each to the server and re-stores it under the
 * server id. Both flows share strErr, cloudErr and the lazily created mProgressDialog.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CloudServiceDetailMgr extends BaseUIMgr {

	/**
	 * The share id, login and network checks run in this order, and the first one that fails shows
	 * a toast and returns before the dialog appears. msgId is used only for the callbacks after
	 * the share succeeds or is cancelled.
	 */
	private void acceptCloud(String shareId, String msgId) {
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "云查询分享id为空");
			return;
		}
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		// The dialog is created on first use and reused by later calls, including the analysis
		// requests.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		// The survey logic fills this list inside the worker thread, and the UI runnables below
		// read it afterwards.
		final List<CloudService> cloudServices = new ArrayList<CloudService>();
		ThreadUtil.runOnSubThreadC(new Runnable() {

			@Override
			public void run() {
				// 接收分享
				boolean isAccept = false;
				// The chat type is looked up by the field mChatMsgId rather than the msgId
				// parameter. Type 2 uses the work-group accept call and any other type uses the
				// plain one.
				if (ChatDbManager.getInstance(mContext).getChatTypeByMsgId(
						mChatMsgId, new StringBuffer()) == 2) {
					isAccept = mApp.getSurveyLogic()
							.acceptShareCloudInWorkGroup(shareId,
									cloudServices, strErr);
				} else {
					isAccept = mApp.getSurveyLogic().acceptShareCloud(shareId,
							cloudServices, strErr);
				}
				// The loop keeps scanning instead of breaking, so a single record missing its id
				// or requestId fails the whole share.
				boolean isHasIncompleteInfo = false;
				for (CloudService cloudService : cloudServices) {
					if (TextUtils.isEmpty(cloudService.id)
							|| TextUtils.isEmpty(cloudService.requestId)) {
						isHasIncompleteInfo = true;
					}

				}
				// On failure the dialog is closed and strErr is shown. If the message contains the
				// share-cancelled text, afterCancelShare(msgId) also runs, and nothing is stored.
				if (!isAccept || cloudServices.size() == 0 || isHasIncompleteInfo) {
					Runnable runnable = new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
							ToastUtil.showMsg(mContext, "接收分享失败：" + strErr.toString());
							if (strErr.toString().contains("分享已被取消")) {
								afterCancelShare(msgId);
							}
						}
					};
					ThreadUtil.runOnUiThread(runnable);
					return;
				}
				// Cleared here so the final toast lists only errors from this acceptance.
				cloudErr.setLength(0);

				// Each record is marked type 2, state 0 and not preview before it is inserted. If
				// the insert fails, its error is recorded and that record's download is skipped.
				for (CloudService cloud : cloudServices) {
					cloud.type = 2;
					cloud.state = 0;
					cloud.isPreview = false;
					// 添加入库
					if (!CloudDbManager
							.getInstance(mContext)
							.addNewCloudToDb(cloud, strErr)) {
						cloudErr.append("数据加载失败：").append(strErr);
						continue;
					}
					// 是分析云查询，则本地下载云概查的pdf到本地
					if (cloud.typeMark == 1) {
						// 加载云分析的pdf显示在图上
						String showMapPdfPath = SurveyApp.USER_PATH
								+ File.separator + "cloud" + File.separator
								+ "pdf" + File.separator + cloud.requestId
								+ File.separator + cloud.id + File.separator;
						// The "NO." prefix is added only when bh is numeric and below the last
						// stored analyse bh plus 2. With a last bh of 4, bh "5" becomes "NO.5"
						// because 5 < 6, while "7" stays "7".
						String bh;
						if (StringUtil.isNumeric(cloud.bh)
								&& Integer.valueOf(cloud.bh) < CloudDbManager
										.getInstance(
												mContext.getApplicationContext())
										.getLastAnalyseBh(strErr) + 2) {
							bh = "NO." + cloud.bh;
						} else {
							bh = cloud.bh;
						}
						// The PDF name is bh, then tag, then "p.pdf". With bh "NO.5" that gives
						// "NO.5" + tag + "p.pdf".
						String imgName = bh + cloud.tag + "p.pdf";//云分析添加图片后缀p
						// The PDF goes into USER_PATH/cloud/pdf/<requestId>/<id>/. After a
						// successful download, the existence check itself assigns cloud.pdfPath,
						// so the state updates below store that path.
						if (!mApp
								.getSurveyLogic()
								.downloadCloudAnalysePdf(
										showMapPdfPath,
										imgName,
										1,
										cloud.fromId, cloud.tag, strErr)) {
							cloudErr.append("数据下载失败：").append(strErr);
						} else if (!FileUtil
								.isFileExist(cloud.pdfPath = showMapPdfPath
										+ imgName)) {
							cloudErr.append("数据下载失败：").append(strErr);
						} else {
							long len = 0;
							try {
								len = FileUtil.getFileSize(cloud.pdfPath);
							} catch (IOException e) {
								cloudErr.append("数据读取失败：").append(strErr);
								continue;
							}
							// A zero-byte PDF marks the record state 3 through a state-only
							// update, records an error and moves to the next record.
							if (len == 0) {
								cloud.state = 3;
								Log.e("haha", " 获取到的pdf文件大小为0");
								if (!CloudDbManager
										.getInstance(mContext)
										.updateCloudAnalyzeState(cloud, strErr)) {
									Log.e("haha", "run: " + strErr);
								}
								cloudErr.append("云分析失败：").append(strErr);
								continue;
							}
							// Only when StringUtil.getString returns a non-empty value for the
							// path does the record become state 1 with a full analysis update.
							// Otherwise it falls back to state 3.
							if (!TextUtils.isEmpty(StringUtil.getString(
									cloud.pdfPath, "null", ""))) {
								cloud.state = 1;
								if (!CloudDbManager
										.getInstance(mContext)
										.updateCloudAnalyze(cloud, strErr)) {
									Log.e("haha", "run: " + strErr);
								}
							} else {
								cloud.state = 3;
								if (!CloudDbManager
										.getInstance(mContext)
										.updateCloudAnalyzeState(cloud, strErr)) {
									Log.e("haha", "run: " + strErr);
								}
								cloudErr.append("云分析失败：").append(strErr);
							}
						}
					} else {
						// isSuccess gates each later step for a non-analysis record, so the first
						// failure skips the rest.
						boolean isSuccess = true;
						// 先解析其中的url
						if (TextUtils.isEmpty(cloud.url)
								|| "null".equals(cloud.url)) {
							// A url that is empty or the literal "null" is fetched again by fromId
							// and tag. If it is still empty, the record fails.
							cloud.url = mApp.getSurveyLogic()
									.getCloudServiceDbUrl(cloud.fromId,
											cloud.tag, strErr);
							if (TextUtils.isEmpty(cloud.url)) {
								cloudErr.append("数据加载失败：").append(strErr);
								isSuccess = false;
							}
						}
						// 下载db到云概查临时文件夹
						if (isSuccess) {
							// The result database is expected at CLOUD_TEMP_PATH/<id>.db, and its
							// existence and size are checked before import.
							if (!mApp.getSurveyLogic().downloadCloudResult(
									cloud.id, cloud.url, strErr)) {
								isSuccess = false;
								cloudErr.append("数据加载失败：").append(strErr);
							} else if (!FileUtil
									.isFileExist(SurveyApp.CLOUD_TEMP_PATH
											+ File.separator + cloud.id + ".db")) {
								isSuccess = false;
								cloudErr.append("数据下载失败：").append(strErr);
							} else {
								long len = 0;
								try {
									len = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH
											+ File.separator + cloud.id + ".db");
								} catch (IOException e) {
									isSuccess = false;
									cloudErr.append("数据读取失败：");
								}

								if (isSuccess) {
									// An empty database marks the record state 3. A non-empty one
									// is imported into local storage together with the cloud node
									// list.
									if (len == 0) {
										cloud.state = 3;
										if (!CloudDbManager
												.getInstance(mContext)
												.updateCloudAnalyzeState(cloud,
														strErr)) {
											Log.e("haha", "run: " + strErr);
										}
										cloudErr.append("云查询分析失败：");
									} else if (!CloudDbManager
											.getInstance(mContext)
											.importCloudFromDownload(
													mApp.getCloudNodeList(),
													SurveyApp.CLOUD_TEMP_PATH
															+ File.separator
															+ cloud.id + ".db",
													strErr)){
										cloudErr.append("数据获取失败：").append(strErr);
									}
								}
							}
						} 
					}
				}

				// This runs after every record has been processed, whether or not errors occurred.
				// It closes the dialog and shows any collected errors centred for a long duration.
				ThreadUtil.runOnUiThread(new Runnable() {
					public void run() {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						if (cloudErr.length() > 0) {
							ToastUtil
									.showMsgInCenterLong(mContext,
											cloudErr.toString());
						}
					}
				});

				// Any collected error stops here, so afterAcceptShare is skipped even though the
				// records already inserted stay in the database.
				if (cloudErr.length() > 0) {
					return;
				}

				Runnable runnable = new Runnable() {
					public void run() {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						// The earlier size check guarantees that get(0) exists. Its requestId
						// stands for the whole accepted share.
						afterAcceptShare(msgId, cloudServices.get(0).requestId);
					}
				};
				ThreadUtil.runOnUiThread(runnable);
			}
		});
	}

	/**
	 * 增加云查询分析
	 *
	 * @param mobCloudServiceRoot 已有的云查询
	 * @param lsCheckedCode 选中的分析编码
	 */
	private void addCloudAnalyses(CloudServiceRoot mobCloudServiceRoot, List<String> lsCheckedCode) {
		// The emptiness guard checks the services of the mCloudServiceRoot field, not the
		// parameter, because the new-record branch reads its first element.
		if (mobCloudServiceRoot == null || CollectionUtil.isEmpty(lsCheckedCode)
				|| CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
			ToastUtil.showMsg(mContext, "无法请求！");
			return;
		}
		List<CloudService> addCloudServices = new ArrayList<CloudService>();
		// For each code, the first record whose tag contains the code as a substring is reused.
		for (String code : lsCheckedCode) {
			CloudService addCloudService = null;
			for (CloudService cloudService : mobCloudServiceRoot.getCloudServices()) {
				if (cloudService.tag.contains(code)) {
					addCloudService = cloudService;
					break;
				}
			}
			// When nothing matches, the first local query is loaded from the database and its
			// geometry, location and ownership fields are copied onto a template built from the
			// code's analyse node. The template gets a fresh UUID and the current request time.
			if (addCloudService == null) {
				// 新的云查询分析
				addCloudService = new CloudService();
				// 获取本地已有云查询的信息
				addCloudService.id = mCloudServiceRoot.getCloudServices().get(0).id;
				// A failed lookup ends the loop, so this code and all later ones are dropped,
				// while earlier ones are still submitted.
				if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(addCloudService, strErr)) {
					break;
				}
				//获取本地的云查询分类信息
				CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(code, mApp.getAnalyseNodeList());
				CloudService id_cs = CloudUtil.getCloudServiceFromTag(cloudTag);
				if(id_cs!=null){
					id_cs.id = UUID.randomUUID().toString();
					id_cs.requestId = addCloudService.requestId;
					id_cs.bh = addCloudService.bh;
					// Pads get a fixed picture size of 530×426. Other devices keep whatever size
					// the template carries.
					if (PhoneUtil.isPad(mContext)){
						id_cs.picWidth = 530;
						id_cs.picHeight = 426;
					}
					id_cs.type = addCloudService.type;
					id_cs.isCoorTrans = addCloudService.isCoorTrans;
					id_cs.shape = addCloudService.shape;
					// wkt is derived from the copied shape so that the list overload's geometry
					// check can pass.
					id_cs.wkt = GeometryUtil.getWktFromWkb(id_cs.shape);
					id_cs.mj = addCloudService.mj;
					id_cs.radius = addCloudService.radius;

					id_cs.centerLat = addCloudService.centerLat;
					id_cs.centerLon = addCloudService.centerLon;

					id_cs.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

					id_cs.mod = addCloudService.mod;
					id_cs.fromId = addCloudService.fromId;
					id_cs.shareId = addCloudService.shareId;
					id_cs.isFavorite = addCloudService.isFavorite;

					addCloudService = id_cs;
					// 增加完成分析类型便于添加pdf图片
					addCloudService.typeMark = 1;
				}else{
					break;
				}
				
			} else {
				if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(addCloudService, strErr)) {
					break;
				}

                //获取本地的云查询分类信息
                CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(code, mApp.getAnalyseNodeList());
                // A reused record keeps its id but takes the tag and analyze type of the selected
                // code.
                addCloudService.tag = cloudTag.getTag();
                addCloudService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
			}
			addCloudServices.add(addCloudService);
		}

		// If the loop broke on its first code, the list is empty and strErr explains why.
		if (addCloudServices.size() > 0) {
			addCloudAnalyses(addCloudServices);
		} else {
			ToastUtil.showMsg(mContext, "无法请求：" + strErr);
		}

	}

	/**
	 * Validates geometry, then submits each record on a worker thread and stores the accepted ones
	 * from the UI thread.
	 */
	private void addCloudAnalyses(final List<CloudService> cloudServices) {

		if (CollectionUtil.isEmpty(cloudServices)) {
			ToastUtil.showMsg(mContext, "无法请求！");
			return;
		}

		// 校验
		for (int i = 0; i < cloudServices.size(); i++) {
			//wkt为null时从db获取ploygon再转为wkt，要是wkt为空则表明既没有wkt也没有ploygon，故删除这个请求
			if (TextUtils.isEmpty(cloudServices.get(i).wkt)) {
				// A record without wkt is reloaded from the database and its shape converted. If
				// that still gives no wkt, the record is removed.
				if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(
						cloudServices.get(i), strErr)) {
					cloudServices.get(i).wkt = GeometryUtil.getWktFromWkb(cloudServices.get(i).shape);
				}
				if (TextUtils.isEmpty(cloudServices.get(i).wkt)) {
					cloudServices.remove(i);
					// Stepping back revisits the index the next element shifted into. With three
					// records, removing index 1 moves i to 0, and the loop then checks the former
					// index 2.
					i--;
				}
			}
		}

		if (CollectionUtil.isEmpty(cloudServices)) {
			ToastUtil.showMsg(mContext, "未获取到查询范围，无法请求！");
			return;
		}

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.show();

		ThreadUtil.runOnSubThreadS(new Runnable() {
			
			@Override
			public void run() {
				StringBuffer regionCodeBuf = new StringBuffer();
				StringBuffer vLocationNote = new StringBuffer();
				StringBuffer cloudId = new StringBuffer();
				for(final CloudService cs:cloudServices){
					String strJson = CloudUtil.changeNotArrayDateToJson(cs);
					// Each record is serialized to JSON and submitted with its centre and mod. The
					// server returns a region code, a location note and a new id.
					if (!mApp.getSurveyLogic().addNewCloudQuery(cs.id, cs.nodeId, cs.requestId, cs.tag, cs.typeMark, cs.bh, strJson, 
							cs.centerLon, cs.centerLat, CloudMod.valueOf(cs.mod), regionCodeBuf, vLocationNote, cloudId, strErr)){
						ThreadUtil.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mProgressDialog.dismiss();
								ToastUtil.showMsg(mContext,
										"请求失败：" + strErr, 4000L);
							}
						});
						// The failed record and everything after it are cut from the list, so only
						// records submitted earlier are stored by the UI runnable below.
						cloudServices.subList(cloudServices.indexOf(cs), cloudServices.size()).clear();
						break;
					}
					// 保存信息到数据库
					// 设置区域名称
					PubDef.CountyInfo houseInfoData = new PubDef.CountyInfo();
					// regionName is set only when the county lookup succeeds, while regionCode is
					// always overwritten.
					if (UserDbManager.getInstance(mContext)
							.getCountyNameByCode(regionCodeBuf.toString(),
									houseInfoData, strErr)) {
						cs.regionName = houseInfoData.name;
					}
					cs.regionCode = regionCodeBuf.toString();
					cs.locationName = vLocationNote.toString();

					// Any local row under the old id is deleted before the id is replaced with the
					// one returned by the server.
					if (CloudDbManager.getInstance(mContext).isExistCloudId(
							cs.id, strErr)) {
						// 先删除然后添加新的
						CloudDbManager.getInstance(mContext)
								.delCloudServiceFromDb(cs.id, strErr);
					}

					// 修改id为后台返回的id
					cs.id = cloudId.toString();

				}
					// The remaining records are reset to state 0 with a new request time, cleared
					// result fields and an empty chosen analyze type. They are inserted under
					// their server ids, and the view is then refreshed.
					ThreadUtil.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mProgressDialog.dismiss();
							for(CloudService cs:cloudServices){
								cs.state = 0;
								cs.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
								cs.resultTime = "";
								cs.analyzeType_choose = "";
								CloudDbManager.getInstance(mContext)
								.addNewCloudToDb(cs, strErr);								
							}
							// 刷新云概查界面
							refreshCloudServiceRoot();
						}
					});
			}
		});
		
	}
	/**
	 * Collects per-record errors during acceptance, and its contents decide whether
	 * afterAcceptShare runs.
	 */
	private StringBuffer cloudErr;
	/**
	 * Its first service supplies the id used to build new analysis records.
	 */
	private CloudServiceRoot mCloudServiceRoot;
	/**
	 * The query whose shape addCloudOverlay draws.
	 */
	private CloudService mBasicCloudService;
	/**
	 * 地图上添加矩形框或者圆
	 */
	private void addCloudOverlay() {
		// 矩形框或者圆
		if (mBasicCloudService.type == 1) {
			// Type 1 draws the centre point and the polygon. Type 2 uses the same fill with a
			// different stroke and no point, and any other type draws nothing.
			int colorFill = 0xFF0000;
			int colorStroke = 0xFFFFA500;
			addPointOverlay(mBasicCloudService);
			addPolygonOverlay(mBasicCloudService, colorFill, colorStroke);
		} else if (mBasicCloudService.type == 2) {
			int colorFill = 0xFF0000;
			int colorStroke = 0xFFFF0000;
			addPolygonOverlay(mBasicCloudService, colorFill, colorStroke);
		}
	}

	/**
	 * Shared by the accept and analysis flows and dismissed only on the UI thread.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Selects the work-group or plain accept path in acceptCloud.
	 */
	private String mChatMsgId;

	/**
	 * Shared error buffer filled by logic and database calls on worker threads and read in
	 * UI-thread messages.
	 */
	StringBuffer strErr = new StringBuffer();
}
