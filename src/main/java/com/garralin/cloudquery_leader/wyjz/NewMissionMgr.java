/*
 * Lets the user tap out a polygon on the map for one task area, then saves it as a new mission and
 * opens the mission detail view. Taps are converted to WGS84 and offered to a NewPolygonOverlay,
 * whose click listener feeds clickMap. clickMap keeps the positions in m_pointList and mirrors
 * them as points, edges and a fill polygon in three local vector layers; revoke, clear and finish
 * work on that same state. The layout, layers and receivers are built on the first show, detached
 * by hiddenLayout, reattached by showLayoutFromStack and dropped by destroyLayout. setTask writes
 * to a view that exists only after the layout has been built.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.GifUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.PolygonFillStyle;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.cloudquery_leader.wyjz.bean.TaskAreaEntity;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 新增图斑
 *
 */
public class NewMissionMgr extends BaseUIMgr {

	private TextView tv_areaname;
	private TextView gps_status_tv;
	private ImageView gps_status_iv;
	private static final String TAG = "NewMissionMgr";

	private View backView;
	private View okView;
	private View revokeView;
	private View clearView;
	private ViewGroup mLayout;

	// 图层
	public LocalVectorDataSource m_vdsPoint = null;
	public LocalVectorDataSource m_vdsLine = null;
	private LocalVectorDataSource m_vdsPolygon = null;
	public VectorLayer m_layerPoint = null;
	public VectorLayer m_layerLine = null;
	public VectorLayer m_layerPolygon = null;
	private ArrayList<MapPos> m_pointList = null;// 点的列表
	private ArrayList<Line> m_lines = null;// 线列表
	private ArrayList<Point> m_points = null;// 点列表

	//任务图斑多边形
	private NewPolygonOverlay mNewPolygonOverlay = null;

	// 点,线,面样式
	private PointStyle pointStyle;
	private LineStyle lineStyle;
	private PolygonStyle polygonStyle;

	/**
	 * Receives error text from WyjzDbManager calls; its contents are appended to the failure
	 * toasts in addNewMission.
	 */
	private StringBuffer mStrErr = new StringBuffer();

	//任务
	private Task mTask;
	//行政区
	private TaskAreaEntity mTaskAreaEntity;

	// 投影坐标系
	private Projection m_proj;

	// 隐藏时记录的地图中心点
	private MapPos mCenterPos;
	// 地图缩放级别
	private float mZoomLevel;

	//绘制图斑面填充类型，默认不填充
	private static final PolygonFillStyle POLYGON_FILL_STYLE_DEFAULT = PolygonFillStyle.NONE;
	/**
	 * Not changed anywhere in this class, so the detail view is handed NONE.
	 */
	private PolygonFillStyle mPolygonFillStyle = POLYGON_FILL_STYLE_DEFAULT;

