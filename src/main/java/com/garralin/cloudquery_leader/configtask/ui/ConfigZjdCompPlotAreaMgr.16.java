/*
 * Computes boundary-control data for a land plot and submits the plot's polygon as a cloud query,
 * then moves a step-by-step editing flow on. The plot's values live in tuBanKeyValue, keyed by
 * field name, and are mirrored into the TaskField list of configTaskTuban, which dataManager
 * writes back by f_id. saveZdkzxx fills f_zdkzxx from the polygon only when no usable value
 * exists. sendCloudQuery prepares one request per configured cloud service, sends them off the UI
 * thread, stores the results, then either finishes or advances step toward needStep. setConvexLine
 * resizes one edge of an outline of eight or more vertices by moving vertices through updatePos.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import o5.i_2;
import o5.j_2;
import o5.k_2;

import u5.f_2;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {

	/**
	 * Created on first use in sendCloudQuery and reused afterwards; both result handlers dismiss
	 * it.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Built from the app's cloud nodes on the UI thread, then read and mutated inside the
	 * background body and handed on to the success handler.
	 */
	private List<CloudService> cloudServices;
	/**
	 * Outcome of the most recent addNewCloudQuery call; the background body emits the list only
	 * when this is still true after its loop.
	 */
	private boolean m_bResult = false;
	/**
	 * Error text buffer shared by every request and database call in this class; it is appended to
	 * by those calls and not cleared here.
	 */
	StringBuffer strErr = new StringBuffer();
	private ConfigTaskTuban configTaskTuban;
	ConfigTaskDataManager dataManager;
	/**
	 * Selects which polygon field saveZdkzxx and sendCloudQuery read: f_shape1 when true, f_shape
	 * otherwise.
	 */
	private boolean isShape1;
	/**
	 * Last step of the flow; when step equals it, the result handlers call stepFinish instead of
	 * advancing.
	 */
	private int needStep;

	/**
	 * Derives control info for the plot from its polygon: area, point count and each edge length,
	 * stored as JSON in the f_zdkzxx task field and in tuBanKeyValue. It returns without changes
	 * when usable info already exists, when the shape is empty, or when the shape yields no
	 * points.
	 */
	private void saveZdkzxx() {
		// 已有控制信息时不重新生成，否则由图斑图形计算面积、点数和各边长
		boolean isKzOld = false;
		String strZdkzxx = this.tuBanKeyValue.get("f_zdkzxx");
		strZdkzxx = StringUtil.getString(strZdkzxx, "null", "");
		if(!TextUtils.isEmpty(strZdkzxx)) {
			try {
				KZInfoBean kzInfoBean = JSON.parseObject(strZdkzxx, KZInfoBean.class);
				// Existing info counts only if it parses and at least one of area, count or edge
				// list is non-empty; a bean with all three empty is regenerated.
				if(!(kzInfoBean == null || (TextUtils.isEmpty(kzInfoBean.getMj()) && TextUtils.isEmpty(kzInfoBean.getGs()) && CollectionUtil.isEmpty(kzInfoBean.getBeen())))) {
					isKzOld = true;
				}
			} catch (Exception e) {
				// 解析失败按无已有信息处理
			}
		}

		if(isKzOld) {
			return;
		}

		String mapShape = this.tuBanKeyValue.get(isShape1?"f_shape1":"f_shape");
		if(!TextUtils.isEmpty(mapShape)) {
			NumberFormat mNFormat = new DecimalFormat("##0.00");
			ArrayList<GeoPoint> mGeoPointList = MapUtil.getGeoPointList(mapShape);
			if(CollectionUtil.isNotEmpty(mGeoPointList)) {
				KZInfoBean kzInfoBean = new KZInfoBean();
				kzInfoBean.setMj(mNFormat.format(Spatialcalculate.toArea(mGeoPointList)));
				// Count is points minus one, so a ring that repeats its first point at the end
				// gives its vertex count; a five-point closed square gives "4".
				kzInfoBean.setGs(String.valueOf(mGeoPointList.size() - 1));

				List<JZDMeasuerBean> jzdMeasuerBeens = new ArrayList<>();

				// One entry per consecutive pair. With five points, i runs 0 to 3 giving T1T2,
				// T2T3, T3T4, and for i = 3 j would be 5, equal to size, so the name wraps to T4T1
				// while the distance is measured from point 3 to point 4.
				for(int i = 0; i < mGeoPointList.size() - 1; i++) {
					JZDMeasuerBean jzdMeasuerBean = new JZDMeasuerBean();
					int k = i + 1;
					int j = i + 2;
					if(j == mGeoPointList.size()) {
						j = 1;
					}
					jzdMeasuerBean.setName("T" + k + "T" + j + "(米):");
					double dist = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(mGeoPointList.get(i), mGeoPointList.get(i + 1));
					// Length is rounded to two decimals by the format and parsed back; text that
					// fails to parse falls back to 0.0.
					jzdMeasuerBean.setLength(StringUtil.getDouble(mNFormat.format(dist), 0.0));
					jzdMeasuerBeens.add(jzdMeasuerBean);
				}
				kzInfoBean.setBeen(jzdMeasuerBeens);

				String jsonString = JSON.toJSONString(kzInfoBean);
				if(!TextUtils.isEmpty(jsonString)) {
					// The JSON is stored only when the task has an f_zdkzxx field; the map is
					// updated from the field's stored value so both hold the same text.
					if (configTaskTuban != null) {
						List<TaskField> fields = configTaskTuban.getTaskFields();
						for (TaskField field : fields) {
							if (field.f_fieldname.equals("f_zdkzxx")) {
								field.setValue(jsonString);
								this.tuBanKeyValue.put("f_zdkzxx",(String)field.getValue());
								break;
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Sends the current polygon as a cloud query to every configured service, then advances the
	 * step flow whether the request succeeds or fails. It stops early with a toast when logged in
	 * offline, without network, or when the WKT cannot be parsed; with no services it only saves
	 * through saveGalleryAndRefresh.
	 */
	private void sendCloudQuery() {
		// 操作权限
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		List<CloudService> mCloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
		cloudServices = mCloudServices;
		if(CollectionUtil.isEmpty(mCloudServices)) {
			ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
			saveGalleryAndRefresh(configTaskTuban);
			return;
		}


		// 读取地图图形多边形(WKT)
		String szWKT = this.tuBanKeyValue.get(isShape1?"f_shape1":"f_shape");

		// 还原图形信息
		Geometry mGeom = null;
		WKTReader mWktReader = new WKTReader();
		WKBWriter mWkbWriter = new WKBWriter();
		byte[] shapeWkb = null;
		try {
			// The WKT is parsed once; its WKB bytes and re-serialised text are shared by every
			// service.
			mGeom =  mWktReader.read(szWKT);
			shapeWkb = mWkbWriter.write(mGeom);
		} catch (ParseException e) {
			e.printStackTrace();
			ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
			return;
		}

		if (mGeom == null) {
			ToastUtil.showMsg(mContext, "获取多边形失败");
			return;
		}
		ArrayList<GeoPoint> pointArrayList =MapUtil.getGeoPointList(mGeom);
		double dCenterLon = 0;
		double dCenterLat = 0;
		// Centre is the plain average of all vertices, summed into longs and divided by 1,000,000;
		// the division by the count is integer, so the average loses its fraction before scaling,
		// and a repeated closing point is counted twice.
		if (pointArrayList != null && pointArrayList.size() !=0) {
			long lLat = 0;
			long lLon = 0;
			for (GeoPoint geoPoint : pointArrayList) {
				lLat += geoPoint.mLat;
				lLon += geoPoint.mLon;
			}
			double dLon = lLon / pointArrayList.size();
			dCenterLon = dLon / 1000000;
			double dLat = lLat / pointArrayList.size();
			dCenterLat = dLat / 1000000;
		}

		// Area from the WKT is divided by 666.66 and rounded half-up to two decimals; for example
		// 1333.32 gives 2.00.
		double mj = MapUtil.getArea(szWKT);
		double muMj = mj / 666.66;
		BigDecimal bMuArea  = new BigDecimal(muMj).setScale(2, BigDecimal.ROUND_HALF_UP);
		// One request id and timestamp are shared by the whole batch, while each service below
		// gets its own random id.
		String strRequestId = UUID.randomUUID().toString();
		String strRequestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
		for (CloudService f : cloudServices) {
			f.id = UUID.randomUUID().toString();
			f.requestId = strRequestId;
			f.bh = "";

			if (PhoneUtil.isPad(mContext)) {
				f.picWidth = 530;
				f.picHeight = 426;
			}

			f.type = 2;

			f.isCoorTrans = 0;
			f.wkt = mGeom.toText();
			f.shape = shapeWkb;
			f.mj = bMuArea.doubleValue();
			// Radius of a circle whose area equals the rounded value: for 2.00 it is sqrt(2 / π),
			// about 0.80.
			f.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(bMuArea)) / Math.PI);
			f.centerLat = dCenterLat;
			f.centerLon = dCenterLon;
			f.requestTime = strRequestTime;

			f.mod = CloudMod.Gallery.getValue();
			f.typeMark = 0;
		}
		// 回写图斑的请求id
		List<TaskField> fields = configTaskTuban.getTaskFields();
		for (TaskField field : fields) {
			if (field.f_fieldname.equals("f_requestid")) {
				field.setValue(strRequestId);
				break;
			}
		}

		if (mProgressDialog == null) {
			mProgressDialog =  new ProgressDialog(mContext);
		}
		mProgressDialog.setTitle("请稍后...");
		mProgressDialog.show();
		// The body runs the requests; its output passes through RxJavaUtil.transformerToMain to
		// two handlers, the first receiving the service list and the second a Throwable.
		i_2
				.f(new k_2<List<CloudService>>() {
					@Override
					public void subscribe(j_2<List<CloudService>> emitter) throws Exception {

						// Requests go out in list order; the first failure emits an error and
						// breaks the loop, so later services are not sent and none are stored
						// locally.
						for (CloudService f : cloudServices) {
							String strSpjson = CloudUtil.changeNotArrayDateToJson(f);
							// 发起新增云查询请求
							m_bResult = mApp.getSurveyLogic().addNewCloudQuery(f.id, f.nodeId, f.requestId, f.tag, f.typeMark, f.bh,
									strSpjson, f.centerLon, f.centerLat,
									CloudMod.valueOf(f.mod), strCloudAreaCode, strLocationName, returnId,
									strErr);
							if (!m_bResult) {
								emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
								break;
							}

							// 获取县级别行政名称信息
							PubDef.CountyInfo stCounty = new PubDef.CountyInfo();
							// Region name is set only when the code is found; code and location
							// name are always copied from the buffers filled during the request.
							if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), stCounty, strErr)) {
								f.regionName = stCounty.name;
							}
							f.regionCode = strCloudAreaCode.toString();
							f.locationName = strLocationName.toString();
							// Any local row under the client-generated id is deleted before the id
							// is replaced by returnId, so the record stored later uses the
							// returned id.
							if (CloudDbManager.getInstance(mContext).isExistCloudId(f.id, strErr)) {
								CloudDbManager.getInstance(mContext).delCloudServiceFromDb(f.id, strErr);
							}
							f.id = returnId.toString();
						}

						// Emits only when the last request succeeded; a failure has already
						// emitted an error instead.
						if (m_bResult) {
							emitter.onNext(cloudServices);
							emitter.onComplete();
						}

					}
				})
				.c(RxJavaUtil.transformerToMain())
				.C(new f_2<List<CloudService>>() {
					@Override
					public void accept(List<CloudService> cloudServices) throws Exception {
						// Each service is saved locally with state 0 on the UI thread before the
						// dialog closes.
						for (CloudService f : cloudServices) {
							f.state = 0;
							CloudDbManager.getInstance(mContext).addNewCloudToDb(f, strErr);
						}
						mProgressDialog.dismiss();

						// Persists the task fields, including the request id set earlier, to the
						// row matching the plot's f_id.
						boolean bResult = dataManager.updateData(configTaskTuban," f_id =? ",new String[]{tuBanKeyValue.get("f_id")});
						if (!bResult) {
							Log.e("haha", "accept: " +  strErr);
						}
						String status = tuBanKeyValue.get("f_status");
						// Status "4" is promoted to "5" in both the map and the task field and
						// written again; any other status is left unchanged.
						if (status.equals("4")) {
							tuBanKeyValue.put("f_status","5");
							List<TaskField> taskFields = configTaskTuban.getTaskFields();
							for (TaskField taskField : taskFields) {
								if (taskField.f_fieldname.equals("f_status")) {
									taskField.setValue(5);
									break;
								}
							}
							dataManager.updateData(configTaskTuban," f_id =? ",new String[]{tuBanKeyValue.get("f_id")});
						}
						// Either ends the flow at the last step or moves to the next one and
						// redraws the step view and shape.
						if (step == needStep) {
							stepFinish();
						} else {
							step = step + 1;
							refreshStepView();
							refreshShape();
						}

					}
				}, new f_2<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {

						mProgressDialog.dismiss();
						// Messages containing the permission-scope text get a centred long toast,
						// others are shown as they are; the plot is then saved and the flow
						// advances exactly as on success.
						if (throwable.getMessage().contains("云查询权限范围")) {
							ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
						} else {
							ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
						}
						saveGalleryAndRefresh(configTaskTuban);
						if (step == needStep) {
							stepFinish();
						} else {
							step = step + 1;
							refreshStepView();
							refreshShape();
						}
					}
				});
	}

	/**
	 * Current plot's values by field name; read for the shape fields, f_zdkzxx, f_id and f_status,
	 * and updated for f_zdkzxx and f_status.
	 */
	Map<String, String> tuBanKeyValue = new HashMap<>();
	/**
	 * This buffer and the next two are passed into addNewCloudQuery and read right after it to
	 * fill each service.
	 */
	private StringBuffer strCloudAreaCode = new StringBuffer();
	private StringBuffer strLocationName = new StringBuffer();
	private StringBuffer returnId = new StringBuffer();
	/**
	 * Current step, starting at 1; the result handlers increment it until it equals needStep.
	 */
	private int step = 1;

	/**
	 * Moves outline vertices so that one edge takes length dtemp while the other end of that edge
	 * stays fixed, translating neighbouring vertices by the same displacement so their edge
	 * directions stay unchanged. mapPosList needs at least eight points; changeIndex values other
	 * than 0 and 2 to 7 change nothing. Each new position goes to updatePos with the list index of
	 * the vertex it replaces.
	 */
	private void setConvexLine(List<MapPos> mapPosList, float dtemp, int changeIndex) {
		if (changeIndex == 0) {
			// dd is the ratio of new to old length. Example: edge p0–p1 measures 20 and dtemp is
			// 25, so dd = 1.25 and p1 moves to p0 + 1.25·(p1 − p0); p2 is then shifted by the same
			// 0.25·(p1 − p0).
			double dd = (double) dtemp / Spatialcalculate.toMetersMapPos(mapPosList.get(0),mapPosList.get(1));
			double cha_x = mapPosList.get(1).getX() - mapPosList.get(0).getX();
			double cha_y = mapPosList.get(1).getY() - mapPosList.get(0).getY();
			MapPos pos0 = new MapPos(mapPosList.get(0).getX() + cha_x * dd,mapPosList.get(0).getY() + cha_y * dd);
			MapPos pos1 = new MapPos(pos0.getX() + (mapPosList.get(2).getX() - mapPosList.get(1).getX()), pos0.getY() + (mapPosList.get(2).getY() - mapPosList.get(1).getY()));

			updatePos(1, pos0);
			updatePos(2, pos1);
		} else if (changeIndex == 2) {
			// Here p3 is fixed and p2 slides along the line from p3; p1 follows by the same shift.
			double dd = (double) dtemp / Spatialcalculate.toMetersMapPos(mapPosList.get(2),mapPosList.get(3));
			double cha_x = mapPosList.get(2).getX() - mapPosList.get(3).getX();
			double cha_y = mapPosList.get(2).getY() - mapPosList.get(3).getY();
			MapPos pos2 = new MapPos(mapPosList.get(3).getX() + cha_x * dd,mapPosList.get(3).getY() + cha_y * dd);
			MapPos pos1 = new MapPos(pos2.getX() + (mapPosList.get(1).getX() - mapPosList.get(2).getX()), pos2.getY() + (mapPosList.get(1).getY() - mapPosList.get(2).getY()));

			updatePos(1, pos1);
			updatePos(2, pos2);
		} else if (changeIndex == 3) {
			// p4 is fixed, p3 slides along the line from p4, and p2 follows.
			double dd = (double) dtemp / Spatialcalculate.toMetersMapPos(mapPosList.get(4),mapPosList.get(3));
			double cha_x = mapPosList.get(3).getX() - mapPosList.get(4).getX();
			double cha_y = mapPosList.get(3).getY() - mapPosList.get(4).getY();
			MapPos pos3 = new MapPos(mapPosList.get(4).getX() + cha_x * dd,mapPosList.get(4).getY() + cha_y * dd);
			MapPos pos2 = new MapPos(pos3.getX() + (mapPosList.get(2).getX() - mapPosList.get(3).getX()), pos3.getY() + (mapPosList.get(2).getY() - mapPosList.get(3).getY()));

			updatePos(2, pos2);
			updatePos(3, pos3);
		} else if (changeIndex == 4) {
			// p4 is fixed, p5 slides along the line from p4, and p6 follows.
			double dd = (double) dtemp / Spatialcalculate.toMetersMapPos(mapPosList.get(5),mapPosList.get(4));
			double cha_x = mapPosList.get(5).getX() - mapPosList.get(4).getX();
			double cha_y = mapPosList.get(5).getY() - mapPosList.get(4).getY();
			MapPos pos4 = new MapPos(mapPosList.get(4).getX() + cha_x * dd,mapPosList.get(4).getY() + cha_y * dd);
			MapPos pos5 = new MapPos(pos4.getX() + (mapPosList.get(6).getX() - mapPosList.get(5).getX()), pos4.getY() + (mapPosList.get(6).getY() - mapPosList.get(5).getY()));

			updatePos(5, pos4);
			updatePos(6, pos5);
		} else if (changeIndex == 5) {
			// p6 is fixed and p5 slides; p4, p3 and p2 keep their offsets from p5, so the local
			// names pos6, pos4 and pos3 hold the new p4, p3 and p2.
			double dd = (double) dtemp / Spatialcalculate.toMetersMapPos(mapPosList.get(6),mapPosList.get(5));
			double cha_x = mapPosList.get(5).getX() - mapPosList.get(6).getX();
			double cha_y = mapPosList.get(5).getY() - mapPosList.get(6).getY();
			MapPos pos5 = new MapPos(mapPosList.get(6).getX() + cha_x * dd,mapPosList.get(6).getY() + cha_y * dd);
			MapPos pos6 = new MapPos(pos5.getX() + (mapPosList.get(4).getX() - mapPosList.get(5).getX()), pos5.getY() + (mapPosList.get(4).getY() - mapPosList.get(5).getY()));
			MapPos pos4 = new MapPos(pos5.getX() + (mapPosList.get(3).getX() - mapPosList.get(5).getX()), pos5.getY() + (mapPosList.get(3).getY() - mapPosList.get(5).getY()));
			MapPos pos3 = new MapPos(pos5.getX() + (mapPosList.get(2).getX() - mapPosList.get(5).getX()), pos5.getY() + (mapPosList.get(2).getY() - mapPosList.get(5).getY()));

			updatePos(2, pos3);
			updatePos(3, pos4);
			updatePos(4, pos6);
			updatePos(5, pos5);

		} else if (changeIndex == 6) {
			// p7 is fixed, p6 slides along the line from p7, and p5 follows.
			double dd = (double) dtemp / Spatialcalculate.toMetersMapPos(mapPosList.get(6),mapPosList.get(7));
			double cha_x = mapPosList.get(6).getX() - mapPosList.get(7).getX();
			double cha_y = mapPosList.get(6).getY() - mapPosList.get(7).getY();
			MapPos pos6 = new MapPos(mapPosList.get(7).getX() + cha_x * dd,mapPosList.get(7).getY() + cha_y * dd);
			MapPos pos5 = new MapPos(pos6.getX() + (mapPosList.get(5).getX() - mapPosList.get(6).getX()), pos6.getY() + (mapPosList.get(5).getY() - mapPosList.get(6).getY()));

			updatePos(5, pos5);
			updatePos(6, pos6);
		} else if (changeIndex == 7) {
			// p0 is fixed and p7 slides along the line from p0; the whole chain p2 to p6 is
			// translated with it while p1 stays where it is.
			double dd = (double) dtemp / Spatialcalculate.toMetersMapPos(mapPosList.get(7),mapPosList.get(0));
			double cha_x = mapPosList.get(7).getX() - mapPosList.get(0).getX();
			double cha_y = mapPosList.get(7).getY() - mapPosList.get(0).getY();
			MapPos pos7 = new MapPos(mapPosList.get(0).getX() + cha_x * dd,mapPosList.get(0).getY() + cha_y * dd);
			MapPos pos6 = new MapPos(pos7.getX() + (mapPosList.get(6).getX() - mapPosList.get(7).getX()), pos7.getY() + (mapPosList.get(6).getY() - mapPosList.get(7).getY()));
			MapPos pos5 = new MapPos(pos7.getX() + (mapPosList.get(5).getX() - mapPosList.get(7).getX()), pos7.getY() + (mapPosList.get(5).getY() - mapPosList.get(7).getY()));
			MapPos pos4 = new MapPos(pos7.getX() + (mapPosList.get(4).getX() - mapPosList.get(7).getX()), pos7.getY() + (mapPosList.get(4).getY() - mapPosList.get(7).getY()));
			MapPos pos3 = new MapPos(pos7.getX() + (mapPosList.get(3).getX() - mapPosList.get(7).getX()), pos7.getY() + (mapPosList.get(3).getY() - mapPosList.get(7).getY()));
			MapPos pos2 = new MapPos(pos7.getX() + (mapPosList.get(2).getX() - mapPosList.get(7).getX()), pos7.getY() + (mapPosList.get(2).getY() - mapPosList.get(7).getY()));

			updatePos(2, pos2);
			updatePos(3, pos3);
			updatePos(4, pos4);
			updatePos(5, pos5);
			updatePos(6, pos6);
			updatePos(7, pos7);
		}

	}



}
