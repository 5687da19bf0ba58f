/*
 * Checks a drawn work area against a cloud analysis service, and builds map labels and JTS
 * geometries for drawn shapes. finishAndSendCloud is the entry point. It gathers vertices from the
 * drawn polygon (m_pointList) or samples a circle around the map focus, and folds in the vertices
 * of stored polygons to find a WGS84 center. It then submits each stored polygon and the drawn
 * shape on a worker thread and hands results back to the UI thread. mType selects the shape and is
 * read on both threads; formatCoor parses typed coordinates, and the label helpers place distance,
 * area and vertex-number texts using centerPos and m_proj.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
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
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigZjdPlotAreaMgr extends BaseUIMgr
{
  	/**
  	 * Created on first use and reused afterwards; it is shown before the background work starts
  	 * and dismissed from UI-thread callbacks on the failure paths.
  	 */
  	ProgressDialog mProgressDialog;

	private ImageView new_plot_point_center_iv;

	private int mType = 2;//1圆形 2多边形，默认为2
	private TextStyle textStyle;
	/**
	 * Vertices of the polygon being drawn, as x/y pairs; these are submitted when mType is 2.
	 */
	private ArrayList<MapPos> m_pointList = new ArrayList<>();

	/**
	 * Stored polygons keyed by id; each one is submitted separately, and its vertices also shift
	 * the computed center.
	 */
	private Map<String, GWMultiPolygon> polygons;
	/**
	 * When set, label anchors are chosen by which side of this point each label lies on.
	 */
	private MapPos centerPos = null;

	/**
	 * Receives error text from getLastCloudBh, and its contents are passed as an argument to the
	 * analysis call for drawn shapes.
	 */
	StringBuffer strErr = new StringBuffer();
	/**
	 * A value of 1 shows polygon areas in square meters; any other value shows them in 亩.
	 */
	private int areaUnit = 1;

	private MapView mMapView;
	private Projection m_proj;


	/**
	 * Validation and point gathering run on the calling thread; the network calls run on the
	 * worker thread started at the end.
	 */
	private void finishAndSendCloud() {
		if (!mApp.isOnlineLogin()) {//不是联网登录状态不允许使用功能
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if(!ConnectUtil.isNetworkConnected(mContext)){
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		ArrayList<MapPos> points = new ArrayList<>();
		if(mType == 2 ) {
			points = m_pointList;
			// An empty drawing is allowed when stored polygons exist, and in that case only the
			// stored polygons are checked.
			if(points.size() == 0) {
				if(polygons == null || polygons.size() == 0) {
					ToastUtil.showMsg(mContext,"绘制多边形至少需要三个点");
					return;
				}
			}else {
				if (points.size() < 3) {
					ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
					return;
				} else if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
					ToastUtil.showMsg(mContext,"绘制的多边形不合法");
					return;
				}
			}
		} else if(mType == 1){
			int[] location = new int[2];
			new_plot_point_center_iv.getLocationOnScreen(location);
			LogUtils.i("point","" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
			// The radius comes from getDistOnMap for the value 200 at the focus point and is added
			// to Mercator coordinates, so the circle is built in Mercator and each vertex is then
			// converted to WGS84.
			float radius = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(PubDef.getGeoPointFromPosOnMap(m_proj,mMapView.getFocusPos()),200f);
			MapPos mapPos = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
			// 以地图焦点为圆心，取圆周上等分的点
			int vertexNum = 40;
			// The angle starts one step (2π/40) past zero and grows until it passes 2π. Sin drives
			// x and cos drives y, so vertices run clockwise from north; at π/2 the vertex is one
			// radius east of the center.
			for (double pi = 2 * Math.PI/vertexNum; pi <= 2 * Math.PI; pi += 2 * Math.PI/vertexNum) {
				MapPos tempPos = new MapPos(mapPos.getX()+radius*Math.sin(pi),mapPos.getY()+radius*Math.cos(pi));
				tempPos = PubDef.MapPosMecToPos84(tempPos);
				points.add(tempPos);
			}
		}
		// A copy, so that adding the stored polygon vertices leaves points, which is later
		// submitted alone, unchanged.
		ArrayList<MapPos> listTemp = new ArrayList<>();
		listTemp.addAll(points);
		MapPos center;
		if (polygons != null && polygons.size() >0){
			for (String id : polygons.keySet()){
				listTemp.addAll(polygons.get(id).getPosList());
			}
		}
		// The center covers the drawn points and the vertices of the stored polygons together.
		center = PointUtil.getCenterPosWgs84(m_proj,listTemp);
		// With GCJ-02 display coordinates, the center is converted back to WGS84 before it is
		// sent.
		if (mApp.is_gcj02){//如果是火星坐标系 中心点坐标转为WGS84
			center = GCJ02Util.gcj02ToGps84(center);
		}
		mProgressDialog = mProgressDialog == null ? new ProgressDialog(mContext) : mProgressDialog;
		mProgressDialog.setTitle("正在检测作业区...");
		mProgressDialog.show();
		// Captured as finals so the worker Runnable can read them.
		final MapPos finalCenter = center;
		final ArrayList<MapPos> finalPoints = points;
		ThreadUtil.runOnSubThreadC(new Runnable()
		{
			public void run()
			{
				// Stored polygons are analysed before the drawn shape. The first nonzero errcode
				// or exception ends the run, so the remaining polygons and the drawn shape are not
				// submitted.
				if (polygons != null && polygons.size() > 0){
					try{
						for (String id:polygons.keySet()){
							List<MapPos> _mapPos = polygons.get(id).getPosList();
							if(mApp.is_gcj02){
								// Replaces each entry in the list returned by getPosList with its
								// WGS84 equivalent, in place.
								for (int i = 0; i < _mapPos.size(); i++){
									_mapPos.set(i,GCJ02Util.gcj02ToGps84(_mapPos.get(i)));
								}
							}
							// Each call passes the shared center, and the polygon id in both of
							// its id positions.
							CommonRsp jbxx = PubQueryDlg.getInstance().CloudAnalyzeDeduct(2,id,true, CloudAnalyzePostItem.POST_TYPE_NONE,
									finalCenter.getY(),finalCenter.getX(),_mapPos,id,false,false,"");
							if (jbxx.errcode != 0) {
								final String msg = jbxx.msg;
								ThreadUtil.runOnUIThread(new Runnable() {
									@Override
									public void run() {
										mProgressDialog.dismiss();
										ZjdXcdcUtil.sendMsg(mContext,true,msg);
									}
								});
								return;
							}
						}
					}catch (Exception e){
						e.printStackTrace();
						ThreadUtil.runOnUIThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								ToastUtil.showMsg(mContext, "检测作业区失败，请重试！");
							}
						});
						return;
					}
				}
				// Cases 1 and 2 share one analysis path and differ only in the usage counter they
				// record.
				switch (mType) {
					case 1:
					case 2:
						switch (mType) {
							case 1:
								SystemModelUtil.addSysFunCount(mContext, "云提交_按圆检查作业区");
								break;
							case 2:
								SystemModelUtil.addSysFunCount(mContext, "云提交_按多边形检查作业区");
								break;
						}
						DeductGeometry deductGeometry = new DeductGeometry();
						// The drawn shape's vertices go to the analysis together with an empty
						// DeductGeometry.
						CommonRsp jbxx = PubQueryDlg.getInstance().CloudAnalyzeDeduct(2,strErr.toString(),finalPoints,deductGeometry);
						if (jbxx.errcode == 0)
						{
							// checkPolygons lists the administrative divisions that the shape
							// falls in.
							ArrayList<Grid> grids = jbxx.checkPolygons();
							Map<String, String> _distplayAnalyzeType = jbxx
									.DistplayAnalyzeType();
							boolean _bCheckTb = false;
							if (_distplayAnalyzeType != null) {
								// The confirmation dialog is needed only when display type "2" is
								// present with the value "1".
								if (_distplayAnalyzeType.containsKey("2")) {
									_bCheckTb = _distplayAnalyzeType.get(
											"2").equals("1");
								}
							}
							if (grids != null) {
								// With more than one division, the user picks one in
								// SelectOneCountryDlg under request code 109 and this run stops;
								// with exactly one, it is taken directly.
								if (grids.size() > 1) {
									JSONArray array = new JSONArray();

									for (int i = 0; i < grids.size(); i++) {

										Grid gggg = grids.get(i);

										JSONObject obj = new JSONObject();
										try {
											obj.put("XZQDM", gggg.xzqdm);
											obj.put("XZQMC", gggg.XZQMC);
										} catch (JSONException e) {
											e.printStackTrace();
										}

										array.put(obj);
									}

									Intent intent = new Intent(
											mContext,
											SelectOneCountryDlg.class);
									intent.putExtra("strTitle", "请选择行政区划");
									intent.putExtra("strList", array.toString());
									intent.putExtra("strCountryMc", "NONE");
									intent.putExtra("bForSelect", false);
									startActivityForResult(intent, 109);

									return;

								} else {

									grid = grids.get(0);

									strCountry = grid.xzqdm;
								}
							}

							// When grids is null, grid keeps whatever value it already had before
							// this check.
							if (grid == null) {
								ThreadUtil.runOnUIThread(new Runnable() {
									@Override
									public void run() {
										mProgressDialog.dismiss();
										ToastUtil.showMsg(mContext, "图斑不包含任何行政区划范围。");
									}
								});
								return;
							}

							if (_bCheckTb) {
								ThreadUtil.runOnUIThread(new Runnable() {
									@Override
									public void run() {
										mProgressDialog.dismiss();
										final YesNoDlg postDlg = new YesNoDlg(mContext,
												"annoucement");
										postDlg
												.setTitleTxt("作业区为研究范围，不适合做GPS外业求实。是否要继续？");

										postDlg
												.setPosBtnTxt("确定");
										postDlg
												.setNegBtnTxt("取消");
										postDlg
												.setOnPositiveListener(
														"style_green",
														new OnPositiveListener() {

															@Override
															public void onPositive(
																	Dialog dialog,
																	View view) {

																// Picks one of the two send methods by comparing
																// gfldName with PubDef.GFLDMC_ZHENGDI.
																if (gfldName
																		.equals(PubDef.GFLDMC_ZHENGDI))
																	sendRCpostNoCheckGpsgfldName();
																else
																	sendRCpostNoCheck();

															}
														});
										postDlg
												.setNegativeListener(
														"style_green",
														new OnNegativeListener() {

															@Override
															public void onNegative(
																	Dialog dialog,
																	View view) {
																postDlg.dismiss();
															}
														});
										// Not cancelable, so the dialog closes only through one of
										// its two buttons.
										postDlg.setCancelable(false);
										postDlg.Show();
									}
								});

							} else {
								ThreadUtil.runOnUIThread(new Runnable() {
									@Override
									public void run() {
										sendRCpostNoCheck();
									}
								});
							}
						}
						else
						{
							final String msg = jbxx.msg;
							ThreadUtil.runOnUIThread(new Runnable() {
								@Override
								public void run() {
									mProgressDialog.dismiss();
									ZjdXcdcUtil.sendMsg(mContext,true,msg);
								}
							});
						}
						break;
					// Builds and publishes a perimeter-distance task instead of calling the
					// deduction analysis.
					case 3:
						LogUtils.i("周界距离", "NINENINENINENINE");
						int cloudBh = getNewCloudBh();
						ArrayList GeoPointArr = PubDef.Pos84PointListToGeoPoint(finalPoints);
						// Total length in meters over the point list, stored as the display value
						// under the name of analysis mode 1.
						float meterDistance = Spatialcalculate.toMetersComplete(GeoPointArr);
						CloudAnalyzeDeduct cloudTemp = new CloudAnalyzeDeduct();
						cloudTemp.analyzeFunctionProvider = getString(R.string.cloudresultprovider);
						cloudTemp.analyzeFunctionType = CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, CloudAnalyzeMode.ANALYZE_GEODETIC_QUERY);
						cloudTemp.analyzeGeometry = "";
						cloudTemp.analyzeFunctionNo = 2;
						cloudTemp.canAppend = true;
						cloudTemp.canReconfig = true;
						cloudTemp.fromLocal = false;
						cloudTemp.distplayAnalyzeType = getDistplayAnalyzeTypeJson(String.valueOf(meterDistance));
						cloudTemp.projectid = PubDef.ANDROID_PROJECT_NAME;
						cloudTemp.timeConfig = DateTimeTool.getDateTimeNow();
						cloudTemp.userName = mUserName;
						cloudTemp.isAllAreaAnalyze = false;
						cloudTemp.callbackType = 0;
						cloudTemp.collectedTime = "";
						cloudTemp.deductGeometry = "";
						cloudTemp.analyzeGeometryTxt = "";
						List<CloudAnalyzeDeductTaskItem> itemtemp = new ArrayList<>();
						CloudAnalyzeDeductTaskItem item = null;
						// One task item per point, named "周界点" plus its index, with its position
						// written as WKT, e.g. POINT(116.3 39.9).
						for (int i = 0;i<finalPoints.size();i++){
							item = new CloudAnalyzeDeductTaskItem();
							item.taskBh = cloudBh;
							item.fileName = "";
							item.addressMc = "";
							item.clbh = "";
							item.yjcgy = "";
							item.cloudBh = 0;
							item.downloadDt = "";
							item.errinfo = "";
							item.gfldmc = "周界点"+i;
							item.isAppend = "";
							item.lb = i;
							item.lx = i;
							item.mj = "";
							item.result = "";
							item.ssxzqdm = "";
							item.zdly = "";
							item.zdzl = "";
							item.analyzeFunctionNo = 2;
							item.userName = mUserName;
							item.filePath = "";
							item.geometry = "POINT("+ finalPoints.get(i).getX()+" "+ finalPoints.get(i).getY()+")";
							itemtemp.add(item);
						}

						cloudTemp.analyzeGeometryTxt = finalPoints.toString();
						String s = GsonUtil.getGson().toJson(cloudTemp);

						// With the auto-upload flag on, the task needs checking and uses the
						// no-autoconfig callback; with the flag off, the reverse applies.
						int needCheck = 0;
						if (AZZIni.inst(mContext).getCloudAutoUploadFlag()){
							needCheck = CloudAnalyzeDeductTask.NEED_CHECK;
						} else {
							needCheck = CloudAnalyzeDeductTask.NONEED_CHECK;
						}
						CloudAnalyzeDeductTask task = new CloudAnalyzeDeductTask(cloudBh, s, mUserName,
								CloudAnalyzeMode.ANALYZE_GEODETIC_QUERY,
								2, (AZZIni.inst(mContext).getCloudAutoUploadFlag()
								? CloudAnalyzeDeductTask.CALLBACK_TYPE_NOAUTOCONFIG
								: CloudAnalyzeDeductTask.CALLBACK_TYPE_AUTOCONFIG), cloudBh, 0,
								1, 1, true, "wkt", 0, GsonUtil.getGson().toJson(itemtemp),
								AZZIni.inst(mContext).getFakePwdByIndex(),
								0, getString(R.string.cloudresultprovider), "garralin", "", "", "", CloudAnalyzeMode.ANALYZE_GEODETIC_QUERY, "", 1.0f, needCheck, 1, 2, "");
						// Saved locally before publishing, so a failed publish still leaves the
						// task in the database.
						CloudDbManager.getInstance(mContext).saveCloudTask(task);

						// 上传cloudtask
						String tempcloud = GsonUtil.getGson().toJson(cloudTemp);

						final CommonRsp jbxx_temp = PubQueryDlg.getInstance().CloudPublishDeductTask(2,
								tempcloud, GsonUtil.getGson().toJson(itemtemp));

						// On success, the stored row is updated, the detail screen opens for the
						// new task number, and this screen finishes.
						if (jbxx_temp.errcode == 0) {
							CloudDbManager.getInstance(mContext).updateCloudtaskResultByMultiInfo(task.getCloudBh(), task.getSyncStatus(),
									task.getReturnDt(),cloudBh,true);

							Intent cloudResult = new Intent(mContext, CloudTaskDetailActivity.class);
							cloudResult.putExtra("cloudbh", cloudBh);
							startActivity(cloudResult);
							finish();
						} else {
							final boolean onNetWorkError2 = jbxx_temp.onNetWorkError;
							final String msg = jbxx_temp.msg;
							ThreadUtil.runOnUIThread(new Runnable() {
								@Override
								public void run() {
									ZjdXcdcUtil.sendMsg(mContext, onNetWorkError2, msg);
									// A fee-deduction failure message also opens the VIP or
									// recharge dialog.
									if (msg.contains("云分析扣费失败！当前系统账户余额为")){
										showViporYunchongDlg();
									}
								}
							});
						}
						break;
				 default:break;
				}

			}
		});
	}

	/**
	 * 坐标解析
	 */
	private boolean formatCoor(String str,List<MapPos> points){
		// Appends to points rather than clearing it, and returns true only after the range and
		// legality checks pass.
		List<Double> listStr = new ArrayList<Double>();

		// 创建 Pattern 对象
		Pattern r = Pattern.compile("\\d+(\\.\\d+)?");

		// 现在创建 matcher 对象
		Matcher m = r.matcher(str);

		// Takes every unsigned decimal number in order and ignores separators; a minus sign is not
		// part of a match, so "-12.5" yields 12.5.
		while (m.find( )) {
			listStr.add(Double.parseDouble(m.group(0)));
		}
		// An odd count cannot form x,y pairs, and no numbers at all is rejected too.
		if(listStr.size()==0||listStr.size()%2==1){
			ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标");
			return false;
		}
		//首尾坐标相同时移除末尾坐标
		if(listStr.size()>3){
			double x1=listStr.get(0);
			double y1=listStr.get(1);
			double x2=listStr.get(listStr.size()-2);
			double y2=listStr.get(listStr.size()-1);
			if(x1==x2&&y1==y2){
				listStr.remove(listStr.size()-1);
				listStr.remove(listStr.size()-1);
			}
		}
		// The extra increment means j visits only even indices. Each x must lie in 70–140 and its
		// y in 0–60, and the odd-count check above keeps j+1 in range.
		for(int j=0;j<listStr.size();j++){//校验经纬度范围
			if(listStr.get(j)<70||listStr.get(j)>140){
				ToastUtil.showMsgInCenterShort(mContext,"请输入正确范围的坐标");
				return false;
			}else if(listStr.get(j+1)<0||listStr.get(j+1)>60){
				ToastUtil.showMsgInCenterShort(mContext,"请输入正确范围的坐标");
				return false;
			}else{
				points.add(new MapPos(listStr.get(j),listStr.get(j+1)));
				j+=1;
			}
		}
		// Checks the whole points list, including any entries it held before this call.
		if(!WyjzUtil.checkPolygonLegal(points)){
			ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标");
			return false;
		}
		return true;
	}
	/**
	 * A star marker of size 18 that scales with screen density, anchored at 0,0.
	 */
	private MarkerStyleBuilder getCenterMSB() {
		MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
		markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
		markerStyleBuilder.setScaleWithDPI(true);
		markerStyleBuilder.setSize(18f);
		markerStyleBuilder.setAnchorPoint(0.0f, 0.0f);
		return markerStyleBuilder;
	}

	/**
	 * Wraps a single value, such as "152.3" for a 152.3 m perimeter, in JSON keyed by the display
	 * name of analysis mode 1.
	 */
	private String getDistplayAnalyzeTypeJson(String s) {
		JSONObject analyzeTypeJson = new JSONObject();
		try {
			analyzeTypeJson.put(CloudAnalyzeMode
					.getCloudAnalyzeModeName(mContext, 1), s);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String str_analyze = analyzeTypeJson.toString();
		return str_analyze;
	}

	/**
	 * The next task number is one past the last stored one; any read errors go to strErr.
	 */
	private int getNewCloudBh() {
		int currentTime = CloudDbManager.getInstance(mContext).getLastCloudBh(strErr);
		return currentTime + 1;
	}

	/**
	 * 在两点连线的中点标注两点间距离
	 */
	private Text getText(MapPos center, MapPos b) {

		// A green label with a 4dp font that stays visible even when it overlaps other labels.
		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext,4));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext,0.01f));
		textStyleBuilder.setStrokeColor(new Color(0xff24ff00));
		textStyleBuilder.setColor(new Color(0xff24ff00));
		textStyleBuilder.setHideIfOverlapped(false);
		textStyleBuilder.buildStyle();
		// The midpoint of the two WGS84 points; it is converted to the map projection only when
		// the Text is created.
		MapPos textPos = new MapPos((center.getX() + b.getX()) / 2, (center.getY() + b.getY()) / 2);
		if (centerPos!=null)
			textStyleBuilder.setAnchorPoint(centerPos.getX() < textPos.getX()?-1:1, centerPos.getY() < textPos.getY()?-1:1);
		DecimalFormat df = new DecimalFormat("##0.00");
		String textContent;
		float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(center), PubDef.MapPos84ToGeoPoint(b));
		// Above 1000 m the distance is shown in km with two decimals, so 1534.2 m becomes "1.53千米"
		// and 850 m stays "850.00米".
		if (dist > 1000){
			textContent = df.format(dist / 1000) + "千米";
		} else {
			textContent = df.format(dist) + "米";
		}

		// The style is built here, after the anchor has been set.
		Text text = new Text(PubDef.getPosOnMapFrom84(m_proj,textPos), textStyleBuilder.buildStyle(), textContent);

		return text;
	}

	/**
	 * 多边形中心面积
	 */
	private Text getTextOverlay(List<MapPos> points) {
		// The label position is the plain average of the vertices, not the area centroid; an empty
		// list makes it NaN.
		double xTotal = 0;
		double yTotal = 0;
		for (MapPos point: points) {
			xTotal += point.getX();
			yTotal += point.getY();
		}
		DecimalFormat df2 = new DecimalFormat("##0.0");
		DecimalFormat df = new DecimalFormat("##0.00");

		// With areaUnit 1, the area is shown in square meters with two decimals; otherwise it is
		// divided by 666.66, so 1333.32 m² shows "2.0亩".
		Text _textOverlay = new Text(PubDef.getPosOnMapFrom84(m_proj,new MapPos(xTotal/points.size(), yTotal/points.size())),textStyle,areaUnit==1?df.format(Spatialcalculate.toAreaMapPos(points)) + "平方米": df2.format(Spatialcalculate.toAreaMapPos(points)/666.66)+"亩");
		return _textOverlay;
	}

	/**
	 * 标注周界坐标序号
	 */
	private Text getTextPoint(MapPos center, int positon) {
		TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
		// An orange label with a 6dp font, built the same way as the distance label.
		textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext,6));
		textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext,0.01f));
		textStyleBuilder.setStrokeColor(new Color(0xfff7b51c));
		textStyleBuilder.setColor(new Color(0xfff7b51c));
		textStyleBuilder.setHideIfOverlapped(false);
		textStyleBuilder.buildStyle();
		if (centerPos!=null)
			textStyleBuilder.setAnchorPoint(centerPos.getX() < center.getX()?-1:1, centerPos.getY() < center.getY()?-1:1);
		// The label text is "T" plus the given index, e.g. T3.
		Text text = new Text(PubDef.getPosOnMapFrom84(m_proj, center), textStyleBuilder.buildStyle(), "T"+positon);
		return text;
	}

	/**
	 * Copies into an array one longer than the list and repeats the first coordinate at the end,
	 * so the line returns to its start.
	 */
	private LineString getWktLineByPos(List<MapPos> listPositon) {
		Coordinate[] mCoordis = new Coordinate[listPositon.size()+1];
		for (int i = 0; i < listPositon.size(); i++) {
			mCoordis[i] = new Coordinate(listPositon.get(i).getX(), listPositon.get(i).getY());
		}
		mCoordis[listPositon.size()] = mCoordis[0];
		GeometryFactory GeometryFactory = new GeometryFactory();
		LineString polygon = GeometryFactory.createLineString(mCoordis);
		return polygon;
	}

	/**
	 * Closes the ring the same way as getWktLineByPos; JTS needs a closed ring of at least four
	 * coordinates, so fewer than three vertices makes createLinearRing throw.
	 */
	private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> listPositon) {
		Coordinate[] mCoordis = new Coordinate[listPositon.size()+1];
		for (int i = 0; i < listPositon.size(); i++) {
			mCoordis[i] = new Coordinate(listPositon.get(i).getX(), listPositon.get(i).getY());
		}
		mCoordis[listPositon.size()] = mCoordis[0];
		GeometryFactory GeometryFactory = new GeometryFactory();
		LinearRing linearRing = GeometryFactory.createLinearRing(mCoordis);
		com.vividsolutions.jts.geom.Polygon polygon = GeometryFactory.createPolygon(linearRing, null);
		return polygon;
	}
}
