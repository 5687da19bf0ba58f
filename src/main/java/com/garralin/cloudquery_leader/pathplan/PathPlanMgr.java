/*
 * Runs a two-step route-planning screen on the map. First the user outlines an area as a polygon,
 * by tapping the map or adding the current position; then the user picks a start point and asks
 * for a route. While step is 1, taps reach clickMap through the NewPolygonOverlay listener.
 * clickMap validates each vertex, keeps m_pointList, m_points, m_lines and m_texts_distance in
 * step, and redraws the point, line and polygon layers. Finished outlines can be kept in polygons
 * under a UUID, and in adjust mode a vertex of the draft or of a kept outline can be nudged one
 * metre at a time. In step 2 a tap sets startGp, and planPath fetches waypoints inside the outline
 * on a worker thread, then draws the route built by PathCalculate on the UI thread; showLayout
 * followed by setData must run first, because setData builds the styles and layers every other
 * method uses.
 */
package com.garralin.cloudquery_leader.pathplan;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay.OnClickedListener;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 航线规划
 */
public class PathPlanMgr extends BaseUIMgr {

	public static final double EARTH_RADIUS = 6378137.0;// 赤道半径(单位m)
	/**
	 * Base address handed to getSurveyLogic().getPointsInPolygon by planPath; only setData assigns
	 * it.
	 */
	private String mLayerPreUrl;
	/**
	 * Point, line and polygon sources for the draft outline and for kept outlines. initLayer
	 * creates them with their layers and destroyLayout sets them to null, so after destroyLayout
	 * they exist again only once setData has run.
	 */
	public LocalVectorDataSource m_vdsPoint = null;
	public LocalVectorDataSource m_vdsLine = null;
	private LocalVectorDataSource m_vdsPolygon = null;
	public VectorLayer m_layerPoint = null;
	public VectorLayer m_layerLine = null;
	public VectorLayer m_layerPolygon = null;
	/**
	 * Vertices of the draft outline in tap order, as longitude/latitude positions with X the
	 * longitude and Y the latitude; entry i here matches marker i in m_points.
	 */
	private ArrayList<MapPos> m_pointList = null;
	/**
	 * Holds the n-1 consecutive edges and, once there are three or more vertices, the closing edge
	 * from first to last vertex as its final entry; clickMap and revoke both depend on that order.
	 */
	private ArrayList<Line> m_lines = null;// 线要素缓存
	/**
	 * Length labels, kept parallel to m_lines entry for entry, including the closing edge's label.
	 */
	private ArrayList<Text> m_texts_distance = null;// 文本缓存
	/**
	 * Markers drawn for m_pointList in map projection; the final one uses lastPointStyle and the
	 * selected one in adjust mode uses selectPointStyle.
	 */
	private ArrayList<Point> m_points = null;// 点集合
	/**
	 * Fill of the draft outline, rebuilt whenever the draft has three or more vertices.
	 */
	private Polygon m_polygon = null;// 面要素
	private Text m_text = null; //面积，文本

	/**
	 * Sources and layers for the route stage: the single start marker set by a step-2 tap, the
	 * waypoint markers returned to planPath, and the computed route line.
	 */
	public LocalVectorDataSource m_vds_startPoint = null;
	public LocalVectorDataSource m_vds_wayPoint = null;
	public LocalVectorDataSource m_vds_pathLine = null;
	public VectorLayer m_layer_startPoint = null;
	public VectorLayer m_layer_wayPoint = null;
	public VectorLayer m_layer_pathLine = null;
	
	private Marker m_startPoint = null;
	private List<Marker> m_wayPoints = null;
	private Line m_pathLine = null;
	private boolean m_bResult = false;
	
	
	
	public static final double MOVE_LENGTH = 1d; //调整航线点移动1m

	private MapView mMapView;
	
	/**
	 * Directions passed to movePoint; each shifts the selected vertex by MOVE_LENGTH metres,
	 * converted to degrees by getMoveLat or getMoveLng.
	 */
	public static final int MOVE_TOP = 1;
	public static final int MOVE_BOTTOM = 2;
	public static final int MOVE_LEFT = 3;
	public static final int MOVE_RIGHT = 4;
	
	/**
	 * Passed to getPointsInPolygon and appended to planPath's failure toast.
	 */
	private StringBuffer strErr = new StringBuffer();;
	private StringBuffer strCloudAreaCode = new StringBuffer();;
	private StringBuffer strLocationName = new StringBuffer();;;
	private StringBuffer returnId = new StringBuffer();;
	private PopupWindow popupWindowTips;
	private NiceVideoPlayer videoView;
	
	private ViewGroup mPathPlanLayout;

	private TextView tv_title,tvStartPoint;
	private View backView,startPointView;
	private ImageView  ivStartPoint,ivStartPointClose;
	
	private ImageView iv_layer;
	private ImageView iv_adjust;
	private View ly_view_move;
	private ImageView iv_move_close;
	private ImageView iv_move_top;
	private ImageView iv_move_bottom;
	private ImageView iv_move_left;
	private ImageView iv_move_right;
	
	private View operateView;
	private ImageView iv_auto_add_point;
	private ImageView iv_revoke;
	private ImageView iv_clear;
	private ImageView iv_switch_point;
	private ImageView pointView;
	private Button btn_operate;
	/**
	 * 加入多多边形
	 */
	private ImageView iv_multipolygon;
	private View popViewTips;
	
	private String mShapeWkt = null;
	/**
	 * Receives single map taps from the MapEventListener in initLayer; its OnClickedListener is
	 * swapped for a no-op while in adjust mode and put back when adjust mode ends.
	 */
	private NewPolygonOverlay mNewPolygonOverlay = null;

	private Projection m_proj;
	
	// 类型 { 1点、2面}
	public static final int TYPE_POINT = 1;
	public static final int TYPE_POLYGON = 2;
	/**
	 * Drawing mode: setData sets TYPE_POLYGON, and a single map tap while it is TYPE_POINT
	 * switches it to TYPE_POLYGON and drops any selection.
	 */
	private int mType;
	private int mFromTag;
	//调整状态下点是否在点集合或者多边形集中
	private static int POINT_IN_POINTLIST = 112;
	/**
	 * Values for POINTIN, telling movePoint and the click handlers whether the selected vertex
	 * lies in m_pointList or in a kept outline in polygons.
	 */
	private static int POINT_IN_POLYGONS = 111;
	
	/**
	 * Camera focus and zoom saved by hiddenLayout and restored by showLayoutFromStack.
	 */
	private MapPos mCenterPos;
	private float mZoomLevel;
	
	private static int DEFAULT = 113;
	/**
	 * DEFAULT means no vertex is selected; PolygonClickListener ignores taps unless POINTIN is
	 * DEFAULT.
	 */
	private int POINTIN = DEFAULT;

	private MyLocationOverlay myLocationOverlay;
	
	private ProgressDialog mProgressDialog;
	//已经绘制的多多边形
	private Map<String, GWMultiPolygon> polygons;
	//点样式，选中点样式，最后一点样式
	private PointStyle pointStyle,selectPointStyle,lastPointStyle;
	private LineStyle lineStyle;
	private PolygonStyle polygonStyle;
	private TextStyle textStyle;
	//选中的点的位置，索引，以及选中的某个多多边形
	private MapPos selectMapPos;
	/**
	 * Index of the selected vertex in its list, or -1 when none; selectMapPos is its
	 * longitude/latitude and selectPoint the marker drawn for it.
	 */
	private int selectIndex = -1;
	/**
	 * clickMap sets isIllegal when a tap would make the draft an illegal shape, and isCover when
	 * the tap falls inside or crosses a kept outline.
	 */
	private boolean isIllegal;
	private boolean isCover;
	private Point selectPoint;
	/**
	 * Key in polygons of the outline the selected vertex belongs to; it is only read while POINTIN
	 * is POINT_IN_POLYGONS.
	 */
	private String polygonKey;
	
	private MarkerStyle startPointStyle, wayPointStyle;
	private LineStyle pathLineStyle;
	
	/**
	 * refreshStepView shows the controls for steps 1 and 2 and hides the action button for any
	 * higher value, which planPath sets after a route is drawn.
	 */
	private int step = 1;//1-拐点，2-规划路线
	
	/**
	 * Requires context to be the MainActivity; the map view and projection are taken from it once
	 * here.
	 */
	public PathPlanMgr(Context context, ViewGroup uiContainer, final UIManager uiMgr) {
		super(context, uiContainer, uiMgr);
		MainActivity activity = (MainActivity) context;
		mMapView = activity.getMapView();
		m_proj = activity.getProjection();
		
	}
	
	private final float gap = 0.5f;
	/**
	 * Route start. A map tap in step 2 sets it; while it is still null, planPath falls back to the
	 * device position from the location overlay.
	 */
	private GeoPoint startGp = null;
	
	/**
	 * Resets the flow to step 1 and clears startGp before destroyLayout removes the views and
	 * layers, so a later showLayout starts from an empty outline.
	 */
	@Override
	public void backBtnClick() {
		step = 1;
		startGp = null;
		destroyLayout();
		((MainActivity) mContext).showMap();
		((MainActivity) mContext).getMapMgr().setStateShow(6);
		super.backBtnClick();
	}
	
