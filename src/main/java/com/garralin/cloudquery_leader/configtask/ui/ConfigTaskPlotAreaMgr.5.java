/*
 * Builds and runs the plot-area drawing screen on the shared map view. initUI inflates the layout,
 * binds its views and then calls initClick. initGeometryStyle builds the marker, line, fill and
 * label styles. initLayer creates one KD-tree-indexed data source and layer for each geometry kind
 * and adds them to the map. It also routes single map taps through a NewPolygonOverlay, which
 * passes its clicks on to clickMap. initLayerSwitch drives the base-map popup: a row that differs
 * from the current one clears the drawing, switches the map, dismisses the popup and may refresh
 * the open detail screen's layers. m_proj and mContext must be set before initLayer and
 * initGeometryStyle run.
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
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.util.DensityUtil;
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
import java.util.ArrayList;

public class ConfigTaskPlotAreaMgr extends BaseUIMgr {

	/**
	 * Read only by the layer-switch handlers, whose isUseNewDetail call picks the detail manager
	 * to refresh, so it must be set before a row click that needs a refresh.
	 */
	ConfigTaskInfo taskInfo;
	
	/**
	 * Root view inflated in initUI with no parent; every view field below is looked up inside it.
	 */
	private ViewGroup mPlotAreaLayout;

	// 地块范围绘制界面的返回按钮
	private ImageView plotAreaBack;
	// 地块范围绘制提示控件
	private CardView plotAreaTip;
	// 地块范围绘制提示文字
	private TextView plotAreaTipTv;
	/**
	 * Close icon of the first tip card, bound in initUI.
	 */
	private ImageView plotAreaTipCloseIv;
	// 地块范围绘制界面的图层切换按钮
	private ImageView plotAreaIvLayer;
	// 地图中心点标识
	private ImageView new_plot_point_center_iv;
	// 地块范围绘制界面的操作按钮布局
	private LinearLayout plotAreaOperate;
	// 地块范围绘制界面的多面按钮
	private ImageView plotAreaIvMultipolygon;
	// 地块范围绘制界面的撤销按钮
	private ImageView plotAreaIvRevoke;
	// 地块范围绘制界面的确定按钮
	private ImageView plotAreaIvOk;
	// 地块范围绘制界面的清除按钮
	ImageView plotAreaIvClear;
	// 地块范围绘制界面的完成按钮
	private Button plotAreaFinishBtn;

	private ImageView map_iv_locate_work_area;
	private ImageView map_iv_auto_add_point;// 自动加点按钮
	private ImageView iv_adjust; // 微调点按钮
	private View ly_view_move; // 移动按钮布局
	private ImageView iv_move_close; // 关闭移动
	private ImageView iv_move_top; // 向上
	private ImageView iv_move_bottom; // 向下
	private ImageView iv_move_left; // 向左
	private ImageView iv_move_right; // 向右
	private ImageView iv_switch_point; // 转点按钮

	// 第二提示布局
	private View plotAreaTip2;
	/**
	 * Views of the second tip card and the coordinate-group icon, found by id in initUI.
	 */
	private TextView plotAreaTipTv2;
	private ImageView plotAreaTipCloseIv2;
	private ImageView iv_input_coord_group;

	/**
	 * Created in initLayer; until then the map click listener skips it and passes every click to
	 * the default handling.
	 */
	private NewPolygonOverlay mNewPolygonOverlay = null;

	/**
	 * One data source and one layer per geometry kind; all stay null until initLayer builds them
	 * with the same projection and index type.
	 */
	public LocalVectorDataSource m_vdsPoint = null;
	public LocalVectorDataSource m_vdsLine = null;
	private LocalVectorDataSource m_vdsPolygon = null;
	public VectorLayer m_layerPoint = null;
	public VectorLayer m_layerLine = null;
	public VectorLayer m_layerPolygon = null;

	/**
	 * Vertex positions of the shape being drawn, kept apart from the map elements in m_points,
	 * m_lines and m_texts; all four lists are new and empty after each initLayer call.
	 */
	private ArrayList<MapPos> m_pointList = null;
	// 样式
	private PointStyle pointStyle;
	/**
	 * Unlike the other point styles, this one is drawn from a drawable bitmap at size 30 instead
	 * of a plain colour at size 10.
	 */
	private PointStyle selectPointStyle;
	private PointStyle lastPointStyle;
	private LineStyle lineStyle;
	private PolygonStyle polygonStyle;
	private TextStyle textStyle;

	// 记录线对象
	private ArrayList<Line> m_lines = null;
	// 记录编号对象
	private ArrayList<Text> m_texts = null;
	// 记录点对象
	private ArrayList<Point> m_points = null;

	/**
	 * Passed to every data source in initLayer and read again on each map click to convert the
	 * click position, so it must be assigned before initLayer.
	 */
	private Projection m_proj;

	/**
	 * Builds each style once from its builder; mContext must be ready because the selected-point
	 * bitmap and the text sizes in dp both depend on it.
	 */
	private void initGeometryStyle() {
		PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
		pointStyleBuilder.setColor(new Color((int) 0xFFBD2828));
		pointStyleBuilder.setSize(10);
		pointStyle = pointStyleBuilder.buildStyle();

		PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
		selectPointStyleBuilder
				.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
		selectPointStyleBuilder.setSize(30);
		selectPointStyle = selectPointStyleBuilder.buildStyle();
		PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
		lastPointStyleBuilder.setColor(new Color((int) 0xFF1AFA29));
		lastPointStyleBuilder.setSize(10);
		lastPointStyle = lastPointStyleBuilder.buildStyle();

		LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setWidth(2);
		lineStyleBuilder.setColor(new Color((int) 0xFF0000FF));
		lineStyle = lineStyleBuilder.buildStyle();

		PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
		polygonStyleBuilder.setColor(new Color((int) 0x660066CC));
		polygonStyle = polygonStyleBuilder.buildStyle();

		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		// Font size and stroke width are given in dp and converted to pixels, so labels keep the
		// same physical size across screen densities.
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
		textStyleBuilder.setStrokeColor(new Color((int) 0xFFFF0000));
		textStyleBuilder.setColor(new Color((int) 0xFFFF0000));
		// Labels stay drawn even when they overlap other elements, so crowded vertices still show
		// their numbers.
		textStyleBuilder.setHideIfOverlapped(false);
		textStyle = textStyleBuilder.buildStyle();
	}

	/**
	 * Builds the drawing layers and lists and takes over map click handling; calling it again adds
	 * a second set of layers and replaces the lists with empty ones.
	 */
	private void initLayer() {
		// The same KD-tree spatial index type is used for all three data sources.
		LocalSpatialIndexType indexType = LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE;
		
		m_vdsPoint = new LocalVectorDataSource(m_proj, indexType);
		m_vdsLine = new LocalVectorDataSource(m_proj, indexType);
		m_vdsPolygon = new LocalVectorDataSource(m_proj, indexType);

		m_layerPoint = new VectorLayer(m_vdsPoint);
		m_layerLine = new VectorLayer(m_vdsLine);
		m_layerPolygon = new VectorLayer(m_vdsPolygon);

		((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);

		// Only taps on polygon elements get this listener; the point and line layers have no
		// element listener here.
		m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());

		m_pointList = new ArrayList<MapPos>();
		m_points = new ArrayList<Point>();
		m_lines = new ArrayList<Line>();
		m_texts = new ArrayList<Text>();
		
		// The overlay is made clickable, and its click callback hands the tapped world position to
		// clickMap.
		mNewPolygonOverlay = new NewPolygonOverlay();
		mNewPolygonOverlay.setClickable(true);
		mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
			@Override
			public void onClick(MapPos worldPos) {
				clickMap(worldPos);
			}
		});
		
		((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener(){
			@Override
			public void onMapClicked(MapClickInfo mapClickInfo) {
				// Only single clicks are offered to the overlay; any other click type goes
				// straight to the default handling.
				if(mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE){
					// The screen click position is converted with m_proj through
					// PubDef.getPos84FromPosOnMap before the overlay tests it.
					MapPos mapPos = PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos());
					boolean handle = mNewPolygonOverlay.onTap(mapPos);
					// A true result means the overlay used the tap, so the default map click
					// handling is skipped.
					if(handle) return;
				}
				super.onMapClicked(mapClickInfo);
			}
		});
	}

	// 初始化图层切换弹出框
	private void initLayerSwitch(final PopupWindow popupWindow, View contentView) {
		// Sets up the base-map popup; the five rows act as a radio group kept in sync by hand with
		// setSelected.
		final RelativeLayout rl_vecmap = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_vector);
		final RelativeLayout rl_imgmap = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_image);
		final RelativeLayout rl_offline_imgmap = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_offline_image);
		final RelativeLayout rl_google = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google);
		final RelativeLayout rl_google_street = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google_street);
		final ImageView user_showwp_switch = (ImageView) contentView.findViewById(R.id.user_showwp_switch);

		// Marks the row for the current map type; for a type outside these five values, no row
		// starts selected, so the first click on any row also calls clear().
		if (((MainActivity) mContext).getCurMapType() == 2) { // 在线矢量
			rl_vecmap.setSelected(true);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext).getCurMapType() == 1) { // 在线影像
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(true);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext).getCurMapType() == 4) { // 离线影像
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(true);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext).getCurMapType() == 6) { // 在线谷歌影像
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(true);
			rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext).getCurMapType() == 7) { // 在线谷歌街道
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
			rl_google_street.setSelected(true);
		}

		rl_vecmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clicking the row that is already selected keeps the drawing; only a real switch
				// clears it.
				if (!rl_vecmap.isSelected()) {
					clear();
				}
				// Computed before the selection flags change, so it records whether the map is
				// leaving one of the two layerSwitch_google rows.
				boolean deal = rl_google.isSelected() || rl_google_street.isSelected();
				rl_vecmap.setSelected(true);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showOnlineMapVec();
				popupWindow.dismiss();
				// The refresh goes to the new or the old detail manager depending on taskInfo, and
				// only if that manager's layout is in the stack; both pass false to
				// refreshLayerDatas.
				if(deal) {
					if(taskInfo.isUseNewDetail()) {
						if(mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);		
						}
					}else {
						if(mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);			
						}		
					}
				}
			}
		});

		// Same flow as the vector row, switching to the online image map.
		rl_imgmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!rl_imgmap.isSelected()) {
					clear();
				}
				boolean deal = rl_google.isSelected() || rl_google_street.isSelected();
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(true);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showOnlineMapImg();
				popupWindow.dismiss();
				if(deal) {
					if(taskInfo.isUseNewDetail()) {
						if(mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);		
						}
					}else {
						if(mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);			
						}		
					}
				}
			}
		});

		// Same flow, switching to the offline image map through showTdtOfflineMapImg.
		rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!rl_offline_imgmap.isSelected()) {
					clear();
				}
				boolean deal = rl_google.isSelected() || rl_google_street.isSelected();
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(true);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showTdtOfflineMapImg();
				popupWindow.dismiss();
				if(deal) {
					if(taskInfo.isUseNewDetail()) {
						if(mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);		
						}
					}else {
						if(mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);			
						}		
					}
				}
			}
		});

		// Switches to showGoogleMapImg; its refresh condition is the reverse of the first three
		// rows.
		rl_google.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!rl_google.isSelected()) {
					clear();
				}
				// True only when arriving from a row outside the two layerSwitch_google rows. For
				// example, going from vector to rl_google refreshes, but going from
				// rl_google_street to rl_google does not.
				boolean deal = !rl_google.isSelected() && !rl_google_street.isSelected();
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(true);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showGoogleMapImg();
				popupWindow.dismiss();
				if(deal) {
					if(taskInfo.isUseNewDetail()) {
						if(mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);		
						}
					}else {
						if(mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);			
						}		
					}
				}
			}
		});

		// Mirror of the rl_google handler, switching through showGoogleMapStreet.
		rl_google_street.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!rl_google_street.isSelected()) {
					clear();
				}
				// Same test as the rl_google row: moving between the two layerSwitch_google rows
				// never triggers a refresh.
				boolean deal = !rl_google.isSelected() && !rl_google_street.isSelected();
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(true);
				((MainActivity) mContext).showGoogleMapStreet();
				popupWindow.dismiss();
				if(deal) {
					if(taskInfo.isUseNewDetail()) {
						if(mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);		
						}
					}else {
						if(mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
							mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);			
						}		
					}
				}
			}
		});
	}
	
	// 初始化地块范围绘制界面
	private void initUI() {
		// Inflated with a null parent; the view is attached elsewhere.
		mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.plot_area_layout, null);

		plotAreaBack = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_back);
		plotAreaTip = (CardView) mPlotAreaLayout.findViewById(R.id.plot_area_tip);
		plotAreaTipTv = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
		plotAreaTipCloseIv = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
		plotAreaIvLayer = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
		new_plot_point_center_iv = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
		plotAreaOperate = (LinearLayout) mPlotAreaLayout.findViewById(R.id.plot_area_operate);
		plotAreaIvMultipolygon = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
		plotAreaIvRevoke = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
		plotAreaIvOk = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_ok);
		plotAreaIvClear = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
		plotAreaFinishBtn = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_finish);

		// The first tip text is set here in code, not taken from the layout.
		plotAreaTipTv.setText("\u8bf7\u70b9\u51fb\u5730\u56fe\u7ed8\u5236\u5730\u5757\u8303\u56f4");

		plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
		plotAreaTipTv2 = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
		plotAreaTipCloseIv2 = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);

		iv_input_coord_group = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);

		map_iv_locate_work_area = (ImageView) mPlotAreaLayout
				.findViewById(R.id.map_iv_locate_work_area);
		// On this screen the locate-work-area button starts visible and the auto-add-point button
		// starts hidden.
		map_iv_locate_work_area.setVisibility(View.VISIBLE);
		map_iv_auto_add_point = (ImageView) mPlotAreaLayout
				.findViewById(R.id.plot_area_iv_auto_add_point);
		map_iv_auto_add_point.setVisibility(View.GONE);
		

		// Point-adjust and move controls, bound here and driven by handlers set up in initClick.
		iv_adjust = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_adjust_point); // 微调点按钮
		ly_view_move = mPlotAreaLayout.findViewById(R.id.ly_view_move); // 移动按钮布局
		iv_move_close = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_close); // 关闭移动
		iv_move_top = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_top); // 向上
		iv_move_bottom = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_bottom); // 向下
		iv_move_left = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_left); // 向左
		iv_move_right = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_right); // 向右
		iv_switch_point = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv); // 转点按钮

		// initClick runs only after every view field above is assigned, so any new findViewById
		// has to come before this call.
		initClick();
	}
}
