/*
 * Runs a map screen for drawing and editing a plot area. It keeps separate vector layers and data
 * sources for points, lines, the polygon and its center marker, and it keeps the plot's field
 * values and three region-code buffers. The user can type a coordinate string into a full-screen
 * popup. That string is parsed, checked, replayed through clickMap, and then the map is fitted to
 * the points. Camera capture and media-list refreshes work together with a measurement popup that
 * also receives signature broadcasts. stepFinish hands the chosen shape and location back to the
 * task detail manager and then closes the screen through backBtnClick.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.dialog.ConfigZjdMeasurePop;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.help.QuestionPicSourceDialog;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigZjdPlotAreaMgr extends BaseUIMgr {
	private NewPolygonOverlay mNewPolygonOverlay = null; // 面覆盖物
	public LocalVectorDataSource m_vdsPoint = null; // 点数据源
	public LocalVectorDataSource m_vdsLine = null; // 线数据源
	private LocalVectorDataSource m_vdsPolygon = null; // 面数据源
	private LocalVectorDataSource m_vdsCenter = null; // 中心点数据源
	public VectorLayer m_layerPoint = null; // 点图层
	public VectorLayer m_layerLine = null; // 线图层
	public VectorLayer m_layerPolygon = null; // 面图层
	public VectorLayer m_layerCenter = null; // 面中心点图层
	/**
	 * Passed to zoomToBound once the typed positions have been applied; destroyLayout sets it to
	 * null.
	 */
	private ArrayList<MapPos> m_pointList = null;
	private ArrayList<Line> m_lines = null;
	private ArrayList<Text> m_texts = null;
	private ArrayList<Text> m_tps = null;
	private ArrayList<Point> m_points = null;
	private Polygon m_polygon = null;
	private Text m_text = null;
	private Marker centerMarker = null;
	private MapPos centerPos = null;

	private Map<String, GWMultiPolygon> polygons;

	private ViewGroup mPlotAreaLayout;

	/**
	 * Selects which media list deleteMedia reloads: 0 reloads type 202 into slot 0, and any other
	 * value reloads type 203 into slot who.
	 */
	private int who;
	/**
	 * This and mCenterPos are read from the map view each time hiddenLayout runs.
	 */
	private float mZoomLevel;
	private MapPos mCenterPos;
	ConfigTaskDataManager dataManager;
	/**
	 * Shared error buffer handed to every selectMedias call in this class.
	 */
	StringBuffer strErr = new StringBuffer();

	/**
	 * A value of -1 means no point is selected; hiddenLayout and destroyLayout reset it together
	 * with selectPoint, selectMapPos and the adjust button state.
	 */
	private int selectIndex = -1;

	private MapPos selectMapPos;
	private Point selectPoint;
	private ImageView iv_adjust;
	/**
	 * When true, stepFinish sends f_shape1 instead of f_shape.
	 */
	private boolean isShape1;

	ConfigTaskInfo taskInfo;

	/**
	 * Field values of the current plot, keyed by column name; f_id serves as the gallery id for
	 * media queries and the camera, and f_lon, f_lat and the shape fields feed stepFinish.
	 */
	Map<String,String> tuBanKeyValue=new HashMap<>();
