/*
 * Runs a full-screen camera screen that captures one photo stamped with coordinates, or one video,
 * over a live map that shows a direction sector, and hands position, orientation and camera data
 * back to the caller through setResult. Accelerometer and magnetic readings arrive in
 * onSensorChanged, and calculateOrientation turns them into mAzimuthDeg, which drives the compass
 * text, the map sector and the photo watermark, while SensorHelper supplies pitch and roll. A
 * photo shutter press must pass the location, fake-location and boundary-distance checks before
 * CameraContainer takes the picture. onTakePictureEnd then builds a Media, compares its overlap
 * with stored photos, and after an optional confirmation dialog continuePic returns the result.
 * Video recording collects a VideoLocation track through the container's callbacks and returns
 * from onAnimtionEnd. Listeners are added in onResume, removed in onPause and released in
 * onDestroy.
 */
package com.garralin.cloudquery_leader.news.camera;

import android.Manifest;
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
import android.text.TextUtils;
import android.util.Log;
import android.util.SizeF;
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

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Constant_SharedPreference;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.camera.PicMapManager;
import com.garralin.cloudquery_leader.camera.entity.OrientationInfo;
import com.garralin.cloudquery_leader.camera.view.CameraContainer;
import com.garralin.cloudquery_leader.camera.view.CameraView;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.gallery.Constant;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.SensorHelper;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.MapView;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照
 */
