/*
 * Draws a list of cloud query services on the map and opens a service's detail screen when one is
 * tapped. Each service becomes a marker in a point layer and polygons in a polygon layer. setData
 * stores the list and calls addCloudOverlays, which clears both data sources, adds each service's
 * overlays and fits the camera to one position per service. The layers and data sources are
 * created only when addLayout first inflates the view, so showLayout must run before setData or
 * the data sources are still null. hiddenLayout takes the layers off the map and saves the camera,
 * showLayoutFromStack puts both back, and destroyLayout drops the view, the list, the layers and
 * the sources.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.view.CloudClickSelectDialog;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

public class CloudServicesOnMapMgr extends BaseUIMgr {
	private ViewGroup cloudServicesOnMapLayout;
	/**
	 * Marker size of 18, which the style builder scales with screen density.
	 */
	private final float mPointSize = 3 * 6;
	private List<CloudService> mCloudServices;
	private Projection mProj = null;
	private LocalVectorDataSource m_vdsPolygon = null;// 矢量数据源，存储各种要素数据
	private LocalVectorDataSource m_vdsPoint = null;
	public VectorLayer m_layerPolygon = null;// 矢量图层
	public VectorLayer m_layerPoint = null;
	private View backView;
	/**
	 * Camera focus and zoom saved by hiddenLayout and restored by showLayoutFromStack. Focus stays
	 * null until the first hide, so nothing is restored before then.
	 */
	private MapPos mCenterPos = null;
	private float mZoomLevel;
	/**
	 * Collects the services hit by one tap across several click callbacks. It is cleared after a
	 * detail screen opens or the choice dialog is dismissed.
	 */
	private ArrayList<CloudService> clickInfoList = new ArrayList<CloudService>();

	public CloudServicesOnMapMgr(Context context, ViewGroup container,
			UIManager uiMgr) {
		super(context, container, uiMgr);
	}

	/**
	 * Both data sources are cleared first, so each call replaces the previous drawing instead of
	 * adding to it.
	 */
	private void addCloudOverlays() {
		m_vdsPoint.clear();
		m_vdsPolygon.clear();
		ArrayList<GeoPoint> pos = new ArrayList<GeoPoint>();
		for (CloudService cloudService : mCloudServices) {
			addCloudOverlay(cloudService);
			PubDef.GwPoint gwPoint = new PubDef.GwPoint();
			GeoPoint geoPoint = null;
			// A stored center is used when either coordinate is nonzero. A service at exactly
			// (0,0) falls back to the first point of its shape, and one with no points is left out
			// of the camera fit but keeps the overlays added above.
			if (cloudService.centerLat != 0 || cloudService.centerLon != 0) {
				gwPoint.dLat = cloudService.centerLat;
				gwPoint.dLon = cloudService.centerLon;
				geoPoint = PubDef.GwPointToGeoPoint(gwPoint);
			} else {
				List<GeoPoint> geoPoints = MapUtil.getGeoPointList(cloudService);
				if (geoPoints != null && geoPoints.size() > 0) {
					geoPoint = geoPoints.get(0);
				} else {
					continue;
				}
			}
			pos.add(geoPoint);
		}
		// The click listener is set on the polygon layer only. The point layer gets no listener
		// here.
		m_layerPolygon.setVectorElementEventListener(new CloudElementEventListener());
		// With no usable positions the camera stays where it is.
		if (pos.size() > 0) {
			zoomToBound(pos);
		}
	}

	/**
	 * Fits the bounds of all positions into a screen box from (0, status bar height) to the
	 * container's right and bottom edges. For example, a container at (0,0) sized 1080x1920 with a
	 * 72 px status bar gives (0,72)-(1080,1920). The duration argument of 0 makes the move
	 * immediate.
	 */
	private void zoomToBound(ArrayList<GeoPoint> pos) {
		MapBounds bounds = MapUtil.getMapBounds(mProj, pos);

		float offset_x = 0;
		float offset_y = 0;

		ScreenPos leftBottom = new ScreenPos(
				offset_x,
				offset_y
						+ DensityUtil.getStatusBarHeight(mContext));
		ScreenPos rightTop = new ScreenPos(
				offset_x + mUiContainer.getX()
						+ mUiContainer.getWidth(), offset_y
						+ mUiContainer.getY()
						+ mUiContainer.getHeight());
		ScreenBounds spBounds = new ScreenBounds(leftBottom, rightTop);
		((MainActivity) mContext).getMapView().moveToFitBounds(bounds, spBounds, false, 0);
	}

	private void addPointOverlay(CloudService cloudService) {
		// Coordinates are turned into integer microdegrees, so a latitude of 30.5 becomes
		// 30500000, and digits past the sixth decimal are truncated.
		GeoPoint geoPoint = new GeoPoint((int) (cloudService.centerLat * 1e6),
				(int) (cloudService.centerLon * 1e6));
		MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
		markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,
				R.drawable.icon_tb_my));
		markerStyleBuilder.setScaleWithDPI(true); // 使图片随手机分辨率变动而调整尺寸
		markerStyleBuilder.setSize(mPointSize);
		MapPos mapPos = PubDef.getPosOnMapFromGeoPoint(mProj, geoPoint);
		VectorElement element = new Marker(mapPos, markerStyleBuilder.buildStyle());
		m_vdsPoint.add(element);
		// The "cloud" metadata holds the service id, which the click listener matches against
		// mCloudServices.
		element.setMetaDataElement("cloud", new Variant(cloudService.id));
	}

	/**
	 * 将云查询图斑以多边形加入图层
	 *
	 * @param lineColor 边线颜色
	 * @param fillColor 填充颜色
	 */
	private void addPolygonOverlay(CloudService cloudService, int lineColor, int fillColor) {
		int strokeColor = lineColor;
		int color = fillColor;
		Geometry geom = null;
		// A null shape draws nothing here, except for the circle case, which never reads shape. A
		// type 1 service keeps the marker that addCloudOverlay already added.
		if (cloudService.shape == null && !(cloudService.type == 1 && cloudService.isCoorTrans == 1)) {
			ToastUtil.showMsg(mContext, "图斑数据为空");
			return;
		}
		// Type 2 services, and type 1 services with isCoorTrans 0, carry their geometry as WKB
		// bytes in shape.
		if (cloudService.type == 2
				|| (cloudService.type == 1 && cloudService.isCoorTrans == 0)) {// 由geometry组成的数据
			WKBReader wkbReader = new WKBReader();
			try {
				geom = wkbReader.read(cloudService.shape);
			} catch (Exception e) {
				ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
				return;
			}
			List<Polygon> polygons;
			polygons = MapUtil.getPolygonListFromGeom(mProj, geom,
					null, strokeColor, color);
			if (polygons != null && polygons.size() > 0) {
				Iterator<Polygon> polygonIterator = polygons.iterator();
				while (polygonIterator.hasNext()) {
					Polygon polygon = polygonIterator.next();
					m_vdsPolygon.add(polygon);
					polygon.setMetaDataElement("cloud", new Variant(cloudService.id));
				}
				// Only the first polygon is kept in overlay, even when the geometry split into
				// several.
				cloudService.overlay = polygons.get(0);
			}
		} else if (cloudService.type == 1 && cloudService.isCoorTrans == 1) {
			GeoPoint geoPoint = new GeoPoint(
					(int) (cloudService.centerLat * 1e6),
					(int) (cloudService.centerLon * 1e6));
			MapPos mapPos = PubDef.GeoPointToMapPosMec(geoPoint);
			float fRadius = Spatialcalculate.getDistOnMap(geoPoint, 200);
			// The step is PI/20 (9 degrees). Starting at one step and stopping past 2*PI gives up
			// to 40 ring points.
			double diffa = Math.PI / 20;
			ArrayList<MapPos> arrPos = new ArrayList<MapPos>();
			double radians = diffa;
			while (radians <= 2 * Math.PI) {// 每隔9度取一个点，圈成一个圆
				// Using sin for x and cos for y starts the ring just east of north and runs
				// clockwise. Each point is converted from Mercator back to WGS84.
				MapPos pos = new MapPos(mapPos.getX() + fRadius
						* Math.sin(radians), mapPos.getY() + fRadius
						* Math.cos(radians));
				arrPos.add(PubDef.MapPosMecToPos84(pos));
				radians += diffa;
			}
			// One extra slot repeats the first coordinate, because a JTS LinearRing must be
			// closed.
			Coordinate[] coords = new Coordinate[arrPos.size() + 1];
			for (int i = 0; i < arrPos.size(); i++) {
				coords[i] = new Coordinate(arrPos.get(i).getX(), arrPos.get(i)
						.getY());
			}
			coords[arrPos.size()] = coords[0];
			GeometryFactory gf = new GeometryFactory();
			LinearRing linearRing = gf.createLinearRing(coords);
			// The circle is written out as WKT and read back through
			// GeometryUtil.wktShapeReplaceSRID, so it reaches getPolygonListFromGeom like the WKB
			// branch.
			String strPolygon = gf.createPolygon(linearRing, null).toText();
			WKTReader reader = new WKTReader();
			try {
				geom = reader.read(GeometryUtil.wktShapeReplaceSRID(strPolygon));
			} catch (Exception e) {
				ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
				return;
			}
			List<Polygon> polygons = MapUtil.getPolygonListFromGeom(
					mProj, geom, null, strokeColor, color);
			if (polygons != null && polygons.size() > 0) {
				Iterator<Polygon> polygonIterator = polygons.iterator();
				while (polygonIterator.hasNext()) {
					Polygon polygon1 = polygonIterator.next();
					m_vdsPolygon.add(polygon1);
					polygon1.setMetaDataElement("cloud", new Variant(cloudService.id));
				}
				cloudService.overlay = polygons.get(0);
			}
		}
	}

	/**
	 * Type 1 gets a marker plus an orange polygon and type 2 a red polygon. Any other type draws
	 * nothing.
	 */
	public void addCloudOverlay(CloudService cloudService) {
		int fillColor;
		if (cloudService.type == 1) {
			addPointOverlay(cloudService);
			fillColor = 0xFFFFA500;
		} else if (cloudService.type == 2) {
			fillColor = 0xFFFF0000;
		} else {
			return;
		}
		addPolygonOverlay(cloudService, 0x00FF0000, fillColor);
	}

	private class CloudElementEventListener extends VectorElementEventListener {
		@Override
		public boolean onVectorElementClicked(VectorElementClickInfo info) {
			// Only elements tagged with "cloud" metadata by this class are handled. Others fall
			// through to the return.
			Variant var = info.getVectorElement().getMetaDataElement("cloud");
			if (var != null && mCloudServices != null && mCloudServices.size() != 0) {
				for (int i = 0; i < mCloudServices.size(); i++) {
					if(var.getString().equals(mCloudServices.get(i).id)){
						CloudService service = mCloudServices.get(i);
						// The same service can be hit twice in one tap, for example through a
						// marker and its polygon, so it is added only once.
						if (!clickInfoList.contains(service)) {
							clickInfoList.add(service);
						}
						// While more hit elements remain, the service is only collected. The
						// callback for the last element decides between the detail screen and the
						// dialog.
						if (!info.haveMoreSelected()) { // 判断多选
							if (clickInfoList.size() == 1) {
								// subscribeOn the main thread makes the detail screen or toast run
								// on the UI thread.
								Observable
										.just(service)
										.subscribeOn(AndroidSchedulers.mainThread())
										.subscribe(
												new Consumer<CloudService>() {
													@Override
													public void accept(
															CloudService result)
															throws Exception {
														// Only state 1 opens the detail screen. Any other
														// state shows the "still analysing" toast.
														if (result.state == 1) {
															hiddenLayout();
															mUiMgr.getCloudServiceDetailMgr().showLayout();
															mUiMgr.getCloudServiceDetailMgr().setData(service, CloudMod.Normal, null, false, false, null, null);
														} else {
															ToastUtil.showMsg(mContext, "正在分析中，请等待……");
														}
														// The list is cleared so the next tap starts empty.
														clickInfoList.clear();
													}
												});
							} else if (clickInfoList.size() > 1) {
								Observable
										.just(1)
										.subscribeOn(AndroidSchedulers.mainThread())
										.subscribe(
												new Consumer<Integer>() {
													@Override
													public void accept(Integer integer)
															throws Exception {
														CloudClickSelectDialog dialog = new CloudClickSelectDialog(
																mContext,
																clickInfoList);
														dialog.setOnChoiceDialogListener(new CloudClickSelectDialog.OnChoiceDialogListener() {
															@Override
															public void choice(CloudService service) {
																if (service.state == 1) {
																	hiddenLayout();
																	mUiMgr.getCloudServiceDetailMgr().showLayout();
																	mUiMgr.getCloudServiceDetailMgr().setData(service, CloudMod.Normal, null, false, false, null, null);
																} else {
																	ToastUtil.showMsg(mContext, "正在分析中，请等待……");
																}
															}
														});
														if(ActivityUtil.isActivityFinishing(mContext)) return;
														dialog.show();
														// Two choices use a dialog height fraction of 0.22
														// and more use 0.27, both at 0.85 width.
														if (clickInfoList.size() == 2)
															dialog.setWH(0.85, 0.22);
														else
															dialog.setWH(0.85, 0.27);
														// Dismissing the dialog, whether or not a choice was
														// made, empties the list for the next tap.
														dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
															@Override
															public void onDismiss(
																	DialogInterface dialog) {
																clickInfoList
																		.clear();
															}
														});
													}
												});
							}
						}
						break;
					}
				}
			}
			// The return value is the negation of haveMoreSelected, in step with the
			// collect-then-decide logic above.
			return !info.haveMoreSelected();
		}
	}

	@Override
	public void showLayout() {
		super.showLayout();
		addLayout();
	}

	@Override
	protected void addLayout() {
		// The first call inflates the view, which also creates the map layers. Later calls only
		// make it visible again.
		if (!ViewUtil.checkViewAdded(mUiContainer, cloudServicesOnMapLayout)) {
			if (cloudServicesOnMapLayout == null) {
				initUI();
			}
			ViewGroup.LayoutParams overparam = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(cloudServicesOnMapLayout, overparam);
		} else {
			cloudServicesOnMapLayout.setVisibility(View.VISIBLE);
		}
		((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
	}

	@Override
	public void backBtnClick() {
		// destroyLayout runs first, so the layers are already off the map before the base back
		// handling.
		destroyLayout();
		((MainActivity) mContext).showMap();
		((MainActivity) mContext).hideMap();
		super.backBtnClick();
	}

	private void initUI() {
		cloudServicesOnMapLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_services_map_layout, null);
		backView = cloudServicesOnMapLayout
				.findViewById(R.id.cloud_services_map_iv_back);
		initClick();
		initLayer();
	}

	private void initClick() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});
	}

	/**
	 * Both sources use the map's projection and a KD-tree index. The polygon layer is added before
	 * the point layer, and showLayoutFromStack keeps that order.
	 */
	private void initLayer() {
		mProj = ((MainActivity)mContext).getProjection();
		m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_layerPolygon = new VectorLayer(m_vdsPolygon);
		m_layerPoint = new VectorLayer(m_vdsPoint);
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
	}

	@Override
	public void hiddenLayout() {
		if (cloudServicesOnMapLayout != null) {
			cloudServicesOnMapLayout.setVisibility(View.GONE);
		}
		if (m_layerPoint != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
		}
		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
		}
		// The camera is saved after the layers are removed, so showLayoutFromStack can restore the
		// same view.
		mCenterPos = ((MainActivity)mContext).getMapView().getFocusPos();
		mZoomLevel = ((MainActivity)mContext).getMapView().getZoom();
	}

	@Override
	public void showLayoutFromStack() {
		addLayout();
		// Layers are re-added only if destroyLayout has not nulled them.
		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
		}
		if (m_layerPoint != null) {
			((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
		}
		if (mCenterPos != null) {
			((MainActivity)mContext).getMapView().setFocusPos(mCenterPos, 0);
			((MainActivity)mContext).getMapView().setZoom(mZoomLevel, 0);
		}
	}

	/**
	 * The saved camera is not reset here, so a later showLayoutFromStack still restores the last
	 * saved view. setData fails until showLayout creates the data sources again.
	 */
	@Override
	public void destroyLayout() {
		if (cloudServicesOnMapLayout != null) {
			mUiContainer.removeView(cloudServicesOnMapLayout);
			cloudServicesOnMapLayout = null;
			mCloudServices = null;
		}
		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
			m_layerPolygon = null;
			m_vdsPolygon = null;
		}
		if (m_layerPoint != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
			m_layerPoint = null;
			m_vdsPoint = null;
		}
	}

	@Override
	protected boolean isVisible() {
		// True only when the view has been inflated and is VISIBLE, not GONE.
		if (cloudServicesOnMapLayout != null
				&& cloudServicesOnMapLayout.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces the whole list and redraws from it. The layout must already be shown so the data
	 * sources exist.
	 */
	public void setData(List<CloudService> services) {
		mCloudServices = services;
		addCloudOverlays();
	}
}