	//当前来源任务是否删除，
	// 若暂时隐藏时任务有删除，那么再显示出来时候，直接关闭
	private boolean mIsCurTaskSourceDel = false;
	private TaskSourceDelBroadcast mTaskSourceDelBroadcast;
	/**
	 * Listens for "source.task.del". A matching task code closes the screen at once if it is
	 * visible. Otherwise the flag stays set, and showLayoutFromStack closes the screen on the next
	 * return. Null codes on either side never match.
	 */
	private class TaskSourceDelBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String taskcode = intent.getStringExtra("taskcode");
			if(mTask != null && mTask.getCode() != null && taskcode != null && mTask.getCode().equals(taskcode)){
				mIsCurTaskSourceDel = true;
			}
			if(mIsCurTaskSourceDel && isVisible()){
				backBtnClick();
				mIsCurTaskSourceDel = false;
			}
		}

	}

	//gps状态改变，若当前界面显示，则重新设置
	private boolean mGpsStatusChange = false;
	private GpsStatusBroadcast mGpsStatusBroadcast;
	/**
	 * Listens for "gps.count". It refreshes the satellite indicator only while the screen is
	 * visible; otherwise it leaves mGpsStatusChange set, and showLayoutFromStack handles it.
	 */
	private class GpsStatusBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			mGpsStatusChange = true;
			if(isVisible()) {
				GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
				mGpsStatusChange = false;
			}
		}

	}

	/**
	 * The context must be a MainActivity, because the projection is taken from it here. Only the
	 * styles are built now; views, layers and receivers wait until addLayout first runs.
	 */
	public NewMissionMgr(Context context, ViewGroup uiContainer, UIManager uiMgr) {
		super(context, uiContainer, uiMgr);

		m_proj = ((MainActivity) context).getProjection();

		PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
		pointStyleBuilder.setColor(new Color(0xFFBD2828));
		pointStyleBuilder.setSize(10);

		pointStyle = pointStyleBuilder.buildStyle();

		LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setWidth(2);
		lineStyleBuilder.setColor(new Color(0xFF0000FF));
		lineStyle = lineStyleBuilder.buildStyle();

		// 绘制图形style
		PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
		polygonStyleBuilder.setColor(new Color(0x660066CC));
		polygonStyle = polygonStyleBuilder.buildStyle();

	}

	/**
	 * initClick must follow the findViewById calls, because it attaches listeners to those view
	 * references.
	 */
	private void initUI(){
		mLayout = (ViewGroup) mInflater.inflate(com.garralin.cloudquery_leader.R.layout.new_mission_layout, null);
		backView = mLayout.findViewById(com.garralin.cloudquery_leader.R.id.new_mission_iv_back);
		okView = mLayout.findViewById(com.garralin.cloudquery_leader.R.id.new_mission_iv_ok);
		revokeView = mLayout.findViewById(com.garralin.cloudquery_leader.R.id.new_mission_iv_revoke);
		clearView = mLayout.findViewById(com.garralin.cloudquery_leader.R.id.new_mission_iv_clear);
		gps_status_tv = (TextView) mLayout.findViewById(com.garralin.cloudquery_leader.R.id.gps_status_tv);
		gps_status_iv = (ImageView) mLayout.findViewById(com.garralin.cloudquery_leader.R.id.gps_status_iv);
		tv_areaname = (TextView) mLayout.findViewById(com.garralin.cloudquery_leader.R.id.new_mission_map_tv_areaname);

		initClick();

		initLayer();

	}

	/**
	 * Called only together with initUI, when mLayout is null. unregisterReceiver nulls both
	 * references, so a second destroy does not unregister twice.
	 */
	private void initBroadcast(){
		mTaskSourceDelBroadcast = new TaskSourceDelBroadcast();
		mContext.registerReceiver(mTaskSourceDelBroadcast, new IntentFilter("source.task.del"));
		mGpsStatusBroadcast = new GpsStatusBroadcast();
		mContext.registerReceiver(mGpsStatusBroadcast, new IntentFilter("gps.count"));
	}

	private void unregisterReceiver(){
		if(mTaskSourceDelBroadcast != null){
			mContext.unregisterReceiver(mTaskSourceDelBroadcast);
			mTaskSourceDelBroadcast = null;
		}
		if(mGpsStatusBroadcast != null){
			mContext.unregisterReceiver(mGpsStatusBroadcast);
			mGpsStatusBroadcast = null;
		}
	}

	private void initClick(){
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});
		// 结束
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 撤销
		revokeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				revoke();
			}
		});

		// 清空
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});
	}

	/**
	 * All three data sources use the map projection, while m_pointList holds WGS84 positions. Each
	 * stored position is therefore converted before it is drawn.
	 */
	private void initLayer(){
		m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

		m_layerPoint = new VectorLayer(m_vdsPoint);
		m_layerLine = new VectorLayer(m_vdsLine);
		m_layerPolygon = new VectorLayer(m_vdsPolygon);

		((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);

		m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());

		m_pointList = new ArrayList<>();
		m_points = new ArrayList<>();
		m_lines = new ArrayList<>();

		mNewPolygonOverlay = new NewPolygonOverlay();
		mNewPolygonOverlay.setClickable(true);
		mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
			@Override
			public void onClick(MapPos clickPos) {
				clickMap(clickPos);
			}
		});

		((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
			@Override
			public void onMapClicked(MapClickInfo mapClickInfo) {
				// Single taps are converted to WGS84 and offered to the overlay. When the overlay
				// accepts a tap it is consumed; any other click goes to the default handler.
				if(mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE
						&& mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos()))){
					return;
				}
				super.onMapClicked(mapClickInfo);
			}
		});
	}

	/**
	 * tv_areaname is created in initUI, so this must run after the first showLayout has built the
	 * layout.
	 */
	public void setTask(Task task, TaskAreaEntity taskAreaEntity){
		mTask = task;
		mTaskAreaEntity = taskAreaEntity;
		tv_areaname.setText(WyjzUtil.getAreaShowName(taskAreaEntity));
	}

	/**
	 * This is the first display. addLayout builds the UI on first use and then the map mode is
	 * set.
	 */
	@Override
	public void showLayout() {
		super.showLayout();
		addLayout();

		((MainActivity) mContext).showMap(false, false,
				false, false,
				true, false, true,
				false, false, false);

		GifUtil.showNewAddGif(mContext);
	}

	/**
	 * Reattaches the layers that hiddenLayout removed, restores the saved focus and zoom with no
	 * animation, and then applies any deferred task-deletion or GPS flag. The deletion check comes
	 * after the layers are back, so backBtnClick's destroyLayout removes them from the map.
	 */
	@Override
	public void showLayoutFromStack() {
		addLayout();

		((MainActivity) mContext).showMap(false, false,
				false, false,
				true, false, true,
				false, false, false);

		// 还原
		if (m_layerPoint != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.add(m_layerPoint);
		}
		if (m_layerLine != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.add(m_layerLine);
		}
		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.add(m_layerPolygon);
		}

		// 还原地图中心点
		if (mCenterPos != null) {
			((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0f);
			((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0f);
		}

		//来源任务已经删除，直接关闭
		if(mIsCurTaskSourceDel){
			backBtnClick();
			mIsCurTaskSourceDel = false;
		}

		//gps状态发生变化
		if(mGpsStatusChange){
			GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
			mGpsStatusChange = false;
		}
	}

	/**
	 * If the layout is not attached, it is built on first use and added full-size; if it is
	 * already attached, it is only made visible. destroyLayout nulls mLayout, so the next call
	 * rebuilds the views, the layers and the receivers.
	 */
	protected void addLayout(){
		if(!ViewUtil.checkViewAdded(mUiContainer, mLayout)){
			if(mLayout == null) {
				initUI();
				initBroadcast();
			}
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(mLayout, layoutParams);
		}else{
			mLayout.setVisibility(View.VISIBLE);
		}
	}

	protected boolean isVisible(){
		return (mLayout != null && mLayout.getVisibility() == View.VISIBLE);
	}

	/**
	 * Takes the layers off the map but keeps their data sources and the point lists, so the
	 * drawing is still there when showLayoutFromStack reattaches them.
	 */
	public void hiddenLayout() {
		if(mLayout != null){
			mLayout.setVisibility(View.GONE);
		}

		if (m_layerPoint != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPoint);
		}

		if (m_layerLine != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerLine);
		}

		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPolygon);
		}

		// 记录隐藏时的中心点
		mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();

		// 记录隐藏时的地图缩放级别
		mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();

	}

	/**
	 * Drops the view, the overlay, the lists and the layers, and finally unregisters both
	 * receivers. Afterwards only addLayout can bring this screen back, and it starts from an empty
	 * drawing.
	 */
	public void destroyLayout(){
		if(mLayout != null) {
			mUiContainer.removeView(mLayout);
			mLayout = null;
		}

		if(mNewPolygonOverlay != null){
			mNewPolygonOverlay.setClickable(false);
			mNewPolygonOverlay = null;
		}

		m_pointList = null;// 点的列表
		m_points = null;// 点列表
		m_lines = null;// 线列表

		// 删除
		if (m_layerPoint != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPoint);
			m_layerPoint = null;
			m_vdsPoint = null;
		}

		if (m_layerLine != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerLine);
			m_layerLine = null;
			m_vdsLine = null;
		}

		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerPolygon);
			m_layerPolygon = null;
			m_vdsPolygon = null;
		}

		unregisterReceiver();
	}

	/**
	 * Tears down this screen's state before the map is reset and the base class handles
	 * navigation.
	 */
	public void backBtnClick() {
		destroyLayout();

		((MainActivity) mContext).showMap();
		((MainActivity) mContext).hideMap();

		super.backBtnClick();
	}

	/**
	 * Returns false for every click, so a click on the fill polygon is never consumed here.
	 */
	private class PolygonClickListener extends VectorElementEventListener {
		@Override
		public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
			return false;
		}
	}

	/**
	 * The position is appended first, so WyjzUtil.checkPolygonLegal judges the whole list
	 * including the new tap. For example, on a legal third tap a point is added, an edge from the
	 * second to the third position is added, and the fill is rebuilt from all three positions. The
	 * fill is cleared and redrawn on each legal tap.
	 */
	private void clickMap(MapPos mapPos) {
		// 记录xy
		m_pointList.add(mapPos);

		// 添加点
		Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), pointStyle);
		if(WyjzUtil.checkPolygonLegal(m_pointList)){
			m_vdsPoint.add(point);
			m_points.add(point);
			if (m_pointList.size() >= 2) {
				// 添加线
				Line line = MapUtil.getLine(m_proj,
						m_pointList.get(m_pointList.size() - 2),
						m_pointList.get(m_pointList.size() - 1), lineStyle
				);
				m_lines.add(line);
				m_vdsLine.add(line);
			}

			// 添加面
			m_vdsPolygon.clear();
			if (m_pointList.size() >= 3) {
				Polygon polygon = MapUtil.getPolygon(m_proj, m_pointList,
						polygonStyle);
				if (polygon != null) {
					m_vdsPolygon.add(polygon);
				}
			}
		}else{
			// An illegal tap is rolled back, so no point, edge or fill change remains from it.
			m_pointList.remove(m_pointList.size() - 1);
		}

	}

	/**
	 * Pops the last position, point and edge. After two or more taps there is one edge fewer than
	 * there are points, so undoing the second tap removes the only edge, and undoing the first tap
	 * finds no edge. With fewer than three positions left, the fill stays cleared.
	 */
	private void revoke() {
		// 删除点
		if (m_pointList != null && m_pointList.size() > 0) {
			m_pointList.remove(m_pointList.size() - 1);
		}
		if (m_points != null && m_points.size() > 0) {
			m_vdsPoint.remove(m_points.get(m_points.size() - 1));
			m_points.remove(m_points.size() - 1);
		}

		// 删除线
		if (m_lines != null && m_lines.size() > 0) {
			m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
			// 删除线列表
			m_lines.remove(m_lines.size() - 1);
		}
		// 重绘面，先清空，依次添加
		m_vdsPolygon.clear();

		// 添加面
		if (m_pointList.size() >= 3) {
			Polygon polygon = MapUtil.getPolygon(m_proj, m_pointList,
					polygonStyle);
			if (polygon != null) {
				m_vdsPolygon.add(polygon);
			}
		}
	}

	/**
	 * Empties both the lists and the data sources, so the lists and the drawn elements stay in
	 * step.
	 */
	private void clear() {
		// 删除点
		m_pointList.clear();
		m_points.clear();
		// 删除线
		m_lines.clear();
		// 删除图形
		m_vdsPoint.clear();
		m_vdsLine.clear();
		m_vdsPolygon.clear();
	}

	/**
	 * Needs at least three positions, then a second check of the finished polygon through
	 * WyjzUtil.checkCompletePolygonLegal; only then is the mission saved.
	 */
	private void finish() {
		if(m_pointList.size() < 3){
			ToastUtil.showMsg(mContext, "请绘制完整多边形");
			return;
		}
		if(WyjzUtil.checkCompletePolygonLegal(m_pointList)){
			// 添加图斑
			addNewMission();
		}else{
			ToastUtil.showMsg(mContext, "绘制的多边形不合法");
		}
	}

	/**
	 * Builds a Mission from the drawn positions and the current task and area. This uses mTask and
	 * mTaskAreaEntity, so setTask must have run.
	 */
	private void addNewMission(){
		Mission mission = new Mission();
		mission.isMyTask = true;

		mission.isMyCreate = true;
		mission.isApply = false;
		mission.state = 0;

		mission.taskCode = mTask.getCode();
		//最小三级行政编码
		mission.xzqdm = mTaskAreaEntity.getAreaCode();
		mission.xzqmc = mTaskAreaEntity.getAreaName();

		//中心坐标，84
		GeoBound geobound = new GeoBound((List) m_pointList);
		GeoPoint centerPos = geobound.mGeoCenter;
		// GeoPoint holds degrees times 1e6 as integers; for example, 30123456 becomes 30.123456.
		mission.center.dLat = centerPos.getLatitudeE6()*1.0/1e6;
		mission.center.dLon = centerPos.getLongitudeE6()*1.0/1e6;

		//面积,平方米
		float area = Spatialcalculate.toAreaMapPos(m_pointList);
		// The area is in square metres and is divided by 666.66 to get mu, then rounded half-up to
		// two decimals. For example, 10000 m² gives about 15.00015, stored as 15.0.
		float mu = (float) (area / 666.66);
		mission.tbmj = new BigDecimal(mu).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();


		//空间数据
		Coordinate[] coordinatesOuter = new Coordinate[m_pointList.size()+1];
		for(int i = 0; i < m_pointList.size(); i++){
			MapPos mapPos = m_pointList.get(i);
			Coordinate coord = new Coordinate(mapPos.getX(), mapPos.getY());
			coordinatesOuter[i] = coord;
		}
		//首尾闭合
		coordinatesOuter[m_pointList.size()] = coordinatesOuter[0];
		GeometryFactory factory = new GeometryFactory();
		com.vividsolutions.jts.geom.Polygon geom = factory.createPolygon(factory.createLinearRing(coordinatesOuter), null);
		mission.shape = geom.toText();

		mission.id = UUID.randomUUID().toString();

		//其他字段本地初始化不存在

		//最大已有图斑编号，加1后拼成新的图斑编号
		if(WyjzDbManager.getInstance(mContext) != null){
			// -1 signals failure. Otherwise the next number is max+1, so a max of 4 gives the
			// suffix 5 in userId_taskCode_areaCode_5. A missing manager or a failed lookup stops
			// the method before anything is saved.
			int maxYlTbbh = WyjzDbManager.getInstance(mContext).getTaskAreaNewMaxBh(mApp.getUserID(), mTask.getCode(), mTaskAreaEntity.getAreaCode(), mStrErr);
			if(maxYlTbbh != -1){
				//用户ID+任务编码+最小三级行政编码+新的图斑编号（count+1）,唯一即可
				mission.ylTbbh = String.format(Locale.getDefault(), "%s_%s_%s_%d", mApp.getUserID(),
						mTask.getCode(), mTaskAreaEntity.getAreaCode(), maxYlTbbh+1);
			}else{
				ToastUtil.showMsg(mContext, "新增图斑编号失败：" + mStrErr);
				return;
			}
		}else{
			ToastUtil.showMsg(mContext, "新增图斑编号失败：" + mStrErr);
			return;
		}

		//保存图斑数据到表
		if(WyjzDbManager.getInstance(mContext) == null
				|| !WyjzDbManager.getInstance(mContext).saveMissionBasicInfoToDb(mission, mStrErr)){
			ToastUtil.showMsg(mContext, "新增图斑失败：" + mStrErr);
		}else{
			ToastUtil.showMsg(mContext, "新增图斑成功！");

			//广播任务新增图斑
			Intent toTaskMissionActivity = new Intent("mission.add");
			//任务编码
			toTaskMissionActivity.putExtra("taskcode", mTask.getCode());
			//最小三级行政区编码
			toTaskMissionActivity.putExtra("areacode", mTaskAreaEntity.getAreaCode());
			mContext.sendBroadcast(toTaskMissionActivity);

			//关闭当前界面
			destroyLayout();

			((MainActivity) mContext).showMap();
			((MainActivity) mContext).hideMap();

			//去掉新增界面，直接进入查看界面
			removeLayout();

			//显示图斑查看界面
			mUiMgr.getMissionDetailMgr().showLayout();
			// The detail view is shown first and then given the saved mission and the fill style.
			mUiMgr.getMissionDetailMgr().setMission(mission, mPolygonFillStyle, 2, null);
		}

	}

}
