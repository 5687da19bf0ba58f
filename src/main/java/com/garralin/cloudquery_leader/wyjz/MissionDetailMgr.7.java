/*
 * Drives the mission detail panel: it shows the current mission's tabs and media lists, highlights
 * media on the map, starts external navigation and the camera, and saves the edited mission.
 * `mMission` is the mission on screen, and most methods read its centre, polygon, ids or state.
 * The preview methods store the opened media in `previewMissionMedia`. `refreshPreSelMissionMedia`
 * then clears the old highlight and `refreshPreviewMissionMedia` sets the new one, each updating
 * the media's list cell and map arrow. Media kinds are coded as 1 = photo, 2 = scan and 3 = video,
 * matching the pic, scan and video attachment views and adapters.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.PicViewActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.VideoViewActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.camera.CameraActivity;
import com.garralin.cloudquery_leader.comparator.MediaIndexAscComparator;
import com.garralin.cloudquery_leader.dialog.ShowTextDialog;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.adapter.AttachRecyclerAdapter;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.bean.PolygonFillStyle;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MissionDetailMgr extends BaseUIMgr {
	/**
	 * The three detail tabs; `refreshHeaderView` makes the layout of the chosen tab visible and
	 * hides the other two.
	 */
	private static enum DetailType {BASIC, JZ, ATTACH};
	
	private ImageView iv_back;
	private ViewGroup head_basic, head_jz, head_attach;
	
	private ScrollLayout scrollLayout;
	private ViewGroup mBasicLayout, mJzLayout, mAttachLayout, mWidgetsLayout;
	private RelativeLayout rl_attach_pic, rl_attach_video, rl_attach_scan;
	private View attach_photoView, attach_videoView, attach_scanView;
	private EditText et_info_new_bianhao;
	
	private ImageView widget_cloud;
	
	/**
	 * Each adapter pairs with the media list of the same name; `refreshMissionMedia` and
	 * `removeMedia` notify these adapters when a list entry changes.
	 */
	private AttachRecyclerAdapter farPhotoAdapter, nearPhotoAdapter, featurePhotoAdapter, scanAdapter, videoAdapter;
	private List<MissionMedia> farPhotoMedias = new ArrayList<MissionMedia>();
	private List<MissionMedia> nearPhotoMedias = new ArrayList<MissionMedia>();
	private List<MissionMedia> featurePhotoMedias = new ArrayList<MissionMedia>();
	private List<MissionMedia> scanMedias = new ArrayList<MissionMedia>();
	private List<MissionMedia> videoMedias = new ArrayList<MissionMedia>();
	
	/**
	 * Size given to photo arrow markers, scaled with screen density by the style builder.
	 */
	private float mPicArrowSize = 18;
	/**
	 * Bottom offsets of the sliding layout in its OPENED and EXIT states; `refreshWidgetLoc` turns
	 * them into the widget layer's bottom margin.
	 */
	private int mLayoutMaxOffset, mLayoutExitOffset;
	private PolygonFillStyle mPolygonFillStyle;
	private Projection mProj = null;
	private LocalVectorDataSource m_vdsPolygon = null, m_vdsMarker = null;
	/**
	 * Media kind of the attachment tab now shown (1 photo, 2 scan, 3 video), starting at photo; it
	 * is also sent to the camera as "mediaType".
	 */
	private int mSelMediaType = 1;
	/**
	 * `mMission` is the mission shown; `mSaveMission` holds edits to write back and must be set
	 * before `saveMission` runs.
	 */
	private Mission mMission = null, mSaveMission = null;
	/**
	 * `preSelMissionMedia` is the media highlighted before, and `previewMissionMedia` is the media
	 * opened last in a viewer.
	 */
	private MissionMedia preSelMissionMedia = null, previewMissionMedia = null;
	private ShowTextDialog dialog;
	
	/**
	 * These three flags are reset together when the user confirms leaving without saving.
	 */
	private boolean isTakePicture = false;
	private boolean isChangeMission = false;
	private boolean mIsForceReturn = false;
	private MyLocationOverlay myLocationOverlay;
	
	/**
	 * Out-parameter that receives error text from the survey logic and database calls; its
	 * contents are appended to toasts and error logs.
	 */
	private StringBuffer mStrErr = new StringBuffer();
	
	/**
	 * 导航
	 * @param mapType 1：百度地图，其他：高德地图
	 */
	private void intoGuideMap(int mapType) {
		Intent intent = new Intent();
		PubDef.GwPoint geoPoint = new PubDef.GwPoint();
		// The mission centre is converted before navigation; a null result means no usable
		// position, so the user is told and nothing is launched.
		PubDef.GwPoint ll = PubDef.correctXY(mMission.center, null, mMission);
		if (ll == null) {
			ToastUtil.showMsg(mContext, "导航失败");
			return;
		}
		geoPoint.dLat = ll.dLat;
		geoPoint.dLon = ll.dLon;
		// mapType 1 builds a baidumap navi URI and any other value builds an androidamap route
		// URI. Each branch first asks the survey logic, which returns false with a reason in
		// `mStrErr`, and the lat/lon left in `geoPoint` after that call go into the URI.
		if (mapType == 1) {
			if (!mApp.getSurveyLogic().getBaiDu(geoPoint, mStrErr)) {
				ToastUtil.showMsg(mContext, "导航失败" + mStrErr.toString());
				LogManager.saveErrLog(mContext, "百度导航失败" + mStrErr.toString());
				return;
			}
			intent.setData(Uri.parse("baidumap://map/navi?location=" + geoPoint.dLat + "," + geoPoint.dLon));
		}
		else {
			if (!mApp.getSurveyLogic().getGaoDe(geoPoint, mStrErr)) {
				ToastUtil.showMsg(mContext, "导航失败" + mStrErr.toString());
				LogManager.saveErrLog(mContext, "高德导航失败" + mStrErr.toString());
				return;
			}
			intent.setData(Uri.parse(
					"androidamap://route?sourceApplication=softname&dlat="
							+ geoPoint.dLat + "&dlon="
							+ geoPoint.dLon + "&dname=目的地&dev=0&m=0&t=2&showType=1"));
		}
		// Implicit intent with no component, so the URI scheme decides which installed app handles
		// it.
		mContext.startActivity(intent);
	}
	
	/**
	 * Moves the sliding layout to the given state; any status not listed is ignored.
	 */
	private void invalidateScrollLayout(ScrollLayout.Status status) {
		switch (status) {
		case OPENED:
			scrollLayout.setToOpen();
			break;
		case CLOSED:
			scrollLayout.setToClosed();
			break;
		case EXIT:
			scrollLayout.setToExit();
			break;
		}
	}
	
	/**
	 * 定位
	 */
	private boolean locate(boolean showTimeoutToast) {
		// The overlay is fetched from the app once and then reused.
		if (myLocationOverlay == null) {
			myLocationOverlay = mApp.getMyLocationOverlay();
		}
		// A latitude or longitude of exactly 0 in E6 units counts as having no fix.
		if (myLocationOverlay.getMyLocation() != null && myLocationOverlay.getMyLocation().getLatitudeE6() != 0 && myLocationOverlay.getMyLocation().getLongitudeE6() != 0) {
			// A fix older than 60000 ms (60 s) only triggers a warning when asked for; the map
			// still zooms to it and the method returns true.
			if (System.currentTimeMillis() - myLocationOverlay.getLastLocationTime() > 60000L && showTimeoutToast) {
				ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
			}
	    
			zoomToCenter(myLocationOverlay.getMyLocation(), 16.0F);
			return true;
		} 
		else {
			ToastUtil.showMsg(mContext, "暂未定位到您的位置");
			// Without a fix the map zooms to the fixed Mercator position
			// `Common.bjMapPos_Mercator` and the method returns false.
			zoomToCenter(PubDef.MapPosMecToGeoPoint(Common.bjMapPos_Mercator), 16.0F);
			return false;
		}
    }
	
	private void navToMission() {
		// Online login is checked before the network and before the app lookup.
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		final boolean isInstalledBaiduMap = MapUtil.isInstalled(mContext, "com.baidu.BaiduMap");
		final boolean isInstalledGDMap = MapUtil.isInstalled(mContext, "com.autonavi.minimap");
	    // With both apps installed the user picks one in a dialog; with one, it is used directly
	    // as mapType 1 or 2.
	    if (isInstalledBaiduMap && isInstalledGDMap) {
	    	showGuideDialog();
	    } 
	    else if (isInstalledBaiduMap) {
	    	this.intoGuideMap(1);
	    } 
	    else if (isInstalledGDMap){
	    	this.intoGuideMap(2);
	    } 
	    else {
	    	ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
	    	LogManager.saveErrLog(mContext, "没有安装百度地图或高德地图");
	    }
	}

	/**
	 * Collects media of the given type and subType and remembers the one whose index matches as
	 * `previewMissionMedia`; if none matches, that field keeps its earlier value.
	 */
	private void previewPhotoMedia(List<MissionMedia> medias, int type, int subType, int index) {
		// 找到类型为type、子类型为subType的所有照片
		List<MissionMedia> prevPhotoMedias = new ArrayList<MissionMedia>();
		for (MissionMedia media : medias) {
			if (media.type == type && media.subType == subType) {
				prevPhotoMedias.add(media);
				if (media.index == index) {
					previewMissionMedia = media;
				}
			}
		}
		
		// The viewer receives the list sorted ascending by index through `Common`, together with
		// the requested index.
		Collections.sort(prevPhotoMedias, new MediaIndexAscComparator());
		Common.setPrevMissionMedias(prevPhotoMedias);
		PicViewActivity.activityStart((Activity)mContext, index, false, 23);
	}

	/**
	 * Takes the first video (type 3) whose subType and index match; with no match, null is handed
	 * to `Common.setMissionMedia`.
	 */
	private void previewVideoMedia(List<MissionMedia> medias, int type, int subType, int index) {
		// 找到该index的视频
		MissionMedia videoMedia = null;
		for (MissionMedia media : medias) {
			if (media.type == 3 && media.subType == subType && media.index == index) {
				previewMissionMedia = media;
				videoMedia = media;
				break;
			}
		}
		Common.setMissionMedia(videoMedia);
		VideoViewActivity.activityStart((Activity)mContext, 24);
	}

	private void recordVideoMedia(List<MissionMedia> medias, int type, int subType, int index) {
		Intent intent = new Intent(mContext, CameraActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putInt("mediaType", mSelMediaType);
    	bundle.putInt("subType", subType);
    	bundle.putInt("index", index);
    	bundle.putString("bh", WyjzUtil.getMissionBh(mMission));
    	bundle.putString("missionId", mMission.id);
    	// Folders sit under `WYJZ_PATH/<xzqdm>_<xzqmc>`; for example xzqdm "110101" and xzqmc "A"
    	// give `WYJZ_PATH/110101_A/pic`, with the video folder named scan and a temp folder beside
    	// them.
    	bundle.putString("pic_dir", SurveyApp.WYJZ_PATH + File.separator + mMission.xzqdm + "_" + mMission.xzqmc + File.separator + "pic");
    	bundle.putString("video_dir", SurveyApp.WYJZ_PATH + File.separator + mMission.xzqdm + "_" + mMission.xzqmc + File.separator + "scan");
    	bundle.putString("temp_dir", SurveyApp.WYJZ_PATH + File.separator + mMission.xzqdm + "_" + mMission.xzqmc + File.separator + "temp");
    	intent.putExtras(bundle);
    	// Request code 22 goes both into the extras and into `startActivityForResult`, so the
    	// result returns to the host activity under 22.
    	intent.putExtra("request_code", 22);
		((Activity)mContext).startActivityForResult(intent, 22);
	}
	
	/**
	 * Shows the underline of the chosen media tab only; any value other than 1, 2 or 3 leaves the
	 * views as they are.
	 */
	private void refreshAttachView(int type) {
		switch (type) {
		case 1:
			setAttachView(rl_attach_pic);
			attach_photoView.setVisibility(View.VISIBLE);
			attach_videoView.setVisibility(View.INVISIBLE);
			attach_scanView.setVisibility(View.INVISIBLE);
			break;
		case 3:
			setAttachView(rl_attach_video);
			attach_photoView.setVisibility(View.INVISIBLE);
			attach_videoView.setVisibility(View.VISIBLE);
			attach_scanView.setVisibility(View.INVISIBLE);
			break;
		case 2:
			setAttachView(rl_attach_scan);
			attach_photoView.setVisibility(View.INVISIBLE);
			attach_videoView.setVisibility(View.INVISIBLE);
			attach_scanView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	private void refreshCloudStateView(int queryResult) {
		// 0 and 1 each have their own icon; any other result, negative included, shows the
		// no-query icon.
		switch (queryResult) {
		case 0:
			widget_cloud.setImageResource(R.drawable.cloud_in_query);
			break;
		case 1:
			widget_cloud.setImageResource(R.drawable.cloud_query);
			break;
		default:
			widget_cloud.setImageResource(R.drawable.cloud_no_query);
			break;
		}
	}
	
	/**
	 * 刷新头部布局UI
	 */
	private void refreshHeaderView(DetailType type) {
		switch (type) {
		case BASIC:
			setDetailHeaderSelView(head_basic);
			mBasicLayout.setVisibility(View.VISIBLE);
			mJzLayout.setVisibility(View.GONE);
			mAttachLayout.setVisibility(View.GONE);
			break;
		case JZ:
			setDetailHeaderSelView(head_jz);
			mBasicLayout.setVisibility(View.GONE);
			mJzLayout.setVisibility(View.VISIBLE);
			mAttachLayout.setVisibility(View.GONE);
			break;
		case ATTACH:
			setDetailHeaderSelView(head_attach);
			mBasicLayout.setVisibility(View.GONE);
			mJzLayout.setVisibility(View.GONE);
			mAttachLayout.setVisibility(View.VISIBLE);
			// Reopening the attachment tab restores the media kind chosen last.
			refreshAttachView(mSelMediaType);
			break;
		}
	}
	
	/**
	 * Photos are dispatched by subType to the far, near or feature adapter, while scans and videos
	 * have one adapter each. `index` is 1-based, so media with index 3 refreshes adapter position
	 * 2. A null adapter or unknown subtype is skipped.
	 */
	private void refreshMissionMedia(MissionMedia media) {
		if (media == null) {
			return;
		}

		switch (media.type) {
		case 1:
			switch (media.subType) {
			case 1:
				if (farPhotoAdapter != null) {
					farPhotoAdapter.notifyItemChanged(media.index - 1);
				}
				break;
			case 2:
				if (nearPhotoAdapter != null) {
					nearPhotoAdapter.notifyItemChanged(media.index - 1);
				}
				break;
			case 3:
				if (featurePhotoAdapter != null) {
					featurePhotoAdapter.notifyItemChanged(media.index - 1);
				}
				break;
			}
			
			break;
			
		case 3:
			if (videoAdapter == null) {
				return;
			}
			videoAdapter.notifyItemChanged(media.index - 1);
			break;
		case 2:
			if (scanAdapter == null) {
				return;
			}
			scanAdapter.notifyItemChanged(media.index - 1);
			break;
		}
	}

	/**
	 * Only photos that already have a marker are touched. With `isAddToMap` the old marker is
	 * removed and a new one is built at the WGS84 position projected with `mProj`; otherwise the
	 * existing marker is only restyled.
	 */
	private void refreshMissionMediaArrow(MissionMedia media, boolean isAddToMap) {
		if (media == null || media.type != 1) {
			return;
		}
		
		if (media.markerOverlay != null) {
			MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
			markerStyleBuilder.setBitmap(media.isSel ? PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_sel) : PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
			markerStyleBuilder.setScaleWithDPI(true);
			markerStyleBuilder.setSize(mPicArrowSize);
			if (isAddToMap) {
				if (media.markerOverlay != null) {
					m_vdsMarker.remove(media.markerOverlay);
					media.markerOverlay = null;
				}
				media.markerOverlay = new Marker(PubDef.getPosOnMapFrom84(mProj, new MapPos(media.pos.dLon, media.pos.dLat)), markerStyleBuilder.buildStyle());
				// An angle of 90 gives a rotation of 270, and an angle of 0 gives (360 - 0) % 360
				// = 0.
				media.markerOverlay.setRotation((360.0F - media.angle) % 360.0F);
				m_vdsMarker.add(media.markerOverlay);
			}
			else {
				media.markerOverlay.setStyle(markerStyleBuilder.buildStyle());
				media.markerOverlay.autoNotifyElementChanged(true);
			}
		}
	}
	
	/**
	 * 刷新图斑多边形图层
	 */
	private void refreshMissionOverlay() {
		PolygonStyleBuilder polygonStyle = new PolygonStyleBuilder();
		LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setWidth(2);
		// Fill colour depends on mission state and the chosen fill style; stroke colour depends on
		// state alone, at width 2.
		final int color = WyjzUtil.getPolygonFillColor(mMission.state, mPolygonFillStyle);
		polygonStyle.setColor(color);
		lineStyleBuilder.setColor(WyjzUtil.getPolygonStrokeColor(mMission.state));
		polygonStyle.setLineStyle(lineStyleBuilder.buildStyle());
		
		// The style is changed only when the polygon is already on the map.
		if (mMission.polygonOverlay != null) {
			mMission.polygonOverlay.setStyle(polygonStyle.buildStyle());
			m_vdsPolygon.notifyElementChanged(mMission.polygonOverlay);
		}
		
		// 微小平移地图以触发重绘
		final double MOVE_BOUND = 0.000001;
		((MainActivity)mContext).getMapView().pan(new MapVec(MOVE_BOUND, MOVE_BOUND), 0.1f);
	}
	
	/**
	 * Clears the previous highlight, redrawing its list cell and restyling its existing arrow in
	 * place.
	 */
	private void refreshPreSelMissionMedia() {
		if (preSelMissionMedia == null) {
			return;
		}
		
		preSelMissionMedia.isSel = false;
		refreshMissionMedia(preSelMissionMedia);
		refreshMissionMediaArrow(preSelMissionMedia, false);
	}
	
	/**
	 * Marks the previewed media as selected; its arrow is rebuilt, not restyled, so it shows the
	 * selected bitmap.
	 */
	private void refreshPreviewMissionMedia() {
		if (previewMissionMedia == null) {
			return;
		}
		
		previewMissionMedia.isSel = true;
		refreshMissionMedia(previewMissionMedia);
		refreshMissionMediaArrow(previewMissionMedia, true);
	}
	
	/**
	 * 根据滑动布局状态调整控件位置
	 */
	private void refreshWidgetLoc(ScrollLayout.Status status) {
		android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)mWidgetsLayout.getLayoutParams();
		switch (status) {
		case OPENED:
			layoutParams.bottomMargin = mLayoutMaxOffset - DensityUtil.getViewHeight(iv_back);
			break;
			
		case EXIT:
			layoutParams.bottomMargin = mLayoutExitOffset  - DensityUtil.getViewHeight(iv_back);
			break;
		}
		mWidgetsLayout.setLayoutParams(layoutParams);
	}
	
	/**
	 * 从列表中移除多媒体
	 * @param selType
	 * @param type
	 * @param media
	 */
	private void removeMedia(int selType, int type, MissionMedia media) {
		AttachRecyclerAdapter adapter = null;
		if (selType == 1) {
			switch (type) {
			case 1:
				farPhotoMedias.remove(media);
				adapter = farPhotoAdapter;
				break;
			case 2:
				nearPhotoMedias.remove(media);
				adapter = nearPhotoAdapter;
				break;
			case 3:
				featurePhotoMedias.remove(media);
				adapter = featurePhotoAdapter;
				break;
			default:
				return;
			}
		}
		else if (selType == 2) {
			scanMedias.remove(media);
			adapter = scanAdapter;
		}
		else if (selType == 3) {
			videoMedias.remove(media);
			adapter = videoAdapter;
		}
		else {
			return;
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 新提示退出框
	 */
	private void saveDialog() {
		LogoffDialog logoffDlg = new LogoffDialog(mContext, null, "该图斑信息未保存，是否退出？", 1);
		logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
			@Override
			public void setcancel(LogoffDialog dialog) {
				dialog.dismiss();
			}
			
			@Override
			public void setConfirm(LogoffDialog dialog) {
				logoffDlg.dismiss();
				isTakePicture = false;
				isChangeMission = false;
				mSaveMission = null;
				
				mIsForceReturn = true;
				backBtnClick();
			}
		});
				
		logoffDlg.show();
		// The window size, as fractions 0.85 by 0.22, is set after `show()`.
		logoffDlg.setWH(0.85, 0.22);
	}
	
	/**
	 * 直接保存信息
	 */
	private boolean saveMission() {
		mSaveMission.state = 1;
		mSaveMission.id = this.mMission.id;
		mSaveMission.isMyTask = this.mMission.isMyTask;
		mSaveMission.taskCode = this.mMission.taskCode;
		if (mMission.isMyCreate) {
			mSaveMission.wyjg = 0;
			WyjzDbManager.getInstance(mContext).updateZZBGTbbh(et_info_new_bianhao.getText().toString().trim(), mSaveMission.id, mStrErr);
		}
		
		return WyjzDbManager.getInstance(mContext) == null ? false : WyjzDbManager.getInstance(mContext).missionSaveJZDb(mSaveMission, mStrErr);
	}
}
