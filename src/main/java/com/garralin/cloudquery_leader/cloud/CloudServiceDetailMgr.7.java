/*
 * Drives a detail screen for one stored cloud query record held in mBasicCloudService, offering
 * location, navigation, a follow-up analysis request and a quick photo record. newAddAdvCloudInfo
 * copies the base record into a child CloudService, runs four analysis-period lookups and the
 * submit call on a worker thread, then reports back through mHandler. newQuickSnap builds a
 * Gallery from the same record, fetches its default name through RxJava, saves it and links it
 * back to the record before taking media. Both paths share mProgressDialog and the strErr buffer
 * for error text.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.JtsUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

public class CloudServiceDetailMgr extends BaseUIMgr {
	/**
	 * Fetched lazily from mApp on the first locate call and reused afterwards.
	 */
	private MyLocationOverlay myLocationOverlay;
	private CloudMod mCloudMod;
	private CloudService mBasicCloudService;
	/**
	 * When true, adds one extra advanced analysis entry and one getQueryTime(4) to the estimate.
	 */
	private boolean mNeedAdvJbntbh;
	/**
	 * Running estimate built by newAddAdvCloudInfo; reset to zero before each request is
	 * assembled.
	 */
	private int mNeedQueryTime;
	private CompositeDisposable compositeDisposable;

	private ProgressDialog mProgressDialog;
	/**
	 * Shared error text buffer that the logic and database calls write their failure messages
	 * into.
	 */
	StringBuffer strErr = new StringBuffer();

	/**
	 * Written on the worker thread by each step of newAddAdvCloudInfo, so it holds the outcome of
	 * the last step that ran.
	 */
	private boolean m_bResult;
	Handler mHandler;

	/** 定位 */
	private boolean locate(boolean showLocationMsg) {
		if (myLocationOverlay == null) {
			myLocationOverlay = mApp.getMyLocationOverlay();
		}

		// LocUtil writes its warning code into this holder, which is why a mutable AtomicInteger
		// is passed rather than a plain int.
		AtomicInteger locWarnType = new AtomicInteger();

		LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60 * 1000,
				mApp.getGaodedLocationTime(), 200, locWarnType);
		Log.i("setLocate", "locWarnType:" + locWarnType);
		// Code 3 is the only case that stops here and returns false; code 1 just shows a message
		// and still zooms and returns true.
		if (locWarnType.get() == 3) {
			if (showLocationMsg) {
				ToastUtil.showMsg(mContext, "暂未定位到您的位置");
			}
			return false;
		} else if (locWarnType.get() == 1) {
			if (showLocationMsg) {
				ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
			}
		}

		// Both success paths centre the map at zoom level 16 on the overlay's current location.
		zoomToCenter(myLocationOverlay.getMyLocation(), 16);
		return true;
	}

	/**
	 * 导航
	 */
	private void navToMission() {
		// Navigation needs both an online login and a live network; either check failing shows a
		// toast and returns.
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		boolean bd = MapUtil.isInstalled(mContext, "com.baidu.BaiduMap");
		boolean gd = MapUtil.isInstalled(mContext, "com.autonavi.minimap");

		// With both map apps installed the user picks one; with only one installed, its number (1
		// or 2) goes straight to intoGuideMap; with neither installed, the error is shown and
		// logged.
		if (bd && gd) {
			showGuideDialog();
		} else if (bd) {
			intoGuideMap(1);
		} else if (gd) {
			intoGuideMap(2);
		} else {
			String error = "没有安装百度地图或高德地图";
			ToastUtil.showMsg(mContext, error);
			LogManager.saveErrLog(mContext, error);
		}
	}

	/**
	 * 进行高级和一般分析
	 */
	private void newAddAdvCloudInfo() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		// The dialog is shown only when this method runs on the main looper.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			mProgressDialog.setTitle("请稍后...");
			mProgressDialog.show();
		}

		// The child request inherits geometry, area, radius, region and coordinate-transform
		// setting from the base record and points back to it through parentId.
		final CloudService cloud = new CloudService();
		if(PhoneUtil.isPad(mContext)){
			cloud.picWidth = 530;
			cloud.picHeight = 426;
		}
		cloud.isCoorTrans = mBasicCloudService.isCoorTrans;
		cloud.id = UUID.randomUUID().toString();
		cloud.parentId = mBasicCloudService.id;
		cloud.type = mBasicCloudService.type;
		cloud.mj = mBasicCloudService.mj;
		cloud.radius = mBasicCloudService.radius;
		cloud.shape = mBasicCloudService.shape;
		cloud.regionCode = mBasicCloudService.regionCode;
		cloud.regionName = mBasicCloudService.regionName;
		WKBReader reader = new WKBReader();
		Geometry geometry = null;
		try {
			// Converts the stored WKB shape to WKT; on a parse error the geometry stays null, wkt
			// stays unset and the centroid fallback below is skipped.
			geometry = reader.read(cloud.shape);
			WKTWriter writer = new WKTWriter();
			cloud.wkt = writer.write(geometry);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A stored centre is used only when both lon and lat are positive; otherwise the shape's
		// centroid is taken, and if neither is available the centre keeps its default.
		if (mBasicCloudService.centerLon > 0 && mBasicCloudService.centerLat > 0) {/* 如果本身含有中心点 */
			cloud.centerLat = mBasicCloudService.centerLat;
			cloud.centerLon = mBasicCloudService.centerLon;
		} else if (geometry != null) {
			Point centerPoint = geometry.getCentroid();
			cloud.centerLat = centerPoint.getY();
			cloud.centerLon = centerPoint.getX();
		}

		mNeedQueryTime = 0;
		ThreadUtil.runOnSubThreadS(new Runnable() {

			@Override
			public void run() {
				List<AnalyzeTypeTemporal> list_ysgh = new ArrayList<>();
				List<AnalyzeTypeTemporal> list_dl = new ArrayList<>();
				List<AnalyzeTypeTemporal> list_nt = new ArrayList<>();
				List<AnalyzeTypeTemporal> list_gh = new ArrayList<>();
				// Each of the four period lookups runs only if the previous one succeeded, so the
				// first failure skips the rest and the submit.
				m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析",
						list_ysgh, strErr);
				if (m_bResult) {
					m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析",
							list_dl, strErr);
					if (m_bResult) {
						m_bResult = mApp.getSurveyLogic()
								.getCloudAnalyzeTemporal("基本农田分析", list_nt, strErr);
						if (m_bResult) {
							m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析",
									list_gh, strErr);
							if (m_bResult) {
								StringBuilder analyze_choose = new StringBuilder();
								StringBuilder analyze_option = new StringBuilder();
								StringBuilder analyze_advance = new StringBuilder();

								analyze_choose.append("审批备案分析");
								analyze_choose.append("、");
								analyze_choose.append("耕地等别分析");
								analyze_choose.append("、");
								analyze_choose.append("自然保护区分析");
								analyze_choose.append("、");
								analyze_choose.append("遥感影像分析");
								// The four fixed analyses each add getQueryTime(2) to the
								// estimate.
								mNeedQueryTime += (CloudUtil.getQueryTime(2) * 4);

								String valueysgh = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", list_ysgh);
								String valuedl = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", list_dl);
								String valuent = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", list_nt);
								String valuegh = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", list_gh);

								// Options are joined in the order land class, remote sensing,
								// basic farmland, planning, with a separator after each non-empty
								// one.
								if (!TextUtils.isEmpty(valuedl)) {
									analyze_option.append(valuedl);
									analyze_option.append("、");
								}
								if (!TextUtils.isEmpty(valueysgh)) {
									analyze_option.append(valueysgh);
									analyze_option.append("、");
								}
								if (!TextUtils.isEmpty(valuent)) {
									analyze_option.append(valuent);
									analyze_option.append("、");
								}
								if (!TextUtils.isEmpty(valuegh)) {
									analyze_option.append(valuegh);
									analyze_option.append("、");
								}

								if (analyze_option.length() > 0) {
									// Drops the one trailing separator, so "A、B、" becomes "A、B".
									analyze_option.deleteCharAt(analyze_option.length() - 1);
								}

								// Adds getQueryTime(3) per period entry of the first two lists;
								// for example, two remote-sensing and three land-class entries
								// give 4 × getQueryTime(2) + 5 × getQueryTime(3), plus
								// getQueryTime(4) when mNeedAdvJbntbh is set.
								mNeedQueryTime += ((list_ysgh.size() + list_dl.size())
										* CloudUtil.getQueryTime(3));

								if (mNeedAdvJbntbh) {
									analyze_advance
											.append(String.format(Locale.getDefault(), "%s|%s|%s",
													"基本农田保护",
													"基本农田分析",
													"地类分析"));
									mNeedQueryTime += (CloudUtil.getQueryTime(4)
											* 1);
								}

								// The same three strings feed both the display JSON and the
								// exchange format, so the two stay consistent.
								cloud.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null,
										analyze_choose.toString(), analyze_option.toString(), analyze_advance.toString());

								StringBuilder mText = new StringBuilder();
								cloud.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null,
										analyze_choose.toString(), analyze_option.toString(),
										analyze_advance.toString(), mText);
								cloud.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
								cloud.mod = mCloudMod.getValue();
								String mjson = CloudUtil.changeNotArrayDateToJson(cloud);
								// Submits the serialized request under the new id and parentId;
								// the two fresh StringBuffers receive outputs that are not kept.
								m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloud.id, cloud.bh, mjson,
										cloud.centerLon, cloud.centerLat, cloud.parentId, mCloudMod, true,
										new StringBuffer(), new StringBuffer(), strErr);
							}
						}
					}
				}
				// Sent with what 4 and the child CloudService whether or not every step succeeded,
				// leaving the handler to read m_bResult and strErr.
				Message msg = new Message();
				msg.what = 4;
				msg.obj = cloud;
				mHandler.sendMessage(msg);
			}
		});
	}

	private void newQuickSnap() {
		final Gallery galleryNew = new Gallery();
		galleryNew.setId(UUID.randomUUID().toString());
		// The record is placed at the base record's centre, and its WKB shape is stored as WKT.
		galleryNew.setLon(mBasicCloudService.centerLon);
		galleryNew.setLat(mBasicCloudService.centerLat);

		galleryNew.setShape(JtsUtil.wkbToWkt(mBasicCloudService.shape));
		if (!TextUtils.isEmpty(mBasicCloudService.requestId)) {

		}
		galleryNew.setRequestId(mBasicCloudService.requestId);
		galleryNew.setEnableDrawShape(false);

		// The snapshot directory is created from the new id before any database write.
		creatSnapDir(galleryNew.getId());
		long curTime = System.currentTimeMillis();
		// Creation and last-modify times start equal, as epoch milliseconds in string form.
		galleryNew.setCreatTime(String.valueOf(curTime));
		galleryNew.setLastModifyTime(String.valueOf(curTime));
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("请稍后...");
		mProgressDialog.show();
		Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {

			@Override
			public void subscribe(ObservableEmitter<String> e) throws Exception {
				// The default name lookup uses the record's centre; on failure the error carries
				// strErr, and it is raised only if the subscriber has not disposed.
				StringBuffer galleryName = new StringBuffer();
				if (GalleryDbManager.getInstance(mContext).getGalleryName(mApp, galleryNew.getLon(),
						galleryNew.getLat(), galleryName, strErr)) {
					e.onNext(galleryName.toString());
					e.onComplete();
				} else {
					if (!e.isDisposed()) {
						e.onError(new Throwable("获取默认名称失败！" + strErr.toString()));
					}
				}
			}
		}).compose(RxJavaUtil.<String>transformerToMain()).subscribe(new Consumer<String>() {

			@Override
			public void accept(String galleryName) throws Exception {
				// The dialog is dismissed before the database work so it closes even if saving
				// fails.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				galleryNew.setName(galleryName);
				galleryNew.setGalleryName(mBasicCloudService.bh);
				// Only after the gallery row is saved does the base record get its missionId and
				// get written back, which links the two records before takeMedia starts.
				if (GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(galleryNew, true, strErr)) {
					mBasicCloudService.missionId = galleryNew.getId();
					CloudDbManager.getInstance(mContext).updateCloud(mBasicCloudService, strErr);

					GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(galleryNew.getBizid(),
							galleryNew.getId(), galleryNew.getLastModifyTime(), strErr);

					takeMedia(galleryNew);
				} else {
					ToastUtil.showMsg(mContext, "生成随手拍失败：" + strErr);
				}
			}
		}, new Consumer<Throwable>() {

			@Override
			public void accept(Throwable throwable) throws Exception {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				// Shows the Throwable's message, which for a name-lookup failure includes the
				// strErr text.
				Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
			}
		});
		// Kept in compositeDisposable so the subscription is disposed together with the others
		// held there.
		compositeDisposable.add(disposable);
	}
}
