/*
 * Validates and saves a hand-drawn polygon before starting a new preset shape, and confirms the
 * map's focus point as a plot centre through an online region lookup. The drawn points in
 * m_pointList are checked by checkIsPolygon and, when mIsDrawMould is set, against each entry in
 * polygons before savePolygon runs. The centre check reads the focus position, runs two region
 * lookups on a worker thread, then returns to the UI thread. There it adds a marker, stores
 * longitude and latitude in tuBanKeyValue, and advances step.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PlotConfig;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.InputTwoLengthDialog;
import com.garralin.cloudquery_leader.view.InputTwoLengthDialog.InputCallback;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {
	
	private Map<String, GWMultiPolygon> polygons;
	ConfigTaskInfo taskInfo;
	private int mType = 2;
	private LocalVectorDataSource m_vdsCenter = null;
	private ArrayList<MapPos> m_pointList = null;
	private Marker centerMarker = null;
	private MapPos centerPos = null;
	StringBuffer strErr = new StringBuffer();
	private boolean mIsDrawMould = false;
	private int step = 1;
	Map<String, String> tuBanKeyValue = new HashMap<>();
	StringBuffer xzqdmBuf = new StringBuffer();
	StringBuffer xzqmcBuf = new StringBuffer();
	StringBuffer xzqdmSysBuf = new StringBuffer();
	private MapView mMapView;
	private Projection m_proj;
	
	/**
	 * Type selects the shape: 1 and 5 build rectangles, 2 corner, 3 convex, 4 spill; any other
	 * value does nothing. Any points still being drawn must first pass validation and be saved, so
	 * a rejected drawing blocks the new shape entirely.
	 */
	private void checkAndNewMould(int type) {
		if (isAdusting()) {
			ToastUtil.showMsgInCenterShort(this.mContext, "请先退出调整模式");
			return;
		}
		// Only mode 2 continues; any other mType ends here without a message.
		if (mType != 2){
			return;
		}
		// With no drawn points there is nothing to validate or save, so the new shape is added
		// directly.
		if (CollectionUtil.isNotEmpty(m_pointList)) {
			if (!checkIsPolygon()) {
				return;
			}
			if (mIsDrawMould) {
				if (null != this.polygons && this.polygons.size() > 0) {
					Iterator<String> it = this.polygons.keySet().iterator();
					while (it.hasNext()) {
						GWMultiPolygon gmp = this.polygons.get(it.next());
						// A single failing existing polygon aborts everything and the drawn points
						// stay unsaved.
						if (!GeoCheckUtil.isLegal(gmp, m_pointList)) {
							ToastUtil.showMsg(this.mContext, "新增的固定形状图形，可通过入图形平移放到合适位置");
							return;
						}
						
					}
				}
			}
			savePolygon();
		}

		switch (type) {
		case 1:
			if (PlotConfig.need_input_rectangle_length) {
				InputTwoLengthDialog dialog = new InputTwoLengthDialog(this.mContext);
				InputCallback callback = new InputCallback() {
					@Override
					public void getValue(float a, float b) {
						addNewRectangle(a, b);
					}
					
					@Override
					public void onCancel() {
					}
				};
				dialog.setInputCallback(callback);
				dialog.show();
				dialog.setWidth(0.95);
				// The rectangle is added only in the callback, so returning here avoids adding a
				// second one; cancelling adds nothing.
				return;
			}
			// Without the input flag, control reaches addNewRectangle() with no lengths.
			break;
		case 2:
			addNewCorner();
			return;
		case 3:
			addNewConvex();
			return;
		case 4:
			addNewSpill();
			return;
		case 5:
			if (PlotConfig.need_input_square_length) {
				InputTwoLengthDialog dialog = new InputTwoLengthDialog(this.mContext,true);
				InputCallback callback = new InputCallback() {
					@Override
					public void getValue(float a, float b) {
						addNewRectangle(a, b);
					}
					
					@Override
					public void onCancel() {
					}
				};
				dialog.setInputCallback(callback);
				dialog.show();
				dialog.setWidth(0.95);
				return;
			}
			break;
		default:
			return;
		}
		addNewRectangle();
	}
	
	ProgressDialog mProgressDialog;
	/**
	 * Needs online login and a connected network, otherwise it only shows a toast. On success the
	 * step counter moves on; on failure strErr, filled by the lookups, is shown.
	 */
	private void checkCenterPointInWorkArea() {
		if (!this.mApp.isOnlineLogin()) {//离线登录状态，不支持使用该功能
			ToastUtil.showMsg(this.mContext, "离线登录状态，不支持使用该功能!");
			return ;	//离线填写状态不做区划检查
		}
		if (!ConnectUtil.isNetworkConnected(this.mContext)) {
			ToastUtil.showMsg(this.mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		
		MapPos posOnMap = this.mMapView.getFocusPos();
		// Kept in a field because both worker and UI runnables read it later; a null result stops
		// before the progress dialog appears.
		this.centerPos = PubDef.getPos84FromPosOnMap(m_proj, posOnMap);
		if (this.centerPos == null) {
			return;
		}
		// Created once and reused on later checks.
		if (mProgressDialog == null)
			mProgressDialog = new ProgressDialog(this.mContext);
		mProgressDialog.setTitle("正在检测作业区...");
		mProgressDialog.show();
		
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				final boolean bXzqdm;
				boolean bXzqdmSys = false;
				MapPos pos;
				// Lookups take GPS84 coordinates, so GCJ-02 positions are converted; centerPos
				// itself is left unconverted for placing the marker.
				if (mApp.is_gcj02) {
					pos = GCJ02Util.gcj02ToGps84(centerPos);
				} else {
					pos = centerPos;
				}
				bXzqdm = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf,taskInfo.f_bizid, pos.getX(), pos.getY(), strErr);		//判断区划
				// The village code is queried only after the region check passes, and both must
				// succeed.
				if (bXzqdm) {
					bXzqdmSys = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, pos.getX(), pos.getY(), strErr);
				}
				// Copied into a final local so the UI runnable can capture it.
				final boolean finalBXzqdmSys = bXzqdmSys;
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null && mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						if (bXzqdm && finalBXzqdmSys) {
							centerMarker = new Marker(PubDef.getPosOnMapFrom84(m_proj, centerPos), getCenterMSB().buildStyle());
							m_vdsCenter.add(centerMarker);
							// Stored longitude and latitude are always GPS84, whichever datum the
							// app uses.
							if (mApp.is_gcj02) {
								MapPos pos = GCJ02Util.gcj02ToGps84(centerPos);
								tuBanKeyValue.put("f_lon", String.valueOf(pos.getX()));
								tuBanKeyValue.put("f_lat", String.valueOf(pos.getY()));
							} else {
								tuBanKeyValue.put("f_lon", String.valueOf(centerPos.getX()));
								tuBanKeyValue.put("f_lat", String.valueOf(centerPos.getY()));
							}
							
							step ++;
							refreshStepView();
						} else {
							ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
						}
					}
				});
			}
		});
	}

	
	/**
	 * Fails on the first broken rule with a centred toast: two points give the three-point message
	 * before the legality check runs.
	 */
	private boolean checkIsPolygon() {
		String err = "";
		if (m_pointList.size() < 3) {
			err = "绘制多边形至少需要三个点";
			ToastUtil.showMsgInCenterLong(this.mContext, err);
			return false;
		}
		
		if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
			err = "绘制的多边形不合法";
			ToastUtil.showMsgInCenterLong(this.mContext, err);
			return false;
		}
		return true;
	}

}
