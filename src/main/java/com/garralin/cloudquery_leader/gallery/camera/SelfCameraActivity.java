/*
 * Runs a full-screen camera screen that takes geotagged photos and videos for one gallery or task
 * record, saves each capture as a Media row through GalleryDbManager and hands the gallery id back
 * to the caller. onCreate reads the intent extras, resolves or generates the gallery id and its
 * shape, then builds sensors, views, the PicMapManager map and the location overlay in that order.
 * Sensor events keep mAzimuthDeg current and the location overlay keeps mCurLocation current; the
 * shutter handlers check GPS, a per-area quota from the app's PhotoConfig list and a non-zero fix
 * before asking Camera2Container to capture. The container reports back through onTakePictureEnd
 * for photos, and for videos through setVideoLocation samples while recording and onAnimtionEnd
 * with isVideo true, where file hash, check code and embedded metadata are written before the
 * database save. Leaving goes through the back view, which sets RESULT_OK with the gallery id and
 * whether media was added.
 */
package com.garralin.cloudquery_leader.gallery.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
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

import androidx.appcompat.app.AlertDialog;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.camera.PicMapManager;
import com.garralin.cloudquery_leader.camera.entity.OrientationInfo;
import com.garralin.cloudquery_leader.camera.view.Camera2Container;
import com.garralin.cloudquery_leader.camera.view.CameraContainer;
import com.garralin.cloudquery_leader.camera.view.CameraView;
import com.garralin.cloudquery_leader.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.Constant;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.PhotoConfig;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.quicksnap.PlotAreaMgr;
import com.garralin.cloudquery_leader.location.LocationBus;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.util.checkcodealgorithm.SM3Utils;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.MapView;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;

import garralin.tdtlibrary.offline.GeoPointEx;
import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.PubDef;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.jcodec.containers.mp4.boxes.MetaValue;
import org.jcodec.movtool.MetadataEditor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the capture buttons, the container's capture callback
 * and the listener for accelerometer, magnetic field and orientation sensor events. Capture state
 * lives in fields shared by the click handlers and the callbacks: isTaking plus the shutter's
 * clickable flag guard photo capture, while isRecording, m_position and videoLocation track a
 * video in progress.
 */
public class SelfCameraActivity extends Activity implements View.OnClickListener, CameraContainer.TakePictureListener, SensorEventListener {
    public static final String EXTRA_GALLERY_SET_DIR = "gallery_dir";
    public static final String EXTRA_GALLERY_ID = "gallery_id";
    public static final String EXTRA_GALLERY_NAME = "gallery_name";
    public static final String EXTRA_FROM_TAG = "from_tag";
    public static final String EXTRA_FROM_TASK = "from_task";
    public static final String EXTRA_GALLERY_TYPE = "gallery_type";
    public static final String EXTRA_IS_RECORD_MODE = "isRecordMode";
    public static final String EXTRA_DRONE_NUM = "drone_num";//已有无人机拍照数量

    public static final String EXTRA_MAP_TYPE = "map_type";
    public static final String EXTRA_BIZID = "biz_id";
    public static final String EXTRA_TASK_STATE = "task_state";
    public static final String EXTRA_F_TYPE_TYPE = "f_type_type";

    /**
     * Result flag copied from mIsAddNew, so the caller learns whether a photo or video was saved
     * during this session.
     */
    public static final String RESULT_IS_ADD = "isAdd";
    public static final String RESULT_MEDIA = "RESULT_MEDIA";
    /**
     * Same key as EXTRA_GALLERY_ID, so the caller reads back either the id it passed in or the
     * UUID generated in onCreate for a new gallery.
     */
    public static final String RESULT_GALLERY_ID = "gallery_id";
    public static final String RSULT_GALLERY_NAME = "gallery_name";
    public static final String RESULT_FROM_TAG = "from_tag";//标志从哪里过来的
    public static final String RESULT_IS_SHOW_GALLERY_DETAIL = "is_show_gallery_detail";//是否跳转到详情页面

    /**
     * 图集fragment编辑入口标识
     */
    public static final int FROM_TAG_MAP = 1, FROM_TAG_DETAIL = 2;

    /**
     * Combined cap on photos plus videos, used only when mFromTask is FROM_LZGD_TASK; other
     * entries take their caps from the app's PhotoConfig list by area.
     */
    public static final int LZGD_PHOTO_LIMIT = 5;

    public static final String TAG = "SelfCameraActivity";

    private View mHeaderBar;
    private View mRightBar;
    private Camera2Container mContainer;

    private LinearLayout btnThumbnailLayout;
    private ImageView mThumbView;
    private ImageView mVideoIconView;
    private ImageView btn_call_uav;//无人机拍摄
    private ImageButton mCameraShutterButton;
    private ImageButton mRecordShutterButton;
    private ImageView mSwitchModeView;
    private ImageView mSwitchCameraView;
    private ImageView mFlashView;
    private ImageView mSettingView;
    private RelativeLayout mImgFrame;
    private ImageView mImgPreview;
    private TextView mTextdel;
    private TextView mTextSave;
    private TextView mTextCancel;
    private LinearLayout mBarBottom;
    /**
     * Set to true just before takePicture and cleared in onTakePictureEnd; while it is true a
     * further shutter click only shows a busy toast.
     */
    private boolean isTaking = false;

    private String updateTime = "";
    private boolean mIsRecordMode = false;
    private boolean isRecording = false;
    private int requestCode;
    private boolean hasOperate = false;//是否有修改或新增

    private SurveyApp mApp;
    private Context mContext;
    private String mGallerySetDir = null;
    private String mGalleryDir = null;
    private String mGalleryId = null;
    private String mGalleryName = null;
    /**
     * Shape string of an existing gallery, with shape1 preferred over shape; it stays null for a
     * new gallery, which leaves area at 0.
     */
    private String mGalleryShape;
    private String mBizId = null;
    private int mFromTag;//图集fragment入口
    private PhotoFragFromTag mFromTask;
    private int mGalleryType;
    private String userName = "";
    private int mFtypetype = 0;//根据不同模块区分
    private int mMapType = 1;
    private int mTaskState = 0;//任务状态

    private Gallery mGallery = null;
    private String NameId;
    private Media mMedia = null;
    private List<Media> mMediaList = new ArrayList<>();
    private boolean mIsAddNew = false;
    private String mSaveRoot;
    private ViewGroup mMapLayout = null;
    private MapView mMapView = null;

    private String imgName;
    private String videoName;
    /**
     * Passed to saveMediaToDb with every capture; it is false only when the gallery type extra is
     * 908.
     */
    private boolean mNeedRecord;

    private PicMapManager mPicMapManager = null;
    /**
     * Compass azimuth in degrees from 0 up to 360, recomputed on each sensor event and read at
     * capture time for the watermark, the media azimuth and each video sample.
     */
    private double mAzimuthDeg;
    private TextView mAzimuthTv;
    private View mAzimuthView;
    private String placeType;
    private OrientationEventListener orientationEventListener = null;
    private int orientation;
    private View mBackView;

    private View gpsInfoLayout;//定位状态
    private TextView tv_satellite;
    private ImageView iv_satellite;
    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;

