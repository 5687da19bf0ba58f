/*
 * Builds the plot-drawing screen of the config task. It inflates the zjd_plot_area_layout view
 * tree, builds point, line, polygon and text styles, and creates four local vector data sources,
 * each wrapped in a vector layer added to the MainActivity map. Single map clicks are converted to
 * WGS84 and offered first to a NewPolygonOverlay, whose own clicks are forwarded to clickMap. A
 * layer-switch popup leaves only the tapped base-map entry selected, and it refreshes the tuban
 * detail manager when the choice moves between the rl_google pair and the other three entries. A
 * locate helper centres the map on the current fix or on the account's registered centre.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;

/**
 * Holds the state of one plot-drawing session: styles built once in initGeometryStyle, four data
 * source and layer pairs, and lists of drawn elements. The pairs and the lists are all created
 * together in initLayer.
 */
public class ConfigZjdPlotAreaMgr extends BaseUIMgr {

	private ViewGroup mPlotAreaLayout;

	private TextStyle textStyle;

	/**
	 * Created in initLayer and offered every single map tap before the map's default click
	 * handling runs.
	 */
	private NewPolygonOverlay mNewPolygonOverlay = null;// 配置页手动打点的新扩展绘制

	/**
	 * m_vdsPoint and m_vdsLine are public, so other classes can reach them. Each data source here
	 * is paired in initLayer with the VectorLayer of the same suffix.
	 */
	public LocalVectorDataSource m_vdsPoint = null;// 本地坐标图层
	public LocalVectorDataSource m_vdsLine = null;// 本地坐标图层
	private LocalVectorDataSource m_vdsPolygon = null;// 本地坐标图层
	private LocalVectorDataSource m_vdsCenter = null;// 本地坐标图层
	public VectorLayer m_layerPoint = null;// 本地坐标图层
	public VectorLayer m_layerLine = null;// 本地坐标图层
	public VectorLayer m_layerPolygon = null;// 本地坐标图层
	public VectorLayer m_layerCenter = null;// 中心点图层

	/**
	 * m_pointList holds map positions, while m_points, m_lines, m_texts and m_tps hold drawn
	 * elements. All five start null and are only created in initLayer, so any use before that call
	 * throws NullPointerException.
	 */
	private ArrayList<MapPos> m_pointList = null; // 点集
	private ArrayList<Line> m_lines = null;// 线
	private ArrayList<Text> m_texts = null;
	private ArrayList<Text> m_tps = null;
	private ArrayList<Point> m_points = null;// 圆点点集
	/**
	 * Used to build every data source and to convert between map positions and GeoPoints, so it
	 * must hold a projection before initLayer or locate runs.
	 */
	private Projection m_proj;

	private ImageView plotAreaBack;

	private CardView plotAreaTip;

	private TextView plotAreaTipTv;
	private ImageView plotAreaTipCloseIv;
	private View plotAreaTipStep2Tv;
	private ImageView plotAreaIvLayer;
	private LinearLayout plotAreaOperate;
	private ImageView plotAreaIvMultipolygon;
	private ImageView plotAreaIvRevoke;
	private ImageView plotAreaIvOk;
	ImageView plotAreaIvClear;// 取消新增
	private Button plotAreaFinishBtn;

	private View plotAreaTip2;
	private TextView plotAreaTipTv2;
	private ImageView plotAreaTipCloseIv2;

	private ImageView new_plot_point_center_iv; // 地块新的中心点

	private ImageView iv_input_coord_group;

	private Button plot_area_back_step;
	private Button plot_area_next_step;

	private PointStyle pointStyle;
	private PointStyle selectPointStyle;
	private PointStyle lastPointStyle;
	private LineStyle lineStyle;
	private PolygonStyle polygonStyle;

	private ImageView iv_adjust;
	private ImageView iv_switch_point; // 切换点移动状态（整个移动，单个点移动）

	private ImageView iv_move_close; // 退出
	private ImageView iv_move_top; // 上移
	private ImageView iv_move_bottom; // 下移
	private ImageView iv_move_left; // 左移
	private ImageView iv_move_right; // 右移

	private View ly_view_move;

