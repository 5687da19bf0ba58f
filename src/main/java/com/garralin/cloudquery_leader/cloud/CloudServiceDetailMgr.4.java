/*
 * Runs the detail view for one cloud service on the map: it centres the map on the cloud, picks
 * analysis images and type labels, uploads a share image, and listens for broadcasts.
 * focusAndZoomToCloud fits the map to the cloud's outline when there is one, and otherwise focuses
 * on its centre point. Both getLink overloads send mBasicCloudService.id and write the upload
 * result into the shared strHtml and strErr buffers. initBroadcast registers the receivers, and
 * mIsNeedVipQuery decides whether the VIP-related ones are added.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudServiceDetailMgr extends BaseUIMgr {

	private CloudService mBasicCloudService;
	private StringBuffer strHtml;
	/**
	 * Error buffer shared by screen capture and by both getLink uploads.
	 */
	StringBuffer strErr = new StringBuffer();
	/**
	 * When false, initBroadcast skips the "vip.cloud.add" and "new.cloud.result" receivers.
	 */
	private boolean mIsNeedVipQuery;
	private Projection mProj;

	private AnalyzeTypeChangeBroadcastReceiver mAnalyzeTypeChangeBroadcastReceiver;
	private NewVipCloudQueryBroadcastReceiver mNewVipCloudQueryBroadcastReceiver;
	private NewCloudResultBroadcast mNewCloudResultBroadcast;

	private class NewVipCloudQueryBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 先标记有新的查询，可见时立即刷新并清除标记
			// 不可见时保留标记，后面tab可见了再更新数据
			mHasNewVipQuery = true;
			// When the view is visible it refreshes at once and clears the flag; when hidden the
			// flag stays set so the update can run later.
			if (isVisible()) {
				refreshHighQuery();
				mHasNewVipQuery = false;
			}
		}
	}

	private void focusAndZoomToCloud() {
		// 以云的边框作为可视范围
		ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(mBasicCloudService);
		// A null outline list falls back to the centre point; if mBasicCloudService is also null,
		// the map is left unchanged.
		if (geoPointList != null) {
			zoomToBound(geoPointList);
		} else if (mBasicCloudService != null) {
			// 没有边框时，使用MapView的setFocusPos定位到中心点
			if (mApp.is_gcj02) {
				((MainActivity)mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(mProj,
						GCJ02Util.gps84ToGcj02(mBasicCloudService.centerLat, mBasicCloudService.centerLon)), 0);
			} else {
				PubDef.GwPoint ptCenter84 = new PubDef.GwPoint();
				ptCenter84.dLat = mBasicCloudService.centerLat;
				ptCenter84.dLon = mBasicCloudService.centerLon;
				((MainActivity)mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(mProj, PubDef.GwPointToMapPos84(ptCenter84)), 0);
			}
		}
	}

	/**
	 * Returns the first image whose imageType matches, or null when item is null, its list is
	 * empty, or nothing matches.
	 */
	private ImageEntity getAnalyzeImg(CloudAnalyseEntity item, int imageType) {
		ImageEntity entity = null;
		if (item != null && !CollectionUtil.isEmpty(item.imageList)) {
			for (ImageEntity img : item.imageList) {
				if (img.imageType == imageType) {
					entity = img;
					break;
				}
			}
		}
		return entity;
	}

	private String[] getAnalyzeType(String str) {
		List<String> list = new ArrayList<String>();
		// Splits on the ideographic comma, so "A、、B" gives ["A","","B"] and the empty entry is
		// dropped below, leaving ["A","B"]; str must be non-null.
		String[] arr = str.split("、");
		if (arr != null && arr.length > 0) {
			for (int j = 0; j < arr.length; j++) {
				if(!TextUtils.isEmpty(arr[j])){
					list.add(arr[j]);
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	private Boolean getLink(Bitmap bmp) {
		// Synchronous: if the capture fails, no upload is attempted.
		if (!createScreenCapture(bmp, strErr)) {
			return false;
		}

		Map<String, String> param = new HashMap<>();
		// 上传分享
		param.put("cloudId", mBasicCloudService.id);
		if (!mApp.getSurveyLogic().uploadShareCloud(param,
				new File(SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png"),
				null, strHtml, strErr)) {
			return false;
		}

		return true;
	}

	private void getLink(final String picPath) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<>();
				// 上传分享
				param.put("cloudId", mBasicCloudService.id);
				if (!mApp.getSurveyLogic().uploadShareCloud(param,
						new File(picPath),
						null, strHtml, strErr)) {
					// Reports back through mHandler with 2 for failure and 1 for success, so
					// mHandler must be set before this runs.
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		};

		// The upload is a network call, so it runs on a worker thread and the result comes back
		// only through the handler.
		ThreadUtil.runOnSubThreadC(runnable);
	}

	Handler mHandler;

	private void initBroadcast() {
		mAnalyzeTypeChangeBroadcastReceiver = new AnalyzeTypeChangeBroadcastReceiver();
		mContext.registerReceiver(mAnalyzeTypeChangeBroadcastReceiver, new IntentFilter("analyze.type.change"));

		// 如果不需要高质量查询数据则不注册
		if (mIsNeedVipQuery) {
			mNewVipCloudQueryBroadcastReceiver = new NewVipCloudQueryBroadcastReceiver();
			mContext.registerReceiver(mNewVipCloudQueryBroadcastReceiver, new IntentFilter("vip.cloud.add"));

			mNewCloudResultBroadcast = new NewCloudResultBroadcast();
			mContext.registerReceiver(mNewCloudResultBroadcast, new IntentFilter("new.cloud.result"));
		}
	}
}