    //地图
    private LocationManager lm;
    private Criteria criteria;
    private Location curLocation;
    /**
     * Last fix taken from the location overlay; refreshed by the overlay listener, by updateView
     * and by the shutter handlers, and read for coordinates and altitude when media is saved.
     */
    private Location mCurLocation;
    private MyLocationOverlay m_myLocationOverlay = null;
    private SimpleDateFormat timeSdf;
    /**
     * Error buffer handed to the GalleryDbManager calls; it is not reset here between calls, so a
     * failure toast shows whatever text the calls have put into it.
     */
    private StringBuffer mStrErr = new StringBuffer();
    private long preVolumeTime = 0;//音量键拍照、录像时间间隔判断
    private OrientationInfo orientationInfo = new OrientationInfo();
    //传感器
    private SensorManager sm;//用于获取系统的传感器服务。
    private Sensor accelerometerSensor;//加速度传感器
    private Sensor magneticFieldSensor;//磁场传感器
    private Sensor orientationSensor;//方向传感器
    /**
     * Latest accelerometer and magnetic field readings, cloned from each event because the
     * framework may reuse the event's array; calculateOrientation combines the two.
     */
    private float[] aValues = new float[3];
    private float[] mValues = new float[3];
    /**
     * Number of drone photos the caller says already exist, compared against the dronemax of the
     * matching PhotoConfig before the drone app is opened.
     */
    private int droneNum;
    /**
     * 用于录像中位置数据的保存
     */
    private VideoLocation videoLocation;
    private String videoNameId;
    /**
     * Time of the last record-button click that passed the quota checks; the record handler
     * ignores a click that comes less than 1000 ms after it.
     */
    private long startTime = 0L;
    private long endTime;
    /**
     * Sample counter for the recording in progress; 0 means the next setVideoLocation call starts
     * a fresh VideoLocation.
     */
    private int m_position = 0;
    private List<Integer> mTimeItems = new ArrayList();
    private static final int COMPRESS = 1;

    /**
     * Area of mGalleryShape from MapUtil.getArea divided by 666.66, matched against the
     * areamin/areamax ranges of each PhotoConfig to pick the capture caps.
     */
    private double area;