//	协同图斑需要存的三个字段--行政区代码、名称、国家标准一般图斑行政区代码
	StringBuffer xzqdmBuf=new StringBuffer();
	StringBuffer xzqmcBuf=new StringBuffer();
	StringBuffer xzqdmSysBuf=new StringBuffer();

	private MapView mMapView;
	private Projection m_proj;
	private ConfigZjdMeasurePop infoPop;//测绘信息弹窗

	private SignResultReciver signResultReciver;

	//输入坐标窗口
	private PopupWindow popupWindowGroup;
	private View popViewGroup;
	private View backGroup;
	private View confirmGroup;
	private EditText et_group;

	/**
	 * Takes REQUESTCODE and sign from the broadcast and forwards them to the measurement popup if
	 * it still exists; a missing code reads as -1 and the broadcast is ignored.
	 */
	class SignResultReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent){
			if(intent!=null){
				int requstCode=intent.getIntExtra("REQUESTCODE",-1);
				String strSign=intent.getStringExtra("sign");
				if(requstCode==-1)
					return;
				if(infoPop!=null){
					infoPop.setSign(requstCode,strSign);
				}
			}
		}
	}

	@Override
	protected boolean isVisible() {
		// A layout hidden with GONE by hiddenLayout counts as not visible, and so does a layout
		// that destroyLayout has already nulled.
		return mPlotAreaLayout != null
				&& mPlotAreaLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * 控制输入窗口对外是否显示
	 *
	 * @param view
	 *            其他控件层View
	 */
	private void showPopViewGroup(View view) {
		// The popup and its listeners are built only on the first call; later calls just show the
		// same window again.
		if (popupWindowGroup == null) {
			popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group,
					null);

			backGroup = popViewGroup.findViewById(R.id.back_group);//返回控件
			confirmGroup = popViewGroup.findViewById(R.id.title_right_group);//确定控件
			et_group = popViewGroup.findViewById(R.id.et_group);//输入框

			backGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowGroup.dismiss();
				}
			});

			confirmGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
						ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
						return;
					}
					List<Double> list = new ArrayList<Double>();
					String text = et_group.getText().toString().trim();//文本输入的字符串

					// Matches unsigned decimal numbers, so any other character, commas and minus
					// signs included, only separates values; "116.3,39.9 116.4,40.0" yields four
					// numbers, or two positions.
					Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
					Matcher m = p.matcher(text);
					while (m.find()) {
						list.add(Double.parseDouble(m.group(0)));
					}
					// An odd count leaves a coordinate without its partner, so the string is
					// rejected.
					if (list.size() == 0 || list.size() % 2 == 1) {
						ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
						return;
					}
					// A closed ring repeats the first pair at the end; for example "116,39 117,39
					// 117,40 116,39" gives eight numbers, the last pair equals the first, and it
					// is cut to six, which is three vertices.
					if (list.size() > 3) {
						if (list.get(0).equals(list.get(list.size() - 2)) && list.get(1).equals(list.get(list.size() - 1))) {
							list.remove(list.size() - 1);
							list.remove(list.size() - 1);
						}
					}

					List<MapPos> mapPosList = new ArrayList<>();
					int i = 0;
					// Reading in pairs is safe because the count is even. The first value of each
					// pair must lie in 70 to 140 and the second in 0 to 60. Any bad pair aborts
					// before a single point has been added to the map.
					while (i < list.size()) {
						if (list.get(i) < 70 || list.get(i) > 140) {
							ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
							return;
						}
						if (list.get(i + 1) < 0 || list.get(i + 1) > 60) {
							ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
							return;
						}
						MapPos mapPos = new MapPos(list.get(i), list.get(i + 1));
						mapPosList.add(mapPos);
						i += 2;
					}
					// The whole vertex list is checked as a polygon before anything is applied, so
					// a rejected string leaves the drawing unchanged.
					if (!WyjzUtil.checkPolygonLegal(mapPosList)) {
						ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
						return;
					}

				    // Each position is fed to clickMap in input order, and only afterwards does
				    // the view fit m_pointList.
				    for (int j = 0; j < mapPosList.size(); j++) {
						clickMap(mapPosList.get(j));
					}
					zoomToBound(m_pointList);

					// Dismissing runs the dismiss listener, which clears the input box for next
					// time.
					popupWindowGroup.dismiss();
				}
			});


			popupWindowGroup = new PopupWindow(popViewGroup,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					//清空输入框并收起软键盘
					et_group.getText().clear();
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
							timer.cancel();
						}
					}, 333);
				}
			});
			popupWindowGroup.setFocusable(true);// 设置PopupWindow可获得焦点
			popupWindowGroup.setOutsideTouchable(true);// 设置PopupWindow外部可触摸
			popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		// Shows the popup anchored at the top-left, then asks for the keyboard on et_group 333 ms
		// later, after the popup is already showing.
		popupWindowGroup.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_group, 0);
				timer.cancel();
			}
		}, 333);
	}


	private void stepFinish(){
		// The longitude and latitude fall back to 0.0 through StringUtil.getDouble. The detail
		// manager's data and icons are refreshed before backBtnClick tears this screen down.
		String shape;
		if(isShape1)
			shape=tuBanKeyValue.get("f_shape1");
		else
			shape=tuBanKeyValue.get("f_shape");
		mUiMgr.getConfigTaskTubanDetailMgr().refreshZjdLayerDatas(StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0.0),StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0.0),
				shape,xzqdmBuf.toString(),xzqmcBuf.toString(),xzqdmSysBuf.toString());
		mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
		mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
		backBtnClick();
	}

	private void takeCamera(int typetype) {
		// Request code 10003 goes both into the extras and into startActivityForResult.
		// f_type_type is added only when typetype is not zero.
		Intent intent = new Intent(mContext, ConfigTaskSelfCameraActivity.class);
		intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
		intent.putExtra("isRecordMode", false);
		intent.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
		intent.putExtra("map_type", ((MainActivity) mContext).getCurMapType());
		intent.putExtra("taskinfo", taskInfo);
		intent.putExtra("drone_num", 0);
		intent.putExtra("request_code", 10003);
		if(typetype!=0)
			intent.putExtra("f_type_type", typetype);

		((MainActivity) mContext).startActivityForResult(intent, 10003);
	}

