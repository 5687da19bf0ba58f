/*
 * Drives a photo detail panel shown over the main map. initUI inflates the layout once, wires a
 * vertically scrolling panel with pixel offsets derived from screen height, registers a
 * satellite-status listener on mGpsUtils, and creates the polygon vector layer the first time it
 * runs, which needs m_proj already set. The navigation path runs from navToGallery through
 * installed-app checks to intoGuideMap, which converts a point with the survey logic and launches
 * Baidu Maps or AMap through a URI intent. locate and moveToCenter move the map focus with the
 * MainActivity map view, using the E6 latitude and longitude of GeoPoint.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.OnInterceptFramLayout;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.VectorElementClickInfo;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SnapDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

	private ViewGroup snapDetailLayout;
	private ImageView backSnapDetail;
	private ScrollLayout scrollLayout;
	private LinearLayout photoSnapDetail;
	private LinearLayout wySnapDetail;
	private LinearLayout wyJbxxDetail;

	private OnInterceptFramLayout frame;
	private View iv_upload;
	private ImageView iv_sync;
	private RelativeLayout snapDetailWidgets;
	/**
	 * Panel height in pixels when fully open, set in initUI and reused by moveToCenter to work out
	 * how much of the map the panel covers.
	 */
	private int maxOffset;
	/**
	 * Scroll offset in pixels that separates the open state from the exit state; it is 104dp
	 * converted to pixels.
	 */
	private int exitOffset;

	private ImageView snapDetailDel;
	private ImageView snapDetailSave;
	private ImageView snapDetailBack;
	private ImageView iv_satellite;
	private TextView tv_satellite;

	private Button bottomSaveShareBtn;
	private Button bottomCancelShareBtn;
	
	private LinearLayout bottomAction;


	private FrameLayout bdsActionLayout;

	private Gallery gallery;


	private AudioRecordButton audioRecordBt;

	private View dikuaiImg;

	private ImageView snapToTask;

	/**
	 * Media attached to the current gallery; intoGuideMap reads it as a fallback source of
	 * coordinates when the gallery itself has none.
	 */
	private List<Media> medias = new ArrayList<>();


	private LinearLayout bottomActionLayout;
	private LinearLayout delPhotoReal;
	private LinearLayout savePhotoReal;
	private LinearLayout backPhotoReal;



	private ImageView snapDetailIvCloud, snapDetailIvNav, snapDetailIvFocus, snapDetailIvLocate, snapDetailIvArchive;

	private GpsUtils mGpsUtils;
	private GpsUtils.OnSatelliteListener mOnSatelliteListener;

	private MyLocationOverlay myLocationOverlay;
	private Projection m_proj;
	/**
	 * Shared buffer that the first intoGuideMap overload passes to the coordinate conversion; the
	 * message is appended to it and is never cleared here.
	 */
	private StringBuffer error = new StringBuffer();

	private LocalVectorDataSource m_vdsPolygon = null;
	private VectorLayer m_layerPolygon = null;

	/**
	 * Builds a KD-tree-indexed local vector data source in the m_proj projection, wraps it in a
	 * layer and adds that layer to the map view's layer list.
	 */
	private void initLayer()
	{
		m_vdsPolygon =  new LocalVectorDataSource(m_proj,LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_layerPolygon = new VectorLayer(m_vdsPolygon);
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
		m_layerPolygon.setVisible(true);
		// The click handler returns false for every element and does nothing else.
		m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener(){
			@Override
			public boolean onVectorElementClicked(VectorElementClickInfo clickInfo){	
				return false;
			}
		});
	}

	private void initUI() {
		// The layout is inflated only on the first call, but every view lookup below runs again on
		// each call, so the fields always point into the single inflated tree.
		if (snapDetailLayout == null) { // 避免重复加载布局
			snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.snap_detail_layout, null);
		}
		// 初始化
		backSnapDetail = (ImageView) snapDetailLayout.findViewById(R.id.back_snap_detail);
		this.scrollLayout = (ScrollLayout) snapDetailLayout.findViewById(R.id.scroll_layout);
		photoSnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.photo_snap_detail);
		wySnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wy_snap_detail);
		wyJbxxDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wy_jbxx_detail);
		frame = (OnInterceptFramLayout) snapDetailLayout.findViewById(R.id.frame);
		iv_sync = (ImageView) snapDetailLayout.findViewById(R.id.iv_task_detail_sync);
		iv_upload = (View) snapDetailLayout.findViewById(R.id.iv_task_detail_upload);
		bdsActionLayout = (FrameLayout) snapDetailLayout.findViewById(R.id.bds_action_layout);
		snapDetailDel = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_del);
		snapDetailSave = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_save);
		snapDetailBack = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_back);
		iv_satellite = (ImageView) snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
		tv_satellite = (TextView) snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);
		// The listener object is created once and reused on later calls; when the satellite state
		// changes it refreshes the satellite icon and text.
		if (mOnSatelliteListener == null) {
			mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
				@Override
				public void onSatelliteChange() {
					GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
				}
			};
		}
		mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);


		snapDetailWidgets = (RelativeLayout) snapDetailLayout.findViewById(R.id.snap_detail_widgets);
		snapDetailIvFocus = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
		snapDetailIvLocate = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
		snapDetailIvCloud = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
		snapDetailIvNav = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
		snapDetailIvArchive = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_archive);
	
		
		bottomActionLayout = snapDetailLayout.findViewById(R.id.bottom_action_layout);
		delPhotoReal = snapDetailLayout.findViewById(R.id.del_photo_real);
		savePhotoReal = snapDetailLayout.findViewById(R.id.save_photo_real);
		backPhotoReal = snapDetailLayout.findViewById(R.id.back_photo_real);
		// 设置最大的偏移：屏幕高度的一半加上54dp
		int maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5)
				+ DensityUtil.dip2px(mContext, 54.0F);
		this.maxOffset = maxOffset;
		scrollLayout.setMaxOffset(maxOffset);
		// 设置打开退出状态的offset临界点
		int exitOffset = DensityUtil.dip2px(mContext, 104.0F);
		this.exitOffset = exitOffset;
		scrollLayout.setExitOffset(exitOffset);
		// 设置是否支持滑动退出
		scrollLayout.setIsSupportExit(true);
		// 设置是否支持水平滑动
		scrollLayout.setAllowHorizontalScroll(false);
		scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);

		scrollLayout.setToOpen();

		bottomSaveShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_save_share);
		bottomCancelShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_cancel_share);
		bottomAction = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action);
		audioRecordBt = (AudioRecordButton) snapDetailLayout.findViewById(R.id.audioRecord_bt);
		dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
		snapToTask = snapDetailLayout.findViewById(R.id.snap_to_task);
		String roleids = (String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "");



		// The cloud button is always made visible, and the map frame is told not to intercept
		// touches so the map stays usable under the panel.
		snapDetailIvCloud.setVisibility(View.VISIBLE);

		frame.setIntercept(false);
		
		dikuaiImg.setEnabled(true);
		audioRecordBt.setEnabled(true);
		iv_upload.setEnabled(true);
		scrollLayout.needIntercepted = false;
		// Positions the floating widgets for whatever state the panel reached after setToOpen,
		// then binds click handlers on the views found above.
		refreshWidgetLoc(scrollLayout.getCurrentStatus());
		bindClick();
		// The polygon layer is added to the map view only once. It needs m_proj to be set
		// beforehand.
		if (m_layerPolygon == null) {
			initLayer();
		}
	}

	/**
	 * 跳转到指定地图
	 * @param oType 地图类型 1：百度地图，其他：高德地图
	 */
	private void intoGuideMap(int oType) {
		// 坐标转为百度坐标或高德坐标后跳转
		Intent intent = new Intent();
		PubDef.GwPoint pnt = new PubDef.GwPoint();

		// The gallery null check comes after the Intent and point objects are created, so they are
		// simply discarded when there is no gallery.
		if (gallery == null) {
			return;
		}
		// A zero latitude or zero longitude counts as unset; the fallback then uses the first
		// media of type 1 in list order, and returns silently when medias is empty or holds no
		// type-1 entry.
		if(gallery.getLon() == 0|| gallery.getLat() == 0){ //没有设置照片位置 照片位置为0
			if(medias.size() == 0){
				return;
			}
			List<Media> _medias = new ArrayList<>();
			for (Media media : medias) {
				if(media.getType()==1){ //类型区分 录音还是拍照
					_medias.add(media);
				}
			}
			// When no type-1 media exists, nothing happens.
			if(_medias.size() != 0){
				Media media = _medias.get(0);
				pnt.dLon = media.getLon();
				pnt.dLat = media.getLat();
			} else {
				return;
			}

		}else{  //设置了照片位置
			pnt.dLat = gallery.getLat();
			pnt.dLon = gallery.getLon();
		}

		String uri = null;

		if(oType == 1){
			// The conversion edits pnt in place into Baidu coordinates; on failure the reason from
			// the shared buffer is toasted and logged, and no intent is sent.
			if (!mApp.getSurveyLogic().getBaiDu(pnt, error)) {//转坐标
				ToastUtil.showMsg(mContext, "导航失败" + error.toString());
				LogManager.saveErrLog(mContext, "百度导航失败" + error.toString());
				return;
			}
			// The Baidu URI puts latitude before longitude, separated by a comma.
			uri = "baidumap://map/navi?location=" + pnt.dLat
					+ "," + pnt.dLon;
		}else{
			if (!mApp.getSurveyLogic().getGaoDe(pnt, error)) {//转坐标
				ToastUtil.showMsg(mContext, "导航失败" + error.toString());
				LogManager.saveErrLog(mContext, "高德导航失败" + error.toString());
				return;
			}
			// The AMap route URI passes the converted point as dlat and dlon with a fixed
			// destination name and fixed route parameters.
			uri = "androidamap://route?sourceApplication=softname&dlat="
					+ pnt.dLat + "&dlon="
					+ pnt.dLon
					+ "&dname=目的地&dev=0&m=0&t=2&showType=1";
		}

		// The intent has only data and no explicit action or package, so whichever installed app
		// handles the URI scheme opens it.
		intent.setData(Uri.parse(uri));

		mContext.startActivity(intent);
	}


	/**
	 * @description 跳转地图
	 * @param oType 地图类型 1：百度，其他：高德
	 */
	private void intoGuideMap(int oType,PubDef.GwPoint pnt) {
		StringBuffer error = new StringBuffer();
		String uri = null;
		Intent intent = new Intent();
		if(oType == 1){
			if (!mApp.getSurveyLogic().getBaiDu(pnt, error)) {//转坐标
				ToastUtil.showMsg(mContext, "导航失败" + error.toString());
				LogManager.saveErrLog(mContext, "百度导航失败" + error.toString());
				return;
			}
			uri = "baidumap://map/navi?location=" + pnt.dLat
					+ "," + pnt.dLon;
		}else{
			if (!mApp.getSurveyLogic().getGaoDe(pnt, error)) {//转坐标
				ToastUtil.showMsg(mContext, "导航失败" + error.toString());
				LogManager.saveErrLog(mContext, "高德导航失败" + error.toString());
				return;
			}
			uri = "androidamap://route?sourceApplication=softname&dlat="
					+ pnt.dLat + "&dlon="
					+ pnt.dLon
					+ "&dname=目的地&dev=0&m=0&t=2&showType=1";
		}
		intent.setData(Uri.parse(uri));
		mContext.startActivity(intent);
	}

	/**
	 * Maps a panel status onto the matching setter on scrollLayout; any status other than the
	 * three listed leaves the panel unchanged.
	 */
	private void invalidateScrollLayout(ScrollLayout.Status status) {
		switch (status) {
			case OPENED:
				scrollLayout.setToOpen();
				break;
			case EXIT:
				scrollLayout.setToExit();
				break;
			case CLOSED:
				scrollLayout.setToClosed();
				break;
			default:
				break;
		}
	}

	// 记录上次定位位置
	private GeoPoint lastLoca;

	/**
	 * Returns false only when location fails (loctype 3), toasting only if isShowLoc is set; a
	 * stale fix (loctype 1) shows a warning but still goes on to re-center.
	 */
	private boolean locate(boolean isShowLoc) {
		if (myLocationOverlay == null) {
			myLocationOverlay = mApp.getMyLocationOverlay();
		}
		AtomicInteger loctype = new AtomicInteger(); // 1-未获取到最新位置，3-定位失败
		// The parameter 60 * 1000L is 60 000 ms; LocUtil writes its result code into loctype,
		// which is why an AtomicInteger is used as an out parameter.
		LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60 * 1000L,
				mApp.getGaodedLocationTime(), 200, loctype);
		Log.i("setLocate", "locWarnType:" + loctype);
		// 定位失败
		if (loctype.get() == 3) {
			if (isShowLoc) {
				ToastUtil.showMsg(mContext, "暂未定位到您的位置");
			}
			return false;
		} else if (loctype.get() == 1) {
			if (isShowLoc) {
				ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
			}
		}

		// 取当前地图中心点
		MapPos pixel = ((MainActivity) mContext).getMapView().getFocusPos();
		GeoPoint geoP = PubDef.getGeoPointFromPosOnMap(m_proj, pixel);

		// The first successful call always zooms to the current location at level 16 and records
		// the resulting map focus.
		if (lastLoca == null) {
			zoomToCenter(myLocationOverlay.getMyLocation(), 16);
			MapPos pixel1 = ((MainActivity) mContext).getMapView().getFocusPos();
			geoP = PubDef.getGeoPointFromPosOnMap(m_proj, pixel1);
		} else {
			// 多次定位不在一个位置
			if (Math.abs(lastLoca.getLongitudeE6() - geoP.getLongitudeE6()) > 10
					|| Math.abs(lastLoca.getLatitudeE6() - geoP.getLatitudeE6()) > 10) {
				zoomToCenter(myLocationOverlay.getMyLocation(), 16);
				
				MapPos pixel2 = ((MainActivity) mContext).getMapView().getFocusPos();
				geoP = PubDef.getGeoPointFromPosOnMap(m_proj, pixel2);
			} else {// 什么也不干
				return true;
			}
		}

		// Stores the focus reached after zooming, so the next call compares against where the map
		// was left.
		lastLoca = geoP;
		return true;
	}





	/**
	 * 调整偏移
	 *
	 * @param geoP
	 */
	private void moveToCenter(GeoPoint geoP) {
		// When the map uses GCJ-02, the WGS-84 point is converted first so it lines up with the
		// map tiles.
		if (mApp.is_gcj02) {
			geoP = GCJ02Util.gps84ToGcj02Geo(geoP);
		}

		// 获得在地图上显示的地理包围盒的左上角和右下角的屏幕坐标
		ScreenPos screenLT = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
		ScreenPos screenRB = new ScreenPos(DensityUtil.getScreenWidth(mContext),
				DensityUtil.getScreenHeight(mContext));
		MapPos left = ((MainActivity) mContext).getMapView().screenToMap(screenLT);
		MapPos right = ((MainActivity) mContext).getMapView().screenToMap(screenRB);
		GeoPoint leftG = PubDef.getGeoPointFromPosOnMap(m_proj, left);
		GeoPoint rightG = PubDef.getGeoPointFromPosOnMap(m_proj, right);

		// 按底部面板的高度调整中心点纬度
		ScreenPos screenCenter = new ScreenPos(DensityUtil.getScreenWidth(mContext),
				DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));
		MapPos mapCenter = ((MainActivity) mContext).getMapView().screenToMap(screenCenter);

		GeoPoint centerG = PubDef.getGeoPointFromPosOnMap(m_proj, mapCenter);

		int posL = geoP.getLongitudeE6();
		// Latitude in E6: target + (bottom - top)/2 - (panelEdge - top)/2. Example: top 30 000
		// 000, bottom 29 990 000, panelEdge 29 994 000 gives -5000 + 3000 = -2000, so the focus
		// moves 2000 below the target.
		int posI = (int) (geoP.getLatitudeE6() + (rightG.getLatitudeE6() - leftG.getLatitudeE6()) * 1.0f / 2
				- (centerG.getLatitudeE6() - leftG.getLatitudeE6()) * 1.0f / 2);

		GeoPoint newPoint = new GeoPoint(posI, posL);
		((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, newPoint), 0.5f);
	}

	/**
	 * 导航到目的地
	 * @return void
	 */
	private void navToGallery() {
		// 检验网络
		if (!mApp.isOnlineLogin()) { // 是否处于离线登录状态
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}

		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}


		PubDef.GwPoint pnt = getGalleryCenter();

		// getGalleryCenter signals that no destination exists with a zero latitude or longitude.
		if(pnt.dLat == 0 || pnt.dLon == 0){
			ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
			return;
		}


		// With both map apps installed the user picks one in a dialog; with only one installed,
		// Baidu (type 1) is checked first and AMap (type 2) second.
		if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") && MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
			showGuideDialog(pnt);
		} else {
			if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
				intoGuideMap(1,pnt);
				return;
			}
			if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
				intoGuideMap(2,pnt);
				return;
			}
			// Reached only when neither app is installed; the message is both toasted and written
			// to the error log.
			ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
			LogManager.saveErrLog(mContext, "没有安装百度地图或高德地图");
		}
	}
}
