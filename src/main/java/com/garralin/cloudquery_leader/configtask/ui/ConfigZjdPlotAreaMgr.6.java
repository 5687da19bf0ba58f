/*
 * Manages map vector layers for sketching and editing plot polygons: a working vertex list drawn
 * as vertex points, numbered labels, edge lines with length labels, a fill and an area label, plus
 * a keyed map of stored polygons that each carry their own graphics. A selected vertex is
 * described by selectIndex, selectMapPos, selectPoint and POINTIN, which tells whether it sits in
 * m_pointList or in the polygon under polygonKey. movePoint shifts that vertex, checks the result
 * with WyjzUtil.checkPolygonLegal, and then either rebuilds the affected graphics or puts the old
 * coordinate back. refreashGWMultiPolygons redraws every stored polygon onto the layers.
 * newAddAdvCloudInfo derives a child CloudService from an existing one, gathers analysis types on
 * a worker thread, registers the query and reports to mHandler.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ConfigZjdPlotAreaMgr extends BaseUIMgr {
	/**
	 * The two markers only need to differ from each other; POINTIN is compared against them to
	 * choose which vertex structure movePoint edits.
	 */
	private static int POINT_IN_POINTLIST=112;//点在默认绘制的列表中
	private static int POINT_IN_POLYGONS=111;//点在绘制多边形的列表中
	
	/**
	 * Starts at DEFAULT; movePoint changes nothing unless this equals one of the two markers
	 * above.
	 */
	private int POINTIN=DEFAULT;
	
	private Handler mHandler;
	/**
	 * Running estimate built up from CloudUtil.getQueryTime in newAddAdvCloudInfo; it is only
	 * added to here, never reset.
	 */
	private int mNeedQueryTime;
	
	private Projection m_proj;		
	// 矢量图层
	public LocalVectorDataSource m_vdsPoint = null, m_vdsLine = null;	// 点线图层	
	/**
	 * Holds fills, area labels and the stored polygons' delete markers.
	 */
	private LocalVectorDataSource m_vdsPolygon = null;	// 面图层		
	
	/**
	 * Vertices are kept unprojected and pass through PubDef.getPosOnMapFrom84 before they become
	 * map points.
	 */
	private ArrayList<MapPos> m_pointList = null;	// 顶点坐标列表

	private PointStyle pointStyle;//默认点样式
	private PointStyle lastPointStyle;//最后一点样式
	private PolygonStyle polygonStyle;//面样式
	private LineStyle lineStyle;//线样式
	private Map<String, GWMultiPolygon> polygons;//绘制多边形
	
	private String polygonKey;//被点击多边的key
	private MapPos selectMapPos;//被点击点的经纬度
	/**
	 * -1 means no selection; otherwise it indexes m_pointList, m_tps and m_points, or the selected
	 * stored polygon's position and point lists.
	 */
	private int selectIndex=-1;//被点击点的位置编号
	private Point selectPoint;//被点击点对象
	private PointStyle selectPointStyle;//被点击点样式
	
	/**
	 * m_lines and m_texts are filled in step, one length label per edge.
	 */
	private ArrayList<Line> m_lines = null;	// 线列表
	private ArrayList<Text> m_texts = null;	// 标注列表
	/**
	 * Indexed like m_pointList, with label numbers starting at 1, but it may be shorter than the
	 * vertex list.
	 */
	private ArrayList<Text> m_tps = null;	// 点标注列表
	private ArrayList<Point> m_points = null;	// 点图标列表
	private Polygon m_polygon = null;		// 面
	private Text m_text = null;	// 面的面积标注			
	/**
	 * Written by the worker thread in newAddAdvCloudInfo; strErr is passed to every logic call and
	 * is never cleared here.
	 */
	private boolean m_bResult = false;
	StringBuffer strErr = new StringBuffer();

	
	/**
	 * Moves the selected vertex one step in the direction given by index and redraws whichever
	 * structure POINTIN names.
	 */
	private void movePoint(int index){
		// With no complete selection there is nothing to move, so only the hint toast is shown,
		// posted through ThreadUtil.runOnUiThread.
		if(this.selectIndex==-1||this.selectMapPos==null||this.selectPoint==null){
			ThreadUtil.runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
				}
			});
			return;
		}
		double lng;
		double lat;
		// Height is carried over unchanged, whatever the direction.
		double z = this.selectMapPos.getZ();
		// 1 moves north, 2 south, 3 west, 4 east, each by NewCloudMgr's 0.1 step. The east/west
		// step takes the current latitude as input. Any other index keeps the position but still
		// redraws the point.
		switch (index) {
		case 1:
			lng = this.selectMapPos.getX();
			lat = this.selectMapPos.getY()+NewCloudMgr.getMoveLat(0.1);
			break;
		case 2:
			lng = this.selectMapPos.getX();
			lat = this.selectMapPos.getY()-NewCloudMgr.getMoveLat(0.1);
			break;
		case 3:
			lng = this.selectMapPos.getX()-NewCloudMgr.getMoveLng(this.selectMapPos.getY(),0.1);
			lat = this.selectMapPos.getY();
			break;
		case 4:
			lng = this.selectMapPos.getX()+NewCloudMgr.getMoveLng(this.selectMapPos.getY(),0.1);
			lat = this.selectMapPos.getY();
			break;
		default:
			lng = this.selectMapPos.getX();
			lat = this.selectMapPos.getY();
			break;
		}

		if(POINTIN==POINT_IN_POINTLIST){
			MapPos movePoint = new MapPos(lng,lat,z);
			// The vertex is replaced in place so that every index stays valid before the legality
			// check runs on the whole list.
			this.m_pointList.remove(selectIndex);
			this.m_pointList.add(selectIndex, movePoint);
			boolean bRlt = WyjzUtil.checkPolygonLegal(this.m_pointList);
			if(bRlt){
				// selectMapPos is updated only on success, so the failure branch can still use it
				// to restore the old vertex.
				this.selectMapPos = movePoint;
				// The number label is swapped only when one exists for this index.
				if(this.selectIndex<this.m_tps.size()){
					this.m_vdsLine.remove(this.m_tps.get(selectIndex));
					this.m_tps.remove(selectIndex);
					this.m_tps.add(selectIndex,getTextPoint(movePoint,selectIndex+1));
					this.m_vdsLine.add(this.m_tps.get(selectIndex));
				}
				
				// Old fill, area label, edges and edge labels are taken off the layers before new
				// ones are built, so no stale geometry remains.
				if(this.m_polygon != null){
					this.m_vdsPolygon.remove(m_polygon);
				}					

				if(this.m_text != null){
					this.m_vdsPolygon.remove(m_text);
				}
				
				if (this.m_lines != null && this.m_lines.size() > 0) {
					for (Line ln : m_lines) {
						this.m_vdsLine.remove(ln);
					}
				}
				
				if (this.m_texts != null && this.m_texts.size() > 0) {
					for (Text tx : m_texts) {
						this.m_vdsLine.remove(tx);
					}
				}				
										
				// The point is rebuilt at the new position with the selected style, keeping
				// m_points parallel to m_pointList.
				this.m_vdsPoint.remove(selectPoint);
				this.m_points.remove(selectIndex);
				this.selectPoint = new Point(PubDef.getPosOnMapFrom84(this.m_proj, selectMapPos), selectPointStyle);
				this.m_vdsPoint.add(selectPoint);
				this.m_points.add(selectIndex, selectPoint);

				// Consecutive edges: with 4 vertices, i runs 0 to 2 and draws 3 edges, each with a
				// length label.
				if (this.m_pointList.size() >= 2) {
					this.m_lines.clear();					
					this.m_texts.clear();	
					
					for (int i = 0; i < this.m_pointList.size() - 1; i++) {	    	
						Line ln = (Line) MapUtil.getLine(this.m_proj, this.m_pointList.get(i), this.m_pointList.get(i + 1), this.lineStyle);
						Text tx = this.getText(this.m_pointList.get(i),this.m_pointList.get(i + 1));
						// Lines attach to terrain only when the main activity reports map type 3.
						if(((MainActivity) this.mContext).getCurMapType()==3){
							ln.attachTerrain(true);
						}else{					
							ln.attachTerrain(false);
						}
						
						this.m_lines.add(ln);
						this.m_texts.add(tx);		    	
						this.m_vdsLine.add(ln);
						this.m_vdsLine.add(tx);					
					}												
					
				}
				
				// The closing edge from the last vertex back to the first; with 4 vertices this
				// makes the 4th edge.
				if (this.m_pointList.size() >= 3) {
					Line ln = (Line) MapUtil.getLine(this.m_proj, this.m_pointList.get(0), this.m_pointList.get(this.m_pointList.size()-1), this.lineStyle);
					Text tx = this.getText(this.m_pointList.get(0),this.m_pointList.get(this.m_pointList.size()-1));
					if(((MainActivity) this.mContext).getCurMapType()==3){
						ln.attachTerrain(true);
					}else{					
						ln.attachTerrain(false);
					}
					
					this.m_lines.add(ln);	
					this.m_texts.add(tx);	
					this.m_vdsLine.add(ln);	
					this.m_vdsLine.add(tx);
				}
				
				// A fill and an area label need at least 3 vertices; below that, only points and
				// open edges show.
				if(this.m_pointList.size() >= 3){
					this.m_polygon = MapUtil.getPolygon(this.m_proj, this.m_pointList, this.polygonStyle);
					if(this.m_polygon != null){
						this.m_vdsPolygon.add(m_polygon);
					}
					this.addTextOverlay();

				}
			}else{
				ThreadUtil.runOnUiThread(new Runnable() {			
					@Override
					public void run() {
						ToastUtil.showMsg(mContext, "绘制的多边形不合法");						
					}
				});
				
				// The illegal position is swapped back for the unchanged selectMapPos, leaving
				// every graphic as it was.
				this.m_pointList.remove(selectIndex);
				this.m_pointList.add(selectIndex, this.selectMapPos);
			}
			
		}else if(POINTIN==POINT_IN_POLYGONS){
			MapPos movePoint = new MapPos(lng,lat,z);
			// If polygonKey maps to nothing, nothing happens and no message is shown.
			GWMultiPolygon poly =polygons.get(this.polygonKey);	
			if(poly != null){
				// The move is applied to the list returned by getPosList, then checked the same
				// way as the working list.
				List<MapPos> plist = poly.getPosList();
				plist.remove(selectIndex);
				plist.add(selectIndex, movePoint);
				boolean bRlt = WyjzUtil.checkPolygonLegal(plist);
				if(bRlt){												
					// Removes every graphic this polygon has drawn, so the rebuild below does not
					// leave duplicates behind.
					this.m_vdsPolygon.remove(poly.getDelelteMarker());
					this.m_vdsPolygon.remove(poly.getPolygon());
					this.m_vdsPolygon.remove(poly.getAreaTx());

					for (Text tx : poly.getTexts()) {
						this.m_vdsLine.remove(tx);
					}
					for (Line ln : poly.getLines()) {
						this.m_vdsLine.remove(ln);
					}										

					this.selectMapPos = movePoint;	
					this.m_vdsPoint.remove(selectPoint);
					poly.getPoints().remove(selectIndex);					
					this.selectPoint = new Point(PubDef.getPosOnMapFrom84(this.m_proj, selectMapPos), selectPointStyle);					
					this.m_vdsPoint.add(selectPoint);
					poly.getPoints().add(selectIndex, selectPoint);
				
					// The fill and area label are rebuilt from the edited positions; the delete
					// marker is added again after them.
					poly.polygon = MapUtil.getPolygon(this.m_proj, poly.getPosList(), this.polygonStyle);									
					poly.areaTx = this.getTextOverlay(poly.getPosList());
					this.m_vdsPolygon.add(poly.getPolygon());
					this.m_vdsPolygon.add(poly.getAreaTx());
					this.m_vdsPolygon.add(poly.getDelelteMarker());

					List<Line> lines = new ArrayList<Line>();
					List<Text> texts = new ArrayList<Text>();
					// Edges here join consecutive vertices only, each with its length label.
					if (poly.getPosList().size() >= 2) {
						for (int i = 0; i < poly.getPosList().size() - 1; i++) {	    	
							Line ln = (Line) MapUtil.getLine(this.m_proj, poly.getPosList().get(i), poly.getPosList().get(i+1), this.lineStyle);
							Text tx = this.getText(poly.getPosList().get(i), poly.getPosList().get(i+1));
							texts.add(tx);
							if(((MainActivity) this.mContext).getCurMapType()==3){
								ln.attachTerrain(true);
							}else{					
								ln.attachTerrain(false);
							}
							
							lines.add(ln);						    					    				
						}
					}					
					poly.lines = lines;
					poly.texts = texts;
					for (Text tx : poly.getTexts()) {
						this.m_vdsLine.add(tx);
					}
					
					for (Line ln : poly.getLines()) {
						this.m_vdsLine.add(ln);
					}
					
				}else{
					ThreadUtil.runOnUiThread(new Runnable() {			
						@Override
						public void run() {
							ToastUtil.showMsg(mContext, "绘制的多边形不合法");						
						}
					});
					
					// Restores the old coordinate from selectMapPos, which has not been changed in
					// this branch.
					plist.remove(selectIndex);
					plist.add(selectIndex, this.selectMapPos);
				}
			}
			
			
		}		
	}
	
	/**
	 * Builds a child CloudService linked to service by parentId, then does the network part on a
	 * worker thread.
	 */
	private void newAddAdvCloudInfo(CloudService service){
		 CloudService cloudService = new CloudService();
	     // Only pads get a fixed picture size; other devices keep CloudService's defaults.
	     if (PhoneUtil.isPad(this.mContext)) {
	         cloudService.picWidth = 530;
	         cloudService.picHeight = 426;
	     }
	     // Geometry, area, shape and region are copied from the source, while the id is a fresh
	     // UUID.
	     cloudService.isCoorTrans = 1;
	     cloudService.id = UUID.randomUUID().toString();
	     cloudService.missionId = service.missionId;
	     cloudService.parentId = service.id;
	     cloudService.type = service.type;
	     cloudService.mj = service.mj;
	     cloudService.radius = service.radius;
	     cloudService.shape = service.shape;
	     cloudService.wkt = service.wkt;
	     cloudService.centerLat = service.centerLat;
	     cloudService.centerLon = service.centerLon;
	     cloudService.regionCode = service.regionCode;
	     cloudService.regionName = service.regionName;
	     ThreadUtil.runOnSubThreadS(new Runnable() {
	         @Override
	         public void run() {
	             // 分析类型获取

	             List<AnalyzeTypeTemporal> remoteList = new ArrayList<AnalyzeTypeTemporal>();
	             List<AnalyzeTypeTemporal> landList = new ArrayList<AnalyzeTypeTemporal>();
	             List<AnalyzeTypeTemporal> agropaList = new ArrayList<AnalyzeTypeTemporal>();
	             List<AnalyzeTypeTemporal> planList = new ArrayList<AnalyzeTypeTemporal>();
	             // The four lookups are chained: the first failure leaves m_bResult false and
	             // skips every later step, but the message is still sent.
	             m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
	                     "遥感影像分析", remoteList, strErr);
	             if (m_bResult) {
	                 m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
	                         "地类分析", landList, strErr);
	             }
	             if (m_bResult) {
	                 m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
	                         "基本农田分析", agropaList, strErr);
	             }
	             if (m_bResult) {
	                 m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
	                         "规划分析", planList, strErr);
	             }
	             StringBuilder disString = new StringBuilder();
	             StringBuilder chooseString = new StringBuilder();
	             StringBuilder exchangeString = new StringBuilder();
	             if(m_bResult){
	                 // Four fixed display types joined by "、", which is why the estimate below
	                 // adds getQueryTime(2) four times.
	                 disString.append("审批备案分析");
	                 disString.append("、");
	                 disString.append("耕地等别分析");
	                 disString.append("、");
	                 disString.append("自然保护区分析");
	                 disString.append("、");
	                 disString.append("遥感影像分析");

	                 mNeedQueryTime += (CloudUtil.getQueryTime(2) * 4);

	                 String remoteString = CloudUtil.getAnalyzeTypeTemporalStr(
	                         "遥感影像分析", remoteList);
	                 String landString = CloudUtil.getAnalyzeTypeTemporalStr(
	                         "地类分析", landList);
	                 String agropaString = CloudUtil.getAnalyzeTypeTemporalStr(
	                         "基本农田分析", agropaList);
	                 String planString = CloudUtil.getAnalyzeTypeTemporalStr(
	                         "规划分析", planList);
	                 
	                 // Order is land, remote, farmland, plan; each non-empty part gets a trailing
	                 // "、". With land "A" and plan "B" the result is "A、B、".
	                 if(!TextUtils.isEmpty(landString)){
	                     chooseString.append(landString);
	                     chooseString.append("、");
	                 }

	                 if(!TextUtils.isEmpty(remoteString)){
	                     chooseString.append(remoteString);
	                     chooseString.append("、");
	                 }

	                 if(!TextUtils.isEmpty(agropaString)){
	                     chooseString.append(agropaString);
	                     chooseString.append("、");
	                 }

	                 if(!TextUtils.isEmpty(planString)){
	                     chooseString.append(planString);
	                     chooseString.append("、");
	                 }
	                 // Drops the final separator, so "A、B、" becomes "A、B"; an empty builder is
	                 // left alone.
	                 if(chooseString.length()>0){
	                     chooseString.deleteCharAt(chooseString.length()-1);
	                 }

	                 // Costs one getQueryTime(3) per remote and land entry: 2 remote and 3 land
	                 // entries add 5 times that value.
	                 mNeedQueryTime += (CloudUtil.getQueryTime(3) * (remoteList
	                         .size() + landList.size()));

	                 // Three "|"-separated fields; together with the strings above, they feed both
	                 // the display JSON and the exchange form.
	                 exchangeString.append(String.format(Locale.getDefault(),
	                         "%s|%s|%s", "基本农田保护", "基本农田分析", "地类分析"));
	                 mNeedQueryTime += CloudUtil.getQueryTime(4);

	                 cloudService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(
	                         mContext,null,disString.toString(),chooseString.toString(),exchangeString.toString());

	                 StringBuilder resultString = new StringBuilder();
	                 cloudService.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(
	                         null,disString.toString(),chooseString.toString(),exchangeString.toString(),resultString);
	             
	                 // Request time and Gallery mode are set before the service is serialized, so
	                 // both end up in cloudString.
	                 cloudService.requestTime = Constant.SDF_REQUESTTIME_DB
	                         .format(new Date());
	                 cloudService.mod= CloudMod.Gallery.getValue();
	                 String cloudString = CloudUtil
	                         .changeNotArrayDateToJson(cloudService);

	                 // Registering the query overwrites m_bResult, so it reports the last step
	                 // that ran.
	                 m_bResult = mApp.getSurveyLogic().addNewCloudQuery(
	                         cloudService.id, cloudService.bh, cloudString,
	                         cloudService.centerLon, cloudService.centerLat,
	                         cloudService.parentId, CloudMod.valueOf(cloudService.mod), true,
	                         new StringBuffer(), new StringBuffer(), strErr);
	             }

	             // what=2 carries cloudService whether or not the steps succeeded; the outcome
	             // stays in m_bResult and strErr.
	             Message msg = new Message();
	             msg.what = 2;
	             msg.obj = cloudService;
	             mHandler.sendMessage(msg);
	         }
	     });
	}
	
	/**
	 * Only adds graphics, so any earlier graphics of poly must already be off the layers, or they
	 * will be drawn twice.
	 */
	private void refreashGWMultiPolgyon(GWMultiPolygon poly){
		if(poly != null){
			poly.polygon = MapUtil.getPolygon(this.m_proj, poly.getPosList(), this.polygonStyle);									
			poly.areaTx = this.getTextOverlay(poly.getPosList());
			this.m_vdsPolygon.add(poly.getPolygon());
			this.m_vdsPolygon.add(poly.getAreaTx());
			this.m_vdsPolygon.add(poly.getDelelteMarker());

			List<Line> lines = new ArrayList<Line>();
			List<Text> texts = new ArrayList<Text>();
			List<MapPos> posList = poly.getPosList();
			// As in movePoint's stored-polygon branch, edges join consecutive positions only and
			// each gets a length label.
			if (posList.size() >= 2) {
				for (int i = 0; i < posList.size() - 1; i++) {	    	
					Line ln = (Line) MapUtil.getLine(this.m_proj, posList.get(i), posList.get(i+1), this.lineStyle);
	    			Text tx = this.getText(posList.get(i), posList.get(i+1));
					if(((MainActivity) this.mContext).getCurMapType()==3){
						ln.attachTerrain(true);
					}else{					
						ln.attachTerrain(false);
					}
					
					lines.add(ln);						    					    
					texts.add(tx);
				}
			}			
			
			poly.lines = lines;
			poly.texts = texts;
			for (Line ln : poly.getLines()) {
	    		this.m_vdsLine.add(ln);
	    	}															
	    	for (Text tx : poly.getTexts()) {
	    		this.m_vdsLine.add(tx);
	    	}		
	    	
	    	List<Point> pointls = new ArrayList<Point>();
	    	for (int i = 0; i < posList.size(); i++) {
	    		Point pt =null;
	    		// In the selected polygon, the selected vertex wins; otherwise the last vertex
	    		// takes lastPointStyle. With 4 vertices and selectIndex 1, vertex 1 is selected,
	    		// vertex 3 is last, and 0 and 2 are plain.
	    		if(this.POINTIN==POINT_IN_POLYGONS&&this.polygons.get(this.polygonKey)==poly){
	    			if(this.selectIndex==i){
	    				pt = new Point(PubDef.getPosOnMapFrom84(this.m_proj, posList.get(i)), this.selectPointStyle);
	    			}else{
	    				pt = new Point(PubDef.getPosOnMapFrom84(this.m_proj, posList.get(i)), (i==posList.size()-1)?this.lastPointStyle:this.pointStyle);
	    			}
	    		}else{
	    			pt = new Point(PubDef.getPosOnMapFrom84(this.m_proj, posList.get(i)), (i==posList.size()-1)?this.lastPointStyle:this.pointStyle);
	    		}
	    				    								
	    		pointls.add(pt);				    		
	    	}											    	
			// Replaces the polygon's point list, so indexes line up with posList for later
			// selection and moves.
			poly.points = pointls  ;
			for (Point pt : poly.getPoints()) {
				this.m_vdsPoint.add(pt);
			}
			
			
		}
	}
	
	/**
	 * Redraws each stored polygon in turn; a null map is ignored.
	 */
	private void refreashGWMultiPolygons(Map<String,GWMultiPolygon> polygons){
		if(polygons != null){
			for (String key : polygons.keySet()) {
		    	GWMultiPolygon poly = polygons.get(key);
		    	this.refreashGWMultiPolgyon(poly);
		    }
		}
	} 

}
