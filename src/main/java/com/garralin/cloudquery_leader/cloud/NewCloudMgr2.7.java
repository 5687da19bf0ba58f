/*
 * Builds a cloud query request from an area chosen on the map, posts it, and records it locally.
 * newAddCloudInfos1 gets the services from the app's cloud nodes and turns the selection into
 * WGS84 geometry: a ring around a point when mType is 1, or drawn and/or stored polygons when
 * mType is 2. From that geometry it computes area, mu, an equivalent radius and a centre, and
 * writes them into every CloudService. A background thread then posts each service, using the
 * StringBuffer fields as out-parameters. When every post succeeds, the UI thread saves the
 * services with state 0, shows a success dialog, broadcasts "basic.cloud.add" and calls
 * backBtnClick.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import reactive.DownloadTask;

import scheduler.SchedulerProvider;

import callback.ConsumerCallback;

public class NewCloudMgr2 extends BaseUIMgr
{
	/**
	 * 获取所有服务名称对象
	 */
	private List<CloudService> cloudServices;
	private Projection m_proj;
	/**
	 * Stored polygons keyed by guid; in polygon mode they are merged with the drawn polygon, or
	 * used on their own when nothing is drawn.
	 */
	private Map<String, GWMultiPolygon> polygons;
	private ImageView iv_stand_point;
	private ImageView pointView;
	private MapView mMapView;
	/**
	 * Reset to 0 just before each submission.
	 */
	private int mNeedQueryTime = 0;
	private View tipView;
	
	/**
	 * Thin entry point that delegates straight to newAddCloudInfos1.
	 */
	private void newAddCloudInfos()
	{
		newAddCloudInfos1();
	}
	
	/**
	 * 提交新的云查询请求
	 */
	private void newAddCloudInfos1() {
		// 获取所有服务名称 
		cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
		if (CollectionUtil.isEmpty(cloudServices)) {
			ToastUtil.showMsg(mContext, mContext.getResources().getString(
					R.string.no_cloud_query_item_tips));
			iv_stand_point.setEnabled(true);
			tipView.setEnabled(true);
			return;
		}
		
		List<MapPos> pointList = new ArrayList<MapPos>();
		// Stays 2 unless the circle branch below sets it to 1.
		int cloudType = 2; // 默认多边形云查询
		GeoPoint geoPoint = null;
		if(mType == 2){
			pointList = m_pointList;
			// An empty drawn list is accepted only when stored polygons exist; the geometry then
			// comes from those polygons alone.
			if(pointList.size() == 0 ){
				if(polygons  == null ||  polygons.size() == 0){
					ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
					iv_stand_point.setEnabled(true);
					tipView.setEnabled(true);
					return;
				}
			}else{
				// 1.少于3个点则返回
				if (pointList.size() < 3)
				{
					ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
					iv_stand_point.setEnabled(true);
					tipView.setEnabled(true);
					return;
				}
				
				// 2.自相交检查返回
				boolean legal = WyjzUtil.checkCompletePolygonLegal(m_pointList);
				if (!legal)
				{
					ToastUtil.showMsg(mContext, "绘制的多边形不合法");
					iv_stand_point.setEnabled(true);
					tipView.setEnabled(true);
					return;
				}
			}
		}else if (mType == 1) {
			cloudType = 1; // 1：表示圆形范围，2：表示多边形
			if (!mIsSendLocatePoint)
			{
				int[] location = new int[2];
				pointView.getLocationOnScreen(location);
				LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
			}
			
			// 当前定位点取GPS；否则取地图中心点
			if (mIsSendLocatePoint)
			{
				geoPoint = myLocationOverlay.getMyLocation();
			}
			else
			{
				geoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
			}
			
			if (geoPoint == null)
			{
				ToastUtil.showMsg(mContext, "未获取到当前位置");
				iv_stand_point.setEnabled(true);
				tipView.setEnabled(true);
				return;
			}
			
			// The value returned for 200 at the centre point is used as the ring's radius in
			// Mercator units below.
			float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, Float.valueOf(200));
			
			MapPos posMec = null;
			if (mIsSendLocatePoint)
			{
				posMec = PubDef.GeoPointToMapPosMec(geoPoint);
			}
			else
			{
				posMec = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
			}
			
			// Steps the angle by 2π/40 (9 degrees) from 9 degrees up to 360, giving a ring of
			// about 40 vertices. Sin goes to x and cos to y, so the first vertex sits just east of
			// due north. Each vertex is converted back to WGS84 before it is stored.
			for (double m = (2 * Math.PI / 40); m <= 2 * Math.PI; m += (2 * Math.PI / 40))
			{
				double lat = posMec.getX() + (dist * Math.sin(m));
				double lon = posMec.getY() + (dist * Math.cos(m));
				MapPos pos = PubDef.MapPosMecToPos84(new MapPos(lat, lon));
				pointList.add(pos);
			}
		}
		com.vividsolutions.jts.geom.Polygon wktPolygon;
		GeometryFactory gf = new GeometryFactory();
		
		float area = 0.0f;
		float mu = 0.0f;
		//形状
		String wktShape = null;
		com.vividsolutions.jts.geom.Geometry polygon;
		byte[] shapes;
		// A non-empty list means a drawn polygon or a circle ring exists.
		if(pointList.size() != 0)
		{
			// 坐标系转换
			if (mApp.is_gcj02)
			{
				List<MapPos> newPointList = new ArrayList<MapPos>();
				for (MapPos ps : pointList)
				{
					MapPos gps = GCJ02Util.gcj02ToGps84(ps);
					newPointList.add(gps);
				}
				// The converted points go to a new list, so m_pointList keeps its original
				// coordinates.
				pointList = newPointList;
			}
			wktPolygon = getWktPolygonByPos(pointList);
			//面积
			area = (float) Spatialcalculate.toAreaMapPos(pointList);

			if( polygons == null || polygons.size() == 0)
			{
				//面积的亩数
				mu = (float) (area / 666.66);
				//形状 
				wktShape =  wktPolygon.toString();
			}
			else
			{
				// One slot per stored polygon plus a final slot for the drawn polygon; the order
				// follows the map's key iteration.
				com.vividsolutions.jts.geom.Polygon subarray[] = new com.vividsolutions.jts.geom.Polygon[polygons.size()+1];
				
				int i = 0;
				for (String strGuid : polygons.keySet())
				{
					GWMultiPolygon gwPolygon = polygons.get(strGuid);
					List<MapPos> posList = gwPolygon.getPosList();
					// 坐标系转换
					if (mApp.is_gcj02)
					{
						List<MapPos> newPointList = new ArrayList<MapPos>();
						for (MapPos ps : gwPolygon.getPosList())
						{
							MapPos gps = GCJ02Util.gcj02ToGps84(ps);
							newPointList.add(gps);
						}
						// The converted points go to a new list, so the polygon's own point
						// list is left as it is.
						posList = newPointList;
					}
					
					subarray[i] = getWktPolygonByPos(posList);
					i++;
				}
				subarray[i] = wktPolygon;
				
				polygon = gf.createMultiPolygon(subarray);
				
				//面积的亩数
				mu = (float) (MapUtil.getArea(polygon) / 666.66);
				//形状 
				wktShape =  polygon.toString();
			}
			
			
		}else{
			//进局部分析本区域有框，但不绘制区域
			if(polygons.size() == 1 ){
				// With exactly one stored polygon this loop runs once, and area, mu and shape all
				// come from that polygon.
				for (String strGuid : polygons.keySet())
				{
					GWMultiPolygon gwPolygon = polygons.get(strGuid);
					List<MapPos> posList = gwPolygon.getPosList();
					
					// 坐标系转换
					if (mApp.is_gcj02)
					{
						List<MapPos> newPointList = new ArrayList<MapPos>();
						for (MapPos ps : gwPolygon.getPosList())
						{
							MapPos gps = GCJ02Util.gcj02ToGps84(ps);
							newPointList.add(gps);
						}
						posList = newPointList;
					}
					wktPolygon = getWktPolygonByPos(posList);
					//面积
					area = (float) Spatialcalculate.toAreaMapPos(posList);
					
					polygon = wktPolygon;
					
					//面积的亩数
					mu = (float) (MapUtil.getArea(polygon) / 666.66);
					//形状 
					wktShape =  polygon.toString();
				}
				
				
				
			}else{
				//只选择户数据进行分析，没有多边形数据，  时则使用里面所有多个形的总范围获取坐标点
				com.vividsolutions.jts.geom.Polygon subarray[] = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
				
				// Several stored polygons become one multipolygon. Mu covers all of them, but
				// area, and so the radius, is taken only from the first polygon iterated.
				int i = 0;
				for (String strGuid : polygons.keySet())
				{
					GWMultiPolygon gwPolygon = polygons.get(strGuid);
					List<MapPos> posList = gwPolygon.getPosList();
					
					// 坐标系转换
					if (mApp.is_gcj02)
					{
						List<MapPos> newPointList = new ArrayList<MapPos>();
						for (MapPos ps : gwPolygon.getPosList())
						{
							MapPos gps = GCJ02Util.gcj02ToGps84(ps);
							newPointList.add(gps);
						}
						posList = newPointList;
					}
					
					subarray[i] = getWktPolygonByPos(posList);
					if( i == 0){
						area = (float) Spatialcalculate.toAreaMapPos(posList);
					}
					i++;
				}
				
				polygon = gf.createMultiPolygon(subarray);
				
				//面积的亩数
				mu = (float) (MapUtil.getArea(polygon) / 666.66);
				//形状 
				wktShape =  polygon.toString();
				
			}
			
		}

		GeoBound geoBound = null;
		// The centre is the GeoBound centre of the converted points. In circle mode this replaces
		// the geoPoint found earlier; without drawn points the first stored polygon is used.
		if( pointList.size() != 0 ){
			//中心点
			geoBound = new GeoBound(pointList);
			geoPoint = geoBound.mGeoCenter;
		}
		else
		{
			// 只取第一个
			Iterator<String> keys = polygons.keySet().iterator();
			if (keys.hasNext())
			{
				String strGuid = keys.next();
				GWMultiPolygon polygon1 = polygons.get(strGuid);
				List<MapPos> centerPosList = new ArrayList<MapPos>();
				for (MapPos ps : polygon1.getPosList())
				{
					// Converted the same way as the shape, so the centre is in the same frame as
					// the geometry.
					centerPosList.add(mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(ps) : ps);
				}
				//中心点
				geoBound = new GeoBound(centerPosList);
				geoPoint = geoBound.mGeoCenter;
			}
		}
		
		WKTReader reader = new WKTReader();
		// 将变化后的图形sql语句变为二进制
		shapes = new byte[0];
		// The SRID text is adjusted before parsing. If parsing fails, shape stays an empty byte
		// array while wkt still holds the text.
		try {
			wktShape = GeometryUtil.wktShapeReplaceSRID(wktShape);
			com.vividsolutions.jts.geom.Geometry geom = reader.read(wktShape);
			WKBWriter biWriter = new WKBWriter();
			shapes = biWriter.write(geom);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// 一次查询请求，id是唯一标识
		String id = UUID.randomUUID().toString();
		// All services in one submission share requestId, bh and requestTime. Each gets its own
		// random id, which a successful post later replaces with the returned id.
		String bh = "" + getNewCloudBh();
		String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
		for (CloudService cloudService : cloudServices) {
			cloudService.id = UUID.randomUUID().toString();
			cloudService.requestId = id;
			cloudService.bh = bh;
			// Only pads get this picture size; other devices keep whatever values the service
			// objects already carry.
			if(PhoneUtil.isPad(mContext)){
				cloudService.picWidth = 530;
				cloudService.picHeight = 426;
			}
			 cloudService.type = cloudType;//默认多边形
			 cloudService.isCoorTrans = 0;
			 cloudService.wkt = wktShape;
			 cloudService.shape = shapes;
			 cloudService.mj = mu;// 面积
			 // Radius of a circle of the same area: an area of 31,415.9 gives sqrt(10,000) = 100.
			 cloudService.radius=(float) Math.sqrt(Float.parseFloat(String.valueOf(area)) / Math.PI);
			 // E6 integers divided by 1e6 give degrees, e.g. 39,900,000 becomes 39.9.
			 cloudService.centerLat = geoPoint.getLatitudeE6() *1.0/1E6 ;
			 cloudService.centerLon = geoPoint.getLongitudeE6() *1.0/1E6 ;
			 cloudService.requestTime = requestTime;
			 cloudService.mod = CloudMod.Normal.getValue();
			 cloudService.typeMark = 0;
		}
		
		// Created once and reused across later submissions.
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		
		mProgressDialog.setTitle("请稍后...");
		// If the activity is finishing, nothing is posted and the dialog is not shown.
		if (ActivityUtil.isActivityFinishing(mContext))
		{
			return;
		}
		mProgressDialog.show();
		// 用于标识当前任务需要开始轮询查询请求状态
		mNeedQueryTime = 0;

		// Posting and database work run off the UI thread; all view changes go back through
		// runOnUiThread.
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				//是否全部请求成功
				boolean allSucc = true;
				for (CloudService cloudService : cloudServices) {
					// Services on this one fixed node id are not posted. They are saved locally at
					// once with state -1 and skipped by the UI-thread save below.
					if(("dc155516-9f49-4857-878a-45746cb0b434").equalsIgnoreCase(cloudService.nodeId)){
						// 将信息保存到本地
						cloudService.state = -1;
						CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
						continue;
					}
					String request = CloudUtil.changeNotArrayDateToJson(cloudService);
					// strCloudAreaCode, strLocationName, returnId and strErr are passed in and
					// read right after the call; the same buffers are reused for every service.
					m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
							cloudService.nodeId, cloudService.requestId, cloudService.tag,
							cloudService.typeMark,cloudService.bh,
							request, cloudService.centerLon, cloudService.centerLat,
							CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName,
							returnId, strErr);
					
					// The first failure stops the loop. Services posted before it are not saved
					// locally, because allSucc stays false; the toast shows strErr.
					if(!m_bResult){

						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								iv_stand_point.setEnabled(true);
								tipView.setEnabled(true);
								ToastUtil.showMsg(mContext, "新增云查询请求失败：" + strErr, 4000L);
							}
						});
						allSucc = false;
						break;
					}
					
					PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
					// The region name is set only when the county lookup succeeds, while the
					// region code and location name are always copied.
					if(UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
						cloudService.regionName = countyInfo.name;
					}
					cloudService.regionCode = strCloudAreaCode.toString();
					cloudService.locationName = strLocationName.toString();
					
					// 查看云查询id是否已存在
					if(CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id,strErr))
					{
						// A local row stored under the temporary random id is removed before the
						// id is swapped for returnId.
						CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id,strErr);
					}
					
					cloudService.id = returnId.toString();
				}
				
				// Local saving and the success flow run only when every post succeeded.
				if (allSucc) {
					// 将信息保存到本地
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (CloudService cloudService : cloudServices) {

								if(("dc155516-9f49-4857-878a-45746cb0b434").equalsIgnoreCase(cloudService.nodeId)){
									continue;
								}
								 // Posted services are saved with state 0; the fixed-node ones
								 // were already saved as -1.
								 cloudService.state = 0;
								CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
							}
							mProgressDialog.dismiss();
							iv_stand_point.setEnabled(true);
							tipView.setEnabled(true);

							final SuccessDialog dialog = new SuccessDialog(mContext,"15");
							dialog.setCancelable(false);
							dialog.setCanceledOnTouchOutside(false);
							if (ActivityUtil.isActivityFinishing(mContext)) {
								return;
							}
							dialog.show();
							// The success dialog closes itself after 3.5 s on the main thread,
							// separately from the broadcast and backBtnClick below.
							DownloadTask.timer(3500, TimeUnit.MILLISECONDS)
									.observeOn(SchedulerProvider.mainThread())
									.subscribe(new ConsumerCallback<Long>() {
										@Override
										public void accept(Long aLong) throws Exception {
											dialog.dismiss();
										}
									});
							Intent intent=  new Intent("basic.cloud.add");
							mContext.sendBroadcast(intent);

							backBtnClick();

						}

					});
				}
			}
		});
	}
    /**
     * Chooses the circle path (1) or the polygon path (2).
     */
    private int mType;   //1.单点的，2.框选的
	/**
	 * Drawn polygon vertices in map coordinates; polygon mode reads them directly.
	 */
	private ArrayList<MapPos> m_pointList = null;  //全部坐标
	/**
	 * When true the circle centre is the GPS location; otherwise it is the map focus position.
	 */
	private boolean mIsSendLocatePoint = false; //点击的是否是定位点
	private MyLocationOverlay myLocationOverlay;  //定位图层
	private ProgressDialog mProgressDialog;  //加载ProgressDialog
	/**
	 * Result of the most recent addNewCloudQuery call.
	 */
	private boolean m_bResult = false;
	/**
	 * Error text shared by the database calls and the posts; failure toasts read it.
	 */
	private StringBuffer strErr = new StringBuffer(); 
	private StringBuffer strCloudAreaCode = new StringBuffer();  //请求回来的云区域code
	private StringBuffer strLocationName = new StringBuffer();   //请求回来的云区域名称
	/**
	 * Id returned by the post, which becomes the service's id.
	 */
	private StringBuffer returnId = new StringBuffer();  //请求的id
}