	/**
	 * Runs getPointsInPolygon with the draft outline as WKT on a worker thread, then posts one
	 * Runnable to the UI thread. That Runnable shows a failure toast, shows an empty-result toast,
	 * or draws the waypoints and route. The progress dialog is created on first use and reused.
	 * The no-start-point branch posts its own toast and returns before r is posted.
	 */
	private void planPath(){
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setTitle("请稍后...");
		mProgressDialog.show();
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				// The WKT is built from m_pointList on the worker thread, and only the draft
				// outline is sent, not the kept outlines in polygons.
				String strWkt = PubDef.getPolygonWktFromMapPos84(m_pointList);
				List<GeoPoint> wayPoints = new ArrayList<>();
				boolean res = mApp.getSurveyLogic().getPointsInPolygon(mLayerPreUrl, strWkt, wayPoints, strErr);
				Runnable r = null;
				if(!res){
					r = new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							ToastUtil.showMsg(mContext, "获取路径点失败："+strErr);
						};
					};
				}else{
					if(CollectionUtil.isEmpty(wayPoints)){
						r = new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								ToastUtil.showMsg(mContext, "途经点为空");
							};
						};
					}else{
						// With no tapped start point the current location is used; if that is also
						// null the task ends with a toast and nothing is drawn.
						if(startGp == null){
							if(myLocationOverlay == null)
								myLocationOverlay = mApp.getMyLocationOverlay();
							startGp = myLocationOverlay.getMyLocation();
							if (startGp == null){
								ThreadUtil.runOnUiThread(new Runnable() {
									public void run() {
										mProgressDialog.dismiss();
										ToastUtil.showMsg(mContext, "起始点为空");
									}
								});
								return;
							}
						}
						
						// The route is computed off the UI thread; only the drawing below runs on
						// it.
						final Line pathLine = PathCalculate.getPath(startGp, wayPoints, m_proj, pathLineStyle);
						r = new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								// These sources are null if destroyLayout ran while the request
								// was in flight; the results are then dropped and step stays as it
								// was.
								if(m_vds_wayPoint == null || m_vds_pathLine == null)
									return;
								for(GeoPoint gp : wayPoints){
									Marker waypoint = new Marker(PubDef.getPosOnMapFromGeoPoint(
											m_proj, gp), wayPointStyle);
									m_vds_wayPoint.add(waypoint);
								}
								if(pathLine != null){
									m_vds_pathLine.add(pathLine);
								}
								// Moving from step 2 to 3 hides the action button and the
								// start-point panel.
								step++;
								refreshStepView();
							}
						};
					}
				}
				ThreadUtil.runOnUiThread(r);
			}
		});
	}

	/**
	 * 根据步骤刷新界面
	 */
	private void refreshStepView(){
		// Step 1 shows the outlining controls with the confirm-range button, step 2 shows the
		// start-point panel with the plan-route button, and any other step hides both; adjust and
		// revoke are shown only in step 1.
		if(step == 1){
			ivStartPoint.setVisibility(View.GONE);
			startPointView.setVisibility(View.GONE);
			btn_operate.setVisibility(View.VISIBLE);
			btn_operate.setText("确定范围");
			iv_adjust.setVisibility(View.VISIBLE);
			iv_revoke.setVisibility(View.VISIBLE);
		}else{
			if(step == 2){
				ivStartPoint.setVisibility(View.VISIBLE);
				startPointView.setVisibility(View.VISIBLE);
				btn_operate.setVisibility(View.VISIBLE);
				btn_operate.setText("规划路线");
			}else{
				ivStartPoint.setVisibility(View.GONE);
				startPointView.setVisibility(View.GONE);
				btn_operate.setVisibility(View.GONE);
			}
			iv_adjust.setVisibility(View.GONE);
			iv_revoke.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A kept outline: its vertex list, the map elements drawn for it and a JTS polygon used in
	 * overlap tests. refreashGWMultiPolgyon and movePoint assign polygon, areaTx, lines, texts and
	 * points directly. posList is the list object passed to the constructor, so vertex edits
	 * through getPosList change the kept outline.
	 */
	class GWMultiPolygon {
		private String uuid;
		private Polygon polygon;
		private List<Line> lines;
		private List<Text> texts;
		private List<Point> points;
		private Text areaTx;
		public List<Double> getPosListX() {
			return posListX;
		}


		public List<Double> getPosListY() {
			return posListY;
		}

		/**
		 * posListX, posListY and wktPolygon are filled in the constructor from posList and updated by movePoint.
		 * clickMap uses them for the inside and intersection tests.
		 */
		private List<Double> posListX = new ArrayList<>();
		private List<Double> posListY = new ArrayList<>();
		private List<MapPos> posList;
		/**
		 * Close icon placed in m_vdsPolygon; its ID metadata holds uuid, which
		 * PolygonClickListener reads to find this outline.
		 */
		private Marker delelteMarker;
		private com.vividsolutions.jts.geom.Polygon wktPolygon;
	

		public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
			return wktPolygon;
		}



		/**
		 * Copies X and Y of each vertex into posListX and posListY and builds wktPolygon.
		 * savePolygon calls it only after checkIsPolygon passed, so there are at least three
		 * vertices, which the JTS ring needs.
		 */
		public GWMultiPolygon(String uuid,Polygon polygon,List<Line> lines,List<Text> texts,
				List<Point> points,Text areaTx,List<MapPos> posList,Marker delelteMarker){
			this.uuid = uuid;
			this.polygon = polygon;
			this.lines = lines;
			this.texts = texts;
			this.points = points;
			this.areaTx = areaTx;
			this.posList = posList;
			this.delelteMarker = delelteMarker;
			for(MapPos ma : posList){
				posListX.add(ma.getX());
				posListY.add(ma.getY());
			}
			wktPolygon = getWktPolygonByPos(posList);
		}


		public Text getAreaTx() {
			return areaTx;
		}

		public String getUuid() {
			return uuid;
		}

		public Polygon getPolygon() {
			return polygon;
		}

		public List<Line> getLines() {
			return lines;
		}

		public List<Text> getTexts() {
			return texts;
		}

		public List<Point> getPoints() {
			return points;
		}

		public List<MapPos> getPosList() {
			return posList;
		}


		public Marker getDelelteMarker() {
			return delelteMarker;
		}
		
		
	}

	/**
	 * Wires every control. initUI calls it once per inflated layout, so the listeners belong to
	 * that layout's views.
	 */
	private void initClick() {
		backView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});
		iv_layer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopLayer(v);
			}
		});
		iv_revoke.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In adjust mode selectIndex points into m_pointList, and removing the last vertex
				// could leave it past the end, so undo is refused there.
				if (iv_adjust.isSelected()) {
					ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
					return;
				}
				revoke();
			}
		});
		
		iv_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clear();
			}
		});

		btn_operate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Step 1 ends only when the draft has at least three vertices and
				// WyjzUtil.checkCompletePolygonLegal accepts it; in step 2 the same button starts
				// planning.
				if(step == 1){
					if (iv_adjust.isSelected()) {
						ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
						return;
					}
					if(m_pointList.size() < 3){
						ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
						return;
					}
					if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
						ToastUtil.showMsg(mContext, "绘制的多边形不合法");
						return;
					}
					step++;
					refreshStepView();
				}else if(step == 2){
					planPath();
				}
			}

		});

		iv_adjust.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Entering adjust mode needs at least one vertex in the draft or a kept outline.
				// It installs a point-layer listener that selects vertices and makes map taps do
				// nothing until iv_move_close restores both.
				if (!iv_adjust.isSelected()) {
					//加入云查询多多边形数据判断
					
					if(((polygons == null || polygons.size() == 0)) && m_pointList.size() == 0){
						
						ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
					}else{
						iv_adjust.setSelected(true);
						ly_view_move.setVisibility(View.VISIBLE);
						iv_adjust.setVisibility(View.GONE);
						iv_layer.setVisibility(View.GONE);
						//点集合点击监听
						m_layerPoint.setVectorElementEventListener(new VectorElementEventListener(){
							@Override
							public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
								//重置选中点样式
								VectorElement ve = clickInfo.getVectorElement();
								// The tapped marker's centre is converted back to
								// longitude/latitude and matched by toString against stored
								// vertices, so a vertex is found only when that round trip gives
								// exactly the stored text.
								Geometry geometry = ve.getGeometry();
								MapPos pos = geometry.getCenterPos();
								MapPos gpPos = PubDef.getPos84FromPosOnMap(m_proj,pos);
								//判断点是点集合还是多边形集合，取出原点，绘制新的选中点
								if(POINTIN == POINT_IN_POINTLIST){
									// Before the new search, the previously selected draft vertex
									// gets its normal marker back, or the last-vertex marker if it
									// is the final one.
									if(selectIndex == -1){
										
									}else{
										MapPos newPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
										Point newPpoint = null;
										if(m_points.size() > 0 && selectIndex == m_points.size() - 1){
											newPpoint = new Point(newPos, lastPointStyle);
										}else{
											newPpoint = new Point(newPos, pointStyle);
										}
										m_vdsPoint.remove(selectPoint);
										m_points.remove(selectIndex);
										m_vdsPoint.add(newPpoint);
										m_points.add(selectIndex, newPpoint);
									}
								}else if(POINTIN == POINT_IN_POLYGONS){
									// The same restore for a vertex of a kept outline, using that
									// outline's own points list.
									if(polygons != null && polygons.size() > 0){
										GWMultiPolygon multi = polygons.get(polygonKey);
										if(selectIndex == -1){
											
										}else{
											MapPos newPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
											Point newPpoint = null;
											if(multi.getPoints().size() > 0 && selectIndex == multi.getPoints().size() - 1){
												newPpoint = new Point(newPos, lastPointStyle);
											}else{
												newPpoint = new Point(newPos, pointStyle);
											}
											m_vdsPoint.remove(selectPoint);
											
											m_vdsPoint.add(newPpoint);
											multi.getPoints().remove(selectIndex);
											multi.getPoints().add(selectIndex, newPpoint);
										}
									}
									
								}
								//重置点集合和多边形集合状态
								POINTIN = DEFAULT;
								// The draft is searched first; a match becomes the selection, and
								// its marker is swapped for one in selectPointStyle at the same
								// index.
								for(int i = 0; i < m_pointList.size(); i++){
									if(gpPos.toString().equals(m_pointList.get(i).toString())){
										POINTIN = POINT_IN_POINTLIST;
										selectIndex = i;
										selectMapPos = m_pointList.get(selectIndex);
										selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
										m_vdsPoint.remove(m_points.get(selectIndex));
										m_points.remove(selectIndex);
										m_vdsPoint.add(selectPoint);
										m_points.add(selectIndex, selectPoint);
										break;
									}
								}

								// Kept outlines are searched only when the draft gave no match;
								// the inner break leaves the vertex loop and the check after it
								// leaves the key loop.
								if (POINTIN != POINT_IN_POINTLIST || selectPoint == null) {
									if(polygons != null && polygons.size() != 0){
										Set<String> keys = polygons.keySet();
										for(String key : keys){
											GWMultiPolygon multi = polygons.get(key);
											List<MapPos> posList = multi.getPosList();
											for(int i = 0; i < posList.size(); i++){
												if(gpPos.toString().equals(posList.get(i).toString())){
													POINTIN = POINT_IN_POLYGONS;
													polygonKey = key;
													selectIndex = i;
													selectMapPos = posList.get(selectIndex);
													selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
													m_vdsPoint.remove(multi.getPoints().get(selectIndex));
													multi.getPoints().remove(selectIndex);
													m_vdsPoint.add(selectPoint);
													multi.getPoints().add(selectIndex, selectPoint);
													break;
												}
											}
											if(POINTIN == POINT_IN_POLYGONS){
												break;
											}
										}
										
									}
								}
								
								
								return super.onVectorElementClicked(clickInfo);
							}
						});
						
						//调整模式下地图点击不加点
						mNewPolygonOverlay.setOnClickedListener(new OnClickedListener() {
							
							@Override
							public void onClick(MapPos pos) {
								
								
							}
						});
					}
				} 
				
			}
		});
		
		// Consumes every touch on the adjust panel so touches on it are not handed to the views
		// beneath.
		ly_view_move.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		//退出调整模式
		iv_move_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving adjust mode restores the selected vertex's normal or last-vertex marker
				// and clears the selection. It then makes point-layer clicks pass through and puts
				// back the same map-tap handling that initLayer installs.
				iv_adjust.setSelected(false);
				ly_view_move.setVisibility(View.GONE);
				iv_adjust.setVisibility(View.VISIBLE);
				iv_layer.setVisibility(View.VISIBLE);
				if(POINTIN == POINT_IN_POINTLIST){
					if(selectIndex != -1){
						MapPos newPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
						Point newPpoint = null;
						if(m_points.size() > 0 && selectIndex == m_points.size() - 1){
							newPpoint = new Point(newPos, lastPointStyle);
						}else{
							newPpoint = new Point(newPos, pointStyle);
						}
						m_vdsPoint.remove(selectPoint);
						m_points.remove(selectIndex);
						m_vdsPoint.add(newPpoint);
						m_points.add(selectIndex, newPpoint);
					}
				}else if(POINTIN == POINT_IN_POLYGONS){
					if(selectIndex != -1){
						GWMultiPolygon multi = polygons.get(polygonKey);
						List<Point> polygonPoints = multi.getPoints();
						MapPos newPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
						Point newPpoint = null;
						if(polygonPoints.size() > 0 && selectIndex == polygonPoints.size() - 1){
							newPpoint = new Point(newPos, lastPointStyle);
						}else{
							newPpoint = new Point(newPos, pointStyle);
						}
						m_vdsPoint.remove(selectPoint);
						m_vdsPoint.add(newPpoint);
						polygonPoints.remove(selectIndex);
						polygonPoints.add(selectIndex, newPpoint);
					}
				}
				
				//有选中点时重置选中状态
				if((POINTIN == POINT_IN_POINTLIST || POINTIN == POINT_IN_POLYGONS) && selectIndex != -1){
					selectIndex = -1;
					selectMapPos = null;
					selectPoint = null;
					POINTIN = DEFAULT;
				}
				
				//删除点击事件
				m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
					@Override
					public boolean onVectorElementClicked(VectorElementClickInfo e) {
						return super.onVectorElementClicked(e);
					}
				});
				mNewPolygonOverlay.setOnClickedListener(new OnClickedListener() {
					
					@Override
					public void onClick(MapPos pos) {
						// In step 1 a tap adds a vertex, in step 2 it replaces the single start
						// marker, and in later steps taps are ignored.
						if(step == 1)
							clickMap(pos);
						else if(step == 2){
							m_vds_startPoint.clear();
							Marker startPoint = new Marker(PubDef
									.getPosOnMapFrom84(m_proj, pos), startPointStyle);
							m_vds_startPoint.add(startPoint);   
							ThreadUtil.runOnUiThread(new Runnable() {
								public void run() {
									startGp = PubDef.MapPos84ToGeoPoint(pos);
									// GeoPoint coordinates are kept in millionths of a degree, so
									// a stored 39908692 is shown as about 39.908692.
									tvStartPoint.setText("经度：" + (startGp.mLon * 1.0f / 1E06)
											+ "\n" + "纬度：" + (startGp.mLat * 1.0f / 1E06));
								}
							});
						}
						
					}
				});
			}
		});
		
		// Pressing moves the vertex once. While the finger stays down, each ACTION_MOVE more than
		// 500 ms after the press moves it again, so holding with slight movement repeats the
		// nudge. The button looks selected until release or cancel.
		iv_move_top.setOnTouchListener(new OnTouchListener() {  
			
			@Override  
			public boolean onTouch(View v, MotionEvent event) 
			{ 
				// timeStart is a local variable, so on ACTION_MOVE it is the press time from
				// getDownTime; the value assigned under ACTION_DOWN does not carry over to later
				// events.
				long timeStart=event.getDownTime(); //获取开始按下时间
				int action = event.getAction();
				switch (action) 
				{ 
					case MotionEvent.ACTION_DOWN:
						movePoint(MOVE_TOP);
						 timeStart=event.getEventTime();
						 if(!iv_move_top.isSelected())
						iv_move_top.setSelected(true);
						break; 
					case MotionEvent.ACTION_MOVE: 
						if(event.getEventTime()-timeStart>500){
							movePoint(MOVE_TOP);
						}
						break;
					case MotionEvent.ACTION_UP:
						iv_move_top.setSelected(false);
						break;
					case MotionEvent.ACTION_CANCEL: 
						iv_move_top.setSelected(false);
						break; 
				} 
				return true; 
			} 
		});
		// Same press-and-hold logic as the top button, moving the vertex south.
		iv_move_bottom.setOnTouchListener(new OnTouchListener() {  
			
			@Override  
			public boolean onTouch(View v, MotionEvent event) 
			{ 
				long timeStart=event.getDownTime(); //获取开始按下时间
				int action = event.getAction();
				switch (action) 
				{ 
					case MotionEvent.ACTION_DOWN: 
						movePoint(MOVE_BOTTOM);
						 timeStart=event.getEventTime();
						 if(!iv_move_bottom.isSelected())
							 iv_move_bottom.setSelected(true);
						break; 
					case MotionEvent.ACTION_MOVE: 
						if(event.getEventTime()-timeStart>500){
							movePoint(MOVE_BOTTOM);
						}
						break;
					case MotionEvent.ACTION_UP:
						iv_move_bottom.setSelected(false);
						break;
					case MotionEvent.ACTION_CANCEL: 
						iv_move_bottom.setSelected(false);
						break; 
				} 
				return true; 
			} 
		});
		// Same press-and-hold logic, moving the vertex west by a longitude step scaled to its
		// latitude.
		iv_move_left.setOnTouchListener(new OnTouchListener() {  
			
			@Override  
			public boolean onTouch(View v, MotionEvent event) 
			{ 
				long timeStart=event.getDownTime(); //获取开始按下时间
				int action = event.getAction();
				switch (action) 
				{ 
					case MotionEvent.ACTION_DOWN: 
						movePoint(MOVE_LEFT);
						 timeStart=event.getEventTime();
						 if(!iv_move_left.isSelected())
							 iv_move_left.setSelected(true);
						break; 
					case MotionEvent.ACTION_MOVE: 
						if(event.getEventTime()-timeStart>500){
							movePoint(MOVE_LEFT);
						}
						break;
					case MotionEvent.ACTION_UP:
						iv_move_left.setSelected(false);
						break;
					case MotionEvent.ACTION_CANCEL: 
						iv_move_left.setSelected(false);
						break; 
				} 
				return true; 
			} 
		});
		// Same press-and-hold logic, moving the vertex east.
		iv_move_right.setOnTouchListener(new OnTouchListener() {  
			
			@Override  
			public boolean onTouch(View v, MotionEvent event) 
			{ 
				long timeStart=event.getDownTime(); //获取开始按下时间
				int action = event.getAction();
				switch (action) 
				{ 
					case MotionEvent.ACTION_DOWN: 
						movePoint(MOVE_RIGHT);
						 timeStart=event.getEventTime();
						 if(!iv_move_right.isSelected())
							 iv_move_right.setSelected(true);
						break; 
					case MotionEvent.ACTION_MOVE: 
						if(event.getEventTime()-timeStart>500){
							movePoint(MOVE_RIGHT);
						}
						break;
					case MotionEvent.ACTION_UP:
						iv_move_right.setSelected(false);
						break;
					case MotionEvent.ACTION_CANCEL: 
						iv_move_right.setSelected(false);
						break; 
				} 
				return true; 
			} 
		});
		
		
		iv_multipolygon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Keeps the draft as a separate outline in polygons after the same checks as
				// checkIsPolygon, which lets several outlines be drawn next to each other.
				if (iv_adjust.isSelected()) {					
					ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
					return;
				}
				if(mType == TYPE_POLYGON){
					
					if((polygons == null || polygons.size() == 0) && CollectionUtil.isEmpty(m_pointList)){
						ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
						return;
					}
					if(!checkIsPolygon()){
						return;
					}
					savePolygon(); 
				}
				
			}
		});
		iv_auto_add_point.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
						
				// Adds the device position as a vertex. LocUtil.locate sets straPoint: 3 gives a
				// not-located toast, 1 gives a no-fresh-position toast, and any other value uses
				// getMyLocation.
				if(myLocationOverlay == null)
					myLocationOverlay = mApp.getMyLocationOverlay();
				if(myLocationOverlay != null){

					AtomicInteger straPoint = new AtomicInteger();
					LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000L, mApp.getGaodedLocationTime(), 200, straPoint);
					if(straPoint.get() == 3){
						ToastUtil.showMsg(mContext, "暂未定位到您的位置");
					}else if(straPoint.get() != 1){
						GeoPoint myGeoPoint = myLocationOverlay.getMyLocation();
						
						// A null position, or one with zero latitude or longitude, is skipped
						// without a message.
						if(myGeoPoint == null || myGeoPoint.getLatitudeE6() == 0 || myGeoPoint.getLongitudeE6() == 0)
							return;
						// Converted to GCJ-02 when mApp.is_gcj02 is set, as formatCoor also does
						// for typed coordinates.
						if(mApp.is_gcj02)
							myGeoPoint =GCJ02Util.gps84ToGcj02Geo(myGeoPoint);
						if(m_pointList != null && m_pointList.size() != 0) {
							//与上一点距离不超过0.5m时不添加
							MapPos lastMapPos = m_pointList.get(m_pointList.size() - 1);
							float retult = Spatialcalculate.toMetersMapPos(lastMapPos, PubDef.GeoPointToMapPos84(myGeoPoint));
							// A position within 0.5 of the last vertex is ignored, so standing
							// still does not pile up vertices. For example, 0.3 away adds nothing,
							// while 2.0 away adds a vertex and recentres the map.
							if (retult > 0.5) {
								clickMap(PubDef.GeoPointToMapPos84(myGeoPoint));
								mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, myGeoPoint), 0.5f);
							}
						} else {
							clickMap(PubDef.GeoPointToMapPos84(myGeoPoint));
							mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, myGeoPoint), 0.5f);
						}
							
					}else{
						ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
					}
				
				}
				
			}
		
		});
	}

	/**
	 * Handles taps on the polygon layer. If the element's ID metadata names a kept outline, that
	 * outline's marker, fill, label, edges, length labels and vertex points are removed from the
	 * sources and the outline is dropped from polygons. It returns false, letting the click
	 * through, while a vertex is selected or when no outline matches.
	 */
	private class PolygonClickListener extends VectorElementEventListener {
		@Override  
		public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) 
		{
			//点击删除图标，删除对应的多多边形
			//正在调整拐点时不响应
			if(POINTIN != DEFAULT)
				return false;
			
			VectorElement ve = clickInfo.getVectorElement();
			// ID is read from whatever element was tapped; savePolygon sets it only on the delete
			// marker.
			Variant mde = ve.getMetaDataElement("ID");
			String uuid = mde.getString();
			
			if(polygons != null){
				GWMultiPolygon multi = polygons.get(uuid); 
				if(multi != null){
					List<Line> lines = multi.getLines();
					m_vdsPolygon.remove(multi.getDelelteMarker());
					m_vdsPolygon.remove(multi.getPolygon());
					m_vdsPolygon.remove(multi.getAreaTx());
					for(Line lin : lines){
						
						m_vdsLine.remove(lin);
					}
					List<Text> texts = multi.getTexts();
					for(Text tx : texts){
						m_vdsLine.remove(tx);
					}
					for(Point p : multi.getPoints()){
						m_vdsPoint.remove(p);
					}
					polygons.remove(uuid);
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * 初始化图层
	 */
	private void initLayer(){
		// Creates three drawing sources and three route sources with their layers, adds all six to
		// the map and resets the draft lists. The OnClickedListener set here handles vertex and
		// start-point taps according to step.
		m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_layerPoint = new VectorLayer(m_vdsPoint);
		m_layerLine = new VectorLayer(m_vdsLine);
		m_layerPolygon = new VectorLayer(m_vdsPolygon);
		((MainActivity)mContext).getMapView().getLayers().add(m_layerLine);
		((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
		((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);

		m_vds_startPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_vds_wayPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_vds_pathLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_layer_startPoint = new VectorLayer(m_vds_startPoint);
		m_layer_wayPoint = new VectorLayer(m_vds_wayPoint);
		m_layer_pathLine = new VectorLayer(m_vds_pathLine);
		((MainActivity)mContext).getMapView().getLayers().add(m_layer_pathLine);
		((MainActivity)mContext).getMapView().getLayers().add(m_layer_startPoint);
		((MainActivity)mContext).getMapView().getLayers().add(m_layer_wayPoint);
		
		// Only the polygon layer gets its listener here; the point layer gets one when adjust mode
		// starts.
		m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());

		m_pointList = new ArrayList<MapPos>();
		m_points = new ArrayList<Point>();
		m_lines = new ArrayList<Line>();
		m_texts_distance = new ArrayList<>();

		//增加一个多多边形叠层
		mNewPolygonOverlay = new NewPolygonOverlay(); 
		mNewPolygonOverlay.setClickable(true);
		// 叠层视图增加监听器
		mNewPolygonOverlay.setOnClickedListener(new OnClickedListener() {
			@Override
			public void onClick(MapPos pos) {
				if(step == 1)
					clickMap(pos);
				else if(step == 2){
					m_vds_startPoint.clear();
					Marker startPoint = new Marker(PubDef
							.getPosOnMapFrom84(m_proj, pos), startPointStyle);
					m_vds_startPoint.add(startPoint);    
					ThreadUtil.runOnUiThread(new Runnable() {
						public void run() {
							startGp = PubDef.MapPos84ToGeoPoint(pos);
							tvStartPoint.setText("经度：" + (startGp.mLon * 1.0f / 1E06)
									+ "\n" + "纬度：" + (startGp.mLat * 1.0f / 1E06));
						}
					});
				}
			}
		});
		((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener(){
			@Override
			public void onMapClicked(MapClickInfo mapClickInfo) {
				// Only single taps reach the overlay, converted to longitude/latitude first; when
				// onTap reports the tap handled, the default handling in super is skipped.
				if(mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
					//如果还不是绘制多边形
					if(mType == TYPE_POINT) {
						// A tap while in point mode switches to polygon mode and drops any
						// selection; the view changes are posted to the main looper.
						mType = TYPE_POLYGON;
						selectIndex = -1;
						selectPoint = null;
						selectMapPos = null;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								operateView.setVisibility(View.VISIBLE);
								iv_adjust.setVisibility(View.VISIBLE);
								pointView.setVisibility(View.GONE);
								iv_adjust.setVisibility(View.VISIBLE);
								iv_adjust.setSelected(false);
							}
						});
					}
					MapPos pos = PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos());
					boolean handler = mNewPolygonOverlay.onTap(pos);
					if (handler) {
						return;
					}
				}
				super.onMapClicked(mapClickInfo);
			}
		});
	}


	/**
	 * 判断是否可以绘制多边形
	 */
	private boolean checkIsPolygon(){
		// Same tests as the step-1 action button, but with centred long toasts; a false result
		// leaves the draft untouched.
		String msg = "";
		if (m_pointList.size() < 3) {
			
			msg = "绘制多边形至少需要三个点";
			ToastUtil.showMsgInCenterLong(mContext, msg);
			return false;
		} else if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
			msg = "绘制的多边形不合法";
			ToastUtil.showMsgInCenterLong(mContext, msg);
			return false;
		}
		return true;
		
	}

	/**
	 * 解析输入的坐标串
	 */
	private boolean formatCoor(String coorStr, List<MapPos> posList){
		// Pulls every unsigned number from coorStr in order and pairs them as X,Y into posList.
		// Minus signs are not matched, so -116.1 reads as 116.1. A repeated closing pair is
		// dropped: "116.1,39.2 116.2,39.2 116.2,39.3 116.1,39.2" gives 8 numbers whose last pair
		// equals the first, leaving 3 positions. On false, posList may already hold some
		// positions.
		List<Double> values = new ArrayList<>();
		Matcher matcher = Pattern.compile("\\d+(\\.\\d+)?").matcher(coorStr);
		while(matcher.find()){
			values.add(Double.parseDouble(matcher.group(0)));
		}
		if(values.size() == 0 || values.size() % 2 == 1){
			ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
			return false;
		}
		//首尾点相同时去掉尾点
		if(values.size() > 3 && values.get(0).equals(values.get(values.size() - 2))
				&& values.get(1).equals(values.get(values.size() - 1))){
			values.remove(values.size() - 1);
			values.remove(values.size() - 1);
		}
		for(int i = 0; i < values.size(); i += 2){
			double x = values.get(i);
			double y = values.get(i + 1);
			// X must lie in 70 to 140 and Y in 0 to 60, checked before any GCJ-02 conversion;
			// (116.4, 39.9) passes while (39.9, 116.4) fails.
			if(x < 70 || x > 140 || y < 0 || y > 60){
				ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
				return false;
			}
			MapPos pos = new MapPos(x, y);
			if(mApp.is_gcj02){
				pos = GCJ02Util.gps84ToGcj02(pos);
			}
			posList.add(pos);
		}
		if(!WyjzUtil.checkPolygonLegal(posList)){
			ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
			return false;
		}
		return true;
	}

	private void savePolygon(){
		
		// Copies the draft into a new GWMultiPolygon under a random UUID, then empties the draft
		// and redraws every kept outline. addPolygonDeleteIv must run before m_pointList is
		// cleared, because it averages the draft's vertices.
		List<MapPos> posList = new ArrayList<>();
		for(MapPos ma : m_pointList){
			MapPos newMa = new MapPos(ma.getX(), ma.getY());
			posList.add(newMa);
		}
		Polygon polygon = MapUtil.getPolygon(m_proj, posList, polygonStyle);
		
		if(polygons == null){
			polygons = new Hashtable<String, GWMultiPolygon>();
		}
		// Separate lists are built so that clearing m_lines, m_texts_distance and m_points below
		// leaves the kept outline's lists intact.
		List<Line> lines = new ArrayList<>();
		for(Line line : m_lines){
			lines.add(line);
		}
		List<Text> texts = new ArrayList<>();
		for(Text text : m_texts_distance){
			texts.add(text);
		}
		List<Point> points = new ArrayList<>();
		for(Point point : m_points){
			points.add(point);
		}
		Text tx =getTextOverlay(posList);;
		String uuid = UUID.randomUUID().toString();
		
		
		Marker delelteMarker = addPolygonDeleteIv();
		
		delelteMarker.setMetaDataElement("ID", new Variant(uuid));
		GWMultiPolygon multi = new GWMultiPolygon(uuid,polygon,lines,texts,
				points,tx,posList,delelteMarker);

		polygons.put(uuid, multi);
		// All three drawing sources are cleared and every kept outline redrawn, which also builds
		// the new outline's fill, label, edges and points.
		m_vdsPolygon.clear();
		m_vdsPoint.clear();
		m_vdsLine.clear();
		
		m_pointList.clear();
		m_points.clear();
		m_lines.clear();
		m_texts_distance.clear();
		refreashGWMultiPolygons(polygons);
	}

	private Marker addPolygonDeleteIv(){
		
		// Places the close icon at the average of the draft's vertices. 1e-6 is added to the Y sum
		// before dividing, so the shift is 1e-6/n degrees; with four vertices all at Y 39.0 the
		// marker sits at 39.00000025.
		double sumx = 0;
		double sumy = 0;
		for(MapPos ma : m_pointList){
			sumx += ma.getX();
			sumy += ma.getY();
		}
		MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
		markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
		markerStyleBuilder.setScaleWithDPI(true);
		markerStyleBuilder.setSize(20f);
		sumx = sumx / m_pointList.size();
		//纬度加一个微小的偏移量
		sumy = (sumy + 1e-6) / m_pointList.size();
		MapPos ma = new MapPos(sumx, sumy);
		MapPos showPos = PubDef.getPosOnMapFrom84(m_proj, ma);
		MarkerStyle markerStyle = markerStyleBuilder.buildStyle();
		return new Marker(showPos, markerStyle);
	}
	private void initUI() {
		// Inflates the layout, binds the views and listeners and sets the step controls; the video
		// tip pops up unless the is_video_tip preference has been stored as false, since its
		// default is true.
		mPathPlanLayout = (ViewGroup) mInflater.inflate(R.layout.path_plan_layout, null);
		tv_title = (TextView)mPathPlanLayout.findViewById(R.id.title_tv);
		backView = mPathPlanLayout.findViewById(R.id.title_back);
		ivStartPoint = mPathPlanLayout.findViewById(R.id.iv_start_point);
		startPointView = mPathPlanLayout.findViewById(R.id.path_plan_start_point);
		tvStartPoint = mPathPlanLayout.findViewById(R.id.path_plan_start_point_tv);
		ivStartPointClose = mPathPlanLayout.findViewById(R.id.path_plan_start_point_close_iv);
		iv_layer = (ImageView)mPathPlanLayout.findViewById(R.id.path_plan_iv_layer);
		
		iv_adjust = (ImageView)mPathPlanLayout.findViewById(R.id.iv_adjust_point);
		ly_view_move = mPathPlanLayout.findViewById(R.id.ly_view_move);		
		
		iv_move_close= (ImageView)mPathPlanLayout.findViewById(R.id.iv_move_close);
		iv_move_top= (ImageView)mPathPlanLayout.findViewById(R.id.iv_move_top);
		iv_move_bottom = (ImageView)mPathPlanLayout.findViewById(R.id.iv_move_bottom);
		iv_move_left = (ImageView)mPathPlanLayout.findViewById(R.id.iv_move_left);
		iv_move_right = (ImageView)mPathPlanLayout.findViewById(R.id.iv_move_right);

		
		operateView = mPathPlanLayout.findViewById(R.id.path_plan_operate);
		iv_auto_add_point = (ImageView)mPathPlanLayout.findViewById(R.id.path_plan_iv_auto_add_point);
		iv_revoke = (ImageView)mPathPlanLayout.findViewById(R.id.path_plan_iv_revoke);
		iv_clear = (ImageView)mPathPlanLayout.findViewById(R.id.path_plan_iv_clear);

		iv_switch_point = (ImageView)mPathPlanLayout.findViewById(R.id.path_plan_switch_point_iv);
		pointView = (ImageView)mPathPlanLayout.findViewById(R.id.path_plan_point_center_iv);
		btn_operate = (Button)mPathPlanLayout.findViewById(R.id.path_plan_btn_send);
		tv_title.setText(mContext.getResources().getString(R.string.path_plan_title_str));
		iv_multipolygon = (ImageView)mPathPlanLayout.findViewById(R.id.path_plan_iv_multipolygon);
		
		initClick();
		refreshStepView();
		//是否提示视频
		boolean is_video_tip = (boolean) SharedPrefrencesUtil.getData(mContext, "user", "is_video_tip",true);
		if(is_video_tip){
			showVideoTipsPopView(mPathPlanLayout);
		}
		
	}
	
	/**
	 * 初始化组件样式
	 */
	private void initGeometryStyle() {

		// 点样式
		PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
		// Builds every style on each setData call: vertex, selected, last-vertex, edge, fill and
		// area-label styles for outlining, and start, waypoint and route styles for planning.
		pointStyleBuilder.setColor(new Color(0xFFBD2828));
		pointStyleBuilder.setSize(10f);
		pointStyle = pointStyleBuilder.buildStyle();
		
		// 选中点的样式
		PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
		selectPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
		selectPointStyleBuilder.setSize(30f);
		selectPointStyle = selectPointStyleBuilder.buildStyle();
		
		// 最后一点样式
		PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
		lastPointStyleBuilder.setColor(new Color(0xFF1AFA29));
		lastPointStyleBuilder.setSize(10f);
		lastPointStyle = lastPointStyleBuilder.buildStyle();

		LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setWidth(2);
		lineStyleBuilder.setColor(new Color((short) 0, (short) 0,(short) 255, (short) 255));
		lineStyle = lineStyleBuilder.buildStyle();

		// 创建面样式
		PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
		polygonStyleBuilder.setColor(new Color(0x660066CC));
		polygonStyle = polygonStyleBuilder.buildStyle();

		// 创建文本样式
		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6f));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
		textStyleBuilder.setStrokeColor(new Color(0xFFFF0000));
		textStyleBuilder.setColor(new Color(0xFFFF0000));
		textStyleBuilder.setHideIfOverlapped(false);
		textStyle = textStyleBuilder.buildStyle();
		
		MarkerStyleBuilder builder = new MarkerStyleBuilder();
		builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_start_point));
		builder.setAnchorPointY(-0.9f);
		builder.setSize(30);
		startPointStyle = builder.buildStyle();
		
		MarkerStyleBuilder builder1 = new MarkerStyleBuilder();
		builder1.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_way_point));
		builder1.setAnchorPointY(-0.67f);
		builder1.setSize(20);
		wayPointStyle = builder1.buildStyle();

		LineStyleBuilder lineStyleBuilder1 = new LineStyleBuilder();
		lineStyleBuilder1.setWidth(4);
		lineStyleBuilder1.setColor(new Color((short) 0, (short) 255,(short) 0, (short) 255));
		pathLineStyle = lineStyleBuilder1.buildStyle();

	}
	
	// 2.0037508342789244E07 为 π×赤道半径
	public static double getMoveLng(double lat,double lngDistance){
		// Degrees of longitude for lngDistance metres at latitude lat. At lat 0 one metre is about
		// 8.98e-6 degrees; at lat 60 the cosine halves the divisor, giving about 1.80e-5. Near the
		// poles the cosine tends to zero and the result grows without bound.
		return 180.0 / (Math.cos(Math.toRadians(lat)) * 2.0037508342789244E07) * lngDistance;
	}
	// 8.983152841195214e-06 为每米对应的纬度差
	public static double getMoveLat(double latDistance){
		// The latitude step does not depend on position; 10 m gives about 8.98e-5 degrees.
		return latDistance * 8.983152841195214e-06;
	}
	
	/**
	 * Shifts the selected vertex by MOVE_LENGTH in one direction and tests the changed list with
	 * WyjzUtil.checkPolygonLegal. If the shape stays legal the outline is redrawn; otherwise the
	 * old position is put back with a toast. With no selection it only shows a toast.
	 */
	private void  movePoint(int action){
		
		if(selectIndex == -1 || selectMapPos == null || selectPoint == null){
			
			ThreadUtil.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
				}
			});
			
			return;
		}
		// Here lat holds X, the longitude, and lon holds Y, the latitude. Up and down change Y;
		// left and right change X, using the vertex's current Y for the cosine.
		double lat = selectMapPos.getX();
		double lon = selectMapPos.getY();
		double lon_z = selectMapPos.getZ();
		switch(action){
			case MOVE_TOP:
				lon = selectMapPos.getY() + getMoveLat(MOVE_LENGTH);
				break;
			case MOVE_BOTTOM:
				lon = selectMapPos.getY() - getMoveLat(MOVE_LENGTH);
				break;
			case MOVE_LEFT:
				lat = selectMapPos.getX() - getMoveLng(selectMapPos.getY(),MOVE_LENGTH);
				break;
			case MOVE_RIGHT:
				lat = selectMapPos.getX() + getMoveLng(selectMapPos.getY(),MOVE_LENGTH);
				break;	
		}

		
		if(POINTIN == POINT_IN_POINTLIST){
			MapPos movePos = new MapPos(lat,lon,lon_z);
			// The list is changed in place before the check, so the legality test sees the
			// candidate shape; on failure the unchanged selectMapPos goes back at the same index.
			m_pointList.remove(selectIndex);
			m_pointList.add(selectIndex, movePos);
			boolean multiLegal = WyjzUtil.checkPolygonLegal(m_pointList);
			if (multiLegal) {
				selectMapPos = movePos;
				if(m_polygon != null){
					m_vdsPolygon.remove(m_polygon);
				}
				//删除多边形的面积标识
				if(m_text != null){
					m_vdsPolygon.remove(m_text);
				}

				//删除线要素
				if(m_lines!=null&&m_lines.size()>0){
					for (Line line : m_lines) {
						m_vdsLine.remove(line);
					}
				}
				//删除文本信息
				if(m_texts_distance!=null && m_texts_distance.size()>0){
					for (Text text : m_texts_distance) {
						m_vdsLine.remove(text);
					}
				}
				
				//删除点要素
				m_vdsPoint.remove(selectPoint);		
				m_points.remove(selectIndex);
				selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos),selectPointStyle);
				m_vdsPoint.add(selectPoint);
				m_points.add(selectIndex, selectPoint);
				//刷新全部图层
				if(m_pointList.size() >= 2){
					m_lines.clear();
					m_texts_distance.clear();
					int lineSize = m_pointList.size();
					for (int i = 0; i < lineSize - 1; i++) {
						VectorElement line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
						Text text = getText(m_pointList.get(i), m_pointList.get(i + 1));
						if (((MainActivity) mContext).getCurMapType() == 3) {
							line.attachTerrain(true);
						} else {
							line.attachTerrain(false);
						}
						m_lines.add((Line) line);
						m_texts_distance.add(text);
						m_vdsLine.add(line);
						m_vdsLine.add(text);
					}
				}
				//添加首尾相连的线要素
				if(m_pointList.size() >= 3){
					VectorElement line = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
					Text text = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
					if (((MainActivity) mContext).getCurMapType() == 3) {
						line.attachTerrain(true);
					} else {
						line.attachTerrain(false);
					}
					m_lines.add((Line) line);
					m_texts_distance.add(text);
					m_vdsLine.add(line);
					m_vdsLine.add(text);
				}
				if(m_pointList.size() >= 3){
					m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
					if (m_polygon != null) {
						m_vdsPolygon.add(m_polygon);
					}
					//添加多边形的面积标识
					addTextOverlay();
				}
			}else {
				ThreadUtil.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.showMsg(mContext, "绘制的多边形不合法");

					}
				});
				m_pointList.remove(selectIndex);
				m_pointList.add(selectIndex, selectMapPos);
			}
		}else if(POINTIN == POINT_IN_POLYGONS){
			MapPos movePos = new MapPos(lat,lon,lon_z);
			// For a kept outline the same test runs on its posList. On success its coordinate
			// lists and wktPolygon are updated so that later overlap tests in clickMap see the
			// moved vertex.
			GWMultiPolygon multipolygon = polygons.get(polygonKey);
			if(multipolygon != null){
				List<MapPos> multipointList = multipolygon.getPosList();
				multipointList.remove(selectIndex);
				multipointList.add(selectIndex, movePos);
				boolean multiLegal = WyjzUtil.checkPolygonLegal(multipointList);
				if (multiLegal) {
					m_vdsPolygon.remove(multipolygon.getDelelteMarker());
					m_vdsPolygon.remove(multipolygon.getPolygon());
					m_vdsPolygon.remove(multipolygon.getAreaTx());
					for(Line line : multipolygon.getLines()){
						m_vdsLine.remove(line);
					}
					for(Text text : multipolygon.getTexts()){
						m_vdsLine.remove(text);
					}

					selectMapPos = movePos;
					multipolygon.posListX.set(selectIndex, lat);
					multipolygon.posListY.set(selectIndex, lon);
					multipolygon.wktPolygon = getWktPolygonByPos(multipointList);
					m_vdsPoint.remove(selectPoint);
					multipolygon.getPoints().remove(selectIndex);
					selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos),selectPointStyle);

					m_vdsPoint.add(selectPoint);
					multipolygon.getPoints().add(selectIndex, selectPoint);
					//刷新多多边形

					multipolygon.polygon = MapUtil.getPolygon(m_proj, multipolygon.getPosList(), polygonStyle);
					multipolygon.areaTx = getTextOverlay(multipolygon.getPosList());
					m_vdsPolygon.add(multipolygon.getPolygon());
					m_vdsPolygon.add(multipolygon.getAreaTx());
					m_vdsPolygon.add(multipolygon.getDelelteMarker());
					List<Line> lines = new ArrayList<>();
					List<Text> texts = new ArrayList<>();
					// As in refreashGWMultiPolgyon, a kept outline gets lines and length labels
					// only for its consecutive edges.
					if(multipolygon.getPosList().size() >= 2){

						for (int i = 0; i < multipolygon.getPosList().size() - 1; i++) {
							VectorElement line = MapUtil.getLine(m_proj, multipolygon.getPosList().get(i), 
									multipolygon.getPosList().get(i + 1), lineStyle);
							if (((MainActivity) mContext).getCurMapType() == 3) {
								line.attachTerrain(true);
							} else {
								line.attachTerrain(false);
							}
							lines.add((Line) line);
							texts.add(getText(multipolygon.getPosList().get(i), multipolygon.getPosList().get(i + 1)));
						}
					}

					multipolygon.lines = lines;
					multipolygon.texts = texts;
					for(Line line : multipolygon.getLines()){
						m_vdsLine.add(line);
					}
					for(Text text : multipolygon.getTexts()){
						m_vdsLine.add(text);
					}
				}else {
					ThreadUtil.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtil.showMsg(mContext, "绘制的多边形不合法");

						}
					});
					multipointList.remove(selectIndex);
					multipointList.add(selectIndex, selectMapPos);
				}
			}

		}



	}

	/**
	 * 撤销
	 */
	private void revoke() {
		// Removes the last vertex and its marker, then the last two edges and labels, which are
		// the newest edge and the closing edge. It re-adds a closing edge if more than two
		// vertices remain, then redraws. With edges [01,12,23,30], undo leaves [01,12] and adds
		// 20; starting from three vertices, [01,12,20] becomes [01].
		if(m_pointList != null && m_pointList.size() > 0){
			m_pointList.remove(m_pointList.size() - 1);
		}
		if(m_points != null && m_points.size() > 0){
			m_vdsPoint.remove(m_points.get(m_points.size() - 1));
			m_points.remove(m_points.size() - 1);
			// The new final marker switches to lastPointStyle.
			changeNormalPointToLast();
		}
		//删除最后一条线要素
		if(m_lines!=null&&m_lines.size()>0){
			m_vdsLine.remove(m_lines.get(m_lines.size()-1));
			m_lines.remove(m_lines.size()-1);
		}
		//删除最后一条线要素
		if(m_lines!=null&&m_lines.size()>0){
			m_vdsLine.remove(m_lines.get(m_lines.size()-1));
			m_lines.remove(m_lines.size()-1);
		}
		//删除最后一条文本
		if(m_texts_distance!=null && m_texts_distance.size()>0){
			m_vdsLine.remove(m_texts_distance.get(m_texts_distance.size()-1));
			m_texts_distance.remove(m_texts_distance.size()-1);
		}
		//删除文本
		if(m_texts_distance!=null && m_texts_distance.size()>0){
			m_vdsLine.remove(m_texts_distance.get(m_texts_distance.size()-1));
			m_texts_distance.remove(m_texts_distance.size()-1);
		}
		//添加首尾相连的线要素
		if(m_pointList!=null&&m_pointList.size()>2){

			MapPos startPos = m_pointList.get(0);
			MapPos endPos = m_pointList.get(m_pointList.size() - 1);
			VectorElement line = MapUtil.getLine(m_proj, startPos, endPos, lineStyle);
			Text text = getText(startPos, endPos);
			if (((MainActivity) mContext).getCurMapType() == 3) {
				line.attachTerrain(true);
			} else {
				line.attachTerrain(false);
			}
			m_lines.add((Line) line);
			m_texts_distance.add(text);
		}
		// Clearing and re-adding every element keeps the sources equal to the caches; kept
		// outlines are redrawn first, through refreashGWMultiPolygons.
		m_vdsPolygon.clear();
		m_vdsLine.clear();
		m_vdsPoint.clear();
		refreashGWMultiPolygons(polygons);
		for(Point p : m_points){
			m_vdsPoint.add(p);
		}
		for(Line line : m_lines){
			m_vdsLine.add(line);
		}
		for(Text text : m_texts_distance){
			m_vdsLine.add(text);
		}

		if (m_pointList.size() >= 3) {
			m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
			if (m_polygon != null) {
				m_vdsPolygon.add(m_polygon);
			}
		}
		//添加多边形的面积标识
		if (m_pointList.size() >= 3) {
			addTextOverlay();
		}


	}

	/**
	 *添加多边形的面积标识
	 */
	private void addTextOverlay() {
		// Puts the draft's area label at the plain average of its vertices and keeps it in m_text
		// so movePoint can remove it. The area from Spatialcalculate.toAreaMapPos is divided by
		// 666.66 and shown with one decimal, so 6666.6 gives 10.0亩. It needs a non-empty list, and
		// every caller checks for three or more vertices first.
		double x = 0;
		double y = 0;
		for (MapPos mapPos : m_pointList) {
			x = x + mapPos.getX();
			y = y + mapPos.getY();

		}
		NumberFormat fnum = new DecimalFormat("##0.0");
		MapPos mapPos = new MapPos(x / m_pointList.size(), y / m_pointList.size());
		MapPos showPos = PubDef.getPosOnMapFrom84(m_proj, mapPos);

		m_text = new Text(showPos, textStyle, fnum.format(Spatialcalculate.toAreaMapPos(m_pointList)/666.66)+"亩");
		m_vdsPolygon.add(m_text);
	}

	/**
	 * 最后一点样式改成普通样式
	 */
	private void changeLastPointToNormal(){
		// Replaces the final marker with one in pointStyle at the final vertex's position;
		// clickMap calls it before appending a new last vertex.
		if(m_points != null && m_points.size() > 0 && m_pointList != null && m_pointList.size() > 0){
			int index = m_points.size() - 1;
			Point changePoint = m_points.get(index);
			MapPos movePos = m_pointList.get(m_pointList.size() - 1);
			Point newPpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, movePos),pointStyle);
			m_vdsPoint.remove(changePoint);
			m_points.remove(index);
			m_vdsPoint.add(newPpoint);
			m_points.add(index, newPpoint);
		}

	}  

	/**
	 * 最后一个点改成最后一点样式
	 */
	private void changeNormalPointToLast(){
		// Rebuilds the final marker in lastPointStyle from the current last entry of m_pointList;
		// it runs after revoke and after a rejected tap.
		if(m_points != null && m_points.size() > 0 && m_pointList != null && m_pointList.size() > 0){
			int index = m_points.size() - 1;
			Point changePoint = m_points.get(index);
			MapPos movePos = m_pointList.get(m_pointList.size() - 1);
			Point newPpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, movePos),lastPointStyle);
			m_vdsPoint.remove(changePoint);
			m_points.remove(index);
			m_vdsPoint.add(newPpoint);
			m_points.add(index, newPpoint);
		}

	}
	
	/**
	 * Adds one vertex to the draft after two gates. The tap must not fall inside a kept outline or
	 * make the draft cross one, and the draft must stay legal under WyjzUtil.checkPolygonLegal. A
	 * rejection sets isCover or isIllegal, shows a toast and returns with the draft unchanged; an
	 * accepted vertex updates the edge caches and triggers a full redraw.
	 */
	private void clickMap(MapPos clickPos){
		
		// Each coordinate is rounded to seven decimals by formatting and parsing again, so
		// 116.12345678 becomes 116.1234568; StringUtil.getDouble receives the unrounded value as
		// its second argument.
		clickPos = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", clickPos.getX()), clickPos.getX()),
				StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", clickPos.getY()), clickPos.getY()));
		
		isCover = false;
		isIllegal = false;
		
		if (polygons != null && polygons.size() != 0) {
			Set<String> keys = polygons.keySet();
			for(String key : keys){
				GWMultiPolygon multi = polygons.get(key);
				List<Double> multipolygonX = multi.getPosListX();
				List<Double> multipolygonY = multi.getPosListY();
				// Point-in-polygon test of the tap against the kept outline's vertex lists.
				boolean PositionPnpoly = MultiPolygonCheackUtil.PositionPnpoly(multipolygonX.size(), multipolygonX, multipolygonY, 
						clickPos.getX(), clickPos.getY());
				if (PositionPnpoly) {//点击到某个多多边形 直接返回
					ThreadUtil.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ToastUtil.showMsg(mContext, "绘制的多边形相交");
						}
					});
					isCover = true;
					return;
				}else{
					//获取某个点在不在面的内部
					if(m_pointList != null && m_pointList.size() > 0){
						List<MapPos> lineList = new ArrayList<MapPos>();
						for(MapPos ma : m_pointList){
							lineList.add(ma);
						}
						lineList.add(clickPos);
						// With one draft vertex, the segment to the tap is closed back on itself
						// (a,b,a) and tested for intersection. With two or more, the draft plus
						// the tap is closed into a polygon and tested.
						if(m_pointList.size() == 1){
							LineString lineWkt = getWktLineByPos(lineList);
							boolean lineCross = multi.getWktPolygon().intersects(lineWkt);
							if(lineCross){
								ThreadUtil.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										ToastUtil.showMsg(mContext, "绘制的多边形相交");
									}
								});
								isCover = true;
								return;
							}
						}else if(m_pointList.size() >= 2){
							com.vividsolutions.jts.geom.Polygon plWkt = getWktPolygonByPos(lineList);
							boolean polygonCross = plWkt.intersects(multi.getWktPolygon());
							if(polygonCross){
								ThreadUtil.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										ToastUtil.showMsg(mContext, "绘制的多边形相交");
									}
								});
								isCover = true;
								return;
							}
						}
					}
					
				}
			}
		}
		
		// The old final marker goes back to pointStyle before the vertex is appended; if the shape
		// is then illegal, the vertex is removed and changeNormalPointToLast restores the marker.
		changeLastPointToNormal();

		m_pointList.add(clickPos);


		Point newPpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, clickPos),
				lastPointStyle);
		//判断是否成面
		boolean bPolygon = WyjzUtil.checkPolygonLegal(m_pointList);
		if (bPolygon) {
			m_points.add(newPpoint);
		} else {
			ThreadUtil.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showMsg(mContext, "绘制的多边形不合法");

				}
			});
			isIllegal = true;
			m_pointList.remove(m_pointList.size() - 1);
			changeNormalPointToLast();
			return;
		}
		//删除上一次的线要素
		if(m_lines.size()>2){
			m_lines.remove(m_lines.size()-1);
		}
		//删除上一次的文本
		if(m_texts_distance.size()>2){
			m_texts_distance.remove(m_texts_distance.size()-1);
		}
		if(m_pointList.size()>=2){
			MapPos startPos = m_pointList.get(m_pointList.size()-2);
			MapPos endPos = m_pointList.get(m_pointList.size()-1);
			VectorElement line = MapUtil.getLine(m_proj, startPos, endPos, lineStyle);
			Text text = getText(startPos,endPos);
			if (((MainActivity) mContext).getCurMapType() == 3) {
				line.attachTerrain(true);
			} else {
				line.attachTerrain(false);
			}
			m_lines.add((Line) line);
			m_texts_distance.add(text);

		}
		//添加首尾相连的线要素
		if(m_pointList.size()>2){
			MapPos startPos = m_pointList.get(0);
			MapPos endPos = m_pointList.get(m_pointList.size() - 1);
			VectorElement line = MapUtil.getLine(m_proj, startPos, endPos, lineStyle);
			Text text = getText(startPos,endPos);
			if (((MainActivity) mContext).getCurMapType() == 3) {
				line.attachTerrain(true);
			} else {
				line.attachTerrain(false);
			}
			m_lines.add((Line) line);
			m_texts_distance.add(text);
		}
		//重绘全部图层

		m_vdsPolygon.clear();
		// Everything is redrawn from the caches after clearing, so no replaced element stays in a
		// source.
		m_vdsLine.clear();
		m_vdsPoint.clear();
		refreashGWMultiPolygons(polygons);
		for(Point p : m_points){
			m_vdsPoint.add(p);
		}
		for(Line line : m_lines){
			m_vdsLine.add(line);
		}
		for(Text text : m_texts_distance){
			m_vdsLine.add(text);
		}

		if (m_pointList.size() >= 3) {

			m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
			if (m_polygon != null) {
				m_vdsPolygon.add(m_polygon);
			}

			//添加多边形的面积标识
			addTextOverlay();


		}
	}

	/**
	 * Returns to step 1 and empties the draft, the kept outlines and the three drawing sources;
	 * the start, waypoint and route sources are left as they are.
	 */
	private void clear() {
		if(step != 1){
			step = 1;
			refreshStepView();
		}
		m_pointList.clear();
		m_points.clear();
		m_lines.clear();
		m_texts_distance.clear();
		m_polygon = null;
		m_text = null;
		m_vdsPoint.clear();// 清空点图层所有点
		m_vdsLine.clear();// 清空线图层所有点
		m_vdsPolygon.clear();// 清空多边形图层
		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;
		if(polygons != null){
			polygons.clear();
		}
	}
	
	@Override
	public void destroyLayout() {
		// Removes the layout, detaches all six layers, and sets their sources and the draft lists
		// to null. Only showLayout followed by setData rebuilds them, which is why planPath's UI
		// callback checks the route sources for null.
		if (mPathPlanLayout != null) {
			mUiContainer.removeView(mPathPlanLayout);
			mPathPlanLayout = null;
		}
		
		if (mNewPolygonOverlay != null) {
			mNewPolygonOverlay.setClickable(false);
			mNewPolygonOverlay = null;
		}
		m_pointList  = null;
		m_points = null;
		m_lines = null;
		m_texts_distance  = null;
		m_polygon = null;
		m_text = null;
		
		// iv_adjust is used without a null check, so initUI must have run before destroyLayout.
		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;
		POINTIN = DEFAULT;
		
		if (m_layerPoint != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
			m_layerPoint = null;
			m_vdsPoint = null;
		}
		if (m_layerLine != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
			m_layerLine = null;
			m_vdsLine = null;
		}
		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
			m_layerPolygon = null;
			m_vdsPolygon = null;
		}

		if (m_layer_startPoint != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layer_startPoint);
			m_layer_startPoint = null;
			m_vds_startPoint= null;
		}
		if (m_layer_wayPoint != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layer_wayPoint);
			m_layer_wayPoint = null;
			m_vds_wayPoint= null;
		}
		if (m_layer_pathLine != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layer_pathLine);
			m_layer_pathLine = null;
			m_vds_pathLine= null;
		}
		if(polygons != null){
			polygons.clear();
		}

	}

	@Override
	public void hiddenLayout() {
		// Hides the layout, takes the three drawing layers off the map without emptying them, and
		// saves the camera; showLayoutFromStack adds the layers back and restores it. The route
		// layers stay on the map.
		if (mPathPlanLayout != null) {
			mPathPlanLayout.setVisibility(View.GONE);

		}
		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;
		
		if (m_layerPoint != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
		}
		if (m_layerLine != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
		}
		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
		}
		
		mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
		mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();

	}

	@Override
	protected boolean isVisible() {
		return (mPathPlanLayout != null && mPathPlanLayout.getVisibility() == View.VISIBLE);
	}
	
	public void setData(String layerPreUrl) {

		// Must follow showLayout, since it uses views created by initUI. It builds styles and
		// layers afresh each time, so a second call adds another set of layers to the map.
		mType = TYPE_POLYGON;
		mLayerPreUrl = layerPreUrl;

		operateView.setVisibility(View.VISIBLE);
		iv_adjust.setVisibility(View.VISIBLE);
		pointView.setVisibility(View.GONE);
		iv_adjust.setVisibility(View.VISIBLE);

		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;
		
		initGeometryStyle();
		
		initLayer();

	}

	@Override
	public void showLayout() {
		super.showLayout();
		addLayout();
		((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
		((MainActivity) mContext).hideLocBtn();
		((MainActivity) mContext).hideSobotBtn();	
	}
	
	public void showLayout(String layerPreUrl) {
		// The order matters: showLayout creates the views that setData touches.
		showLayout();
		setData(layerPreUrl);
	}

	@Override
	public void showLayoutFromStack() {
		
	    // Re-adds the drawing layers that hiddenLayout removed and restores the saved camera with
	    // zero duration.
	    addLayout();
		((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);

		((MainActivity) mContext).hideLocBtn();
		((MainActivity) mContext).hideSobotBtn();	
		if (m_layerPoint != null) {
			((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
		}
		if (m_layerLine != null) {
			((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
		}
		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
		}
		if(mCenterPos != null){
			((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
			((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
		}
		
	}

	@Override
	protected void addLayout() {
		// Inflates only when no layout exists, so after destroyLayout a new layout with new
		// listeners is built.
		if (!ViewUtil.checkViewAdded(mUiContainer, mPathPlanLayout)) {
			if (mPathPlanLayout == null)
				initUI();
			LayoutParams llParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mUiContainer.addView(mPathPlanLayout, llParams);
		} else {
			mPathPlanLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initLayerSwitch(final PopupWindow popupWindow, View contentView){
		// Marks the entry for the current map type; each entry then switches the base map and
		// closes the popup. Choosing a type other than the selected one first calls clear, which
		// drops all outlines and returns to step 1, while re-choosing the selected type keeps
		// them.
		final RelativeLayout rl_vecmap = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_vector);
		final RelativeLayout rl_imgmap = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_image);
		final RelativeLayout rl_offline_imgmap = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_offline_image);
		final RelativeLayout rl_google = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google);
        final RelativeLayout rl_google_street = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google_street);
        ImageView showWpSwitch = (ImageView) contentView.findViewById(R.id.user_showwp_switch);

		if(((MainActivity) mContext).getCurMapType() == 2){
			rl_vecmap.setSelected(true);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
            rl_google_street.setSelected(false);
		}else if(((MainActivity) mContext).getCurMapType() == 1){
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(true);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
            rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext).getCurMapType() == 4) {
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(true);
			rl_google.setSelected(false);
            rl_google_street.setSelected(false);
		}
		else if (((MainActivity) mContext).getCurMapType() == 6) {
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(true);
			rl_google_street.setSelected(false);
		} else if (((MainActivity) mContext).getCurMapType() == 7) {
			rl_vecmap.setSelected(false);
	        rl_imgmap.setSelected(false);
	        rl_offline_imgmap.setSelected(false);
	        rl_google.setSelected(false);
	        rl_google_street.setSelected(true);
		}

		rl_vecmap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!rl_vecmap.isSelected()) {
					clear();
				}
				rl_vecmap.setSelected(true);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showOnlineMapVec();
				popupWindow.dismiss();
			}
		});
		rl_imgmap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!rl_imgmap.isSelected()) {
					clear();
				}
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(true);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showOnlineMapImg();
				popupWindow.dismiss();
			}
		});
		rl_offline_imgmap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!rl_offline_imgmap.isSelected()) {
					clear();
				}
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(true);
				rl_google.setSelected(false);
                rl_google_street.setSelected(false);
				((MainActivity) mContext).showTdtOfflineMapImg();
				popupWindow.dismiss();
			}
		});
		rl_google.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!rl_google.isSelected()) {
					clear();
				}
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(true);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showGoogleMapImg();
				popupWindow.dismiss();
			}
		});
        rl_google_street.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!rl_google_street.isSelected()) {
                    clear();
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                popupWindow.dismiss();
            }
        });
	}




	private void showPopLayer(View v) {
		// Shows the map-type menu below v, shifted 136dp to the left; the background drawable is
		// set together with outside touch so that a tap outside closes it.
		View menuView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
		// 设置PopupWindow的属性
		PopupWindow popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		initLayerSwitch(popupWindow,menuView);

		popupWindow.setTouchable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setOutsideTouchable(true);

		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// 设置弹窗动画
		popupWindow.setAnimationStyle(R.style.AnimationAlpha);

		popupWindow.showAsDropDown(v, DensityUtil.dip2px(mContext, -136f), 0);

	}

	/**
	 * 输入框获取焦点显示键盘
	 * @param et
	 */
	private void showSoftInputFromWindow(EditText et) {
		// Focus is requested before showSoftInput, which shows the keyboard only for the focused
		// view.
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
	}
	
	private void showVideoTipsPopView(View view){
		// Builds the tip popup once and reuses it on later calls, restarting the video from the
		// start. The cover image and the video both come from the same mp4 path under
		// PubDef.APP_PATH. is_video_tip becomes false when close is tapped, or when the popup is
		// dismissed after playback completed, and initUI then stops showing it.
		if(popupWindowTips == null){
			popViewTips = LayoutInflater.from(mContext).inflate(R.layout.layout_video_tip, null);
			videoView =   popViewTips.findViewById(R.id.nice_video_player);
			TextView tv_close = (TextView) popViewTips.findViewById(R.id.tv_close);
			TextView tv_restart = (TextView) popViewTips.findViewById(R.id.tv_restart);
			TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
			controller.setTitle("");
			RequestBuilder<Bitmap> requestBuilder =
					Glide.with(mContext).asBitmap(); //强制Glide返回一个Bitmap对象
			String imageUrl = PubDef.APP_PATH+"/multipolygon_tip2.mp4";
			requestBuilder.load(imageUrl)
					.apply(new RequestOptions().placeholder(R.drawable.default_pic)
							.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
							.centerInside()).into(controller.imageView());
			videoView.setController(controller);
			videoView.setUp(mApp, PubDef.APP_PATH+"/multipolygon_tip2.mp4", null);
			tv_close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPrefrencesUtil.saveData(mContext, "user", "is_video_tip", false);
					popupWindowTips.dismiss();
				}
			});
			tv_restart.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					videoView.seekTo(0);
					videoView.restart();
				}
			});
			popupWindowTips = new PopupWindow(popViewTips, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			
			popupWindowTips.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					if(videoView.isCompleted()){
						SharedPrefrencesUtil.saveData(mContext, "user", "is_video_tip", false);
					}
				}
			});
			popupWindowTips.setFocusable(true);

			popupWindowTips.setOutsideTouchable(true);

			popupWindowTips.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindowTips.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);

			videoView.start();
		}else{
			popupWindowTips.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
			videoView.seekTo(0);
			videoView.restart();
		}
		
	}
	
	private void zoomToBound(ArrayList<GeoPoint> geoPoints){

		// Fits the bounds of geoPoints into the screen area between the status bar and 90dp above
		// the bottom edge, with a duration of 0.5.
		MapBounds mapBounds = MapUtil.getMapBounds(m_proj, geoPoints);
		ScreenPos lowerLeft = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
		ScreenPos upperRight = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90f));
		ScreenBounds screenBounds = new ScreenBounds(lowerLeft, upperRight);
		mMapView.moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
	}  
	
	private void zoomToBound(List<MapPos> posList){
		// Converts longitude/latitude vertices to GeoPoints and fits them with the overload above.
		ArrayList<GeoPoint> geoPoints = new ArrayList<>();
		for(int i = 0; i < posList.size(); i++){
			geoPoints.add(PubDef.MapPos84ToGeoPoint(posList.get(i)));
		}
		this.zoomToBound(geoPoints);
	}  
	
	/**
	 * 刷新所有的多多边形
	 */
	private void refreashGWMultiPolygons(Map<String, GWMultiPolygon> multipolygons){
		// Adds each kept outline's elements to the sources, and does nothing for a null map.
		// Callers clear the sources first, because old elements are not removed here.
		if(multipolygons != null){
			Set<String> keys = multipolygons.keySet();
			for(String key : keys){
				refreashGWMultiPolgyon(multipolygons.get(key));
			}
		}
	}
	/**
	 * Rebuilds the fill, area label, consecutive edges with length labels, and vertex points for
	 * one outline, then adds them. The selected vertex keeps selectPointStyle when this is the
	 * outline in adjust mode, and the last vertex uses lastPointStyle.
	 */
	private void refreashGWMultiPolgyon(GWMultiPolygon multipolygon){
		if(multipolygon == null)
			return;
		
		multipolygon.polygon = MapUtil.getPolygon(m_proj, multipolygon.getPosList(), polygonStyle);
		multipolygon.areaTx = getTextOverlay(multipolygon.getPosList());
		m_vdsPolygon.add(multipolygon.getPolygon());
		m_vdsPolygon.add(multipolygon.getAreaTx());
		m_vdsPolygon.add(multipolygon.getDelelteMarker());
		List<Line> lines = new ArrayList<>();
		List<Text> texts = new ArrayList<>();
		List<MapPos> posList = multipolygon.getPosList();
		if(posList.size() >= 2){
			
			for (int i = 0; i < posList.size() - 1; i++) {
				VectorElement vLine = MapUtil.getLine(m_proj, posList.get(i), 
						posList.get(i + 1), lineStyle);
				Text text = getText(posList.get(i), posList.get(i+1));
				if (((MainActivity) mContext).getCurMapType() == 3) {
					vLine.attachTerrain(true);
				} else {
					vLine.attachTerrain(false);
				}
				lines.add((Line) vLine);
				texts.add(text);
			}
		}

		multipolygon.lines = lines;
		multipolygon.texts = texts;
		for(Line line : multipolygon.getLines()){
			m_vdsLine.add(line);
		}
		for(Text text : multipolygon.getTexts()){
			m_vdsLine.add(text);
		}
		List<Point> points = new ArrayList<>();
		for(int i = 0; i < posList.size(); i++){
			MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, posList.get(i));
			Point point = null;
			if(POINTIN == POINT_IN_POLYGONS && polygons.get(polygonKey) == multipolygon){
				if(selectIndex == i){
					point = new Point(mapPos, selectPointStyle);
				}else{
					point = new Point(mapPos, i == posList.size() - 1 ? lastPointStyle : pointStyle);
				}
			}else{
				point = new Point(mapPos, i == posList.size() - 1 ? lastPointStyle : pointStyle);
			}
			points.add(point);
		}
		multipolygon.points = points;
		for(Point point : multipolygon.getPoints()){
			m_vdsPoint.add(point);
		}
	}

	/**
	 * 刷新当前勾绘的多边形及所有多多边形
	 */
	private void refreshAllPolygons(){
		// Clears all drawing sources, redraws the draft only if checkPolygonLegal accepts it, then
		// redraws the kept outlines; here the draft gets consecutive edges only, with no closing
		// edge.
		m_points.clear();
		m_points.clear();
		m_vdsLine.clear();
		m_vdsPoint.clear();
		m_vdsPolygon.clear();
		boolean multiLegal = WyjzUtil.checkPolygonLegal(m_pointList);
		if(multiLegal){
			for(int i = 0; i < m_pointList.size(); i++){
				MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, m_pointList.get(i));
				Point point = new Point(mapPos, i == m_pointList.size() - 1 ? lastPointStyle : pointStyle);
				m_vdsPoint.add(point);
				m_points.add(point);
			}
			if(m_pointList.size() >= 2){
				m_lines.clear();
				m_texts_distance.clear();
				m_vdsLine.clear();
				for (int i = 0; i < m_pointList.size() - 1; i++) {
					VectorElement line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
					if (((MainActivity) mContext).getCurMapType() == 3) {
						line.attachTerrain(true);
					} else {
						line.attachTerrain(false);
					}
					m_lines.add((Line) line);
					Text text = getText(m_pointList.get(i), m_pointList.get(i + 1));
					m_texts_distance.add(text);
					m_vdsLine.add(line);
					m_vdsLine.add(text);
				}
			}
			m_vdsPolygon.clear();
			if(m_pointList.size() >= 3){
				m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
				if (m_polygon != null) {
					m_vdsPolygon.add(m_polygon);
				}
				addTextOverlay();
			}
		}
		refreashGWMultiPolygons(polygons);
	}
	
	private LineString getWktLineByPos(List<MapPos> posList){
		
		// Appends the first coordinate at the end, so [a,b] becomes the line a,b,a.
		Coordinate[] coors = new Coordinate[posList.size() + 1];
		for(int i = 0 ; i <posList.size(); i++){
			coors[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
		}
		coors[posList.size()] = coors[0];// 首尾闭合
		GeometryFactory factory = new GeometryFactory();
		return factory.createLineString(coors);
		
	}
	private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> posList){
		
		// Needs at least three positions, because with the closing copy that gives the four
		// coordinates a JTS LinearRing requires; fewer makes createLinearRing throw.
		Coordinate[] coors = new Coordinate[posList.size() + 1];
		for(int i = 0 ; i <posList.size(); i++){
			coors[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
		}
		coors[posList.size()] = coors[0];// 闭合,如果不闭合面积为0,就是不合法的多边形
		GeometryFactory factory = new GeometryFactory();
		return factory.createPolygon(factory.createLinearRing(coors),null);
	}

	/**
	 * Labels a segment with its length from Spatialcalculate.toMetersComplete at the midpoint of
	 * its ends. Above 1000 it switches to 千米 with two decimals, so 1523.4 gives 1.52千米 and 523.4
	 * gives 523.40米. A new style is built on every call.
	 */
	private Text getText(MapPos startPos, MapPos endPos){
		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4f));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
		textStyleBuilder.setStrokeColor(new Color(0xFF24FF00));
		textStyleBuilder.setColor(new Color(0xFF24FF00));
		textStyleBuilder.setHideIfOverlapped(false);
		DecimalFormat numFormat0=new DecimalFormat("##0.00");
		float distance = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(startPos), PubDef.MapPos84ToGeoPoint(endPos));
		String disStr;
		if(distance > 1000){
			disStr = numFormat0.format(distance / 1000f) + "千米";
		}else{
			disStr = numFormat0.format(distance) + "米";
		}
		MapPos mPos = new MapPos((startPos.getX() + endPos.getX()) / 2d, (startPos.getY() + endPos.getY()) / 2d);
		MapPos showPos = PubDef.getPosOnMapFrom84(m_proj, mPos);
		return new Text(showPos, textStyleBuilder.buildStyle(),  disStr);
	}
	
	/**
	 * Same area label as addTextOverlay but for any vertex list, returned rather than stored; for
	 * example, an area of 13333.2 gives 20.0亩.
	 */
	private Text getTextOverlay(List<MapPos> posList) {
		double x = 0;
		double y = 0;
		for (MapPos mapPos : posList) {
			x = x + mapPos.getX();
			y = y + mapPos.getY();

		}
		NumberFormat fnum = new DecimalFormat("##0.0");
		MapPos mapPos = new MapPos(x / posList.size(), y / posList.size());
		MapPos showPos = PubDef.getPosOnMapFrom84(m_proj, mapPos);

		return new Text(showPos, textStyle, fnum.format(Spatialcalculate.toAreaMapPos(posList) / 666.66)+"亩");
	}
}
