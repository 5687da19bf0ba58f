/*
 * Lets the user sketch a point, line or polygon on the map for a configured task and passes the
 * result to the main activity's export dialog. clickMap grows m_pointList tap by tap and rebuilds
 * the point, line and polygon layers with segment-length and area labels. In polygon mode each tap
 * is first tested against the saved polygons in polygons and against the legality check, and is
 * rejected if either fails. finishAndSendCloud checks the sketch for the current mType, finds its
 * centre, converts that centre to WGS84 when the map uses GCJ-02, and builds the centre string off
 * the UI thread before it shows the dialog. formatCoor parses typed coordinates, and
 * getTaskDataOnMoved loads task records inside the visible extent.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigTaskPlotMultiMgr extends BaseUIMgr {
	ConfigTaskDataManager dataManager;
	ConfigTaskInfo taskInfo;
	ProgressDialog mProgressDialog;
	private TextStyle textStyle;
	private MapView mMapView;
	private Projection m_proj;
	/**
	 * Drawing mode shared by clickMap and finishAndSendCloud: 1 ignores taps and uses the map
	 * focus as the result, 2 builds an open line, and 3 builds a polygon.
	 */
	int mType = 1;
	public LocalVectorDataSource m_vdsPoint = null;
	public LocalVectorDataSource m_vdsLine = null;
	private LocalVectorDataSource m_vdsPolygon = null;
	/**
	 * Vertices in tap order, rounded to seven decimals; m_points, m_lines and m_texts are kept in
	 * step with it and are re-added to the layers after each accepted tap.
	 */
	ArrayList<MapPos> m_pointList = null;
	private ArrayList<Line> m_lines = null;
	private ArrayList<Text> m_texts = null;
	private ArrayList<Point> m_points = null;
	private Polygon m_polygon = null;
	
	private void clickMap(MapPos mapPos) {
		if (mType == 1)
			return;
		// Rounds both coordinates to seven decimal places by formatting and reparsing, with the
		// raw value passed as the second argument, so stored vertices and later intersection tests
		// use the rounded value.
		MapPos mapPos84 = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f", mapPos.getX()), mapPos.getX()), StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f", mapPos.getY()), mapPos.getY()));
		if (mType == 2) {
			// Restyles the previous last marker before the new one takes lastPointStyle, so only
			// the newest vertex is highlighted.
			changeLastPointToNormal();
			m_pointList.add(mapPos84);
			Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos84), lastPointStyle);
			m_points.add(point);
			// Only the segment from the previous vertex to the new one is added; earlier segments
			// and their length labels stay as they are.
			if (m_pointList.size() >= 2) {
				MapPos mapPos1 = m_pointList.get(m_pointList.size() - 2);
				MapPos mapPos2 = m_pointList.get(m_pointList.size() - 1);
				Line line = (Line) MapUtil.getLine(m_proj, mapPos1, mapPos2, lineStyle);
				Text text = getText(mapPos1, mapPos2);
				MainActivity sActivity = (MainActivity) mContext;
				// Map type 3 drapes the line on terrain; any other type leaves it flat.
				if (sActivity.getCurMapType() == 3) {
					line.attachTerrain(true);
				} else {
					line.attachTerrain(false);
				}
				m_lines.add(line);
				m_texts.add(text);
			}
			// Both layers are cleared and refilled from the lists, so the layers mirror m_points,
			// m_lines and m_texts after this tap.
			m_vdsLine.clear();
			m_vdsPoint.clear();
			for (Point p : m_points) {
				m_vdsPoint.add(p);
			}
			// 以后保持线图层显示在最上面
			for (Line l : m_lines) {
				m_vdsLine.add(l);
			}
			for (Text t : m_texts) {
				m_vdsLine.add(t);
			}
		} else if (mType == 3) {
			// Both flags are reset here, so they describe only the latest polygon tap.
			isCover = false;
			isIllegal = false;
			if (polygons != null && polygons.size() != 0) {
				for (Map.Entry<String, GWMultiPolygon> entry : 
						((Map<String, GWMultiPolygon>) polygons).entrySet()) {
					GWMultiPolygon multiPolygon = entry.getValue();
					// A tap inside any saved polygon is rejected at once, before any edge test.
					if (MultiPolygonCheackUtil.PositionPnpoly(multiPolygon.getPosListX().size(), 
							multiPolygon.getPosListX(), 
							multiPolygon.getPosListY(), 
							mapPos84.getX(), 
							mapPos84.getY())) {
						ThreadUtil.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ToastUtil.showMsg(mContext, "绘制的多边形相交"); 
							}
						});
					
						isCover = true;
						break;
					}
					// With no vertices yet, only the containment test above applies to the first
					// tap.
					if (m_pointList == null || m_pointList.size() <= 0) {
						continue;
					}
					
					List<MapPos> list = new ArrayList<MapPos>();
					for (MapPos mpos : m_pointList) {
						list.add(mpos);
					}
					list.add(mapPos84);
					// With one stored vertex the candidate is a two-point path, tested as the
					// closed line A-B-A because a ring needs at least three distinct vertices.
					if (m_pointList.size() == 1) {
						LineString line = getWktLineByPos(list);
						if(multiPolygon.getWktPolygon().intersects(line)) {
							ThreadUtil.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									ToastUtil.showMsg(mContext, "绘制的多边形相交");
								}
							});
							isCover = true;
							break;
						}
					}else if(m_pointList.size() >= 2) {						
						com.vividsolutions.jts.geom.Polygon plPolygon = getWktPolygonByPos(list);
						if (plPolygon.intersects(multiPolygon.getWktPolygon())) {
							ThreadUtil.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									ToastUtil.showMsg(mContext, "绘制的多边形相交"); 
								}
							});
							isCover = true;
							break;
						}
					}
					
				}
				// Any overlap leaves the sketch unchanged.
				if(isCover) {
					return;
				}
				
			}
			
			changeLastPointToNormal();
			m_pointList.add(mapPos84);
			Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos84), lastPointStyle);
			// 检查多边形合法性
			if(WyjzUtil.checkPolygonLegal(m_pointList)) {
				m_points.add(point);
				// 添加周长
				if (m_lines.size() > 2)
					m_lines.remove(m_lines.size() - 1);
				if (m_texts.size() > 2) {
					m_texts.remove(m_texts.size() - 1);
				}
				if (m_pointList.size() >= 2) {
					MapPos mapPos1 = m_pointList.get(m_pointList.size() - 2);
					MapPos mapPos2 = m_pointList.get(m_pointList.size() - 1);
					Line line = (Line) MapUtil.getLine(m_proj, mapPos1, mapPos2, lineStyle);
					Text text = getText(mapPos1, mapPos2);
					MainActivity sActivity = (MainActivity) mContext;
					if (sActivity.getCurMapType() == 3) {
						line.attachTerrain(true);
					} else {
						line.attachTerrain(false);
					}
					m_lines.add(line);
					m_texts.add(text);
				}
				// From three vertices on, an edge from the first vertex to the newest one is
				// appended as the last line and label, which the removal above relies on.
				if (m_pointList.size() > 2) {
					MapPos mapPos1 = m_pointList.get(0);
					MapPos mapPos2 = m_pointList.get(m_pointList.size() - 1);
					Line line = (Line) MapUtil.getLine(m_proj, mapPos1, mapPos2, lineStyle);
					Text text = getText(mapPos1, mapPos2);
					MainActivity sActivity = (MainActivity) mContext;
					if (sActivity.getCurMapType() == 3) {
						line.attachTerrain(true);
					} else {
						line.attachTerrain(false);
					}
					m_lines.add(line);
					m_texts.add(text);
				}
				// All three layers are cleared, so the saved polygons must be redrawn before the
				// current sketch is added back.
				m_vdsPolygon.clear();
				m_vdsLine.clear();
				m_vdsPoint.clear();
				// 重新渲染已经绘制的多边形
				refreashGWMultiPolygons(polygons);
				
				for (Point p : m_points) {
					m_vdsPoint.add(p);
				}
				// 保持图层图高度
				for (Line l : m_lines) {
					m_vdsLine.add(l);
				}
				for (Text t : m_texts) {
					m_vdsLine.add(t);
				}
				// 添加图形
				if (m_pointList.size() >= 3) {
					m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
					if (m_polygon != null) {
						m_vdsPolygon.add(m_polygon);
					}
					addTextOverlay();
				}
			}else {
				// 检测下自相交和是否与其他多边形相交，此时只做自相交检测吧
				ThreadUtil.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtil.showMsg(mContext, "绘制的多边形不合法"); 
					}
				});
				// The marker built for the rejected tap is never added, and the previous vertex is
				// restored as the highlighted last point.
				isIllegal = true;
				m_pointList.remove(mapPos84);
				changeNormalPointToLast();
			}
		}

	}
	/**
	 * Checks that the sketch is complete for mType, derives its centre and opens the export
	 * dialog; each failed check shows a toast and returns without changing the sketch.
	 */
	private void finishAndSendCloud() {
		// Blocked only when the session is offline or the network is down and the task also
		// forbids offline work.
		if ((!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext))
				&& (!taskInfo.allowOfflineWork())
				) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		ArrayList<MapPos> mPosList = new ArrayList<MapPos>();
		MapPos posCenter = null;
		if (mType == 3) {
			// mPosList refers to m_pointList itself, not a copy, so the dialog receives the live
			// vertex list.
			mPosList = m_pointList;
			// An empty sketch passes only when saved polygons exist, so those can be submitted
			// alone; a partial sketch of one or two vertices is refused.
			if (mPosList.size() == 0 ) {
				if(polygons == null || polygons.size() == 0)  {
					ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
					return;
				}
			}else if (mPosList.size() < 3) {
				ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
				return;
			}else {
				if(!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
					ToastUtil.showMsg(mContext, "绘制的多边形不合法");
					return ;
				}
			}
			// 绘制的多边形可能与已经绘制的多边形相交，而那些多边形可能与本底数据相交
			ArrayList<MapPos> listPos = new ArrayList<MapPos>();
			listPos.addAll(mPosList);
			if(polygons != null && polygons.size() > 0 ) {
				for (String key : polygons.keySet()) {
					listPos.addAll(polygons.get(key).getPosList());
				}
			}
			posCenter = PointUtil.getCenterPosWgs84(m_proj, listPos);
		} else if (mType == 2) {
			if (m_pointList.size() < 2) {
				ToastUtil.showMsg(mContext, "绘制线需要两个点");
				return;
			}
			posCenter = PointUtil.getCenterPosWgs84(m_proj, m_pointList);
		} else if (mType == 1) {
			// In point mode the centre is the current map focus, converted from map coordinates by
			// PubDef.
			posCenter = PubDef.getPos84FromPosOnMap(m_proj, mMapView.getFocusPos());
		}
		if (posCenter == null) {
			ToastUtil.showMsg(mContext, "未获取到中心点");
			return;
		}

		// 如果地图是高德地图，则需要进行坐标转换
		if (mApp.is_gcj02) {
			posCenter = GCJ02Util.gcj02ToGps84(posCenter);
		}
		// The dialog is created once and reused across calls.
		if (mProgressDialog==null) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		if (taskInfo.configWorkArea()) {
			mProgressDialog.setTitle("正在检测作业区...");
		}else {
			mProgressDialog.setTitle("正在查询...");
		}
		mProgressDialog.show();
		// For point and line modes tempPolgon is the empty list created above, so only polygon
		// mode passes vertices to the dialog.
		final List<MapPos> tempPolgon = mPosList;
		final MapPos tempCenter = posCenter;
		// The centre string is computed on a worker thread; the progress dialog is dismissed and
		// the export dialog shown back on the UI thread.
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				final String posCenterStr = PointUtil.getCenterCoorWgs84String(m_proj, tempPolgon);
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						((MainActivity) mContext).showExportDataDialog(tempCenter, posCenterStr, tempPolgon, mType);
					}
				});
			}
		});
	}
	
	// 解析经纬度坐标字符串
	private boolean formatCoor(String coor, List<MapPos> list) {
		// Appends each parsed pair to list and returns true only if every pair is in range and the
		// resulting ring passes checkPolygonLegal; on a failure list keeps any pairs already
		// appended.
		List<Double> coorList = new ArrayList<Double>();
		// 提取字符串中的数字和小数点
		String regEx = "\\d+(\\.\\d+)?";
		// The pattern matches unsigned decimals only, so separators and any signs are skipped;
		// e.g. "116.1,39.2 116.3,39.4" yields 116.1, 39.2, 116.3, 39.4.
		Matcher mat = Pattern.compile(regEx).matcher(coor);
		while (mat.find()) {
			coorList.add(Double.parseDouble(mat.group(0)));
		}
		// An odd count cannot form longitude/latitude pairs.
		if (coorList.size() == 0 || coorList.size() % 2 == 1) {
			ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
			return false;
		}
		// 首尾坐标相同时去掉闭合点
		if(coorList.size() > 3) {
			// Example: 116.1,39.2 116.3,39.4 116.5,39.1 116.1,39.2 has eight values; the last pair
			// equals the first, so two values are removed, leaving three vertices.
			if(coorList.get(0).equals(coorList.get(coorList.size() - 2)) 
					&& coorList.get(1).equals(coorList.get(coorList.size() - 1))) {
				coorList.remove(coorList.size() - 1);
				coorList.remove(coorList.size() - 1);
			}
		}
		// Each pass reads index i as longitude and i+1 as latitude, and the extra increment at the
		// end of the body moves i on to the next pair.
		for (int i = 0; i < coorList.size(); i++) {
			// 校验经纬度范围
			if (coorList.get(i) < 70 || coorList.get(i) > 140) {
				ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
				return false;
			}
			if (coorList.get(i + 1) < 0 || coorList.get(i + 1) > 60) {
				ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
				return false;
			}
			MapPos mapPos = new MapPos(coorList.get(i), coorList.get(i + 1));
			// 如果地图是高德地图，则需要进行坐标转换
			if (mApp.is_gcj02) {
				mapPos = GCJ02Util.gps84ToGcj02(mapPos);
			}
			list.add(mapPos);
			i += 1;
		}
		// 校验多边形的合法性
		if(!WyjzUtil.checkPolygonLegal(list)){
         ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
		}
		return true;
	}
	private int areaUnit = 1;
	/**
	 * Saved polygons keyed by string; clickMap tests each tap against them and finishAndSendCloud
	 * folds their positions into the centre.
	 */
	private Map<String,GWMultiPolygon> polygons;

	private PointStyle lastPointStyle;

	private PolygonStyle polygonStyle;

	private LineStyle lineStyle;

	// 相交检测
	private boolean isCover = false;
	// 绘制多边形不合法
	private boolean isIllegal = false;
	
	
	/**
	 * 保存执行时的异常
	 */
	StringBuffer strErr=new StringBuffer();
	/** 获取当前显示区域内的数据 */
	private synchronized void getTaskDataOnMoved() {
		// 只有定制任务界面最上层的时候才执行
       if(!isVisible())return;
       // Returns early without a data manager; synchronized so overlapping calls replace tubanList
       // one at a time.
       if(dataManager==null)return;
		// Screen y grows downward, so (0, screen height) is the bottom-left corner and (screen
		// width, status bar height) the top-right corner below the status bar; the query uses the
		// first as the lower and the second as the upper longitude/latitude bound.
		ScreenPos leftTopScr = new ScreenPos(0, DensityUtil.getScreenHeight(mContext));
		ScreenPos rightBottomScr = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getStatusBarHeight(mContext));
		MapPos mapPos84_1 = PubDef.getPos84FromPosOnMap(m_proj, ((MainActivity) mContext).getMapView().screenToMap(leftTopScr));
		MapPos mapPos84_2 = PubDef.getPos84FromPosOnMap(m_proj, ((MainActivity) mContext).getMapView().screenToMap(rightBottomScr));
		// 如果地图是高德地图，则需要进行坐标转换
		if (mApp.is_gcj02) {
			// 高德地图->GPS地图
			mapPos84_1 = GCJ02Util.gcj02ToGps84(mapPos84_1);
			mapPos84_2 = GCJ02Util.gcj02ToGps84(mapPos84_2);
		}
		// The bounds are strict, so records lying exactly on an edge are left out.
		String sqlWhere = " f_lon < " + mapPos84_2.getX() + " and f_lon > " + mapPos84_1.getX() + " and f_lat < "
				+ mapPos84_2.getY() + " and f_lat > " + mapPos84_1.getY();
		// Returns at most LIMIT_NUM rows from the task table; errors from selectDatas go into
		// strErr, and the result replaces tubanList.
		String sql = "select * from " + taskInfo.f_tablename + " where " + sqlWhere +" Limit "+LIMIT_NUM+" offset 0";
		tubanList = dataManager.selectDatas(sql, strErr);
	}

	/***
	 * 获取两点连线的距离标注
	 * 
	 * @param mStartPoint
	 * @param mEndPoint
	 * @return
	 */
	private Text getText(MapPos mStartPoint, MapPos mEndPoint) {
		// A new style is built on each call; the label is placed at the midpoint of the two
		// positions.
		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4.0f));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
		textStyleBuilder.setStrokeColor(new Color(0xFF24FF00));
		textStyleBuilder.setColor(new Color(0xFF24FF00));
		textStyleBuilder.setHideIfOverlapped(false);
		TextStyle style = textStyleBuilder.buildStyle();
		DecimalFormat dfs = new DecimalFormat("##0.00");
		// The distance is in meters; above 1000 it is shown in kilometers with two decimals, e.g.
		// 1534.2 m becomes 1.53千米 and 850.456 m becomes 850.46米.
		float dis = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(mStartPoint), PubDef.MapPos84ToGeoPoint(mEndPoint));
		String disStr = dis > 1000 ? dfs.format(dis / 1000) + "千米" : dfs.format(dis) + "米";

		return new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos((mStartPoint.getX() + mEndPoint.getX()) / 2,
				(mStartPoint.getY() + mEndPoint.getY()) / 2)), style, disStr);
	}

	/***
	 * 获取面积标注
	 * 
	 * @param ptList
	 * @return
	 */
	private Text getTextOverlay(List<MapPos> ptList) {
		// Places the label at the plain average of the vertices, not at the area-weighted
		// centroid.
		double totalX = 0;
		double totalY = 0;
		for (MapPos mapPos : ptList) {
			totalX += mapPos.getX();
			totalY += mapPos.getY();
		}

		DecimalFormat df = new DecimalFormat("##0.0");
		DecimalFormat df2 = new DecimalFormat("##0.00");
		// areaUnit 1 shows square meters with two decimals; any other value divides by 666.66 and
		// shows mu with one decimal, e.g. 2000 square meters shows 3.0亩.
		return new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(totalX / ptList.size(), totalY
				/ ptList.size())), textStyle, (areaUnit == 1 ? 
						df2.format(Spatialcalculate.toAreaMapPos(ptList)) + "平方米" 
						: df.format(Spatialcalculate.toAreaMapPos(ptList) / 666.66) + "亩"));

	}
	/**
	 * Row cap for getTaskDataOnMoved; as an int field it holds 0 until assigned.
	 */
	private int LIMIT_NUM ;
	private List<ConfigTaskTuban> tubanList;

	private LineString getWktLineByPos(List<MapPos> list) {
		// Repeats the first coordinate at the end, so [A, B] becomes A-B-A, the closed path
		// clickMap uses for its two-vertex test.
		Coordinate[] coors=new Coordinate[list.size()+1];
		for (int i = 0; i < list.size(); i++) {
			coors[i]=new Coordinate(list.get(i).getX(), list.get(i).getY());
		}
		coors[list.size()]=coors[0];
		GeometryFactory factory = new GeometryFactory();
		return factory.createLineString(coors);
		
	}
	
	private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> list) {
		// JTS needs a closed ring of at least four coordinates, so list must hold three or more
		// positions; clickMap calls this only when it has at least three.
		Coordinate[] coors=new Coordinate[list.size()+1];
		for (int i = 0; i < list.size(); i++) {
			coors[i]=new Coordinate(list.get(i).getX(), list.get(i).getY());
		}
		coors[list.size()]=coors[0];
		GeometryFactory factory = new GeometryFactory();
		LinearRing linearRing = factory.createLinearRing(coors);
		return factory.createPolygon(linearRing, null);
		
	}
}
