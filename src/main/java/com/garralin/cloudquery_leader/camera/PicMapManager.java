/*
 * Builds and owns one MapView that has a fixed stack of layers. The stack holds six online raster
 * tile layers (satellite and street imagery, each with a label layer, plus two Google layers), two
 * optional offline tile layers, a vector layer shared by the location overlay and WKT shapes, and
 * a vector layer for a rotating sector marker. The constructor creates and adds every layer once.
 * After that, setMapType only switches layer visibility. The constructor casts the context to
 * Activity to reach the SurveyApp. When the app's is_gcj02 flag is set, WGS84 coordinates are
 * converted to GCJ-02 before they are placed on the map.
 */
package com.garralin.cloudquery_leader.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.location.DeviceSensor;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapRange;
import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.CustomOfflineTdtTileDataSource;
import com.garralin.mobile.datasources.HTTPTileDataSource;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.CustomOfflineTdtTileLayer;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.TileLayer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PicMapManager {
	private MapView mMapView = null;

	private Projection mProj = null;
	private SurveyApp mApp = null;

	// 天地图图层资源
	// 在线
	private HTTPTileDataSource mSatelliteDataSource = null; // 卫星
	private HTTPTileDataSource mSatelliteLabelDataSource = null; // 卫星注记
	private HTTPTileDataSource mStreetDataSource = null; // 街道
	private HTTPTileDataSource mStreetLabelDataSource = null; // 街道注记
	private HTTPTileDataSource m_GoogleDataSource;// google图
	private HTTPTileDataSource m_GoogleStreetDataSource;// google街道

	private TileLayer mLayerSatellite = null;
	private TileLayer mLayerSatelliteLabel = null;
	private TileLayer mLayerStreet = null;
	private TileLayer mLayerStreetLabel = null;
	private TileLayer m_layerGoogle;
	private TileLayer m_layerGoogleStreet;

	// 离线
	private CustomOfflineTdtTileDataSource m_vds_TdtOffline;
	private CustomOfflineTdtTileDataSource m_vds_TdtOffline_label;
	private CustomOfflineTdtTileLayer m_layerTdtOffline;
	private CustomOfflineTdtTileLayer m_layerTdtOfflineLabel;

	private LocalVectorDataSource mLocationDataSource = null;
	private VectorLayer mLayerLocation = null;
	private MyLocationOverlay mMyLocationOverlay = null;
	private DeviceSensor m_DeviceSensor = null;// 罗盘

	private LocalVectorDataSource m_vdsSector = null;
	private VectorLayer m_layerSector = null;
	private Marker mMarkerSector = null;
	private MarkerStyleBuilder mSectorBuilder = null; // 扇形图

	// 天地图资源地址
	private String mStrUrlSatellite; // 卫星
	private String mStrUrlSatelliteLabel; // 卫星注记
	private String mStrUrlStreet; // 街道
	private String mStrUrlStreetLable; // 街道注记
	private String m_strGoogle;
	private String m_strGoogleStreet;

	private Context mContext;

	/**
	 * The context must be an Activity, or the cast below throws ClassCastException.
	 */
	public PicMapManager(Context context) {
		mContext = context;
		mMapView = new MapView(context);
		mApp = (SurveyApp) (((Activity) mContext).getApplication());
		// With IS_WGS84 the base projection becomes EPSG4326. Otherwise the MapView keeps its
		// default.
		if (Common.IS_WGS84)
			mMapView.getOptions().setBaseProjection(new EPSG4326());
		mMapView.setZoom(16, 1);
		mMapView.getOptions().setRotatable(false);
		mMapView.getOptions().setZoomViewEnble(false);
		// The view only zooms between 12 and 18, inside the 1 to 18 range that every tile source
		// below declares.
		mMapView.getOptions().setZoomRange(new MapRange(12, 18));
		mMapView.setZOrderOnTop(true);
		mMapView.setZOrderMediaOverlay(true);

		 // The compass sensor is registered with the app's location service, which the location
		 // overlay also uses.
		 m_DeviceSensor = new DeviceSensor(context,
		 SensorManager.SENSOR_DELAY_NORMAL,mApp.getLocationService());
		 mApp.getLocationService().setDeviceSensor(m_DeviceSensor);

		// This read must follow setBaseProjection above. Every data source and vector source below
		// is built with mProj, so they all share the map's coordinate system.
		mProj = mMapView.getOptions().getBaseProjection();// 图层所使用的坐标系
		// 初始化天地图资源
		if (Common.IS_WGS84) { // 标准系
			mStrUrlSatellite = Common.Url_Satellite_Wgs84;
			mStrUrlSatelliteLabel = "https://t1.tianditu.gov.cn/DataServer?T=cia_c&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
			mStrUrlStreet = "https://t2.tianditu.gov.cn/DataServer?T=vec_c&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
			mStrUrlStreetLable = "https://t3.tianditu.gov.cn/DataServer?T=cva_c&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
		} else {
			mStrUrlSatellite = "https://t0.tianditu.gov.cn/DataServer?T=img_w&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
			mStrUrlSatelliteLabel = "https://t1.tianditu.gov.cn/DataServer?T=cia_w&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
			mStrUrlStreet = "https://t2.tianditu.gov.cn/DataServer?T=vec_w&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
			mStrUrlStreetLable = "https://t3.tianditu.gov.cn/DataServer?T=cva_w&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
		}

		// 初始化google图源
		m_strGoogle = "http://mt0.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}";
		m_strGoogleStreet = "http://mt0.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile";

		// 初始化图源数据对象
		mSatelliteDataSource = new HTTPTileDataSource(1, 18, mStrUrlSatellite,
				mProj);
		mSatelliteLabelDataSource = new HTTPTileDataSource(1, 18,
				mStrUrlSatelliteLabel, mProj);
		mStreetDataSource = new HTTPTileDataSource(1, 18, mStrUrlStreet, mProj);
		mStreetLabelDataSource = new HTTPTileDataSource(1, 18, mStrUrlStreetLable,
				mProj);
		// google
		m_GoogleDataSource = new HTTPTileDataSource(1, 18, m_strGoogle, mProj);
		m_GoogleStreetDataSource = new HTTPTileDataSource(1, 18, m_strGoogleStreet, mProj);

		// The cache path is set only if the directory exists after mkdirs. If creating it fails,
		// the sources get no cache path.
		File file = new File(PubDef.GWMAP_CACHEPATH);
		if (!file.exists())
			file.mkdirs();
		if (file.exists()) {
			mSatelliteDataSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
			mSatelliteLabelDataSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
			mStreetDataSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
			mStreetLabelDataSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
			m_GoogleDataSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
			m_GoogleStreetDataSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
		}

		StringMap map = new StringMap();
		mApp.getSurveyLogic();
		// One header map carrying a Referer is shared by all six online sources.
		map.set("Referer", SurveyLogic.getUrlPrefixWithoutPackage());
		mSatelliteDataSource.setHTTPHeaders(map);
		mSatelliteLabelDataSource.setHTTPHeaders(map);
		mStreetDataSource.setHTTPHeaders(map);
		mStreetLabelDataSource.setHTTPHeaders(map);
		m_GoogleDataSource.setHTTPHeaders(map);
		m_GoogleStreetDataSource.setHTTPHeaders(map);
		
		// 初始化图层源
		mLayerSatellite = new RasterTileLayer(mSatelliteDataSource);
		mLayerSatelliteLabel = new RasterTileLayer(mSatelliteLabelDataSource);
		mLayerStreet = new RasterTileLayer(mStreetDataSource);
		mLayerStreetLabel = new RasterTileLayer(mStreetLabelDataSource);
		// google
		m_layerGoogle = new RasterTileLayer(m_GoogleDataSource);
		m_layerGoogleStreet = new RasterTileLayer(m_GoogleStreetDataSource);

		// Preloading is turned off on every online layer.
		mLayerSatellite.setPreloading(false);
		mLayerSatelliteLabel.setPreloading(false);
		mLayerStreet.setPreloading(false);
		mLayerStreetLabel.setPreloading(false);
		m_layerGoogle.setPreloading(false);
		m_layerGoogleStreet.setPreloading(false);

		// All six online layers stay in the view for its whole lifetime. setMapType picks which of
		// them are visible.
		mMapView.getLayers().add(mLayerSatellite);
		mMapView.getLayers().add(mLayerSatelliteLabel);
		mMapView.getLayers().add(mLayerStreet);
		mMapView.getLayers().add(mLayerStreetLabel);
		mMapView.getLayers().add(m_layerGoogle);
		mMapView.getLayers().add(m_layerGoogleStreet);

		// The show and hide methods call setVisible on both offline layers when they exist. An
		// IOException here leaves those layers null, and they are then skipped.
		initOfflineMap();

		// 增加定位点数层
		mLocationDataSource = new LocalVectorDataSource(mProj,
				LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		mLayerLocation = new VectorLayer(mLocationDataSource);
		mMapView.getLayers().add(mLayerLocation);

		// 初始化扇形图层
		m_vdsSector = new LocalVectorDataSource(mProj,
				LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_layerSector = new VectorLayer(m_vdsSector);
		mMapView.getLayers().add(m_layerSector);
		mSectorBuilder = new MarkerStyleBuilder();
		mSectorBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_sector_red3));
		mSectorBuilder.setScaleWithDPI(true);
		// The size 80 is scaled by screen density because setScaleWithDPI is true.
		mSectorBuilder.setSize(80);
	}

	/**
	 * 隐藏所有地图
	 */
	private void hideOnline() {
		mLayerStreet.setVisible(false);
		mLayerStreetLabel.setVisible(false);
		mLayerSatellite.setVisible(false);
		mLayerSatelliteLabel.setVisible(false);
		if (m_layerTdtOffline != null) m_layerTdtOffline.setVisible(false);
		if (m_layerTdtOfflineLabel != null) m_layerTdtOfflineLabel.setVisible(false);
		m_layerGoogle.setVisible(false);
		m_layerGoogleStreet.setVisible(false);
	}

	/**
	 * 初始化离线地图
	 */
	private void initOfflineMap() {
		// Each local map's file path is built as getMapPath() + getMapName(). If no maps are
		// found, an empty vector is still passed to both sources.
		TOfflineMapManager manager = new TOfflineMapManager(mContext, null);
		// 离线地图json文件所在目录
		manager.setMapPath(PubDef.OFFLINE_MAPS);
		ArrayList<TOfflineMapInfo> maps = manager.searchLocalMaps();
		StringVector mapFiles = new StringVector();
		for (TOfflineMapInfo map : maps) {
			mapFiles.add(map.getMapPath() + map.getMapName());
		}
		try {
			// If this constructor throws, neither offline layer exists. If the label source throws
			// instead, the image layer exists but the label layer stays null. The show methods
			// null-check each layer separately for this reason.
			m_vds_TdtOffline = new CustomOfflineTdtTileDataSource(1, 18, mapFiles,mProj);
			// 设置自定义离线图不联网请求图片
			m_vds_TdtOffline.setTileSize(256);
			// Both offline sources read the same files. One is switched to imagery here and the
			// other to labels below.
			m_vds_TdtOffline.dataForImage();
			m_layerTdtOffline = new CustomOfflineTdtTileLayer(m_vds_TdtOffline);
			mMapView.getLayers().add(m_layerTdtOffline);
			// Both offline layers start hidden. Only showTdtOfflineMapImg makes them visible.
			m_layerTdtOffline.setVisible(false);

			m_vds_TdtOffline_label = new CustomOfflineTdtTileDataSource(1, 18, mapFiles,mProj);
			// 设置自定义离线图不联网请求文字注记
			m_vds_TdtOffline_label.setTileSize(256);
			m_vds_TdtOffline_label.dataForLabel();
			m_layerTdtOfflineLabel = new CustomOfflineTdtTileLayer(m_vds_TdtOffline_label);
			mMapView.getLayers().add(m_layerTdtOfflineLabel);
			m_layerTdtOfflineLabel.setVisible(false);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 显示google卫星地图
	 */
	private void showGoogle() {
		mLayerStreet.setVisible(false);
		mLayerStreetLabel.setVisible(false);
		mLayerSatellite.setVisible(false);
		mLayerSatelliteLabel.setVisible(false);
		if (m_layerTdtOffline != null) m_layerTdtOffline.setVisible(false);
		if (m_layerTdtOfflineLabel != null) m_layerTdtOfflineLabel.setVisible(false);
		m_layerGoogle.setVisible(true);
		m_layerGoogleStreet.setVisible(false);
	}

	/**
	 * 显示google街道地图
	 */
	private void showGoogleStreet() {
		mLayerStreet.setVisible(false);
		mLayerStreetLabel.setVisible(false);
		mLayerSatellite.setVisible(false);
		mLayerSatelliteLabel.setVisible(false);
		if (m_layerTdtOffline != null) m_layerTdtOffline.setVisible(false);
		if (m_layerTdtOfflineLabel != null) m_layerTdtOfflineLabel.setVisible(false);
		m_layerGoogle.setVisible(false);
		m_layerGoogleStreet.setVisible(true);
	}

	/**
	 * 显示卫星地图
	 */
	private void showSatellite() {
		mLayerStreet.setVisible(false);
		mLayerStreetLabel.setVisible(false);
		mLayerSatellite.setVisible(true);
		mLayerSatelliteLabel.setVisible(true);
		if (m_layerTdtOffline != null) m_layerTdtOffline.setVisible(false);
		if (m_layerTdtOfflineLabel != null) m_layerTdtOfflineLabel.setVisible(false);
		m_layerGoogle.setVisible(false);
		m_layerGoogleStreet.setVisible(false);
	}

	/**
	 * 显示街道地图
	 */
	private void showStreet() {
		mLayerStreet.setVisible(true);
		mLayerStreetLabel.setVisible(true);
		mLayerSatellite.setVisible(false);
		mLayerSatelliteLabel.setVisible(false);
		if (m_layerTdtOffline != null) m_layerTdtOffline.setVisible(false);
		if (m_layerTdtOfflineLabel != null) m_layerTdtOfflineLabel.setVisible(false);
		m_layerGoogle.setVisible(false);
		m_layerGoogleStreet.setVisible(false);
	}

	/**
	 * 显示离线地图
	 */
	private void showTdtOfflineMapImg() {
		mLayerStreet.setVisible(false);
		mLayerStreetLabel.setVisible(false);
		mLayerSatellite.setVisible(false);
		mLayerSatelliteLabel.setVisible(false);
		if (m_layerTdtOffline != null) m_layerTdtOffline.setVisible(true);
		if (m_layerTdtOfflineLabel != null) m_layerTdtOfflineLabel.setVisible(true);
		m_layerGoogle.setVisible(false);
		m_layerGoogleStreet.setVisible(false);
	}

	/**************************************************************************************************************
	 ************************************************************************************************************
	 *********************************************************************************************************
	 *****************************************************************************************************
	 **************************************************************************************************
	 *************************************************************************************
	 * ************************************************************************
	 * *******************************************************
	 * **************************************************
	 ******************************************************** 功能函数
	 ***************************************************** *****************************************************
	 * *****************************************************
	 * ***************************************************
	 * **********************************************
	 * ******************************************
	 * **************************************
	 * **********************************
	 * ******************************
	 * **************************
	 * **********************
	 * ******************
	 **************************************/
	/**
	 * 添加或者更新扇形图层
	 * 
	 * @param [in]
	 *            longitude 要显示的对象坐标x
	 * @param [in]
	 *            latitude 要显示的对象坐标y
	 * @param [in]
	 *            dAzu 方位角，基准方向北
	 */
	public void addAndUpdateSectorOverlay(double longitude, double latitude,
			double dAzu) {
		// GeoPoint takes integer microdegrees, latitude first. For example, longitude 116.397128
		// becomes 116397128, and the int cast drops any further digits.
		GeoPoint p = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		if (mApp.is_gcj02) {
			p = GCJ02Util.gps84ToGcj02Geo(p);
		}
		// The marker is created only on the first call, at that call's position. Later calls
		// change only its rotation, until removeSectorOverlay clears it.
		if (mMarkerSector == null) {
			mMarkerSector = new Marker(
					PubDef.getPosOnMapFromGeoPoint(mProj, p),
					mSectorBuilder.buildStyle());
			m_vdsSector.add(mMarkerSector);
		}
		// The azimuth is negated. For example, dAzu 90 gives a rotation of -90.
		mMarkerSector.setRotation(-(float) dAzu);
	}

	/**
	 * 添加wkt矢量数据
	 * 
	 * @param [in]
	 *            wkt 要显示的pg里的wkt
	 */
	public void addShape(String wkt) {
		// Null or empty WKT is ignored, and so is a call made before the location source exists.
		if (TextUtils.isEmpty(wkt))
			return;
		if (mLocationDataSource == null)
			return;

		WKTReader wktReader = new WKTReader();
		Geometry polyGeometry = null;
		try {
			polyGeometry = wktReader.read(wkt);
		} catch (Exception ex) {
			ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
			return;
		}

		// 0xFF0000: red without alpha
		List<Polygon> polys = MapUtil.getPolygonListFromGeom(mProj,
				polyGeometry, null, 0xFF0000, Color.GREEN);
		// Each polygon from the geometry, including the parts of a multi-geometry, is added to the
		// location data source. A null or empty result adds nothing.
		if (polys != null && polys.size() > 0) {
			for (Polygon p : polys) {
				mLocationDataSource.add(p);
			}
		}
	}

	/**
	 * 获取地图的对象
	 * 
	 * @return MapView
	 */
	public MapView getMapView() {
		return mMapView;
	}

	/**
	 * 获取用于定位的图层 MyLocationOverlay
	 * 
	 * @return MyLocationOverlay
	 */
	public MyLocationOverlay getMyLocationOverlay() {
		// The overlay is created lazily, on first use, with the shared location data source. Later
		// calls return the same instance until releaseLocation clears it.
		if (mMyLocationOverlay == null)
			mMyLocationOverlay = new MyLocationOverlay(mContext, mMapView,
					mApp.getLocationService(), mLocationDataSource);
		return mMyLocationOverlay;
	}

	/**
	 * 获取定位Pos
	 * 
	 * @return MapPos
	 */
	public MapPos getMyLocationPos() {
		if (getMyLocationOverlay() == null) {
			return null;
		}
		// The overlay's location is in WGS84 and is converted to GCJ-02 first when is_gcj02 is
		// set, as in addAndUpdateSectorOverlay. The method returns null until the overlay has a
		// fix.
		if (getMyLocationOverlay().getMyLocation() != null) {
			if (mApp.is_gcj02) {
				return PubDef.getPosOnMapFromGeoPoint(mProj,
						GCJ02Util.gps84ToGcj02Geo(getMyLocationOverlay()
								.getMyLocation()));
			} else {
				return PubDef.getPosOnMapFromGeoPoint(mProj,
						getMyLocationOverlay().getMyLocation());
			}
		} else {
			return null;
		}
	}

	/**
	 * 获得地图投影坐标系
	 * 
	 * @return Projection
	 */
	public Projection getProjection() {
		return mProj;
	}

	public Projection getmProj() {
		return mProj;
	}

	/**
	 * 释放定位资源
	 */
	public void releaseLocation() {
		// This dereferences mMyLocationOverlay directly, so getMyLocationOverlay must have run
		// since the last release. Otherwise it throws NullPointerException.
		mMyLocationOverlay.removeListener();
		mMyLocationOverlay = null;

		m_DeviceSensor = null;
	}

	/**
	 * 清除扇形图层
	 */
	public void removeSectorOverlay() {
		// Does nothing when no marker exists. The next addAndUpdateSectorOverlay then creates a
		// new marker at its own coordinates.
		if (mMarkerSector != null) {
			m_vdsSector.remove(mMarkerSector);
			mMarkerSector = null;
		}
	}

	/**
	 * 设置显示的地图
	 * 
	 * @param [in]
	 *            MapType 要显示的地图类型
	 */
	public void setMapType(int MapType) {
		// Type codes: 1 is satellite with labels, 2 is street with labels, 4 is offline, 6 is
		// Google imagery and 7 is Google street. Any other value, such as 0, 3 or 5, hides all
		// base layers.
		if (MapType == 1) {
			showSatellite();
		} else if (MapType == 2) {
			showStreet();
		} else if (MapType == 4) {
			showTdtOfflineMapImg();
		}
		else if(MapType==6){
			showGoogle();
		}
		else if(MapType==7){
			showGoogleStreet();
		}
		else {
			hideOnline();
		}
	}
}