    /**
     * Reads every intent extra first, because the gallery lookup, the media directory and the map
     * shape all depend on them, then builds the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with ActivityCollector; onDestroy removes it again.
        ActivityCollector.addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_self_camera2);
        mApp = (SurveyApp) getApplication();
        mContext = this;

        // Missing extras fall back to -1 for the request code, 0 for the entry tag and 909 for the
        // gallery type.
        requestCode = getIntent().getIntExtra("request_code", -1);
        mFromTag = getIntent().getIntExtra(EXTRA_FROM_TAG, 0);
        if (getIntent().hasExtra(EXTRA_FROM_TASK)) {
            mFromTask = (PhotoFragFromTag) getIntent().getSerializableExtra(EXTRA_FROM_TASK);
        }
        mGallerySetDir = getIntent().getStringExtra(EXTRA_GALLERY_SET_DIR);
        mGalleryId = getIntent().getStringExtra(EXTRA_GALLERY_ID);
        mGalleryName = getIntent().getStringExtra(EXTRA_GALLERY_NAME);
        mGalleryType = getIntent().getIntExtra(EXTRA_GALLERY_TYPE, 909);
        mIsRecordMode = getIntent().getBooleanExtra(EXTRA_IS_RECORD_MODE, false);
        mMapType = getIntent().getIntExtra(EXTRA_MAP_TYPE, 1);
        mBizId = StringUtil.getString(getIntent().getStringExtra(EXTRA_BIZID), "");
        mTaskState = getIntent().getIntExtra(EXTRA_TASK_STATE, 0);
        mFtypetype = getIntent().getIntExtra(EXTRA_F_TYPE_TYPE, 0);
        mNeedRecord = mGalleryType != 908;
        droneNum = getIntent().getIntExtra(EXTRA_DRONE_NUM, 0);

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        userName = sharedPreferences.getString("rname", "");

        // With no gallery id a new UUID is used and mGallery stays null, so the gallery row is
        // only created by the first capture callback.
        if (TextUtils.isEmpty(mGalleryId)) {
            mGalleryId = UUID.randomUUID().toString();
        } else {
            // Without a biz id the gallery is filled from the gallery table; with one, the task
            // table lookup returns the record, and a null result is replaced by an empty Gallery
            // carrying the id.
            if (TextUtils.isEmpty(mBizId)) {
                mGallery = new Gallery();
                mGallery.setId(mGalleryId);
                GalleryDbManager.getInstance(mContext).getGalleryByIDFromDb(mGallery, mStrErr);
            } else {
                mGallery = GalleryDbManager.getInstance(mContext).getTaskTbByIdFromDb(mBizId, mGalleryId, mStrErr);
            }
            if (mGallery == null) mGallery = new Gallery();
            mGallery.setId(mGalleryId);
            if (!TextUtils.isEmpty(mBizId)) {
                mGallery.setBizid(mBizId);
                mGallery.setTaskState(mTaskState);
            }
            // Prefers shape1 and falls back to shape; the area of that outline selects the
            // PhotoConfig caps used by both shutter handlers and the drone button.
            mGalleryShape = TextUtils.isEmpty(mGallery.getShape1()) ? mGallery.getShape() : mGallery.getShape1();
            area = MapUtil.getArea(mGalleryShape) / 666.66;
        }
        // Every capture file is written under this folder; for example a set dir of /data/g and id
        // abc gives /data/g/media/abc.
        mGalleryDir = mGallerySetDir + File.separator + "media" + File.separator + mGalleryId;
        FileUtil.mkDirs(mGalleryDir);

        timeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // Order matters: initView assigns mMapLayout, which initMapView adds the map to, and
        // initLocation reads mPicMapManager and mMapView, which initMapView creates.
        initSensors();
        initView();
        initClick();
        initMapView();
        initLocation();
        initGps();//定位信息(卫星信息)
        mSaveRoot = "test";
        // Applies the starting mode from the intent and enables the device-rotation listener.
        refreshMode(mIsRecordMode);
        startOrientationChangeListener();

        Log.i("---yk---->", "onPause" + (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) + "");
    }

    /**
     * The satellite listener redraws the satellite icon and count when GpsUtils reports a change;
     * it is removed in onDestroy, while onPause and onResume toggle the manager's own listener.
     */
    public void initGps() {
        mGpsUtils = GpsUtils.getInstance(this);
        //添加卫星的监听事件
        mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
            @Override
            public void onSatelliteChange() {
                GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
            }
        };
        mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
    }

    /**
     * Sets up a fine-accuracy, low-power Criteria and asks LocationManager for the best enabled
     * provider, but position updates come from the map manager's location overlay.
     */
    private void initLocation() {
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 根据需求创建Criteria对象
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);   //定位精度: 最高
        criteria.setAltitudeRequired(false);    //海拔信息：不需要，但是有的会有海拔信息
        criteria.setBearingRequired(false); //方位信息: 不需要
        criteria.setCostAllowed(true);  //是否允许付费
        criteria.setPowerRequirement(Criteria.POWER_LOW);   //耗电量: 低功耗
        lm.getBestProvider(criteria, true);
        //管理定位
        m_myLocationOverlay = mPicMapManager.getMyLocationOverlay();

        if (m_myLocationOverlay == null) {
            Toast.makeText(mContext, "请先定位再拍照", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Hides the overlay's own marker and starts locating; if a position is already known
            // the map is centred on it and the view sector is drawn at the current azimuth.
            m_myLocationOverlay.setIsShow(false);
            m_myLocationOverlay.enableMyLocation();//启动定位
            if (m_myLocationOverlay.getMyLocation() != null) {
                mMapView.setFocusPos(mPicMapManager.getMyLocationPos(), 0.5f);
                mCurLocation = m_myLocationOverlay.getLastFix();
                mPicMapManager.addAndUpdateSectorOverlay(mCurLocation.getLongitude(), mCurLocation.getLatitude(), mAzimuthDeg);
            }
        }
        // Keeps mCurLocation equal to the overlay's last fix on each location update.
        m_myLocationOverlay.setOnLocationChangedListener(new MyLocationOverlay.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                mCurLocation = m_myLocationOverlay.getLastFix();
            }
        });
        mCurLocation = m_myLocationOverlay.getLastFix();
    }

    /**
     * Creates the map manager with the requested map type, draws the gallery outline (null for a
     * new gallery) and places the map view inside mMapLayout.
     */
    private void initMapView() {
        mPicMapManager = new PicMapManager(this);
        mPicMapManager.setMapType(mMapType);
        mPicMapManager.addShape(mGalleryShape);
        mMapView = mPicMapManager.getMapView();
        // Returning false leaves touch events to the map's own handling.
        mMapView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A view cannot be added to a second parent, so the map view is detached from any earlier
        // parent before addView.
        if (mMapView.getParent() != null) {
            ((ViewGroup) mMapView.getParent()).removeView(mMapView);
        }
        mMapLayout.addView(mMapView);
    }

    /**
     * Routes the system back action through the back view's click handler so the same result is
     * set before finishing.
     */
    @Override
    public void onBackPressed() {
        mBackView.callOnClick();
    }

    /**
     * getDefaultSensor returns null when the device lacks that sensor; registSensor skips those.
     */
    private void initSensors() {
        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometerSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticFieldSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        orientationSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // The sensors are registered in onResume and unregistered in onPause.
    }

    private void initView() {
        mHeaderBar = findViewById(R.id.camera_header_bar);
        mHeaderBar.setVisibility(View.GONE);
        mRightBar = findViewById(R.id.camera_right_bar);
        mContainer = findViewById(R.id.container);
        mMapLayout = findViewById(R.id.activity_selfcamera_map_layout);
        mContainer.setMaxTimeLength(15500L);
        mContainer.setMaxPicSize(1024);
        btnThumbnailLayout = findViewById(R.id.btn_thumbnail_layout);
        mThumbView = findViewById(R.id.btn_thumbnail);
        mVideoIconView = findViewById(R.id.videoicon);
        mVideoIconView.setVisibility(View.GONE);//录像模式显示
        btn_call_uav = findViewById(R.id.btn_call_uav);
        mCameraShutterButton = findViewById(R.id.btn_shutter_camera);
        mRecordShutterButton = findViewById(R.id.btn_shutter_record);
        mSwitchModeView = findViewById(R.id.btn_switch_mode);
        mSwitchCameraView = findViewById(R.id.btn_switch_camera);
        mSwitchCameraView.setVisibility(View.GONE); //禁用转换摄像头
        mFlashView = findViewById(R.id.btn_flash_mode);
        mSettingView = findViewById(R.id.btn_other_setting);
        mImgFrame = findViewById(R.id.img_frame);
        mImgPreview = findViewById(R.id.img_preview);
        mBarBottom = mImgFrame.findViewById(R.id.bar_bottom);
        mTextdel = mBarBottom.findViewById(R.id.txt_del);
        mTextSave = mBarBottom.findViewById(R.id.txt_save);
        mTextCancel = mBarBottom.findViewById(R.id.txt_cancel);
        mBackView = findViewById(R.id.activity_selfcamera_back);
        mAzimuthView = findViewById(R.id.activity_selfcamera_azimuth);
        mAzimuthTv = findViewById(R.id.activity_selfcamera_azimuth_tv);
        gpsInfoLayout = findViewById(R.id.activity_selfcamera_gpsinfo);
        tv_satellite = (TextView) findViewById(R.id.activity_selfcamera_tv_satellite);
        iv_satellite = (ImageView) findViewById(R.id.activity_selfcamera_iv_satellite);
    }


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

        // Both branches return RESULT_OK with the entry tag, mIsAddNew and the gallery id;
        // RESULT_IS_SHOW_GALLERY_DETAIL is true only when media was added in this session.
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsAddNew) {
                    Intent intent = new Intent();
                    intent.putExtra(RESULT_FROM_TAG, mFromTag);
                    intent.putExtra(RESULT_IS_ADD, mIsAddNew);//添加新媒体
                    intent.putExtra(RESULT_GALLERY_ID, mGalleryId);
                    intent.putExtra(RESULT_IS_SHOW_GALLERY_DETAIL, false);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(RESULT_FROM_TAG, mFromTag);
                    intent.putExtra(RESULT_IS_ADD, mIsAddNew);//添加新媒体
                    intent.putExtra(RESULT_GALLERY_ID, mGalleryId);
                    intent.putExtra(RESULT_IS_SHOW_GALLERY_DETAIL, true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        // The container calls setLocation to record a position sample during recording and stop
        // when recording ends on its side.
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
     * Appends one position sample to the current recording; when m_position is 0 it first creates
     * a VideoLocation with the start time and a time interval of 1.
     */
    public void setVideoLocation() {
        VideoLocation.Item item;
        if (m_position == 0) {
            videoLocation = new VideoLocation();
            videoLocation.starttime = System.currentTimeMillis();
            videoLocation.timeinterval = 1;
            videoLocation.itemsList = new ArrayList();
        }
        item = videoLocation.new Item();
        // The overlay stores degrees times one million, so a latitude value of 39915000 becomes
        // 39.915.
        item.x = m_myLocationOverlay.getMyLocation().getLongitudeE6() * 1.0 / 1E6;
        item.y = m_myLocationOverlay.getMyLocation().getLatitudeE6() * 1.0 / 1E6;
        item.angel = mAzimuthDeg;
        // Positions are numbered from 1 in call order, so three calls give samples 1, 2 and 3.
        item.position = ++m_position;
        videoLocation.itemsList.add(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key disables the rotation listener and, when hasOperate is set, stores a
        // result; the event then goes on to the superclass handler.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                orientationEventListener.disable();
                if (hasOperate) {
                    Intent intent = new Intent();
                    intent.putExtra("hasOperate", hasOperate);
                    setResult(Activity.RESULT_OK, intent);
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {//音量键拍照
                // Volume keys act as the shutter for the current mode; a press less than 1000 ms
                // after the previous one is ignored, and the time is stored either way, so presses
                // at 0, 600 and 1700 ms fire, skip, fire.
                long currentTime = System.currentTimeMillis();
                long timeInterval = currentTime - preVolumeTime;
                if (timeInterval > 1000) {//大于1秒
                    if (mIsRecordMode) {
                        mRecordShutterButton.callOnClick();
                    } else {
                        mCameraShutterButton.callOnClick();
                    }
                }
                preVolumeTime = currentTime;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume key releases are consumed as well so the system volume is not changed.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_thumbnail_layout:
                // The thumbnail only leaves the screen after something was added, returning to the
                // caller with the detail-page flag set.
                if (!mIsAddNew) return;

                Intent intent = new Intent();
                intent.putExtra(RESULT_FROM_TAG, mFromTag);
                intent.putExtra(RESULT_IS_ADD, mIsAddNew);//添加新媒体
                intent.putExtra(RESULT_GALLERY_ID, mGalleryId);
                intent.putExtra(RESULT_IS_SHOW_GALLERY_DETAIL, true);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_shutter_camera: {
                // Photo capture checks in order: no capture in progress, GPS enabled, count within
                // the cap, and a real position fix.
                if (isTaking) {
                    ToastUtil.showMsg(mContext, "正在处理,请稍后重试!");
                    return;
                }
                if (!PhoneUtil.isGPSOpen(mContext)) {
                    ToastUtil.showMsg(mContext, "GPS未开启！");
                    return;
                }
                // Media counts for this gallery are read from the database by type, 1 for photos
                // and 2 for videos.
                int photoSize = GalleryDbManager.getInstance(mContext).getTypeMediaSizeByGalleryIdFromDb(mGalleryId, 1, mStrErr);
                int videoSize = GalleryDbManager.getInstance(mContext).getTypeMediaSizeByGalleryIdFromDb(mGalleryId, 2, mStrErr);

                // When no PhotoConfig range matches, the limit stays 0 and the check below refuses
                // the photo.
                int lzgd_photo_limit = 0;
                if (mFromTask == PhotoFragFromTag.FROM_LZGD_TASK) {//照片与视频合计计数
                    photoSize = videoSize + photoSize;
                    lzgd_photo_limit = LZGD_PHOTO_LIMIT;
                } else {
                    if (mApp.getPhotoConfigs() == null || mApp.getPhotoConfigs().size() <= 0) {
                        ToastUtil.showMsgInCenterLong(mContext, "未获取到照片数目配置，无法拍照！");
                        return;
                    }
                    // The first config whose range holds area wins, with a negative areamax
                    // meaning no upper bound; for an area of 3.2 and ranges [0,5) and [5,-1) the
                    // first one's photomax applies.
                    for (PhotoConfig p : mApp.getPhotoConfigs()) {
                        if (area >= p.getAreamin() && (area < p.getAreamax() || p.getAreamax() < 0)) {
                            lzgd_photo_limit = p.getPhotomax();
                            break;
                        }
                    }
                }

                // Example: for the combined cap of 5, three photos and two videos give 5, so no
                // further capture is allowed.
                if (photoSize >= lzgd_photo_limit) {
                    ToastUtil.showMsgInCenterLong(mContext, "已达到照片数目上线，无法继续拍照！");
                    return;
                }

                // The overlay position must exist with non-zero latitude and longitude before the
                // last fix is consulted.
                if (m_myLocationOverlay == null || m_myLocationOverlay.getMyLocation() == null ||
                        m_myLocationOverlay.getMyLocation().getLatitudeE6() == 0 ||
                        m_myLocationOverlay.getMyLocation().getLongitudeE6() == 0) {
                    ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                    return;
                }

                mCurLocation = m_myLocationOverlay.getLastFix();

                // A last fix with latitude or longitude exactly 0.0 also counts as no fix yet.
                if (mCurLocation == null || mCurLocation.getLatitude() == 0.0 || mCurLocation.getLongitude() == 0.0) {
                    ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                    return;
                }

                // From here on the capture is committed; isTaking is cleared again in
                // onTakePictureEnd.
                isTaking = true;
                // Reloads the record so its current shape is used; a non-null biz id of 1 to 7
                // selects the task table and replaces mGallery with the typed record filled from
                // it.
                if (mGallery != null && mGallery.getId() != null) {
                    boolean flag = GalleryDbManager.getInstance(mContext).getGalleryByIDFromDb(mGallery, mStrErr);
                    if (mGallery.getBizid() == null) {
                        flag = GalleryDbManager.getInstance(mContext).getGalleryByIDFromDb(mGallery, mStrErr);
                    } else {
                        if ("1".equals(mGallery.getBizid())) {
                            flag = GalleryDbManager.getInstance(mContext).getYbrwTbByIdFromDb(mGallery.getId(), mGallery, mStrErr);
                        } else if ("6".equals(mGallery.getBizid())) {
                            TaskDczfTb taskDczfTb = new TaskDczfTb();
                            flag = GalleryDbManager.getInstance(mContext).getDczfTbByIdFromDb(mGallery.getId(), taskDczfTb, mStrErr);
                            mGallery = taskDczfTb;
                        } else if ("3".equals(mGallery.getBizid())) {
                            TaskXcJgTb taskTb0 = new TaskXcJgTb();
                            flag = GalleryDbManager.getInstance(mContext).getRcxcTbByIdFromDb(mGallery.getId(), taskTb0, mStrErr);
                            mGallery = taskTb0;
                        } else if ("4".equals(mGallery.getBizid())) {
                            TaskXcJgTb taskTb1 = new TaskXcJgTb();
                            flag = GalleryDbManager.getInstance(mContext).getXmjgTbByIdFromDb(mGallery.getId(), taskTb1, mStrErr);
                            mGallery = taskTb1;
                        } else if ("2".equals(mGallery.getBizid())) {
                            TaskWjbsTb taskWjbsTb = new TaskWjbsTb();
                            flag = GalleryDbManager.getInstance(mContext).getWjbsTbByIdFromDb(mGallery.getId(), taskWjbsTb, mStrErr);
                            mGallery = taskWjbsTb;
                        } else if ("5".equals(mGallery.getBizid())) {
                            TaskXfjbTb taskXfjbTb = new TaskXfjbTb();
                            flag = GalleryDbManager.getInstance(mContext).getXfjbTbByIdFromDb(mGallery.getId(), taskXfjbTb, mStrErr);
                            mGallery = taskXfjbTb;
                        } else if ("7".equals(mGallery.getBizid())) {
                            TaskJflzFw taskJflzFw = new TaskJflzFw();
                            flag = GalleryDbManager.getInstance(mContext).getJflzById(mGallery.getId(), taskJflzFw, mStrErr);
                            mGallery = taskJflzFw;
                        }
                    }
                    // The distance from the outline's centre to the current fix is measured; at
                    // 1000 metres or more a toast warns, but the capture still goes ahead.
                    if (flag) {
                        String shapeStr = TextUtils.isEmpty(mGallery.getShape1()) ? mGallery.getShape() : mGallery.getShape1();
                        if (shapeStr != null) {
                            GeoPoint centerPoint = PointUtil.getCenterGeoPos(MapUtil.getListPoints(shapeStr));
                            if (centerPoint != null && mCurLocation != null) {
                                GeoPoint point1 = PubDef.MapPosToGeoPoint(new MapPos(mCurLocation.getLongitude(), mCurLocation.getLatitude()));
                                float dis = Spatialcalculate.toMeters(centerPoint, point1);
                                if (dis >= 1000.0F) {
                                    Toast.makeText(mContext, "拍摄点已超过您勾绘的地块范围" + 1 + "公里！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }

                // The shutter is made clickable again in onTakePictureEnd.
                mCameraShutterButton.setClickable(false);
                // File names join the gallery id and the current epoch millis, e.g.
                // abc_1700000000000.jpg, and onTakePictureEnd builds the local path from this
                // field.
                imgName = mGalleryId + "_" + System.currentTimeMillis() + ".jpg";
                mContainer.setmPlaceType(placeType);
                mContainer.setRootPath(mGalleryDir + File.separator);
                StringBuilder waterMarkAddress = new StringBuilder();
                // Coordinates are rounded half-up to five decimals, so a longitude of 116.123456
                // is shown as 116.12346.
                DecimalFormat f = new DecimalFormat("#.00000");
                f.setRoundingMode(RoundingMode.HALF_UP);
                waterMarkAddress.append("Lon:").append(f.format(mCurLocation.getLongitude())).append("，Lat:").append(f.format(mCurLocation.getLatitude()));
                StringBuilder waterMarkTime = new StringBuilder();
                // The second watermark line pairs the formatted azimuth with the capture time.
                waterMarkTime.append(Constant.formatAzimuth(mAzimuthDeg)).append("，").append(TimeUtil.stampToDate(System.currentTimeMillis()));
                mContainer.setWordWaterMark(waterMarkAddress.toString(), waterMarkTime.toString());
                // The container writes the file under mGalleryDir and then calls onTakePictureEnd
                // on this activity.
                mContainer.takePicture(SelfCameraActivity.this, imgName);
                break;
            }
            case R.id.btn_switch_camera:
                mContainer.switchCamera();
                break;
            case R.id.btn_other_setting: {
                mContainer.setWaterMark();
                break;
            }
            // Switching out of video mode stops any recording before the flag flips and the
            // buttons are swapped.
            case R.id.btn_switch_mode:
                if (mIsRecordMode) {
                    stopRecord();
                }
                mIsRecordMode = !mIsRecordMode;
                refreshMode(mIsRecordMode);
                break;
            case R.id.btn_flash_mode: {
                // Each click advances the flash mode one step through ON, OFF, AUTO, TORCH and
                // back to ON, with the matching icon.
                if (mContainer.getFlashMode() == CameraView.FlashMode.ON) {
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
            case R.id.btn_shutter_record:
                // Video capture applies the same GPS and quota checks as photos, using videomax;
                // for the task limit photos are added to the video count.
                if (!PhoneUtil.isGPSOpen(mContext)) {
                    ToastUtil.showMsg(mContext, "GPS未开启！");
                    return;
                }
                int photoSize0 = GalleryDbManager.getInstance(mContext).getTypeMediaSizeByGalleryIdFromDb(mGalleryId, 1, mStrErr);
                int videoSize0 = GalleryDbManager.getInstance(mContext).getTypeMediaSizeByGalleryIdFromDb(mGalleryId, 2, mStrErr);
                int lzgd_video_limit = 0;
                if (mFromTask == PhotoFragFromTag.FROM_LZGD_TASK) {//照片与视频合计计数
                    videoSize0 = videoSize0 + photoSize0;
                    lzgd_video_limit = LZGD_PHOTO_LIMIT;
                } else {
                    if (mApp.getPhotoConfigs() == null || mApp.getPhotoConfigs().size() <= 0) {
                        ToastUtil.showMsgInCenterLong(mContext, "未获取到视频数目配置，无法录像！");
                        return;
                    }
                    for (PhotoConfig p : mApp.getPhotoConfigs()) {
                        if (area >= p.getAreamin() && (area < p.getAreamax() || p.getAreamax() < 0)) {
                            lzgd_video_limit = p.getVideomax();
                            break;
                        }
                    }
                }

                if (videoSize0 >= lzgd_video_limit) {
                    ToastUtil.showMsgInCenterLong(mContext, "已达到视频数目上线，无法继续录像！");
                    return;
                }

                // Clicks closer than 1000 ms to the previous one are dropped after updating
                // startTime, which also ignores a stop click within a second of starting.
                endTime = System.currentTimeMillis();
                Log.i(TAG, "onClick: " + (endTime - startTime));
                if ((endTime - startTime) < 1000L) {
                    startTime = endTime;
                    return;
                } else {
                    startTime = endTime;
                }
                // Starting needs a non-zero fix and repeats the outline distance warning; a second
                // click while recording stops it.
                if (!isRecording) {
                    if (m_myLocationOverlay == null || m_myLocationOverlay.getMyLocation() == null ||
                            m_myLocationOverlay.getMyLocation().getLatitudeE6() == 0 ||
                            m_myLocationOverlay.getMyLocation().getLongitudeE6() == 0) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                        return;
                    }

                    mCurLocation = m_myLocationOverlay.getLastFix();

                    if (mCurLocation == null || mCurLocation.getLatitude() == 0.0 || mCurLocation.getLongitude() == 0.0) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                        return;
                    }
                    if (mGallery != null && mGallery.getId() != null) {
                        boolean flag = GalleryDbManager.getInstance(mContext).getGalleryByIDFromDb(mGallery, mStrErr);
                        if (mGallery.getBizid() == null) {
                            flag = GalleryDbManager.getInstance(mContext).getGalleryByIDFromDb(mGallery, mStrErr);
                        } else {
                            if ("1".equals(mGallery.getBizid())) {
                                flag = GalleryDbManager.getInstance(mContext).getYbrwTbByIdFromDb(mGallery.getId(), mGallery, mStrErr);
                            } else if ("6".equals(mGallery.getBizid())) {
                                TaskDczfTb taskDczfTb = new TaskDczfTb();
                                flag = GalleryDbManager.getInstance(mContext).getDczfTbByIdFromDb(mGallery.getId(), taskDczfTb, mStrErr);
                                mGallery = taskDczfTb;
                            } else if ("3".equals(mGallery.getBizid())) {
                                TaskXcJgTb taskTb0 = new TaskXcJgTb();
                                flag = GalleryDbManager.getInstance(mContext).getRcxcTbByIdFromDb(mGallery.getId(), taskTb0, mStrErr);
                                mGallery = taskTb0;
                            } else if ("4".equals(mGallery.getBizid())) {
                                TaskXcJgTb taskTb1 = new TaskXcJgTb();
                                flag = GalleryDbManager.getInstance(mContext).getXmjgTbByIdFromDb(mGallery.getId(), taskTb1, mStrErr);
                                mGallery = taskTb1;
                            } else if ("2".equals(mGallery.getBizid())) {
                                TaskWjbsTb taskWjbsTb = new TaskWjbsTb();
                                flag = GalleryDbManager.getInstance(mContext).getWjbsTbByIdFromDb(mGallery.getId(), taskWjbsTb, mStrErr);
                                mGallery = taskWjbsTb;
                            } else if ("5".equals(mGallery.getBizid())) {
                                TaskXfjbTb taskXfjbTb = new TaskXfjbTb();
                                flag = GalleryDbManager.getInstance(mContext).getXfjbTbByIdFromDb(mGallery.getId(), taskXfjbTb, mStrErr);
                                mGallery = taskXfjbTb;
                            } else if ("7".equals(mGallery.getBizid())) {
                                TaskJflzFw taskJflzFw = new TaskJflzFw();
                                flag = GalleryDbManager.getInstance(mContext).getJflzById(mGallery.getId(), taskJflzFw, mStrErr);
                                mGallery = taskJflzFw;
                            }
                        }
                        if (flag) {
                            String shapeStr = TextUtils.isEmpty(mGallery.getShape1()) ? mGallery.getShape() : mGallery.getShape1();
                            if (shapeStr != null) {
                                GeoPoint centerPoint = PointUtil.getCenterGeoPos(MapUtil.getListPoints(shapeStr));
                                if (centerPoint != null && mCurLocation != null) {
                                    GeoPoint point1 = PubDef.MapPosToGeoPoint(new MapPos(mCurLocation.getLongitude(), mCurLocation.getLatitude()));
                                    float dis = Spatialcalculate.toMeters(centerPoint, point1);
                                    if (dis >= 1000.0F) {
                                        Toast.makeText(mContext, "拍摄点已超过您勾绘的地块范围" + 1 + "公里！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }
                    // The stamp gives both updateTime and the file name, e.g.
                    // abc_1700000000000.mp4.
                    long stamp = System.currentTimeMillis();
                    updateTime = timeSdf.format(new Date(stamp));
                    videoName = mGalleryId + "_" + stamp + ".mp4";
                    // A leftover file with the same name is removed before the container starts
                    // writing.
                    deleteSameFile();
                    // The container's return value decides the recording state; on success the
                    // sample counter is reset and the shutter shows the recording icon.
                    isRecording = mContainer.startRecord(mGalleryDir, videoName);
                    if (isRecording) {
                        m_position = 0;
                        mRecordShutterButton.setBackgroundResource(R.drawable.btn_shutter_recording);
                    } else {
                        ToastUtil.showMsg(SelfCameraActivity.this, "抱歉，暂无法录制视频！");
                    }
                } else {
                    stopRecord();
                }
                break;

            case R.id.btn_call_uav:
                // The drone button needs a PhotoConfig list; the cap comes from the first range
                // holding area, 0 when none matches, and is compared with the count passed in the
                // intent.
                if (mApp.getPhotoConfigs() == null || mApp.getPhotoConfigs().size() <= 0) {
                    ToastUtil.showMsgInCenterLong(mContext, "未获取到无人机拍照数目配置，无法拍照！");
                    return;
                }
                int drone_size = 0;
                for (PhotoConfig p : mApp.getPhotoConfigs()) {
                    if (area >= p.getAreamin() && (area < p.getAreamax() || p.getAreamax() < 0)) {
                        drone_size = p.getDronemax();
                        break;
                    }
                }
                if (droneNum >= drone_size) {
                    ToastUtil.showMsgInCenterLong(mContext, "已达到无人机拍照数目上线，无法继续拍照！");
                    return;
                }

                mApp.getUserName();
                mApp.getSurveyLogic().getSession();
                // Hands the gallery id, shape, module type and name to UAVutil; after the other
                // app is opened, the back view's handler returns the result and finishes.
                UAVutil.callUAV(mContext, mGalleryId, mGalleryShape, String.valueOf(mFtypetype), mGalleryName == null ? "" : mGalleryName, null, new UAVutil.AfterGotoApp() {
                    @Override
                    public void afterGotoApp() {
                        mBackView.callOnClick();
                    }
                });
                break;

            case R.id.txt_del:
                // Deletes the file of the last photo name and brings the camera, header and side
                // bar back while hiding the preview frame.
                File file = new File(mGalleryDir + File.separator + imgName);
                file.delete();
                mContainer.setVisibility(View.VISIBLE);
                mHeaderBar.setVisibility(View.VISIBLE);
                mRightBar.setVisibility(View.VISIBLE);
                mImgFrame.setVisibility(View.GONE);
                break;
            case R.id.txt_save:
                saveFile();
                break;
            case R.id.txt_cancel: {
                // Returns RESULT_OK carrying hasOperate and finishes.
                saveFile();
                System.out.println("bbbbbbbbbbb");
                Intent cancelIntent = new Intent();
                cancelIntent.putExtra("hasOperate", hasOperate);
                setResult(RESULT_OK, cancelIntent);
                finish();
                System.gc();
                break;
            }
            default:
                break;
        }
    }


    /**
     * Only the file named by the current videoName is checked, so this must run after videoName is
     * set.
     */
    private void deleteSameFile() {
        File file = new File(mGalleryDir + File.separator + videoName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Accelerometer and magnetic events update the stored readings; orientation events update
     * orientationInfo; whatever the type, the azimuth is recomputed and the view refreshed.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            aValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // The orientation value is moved from 0..360 into -180..180 and reduced by 90 on large
            // screens, so 270 becomes -90, or -180 on a large screen.
            double x = event.values[0];
            x = (x > 180) ? (x - 360) : x;
            double screenAdjustment = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? 90 : 0;
            x = x - screenAdjustment;
            orientationInfo.setX(Math.round(x));
            Log.i("--YK-->", "-绕Y轴值->" + event.values[1]);
        }
        mAzimuthDeg = calculateOrientation();
        updateView();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Saves a finished photo: shows the preview, creates the gallery row if needed, fills a Media
     * with location, angles, footprint polygon, hash and check code, writes EXIF data and stores
     * the row.
     */
    @Override
    public void onTakePictureEnd(Bitmap bitmap, byte[] data, BigDecimal psjj, int rotateDegree) {
        rotateDegree = (360 - rotateDegree) % 360;
        mCameraShutterButton.setClickable(true);
        // With no bitmap, isTaking is cleared; nothing is saved.
        if (bitmap == null) {
            isTaking = false;
            return;
        }
        scaleAnimate(mContainer);
        mImgPreview.setImageBitmap(bitmap);
        mThumbView.setImageBitmap(bitmap);
        mVideoIconView.setVisibility(View.GONE);
        mContainer.setVisibility(View.VISIBLE);
        mHeaderBar.setVisibility(View.GONE);
        long stamp = System.currentTimeMillis();
        /*********************************保存图集数据***********************************/
        if (mGallery == null) {
            mGallery = new Gallery();
            mGallery.setId(mGalleryId);
            mGallery.setCreatTime(String.valueOf(stamp));
            mGallery.setLastModifyTime(String.valueOf(stamp));
            boolean flag = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(mGallery, true, mStrErr);
            if (!flag) {
                Log.e("haha", "onTakePictureEnd: " + mStrErr);
                ToastUtil.showMsg(this, "保存随手拍失败：" + mStrErr);
            } else {
                flag = GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(mGallery.getBizid(),
                        mGalleryId, mGallery.getLastModifyTime(), mStrErr);
                if (!flag) {
                    Log.e("haha", "onTakePictureEnd: " + mStrErr);
                }
            }
        }
        /*********************************保存图集数据***********************************/

        mMedia = new Media();
        mMedia.setId(UUID.randomUUID().toString());
        mMedia.setGalleryOrDailyTaskId(mGalleryId);
        String localPath = mGalleryDir + File.separator + imgName;
        mMedia.setLocalPath(localPath);
        mMedia.setTime(String.valueOf(stamp));
        mMedia.setType(Media.TYPE_PHOTO);
        // Server path layout is media/userId/galleryId/time/type/mediaId.jpg, using the same time
        // and id stored on the media.
        String serveraddress = "media/%s/%s/%s/%s/%s.%s";
        String serveraddress1 = String.format(Locale.getDefault(), serveraddress, mApp.getUserID(), mGalleryId, mMedia.getTime(), mMedia.getType(), mMedia.getId(), "jpg");
        mMedia.setServerpath(serveraddress1);
        mMedia.setAzimuth(String.valueOf((int) mAzimuthDeg));
        mMedia.setTypeType(mFtypetype);

        // Builds a footprint polygon in Mercator units: a point 15 ahead along the shooting
        // direction, then a rectangle of four corners around it converted back to WGS84.
        if (mCurLocation != null) {
            mMedia.setLon(mCurLocation.getLongitude());
            mMedia.setLat(mCurLocation.getLatitude());
            List<MapPos> list = new ArrayList<>();
            MapPos mapPos = com.garralin.cloudquery_leader.app.PubDef.GeoPointToMapPos84(GeoPointEx.Double2GeoPoint(mMedia.getLon(), mMedia.getLat()));
            MapPos mapPos0 = com.garralin.cloudquery_leader.app.PubDef.MapPos84ToPosMec(mapPos);
            Log.i("shape", mapPos0.getX() + "--" + mapPos0.getY());
            Log.i("shape", "--" + mAzimuthDeg);
            // For an azimuth of 0, abs0 is 0 and the angle 90 - abs0 is 90 degrees, so the front
            // point lies 15 units straight up in Y from the camera.
            double abs0 = (360 - Float.parseFloat(mMedia.getAzimuth())) % 360;
            Log.i("shape", "-->" + abs0);
            //向量获取
            double x1 = mapPos0.getY() + 15 * Math.sin((90 - abs0) / 180 * Math.PI);
            double y1 = mapPos0.getX() + 15 * Math.cos((90 - abs0) / 180 * Math.PI);
            MapPos mapPos1 = new MapPos(y1, x1);
            Log.i("shape", "--atan2-->" + Math.atan(1));
            Log.i("shape", "--atan0.5-->" + Math.atan(0.5));
            Log.i("shape", "--atan0.5-->" + Math.sin(90));
            Log.i("shape", "--atan0.5-->" + Math.cos(90));
            //以拍摄方向前方点为中心的四个角点
            double x11 = mapPos1.getY() + Math.sqrt(125) * Math.sin((90 - abs0 + Math.toDegrees(Math.atan(2))) / 180 * Math.PI);
            double y11 = mapPos1.getX() + Math.sqrt(125) * Math.cos((90 - abs0 + Math.toDegrees(Math.atan(2))) / 180 * Math.PI);
            MapPos mapPos11 = com.garralin.cloudquery_leader.app.PubDef.MapPosMecToPos84(new MapPos(y11, x11));
            double x12 = mapPos1.getY() + Math.sqrt(125) * Math.sin((90 - abs0 + 90 + Math.toDegrees(Math.atan(0.5))) / 180 * Math.PI);
            double y12 = mapPos1.getX() + Math.sqrt(125) * Math.cos((90 - abs0 + 90 + Math.toDegrees(Math.atan(0.5))) / 180 * Math.PI);
            MapPos mapPos12 = com.garralin.cloudquery_leader.app.PubDef.MapPosMecToPos84(new MapPos(y12, x12));
            double x13 = mapPos1.getY() + Math.sqrt(125) * Math.sin((90 - abs0 + 180 + Math.toDegrees(Math.atan(2))) / 180 * Math.PI);
            double y13 = mapPos1.getX() + Math.sqrt(125) * Math.cos((90 - abs0 + 180 + Math.toDegrees(Math.atan(2))) / 180 * Math.PI);
            MapPos mapPos13 = com.garralin.cloudquery_leader.app.PubDef.MapPosMecToPos84(new MapPos(y13, x13));
            double x14 = mapPos1.getY() + Math.sqrt(125) * Math.sin((90 - abs0 + 270 + Math.toDegrees(Math.atan(0.5))) / 180 * Math.PI);
            double y14 = mapPos1.getX() + Math.sqrt(125) * Math.cos((90 - abs0 + 270 + Math.toDegrees(Math.atan(0.5))) / 180 * Math.PI);
            MapPos mapPos14 = com.garralin.cloudquery_leader.app.PubDef.MapPosMecToPos84(new MapPos(y14, x14));
            list.add(mapPos11);
            list.add(mapPos12);
            list.add(mapPos13);
            list.add(mapPos14);
            mMedia.setShape(getWkt(list));
        }
        // A hash failure stores an empty string instead of stopping the save.
        try {
            mMedia.setF_sm3(SM3Utils.getFileSM3(mMedia.getLocalPath()));
        } catch (Exception e) {
            mMedia.setF_sm3("");
        }
        // Altitude is rounded to two decimals, so 43.567 metres gives 4357 / 100f, about 43.57.
        if (mCurLocation != null) {
            mMedia.setF_jdgd(new BigDecimal(Math.round(mCurLocation.getAltitude() * 100) / 100f));
        }
        mMedia.setF_zsdm(Common.ZSDM);
        mMedia.setF_psfyj((int) LocationBus.fuyangjiao);
        mMedia.setF_psjd((int) mAzimuthDeg);
        mMedia.setF_pshgj((int) LocationBus.henggunjiao);
        mMedia.setF_psjj(psjj);
        mMedia.setF_width(bitmap.getWidth());
        mMedia.setF_height(bitmap.getHeight());
        mMedia.setF_psry(userName);
        mMedia.calAndSetCheckCode(mContext);//设置校验码必须在属性设置完毕之后执行

        /**********************************接下来是保存图片隐式信息****************************/
        mMedia.getLocalPath();
        // Writing EXIF changes the file bytes, so the hash and check code are computed again
        // afterwards to match the stored file.
        mMedia.writeIntoExif(mContext, StringUtil.getLong(mMedia.getTime()));
        try {
            mMedia.setF_sm3(SM3Utils.getFileSM3(mMedia.getLocalPath()));
        } catch (Exception e) {
            mMedia.setF_sm3("");
        }
        mMedia.calAndSetCheckCode(mContext);
        // A failed insert only logs and shows a toast; the media is still added to mMediaList and
        // marked as added.
        boolean result = GalleryDbManager.getInstance(mContext).saveMediaToDb(mMedia, mGallery, mNeedRecord, mStrErr);
        if (!result) {
            Log.e("haha", "onTakePictureEnd: " + mStrErr);
            ToastUtil.showMsg(mContext, "保存多媒体失败：" + mStrErr);
        }
        mMediaList.add(mMedia);
        mIsAddNew = true;
        isTaking = false;
    }

    /**
     * 动画结束，录像时保存视频数据
     *
     * @param bitmap
     * @param isVideo
     * @param psjj
     * @param rotateDegree
     * @param spkzxx
     */
    @Override
    public void onAnimtionEnd(Bitmap bitmap, boolean isVideo, BigDecimal psjj, int rotateDegree, String spkzxx) {
        // Handles the end of a capture; only the video case saves anything, and rotateDegree is
        // mirrored first, so 90 becomes 270.
        rotateDegree = (360 - rotateDegree) % 360;
        if (bitmap == null) return;
        // Stamps the end time on the sample list and shows the video icon on the thumbnail.
        if (isVideo) {
            stopTimedMessage();
            mThumbView.setImageBitmap(bitmap);
            mVideoIconView.setVisibility(View.VISIBLE);
            long stamp = System.currentTimeMillis();
            // As for photos, the first capture of a new gallery inserts its row.
            if (mGallery == null) {
                mGallery = new Gallery();
                mGallery.setId(mGalleryId);
                mGallery.setCreatTime(String.valueOf(stamp));
                mGallery.setLastModifyTime(String.valueOf(stamp));
                boolean flag = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(mGallery, true, mStrErr);
                if (!flag) {
                    Log.e("haha", "onAnimtionEnd: " + mStrErr);
                    ToastUtil.showMsg(this, "保存随手拍失败：" + mStrErr);
                } else {
                    flag = GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(mGallery.getBizid(),
                            mGalleryId, mGallery.getLastModifyTime(), mStrErr);
                    if (!flag) {
                        Log.e("haha", "onAnimtionEnd: " + mStrErr);
                    }
                }
            }
            mMedia = new Media();
            if (mCurLocation != null) {
                mMedia.setLon(mCurLocation.getLongitude());
                mMedia.setLat(mCurLocation.getLatitude());
            }
            mMedia.setId(UUID.randomUUID().toString());
            mMedia.setGalleryOrDailyTaskId(mGalleryId);
            String localPath = mGalleryDir + File.separator + videoName;
            mMedia.setLocalPath(localPath);
            mMedia.setTime(String.valueOf(stamp));
            mMedia.setType(Media.TYPE_VIDEO);
            // The recorded position samples are stored on the media as JSON.
            mMedia.setVideorecord(changeNotArrayDateToJson(videoLocation));
            String serveraddress = "media/%s/%s/%s/%s/%s.%s";
            String serveraddress1 = String.format(Locale.getDefault(), serveraddress, mApp.getUserID(), mGalleryId, mMedia.getTime(), mMedia.getType(), mMedia.getId(), "mp4");
            mMedia.setServerpath(serveraddress1);
            mMedia.setTypeType(mFtypetype);
            try {
                mMedia.setF_sm3(SM3Utils.getFileSM3(mMedia.getLocalPath()));
            } catch (Exception e) {
                mMedia.setF_sm3("");
            }
            if (mCurLocation != null) {
                mMedia.setF_jdgd(new BigDecimal(Math.round(mCurLocation.getAltitude() * 100) / 100f));
            }
            mMedia.setF_zsdm(Common.ZSDM);
            mMedia.setF_psfyj((int) LocationBus.fuyangjiao);
            // The media angle is the azimuth of the first position sample; with no samples the
            // mirrored rotation is used instead.
            int angle;
            if (videoLocation != null && videoLocation.itemsList != null
                    && videoLocation.itemsList.size() > 0) {
                angle = (int) videoLocation.itemsList.get(0).angel;
            } else {
                angle = rotateDegree;
            }

            mMedia.setAzimuth(String.valueOf(angle));
            mMedia.setF_psjd(angle);
            mMedia.setF_pshgj((int) LocationBus.henggunjiao);
            mMedia.setF_psjj(psjj);
            mMedia.setF_width(bitmap.getWidth());
            mMedia.setF_height(bitmap.getHeight());
            mMedia.setF_psry(userName);
            mMedia.setF_fjlx(4);
            mMedia.setF_spkzxx(spkzxx);
            mMedia.calAndSetCheckCode(mContext);//设置校验码必须在属性设置完毕之后执行

            // Fills the size only when the media has none, dividing the file size from FileUtil by
            // 1024.
            if (mMedia.getMediaSize() == 0 && !TextUtils.isEmpty(mMedia.getLocalPath())) {//视频大小
                try {
                    mMedia.setMediaSize(FileUtil.getFileSize(mMedia.getLocalPath()) / 1024);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Copies id, record id, type, time, server path, size and the sample JSON into the MP4
            // keyed metadata; any failure is printed and the save goes on.
            try {
                /*************************************将视频写入隐式信息************************/
                File file2 = new File(mMedia.getLocalPath());
                MetadataEditor metadataEditor = MetadataEditor.createFrom(file2);
                Map<String, MetaValue> keyedMeta = metadataEditor.getKeyedMeta();
                keyedMeta.put("id", MetaValue.createString(mMedia.getId()));
                keyedMeta.put("tbId", MetaValue.createString(mMedia.getGalleryOrDailyTaskId()));
                keyedMeta.put("type", MetaValue.createString(mMedia.getType() + ""));
                keyedMeta.put("time", MetaValue.createString(mMedia.getTime()));
                keyedMeta.put("serverpath", MetaValue.createString(mMedia.getServerpath()));
                keyedMeta.put("mediasize", MetaValue.createString(mMedia.getMediaSize() + ""));
                keyedMeta.put("videorecord", MetaValue.createString(mMedia.getVideorecord()));
                metadataEditor.save(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMedia.getLocalPath();
            /**********************************接下来是保存图片隐式信息****************************/
            mMedia.writeIntoExif(mContext, StringUtil.getLong(mMedia.getTime()));
            try {
                mMedia.setF_sm3(SM3Utils.getFileSM3(mMedia.getLocalPath()));
            } catch (Exception e) {
                mMedia.setF_sm3("");
            }
            // The hash is taken again after the metadata and EXIF writes, then the check code is
            // recomputed before the database insert.
            mMedia.calAndSetCheckCode(mContext);
            boolean result = GalleryDbManager.getInstance(mContext).saveMediaToDb(mMedia, mGallery, mNeedRecord, mStrErr);
            if (!result) {
                Log.e("haha", "onAnimtionEnd: " + mStrErr);
                ToastUtil.showMsg(mContext, "保存多媒体失败：" + mStrErr);
            }
            mMediaList.add(mMedia);
            // Resetting the counter makes the next recording start a new VideoLocation.
            m_position = 0;
            mIsAddNew = true;
        } else {
            mVideoIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the corner list into a WKT polygon; an empty list gives null, and a JTS ring needs at
     * least four coordinates, so two or three points cannot form one.
     */
    private String getWkt(List<MapPos> gisPoints) {
        if (gisPoints.size() == 0) {
            return null;
        }
        Coordinate[] coordinate = new Coordinate[gisPoints.size() + 1];
        for (int i = 0; i < gisPoints.size(); i++) {
            coordinate[i] = new Coordinate(gisPoints.get(i).getX(), gisPoints.get(i).getY());
        }
        // Closes the ring by repeating the first coordinate, so four corners become five
        // coordinates.
        coordinate[gisPoints.size()] = coordinate[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        LinearRing ring = geometryFactory.createLinearRing(coordinate);
        Geometry polygon = geometryFactory.createPolygon(ring, null);
        String wkt = polygon.toText();
        Log.i("shape", "-->" + wkt);
        return wkt;
    }

    /**
     * 由加速度与磁场数据计算方位角
     */
    private double calculateOrientation() {
        // With no readings yet both arrays hold zeros; the azimuth is taken from the rotation
        // matrix built from the latest pair of readings.
        double result = 0;
        float[] temp = new float[9];
        float[] R = new float[9];
        float[] values = new float[3];
        SensorManager.getRotationMatrix(R, null, aValues, mValues);// 绕XYZ轴的加速度以及绕XYZ轴的磁场环境
        // Remapping Y to Z gives the direction the back of a phone held upright points to, which
        // is where the camera looks.
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, temp);
        SensorManager.getOrientation(temp, values);
        // getOrientation returns the azimuth in radians from -pi to pi; adding 360 and taking the
        // remainder maps -30 degrees to 330.
        double x = Math.toDegrees(values[0]);
        x += 360;
        result = x % 360;//获取角度
        return result;
    }

    /**
     * Runs on every sensor event. The sector is updated only while a location overlay exists.
     */
    private void updateView() {
        // Refreshes the azimuth label and moves the view sector to the latest fix at the current
        // azimuth.
        mAzimuthTv.setText(Constant.formatAzimuth(mAzimuthDeg));
        if (mPicMapManager != null && m_myLocationOverlay != null) {
            mCurLocation = m_myLocationOverlay.getLastFix();
            if (mCurLocation != null) {
                mPicMapManager.addAndUpdateSectorOverlay(mCurLocation.getLongitude(), mCurLocation.getLatitude(), mAzimuthDeg);
            }
        }
    }

    /**
     * Compass, location listener, orientation listener and satellite listener are switched off
     * here and back on in onResume, and so are the sensors.
     */
    @Override
    protected void onPause() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        if (mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();//移除卫星监听
        }
        if (m_myLocationOverlay != null) {
            m_myLocationOverlay.disableCompass();
            m_myLocationOverlay.removeListener();
        }
        if (sm != null) {
            sm.unregisterListener(this);
        }
        super.onPause();
        Log.i("---yk---->", "onPause" + (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) + "");
    }

    @Override
    protected void onResume() {
        // 监听方向传感器
        if (m_myLocationOverlay != null) {
            m_myLocationOverlay.enableCompass();
            m_myLocationOverlay.addListener();
        }
        if (orientationEventListener != null) {
            orientationEventListener.enable();
        }
        if (mGpsUtils != null) {
            mGpsUtils.addSatelliteListener();//添加卫星监听
        }
        // sensor listeners are registered again here; onDestroy sets sm to null so this is skipped
        // after destruction.
        if (sm != null) {
            registSensor();
        }
        super.onResume();
        Log.i("---yk---->", "onResume" + (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) + "");
    }

    @Override
    protected void onDestroy() {
        // Releases the sensor manager, sector overlay, location and satellite listener, then drops
        // references and puts the requested orientation back to portrait.
        super.onDestroy();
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
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);//移除卫星监听
        }
        m_myLocationOverlay = null;
        mContainer = null;
        ActivityCollector.removeActivity(this);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Serialises the current recording's samples as starttime, endtime, timeinterval and an items
     * array of position, x, y and angel; it returns an empty string while no recording has
     * started.
     */
    private String changeNotArrayDateToJson(VideoLocation videoLocation) {
        if (this.videoLocation == null) return "";
        JSONObject jsonObject = new JSONObject();
        try {
            // 添加普通数据到json对象
            jsonObject.put("starttime", videoLocation.starttime);
            jsonObject.put("endtime", videoLocation.endtime);
            jsonObject.put("timeinterval", videoLocation.timeinterval);
            // 创建JSONArray对象
            JSONArray jsonArray = new JSONArray();
            // 添加每个位置点
            for (int i = 0; i < videoLocation.itemsList.size(); i++) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("position", videoLocation.itemsList.get(i).position);
                jsonObject1.put("x", videoLocation.itemsList.get(i).x);
                jsonObject1.put("y", videoLocation.itemsList.get(i).y);
                jsonObject1.put("angel", videoLocation.itemsList.get(i).angel);
                jsonArray.put(jsonObject1);
            }
            // 添加JSONArray到json对象
            jsonObject.put("items", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("test", jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Marks the end of the recording's samples; nothing happens if no sample list exists.
     */
    private void stopTimedMessage() {
        if (videoLocation != null) {
            videoLocation.endtime = System.currentTimeMillis();
        }
    }

    /**
     * Shows a two-button distance dialog; the OK and retake buttons forward to the listener when
     * one is given and always dismiss the dialog.
     */
    public AlertDialog showDialog(boolean isShowCancel, final PlotAreaMgr.onCheckListener onCheckListener) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
        // The dialog is shown before its views are looked up, because an AlertDialog's content
        // views exist only once it has been shown.
        dialog.show();

        TextView content_tv = (TextView) dialog.findViewById(R.id.content_tv);
        TextView ok_tv = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView reset_write_tv = (TextView) dialog.findViewById(R.id.reset_write_tv);
        content_tv.setText("您离地块太远了，请在现场拍摄！");
        reset_write_tv.setText("重新拍摄");
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCheckListener != null) {
                    onCheckListener.onOk();
                }
                dialog.dismiss();
            }
        });
        reset_write_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCheckListener != null) {
                    onCheckListener.onReWrite();
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Asks the container to stop with this activity as the callback target, then resets the state
     * and the shutter icon.
     */
    public void stopRecord() {
        mContainer.stopRecord(this);
        isRecording = false;
        mRecordShutterButton.setBackgroundResource(R.drawable.btn_shutter_self_record);
    }

    /**
     * Photo mode shows the camera shutter and azimuth view and sets container mode 5; record mode
     * shows the record shutter, hides the azimuth view and sets mode 0.
     */
    public void refreshMode(boolean isRecordMode) {
        if (!isRecordMode) {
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

    private void saveFile() {
    }


    /**
     * Grows the view from nothing to full size around its centre while fading it in, over 100 ms.
     */
    private void scaleAnimate(View view) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(100);
        view.startAnimation(animationSet);
    }


    /**
     * Rounds the device rotation to the nearest quarter turn and keeps it in orientation.
     */
    private final void startOrientationChangeListener() {
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                Log.i("---->", "--rotation--" + rotation);
                int rotatedegree = 0;
                // Example: 100 degrees becomes 90 and 320 becomes 0; an unknown rotation of -1
                // matches no branch and also gives 0.
                if (((rotation >= 0) && (rotation <= 45)) || rotation > 315) {
                    rotatedegree = 0;
                } else if ((rotation > 45) && (rotation <= 135)) {
                    rotatedegree = 90;
                } else if ((rotation > 135) && (rotation <= 225)) {
                    rotatedegree = 180;
                } else if ((rotation > 225) && (rotation <= 315)) {
                    rotatedegree = 270;
                }
                orientation = rotatedegree;
            }
        };
        orientationEventListener.enable();
    }

    /**
     * Registers each available sensor at normal rate; absent sensors were left null by initSensors
     * and are skipped.
     */
    private void registSensor() {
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
}