public class SimpleSelfCameraActivity extends Activity implements View.OnClickListener,
        CameraContainer.TakePictureListener, SensorEventListener {
    public static final String TAG = "SimpleSelfCameraActivity";
    // view
    private View mHeaderBar;                 //头部条
    private View mRightBar;
    private Context mContext;
    /**
     * Guards against overlapping photo captures: it is set once a shot passes every check, and
     * while it is true the shutter only shows a "please wait" toast.
     */
    private boolean isTaking = false;
    private LinearLayout btnThumbnailLayout;
    private ImageView mThumbView;
    private ImageView mVideoIconView;
    private ImageView btn_call_uav;   //呼叫无人机按钮
    private ImageButton mCameraShutterButton;
    private ImageButton mRecordShutterButton;
    private ImageView mSwitchModeView;
    private CameraContainer mContainer;
    private ViewGroup mMapLayout;
    private ImageView mSwitchCameraView;        // 摄像头切换
    private ImageView mFlashView;               // 闪关灯
    private View mCloseCalibrateView;
    private View mCalibrateView;
    private TextView mAzimuthTv;
    private View mAzimuthView;
    private View mBackView;

    private LinearLayout mBarBottom;
    private TextView mTextdel;
    private TextView mTextSave;
    private TextView mTextCancel;
    private RelativeLayout mImgFrame;
    private ImageView mImgPreview;

    private SurveyApp mApp;
    public static final String EXTRA_GALLERY_SET_DIR = "gallery_dir";
    public static final String EXTRA_GALLERY_ID = "gallery_id";
    public static final String EXTRA_IS_RECORD_MODE = "isRecordMode";
    public static final String EXTRA_MAP_TYPE = "map_type";
    private String mGallerySetDir;
    private String mGalleryId;
    private String mGalleryDir;
    private String imgName;
    private Media mMedia;
    private long takeMediaTime;

    /**
     * Picks which shutter button is visible and which one the volume keys press. It starts from
     * the intent extra and is flipped by the mode switch button.
     */
    private boolean mIsRecordMode = false;
    /**
     * True only after mContainer.startRecord reported success, so the record shutter uses it to
     * choose between starting a recording and calling stopRecord.
     */
    private boolean isRecording = false;

    // 传感器
    private final OrientationInfo orientationInfo = new OrientationInfo();
    private Criteria criteria;
    private LocationManager lm;
    private SensorManager sm;
    private Sensor accelerometerSensor;
    private Sensor magneticFieldSensor;

    private SensorHelper mSensorHelper;
    // 解析出来的方向（图像方向和经纬度）
    private double mAzimuthDeg;
    /**
     * mPitch is set by the SensorHelper callback as 90 minus the reported pitch, so a reported 90
     * gives 0 and a reported 60 gives 30. mPsfyj always holds the same value and is the pitch sent
     * back in the video result.
     */
    private double mPitch, mPsfyj;
    /**
     * Holds the roll exactly as SensorHelper reports it. It is returned with both photo and video
     * results.
     */
    private double mRoll;
    private String videoName;
    private OrientationEventListener orientationEventListener;
    /**
     * Only ever holds 0, 90, 180 or 270, set by the OrientationEventListener, and is passed to
     * startRecord so the video gets the device's rotation.
     */
    private int orientation;      //定义标记 用来判断视频时方向
    private Sensor orientationSensor;
    private final boolean hasOperate = false;
    /**
     * startTime keeps the time of the previous record-shutter press, and endTime the current one.
     * Presses less than 1000 ms apart are ignored. Because startTime starts at 0, the first press
     * always passes.
     */
    private long startTime = 0;
    private long endTime;

    ///////////////////////////////////////////////////////////////////////////
    // 拍照界面相关输入
    ///////////////////////////////////////////////////////////////////////////
    public static final String EXTRA_WKT = "gallery_wkt";
    public static final String EXTRA_DIST_LIMIT = "dist_limit";
    public static final String EXTRA_DIST_LIMIT_TYPE = "dist_limit_type";
    public static final String EXTRA_IQUERY = "extra_iquery";
    public static final String EXTRA_TASK_INFO = "extra_taskinfo";

    /**
     * The default of -1 turns the boundary-distance check off; only a positive limit together with
     * a non-empty mWkt turns it on. With mDistLimitType 0 a photo taken too far away is blocked,
     * and any other value only shows a warning.
     */
    private double mDistLimt = -1;
    private int mDistLimitType = 1;
    private String mWkt;

    ///////////////////////////////////////////////////////////////////////////
    // 拍照界面相关输出
    ///////////////////////////////////////////////////////////////////////////
    public static final String RESULT_NEWS_MEDIA_LON = "news_media_lon";
    public static final String RESULT_NEWS_MEDIA_LAT = "news_media_lat";
    public static final String RESULT_NEWS_MEDIA_JDGD = "news_media_jdgd";
    public static final String RESULT_NEWS_MEDIA_AZIMUTH = "news_media_azimuth";
    public static final String RESULT_NEWS_MEDIA_PITCH = "news_media_pitch";
    public static final String RESULT_NEWS_MEDIA_ROLL = "news_media_roll";
    public static final String RESULT_NEWS_MEDIA_LOCAL_PATH = "news_media_local_path";
    public static final String RESULT_NEWS_MEDIA_AM = "news_media_am";
    public static final String RESULT_NEWS_MEDIA_AN = "news_media_an";
    public static final String RESULT_NEWS_MEDIA_FOCAL = "news_media_focal";
    public static final String RESULT_NEWS_MEDIA_FOCAL_35MM = "news_media_focal_35mm";
    public static final String RESULT_NEWS_MEDIA_VIEWTYPE = "news_media_viewtype";
    public static final String RESULT_NEWS_MEDIA_PIXEL_WIDTH = "news_media_pixel_width";
    public static final String RESULT_NEWS_MEDIA_PIXEL_HEIGHT = "news_media_pixel_height";
    public static final String RESULT_NEWS_MEDIA_TIME = "result_news_media_time";
    public static final String RESULT_IQUERY = "result_iquery";
    public static final String RESULT_TASK_INFO = "result_task_info";

    private IQueryBean iQueryBean = null;
    private ConfigTaskInfo configTaskInfo = null;

    ///////////////////////////////////////////////////////////////////////////
    // 地图
    ///////////////////////////////////////////////////////////////////////////
    private PicMapManager mPicMapManager = null;
    private MapView mMapView = null;
    /**
     * The map type handed to PicMapManager. activityStart fills it from its sourceType argument,
     * and it defaults to 1.
     */
    private int mMapType = 1;

    private MyLocationOverlay m_myLocationOverlay = null;
    private Location mCurLocation;

    private long preVolumeTime = 0;     // 音量键触发时间

    /**
     * The latest accelerometer (aValues) and magnetic field (mValues) vectors, kept as copies of
     * the event arrays. They stay zero-filled until each sensor first reports, and
     * calculateOrientation reads both on every sensor event.
     */
    private float[] aValues = new float[3];
    private float[] mValues = new float[3];

    /**
     * Index of the last point in the video track. onClick resets it to 0 when recording starts,
     * setVideoLocation raises it for each point, and startVideoLocation only builds a new track
     * while it is 0.
     */
    private int m_position = 0;
    private VideoLocation videoLocation;

    private final List<Integer> mTimeItems = new ArrayList<>();

    private ImageView iv_satellite;
    private TextView tv_satellite;
    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;


    /**
     * Starts the camera for a result with only the gallery directory, gallery id and map type. The
     * distance limit, boundary and bean extras are therefore left out, so the boundary check stays
     * off and no bean is passed back.
     */
    public static void activityStart(Activity activity, String galleryDir, String galleryId, int sourceType, int requestCode)
    {
        Intent intent = new Intent(activity, SimpleSelfCameraActivity.class);
        intent.putExtra(EXTRA_GALLERY_SET_DIR, galleryDir);
        intent.putExtra(EXTRA_GALLERY_ID, galleryId);
        intent.putExtra(EXTRA_MAP_TYPE, sourceType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The init calls depend on this order: initView must run before initClick and refreshMode,
        // which use its views, and initMapView must run before initLocation, which needs
        // mPicMapManager and mMapView.
        super.onCreate(savedInstanceState);

        ActivityCollector.addActivity(SimpleSelfCameraActivity.this);
        // 全屏显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_self_camera_new);

        mApp = (SurveyApp) getApplication();
        mContext = this;
        mGallerySetDir = getIntent().getStringExtra(EXTRA_GALLERY_SET_DIR);
        mGalleryId = getIntent().getStringExtra(EXTRA_GALLERY_ID);
        mIsRecordMode = getIntent().getBooleanExtra(EXTRA_IS_RECORD_MODE, false);
        mMapType = getIntent().getIntExtra(EXTRA_MAP_TYPE, 1);
        if (TextUtils.isEmpty(mGalleryId)) {
        }

        // Media files go under <gallery set dir>/.media/<gallery id>, and mkDirs creates the
        // directory before any capture writes into it.
        mGalleryDir = mGallerySetDir + File.separator + ".media" + File.separator + mGalleryId;
        FileUtil.mkDirs(mGalleryDir);

        // 拍照图形限制
        mDistLimt = getIntent().getDoubleExtra(EXTRA_DIST_LIMIT, -1);
        mDistLimitType = getIntent().getIntExtra(EXTRA_DIST_LIMIT_TYPE, 1);
        mWkt = getIntent().getStringExtra(EXTRA_WKT);
        // A limit with no boundary cannot be checked. The toast tells the user, and the check in
        // onClick is skipped because it needs both values.
        if (mDistLimt > 0 && TextUtils.isEmpty(mWkt)) {
            ToastUtil.showMsg(mContext, "图形边界为空");
        }

        // 同时传入iQueryBean和configTaskInfo
        iQueryBean = (IQueryBean) getIntent().getSerializableExtra(EXTRA_IQUERY);
        // Each bean is returned unchanged in the photo result by continuePic, but only when it was
        // not null.
        configTaskInfo = (ConfigTaskInfo) getIntent().getSerializableExtra(EXTRA_TASK_INFO);

        initSensors();
        initView();
        initClick();
        initMapView();
        initLocation();   // 初始化地图定位
        initGps();

        refreshMode(mIsRecordMode);

        startOrientationChangeListener();
    }

    @Override
    protected void onDestroy() {
        // Setting sm to null after unregistering keeps a later onResume from registering the
        // sensors again. The sector overlay is removed and location is released before the manager
        // reference is dropped.
        super.onDestroy();

        // 释放传感器资源
        if (sm != null) {
            sm.unregisterListener(this);
            sm = null;
        }

        // 删除扇形区域 销毁定位
        if (mPicMapManager != null) {
            mPicMapManager.removeSectorOverlay();
            mPicMapManager.releaseLocation();
            mPicMapManager = null;
        }
        // 移除GPS信息
        if (mGpsUtils != null && mOnSatelliteListener != null) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }

        m_myLocationOverlay = null;
        ActivityCollector.removeActivity(SimpleSelfCameraActivity.this);
        // 恢复系统方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onResume() {
        // Every listener started here is stopped in onPause in mirror order, so nothing reports
        // while the screen is hidden. The null checks cover init steps that left a field unset,
        // for example mGpsUtils when getGps did not run.
        if (m_myLocationOverlay != null) {
            m_myLocationOverlay.enableCompass();
            m_myLocationOverlay.addListener();
        }

        if (orientationEventListener != null) {
            orientationEventListener.enable();
        }

        if (mGpsUtils != null) {
            // 添加GPS信息监听
            mGpsUtils.addSatelliteListener();
        }

        if (mSensorHelper != null) {
            mSensorHelper.start();
        }

        if (sm != null) {
            registSensor();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }

        if (mGpsUtils != null) {
            // 移除GPS信息监听
            mGpsUtils.removeSatelliteListener();
        }

        if (m_myLocationOverlay != null) {
            m_myLocationOverlay.disableCompass();
            m_myLocationOverlay.removeListener();
        }

        if (mSensorHelper != null) {
            mSensorHelper.stop();
        }

        if (sm != null) {
            sm.unregisterListener(this);
        }
        super.onPause();
    }

    private void initView() {
        mHeaderBar = findViewById(R.id.camera_header_bar);  //顶部条
        // The header bar starts hidden and only the delete action in onClick makes it visible
        // again.
        mHeaderBar.setVisibility(View.GONE);

        // 隐藏版本信息布局
        TextView versionTv = (TextView)findViewById(R.id.tv_gc_version);
        View versionView = findViewById(R.id.layout_gc_version);
        versionView.setVisibility(View.GONE);

        mRightBar = findViewById(R.id.camera_right_bar);
        mContainer = (CameraContainer) findViewById(R.id.container);
        mMapLayout = (ViewGroup)findViewById(R.id.activity_selfcamera_map_layout);
        mContainer.setMaxTimeLength(15500L);
        mContainer.setMaxPicSize(1024);

        btnThumbnailLayout = (LinearLayout) findViewById(R.id.btn_thumbnail_layout);
        mThumbView = (ImageView) findViewById(R.id.btn_thumbnail);
        mVideoIconView = (ImageView) findViewById(R.id.videoicon);
        mVideoIconView.setVisibility(View.GONE);

        btn_call_uav = (ImageView) findViewById(R.id.btn_call_uav);
        mCameraShutterButton = (ImageButton) findViewById(R.id.btn_shutter_camera);
        mRecordShutterButton = (ImageButton) findViewById(R.id.btn_shutter_record);
        mSwitchModeView = (ImageView) findViewById(R.id.btn_switch_mode);
        mSwitchCameraView = (ImageView) findViewById(R.id.btn_switch_camera);
        mSwitchCameraView.setVisibility(View.GONE);
        mFlashView = (ImageView) findViewById(R.id.btn_flash_mode);

        // 图片预览布局
        mImgFrame = (RelativeLayout) findViewById(R.id.img_frame);
        mImgPreview = (ImageView) findViewById(R.id.img_preview);
        mBarBottom = (LinearLayout) mImgFrame.findViewById(R.id.bar_bottom);
        mTextdel = (TextView) mBarBottom.findViewById(R.id.txt_del);
        mTextSave = (TextView) mBarBottom.findViewById(R.id.txt_save);
        mTextCancel = (TextView) mBarBottom.findViewById(R.id.txt_cancel);

        mCalibrateIv = (ImageView) findViewById(R.id.iv_calibrate);
        mCalibrateView = findViewById(R.id.activity_selfcamera_calibrate);
        mCloseCalibrateView = findViewById(R.id.iv_calibrate_close);
        mBackView = findViewById(R.id.activity_selfcamera_back);
        mAzimuthView = findViewById(R.id.activity_selfcamera_azimuth);
        mAzimuthTv = (TextView)findViewById(R.id.activity_selfcamera_azimuth_tv);
        tv_satellite = (TextView) findViewById(R.id.activity_selfcamera_tv_satellite);
        iv_satellite = (ImageView) findViewById(R.id.activity_selfcamera_iv_satellite);
        mSwitchModeView.setVisibility(View.GONE);
        btn_call_uav.setVisibility(View.GONE);
    }


    /**
     * 启用GPS
     */
    @Permission(value = Manifest.permission.ACCESS_FINE_LOCATION,requestCode = 233)
    public void getGps(){
        mGpsUtils = GpsUtils.getInstance(mContext);
    }

    public void permissionCancel(){
        ToastUtil.showMsg(mContext,"权限拒绝后,可能导致功能无法正常使用!");
    }

    public void initGps() {
        getGps();
        // Each satellite change redraws the satellite icon and count text from the GpsUtils state.
        mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {

            @Override
            public void onSatelliteChange() {
                GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
            }
        };

        // The listener is added once here and removed in onDestroy. onResume and onPause only
        // toggle GpsUtils' own satellite listening.
        if (mGpsUtils != null) {
            // 添加GPS信息监听
            mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
        }
    }


    //地图
    private void initMapView() {
        // The map view comes from PicMapManager and may already be attached somewhere else. It is
        // detached first because adding a view that already has a parent throws. The touch
        // listener returns false, so the map still handles gestures itself.
        mPicMapManager = new PicMapManager(this);
        mPicMapManager.setMapType(mMapType);
        mMapView = mPicMapManager.getMapView();
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        if (mMapView.getParent() != null) {
            ((ViewGroup) mMapView.getParent()).removeView(mMapView);
        }
        mMapLayout.addView(mMapView);
    }

    public void videoCancel(){
        ToastUtil.showMsg(mContext,"请打开该权限,否则无法进行录制视频!");
    }


    /**
     * 开始定位
     */
    private void initLocation() {
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        // 高精度
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        lm.getBestProvider(criteria, true);

        m_myLocationOverlay = mPicMapManager.getMyLocationOverlay();
        // Without an overlay the method returns early and never sets the location listener.
        // m_myLocationOverlay then stays null, and every shutter press is refused with the "not
        // located yet" toast.
        if (m_myLocationOverlay == null) {
            Toast.makeText(mContext, "请先定位再拍照", Toast.LENGTH_SHORT).show();
            return;
        } else {
            m_myLocationOverlay.setIsShow(false);
            m_myLocationOverlay.enableMyLocation();
            // When a fix already exists the map is centred on it and the sector is drawn.
            // mAzimuthDeg is still its initial 0 here, because the sensors are only registered
            // later in onResume.
            if (m_myLocationOverlay.getMyLocation() != null) {
                mMapView.setFocusPos(mPicMapManager.getMyLocationPos(), 0.5f);
                mCurLocation = m_myLocationOverlay.getLastFix();
                // 增加扇形区域
                mPicMapManager.addAndUpdateSectorOverlay(mCurLocation.getLongitude(), mCurLocation.getLatitude(), mAzimuthDeg);
            }
        }

        // Keeps mCurLocation on the newest fix between shots, so the watermark and the result use
        // current coordinates.
        m_myLocationOverlay.setOnLocationChangedListener(new MyLocationOverlay.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location loc) {
                mCurLocation = m_myLocationOverlay.getLastFix();
            }
        });
        mCurLocation = m_myLocationOverlay.getLastFix();
    }


    /**
     * Called through the container's setLocation callback while recording, and needs
     * startVideoLocation to have created videoLocation first. Coordinates come in microdegrees, so
     * 116400000 becomes 116.4. The position is pre-incremented, so the first point added after the
     * start point gets 1.
     */
    public void setVideoLocation() {
        VideoLocation.Item item = videoLocation.new Item();
        item.x = m_myLocationOverlay.getMyLocation().getLongitudeE6() * 1.0 / 1E6;
        item.y = m_myLocationOverlay.getMyLocation().getLatitudeE6() * 1.0 / 1E6;
        item.angel = mAzimuthDeg;
        item.position = ++m_position;
        videoLocation.itemsList.add(item);
    }

    //开始视频的时候调用
    public void startVideoLocation() {
        // A track is only created when no points have been recorded since the last reset. Its
        // first point gets position 0 and takes the current location and azimuth. The comment on
        // timeinterval gives its unit as seconds.
        if (m_position==0){
            videoLocation = new VideoLocation();
            videoLocation.starttime = System.currentTimeMillis();
            videoLocation.timeinterval = 1; // 单位值s
            videoLocation.itemsList = new ArrayList<>();
            VideoLocation.Item item = videoLocation.new Item();
            item.x = m_myLocationOverlay.getMyLocation().getLongitudeE6() * 1.0 / 1E6;
            item.y = m_myLocationOverlay.getMyLocation().getLatitudeE6() * 1.0 / 1E6;
            item.angel = mAzimuthDeg;
            m_position = 0;
            item.position = m_position;
            videoLocation.itemsList.add(item);
        }
    }

    /**
     * Serializes the track into JSON with start and end times, the interval and one object per
     * point. Each point carries the stored person_height formatted with "#.##", so 1.756 becomes
     * "1.76" and 2.0 becomes "2". If there is no track it returns an empty string. On a
     * JSONException it logs the error and returns what was built so far.
     */
    private String changeNotArrayDateToJson(VideoLocation videoObjectDate) {
        if (videoLocation == null) {
            return "";
        }
        DecimalFormat df = new DecimalFormat("#.##");
        String yjhg = (String) SharedPrefrencesUtil.getData(mContext, "user", "person_height", "");
        JSONObject json = new JSONObject();
        try {
            json.put("starttime", videoObjectDate.starttime);
            json.put("endtime", videoObjectDate.endtime);
            json.put("timeinterval", videoObjectDate.timeinterval);
            JSONArray array = new JSONArray();
            for (int i = 0; i < videoObjectDate.itemsList.size(); i++) {
                JSONObject itemJson = new JSONObject();
                itemJson.put("position", videoObjectDate.itemsList.get(i).position);
                itemJson.put("x", videoObjectDate.itemsList.get(i).x);
                itemJson.put("y", videoObjectDate.itemsList.get(i).y);
                itemJson.put("angel", videoObjectDate.itemsList.get(i).angel);
                String result = df.format(StringUtil.getDouble(yjhg, 0));
                itemJson.put("height", result);
                array.put(itemJson);
            }
            json.put("items", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("test", json.toString());
        return json.toString();
    }

    /**
     * Stamps the track's end time and is called when the video finishes in onAnimtionEnd. It does
     * nothing when no track exists.
     */
    private void stopTimedMessage() {
        if (videoLocation != null) {
            videoLocation.endtime = System.currentTimeMillis();
        }
    }

    /**
     * Removes any file already at the target video path before recording, so the container always
     * writes a new file.
     */
    private void deleteSameFile() {
        File savefile = new File(mGalleryDir + File.separator + videoName);
        if (savefile.exists()) {
            savefile.delete();
        }
    }

    private void initSensors() {
        // getDefaultSensor returns null on devices without that sensor, which is why registSensor
        // checks each one. Registration itself is done in onResume.
        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometerSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticFieldSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        orientationSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // The sensors are registered in onResume and unregistered in onPause.

        mSensorHelper = new SensorHelper(this, new SensorHelper.OnHandleCallback() {
            @Override
            public void onGetAzimuth(float azimuth) {
            }

            @Override
            public void onGetPitch(float pitch) {
                mPitch = -(pitch - 90f);
                mPsfyj = mPitch;
            }

            @Override
            public void onGetRoll(float roll) {
                mRoll = roll;
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        });
    }

    /**
     * Registers this activity for each sensor that exists at the normal rate. A single
     * unregisterListener(this) in onPause or onDestroy removes all of them.
     */
    private void registSensor() {
        if (accelerometerSensor != null) {
            sm.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (magneticFieldSensor != null) {
            sm.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (orientationSensor != null) {
            sm.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Most buttons go to the shared onClick. The container's record listener links recording to
     * the track methods: startLocation begins the track, setLocation adds points and stop ends the
     * recording.
     */
    private void initClick() {
        btnThumbnailLayout.setOnClickListener(this);
        mCameraShutterButton.setOnClickListener(this);
        mRecordShutterButton.setOnClickListener(this);
        mSwitchModeView.setOnClickListener(this);
        mFlashView.setOnClickListener(this);
        mSwitchCameraView.setOnClickListener(this);
        mTextdel.setOnClickListener(this);
        mTextSave.setOnClickListener(this);
        mTextCancel.setOnClickListener(this);
        btn_call_uav.setOnClickListener(this);
        mCloseCalibrateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalibrateView.setVisibility(View.GONE);
            }
        });
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleSelfCameraActivity.this.finish();
            }
        });

        mContainer.setOnVideoRecordListener(new CameraContainer.OnVideoRecordListener() {
            @Override
            public void stop() {
                stopRecord();
            }

            public void startLocation() {
                startVideoLocation();

            }

            @Override
            public void setLocation() {
                setVideoLocation();
            }
        });
    }

    /**
     * 按键处理：返回键停止方向监听，音量键触发拍摄
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only disables the orientation listener and then falls through to the default
        // handling, which reaches onBackPressed. A volume key presses the visible shutter, but
        // only if more than 1000 ms have passed since the previous volume press. preVolumeTime is
        // updated on every press, so presses at 0, 800 and 1900 ms fire, skip, then fire.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                orientationEventListener.disable();
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                long cacheTime = System.currentTimeMillis();
                if (cacheTime - preVolumeTime > 1000) {
                    if (mIsRecordMode) {
                        mRecordShutterButton.callOnClick();
                    } else {
                        mCameraShutterButton.callOnClick();
                    }
                }
                preVolumeTime = cacheTime;
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming the key-up as well keeps the volume keys from changing the system volume while
        // they are used as a shutter.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The switch icon always shows the mode you would switch to. The compass only appears in photo
     * mode, and the container is told the matching mode.
     */
    public void refreshMode(boolean isRecordMode) {
        if (!isRecordMode) {
            mSwitchModeView.setImageResource(R.drawable.btn_shutter_self_video_normal);
            mCameraShutterButton.setVisibility(View.VISIBLE);
            mRecordShutterButton.setVisibility(View.GONE);
            // 照片模式显示指北针
            mAzimuthView.setVisibility(View.VISIBLE);
            mContainer.switchMode(5);
        } else {
            mSwitchModeView.setImageResource(R.drawable.btn_shutter_self_camera_normal);
            mCameraShutterButton.setVisibility(View.GONE);
            mRecordShutterButton.setVisibility(View.VISIBLE);
            // 视频模式隐藏指北针
            mAzimuthView.setVisibility(View.GONE);
            mContainer.switchMode(0);
        }
    }

    @Override
    public void onClick(View v) {
        // The checks run in order: GPS enabled, no capture in progress, a non-zero overlay fix, a
        // non-zero last fix, and no suspected fake location unless the preference allows it. A
        // latitude or longitude of exactly 0 counts as having no fix.
        if (v.getId() == R.id.btn_shutter_camera) {
            if (!PhoneUtil.isGPSOpen(mContext)) {
                ToastUtil.showMsg(mContext, "请手动打开GPS");
                return;
            }
            if (isTaking) {
                ToastUtil.showMsg(mContext, "正在处理,请稍后重试!");
                return;
            }
            if (m_myLocationOverlay == null || m_myLocationOverlay.getMyLocation() == null
                    || m_myLocationOverlay.getMyLocation().getLatitudeE6() == 0
                    || m_myLocationOverlay.getMyLocation().getLongitudeE6() == 0) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                return;
            }
            mCurLocation = m_myLocationOverlay.getLastFix();
            if (mCurLocation == null || mCurLocation.getLatitude() == 0 || mCurLocation.getLongitude() == 0) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                return;
            }
            if (!Constant_SharedPreference.fakeLocCanPhoto(mContext)) {
                if (SurveyApp.haveFakeLoc) {
                    ToastUtil.showMsg(mContext, "检测到疑似虚拟定位，无法拍摄！");
                    return;
                }
            }
            MapPos mapPos = PubDef.GeoPointToMapPos84(m_myLocationOverlay.getMyLocation());       // 当前位置
            // Distance is to the nearest point of the WKT shape, in metres as the toast says. For
            // example, with a limit of 50 and a minimum of 80, type 0 stops here, while any other
            // type shows the warning and still takes the photo.
            if (!TextUtils.isEmpty(mWkt) && mDistLimt > 0) {
                // 计算与图形最近点的距离
                double min = MapUtil.getMinDist(mapPos, mWkt);
                if (min > mDistLimt) {
                    if (mDistLimitType == 0) {
                        ToastUtil.showMsg(mContext, "您当前的拍照地点大于图斑边界" + mDistLimt + "m。请在有效范围内重新进行拍照");
                        return;
                    } else
                        ToastUtil.showMsg(mContext, "您当前的拍照地点大于图斑边界" + mDistLimt + "m");
                }
            }

            // Blocks a second shot while one is in progress. cancelPic, continuePic and a failed
            // capture set it back to false.
            isTaking = true;
            mCameraShutterButton.setClickable(false);
            takeMediaTime = System.currentTimeMillis();
            // The file name is the gallery id, an underscore and the capture time in milliseconds,
            // such as id_<millis>.jpg, so each shot gets its own name. The same millisecond value
            // is later stored as the media time.
            imgName = mGalleryId + "_" + takeMediaTime + ".jpg";
            mContainer.setRootPath(mGalleryDir + File.separator);

            // "#.00000" always prints five decimals, so 116.4 is printed as 116.40000. The
            // watermark's first line holds the coordinates and its second the formatted azimuth
            // and capture time.
            DecimalFormat decimalFormat = new DecimalFormat("#.00000");
            String longitude = decimalFormat.format(mCurLocation.getLongitude());
            String latitude = decimalFormat.format(mCurLocation.getLatitude());
            String Lon = "Lon:" + longitude + "，Lat:" + latitude;
            String lboTime = Constant.formatAzimuth(mAzimuthDeg) + "，" + TimeUtil.stampToDate(takeMediaTime);

            String user = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
            mContainer.setWordWaterMark(Lon, lboTime);
            mContainer.takePicture(this, imgName);
        }
        else if (v.getId() == R.id.btn_thumbnail_layout) {
        } else if (v.getId() == R.id.btn_flash_mode) {
            // Each press moves the flash through ON, OFF, AUTO, TORCH and back to ON, updating the
            // icon. Any other mode is left as it is.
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
        } else if (v.getId() == R.id.btn_switch_mode) {
            if (mIsRecordMode) {
                stopRecord();
            }
            mIsRecordMode = !mIsRecordMode;
            refreshMode(mIsRecordMode);
        } else if (v.getId() == R.id.btn_shutter_record) {
            // Debounce for the record button: startTime moves forward on every press, even one
            // that is ignored, so only a press at least 1000 ms after the previous one acts.
            endTime = System.currentTimeMillis();
            Log.i(TAG, "onClick: " + (endTime - startTime));
            long delt = endTime - startTime;
            startTime = endTime;
            if (delt < 1000) {
                return;
            }
            if (!isRecording) {
                if (!PhoneUtil.isGPSOpen(mContext)) {
                    ToastUtil.showMsg(mContext, "请手动打开GPS");
                    return;
                }
                // These are the same location and fake-location checks as the photo shutter, minus
                // the in-progress and boundary checks.
                if (m_myLocationOverlay == null || m_myLocationOverlay.getMyLocation() == null
                        || m_myLocationOverlay.getMyLocation().getLatitudeE6() == 0
                        || m_myLocationOverlay.getMyLocation().getLongitudeE6() == 0) {
                    ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                    return;
                }
                mCurLocation = m_myLocationOverlay.getLastFix();
                if (mCurLocation == null || mCurLocation.getLatitude() == 0 || mCurLocation.getLongitude() == 0) {
                    ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                    return;
                }
                if (!Constant_SharedPreference.fakeLocCanPhoto(mContext)) {
                    if (SurveyApp.haveFakeLoc) {
                        ToastUtil.showMsg(mContext, "检测到疑似虚拟定位，无法拍摄！");
                        return;
                    }
                }
                takeMediaTime = System.currentTimeMillis();
                videoName = mGalleryId + "_" + takeMediaTime + ".mp4";
                deleteSameFile();
                // The recording flag comes straight from the container. Only on success is the
                // track index reset and the button changed to its recording look.
                isRecording = mContainer.startRecord(mGalleryDir, videoName, orientation);
                if (isRecording) {
                    m_position = 0;
                    mRecordShutterButton.setBackgroundResource(R.drawable.btn_shutter_recording);
                } else {
                    ToastUtil.showMsg(mContext, "抱歉，暂无法录制视频！");
                }

            } else {
                stopRecord();
            }
        } else if (v.getId() == R.id.btn_switch_camera) {
            mContainer.switchCamera();
        } else if (v.getId() == R.id.txt_del) {
            // Deletes the photo from the last shot and restores the live camera and bars, hiding
            // the preview frame.
            new File(mGalleryDir + File.separator + imgName).delete();

            mContainer.setVisibility(View.VISIBLE);
            mHeaderBar.setVisibility(View.VISIBLE);
            mRightBar.setVisibility(View.VISIBLE);
            mImgFrame.setVisibility(View.GONE);
        } else if (v.getId() == R.id.txt_save) {
            saveFile();
        } else if (v.getId() == R.id.txt_cancel) {
            saveFile();
            System.out.println("bbbbbbbbbbb");
            Intent intent = new Intent();
            // Returns RESULT_OK with no media extras and hasOperate set to false, then closes.
            intent.putExtra("hasOperate", false);
            setResult(RESULT_OK, intent);
            finish();
            System.gc();

        }
    }

    private void saveFile() {
    }

    /**
     * Asks the container to stop and report back through this listener's onAnimtionEnd, then
     * resets the local recording flag and the button look at once.
     */
    public void stopRecord() {
        mContainer.stopRecord(this);
        isRecording = false;
        mRecordShutterButton.setBackgroundResource(R.drawable.btn_shutter_self_record);
    }

    @Override
    public void onAnimtionEnd(final Bitmap bitmap, final boolean isVideo, final BigDecimal tag, final int type,
                              final String str) {
//        bitmap 拍摄的图片
        if (bitmap != null) {
            // For a finished video: end the track, show the thumbnail with the video icon, and
            // return the coordinates, azimuth, roll, pitch (mPsfyj), file path, resolution and
            // focal values before closing. Coordinates stay 0 when there is no location. With a
            // null bitmap nothing happens.
            if (isVideo) {
                stopTimedMessage();

                mThumbView.setImageBitmap(bitmap);
                mVideoIconView.setVisibility(View.VISIBLE);

                double[] coord = new double[2];
                if (mCurLocation != null) {
                    coord[0] = Media.format7(mCurLocation.getLongitude());
                    coord[1] = Media.format7(mCurLocation.getLatitude());
                }

                String localPath = mGalleryDir + File.separator + videoName;

                double Am = mContainer.getFocusLength() / 1000;
                // 35mm焦距
                int mFocusLength35mm = mContainer.getFocusLength_35mm();
                SizeF sizeF = mContainer.getCameraResolution();
                // (X)
                double Af = sizeF.getWidth() / 1000;

                // (Y)
                double An = sizeF.getHeight() / 1000;

                Intent intent = new Intent();
                intent.putExtra(RESULT_NEWS_MEDIA_LON, coord[0]);
                intent.putExtra(RESULT_NEWS_MEDIA_LAT, coord[1]);
                intent.putExtra(RESULT_NEWS_MEDIA_AZIMUTH, mAzimuthDeg);
                intent.putExtra(RESULT_NEWS_MEDIA_ROLL, mRoll);
                intent.putExtra(RESULT_NEWS_MEDIA_PITCH, mPsfyj);
                intent.putExtra(RESULT_NEWS_MEDIA_LOCAL_PATH, localPath);
                intent.putExtra(RESULT_NEWS_MEDIA_AM, Af);
                intent.putExtra(RESULT_NEWS_MEDIA_AN, An);
                intent.putExtra(RESULT_NEWS_MEDIA_FOCAL, Am);
                intent.putExtra(RESULT_NEWS_MEDIA_FOCAL_35MM, mFocusLength35mm);
                intent.putExtra(RESULT_NEWS_MEDIA_TIME, takeMediaTime);
                setResult(RESULT_OK, intent);
                finish();
                m_position = 0;
            } else {
                mVideoIconView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onTakePictureEnd(Bitmap bitmap, byte[] data, BigDecimal tag, int type) {
        // The shutter is enabled again whatever the outcome. With no bitmap the method stops here,
        // leaving the preview unchanged.
        mCameraShutterButton.setClickable(true);
        // With no bitmap the photo was not saved, so only isTaking is cleared.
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
        // Longitude, latitude and altitude default to 0 when there is no location. Otherwise they
        // are rounded by the Media format helpers before being stored.
        double[] coord = new double[2];
        double jdgd = 0d;
        if (mCurLocation != null) {
            coord[0] = Media.format7(mCurLocation.getLongitude());
            coord[1] = Media.format7(mCurLocation.getLatitude());
            jdgd = Media.format2(mCurLocation.getAltitude());
        }

        String localPath = mGalleryDir + File.separator + imgName;

        // The focal length and the camera resolution width and height are each divided by 1000
        // before being stored. The width goes to Am and the height to An, while the focal value
        // goes to setFocusLength.
        double Am = mContainer.getFocusLength() / 1000;
        // 35mm焦距
        int mFocusLength35mm = mContainer.getFocusLength_35mm();
        SizeF sizeF = mContainer.getCameraResolution();
        // (X)
        double Af = sizeF.getWidth() / 1000;
        // (Y)
        float An = sizeF.getHeight() / 1000;

        mMedia = new Media();
        mMedia.setLon(coord[0]);
        mMedia.setLat(coord[1]);
        mMedia.setJdgd(jdgd);
        mMedia.setLocalPath(localPath);
        mMedia.setAm(Af);
        mMedia.setAn(An);
        // Azimuth, pitch, roll and time are stored as strings, and continuePic parses them back
        // into numbers with a default of 0.
        mMedia.setAzimuth(String.valueOf(mAzimuthDeg));
        mMedia.setPitch(String.valueOf(mPitch));
        mMedia.setRoll(String.valueOf(mRoll));
        mMedia.setTime(String.valueOf(takeMediaTime));
        mMedia.setFocusLength(Am);
        mMedia.setFocusLength_35mm(mFocusLength35mm);
        mMedia.setDimWidth(mContainer.getOriginPixelWidth());
        mMedia.setDimHeight(mContainer.getOriginPixelHeight());

        // When any stored photo overlaps too much, the dialog lets the user keep or drop the shot.
        // Otherwise the result is returned at once.
        if (checkMediaCoverRatioOutOfRange(mMedia, mGalleryId)) {       // 重叠率超过阈值时提示用户
            showMediaCoverRatioOutOfRangeDlg();
        } else {
            continuePic();
        }
    }

    // 重叠率校验
    private boolean checkMediaCoverRatioOutOfRange(Media curMedia, String galleryId) {
        // A threshold of 100 or more turns the check off. Otherwise the gallery's stored photos
        // are loaded, entries with a null id or the current media's id are skipped, and true is
        // returned at the first ratio strictly above the threshold. For example, with threshold 60
        // and ratios 40 then 70, it returns true on the second photo. An empty gallery returns
        // false.
        int mediaCoverTipThreshold = Constant_SharedPreference.getMediaCoverTipThreshold(mContext);
        if (mediaCoverTipThreshold >= 100) {        // 无阈值限制，不需要判断
            return false;
        }

        List<Media> listMedia = IQueryDbManager.getInstance().getPhotos(mGalleryId, new StringBuffer());
        if (CollectionUtil.isEmpty(listMedia)) {
            return false;       // 未存图片
        }

        for (Media media : listMedia) {
            // 排除他自己的重叠率
            if (null == media.getId() || media.getId() == curMedia.getId()) {
                continue;
            }

            if (curMedia.calCoverRatio(mContext, media) > mediaCoverTipThreshold) {
                // 有一张重叠率超过阈值，就算有超标的
                return true;
            }
        }

        return false;
    }


    // 重叠率提示条目
    private void showMediaCoverRatioOutOfRangeDlg() {
        // Runs on the UI thread and cannot be dismissed by back or by touching outside, so the
        // user has to answer. "No" calls cancelPic and keeps the camera open for another shot,
        // while "Yes" calls continuePic and returns the photo.
        runOnUiThread(() -> {
            GwContentWrapDialog dlg = new GwContentWrapDialog(mContext, "提示", mContext.getResources().getString(R.string.str_media_cover_ratio_out_tip));
            dlg.setCancelable(false);
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
            dlg.setLeftButtonText("否");
            dlg.setRightButtonText("是");
            dlg.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                @Override
                public void onLeftButtonClick() {
                    dlg.dismiss();
                    cancelPic();
                }

                @Override
                public void onRightButtonClick() {
                    dlg.dismiss();
                    continuePic();
                }
            });
        });
    }

    /**
     * Only releases the capture guard. The taken file and mMedia stay as they are until the next
     * shot replaces them.
     */
    private void cancelPic() {
         isTaking = false;
    }

    /**
     * Needs mMedia from onTakePictureEnd. It copies every field into the result extras, parsing
     * the string fields back into numbers with a default of 0, adds the incoming beans when
     * present, and closes with RESULT_OK.
     */
    private void continuePic() {
        // 重置拍照状态
        isTaking = false;

        Intent intent = new Intent();
        intent.putExtra(RESULT_NEWS_MEDIA_LON, mMedia.getLon());
        intent.putExtra(RESULT_NEWS_MEDIA_LAT, mMedia.getLat());
        intent.putExtra(RESULT_NEWS_MEDIA_JDGD, mMedia.getJdgd());
        intent.putExtra(RESULT_NEWS_MEDIA_AZIMUTH, StringUtil.getDouble(mMedia.getAzimuth(), 0));
        intent.putExtra(RESULT_NEWS_MEDIA_PITCH, StringUtil.getDouble(mMedia.getPitch(), 0));
        intent.putExtra(RESULT_NEWS_MEDIA_ROLL, StringUtil.getDouble(mMedia.getRoll(), 0));
        intent.putExtra(RESULT_NEWS_MEDIA_LOCAL_PATH, mMedia.getLocalPath());
        intent.putExtra(RESULT_NEWS_MEDIA_AM, mMedia.getAm());
        intent.putExtra(RESULT_NEWS_MEDIA_AN, mMedia.getAn());
        intent.putExtra(RESULT_NEWS_MEDIA_FOCAL, mMedia.getFocusLength());
        intent.putExtra(RESULT_NEWS_MEDIA_FOCAL_35MM, mMedia.getFocusLength_35mm());
        intent.putExtra(RESULT_NEWS_MEDIA_PIXEL_WIDTH, mMedia.getDimWidth());
        intent.putExtra(RESULT_NEWS_MEDIA_PIXEL_HEIGHT, mMedia.getDimHeight());
        intent.putExtra(RESULT_NEWS_MEDIA_TIME, StringUtil.getLong(mMedia.getTime(), 0));

        if (null != iQueryBean) {
            intent.putExtra(RESULT_IQUERY, iQueryBean);
        }

        if(null != configTaskInfo) {
            intent.putExtra(RESULT_TASK_INFO, configTaskInfo);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 拍照方向监听方法
     */
    private final void startOrientationChangeListener() {
        // Snaps the raw rotation into four buckets: 0–45 and above 315 give 0, 46–135 give 90,
        // 136–225 give 180, and 226–315 give 270. For example, 100 gives 90 and 300 gives 270. A
        // value of -1, which matches no bucket, leaves temp at 0.
        orientationEventListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int rotation) {
                Log.i("---->", "--rotation--" + rotation);
                int temp = 0;
                if (rotation >= 0 && rotation <= 45 || rotation > 315) {
                    temp = 0;
                } else if (rotation > 45 && rotation <= 135) {
                    temp = 90;
                } else if (rotation > 135 && rotation <= 225) {
                    temp = 180;
                } else if (rotation > 225 && rotation <= 315) {
                    temp = 270;
                }

                orientation = temp;

            }
        };
        // Enabled once here and again in each onResume, and disabled in onPause and on the back
        // key.
        orientationEventListener.enable();
    }

    @Override
    public void onBackPressed() {
        // Goes through the back view's listener, which only calls finish. No result is set, so the
        // caller gets the default cancelled result.
        mBackView.callOnClick();
    }

    /**
     * The calibration hint icon, shown while a sensor reports accuracy below high.
     */
    private ImageView mCalibrateIv;// 校准

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Accelerometer and magnetic events only refresh the cached vectors. An orientation event
        // turns its heading into a signed value, so 350 becomes -10, subtracts another 90 on large
        // screens (giving -100), and stores the rounded result in orientationInfo. After any event
        // the azimuth is recomputed from the cached vectors and the view is refreshed.
        double tempValue = 0;       //定义一个缓存变量用来存储角度

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            this.aValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            this.mValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            tempValue = event.values[0] > 180 ? event.values[0] - 360.0 : event.values[0];
            // 适配平板，获取对应的模式，转换为角度

            int rotation = 0;
            // After masking, screenLayout gives the size class, and any class from large upward
            // counts as large here.
            if ((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                // On a large screen device ...
                rotation = 1;
            }
            if (rotation != 0) {
                tempValue = tempValue - 90;
            }

            orientationInfo.setX(Math.round(tempValue));

            Log.i("--YK-->", "-绕Y轴值->" + event.values[1]);
        }
        mAzimuthDeg = calculateOrientation();
        updateView();
    }

    /**
     * Runs for every sensor event. It updates the compass text and redraws the map sector at the
     * current fix with the new azimuth, and skips the sector when there is no fix.
     */
    private void updateView() {
        mAzimuthTv.setText(Constant.formatAzimuth(mAzimuthDeg));

        if (mPicMapManager != null) {
            mCurLocation = m_myLocationOverlay.getLastFix();
            if (mCurLocation != null) {
                mPicMapManager.addAndUpdateSectorOverlay(mCurLocation.getLongitude(), mCurLocation.getLatitude(), mAzimuthDeg);
            }
        }
    }

    /**
     * The accuracy levels below high (unreliable, low and medium) all count as needing
     * calibration.
     */
    private boolean needCalibrate(int accuracy) {
        return accuracy < SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // The toast and the hint icon are driven by the accuracy of whichever registered sensor
        // reported last, so one sensor at high accuracy hides the icon again.
        if (needCalibrate(accuracy)) {
            ToastUtil.showMsg(mContext, "请校准后重试");
        }
        mCalibrateIv.setVisibility(needCalibrate(accuracy) ? View.VISIBLE : View.GONE);
    }

    private double calculateOrientation() {
        // 根据加速计与地磁场的数据模拟出现实中的陀螺仪数据
        float[] R = new float[9];
        float[] values = new float[3];
        float[] r = new float[9];
        SensorManager.getRotationMatrix(R,
                null,
                aValues,
                mValues);
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, r);
        SensorManager.getOrientation(r, values);
        return (Math.toDegrees(values[0]) + 360) % 360;//角度计算！
    }

    // 缩放与渐显动画
    private void scaleAnimate(View view) {
        // Grows the view from zero to full size around its centre while fading it in, both over
        // 100 ms. Passing true to AnimationSet makes both parts share one interpolator.
        ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //参数1：x轴的初始值
        //参数2：x轴收缩后的结束值
        //参数3：y轴的初始值
        //参数4：y轴收缩后的结束值
        //参数5：x轴的初始的缩放模式，
        //参数6：x轴初始值，以自己为中心
        //参数7：y轴初始的缩放模式，
        //参数8：y轴初始值，以自己为中心
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        AnimationSet scaleAnim = new AnimationSet(true);
        scaleAnim.addAnimation(sa);
        scaleAnim.addAnimation(aa);
        scaleAnim.setDuration(100);
        view.startAnimation(scaleAnim);
    }
}
