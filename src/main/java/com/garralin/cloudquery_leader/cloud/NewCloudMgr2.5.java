/*
 * Edits polygon vertices on a map and creates child cloud-query records. movePoint shifts the
 * selected vertex of either the polygon being drawn or a stored polygon from the polygons map,
 * chosen by POINTIN, and then rebuilds that shape's elements in the point, line and polygon data
 * sources. The selection state (selectIndex, selectMapPos, selectPoint) must be set before a move,
 * and each accepted move keeps it in step. newAddAdvCloudInfo clones a parent CloudService,
 * gathers analysis choices, saves the record on a worker thread and hands it to mHandler.
 */
package com.garralin.cloudquery_leader.cloud;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class NewCloudMgr2 extends BaseUIMgr
{
	/**
	 * Mode values for POINTIN: a vertex of a stored polygon (111) or of the polygon being drawn
	 * (112).
	 */
	private static int POINT_IN_POLYGONS = 111;
	private static int POINT_IN_POINTLIST =112;
	private LineStyle lineStyle;
	private PolygonStyle polygonStyle;
	private PointStyle selectPointStyle;
	private Point selectPoint;
	private MapPos selectMapPos;
	/**
	 * Stored polygons by key; polygonKey picks the one whose vertex is selected in
	 * POINT_IN_POLYGONS mode.
	 */
	private Map<String,GWMultiPolygon> polygons;
	private String polygonKey;
	private Projection m_proj;
	public LocalVectorDataSource m_vdsPoint = null, m_vdsLine = null; //绘制取点取线
	private LocalVectorDataSource m_vdsPolygon = null; // 绘制多边形
	/**
	 * The vertex at index i here matches the map Point at index i of m_points, so both are always
	 * replaced at the same index.
	 */
	private ArrayList<MapPos> m_pointList = null; // 绘制点列表
	/**
	 * Edge lines and their distance labels, rebuilt in full after each accepted move; the closing
	 * edge is included once three vertices exist.
	 */
	private ArrayList<Line> m_lines = null;
	private ArrayList<Text> m_texts_distance = null;
	private ArrayList<Point> m_points = null; // 绘制点列表
	private Polygon m_polygon = null; // 绘制多边形polygon
	private Text m_text = null; // 所绘制的多边形的面积text
	
	/**
	 * Written by the worker thread in newAddAdvCloudInfo; it turns false at the first failing
	 * service call.
	 */
	private boolean m_bResult = false;
	/**
	 * Error buffer passed to each survey-logic call in newAddAdvCloudInfo.
	 */
	private StringBuffer strErr = new StringBuffer();
	
	/**
	 * -1 means no vertex is selected, and movePoint then only shows a hint.
	 */
	private int selectIndex=-1;
	/**
	 * Selects which shape movePoint edits; it is compared against POINT_IN_POINTLIST and
	 * POINT_IN_POLYGONS.
	 */
	private int POINTIN=DEFAULT;
	
	/**
	 * Estimated query time built from CloudUtil.getQueryTime; newAddAdvCloudInfo adds to it and
	 * never resets it.
	 */
	private int mNeedQueryTime = 0;
	/**
	 * Receives the what=2 message from newAddAdvCloudInfo; it starts null and must be assigned
	 * before that worker finishes.
	 */
	private Handler mHandler = null;
	
	/**
	 * Moves the selected vertex one step and redraws its shape if the result passes
	 * WyjzUtil.checkPolygonLegal; otherwise the old position is put back and a toast is shown.
	 */
	private void movePoint(int direction)
	{
		// The hint is posted through ThreadUtil.runOnUiThread so it can show whatever thread calls
		// this.
		if(selectIndex==-1||selectMapPos==null||selectPoint==null)
		{
			ThreadUtil.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
				}
			});
			return;
		}
		// Altitude is carried over unchanged; only lon or lat moves.
		double lon=selectMapPos.getX();
		double lat=selectMapPos.getY();
		double alti=selectMapPos.getZ();
		// Directions 1 to 4 are up, down, left and right. Any other value keeps the position, but
		// the shapes are still checked and redrawn.
		switch (direction) {
		case 1://上
			lat=selectMapPos.getY()+getMoveLat(1);
			
			break;
		case 2://下 
			lat=selectMapPos.getY()-getMoveLat(1);
			
			break;
		case 3://左
			// Only the longitude step takes the current latitude as input. The latitude step is
			// the same everywhere.
			lon=selectMapPos.getX()-getMoveLng(selectMapPos.getY(), 1);
			break;
		case 4://右
			lon=selectMapPos.getX()+getMoveLng(selectMapPos.getY(), 1);
			break;
		default:
			break;
		}
		if(POINTIN==POINT_IN_POINTLIST)
		{
			// The candidate vertex goes into the list before validation so that checkPolygonLegal
			// sees the moved shape.
			MapPos temp=new MapPos(lon, lat, alti);
			m_pointList.remove(selectIndex);
			m_pointList.add(selectIndex, temp);
			if(WyjzUtil.checkPolygonLegal(m_pointList)) 
			{
				// selectMapPos changes only on success; the rollback branch relies on it still
				// holding the old position.
				selectMapPos=temp;
				// All old edges, labels, polygon and area text are removed, because the edges
				// touching the vertex and the area all change.
				if (m_polygon != null)
					m_vdsPolygon.remove(m_polygon);
				if (m_text != null)
					m_vdsPolygon.remove(m_text);
				if (m_lines != null && m_lines.size() > 0)
				{
					for (Line line : m_lines)
					{
						m_vdsLine.remove(line);
					}
				}
				if (m_texts_distance != null && m_texts_distance.size() > 0)
				{
					for (Text text : m_texts_distance)
					{
						m_vdsLine.remove(text);
					}
				}
				// The marker is swapped at the same index in m_points to keep it aligned with
				// m_pointList.
				m_vdsPoint.remove(selectPoint);
				m_points.remove(selectIndex);
				selectPoint=new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);;
				m_vdsPoint.add(selectPoint);
				m_points.add(selectIndex, selectPoint);
				if (m_pointList.size() >= 2)
				{
					// Example with 4 vertices: this loop draws edges 0-1, 1-2 and 2-3, and the
					// block below adds the closing edge 0-3, giving 4 lines and 4 labels.
					m_lines.clear();
					m_texts_distance.clear();
					for (int i = 0; i < (m_pointList.size()-1); i++)
					{
						VectorElement line = MapUtil.getLine(m_proj,
								m_pointList.get(i),
								m_pointList.get(i + 1), lineStyle);
						Text text=getText(m_pointList.get(i), m_pointList.get(i + 1));
						// Lines follow terrain only when the map type is 3.
						if (((MainActivity) mContext).getCurMapType() == 3)
						{
							line.attachTerrain(true);
						} else
						{
							line.attachTerrain(false);
						}
						((ArrayList) m_lines).add(line);
						m_texts_distance.add(text);
						m_vdsLine.add(line);
						m_vdsLine.add(text);
					}
				}
				// A closing edge and a filled polygon need at least three vertices; with two, only
				// the one open segment is drawn.
				if (m_pointList.size() >= 3)
				{
					VectorElement line = MapUtil.getLine(m_proj, m_pointList.get(0),
							m_pointList.get(m_pointList.size() - 1), lineStyle);
					Text text=getText(m_pointList.get(0),m_pointList.get(m_pointList.size()-1));
					if (((MainActivity) mContext).getCurMapType() == 3)
					{
						line.attachTerrain(true);
					} else
					{
						line.attachTerrain(false);
					}
					((ArrayList) m_lines).add(line);
					m_texts_distance.add(text);
					m_vdsLine.add(line);
					m_vdsLine.add(text);
				}
				if (m_pointList.size() >= 3)
				{
					m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
					if (m_polygon != null)
						m_vdsPolygon.add(m_polygon);
					addTextOverlay();
				}
			}else {
				ThreadUtil.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtil.showMsg(mContext, "绘制的多边形不合法");
					}
				});
				// Rollback: selectMapPos still holds the pre-move position, so putting it back
				// restores the list as it was.
				m_pointList.remove(selectIndex);
				m_pointList.add(selectIndex, selectMapPos);
			}
		}else if (POINTIN==POINT_IN_POLYGONS) {
			MapPos temp=new MapPos(lon, lat, alti);
			// A missing key leaves everything unchanged and shows no toast.
			GWMultiPolygon gwmp = polygons.get(polygonKey);
			if(gwmp!=null)
			{
				List<MapPos> posList = gwmp.getPosList();
				// The candidate vertex replaces the old one in posList before checkPolygonLegal
				// runs.
				posList.remove(selectIndex);
				posList.add(selectIndex, temp);
				if(WyjzUtil.checkPolygonLegal(posList)) 
				{
					// The delete marker is taken out with the other elements and re-added after
					// the new polygon and area text.
					m_vdsPolygon.remove(gwmp.getDelelteMarker());
					m_vdsPolygon.remove(gwmp.getPolygon());
					m_vdsPolygon.remove(gwmp.getAreaTx());
					for(Line line : gwmp.getLines())
					{
						m_vdsLine.remove(line);
					}
					for(Text text : gwmp.getTexts())
					{
						m_vdsLine.remove(text);
					}
					selectMapPos=temp;
					// The separate X and Y lists and the WKT text are updated too, so that they
					// match the moved vertex.
					gwmp.posListX.set(selectIndex, temp.getX());
					gwmp.posListY.set(selectIndex, temp.getY());
					gwmp.wktPolygon = getWktPolygonByPos(posList);
					m_vdsPoint.remove(selectPoint);
					List<Point> point = gwmp.getPoints();
					point.remove(selectIndex);
					selectPoint=new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);;
					m_vdsPoint.add(selectPoint);
					point.add(selectIndex, selectPoint);
					gwmp.polygon = MapUtil.getPolygon(m_proj, gwmp.getPosList(), polygonStyle);
					gwmp.areaTx = getTextOverlay(gwmp.getPosList());
					m_vdsPolygon.add(gwmp.getPolygon());
					m_vdsPolygon.add(gwmp.getAreaTx());
					m_vdsPolygon.add(gwmp.getDelelteMarker());
					// Only consecutive edges are rebuilt here: n vertices give n-1 lines, for
					// example 3 lines for 4 vertices, and no distance labels.
					List lines = new ArrayList();
					if (gwmp.getPosList().size() >= 2)
					{
						for (int i = 0; i < (gwmp.getPosList().size()-1); i++)
						{
							VectorElement line = MapUtil.getLine(m_proj,
									gwmp.getPosList().get(i),
									gwmp.getPosList().get(i + 1), lineStyle);
							if (((MainActivity) mContext).getCurMapType() == 3)
							{
								line.attachTerrain(true);
							} else
							{
								line.attachTerrain(false);
							}
							lines.add(line);
						}
					}
					gwmp.lines = lines;
					for(Line line : gwmp.getLines())
					{
						m_vdsLine.add(line);
					}
					
				}else {
					ThreadUtil.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ToastUtil.showMsg(mContext, "绘制的多边形不合法");
						}
					});
					// Same rollback as above, using the unchanged selectMapPos.
					posList.remove(selectIndex);
					posList.add(selectIndex, selectMapPos);
				}
			}
		}
	}
	
	/**
	 * Creates a child CloudService from parentCloudInfo, with a new UUID id and parentId set to
	 * the parent's id, and saves it on a worker thread.
	 */
	private void newAddAdvCloudInfo(CloudService parentCloudInfo)
	{
		final CloudService cloudInfo = new CloudService();
		// Tablets get a fixed picture size of 530 by 426; otherwise CloudService's own defaults
		// stay.
		if(PhoneUtil.isPad(mContext)==true){
			cloudInfo.picWidth = 530;
			cloudInfo.picHeight = 426;
		}
		cloudInfo.isCoorTrans = parentCloudInfo.isCoorTrans;
		cloudInfo.id = UUID.randomUUID().toString();
		cloudInfo.parentId = parentCloudInfo.id;
		cloudInfo.type = parentCloudInfo.type;
		cloudInfo.mj = parentCloudInfo.mj;
		cloudInfo.radius = parentCloudInfo.radius;
		cloudInfo.shape = parentCloudInfo.shape;
		cloudInfo.wkt = parentCloudInfo.wkt;
		cloudInfo.centerLat = parentCloudInfo.centerLat;
		cloudInfo.centerLon = parentCloudInfo.centerLon;
		cloudInfo.regionCode = parentCloudInfo.regionCode;
		cloudInfo.regionName = parentCloudInfo.regionName;
		ThreadUtil.runOnSubThreadS(new Runnable(){
			public void run() {	
				List<AnalyzeTypeTemporal> analyzeType = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> analyzeType_land = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> analyzeType_jbnt = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> analyzeType_plan = new ArrayList<AnalyzeTypeTemporal>();
				// The four temporal lists are fetched in turn, each only if the one before
				// succeeded, so the first failure skips the remaining fetches and the save.
				m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", analyzeType, strErr);	
				if(m_bResult == true)
				{
					m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", analyzeType_land, strErr);
					if(m_bResult == true)
					{
						m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", analyzeType_jbnt, strErr);
						if(m_bResult == true)
						{
							m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", analyzeType_plan, strErr);
							if(m_bResult == true)
							{
								
								// sbCheck holds four fixed analysis names joined by "、", which is
								// why getQueryTime(2) is counted four times.
								StringBuilder sbCheck = new StringBuilder();
								StringBuilder sbAllChoose = new StringBuilder();
								StringBuilder sb1 = new StringBuilder();
								
								sbCheck.append("审批备案分析");
								sbCheck.append("、");
								sbCheck.append("耕地等别分析");
								sbCheck.append("、");
								sbCheck.append("自然保护区分析");
								sbCheck.append("、");
								sbCheck.append("遥感影像分析");
								mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;
								
								String ygyx = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", analyzeType);
								String land = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", analyzeType_land);
								String jbnt = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", analyzeType_jbnt);
								String plan = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", analyzeType_plan);
								// Each non-empty part is followed by "、", in the order land,
								// imagery, farmland, plan. For example, land "A" and ygyx "B" with
								// the others empty give "A、B、", and the trim below leaves "A、B".
								if(TextUtils.isEmpty(land) == false)
								{
									sbAllChoose.append(land);
									sbAllChoose.append("、");
								}
								
								if(TextUtils.isEmpty(ygyx) == false)
								{
									sbAllChoose.append(ygyx);
									sbAllChoose.append("、");
								}
								
								if(TextUtils.isEmpty(jbnt) == false)
								{
									sbAllChoose.append(jbnt);
									sbAllChoose.append("、");
								}
								
								if(TextUtils.isEmpty(plan) == false)
								{
									sbAllChoose.append(plan);
									sbAllChoose.append("、");
								}
								if(sbAllChoose.length() > 0)
									sbAllChoose.deleteCharAt(sbAllChoose.length() - 1);
								
								// Each temporal entry adds getQueryTime(3); for example, 2+1+1+0
								// entries add four times that value.
								mNeedQueryTime += (analyzeType.size() + analyzeType_land.size() + analyzeType_jbnt.size() + analyzeType_plan.size()) * CloudUtil.getQueryTime(3);
								
								// The validation string is three fixed names joined by "|" and is
								// counted once with getQueryTime(4).
								String validate = String.format(Locale.getDefault(), "%s|%s|%s", 
										"基本农田保护", "基本农田分析", "地类分析");
								sb1.append(validate);
								mNeedQueryTime += CloudUtil.getQueryTime(4);
								
								cloudInfo.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, sbCheck.toString(), sbAllChoose.toString(), sb1.toString());
								StringBuilder sbChooseEx = new StringBuilder();
								cloudInfo.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, sbCheck.toString(), sbAllChoose.toString(), sb1.toString(), sbChooseEx);
								// Request time and Normal mode are set before serialising, so both
								// are part of the stored JSON.
								cloudInfo.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
								cloudInfo.mod = CloudMod.Normal.getValue();
								String jsonInfo = CloudUtil.changeNotArrayDateToJson(cloudInfo);
								// m_bResult now reflects the save itself.
								m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudInfo.id,cloudInfo.bh,jsonInfo, cloudInfo.centerLon, cloudInfo.centerLat, cloudInfo.parentId, CloudMod.valueOf(cloudInfo.mod), true,new StringBuffer(),new StringBuffer(),strErr);
							}
						}
					}
				}
				
				// The message is sent on every path, success or failure, and carries the child
				// record; only m_bResult and strErr show which happened.
				Message msg = new Message();
				msg.what = 2;
				msg.obj = cloudInfo;
				mHandler.sendMessage(msg);
			}
		});
	}

}