	/**
	 * Fetched from mApp the first time locate runs and reused after that.
	 */
	private MyLocationOverlay myLocationOverlay;

	private ImageView map_iv_locate_work_area;// 工作区定位按钮

	/**
	 * Builds each style once, so later drawing can reuse the same objects. It reads mContext,
	 * which must already be set. The normal and last-point styles differ only in colour and are
	 * both size 10, while the selected style uses the point_selected drawable at size 30.
	 */
	private void initGeometryStyle() {
		// point无默认图时
		PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
		pointStyleBuilder.setColor(new Color(-4380632));// 红色
		pointStyleBuilder.setSize(10);
		pointStyle = pointStyleBuilder.buildStyle();

		PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
		selectPointStyleBuilder
				.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
		selectPointStyleBuilder.setSize(30);
		selectPointStyle = selectPointStyleBuilder.buildStyle();

		PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
		lastPointStyleBuilder.setColor(new Color(-15009239));
		lastPointStyleBuilder.setSize(10);
		lastPointStyle = lastPointStyleBuilder.buildStyle();

		LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setWidth(2);
		lineStyleBuilder.setColor(new Color(0xFF0000FF));
		lineStyle = lineStyleBuilder.buildStyle();

		PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
		polygonStyleBuilder.setColor(new Color(0x660066CC));// 底色蓝
		polygonStyle = polygonStyleBuilder.buildStyle();

		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
		textStyleBuilder.setStrokeColor(new Color(0xFFFF0000));
		textStyleBuilder.setColor(new Color(0xFFFF0000));
		textStyleBuilder.setHideIfOverlapped(false);//避免编号显示不全

		textStyle = textStyleBuilder.buildStyle();
	}

	/**
	 * Creates four KD-tree-indexed local data sources in m_proj and wraps each in its own layer.
	 * The layers are appended to the map's layer list in the order line, polygon, point, center.
	 * It also creates the element lists and installs both the overlay and the map event listener.
	 * Each call appends another four layers to the map.
	 */
	private void initLayer() {
		m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_vdsCenter = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

		m_layerPoint = new VectorLayer(m_vdsPoint);
		m_layerLine = new VectorLayer(m_vdsLine);
		m_layerPolygon = new VectorLayer(m_vdsPolygon);
		m_layerCenter = new VectorLayer(m_vdsCenter);

		((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);// 线图层
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);// 面图层
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);// 点图层
		((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);// 中心点图层

		// Only the polygon layer gets an element click listener; the point, line and center layers
		// have none set here.
		m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());

		m_pointList = new ArrayList<MapPos>();
		m_points = new ArrayList<Point>();
		m_lines = new ArrayList<Line>();
		m_texts = new ArrayList<Text>();
		m_tps = new ArrayList<Text>();// 夹点

