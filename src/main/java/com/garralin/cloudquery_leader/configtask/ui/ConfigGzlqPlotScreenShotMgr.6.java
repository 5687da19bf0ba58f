/*
 * Lets the user build a polygon vertex by vertex on the map and then check the finished area.
 * clickMap appends a vertex only while step is 2, and rejects it if it crosses a stored polygon or
 * makes the shape illegal. For an accepted vertex it rebuilds the affected edges, the closing
 * edge, the angle labels, the polygon and the area label, keeping each element in a parallel list
 * and in one of three vector data sources. delCurShape and delGwMultiPolygon undo this for the
 * current or a stored shape. finishAndSendCloud gathers the vertices (or a circle), computes their
 * centre together with every stored polygon, and shows and dismisses a progress dialog.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Text;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {
	/**
	 * finishAndSendCloud branches on this; a value other than 1 or 2 leaves its vertex list empty.
	 */
	private int mType = 2;	//2多边形，1以屏幕中心生成圆形区域
	
	public LocalVectorDataSource m_vdsPoint = null;	// 点
	public LocalVectorDataSource m_vdsLine = null;
	private LocalVectorDataSource m_vdsPolygon = null;
	
	/**
	 * Vertices of the shape being drawn, in drawing order, stored as WGS84 positions; each
	 * element's index metadata refers to positions in this list.
	 */
	private ArrayList<MapPos> m_pointList = null;
	/**
	 * Once three or more vertices exist, the last entry here is always the closing edge from the
	 * newest vertex back to vertex 0.
	 */
	private ArrayList<com.garralin.mobile.vectorelements.Line> m_lines = null;		//直线集合
	private ArrayList<com.garralin.mobile.vectorelements.Text> m_texts_dist = null;	//直线长度集合
	private ArrayList<com.garralin.mobile.vectorelements.Text> m_tps_point = null;	//点标集合
	private ArrayList<com.garralin.mobile.vectorelements.Text> m_texts_angle = null;	//角度集合
	private ArrayList<com.garralin.mobile.vectorelements.Point> m_points = null;	//点	
	private com.garralin.mobile.vectorelements.Polygon m_polygon = null;	//多边形
	private com.garralin.mobile.vectorelements.Text m_text_area=null;//面积
	
	private LineStyle lineStyle; // 线(非最后一条边)
	private LineStyle lastLineStyle;
	private PolygonStyle polygonStyle; // 多边形
	private PointStyle lastPointStyle; // 顶点(最后一个)
	
	private MapView mMapView;
	private Projection m_proj;
	private ImageView new_plot_point_center_iv;
	ProgressDialog mProgressDialog;
	/**
	 * Both flags are reset at the start of every clickMap and report why the latest vertex was
	 * refused.
	 */
	private boolean isIllegal; // 判断新点不合法
	private boolean isCover; // 判断新点覆盖
	/**
	 * Keyed by each stored polygon's UUID, which delGwMultiPolygon uses to drop the entry.
	 */
	private Map<String, GWMultiPolygon> polygons; // 已经绘制的多边形
	
	// 当前步骤，仅在第2步时响应地图点击
	private int step = 1;
	
	/**
	 * 在地图上添加一个顶点
	 * @param clickAndVisit		点击位置
	 * @param generalVisit		为true时不检查与已绘制的多边形相交
	 * @param distance			新边的长度，<=0表示未指定
	 * @param oppDistance		最后一点与起始点之间的长度，<=0表示未指定
	 * @param intersectionAngle	交角，<=0表示未指定
	 * @param needInputLastPos	添加后是否输入调整最后一点
	 */
	private void clickMap(MapPos clickAndVisit, boolean generalVisit, float distance, float oppDistance, float intersectionAngle, final boolean needInputLastPos) {
		// Clicks outside step 2 are ignored before anything is rounded or changed.
		if (step != 2) return;
		
		Log.i("haha", "clickMap: x=" + clickAndVisit.getX() + ", y=" + clickAndVisit.getY());
		
		// Rounds each coordinate to 7 decimal places by formatting and parsing it back, with the
		// raw value passed as the second argument; e.g. 116.123456789 becomes 116.1234568.
		double x = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", clickAndVisit.getX()), clickAndVisit.getX());
		double y = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", clickAndVisit.getY()), clickAndVisit.getY());
		clickAndVisit = new MapPos(x, y);
		
		// Cleared before the checks so a flag left over from the previous click is not reported
		// for this one.
		isCover = false;
		isIllegal = false;
		
		// 判断是否与已绘制的多边形相交
		if (!generalVisit && polygons != null && polygons.size() != 0) {
			Iterator<Map.Entry<String, GWMultiPolygon>> iterator = polygons.entrySet().iterator();
			while (iterator.hasNext()) {
				// The assignment stores the check result in isCover; the first stored polygon that
				// conflicts ends the call before m_pointList or any element is changed, so
				// refreshNextStepText is not run on this path.
				if (isCover = !isNewPosLegal(clickAndVisit, iterator.next().getValue(), m_pointList)) {
					ThreadUtil.runOnUiThread(new Runnable() {
						public void run() {
							ToastUtil.showMsg(mContext, "绘制的多边形相交");
						}
					});
					return;
				}
			}
		}
		
		// add the new position to list of points
		changeLastPointToNormal();
		m_pointList.add(clickAndVisit);
		
		com.garralin.mobile.vectorelements.Point m_pt = new com.garralin.mobile.vectorelements.Point(PubDef.getPosOnMapFrom84(m_proj,clickAndVisit),lastPointStyle);
		// Legality is checked with the new vertex already in the list; on failure it is taken out
		// again below.
		if(WyjzUtil.checkPolygonLegal(m_pointList)){ //判断多边形是否合法
			m_pt.setMetaDataElement("key_point_index", new Variant(m_pointList.size() - 1)); // 点索引记录上
			m_points.add(m_pt);
			m_vdsPoint.add(m_pt);
			
			// 添加顶点旁边的标注
			com.garralin.mobile.vectorelements.Text m_tp = getTextPoint(clickAndVisit, m_pointList.size());
			m_tps_point.add(m_tp);
			m_vdsLine.add(m_tp);
			
			//-------
			//添加线
			if(m_lines.size()>2){		//删除上一次绘制的
				m_vdsLine.remove(m_lines.get(m_lines.size()-1));
				m_lines.remove(m_lines.size()-1);
			}
			if(m_texts_dist.size()>2){
				m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size()-1));
				m_texts_dist.remove(m_texts_dist.size()-1);
			}
			//除去最后一个点以外，新增线和距离（闭合时最后一边另计）
			if(m_pointList.size()>=2){
				MapPos last_pos = m_pointList.get(m_pointList.size()-2);
				MapPos cur_pos = m_pointList.get(m_pointList.size()-1);
				com.garralin.mobile.vectorelements.Line m_line = MapUtil.getLine(m_proj, last_pos, cur_pos,lineStyle);
				m_line.setMetaDataElement("key_line_index", new Variant(m_pointList.size() - 2)); // 线索引记录
				float lineLength = distance > 0 ? distance : com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(last_pos), PubDef.MapPos84ToGeoPoint(cur_pos));
				Log.i("haha", "边长角度: " + (double)com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(last_pos), PubDef.MapPos84ToGeoPoint(cur_pos)) + ", " + distance + ", " + lineLength);
				// -1 marks an edge length that was measured rather than entered.
				m_line.setMetaDataElement("key_line_length", distance > 0 ? new Variant(distance) : new Variant(-1L)); // 线长
				// Lines follow the terrain only when the map type is 3.
				m_line.attachTerrain(((MainActivity) mContext).getCurMapType() == 3);
				com.garralin.mobile.vectorelements.Text m_text_distance = getDistText(last_pos, cur_pos, distance);
				m_text_distance.setMetaDataElement("key_dist_index", new Variant(m_pointList.size() - 2)); // 距离索引

				m_lines.add(m_line);
				m_texts_dist.add(m_text_distance);
				
				m_vdsLine.add(m_line);
				m_vdsLine.add(m_text_distance);
			}
			
			//闭合线和距离
			if(m_pointList.size()>2){
				MapPos start_pos = m_pointList.get(m_pointList.size()-1);
				MapPos end_pos = m_pointList.get(0);
				com.garralin.mobile.vectorelements.Line m_line = MapUtil.getLine(m_proj, start_pos, end_pos,lastLineStyle);
				m_line.setMetaDataElement("key_line_index", new Variant(m_pointList.size() - 1));
				float closeLength = oppDistance > 0 ? oppDistance : com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(start_pos), PubDef.MapPos84ToGeoPoint(end_pos));
				Log.i("haha", "边长角度2: " + (double)com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(start_pos), PubDef.MapPos84ToGeoPoint(end_pos)) + ", " + oppDistance + ", " + closeLength);
				m_line.setMetaDataElement("key_line_length", oppDistance > 0 ? new Variant(oppDistance) : new Variant(-1L)); // 线长
				if (((MainActivity) mContext).getCurMapType() == 3) {
					m_line.attachTerrain(true);
				}else{
					m_line.attachTerrain(false);
				}

				com.garralin.mobile.vectorelements.Text m_text_distance = getDistText(start_pos, end_pos, oppDistance);
				m_text_distance.setMetaDataElement("key_dist_index", new Variant(m_pointList.size() - 1));
				m_lines.add(m_line);
				m_texts_dist.add(m_text_distance);
				
				m_vdsLine.add(m_line);
				m_vdsLine.add(m_text_distance);
				
				//超过3个点时，删除上一次绘制的最后两个角度
				if(m_pointList.size()>3){
					int n = m_texts_angle.size();
					m_vdsLine.remove(m_texts_angle.get(n-1));
					m_vdsLine.remove(m_texts_angle.get(n-2));
					
					m_texts_angle.remove(n-1);
					m_texts_angle.remove(n-2);
				}
				
				//前前角度
				int i = m_pointList.size()-3;
				MapPos right_point = m_pointList.get((i+1)%m_pointList.size());
				MapPos angle_point = m_pointList.get(i);
				MapPos left_point = m_pointList.get((i+2)%m_pointList.size());
				// An EPSG4326 projection is passed because the vertices are WGS84 positions.
				Text m_text_angle = getAngleText(new EPSG4326(), right_point, angle_point, left_point,i, intersectionAngle);
				m_text_angle.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 3));
				// Only this first rebuilt angle carries the entered intersection angle; -1 marks
				// an angle that was not entered.
				if (intersectionAngle > 0) {
					m_text_angle.setMetaDataElement("key_angle_value", new Variant(intersectionAngle));
				}else{
					m_text_angle.setMetaDataElement("key_angle_value", new Variant(-1L));
				}
				m_texts_angle.add(m_text_angle);
				m_vdsLine.add(m_text_angle);
				//2.前角度
				i = m_pointList.size()-2;
				right_point = m_pointList.get((i+1)%m_pointList.size());
				angle_point = m_pointList.get(i);
				left_point = m_pointList.get((i+2)%m_pointList.size());
				m_text_angle = getAngleText(new EPSG4326(), right_point, angle_point,left_point,i);
				m_text_angle.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 2));
				m_texts_angle.add(m_text_angle);
				m_vdsLine.add(m_text_angle);

				//3.现角度
				i = m_pointList.size()-1;
				right_point = m_pointList.get((i+1)%m_pointList.size());
				angle_point = m_pointList.get(i);
				left_point = m_pointList.get((i+2)%m_pointList.size());
				m_text_angle = getAngleText(new EPSG4326(), right_point, angle_point,left_point,i);
				m_text_angle.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 1));
				m_texts_angle.add(m_text_angle);
				m_vdsLine.add(m_text_angle);
			}
			// The whole polygon is rebuilt from every vertex on each click, and the old polygon
			// and area label are removed first so only one copy is shown; each rebuild gets a
			// fresh UUID.
			if(m_pointList.size()>=3){	//添加多边形
				if (m_polygon != null) {
					m_vdsPolygon.remove(m_polygon);
				}
				if (m_text_area != null) {
					m_vdsPolygon.remove(m_text_area);
				}
				m_polygon = MapUtil.getPolygon(m_proj, m_pointList,polygonStyle);
				m_polygon.setMetaDataElement("key_polygon_id", new Variant(UUID.randomUUID().toString()));
				if(m_polygon!=null){
					m_vdsPolygon.add(m_polygon);
				}
				//添加面积注记
				addAreaTextOverlay();
			}
			
			// The adjustment prompt is shown only on the accepted path, on the UI thread.
			if (needInputLastPos) {
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						inputToAdjustLastPos();
					}
				});
			}
		}else{
			ThreadUtil.runOnUiThread(new Runnable() {
				public void run() {
					ToastUtil.showMsg(mContext, "绘制的多边形不合法");
				}
			});
			isIllegal = true;
			// The rejected vertex is removed and the previous vertex gets the last-point style
			// back.
			m_pointList.remove(clickAndVisit);
			changeNormalPointToLast();
		}
		
		// The step text is refreshed after both accepted and rejected vertices.
		ThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				refreshNextStepText();
			}
		});
	}

	/**
	 * Passes -1 for distance, closing distance and angle, which clickMap treats as not entered.
	 */
	private void clickMap(MapPos clickAndVisit, boolean generalVisit, boolean needInputLastPos) {
		clickMap(clickAndVisit, generalVisit, -1, -1, -1, needInputLastPos);
	}

	/**
	 * Clears only the shape being drawn; stored polygons in polygons stay on the map.
	 */
	private void delCurShape() {
		if (m_pointList != null && m_pointList.size() > 0) {
			m_pointList.clear();
		}

		if (m_points != null && m_points.size() > 0) {
			for (com.garralin.mobile.vectorelements.Point pt : m_points) {
				m_vdsPoint.remove(pt);
			}
			m_points.clear();
		}

		if (m_tps_point != null && m_tps_point.size() > 0) {
			for (Text tp : m_tps_point) {
				m_vdsLine.remove(tp);
			}
			m_tps_point.clear();
		}

		if (m_lines != null && m_lines.size() > 0) {
			for (Line line : m_lines) {
				m_vdsLine.remove(line);
			}
			m_lines.clear();
		}
		if(m_texts_dist!=null && m_texts_dist.size()>0){
			for(Text tx :m_texts_dist){
				m_vdsLine.remove(tx);
			}
			m_texts_dist.clear();
		}
		if(m_texts_angle!=null && m_texts_angle.size()>0){
			for(Text tx :m_texts_angle){
				m_vdsLine.remove(tx);
			}
			m_texts_angle.clear();
		}

		// Nulling these keeps the next polygon rebuild in clickMap from removing elements that are
		// already gone.
		if (m_polygon != null) {
			m_vdsPolygon.remove(m_polygon);
			m_polygon = null;
		}
		if (m_text_area != null) {
			m_vdsPolygon.remove(m_text_area);
			m_text_area = null;
		}
	}
	
	/**
	 * A stored polygon's elements are spread over all three sources: marker, polygon and area
	 * label in the polygon source, lines and texts in the line source, vertices in the point
	 * source.
	 */
	private void delGwMultiPolygon(GWMultiPolygon gwMultiPolygon) {
		m_vdsPolygon.remove(gwMultiPolygon.getDelelteMarker());	// 删除标签
		m_vdsPolygon.remove(gwMultiPolygon.getPolygon());	// 多边形区
		m_vdsPolygon.remove(gwMultiPolygon.getAreaTx());		// 面积标签
		List<Line> lines = gwMultiPolygon.getLines();
		List<Text> distTexts = gwMultiPolygon.getDistTexts();
		List<Text> angleTexts = gwMultiPolygon.getAngleTexts();
		for (Line line: lines) {
			m_vdsLine.remove(line);
		}
		for (Text text: distTexts) {
			m_vdsLine.remove(text);
		}
		for (Text text: angleTexts) {
			m_vdsLine.remove(text);
		}
		for (com.garralin.mobile.vectorelements.Point point: gwMultiPolygon.getPoints()) {
			m_vdsPoint.remove(point);
		}
		polygons.remove(gwMultiPolygon.getUuid());
	}
	
	/**
	 *  完成区域绘制
	 * */
	private void finishAndSendCloud() {
		// check login state
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		// check network
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		
		ArrayList<MapPos> poses = new ArrayList<>();
		// poses refers to m_pointList itself. An empty current shape passes only when stored
		// polygons exist; one or two vertices are refused, and three or more must pass the
		// complete-polygon check.
		if (mType == 2) {
			poses = m_pointList;
			if (m_pointList.size() == 0) {
				if (polygons == null || polygons.size() == 0) {
					ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
					return;
				}
			} else if (m_pointList.size() < 3) {
				ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
				return;
			} else if(!WyjzUtil.checkCompletePolygonLegal(m_pointList)){
				ToastUtil.showMsg(mContext, "绘制的多边形不合法");
				return;
			}
		} else if (mType == 1) {
            int[] vl = new int[2];
            new_plot_point_center_iv.getLocationOnScreen(vl);
            LogUtils.i("point", mMapView.getFocusPos().getX() + "" + mMapView.getFocusPos().getY());
            // The radius comes from getDistOnMap, applied to the map focus position with 200.
            float distance = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos()), 200);
            MapPos mpos = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            // 以屏幕中心为圆心生成圆周上的点
            for (double i = Math.PI / 20.0; i <= Math.PI * 2; i += Math.PI / 20.0) {
                MapPos midPos = new MapPos(mpos.getX() + distance * Math.sin(i), mpos.getY() + distance * Math.cos(i));
                poses.add(PubDef.MapPosMecToPos84(midPos));
            }
        }

        // The centre is computed over the current vertices together with every stored polygon's
        // vertices, then converted from GCJ-02 to GPS84 when the app works in GCJ-02.
        List<MapPos> checkedPolygonPoints = new ArrayList<>();
        checkedPolygonPoints.addAll(poses);
        if (polygons != null && polygons.size() > 0) {
            Iterator<String> iter = polygons.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                GWMultiPolygon polygon = polygons.get(key);
                checkedPolygonPoints.addAll(polygon.getPosList());
            }
        }
		MapPos centerPos84 = PointUtil.getCenterPosWgs84(m_proj, checkedPolygonPoints);
		if (mApp.is_gcj02) {
			centerPos84 = GCJ02Util.gcj02ToGps84(centerPos84);
		}

		// An existing dialog is reused; the background task posts a dismiss to the UI thread and
		// clears the field, so the next call creates a new dialog.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setTitle("正在检测作业区...");
		mProgressDialog.show();
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				ThreadUtil.runOnUiThread(new Runnable() {
					public void run() {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				});
			}
		});
	}
}
