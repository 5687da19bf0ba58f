/*
 * Runs a full-screen camera screen that either takes one photo or records a short video, chosen by
 * the "mediaType" extra, and returns the outcome to the caller through setResult. Button clicks go
 * through onClick to the CameraContainer, which calls back into onTakePictureEnd after a photo and
 * into the record listener during recording. While recording, each setLocation callback appends
 * the current map position and a compass azimuth, computed from accelerometer and magnetic
 * readings, to a VideoLocation that is serialized to JSON when recording ends. Sensors and the
 * orientation listener are enabled in onResume and disabled in onPause.
 */
package com.garralin.cloudquery_leader.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.camera.entity.OrientationInfo;
import com.garralin.cloudquery_leader.camera.view.CameraContainer;
import com.garralin.cloudquery_leader.camera.view.CameraView;
import com.garralin.cloudquery_leader.camera.view.FilterImageView;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends Activity implements View.OnClickListener,
		CameraContainer.TakePictureListener, SensorEventListener {
	public static final String TAG = "CameraActivity";
	public static final String EXTRA_MISSION_ID = "missionId";
	public static final String EXTRA_SAVE_PIC_DIR = "pic_dir";
	public static final String EXTRA_SAVE_VIDEO_DIR = "video_dir";
	public static final String EXTRA_SAVE_TEMP_DIR = "temp_dir";
	public static final String EXTRA_BH = "bh";
	public static final String RESULT_PIC_INDEX = "pic_index";
	public static final String RESULT_PIC_THUMB = "pic_thumb";
	public static final String RESULT_PIC_LOC_LON = "pic_lon";
	public static final String RESULT_PIC_LOC_LAT = "pic_lat";
	public static final String RESULT_PIC_UPDATETIME = "pic_time";
	public static final String RESULT_VIDEO_PATH = "video_path";
	public static final String RESULT_VIDEO_INFO = "videoInfo";
	public static final String RESULT_MEDIA_TYPE = "pic_type";
	public static final String RESULT_SUB_TYPE = "subType";
	private static final int COMPRESS = 1;
	private FilterImageView mThumbView;
	private ImageButton mCameraShutterButton;
	private ImageButton mRecordShutterButton;
	private ImageButton mSwitchModeButton;
	private ImageView mFlashView;
	private ImageView mSwitchCameraView;
	private ImageView mSettingView;
	private CameraContainer mContainer;
	private View mHeaderBar;
	private View mBottomBar;
	private boolean mIsRecordMode;
	private String mMisionId;
	private String mPicDir;
	private String mVideoDir;
	private String mTempDir;
	private String mSaveRoot;
	private boolean isRecording = false;
	private boolean hasOperate = false;
	/**
	 * Slot index of the media being captured, taken from the "index" extra; it is part of both the
	 * photo and the video file names and is returned as pic_index.
	 */
	private int picIndex=-1;
	private int requestCode;
	private String placeType;
	private String mBh;
	private int mediaType;
	private int subType;
	private SimpleDateFormat timeSdf;
	private String updateTime = "";
	private SurveyApp mApp;
	private String videoName;
	private String videoNameId;
	private OrientationEventListener orientationEventListener = null;
	/**
	 * Device rotation snapped to 0, 90, 180 or 270 by the orientation listener and handed to
	 * startRecord when a recording begins.
	 */
	private int orientation;
	private String NameId;
	private long endTime;
	/**
	 * Time of the previous record-button click, 0 before the first click, so the first click
	 * always passes the one-second check.
	 */
	private long startTime = 0;
	private MyLocationOverlay myLocationOverlay;
	private Location curLocation;
	private ImageView mVideoIconView;
	// 拍照过后显示图像
	private RelativeLayout mImgFrame;
	private ImageView mImgPreview;
	private LinearLayout mBarBottom;
	private TextView mTextdel;
	private TextView mTextSave;
	private TextView mTextCancel;
	private String imgName;
	private SensorManager sm;
	private Sensor accelerometerSensor;// 加速度传感器
	private Sensor magneticFieldSensor;// 磁场传感器
	private Sensor orientationSensor;// 方向传感器
	/**
	 * Latest compass azimuth in degrees, from 0 up to below 360, recomputed on every sensor event
	 * and copied into each video location sample.
	 */
	private double mAzimuthDeg;
	private VideoLocation videoLocation;// 记录视频位置 角度
	private OrientationInfo orientationInfo = new OrientationInfo();
	private float[] aValues = new float[3];// 加速度
	private float[] mValues = new float[3];// 磁场
	/**
	 * Number of location samples in the current recording; reset to 0 when recording starts so the
	 * next setLocation call begins a new VideoLocation.
	 */
	private int m_position = 0;

	/**
	 * Routes every clickable view of the screen; ids not listed here do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 切换拍照模式和录像模式
		case R.id.btn_switch_mode:
			if (mIsRecordMode) {
				mSwitchModeButton
						.setImageResource(R.drawable.ic_switch_camera);
				mCameraShutterButton.setVisibility(View.VISIBLE);
				mRecordShutterButton.setVisibility(View.GONE);
				mHeaderBar.setVisibility(View.VISIBLE);
				mIsRecordMode = false;
				mContainer.switchMode(0);
				stopRecord();
			} else {
				mSwitchModeButton.setImageResource(R.drawable.ic_switch_video);
				mCameraShutterButton.setVisibility(View.GONE);
				mRecordShutterButton.setVisibility(View.VISIBLE);
				mHeaderBar.setVisibility(View.GONE);
				mIsRecordMode = true;
				mContainer.switchMode(5);
			}
			break;
		// 设置屏幕水印
		case R.id.btn_other_setting:
			mContainer.setWaterMark();
			break;	
		// 拍照按钮触发
		case R.id.btn_shutter_camera:
			// Stays disabled until onTakePictureEnd re-enables it, so a second tap cannot start
			// another capture while one is in progress.
			mCameraShutterButton.setClickable(false);
			imgName = "JCTB_" + mBh + "_" + Common.getTimeCatalog() + "_"
					+ mMisionId + "_" + picIndex + ".jpg";
			mContainer.setmPlaceType(placeType);
			// The container writes the picture under mPicDir with imgName; onTakePictureEnd and
			// the delete button rely on that same path.
			mContainer.setRootPath(mPicDir + File.separator);
			mContainer.takePicture(this, imgName);
			break;
		// 切换前后摄像头
		case R.id.btn_switch_camera:
			mContainer.switchCamera();
			break;
		// 开启或者停止摄像
		case R.id.btn_shutter_record:
				// 防止连续快速点击
				endTime = System.currentTimeMillis();
				// Example: clicks at 10000 ms and 10600 ms give 600 ms, so the second is ignored;
				// startTime is updated even for ignored clicks, so each click must come at least a
				// second after the one before it.
				long time = endTime - startTime;
				startTime = endTime;
				if(time<1000) {
					return;
				}
				//如果正在录像，则停止并保存
				if(isRecording) {
					// A click while recording only stops it and starts nothing new.
					stopRecord();
					break;
				}
				
				// A position is required up front because setVideoLocation reads getMyLocation
				// without a null check.
				if(myLocationOverlay == null || myLocationOverlay.getMyLocation()==null){
					ToastUtil.showMsg(this, "暂未定位到您的位置，请稍后重试！");	
					return;
				}
				updateTime = timeSdf.format(new Date());
				// The video name has no timestamp, so recording again for the same bh and index
				// reuses the name; deleteSameFile clears old copies first.
				videoName ="JCTB_"+ mBh+"_"+picIndex+ ".mp4";
				deleteSameFile();//删除已有的文件
				// startRecord writes into mTempDir, and the path later returned to the caller also
				// points there.
				isRecording = mContainer.startRecord(mTempDir,videoName,orientation);
				if(isRecording) {
					// Resets the sample counter so the first setLocation call of this recording
					// creates a fresh VideoLocation.
					m_position=0;
					mRecordShutterButton
							.setBackgroundResource(R.drawable.btn_shutter_recording);
				} else {
					ToastUtil.showMsg(this, "抱歉，暂无法录制视频！");
				}
			break;
		// 取消
		case R.id.txt_cancel:
			saveFile();
			System.out.println("bbbbbbbbbbb");
			Intent intent = new Intent();
			// 返回用户是否进行过操作
			intent.putExtra("hasOperate", hasOperate);
			setResult(RESULT_OK, intent);
			finish();
			System.gc();
			break;
		case R.id.txt_save:
			saveFile();
			break;
		case R.id.txt_del:
			// Deletes the photo just taken and brings back the live camera views that
			// onTakePictureEnd hid.
			File file = new File( mPicDir + File.separator +imgName);
			file.delete();
			mContainer.setVisibility(View.VISIBLE);
			mHeaderBar.setVisibility(View.VISIBLE);
			mBottomBar.setVisibility(View.VISIBLE);
			mImgFrame.setVisibility(View.GONE);
			break;
		// 打开或者关闭闪光灯
		case R.id.btn_flash_mode:
			// Cycles ON to OFF to AUTO to TORCH and back to ON; a mode outside these four leaves
			// the flash unchanged.
			CameraView.FlashMode mode = mContainer.getFlashMode();
			if (mode == CameraView.FlashMode.ON) {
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
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设置当前View内容
		setContentView(R.layout.camera);
		this.requestCode = getIntent().getIntExtra("request_code", -1);

		// All capture parameters come from the launching intent; the three directories are created
		// up front so later writes and deletes have a parent.
		mPicDir = getIntent().getStringExtra(EXTRA_SAVE_PIC_DIR);
		mVideoDir = getIntent().getStringExtra(EXTRA_SAVE_VIDEO_DIR);
		mTempDir = getIntent().getStringExtra(EXTRA_SAVE_TEMP_DIR);
		FileUtil.mkDirs(mPicDir);
		FileUtil.mkDirs(mVideoDir);
		FileUtil.mkDirs(mTempDir);
		// mediaType 3 selects record mode below; any other value, including the -1 default,
		// selects photo mode.
		mediaType = getIntent().getIntExtra("mediaType", -1);
		subType = getIntent().getIntExtra("subType", -1);
		picIndex = getIntent().getIntExtra("index", -1);
		mMisionId = getIntent().getStringExtra(EXTRA_MISSION_ID);
		mBh = getIntent().getStringExtra(EXTRA_BH);
		timeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		TextView textview = (TextView) findViewById(R.id.txt_maxtime_info);
		textview.setText("提示：最长15s录制");
		mApp = (SurveyApp) getApplication();
		//方向传感器（判断拍摄方向）
		initSensors();
		mHeaderBar = findViewById(R.id.camera_header_bar);
		mBottomBar = findViewById(R.id.camera_bottom_bar);
		mContainer = (CameraContainer) findViewById(R.id.container);
		//设定视屏播放最长时间
		mContainer.setMaxTimeLength(15500);
        mContainer.setMaxPicSize(200);
		mThumbView = (FilterImageView) findViewById(R.id.btn_thumbnail);
		mThumbView.setVisibility(View.GONE);
		mVideoIconView = (ImageView) findViewById(R.id.videoicon);
		mVideoIconView.setVisibility(View.GONE);
		mCameraShutterButton = (ImageButton) findViewById(R.id.btn_shutter_camera);
		mRecordShutterButton = (ImageButton) findViewById(R.id.btn_shutter_record);
		mSwitchModeButton = (ImageButton) findViewById(R.id.btn_switch_mode);
		mSwitchModeButton.setVisibility(View.GONE);
		mSwitchCameraView = (ImageView) findViewById(R.id.btn_switch_camera);
		mSwitchCameraView.setVisibility(View.GONE);
		mFlashView = (ImageView) findViewById(R.id.btn_flash_mode);
		mSettingView=(ImageView) findViewById(R.id.btn_other_setting);
		mThumbView.setOnClickListener(this);
		mCameraShutterButton.setOnClickListener(this);
		mRecordShutterButton.setOnClickListener(this);
		mSwitchModeButton.setOnClickListener(this);
		mFlashView.setOnClickListener(this);
		mSwitchCameraView.setOnClickListener(this);
		mSettingView.setOnClickListener(this);
		
		//picture 点击保存后的展示控件（可点删除）
		mImgFrame = (RelativeLayout) findViewById(R.id.img_frame);
		mImgPreview = (ImageView) findViewById(R.id.img_preview);
		mBarBottom = (LinearLayout) mImgFrame.findViewById(R.id.bar_bottom);
		mTextdel = (TextView) mBarBottom.findViewById(R.id.txt_del);
		mTextSave = (TextView) mBarBottom.findViewById(R.id.txt_save);
		mTextCancel = (TextView) mBarBottom.findViewById(R.id.txt_cancel);
		mTextdel.setOnClickListener(this);
		mTextSave.setOnClickListener(this);
		mTextCancel.setOnClickListener(this);
		// The container calls stop to end a recording and setLocation to add a position sample;
		// both reuse the same methods as the buttons.
		mContainer.setOnVideoRecordListener(new CameraContainer.OnVideoRecordListener() {

			@Override
			public void stop() {
				stopRecord();
			}

			@Override
			public void setLocation() {
				setVideoLocation();
			}
		});
		mSaveRoot = "test";
		if (mediaType != 3) {
			mCameraShutterButton.setVisibility(View.VISIBLE);
			mRecordShutterButton.setVisibility(View.GONE);
			mHeaderBar.setVisibility(View.VISIBLE);
			mIsRecordMode = false;
			mContainer.switchMode(0);
			// The "id" extra is kept in NameId for photos and in videoNameId for videos.
			NameId = getIntent().getStringExtra("id");

		} else {
			mCameraShutterButton.setVisibility(View.GONE);
			mRecordShutterButton.setVisibility(View.VISIBLE);
			mHeaderBar.setVisibility(View.GONE);
			mIsRecordMode = true;
			mContainer.switchMode(0);
			videoNameId = getIntent().getStringExtra("id");

		}
		//方向改变
		startOrientationChangeListener();
	}
	/**
	 * 删除重复文件
	 */
	private void deleteSameFile(){
		// Removes any earlier file of the same video name in both the temp and the final video
		// directory, so a new recording never meets an existing file.
		File tempFile = new File(mTempDir+File.separator+videoName);
		if(tempFile.exists()){
			tempFile.delete();
		}
		File viedoFile = new File(mVideoDir+File.separator+videoName);
		if(viedoFile.exists()){
			viedoFile.delete();
		}
	}

	/**
	 * 初始化定位相关代码
	 */
	private void initOnlineAppoint() {
		// 初始化定位图层
		myLocationOverlay = mApp.getMyLocationOverlay();
		// The overlay comes from the application object and may be null; then the record button
		// refuses to start and shows a toast.
		if (myLocationOverlay != null) {
			myLocationOverlay.enableMyLocation();
			myLocationOverlay.enableCompass();
		}
	}
	
	private void initSensors(){
		// 获取传感器管理器
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		// 获取加速度传感器
		accelerometerSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 获取地磁场传感器
		magneticFieldSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// 获取方向传感器
		orientationSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// The sensors are registered in onResume and unregistered in onPause.
		// 获取定位
		initOnlineAppoint();
	}
	
	private void registSensor() {
		// A sensor the device lacks came back null from getDefaultSensor and is simply not
		// registered; the orientation sensor feeds orientationInfo, the other two feed the
		// azimuth.
		if (accelerometerSensor != null) {
			sm.registerListener(this, accelerometerSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		if (magneticFieldSensor != null) {
			sm.registerListener(this, magneticFieldSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		if (orientationSensor != null) {
			sm.registerListener(this, orientationSensor,
					SensorManager.SENSOR_DELAY_NORMAL);

		}
	}
	
	@Override
	public void onTakePictureEnd(Bitmap thumb, byte[] data,BigDecimal scale, int orientation) {
		// Re-enables the shutter that onClick disabled.
		mCameraShutterButton.setClickable(true);
		// 显示拍摄的照片
		Bitmap bm = BitmapFactory.decodeFile(mPicDir + File.separator + imgName);
		mImgPreview.setImageBitmap(bm);
		//picture兴趣展示控件
		mContainer.setVisibility(View.GONE);
		mHeaderBar.setVisibility(View.GONE);
		mBottomBar.setVisibility(View.GONE);
		mImgFrame.setVisibility(View.VISIBLE);
	}

	/**
	 * 开启OrientationListener监听，检测设备的方向。
	 * 
	 */
	private final void startOrientationChangeListener() {
		orientationEventListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int rotation) {
				// Snaps the angle to the nearest quarter turn: 50 becomes 90, 320 becomes 0, and
				// -1, reported when the device lies flat, reaches the last branch and becomes 0.
				if (((rotation >= 0) && (rotation <= 45)) || (rotation > 315)) {
					rotation = 0;
				} else if ((rotation > 45) && (rotation <= 135)) {
					rotation = 90;
				} else if ((rotation > 135) && (rotation <= 225)) {
					rotation = 180;
				} else if ((rotation > 225) && (rotation <= 315)) {
					rotation = 270;
				} else {
					rotation = 0;
				}
				orientation = rotation;
			}
		};
		orientationEventListener.enable();
	}

	public void stopRecord() {
		// Resets the recording flag and the shutter background whether or not a recording was
		// running.
		mContainer.stopRecord(this);
		isRecording = false;
		mRecordShutterButton
				.setBackgroundResource(R.drawable.btn_shutter_record);
		
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if (sm != null) {
			sm.unregisterListener(this);
		}
		ActivityCollector.removeActivity(this);
	}
	
	public void onAnimtionEnd(Bitmap thumb, boolean isRecordEnd, BigDecimal size, int id,
			String duration) {
		if (thumb != null) {
			// When a recording has ended with a thumbnail, sampling stops and the path, time,
			// type, index, location track and last fix go into the result before finishing;
			// otherwise only the video icon is hidden.
			if (isRecordEnd) {
				stopTimedMessage();
				mVideoIconView.setVisibility(View.GONE);
			    Intent intent = new Intent();
				intent.putExtra("videoInfo",changeNotArrayDateToJson(videoLocation));
				intent.putExtra("pic_type", mediaType);
				intent.putExtra("subType", subType);
				intent.putExtra("pic_index", picIndex);
				// Points at the temp directory, where startRecord wrote the file.
				intent.putExtra("video_path", mTempDir + File.separator + videoName);
				intent.putExtra("pic_time", updateTime);
                curLocation = myLocationOverlay.getLastFix();
                // Without a fix both coordinates are returned as -1.
                if (curLocation != null) {
                intent.putExtra(RESULT_PIC_LOC_LON, curLocation.getLongitude());
                intent.putExtra(RESULT_PIC_LOC_LAT, curLocation.getLatitude());
                } else {
                intent.putExtra(RESULT_PIC_LOC_LON, -1);
                intent.putExtra(RESULT_PIC_LOC_LAT, -1);
                }
                    setResult(RESULT_OK, intent);// 返回结果
                    finish();

			} else {
				mVideoIconView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Builds {"starttime","endtime","timeinterval","items":[{"position","x","y","angel"}]} from
	 * the samples; a JSONException is only printed and the object built so far is still returned.
	 * Needs a non-null location with a list, which setVideoLocation creates on the first sample.
	 */
	private String changeNotArrayDateToJson(VideoLocation location) {
		JSONObject videoInfo = new JSONObject();
		try {
			videoInfo.put("starttime", location.starttime);
			videoInfo.put("endtime", location.endtime);
			videoInfo.put("timeinterval", location.timeinterval);
			JSONArray jArray = new JSONArray();
			for (int i = 0; i < location.itemsList.size(); i++) {
				JSONObject itemsinfo = new JSONObject();
				itemsinfo.put("position", location.itemsList.get(i).position);
				itemsinfo.put("x", location.itemsList.get(i).x);
				itemsinfo.put("y", location.itemsList.get(i).y);
				itemsinfo.put("angel", location.itemsList.get(i).angel);
				jArray.put(itemsinfo);
			}
			videoInfo.put("items", jArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("test", videoInfo.toString());
		return videoInfo.toString();
	}
	private double calculateOrientation() {
		float[] values = new float[3];
		float[] R = new float[9];
		float[] outR = new float[9];
		// Until both sensors have reported, aValues and mValues still hold the zeros they were
		// created with.
		SensorManager.getRotationMatrix(R, null, aValues, mValues);
		// Remapping the Y axis to Z measures the heading of a device held upright, as when
		// filming.
		SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X,
				SensorManager.AXIS_Z, outR);
		SensorManager.getOrientation(outR, values);
		// Shifts the -180 to 180 azimuth into 0 to 360: -90 degrees becomes 270, while 45 stays
		// 45.
		return (Math.toDegrees(values[0]) + 360) % 360;
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Copies are kept because the event's array belongs to the sensor framework.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			aValues = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mValues = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			double x = event.values[SensorManager.DATA_X];

			// 将角度换算到 -180°~180°
			if (x > 180.0) {
				x -= 360.0;
			}

			// 大屏幕（平板）需减90°
			boolean isLargeScreen = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
			if (isLargeScreen) {
				x -= 90;
			}

			orientationInfo.setX(Math.round(x));
		}
		// Recomputed on every event from any of the three sensors, using the latest stored
		// accelerometer and magnetic arrays.
		mAzimuthDeg = calculateOrientation();
	}
	
    public void setVideoLocation() {
        // First sample of a recording: starts a new track with its start time and an interval of
        // 1.
        if (m_position == 0) {
            videoLocation = new VideoLocation();
            videoLocation.starttime = System.currentTimeMillis();
            videoLocation.timeinterval = 1;
            videoLocation.itemsList = new ArrayList<VideoLocation.Item>();
        }
        VideoLocation.Item item = videoLocation.new Item();
        // Converts micro-degrees to degrees, so 116397128 becomes 116.397128; x holds longitude
        // and y latitude.
        item.x = myLocationOverlay.getMyLocation().getLongitudeE6() * 1.0 / 1000000;
        item.y = myLocationOverlay.getMyLocation().getLatitudeE6() * 1.0 / 1000000;
        item.angel = mAzimuthDeg;
        // Positions are numbered from 1 in the order the samples are added.
        m_position = m_position + 1;
        item.position = m_position;
        videoLocation.itemsList.add(item);
    }
    
	private void stopTimedMessage() {
		// Sensors are unregistered here, so the azimuth stops changing once the recording ends.
		videoLocation.endtime = System.currentTimeMillis();
		if (sm != null) {
			sm.unregisterListener(this);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the back key orientation events stop; a result is set only when hasOperate is true,
		// and the base class then handles the key.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			orientationEventListener.disable();
			if (hasOperate) {
				Intent intent = new Intent();
				intent.putExtra("hasOperate", hasOperate);
				setResult(RESULT_OK, intent);
			}
		}
		return super.onKeyDown(keyCode, event);

	}
    @Override
    protected void onPause(){
    	// The listener and sensors are released while the screen is hidden and registered again in
    	// onResume.
    	if(orientationEventListener!=null){
    		orientationEventListener.disable();
    	}
		if (sm != null) {
			sm.unregisterListener(this);
		}
		super.onPause();
    }
    
    protected void onResume(){
    	if(orientationEventListener!=null){
    	orientationEventListener.enable();
    	}
		// registSensor registers only the sensors the device has.
		if (sm != null) {
			registSensor();
		}
		super.onResume();
    }
    
    private void saveFile(){
    }

}