//	更换媒体文件的状态后，刷新拍照和语音列表
	public void changeMedia(Media media){
		// Stores the media item's new type and then reloads both lists for this gallery, newest
		// f_time first: type 202 into slot 0 and type 203 into slot 1. A null query result becomes
		// an empty list, so the popup always gets a list.
		if(media != null){
			dataManager.updateMediaTypetype(media.getTypeType(), " f_id = ? ",
					new String[]{media.getId()});
			if(infoPop!=null){
				String [] fiterTypetype=new String[]{
						tuBanKeyValue.get("f_id"),
						String.valueOf(202),
				};
				List<Media> listCamera = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", fiterTypetype,
						"order by f_time desc", null, strErr);
				if (listCamera == null) {
					listCamera = new ArrayList<Media>();
				}
				infoPop.setMedias(0,listCamera);

				fiterTypetype = new String[]{
						tuBanKeyValue.get("f_id"),
						String.valueOf(203),
				};

				List<Media> listRecord = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", fiterTypetype,
						"order by f_time desc", null, strErr);
				if (listRecord == null) {
					listRecord = new ArrayList<Media>();
				}
				infoPop.setMedias(1,listRecord);
			}
		}
	}

//	删除媒体文件，同时要刷新已拍照和语音显示列表
	public void deleteMedia(Media media){
		// The delete is limited to the media id within the current gallery, and only the list
		// chosen by who is reloaded afterwards.
		if(media != null){
			dataManager.deleteMedia("f_id = ? and f_galleryid = ?",
					new String[]{media.getId(), tuBanKeyValue.get("f_id")});
			if(infoPop!=null){
				String [] fiterTypetype=new String[]{
						tuBanKeyValue.get("f_id"),
						String.valueOf(who==0?202:203),
				};
				List<Media> listCamera = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", fiterTypetype,
						"order by f_time desc", null, strErr);
				if (listCamera == null) {
					listCamera = new ArrayList<Media>();
				}
				infoPop.setMedias(who,listCamera);
			}
		}
	}

	/**
	 * Converts each position to a GeoPoint and builds projected bounds from them. It then fits
	 * those bounds into the screen area that runs from below the status bar to 90 dp above the
	 * bottom edge, without animation.
	 */
	private void zoomToBound(List<MapPos> pointList) {
		ArrayList<GeoPoint> pargeoPoint = new ArrayList<GeoPoint>();
		for (int i = 0; i < pointList.size(); i++) {

			GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(pointList.get(i));
			pargeoPoint.add(geoPoint);
		}
		MapBounds SquareBounds = MapUtil.getMapBounds(m_proj, pargeoPoint);
		ScreenPos Topline = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
		ScreenPos Bottomline = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext,90));
		ScreenBounds screenBounds = new ScreenBounds(Topline, Bottomline);
		mMapView.moveToFitBounds(SquareBounds, screenBounds, false, 0);
	}

	@Override
	protected void addLayout() {
		// If the layout is not attached yet, it is created when missing and then added full-size;
		// if it is already attached, it is only made visible again.
		if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
			if (mPlotAreaLayout == null) {
				initUI();
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(mPlotAreaLayout, params);
		} else {
			mPlotAreaLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void backBtnClick() {
		// The layout is torn down and all map overlays are switched off before the base handling
		// runs. After that, whichever manager is last in the list gets its content refocused on
		// the map.
		destroyLayout();
		((MainActivity) mContext).showMap(false, false, false, false, false,
				false, false, false, false, false);
		super.backBtnClick();
		if(mUiMgr.getUIMgrList().size()!=0){
			List<BaseUIMgr> managerList=mUiMgr.getUIMgrList();
			BaseUIMgr manager=managerList.get(managerList.size()-1);
			if(manager instanceof SnapDetailMgr){
				((SnapDetailMgr) manager).focusAndZoomToGallery();
			} else if(manager instanceof ConfigTaskTubanDetailMgr){
				mUiMgr.getConfigTaskTubanDetailMgr().focusAndZoomToShapeWithoutMedia();
			}
		}
	}

	@Override
	public void destroyLayout() {
		// Full teardown: the layers are removed from the map and, unlike in hiddenLayout, every
		// reference and data source is set to null, the polygon map is cleared, and the signature
		// receiver is unregistered.
		if (mPlotAreaLayout != null) {
			mUiContainer.removeView(mPlotAreaLayout);
			mPlotAreaLayout = null;
		}
		if (mNewPolygonOverlay != null) {
			mNewPolygonOverlay.setClickable(false);
			mNewPolygonOverlay = null;
		}
		m_pointList = null;
		m_points = null;
		m_lines = null;
		m_texts = null;
		m_tps = null;
		m_polygon = null;
		m_text = null;
		centerMarker = null;
		centerPos = null;
		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;
		POINTIN = DEFAULT;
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
		if (m_layerCenter != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerCenter);
			m_layerCenter = null;
			m_vdsCenter = null;
		}
		if (polygons!=null){
			polygons.clear();
		}
		if(signResultReciver!=null){
			mContext.unregisterReceiver(signResultReciver);
			signResultReciver=null;
		}
		infoPop=null;
	}

	@Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
	public void getAudioPermission(int typetype){
		// Offers two choices: taking a picture calls takeCamera with the same typetype, and
		// choosing calls select(). The dialog is dismissed in either case.
		final QuestionPicSourceDialog questionPicDialog = new QuestionPicSourceDialog(
				mContext, 0);

		questionPicDialog.setOnPicSourceDialogListener(new QuestionPicSourceDialog.OnPicSourceClickListener() {
			@Override
			public void takepic(int position) {
				takeCamera(typetype);//拍照
				questionPicDialog.dismiss();
			}

			@Override
			public void choose(int position) {
				select();
				questionPicDialog.dismiss();
			}
		});
		questionPicDialog.show();
	}

	/*拍照权限被拒绝时的回调方法，请求码与 takeMedias 注解的请求码对应*/
	@PermissionCancel(rquestCode = 122)
	public void onTakeMediaPermissionCancel() {
		ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
	}

	// 语音拍照
	@Permission(value = Manifest.permission.CAMERA, requestCode = 122)
	private void takeMedias(int typetype) {
		getAudioPermission(typetype);
	}

	@Override
	// 隐藏得，重置返回时控制
	public void hiddenLayout() {
		// Takes the layers off the map but keeps their references and data sources. The current
		// map focus and zoom are saved in mCenterPos and mZoomLevel.
		if (mPlotAreaLayout != null) {
			mPlotAreaLayout.setVisibility(View.GONE);
		}
		iv_adjust.setSelected(false);
		selectIndex = -1;
		selectPoint = null;
		selectMapPos = null;
//		清空点线面覆盖物图标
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
		if (m_layerCenter != null) {
			((MainActivity) mContext).getMapView().getLayers()
					.remove(m_layerCenter);
		}

		mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
		mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
	}
}
