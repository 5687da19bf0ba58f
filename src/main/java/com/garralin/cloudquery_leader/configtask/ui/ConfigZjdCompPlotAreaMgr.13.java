/*
 * Manages drawing and editing composite plots on the map, extending the base plot-area manager
 * with typed coordinate entry, vertex checks and vertex nudging. Typed coordinates are parsed into
 * positions and sent one by one through clickMap. After each call the isCover and isIllegal flags
 * decide whether input stops. Candidate vertices are checked against an existing polygon or an
 * outer ring with GeoCheckUtil, converting WGS84 positions to map coordinates through m_proj. A
 * selected vertex (selectPosIndex, selectMapPos, selectPoint) is nudged in small geographic steps
 * while a direction button is held. A cloud analysis request is built on a worker thread and
 * handed to mHandler.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.InputCoorFragment;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Point;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr{

	/**
	 * Read after each clickMap call in inputCoor to stop feeding points, and read again 500 ms
	 * after the dialog closes to choose a toast.
	 */
	private boolean isIllegal;

	private boolean isCover;

	/**
	 * Key into polygons used by movePoint, only when POINTIN equals POINT_IN_POLYGONS.
	 */
	private String polygonKey;

	private static int POINT_IN_POLYGONS = 111;

	private MapPos selectMapPos;

	/**
	 * -1 means no vertex is selected; movePoint refuses to move anything while it is -1.
	 */
	private int selectPosIndex = -1;

	private Map<String, GWMultiPolygon> polygons;

	private Point selectPoint;

	private ImageView iv_adjust_point;

	private ImageView iv_adjust_whole;

	private ImageView iv_adjust_len;

	private ImageView iv_adjust_angle;

	private ImageView iv_rotate_whole;

	/**
	 * Starts null, but inputCoor calls size() on it after clickMap, so it has to be assigned
	 * before any coordinates are entered.
	 */
	private ArrayList<MapPos> m_pointList = null;

	/**
	 * m_bResult and strErr are written from the worker thread in newAddAdvCloudInfo; strErr keeps
	 * appending error text across calls and nothing here clears it.
	 */
	private boolean m_bResult = false;

	StringBuffer strErr = new StringBuffer();

	private int POINTIN = DEFAULT;

	private Handler mHandler;

	/**
	 * Grows with each request; for example, two imagery titles and three land-type titles add
	 * 4*getQueryTime(2) + 5*getQueryTime(3) + getQueryTime(4).
	 */
	private int mNeedQueryTime;

	/**
	 * Projection used by every PubDef conversion between WGS84 positions and map positions.
	 */
	private Projection m_proj;


    /**
     * @Description:输入坐标打点
     */
	private void inputCoor() {
		// The cast requires mContext to be a FragmentActivity.
		FragmentManager fragmentManager=((FragmentActivity)mContext).getSupportFragmentManager();
		InputCoorFragment fragemnt=new InputCoorFragment();
		fragemnt.setContext(mContext);
		fragemnt.show(fragmentManager,"");
		fragemnt.setOnDrawClickListener(new InputCoorFragment.OnDrawClickListener() {
			@Override
			public void onDrawClicked(String coor) {
				//支持以分号分隔的多地块坐标
				String[] coorArray = coor.split(";|；");
				if (coorArray.length > 1) {
					//多地块地址
					outer:
					for (int k = 0; k < coorArray.length; k++) {
						List<MapPos> posList=new ArrayList<>();
						// A chunk that fails to parse returns with the dialog still open; plots
						// saved from earlier chunks stay saved.
						if (!formatCoor(coorArray[k], posList)) {
							return;
						}
						for(int i=0;i<posList.size();i++) {
							clickMap(posList.get(i), false);
							if(isCover||isIllegal){
								// Leaves every remaining chunk and skips savePolygon for the
								// current one, then falls through to dismiss and the delayed
								// toast.
								break outer;
							}
						}
						if(m_pointList.size() > 0) {
							zoomToBound(m_pointList);
						}
						//多地块输入，需要数据合法才往下进行
						if (!checkIsPolygon()) {
							// If the last chunk is not a valid polygon, the loop breaks so the
							// dialog still closes. An invalid earlier chunk returns and leaves it
							// open; with three chunks and a bad second one, only the first is
							// saved.
							if (k == coorArray.length - 1) {
								break;
							}
							return;
						}
						// Each valid chunk is saved before the next chunk's points are clicked in.
						savePolygon();
					}

				} else {
					List<MapPos> posList=new ArrayList<>();
					if (!formatCoor(coor, posList)) {
						return;
					}
					for(int i=0;i<posList.size();i++) {
						clickMap(posList.get(i), false);
						// Only isIllegal stops this loop; an overlap keeps adding points, though
						// the overlap toast is still shown later.
						if(isIllegal){
							break;
						}
					}
					if(m_pointList.size() > 0) {
						zoomToBound(m_pointList);
					}
				}
				fragemnt.dismiss();
				// The flags are read when the runnable runs, 500 ms after dismissal, not when it
				// is posted.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(isCover){
							ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形相交");
						}
						if(isIllegal){
							ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
						}
					}
				},500);
			}
		});

	}

	/**
	 * @Description: 微调模式
	 * @Param: []
	 * @return: boolean
	 */
	private boolean isAdusting() {
		// True while any of the five fine-adjust buttons is selected.
		return iv_adjust_point.isSelected() || iv_adjust_len.isSelected() || iv_adjust_angle.isSelected() || iv_adjust_whole.isSelected() || iv_rotate_whole.isSelected();
	}

	/**
	 * Returns true when any argument or the polygon shape is missing. A point inside the existing
	 * polygon is rejected. Otherwise the current points plus the new one are checked with
	 * GeoCheckUtil, a check skipped when posList is null or empty.
	 */
	private boolean isNewPosLegal(MapPos newPos, GWMultiPolygon polygon, List<MapPos> posList) {
		if (newPos != null && polygon != null && polygon.getPolygon() != null) {
			if (polygon.getPolygon().pointInsidePolygon(PubDef.getPosOnMapFrom84(m_proj,newPos))) {
				//点在多边形内部
				return false;
			}
			if(posList != null && posList.size() > 0){
				List<MapPos> targetList = new ArrayList<>();
				targetList.addAll(posList);
				targetList.add(newPos);
				if(!GeoCheckUtil.isLegal(polygon,targetList)){
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Builds the candidate ring with the vertex at selectIndex replaced; for [A,B,C] and index 1
	 * it checks [A,new,C]. An index outside the list leaves the ring unchanged.
	 */
	private boolean isUpdatePosLegal(int selectIndex, MapPos newPos,GWMultiPolygon polygon, List<MapPos> posList) {
		if (newPos == null || polygon == null || polygon.getPolygon() == null) {
			return true;
		}
		if (polygon.getPolygon().pointInsidePolygon(PubDef.getPosOnMapFrom84(m_proj,newPos))) {
			//点在多边形内部
			return false;
		}
		if(posList == null || posList.size() <= 0){
			return true;
		}
		List<MapPos> targetList = new ArrayList<>();
		for(int i = 0; i < posList.size(); i++){
			if(i == selectIndex){
				targetList.add(newPos);
			}else{
				targetList.add(posList.get(i));
			}
		}
		return GeoCheckUtil.isLegal(polygon,targetList);
	}

	/**
	 * Same replacement as the other overload, but with no inside-point test, and the ring is
	 * checked against outList instead of a polygon.
	 */
	private boolean isUpdatePosLegal(int selectIndex, MapPos newPos, List<MapPos> outList, List<MapPos> posList) {
		if(newPos == null || CollectionUtil.isEmpty(posList)){
			return true;
		}
		List<MapPos> targetList = new ArrayList<>();
		for(int i = 0; i < posList.size(); i++){
			if(i == selectIndex){
				targetList.add(newPos);
			}else{
				targetList.add(posList.get(i));
			}
		}
		return GeoCheckUtil.isLegal(outList,targetList);
	}

	private MyLocationOverlay myLocationOverlay;
	/**
	 * @Description: 定位
	 * @Param: []
	 * @return: void
	 */
	private void locate(){
		// Fetched lazily from the application and kept for later calls.
		if(myLocationOverlay == null){
			myLocationOverlay = mApp.getMyLocationOverlay();
		}
		//有定位信息，有定位时间即可
		GeoPoint geoPoint = myLocationOverlay.getMyLocation();
		// A zero latitude or longitude counts as no fix; the account centre is then used, and only
		// if both its coordinates are strictly positive.
		if (geoPoint == null || geoPoint.getLatitudeE6() == 0 || geoPoint.getLongitudeE6() == 0) {
			if (mApp.getMyAccount() == null ||
					!(mApp.getMyAccount().dCenterLon > 0.f
							&& mApp.getMyAccount().dCenterLat > 0.f)) {
				return;
			}
			if (!mApp.is_gcj02) {
				// Degrees become E6 integers by truncating, so 30.5 becomes 30500000.
				geoPoint = new GeoPoint((int)(mApp.getMyAccount().dCenterLat * 1E06), (int)(mApp.getMyAccount().dCenterLon * 1E06));
			}else{
				geoPoint = new GeoPoint((int)(mApp.getMyAccount().dCenterLat * 1E06), (int)(mApp.getMyAccount().dCenterLon * 1E06));
				// The fallback centre gets the same GCJ-02 conversion as a live fix.
				geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
			}
		} else {
			if (mApp.is_gcj02) {
				geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
			}
			// A fix older than 60 seconds only raises a toast; the map is still focused on it.
			if (System.currentTimeMillis() - myLocationOverlay.getLastLocationTime() > 60*1000) {
				ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
			}
		}
		((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj,geoPoint), 0.5f);
	}


	/**
	 * @Description: 移动点的位置
	 * @Param: [direction]
	 * @return: void
	 */
	private void movePoint(int direction){
		if(selectPosIndex == -1 || selectMapPos == null || selectPoint == null){
			// The toast is posted through runOnUiThread.
			ThreadUtil.runOnUiThread(()-> ToastUtil.showMsgInCenterLong(mContext,"选中勾绘点进行调整"));
			return;
		}
		double x = selectMapPos.getX();
		double y = selectMapPos.getY();
		double z = selectMapPos.getZ();
		// Directions are 1 up, 2 down, 3 left and 4 right. Any other value leaves the coordinates
		// unchanged but still goes through updatePos. The longitude step also takes the current y.
		switch (direction){
			case 1:{
				//上
				y = selectMapPos.getY() + NewCloudMgr.getMoveLat(0.1);
			}
			break;
			case 2:{
				//下
				y = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
			}
			break;
			case 3:{
				//左
				x = selectMapPos.getX() - NewCloudMgr.getMoveLng(selectMapPos.getY(),0.1);
			}
			break;
			case 4:{
				//右
				x = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getY(),0.1);
			}
			break;
		}
		// Altitude is carried over unchanged.
		MapPos mapPos = new MapPos(x,y,z);
		updatePos(selectPosIndex,mapPos);
		// Storing the moved position makes repeated calls accumulate, one step of 0.1 per call.
		selectMapPos = mapPos;
		if(POINTIN == POINT_IN_POLYGONS){
			// Resets the shape type of the polygon stored under polygonKey to 0 after a move.
			polygons.get(polygonKey).setShapeType(0);
		}
	}

	/**
	 * Shifts each position by a screen offset in pixels. Each one goes WGS84 to map to screen,
	 * gets the offset added, then goes back. The list is changed in place, so offsetX of 10 moves
	 * every vertex 10 pixels right at the current zoom.
	 */
	private void movePoses(List<MapPos> list, float offsetX, float offsetY){
		for(int i = 0; i < list.size(); i++){
			MapPos pos = list.get(i);
			ScreenPos screenPos = ((MainActivity) mContext).getMapView().mapToScreen(PubDef.getPosOnMapFrom84(m_proj,pos));
			ScreenPos newPos = new ScreenPos(screenPos.getX() + offsetX, screenPos.getY() + offsetY);
			MapPos newMapPos = ((MainActivity) mContext).getMapView().screenToMap(newPos);
			newMapPos = PubDef.getPos84FromPosOnMap(m_proj,newMapPos);
			list.set(i,newMapPos);
		}
	}

	/**
	 * @Description: 新增一个分析请求
	 * @Param: [zjdQueryInfo]
	 * @return: void
	 */
	private void newAddAdvCloudInfo(CloudService zjdQueryInfo){
		// The new request copies geometry, region and type from zjdQueryInfo, takes its id as
		// parentId, and gets a fresh UUID.
		CloudService cloudService = new CloudService();
		if(PhoneUtil.isPad(mContext)){
			cloudService.picWidth = 530;
			cloudService.picHeight = 426;
		}
		cloudService.isCoorTrans = 1;
		cloudService.id = UUID.randomUUID().toString();
		cloudService.missionId = zjdQueryInfo.missionId;
		cloudService.parentId = zjdQueryInfo.id;
		cloudService.type = zjdQueryInfo.type;
		cloudService.mj = zjdQueryInfo.mj;
		cloudService.radius = zjdQueryInfo.radius;
		cloudService.shape = zjdQueryInfo.shape;
		cloudService.wkt = zjdQueryInfo.wkt;
		cloudService.centerLat = zjdQueryInfo.centerLat;
		cloudService.centerLon = zjdQueryInfo.centerLon;
		cloudService.regionCode = zjdQueryInfo.regionCode;
		cloudService.regionName =  zjdQueryInfo.regionName;
		// The four temporal lookups are chained. The first failure skips building and storing the
		// request, but the message below is still sent.
		ThreadUtil.runOnSubThreadS(() -> {
			List<AnalyzeTypeTemporal> gdfxTitle = new ArrayList<>();
			List<AnalyzeTypeTemporal> dlfxTitle = new ArrayList<>();
			ArrayList<AnalyzeTypeTemporal> rcgtbgTitle = new ArrayList<>();
			ArrayList<AnalyzeTypeTemporal> ghfxTitle = new ArrayList<>();
			m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", gdfxTitle, strErr);
			if (m_bResult) {
				m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", dlfxTitle, strErr);
				if (m_bResult) {
					m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", rcgtbgTitle, strErr);
					if (m_bResult) {
						m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", ghfxTitle, strErr);
						if (m_bResult) {
							// Fixed list of analysis names, joined with the 、 separator.
							StringBuilder allString = new StringBuilder().append("审批备案分析").append("、").append("耕地等别分析").append("、").append("自然保护区分析").append("、").append("遥感影像分析");
							mNeedQueryTime = mNeedQueryTime + CloudUtil.getQueryTime(2) * 4;
							String gdfxStr = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", gdfxTitle);
							String dlfxStr = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", dlfxTitle);
							String rcgtFxStr = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", rcgtbgTitle);
							String ghfxStr = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", ghfxTitle);
							StringBuilder normalString = new StringBuilder();
							if (!TextUtils.isEmpty(dlfxStr)) {
								normalString.append(dlfxStr).append("、");
							}
							if (!TextUtils.isEmpty(gdfxStr)) {
								normalString.append(gdfxStr).append("、");
							}
							if (!TextUtils.isEmpty(rcgtFxStr)) {
								normalString.append(rcgtFxStr).append("、");
							}
							if (!TextUtils.isEmpty(ghfxStr)) {
								normalString.append(ghfxStr).append("、");
							}
							if (normalString.length() > 0) {
								// Drops the trailing separator left by the last appended title.
								normalString.deleteCharAt(normalString.length() - 1);
							}
							mNeedQueryTime = mNeedQueryTime + (gdfxTitle.size() + dlfxTitle.size()) * CloudUtil.getQueryTime(3);
							StringBuilder combine = new StringBuilder();
							// Builds the single combined entry "基本农田保护|基本农田分析|地类分析".
							String combindStr = String.format(Locale.getDefault(), "%s|%s|%s", "基本农田保护","基本农田分析","地类分析");
							combine.append(combindStr);
							mNeedQueryTime = mNeedQueryTime + CloudUtil.getQueryTime(4);
							cloudService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, allString.toString(), normalString.toString(), combine.toString());
							StringBuilder queryAfter = new StringBuilder();
							cloudService.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, allString.toString(), normalString.toString(), combine.toString(), queryAfter);
							cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
							cloudService.mod = CloudMod.Gallery.getValue();
							String content = CloudUtil.changeNotArrayDateToJson(cloudService);
							m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.bh, content, cloudService.centerLon, cloudService.centerLat, cloudService.parentId, CloudMod.valueOf(cloudService.mod), true, new StringBuffer(), new StringBuffer(), strErr);
						}
					}
				}
			}
			// Sent whether or not the query succeeded; the request object goes along as obj.
			Message message = new Message();
			message.what = 2;
			message.obj = cloudService;
			mHandler.sendMessage(message);
		});
	}


	/**
	 * Implements press-and-hold: ACTION_DOWN moves once and selects the button, and ACTION_UP or
	 * ACTION_CANCEL deselects it. Returning true for every event consumes ACTION_DOWN, which
	 * Android requires before it delivers the later move and up events.
	 */
	private boolean onTouchMove(View v,MotionEvent event,int id){
		long downTime = event.getDownTime();
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				//首次点击操作数据
				movePoint(id);
				if(!v.isSelected()){
					v.setSelected(true);
				}

				break;
			case MotionEvent.ACTION_MOVE://数据改变，会一直连续调用该方法
				// 屏幕长按时间
				long spaceTime = event.getEventTime() - downTime;
				// A move event arriving 600 ms after the press moves the point again; one at 300
				// ms is ignored, so held buttons repeat on every move event after half a second.
				if (spaceTime > 500) {
					movePoint(id);
				}
				break;
			case MotionEvent.ACTION_UP:// 鼠标事件已经结束，传统上为鼠表抬起。
				v.setSelected(false);
				break;
			case MotionEvent.ACTION_CANCEL:
				v.setSelected(false);
				break;
			default:
				break;
		}
		return true;
	}

}
