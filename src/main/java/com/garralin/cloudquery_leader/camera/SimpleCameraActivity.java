/*
 * Runs a full-screen camera that takes geotagged photos and videos while a small map shows the
 * device position with a sector pointing along the compass heading. onCreate reads the intent
 * extras, then builds the views, click handlers, map, location overlay and GPS satellite listener,
 * in that order. onResume and onPause register and remove the sensor, compass and satellite
 * listeners. Every sensor event recomputes mAzimuthDeg from the latest accelerometer and magnetic
 * readings and pushes it to the azimuth label and the map sector. Shutter presses need a nonzero
 * fix and hand off to the camera container, whose callbacks append the saved file paths to
 * pathList, which the back control returns as JSON.
 */
package com.garralin.cloudquery_leader.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.camera.entity.OrientationInfo;
import com.garralin.cloudquery_leader.camera.view.Camera2Container;
import com.garralin.cloudquery_leader.camera.view.CameraContainer;
import com.garralin.cloudquery_leader.camera.view.CameraView;
import com.garralin.cloudquery_leader.gallery.Constant;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.MapView;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄像主界面 -- view布局版本
 */
public class SimpleCameraActivity extends Activity implements View.OnClickListener,
		 CameraContainer.TakePictureListener, SensorEventListener {
	
	public static final String TAG = "SimpleCameraActivity";
	
	/**
	 * 视频or照片保存的media图库路径
	 */
	public static final String EXTRA_DIR= "media_dir";
	/**
	 * 是否拥有开启视频模式的权限
	 */
	public static final String EXTRA_NEED_RECORD_MODE = "needRecordMode";
	/**
	 * 是否应开启录制模式
	 */
	public static final String EXTRA_IS_RECORD_MODE = "isRecordMode";
	/**
	 * 拍摄的文件地址
	 */
	public static final String RESULT_PATH_LIST = "resultPathList";
	/**
	 * --地图类型
	 */
	public static final String EXTRA_MAP_TYPE= "map_type";
	
	private Context mContext;
	private SurveyApp mApp;

	/**
	 * 隐藏头部布局
	 */
	private View mHeaderBar;
	/**
	 * 右侧选项栏
	 */
	private View mRightBar;

	// --------StartView
	private LinearLayout btnThumbnailLayout;
	private ImageButton mCameraShutterButton;
	private ImageButton mRecordShutterButton;
	private ImageView mSwitchModeView;
	private ImageView mSwitchCameraView;
	private ImageView mFlashView;
	private ImageView mSettingView;
	private LinearLayout mBarBottom;
	private TextView mTextdel;
	private TextView mTextSave;
	private TextView mTextCancel;
	private TextView tv_satellite;//卫星数量
	/** 照片预览 */
	private RelativeLayout mImgFrame;
	private ImageView mImgPreview;
	/**
	 * 相机容器
	 */
	private Camera2Container mContainer;
	/**
	 * 缩略图
	 */
	private ImageView mThumbView;
	/**
	 * 返回键
	 */
	private View mBackView;

	/**
	 * 方位角显示
	 */
	private View mAzimuthView;
	private TextView mAzimuthTv;
	/**
	 * Heading in degrees in [0, 360), recomputed on every sensor event and used for the label, the
	 * map sector, the photo watermark and each video location sample.
	 */
	private double mAzimuthDeg;
	/**
	 * Last fix from the location overlay; several paths refresh it before use, so it is only as
	 * current as the last refresh.
	 */
	private Location mCurLocation;
	private LocationManager lm;
	private Criteria criteria;
	private Sensor accelerometerSensor;													//加速度传感器
	private Sensor magneticFieldSensor;													//地磁场传感器
	private Sensor orientationSensor;													//方向传感器
	private SensorManager sm;                                    // 定义感应器管理器

	/**
	 * 判断是否正在照相中
	 */
	private boolean isTaking = false;
	/**
	 * 是否为录制模式
	 */
	private boolean mIsRecordMode = false;
	/**
	 * 是否允许开启录制模式
	 */
	private boolean mNeedRecordMode = false;
	/**
	 * 是否正在录制
	 */
	private boolean isRecording = false;
	/**
	 * 是否做过修改（编辑、删除、新增）
	 */
	private boolean hasOperate = false;

	/**
	 * Time of the previous record-button press, used to ignore presses that come within 1000 ms of
	 * it; starts at 0, so the first press always passes.
	 */
	private  long startTime = 0;
	private  long endTime;


	private String mGalleryDir;
	private String imgName;
	private String videoName;
	/**
	 * Paths of captured photos and videos in capture order; the back control returns them as a
	 * JSON string.
	 */
	private List<String> pathList = new ArrayList<>();

	private ImageView mVideoIconView;
	private ImageView btn_call_uav;

	private ViewGroup mMapLayout = null;// 地图容器
	private MapView mMapView = null;// 地图核心控件
	private PicMapManager mPicMapManager = null;// 地图所有服务封装类
	// 自定义地图加载方式
	private int mMapType = 1;
	private MyLocationOverlay m_myLocationOverlay = null;
	/**
	 * Time of the previous volume-key press, used to throttle volume-key shutter presses.
	 */
	private long preVolumeTime = 0;//上次点击时间
	private GpsUtils mGpsUtils;
	private GpsUtils.OnSatelliteListener mOnSatelliteListener;


	/**
	 * Only its X value is set, from the orientation sensor, in onSensorChanged.
	 */
	private OrientationInfo orientationInfo = new OrientationInfo();
	/**
	 * Hold zeros until the first accelerometer or magnetic event of each type arrives;
	 * onSensorChanged replaces them with copies.
	 */
	private float[] aValues = new float[3]; //加速度值
	private float[] mValues = new float[3]; //地磁值

	/**
	 * Track of positions sampled during the current recording, with start and end times.
	 */
	private VideoLocation videoLocation;
	/**
	 * Number of location samples in the current recording; 0 means the next setVideoLocation call
	 * starts a new track.
	 */
	private int m_position = 0;
	private List<Integer> mTimeItems = new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_self_camera2);
		mApp = (SurveyApp)getApplication();
		mContext = this;
		//接受intent跳转传递的参数
		requestCode = getIntent().getIntExtra("request_code",-1);
		// Read with the literal key, which matches EXTRA_DIR; the directory is created right after
		// so captures can be written into it.
		mGalleryDir = getIntent().getStringExtra("media_dir");
		mIsRecordMode = getIntent().getBooleanExtra(EXTRA_IS_RECORD_MODE, false);
		mNeedRecordMode = getIntent().getBooleanExtra(EXTRA_NEED_RECORD_MODE,false);
		// Same key as EXTRA_MAP_TYPE, defaulting to 1 when absent.
		mMapType = getIntent().getIntExtra("map_type",1);

		FileUtil.mkDirs(mGalleryDir);

		// initView must run before initClick and refreshMode, which use its views, and initMapView
		// must run before initLocation, which uses the map manager and map view.
		initSensors();
		initView();
		initClick();
		initMapView();
		initLocation();//初始化地图定位
		initGps();

		refreshMode(mIsRecordMode);
	}

	/**
	 * getDefaultSensor returns null for any sensor the device lacks; registSensor skips null
	 * sensors.
	 */
	private void initSensors() {
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// 获取加速度传感器
		accelerometerSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 获取地磁场传感器
		magneticFieldSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// 获取方向传感
		orientationSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// The sensors are registered in onResume and unregistered in onPause.
	}
	private void initView() {
		mHeaderBar = findViewById(R.id.camera_header_bar);
		mHeaderBar.setVisibility(View.GONE);//默认隐藏头部布局
		mRightBar = findViewById(R.id.camera_right_bar);
		mContainer = (Camera2Container) findViewById(R.id.container);
		mMapLayout = (ViewGroup) findViewById(R.id.activity_selfcamera_map_layout);
		mContainer.setMaxTimeLength(15500);
		mContainer.setMaxPicSize(1024);

		btnThumbnailLayout = (LinearLayout) findViewById(R.id.btn_thumbnail_layout);
		mThumbView = (ImageView) findViewById(R.id.btn_thumbnail);
		mVideoIconView = (ImageView) findViewById(R.id.videoicon);
		mVideoIconView.setVisibility(View.GONE);            //默认不显示播放按钮
		btn_call_uav = (ImageView) findViewById(R.id.btn_call_uav);
		btn_call_uav.setVisibility(View.GONE);

		mCameraShutterButton = (ImageButton) findViewById(R.id.btn_shutter_camera);
		mRecordShutterButton = (ImageButton) findViewById(R.id.btn_shutter_record);
		mSwitchModeView = (ImageView) findViewById(R.id.btn_switch_mode);
		// 无视频录制权限
		if (!mNeedRecordMode) {
			mSwitchModeView.setVisibility(View.GONE);
		}
		// 切换相机（前后镜头）
		mSwitchCameraView = (ImageView) findViewById(R.id.btn_switch_camera);
		mSwitchCameraView.setVisibility(View.GONE);
		// 闪光灯
		mFlashView = (ImageView) findViewById(R.id.btn_flash_mode);
		//其他设置
		mSettingView = (ImageView) findViewById(R.id.btn_other_setting);
		//照片预览界面
		mImgFrame= (RelativeLayout) findViewById(R.id.img_frame);
		//预览图片
		mImgPreview= (ImageView) findViewById(R.id.img_preview);
		//删除图片按钮
		mBarBottom = (LinearLayout) mImgFrame.findViewById(R.id.bar_bottom);
		mTextdel = (TextView) mBarBottom.findViewById(R.id.txt_del);
		//保存图片按钮
		mTextSave = (TextView) mBarBottom.findViewById(R.id.txt_save);
		//放弃并返回
		mTextCancel = (TextView) mBarBottom.findViewById(R.id.txt_cancel);
		//返回键
		mBackView = findViewById(R.id.activity_selfcamera_back);
		mAzimuthView = findViewById(R.id.activity_selfcamera_azimuth);
		mAzimuthTv = (TextView) findViewById(R.id.activity_selfcamera_azimuth_tv);
		tv_satellite = (TextView) findViewById(R.id.activity_selfcamera_tv_satellite);
		iv_satellite = (ImageView) findViewById(R.id.activity_selfcamera_iv_satellite);
	}
	/**
	 * 添加监听
	 */
	private void initClick() {
		btnThumbnailLayout.setOnClickListener(this);
		mCameraShutterButton.setOnClickListener(this);
		mRecordShutterButton.setOnClickListener(this);
		mSwitchModeView.setOnClickListener(this);
		mFlashView.setOnClickListener(this);
		mSwitchCameraView.setOnClickListener(this);
		mSettingView.setOnClickListener(this);
		mTextdel.setOnClickListener(this);
		mTextSave.setOnClickListener(this);
		mTextCancel.setOnClickListener(this);
		btn_call_uav.setOnClickListener(this);
		// Returns RESULT_OK with pathList as JSON even when nothing was captured, in which case
		// the list serialises as an empty JSON array.
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(RESULT_PATH_LIST, JSON.toJSONString(pathList));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		// During recording the container calls setLocation to sample the position and heading, and
		// stop when it ends the recording itself.
		mContainer.setOnVideoRecordListener(new Camera2Container.OnVideoRecordListener() {
			@Override
			public void setLocation() {
				setVideoLocation();
			}

            @Override
            public void stop() {
                stopRecord();
            }
        });
	}

	/**
	 * Builds a JSON object with starttime, endtime and timeinterval plus an items array holding
	 * position, x, y and angel for each sample. It returns an empty string when the videoLocation
	 * field is null. A JSONException is printed and whatever was put so far is still returned.
	 */
	private String changeNotArrayDateToJson(VideoLocation vl){
		if (videoLocation==null){
			return "";
		}
		JSONObject jsonObject=new JSONObject();

		try {
			jsonObject.put("starttime",vl.starttime);
			jsonObject.put("endtime",vl.endtime);
			jsonObject.put("timeinterval",vl.timeinterval);
			JSONArray jsonArray=new JSONArray();
			for(int i=0;i<vl.itemsList.size();i++){
				JSONObject json = new JSONObject();
				json.put("position",vl.itemsList.get(i).position);
				json.put("x",vl.itemsList.get(i).x);
				json.put("y",vl.itemsList.get(i).y);
				json.put("angel",vl.itemsList.get(i).angel);
				jsonArray.put(json);
			}
			jsonObject.put("items",jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("test",jsonObject.toString());
		return jsonObject.toString();
	}
	/**
	 * Undoes what onCreate and onResume set up: sensor listener, map sector and location, and the
	 * satellite listener, then drops the activity from the collector and requests portrait.
	 */
	protected void onDestroy() {
		super.onDestroy();
		// Sensor listeners are registered in onResume and removed in onPause and here.
		if (sm != null) {
			sm.unregisterListener(this);
			sm = null;
		}
		if (mPicMapManager != null) {
			mPicMapManager.removeSectorOverlay();
			mPicMapManager.releaseLocation();
			mPicMapManager = null;
		}
		if (mGpsUtils != null && mOnSatelliteListener != null) {
			mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
		}
		m_myLocationOverlay = null;

		mContainer = null;

		ActivityCollector.removeActivity(this);//移除栈中该Activity的引用
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);          //设置竖屏
	}

	private void initMapView() {
		mPicMapManager = new PicMapManager(this);
		mPicMapManager.setMapType(mMapType);
		mMapView = mPicMapManager.getMapView();
		// addView throws when the child already has a parent, so a map view the manager hands back
		// still attached elsewhere is detached first.
		if (mMapView.getParent() != null) {
			((ViewGroup) (mMapView.getParent())).removeView(mMapView);
		}
		mMapLayout.addView(mMapView);
	}
	private void initLocation() {
        lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);// 窗口初始化时就先获取地理位置管理器
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

		m_myLocationOverlay = mPicMapManager.getMyLocationOverlay();
		// Without an overlay the method stops here, leaving mCurLocation null; both shutter checks
		// then refuse to capture.
		if (m_myLocationOverlay == null) {
			Toast.makeText(mContext, "请先定位再拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		// The overlay is hidden on the map. When a position is already known, the map centres on
		// it and the sector is drawn using the current heading, which is still 0 before the first
		// sensor event.
		m_myLocationOverlay.setIsShow(false);
		m_myLocationOverlay.enableMyLocation();
		if (m_myLocationOverlay.getMyLocation() != null) {
			mMapView.setFocusPos(mPicMapManager.getMyLocationPos(), 0.5f);
			mCurLocation = m_myLocationOverlay.getLastFix();
			mPicMapManager.addAndUpdateSectorOverlay(mCurLocation.getLongitude(),
					mCurLocation.getLatitude(),
					mAzimuthDeg);
		}
		// Keeps mCurLocation in step with each new fix between the explicit refreshes.
		m_myLocationOverlay
				.setOnLocationChangedListener(new MyLocationOverlay.OnLocationChangedListener() {
					@Override
					public void onLocationChanged(Location location) {
						mCurLocation = m_myLocationOverlay.getLastFix();
					}
				});

		mCurLocation = m_myLocationOverlay.getLastFix();
	}
	/**
	 * 注册传感器
	 */
	private void registSensor() {
		// 加速度传感器
		if (accelerometerSensor != null) {
			// All three listeners use SENSOR_DELAY_NORMAL; any sensor the device lacks was left
			// null and is skipped.
			sm.registerListener(this, accelerometerSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		// 地磁场传感器
		if (magneticFieldSensor != null) {
			sm.registerListener(this, magneticFieldSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		// 方向传感器
		if (orientationSensor != null) {
			sm.registerListener(this, orientationSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * 计算方向角
	 * @return
	 */
	private double calculateOrientation() {
		// Builds a rotation matrix from the latest gravity and geomagnetic readings. It then
		// remaps X to X and Y to Z, so the azimuth follows the direction the back of an upright
		// device faces, as a camera is held. values[0] is that azimuth.
		float[] values = new float[3];
		float[] R = new float[9];
		float[] NR = new float[9];
		SensorManager.getRotationMatrix(R, null, aValues, mValues);
		SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, NR);
		SensorManager.getOrientation(NR, values);
		// getOrientation gives radians in [-π, π]; adding 360 and taking the remainder maps the
		// heading into [0, 360), e.g. -90° becomes 270°.
		//方向角
		return (Math.toDegrees(values[0]) + 360) % 360;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Finishes with RESULT_OK and an empty intent, unlike the back control, which sends
			// pathList.
			case R.id.btn_thumbnail_layout: { //返回
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();

				break;
			}
			case R.id.btn_shutter_camera: {//照相
				// isTaking stays true from here until onTakePictureEnd runs, so a second press
				// meanwhile only shows a toast.
				if (isTaking) {
					ToastUtil.showMsg(mContext,"正在处理,请稍后重试!");
					return;
				}
				// Two checks: the overlay position in microdegrees must be nonzero, then the last
				// fix must have nonzero latitude and longitude. A position exactly on the equator
				// or prime meridian is refused as well.
				if (m_myLocationOverlay==null || m_myLocationOverlay.getMyLocation()==null
						|| m_myLocationOverlay.getMyLocation().getLatitudeE6()==0 || m_myLocationOverlay.getMyLocation().getLongitudeE6()==0){
					ToastUtil.showMsg(mContext,"暂未定位到您的位置，请稍后重试！");
					return;
				}
				mCurLocation = m_myLocationOverlay.getLastFix();
				if (mCurLocation==null || mCurLocation.getLatitude()==0 || mCurLocation.getLongitude()==0){
					ToastUtil.showMsg(mContext,"暂未定位到您的位置，请稍后重试！");
					return;
				}
				isTaking = true;
				mCameraShutterButton.setClickable(false);
				// Names the photo by the current time in milliseconds plus .jpg; onTakePictureEnd
				// and the delete button reuse this name.
				imgName = System.currentTimeMillis()+".jpg";
				mContainer.setRootPath(mGalleryDir+ File.separator);
				// Five decimals with half-up rounding, for example 116.3974567 becomes 116.39746;
				// the pattern has no forced integer digit, so 0.5 formats as .50000.
				DecimalFormat DF = new DecimalFormat("#.00000");
				DF.setRoundingMode(RoundingMode.HALF_UP);
				String leftTopText = "Lon:"+DF.format(mCurLocation.getLongitude())+"，Lat:"+DF.format(mCurLocation.getLatitude());
				String rightTopText = Constant.formatAzimuth(mAzimuthDeg)+"，"+TimeUtil.stampToDate(System.currentTimeMillis());
				mContainer.setWordWaterMark(leftTopText, rightTopText);
				// The result comes back through onTakePictureEnd on this activity.
				mContainer.takePicture(this, imgName);
				break;
			}
			case R.id.btn_shutter_record: {// 录像
				// Debounce: a press under 1000 ms after the previous one is dropped, but startTime
				// still moves forward, so a run of rapid taps keeps being ignored.
				endTime = System.currentTimeMillis();

				Log.i(TAG, "onClick: " + (endTime - startTime));
				if (endTime - startTime < 1000) {
					startTime = endTime;
					return;
				}
                startTime = endTime;
				if (!isRecording) {
					//判断定位
					if (m_myLocationOverlay==null || m_myLocationOverlay.getMyLocation()==null
							|| m_myLocationOverlay.getMyLocation().getLatitudeE6()==0 || m_myLocationOverlay.getMyLocation().getLongitudeE6()==0){
						ToastUtil.showMsg(mContext,"暂未定位到您的位置，请稍后重试！");
						return;
					}
					mCurLocation = m_myLocationOverlay.getLastFix();
					if (mCurLocation==null || mCurLocation.getLatitude()==0 || mCurLocation.getLongitude()==0){
						ToastUtil.showMsg(mContext,"暂未定位到您的位置，请稍后重试！");
						return;
					}
					// Named by the current millisecond time; deleteSameFile removes any existing
					// file with that name before recording starts.
					videoName = System.currentTimeMillis()+".mp4";
					deleteSameFile();   //删除同名视频
					// startRecord reports whether recording began. On success m_position is reset
					// so the first location sample opens a new track.
					isRecording = mContainer.startRecord(mGalleryDir, videoName);
					if (isRecording){   //录制视频
						m_position = 0;
						mRecordShutterButton.setBackgroundResource(R.drawable.btn_shutter_recording);
					}else {
						ToastUtil.showMsg(mContext,"抱歉，暂无法录制视频！");
					}
				} else {
                    stopRecord();
                }
				break;
			}
			case R.id.btn_switch_mode: {
				// Leaving record mode stops recording first; stopRecord runs even when nothing is
				// recording.
				if (mIsRecordMode) { //更换为拍照模式时，先要停止录制
					stopRecord();
				}
				mIsRecordMode = !mIsRecordMode;
				refreshMode(mIsRecordMode);
				break;
			}
			case R.id.btn_switch_camera: { //切换摄像头
				mContainer.switchCamera();
				break;
			}
			case R.id.btn_flash_mode: {//切换闪光灯
				// Each press cycles the flash ON → OFF → AUTO → TORCH → ON and shows the matching
				// icon.
				if (mContainer.getFlashMode() == CameraView.FlashMode.ON) { // 若是开启状态就关闭
					mContainer.setFlashMode(CameraView.FlashMode.OFF);
					mFlashView.setImageResource(R.drawable.btn_flash_off);
				} else if (mContainer.getFlashMode() == CameraView.FlashMode.OFF) {
					mContainer.setFlashMode(CameraView.FlashMode.AUTO);
					mFlashView.setImageResource(R.drawable.btn_flash_auto);
				} else if (mContainer.getFlashMode() == CameraView.FlashMode.AUTO) {
					mContainer.setFlashMode(CameraView.FlashMode.TORCH);
					mFlashView.setImageResource(R.drawable.btn_flash_torch);
				} else if (mContainer.getFlashMode() == CameraView.FlashMode.TORCH) {
					mContainer.setFlashMode(CameraView.FlashMode.ON);
					mFlashView.setImageResource(R.drawable.btn_flash_on);
				}
				break;
			}
			case R.id.btn_other_setting:
				//其他设置
				mContainer.setWaterMark();
				break;
			// Deletes the file named by the last imgName and brings back the camera, header and
			// right bar in place of the preview frame.
			case R.id.txt_del:{
				new File(mGalleryDir+ File.separator+imgName).delete();
				mContainer.setVisibility(View.VISIBLE);
				mHeaderBar.setVisibility(View.VISIBLE);
				mRightBar.setVisibility(View.VISIBLE);
				mImgFrame.setVisibility(View.GONE);
				break;
			}
			case R.id.txt_save:{
				saveFile();
				break;
			}
			// Calls saveFile, then finishes with RESULT_OK and the hasOperate flag.
			case R.id.txt_cancel: {

				saveFile();

				System.out.println("bbbbbbbbbbb");
				Intent intent = new Intent();
				intent.putExtra("hasOperate", hasOperate);
				setResult(RESULT_OK, intent);
				finish();
				System.gc();
			}
			default:
				break;
		}
	}
	private int requestCode;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets a hasOperate result only when hasOperate is true and then falls through to the
		// default handling.
		if (event.getAction()== KeyEvent.ACTION_DOWN) {
			if (keyCode==KeyEvent.KEYCODE_BACK){
				//返回键
				if (hasOperate){
					Intent intent = new Intent();
					intent.putExtra("hasOperate",hasOperate);
					setResult(RESULT_OK,intent);
				}

			}else if((keyCode==KeyEvent.KEYCODE_VOLUME_DOWN || keyCode==KeyEvent.KEYCODE_VOLUME_UP)){
				long currentTime = System.currentTimeMillis();
				// A volume press more than 1000 ms after the previous one presses whichever
				// shutter the current mode shows. preVolumeTime updates on every press, so
				// repeated presses or key repeats within a second keep being throttled.
				if (currentTime-preVolumeTime>1000){//减少快捷键抖动
					if (mIsRecordMode){//录制
						mRecordShutterButton.callOnClick();
					}else{//拍照
						mCameraShutterButton.callOnClick();
					}
				}
				preVolumeTime = currentTime;
				return true;//返回true，让预置的声音不输出
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consuming the matching key-up as well keeps the system from changing the volume or
		// playing its sound.
		if((keyCode==KeyEvent.KEYCODE_VOLUME_DOWN || keyCode==KeyEvent.KEYCODE_VOLUME_UP)){
			return true;//返回true，让预置的声音不输出
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Hardware back behaves exactly like the on-screen back control, returning pathList.
		mBackView.callOnClick();
	}
	@Override
	protected void onResume() {
		// Paired with onPause: compass, location listener, satellite listener and sensors run only
		// while the activity is in the foreground.
		if (m_myLocationOverlay != null) {
			m_myLocationOverlay.enableCompass();
			m_myLocationOverlay.addListener();
		}
		if (mGpsUtils != null) {
			mGpsUtils.addSatelliteListener();
		}
		if (sm != null) {
			registSensor();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mGpsUtils != null) {
			mGpsUtils.removeSatelliteListener();
		}
		if (m_myLocationOverlay != null) {
			m_myLocationOverlay.disableCompass();
			m_myLocationOverlay.removeListener();
		}
		if (sm != null) {
			sm.unregisterListener(this);
		}
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 获取传感器传回的加速度或者地磁场强度值
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Values are copied because the system may reuse the event's array after the callback
			// returns.
			aValues = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mValues = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			double paramsv0 = event.values[0];
			// Maps the orientation sensor's 0–360 value into (-180, 180], e.g. 270 becomes -90.
			// Large or bigger screens then subtract a further 90. The result only sets
			// orientationInfo's X.
			paramsv0 = paramsv0 > 180 ? (paramsv0-360) : paramsv0;
			// 温馨提醒，如果是pad，获取机身旋转角度的时候 需要 -90 度
			if ((this.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
				paramsv0 -= 90;
			}

			orientationInfo.setX(Math.round(paramsv0));
			Log.i("--YK-->","-绕Y轴值->"+event.values[1]);
		}
		// Runs for every sensor type, so the heading and map sector refresh on any event using the
		// latest stored readings.
		mAzimuthDeg = calculateOrientation();
		updateView();
	}

	private void updateView() {
		mAzimuthTv.setText(Constant.formatAzimuth(mAzimuthDeg));
		if (null!=mPicMapManager){
			// Refreshes the fix on every call and redraws the sector at it with the new heading;
			// nothing is drawn while there is no fix.
			mCurLocation = m_myLocationOverlay.getLastFix();
			if (null!=mCurLocation){
				mPicMapManager.addAndUpdateSectorOverlay(mCurLocation.getLongitude(),
						mCurLocation.getLatitude(),mAzimuthDeg);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onTakePictureEnd(Bitmap bitmap, byte[] data, BigDecimal angle, int orientation) {
		// A null bitmap clears the busy flag and frees the shutter; no path is recorded.
		if(bitmap==null){isTaking=false;mCameraShutterButton.setClickable(true);return;}
		mCameraShutterButton.setClickable(true);

		// Plays the grow-and-fade effect on the camera, shows the bitmap in the preview and
		// thumbnail, and records the path under the name chosen at the shutter press.
		scaleAnimate(mContainer);
		mImgPreview.setImageBitmap(bitmap);
		mThumbView.setImageBitmap(bitmap);
		mVideoIconView.setVisibility(View.GONE);
		mContainer.setVisibility(View.VISIBLE);
		mHeaderBar.setVisibility(View.GONE);
		pathList.add(mGalleryDir+ File.separator+imgName);

		// Cleared last, so a new capture is allowed only after the path has been recorded.
		isTaking = false;
	}
	@Override
	public void onAnimtionEnd(Bitmap bitmap,boolean isVideo,BigDecimal angle,int orientation,String path) {
		if (bitmap==null){
			return;
		}
		// For a finished video, stamps the track end time, shows the cover frame with a play icon,
		// records the video path and resets the sample counter. For a photo it only hides the play
		// icon.
		if (isVideo){
			stopTimedMessage();

			//获取封面图
			mThumbView.setImageBitmap(bitmap);
			mVideoIconView.setVisibility(View.VISIBLE);
			pathList.add(mGalleryDir+ File.separator+videoName);
			m_position = 0;

		}else{
			mVideoIconView.setVisibility(View.GONE);
		}
	}

	private void stopTimedMessage(){
		if (videoLocation!=null){
			videoLocation.endtime = System.currentTimeMillis();
		}
	}
	public void setVideoLocation(){
		// The first sample of a recording opens a new track with its start time and an interval of
		// 1.
		if(m_position  == 0){
			videoLocation = new VideoLocation();
			videoLocation.starttime = System.currentTimeMillis();
			videoLocation.timeinterval = 1;
			videoLocation.itemsList= new ArrayList<VideoLocation.Item>();
		}

		VideoLocation.Item item = videoLocation.new Item();
		// The overlay gives microdegrees, so dividing by 1e6 yields degrees, e.g. 39904200 becomes
		// 39.9042. Positions are 1-based and increase with each sample.
		item.x = m_myLocationOverlay.getMyLocation().getLongitudeE6()*1.0/1000000;
		item.y = m_myLocationOverlay.getMyLocation().getLatitudeE6() * 1.0 / 1000000;
		item.angel = mAzimuthDeg;
		item.position = ++m_position;
		videoLocation.itemsList.add(item);

	}

    public void stopRecord() {
        // Passes this activity as the container's listener and restores the idle record icon;
        // isRecording is cleared whether or not recording was active.
        mContainer.stopRecord(this);
        isRecording = false;
        mRecordShutterButton.setBackgroundResource(R.drawable.btn_shutter_self_record);
    }

    public void refreshMode(boolean isRecord) {
		// Photo mode shows the camera shutter and the azimuth readout; record mode shows the
		// record shutter and hides the azimuth.
		if (!isRecord) {
			mSwitchModeView.setImageResource(R.drawable.btn_shutter_self_video_normal);
			mCameraShutterButton.setVisibility(View.VISIBLE);
			mRecordShutterButton.setVisibility(View.GONE);
			mAzimuthView.setVisibility(View.VISIBLE);
			mContainer.switchMode(5);
		} else {
			mSwitchModeView.setImageResource(R.drawable.btn_shutter_self_camera_normal);
			mCameraShutterButton.setVisibility(View.GONE);
			mRecordShutterButton.setVisibility(View.VISIBLE);
			mAzimuthView.setVisibility(View.GONE);
			mContainer.switchMode(0);
		}
	}

	/**
	 * 放大效果
	 * @param v 目标view
	 */
	private void scaleAnimate(View v) {
		// Grows the view from zero to full size around its centre while fading it in, both over
		// 100 ms with a shared interpolator.
		Animation scaleAnimation = new ScaleAnimation(0,1, 0,1, ScaleAnimation.RELATIVE_TO_SELF,  0.5f, ScaleAnimation.RELATIVE_TO_SELF,  0.5f);

		Animation alpha = new AlphaAnimation(0,1);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alpha);
		animationSet.setDuration(100);
		v.startAnimation(animationSet);

	}
	/**
	 * 保存文件
	 */
	private void saveFile() {

	}

    private void deleteSameFile() {
        File videoFile = new File(mGalleryDir+File.separator+videoName);
        if (videoFile.exists()){
            videoFile.delete();
        }
    }
	/**
	 * Turns the points into a closed ring by repeating the first point at the end and returns the
	 * polygon's WKT text. An empty list returns null. For three points the ring has four
	 * coordinates, giving POLYGON ((x1 y1, x2 y2, x3 y3, x1 y1)). JTS rejects a ring of one or two
	 * points.
	 */
	private String getWkt(List<MapPos> mps) {
		String wkt = null;//坐标串,初始化为null
		if (mps.size() == 0) {
			return wkt;
		}
		Coordinate coordinates[] = new Coordinate[mps.size() + 1];//坐标数组
		//将当前的地图点集合的转换为坐标数组
		for (int i = 0; i < mps.size(); i++) {
			Coordinate coordinate=new Coordinate(mps.get(i).getX(), mps.get(i).getY());
			coordinates[i] = coordinate;
		}
		coordinates[mps.size()] = coordinates[0];//最后一个点于第一个点相同

		//用坐标数组创建面
		GeometryFactory shapeFactory = new GeometryFactory();              //创建图形工厂
		LinearRing linearRing = shapeFactory.createLinearRing(coordinates);//创建线性环
		Polygon polygon = shapeFactory.createPolygon(linearRing, null);    //创建面
		Log.i("shape", "-->" + polygon.toText());
		wkt = polygon.toText();

		return wkt;
	}

	private ImageView iv_satellite;
	public void initGps() {
		// Each satellite change refreshes the satellite icon and count. This listener is removed
		// in onDestroy, while onResume and onPause switch the underlying satellite updates on and
		// off.
		mGpsUtils = GpsUtils.getInstance(this);
		mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
			@Override
			public void onSatelliteChange() {
				//卫星数和卫星状态变化
				GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
			}
		};
		mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
	}
}