		// The overlay is clickable, and each click it reports passes its MapPos straight to
		// clickMap.
		mNewPolygonOverlay = new NewPolygonOverlay();
		mNewPolygonOverlay.setClickable(true);
		mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {

			@Override
			public void onClick(MapPos pos) {
				clickMap(pos);
			}
		});

		((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {

			@Override
			public void onMapClicked(MapClickInfo mapClickInfo) {
				if (mNewPolygonOverlay != null
						&& mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
					// The click position is in map projection units. It is turned into a WGS84
					// GeoPoint so that the overlay always receives one coordinate system.
					GeoPoint pt = PubDef.getPos84FromPosOnMap(m_proj,
							mapClickInfo.getClickPos());// 转84 坐标系统一
					// A true result means the overlay handled the tap, so the default handling in
					// super is skipped. A false result, a click type other than single, or a null
					// overlay all fall through to super.
					if (mNewPolygonOverlay.onTap(pt)) {
						return;
					}
				}
				super.onMapClicked(mapClickInfo);
			}
		});
	}

	/**
	 * Wires the five base-map entries of the popup. It first marks the entry that matches
	 * getCurMapType: 2 selects vector, 1 image, 4 offline image, 6 rl_google and 7
	 * rl_google_street. Any other value leaves the selection states as the layout set them.
	 */
	private void initLayerSwitch(final PopupWindow popupWindow, View popupView) {
		final RelativeLayout rl_vecmap = (RelativeLayout) popupView
				.findViewById(R.id.layerSwitch_vector);
		final RelativeLayout rl_imgmap = (RelativeLayout) popupView
				.findViewById(R.id.layerSwitch_image);
		final RelativeLayout rl_offline_imgmap = (RelativeLayout) popupView
				.findViewById(R.id.layerSwitch_offline_image);
		final RelativeLayout rl_google = (RelativeLayout) popupView
				.findViewById(R.id.layerSwitch_google);
		final RelativeLayout rl_google_street = (RelativeLayout) popupView
				.findViewById(R.id.layerSwitch_google_street);
		ImageView ivLayers = (ImageView) popupView.findViewById(R.id.user_showwp_switch);
		if (((MainActivity) mContext).getCurMapType() == 2) {
			rl_vecmap.setSelected(true);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext)
				.getCurMapType() == 1) {
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(true);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext)
				.getCurMapType() == 4) {
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(true);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext)
				.getCurMapType() == 6) {
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(true);
			rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext)
				.getCurMapType() == 7) {
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
			rl_google_street.setSelected(true);
		}

		// clear() runs only when this entry was not already selected, so tapping the current map
		// again keeps the drawing. isRefresh is read before the setSelected calls below and is
		// true when leaving either rl_google entry. For example, type 6 followed by a vector tap
		// gives true, while image followed by vector gives false.
		rl_vecmap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!rl_vecmap.isSelected()) {
					clear();
				}
				boolean isRefresh = rl_google.isSelected() || rl_google_street.isSelected();
				rl_vecmap.setSelected(true);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showOnlineMapVec();
				// The popup closes before the refresh, so the refresh runs with the popup already
				// gone.
				popupWindow.dismiss();
				if (isRefresh) {
					// The refresh only happens while the tuban detail layout is in the stack;
					// otherwise the flag is dropped.
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
					}
				}
			}

		});
		// Follows the same rule as the vector entry: clear only when switching to this entry, and
		// refresh only when leaving the rl_google pair.
		rl_imgmap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!rl_imgmap.isSelected()) {
					clear();
				}
				boolean isRefresh = rl_google.isSelected() || rl_google_street.isSelected();
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(true);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showOnlineMapImg();
				popupWindow.dismiss();
				if (isRefresh) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
					}
				}
			}

		});


		// Same clear and refresh rule as the vector and image entries, but it switches to the
		// offline image map.
		rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!rl_offline_imgmap.isSelected()) {
					clear();
				}
				boolean isRefresh = rl_google.isSelected() || rl_google_street.isSelected();
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(true);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showTdtOfflineMapImg();
				popupWindow.dismiss();
				if (isRefresh) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
					}
				}
			}
		});

		// Here isRefresh is inverted: it is true only when neither rl_google entry was selected.
		// Moving from vector (type 2) to this entry refreshes, while moving from rl_google_street
		// does not.
		rl_google.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!rl_google.isSelected()) {
					clear();
				}
				boolean isRefresh = !rl_google.isSelected() && !rl_google_street.isSelected();
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(true);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showGoogleMapImg();
				popupWindow.dismiss();
				if (isRefresh) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
					}
				}
			}
		});

		// Uses the same inverted test as rl_google, so switching between the two entries of this
		// pair never triggers a refresh.
		rl_google_street.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!rl_google_street.isSelected()) {
					clear();
				}
				boolean isRefresh = !rl_google.isSelected() && !rl_google_street.isSelected();
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(true);
				((MainActivity) mContext).showGoogleMapStreet();
				popupWindow.dismiss();
				if (isRefresh) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
					}
				}
			}
		});

	}

	/**
	 * Inflates the layout with no parent and caches every view this manager touches. All the
	 * lookups must finish before initClick and registReciver run at the end.
	 */
	private void initUI() {
		mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.zjd_plot_area_layout, null);
		plotAreaBack = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_back);
		plotAreaTip = (CardView) mPlotAreaLayout.findViewById(R.id.plot_area_tip);
		plotAreaTipTv = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
		plotAreaTipCloseIv = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);

		plotAreaTipStep2Tv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_step2_tv);

		plotAreaIvLayer = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
		new_plot_point_center_iv = (ImageView) mPlotAreaLayout
				.findViewById(R.id.new_plot_point_center_iv);
		plotAreaOperate = (LinearLayout) mPlotAreaLayout.findViewById(R.id.plot_area_operate);
		plotAreaIvMultipolygon = (ImageView) mPlotAreaLayout
				.findViewById(R.id.plot_area_iv_multipolygon);
		plotAreaIvRevoke = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
		plotAreaIvOk = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_ok);
		plotAreaIvClear = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
		plotAreaFinishBtn = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_finish);

		plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
		plotAreaTipTv2 = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
		plotAreaTipCloseIv2 = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);

		iv_input_coord_group = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);

		///**** 工作区定位按钮 ***/
		map_iv_locate_work_area = (ImageView) mPlotAreaLayout
				.findViewById(R.id.map_iv_locate_work_area);
		// The work-area locate button is forced visible whatever the layout declares.
		map_iv_locate_work_area.setVisibility(View.VISIBLE);

		plot_area_back_step = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_back_step);
		plot_area_next_step = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_next_step);

		// ----------------------------新增手动调整
		mPlotAreaLayout.findViewById(R.id.ll_adjust).setVisibility(View.VISIBLE);

		// ll_adjust itself is shown, but these five adjust tools are hidden, while iv_adjust_point
		// is kept in a field.
		mPlotAreaLayout.findViewById(R.id.iv_adjust_len).setVisibility(View.GONE);
		mPlotAreaLayout.findViewById(R.id.iv_adjust_angle).setVisibility(View.GONE);
		mPlotAreaLayout.findViewById(R.id.iv_pan_whole).setVisibility(View.GONE);
		mPlotAreaLayout.findViewById(R.id.iv_rotate_whole).setVisibility(View.GONE);
		mPlotAreaLayout.findViewById(R.id.iv_map_pan).setVisibility(View.GONE);
		iv_adjust = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_adjust_point);
		ly_view_move = mPlotAreaLayout.findViewById(R.id.ly_view_move);
		iv_move_close = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_close);
		iv_move_top = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_top);
		iv_move_bottom = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_bottom);
		iv_move_left = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_left);
		iv_move_right = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_right);
		iv_switch_point = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);

		// initClick runs only after every view field above has been looked up.
		initClick();

		registReciver();
	}

	// 定位
	private void locate() {
		// Falls back to mApp's overlay only while no overlay is cached yet.
		if (myLocationOverlay == null) {
			myLocationOverlay = mApp.getMyLocationOverlay();
		}

		GeoPoint geoPoint = myLocationOverlay.getMyLocation();
		// A fix counts only when it is non-null and both E6 values are non-zero. A fix lying
		// exactly on zero latitude or zero longitude is treated as missing.
		if (geoPoint != null && geoPoint.getLatitudeE6() != 0 && geoPoint.getLongitudeE6() != 0) {
			// 最近60秒内没有定位信息
			if (System.currentTimeMillis() - myLocationOverlay.getLastLocationTime() > 60 * 1000) {
				ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
			}
			if (mApp.is_gcj02) {// 地图是火星坐标系，需要偏移定位点
				geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
			}
		} else {// 未定位成功，按注册时的区域中心定位
			// Both centre values must be positive, so a centre with a zero or negative latitude or
			// longitude is not used. As an example, a dCenterLat of 30.5 becomes 30500000 after
			// the 1E6 multiply and the int cast, which drops digits beyond six decimals.
			if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0
					&& mApp.getMyAccount().dCenterLat > 0) {
				geoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6),
						(int) (mApp.getMyAccount().dCenterLon * 1E6));
				// The registered centre goes through the same GCJ-02 conversion as a live fix when
				// is_gcj02 is set.
				if (mApp.is_gcj02) {
					geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
				}
			} else {
				// With neither a fix nor a usable centre, the method leaves the map unchanged and
				// shows no message.
				return;
			}
		}
		// 定位到位置
		((MainActivity) mContext).getMapView().setFocusPos(
				PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint), 0.5f);

	}

}
